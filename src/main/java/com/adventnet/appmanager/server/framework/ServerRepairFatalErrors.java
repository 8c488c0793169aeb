/*
 * Repairs mismatches between the AM_ManagedObject resource table and the topology and
 * data-collection tables (CollectData, HostDetails, ManagedObject, Node, TopoObject and others).
 * One path deletes stray rows whose name or ID no longer matches a managed object. Each DELETE is
 * first rewritten into a SELECT COUNT(*), so only tables that hold stray rows are touched, and the
 * counts are logged. The other path inserts default rows for server-type managed objects that are
 * missing from those tables, resolves host addresses, copies in credentials, patches an address
 * cache and asks data collection to schedule polling. No state is kept between calls; every query
 * goes through shared connection helpers.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonTopoToRelational;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds static repair routines plus one instance method, agentHostDetailsUpdateTask, which is the
 * only member that needs an object.
 */
public class ServerRepairFatalErrors {

    /**
     * Stray-row cleanup entry point. It runs the name-based delete once for each ServerTables
     * constant, then removes host rows whose RESOURCEID is not a managed object in resource group
     * SYS or VIR. The operation argument is only passed along and logged.
     */
    public static void removeStrayEntriesInServerAndPreConfTables(RepairOperation operation) {
        AMLog.debug("[ServerRepairFatalErrors :: removeStrayEntriesInServerAndPreConfTables] Server table cleanup called for operation : " + operation.name());
        CustomDBConnectionUtil conn = CustomDBConnectionUtil.getInstance();
        String query = null;
        // Without a live connection every delete below would fail, so the method returns before
        // any query runs.
        if (!conn.getConnectionStatus()) {
            AMLog.logCleanupInfo("ServerRepairFatalErrors :: removeStrayEntriesInServerAndPreConfTables exited due to DB connection fail");
            return;
        }
        // EnumSet.allOf visits the constants in declaration order, and each one gets exactly one
        // delete.
        EnumSet.allOf(ServerTables.class).forEach((serverTable) -> {
                removeEntriesInServerAndPreConfData(conn, serverTable, operation);
        });
        
        query = "DELETE FROM AM_HOSTINFO WHERE RESOURCEID NOT IN ("
        + "SELECT RESOURCEID FROM AM_ManagedObject, AM_ManagedResourceType "
        + "WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE "
        + "AND AM_ManagedResourceType.RESOURCEGROUP IN ('SYS','VIR'))";
        executeQuery(conn, query, "AM_HOSTINFO");
        
        query = "DELETE FROM AM_HOSTEVENTLOGSTATUS WHERE RESOURCEID NOT IN ("
        + "SELECT RESOURCEID FROM AM_ManagedObject, AM_ManagedResourceType "
        + "WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE "
        + "AND AM_ManagedResourceType.RESOURCEGROUP IN ('SYS','VIR'))";
        executeQuery(conn, query, "AM_HOSTEVENTLOGSTATUS");
        
        // A process row is removed if either condition holds: its parent is no longer a SYS/VIR
        // resource, or its own RESOURCEID is no longer a managed object of type 'Process'.
        query = "DELETE FROM AM_HOST_PROCESS_INFO WHERE PARENTID NOT IN ("
        + "SELECT RESOURCEID FROM AM_ManagedObject, AM_ManagedResourceType "
        + "WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE "
        + "AND AM_ManagedResourceType.RESOURCEGROUP IN ('SYS','VIR')) "
        + "OR RESOURCEID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE='Process')";
        executeQuery(conn, query, "AM_HOST_PROCESS_INFO");
        
        // executeQuery catches SQLException itself, so a failing delete does not stop the later
        // deletes or this close.
        conn.closeConnection();
    }
    
