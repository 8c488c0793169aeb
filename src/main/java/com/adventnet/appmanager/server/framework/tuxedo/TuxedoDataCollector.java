package com.adventnet.appmanager.server.framework.tuxedo;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.datacollection.ConfSNMPDataCollector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Collects Tuxedo monitor data by delegating to the generic SNMP collector and appending a text
 * table of the servers whose executable is BBL.exe, with their state. callMain returns the
 * collector's output plus that table, or fixed error lines if anything throws.
 */
public class TuxedoDataCollector implements CustomDCInf{
	
	ConfSNMPDataCollector snmpDCObj=null;
	@Override
	public String callMain(Properties dcProps) {
		String resourceid=dcProps.getProperty("resourceid");

		snmpDCObj=new ConfSNMPDataCollector();
		try {
			String toReturn = snmpDCObj.callMain(dcProps);
			// The results come from the same collector object that just ran callMain, so both
			// calls must go through snmpDCObj in this order.
			HashMap serverDetails = snmpDCObj.getReturnList();
			String bblState= getBBLStatus(serverDetails);
			toReturn = toReturn + bblState;
			return toReturn;
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("TuxedoDataCollector Down for "+resourceid+" error "+ e.getMessage());
			StringBuffer toReturnData = new StringBuffer();
			// Fallback output in the same key=value line format: availability 1, a message key and
			// an error code.
			toReturnData.append("script_availability=1\n");
			toReturnData.append("script_message="+"am.tuxedo.server.err.text.noDC"+"\n");
			toReturnData.append("script_code=error\n");
			return toReturnData.toString();
		}
	}
	
	@Override
	public Properties CheckAuthentication(Properties connProps) {
		snmpDCObj=new ConfSNMPDataCollector();
		return snmpDCObj.CheckAuthentication(connProps);
	}
	
	private String getBBLStatus(HashMap returnMap){
		StringBuffer bbl= new StringBuffer();
		// Without a "Server Details" entry the method returns an empty string, so nothing is
		// appended to the collector output.
		HashMap serverDataMap = returnMap.containsKey("Server Details")?(HashMap)returnMap.get("Server Details"):null;
		if(serverDataMap!=null){
			Iterator serverList = serverDataMap.keySet().iterator();
			bbl.append("<--table BBL Details starts-->\n");
			bbl.append("Server\t|").append("BBLProcessName\t|").append("display name\t|").append("BBLState\n");
			while(serverList.hasNext()){
				String key = (String)serverList.next();
				HashMap valueMap = (HashMap)serverDataMap.get(key);
				String serverName = valueMap.containsKey("ServerName")?(String)valueMap.get("ServerName"):"";
				// Matches both backslash and slash path separators; a server with no ServerName
				// becomes "" and is skipped.
				if(serverName.endsWith("\\BBL.exe")||serverName.endsWith("/BBL.exe")){
					// The row id joins group number and server id with an underscore, so group "1"
					// and id "0" give "1_0" and the display name becomes serverName plus "_1_0".
					String server = (String)valueMap.get("ServerGrpNo")+"_"+(String)valueMap.get("ServerId");
					String state = (String)valueMap.get("ServerState");
					// Both "active(1)" and the bare value "1" mean Active; any other value,
					// including null, is Inactive.
					state = "active(1)".equals(state)||"1".equals(state)?"Active":"Inactive";
					bbl.append(server+"\t|"+serverName+"\t|"+serverName+"_"+server+"\t|"+state+"\n");
				}
			}
			bbl.append("<--table BBL Details ends-->\n");
		}
		return bbl.toString();
	}

}
