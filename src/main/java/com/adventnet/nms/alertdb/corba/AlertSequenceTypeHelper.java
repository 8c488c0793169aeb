/*
 * Marshals arrays of Alert_CI as the AlertSequenceType alias. Each array is sent as a
 * length-prefixed list of object references. write and read handle the element count and pass each
 * element to Alert_CIHelper. insert and extract wrap those calls for Any values, and type() caches
 * an alias TypeCode over an unbounded Alert_CI sequence.
 */
package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL definition of alias "AlertSequenceType"
 */

public class AlertSequenceTypeHelper
{
	private static org.omg.CORBA.TypeCode _tc = null;

	private AlertSequenceTypeHelper()
	{
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, com.adventnet.nms.alertdb.corba.Alert_CI[] s)
	{
		// The count comes first as a CORBA long. For example, two alerts give the count 2 followed
		// by two object references. A null array throws NullPointerException here.
		out.write_long(s.length);
		for (int i=0; i<s.length; i++)
		{
			com.adventnet.nms.alertdb.corba.Alert_CIHelper.write(out,s[i]);
		}
	}

	public static com.adventnet.nms.alertdb.corba.Alert_CI[] read(org.omg.CORBA.portable.InputStream in)
	{
		com.adventnet.nms.alertdb.corba.Alert_CI[] _result;
		// The array is sized from the count on the wire; a negative count makes the allocation
		// throw NegativeArraySizeException.
		int len0 = in.read_long();
		_result = new com.adventnet.nms.alertdb.corba.Alert_CI [len0];
		for (int i=0; i<_result.length; i++)
		{
			_result[i] = com.adventnet.nms.alertdb.corba.Alert_CIHelper.read(in);
		}

		return _result;
	}

	public static com.adventnet.nms.alertdb.corba.Alert_CI[] extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.alertdb.corba.Alert_CI[] s)
	{
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
		// Sets the alias TypeCode on the Any before the elements are written.
		any.type(type());
		write(out,s);
		any.read_value(out.create_input_stream(), type());
	}

	public synchronized static org.omg.CORBA.TypeCode type()
	{
		if (_tc == null)
		{
			// Bound 0 makes the sequence unbounded; elements take Alert_CIHelper's interface
			// TypeCode.
			_tc = org.omg.CORBA.ORB.init().create_alias_tc(com.adventnet.nms.alertdb.corba.AlertSequenceTypeHelper.id(),"AlertSequenceType", org.omg.CORBA.ORB.init().create_sequence_tc(0, com.adventnet.nms.alertdb.corba.Alert_CIHelper.type()));
		}
		return _tc;
	}

	public static java.lang.String id()
	{
		return "IDL:com/adventnet/nms/alertdb/corba/AlertSequenceType:1.0";
	}

}
