/*
 * Boxes one Alert_CI reference for use as an out or inout parameter. Its stream and TypeCode work
 * is done by Alert_CIHelper.
 */
package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL interface "Alert_CI"
 */

public final class Alert_CIHolder	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Replaced by _read; null after the no-argument constructor.
	 */
	public com.adventnet.nms.alertdb.corba.Alert_CI value;

	public Alert_CIHolder()
	{
	}
	public Alert_CIHolder (final com.adventnet.nms.alertdb.corba.Alert_CI initial)
	{
		value = initial;
	}
	public org.omg.CORBA.TypeCode _type()
	{
		return com.adventnet.nms.alertdb.corba.Alert_CIHelper.type();
	}
	public void _read (final org.omg.CORBA.portable.InputStream in)
	{
		value = com.adventnet.nms.alertdb.corba.Alert_CIHelper.read(in);
	}
	public void _write (final org.omg.CORBA.portable.OutputStream out)
	{
		com.adventnet.nms.alertdb.corba.Alert_CIHelper.write(out,value);
	}
}
