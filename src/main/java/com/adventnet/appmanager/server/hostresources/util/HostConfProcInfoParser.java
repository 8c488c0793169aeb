/*
 * Turns the "PROC_INFO" command output into a list of per-CPU attribute maps whose keys come from
 * the inherited procAttrbs array. The parser is chosen by mode and resType. WMI and SNMP give
 * caret-delimited rows, Linux gives colon-separated key/value lines read in eight-line blocks, and
 * SUN gives three-line sections. Linux and SUN entries are named "CPU" +
 * HostAttrbOutputParser.cpuCoreSeparator + id. parseAIXProcInfo works on its own, writing
 * "CONF_INFO" values into a map the caller supplies.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostConfProcInfoParser extends HostConfInfoGeneric{
	
	public HostConfProcInfoParser(){
	}
	
    /**
     * Returns null for output failing isValid, for telnet/ssh with a resType other than linux or
     * SUN, and for unrecognised modes.
     */
    public ArrayList<HashMap<String, String>> parseCPUInfo(String resType, String mode,  HashMap<String, Vector<String>> cmdOutputs){
    	ArrayList<HashMap<String, String>> results = null;
		Vector<String> outputs = cmdOutputs.get("PROC_INFO");
    	if(! isValid(outputs)){
    		return results;
    	}
		if(mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")){
			if(resType.equalsIgnoreCase("linux")){
				results = parseLinuxCPUInfo(outputs);
			}else if(resType.equalsIgnoreCase("SUN")){
				results = parseSunCPUInfo(outputs);
			}	
		} else if(mode.equalsIgnoreCase("wmi") || mode.equalsIgnoreCase("snmp")){
		    	results =  parseCPUInfo(outputs); 
		}
		
		
	
    	return results;
    }
	
    /**
     * Each caret-separated field goes to the next procAttrbs key in order; surplus fields throw,
     * and the catch keeps the rows already added.
     */
    private  ArrayList<HashMap<String, String>> parseCPUInfo(Vector<String> outputs) {
		ArrayList<HashMap<String, String>> results = null;
		try {
			results = new ArrayList<HashMap<String,String>>();
			for(int i=0; i< outputs.size(); i++){
				String line = outputs.get(i);
				StringTokenizer tokens = new StringTokenizer(line, "^");
				HashMap<String, String> hm = new HashMap<String, String>();
				int index = 0;
				while(tokens.hasMoreTokens()){
					hm.put(procAttrbs[index++], tokens.nextToken().trim());
				}
				results.add(hm);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return results;
	}
	
    private  ArrayList<HashMap<String, String>> parseLinuxCPUInfo(Vector<String> outputs) {
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String,String>>();
    	
		try {
			String procName = "-";
			String cpuImpl = "-";
			String cpuFamily = "-";
			String cpuModel = "-";
			String cpuStepping = "-";
			
			String arch = outputs.get(0);
			HashMap<String, String> inner = new HashMap<String, String>();
		  
		    // Formats with at most one decimal and a dot separator, so 2394.456 becomes "2394.5".
		    DecimalFormat twoDForm = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
		    for(int g=1; g<outputs.size(); g++){//First line is architecture
				String line = outputs.get(g).trim();
				// Takes text after the first colon, or the whole line when there is none (indexOf
				// gives -1, plus 1 is 0).
				String value = line.substring(line.indexOf(":")+1).trim();
		
				if(line.startsWith("processor")){
					procName = "CPU"+HostAttrbOutputParser.cpuCoreSeparator+value;
					inner.put(procAttrbs[0], procName);
				}else if(line.startsWith("model name")){
					inner.put(procAttrbs[1], value);
				}else if(line.startsWith("vendor_id")){
					inner.put(procAttrbs[3], value);
				}else if(line.startsWith("cpu MHz")){
					// A non-numeric value throws here, and the catch returns the entries completed
					// so far.
					double d = Double.valueOf(value).doubleValue();
					value = twoDForm.format(d);
					inner.put(procAttrbs[4], value);
				}else if(line.startsWith("cache size")){
					// Keeps only the number, so "8192 KB" becomes "8192".
					int idx = value.indexOf(" ");
					if(idx != -1){
						value = value.substring(0, idx);
					}
					inner.put(procAttrbs[5], value);
				}else if(line.startsWith("cpu family")){
					cpuFamily = value;
				}else if(line.startsWith("model")){
					cpuModel = value;
				}else if(line.startsWith("stepping")){
					cpuStepping = value;			
				}
				inner.put(procAttrbs[6], hyphen);
				if((g%8)==0){//Every 8 lines complete one processor entry
					// With arch "x86_64", family 6, model 79, stepping 1 this builds "x86_64
					// Family 6 Model 79 Stepping 1"; each part is added only when isValidStr
					// accepts it.
					cpuImpl = arch;
					if(isValidStr(cpuFamily)){
						cpuImpl += " Family "+cpuFamily;
					}
					if(isValidStr(cpuModel)){
						cpuImpl += " Model "+cpuModel;
					}
					if(isValidStr(cpuStepping)){
						cpuImpl += " Stepping "+cpuStepping;
					}
					inner.put(procAttrbs[2], cpuImpl);	
					results.add(inner);
					// Stops at the last line instead of opening a new map; lines after the last
					// multiple of 8 belong to a map that is never added.
					if(g == outputs.size()-1){
						break;
					}
					inner = new HashMap<String, String>();
				}
			}
			inner = null;
		}catch(Exception ex){
			ex.printStackTrace();	
		}
		return results; 
	}
    
    
    public static void main(String[] args) {
		
	}
    
    /**
     * Fills procAttrbs keys 7 to 12 in the caller's map from "Label: value" lines, with the value
     * uppercased. Lines matching no label are still converted but are not stored.
     */
    public void parseAIXProcInfo(String resType, String mode,  HashMap<String, Vector<String>> cmdOutputs, HashMap<String, String> procInfos){
    	Vector<String> aixProcInfos = cmdOutputs.get("CONF_INFO");
    	try{
    		for(int i=0; i< aixProcInfos.size(); i++){
    			String value = aixProcInfos.get(i).trim();
    			int key = -1;
    			if(value.startsWith("Processor Type")){
    				key = 7;
    			}else if(value.startsWith("Processor Implementation Mode")){
    				key = 8;
    			}else if(value.startsWith("Processor Version")){
    				key = 9;
    			}else if(value.startsWith("Number Of Processors")){
    				key = 10;
    			}else if(value.startsWith("Processor Clock Speed")){
    				key = 11;
    			}else if(value.startsWith("CPU Type")){
    				key = 12;
    			}
    			value = value.substring(value.indexOf(":")+1).trim().toUpperCase();
    			if(value.endsWith(" GHZ")){
    				// Strips " GHZ" and scales, so "2.5 GHZ" becomes "2500.0"; a " MHZ" value
    				// keeps just its number.
    				value = String.valueOf(ghzToMhz(Double.parseDouble(value.substring(0, value.length()-4))));
    			}else if(value.endsWith(" MHZ")){
    				value = value.substring(0, value.length()-4);
    			}
    			if(key != -1){
    				procInfos.put(procAttrbs[key], parseSingleValue(value));	
    			}
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    /**
     * Multiplies by 1000, so 1.2 GHz gives 1200.0 MHz.
     */
    private static double ghzToMhz(double frequencyGhz) {
	    double frequencyMhz = frequencyGhz * 1000;
	        return frequencyMhz;
    }
    
    
    /**
     * Reads sections of three lines. The first line gives the id in parentheses. The second gives
     * the implementation, manufacturer and speed. The third gives the model. A trailing section
     * shorter than three lines is logged and skipped.
     */
    public static ArrayList<HashMap<String, String>> parseSunCPUInfo(Vector<String> input) {
		
    	
    	
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String,String>>();
        String model = "-";
        String implementation ="-";

        // Each processor is described by a section of three consecutive lines
		for (int i = 0; i < input.size(); i += 3) {
            if ((i + 2) >= input.size()) {
                AMLog.serverOut("Skipping section: Insufficient lines");
                continue;
            }
            String section = input.get(i) + "\n" + input.get(i + 1) + "\n" + input.get(i + 2);
            HashMap<String, String> cpuInfo = new HashMap<String, String>();

            String id = extractId(input.get(i));
            cpuInfo.put(procAttrbs[0], "CPU" + HostAttrbOutputParser.cpuCoreSeparator + id);
            implementation = input.get(i + 1).trim();
            cpuInfo.put(procAttrbs[2], implementation);
            model = input.get(i + 2).trim();
            cpuInfo.put(procAttrbs[1], model);
            String manufacturer = extractManufacturer(input.get(i + 1));
            cpuInfo.put(procAttrbs[3], manufacturer);
            String speed = extractSpeed(input.get(i + 1));
            cpuInfo.put(procAttrbs[4], speed);


			results.add(cpuInfo);
		}
		
		return results;
	}


    /**
     * Takes the text between the first "(" and the first ")", so "chip (0) has" gives "0";
     * otherwise "-".
     */
    private static String extractId(String line) {
        String id ="-";
        if (line.contains("(") && line.contains(")")) {
            id = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
        }
        return id;
    }

    /**
     * Takes text from just after the first "(" up to the next space, so "x86 (abc def)" gives
     * "abc"; with no "(" the -1 check returns "-".
     */
    private static String extractManufacturer(String line) {
        String manufacturer = "-";

        int firstParenthesisIndex = line.indexOf('(');
        int secondSpaceIndex = line.indexOf(' ', firstParenthesisIndex + 1);

        if (firstParenthesisIndex != -1 && secondSpaceIndex != -1) {
            manufacturer = line.substring(firstParenthesisIndex + 1, secondSpaceIndex);
        }
        return manufacturer;
    }

    private static String extractSpeed(String line) {

        String speed = "-";
        // Captures the first run of digits preceded by whitespace and followed by " MHz", so
        // "clock 2400 MHz)" gives "2400".
        Pattern pattern = Pattern.compile("\\s(\\d+) MHz");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            speed = matcher.group(1);
        }
        return speed;
    }
}