    /**
     * Removes SQL-server child resources from AM_ManagedObject in three passes, through the shared
     * connection helper.
     */
    public static void removeSQLMonitorStrayEntries(){
        String query = null;
        CustomDBConnectionUtil conn = CustomDBConnectionUtil.getInstance();
        // Deletes database resources whose name contains 'MSSQL-DB-server' and that have no
        // AM_DATABASES row with the same ID.
        query = "DELETE FROM AM_ManagedObject WHERE TYPE='DataBase' AND RESOURCENAME like '%MSSQL-DB-server%' AND NOT EXISTS (SELECT 1 FROM AM_DATABASES WHERE DATABASEID=AM_ManagedObject.RESOURCEID)";
        executeQuery(conn, query, "AM_ManagedObject");

        // Deletes cluster resources whose mapped parent no longer exists or that appear in no
        // mapping as a child. This runs before the next query, so files and rows whose parent was
        // a cluster deleted here become orphans that the next pass removes.
        query = "DELETE FROM AM_ManagedObject where TYPE='MSSQL_Cluster' AND (RESOURCEID IN (SELECT RESOURCEID from AM_ManagedObject A,AM_PARENTCHILDMAPPER B WHERE A.TYPE='MSSQL_Cluster' and A.RESOURCEID=B.CHILDID  and B.PARENTID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)) OR RESOURCEID NOT IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER))";
        executeQuery(conn, query, "AM_ManagedObject");

        query = "DELETE FROM AM_ManagedObject where TYPE in ('Data file','Log file','MSSQL_Cluster_Networks_ROW','MSSQL_Cluster_Nodes_ROW','MSSQL_Cluster_Disk_ROW','MSSQL_Cluster_ResourceGroup_ROW') AND (RESOURCEID IN (SELECT RESOURCEID from AM_ManagedObject A,AM_PARENTCHILDMAPPER B WHERE A.TYPE in ('Data file','Log file','MSSQL_Cluster_Networks_ROW','MSSQL_Cluster_Nodes_ROW','MSSQL_Cluster_Disk_ROW','MSSQL_Cluster_ResourceGroup_ROW') and A.RESOURCEID=B.CHILDID and B.PARENTID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)) OR RESOURCEID NOT IN  (SELECT CHILDID FROM AM_PARENTCHILDMAPPER)) ";
        executeQuery(conn,query,"AM_ManagedObject");
    }

    /**
     * On a managed server, AM_ManagedObject deletions are also sent to the admin server. The
     * DELETE text is rewritten so the same WHERE clause returns the IDs: "DELETE FROM
     * AM_ManagedObject WHERE TYPE='DataBase' ..." becomes "SELECT RESOURCEID  FROM
     * AM_ManagedObject WHERE TYPE='DataBase' ...". Other tables, and servers that are not managed
     * servers, do nothing here.
     */
    private static void deleteTableEntriesInAdminServer(CustomDBConnectionUtil conn,String query, String tableName) {
        if ("AM_ManagedObject".equals(tableName) && EnterpriseUtil.isManagedServer()) {
            // replaceFirst changes only the first "DELETE", so the query must begin with that
            // keyword and contain no earlier occurrence of it.
            String resIDQuery = query.replaceFirst("DELETE", "SELECT RESOURCEID ");
            Vector<String> resIDs = DBQueryUtil.getVectorResponseForQuery(resIDQuery);
            if (!resIDs.isEmpty()) {
                EnterpriseUtil.handleDeletionInAAM(resIDs.toArray(new String[resIDs.size()]));
                AMLog.logCleanupInfo("ServerRepairFatalErrors :: deleteTableEntriesInAdminServer :: " + resIDs.size() + " wrong entries in " + tableName + " has been added to delete from Admin Server");
            }
        }
    }

    /**
     * Shared delete runner. The admin-server report must run before the delete, because once the
     * rows are gone the ID SELECT would find nothing. The delete runs only when the count is
     * positive, so clean tables cost one SELECT and leave no log line. An SQLException is printed
     * and logged, then dropped, so the caller goes on to its next table.
     */
    private static void executeQuery(CustomDBConnectionUtil conn, String query, String tableName) {
        try{
		    deleteTableEntriesInAdminServer(conn, query, tableName);
		    // For example, "DELETE FROM Node WHERE NAME NOT IN (...)" becomes "SELECT COUNT(*)
		    // FROM Node WHERE NAME NOT IN (...)", which counts exactly the rows the delete would
		    // remove.
		    String countQuery=query.replaceFirst("DELETE","SELECT COUNT(*)");
		    long erroneousEntries = conn.getCountValue(countQuery);
		    if (erroneousEntries > 0) {
		        long t1 = System.currentTimeMillis();
		        conn.executeUpdateStmt(query);
		        AMLog.logCleanupInfo("ServerRepairFatalErrors :: removeEntriesInServerAndPreConfData :: " + erroneousEntries + " wrong entries in " + tableName + " deleted after " + (System.currentTimeMillis() - t1) + " ms");
		    }
        }
        catch(SQLException e){
            e.printStackTrace();
            AMLog.logCleanupInfo("ServerRepairFatalErrors :: removeEntriesInServerAndPreConfData :: Exception occurred when cleaning up wrong entries in " + tableName);
        }
    }

