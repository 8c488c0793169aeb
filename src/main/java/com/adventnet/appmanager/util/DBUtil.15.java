package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.EUMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class DBUtil {

    /**
     * Kept for int callers; the Long overload returns -1L in the same cases.
     */
    @Deprecated
    public static int getParentIdForChildMo(int resourceid){

    // Returns -1 when there is no mapping row or the query fails. Only the first row is used.
    ResultSet rs = null;
    int parentResId = -1;
    try{
    rs = AMConnectionPool.executeQueryStmt("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID="+resourceid );
    if(rs.next()){
    parentResId = rs.getInt("PARENTID");

    }

    }catch(Exception ex){

    ex.printStackTrace();
    }finally{
    AMConnectionPool.closeResultSet(rs);
    }

    return parentResId;
    }

    public static Long getParentIdForChildMo(Long resourceId) {

        ResultSet rs = null;
        // Same rule as the int overload: -1 when there is no mapping or on error, and only the
        // first row is read.
        Long parentResId = -1L;
        try {
            rs = AMConnectionPool.executeQueryStmt("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=" + resourceId);
            if (rs.next()) {
                parentResId = rs.getLong("PARENTID");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return parentResId;
    }


    @Deprecated
    public static String getMonitorTypeforResourceID(int id){
        // Widens to long so both overloads share one lookup.
        return getMonitorTypeforResourceID((long) id);
    }

    public static String getMonitorTypeforResourceID(long id) {
        return getMonitorTypeforResourceID(id, false);
    }

    public static String getMonitorTypeforResourceID(long id, boolean isSecondaryMOTable){
    // -1 means no resource, so null is returned before any query runs.
    if(id == -1) return null;
    ResultSet rs = null;
    String restype = null;
    String monitorResourceType = null;
        List<String> oracleRACCommonMOs = new ArrayList(Arrays.asList(
                "ORACLE-DB-server_TableSpace_ROW",
                "ORACLE-DB-server_DataFiles_ROW",
                "ORACLE-DB-server_OracleSegments_ROW",
                "ORACLE-DB-server_RollBack_ROW",
                "ORACLE-DB-server_OracleBlockCorruption_ROW",
                "ORACLE-DB-server_OracleUsers_ROW",
                "ORACLE-DB-server_OracleDiskGroups_ROW",
                "ORACLE-DB-server_OracleArchiveDestDetails_ROW",
                "ORACLE-DB-server_OracleDBLinks_ROW",
                "ORACLE-DB-server_OracleFRAUsage_ROW",
                "ORACLE-DB-server_OracleScheduledJobs_ROW",
                "ORACLE-DB-server_OracleBackupJobsStats_ROW"
        ));

        String query = "SELECT MO.TYPE, MRT.RESOURCETYPE FROM AM_ManagedObject MO LEFT JOIN AM_ManagedResourceType MRT ON MO.TYPE = MRT.RESOURCETYPE WHERE MO.RESOURCEID="+id;
        if (!isSecondaryMOTable) {
            try{
			rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
            restype = rs.getString("TYPE");
			monitorResourceType = rs.getString("RESOURCETYPE");
            // A TYPE registered in AM_ManagedResourceType is itself a monitor type. The two
            // branches below map known child row types straight to their parent's monitor type
            // without a parent lookup.
            if (monitorResourceType != null && !"".equals(monitorResourceType)) { 
                return monitorResourceType;
            } else if (restype != null && "VMWare ESX/ESXi_DataStore Details_ROW".equalsIgnoreCase(restype)) {
                monitorResourceType = "VMWare ESX/ESXi"; 
                return monitorResourceType;
            }else if (restype != null && oracleRACCommonMOs.contains(restype)) {
                monitorResourceType = "ORACLE-DB-server"; 
                return monitorResourceType;
            }
			}else{
                // With no AM_ManagedObject row, monitorResourceType is still null, so null is
                // returned.
                return monitorResourceType;
            }
            // Child monitors without a resource type of their own take the type of their parent
            long parentid = ParentChildRelationalUtil.getParentResourceID(id, true);
            if(parentid == -1 )return null;
            // The one-argument overload always reads the primary table, so ancestors are never
            // looked up in the secondary MO table.
            monitorResourceType = getMonitorTypeforResourceID(parentid);

            }catch(Exception e){
                AMLog.debug("DBUtil :: getMonitorTypeforResourceID :: Exception occured while executing Query :: "+query+" Exception :: "+e.getMessage());    
                e.printStackTrace();
            }finally{
            AMConnectionPool.closeStatement(rs);
            }
        } else {
            // For the secondary table the resource's own row is skipped and the type comes only
            // from its ancestors.
            long parentid = ParentChildRelationalUtil.getParentResourceID(id, true);
            if (parentid == -1) {
                return null;
            }
            monitorResourceType = getMonitorTypeforResourceID(parentid);
        }
        return monitorResourceType;
    }

    public static HashMap<String, String> getParentDetailsforResID(String id, int recursion_count) {
        // Recursion is capped. The public wrapper starts at 1, so at most ten rows are read while
        // climbing the parent chain, and a deeper chain yields null.
        if (recursion_count > 10) {
            return null;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        HashMap<String, String> resDetails = new HashMap<String, String>();
        String resourceName = null;
        String monitorResourceType = null;
        String displayName = null;
        String query = "SELECT MO.TYPE, MO.RESOURCEID,MO.RESOURCENAME, MO.DISPLAYNAME,  MRT.RESOURCETYPE FROM AM_ManagedObject MO LEFT JOIN AM_ManagedResourceType MRT ON MO.TYPE = MRT.RESOURCETYPE WHERE MO.RESOURCEID= ?";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(id));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                monitorResourceType = rs.getString("RESOURCETYPE");
                resourceName = rs.getString("RESOURCENAME");
                displayName = rs.getString("DISPLAYNAME");
            }
            // A missing row or a TYPE with no AM_ManagedResourceType entry is not a monitor, so
            // the search moves to the parent. The id is parsed as an int here; a value outside int
            // range throws into the outer catch.
            if (monitorResourceType == null || "".equals(monitorResourceType)) {
                int parentid = ParentChildRelationalUtil.getParentResourceID(Integer.parseInt(id), true);
                if (parentid == -1) {
                    return null;
                }
                return getParentDetailsforResID(Integer.toString(parentid), ++recursion_count);
            }else {
                // HAI rows count as monitors only when their GROUPTYPE is in the listed set.
                // Otherwise null is returned, so callers get no details for plain groups.
                if (monitorResourceType.equals("HAI")) {
                    PreparedStatement ps1 = null;
                    ResultSet rs1 = null;
                    try {
                        ps1 = AMConnectionPool.getPreparedStatement("select CASE WHEN GROUPTYPE IN ( 3,4,1009,1010,1011,1012,1013,1014,1015,1016,1017,1020,5) THEN 1 ELSE 0 END AS IS_MO   from AM_HOLISTICAPPLICATION where HAID = ?  ");
                        ps1.setLong(1, Long.parseLong(id));
                        rs1 = AMConnectionPool.executeQuery(ps1);
                        if (rs1.next()) {
                            if (rs1.getInt("IS_MO") == 1) {
                                resDetails.put("TYPE", monitorResourceType);
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        // An error in this inner query is swallowed, and the map is still returned
                        // without a TYPE entry.
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
                    }

                } else {
                    resDetails.put("TYPE", monitorResourceType);
                }
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getMonitorTypeforResourceID :: Exception occured while executing Query :: " + query + " Exception :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // This is also reached after an exception, so NAME and DISPLAYNAME can be null. RESOURCEID
        // is the id that was finally resolved, which may be an ancestor of the id first passed in.
        resDetails.put("NAME", resourceName);
        resDetails.put("DISPLAYNAME", displayName);
        resDetails.put("RESOURCEID", id);
        return resDetails;
    }

    /**
     * Builds a path from the root down to this resource by recursing upward. Example: "Disk C"
     * (type X) under "Host1" (type Y). The first call, count 1, gives "Disk C (X )"; the parent
     * call then gives "Host1 (Y ) -> Disk C (X )".
     */
    public static String getResourcePath(long resourceid, int recursion_count, String path) {

        StringBuilder resourcePath = new StringBuilder();
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The table name depends on the resource id, so only RESOURCEID can be bound as a
        // parameter.
        String query = "SELECT MO.TYPE, MO.DISPLAYNAME FROM " + AMSecondaryManagedObjectUtil.getMOTableName(resourceid) +" MO WHERE MO.RESOURCEID= ?";

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                resourcePath.append(rs.getString("DISPLAYNAME")).append(" (").append(rs.getString("TYPE")).append(" )");
                if (recursion_count > 1) {
                    resourcePath.append(" -> ").append(path);
                }
            }
            long parentid = ParentChildRelationalUtil.getParentResourceID(resourceid, true);
            if (parentid == -1) {
                return resourcePath.toString();
            }
            return getResourcePath(parentid, ++recursion_count, resourcePath.toString());
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getResourcePath :: Exception occured while executing Query :: " + query + " Exception :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resourcePath.toString();

    }

    public static HashMap<String, String> getParentDetailsforResID(String id) {
        HashMap<String, String> resDetails = getParentDetailsforResID(id, 1);
        // RESOURCEID equal to the input means the resource had a type of its own and no climb
        // happened. In that case the details of the top-most ancestor are returned instead.
        // Example: 5 -> 3 -> 1, where 5 has a type; asking for 5 returns the details of 1.
        if (resDetails != null && id.equals(resDetails.get("RESOURCEID"))) {
            long tempId = -1L;
            long ParentId = Long.parseLong(id);
            // Walk up the parent chain to the top-most parent
            tempId = getParentIdForChildMo(ParentId);
            // The loop ends only when getParentIdForChildMo returns -1, meaning no mapper row or a
            // failed query.
            while (tempId != -1L) {
                ParentId = tempId;
                tempId = getParentIdForChildMo(ParentId);
            }
            resDetails = getParentDetailsforResID(String.valueOf(ParentId), 1);
        }
        return resDetails;
    }

    public static Vector getChildResourceIDsForOperator(String resourceid, String userName){
    PreparedStatement ps = null;
    ResultSet rs = null;
    Vector toReturn = new Vector();

    try{
            // Returns the children of the given parent when the user owns either the parent or
            // that child.
            ps = AMConnectionPool.getPreparedStatement("SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION_OWNERS,AM_HOLISTICAPPLICATION,AM_UserPasswordTable WHERE AM_UserPasswordTable.USERNAME=? AND AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID AND (AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_PARENTCHILDMAPPER.PARENTID OR AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_PARENTCHILDMAPPER.CHILDID) AND AM_PARENTCHILDMAPPER.PARENTID=?");
            ps.setString(1, userName);
            ps.setLong(2, AMSecurityUtil.parseLong(resourceid));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
            toReturn.add(String.valueOf(rs.getLong(1)));
        }

    }catch(Exception e){
    e.printStackTrace();
    }finally{
    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return toReturn;
    }



    public static Map getEmailActionDetails(String actionid){
    ResultSet set = null;
    Map<String,String> actiondetails = new HashMap<String,String>();
    try {
        String query = "select FROMADDRESS, TOADDRESS from AM_EMAILACTION where AM_EMAILACTION.ID ="+ AMSecurityUtil.parseLong(actionid);
        set = AMConnectionPool.executeQueryStmt(query);
        // When several rows match, the last one wins. The map is empty when there are none.
        while(set.next()){
        String fromaddr = set.getString(1);
        String toaddr = set.getString(2);
        actiondetails.put("fromaddr", fromaddr);
        actiondetails.put("toaddr", toaddr);
        }
    } catch (Exception exp) {
        exp.printStackTrace();
    } finally {
        if(set != null)AMConnectionPool.closeStatement(set);
    }
    return actiondetails;
    }


    /**
     * Returns -1 when there is no row or on error. With several rows the last one decides.
     */
    public static int getAddVMsValueForHypervisor(int typeId, int hostResId){
    int addVMsValue = -1;
    ResultSet rs = null;
    try{
    String query = "select "+DBQueryUtil.escapeDBColumn("AddVMS")+" from AM_ARGS_"+typeId+" where RESOURCEID="+hostResId;
    rs = AMConnectionPool.executeQueryStmt(query);
        while(rs.next()){
            // AddVMS may hold "false" (mapped to 1), "true" (mapped to 2) or a number stored as
            // text. Any other text throws, leaving the value from the previous row.
            if("false".equalsIgnoreCase(rs.getString("AddVMS"))){
                addVMsValue = 1;
            }else if("true".equalsIgnoreCase(rs.getString("AddVMS"))){
                addVMsValue = 2;
            }else{
                addVMsValue = Integer.parseInt(rs.getString("AddVMS"));
            }
        }
    }catch(Exception e){
        e.printStackTrace();
    }finally{
        AMConnectionPool.closeResultSet(rs);
    }
    return addVMsValue;
    }

    /**
     * These static collections are filled by the load methods below. The loaders only append and
     * never clear, so loading twice duplicates entries.
     */
    public static List disableDBIds;
    public static List disableResGrpIds;
    public static List disableNetworkIds;
    public static List disableNodeIds;
    public static List disableStorageIds;
    public static HashMap<String, String> disableJobs;

    public static void loadDisableDBIds(){
    ResultSet rs = null;
    // Rows with DCSTARTED=2 are the ones collected into the disable lists.
    String Query = "select resourceid from AM_ManagedObject where type in ('DataBase','MSSQL-Backup')  and DCSTARTED=2";
    try{
        rs = AMConnectionPool.executeQueryStmt(Query);
        while(rs.next()){
            disableDBIds.add(rs.getString("resourceid"));
            }
        }catch(Exception ex){
        ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
    }

      public static void loadDisableResGroupIds(){
    ResultSet rs = null;
    String Query = "select resourceid from AM_ManagedObject where type in ('MSSQL_Cluster_ResourceGroup_ROW') and DCSTARTED=2";
    try{
        rs = AMConnectionPool.executeQueryStmt(Query);
        while(rs.next()){
            disableResGrpIds.add(rs.getString("resourceid"));
            }
        }catch(Exception ex){
        ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
    }

      public static void loadDisableNetworkIds(){
    ResultSet rs = null;
    String Query = "select resourceid from AM_ManagedObject where type in ('MSSQL_Cluster_Networks_ROW') and DCSTARTED=2";
    try{
        rs = AMConnectionPool.executeQueryStmt(Query);
        while(rs.next()){
            disableNetworkIds.add(rs.getString("resourceid"));
            }
        }catch(Exception ex){
        ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static void loadDisableNodesIds(){
    ResultSet rs = null;
    String Query = "select resourceid from AM_ManagedObject where type in ('MSSQL_Cluster_Nodes_ROW') and DCSTARTED=2";
    try{
        rs = AMConnectionPool.executeQueryStmt(Query);
        while(rs.next()){
            disableNodeIds.add(rs.getString("resourceid"));
            }
        }catch(Exception ex){
        ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
    }

 public static void loadDisableStorageIds(){
    ResultSet rs = null;
    String Query = "select resourceid from AM_ManagedObject where type in ('MSSQL_Cluster_ResourceGroup_ROW') and DCSTARTED=2";
    try{
        rs = AMConnectionPool.executeQueryStmt(Query);
        while(rs.next()){
            disableStorageIds.add(rs.getString("resourceid"));
            }
        }catch(Exception ex){
        ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
    }

 public static void loadDisableJobIds() {
        ResultSet rs = null;
        String Query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where type='MSSQL-Jobs' and DCSTARTED=2";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                // Single quotes in job names are doubled for use inside SQL literals
                disableJobs.put(String.valueOf(rs.getLong("RESOURCEID")), rs.getString("DISPLAYNAME").replace("'", "''"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static List<Long> multiSubnetEnabledResids;

    public static void loadMultisubnetInfoForSQLMonitors() {
        ResultSet rs = null;
        // Collects SQL Server monitors that are clustered or have HAG enabled.
        String Query = "SELECT RESOURCEID FROM AM_MSSQLDETAILS WHERE ISCLUSTERED = 1 OR ISHAGENABLED = 1";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                long resourceid = rs.getLong("RESOURCEID");
                multiSubnetEnabledResids.add(resourceid);
            }
            AMLog.debug("MSSQL MultiSubnet Enabled ResourceIds ::"+multiSubnetEnabledResids);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Scans every row of the type's AM_ARGS table and compares host and port exactly, case
     * included. A type id of -1, a NULL HostName, or any error gives false.
     */
    public static boolean checkIfAlreadyExist(String hostname,String port, int resTypeId){
    String q1="";
    ResultSet rs1 = null;
    try {
        if ( resTypeId != -1) {
            q1 = "select RESOURCEID, " + DBQueryUtil.escapeDBColumn("HostName") + "," + DBQueryUtil.escapeDBColumn("Port") + " from AM_ARGS_" + resTypeId;
            rs1 = AMConnectionPool.executeQueryStmt(q1);
            while (rs1.next()) {
            String hname = rs1.getString(2);
            String p = rs1.getString(3);

            if(hname.equals(hostname) && p.equals(port)) {
            return true;
            }
            }
            return false;
        } else {
            return false;
        }
    }catch (Exception ex){
    EUMLog.log("APIDatacollectorUtil: checkIfAlreadyExist()"+ " query="+q1+" : Exception :"+ex.getMessage());
    ex.printStackTrace();
    return false;
    }finally{
      AMConnectionPool.closeResultSet(rs1);
    }
    }



    /**
     * The query runs as given. Errors are printed, not thrown, and whatever rows were read so far
     * are returned.
     */
    public static ArrayList getAllValues(String query, String columnName)throws Exception {
    ResultSet resultSet = null;
    ArrayList<String> idList = new ArrayList<String>();
    try {
        resultSet = AMConnectionPool.executeQueryStmt(query);
        while (resultSet.next()) {
            idList.add(resultSet.getString(columnName));
        }
    }catch(Exception e){
        e.printStackTrace();
    } finally {
        AMConnectionPool.closeResultSet(resultSet);
    }
    return idList;
}

public static ArrayList getAllLongValues(String query, String columnName)throws Exception {
    ResultSet resultSet = null;
    ArrayList<String> idList = new ArrayList<String>();
    try {
        resultSet = AMConnectionPool.executeQueryStmt(query);
        while (resultSet.next()) {
            // getLong maps a NULL column to 0, so NULL appears as "0" in the list.
            idList.add(String.valueOf(resultSet.getLong(columnName)));
        }
    }catch(Exception e){
        e.printStackTrace();
    } finally {
        AMConnectionPool.closeStatement(resultSet);
    }
    return idList;
}

    public static String getServerIdFromMasExt(Long serverId) {
        String id = null;
        ResultSet rs = null;
        String serverDownMessage = null;
        try {
            // RANGE is ALLOTED_GLOBAL_RANGE divided by EnterpriseUtil.RANGE. Returns null when the
            // server row is absent; with several rows the last one wins.
            String queryMasDetails = "select (ALLOTED_GLOBAL_RANGE/" + EnterpriseUtil.RANGE + ") as RANGE from AM_MAS_SERVER where ID=" + serverId;
            rs = AMConnectionPool.executeQueryStmt(queryMasDetails);
            while(rs.next()){
                id = rs.getString("RANGE"); 
            }
        } catch (Exception ex) {
            AMLog.debug("DBUtil :: getServerIdFromMasExt :: Exception occured while executing Query : serverId : " + serverId + " Exception :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return id;
    }

    public static String getDownMessageForMAS(String serverIndex) {
        ResultSet result=null;
        // Stays "" when no row exists, but becomes null if the column is NULL.
        String downMessage="";
    try {
                result = AMConnectionPool.executeQueryStmt("select SERVERDOWNMESSAGE from AM_MAS_SERVER_EXT where SERVERID=" + AMSecurityUtil.parseLongtoStr(serverIndex, false));
                while (result.next()) {
                    downMessage = result.getString("SERVERDOWNMESSAGE");
                }
    } catch (SQLException e) {
        AMLog.debug("DBUtil :: getDownMessageForMAS :: Exception occured while executing Query : serverIndex" + serverIndex + " : Exception :: " + e.getMessage());
        e.printStackTrace();
    } finally {
         AMConnectionPool.closeStatement(result);
    }
    return downMessage;
 }

    public static Map<String, String> getAllSSHKeyBasedhost() {
        ResultSet rs = null;
        Map toReturn = new HashMap();
        String query = "SELECT hd.RESOURCENAME,hd.USERNAME FROM HostDetails hd, AM_HOSTINFO hi, AM_ManagedObject mo where hd.RESOURCENAME=mo.RESOURCENAME and hi.RESOURCEID =mo.RESOURCEID and SNMPCOMMUNITY='keyBasedAuth'";
        try{
        rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                // Keys are lower-cased, so lookups must use lower-case host names. With duplicate
                // names the last user name wins.
                toReturn.put(rs.getString(1).toLowerCase(),rs.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("DBUtil: Error while getAllSSHKeyBasedhost : toReturn : "+toReturn.toString()+" Error Msg "+e.getMessage());
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    public static int getTypeIdForPreConfMonitor(String type) {
        // Returns 0 when no row matches or on error. Only the first matching row is used.
        int baseId = 0;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject where TYPE=?");
            ps.setString(1, type);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                baseId = rs.getInt("RESOURCEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return baseId;
    }

}
