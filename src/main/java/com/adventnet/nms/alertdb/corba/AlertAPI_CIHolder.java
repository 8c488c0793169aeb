/*
 * Boxes an AlertAPI_CI reference in a public mutable field so it can be used as an out or inout
 * parameter. _type, _read and _write all defer to AlertAPI_CIHelper, so the marshalling rules stay
 * in that class.
 */
package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL interface "AlertAPI_CI"
 */

public final class AlertAPI_CIHolder	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Set by _read or by the constructor; null after the no-argument constructor.
	 */
	public com.adventnet.nms.alertdb.corba.AlertAPI_CI value;

	public AlertAPI_CIHolder()
	{
	}
	public AlertAPI_CIHolder (final com.adventnet.nms.alertdb.corba.AlertAPI_CI initial)
	{
		value = initial;
	}
	public org.omg.CORBA.TypeCode _type()
	{
		return com.adventnet.nms.alertdb.corba.AlertAPI_CIHelper.type();
	}
	public void _read (final org.omg.CORBA.portable.InputStream in)
	{
		value = com.adventnet.nms.alertdb.corba.AlertAPI_CIHelper.read(in);
	}
	public void _write (final org.omg.CORBA.portable.OutputStream out)
	{
		com.adventnet.nms.alertdb.corba.AlertAPI_CIHelper.write(out,value);
	}
}
