package com.adventnet.nms.mapdb;

import java.io.Serializable;
import java.util.Vector;

/**
 * The map symbols of one ManagedMapObject: entry i of mapNames is the map that holds entry i of
 * mapSymbols (the symbol's key), so both vectors are always changed at the same index.
 */
class SymbolTemplate implements Serializable
{
	/**
	 * Change only together with mapSymbols, at the same index, so the two stay the same length.
	 */
	Vector mapNames = new Vector();
	Vector mapSymbols = new Vector();
}
