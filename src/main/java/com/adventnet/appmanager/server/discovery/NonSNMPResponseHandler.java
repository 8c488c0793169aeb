/*
 * Handles the discovery of one IP address that is not reached over SNMP, as a task for a scheduler
 * thread. run pings the address and checks whether it is already monitored. It then tries WMI
 * credentials, but only when the product host is Windows and the device type names Windows, and
 * falls back to CLI credentials. It tags the application discovery mode from the netstat output.
 * It then adds or records the device and schedules port discovery, data collection or remote
 * discovery on the three schedulers passed in through the constructor's Properties.
 * getDefaultPortsAndDoRemoteDiscovery uses the discUtil that run creates, so it works only once
 * run has started.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.Node;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This thread is used to do discovery. This should identify whether  the given IP is pingable, its credential, type and its ports for remote discovery.
 */
public class NonSNMPResponseHandler implements Runnable {

    /**
     * Target address from the constructor, used for the ping, every credential check and every
     * discovered-device record written below.
     */
    String ipAddress = "";
    /**
     * Credentials the user selected for this discovery. They are passed as credListStr whenever no
     * existing credential passes, and are forwarded to the port and remote discovery tasks.
     */
    String credentialListAsString = "";
    String netmask = ""; //NO I18N
    String deviceName = "";//NO I18N
    /**
     * The default contains "windows", so a new IP gets a WMI attempt when the product runs on
     * Windows. For a monitored IP it is replaced by the monitor's TYPE.
     */
    String deviceType = "Windows 7";//NO I18N
    boolean isAlreadyAdded = false;		// true when the IP is already monitored; its existing credential is tried first.
    boolean usedCM = false;		// true when the existing monitor has a credential manager entry.
    /**
     * Passed with deviceName to getDcProps when the IP is already monitored.
     */
    String displayName = "";	// display name of the existing monitor

    /**
     * WMI checks are attempted only when this is true; otherwise only CLI credentials are tried.
     */
    boolean isAPMRunningInWindowsMachine = false;//AppManager running in windows machine
    /**
     * -1 means no monitor id is known. It is set from the existing monitor or from getAMMID. In
     * the non-selection path, -1 marks the IP as an excluded unknown device.
     */
    long resourceID = -1;
    long discoveryID = -1;
    /**
     * -1 means no credential manager entry. It is filled from the existing resource or from
     * getDcProps after adding, and is mapped to the resource only when it is not -1.
     */
    long credentialID = -1;
    DiscoveryUtil discUtil = null;
    Discovery disc = null;
    HostDiscoveryHandler hostDiscoveryHandler = null;
    /**
     * Runs PerformPortDiscovery tasks. dcScheduler runs PerformDataCollection and remoteSchedule
     * runs PerformRemoteDiscovery, each scheduled to start at the current time.
     */
    Scheduler portsDiscoverySchedule;
    Scheduler dcScheduler;
    Scheduler remoteSchedule;
    ADMUtil admUtil = null;
    /**
     * JSON object from the caller, added to every CLI check's arguments and used nowhere else
     * here.
     */
    JSONObject portsMap = null;
    CredentialManagerUtil credUtil = null;
    boolean isUnknown = false; // set when neither WMI nor CLI credentials passed

    /**
     * Object values such as the JSONObject, Discovery and Scheduler instances are read with get,
     * because Properties.getProperty returns null for values that are not Strings. discoveryID
     * must hold a number, or parseLong throws, and the Windows flag must be present, or toString
     * throws.
     */
    public NonSNMPResponseHandler(Properties nonSnmpProps) {
        this.ipAddress = nonSnmpProps.getProperty("ipAddress");
        this.discoveryID = Long.parseLong(nonSnmpProps.getProperty("discoveryID"));
        this.netmask = nonSnmpProps.getProperty("netmask"); //No I18N
        this.portsMap = (JSONObject) nonSnmpProps.get("portsMap");
        this.disc = (Discovery) nonSnmpProps.get("discInstance");
        this.portsDiscoverySchedule = (Scheduler) nonSnmpProps.get("portSchedule");
        this.dcScheduler = (Scheduler) nonSnmpProps.get("dcSchedule");
        this.remoteSchedule = (Scheduler) nonSnmpProps.get("remoteSchedule");
        this.credentialListAsString = nonSnmpProps.getProperty("credentialListAsString");
        // Boolean.valueOf on the text gives true only for "true" in any letter case, whether the
        // stored value is a Boolean or a String.
        isAPMRunningInWindowsMachine = Boolean.valueOf(nonSnmpProps.get("isAPMRunningInWindowsMachine").toString());
    }

