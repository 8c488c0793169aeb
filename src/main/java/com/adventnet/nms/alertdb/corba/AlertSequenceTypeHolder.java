/*
 * Boxes an Alert_CI array so a whole sequence can be returned through an out or inout parameter.
 * Marshalling of the array goes through AlertSequenceTypeHelper.
 */
package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL definition of alias "AlertSequenceType"
 */

public final class AlertSequenceTypeHolder	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Holds the array itself, not a copy; null until it is assigned.
	 */
	public com.adventnet.nms.alertdb.corba.Alert_CI[] value;

	public AlertSequenceTypeHolder()
	{
	}
	public AlertSequenceTypeHolder (final com.adventnet.nms.alertdb.corba.Alert_CI[] initial)
	{
		value = initial;
	}
	public org.omg.CORBA.TypeCode _type()
	{
		return com.adventnet.nms.alertdb.corba.AlertSequenceTypeHelper.type();
	}
	public void _read (final org.omg.CORBA.portable.InputStream in)
	{
		value = com.adventnet.nms.alertdb.corba.AlertSequenceTypeHelper.read(in);
	}
	public void _write (final org.omg.CORBA.portable.OutputStream out)
	{
		com.adventnet.nms.alertdb.corba.AlertSequenceTypeHelper.write(out,value);
	}
}
