/*
 * Finds the applications running on one server host and can register the host and its applications
 * as monitors. startDiscovery resolves and pings the address, loads any existing server monitor,
 * and tries WMI and then CLI credentials. It then reads netstat output to split listening ports
 * into known and unknown ones, or falls back to an nmap port scan when no credential works. Each
 * branch fans out DiscoverRunningApplication tasks on small fixed pools and stores a combined
 * future in a field. startDiscovery waits on those futures, then builds the result map from what
 * addDiscoveredDetailsToCache collected. All per-run state lives in instance fields that nothing
 * in the class resets.
 */
package com.adventnet.appmanager.server.discovery.ADM;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.AddToSynchronizedTable;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.discovery.NMapUtil;
import com.adventnet.appmanager.server.discovery.PerformDataCollection;
import com.adventnet.appmanager.server.discovery.RemoteDiscovery;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDiscoveryService {
	ADMUtil admUtil = new ADMUtil();
	DiscoveryUtil discUtil = new DiscoveryUtil();
	/**
	 * Filled by the constructor. Keys are application type names and values are comma-separated
	 * port lists; each builder wraps a value in brackets and parses it as a JSON array.
	 * discoverAndAddOpenPortsUsingNmap replaces it with the scanned result.
	 */
	Properties portDetails = null;
	String deviceName = "";
	String displayName = "";
	/**
	 * Reported as the host type in the result map. loadMonitorDetails, nmap OS detection or the
	 * node added by startDiscovery overwrite the initial "unknown".
	 */
	String deviceType = "unknown";
	/**
	 * isAlreadyAdded is set when a server monitor already exists for the address. usedCM is set
	 * when that monitor's stored credential has a credentialID other than -1.
	 */
	boolean isAlreadyAdded = false;
	boolean usedCM = false;
	String ipAddress = "";
	String credentialListAsString = "";
	/**
	 * Fixed /24 mask used both for the Node objects and for the default interface added in
	 * addServer.
	 */
	final String netmask = "255.255.255.0";
	/**
	 * Stays -1 until an existing or newly added server monitor supplies an id. Task builders copy
	 * it into each task's "resourceID" property, so it must be set before discovery fans out.
	 */
	long resourceID = -1l;
	long credentialID = -1l;
	/**
	 * JSON copy of portDetails made in checkCredentialsAndGetNetstatDetails and passed to the CLI
	 * credential checks.
	 */
	JSONObject portsMap = new JSONObject();
	/**
	 * Read from global config at construction and overridable through setAddMonitors. When false,
	 * applications are only probed and reported, and the ids recorded for them stay -1.
	 */
	boolean addMonitors = DBUtil.getGlobalConfigValueasBoolean("am.dependency.map.addmonitor");
	final boolean discoverUnknownDevices = DBUtil.getGlobalConfigValueasBoolean("am.dependency.map.discover.unknown.devices");
	Properties existingCredProps = null;
	TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
	CredentialManagerUtil credUtil = new CredentialManagerUtil();
	Map<String, Map<String, String>> alreadyAddedMonitorDetails = new HashMap<String, Map<String, String>>();
	AddToSynchronizedTable syntable = AddToSynchronizedTable.getInstance();
	/**
	 * Result returned by startDiscovery. applications holds one map per discovered application,
	 * and appResourceIds holds the ids already recorded so that addDiscoveredDetailsToCache can
	 * skip duplicates.
	 */
	HashMap discoveredApplications = new HashMap();
	ArrayList applications = new ArrayList();
	ArrayList<String> appResourceIds = new ArrayList<String>();
	/**
	 * One pool and one combined future per discovery branch. A null future means that branch never
	 * ran, which is why startDiscovery checks each one before waiting.
	 */
	ExecutorService unknownPortsDiscExecutor = null;
	ExecutorService nmapDiscExecutor = null;
	ExecutorService knownPortsExecutor = null;
	ExecutorService processListDiscExecutor = null;
	CompletableFuture<Void> processListDiscFuture = null;
	CompletableFuture<Void> unknownPortsDiscFuture = null;
	CompletableFuture<Void> nmapDiscFuture = null;
	CompletableFuture<Void> knownPortsFuture = null;
	/**
	 * Types in this list are probed once with their whole port collection, not once per port (see
	 * DiscoverRunningApplication.run).
	 */
	public static final List<String> MULTI_PORT_MONITORS = new ArrayList<String>(Arrays.asList(new String[] { "JBOSS-server",
			"WebSphere-server" }));
	public ServerDiscoveryService() {
		// Each instance works from the default port configuration as it stood when the instance
		// was created.
		portDetails = discUtil.getDefaultPortDetails();
	}

	public void setAddMonitors(boolean addMonitors) {
		this.addMonitors = addMonitors;
	}

	public void discoverAppsUsingNetstat(String netstat, Vector pscommand, boolean isWMIPassed, Properties props) {
		// Pattern 1 is used for CLI output. A WMI session needs the pattern that ADMUtil registers
		// for that protocol.
		int patternNo = 1;
		JSONArray unknownPorts = new JSONArray();
		if (isWMIPassed) {
			patternNo = admUtil.getPatternNoForProtocol("WMI");
		}
		// Missing or empty netstat text, or text that reports a failed remote connection, sends
		// discovery down the nmap path instead.
		if (netstat != null && !netstat.isEmpty() && !netstat.contains("Initiating Connection to Remote Service . . .  Failed")) {
			JSONObject listeningPorts = new JSONObject();
			try {
				// The returned object carries the unknown ports, known ports keyed by process id,
				// a parent-to-children process map and the raw process list. A missing key throws
				// JSONException, which skips both the known-port and process-list steps.
				listeningPorts = admUtil.getListeningPorts(netstat, patternNo, pscommand);
				unknownPorts = listeningPorts.getJSONArray("unknownPorts");
				JSONObject knownPorts = listeningPorts.getJSONObject("knownPorts");
				JSONObject parentChildProcessesMap = listeningPorts.getJSONObject("parentChildProcessesMap");
				// Port-to-monitor entries for the host's existing monitors, plus the entries
				// preconfigured for this address. Tasks use them to skip ports that already have a
				// monitor.
				Properties hostapplns = admUtil.getAllPorts("" + resourceID);
				hostapplns.putAll(admUtil.getAllPreConfPortsForIPAddress(ipAddress));
				try {
					discoverAndAddKnownPortsAsApplications(knownPorts, hostapplns, ipAddress, parentChildProcessesMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					AMLog.logDiscovery("ServerDiscoveryService : Listening ports  : " + listeningPorts);
					String processList = listeningPorts.getString("processList");
					AMLog.logDiscovery("ServerDiscoveryService : getPortsFromNetstat : processList : " + processList);
					// processList is JSON array text. substring(2, length-2) strips the leading
					// bracket-quote and trailing quote-bracket, and the split on quote-comma-quote
					// separates the names. For example ["java","httpd"] becomes java and httpd.
					// The length test rules out "[]" and any text too short for the substring.
					if (processList != null && processList.length() > 4) {
						HashSet<String> unknownProcess = discUtil.getUnknownProcess(knownPorts, Arrays.asList(processList
								.substring(2, processList.length() - 2).split("\",\"")));
						// Limits the port configuration using the processes that matched no known
						// port and the unknown ports, so that only those candidates are probed by
						// process list.
						Properties filteredPorts = DiscoveryUtil.filterPortDetailsBasedOnUnknownPorts(portDetails, unknownProcess, unknownPorts);
						// This writes into the caller's properties. discoveryUsingProcessList
						// reads "addedTrough" from them, and startDiscovery later hands the same
						// object to data collection.
						props.setProperty("addedTrough", "knownFromNetstat");
						discoveryUsingProcessList(filteredPorts, props);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Runs in its own try, so unknown ports are still probed when the known-port or
			// process-list steps fail. If getListeningPorts itself failed, unknownPorts is still
			// the empty array and nothing runs.
			try {
				if (unknownPorts.length() > 0 ) {
					discoverUnknownPorts(ipAddress, unknownPorts);		
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			discoverAndAddOpenPortsUsingNmap();

		}
	}

	/**
	 * Starts one asynchronous discovery per configured application type, each limited to the given
	 * unknown ports. The combined future is kept so startDiscovery can wait on it. The pool is
	 * shut down once all tasks are submitted, which lets them finish.
	 */
	public void discoverUnknownPorts(final String ip, final JSONArray ports) {
		unknownPortsDiscExecutor = Executors.newFixedThreadPool(5);
		// Loaded once and shared by every task in this batch. The tasks only read it, through
		// isMonitorExistsInThisPort.
		final Properties hostapplns = admUtil.getAllPorts("" + resourceID);
		List<CompletableFuture<Void>> futures = new ArrayList<>();
		Enumeration e = portDetails.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			final String val = portDetails.getProperty(key);
			try {
				// A configured value such as 8080,8443 becomes the array [8080,8443], which is the
				// type's candidate port list.
				JSONArray portList = new JSONArray("[" + val + "]");
				final String type = discUtil.getResourceTypeAsPerReqFormat(key);
				final Properties props = new Properties();
				props.setProperty("IPADDRESS", ip);
				props.put("PORTCOLLECTION", portList);
				props.setProperty("TYPE", type);
				props.put("PORTSTOADD", ports);
				// True lets a task keep probing the type's remaining ports after one of them
				// yields a monitor.
				props.put("continueAfterAppDiscovery", true);
				props.setProperty("resourceID", "" + resourceID);
				if (credentialListAsString != null && !credentialListAsString.isEmpty()) {
					props.setProperty("credentialListAsString", credentialListAsString);
				}
				props.setProperty("addedTrough", "UnknownFromNetstat");
				if (hostapplns.size() > 0) {
					props.put("hostAppList", hostapplns);
				}
				// Each task builds its own DiscoverRunningApplication and calls run(), so the
				// real work runs on the pool thread. The future completes when that discovery
				// finishes.
				CompletableFuture<Void> future = CompletableFuture.runAsync(() -> new DiscoverRunningApplication(props).run(), unknownPortsDiscExecutor);					
				futures.add(future);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// allOf over an empty list completes at once, so a configuration with no types still
		// leaves a future that can be awaited.
		unknownPortsDiscFuture = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
		// shutdown only stops new submissions. Tasks already queued run to completion, and the
		// future tracks them.
		unknownPortsDiscExecutor.shutdown();
	}

	/**
	 * The portDetails parameter shadows the field and carries the filtered configuration. credProp
	 * supplies the address, the host resource id (default -1) and the "addedTrough" tag.
	 */
	public void discoveryUsingProcessList(Properties portDetails, Properties credProp) {
		processListDiscExecutor = Executors.newFixedThreadPool(5);
		List<CompletableFuture<Void>> futures = new ArrayList<>();
		Enumeration e = portDetails.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String val = portDetails.getProperty(key);
			try {
				JSONArray portsJsonArray = new JSONArray("[" + val + "]");
				String type = discUtil.getResourceTypeAsPerReqFormat(key);
				// A fresh Properties per iteration keeps each task's mutations, such as PORT and
				// merged probe results, private to that task.
				Properties props = new Properties();
				props.setProperty("IPADDRESS", credProp.getProperty("ipAddress"));
				props.put("PORTCOLLECTION", portsJsonArray);
				props.setProperty("TYPE", type);
				props.setProperty("resourceID", credProp.getProperty("resourceID", "-1"));
				props.setProperty("addedTrough", credProp.getProperty("addedTrough"));
				props.put("continueAfterAppDiscovery", true);
				// Only null is excluded here, so an empty credential list is passed on, unlike the
				// other task builders.
				if (credentialListAsString != null) {
					props.setProperty("credentialListAsString", credentialListAsString);
				}
				// The fixed discoveryID 1212 matches the value used by every other builder and by
				// the ADM info updates in this class.
				props.setProperty("discoveryID", "1212");
				CompletableFuture<Void> future = CompletableFuture.runAsync(() -> new DiscoverRunningApplication(props).run(), processListDiscExecutor);					
				futures	.add(future);
			} catch (JSONException e2) {
				e2.printStackTrace();
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
		processListDiscFuture = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
		processListDiscExecutor.shutdown();
	}

	public void discoverAndAddOpenPortsUsingNmap() {
		// The scan result replaces the field, so any later step on this instance sees the scanned
		// port set rather than the defaults.
		portDetails = NMapUtil.doNmapScanningForUserConfiguredPorts(ipAddress, portDetails);
			nmapDiscExecutor = Executors.newFixedThreadPool(5);
		List<CompletableFuture<Void>> futures = new ArrayList<>();
		Enumeration e = portDetails.propertyNames();
		String type = "";
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String val = portDetails.getProperty(key);
			try {
				JSONArray portsJsonArray = new JSONArray("[" + val + "]");
				type = discUtil.getResourceTypeAsPerReqFormat(key);
				Properties props = new Properties();
				props.setProperty("IPADDRESS", ipAddress);
				props.put("PORTCOLLECTION", portsJsonArray);
				props.setProperty("TYPE", type);
				if (credentialListAsString != null && !credentialListAsString.isEmpty()) {
					props.setProperty("credentialListAsString", credentialListAsString);
				}
				props.setProperty("resourceID", "" + resourceID);
				// Tags the application as found on a host whose credentials did not work, so no
				// host-side process data exists for it.
				props.setProperty("addedTrough", "UnknownDevices");
				props.put("continueAfterAppDiscovery", true);
				CompletableFuture<Void> future = CompletableFuture.runAsync(() -> new DiscoverRunningApplication(props).run(), nmapDiscExecutor);					
				futures.add(future);
			} catch (JSONException e2) {
				e2.printStackTrace();
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
		// Always assigned once the scan returns. startDiscovery calls get() on it without a null
		// check when both credential checks failed.
		nmapDiscFuture = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
		nmapDiscExecutor.shutdown();
	}

	public void discoverAndAddKnownPortsAsApplications(JSONObject knownPorts, Properties hostapplns, String ipAddress, JSONObject parentChildProcessesMap) {
		try {
			AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications: Known ports for " + ipAddress + " is " + knownPorts);
			// Enabled types with their user-configured ports. Types missing from it are skipped
			// below.
			Properties processTypeSelected = discUtil.getDefaultPortDetails();
			// Must run before the keys are read. It merges same-type child processes into their
			// parent and removes the children from knownPorts, so each application is handled once
			// under its parent pid.
			JSONObject ppidPidMap = checkForDuplicateProcesses(knownPorts, parentChildProcessesMap);
			Iterator<?> keys = knownPorts.keys();
			List<CompletableFuture<Void>> futures = new ArrayList<>();
			knownPortsExecutor = Executors.newFixedThreadPool(5);
			while (keys.hasNext()) {
				String processkey = (String) keys.next();
				JSONObject process = knownPorts.getJSONObject(processkey);
				String typeToCheck = process.getString("type");
				if (!processTypeSelected.containsKey(typeToCheck)) {
					AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications : ipAddress :" + ipAddress + " Disabled - Type " + typeToCheck);
					continue;
				}
				// One task per known process. Tasks that take the single-port path add monitors
				// and record ADM info directly on the pool thread.
				CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
					String processKey = "";
					String processId = "";
					JSONObject processDetails = null;
					String id = "-1";
					String type = "";
					long discoveredAppId = -1;
					try {
						processKey = processkey;
						AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications :  ipAddress :" + ipAddress + " processKey : " + processKey);
						processDetails = knownPorts.getJSONObject(processKey);
						JSONArray port = processDetails.getJSONArray("port");
						type = processDetails.getString("type");
						String portsGivenByUser = processTypeSelected.getProperty(type);
						// Reorders the detected ports so that ports the user configured for this
						// type come first.
						port = discUtil.givePriorityToUserConfiguredPorts(portsGivenByUser, port);
						type = discUtil.getResourceTypeAsPerReqFormat(type);
						// The process id is quoted and, when it has a parent, followed by all of
						// that parent's children. If it is itself a parent, its own children are
						// added too. For pid 120 with parent 100 whose children are 120 and 121,
						// the list becomes '120' plus getQueryString's rendering of [120,121].
						processId = "'" + processKey + "'";
						AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications : ipAddress :" + ipAddress + " :processId :  " + processId + " type:" + type + " port " + port);
						if (ppidPidMap.has(processKey)) {
							String ppid = ppidPidMap.getString(processKey);
							if (parentChildProcessesMap.has(ppid))
							// get all the child of that parent Process ID
							{
								processId = processId.concat(",").concat(admUtil.getQueryString(parentChildProcessesMap.getJSONArray(ppid)));
							}
						}
						AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications :: processId Of siblings : " + processId);
						// if the processId of the current process is a parent
						// processId
						if (parentChildProcessesMap.has(processKey)) {
							processId = processId + "," + admUtil.getQueryString(parentChildProcessesMap.getJSONArray(processKey));
						}
						AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications :: processId : All : " + processId);
						Properties extraProcessDetails = new Properties();
						if (processDetails.has("ExtraProcessDetails")) {
							JSONObject extraProcessDetailsJson = processDetails.getJSONObject("ExtraProcessDetails");
							Iterator<?> psKeys = extraProcessDetailsJson.keys();
							while (psKeys.hasNext()) {
								String key = (String) psKeys.next();
								String value = extraProcessDetailsJson.getString(key);
								extraProcessDetails.put(key, value);
								// A "port" entry in the extra details replaces the detected port
								// list with that single value, which sends the process down the
								// single-port branch.
								if (key.equalsIgnoreCase("port")) {
									port = new JSONArray();
									port.put(value);
								}

							}
						}
						AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications : ipAddress :" + ipAddress + " : Adding a process" + port);
						// Several ports are probed synchronously on this pool thread. With
						// continueAfterAppDiscovery false, probing stops at the first port that
						// produces a monitor id.
						if (port.length() > 1) {
							Properties props = new Properties();
							props.setProperty("IPADDRESS", ipAddress);
							props.put("PORTCOLLECTION", port);
							props.put("PROCESSID", processId);
							props.setProperty("TYPE", type);
							props.setProperty("resourceID", "" + resourceID);
							if (credentialListAsString != null && !credentialListAsString.isEmpty()) {
								props.setProperty("credentialListAsString", credentialListAsString);
							}
							props.setProperty("discoveryID", "1212");
							props.setProperty("addedTrough", "knownFromNetstat");
							props.put("continueAfterAppDiscovery", false);
							if (hostapplns.size() > 0) {
								props.put("hostAppList", hostapplns);
							}
							props.put("ExtraProcessDetails", extraProcessDetails);
							new DiscoverRunningApplication(props).run();
						} else {
							// An empty port array makes getString(0) throw JSONException, which
							// the catch at the end of the task logs, ending that process.
							String portNumber = port.getString(0);
							String[] resourceSpec = discUtil.getResourceSpecs(hostapplns.getProperty(portNumber));
							// No entry for the port in hostapplns means no monitor exists there
							// yet.
							id = Objects.isNull(resourceSpec) ? null : resourceSpec[0];
							long appId = -1;
							if (id == null) {
								// With addMonitors false, discoveredAppId stays -1, and the
								// application is cached as new with id -1.
								if (addMonitors) {
									Properties resProps = discUtil.addMonitorToAPM(ipAddress, portNumber, type, extraProcessDetails);
									discoveredAppId = Long.parseLong(resProps.getProperty("resourceID"));
									DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(discoveredAppId, "Added via Server Discovery");
								}
								addDiscoveredDetailsToCache(discoveredAppId, portNumber, type, true);
								AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications : IPADDRESS:" + ipAddress + " TYPE:" + type + " PORT: " + portNumber
										+ " ApplicationID:" + discoveredAppId);
							} else {
								addDiscoveredDetailsToCache(Long.parseLong(id), portNumber, type, false);
								AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverAndAddKnownPortsAsApplications : " + ipAddress + " TYPE:" + type + " PORT: " + portNumber
										+ " Existing ApplicationID:" + discoveredAppId);
								appId = Long.parseLong(id);
							}
							// Only a monitor added in this call gets data collection. An existing
							// monitor found through hostapplns keeps its current collection.
							if (discoveredAppId != -1) {
								appId = discoveredAppId;
								Properties props = new Properties();
								props.setProperty("TYPE", type);
								props.setProperty("PORT", portNumber);
								props.setProperty("IPADDRESS", ipAddress);
								props.putAll(extraProcessDetails);
								// credProps is dropped from the merged extra details before the
								// data-collection properties are built.
								props.remove("credProps");
								props.setProperty("monitorResourceId", "" + discoveredAppId);
								props.setProperty("resourceID", "" + discoveredAppId);
								props.setProperty("discoveryID", "1212");
								Properties dcPropsForAppln = discUtil.getDcPropsForApplications(props, credentialListAsString);
								PerformDataCollection performDc = new PerformDataCollection(dcPropsForAppln);
								new Thread(performDc).start();
							}
							// Records the process in the ADM discovery info with its first port.
							// appId is the existing id, the new id, or -1 when nothing was added.
							try {
								syntable.updateADMDiscoveryInfo(ipAddress, port.getInt(0), appId, type,
										processId, new JSONArray(), 1212l, false);
							} catch (Exception exc) {
								exc.printStackTrace();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}, knownPortsExecutor);
				futures.add(future);
			}
			// If every type was disabled, knownPortsFuture stays null, and startDiscovery skips
			// waiting on it.
			if(futures.size() > 0){
				knownPortsFuture = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
			}
			knownPortsExecutor.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before checkCredentialsAndGetNetstatDetails, which branches on isAlreadyAdded,
	 * usedCM and existingCredProps and builds its Node from deviceName.
	 */
	public void loadMonitorDetails(String ipAddress) {
		try {
			Map<String, String> monDetails = discUtil.getAlreadyAddedServerMonitorDetails(ipAddress);
			AMLog.logDiscoveryInfo("Loading existing monitor details : " + monDetails);
			if (monDetails != null && !monDetails.isEmpty()) {
				isAlreadyAdded = true;
				deviceName = monDetails.get("RESOURCENAME");
				deviceType = monDetails.get("TYPE");
				resourceID = Long.parseLong(monDetails.get("RESOURCEID"));
				displayName = monDetails.get("DISPLAYNAME");
				existingCredProps = discUtil.getCredentialForResourceID(String.valueOf(resourceID));
				// A stored credential without a credentialID defaults to -1, which marks it as
				// host-specific rather than from the credential manager.
				credentialID = Long.valueOf(existingCredProps.getProperty("credentialID", "-1"));
				usedCM = credentialID == -1 ? false : true;
			} else {
				deviceName = discUtil.getDeviceName(ipAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Checks for credentials and brings out the netstat details of the device
	public Properties checkCredentialsAndGetNetstatDetails(Properties props) {
		boolean wmiPassed = false;
		boolean cliPassed = false;
		String errorMsgWMI = null;
		String errorMsgCLI = null;
		Properties credProps = new Properties();
		Properties argsProp = new Properties();
		try {
			// Copies every configured type and port list into portsMap for the CLI checks.
			for (Iterator keyIterator = this.portDetails.keySet().iterator(); keyIterator.hasNext();) {
				String key = (String) keyIterator.next();
				this.portsMap.put(key, this.portDetails.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Node node = new Node(deviceName, netmask);

		// These fields are read later by every task builder, so this method must run before
		// discovery fans out.
		credentialListAsString = props.getProperty("credentialListAsString");
		ipAddress = props.getProperty("ipAddress");
		try {
			// WMI is only tried when this server process runs on Windows. On other platforms the
			// whole block is skipped and only CLI is tried.
			boolean isAPMRunningInWindowsMachine = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
			boolean isLinuxDetectedByNmap = false;
			boolean isWinDetectedByNmap = false;
			if (isAPMRunningInWindowsMachine) {
				// The nmap OS scan runs for devices not yet monitored, or for monitored ones still
				// typed Node. For other existing monitors the stored deviceType is kept.
				if (!isAlreadyAdded || (deviceType.equalsIgnoreCase("Node"))) {
					try {
						String nmapOutput = NMapUtil.performNMapOsScanForGivenIp(ipAddress);
						String nmapOsType = NMapUtil.convertCommandOutputToOsType(nmapOutput);
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Nmap : IP : " + ipAddress + " Type : " + nmapOsType);
						if (nmapOsType.contains("Windows")) {
							isWinDetectedByNmap = true;
							deviceType = "Windows";
							AMLog.logDiscoveryInfo("ServerDiscoveryService : Nmap Result :" + ipAddress + " is Windows");
						} else if (nmapOsType.contains("Linux")) {
							isLinuxDetectedByNmap = true;
							deviceType = "Linux";
							AMLog.logDiscoveryInfo("ServerDiscoveryService : Nmap Result :" + ipAddress + " is Linux");
						} else {
							deviceType = "unknown";
							AMLog.logDiscoveryInfo("ServerDiscoveryService : Nmap Result :" + ipAddress + " is Unknown");
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logDiscoveryInfo("Nmap Error :"+e);
					}

				}
				argsProp.setProperty("ipAddress", ipAddress);
				credProps.setProperty("typeForListeners", "WMI");
				// Existing credentials are tried first: host-specific ones are checked together
				// with the stored properties, and credential-manager ones by their id. The
				// user-supplied list is tried only if those fail.
				if (isWinDetectedByNmap || isAlreadyAdded) {
					if (isAlreadyAdded) {
						if (!usedCM) {
							credProps = discUtil.checkWMICredentials(argsProp, existingCredProps);
							AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied existing Host credential for : " + ipAddress + " WMIPassed : " + wmiPassed);
						} else {
							argsProp.setProperty("credListStr", String.valueOf(credentialID));
							credProps = discUtil.checkWMICredentials(argsProp);
							AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied existing credentials from CM : " + ipAddress + " WMIPassed : " + wmiPassed);
						}
						wmiPassed = Boolean.valueOf(credProps.getProperty("isWMIPassed", "false"));
					}
					if (!wmiPassed && credentialListAsString != null && !credentialListAsString.equals("")) {
						argsProp = new Properties();
						argsProp.setProperty("ipAddress", ipAddress);
						argsProp.setProperty("deviceType", "Windows 7");
						argsProp.setProperty("credListStr", credentialListAsString);
						credProps = discUtil.checkWMICredentials(argsProp);
						errorMsgWMI = credProps.getProperty("errMsg");
						wmiPassed = Boolean.valueOf(credProps.getProperty("isWMIPassed", "false"));
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied user provided credentials (" + credentialListAsString + ") for " + ipAddress + " WMIPassed : " + wmiPassed);
					}
				}
			}

			// CLI is tried whenever WMI did not pass and nmap did not report Windows. For example,
			// on a non-Windows server both flags stay false and the CLI checks always run.
			if (!wmiPassed && !isWinDetectedByNmap) {
				argsProp = new Properties();
				argsProp.setProperty("ipAddress", ipAddress);
				argsProp.setProperty("deviceType", "Linux");
				argsProp.put("portsMap", portsMap);
				if (isAlreadyAdded) {
					if (!usedCM) {
						existingCredProps.setProperty("deviceType", deviceType);
						existingCredProps.setProperty("ipAddress", ipAddress);
						// The CLI check expects the stored credential's MODE under CREDENTIALTYPE,
						// along with the current type and address.
						existingCredProps.setProperty("CREDENTIALTYPE", existingCredProps.getProperty("MODE"));
						credProps = discUtil.checkCLICredentials(argsProp, existingCredProps);
						cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed", "false"));
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied existing Host credential for : " + ipAddress + " CLIPassed : " + cliPassed);
					} else {
						argsProp.setProperty("credListStr", String.valueOf(credentialID));
						credProps = discUtil.checkCLICredentials(argsProp);
						cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed", "false"));
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied existing credentials from CM : " + ipAddress + " CLIPassed : " + cliPassed);
					}
				}
				if (!cliPassed && credentialListAsString != null && !credentialListAsString.equals("")) {
					argsProp = new Properties();
					argsProp.setProperty("credListStr", credentialListAsString);
					argsProp.setProperty("ipAddress", ipAddress);
					argsProp.setProperty("deviceType", "Linux");
					argsProp.put("portsMap", portsMap);
					credProps = discUtil.checkCLICredentials(argsProp);
					errorMsgCLI = credProps.getProperty("ErrorMsg");
					cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed", "false"));
					// Only the user-list CLI path sets this tag explicitly. Otherwise the returned
					// properties carry whatever the last check produced, or the initial WMI tag on
					// Windows. If no check ran, they carry little more than the two keys added
					// below.
					credProps.setProperty("typeForListeners", "CLI");
					AMLog.logDiscoveryInfo("ServerDiscoveryService : Applied user provided credentials (" + credentialListAsString + ") for " + ipAddress + " CLIPassed : " + cliPassed);
				}
			}
			credProps.setProperty("deviceName", deviceName);
			credProps.setProperty("ipAddress", node.getIpAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return credProps;
	}

	private void discoverServiceBasedApplications(Hashtable serviceDetailsHashtable) {
		try {
			// An error from the service query ends service discovery for this host without
			// launching any tasks.
			String error = (String) serviceDetailsHashtable.get("ErrorMsg");
			if (error != null) {
				AMLog.logDiscoveryInfo("ServerDiscoveryService : ipAddress : " + ipAddress + ", Error in getting services details, Error : " + error);
				return;
			}
			AMLog.logDiscoveryInfo("ServerDiscoveryService : ipAddress : " + ipAddress + " : Service based discovery started");
			// The running service names are stored under the text of the query that fetched them.
			Vector servicesVector = (Vector) serviceDetailsHashtable.get("Select Name from Win32_Service WHERE State = 'Running'");
			List<String> listOfServices = new ArrayList<String>();
			ExecutorService executorService = Executors.newFixedThreadPool(5);
			for (int i = 0; i < servicesVector.size(); i++) {
				String serviceName = ((String) servicesVector.get(i)).trim();
				String type = ADMUtil.runningServices(serviceName);
				// An empty type means the service name matched no application. listOfServices
				// ensures each application type is launched once, even when several of its
				// services run.
				if (!type.isEmpty() && !(listOfServices.contains(type))) {
					AMLog.logDiscoveryInfo("ServerDiscoveryService :  discoverServiceBasedApplications : ipAddress : " + ipAddress + ", Application type returned from Service based discovery : " + type);
					if (!portDetails.containsKey(type)) {
						AMLog.logDiscoveryInfo("ServerDiscoveryService : discoverServiceBasedApplications : ipAddress :" + ipAddress + " Disabled - Type " + type);
						continue;
					}
					listOfServices.add(type);
					Properties props = new Properties();
					props.setProperty("IPADDRESS", ipAddress);
					props.setProperty("TYPE", type);
					if (credentialListAsString != null) {
						props.setProperty("credentialListAsString", credentialListAsString);
					}
					props.setProperty("resourceID", "" + resourceID);
					props.setProperty("addedTrough", "knownFromNetstat");
					props.put("continueAfterAppDiscovery", false);
					// Service-based hits have no port, so -1 stands in both as PORT and as the
					// single port collection entry.
					props.setProperty("PORT", "-1");
					props.put("PORTCOLLECTION", new JSONArray("[-1]"));
					props.setProperty("discoveryID", "1212");
					// The pool is local and no future is kept, so startDiscovery does not wait for
					// these tasks before building its result.
					executorService.execute(new DiscoverRunningApplication(props));
				}
			}
			executorService.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Node addServer(Properties credentialsProps) {
		Node addedNode = null;

		try {
			// These locals shadow the fields of the same names. The node is built only from the
			// passed properties.
			String deviceName = credentialsProps.getProperty("deviceName");
			String ipAddress = credentialsProps.getProperty("ipAddress");
			String type = credentialsProps.getProperty("type");
			discUtil.addDefaultInterface(deviceName, ipAddress, this.netmask);
			Node node = new Node(deviceName, this.netmask);
			node.setType(type);
			node.setIpAddress(ipAddress);

			try {
				addedNode = addNode(node);
				updateNodeType(addedNode, type);
				// A display name in the properties wins. Otherwise the one loaded from an existing
				// monitor is used.
				if ((credentialsProps.getProperty("DisplayName") != null) && !(credentialsProps.getProperty("DisplayName").isEmpty())) {
					addedNode.setDisplayName(credentialsProps.getProperty("DisplayName"));
				} else if ((displayName != null) && !(displayName.isEmpty())) {
					addedNode.setDisplayName(displayName);
				}
				AMLog.logDiscoveryInfo("ServerDiscoveryService : addServer : " + addedNode + " : " + deviceName + " : " + ipAddress + " : " + type);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addedNode;
	}

	public void updateNodeType(Node addedNode, String type) {
		try {
			if (addedNode != null) {
				String oldType = addedNode.getType();
				// Comparison is case-insensitive, and only a node still typed "node" has its type
				// changed, on a clone.
				if (!type.equalsIgnoreCase(oldType)) {
					if (oldType.equalsIgnoreCase("node")) {
						Node cloneAddedNode = (Node) addedNode.clone();
						cloneAddedNode.setType(type);
						AMLog.logDiscoveryInfo("ServerDiscoveryService : updateNodeType : type - Node updated to : " + type);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Node addNode(Node node) {
		String isAdded = "";
		boolean isObjAdded = false;
		Node addedNode = null;
		String deviceName = node.getName();
		try {
			// The status string is searched for the localized success message. Any other text,
			// such as one for an already present device, leaves isObjAdded false.
			isAdded = topoAPI.addObject(node, false, false);
			if (isAdded != null) {
				isObjAdded = isAdded.trim().indexOf(NmsUtil.GetString("Successfully Added to Database")) != -1 ? true : false;
				String type = node.getType();
				// Only real OS types, not plain Node, count as a successful monitor add. For the
				// listed Unix-like and Windows types, the new monitor's polling interval is set by
				// its subgroup type.
				if ((type != null) && !"".equals(type) && !"Node".equalsIgnoreCase(type)) {
					TrackerUtil.newMonitorAddSucceed();
					if ((SecurityUtil.isValid(type)) && (("AIX".equalsIgnoreCase(type)) || ("FreeBSD".equalsIgnoreCase(type)) || ("HP-UX".equalsIgnoreCase(type)) || ("Linux".equalsIgnoreCase(type)) || ("Mac OS".equalsIgnoreCase(type)) 
							|| ("Novell".equalsIgnoreCase(type)) || ("SUN".equalsIgnoreCase(type)) || (type.toLowerCase().indexOf("windows") != -1))) {
						String resourceId = DBUtil.getResourceIdForResourceName(deviceName, false);
						if (SecurityUtil.isValid(resourceId)) {
							PerformancePollingUtil.updateDCPollingIntervalForMonitor(Long.valueOf(resourceId),
									DBQueryUtil.getMonitorSubGroupType(type));
						}
					}
				}
			}
		} catch (Exception ex) {
			// Undoes the default interface that addServer created before this call, so a failed
			// add leaves no orphan interface.
			discUtil.deleteDefaultInterface(deviceName);
			ex.printStackTrace();
		}
		try {
			// The node is fetched from topology whether or not the add succeeded. Its "isNew" user
			// property tells whether this run created it.
			addedNode = topoAPI.getNode(node.getName());
			if (isObjAdded) {
				AMLog.logDiscoveryInfo("ServerDiscoveryService : ipAddress :" + node.getIpAddress() + " Device (" + node.getName() + ") of type " + node.getType() + " added successfully - Now initiated for application discovery.");
				addedNode.setUserProperty("isNew", "true");
				AppManagerUtil.logMonitorAdditon(DBUtil.getResourceIdForResourceName(deviceName, false), "System Operation");
			} else {
				AMLog.logDiscoveryInfo("ServerDiscoveryService : ipAddress :" + node.getIpAddress() + " addedNode.getType()::" + addedNode.getType());
				AMLog.logDiscoveryInfo("ServerDiscoveryService : ipAddress :" + node.getIpAddress() + " Device (" + node.getName() + ") of type " + node.getType() + " already added - Now initiated for new application discovery.");
				addedNode.setUserProperty("isNew", "false");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return addedNode;
	}

	public JSONObject checkForDuplicateProcesses(JSONObject knownPorts, JSONObject parentChildProcessesMap) {
		// The returned map sends each child pid to its parent pid. Example: knownPorts
		// {100:{Tomcat,[8080]},101:{Tomcat,[8005]}} with map {100:[101]} leaves knownPorts
		// {100:{Tomcat,[8080,8005]}} and returns {101:100}.
		JSONObject ppidPidMap = new JSONObject();
		Iterator keys = parentChildProcessesMap.keys();
		try {
			while (keys.hasNext()) {
				String parentId = (String) keys.next();
				// if exist than copy the ports of all child processes to parent
				// process and remove that child key
				if (knownPorts.has(parentId)) {
					JSONObject parentDetails = knownPorts.getJSONObject(parentId);
					String parentType = parentDetails.getString("type");
					JSONArray parentPorts = parentDetails.getJSONArray("port");
					JSONArray childIds = parentChildProcessesMap.getJSONArray(parentId);
					for (int i = 0; i < childIds.length(); i++) {
						String eachChild = childIds.getString(i);
						ppidPidMap.put(eachChild, parentId);
						if (knownPorts.has(eachChild)) {
							JSONObject childDetails = knownPorts.getJSONObject(eachChild);
							// Only children of the parent's type are merged and removed. A child
							// running a different application stays a separate known process but
							// is still mapped to its parent.
							if (parentType.equals(childDetails.getString("type"))) {
								JSONArray ports = childDetails.getJSONArray("port");
								for (int j = 0; j < ports.length(); j++) {
									parentPorts.put(ports.getString(j));
								}
								knownPorts.remove(eachChild);
							}
						}
					}
				} else {
					// parent is not a known process; only map its children to it
					JSONArray childIds = parentChildProcessesMap.getJSONArray(parentId);
					for (int i = 0; i < childIds.length(); i++) {
						String eachChild = childIds.getString(i);
						ppidPidMap.put(eachChild, parentId);
					}
				}
			}
			AMLog.logDiscoveryInfo(
					"ServerDiscoveryService : checkForDuplicateProcesses : Known ports" + knownPorts + " ProcessIDMap ::" + ppidPidMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ppidPidMap;
	}

	private boolean isMonitorExistsInThisPort(Properties props) {
		boolean toReturn = false; 
		String resourceId = "-1", port = "";
		try {
			// Only tasks given a host application list can match here. Without one the method
			// returns false and the ports are probed.
			if (!props.containsKey("hostAppList")) {
				return false;
			}
			JSONArray portArray = (JSONArray) props.get("PORTCOLLECTION");
			Properties hostAppList = (Properties) props.get("hostAppList");
			for (int i = 0; i < portArray.length(); i++) {
				port = portArray.getString(i);
				String[] resourceSpec = discUtil.getResourceSpecs(hostAppList.getProperty(port));
				if (resourceSpec != null) {
					resourceId = resourceSpec[0];
				}
				// The first port whose entry names a monitor id ends the scan. That existing
				// monitor is recorded as not new, and run then skips the whole task.
				if (!(resourceId.equalsIgnoreCase("-1"))) {
					toReturn = true;
					break;
				}
			}
			if (toReturn) {
				AMLog.logDiscoveryInfo("ServerDiscoveryService : Monitor exists in this port : " + port + " : " + props.getProperty("TYPE") + " IpAddress :"
						+ props.getProperty("IPADDRESS"));
				addDiscoveredDetailsToCache(Long.parseLong(resourceId), port, props.getProperty("TYPE"), false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Pool tasks call run() directly, so it executes on the pool thread. Only the KVM discovery in
	 * startDiscovery starts it as its own thread.
	 */
	public class DiscoverRunningApplication extends Thread {
		Properties props;
		public RemoteDiscovery remDisc = new RemoteDiscovery();

		DiscoverRunningApplication(Properties discprops) {
			this.props = discprops;
		}

		public void run() {
			long resourceId = -1L;
			
			JSONArray portCollection = (JSONArray) props.get("PORTCOLLECTION");
			int noOfPorts = portCollection.length();
			boolean canBeAdded = true;	
			String type = props.getProperty("TYPE");
			// A missing flag counts as false, which stops probing at the first port that yields a
			// monitor.
			boolean continueAfterAppDiscovery = props.get("continueAfterAppDiscovery") == null ? false: (boolean) props.get("continueAfterAppDiscovery");
			if (!isMonitorExistsInThisPort(props)) {
				if (MULTI_PORT_MONITORS.contains(type)) {
					props.setProperty("multiPortMonitorType", "true");
					props.put("PORTCOLLECTION", portCollection);
					resourceId = checkAndAddMonitors(props);
				} else {
					// checkAndAddMonitors merges each probe's result into the shared props. Keys
					// from one port's probe therefore stay visible to later ports unless they are
					// overwritten.
					for (int i = 0; i < noOfPorts; i++) {
						// Reset for each port so that the stop check below only reacts to a
						// monitor added for this port.
						resourceId = -1;
						try {
							String port = portCollection.getString(i);
							props.setProperty("PORT", port);
							canBeAdded =  admUtil.filterPorts(props, port);
							AMLog.logDiscoveryInfo("ServerDiscoveryService : DiscoverRunningApplication : ipAddress :" + props.getProperty("IPADDRESS")
									+ " Port collection :" + props.get("PORTCOLLECTION") + " PORT ::" + port + " ::"
									+ props.getProperty("TYPE") + " :" + props.getProperty("addedTrough") + " : filter ports :  " + canBeAdded);
							if (canBeAdded) {
								resourceId = checkAndAddMonitors(props);
								AMLog.logDiscoveryInfo("ServerDiscoveryService : DiscoverRunningApplication : resourceId :" + resourceId);
								// With addMonitors false, checkAndAddMonitors always returns -1,
								// so every port is probed even when the flag is false.
								if (resourceId != -1 && !continueAfterAppDiscovery) {
									AMLog.logDiscoveryInfo("ServerDiscoveryService : DiscoverRunningApplication :  continueAfterAppDiscovery is "
											+ continueAfterAppDiscovery + " : Port collection : " + props.get("PORTCOLLECTION") + " Port ::" + port
											+ " ::" + props.getProperty("TYPE") + " :" + props.getProperty("addedTrough") + "   " + canBeAdded);
									return;
								}
								else {
									AMLog.logDiscoveryInfo("ServerDiscoveryService : DiscoverRunningApplication : CONTINUE INSIDE PERFORMPORT ::"
											+ props.get("PORTCOLLECTION") + "EACH PORT ::" + port + " ::" + props.getProperty("TYPE") + " :"
											+ props.getProperty("addedTrough") + "   " + canBeAdded);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		public long checkAndAddMonitors(Properties props) {
			long resourceId = -1L;
			String sourceIP = props.getProperty("IPADDRESS");
			// The remote probe decides whether the application answers, and it may report the port
			// it actually found under "port".
			Properties resultProps = remDisc.checkDiscovery(props);
			boolean isAppRunning = Boolean.parseBoolean(resultProps.getProperty("isServiceRunning","false"));

	        try {
				// The port reported by the probe takes precedence over the requested PORT, and it
				// is written back so later steps use it.
				String sourcePort = resultProps.getProperty("port", props.getProperty("PORT"));
				String type = props.getProperty("TYPE");
				props.setProperty("PORT",sourcePort);
				props.putAll(resultProps);
				// For KVM, the request properties are also merged into the probe result, so the
				// monitor add sees the authentication settings prepared by
				// setAuthPropsForDiscovery.
				if("KVM".equalsIgnoreCase(type)){
					resultProps.putAll(props);
				}
				if (isAppRunning == true) {
					resultProps.put("AddedVia", "RemoteDiscovery");
					boolean isAlreadyPresent = false;
					if (addMonitors == true) {
						try {
							Properties resProps = new Properties();
							AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors before addMonitorToAPM :" + type + " : " + sourcePort);
							resProps = discUtil.addMonitorToAPM(sourceIP, sourcePort, type, resultProps);
							isAlreadyPresent = Boolean.parseBoolean(resProps.getProperty("isAlreadyPresent"));
							resourceId = Long.parseLong(resProps.getProperty("resourceID"));
							AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors resource id added :" + resourceId);
							// A new monitor gets a description and starts data collection. An
							// already present one is only logged.
							if (resourceId != -1L) {
								if (!isAlreadyPresent) {
									DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceId, "Added via Server Discovery");
									AMLog.logDiscoveryInfo(
											"ServerDiscoveryService : checkAndAddMonitors :  IPADDRESS:" + sourceIP + " TYPE:" + type + " PORT: " + sourcePort
													+ " New ApplicationID:" + resourceId);
									updateAndStartDc(resourceId, sourcePort, props);
								} else {
									AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors :  IPADDRESS:" + sourceIP + " TYPE:" + type + " PORT: "
											+ sourcePort + " Existing ApplicationID:" + resourceId);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Without adding monitors, only whether one exists is checked. resourceId
						// stays -1 and is cached that way.
						isAlreadyPresent = NewMonitorUtil.checkIfMonitorAlreadyExists(props, type);
						AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors : Application discovered : IPADDRESS:" + sourceIP + " TYPE:" + type + " PORT: "
								+ sourcePort);
					}
					// A non-numeric port makes Integer.parseInt throw here. The outer catch logs
					// it, and the application is then not cached.
					if (props.containsKey("PORTCOLLECTION")) {
						syntable.updateADMDiscoveryInfo(sourceIP, Integer.parseInt(sourcePort), resourceId, type, "" + props.get("PROCESSID"),
								(JSONArray) props.get("PORTCOLLECTION"), 1212l, true);
					}
					// isNew is the inverse of isAlreadyPresent. When addMonitors is false it
					// reflects whether a monitor already exists.
					addDiscoveredDetailsToCache(resourceId, sourcePort, type, !isAlreadyPresent);
				} else {
					AMLog.logDiscoveryInfo("ServerDiscoveryService : checkAndAddMonitors : Application not running :" + sourceIP + " TYPE:" + type + " PORT: "
							+ sourcePort);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logDiscoveryInfo("ServerDiscoveryService : Exception in checkAndAddMonitors : "+e);
			}
			return resourceId;
		}
	}

	/**
	 * Host credentials carrying both username and password are used directly. Otherwise the
	 * data-collection properties come through the credential list. Collection runs on its own
	 * untracked thread.
	 */
	public void updateAndStartDc(long resourceId, String sourcePort, Properties props) {
		try {
			props.setProperty("monitorResourceId", "" + resourceId);
			Map<String, String> hostCredentials = null;
			Properties dcPropsForAppln;
			String credentialListAsString = props.getProperty("credentialListAsString");
			if (props.containsKey("hostCredentials")) {
				hostCredentials = (Map) props.get("hostCredentials");
			}
			if (hostCredentials != null && hostCredentials.containsKey("username") && hostCredentials.containsKey("password")) {
				dcPropsForAppln = discUtil.getDcPropsForApplicationsWithoutCredentialManager(props, credentialListAsString, hostCredentials);
			} else {
				dcPropsForAppln = discUtil.getDcPropsForApplications(props, credentialListAsString);
			}
			dcPropsForAppln.setProperty("credentialPassed", "true");
			PerformDataCollection performDc = new PerformDataCollection(dcPropsForAppln);
			new Thread(performDc).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	synchronized void addDiscoveredDetailsToCache(long resourceId, String port, String appType, boolean isNew) {
		AMLog.logDiscoveryInfo("ServerDiscoveryService :  addDiscoveredDetailsToCache :: " + applications + " : " + resourceId + " : " + port + " : " + appType);
		try {
			// A resourceId of -1 means no monitor was added, so such entries are always recorded.
			// Any other id is recorded at most once per run. Callers run on up to several
			// executors at once, so this method is synchronized on the instance.
			if (!appResourceIds.contains("" + resourceId) || ("" + resourceId).equals("-1")) {
				// Values are stored as strings. discoveredAppsList parses resourceId back to a
				// long and passes the port to the connection query.
				HashMap application = new HashMap();
				application.put("resourceId", "" + resourceId);
				application.put("port", port);
				application.put("type", appType);
				application.put("isNew", "" + isNew);
				applications.add(application);
				appResourceIds.add("" + resourceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run only after the discovery futures finish, since it reads the shared applications
	 * list. startDiscovery calls it after its waits.
	 */
	public void discoveredAppsList() {
		try {
			discoveredApplications.put("resourceId", resourceID);
			discoveredApplications.put("sourceip", ipAddress);
			discoveredApplications.put("type", deviceType);
			// The host counts as new when no server monitor existed before this run.
			discoveredApplications.put("isNew", !isAlreadyAdded);
			ArrayList appsConnections = new ArrayList();
			for (int i = 0; i < applications.size(); i++) {
				HashMap<String, String> app = (HashMap) applications.get(i);
				HashMap apps = new HashMap();
				long appResID = Long.parseLong(app.get("resourceId"));
				String appPort = app.get("port");
				String appType = app.get("type");
				String isNew = app.get("isNew");
				ArrayList connectionsList = getApplicationConnectionsList(appResID, appPort, appType);
				apps.put("resourceId", appResID);
				apps.put("port", appPort);
				apps.put("type", appType);
				apps.put("isNew", isNew);
				apps.put("connections", connectionsList);
				appsConnections.add(apps);
			}
			discoveredApplications.put("applications", appsConnections);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList getApplicationConnectionsList(long resourceId, String port, String appType) {
		AMLog.logDiscoveryInfo("ServerDiscoveryService :  getApplicationConnectionsList : " + resourceId);
		ResultSet rs = null;
		HashMap connections = null;
		PreparedStatement ps = null;
		ArrayList appConnectionsList = new ArrayList();
		try {
			// Matches rows whose source application is this id, or rows on the same port and type
			// that carry a real source id. The second case finds connections recorded under an id
			// other than this cached one.
			ps = AMConnectionPool.getPreparedStatement(
					"SELECT DESTINATIONIP, DESTINATIONPORT, DESTINATIONAPPID, DESTINATIONTYPE from ADMDISCOVERYINFO where  SOURCEIP = ? AND (SOURCEAPPID = ? OR (SOURCEAPPID != -1 AND SOURCEPORT = ? AND SOURCETYPE = ?))");
			ps.setString(1, ipAddress);
			ps.setLong(2, resourceId);
			// A non-numeric port throws here, and the catch returns an empty list for that
			// application.
			ps.setInt(3, Integer.parseInt(port));
			ps.setString(4, appType);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				connections = new HashMap();
				connections.put("ipAddress", rs.getString("DESTINATIONIP"));
				connections.put("resourceId", rs.getString("DESTINATIONAPPID"));
				connections.put("type", rs.getString("DESTINATIONTYPE"));
				connections.put("port", rs.getString("DESTINATIONPORT"));
				// A destination id other than -1 means a monitor exists for the remote end.
				connections.put("isMonitorExists", rs.getLong("DESTINATIONAPPID") != -1 ? true : false);
				appConnectionsList.add(connections);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		AMLog.logDiscoveryInfo(
				"ServerDiscoveryService : getApplicationConnectionsList : " + resourceId + " : appConnectionsList " + appConnectionsList + " : port : " + port);
		return appConnectionsList;
	}

	public String getResNameForServerMonitor(long resID) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(
					"select RESOURCENAME from AM_ManagedObject mo join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE where RESOURCEID=? and RESOURCEGROUP ='SYS' and RESOURCETYPE != 'Node';");
			ps.setLong(1, resID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getString("RESOURCENAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}
	
	public HashMap startDiscovery(Properties discProps, long resourceId) {
		try {
			Properties serverProps = null;
			if (resourceId != -1l) {
				String ipAdd = getResNameForServerMonitor(resourceId);
				// The server monitor's resource name is used as its address, so a missing name
				// aborts discovery.
				if (ipAdd == null || ipAdd.equals("") || ipAdd == "null") {
					discoveredApplications.put("errorMsg", "Resourceid doesn't belongs to Server Monitor.");
					return discoveredApplications;
				}
				ipAddress = ipAdd;
				AMLog.logDiscoveryInfo("ServerDiscoveryService : IP : " + ipAdd);
			} else {
				ipAddress = discProps.getProperty("ipAddress");
			}

			// An empty address is passed on unresolved. Otherwise getIp resolves the name to the
			// address used for everything after this point.
			if (!ipAddress.equals("")) {
				ipAddress = discUtil.getIp(ipAddress);
			}
			discProps.setProperty("ipAddress", ipAddress);
			AMLog.logDiscoveryInfo(
					"ServerDiscoveryService : Discovery started for : " + ipAddress + " : Add Monitors is set : " + addMonitors + " : Credentials given : " + discProps.getProperty("credentialListAsString", "-1"));
					if (discUtil.pingTest(ipAddress) == false) {
						discoveredApplications.put("errorMsg", "Device is not pingable");
						return discoveredApplications;
					}
					// Loading the existing monitor must come before the credential checks, which
					// depend on the fields it sets.
					loadMonitorDetails(ipAddress);

					serverProps = checkCredentialsAndGetNetstatDetails(discProps);
					// A fresh default port configuration that shadows the field. It is handed to
					// data collection and used for the KVM check, independent of any nmap scan.
					Properties portDetails = discUtil.getDefaultPortDetails();
					serverProps.put("defaultPorts", portDetails);
					String netstat = serverProps.getProperty("netstat");
					serverProps.setProperty("discoveryID", "1212");
					serverProps.setProperty("ipAddress", ipAddress);
					serverProps.setProperty("deviceName", ipAddress);
					Node addedNode = null;
					Vector pscommand = (Vector) serverProps.get("pscommand");
					boolean isWMIPassed = Boolean.parseBoolean(serverProps.getProperty("isWMIPassed", "false"));
					boolean isCLIPassed = Boolean.valueOf(serverProps.getProperty("isCLIPassed", "false"));
					DiscoverRunningApplication kvmDiscovery = null;
					// With no working credential, the host is added only as a plain Node, and its
					// id is looked up by name so nmap-found applications are linked to it.
					if (isWMIPassed == false && isCLIPassed == false) {
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Credentials failed !! Proceeding Nmap : Unknown Monitor");
						if ((addMonitors == true)) {
							serverProps.setProperty("type", "Node");
							serverProps.setProperty("isNew", "true");
							addedNode = addServer(serverProps);
						}
						String resID = DBUtil.getResourceIdForResourceNameAndType(deviceName, "Node");
						if (resID != null) {
							resourceID = Long.parseLong(resID);
						}
						discoverAndAddOpenPortsUsingNmap();
					} else {
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Credential passed for : " + ipAddress);
						try {
							serverProps.setProperty("credentialPassed", "true");
							serverProps.setProperty("id", ""+resourceID);
							if (addMonitors == true) {
								addedNode = addServer(serverProps);
								Properties dcProps = discUtil.getDcProps(addedNode, deviceName);
								serverProps.putAll(dcProps);
								// Requires the data-collection properties to include credentialID.
								// If any step in this block throws, the catch below skips the
								// remaining steps, including application discovery.
								credentialID = Long.parseLong(serverProps.getProperty("credentialID"));
								String oldType = addedNode.getType();
								String newType = serverProps.getProperty("type");
								AMLog.logDiscoveryInfo("ServerDiscoveryService : type : " + ipAddress + " : " + oldType + " : " + newType);
								// The server monitor id is looked up by name and the type the node
								// had before any retype.
								resourceID = hostDiscoveryHandler.getAMMID(deviceName, oldType);
								serverProps.setProperty("id", ""+resourceID);
								if(!newType.equalsIgnoreCase(oldType)){
									if(oldType.equalsIgnoreCase("node")){
										addedNode.setType(newType);
									}
								}
								deviceType = addedNode.getType();
							}
							// Records the server itself in the ADM discovery info before its
							// applications are found.
							admUtil.addToADMDiscoveryInfo(serverProps);
							discoverAppsUsingNetstat(netstat, pscommand, isWMIPassed, serverProps);
							if (isWMIPassed) {
								if (addMonitors == false) {
									deviceType = "Windows";
								}
								AMLog.logDiscoveryInfo("ServerDiscoveryService : " + ipAddress + " is a Windows");
								Hashtable serviceDetails = (Hashtable) serverProps.get("serviceDetails");
								// Windows hosts are also checked by running services, in addition
								// to netstat ports.
								discoverServiceBasedApplications(serviceDetails);
							} else {
								AMLog.logDiscoveryInfo("ServerDiscoveryService : " + ipAddress + " is a Linux");
								if (addMonitors == false) {
									deviceType = "Linux";
								}
		
								if (portDetails != null) {
									// KVM needs its own authentication properties. The thread is
									// started here and joined below rather than run through a
									// pool.
									if (portDetails.containsKey("KVM")) {
										Properties kvmProps = discUtil.setAuthPropsForDiscovery(portDetails, serverProps, resourceId,
												"KVM");
										if (kvmProps == null) {
											AMLog.logDiscoveryInfo(
													"ServerDiscoveryService : KVM discovery properties are null for : " + ipAddress);
										} else {
											kvmDiscovery = new DiscoverRunningApplication(kvmProps);
											kvmDiscovery.start();
											AMLog.logDiscoveryInfo("ServerDiscoveryService : KVM discovery completed for : " + ipAddress);
		
										}
									}
		
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							AMLog.logDiscoveryInfo("ServerDiscoveryService : Exception in startDiscovery: "+e);
						}
					}
		
					// Only a server monitor created by this run gets its credential mapping,
					// description and first data collection. Existing monitors are left as they
					// are.
					if (resourceID != -1l && !isAlreadyAdded) {
						if (credentialID != -1) {
							credUtil.addToCredentialToResourceMap(credentialID, (int) resourceID);
						}
						DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceID, "Added via Server Discovery");
						PerformDataCollection performDc = new PerformDataCollection(serverProps);
						new Thread(performDc).start();
					}
					
					// Waits for every branch that ran before reading the results. Each branch sets
					// its future when it runs, which is why the credential-passed path checks for
					// null.
					try {
						if ((isCLIPassed == false && isWMIPassed == false)) {
							nmapDiscFuture.get();
						} else {
							if(knownPortsFuture != null){
								knownPortsFuture.get();
							}
							if(unknownPortsDiscFuture != null){
								unknownPortsDiscFuture.get();
							}
							if(processListDiscFuture != null){
								processListDiscFuture.get();
							}
							if (kvmDiscovery != null) {
								kvmDiscovery.join();
							} 
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logDiscoveryInfo("ServerDiscoveryService : Exception occured in Future get() : "+e);
					}
					discoveredAppsList();
					AMLog.logDiscoveryInfo("ServerDiscoveryService : discoveredAppList : " + discoveredApplications);
		
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logDiscoveryInfo("ServerDiscoveryService : Exception in StartDiscovery : "+e);
			// Any failure outside the inner handlers still returns the map, with whatever results
			// it had gathered and an error message.
			discoveredApplications.put("errorMsg", "Error occurred during discovery..");
		}

		return discoveredApplications;
	}
}
