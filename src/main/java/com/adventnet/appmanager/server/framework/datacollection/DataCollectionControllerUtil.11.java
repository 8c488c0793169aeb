package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DataCollectionControllerUtil {

    // To manage the EUM parent node when an EUM child node gets managed
    private static void manageEUMParentNode(String childid, Statement stmt) {

        ResultSet parentdowntime = null;

        boolean manage = false; // manage the parent only if none of the other childs are unmanaged
        String montypename = DBUtil.getTypeName(Integer.parseInt(childid));
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgentEnabled = "NO";
        if (conf.getTypeDescription(montypename) != null) {
            isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
        }
        try {
            // Only EUM-style parents are handled: types with a child type, agent-enabled types, or
            // RBM. For any other type this method does nothing.
            if ((conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES") || (montypename != null && montypename.equalsIgnoreCase("RBM")))) {
                ArrayList list = DBUtil
                        .getRows("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID=" + Integer.parseInt(childid)
                                + ")");
                int parentId = -1;
                Vector childIds = new Vector();
                for (int i = 0; i < list.size(); i++) {
                    ArrayList row = (ArrayList) list.get(i);
                    // parentId keeps the PARENTID of the last row read. It stays -1 when the child
                    // has no mapping, and that blocks the update below.
                    parentId = Integer.parseInt("" + row.get(0));
                    int cId = Integer.parseInt("" + row.get(1));
                    // The list includes childid itself, because the subquery selects every child
                    // of the child's parents.
                    childIds.addElement("" + cId);
                }

                // With more than one row there are siblings. The loop skips childid and counts
                // only the other children.
                if (childIds.size() > 1) { // Checking all of the child nodes
                    // are unmanaged
                    int managedCnt = 0;
                    int unManagedCnt = 0;
                    for (int i = 0; i < childIds.size(); i++) {
                        String cid = "" + childIds.get(i);
                        if (!cid.equals(childid)) {
                            if (isUnManaged("" + childIds.get(i)))
                                                                  // the child is unmanaged
                            {
                                unManagedCnt++;
                            } else {
                                managedCnt++;
                            }
                        }
                    }

                    // The parent is managed only when no sibling is still unmanaged. For example,
                    // with children 5, 6 and 7, managing 5 while 7 is unmanaged leaves the parent
                    // unmanaged.
                    if (unManagedCnt == 0) {
                        manage = true;
                    }
                } else if (childIds.size() == 1) {
                    manage = true;
                }

                // The parent must still be unmanaged, so a parent that is already managed gets no
                // redundant batch entries.
                if (manage && parentId != -1 && isUnManaged(parentId + "")) {
                    // These statements are only added to the caller's batch. They take effect when
                    // the caller executes it.
                    stmt.addBatch("delete from AM_UnManagedNodes where resid=" + parentId);
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + parentId);

                    // This looks for the parent's open TYPE 2 downtime (UPTIME 0) and closes it at
                    // the current time.
                    parentdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + parentId + " and TYPE = 2" + " and UPTIME = 0");
                    if (parentdowntime.next()) {
                        updateAM_MO_DowntimeData(String.valueOf(parentId), parentdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
                    }

                    // To manage particular monitor in slave
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + parentId + "'");
                    syncMonitorErrorsTable((long) parentId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(parentdowntime);
        }
    }



    /**
     * Mirror of manageEUMParentNode. The parent is unmanaged only when no other child is still
     * managed. The insert is appended to unmanageNodes for the caller to run, but it is written to
     * the update file right away.
     */
    public static void unmanageEUMParenNode(String childid, ArrayList unmanageNodes) {
        ResultSet rst = null;
        boolean unmanage = false; // unmanage the parent only if none of the other childs are managed
        try {
            rst = AMConnectionPool
                    .executeQueryStmt("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="
                            + AMSecurityUtil.parseLongtoStr(childid, false) + ")");
            int parentId = -1;
            Vector childIds = new Vector();
            while (rst.next()) {
                parentId = rst.getInt("PARENTID");
                int cId = rst.getInt("CHILDID");
                childIds.addElement("" + cId);
            }

            if (childIds.size() > 1) { // Checking all of the child nodes are
                // unmanaged
                int managedCnt = 0;
                int unManagedCnt = 0;
                for (int i = 0; i < childIds.size(); i++) {
                    String cid = "" + childIds.get(i);
                    if (!cid.equals(childid)) {
                        if (isUnManaged("" + childIds.get(i))) // the child is unmanaged
                        {
                            unManagedCnt++;
                        } else {
                            managedCnt++;
                        }
                    }
                }

                if (managedCnt == 0) {
                    unmanage = true;
                }

            } else if (childIds.size() == 1) {
                unmanage = true;
            }
            // The isUnManaged check keeps the parent from getting a second AM_UnManagedNodes row.
            if (unmanage && parentId != -1 && (!isUnManaged(parentId + ""))) {
                unmanageNodes.add("insert into AM_UnManagedNodes(resid) values(" + parentId + ")");
                EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" + parentId + ")");
                // now update the parent's downtime data
                updateAM_MO_DowntimeDataOld(parentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rst);
        }
    }

    // Method For Application Server Child Nodes.
    public static void unmanageChildNode(String parentid, ArrayList<String> unmanageNodes, long timestamp, int suppressAlerts) {
        String unManage = null;

        String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgentEnabled = "NO";
        if (conf.getTypeDescription(montypename) != null) {
            isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
        }
        // WebLogic and MSSQL servers always qualify. Other types qualify only under the same rule
        // as the EUM parent handling.
        if ("WEBLOGIC-server".equals(montypename) || "MSSQL-DB-server".equals(montypename) || (conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES") || (montypename != null && montypename.equalsIgnoreCase("RBM")))) {
            String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in " + Constants.resourceTypes + " and PARENTID="
                    + Integer.parseInt(parentid);

            // A WebLogic server unmanages only its WLS-Cluster children, not the usual resource
            // types.
            if ("WEBLOGIC-server".equals(montypename)) {
                childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE ='WLS-Cluster' and PARENTID="
                        + Integer.parseInt(parentid);
            } else if ("MSSQL-DB-server".equals(montypename) && DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown")) {
                childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE ='DataBase' and PARENTID=" + Integer.parseInt(parentid);
            }

            ResultSet childset = null;
            try {
                childset = AMConnectionPool.executeQueryStmt(childmonquery);
                while (childset.next()) {
                    int childid = childset.getInt("CHILDID");
                    if (!(DBUtil.isUnManaged(String.valueOf(childid), false))) {
                        unManage = "insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")";
                        // The contains check keeps unmanageNodes free of identical statements. The
                        // file write below is not deduplicated.
                        if (!unmanageNodes.contains(unManage) ) {
                        unmanageNodes.add("insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")");
                    }
                        EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")");

                        if ("MSSQL-DB-server".equals(montypename) && DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown")) {
                            // Databases under maintenance get no unmanaged downtime record.
                            if(!underMaintenance(String.valueOf(childid))) {
                                DBUtil.updateAndInsertMSSQLDBUnmanagedDowntimeData(String.valueOf(childid));
                            }
                        } else {
                            updateAM_MO_DowntimeDataOld(childid);
                        }
                    }
                    else {
            			// An already-unmanaged child keeps its row, but takes the new timestamp
            			// and suppress type.
            			unManage = "UPDATE AM_UnManagedNodes SET TIMESTAMP = "+ timestamp +", SUPPRESSTYPE = "+ suppressAlerts +" WHERE RESID = "+ childid;
                        if (!unmanageNodes.contains(unManage) ) {
            	            unmanageNodes.add("UPDATE AM_UnManagedNodes SET TIMESTAMP = "+ timestamp +", SUPPRESSTYPE = "+ suppressAlerts +" WHERE RESID = "+ childid);    
                        }
            			EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_UnManagedNodes SET TIMESTAMP = "+ timestamp +", SUPPRESSTYPE = "+ suppressAlerts +" WHERE RESID = "+ childid);		
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(childset);
            }
        }
    }


    /**
     * Check the uptime of the resource and do required maintenance action.
     */
    public static void checkMaintenanceUpTime(String resid) {
        boolean isUnmanagedFlag = false;
        ResultSet select = null;
        // resid is normalised to a long string before it is placed into the SQL below.
        resid = AMSecurityUtil.parseLongtoStr(resid, false);
        String selectQuery = "select AM_MO_DowntimeData.RESID,AM_MO_DowntimeData.DOWNTIME, AM_MO_DowntimeData.UPTIME, " 
        + "AM_MO_DowntimeData.TYPE as moType,"
        + "AM_ManagedObject.TYPE as resType from AM_MO_DowntimeData"
        +",AM_ManagedObject where AM_MO_DowntimeData.RESID= " + resid 
        + " and AM_MO_DowntimeData.UPTIME ='0' and AM_ManagedObject.RESOURCEID=AM_MO_DowntimeData.RESID and AM_MO_DowntimeData.TYPE='3' ";

        try {
            select = AMConnectionPool.executeQueryStmt(selectQuery);
            long curTime = System.currentTimeMillis();
            while (select.next()) {
                String type = select.getString("moType");
                if (type.equals("3")) {
                    // Matching on DOWNTIME as well closes only the row just read, not every open
                    // maintenance row.
                    String updateQuery = "update AM_MO_DowntimeData set UPTIME=" + curTime + " where RESID = " + resid + " and UPTIME ='0' and TYPE= '3' and DOWNTIME="
                            + AMSecurityUtil.parseLongtoStr(select.getString("DOWNTIME"), false);
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                    EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                    FaultUtil.updateProperDowntime(Long.parseLong(resid), 1L);
                    String query = "select * from AM_UnManagedNodes where  resid='" + resid + "'";
                    ResultSet r = null;
                    try {
                        r = AMConnectionPool.executeQueryStmt(query);
                        if (r.next()) {
                            // With unmanage.monitor.after.maintenance on, an unmanaged resource
                            // stays unmanaged. Its new unmanaged period starts at the same curTime
                            // the maintenance ended.
                            if (DBUtil.getGlobalConfigValueasBoolean("unmanage.monitor.after.maintenance")) {
                                updateQuery = "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('" + resid + "','" + curTime + "','0','2','-1')";
                                try {
                                    AMConnectionPool.executeUpdateStmt(updateQuery);
                                    EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                                    isUnmanagedFlag = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Otherwise the resource is managed again once maintenance ends.
                                updateManageMonitors(null, resid);
                                getUnmanaged_nodes();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (r != null) {
                            AMConnectionPool.closeResultSet(r);
                        }
                    }
                    if (!isUnmanagedFlag) {
                        String resType = select.getString("resType");
                        // The availability id joins resid and the type's availability attribute,
                        // for example 1001 and 700 give "1001_700".
                        String availid = resid+ "_" + AMAttributesCache.getAvailabilityId(resType);
                        HashMap availEntitys = FaultUtil.getLatestEvent(availid);
                        String availstatusStr = (String) availEntitys.get("SEVERITY");
                        // If the latest availability severity is "1", a TYPE 1 downtime is opened
                        // starting at curTime.
                        if (availstatusStr.equals("1")) {
                            String query1 = "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('" + resid + "','" + curTime + "','0','1','-1')";
                            AMConnectionPool.executeUpdateStmt(query1);
                            EnterpriseUtil.addUpdateQueryToFile(query1);
                        }
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(select);
        }
    }


    /**
     * By default alerts are not deleted.
     */
    public static Vector deleteMonitorsForType(String type) {
        return deleteMonitorsForType(type,false);
    }

    public static Vector deleteMonitorsForType(String type,boolean deletealerts) {
        Vector deleteMoList = DBUtil.getResIdsOfGivenResTypes(type);
        // An empty result is returned as is. Nothing is deleted and no managed-server handling
        // runs.
        if (deleteMoList.isEmpty()) {
            // No need to go further as there is no monitor of this type
            return deleteMoList;
        }

        try {
            // On a managed server the hand-off runs before the local delete. It receives a copy of
            // the list as an ArrayList.
            if (EnterpriseUtil.isManagedServer()) {
                EnterpriseUtil.handleDeletionInAAM(new ArrayList(deleteMoList));
            }

            deleteMO("000", deleteMoList,deletealerts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The id list is returned even when deletion threw, because exceptions are only printed.
        return deleteMoList;
    }

    /**
     * Returns single-quoted resource names, ready for an SQL IN list. URL types are skipped, and
     * so is any type not listed in Constants.serverTypes.
     */
    private static Vector<String> getResourceNameforResourceIDs(Vector v){
        ResultSet rs = null;
        Vector<String> v2 = new Vector<String>();
        try{
            String moResourceNameQuery = "SELECT RESOURCENAME,TYPE from AM_ManagedObject where "+DataCollectionControllerUtil.getCondition("RESOURCEID", v);
            rs = AMConnectionPool.executeQueryStmt(moResourceNameQuery);
            while(rs.next()){
                String type = rs.getString("TYPE");
                if(type.equals("UrlMonitor") || type.equals("UrlSeq") || type.equals("UrlEle")){
                    continue;
                }
                else if(Constants.serverTypes.toLowerCase().indexOf(type.toLowerCase().trim())==-1){
                    continue;
                }

                String resName = rs.getString("RESOURCENAME");
                // Only under PostgreSQL are embedded quotes doubled, for example db'01 becomes
                // 'db''01'.
                if(DBQueryUtil.isPgsql())
                    resName = resName.replaceAll("'", "''");
                v2.add(new StringBuilder("'").append(resName).append("'").toString());
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return v2;
    }

    /**
     * Maps each table to the column holding the resource id. One DeleteTable is built per entry.
     */
    private static Map<String, String> getParResDelTablemapForResIdCriteria() {
        Map<String, String> toReturn = new HashMap<String, String>();
        toReturn.put("AM_UnManagedNodes", "resid");
        toReturn.put("AM_MYFIELDS_ENTITYDATA", "RESOURCEID");
        toReturn.put("AM_MYFIELDS_LABELDATA", "RESOURCEID");
        toReturn.put("AM_MYFIELDS_LISTDATA", "RESOURCEID");
        toReturn.put("AM_MYFIELDS_TEXTDATA", "RESOURCEID");
        toReturn.put("AM_DEPENDENTMONITOR", "CHILDID");
        toReturn.put("AM_CONFIGURATION_INFO", "RESOURCEID");
        return toReturn;
    }

    /**
     * These tables are matched by resource name, not by id.
     */
    private static Map<String, String> getResDeltableMapForResNameCriteria() {
        Map<String, String> toReturn = new HashMap<String, String>();
        toReturn.put("CollectData", "RESOURCENAME");
        toReturn.put("HostDetails", "RESOURCENAME");
        toReturn.put("ManagedObject", "NAME");
        toReturn.put("Node", "NAME");
        toReturn.put("TopoObject", "NAME");
        return toReturn;
    }

    private static Map<String, String> getResDeltableMapForResIdCriteria(boolean deleteAlerts) {
        Map<String, String> toReturn = new HashMap<String, String>();
        toReturn.put("AM_ATTRIBUTETHRESHOLDMAPPER", "ID");
        toReturn.put("AM_ATTRIBUTEACTIONMAPPER", "ID");
        toReturn.put("AM_RCAMAPPER", "PARENTRESOURCEID");
        toReturn.put("AM_RCAMAPPER", "CHILDRESOURCEID");
        toReturn.put("AM_RCARULESMAPPER", "RESOURCEID");
        toReturn.put("AM_ManagedObjectDataCollectionInfo", "RESOURCEID");
        toReturn.put("AM_ManagedObject", "RESOURCEID");
        toReturn.put("AM_Secondary_ManagedObject", "RESOURCEID");
        toReturn.put("AM_ManagedObjectData", "RESID");
        toReturn.put("AM_ManagedObjectHistoryData", "RESID");
        toReturn.put("AM_MinMaxAvgData", "RESID");
        toReturn.put("AM_MO_DowntimeData", "RESID");
        toReturn.put("AM_Tabular_MO_DowntimeData", "RESID");
        toReturn.put("AM_PARENTCHILDMAPPER", "PARENTID");
        toReturn.put("AM_PARENTCHILDMAPPER", "CHILDID");
        toReturn.put("AM_NETWORKINTERFACE", "RESID");
        toReturn.put("AM_MONITOR_ERRORS", "RESOURCEID");
        toReturn.put("AM_AssociatedExtDevices", "RESID");
        toReturn.put("AM_ATTRIBUTEACTIONSTATUS", "RESOURCEID");
        toReturn.put("AM_HEALTH_ALERTDATA", "RESID");
        toReturn.put("AM_DataCollectionConfig", "COMPONENTID");
        toReturn.put("AM_HOST_DRIVETYPE", "HOSTID");
        toReturn.put("AM_HOST_DRIVETYPE", "DRIVEID");
        toReturn.put("AM_RESOURCEPOOL_ARGS", "RESOURCEID");
        toReturn.put("AM_VM_GUESTOSMAPPING", "RESID");
        toReturn.put("AM_AssociatedExternalMonitors", "RESID");
        toReturn.put("AM_HOSTINFO", "RESOURCEID");
        toReturn.put("AM_HOSTEVENTLOGSTATUS", "RESOURCEID");
        toReturn.put("AM_EVENTLOGRESOURCESTATUS", "RESOURCEID");
        toReturn.put("AM_TABLE_CONSECUTIVE_POLLSDATA", "RESOURCEID");
        toReturn.put("AM_MONITOR_DISCOVER_INFO", "RESOURCEID");
        toReturn.put("AM_RESOLVED_HOSTS", "RESOURCEID");
        toReturn.put("AM_MONITORS_EMBED", "PRIMARYID");
        toReturn.put("AM_PREDEFINED_TEMPLATE_MAPPER", "RESOURCEID");
        toReturn.put("WM_APPLOG_PROFILE_MAPPER", "RESOURCE_ID");
        toReturn.put("AM_MILESTONES", "RESOURCEID");
        // Extra tables are cleaned only on the admin server. ExternalDeviceDetails is skipped when
        // Constants.isOPMAddedInAdmin() is true.
        if (EnterpriseUtil.isAdminServer) {
            if (!Constants.isOPMAddedInAdmin()) {
                toReturn.put("ExternalDeviceDetails", "RID");
            }
            toReturn.put("ExternalDeviceInterfaceDetails", "RID");
            toReturn.put("AM_FLASHVIEW_COORDINATES", "PARENTID");
            toReturn.put("AM_MONITORGROUP_FLASHVIEWCONFIG", "HAID");
            toReturn.put("AM_FLASHVIEW_FILTER", "HAID");
            toReturn.put("AM_TASKIDRESOURCEIDMAPPER", "RESOURCEID");
        }
        return toReturn;
    }

    // Builds one DeleteTable per table/column pair, all sharing the same IN criteria
    private static List<DeleteTable> getDeleteTableList(Map<String, String> tableMap, String inCriteria) {
        List<DeleteTable> toReturn = new ArrayList<DeleteTable>();
        for (Map.Entry<String, String> mapEntry : tableMap.entrySet()) {
            String tableName = mapEntry.getKey();
            String columnName = mapEntry.getValue();
            DeleteTable deleteTable = new DeleteTable(tableName, columnName, inCriteria);
            toReturn.add(deleteTable);
        }
        return toReturn;
    }

    /**
     * Returns true only when the resource has an agent mapping and that agent's status is 3 or -1.
     * No mapping or any exception gives false.
     */
    public static boolean isAgentDisabled(long resid) {
		ResultSet rs = null;
		try{
			boolean toreturn = false;
	        rs = AMConnectionPool.executeQueryStmt("select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resid);
	        if (rs.next()) {
	            long agentid = rs.getLong(1);
	            if (AgentUtil.getAgentStatus(agentid) == 3 || AgentUtil.getAgentStatus(agentid) == -1) {
	                return true;
	            }
	        }
	        return toreturn;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
        return false;
    }

    // Checks whether the resource is of one of the EUM types.
    public static boolean getIsEUMId(String resId){
    	ResultSet rs	=	null;
    	String eumTypes	=	Constants.resourceTypesEUM;
    	boolean toreturn = false;
    	try{
    		String qry		=	"select RESOURCEID from AM_ManagedObject where RESOURCEID="+Long.parseLong(resId)+" and TYPE in "+eumTypes;
    		rs	=	AMConnectionPool.executeQueryStmt(qry);
    		if(rs.next()){
    			toreturn = true;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return toreturn;
    }
}
