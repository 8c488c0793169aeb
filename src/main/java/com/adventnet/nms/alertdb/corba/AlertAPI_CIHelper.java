/*
 * Moves AlertAPI_CI references in and out of CORBA streams and Any values, and narrows generic
 * object references to this interface. write and read pass the value as a plain object reference,
 * and extract and insert reuse them through the Any's own streams. type() builds the interface
 * TypeCode once and keeps it in _tc. narrow hands back local implementations unchanged and wraps a
 * remote reference that reports the right repository id in a _AlertAPI_CIStub built on the same
 * delegate.
 */
package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL interface "AlertAPI_CI"
 */

public class AlertAPI_CIHelper
{
	/**
	 * Cached TypeCode, null until type() first runs; the synchronized type() guards the lazy fill.
	 */
	private static org.omg.CORBA.TypeCode _tc = null;

	private AlertAPI_CIHelper()
	{
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, com.adventnet.nms.alertdb.corba.AlertAPI_CI s)
	{
		out.write_Object(s);
	}

	public static com.adventnet.nms.alertdb.corba.AlertAPI_CI read(org.omg.CORBA.portable.InputStream in)
	{
		return narrow(in.read_Object());
	}

	public static com.adventnet.nms.alertdb.corba.AlertAPI_CI extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.alertdb.corba.AlertAPI_CI s)
	{
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
		write(out, s);
		// Reads the written bytes back into the Any together with the interface TypeCode, so the
		// Any carries both value and type.
		any.read_value(out.create_input_stream(), type());
	}

	public synchronized static org.omg.CORBA.TypeCode type()
	{
		if (_tc == null)
		{
			// Uses the singleton ORB from ORB.init(), so a TypeCode can be built before any
			// application ORB exists.
			_tc = org.omg.CORBA.ORB.init().create_interface_tc(id(), "AlertAPI_CI");
		}

		return _tc;
	}

	public static java.lang.String id()
	{
		return "IDL:com/adventnet/nms/alertdb/corba/AlertAPI_CI:1.0";
	}

	public static com.adventnet.nms.alertdb.corba.AlertAPI_CI narrow(org.omg.CORBA.Object obj) throws org.omg.CORBA.BAD_PARAM
	{
		if (obj == null)
		{
			return null;
		}
		else
		if (obj instanceof com.adventnet.nms.alertdb.corba.AlertAPI_CI)
		{
			return (com.adventnet.nms.alertdb.corba.AlertAPI_CI)obj;
		}
		else
		if (!obj._is_a(id()))
		{
			// Reached when _is_a reports that the object does not support this repository id; that
			// check may need a remote call.
			throw new org.omg.CORBA.BAD_PARAM();
		}
		else
		{
			// The stub reuses obj's delegate, so calls on it reach the same target object that obj
			// refers to.
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			return new com.adventnet.nms.alertdb.corba._AlertAPI_CIStub(delegate);
		}
	}

}
