/*
 * Encodes arrays of NamedValue as a CORBA sequence: a long element count followed by each element
 * written by NamedValueHelper. extract and insert wrap read and write around an Any, and type()
 * builds an alias of an unbounded sequence of the NamedValue struct type.
 */
package com.adventnet.nms.common.corba;

public class NVListHelper {
	private static org.omg.CORBA.TypeCode _tc;

	/** Private constructor. */
	private NVListHelper() {}

	/** Write NVList to stream */
	public static void write(org.omg.CORBA.portable.OutputStream ostream, com.adventnet.nms.common.corba.NamedValue[] value) {
		// value must be non-null, and an empty array writes only the count 0.
		ostream.write_long(value.length);
		for(int i = 0; i < value.length; i++) {
			com.adventnet.nms.common.corba.NamedValueHelper.write(ostream, value[i]);
		}
	}

	/** Read NVList type from stream */
	public static com.adventnet.nms.common.corba.NamedValue[] read(org.omg.CORBA.portable.InputStream istream) {
		com.adventnet.nms.common.corba.NamedValue[] ret = null;
		// The count read here sizes the array; a negative count makes the allocation throw
		// NegativeArraySizeException.
		ret = new com.adventnet.nms.common.corba.NamedValue[istream.read_long()];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = com.adventnet.nms.common.corba.NamedValueHelper.read(istream);
		}
		return ret;
	}

	/** Extract object from any */
	public static com.adventnet.nms.common.corba.NamedValue[] extract(org.omg.CORBA.Any any) {
		return read(any.create_input_stream());
	}

	/** Insert object into any */
	public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.common.corba.NamedValue[] value) {
		org.omg.CORBA.portable.OutputStream ostream = any.create_output_stream();
		// The Any gets the alias TypeCode before the data is written, and again when read_value
		// loads it.
		any.type(type());
		write(ostream, value);
		any.read_value(ostream.create_input_stream(), type());
	}

	/** Return the TypeCode for type */
	public static synchronized org.omg.CORBA.TypeCode type() {
		if(_tc == null) {
			_tc = org.omg.CORBA.ORB.init().create_alias_tc(id(), "NVList", org.omg.CORBA.ORB.init().create_sequence_tc( 0, com.adventnet.nms.common.corba.NamedValueHelper.type()));
		}
		return _tc;
	}

	/** Return the repository id */
	public static String id() {
		return "IDL:com/adventnet/nms/common/corba/NVList:1.0";
	}
} // class NVListHelper
