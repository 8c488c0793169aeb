package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBVector;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps the maps of the map store: which map keys exist and which of them are custom maps (the
 * CUSTOMMAPS and DEFAULTMAPS tables), the MapDB objects themselves, and where each map stands in
 * the clients' map tree (its parent map, or the root node "Maps", and its index among the
 * parent's children). An added map is told to the clients with the tree properties they show it
 * with.
 */
class MapHandler
{
	/** The tree node the maps without a parent map hang under. */
	static final String ROOT_NODE = "Maps"; //NO I18N

	private final CommonMapAPI comapi;
	private final MapCustomController controller;
	private DBVector customMaps = null;
	private DBVector defaultMaps = null;

	MapHandler(CommonMapAPI comapi, MapCustomController controller)
	{
		this.comapi = comapi;
		this.controller = controller;
	}

	/** Loads the names of the custom and default maps. */
	void init() throws NmsStorageException, UserTransactionException
	{
		customMaps = new DBVector("CUSTOMMAPS", null); //NO I18N
		customMaps.setLog(NmsLogMgr.MAPUSER, NmsLogMgr.MAPERR);
		customMaps.restore();
		defaultMaps = new DBVector("DEFAULTMAPS", null); //NO I18N
		defaultMaps.setLog(NmsLogMgr.MAPUSER, NmsLogMgr.MAPERR);
		defaultMaps.restore();
	}

	boolean mapExists(String mapKey)
	{
		// customMaps and defaultMaps stay null until init runs, so calling this before init throws
		// NullPointerException.
		return mapKey != null && (customMaps.contains(mapKey) || defaultMaps.contains(mapKey));
	}

	boolean isCustomMap(String mapKey)
	{
		return mapKey != null && customMaps.contains(mapKey);
	}

	Vector getCustomMapNames()
	{
		return toVector(customMaps.elements());
	}

	Vector getDefaultMapNames()
	{
		return toVector(defaultMaps.elements());
	}

	Vector getMapNames()
	{
		// getDefaultMapNames builds a new Vector, so adding the custom names leaves the stored
		// tables untouched. Default maps come first.
		Vector v = getDefaultMapNames();
		v.addAll(getCustomMapNames());
		return v;
	}

	private static Vector toVector(Enumeration e)
	{
		Vector v = new Vector();
		while(e.hasMoreElements())
		{
			v.addElement(e.nextElement());
		}
		return v;
	}

	String getMapRootNodeID()
	{
		return ROOT_NODE;
	}

	/** The parent map an update asks for, or null when it names none. */
	String getParentFromProps(Properties props)
	{
		if(props == null)
		{
			return null;
		}
		String parent = props.getProperty("parentMapKey"); //NO I18N
		// A blank value or the text "null" counts as no parent, and the map then hangs under the
		// root node.
		if(parent == null || parent.trim().equals("") || parent.trim().equals("null"))
		{
			return null;
		}
		return parent;
	}

	/** The tree node this map hangs under: its parent map, or the root node. */
	String getParentNodeId(String mapKey) throws NmsStorageException, UserTransactionException
	{
		Object o = comapi.getObject(mapKey);
		String parent = (o instanceof MapDB) ? ((MapDB) o).getParentMapKey() : null;
		// A key that holds no MapDB also gives the root node.
		return (parent == null) ? ROOT_NODE : parent;
	}

	/**
	 * The index a map takes among the children of parentNode: the one asked for when it is within
	 * them, else after the last child.
	 */
	int getValidIndex(String parentNode, int index) throws NmsStorageException, UserTransactionException
	{
		int count = getChildCount(parentNode);
		// index == count is kept and means after the last child. Example: with 3 children, 0 to 3
		// stay as asked, while -1 or 7 become 3.
		if(index < 0 || index > count)
		{
			return count;
		}
		return index;
	}

