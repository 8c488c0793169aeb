/*
 * Pairs a wide-string name with an Any value; both fields start as null.
 */
package com.adventnet.nms.common.corba;

public final class NamedValue implements org.omg.CORBA.portable.IDLEntity {
	public String name = null;
	public org.omg.CORBA.Any value = null;

	public NamedValue() {}

	public NamedValue(String _name, org.omg.CORBA.Any _value) {
		name = _name;
		value = _value;
	}
} // class NamedValue
