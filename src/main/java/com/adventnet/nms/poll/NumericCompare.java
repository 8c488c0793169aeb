package com.adventnet.nms.poll;

import com.adventnet.nms.topodb.ManagedObject;

/**
 * A NUMERIC_TYPE condition: the ManagedObject's property, read as a number, is compared with the
 * value by "equals", "notequals", "greaterThan", "greaterThanOrEquals", "lessThan" or "lessThanOrEquals".
 */
public class NumericCompare extends Compare
{
	private long longValue;

	public NumericCompare()
	{
	}

	public NumericCompare(String property, String condition, long value)
	{
		// The value is kept both as text and as a long.
		super(property, String.valueOf(value), condition, "numeric");
		this.longValue = value;
	}

	public boolean checkProperty(ManagedObject mo)
	{
		if (mo == null) return false;
		// A missing property, or one that is not an integer (e.g. "12.5"), never matches, not even
		// for "notequals".
		Object o = mo.getProperties().get(property);
		if (o == null) return false;
		long v;
		try
		{
			v = Long.parseLong(o.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		// Conditions are matched ignoring case; an unknown condition never matches.
		String c = condition;
		if (c.equalsIgnoreCase("equals")) return v == longValue;
		if (c.equalsIgnoreCase("notequals")) return v != longValue;
		if (c.equalsIgnoreCase("greaterThan")) return v > longValue;
		if (c.equalsIgnoreCase("greaterThanOrEquals")) return v >= longValue;
		if (c.equalsIgnoreCase("lessThan")) return v < longValue;
		if (c.equalsIgnoreCase("lessThanOrEquals")) return v <= longValue;
		return false;
	}
}