    /**
     * Every failure inside is caught and printed, so the scheduler thread never sees an exception
     * from this task.
     */
    @Override
    public void run() {
        try {
            // The helpers are created on the worker thread at the start of each run, not in the
            // constructor.
            this.discUtil = new DiscoveryUtil();
            this.admUtil = new ADMUtil();
            this.credUtil = new CredentialManagerUtil();
            this.hostDiscoveryHandler = new HostDiscoveryHandler();

            Properties existingCredProps = null;//To hold the credential id,mode which is already used to get applied
            // An address that does not answer the ping skips credential checks entirely and is
            // recorded as Not Pingable in the else branch at the end.
            if (discUtil.pingTest(ipAddress)) {	//No I18N

                // A non-null, non-empty map means the IP is already a monitor, so its name, type,
                // id and stored credential are used instead of fresh lookups.
                Map<String, String> monDetails = disc.getMonitorDetails(ipAddress);
                if (monDetails != null && !monDetails.isEmpty()) {
                    isAlreadyAdded = true;
                    deviceName = monDetails.get("RESOURCENAME");
                    deviceType = monDetails.get("TYPE");
                    resourceID = Long.parseLong(monDetails.get("RESOURCEID"));
                    displayName = monDetails.get("DISPLAYNAME");
                    existingCredProps = discUtil.getCredentialForResourceID(String.valueOf(resourceID));
                    // With no credentialID in the stored properties, the "-1" default gives usedCM
                    // false. The stored properties themselves are then passed to the WMI and CLI
                    // checks.
                    credentialID = Long.valueOf(existingCredProps.getProperty("credentialID", "-1"));
                    usedCM = credentialID != -1 ? true : false;
                } else {
                    // A new IP has no monitor data, so only its device name is looked up and
                    // deviceType keeps its default.
                    deviceName = discUtil.getDeviceName(ipAddress);
                }

                // Only this node's IP address is read later, when it is copied into credProps.
                Node node = new Node(deviceName, netmask);//node for discovery
                node.setIsSNMP(false);
                node.setIpAddress(ipAddress);
                Node addedNode = null;//Node which get added
                boolean wmiPassed = false; //check whether WMI credential passed
                boolean cliPassed = false; //check whether CLI credential passed
                String errorMsgWMI = null; //To hold WMI credential failure error messages
                String errorMsgCLI = null; //To hold CLI credential failure error messages
                // Each check replaces credProps, so after this block it holds the result of the
                // last check that ran, WMI or CLI.
                Properties credProps = new Properties();//Holds response from the Node
                Properties argsProp = new Properties();//agrs to API
                try {
                    // An existing monitor of type Node, an unclassified device, is treated as
                    // Windows so WMI is retried on it.
                    if ("Node".equalsIgnoreCase(deviceType)) {//NO I18N
                        deviceType = "Windows 7";//NO I18N
                    }
                    // For example, type "Windows Server" lowercases to contain "windows" and is
                    // tried with WMI, while "Linux" goes straight to the CLI checks.
                    if (isAPMRunningInWindowsMachine && deviceType.toLowerCase().indexOf("windows") != -1) {//No I18N
                        argsProp.setProperty("ipAddress", ipAddress);
                        // An existing monitor without a credential manager entry is checked with
                        // its stored properties. One with an entry is checked by that credential
                        // id. A new IP skips this pre-check, so wmiPassed stays false.
                        if (isAlreadyAdded && !usedCM) {
                            AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + " credId==>" + credentialID);
                            credProps = discUtil.checkWMICredentials(argsProp, existingCredProps);
                            wmiPassed = Boolean.valueOf(credProps.getProperty("isWMIPassed", "false"));
                        } else if (isAlreadyAdded && usedCM) {	//Check with credential associated with the resource.
                            AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + " credId==>" + String.valueOf(credentialID));
                            argsProp.setProperty("credListStr", String.valueOf(credentialID));
                            credProps = discUtil.checkWMICredentials(argsProp);
                            wmiPassed = Boolean.valueOf(credProps.getProperty("isWMIPassed", "false"));
                        }

                        // Falls back to the selected credential list. errorMsgWMI is only taken
                        // from this attempt, under the key errMsg.
                        if (!wmiPassed) {	//If current cred status is false or not available.
                            String msg = isAlreadyAdded ? " existing credential failed. Applying selected credentials==>" : " credId==>";
                            AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + msg + credentialListAsString);
                            argsProp = new Properties();
                            argsProp.setProperty("ipAddress", ipAddress);
                            argsProp.setProperty("deviceType", deviceType);
                            argsProp.setProperty("credListStr", credentialListAsString);
                            credProps = discUtil.checkWMICredentials(argsProp);
                            errorMsgWMI = credProps.getProperty("errMsg");
                            wmiPassed = Boolean.valueOf(credProps.getProperty("isWMIPassed", "false"));

                        }
                    }
                    // CLI is tried whenever WMI did not pass, including when WMI was never
                    // attempted, and always with device type Linux.
                    if (!wmiPassed) {
                        argsProp = new Properties();
                        argsProp.setProperty("ipAddress", ipAddress);
                        argsProp.setProperty("deviceType", "Linux");
                        argsProp.put("portsMap", portsMap);

                        // Same three-way choice as for WMI, existing stored credential, existing
                        // credential manager id or nothing, before the selected list is tried.
                        if (isAlreadyAdded && !usedCM) {
                            AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + " credId==>" + credentialID);
                            // The stored properties get the device type, IP, and a CREDENTIALTYPE
                            // copied from MODE before they are handed to the CLI check.
                            existingCredProps.setProperty("deviceType", deviceType);
                            existingCredProps.setProperty("ipAddress", ipAddress);
                            existingCredProps.setProperty("CREDENTIALTYPE", existingCredProps.getProperty("MODE"));

                            credProps = discUtil.checkCLICredentials(argsProp, existingCredProps);
                            cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed", "false"));
                        } else if (isAlreadyAdded && usedCM) {	//Check with credential associated with the resource.
                            AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + " credId==>" + credentialID);
                            argsProp.setProperty("credListStr", String.valueOf(credentialID));
                            credProps = discUtil.checkCLICredentials(argsProp);
                            cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed", "false"));
                        }
                        if (!cliPassed) {
                            String msg = isAlreadyAdded ? " existing credential failed. Applying selected credentials==>" : " credId==>";
                            AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + msg + credentialListAsString);
                            argsProp = new Properties();
                            argsProp.setProperty("credListStr", credentialListAsString);
                            argsProp.setProperty("ipAddress", ipAddress);
                            argsProp.setProperty("deviceType", "Linux");
                            argsProp.put("portsMap", portsMap);
                            credProps = discUtil.checkCLICredentials(argsProp);
                            // The CLI result reports its error under ErrorMsg, whereas the WMI
                            // result uses errMsg.
                            errorMsgCLI = credProps.getProperty("ErrorMsg");
                            cliPassed = Boolean.valueOf(credProps.getProperty("isCLIPassed", "false"));
                        }
                    }
                    // The name and IP are set on whichever result the last check produced, so
                    // later steps can rely on them.
                    credProps.setProperty("deviceName", deviceName);
                    credProps.setProperty("ipAddress", node.getIpAddress());

                    //Derive the application discovery mode from the netstat output.
                    String netstat = credProps.getProperty("netstat");
                    // The mode is 1 when netstat output exists without the connection-failure
                    // text, 2 when it contains that text, and 3 when the output is missing or
                    // empty.
                    if (netstat != null && !netstat.isEmpty() && !netstat.contains("Initiating Connection to Remote Service . . .  Failed")) {
                        credProps.setProperty("app_discovery_mode", "1");
                    } else if (netstat != null && !netstat.isEmpty() && netstat.contains("Initiating Connection to Remote Service . . .  Failed")) {
                        credProps.setProperty("app_discovery_mode", "2");
                    } else {
                        credProps.setProperty("app_discovery_mode", "3");//For other errors.
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Four cases: new and unreachable by credentials, new with a passing
                    // credential, existing with device selection, and existing without it.
                    if (!isAlreadyAdded) {
                        if (!wmiPassed && !cliPassed) {
                            if (!wmiPassed && !cliPassed) {
                                // An unknown device is added as type Node only when this global
                                // setting is on. Otherwise, in device selection mode, only the
                                // received counter moves. isUnknown is set either way.
                                if (DBUtil.getGlobalConfigValueasBoolean("enableDiscoveryOfUnknownDevices")) {//No I18N
                                    credProps.setProperty("type", "Node");//No I18N
                                    credProps.setProperty("isNew", "true");
                                    addedNode = disc.addNonSnmpObject(credProps);
                                } else if (disc.isDeviceSelectionEnabled()) {
                                    disc.incrementReqReceivedCounter();
                                }
                                isUnknown = true;

                                // Either message may be absent. For example, WMI null and CLI "x"
                                // gives "" + " CLI : x". Both present gives "WMI : a CLI : x".
                                if (errorMsgWMI != null || errorMsgCLI != null) {
                                    errorMsgWMI = errorMsgWMI != null ? "WMI : " + errorMsgWMI : "";
                                    errorMsgCLI = errorMsgCLI != null ? " CLI : " + errorMsgCLI : "";
                                    disc.persistFailedIpWithError(ipAddress, errorMsgWMI + errorMsgCLI);
                                }
                            }
                        } else {
                            // A passing protocol that still carries an error message means the
                            // credential worked but application discovery failed. The WMI text
                            // depends on whether PowerShell is enabled globally.
                            if (errorMsgWMI != null || errorMsgCLI != null) {
                                if (wmiPassed && errorMsgWMI != null) {
                                    boolean isPowershellEnabledForWMI = DBUtil.getGlobalConfigValueasBoolean("enablePowershellForADDMDiscovery");
                                    if (isPowershellEnabledForWMI) {
                                        disc.persistFailedIpWithError(ipAddress, "WMI: Application discovery failiure: Powershell mode failed. Kindly make sure if you have enabled powershell in both remote and Application manger host machine " + errorMsgWMI);
                                    } else {
                                        disc.persistFailedIpWithError(ipAddress, "WMI: Application discovery failiure: Kindly enable powershell mode from Admin -> Global Settings and try rediscovering" + errorMsgWMI);
                                    }
                                } else if (cliPassed && errorMsgCLI != null) {
                                    disc.persistFailedIpWithError(ipAddress, "CLI: Application discovery failiure " + errorMsgCLI);
                                }
                            }
                            // Without device selection, the credential id comes from getDcProps.
                            // If it is missing, parseLong throws and control goes to the outer
                            // catch.
                            addedNode = disc.addNonSnmpObject(credProps); //to add nonsnmp entity to monitor
                            if (!disc.isDeviceSelectionEnabled()) {
                                Properties dcProps = discUtil.getDcProps(addedNode, deviceName);
                                credProps.putAll(dcProps);
                                credentialID = Long.parseLong(credProps.getProperty("credentialID"));
                            }
                        }
                    } else {
                        // A monitored IP is either cached as not new for the user to select, or
                        // counted and recorded as a parent with the resource type from the check,
                        // or Node when both checks failed.
                        if (disc.isDeviceSelectionEnabled()) {
                            credProps.setProperty("isNew", "false");
                            disc.addServerDetailsToCache(credProps);
                        } else {
                            disc.incrementReqReceivedCounter();
                            disc.incrementAddedDeviceCounter();
                            deviceType = credProps.getProperty("resourceType", deviceType);//No i18N
                            if (!wmiPassed && !cliPassed) {
                                deviceType = "Node";//No I18N
                            }
                            Properties devProps = new Properties();
                            devProps.setProperty("deviceName", deviceName);
                            devProps.setProperty("deviceType", deviceType);
                            devProps.setProperty("ipAddress", ipAddress);
                            devProps.setProperty("isNew", "true");
                            disc.insertParentIntoParentVsChild(devProps);
                        }
                        // DC properties for an existing monitor are looked up by its display name
                        // and merged into the result.
                        Properties dcProps = discUtil.getDcProps(displayName, deviceName);
                        credProps.putAll(dcProps);
                    }
                    AMLog.logDiscoveryInfo("##DISCOVERY##" + discoveryID + " Adding ip " + ipAddress + " as NonSNMP object from NonSNMPResponseHandler.");//No I18N
                    AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + ipAddress + " credentialId::" + credentialID);//No I18N
                    // Port Discovery
                    if (disc.isDeviceSelectionEnabled()) {
                        if (!isUnknown) {
                            Properties portDiscoveryProps = new Properties();
                            portDiscoveryProps.put("ipAddress", ipAddress);
                            portDiscoveryProps.put("credProps", credProps);
                            portDiscoveryProps.put("discInstance", disc);
                            portDiscoveryProps.put("remoteSchedule", remoteSchedule);
                            portDiscoveryProps.put("dcScheduler", dcScheduler);
                            portDiscoveryProps.setProperty("discoveryID", String.valueOf(discoveryID));
                            portDiscoveryProps.setProperty("credentialListAsString", credentialListAsString);
                            portsDiscoverySchedule.scheduleTask(new PerformPortDiscovery(portDiscoveryProps), System.currentTimeMillis());
                        } else {
                            if (DBUtil.getGlobalConfigValueasBoolean("enableDiscoveryOfUnknownDevices")) {
                                // The resourceID passed is -1 unless the IP was already monitored.
                                getDefaultPortsAndDoRemoteDiscovery(resourceID);
                            }

                        }

                    } else {
                        try {
                            // Reconciles the type of a newly added node with the type the
                            // credential check reported, and finds its monitor id.
                            if (!isAlreadyAdded) {//For discovering whether this particular discovered Host file type matches with configured type.
                                if (DBUtil.getGlobalConfigValueasBoolean("enableDiscoveryOfUnknownDevices") || !isUnknown) {//No I18N
                                    String oldType = addedNode.getType();
                                    String newType = credProps.getProperty("type");//No I18N

                                    AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + addedNode.getIpAddress() + " NewDeviceType:: " + newType + " Existing Type:: " + oldType);

                                    if (!disc.isDeviceSelectionEnabled()) {
                                        // A type that is not a key of hostProps is not a known
                                        // resource type, so the node is looked up and retyped as
                                        // Node.
                                        if (!Discovery.hostProps.containsKey(oldType)) {
                                            AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + addedNode.getIpAddress() + " Device type " + oldType + " is not available in Resource types list");
                                            resourceID = hostDiscoveryHandler.getAMMID(deviceName, "Node");
                                            addedNode.setType("Node");
                                        } else {
                                            resourceID = hostDiscoveryHandler.getAMMID(deviceName, oldType);
                                        }
                                    }
                                    // A generic Windows type, or a Node type that differs from the
                                    // reported one, is replaced. For example, old "node" and new
                                    // "Linux" becomes "Linux".
                                    if (oldType.equalsIgnoreCase("Windows")) {//No I18N
                                        addedNode.setType(newType);
                                    }

                                    AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + addedNode.getIpAddress() + " resourceID (NONSNMP) ::" + resourceID);

                                    if (!newType.equalsIgnoreCase(oldType) && oldType.equalsIgnoreCase("node")) {//No I18N
                                        addedNode.setType(newType);
                                    }

                                    // The name and type used for every record below now come from
                                    // the node as adjusted above.
                                    deviceType = addedNode.getType();
                                    deviceName = addedNode.getName();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Without a monitor id the device was not added, so it is recorded as an
                        // excluded unknown device instead.
                        if (resourceID != -1) {
                            if (!isAlreadyAdded) {
                                DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceID, "Added via Network Discovery");
                            }
                            try {
                                Properties updateDiscDevicesInfo = new Properties();
                                updateDiscDevicesInfo.setProperty("type", deviceType);
                                updateDiscDevicesInfo.setProperty("devName", deviceName);
                                updateDiscDevicesInfo.setProperty("ipAddress", ipAddress);
                                updateDiscDevicesInfo.setProperty("discoveryID", "" + discoveryID);
                                updateDiscDevicesInfo.setProperty("resourceID", "" + resourceID);
                                // The "0" default applies when no mode was set, for example when
                                // the credential phase threw before the netstat step.
                                updateDiscDevicesInfo.setProperty("app_discovery_mode", credProps.getProperty("app_discovery_mode", "0"));
                                disc.updateDiscoveredDevicesInfo(updateDiscDevicesInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            credProps.setProperty("discoveryID", "" + discoveryID);//No I18N
                            credProps.setProperty("id", "" + resourceID);//No I18N
                            try {
                                // The credential is mapped only for newly added monitors. The long
                                // id is narrowed to int for the mapping call.
                                if (credentialID != -1 && !isAlreadyAdded) {
                                    credUtil.addToCredentialToResourceMap(credentialID, (int) resourceID);
                                }

                                // A typed host gets ADM discovery info, port discovery,
                                // registration and data collection. A Node gets only the
                                // configured-port remote discovery.
                                if (!"node".equalsIgnoreCase(deviceType)) {//No I18N
                                    credProps.setProperty("credentialPassed", "true");//No i18N
                                    admUtil.addToADMDiscoveryInfo(credProps);

                                    Properties portDiscoveryProps = new Properties();
                                    portDiscoveryProps.put("ipAddress", ipAddress);
                                    portDiscoveryProps.put("credProps", credProps);
                                    portDiscoveryProps.put("discInstance", disc);
                                    portDiscoveryProps.put("remoteSchedule", remoteSchedule);
                                    portDiscoveryProps.put("dcScheduler", dcScheduler);
                                    portDiscoveryProps.setProperty("resourceID", String.valueOf(resourceID));
                                    portDiscoveryProps.setProperty("discoveryID", String.valueOf(discoveryID));
                                    portDiscoveryProps.setProperty("credentialListAsString", credentialListAsString);
                                    portsDiscoverySchedule.scheduleTask(new PerformPortDiscovery(portDiscoveryProps), System.currentTimeMillis());

                                    // The id is registered after its port discovery task has been
                                    // scheduled.
                                    disc.addResIDToRegisterList(resourceID);

                                    AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + ipAddress + " calling PerformDataCollection (NONSNMP) ");
                                    dcScheduler.scheduleTask(new PerformDataCollection(credProps), System.currentTimeMillis());
                                } else {
                                    getDefaultPortsAndDoRemoteDiscovery(resourceID);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {

                            // Counted as received but not added, with the status stored against
                            // the IP for this discovery.
                            disc.incrementReqReceivedCounter();
                            Properties updateProps = new Properties();
                            updateProps.setProperty("ipAddress", ipAddress);
                            updateProps.setProperty("discoveryID", String.valueOf(discoveryID));
                            updateProps.setProperty("status", "Excluded unknown device");

                            discUtil.updateDiscoveredDevicesInfo(updateProps);

                        }
                    }
                } catch (Exception ex) {

                    // Any failure while adding or scheduling ends here. Without device selection,
                    // the partly created resource's default interface is removed by device name.
                    if (!disc.isDeviceSelectionEnabled()) {
                        discUtil.deleteDefaultInterface(deviceName); //will delete the default interface for nonSNMP resource                  
                    }
                    ex.printStackTrace();
                }
            } else {
                disc.incrementReqReceivedCounter();	//IP's not considered for addition.
                // Not Pingable records store resourceID -1, since no monitor exists for the
                // address.
                AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:" + this.discoveryID + " Not Pingable IPAddress:" + ipAddress);
                Properties updateProps = new Properties();
                updateProps.setProperty("ipAddress", ipAddress);
                updateProps.setProperty("discoveryID", String.valueOf(discoveryID));
                updateProps.setProperty("status", "Not Pingable");
                updateProps.setProperty("resourceID", "-1");
                discUtil.updateDiscoveredDevicesInfo(updateProps);
            }
        } catch (Exception ex) {
            // Nothing is rethrown, so a failure ends this IP's discovery quietly.
            ex.printStackTrace();
        }
    }

    /**
     * Reads the ports configured for this discovery and filters them with an nmap scan of this IP.
     * Each remaining key is a resource type and each value the text of a port list, for example
     * "80,8080", which becomes [80,8080]. One PerformRemoteDiscovery task per key is scheduled to
     * start now.
     */
    public void getDefaultPortsAndDoRemoteDiscovery(long resourceID) {

        Properties portDetails = discUtil.getPortsForThisDiscoveryID(String.valueOf(this.discoveryID));
        portDetails = NMapUtil.doNmapScanningForUserConfiguredPorts(this.ipAddress, portDetails);
        Enumeration e = portDetails.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String val = portDetails.getProperty(key);
            try {
                // Malformed port text throws JSONException. That is printed, and the loop moves on
                // to the next type.
                JSONArray portsJsonArray = new JSONArray("[" + val + "]");
                String type = discUtil.getResourceTypeAsPerReqFormat(key);
                Properties props = new Properties();
                props.setProperty("IPADDRESS", ipAddress);
                props.put("PORTCOLLECTION", portsJsonArray);
                props.setProperty("TYPE", type);
                props.put("discInstance", disc);
                props.setProperty("discoveryID", String.valueOf(this.discoveryID));
                props.setProperty("credentialListAsString", credentialListAsString);
                props.put("performDataCollection", dcScheduler);//No I18N
                props.setProperty("resourceID", "" + resourceID);//No I18N
                // Marks the task as coming from unknown-device handling and lets it continue after
                // application discovery, with the given resourceID, which may be -1.
                props.setProperty("addedTrough", "UnknownDevices");
                props.put("continueAfterAppDiscovery", Boolean.TRUE);
                remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
            } catch (JSONException e2) {
                e2.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
