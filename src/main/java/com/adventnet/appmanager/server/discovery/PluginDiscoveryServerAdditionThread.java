/*
 * Handles one IP address during plugin-based discovery: it pings the host, registers it as a
 * monitored server if needed, and then queues remote application discovery tasks on a shared
 * executor. If the host is already monitored, run records it in DISCOVEREDDEVICESINFO through
 * Discovery and may start application discovery. Otherwise run adds it as a Node, inserts the
 * device row, places it in the unmanaged cache, resets its downtime uptime, sets a description and
 * audit entry, and may start application discovery. Application discovery takes the static default
 * port map, optionally narrows it to the process list, scans it, and submits one
 * PerformRemoteDiscovery per application type in the configured order. Static counters and helpers
 * are shared by all instances.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.Node;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;

public class PluginDiscoveryServerAdditionThread implements Runnable {

    long discoveryID = -1;
    String ipAddress = "";
    /**
     * Shared by every instance and by static code; holds no per-address state here.
     */
    static DiscoveryUtil discUtil = new DiscoveryUtil();
    /**
     * Single Discovery shared by all threads; its already-added monitor details are loaded once in
     * the static block and consulted in run.
     */
    private static Discovery disc = new Discovery();
    public static Discovery getDisc() {
        return disc;
    }
    ADMUtil admUtil =  new ADMUtil();
    Scheduler performDataCollection;
    /**
     * Map from application type to its default ports, loaded once at class initialization and
     * shared read-only by all instances.
     */
    private static Properties portDetails;
    ExecutorService executorService;
    ArrayList<String> processList;

    public static Properties getPortDetails() {
        return portDetails;
    }
    private static int totalApplicationsAdded = 0;
    /**
     * Upper limit on applications added, compared by checkForApplicationAddition.
     */
    private static int totalApplicationsTobeAdded;
    private static int totalServersAdded = 0;
    /**
     * Application types in the order their discovery tasks are submitted; types missing from this
     * list are never submitted.
     */
    private static List<String> orderOfApplicationsToBeAdded;
    static{
        // Runs once when the class is initialized; if any step throws, the exception is only
        // logged and the later static fields remain null or zero.
        try   {
            portDetails = discUtil.getDefaultPortDetails(); // will give the list of only ports which can be selected for remote application discovery.
            totalApplicationsTobeAdded = AMAutomaticPortChanger.getTotalServerToAddForPluginDiscovery();
            // The configured order is a comma-separated string, e.g. "a,b" gives the list [a, b].
            orderOfApplicationsToBeAdded = Arrays.asList(AMAutomaticPortChanger.getOrderOfApplicationsToBeAdded().split(","));
            disc.setAlreadyAddedMonitorDetails();
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            if(errorMessage != null){
                AMLog.logDiscoveryInfo("Plugin Discovery : Exception occured in the static block of PluginDiscoveryServerAdditionThread : error message is : " + errorMessage);
            }else{
                AMLog.logDiscoveryInfo("Plugin Discovery : Exception occured in the static block of PluginDiscoveryServerAdditionThread.");
            }
        }


    }
    public static List<String> getOrderOfApplicationsToBeAdded(){
        return orderOfApplicationsToBeAdded;
    }
    private Map<String, String> hostCredentials;
    /**
     * processList being null means discovery is not process-based; hostCredentials may be null and
     * then the Exchange and Active Directory tasks are skipped.
     */
    public PluginDiscoveryServerAdditionThread(long discoveryID,String ipAddress, ExecutorService executorService, ArrayList<String> processList,Map<String, String> hostCredentials,Scheduler performDataCollection) {
        this.discoveryID=discoveryID;
        this.ipAddress=ipAddress;
        this.executorService = executorService;
        this.processList = processList;
        this.hostCredentials=hostCredentials;
        this.performDataCollection=performDataCollection;

    }

    @Override
    public void run() {
        String deviceName="";
        // Nothing at all is done for a host that fails the ping, apart from logging.
        if(discUtil.pingTest(ipAddress)){
            //check the server is already added or not, if already added simple app addition.
            deviceName = discUtil.getDeviceName(ipAddress);
            Map<String, String> monDetails = disc.getMonitorDetails(ipAddress);
            // A non-empty monitor detail map means the server is already monitored, so only
            // application discovery follows.
            if(monDetails != null && !monDetails.isEmpty()){                                                                 // server already added
                AMLog.logDiscoveryInfo("Plugin Discovery : Server already added, IpAddress : " + ipAddress + ", DeviceName : " + deviceName + ", Hence initiating Application discovery.");
                // If no resource matches the device name, the already-added host is neither
                // recorded nor scanned.
                if(DBUtil.getResourceIdForResourceName(deviceName)!=null){
                    long resourceID = Long.parseLong(DBUtil.getResourceIdForResourceName(deviceName));
                    discUtil.populateDiscoveredDevicesInfo(discoveryID,Arrays.asList(ipAddress));
                    Properties updateDiscDevicesInfo = new Properties();
                    // The resource ID is narrowed to int for the type lookup, so the type is only
                    // correct for IDs within int range.
                    updateDiscDevicesInfo.setProperty("type", DBUtil.getTypeName((int)resourceID));
                    updateDiscDevicesInfo.setProperty("devName",deviceName);
                    updateDiscDevicesInfo.setProperty("ipAddress", ipAddress);
                    updateDiscDevicesInfo.setProperty("discoveryID", ""+discoveryID);
                    updateDiscDevicesInfo.setProperty("resourceID", ""+resourceID);
                    if(processList != null){
                        updateDiscDevicesInfo.setProperty("app_discovery_mode", "2");                                        // Plugin-Process based
                    }else{
                        // Mode 3 marks non-process-based plugin discovery;
                        // insertAddedServersUnderDevicesInfoTable applies the same 2 or 3 rule.
                        updateDiscDevicesInfo.setProperty("app_discovery_mode", "3");
                    }
                    disc.updateDiscoveredDevicesInfo(updateDiscDevicesInfo);
                    // Application discovery runs only when the plugin discovery type is "enable",
                    // in any letter case.
                    if(PluginUtil.getPluginDiscoveryType().equalsIgnoreCase("enable")){
                        getDefaultPortsAndDoRemoteDiscovery(resourceID);
                    }
                }

            }else{                                                                              // server need to add
                Properties credProps = new Properties();
                credProps.setProperty("DeviceType", "Node");
                credProps.setProperty("DisplayName", deviceName);
                credProps.setProperty("IpAddress", ipAddress);
                // isNew must be "true" for plugin-discovered servers to be added.
                credProps.setProperty("isNew", "true"); // should be true if want to add plugin discovered servers
                Node addedNode = null;
                addedNode =disc.addServersForAD(credProps); // server addition

                HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
                // The new server's resource ID is looked up by display name after the addition; -1
                // means it was not found and all follow-up steps are skipped.
                long resourceID = hostDiscoveryHandler.getAMMID(deviceName,"Node");
                if(resourceID != -1){
                    insertAddedServersUnderDevicesInfoTable(deviceName, resourceID);
                    try{
                        // Any exception from here on skips the remaining steps, including the
                        // server count increment.
                        DataCollectionControllerUtil.updateUnManageMonitors(null, String.valueOf(resourceID)); // Data Collection Controller Method for adding server in Un-Manage Cache.
                        updateAmMoDowntimeData(resourceID);
                        if(DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceID, "Added via Automatic server discovery")){
                            AMLog.logDiscoveryInfo("Plugin Discovery : Description successfully updated for server : " + ipAddress);
                        }else{
                            AMLog.logDiscoveryInfo("Plugin Discovery : Description updation failed for server : " + ipAddress);
                        }
                        DiscoveryUtil.addAuditForPluginDiscoveredMonitors(resourceID, deviceName, "Node", "am.webclient.autodiscovery.auditmessage");
                        if(PluginUtil.getPluginDiscoveryType().equalsIgnoreCase("enable")){
                            getDefaultPortsAndDoRemoteDiscovery(resourceID);
                        }
                        // Counted only after the steps above finished without an exception.
                        updateTotalServersAdded();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }else {
            AMLog.logDiscoveryInfo("Plugin Discovery : Ping test failed for IpAddress : " + ipAddress);
        }

    }

    /**
     * Clears UPTIME for the resource when it is non-zero; no row or an UPTIME already at 0 leaves
     * the table unchanged, and the finally block still closes both statements after the early
     * return.
     */
    public void updateAmMoDowntimeData(long resourceId){
        ResultSet rs = null;
        PreparedStatement ps  = null;
        PreparedStatement ps2  = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("SELECT UPTIME FROM AM_MO_DowntimeData WHERE RESID = ?");
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                if(rs.getLong("UPTIME") == 0){
                    return;                                                                         // No need to update DowntimeData Table
                }else{                                                                              // Need to update
                    ps2 = AMConnectionPool.getPreparedStatement("update AM_MO_DowntimeData set UPTIME = ? WHERE RESID = ?");
                    ps2.setLong(1, 0);
                    ps2.setLong(2, resourceId);
                    AMConnectionPool.executeUpdateStmt(ps2);
                    AMLog.logDiscoveryInfo("Updating AM_MO_DowntimeData table with UPTIME = 0 for ResourceId : " + resourceId + " and DiscoveryId : " + discoveryID);

                }
            }
        }catch (Exception e) {
            AMLog.logDiscoveryInfo("Exception occurred while inserting data into AM_MO_DowntimeData table for ResourceId : " + resourceId + " and DiscoveryId : " + discoveryID);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closePreparedStatement(ps2);
        }
    }
    /**
     * Records a newly added server for this discovery run with status "Added as Unknown" and the
     * unknown-monitor icon; the row's MODTIME is the current time in milliseconds, written into
     * the SQL text rather than bound.
     */
    public void insertAddedServersUnderDevicesInfoTable(String deviceName, long resourceId){

        try {
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME,APP_DISCOVERY_MODE) values (?,?,?,?,?,?,'"+System.currentTimeMillis()+"',?)");
            ps.setLong(1, discoveryID);
            ps.setString(2, ipAddress);
            ps.setString(3, deviceName);
            ps.setLong(4, resourceId);
            ps.setString(5, "Added as Unknown");
            ps.setString(6, "/images/icon_monitors_unknown.gif");
            int appDiscoveryMode;
            // Process-based discovery uses mode 2, otherwise 3, matching the update path in run.
            if(processList != null){
                appDiscoveryMode = 2;
            }else{
                appDiscoveryMode =  3;
            }
            ps.setInt(7, appDiscoveryMode);
            AMConnectionPool.executeUpdateStmt(ps);
        }catch (Exception e) {
            AMLog.logDiscoveryInfo("Exception occurred while inserting data into DISCOVEREDDEVICESINFO table for ResourceId : " + resourceId + " and DiscoveryId : " + discoveryID);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Builds the candidate ports for this host and submits discovery tasks without waiting for
     * them to finish.
     */
    public void getDefaultPortsAndDoRemoteDiscovery(long resourceID){

        // Ports of applications already known for this resource, used below to drop applications
        // that are already added.
        Properties hostapplns = admUtil.getAllPorts(resourceID+"");
        //portDetails will contain the port details of all applications.
        Properties eachServerPortDetails = portDetails;
        if(processList != null){
         eachServerPortDetails = filterProcessList();
        }
        //eachServerPortDetails contains all the ports which are based on process list.
        eachServerPortDetails=NMapUtil.doNmapScanningForUserConfiguredPorts(ipAddress,eachServerPortDetails);
        try{
            // Exchange and Active Directory tasks are queued only when the host credentials flag
            // them with "true"; they get port -1, no port collection, a fresh Discovery and
            // continueAfterAppDiscovery set to false.
            if(hostCredentials!=null && hostCredentials.containsKey("isExchange") && hostCredentials.get("isExchange").equalsIgnoreCase("true")){
                Properties props=new Properties();
                props.setProperty("IPADDRESS", ipAddress);
                props.setProperty("TYPE", "Exchange-server");
                props.put("discInstance", new Discovery());
                props.setProperty("credentialListAsString","");
                props.setProperty("addedTrough", "knownFromNetstat");
                props.setProperty("isMonitorProcessBased","true");
                props.put("continueAfterAppDiscovery", Boolean.FALSE);
                props.put("hostCredentials", hostCredentials);
                props.setProperty("PORT", "-1");
                props.put("performDataCollection", performDataCollection);
                executorService.execute(new PerformRemoteDiscovery(props));
            }
            if(hostCredentials!=null && hostCredentials.containsKey("isAD") && hostCredentials.get("isAD").equalsIgnoreCase("true")){
                Properties props=new Properties();
                props.setProperty("IPADDRESS", ipAddress);
                props.setProperty("TYPE", "ActiveDirectory");
                props.put("discInstance", new Discovery());
                props.setProperty("credentialListAsString","");
                props.setProperty("addedTrough", "knownFromNetstat");
                props.setProperty("isMonitorProcessBased","true");
                props.put("continueAfterAppDiscovery", Boolean.FALSE);
                props.put("hostCredentials", hostCredentials);
                props.setProperty("PORT", "-1");
                props.put("performDataCollection", performDataCollection);
                executorService.execute(new PerformRemoteDiscovery(props));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Iterates in configured order so tasks are submitted in that order; a type in the scanned
        // map but absent from the order list is skipped.
        for(String applicationsFromOrder : orderOfApplicationsToBeAdded){
            String key;
            if(eachServerPortDetails.containsKey(applicationsFromOrder)){
                key = applicationsFromOrder;
                            String val = eachServerPortDetails.getProperty(key);
                            // Removes ports of applications already added on this host; an empty
                            // result means nothing is left to discover for this type.
                            val = discUtil.removingAlreadyAddedApplicationFromRemoteDiscovery(val, ipAddress,discoveryID,hostapplns);
                            if(val.length() > 0) {
                                try {
                                    // The port string is wrapped in brackets to parse as a JSON
                                    // array, e.g. "80,8080" becomes [80,8080]; a parse failure
                                    // skips only this type.
                                    JSONArray portsJsonArray = new JSONArray("[" + val + "]");
                                    String type = discUtil.getResourceTypeAsPerReqFormat(key);

                                    Properties props = new Properties();
                                    props.setProperty("IPADDRESS", ipAddress);
                                    props.put("PORTCOLLECTION", portsJsonArray);
                                    props.setProperty("TYPE", type);
                                    // These tasks share the static Discovery, unlike the Exchange
                                    // and Active Directory tasks above.
                                    props.put("discInstance", disc);
                                    props.setProperty("discoveryID", String.valueOf(discoveryID));
                                    props.setProperty("credentialListAsString","");
                                    props.put("performDataCollection", performDataCollection);
                                    props.setProperty("resourceID", "" + resourceID);

                                    props.setProperty("addedTrough", "UnknownDevices");
                                    props.put("continueAfterAppDiscovery", Boolean.TRUE);
                                    props.put("from", "auto discovery");
                                    if(hostCredentials!=null){
                                        props.put("hostCredentials", hostCredentials);
                                    }
                                    executorService.execute(new PerformRemoteDiscovery(props));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }
            }

        }
        // Runs right after the tasks are submitted, not after they complete.
        discUtil.addingRemainingAlreadyAddedDevicesToServiceInfo(ipAddress,discoveryID,hostapplns);
    }
    /**
     * Keeps only the types whose name appears in the process list, compared with equals;
     * "iis-server" is looked up as "IIS", so a process list of [IIS] keeps the "iis-server" entry
     * under its original key.
     */
    private Properties filterProcessList(){
        Properties processDetailsFromProcessList = new Properties();
        Enumeration e = portDetails.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String ports = portDetails.getProperty(key);
            String tempKey = key;  // As key is used for key search in plugin the service name is changed.
            if(key.equalsIgnoreCase("iis-server")){
                tempKey = "IIS";
            }
            if(processList.contains(tempKey)){                      // if process list contains this application
                processDetailsFromProcessList.setProperty(key, ports);
            }
        }
        return processDetailsFromProcessList;
    }
    /**
     * Locks on this class, while the application counter uses the PerformRemoteDiscovery class
     * lock.
     */
    public static synchronized void updateTotalServersAdded(){
        totalServersAdded++;
    }
    public static void updateTotalApplicationsAdded(){
        // Uses the same lock as checkForApplicationAddition so the count and the limit check see a
        // consistent value.
        synchronized (PerformRemoteDiscovery.class){
            totalApplicationsAdded++;
        }
    }
    /**
     * Returns true while fewer applications have been added than the limit, e.g. with a limit of
     * 10, 9 added gives true and 10 gives false.
     */
    public static boolean checkForApplicationAddition(){
        synchronized (PerformRemoteDiscovery.class){
            if(totalApplicationsAdded < totalApplicationsTobeAdded){
                return true;
            }
        }
        return  false;
    }
    /**
     * Resets the shared count without taking the PerformRemoteDiscovery lock that the other
     * application-counter methods use.
     */
    public static void clearTotalApplicationsAdded(){
        totalApplicationsAdded = 0;
    }
    public static void clearTotalServersAdded(){
        totalServersAdded = 0;
    }
    public static int getTotalApplicationsAdded() {
        return totalApplicationsAdded;
    }

    public static int getTotalServersAdded() {
        return totalServersAdded;
    }
}
