package com.adventnet.nms.webclient.components.advancedsearch;

import java.io.Serializable;

/**
 * One property the advanced search screen offers for a view: its name and whether it holds
 * numbers (numbers take the greater/less conditions).
 */
public class SearchData implements Serializable
{
	private String name;
	private boolean numeric;

	public SearchData(String name, boolean numeric)
	{
		this.name = name;
		this.numeric = numeric;
	}

	public String getName()
	{
		return name;
	}

	public boolean isNumeric()
	{
		return numeric;
	}

	/**
	 * The name alone, so a SearchData prints as its property name.
	 */
	public String toString()
	{
		return name;
	}
}
