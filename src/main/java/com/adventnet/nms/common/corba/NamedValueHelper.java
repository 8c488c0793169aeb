/*
 * Marshals NamedValue as a CORBA struct of a wide-string name followed by an Any value. write,
 * read and the struct TypeCode from type() all list the two fields in that same order, so changing
 * one requires changing the others.
 */
package com.adventnet.nms.common.corba;

public class NamedValueHelper {
	private static org.omg.CORBA.TypeCode _tc;

	/** Private constructor. */
	private NamedValueHelper() {}

	/** Write NamedValue to stream */
	public static void write(org.omg.CORBA.portable.OutputStream ostream, com.adventnet.nms.common.corba.NamedValue value) {
		// The name goes first, then the Any, which carries its own TypeCode on the stream.
		ostream.write_wstring(value.name);
		ostream.write_any(value.value);
	}

	/** Read NamedValue type from stream */
	public static com.adventnet.nms.common.corba.NamedValue read(org.omg.CORBA.portable.InputStream istream) {
		// Builds a fresh instance on each call and fills its fields in stream order.
		com.adventnet.nms.common.corba.NamedValue ret = new com.adventnet.nms.common.corba.NamedValue();
		ret.name = istream.read_wstring();
		ret.value = istream.read_any();
		return ret;
	}

	/** Extract object from any */
	public static com.adventnet.nms.common.corba.NamedValue extract(org.omg.CORBA.Any any) {
		return read(any.create_input_stream());
	}

	/** Insert object into any */
	public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.common.corba.NamedValue value) {
		org.omg.CORBA.portable.OutputStream ostream = any.create_output_stream();
		write(ostream, value);
		any.read_value(ostream.create_input_stream(), type());
	}

	/** Return the TypeCode for type */
	public static synchronized org.omg.CORBA.TypeCode type() {
		// Cached after the first call; member 0 is the wstring name and member 1 the any value,
		// matching the stream layout.
		if (_tc == null) {
			org.omg.CORBA.StructMember _members[] = null;
			_members = new org.omg.CORBA.StructMember[2];

			_members[0] = new org.omg.CORBA.StructMember("name", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring), null);
			_members[1] = new org.omg.CORBA.StructMember("value", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_any), null);
			_tc = org.omg.CORBA.ORB.init().create_struct_tc(id(), "NamedValue", _members);
		}
		return _tc;
	}

	/** Return the repository id */
	public static String id() {
		return "IDL:com/adventnet/nms/common/corba/NamedValue:1.0";
	}
} // class NamedValueHelper
