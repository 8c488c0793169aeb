package com.adventnet.nms.mapdb;

import java.io.Serializable;
import java.util.Vector;

/**
 * The map groups of one ManagedMapObject: entry i of mapNames is the map that holds entry i of
 * mapGroups (the group's key), so both vectors are always changed at the same index.
 */
class GroupTemplate implements Serializable
{
	Vector mapNames = new Vector();
	/**
	 * Same length as mapNames. Removing from one vector without the other misaligns every later
	 * pair.
	 */
	Vector mapGroups = new Vector();
}
