/*
 * Converts a String array to and from a CORBA stream or Any as a counted list of wide strings. The
 * array's length is written first, then each string in order, so read and write must keep the same
 * layout.
 */
package com.adventnet.nms.mapdb.corba;

public class MapNameSequenceHelper
{
	private static org.omg.CORBA.TypeCode _tc;

	// it is useless to have instances of this class
	private MapNameSequenceHelper()
	{
	}

	public static String[] extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static void insert(org.omg.CORBA.Any any, String[] s)
	{
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
		// The Any's type is set before the strings are marshaled, and again by read_value.
		any.type(type());
		write(out, s);
		any.read_value(out.create_input_stream(), type());
	}

	public static synchronized org.omg.CORBA.TypeCode type()
	{
		if (_tc == null)
		{
			// A bound of 0 makes an unbounded sequence, wrapped in an alias that carries id().
			_tc = org.omg.CORBA.ORB.init().create_alias_tc(id(), "MapNameSequence",
					org.omg.CORBA.ORB.init().create_sequence_tc(0,
							org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring)));
		}
		return _tc;
	}

	public static String id()
	{
		return "IDL:com/adventnet/nms/mapdb/corba/MapNameSequence:1.0";
	}

	public static String[] read(org.omg.CORBA.portable.InputStream in)
	{
		String _result[];
		// The count comes first; a negative count makes the array allocation throw
		// NegativeArraySizeException.
		int _l_result2 = in.read_long();
		_result = new String [_l_result2];
		for (int i = 0; i < _result.length; i++)
		{
			_result[i] = in.read_wstring();
		}
		return _result;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, String[] s)
	{
		// For {"a","b"}: long 2, then wstring "a", then "b"; an empty array writes only 0; a null
		// array throws.
		out.write_long(s.length);
		for (int i = 0; i < s.length; i++)
		{
			out.write_wstring(s[i]);
		}
	}
}
