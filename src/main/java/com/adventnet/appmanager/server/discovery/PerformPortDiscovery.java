/*
 * Runs as a scheduled task that works out which applications one discovered host is running and
 * either adds them as monitors or hands them to further discovery tasks. The constructor unpacks a
 * Properties bag holding ids, credentials, the Discovery instance and two schedulers. run() then
 * takes one of two paths. For SNMP hosts it turns the running-process table into process types and
 * schedules a PerformRemoteDiscovery task for each configured type. Otherwise it parses netstat
 * output into known and unknown listening ports, adds or matches known ones directly, and
 * schedules remote discovery for the rest, falling back to the process list plus an Nmap scan when
 * netstat is unusable; WMI service and KVM discovery may follow. The portDetails and props fields
 * are shared and changed across these methods.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformPortDiscovery implements Runnable{
	String ipAddress = "";
	String credentialListAsString = "";
	long resourceID = -1;
	long discoveryID = -1;
	long credentialID = -1;
	/**
	 * isSNMP selects the SNMP-only branch of run; isADDMVMDiscovery makes
	 * addKnownPortsAsApplications attach the vmNode property to monitors it adds.
	 */
	boolean isSNMP=false, isADDMVMDiscovery = false;
	Properties credProps = null;
	Properties props = null;
	Scheduler remoteSchedule;
	Scheduler dcScheduler;
	ADMUtil admUtil = null;
	DiscoveryUtil discUtil = null;
	Discovery disc = null;
	PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
	HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
	/**
	 * Shared singleton through which addKnownPortsAsApplications records each added or matched
	 * application with its port and process ids.
	 */
	AddToSynchronizedTable syntable = AddToSynchronizedTable.getInstance();
	/**
	 * When true, the selected types and ports come from
	 * PluginDiscoveryServerAdditionThread.getPortDetails() rather than from the discovery id, and
	 * work stops wherever checkForApplicationAddition() returns false.
	 */
	Boolean isFromAutoDiscovery;
	/**
	 * Maps each application type selected for this discovery to its comma-separated configured
	 * ports; it is set in run and read later by doServiceBasedDiscovery and the KVM step.
	 */
	Properties portDetails = null;
	public PerformPortDiscovery(Properties portDiscoveryProps){
		props = portDiscoveryProps;
		// If the key is absent the default false is kept; any value other than "true", ignoring
		// case, also parses to false.
		this.isSNMP = portDiscoveryProps.getProperty("isSNMP") != null ? Boolean.parseBoolean(portDiscoveryProps.getProperty("isSNMP")) : this.isSNMP;
		credProps = (Properties)portDiscoveryProps.get("credProps");
		this.ipAddress = portDiscoveryProps.getProperty("ipAddress");
		disc = (Discovery) portDiscoveryProps.get("discInstance");
		// resourceID falls back to -1, but discoveryID has no default, so a missing key makes
		// Long.parseLong throw and construction fail.
		this.resourceID = Long.parseLong(portDiscoveryProps.getProperty("resourceID", "-1"));
		this.discoveryID = Long.parseLong(portDiscoveryProps.getProperty("discoveryID"));
		this.credentialListAsString = portDiscoveryProps.getProperty("credentialListAsString");
		remoteSchedule = (Scheduler)portDiscoveryProps.get("remoteSchedule");
		dcScheduler = (Scheduler)portDiscoveryProps.get("dcScheduler");
		this.isADDMVMDiscovery  = Boolean.parseBoolean(props.getProperty("isADDMVMDiscovery", "false"));
		
		 // The containsKey test keeps equalsIgnoreCase from being called on a missing value; the
		 // match ignores case.
		 isFromAutoDiscovery = (portDiscoveryProps.containsKey("from") && portDiscoveryProps.getProperty("from").equalsIgnoreCase("auto discovery") ) ? true : false;
	}

	public void run(){
		try {
			// The helpers are created here rather than in the constructor, so the public methods
			// below that use discUtil and admUtil depend on run having started first.
			admUtil = new ADMUtil();
			discUtil = new DiscoveryUtil();
			portDetails = discUtil.getPortsForThisDiscoveryID(String.valueOf(discoveryID));
			if(isSNMP){
				// This local props shadows the field; the field is reached explicitly as
				// this.props to read the SNMP settings.
				Properties props = new Properties();
				props.setProperty("ipAddress",ipAddress);
				props.setProperty("credentialID",String.valueOf(this.props.getProperty("credentialID")));
				props.setProperty("port",this.props.getProperty("snmpPort"));
				props.setProperty("HOST",this.props.getProperty("deviceName"));
				// A null result means the SNMP credential did not work, which is logged in the
				// else branch; nothing else runs for this host in that case.
				String[][] resultArray = discUtil.getProcessRunningDetails(props);
				if(resultArray != null){
					List<String> processList = new ArrayList<String>();										
					AMLog.logNetstatPsInfo("discoveryID::" + this.discoveryID + " Running Process Details of the SNMP Device("+ipAddress+") ::"+resultArray);
					Vector processVector = this.discUtil.convert2DArrayToVector(resultArray);															
					// Pattern number 3 is used for the SNMP process table, whereas the ps path
					// below uses patternNo.
					JSONObject allProcess = admUtil.getPScmdAsJsonObject(processVector, 3);															
					JSONObject processTypes = admUtil.findAllProcessTypes(allProcess).getJSONObject("ProcessTypes");
					AMLog.logDiscoveryInfo("discoveryID::" + this.discoveryID + "PortDiscovery :: SNMP ProcessTypes==>>" + processTypes);
					// Collects each distinct process type once, e.g. three processes typed Tomcat,
					// Tomcat and MySQL give the list [Tomcat, MySQL].
					for(String key : JSONObject.getNames(processTypes)){
						JSONObject typeObject = processTypes.getJSONObject(key);
						String processType = typeObject.get("type").toString();															
						if(!processList.contains(processType)){
							processList.add(processType);
						}
					}
					AMLog.logDiscoveryInfo("##DISCOVERY## " + "IPADDRESS:"+this.ipAddress + " check SNMP cred==> credID " + this.props.getProperty("credentialID") + " passed");
					AMLog.logDiscoveryInfo("process types for SNMP device:" + "(" + this.ipAddress + ") :" + processList);
					getTypeAndStartRemoteDiscoveryForKnownProcessUnknownPort(this.ipAddress, processList);
				}else{
					AMLog.logDiscoveryInfo("##DISCOVERY## "+"IPADDRESS:"+this.ipAddress + " check SNMP cred==> credID " + this.props.getProperty("credentialID") + " failed");
				}
				// The SNMP path ends here, so the netstat, WMI service and KVM steps below never
				// run for SNMP hosts.
				return;
			} 
			
			String netstat = this.credProps.getProperty("netstat");
			Vector pscommand = (Vector)this.credProps.get("pscommand");
			JSONArray unknownPorts = new JSONArray();
			// Default pattern number is 1; it is replaced by the WMI pattern when the WMI
			// credential passed.
			int patternNo=1;
			if(isFromAutoDiscovery)
			{
				// First checkpoint for automatic discovery: stop at once if no more applications
				// may be added, otherwise switch to the type and port set supplied by the
				// automatic discovery thread.
				boolean flag = PluginDiscoveryServerAdditionThread.checkForApplicationAddition();
				if(!flag)
					return;
				portDetails = PluginDiscoveryServerAdditionThread.getPortDetails();
				props.put("from", "auto discovery");
				
			}
			// new Properties(defaults) makes an empty table that uses portDetails as its defaults,
			// so lookups fall through to portDetails while puts land in the wrapper and the shared
			// field stays as it is.
			Properties copyOfPortDetails = new Properties(portDetails);
			
			if("true".equals(credProps.getProperty("isWMIPassed"))){
				patternNo= admUtil.getPatternNoForProtocol("WMI");
			}
				
			// Netstat output counts as usable only when it is non-empty and does not contain the
			// remote-connection failure text; otherwise the process-list and Nmap fallback in the
			// else branch runs.
			if(netstat != null && !netstat.isEmpty() &&  !netstat.contains("Initiating Connection to Remote Service . . .  Failed")){
				
				// hostapplns maps a port to a resource spec for applications already known on this
				// host; with device selection enabled, pre-configured ports for the IP are merged
				// in, so they are also treated as existing.
				Properties hostapplns = admUtil.getAllPorts("" + resourceID);
				
				if(this.disc.isDeviceSelectionEnabled())
				{
					Properties preConfPorts = admUtil.getAllPreConfPortsForIPAddress(this.ipAddress);
					hostapplns.putAll(preConfPorts);
				}
				AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress + " : Ports Of the Host : " + hostapplns);
				JSONObject listeningPorts = new JSONObject();
				try {
					// The returned object is read for four entries: unknownPorts, knownPorts keyed
					// by process id, parentChildProcessesMap and the processList string.
					listeningPorts = admUtil.getListeningPorts(netstat, patternNo, pscommand);
					AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress + "Listening ports " +listeningPorts);
					unknownPorts = listeningPorts.getJSONArray("unknownPorts");
					JSONObject knownPorts= listeningPorts.getJSONObject("knownPorts");
					JSONObject parentChildProcessesMap= listeningPorts.getJSONObject("parentChildProcessesMap");
					AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress + " : unknownPorts : " + unknownPorts);
					// Known ports are added or matched before any remote discovery is scheduled,
					// and that call also writes TYPE, PORT and other keys into this.props, which
					// is then passed to startRemoteDiscovery below.
					addKnownPortsAsApplications(knownPorts,hostapplns,this.ipAddress,parentChildProcessesMap);
					String proList = listeningPorts.getString("processList") ;
					// processList is a JSON array text; cutting two characters from each end and
					// splitting on "," yields the names, e.g. ["java","httpd"] becomes
					// java","httpd and then [java, httpd]; a length of 4 or less, such as "[]", is
					// skipped.
					if(proList != null && proList.length() > 4){
						HashSet<String> unknownProcess = this.discUtil.getUnknownProcess(knownPorts, Arrays.asList(proList.substring(2, proList.length()-2).split("\",\"")));
						AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress + " Unknown process : " + unknownProcess);
						// Before remote discovery starts, the configured port details are narrowed
						// by the unknown processes and unknown listening ports.
						copyOfPortDetails = DiscoveryUtil.filterPortDetailsBasedOnUnknownPorts(copyOfPortDetails, unknownProcess, unknownPorts);
						props.setProperty("addedTrough","knownFromNetstat");
						props.put("discUtil", this.discUtil);
						DiscoveryUtil.startRemoteDiscovery(copyOfPortDetails,this.props);
					}
			
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					// Unknown ports go to one remote discovery task per configured type, which
					// probes them.
					if(unknownPorts.length() > 0){
						getTypeAndStartRemoteDiscovery(this.ipAddress, unknownPorts);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			} else {
				// Without netstat, the configured types are first filtered to those seen in the
				// process list, then only their configured ports are scanned with Nmap.
				ArrayList<String> listOfProcessRunning = listOfProcessRunning(pscommand, patternNo);
				AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress : "+this.ipAddress +" List of process obtained from process list : " + listOfProcessRunning);
				copyOfPortDetails =  DiscoveryUtil.filterPortDetails(copyOfPortDetails,listOfProcessRunning);
				AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress : "+this.ipAddress + " Netstat output not available, hence proceeding with Nmap."
											+ " Port details after filtering user configured ports based on process list: "+ copyOfPortDetails);
				copyOfPortDetails = NMapUtil.doNmapScanningForUserConfiguredPorts(this.ipAddress,copyOfPortDetails);
				props.setProperty("addedTrough","UnknownDevices");
				props.put("discUtil", this.discUtil);
				DiscoveryUtil.startRemoteDiscovery(copyOfPortDetails,this.props);
			}
			
			// Second checkpoint for automatic discovery, so the WMI and KVM steps are skipped once
			// additions are no longer allowed.
			boolean flag = true;
			if(isFromAutoDiscovery)
			{
				 flag = PluginDiscoveryServerAdditionThread.checkForApplicationAddition();
				if(!flag)
					return;
			}

			// Service-based discovery needs a passed WMI credential, since the service list comes
			// from credProps.
			if("true".equals(credProps.getProperty("isWMIPassed"))){
				Hashtable serviceDetails = (Hashtable) credProps.get("serviceDetails");
				doServiceBasedDiscovery(serviceDetails);
			}
				
				
			// KVM discovery runs only when KVM is among the selected types; otherwise run ends
			// here.
			Object isKVMPresent = this.portDetails.getProperty("KVM");
			if(isKVMPresent == null){
				return;
			}
			
			// credProps is changed in place so setAuthPropsForDiscovery sees the discovery id and
			// credential list; a null result means no usable credential was found for KVM.
			this.credProps.put("discoveryID", discoveryID);
			this.credProps.setProperty("credentialAsList",credentialListAsString);
			Properties kvmProps = discUtil.setAuthPropsForDiscovery(portDetails, credProps, this.resourceID,"KVM");
			if(kvmProps != null){
				kvmProps.put("continueAfterAppDiscovery",Boolean.FALSE);
				// KVM is not tied to a listening port, so the port is given as -1.
				kvmProps.setProperty("PORT", "-1");
				kvmProps.put("discInstance", disc);   
				kvmProps.put("performDataCollection",this.dcScheduler);
				kvmProps.put("portDetails",this.portDetails);
				this.remoteSchedule.scheduleTask(new PerformRemoteDiscovery(kvmProps), System.currentTimeMillis());
			}else{
				AMLog.logDiscoveryInfo("PerformPortDiscovery:run: KVM Discovery failed for "+this.ipAddress);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Parses the ps output with the given pattern and returns each distinct process type once; a
	 * bad entry is skipped on its own, and any other failure returns whatever was gathered so far,
	 * possibly an empty list.
	 */
	private ArrayList<String> listOfProcessRunning(Vector pscommand, int patternNumber) {
		ArrayList<String> listOfRunningProcess = new ArrayList<String>();
		try {

			JSONObject processOutputAsJSON = admUtil.getPScmdAsJsonObject(pscommand, patternNumber);
			JSONObject processTypesOutput = admUtil.findAllProcessTypes(processOutputAsJSON);
			JSONObject processTypes = processTypesOutput.getJSONObject("ProcessTypes");
			for (Iterator<String> keys = processTypes.keys(); keys.hasNext();) {
				String processId = keys.next();
				try {
					JSONObject eachProcessValue = (JSONObject) processTypes.get(processId);
					String processType = (String) eachProcessValue.get("type");
					if (!listOfRunningProcess.contains(processType)) {
						listOfRunningProcess.add(processType);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return listOfRunningProcess;
	}


	/**
	 * For each known listening process whose type is selected, this either defers a multi-port
	 * process to a PerformRemoteDiscovery task or, for a single port, matches it to an existing
	 * resource, adds a new monitor, or caches it for device selection; each added or matched
	 * application is then recorded and given a data collection task.
	 */
	public void addKnownPortsAsApplications(JSONObject knownPorts,Properties hostapplns, String ipAddress,JSONObject parentChildProcessesMap){
		
		String processKey="", processId = "";
		JSONObject processDetails = null;
		String id = "-1", type = "";
		long discoveredAppId = -1;
		try {
			AMLog.logDiscoveryInfo("PerformPortDiscovery:addKnownPortsAsApplications:Known port details for " + ipAddress + " is " + knownPorts);
			// processTypeSelected holds the types enabled for this discovery mapped to the user's
			// ports, and it limits which known processes are handled.
			Properties processTypeSelected = this.discUtil.getPortsForThisDiscoveryID(String.valueOf(this.discoveryID));
			
			if(isFromAutoDiscovery)
			{
				processTypeSelected = PluginDiscoveryServerAdditionThread.getPortDetails();
			}
			
			// This must run before the loop: it merges ports of same-type child processes into
			// their parent, removes those children from knownPorts, and returns the
			// child-to-parent map used to collect sibling ids.
			JSONObject ppidPidMap = checkForDuplicateProcesses(knownPorts, parentChildProcessesMap); 
			
			
			for (Iterator<?> keys = knownPorts.keys(); keys.hasNext();){
				AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress +" Inside addKnownPortsAsApplic");
				processKey = (String) keys.next();
				processDetails = knownPorts.getJSONObject(processKey);				
				JSONArray port = processDetails.getJSONArray("port");
				type = processDetails.getString("type");
				if(!processTypeSelected.containsKey(type)){
					AMLog.logDiscoveryInfo("PerformPortDiscovery:addKnownPortsAsApplications:discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress +" Disabled - Type " + type + " port "+ port);
					continue;
				}
				String portsGivenByUser = processTypeSelected.getProperty(type);
				// The user's configured ports for the type take priority in the port array before
				// the type name is converted to the required format.
				port = this.discUtil.givePriorityToUserConfiguredPorts(portsGivenByUser,port);
				type = this.discUtil.getResourceTypeAsPerReqFormat(type);
				// processId starts as the quoted key; sibling ids under the same parent and then
				// the process's own child ids are appended through getQueryString, so all related
				// processes are recorded together.
				processId = "'" + processKey + "'";
				AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress + " Inside addKnownPortsAsApplications" + processId + " type:"+type + " port "+port);
				JSONArray processIdForThisApplication = new JSONArray();
				if(ppidPidMap.has(processKey)){
					String ppid = ppidPidMap.getString(processKey);
					if(parentChildProcessesMap.has(ppid))
						processId = processId + "," + admUtil.getQueryString(parentChildProcessesMap.getJSONArray(ppid));
				}
				AMLog.logDiscoveryInfo("DVA :: processId Of siblings" + processId);
				if(parentChildProcessesMap.has(processKey))
					processId = processId + "," + admUtil.getQueryString(parentChildProcessesMap.getJSONArray(processKey));
				AMLog.logDiscoveryInfo("DVA :: processId : All" + processId);
				Properties extraProcessDetails = new Properties();
				// A port entry in ExtraProcessDetails replaces the whole port array with that
				// single value, so the process takes the single-port branch below.
				if(processDetails.has("ExtraProcessDetails")){
					JSONObject extraProcessDetailsJson = processDetails.getJSONObject("ExtraProcessDetails");
					for (Iterator<?> psKeys = extraProcessDetailsJson.keys(); psKeys.hasNext();){
						String key = (String) psKeys.next();
						String value = extraProcessDetailsJson.getString(key);
						extraProcessDetails.put(key, value);
						if(key.equalsIgnoreCase("port"))
						{
							port = new JSONArray();
							port.put(value);
						}
					}
				}
				AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress +" Inside addKnownPortsAsApplications ::: Adding a process" + port);
				String processname = processDetails.getString("processName");
				// With more than one candidate port the choice is left to a PerformRemoteDiscovery
				// task given the whole collection; with one port the application is handled here
				// directly.
				if(port.length() > 1){
					Properties props = new Properties();
					props.setProperty("IPADDRESS",ipAddress);
					props.put("PORTCOLLECTION",port);
					props.put("PROCESSID",processId);     
					props.setProperty("TYPE",type);
					props.setProperty("discoveryID", String.valueOf(discoveryID));
					props.setProperty("resourceID", "" + resourceID);
					props.put("discInstance", disc);
					props.setProperty("credentialListAsString",credentialListAsString);
					props.setProperty("addedTrough","knownFromNetstat");
					props.put("continueAfterAppDiscovery",Boolean.FALSE);
					props.put("performDataCollection",dcScheduler);
					props.put("portDetails",processTypeSelected);
					if(isFromAutoDiscovery)
					{
						props.put("from", "auto discovery");
					}	
					if(hostapplns.size() > 0 )
					props.put("hostAppList", hostapplns);
					props.put("ExtraProcessDetails",extraProcessDetails);
					this.remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
				}else{
					String portNumber = port.getString(0);
					String[] resourceSpec = null;
					// A spec is used only when it splits into exactly two parts, id then type; a
					// literal "null" id counts as no existing resource.
					if(hostapplns.containsKey(portNumber)){
						resourceSpec = this.discUtil.getResourceSpecs(hostapplns.getProperty(portNumber));
					}
					if(resourceSpec != null && resourceSpec.length == 2){
						id = resourceSpec[0];
						if("null".equalsIgnoreCase(id)){
							id = null;
						}
					}else{
						id = null;
					}
					
					if(id == null){
						// If additions are no longer allowed, the whole method returns, so the
						// remaining known processes are not handled.
						boolean flag = PluginDiscoveryServerAdditionThread.checkForApplicationAddition();
						if(!flag)
							return;
						extraProcessDetails.setProperty("isADDMVMDiscovery", "" + isADDMVMDiscovery);
						if(isADDMVMDiscovery){
							extraProcessDetails.put("vmNode", this.props.get("vmNode"));
						}
						// Without device selection the monitor is added at once; with it, a
						// not-yet-present application is only cached for the user to choose.
						if(! this.disc.isDeviceSelectionEnabled())
						{
							Properties resProps = this.discUtil.addMonitorToAPM(ipAddress, portNumber, type,extraProcessDetails);
							// A resourceID of -1 from the add skips the description's
							// auto-discovery branch and the recording and data collection below.
							discoveredAppId = Long.parseLong(resProps.getProperty("resourceID"));
							
							if(isFromAutoDiscovery && discoveredAppId != -1)
							{
								DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(discoveredAppId,"Added via Automatic server discovery");
								PluginDiscoveryServerAdditionThread.updateTotalApplicationsAdded();
							} else {
								DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(discoveredAppId,"Added via Network Discovery");
							}
							Properties addServicesInfo = new Properties();
							addServicesInfo.setProperty("SERVICENAME",type);
							addServicesInfo.setProperty("SERVICE_RESID",""+discoveredAppId);
							addServicesInfo.setProperty("ipAddress",ipAddress);
							addServicesInfo.setProperty("discoveryID",""+discoveryID);
							disc.addServiceDetailsInDB(addServicesInfo);
							disc.addToLogs(FormatUtil.getString("am.webclient.discovery.devadded.withname.msg",new String[]{type,ipAddress,portNumber}));
							AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:" + this.props.getProperty("discoveryID") + " IPADDRESS:" + ipAddress + " TYPE:" + type + " PORT: " + portNumber + " ApplicationID:" + discoveredAppId);
						}else
						{
							boolean isAlreadyPresent = this.discUtil.checkApplicationsAlreadyPresent(ipAddress, portNumber, type,extraProcessDetails);
							if(!isAlreadyPresent)
							{
								// The cached entry bundles everything a later addition needs: add
								// props, service info, the process ids, and data-collection props
								// copied from this.props without the credential and scheduler
								// entries.
								JSONObject addServiceProps = new JSONObject();		
								addServiceProps.put("IPADDRESS", ipAddress);
								addServiceProps.put("PORT", portNumber);							
								addServiceProps.put("TYPE", type);
								addServiceProps.put("EXTRAPROCESSDETAILS", extraProcessDetails);

								JSONObject addServicesInfoProps = new JSONObject();
								addServicesInfoProps.put("serviceName",type);
								addServicesInfoProps.put("ipAddress",ipAddress);
								addServicesInfoProps.put("discoveryID","" + discoveryID);
								
								JSONObject updateADMDiscoveryInfoProps = new JSONObject();
								updateADMDiscoveryInfoProps.put("PROCESSID", processId);
								
								Properties serviceDcProps = new Properties();
								serviceDcProps.putAll(this.props);
								serviceDcProps.remove("credProps");
								serviceDcProps.remove("remoteSchedule");
								serviceDcProps.remove("dcScheduler");
								serviceDcProps.remove("performDataCollection");
								JSONObject serviceDCObj = new JSONObject();
								serviceDCObj.put("DCPROPS",serviceDcProps);
								serviceDCObj.put("CREDLIST", credentialListAsString);
								
								JSONObject serviceObj = new JSONObject();
								serviceObj.put("ADD_PROPS",addServiceProps);
								serviceObj.put("ADD_SERVICESINFO",addServicesInfoProps);
								serviceObj.put("UPDATE_ADMDISCOVERYINFO",updateADMDiscoveryInfoProps);
								serviceObj.put("DC_PROPS",serviceDCObj);
								
								// The cache key has the form host_type_port, so one host can hold
								// several applications of the same type on different ports.
								String serviceName = ipAddress + "_" + type + "_" + port.getString(0);
								JSONObject appObj = new JSONObject();
								appObj.put(serviceName, serviceObj);
								this.disc.addApplicationToCache(ipAddress, appObj);
								disc.addToLogs(FormatUtil.getString("am.webclient.deviceselection.devdiscovered.withname.msg",new String[]{type,ipAddress,portNumber}));
								this.disc.incrementAddedApplicationsCounter();
							}else
							{
								// For an application already present, its id is read from the
								// ResourceId entry of extraProcessDetails, so the service is
								// linked to it and data collection is scheduled below.
								id = extraProcessDetails.getProperty("ResourceId");
								Properties addServicesInfo = new Properties();
								addServicesInfo.setProperty("SERVICENAME",type);
								addServicesInfo.setProperty("SERVICE_RESID",extraProcessDetails.getProperty("ResourceId"));
								addServicesInfo.setProperty("ipAddress",ipAddress);
								addServicesInfo.setProperty("discoveryID",""+discoveryID);
								disc.addServiceDetailsInDB(addServicesInfo);
								discoveredAppId = Long.parseLong(id);
								AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:" + this.props.getProperty("discoveryID") + " IPADDRESS:" + ipAddress + " TYPE:" + type + " PORT: " + portNumber + " Existing ApplicationID:" + discoveredAppId);
							}
						}
					}else{
						// An existing resource is linked only when its type is selected and equals
						// the type found for the process; otherwise the process is skipped.
						String resourceType = resourceSpec[1];
						if(!"null".equalsIgnoreCase(resourceType)){
							if(!processTypeSelected.containsKey(resourceType)){
								AMLog.logDiscoveryInfo("PerformPortDiscovery:addKnownPortsAsApplications:discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress +" Disabled - Type " + resourceType + " port "+ port);
								continue;
							}
							if(!type.equalsIgnoreCase(resourceType)){
								AMLog.logDiscoveryInfo("PerformPortDiscovery:addKnownPortsAsApplications:discoveryId :"+this.discoveryID+" ipAddress :"+this.ipAddress +"Existing resource Type "+resourceType+" and  Type "+resourceType+"are different. port "+ port);
								continue;
							}
							Properties addServicesInfo = new Properties();
							addServicesInfo.setProperty("SERVICENAME",type);
							addServicesInfo.setProperty("SERVICE_RESID",id);
							addServicesInfo.setProperty("ipAddress",ipAddress);
							addServicesInfo.setProperty("discoveryID",""+discoveryID);
							disc.addServiceDetailsInDB(addServicesInfo);
							discoveredAppId = Long.parseLong(id);
							AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:" + this.props.getProperty("discoveryID") + " IPADDRESS:" + ipAddress + " TYPE:" + type + " PORT: " + portNumber + " Existing ApplicationID:" + discoveredAppId);
						}
					}
					// discoveredAppId stays -1 for the cached device-selection path, so only added
					// or matched applications are recorded and scheduled for data collection.
					if(discoveredAppId != -1){
						try {							
							syntable.updateADMDiscoveryInfo(ipAddress, port.getInt(0), discoveredAppId,type,processId,new JSONArray(),discoveryID,false);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						// These writes stay in the shared this.props after this call, and the
						// credProps entry is removed from it for good, so later iterations and
						// run's later use of this.props see them.
						this.props.setProperty("TYPE",type);
						this.props.setProperty("PORT",portNumber);
						this.props.setProperty("IPADDRESS", ipAddress);
						this.props.putAll(extraProcessDetails);
						this.props.remove("credProps");
						this.props.setProperty("monitorResourceId", "" + discoveredAppId);
						Properties dcPropsForAppln = this.discUtil.getDcPropsForApplications(this.props,credentialListAsString);
						AMLog.logDiscoveryInfo("discoveryId :"+ this.discoveryID + " ipAddress :" + this.ipAddress +" Calling PerformDataCollection [knownPorts]: dcPropsForAppln ::");
						dcScheduler.scheduleTask(new PerformDataCollection(dcPropsForAppln), System.currentTimeMillis());
					}
				}
				// Reset so that the -1 test in the next iteration reflects only the next process.
				discoveredAppId = -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * find child processes, based on PPID, whose names are same as their parent, and removes them and then all their ports
	 * are added to their parent.
	 * Since we need process ids of all child processes, we are using PPID and PID combinations
	 * @param knownPorts JSON object of all known ports. Ports and processes which are known
	 * @param parentChildProcessesMap Map of Parent process id as Key and their childs IDs as value
	 * @return map of each child process id to its parent process id
	 */
	private JSONObject checkForDuplicateProcesses(JSONObject knownPorts, JSONObject parentChildProcessesMap){
		
		// Every child id listed under any parent is mapped to that parent here, whether or not the
		// parent has known ports.
		JSONObject ppidPidMap = new JSONObject();
		
		Iterator keys = parentChildProcessesMap.keys();
		String parentId;
		
		JSONObject parentDetails, childDetails;
		JSONArray childIds, parentPorts, ports;
		try{	
			while (keys.hasNext()) {
				parentId = (String) keys.next();
				if(knownPorts.has(parentId)){//If parents port is in known ports
					parentDetails = knownPorts.getJSONObject(parentId);
					String parentType = parentDetails.getString("type");
					parentPorts = parentDetails.getJSONArray("port");
					
					childIds =  parentChildProcessesMap.getJSONArray(parentId);
					for(int i=0; i<childIds.length(); i++){//check if there is a child whose process is same as parent.
						String eachChild = childIds.getString(i);
						ppidPidMap.put(eachChild, parentId);
						if(knownPorts.has(eachChild)){
							childDetails = knownPorts.getJSONObject(eachChild);
							// Example: parent 100 of type X with ports [80] and child 101 of type
							// X with ports [81] leave parent ports [80, 81], remove 101 from
							// knownPorts, and map 101 to 100.
							if(parentType.equals(childDetails.getString("type"))){//all their process names will be same already, hence not checking for name.
								ports = childDetails.getJSONArray("port");
								for(int j=0; j<ports.length(); j++){
									parentPorts.put(ports.getString(j));
								}
								// knownPorts is changed in place, which the caller depends on;
								// removal is safe here because the loop iterates over the keys of
								// parentChildProcessesMap, not knownPorts.
								knownPorts.remove(eachChild);
							}
						}
					}
				}else{
					childIds =  parentChildProcessesMap.getJSONArray(parentId);
					for(int i=0; i<childIds.length(); i++){
						String eachChild = childIds.getString(i);
						ppidPidMap.put(eachChild, parentId);
					}
				}
			}
			AMLog.logDiscoveryInfo("DVA :: checkForDuplicateProcesses..Known ports" + knownPorts + " ppidPidMap ::" + ppidPidMap);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ppidPidMap;
	}
	
	/**
	 * Schedules one PerformRemoteDiscovery task per selected type, giving it the type's configured
	 * ports as PORTCOLLECTION and the host's unknown listening ports as PORTSTOADD; e.g. a value
	 * of 80,8080 becomes the array [80,8080].
	 */
	public void getTypeAndStartRemoteDiscovery(String ip , JSONArray ports) {
		Properties portDetails = this.discUtil.getPortsForThisDiscoveryID(String.valueOf(this.discoveryID));
		if(isFromAutoDiscovery)
		{
			portDetails = PluginDiscoveryServerAdditionThread.getPortDetails();
		}
		Properties hostapplns = admUtil.getAllPorts("" + resourceID);
		AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress +" Inside getTypeAndStartRemoteDiscovery :: ports::" + ports);
		for(Enumeration e = portDetails.propertyNames(); e.hasMoreElements();){
			String key = (String)e.nextElement();
			String val = portDetails.getProperty(key);
			try {
				// A value that does not form a JSON array skips that type only; the other types
				// are still scheduled.
				JSONArray portList = new JSONArray("[" + val + "]");
				AMLog.logDiscoveryInfo("discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress +" PORTLIST ==========<><>><><><><<><><>>" +portList);
				String type = this.discUtil.getResourceTypeAsPerReqFormat(key);
				Properties props = new Properties();
				props.setProperty("IPADDRESS",ip);
				props.put("PORTCOLLECTION",portList);
				props.setProperty("TYPE",type);
				props.put("PORTSTOADD",ports);
				// Here continueAfterAppDiscovery is TRUE, unlike the known-port and service paths,
				// which pass FALSE.
				props.put("continueAfterAppDiscovery",Boolean.TRUE);
				props.setProperty("discoveryID", String.valueOf(discoveryID));
				props.setProperty("resourceID", "" + resourceID);
				props.put("discInstance", disc);
				props.setProperty("credentialListAsString",credentialListAsString);
				props.setProperty("addedTrough","UnknownFromNetstat");
				props.put("performDataCollection",dcScheduler);
				props.put("portDetails",portDetails);
				if(isFromAutoDiscovery)
				{
					props.put("from", "auto discovery");
				}	
				if(hostapplns.size() > 0 )
					props.put("hostAppList", hostapplns);
				this.remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		 }
	}
	
	/**
	 * On the SNMP path the configured ports are first narrowed by an Nmap scan, then one remote
	 * discovery task is scheduled for each running process type that still has configured ports.
	 */
	public void getTypeAndStartRemoteDiscoveryForKnownProcessUnknownPort(String ipAddress , List<String> processList) {
		Properties portDetails = this.discUtil.getPortsForThisDiscoveryID(String.valueOf(this.discoveryID));
		if(isFromAutoDiscovery)
		{
			portDetails = PluginDiscoveryServerAdditionThread.getPortDetails();
		}
		portDetails = NMapUtil.doNmapScanningForUserConfiguredPorts(ipAddress,portDetails);
		Properties hostapplns = admUtil.getAllPorts("" + resourceID);
		String type = "";
		try{
			for(int i=0; i<processList.size(); i++){
				String processName = processList.get(i);
				// Process types without configured ports after the scan are skipped.
				if(portDetails.containsKey(processName)){
					String ports = portDetails.getProperty(processName);
					JSONArray portsJsonArray = new JSONArray("["+ports+"]");
					type = this.discUtil.getResourceTypeAsPerReqFormat(processName);
					
					Properties props = new Properties();
					props.setProperty("IPADDRESS", ipAddress);
					props.put("PORTCOLLECTION", portsJsonArray);
					props.setProperty("TYPE", type);
					props.put("discInstance", disc);
					props.setProperty("discoveryID", String.valueOf(this.discoveryID));
					props.setProperty("credentialListAsString",this.credentialListAsString);
					props.setProperty("resourceID", "" + resourceID);
					props.put("performDataCollection",this.dcScheduler);
					props.setProperty("addedTrough","SNMPCred");
					props.put("continueAfterAppDiscovery",Boolean.TRUE);
					props.put("portDetails",portDetails);
					if(isFromAutoDiscovery)
					{
						props.put("from", "auto discovery");
					}	
					if(hostapplns.size() > 0 )
						props.put("hostAppList", hostapplns);
					this.remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Maps each running Windows service name to an application type through
	 * ADMUtil.runningServices and schedules one portless remote discovery task for each distinct
	 * type that is selected in portDetails.
	 */
	private void doServiceBasedDiscovery(Hashtable serviceDetailsHashtable) {		
		try {
			String error = (String) serviceDetailsHashtable.get("ErrorMsg");
			// An ErrorMsg entry means the service query failed, so no service-based discovery is
			// done.
			if(error != null){
				AMLog.logDiscoveryInfo("discoveryId : " + this.discoveryID + " ipAddress : " + this.ipAddress + ", Error in getting services details, Error : " + error);
				return;
			}
			AMLog.logDiscoveryInfo("discoveryId : " + this.discoveryID + " ipAddress : " + this.ipAddress +  ", Service based discovery started...");
			// The service names are stored under the WMI query text itself as the key.
			Vector servicesVector = (Vector) serviceDetailsHashtable.get("Select Name from Win32_Service WHERE State = 'Running'");
			List<String> listOfServices = new ArrayList<String>();
			for(int i=0; i<servicesVector.size(); i++){
				String serviceName = ((String) servicesVector.get(i)).trim();
				String type = ADMUtil.runningServices(serviceName);
				// An empty type means the service did not match a known application, and a type
				// already scheduled is not scheduled again.
				if(!type.isEmpty() && !listOfServices.contains(type)){
					AMLog.logDiscoveryInfo("discoveryId : " + this.discoveryID + " ipAddress : " + this.ipAddress +  ", Application type returned from Service based discovery : " + type);
					if(!this.portDetails.containsKey(type)){
						AMLog.logDiscoveryInfo("PerformPortDiscovery:doServiceBasedDiscovery:discoveryId :" + this.discoveryID + " ipAddress :" + this.ipAddress +" Disabled - Type " + type);
						continue;
					}
					listOfServices.add(type);
					Properties props = new Properties();
					props.setProperty("IPADDRESS", this.ipAddress);					
					props.setProperty("TYPE", type);
					props.put("discInstance", this.disc);
					props.setProperty("discoveryID", String.valueOf(this.discoveryID));
					props.setProperty("credentialListAsString",this.credentialListAsString);
					props.setProperty("resourceID", ""+resourceID);
					props.setProperty("addedTrough","knownFromNetstat");
					props.put("continueAfterAppDiscovery",Boolean.FALSE);
					props.setProperty("PORT", "-1");
					// Service-based entries have no listening port, so both PORT and the port
					// collection use -1.
					props.put("PORTCOLLECTION", new JSONArray("[-1]"));
					props.put("performDataCollection", this.dcScheduler);
					props.put("portDetails", this.portDetails);
					this.remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
