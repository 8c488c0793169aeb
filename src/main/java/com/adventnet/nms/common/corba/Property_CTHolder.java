/*
 * Wraps one Property_CT for out or inout CORBA parameters and passes stream reads, writes and
 * TypeCode lookups to Property_CTHelper; value stays null until assigned or read.
 */
package com.adventnet.nms.common.corba;

public final class Property_CTHolder implements org.omg.CORBA.portable.Streamable {
	public com.adventnet.nms.common.corba.Property_CT value = null;

	public Property_CTHolder() {
		this(null);
	}

	public Property_CTHolder(com.adventnet.nms.common.corba.Property_CT initialValue) {
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream i) {
		value = Property_CTHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o) {
		Property_CTHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type() {
		return Property_CTHelper.type();
	}
} // class Property_CTHolder
