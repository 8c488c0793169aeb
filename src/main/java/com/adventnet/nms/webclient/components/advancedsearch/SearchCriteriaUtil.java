package com.adventnet.nms.webclient.components.advancedsearch;

import java.util.Properties;

/**
 * Turns the rows of the advanced search form into the criteria of a view (property to criterion
 * in the relational criteria syntax: * wildcards, ! negation, "," between alternatives,
 * <between>low and high for numbers).
 */
public class SearchCriteriaUtil
{
	private static SearchCriteriaUtil instance = null;

	private SearchCriteriaUtil()
	{
	}

	public static synchronized SearchCriteriaUtil getInstance()
	{
		if(instance == null)
		{
			instance = new SearchCriteriaUtil();
		}
		return instance;
	}

	/** The criteria of the form's rows; rows without property or value are left out. */
	public Properties getSearchCriteria(String userName, String view, SearchForm form)
	{
		Properties criteria = new Properties();
		String[] props = form.getProperties();
		String[] conds = form.getConditions();
		String[] values = form.getValues();
		// The loop stops at the shorter of the property and value arrays. A row past the end of
		// the condition array is read with a null condition, which means equals.
		for(int i = 0; props != null && values != null && i < props.length && i < values.length; i++)
		{
			if(props[i] == null || props[i].trim().equals("") || values[i] == null || values[i].trim().equals(""))
			{
				continue;
			}
			String crit = getCriterion((conds != null && i < conds.length) ? conds[i] : null, values[i].trim());
			// Rows on the same property are joined with ",". For example, "contains a" and "equals
			// b" on one property give "*a*,b".
			String old = criteria.getProperty(props[i]);
			criteria.setProperty(props[i], (old == null) ? crit : old + "," + crit);
		}
		return criteria;
	}

	/** The criterion of one condition on a value (equals when the condition is unknown). */
	static String getCriterion(String condition, String value)
	{
		// Commas in the value are escaped so they are not read as the separator between
		// alternatives: "a,b" becomes "a\,b".
		String v = value.replace(",", "\\,");
		if(condition == null)
		{
			return v;
		}
		condition = condition.toLowerCase();
		if(condition.equals("contains")) //NO I18N
		{
			return "*" + v + "*";
		}
		if(condition.equals("doesnotcontain")) //NO I18N
		{
			return "!*" + v + "*";
		}
		if(condition.equals("notequals")) //NO I18N
		{
			return "!" + v;
		}
		if(condition.equals("startswith")) //NO I18N
		{
			return v + "*";
		}
		if(condition.equals("endswith")) //NO I18N
		{
			return "*" + v;
		}
		if(condition.equals("greaterthan")) //NO I18N
		{
			// For a number, greaterthan 5 gives "<between>5" and lessthan 5 gives "<between> and
			// 5".
			return "<between>" + v;
		}
		if(condition.equals("lessthan")) //NO I18N
		{
			return "<between> and " + v;
		}
		return v;
	}
}
