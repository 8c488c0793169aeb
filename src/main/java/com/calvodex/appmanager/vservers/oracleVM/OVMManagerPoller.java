/*
 * Polls an Oracle VM Manager and mirrors its server pools, servers, repositories and file-server
 * storage into the monitoring database. initiateDC is the entry point: it copies the poll
 * properties into managerProps, logs in through checkAuth, then fetches the /ServerPool,
 * /Repository and /FileServer documents in that order and passes each to its add method, recording
 * success or failure with the next poll time. Server pools become subgroups under the manager
 * resource, and each pool's servers become child monitors with their own scheduled collection;
 * pools no longer reported are deleted. Repositories, storage and file systems are created or
 * renamed through addMGComponent, and file system space metrics are threshold-checked and stored
 * in batches. The handler set up by checkAuth, together with managerProps, serverPools and
 * missingSPs, is instance state shared by all steps of one run.
 */
package com.calvodex.appmanager.vservers.oracleVM;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMResourceDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.appmanager.vservers.util.VirtualizationMGUtil;
import com.calvodex.eum.oraclevm.datacollector.OracleVMConnectionHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;

public class OVMManagerPoller extends VirtualizationMGUtil implements MGMoPollerInf{
	/**
	 * Manager resource ID from setResID; it is the parent of server pool subgroups, the key for
	 * finding existing pools in the database and the ID whose collection status is updated.
	 */
	private long resourceID = 0;
	/**
	 * Server pool UUID (the pool's id "value" text) mapped to its subgroup resource ID as a
	 * string; filled while pools are processed and read to find each server's parent.
	 */
	private Map<String, String> serverPools = new HashMap<>();
	/**
	 * Copy of the poll properties taken in initiateDC; the add methods read HOSTNAME,
	 * MANAGERRESID, PORT, credentials and other settings from here, so they depend on initiateDC
	 * having run first.
	 */
	HashMap managerProps = new HashMap();
	/**
	 * Connection to the manager; checkAuth replaces it with a fresh handler, and every later fetch
	 * in the run goes through that instance.
	 */
	OracleVMConnectionHandler eumConnHandler = null;
	private int availabilityID = 17;
	/**
	 * Resource IDs of server pools found in the database but absent from the latest response,
	 * collected for deletion.
	 */
	private List<String> missingSPs = new ArrayList<>();

	@Override
	public void setResID(String resID) {
		// The ID arrives as text; a non-numeric value throws NumberFormatException. Until this is
		// called resourceID stays 0.
		resourceID = Long.parseLong(resID);
	}
	
	/**
	 * Builds the Hashtable of settings the handler reads, adds proxy settings when ProxyUtil says
	 * the host needs a proxy, opens a new handler and returns its AUTHPASSED flag. Hashtable
	 * rejects null values, so a missing USERNAME, PASSWORD or proxy property makes put throw
	 * NullPointerException, while port and timeout go through String.valueOf and become the text
	 * "null" when absent.
	 */
	protected boolean checkAuth(HashMap props) {
		boolean isAuthPassed = false;
		Hashtable dcProps = new Hashtable();
		String hostName			 = (String) props.get("HOSTNAME");
		dcProps.put("HostName", hostName);
		dcProps.put("Port", String.valueOf(props.get("PORT")));
		dcProps.put("UserName", props.get("USERNAME"));
		dcProps.put("Password", props.get("PASSWORD"));
		boolean isProxyRequired = ProxyUtil.isProxyRequired(hostName);
		if(isProxyRequired)
		{
			Properties proxyProps = ProxyUtil.getProxyProps();
			dcProps.put("proxyUsername", proxyProps.get("username"));
			dcProps.put("proxyPassword", proxyProps.get("password"));
			dcProps.put("proxyHost", proxyProps.get("host"));
			dcProps.put("proxyPort", proxyProps.get("port"));
		}
		dcProps.put("isProxyRequired", isProxyRequired);
		dcProps.put("timeout", String.valueOf(props.get("TIMEOUT")));
		// Handler logging is switched on ("1") only at log level 4; every other level sends "0".
		if(AMLog.getLogLevel() == 4)
		{
			dcProps.put("log", "1");
		}
		else
		{
			dcProps.put("log", "0");
		}
		eumConnHandler = new OracleVMConnectionHandler();
		Hashtable result = eumConnHandler.connectToOVMManager(dcProps);
		// Unboxing the flag throws NullPointerException if the result has no AUTHPASSED entry;
		// initiateDC catches it as a failed collection.
		isAuthPassed = (Boolean) result.get("AUTHPASSED");
		return isAuthPassed;
	}

