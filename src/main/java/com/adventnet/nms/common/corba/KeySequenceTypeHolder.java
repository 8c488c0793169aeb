/*
 * Wraps a string array so it can be passed as an out or inout CORBA parameter; _read replaces
 * value with a new array decoded by KeySequenceTypeHelper.
 */
package com.adventnet.nms.common.corba;

public final class KeySequenceTypeHolder implements org.omg.CORBA.portable.Streamable {
	public String[] value;

	public KeySequenceTypeHolder() {
		this(null);
	}

	public KeySequenceTypeHolder(String[] initialValue) {
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream i) {
		value = KeySequenceTypeHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o) {
		KeySequenceTypeHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type() {
		return KeySequenceTypeHelper.type();
	}
} // class KeySequenceTypeHolder
