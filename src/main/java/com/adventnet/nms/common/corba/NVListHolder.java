/*
 * Holds a NamedValue array for out or inout CORBA parameters; _read replaces value with the array
 * decoded by NVListHelper, and _write sends the current one.
 */
package com.adventnet.nms.common.corba;

public final class NVListHolder implements org.omg.CORBA.portable.Streamable {
	public com.adventnet.nms.common.corba.NamedValue[] value;

	public NVListHolder() {
		this(null);
	}

	public NVListHolder(com.adventnet.nms.common.corba.NamedValue[] initialValue) {
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream i) {
		value = NVListHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o) {
		NVListHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type() {
		return NVListHelper.type();
	}
} // class NVListHolder
