/*
 * Runs as a scheduled task that probes one remote host for one application type and turns each
 * service it finds into a monitor or a pending device selection. run takes its collaborators and
 * settings from the shared props, then either takes the process-based path or walks the port list,
 * first reusing a monitor already known on one of those ports and otherwise calling
 * checkForServiceRunning per port, or once for multi-port types. checkForServiceRunning asks
 * RemoteDiscovery whether the service answers, merges that result back into props, and either adds
 * the monitor at once or caches it for later selection. Each monitor added or reused through these
 * paths ends in updateAndStartDc, which queues a PerformDataCollection task on the supplied
 * scheduler.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to perform discovery of remote servers implementing the Runnable Interface.
 *
 */
public class PerformRemoteDiscovery implements Runnable {

    /**
     * props which contains all the details of the application for which remote discovery is to be performed.
     */
    Properties props;
    /**
     * remDisc is the variable to create the instance of RemoteDiscovery to call the discovery methods.
     */
    RemoteDiscovery remDisc = null;
    /**
     * Created fresh in run; the other methods use it to add monitors, check presence, read
     * resource specs and build data collection props, so they depend on run having set it.
     */
    DiscoveryUtil discUtil = null;
    /**
     * disc is the variable to create the instance of the Discovery class for calling the Discovery's method.
     */
    Discovery disc = null;
    /**
     * DiscoveryID is the unique identifier for this discovery.
     */
    long discoveryID = -1;
    /**
     * Host Resource Id of the machine for which the discovery needs to be performed.
     */
    long hostResourceID = -1;
    /**
     * Scheduler taken from props in run; updateAndStartDc queues every data collection task on it.
     */
    Scheduler performDataCollection;
    /**
     * Credential List Used for Discovery.
     */
    String credentialListAsString = "";
    /**
     * Decides in run, port by port, whether a port may be probed at all.
     */
    ADMUtil admUtil = new ADMUtil();
    CredentialManagerUtil credUtil = new CredentialManagerUtil();
    /**
     * Shared singleton that updateAndStartDc uses to record the discovered port, process and
     * resource against this discovery.
     */
    AddToSynchronizedTable syntable = AddToSynchronizedTable.getInstance();
    /**
     * Overwritten in run from props, defaulting to false when the key is absent; when false the
     * per-port loop stops at the first port that yields a running service with a resource.
     */
    boolean continueAfterAppDiscovery = Boolean.TRUE;
    /**
     * Types whose service spans several ports; run probes these once with the whole PORTCOLLECTION
     * instead of once per port.
     */
    public static final List<String> MULTI_PORT_MONITORS = new ArrayList<String>(Arrays.asList(new String[]{"JBOSS-server", "WebSphere-server"}));
    /**
     * Optional map from props; when it holds both username and password, data collection props are
     * built from it instead of the credential list, and the process-based path starts data
     * collection only then.
     */
    Map<String, String> hostCredentials = null;

    /**
     * Constructor to create an instance of this runnable class.
     *
     * @param p properties containing details of the remote application to
     * check for discovery.
     */
    public PerformRemoteDiscovery(Properties p) {
        // The reference is kept, not copied, so every setProperty, put and putAll below, such as
        // PORT and monitorResourceId, changes the caller's Properties object.
        props = p;
    }

