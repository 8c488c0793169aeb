/*
 * Processes one address that answered an SNMP probe during auto discovery, as a task run on a
 * scheduler thread. The constructor copies a Properties bag into fields. run() first checks
 * whether the address is already monitored. It then tests credentials: WMI for Windows-type
 * devices when the APM host runs Windows, CLI otherwise, trying the existing credential first and
 * the selected credential list after that. The outcome decides whether the device is added as an
 * SNMP or a non-SNMP object, cached for device selection, counted and recorded as an
 * already-monitored parent, or excluded. The last stage either schedules port discovery at once or
 * looks up the resource ID, maps the credential, and schedules port discovery and data collection.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.hostresources.datacollection.HostSnmpDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.FoundFilterList;
import com.adventnet.nms.topodb.Node;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Class handles the newly found SNMP devices in Auto Discovery scan mode.
 */
public class SNMPResponseHandler implements Runnable {

    /**
     * Per-address inputs copied from the constructor's Properties; they are not changed after
     * construction.
     */
    String ipAddress = "";
    String credentialListAsString = "";
    String netmask = "";
    boolean isAPMRunningInWindowsMachine = false;
    long discoveryID = -1;
    Properties credProps = null;
    JSONObject portsMap = null;
    
    /**
     * These helpers are created in run(), not in the constructor, so they stay null until the task
     * executes.
     */
    DiscoveryUtil discUtil = null;
    Discovery disc = null;
    ADMUtil admUtil = null;
    HostDiscoveryHandler hostDiscoveryHandler = null;
    /**
     * The SNMP response for this address. getDeviceType reads its variables 0 and 1, and
     * getPropsForSNMPNode picks the SNMP version from it.
     */
    SnmpPDU pdu;
    Scheduler portsDiscoverySchedule;
    Scheduler dcScheduler;
    Scheduler remoteSchedule;
    CredentialManagerUtil credUtil = null;

    /**
     * Expects string entries discoveryID, ipAddress, netmask, credentialListAsString and
     * isAPMRunningInWindowsMachine, plus object entries of the cast types. A missing discoveryID
     * or isAPMRunningInWindowsMachine throws here, and an object of the wrong type throws
     * ClassCastException.
     */
    public SNMPResponseHandler(Properties snmpProps) {
    	discoveryID = Long.parseLong(snmpProps.getProperty("discoveryID"));
    	ipAddress = snmpProps.getProperty("ipAddress");
    	netmask = snmpProps.getProperty("netmask");
    	credentialListAsString = snmpProps.getProperty("credentialListAsString");
    	isAPMRunningInWindowsMachine = Boolean.valueOf(snmpProps.get("isAPMRunningInWindowsMachine").toString());
    	disc = (Discovery)snmpProps.get("discInstance");
    	portsDiscoverySchedule = (Scheduler)snmpProps.get("portSchedule");
    	dcScheduler = (Scheduler)snmpProps.get("dcSchedule");
    	remoteSchedule = (Scheduler)snmpProps.get("remoteSchedule");
    	pdu = (SnmpPDU)snmpProps.get("pdu");
    	credProps = (Properties)snmpProps.get("credProps");
    	portsMap = (JSONObject)snmpProps.get("portsMap");
    	
    	
    }

    /**
     * Runs the whole pipeline for one address. Each try block catches and prints its own
     * exceptions, so a failure in one stage lets the later stages run with whatever values were
     * set so far.
     */
    @Override
    public void run() {
    	
    	AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + ipAddress + " Inside SNMPResponse Handler");
    	discUtil = new DiscoveryUtil();
        admUtil = new ADMUtil();
        hostDiscoveryHandler = new HostDiscoveryHandler();
        credUtil = new CredentialManagerUtil();
    	