	private int getChildCount(String parentNode) throws NmsStorageException, UserTransactionException
	{
		// Root children are found by reading every map from the store and counting the ones with
		// no parent, so the cost grows with the number of maps.
		if(parentNode != null && !parentNode.equals(ROOT_NODE))
		{
			Vector children = comapi.getChildrenMaps(parentNode);
			return (children == null) ? 0 : children.size();
		}
		int count = 0;
		for(Enumeration e = getMapNames().elements(); e.hasMoreElements();)
		{
			Object o = comapi.getObject((String) e.nextElement());
			if(o instanceof MapDB && ((MapDB) o).getParentMapKey() == null)
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * The tree properties of a map from its properties: the name shown (TREE-NAME, from the label)
	 * and the icon (ICON-FILE, from treeIconFileName). An update that changes neither gives null.
	 */
	Properties getDisplayProperties(Properties props, String operation)
	{
		if(props == null)
		{
			return null;
		}
		Properties panel = new Properties();
		String label = value(props.getProperty("label")); //NO I18N
		// Only an add falls back to the name. An update without a label leaves the shown name
		// alone.
		if(label == null && operation.equals("add")) //NO I18N
		{
			label = value(props.getProperty("name")); //NO I18N
		}
		if(label != null)
		{
			panel.put("TREE-NAME", label); //NO I18N
		}
		String icon = value(props.getProperty("treeIconFileName")); //NO I18N
		if(icon != null)
		{
			panel.put("ICON-FILE", icon); //NO I18N
		}
		// An add always gets a table, even an empty one, because addMap sends the parent and index
		// only when panelProps is not null.
		return (panel.isEmpty() && !operation.equals("add")) ? null : panel; //NO I18N
	}

	private static String value(String s)
	{
		return (s == null || s.trim().equals("") || s.trim().equals("null")) ? null : s;
	}

	boolean addCustomMap(String name, Properties mapProps, Properties criteria, String parentNode, int index, boolean addToTree, Properties panelProps) throws NmsStorageException, UserTransactionException
	{
		MapDB map = new MapDB(name);
		map.setProperties(mapProps);
		// The cloned table stops later changes to the caller's criteria from reaching the map.
		// criteria must not be null here.
		map.setCriteriaProperties((Properties) criteria.clone());
		return addMap(map, customMaps, mapProps, parentNode, index, addToTree, panelProps);
	}

	boolean addDefaultMap(String name, Properties mapProps, String parentNode, int index, boolean addToTree, Properties panelProps) throws NmsStorageException, UserTransactionException
	{
		MapDB map = new MapDB(name);
		map.setProperties(mapProps);
		return addMap(map, defaultMaps, mapProps, parentNode, index, addToTree, panelProps);
	}

	private boolean addMap(MapDB map, DBVector names, Properties mapProps, String parentNode, int index, boolean addToTree, Properties panelProps) throws NmsStorageException, UserTransactionException
	{
		String key = map.getKey();
		// A key already among the custom or default maps is refused, so nothing is stored or sent.
		// A key can therefore be in at most one of the two tables.
		if(mapExists(key))
		{
			return false;
		}
		// The map is stored before its name is listed and the clients are told. If addObject
		// throws, neither of the later steps happens.
		comapi.addObject(map);
		names.addElement(key);
		Instruction ins = new Instruction(Instruction.ADD, "mapdb"); //NO I18N
		ins.setParameter("map", key); //NO I18N
		ins.setParameter("mapdb", key); //NO I18N
		ins.setParameter("properties", map.getProperties()); //NO I18N
		// Without addToTree or tree properties, the clients get the map with no place in the tree.
		if(addToTree && panelProps != null)
		{
			ins.setParameter("panelProps", panelProps); //NO I18N
			ins.setParameter("parent", parentNode); //NO I18N
			ins.setParameter("index", String.valueOf(index)); //NO I18N
		}
		controller.sendNotification(ins);
		return true;
	}

	/**
	 * Writes the changed properties of the map (and, for a custom map, its new criteria). The
	 * index and tree properties go to the clients with the controller's update.
	 */
	boolean updateMap(String mapKey, Properties updateProps, Properties criteria, String parentNode, int index, Properties panelProps) throws NmsStorageException, UserTransactionException
	{
		Object o = comapi.getObject(mapKey);
		if(!(o instanceof MapDB))
		{
			return false;
		}
		MapDB map = (MapDB) o;
		if(updateProps != null)
		{
			map.setProperties(updateProps);
		}
		// Criteria sent for a default map are ignored.
		if(criteria != null && isCustomMap(mapKey))
		{
			map.setCriteriaProperties((Properties) criteria.clone());
		}
		comapi.updateObject(map);
		return true;
	}

	/** Deletes the map with its symbols, containers, groups and links. */
	boolean deleteMap(String mapKey) throws NmsStorageException, UserTransactionException
	{
		if(!mapExists(mapKey))
		{
			return false;
		}
		comapi.deleteAllMapSymbols(mapKey);
		// A key listed in a table but with no stored object is still taken out of both tables.
		if(comapi.getObject(mapKey) != null)
		{
			comapi.deleteObject(mapKey);
		}
		customMaps.removeElement(mapKey);
		defaultMaps.removeElement(mapKey);
		return true;
	}
}
