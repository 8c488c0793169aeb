package com.adventnet.management.config.xml;

import org.w3c.dom.Element;

/**
 * An Attribute tag of an NEInput: one network element detail, with its label and, once
 * collected, its value.
 */
public class Attribute extends BaseElement
{
	/**
	 * A null element throws InvalidTemplateException, as every BaseElement wrapper does.
	 */
	public Attribute(Element element) throws InvalidTemplateException
	{
		super(element);
	}
}
