/*
 * Runs one network discovery run and collects its results. performDiscoveryForDevices builds the
 * target list from an IP range, a CIDR block or virtual-host credentials, and records it under the
 * discovery ID. It then starts four schedulers and hands each address to SNMP or non-SNMP handler
 * tasks. Those tasks and the VM observer callbacks report back through addObject, addSNMPObject,
 * addNonSnmpObject, setVMDetails, setAddedESXHost and the cache methods, which update the shared
 * atomic counters, parentVsChild, vmDiscMap and serverDetailsCache. The run polls the counters
 * until the work finishes, is cancelled or times out, then writes the scan summary, reschedules,
 * and builds and mails a PDF report.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.calvodex.metrack.util.TrackerUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the state of one discovery run, and worker threads call back into it while
 * performDiscoveryForDevices waits. Because it extends VMObserver, the virtual-machine discovery
 * passes its results in through the overridden callbacks.
 */
public class Discovery extends VMObserver {

    /**
     * Used only to expand the "all" credential choice into every stored credential ID.
     */
    CredentialManagerUtil  credUtil                              = new CredentialManagerUtil();
    /**
     * Receives this instance, so replies from the asynchronous SNMP requests are tied back to this
     * run.
     */
    SnmpAsyncPing          asyncSnmp                             = new SnmpAsyncPing(this);
    /**
     * Created anew for each run in performDiscoveryForDevices. It runs the per-device SNMP and
     * non-SNMP response handlers and is the first scheduler stopped.
     */
    Scheduler              discoverySchedule;
    /**
     * Runs PerformPortDiscovery tasks, both for devices found in this run and for devices that
     * were already added.
     */
    Scheduler              portsDiscoverySchedule;
    /**
     * Passed to every handler and port task as "remoteSchedule", and waited on together with the
     * ports scheduler before it is stopped.
     */
    Scheduler              remoteSchdule;
    /**
     * Passed to tasks as "dcSchedule"/"dcScheduler". It is drained last, after the report has been
     * produced.
     */
    Scheduler              performDataCollection;
    /**
     * Starts at -1 until a run sets it to the number of addresses. The host-phase wait loop runs
     * while this value exceeds noOfRequestsReceived.
     */
    AtomicInteger          totalDevicesCount                     = new AtomicInteger(-1);
    /**
     * Completion counter for the wait loop. addObject and addServerDetailsToCache increment it
     * once per device in their finally blocks, so a failed add still counts as done. setVMDetails
     * increments it once per VM.
     */
    AtomicInteger          noOfRequestsReceived                  = new AtomicInteger(0);
    /**
     * addObject always adds one in its finally block and subtracts one when the device already
     * existed. An existing device therefore nets 0 and a new one nets +1.
     */
    AtomicInteger          noOfaddedDevices                      = new AtomicInteger(0);
    /**
     * Counts every service appended to a parent in addServiceToParentVsChildMap. It appears in the
     * scan summary and the PDF.
     */
    AtomicInteger          noOfAddedApplications                 = new AtomicInteger(0);
    /**
     * Incremented for each device that answers, whether it is new or already added. It also counts
     * reachable already-added devices in the port-discovery pass.
     */
    AtomicInteger          pingableDevicesCount                  = new AtomicInteger(0);
    /**
     * Number of hypervisor hosts reported by setAddedESXHost. The virtual wait loop stops its
     * first phase once this becomes non-zero.
     */
    AtomicInteger          addedEsxHosts                         = new AtomicInteger(0);
    AtomicInteger          esxCount                              = new AtomicInteger(0);
    /**
     * Counts host callbacks received. The virtual wait loop runs until this reaches esxHostCount.
     */
    AtomicInteger          reqReceivedCountForEsx                = new AtomicInteger(0);
    /**
     * Running total of VMs added across hosts. Each new-host callback adds the current
     * noOfaddedDevices to it and then resets that counter.
     */
    AtomicInteger          addedVMSCount                         = new AtomicInteger(0);

    /**
     * Keyed by IP address and reloaded from discUtil at the start of each run, so handlers can
     * tell which addresses are already monitored.
     */
    Map<String, Map<String, String>> alreadyAddedMonitorDetails  = new HashMap();
    /**
     * Accumulates one object per failed address through persistFailedIpWithError.
     * writeAddmDebugDataToFile writes it out.
     */
    private JSONArray failedIps = new JSONArray();

    TopoAPI                topoAPI                               = (TopoAPI) NmsUtil.getAPI("TopoAPI");
    HostDiscoveryHandler   hostDiscoveryHandler                  = new HostDiscoveryHandler();
    CIDRCalculator         cidrCalculator                        = new CIDRCalculator();

    /**
     * Comma-separated credential IDs. It holds either the caller's selection or every credential
     * when "all" was chosen. Handlers receive it as the fallback list.
     */
    String                 credentialListAsString                = null;
    /**
     * Latest progress message. addToLogs overwrites it and getLogMessage returns it, so it holds
     * only the most recent line.
     */
    String                 logMessage                            = "Discovery of devices is about to start ...";
    /**
     * Resource IDs of VMs seen in setVMDetails.
     */
    List<Long>             addToRegisterList                     = new ArrayList<Long>();
    /**
     * Set by the two-argument constructor, and -1 otherwise. Every log line and database write of
     * the run is keyed by it.
     */
    long                   discoveryID                           = -1;
    /**
     * Mask given to every Node and default interface created in this run. Range and virtual runs
     * read it from the database; CIDR runs take it from the calculator.
     */
    String                 netmask                               = "";
    /**
     * Chosen per run as "range", "cidr" or "virtual". Several accessors and the cache methods
     * branch on it after the run has started.
     */
    String                 discoveryType                         = "";
    /**
     * -1 means the virtual discovery has not yet reported how many hosts it found. setEsxHostCount
     * replaces it.
     */
    AtomicInteger          esxHostCount                          = new AtomicInteger(-1);
    String                 esxHostName                           = "";
    DiscoveryUtil          discUtil                              = new DiscoveryUtil();
    
	ADMUtil admUtil = new ADMUtil();
	
    /**
     * Computed once per instance from the JVM's os.name and forwarded to every response handler.
     */
    boolean isAPMRunningInWindowsMachine = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
    /**
     * Port settings per credential type, taken from the "portDetails" property. It is used in
     * credential lookups and CLI checks.
     */
    JSONObject portsMap = new JSONObject();
	/**
	 * Checked once per second by the wait loops. The data-collection wait at the end of the run
	 * does not check it.
	 */
	private boolean cancelDiscovery = false;
	private static final String NMS_HOME = System.getProperty("webnms.rootdir");

    // esx details
    private Map<String, List> vmDiscMap = new HashMap();
    /**
     * Reassigned on every insertEsxIntoVMDiscMap call, so it refers only to the last host's entry.
     */
    private List vmDiscList = new ArrayList();
    /**
     * Maps VM IP address to host name, filled by setVMDetails. addApplicationToCache uses it to
     * find the host entry for a VM.
     */
    private Map<String, String> vmIPVsEsxName = new HashMap();
    /**
     * Maps IP address to [image path, display name, isNew, service names...]. It is wrapped as a
     * synchronized map because handler threads write to it concurrently. The PDF report and
     * getParentVsChild read it.
     */
    private Map<String, List<String>> parentVsChild = Collections.synchronizedMap(new HashMap());
    /**
     * Distinct service type names seen in the run, used as the report's column list.
     */
    private List<String> servicesList = new ArrayList();
    /**
     * Filled only through addValuesTonameVsResID.
     */
    private Map<String, Long> nameVsResID = new HashMap();
    /**
     * Snapshot of this discovery's device rows, loaded only for rediscovery or edit of non-virtual
     * runs. updateDiscoveredDevicesInfo uses it to skip rows already marked Added.
     */
    private Map<String, Map<String, String>> discDevDetailsInDB = new HashMap();
    /**
     * Maps device type to icon path, loaded once for the whole class in the static block. Types
     * without an entry fall back to the unknown-monitor icon in the insert methods.
     */
    public static Properties hostProps = new Properties();
	ADDMVMDiscovery vmDisc = null;
	/**
	 * Set by setErrorMsg. When it is non-null after discoverVMs, the virtual run skips all three
	 * wait loops.
	 */
	String errMsg = null;
    /**
     * Fixed mask used only by addServersForAD, because those calls do not go through a run that
     * has computed netmask.
     */
    private static String defaultSubnetmask = "255.255.255.0";

    public Discovery() {
    }

    /**
     * Registers this instance as an observer of the VM discovery, so its callbacks (setVMDetails,
     * setAddedESXHost, setVMCount and so on) update this run's counters.
     */
    public Discovery(long id, ADDMVMDiscovery vmDisc) {
        discoveryID = id;
        this.vmDisc = vmDisc;
        this.vmDisc.attach(this);
    }

    static {
        // Loads icons for the server and virtual categories once, when the class loads.
        String types = "'SYS','VIR'";
        hostProps = com.adventnet.appmanager.util.Constants.getImagesForServers(types);
    }

