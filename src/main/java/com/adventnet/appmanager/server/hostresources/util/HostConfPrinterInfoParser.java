/*
 * Turns the raw "PRINT_INFO" command output into a list of per-printer attribute maps whose keys
 * come from the inherited prntAttrbs array. The public dispatcher picks a parser from the
 * collection mode. WMI or SNMP output holds one caret-delimited printer per line. Telnet or SSH
 * output from a linux host is lpstat text, and its lines are merged by printer name.
 */
package com.adventnet.appmanager.server.hostresources.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostConfPrinterInfoParser extends HostConfInfoGeneric{
	
	
	
	public HostConfPrinterInfoParser(){
	}
	
	
    /**
     * Returns null when the output fails isValid, when telnet/ssh is used with a resType other
     * than linux, or when the mode is not recognised; mode and resType must be non-null.
     */
    public ArrayList<HashMap<String, String>> parsePrinterInfo(String resType, String mode,  HashMap<String, Vector<String>> cmdOutputs){
    	ArrayList<HashMap<String, String>> results = null;
		Vector<String> outputs = cmdOutputs.get("PRINT_INFO");
    	if(! isValid(outputs)){
    		return results;
    	}
		if(mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")){
			if(resType.equalsIgnoreCase("linux")){
				results = parseUnixPrntInfo(outputs);
			}	
		}else if(mode.equalsIgnoreCase("wmi") || mode.equalsIgnoreCase("snmp")){
		    	results =  parsePrinterInfo(outputs); 
		}
		
		
	
    	return results;
    }
    
    public ArrayList<HashMap<String,String>> parsePrinterInfo(Vector<String> outputs) {
    	ArrayList<HashMap<String,String>> results = null;
		try{
			results = new ArrayList<HashMap<String,String>>();
			for(int i=0; i< outputs.size(); i++){
				String line = outputs.get(i);
				StringTokenizer tokens = new StringTokenizer(line, "^");
				HashMap<String, String> hm = new HashMap<String, String>();
				int index = 0;
				while(tokens.hasMoreTokens()){
					// Fields map to prntAttrbs keys by position, so "a^b" gives prntAttrbs[0]=a
					// and prntAttrbs[1]=b; more fields than keys throws, and the catch returns the
					// rows added so far.
					hm.put(prntAttrbs[index++], tokens.nextToken().trim());
				}
				results.add(hm);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return results;
	}
	
    private ArrayList<HashMap<String, String>> parseUnixPrntInfo(Vector<String> prntList) {
		// Keyed by printer name so the -v and -p lines for one printer fill the same map whatever
		// their order.
		HashMap<String, HashMap<String, String>> results = null;
		String defaultPrnter = "";
		try{
			results = new HashMap<String, HashMap<String, String>>();
			for(int i=0; i < prntList.size(); i++){
				String strLine =prntList.get(i);
				strLine =strLine.trim();
				if(strLine.startsWith("device for ")){
					//This is for 'lpstat -v' command output from Unix machine
					int beginIndex = "device for ".length();
					// Uses the first colon, so "device for hp: hp:/dev/null" gives printer "hp"
					// and device "hp:/dev/null"; a line with no colon throws and ends the loop.
					int endIndex = strLine.indexOf(":");
					String printer = strLine.substring(beginIndex, endIndex).trim();
					String device = strLine.substring(endIndex+1).trim();//hp:/dev/null
					HashMap<String, String> inner = results.get(printer);
					if(inner == null){
						inner = new HashMap<String, String>();
						results.put(printer, inner);
					}
					inner.put(prntAttrbs[0], printer);
					inner.put(prntAttrbs[1], device);
					// Every printer starts as non-default; the flag is set to "yes" only after the
					// whole output is read.
					inner.put(prntAttrbs[3], "no");//Default flag
					inner.put(prntAttrbs[5], hyphen);
				}else if(strLine.startsWith("system default destination")){
					//This is for 'lpstat -d' command output from Unix machine
					int index = strLine.indexOf(":");
					defaultPrnter = strLine.substring(index+1).trim();
				}else if(strLine.startsWith("printer ")){
					//This is for 'lpstat -p' command output from Unix machine
					StringTokenizer tokens = new StringTokenizer(strLine, " ");
					tokens.nextToken();//printer literal
					String printer =tokens.nextToken();
					tokens.nextToken();//is or disable
					String status =tokens.nextToken();
					HashMap<String, String> inner = results.get(printer);
					if(inner == null){
						inner = new HashMap<String, String>();
						results.put(printer, inner);
					}
					strLine = strLine.toLowerCase();
					// Checks the whole lowercased line, so "disabled" anywhere in it overrides the
					// fourth token.
					if(strLine.indexOf("disabled") != -1){
						status = "Disabled"; 
					}
					if(status.trim().length() == 0){
						status = "Unknown";
					}
					if(status.endsWith(".")){
						status = status.substring(0,status.length()-1);
					}
					inner.put(prntAttrbs[4], status);
				}
			}
			// Done after the loop so the -d line can come before or after the printer's own lines.
			HashMap<String, String> inner = results.get(defaultPrnter);
			if(inner != null){
				inner.put(prntAttrbs[3], "yes");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// List order follows HashMap iteration, not the order of the input lines.
		ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String,String>>(results.values());
		return al; 
	}
    
    
    public static void main(String[] args) {
		
	}
	
}
