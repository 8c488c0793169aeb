/*
 * Runs the per-cycle bookkeeping for a cluster monitor's child objects. It reads the cluster's
 * existing children from AM_ManagedObject through AM_ParentChildMapper and fills host entries with
 * their stored discovery arguments. It matches or creates node monitors and links clustered VMs,
 * and gives each collected row a managed-object ID. It then writes data-table, configuration and
 * threshold/RCA results, and removes children no longer reported. getMoIdForDcValues must run
 * before the insert and threshold methods, because they skip rows whose MOResourceID is missing or
 * -1; whatever checkAndInsertMO leaves in the existing-MO map is what deleteMissingTabularMOs
 * treats as missing.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.calvodex.appmanager.vservers.util.HyperVConstants;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class AMHyperVClusterUtil {

    /**
     * One threshold applier, reused for every row and attribute handled by
     * applyThresholdForDCValues on this instance.
     */
    private AMThresholdApplier thresholdObj = new AMThresholdApplier();
    private Long clusterResourceID;
    private String clusterResourceName;
    /**
     * Timestamp given to thresholds, RCA, events, data-table rows and configuration inserts.
     */
    private Long dataCollectedTime;
    /**
     * Used only in log messages, to tie entries to one collection cycle.
     */
    private Long logTime;

    /**
     * Leaves all four fields null, so methods that unbox clusterResourceID or dataCollectedTime
     * need the four-argument constructor instead.
     */
    public AMHyperVClusterUtil() {
    }

    public AMHyperVClusterUtil(Long clusterResID, String resourceName, Long dataCollectedTime, Long logTime) {
        this.clusterResourceID = clusterResID;
        this.clusterResourceName = resourceName;
        this.dataCollectedTime = dataCollectedTime;
        this.logTime = logTime;
    }

    /**
     * Returns children grouped as type -> resource name -> properties; the "Hyper-V-Server" group,
     * if present, is then enriched in place with host name, credentials, Kerberos flag and poll
     * interval, so the returned map already holds them.
     */
    public static LinkedHashMap<String, HashMap<String, HashMap<String, Object>>> getHyperVClusterDetails(Long clusterResID, String[] resType, String resourceName, Long logTime) {
        LinkedHashMap<String, HashMap<String, HashMap<String, Object>>> allClusterProps = getAllHyperVClusterDetails(clusterResID, resType, resourceName, logTime);
        HashMap<String, HashMap<String, Object>> allHostProps = allClusterProps.get("Hyper-V-Server");
        getHyperVHostDiscoveryParams(allHostProps, resourceName, logTime);
        return allClusterProps;
    }

    /**
     * Expects each entry to carry RESOURCEID and to be keyed by RESOURCENAME, as
     * getAllHyperVClusterDetails builds it; result rows are matched back by name. A null or empty
     * map is logged and ignored, and any exception is logged, leaving entries filled up to that
     * point.
     */
    private static void getHyperVHostDiscoveryParams(HashMap<String, HashMap<String, Object>> allHostProps, String cluResName, Long logTime) {
        if (allHostProps == null || allHostProps.isEmpty()) {
            AMLog.debug("Error in getting the input params for Cluster resourceName: " + cluResName + " HyperV Cluster DC LogTime: " + logTime);
            return;
        }
        String monitorBaseID = Constants.getTypeId("Hyper-V-Server");
        String argsTableName = "AM_Args_" + monitorBaseID;
        // Column positions used below are 1-4 from getArgsTableColumns, then 5 POLLINTERVAL, 6
        // RESOURCENAME, 7 RESOURCEID; the helper's trailing ", " lets POLLINTERVAL follow
        // directly.
        String hyperVHostDetailsQuery = "SELECT " + getArgsTableColumns() + "AM_ScriptArgs.POLLINTERVAL, "
                + "AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCEID FROM AM_ManagedObject INNER JOIN " + argsTableName
                + " args ON args.RESOURCEID=AM_ManagedObject.RESOURCEID INNER JOIN AM_ScriptArgs ON AM_ScriptArgs.RESOURCEID="
                + "AM_ManagedObject.RESOURCEID AND AM_ManagedObject.RESOURCEID " + DBQueryUtil.getInPreparedStmt(allHostProps.size());
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(hyperVHostDetailsQuery);
            int i = 1;
            // One placeholder per host was generated above, so binding in map iteration order
            // fills the IN list exactly; order within IN does not matter.
            for (HashMap<String, Object> hostDetails : allHostProps.values()) {
                Long resID = (Long) hostDetails.get("RESOURCEID");
                ps.setLong(i++, resID);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String hostName = rs.getString(1);
                String userName = rs.getString(2);
                String password = rs.getString(3);
                String kerberosStatus = rs.getString(4);
                Integer pollInterval = rs.getInt(5);
                String resourceName = rs.getString(6);
                Long resourceId = rs.getLong(7);

                // Stored host name is reduced to the short upper-case form produced by
                // getHostName.
                hostName = getHostName(hostName);
                if (userName != null && userName.indexOf("\\\\") != -1) {
                    userName = userName.replace("\\\\", "\\");
                }
                HashMap<String, Object> prop = allHostProps.get(resourceName);
                prop.put("HOSTNAME", hostName);
                prop.put("USERNAME", userName);
                prop.put("PASSWORD", password);
                prop.put("KERBEROS", kerberosStatus);
                prop.put("POLLINTERVAL", pollInterval);
                prop.put("RESOURCEID", resourceId);
            }
        } catch (Exception e) {
            AMLog.debug("[HyperVClusterDC] Exception while getting the discovery arguments for Cluster resourceName: " + cluResName + " HyperV Cluster DC LogTime: " + logTime + " Error Message: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Builds the first four select columns, each wrapped in the database-specific quote character;
     * the Password column is additionally passed through DBQueryUtil.decode. The result ends with
     * ", " so the caller can append further columns.
     */
    private static String getArgsTableColumns() {
        String specialChar = DBQueryUtil.getSpecialCharToAppend();
        StringBuffer columnList = new StringBuffer();
        columnList.append(specialChar + "HostName" + specialChar + ", ");
        columnList.append(specialChar + "UserName" + specialChar + ", ");
        columnList.append(DBQueryUtil.decode(specialChar + "Password" + specialChar) + ", ");
        columnList.append(specialChar + "Kerberos" + specialChar + ", ");
        return columnList.toString();
    }

    /**
     * Parameter 1 is the cluster ID and parameters 2 onward are the requested types. A
     * LinkedHashMap keeps types in the order they first appear in the rows. Rows with the same
     * type and name share one property map, so later rows overwrite earlier values. On exception
     * the map built so far, possibly empty, is still returned.
     */
    private static LinkedHashMap<String, HashMap<String, HashMap<String, Object>>> getAllHyperVClusterDetails(Long clusterResID, String[] resType, String resourceName, Long logTime) {
        LinkedHashMap<String, HashMap<String, HashMap<String, Object>>> toRet = new LinkedHashMap<>();
        String query = "SELECT RESOURCEID,RESOURCENAME,TYPE,DCSTARTED,DISPLAYNAME FROM AM_ManagedObject AS MO"
                + " INNER JOIN AM_ParentChildMapper AS PC ON PC.CHILDID=MO.RESOURCEID AND PC.PARENTID=? AND MO.TYPE " + DBQueryUtil.getInPreparedStmt(resType.length);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, clusterResID);
            // Offset by 2 because placeholder 1 holds the parent ID; for three types the type
            // placeholders are 2, 3 and 4.
            for (Integer i = 0; i < resType.length; i++) {
                ps.setString(i + 2, resType[i]);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Long resId = rs.getLong(1);
                String resName = rs.getString(2);
                String type = rs.getString(3);
                Integer dcStarted = rs.getInt(4);
                String moDisplayName = rs.getString(5);
                HashMap<String, HashMap<String, Object>> resourceMap = toRet.get(type);
                if (resourceMap == null) {
                    resourceMap = new HashMap<>();
                    toRet.put(type, resourceMap);
                }
                HashMap<String, Object> prop = resourceMap.get(resName);
                if (prop == null) {
                    prop = new HashMap<>();
                    resourceMap.put(resName, prop);
                }
                prop.put("RESOURCEID", resId);
                prop.put("DCSTARTED", dcStarted);
                prop.put("DISPLAYNAME", moDisplayName);

            }
        } catch (Exception e) {
            AMLog.debug("[HyperVClusterDC] Error Occured while collecting Existing MO List for Cluster resourceID: " + clusterResID + " resourceName: " + resourceName
                    + " HyperV Cluster DC LogTime: " + logTime + "Error Message : " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        AMLog.debug("[HyperVClusterDC] Existing MO List Collected for Cluster resourceID: " + clusterResID + " resourceName: " + resourceName
                + " HyperV Cluster DC LogTime: " + logTime + "\nExisting MO List Map Values:\n" + toRet.toString());
        return toRet;
    }

    /**
     * For each row with a mapped MO, rcaAttributesList entries are read as [attribute name, type
     * code, attribute ID]. Code "1" applies a numeric threshold and code "0" a pattern match;
     * other codes apply nothing. Availability is then set clear and health is computed by RCA.
     */
    public void applyThresholdForDCValues(HashMap dcValueMap, List<List<String>> rcaAttributesList, String moResType, Integer healthID, Integer availabilityID) {
        for (Object obj : dcValueMap.values()) {
            Properties dcValueProps = (Properties) obj;
            // Rows without MOResourceID default to -1 and get no threshold, availability or health
            // update.
            Integer moResID = Integer.parseInt(dcValueProps.getProperty("MOResourceID", "-1"));
            if (moResID == -1) {
                continue;
            }
            for (List<String> attributeDetails : rcaAttributesList) {
                String attributeName = attributeDetails.get(0);
                String attributeType = attributeDetails.get(1);
                String attributeValue = dcValueProps.getProperty(attributeName);
                Integer attributeID = Integer.parseInt(attributeDetails.get(2));

                // Blank values and the "-1" placeholder are logged and skipped, so they never
                // reach Double.parseDouble.
                if ("".equals(attributeValue.trim()) || "-1".equals(attributeValue)) {
                    AMLog.debug("[HyperVClusterDC] Skipping RCA for Attribute with empty value. AttributeName: " + attributeName
                            + " MOResID: " + moResID + " for HyperVCluster resourceID: " + clusterResourceID + " resourceName: "
                            + clusterResourceName + " HyperV Cluster DC LogTime: " + logTime);
                } else {
                    AMLog.debug("[HyperVClusterDC] Applying RCA for AttributeName: " + attributeName + " MOResID: " + moResID
                            + " for HyperVCluster resourceID: " + clusterResourceID + " resourceName: "
                            + clusterResourceName + " HyperV Cluster DC LogTime: " + logTime);
                    if (attributeType.equals("1")) {
                        thresholdObj.applyThreshold(moResID, attributeID, Double.parseDouble(attributeValue), dataCollectedTime);
                    } else if (attributeType.equals("0")) {
                        thresholdObj.applyPatternMatcher(moResID, attributeID, attributeValue, dataCollectedTime, "");
                    }
                }
            }
            // Availability is cleared with value 1 for every mapped row, whatever its attribute
            // thresholds gave.
            thresholdObj.applyThreshold(moResID, availabilityID, 1L, dataCollectedTime, "Availability is Clear.");

            // RCA runs after this row's attribute and availability thresholds have been applied.
            int health_status = new AMRCAnalyser().applyRCA(moResID, healthID, dataCollectedTime);
            if (health_status == HyperVConstants.HEALTH_UNKNOWN) {
                // When health comes back unknown, an event is raised with the MO as source, the
                // health ID as category and entity "moResID_healthID", e.g. "1204_7"; severity 5
                // and empty text are passed as they stand.
                Properties eventProp = new Properties();
                Event event = new Event();
                eventProp.put("node", "");
                eventProp.put("source", "" + moResID);
                eventProp.put("category", "" + healthID);
                eventProp.put("groupName", "AppManager");
                eventProp.put("entity", moResID + "_" + healthID);
                eventProp.put("time", String.valueOf(dataCollectedTime));
                eventProp.put("severity", String.valueOf(5));
                eventProp.put("text", "");
                event.setProperties(eventProp);
                try {
                    // A failure here is printed and the loop moves on to the next row.
                    FaultUtil.addEvent(event, 2, moResType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates a node monitor from the host name with fixed defaults: port 443, empty user name and
     * password, Kerberos false, a 300-second poll, data collection not yet successful and
     * authentication marked failed. The new monitor's DCSTARTED is set to 1 and it is then
     * unmanaged. If no class properties exist for the type, monitorID stays null and the string
     * "null" is returned.
     */
    public String createNewHyperVHostMonitor(String hostName) {
        Integer monitorID = null;
        Properties props = NewMonitorUtil.getClass("Hyper-V-Server");
        if (props != null) {
            String amCreated = props.getProperty("amcreated");
            String dcClass = props.getProperty("dcclass");
            String dcType = props.getProperty("dctype");
            String baseType = props.getProperty("basetype");
            String displayName = hostName;
            int baseId = Integer.parseInt(Constants.getTypeId("Hyper-V-Server"));
            int pollInterval = 300;
            boolean dcSuccess = false;
            Properties argsProps = new Properties();
            argsProps.setProperty("HostName", hostName);
            argsProps.setProperty("Port", "443");
            argsProps.setProperty("UserName", "");
            argsProps.setProperty("Password", "");
            argsProps.setProperty("AddVMS", "2");
            argsProps.setProperty("CredentialDetails", "nocm");
            argsProps.setProperty("cmValue", "-1");
            argsProps.setProperty("Kerberos", "false");
            Properties authResult = new Properties();
            authResult.setProperty("authentication", "failed");
            ArrayList args = NewMonitorUtil.getArgsforConfMon("Hyper-V-Server");

            CreateNewMo info = new CreateNewMo();
            monitorID = info.createMo(displayName, "Hyper-V-Server", pollInterval, baseId, baseType, amCreated, dcClass, dcType, dcSuccess, argsProps, authResult, null, (String[]) null, args, false, -1, -1);
            AMLog.debug("[HyperVClusterDC] setting the HyperV Node :" + monitorID + " to dcstarted to 2 as credentials can be associated");
            NewMonitorUtil.updateDCStarted(1, monitorID);

            try {
                // Failing to unmanage is only logged; the created monitor's ID is still returned.
                DataCollectionControllerUtil.updateUnManageMonitors(new String[0], String.valueOf(monitorID));
            } catch (Exception e) {
                AMLog.warning("[HyperVClusterDC] Error in unmanaging the node for hostname :" + hostName + " and monitorID :" + monitorID + " HyperV Cluster DC LogTime: " + logTime);
            }
        }
        return String.valueOf(monitorID);
    }

    /**
     * Normalizes a host to its short upper-case name: a valid address is first resolved by reverse
     * lookup, and a fully qualified name keeps only its first label, e.g. "node1.lab.local"
     * becomes "NODE1". On exception the value reached so far is returned unchanged.
     */
    public static String getHostName(String resourceName) {
        try {
            if (IPV6Util.isValidAddressFormat(resourceName)) {
                InetAddress inetAddr = InetAddress.getByName(resourceName);
                resourceName = inetAddr.getHostName();
            }
            if (IPV6Util.isHostnameFullyQualified(resourceName)) {
                resourceName = resourceName.split("\\.")[0];
            }
            resourceName = resourceName.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceName;
    }

    /**
     * Keys of hostListToCheck must already be short upper-case names, as getHostName gives them.
     * Rows are selected by exact upper-case match, and any stored HostName containing a dot is
     * also fetched, because fully qualified names only match after getHostName shortens them. Each
     * match adds its RESOURCEID and removes the key, so one name is counted once and the keys left
     * are hosts with no monitor.
     */
    public void updateExistingHostList(HashMap<String, String> hostListToCheck, Vector<String> hostIdToUpdate) {
        String monitorBaseID = Constants.getTypeId("Hyper-V-Server");
        String argsTableName = "AM_Args_" + monitorBaseID;
        String charToAppend = DBQueryUtil.getSpecialCharToAppend();
        String argsHostNameCol = charToAppend + "HostName" + charToAppend;
        String query = "SELECT RESOURCEID," + argsHostNameCol + " as HOSTNAME FROM " + argsTableName + " WHERE UPPER(" + argsHostNameCol + ")"
                + DBQueryUtil.getInPreparedStmt(hostListToCheck.size()) + " OR " + argsHostNameCol + " LIKE '%.%'";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            int index = 1;
            ps = AMConnectionPool.getPreparedStatement(query);
            for (String hostName : hostListToCheck.keySet()) {
                ps.setString(index++, hostName);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                String hostName = rs.getString("HOSTNAME");
                hostName = getHostName(hostName);
                if (hostListToCheck.containsKey(hostName)) {
                    hostIdToUpdate.add(String.valueOf(rs.getInt("RESOURCEID")));
                    hostListToCheck.remove(hostName);
                }
            }
        } catch (Exception e) {
            AMLog.debug("[HyperVClusterDC] Exception occured during Node Discovery Process for HyperVCluster resourceID: " + clusterResourceID
                    + " resourceName: " + clusterResourceName + " HyperV Cluster DC LogTime: " + logTime
                    + " Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Returns the IDs of matched existing monitors followed by those of newly created ones.
     * newNodeList is modified: matched names are removed from it.
     */
    public Vector<String> checkAndInsertHostAsMO(HashMap<String, String> newNodeList) {
        Vector<String> hostResIDs = new Vector<>();
        updateExistingHostList(newNodeList, hostResIDs);
        AMLog.debug("[HyperVClusterDC] New Node to be created Lists for HyperVCluster resourceID: " + clusterResourceID + " resourceName: " + clusterResourceName
                + " HyperV Cluster DC LogTime: " + logTime + "\n New Node to be created List:" + newNodeList.toString());
        // Map values, not keys, are what new monitors are created with and display as.
        for (String hostName : newNodeList.values()) {
            String resID = createNewHyperVHostMonitor(hostName);
            hostResIDs.add(resID);
        }
        return hostResIDs;
    }

    /**
     * For each clustered VM not already listed, looks up a managed object with the same resource
     * name; if one exists, its ID is added to existingVMListMap and it is mapped as a child of the
     * cluster. Adding it to the map means a repeated name later in the loop is skipped. Names with
     * no managed object are ignored.
     */
    public void discoverClusterVMs(HashMap<String, HashMap<String, Object>> existingVMListMap, HashMap<Integer, Properties> clusteredVMDetails) {
        for (Properties valProps : clusteredVMDetails.values()) {
            String resourceName = valProps.getProperty("ResourceName", "");
            if (!existingVMListMap.containsKey(resourceName)) {
                String vmResID = DBUtil.getResourceIdForResourceName(resourceName);
                if (vmResID != null) {
                    if (existingVMListMap.get(resourceName) == null) {
                        existingVMListMap.put(resourceName, new HashMap<>());
                    }
                    existingVMListMap.get(resourceName).put("RESOURCEID", Long.valueOf(vmResID));
                    DBUtil.insertParentChildMapper(clusterResourceID.intValue(), Integer.parseInt(vmResID));
                }
            }
        }
    }

    /**
     * Every entry still in the map is de-associated from the cluster, so callers must first remove
     * children that are still reported; an empty map does nothing.
     */
    public void checkAndDeAssociateMissingChildMonitors(HashMap<String, HashMap<String, Object>> existingChildMonitorMap){
        if(!existingChildMonitorMap.isEmpty()){
            Vector<String> resID = new Vector<>();
            for(HashMap<String,Object> childMonitorDetailsProp : existingChildMonitorMap.values()){
                resID.add(String.valueOf((Long)childMonitorDetailsProp.get("RESOURCEID")));
            }
            MGUtil.deAssociateMonitor(clusterResourceID.intValue(), resID, false, true);
        }
    }
    /**
     * Only rows whose DiskState is "Online" are considered. The MO name is built as
     * cluster:type-key, e.g. "C1:Disk-D1", and the display name defaults to it. An update is
     * queued only when that MO exists in existingMOListMap and its stored DISPLAYNAME differs,
     * ignoring case. Entries already removed by checkAndInsertMO are therefore skipped.
     */
    public void checkAndUpdateMODisplayName(HashMap<Integer, Properties> dcValueToMOResIdMap, HashMap<String, HashMap<String, Object>> existingMOListMap, String moResType, String primaryColumn) {
        PreparedStatement ps = null;
        if (existingMOListMap == null) {
            return;
        }
        try {
            String updateQuery = "UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCENAME=?";
            ps = AMConnectionPool.getPreparedStatement(updateQuery);
            // Tracks whether any update was queued, so executeBatch is called only when there is
            // work.
            Boolean executeBatch = false;
            for (Properties dcValuePropsForMo : dcValueToMOResIdMap.values()) {
                String mo = dcValuePropsForMo.getProperty(primaryColumn, "");
                String moName = clusterResourceName + ":" + moResType + "-" + mo;
                String moDisplayName = dcValuePropsForMo.getProperty("DisplayName", moName);
                String diskState = dcValuePropsForMo.getProperty("DiskState", "");
                if (!diskState.equals("Online")) {
                    continue;
                }
                HashMap<String, Object> moDetails = existingMOListMap.get(moName);
                if (moDetails != null && !moDisplayName.equalsIgnoreCase((String) moDetails.get("DISPLAYNAME"))) {
                    executeBatch = true;
                    ps.setString(1, moDisplayName);
                    ps.setString(2, moName);
                    ps.addBatch();
                    if (EnterpriseUtil.isManagedServer()) {
                        // The managed-server copy is written as literal SQL, so single quotes are
                        // doubled, e.g. a'b becomes a''b.
                        String adminUpdateQuery = "UPDATE AM_ManagedObject SET DISPLAYNAME='" + moDisplayName.replace("'", "''")
                                + "' WHERE RESOURCENAME='" + moName.replace("'", "''") + "'";
                        EnterpriseUtil.addUpdateQueryToFile(adminUpdateQuery);
                    }
                }
            }
            if (executeBatch) {
                ps.executeBatch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * A name already in existingMOListMap returns its stored ID and is removed from the map,
     * leaving only unmatched names there for later deletion. Otherwise the MO is inserted under
     * the cluster. The result is -1 if insertion throws, and the stored Long ID is narrowed to
     * int.
     */
    private Integer checkAndInsertMO(String mo, String displayName, String moResType, HashMap<String, HashMap<String, Object>> existingMOListMap) {
        Integer resID = -1;
        String moName = clusterResourceName + ":" + moResType + "-" + mo;
        if (existingMOListMap != null && existingMOListMap.containsKey(moName)) {
            resID = ((Long) existingMOListMap.remove(moName).get("RESOURCEID")).intValue();
        } else {
            try {
                resID = DataCollectionDBUtil.CheckandinsertAMMO(moName, moResType, displayName, clusterResourceID.intValue());
            } catch (Exception e) {
                AMLog.debug("[HyperVClusterDC] Exception occured while Performing MO Insertion for HyperVCluster resourceID: " + clusterResourceID
                        + " resourceName: " + clusterResourceName + " HyperV Cluster DC LogTime: " + logTime + " MoName: " + moName
                        + " MoType: " + moResType + " Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return resID;
    }

    /**
     * Writes each row's ID into its properties as MOResourceID, a string, which the insert and
     * threshold methods later parse; a failed insertion stores "-1" so those methods skip the row.
     */
    public void getMoIdForDcValues(String moResType, String primaryColumn, HashMap<Integer, Properties> dcValueToMOResIdMap, HashMap<String, HashMap<String, Object>> existingMOListMap) {
        for (Properties dcValuePropsForMo : dcValueToMOResIdMap.values()) {
            String moName = dcValuePropsForMo.getProperty(primaryColumn, "");
            String displayName = dcValuePropsForMo.getProperty("DisplayName", moName);
            Integer moID = checkAndInsertMO(moName, displayName, moResType, existingMOListMap);
            dcValuePropsForMo.put("MOResourceID", String.valueOf(moID));
        }
    }

    /**
     * Binds the MO ID as parameter 1, then one parameter per column by type code: "0" string, "1"
     * int, "2" long. Other codes bind nothing and do not advance the index. The collection time
     * comes last, so two columns give four parameters. Missing values default to "-1"; if any bind
     * fails, the exception is printed and this row is not added to the batch.
     */
    private void setValuesInPrepStmt(PreparedStatement ps, int moResID, Properties dcValuePropsForMo, List<List<String>> dataTableAttributesList) {
        try {
            int index = 1;
            ps.setInt(index++, moResID);
            for (List<String> columnDetails : dataTableAttributesList) {
                String columnName = columnDetails.get(0);
                String columnType = columnDetails.get(1);
                String columnValue = dcValuePropsForMo.getProperty(columnName, "-1");
                switch (columnType) {
                    case "0":
                        ps.setString(index++, columnValue);
                        break;
                    case "1":
                        ps.setInt(index++, Integer.parseInt(columnValue));
                        break;
                    case "2":
                        ps.setLong(index++, Long.parseLong(columnValue));
                        break;
                }
            }
            ps.setLong(index++, dataCollectedTime);
            ps.addBatch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * insertQuery must have placeholders for the MO ID, each column in dataTableAttributesList in
     * order, and the collection time. Rows with MOResourceID -1 are not added. Returns
     * executeBatch's per-row counts, or null if preparing or executing fails.
     */
    public int[] insertDataTableAttributes(HashMap<Integer, Properties> dcValueForMOResIdMap, String insertQuery, List<List<String>> dataTableAttributesList) {
        int[] queryResults = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            for (Properties dcValuePropsForMo : dcValueForMOResIdMap.values()) {
                int moResID = Integer.parseInt(dcValuePropsForMo.getProperty("MOResourceID", "-1"));
                if (moResID != -1) {
                    setValuesInPrepStmt(ps, moResID, dcValuePropsForMo, dataTableAttributesList);
                }
            }
            queryResults = ps.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Issue occured while Inserting Datatable data for query: " + insertQuery
                    + " dcValues: " + dcValueForMOResIdMap + " Error: " + e.getMessage() + " dcTime: " + dataCollectedTime);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return queryResults;
    }

    /**
     * Entries are read as [column name, ?, attribute ID], so index 2 supplies the key. Empty or
     * missing values are left out, and nothing is written when none remain.
     */
    public void insertConfigAttributesForMo(Integer moResID, Properties dcValuePropsForMo, List<List<String>> configAttributesList) {
        HashMap configAttributeIdToValueMap = new HashMap();
        for (List<String> columnDetails : configAttributesList) {
            String columnName = columnDetails.get(0);
            String attributeID = columnDetails.get(2);
            String columnValue = dcValuePropsForMo.getProperty(columnName, "");
            if (!"".equals(columnValue)) {
                configAttributeIdToValueMap.put(attributeID, columnValue);
            }
        }
        if (!configAttributeIdToValueMap.isEmpty()) {
            NewMonitorUtil.insertConfigurationDetails(configAttributeIdToValueMap, moResID, dataCollectedTime, false);
        }
    }

    /**
     * Rows whose MOResourceID is missing or -1 get no configuration insert.
     */
    public void insertConfigAttributes(HashMap<Integer, Properties> dcValueToMOResIdMap, List<List<String>> configAttributesList) {
        for (Properties dcValuePropsForMo : dcValueToMOResIdMap.values()) {
            int moResID = Integer.parseInt(dcValuePropsForMo.getProperty("MOResourceID", "-1"));
            if (moResID != -1) {
                insertConfigAttributesForMo(moResID, dcValuePropsForMo, configAttributesList);
            }
        }
    }

    /**
     * Deletes every MO left in missingMOListMap, using each entry's RESOURCEID, or "" where it is
     * absent. A null or empty map does nothing, and a failed delete is only logged.
     */
    public void deleteMissingTabularMOs(HashMap<String, HashMap<String, Object>> missingMOListMap, String moResType) {
        if ((missingMOListMap != null) && !missingMOListMap.isEmpty()) {
            AMLog.debug("[HyperVClusterDC] Deleting Missing Existing MOs of type: " + moResType + " for HyperVCluster resourceID: "
                    + clusterResourceID + " resourceName: " + clusterResourceName + " HyperV Cluster DC LogTime: " + logTime
                    + "\n Existing MO List:" + missingMOListMap.toString());
            Vector<String> deleteMOResIds = new Vector<>();
            for (HashMap<String, Object> moDetails : missingMOListMap.values()) {
                deleteMOResIds.add(String.valueOf(moDetails.getOrDefault("RESOURCEID", "")));
            }
            Boolean isMOsDeleted = DataCollectionControllerUtil.deleteMO("000", deleteMOResIds, true);
            if (!isMOsDeleted) {
                AMLog.debug("Issue occured while deleting MOs " + missingMOListMap + " dcTime: " + dataCollectedTime);
            }
        }
    }

}
