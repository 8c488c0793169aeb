package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * conf/maps.conf: the maps the server sets up. Each map is a "map" element whose attributes are
 * the map's properties (name, ownerName, label, parentMapKey, imageName, ...); a custom map holds
 * a CRITERIA element whose attributes are its criteria. At start the maps of the file that the
 * store lacks are added; when such a map is updated or deleted, the file follows.
 * <pre>
 * &lt;MAPS&gt;
 *   &lt;map name="Routers.netmap" label="Routers"&gt; &lt;CRITERIA isRouter="true"/&gt; &lt;/map&gt;
 * &lt;/MAPS&gt;
 * </pre>
 */
class MapsConfReader
{
	private static final String MAP = "map"; //NO I18N
	private static final String CRITERIA = "CRITERIA"; //NO I18N

	private final MapCustomController mcc;
	private final String confFile;
	private XMLNode root = null;

	MapsConfReader(MapCustomController mcc, String confFile)
	{
		this.mcc = mcc;
		this.confFile = confFile;
	}

	/** Reads the file; a missing file means no configured maps. */
	void initialize()
	{
		if(new File(confFile).exists())
		{
			// A file that yields no root node is treated like a missing one, so the tree starts
			// empty.
			root = new XMLDataReader(confFile, false).getRootNode();
		}
		if(root == null)
		{
			root = new XMLNode();
			root.setNodeName("MAPS"); //NO I18N
			root.setNodeType(XMLNode.ELEMENT);
		}
	}

	/** Adds the maps of the file that the store does not hold. */
	void addMissingMaps() throws NmsStorageException, UserTransactionException
	{
		for(Enumeration e = mapNodes().elements(); e.hasMoreElements();)
		{
			XMLNode node = (XMLNode) e.nextElement();
			Properties props = attributes(node);
			String name = props.getProperty("name"); //NO I18N
			// A map element without a name attribute is skipped.
			if(name == null)
			{
				continue;
			}
			// Existence is checked by key, that is name plus owner. The same name under another
			// owner is still added.
			if(mcc.doesTheMapExist(keyOf(props)))
			{
				continue;
			}
			Properties criteria = criteria(node);
			// Only a CRITERIA element with at least one attribute makes a custom map. An empty one
			// gives a default map.
			boolean added = (criteria != null && criteria.size() > 0) ? mcc.addCustomMap(name, criteria, props) : mcc.addDefaultMap(name, props);
			if(!added)
			{
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add the map of maps.conf ") + name, null); //NO I18N
			}
		}
	}

	/** Writes the changed properties (and criteria) of a configured map to the file. */
	synchronized void updateMapsConf(String mapKey, Properties updateProps, Properties criteria)
	{
		XMLNode node = findMap(mapKey);
		if(node == null)
		{
			return;
		}
		if(updateProps != null)
		{
			for(Enumeration e = updateProps.propertyNames(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				// Attributes are added or overwritten, never removed.
				node.setAttribute(key, updateProps.getProperty(key));
			}
		}
		if(criteria != null)
		{
			XMLNode old = criteriaNode(node);
			if(old != null)
			{
				// The criteria are replaced as a whole. An empty table removes the CRITERIA
				// element, so the map is read as a default map at the next start.
				node.deleteChildNode(old);
			}
			if(criteria.size() > 0)
			{
				XMLNode c = new XMLNode();
				c.setNodeName(CRITERIA);
				c.setNodeType(XMLNode.ELEMENT);
				for(Enumeration e = criteria.propertyNames(); e.hasMoreElements();)
				{
					String key = (String) e.nextElement();
					// The owner is kept out of the criteria element, since it is a map attribute
					// that keyOf reads.
					if(!key.equals("ownerName")) //NO I18N
					{
						c.setAttribute(key, criteria.getProperty(key));
					}
				}
				node.addChildNode(c);
			}
		}
		// The whole file is rewritten on each change. The synchronized writers keep two changes to
		// the shared tree from interleaving.
		save();
	}

	/** Removes a configured map from the file. */
	synchronized void deleteFromMapsConf(String mapKey)
	{
		XMLNode node = findMap(mapKey);
		if(node != null)
		{
			root.deleteChildNode(node);
			save();
		}
	}

	private void save()
	{
		new XMLDataWriter(confFile, root);
	}

	private XMLNode findMap(String mapKey)
	{
		for(Enumeration e = mapNodes().elements(); e.hasMoreElements();)
		{
			XMLNode node = (XMLNode) e.nextElement();
			// Keys are compared after keyOf, so an entry named "Routers" matches the key
			// "Routers.netmap".
			if(keyOf(attributes(node)).equals(mapKey))
			{
				return node;
			}
		}
		return null;
	}

	private Vector mapNodes()
	{
		Vector maps = new Vector();
		Vector children = (root == null) ? null : root.getChildNodes();
		if(children != null)
		{
			for(Enumeration e = children.elements(); e.hasMoreElements();)
			{
				XMLNode node = (XMLNode) e.nextElement();
				if(MAP.equals(node.getNodeName()))
				{
					maps.addElement(node);
				}
			}
		}
		return maps;
	}

	/** The store's key of a map: its name with the ".netmap" suffix, then a tab and the owner, if any. */
	private static String keyOf(Properties props)
	{
		// Example: name "Routers" with owner "admin" gives "Routers.netmap\tadmin".
		// "Routers.netmap" with no owner, or owner "null", stays "Routers.netmap".
		String name = props.getProperty("name", ""); //NO I18N
		if(!name.endsWith(".netmap")) //NO I18N
		{
			name += ".netmap"; //NO I18N
		}
		String owner = props.getProperty("ownerName"); //NO I18N
		return (owner == null || owner.equals("null")) ? name : name + "\t" + owner; //NO I18N
	}

	private static Properties attributes(XMLNode node)
	{
		Properties p = new Properties();
		Hashtable attrs = node.getAttributeList();
		if(attrs != null)
		{
			for(Enumeration e = attrs.keys(); e.hasMoreElements();)
			{
				Object key = e.nextElement();
				// Attribute values are turned into strings, since Properties lookups return only
				// String values.
				p.put(key, String.valueOf(attrs.get(key)));
			}
		}
		return p;
	}

	private static XMLNode criteriaNode(XMLNode map)
	{
		Vector children = map.getChildNodes();
		if(children != null)
		{
			for(Enumeration e = children.elements(); e.hasMoreElements();)
			{
				XMLNode node = (XMLNode) e.nextElement();
				if(CRITERIA.equals(node.getNodeName()))
				{
					return node;
				}
			}
		}
		return null;
	}

	private static Properties criteria(XMLNode map)
	{
		XMLNode node = criteriaNode(map);
		return (node == null) ? null : attributes(node);
	}
}
