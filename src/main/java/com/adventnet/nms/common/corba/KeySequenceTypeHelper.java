package com.adventnet.nms.common.corba;

/**
 * Marshals KeySequenceType, a sequence of wide strings, written as a count then each element.
 */
public class KeySequenceTypeHelper {
	private static org.omg.CORBA.TypeCode _tc;

	/** Private constructor. */
	private KeySequenceTypeHelper() {}

	/** Write KeySequenceType to stream */
	public static void write(org.omg.CORBA.portable.OutputStream ostream, String[] value) {
		// The count goes first; read uses it to size the array, so a null array fails here.
		ostream.write_long(value.length);
		for(int i = 0; i < value.length; i++) {
			ostream.write_wstring(value[i]);
		}
	}

	/** Read KeySequenceType type from stream */
	public static String[] read(org.omg.CORBA.portable.InputStream istream) {
		String[] ret = null;
		// The array length comes straight from the stream's count, so a count of zero gives an
		// empty array.
		ret = new String[istream.read_long()];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = istream.read_wstring();
		}
		return ret;
	}

	/** Extract object from any */
	public static String[] extract(org.omg.CORBA.Any any) {
		return read(any.create_input_stream());
	}

	/** Insert object into any */
	public static void insert(org.omg.CORBA.Any any, String[] value) {
		org.omg.CORBA.portable.OutputStream ostream = any.create_output_stream();
		// The type is set on the any before the value is written, and set again by read_value.
		any.type(type());
		write(ostream, value);
		any.read_value(ostream.create_input_stream(), type());
	}

	/** Return the TypeCode for type */
	public static synchronized org.omg.CORBA.TypeCode type() {
		if(_tc == null) {
			// An alias of an unbounded sequence (bound 0) of wstring.
			_tc = org.omg.CORBA.ORB.init().create_alias_tc(id(), "KeySequenceType", org.omg.CORBA.ORB.init().create_sequence_tc( 0, org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring)));
		}
		return _tc;
	}

	/** Return the repository id */
	public static String id() {
		return "IDL:com/adventnet/nms/common/corba/KeySequenceType:1.0";
	}
} // class KeySequenceTypeHelper
