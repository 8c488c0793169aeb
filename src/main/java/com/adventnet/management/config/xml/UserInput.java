package com.adventnet.management.config.xml;

import org.w3c.dom.Element;

/**
 * A UserInput tag of a template's form or table: one value the user gives (attributes id, label,
 * value and defaultValue).
 */
public class UserInput extends BaseElement
{
	public UserInput(Element element) throws InvalidTemplateException
	{
		super(element);
	}

	public String getID()
	{
		return getAttribute("id");
	}

	public String getLabel()
	{
		return getAttribute("label");
	}

	/**
	 * The value given, or "" when there is none yet.
	 */
	public String getValue()
	{
		// A missing value reads as "", so unset can't be told from empty here. getDefaultValue, by
		// contrast, returns null when the attribute is missing.
		String value = getAttribute("value");
		return value == null ? "" : value;
	}

	public void setValue(String value)
	{
		setAttribute("value", value);
	}

	public String getDefaultValue()
	{
		return getAttribute("defaultValue");
	}
}
