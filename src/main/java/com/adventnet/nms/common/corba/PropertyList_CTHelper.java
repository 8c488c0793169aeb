/*
 * Encodes a Property_CT array as a CORBA sequence: a long count, then each element through
 * Property_CTHelper. read sizes its array from that count, and type() wraps an unbounded sequence
 * of the Property_CT struct type in the PropertyList_CT alias.
 */
package com.adventnet.nms.common.corba;

public class PropertyList_CTHelper {
	private static org.omg.CORBA.TypeCode _tc;

	/** Private constructor. */
	private PropertyList_CTHelper() {}

	/** Write PropertyList_CT to stream */
	public static void write(org.omg.CORBA.portable.OutputStream ostream, com.adventnet.nms.common.corba.Property_CT[] value) {
		// For example, two properties are sent as the long 2 followed by name1, value1, name2 and
		// value2 as wide strings.
		ostream.write_long(value.length);
		for(int i = 0; i < value.length; i++) {
			com.adventnet.nms.common.corba.Property_CTHelper.write(ostream, value[i]);
		}
	}

	/** Read PropertyList_CT type from stream */
	public static com.adventnet.nms.common.corba.Property_CT[] read(org.omg.CORBA.portable.InputStream istream) {
		com.adventnet.nms.common.corba.Property_CT[] ret = null;
		// A negative count from the stream makes this allocation throw NegativeArraySizeException,
		// and a count of 0 yields an empty array.
		ret = new com.adventnet.nms.common.corba.Property_CT[istream.read_long()];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = com.adventnet.nms.common.corba.Property_CTHelper.read(istream);
		}
		return ret;
	}

	/** Extract object from any */
	public static com.adventnet.nms.common.corba.Property_CT[] extract(org.omg.CORBA.Any any) {
		return read(any.create_input_stream());
	}

	/** Insert object into any */
	public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.common.corba.Property_CT[] value) {
		org.omg.CORBA.portable.OutputStream ostream = any.create_output_stream();
		any.type(type());
		write(ostream, value);
		any.read_value(ostream.create_input_stream(), type());
	}

	/** Return the TypeCode for type */
	public static synchronized org.omg.CORBA.TypeCode type() {
		if(_tc == null) {
			// Bound 0 marks the sequence as unbounded in CORBA.
			_tc = org.omg.CORBA.ORB.init().create_alias_tc(id(), "PropertyList_CT", org.omg.CORBA.ORB.init().create_sequence_tc( 0, com.adventnet.nms.common.corba.Property_CTHelper.type()));
		}
		return _tc;
	}

	/** Return the repository id */
	public static String id() {
		return "IDL:com/adventnet/nms/common/corba/PropertyList_CT:1.0";
	}
} // class PropertyList_CTHelper
