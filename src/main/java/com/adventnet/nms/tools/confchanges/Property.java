package com.adventnet.nms.tools.confchanges;

import java.util.Hashtable;

/**
 * One property element of a property_set: its name, its value and all its attributes.
 */
public class Property
{
	private String name = null;
	private String value = null;
	/**
	 * Replaced, not merged, by setAttributeList; getAttributeList returns the table itself.
	 */
	private Hashtable attributeList = new Hashtable();

	public Property(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public Hashtable getAttributeList()
	{
		return attributeList;
	}

	public void setAttributeList(Hashtable attributeList)
	{
		this.attributeList = attributeList;
	}

	public String toString()
	{
		return "name :: " + name + " value :: " + value;
	}
}