    /**
     * Checks the ports in props for a running service of the given type
     * (all ports at once for multi port monitors) and adds the application
     * as a monitor when the service is found.
     */
    public void run() {
        try {
            // The cast expects a Boolean object under this key; any other type throws
            // ClassCastException, which the catch at the end of run absorbs.
            continueAfterAppDiscovery = props.get("continueAfterAppDiscovery") == null ? Boolean.FALSE : (Boolean) props.get("continueAfterAppDiscovery");
            discUtil = new DiscoveryUtil();
            // The Discovery instance must come from the caller; it answers the device selection
            // check, takes the log lines and stores service details and cached applications.
            disc = (Discovery) props.get("discInstance");
            remDisc = new RemoteDiscovery();
            performDataCollection = (Scheduler) props.get("performDataCollection");
            if (props.containsKey("hostCredentials")) {
                hostCredentials = (Map<String, String>) props.get("hostCredentials");
            }
            
            
            // Process-based monitors skip the port logic entirely, so discoveryID and
            // credentialListAsString keep their initial values on that path.
            if (props.containsKey("isMonitorProcessBased")
                    && props.getProperty("isMonitorProcessBased").equalsIgnoreCase("true")) {
                checkForServiceRunningForProcessBasedApplication();
            } else { 
            
            // These must be set before isMonitorExistsInThisPort and checkForServiceRunning, which
            // write discoveryID into service records and pass the credential list to data
            // collection; a missing or non-numeric value throws and ends run through the outer
            // catch.
            discoveryID = Long.parseLong(props.getProperty("discoveryID"));
            hostResourceID = Long.parseLong(props.getProperty("resourceID"));
            credentialListAsString = props.getProperty("credentialListAsString");
            long resourceId = -1;
            JSONArray portCollection = (JSONArray) props.get("PORTCOLLECTION");
            int noOfPorts = portCollection.length();
            boolean canBeAdded = Boolean.TRUE;
            String type = props.getProperty("TYPE");
            // When an enabled monitor of this type already sits on one of the ports, that call has
            // already recorded it and started data collection, so no probing is done.
            if (!isMonitorExistsInThisPort()) {
                if (MULTI_PORT_MONITORS.contains(type)) {
                    // The flag and the full port list stay in props for the single probe; its
                    // result is not inspected, so continueAfterAppDiscovery has no effect for
                    // these types.
                    props.setProperty("multiPortMonitorType", "true");
                    props.put("PORTCOLLECTION", portCollection);
                    Properties returnProps = new Properties();
                    returnProps = checkForServiceRunning();
                } else {
                    for (int i = 0; i < noOfPorts; i++) {
                        try {
                            Properties returnProps = new Properties();
                            // Each entry becomes its string form, e.g. 8080 gives "8080", and is
                            // written to PORT because checkForServiceRunning reads the port from
                            // props, not from an argument.
                            String port = String.valueOf(portCollection.get(i)); // the ports are numbers ("[" + ports + "]")
                            props.setProperty("PORT", port);
                            // A port rejected by the filter is skipped without probing; canBeAdded
                            // is reassigned for every port.
                            canBeAdded = admUtil.filterPorts(props, port);

                            AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + props.getProperty("IPADDRESS") + " INSIDE PERFORMPORT" + continueAfterAppDiscovery + " ::" + props.get("PORTCOLLECTION") + "EACH PORT ::" + port + " ::" + props.getProperty("TYPE") + " :" + props.getProperty("addedTrough") + "   " + canBeAdded);
                            if (canBeAdded) {
                                returnProps = checkForServiceRunning();
                                // resourceId stays -1 unless the monitor was added or found
                                // directly, which happens only with device selection disabled;
                                // with selection enabled the loop therefore never breaks and every
                                // port is probed.
                                resourceId = Long.parseLong(returnProps.getProperty("resourceId", "-1"));
                                boolean isServiceRunning = Boolean.parseBoolean(returnProps.getProperty("isServiceRunning", "false"));
                                // Example: ports [8080, 8443] with the flag false; if 8080 returns
                                // resource 10 and a running service, 8443 is never probed. With
                                // the flag true both are probed.
                                if (resourceId != -1 && isServiceRunning && !continueAfterAppDiscovery) {
                                    AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " BREAKING INSIDE PERFORMPORT" + continueAfterAppDiscovery + " ::" + props.get("PORTCOLLECTION") + "EACH PORT ::" + port + " ::" + props.getProperty("TYPE") + " :" + props.getProperty("addedTrough") + "   " + canBeAdded);
                                    break;
                                }
                                AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " CONTINUE INSIDE PERFORMPORT" + continueAfterAppDiscovery + " ::" + props.get("PORTCOLLECTION") + "EACH PORT ::" + port + " ::" + props.getProperty("TYPE") + " :" + props.getProperty("addedTrough") + "   " + canBeAdded);
                            }
                        } catch (JSONException e) {
                            // Failures are caught inside the loop, so one failing port only skips
                            // that port and the loop moves on to the next.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        } catch (Exception e) {
            // Any failure outside the per-port loop, such as a missing discoveryID or
            // PORTCOLLECTION, ends run here with nothing further probed.
            e.printStackTrace();
        }
    }
    
    /**
     * Function to check for discovery and service running for process based applications
     */
    public Properties checkForServiceRunningForProcessBasedApplication(){
        // Nothing is ever put into this object, so callers receive an empty Properties; the
        // outcome shows only in logs, the added count and scheduled data collection.
        Properties toReturn = new Properties();
        // The probe result is used only for its isServiceRunning flag; unlike
        // checkForServiceRunning, it is not merged into props.
        Properties resultProps = remDisc.checkDiscovery(props);
        String isServiceRunning = resultProps.getProperty("isServiceRunning", "false");
        if(Boolean.parseBoolean(isServiceRunning)){
            String type = props.getProperty("TYPE");
            String hostName = props.getProperty("IPADDRESS");
                // A monitor is added for an ActiveDirectory auto discovery, where short-circuiting
                // skips checkForApplicationAddition, or otherwise only when
                // checkForApplicationAddition returns true.
                if ((props.containsKey("discoveryType")
                    && props.getProperty("discoveryType").equalsIgnoreCase("AutoDiscovery")
                    && type.equalsIgnoreCase("ActiveDirectory")) || PluginDiscoveryServerAdditionThread.checkForApplicationAddition()) {
                    // The result is read through isPingTestPassed, then isAlreadyPresent, then
                    // resourceID; an absent flag falls into the failure log branches.
                    Properties resProps = DiscoveryUtil.addProcessBasedMonitor(hostName,
                            type);
                    if (resProps.containsKey("isPingTestPassed") && resProps.getProperty("isPingTestPassed").equalsIgnoreCase("true")) {
                        if (resProps.containsKey("isAlreadyPresent") && resProps.getProperty("isAlreadyPresent").equalsIgnoreCase("false")) {
                            if (resProps.containsKey("resourceID")) {
                                // The added-applications count rises only for a newly created
                                // monitor that came back with an id.
                                PluginDiscoveryServerAdditionThread.updateTotalApplicationsAdded();
                                String resourceID = resProps.getProperty("resourceID");
                                DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(Long.parseLong(resourceID), "Added via Automatic server discovery");
                                AMLog.logDiscoveryInfo("Auto Discovery : Hostname : " + hostName + ", added successfully with resourceId : " + resourceID);
                                if (hostCredentials != null && hostCredentials.containsKey("username") && hostCredentials.containsKey("password")) {
                                    // The source set on the thread local is read, forwarded and
                                    // cleared by updateAndStartDc.
                                    MyThreadLocal.setSource("PluginAutoDiscovery");
                                    // The port is passed as "-1", which parses as an int in the
                                    // ADM update; discoveryID is still -1 here because run does
                                    // not parse it on this path.
                                    updateAndStartDc(Long.parseLong(resourceID), "-1");
                                }
                            }
                        } else if (resProps.containsKey("isAlreadyPresent") && resProps.getProperty("isAlreadyPresent").equalsIgnoreCase("true")) {
                            if (resProps.containsKey("resourceID")) {
                                AMLog.logDiscoveryInfo("Auto Discovery : Hostname : " + hostName + " is already added with resourceId : " + resProps.getProperty("resourceID"));
                            }
                        } else {
                            AMLog.logDiscoveryInfo("Auto Discovery : Hostname : " + hostName + " , Ping test passed but monitor addition failed.");
                        }
                    } else {
                        AMLog.logDiscoveryInfo("Auto Discovery : Hostname : " + hostName + ", Ping test failed.");
                    }
                }
            }
        return toReturn;
    }
    
    /**
     * Probes the host at the port in props and, when the service answers, adds or reuses a monitor
     * or caches it for device selection. The returned Properties carries isServiceRunning unless
     * an exception occurs, and carries resourceId only on the direct-add path; run reads both with
     * defaults of "false" and -1.
     */
    public Properties checkForServiceRunning() {
        long resourceId = -1;
        Properties toReturn = new Properties();
        AMLog.debug("Here Inside performRD...");
        try {
            String sourceIP = props.getProperty("IPADDRESS");
            JSONArray portCollection = (JSONArray) props.get("PORTCOLLECTION");
            // props is handed to RemoteDiscovery whole; a port reported in its result takes
            // precedence over PORT and is written back before the merge.
            Properties resultProps = remDisc.checkDiscovery(props);
            String isServiceRunning = resultProps.getProperty("isServiceRunning", "false");
            String sourcePort = resultProps.getProperty("port", props.getProperty("PORT"));
            String type = props.getProperty("TYPE");
            props.setProperty("PORT", sourcePort);
            
            // For KVM the props entries are first copied over the result, so on shared keys props
            // keeps its own values; for other types the result's values overwrite those in props.
            // Either way props ends up holding every key of both.
            if ("KVM".equalsIgnoreCase(type)) {
                resultProps.putAll(props);
            }
            props.putAll(resultProps);
                
            if (Boolean.parseBoolean(isServiceRunning)) {
                // AddedVia is set only on the result, which is then passed to the add or presence
                // check calls below.
                resultProps.put("AddedVia", "RemoteDiscovery");
                // With device selection disabled the monitor is created at once; otherwise it is
                // only cached for the user to pick later.
                if (disc.isDeviceSelectionEnabled() == false) {
                    Properties resProps = new Properties();
                     // Application-specific discovery and auto discovery are each gated by
                     // checkForApplicationAddition, while any other source adds unconditionally; a
                     // refused addition is marked with resourceID -1, which skips all later steps.
                     if (props.containsKey("appSpecific") && props.get("appSpecific").equals("MSSQL_discovery")) {
                        if (PluginDiscoveryServerAdditionThread.checkForApplicationAddition()) {
                            resProps = discUtil.toAddPreConfmonitorsWithoutServer(sourceIP, type, sourcePort, resultProps);
                        } else {
                            resProps.setProperty("isAlreadyPresent", "false");
                            resProps.setProperty("resourceID", "-1");
                            AMLog.logDiscoveryInfo("Application specific Discovery : Maximum application addition count exceeded, Hence not adding MSSQL in  " + sourceIP + ", Type : " + type + ", at port :" + sourcePort);
                        }
                    }else if (props.containsKey("from") && props.get("from").equals("auto discovery")) {
                        if (PluginDiscoveryServerAdditionThread.checkForApplicationAddition()) {
                            resProps = discUtil.addMonitorToAPM(sourceIP, sourcePort, type, resultProps);
                        } else {
                            resProps.setProperty("isAlreadyPresent", "false");
                            resProps.setProperty("resourceID", "-1");
                            AMLog.logDiscoveryInfo("Plugin Discovery : Maximum application addition count exceeded, Hence not adding server " + sourceIP + ", Type : " + type + ", at port :" + sourcePort);
                        }
                    } else {
                        resProps = discUtil.addMonitorToAPM(sourceIP, sourcePort, type, resultProps);
                    }
                    boolean isAlreadyPresent = Boolean.parseBoolean(resProps.getProperty("isAlreadyPresent"));
                    // Parsing expects the add call to return resourceID; a missing key throws, the
                    // outer catch takes it, and isServiceRunning is left out of the result.
                    resourceId = Long.parseLong(resProps.getProperty("resourceID"));
                    if (resourceId != -1) {
                        try {
                            // Counting, description, audit and the new-application logs apply only
                            // to a monitor created by this call; an existing one gets only the
                            // service record and data collection below.
                            if (!isAlreadyPresent) {
                                if (props.containsKey("from") && props.get("from").equals("auto discovery")) {
                                    PluginDiscoveryServerAdditionThread.updateTotalApplicationsAdded();
                                    if (PluginUtil.isPlugin()) {
                                        // The source set here is consumed and cleared by
                                        // updateAndStartDc, which passes it into the data
                                        // collection props.
                                        MyThreadLocal.setSource("PluginAutoDiscovery");
                                    }
                                    if (DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceId, "Added via Automatic server discovery")) {
                                        AMLog.logDiscoveryInfo("Plugin Discovery : Description successfully updated for application : " + resourceId + ", type : " + type + ", IpAddress of server : " + sourceIP);
                                    } else {
                                        AMLog.logDiscoveryInfo("Plugin Discovery : Description updation failed for application : " + resourceId + ", type : " + type + ", IpAddress of server : " + sourceIP);
                                    }
                                    DiscoveryUtil.addAuditForPluginDiscoveredMonitors(resourceId, DBUtil.getDisplaynameforResourceID(Long.toString(resourceId)), type, "am.webclient.autodiscovery.auditmessage");
                                } else {
                                    DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceId, "Added via Network Discovery");
                                }
                                 if (props.containsKey("appSpecific") && props.get("appSpecific").equals("MSSQL_discovery")) {
                                    AMLog.logDiscoveryInfo("Application specific Discovery : Application added successfully : RESOURCEID : " + resourceId + "  IpAddress of server :" + sourceIP);
                                }
                                AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:" + props.getProperty("discoveryID") + " IPADDRESS:" + sourceIP + " TYPE:" + type + " PORT: " + sourcePort + " New ApplicationID:" + resourceId);
                                disc.addToLogs(FormatUtil.getString("am.webclient.discovery.devadded.withname.msg", new String[]{type, sourceIP, sourcePort}));
                            } else {
                                AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:" + props.getProperty("discoveryID") + " IPADDRESS:" + sourceIP + " TYPE:" + type + " PORT: " + sourcePort + " Existing ApplicationID:" + resourceId);
                            }
                            // Both new and existing monitors are linked to this discovery through
                            // a service record, then data collection starts at the port actually
                            // found.
                            Properties addServicesInfo = new Properties();
                            addServicesInfo.setProperty("SERVICENAME", type);
                            addServicesInfo.setProperty("SERVICE_RESID", "" + resourceId);
                            addServicesInfo.setProperty("ipAddress", props.getProperty("IPADDRESS"));
                            addServicesInfo.setProperty("discoveryID", "" + discoveryID);
                            disc.addServiceDetailsInDB(addServicesInfo);
                            updateAndStartDc(resourceId, sourcePort);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                    toReturn.setProperty("resourceId", "" + resourceId);
                } else {
                    // Selection mode: for an existing application the resource id is read later
                    // from resultProps under ResourceId.
                    boolean isAlreadyPresent = discUtil.checkApplicationsAlreadyPresent(sourceIP, sourcePort, type, resultProps);
                    if (!isAlreadyPresent) {
                        JSONObject addServiceProps = new JSONObject();

                        addServiceProps.put("IPADDRESS", sourceIP);
                        addServiceProps.put("PORT", sourcePort);
                        addServiceProps.put("TYPE", type);
                        // Credentials, description and the scheduler are removed from the result
                        // before it is stored in the cache; the credential list travels separately
                        // under CREDLIST.
                        resultProps.remove("password");
                        resultProps.remove("username");
                        resultProps.remove("description");
                        resultProps.remove("passphrase");
                        resultProps.remove("performDataCollection");
                        addServiceProps.put("EXTRAPROCESSDETAILS", resultProps);

                        JSONObject addServicesInfoProps = new JSONObject();
                        addServicesInfoProps.put("serviceName", type);
                        addServicesInfoProps.put("ipAddress", sourceIP);
                        addServicesInfoProps.put("discoveryID", "" + discoveryID);
                        JSONObject updateADMDiscoveryInfoProps = new JSONObject();
                        // String concatenation turns a missing PROCESSID into "null" instead of
                        // failing.
                        updateADMDiscoveryInfoProps.put("PROCESSID", "" + props.get("PROCESSID"));
                        Properties serviceDcProps = new Properties();
                        // A copy of props is stripped so the removals leave props itself
                        // untouched; credProps and both scheduler entries go along with the
                        // credentials.
                        serviceDcProps.putAll(props);
                        serviceDcProps.remove("credProps");
                        serviceDcProps.remove("remoteSchedule");
                        serviceDcProps.remove("dcScheduler");
                        serviceDcProps.remove("performDataCollection");
                        serviceDcProps.remove("password");
                        serviceDcProps.remove("username");
                        serviceDcProps.remove("description");
                        serviceDcProps.remove("passphrase");
                        JSONObject serviceDCObj = new JSONObject();
                        serviceDCObj.put("DCPROPS", serviceDcProps);
                        serviceDCObj.put("CREDLIST", credentialListAsString);

                        JSONObject serviceObj = new JSONObject();
                        serviceObj.put("ADD_PROPS", addServiceProps);
                        serviceObj.put("ADD_SERVICESINFO", addServicesInfoProps);
                        serviceObj.put("UPDATE_ADMDISCOVERYINFO", updateADMDiscoveryInfoProps);
                        serviceObj.put("DC_PROPS", serviceDCObj);
                        // Example: sourceIP "srv1", type "JBOSS-server", port "8080" gives the key
                        // "srv1_JBOSS-server_8080"; with port "-1" the key is "srv1_JBOSS-server".
                        String portToAppend = "";
                        if (!sourcePort.equals("-1")) {
                            portToAppend = "_" + sourcePort;
                        }
                        String serviceName = sourceIP + "_" + type + portToAppend;
                        JSONObject appObj = new JSONObject();
                        appObj.put(serviceName, serviceObj);
                        // The cache entry is grouped under the host address and holds what is
                        // needed to add the service, record it and start data collection once it
                        // is selected.
                        disc.addApplicationToCache(sourceIP, appObj);
                        disc.addToLogs(FormatUtil.getString("am.webclient.deviceselection.devdiscovered.withname.msg", new String[]{type, sourceIP, sourcePort}));
                        disc.incrementAddedApplicationsCounter();
                    } else {
                        // A missing ResourceId makes setProperty throw on the null value; the
                        // outer catch then ends the call without setting isServiceRunning.
                        String id = resultProps.getProperty("ResourceId");
                        Properties addServicesInfo = new Properties();
                        addServicesInfo.setProperty("SERVICENAME", type);
                        addServicesInfo.setProperty("SERVICE_RESID", resultProps.getProperty("ResourceId"));
                        addServicesInfo.setProperty("ipAddress", sourceIP);
                        addServicesInfo.setProperty("discoveryID", "" + discoveryID);
                        disc.addServiceDetailsInDB(addServicesInfo);
                        long discoveredAppId = Long.parseLong(id);
                        AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:" + props.getProperty("discoveryID") + " IPADDRESS:" + sourceIP + " TYPE:" + type + " PORT: " + sourcePort + " Existing ApplicationID:" + discoveredAppId);
                    }
                }

            }
            toReturn.setProperty("isServiceRunning", isServiceRunning);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Records the port and resource for the discovery, builds data collection props from props and
     * the credentials, and schedules a PerformDataCollection for the current time on the shared
     * scheduler. It writes monitorResourceId and discInstance into props, so every caller's props
     * changes.
     */
    public void updateAndStartDc(long resourceId, String sourcePort) {
        String sourceIP = "";
        String type = "";
        try {
            sourceIP = props.getProperty("IPADDRESS");
            type = props.getProperty("TYPE");
            if (props.containsKey("PORTCOLLECTION")) {
                // sourcePort must parse as an int; "-1" parses, but a non-numeric value throws
                // here and also skips storing discInstance below.
                syntable.updateADMDiscoveryInfo(sourceIP, Integer.parseInt(sourcePort), resourceId, type, "" + props.get("PROCESSID"), (JSONArray) props.get("PORTCOLLECTION"), discoveryID, true);
            }
            props.put("discInstance", disc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set outside the try so the resource id reaches the data collection props even when the
        // ADM update failed.
        props.setProperty("monitorResourceId", "" + resourceId);
        Properties dcPropsForAppln;
        // Host credentials with both username and password take precedence over the credential
        // list.
        if (hostCredentials != null && hostCredentials.containsKey("username") && hostCredentials.containsKey("password")) {
            dcPropsForAppln = discUtil.getDcPropsForApplicationsWithoutCredentialManager(props, credentialListAsString, hostCredentials);
        } else {
            dcPropsForAppln = discUtil.getDcPropsForApplications(props, credentialListAsString);
        }
        // The source is forwarded once and then cleared, so a later call on the same thread starts
        // without it.
        if (MyThreadLocal.getSource() != null) {
            dcPropsForAppln.put("source", MyThreadLocal.getSource());
            AMLog.logDiscoveryInfo("PerformRemoteDiscovery:updateAndStartDc:resourceId :" + resourceId + " source :" + MyThreadLocal.getSource());
            MyThreadLocal.setSource(null);
        }
        AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " Calling PerformDataCollection:: IP:" + sourceIP + " ResourceType:" + type + " ResourceId:" + resourceId);
        // Scheduled for the current time, so the task runs as soon as the scheduler picks it up.
        performDataCollection.scheduleTask(new PerformDataCollection(dcPropsForAppln), System.currentTimeMillis());
    }

    /**
     * Returns true when an enabled monitor of this TYPE already exists on one of the ports in
     * PORTCOLLECTION, and in that case records it for this discovery and starts its data
     * collection. hostAppList maps a port string to a spec whose first two elements are read as
     * resource id and type.
     */
    private boolean isMonitorExistsInThisPort() {
        boolean toReturn = false;
        String resourceId = "";
        String port = "";
        try {
            // Without a hostAppList nothing is known about the host's ports, so run probes them
            // all.
            if (!props.containsKey("hostAppList")) {
                return false;
            }
            JSONArray portArray = (JSONArray) props.get("PORTCOLLECTION");
            Properties hostAppList = (Properties) props.get("hostAppList");
            // resourceId is declared outside the loop, so a port absent from hostAppList keeps the
            // previous port's id; type is reset to null each time, which keeps such a port from
            // matching.
            for (int i = 0; i < portArray.length(); i++) {
                port = String.valueOf(portArray.get(i));
                String[] resourceSpec = null;
                String type = null;
                if (hostAppList.containsKey(port)) {
                    resourceSpec = discUtil.getResourceSpecs(hostAppList.getProperty(port));
                    resourceId = Objects.isNull(resourceSpec) ? null : resourceSpec[0];
                    type = Objects.isNull(resourceSpec) ? null : resourceSpec[1];
                }
                // A spec whose id is "-1" is skipped.
                if (!resourceId.equalsIgnoreCase("-1")) {
                    Properties processTypeSelected = (Properties) props.get("portDetails");
                    // A match needs the same type as this discovery and that type present in
                    // portDetails; a different or disabled type is only logged and the search goes
                    // on.
                    if (type != null && processTypeSelected != null) {
                        if (!type.equalsIgnoreCase(props.getProperty("TYPE"))) {
                            AMLog.logDiscoveryInfo("PerformPortDiscovery:addKnownPortsAsApplications:discoveryId :" + discoveryID + " Existing resource Type " + type + " and type " + props.getProperty("TYPE") + " are different types port " + port);
                        } else if (processTypeSelected.containsKey(type)) {
                            AMLog.logDiscoveryInfo("PerformRemoteDiscovery:isMonitorExistsInThisPort: discoveryId :" + discoveryID + " Enabled Type " + type + " port " + port + "resource id" + resourceId);
                            toReturn = true;
                            break;
                        } else {
                            AMLog.logDiscoveryInfo("PerformRemoteDiscovery:isMonitorExistsInThisPort: discoveryId :" + discoveryID + " Disabled Type " + type + " port " + port + "resource id" + resourceId);
                        }
                    }
                }
            }

            if (toReturn) {
                AMLog.logDiscoveryInfo("PerformRemoteDiscovery:isMonitorExistsInThisPort true " + port + " " + props.getProperty("TYPE") + " " + props.getProperty("IPADDRESS"));
                // PORT is set to the matching port because updateAndStartDc reads props; e.g. if
                // hostAppList maps "8080" to a spec of this TYPE, PORT becomes "8080" and data
                // collection starts for that resource.
                props.setProperty("PORT", port);
                Properties addServicesInfo = new Properties();
                addServicesInfo.setProperty("SERVICENAME", props.getProperty("TYPE"));
                addServicesInfo.setProperty("SERVICE_RESID", resourceId);
                addServicesInfo.setProperty("ipAddress", props.getProperty("IPADDRESS"));
                addServicesInfo.setProperty("discoveryID", "" + discoveryID);
                disc.addServiceDetailsInDB(addServicesInfo);
                updateAndStartDc(Long.parseLong(resourceId), port);
            }
            return toReturn;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }
}