    /**
     * Builds the delete for one table. Each query removes rows whose name column matches no
     * RESOURCENAME in AM_ManagedObject. The table's constant name is used as the label in log
     * lines.
     */
    private static void removeEntriesInServerAndPreConfData(CustomDBConnectionUtil conn, ServerTables serverTable, RepairOperation executedOnWeekend) {
        String query=null;
	    switch (serverTable) {
            case COLLECTDATA:
                query="DELETE FROM CollectData WHERE RESOURCENAME NOT IN (SELECT DISTINCT(AM_ManagedObject.RESOURCENAME) FROM AM_ManagedObject)";
                break;
            case HOSTDETAILS:
                query="DELETE FROM HostDetails WHERE RESOURCENAME NOT IN (SELECT DISTINCT(AM_ManagedObject.RESOURCENAME) FROM AM_ManagedObject)";
                break;
            case MANAGEDOBJECT:
                query="DELETE FROM ManagedObject WHERE NAME NOT IN (SELECT DISTINCT(AM_ManagedObject.RESOURCENAME) FROM AM_ManagedObject)";
                break;
            case NODE:
                query="DELETE FROM Node WHERE NAME NOT IN (SELECT DISTINCT(AM_ManagedObject.RESOURCENAME) FROM AM_ManagedObject)";
                break;
            case TOPOOBJECT:
                query="DELETE FROM TopoObject WHERE NAME NOT IN (SELECT DISTINCT(AM_ManagedObject.RESOURCENAME) FROM AM_ManagedObject)";
                break;
            case IPADDRESS:
                query="DELETE FROM IpAddress WHERE NAME NOT IN (SELECT DISTINCT(AM_ManagedObject.RESOURCENAME) FROM AM_ManagedObject)";
                break;
            case INETSERVICE:
                query="DELETE FROM InetService WHERE NAME NOT IN (SELECT DISTINCT(AM_ManagedObject.RESOURCENAME) FROM AM_ManagedObject)";
                break;
            default:
                break;
	    }
	    executeQuery(conn,query, serverTable.name());
    }

