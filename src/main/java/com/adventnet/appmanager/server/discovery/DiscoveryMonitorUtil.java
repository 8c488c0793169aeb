/*
 * Adds devices chosen from a finished network discovery as monitors, reading each device's details
 * from that discovery's cached JSON. For plain discovery, addSelectedDevices first adds the chosen
 * servers as topology nodes along with their chosen applications. It then runs the per-server and
 * per-application tasks, which queue data collection on a shared pool of five threads; the
 * application ids stored in the cached JSON during the first pass are read back in the second. For
 * VMware discovery, an admin server forwards the request to another server, while other servers
 * add ESX hosts, then their selected VMs, then the VMs' applications. The cached JSON is deleted
 * at the end of a normal run.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.Coding;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryMonitorUtil {

	DiscoveryUtil discoveryUtil = new DiscoveryUtil();
	DiscoveryReportUtil discReportUtil = new DiscoveryReportUtil();
	HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
	/**
	 * disc.hostProps is used in doServerTasks both as the set of known server types and as the
	 * type-to-icon lookup.
	 */
	Discovery disc = new Discovery();
	/**
	 * Shared by doServerTasks and doApplicationTasks: at most five PerformDataCollection jobs run
	 * at once for this instance, and the add methods return before those jobs finish.
	 */
	ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Topology service used to add nodes in addServer and to read them back by name in
	 * doServerTasks.
	 */
	TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	ADMUtil admUtil = new ADMUtil();

	AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();

	/**
	 * Shared instance whose updateADMDiscoveryInfo records each discovered application in
	 * doApplicationTasks.
	 */
	AddToSynchronizedTable syntable = AddToSynchronizedTable.getInstance();

	/**
	 * Adds one server from its cached CRED_PROPS as a topology node and returns nothing; any
	 * failure, including a missing key, is only printed. A default interface is created before the
	 * node, and addServer deletes it again when adding throws.
	 */
	public void addSelectedServers(JSONObject servObj, long discoveryId) {

		try {
			JSONObject addProps = servObj.getJSONObject("ADD_PROPS").getJSONObject("CRED_PROPS");
			String deviceName = addProps.getString("deviceName");
			String ipAddress = addProps.getString("ipAddress");
			String netmask = addProps.getString("netmask");
			String type = addProps.getString("type");

			discoveryUtil.addDefaultInterface(deviceName, ipAddress, netmask);
			Node node = new Node(deviceName, netmask);
			node.setType(type);
			node.setIpAddress(ipAddress);
			try {
				String isAddedStr = addServer(node);
				if (isAddedStr != null) {
					// Success is recognised only by finding the localized 'Successfully Added to
					// Database' text inside the returned message; any other non-null message,
					// including the empty string addServer returns on an exception, is logged as
					// already added.
					boolean isObjAdded = isAddedStr.trim().indexOf(NmsUtil.GetString("Successfully Added to Database")) != -1;
					if (isObjAdded == true) {
						AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : addSelectedServers : DiscoveryID : " + discoveryId + "==> Device " + deviceName + " (" + ipAddress + ") added successfully.");

						long resourceID = hostDiscoveryHandler.getAMMID(deviceName, type);
						DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceID, "Added via Network Discovery");
						// The polling interval is adjusted only for types that pass
						// SecurityUtil.isValid and either match one of the listed families
						// case-insensitively or contain 'windows' in any case, such as 'Windows
						// 2019'.
						if (SecurityUtil.isValid(type) && ("AIX".equalsIgnoreCase(type) || "FreeBSD".equalsIgnoreCase(type) || "HP-UX".equalsIgnoreCase(type) || "Linux".equalsIgnoreCase(type) || "Mac OS".equalsIgnoreCase(type) || "Novell".equalsIgnoreCase(type) || "SUN".equalsIgnoreCase(type) || (type.toLowerCase().indexOf("windows") != -1))) {
							PerformancePollingUtil.updateDCPollingIntervalForMonitor(Long.valueOf(resourceID), DBQueryUtil.getMonitorSubGroupType(type));
						}
						AppManagerUtil.logMonitorAdditon(String.valueOf(resourceID), "System Operation");
					} else {
						AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : addSelectedServers : DiscoveryID :" + discoveryId + "==> Device " + deviceName + " (" + ipAddress + ") already added.");
					}
				} else {
					AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : addSelectedServers : DiscoveryID :" + discoveryId + "==> Device " + deviceName + " (" + ipAddress + ") not added.");
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns the remote response on an admin server, null if sending fails there, and otherwise
	 * the string 'true' after adding locally.
	 */
	public String addSelectedDevicesForVMDiscovery(long discoveryId, String selectedServers, String selectedVMs, String selectedApplications, String esxHostName) {
		if (EnterpriseUtil.isAdminServer) {
			JSONObject json = new JSONObject();
			// Integer division by ten million keeps only the digits above that place, so a
			// discoveryId of 20000017 gives 2, whose host, port and API key are then looked up.
			int masId = (int) ( discoveryId / 10000000L);
			Map<String, String> masHostPort = discoveryUtil.getMasDetailsForURL(masId);
			String masHost = masHostPort.get("HOST");
			String masPort = masHostPort.get("PORT");
			String masAPIKey = masHostPort.get("APIKEY");
			try {
				json.put("discoveryID", discoveryId);
				json.put("apikey", masAPIKey);
				json.put("selectedServers", selectedServers);
				json.put("selectedVMs", selectedVMs);
				json.put("selectedApplications", selectedApplications);
				// esxHostName is only sent when given; the local branch below does not use it.
				if (esxHostName != null ) {
					json.put("esxHostName", esxHostName);
				}
				String url = discoveryUtil.frameURLForAddingDevicesInVMDiscovery(masHost, masPort);
				String res = EnterpriseUtil.sendRequestAndGetResponse(url, json);
				return res;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} else {
			addDevicesForVMDiscovery(discoveryId, selectedServers, selectedVMs, selectedApplications);
			// 'true' is returned whatever the outcome, since addDevicesForVMDiscovery reports its
			// own failures only by printing them.
			return String.valueOf(true);
		}
	}

	/**
	 * Adds each selected ESX host, then its selected VMs, schedules the host's data collection,
	 * and finally adds the selected applications in those VMs. All steps share one try, so the
	 * first exception stops the remaining hosts and also skips deleting the cached JSON at the
	 * end.
	 */
	public void addDevicesForVMDiscovery(long discoveryId, String selectedServers, String selectedVMs, String selectedApplications) {
		JSONObject jsonFromCache = discReportUtil.getDevicesJson(discoveryId);
		List<String> serversList = EnterpriseUtil.convertStringToList(selectedServers);
		List<String> vmList = EnterpriseUtil.convertStringToList(selectedVMs);
		List<String> appList = EnterpriseUtil.convertStringToList(selectedApplications);
		// Poll interval in minutes; it is multiplied by 60 below, giving 600 seconds in a new
		// host's script arguments.
		int poll_interval = 10;
		try {
			JSONObject discDetails = discoveryUtil.getDiscoveryDetailsJSON(discoveryId);
			String host = (String)discDetails.get("virtualHost");
			String port = (String)discDetails.get("virtualPort");
			String userName = (String)discDetails.get("virtualUserName");
			String password = (String)discDetails.get("virtualPassword");
			// The stored virtual-host password is converted back with Coding.convertFromBase
			// before it is passed to insertArgumentsforResource.
			password = Coding.convertFromBase(password);
			String sslVersion = (String)discDetails.get("sslVersion");
			for (int i = 0; i < serversList.size(); i++) {
				String esxHostName = serversList.get(i);
				JSONObject servObj = jsonFromCache.getJSONObject(esxHostName);

				JSONObject addProps = servObj.getJSONObject("ADD_PROPS");
				String elementName = addProps.getString("HOSTNAME");
				String type = addProps.getString("HOSTTYPE");
				String isNew = addProps.getString("IS_NEW");
				// When the host is not new, its existing resource id is looked up and used below
				// as the parent id for VMs and in the host details passed to scheduling.
				int esxResId = 0;
				if (Boolean.parseBoolean(isNew)) {
					// A new host gets its resource id from addESXHost.
					esxResId = discoveryUtil.addESXHost(elementName, type, true);
				} else {
					esxResId = (int) hostDiscoveryHandler.getAMMID(elementName, type);
				}

				int baseid = 0;
				String amcreated = null;
				String dctype = null;
				String dcclass = null;
				String basetype = null;
				Map baseTypeDetails = discoveryUtil.getBaseTypeDetailsForHost(type); 
				// When no base type is found for the host type, baseid stays 0 and the other base
				// values stay null, and these are still put into the scheduling map.
				if( !(baseTypeDetails.isEmpty()) ) {
					baseid = (Integer)baseTypeDetails.get("baseId");
					amcreated = (String)baseTypeDetails.get("amCreated");
					dctype = (String)baseTypeDetails.get("dcType");
					dcclass = (String)baseTypeDetails.get("dcClass");
					basetype = (String)baseTypeDetails.get("baseType");
				}
				// Only new hosts get the discovered-device record, script arguments, dependent
				// attributes, connection arguments and performance data collection; existing hosts
				// go straight to VM handling.
				if (Boolean.parseBoolean(isNew)) {
					JSONObject discoveredDevicesInfoObj = servObj.getJSONObject("DISCOVERED_DEVICES_INFO");
					Properties discoveredDevicesInfoProps = new Properties();
					// The cached DISCOVERED_DEVICES_INFO is copied, and the discovery id, the new
					// resource id and the 'Added' status are then set on top of it.
					discoveredDevicesInfoProps.putAll(discoveredDevicesInfoObj.toMap());
					discoveredDevicesInfoProps.put("discoveryID", discoveryId);
					discoveredDevicesInfoProps.put("resourceID", esxResId);
					discoveredDevicesInfoProps.setProperty("status", "Added");
					discoveryUtil.insertDiscoveredDevicesInfo(discoveredDevicesInfoProps);
					discoveryUtil.insertHostDetailsInAMScriptArgsTable( esxResId, elementName, ( poll_interval * 60 ) );
					adder.addInterDependentAttributes(esxResId);
					discoveryUtil.insertArgumentsforResource(host, port, userName, password, sslVersion, esxResId, baseid, 0);
					discoveryUtil.addDependentAttributesForESXType("VMWare ESX/ESXi", esxResId);
					DifferentialPollingUtil.handlePerformanceDataCollection("VMWare ESX/ESXi", esxResId, false);
				}

				List<String> selectedVMsInEsxHost = null;
				// VMs are processed only when at least one VM was selected; addSelectedVMs then
				// keeps only those that appear in this host's output.
				if (vmList.size() > 0) {
					selectedVMsInEsxHost = addSelectedVMs(servObj, vmList, baseid, esxResId, elementName);
				}

				Map<String, String> esxHostDetails = new HashMap<String, String>();
				esxHostDetails.put("resourceid", String.valueOf(esxResId));
				esxHostDetails.put("HostName", elementName);
				esxHostDetails.put("HostType", type);
				esxHostDetails.put("baseType", basetype);
				esxHostDetails.put("baseId", String.valueOf(baseid));
				esxHostDetails.put("amcreated", amcreated);
				esxHostDetails.put("dcClass", dcclass);
				esxHostDetails.put("dcType", dctype);

				// Scheduled for every host, new or existing, after its VMs have been added.
				discoveryUtil.scheduleDCForHost(esxHostDetails, true);
				// Applications are searched only in the VMs that addSelectedVMs actually matched
				// in this host's output.
				if (selectedVMsInEsxHost != null && !selectedVMsInEsxHost.isEmpty()) {
					addSelectedApplicationsInVMs(servObj, selectedVMsInEsxHost, appList);
				}
			}
			// Reached only when every host completed without an exception.
			discoveryUtil.deleteDiscoveredDevicesJSON(discoveryId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the IPs of the selected VMs that appear in this host's command output. On any
	 * failure the error is logged with the host's resource id, and the list built so far is
	 * returned.
	 */
	public List<String> addSelectedVMs(JSONObject servObj, List<String> vmList, int baseid, int esxResId, String elementName) {
		List<String> selectedVMsInEsxHost = new ArrayList<String>();
		try {
			JSONObject vmAddPropsObj = servObj.getJSONObject("VM_ADD_PROPS");
			Map<String, String> vmNamevsVMIp = new HashMap<String, String>();
			Map vmDetMap = new HashMap();
			// Read before the VM_LIST check, so a server object without VM_ADD_PROPS or
			// outputCommand fails here and an empty list is returned.
			String outputCommandFromCahce = vmAddPropsObj.getString("outputCommand");
			if (servObj.has("VM_LIST")) {
				// The discovery id is taken from the cached host object rather than passed in.
				long discoveryId = servObj.getJSONObject("DISCOVERED_DEVICES_INFO").getLong("discoveryID");
				JSONArray vmArray = servObj.getJSONArray("VM_LIST");
				for(int i=0; i<vmArray.length(); i++) {
					Object obj = vmArray.get(i);
					if (obj instanceof JSONObject) {
						JSONObject vmJSONObj = (JSONObject) obj;
						for (String vmIp: vmJSONObj.keySet()) {
							// vmList holds IPs, so selection is checked against the VM_LIST keys;
							// the name-to-IP map built here lets output rows, which carry names,
							// be matched back to IPs.
							if(vmList.contains(vmIp)) {
								JSONObject vmDet = vmJSONObj.getJSONObject(vmIp);
								String vmName = vmDet.getString("deviceName");
								vmNamevsVMIp.put(vmName, vmIp);
								Map detMap = new HashMap();
								detMap = (Map)vmDet.get("VM_PROPS");
								String netmask = (String) vmDet.get("netmask");
								// The netmask from the VM entry is added to its VM_PROPS map,
								// which is stored under the VM name and passed to the
								// child-resource parser.
								detMap.put("netmask", netmask);
								vmDetMap.put(vmName, detMap); 
							}
						}
					}
				}

				// keep the marker and header lines, and only the rows of the selected VMs
				StringBuilder outputCommandStrBuilder = new StringBuilder();
				StringTokenizer newliner = new StringTokenizer(outputCommandFromCahce, "\n");		            
				String line = null;
				while (newliner.hasMoreTokens()) {
					line = newliner.nextToken();
					if ( line.indexOf("<--childresource") != -1 || line.indexOf("starts-->") != -1 || line.indexOf("ends-->") != -1 || (line.startsWith("Resource Name")) ) {
						outputCommandStrBuilder.append(line).append("\n");
						continue;
					}
					String[] splittedStr = new String[3];
					// Data rows are '|'-separated with the VM name in the second field, so in
					// 'x|vm01|...' vm01 is kept only when its IP is in vmList. A row with no '|'
					// fails at index 1 and ends the method through the catch below.
					splittedStr = line.split("\\|");
					String vmNameinOutput = splittedStr[1];
					// A name that was not collected above maps to null, and such rows are dropped.
					if( vmList.contains(vmNamevsVMIp.get(vmNameinOutput)) ) {
						// A VM listed in two rows of the output is added to the returned list
						// twice.
						selectedVMsInEsxHost.add(vmNamevsVMIp.get(vmNameinOutput));		            		
						outputCommandStrBuilder.append(line).append("\n");
					}
				}
				String outputCommand = outputCommandStrBuilder.toString();
				StringTokenizer newliner1 = new StringTokenizer(outputCommand, "\n");
				String line1 = null;
				Properties discProps = new Properties();
				discProps.setProperty("isADDMDiscovery", "true");
				discProps.setProperty("esxHostName", elementName);
				discProps.put("vmDetailsMap", vmDetMap);
				discProps.put("parentid", esxResId);
				discProps.put("discoveryID", discoveryId);	
				discProps.put("discUtilInstance", new DiscoveryUtil());
				// The first token of the filtered output is consumed here and handed to the
				// parser as line1; the tokenizer is already one line past its start when it is
				// passed on.
				if (newliner1.hasMoreTokens()) {
					line1 = newliner1.nextToken();
					HashMap mondescmap = new HashMap();
					// The ESX host is passed as the parent, with its base id and a fixed parent
					// type, so the children are created under esxResId.
					mondescmap.put("parentbaseid", baseid);
					mondescmap.put("parenttype", "VMWare ESX/ESXi");
					mondescmap.put("parentid", esxResId);

					discoveryUtil.parseAndAddChildResource(newliner1,line1,mondescmap, discProps);
				}
				// Resource ids are read back from DISCOVEREDDEVICESINFO by IP, so only VMs that
				// got a record there are registered with ADM below.
				Map<String, Long> vmIpVsResId = getVMResIdsFromDB(selectedVMsInEsxHost);
				for(int i=0; i<vmArray.length(); i++) {
					Object obj = vmArray.get(i);
					if (obj instanceof JSONObject) {
						JSONObject vmJSONObj = (JSONObject) obj;
						for (String vmIpFromCache: vmJSONObj.keySet()) {
							// Both conditions are needed: a VM that was matched in the output but
							// has no stored resource id is skipped.
							if(selectedVMsInEsxHost.contains(vmIpFromCache) && vmIpVsResId.containsKey(vmIpFromCache)) {
								JSONObject vmDet = vmJSONObj.getJSONObject(vmIpFromCache);
								JSONObject credObj = vmDet.getJSONObject("CRED_PROPS");

								Properties authProps = new Properties();
								authProps.putAll(credObj.toMap());
								// The cached credentials are combined with the discovery id, the
								// VM's resource id and its IP before registration.
								authProps.setProperty("discoveryID", "" + discoveryId);
								authProps.setProperty("id", "" + vmIpVsResId.get(vmIpFromCache));
								authProps.setProperty("ipAddress", vmIpFromCache);
								admUtil.addToADMDiscoveryInfo(authProps);
							}
						}
					}
				}
			}
		} catch(Exception e) {
			AMLog.debug("Error occurred in adding selected vms in Esx host resourceid "+esxResId);
			e.printStackTrace();
		}
		return selectedVMsInEsxHost;
	}

	/**
	 * Builds one placeholder per IP, so three IPs give 'IN (?,?,?)', and binds them in list order
	 * starting at parameter 1. If an IP appears in several rows, the last row read wins. An empty
	 * list gives 'IN ()'; any exception is printed, and whatever was read is returned.
	 */
	public Map<String, Long> getVMResIdsFromDB( List<String> selectedVMsInEsxHost ) {
		Map<String, Long> toReturn = new HashMap<String, Long>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			int numOfVm = selectedVMsInEsxHost.size();
			StringBuilder query = new StringBuilder();
			query.append("SELECT IPADDRESS,RESOURCEID FROM DISCOVEREDDEVICESINFO WHERE IPADDRESS IN (");
			for(int i=0; i<numOfVm;i++) {
				query.append("?");
				if(i != (numOfVm-1)) query.append(",");
			}
			query.append(")");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for(int i=1;i<=numOfVm; i++) {
				ps.setString(i,selectedVMsInEsxHost.get(i-1));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				toReturn.put(rs.getString("IPADDRESS"), rs.getLong("RESOURCEID"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the statement and result set are released on both the success
			// and the failure path.
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return toReturn;
	}
	
	/**
	 * Runs four passes over the cached JSON: add unmanaged servers and their applications, add
	 * managed servers and their applications, run the server and application tasks for managed
	 * servers, then for unmanaged ones. The adding passes must come first, because
	 * addSelectedApplication stores each new application's id in the cached JSON, which
	 * doApplicationTasks reads back.
	 */
	public void addSelectedDevices(long discoveryId, String selectedServers, String selectedApplications, String unmanageServers) {

		JSONObject jsonFromCache = discReportUtil.getDevicesJson(discoveryId);

		List<String> serversList = new ArrayList<String>();
		// An empty string gives an empty list without calling convertStringToList; a null argument
		// throws here.
		if(!(selectedServers.equals(""))) {
			serversList = EnterpriseUtil.convertStringToList(selectedServers);
		}

		List<String> appList = new ArrayList<String>();
		if(!(selectedApplications.equals(""))) {
			appList = EnterpriseUtil.convertStringToList(selectedApplications);
		}

		List<String> unmanageServersList = new ArrayList<String>();
		if(!(unmanageServers.equals(""))) {
			unmanageServersList = EnterpriseUtil.convertStringToList(unmanageServers);
		}

		int serversCount = serversList.size();
		AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : addSelectedDevices : selectedServers :: " + selectedServers + " : selectedApplications : " + selectedApplications + " : " + unmanageServers);

		for(int i=0; i<unmanageServersList.size(); i++) {
			String device = unmanageServersList.get(i);
			// A name missing from the cached JSON makes getJSONObject throw, which is not caught
			// in this method and stops all remaining devices.
			JSONObject servObj = jsonFromCache.getJSONObject(device);
			addSelectedServers(servObj, discoveryId);
			if( appList.size() > 0 ) {
				addSelectedApplication(servObj, appList);
			}
		}

		for(int i=0; i<serversCount; i++) {
			String servIp = serversList.get(i);
			JSONObject servObj = jsonFromCache.getJSONObject(servIp);
			addSelectedServers(servObj, discoveryId);
			if( appList.size() > 0 ) {
				addSelectedApplication(servObj, appList);
			}
		}

		for(int i=0; i<serversCount; i++) {
			String servIp = serversList.get(i);
			JSONObject servObj = jsonFromCache.getJSONObject(servIp);
			// false marks the server as managed; the returned id stays -1 when an exception
			// occurred before it was found, and doApplicationTasks still runs with that value.
			long serverResourceId = doServerTasks(servObj, discoveryId, false);
			try {
				if( appList.size() > 0 ){
					if (servObj.has("APP_LIST")) {
						doApplicationTasks(servObj, serverResourceId, appList, discoveryId);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}		

		for(int i=0; i<unmanageServersList.size(); i++) {
			String servIp = unmanageServersList.get(i);
			JSONObject servObj = jsonFromCache.getJSONObject(servIp);
			long serverResourceId = doServerTasks(servObj, discoveryId, true);
			try {
				if( appList.size() > 0 ){
					if (servObj.has("APP_LIST")) {
						doApplicationTasks(servObj, serverResourceId, appList, discoveryId);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}		

		// The cache entry is removed only after all four passes.
		discoveryUtil.deleteDiscoveredDevicesJSON(discoveryId);
	}

	/**
	 * Looks up the server's resource id, marks it as added in the discovered-devices info,
	 * assembles its credential and data-collection properties, and queues data collection. Returns
	 * the resource id, or -1 when an exception occurs before the id is found.
	 */
	public long doServerTasks(JSONObject servObj, long discoveryId, boolean unManage) {
		long serverResourceId = -1;

		try {
			JSONObject credJSON = servObj.getJSONObject("ADD_PROPS").getJSONObject("CRED_PROPS");
			Properties credProps = new Properties();
			credProps.putAll(credJSON.toMap());

			String deviceName = (String) credProps.get("deviceName");
			String displayName = (String) credProps.get("DISPLAYNAME");
			String ipAddress = (String) credProps.get("ipAddress");
			String type = (String) credProps.get("type");

			// The node must already exist in the topology from addSelectedServers; its stored
			// type, not the cached type, decides the id lookup.
			Node addedNode = topoAPI.getNode(deviceName);
			String devType = addedNode.getType();
			// Types that are not keys of disc.hostProps fall back to the generic 'Node' type, both
			// for the id lookup and on the node object.
			if (disc.hostProps.containsKey(devType)) {
				serverResourceId = hostDiscoveryHandler.getAMMID(deviceName, devType);
			} else {
				AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : doServerTasks : DiscoveryID :" + discoveryId + " ipAddress :" + addedNode.getIpAddress() + " Device type " + devType + " is not available in Resource types list");
				serverResourceId = hostDiscoveryHandler.getAMMID(deviceName, "Node");
				addedNode.setType("Node");
			}

			if (serverResourceId != -1) {
				Properties updateDiscDevicesInfo = new Properties();
				updateDiscDevicesInfo.setProperty("devName", deviceName);
				updateDiscDevicesInfo.setProperty("ipAddress", ipAddress);
				updateDiscDevicesInfo.setProperty("discoveryID", "" + discoveryId);
				updateDiscDevicesInfo.setProperty("resourceID", "" + serverResourceId);
				updateDiscDevicesInfo.setProperty("status", "Added");
				// The icon is chosen by the cached type, with the unknown-monitor image when that
				// type has no entry.
				String imgPath = disc.hostProps.getProperty(type) != null ? disc.hostProps.getProperty(type) : "/images/icon_monitors_unknown.gif";
				updateDiscDevicesInfo.setProperty("imgPath", imgPath);
				// app_discovery_mode defaults to '0' when the credentials do not carry it.
				updateDiscDevicesInfo.setProperty("app_discovery_mode", credProps.getProperty("app_discovery_mode", "0"));
				discoveryUtil.updateDiscoveredDevicesInfo(updateDiscDevicesInfo);

				// performing dc stuff now
				credProps.setProperty("credentialPassed", "true");
		 		credProps.setProperty("discoveryID", ""+discoveryId);
		 		credProps.setProperty("id", ""+serverResourceId);

				long credId=-1;
				// A missing CREDENTIALID or the value '-1' leaves credId at -1; rowNameVsValue is
				// still called with it below, but only a real id is mapped to the resource.
				if (credProps.containsKey("CREDENTIALID") && !((String)credProps.get("CREDENTIALID")).equals("-1")) {
					credId = Long.parseLong((String)credProps.get("CREDENTIALID"));
				}

				CredentialManagerUtil credUtil = new CredentialManagerUtil();
				Properties credPropsFromDB = new Properties();
				credPropsFromDB = credUtil.rowNameVsValue(credId);
				// Values from the credential store replace cached values with the same key, and
				// getDcProps values then replace both, so the later source wins.
				credProps.putAll(credPropsFromDB);

				JSONObject serverDcProps = servObj.getJSONObject("SERVER_DC_PROPS");
				Properties dcProps = new Properties();
				dcProps.putAll(serverDcProps.toMap());

				Properties serverdcProps = discoveryUtil.getDcProps(displayName, deviceName);
				credProps.putAll(serverdcProps);

				String mode = credProps.getProperty("MODE");
                                // When MODE is SNMP, compared case-insensitively, the properties
                                // are passed through formatSNMPProps before they reach data
                                // collection.
                                if (mode != null && "SNMP".equalsIgnoreCase(mode)) {
                                    discoveryUtil.formatSNMPProps(credProps);
                                }


				if (credId != -1) {
					credUtil.addToCredentialToResourceMap(credId, (int)serverResourceId);
				}

				// Unmanaged servers are marked unmanaged and have their UPTIME reset before data
				// collection is queued.
				if (unManage) {
					DataCollectionControllerUtil.updateUnManageMonitors(null, String.valueOf(serverResourceId));
					updateAmMoDowntimeData(serverResourceId);
				}

				// This compares string contents, so a type equal to devType in value does not
				// pass the test.
				if (!"node".equalsIgnoreCase(devType) || !devType.equals(type)) {
					// This is skipped only when devType is 'node' in any case and the cached type
					// equals it exactly, for example both 'Node'. credProps is shared with the
					// queued task, which may run after this method returns.
					admUtil.addToADMDiscoveryInfo(credProps);
					executorService.execute(new PerformDataCollection(credProps));
				}

			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return serverResourceId;
	}

	/**
	* Inserting 0 value to 'UPTIME' column in AM_MO_DowntimeData table while adding device as unmanaged
	*
	* @param resourceId - Resource ID
	*
	*/
	public void updateAmMoDowntimeData(long resourceId) {

		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;

		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT UPTIME FROM AM_MO_DowntimeData WHERE RESID = ?");
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);

			// Only an existing row whose UPTIME is not already 0 is updated; when no row exists
			// for the id, nothing is written.
			if (rs.next()) {
				if (rs.getLong("UPTIME") != 0) {
					ps2 = AMConnectionPool.getPreparedStatement("update AM_MO_DowntimeData set UPTIME = ? WHERE RESID = ?");
					ps2.setLong(1, 0);
					ps2.setLong(2, resourceId);

					AMConnectionPool.executeUpdateStmt(ps2);
					AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : updateAmMoDowntimeData : Updating AM_MO_DowntimeData table with UPTIME = 0 for ResourceId : " + resourceId);
				}
			}
		} catch (Exception e) {
			AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : updateAmMoDowntimeData : Exception occurred while inserting data into AM_MO_DowntimeData table for ResourceId : " + resourceId);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			// ps2 is closed on its own because closeResultSetandPrepStmt only takes rs and ps.
			AMConnectionPool.closePreparedStatement(ps2);
		}
	}

	/**
	 * Deletes monitors in batches: ids are added one at a time, and once a batch holds more than
	 * 50 it is sent, so 120 ids go out as 51, 51 and 18. Returns true only when no batch threw;
	 * after a failure partway through, the earlier batches stay deleted.
	 */
	public boolean deleteMonitors(List monitorIds,long discoveryID){
		boolean success = false;
		try {
			DataCollectionControllerUtil dcutil = new DataCollectionControllerUtil();
			Vector<String> vector = new Vector<>();
			for (int i = 0; i < monitorIds.size(); i++) {
				// Ids of any type are turned into strings with String.valueOf before deletion.
				vector.addElement(String.valueOf(monitorIds.get(i)));
				if(!vector.isEmpty() && (vector.size() > 50)){
					dcutil.deleteMO("000",vector,true);
					vector.clear();
				}
			}
			if(!vector.isEmpty()){
				dcutil.deleteMO("000",vector,true);
				vector.clear();
			}
			success = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * For each application in the server's APP_LIST whose name was selected, records it in the ADM
	 * discovery info and queues its data collection. Each application has its own try, so one
	 * failing entry does not stop the others. It relies on addSelectedApplication having written
	 * discoveredAPPID into the cached JSON; without it getLong throws and that application is
	 * skipped.
	 */
	public void doApplicationTasks(JSONObject servObj, long serverResourceId, List<String> appList, long discoveryId) {
		JSONArray appArray = servObj.getJSONArray("APP_LIST");
		for(int i=0; i<appArray.length(); i++) {
			Object obj = appArray.get(i);
			if (obj instanceof JSONObject) {
				JSONObject appJSONObj = (JSONObject) obj;
				for (String appName: appJSONObj.keySet()) {
					try {
						if (appList.contains(appName)) {
							JSONObject appJson = appJSONObj.getJSONObject(appName);
							JSONObject addAppProps = appJson.getJSONObject("ADD_PROPS");
							String ip = addAppProps.getString("IPADDRESS");
							String appType = addAppProps.getString("TYPE");
							String port = addAppProps.getString("PORT");

							JSONObject extraProcessDetailsJSON = addAppProps.getJSONObject("EXTRAPROCESSDETAILS");
							Properties extraProcessDetails = new Properties();
							extraProcessDetails.putAll(extraProcessDetailsJSON.toMap());
							long discoveredAppId = addAppProps.getLong("discoveredAPPID");

							JSONObject processIds = appJson.getJSONObject("UPDATE_ADMDISCOVERYINFO");
							String processId = processIds.getString("PROCESSID");

							// The port string must parse as an integer, otherwise this application
							// is skipped through the catch.
							syntable.updateADMDiscoveryInfo(ip, Integer.parseInt(port), discoveredAppId, appType, processId, new JSONArray(), discoveryId, false);

							JSONObject appDCJSON = appJson.getJSONObject("DC_PROPS");
							JSONObject appDcPropsJSON = appDCJSON.getJSONObject("DCPROPS");
							Properties appDcProps = new Properties();
							appDcProps.putAll(appDcPropsJSON.toMap());
							appDcProps.put( "monitorResourceId", ""+discoveredAppId);
							appDcProps.put("TYPE", appType);
							appDcProps.put("PORT", port);
							appDcProps.put("IPADDRESS", ip);
							appDcProps.setProperty("resourceID", "" + serverResourceId);
							// Extra process details are merged last, so when their keys clash they
							// override the TYPE, PORT, IPADDRESS and resource values set above.
							appDcProps.putAll(extraProcessDetails);
							String credListAsString = (String) appDCJSON.get("CREDLIST");
							Properties dcPropsForAppln = discoveryUtil.getDcPropsForApplications(appDcProps,credListAsString);
							// Queued on the shared pool; the method returns without waiting for
							// it.
							executorService.execute(new PerformDataCollection(dcPropsForAppln));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns the topology's message from addObject. On an exception the default interface added
	 * beforehand is deleted and the empty string is returned.
	 */
	public String addServer(Node node) {
            DiscoveryUtil discUtil = new DiscoveryUtil();
            String isAdded = "";
            String deviceName = node.getName();
            try {
                isAdded = topoAPI.addObject(node, false, false);
            } catch (Exception ex) {
                discUtil.deleteDefaultInterface(deviceName);
                ex.printStackTrace();
            }
            return isAdded;
	}

	/**
	 * Lists every port named in defaultPorts, sorted by name. A port uses its value from portProps
	 * with isEnabled true when present there, and otherwise its default value with isEnabled
	 * false. Whitespace is stripped, so ' 80, 8080' becomes '80,8080'. Only TELNET, SSH and SNMP,
	 * matched exactly, go under serverPorts; all others go under applicationPorts. On an exception
	 * the returned map may be empty.
	 */
	public HashMap<String, List> getDefaultPortsAsList(Properties portProps, Properties defaultPorts)
	{
		ArrayList<String> serverPortNames = new ArrayList<String>(Arrays.asList("TELNET", "SSH", "SNMP"));

		HashMap<String, List> portDetails = new HashMap<String, List>();
		List serverPorts = new ArrayList();
		List appPorts = new ArrayList();
		try {
			Enumeration portTypes = defaultPorts.keys();
			// Collections.list copies the keys, and sorting puts them in alphabetical order, for
			// example HTTP before SSH.
			List<String> list = Collections.list(portTypes);
                        Collections.sort(list);
			for (String portName : list)
			{
				HashMap portObject = new HashMap();
				String portValue = "0";
				if (portProps.containsKey(portName))
				{
					portValue = (portProps.getProperty(portName));
					portValue = portValue.replaceAll("\\s+", "");
					portObject.put("portName", portName);
					portObject.put("portValue", portValue);
					portObject.put("isEnabled",true);
				}
				else
				{
					portValue = (defaultPorts.getProperty(portName));
					portValue = portValue.replaceAll("\\s+", "");
					portObject.put("portName", portName);
					portObject.put("portValue", portValue);
					portObject.put("isEnabled",false);
				}
				if (serverPortNames.contains(portName)){
					serverPorts.add(portObject);
				}
				else
				{
					appPorts.add(portObject);
				}
			}
			portDetails.put("serverPorts", serverPorts);
			portDetails.put("applicationPorts", appPorts);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return portDetails;
	}

	/**
	 * Adds applications on a physical server, without building a VM node.
	 */
	public void addSelectedApplication(JSONObject servObj, List<String> appList) {
            addSelectedApplication(servObj,appList,false);
	}

	/**
	 * vmList here holds VM IPs; each matching VM entry is treated as its own server object, and
	 * its APP_LIST is added in VM mode.
	 */
	public void addSelectedApplicationsInVMs(JSONObject servObj, List<String> vmList, List<String> appList) {
		try {
			if (servObj.has("VM_LIST")) {
				JSONArray vmArray = servObj.getJSONArray("VM_LIST");
				for(int i=0; i<vmArray.length(); i++) {
					Object obj = vmArray.get(i);
					if (obj instanceof JSONObject) {
						JSONObject vmJSONObj = (JSONObject) obj;
						for (String vmIp: vmJSONObj.keySet()) {
							if(vmList.contains(vmIp)) {
								JSONObject vmServObj = vmJSONObj.getJSONObject(vmIp);
								addSelectedApplication(vmServObj, appList,true);
							}
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Adds each selected application found in the server's APP_LIST as a monitor, marks it as
     * added via network discovery and records its service info. A single try covers the loop, so
     * the first failure stops the remaining applications of this server.
     */
    public void addSelectedApplication(JSONObject servObj, List<String> appList, boolean isVMDiscovery) {
        try {
                if( servObj.has("APP_LIST") ){
                        JSONArray appArray = servObj.getJSONArray("APP_LIST");
                        for(int i=0; i<appArray.length(); i++){
                                Object obj = appArray.get(i);
                                if (obj instanceof JSONObject) {
                                        JSONObject appJSONObj = (JSONObject) obj;
                                        for (String appName: appJSONObj.keySet()) {
                                                if(appList.contains(appName)) {
                                                        JSONObject appJson = appJSONObj.getJSONObject(appName);
                                                        JSONObject addAppProps = appJson.getJSONObject("ADD_PROPS");
                                                        String ip = addAppProps.getString("IPADDRESS");
                                                        String appType = addAppProps.getString("TYPE");
                                                        String port = addAppProps.getString("PORT");
                                                        JSONObject extraProcessDetailsJSON = addAppProps.getJSONObject("EXTRAPROCESSDETAILS");
                                                        Properties extraProcessDetails = new Properties();
                                                        extraProcessDetails.putAll(extraProcessDetailsJSON.toMap());
                                                        // In VM mode a 'VirtualMachine' node built from the
                                                        // VM entry is placed inside extraProcessDetails, so
                                                        // addMonitorToAPM receives the VM along with the
                                                        // application.
                                                        if (isVMDiscovery) {
                                                            String resName=servObj.getString("monitorName");
                                                            String netmask= servObj.getString("netmask");
                                                            String ipAddress =servObj.getString("ipAddress");
                                                            String displayName =servObj.getString("deviceName");
                                                            String type=servObj.getJSONObject("VM_PROPS").getString("deviceType");

                                                            Node vmNode = new Node(resName, netmask);
                                                            vmNode.setType("VirtualMachine");
                                                            vmNode.setIpAddress(ipAddress);
                                                            vmNode.setUserProperty("displayName", displayName);
                                                            vmNode.setUserProperty("type",type);
                                                            vmNode.setUserProperty("isNew","true");
                                                            extraProcessDetails.put("vmNode", vmNode);
                                                            extraProcessDetails.setProperty("isADDMVMDiscovery", "true");
                                                        }

                                              
                                               // KVM applications get CLI credentials merged in
                                               // only when a CREDENTIALID is present and is not
                                               // '-1' after trimming.
                                               if("KVM".equalsIgnoreCase(appType) && !extraProcessDetails.isEmpty() &&
                                                        extraProcessDetails.containsKey("CREDENTIALID") && !"-1".equalsIgnoreCase(extraProcessDetails.getProperty("CREDENTIALID").trim())){
                                                    extraProcessDetails.putAll(new DiscoveryUtil().extractCLIcredentials(extraProcessDetails.getProperty("CREDENTIALID")));
                                                }

                                                        Properties resProps = discoveryUtil.addMonitorToAPM(ip,port,appType,extraProcessDetails);
                                                        // addMonitorToAPM must return a numeric resourceID;
                                                        // a missing or non-numeric value throws and ends
                                                        // this server's remaining applications.
                                                        long discoveredAppId = Long.parseLong(resProps.getProperty("resourceID"));
                                                        DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(discoveredAppId, "Added via Network Discovery");
                                                        // The new id is written back into the cached JSON,
                                                        // which is where doApplicationTasks later reads
                                                        // discoveredAPPID.
                                                        addAppProps.put("discoveredAPPID", discoveredAppId);
                                                        JSONObject addServiceInfoPropsJSON = appJson.getJSONObject("ADD_SERVICESINFO");
                                                        Properties addServiceInfoProps = new Properties();
                                                        addServiceInfoProps.putAll(addServiceInfoPropsJSON.toMap());
                                                        addServiceInfoProps.setProperty("resourceID", "" + discoveredAppId);
                                                        discoveryUtil.populateDiscoveredServicesInfo(addServiceInfoProps);
                                                }
                                        }
                                }
                        }
                }
                } catch (Exception e) {
                        e.printStackTrace();
                }
    }
}
