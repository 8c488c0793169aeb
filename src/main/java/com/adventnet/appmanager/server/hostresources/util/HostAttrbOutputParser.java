/*
 * Turns raw text from host commands, and SNMP or WMI results, into maps and lists keyed by
 * attribute, core, device, interface or record. Covered areas are CPU cores, uptime, memory,
 * disks, network interfaces, time sync, GPUs, storage paths and hardware faults. The public parse
 * methods each take one command's output, and parse and parseNTPStatus pick a platform parser from
 * the resource type and monitoring mode. Table parsers share getIndex, convertIntoList and
 * getLastIdxOfFieldLine to find a header line, map column names to token positions, then read the
 * rows under it. Numbers are usually cut at their last comma and rounded to a long, with -1 or "-"
 * standing for an unreadable value. Apart from the static tables no state is kept between calls,
 * though a few methods edit the Vector they are given.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class HostAttrbOutputParser {
	/**
	 * Joins "CPU" and the core id in keys built by the command-line CPU parsers, so core 3 becomes
	 * "CPU_3"; the WMI parser writes "CPU_" directly, so changing this only affects command-line
	 * keys.
	 */
	public static String cpuCoreSeparator= "_";
	/**
	 * Base used by encodeCpuCoreId to fold a group and index pair into one number: "1,5" gives
	 * 1*64+5 = 69.
	 */
	private static final int CORES_PER_PROCESSOR_GROUP=64;
	/**
	 * Output names in the order the CPU-core parsers index them: 0 usage (100 minus idle, or read
	 * directly from WMI), 1 user, 2 system, 3 wait, 4 idle, 5 interrupts per second. The header
	 * field arrays in parseCPUCoreTelOutput list their column names in this same order after the
	 * core-id column, so a field's index j is also the index of the name it is stored under.
	 */
	public static String[] cpuCoreAttributes = {"CpuCoreUsage", "CpuCoreUserTime",
			"CpuCoreSystemTime", "CpuCoreWaitTime",
			"CpuCoreIdleTime", "CpuCoreIntrsPerSec"};
	
	/**
	 * One-letter codes from the error log's class column, mapped to the labels stored by
	 * parseErrptHardwareLogOutput; a code not listed becomes "Undefined" there.
	 */
	private static final Map<String, String> ERROR_CLASSES = new HashMap<>();
    /**
     * One-letter codes from the error log's type column; "U" here means UNKNOWN while in
     * ERROR_CLASSES it means UNDETERMINED, so the two maps must stay separate.
     */
    private static final Map<String, String> ERROR_TYPES = new HashMap<>();
    
    
    static {
		ERROR_CLASSES.put("H", "HARDWARE");
		ERROR_CLASSES.put("S", "SOFTWARE");
		ERROR_CLASSES.put("O", "ERRLOGGER MESSAGE");
		ERROR_CLASSES.put("U", "UNDETERMINED");

		ERROR_TYPES.put("P", "PERMANENT");
		ERROR_TYPES.put("T", "TEMPORARY");
		ERROR_TYPES.put("I", "INFORMATIONAL");
		ERROR_TYPES.put("N", "NONE");
	    ERROR_TYPES.put("U", "UNKNOWN");
	}
	
	/**
	 * Routes one attribute category's output to its parser and logs the result. CpuCoreUsage goes
	 * by monitoring mode, and System_Uptime filters lines with getReqValLine before passing them
	 * to HostConfSysInfoParser. WinPhysDiskStats goes to the "PHYDISK^" line parser.
	 * DiskIOStatsMoreAttrb goes to the three-column parser for AIX and the header-driven one for
	 * other types. Any other category returns null, as does a parser that does not handle the
	 * given OS or mode.
	 */
	public static HashMap<String,Object> parse(int resourceId, String resourceType, String attrbCategory, String monMode, Vector originalOutput){
		HashMap<String,Object> result=null;
		if(attrbCategory.equalsIgnoreCase("CpuCoreUsage")){
			result=parseCPUCoreUsageVal(resourceType,monMode,originalOutput);
		}else if(attrbCategory.equalsIgnoreCase("System_Uptime")){
			AMLog.serverOut(new StringBuilder().append(HostAttrbOutputParser.class.getSimpleName())
			.append(" :  parse : for resourceId : ").append(resourceId)
			.append(" , Attrb Category : ").append(attrbCategory)
			.append("  originalOutput for System_Uptime : ").append(originalOutput).toString());
			// In telnet or ssh mode this removes non-matching lines from originalOutput itself, so
			// the caller's vector no longer matches what was logged just above.
			Vector requiredOutput=getReqValLine(monMode,originalOutput);
			String value = (new HostConfSysInfoParser()).parseUptimeValue(resourceType,monMode,requiredOutput);
			result=new HashMap<>();
			result.put("System_Uptime",value);
		}else if(attrbCategory.equalsIgnoreCase("WinPhysDiskStats")){
			result=parseWinPhysicalStatsVal(resourceType,originalOutput);
		}
		else if(attrbCategory.equalsIgnoreCase("DiskIOStatsMoreAttrb")){
			// AIX output is a plain three-column listing, not a header-plus-table layout, so it
			// has its own parser.
			if("AIX".equalsIgnoreCase(resourceType)) {
				result=parseAIXDiskIOStatsOutputs(resourceType, originalOutput);
			}else {			
				result=parseDiskIOStatsOutputs(resourceType,originalOutput);
			}
		}		
		AMLog.serverOut(new StringBuilder().append(HostAttrbOutputParser.class.getSimpleName())
		.append(" :  parse : for resourceId : ").append(resourceId)
		.append(" , Attrb Category : ").append(attrbCategory)
		.append("  result : ").append(result).toString());
		return result;
	}
	
	/**
	 * Builds the same result shapes as parse, but from SNMP collection records. For CpuCoreUsage
	 * each record's entity must contain a colon. The text before the first colon is the attribute
	 * and the rest is the core, so "CpuCoreUsage:CPU_2" stores the current value under
	 * result["CPU_2"]["CpuCoreUsage"]. For System_Uptime only the first record is read, and its
	 * string value goes to HostConfSysInfoParser with mode "snmp".
	 */
	public static HashMap<String,Object> parseSNMPOutputs(int resourceId, String resourceType,String attrbName,
			ArrayList alHostDataColl){
		HashMap<String,Object> result=null;
		if(attrbName.equalsIgnoreCase("CpuCoreUsage")){
			result=new HashMap<>();
			for(int i=0;i<alHostDataColl.size();i++){
				HostDataCollected hdd = (HostDataCollected)alHostDataColl.get(i);
				String entity = hdd.getEntity();
				int idx = entity.indexOf(":");
				String attribute = entity.substring(0, idx);
				entity = entity.substring(idx+1);
				// Records for the same entity share one inner map, so all attributes of a core
				// collect there.
				HashMap h=(HashMap)result.get(entity);
				if(h==null){
					h=new HashMap<>();
					result.put(entity, h);
				}
				h.put(attribute, new Long(hdd.getCurValue()));
			}
		}
		else if(attrbName.equalsIgnoreCase("System_Uptime")){
			result = new HashMap<>();
			// The first record is cast to AMHostDataCollected for its string value; an empty list
			// makes get(0) throw out of this method.
			AMHostDataCollected hdd = (AMHostDataCollected)alHostDataColl.get(0);
			String uptimeStrVal = hdd.getCurStrValue();
			String value = (new HostConfSysInfoParser()).parseUptimeStrValue(resourceType,"snmp",uptimeStrVal);
			result.put(attrbName, value);
		}
		AMLog.serverOut(new StringBuilder().append(HostAttrbOutputParser.class.getSimpleName()).append(" : ")
		.append("parseSNMPOutputs : for resourceId : ").append(resourceId).append("  , Attrb Category: ")
		.append(attrbName).append("  result: ").append(result).toString());
		return result;
	}
	
	/**
	 * Telnet and ssh share one text parser, and WMI has its own caret-separated format; any other
	 * mode yields null.
	 */
	private static HashMap<String,Object> parseCPUCoreUsageVal(String resourceType, String monMode, Vector output){
		HashMap<String,Object> result=null;
		if(monMode.equalsIgnoreCase("telnet") || monMode.equalsIgnoreCase("ssh")){
			result=parseCPUCoreTelOutput(resourceType, output);
		}else if(monMode.equalsIgnoreCase("WMI")){
			result=parseCPUCoreWMIOutput(resourceType, output);
		}
		return result;
	}
	
	/**
	 * Reads per-core CPU figures from command-line statistics output, choosing the layout by OS
	 * type. Each branch finds a header line, maps its column names to token positions with
	 * getIndex, and stores each data row as attribute name to rounded value under "CPU_<id>".
	 * Percentages are capped at 100, interrupts are not, and usage is stored as 100 minus idle. An
	 * unsupported OS type gives an empty map. Failures end a branch early with whatever was
	 * collected, and the FreeBSD branch returns null when it finds no CPUs.
	 */
	private static HashMap<String,Object> parseCPUCoreTelOutput(String resourceType, Vector output){
		
		//Initializing the fieldIdx with -1, if any field is not found then -1 will be retained
		int[] fieldIdx = new int[cpuCoreAttributes.length+1];
		
		// Every slot starts at -1 so a column absent from the header is skipped by the loops
		// below; the array is one longer than cpuCoreAttributes to hold the Linux steal column.
		for(int i=0;i<fieldIdx.length;i++) {
			fieldIdx[i]=-1;
		}		
		
		HashMap<String,Object> cpuCoresUsageDetails=new HashMap<>();
		// Only lines starting with one of the three average prefixes are read. A header is such a
		// line naming CPU together with %idle or intr/s, or naming ERR/s, and each header
		// recomputes fieldIdx. Because each core's map is fetched back before writing, values from
		// a later block under another header, such as interrupts per second, merge into the same
		// core entry.
		if(resourceType.equalsIgnoreCase("Linux")){
			try {
			int noOfMatch = 0;				
			for(int i=0;i<output.size();i++){				
				String eachLine=(String)output.get(i);
				eachLine=eachLine.trim();
				// Blank lines and lines without one of these prefixes are ignored, so the
				// timestamped interval rows never reach the parser.
				boolean flag= eachLine.length()==0?false:(eachLine.startsWith("Average:")||
						eachLine.startsWith("Media:")||eachLine.startsWith("Durchschnitt:"))?true:false;
				if(flag){
					if((eachLine.indexOf("CPU")!=-1 && (eachLine.indexOf("%idle")!=-1 || eachLine.indexOf("intr/s")!=-1)) ||
							eachLine.indexOf("ERR/s") !=-1){												
						String[] fields = {"CPU","%user|%usr","%system|%sys","%iowait","%idle","intr/s","%steal"};
						fieldIdx = getIndex(eachLine,fields);						
						noOfMatch++;						
						continue;
					}
					
					// Data rows before any header have no column map yet and are skipped. After a
					// third header, the first data row that follows ends the parse and returns
					// what was gathered.
					if(noOfMatch==0){
						continue;
					}else if(noOfMatch>2){						
						 return cpuCoresUsageDetails;
					}
					
					ArrayList al = convertIntoList(eachLine);

					if(al==null || al.size() == 0) {
						continue;
					}
						
					// convertIntoList lowercases tokens, so the summary row "all" is skipped in
					// any case and only numbered cores are stored.
					String coreId = (String)al.get(fieldIdx[0]);
					coreId=coreId.trim();
					if(coreId==null || coreId.length()==0 || coreId.equalsIgnoreCase("all")){
						continue;
					}
					String coreName="CPU"+cpuCoreSeparator+coreId;
					HashMap<String,Object> inner = (HashMap<String,Object>)cpuCoresUsageDetails.get(coreName);
					if(inner == null) {
						inner = new HashMap<>();
					}
					// Slot 0 is the core id, and slots still at -1 are columns this header lacks;
					// both are skipped.
					for(int j=0;j<cpuCoreAttributes.length+1;j++){
						if(j==0 || fieldIdx[j]==-1){
							continue;
						}
						String value = (String)al.get(fieldIdx[j]);
						if(isValidStr(value)){
							try{
								// Text from the last comma on is dropped before parsing, so
								// "12,75" reads as 12 and "3" stays 3.
								int idx = value.lastIndexOf(",");
								if(idx>0){
									value=value.substring(0, idx);
								}	
									double d=Double.parseDouble(value);
									long l=Math.round(d);
									if(j!=5){ // For intr it should not be restricted to max 100
										if(l>100){
											l=100;
										}
									}									
									// Slot 6 exists only in the Linux header (%steal) and has no
									// entry in cpuCoreAttributes, so it is stored under its own
									// name.
									if(j==6) {
										inner.put("CpuCoreStealTime", new Long(l));
									} else {
										inner.put(cpuCoreAttributes[j], new Long(l));
									}									
									
								// Usage comes from the capped idle value: an idle of 87.6 rounds
								// to 88 and gives a usage of 12.
								if(j==4){										
									l=100-l;									
									inner.put(cpuCoreAttributes[0], new Long(l));									
								}								
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					}
					cpuCoresUsageDetails.put(coreName,inner);
					
				}
			}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		else if(resourceType.equalsIgnoreCase("AIX") || resourceType.equalsIgnoreCase("HP-UX")){
			String eachLine="";
			try {
				boolean fieldLinefound=false;
				boolean isAvgLineStarted=false;
				for(int i=0;i<output.size();i++){
					eachLine=(String)output.get(i);
					eachLine=eachLine.trim();
					if(eachLine.length()==0){
						continue;
					}
					// checks for field line
					if(!fieldLinefound &&  eachLine.indexOf("cpu")>0 && eachLine.indexOf("%idle")>0){ 
						// The trailing empty name never matches a token, so slot 5 stays -1 and no
						// interrupt rate is read for these OS types.
						String[] fields = {"cpu","%usr","%sys","%wio","%idle",""};
						fieldIdx = getIndex(eachLine,fields);						
						fieldLinefound=true;
						continue;
					}
							
					boolean lineStartsWitAvg = eachLine.startsWith("Average");
					// checks for average line
					if(fieldLinefound && (lineStartsWitAvg) && !isAvgLineStarted){ 
						isAvgLineStarted=true;
					}
					
					if(!isAvgLineStarted){
						continue;
					}
					
					ArrayList al = convertIntoList(eachLine);					
					if(al==null || al.size() == 0) {
						continue;
					}
					
					String coreId = null;
					if (!lineStartsWitAvg) {
						// For other lines after average line, the coreId should be shifted by 1 to the left.
						coreId =  (String)al.get(fieldIdx[0] -1);
					} else {
						coreId = (String)al.get(fieldIdx[0]);
					}
					
					// Rows whose id is "-" or "u", and the "system" summary row, are skipped,
					// leaving only numbered CPUs.
					if(coreId==null || coreId.trim().length()==0 || coreId.equalsIgnoreCase("-") 
							|| coreId.equalsIgnoreCase("U")|| coreId.equalsIgnoreCase("system")){						
						continue;
					}
					
					coreId="CPU"+cpuCoreSeparator+coreId;	
					
					HashMap<String,Object> inner = new HashMap<>();
					
					// The loop ends at the last attribute, so unlike the Linux branch there is no
					// steal slot here.
					for(int j=0;j<cpuCoreAttributes.length;j++){
						if(j==0 || fieldIdx[j]==-1){
							continue;
						}
						
						String value = null;
						if (lineStartsWitAvg) {
							value = (String)al.get(fieldIdx[j]);
						} else {
							// For other lines after average line, the value should be shifted by 1 to the left.
							value = (String)al.get(fieldIdx[j] -1);
						}
						
						if(isValidStr(value)){
							try{
								int idx = value.lastIndexOf(",");
								if(idx>0){
									value=value.substring(0, idx);
								}								
								double d=Double.parseDouble(value);
								long l=Math.round(d);
								if(j!=5){ // For intr it should not be restricted to max 100
									if(l>100){
										l=100;
									}
								}
								inner.put(cpuCoreAttributes[j], new Long(l));
								if(j==4){										
									l=100-l;									
									inner.put(cpuCoreAttributes[0], new Long(l));									
								}								
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					}
					cpuCoresUsageDetails.put(coreId,inner);
				}
			}catch(Exception ex) {
				// Any failure ends the whole branch and keeps the cores read so far; the offending
				// line is logged.
				ApplnLogManager.APPLNERR.fail("CPUCOREUSAGE: Exception occurred while parsing the line for resourceType "+resourceType+" and the line is "+eachLine, ex);
			}
		}
		else if(resourceType.equalsIgnoreCase("SUN")){
			try{
				int reqLineIdx = -1;
				boolean fieldLinefound=false;				
				for(int i=0;i<output.size();i++){
					String line=(String)output.get(i);
					line=line.trim();						
					if(!fieldLinefound && line.startsWith("CPU") && line.indexOf("usr")>0){
						String[] fields = {"CPU","usr","sys","wt","idl","intr"};												
						fieldIdx = getIndex(line,fields);
						fieldLinefound=true;
						reqLineIdx=i;
					}else if(line.startsWith("CPU")){
						reqLineIdx=i;
					}					
				}
				
				for(int i=reqLineIdx+1;i<output.size();i++){					
					String line=(String)output.get(i);
					ArrayList al = convertIntoList(line);
					if(al==null || al.size() == 0) {
						continue;
					}
						
					String coreId = (String)al.get(fieldIdx[0]);
										
					// Every row after the final header is taken as a core row; isValidStr only
					// rejects a blank or "null" id.
					if(isValidStr(coreId)){
						coreId="CPU"+cpuCoreSeparator+coreId;						
						HashMap<String,Object> inner = new HashMap<>();
						for(int j=0;j<cpuCoreAttributes.length;j++){
							if(j==0 || fieldIdx[j]==-1){
								continue;
							}													
							String value = (String)al.get(fieldIdx[j]);
							if(isValidStr(value)){
								try{
									int idx = value.lastIndexOf(",");
									if(idx>0){
										value=value.substring(0, idx);
									}
									double d=Double.parseDouble(value);
									long l=Math.round(d);
									if(j!=5){ // For intr it should not be restricted to max 100
										if(l>100){
											l=100;
										}
									}
									inner.put(cpuCoreAttributes[j], new Long(l));
									if(j==4){										
										l=100-l;									
										inner.put(cpuCoreAttributes[0], new Long(l));									
									}
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
						cpuCoresUsageDetails.put(coreId,inner);						
					}					
				}			

			}catch (Exception ex) {
				ex.printStackTrace();
			}			
		}	
		else if(resourceType.equalsIgnoreCase("FreeBSD")){
			try{				
				String line=(String)output.get(0);				 
				StringTokenizer token = new StringTokenizer (line);
				ArrayList<String> aListCpuCores=new ArrayList<>();
				while (token.hasMoreTokens() ){
					String tok = token.nextToken().trim();
					if(tok.length()==0) {
						continue;
					}
					tok=tok.toLowerCase();	
					if(!tok.startsWith("cpu")){
						continue;
					}									
					// Everything after "cpu" in a token such as "cpu12" is kept, so it turns into
					// "CPU_12".
					String cpuCore="CPU"+cpuCoreSeparator+tok.substring(3);
					aListCpuCores.add(cpuCore);					
				}						
				// With no cpu tokens there is nothing to key by, so null is returned rather than
				// an empty map.
				if(aListCpuCores==null || aListCpuCores.size() == 0) {
					return null;
				}								
				ArrayList<String> fieldsLine=convertIntoList((String)output.get(1));
				ArrayList<String> valuesLine=convertIntoList((String)output.get(4));
				if(fieldsLine==null || fieldsLine.size()==0 || valuesLine == null || valuesLine.size()==0) {
					return null;
				}
				int start = fieldsLine.indexOf("us");
				for(int i=0;i<aListCpuCores.size();i++){
					String coreId=aListCpuCores.get(i);
					HashMap inner = new HashMap<>();
					long value = getUsageValForBsd(fieldsLine,valuesLine,"us",start);
					if(value>100) {
						value=100;
					}
					inner.put(cpuCoreAttributes[1], new Long(value));
					value = getUsageValForBsd(fieldsLine,valuesLine,"sy",start);
					if(value>100) {
						value=100;
					}
					inner.put(cpuCoreAttributes[2], new Long(value));
					value = getUsageValForBsd(fieldsLine,valuesLine,"id",start);					
					if(value>100) {
						value=100;
					}
					inner.put(cpuCoreAttributes[4], new Long(value));
					// The inner map is stored before usage is added; this works because the stored
					// map is the same object that is filled in next.
					cpuCoresUsageDetails.put(coreId,inner);
					
					// A missing idle (-1) gives a usage of -1 as well; otherwise usage is 100
					// minus idle, so an idle of 73 gives 27.
					if(value!=-1){
						value=100-value;
						inner.put(cpuCoreAttributes[0], new Long(value));
					} else {
						inner.put(cpuCoreAttributes[0], new Long(-1));
					}
					start=start+3;
				}

			}catch (Exception ex) {
				ex.printStackTrace();
			}				
		}
		return cpuCoresUsageDetails;
	}
	
	/**
	 * Reads caret-separated lines starting "CPU_". The first field is the core id, and the
	 * following fields are values in cpuCoreAttributes order, so "CPU_0,3^40^..." puts 40 under
	 * CpuCoreUsage for key "CPU_3". Fields are not lowercased and must be whole numbers; one that
	 * fails to parse is stored as -1.
	 */
	private static HashMap<String,Object> parseCPUCoreWMIOutput(String resourceType, Vector output){
		HashMap<String,Object> cpuCoresUsageDetails=new HashMap<>();		
		try{
			for(int i=0;i<output.size();i++){
				String eachLine=(String)output.get(i);
				eachLine=eachLine.trim();
				if(eachLine.startsWith("CPU_")){
					ArrayList al = convertIntoList(eachLine,"^",false);
					if(al == null || al.size() == 0) {
						continue;
					}
					HashMap<String,Object> inner = new HashMap<>();
					for(int j=1;j<al.size();j++){
						long l=-1;
						try{
							l=Long.parseLong((String)al.get(j));							
						}catch(Exception ex){
							l=-1;
							ex.printStackTrace();
						}
						inner.put(cpuCoreAttributes[j-1],new Long(l));
					}
					// Multi-part ids are folded by encodeCpuCoreId, so cores in different groups
					// get distinct keys.
					String result = encodeCpuCoreId(((String)al.get(0)).replace("CPU_",""));
					cpuCoresUsageDetails.put("CPU_" + result, inner);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return cpuCoresUsageDetails;
	}
	
	/**
	 * Folds a comma-separated list of integers left to right as group*64+index. "1,5" gives 69,
	 * "1,2,3" gives (1*64+2)*64+3 = 4227, and a single number such as "7" comes back unchanged. If
	 * any part is not an integer, the whole input is returned as given.
	 */
	public static String encodeCpuCoreId(String coreValue){
		try {
			return String.valueOf(Arrays.stream(coreValue.split(","))
                    .map(String::trim)
                    .mapToInt(Integer::parseInt)
                    .reduce((group, index) -> (group * CORES_PER_PROCESSOR_GROUP) + index)
                    .orElse(0));
		} catch (Exception e){
			return coreValue;
		}
	}
	
	/**
	 * Reads "name: values" lines into a string map. The "mem" line supplies total, used and
	 * buffer/cache from its 1st, 2nd and 5th space-separated numbers, and the "swap" line supplies
	 * total and used swap. Any other line stores the first word after its colon under its own
	 * name, so "MemFree: 2048 kB" gives MemFree = 2048. A line missing the expected parts is
	 * logged and skipped.
	 */
	public static HashMap<String,String> parseMemInfoExtOutput(int resID, String resourceType, Vector output){
		HashMap<String,String> memInfo = new HashMap<>();
		String eachLine="";
		for(int i=0;i<output.size();i++){
			try{
				eachLine=(String)output.get(i);
				eachLine=eachLine.trim();
				ArrayList<String> eachLineArray = convertIntoList(eachLine,":",false);
				if(eachLineArray == null || eachLineArray.isEmpty()){
					continue;
				}
				if("mem".equalsIgnoreCase(eachLineArray.get(0))){
					ArrayList<String> memInfoArr = convertIntoList(eachLineArray.get(1)," ",false);
					memInfo.put("totalPhysicalMemory",memInfoArr.get(0));
					memInfo.put("usedmemory",memInfoArr.get(1));
					memInfo.put("buffercache",memInfoArr.get(4));
				} else if("swap".equalsIgnoreCase(eachLineArray.get(0))){
					ArrayList<String> swapInfoArr = convertIntoList(eachLineArray.get(1)," ",false);
					memInfo.put("totalSwapMemory",swapInfoArr.get(0));
					memInfo.put("usedswapmemory",swapInfoArr.get(1));
				}else {
					String value = eachLineArray.get(1).split(" ")[0];
					memInfo.put(eachLineArray.get(0),value);
				}
			}catch(Exception ex) {
				AMLog.serverErr("HostAttrbOutputParser : parseMemInfoExtOutput : Exception occurred for resourceid : "+resID+" with output : "+output+".Exception is "+ex.getMessage());
			}
		}
		return memInfo;
	}
	/**
	 * Reads "<number> <description>" lines into description to rounded number. With
	 * isAIXMemParsing the line splits only at its first space, so "1234 packets received" keys the
	 * whole phrase "packets received". Otherwise every space splits and only the second token
	 * becomes the key. A first token that is not a number stores null, and a one-token line is
	 * logged and skipped.
	 */
	public static HashMap<String,Long> parseNetStatInfoOutput(int resID, String resourceType, Vector output, boolean isAIXMemParsing){
		HashMap<String,Long> netStatInfo = new HashMap<>();
		String eachLine="";
		List<String> eachLineArray = null;
		for(int i=0;i<output.size();i++){
			try {
				eachLine=(String)output.get(i);
				eachLine=eachLine.trim();
				if(isAIXMemParsing) {
					eachLineArray = Arrays.asList(eachLine.split(" ", 2));
				}else {
					eachLineArray = convertIntoList(eachLine," ",false);
				}
				if(eachLineArray == null || eachLineArray.isEmpty()){
					continue;
				}
				String value = eachLineArray.get(0);
				Long valueLong=null;
				try{
					valueLong=Math.round(Double.parseDouble(value));
				}catch (Exception e){
				}
				// A later line with the same key replaces the earlier value.
				netStatInfo.put(eachLineArray.get(1),valueLong);
			} catch(Exception ex) {
				AMLog.serverOut("HostAttrbOutputParser : parseNetStatInfoOutput : Exception occurred for resourceid : "+resID+" with output : "+output+".Exception messsage is "+ex.getMessage());
			}
		}
		return netStatInfo;
		
	}
	/**
	 * Reads per-adapter statistics blocks. A line containing "ETHERNET STATISTICS" starts a new
	 * adapter named by the text in its parentheses. The counter lines that follow are split on
	 * double spaces into "Name: value" pairs stored in that adapter's map. On each line the first
	 * "Packets Dropped" pair becomes "Transmit Dropped", and the first two "Bytes" pairs become
	 * bytes transmitted then received. Link-state pairs keep their text, and every other pair
	 * needs a whole-number value.
	 */
	public static HashMap<String,HashMap<String,Object>> parseNetworkInfoOutput(int resID, String resourceType, Vector output){
		HashMap<String, HashMap<String,Object>> networkInfo = new HashMap<>();
		HashMap<String,Object> temp = null;
		String eachLine="";
		for(int i=0;i<output.size();i++){
			boolean isBytesLineReached=false;
		    try {
				eachLine=(String)output.get(i);
				eachLine=eachLine.trim();
				if(eachLine.indexOf("ETHERNET STATISTICS") != -1) {
					// For a header such as "ETHERNET STATISTICS (ent0) :" this yields "ent0".
					String name = eachLine.substring(eachLine.indexOf("(")+1, eachLine.indexOf(")"));
					temp = new HashMap<>();
					networkInfo.put(name, temp);
				}
				if(eachLine.indexOf("Transmit Errors") != -1 || eachLine.indexOf("Packets Dropped") != -1 || eachLine.indexOf("Current S/W+H/W Transmit Queue Length") != -1 || eachLine.indexOf("CRC Errors") != -1 || eachLine.indexOf("Alignment Errors") != -1 || eachLine.indexOf("DMA Overrun") != -1 || eachLine.indexOf("Logical Port Link") != -1 || eachLine.indexOf("Physical Port Link") != -1 || (eachLine.indexOf("Bytes") != -1 && !isBytesLineReached)) {
					eachLine = eachLine.trim();
					// Splitting on two spaces keeps single-spaced names such as "Packets Dropped"
					// whole, while separating the two columns on a line when they are set apart by
					// a wider gap.
					String[] eachLineArray = eachLine.split("  ");
					int count = 0;
					int bytesMetricCount = 0;
					for (String metric : eachLineArray) {
						try {
							if (!metric.equals("")) {
								String[] value = metric.split(":");
								if (metric.indexOf("Packets Dropped") != -1 && count == 0) {
									temp.put("Transmit Dropped", Long.parseLong(value[1].trim()));
									count++;
								} else if (metric.indexOf("Bytes") != -1 && bytesMetricCount <= 1) {
									if (bytesMetricCount == 0) {
										isBytesLineReached = true;
										temp.put("bytes_transmitted", Long.parseLong(value[1].trim()));
									} else {
										temp.put("bytes_received", Long.parseLong(value[1].trim()));
									}
									bytesMetricCount++;
								} else if (metric.indexOf("Physical Port Link State") != -1 || metric.indexOf("Physical Port Link Status") != -1) {
									temp.put("Physical Port Link State", value[1].trim());
								} else if (metric.indexOf("Logical Port Link State") != -1 || metric.indexOf("Logical Port Link Status") != -1) {
									temp.put("Logical Port Link State", value[1].trim());
								} else {
									temp.put(value[0] != null ? value[0].trim() : value[0], Long.parseLong(value[1].trim()));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}catch(Exception ex) {
				AMLog.serverOut("HostAttrbOutputParser : parseNetworkInfoOutput : Exception occurred for resourceid : "+ resID+ " with output : "+output+". Exception is "+ex.getMessage());
			}
		}
		return networkInfo;
	}
	
	/**
	 * Merges three tables from one combined output into one line per interface. The first line
	 * containing "Name" opens the interface table, and later such lines are skipped. A line with
	 * "LINK" and "MEDIA" opens the link table, "mac statistics" opens the MAC table, and "extended
	 * statistics" only closes the interface table. Each interface from the first table maps to its
	 * row plus state, speed, duplex and media (or four "-1"s) and the MAC address (or "N/A").
	 * parseSolarisNetworkInterfaceAndGetAllInterfaceInfo relies on this column order.
	 */
	public static Map<String, String> parseNetworkInterfaceOutput(Vector<String> combinedOutput) throws Exception {
		Map<String, String> netstatDetails = new HashMap<>();
		Map<String, String[]> dladmDetails = new HashMap<>();
		Map<String, String> macDetails = new HashMap<>();

		boolean inNetstatSection = false;
		boolean inDladmSection = false;
		boolean inMacSection = false;
		boolean firstNetstatHeaderSkipped = false;

		for (String line : combinedOutput) {
			line = line.trim();

			if (line.isEmpty()) {
				continue;
			}

			if (line.contains("Name") && !firstNetstatHeaderSkipped) {
				inNetstatSection = true;
				inDladmSection = false;
				inMacSection = false;
				firstNetstatHeaderSkipped = true;
				continue;
			} else if (line.contains("Name") && firstNetstatHeaderSkipped) {
				continue;
			}

			if (line.contains("LINK") && line.contains("MEDIA")) {
				inDladmSection = true;
				inNetstatSection = false;
				inMacSection = false;
				continue;
			}

			if (line.contains("mac statistics")) {
				inMacSection = true;
				inNetstatSection = false;
				inDladmSection = false;
				continue;
			}

			if (line.contains("extended statistics")) {
				inNetstatSection = false; // Ignore extended statistics
				continue;
			}

			if (inNetstatSection) {
				// Rows starting with "lo" are left out, and only the first row for each interface
				// name is kept.
				if (line.startsWith("lo")) {
					continue;
				}
				String[] parts = line.split("\\s+");
				if (parts.length > 0) {
					String interfaceName = parts[0];
					if (!netstatDetails.containsKey(interfaceName)) {
						netstatDetails.put(interfaceName, line);
					}
				}
			} else if (inDladmSection) {
				String[] parts = line.split("\\s+");
				// Rows with fewer than six columns are ignored. Columns 1 to 4 are read as media,
				// state, speed and duplex, then stored reordered as state, speed, duplex, media.
				if (parts.length >= 6) {
					String interfaceName = parts[0];
					String media = parts[1];
					String state = parts[2];
					String speed = parts[3];
					String duplex = parts[4];
					dladmDetails.put(interfaceName, new String[] { state, speed, duplex, media });
				}
			} else if (inMacSection) {
				String[] parts = line.split("\\s+");
				// The MAC address is taken from the third column of the row.
				if (parts.length >= 3) {
					String interfaceName = parts[0];
					String macAddress = parts[2];
					macDetails.put(interfaceName, macAddress);
				}
			}
		}

		Map<String, String> finalOutput = new HashMap<>();
		// Only interfaces from the first table reach the result; link or MAC rows for other names
		// are dropped.
		for (Map.Entry<String, String> entry : netstatDetails.entrySet()) {
			String interfaceName = entry.getKey();
			StringBuilder interfaceInfo = new StringBuilder(entry.getValue());

			if (dladmDetails.containsKey(interfaceName)) {
				String[] details = dladmDetails.get(interfaceName);
				interfaceInfo.append(" ").append(details[0]).append(" ").append(details[1]).append(" ")
						.append(details[2]).append(" ").append(details[3]);
			} else {
				interfaceInfo.append(" ").append("-1").append(" ").append("-1").append(" ").append("-1").append(" ")
						.append("-1");
			}
			String macAddress = macDetails.getOrDefault(interfaceName, "N/A");
			interfaceInfo.append(" ").append(macAddress);

			finalOutput.put(interfaceName, interfaceInfo.toString());
		}
		return finalOutput;
	}
	
	/**
	 * Turns the merged lines from parseNetworkInterfaceOutput into DTOs by position. Columns 0 to
	 * 9 come from the interface table: name, MTU, network, address, packet and error counters,
	 * collisions and queue. Columns 10 to 12 are state, speed and duplex, and the media and MAC
	 * columns after them are not read. Byte counters are set to -1. An interface without link data
	 * still parses, with status "-1" and speed -1. A line with too few columns or a non-numeric
	 * count is skipped, and a failed merge is logged and gives an empty list.
	 */
	public static List<NetworkInterfaceDTO> parseSolarisNetworkInterfaceAndGetAllInterfaceInfo(Integer resourceId,
			String osType, Vector output) {
		Map<String, String> sunInterfaceOutput = new HashMap<>();

		try {
			sunInterfaceOutput = parseNetworkInterfaceOutput(output);
		} catch (Exception e) {
			AMLog.serverErr(
					"HostAttrbOutputParser : parseSolarisNetworkInterfaceAndGetAllInterfaceInfo : Exception occurred for resourceId : "
							+ resourceId + " with output : " + output + ". Exception is " + e.getMessage());
			e.printStackTrace();
		}

		AMLog.serverOut(
				"HostAttrbOutputParser : parseSolarisNetworkInterfaceAndGetAllInterfaceInfo : for resourceId " + resourceId+ ", sunInterfaceOutput is "+sunInterfaceOutput.toString());
		
		List<NetworkInterfaceDTO> overallNetworkList = new ArrayList<>();

		for (Map.Entry<String, String> entry : sunInterfaceOutput.entrySet()) {
			String line = entry.getValue();
			String[] parts = line.trim().split("\\s+");
			NetworkInterfaceDTO interfaceInfo = new NetworkInterfaceDTO();
			
			try {
				interfaceInfo.setInterfaceName(parts[0]);
				interfaceInfo.setMtu(Long.parseLong(parts[1]));
				interfaceInfo.setNetworkAddress(parts[2]);
				interfaceInfo.setIpAddress(parts[3]);
				interfaceInfo.setReceivedPackets(Long.parseLong(parts[4]));
				interfaceInfo.setReceivedErrors(Long.parseLong(parts[5]));
				interfaceInfo.setTransmittedPackets(Long.parseLong(parts[6]));
				interfaceInfo.setTransmittedErrors(Long.parseLong(parts[7]));
				interfaceInfo.setCollisions(Long.parseLong(parts[8]));
				interfaceInfo.setQueueLength(Long.parseLong(parts[9]));
				interfaceInfo.setStatus(parts[10]);
				interfaceInfo.setSpeed(Long.parseLong(parts[11]));
				interfaceInfo.setDuplex(parts[12]);
				interfaceInfo.setReceivedBytes(-1L);
				interfaceInfo.setTransmittedBytes(-1L);
				
				overallNetworkList.add(interfaceInfo);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		AMLog.serverOut("HostAttrbOutputParser : parseSolarisNetworkInterfaceInfo : for resourceid : " + resourceId+", "
				+ "Network Interface Output List" + overallNetworkList.toString());

	    return overallNetworkList;
	}
	/**
	 * Chooses a time-sync parser by OS type. Linux uses the status-line parser. AIX uses the
	 * query-variable parser when a global configuration flag is on, and the colon-pair parser
	 * otherwise. Other OS types return null, not an empty map.
	 */
	public static HashMap<String,String> parseNTPStatus(int resID, String resourceType, Vector output){
		if("Linux".equalsIgnoreCase(resourceType)){
			return parseNTPStatusForLinux(resID,output);
		}else if("AIX".equalsIgnoreCase(resourceType)){
			if(DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
				return parseNTPQCmdOutput(resID, output);
			}else {
				return parseNTPStatusForAIX(resID,output);
			}
		}
		return null;
	}
	
	/**
	 * Stores every line made of exactly two colon-separated parts as key to value. First it checks
	 * the first non-blank of the first two lines for a known error phrase, and if one is found the
	 * map stays empty. Every colon splits, so a value containing its own colon gives three parts
	 * and that line is skipped.
	 */
	public static HashMap<String,String> parseNTPStatusForAIX(int resID,Vector output){
		HashMap<String,String> ntpStatus = new HashMap<>();
		
		if(output.isEmpty()) {
			return ntpStatus;
		}
		
		String firstLine = output.get(0).toString().toLowerCase();

		// the first line may be blank; check the next one instead
		if(firstLine.trim().isEmpty() && output.size() > 1) {
			firstLine = output.get(1).toString().toLowerCase();
		}
		
		ArrayList<String> errorMsgList = new ArrayList<String>();
		errorMsgList.add("not found");
		errorMsgList.add("not root, cannot access");
		errorMsgList.add("request could not be passed");
		
		for(String errorMsg : errorMsgList) {
			if(firstLine.contains(errorMsg)) {
				return ntpStatus;
			}
		}
		
		for(int i = 0; i < output.size(); i++) {
			ArrayList<String> eachLineArray = convertIntoList(output.get(i).toString(),":",false);
			if(eachLineArray == null || eachLineArray.isEmpty() || eachLineArray.size() != 2){
				continue;
			}
			ntpStatus.put(eachLineArray.get(0), eachLineArray.get(1));
		}
		
		return ntpStatus;
	}
	
	/**
	 * Parses the status and stratum values from ntpq command output.
	 */
	private static HashMap<String, String> parseNTPQCmdOutput(int resID, Vector output) {
		// Collects "status=" and "stratum=" values from any line, with a later occurrence
		// overwriting an earlier one. The status value runs to the end of its line, while stratum
		// stops at the next comma, so "stratum=3, precision=-20" gives 3. The result holds "Sys
		// stratum", or "-1" when it is not a number, and "status" as synchronised or
		// unsynchronised. It stays empty when neither value was found or the permission error
		// appears.
		HashMap<String, String> ntpStatus = new HashMap<>();

		if (output.isEmpty()) {
			return ntpStatus;
		}

		String firstLine = output.get(0).toString().toLowerCase();

		// the first line may be blank; check the next one instead
		if (firstLine.trim().isEmpty() && output.size() > 1) {
			firstLine = output.get(1).toString().toLowerCase();
		}

		AMLog.serverOut(new StringBuilder(HostAttrbOutputParser.class.getSimpleName())
				.append(" : parseNTPQCmdOutput : for resourceid : ").append(resID)
				.append(", NTP command output is ").append(output).toString());

		// not privileged to execute this command
		if (firstLine.contains("file access permissions do not allow")) {
			AMLog.serverOut(new StringBuilder(HostAttrbOutputParser.class.getSimpleName())
					.append(" : parseNTPQCmdOutput :: returning due to permission error").toString());
			return ntpStatus;
		}

		HashMap<String, String> ntpqAttrs = new HashMap<>();
		try {
			List<String> tokens = Arrays.asList("status", "stratum");
			for (Object obj : output) {
				String line = (String) obj;
				for (String token : tokens) {
					String startToken = token + "=";
					if (line.contains(startToken)) {
						int startIndex = line.indexOf(startToken) + startToken.length();
						int endIndex = line.length();
						// For a line "status=x leap_none, sync_ntp, clock_sync" the kept status is
						// everything after "status=", and its sync_ntp later marks the host as
						// synchronised.
						if (token.equals("stratum") && line.indexOf(",", startIndex) != -1) {
							endIndex = line.indexOf(",", startIndex);
						}
						String value = line.substring(startIndex, endIndex).trim();
						if (!value.isEmpty()) {
							ntpqAttrs.put(token, value);
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.serverErr(new StringBuilder(HostAttrbOutputParser.class.getSimpleName())
					.append(" : parseNTPQCmdOutput : Exception occurred while parsing the NTP output for resourceid : ")
					.append(resID).append(" with output : ").append(output).append(". Exception is ")
					.append(e.getMessage()).toString());
			e.printStackTrace();
		}

		if (!ntpqAttrs.isEmpty()) {
			if (ntpqAttrs.containsKey("stratum")) {
				String value = ntpqAttrs.get("stratum");
				long stratumValue = -1;
				try {
					stratumValue = Long.parseLong(value);
				} catch (NumberFormatException e) {
					AMLog.serverErr(
							new StringBuilder(HostAttrbOutputParser.class.getSimpleName())
									.append(" : parseNTPQCmdOutput : Invalid stratum value :: resourceid : ")
									.append(resID).append(" :: value : ").append(value).append(" :: ExMsg: ")
									.append(e.getMessage()).toString());
				}
				ntpStatus.put("Sys stratum", String.valueOf(stratumValue));
			}

			// a status containing sync_ntp means synchronised, anything else unsynchronised
			String status = ntpqAttrs.get("status");
			if (status != null && status.toLowerCase().contains("sync_ntp")) {
				ntpStatus.put("status", "synchronised");
			} else {
				ntpStatus.put("status", "unsynchronised");
			}
		}

		AMLog.serverOut(new StringBuilder(HostAttrbOutputParser.class.getSimpleName())
				.append(" : parseNTPQCmdOutput : for resourceid : ").append(resID)
				.append(", Parsed output is ").append(ntpqAttrs)
				.append(". Values to insert:: ").append(ntpStatus).toString());
		return ntpStatus;
	}
		
	/**
	 * Reads the first output line as the target host's current time and returns it with this
	 * server's time and the target's zone label. For Linux both times are epoch milliseconds, and
	 * the zone is "GMT" followed by the offset. For AIX both are Date objects, and the zone is
	 * built from the zone code in the line. Other OS types, empty output and parse failures leave
	 * the map empty or only partly filled.
	 */
	public static HashMap<String, Object> parseCurrentDateTimeForCLI(int resID, String resourceType, Vector output) {
		HashMap<String, Object> dateTimeDetails = new HashMap<>();
		if(output.isEmpty()) {
			return dateTimeDetails;
		}
		String cmdOutput = (String) output.get(0);
		if ("Linux".equalsIgnoreCase(resourceType)) {
			// expected: <month> <day> <HH:mm:ss> <year> <offset>
			try {
				// Single spaces separate the fields, and the last one must be an offset
				// ZoneOffset.of accepts, such as "+05:30", "+0530" or "-07". The 'GMT'XXX pattern
				// then writes it back, so "+0530" becomes "GMT+05:30".
				String[] splitDate = cmdOutput.split(" ");
				int month = Integer.parseInt(splitDate[0]);
				int dayOfMonth = Integer.parseInt(splitDate[1]);
				int hour = Integer.parseInt(splitDate[2].split(":")[0]);
				int minute = Integer.parseInt(splitDate[2].split(":")[1]);
				int second = Integer.parseInt(splitDate[2].split(":")[2]);
				int year = Integer.parseInt(splitDate[3]);
				String gmtoffset = splitDate[4];
				ZonedDateTime zonedDateTime = ZonedDateTime.of(year, month, dayOfMonth, hour, minute, second, 0,
						ZoneOffset.of(gmtoffset));
				long targetDate = zonedDateTime.toEpochSecond();
				// localDate is this server's clock at parse time, in the same millisecond unit as
				// targetDate.
				long localDate = ZonedDateTime.now().toEpochSecond();
				DateTimeFormatter dtformat = DateTimeFormatter.ofPattern("'GMT'XXX");
				String targetZone = dtformat.format(zonedDateTime);
				dateTimeDetails.put("targetDate", targetDate * 1000);
				dateTimeDetails.put("localDate", localDate * 1000);
				dateTimeDetails.put("targetZone", targetZone);
			}catch (Exception e) {
				AMLog.serverOut(new StringBuilder().append(HostAttrbOutputParser.class.getSimpleName())
						.append(" : parseCurrentDateTimeForCLI : Exception occurred for resourceid : ").append(resID)
						.append(" with output ").append(output).append(". Exception is ").append(e.getMessage()).toString());
				e.printStackTrace();
			}

		} else if ("AIX".equalsIgnoreCase(resourceType)) {
			// Tue Dec 10 12:22:12 HKT 2024 HKT +08
			String pattern = "E MMM dd HH:mm:ss z yyyy";
			String zonePattern = "Z";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
			Date date = null;
			// To handle some non-recognized tz Identifiers
			if (SecurityUtil.isValid(cmdOutput) && cmdOutput.contains("HKG")) {
				cmdOutput = cmdOutput.replace("HKG", "HKT");
			}
			try{
				try {
					// DateFormat.parse(String) stops once the pattern is satisfied, so the text
					// after the year is ignored.
					date = simpleDateFormat.parse(cmdOutput);
				} catch (Exception ex) {
					ex.printStackTrace();
					AMLog.serverOut(new StringBuilder().append(HostAttrbOutputParser.class.getSimpleName())
							.append(" : parseCurrentDateTimeForCLI : Exception occurred for resourceid : ")
							.append(resID).append(" with output ").append(output).append(". Exception is ")
							.append(ex.getMessage()).toString());
				}
				// If parsing failed, date is still null. It is stored as null, and the later
				// format call throws into the outer catch, so targetZone and localDate are not
				// set.
				dateTimeDetails.put("targetDate", date);
				
				String splittedDateArr[] = cmdOutput.split(" ");
				// The zone code is the second-to-last token, so a line ending "HKT +08" gives
				// "HKT". TimeZone.getTimeZone falls back to GMT for an id it does not know, which
				// gives the offset +0000.
				String zoneCode = splittedDateArr[splittedDateArr.length - 2];
					
				simpleDateFormat = new SimpleDateFormat(zonePattern);
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone(zoneCode));
				String gmtOffset = simpleDateFormat.format(date);
				
				// Formatting with "Z" gives an offset such as "+0800"; prefixing "GMT" and
				// inserting a colon at index 6 turns it into "GMT+08:00".
				StringBuilder gmtWithOffset = new StringBuilder("GMT").append(gmtOffset).insert(6, ":");
				dateTimeDetails.put("targetZone", gmtWithOffset.toString());

				Date localDate = new Date(System.currentTimeMillis());
				dateTimeDetails.put("localDate", localDate);
			}catch (Exception e) {
				AMLog.serverOut(new StringBuilder().append(HostAttrbOutputParser.class.getSimpleName())
						.append(" : parseCurrentDateTimeForCLI : Exception occurred for resourceid : ").append(resID)
						.append(" with output ").append(output).append(". Exception is ").append(e.getMessage()).toString());
				e.printStackTrace();
			}
		}
		return dateTimeDetails;
	}
	
	public static HashMap<String,String> parseNTPStatusForLinux(int resID,Vector output){
		HashMap<String,String> ntpStatus = new HashMap<>();
		
		if(output.isEmpty()) {
			return ntpStatus;
		}
		// Sample ntpstat output:
		// synchronised to NTP server (203.0.113.1) at stratum 3
		//    time correct to within 28 ms
		//    polling server every 1024 s
		// Unable to talk to NTP daemon. Is it running?
		// ntpstat: command not found
		
		if(((String) output.get(0)).trim().isEmpty()) {
			// A blank first line is removed from the caller's vector itself, so the first real
			// line is index 0 in the switch below.
			output.remove(0);
		}
		
		for(int i=0;i<output.size();i++){
			try{
				String eachLine=(String)output.get(i);
				eachLine=eachLine.trim();
				switch (i){
					case 0:
						String lowerCaseLine = eachLine.toLowerCase();
						if(lowerCaseLine.contains("not found") || lowerCaseLine.contains("unable to talk to ntp daemon") || lowerCaseLine.contains("ntpstat")){
							return ntpStatus;
						}
						String status = eachLine.split(" ")[0];
						ntpStatus.put("Status", status);
						if("synchronised".equalsIgnoreCase(status)){
						int startInd = eachLine.indexOf(" to ") + 4;
						int endInd = eachLine.indexOf(" at ");
						if(startInd != -1 && endInd != -1) {
							String hostNameStr = eachLine.substring(startInd,endInd);
							ntpStatus.put("HostName", hostNameStr);
							// For a line ending " at stratum 3" only the digits are kept, giving
							// "3".
							String stratum = eachLine.substring(endInd).replaceAll("[^0-9]", "");
						    ntpStatus.put("Stratum", stratum);
						}
						} else {
							return ntpStatus;
						}
						break;
					case 1:
						String timeCorrect = eachLine.replaceAll("[^0-9]", "");
						ntpStatus.put("TimeCorrect", timeCorrect);
						break;
					case 2:
						String pollingInterval = eachLine.replaceAll("[^0-9]", "");
						ntpStatus.put("PollingInterval", pollingInterval);
						break;
				}
			}catch(Exception e){
				AMLog.serverOut(new StringBuilder()
				.append(HostAttrbOutputParser.class.getSimpleName())
				.append(" : parseNTPStatusForLinux : : Exception occurred for resourceid : ")
				.append(resID).append(" with output ").append(output)
				.append(". Exception is ").append(e.getMessage())
				.toString());
				e.printStackTrace();
			}
		}
		return ntpStatus;		
	}
	
	/**
	 * Parse NTP status for chrony process
	 * @param resID
	 * @param output
	 * @return
	 */
	public static HashMap<String, String> parseNTPStatusChrony(int resID, Vector output) {
		// Reads "Key : value" tracking lines and keeps five keys. Reference ID becomes HostName
		// and Stratum is kept as is. System time is converted from seconds to rounded
		// milliseconds, so "0.002 seconds" gives 2, and Update interval is rounded to whole
		// seconds. Leap status maps "Normal" to synchronised and any value containing "Not" to
		// unsynchronised, and keeps other values as they are. Only the text between the first and
		// second colon is used, and a line without a colon is logged and skipped.
		HashMap<String, String> ntpStatus = new HashMap<>();

		if (output.isEmpty()) {
			return ntpStatus;
		}
		// A blank first line is removed from the caller's vector, and the error check then looks
		// only at the new first line.
		if (((String) output.get(0)).trim().isEmpty()) {
			output.remove(0);
		}
		String eachLine = ((String) output.get(0)).trim();
		String lowerCaseLine = eachLine.toLowerCase();
		if (lowerCaseLine.contains("not found") || lowerCaseLine.contains("unable to talk to ntp daemon")
				|| lowerCaseLine.contains("cannot talk to daemon")) {
			return ntpStatus;
		}

		for (int i = 0; i < output.size(); i++) {
			try {
				eachLine = ((String) output.get(i)).trim();
				String[] ntpOutput = eachLine.split(":");
				String key = ntpOutput[0].trim();
				String value = ntpOutput[1].trim();
				switch (key) {
				case "Reference ID":
					ntpStatus.put("HostName", value);
					break;
				case "Stratum":
					ntpStatus.put("Stratum", value);
					break;
				case "System time":
					String timeCorrect = value.split(" ")[0];
					long time = Math.round(Double.parseDouble(timeCorrect) * 1000);
					ntpStatus.put("TimeCorrect", String.valueOf(time));
					break;
				case "Update interval":
					String pollingInterval = value.split(" ")[0];
					long intervel = Math.round(Double.parseDouble(pollingInterval));
					ntpStatus.put("PollingInterval", String.valueOf(intervel));
					break;
				case "Leap status":
					if ("Normal".equals(value)) {
						ntpStatus.put("Status", "synchronised");
					} else if (value.indexOf("Not") != -1) {
						ntpStatus.put("Status", "unsynchronised");
					} else {
						ntpStatus.put("Status", value);
					}
					break;
				}
			} catch (Exception e) {
				AMLog.serverOut(new StringBuilder()
				.append(HostAttrbOutputParser.class.getSimpleName())
				.append(" : parseNTPStatusChrony : Exception occurred for resourceid : ")
				.append(resID).append(" with output ").append(output)
				.append(". Exception is ").append(e.getMessage()).toString());
				e.printStackTrace();
			}
		}
		return ntpStatus;
	}
	
	/**
	 * Parses combined NTP Chrony Sources and Source Statistics output
	 * 
	 * @param resID  Resource ID
	 * @param output Combined output from chronyc sources -n and chronyc sourcestats
	 *               -n
	 * @return array of two lists - one for sources and one for sourcestats
	 */
	public static ArrayList[] parseCombinedChronySourcesOutput(int resID, Vector output) {
		// Lines before the delimiter go to the sources table, and lines after it go to the source
		// statistics. Without a delimiter everything counts as sources, and the statistics list
		// comes back empty. The returned array always has two elements, in that order.
		Vector sourcesOutput = new Vector();
		Vector sourceStatsOutput = new Vector();
		boolean foundDelimiter = false;

		// Split the combined output into two vectors using the delimiter
		if (output != null) {
			for (int i = 0; i < output.size(); i++) {
				String line = (String) output.get(i);
				if ("===CHRONY_SOURCESTATS===".equals(line.trim())) {
					foundDelimiter = true;
					continue;
				}
				if (!foundDelimiter) {
					sourcesOutput.add(line);
				} else {
					sourceStatsOutput.add(line);
				}
			}
		}

		// Parse each part separately
		ArrayList<HashMap<String, String>> sourcesList = parseChronySourcesOutput(resID, sourcesOutput);
		ArrayList<HashMap<String, String>> sourceStatsList = parseChronySourceStatsOutput(resID, sourceStatsOutput);

		return new ArrayList[] { sourcesList, sourceStatsList };
	}

	/**
	 * Parses Chrony Sources output (chronyc sources -n)
	 * 
	 * @param resID  Resource ID
	 * @param output output lines
	 * @return ArrayList containing HashMaps with server information
	 */
	public static ArrayList<HashMap<String, String>> parseChronySourcesOutput(int resID, Vector output) {
		// Nothing is read until a header line starting "MS", "210" or "==". After that, every line
		// with at least five columns gives the server from its second column and reach from its
		// fifth, and shorter lines are skipped. A trailing ">" is cut from the server name.
		ArrayList<HashMap<String, String>> sourcesList = new ArrayList<>();
		if (output == null || output.isEmpty()) {
			return sourcesList;
		}

		try {
			boolean headerPassed = false;

			for (int i = 0; i < output.size(); i++) {
				String eachLine = ((String) output.get(i)).trim();
				if (eachLine.isEmpty()) {
					continue;
				}
				// Skip header lines
				if (eachLine.startsWith("MS") || eachLine.startsWith("210") || eachLine.startsWith("==")) {
					headerPassed = true;
					continue;
				}
				// Process data lines after header
				if (headerPassed) {
					String[] parts = eachLine.split("\\s+");
					if (parts.length >= 5) {
						HashMap<String, String> sourceData = new HashMap<>();
						String serverName = parts[1].trim();
						if (serverName.endsWith(">")) {
							serverName = serverName.substring(0, serverName.length() - 1);
						}
						String reach = parts[4].trim();
						sourceData.put("ServerName", serverName); // Column 2 (index 1)
						sourceData.put("Reach", reach); // Column 5 (index 4)
						sourcesList.add(sourceData);
					}
				}
			}
		} catch (Exception e) {
				AMLog.serverOut(new StringBuilder()
				.append(HostAttrbOutputParser.class.getSimpleName())
				.append(" : parseChronySourcesOutput : Exception occurred for resourceid : ")
				.append(resID).append(" with output ").append(output)
				.append(". Exception is ").append(e.getMessage())
				.toString());
				e.printStackTrace();
		}
		return sourcesList;
	}

	/**
	 * Parses Chrony Source Statistics output (chronyc sourcestats -n)
	 * 
	 * @param resID  Resource ID
	 * @param output output lines
	 * @return ArrayList containing HashMaps with server statistics
	 */
	public static ArrayList<HashMap<String, String>> parseChronySourceStatsOutput(int resID, Vector output) {
		// Works like parseChronySourcesOutput, but each row after a header gives server, NP and NR
		// from its first three columns, and rows with fewer than three are skipped.
		ArrayList<HashMap<String, String>> sourceStatsList = new ArrayList<>();
		if (output == null || output.isEmpty()) {
			return sourceStatsList;
		}

		try {
			boolean headerPassed = false;

			for (int i = 0; i < output.size(); i++) {
				String eachLine = ((String) output.get(i)).trim();

				if (eachLine.isEmpty()) {
					continue;
				}
				// Skip header lines
				if (eachLine.startsWith("Name/IP") || eachLine.startsWith("210") || eachLine.startsWith("==")) {
					headerPassed = true;
					continue;
				}
				// Process data lines after header
				if (headerPassed) {
					String[] parts = eachLine.split("\\s+");
					if (parts.length >= 3) {
						HashMap<String, String> sourceStatsData = new HashMap<>();
						String serverName = parts[0].trim();
						if (serverName.endsWith(">")) {
							serverName = serverName.substring(0, serverName.length() - 1);
						}
						sourceStatsData.put("ServerName", serverName);
						sourceStatsData.put("NP", parts[1].trim());
						sourceStatsData.put("NR", parts[2].trim());
						sourceStatsList.add(sourceStatsData);
					}
				}
			}
		} catch (Exception e) {
				AMLog.serverOut(new StringBuilder()
				.append(HostAttrbOutputParser.class.getSimpleName())
				.append(" : parseChronySourceStatsOutput : Exception occurred for resourceid : ")
				.append(resID).append(" with output ").append(output)
				.append(". Exception is ").append(e.getMessage())
				.toString());
				e.printStackTrace();
		}
		return sourceStatsList;
	}
	
	/**
	 * Parses combined GPU output from Linux (NVIDIA + AMD)
	 * Output is prefixed by delimiter lines:
	 * ===NVIDIA_GPU===
	 * ===AMD_GPU===
	 * @param resID Resource ID
	 * @param output Combined output from nvidia-smi and rocm-smi
	 * @return ArrayList of HashMaps with GPU attributes
	 */
	public static ArrayList<HashMap<String, String>> parseCombinedGPUOutput(int resID, Vector output) {
		// Marker lines switch the current section, and lines before the first marker are dropped.
		// The second vendor section is tried as JSON first and as CSV only when the JSON parser
		// returns no GPUs, which includes JSON that fails to parse. GPUs from the first section
		// always come before those from the second.
		ArrayList<HashMap<String, String>> gpuList = new ArrayList<>();
		Vector nvidiaOutput = new Vector();
		Vector amdOutput = new Vector();
		int section = 0; // 0=none, 1=nvidia, 2=amd

		if(output != null) {
			for(int i = 0; i < output.size(); i++) {
				String line = (String) output.get(i);
				if("===NVIDIA_GPU===".equals(line.trim())) {
					section = 1; continue;
				}
				if("===AMD_GPU===".equals(line.trim())) {
					section = 2; continue;
				}
				if(section == 1) nvidiaOutput.add(line);
				else if(section == 2) amdOutput.add(line);
			}
		}

		gpuList.addAll(parseNvidiaSmiOutput(resID, nvidiaOutput));
		if(!amdOutput.isEmpty()) {
			ArrayList<HashMap<String, String>> amdList = parseRocmSmiJsonOutput(resID, amdOutput);
			if(amdList.isEmpty()) {
				amdList = parseAmdSmiCsvOutput(resID, amdOutput);
			}
			gpuList.addAll(amdList);
		}
		return gpuList;
	}

	/**
	 * Parses AMD SMI CSV output.
	 * @param resID Resource ID
	 * @param output Raw amd-smi CSV output
	 * @return ArrayList of HashMaps with GPU attributes
	 */
	public static ArrayList<HashMap<String, String>> parseAmdSmiCsvOutput(int resID, Vector output) {
		// The first comma-separated line with a column whose name contains "gpu" becomes the
		// header. Each later comma line with at least two fields is one GPU. Columns are found by
		// name fragment, so they may appear in any order. Memory above 10,000,000 is treated as
		// bytes, and free memory is total minus used. A missing memory percentage is computed from
		// used and total, so 4096 of 16384 MB gives 25.
		ArrayList<HashMap<String, String>> gpuList = new ArrayList<>();
		if(output == null || output.isEmpty()) {
			return gpuList;
		}

		try {
			String[] header = null;
			for(int i = 0; i < output.size(); i++) {
				String eachLine = ((String) output.get(i)).trim();
				if(eachLine.isEmpty() || !eachLine.contains(",")) {
					continue;
				}

				String[] parts = eachLine.split(",");
				if(header == null) {
					// Lines before the header are skipped even when they contain commas.
					if(findCsvColumn(parts, "gpu") != -1) {
						header = parts;
					}
					continue;
				}

				if(parts.length < 2) {
					continue;
				}

				HashMap<String, String> gpuData = new HashMap<>();
				// The same "gpu" fragment that chose the header finds the index column, the first
				// column whose name contains "gpu".
				String index = getCsvValue(parts, header, "gpu");
				String name = getCsvValue(parts, header, "device_name", "card_series", "product_name");
				if(name == null || name.isEmpty()) {
					name = "AMD GPU";
				}

				gpuData.put("GPUName", index + "-" + name);
				gpuData.put("Vendor", "AMD");
				gpuData.put("GPUUtil", toRoundedLongString(getCsvValue(parts, header, "gpu_util", "gfx_activity", "gpu_use")));

				long memTotalMB = csvValueToMB(getCsvValue(parts, header, "vram_total_mb", "vram_total"));
				long memUsedMB = csvValueToMB(getCsvValue(parts, header, "vram_used_mb", "vram_used"));
				long memFreeMB = (memTotalMB >= 0 && memUsedMB >= 0) ? (memTotalMB - memUsedMB) : -1;
				gpuData.put("MemTotal", String.valueOf(memTotalMB));
				gpuData.put("MemUsed", String.valueOf(memUsedMB));
				gpuData.put("MemFree", String.valueOf(memFreeMB));

				String memUtil = toRoundedLongString(getCsvValue(parts, header, "mem_util", "umc_activity", "mem_use"));
				if("-1".equals(memUtil) && memTotalMB > 0 && memUsedMB >= 0) {
					memUtil = String.valueOf(Math.round((memUsedMB * 100.0) / memTotalMB));
				}
				gpuData.put("MemUtil", memUtil);
				gpuData.put("Temperature", toRoundedLongString(getCsvValue(parts, header, "temp_c", "edge_temperature", "hotspot_temperature", "temperature")));

				String amdPower = getCsvValue(parts, header, "power_w", "socket_power", "graphics_package_power");
				String amdPowerLimit = getCsvValue(parts, header, "power_limit", "power_cap");
				gpuData.put("PowerDraw", toRoundedLongString(amdPower));
				gpuData.put("PowerLimit", toRoundedLongString(amdPowerLimit));
				gpuData.put("FanSpeed", toRoundedLongString(getCsvValue(parts, header, "fan_percent", "fan_speed")));
				gpuData.put("SMClock", toRoundedLongString(getCsvValue(parts, header, "gfx_clock_mhz", "gfx_clk", "sclk")));
				gpuData.put("MemClock", toRoundedLongString(getCsvValue(parts, header, "mem_clock_mhz", "mem_clk", "mclk")));
				gpuData.put("PowerDrawPct", computePercent(amdPower, amdPowerLimit));
				gpuData.put("SMClockPct", "-1");
				gpuData.put("MemClockPct", "-1");
				gpuData.put("ComputeMode", "-");
				gpuData.put("DisplayStatus", "-");
				gpuData.put("PersistenceMode", "-");

				gpuList.add(gpuData);
			}
		} catch(Exception e) {
			AMLog.serverOut(new StringBuilder()
					.append(HostAttrbOutputParser.class.getSimpleName())
					.append(" : parseAmdSmiCsvOutput : Exception occurred for resourceid : ")
					.append(resID).append(" with output ").append(output)
					.append(". Exception is ").append(e.getMessage()).toString());
			e.printStackTrace();
		}
		return gpuList;
	}

	/**
	 * Returns the position of the first header column whose trimmed, lowercased name contains a
	 * fragment. Each fragment is tried against all columns before the next, and fragments must be
	 * lowercase to match. -1 means none matched.
	 */
	private static int findCsvColumn(String[] header, String... nameFragments) {
		for(String fragment : nameFragments) {
			for(int i = 0; i < header.length; i++) {
				if(header[i].trim().toLowerCase(Locale.ENGLISH).contains(fragment)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the trimmed cell under the first matching column, or null when no column matches or
	 * the row is shorter than that position.
	 */
	private static String getCsvValue(String[] row, String[] header, String... nameFragments) {
		int idx = findCsvColumn(header, nameFragments);
		if(idx == -1 || idx >= row.length) {
			return null;
		}
		return row[idx].trim();
	}

	// Values above 10,000,000 are taken as bytes and converted to MB
	private static long csvValueToMB(String value) {
		String rounded = toRoundedLongString(value);
		if("-1".equals(rounded)) {
			return -1;
		}
		// 17179869184 / (1024*1024) gives 16384, while a value of 16384 passes through unchanged;
		// non-numeric input has already returned -1.
		long parsed = Long.parseLong(rounded);
		return parsed > 10_000_000 ? Math.round(parsed / (1024.0 * 1024.0)) : parsed;
	}

	/**
	 * Parses NVIDIA SMI CSV output.
	 * Expected CSV fields:
	 * index,driver_version,name,uuid,utilization.gpu,utilization.memory,
	 * memory.total,memory.used,memory.free,temperature.gpu,power.draw,power.limit,
	 * fan.speed,clocks.current.sm,clocks.current.memory,pstate,
	 * clocks.max.sm,clocks.max.memory,compute_mode,display_active,persistence_mode
	 *
	 * @param resID Resource ID
	 * @param output Raw nvidia-smi CSV output
	 * @return ArrayList of HashMaps containing GPU attributes
	 */
	public static ArrayList<HashMap<String, String>> parseNvidiaSmiOutput(int resID, Vector output) {
		// Reads one GPU from each comma-separated line with at least 16 fields, taking values by
		// fixed position as listed above. Fields 16 to 20 are optional and default to -1 or "-"
		// when absent. Lines without commas and shorter lines are skipped.
		ArrayList<HashMap<String, String>> gpuList = new ArrayList<>();
		if(output == null || output.isEmpty()) {
			return gpuList;
		}
		try {
			for(int i = 0; i < output.size(); i++) {
				String eachLine = ((String) output.get(i)).trim();
				if(eachLine.isEmpty() || !eachLine.contains(",")) {
					continue;
				}
				String[] parts = eachLine.split(",");
				if(parts.length < 16) {
					continue;
				}
				HashMap<String, String> gpuData = new HashMap<>();
				String index = parts[0].trim();
				String name = parts[2].trim();
				gpuData.put("GPUName", index + "-" + name);
				gpuData.put("Vendor", "NVIDIA");
				gpuData.put("GPUUtil", toRoundedLongString(parts[4]));
				gpuData.put("MemUtil", toRoundedLongString(parts[5]));
				gpuData.put("MemTotal", toRoundedLongString(parts[6]));
				gpuData.put("MemUsed", toRoundedLongString(parts[7]));
				gpuData.put("MemFree", toRoundedLongString(parts[8]));
				gpuData.put("Temperature", toRoundedLongString(parts[9]));
				// toRoundedLongString maps "N/A" readings to "-1", and computePercent then returns -1.
				gpuData.put("PowerDraw", toRoundedLongString(parts[10]));
				gpuData.put("PowerLimit", toRoundedLongString(parts[11]));
				gpuData.put("FanSpeed", toRoundedLongString(parts[12]));
				gpuData.put("SMClock", toRoundedLongString(parts[13]));
				gpuData.put("MemClock", toRoundedLongString(parts[14]));
				
				// Extra attributes for percentages and mode statuses
				// Fields: 15=PState, 16=MaxSm, 17=MaxMem, 18=Compute, 19=Display, 20=Persist
				String smClockMax = parts.length > 16 ? parts[16] : null;
				String memClockMax = parts.length > 17 ? parts[17] : null;
				
				// Percentages use rounded values: a draw of 75.5 against a limit of 300 becomes 76
				// * 100 / 300, which rounds to 25.
				gpuData.put("PowerDrawPct", computePercent(parts[10], parts[11]));
				gpuData.put("SMClockPct", computePercent(parts[13], smClockMax));
				gpuData.put("MemClockPct", computePercent(parts[14], memClockMax));
				
				gpuData.put("ComputeMode", cleanStatus(parts.length > 18 ? parts[18] : null));
				gpuData.put("DisplayStatus", cleanStatus(parts.length > 19 ? parts[19] : null));
				gpuData.put("PersistenceMode", cleanStatus(parts.length > 20 ? parts[20] : null));
				
				gpuList.add(gpuData);
			}
		} catch(Exception e) {
			AMLog.serverOut(new StringBuilder()
					.append(HostAttrbOutputParser.class.getSimpleName())
					.append(" : parseNvidiaSmiOutput : Exception occurred for resourceid : ")
					.append(resID).append(" with output ").append(output)
					.append(". Exception is ").append(e.getMessage()).toString());
			e.printStackTrace();
		}
		return gpuList;
	}

	/**
	 * Parses ROCm SMI JSON output.
	 * Each top-level element "cardN" contains a nested object of GPU metrics.
	 *
	 * @param resID Resource ID
	 * @param output Raw rocm-smi JSON output (may span multiple lines)
	 * @return ArrayList of HashMaps containing GPU attributes
	 */
	public static ArrayList<HashMap<String, String>> parseRocmSmiJsonOutput(int resID, Vector output) {
		// Joins the lines from the first one starting with "{" into one JSON text, then reads each
		// top-level key starting with "card" as one GPU. Keys are sorted as strings, so "card10"
		// comes before "card2". Values are looked up by lowercase key fragment. Memory is given in
		// bytes and converted to MB, and a missing memory percentage is computed from used and
		// total as in the CSV parser.
		ArrayList<HashMap<String, String>> gpuList = new ArrayList<>();
		if(output == null || output.isEmpty()) {
			return gpuList;
		}
		try {
			StringBuilder jsonBuilder = new StringBuilder();
			for(int i = 0; i < output.size(); i++) {
				String eachLine = ((String) output.get(i)).trim();
				if(jsonBuilder.length() == 0 && !eachLine.startsWith("{")) {
					continue;
				}
				jsonBuilder.append(eachLine);
			}

			if(jsonBuilder.length() == 0) {
				return gpuList;
			}

			// Text that is not valid JSON throws here, so the method returns an empty list and
			// parseCombinedGPUOutput falls back to the CSV parser.
			JSONObject rocmJson = new JSONObject(jsonBuilder.toString());
			List<String> cardKeys = new ArrayList<>();
			Iterator<String> it = rocmJson.keys();
			while(it.hasNext()) {
				String key = it.next();
				if(key.toLowerCase(Locale.ENGLISH).startsWith("card")) {
					cardKeys.add(key);
				}
			}
			Collections.sort(cardKeys);

			for(String cardKey : cardKeys) {
				Object cardValue = rocmJson.get(cardKey);
				if(!(cardValue instanceof JSONObject)) {
					continue;
				}
				JSONObject card = (JSONObject) cardValue;
				HashMap<String, String> gpuData = new HashMap<>();
				// The index is the key without "card", so "card1" gives "1".
				String index = cardKey.toLowerCase(Locale.ENGLISH).replace("card", "").trim();
				String name = getRocmSmiValue(card,
						"card series",
						"card model",
						"device name",
						"card sku");
				if(name == null || name.isEmpty()) {
					name = "AMD GPU";
				}
				gpuData.put("GPUName", index + "-" + name);
				gpuData.put("Vendor", "AMD");
				gpuData.put("GPUUtil", toRoundedLongString(getRocmSmiValue(card, "gpu use (%)")));

				String memTotalBytes = getRocmSmiValue(card, "vram total memory");
				String memUsedBytes = getRocmSmiValue(card, "vram total used memory");
				long memTotalMB = bytesToMB(memTotalBytes);
				long memUsedMB = bytesToMB(memUsedBytes);
				long memFreeMB = (memTotalMB >= 0 && memUsedMB >= 0) ? (memTotalMB - memUsedMB) : -1;
				gpuData.put("MemTotal", String.valueOf(memTotalMB));
				gpuData.put("MemUsed", String.valueOf(memUsedMB));
				gpuData.put("MemFree", String.valueOf(memFreeMB));

				String memUtil = toRoundedLongString(getRocmSmiValue(card,
						"gpu memory use (%)",
						"gpu memory allocated (vram%)"));
				if("-1".equals(memUtil) && memTotalMB > 0 && memUsedMB >= 0) {
					memUtil = String.valueOf(Math.round((memUsedMB * 100.0) / memTotalMB));
				}
				gpuData.put("MemUtil", memUtil);
				gpuData.put("Temperature", toRoundedLongString(getRocmSmiValue(card,
						"temperature (sensor edge)",
						"temperature (sensor junction)",
						"temperature")));
				gpuData.put("PowerDraw", toRoundedLongString(getRocmSmiValue(card,
						"average graphics package power",
						"current socket graphics package power")));
				String amdPowerLimit = getRocmSmiValue(card, "max graphics package power");
				gpuData.put("PowerLimit", toRoundedLongString(amdPowerLimit));
				gpuData.put("FanSpeed", toRoundedLongString(getRocmSmiValue(card, "fan speed (%)")));
				gpuData.put("SMClock", toRoundedLongString(getRocmSmiValue(card, "sclk clock speed")));
				gpuData.put("MemClock", toRoundedLongString(getRocmSmiValue(card, "mclk clock speed")));
				gpuData.put("PowerDrawPct", computePercent(getRocmSmiValue(card,
						"average graphics package power",
						"current socket graphics package power"), amdPowerLimit));
				gpuData.put("SMClockPct", "-1");
				gpuData.put("MemClockPct", "-1");

				gpuData.put("ComputeMode", "-");
				gpuData.put("DisplayStatus", "-");
				gpuData.put("PersistenceMode", "-");

				gpuList.add(gpuData);
			}
		} catch(Exception e) {
			AMLog.serverOut(new StringBuilder()
					.append(HostAttrbOutputParser.class.getSimpleName())
					.append(" : parseRocmSmiJsonOutput : Exception occurred for resourceid : ")
					.append(resID).append(" with output ").append(output)
					.append(". Exception is ").append(e.getMessage()).toString());
			e.printStackTrace();
		}
		return gpuList;
	}

	/**
	 * Tries each fragment in order and returns the value of the first key whose lowercase form
	 * contains it, so a broader fragment listed later applies only when the specific ones are
	 * absent. A JSON null comes back as the text "null", which toRoundedLongString turns into -1.
	 */
	private static String getRocmSmiValue(JSONObject card, String... keyFragments) {
		for(String fragment : keyFragments) {
			Iterator<String> it = card.keys();
			while(it.hasNext()) {
				String key = it.next();
				if(key.toLowerCase(Locale.ENGLISH).contains(fragment)) {
					Object value = card.get(key);
					if(value != null) {
						return String.valueOf(value).trim();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Extracts the first number in the text and rounds it half up: "250.5 W" gives "251", "-3.2"
	 * gives "-3" and "12 %" gives "12". Null, blank, "N/A", "not supported" and text without
	 * digits give "-1".
	 */
	private static String toRoundedLongString(String value) {
		if(value == null) {
			return "-1";
		}
		String cleaned = value.trim();
		if(cleaned.isEmpty() || cleaned.contains("N/A") || cleaned.toLowerCase(Locale.ENGLISH).contains("not supported")) {
			return "-1";
		}
		Matcher matcher = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(cleaned);
		if(matcher.find()) {
			try {
				return String.valueOf(Math.round(Double.parseDouble(matcher.group())));
			} catch(NumberFormatException e) {
				return "-1";
			}
		}
		return "-1";
	}

	/**
	 * Rounds both inputs first, then returns value * 100 / max, rounded. A missing side, or a max
	 * of zero or less, gives "-1".
	 */
	private static String computePercent(String value, String maxValue) {
		String valStr = toRoundedLongString(value);
		String maxStr = toRoundedLongString(maxValue);
		if("-1".equals(valStr) || "-1".equals(maxStr)) {
			return "-1";
		}
		double max = Double.parseDouble(maxStr);
		if(max <= 0) {
			return "-1";
		}
		return String.valueOf(Math.round((Double.parseDouble(valStr) * 100.0) / max));
	}

	/**
	 * Returns the trimmed status text, or "-" for null, blank, "N/A" and "not supported" values.
	 */
	private static String cleanStatus(String value) {
		if(value == null) {
			return "-";
		}
		String cleaned = value.trim();
		if(cleaned.isEmpty() || cleaned.contains("N/A") || cleaned.toLowerCase(Locale.ENGLISH).contains("not supported")) {
			return "-";
		}
		return cleaned;
	}

	/**
	 * Divides a byte count by 1048576 and rounds, so 8589934592 gives 8192; null, blank or
	 * non-numeric input gives -1.
	 */
	private static long bytesToMB(String bytesValue) {
		if(bytesValue == null || bytesValue.trim().isEmpty()) {
			return -1;
		}
		try {
			return Math.round(Double.parseDouble(bytesValue.trim()) / (1024.0 * 1024.0));
		} catch(NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Keeps only lines starting "CONF_NLB" and splits them on colons. The first part is the key,
	 * and the value is the second part only when there are exactly two parts. Otherwise the value
	 * is "-", which covers a key with no value and a value containing a colon.
	 */
	public static HashMap<String,String> parseNLBValue(int resID, String resourceType, Vector output) {
		HashMap<String,String> nlbDetails = new HashMap<>();
		try {
			for(int i = 0; i < output.size(); i++) {
				String eachLine=(String)output.get(i);
				eachLine=eachLine.trim();
				if(eachLine.startsWith("CONF_NLB")) {
					ArrayList<String> eachLineArray = convertIntoList(eachLine,":",false);
					if(eachLineArray != null && !eachLineArray.isEmpty()) {
						nlbDetails.put(eachLineArray.get(0), eachLineArray.size() == 2 ? eachLineArray.get(1) : "-");
					}
				}
			}
		} catch(Exception ex) {
			AMLog.serverOut(new StringBuilder()
			.append(HostAttrbOutputParser.class.getSimpleName())
			.append(" : parseNLBValue : : Exception occurred for resourceid : ")
			.append(resID).append(" with output ").append(output)
			.append(". Exception is ").append(ex.getMessage())
			.toString());
			ex.printStackTrace();
		}
		return nlbDetails;
	}
	
	/**
	 * Parses the target and local date/time from comma separated output.
	 * @param resID
	 * @param output
	 * @return
	 */
	public static HashMap<String,Object> parseCurrentDateTimeValue(int resID, Vector output) {
		// Vector.toString joins elements as "[a, b, ...]", so stripping the brackets and splitting
		// on commas rebuilds the fields. The 4th and 5th pieces must read "name = M/d/yyyy H:m:s
		// zone". The zone label is the third space-separated word of the target string. Missing
		// pieces or unparsable dates are logged before anything is stored, leaving the map empty.
		HashMap<String,Object> currentDateTime = new HashMap<>();
		try {
			String outputString = output.toString();
			outputString = outputString.substring(1,outputString.length()-1);
			
			String[] outputArr = outputString.split(",");
			
			// Single-letter fields in this pattern accept both one- and two-digit forms, such as 1
			// or 01.
			DateFormat dateFormat = new SimpleDateFormat("M/d/yyyy H:m:s z");
			String targetDateStr = outputArr[3].trim().split(" = ")[1];
			String localDateStr = outputArr[4].trim().split(" = ")[1];
			
			Date targetDate = new Date();
			Date localDate = new Date();
			
			targetDate = dateFormat.parse(targetDateStr);
			localDate = dateFormat.parse(localDateStr);
			
			currentDateTime.put("targetDate", targetDate);
			currentDateTime.put("localDate", localDate);
			currentDateTime.put("targetZone", targetDateStr.split(" ")[2]);
		} catch(Exception e) {
			AMLog.serverOut(new StringBuilder()
			.append(HostAttrbOutputParser.class.getSimpleName())
			.append(" : parseCurrentDateTimeValue : Exception occurred for resourceid : ").append(resID)
			.append(" with output ").append(output)
			.append(". Exception is ").append(e.getMessage())
			.toString());
			e.printStackTrace();
		}
		return currentDateTime;
	}
	
	/**
	 * Reads "PHYDISK^<disk>^<v1>^...^<v5>" lines into one map per disk, with the five values in
	 * diskStatsAttributes order. Each attribute is summed across disks into "Total Disk IO". A
	 * value that fails to parse is stored as -1 for that disk and sets that attribute's total to
	 * -1. The total is added only when SecurityUtil.isValidMap accepts it.
	 */
	private static HashMap<String,Object> parseWinPhysicalStatsVal(String resourceType, Vector output){
		String[] diskStatsAttributes = {"ReadsPerSecond","WritesPerSecond","TransfersPerSecond","AvgDiskQueueLength","PercentDiskTime"};
		HashMap<String,Object> physicalDiskStats=new HashMap<>();
		HashMap total = new HashMap();
		try{				
			for(int i=0;i<output.size();i++){
				String eachLine=(String)output.get(i);
				eachLine=eachLine.trim();
				if(eachLine.startsWith("PHYDISK^")){
					ArrayList al = convertIntoList(eachLine,"^",false);
					if(al == null || al.size() == 0) {
						continue;
					}
					HashMap inner=new HashMap();
					for(int j=2;j<al.size();j++){
						long l=-1;
						try{
							String value = (String)al.get(j);
							int idx = value.lastIndexOf(",");
							// Text from the last comma on is dropped, so "3,5" reads as 3.
							if(idx > 0) {
								value = value.substring(0,idx);
							}
							l=Math.round(Double.parseDouble(value));							
						}catch(Exception ex){
							l=-1;
							ex.printStackTrace();
						}
						inner.put(diskStatsAttributes[j-2]	,new Long(l));
						if(l!=-1 && total.containsKey(diskStatsAttributes[j-2])) {
							Long totalValue = (Long) total.get(diskStatsAttributes[j-2]);
							total.put(diskStatsAttributes[j-2], (totalValue+l));
						} else if(l!=-1) {
							total.put(diskStatsAttributes[j-2], new Long(l));
						} else {
							total.put(diskStatsAttributes[j-2], new Long(-1));
						}
					}
					physicalDiskStats.put((String)al.get(1), inner);
				}
			}
			if(SecurityUtil.isValidMap(total)) {
				physicalDiskStats.put("Total Disk IO", total);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return physicalDiskStats;
	}
	
	/**
	 * Returns null for null or empty output, and an empty map for OS types other than Linux and
	 * AIX. On Linux it starts at the first average line naming cswch/s. Each average header naming
	 * cswch/s or majflt/s recomputes column positions, and the data line after it supplies those
	 * two columns, stored under their column names. On AIX the second token of the first line
	 * starting "average" is stored as cswch/s, so "Average 812.6" gives 813.
	 */
	public static HashMap<String,Long> parseKernelInfoOutput(int resID, String resourceType, Vector output){
		HashMap<String,Long> kernelInfo = new HashMap<>();
		if(output == null || output.size() == 0) {
			return null;
		}
		
		String[] fields = null;
		//	Sample output
		// 07/08/2024 12:10:29 PM      cswch/s
		// Average:     490.84     62.57
		
		if ("linux".equalsIgnoreCase(resourceType)) {
			fields = new String[] {"average|media|average:|media:","cswch/s","majflt/s"};
			try {
				int lastIdxFieldLine = getLastIdxOfFieldLine(output, fields, 1 );
				if(lastIdxFieldLine == -1)
				{
					return kernelInfo;
				}
				int[] fieldsIdx  = null;
				boolean isFieldMatchDone = false;
				for (int i = lastIdxFieldLine; i < output.size(); i++) {
					String line = (String) output.get(i);
					line = line.trim().toLowerCase();
					
					if(line.isEmpty()) {
						continue;
					}
					
					// Entries 0 and 1 of the prefix list ("average" and "media") also cover the
					// forms with a colon, since this is a prefix test.
					ArrayList<String> splittedValues = convertIntoList(fields[0], "|",false);
					if ((line.startsWith(splittedValues.get(0)) || line.startsWith(splittedValues.get(1)))
							&& (line.indexOf(fields[1]) > 0 || line.indexOf(fields[2]) > 0)) {
						isFieldMatchDone = false;
					}
					if (!isFieldMatchDone) {
						fieldsIdx = getIndex(line, fields);
						isFieldMatchDone = true;
						continue;
					} 
					else if (isFieldMatchDone) {
						if(fieldsIdx == null || fieldsIdx.length == 0) {
							return kernelInfo;
						}
						ArrayList al = convertIntoList(line);
						if (al == null || al.size() == 0) {
							continue;
						}
						if (fieldsIdx[1]!=-1) {
							// A value that fails to parse is still stored, as -1.
							Long valueLong=-1L;
							try{
								String value = (String)al.get(fieldsIdx[1]);
								int idx = value.lastIndexOf(",");
								if(idx>0){
									value=value.substring(0, idx);
								}	
								valueLong=Math.round(Double.parseDouble(value));
							} catch (Exception ex) {								
							}
							kernelInfo.put(fields[1],valueLong);
							// Clearing the slot means only the first data line after a header
							// supplies this value; a later header recomputes the slots.
							fieldsIdx[1] = -1;
						}
						if (fieldsIdx[2]!=-1) {
							Long valueLong=-1L;
							try{
								String value = (String)al.get(fieldsIdx[2]);
								int idx = value.lastIndexOf(",");
								if(idx>0){
									value=value.substring(0, idx);
								}	
								valueLong=Math.round(Double.parseDouble(value));								
							} catch (Exception ex) {								
							}
							kernelInfo.put(fields[2],valueLong);	
							fieldsIdx[2] = -1;
						}
					}
				}
			} catch (Exception e) {
				AMLog.serverOut(new StringBuilder()
				.append(HostAttrbOutputParser.class.getSimpleName())
				.append(" : parseKernelInfoOutput : Exception occurred for resourceid : ").append(resID)
				.append(" with output ").append(output)
				.append(". Exception is ").append(e.getMessage())
				.toString());
				e.printStackTrace();
			}
			return kernelInfo;
		}
		else if ("aix".equalsIgnoreCase(resourceType)) {
			fields = new String[] {"average|average:","average","" };
			int lastIdxFieldLine = getLastIdxOfFieldLine(output, fields, 1);
			if(lastIdxFieldLine == -1)
			{
				return kernelInfo;
			}
			String line = (String) output.get(lastIdxFieldLine);
			String[] splittedValues = line.trim().split("\\s+");
			try{
				if(splittedValues.length >= 2){
					double ctxtSwtch = Double.parseDouble(removeCommaInNumber(splittedValues[1]));
					kernelInfo.put("cswch/s",Math.round(ctxtSwtch));
				}
			} catch(Exception e) {
				AMLog.serverErr(new StringBuilder()
				.append(HostAttrbOutputParser.class.getSimpleName())
				.append(" : parseKernelInfoOutput : Exception occurred while parsing cswch/s for resourceid : ").append(resID)
				.append(" with output ").append(output)
				.append(". Exception is ").append(e.getMessage())
				.toString());
			}
			return kernelInfo;
		}
		else{
			return kernelInfo;
		}
	}
	
	
	/**
	 * Reads per-device disk tables for Linux and SUN, and returns null for other OS types, empty
	 * output or a missing header. It starts at the first "device" header containing the
	 * utilisation column. Every such header recomputes column positions, and each row after it
	 * updates that device's map, so a later interval overwrites earlier values. It stores queue
	 * length and percent busy. Linux also gets latency (the await column, or else read and write
	 * waits averaged by their rates) and the separate read and write waits.
	 */
	private static HashMap<String,Object> parseDiskIOStatsOutputs(String resourceType, Vector output){		
		if(output == null || output.size() == 0) {
			return null;
		}		
		String[] fields = null;
		HashMap diskIOStatsAttrbs = null;
		if(resourceType.equalsIgnoreCase("Linux")){
			fields = new String[]{"device|device:","avgqu-sz|aqu-sz","%util","await","r_await","w_await","r/s","w/s"};
		}
		else if(resourceType.equalsIgnoreCase("SUN")){
			// SUN tables supply only the queue wait and %b columns; the empty names never match,
			// so the latency and wait slots stay -1.
			fields = new String[]{"device","wait","%b","","","","",""};
		}	
		else{
			return diskIOStatsAttrbs;
		}		
		try{
			int lastIdxFieldLine = getLastIdxOfFieldLine(output, fields, 2 );
			if(lastIdxFieldLine == -1)
			{
				return diskIOStatsAttrbs;
			}
			int[] fieldsIdx  = null;
			boolean isFieldMatchDone = false;
			for (int i = lastIdxFieldLine; i < output.size(); i++) {
				String line = (String) output.get(i);
				line = line.trim().toLowerCase();
				ArrayList<String> splittedArr = convertIntoList(fields[0],"|",false);
				// Only the first prefix ("device") is tested here, and it also matches "device:".
				if (line.startsWith(splittedArr.get(0)) && line.indexOf(fields[2]) > 0 ) {
					isFieldMatchDone = false;
				}
				if (!isFieldMatchDone) {
					fieldsIdx = getIndex(line, fields);
					isFieldMatchDone = true;
					continue;
				} 
				else if (isFieldMatchDone) {
					if(fieldsIdx == null || fieldsIdx.length == 0) {
						return diskIOStatsAttrbs;
					}
					ArrayList al = convertIntoList(line);
					if (al == null || al.size() == 0) {
						continue;
					}
					if (diskIOStatsAttrbs == null) {
						diskIOStatsAttrbs = new HashMap<>();
					}
					// Device names come back lowercased, because convertIntoList lowercases every
					// token.
					String device = (String) al.get(fieldsIdx[0]);
					HashMap inner = (HashMap) diskIOStatsAttrbs.get(device);
					if (inner == null) {
						inner = new HashMap<>();
						diskIOStatsAttrbs.put(device, inner);
					}
					if (fieldsIdx[1] != -1) {
						long value = -1;
						try {
							String s1 = (String) al.get(fieldsIdx[1]);
							int idx = s1.lastIndexOf(",");
							if(idx>0){
								s1=s1.substring(0, idx);
							}	
							value = Math.round(Double.parseDouble(s1));
						} catch (Exception ex) {
							value = -1;
						}
						inner.put("AvgDiskQueueLength", new Long(value));
					}
					if (fieldsIdx[2] != -1) {
						long value = -1;
						try {
							String s1 = (String) al.get(fieldsIdx[2]);
							int idx = s1.lastIndexOf(",");
							if(idx>0){
								s1=s1.substring(0, idx);
							}	
							value = Math.round(Double.parseDouble(s1));
						} catch (Exception ex) {
							value = -1;
						}
						inner.put("PercentDiskTime", new Long(value));
					}					
					// A direct await column wins; the weighted form below is used only when await
					// is absent and all four read/write columns exist.
					if (fieldsIdx[3] != -1) {
						long value = -1;
						try {
							String s1 = (String) al.get(fieldsIdx[3]);
							int idx = s1.lastIndexOf(",");
							if(idx>0){
								s1=s1.substring(0, idx);
							}	
							value = Math.round(Double.parseDouble(s1));
						} catch (Exception ex) {
							value = -1;
						}
						inner.put("AvgDiskLatency", new Long(value));
					}
					else if(fieldsIdx[4] != -1 && fieldsIdx[5] != -1 && fieldsIdx[6] != -1 && fieldsIdx[7] != -1) {
						// r_await, w_await, r_s, w_s
						long value = -1;
						// Weighted by rate: 10 reads/s at 2 ms and 30 writes/s at 6 ms give (10*2
						// + 30*6) / 40 = 5; with no I/O at all, latency is 0.
						try {
							String r_s = (String) al.get(fieldsIdx[6]);
							r_s = removeCommaInNumber(r_s);
							String w_s = (String) al.get(fieldsIdx[7]);
							w_s = removeCommaInNumber(w_s);
							String r_await = (String) al.get(fieldsIdx[4]);
							r_await = removeCommaInNumber(r_await);
							String w_await = (String) al.get(fieldsIdx[5]);
							w_await = removeCommaInNumber(w_await);
							double totaIOPS = Double.parseDouble(r_s) + Double.parseDouble(w_s);
							if(totaIOPS != 0) {
								double await= (Double.parseDouble(r_s) * Double.parseDouble(r_await) + Double.parseDouble(w_s) * Double.parseDouble(w_await)) / totaIOPS;
								value=Math.round(await);
							}else {
								value = 0;
							}
						} catch(Exception ex) {
							AMLog.serverOut("Exception while calculating the Average disk latency attribute");
							value = -1;
						}
						inner.put("AvgDiskLatency", new Long(value));
					}
					// read and write wait times
					if(fieldsIdx[4] != -1) {
						long value = -1;
						try {
							String s1 = (String) al.get(fieldsIdx[4]);
							int idx = s1.lastIndexOf(",");
							if(idx>0){
								s1=s1.substring(0, idx);
							}
							value = Math.round(Double.parseDouble(s1));
						} catch (Exception ex) {
							value = -1;
						}
						inner.put("ReadWaitTime", new Long(value));
					}
					if(fieldsIdx[5] != -1) {
						long value = -1;
						try {
							String s1 = (String) al.get(fieldsIdx[5]);
							int idx = s1.lastIndexOf(",");
							if(idx>0){
								s1=s1.substring(0, idx);
							}
							value = Math.round(Double.parseDouble(s1));
						} catch (Exception ex) {
							value = -1;
						}
						inner.put("WriteWaitTime", new Long(value));
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}				
		return diskIOStatsAttrbs;
	}
	
	/**
	 * Every line of exactly three non-blank tokens with no leading space becomes an entry, and
	 * other lines are ignored. The first token names the disk, the second is stored rounded as
	 * PercentDiskTime and the third as AvgDiskQueueLength. "hdisk0 12.6 0" gives 13 and 0, and a
	 * token that is not a number gives -1.
	 */
	private static HashMap<String,Object> parseAIXDiskIOStatsOutputs(String resourceType, Vector output){
		if(output == null || output.size() == 0) {
			return null;
		}
		HashMap diskIOStatsAttrbs = new HashMap();
		HashMap inner = null;
		Pattern pattern = Pattern.compile("^(\\S+)\\s+(\\S+)\\s+(\\S+)$");
		for (Iterator<String> iterator = output.iterator(); iterator.hasNext();) {
			long tmp_act = -1;
			long queueFull=-1;
			String element = iterator.next();
			Matcher matcher = pattern.matcher(element);
			if (matcher.matches()) {
				String key = matcher.group(1);	
				inner = new HashMap<>();
				diskIOStatsAttrbs.put(key, inner);
				try {
					tmp_act = Math.round(Double.parseDouble(matcher.group(2)));
				} catch (Exception e) {
					tmp_act = -1;
				}
				inner.put("PercentDiskTime", tmp_act);				
				try {
					queueFull = Math.round(Double.parseDouble(matcher.group(3)));
				} catch (Exception e) {
					queueFull = -1;
				}
				inner.put("AvgDiskQueueLength", queueFull);				
			}
		}
		return diskIOStatsAttrbs;
	}
	
	
	/**
	 * Maps each field name to its token position in the lowercased, whitespace-split line. A field
	 * may list alternatives with "|", and the first alternative present wins, so for "Average: CPU
	 * %usr %sys" the field "%user|%usr" gets 2. Names not found stay -1, as do all fields when the
	 * line is empty.
	 */
	private static int[] getIndex(String line, String[] fields){
		int[] fieldsIdx = new int[fields.length];
		try{
			for(int i =0; i <fieldsIdx.length; i++){
				fieldsIdx[i]=-1;
			}
			ArrayList al = convertIntoList(line);
			if(al == null || al.size() == 0){
				return fieldsIdx;
			}
			for(int i=0;i<fields.length;i++){
				ArrayList al_fields=convertIntoList(fields[i], "|");
				for(int j=0;j<al_fields.size();j++){
					String field = (String)al_fields.get(j);
					int idx  = al.indexOf(field);
					if(idx!=-1){
						fieldsIdx[i]=idx;
						break;
					}
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}		
		return fieldsIdx;
	}
	
	/**
	 * Whitespace-split, lowercased tokens.
	 */
	private static ArrayList<String> convertIntoList(String line){
		ArrayList<String> returnList = convertIntoList(line,"default");
		return returnList;
	}
	
	/**
	 * Tokens split on any character in separator, lowercased.
	 */
	private static ArrayList<String> convertIntoList(String line, String separator){
		ArrayList<String> returnList = convertIntoList(line,separator,true);
		return returnList;
	}
	
	/**
	 * Splits with StringTokenizer, so separator is a set of delimiter characters rather than a
	 * string, and "default" means whitespace. Tokens are trimmed, blank ones are dropped and
	 * lowercasing is optional. Null input prints the error and returns an empty list, never null.
	 */
	public static ArrayList<String> convertIntoList(String line, String separator, boolean lowerCase){
		StringTokenizer token = null;
		ArrayList<String> returnList = new ArrayList<>();
		try {
			if(separator.equals("default")) {
				token = new StringTokenizer (line);
			}else {
				token = new StringTokenizer (line,separator);
			}
			while (token.hasMoreTokens() ){
				String tok = token.nextToken().trim();
				if(tok.length()==0) {
					continue;
				}
				if(lowerCase) {
					tok=tok.toLowerCase();
				}
				returnList.add(tok);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return returnList;
	}

	

	/**
	 * For telnet and ssh, removes from outputLines itself every line not containing "up^" in any
	 * case, and returns that same vector. For WMI it returns a new one-element vector holding the
	 * first line ending " secs", lowercased and trimmed, or the input unchanged when there is
	 * none. Other modes and empty input return the input as is.
	 */
	private static Vector getReqValLine(String monMode, Vector outputLines){		
		if(outputLines == null || outputLines.size() == 0) {
			return outputLines;
		}
		Vector requiredLine = new Vector<>();
		try{
			if(monMode.equalsIgnoreCase("telnet") || monMode.equalsIgnoreCase("ssh")) {
				for (int i = 0; i < outputLines.size(); i++) {
					String s = (String) outputLines.get(i);
					s = s.trim().toLowerCase();
					if (s.length() == 0 || s.indexOf("up^") == -1) {
						outputLines.remove(i);
						// Stepping i back keeps the index on the element that slid into the
						// removed slot.
						i--;
						continue;
					}
				}
				return outputLines;
			} else if (monMode.equalsIgnoreCase("wmi")) {
				for (int i = 0; i < outputLines.size(); i++) {
					String s = (String) outputLines.get(i);
					s = s.trim().toLowerCase();
					if (s.endsWith(" secs")) { // 48 days 11 hours 9 minutes 55 secs
						requiredLine.add(s);
						return requiredLine;
					}
				}
				return outputLines;
			}else {
				return outputLines;
			}		
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return outputLines;
		
	}

	
	/**
	 * Finds field in the names line, starting at position start, and reads the value at the same
	 * position in the values line, dropping text from its last comma. A field not found from start
	 * on, a position beyond the values, or a non-numeric value gives -1.
	 */
	private static long getUsageValForBsd(ArrayList fl, ArrayList vl, String field, int start){
		try{
			Vector flVec = new Vector(fl);
			int idx=flVec.indexOf(field,start);
			String usage = (String)vl.get(idx);	
			if(!isValidStr(usage)){
				return -1;
			}
			try{
				idx = usage.lastIndexOf(",");
				if(idx>0){
					usage = usage.substring(0, idx);
				}
				double d=Double.parseDouble(usage);
				long l = Math.round(d);
				return l;
			} catch (Exception e){
				return -1;
			}
		}catch (Exception e){
			return -1;
		}
	}
	
	/**
	 * False for null, blank, or the text "null" in any case.
	 */
	private static boolean isValidStr(String s){
		if(s==null){
			return false;
		}
		s=s.trim();
		if(s.length()==0 || s.equalsIgnoreCase("null")){
			return false;
		}
		return true;
	}

	/**
	 * Returns the index of the first line, not the last, whose lowercased text starts with one of
	 * the "|"-separated prefixes in fields[0] and contains fields[indexToCheck] anywhere. Returns
	 * -1 when no line does.
	 */
	private static int getLastIdxOfFieldLine(Vector outputLines, String[] fields, int indexToCheck) {
		int lastIdx = -1;
		if (fields == null) {
			return lastIdx;
		}
		for (int i = 0; i < outputLines.size(); i++) {
			String line = (String) outputLines.get(i);
			line = line.trim().toLowerCase();
			ArrayList al_fields = convertIntoList(fields[0],"|");
			for (int j = 0; j < al_fields.size(); j++) {
				String field = (String) al_fields.get(j);
				if ((line.startsWith(field) && line.indexOf(fields[indexToCheck]) >= 0)) {
					return i;
				} else {
					continue;
				}
			}
		}
		return lastIdx;
	}
	
	
	/**
	 * Counts average lines that name cpu. From the second such line until a third appears, every
	 * line of exactly three tokens stores its second token as key and its third as value. The map
	 * is created on the second header line, so null comes back when fewer than two headers exist.
	 */
	private static HashMap getInterruptsPerSec(String restype,Vector output) {
		int count =0;
		HashMap intrs = null;
		for (int i = 0; i < output.size(); i++) {
			String line = (String) output.get(i);
			String line_lc = line.toLowerCase();
			if (line_lc.startsWith("average:") && line_lc.indexOf("cpu") != -1) {
				count++;
			}
			if (count == 2) {
				if (intrs == null) {
					intrs = new HashMap<>();
				}
				// This is the Interrupts/s
				else {
					
					StringTokenizer tokens = new StringTokenizer(line);
					if (tokens.countTokens() == 3) {
						tokens.nextToken();						
						String key = tokens.nextToken();
						
						String val = tokens.nextToken();						
						intrs.put(key, val);
					}					
				}
			}
		}
		return intrs;
	}

	public static void main(String args[]){
	}
	
	/**
	 * Groups "key value" lines into one map per adapter, splitting at the first whitespace run so
	 * the value keeps its spaces. A "##END##" line closes the current adapter, and a last group
	 * without the marker is still added. One-word lines are ignored, and a repeated key overwrites
	 * within a group. A null or negative resourceId returns an empty list without reading.
	 */
	public static List<Map<String, String>> parseFibreChannelStatusOutput(Integer resourceId, String resourceName,
	        String osType,
	        Vector<String> outputForCmd) {
	    List<Map<String, String>> adapterList = new ArrayList<>();
	    if (resourceId == null || resourceId < 0) {
	        return adapterList;
	    }
	    Map<String, String> currentAdapterData = new HashMap<>();
	    for (String line : outputForCmd) {
	        try {                       
	            line = line.trim();           
	            if (line.equals("##END##")) {
	                if (!currentAdapterData.isEmpty()) {
	                    adapterList.add(currentAdapterData);
	                    currentAdapterData = new HashMap<>(); // Reset for next card
	                }               
	                 continue;
	            }   
	          String[] parts = line.split("\\s+", 2);
	            if (parts.length == 2) {
	                String key = parts[0];
	                String value = parts[1];
	                currentAdapterData.put(key, value);
	            }               
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    if (!currentAdapterData.isEmpty()) {
	        adapterList.add(currentAdapterData);
	    }
	    AMLog.serverOut(new StringBuilder("HostAttrbOutputParser : parseFibreChannelStatusOutput : for resourceid : ").append(resourceId).append(" , output is ").append(adapterList.toString()).toString());
	    return adapterList;
	}
	
	/**
	 * Lines before the first one starting "IDENTIFIER" are ignored, and that header's words become
	 * the keys of every record; it must have at least six. Each later line splits into at most as
	 * many pieces as there are names, so the last column keeps its spaces. The third and fourth
	 * columns are type and class codes, replaced by labels from ERROR_TYPES and ERROR_CLASSES, so
	 * "P" and "H" become PERMANENT and HARDWARE. A line with too few pieces is logged with its
	 * number and skipped.
	 */
	public static List<Map<String, String>> parseErrptHardwareLogOutput(Integer resourceId, String resourceName,
	        String osType,
	        Vector outputForCmd) {
		AMLog.serverOut(new StringBuilder("HostAttrbOutputParser :: parseErrptHardwareLogOutput  :: Raw output for resourceId : ").append(resourceId).append(", output is ").append(outputForCmd).toString());

		List<Map<String, String>> dataList = new ArrayList<>();
		String[] fieldNames=null,fields = null;
		String line=null;
		for (int lineNo=0; lineNo < outputForCmd.size(); lineNo++) {
	
			try {                       
				line=(String) outputForCmd.get(lineNo);  
				
				if(fieldNames == null){
					// header line
					if(line.startsWith("IDENTIFIER")){
						fieldNames = line.split("\\s+");
					}
				}else{
					fields = line.split("\\s+",fieldNames.length);
					String errorClass = ERROR_CLASSES.getOrDefault(fields[3], "Undefined");
					String errorType = ERROR_TYPES.getOrDefault(fields[2], "Undefined");
					Map<String, String> dataMap = new HashMap<>();
					dataMap.put(fieldNames[0], fields[0]);
					dataMap.put(fieldNames[1], fields[1]);
					dataMap.put(fieldNames[2], errorType);
					dataMap.put(fieldNames[3], errorClass);
					dataMap.put(fieldNames[4], fields[4]);
					String description=fields.length>5?fields[5]:"";
					dataMap.put(fieldNames[5], description);
					
					dataList.add(dataMap);
				}
				
	        } catch (Exception e) {
	        	AMLog.serverErr(new StringBuilder(HostAttrbOutputParser.class.getSimpleName())
	    				.append(" :: parseErrptHardwareLogOutput :: Exception while parsing line No.:").append(lineNo)
	    				.append(" :: ParsedLine:[").append(line).append("] :: TotalFields:")
	    				.append(fieldNames == null ? -1 : fieldNames.length).append(" :: FieldNames:[")
	    				.append(fieldNames == null ? "null" : String.join("|", fieldNames)).append("]").toString());
	            e.printStackTrace();
	        }
		}
		
		AMLog.serverOut(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(" :: parseErrptHardwareLogOutput :: Parsing completed for resourceid : ").append(resourceId).append(", TotalLogCount:").append(dataList.size()).toString());
		
	    return dataList;
	}
	
	/**
	 * On AIX each line is "name state [pid]". It becomes name to ActiveState, or "inoperative" for
	 * a bare name, plus MainPID when a third column exists. On Linux the vector is rendered with
	 * toString, where blank elements show as ", ," and separate records of "key=value" elements.
	 * Each record is keyed by its Id value, so ["Id=a.service", "ActiveState=active", "",
	 * "Id=b.service"] gives records a.service and b.service. A key without "=" gets the value " ".
	 * A repeated key or Id makes Collectors.toMap throw IllegalStateException out of this method.
	 * Other OS types return an empty map.
	 */
	public static Map<String, Map<String, String>> parseServiceOutput (Integer resourceId, String resourceName,
	        String osType,
	        Vector outputForCmd) {
	        Map<String, Map<String, String>> mapFinal = new HashMap<>();

	        if ("AIX".equalsIgnoreCase(osType)) {
		            for(int i = 0; i < outputForCmd.size(); i++) {
		                String serviceinfo = (String) outputForCmd.get(i);
		                String[] fieldNames = serviceinfo.split("\\s+");
		                Map<String, String> temp = new HashMap();
		                if(fieldNames.length>2) {
		                	temp.put("MainPID", fieldNames[2]);
		                }		                
		                temp.put("ActiveState", fieldNames.length <= 1 ? "inoperative" : fieldNames[1]);
		                mapFinal.put(fieldNames[0], temp);
		            }
	        }
	        else if ("Linux".equalsIgnoreCase(osType)) {
		            String output = outputForCmd.toString();
		            output =output.substring(1, output.length() - 1);

		            mapFinal = Arrays.stream(output.split(", ,"))
		            		.map(entry -> Arrays.stream(entry.split(","))
		            				.map(pair -> pair.split("="))
		            				.collect(Collectors.toMap(keyValue -> keyValue[0].trim(), keyValue -> keyValue.length > 1 ? keyValue[1].trim() : " ")))
		            		.collect(Collectors.toMap(entryMap -> entryMap.get("Id"), entryMap -> entryMap));
		        }
	        return mapFinal;
	    }

	/**
	 * The first line must start with "ADDROBJ" or nothing is read. Each later line gives its first
	 * four whitespace-separated columns as address object, type, state and address. A row with
	 * fewer columns is logged and skipped.
	 */
	public static List<Map<String, String>> parseIPAddressStatusOutput (Integer resourceId, String resourceName,
	        String osType,
	        Vector<String> outputForCmd) {
	    List<Map<String, String>> IpAddressList = new ArrayList<>();
	    if (resourceId == null || resourceId < 0) {
	        return IpAddressList;
	    }
	    Map<String, String> currentIpAddressData = null;
	    boolean firstLine = true;
	    for (String line : outputForCmd) {
	        if (!firstLine) {
	            try {                   
	                line = line.trim();
	                currentIpAddressData = new HashMap<>();
	                String[] columns=line.trim().split("\\s+");
	                currentIpAddressData.put("addressObj", columns[0]);
	                currentIpAddressData.put("type", columns[1]);
	                currentIpAddressData.put("state", columns[2]);
	                currentIpAddressData.put("ipAddress", columns[3]);
	                IpAddressList.add(currentIpAddressData);
	            } catch (Exception e) {
	                e.printStackTrace();               
	                 AMLog.serverErr(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(": parseIPAddressStatusOutput : Exception occurred for resourceid : ").append(resourceId).append(" with output ").append(outputForCmd).append(". Exception is ").append(e.getMessage()).toString());
	            }
	        } else {
	            if (line.trim().startsWith("ADDROBJ")) {
	                firstLine=false;
	            } else {
	                break;
	            }
	        }
	    }
	    AMLog.serverOut(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(" : parseIPAddressStatusOutput : for resourceid : ").append(resourceId).append(", output is ").append(IpAddressList.toString()).toString());
	    return IpAddressList;
	}

	
	// for the below type of output
	//	GROUP                  GROUPNAME   STATE       FDT          INTERFACES
	//	ipmp3                  group1      ok          10.000s      e1000g0
	public static List<Map<String, String>> parseIPMPGroupStatusOutput (Integer resourceId, String resourceName,
	        String osType,
	        Vector<String> outputForCmd) {
	    // The first line must start with "GROUP". Each later row is split into at most five
	    // columns, so the last one keeps every interface name, and the fourth (FDT) column is not
	    // stored. Rows with fewer than five columns are dropped.
	    List<Map<String, String>> ipmpGroupList = new ArrayList<>();
	    if (resourceId == null || resourceId < 0) {
	        return ipmpGroupList;
	    }
	    Map<String, String> currentIpmpGroupData = null;
	    boolean firstLine = true;
	    for (String line : outputForCmd) {
	        if (!firstLine) {
	            try {                   
	                line = line.trim();
	               currentIpmpGroupData =new HashMap<>();
	                String[] columns=line.trim().split("\\s+",5);
	                if(columns.length >= 5) {
	                	currentIpmpGroupData.put("IPMPGROUP", columns[0]);
		                currentIpmpGroupData.put("GROUPNAME", columns[1]);
		                currentIpmpGroupData.put("STATE", columns[2]);
		                currentIpmpGroupData.put("INTERFACES", columns[4]); // taking only column 4 to handle multiple interface names and separated by space 
		                
		                ipmpGroupList.add(currentIpmpGroupData);
	                }	                
	            } catch (Exception e) {
	                e.printStackTrace();               
	                 AMLog.serverErr(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(": parseIPMPGroupStatusOutput : Exception occurred for resourceid : ").append(resourceId).append(" with output : ").append(outputForCmd).append(". Exception is ").append(e.getMessage()).toString());
	            }
	        } else {
	            if (line.trim().startsWith("GROUP")) {
	                firstLine=false;
	            } else {
	                break;
	            }
	        }
	    }
	    AMLog.serverOut(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(" : parseIPMPGroupStatusOutput : for resourceid : ").append(resourceId).append(", output : ").append(ipmpGroupList.toString()).toString());
	    return ipmpGroupList;
	}

	
	public static List<Map<String, String>> parseHbaPortStatusOutput(Integer resourceId, String resourceName, String osType,
			Vector<String> outputForCmd) {
		// The first line must start with "HBA Port WWN", otherwise an empty list is returned.
		// Every "key: value" line is split at its first colon and trimmed. Each new "HBA Port WWN"
		// key closes the previous port's map, so indented sub-entries sharing a name overwrite
		// each other within one port.
		List<Map<String, String>> hbaList = new ArrayList<>();

	    if (resourceId == null || resourceId < 0) {
	        return hbaList;
	    }

	    boolean firstLine = true;

	    String regex = "^\\s*(.+?):\\s*(.*)$";
	    Pattern pattern = Pattern.compile(regex);

	    Map<String, String> hbaInfo = new HashMap<>();

	    for (String line : outputForCmd) {
	        try {
	        	if (firstLine) {
	                if (line.trim().startsWith("HBA Port WWN")) {
	                    firstLine = false;
	                } else {
	                    break;
	                }
	            }

	            Matcher matcher = pattern.matcher(line);
	            if (matcher.find()) {
	                String key = matcher.group(1).trim();
	                String value = matcher.group(2).trim();

	                // When HBA Port WWN is encountered, save the previous HBA info
	                if (key.equals("HBA Port WWN")) {
	                    // Save the previous HBA info if it's not empty
	                    if (!hbaInfo.isEmpty()) {
	                        hbaList.add(hbaInfo);
	                        hbaInfo = new HashMap<>(); // Start a new HBA info
	                    }
	                }

	                // Add the key-value pair to the current HBA info
	                hbaInfo.put(key, value);
	            }
	        } catch (Exception e) {
				e.printStackTrace();
				AMLog.serverErr(new StringBuilder(HostAttrbOutputParser.class.getSimpleName())
						.append(" : parseHbaPortStatusOutput :  Exception occurred for resourceid : ").append(resourceId)
						.append(" with output : ").append(outputForCmd).append(". Exception is ").append(e.getMessage())
						.toString());
			}
	    }

	    // Add the last HBA info after processing all lines
	    if (!hbaInfo.isEmpty()) {
	        hbaList.add(hbaInfo);
	    }
	    
	    AMLog.serverOut(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(" : parseHbaPortStatusOutput :  for resourceid : ").append(resourceId).append(", output : ").append(hbaList.toString()).toString());

	    return hbaList;
	}

	
	
	
	public static List<Map<String, String>> parseMultiPathStatusOutput (Integer resourceId, String resourceName,
	        String osType,
	        Vector<String> outputForCmd) {
	    // A line matching a /dev/rdsk/ path exactly starts a new device. The total and operational
	    // path counts found on later lines belong to it, and the entry is emitted when the next
	    // device starts or the input ends. Counts not seen stay 0, a later count line replaces an
	    // earlier one, and lines before the first device are ignored.
	    List<Map<String, String>> pathList = new ArrayList<>();
	    if (resourceId == null || resourceId < 0) {
	        return pathList;
	    }
	    Pattern devicePattern = Pattern.compile("^/dev/rdsk/\\S+");
	    Pattern totalPathPattern = Pattern.compile("Total Path Count: (\\d+)");
	    Pattern operationalPathPattern = Pattern.compile("Operational Path Count: (\\d+)");

	    String currentDevice = null;
	    int totalPathCount = 0;
	    int operationalPathCount = 0;
	
	    for (String line : outputForCmd) {
	        try {
	            line = line.trim();

	            // Check if line matches the device path pattern
	            Matcher deviceMatcher = devicePattern.matcher(line);
	            if (deviceMatcher.matches()) {
	                // Save the previous device info if it's not the first device
	                if (currentDevice != null) {
	                    Map<String, String> pathInfo = new HashMap<>();
	                    pathInfo.put("Device Path", currentDevice);
	                    pathInfo.put("Total Path Count", String.valueOf(totalPathCount));
	                    pathInfo.put("Operational Path Count", String.valueOf(operationalPathCount));
	                    pathList.add(pathInfo);
	                }
	                // Start new device entry
	                currentDevice = line;
	                totalPathCount = 0; // reset
	                operationalPathCount = 0; // reset
	            } else {
	                // Parse Total and Operational Path Counts
	                if (currentDevice != null) {
	                    Matcher totalPathMatcher = totalPathPattern.matcher(line);
	                    if (totalPathMatcher.find()) {
	                        totalPathCount = Integer.parseInt(totalPathMatcher.group(1));
	                    }

	                    // Match the operational path line
	                    Matcher operationalPathMatcher = operationalPathPattern.matcher(line);
	                    if (operationalPathMatcher.find()) {
	                        operationalPathCount = Integer.parseInt(operationalPathMatcher.group(1));
	                    }
	                }
	            }
	        } catch (Exception e) {
	            AMLog.serverErr(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(" : parseMultiPathStatusOutput : Exception occurred for resourceid ").append(resourceId).append(" with output ").append(outputForCmd).append(" .Exception is ").append(e.getMessage()).toString());
	        }
	    }

	    // Add the last device entry
	    if (currentDevice != null) {
	        Map<String, String> pathInfo = new HashMap<>();
	        pathInfo.put("Device Path", currentDevice);
	        pathInfo.put("Total Path Count", String.valueOf(totalPathCount));
	        pathInfo.put("Operational Path Count", String.valueOf(operationalPathCount));
	        pathList.add(pathInfo);
	    }

	    AMLog.serverOut(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(" : parseMultiPathStatusOutput : for resourceid ").append(resourceId).append(", output is ").append(pathList.toString()).toString());

	    return pathList;
	}
	
	
	
	public static List<Map<String, String>> parseZpoolStatusOutput (Integer resourceId, String resourceName,
	        String osType, Vector<String> outputForCmd) {
	    // The first line must start with "NAME". Each later row needs eight columns. Sizes go
	    // through convertToGB, capacity loses its "%" and is rounded, and health is uppercased. A
	    // row with fewer columns or an unparsable size is logged and skipped.
	    List<Map<String, String>> zpoolList = new ArrayList<>();
	    if (resourceId == null || resourceId < 0) {
	        return zpoolList;
	    }
	    boolean firstLine = true;
	    for (String line : outputForCmd) {
	        try {
	            if(!firstLine) {
	                line = line.trim();
	                String[] tokens = line.trim().split("\\s+");
	                Map<String, String> map = new HashMap<>();
                    map.put("Name", tokens[0]);  // Pool name
                    map.put("Size", convertToGB(tokens[1]));  // Size
                    map.put("Used", convertToGB(tokens[2]));  // Used space
                    map.put("Avail", convertToGB(tokens[3]));  // Available space
                    map.put("Capacity", removePercentage(tokens[4]));  // Capacity
                    map.put("Dedup", tokens[5]);  // Dedup ratio
                    map.put("Health", tokens[6].toUpperCase());  // Health status
                    map.put("Altroot", tokens[7]);  // Alternate root
                    zpoolList.add(map);
                    
	            } else {
	                if (line.trim().startsWith("NAME")) {
	                    firstLine=false;
	                } else {
	                    break;
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            AMLog.serverErr(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(" : parseZpoolStatusOutput : Exception occurred for resourceid : ").append(resourceId).append(", with output ").append(outputForCmd).append(". Exception is ").append(e.getMessage()).toString());
	        }
	    }
	    AMLog.serverOut(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(" : parseZpoolStatusOutput : for resourceid : ").append(resourceId).append(", output is ").append(zpoolList.toString()).toString());
	    return zpoolList;
	}
	
	/**
	 * Converts a size with a one-letter unit to whole gigabytes as text: "1.5T" gives 1536.00G and
	 * then "1536", "2048M" gives "2", "100G" stays "100" and "1.4G" rounds to "1". A value with no
	 * known suffix only has its non-numeric characters stripped, and a number part that does not
	 * parse throws.
	 */
	public static String convertToGB(String value) {
		String result = value;
		
        if (value.endsWith("G")) {
            result = value; 
        } else if (value.endsWith("T")) {
            double sizeInTB = Double.parseDouble(value.substring(0, value.length() - 1));
            double sizeInGB = sizeInTB * 1024;
            result = String.format("%.2fG", sizeInGB);
        } else if (value.endsWith("M")) {
            double sizeInMB = Double.parseDouble(value.substring(0, value.length() - 1));
            double sizeInGB = sizeInMB / 1024; 
            result = String.format("%.2fG", sizeInGB);
        } else if (value.endsWith("K")) {
            double sizeInKB = Double.parseDouble(value.substring(0, value.length() - 1));
            double sizeInGB = sizeInKB / (1024 * 1024); 
            result = String.format("%.4fG", sizeInGB);
        } else if (value.endsWith("B")) {
            double sizeInBytes = Double.parseDouble(value.substring(0, value.length() - 1));
            double sizeInGB = sizeInBytes / (1024 * 1024 * 1024);
            result = String.format("%.6fG", sizeInGB);
        }
        
        return extractNumericValue(result);
	}
	
	/**
	 * Keeps only digits and dots, so a minus sign or unit is dropped ("12.5G" gives "12.5"), then
	 * rounds through roundValue.
	 */
	public static String extractNumericValue(String value) {
        String valueWithoutUnits = value.replaceAll("[^\\d.]", "");
        return roundValue(valueWithoutUnits);
    }
	
	/**
	 * Removes every "%" and rounds, so "45.6%" gives "46".
	 */
	public static String removePercentage(String value) {
        String valueWithoutPercentage = value.replace("%", "");
        return roundValue(valueWithoutPercentage);
    }
	
	/**
	 * Rounds only text containing a dot, so "2.5" gives "3"; text without a dot is returned
	 * unchanged.
	 */
	public static String roundValue(String value) {
        if (value.contains(".")) {
            double numericValue = Double.parseDouble(value);
            long roundedValue = Math.round(numericValue);
            return String.valueOf(roundedValue); 
        }
        return value; 
    }
	
	/**
	 * Returns the text after the first delimiter, so "a=b=c" with "=" gives "b=c", or the whole
	 * string when the delimiter is absent.
	 */
	public static String extractAfterDelimiter(String originalString, String delimiter) {
        try {
            int delimiterPosition = originalString.indexOf(delimiter);
            if (delimiterPosition == -1) {
                return originalString;
            }
            return originalString.substring(delimiterPosition + delimiter.length());
        } catch (Exception e) {
            e.printStackTrace();
            return originalString;
        }
    }
	
	/**
	 * Reads lines with exactly one colon as name to size in megabytes, converting suffixes with
	 * integer arithmetic. "4G" gives 4096, "2048K" gives 2, "1T" gives 1048576 and a "B" value is
	 * divided by 1048576. "M" is just removed, and a bare number is kept. A value with a fraction,
	 * such as "1.5G", fails to parse, and that line is logged and skipped.
	 */
	public static HashMap<String,String> parseSunMemInfoExtOutput(int resID, String resourceType, Vector output){
		HashMap<String,String> memInfo = new HashMap<>();		
		String eachLine="";
		for(int i = 0; i < output.size(); i++) {
			try {
				eachLine=(String)output.get(i);
				eachLine=eachLine.trim();
				String[] parts= eachLine.split(":");
				if(parts.length == 2) {
					String key=parts[0].trim();
					String value=parts[1].trim();
					if(value.endsWith("M")) {
						value=value.replace("M", "");
					}else if(value.endsWith("G")) {
						value=value.replace("G","");
						value=String.valueOf(Integer.parseInt(value)*1024);
					}else if(value.endsWith("K")) {
						value=value.replace("K","");
						value=String.valueOf(Integer.parseInt(value)/1024);
					}else if(value.endsWith("T")) {
						value=value.replace("T","");
						value=String.valueOf(Integer.parseInt(value)*1024*1024);
					}else if(value.endsWith("B")) {
						value=value.replace("B","");
						value=String.valueOf(Integer.parseInt(value)/(1024*1024));
					}
						memInfo.put(key, value);					
				}
			} catch(Exception ex) {				
				AMLog.serverErr(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(" : parseSunMemInfoExtOutput : Exception occurred for resourceid : ").append(resID).append(", with output ").append(output).append(". Exception is ").append(ex.getMessage()).toString());
			}
		}
		return memInfo;
	}	
	
	/**
	 * The first line must start with "STATE", otherwise nothing is read. Each later line gives
	 * state, last-updated time and service name from its first three whitespace-separated columns.
	 * A line with fewer columns is logged and skipped.
	 */
	public static List<Map<String, String>> parseServiceFaultOutput(Integer resourceId, String resourceName,
			String osType, Vector outputForCmd) {
		List<Map<String, String>> dataList = new ArrayList<>();
		boolean firstLine = true;
		for(int i=0;i<outputForCmd.size();i++){
			try {
				if(firstLine) {
					if(((String)outputForCmd.get(i)).trim().startsWith("STATE")) {						
						firstLine = false;
					}else {
						break;
					}
				}else {
					String[] fields = ((String) outputForCmd.get(i)).split("\\s+");

					Map<String, String> dataMap = new HashMap<>();
					dataMap.put("state", fields[0]);
					dataMap.put("lastUpdatedTime", fields[1]);
					dataMap.put("service", fields[2]);
					
					dataList.add(dataMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.serverErr(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(": parseServiceFaultOutput : Exception occurred for resourceid : ").append(resourceId).append(", with output ").append(outputForCmd).append(". Exception is ").append(e.getMessage()).toString());
			}
		}

		AMLog.serverOut(new StringBuilder(HostAttrbOutputParser.class.getSimpleName()).append(" :  parseServiceFaultOutput: adapterList for ").append(resourceId).append(" resourceName ").append(resourceName).append(" osType ").append(osType).append(" errtlist ").append(dataList.toString()).toString());
		
		return dataList;
	}	
	
	
	/**
	 * Reads a fault report in two parts. Before the "---Event Details---" line, each summary line
	 * overwrites the remembered time, event id, message id and severity, so the last summary's
	 * values apply to every detail record. After it, a 36-character hex-and-dash line sets the
	 * current event id. Each line starting "/" with a location, certainty and status then adds one
	 * record carrying the remembered values. Lines starting "fmadm" are skipped throughout.
	 */
	public static List<Map<String, String>> parseSystemFaultOutput(Integer resourceId, String resourceName,
			String osType, Vector outputForCmd) {
		// Joining with newlines and reading back through a BufferedReader walks the same lines in
		// their original order.
		BufferedReader reader = new BufferedReader(new StringReader(String.join("\n", outputForCmd)));
		String line;
		boolean inDetailsSection = false;
		String currentEventId = null;
		String eventTime = null;
		String eventMsgId = null;
		String eventSeverity = null;

		List<Map<String, String>> dataList = new ArrayList<>();
		// The time group expects a month word, a day and H:m:s digits, followed by three
		// single-word columns.
		Pattern summaryPattern = Pattern.compile("^(\\w+ \\d+ \\d+:\\d+:\\d+)\\s+([\\w\\-]+)\\s+([\\w\\-]+)\\s+(\\w+)$");
		// The location runs up to the whitespace before a number. That number may carry a "%",
		// which is not captured, and the rest of the line is the status.
		Pattern componentPattern = Pattern.compile("^(/.+?)\\s+(\\d+)%?\\s+(.*)$");

		try {
			while ((line = reader.readLine()) != null) {
				line = line.trim();

				if (line == null || line.startsWith("fmadm")) {
					continue;
				}

				// Check for start of "Event Details" section
				if (line.equals("---Event Details---")) {
					inDetailsSection = true;
					continue;
				}

				// Parse event summaries if not in "Event Details" section
				if (!inDetailsSection && !line.startsWith("---") && !line.isEmpty()) {
					Matcher matcher = summaryPattern.matcher(line);
					if (matcher.matches()) {
						eventTime = matcher.group(1); // Time from summary line
						currentEventId = matcher.group(2); // Event UUID
						eventMsgId = matcher.group(3); // Suspect Name / Code
						eventSeverity = matcher.group(4); // Severity
					}
				}

				// If in the "Event Details" section, parse detailed information
				if (inDetailsSection && !line.startsWith("---Event Details---")) {
					if (line.matches("^[a-f0-9\\-]{36}$")) {
						// Line with Event ID
						currentEventId = line;
					} else if (line.startsWith("/") && currentEventId != null) {
						// Parsing the object line
						Matcher componentMatcher = componentPattern.matcher(line);
						if (componentMatcher.matches()) {
							String location = componentMatcher.group(1);
							String certaintyPercentage = componentMatcher.group(2);
							String suspectStatus = componentMatcher.group(3);

							// Create event data map
							Map<String, String> eventDetails = new HashMap<>();
							eventDetails.put("eventId", currentEventId);
							eventDetails.put("faultTime", eventTime);
							eventDetails.put("messageId", eventMsgId);
							eventDetails.put("faultStatus", eventSeverity);
							eventDetails.put("location", location);
							eventDetails.put("certainityPercentage", certaintyPercentage);
							eventDetails.put("suspectStatus", suspectStatus);
							dataList.add(eventDetails);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AMLog.serverOut(new StringBuilder("HostAttrbOutputParser : parseSystemFaultOutput : for ")
				.append(resourceId).append(" resourceName ").append(resourceName).append(" osType ").append(osType)
				.append(" dataList ").append(dataList.toString()).toString());
		return dataList;
	}	

	
	/**
	 * Splits each line at its first colon only, so values keep any colons of their own, and trims
	 * both sides. A repeated name, such as the repeated Power Restore Policy in the sample, keeps
	 * its last value. Lines whose name part holds the device-open error text are left out.
	 */
	public static Map<String, String> parseChassisStatusOutput (Integer resourceId, String resourceName, String osType, Vector outputForCmd) {
		// System Power                     : on
		// Power Overload                   : false
		// Interlock                        : inactive

		// Main Power Fault                 : false
		// Power Control Fault              : false
		// Power Restore Policy             : previous
		// Last Power Event                 : command
		// Chassis Intrusion                : inactive
		// Front-Panel Lockout              : inactive
		// Drive Fault                      : false
		// Cooling/Fan Fault                : false
		// Chassis Power Control            : up/on
		// Chassis Identify                 : off
		// Chassis Identify Interval        : from command
		// Power Restore Policy             : always-off
		// Power Restore Policy             : previous
		
		Map<String, String> dataMap = new HashMap<>();
		
		for (int i=0; i < outputForCmd.size() ; i++) {
			try {
				String[] parts = ((String) outputForCmd.get(i)).split(":", 2);
				
				if(parts.length == 2 && !parts[0].trim().contains("Could not open bmc device")) {
					dataMap.put(parts[0].trim(),parts[1].trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AMLog.serverOut(new StringBuilder("HostAttrbOutputParser : parseChassisStatusOutput : for resourceid : ").append(resourceId).append(", output is ").append(dataMap.toString()).toString());
    
		return dataMap;
	}
	
	
	/**
	 * A raw line ending in ":" starts a section, named by that line without colons; a later
	 * section with the same name replaces the earlier list. Rows in a section are split on runs of
	 * two or more spaces and need at least three parts: location, sensor and status. Blank lines,
	 * lines starting "-" or "Location", and rows before the first section are skipped.
	 */
	public static Map<String, List<Map<String, String>>> parseSensorOutput(Integer resourceId, String resourceName, String osType, Vector outputForCmd) {
		Map<String, List<Map<String, String>>> resultMap = new HashMap<>();
        String currentSection = null;
        List<Map<String, String>> currentSectionData = null;

	    for (int i=0; i < outputForCmd.size() ; i++) {
	        try {
				String line = (String) outputForCmd.get(i);
				
	            if (line.endsWith(":")) {
	                currentSection = line.trim();
	                currentSectionData = new ArrayList<>();
	                resultMap.put(currentSection.replaceAll(":",""), currentSectionData);
	            } else if (!line.trim().isEmpty() && !line.trim().startsWith("-") && !line.trim().startsWith("Location")) {
	                if (currentSection != null && currentSectionData != null) { // Ensure we don't add to null lists
	                    String[] parts = line.trim().split("\\s{2,}");
	                    if (parts.length >= 3) {
	                        String location = parts[0];
	                        String sensor = parts[1];
	                        String status = parts[2];
	                        
	                        Map<String, String> sensorEntry = new HashMap<>();
	                        sensorEntry.put("SensorType", currentSection.replaceAll(":",""));
	                        sensorEntry.put("Location", location);
	                        sensorEntry.put("Sensor", sensor);
	                        sensorEntry.put("Status", status);
	                            
	                        currentSectionData.add(sensorEntry);
	                    }
	                }	                    
	            }	                
	        } catch (Exception e) {
	            e.printStackTrace();
	            AMLog.serverErr(new StringBuilder("HostAttrbOutputParser: parseSensorOutput : Exception occurred for resourceid : ").append(resourceId).append(", with output ").append(outputForCmd).append(". Exception is ").append(e.getMessage()).toString());
	        }
	    }
		
		AMLog.serverOut(new StringBuilder("HostAttrbOutputParser : parseSensorOutput : for resourceid : ").append(resourceId).append(", output is ").append(resultMap.toString()).toString());
		return resultMap;
	}
	
	/**
	 * Parses 'mailq' command output
	 * @param resourceId
	 * @param osType
	 * @param outputForCmd
	 * @return
	 */
	public static Map<String, String> parseMailqOutput (Integer resourceId, String osType, Vector outputForCmd) {

		// Scans from the last line backwards and stops at the first summary found. A "Total
		// requests" line gives the text between its first and second colon, and "Mail queue is
		// empty" gives "0". With neither, the map stays empty.
		Map<String, String> mailqOutput = new HashMap<String, String>();

		for (int i = (outputForCmd.size() - 1); i >= 0 ; i--) {

			String output = (String) outputForCmd.get(i);
			
			if(output.indexOf("Total requests") != -1) {
				String mailQ = output.split(":")[1].trim();
				mailqOutput.put("mailqLength", mailQ);
				break;
			}
			else if(output.indexOf("Mail queue is empty") != -1) {
				mailqOutput.put("mailqLength", "0");
				break;
            }
        }
        return mailqOutput;
	}	
	
	/**
	 * Drops the text from the last comma on, unless that comma is the first character: "12,5"
	 * gives "12", while ",5" and "42" stay unchanged.
	 */
	private static String removeCommaInNumber(String number) {
		int idx = number.lastIndexOf(",");
		if(idx>0){
			number = number.substring(0, idx);
		}
		return number;
	}	
} // End of class HostAttrbOutputParser
