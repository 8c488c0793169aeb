/*
 * Checks one candidate server found by automatic discovery. If the server is already monitored, it
 * is recorded against the discovery run; otherwise it is added as a new monitored host. run pings
 * the address first, and an unreachable host only raises the shared failed count. Adding a new
 * host happens while holding the shared DeviceCount monitor, so the limit check and the
 * added-count increment stay together; the new host also gets an AM_HOSTINFO row, an audit entry
 * and a description. When the automatic discovery type is "enable",
 * getDefaultPortsAndDoRemoteDiscovery scans ports and submits one PerformRemoteDiscovery task per
 * matching application type to the shared executor.
 */
package com.adventnet.appmanager.server.framework.rediscovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.discovery.NMapUtil;
import com.adventnet.appmanager.server.discovery.PerformRemoteDiscovery;
import com.adventnet.appmanager.server.discovery.PluginDiscoveryServerAdditionThread;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.Node;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance handles one server. The DeviceCount, executor and scheduler are passed in by the
 * caller and shared; the utility objects are created per instance.
 */
public class ADServerAdditionThread extends Thread {

    /**
     * Read for the keys IpAddress and DisplayName, and also passed whole to addServersForAD and
     * written into log messages.
     */
    private Properties adServerProperties = null;
    /**
     * Ping timeout passed to getExecPingProps; it is static, so every instance uses the same
     * value.
     */
    private static int timeout = 10;
    /**
     * Shared across threads; its monitor also serves as the lock around the whole add sequence in
     * run.
     */
    private DeviceCount deviceCount = null;
    private DiscoveryUtil discUtil = new DiscoveryUtil();
    ADMUtil  admUtil = new  ADMUtil();
    /**
     * Written into every discovered-device record and every remote discovery task, so they are
     * grouped under this run.
     */
    private long discoveryID;
    /**
     * Not used here beyond being handed unchanged to each PerformRemoteDiscovery task.
     */
    Scheduler performDataCollection= null;
    /**
     * Runs the application discovery tasks; this thread submits them and does not wait for them to
     * finish.
     */
    ExecutorService executorService = null;
    
