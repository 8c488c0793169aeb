/*
 * Wraps one MapAPI_CI reference as a Streamable, handing every read, write and type query to
 * MapAPI_CIHelper, so reading narrows the incoming object.
 */
package com.adventnet.nms.mapdb.corba;

public final class MapAPI_CIHolder
implements org.omg.CORBA.portable.Streamable
{
	public com.adventnet.nms.mapdb.corba.MapAPI_CI value;

	public MapAPI_CIHolder()
	{
		// value stays null until _read runs or the caller assigns it.
		this(null);
	}

	public MapAPI_CIHolder(com.adventnet.nms.mapdb.corba.MapAPI_CI initialValue)
	{
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream in)
	{
		value = com.adventnet.nms.mapdb.corba.MapAPI_CIHelper.read(in);
	}

	public void _write(org.omg.CORBA.portable.OutputStream out)
	{
		com.adventnet.nms.mapdb.corba.MapAPI_CIHelper.write(out, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return com.adventnet.nms.mapdb.corba.MapAPI_CIHelper.type();
	}
}
