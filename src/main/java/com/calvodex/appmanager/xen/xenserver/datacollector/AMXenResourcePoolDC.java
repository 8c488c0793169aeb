/*
 * Polls one resource pool of XenServer hosts. It reads the pool row and its member hosts from the
 * database, then connects to the pool master through the XenAPI, falling back to other members
 * when the master is down, in another pool or now a slave. It then syncs the member hosts with the
 * inventory, counts VM power states, stores pool settings, runs root cause analysis and reports
 * the poll's status. initiateDC drives every step in order, and the other methods are private
 * helpers keyed on the resource id, which must be set first. A HashMap of per-host maps keyed by
 * resource id, plus an UPDATED_MESSAGE entry, carries state and errors between steps.
 */
package com.calvodex.appmanager.xen.xenserver.datacollector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.appmanager.xen.xenserver.operation.XenMotionHandler;
import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.calvodex.eum.xen.xenserver.exception.HostNotInPoolException;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.Pool;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.VM;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Implements MGMoPollerInf, so the framework can pass a resource id through setResID and start a
 * poll through initiateDC(HashMap); each instance works on one pool resource id.
 */
public class AMXenResourcePoolDC implements MGMoPollerInf {
    /**
     * Resource id of the pool, -1 until a constructor or setResID sets it; it is cast to int for
     * the RCA, threshold, association and status calls, so it is expected to fit in an int.
     */
    private long resourceid = -1;
    /**
     * Configuration attribute id under which a host's UUID is stored: checkAndInsertHostAsMO
     * writes the UUID under it, and the host lookups and checkUuidExists read it back from the
     * configuration cache and AM_CONFIGURATION_INFO.
     */
    private final int xenhost_uuid_attribute = 15019;
    /**
     * Resource type name of member hosts; it resolves the type id, the AM_ARGS_<typeid> table that
     * holds host connection settings, the monitor class properties and the credential-manager row
     * type.
     */
    private final String xenserver_resourcetype = "XenServerHost";
    /**
     * Set when a poll has usable master info, and read at the end of that branch to log how long
     * discovery and collection took.
     */
    private long collectiontime = -1L;
    /**
     * Gate checked by initiateDC; when false a poll does nothing at all, not even the status
     * update.
     */
    private boolean enabled=true;
    private int availabilityID = 15601;

    protected Scheduler schedular = null;

    public AMXenResourcePoolDC() {

    }

    /**
     * The id must be a decimal string, e.g. "1000123" gives 1000123; any other text makes
     * Long.parseLong throw NumberFormatException.
     */
    public AMXenResourcePoolDC(String id) {
        this.resourceid = Long.parseLong(id);
    }

    @Override
    public void setResID(String id) {
        this.resourceid = Long.parseLong(id);
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled=enabled;
    }

    @Override
    public void initiateDC(HashMap resInfo) {
        int pollInterval = 300;
        try {
            // A missing "pollinterval" entry becomes the text "null" through String.valueOf and
            // fails to parse, as does any non-numeric value, leaving the default of 300 seconds;
            // "600" gives 600.
            pollInterval = Integer.parseInt(String.valueOf(resInfo.get("pollinterval")));
        } catch (NumberFormatException ex) {
        }
        initiateDC(pollInterval);
    }

