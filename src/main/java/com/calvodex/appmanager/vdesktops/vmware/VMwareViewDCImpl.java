/*
 * Builds newline-separated key=value text for a Horizon View host. It pings the host, runs
 * HorizonView.ps1 through VMwareHorizonViewUtil, then reports script_availability and
 * script_message. On success it also appends the collected metrics. isScriptResultValid decides
 * which of the two outcomes applies.
 */
package com.calvodex.appmanager.vdesktops.vmware;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.vdesktops.vmware.datacollection.VMwareViewAbstractDC;

import java.util.Hashtable;
import java.util.Properties;

public class VMwareViewDCImpl extends VMwareViewAbstractDC{

	private VMwareHorizonViewUtil viewUtil = new VMwareHorizonViewUtil();
	
	public String getData(Properties props) {

		StringBuffer toReturn = new StringBuffer();

		String resourceid = props.getProperty("resourceid");
		String hostname = props.getProperty("hostname");


		WMIDBUtil wmiutil=new WMIDBUtil();
		try{
			// A reachable host gets availability 0 and the success message only when the script
			// returns a valid result; otherwise availability 1 is reported with the script error.
			if(wmiutil.pingTest(hostname)){
					Hashtable scriptOutput = viewUtil.getPSOutput(viewUtil.getHorizonDiscoveryArgMap(props), "HorizonView.ps1", 0);
					if(isScriptResultValid(scriptOutput)) {
					toReturn.append("script_availability=0"+"\n");
					toReturn.append("script_message=" + FormatUtil.getString("am.datacollection.success") + "\n");
					String metricDetails = viewUtil.collectViewMetrics(resourceid, scriptOutput);
					toReturn.append(metricDetails + "\n");
				}else{
					AMLog.info("[VMwareViewDCImpl : getData] Horizon script execution failed for host " + hostname);
					// scriptOutput can be null here, because a null result also fails the validity
					// check.
					Object scriptError = (scriptOutput != null) ? scriptOutput.get("error") : null;
					toReturn.append("script_availability=1"+"\n");
					// Line breaks and the whitespace around them become one space, so the message
					// stays on one key=value line; "Login failed\r\n  retry" becomes "Login failed
					// retry".
					toReturn.append("script_message=" + (scriptError != null ? String.valueOf(scriptError).replaceAll("\\s*[\\r\\n]+\\s*", " ") : "") + "\n");
				}
			}else{
				AMLog.info("[VMwareViewDCImpl : getData] Horizon datacollection failed for host " + hostname);
				toReturn.append("script_availability=1"+"\n");
				toReturn.append("script_message=" + FormatUtil.getString("am.servermonitor.pingfailed") + "\n");
			}
		}catch (Exception ee) {
			// The exception is only printed, so the caller gets whatever lines were appended
			// before it, possibly an empty string.
			ee.printStackTrace();
		}
		          
		return toReturn.toString();
	}
	
	/**
	 * A result is invalid only when it is null or holds "error" as its sole key; a map with
	 * "error" plus other keys counts as valid.
	 */
	private boolean isScriptResultValid(Hashtable resultMap) {
		if(resultMap == null){
			return false;
		}
		if(resultMap.size() == 1 && resultMap.containsKey("error")) {
			return false;
		}
		
		return true;
	}

}
