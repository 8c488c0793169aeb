package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps an update_node element of a conf node: its attributes and its property_set children.
 */
public class ConfUpdateNode
{
	private Element updateNode = null;
	private Hashtable attributeList = null;

	public ConfUpdateNode(Element updateNode)
	{
		this.updateNode = updateNode;
		// Read once, as in ConfNode.
		this.attributeList = XMLDataReader.getAttributeList(updateNode);
	}

	public Element getNode()
	{
		return updateNode;
	}

	public String getAttribute(String key)
	{
		return (String)attributeList.get(key);
	}

	public Hashtable getAttributeList()
	{
		return attributeList;
	}

	/**
	 * Returns the direct property_set children, in document order.
	 */
	public Vector getAllPropertySet()
	{
		Vector sets = new Vector();
		NodeList children = updateNode.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			// Matched exactly, unlike update_node in ConfNode: PROPERTY_SET is not taken.
			if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("property_set"))
			{
				sets.addElement(new PropertySet((Element)child));
			}
		}
		return sets;
	}

	public String toString()
	{
		// Read from the element, not the attribute table; empty when there is no name attribute.
		return "name :: " + updateNode.getAttribute("name");
	}
}
