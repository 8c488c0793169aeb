package com.adventnet.nms.mapdb;

import java.io.Serializable;
import java.util.Vector;

/**
 * The map containers of one ManagedMapObject: entry i of mapNames is the map that holds entry i of
 * mapContainers (the container's key), so both vectors are always changed at the same index.
 */
class ContainerTemplate implements Serializable
{
	Vector mapNames = new Vector();
	/**
	 * Same length as mapNames. Removing from one vector without the other misaligns every later
	 * pair.
	 */
	Vector mapContainers = new Vector();
}
