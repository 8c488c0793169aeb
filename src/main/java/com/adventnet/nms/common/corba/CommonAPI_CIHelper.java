/*
 * Moves CommonAPI_CI object references on and off CORBA streams and Any values, and converts
 * generic object references into CommonAPI_CI. read goes through narrow, extract goes through
 * read, and insert goes through write, so every path shares the same narrowing rules. The TypeCode
 * is built on the first call to type and cached in _tc.
 */
package com.adventnet.nms.common.corba;

public class CommonAPI_CIHelper {
	private static org.omg.CORBA.TypeCode _tc;

	/** Private constructor. */
	private CommonAPI_CIHelper() {}

	/** Write CommonAPI_CI to stream */
	public static void write(org.omg.CORBA.portable.OutputStream ostream, com.adventnet.nms.common.corba.CommonAPI_CI value) {
		ostream.write_Object((org.omg.CORBA.Object) value);
	}

	/** Read CommonAPI_CI type from stream */
	public static com.adventnet.nms.common.corba.CommonAPI_CI read(org.omg.CORBA.portable.InputStream istream) {
		return(com.adventnet.nms.common.corba.CommonAPI_CI) narrow(istream.read_Object());
	}

	/** Extract object from any */
	public static com.adventnet.nms.common.corba.CommonAPI_CI extract(org.omg.CORBA.Any any) {
		return read(any.create_input_stream());
	}

	/** Insert object into any */
	public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.common.corba.CommonAPI_CI value) {
		org.omg.CORBA.portable.OutputStream ostream = any.create_output_stream();
		write(ostream, value);
		any.read_value(ostream.create_input_stream(), type());
	}

	/** Return the TypeCode for type */
	public static synchronized org.omg.CORBA.TypeCode type() {
		// Built lazily under the class lock so concurrent callers share one interface TypeCode,
		// and id() supplies its repository id.
		if(_tc == null) {
			org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
			_tc = orb.create_interface_tc(id(), "CommonAPI_CI");
		}
		return _tc;
	}

	/** Return the repository id */
	public static String id() {
		return "IDL:com/adventnet/nms/common/corba/CommonAPI_CI:1.0";
	}

	/** Narrow an object to CommonAPI_CI */
	public static com.adventnet.nms.common.corba.CommonAPI_CI narrow(final org.omg.CORBA.Object obj) throws org.omg.CORBA.BAD_PARAM {
		// A null reference stays null and a local implementation is returned as is. A remote
		// reference whose _is_a check rejects this repository id raises BAD_PARAM. Any other
		// reference gets a _CommonAPI_CIStub built over the same delegate.
		if(obj == null) {
			return null;
		} else if( obj instanceof com.adventnet.nms.common.corba.CommonAPI_CI ) {
			return(com.adventnet.nms.common.corba.CommonAPI_CI) obj;
		} else if( !obj._is_a(id())) {
			throw new org.omg.CORBA.BAD_PARAM();
		} else {
			org.omg.CORBA.portable.Delegate del = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
			return new _CommonAPI_CIStub(del);
		}
	}
} // class CommonAPI_CIHelper