    public ADServerAdditionThread(Properties adServerProperties, DeviceCount deviceCount, long discoveryId, ExecutorService executorService,Scheduler performDataCollection) {
        this.adServerProperties = adServerProperties;
        this.deviceCount = deviceCount;
        this.discoveryID = discoveryId;
        this.executorService = executorService;
        this.performDataCollection = performDataCollection;
    }
    @Override
    public void run() {
        try {
            // Boolean.valueOf is true only for the text "true" in any case, so a missing or other
            // result property counts as down.
            Properties p = AppManagerPing.getExecPingProps(adServerProperties.getProperty("IpAddress"), timeout, "1");
            boolean up = Boolean.valueOf(p.getProperty("result"));

            if (up) {
                // Non-empty monitor details for the IP mean the host is already monitored, so the
                // add branch is skipped.
                Map<String, String> monDetails = PluginDiscoveryServerAdditionThread.getDisc().getMonitorDetails(adServerProperties.getProperty("IpAddress"));
                String ipAddress = adServerProperties.getProperty("IpAddress");

                if (monDetails != null && !monDetails.isEmpty()) {
                    AMLog.logDiscoveryInfo("Auto Discovery : Device : " + adServerProperties.getProperty("DisplayName") + " IpAddress : " + adServerProperties.getProperty("IpAddress") + " is already added. Now performing Application discovery.");
                    // The resource is found by the name stored for this IP, not by the incoming
                    // DisplayName; if no resource ID exists for that name, nothing is recorded and
                    // application discovery does not run.
                    String displayName = DBUtil.getResourceName(ipAddress);
                    if (DBUtil.getResourceIdForResourceName(displayName) != null) {
                        long resourceID = Long.parseLong(DBUtil.getResourceIdForResourceName(displayName));

                        // This creates the discovered-device entry for this run, which
                        // updateDiscoveredDevicesInfo then fills with the type, name and resource
                        // ID.
                        discUtil.populateDiscoveredDevicesInfo(discoveryID, Arrays.asList(new String[]{ipAddress}));
                        Properties updateDiscDevicesInfo = new Properties();
                        updateDiscDevicesInfo.setProperty("type", DBUtil.getTypeName((int) resourceID));
                        updateDiscDevicesInfo.setProperty("devName", displayName);
                        updateDiscDevicesInfo.setProperty("ipAddress", ipAddress);
                        updateDiscDevicesInfo.setProperty("discoveryID", ""+discoveryID);
                        updateDiscDevicesInfo.setProperty("resourceID", ""+resourceID);
                        PluginDiscoveryServerAdditionThread.getDisc().updateDiscoveredDevicesInfo(updateDiscDevicesInfo);
                        // The comparison ignores case, so "Enable" also starts application
                        // discovery for the existing host.
                        if (AMAutomaticPortChanger.getAutoDiscoveryType().equalsIgnoreCase("enable")) {
                            getDefaultPortsAndDoRemoteDiscovery(resourceID, ipAddress);
                        }

                    }
                } else {
                    // The value -1 means this thread added nothing. It is replaced by the real ID
                    // only after every add step has run, so the port scan after the lock covers
                    // only a host added here.
                    long addedResourceID = -1;
                    // The check, the add and the increment run under one monitor. Without it, two
                    // threads could each see room for one more device and both add. The lock is
                    // also held through the database writes and the audit entry.
                    synchronized (deviceCount) {
                    // Once the added count reaches the total (for example, 5 of 5), further
                    // servers are only logged and not added.
                    if(deviceCount.checkAddedAndTotalDeviceCount()){
                    Node addedNode = PluginDiscoveryServerAdditionThread.getDisc().addServersForAD(adServerProperties);
                    if(addedNode != null){
                        HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
                        // A result of -1 means no resource matched the node's name and type. In
                        // that case nothing is counted, recorded or audited, and addedResourceID
                        // stays -1.
                        long resourceID = hostDiscoveryHandler.getAMMID(addedNode.getDisplayName(), addedNode.getType());
                        if (resourceID != -1) {
                            deviceCount.incrementAddedDeviceCount();
                            String deviceName = addedNode.getDisplayName();
                            // ipAddress is replaced with the address stored on the node, so the
                            // records below and the later port scan use that address.
                            ipAddress = addedNode.getIpAddress();
                            String deviceType = addedNode.getType();
                            
                            discUtil.populateDiscoveredDevicesInfo(discoveryID, Arrays.asList(new String[]{ipAddress}));
                            Properties updateDiscDevicesInfo = new Properties();
                            updateDiscDevicesInfo.setProperty("type" , deviceType);
                            updateDiscDevicesInfo.setProperty("devName", deviceName);
                            updateDiscDevicesInfo.setProperty("ipAddress", ipAddress);
                            updateDiscDevicesInfo.setProperty("discoveryID", ""+discoveryID);
                            updateDiscDevicesInfo.setProperty("resourceID", ""+resourceID);
                            // Only the new-host record sets app_discovery_mode; the
                            // already-monitored path leaves it unset.
                            updateDiscDevicesInfo.setProperty("app_discovery_mode" , "3");
                            PluginDiscoveryServerAdditionThread.getDisc().updateDiscoveredDevicesInfo(updateDiscDevicesInfo);
                            
                            Properties serverProperties = new Properties();
                            serverProperties.setProperty("os", deviceType);
                            serverProperties.setProperty("name",deviceName);
                            serverProperties.setProperty("id", "" + resourceID);
                            // A type containing "windows" in any case gets WMI and every other
                            // type gets SSH. The mode also decides the timeout default in
                            // updateAMHostInfoTable.
                            if (addedNode.getType().toLowerCase().contains("windows")) {
                            serverProperties.setProperty("MODE", "WMI");
                        } else {
                            serverProperties.setProperty("MODE", "SSH");
                        }
                        serverProperties.setProperty("DISPLAYNAME", deviceName);
                        // These properties carry no SNMP, telnet or timeout keys, so
                        // updateAMHostInfoTable falls back to its defaults for all of them. Its
                        // return value is ignored.
                        updateAMHostInfoTable(serverProperties);
                        
                        AuditUtil audit = new AuditUtil();
                        String addAutoDiscoveryAuditMessage = "am.webclient.autodiscovery.auditmessage";
                        String hostName = "-";
                        String userName = "-";
                        // The host and user fields are "-". The single message argument reads, for
                        // example, " web01 (Linux, 10001)" for that name, type and ID.
                        audit.addChangestoAudit(182, Long.valueOf(resourceID).longValue(), addAutoDiscoveryAuditMessage, new String[]{" " + addedNode.getDisplayName() + " (" + addedNode.getType() + ", " + resourceID + ")"}, System.currentTimeMillis(), hostName, userName);
                        PreparedStatement ps = null;
                        try {

                            // If this update fails, the error is logged and the add still
                            // completes, with addedResourceID set below.
                            ps = AMConnectionPool.getPreparedStatement("update AM_MANAGEDOBJECT set DESCRIPTION='Added via Automatic server discovery' where RESOURCEID=?");
                            ps.setLong(1, Long.parseLong("" + resourceID));
                            ps.executeUpdate();

                        } catch (Exception e) {
                            AMLog.logDiscoveryInfo("Auto Discovery : Exception occurred while updating description in AM_MANAGEDOBJECT table for ResourceId : " + resourceID);
                            e.printStackTrace();
                        } finally {
                            // Errors from closing the statement are ignored.
                            try {
                                if (ps != null) {
                                    ps.close();
                                }
                            } catch (Exception e) {

                            }
                        }
                        // If an earlier step in this block throws, control goes to the outer catch
                        // in run, so application discovery is skipped for this host.
                        addedResourceID = resourceID;
                    }
                }else{
                        // addServersForAD returned no node, so the server is neither counted nor
                        // recorded.
                        AMLog.logDiscoveryInfo("Auto Discovery : NULL value for addedNode. Server Details : "+adServerProperties);
                    }
                }else{
                    AMLog.logDiscoveryInfo("Auto Discovery : Already "+deviceCount.getTotalDeviceCount() +" devices are added hence getting out of scheduler. Server details : "+adServerProperties);
                }
                    }
                    // Application discovery on the new server only runs when automatic
                    // discovery is set to "enable"; its port scan runs outside the lock.
                    if (addedResourceID != -1 && AMAutomaticPortChanger.getAutoDiscoveryType().equalsIgnoreCase("enable")) {
                        // ipAddress here holds the node's stored address, set during the add.
                        getDefaultPortsAndDoRemoteDiscovery(addedResourceID, ipAddress);
                    }
                }

            } else {
                // The increment is synchronized, so this runs without taking the block lock used
                // for adding; the added count is untouched.
                deviceCount.incrementFailedDeviceCount();
                AMLog.logDiscoveryInfo("Auto Discovery : Server down : " + adServerProperties);
            }
        } catch (Exception e) {
            // Any exception ends this server's handling after the stack trace is printed; the
            // failed count is not raised.
            e.printStackTrace();
        }
    }

