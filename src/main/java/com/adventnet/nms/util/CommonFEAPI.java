package com.adventnet.nms.util;

import java.util.Properties;
import java.util.Vector;

/**
 * What a custom view of the front end reads from a module's store (topology, events, alerts):
 * the names of the objects matching a view's properties, an object's properties, and the
 * handling of the view's memory table.
 */
public interface CommonFEAPI
{
	/**
	 * The names of the stored objects whose properties match props, for one custom view.
	 */
	public Vector getObjectNamesWithProps(Properties props);

	public Vector getCompleteList();

	public Properties getPropertiesOfObject(String key);

	public Object removeFromMemoryTable(Object key);

	public void removeFromMemoryTable(Vector keys);

	/**
	 * Empties the view's memory table as a whole; the two removeFromMemoryTable calls take out
	 * chosen keys only.
	 */
	public void wipeOutThingsFromMemoryTable();
}
