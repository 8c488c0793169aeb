/*
 * Moves Alert_CI references in and out of CORBA streams and Any values, and narrows object
 * references to Alert_CI. AlertSequenceTypeHelper calls write and read once for each element.
 * type() caches the interface TypeCode. narrow returns null for null, returns local
 * implementations as they are, and wraps matching remote references in a _Alert_CIStub.
 */
package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL interface "Alert_CI"
 */

public class Alert_CIHelper
{
	/**
	 * Cache for type(); also read through AlertSequenceTypeHelper when it builds its sequence
	 * TypeCode.
	 */
	private static org.omg.CORBA.TypeCode _tc = null;

	private Alert_CIHelper()
	{
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, com.adventnet.nms.alertdb.corba.Alert_CI s)
	{
		out.write_Object(s);
	}

	public static com.adventnet.nms.alertdb.corba.Alert_CI read(org.omg.CORBA.portable.InputStream in)
	{
		return narrow(in.read_Object());
	}

	public static com.adventnet.nms.alertdb.corba.Alert_CI extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.alertdb.corba.Alert_CI s)
	{
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
		write(out, s);
		// Loads the written reference back into the Any along with the Alert_CI TypeCode.
		any.read_value(out.create_input_stream(), type());
	}

	public synchronized static org.omg.CORBA.TypeCode type()
	{
		if (_tc == null)
		{
			_tc = org.omg.CORBA.ORB.init().create_interface_tc(id(), "Alert_CI");
		}

		return _tc;
	}

	public static java.lang.String id()
	{
		return "IDL:com/adventnet/nms/alertdb/corba/Alert_CI:1.0";
	}

	public static com.adventnet.nms.alertdb.corba.Alert_CI narrow(org.omg.CORBA.Object obj) throws org.omg.CORBA.BAD_PARAM
	{
		if (obj == null)
		{
			return null;
		}
		else
		if (obj instanceof com.adventnet.nms.alertdb.corba.Alert_CI)
		{
			return (com.adventnet.nms.alertdb.corba.Alert_CI)obj;
		}
		else
		if (!obj._is_a(id()))
		{
			// Raised when the reference does not report the Alert_CI repository id.
			throw new org.omg.CORBA.BAD_PARAM();
		}
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			return new com.adventnet.nms.alertdb.corba._Alert_CIStub(delegate);
		}
	}

}
