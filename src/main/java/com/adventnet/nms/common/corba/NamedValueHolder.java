/*
 * Wraps one NamedValue for out or inout CORBA parameters and hands stream reads, writes and the
 * TypeCode to NamedValueHelper; value is null until set or read.
 */
package com.adventnet.nms.common.corba;

public final class NamedValueHolder implements org.omg.CORBA.portable.Streamable {
	public com.adventnet.nms.common.corba.NamedValue value = null;

	public NamedValueHolder() {
		this(null);
	}

	public NamedValueHolder(com.adventnet.nms.common.corba.NamedValue initialValue) {
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream i) {
		value = NamedValueHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o) {
		NamedValueHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type() {
		return NamedValueHelper.type();
	}
} // class NamedValueHolder