    	// Values that will change for each ipaddress
        long resourceID = -1;
        // A value of -1 means no credential is known. It is replaced by the existing
        // credential-manager ID, or by the ID of the credential that added the node, and is
        // checked before mapping.
        long credentialID = -1;
        boolean wmiPassed = false,cliPassed = false,isSNMP = false;
        String errorMsgWMI = null;
        String errorMsgCLI = null;
        Node addedNode = null;
        Properties credentialsProps = new Properties();
        Properties argsProp = new Properties();
        String newType = "";
        String snmpPort = "";
        String deviceName = "";
        String deviceType = "";
        boolean isAlreadyAdded = false;
        boolean usedCM = false;
        String displayName = "";
    	// Stays null for new addresses. It is only read in the isAlreadyAdded branches below.
    	Properties existingCredProps = null;

        // If this block throws, deviceType can stay "". That value fails the "windows" prefix
        // test, so the address falls through to the CLI path.
        try{
        	
	        Map<String, String> monDetails = disc.getMonitorDetails(ipAddress);
	        // A non-empty map means the address is already a monitored resource. Its name, type,
	        // ID and stored credential are reused instead of probing.
	        if (!(monDetails == null || monDetails.isEmpty())) {
	        	
	        	isAlreadyAdded = true;
	            deviceName = monDetails.get("RESOURCENAME");
	            deviceType = monDetails.get("TYPE");
	            resourceID = Long.parseLong(monDetails.get("RESOURCEID"));
	            displayName = monDetails.get("DISPLAYNAME");
	            existingCredProps = discUtil.getCredentialForResourceID(String.valueOf(resourceID));
	            // A missing credentialID defaults to -1, so usedCM is true only when the resource
	            // points at a stored credential ID.
	            credentialID = Long.valueOf(existingCredProps.getProperty("credentialID","-1"));
	            usedCM = credentialID != -1 ? true : false;
	            
	        } else {
	        	
	        	// New address: the name comes from DiscoveryUtil and the type from the PDU's
	        	// object ID.
	        	deviceName = discUtil.getDeviceName(ipAddress);
	        	deviceType = getDeviceType(ipAddress,pdu);
	        }
        } catch(Exception e) {
    		e.printStackTrace();
    	}
        
        try {
        	
            if ("Node".equalsIgnoreCase(deviceType)) {
            	
                deviceType = "Windows 7"; //Assuming that the node will be a windows machine and then update it if it is not
            }
            
            // WMI is tried only when both conditions hold. For example, a "Node" device on a
            // non-Windows APM host becomes "Windows 7" above but still takes the CLI branch below.
            if (deviceType.toLowerCase().startsWith("windows") && isAPMRunningInWindowsMachine) {
            	
            	argsProp.setProperty("ipAddress", ipAddress);
                // The existing credential is held as properties on the resource, not as an ID, so
                // those properties are passed directly for checking.
                if(isAlreadyAdded && !usedCM ) {
                	
                	AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + " credId==>" + credentialID);
                	
                	credentialsProps = discUtil.checkWMICredentials(argsProp,existingCredProps);
                	wmiPassed = Boolean.valueOf(credentialsProps.getProperty("isWMIPassed","false"));
                	
                } else if (isAlreadyAdded && usedCM) {
                	
                	AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + " credId==>" + String.valueOf(credentialID));
                	
                	argsProp.setProperty("credListStr", String.valueOf(credentialID));
                	credentialsProps = discUtil.checkWMICredentials(argsProp);
                	wmiPassed = Boolean.valueOf(credentialsProps.getProperty("isWMIPassed","false"));
                }
                
                // Reached for every new address, and for an existing one whose own credential
                // failed. argsProp is rebuilt so the earlier credListStr is replaced by the
                // selected list. errorMsgWMI is only ever set from this attempt.
                if(!wmiPassed) {
                	
                	String msg = (isAlreadyAdded) ? " existing credential failed. Applying selected credentials==>" : " credId==>";
                	AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + msg + credentialListAsString);
                	
                	argsProp = new Properties();
                	argsProp.setProperty("ipAddress", ipAddress);
                	argsProp.setProperty("deviceType", deviceType);
    	    		argsProp.setProperty("credListStr", credentialListAsString);
    	    		
