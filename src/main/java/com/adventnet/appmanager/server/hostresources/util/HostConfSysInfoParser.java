package com.adventnet.appmanager.server.hostresources.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostConfSysInfoParser extends HostConfInfoGeneric {

	public String parseUptimeValue (String resType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
		Vector output = cmdOutputs.get(sysAttrbs[7]);
		String result = this.parseUptimeValue(resType, mode, output);
		return result;		
	}

	public String parseUptimeValue (String resType, String mode, Vector output) {
		if(!isValid(output)) {
			return hyphen;
		}
		String result = (String)output.get(0); //if output is ideal, result will be an uptime string
		result = this.parseUptimeStrValue(resType, mode, result);

		return result;
	}

	public String parseUptimeStrValue (String resType, String mode, String result) {
		if(!isValidStr(result)) {		//if no valid result from get output convert methods, then return hyphen
			return hyphen;
		}

		StringBuffer uptimeStr = null;

		if(mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) {

			try {

				String days  = "0";
				String hours = "0";
				String mins  = "0";
				String s1    = "";

				//13:24:48 up 398 days, 2:42,  4 users,  load average: 0.00, 0.00, 0.00			//uptime output for freebsd
				//20.16.10[INFO]:  00:22  up  1 day, 11:31,  1 user,  load average: 0.00, 0.00, 0.00//uptime output for macosx
				//01:32:17 up 26 min,  1 user,  load average: 0.00, 0.00, 0.00                      //uptime output for soalris	

				if(result.indexOf("user") != -1) {
					// Cuts everything from the last comma onward, which drops the users count and
					// load averages; this runs only when "user" is present, so the last comma is
					// the one before the users field.
					result = result.substring (0, result.lastIndexOf(","));	//13:24:48 up 398 days,   2:42				20.16.10[INFO]:  00:22  up  1 day, 11:31	01:32:17 up 26 min
				}

				// Commas and '<' are removed so that tokens such as "days," or "2:42," match the
				// exact words looked up below.
				result = result.replace(",", "");		//13:24:48 up 398 days   2:42					20.16.10[INFO]:  00:22  up  1 day  11:31	01:32:17 up 26 min
				result = result.replace("<", "");		//20.16.10[INFO]:  00:22  up  1 day  11:31	
				result = result.replaceAll("\\s+", "^");

				// Whitespace runs are turned into '^' above, which is used as the token separator;
				// with no "up^" marker the line is not treated as uptime output and a hyphen is
				// returned.
				int upIdx = result.indexOf("up^");

				if(upIdx == -1) {
					return hyphen;
				}
				// Points upIdx at the caret that ends "up^", so the substring after it starts at
				// the first token of the duration text.
				upIdx     = upIdx+"up^".length()-1;
				result    = result.substring(upIdx+1);

				ArrayList al = convertIntoList(result, "^");
				if(al == null || al.size() == 0) {	//should never go this code
					return hyphen;
				}

				int dayIdx = al.indexOf("days");

				if(dayIdx == -1) {
					dayIdx = al.indexOf("day");		
					if(dayIdx == -1) {					//for suse linux
						dayIdx = al.indexOf("day(s)");
					}
				}

				if(dayIdx != -1) {
					// The count comes just before its unit word, so "398 days" gives days = "398";
					// a unit word at index 0 makes dayIdx-1 negative, and the exception is caught
					// below with no result built.
					days = (String)al.get(dayIdx-1);		//days is after number, so get it
				}

				int hrsIdx = al.indexOf("hrs"); 
				if(hrsIdx == -1) {
					hrsIdx = al.indexOf("hr");
					if(hrsIdx == -1) {					//for suse linux
						hrsIdx = al.indexOf("hr(s)");	
					}
				}

				if(hrsIdx != -1) {
					hours = (String)al.get(hrsIdx-1);	//hrs is after number, so get it
				}

				// With no day or hour word, the first token holds either "h:mm" or a minute count,
				// e.g. "2:42" or "26".
				if(dayIdx == -1 && hrsIdx == -1) {//no idx of days and hours

					s1 = (String)al.get(0);		//2:42 or 26 min

				} else if (dayIdx != -1 && hrsIdx == -1) { // has day index, no hrs index
					if ((dayIdx + 1) < al.size ())
						s1 = (String)al.get(dayIdx+1);		//2:42 or 26 min
				} else if (dayIdx == -1 && hrsIdx != -1) { // has hrs index, no day
					if ((hrsIdx + 1) < al.size ())
						hours   = (String)al.get(hrsIdx+1);	//2:42 or 26 min
				}

				// "2:42" splits into hours "2" and minutes "42"; with no colon the whole token is
				// taken as minutes, so "26 min" gives mins "26".
				if(s1 != null && s1.trim().length() > 0) {	//2:42 or 26 min
					int idx = s1.indexOf(":");
					if(idx != -1) {
						hours = s1.substring(0, idx);
						mins  = s1.substring(idx+1);			
					} else {
						mins = s1; //26 min
					}

				}

				uptimeStr = new StringBuffer();
				//to delete modelerror
				days  = days.length()  == 0 ? "0" : days;
				hours = hours.length() == 0 ? "0" : hours;
				mins  = mins.length()  == 0 ? "0" : mins;

				//creating uptime string with ':'
				uptimeStr.append(days);			//days
				uptimeStr.append(":");
				uptimeStr.append(hours);	//hrs
				uptimeStr.append(":");
				uptimeStr.append(mins);		//min
				uptimeStr.append(":");	
				uptimeStr.append("0");		//sec

			}catch (Exception ex) {
				ex.printStackTrace();
			}



		} else if (mode.equalsIgnoreCase("wmi")) {

			//result = 4551 Secs


			try{


				// The search ignores case and needs a leading space, so the value must end in
				// " secs"; otherwise uptimeStr stays null and a hyphen is returned.
				int idx = result.toLowerCase().indexOf(" secs");
				if(idx != -1) {					
					result = result.substring(0, idx).trim();		//4551
					long uptimeInSecs = Long.parseLong(result);

					//sysObjid[0][1] = 102181 Secs
					//creating uptime string

					int days = 0;
					int hrs  = 0;
					int mins = 0;
					int secs = 0;

					// Worked example: 102181 seconds gives 1 day with 15781 left over, which is 4
					// hours, 23 minutes and 1 second, so the result is "1:4:23:1".
					days = (int) (uptimeInSecs / 86400);	//calculating days from seconds
					// The remainder is below 86400, so the cast to int cannot overflow, even
					// though days itself may be truncated for very large values.
					int rem = (int) (uptimeInSecs % 86400);

					if(rem != 0) {
						hrs  = rem / 3600;          		//calculating hours from seconds
						rem  = rem % 3600;
						if(rem != 0) {
							mins = rem / 60;
							secs = rem % 60;
						}
					}

					uptimeStr = new StringBuffer();
					uptimeStr.append(days);
					uptimeStr.append(":");                                  			 //appending colon to uptime string
					uptimeStr.append(hrs);
					uptimeStr.append(":");
					uptimeStr.append(mins);
					uptimeStr.append(":");

					uptimeStr.append(secs); 	 	//sec			
				}			

			}catch (Exception ex) {
				ex.printStackTrace();
			}

		} else if (mode.equalsIgnoreCase("snmp")) {

			//result = 344000221 days,22:18:32.0	     = 39 days,17:30:30.00

			//building string in the format day:hr:min:sec
			uptimeStr = new StringBuffer();

			// SNMP text such as "39 days,17:30:30.00" splits on commas into two tokens; a bare
			// "17:30:30.00" gives one token.
			StringTokenizer tokens = new StringTokenizer(result, ",");

			int count = tokens.countTokens();	//2 or 1

			if(count == 3) {					//could not be here

				uptimeStr.append("0");			//days
				uptimeStr.append(":");

			} else if(count == 2) {				//39 days

				// With two tokens, two "0:" fields are written first and then each token adds one
				// field plus a colon.
				uptimeStr.append("0");	 
				uptimeStr.append(":"); 

				uptimeStr.append("0");    

				uptimeStr.append(":");

			} else if(count == 1) { 			//17:30:30.00

				uptimeStr.append("0");	
				uptimeStr.append(":");

				uptimeStr.append("0");			
				uptimeStr.append(":");

				uptimeStr.append("0");

				uptimeStr.append(":");	 	

			}

			// Only the part of each token before its first space is kept, so "39 days" adds "39";
			// a token with no space, such as "17:30:30.00", adds "0" in its place.
			while(tokens.hasMoreTokens()){

				String tok = tokens.nextToken().trim();
				int idx = tok.indexOf(" ");
				if(idx == -1) {

					uptimeStr.append("0");			
					uptimeStr.append(":");
					continue;
				}
				uptimeStr.append(tok.substring(0, idx));
				uptimeStr.append(":");
			}	

			// Drops the trailing ':' that the loop above leaves behind.
			if(uptimeStr.length() > 0) {
				uptimeStr.deleteCharAt(uptimeStr.length()-1);
			}
		} 

		if(uptimeStr == null || uptimeStr.length() == 0 ) {			//if no valid result from get output convert methods, then return hyphen
			return hyphen;
		}

		// The result is rejected when any field parses as a negative int; a field that is not an
		// integer also counts as negative, because val stays -1.
		boolean isNegativeVal = this.isNegativeValue (uptimeStr.toString ()); 

		if (isNegativeVal)	//uptime string should not contain negative values adding to datastore
			return hyphen;	

		return  uptimeStr.toString();

	}	




	public String parseSysManufacValue (String resType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
		String result = null;
		Vector output = cmdOutputs.get(sysAttrbs[1]);
		if(!isValid(output)) {
			return hyphen;
		}
		if(mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) {
			String value = (String)output.get(0);
			result = this.parseSysHalValue(resType,value);
		} else if (mode.equalsIgnoreCase("wmi")) {	//for windows
			result =  this.parseSingleValue(output);
		} 

		if(!isValidStr(result)) {		//if no valid result from output convert methods, then return hyphen
			return hyphen;
		}

		return result;
	}

	public String parseSysModelValue (String resType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
		String result = null;
		Vector output = cmdOutputs.get(sysAttrbs[2]);
		if(!isValid(output)) {
			return hyphen;
		}
		if(mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) {
			String value = (String)output.get(0);
			result = this.parseSysHalValue(resType, value);
		} else if (mode.equalsIgnoreCase("wmi")) {	//for windows
			result =  this.parseSingleValue(output);
		} 

		if(!isValidStr(result)) {		//if no valid result from output convert methods, then return hyphen
			return hyphen;
		}

		return result;
	}

	public String parseSysBiosVersion (String resType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
		String result = null;
		Vector output = cmdOutputs.get(sysAttrbs[4]);
		if(!isValid(output)) {
			return hyphen;
		}
		if(mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) {
			String value = (String)output.get(0);
			result = this.parseSysHalValue(resType, value);
		} else if (mode.equalsIgnoreCase("wmi")) {	//for windows
			result =  this.parseSingleValue(output);
		} 

		if(!isValidStr(result)) {		//if no valid result from output convert methods, then return hyphen
			return hyphen;
		}

		return result;
	}

	public String parseSerialNumberValue (String resType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
		String result = null;
		Vector<String> output = cmdOutputs.get(sysAttrbs[8]);
		if(!isValid(output)) {
			return hyphen;
		}

		// Both checks run on resType, so a name that contains both "windows" and "linux" ends with
		// the Linux result.
		if (resType.toLowerCase().indexOf("windows") != -1) {
			result =  this.parseSingleValue(output);				
		}
		if (resType.toLowerCase().indexOf("linux") != -1) {
			String outputLine = output.get(0);
			// For Linux, the value is the text after the first colon of the first line; with no
			// colon the result is a hyphen.
			result= outputLine.indexOf(":") != -1 ? outputLine.substring(outputLine.indexOf(":") + 1).trim() : hyphen;
		}


		if(!isValidStr(result)) {		//if no valid result from get output convert methods, then return hyphen
			return hyphen;
		}

		return result;
	}


	public String parseAttributeValue (String[] attributeArray, HashMap<String, Vector<String>> cmdOutputs, int attrIndex) {
		Vector output = cmdOutputs.get(attributeArray[attrIndex]);
		String result =  this.parseSingleValue(output);
		return result;		
	}



	private String parseSysHalValue (String resType, String value) {
		String result = null;
		try {

			if(value == null || value.length() == 0) {
				return hyphen;
			}
			//for linux
			if(resType.equalsIgnoreCase("Linux")) {

				result = value.trim();

				// The error check runs on the raw value, while result holds the trimmed copy.
				if(this.checkErrorMsg(value)) {
					return hyphen;

				}
				// A value in single quotes is cut down to the text inside them; with only one
				// quote, lastIndexOf returns 0, the substring call throws, and the exception
				// leaves result as the trimmed value.
				if(result.charAt(0) ==  '\'') {

					result = result.substring(1, result.lastIndexOf('\''));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if(!isValidStr(result)) {		//if no valid result from output convert methods, then return hyphen
			return hyphen;
		}
		return result;
	}

	//to check whether uptime is having negatvie values in one of its unit
	public boolean isNegativeValue (String uptime) {
		boolean negative = false;

		StringTokenizer tokens = new StringTokenizer(uptime, ":");

		while(tokens.hasMoreTokens()) {
			int val = -1;
			try {
				val = Integer.parseInt(tokens.nextToken());
			} catch (Exception e) {}
			if(val < 0) {
				negative = true;
			}
		}

		return  negative;
	}

	public static void main (String args[]) {

	}


	/**
	 * parse the AIX operating system device information for host name, system model and serial number 
	 * @param resourceType
	 * @param mode
	 * @param cmdOutputs
	 * @param sysInfos
	 */
	public void parseAIXSystemInfo(String resourceType, String mode,HashMap<String, Vector<String>> cmdOutputs,HashMap<String, String> sysInfos){
		int key = -1;
		String value = null;
		Vector<String> aixSysInfos = cmdOutputs.get("CONF_INFO");		
		try{
			for(int i=0; i<aixSysInfos.size(); i++){				
				value = aixSysInfos.get(i).trim();
				key = -1;
				if(value.startsWith("CONF_SYS_HOSTNAME")){key = 0;
				}else if(value.startsWith("System Model"))	{ key = 2;
				}else if(value.startsWith("Machine Serial Number")){ key = 8;}
				if(key != -1){
					// The host name keeps its case; model and serial number are upper-cased. Only
					// the text after the first colon is kept.
					if((value!=null) && value.startsWith("CONF_SYS_HOSTNAME"))
						value = value.substring(value.indexOf(":") + 1).trim();
					else
						value = value.substring(value.indexOf(":") + 1).trim().toUpperCase();
					sysInfos.put(sysAttrbs[key], parseSingleValue(value));
				}
			}						
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	
	
	/**
	 * parse the AIX operating system device information for firmware 
	 * @param resourceType
	 * @param mode
	 * @param cmdOutputs
	 * @param firmwareInfos
	 */
	public void parseAIXFirmwareInfo(String resourceType, String mode,HashMap<String, Vector<String>> cmdOutputs,HashMap<String, String> firmwareInfos){
		int key = -1;
		String value = null;
		Vector<String> aixFirmwareInfos = cmdOutputs.get("CONF_INFO");		
		try{
			for(int i=0; i<aixFirmwareInfos.size(); i++){				
				value = aixFirmwareInfos.get(i).trim();
				key = -1;
				if(value.startsWith("Platform Firmware level"))	{key = 0;
				}else if(value.startsWith("Firmware Version")){ key = 1;}
				if(key != -1){
					value = value.substring(value.indexOf(":") + 1).trim().toUpperCase();
					firmwareInfos.put(firmwareAttrbs[key], parseSingleValue(value));
				}
			}						
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * parse the AIX operating system device information for page space(swap) info 
	 * @param resourceType
	 * @param mode
	 * @param cmdOutputs
	 * @param pagespaceInfos
	 */
	public void parseAIXPagespaceInfo(String resourceType, String mode,HashMap<String, Vector<String>> cmdOutputs,HashMap<String, String> pagespaceInfos){
		int key = -1;
		String value = null;
		Vector<String> aixPagespaceInfos = cmdOutputs.get("CONF_INFO");		
		try{
			for(int i=0; i<aixPagespaceInfos.size(); i++){				
				value = aixPagespaceInfos.get(i).trim();
				key = -1;
				if(value.indexOf("Total Paging Space") != -1){key = 0;
				}else if(value.indexOf("Percent Used") != -1)	{ key = 1;}
				// This stripping runs on every line, but only lines that matched a key are stored.
				// "MB" and "%" suffixes are removed, so "512MB" is stored as "512".
				value = value.substring(value.indexOf(":") + 1).trim().toUpperCase();
				if(value.endsWith("MB")){
					value = value.substring(0, value.length() - 2);
				}else if(value.endsWith("%")){
					value = value.substring(0, value.length() - 1);
				}
				if(key != -1){					
					pagespaceInfos.put(pagespaceAttrbs[key], value);
				}
			}						
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	
	
	
	/**
	 * parse the AIX operating system device volume group information  
	 * @param resourceType
	 * @param mode
	 * @param cmdOutputs
	 * @param vgInfos
	 */
	public void parseAIXVolumeGroupInfo(String resourceType, String mode,HashMap<String, Vector<String>> cmdOutputs,HashMap<String, String> vgInfos){
		int index = -1;
		String key = null,value = null;
		Vector<String> aixVolumneGroupInfos = cmdOutputs.get("CONF_VOLUME_GRP_INFO");
		// Each line can carry two key/value pairs, one in each column, so the keys are looked up
		// by name rather than by position in the line.
		Map<String, String> keyValueMap = parseKeyValuePairs(aixVolumneGroupInfos);
		try{
			for(Map.Entry<String, String> entry : keyValueMap.entrySet()) {
				key = entry.getKey().trim();
				// Only the first run of digits is kept, e.g. "511 (8176 megabytes)" becomes "511";
				// a value with no digits is stored upper-cased as it is.
				value = extractValueWithoutBracket(entry.getValue().trim()).toUpperCase();
				index = -1;
				if(key.equalsIgnoreCase("VOLUME GROUP")){index = 0;
				}else if(key.equalsIgnoreCase("VG STATE"))	{ index = 1;
				}else if(key.equalsIgnoreCase("VG PERMISSION")){ index = 2;
				}else if(key.equalsIgnoreCase("TOTAL PPs")){ index = 3;
				}else if(key.equalsIgnoreCase("FREE PPs")){ index = 4;
				}else if(key.equalsIgnoreCase("USED PPs")){ index = 5;
				}else if(key.equalsIgnoreCase("MAX PPs per VG")){ index = 6;
				}else if(key.equalsIgnoreCase("LVs")){ index = 7;
				}else if(key.equalsIgnoreCase("OPEN LVs")){ index = 8;
				}else if(key.equalsIgnoreCase("TOTAL PVs")){ index = 9;
				}else if(key.equalsIgnoreCase("STALE PVs")){ index = 10;
				}else if(key.equalsIgnoreCase("ACTIVE PVs")){ index = 11;
				}else if(key.equalsIgnoreCase("PV RESTRICTION")){ index = 12;
				}else if(key.equalsIgnoreCase("QUORUM")){ index = 13;
				}
				if(index != -1){					
					vgInfos.put(volumeGrpAttrbs[index], value);
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	public static Map<String, String> parseKeyValuePairs(Vector<String> aixVolumneGroupInfos)
	{
		String q1[],q2[];
		Map<String, String> keyValueMap = new HashMap<String, String>();
		for (String line : aixVolumneGroupInfos) {
			try{
				q1 = line.split(":");			
				// The columns are separated by runs of two or more whitespace characters, so a
				// single space inside a key or value does not split it.
				q2 = q1[1].trim().split("\\s+\\s+");		
				keyValueMap.put(q1[0].trim(), q2[0].trim());						
				// For the "MAX PPs per VG" line the right-hand pair is skipped. On other lines, a
				// malformed line throws, is printed, and only the pairs put before the failure are
				// kept.
				if(q1[0].indexOf("MAX PPs per VG")==-1)  			
					keyValueMap.put(q2[1].trim(), q1[2].trim());
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return keyValueMap;
	}
	
		
	
	/**
	 * AIX: to extract the value without bracket
	 * @param inputValue
	 * @return
	 */
	public static String extractValueWithoutBracket(String inputValue){
		String returnVal = inputValue;
		try{
			Pattern pattern = Pattern.compile("\\d+");
			Matcher matcher = pattern.matcher(inputValue);

			if (matcher.find()) {
				returnVal = matcher.group();		
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnVal;

	}
	
	
	
	/**
	 * AIX: to parse the physical volume group details
	 * @param resType
	 * @param mode
	 * @param cmdOutputs
	 * @return
	 */
	public ArrayList<HashMap<String, String>> parsePhysicalVolumeGroupInfo (String resType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
		ArrayList<HashMap<String, String>> results = null;
		Vector<String> outputs = cmdOutputs.get("CONF_PHY_VOLUME_GRP_INFO");
		if(!isValid(outputs)) {
			return results;
		}
		// The result is null both when there is no output and when the mode or type does not
		// match; callers must handle null as well as an empty list.
		if((mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) && resType.equalsIgnoreCase("aix")) {
			results =  parsePhysicalVolumeGroupInfo(outputs);
		} 
		return results;
	}

	/**
	 * 
	 * AIX: Parse the list of physical Volume group details
	 * @param pvList
	 * @return
	 */
	private ArrayList<HashMap<String, String>> parsePhysicalVolumeGroupInfo(Vector<String> pvList) {
		String pvName = null;
		String pvState = null;
		String totalPPs = null;
		String freePPs = null;
		String freeDistribution = null;
		HashMap<String, HashMap<String, String>> results = null;
		HashMap<String, String> inner = null;
		try
		{
			results = new HashMap<String, HashMap<String, String>>();

			// The second line holds the column headers
			String line = pvList.get(1);
			
			// Column boundaries are taken from the header positions, so every data row must line
			// up with the header; a shorter row makes substring throw and ends the whole parse,
			// keeping the rows already read.
			int pvNameEnd = line.indexOf("PV STATE");
			int pvStateEnd = line.indexOf("TOTAL PPs");
			int totalPPsEnd = line.indexOf("FREE PPs");
			int freePPsEnd = line.indexOf("FREE DISTRIBUTION");

			/*
			 * PV_NAME                   PV STATE       TOTAL PPs   FREE PPs    FREE DISTRIBUTION
			 * SAN02                     active           511         71          11..00..00..00..60
			 */

			// To read the third line of response for data
			for (int i = 2; i < pvList.size(); i++)
			{
				line = pvList.get(i);
				pvName = line.substring(0, pvNameEnd).trim();
				pvState = line.substring(pvNameEnd, pvStateEnd).trim();
				totalPPs = line.substring(pvStateEnd, totalPPsEnd).trim();
				freePPs = line.substring(totalPPsEnd, freePPsEnd).trim();
				freeDistribution = line.substring(freePPsEnd).trim();
				inner = new HashMap<String, String>();

				inner.put(physicalVolumeGrpAttrbs[0], pvName);
				inner.put(physicalVolumeGrpAttrbs[1], pvState);
				inner.put(physicalVolumeGrpAttrbs[2], totalPPs);
				inner.put(physicalVolumeGrpAttrbs[3], freePPs);
				inner.put(physicalVolumeGrpAttrbs[4], freeDistribution);

				// Rows are keyed by PV name, so a duplicate name replaces the earlier row, and the
				// returned list order follows HashMap order, not the command output order.
				results.put(pvName, inner);

			}

		}catch (Exception ex) {
			ex.printStackTrace();
		}
		ArrayList<HashMap<String, String>> al = new ArrayList<>();
		if(results!=null){
			al.addAll(results.values());
		}
		return al;
	}
	
	/**
	 * AIX: to parse the Logical volume group details
	 * @param resType
	 * @param mode
	 * @param cmdOutputs
	 * @return
	 */
	public ArrayList<HashMap<String, String>> parseLogicalVolumeGroupInfo (String resType, String mode, HashMap<String, Vector<String>> cmdOutputs) {
		ArrayList<HashMap<String, String>> results = null;
		Vector<String> outputs = cmdOutputs.get("CONF_LOGICAL_VOLUME_GRP_INFO");
		if(!isValid(outputs)) {
			return results;
		}
		if((mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) && resType.equalsIgnoreCase("aix")) {
			results =  parseLogicalVolumeGroupInfo(outputs);
		} 
		return results;
	}

	/**
	 * 
	 * AIX: Parse the list of Logical Volume group details
	 * @param pvList
	 * @return
	 */
	private ArrayList<HashMap<String, String>> parseLogicalVolumeGroupInfo(Vector<String> pvList) {
		HashMap<String, HashMap<String, String>> results = null;
		HashMap<String, String> inner = null;
		try
		{
			results = new HashMap<String, HashMap<String, String>>();
			Map<String, String[]> lvMap = parseLVInfo (pvList);
			for (Map.Entry<String, String[]> entry : lvMap.entrySet()) {
				try {
					String lvName = entry.getKey();
					String[] lvData = entry.getValue();
					inner = new HashMap<>();
					inner.put(logicalVolumeGrpAttrbs[0], lvName);
					inner.put(logicalVolumeGrpAttrbs[1], lvData[0]); // LV TYPE
					inner.put(logicalVolumeGrpAttrbs[2], lvData[1]); // LPs
					inner.put(logicalVolumeGrpAttrbs[3], lvData[2]); // PPs
					inner.put(logicalVolumeGrpAttrbs[4], lvData[3]); // PVs
					inner.put(logicalVolumeGrpAttrbs[5], lvData[4]); // LV STATE
					inner.put(logicalVolumeGrpAttrbs[6], lvData[5]); // MOUNT POINT
					results.put(lvName, inner);
				} catch (Exception e) {

				}
			}

		}catch (Exception ex) {
			ex.printStackTrace();
		}
		// results is created before anything that can throw, so it is not null here.
		ArrayList<HashMap<String, String>> al = new ArrayList<>(results.values());
		return al;
	}

	private static Map<String, String[]> parseLVInfo(Vector<String> lvInfoVector) {
		String[] lvData = null;
		Map<String, String[]> lvMap = new HashMap<>();
		// The first two lines are skipped as header lines. Columns are split on single whitespace
		// runs, so a leading space gives an empty name, and a row with fewer than six data columns
		// fails later and is dropped silently.
		for (int i = 2; i < lvInfoVector.size(); i++) {
			String line = lvInfoVector.get(i);
			String[] columns = line.split("\\s+"); // Split by spaces

			// Extract LV NAME, TYPE, LPs, PPs, PVs, LV STATE, MOUNT POINT
			String lvName = columns[0].trim();
			lvData = new String[columns.length - 1];

			for (int j = 1; j < columns.length; j++) {
				lvData[j - 1] = columns[j].trim();
			}

			// Store in the map
			lvMap.put(lvName, lvData);
		}

		return lvMap;
	}

	// sun os

	/**
	 * parse the SunOS device information for host name, serial number, host id, machine, bus type, OEM and processor type 
	 * @param resourceType
	 * @param mode
	 * @param cmdOutputs 
	 * @param sysInfos
	 */
	
	
	public void parseSUNSystemInfo(String resourceType, String mode,HashMap<String, Vector<String>> cmdOutputs,HashMap<String, String> sysInfos){
		int key = -1;
		String value = null;
		Vector<String> sunSysInfos = cmdOutputs.get("CONF_SYS_INFO");
		try
		{
			for(int i=0; i<sunSysInfos.size(); i++){				
				value = sunSysInfos.get(i).trim();
				key = -1;
				if(value.startsWith("Node")){key = 0;
				}else if(value.startsWith("Chassis serial no")) { key = 8;
				}else if(value.startsWith("Host id")){ key = 9; 
				}else if(value.startsWith("Machine")){ key = 10;
				}else if(value.startsWith("BusType")){ key = 11;
				}else if(value.startsWith("OEM")){ key = 12;
				}else if(value.startsWith("Processor Type")){ key = 13;
				} 
				if(key != -1){
					// SunOS lines use '=' rather than ':' as the separator.
					value = value.substring(value.indexOf("=") + 1).trim();
					sysInfos.put(sysAttrbs[key], parseSingleValue(value));
				}
			}						
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// A serial number read from the chassis output replaces the one from the system info under
		// the same key.
		Vector<String> chassisSysInfo = cmdOutputs.get("CONF_CHASSIS_INFO");
		try
		{
			for(int i=0; i<chassisSysInfo.size(); i++){				
				value = chassisSysInfo.get(i).trim();
				key = -1;
				if(value.startsWith("Chassis serial no")){key = 8;
				} 
				if(key != -1){
					value = value.substring(value.indexOf("=") + 1).trim();
					sysInfos.put(sysAttrbs[key], parseSingleValue(value));
				}
			}						
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	

}
