/*
 * Holds a Property_CT array so it can be an out or inout CORBA parameter; _read swaps in a newly
 * decoded array, and _write sends value through PropertyList_CTHelper.
 */
package com.adventnet.nms.common.corba;

public final class PropertyList_CTHolder implements org.omg.CORBA.portable.Streamable {
	public com.adventnet.nms.common.corba.Property_CT[] value;

	public PropertyList_CTHolder() {
		this(null);
	}

	public PropertyList_CTHolder(com.adventnet.nms.common.corba.Property_CT[] initialValue) {
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream i) {
		value = PropertyList_CTHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o) {
		PropertyList_CTHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type() {
		return PropertyList_CTHelper.type();
	}
} // class PropertyList_CTHolder