    	    		credentialsProps = discUtil.checkWMICredentials(argsProp);
                	// WMI results carry their error under "errMsg", while CLI results use
                	// "ErrorMsg".
                	errorMsgWMI = credentialsProps.getProperty("errMsg");
                	wmiPassed =  Boolean.valueOf(credentialsProps.getProperty("isWMIPassed","false"));
                }
            }
            else {
            	
            	argsProp = new Properties();
            	argsProp.setProperty("ipAddress", ipAddress);
            	// The CLI check always receives "Linux" as the device type, whatever type was
            	// detected, together with the ports map.
            	argsProp.setProperty("deviceType", "Linux");
	    		argsProp.put("portsMap", portsMap);
            	
            	if(isAlreadyAdded && !usedCM ) {
            		
            		AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + " credId==>" + credentialID);
            		
            		// existingCredProps is modified in place: the detected type and the IP are
            		// added, and CREDENTIALTYPE is copied from MODE before the check.
            		existingCredProps.setProperty("deviceType", deviceType);
            		existingCredProps.setProperty("ipAddress", ipAddress);
            		existingCredProps.setProperty("CREDENTIALTYPE", existingCredProps.getProperty("MODE"));
            		
            		credentialsProps = discUtil.checkCLICredentials(argsProp, existingCredProps);
                	// No default is given here, but Boolean.valueOf(null) is false, so a missing
                	// key counts as a failure.
                	cliPassed = Boolean.valueOf(credentialsProps.getProperty("isCLIPassed"));
                	
                } else if (isAlreadyAdded && usedCM) {
                	
                	AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + " credId==>" + credentialID);
                	argsProp.setProperty("credListStr", String.valueOf(credentialID));
                	credentialsProps = discUtil.checkCLICredentials(argsProp);
                	cliPassed = Boolean.valueOf(credentialsProps.getProperty("isCLIPassed"));
                }
            	
            	if (!cliPassed) {
            		
            		String msg = (isAlreadyAdded) ? " existing credential failed. Applying selected credentials==>" : " credId==>";
            		AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " isAlreadyAdded==>" + isAlreadyAdded + msg + credentialListAsString);

		    		argsProp = new Properties();
		    		argsProp.setProperty("credListStr", credentialListAsString);
		    		argsProp.setProperty("ipAddress", ipAddress);
		    		argsProp.setProperty("deviceType", "Linux");
		    		argsProp.put("portsMap", portsMap);
		    		
	    			credentialsProps = discUtil.checkCLICredentials(argsProp);
	    			errorMsgCLI = credentialsProps.getProperty("ErrorMsg");
	        		cliPassed =  Boolean.valueOf(credentialsProps.getProperty("isCLIPassed", "false"));
            	}
            }
            // credentialsProps holds the result of the last credential check. The name and IP are
            // added for the later add, caching, ADM and data-collection steps.
            credentialsProps.setProperty("deviceName", deviceName);
            credentialsProps.setProperty("ipAddress", ipAddress);
            
        	
            // There are four outcomes. If neither check passed, the device is added as SNMP or
            // excluded. If a check passed on a new address, it is added as non-SNMP. If a check
            // passed on an existing address with device selection on, it is cached. Otherwise only
            // counters and a parent record are updated.
            if ((!wmiPassed && !cliPassed)) {

            	if(errorMsgWMI != null || errorMsgCLI != null) {
            		
            		// Example: a WMI error "E" and no CLI error give the persisted text "SNMP -
            		// WMI : E".
            		errorMsgWMI = errorMsgWMI != null ? "WMI : " + errorMsgWMI : "";
            		errorMsgCLI = errorMsgCLI != null ? " CLI : " + errorMsgCLI : "";
            		
            		disc.persistFailedIpWithError(ipAddress, "SNMP - " + errorMsgWMI + errorMsgCLI);
                }

                //If conditions satisfied add as SNMP obj
                if (!DBUtil.getGlobalConfigValueasBoolean("enableDiscoveryOfUnknownDevices") && !deviceType.toLowerCase().contains("windows") && !deviceType.toLowerCase().contains("linux")) {

                    // An excluded device only increments the received counter. isSNMP stays false,
                    // and for a new address resourceID stays -1, which routes it to the "Excluded
                    // unknown device" status update later.
                    disc.incrementReqReceivedCounter();
                }
                else {
                    isSNMP = true;
                    Properties deviceProps = getPropsForSNMPNode(deviceName, deviceType);
                    deviceProps.setProperty("isNew", String.valueOf(!isAlreadyAdded));
                    snmpPort = deviceProps.getProperty("snmpport");
                    // The timeout in credProps must be a numeric string; for example, 2 becomes
                    // 120.
                    int timeout = Integer.parseInt(credProps.getProperty("timeout")) * 60;//To convert to seconds
                    deviceProps.setProperty("TIMEOUT", String.valueOf(timeout));
                    deviceProps.setProperty("os", deviceType);
                    deviceProps.setProperty("MODE","SNMP");
                    deviceProps.setProperty("CREDENTIALID",credProps.getProperty("CREDENTIALID"));
                    addedNode = disc.addSNMPObject(deviceProps);
                    
                    
                    newType = deviceType;
                    // The SNMP credential replaces any existing credential ID. Because isSNMP is
                    // now true, this ID gets mapped to the resource later.
                    credentialID =  Long.parseLong(credProps.getProperty("CREDENTIALID")); //For SNMP Devices
                    AMLog.logDiscoveryInfo("##DISCOVERY##"+ discoveryID +" Adding ip "+ipAddress+" as SNMP object from SNMPResponseHandler.");
                }
            } else if(!isAlreadyAdded) {
            	
            	if(errorMsgWMI != null || errorMsgCLI != null) {
            		
            		// Only one message is persisted: the WMI message when WMI passed with an
            		// error, otherwise the CLI message. The WMI text depends on the global
            		// PowerShell setting.
            		if(wmiPassed && errorMsgWMI != null) {
            			
            			boolean isPowershellEnabledForWMI = DBUtil.getGlobalConfigValueasBoolean("enablePowershellForADDMDiscovery");
            			
            			if(isPowershellEnabledForWMI) {
            				
            				disc.persistFailedIpWithError(ipAddress, "WMI: Application discovery failiure: Powershell mode failed. Kindly make sure if you have enabled powershell in both remote and Application manger host machine " + errorMsgWMI);
            				
            			} else {
            				
            				disc.persistFailedIpWithError(ipAddress, "WMI: Application discovery failiure: Kindly enable powershell mode from Admin -> Global Settings and try rediscovering" + errorMsgWMI);
            			}
            			
            		} else if(cliPassed && errorMsgCLI != null) {
            			
            			disc.persistFailedIpWithError(ipAddress, "CLI: Application discovery failiure " + errorMsgCLI);
            		}
            	}
            	
            	
            	credentialsProps.setProperty("isNew", "true");// since we need to add WMI/CLI monitors for the node
            	addedNode = disc.addNonSnmpObject(credentialsProps);
            	// The type and credential ID come from the passing check's result. A non-numeric
            	// credentialID throws here and skips the rest of this block.
            	newType = credentialsProps.getProperty("type");
            	credentialID = Long.parseLong(credentialsProps.getProperty("credentialID"));
            	AMLog.logDiscoveryInfo("##DISCOVERY##"+ discoveryID +" Adding ip "+ipAddress+" as NonSNMP object from SNMPResponseHandler.");
            } else if(disc.isDeviceSelectionEnabled()) {
                // With device selection on, an existing device that passed is only cached, with
                // isNew false. The scheduling block below then queues its port discovery.
                credentialsProps.setProperty("isNew", "false");
                disc.addServerDetailsToCache(credentialsProps);
            } else {
            
                //If already monitored(but not added in current discovery) still we shoud be adding it to server details list.
                
                disc.incrementReqReceivedCounter();
                disc.incrementAddedDeviceCounter();

                // A resourceType present in credProps overrides the detected type for the parent
                // record.
                deviceType = credProps.getProperty("resourceType", deviceType);

                Properties devProps = new Properties();
                devProps.setProperty("deviceName", deviceName);
                devProps.setProperty("deviceType", deviceType);
                devProps.setProperty("ipAddress", ipAddress);
                devProps.setProperty("isNew", "true");

                disc.insertParentIntoParentVsChild(devProps);
            }
            AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + ipAddress + " credentialId::" + credentialID);
	    }
        catch (Exception e) {
            e.printStackTrace();
        }

        // With device selection on, port discovery is queued for this address whatever the outcome
        // above. No resource lookup, credential mapping or data collection happens on this path,
        // and resourceID is not passed on.
        if (disc.deviceSelectionEnabled) {
           
        	
        	Properties portDiscoveryProps = new Properties();
	    		portDiscoveryProps.put("ipAddress", ipAddress);
	    		portDiscoveryProps.put("credProps", credentialsProps);
	    		portDiscoveryProps.put("discInstance", disc);
	    		portDiscoveryProps.put("remoteSchedule", remoteSchedule);
	    		portDiscoveryProps.put("dcScheduler", dcScheduler);
	    		
	    		portDiscoveryProps.setProperty("discoveryID", String.valueOf(discoveryID));
	    		portDiscoveryProps.setProperty("credentialListAsString", credentialListAsString);
	    		portDiscoveryProps.setProperty("isSNMP", String.valueOf(isSNMP));
	    		portDiscoveryProps.setProperty("credentialID", String.valueOf(credentialID));
	    		portDiscoveryProps.setProperty("deviceName", deviceName);
	    		portDiscoveryProps.setProperty("snmpPort", snmpPort);
	    		portsDiscoverySchedule.scheduleTask(new PerformPortDiscovery(portDiscoveryProps), System.currentTimeMillis());
        } 
        else {
            try {
                // True when a node was added in this run, either SNMP (new or existing) or
                // non-SNMP for a new address. Its resource ID must then be looked up by name and
                // type.
                if(isSNMP || (!isAlreadyAdded && (wmiPassed || cliPassed))) {
                	
                    String oldType = addedNode.getType();
                    AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + addedNode.getIpAddress() + " NewDeviceType:: " + newType + " Existing Type:: " + oldType);
                    // Types missing from Discovery.hostProps are looked up, and stored, as "Node".
                    if (!Discovery.hostProps.containsKey(oldType)) {
                    	
                    	AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + addedNode.getIpAddress() + " Device type " + oldType + " is not available in Resource types list");
                        resourceID = hostDiscoveryHandler.getAMMID(deviceName, "Node");
                        addedNode.setType("Node");
                        
                    } else {
                    	
                        resourceID = hostDiscoveryHandler.getAMMID(deviceName, oldType);
                    }
                    AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + addedNode.getIpAddress() + " resourceID (SNMP) ::" +resourceID);
                    
                    // The type is only upgraded from "node". For example, old "Node" with new
                    // "Linux" becomes "Linux", while old "Windows 7" with new "Linux" stays
                    // "Windows 7".
                    if(!newType.equalsIgnoreCase(oldType)) {
            			if(oldType.equalsIgnoreCase("node")) {
            				addedNode.setType(newType);
            			}
                    }
                    
                    // The steps below use the node's final type and name, not the values detected
                    // earlier.
                    deviceType = addedNode.getType();
                    deviceName = addedNode.getName();
                }
                // -1 means no resource was found or added, which happens for an excluded new
                // device or after an earlier failure.
                if (resourceID != -1) {
                	
                	try {
                        Properties updateDiscDevicesInfo = new Properties();
                        updateDiscDevicesInfo.setProperty("type", deviceType);
                        updateDiscDevicesInfo.setProperty("devName", deviceName);
                        updateDiscDevicesInfo.setProperty("ipAddress", ipAddress);
                        updateDiscDevicesInfo.setProperty("discoveryID", ""+discoveryID);
                        updateDiscDevicesInfo.setProperty("resourceID", ""+resourceID);
                        disc.updateDiscoveredDevicesInfo(updateDiscDevicesInfo);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                	
                	credentialsProps.setProperty("discoveryID", ""+discoveryID);
                    credentialsProps.setProperty("id", ""+resourceID);

                    // The credential is mapped only for SNMP adds and new non-SNMP adds. An
                    // existing resource that passed its check keeps its current mapping.
                    if (credentialID != -1 && (isSNMP || !isAlreadyAdded)) {
                    	
                        credUtil.addToCredentialToResourceMap(credentialID, (int)resourceID);
                    } 
                    
                    // Devices whose final type is "node" get no ADM entry, port discovery,
                    // registration or data collection.
                    if(!"node".equalsIgnoreCase(deviceType)) {
                    	
                        admUtil.addToADMDiscoveryInfo(credentialsProps);
                        Properties portDiscoveryProps = new Properties();
	                    portDiscoveryProps.put("ipAddress", ipAddress);
	                    portDiscoveryProps.put("credProps", credentialsProps);
	                    portDiscoveryProps.put("discInstance", disc);
	                    portDiscoveryProps.put("remoteSchedule", remoteSchedule);
	                    portDiscoveryProps.put("dcScheduler", dcScheduler);
	                    
	                    // Unlike the device-selection path, port discovery here also receives the
	                    // resolved resourceID.
	                    portDiscoveryProps.setProperty("resourceID", String.valueOf(resourceID));
	                    portDiscoveryProps.setProperty("discoveryID", String.valueOf(discoveryID));
	                    portDiscoveryProps.setProperty("credentialListAsString", credentialListAsString);
	                    portDiscoveryProps.setProperty("isSNMP", String.valueOf(isSNMP));
	                    portDiscoveryProps.setProperty("credentialID", String.valueOf(credentialID));
	                    portDiscoveryProps.setProperty("deviceName", deviceName);
	                    portDiscoveryProps.setProperty("snmpPort", snmpPort);
	                    portsDiscoverySchedule.scheduleTask(new PerformPortDiscovery(portDiscoveryProps), System.currentTimeMillis());
	                    
                        disc.addResIDToRegisterList(resourceID);

                        //Data collection
                        if (isSNMP) {
                        	
                            // SNMP data collection builds its properties from the added node. The
                            // stored credential rows are merged and formatted only when the lookup
                            // returns a non-empty result.
                            Properties dcProps = discUtil.getPropertiesAsRequiredForHostDataCollection(addedNode, resourceID);
                            dcProps.setProperty("dcClassName", "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection");
                            dcProps.setProperty("credentialPassed", "true");
                            
                            int timeout = Integer.parseInt(credProps.getProperty("timeout"))*60;//To convert to seconds
                            dcProps.setProperty("TIMEOUT", String.valueOf(timeout));
                            Properties credPropsFromDB = credUtil.rowNameVsValue(credentialID);
                            
                            if(credPropsFromDB != null && !credPropsFromDB.isEmpty()){
                            
                                dcProps.putAll(credPropsFromDB);
                                discUtil.formatSNMPProps(dcProps);
                            }
                            
                            AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + ipAddress + " calling PerformDataCollection (SNMP) ");
                            
                            dcScheduler.scheduleTask(new PerformDataCollection(dcProps), System.currentTimeMillis());
                            
                        } else {
                        	
                        	// Existing devices are looked up by display name, and new ones by the
                        	// added node.
                        	Properties dcProps = isAlreadyAdded ? discUtil.getDcProps(displayName, deviceName) : discUtil.getDcProps(addedNode, deviceName);
                            dcProps.setProperty("credentialPassed", "true");
                            // The collection settings are merged into credentialsProps, and that
                            // merged object is what gets scheduled. The task therefore carries
                            // both credentials and collection settings.
                            credentialsProps.putAll(dcProps);

                            AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + ipAddress + " calling PerformDataCollection (WMI/CLI) ");
                            dcScheduler.scheduleTask(new PerformDataCollection(credentialsProps), System.currentTimeMillis());
                        }

                    }
                    // Only resources first added by this run get the discovery description.
                    if(!isAlreadyAdded) {
                    	
                    	DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceID, "Added via Network Discovery");
                    }
                } else { //Excluded unknown device
                	
                    // Already counted as received where it was left out above, or by addObject.
                    Properties updateProps = new Properties();
                    updateProps.setProperty("ipAddress", ipAddress);
                    updateProps.setProperty("discoveryID", String.valueOf(discoveryID));
                    updateProps.setProperty("status","Excluded unknown device");
                    discUtil.updateDiscoveredDevicesInfo(updateProps);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method returns the required properties for an SNMP server.
     *
     * @return deviceProps Properties containing required server properties
     */

    private Properties getPropsForSNMPNode(String deviceName, String deviceType) {
        // Builds the properties used to add an SNMP node. Status polling is off, with SNMP timeout
        // 5, one retry, and the port taken from credProps PORT. Because exceptions are caught, a
        // partly filled object can be returned.
        Properties deviceProps = new Properties();
        try {
        	
            deviceProps.setProperty("name", deviceName);
            deviceProps.setProperty("ipAddress", ipAddress);
            deviceProps.setProperty("isSNMP", "true");
            deviceProps.setProperty("hostNetmask", this.netmask);
            deviceProps.setProperty("netmask", this.netmask);
            deviceProps.setProperty("type", deviceType);
            deviceProps.setProperty("dnsName", ipAddress);	
            deviceProps.setProperty("statusPollEnabled", "false");
            deviceProps.setProperty("displayName", deviceName);
            deviceProps.setProperty("snmpport", credProps.getProperty("PORT"));
            deviceProps.setProperty("snmpTimeout", "5");
            deviceProps.setProperty("snmpRetries", "1");
            // PDU version 3 maps to "v3" with a user and context name, and version 0 maps to "v1".
            // Any other value maps to "v2", which shares the community-string setting with v1.
            if (pdu.getVersion() == 3) {
                deviceProps.setProperty("version", "v3");
                deviceProps.setProperty("userName", credProps.getProperty("snmpUserName"));
                deviceProps.setProperty("contextName", credProps.getProperty("snmpContextName"));
            } else {
                if (pdu.getVersion() == 0) {
                    deviceProps.setProperty("version", "v1");
                } else {
                    deviceProps.setProperty("version", "v2");
                }
                deviceProps.setProperty("community", credProps.getProperty("snmpCommunityString")); //v1 and v2c
            }
            
        } catch (Exception e) {
        	
            e.printStackTrace();
        }
        return deviceProps;
    }

    
    /**
	 * Identifies the device type from pdu response
	 * 
	 * @param ipAddress
	 * @param pdu
	 * @return type device type
	 */
	public String getDeviceType(String ipAddress,SnmpPDU pdu) {
		
		// The device-type mapping comes from the shared static filter list held by DBServer.
		FoundFilterList foundFilterList = DBServer.filterList;
		// The PDU is expected to carry the object ID in variable 1 and the description in variable
		// 0, the values this method logs and maps.
		String oid = pdu.getVariable(1).toString();
		String descr = pdu.getVariable(0).toString();
		
		String type = foundFilterList.getDeviceType(oid);
		
		// Any type containing "windows", in any case, is refined into a specific version using
		// both the object ID and the description.
		if(type.toLowerCase().indexOf("windows") != -1) {
		 
			type = HostSnmpDataCollector.getWindowsVersion(oid, descr);
		}
		
		AMLog.info("SNMPResponseHandler :: getDeviceType :: discoveryId :" + discoveryID + " ipAddress :" + ipAddress + " SysObjectID ::" + oid + " Type recognised : " + type);
		return(type);
	}
}
