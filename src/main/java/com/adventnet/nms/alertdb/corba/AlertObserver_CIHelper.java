/*
 * Moves AlertObserver_CI references in and out of CORBA streams and Any values, and narrows
 * generic object references to this interface. write and read pass the value as an object
 * reference, and extract and insert build on them through the Any's streams. type() creates the
 * interface TypeCode on first use and caches it. narrow keeps local implementations as they are
 * and wraps a remote reference that reports this repository id in a _AlertObserver_CIStub.
 */
package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL interface "AlertObserver_CI"
 */

public class AlertObserver_CIHelper
{
	/**
	 * Lazily filled cache for type(); stays null until the first call.
	 */
	private static org.omg.CORBA.TypeCode _tc = null;

	private AlertObserver_CIHelper()
	{
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, com.adventnet.nms.alertdb.corba.AlertObserver_CI s)
	{
		out.write_Object(s);
	}

	public static com.adventnet.nms.alertdb.corba.AlertObserver_CI read(org.omg.CORBA.portable.InputStream in)
	{
		return narrow(in.read_Object());
	}

	public static com.adventnet.nms.alertdb.corba.AlertObserver_CI extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.alertdb.corba.AlertObserver_CI s)
	{
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
		write(out, s);
		// Copies the written stream back into the Any with the interface TypeCode attached.
		any.read_value(out.create_input_stream(), type());
	}

	public synchronized static org.omg.CORBA.TypeCode type()
	{
		if (_tc == null)
		{
			_tc = org.omg.CORBA.ORB.init().create_interface_tc(id(), "AlertObserver_CI");
		}

		return _tc;
	}

	public static java.lang.String id()
	{
		return "IDL:com/adventnet/nms/alertdb/corba/AlertObserver_CI:1.0";
	}

	public static com.adventnet.nms.alertdb.corba.AlertObserver_CI narrow(org.omg.CORBA.Object obj) throws org.omg.CORBA.BAD_PARAM
	{
		if (obj == null)
		{
			return null;
		}
		else
		if (obj instanceof com.adventnet.nms.alertdb.corba.AlertObserver_CI)
		{
			return (com.adventnet.nms.alertdb.corba.AlertObserver_CI)obj;
		}
		else
		if (!obj._is_a(id()))
		{
			// Thrown when obj is neither null nor a local AlertObserver_CI and does not report
			// this repository id.
			throw new org.omg.CORBA.BAD_PARAM();
		}
		else
		{
			// The new stub shares obj's delegate, so it addresses the same remote observer.
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			return new com.adventnet.nms.alertdb.corba._AlertObserver_CIStub(delegate);
		}
	}

}
