/*
 * Orders row maps ascending by their LOADFACTOR string parsed as a double, and breaks ties by
 * OSTYPE in reverse case-insensitive order.
 */
package com.calvodex.appmanager.server.framework;

import java.util.Comparator;
import java.util.HashMap;

class LoadFactorComparator implements Comparator<HashMap>
{
    @Override
    public int compare(HashMap obj1, HashMap obj2)
	{
    	int result = -1;
		try
		{
			Double loadFactor1 = Double.parseDouble((String) obj1.get("LOADFACTOR"));
			Double loadFactor2 = Double.parseDouble((String) obj2.get("LOADFACTOR"));
			if (loadFactor1>loadFactor2)
			{
				result = 1;
			}			
			else if (loadFactor1<loadFactor2)
			{
				result = -1;
			}
			else
			{
				result = 0;
			}
			if (result == 0)
			{
				String s1 = (String) obj1.get("OSTYPE");
				String s2 = (String) obj2.get("OSTYPE");
				if (s1 != null && s2 != null)
				{
					// The swapped arguments reverse the order, so linux sorts after Windows. A
					// null OSTYPE leaves the result at 0, and a missing or unparsable load factor
					// returns -1.
					result = s2.compareToIgnoreCase(s1);
				}
			}
		}
		catch(Exception ex)
		{
		   ex.printStackTrace();
		}
		return result;
	}
}
