package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.util.HashMap;
import java.util.Vector;

public class HostConfOSInfoParser extends HostConfInfoGeneric
{

	/**
	 * Parses OS Name
	 * 
	 * @param resType
	 *            Machine type
	 * @param mode
	 *            [String] Mode of data collection
	 * @param cmdOutputs
	 *            [HashMap<String, Vector <<String>>] Outputs collected from the
	 *            target
	 * @return [String] OS Name
	 */
	public String parseOSNameValue(String resType, String mode,
			HashMap<String, Vector<String>> cmdOutputs)
	{
		Vector output = (Vector) cmdOutputs.get(osAttrbs[0]);
		String result = parseSingleValue(output);
		return result;
	}

	/**
	 * Parses OS Version
	 * 
	 * @param resType
	 *            Machine type
	 * @param mode
	 *            [String] Mode of data collection
	 * @param cmdOutputs
	 *            [HashMap<String, Vector <<String>>] Outputs collected from the
	 *            target
	 * @return [String] OS Version
	 */
	public String parseOSVerValue(String resType, String mode,
			HashMap<String, Vector<String>> cmdOutputs)
	{
		Vector output = (Vector) cmdOutputs.get(osAttrbs[1]);
		String result = parseSingleValue(output);
		return result;

	}

	/**
	 * Parses OS Manufacturer
	 * 
	 * @param resType
	 *            Machine type
	 * @param mode
	 *            [String] Mode of data collection
	 * @param cmdOutputs
	 *            [HashMap<String, Vector <<String>>] Outputs collected from the
	 *            target
	 * @return [String] OS Manufacturer
	 */
	public String parseOSManuValue(String resType, String mode,
			HashMap<String, Vector<String>> cmdOutputs)
	{
		Vector output = (Vector) cmdOutputs.get(osAttrbs[3]);
		String result = parseSingleValue(output);
		return result;
	}

	/**
	 * Parses Registered User
	 * 
	 * @param resType
	 *            Machine type
	 * @param mode
	 *            [String] Mode of data collection
	 * @param cmdOutputs
	 *            [HashMap<String, Vector <<String>>] Outputs collected from the
	 *            target
	 * @return [String] Registered User
	 */
	public String parseRegUserValue(String resType, String mode,
			HashMap<String, Vector<String>> cmdOutputs)
	{
		Vector output = (Vector) cmdOutputs.get(osAttrbs[5]);
		String result = parseSingleValue(output);
		return result;
	}

	/**
	 * Parses OS Language
	 * 
	 * @param resType
	 *            Machine type
	 * @param mode
	 *            [String] Mode of data collection
	 * @param cmdOutputs
	 *            [HashMap<String, Vector <<String>>] Outputs collected from the
	 *            target
	 * @return [String] OS Language
	 */
	public String parseOsLangValue(String resType, String mode,
			HashMap<String, Vector<String>> cmdOutputs)
	{
		Vector output = (Vector) cmdOutputs.get(osAttrbs[7]);
		String result = parseSingleValue(output);
		return result;
	}

	/**
	 * Parses Windows Directory details
	 * 
	 * @param resType
	 *            Machine type
	 * @param mode
	 *            [String] Mode of data collection
	 * @param cmdOutputs
	 *            [HashMap<String, Vector <<String>>] Outputs collected from the
	 *            target
	 * @return [String] Windows Directory details
	 */
	public String parseWinDirValue(String resType, String mode,
			HashMap<String, Vector<String>> cmdOutputs)
	{
		Vector output = (Vector) cmdOutputs.get(osAttrbs[6]);
		String result = parseSingleValue(output);
		return result;
	}

	/**
	 * Parses Product ID details
	 * 
	 * @param resType
	 *            Machine type
	 * @param mode
	 *            [String] Mode of data collection
	 * @param cmdOutputs
	 *            [HashMap<String, Vector <<String>>] Outputs collected from the
	 *            target
	 * @return [String] Product ID details
	 */
	public String parseProIDValue(String resType, String mode,
			HashMap<String, Vector<String>> cmdOutputs)
	{
		Vector output = (Vector) cmdOutputs.get(osAttrbs[8]);
		String result = parseSingleValue(output);
		return result;
	}

