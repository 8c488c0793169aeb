/*
 * Turns raw memory output collected from a host into a map keyed by entries of the inherited
 * memAttrbs array. parseMemInfo picks the source by mode: telnet or ssh output goes to a per-OS
 * line parser, while wmi or snmp values are read directly. Linux and wmi/snmp values pass through
 * convertToMB, while AIX and SUN values only lose their unit suffix.
 */
package com.adventnet.appmanager.server.hostresources.util;

import java.util.HashMap;
import java.util.Vector;

public class HostConfMemInfoParser extends HostConfInfoGeneric
{

	/**
	 * Returns null for an unknown mode, for telnet/ssh output that fails isValid, or for a resType
	 * other than linux, AIX or SUN. The wmi/snmp path always returns a map, possibly empty. mode
	 * must not be null.
	 */
	public HashMap<String, String> parseMemInfo(String resType, String mode, HashMap<String, Vector<String>> outputs)
	{
		HashMap<String, String> results = null;

		if (mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) //No I18N
		{
		    // AIX figures come from CONF_INFO, and every other type reads MEM_INFO.
		    Vector<String> memOutputs = "AIX".equalsIgnoreCase(resType) ? outputs.get("CONF_INFO") : outputs.get("MEM_INFO"); //No I18N
		    if(!isValid(memOutputs))
		    {
		        return results;
		    }
	  
			if (resType.equalsIgnoreCase("linux"))
			{
				results = parseLinuxMemInfo(memOutputs);
			}
			else if ("AIX".equalsIgnoreCase(resType)) //No I18N
			{
				results = parseAIXMemInfo(memOutputs);
			}
			else if("SUN".equalsIgnoreCase(resType))  //No I18N
			{
				results = parseSUNMemInfo(memOutputs);
			}
		}
		else if (mode.equalsIgnoreCase("wmi") || mode.equalsIgnoreCase("snmp")) //No I18N
		{
			results = new HashMap<String, String>();
			
			// Only memAttrbs[0] and memAttrbs[2] are filled, each from the first line of its
			// output.
			Vector v = (Vector) outputs.get(memAttrbs[0]);
			if(isValid(v))
			{
				results.put(memAttrbs[0], convertToMB((String)v.get(0)));
			}
			v = (Vector) outputs.get(memAttrbs[2]);
			if(isValid(v))
			{
				results.put(memAttrbs[2], convertToMB((String)v.get(0)));
			}

		}

		return results;
	}

	/**
	 * Stores "Memory Size" under memAttrbs[4] and "Good Memory Size" under memAttrbs[5]; e.g.
	 * "Memory Size: 4096 MB" yields "4096". An exception stops the scan but keeps entries already
	 * stored.
	 */
	private HashMap<String, String> parseAIXMemInfo(Vector<String> memOutputs)
	{
		HashMap<String, String> memInfos = new HashMap<String, String>();
		try
		{
			for (int i = 0; i < memOutputs.size(); i++)
			{
				String value = memOutputs.get(i);
				value = value.trim();

				int key = -1;
				
				if (value.startsWith("Memory Size")) //No I18N
				{
					key = 4;
				}
				else if (value.startsWith("Good Memory Size")) //No I18N
				{
					key = 5;
				}

				value = value.substring(value.indexOf(":") + 1)
						.trim().toUpperCase();
				if (value.endsWith(" MB")) //No I18N
				{
					value = value.substring(0, value.length() - 3);
				}
				if (key != -1)
				{
					memInfos.put(memAttrbs[key], value);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return memInfos;
	}

	/**
	 * Only MemTotal and SwapTotal reach the map; free-memory and free-swap lines are skipped.
	 * Example: "MemTotal:  8167016 kB" is cut to "8167016", then convertToMB gives "7975".
	 */
	private HashMap<String, String> parseLinuxMemInfo(Vector<String> memOutputs)
	{
		HashMap<String, String> memInfos = new HashMap<String, String>();
		try
		{
			long freeMemory = 0;

			for (int i = 0; i < memOutputs.size(); i++)
			{
				String value = memOutputs.get(i);
				value = value.trim();

				int key = -1;
				
				if (value.startsWith("MemTotal")) //No I18N
				{
					key = 0;
				}
				else if (value.startsWith("MemFree") //No I18N
						|| value.startsWith("Buffers") //No I18N
						|| value.startsWith("Cached"))  //No I18N
				{
					key = 1;
				}
				else if (value.startsWith("SwapTotal")) //No I18N
				{
					key = 2;
				}
				else if (value.startsWith("SwapFree")) //No I18N
				{
					key = 3;
				}
				else
				{
					continue;
				}

				if (key == 1 || key == 3 ) //free memory and free swap are not reported
				{
					continue;
				}
				
				value = value.substring(value.indexOf(":") + 1).trim()
						.toLowerCase();
				if (value.endsWith(" kb")) //No I18N
				{
					value = value.substring(0, value.length() - 3);
				}
				if(key == 1)// Add into freememory
				{
					try
					{
						long l = Long.parseLong(value);
						freeMemory = freeMemory + l;
					}
					catch(Exception e)
					{
						freeMemory += 0;
					}
				}
				else
				{
				    value = convertToMB(value);
					memInfos.put(memAttrbs[key], value);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return memInfos;
	}
    
    /**
     * Returns whole megabytes from a kilobyte count with an optional " kb" suffix, by integer
     * division: "2048 kB" gives "2" and "1023" gives "0". Anything that does not parse as a long,
     * null included, gives "-".
     */
    private String convertToMB(String value)
    {
        String valueinMB = "-"; //No I18N
        try
        {
            value = value.trim().toLowerCase();
            int idx = value.indexOf(" kb");    //No I18N
            if(idx != -1)
            {
                value = value.substring(0,idx).trim();
            }
            Long l = Long.parseLong(value);
            valueinMB = l / 1024 +"";   //No I18N
        }
        catch(Exception e)
        {
        }
        
        return valueinMB;
    }
    
	/**
	 * Keeps MemTotal and SwapTotal with one trailing "M" removed and no conversion, e.g.
	 * "MemTotal: 2048M" gives "2048".
	 */
	private HashMap<String,String> parseSUNMemInfo(Vector<String> memOutputs)
    {
	   HashMap<String, String> memInfos = new HashMap<String, String>();
        try
        {
            
            for (int i = 0; i < memOutputs.size(); i++)
            {
                String value = memOutputs.get(i);
                value = value.trim();
                              
                int key = -1;
                
                if(value.startsWith("MemTotal"))  //No I18N
                {
                    key = 0;
                }
                else if(value.startsWith("SwapTotal")) //No I18N
                {
                    key = 2;
                }
                value = value.substring(value.indexOf(":") + 1)
                .trim().toUpperCase();
                //Strip the trailing "M" unit
                if (value.endsWith("M")) //No I18N
                {
                 value = value.substring(0, value.length() - 1);
                }
                if (key != -1)
                {
                    memInfos.put(memAttrbs[key], value);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return memInfos;
    }

}
