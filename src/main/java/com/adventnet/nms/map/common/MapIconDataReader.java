package com.adventnet.nms.map.common;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads the XML form of mapIcon.data (root MAP_ICON_DATA): an optional OBJTYPES node whose
 * attributes map object-type names to their numbers, and one DATA node a managed-object type,
 * whose TYPE attribute names the type, MAP_FILTER the optional map filter class, and every other
 * attribute (iconName, menuName, x, y, ...) a property of the symbols of that type. Changes made
 * through the set/add/update/remove methods are written back to the file.
 */
public class MapIconDataReader
{
	private final String fileName;
	private XMLNode root;
	private final Hashtable typeVsProperties = new Hashtable();
	private final Properties objTypes = new Properties();
	private final Properties mapFilterNames = new Properties();

	/** @param fileName the file path, or a URL (file:, http:) for data that is only read */
	public MapIconDataReader(String fileName)
	{
		this.fileName = fileName;
		root = new XMLDataReader(fileName, false).getRootNode();
		// When the reader gives no root, an empty MAP_ICON_DATA root is used, so the tables load
		// empty and the first change writes a new file.
		if(root == null)
		{
			root = new XMLNode();
			root.setNodeName("MAP_ICON_DATA"); //NO I18N
			root.setNodeType(XMLNode.ELEMENT);
		}
		load();
	}

	/** Type name to the Properties of its symbols (all DATA attributes but TYPE and MAP_FILTER). */
	public Hashtable getTypeVsProperties()
	{
		// A live table: load clears and refills it after every change. Entries a caller puts in it
		// are lost at the next change.
		return typeVsProperties;
	}

	/** Object-type name to its number, from the OBJTYPES node. */
	public Properties getObjTypes()
	{
		return objTypes;
	}

	/** Type name to the map filter class named in its MAP_FILTER attribute. */
	public Properties getMapFilterNames()
	{
		return mapFilterNames;
	}

	public XMLNode getMapIconData()
	{
		return root;
	}

	/** Replaces all the data by the children of node (comments of the file are kept in front). */
	public void setMapIconData(XMLNode node)
	{
		if(node == null)
			return;
		// The file's comments go first, then the non-comment children of node. Comments inside
		// node are dropped.
		Vector kept = new Vector();
		for(Enumeration e = root.getChildNodes().elements(); e.hasMoreElements();)
		{
			XMLNode child = (XMLNode) e.nextElement();
			if(child.getNodeType() == XMLNode.COMMENT)
				kept.addElement(child);
		}
		for(Enumeration e = node.getChildNodes().elements(); e.hasMoreElements();)
		{
			XMLNode child = (XMLNode) e.nextElement();
			if(child.getNodeType() != XMLNode.COMMENT)
				kept.addElement(child);
		}
		root.setChildNodes(kept);
		saveAndReload();
	}

	/** Adds the DATA nodes under node; a type already present is replaced. */
	public void addMapIconData(XMLNode node)
	{
		if(node == null)
			return;
		for(Enumeration e = getDataNodes(node).elements(); e.hasMoreElements();)
		{
			XMLNode data = (XMLNode) e.nextElement();
			// A DATA node without TYPE matches nothing and is appended as it is.
			XMLNode old = findType((String) data.getAttribute("TYPE")); //NO I18N
			if(old != null)
				root.deleteChildNode(old);
			root.addChildNode(data);
		}
		saveAndReload();
	}

	/** Sets the attributes of each DATA node under node on the stored node of the same TYPE. */
	public void updateMapIconData(XMLNode node)
	{
		if(node == null)
			return;
		for(Enumeration e = getDataNodes(node).elements(); e.hasMoreElements();)
		{
			XMLNode data = (XMLNode) e.nextElement();
			XMLNode old = findType((String) data.getAttribute("TYPE")); //NO I18N
			if(old == null)
			{
				root.addChildNode(data);
				continue;
			}
			// Attributes are only set, never removed, so one left out of the update keeps its
			// stored value.
			Hashtable attrs = data.getAttributeList();
			for(Enumeration k = attrs.keys(); k.hasMoreElements();)
			{
				String key = (String) k.nextElement();
				old.setAttribute(key, attrs.get(key));
			}
		}
		saveAndReload();
	}