	/**
	 * Parses OS Release Value
	 * 
	 * @param resType
	 *            Machine type
	 * @param mode
	 *            [String] Mode of data collection
	 * @param cmdOutputs
	 *            [HashMap<String, Vector <<String>>] Outputs collected from the
	 *            target
	 * @return [String] OS Release details
	 */
	public String parseOSRelValue(String resType, String mode,
			HashMap<String, Vector<String>> cmdOutputs)
	{
		// Stays null unless parsed, and any invalid result is returned as a hyphen.
		String release = null;
		Vector output = (Vector) cmdOutputs.get(osAttrbs[2]);
		if(!isValid(output))
		{
		    return hyphen;
		}
		
		if (mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh"))
		{
			try
			{
				// Over telnet or ssh only Linux output is parsed; other types fall through to a
				// hyphen.
				if (resType.equalsIgnoreCase("Linux"))
				{
					for (int i = 0; i < output.size(); i++)
					{
						String line = (String) output.get(i);
						if (!checkErrorMsg(line))
						{
							line = line.trim();
							// A "Description:" line wins and the loop stops; the next line's
							// release number is appended only when the description does not
							// already contain it.
							if(line.toLowerCase().startsWith("description:"))
							{
								release = line.substring(line.indexOf(":") + 1)
										.trim();
								if (i + 1 < output.size())
								{
									try
									{
										line = (String)output.get(i + 1);
										line = line.toLowerCase().trim();
										if (line.startsWith("release:"))
										{
											line = line.substring(line.indexOf(":") + 1).trim();
											if(release.indexOf(line) == -1)
											{
												release += " " + line;
											}
										}
									}
									catch(Exception e)
									{}
								}
								break;
							}
							else if(line.startsWith("#"))
							{
								// A line starting with "#" is taken without the hash, and parsing
								// stops.
								release = line.substring(1);
								break;
							}
							// Otherwise the last valid line seen is kept as a fallback.
							release = line;
						}
					}

				}
			}
			catch (Exception ex)
			{
				AMLog
						.serverErr("HostConfOSInfoParser : parseOSRelValue : Exception while parsing OS release for cmdOutputs"+cmdOutputs+ ".Exception is "+ex.getMessage());
				ex.printStackTrace();
			}
		}
		else if (mode.equalsIgnoreCase("wmi"))
		{
			release = parseSingleValue(output);
		}
		if (!isValidStr(release))
			release = hyphen;

		return release;
	}

	/**
	 * Parses OS Installed Date
	 * 
	 * @param resType
	 *            Machine type
	 * @param mode
	 *            [String] Mode of data collection
	 * @param cmdOutputs
	 *            [HashMap<String, Vector <<String>>] Outputs collected from the
	 *            target
	 * @return [String] OS Installed date details
	 */
	public String parseOSInsDateValue(String resType, String mode,
			HashMap<String, Vector<String>> cmdOutputs)
	{
		String insDate = null;
		Vector output = (Vector) cmdOutputs.get(osAttrbs[4]);
		if(!isValid(output))
		{
		    return hyphen;
		}
		if (mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh"))
		{
			try
			{
				if (resType.equalsIgnoreCase("Linux"))
				{
					for (int i = 0; i < output.size(); i++)
					{
						String line = (String) output.get(i);
						if (!checkErrorMsg(line))
						{
							line = line.trim();
							// Fields are caret-separated; a valid line with no caret makes the
							// whole result a hyphen.
							int idx = line.lastIndexOf("^");
							if(idx == -1)
							{
							    return hyphen;
							}
							String s1 = line.substring(idx
									+ 1);
							// A last field that contains "/etc" is a path, not part of the date,
							// so it is dropped.
							if (s1
									.indexOf("/etc") != -1)
							{
								line = line
										.substring(0, idx);
							}
							// Later valid lines overwrite earlier ones, so the last one decides
							// the date.
							insDate = line.replace('^', ' ');
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if (mode.equalsIgnoreCase("wmi"))
		{
			insDate = parseSingleValue(output);
		}

		if (!isValidStr(insDate))
			insDate = hyphen;

		return insDate;
	}
	
	public void parseAIXOSInfo(String resType, String mode, HashMap<String, Vector<String>> outputs, HashMap<String, String> osInfos)
    {
    	Vector<String> aixOSInfos = outputs.get("CONF_OS_INFO");
        try
        {
            if(aixOSInfos!=null && aixOSInfos.size()>0)   
            {
                String osInfo = aixOSInfos.get(0);				
                // The value must split into exactly four numeric parts on "-"; any other shape is
                // only logged and leaves osInfos unchanged.
                String[] osInfoArray = osInfo.split("-");
                try
                {
                    if(osInfoArray.length==4 && isNumeric(osInfoArray[0]) && isNumeric(osInfoArray[1]) && isNumeric(osInfoArray[2]) && isNumeric(osInfoArray[3]))
                    {
                        osInfos.put(osAttrbs[1],parseSingleValue(osInfoArray[0]));    
                        osInfos.put(osAttrbs[2],parseSingleValue(osInfoArray[1]));
                        osInfos.put(osAttrbs[9], parseSingleValue(osInfoArray[2]));
                        osInfos.put(osAttrbs[10], parseSingleValue(osInfoArray[3]));
                    }
                    else{
					    AMLog.serverOut("HostConfOSInfoParser : parseAIXOSInfo : aixOSInfos from else = "+aixOSInfos.toString());
                        }
                }
                catch(Exception e)
                {
                    AMLog.serverErr("HostConfOSInfoParser : parseAIXOSInfo : Exception while parsing aixOSInfos = "+aixOSInfos.toString());
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
     
    }
	
	public void parseSUNOSInfo(String resType, String mode, HashMap<String, Vector<String>> outputs, HashMap<String, String> osInfos)
    {
            Vector<String> sunOSInfos = outputs.get("CONF_OS_INFO");
           try
           {
               for (int i = 0; i < sunOSInfos.size(); i++)
               {
                   String value = sunOSInfos.get(i);
                   value = value.trim();
    
                   int key = -1;
                   
                   if (value.startsWith("OS Name"))
                   {
                       key = 0;
                       // The reported name is reduced to one of two fixed labels, depending on
                       // whether the line mentions oracle.
                       if(!value.toLowerCase().contains("oracle".toLowerCase()))
                       {
                           value = "Sun Solaris";
                       }
                       else
                       {
                           value = "Oracle Solaris";
                       }
                       
                   }
                   if (key != -1)
                   {
                       // The fixed label has no "=", so indexOf returns -1 and the whole label is
                       // kept.
                       value = value.substring(value.indexOf("=") + 1)
                       .trim();
                       osInfos.put(osAttrbs[key], parseSingleValue(value));
                   }
               }
           }
           catch (Exception ex)
           {
               ex.printStackTrace();
           }
    
    
           // A missing first output throws inside its own try, so the release lookup below still
           // runs.
           Vector<String> sunOSReleaseVersion = outputs.get("CONF_SYS_INFO");
           try
           {
               for (int i = 0; i < sunOSReleaseVersion.size(); i++)
               {
                   String value = sunOSReleaseVersion.get(i);
                   value = value.trim();
    
                   int key = -1;
                   
                   // Only the KernelID line is used, stored as the OS release.
                   if (value.startsWith("KernelID"))
                   {
                       key = 2;
                   }
                   else
                   {
                       continue;
                   }
    
                   value = value.substring(value.indexOf("=") + 1)
                   .trim();
                   osInfos.put(osAttrbs[key], parseSingleValue(value));
                  
               }
           }
           catch (Exception ex)
           {
        	   AMLog
						.serverErr("HostConfOSInfoParser : parseSUNOSInfo : Exception while parsing SUNOS information : "+osInfos.toString());
               ex.printStackTrace();
           }
    }
	
	/**
	 * True only when the shared integer parser returns a non-null value; any exception counts as
	 * not numeric.
	 */
	private boolean isNumeric(String value){
		try{
			Integer intValue = AMSecurityUtil.parseInt(value,true);
			return intValue==null?false:true;
		}catch(Exception ex){
			return false;
		}
	}

}
