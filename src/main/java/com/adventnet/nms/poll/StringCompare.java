/*
 * Property condition that reads one property of a managed object and tests it against a
 * comma-separated list of values using the named string condition. It returns true as soon as any
 * listed value satisfies the condition.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;
import java.util.StringTokenizer;

public class StringCompare extends Compare
{
	public StringCompare()
	{
	}

	public StringCompare(String property, String value, String condition)
	{
		super(property, value,condition, "string");
	}



	public boolean checkProperty(ManagedObject topo)
	{
		if (topo == null ) 
                {
			return false;
                }
		return (checkProperty(topo.getProperties()));
	}

	/**
	 * Returns false for missing properties, a missing key or an unknown condition. Example: value
	 * "eth,lo", condition "startsWith", property "lo0" fails on "eth" and passes on "lo".
	 */
	private boolean checkProperty(Properties p)
	{
		if (p == null ) return false;

		if (p.containsKey(property) == false) return false;

		String propertyValue = (String)p.get(property);

		StringTokenizer st = new StringTokenizer(value, ",");

		while (st.hasMoreTokens())
		{
			String tempValue = st.nextToken();
			if (condition.equalsIgnoreCase("equals"))
			{
				// The literal token "null" (case ignored) matches a property whose value is null.
				if(propertyValue == null && tempValue.equalsIgnoreCase("null") )
				{
					return true;
				}
				if(propertyValue.equals(tempValue))
				{
					return true;
				}
			}
			else if (condition.equalsIgnoreCase("notequals"))
			{
				if(propertyValue == null && !tempValue.equalsIgnoreCase("null") )
                        	{
                           	     	return true;
                        	}
				// Each token is tested on its own, so with value "a,b" a property "a" still
				// returns true because it differs from "b".
				if (propertyValue.equals(tempValue) == false)
				{
					return true;
				}
			}
			else if (condition.equalsIgnoreCase("startsWith"))
			{
				if(propertyValue.startsWith(tempValue))
				{
					return true;
				}
			}
			else if (condition.equalsIgnoreCase("endsWith"))
			{
				if(propertyValue.endsWith(tempValue))
				{
					return true;
				}
			}
			else if (condition.equalsIgnoreCase("contains"))
			{
				if(propertyValue.indexOf(tempValue)!= -1)
				{
					return true;
				}
			}
			else if (condition.equalsIgnoreCase("doesNotContain"))
			{
				if(propertyValue.indexOf(tempValue)== -1)
				{
					return true;
				}
			}
			else if (condition.equalsIgnoreCase("equalsIgnoreCase"))
			{
				if (propertyValue.equalsIgnoreCase(tempValue))
				{
					return true;
				}
			}
			else if (condition.equalsIgnoreCase("doesNotEndWith"))
			{
				if (!propertyValue.endsWith(tempValue))
				{
					return true;
				}
			}
			else if (condition.equalsIgnoreCase("doesNotStartWith"))
			{
				if (!propertyValue.startsWith(tempValue))
				{
					return true;
				}
			}
			
		}
		return false;
	}
}