	@Override
	public void initiateDC(HashMap props) {
		AMLog.debug("[OVMManagerPoller] OVM DC Starts for resourceID: "+resourceID+" resourceName: "+ props.get("HOSTNAME"));
		managerProps.putAll(props);
		long collectionTime = System.currentTimeMillis();
		boolean isDCSuccess = false;

		try {
			eumConnHandler = new OracleVMConnectionHandler();
			// checkAuth assigns its own new handler to eumConnHandler, so the fetches below use
			// that one.
			boolean isConnected = checkAuth(props);
			
			if(isConnected) {
				// Server pools are handled first; the repository and storage steps do not depend
				// on them, but they all run only after a passed login.
				Element spElement = eumConnHandler.getResponseForType("/ServerPool");
				addServerPoolsAndServers(spElement);
				
				Element repElement = eumConnHandler.getResponseForType("/Repository");
				addOVMRepositories(repElement);
				
				Element storageRootElement = eumConnHandler.getResponseForType("/FileServer");
				addOVMStorage(storageRootElement);
				// The add methods catch their own exceptions, so this flag mainly reflects that
				// login passed and the three fetches returned without throwing.
				isDCSuccess = true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}	
		
		// POLLINTERVAL is in seconds and must be present, because this unboxing sits outside the
		// try. Example: 300 gives nextPoll = collectionTime + 300000 ms.
		Integer pollinterval = (Integer)props.get("POLLINTERVAL");
		
		long nextPoll = collectionTime + pollinterval * 1000;
		if(isDCSuccess) {
			// The same collection time is passed as both the poll time and the last-update time;
			// only the message key and the severity differ between the two branches.
			Constants.updateErrors((int) resourceID ,"information", "am.datacollection.success", collectionTime, nextPoll, -1, collectionTime);
		} else {
			Constants.updateErrors((int) resourceID ,"error", "am.datacollection.failure", collectionTime, nextPoll, -1, collectionTime);
		}
		
		AMLog.debug("Oracle VM Manager DC Completed");
	}
	
	/**
	 * Walks each serverPool element, creating or reusing its subgroup, then creates or re-parents
	 * every server listed under it. Pools that were stored under this manager but are missing from
	 * the response are removed at the end.
	 */
	public void addServerPoolsAndServers(Element spElement) {
		DiscoveryUtil discUtil = new DiscoveryUtil();
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		
		try {
			if(spElement != null) {
				// Existing pools are keyed by resource name, which is the pool UUID because new
				// subgroups get serverPoolId as their resourcename; each matched UUID is removed
				// so that only stale pools remain.
				Map<String, Long> serverpoolDetails = getServerPoolDetailsInDB(resourceID);
				Set<String> uuidSet = serverpoolDetails.keySet();
				
				int serverPoolsCount = spElement.getElementsByTagName("serverPool") != null ? spElement.getElementsByTagName("serverPool").getLength(): 0;
				for(int i=0; i<serverPoolsCount; i++) {
					Element serverPoolEle = (Element) spElement.getElementsByTagName("serverPool").item(i);
					
					// Only the first id child is read; a pool with an empty name or UUID is
					// skipped entirely, along with its servers.
					if(serverPoolEle.getElementsByTagName("id") != null) {
						Element idEle = (Element) serverPoolEle.getElementsByTagName("id").item(0);
						String serverPoolName = idEle.getElementsByTagName("name") != null ? idEle.getElementsByTagName("name").item(0).getTextContent() : "";
						String serverPoolId = idEle.getElementsByTagName("value") != null ? idEle.getElementsByTagName("value").item(0).getTextContent() : "";
						if(serverPoolName.length() > 0 && serverPoolId.length() > 0) {
							HashMap subGroupProps = new HashMap();
							subGroupProps.put("name", serverPoolName);
							subGroupProps.put("description", "Oracle VM ServerPools");
							subGroupProps.put("locationid", "-1");
							subGroupProps.put("parentID", resourceID);
							subGroupProps.put("owners", new String[0]);
							subGroupProps.put("subgrouptype", "1017");	
							subGroupProps.put("resourcename", serverPoolId);
							// A result of -1 means no resource with this name, UUID and type was
							// found, so a new subgroup is created; otherwise the existing ID is
							// reused.
							long chID = isNewElement(serverPoolName, serverPoolId,"HAI");
							if(chID == -1L) {
								chID	= createSubGroup(subGroupProps);
								
								if(chID != -1L) {
									AMLog.debug("OVMManagerPoller : addServerPoolsAndServers ==> New ServerPool Found :"+serverPoolName+" with UUID :"+serverPoolId);
									// The UUID to ID mapping is recorded only when creation
									// succeeds, so the servers below can find their parent.
									serverPools.put(serverPoolId, String.valueOf(chID));
								}
							}else {
								serverPools.put(serverPoolId, String.valueOf(chID));
							}
							if(uuidSet.contains(serverPoolId)) {
								serverpoolDetails.remove(serverPoolId);
							}
							
							//fetching server details
							try {
								// Each serverIds entry carries a server's display name and UUID;
								// one failing server lookup aborts the remaining servers of this
								// pool through the outer catch.
								int serversCount=serverPoolEle.getElementsByTagName("serverIds").getLength();
								for(int servIndex=0; servIndex<serversCount; servIndex++) {
									Element serverEle = (Element) serverPoolEle.getElementsByTagName("serverIds").item(servIndex);
									String serverName = serverEle.getElementsByTagName("name").item(0).getTextContent();
									String serverId = serverEle.getElementsByTagName("value").item(0).getTextContent();
									
									String spResId = null;
									// The pool's resource ID comes from the in-memory map when it
									// has entries, otherwise from a database lookup by the pool
									// UUID.
									if(serverPools != null && !serverPools.isEmpty()) {
										spResId = serverPools.get(serverPoolId);
									}else {
										spResId = DBUtil.getResourceIdForResourceName(serverPoolId);
									}
									
									String type = "OracleVM Server";
									// A server not yet known gets a full child monitor; a known
									// one only has its parent pool checked.
									long resId = isNewElement(serverName, serverId,type);
									if(resId == -1L) {
										
										String childmonitortype = "OracleVM Server";
										// Without base type details the server cannot be added, so
										// it is only logged and skipped.
										Map baseTypeDetails = discUtil.getBaseTypeDetailsForHost(childmonitortype);
										// Unable to fetch baseType details
										if (baseTypeDetails == null) {
											AMLog.debug("OVMManagerPoller : fetchAndUpdateServers => Unable to add child resources for type " + childmonitortype);
										} else {
											int baseid	= ((Integer) baseTypeDetails.get("baseId")).intValue();
											String amcreated	= (String) baseTypeDetails.get("amCreated");
											String dctype	= (String) baseTypeDetails.get("dcType");
											String dcclass	= (String) baseTypeDetails.get("dcClass");
											String basetype	= (String) baseTypeDetails.get("baseType");
											
											try {
												NewMonitorUtil newMonitorUtilObj = new NewMonitorUtil();
												// The monitor is created under the pool, then gets
												// script arguments with the manager's poll interval,
												// attribute dependencies and stored arguments that
												// copy the manager's connection settings, so the
												// server monitor can connect on its own.
												int childresourceid = NewMonitorUtil.mocreate(serverName, serverId, type, Integer.parseInt(spResId), 2);
												discUtil.insertHostDetailsInAMScriptArgsTable(childresourceid, serverId, (Integer)managerProps.get("POLLINTERVAL"));
												adder.addInterDependentAttributes(childresourceid);
												ArrayList args = NewMonitorUtil.getArgsforConfMon(childmonitortype);
												Properties argsprops = new Properties();
												argsprops.setProperty("montype", childmonitortype);
												argsprops.setProperty("HostName", (String)managerProps.get("HOSTNAME"));
												argsprops.setProperty("Port", String.valueOf(managerProps.get("PORT")));
												argsprops.setProperty("UserName", (String)managerProps.get("USERNAME"));
												argsprops.setProperty("Password", (String)managerProps.get("PASSWORD"));
												argsprops.setProperty("AddVMS", String.valueOf(managerProps.get("DISCOVERANDMONITORVM")));
												argsprops.setProperty("timeout", String.valueOf(managerProps.get( "TIMEOUT")));
												// String.valueOf stores "null" as text when a
												// manager setting such as the discovery filter is
												// absent.
												argsprops.setProperty("DiscoveryFilterRegex", String.valueOf(managerProps.get("DISCOVERYFILTERREGEX")));
												newMonitorUtilObj.insertArgumentsforResource(args, childresourceid, baseid, argsprops, true);
												
												//Schedule DC for child monitor
												Map<String, String> ovmServerDetails = new HashMap<>();
												ovmServerDetails.put("resourceid", String.valueOf(childresourceid));
												ovmServerDetails.put("HostName", serverName);
												ovmServerDetails.put("HostType", childmonitortype);
												ovmServerDetails.put("baseType", basetype);
												ovmServerDetails.put("baseId", String.valueOf(baseid));
												ovmServerDetails.put("amcreated", amcreated);
												ovmServerDetails.put("dcClass", dcclass);
												ovmServerDetails.put("dcType", dctype);
												
												// Collection for the new server is scheduled before
												// the parent-child row is written; the row is
												// skipped when creation returned -1.
												discUtil.scheduleDCForHost(ovmServerDetails, true);
												if(childresourceid != -1) {
													DBUtil.insertParentChildMapper(Integer.parseInt(spResId), childresourceid);
												}
											}catch(Exception e) {
												e.printStackTrace();
											}
										}
									}else {
										try {
											// For a known server: if it has a parent that differs
											// from the current pool, the mapping is moved to the
											// new pool; if it has no parent, it is attached to the
											// current pool.
											String parentSPId = DBUtil.getParentID((int)resId, "OracleVM Server");
											if(!parentSPId.isEmpty()) {
												if(!spResId.equals(parentSPId)) {
													AMResourceDependencyAdder.updateParentChildMapper(spResId, String.valueOf(resId), parentSPId, true, true, 17, 18, 17, 18);
												}
											}else {
												Vector<String> childVect = new Vector<>();
												childVect.add(String.valueOf(resId));
												AMResourceDependencyAdder.associateMonitor(Integer.parseInt(spResId), childVect, true, 17, 18, true);
											}
										}catch(Exception e) {
											e.printStackTrace();
										}
									}
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Whatever is left in serverpoolDetails was not reported in this response, so
				// those pools are deleted.
				if(!serverpoolDetails.isEmpty()) {
					for(Map.Entry<String, Long> entry : serverpoolDetails.entrySet()) {
						missingSPs.add(String.valueOf(entry.getValue()));
					}
					
					handleRemovedServerPools(missingSPs);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each repository, creates or renames a component named host_Repository_id under
	 * MANAGERRESID, then follows the repository's file system URI to read its path and stores the
	 * file system ID and path as configuration values. Example: host "mgr1" and id "abc" give
	 * "mgr1_Repository_abc".
	 */
	public void addOVMRepositories(Element repRootElement) {
		if(repRootElement != null) {
			try {
				int repLength = repRootElement.getElementsByTagName("repository").getLength();
				for(int i=0; i<repLength; i++) {
					Element repEle = (Element) repRootElement.getElementsByTagName("repository").item(i);
					Element idEle = (Element) repEle.getElementsByTagName("id").item(0);
					String repoName = idEle.getElementsByTagName("name").item(0).getTextContent();
					String repoId = idEle.getElementsByTagName("value").item(0).getTextContent();
					
					String ovmManagerHostName = (String) managerProps.get("HOSTNAME");
					// MANAGERRESID must be a Long; a missing value or another type throws, and the
					// catch below ends the whole repository loop.
					long ovmManagerId = (Long) managerProps.get("MANAGERRESID");

					Properties repoProps = new Properties();
					String resourceName = ovmManagerHostName+"_Repository_"+repoId;
					String resType = "OVMRepository";
					String description = "Repository in "+ovmManagerHostName;

					repoProps.put("DisplayName", repoName);
					repoProps.put("ResourceName", resourceName);
					repoProps.put("ResourceType", resType);
					repoProps.put("Description", description);
					repoProps.put("ParentID", ovmManagerId);

					// addMGComponent returns the existing ID when the resource name is already
					// known, so repeated polls update the same resource instead of duplicating it.
					long repoResId = addMGComponent(repoProps);

					if (repoResId != -1) {
						try {						
	                        long curtime = System.currentTimeMillis();

							Element repoFs = (Element) repEle.getElementsByTagName("fileSystemId").item(0);
							String fsId = repoFs.getElementsByTagName("value").item(0).getTextContent();
							String fsURI = repoFs.getElementsByTagName("uri").item(0).getTextContent();

							// A second request is made for each repository; when it returns null
							// the path is stored as an empty string.
							Element repoFsEle = eumConnHandler.getResponseForURI(fsURI);
							String fsPath = "";
							if(repoFsEle != null) {
								fsPath = repoFsEle.getElementsByTagName("path").item(0).getTextContent();
							}
							HashMap confDetails = new HashMap();
							confDetails.put("5301", "" + fsId);
							confDetails.put("5302", "" + fsPath);

							NewMonitorUtil.insertConfigurationDetails(confDetails, (int)repoResId, curtime, false);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For each fileServer, creates or renames an OVMStorage component under the manager and an
	 * OVMFileSystem child for every file system it lists. Each file system gets four space metrics
	 * fetched, threshold-checked, root-cause analysed and batched into AM_OVMFILESYSTEM_METRICS;
	 * then the storage itself gets availability, RCA and its server type as configuration. A
	 * failure in one file server skips only that file server.
	 */
	public void addOVMStorage(Element storageRootElement) {
		PreparedStatement ps = null;
		if(storageRootElement != null) {
			try {
				int fileServersCount = storageRootElement.getElementsByTagName("fileServer").getLength();
				for(int i=0; i<fileServersCount; i++) {
					try {
						Element fileServEle = (Element) storageRootElement.getElementsByTagName("fileServer").item(i);
						Element idElement = (Element) fileServEle.getElementsByTagName("id").item(0);
						String fileServName = idElement.getElementsByTagName("name").item(0).getTextContent();
						String fileServId = idElement.getElementsByTagName("value").item(0).getTextContent();
						
						String ovmManagerHostName = (String) managerProps.get("HOSTNAME");
						long ovmManagerId = (Long) managerProps.get("MANAGERRESID");

						Properties fileServProps = new Properties();
						String resourceName = ovmManagerHostName+"_Storage_"+fileServId;
						String resType = "OVMStorage";
						String description = "FileServers in "+ovmManagerHostName;

						fileServProps.put("DisplayName", fileServName);
						fileServProps.put("ResourceName", resourceName);
						fileServProps.put("ResourceType", resType);
						fileServProps.put("Description", description);
						fileServProps.put("ParentID", ovmManagerId);
						
						long storageResId = addMGComponent(fileServProps);
						
						if (storageResId != -1) {
							// One statement is prepared per storage; rows for all of its file
							// systems are batched and executed after the inner loop.
							ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_OVMFILESYSTEM_METRICS VALUES (?,?,?,?,?)");
							String type = fileServEle.getElementsByTagName("fileServerType").item(0).getTextContent();
							int fileSysCount = fileServEle.getElementsByTagName("fileSystemIds").getLength();
							for(int fsIndex=0; fsIndex<fileSysCount; fsIndex++) {
								try {
									Element fileSysEle = (Element) fileServEle.getElementsByTagName("fileSystemIds").item(fsIndex);
									String fsName = null;
									String fileSysId = fileSysEle.getElementsByTagName("value").item(0).getTextContent();

									// When a file system has no name element, its UUID is used as
									// the display name.
									if ( ( (Element)fileSysEle.getElementsByTagName("name").item(0) ) != null) {
										fsName = fileSysEle.getElementsByTagName("name").item(0).getTextContent();
									} else {
										fsName = fileSysId;
									}

									String fsResType = "OVMFileSystem";
									String fsResName = ovmManagerHostName + "_FileSystem_" + fileSysId;
									String fsDescription = "FileServers in " + ovmManagerHostName;

									Properties fileSysProps = new Properties();
									fileSysProps.put("DisplayName", fsName);
									fileSysProps.put("ResourceName", fsResName);
									fileSysProps.put("ResourceType", fsResType);
									fileSysProps.put("Description", fsDescription);
									fileSysProps.put("ParentID", storageResId);

									long fsResId = addMGComponent(fileSysProps);

									if (fsResId != -1) {
										Element fsMetricRootEle = null;
										try {							
											long currTime = System.currentTimeMillis();
											//FileSystem Total Space in GB
											fsMetricRootEle = eumConnHandler.getResponseForFileSystemMetric("FILE_SYSTEM_SPACE_TOTAL",	fileSysId);
											// The reading is taken from the second "value" element
											// of the metric response. Bytes are converted to GB
											// rounded to two decimals: 1610612736 / 1024^3 = 1.5,
											// times 100 = 150, rounded and divided by 100 gives
											// 1.5.
											String totalVal = fsMetricRootEle.getElementsByTagName("value").item(1).getTextContent();
											float total = (fsMetricRootEle == null) ? (float) 0 : (Math.round((((Double.valueOf(totalVal) / (1024 * 1024 * 1024))*100.0))) / 100.0F);

											//FileSystem Used Space in GB
											fsMetricRootEle = eumConnHandler.getResponseForFileSystemMetric("FILE_SYSTEM_TOTAL_FILES_SIZE", fileSysId);
											String usedVal = fsMetricRootEle.getElementsByTagName("value").item(1).getTextContent();
											float used = (fsMetricRootEle == null) ? (float) 0 : (Math.round((((Double.valueOf(usedVal) / (1024 * 1024 * 1024))*100.0))) / 100.0F);

											//FileSystem Free Space in GB
											fsMetricRootEle = eumConnHandler.getResponseForFileSystemMetric("FILE_SYSTEM_SPACE_AVAILABLE", fileSysId);
											String freeVal = fsMetricRootEle.getElementsByTagName("value").item(1).getTextContent();
											float free = (fsMetricRootEle == null) ? (float) 0 : (Math.round(((Double.valueOf(freeVal) / (1024 * 1024 * 1024))*100.0)) / 100.0F);

											//FileSystem Used Percentage
											fsMetricRootEle = eumConnHandler.getResponseForFileSystemMetric("FILE_SYSTEM_SPACE_UTILIZATION", fileSysId);
											String utilizationVal = fsMetricRootEle.getElementsByTagName("value").item(1).getTextContent();
											// Utilization arrives as a fraction and is turned into
											// a whole percent: 0.4567 * 100 = 45.67, which rounds
											// to 46.
											float util = (fsMetricRootEle == null) ? (float) 0 : (float) (Math.round((Double.valueOf(utilizationVal) * 100)));

											AMLog.debug("Metric values for FileSystem:" + fsName + " ==> total:" + totalVal + " used:" + usedVal + " free:" + freeVal + " util:" + utilizationVal + " util double value:" + Double.valueOf(utilizationVal));

											AMThresholdApplier apply = new AMThresholdApplier();
											// Thresholds are applied with the same attribute IDs
											// that the batch rows below store; attribute 5321 is
											// set to 1 with its clear message.
											apply.applyThreshold((int) fsResId, 5313, total, currTime);
											apply.applyThreshold((int) fsResId, 5314, used, currTime);
											apply.applyThreshold((int) fsResId, 5315, free, currTime);
											apply.applyThreshold((int) fsResId, 5316, util, currTime);
											apply.applyThreshold((int) fsResId, 5321, 1L, currTime, "availability is clear");

											// RCA on 5317 uses the mapping that addMGComponent
											// wrote for new file systems; when it returns 0, an
											// event of severity 5 is raised for entity
											// "<fsResId>_5317".
											int health1 = new AMRCAnalyser().applyRCA((int) fsResId, 5317, currTime);

											if (health1 == 0) {
												java.util.Properties eventProp = new Properties();
												Event event = new Event();
												eventProp.put("node", "");
												eventProp.put("source", "" + (int) fsResId);
												eventProp.put("category", "5317");
												eventProp.put("groupName", "AppManager");
												eventProp.put("entity", (int) fsResId + "_5317");
												eventProp.put("time", String.valueOf(currTime));
												eventProp.put("severity", String.valueOf(5));
												eventProp.put("text", "");
												event.setProperties(eventProp);
												FaultUtil.addEvent(event, 2, "OVMFileSystem");
											}

											// Each metric row writes the value into both the third
											// and fourth columns, together with the attribute ID
											// and the collection time.
											ps.setInt(1, (int) fsResId);
											ps.setInt(2, 5313);
											ps.setDouble(3, total);
											ps.setDouble(4, total);
											ps.setLong(5, currTime);
											ps.addBatch();

											ps.setInt(1, (int) fsResId);
											ps.setInt(2, 5314);
											ps.setDouble(3, used);
											ps.setDouble(4, used);
											ps.setLong(5, currTime);
											ps.addBatch();

											ps.setInt(1, (int) fsResId);
											ps.setInt(2, 5315);
											ps.setDouble(3, free);
											ps.setDouble(4, free);
											ps.setLong(5, currTime);
											ps.addBatch();

											ps.setInt(1, (int) fsResId);
											ps.setInt(2, 5316);
											ps.setDouble(3, util);
											ps.setDouble(4, util);
											ps.setLong(5, currTime);
											ps.addBatch();
										}catch(Exception e) {
											e.printStackTrace();
										}
									}
								}catch(Exception e) {
									e.printStackTrace();
								}
							}

							try {
								// The batch runs once per storage even if some file systems
								// failed, and the statement is closed in finally whether or not
								// the batch succeeds.
								ps.executeBatch();
							} catch (Exception exc) {
								exc.printStackTrace();
							} finally {
								AMConnectionPool.closePreparedStatement(ps);
							}
							
							//Storage properties
							try {
								long currSysTime = System.currentTimeMillis();

								AMThresholdApplier apply = new AMThresholdApplier();
								// Storage availability is set on attribute 5320, and RCA on 5312
								// feeds from the file system rows linked in AM_RCAMAPPER.
								apply.applyThreshold((int) storageResId, 5320, 1L, currSysTime, "Storage availability is clear.");

								int health1 = new AMRCAnalyser().applyRCA((int) storageResId, 5312, currSysTime);

								if (health1 == 0) {
									java.util.Properties eventProp = new Properties();
									Event event = new Event();
									eventProp.put("node", "");
									eventProp.put("source", "" + (int) storageResId);
									eventProp.put("category", "5312");
									eventProp.put("groupName", "AppManager");
									eventProp.put("entity", (int) storageResId + "_5312");
									eventProp.put("time", String.valueOf(currSysTime));
									eventProp.put("severity", String.valueOf(5));
									eventProp.put("text", "");
									event.setProperties(eventProp);
									FaultUtil.addEvent(event, 2, "OVMStorage");
								}

								HashMap confDetails = new HashMap();
								// The fileServerType text read before the file system loop is
								// stored as configuration 5311.
								confDetails.put("5311", "" + type);

								NewMonitorUtil.insertConfigurationDetails(confDetails, (int) storageResId, currSysTime, false);
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}catch(Exception ex) {
						ex.printStackTrace();
					}
				}				
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the component by its unique resource name. An existing one only has its display
	 * name updated; the ParentID is ignored, so its parent never changes here. A new one is
	 * created, mapped to ParentID, given attribute dependencies and, for storage and file systems,
	 * an RCA link to its parent. Returns the existing or newly created resource ID.
	 */
	private static long addMGComponent(Properties props){
		long resourceID 			= -1;
		PreparedStatement ps = null;
		String resourceName 		= (String)props.get("ResourceName");
		String displayName 		= (String)props.get("DisplayName");
		String resType 				= (String)props.get("ResourceType");
		String description 			= (String)props.get("Description");

		String resId 				= DBUtil.getResourceIdForResourceName(resourceName);
		if(resId != null){
			resourceID 				= Long.parseLong(resId);
			String dispName 		= DBUtil.getDisplaynameforResourceID(String.valueOf(resourceID));
			// The comparison ignores case, so a rename that changes only letter case is not
			// written.
			if(displayName != null && !displayName.equalsIgnoreCase(dispName)) {
				try {
					ps 			= AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject SET DisplayName=? WHERE RESOURCEID=?");
					ps.setString(1, displayName );
					ps.setLong(2, resourceID );
					ps.executeUpdate();


					// The same update is also written as a literal SQL string, with single quotes
					// doubled so that a name like Repo's becomes 'Repo''s'.
					String updateQuery = "UPDATE AM_ManagedObject SET DisplayName='"+displayName.replace("'", "''")+"' WHERE RESOURCEID="+resourceID;
					EnterpriseUtil.addUpdateQueryToFile(updateQuery);
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					AMConnectionPool.closePreparedStatement(ps);
				}

			}
		} else {
			resourceID 		 = MGUtil.createMOForMGComponent(displayName, resourceName, resType, description);
			// ParentID must be present and a Long here, or this unboxing throws before any mapping
			// is written.
			long parentID 	 = (Long)props.get("ParentID");

			DBUtil.insertParentChildMapper((int) parentID, (int) resourceID);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addInterDependentAttributes((int) resourceID);

			try {
				ps 			= AMConnectionPool.getConnection().prepareStatement("insert into AM_RCAMAPPER values (?,?,?,?)");
				// Storage links parent attribute 18 to its own 5312, and a file system links its
				// parent's 5312 to its own 5317; other types such as repositories add no row, so
				// the batch below is empty for them.
				if("OVMStorage".equalsIgnoreCase(resType)){
					ps.setLong(1, parentID);
					ps.setLong(2, 18);
					ps.setLong(3, resourceID);
					ps.setLong(4, 5312);
					ps.addBatch();
				}else if("OVMFileSystem".equalsIgnoreCase(resType)) {
					ps.setLong(1, parentID);
					ps.setLong(2, 5312);
					ps.setLong(3, resourceID);
					ps.setLong(4, 5317);
					ps.addBatch();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ps.executeBatch();
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		return resourceID;
	}
	
	/**
	 * Returns the resource names and IDs of HAI-type children mapped under the given manager; the
	 * result is empty when there are none or the query fails, and a duplicate name keeps the last
	 * row read.
	 */
	private Map<String, Long> getServerPoolDetailsInDB(long managerResID){
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, Long> spDetails = new HashMap<>();
		try{
			ps 		= AMConnectionPool.getPreparedStatement("SELECT childMo.RESOURCENAME,pc.CHILDID as RESOURCEID "
					+ "FROM AM_ManagedObject mo "
					+ "JOIN AM_PARENTCHILDMAPPER pc on pc.PARENTID=mo.RESOURCEID "
					+ "JOIN AM_ManagedObject childMo on pc.CHILDID=childMo.RESOURCEID "
					+ "where childMo.TYPE='HAI' and mo.RESOURCEID=?");
			ps.setLong(1, managerResID);
			rs 		= ps.executeQuery();
			while(rs.next()){
				spDetails.put(rs.getString("RESOURCENAME"), rs.getLong("RESOURCEID"));
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return spDetails;
	}

	/**
	 * Removes the parent-child rows of the given pool IDs, deletes the pools as applications and
	 * informs the resource cache. The delete rows are only batched before deleteApplications runs
	 * and are executed afterwards; a non-numeric ID throws and stops the whole removal.
	 */
	private void handleRemovedServerPools(List<String> missingServerPools) {
		PreparedStatement ps = null;		
		try {
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PARENTCHILDMAPPER WHERE CHILDID=?");

			String[] missingSPStr = new String[missingServerPools.size()];
			for (int j = 0; j < missingServerPools.size(); j++) {
				String spResID = missingServerPools.get(j);
				missingSPStr[j] = spResID;
				ps.setLong(1, Long.valueOf(spResID));
				ps.addBatch();
			}
			NewMonitorUtil.deleteApplications(missingSPStr);
			ps.executeBatch();
			
			MOCacheProvider.safeOnResourcesDeletedFromStrings(missingServerPools);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
