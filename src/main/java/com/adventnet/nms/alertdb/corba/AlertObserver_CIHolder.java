/*
 * Boxes an AlertObserver_CI reference so it can be passed as an out or inout parameter. Reading,
 * writing and the TypeCode all come from AlertObserver_CIHelper, so this class holds only the
 * value.
 */
package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL interface "AlertObserver_CI"
 */

public final class AlertObserver_CIHolder	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Null until set by the constructor or by _read.
	 */
	public com.adventnet.nms.alertdb.corba.AlertObserver_CI value;

	public AlertObserver_CIHolder()
	{
	}
	public AlertObserver_CIHolder (final com.adventnet.nms.alertdb.corba.AlertObserver_CI initial)
	{
		value = initial;
	}
	public org.omg.CORBA.TypeCode _type()
	{
		return com.adventnet.nms.alertdb.corba.AlertObserver_CIHelper.type();
	}
	public void _read (final org.omg.CORBA.portable.InputStream in)
	{
		value = com.adventnet.nms.alertdb.corba.AlertObserver_CIHelper.read(in);
	}
	public void _write (final org.omg.CORBA.portable.OutputStream out)
	{
		com.adventnet.nms.alertdb.corba.AlertObserver_CIHelper.write(out,value);
	}
}
