package com.adventnet.management.config.xml;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * An NEInput tag of a template: the network element details (its Attribute sub tags) that the
 * template's initializer collects before the template runs.
 */
public class NEInput extends BaseElement
{
	public NEInput(Element element) throws InvalidTemplateException
	{
		super(element);
	}

	/**
	 * The Attribute sub tags, in document order.
	 */
	public Attribute[] getAttributes() throws InvalidTemplateException
	{
		// Only direct Attribute children are included; deeper ones are not. A null element or one
		// that can't be wrapped throws InvalidTemplateException.
		Vector v = getSubTagsByName("Attribute");
		Attribute[] result = new Attribute[v.size()];
		v.copyInto(result);
		return result;
	}
}
