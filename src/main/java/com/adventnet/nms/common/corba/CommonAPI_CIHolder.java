/*
 * Carries a CommonAPI_CI reference as an out or inout CORBA parameter and hands all stream and
 * TypeCode work to CommonAPI_CIHelper; value is null unless given.
 */
package com.adventnet.nms.common.corba;

public final class CommonAPI_CIHolder implements org.omg.CORBA.portable.Streamable {
	public com.adventnet.nms.common.corba.CommonAPI_CI value;

	public CommonAPI_CIHolder() {
		this(null);
	}

	public CommonAPI_CIHolder(com.adventnet.nms.common.corba.CommonAPI_CI initialValue) {
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream i) {
		value = CommonAPI_CIHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o) {
		CommonAPI_CIHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type() {
		return CommonAPI_CIHelper.type();
	}
} // class CommonAPI_CIHolder