	/** Removes the stored DATA nodes whose TYPE is that of a DATA node under node. */
	public void removeMapIconData(XMLNode node)
	{
		if(node == null)
			return;
		for(Enumeration e = getDataNodes(node).elements(); e.hasMoreElements();)
		{
			XMLNode old = findType((String) ((XMLNode) e.nextElement()).getAttribute("TYPE")); //NO I18N
			if(old != null)
				root.deleteChildNode(old);
		}
		saveAndReload();
	}

	/** node itself when it is a DATA node, else its DATA children. */
	private Vector getDataNodes(XMLNode node)
	{
		Vector v = new Vector();
		// A lone DATA node is its own list, so callers may pass one DATA node or a parent of
		// several.
		if("DATA".equals(node.getNodeName())) //NO I18N
		{
			v.addElement(node);
			return v;
		}
		for(Enumeration e = node.getChildNodes().elements(); e.hasMoreElements();)
		{
			XMLNode child = (XMLNode) e.nextElement();
			if(child.getNodeType() == XMLNode.ELEMENT && "DATA".equals(child.getNodeName())) //NO I18N
				v.addElement(child);
		}
		return v;
	}

	/**
	 * Returns the first DATA child with this TYPE. A null type never matches.
	 */
	private XMLNode findType(String type)
	{
		if(type == null)
			return null;
		for(Enumeration e = root.getChildNodes().elements(); e.hasMoreElements();)
		{
			XMLNode child = (XMLNode) e.nextElement();
			if(child.getNodeType() == XMLNode.ELEMENT && "DATA".equals(child.getNodeName()) //NO I18N
				&& type.equals(child.getAttribute("TYPE"))) //NO I18N
				return child;
		}
		return null;
	}

	private void saveAndReload()
	{
		// The file is written from root before the tables are rebuilt, so file and tables hold the
		// same data.
		new XMLDataWriter(fileName, root);
		load();
	}

	/** Fills the tables from the tree, in place, so that those handed out see the changes. */
	private void load()
	{
		// Refills the existing objects rather than replacing them, because the getters hand these
		// same instances out.
		Hashtable types = typeVsProperties;
		Properties objs = objTypes;
		Properties filters = mapFilterNames;
		types.clear();
		objs.clear();
		filters.clear();
		for(Enumeration e = root.getChildNodes().elements(); e.hasMoreElements();)
		{
			XMLNode child = (XMLNode) e.nextElement();
			if(child.getNodeType() != XMLNode.ELEMENT)
				continue;
			Hashtable attrs = child.getAttributeList();
			if(attrs == null)
				continue;
			if("OBJTYPES".equals(child.getNodeName())) //NO I18N
			{
				// Several OBJTYPES nodes merge, and a later one wins for a repeated name.
				objs.putAll(attrs);
			}
			else if("DATA".equals(child.getNodeName())) //NO I18N
			{
				String type = (String) attrs.get("TYPE"); //NO I18N
				// A DATA node with no TYPE or a blank one is skipped entirely, its MAP_FILTER
				// included.
				if(type == null || type.trim().equals(""))
					continue;
				Properties props = new Properties();
				for(Enumeration k = attrs.keys(); k.hasMoreElements();)
				{
					String key = (String) k.nextElement();
					if(key.equals("TYPE")) //NO I18N
						continue;
					if(key.equals("MAP_FILTER")) //NO I18N
						filters.put(type, attrs.get(key));
					else
						props.put(key, attrs.get(key));
				}
				// A repeated TYPE replaces the earlier properties. An earlier MAP_FILTER stays
				// when the later node has none.
				types.put(type, props);
			}
		}
	}
}
