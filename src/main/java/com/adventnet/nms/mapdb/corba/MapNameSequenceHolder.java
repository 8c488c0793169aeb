/*
 * Wraps a String array as a Streamable, so a map-name list can be read into or written from a
 * single value through MapNameSequenceHelper.
 */
package com.adventnet.nms.mapdb.corba;

public final class MapNameSequenceHolder
implements org.omg.CORBA.portable.Streamable
{
	public String value[];

	public MapNameSequenceHolder()
	{
		// value stays null until _read fills it or the caller assigns it.
		this(null);
	}

	public MapNameSequenceHolder(String[] initialValue)
	{
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream in)
	{
		value = com.adventnet.nms.mapdb.corba.MapNameSequenceHelper.read(in);
	}

	public void _write(org.omg.CORBA.portable.OutputStream out)
	{
		com.adventnet.nms.mapdb.corba.MapNameSequenceHelper.write(out, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return com.adventnet.nms.mapdb.corba.MapNameSequenceHelper.type();
	}
}
