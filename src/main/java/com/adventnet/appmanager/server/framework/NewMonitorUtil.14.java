package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class NewMonitorUtil {

    private static boolean isArgInsertedForResource = false;

    /**
     * This method is used to get the list of already existing archival table names from AM_Custom_Archival_Mapping
     * for the given resource type.
     *
     * @param mappingName - monitype name of resourceType
     */
    public static ArrayList getExistingArchivalTableList(String mappingName) {
        ArrayList archivalTablesList = new ArrayList();
        PreparedStatement ps = null;
        ResultSet set = null;
        String query = "select distinct(tablename) tableName from AM_Custom_Archival_Mapping where name like (?) or name like (?)";//NO I18N
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, mappingName + "#_");
            ps.setString(2, mappingName + "#__");
            set = AMConnectionPool.executeQuery(ps);
            while (set.next()) {
                String name = set.getString(1);
                archivalTablesList.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
        return archivalTablesList;
    }

    public void insertArgumentsforResource(ArrayList args, int resourceid, int baseid, Properties argsprops, boolean isParent) {
        isArgInsertedForResource = false;
        Properties dummy = new Properties();
        ArrayList args_name = (ArrayList) args.get(0);
        ArrayList args_type = (ArrayList) args.get(1);
        String enterpriseAdmindbServer = DBQueryUtil.getAdminDBType();
        String dbServerType = DBQueryUtil.getDBType();
        String dbSpecificStartingStr = dbServerType.equals("mssql") ? "[" : dbServerType.equals("pgsql") ? "\"" : "`";//NO I18N
        String adminDBSpecificStartingStr = enterpriseAdmindbServer.equals("mssql") ? "[" : enterpriseAdmindbServer.equals("pgsql") ? "\"" : "`";//NO I18N
        StringBuffer fullargs = new StringBuffer(dbSpecificStartingStr);
        String adminArgs = adminDBSpecificStartingStr;
        String adminArg_Values = "";
        String dbSpecificString = dbServerType.equals("mssql") ? "],[" : dbServerType.equals("pgsql") ? "\",\"" : "`,`";
        String adminDBSpecificString = enterpriseAdmindbServer.equals("mssql") ? "],[" : enterpriseAdmindbServer.equals("pgsql") ? "\",\"" : "`,`";//NO I18N
        PreparedStatement ps = null;
        String password = "";
        StringBuffer valueQuery = new StringBuffer("?,");//NO I18N
        List<String> encryptColumns = ConfMonitorConfiguration.getEncryptedColumnsForMonitorType((String) argsprops.get("montype"));//NO I18N
        argsprops.put("description", "");//NO I18N
        try {
            if (args_name.size() > 0) {
                for (int i = 0; i < args_name.size(); i++) {
                    if (!"discoverInterval".equals(args_name.get(i))) {
                        String validatedArgs = AMSecurityUtil.matchColumnNamePattern(args_name.get(i).toString());
                        if (validatedArgs == null) {
                            if (!"QueryMonitor".equals(argsprops.get("montype")) || !"JDBC Url (Optional)".equals(args_name.get(i))) {
                                AMLog.debug("NewMonitorUtil :: insertArgumentsforResource :: Invalid column name pattern for argument name : " + args_name.get(i).toString());
                                continue;
                            } else {
                                validatedArgs = "JDBC Url (Optional)";
                            }
                        }
                        fullargs = fullargs.append(validatedArgs).append(dbSpecificString);
                        if (args_type.get(i).toString().equals("7") || (args_type.get(i).toString().equals("6") && encryptColumns.contains((String) args_name.get(i)))) {//NO I18N
                            if (argsprops.get("montype").equals("QueryMonitor") && argsprops.getProperty("HostType").equals("false") && argsprops.getProperty("CredentialDetails").equals("cm")) { //NO I18N
                                password = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : ((argsprops.getProperty(((String) args_name.get(i)).toLowerCase())) != null ? argsprops.getProperty(((String) args_name.get(i)).toLowerCase()) : "");
                            } else {
                                password = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : "";
                            }
                            if (password.trim().equals("") && !DBQueryUtil.isPgsql()) {//NO I18N
                                valueQuery.append("?,");
                            } else {
                                valueQuery.append(DBQueryUtil.encode(("?")) + ",");
                            }
                        } else {
                            valueQuery.append("?,");
                        }
                    }
                }

                valueQuery.deleteCharAt(valueQuery.length() - 1);
                String qry = "insert into AM_ARGS_" + baseid + " (RESOURCEID," + fullargs.substring(0, fullargs.length() - 2) + ") values(" + valueQuery.toString() + ")"; //NO I18N
                ps = AMConnectionPool.getPreparedStatement(qry);
                ps.setInt(1, resourceid);
                int psIndex = 2;

                for (int i = 0; i < args_name.size(); i++) {
                    if (!"discoverInterval".equals(args_name.get(i))) {
                        String adminColumn = AMSecurityUtil.matchColumnNamePattern(args_name.get(i).toString());
                        if (adminColumn == null) {
                            if (!"QueryMonitor".equals(argsprops.get("montype")) || !"JDBC Url (Optional)".equals(args_name.get(i))) {
                                continue;
                            } else {
                                adminColumn = "JDBC Url (Optional)";
                            }
                        }
                        adminArgs = adminArgs + (args_type.get(i).toString().equals("7") ? "" : (adminColumn + adminDBSpecificString));//NO I18N
                        if (args_type.get(i).toString().equals("7")) {//NO I18N
                            if (argsprops.get("montype").equals("QueryMonitor") && argsprops.getProperty("HostType").equals("false") && argsprops.getProperty("CredentialDetails").equals("cm")) { //NO I18N
                                password = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : ((argsprops.getProperty(((String) args_name.get(i)).toLowerCase())) != null ? argsprops.getProperty(((String) args_name.get(i)).toLowerCase()) : "");
                            } else {
                                password = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : "";
                            }
                            ps.setString(psIndex, password);
                        } else if (((String) args_name.get(i)).equalsIgnoreCase("isParent")) {//NO I18N
                            if (isParent) {
                                ps.setString(psIndex, "true");//NO I18N
                                adminArg_Values = adminArg_Values + "'" + "true" + "',";//"NO I18N"
                            } else {
                                ps.setString(psIndex, "false");//NO I18N
                                adminArg_Values = adminArg_Values + "'" + "false" + "',";//"NO I18N"
                            }
                        } else {
                            String temp = "";
                            if ("QueryMonitor".equals(argsprops.get("montype"))) { //NO I18N
                                if ("false".equals(argsprops.getProperty("HostType"))) { //NO I18N
                                    if (("Postgres".equals(argsprops.getProperty("Database")) || "Kingbase".equals(argsprops.getProperty("Database")) || "DamengDB".equals(argsprops.getProperty("Database"))) && "Username".equals(args_name.get(i)) && (argsprops.getProperty("CredentialDetails").equals("cm"))) { //NO I18N
                                        temp = argsprops.getProperty("UserName", ""); //NO I18N
                                    } else {
                                        temp = argsprops.getProperty((String) args_name.get(i), argsprops.getProperty(((String) args_name.get(i)).toLowerCase(), "")); //NO I18N
                                    }
                                } else {
                                    temp = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : "";
                                }
                            } else {
                                temp = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : "";
                            }
                            String adminValueTemp = temp;
                            if (enterpriseAdmindbServer.equals("mysql")) {
                                adminValueTemp = StrUtil.findReplace(adminValueTemp, "\\", "\\\\");//NO I18N
                                adminValueTemp = StrUtil.findReplace(adminValueTemp, "'", "''");//NO I18N
                            } else {
                                adminValueTemp = StrUtil.findReplace(adminValueTemp, "'", "''");//NO I18N
                            }
                            ps.setString(psIndex, temp);
                            adminArg_Values = adminArg_Values + "'" + adminValueTemp + "',";//"NO I18N"
                        }
                        psIndex++;
                    }
                }

                adminArgs = adminArgs.substring(0, adminArgs.length() - 2);
                adminArg_Values = adminArg_Values.substring(0, adminArg_Values.length() - 1);
                ps.executeUpdate();
                String adminQry = "insert into AM_ARGS_" + baseid + " (RESOURCEID," + adminArgs + ") values(" + resourceid + "," + adminArg_Values + ")";//"NO I18N"
                EnterpriseUtil.addUpdateQueryToFile(adminQry);

                String montype = getMonitorType(baseid);
                if (ConfMonitorConfiguration.getInstance().isHostAvailable(montype)) {
                    String column = ConfMonitorConfiguration.getInstance().getHostArgNameForConfType(montype);
                    String hostname = argsprops.getProperty(column);
                    if ("VMWare ESX/ESXi".equals(montype)&& "true".equals(argsprops.getProperty("FromVCenterDiscovery"))) {
                        hostname = argsprops.getProperty("ESXHost"); //NO I18N
                    }
                    if(SecurityUtil.isValid(hostname)) {
                        AMLog.debug("NewMonitorUtil : insertArgumentsforResource : Resolving host called for monitor " + montype + " with resourceid " + resourceid + " and host " + hostname);
                        AppManagerInetAddress.getInstance().initHostResolving(hostname, resourceid, true);
                    }
                } else {
                    AMLog.debug("NewMonitorUtil : insertArgumentsforResource : Host not available for monitor " + montype + " with resourceid " + resourceid);
                }
            }
            isArgInsertedForResource = true;
        } catch (Exception exc) {
            AMLog.debug("NewMonitorUtil : Insert into Args Table : Monitor data insertion in AM_ARGS table for resourceid " + resourceid + " failed : " + exc.getMessage());
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            DBUtil.updateCIUsingScheduler(resourceid);
        }
    }

    public static String getHealthSeverity(int resourceId, String resourceType) {
        String healthSeverity = "";
        try {
            String healthid =  resourceId + "_" + AMAttributesCache.getHealthId(resourceType);

            HashMap healthEntitys = FaultUtil.getLatestEvent(healthid);
            if (healthEntitys != null) {
                healthSeverity = healthEntitys.get("SEVERITY") != null ? (String) healthEntitys.get("SEVERITY") : "-";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return healthSeverity;
    }

    public static void updateDCStarted(int dcStarted, int resourceId) {
        String query = "UPDATE AM_ManagedObject SET DCSTARTED='"+dcStarted+"' WHERE RESOURCEID='"+resourceId+"'";
        try {
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateDCStarted(int dcStarted,Vector<String> resIDList) {
        try {
            String resIds=resIDList.toString();
            String condition = AMSecurityUtil.getLongArrayasString(resIds.substring(1, resIds.length()-1));
            String query = "UPDATE AM_ManagedObject SET DCSTARTED='"+dcStarted+"' WHERE RESOURCEID in ("+condition+")";
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertConfigurationDetails(Map configMap, long resourceid,long collectiontime, boolean isPolled) {
        insertConfigurationDetails(configMap, resourceid, collectiontime, isPolled,new AMThresholdApplier(),null);
     }

    public static void insertConfigurationDetails(Map configMap, long resourceid,long collectiontime, boolean isPolled,AMThresholdApplier amThresholdobj) {
            insertConfigurationDetails(configMap, resourceid, collectiontime, isPolled,amThresholdobj,null);
    }

    public static void insertConfigurationDetails(Map configMap, long resourceid,long collectiontime, boolean isPolled,AMThresholdApplier amThresholdobj,String resourcetype) {
        HashMap configAttsChangedVsActionMsg = new HashMap();
        DBUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, isPolled, configAttsChangedVsActionMsg);
        if(configAttsChangedVsActionMsg != null && !configAttsChangedVsActionMsg.isEmpty()){
            executeActionOnConfigurationValChange(configAttsChangedVsActionMsg, resourceid, collectiontime, amThresholdobj);
            if (resourcetype != null && ConfMonitorConfiguration.getInstance().isConfMonitor(resourcetype)){
                DifferentialPollingUtil.updateUIElementsStatusForId(resourceid+"",resourcetype,new Vector(configAttsChangedVsActionMsg.keySet()),"ATTRIBUTE");
            }
        }
    }

   public static void executeActionOnConfigurationValChange(HashMap configAttsChangedVsActionMsg, long resourceId, long collectiontime,AMThresholdApplier amThresholdobj){
        if(configAttsChangedVsActionMsg != null && !configAttsChangedVsActionMsg.isEmpty()){
            try{
                Vector attWithoutThresholds = new Vector();
                Set<String> attributeIds = configAttsChangedVsActionMsg.keySet();
                HashMap confValues = DBUtil.configdetailsCache.get(resourceId+"");// No I18N
                for (String attributeId : attributeIds){
                    if (!(Constants.isThresholdPresent(attributeId, resourceId + "")) && AMCacheHandler.getThresholdConfiguration(resourceId + "_" + attributeId) == null) {
                        attWithoutThresholds.add(attributeId);
                        continue;
                    }
                        int attId = Integer.parseInt(attributeId);
                        String attType = DBUtil.getAttributeDetails(attId)[0] + "";//NO I18N
                        if (attType.equals("5")){
                            String value = (String) confValues.get(attributeId);
                            amThresholdobj.applyPatternMatcher(resourceId, attId, value, collectiontime, "");
                            continue;
                       }
                    try {
                         long value = (long) Double.parseDouble((String) confValues.get(attributeId + ""));//NO I18N
                         amThresholdobj.applyThreshold(resourceId, attId, value, collectiontime);
                    } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                }

                if (!attWithoutThresholds.isEmpty()) {
                    ArrayList<String> attWithActions = DBUtil.getAttributesWithActions(attWithoutThresholds, resourceId);
                    if (attWithActions != null && !attWithActions.isEmpty()) {
                        for (String attributeId : attWithActions) {
                            try {
                                int attId = Integer.parseInt(attributeId);
                                FormatUtil.getString(DBUtil.getAttributeDetails(attId)[1]);
                                String message = (String) configAttsChangedVsActionMsg.get(attributeId);
                                if (message != null){
                                    AMActionExecuter.executeAction(resourceId, attId, 1, message);
                                }
                            } catch (Exception Ex) {
                                Ex.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

  public static void changeThresholdStatus(ArrayList enableThresholdList, ArrayList disableThresholdList) {
        Statement changeQuery = null;
        try {
            changeQuery = AMConnectionPool.getInstance().getConnection().createStatement();
            if (enableThresholdList != null && !enableThresholdList.isEmpty()) {
                changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ENABLE_THRESHOLD='1' where " + DBUtil.getCondition("ATTRIBUTEID", new Vector(enableThresholdList)));
            }
            if (disableThresholdList != null && !disableThresholdList.isEmpty()) {
                changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ENABLE_THRESHOLD='0' where " + DBUtil.getCondition("ATTRIBUTEID", new Vector(disableThresholdList)));
            }
            changeQuery.executeBatch();
            changeQuery.clearBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (changeQuery != null) {
                    changeQuery.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid ,int healthid,String type ,int scriptId, int tableid,int mon_healthid) {
        return getInsertQueriesForHealthAndAvailability(availabilityid ,healthid,type,scriptId, tableid,mon_healthid , false);
    }

    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid ,int healthid,String type ,int scriptId, int tableid,int mon_healthid, boolean isMigrationNeeded) {
        return getInsertQueriesForHealthAndAvailability(availabilityid ,healthid,type,scriptId, tableid,mon_healthid , isMigrationNeeded,-1);
    }
}