    /**
     * Runs one full poll. The interval only sets the end of the reported collection window, e.g.
     * 300 seconds gives end = start + 300000 ms. Errors from any step end up as a message in
     * resourceInfo and are reported once by Constants.updateErrors at the bottom.
     */
    public void initiateDC(int pollInterval) {
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside initiateDC : isEnabled():"+isEnabled());

        if (isEnabled()) {
            long start = System.currentTimeMillis();
            long end = start + (pollInterval * 1000);
            HashMap resourceInfo = new HashMap();

            try {
                // Get all the Host under the Pool
                resourceInfo = getAllHostInfoUnderResourcePool();
                // getPrintedInfo strips the password entries before the map reaches the log.
                AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] resourceInfo :" + getPrintedInfo(resourceInfo));

                // An empty map means neither a pool row nor member hosts were found, so nothing is
                // polled and, with no message set, the poll is reported as a success.
                if(!resourceInfo.isEmpty()){
                    // The four pool-level keys are removed so that the map left behind holds only
                    // per-host maps keyed by resource id, which the host lookups and the
                    // connection loop iterate over. POOLUUID here is the pool's RESOURCENAME
                    // column, as read in getAllHostInfoUnderResourcePool.
                    String masterHostIP = (String) resourceInfo.remove("MASTER_IPADDRESS");
                    String masterHostUuid = (String) resourceInfo.remove("MASTER_UUID");
                    String poolName = (String) resourceInfo.remove("POOLNAME");
                    String poolUuid = (String) resourceInfo.remove("POOLUUID");

                    end = start + (pollInterval * 1000);

                    /*
                     * Establish the connection using the Master IP Address and verify that the Master belongs to the same pool.
                     * If it does, collect discovery data for slaves, update the master mapping for the Resource Pool
                     * and store the discovery and metric information in the DB.
                     */
                    AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] masterHostIP:" + masterHostIP + "\tmasterUuid:"
                            + masterHostUuid);
                    // Both the stored master address and UUID must be non-null and non-empty;
                    // otherwise no connection, metrics or RCA step runs for this poll.
                    if (masterHostIP != null && !masterHostIP.equals("") && masterHostUuid != null && !masterHostUuid.equals("")) {
                        collectiontime = System.currentTimeMillis();

                        // Get Connection with master host whose UUID and IP Address matches
                        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Going to get the Resource Pool connection with master host");
                        // Tries the stored master first and walks through other member hosts if
                        // needed; it may also write UPDATED_MESSAGE into resourceInfo, which then
                        // becomes the reported error.
                        XenConnection poolConnection = getPooledConnectionForUuid(resourceInfo, poolUuid, masterHostIP, masterHostUuid);
                        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Connection status for Resource Pool is :"+poolConnection);

                        if (poolConnection != null) { // means pool UUID matches the master host UUID
                            AMLog.debug("[AMXenResourcePoolDC] Pool Uuid matches. Performing the discovery and metrics collection");
                            try {
                            // Takes the first pool in the map returned by this connection, whose
                            // UUID getPooledConnectionForUuid has just compared with the stored
                            // one.
                            HashMap poolInfo = getPoolInfoFromConnection(poolConnection);

                            Pool pool = (Pool) poolInfo.get("POOLOBJECT");
                            Pool.Record poolRecord = (Pool.Record) poolInfo.get("POOLRECORD");
                            String connectedPoolName = (String) poolInfo.get("POOLNAME");
                            // The pool's display name is synced only when both names are non-empty
                            // and differ, e.g. stored "Pool A" and live "Pool B" sets DISPLAYNAME
                            // to "Pool B"; the same statement, its values and their types also go
                            // to EnterpriseUtil.addUpdateQueryToFile.
                            if (!poolName.equals("") && !connectedPoolName.equals("") && !poolName.equals(connectedPoolName)) {

                                PreparedStatement ps = null;
                                try {
                                    String query = "UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?";
                                    ps = AMConnectionPool.getPreparedStatement(query);
                                    ps.setString(1, connectedPoolName);
                                    ps.setLong(2, resourceid);
                                    AMConnectionPool.executeUpdateStmt(ps);
                                    EnterpriseUtil.addUpdateQueryToFile(query, new String[] { connectedPoolName, String.valueOf(resourceid) }, new String[] { "string","long" });
                                    AMLog.debug("[AMXenResourcePoolDC] Updated the Pool Name for the Resource Pool successfully in AppManager");
                                } finally {
                                    // Closed in finally so the prepared statement is released even
                                    // when the update throws.
                                    AMConnectionPool.closePreparedStatement(ps);
                                }
                            }

                            AMLog.debug("[AMXenResourcePoolDC] Getting the discovery for Slaves for this Resource Pool started");
                            // Rebuilds the member list from the live pool and syncs it with the
                            // stored hosts in resourceInfo, creating and associating any new slave
                            // hosts.
                            discoverAllHostUnderPool(poolConnection, pool, resourceInfo);
                            AMLog.debug("[AMXenResourcePoolDC] Resource Pool with resourceid :" + resourceid
                                    + " discovery completed successfully and updated successfully");

                            // Collect the Metrics for pool
                            HashMap metricInfo = getPoolMetrics(poolConnection, poolRecord, resourceInfo);
                            AMLog.debug("[AMXenResourcePoolDC] Pool Metrics values is :" + metricInfo);

                            // Stores four VM counters and four configuration values for this pool
                            // under one timestamp.
                            insertCollectedMetrics(metricInfo);
                            AMLog.debug("[AMXenResourcePoolDC] Pool Metrics collected and inserted successfully.");
                            } finally {
                                // The connection is closed whether discovery and metrics succeed
                                // or throw; an exception still reaches the outer catch and becomes
                                // the reported message.
                                poolConnection.close();
                            }
                        }
                        // applies fault rca
                        AMThresholdApplier amTh = new AMThresholdApplier();
                        AMRCAnalyser amR = new AMRCAnalyser();
                        // RCA runs whenever master info was present, even if no connection was
                        // made. Both applyRCA calls share this timestamp, one with 17 and one with
                        // 18. Only when the second returns 0 are thresholds applied with 17 and an
                        // event with category 18 and severity 5 passed to FaultUtil.addEvent.
                        long time = System.currentTimeMillis();
                        amR.applyRCA((int) resourceid, 17, time, true,true, 1);
                        int status = amR.applyRCA((int) resourceid, 18, time, true,false,2);
                        if (status == 0){
                            amTh.applyThreshold((int) resourceid, 17, 1l,System.currentTimeMillis());
                            Properties prop=new Properties();
                            Event e=new Event();
                            prop.put("node","");
                            prop.put("source",String.valueOf(resourceid));
                            prop.put("category","18");
                            prop.put("groupName", "AppManager");
                            // The entity joins the resource id and the category, e.g. 1000123_18,
                            // which ties the event to this pool.
                            prop.put("entity",resourceid+"_18");
                            prop.put("time",time+"");
                            prop.put("severity",String.valueOf(5));
                            prop.put("text","");
                            e.setProperties(prop);
                            FaultUtil.addEvent(e, 2,"HAI");
                        }
                        // The elapsed time covers connection, discovery, metrics and RCA, measured
                        // from collectiontime.
                        long poolProcessingTime = System.currentTimeMillis() - collectiontime;
                        AMLog.debug("Total time take for discovering and collection metrics :" + poolProcessingTime);
                    }
                }
            } catch (UnknownHostException uhe) {
                // When the DNS lookup in getAllHostInfoUnderResourcePool fails, the assignment
                // above never completes, so resourceInfo is still the empty map created before the
                // try and this message key becomes its only entry.
                resourceInfo.put("UPDATED_MESSAGE", "am.webclient.xenserver.resourcepool.updatedns.errorMsg");
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any other failure reports the exception's own message text rather than a message
                // key.
                resourceInfo.put("UPDATED_MESSAGE", ex.getMessage());
            }

            // A message set anywhere in the poll wins and keeps messageType null; with none, the
            // poll is reported as a success with type information.
            String updatedMsg = (String) resourceInfo.get("UPDATED_MESSAGE");
            String messageType = null;
            if (updatedMsg == null) {
                updatedMsg = "am.datacollection.success";
                messageType = "information";
            }
            Constants.updateErrors((int) resourceid, messageType, updatedMsg, start, end, -1, start);
        }
    }

    /**
     * Splits the live hosts into master and slaves by comparing each host's address and UUID with
     * the pool's current master record; a host that matches only one of the two counts as a slave.
     * The SLAVE list is absent when the pool has only the master.
     */
    private void discoverAllHostUnderPool(XenConnection connection, Pool pool, HashMap resourceInfo) throws Exception {
        AMLog.debug("[AMXenResourcePoolDC]:::[RESOURCEID:"+resourceid+"] inside discoverAllHostUnderPool");
        // Get the list of Host
        HashMap hostInfo = new HashMap();
        Host.Record roleRecord = pool.getMaster(connection.getConnection()).getRecord(connection.getConnection());
        String currentMasterAddress = roleRecord.address;
        String currentMasterUuid = roleRecord.uuid;
        Map<Host, Host.Record> hostMap = connection.getClient().getAllHostRecords();
        Set<Host> hostSet = hostMap.keySet();
        for (Host host : hostSet) {
            Host.Record hostRecord = hostMap.get(host);
            String hostIp = hostRecord.address;
            String hostUuid = hostRecord.uuid;
            if (hostIp.equals(currentMasterAddress) && hostUuid.equals(currentMasterUuid)) {
                hostInfo.put("MASTER", hostRecord);
            } else {
                ArrayList slaveList = (ArrayList) hostInfo.get("SLAVE");
                if (slaveList == null) {
                    slaveList = new ArrayList();
                    hostInfo.put("SLAVE", slaveList);
                }
                slaveList.add(hostRecord);
            }
        }
        // A null resourceInfo skips the inventory sync and the split goes unused.
        if (resourceInfo != null) {
            updateInventory(hostInfo, resourceInfo);
        }
    }

    /**
     * Builds resMap from each live host's UUID to its resource id. Known hosts are found in the
     * stored info without removing them, since existingFlag is false. Unknown slaves get a new
     * monitor, and only those newly created ids are associated with the pool. The master is never
     * created here: if it is not found, its UUID has no entry in resMap. Finally the pool id, the
     * stored host info and resMap go to XenMotionHandler.updateAndDeleteHostsInPool.
     */
    private void updateInventory(HashMap hostInfo, HashMap oldResourceInfo) throws Exception {
        AMLog.debug("[AMXenResourcePoolDC]:::[RESOURCEID:"+resourceid+"]  inside updateInventory");
        HashMap resMap = new HashMap();
        if (!hostInfo.isEmpty()) {
            Host.Record masterHostRecord = (Host.Record) hostInfo.get("MASTER");
            String masterIPAddress = masterHostRecord.address;

            // The lookup compares UUIDs first; the IP is compared only when the UUID is null, but
            // it still drives the database fallback when nothing in the stored map matches.
            HashMap resInfo = getHostInfoMatchingIP(oldResourceInfo, masterHostRecord.uuid, masterIPAddress, false);
            if (resInfo != null) {
                String newMasterResId = (String) resInfo.get("RESOURCEID");
                // Master host already available in AppManager inventory
                resMap.put(masterHostRecord.uuid, newMasterResId);
            }

            ArrayList slaveList = (ArrayList) hostInfo.get("SLAVE");
            Vector hostList = new Vector();
            if (slaveList != null && !slaveList.isEmpty()) {
                for (Iterator itr = slaveList.iterator(); itr.hasNext();) {
                    Host.Record slaveRecord = (Host.Record) itr.next();
                    String slaveIP = slaveRecord.address;

                    // Check if this slave IP is already available in AppManager
                    HashMap slaveInfo = getHostInfoMatchingIP(oldResourceInfo, slaveRecord.uuid, slaveIP, false);
                    // A slave found only through the database fallback keeps its existing resource
                    // id and is not added to hostList, so it is not associated with the pool here.
                    String newResId = null;
                    if (slaveInfo == null) {
                        // this is new slave host. Need to create new Mo for it
                        newResId = checkAndInsertHostAsMO(slaveRecord, hostList);
                    } else {
                        newResId = (String) slaveInfo.get("RESOURCEID");
                        // this Slave is already managed in AppManager, so no need to create a new Managed object for this
                    }
                    resMap.put(slaveRecord.uuid, newResId);
                }
            }

            AMLog.debug("[AMXenResourcePoolDC]:::[RESOURCEID:"+resourceid+"]  New XenServer Host list which are to be associated to the pool :" + hostList);

            // Association is skipped when no new hosts were created, e.g. when every slave is
            // already stored under the pool.
            if (hostList.size() > 0) {
                MGUtil.associateMonitor((int) resourceid, hostList, false, true);
            }
        }
        XenMotionHandler.updateAndDeleteHostsInPool(String.valueOf(resourceid), oldResourceInfo, resMap);
    }

    /**
     * Returns the resource id of the host with this UUID, creating a monitor for it when none
     * exists. A UUID already recorded in AM_CONFIGURATION_INFO returns that id without touching
     * hostList. When the type's class properties are missing, nothing is created and "-1" is
     * returned. Each new id is appended to hostList so the caller can associate it with the pool.
     */
    private String checkAndInsertHostAsMO(Host.Record hostRecord, Vector hostList) {
        String displayName = hostRecord.nameLabel;
        String uuid = hostRecord.uuid;
        int hostResourceID = checkUuidExists(uuid);
        if (hostResourceID == -1) {
            Properties props = NewMonitorUtil.getClass(xenserver_resourcetype);
            if (props != null) {
                String amcreated = props.getProperty("amcreated");
                String dcclass = props.getProperty("dcclass");
                String poller = props.getProperty("dctype");
                String basetype = props.getProperty("basetype");

                String dcinterval = "300";
                // New hosts get a 300-second interval and are created with enable set to false.
                int resourcetype = Integer.parseInt(Constants.getTypeId(xenserver_resourcetype));
                boolean enable = false;

                String credentialID = "-1";
                ResultSet rs = null;
                // Fetch the credential id saved in advance for XenServer hosts
                try {
                    // Takes the CredentialID of the first credential-manager row for the host
                    // type; with no row or on a SQL error, cmValue stays "-1".
                    String credentialQuery = "select CredentialID from CREDENTIALMANAGER where type='" + xenserver_resourcetype + "'";
                    rs = AMConnectionPool.executeQueryStmt(credentialQuery);
                    if (rs.next()) {
                        credentialID = rs.getString("CredentialID");
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs);
                }
                // A new host is configured with its own address from the live record, port 443,
                // blank user name and password, CredentialDetails "nocm" and the credential id
                // above as cmValue.
                Properties confprops = new Properties();
                confprops.setProperty("HostName", hostRecord.address);
                confprops.setProperty("Port", "443");
                confprops.setProperty("UserName", "");
                confprops.setProperty("Password", "");
                confprops.setProperty("AddVMS", "2");
                confprops.setProperty("CredentialDetails", "nocm");
                confprops.setProperty("cmValue", credentialID);

                Properties unfoldProps = new Properties();
                unfoldProps.setProperty("authentication", "failed");
                ArrayList accessRequestCriterions = NewMonitorUtil.getArgsforConfMon(xenserver_resourcetype);
                CreateNewMo mo = new CreateNewMo();
                // createMo receives the host's name label as display name, together with the class
                // properties and both property sets built above.
                hostResourceID = mo.createMo(displayName, xenserver_resourcetype, Integer.parseInt(dcinterval), resourcetype, basetype, amcreated, dcclass, poller, enable, confprops,
                        unfoldProps, null, (String[]) null, accessRequestCriterions, false, -1, -1);
                try {
                    // Setting the DCSTARTED for the new XenServer Host to 2 since
                    // credentials can be associated with this host
                    AMLog.debug("[AMXenResourcePoolDC] setting the slave resource :"+hostResourceID+" to dcstarted to 2 as credentials can be associated");
                    NewMonitorUtil.updateDCStarted(2, hostResourceID);
                    AMLog.debug("[AMXenResourcePoolDC] setting the slave resource to unmanaged state whose resourceid is :"+hostResourceID);
                    DataCollectionControllerUtil.updateUnManageMonitors(new String[0], String.valueOf(hostResourceID));
                    // Updating UUID for the XenServer Host
                    HashMap confInfo = new HashMap();
                    // The UUID stored here is what checkUuidExists and the cache-based UUID
                    // lookups match on in later polls, so the same host is found again instead of
                    // being created a second time.
                    confInfo.put(xenhost_uuid_attribute, hostRecord.uuid);
                    NewMonitorUtil.insertConfigurationDetails(confInfo, hostResourceID, System.currentTimeMillis(), false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even when the three steps above failed, since their errors are only
                // printed, so the new host is still associated with the pool.
                hostList.add(String.valueOf(hostResourceID));
            }
        }

        return String.valueOf(hostResourceID);
    }

    /**
     * Returns the name, UUID, record and object of the first pool reported by the connection,
     * under POOLNAME, POOLUUID, POOLRECORD and POOLOBJECT.
     */
    private HashMap getPoolInfoFromConnection(XenConnection connection) {
        HashMap info = new HashMap();

        Map<Pool, Pool.Record> allPools = connection.getClient().getAllPools();
        Iterator allPoolItr = allPools.keySet().iterator();

        Pool pool = (Pool) allPoolItr.next();
        Pool.Record poolRecord = allPools.get(pool);
        info.put("POOLNAME", poolRecord.nameLabel);
        info.put("POOLUUID", poolRecord.uuid);
        info.put("POOLRECORD", poolRecord);
        info.put("POOLOBJECT", pool);

        return info;
    }

    /**
     * Returns true only when the connected host's pool UUID equals the stored pool UUID and its
     * master record can be read; the stored master address and UUID are then overwritten with that
     * master's, which may differ from the host connected to. On a UUID mismatch the connected
     * host's resource id is removed from this pool and false is returned; a null master record
     * also returns false but removes nothing.
     */
    private boolean checkAndUpdateMasterPoolMapping(XenConnection connection, String poolUuid, String masterResId) throws IOException, SQLException, org.apache.xmlrpc.XmlRpcException {
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside checkAndUpdateMasterPoolMapping. Pool UUID :" + poolUuid);
        boolean status = false;
        HashMap connectedPoolInfo = getPoolInfoFromConnection(connection);
        String tmpPoolUuid = (String) connectedPoolInfo.get("POOLUUID");
        Pool pool = (Pool) connectedPoolInfo.get("POOLOBJECT");
        Pool.Record poolRecord = (Pool.Record) connectedPoolInfo.get("POOLRECORD");
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] poolUuid :" + poolUuid + "\ttmpPoolUuid:" + tmpPoolUuid);
        if (poolUuid.equals(tmpPoolUuid)) {
            // pool matches
            Host.Record masterHostRecord = poolRecord.master.getRecord(connection.getConnection());
            if (masterHostRecord != null) {
                // Update the master IP Address and UUID in resource pool args
                updateResourcePool(masterHostRecord.address, masterHostRecord.uuid, true, false);
                status = true;
            }
        } else {
            // host moved from 1 pool to another pool
            AMLog.debug("[AMXenResourcePoolDC] Got Master Connection for different pool. PoolInfo is :" + pool);
            Vector hostsTobeRemoved = new Vector();
            hostsTobeRemoved.add(masterResId);
            MGUtil.deAssociateMonitor((int) resourceid, hostsTobeRemoved, false, true);
        }
        return status;
    }

    /**
     * Finds the stored host map for a host. With a non-null uuid only the UUID is compared; with a
     * null uuid the IP is compared, and each stored address checked is collected in addrList. The
     * first match is returned, removed from the map when existingFlag is true so a caller walking
     * through hosts won't try it again. Entries that are not maps, such as an UPDATED_MESSAGE
     * string, are skipped.
     */
    private HashMap getHostInfoMatchingIP(HashMap hostInfo, String uuid, String ipAddress, boolean existingFlag) {
        HashMap toRet = null;
        ArrayList addrList = new ArrayList();
        Set keySets = hostInfo.keySet();
        for (Iterator keyItr = keySets.iterator(); keyItr.hasNext();) {
            Object key = keyItr.next();
            Object resObj = hostInfo.get(key);
            if (resObj instanceof HashMap) {
                boolean uuidMatches = false;
                HashMap tmp = (HashMap) resObj;
                if (uuid != null) {
                    String mapUuid = tmp != null ? (String) tmp.get("UUID") : null;
                    uuidMatches = uuid.equals(mapUuid);
                } else if (ipAddress != null) {
                    String tmpAddress = tmp != null ? (String) tmp.get("IPADDRESS") : null;
                    addrList.add(tmpAddress);
                    uuidMatches = ipAddress.equals(tmpAddress);
                }
                if (uuidMatches) {
                    if (existingFlag) {
                        toRet = (HashMap) hostInfo.remove(key);
                    } else {
                        toRet = (HashMap) hostInfo.get(key);
                    }
                    break;
                }
            }
        }
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] toRet :" + (toRet != null ? toRet.get("HOSTNAME") : null) + " uuid:" + uuid
                + " ipAddress:" + ipAddress);
        if (toRet == null && ipAddress != null) {
            // try to check that ip address as the host names for the host to determine the association of that IP Address to the pool
            toRet = getHostInfoMatchingIP(ipAddress, uuid, addrList);
        }
        return toRet;
    }

    /**
     * Finds a working connection to the pool master. It works on a copy of the per-host maps and
     * tries the stored master first; each host found in the copy is removed from it, so the
     * fallbacks draw from hosts not yet tried. A passing pool check ends the loop. Missing
     * credentials, an unmanaged host, a failed login or an unknown host end it with a message in
     * resourceInfoMap. An unreachable or foreign host moves on to a remaining host, and a host
     * that reports itself as a slave leads to a retry with the master address it names.
     */
    private XenConnection getPooledConnectionForUuid(HashMap resourceInfoMap, String poolUuid, String masterHostIP, String masterHostUuid) {
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside getPooledConnectionForUuid :");
        boolean masterHostDownStatus = false;
        boolean masterHostNotInPoolStatus = false;
        boolean masterHostChangedToSlave = false;

        XenConnection connection = null;
        String message = null;
        HashMap resourceInfoCopy = new HashMap();
        Set keySets = resourceInfoMap.keySet();
        for (Iterator keyItr = keySets.iterator(); keyItr.hasNext();) {
            Object key = keyItr.next();
            Object resObj = resourceInfoMap.get(key);
            if (resObj instanceof HashMap) {
                HashMap tmp = (HashMap) resObj;
                resourceInfoCopy.put(key, tmp);
                // Only a clone loses PASSWORD, for logging; the copy holds the same inner maps, so
                // the credentials stay available to the loop below.
                HashMap tmp1=(HashMap)tmp.clone();
                tmp1.remove("PASSWORD");
                AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] [key Obj : "+key+"]:: RESOURCE INFO :" + tmp1);
            }
        }
        int associatedHostSize = resourceInfoCopy.size();

        int i = 0;
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Getting pool connection. Resource info size:" + associatedHostSize);
        String currentMasterIp = masterHostIP;
        String currentMasterUuid = masterHostUuid;

        // The loop runs until a connection passes the pool check or currentMasterIp is cleared;
        // each pass either clears it or replaces it with another address.
        while (connection == null && currentMasterIp != null) {
            // Reset on each pass so that a foreign-pool result from one host does not trigger a
            // de-association of the next.
            masterHostNotInPoolStatus = false;
            AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Getting pool connection with master ip :" + currentMasterIp + " and master uuid:" + currentMasterUuid
                    + "\ti :" + i);
            // existingFlag true removes the host from the copy, which shrinks the set the fallback
            // below picks from.
            HashMap hostMap = getHostInfoMatchingIP(resourceInfoCopy, currentMasterUuid, currentMasterIp, true);
            String tmp = hostMap != null ? "Host Name :" + hostMap.get("HOSTNAME") : null;
            AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] host map info status :" + tmp);
            // master IP reported by the host when it turned out to be a slave
            String newMasterIp = null;
            if (hostMap != null) {
                String resId = (String) hostMap.get("RESOURCEID");
                String hostName = (String) hostMap.get("IPADDRESS");
                int port = ((Integer) hostMap.get("PORT")).intValue();
                String username = (String) hostMap.get("USERNAME");
                String password = (String) hostMap.get("PASSWORD");
                int hostState = ((Integer) hostMap.get("DCSTARTED")).intValue();
                boolean isUnManaged = ((Boolean) hostMap.get("ISUNMANAGED")).booleanValue();
                String displayName = (String) hostMap.get("HOST_DISPLAYNAME");

                try {
                    // A connection is tried only for a managed host whose DCSTARTED is 2;
                    // checkAndInsertHostAsMO sets DCSTARTED to 2 for the hosts it creates.
                    if (hostState == 2 && !isUnManaged) {
                        connection = new XenConnection(hostName, port, username, password, true);
                        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Connection created successfully.");
                        boolean poolStatus = checkAndUpdateMasterPoolMapping(connection, poolUuid, resId);
                        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] status after checkAndUpdateMasterPoolMapping :" + poolStatus);
                        // A reachable host in another pool is closed and dropped; the
                        // de-association below removes it from this pool and the fallback moves on
                        // to another stored host.
                        if (!poolStatus) {
                            // got the connection but the host moved from this pool.
                            masterHostNotInPoolStatus = true;
                            if (connection != null) {
                                connection.close();
                            }
                            connection = null;
                        } else {
                            // Clearing the address ends the loop with this connection kept.
                            currentMasterIp = null;
                        }

                    } else {
                        // Mark that the Master Host is not yet configured.
                        if (hostState != 2) {
                            // Messages are a key followed by comma-joined arguments. When both
                            // checks apply, the unmanaged message is written second and is the one
                            // kept.
                            message = "am.webclient.xenserver.resourcepool.masterHostCredentialNotConfigured.errMsg," + hostName + "," + displayName;
                            resourceInfoMap.put("UPDATED_MESSAGE", message);
                        }

                        // Mark that the Master Host is unmanaged.
                        if (isUnManaged) {
                            message = "am.webclient.xenserver.resourcepool.masterHostIsUnManaged.errMsg," + hostName + "," + displayName;
                            resourceInfoMap.put("UPDATED_MESSAGE", message);
                        }
                        // Either problem stops the search without trying other hosts.
                        currentMasterIp = null;
                    }
                } catch (Exception ex) {
                    // Cleared first so the loop ends unless one of the retry cases below supplies
                    // a new address.
                    currentMasterIp = null;
                    // Get the Exception message and check for what it is
                    String excepMsg = ex.getMessage();
                    // Connection failures are recognised by message text: "No route to host" or
                    // "Connection reset" count as the master being down. Other unrecognised
                    // exceptions end the loop with no message of their own, which leaves the
                    // generic message set after the loop.
                    if (excepMsg != null && (excepMsg.indexOf("No route to host") != -1 || excepMsg.indexOf("Connection reset") != -1)) {
                        masterHostDownStatus = true;
                    } else if (ex instanceof Types.SessionAuthenticationFailed) {
                        message = "am.webclient.xenserver.resourcepool.masterHostInvalidUserNamePasword.errMsg," + hostName;
                        resourceInfoMap.put("UPDATED_MESSAGE", message);
                    } else if (ex instanceof HostNotInPoolException) {
                        masterHostNotInPoolStatus = true;
                    } else if (ex instanceof Types.HostIsSlave) {
                        masterHostChangedToSlave = true;
                        // The slave reports the address of the pool's actual master, which becomes
                        // the next target.
                        newMasterIp = ((Types.HostIsSlave) ex).masterIPAddress;
                    }
                }
                // Covers both a pool UUID mismatch and HostNotInPoolException; the host's resource
                // id is de-associated from this pool.
                if (masterHostNotInPoolStatus) {
                    Vector hostsTobeRemoved = new Vector();
                    hostsTobeRemoved.add(resId);
                    MGUtil.deAssociateMonitor((int) resourceid, hostsTobeRemoved, false, true);
                }
            } else if (hostMap == null && currentMasterIp != null) {
                // Reached when neither the stored maps nor the database fallback know the current
                // address or UUID.
                message = "am.webclient.xenserver.resourcepool.masterHostCannotDetermined.errMsg";
                resourceInfoMap.put("UPDATED_MESSAGE", message);
                currentMasterIp = null;
            }
            AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] connection :" + connection + "\tmasterHostDownStatus : " + masterHostDownStatus
                    + "\tmasterHostNotInPoolStatus : " + masterHostNotInPoolStatus + "\tmasterHostChangedToSlave : "
                    + masterHostChangedToSlave);
            if (connection == null
                    && (masterHostDownStatus || masterHostNotInPoolStatus || masterHostChangedToSlave)) {
                // Retries with the reported master. Its UUID is unknown here, so it is set to null
                // and the next lookup matches the stored maps by IP only.
                if (masterHostChangedToSlave && newMasterIp != null) {
                    currentMasterIp = newMasterIp;
                    masterHostChangedToSlave = false;
                    currentMasterUuid = null;
                } else if (masterHostDownStatus || masterHostNotInPoolStatus) {
                    AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] resourceInfoCopy size:" + resourceInfoCopy.size());
                    // Picks whichever stored host the copy's iterator yields first, so the
                    // fallback order follows HashMap order rather than any priority; with no hosts
                    // left the loop ends.
                    if (resourceInfoCopy.size() > 0) {
                        Object key = resourceInfoCopy.keySet().iterator().next();
                        HashMap resMap = (HashMap) resourceInfoCopy.get(key);
                        currentMasterIp = resMap != null ? (String) resMap.get("IPADDRESS") : null;
                        currentMasterUuid = resMap != null ? (String) resMap.get("UUID") : null;
                    } else {
                        currentMasterIp = null;
                    }
                }
            }
        }
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] connection :" + connection + "\tUpdated message :"
                + resourceInfoMap.get("UPDATED_MESSAGE"));
        // With no connection and no specific message, a generic message is set and the stored
        // master address and UUID are cleared to empty strings through updateResourcePool; a SQL
        // failure there is only printed.
        if (connection == null && resourceInfoMap.get("UPDATED_MESSAGE") == null) {
            resourceInfoMap.put("UPDATED_MESSAGE", "am.webclient.xenserver.resourcepool.masterHostCannotDetermined.errMsg");
            try {
                updateResourcePool(masterHostIP, masterHostUuid, false, true);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return connection;
    }

    private void updateResourcePool(String masterIPAddress, String masterUuid, boolean updateMaster, boolean resetMasterInfo) throws SQLException {
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside updateResourcePool");
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] masterIPAddress:" + masterIPAddress + "\tmasterUuid:" + masterUuid + "\tupdateMaster:" + updateMaster
                + "\tresetMasterInfo:" + resetMasterInfo);
        StringBuffer buff = new StringBuffer();
        buff.append("UPDATE AM_RESOURCEPOOL_ARGS SET ");
        if (resetMasterInfo) {
            buff.append("MASTER_UUID=" + "'', MASTER_IPADDRESS=''");
        } else if (updateMaster) {
            buff.append("MASTER_UUID=" + "'" + escapeQuotes(masterUuid) + "', MASTER_IPADDRESS='" + escapeQuotes(masterIPAddress) + "'");
        }
        buff.append(" WHERE RESOURCEID=" + "'" + resourceid + "'");
        String updateQuery = buff.toString();
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] query for update resource pool :" + updateQuery);
        try {
            AMConnectionPool.executeUpdateStmt(updateQuery);
            EnterpriseUtil.addUpdateQueryToFile(updateQuery);
        } catch (SQLException ex) {
            throw ex;
        }
    }

    // Doubles single quotes so that a value can be placed inside a quoted SQL literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Pool settings are copied straight from the pool record; the four counters are built from
     * every VM record the connection returns.
     */
    private HashMap getPoolMetrics(XenConnection connection, Pool.Record poolRecord, HashMap hostInfo) {
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside getPoolMetrics");
        boolean isHaEnabled = poolRecord.haEnabled;
        boolean haOverCommit = poolRecord.haOvercommitted;
        boolean wlbEnabled = poolRecord.wlbEnabled;
        String vswitchControllerAddress = poolRecord.vswitchController;

        HashMap metricInfo = new HashMap();
        metricInfo.put("HA_ENABLED", isHaEnabled);
        metricInfo.put("HA_OVERCOMMIT_ENABLED", haOverCommit);
        metricInfo.put("WLB_ENABLED", wlbEnabled);
        metricInfo.put("VSWITCH_CONTROLLER_ADDRESS", vswitchControllerAddress);

        // Calculate Pool metric
        int vm_running_count = 0;
        int vm_halted_count = 0;
        int vm_suspended_count = 0;
        int vm_paused_count = 0;

        // Only VMs whose UUID is in this list are counted, so VMs under unmanaged hosts and VMs
        // the list leaves out are ignored.
        ArrayList vmUuidList = getVMUuidForManagedHost(hostInfo);
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] vmUuidList :" + vmUuidList);

        Map<VM, VM.Record> vmRecords = connection.getClient().getAllVMRecords();
        Set<VM> vms = vmRecords.keySet();
        for (VM vm : vms) {
            VM.Record vmRecord = vmRecords.get(vm);
            String uuid = vmRecord.uuid;
            boolean isTemplate = vmRecord.isATemplate;
            boolean isControlDomain = vmRecord.isControlDomain;

            // Templates and control domains are skipped even if listed. Power states are compared
            // by enum name, and any other state is counted nowhere. E.g. three running VMs and one
            // suspended VM give VM_RUNNING_COUNT 3, VM_SUSPENDED_COUNT 1 and 0 for the other two
            // counters.
            if (!isTemplate && !isControlDomain && vmUuidList.contains(uuid)) {
                Types.VmPowerState powerState = vmRecord.powerState;
                if (powerState.name().equals(Types.VmPowerState.RUNNING.name())) {
                    vm_running_count++;
                } else if (powerState.name().equals(Types.VmPowerState.HALTED.name())) {
                    vm_halted_count++;
                } else if (powerState.name().equals(Types.VmPowerState.PAUSED.name())) {
                    vm_paused_count++;
                } else if (powerState.name().equals(Types.VmPowerState.SUSPENDED.name())) {
                    vm_suspended_count++;
                }
            }
        }
        metricInfo.put("VM_RUNNING_COUNT", vm_running_count);
        metricInfo.put("VM_PAUSED_COUNT", vm_paused_count);
        metricInfo.put("VM_HALTED_COUNT", vm_halted_count);
        metricInfo.put("VM_SUSPENDED_COUNT", vm_suspended_count);

        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Pool Metric output data :" + metricInfo);
        return metricInfo;
    }

    /**
     * Writes the four VM counts as one batch into AM_RESOURCEPOOL_METRICS, each row holding the
     * pool id, a fixed attribute id, the count in two columns and one shared timestamp. It then
     * stores the four pool settings as configuration details under their own attribute ids. Any
     * failure is printed and swallowed, so initiateDC carries on and logs this step as done.
     */
    private void insertCollectedMetrics(HashMap info) {
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+this.resourceid+"] inside insertCollectedMetrics");
        AMConnectionPool con = AMConnectionPool.getInstance();
        long id = resourceid;
        long time = System.currentTimeMillis();
        try {
            AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+this.resourceid+"] inserting data in AM_RESOURCEPOOL_METRICS table");
            PreparedStatement ps = con.getConnection().prepareStatement("INSERT INTO AM_RESOURCEPOOL_METRICS values (?,?,?,?,?)");

            // Unboxes the Integer counters that getPoolMetrics puts; a missing key would throw
            // NullPointerException, be caught below and skip both inserts.
            int vm_running = (Integer) info.get("VM_RUNNING_COUNT");
            int vm_halted = (Integer) info.get("VM_HALTED_COUNT");
            int vm_paused = (Integer) info.get("VM_PAUSED_COUNT");
            int vm_suspended = (Integer) info.get("VM_SUSPENDED_COUNT");

            ps.setLong(1, id);
            ps.setInt(2, 15700);
            ps.setDouble(3, vm_running);
            ps.setDouble(4, vm_running);
            ps.setLong(5, time);
            ps.addBatch();

            ps.setLong(1, id);
            ps.setInt(2, 15701);
            ps.setDouble(3, vm_halted);
            ps.setDouble(4, vm_halted);
            ps.setLong(5, time);
            ps.addBatch();

            ps.setLong(1, id);
            ps.setInt(2, 15702);
            ps.setDouble(3, vm_paused);
            ps.setDouble(4, vm_paused);
            ps.setLong(5, time);
            ps.addBatch();

            ps.setLong(1, id);
            ps.setInt(2, 15703);
            ps.setDouble(3, vm_suspended);
            ps.setDouble(4, vm_suspended);
            ps.setLong(5, time);
            ps.addBatch();

            ps.executeBatch();
            ps.close();
            ps = null;

            // Insert the HA information into the Configuration info
            AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+this.resourceid+"]  inserting metrics in AM_CONFIGURATION_INFO table");
            // The booleans are stored as the text "true" or "false" through string concatenation;
            // the vSwitch controller address is stored as given.
            boolean haEnabled = (Boolean) info.get("HA_ENABLED");
            boolean haOverCommit = (Boolean) info.get("HA_OVERCOMMIT_ENABLED");
            boolean wlbEnabled = (Boolean) info.get("WLB_ENABLED");
            String vSwitchAddress = (String) info.get("VSWITCH_CONTROLLER_ADDRESS");

            HashMap confInfo = new HashMap();
            confInfo.put("15704", haEnabled + "");
            confInfo.put("15705", haOverCommit + "");
            confInfo.put("15706", wlbEnabled + "");
            confInfo.put("15707", vSwitchAddress);

            NewMonitorUtil.insertConfigurationDetails(confInfo, (int)id, time, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the pool row and every XenServer host mapped as its child. The result has POOLUUID,
     * POOLNAME, MASTER_IPADDRESS and MASTER_UUID when the pool row exists, plus one map per host
     * keyed by resource id. A SQL error is printed and whatever was read so far is returned. A
     * host name that cannot be resolved throws UnknownHostException to the caller.
     */
    private HashMap getAllHostInfoUnderResourcePool() throws UnknownHostException {
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside getAllHostInfoUnderResourcePool");
        HashMap info = new HashMap();
        ResultSet rs = null;
        String templateTable = "AM_ARGS_" + Constants.getTypeId(xenserver_resourcetype);
        String poolQuery = "SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_RESOURCEPOOL_ARGS.MASTER_IPADDRESS, AM_RESOURCEPOOL_ARGS.MASTER_UUID,AM_RESOURCEPOOL_ARGS.POLLINTERVAL"
                + " FROM AM_ManagedObject, AM_RESOURCEPOOL_ARGS WHERE AM_RESOURCEPOOL_ARGS.RESOURCEID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE='HAI' AND AM_ManagedObject.RESOURCEID='"+resourceid+"'";

        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Query to get pool details : " + poolQuery);
        try {
            rs = AMConnectionPool.executeQueryStmt(poolQuery);
            // The pool UUID is read from RESOURCENAME and the name from DISPLAYNAME, and the query
            // only matches a pool row whose TYPE is HAI.
            if (rs.next()) {
                info.put("POOLUUID", rs.getString(1));
                info.put("POOLNAME", rs.getString(2));
                info.put("MASTER_IPADDRESS", rs.getString(3));
                info.put("MASTER_UUID", rs.getString(4));
            }
            // The first result set is closed before rs is reused for the host query.
            AMConnectionPool.closeStatement(rs);
            rs = null;

            StringBuffer buff = new StringBuffer();
            buff.append("SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.DCSTARTED,");
            // The args table's column names are wrapped in the character from
            // ConfMonitorUtil.getSpecialCharToAppend, and the password column is selected through
            // DBQueryUtil.decode.
            buff.append(templateTable + "." + ConfMonitorUtil.getSpecialCharToAppend() + "HostName" + ConfMonitorUtil.getSpecialCharToAppend() + ",");
            buff.append(templateTable + "." + ConfMonitorUtil.getSpecialCharToAppend() + "Port" + ConfMonitorUtil.getSpecialCharToAppend() + ",");
            buff.append(templateTable + "." + ConfMonitorUtil.getSpecialCharToAppend() + "UserName" + ConfMonitorUtil.getSpecialCharToAppend() + ",");
            buff.append(DBQueryUtil.decode(templateTable + "." + ConfMonitorUtil.getSpecialCharToAppend() + "Password" + ConfMonitorUtil.getSpecialCharToAppend()));
            buff.append(" FROM AM_ManagedObject, AM_PARENTCHILDMAPPER, " + templateTable + " WHERE ");
            buff.append("AM_PARENTCHILDMAPPER.CHILDID=" + templateTable + ".RESOURCEID AND " + templateTable + ".RESOURCEID=AM_ManagedObject.RESOURCEID ");
            buff.append("AND AM_PARENTCHILDMAPPER.PARENTID='" + resourceid + "'");
            String query = buff.toString();
            AMLog.debug("[AMXenResourcePoolDC] Query to get list of Host under pool :" + query);
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                HashMap hostInfo = new HashMap();
                String resId = rs.getString(1);
                hostInfo.put("RESOURCEID", resId);
                hostInfo.put("HOST_DISPLAYNAME", rs.getString(2));
                hostInfo.put("DCSTARTED", Integer.valueOf(rs.getString(3)));
                hostInfo.put("ISUNMANAGED", DBUtil.isUnManaged(resId));
                String hostName = rs.getString(4);
                hostInfo.put("HOSTNAME", hostName);
                hostInfo.put("PORT", Integer.valueOf(rs.getString(5)));
                hostInfo.put("USERNAME", rs.getString(6));
                hostInfo.put("PASSWORD", rs.getString(7));

                // The host UUID comes from the in-memory configuration cache under the UUID
                // attribute id, not from the database; a host with no cache entry, or with no UUID
                // in it, gets an empty UUID.
                HashMap configMap = DBUtil.configdetailsCache.get(resId);
                String uuid = "";
                if (configMap != null) {
                    uuid = (String) configMap.get(String.valueOf(xenhost_uuid_attribute));
                    AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] tmpUuid:" + uuid);
                    uuid = (uuid == null ? "" : uuid);
                }
                hostInfo.put("UUID", uuid);
                String ipAddress = "";

                if (IPV6Util.isValidAddressFormat(hostName)) {
                    ipAddress = hostName;
                } else {
                    InetAddress inet = InetAddress.getByName(hostName);
                    ipAddress = inet != null ? inet.getHostAddress() : hostName;
                }

                hostInfo.put("IPADDRESS", ipAddress);
                info.put(resId, hostInfo);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return info;
    }

    /**
     * Removes each PASSWORD key and value from the map's text before it is logged, cutting from
     * the key up to and including the next comma. E.g. "{PASSWORD=x, HOSTNAME=h}" becomes "{
     * HOSTNAME=h}". The loop repeats until no PASSWORD text remains, so every host entry is
     * covered.
     */
    private String getPrintedInfo(HashMap resourceInfoMap) {
        String info = resourceInfoMap.toString();
        int tmp = 0;
        int tmp1 = 0;
        while (info.indexOf("PASSWORD") != -1) {
            tmp = info.indexOf("PASSWORD");
            tmp1 = info.indexOf(",", tmp);
            // the password entry may be the last one printed, with no comma after it
            info = info.substring(0, tmp) + (tmp1 == -1 ? "" : info.substring(tmp1 + 1, info.length()));
        }
        return info;
    }

    /**
     * Returns the resource id of the first row whose latest value for the UUID attribute matches
     * uuid, or -1 when none does or the query fails. The value is compared with LIKE after
     * escapeQuotes doubles any quote.
     */
    private int checkUuidExists(String uuid) {
        int resID = -1;
        ResultSet rs = null;
        String sql = "SELECT RESOURCEID FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID='" + xenhost_uuid_attribute + "' AND LATEST=1 AND CONFVALUE LIKE '" + escapeQuotes(uuid) + "'";
        try {
            rs = AMConnectionPool.executeQueryStmt(sql);
            if (rs.next()) {
                resID = rs.getInt(1);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resID;
    }

    /**
     * Get the VM Uuid for the VMs under the Hosts whose UnManaged state is 0, skipping the VMs whose DCSTARTED is 7.
     * This uuid's are capable of getting the metrics for the VM's
     */
    private ArrayList<String> getVMUuidForManagedHost(HashMap resourceInfoMap) {
        // Managed hosts are those whose ISUNMANAGED flag is false. Their XenServerVM children that
        // are not in AM_UnManagedNodes are read, and each VM's RESOURCENAME is taken as its UUID.
        // An empty map returns an empty list, which leaves every pool VM counter at zero.
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] inside getVMUuidForManagedHost");
        ArrayList vmUuidList = new ArrayList();
        Vector vmResIdList = new Vector();
        ResultSet rs = null;
        if (resourceInfoMap.size() > 0) {
            Set hostIdSet = resourceInfoMap.keySet();
            for (Iterator itr = hostIdSet.iterator(); itr.hasNext();) {
                String hostResId = (String) itr.next();
                Object hostObj = resourceInfoMap.get(hostResId);
                if (hostObj instanceof HashMap) {
                    HashMap tmp = (HashMap) hostObj;
                    String resId = (String) tmp.get("RESOURCEID");
                    boolean isUnManaged = ((Boolean) tmp.get("ISUNMANAGED")).booleanValue();
                    if (!isUnManaged) {
                        // Consider only those host whoose UnManaged state is 0
                        vmResIdList.add(Integer.parseInt(resId));
                    }
                }
            }
            // Get the VMs from the Pool whose UUID are present.
            String query = "SELECT RESOURCEID,DCSTARTED,RESOURCENAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE='XenServerVM'" +
                    " AND " + DBUtil.getCondition("AM_PARENTCHILDMAPPER.PARENTID", vmResIdList) + " AND AM_ManagedObject.RESOURCEID NOT IN (SELECT RESID FROM AM_UnManagedNodes)";
            AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Query to determine the VM Uuid list :" + query);
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    String vmResId = rs.getString(1);
                    int dcStarted = rs.getInt(2);
                    String vmUuid = rs.getString(3);
                    AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] vmResID :" + vmResId + "\tdcStarted:" + dcStarted + "\tuuid:" + vmUuid);
                    if (dcStarted != 7) {
                        vmUuidList.add(vmUuid);
                    }
                }
            } catch (Exception e) {
                // A query failure is printed and the UUIDs read so far are returned.
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return vmUuidList;
    }

    /**
     * Check whether a XenServer Host with this IP Address or UUID exists, skipping the addresses in the given list
     */
    private HashMap getHostInfoMatchingIP(String ipAddress, String uuid, ArrayList<String> ipList) {
        // Scans every stored host of the type, not only this pool's, skipping addresses in ipList.
        // It returns the first host whose cached UUID equals uuid or whose resolved address equals
        // ipAddress, in the same map shape as getAllHostInfoUnderResourcePool. A null uuid never
        // matches by UUID. Returns null when nothing matches, and also when a lookup fails, since
        // SQL and DNS errors are printed and end the scan.
        HashMap info = null;
        ResultSet rs = null;
        String templateTable = "AM_ARGS_" + Constants.getTypeId(xenserver_resourcetype);
        StringBuffer buff = new StringBuffer();
        buff.append("SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.DCSTARTED,");
        buff.append(templateTable + "." + ConfMonitorUtil.getSpecialCharToAppend() + "HostName" + ConfMonitorUtil.getSpecialCharToAppend() + ",");
        buff.append(templateTable + "." + ConfMonitorUtil.getSpecialCharToAppend() + "Port" + ConfMonitorUtil.getSpecialCharToAppend() + ",");
        buff.append(templateTable + "." + ConfMonitorUtil.getSpecialCharToAppend() + "UserName" + ConfMonitorUtil.getSpecialCharToAppend() + ",");
        buff.append(DBQueryUtil.decode(templateTable + "." + ConfMonitorUtil.getSpecialCharToAppend() + "Password" + ConfMonitorUtil.getSpecialCharToAppend()) + " ");
        buff.append("FROM AM_ManagedObject, " + templateTable + " WHERE ");
        buff.append(templateTable + ".RESOURCEID=AM_ManagedObject.RESOURCEID");
        String query = buff.toString();
        AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] Query to get list of Host :" + query);
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String resId = rs.getString(1);
                String hostName = rs.getString(4);
                HashMap configMap = DBUtil.configdetailsCache.get(resId);
                String tmpUuid = "";
                if (configMap != null) {
                    tmpUuid = (String) configMap.get(String.valueOf(xenhost_uuid_attribute));
                    tmpUuid = (tmpUuid == null ? "" : tmpUuid);
                }
                String addr = "";
                if (IPV6Util.isValidAddressFormat(hostName)) {
                    addr = hostName;
                } else {
                    InetAddress inet = InetAddress.getByName(hostName);
                    addr = inet != null ? inet.getHostAddress() : hostName;
                }
                AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] addr:" + addr + "\tlist:" + ipList);
                // These addresses were already compared against the stored maps without a match,
                // so they are skipped here.
                if (ipList.contains(addr)) {
                    continue;
                }
                AMLog.debug("[AMXenResourcePoolDC]::[RESOURCEID:"+resourceid+"] IS IP Matching :" + addr.equals(ipAddress));
                if (tmpUuid.equals(uuid) || addr.equals(ipAddress)) {
                    // UUID or IP Address matches this XenServer Host
                    info = new HashMap();
                    info.put("RESOURCEID", resId);
                    info.put("HOST_DISPLAYNAME", rs.getString(2));
                    info.put("DCSTARTED", Integer.valueOf(rs.getString(3)));
                    info.put("ISUNMANAGED", DBUtil.isUnManaged(resId));

                    hostName = rs.getString(4);
                    info.put("HOSTNAME", hostName);
                    info.put("PORT", Integer.valueOf(rs.getString(5)));
                    info.put("USERNAME", rs.getString(6));
                    info.put("PASSWORD", rs.getString(7));
                    info.put("UUID", tmpUuid);
                    info.put("IPADDRESS", addr);
                    break;
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return info;
    }
}
