package com.adventnet.nms.store.relational;

/**
 * Maps MapGroup onto the MapGroup table, which has the columns of MapContainer: a map group is
 * stored, read and deleted as a container is.
 */
public class RelationalMapGroup extends RelationalMapContainer
{
	public RelationalMapGroup()
	{
		// Only the table name differs from RelationalMapContainer. All mapping is inherited.
		table = "MapGroup";
	}
}
