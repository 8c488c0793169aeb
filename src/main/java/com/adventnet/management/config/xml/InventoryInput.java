package com.adventnet.management.config.xml;

import org.w3c.dom.Element;

/**
 * An InventoryInput tag of a template: names inventory data (its id and what to read) that the
 * template's initializer collects before the template runs.
 */
public class InventoryInput extends BaseElement
{
	/**
	 * A null element throws InvalidTemplateException. Its attributes are read through BaseElement.
	 */
	public InventoryInput(Element element) throws InvalidTemplateException
	{
		super(element);
	}
}
