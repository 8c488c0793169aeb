package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps one conf element of a changes file: the file it names (name and path attributes), the
 * handler that applies it and its update_node children.
 */
public class ConfNode
{
	private Element confNode = null;
	private Hashtable attributeList = null;

	public ConfNode(Element confNode)
	{
		this.confNode = confNode;
		// Attributes are read once here; later changes to the element's attributes aren't seen by
		// getAttribute.
		this.attributeList = XMLDataReader.getAttributeList(confNode);
	}

	public Element getNode()
	{
		return confNode;
	}

	public String getName()
	{
		return getAttribute("name");
	}

	/**
	 * The file's path relative to the product home: the path attribute and the name; only the
	 * name when there is no path.
	 */
	public String getFilePath()
	{
		String path = getAttribute("path");
		if(path == null || path.trim().equals(""))
		{
			return getName();
		}
		// Example: path "conf", name "a.xml" gives "conf/a.xml" with the Unix separator.
		return path + File.separator + getName();
	}

	public String getAttribute(String key)
	{
		// Null when the element has no such attribute.
		return (String)attributeList.get(key);
	}

	public Hashtable getAttributeList()
	{
		// The table itself, not a copy.
		return attributeList;
	}

	/**
	 * Returns the direct update_node children, in document order.
	 */
	public Vector getAllUpdateNodes()
	{
		Vector updateNodes = new Vector();
		NodeList children = confNode.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			// Matched in any letter case, so UPDATE_NODE counts; elements nested deeper are not
			// searched.
			if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("update_node"))
			{
				updateNodes.addElement(new ConfUpdateNode((Element)child));
			}
		}
		return updateNodes;
	}

	public String toString()
	{
		return "name :: " + getName();
	}
}
