/*
 * Checks credentials and collects data for a single Oracle VM virtual machine.
 * CheckAuthentication, which discover also uses, builds the same connection table as the server
 * collector and logs in through OracleVMConnectionHandler, without any regex step. callMain runs
 * the VM EUM collector and builds the returned string first. It then reads the OSType and
 * script_availability attributes from the XML root to record the guest OS and to decide whether
 * OracleVMVMDataFetcher fetches process, service and event log data and sets up performance
 * polling.
 */
package com.calvodex.appmanager.vservers.oracleVM;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.calvodex.eum.oraclevm.datacollector.OVMUtil;
import com.calvodex.eum.oraclevm.datacollector.OVMVirtualMachineEUMDataCollector;
import com.calvodex.eum.oraclevm.datacollector.OracleVMConnectionHandler;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Element;

public class OVMVMDataCollector implements CustomDCInf, DiscoveryInterface{

	@Override
	public Properties discover(Properties props) {
		return this.CheckAuthentication(props);
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		OracleVMConnectionHandler eumConnHandler = new OracleVMConnectionHandler();
		Properties prop = new Properties();
		boolean isAuthPassed = false;
		Hashtable dcProps = new Hashtable();
		String hostName = (String) props.get("HOSTNAME");
		dcProps.put("HostName", hostName);
		dcProps.put("Port", String.valueOf(props.get("PORT")));
		dcProps.put("UserName", props.get("USERNAME"));
		dcProps.put("Password", props.get("PASSWORD"));
		dcProps.put("TIMEOUT", String.valueOf(props.get("TIMEOUT")));
		//Proxy
		boolean isProxyRequired = ProxyUtil.isProxyRequired(hostName);
		if(isProxyRequired){
			Properties proxyProps = ProxyUtil.getProxyProps();
			dcProps.put("proxyUsername", proxyProps.get("username"));
			dcProps.put("proxyPassword", proxyProps.get("password"));
			dcProps.put("proxyHost", proxyProps.get("host"));
			dcProps.put("proxyPort", proxyProps.get("port"));
		}
		dcProps.put("isProxyRequired", isProxyRequired);
		//Proxy
		if(AMLog.getLogLevel() == 4){
			dcProps.put("log", "1");
		}else{
			dcProps.put("log", "0");
		}
		Hashtable result = eumConnHandler.connectToOVMManager(dcProps);
		// Authentication is reported purely from the Boolean AUTHPASSED value; a missing key would
		// fail on unboxing.
		isAuthPassed = (Boolean) result.get("AUTHPASSED");
		if(isAuthPassed){
			prop.setProperty("authentication", "passed");
		}else{
			prop.setProperty("authentication", "failed");
		}
		return prop;
	}

	@Override
	public String callMain(Properties props) {
		String toRet = null;
		OVMVirtualMachineEUMDataCollector eumDcObj = null;
		try{
			String vmResourceName = props.getProperty("resourcename");
			String vmResId = props.getProperty("resourceid");
			int vmAvailability = 0;
			//Proxy
			ProxyUtil.setProxyDetails(props);
			//Proxy
			if(AMLog.getLogLevel() == 4){
				props.put("log", "1");
			}else{
				props.put("log", "0");
			}
			eumDcObj = new OVMVirtualMachineEUMDataCollector();
			HashMap<String, String> resultMap = eumDcObj.startDatacollection(props);
			// The result string is built before the guest steps, so an exception in any later step
			// is caught by the outer handler and this string is still returned.
			toRet = AgentUtil.getInstance().getResultString(resultMap);
			
			//Collect process, service and event log data
			String guestConfig = props.getProperty("GuestConfig");
			OracleVMVMDataFetcher vmCollector = null;
			// The constructor declares Exception; if it throws, the outer catch skips every guest
			// step.
			vmCollector = new OracleVMVMDataFetcher(vmResId, vmResourceName);
			String xmlResponse = resultMap.get("xmlResponse");
			if(xmlResponse != null && !xmlResponse.equals("")) {
				OVMUtil ovmUtil = new OVMUtil();
				Element rootElement = ovmUtil.getRootElementFromXMLResponse(xmlResponse);
				String vmOsType = rootElement.getAttribute("OSType");
				// If the root has no script_availability attribute, getAttribute returns an empty
				// string and parseInt throws, which skips the remaining steps; if there is no
				// xmlResponse, availability stays 0 and the guest steps still run.
				vmAvailability = Integer.parseInt(rootElement.getAttribute("script_availability"));
				if(vmOsType != null && !vmOsType.equals("")) {
					VMMonitorDBUtil util = new VMMonitorDBUtil();
					util.addinVMGuestOSMapper(vmResId, vmOsType);
				}
			}
			
			// Guest data and polling setup run only when script_availability is 0; a non-numeric
			// resourceid makes the later parseInt throw.
			if(vmCollector != null && vmAvailability == 0)
			{
				// Process, Service and Event Log data
				if(guestConfig != null)
				{
					// The three fetches share one catch, so a failure in process data skips
					// service and event log data but still allows polling setup to run.
					try {
						vmCollector.fetchProcessData();
						vmCollector.fetchServiceData();
						vmCollector.fetchEventLogData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Handle performance polling configuration for the VM
				vmCollector.handlePerformancePollingConfig(Integer.parseInt(vmResId), vmResourceName);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return toRet;
	}

}
