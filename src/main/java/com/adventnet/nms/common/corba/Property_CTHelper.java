/*
 * Marshals Property_CT as a CORBA struct of two wide strings, name then value. read and write use
 * that order, and the struct TypeCode from type() lists the members the same way, so all three
 * must change together. extract and insert route an Any through read and write.
 */
package com.adventnet.nms.common.corba;

public class Property_CTHelper {
	private static org.omg.CORBA.TypeCode _tc;

	/** Private constructor. */
	private Property_CTHelper() {}

	/** Write Property_CT to stream */
	public static void write(org.omg.CORBA.portable.OutputStream ostream, com.adventnet.nms.common.corba.Property_CT value) {
		// Both fields go out as wide strings; value must be non-null because its fields are read
		// directly.
		ostream.write_wstring(value.name);
		ostream.write_wstring(value.value);
	}

	/** Read Property_CT type from stream */
	public static com.adventnet.nms.common.corba.Property_CT read(org.omg.CORBA.portable.InputStream istream) {
		// Each call returns a new instance, filled in stream order.
		com.adventnet.nms.common.corba.Property_CT ret = new com.adventnet.nms.common.corba.Property_CT();
		ret.name = istream.read_wstring();
		ret.value = istream.read_wstring();
		return ret;
	}

	/** Extract object from any */
	public static com.adventnet.nms.common.corba.Property_CT extract(org.omg.CORBA.Any any) {
		return read(any.create_input_stream());
	}

	/** Insert object into any */
	public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.common.corba.Property_CT value) {
		org.omg.CORBA.portable.OutputStream ostream = any.create_output_stream();
		write(ostream, value);
		// The written data is loaded back into the Any together with the struct TypeCode.
		any.read_value(ostream.create_input_stream(), type());
	}

	/** Return the TypeCode for type */
	public static synchronized org.omg.CORBA.TypeCode type() {
		if (_tc == null) {
			org.omg.CORBA.StructMember _members[] = null;
			_members = new org.omg.CORBA.StructMember[2];

			_members[0] = new org.omg.CORBA.StructMember("name", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring), null);
			_members[1] = new org.omg.CORBA.StructMember("value", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring), null);
			_tc = org.omg.CORBA.ORB.init().create_struct_tc(id(), "Property_CT", _members);
		}
		return _tc;
	}

	/** Return the repository id */
	public static String id() {
		return "IDL:com/adventnet/nms/common/corba/Property_CT:1.0";
	}
} // class Property_CTHelper