    /**
     * Logs each increment so progress toward totalDevicesCount can be followed in the discovery
     * log.
     */
    public synchronized void incrementReqReceivedCounter() {
        noOfRequestsReceived.getAndIncrement();
        AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " noOfRequestsReceived:" + noOfRequestsReceived);
    }

    public synchronized void incrementAddedDeviceCounter() {
        noOfaddedDevices.getAndIncrement();
    }

    public synchronized void incrementAddedApplicationsCounter() {
        noOfAddedApplications.getAndIncrement();
    }

    /**
     * Called by addObject for a device that already existed, cancelling the increment made in its
     * finally block.
     */
    public synchronized void decrementAddedDeviceCounter() {
        noOfaddedDevices.getAndDecrement();
    }

    
    /**
	 * Get the Monitor details as a Map<String, String>
	 * based on the IP address passed, from the memory variable- alreadyAddedMonitorDetails.
	 * @param ipAddress
	 * @return the monitor details, or null if none are known for the IP address
	 */
	public Map<String, String> getMonitorDetails(String ipAddress) {
		Map<String, String> monDetails = new HashMap<String, String>();
		monDetails = this.alreadyAddedMonitorDetails.get(ipAddress);
		return monDetails;
	}


    /**
     * Drives a whole run in a fixed order: build the address list, record it, set the counters,
     * create the schedulers, load credentials, dispatch the devices, wait, stop the schedulers,
     * then summarise, reschedule, report and drain data collection. Exceptions in the discovery
     * part are printed only, and the summary, rescheduling and report steps still run afterwards.
     */
    public void performDiscoveryForDevices(long discoveryID, JSONObject networkProperties) {
        String discoveryCateg = "";
        try {
        	long deviceListStartTime = System.currentTimeMillis();
            Map<String, Map<String, String>> portDiscMap = new HashMap();
            List<String> populateDevList = new ArrayList();
            List<String> discDevsList = new ArrayList();
            String status = "none";
            String discoveryName =  networkProperties.getString("discoveryName");
            boolean deviceSelectionEnabled = false;
            if(networkProperties.has("isDeviceSelectionEnabled"))
            	deviceSelectionEnabled = Boolean.parseBoolean(networkProperties.getString("isDeviceSelectionEnabled"));
            // Without device selection, the JSON from a previous selection run is removed, because
            // results go straight into topology and the database.
            if(!deviceSelectionEnabled)
	            discUtil.deleteDiscoveredDevicesJSON(discoveryID);
            setDeviceSelectionEnabled(deviceSelectionEnabled);
            List<String> reDiscoveryList = new ArrayList();
            AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " Discovery Started For "+discoveryName );
            discoveryCateg = networkProperties.getString("discoveryCateg");
            AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+"("+discoveryName+") discoveryCateg in Discovery.java::"+discoveryCateg);
            // Creates or updates this run's scan row according to the category (new, edit or
            // rediscovery). The closing update near the end fills in its end time and summary.
            discUtil.handleDiscoveryScanDetailsTable(discoveryID, discoveryCateg);
            String toAddress = "";
            String fromAddress = "";
            addToLogs(FormatUtil.getString("am.webclient.discovery.started.configured.range"));
            ArrayList snmpCredListWithProperties = new ArrayList();
            this.discoveryType = networkProperties.getString("discoveryType");
            String imgPath = "";
            String devName = "";
            List<String> devicesList = new ArrayList();
            String displayName = "";
            String userName = "";
            String password = "";
            String esx_host_address = "";
            String port = "";
            String sslVersion = "";
            String createVCenterHAIEnabled = "true";
            Map<String, String> vmDiscoveryArgs = new HashMap();
            if (discoveryType.equalsIgnoreCase("range")) {
                netmask = discUtil.getNetMaskFromDiscoveryID(discoveryID);
                if(networkProperties.has("IPRange")){
                	 try {
						  JSONObject rangeDetails = networkProperties.getJSONObject("IPRange");
						  // Each range contributes a fromAddressN and a toAddressN key, so half
						  // the key count is the number of ranges. With keys fromAddress1,
						  // toAddress1, fromAddress2 and toAddress2, rangeCount is 2 and the loop
						  // reads indices 1 and 2.
						  int rangeCount = rangeDetails.length() / 2;
						  if(rangeCount > 1){
							  String fromIP = null;
							  String toIP = null;
						  	  for(int i=1;i<=rangeCount;i++){
						  		    fromIP = (String) rangeDetails.get("fromAddress" + i);
						  	  		toIP = (String) rangeDetails.get("toAddress" + i);
						  		AMLog.debug("****Going to discover devices FromIP: " + fromIP + " toIP is :: "+ toIP);
						  		List<String> devicesInARange = getDevicesIPList(fromIP,toIP);
						  		  // Overlapping ranges must not schedule an address twice, so an
						  		  // address is kept only on its first appearance.
						  		  for(int j = 0; j < devicesInARange.size(); j++){
				  		    	 if(!devicesList.contains(devicesInARange.get(j))){
				  		            devicesList.add(devicesInARange.get(j));
				  		          }
				  		      }
						  	  }
						  } else {
							  // A single range goes through the CIDR calculator together with the
							  // stored netmask, unlike multiple ranges, which use
							  // getDevicesIPList.
							  String fromIP = (String)rangeDetails.get("fromAddress1");
							  String toIP = (String)rangeDetails.get("toAddress1");
							  CIDRCalculator cidrCalciIP = new CIDRCalculator(fromIP,toIP,netmask);
							  	  cidrCalciIP.getTotalNoOfDevices();
							  	  devicesList = cidrCalciIP.getDevicesList();
						  }
					} catch(Exception e) {
						e.printStackTrace();
					}
                } else {
                	fromAddress = networkProperties.getString("fromAddress");
                	toAddress = networkProperties.getString("toAddress");
                	CIDRCalculator cidrCalciIP = new CIDRCalculator(fromAddress,toAddress,netmask);
                    cidrCalciIP.getTotalNoOfDevices();
                    devicesList = cidrCalciIP.getDevicesList();
                }
            } else if (discoveryType.equalsIgnoreCase("cidr")) {
                // The prefix length arrives as a string and is parsed. A non-numeric value throws
                // and falls to the outer catch, which skips straight to the summary.
                String maskValue = networkProperties.getString("cidr");
                int maskID = Integer.parseInt(maskValue);
                String netWorkAddress = networkProperties.getString("netWorkAddress");
                CIDRCalculator cidrCalciIP = new CIDRCalculator(netWorkAddress, maskID);
                netmask = cidrCalciIP.netmaskIP;
                cidrCalciIP.getTotalNoOfDevices();
                devicesList = cidrCalciIP.getDevicesList();
            } else if ("virtual".equalsIgnoreCase(discoveryType)) {
                // Virtual runs build no address list. The connection details are packed into
                // vmDiscoveryArgs for vmDisc.discoverVMs, and devicesList stays empty, so the
                // total device count is 0.
                netmask = discUtil.getNetMaskFromDiscoveryID(discoveryID);
                displayName = networkProperties.getString("discoveryName");
                userName = networkProperties.getString("virtualUserName");
                password = networkProperties.getString("virtualPassword");
                esx_host_address = networkProperties.getString("virtualHost");
                port = networkProperties.getString("virtualPort");
                sslVersion = networkProperties.getString("sslVersion");
                createVCenterHAIEnabled = networkProperties.getString("createMGview");
                vmDiscoveryArgs.put("esx_host_address", esx_host_address);
                vmDiscoveryArgs.put("port", port);
                vmDiscoveryArgs.put("userName", userName);
                vmDiscoveryArgs.put("password", password);
                vmDiscoveryArgs.put("displayName", displayName);
                vmDiscoveryArgs.put("sslVersion", sslVersion);
                vmDiscoveryArgs.put("createVCenterHAIEnabled", createVCenterHAIEnabled);
                vmDiscoveryArgs.put("isDeviceSelectionEnabled", String.valueOf(deviceSelectionEnabled));
            }

            alreadyAddedMonitorDetails = discUtil.getAlreadyAddedMonitorDetails();
            if ("edit".equalsIgnoreCase(discoveryCateg)){
            	AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+"("+discoveryName+")"+" Removing Old IP's from DiscoveredDevicesinfo which are not in "+devicesList);
                // For an edited discovery, stored rows whose address is no longer in the new list
                // are removed before the list is compared with the database.
                discUtil.removeOldDiscoveredIPS(discoveryID, devicesList);
            }
            // Splits the requested addresses by their stored STATUS. Unknown addresses are
            // inserted and discovered. Those with status none are rediscovered. Those with status
            // Added get only port discovery, plus full discovery when device selection is on. Any
            // other status is discovered again. Example: the database has A=none, B=Added and
            // C=Not Pingable, and the list is A, B, C, D. Then populateDevList is [D], portDiscMap
            // holds B, and devicesList becomes [A, C, D].
            if (("rediscovery".equalsIgnoreCase(discoveryCateg) ||"edit".equalsIgnoreCase(discoveryCateg)) && !"virtual".equalsIgnoreCase(discoveryType)) {
                discDevDetailsInDB = discUtil.getDevicesListForDiscoveryId(discoveryID);
                for (int i = 0; i < devicesList.size(); i++) {
                    String ip = devicesList.get(i);
                    if (!discDevDetailsInDB.containsKey(ip)) {
                        populateDevList.add(ip);
                        discDevsList.add(ip);
                    } else {
                        Map<String, String> devMap = discDevDetailsInDB.get(ip);
                        status = devMap.get("STATUS");
                        if ("none".equalsIgnoreCase(status)) {
                            reDiscoveryList.add(ip);
                        } else if ("Added".equalsIgnoreCase(status)) {
                            Map<String, String> detailsMap = null;
                            devName = devMap.get("DEVICENAME");
                            imgPath = devMap.get("IMAGEPATH");
                            detailsMap = new HashMap();
                            detailsMap.put("DEVICENAME", devName);
                            detailsMap.put("IMAGEPATH", imgPath);
                            detailsMap.put("RESOURCEID", devMap.get("RESOURCEID"));
                            portDiscMap.put(ip, detailsMap);
                            if(deviceSelectionEnabled)
                            	discDevsList.add(ip);
                        } else {
                            discDevsList.add(ip);
                        }
                    }
                }
                AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" Received list::"+devicesList);

                if (!populateDevList.isEmpty()) {
                	AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" New Devices for this Discovery::" + populateDevList);
                    discUtil.populateDiscoveredDevicesInfo(discoveryID, populateDevList);
                }
                // The original list is cleared so that the status-filtered lists replace it, with
                // rediscover-by-none addresses placed first.
                devicesList.clear();
                if (!reDiscoveryList.isEmpty()) {
                	AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" Devices with none status::" + reDiscoveryList);
                    devicesList.addAll(reDiscoveryList);
                }
                AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" Devices list to discover (Unknown/Not Pingable status & new ips)::" + discDevsList);
                devicesList.addAll(discDevsList);
            } else if (devicesList.size() > 0) {
                discUtil.populateDiscoveredDevicesInfo(discoveryID, devicesList);
            }
            long deviceListEndTime = System.currentTimeMillis();
            if (!"virtual".equalsIgnoreCase(discoveryType)){
            AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" New List::" +devicesList+" Port Discovery Devices List::"+portDiscMap);
            AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" Time taken to find discovery Devices List is ::" + (deviceListEndTime - deviceListStartTime)+ "msec i.e :"+((deviceListEndTime - deviceListStartTime)/1000) +" sec");
            }
            // A missing "portDetails" key throws here. The outer catch then skips dispatching, and
            // the run jumps to the summary.
            portsMap = (JSONObject) networkProperties.get("portDetails");
            // Both counters are set before any task is scheduled, so the wait loop below compares
            // values from this run and not from an earlier one.
            setTotalDevicesCount(devicesList.size());
            AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" totalDevicesCount::"+totalDevicesCount);
            noOfRequestsReceived.set(0);
            String credentialsSelected = networkProperties.getString("credentialsSelected");
            // "all" is replaced by every stored credential ID. Any other value is used as the ID
            // list given by the caller.
            credentialListAsString = "all".equalsIgnoreCase(credentialsSelected) ? credUtil.getAllCredentials() : credentialsSelected;
            // Thread counts grow with the device count and are capped. With 4 devices, threadSize
            // is 4 and the application schedulers get 8 threads. With 40 devices, they are 10 and
            // 15, because 2 × 10 = 20 is capped at 15. With 0 devices, both are 0.
            int threadSize = Math.min(getTotalDevicesCount(), 10);
            int threadSizeforApplnDiscovery = Math.min(15, 2 * threadSize);
            discoverySchedule = Scheduler.createScheduler("APMDiscovery_"+System.currentTimeMillis() , threadSize);
            discoverySchedule.start();
            remoteSchdule = Scheduler.createScheduler("RemoteDiscovery_"+ System.currentTimeMillis(), threadSizeforApplnDiscovery);
            remoteSchdule.start();
            portsDiscoverySchedule = Scheduler.createScheduler("PortsScheduler_"+ System.currentTimeMillis(), threadSizeforApplnDiscovery);
            portsDiscoverySchedule.start();
            // Unlike the other three, this scheduler name has no timestamp suffix.
            performDataCollection = Scheduler.createScheduler("DiscoveryDataCollection", threadSizeforApplnDiscovery);
            performDataCollection.start();
            // Registers the discovery, ports and remote schedulers under this discovery ID. The
            // data-collection scheduler is not in that list.
            setSchedulersForDiscoveryId();
            boolean isSNMP = false;
            long credStartTime = System.currentTimeMillis();
            ArrayList credList = new ArrayList();

            
            try {
                if (credentialListAsString != null && !credentialListAsString.equals("")) {
                    // The split trims spaces around commas, so "3, 7 ,9" yields the IDs 3, 7 and
                    // 9. Each ID is bound with Integer.valueOf, so a non-numeric ID throws. The
                    // catch then leaves credList empty and isSNMP false.
                    List<String> credentialList =  Arrays.asList(credentialListAsString.split("\\s*,\\s*"));
                    String allCredentialsQuery = "select CM.CREDENTIALID, NAME, TYPE, CREDENTIALVALUES from CREDENTIALMANAGER CM left join CREDENTIALDETAILS CD on CM.CREDENTIALID=CD.CREDENTIALID where CM.CREDENTIALID "
                            + DBQueryUtil.getInPreparedStmt(credentialList.size());
                    PreparedStatement ps = AMConnectionPool.getPreparedStatement(allCredentialsQuery);
                    for (int i=0;i<credentialList.size();i++){
                    	ps.setInt(i+1, Integer.valueOf(credentialList.get(i)));
                    }
                     credList = discUtil.getCredentialDetailsAsListOfProperties(ps,portsMap);
                }
                // SNMP credentials are read from discUtil after the credential query. If none are
                // present, every address goes down the non-SNMP path.
                snmpCredListWithProperties = discUtil.getSnmpCredListWithProperties();
                isSNMP = snmpCredListWithProperties.size()>0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            long credEndTime = System.currentTimeMillis();
            AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" Time taken to get credential details ::" +( credEndTime - credStartTime) + "msec i.e :"+((credEndTime - credStartTime)/1000)+" sec");
            long startTime = System.currentTimeMillis();
            // The timeout is computed once from the device count, credential count and application
            // thread count. Both the host phase and the application phase measure against the same
            // startTime.
            long timeOutValueInms = getTimeOutValue(getTotalDevicesCount(), credList,threadSizeforApplnDiscovery);
                if (!"virtual".equalsIgnoreCase(discoveryType)) {
                // With SNMP credentials, each address gets an asynchronous SNMP request, and its
                // reply leads to an SNMP handler. Without them, a non-SNMP handler task is
                // scheduled straight away.
                for (int i = 0; i < getTotalDevicesCount(); i++) {
                    String deviceName = devicesList.get(i);
                    if (isSNMP) {
                    	asyncSnmp.getSystemDetails(deviceName,snmpCredListWithProperties, 1);
                    } else {
                        addNonSnmpTempList(deviceName);
                    }
                }
                // Devices already in the Added state get their port discovery started here,
                // alongside the new devices. With device selection they are part of devicesList
                // instead.
                if(!deviceSelectionEnabled){
	                if (!portDiscMap.isEmpty()) {
	                    startPortDiscoveryForAlreadyAddedDevices(portDiscMap);
	                }
                }
                AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" time out value::"+ timeOutValueInms);
                // Polls once per second until every device has reported, the run is cancelled, or
                // the shared timeout has elapsed since startTime. A handler that never reports
                // keeps the loop running until the timeout.
                while (getTotalDevicesCount() > getCompletedRequests()) {
                	if(cancelDiscovery)
                	{
                		break;
                	}
                    if(System.currentTimeMillis()-startTime < timeOutValueInms){
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }}
                    else break;
                }
            }
                else{
                	// The VM discovery reports results through the observer callbacks of this
                	// class. Any error it reports arrives through setErrorMsg before this check.
                	vmDisc.discoverVMs(vmDiscoveryArgs);
                	if (errMsg == null) {
                		// Sets the completion counter to -1 while VMs are being discovered. Each
                		// new-host callback later resets it to 0.
                		this.setCompletedRequests(-1);
                        this.addToLogs("Performing Application Discovery "+esx_host_address);
                		// First waits until at least one host has been counted or the host count
                		// has been reported, so the next loop does not compare against the initial
                		// -1.
                		while (addedEsxHosts.get() == 0 && esxHostCount.get() == -1 && !cancelDiscovery) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Then waits until every reported host has sent its callback. For example,
                        // with a host count of 3 the loop runs until reqReceivedCountForEsx
                        // reaches 3.
                        while (esxHostCount.get() > reqReceivedCountForEsx.get() && !cancelDiscovery) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Last, waits for the port and remote tasks started for VMs. These
                        // virtual-mode waits have no time limit, and only cancellation ends them
                        // early.
                        while ((portsDiscoverySchedule.getActiveThreads() > 0 || remoteSchdule.getActiveThreads() > 0) && !cancelDiscovery) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                	 }
            	 }
                long endTime = System.currentTimeMillis();
                AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" Time taken for host discovery ::" +(endTime - startTime )+ "msec i.e :"+((endTime - startTime)/1000)+" sec");

                try {
                    discoverySchedule.stopThis();
                    discoverySchedule.cleanUp();
                    // SNMP answers are awaited only in the host phase: the run's searcher leaves the shared session
                    asyncSnmp.cleanUpResources();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Application discovery shares the host phase's budget, because the loop measures
                // from startTime. With a 300 s budget and a host phase of 240 s, this wait lasts
                // at most about 60 s more.
                if (!"virtual".equalsIgnoreCase(discoveryType)) {
                long appDiscStartTime = System.currentTimeMillis();
                if (pingableDevicesCount.get() > 0) {
                    addToLogs(FormatUtil.getString("am.webclient.discovery.performing.servicediscovery"));
                }
                while ((portsDiscoverySchedule.getActiveThreads() > 0 || remoteSchdule.getActiveThreads() > 0)&& (System.currentTimeMillis() - startTime) < timeOutValueInms) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Port tasks and the remote tasks they create are stopped together once the wait
                // ends.
                try {
                    portsDiscoverySchedule.stopThis();
                    portsDiscoverySchedule.cleanUp();
                    remoteSchdule.stopThis();
                    remoteSchdule.cleanUp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long appDiscEndTime = System.currentTimeMillis();
                AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+discoveryName+")"+" Time taken for application discovery ::" + (appDiscEndTime - appDiscStartTime )+ "msec i.e :"+(((appDiscEndTime - appDiscStartTime)/1000)) +" sec");
            }
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // This end time is written to the scan row and used as ENDTIME in the report.
        long endTime = System.currentTimeMillis();
        addToLogs(FormatUtil.getString("am.webclient.discovery.ipaddress.scan", new String[]{String.valueOf(getTotalDevicesCount())}));
        addToLogs(FormatUtil.getString("am.webclient.discovery.pingable.device.count", new String[]{String.valueOf(this.pingableDevicesCount)}));
        try {
		     // Rescheduling applies only when a schedule is present and not disabled. If the
		     // TRIGGEREDFROM key is missing, getString throws and the JSONException catch skips
		     // rescheduling.
		     if(networkProperties.has("scheduleDetails")){
				     	JSONObject scheduleDetails = (JSONObject)networkProperties.get("scheduleDetails");
						String scheduleType = scheduleDetails.getString("scheduleType");
					    if(!"disabled".equalsIgnoreCase(scheduleType)){
					    	// Runs started from the admin server first convert their schedule
					    	// details with getScheduleTimeDetailsFromScheduledTime before the next
					    	// time is generated.
					    	if("Admin Server".equalsIgnoreCase(networkProperties.getString("TRIGGEREDFROM"))) {
					    		 scheduleDetails = discUtil.getScheduleTimeDetailsFromScheduledTime(scheduleDetails);
					    		 AMLog.logDiscoveryInfo("scheduleDetails (TriggeredFrom Admin server) for discoveryID"+discoveryID+" ===> "+scheduleDetails);
					    	  }
					    	scheduleDetails.put("discoveryID", discoveryID);
					    	// The next run time is generated from the details, stored in them, and
					    	// written both to the schedule details and to the discovery's
					    	// scheduled time.
					    	long nextScheduleTime = discUtil.scheduleTimeGeneration(scheduleDetails);
					    	scheduleDetails.put("scheduledTime", nextScheduleTime);
					    	discUtil.updateScheduleDetails(discoveryID, scheduleDetails);
							discUtil.updateScheduleDiscoveryTime(discoveryID,nextScheduleTime);
							AMLog.logDiscoveryInfo("Rediscovery Scheduled for discovery "+discoveryID+"("+networkProperties.get("discoveryName")+")");
					    }
		     }
        } catch (JSONException e) {
			e.printStackTrace();
		}
        
        // The summary text counts pingable devices and added applications. The same statement is
        // also handed to EnterpriseUtil.addUpdateQueryToFile after it has run locally.
        String toInsertInScanTable = "update DISCOVERYSCANDETAILS set endtime='" + endTime +"', scansummary='"+FormatUtil.getString("am.webclient.discovery.completed.pingable.devcount.applications.addedcount", new String[]{String.valueOf(pingableDevicesCount),String.valueOf(noOfAddedApplications)})+"'"+" where discoveryid=" + discoveryID;
        try {
            AMConnectionPool.executeUpdateStmt(toInsertInScanTable);
            EnterpriseUtil.addUpdateQueryToFile(toInsertInScanTable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Properties toRet = new Properties();
        try {
        	long updateAppIdsStartTime = System.currentTimeMillis() ;
        	discUtil.updateDestAppId();
        	long updateAppIdsEndTime = System.currentTimeMillis() ;
        	AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+"("+networkProperties.get("discoveryName")+")"+" Time taken for updating destinationAppids "+(updateAppIdsEndTime - updateAppIdsStartTime)+ "msec i.e :"+(updateAppIdsEndTime - updateAppIdsStartTime)/1000+" sec");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
         try {
			// Returns properties keyed by the discovery ID (a Long) that hold the start time. If
			// this fails, toRet stays empty, the STARTTIME lookup below throws, and no PDF is
			// produced.
			toRet = discUtil.compareConnectionDetails(discoveryID, endTime,networkProperties.getString("discoveryName"));
		} catch (Exception e) {
			e.printStackTrace();
		}
        addToLogs(FormatUtil.getString("am.webclient.discovery.completed.config.network"));
        try {
            // For virtual runs, the host map is rebuilt together with VM services, and the
            // added-device count is replaced by the VM total accumulated across hosts.
            if ("virtual".equals(discoveryType)) {
                vmDiscMap = discUtil.getEsxVmServicesMap(vmIPVsEsxName, vmDiscMap, parentVsChild);
                AMLog.logDiscoveryInfo("vmDiscMap in Discovery==>>"+vmDiscMap);
                this.setNoOfaddedDevices(addedVMSCount.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        try {
        	 AMLog.logDiscoveryInfo("Generating PDF..");
             Map argMap=new HashMap();
             argMap.put("fromUIViewIcon", "false");
        	// Virtual runs report hosts with their VMs, and other runs report devices with their
        	// services. Each is a shallow copy, so the inner lists are shared with the live maps.
        	if("virtual".equals(discoveryType)){
        	 Map<String, List> discDeviceMapForPDF = new HashMap(vmDiscMap);
        	 argMap.put("discoveredDevicesMap", discDeviceMapForPDF);
        	}
        	else{
        	 Map<String, List<String>> discDeviceMapForPDF = new HashMap(parentVsChild);
        	 argMap.put("discoveredDevicesMap", discDeviceMapForPDF);
        	}
        	argMap.put("servicesList", servicesList);
        	argMap.put("discoveryCateg", discoveryCateg);
        	argMap.put("discoveryType", discoveryType);
        	 
        
        	Map toReturnMap = discUtil.getElementsForTableView(argMap);
        	Map<String,Long> discTimeMap=new HashMap();
        	// toRet is keyed by the discovery ID itself, so the lookup uses the long value boxed
        	// as a Long.
        	discTimeMap.put("STARTTIME", Long.parseLong(toRet.get(discoveryID).toString()));
        	discTimeMap.put("ENDTIME", endTime);
            LinkedHashMap masterMap = (LinkedHashMap)toReturnMap.get("tableElements");
            Map<String, String> imgMap = (Map)toReturnMap.get("imgMap");
            List<String> tableHeaders =(List)toReturnMap.get("tableHeaders");
            Map<String,String> ServerToApplicationMap = discUtil.getApplicationsServerMapForPdf(discoveryID);
            Map devDetails = new HashMap();
            devDetails.put("tableHeaders", tableHeaders);
            devDetails.put("tableElements", masterMap);
            devDetails.put("imgMap", imgMap);
            devDetails.put("fromViewIcon", "false");
            devDetails.put("noOfAddedDevices", noOfaddedDevices);
            devDetails.put("ServerToApplicationMap", ServerToApplicationMap);
            devDetails.put("noOfAddedApplications", noOfAddedApplications);
            devDetails.put("discoveryName", networkProperties.getString("discoveryName"));
            devDetails.put("discoveryTimeMap", discTimeMap);
            // The generated PDF's path is mailed to the admin user. The files list built here is
            // not passed on.
            String filePath = discUtil.generatePDFForRediscovery(devDetails);
            ArrayList files = new ArrayList();
            files.add(filePath);
            discUtil.sendMailToAdminUser(filePath);
            // Scheduled rediscoveries remove their instance and scheduler registrations once the
            // report has been sent.
            if(networkProperties.has("rediscoveryType") && "scheduled".equalsIgnoreCase(networkProperties.getString("rediscoveryType"))){
                AMLog.logDiscoveryInfo("Clearing instancemap for scheduled Discovery:"+discoveryID);
            	discUtil.clearIDFromInstanceMap(discoveryID);
            	discUtil.clearSchedulersForDiscoveryId(discoveryID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addToLogs(FormatUtil.getString("am.webclient.discovery.completed"));
        // The selection JSON is written only when the cache has at least one entry. Otherwise the
        // run just logs why no file was created.
        if(deviceSelectionEnabled && (serverDetailsCache!=null && serverDetailsCache.length()>0))
    		discUtil.writeDataToJSONFile(discoveryID,serverDetailsCache);
    	else
    		AMLog.debug("discoveryID : "+discoveryID+" DevicesInfo.json file not created : deviceselection : " + deviceSelectionEnabled + " serverDetailscahce : " +serverDetailsCache);
        // Waits without a time limit for data-collection tasks, which may still be running after
        // the report, and then stops that scheduler.
        while(performDataCollection.getActiveThreads()>0){
        	try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
           }
         }
         try {
             performDataCollection.stopThis();
             performDataCollection.cleanUp();
         } catch (Exception e) {
             e.printStackTrace();
         }	
    }

    /**
     * Publishes the run's discovery, ports and remote schedulers under discoveryID through
     * discUtil. It must be called after the three schedulers are created, or null entries would be
     * stored.
     */
    public void setSchedulersForDiscoveryId() {
        Map<Long, List<Scheduler>> scheduleMap = new HashMap<Long, List<Scheduler>>();
        List<Scheduler> scheduleList = new ArrayList<Scheduler>();
        scheduleList.add(discoverySchedule);
        scheduleList.add(portsDiscoverySchedule);
        scheduleList.add(remoteSchdule);
        scheduleMap.put(discoveryID, scheduleList);
        discUtil.setSchedulersForDiscoveryId(scheduleMap);
    }

    /**
     * Allows about 5 s per device per credential, spread over the thread count, with a floor of 5
     * minutes. It uses integer arithmetic. Example: 1000 devices, 3 credentials and 15 threads
     * give 1001 × 4 × 5 / 15 = 1334, so 1,334,000 ms. With 100 devices, the result of 134,000 ms
     * is raised to 300,000. A thread count of 0 makes the division throw, and the 5-minute default
     * is returned.
     */
    private long getTimeOutValue(int devicesCount, ArrayList credList, int threadSize) {
        long returnValueInms = 5 * 60 * 1000;
        try {
            long calculatedValueInms = (((devicesCount + 1) * (credList.size() + 1) * 5) / threadSize) * 1000;
            returnValueInms = Math.max(calculatedValueInms, 5 * 60 * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnValueInms;
    }

    /**
     * For each device already in the Added state, pings the address and, if it answers, rebuilds
     * its credentials from what is stored for its resource. It retries with the run's selected
     * credentials when the stored ones fail, and then schedules PerformPortDiscovery. No new
     * topology object is created.
     */
    private void startPortDiscoveryForAlreadyAddedDevices(Map discoveryDeviceMap) {
        String ipAddress = "";
        String deviceName = "";
        String imgPath = "";
        String type = "";
        long resourceID = -1;
        String credentialID = "";
        String credType = "";
        String port = "";
        boolean wmiPassed = false;
        boolean cliPassed = false;
        boolean isSNMP = false;
        boolean usedCM = false;
        Properties existingCredProps = new Properties();
        long portdiscStartTime = System.currentTimeMillis();
        Properties portDiscoveryProps = null;
        // The flags and property objects are declared outside the loop, so each one is reset at
        // the top of every iteration to stop one device's result leaking into the next.
        for (Iterator iterator = discoveryDeviceMap.entrySet().iterator(); iterator.hasNext();) {
        		portDiscoveryProps = new Properties();
        		wmiPassed = false;
        		cliPassed = false;
        		isSNMP = false;
        		usedCM = false;
        		credentialID = "";
        		credType = "";
        		port = "";
        		existingCredProps = new Properties();
                Entry entry = (Entry) iterator.next();
                ipAddress = (String) entry.getKey();
                // Devices that do not answer the ping are skipped entirely. They are not counted
                // as pingable and get no port discovery.
                boolean isPingable = discUtil.pingTest(ipAddress);
                AMLog.logDiscoveryInfo("discoveryId:"+discoveryID+" IpAddress Reachability "+ipAddress+" is "+isPingable);
                if(isPingable){
                Map<String, String> detMap = (Map<String, String>) entry.getValue();
                deviceName = detMap.get("DEVICENAME");
                imgPath = detMap.get("IMAGEPATH");
                // The stored resource ID is a fallback. It is replaced below by the one
                // getDeviceDetails returns.
                resourceID = Long.parseLong(detMap.get("RESOURCEID"));
                type = discUtil.getResourceTypeForDeviceName(deviceName);

                if (!deviceName.equals("")) {
                    // The "name with IP" form is logged only when the device name differs from its
                    // address.
                    String logMsg = deviceName.equals(ipAddress) ? FormatUtil.getString("am.webclient.discovery.performing.appdisc.devname", new String[]{deviceName}) : FormatUtil.getString("am.webclient.discovery.performing.appdisc.devnamewithIpAdd", new String[]{deviceName, ipAddress});
                    addToLogs(logMsg);
                }
                pingableDevicesCount.getAndIncrement();
                AMLog.logDiscoveryInfo("discoveryId:"+discoveryID+" Port discovery for already added devices:: IPAddress ::" + ipAddress + " Type::" + type);
                com.adventnet.nms.topodb.Node node = new com.adventnet.nms.topodb.Node(deviceName, netmask);
                node.setType(type);
                node.setIpAddress(ipAddress);
                // Marked as not new because the device existed before this run. The report uses
                // this flag.
                node.setUserProperty("isNew", "false");
                try{
                    insertParentIntoParentVsChild(node);
                    Map devDetailsMap = discUtil.getDeviceDetails(deviceName, type);
                    resourceID = Long.parseLong(devDetailsMap.get("resId").toString());
                    credType = devDetailsMap.get("credType").toString();
                    port = devDetailsMap.get("port").toString();
                    existingCredProps = discUtil.getCredentialForResourceID(String.valueOf(resourceID));
                    // "-1" means no stored credential-manager entry. In that case, the raw stored
                    // credential properties are checked instead of a credential ID.
                    credentialID = existingCredProps.getProperty("credentialID", "-1");
                    usedCM = !credentialID.equals("-1");
                }catch(Exception ex){
                	ex.printStackTrace();
                }
                Properties authProps = new Properties();
                Properties argProp = new Properties();
                argProp.setProperty("ipAddress", ipAddress);
                argProp.setProperty("credListStr", credentialID);
                argProp.setProperty("deviceType", type);
                try {
                	 // WMI and TELNET/SSH devices are checked with their stored credentials. Any
                	 // other type, including an empty type left by an exception above, is treated
                	 // as SNMP and passes without a check.
                	 if ("WMI".equalsIgnoreCase(credType)) {
                		 AMLog.logDiscoveryInfo(discoveryID+" : Apply Credential For ip : "+ipAddress+" credId : "+credentialID);
                		 authProps = usedCM ? discUtil.checkWMICredentials(argProp) : discUtil.checkWMICredentials(argProp, existingCredProps);
                         wmiPassed = Boolean.valueOf(authProps.getProperty("isWMIPassed", "false"));
                     } else if("TELNET".equalsIgnoreCase(credType) || "SSH".equalsIgnoreCase(credType)) {
                    	 AMLog.logDiscoveryInfo(discoveryID+" : Apply Credential For ip : "+ipAddress+" credId : "+credentialID);
                    	 JSONObject portJson = new JSONObject();
                		 // The CLI check uses the device's own stored port for its credential type
                		 // instead of the run's portsMap.
                		 portJson.put(credType, port);
                		 argProp.put("portsMap", portJson);
                		 if(usedCM)
                			 authProps = discUtil.checkCLICredentials(argProp);
                		 else {
                			 existingCredProps.setProperty("deviceType", type);
                             existingCredProps.setProperty("ipAddress", ipAddress);
                             // The stored properties keep the CLI protocol under MODE, and the
                             // check reads it as CREDENTIALTYPE.
                             existingCredProps.setProperty("CREDENTIALTYPE", existingCredProps.getProperty("MODE"));
                			 authProps = discUtil.checkCLICredentials(argProp, existingCredProps);			 
                		 }
                         cliPassed = Boolean.valueOf(authProps.getProperty("isCLIPassed", "false"));
                    } else {
                    	Properties snmpCredStr = new Properties();
                        isSNMP = true;
                        portDiscoveryProps.setProperty("credentialID", credentialID);
                        portDiscoveryProps.setProperty("snmpPort", port);
                        portDiscoveryProps.setProperty("deviceName", deviceName);
                        portDiscoveryProps.setProperty("isSNMP", String.valueOf(isSNMP));
                     }
                }  catch (Exception ex) {
                	ex.printStackTrace();
                }
              
                try {
                	 // Fallback with the run's selected credentials. A WMI device is retried with
                	 // WMI, and every other non-SNMP type is retried with the CLI check.
                	 if (!wmiPassed && !cliPassed && !isSNMP) {
                		 AMLog.logDiscoveryInfo(discoveryID+" : Apply Credential For ip : "+ipAddress+" existing credential failed. Applying selected credentials : "+ credentialListAsString);
                		 authProps = new Properties();
                		 argProp.setProperty("credListStr", credentialListAsString);
                		 if ("WMI".equalsIgnoreCase(credType)) {
                    		 authProps = discUtil.checkWMICredentials(argProp); 
                             wmiPassed = Boolean.valueOf(authProps.getProperty("isWMIPassed", "false"));
                         } else {
                        	 authProps = discUtil.checkCLICredentials(argProp);
                             cliPassed = Boolean.valueOf(authProps.getProperty("isCLIPassed", "false"));
                         }
                     }
                     // A device whose check passed, or one treated as SNMP, is recorded in the ADM
                     // discovery info and queued for port discovery at once. The task receives
                     // this run, the remote scheduler and the data-collection scheduler.
                     if (wmiPassed || cliPassed ||  isSNMP) {
                    	 authProps.setProperty("discoveryID", ""+discoveryID);
             			 authProps.setProperty("id", ""+resourceID);
             			 authProps.setProperty("ipAddress",ipAddress);
             			 admUtil.addToADMDiscoveryInfo(authProps);
             			
                         portDiscoveryProps.put("ipAddress", ipAddress);
                         portDiscoveryProps.put("credProps", authProps);
                         portDiscoveryProps.put("discInstance", this);
                         portDiscoveryProps.put("remoteSchedule", remoteSchdule);
                         portDiscoveryProps.put("dcScheduler", performDataCollection);
                         portDiscoveryProps.setProperty("resourceID", String.valueOf(resourceID));
                         portDiscoveryProps.setProperty("discoveryID", String.valueOf(discoveryID));
                         portDiscoveryProps.setProperty("credentialListAsString", credentialListAsString);
                         portsDiscoverySchedule.scheduleTask(new PerformPortDiscovery(portDiscoveryProps), System.currentTimeMillis());
                     }
                 } catch (Exception ex) {
                	 ex.printStackTrace();
                 }
             }
        }
        long portdiscEndTime = System.currentTimeMillis();
        AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+" Time taken to find Schedule port discovery for already added devices::" + (portdiscEndTime - portdiscStartTime)+ "msec i.e :" + ((portdiscEndTime - portdiscStartTime)/1000)+" sec");

    }

    /**
     * Used for each range when a discovery lists several ranges. checkIP returns the number of
     * addresses from fromIP to toIP, and getDevicesList enumerates that many, starting at fromIP,
     * into a new list.
     */
    private List<String> getDevicesIPList(String fromIP, String toIP) {
        CIDRCalculator cidrCalciIP = new CIDRCalculator();
        int totalDevices = cidrCalciIP.checkIP(fromIP, toIP);
        List<String> devicesList = cidrCalciIP.getDevicesList(fromIP, totalDevices, new ArrayList());
        return devicesList;
    }

    public void getTimeAsPerRqdFormat(long timeDetails) {
    }

    /**
     * Each message replaces the current progress line and is also written to the discovery log
     * with a "LOG::" prefix.
     */
    public void addToLogs(String log) {
        setLogMessage(log);
        AMLog.logDiscoveryInfo("LOG::" + log);
    }

    public void addResIDToRegisterList(long resId) {
        addToRegisterList.add(resId);
    }

    /**
     * Bundles the run's shared state (the schedulers, this instance, portsMap, netmask and the
     * credential list) with the SNMP reply and the credential that produced it. It then schedules
     * an SNMPResponseHandler to run now on the discovery scheduler.
     */
    public void processSnmp(String ipAddress, SnmpPDU pdu, Properties credProps) {
        Properties snmpProps = new Properties();
        snmpProps.setProperty("discoveryID", String.valueOf(discoveryID));
        snmpProps.setProperty("ipAddress", ipAddress);
        snmpProps.setProperty("netmask", netmask);
        snmpProps.setProperty("credentialListAsString", credentialListAsString);
        snmpProps.put("isAPMRunningInWindowsMachine", isAPMRunningInWindowsMachine);
        snmpProps.put("portSchedule", portsDiscoverySchedule);
        snmpProps.put("remoteSchedule", remoteSchdule);
        snmpProps.put("dcSchedule", performDataCollection);
        snmpProps.put("discInstance", this);
        snmpProps.put("portsMap", portsMap);
        snmpProps.put("credProps", credProps);
        snmpProps.put("pdu", pdu);
        discoverySchedule.scheduleTask(new SNMPResponseHandler(snmpProps), new Date(System.currentTimeMillis()));
    }

    /**
     * Schedules a non-SNMP handler immediately, with the same run state as processSnmp but without
     * a reply or credential. The address is passed under the "ipAddress" key even though the
     * parameter is named deviceName.
     */
    public void addNonSnmpTempList(String deviceName) {
    Properties nonSnmpProps = new Properties();
    nonSnmpProps.setProperty("discoveryID", String.valueOf(discoveryID));
    nonSnmpProps.setProperty("ipAddress", deviceName);
    nonSnmpProps.setProperty("netmask", netmask);
    nonSnmpProps.setProperty("credentialListAsString", credentialListAsString);
    nonSnmpProps.put("discInstance", this);
    nonSnmpProps.put("portsMap", portsMap);
    nonSnmpProps.put("isAPMRunningInWindowsMachine", isAPMRunningInWindowsMachine);
    nonSnmpProps.put("portSchedule", portsDiscoverySchedule);
    nonSnmpProps.put("remoteSchedule", remoteSchdule);
    nonSnmpProps.put("dcSchedule", performDataCollection);
    discoverySchedule.scheduleTask(new NonSNMPResponseHandler(nonSnmpProps), new Date(System.currentTimeMillis()));
}

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public String getLogMessage() {
        return this.logMessage;
    }

    public int getTotalDevicesCount() {
        return this.totalDevicesCount.get();
    }

    public void setTotalDevicesCount(int totalDevicesCount) {
        this.totalDevicesCount.set(totalDevicesCount);
    }

    /**
     * Writes the same counter as setNoOfRequestsReceived, but without logging.
     */
    public void setCompletedRequests(int noOfRequestsReceived) {
        this.noOfRequestsReceived.set(noOfRequestsReceived);
    }

    public int getCompletedRequests() {
        return noOfRequestsReceived.get();
    }

    public void setNoOfaddedDevices(int noOfaddedDevices) {
        this.noOfaddedDevices.set(noOfaddedDevices);
    }

    public int getNoOfAddedDevices() {
        return noOfaddedDevices.get();
    }

    public int getNoOfAddedESXHosts() {
        return addedEsxHosts.get();
    }

    public void setNoOfAddedESXHosts(int addedEsxHosts) {
        this.addedEsxHosts.set(addedEsxHosts);
    }

    public int getNoOfAddedApplications() {
        return noOfAddedApplications.get();
    }

    @Override
    public void setEsxHostCount(int esxHostCount) {
        this.esxHostCount.set(esxHostCount);
    }

    public int getESXCountFromDiscovery() {
        return this.esxHostCount.get();
    }

    /**
     * Returns the per-host VM map for virtual runs and the per-address device map otherwise, so
     * callers get the structure that matches the run type.
     */
    public Map getParentVsChild() {
        if ("virtual".equalsIgnoreCase(discoveryType)) {
            return vmDiscMap;
        } else {
            return parentVsChild;
        }
    }

    public List<String> getServicesList() {
        return servicesList;
    }

    public void setParentVsChild(Map<String, List<String>> parentVsChild) {
    this.parentVsChild = parentVsChild;
    }

    public void setServicesList(List<String> list) {
    servicesList = list;
    }

    public void setReqReceivedCountForEsx(int reqReceivedCountForEsx) {
        this.reqReceivedCountForEsx.set(reqReceivedCountForEsx);
    }

    public int getReqReceivedCountForEsx() {
        return this.reqReceivedCountForEsx.get();
    }

    /**
     * Also used by setVMDetails and setAddedESXHost to log the counter each time it changes.
     */
    public void setNoOfRequestsReceived(int requestsReceived) {
       noOfRequestsReceived.set(requestsReceived);
        AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " noOfRequestsReceived:" + noOfRequestsReceived);
    }

    public int getPingableDevicesCount() {
        return this.pingableDevicesCount.get();
    }

    /**
     * Adds the node to topology and checks the returned message for the localized "Successfully
     * Added to Database" text to tell a new device from an existing one. It then re-reads the
     * stored node and marks it isNew. The finally block counts the device toward completion even
     * when adding fails, and the added-device counter is decremented for an existing device, so
     * its net change is zero.
     */
    public Node addObject(Node node) {
       String isAdded ="";
       boolean isObjAdded = false;
       Node addedNode = null;
       String deviceName = node.getName();
        try {
            isAdded = topoAPI.addObject(node, false, false);
            if(isAdded !=null)
            {
               isObjAdded = isAdded.trim().indexOf(NmsUtil.GetString("Successfully Added to Database")) != -1 ;
               String type = node.getType();
               // Generic "Node" types are not counted as successful monitor additions, and neither
               // are empty ones.
               if (type != null && !"".equals(type) && !("Node".equalsIgnoreCase(type))) {
                   TrackerUtil.newMonitorAddSucceed();
               if (SecurityUtil.isValid(type)) // No I18N
                    {
                // Server operating system types get a polling interval set for their monitor
                // subgroup. "windows" is matched as a substring, so any Windows variant qualifies.
                if ("AIX".equalsIgnoreCase(type) || "FreeBSD".equalsIgnoreCase(type) || "HP-UX".equalsIgnoreCase(type) || "Linux".equalsIgnoreCase(type) || "Mac OS".equalsIgnoreCase(type) || "Novell".equalsIgnoreCase(type) || "SUN".equalsIgnoreCase(type) || (type.toLowerCase().indexOf("windows") != -1))  // No i18n
                         
                        {
                            String resourceId = DBUtil.getResourceIdForResourceName(deviceName,false); // No I18N
                            if (SecurityUtil.isValid(resourceId))//DCPollingInterval change for server monitors.
                            {
                                PerformancePollingUtil.updateDCPollingIntervalForMonitor(Long.valueOf(resourceId), DBQueryUtil.getMonitorSubGroupType(type));
                            }
                        }
                    }
               }
            }
        } catch (Exception ex) {
        	// A failed add removes the default interface that the caller created just before this
        	// call.
        	discUtil.deleteDefaultInterface(deviceName);
            ex.printStackTrace();
        }
        try
        {
            // After a 100 ms pause, the node is read back from topology by name, so the returned
            // object is the stored copy and not the one passed in.
            Thread.sleep(100);
            addedNode = topoAPI.getNode(node.getName());
            
            if(isObjAdded) {
            	  addToLogs(FormatUtil.getString("am.webclient.discovery.device.added.msg",new String[]{node.getName(),node.getType()}));
                  AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+node.getIpAddress()+" Device ("+node.getName()+") of type "+node.getType()+" added successfully - Now initiated for application discovery.");
                  addedNode.setUserProperty("isNew","true");
                  AppManagerUtil.logMonitorAdditon(DBUtil.getResourceIdForResourceName(deviceName,false), "System Operation"); //No I18N
                            
            }
            else {
            	AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+node.getIpAddress()+" addedNode.getType()::"+addedNode.getType());
            	addToLogs(FormatUtil.getString("am.webclient.discovery.device.already.added.msg",new String[]{node.getName(),node.getType()}));
               AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+node.getIpAddress()+" Device ("+node.getName()+") of type "+node.getType()+" already added - Now initiated for new application discovery.");
               addedNode.setUserProperty("isNew","false");
               decrementAddedDeviceCounter();
            }
            // Reached only if the node was read back. If getNode returns null, setting the user
            // property throws, and the device is not counted as pingable.
            pingableDevicesCount.getAndIncrement();
            
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
               incrementReqReceivedCounter();
               incrementAddedDeviceCounter();
         }
       return addedNode;
    }
    
    /**
     * This method used to add Node object for AD monitors.
     * @param node
     * @return Node
     */
    public Node addADObject(Node node) {
       
        String isAdded ="";
        boolean isObjAdded = false;
        Node addedNode = null;
        String deviceName = node.getName();
         try {
             isAdded = topoAPI.addObject(node, false, false);
             if(isAdded !=null)
             {
                isObjAdded = isAdded.trim().indexOf(NmsUtil.GetString("Successfully Added to Database")) != -1 ; 
                String type = node.getType();
                 if (SecurityUtil.isValid(type)) // No I18N
                 {
             if ("AIX".equalsIgnoreCase(type) || "FreeBSD".equalsIgnoreCase(type) || "HP-UX".equalsIgnoreCase(type) || "Linux".equalsIgnoreCase(type) || "Mac OS".equalsIgnoreCase(type) || "Novell".equalsIgnoreCase(type) || "SUN".equalsIgnoreCase(type) || (type.toLowerCase().indexOf("windows") != -1)) // No i18n
                         {
                             String resourceId = DBUtil.getResourceIdForResourceName(deviceName,false); // No I18N
                             if (SecurityUtil.isValid(resourceId))//DCPollingInterval change for server monitors.
                             {
                                 PerformancePollingUtil.updateDCPollingIntervalForMonitor(Long.valueOf(resourceId));
                             }
                         }
                 }
             }
         } catch (Exception ex) {
             discUtil.deleteDefaultInterface(deviceName);
             AMLog.logDiscoveryInfo("Discovery : Exception occured while adding server. Server name : "+node.getName());
             ex.printStackTrace();
         }
         try
         {
             Thread.sleep(100);
             addedNode = topoAPI.getNode(node.getName());
             if(isObjAdded) {             
                   AppManagerUtil.logMonitorAdditon(DBUtil.getResourceIdForResourceName(deviceName,false), "System Operation"); //No I18N
                   AMLog.logDiscoveryInfo("Discovery : IpAddress :"+node.getIpAddress()+" Device ("+node.getName()+") of type "+node.getType()+" added successfully.");             
             }
             else {
                AMLog.logDiscoveryInfo("Discovery : IpAddress :"+node.getIpAddress()+" Device ("+node.getName()+") of type "+node.getType()+" already added.");
             }
           
         }
         catch (Exception ex) {              
             ex.printStackTrace();
         }
      
       return addedNode;
    }

    /**
     * Appends the formatted service name after the three header entries of the parent's list. A
     * parent that was never inserted is ignored, so the service is not counted. servicesList keeps
     * each name only once.
     */
    public void addServiceToParentVsChildMap(String parent, String service) {
        if (parentVsChild.get(parent) != null) {
            List<String> childList = parentVsChild.get(parent);
            String serviceName = discUtil.getResourceTypeAsPerReqFormat(service);
            childList.add(serviceName);
            noOfAddedApplications.getAndIncrement();
            setParentVsChild(parentVsChild);
        
            if(!servicesList.contains(serviceName)){
                servicesList.add(serviceName);
                setServicesList(servicesList);

            }
            AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + parent + " parentVsChildMap service added. Service Name :: " + serviceName);


        }
    }

    /**
     * Without device selection, creates the default interface and topology node, then records the
     * parent for the report. With device selection, it only caches the details and returns null.
     */
    public Node addNonSnmpObject(Properties credentialsProps){
      Node addedNode = null;
      try {
        String deviceName = credentialsProps.getProperty("deviceName");
        String ipAddress = credentialsProps.getProperty("ipAddress");
        String type = credentialsProps.getProperty("type");
        if(!deviceSelectionEnabled)
        	discUtil.addDefaultInterface(deviceName, ipAddress, netmask);
        Node node = new Node(deviceName, netmask);
        node.setType(type);
        node.setIpAddress(ipAddress);
        try {
        	if(!deviceSelectionEnabled)
        	{
	        	addedNode = addObject(node);
	            addParentToParentVsChildMap(addedNode, type);
        	}
        	else 
        	{
				credentialsProps.setProperty("DISPLAYNAME",node.getDisplayName());
				addServerDetailsToCache(credentialsProps);
        	}
        }
        catch (Exception ex){
            ex.printStackTrace();
        }    
      } catch(Exception e) {e.printStackTrace();}
      return addedNode;
    }
    
    /**
     * This method used to add Node object for AD monitors.
     * @param credentialsProps
     * @return Node
     */
    public Node addServersForAD(Properties credentialsProps){
        Node addedNode = null;
        try {
          String deviceName = credentialsProps.getProperty("DisplayName");
          String ipAddress = credentialsProps.getProperty("IpAddress");
          String type = credentialsProps.getProperty("DeviceType");
          discUtil.addDefaultInterface(deviceName, ipAddress, defaultSubnetmask);
          Node node = new Node(deviceName, defaultSubnetmask);
          node.setType(type);
          node.setIpAddress(ipAddress);
          try {
              AMLog.logDiscoveryInfo("Discovery : Device name : "+deviceName+" IpAddres : "+ipAddress+" Device type : "+type+" addition started at "+System.currentTimeMillis());
              addedNode = addADObject(node);             
          }
          catch (Exception ex){
              ex.printStackTrace();
          }    
        } catch(Exception e) {e.printStackTrace();}
        return addedNode;
      }

    /**
     * Reloads the map of already-added monitors from the database, replacing the one loaded at the
     * start of the run.
     */
    public void setAlreadyAddedMonitorDetails() {
        this.alreadyAddedMonitorDetails = discUtil.getAlreadyAddedMonitorDetails();
    }

    /**
     * Stores a selectable server under its address. ADD_PROPS holds the credential properties
     * without username, password, or the community when SNMP. SERVER_DC_PROPS holds its names. The
     * removals change the caller's Properties object. Like addObject, it counts the device as
     * pingable, received and added.
     */
    public void addServerDetailsToCache(Properties credentialsProps) {
		try {
			String deviceName = credentialsProps.getProperty("deviceName");
			String ipAddress = credentialsProps.getProperty("ipAddress");
			String type = credentialsProps.getProperty("type");
			String displayName = credentialsProps.getProperty("DISPLAYNAME");
			JSONObject serverAddProps = new JSONObject();
			credentialsProps.remove("username");
			credentialsProps.remove("password");
			boolean isSNMP = Boolean.parseBoolean(credentialsProps.getProperty("isSNMP", "false"));
			if (isSNMP)
				credentialsProps.remove("community");
			credentialsProps.put("netmask", netmask);
			serverAddProps.put("CRED_PROPS", credentialsProps);
			addServerDetailsToCache(ipAddress, "ADD_PROPS", serverAddProps);
			JSONObject serverDCProps = new JSONObject();
			serverDCProps.put("DEVICENAME", deviceName);
			serverDCProps.put("DISPLAYNAME", displayName);
			addServerDetailsToCache(ipAddress, "SERVER_DC_PROPS", serverDCProps);
			// The flag is true when isNew is "true" or absent, and true selects the "discovered"
			// message rather than the "already added" one.
			boolean isAlreadyAdded = Boolean.parseBoolean(credentialsProps.getProperty("isNew", "true"));
			if (isAlreadyAdded) {
                addToLogs(FormatUtil.getString("am.webclient.deviceselection.device.discovered.msg", new String[] { deviceName, type }));
            } else {
               addToLogs(FormatUtil.getString("am.webclient.discovery.device.already.added.msg", new String[] { deviceName, type }));
            }
            pingableDevicesCount.getAndIncrement();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            incrementReqReceivedCounter();
            incrementAddedDeviceCounter();
        }
	}
    
    /**
     * Builds an SNMP node from the address, the run's netmask and the properties the SNMP handler
     * found, then either adds it to topology or caches it when device selection is on. The cache
     * copy also carries the name under deviceName, which addServerDetailsToCache reads.
     */
    public Node addSNMPObject(Properties deviceProps) {
        Node addedNode = null;
        String type = deviceProps.getProperty("type");
        String deviceName = deviceProps.getProperty("name");
        String ipAddress = deviceProps.getProperty("ipAddress");
        Properties propsForCache = new Properties();
        propsForCache.putAll(deviceProps);
        propsForCache.put("deviceName", deviceName);
        SnmpNode snmpNode = new SnmpNode(ipAddress, netmask);
        snmpNode.setProperties(deviceProps);
        propsForCache.putAll(deviceProps);
        AMLog.logDiscoveryInfo("discoveryId :" +discoveryID +" ipAddress :" + ipAddress + " deviceProps in addSNMPObject::" + deviceProps);
        if(!deviceSelectionEnabled)
        	discUtil.addDefaultInterface(deviceName, ipAddress, netmask);
        try {
        	if(!deviceSelectionEnabled)
        	{
        		addedNode = addObject(snmpNode);
        		addParentToParentVsChildMap(addedNode, type);
        	}
        	else
        	{
				propsForCache.setProperty("DISPLAYNAME",snmpNode.getDisplayName());
				addServerDetailsToCache(propsForCache);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return addedNode;
    }

    /**
     * When the stored node still has the generic type "node" but discovery found a specific type,
     * a clone carrying the new type is inserted. The report then shows the right icon without
     * changing the stored node. Example: stored "Node", discovered "Linux" means the clone is
     * inserted as Linux. A null node is ignored.
     */
    public void addParentToParentVsChildMap(Node addedNode, String type) {
        try {
            if (addedNode != null) {
                String oldType = addedNode.getType();
                if (!type.equalsIgnoreCase(oldType) && oldType.equalsIgnoreCase("node")) {
                    Node cloneAddedNode = (Node) addedNode.clone();
                    cloneAddedNode.setType(type);
                    insertParentIntoParentVsChild(cloneAddedNode);
                } else {
                    insertParentIntoParentVsChild(addedNode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the host's entry as [icon, name, isNew, empty VM-to-services map]. A second call for
     * the same host name replaces the earlier entry.
     */
    public void insertEsxIntoVMDiscMap(Properties props) {
        String esxHostName = props.getProperty("esxHostName");
        String devName = esxHostName;
        String type = props.getProperty("type");
        String imgPath = hostProps.getProperty(type);
        String isNew = props.getProperty("isNew");
        vmDiscList = new ArrayList();
        vmDiscList.add(imgPath);
        vmDiscList.add(devName);
        vmDiscList.add(isNew);
        Map<String, List<String>> vmVsServicesMap = new HashMap();
        vmDiscList.add(vmVsServicesMap);
        vmDiscMap.put(esxHostName, vmDiscList);
    }

    /**
     * The first insert for an address wins, and later calls leave the existing list untouched.
     * Virtual machines are listed by their displayName user property, and all other devices by
     * their node name.
     */
    public synchronized void insertParentIntoParentVsChild(Node node) {
        String type = node.getType();
        String imgPath = hostProps.getProperty(type) != null ? hostProps.getProperty(type) : "/images/icon_monitors_unknown.gif";
        String ipAddress = node.getIpAddress();

        if (parentVsChild.get(ipAddress) == null) {
            List<String> childMon = new ArrayList();
            childMon.add(imgPath);
            String devName = "VirtualMachine".equalsIgnoreCase(type) ? node.getUserProperty("displayName") : node.getName();
            childMon.add(devName);
            childMon.add(node.getUserProperty("isNew"));
            parentVsChild.put(ipAddress, childMon);
            setParentVsChild(parentVsChild);
            AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + node.getIpAddress() + " inserting ipaddress in parentVsChildMap");

        }
    }

    /**
     * Same as the Node overload, but reads deviceType, deviceName and isNew from the properties.
     */
    public synchronized void insertParentIntoParentVsChild(Properties props) {
        String type = props.getProperty("deviceType");
        String imgPath = hostProps.getProperty(type) != null ? hostProps.getProperty(type) : "/images/icon_monitors_unknown.gif";
        String ipAddress = props.getProperty("ipAddress");
        String isNew = props.getProperty("isNew");
        String devName = props.getProperty("deviceName");
        if (parentVsChild.get(ipAddress) == null) {
            List<String> childMon = new ArrayList();
            childMon.add(imgPath);
            childMon.add(devName);
            childMon.add(isNew);
            parentVsChild.put(ipAddress, childMon);
            setParentVsChild(parentVsChild);
            AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + ipAddress + " inserting ipaddress in parentVsChildMap");


        }
    }

    /**
     * Marks the address as Added in the discovered-devices table, with its icon and resource. A
     * row already marked Added in the start-of-run snapshot is left alone. On first runs the
     * snapshot is empty, so every call writes.
     */
    public synchronized void updateDiscoveredDevicesInfo(Properties props) {
        Properties updateProps = new Properties();
        updateProps.setProperty("ipAddress", props.getProperty("ipAddress"));
        updateProps.setProperty("discoveryID", props.getProperty("discoveryID"));
        updateProps.setProperty("status", "Added");
        updateProps.setProperty("devName", props.getProperty("devName"));
        String type = props.getProperty("type");
        String imgPath = hostProps.getProperty(type) != null ? hostProps.getProperty(type) : "/images/icon_monitors_unknown.gif";
        updateProps.setProperty("imgPath", imgPath);
        updateProps.setProperty("resourceID", props.getProperty("resourceID"));
        // Defaults to "0" when the handler did not supply a mode.
        updateProps.setProperty("app_discovery_mode", props.getProperty("app_discovery_mode", "0"));
        if (discDevDetailsInDB.containsKey(props.getProperty("ipAddress"))) {
            Map<String, String> devDetails = discDevDetailsInDB.get(props.getProperty("ipAddress"));
            if (!devDetails.get("STATUS").equalsIgnoreCase("Added")) {
                AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + props.getProperty("ipAddress") + " Device already discovered [with status added as unknown/not pingable]");
                AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + props.getProperty("ipAddress") + " Update properties to update status::" + updateProps);
                discUtil.updateDiscoveredDevicesInfo(updateProps);

            }
        } else {
            AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + props.getProperty("ipAddress") + " Update status from none to Added/added as unknown ::" + updateProps);
            discUtil.updateDiscoveredDevicesInfo(updateProps);

        }
    }

    /**
     * Records the service in the in-memory report map and then in the discovered-services table.
     * Because the method is synchronized, parallel port tasks append to parent lists one at a
     * time.
     */
    public synchronized void addServiceDetailsInDB(Properties props) {
        Properties addServicesInfo = new Properties();
        addServicesInfo.put("serviceName", props.getProperty("SERVICENAME"));
        addServicesInfo.setProperty("resourceID", props.getProperty("SERVICE_RESID"));
        addServicesInfo.setProperty("ipAddress", props.getProperty("ipAddress"));
        addServicesInfo.setProperty("discoveryID", props.getProperty("discoveryID"));
        addServiceToParentVsChildMap(props.getProperty("ipAddress"), props.getProperty("SERVICENAME"));
        discUtil.populateDiscoveredServicesInfo(addServicesInfo);
    }

    public void addValuesTonameVsResID(String name, long resourceID) {
        nameVsResID.put(name, resourceID);
    }

    public Map getNameVsResIDMap() {
        return nameVsResID;
    }

    @Override
    public void setErrorMsg(String errMsg) {
        this.errMsg = errMsg;
    }
    /**
     * Handles one VM reported by the VM discovery. It counts the VM and records it under its host,
     * both as a device row and as a "VirtualMachine" service of that host, or in a JSON object
     * when device selection is on. It then checks credentials and queues port discovery. With
     * device selection, port discovery is queued whatever the credential result. Otherwise it is
     * queued only when WMI or CLI passed.
     */
    @Override
	public void setVMDetails(Map vmMap) {
        String esxHostName = (String) vmMap.get("esxHostName");
        vmIPVsEsxName.put((String) vmMap.get("ipAddress"), (String) vmMap.get("esxHostName"));
        String isNew = (String) vmMap.get("isNew");
        if (Boolean.parseBoolean(isNew)) {
            this.addToLogs("Discovered Virtual Machine " + vmMap.get("deviceDisplayName") + " of ESX HOST :" + vmMap.get("esxHostName"));
            this.noOfaddedDevices.getAndIncrement();
        }
        else
        	this.addToLogs("Virtual Machine " + vmMap.get("deviceDisplayName") + " of ESX HOST :" + vmMap.get("esxHostName") +" is Already Added");
		this.noOfRequestsReceived.getAndIncrement();
        // Writes back the value just incremented, so the new count is also logged.
        this.setNoOfRequestsReceived(this.noOfRequestsReceived.get());
        Properties authProps = new Properties();
        Properties portDiscoveryProps = new Properties();
        boolean wmiPassed = false;
        boolean cliPassed = false;
        String resName = (String) vmMap.get("monitorName");
        String displayName = (String) vmMap.get("deviceDisplayName");
        String deviceType = (String) vmMap.get("deviceType");
        String ipAddress = (String) vmMap.get("ipAddress");
        // -1 when the VM has no resource ID.
        int resourceID = vmMap.get("vmResId") != null ? (Integer) vmMap.get("vmResId"):-1;
        JSONObject vmProps = new JSONObject();
        Properties props = new Properties();
        props.put("discoveryID", discoveryID);
        props.setProperty("ipAddress", ipAddress);
        props.setProperty("deviceName", displayName);
        props.put("resourceID", resourceID);
        props.setProperty("status", "Added");
        String imgPath = hostProps.getProperty("VirtualMachine");
        props.setProperty("imgPath", imgPath);
        if(deviceSelectionEnabled){
        	try {
				vmProps.put("VM_PROPS", vmMap.get("vmDetMap"));
				vmProps.put("DISCOVERED_DEVICES_INFO", props);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        else
        	discUtil.insertDiscoveredDevicesInfo(props);
            // Second row: the VM is linked under the host name as a "VirtualMachine" service.
            props = new Properties();
            props.setProperty("discoveryID", String.valueOf(discoveryID));
            props.setProperty("ipAddress", esxHostName);
            props.setProperty("resourceID", String.valueOf(resourceID));
            props.setProperty("serviceName", "VirtualMachine");
            if(deviceSelectionEnabled)
            {
            	try {
					vmProps.put("DISCOVERED_SERVICES_INFO", props);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            else
            	discUtil.populateDiscoveredServicesInfo(props);
            Node vmNode = new Node(resName, netmask);
            vmNode.setType("VirtualMachine");
            vmNode.setIpAddress(ipAddress);
            vmNode.setUserProperty("displayName", displayName);
            vmNode.setUserProperty("type", "");
            vmNode.setUserProperty("isNew", isNew);
            this.insertParentIntoParentVsChild(vmNode);
            this.addResIDToRegisterList((long) resourceID);
            if(deviceSelectionEnabled){
            	try {
					vmProps.put("netmask", netmask);
					vmProps.put("deviceName", displayName);
	                vmProps.put("monitorName", resName);
	                vmProps.put("ipAddress", ipAddress);
	                vmProps.put("isNew", isNew);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            else
            	discUtil.addDefaultInterface(resName, ipAddress, netmask);
            Properties argProps = new Properties();
            argProps.setProperty("deviceType", deviceType);
            argProps.setProperty("credListStr", this.credentialListAsString);
            argProps.setProperty("ipAddress", ipAddress);
            try {
                // Device types containing "windows" are checked with WMI. Every other type is
                // checked as Linux over CLI using the run's port map.
                if (deviceType.toLowerCase().contains("windows")) {
                    authProps = discUtil.checkWMICredentials(argProps);
                    if (authProps.getProperty("isWMIPassed") != null) {
                        wmiPassed = Boolean.valueOf(authProps.getProperty("isWMIPassed"));
                        authProps.setProperty("typeForListeners", "WMI");
                    }
                } else {
                    argProps.setProperty("deviceType", "Linux");
					argProps.put("portsMap", this.portsMap);
                    authProps = discUtil.checkCLICredentials(argProps);
                    if (authProps.getProperty("isCLIPassed") != null) {
                        cliPassed = Boolean.valueOf(authProps.getProperty("isCLIPassed"));
                        authProps.setProperty("typeForListeners", "CLI");
                    }
                    AMLog.logDiscoveryInfo("CLI cred Applied for discID : "+discoveryID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        try {
            // Recorded on the node for the port task. It is "Windows" only when WMI passed, so a
            // failed Windows check is labelled Linux.
            String devType = wmiPassed ? "Windows" : "Linux";
            if(deviceSelectionEnabled){
	        		vmProps.put("CRED_PROPS", authProps);
	        		JSONObject vmObj = new JSONObject();
	        		vmObj.put(ipAddress, vmProps);
	        		// addVMDetailsToCache expects the host's cache entry, which setAddedESXHost
	        		// creates for new hosts. Username and password are removed only after the
	        		// credentials have been stored in vmProps.
	        		addVMDetailsToCache(esxHostName, vmObj);
	        		authProps.setProperty("discoveryID", ""+discoveryID);
         			portDiscoveryProps.put("ipAddress", ipAddress);
         			authProps.remove("username");
			        authProps.remove("password");
         			portDiscoveryProps.put("credProps", authProps);
         			portDiscoveryProps.put("discInstance", this);
         			portDiscoveryProps.put("remoteSchedule", remoteSchdule);
         			portDiscoveryProps.put("dcScheduler", performDataCollection);
         			portDiscoveryProps.setProperty("discoveryID", String.valueOf(discoveryID));
         			portDiscoveryProps.setProperty("credentialListAsString", credentialListAsString);
         			portDiscoveryProps.setProperty("isADDMVMDiscovery", "true");
         			vmNode.setUserProperty("type", devType);
                    portDiscoveryProps.put("vmNode", vmNode);
                    portsDiscoverySchedule.scheduleTask(new PerformPortDiscovery(portDiscoveryProps), System.currentTimeMillis());
	        }
            else if (wmiPassed || cliPassed) {
         			 authProps.setProperty("discoveryID", ""+discoveryID);
         			 authProps.setProperty("id", ""+resourceID);
         			 portDiscoveryProps.put("ipAddress", ipAddress);
         			 portDiscoveryProps.put("credProps", authProps);
         			 portDiscoveryProps.put("discInstance", this);
         			 portDiscoveryProps.put("remoteSchedule", remoteSchdule);
         			 portDiscoveryProps.put("dcScheduler", performDataCollection);
         			 portDiscoveryProps.setProperty("resourceID", ""+resourceID);
         			 portDiscoveryProps.setProperty("discoveryID", String.valueOf(discoveryID));
         			 portDiscoveryProps.setProperty("credentialListAsString", credentialListAsString);
                     authProps.setProperty("ipAddress", ipAddress);
         			 admUtil.addToADMDiscoveryInfo(authProps);
         			 portDiscoveryProps.setProperty("isADDMVMDiscovery", "true");
         			 vmNode.setUserProperty("type", devType);
                     portDiscoveryProps.put("vmNode", vmNode);
             AMLog.logDiscoveryInfo("Start port discovery for VM : " + vmMap.get("deviceDisplayName"));
				portsDiscoverySchedule.scheduleTask(new PerformPortDiscovery(portDiscoveryProps), System.currentTimeMillis());
            }
            
        } catch (Exception e){
        	e.printStackTrace();
        }
		
		AMLog.logDiscoveryInfo("discoveryID : "+discoveryID+" vmMap in Discovery :" + vmMap);
	}
    
    /**
     * Handles one host reported by the VM discovery. A new host is recorded in the database or
     * cache and rolls the VMs counted so far into addedVMSCount before the per-host counters are
     * reset. Example: noOfaddedDevices 3 and addedVMSCount 2 become 0 and 5. Each callback
     * increments reqReceivedCountForEsx, which the virtual wait loop compares with esxHostCount.
     */
    @Override
    public void setAddedESXHost(Map esxDetMap) {
        esxHostName = (String) esxDetMap.get("esxHostName");
        int esxResId = (Integer) esxDetMap.get("esxResId");
        String isNew = (String) esxDetMap.get("isNewHost");
        Properties esxProps = new Properties();
        esxProps.setProperty("esxHostName", esxHostName);
        esxProps.setProperty("type", "VMWare ESX/ESXi");
        esxProps.setProperty("devName", esxHostName);
        esxProps.setProperty("isNew", isNew);
        this.insertEsxIntoVMDiscMap(esxProps);
        if ("true".equalsIgnoreCase(isNew)) {
			Properties props = new Properties();
			props.put("discoveryID", discoveryID);
			props.setProperty("ipAddress", esxHostName);
			props.setProperty("deviceName", esxHostName);
			props.put("resourceID", esxResId);
			props.setProperty("status", "Added");
			String imgPath = hostProps.getProperty("VMWare ESX/ESXi");
			props.setProperty("imgPath", imgPath);
	        if(deviceSelectionEnabled){
	        	try {
	        		JSONObject esxobj = new JSONObject();
	        		esxobj.put("discoveryID", discoveryID);
	        		esxobj.put("ipAddress", esxHostName);
	        		esxobj.put("deviceName", esxHostName);
	        		esxobj.put("imgPath", imgPath);
					addServerDetailsToCache(esxHostName,"DISCOVERED_DEVICES_INFO",esxobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
	        else
	        	discUtil.insertDiscoveredDevicesInfo(props);
            this.addedEsxHosts.getAndIncrement();
            this.setNoOfAddedESXHosts(this.addedEsxHosts.get());
            addedVMSCount.set(addedVMSCount.get() + this.getNoOfAddedDevices());
            this.setNoOfaddedDevices(0);
            this.setTotalDevicesCount(0);
            this.setNoOfRequestsReceived(0);
            reqReceivedCountForEsx.getAndIncrement();
            this.setReqReceivedCountForEsx(reqReceivedCountForEsx.get());
            this.addToLogs("Discovered ESXHost "+esxHostName);
        } else {
        	// An existing host counts as added only in device-selection mode.
        	if(deviceSelectionEnabled) {
        		this.addedEsxHosts.getAndIncrement();
        		this.setNoOfAddedESXHosts(this.addedEsxHosts.get());
        	}
            reqReceivedCountForEsx.getAndIncrement();
            this.setReqReceivedCountForEsx(reqReceivedCountForEsx.get());
            this.addToLogs(" ESXHost " + esxHostName + " is Already Added");
        }
        AMLog.logDiscoveryInfo("discoveryID : "+discoveryID+" : Discovered ESXHost Map : " +vmDiscMap);
    }


    public void setReqReceivedForEsx(int reqReceivedCountForEsx) {
        this.setReqReceivedCountForEsx(reqReceivedCountForEsx);
    }

    /**
     * For virtual runs, the VM count reported by the VM discovery becomes the total that progress
     * is measured against.
     */
    @Override
    public void setVMCount(int vmCount) {
        this.setTotalDevicesCount(vmCount);
    }
    

    /**
     * Method to insert all failed Ips in an array
     * @param failedIpWithError
     */
    public synchronized void addFailedIpToArray(JSONObject failedIpWithError) {
    	// Synchronized because handler threads may report failures at the same time.
    	failedIps.put(failedIpWithError);
    }

    /**
     * Method to persist failed Ip detailed info (error) in a json object
     * @param ipAddress
     * @param error
     */
    public void persistFailedIpWithError(String ipAddress, String error) {
    	JSONObject failedIpWithErr;
    	try {
    		failedIpWithErr = new JSONObject();
			// append stores each value inside a JSONArray, so the entry has the form
			// {"IPAddress":[address],"Error":[message]}.
			failedIpWithErr.append("IPAddress", ipAddress);
			failedIpWithErr.append("Error", error);
			addFailedIpToArray(failedIpWithErr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * To write discovery debug json data to file
     * @param discoveryId
     */
    public void writeAddmDebugDataToFile(Long discoveryId){
    	// Writes every failure collected so far in this run. Nothing is cleared afterwards.
    	discUtil.writeAddmDebugDataToFile(discoveryId,failedIps);
    }

	public void cancelDiscovery() {
		// The flag is read by the host-phase wait loop and all three virtual wait loops. The
		// non-virtual application wait relies on its timeout instead.
		cancelDiscovery = true;
	}
	
	@Override
	public synchronized void addApplicationToCache(String server,JSONObject application){
		JSONArray applicationArray = null,vmArray = null;
		try {
		if ("virtual".equalsIgnoreCase(discoveryType)) {
			String esxHostName = vmIPVsEsxName.get(server);
			JSONObject esxObj = (JSONObject) serverDetailsCache.get(esxHostName);
			if(esxObj.has("VM_LIST")){
				vmArray  = (JSONArray) esxObj.get("VM_LIST");
				for(int i=0; i<vmArray.length();i++){
					JSONObject vm = (JSONObject) vmArray.get(i);
					if(vm.has(server)){
						JSONObject vmDetObj = (JSONObject) vm.get(server);
						if(!vmDetObj.has("APP_LIST"))
							vmDetObj.put("APP_LIST", new JSONArray());
						applicationArray = (JSONArray) vmDetObj.get("APP_LIST");
						applicationArray.put(application);
					}
				}
			}
        }
		else{
		JSONObject serverObj =(JSONObject) serverDetailsCache.get(server);
		if(!serverObj.has("APP_LIST")){
			serverObj.put("APP_LIST",new JSONArray());
		}
		applicationArray = (JSONArray) serverObj.get("APP_LIST");
		applicationArray.put(application);
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public synchronized void addServerDetailsToCache(String server,String key,JSONObject serverDetails){
		try {
			if (serverDetailsCache.has(server)) {
				JSONObject serv = (JSONObject) serverDetailsCache.get(server);
				serv.put(key, serverDetails);
			} else {
				JSONObject tempObject = new JSONObject();
				tempObject.put(key, serverDetails);
				serverDetailsCache.put(server, tempObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Set at the start of each run. When true, every add path fills serverDetailsCache instead of
	 * writing to topology and the discovered-devices table.
	 */
	boolean deviceSelectionEnabled = false;
	/**
	 * Keyed by address, or by host name for virtual runs. Values are objects with sections such as
	 * ADD_PROPS, SERVER_DC_PROPS, DISCOVERED_DEVICES_INFO, APP_LIST and VM_LIST. It is written to
	 * a JSON file at the end of the run.
	 */
	JSONObject serverDetailsCache = new JSONObject();
	
	private void setDeviceSelectionEnabled(boolean deviceSelectionEnabled){
		this.deviceSelectionEnabled = deviceSelectionEnabled;		
	}

	public boolean isDeviceSelectionEnabled(){
		return this.deviceSelectionEnabled;	
	}
	
	@Override
	public synchronized  void addVMDetailsToCache(String server,JSONObject vmDetails){
		JSONArray vmArray = null;
		try {
			JSONObject serverObj = (JSONObject) serverDetailsCache.get(server);
			if (!serverObj.has("VM_LIST")) {
				serverObj.put("VM_LIST", new JSONArray());
			}
			vmArray = (JSONArray) serverObj.get("VM_LIST");
			vmArray.put(vmDetails);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
