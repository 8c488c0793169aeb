package com.adventnet.nms.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of an XML tree as XMLDataReader builds it and XMLDataWriter writes it: an element
 * (type 1) with a name, attributes and child nodes, a text node (type 3) or a comment (type 4)
 * holding its text in the node value. The tree is a swing tree, so that it can be shown and
 * walked as one.
 */
public class XMLNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	/**
	 * These match the DOM node type numbers for element, text and comment.
	 */
	public static final int ELEMENT = 1;
	public static final int TEXT = 3;
	public static final int COMMENT = 4;

	private String nodeName = null;
	private int nodeType = ELEMENT;
	private String nodeValue = null;
	private Hashtable attributes = new Hashtable();
	/** attribute names in the order they were set, so that a written file keeps it */
	private Vector attributeOrder = new Vector();

	public XMLNode()
	{
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}

	public int getNodeType()
	{
		return nodeType;
	}

	public void setNodeType(int nodeType)
	{
		this.nodeType = nodeType;
	}

	public String getNodeValue()
	{
		return nodeValue;
	}

	public void setNodeValue(String nodeValue)
	{
		this.nodeValue = nodeValue;
	}

	public Object getAttribute(String name)
	{
		// A null name gives null instead of reaching Hashtable, which throws on a null key.
		return name == null ? null : attributes.get(name);
	}

	/** Sets an attribute; a null value removes it. */
	public void setAttribute(String name, Object value)
	{
		if (name == null)
		{
			return;
		}
		if (value == null)
		{
			// Hashtable cannot hold a null value, so null means removal.
			removeAttribute(name);
			return;
		}
		// Setting an existing attribute again keeps its first position.
		if (!attributes.containsKey(name))
		{
			attributeOrder.addElement(name);
		}
		attributes.put(name, value);
	}

	public void removeAttribute(String name)
	{
		if (name == null)
		{
			return;
		}
		attributes.remove(name);
		attributeOrder.removeElement(name);
	}

	public boolean hasAttribute(String name)
	{
		return name != null && attributes.containsKey(name);
	}

	/** The attributes themselves (name to value), not a copy. */
	public Hashtable getAttributeList()
	{
		return attributes;
	}

	public void setAttributeList(Hashtable list)
	{
		attributes = new Hashtable();
		attributeOrder = new Vector();
		if (list != null)
		{
			// The new order follows the given table's enumeration order.
			for (Enumeration e = list.keys(); e.hasMoreElements();)
			{
				Object key = e.nextElement();
				setAttribute(key.toString(), list.get(key));
			}
		}
	}

	/** Attribute names in the order they were set, followed by any put into the list directly. */
	public Vector getAttrKeysVector()
	{
		// Names put straight into getAttributeList come after the ordered ones, in hash order.
		// Names removed straight from it are skipped.
		Vector names = new Vector();
		for (int i = 0; i < attributeOrder.size(); i++)
		{
			Object name = attributeOrder.elementAt(i);
			if (attributes.containsKey(name))
			{
				names.addElement(name);
			}
		}
		for (Enumeration e = attributes.keys(); e.hasMoreElements();)
		{
			Object name = e.nextElement();
			if (!names.contains(name))
			{
				names.addElement(name);
			}
		}
		return names;
	}

	/** The child nodes themselves (XMLNode elements), not a copy. */
	public Vector getChildNodes()
	{
		// children is DefaultMutableTreeNode's own field, null until the first child. The vector
		// made here is the one later adds fill, so it stays live.
		if (children == null)
		{
			children = new Vector();
		}
		return children;
	}

	public void setChildNodes(Vector childNodes)
	{
		// copied first: the vector may be another node's children, which adding moves
		childNodes = childNodes == null ? null : new Vector(childNodes);
		// removeAllChildren also clears each old child's parent link.
		removeAllChildren();
		if (childNodes != null)
		{
			for (int i = 0; i < childNodes.size(); i++)
			{
				Object child = childNodes.elementAt(i);
				if (child instanceof XMLNode)
				{
					addChildNode((XMLNode) child);
				}
			}
		}
	}

	public void addChildNode(XMLNode child)
	{
		if (child != null)
		{
			// add takes the child away from any former parent first, and throws when the child is
			// an ancestor of this node.
			add(child);
		}
	}

	public void insertChildNode(XMLNode child, int index)
	{
		if (child == null)
		{
			return;
		}
		// The child is removed first so that index counts only the other children. An index out of
		// range appends the child.
		if (child.getParent() == this)
		{
			remove(child);
		}
		if (index < 0 || index > getChildCount())
		{
			index = getChildCount();
		}
		insert(child, index);
	}

	public boolean deleteChildNode(XMLNode child)
	{
		if (child == null || child.getParent() != this)
		{
			return false;
		}
		remove(child);
		return true;
	}

	public XMLNode getParentNode()
	{
		return (XMLNode) getParent();
	}

	/** A deep copy: attributes and the whole subtree; the copy has no parent. */
	public Object clone()
	{
		// The superclass clone has no parent and no children, and its user object is shared; the
		// subtree is copied below.
		XMLNode copy = (XMLNode) super.clone();
		copy.attributes = (Hashtable) attributes.clone();
		copy.attributeOrder = (Vector) attributeOrder.clone();
		for (int i = 0; i < getChildCount(); i++)
		{
			copy.addChildNode((XMLNode) ((XMLNode) getChildAt(i)).clone());
		}
		return copy;
	}

	public String toString()
	{
		if (nodeType != ELEMENT)
		{
			return nodeValue == null ? "" : nodeValue;
		}
		// The swing tree shows this text for an element node.
		return nodeName + " " + attributes;
	}
}
