package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;

import org.w3c.dom.Element;

/**
 * A GoTo tag of a stage or script: names the stage to go to next.
 */
public class GoTo extends BaseElement
{
	/**
	 * All reading and checking of the tag is left to BaseElement.
	 */
	public GoTo(Element element) throws InvalidTemplateException
	{
		super(element);
	}
}
