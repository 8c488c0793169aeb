package com.adventnet.nms.fe.alert;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The alert counts of the alarm counts panel: for each alert category, the number of alerts of
 * each severity, with the categories the user asked for. Two names stand for sums: "Totals" (all
 * categories) and "Categories-Total" (the categories asked for).
 */
public class AlertCountData implements Serializable
{
	public static final String TOTALS = "Totals";

	public static final String CATEGORIES_TOTAL = "Categories-Total";

	/** category to (Integer severity to Integer count) */
	private Hashtable data;

	private String[] requiredCategories;

	public AlertCountData(Hashtable data)
	{
		this(data, null);
	}

	public AlertCountData(Hashtable data, String[] requiredCategories)
	{
		this.data = (data == null) ? new Hashtable() : data;
		this.requiredCategories = requiredCategories;
	}

	/** Every category that has alerts (sorted), followed by "Totals". */
	public String[] getCategoryList()
	{
		Vector names = new Vector(data.keySet());
		Collections.sort(names);
		names.addElement(TOTALS);
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** The categories asked for; every category when none were. */
	public String[] getRequiredCategoryList()
	{
		if(requiredCategories == null)
		{
			return getCategoryList();
		}
		return requiredCategories.clone();
	}

	/** The number of alerts of the severity in the category (or in a sum of categories). */
	public int getAlertCount(String category, int severity)
	{
		if(TOTALS.equals(category))
		{
			int sum = 0;
			for(Enumeration e = data.keys(); e.hasMoreElements();)
			{
				sum += getCount((String) e.nextElement(), severity);
			}
			return sum;
		}
		if(CATEGORIES_TOTAL.equals(category))
		{
			int sum = 0;
			String[] cats = getRequiredCategoryList();
			for(int i = 0; i < cats.length; i++)
			{
				if(!TOTALS.equals(cats[i]) && !CATEGORIES_TOTAL.equals(cats[i]))
				{
					sum += getCount(cats[i], severity);
				}
			}
			return sum;
		}
		return getCount(category, severity);
	}

	private int getCount(String category, int severity)
	{
		Hashtable counts = (category == null) ? null : (Hashtable) data.get(category);
		if(counts == null)
		{
			return 0;
		}
		Integer count = (Integer) counts.get(Integer.valueOf(severity));
		return (count == null) ? 0 : count.intValue();
	}
}
