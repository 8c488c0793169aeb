package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * <code>DBUtil</code> is an utility class which holds utility methods that are to be used to invoke the DB functionalities.
 *
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DBUtil {
    
    // These maps are plain HashMaps with no locking of their own. They are filled while the class
    // initializes and read afterwards.
    private static Map ExcludeMap = new HashMap();
    private static Map globalConfigMap = new HashMap();
    private static Map serverConfigMap = new HashMap();
    private static HashMap<String, Integer> serverConfigMinMap = new HashMap<>();   //Config values min map
    private static HashMap<String, Integer> serverConfigMaxMap = new HashMap<>();   //Config values max map
    private static Map disableConfigsMap = new HashMap();
    public static boolean ExcludeEvents = true;
    public static String MonitorGroupCalculation = null;
    public static ArrayList TableNames = null;
    public static  boolean isInsertQueriesInserted= false;
    private static java.text.DecimalFormat twoDecPer = new java.text.DecimalFormat("###,###.##");
    private static int insertStmtId;
    private static long parentchildId =0;
    private static int preparedStmtForGetBusinessHourNameAndID;
    private static int preparedStmtForInsertServerStartUp;
    private static int preparedStmtForUpdateServerStartUp;
    private static PreparedStatement stmt=null;
    private static PreparedStatementWrapper psw=null;
    // Synchronized wrapper. Iterating over it still needs a lock on the list itself.
    public static List<Long> multiSubnetEnabledResids = Collections.synchronizedList(new ArrayList<Long>());

    public static List windowsAttributeList = null;
    public static List querymonitorAttributeList = null;

    private static Boolean isMinMaxColumnPresent = null;

    // List of resource ids for which the availability should not be considered as down for maintenance purpose.
    public static List disableDBIds =new ArrayList();  /*NO OUTPUTTOSTRING*/    // List of resource ids with availability disabled(down) [DataBase]
    public static List disableResGrpIds =new ArrayList();  /*NO OUTPUTTOSTRING*/    // List of group ids with availability disabled(down) [Resource Group]
    public static List disableNetworkIds =new ArrayList();  /*NO OUTPUTTOSTRING*/    // List of resource ids with availability disabled(down) [Network]
    public static List disableNodeIds =new ArrayList();  /*NO OUTPUTTOSTRING*/    // List of resource ids with availability disabled(down) [Node]
    public static List disableStorageIds =new ArrayList();  /*NO OUTPUTTOSTRING*/    // List of resource ids with availability disabled(down) [Storage]
    public static HashMap<String, String> disableJobs = new HashMap<>();   // Disabled jobs map with resource id vs comma separated job ids.

    // Unlike most maps here, these two caches are ConcurrentHashMaps and may be updated from
    // several threads.
    private static Map<String, Boolean> isAgentCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> hostConfigurationCache = new ConcurrentHashMap<String, String>();
    private static final List<Integer> HOST_CONFIG_CACHED_ATTRS = Arrays.asList(10009);;  // List of configuration attributes to be cached

    public static HashMap type1Attributes = null;           //contains types  1 or 2 attribute id and value as in DB
    public static HashMap type2Attributes = null;           //contains type 1 or 2 attribute id as key and attribute value(as compared to value in table) as value
    public static HashMap type3Attributes = null;          //contains only type 3 attributes
    public static HashMap type4Attributes = null;          //contains only type 4 attributes
    public static HashMap vmOSMapping = null;           //Key is the <type>_<guestOS value> combination in DB for vm type
    public static HashMap<String,String> ec2InstanceOSMapping = null;   //Key is the <Platform> combination in DB for EC2 VM type

    private static HashMap unmanaged_nodes = new HashMap();                 //contains resid as key and ip address as value
    private static HashMap managed_nodes = new HashMap();                  //contains resid as key and ip address as value
    private static Map<Long,Integer> apmMaintanenceNodes = new HashMap<>();         //contains resid as key

    private static  HashMap suppressAlertsCache = new HashMap();              //contians resouceid+attributeid as key & ERROR as value (according to update)
    public static ArrayList disabledMOs = new ArrayList();                  //contains Unmonitored management objects.
    // Default used when the server config key "am.subgrouplevels.count" is absent or not an
    // integer.
    public static int subGroupLevels = 6; //Configurable levels of the groups allowed.(default 6).
    public static HashMap username_userid_mapping = new HashMap();
    public static HashMap minTimeinDBMGs = new HashMap();
    
    public static HashMap<String, ArrayList> taborderList = new HashMap<String, ArrayList>();
    public static HashMap<String, String> searchLinks = new HashMap<String, String>();
    public static HashMap<String, Map> resourceTypeList = new HashMap<String, Map>();
    
    //Added to get external monitors list for site24x7 integration
    public static HashMap<String, HashMap> site24x7monList = new HashMap();    
    public static Map<String, String> site24x7monListMapping = new HashMap();
    public static Map<String, HashMap> assoExternalMonitors = new HashMap();
    public static Map<String, String> resNamemapping = new HashMap();    
    public static ConcurrentHashMap<String, HashMap<String, String>> site24x7Accounts = new ConcurrentHashMap();
    public static HashMap<String, HashSet> prsntList = new HashMap<String, HashSet>();
    // Resource id vs (attribute id vs latest configuration value)
    public static ConcurrentHashMap<String, HashMap<String, String>> configdetailsCache = new ConcurrentHashMap<String, HashMap<String, String>>();
    
    public static HashMap<String, String> typeidMASVstypeidAAM = new HashMap<String, String>();
    public static JSONObject businessViewDetails = new JSONObject();

    /* Allows only last 1000 backup jobs details */
    public static String oraAllJobsHistoryQry = "select * from (select INPUT_TYPE,SESSION_KEY,TO_CHAR(END_TIME,'mm/dd/yy hh24:mi') LAST_BACKUPTIME,trunc(24*(sysdate - END_TIME)) as BACKUP_AGE, STATUS,round(ELAPSED_SECONDS/60) as TIME_TAKEN_DISPLAY,round((OUTPUT_BYTES/(1024*1024))) as BACKUP_SIZE from V$RMAN_BACKUP_JOB_DETAILS order by SESSION_KEY desc) where ROWNUM <= 1000";
    /* Stores the granularity of the alertlog retrieval (in days) as unit. Default value is 1 day. */
    public static final String ORACLE_ALERTLOG_HISTORY_INTERVAL_KEY = "am.oracle.alertloghistory.interval";
    public static final int ORACLE_ALERTLOG_HISTORY_INTERVAL_DEFAULT = 1;
    /* Allows only last 1000 alert logs details */
    public static String oraAlertLogHistoryQry = "select * from (SELECT decode(MESSAGE_LEVEL,1,'CRITICAL',2,'SEVERE',8,'IMPORTANT',16,'NORMAL',MESSAGE_LEVEL) as MESSAGE_LEVEL,RECORD_ID,ORIGINATING_TIMESTAMP,HOST_ADDRESS,MESSAGE_TEXT from v$appman_alertlog_ext WHERE TRIM (component_id) = 'rdbms' AND MESSAGE_TEXT LIKE '%ORA-%'  AND ORIGINATING_TIMESTAMP > SYSTIMESTAMP - NUMTODSINTERVAL(?,'DAY') ORDER BY DECODE(v$appman_alertlog_ext.MESSAGE_LEVEL,1,1,2,2,8,3,16,4,99) ASC, ORIGINATING_TIMESTAMP DESC, RECORD_ID DESC) where ROWNUM <= 1000";
    // From 12C and above these queries have been changed. Hence the separate query added.
    public static String oraAlertLogHistoryQryFor12CAndAbove = "SELECT * FROM (SELECT DECODE(MESSAGE_LEVEL,1,'CRITICAL',2,'SEVERE',8,'IMPORTANT',16,'NORMAL',MESSAGE_LEVEL) AS MESSAGE_LEVEL, RECORD_ID, ORIGINATING_TIMESTAMP, HOST_ID AS HOST_ADDRESS, MESSAGE_TEXT FROM V$DIAG_ALERT_EXT WHERE TRIM(COMPONENT_ID) = 'rdbms' AND MESSAGE_TEXT LIKE '%ORA-%' AND ORIGINATING_TIMESTAMP > SYSTIMESTAMP - NUMTODSINTERVAL(?,'DAY') ORDER BY DECODE(V$DIAG_ALERT_EXT.MESSAGE_LEVEL,1,1,2,2,8,3,16,4,99) ASC, ORIGINATING_TIMESTAMP DESC, RECORD_ID DESC) WHERE ROWNUM <= 1000";
    public static final int TIME_IN_SEC_FOR_CMDB_CALL = 4;

    public static Multimap<String, String> realmKdcMap = ArrayListMultimap.create();
    public static HashMap<Integer, Map<String, ArrayList<String>>> resourceIDVsServices = new HashMap<Integer, Map<String, ArrayList<String>>>();
    private static final int BATCH_SIZE = 500;
    public static final int TYPE_DOWN = 1;
    public static final int TYPE_UNMANAGED = 2;
    public static final int TYPE_MAINTENANCE = 3;

    // Registers the prepared statements, reads the last relationship id and loads the configurable group levels and OS mappings
    static {
        String sql = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)";
        String preparedSqlForGetBusinessHourNameAndID = "SELECT NAME,ID FROM AM_BUSINESSHOURSDETAILS where STATUS='enable'";
        String preparedSqlForInsertServerStartUp = "INSERT INTO AM_SERVER_STARTUP_DETAILS (STARTTIME) VALUES (?)";
        String preparedSqlForUpdateServerStartUp = "UPDATE AM_SERVER_STARTUP_DETAILS SET ENDTIME=?, SHUTDOWNTYPE=?, SHUTDOWNMESSAGE=? WHERE STARTTIME=?";
        ResultSet result = null;
        try{
            AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
            preparedStmtForGetBusinessHourNameAndID = statementHandler.getPSId(preparedSqlForGetBusinessHourNameAndID);
            preparedStmtForInsertServerStartUp = statementHandler.getPSId(preparedSqlForInsertServerStartUp);
            preparedStmtForUpdateServerStartUp = statementHandler.getPSId(preparedSqlForUpdateServerStartUp);
            insertStmtId = statementHandler.getPSId(sql);
            // On an empty table MAX returns one row holding NULL, and getLong maps that to 0.
            // parentchildId also stays 0 if this query fails.
            result = AMConnectionPool.executeQueryStmt("select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER");
            if(result.next()){
                parentchildId = result.getLong(1);
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(result);
        }
        try{
            // subGroupLevels keeps its default of 6 when the key is absent. It also keeps 6 when
            // the value is not an integer, because parseInt throws before the assignment.
            if(hasServerConfigValue("am.subgrouplevels.count")){
                subGroupLevels = Integer.parseInt(getServerConfigValue("am.subgrouplevels.count"));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        vmOSMapping = loadVMGuestOSMapping();
        ec2InstanceOSMapping = loadEC2InstanceOSMapping();
    }

    // The first entry is always the localized "all monitors" label mapped to "All". It is present
    // even if the query fails, and later entries are localized display name to monitor type.
    public static ArrayList<HashMap<String,String>> getResourceTypesforAlarm(){
        ArrayList<HashMap<String,String>> alarmResource = new ArrayList<HashMap<String,String>>();
        ResultSet rs  =null;
        try{
            HashMap<String,String> allMon = new HashMap<String,String>();
            allMon.put(FormatUtil.getString("am.monitortab.allmonitors.text"), "All");
            alarmResource.add(allMon);
            String query  =  "select distinct(SUBGROUP),AM_ManagedResourceType.DISPLAYNAME from AM_ManagedResourceType left outer join AM_ManagedObject  on resourcetype=type  where SUBGROUP <> 'HAI' AND SUBGROUP <> 'Network' AND  type is not null ORDER BY DISPLAYNAME";
            if(Constants.sqlManager) {
                query = "select distinct(SUBGROUP),AM_ManagedResourceType.DISPLAYNAME from AM_ManagedResourceType left outer join AM_ManagedObject  on resourcetype=type  where SUBGROUP = 'MSSQL-DB-server' AND  type is not null ORDER BY SUBGROUP";
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            boolean alreadyAdded = false,  vmAlreadyAdded = false,containerAlreadyAdded=false;
            while(rs.next()){
                boolean nwdAlreadyAdded = false;
                HashMap<String,String> resType = new HashMap<String,String>();
                String displayname = rs.getString(2);
                String monType = rs.getString(1);
                // All Windows subgroups except "Windows Cluster" collapse into one entry. Its name
                // and type come from whichever Windows subgroup sorts first.
                if(rs.getString(1).startsWith("Windows") && !rs.getString(1).equals("Windows Cluster")){
                    displayname = rs.getString(1);
                    if(alreadyAdded) {
                        continue;
                    }else {
                        alreadyAdded = true;
                    }
                }

                if((rs.getString(1).startsWith("OpManager-") && !rs.getString(1).contains("OpManager-Interface")) || rs.getString(1).startsWith("OpStor-")) {
                    displayname = rs.getString(1);
                    // OpManager and OpStor types are deduplicated by looking for the localized
                    // name among entries already added. "OpManager-Interface" is excluded from
                    // this handling.
                    for(HashMap<String,String> h : alarmResource){
                        if(h.containsKey(FormatUtil.getString(displayname))) {
                            nwdAlreadyAdded = true;
                            break;
                        }
                    }
                    if(nwdAlreadyAdded) {
                        continue;
                    }

                }
                // VirtualMachine and XenServerVM share one "Virtual Machine" entry, typed with
                // whichever subgroup arrives first.
                if(rs.getString(1).equals("VirtualMachine") || rs.getString(1).equals("XenServerVM")){
                    displayname = "Virtual Machine";
                    if(vmAlreadyAdded) {
                        continue;
                    }else{
                        vmAlreadyAdded = true;
                    }
                }
                if(rs.getString(1).equals("Container")){
                    displayname = rs.getString(1);
                    if(containerAlreadyAdded) {
                        continue;
                    }else {
                    	containerAlreadyAdded = true;
                        // For Container the monitor type is taken from the display name column,
                        // not the subgroup.
                        monType = rs.getString(2);
                    }

                }
                if(rs.getString(1).equals("HP-UX / Tru64")) {
                    // This subgroup holds two platforms, so the type is chosen by the display
                    // name. Tru64 maps to "HP-TRU64", and anything else uses the display name
                    // itself.
                    if(rs.getString(2).startsWith("Tru64")) {
                        monType = "HP-TRU64";
                    }else {
                        monType = rs.getString(2);
                    }
                }
                if(rs.getString(1).equals("FreeBSD / OpenBSD"))
                    monType = "FreeBSD";

                if(rs.getString(1).equals("Sun Solaris"))
                    monType = "SUN";

                resType.put(FormatUtil.getString(displayname), monType);
                alarmResource.add(resType);
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            if(rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return(alarmResource);
    }

    public static String getFloatasString(String value) {
        // Only unsigned values containing a dot match. "12" and "-1.234" are returned unchanged.
        String decimalPattern = "([0-9]*)\\.([0-9]*)";
        boolean match = Pattern.matches(decimalPattern, value);
        if (match) {
            // Rounds to at most two decimals and drops trailing zeros. For example "3.14159" gives
            // "3.14", "1.0" gives "1" and ".5" gives "0.5". A lone "." also matches, and
            // Double.valueOf then throws NumberFormatException to the caller.
            DecimalFormat decformat = new DecimalFormat("#.##");
            return decformat.format(Double.valueOf(value));
        } else {
            return value;
        }
    }

    public static void loadtype1Attributes(){
        // The map is built locally and published in one assignment, so readers keep the previous
        // map until the load ends. After an exception the partly filled map is still published,
        // never null. Keys are attribute names, so a repeated name keeps its last id.
        HashMap toReturn=new HashMap();
        ResultSet rs = null;
        String Query="select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE IN(1,2)";
        try{
            rs= AMConnectionPool.executeQueryStmt(Query);
            while(rs.next()){
                toReturn.put(rs.getString("ATTRIBUTE"),rs.getString("ATTRIBUTEID"));
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        type1Attributes=toReturn;
    }
    public static void loadtype3Attributes(){
        // Same load-then-publish rule as loadtype1Attributes, for TYPE=3 attributes only.
        HashMap toReturn=new HashMap();
        ResultSet rs = null;
        String Query="select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=3";
        try{
            rs= AMConnectionPool.executeQueryStmt(Query);
            while(rs.next()){
                toReturn.put(rs.getString("ATTRIBUTE"),rs.getString("ATTRIBUTEID"));
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            try{
                if(rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
            catch(Exception ex){
            }
        }
        type3Attributes=toReturn;
    }
    public static void loadConfigurationDetails() {
        ResultSet rs = null;
        String query = "select RESOURCEID,ATTRIBUTEID,CONFVALUE from AM_CONFIGURATION_INFO where LATEST=1 ORDER BY RESOURCEID";
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            String rid = null;
            HashMap<String, String> confDetails =null;
            long t1 = System.currentTimeMillis();
            while(rs.next()) {
                String resid = rs.getString("RESOURCEID");
                // The loop relies on the ORDER BY RESOURCEID above, which keeps each resource's
                // rows together. A new map is started only when the id changes. If one resource's
                // rows were split, a later group would replace the map built from the earlier one.
                if(!resid.equals(rid)) {
                    // Each resource's first row starts a fresh map instead of reusing a cached
                    // one. Attributes cached earlier but no longer LATEST=1 are therefore dropped
                    // for that resource.
                    confDetails = new HashMap<String, String>();
                    rid = resid;
                } else {
                    confDetails = configdetailsCache.get(resid);
                }
                confDetails.put(rs.getString("ATTRIBUTEID"), rs.getString("CONFVALUE"));
                configdetailsCache.put(resid, confDetails);
            }
            long t2 = System.currentTimeMillis();
            AMLog.debug("Time taken for loading configuration attributes :: "+(t2-t1)+" ms");
        }
        catch (Exception e) {
            AMLog.debug("Error in closing result statement");
            e.printStackTrace();
        }
        finally{
            try{
                AMConnectionPool.closeStatement(rs);
            }catch(Exception ee){
                AMLog.debug("Error in closing result statement");
                ee.printStackTrace();
            }
        }
    }
    public static String getConfigurationDetails(String resId,String attrId)  {
        String configvalue = "";
        // A cached entry wins even when its value is null. On a miss the value is read from the
        // database but not added to configdetailsCache, so repeated misses query each time.
        if(configdetailsCache.containsKey(resId) && configdetailsCache.get(resId).containsKey(attrId)){
            return  configvalue=configdetailsCache.get(resId).get(attrId);
        }
        else {
            ResultSet rs = null;
            try {
                // Both ids pass through AMSecurityUtil.parseLong before being concatenated into
                // the SQL text.
                rs = AMConnectionPool.executeQueryStmt(
                        "select ATTRIBUTEID,CONFVALUE from AM_CONFIGURATION_INFO where ATTRIBUTEID = " + AMSecurityUtil.parseLong(attrId) + " and LATEST=1 and resourceid=" + AMSecurityUtil.parseLong(resId));
                if (rs.next()) {
                    configvalue = rs.getString("CONFVALUE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
        // Returns "" when neither the cache nor the table has a LATEST=1 row, and null when the
        // row's CONFVALUE is SQL NULL.
        return configvalue;
    }

public static HashMap getSqlchildids(String sqlid){
HashMap sqlchildid = new HashMap();
ResultSet rs = null;
try{
    // A non-numeric sqlid makes parseInt throw before the query runs. The exception is caught, and
    // an empty map is returned.
    String Query="select pcm.CHILDID,mo.TYPE from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID="+Integer.parseInt(sqlid)+" and pcm.CHILDID=mo.RESOURCEID and mo.TYPE in('QueryMonitor','Windows 2003')";
    rs= AMConnectionPool.executeQueryStmt(Query);
    while(rs.next()){
        // Only one child per type is kept. With several matching children, the last row read
        // overwrites the earlier ones.
        if(rs.getString("TYPE").equals("Windows 2003")){
            sqlchildid.put("hostresid", String.valueOf(rs.getLong("CHILDID")));
        }
        else{
            sqlchildid.put("queryresid", String.valueOf(rs.getLong("CHILDID")));
        }
    }
}
catch(Exception ex){
    ex.printStackTrace();
}
finally{
    AMConnectionPool.closeStatement(rs);
}
return sqlchildid;
}

    //type4Attributes
    public static void loadtype4Attributes(){
        // Same load-then-publish rule as loadtype1Attributes, for TYPE=4 attributes only.
        HashMap toReturn=new HashMap();
        ResultSet rs = null;
        String Query="select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B  where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=4";
        try{
            rs= AMConnectionPool.executeQueryStmt(Query);
            while(rs.next()){
                toReturn.put(rs.getString("ATTRIBUTE"),rs.getString("ATTRIBUTEID"));
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            try{
                if(rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
            catch(Exception ex){
            }
        }
        type4Attributes=toReturn;
    }

}