    /**
     * Waits for the topology or data-collection API, polling once per second, then fills each
     * ServerTables constant in declaration order. An admin server skips the zero-poll-interval
     * repair.
     */
    public static void fillMissingEntriesInServerTables(RepairOperation operation) {
        TopoAPI topoAPI = (TopoAPI) NmsUtil.getTopoAPI();
        ApplnDataCollectionAPI applnAPI = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        // The loop continues only while both lookups return null, so one available API is enough
        // to end the wait.
        while (topoAPI == null && applnAPI == null) {
            try {
                // An interrupt is only printed, and the wait goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            topoAPI = (TopoAPI) NmsUtil.getTopoAPI();
            applnAPI = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        }
        AMLog.debug("[ServerRepairFatalErrors : fillMissingEntriesInServerTables()] TopoAPI and applnAPI");
        EnumSet.allOf(ServerTables.class).forEach((serverTable) -> {
            fillServerData(serverTable, operation);
        });
        if(!EnterpriseUtil.isAdminServer()) {
            updateCollectDataOnZeroPollInterval(operation);
        }
    }

    /*
     * Resets a poll interval of zero in CollectData to 300 seconds and reschedules data collection for those resources.
     */
    private static void updateCollectDataOnZeroPollInterval(RepairOperation operation) {
        // Joins on resource name and leaves out the listed virtual machine types, so their zero
        // intervals are not changed.
        String query = "SELECT CollectData.* FROM CollectData INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME WHERE POLLINTERVAL=0 AND TYPE NOT IN ('VirtualMachine' , 'HyperVVirtualMachine' , 'XenServerVM' , 'KVMVirtualMachine' , 'RHEVVirtualMachine', 'OVMVirtualMachine' , 'NutanixVirtualMachine')";
        PreparedStatement ps = null;
        ResultSet rs = null;
        CollectData data;
        // Rows are keyed by resource name, so if the join returns several rows for one name, only
        // the last one read is kept.
        Map<String, CollectData> map = new HashMap<String, CollectData>();
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                data = new CollectData();
                String resourceName = rs.getString("RESOURCENAME");
                data.setResourceName(resourceName);
                data.setComponentName(rs.getString("COMPONENTNAME"));
                data.setDisplayName(rs.getString("DISPLAYNAME"));
                data.setTargetAddress(rs.getString("TARGETADDRESS"));
                data.setResourceType(rs.getString("RESOURCETYPE"));
                data.setConfigClass(rs.getString("CONFIGCLASS"));
                data.setDcClass(rs.getString("DCCLASS"));
                data.setDcXmlName(rs.getString("DCXMLNAME"));
                data.setDcDtdName(rs.getString("DCDTDNAME"));
                data.setActive(rs.getBoolean("ACTIVE"));
                data.setStoreData(rs.getBoolean("STOREDATA"));
                data.setUserProperty("configured", rs.getString("CONFIGURED"));
                // The in-memory object gets 300 here to match the UPDATE below, so the object
                // passed for rescheduling already carries the new interval.
                data.setPollInterval(300);
                data.setApplnDiscPort(rs.getInt("APPLNDISCPORT"));
                data.setWebNMS(rs.getString("WEBNMS"));
                map.put(resourceName, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // A read failure is only printed, and any rows read before it still go through the update
        // and rescheduling.
        ArrayList<String> resourceList = new ArrayList<String>(map.keySet());
        if (!resourceList.isEmpty()) {
            AMLog.debug("List of Resource with zero pollInterval: " + resourceList.toString() + " for operation : " + operation.name());
            // getInPreparedStmt builds an IN clause with one placeholder per name. The names are
            // bound below in list order, starting at parameter index 1.
            String updateQuery = "UPDATE CollectData SET POLLINTERVAL=300 WHERE RESOURCENAME "
                    + DBQueryUtil.getInPreparedStmt(resourceList.size());
            try {
                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                for (int i = 0; i < resourceList.size(); i++) {
                    ps.setString(i + 1, resourceList.get(i));
                }
                int rows = ps.executeUpdate();
                // Rescheduling happens only if the UPDATE changed at least one row; every
                // collected object is then scheduled.
                if (rows != 0) {
                    for (CollectData cd : map.values()) {
                        AMLog.debug("Updating CollectData for the resource and reschedule: " + cd.getResourceName());
                        AMDataCollectionHandler.getInstance();
                        AMDataCollectionHandler.scheduleDataCollection(cd, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    /**
     * Fills the rows one table is missing for server-type resources. INETSERVICE and IPADDRESS get
     * no fill. NODE and MANAGEDOBJECT are filled by a single INSERT ... SELECT. The other tables
     * are read row by row into lists, adjusted in Java, and inserted one row at a time.
     */
    private static void fillServerData(ServerTables tables, RepairOperation operation) {
        if((tables == ServerTables.INETSERVICE)||(tables == ServerTables.IPADDRESS)) {
            return;
        }
        AMLog.debug("[ServerRepairFatelErrors] fillServerData called for tables : " + tables.name() + " for operation : " + operation.name());
        // query[0] holds the SELECT or the INSERT ... SELECT. query[1] holds the per-row INSERT
        // and stays null for NODE and MANAGEDOBJECT.
        String query[] = new String[2];
        // lookUpColumnIndex is a zero-based list index that receives the resolved address.
        // numberOfColumns is how many leading SELECT columns are copied into each row list.
        int lookUpColumnIndex = -1, numberOfColumns = -1;
        boolean isLookUpNeeded = false;
        switch (tables) {
            case COLLECTDATA:
                // On an admin server the WEBNMS value is RESOURCEID divided by
                // EnterpriseUtil.RANGE in SQL; elsewhere it is an empty string.
                String webNmsColumn = EnterpriseUtil.isAdminServer() ? "AM_ManagedObject.RESOURCEID/" + EnterpriseUtil.RANGE : "''";
                // The SELECT returns 16 columns, but only the first 15 are copied to match the 15
                // placeholders. Column 16, RESOURCEID, is read only to decide the tenth value on
                // an admin server.
                query[0] = "SELECT AM_ManagedObject.RESOURCENAME, 'HOST', AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.TYPE, 'com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails', 'com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor', 'conf\\application\\HostResource.xml', 'conf\\application\\HostResource.dtd', 'true', 'true', 'true', 300, -1, " + webNmsColumn + ",AM_ManagedObject.RESOURCEID FROM AM_ManagedObject "
                        + " WHERE AM_ManagedObject.TYPE IN "+Constants.serverTypes+" AND AM_ManagedObject.RESOURCENAME NOT IN (SELECT RESOURCENAME FROM CollectData)";
                query[1] = "INSERT INTO CollectData VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Index 3 is zero-based, so the fourth value, a copy of the resource name, is
                // replaced by the resolved address.
                lookUpColumnIndex = 3;
                isLookUpNeeded = true;
                numberOfColumns = 15;
                break;
            case HOSTDETAILS:
                // Returns ten columns. The tenth is the credential ID from the left join, which is
                // null when no mapping exists. It is removed before the insert, which leaves nine
                // values for the nine placeholders.
                query[0] = "SELECT AM_ManagedObject.RESOURCENAME, 'HOST', '', '', '$', 'System Load,Disk Utilization,"
                        + "CPU Utilization,Memory Utilization', 'Data Collection Successful', ':', ':',  CREDENTIALTORESOURCEMAPPING.CREDENTIALID  "
                        + "FROM AM_ManagedObject LEFT JOIN CREDENTIALTORESOURCEMAPPING ON CREDENTIALTORESOURCEMAPPING.RESOURCEID=AM_ManagedObject.RESOURCEID "
                        + "WHERE AM_ManagedObject.TYPE IN "+Constants.serverTypes+" AND AM_ManagedObject.RESOURCENAME NOT " + " IN (SELECT RESOURCENAME FROM HostDetails)";
                // The fourth placeholder is wrapped by DBQueryUtil.encode, and that is the
                // position (list index 3) where the password is placed below.
                query[1] = "INSERT INTO HostDetails VALUES(?,?,?," + DBQueryUtil.encode("?") + ",?,?,?,?,?)";
                lookUpColumnIndex = -1;
                isLookUpNeeded = false;
                numberOfColumns = 10;
                break;
            case MANAGEDOBJECT:
                // All column values come from constants or AM_ManagedObject inside SQL, so no
                // Java-side row handling is needed.
                query[0] = "INSERT INTO ManagedObject SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCENAME, 'NULL', AM_ManagedObject.TYPE, 'true', 5, 1, 0, 3600, AM_ManagedObject.CREATIONTIME, "
                        + "AM_ManagedObject.CREATIONTIME, 'usertest', 'com.adventnet.appmanager.server.framework.statuspoll.ApplicationStatusPoller', 'Node', 'NULL', 'NULL', 'false', 'false', 'false' FROM AM_ManagedObject "
                        + "WHERE AM_ManagedObject.TYPE IN "+Constants.serverTypes+" AND AM_ManagedObject.RESOURCENAME NOT IN (SELECT NAME FROM ManagedObject)";
                lookUpColumnIndex = -1;
                isLookUpNeeded = false;
                numberOfColumns = 19;
                break;
            case NODE:
                query[0] = "INSERT INTO Node SELECT AM_ManagedObject.RESOURCENAME, 'false', 'NULL' FROM AM_ManagedObject WHERE AM_ManagedObject.TYPE IN "+Constants.serverTypes+" AND AM_ManagedObject.RESOURCENAME NOT IN (SELECT NAME FROM Node)";
                lookUpColumnIndex = -1;
                isLookUpNeeded = false;
                numberOfColumns = 3;
                break;
            case TOPOOBJECT:
                query[0] = "SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCENAME, '255.255.255.0', 'public', 'public', 161, 'false', '', 'NULL', '', '', '', 'false', 'true', 'false', 'false' FROM AM_ManagedObject WHERE AM_ManagedObject.TYPE IN "+Constants.serverTypes+" AND AM_ManagedObject.RESOURCENAME NOT IN (SELECT NAME FROM TopoObject)";
                query[1] = "INSERT INTO TopoObject VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Index 1 is the second value, the resource name copy. It becomes the address that
                // is later used as the cache key.
                lookUpColumnIndex = 1;
                isLookUpNeeded = true;
                numberOfColumns = 16;
                break;
            default:
                break;
        }
        // Server-side fill for NODE and MANAGEDOBJECT. A failure is printed and the method returns
        // without logging success.
        if ( tables == ServerTables.NODE || tables == ServerTables.MANAGEDOBJECT) {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement(query[0]);
                ps.execute();
                AMLog.debug("[ServerRepairFatelErrors] entries populated for :"+tables);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        } else {
            ResultSet rs = null;
            HashMap<String, List<Object>> map = new HashMap<String, List<Object>>();
            List<Object> list;
            try {
                rs = AMConnectionPool.executeQueryStmt(query[0]);
                while(rs.next()) {
                    // Rows are keyed by the first column, the resource name. For HostDetails, a
                    // resource mapped to several credentials yields several rows, and only the
                    // last one read is kept.
                    String name = rs.getString(1);
                    list = new ArrayList<Object>();
                    for(int i = 1; i<= numberOfColumns; i++) {
                        // The numeric literals are converted to Integer for setObject: CollectData
                        // columns 13 and 14 (300 and -1) and TopoObject column 6 (161). All other
                        // values stay as strings.
                        if ((tables == ServerTables.COLLECTDATA && (i == 13 || i == 14)) || (tables == ServerTables.TOPOOBJECT && i == 6)) {
                            list.add(Integer.valueOf(rs.getString(i)));
                        }
                        else if(EnterpriseUtil.isAdminServer() && tables == ServerTables.COLLECTDATA && i == 10){
                            int resourceId = rs.getInt(16);
                            if(resourceId > EnterpriseUtil.RANGE) {
                                list.add(Boolean.FALSE.toString());
                            }else {
                                list.add(Boolean.TRUE.toString());
                            }
                        }
                        else {
                            list.add(rs.getString(i));
                        }
                    }
                    map.put(name, list);
                }
            } catch (SQLException sqe) {
                // A read error is printed, and any rows already read are still inserted.
                sqe.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            //Setting the  HostDetails UserName and password
            if(tables == ServerTables.HOSTDETAILS && !map.isEmpty()){
                CredentialManagerUtil credUtil = new CredentialManagerUtil();
                for(Map.Entry<String,List<Object>> entrySet:map.entrySet()){
                    list = entrySet.getValue();
                    // Removes the credential ID from the end of the list, leaving nine values. A
                    // null ID or "-1" leaves the empty user name and password from the SELECT at
                    // indexes 2 and 3.
                    String credentialId =(String) list.remove(9);
                    if( credentialId != null &&  !credentialId.equals("-1")){
                        // The credential row is fetched by numeric ID, and its username and
                        // password properties overwrite the placeholders.
                        Properties hostProps= credUtil.rowNameVsValue( Long.parseLong(credentialId));
                        String userName = hostProps.getProperty("username");
                        String password = hostProps.getProperty("password");
                        list.set(2,userName);
                        list.set(3,password);
                    }
                }
            }

            if(!map.isEmpty()) {
                if (isLookUpNeeded && lookUpColumnIndex != -1) {
                    for(Map.Entry<String,List<Object>> entrySet:map.entrySet()) {
                        String resourceName = entrySet.getKey();
                        list = entrySet.getValue();
                        try {
                            boolean isValidIP = IPV6Util.isValidAddressFormat(resourceName);
                            if(isValidIP) {
                                list.set(lookUpColumnIndex, resourceName);
                            } else {
                                String ipAddress = InetAddress.getByName(resourceName).getHostAddress();
                                list.set(lookUpColumnIndex, ipAddress);
                            }
                        } catch (UnknownHostException e) {
                            AMLog.debug("[ServerRepairFatelErrors] lookup failed for host: " + resourceName + " with error: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                AMLog.debug("[ServerRepairFatelErrors] lookup took in tableName :" + tables + " with entry :" + map);
                PreparedStatement ps = null;
                try {
                    // One prepared statement is reused for every row, with values bound by
                    // position. An exception stops the remaining rows, but rows already executed
                    // stay inserted.
                    ps = AMConnectionPool.getPreparedStatement(query[1]);
                    for(List<Object> list2 : map.values()){
                        for(int i = 1 ; i <= list2.size() ; i++) {
                            ps.setObject(i, list2.get(i-1));
                        }
                        ps.execute();
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
                finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
                if(tables == ServerTables.TOPOOBJECT) {
                    try {
                        // For each inserted TopoObject row, the cache key address + "true" is
                        // removed and then re-added pointing at the resource name, so any older
                        // mapping for that address is replaced.
                        CommonTopoToRelational ctr = DBServer.comapi.comtorel;
                        NameToClassName ipaddressCache = ctr.getIpAddressToNodeNameCache();
                        for(Map.Entry<String,List<Object>> entrySet : map.entrySet()) {
                            list = entrySet.getValue();
                            String resName = (String) list.get(0);
                            String ipAddress = (String) list.get(1);
                            ipaddressCache.remove(ipAddress+ "true");
                            ipaddressCache.add(ipAddress+"true", resName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // HostDetails rows carry credentials, so only their resource names are logged
                AMLog.debug("[ServerRepairFatelErrors] tableName :" + tables + " with entry :" + (tables == ServerTables.HOSTDETAILS ? map.keySet() : map));
                // After CollectData or HostDetails rows are inserted, each resource's HOST collect
                // data is fetched from the data-collection API and scheduled. Each lookup is
                // retried up to 10 times at one-second intervals, so one resource can add about
                // ten seconds of waiting.
                if(tables == ServerTables.COLLECTDATA || tables == ServerTables.HOSTDETAILS) {
                    ApplnDataCollectionAPI applnAPI = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
                    AMLog.debug("[ServerRepairFatelErrors : fillMissingEntriesInServerTables()]ApplnAPI ::" + applnAPI);
                    if (applnAPI != null) {
                        for (Map.Entry<String, List<Object>> entrySet : map.entrySet()) {
                            list = entrySet.getValue();
                            String resName = (String) list.get(0);
                            try {
                                HostDetails hostDetails = (HostDetails) applnAPI.getCollectData(resName, "HOST");
                                int i = 0;
                                // i counts the retries and is logged afterwards. If it reaches 10,
                                // the resource is logged as missing and skipped.
                                while (hostDetails == null && i < 10) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    hostDetails = (HostDetails) applnAPI.getCollectData(resName, "HOST");
                                    ++i;
                                }
                                AMLog.debug("Got HostDetails for the object : " + resName + " after " + i + " number of retries");
                                if (hostDetails != null) {
                                    AMDataCollectionHandler.getInstance();
                                    AMDataCollectionHandler.scheduleDataCollection(hostDetails, true);
                                } else {
                                    AMLog.debug("[ServerRepairFatalErrors] fillMissingEntriesInServerTables : HostDetails is null for the resource : " + resName);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

   	/**
   	 * Finds agentless Windows and Linux servers whose HostDetails CATEGORY is the string 'NULL'
   	 * and calls ServerAgentUtil.updateHostDetailsForAgentlessToAgent on each with false. Any
   	 * exception is reduced to a debug message, and the result set is closed in every case.
   	 */
   	public void agentHostDetailsUpdateTask(){
        final String  HOST_DETAILS_UPDATED="am.agentdetails.hostdetails.updated";
        final String QUERY_TO_GET_AGENTLESS_SERVER="SELECT mo.RESOURCENAME, mo.TYPE FROM HostDetails hd JOIN AM_ManagedObject mo ON hd.RESOURCENAME = mo.RESOURCENAME JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE WHERE hd.CATEGORY = 'NULL' AND mrt.SUBGROUP IN ('Windows', 'Linux')";
        ResultSet rs=null;

	   try {
           rs=AMConnectionPool.executeQueryStmt(QUERY_TO_GET_AGENTLESS_SERVER);
           while(rs.next()) {
             String resName = rs.getString(1);
             String resType = rs.getString(2);
             ServerAgentUtil.updateHostDetailsForAgentlessToAgent(resName,resType,false);
           }
           // The global flag is written only after every row has been processed without an
           // exception; a failure on any row leaves the flag unwritten.
           DBUtil.insertOrUpdateGlobalConfigValue(HOST_DETAILS_UPDATED, "true");
       } catch (Exception e) {AMLog.debug("ServerRepairFatalErrors :: agentHostDetailsUpdateTask() :: Exception : " + e.getMessage());
       }finally{
               AMConnectionPool.closeResultSet(rs);
       }
   }
}
