package com.adventnet.management.config.xml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The base of the classes that wrap one element of an XML template: the element itself and its
 * attributes. A sub tag is wrapped by the class of the subclass's package that bears the tag's
 * name and has a constructor taking the Element.
 */
public class BaseElement
{
	protected Element element;

	/**
	 * This leaves element null, so the accessors would throw until a subclass sets it.
	 */
	public BaseElement()
	{
	}

	public BaseElement(Element element) throws InvalidTemplateException
	{
		if(element == null)
		{
			throw new InvalidTemplateException("The element is null");
		}
		this.element = element;
	}

	public Element getElement()
	{
		return element;
	}

	/**
	 * The element's tag name.
	 */
	public String getName()
	{
		return element.getTagName();
	}

	/**
	 * The attribute's value, or null when the element doesn't have it.
	 */
	public String getAttribute(String name)
	{
		// DOM's getAttribute returns "" for a missing attribute. The hasAttribute check is what
		// lets callers tell missing from empty.
		if(!element.hasAttribute(name))
		{
			return null;
		}
		return element.getAttribute(name);
	}

	public void setAttribute(String name, String value)
	{
		element.setAttribute(name, value);
	}

	public boolean hasAttribute(String name)
	{
		return element.hasAttribute(name);
	}

	/**
	 * The direct child elements named tagName, each wrapped by its class, in document order.
	 */
	public Vector getSubTagsByName(String tagName) throws InvalidTemplateException
	{
		Vector result = new Vector();
		NodeList children = element.getChildNodes();
		// The wrapper class is looked up once, at the first matching child. With no matching
		// children, a missing class is never reported.
		Constructor wrapper = null;
		for(int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if(child.getNodeType() != Node.ELEMENT_NODE || !child.getNodeName().equals(tagName))
			{
				continue;
			}
			try
			{
				if(wrapper == null)
				{
					// The package comes from the runtime class. For example, NEInput reading
					// "Attribute" loads com.adventnet.management.config.xml.Attribute.
					Class c = Class.forName(getClass().getPackage().getName() + "." + tagName);
					wrapper = c.getConstructor(new Class[]{Element.class});
				}
				result.addElement(wrapper.newInstance(new Object[]{child}));
			}
			catch(InvocationTargetException e)
			{
				// An InvalidTemplateException thrown by the wrapper's constructor passes through
				// unchanged. Any other constructor failure is wrapped with the tag's name.
				if(e.getTargetException() instanceof InvalidTemplateException)
				{
					throw (InvalidTemplateException)e.getTargetException();
				}
				throw new InvalidTemplateException("Cannot read the tag " + tagName + " : " + e.getTargetException());
			}
			catch(Exception e)
			{
				// Covers a missing class, a missing Element constructor and an inaccessible
				// constructor.
				throw new InvalidTemplateException("No class wraps the tag " + tagName + " : " + e);
			}
		}
		return result;
	}

	/**
	 * Appends the sub tag's element as the last child of this element (copied into this
	 * element's document when it belongs to another); the sub tag then wraps the appended element.
	 */
	public void addSubTag(BaseElement subTag)
	{
		Element child = subTag.getElement();
		// DOM rejects appending a node owned by another document. The deep import leaves the
		// original in place, and subTag is re-pointed at the copy.
		if(child.getOwnerDocument() != element.getOwnerDocument())
		{
			child = (Element)element.getOwnerDocument().importNode(child, true);
		}
		element.appendChild(child);
		subTag.element = child;
	}
}