    /**
     * Scans the host's ports and reads the ports of applications it already has. For each
     * application type found, in the configured order, it submits a remote discovery task for
     * ports not yet covered, then records the already-added applications. The method returns as
     * soon as the tasks are queued, not when they finish.
     */
    public void getDefaultPortsAndDoRemoteDiscovery(long resourceID, String ipAddress) {
        // The result is keyed by application type, and each value holds that type's ports as
        // comma-separated JSON values without brackets.
        Properties portDetails = NMapUtil.doNmapScanningForUserConfiguredPorts(ipAddress, PluginDiscoveryServerAdditionThread.getPortDetails());
        Properties hostapplns = admUtil.getAllPorts("" + resourceID);
        // Walking the configured order, rather than the scan result, fixes the order in which
        // tasks are submitted; types absent from the scan are skipped.
        for (String applicationsFromOrder : PluginDiscoveryServerAdditionThread.getOrderOfApplicationsToBeAdded()) {

            if (portDetails.containsKey(applicationsFromOrder)) {

                String key = applicationsFromOrder;
                String val = portDetails.getProperty(key);
                 // Removes ports of applications already added on this host; an empty result
                 // leaves nothing to discover for this type.
                 val = discUtil.removingAlreadyAddedApplicationFromRemoteDiscovery(val, ipAddress, discoveryID , hostapplns);
                 if(val.length() > 0){
                    try {
                        // Wrapping in brackets turns "8080,8443" into the array [8080,8443].
                        // Malformed text throws JSONException, and only this type is skipped.
                        JSONArray portsJsonArray = new JSONArray("["+val+"]");
                        String type = discUtil.getResourceTypeAsPerReqFormat(key);
                        Properties props = new Properties();
                        props.setProperty("IPADDRESS", ipAddress);
                        props.put("PORTCOLLECTION", portsJsonArray);
                        props.setProperty("TYPE", type);
                        props.put("discInstance", PluginDiscoveryServerAdditionThread.getDisc());
                        props.setProperty("discoveryID", String.valueOf(discoveryID)); 
                        props.setProperty("credentialListAsString", "");
                        props.put("performDataCollection", performDataCollection);
                        props.setProperty("resourceID", ""+resourceID);
                        props.setProperty("addedTrough", "UnknownDevices");
                        props.put("continueAfterAppDiscovery", true);
                        props.put("from" , "auto discovery");
                        // Execution is asynchronous. A rejected submission is caught by the
                        // generic catch, and only this type is lost.
                        executorService.execute(new PerformRemoteDiscovery(props));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                 }
            }
        }
        // Runs right after submission, not after the tasks complete.
        discUtil.addingRemainingAlreadyAddedDevicesToServiceInfo(ipAddress, discoveryID, hostapplns);
    }
    /**
     * Inserts one AM_HOSTINFO row with the mode, ports, SNMP fields and timeout; the SNMP v3
     * fields stay empty. It returns true even when the insert fails, because errors are only
     * logged.
     */
    public boolean updateAMHostInfoTable(Properties p) {
        try {
            String id = p.getProperty("id");
            String mode = p.getProperty("MODE");
            String snmp = null;
            String snmpUserName = "";
            String snmpContextName = "";
            String snmpSecurityLevel = "";
            String snmpAuthProtocol = "";
            String snmpAuthPassword = "";
            String snmpPrivProtocol = "";
            String snmpPrivPassword = "";
            String snmpcommunity = "";
            String snmpVersion = "";
            snmp = p.getProperty("SNMPPORT");
            snmpVersion = p.getProperty("SNMPVERSION", "V1V2");
            snmpcommunity = p.getProperty("SNMPCOMMUNITY");

            // With no SNMPPORT, port 161 and community "public" are used, overriding any
            // SNMPCOMMUNITY given. The call from run sets neither, so these defaults apply there.
            if (snmp == null) {
                snmp = "161";
                snmpcommunity = "public";
            }
            // A non-empty privateKey or sshPKAuthChecked replaces the community with the marker
            // "keyBasedAuth".
            if ((p.getProperty("privateKey") != null && !p.getProperty("privateKey").equals("")) || (p.getProperty("sshPKAuthChecked") != null && !p.getProperty("sshPKAuthChecked").equals(""))) {
                snmpcommunity = "keyBasedAuth";
            }

            String telnet = p.getProperty("TELNETPORT");
            if (telnet == null) {
                telnet = "23";
            }

            // A missing or non-numeric TIMEOUT leaves -1, because parseInt throws on null or bad
            // text.
            int timeout = -1;
            try {
                timeout = Integer.parseInt(p.getProperty("TIMEOUT"));
            } catch (Exception ex) {
                timeout = -1;
            }
            // WMI timeouts below 120, including the -1 default, become 180; for example, 90
            // becomes 180 and 150 stays 150. SSH hosts keep -1 when no timeout is given.
            if (mode.equalsIgnoreCase("WMI") && timeout < 120) {
                timeout = 180;
            }
            int kerberosStatus = 0;

            // The encoded community and the two passwords go into the SQL text itself, so only
            // twelve of the fifteen inserted values are bound parameters.
            snmpcommunity = DBQueryUtil.encode(snmpcommunity);
            snmpAuthPassword = DBQueryUtil.encodetoBytes(snmpAuthPassword);
            snmpPrivPassword = DBQueryUtil.encodetoBytes(snmpPrivPassword);
            PreparedStatement ps = null;

            try {
                ps = AMConnectionPool.getPreparedStatement("insert into AM_HOSTINFO values(?,?,?,?," + snmpcommunity + ",?,?,?,?,?," + snmpAuthPassword + ",?," + snmpPrivPassword + ",?,?)");
                // A non-numeric id, telnet or SNMP port makes parseLong throw; the catch below
                // logs it and no row is written.
                ps.setLong(1, Long.parseLong(id));
                ps.setString(2, mode);
                ps.setLong(3, Long.parseLong(telnet));
                ps.setLong(4, Long.parseLong(snmp));
                ps.setString(5, snmpVersion);
                ps.setString(6, snmpUserName);
                ps.setString(7, snmpContextName);
                ps.setString(8, snmpSecurityLevel);
                ps.setString(9, snmpAuthProtocol);
                ps.setString(10, snmpPrivProtocol);
                ps.setInt(11, timeout);
                ps.setInt(12, kerberosStatus);


                ps.executeUpdate();

            } catch (Exception e) {
                AMLog.logDiscoveryInfo("Exception occurred while inserting data into AM_HOSTINFO table for ResourceId : " + id);
                e.printStackTrace();
            } finally {
                try {
                    if (ps != null) {
                        ps.close();
                    }
                } catch (Exception e) {

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
    
}
