package com.adventnet.nms.mapdb;

/**
 * A group of symbols on a map: a MapContainer whose members name it in their groupName property.
 * Its status and properties follow the managed object it represents (objName), like a container.
 */
public class MapGroup extends MapContainer
{
	public MapGroup()
	{
	}

	public MapGroup(String name)
	{
		setName(name);
	}

	public Object clone()
	{
		// Narrows the type of what MapContainer's clone returns; MapGroup declares no fields of
		// its own.
		return (MapGroup) super.clone();
	}
}
