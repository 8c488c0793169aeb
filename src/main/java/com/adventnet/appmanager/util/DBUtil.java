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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import com.calvodex.appmanager.util.Krb5Config;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Set;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import java.util.Objects;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import java.sql.Statement;
import java.util.Iterator;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import java.net.InetAddress;
import java.sql.BatchUpdateException;
import org.json.JSONArray;
import org.json.JSONException;
import java.util.Enumeration;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import java.util.Calendar;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.nms.eventdb.Event;
import java.sql.Types;
import com.calvodex.eum.util.EUMLog;
import com.me.apm.actions.api.v3.constants.ActionsConstants;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.cmdb.CIUpdateThread;
import org.joor.Reflect;
import java.util.TreeMap;
import com.zoho.ear.common.util.RandomGenerator;
import java.nio.charset.StandardCharsets;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.apache.commons.lang3.StringUtils;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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

	   public static Vector getExcludeVector(){
		    
		    // The list is read once and cached, including an empty or partial one after a failure,
		    // so file edits need a restart.
		    if(ExcludeMap.get("ExcludeVector") != null)
		    {
		    	return (Vector)ExcludeMap.get("ExcludeVector");
		    }
		    Vector ExcludeVector = new Vector();
			 BufferedReader inreader = null;
			 try{
				 File f = new File(".\\conf\\EventLogExcludeList.txt");
				 // Without the file, an empty list is cached and ExcludeEvents is switched off.
				 if(f.exists()==false)
				 {
					ExcludeMap.put("ExcludeVector", ExcludeVector);
					DBUtil.ExcludeEvents = false;
				return ExcludeVector;
				 }

				 }
				 catch(Exception ex)
				 {
					 ex.printStackTrace();
				 }
	     
			 StringBuffer  buffread = new StringBuffer ();
			 try{
				inreader  =    new BufferedReader(new FileReader(".\\conf\\EventLogExcludeList.txt"));
			 String line =null;
			 boolean appended = false;
			 while((line=inreader.readLine())!=null)
			 {
				 Vector singlerow = new Vector();
				 // StringTokenizer drops empty fields, so "a||b" yields two tokens. Lines with
				 // fewer than six are skipped, and tokens after the sixth are ignored.
				 StringTokenizer tok = new StringTokenizer(line,"|");
				 if(tok.countTokens()>=6){
				 singlerow.add((tok.nextToken()).trim());
			     singlerow.add((tok.nextToken()).trim());
			     singlerow.add((tok.nextToken()).trim());
			     singlerow.add((tok.nextToken()).trim());
			     singlerow.add((tok.nextToken()).trim());
			     singlerow.add((tok.nextToken()).trim());
			     ExcludeVector.add(singlerow);
				 }else{
					 AMLog.debug("problem in reading the exclusion event the line is "+line);
				 }
			 }
			 inreader.close();
		 }catch(Exception e ){
			 AMLog.debug("*******Error in reading the  installService.bat File******");
			 e.printStackTrace();
		 }
		 ExcludeMap.put("ExcludeVector", ExcludeVector);
		 return ExcludeVector;
	   }

	   public static Hashtable getAlertCountDetails(){
	        return getAlertCountDetails(null);
	   }

	   public static Hashtable getAlertCountDetails(ArrayList selectedMonitors){
		    String query1 = "select severity,count(*) from Alert where groupname='AppManager' group by severity";
	        if(selectedMonitors != null){
	            if(selectedMonitors.isEmpty()){
	                // An empty list gets "-1" added, so the caller's list is changed and the IN
	                // condition matches no real source instead of every alert.
	                selectedMonitors.add("-1");
	            }
	            Vector validatedMonitors = new Vector();
	            for(int i=0;i<selectedMonitors.size();i++){
	                // Each id is reparsed as a number before it is put into the SQL text.
	                validatedMonitors.add(String.valueOf(AMSecurityUtil.parseLong((String)selectedMonitors.get(i))));
	            }
	            query1 = "select severity,count(*) from Alert where groupname='AppManager' and "+DashboardUtil.buildChunkedInCondition("source", validatedMonitors)+" group by severity";
	        }
	        Hashtable ht = new Hashtable();
	        ht.put("Clear","0");
	        ht.put("Warning","0");
	        ht.put("Critical","0");
	        ResultSet rs = null;
	        try{
	            rs = AMConnectionPool.executeQueryStmt(query1);
	        	  while(rs.next()){
		        	// Severity 5 counts as Clear, 4 as Warning and 1 as Critical; other severities
		        	// are ignored. Counts stay "0" when no rows match.
		        	if(rs.getString(1).equals("5")){
		    		    ht.put("Clear",rs.getString(2));
		    		}else if(rs.getString(1).equals("4")){
		    			  ht.put("Warning",rs.getString(2));
		    		}else if(rs.getString(1).equals("1")){
		    			ht.put("Critical",rs.getString(2));
		    		}
		        } 
	        }catch(Exception exc){
	            AMLog.debug("DBUtil :: getAlertCountDetails() : Exception while executing query1 | "+exc.getMessage());
	            // On failure the defaults are returned, along with any counts already read.
	            return ht;
	        }finally{
	        	 AMConnectionPool.closeResultSet(rs);
	        }
	        return ht;
	   }

		public static Hashtable executeQueryToGetAlertCountDetails(String query){
			Hashtable ht = new Hashtable();
			 ResultSet rs = null;
			   ht.put("Clear","0");
		         ht.put("Warning","0");
		         ht.put("Critical","0");
		         try
				 {
					 rs = AMConnectionPool.executeQueryStmt(query);
					 while(rs.next())
					 {
						 if(rs.getString(1).equals("5"))
						 {
							 ht.put("Clear",rs.getString(2));
						 }
						 else if(rs.getString(1).equals("4"))
						 {
							 ht.put("Warning",rs.getString(2));
						 }
						 else if(rs.getString(1).equals("1"))
						 {
							 ht.put("Critical",rs.getString(2));
						 }
					 }
				 } catch(Exception exc) {
					 exc.printStackTrace();
			                }finally{
			               	 AMConnectionPool.closeStatement(rs);
			                }
				 return ht;
		 	 }

			public static String getGlobalConfigValue(String key) {
	       // Only a non-null cached value counts as a hit. A missing key returns "" and is not
	       // cached, so every lookup of it reads the database again.
	       if(globalConfigMap!=null && globalConfigMap.get(key)!=null) {
             return (String) globalConfigMap.get(key);
	        }
	       PreparedStatement ps = null;
	        String retVal = "";
	    	 ResultSet rs = null;
	        try {
	                ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
	                ps.setString(1, key);
	                rs = AMConnectionPool.executeQuery(ps);
	                if(rs.next())
	                {
	                        retVal = rs.getString("VALUE");
	                        globalConfigMap.put(key, retVal);
	                        
	                }
	        } catch (Exception e) {
	                e.printStackTrace();
	        } finally {
	                AMConnectionPool.closeResultSet(rs);
	                AMConnectionPool.closePreparedStatement(ps);
	        }
	        return retVal;
		}

	    /**
	     * Get value for key. If not found, associate the key with the default value and return the default value.
	     */
	    public static String getGlobalConfigOrUpdateDefaultValueToCache(String key, String defaultValue)
		{
	        try
	        {            
	            String value = getGlobalConfigValue(key);
	            
	            // "" means either no row or a stored empty value; both are replaced by the
	            // default, which goes into the cache only and is not written to the table.
	            if("".equals(value))
	            {
	            	globalConfigMap.put(key, defaultValue);
	            }
	            else
	            {
	                defaultValue = value;
	            }
	        }
	        catch (Exception e)
			{
	        	e.printStackTrace();
			}
	        
	        return defaultValue;
	    }

	    public static void setGlobalConfigValue(String key, String value) throws Exception
		{
	    	// Only the cache changes; the table keeps its old value, and a restart or a direct DB
	    	// read will not see this one.
	    	globalConfigMap.put(key, value);
		}

	    // Reads the value straight from the database, bypassing the cache.
	    public static String getGlobalConfigValuesFromDB(String key) {
	        String data = null;
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        try {
	            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
	            ps.setString(1, key);
	            rs = AMConnectionPool.executeQuery(ps);
	            if(rs.next()){
	            	// A row with a null VALUE makes trim throw; the catch then returns null, as
	            	// for a missing key.
	            	data = rs.getString("VALUE").trim();
	            }
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	            return data;
	        } finally {
	            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	        }
	        return data;
	    }

	    public static boolean getGlobalConfigValueAsBooleanFromDB(String key) {
	        // Missing key, null value and read failures all give false.
	        return "true".equalsIgnoreCase(getGlobalConfigValuesFromDB(key));
	    }

		public static boolean getGlobalConfigValueasBoolean(String key) {
			boolean value = false;
			try {
				// Compared case-insensitively. A missing key gives "" and so false.
				if (getGlobalConfigValue(key).equalsIgnoreCase("true")) {
					value = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}

		private static String UpdateGlobalConfigCache(String key)
		{
			PreparedStatement ps = null;
	        String retVal = "";
	         ResultSet rs = null;
	        try {
	                ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
	                ps.setString(1, key);
	                rs = AMConnectionPool.executeQuery(ps);
	                if(rs.next())
	                {
	                        retVal = rs.getString("VALUE");
	                        globalConfigMap.put(key, retVal);
	                }
	                else
	                {
	                	// A missing key is cached as "", so later cache reads skip the database
	                	// for it.
	                	globalConfigMap.put(key, retVal);	
	                }
	        } catch (Exception e) {
	                e.printStackTrace();
	        } finally {
	        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	        }
	        return retVal;
	   }

		public static boolean getGlobalConfigValueasBooleanFromCache(String key) {
			boolean value = false;

			try {
				if(globalConfigMap!=null && globalConfigMap.get(key)!=null) {
					// parseBoolean accepts "true" in any case; anything else, including "", gives
					// false.
					return Boolean.parseBoolean((String) globalConfigMap.get(key));
				 }
				
				value = Boolean.parseBoolean(UpdateGlobalConfigCache(key));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}

		public static String getGlobalConfigValueFromCache(String key) {
			String value = "";

			try {
				if(globalConfigMap!=null && globalConfigMap.get(key)!=null) {
					return  (String) globalConfigMap.get(key);
				 }
				
				value = UpdateGlobalConfigCache(key);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}

     public static boolean hasGlobalConfigValueInCache(String key) {
    	 return  globalConfigMap.get(key)!=null;
    }

	    public static boolean hasGlobalConfigValue(final String key)
	    {
			// A cached entry answers true without a query; a row found in the table is cached as a
			// side effect.
			if (globalConfigMap.get(key) != null) {
				return true;
			}
	    	
	        boolean toreturn = false;
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        try
	        {
	            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
	            ps.setString(1, key);
	            rs = AMConnectionPool.executeQuery(ps);
	            if(rs.next())
	            {
	    			globalConfigMap.put(key, rs.getString("VALUE"));
	                toreturn = true;
	            }
	            else
	            {
	                toreturn = false;
	            }
			}
			catch (Exception e)
			{
				toreturn = false;
				e.printStackTrace();
			}
	        finally
	        {
	        	AMConnectionPool.closeResultSet(rs);
	            AMConnectionPool.closePreparedStatement(ps);
	        }
	        return toreturn;
	    }

	    public static void insertOrUpdateGlobalConfigValue(String key, String value) throws Exception
	    {
	        // Presence is decided from the cache first, then the table.
	        if(hasGlobalConfigValue(key))
	        {
	            updateGlobalConfigValue(key, value);
	        }
	        else
	        {
	            insertIntoGlobalConfig(key, value);
	        }
	    }

	    public static void updateGlobalConfigValue(String key, String value) {
	        PreparedStatement ps = null;
	        try {
	        	
	        	// The write is skipped when the cached value already equals the new one; a null
	        	// value is always written.
	        	if (globalConfigMap.containsKey(key) && (value != null && value.equals((String)globalConfigMap.get(key)))){
	    			return;
	    		}
	        	
	                ps = AMConnectionPool.getPreparedStatement("update AM_GLOBALCONFIG set VALUE =? where NAME=?");
	                ps.setString(1, value);
	                ps.setString(2, key);
	                ps.executeUpdate();
	                
	                globalConfigMap.put(key,value);
	        } catch (Exception e) {
	               e.printStackTrace();
	        } finally {
	                AMConnectionPool.closePreparedStatement(ps);
	        }
	    }

	    public static void deleteGlobalConfigValue(String key) {
	        PreparedStatement ps = null;
	        try {
	                ps = AMConnectionPool.getPreparedStatement("delete from AM_GLOBALCONFIG where NAME=?");
	                ps.setString(1, key);
	                ps.executeUpdate();
	                if(globalConfigMap.containsKey(key)) {
	        			globalConfigMap.remove(key);
	        		}
	        } catch (Exception e) {
	               e.printStackTrace();
	        } finally {
	                AMConnectionPool.closePreparedStatement(ps);
	        }
	    }

	    public static void deleteGlobalConfigValues(List<String> keys) {
	        if (keys == null || keys.isEmpty()) {
	            return;
	        }
	        PreparedStatement ps = null;
	        try {
	            ps = AMConnectionPool.getPreparedStatement("delete from AM_GLOBALCONFIG where NAME=?");
	            for (String key : keys) {
	                ps.setString(1, key);
	                ps.addBatch();
	            }
	            AMConnectionPool.executeBatch(ps);
	    		// The cache is cleared only after the whole batch runs; if the batch throws,
	    		// cached values stay.
	    		for (String key : keys) {
					globalConfigMap.remove(key);						
				}
	            
	        } catch (Exception e) {
	               e.printStackTrace();
	        } finally {
	                AMConnectionPool.closePreparedStatement(ps);
	        }
	    }

	    public static void insertIntoGlobalConfig(String key, String value) throws Exception
	    {        
	    	PreparedStatement psExec = null;
	        try
	        {
	            // The positional insert relies on the table's column order being NAME then VALUE.
	            psExec = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALCONFIG  VALUES (?,?)");
	            psExec.setString(1,key);
	            psExec.setString(2, value);
	            AMConnectionPool.executeUpdateStmt(psExec);                                        
	            globalConfigMap.put(key, value);
	        }
	        catch(Exception e)
	        {
	            // A duplicate key is recognised only by the word in the driver's message text, and
	            // is then turned into an update.
	            if(e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate"))
	            {
	                try
	                {
	                    updateGlobalConfigValue(key, value);
	                    globalConfigMap.put(key, value);
	                }
	                catch(Exception e1)
	                {
	                    e1.printStackTrace();
	                }
	            }
	            else
	            {
	                e.printStackTrace();                
	            }
	        }
	    	finally
	    	{
	    		AMConnectionPool.closePreparedStatement(psExec);
	    	}
	    }

	    // Monitor count per MAS, keyed by the MAS id taken from the resource id range
	    public static Map <Integer, Integer> loadMOCountForMAS() 
	    {
	    	int numberOfMonitors = 0;
	        int masId = 0;
	    	Map <Integer, Integer > moCountMap = new HashMap();
	    	String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
	        // The MAS id is the quotient of RESOURCEID by 10000000, read as an int, so 30000005
	        // counts under MAS 3. Ids of 10000000 and below are left out.
	        String query = "select (AM_ManagedObject.RESOURCEID/10000000),count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "+Constants.resourceTypes+" and "+eumChildListCond+" and AM_ManagedObject.RESOURCEID>10000000 group by (AM_ManagedObject.RESOURCEID/10000000) order by (AM_ManagedObject.RESOURCEID/10000000)";
	       	
	    	ResultSet rs = null;
	        try {
	        	AMLog.debug("## DBUtil.getNumberOfMonitors :: query::"+query);
	        	 rs = AMConnectionPool.executeQueryStmt(query);
	           		while(rs.next())
	           		{
	            		masId = rs.getInt(1);
	                	numberOfMonitors = rs.getInt(2);
	                	moCountMap.put(masId, numberOfMonitors);
	                    	
	            	}
	        } catch (Exception e) {
	                e.printStackTrace();
	                
	        } finally {
	                if (rs != null) {
	                        try {
	                        	AMConnectionPool.closeStatement(rs);
	                        } catch (Exception e) {
	                                e.printStackTrace();
	                        }
	                }
	        }	       
	        
		return moCountMap;
	    }

	    public static int getNumberOfMonitors()
	    {
	        int numberofmonitors = 0;       
	    	String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
	        String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "+Constants.resourceTypes+ Constants.excludeIntf + 
	        				Constants.excludeWebpageDefacementAndAPMInsightApp + " and "+eumChildListCond;
	        
	        if(OEMUtil.isRemove("am.sqlmanager"))
	        {
	        	// This query replaces the whole count, so interface, defacement and EUM child
	        	// exclusions no longer apply.
	        	query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type = 'MSSQL-DB-server'";
	        }
	    	ResultSet rs = null;
	        try {
	                rs = AMConnectionPool.executeQueryStmt(query);
	                if (rs.next()) {
	                        numberofmonitors = rs.getInt(1);
	                }
	               
	        } catch (Exception e) {
	                e.printStackTrace();
	                
	        } finally {
	                AMConnectionPool.closeStatement(rs);
	        }
	        // A negative count is reported as 0.
	        if(numberofmonitors<0)
	        {
	            return 0;
	        }
	        return numberofmonitors;
	    }

	    public static int getNumberOfUsers()
	    {
	        int numberofusers = 0;       
	        // The systemadmin_enterprise account is not counted.
	        String query = "select count(*) from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise')";
	       	ResultSet rs = null;
	        try {
	                rs = AMConnectionPool.executeQueryStmt(query);
	                if (rs.next()) {
	                        numberofusers = rs.getInt(1);
	                }
	               
	        } catch (Exception e) {
	                e.printStackTrace();
	        } finally {
	                AMConnectionPool.closeStatement(rs);
	        }
	        if(numberofusers<0)
	        {
	            return 0;
	        }
	        return numberofusers;
	    }

	  public static void insertSla(Long slaid,Long resid) throws Exception {
		     try
		     {
		       // Both ids are quoted as text, and a null id becomes the string 'null'. Errors are
		       // printed, not thrown.
		       String query = "INSERT INTO AM_SLA_RESID_MAPPER VALUES( '"+slaid+"' , '"+resid+"')";
		       AMConnectionPool.executeUpdateStmt(query);
		     }
		     catch (Exception e) {
		       e.printStackTrace();
		     } 
		   }

	  /**
	   * taborderList must already hold a map, or the first put fails. Rows are appended to any
	   * list already cached under the same key, and keys are USERNAME_USERID in lower case.
	   */
	  public static void cacheOrderedTabIdList() {
			ResultSet res = null;
			String taborderquery = null;
			try {
				taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('6') order by  taborder.USERID,TABORDER";
				if(EnterpriseUtil.isCloudEdition()){
					 taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('3','6') order by  taborder.USERID,TABORDER";
				}
				res = AMConnectionPool.executeQueryStmt(taborderquery);
				while (res.next()) {
					String key = res.getString(7)+"_"+res.getString(6);
					if (taborderList.containsKey(key.toLowerCase())) {
						ArrayList<ArrayList<String>> subCategory = taborderList.get(key.toLowerCase());
						ArrayList<String> sub = new ArrayList();
						// Per-user entries hold TABNAME, TABID, TABLINK, TABTYPE, VIEWTYPE,
						// USERID, in that order; default entries below hold TABNAME, TABID,
						// TABTYPE, TABLINK.
						sub.add(res.getString(1));
						sub.add(res.getString(2));
						sub.add(res.getString(3));
						sub.add(res.getString(4));
						sub.add(res.getString(5));
						sub.add(res.getString(6));
						subCategory.add(sub);
						taborderList.put(key.toLowerCase(), subCategory);
					} else {
						ArrayList<ArrayList<String>> alllst = new ArrayList<ArrayList<String>>();
						ArrayList<String> sub = new ArrayList();
						sub.add(res.getString(1));
						sub.add(res.getString(2));
						sub.add(res.getString(3));
						sub.add(res.getString(4));
						sub.add(res.getString(5));
						sub.add(res.getString(6));
						alllst.add(sub);
						taborderList.put(key.toLowerCase(), alllst);
					}
				}
				// The first result set is closed here because res is reused; the finally block
				// closes only the second.
				AMConnectionPool.closeStatement(res);
				taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('19','20','21','22','6') order by TABID";
				if(EnterpriseUtil.isCloudEdition()){
					taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('3','19', '6') order by TABID";
				}
				res = AMConnectionPool.executeQueryStmt(taborderquery);
				ArrayList<ArrayList<String>> alllst = new ArrayList<ArrayList<String>>();
				ArrayList<String> sub,mapsSub = null;
				while(res.next()){
					sub = new ArrayList();
					sub.add(res.getString(1));
					sub.add(res.getString(2));
					sub.add(res.getString(3));
					sub.add(res.getString(4));
					// TABID 25 is held back and only placed if the maps config value is true.
					if (res.getInt(2) == 25) {
						mapsSub = sub;
					}else if (res.getInt(2) == 7) {
						// add(index) throws when fewer than that many entries are already in the
						// list; the catch then leaves "defaultabtorder" unset, so these TABIDs
						// depend on enough lower TABIDs arriving first, since rows come in TABID
						// order.
						alllst.add(4,sub);
					}else if (res.getInt(2) == 18) {
						alllst.add(2, sub);
					}
					else if (res.getInt(2) == 23) {
						alllst.add(2, sub);
					}
					else if (res.getInt(2) == 24) {
						alllst.add(4, sub);
					}
					else {
						alllst.add(sub);
					}
				}
				
				// place the maps tab right after the alarms tab (TABID 4), or at the end if there is none
				if (mapsSub != null && hasGlobalConfigValue("am.maps.tab.default.visible") && getGlobalConfigValueasBoolean("am.maps.tab.default.visible")) {
					int alarmsIdx = -1;
					for (int i = 0; i < alllst.size(); i++) {
						// Entry index 1 is the TABID as a string, so the comparison is against
						// "4".
						if (String.valueOf(4).equals((alllst.get(i)).get(1))) {
							alarmsIdx = i;
							break;
						}
					}
					if (alarmsIdx >= 0) {
						alllst.add(alarmsIdx + 1, mapsSub);
					} else {
						alllst.add(mapsSub);
					}					
				}
				taborderList.put("defaultabtorder", alllst);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(res);			
			}
		}

 /**
  * Builds category -> (key -> resource type) from AM_ManagedResourceType. resourceTypeList must
  * already hold a map. Existing category maps are added to, not replaced. Columns: 1 category, 2
  * resource type, 3 display name, 4 subgroup.
  */
 public static void loadresourceTypeList() {

  ResultSet rs1 = null;


  try {
	String query1 = "select MAX(AM_ManagedResourceType.RESOURCEGROUP) AS CATEGORY ,(MAX(AM_ManagedResourceType.RESOURCETYPE)) as RESOURCETYPE,MAX(COALESCE(AM_ManagedResourceType.DISPLAYNAME,SHORTNAME)) as DISPLAYNAME,AM_ManagedResourceType.SUBGROUP from AM_ManagedResourceType left outer join AM_ManagedObject on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE and RESOURCETYPE NOT LIKE 'NMT%' group by AM_ManagedResourceType.SUBGROUP,RESOURCEGROUP order by RESOURCEGROUP,SUBGROUP";

	rs1 = AMConnectionPool.executeQueryStmt(query1);

	while (rs1.next()) {
	 if(resourceTypeList.containsKey(rs1.getString(1))){
	  Map subCategory = (HashMap)resourceTypeList.get(rs1.getString(1));
	  // APP entries are keyed by display name. WebLogic Server alone maps to its subgroup instead
	  // of its resource type.
	  if (rs1.getString(1).equals("APP")) {
	   if (rs1.getString(3).equals("WebLogic Server")) {
		subCategory.put(rs1.getString(3), rs1.getString(4));
	   } else {
		subCategory.put(rs1.getString(3), rs1.getString(2));
	   }
	  } else if (rs1.getString(1).equals("SYS") && !rs1.getString(4).equals("Unknown") ){
	   if (rs1.getString(4).equals("Windows")) {
		subCategory.put(rs1.getString(4), "windows");
	   } else {
		subCategory.put(rs1.getString(4), rs1.getString(2));
	   }
	  } else if(!rs1.getString(1).equals("APP") && !rs1.getString(1).equals("SYS")){
	   subCategory.put(rs1.getString(3), rs1.getString(2));
	  }
	  resourceTypeList.put(rs1.getString(1), subCategory);
	 }else{
	  Map sub = new HashMap();
	  if (rs1.getString(1).equals("APP")) {
	   if (rs1.getString(3).equals("WebLogic Server")) {
		sub.put(rs1.getString(3), rs1.getString(4));
	   } else {
		sub.put(rs1.getString(3), rs1.getString(2));
	   }

	  } else if (rs1.getString(1).equals("SYS") && !rs1.getString(4).equals("Unknown")) {
	   if (rs1.getString(4).equals("Windows")) {
		sub.put(rs1.getString(4), "windows");
	   } else {
		sub.put(rs1.getString(4), rs1.getString(2));
	   }

	  } else if(!rs1.getString(1).equals("APP")  && !rs1.getString(1).equals("SYS")) {
	   sub.put(rs1.getString(3), rs1.getString(2));
	  }
	  resourceTypeList.put(rs1.getString(1), sub);
	 }
	}

	// Manual hack for Auto discovery monitor
	Map virCategory = (HashMap)resourceTypeList.get("VIR");
	if(virCategory == null)
	 virCategory = new HashMap();
	virCategory.put("KVM VirtualMachine", "KVMVirtualMachine");
	virCategory.put("Kubernetes", "Kubernetes");
	//Adding Support for RHEV virtual machines
	virCategory.put("RHEV Virtual Machine","RHEVVirtualMachine");
	virCategory.put("Hyper-V Virtual Machine","HyperVVirtualMachine");
	virCategory.put("Virtual Machine","VirtualMachine");

	// Added for Nutanix monitor
	virCategory.put("Nutanix VirtualMachine","NutanixVirtualMachine");

	// Added for Oracle Machine
    virCategory.put("Oracle VirtualMachine","OVMVirtualMachine");
	resourceTypeList.put("VIR", virCategory);

	// Manual hack for Auto discovery Solaris Server monitor
	Map sysCategory = (HashMap)resourceTypeList.get("SYS");
	if(sysCategory == null)
	 sysCategory = new HashMap();
	sysCategory.put("Sun Solaris", "SUN");
	resourceTypeList.put("SYS", sysCategory);
	
	
	

  } catch (Exception e) {
	// A failure mid-loop keeps the rows read so far and skips the fixed VIR and SYS keys, since
	// they are added after the loop.
	e.printStackTrace();
  } finally {
      	AMConnectionPool.closeStatement(rs1);
    }
 }

 /**
  * Reads the "locale" system property, not the JVM default locale, and compares it ignoring case.
  * Returns an empty string if the lookup throws.
  */
 public static String getHelpLink(){
	 String help = new String();
	 try{
		 	if("zh_CN".equalsIgnoreCase(System.getProperty("locale"))){
		 		help = getGlobalConfigValue("am.help.website.china");
		 	}
		 	else{
		 		help = getGlobalConfigValue("am.help.website");
		 	}
	 }
	 catch(Exception e){
		 e.printStackTrace();
	 }
	 return help;
 }

  	/**
  	 * Each row is a Properties with value, label, XCOORD and YCOORD. Properties rejects null
  	 * values, so a null column stops the loop and only the rows before it are returned.
  	 */
  	public static  List getGMapCountries(){

		int numberofusers=0;
		String query="select ID,NAME, TYPE,XCOORD ,YCOORD  from AM_GMapCountryCoord ORDER BY NAME";

		List rows = new ArrayList();
		Properties row = null;
		ResultSet rs = null;
		 try
			 {
					rs = AMConnectionPool.executeQueryStmt(query);

					while (rs.next()) {
					 row = new Properties();
					 row.setProperty("value", rs.getString("ID"));
					 row.setProperty("label", rs.getString("NAME"));
					 row.setProperty("XCOORD", rs.getString("XCOORD"));
					 row.setProperty("YCOORD", rs.getString("YCOORD"));

					 rows.add(row);
					}


			 }catch(Exception e){
					e.printStackTrace();
			 }
			finally{
				AMConnectionPool.closeStatement(rs);
			}

		 return rows;
  }

    /**
     * Returns null for a non-numeric id, while the int overload always returns an array.
     */
    public static String[] getAttributeDetails(String attributeID) {
        try {
            return getAttributeDetails(Integer.parseInt(attributeID));
        }
        catch (final NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Always returns seven slots in the order below. All are null when the id is not numeric or
     * has no cached details.
     */
    public static String[] getAttributeExtDetails(String attributeid) {
        final String[] attrDet = new String[7];
        try {
            final long attrId = Long.parseLong(attributeid);
            final HashMap<String, String> attrDetails = AttributesGlobalCache.getAttributeExtDetails(attrId);

            if (!attrDetails.isEmpty()) {
                attrDet[0] = attrDetails.get("DATATABLE");
                attrDet[1] = attrDetails.get("RESID_COL");
                attrDet[2] = attrDetails.get("VALUE_COL");
                attrDet[3] = attrDetails.get("COLTIME_VAL");
                attrDet[4] = attrDetails.get("ATTRIBUTE_LEVEL");
                attrDet[5] = attrDetails.get("ATTID_COL");
                attrDet[6] = attrDetails.get("EXPRESSION");
            }

        }
        catch (final Exception ee) {
            AMLog.debug("Exception when getting attribute ext details" + ee);
             ee.printStackTrace();
        }
        return attrDet;
    }

    /**
     * Slots: 0 type, 1 display name, 2 unit, 3 and 4 both ATTRIBUTE, 5 resource type. All stay
     * null when the cache has no entry.
     */
    public static String[] getAttributeDetails(final int attributeID) {
        String unit = null;
        final String[] attrDet = new String[6];
        try {
            final long attrId = Long.parseLong(String.valueOf(attributeID));
            final HashMap<String, String> attrDetails = AttributesGlobalCache.getAttributeDetails(attrId);
            if (!attrDetails.isEmpty()) {
                attrDet[0] = attrDetails.get("TYPE");
                attrDet[1] = FormatUtil.getString(attrDetails.get("DISPLAYNAME"));

                unit = attrDetails.get("UNITS");
                // The unit slot always starts with a space so callers can append it straight after
                // a value. For example, unit "ms" gives " ms", and no unit gives " ".
                attrDet[2] = " ";
                if (unit != null) {
                    attrDet[2] = " " + FormatUtil.getString(unit);
                }
                attrDet[3] = attrDetails.get("ATTRIBUTE");
                attrDet[4] = attrDetails.get("ATTRIBUTE");
                attrDet[5] = attrDetails.get("RESOURCETYPE");
            } else {
                // An id with no cached details is reported for diagnosis instead of throwing.
                AMDiagnoseUtil.populateFailedAttributes(attributeID);
            }

        }
        catch (final Exception ee) {
            AMLog.debug("Exception when getting attribute details" + ee);
        	ee.printStackTrace();
        }
        return attrDet;
    }

 /**
  * True as soon as AM_MAILSETTINGS has any row. The HOST value itself is not checked.
  */
 public static boolean checkMailSettings(){

	boolean ismailset = false;
	 String q1="select HOST from AM_MAILSETTINGS ";

	 ResultSet rst = null;
	try{
		rst = AMConnectionPool.executeQueryStmt(q1);

		if(rst.next()){
			ismailset = true;
		}

	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	finally{
		AMConnectionPool.closeStatement(rst);

    }

		return ismailset;
}

    public static void loadRealms() {
		try {
			// When the file is absent, realmKdcMap keeps whatever it held before.
			if (Files.exists(Paths.get(Krb5Config.KRB5_CONFIG_FILE_PATH))) {
				List<String> fileLines = Files.readAllLines(Paths.get(Krb5Config.KRB5_CONFIG_FILE_PATH));

				realmKdcMap = getExistingRealms(fileLines);

				AMLog.debug("Loaded realms and KDCs from apmKrb5.conf: " + realmKdcMap);
			} else {
				AMLog.debug("Krb5Config file not found at path: " + Krb5Config.KRB5_CONFIG_FILE_PATH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds realm -> KDC pairs into the static realmKdcMap and returns that same map, so it must
	 * exist before the call. Only lines inside [realms] are read.
	 */
	public static Multimap<String, String> getExistingRealms(List<String> lines) {
    boolean inRealmsSection = false;
    boolean inRealmBlock = false;
	String currentRealm = null;

	Map<String, Set<String>> uniqueKdcTracker = new HashMap<>();

	for (String line : lines) {
		line = line.trim();
		if (line.equalsIgnoreCase("[realms]")) {
			inRealmsSection = true;
			continue;
		}

		// The first section header after [realms] ends parsing. Headers before [realms] are passed
		// over.
		if (inRealmsSection && line.startsWith("[") && line.endsWith("]")) {
			break;
		}

		if (inRealmsSection) {
			// A realm opening must sit on one line and end with "{", e.g. "EXAMPLE.COM = {".
			// Lowercase realm names or a brace on the next line fall through to the debug log.
			if (line.matches("^[A-Z0-9.-]+\\s*=\\s*\\{")) {
				currentRealm = line.split("=")[0].trim();
				inRealmBlock = true;
				uniqueKdcTracker.putIfAbsent(currentRealm, new HashSet<>());
			} else if (line.equals("}")) {
				inRealmBlock = false;
				currentRealm = null;
			} else if (inRealmBlock && currentRealm != null && line.startsWith("kdc")) {
				// Splits on the first "=" only, so "kdc = host:88" yields "host:88".
				String[] parts = line.split("=", 2);
				if (parts.length == 2) {
					String kdcValue = parts[1].trim();
					// The same KDC listed twice under one realm is stored once, whatever kind of
					// multimap realmKdcMap is.
					if (!uniqueKdcTracker.get(currentRealm).contains(kdcValue)) {
						uniqueKdcTracker.get(currentRealm).add(kdcValue);
						realmKdcMap.put(currentRealm,kdcValue);
					}
				}
			}else{
				AMLog.debug("DBUtil :: getExistingRealms:: No matching condition found for line: "+ line);
			}
		}
	}
	return realmKdcMap;
	}

       /**
        * Cached in a static field after the first successful read. A missing row caches "false". A
        * failed query leaves it null, so the next call queries again.
        */
       public String getGlobalConfigValueForMGAvailability() throws Exception {
    
        if(MonitorGroupCalculation ==null) {         
         
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='MGServiceAvailability'";
        String retVal = "";                
        ResultSet rs = null;
        try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				MonitorGroupCalculation = rs.getString("VALUE");
			}
                        else{
                                MonitorGroupCalculation = "false";
                        }
          }
        catch (Exception e) {
			e.printStackTrace();
         }
		finally{
			AMConnectionPool.closeStatement(rs);
		}

      }
             
         return MonitorGroupCalculation;
  }

	 /**
	  * TableNames is assigned before the query runs. A failed query therefore leaves an empty or
	  * partial list that later calls return without querying again.
	  */
	 public static ArrayList getAllArchiveTableNames() throws Exception{
         if(TableNames==null){
        ResultSet set = null;
        try{
            TableNames = new ArrayList();
            String query = "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1 order by ARCHIVEDDATA_TABLENAME";
             set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                TableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
		finally{
			AMConnectionPool.closeStatement(set);
		}
         
     }
         return TableNames;
     }

    /**
     * Maps resource name to display name for every SYS resource. A repeated resource name keeps
     * the last display name.
     */
    public static HashMap getDisplayNameForDisk(){
        ResultSet set = null;
        HashMap display = new HashMap();
         try{
             String query="SELECT AM_ManagedObject.RESOURCENAME as RESOURCENAME,AM_ManagedObject.DISPLAYNAME as DISPLAYNAME FROM AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='SYS'";

             set = AMConnectionPool.executeQueryStmt(query);
             String displayname="";
             String resourcename="";
             while(set.next())
             {
                displayname=set.getString("DISPLAYNAME");
                resourcename=set.getString("RESOURCENAME");
                display.put(resourcename, displayname);
             }
             AMConnectionPool.closeStatement(set);
         }
         catch(Exception e)
         {
             e.printStackTrace();
         }
         return display;
    }

	/**
	 * A null or empty vector gives "in (-1)" so the SQL stays valid. Otherwise the Vector's text
	 * form "[1, 2]" is stripped to "1, 2", and elements go in as their toString.
	 */
	public static String getCondition(String column, java.util.Vector v) {
		StringBuffer condition=new StringBuffer(column+" in (");
		if(v == null)
		  return column+" in (-1) ";
		if(v!=null && v.size()==0)
		  return column+" in (-1) ";
		String idStr = v.toString();
		idStr = idStr.substring(1, idStr.length() - 1);
		condition.append(idStr);
		condition.append(")");
		return condition.toString();
	}

    /**
     * Defaults to rethrowing parse failures.
     */
    public static String getConditionForLongColumn(String column, java.util.Vector<String> v) {
        return getConditionForLongColumn(column, v, true);
    }

    public static String getConditionForLongColumn(String column, java.util.Vector<String> v, boolean errorHandling) {
        StringBuilder condition = null;
        try {
            if (v == null) {
                return column + " in (-1) ";
            }
            if (v != null && v.size() == 0) {
                return column + " in (-1) ";
            }

            condition = new StringBuilder(column + " in (");
            for (int i = 0; i < v.size(); i++) {
                // Each element is parsed as a long before it is appended. For example, ["5", "12"]
                // gives "col in (5,12)".
                condition.append(AMSecurityUtil.parseLong(String.valueOf(v.get(i))));
                if (i < v.size() - 1) {
                    condition.append(",");
                }
            }
            condition.append(")");
        } catch (Exception e) {
            if (errorHandling) {
                throw e;
            }
        }
        return condition.toString();
    }

	public static Properties getRawValueDetails(){
		ResultSet set = null;
		Properties summary = new Properties();
		FileInputStream F1 = null;

		try{



		String q1="select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
		set = AMConnectionPool.executeQueryStmt(q1);
		if(set.next()){
		summary.setProperty("israw",set.getString("VALUE"));
		}

		// am.rawdata.value is capped at 7 and defaults to 2 when unset or not a number. For
		// example, "10" gives "7" and "abc" gives "2".
		String rawval ="2";
		 String val = getServerConfigValue("am.rawdata.value");

		if(val !=null) {
			try {
			 if(Integer.parseInt(val) <=7)
				 rawval = val;
			 else
				 rawval ="7";

			}
			catch(Exception e){

			}
		}

		AMConnectionPool.closeStatement(set);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return  summary;

	}

	public static Properties getRawValue(){
		ResultSet set = null;
		Properties summary = new Properties();
		try{

		String q1="select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
		try{
		 set = AMConnectionPool.executeQueryStmt(q1);
		 if(set.next()){
			 summary.setProperty("israw",set.getString("VALUE"));
		 }
		} finally {
			 AMConnectionPool.closeResultSet(set);
		}

		String rawval ="2";
		 String val = getServerConfigValue("am.rawdata.value");
		if(val !=null){
			try{
				if(Integer.parseInt(val) <=7)
					 rawval = val;
				 else
					 rawval ="7";

			}
			catch(Exception e){

			}
		}
		summary.setProperty("rawvalue", rawval);

		// Every category in Constants.categoryLink plus HAI becomes a key holding its count.
		ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
		allTypes.add("HAI");
		for(int i=0;i<allTypes.size();i++){

			String type = allTypes.get(i).toString();
			String query = "";
			if("APP".equals(type)){
				query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='APP' and RESOURCETYPE in "+Constants.resourceTypes+" and DISPLAYNAME NOT IN ('WebLogic Clusters') ";
			} else if("SYS".equals(type)){
				query = "SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='SYS' and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('Node','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows XP','Windows Vista','Windows 7','Windows 2008','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025','snmp-node') ";
			}else if("TM".equals(type)){
				query = "SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='TM' and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('WTA') ";
			}else if("HAI".equals(type)){
				// HAI counts managed objects joined to AM_HOLISTICAPPLICATION rows of TYPE 0, not
				// resource types.
				query = "select count(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";
			}else{
				// The category is concatenated into the SQL. It comes only from
				// Constants.categoryLink.
				query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='"+type+"' and RESOURCETYPE in "+Constants.resourceTypes+" and SUBGROUP not in ('RMI') ";
			}
			// Each result set is closed before the next query reuses the variable.
			try {
		     set = AMConnectionPool.executeQueryStmt(query);
		 
		     if(set.next()){
				 summary.setProperty(allTypes.get(i).toString(),set.getString("Value"));
		     }
		  } finally {
				 AMConnectionPool.closeResultSet(set);
		  }
		}


		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}


		return  summary;

	}

	/**
	 * Like getRawValue, but counts only resource types that have at least one managed object, via
	 * the join and DISTINCT.
	 */
	public static Properties getManagedResourceTypesCount()
	{
		ResultSet set = null;
		Properties summary = new Properties();
		FileInputStream F1 = null;

		try
		{


		String q1="select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
		try{
		 set = AMConnectionPool.executeQueryStmt(q1);
		 if(set.next()){
			 summary.setProperty("israw",set.getString("VALUE"));
		 }
		} finally {
			 AMConnectionPool.closeResultSet(set);
		}

		String rawval ="2";
		 String val = getServerConfigValue("am.rawdata.value");
		if(val !=null){
			try{
				if(Integer.parseInt(val) <=7)
					 rawval = val;
				 else
					 rawval ="7";

			}
			catch(Exception e){}
		}
		summary.setProperty("rawvalue", rawval);

		ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
		allTypes.add("HAI");

		for(int i=0;i<allTypes.size();i++)
		{
			
			
			String type = allTypes.get(i).toString();
			String query = "";
			if("APP".equals(type)){
				query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='APP' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and AM_ManagedResourceType.DISPLAYNAME NOT IN ('WebLogic Clusters') ";
			} else if("SYS".equals(type)){
				query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='SYS' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes;
			}else if("TM".equals(type)){
				query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='TM' and  AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('WTA')";
			}else if("HAI".equals(type)){
				query = "select COUNT(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";
			}else{
				query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='"+type+"' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and SUBGROUP not in ('RMI')";
			}
			try {
				set = AMConnectionPool.executeQueryStmt(query);
				if(set.next()){
					summary.setProperty(allTypes.get(i).toString(),set.getString("Value"));
				}
			} finally {
				 AMConnectionPool.closeStatement(set);
			 }
		}


		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(set);
			try
			{
				if(F1!=null)
				{
					F1.close();
				}
			}
			catch(Exception F1e)
			{

			}
		}

		return  summary;
	}

	public static ArrayList<ArrayList> getRows(String query) {
		return getRows(query, null);
	}

	public static ArrayList<ArrayList> getRows(String query, PreparedStatement ps) {
		ResultSet set = null;
		ArrayList<ArrayList> v = new ArrayList<ArrayList>();
		try {
			if (ps != null) {
				set = AMConnectionPool.executeQuery(ps);
			} else {
				set = AMConnectionPool.executeQueryStmt(query);
			}
			ResultSetMetaData metadata = set.getMetaData();
			int columncount = metadata.getColumnCount();
			while (set.next()) {
				ArrayList<String> row = new ArrayList<String>(columncount);
				for (int i = 1; i <= columncount; i++) {
					// Every column is read as a string, so SQL NULL becomes a null entry in the
					// row.
					String name = set.getString(i);
					row.add(name);
				}
				v.add(row);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
			// The caller's statement is closed here too, so it cannot be reused after this call.
			AMConnectionPool.closePreparedStatement(ps);
		}
		return v;
	}

	public static ArrayList<String> getRowsForSingleColumn(String query) {
		ResultSet set = null;
		ArrayList<String> valueList = new ArrayList<String>();
		try {
			set = AMConnectionPool.executeQueryStmt(query);
			while (set.next()) {
				String name = set.getString(1);
				valueList.add(name);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
		return valueList;
	}

	public static boolean isSharedProbe() {
		String query = "select SITENAME from SITEINFO";
		ArrayList firstrow = DBUtil.getRows(query);
		boolean toRet = false;
		// Shared only when SITEINFO holds more than one site row.
		if (firstrow.size() > 1) {
			toRet = true;
		}
		return toRet;
	}

	public static String getSiteID() {
		String query = "select SITEID from SITEINFO";
		ArrayList firstrow = DBUtil.getRows(query);
		String siteId = null;
		// Null when SITEINFO is empty; with several sites only the first row's id is returned.
		if (firstrow.size() > 0) {
			ArrayList row1 = (ArrayList) firstrow.get(0);
			siteId = (String) row1.get(0);
		}
		return siteId;
	}

	public static String getFirstParentId(String childId) {
		String parentQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID="
				+ (AMSecurityUtil.parseLong(childId, false));
		ArrayList firstrow = DBUtil.getRows(parentQuery);
		String parentId = null;
		// Only the first parent is returned; null means the child has no parent.
		if (firstrow.size() > 0) {
			ArrayList row1 = (ArrayList) firstrow.get(0);
			parentId = AMSecurityUtil.parseLongtoStr((String) row1.get(0), false);
		}
		return parentId;
	}

	public static boolean isChildAlreadyAdded(String childId) {
		boolean toRet = (getFirstParentId(childId) != null) ? true : false;
		return toRet;
	}

	public static String getSingleDataFromDB(String query) {
		String data = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				data = rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return data;
	}

	public static Object getSingleDataFromDB(PreparedStatement ps) {
		Object data = null;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				data = rs.getObject(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the caller's statement as well.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return data;
	}

	public static String getSeverityForAlert(String num) {
		if ("5".equals(num)) // NO I18N
		{
			// The value is "label#image path"; codes other than 1, 4, 5 and 6 give null.
			return "Clear#/images/icon_health_clear.gif"; // NO I18N
		} else if ("4".equals(num)) {
			return "Warning#/images/icon_health_warning.gif"; // NO I18N
		} else if ("1".equals(num)) {
			return "Critical#/images/icon_health_critical.gif"; // NO I18N
		} else if ("6".equals(num)) {
			return "Unknown#/images/icon_health_unknown.gif"; // NO I18N
		} else {
			return null;
		}
	}

	public static String getDisplayName(int resid) {
		ResultSet set = null;
		String displayname = "";//No I18N
		try {
			// Returns the display name of the resource's first parent, not of the resource itself;
			// an empty string when it has no parent.
			String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=" + resid;//No I18N
			set = AMConnectionPool.executeQueryStmt(query);
			if (set.next()) {
				displayname = set.getString("DISPLAYNAME");//No I18N
                                displayname = EnterpriseUtil.decodeString(displayname);
			}
			AMConnectionPool.closeStatement(set);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return displayname;
	}

	public static String getTypeName(int resid) {
		return DBUtil.getTypeName( (long) resid);
	}

	public static String getTypeName(long resid) {
		ResultSet set = null;
		String displayname = "";//No I18N
		try {
			// The UNION covers both primary and secondary managed objects; the first row wins, and
			// an empty string means the id is in neither.
			String query = "SELECT TYPE FROM AM_ManagedObject where  AM_ManagedObject.RESOURCEID=" + resid + " UNION SELECT TYPE FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=" + resid;//No I18N
			set = AMConnectionPool.executeQueryStmt(query);
			if (set.next()) {
				displayname = set.getString("TYPE");//No I18N
			}
			AMConnectionPool.closeStatement(set);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return displayname;
	}

	public static ArrayList<String> getArchiveingTableNamesForResource(String resourceId) {
		ArrayList<String> list = null;
		try {
			ResultSet set = null;
			String query = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ManagedObject,AM_ATTRIBUTES,AM_ATTRIBUTES_EXT WHERE AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE AND AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID " + " AND (AM_ATTRIBUTES_EXT.isarchiveing=1 or AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1) AND AM_ManagedObject.RESOURCEID=" + Long.parseLong(resourceId);
			set = AMConnectionPool.executeQueryStmt(query);
			// The list is null if the id does not parse or the query fails, since it is created
			// only after the query runs.
			list = new ArrayList<String>();
			while (set.next()) {
				list.add(set.getString("ARCHIVEDDATA_TABLENAME"));
			}
			// AM_MinMaxAvgData is always added last, after the tables found for the resource.
			list.add("AM_MinMaxAvgData");//No I18N
			set.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String getArchiveingTableName(String attributeids) {
		ResultSet set = null;
		// Default used when no row matches or any id fails to parse. Ids are split on commas
		// without trimming, so " 12" fails to parse.
		String tablename = "AM_MinMaxAvgData";//No I18N
		String[] attributeIds = attributeids.split(",");
		PreparedStatement ps = null;
		try {
			String query = "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where attributeid " + DBQueryUtil.getInPreparedStmt(attributeIds.length);
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < attributeIds.length; i++) {
				ps.setLong(i + 1, Long.parseLong(attributeIds[i]));
			}
			set = AMConnectionPool.executeQuery(ps);
			// Only the first distinct table is used, even when the ids map to several tables.
			if (set.next()) {
				tablename = AMSecurityUtil.matchTableNamePattern(set.getString("ARCHIVEDDATA_TABLENAME"));//No I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return tablename;
	}

	public static ArrayList getArchTableNameWithExpression(String attributeids) {
		ResultSet set = null;
		ArrayList retList = new ArrayList();
		if (attributeids == null || attributeids.trim().isEmpty()) {
			return retList;
		}
		String[] attids = attributeids.split(",");
		PreparedStatement ps = null;
		try {
			if (!attributeids.trim().equals("") && attids.length > 0) {//No I18N
				ps = AMConnectionPool.getPreparedStatement("select DISTINCT ARCHIVEDDATA_TABLENAME,EXPRESSION from AM_ATTRIBUTES_EXT where ATTRIBUTEID " + DBQueryUtil.getInPreparedStmt(attids.length));
				for (int i = 0; i < attids.length; i++) {
					ps.setLong(i + 1, Long.parseLong(attids[i]));
				}
				set = AMConnectionPool.executeQuery(ps);
				// The result is either empty or exactly [table name, expression]; a null
				// expression becomes "" before the pattern check.
				if (set.next()) {
					retList.add(set.getString("ARCHIVEDDATA_TABLENAME"));//No I18N
					String expression = set.getString("EXPRESSION");//No I18N
					if (expression == null) {
						expression = "";
					}
					expression = AMSecurityUtil.matchAttributesExpressionPattern(expression);
					retList.add(expression);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return retList;
	}

	public static void getChildIDs(Vector toreturn, String resourceid, boolean includeBSG1, boolean fromDTSchedule) {
		ParentChildRelationalUtil.getChildIDs(toreturn, resourceid, includeBSG1, fromDTSchedule);
	}

	public static void getAllChildInTree(Vector<Long> toReturn, long groupId, String resourceType) {
		try {
			// The left outer join gives a null TYPE for a child that has no AM_ManagedObject row.
			String query = "select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
					+ "where AM_PARENTCHILDMAPPER.PARENTID=" + groupId;

			ArrayList<ArrayList> tempList = getRows(query);
			for (ArrayList singleRow : tempList) {
				String chResId = (String) singleRow.get(0);
				long childResourceId = AMSecurityUtil.parseLong(chResId);
				String type = (String) singleRow.get(1);
				if (type.equals(resourceType)) {
					// Matches are added depth first; a child reachable through several groups is
					// added once per path.
					toReturn.add(childResourceId);
				}
				// descend only into groups and EUM monitors
				if (type.equals("HAI") || Constants.resourceTypesEUM.contains(type)) {
					getAllChildInTree(toReturn, childResourceId, resourceType);
				}
			}
		} catch (Exception ex) {
			AMLog.debug("DBUtil :: getAllChildInTree(): Exception occurred while fetching child monitors in the group tree for groupId: " + groupId + " and resourceType: " + resourceType);
			ex.printStackTrace();
		}
	}

	public static Vector assignedBsg(String owner, String cond) {
		Vector v = new Vector();
		ResultSet s = null;
		PreparedStatement ps = null;
		int i = 0;
		try {
			// cond is appended verbatim and must be a complete SQL condition on the joined tables.
			String q1 = "select hao.HAID from AM_HOLISTICAPPLICATION_OWNERS hao, AM_UserPasswordTable pt where hao.OWNERID=pt.USERID and pt.USERNAME=? and " + cond;//No I18N
			ps = AMConnectionPool.getPreparedStatement(q1);
			ps.setString(1, owner);
			s = AMConnectionPool.executeQuery(ps);
			while (s.next()) {
				v.add(s.getString(1));
			}
		} catch (Exception ex) {
			// On failure the request is sent to the error page, and any ids read before the
			// failure are still returned.
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");//No I18N
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(s);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return v;
	}

	public static String getRequiredCondn(String column, Vector vec) {
		return AMSecurityUtil.getINConditionForLongVector(column,vec);
	}

	public static Vector getChildMonitors(Vector parentVec) {
		return getChildMonitors(parentVec, false);
	}

	public static Vector getChildMonitors(Vector parentVec, boolean fetchOnlyMonitors) {
		Vector childVec = new Vector();
		String column = "PARENTID";//No I18N
		String condition = getRequiredCondn(column, parentVec);
		String childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.CHILDID where " + condition;//No I18N
		if (fetchOnlyMonitors) {
			// The extra join keeps only children whose type is listed in AM_ManagedResourceType.
			childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.CHILDID INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE where " + condition;//No I18N
		}
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(childResIdQuery);
			while (rs.next()) {
				long rid = rs.getLong(1);
				// Ids are returned as strings, not as Long values.
				childVec.add(String.valueOf(rid));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return childVec;
	}

	public static Vector getChildMonitorsMatchingType(String parentId, String resourceType) {
		Vector childVec = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;
		// The table joined depends on the resource type, so primary and secondary monitors are
		// both handled.
		String moTable = AMSecondaryManagedObjectUtil.getMOTableName(resourceType);
		String childResIdQuery = "SELECT PCM.CHILDID FROM AM_PARENTCHILDMAPPER PCM JOIN " + moTable + " MO ON MO.RESOURCEID = PCM.CHILDID WHERE MO.TYPE = ? AND PCM.PARENTID = ?";//No I18N
		AMLog.debug("Query to determine the child list :" + childResIdQuery);
		try {
			ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
			ps.setString(1, resourceType);
			// parentId must parse as a long; otherwise the empty vector is returned.
			ps.setLong(2, Long.parseLong(parentId));
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				long rid = rs.getLong(1);
				childVec.add(String.valueOf(rid));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return childVec;
	}

	public static String getImageStatus(String username, String userid) {
		// Resolves to the parent of the working directory: started in /opt/app/bin, home is
		// /opt/app and the photo is looked up at /opt/app/working/users/<username>/<userid>.jpg.
		String home = new File(".").getAbsoluteFile().getParentFile().getAbsoluteFile().getParentFile().getAbsolutePath();
		String Dirpath = home + File.separator + "working" + File.separator + "users" + File.separator + username + File.separator;
		String f1 = Dirpath + userid + ".jpg";
		if ((new File(Dirpath).exists())) {
			if ((new File(f1).exists())) {
				// Returned paths are URLs relative to the requesting page, not file paths.
				return "../users/" + username + "/" + userid + ".jpg";
			} else {
				return "../images/icon_user.gif";
			}
		} else {
			return "../images/icon_user.gif";
		}
	}

	public static void getUserIdForUserName() {
		HashMap toReturn = new HashMap();
		ResultSet set = null;
		String query = "select  username,userid from AM_UserPasswordTable ";//No I18N
		try {
			set = AMConnectionPool.executeQueryStmt(query);
			while (set.next()) {
				toReturn.put(set.getString("username"), String.valueOf(set.getLong("userid")));//No I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}
		// The map is built fully before the static field is replaced, so readers see either the
		// old map or the new one. If the query fails midway, the partly filled map is still
		// published.
		DBUtil.username_userid_mapping = toReturn;
	}

	public static void updateUserMapping(String username, String userid) {
		try {
			// Requires getUserIdForUserName to have run first. An existing entry is never
			// overwritten.
			if (!DBUtil.username_userid_mapping.containsKey(username)) {
				DBUtil.username_userid_mapping.put(username, userid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getDisplaynameForResourcetype(String resourceType) {
		String query = "select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE=?";//No I18N
		PreparedStatement ps = null;
		ResultSet set = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			set = ps.executeQuery();
			// The input type is returned unchanged when no row matches; with several rows the last
			// one wins.
			while (set.next()) {
				resourceType = set.getString("DISPLAYNAME");//No I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return resourceType;
	}

	public static String getDisplaynameforResourceID(String resid) {
		return getDisplaynameforResourceID(resid, false);
	}

	public static String getDisplaynameforResourceID(String resid, boolean ismultiple) {
		ResultSet set = null;
		PreparedStatement ps = null;
		String displayname = "";//No I18N
		try {
			String[] resids = resid.split(",");//No I18N
			int len = resids.length;
			String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID " + DBQueryUtil.getInPreparedStmt(len) + "UNION ALL SELECT AM_Secondary_ManagedObject.DISPLAYNAME FROM AM_Secondary_ManagedObject where AM_Secondary_ManagedObject.RESOURCEID " + DBQueryUtil.getInPreparedStmt(len);//No I18N
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 1; i <= len; i++) {
				ps.setLong(i, Long.parseLong((resids[i - 1]).trim()));
				// Each id is bound twice, once per IN list of the UNION ALL: for "5,7" parameters
				// 1 and 2 get 5 and 7, and parameters 3 and 4 get 5 and 7 again.
				ps.setLong(i + len, Long.parseLong((resids[i - 1]).trim()));
			}
			set = ps.executeQuery();
			// Multiple mode returns every matching name joined by commas, trailing comma removed,
			// without decoding; single mode returns only the first name, decoded.
			if (ismultiple) {
				StringBuilder dispnames = new StringBuilder();
				while (set.next()) {
					dispnames.append(set.getString(1) + ",");//No I18N
				}
				if(dispnames.length()>0)
					displayname = dispnames.substring(0, dispnames.length() - 1);
			} else if (set.next()) {
				displayname = set.getString("DISPLAYNAME");//No I18N
				displayname = EnterpriseUtil.decodeString(displayname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return displayname;
	}

	public static List<Long> getResourceIdsForDisplayNames(List<String> displayNames) {
		List<Long> resourceIds = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// A null or empty list returns an empty result without querying.
			if (displayNames != null && !displayNames.isEmpty()) {
				String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE DISPLAYNAME " + DBQueryUtil.getInPreparedStmt(displayNames.size());
				ps = AMConnectionPool.getPreparedStatement(query);
				for (int i = 0; i < displayNames.size(); i++) { //parameter indexes start at 1
					// setNString keeps display names with non-ASCII characters intact.
					DBQueryUtil.setNString(ps, i + 1, displayNames.get(i));
				}
				rs = ps.executeQuery();
				while(rs.next()) {
					resourceIds.add(rs.getLong("RESOURCEID"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		AMLog.info("DBUtil :: getResourceIdForDisplayNames() :: Given resourceids :: " + resourceIds);
		return resourceIds;
	}

	public static boolean checkandExclude(String[] events) {
		boolean excludeEvent = false;
		try {
			String checkEventId;
			String checkSource;
			String checkCategory;
			String checkUser;
			String checkEventType;
			String checkMessage;
			// The array must hold at least eight entries; a shorter array or a null entry ends in
			// the catch block, and the event is not excluded.
			String hostLogFile = events[0];
			hostLogFile = hostLogFile.toLowerCase().trim();
			String hostEventId = events[1].trim();
			String hostSource = events[2].trim();
			String hostCategory = events[3].trim();
			String hostUser = events[4].trim();
			String hostEventType = events[5].trim().toLowerCase();
			events[6].trim();
			String hostMessage = events[7].trim().toLowerCase();
			Vector ExcludeVector = DBUtil.getExcludeVector();
			for (int i = 0; i < ExcludeVector.size(); i++) {
				checkEventId = (String) ( ( (Vector) ExcludeVector.get(i)).get(0));
				checkSource = (String) ( ( (Vector) ExcludeVector.get(i)).get(1));
				checkCategory = (String) ( ( (Vector) ExcludeVector.get(i)).get(2));
				checkUser = (String) ( ( (Vector) ExcludeVector.get(i)).get(3));
				checkEventType = ( (String) ( ( (Vector) ExcludeVector.get(i)).get(4))).toLowerCase();
				checkMessage = ( (String) ( ( (Vector) ExcludeVector.get(i)).get(5))).toLowerCase();
				// A rule matches only when every field is "*" or matches: event id, source,
				// category and user by case-insensitive equality, event type and message by
				// case-insensitive substring. The first matching rule excludes the event.
				if ( (checkEventId.equals("*") || hostEventId.equalsIgnoreCase(checkEventId)) && (checkSource.equals("*") || hostSource.equalsIgnoreCase(checkSource)) && (checkCategory.equals("*") || hostCategory.equalsIgnoreCase(checkCategory)) && (checkUser.equals("*") || hostUser.equalsIgnoreCase(checkUser)) && (checkEventType.equals("*") || hostEventType.indexOf(checkEventType) != -1) && (checkMessage.equals("*") || hostMessage.indexOf(checkMessage) != -1))
				{
					excludeEvent = true;
					return excludeEvent;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return excludeEvent;
	}

	public static boolean checkandExclude(Vector eventVector) {
		Vector ExcludeVector = getExcludeVector();
		boolean excludeEvent = false;
		// With no exclusion rules, nothing is excluded and the event is not read.
		if ( (ExcludeVector == null) || (ExcludeVector.size() == 0)) {
			return excludeEvent;
		}
		// The vector must hold at least eight string entries; otherwise false is returned.
		String[] events = new String[8];
		try {
			events[0] = (String) eventVector.get(0);
			events[1] = (String) eventVector.get(1);
			events[2] = (String) eventVector.get(2);
			events[3] = (String) eventVector.get(3);
			events[4] = (String) eventVector.get(4);
			events[5] = (String) eventVector.get(5);
			events[6] = (String) eventVector.get(6);
			events[7] = (String) eventVector.get(7);
			return DBUtil.checkandExclude(events);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static int isWMIVersionChanged(int version, String montype) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		// -1 is returned when no row exists for montype; otherwise the stored version is returned.
		int preversion = -1;
		try {
			ps = AMConnectionPool.getPreparedStatement("select VERSION from WMICONFIGDETAILS where MONTYPE=?");//No I18N
			ps.setString(1, montype);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				preversion = rs.getInt(1);
			}
			if (preversion != version) {
				return preversion;
			}
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
			AMConnectionPool.closePreparedStatement(ps);
		}
		return preversion;
	}

	public static Vector getAttrNames(String resType)
	{
		Vector toReturn =new Vector ();
		PreparedStatement ps = null;
		ResultSet rs=null;
		String Query = "select ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE=?";
		try{
			ps = AMConnectionPool.getPreparedStatement(Query);
			ps.setString(1, resType);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				toReturn.add(rs.getString("ATTRIBUTE"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * Returns "" when no attribute matches or the lookup fails.
	 */
	public static String getAttrID(String deviceType,String attrName){
		PreparedStatement ps = null;
		ResultSet set = null;
		String attrId = "";
		 try {
			  String query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTE=?";
			 ps = AMConnectionPool.getPreparedStatement(query);
			 ps.setString(1,deviceType);
			 ps.setString(2,attrName);
			 set = AMConnectionPool.executeQuery(ps);
				if (set.next())
				{
				attrId=String.valueOf(set.getLong("ATTRIBUTEID"));
				}
			 } catch (Exception e) {
				e.printStackTrace();
			 }finally {
			  AMConnectionPool.closeResultSetandPrepStmt(set, ps);
			 }

			 return attrId;
	}

	public static Hashtable getParentMGsforChildMGs(ArrayList haids)
	{
		return ParentChildRelationalUtil.getAllParentMGforChildMG(haids,subGroupLevels);
	}

	public static Hashtable getParentMGsforChildMGs(String haids)
	{
		return ParentChildRelationalUtil.getAllParentMGforChildMG(haids,subGroupLevels);
	}

	/**
	 * On an empty table MAX returns NULL, which getLong reads as 0, so the first id is 1. If the
	 * query fails, the previous value of parentchildId is incremented instead.
	 */
	public static long getNextRelationshipid(){
		
		String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
		if(EnterpriseUtil.isAdminServer()){
			// On the admin server only ids below 50000000 are considered. For example, with rows 7
			// and 50000003 present, the next id is 8.
			query = query+" where RELATIONSHIPID < 50000000" ;
		}
		ResultSet result =null;
		try{
			result = AMConnectionPool.executeQueryStmt(query);
			if(result.next()){
				parentchildId = result.getLong(1);	
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(result);
		}
		parentchildId++;
		return parentchildId;
	}

	 /**
	  * Returns -1 on failure and 0 when the table is empty, because MAX yields NULL and getInt
	  * reads it as 0.
	  */
	 public static int getMaxAttributeId()
	{
		ResultSet rs = null;
		int maxID=-1;
		try
		{
			String query = "select max(ATTRIBUTEID) from AM_ATTRIBUTES";
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next())
			{
				maxID=rs.getInt(1);
			}
		}
		catch(Exception e)
		{
			AMLog.debug("DBUtil :: Exception in getting maximum attributeid from AM_ATTRIBUTES table "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return maxID;
	}

     	/**
     	 * Returns null when no group matches or the query fails.
     	 */
     	public static String getGroupType (long resourceID)
	{
		String groupType=null;
		PreparedStatement getHAIPS =null;
		ResultSet HAISet = null;
		try
		{
			getHAIPS = AMConnectionPool.getConnection().prepareStatement("SELECT GROUPTYPE FROM AM_HOLISTICAPPLICATION WHERE HAID=?");
			getHAIPS.setLong(1, resourceID);
			HAISet = getHAIPS.executeQuery();
			if(HAISet.next())
			{
				groupType=HAISet.getString("GROUPTYPE");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(HAISet);
			AMConnectionPool.closePreparedStatement(getHAIPS);
		}

		return groupType;
	}

    /**
     * Synchronized on the class, like the int overload, so reading the next relationship id and
     * inserting it cannot interleave between the two.
     */
    public static synchronized Long insertParentChildMapper(Long parentId, Long childId) {
        Long nextID = -1L;
        int rowcount = 0;
        PreparedStatement ps = null;
        try {
            // a monitor is never mapped as its own child
            if (Objects.equals(parentId, childId)) {
                return nextID;
            }
            nextID = getNextRelationshipid();
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)");
            ps.setLong(1, nextID);
            ps.setLong(2, parentId);
            ps.setLong(3, childId);
            rowcount = AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            // The log entry and the cache update happen only when a row was actually inserted. A
            // skipped self-mapping or a failed insert leaves both untouched.
            if (rowcount > 0) {
                AppManagerUtil.logChildMOAddition(String.valueOf(childId), String.valueOf(parentId));
                MOCacheProvider.safeOnParentChildInserted(parentId, childId);
            }
        }
        return nextID;
    }

	 /**
	  * Returns -1 only for a self-mapping. Otherwise the allocated id is returned whether or not
	  * the insert succeeded.
	  */
	 public static synchronized long insertParentChildMapper(int parentId, int childId)
	 {
        long nextID = -1;
        int rowcount = 0;

		try
		{
			// a monitor is never mapped as its own child
			if(parentId == childId)
			{
				return nextID;
			}
			nextID=getNextRelationshipid();
			// The statement is cached in the handler under insertStmtId. On the first call, or
			// whenever the handler returns null, the SQL is registered again and a fresh id is
			// kept for later calls.
			stmt=AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);

			if (stmt == null) {
				String sql = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)";
				insertStmtId = AMPreparedStatementHandler.getInstance().getPSId(sql);
				stmt=AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);
			}
			stmt.setLong(1, nextID);
			stmt.setInt(2, parentId);
			stmt.setInt(3, childId);
			rowcount = AMConnectionPool.executeUpdateStmt(stmt);
		}
		 catch(SQLException sql){
		 AMLog.fatal("AM_PARENTCHILDMAPPER insertion failed ", sql);
			 // A cached statement that has been closed is retried once on a new statement from the
			 // pool connection, using the same nextID and values. Any other SQLException is only
			 // logged.
			 if(sql.getMessage()!=null && sql.getMessage().indexOf("PreparedStatement object is closed")!=-1 ){
					 try{
							 stmt=AMConnectionPool.getConnection().prepareStatement("insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)");
							 stmt.setLong(1, nextID);
							 stmt.setInt(2, parentId);
							 stmt.setInt(3, childId);
							 rowcount = AMConnectionPool.executeUpdateStmt(stmt);
						 }
							 catch(Exception exc){
							 exc.printStackTrace();
						 }
				}
			} catch(Exception e)
		 {
			e.printStackTrace();
		 }
		finally
		{
			// Exceptions from logging or the cache update are swallowed, so the id is still
			// returned.
			try{
			if (rowcount > 0) {
				AppManagerUtil.logChildMOAddition(Integer.toString(childId), Integer.toString(parentId));
				MOCacheProvider.safeOnParentChildInserted(parentId,childId);
			}
			} catch (Exception e) {}
		}
		 return nextID;
	 }

	/**
	 * Insert the parent child table for end user monitor application topology
	 * @param parentId
	 * @param childId
	 */
	public static void insertEUMParentChildTable(int parentId, int childId) throws SQLException {
		long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING", "RELATIONSHIPID");
		String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parentId+","+childId+")";
		AMConnectionPool.executeUpdateStmt(insertQry);
	}

	public static ArrayList<String> getActionIDfromName(String name)
	{
		ArrayList<String> actionIDlist=new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			String[] actionname=new String[1];
		       ArrayList<String> actionNamesList = new ArrayList<String>();
		       // Names are split on commas without trimming, so "a, b" looks up "a" and " b".
		       // Placeholders are bound in list order starting at 1.
		       if(name.contains(",")) {
			       actionname=name.split(",");
			       for(String action:actionname) {
				       actionNamesList.add(action);
			       }
		       }else {
			       actionNamesList.add(name);
		       }
		       ps = AMConnectionPool.getPreparedStatement("select ID from AM_ACTIONPROFILE where NAME "+ DBQueryUtil.getInPreparedStmt(actionNamesList.size()));
		       for(int i=0;i<actionNamesList.size();i++) {
					ps.setString(i+1, actionNamesList.get(i));
			   }
		       rs=ps.executeQuery();
					while(rs.next())
				{
					actionIDlist.add(String.valueOf(rs.getLong("ID")));
				}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(rs!=null){
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return actionIDlist;
	}

	public static ArrayList getActionDetails(String resourceId,String attributeId)
	{
	    ArrayList actionInfo = new ArrayList();
	    ResultSet rs = null;
	    try
		{
		rs=AMConnectionPool.executeQueryStmt("SELECT NAME FROM AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER  WHERE AM_ATTRIBUTEACTIONMAPPER.ID="+AMSecurityUtil.parseLong(resourceId)+" AND AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE="+AMSecurityUtil.parseLong(attributeId)+"  AND AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID");

		while(rs.next())
		   {
		    actionInfo.add(rs.getString("NAME"));
		   }
		}
		catch(SQLException e)
		{
		  e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return actionInfo;
	}

	/**
	 * Returns -1 when no row matches or the query fails.
	 */
	public static int checkMonitorType(String resourceId)
	{
		ResultSet rs=null;
		try
		{
		rs=AMConnectionPool.executeQueryStmt("SELECT TYPE FROM AM_HOLISTICAPPLICATION WHERE HAID="+AMSecurityUtil.parseLong(resourceId));
		if(rs.next())
		{
		return rs.getInt("TYPE");
		}
		}
		catch(Exception e)
		 {
	       		e.printStackTrace();

	   	 }
		 finally
		 {
			AMConnectionPool.closeStatement(rs);
		 }
	    	return -1;
	}

	public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes){
		return getResultInHashMap(query,key,excludes,false);
	}

	public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes,boolean disableMapUpdate){
		HashMap<String,HashMap> toReturn = new HashMap<String,HashMap>();
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			while(rs.next()){
				// With no key column, only the first row is returned as a flat column-to-value
				// map. With no rows at all, the empty outer map is returned.
				if(key == null){			
					return getHashMapfromResultSetRow(rs,excludes);
				}else{
					/*If the disableMapUpdate is enable, then with the given query multiple rows can return for a single key
					 * and only the first row can be taken into consideration*/ 
					if(disableMapUpdate && toReturn.containsKey(rs.getString(key))){
						continue;
					}
					// Without disableMapUpdate, a later row with the same key replaces the earlier
					// one.
					toReturn.put(rs.getString(key),getHashMapfromResultSetRow(rs,excludes));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}

	public static HashMap getHashMapfromResultSetRow(ResultSet rs){
		return (getHashMapfromResultSetRow(rs,new ArrayList<String>()));
	}

	public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes){
		return getHashMapfromResultSetRow(rs,excludes,0);
	}

	public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes,int formatValue){
		return getHashMapfromResultSetRow(rs,excludes,formatValue,new ArrayList());
	}

	public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes,int formatValue, ArrayList attrNames){
		HashMap<String,String> toReturn = new HashMap<String,String>();
		if(excludes == null){
			excludes = new ArrayList();
		}
		try{
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			for(int i=1;i<=columnCount;i++){
				if(!excludes.contains(rs.getString(i))){
					// Numeric columns are formatted only when formatValue is 1. For example,
					// 1234567.891 becomes "1,234,567.89", and a NULL stays null.
					if(isNumericColumn(metaData.getColumnType(i))&&formatValue==1){
						String value = rs.getString(i);
						if(value!=null)toReturn.put(getColumnKey(metaData, i), twoDecPer.format(Double.parseDouble(value)));
						else toReturn.put(getColumnKey(metaData, i), value);
					}else{
						// Columns named in attrNames pass through FormatUtil.getString. All other
						// columns keep their raw string value.
						if(!attrNames.isEmpty()&&attrNames.contains(metaData.getColumnName(i))){
							toReturn.put(getColumnKey(metaData, i), FormatUtil.getString(rs.getString(i)));
						}else{
						toReturn.put(getColumnKey(metaData, i), rs.getString(i));
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return toReturn;
	}

	/** A row's key of column i: a name that the database gives folded to lower case (PostgreSQL) is keyed upper case, as the readers ask it. */
	private static String getColumnKey(ResultSetMetaData metaData, int i) throws SQLException {
		String name = metaData.getColumnName(i);
		return name.equals(name.toLowerCase()) ? name.toUpperCase() : name;
	}

	public static String getParentID(long resid, String type){
		PreparedStatement ps = null;
		ResultSet rsForQuery = null;
		String parentIDQuery;
		String parentID="";
		parentIDQuery ="select mo.RESOURCEID from AM_ManagedObject "+"mo, AM_PARENTCHILDMAPPER pmo where pmo.childid="+resid+" and mo.RESOURCEID=pmo.PARENTID AND mo.TYPE=?";

		try {
			ps = AMConnectionPool.getPreparedStatement(parentIDQuery);
			ps.setString(1,type);
			rsForQuery = AMConnectionPool.executeQuery(ps);
			if (rsForQuery.next()){
				parentID = String.valueOf(rsForQuery.getLong("RESOURCEID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure, ORACLE-RAC lookups with no parent yield null and other types yield
			// "". A query that simply finds no row returns "" for every type.
			if("ORACLE-RAC".equals(type) && "".equals(parentID))
			{
				return null;
			}
			return parentID;
		}finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rsForQuery, ps);
		}
		return parentID;
	}

	public static HashMap getRuleInfo(String haid)
	{
		HashMap ruleInfo =new HashMap();
		ArrayList critical=new ArrayList();
		ArrayList warning=new ArrayList();
		ArrayList down =new ArrayList();
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, ATTRIBUTE_AFFECTED, TARGET_SEVERITY,CONDITION_ID, CONDITION_ATTRIBUTE, "+ "CONDITION_SEVERITY, NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, AM_HA_RULE_CONDITION_CONFIG.MESSAGE,"+
					"AM_HARULE.MESSAGE AS RULE_MESSAGE,"+
					"AM_HA_RULE_CONDITION_CONFIG.MESSAGE AS CONDITION_MESSAGE"+
					" FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE WHERE AM_HARULE.HAID="+AMSecurityUtil.parseLong(haid)+" AND AM_HA_RULE_CONDITION_CONFIG.RULEID=AM_HARULE.RULEID ORDER BY ATTRIBUTE_AFFECTED,TARGET_SEVERITY,CONDITION_ID");

			while(rs.next())
			{
                ArrayList excludes = new ArrayList();
                excludes.add("MONITORS_SELECTED");
                HashMap hash=getHashMapfromResultSetRow(rs, excludes);
                // Set after the row map is built, so this key always holds the ascending list of
                // selected monitor ids for the condition.
                hash.put("MONITORS_SELECTED", getSelectedMonitors(rs.getInt("CONDITION_ID")));
				
                // ATTRIBUTE_AFFECTED 1 with TARGET_SEVERITY 1 goes to down, and 2 with 1 goes to
                // critical. Every other combination goes to warning. Each list keeps the query's
                // ORDER BY.
                if(rs.getInt("ATTRIBUTE_AFFECTED")==1 && rs.getInt("TARGET_SEVERITY")==1)
                    down.add(hash);
                else if(rs.getInt("ATTRIBUTE_AFFECTED")==2 && rs.getInt("TARGET_SEVERITY")==1)
                    critical.add(hash);
                else warning.add(hash);
			}
			// These keys are added only after every row is read. If any row fails, the returned
			// map is empty.
			ruleInfo.put("critical", critical);
			ruleInfo.put("warning", warning);
			ruleInfo.put("down",down);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return ruleInfo;
	}

	private static ArrayList getSelectedMonitors(int conditionId)
	{
	    ArrayList selectedMOInfo=new ArrayList();
	    ResultSet result = null;
		try {
		    result=AMConnectionPool.executeQueryStmt("SELECT RESID FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID="+conditionId+" ORDER BY RESID");
		    while(result.next())
		    {
		        selectedMOInfo.add(String.valueOf(result.getInt(1)));
		        }
		} catch (SQLException e) {
		    e.printStackTrace();
		}
		finally
		{
	    		AMConnectionPool.closeResultSet(result);
		}
		return selectedMOInfo;
	}

	/**
	 * Null or empty input gives "('-1')". ["a","b"] gives "('a','b')", with the trailing comma cut
	 * by the substring.
	 */
	public static String getInConditonQueryfromList(List<String> ids){
		StringBuffer toReturn = new StringBuffer("(");
		if(ids==null||ids.isEmpty()){
			return toReturn.append("'-1')").toString();
		}
		for(int i=0;i<ids.size();i++){
			toReturn.append("'"+ids.get(i)+"'").append(",");
		}
		return toReturn.substring(0,toReturn.length()-1).concat(")");
	}

	/**
	 * Values are quoted like strings. [3,7] gives "('3','7')", and null or empty input gives
	 * "('-1')".
	 */
	public static String getInConditonQueryfromListLong(List<Long> ids){
		StringBuffer toReturn = new StringBuffer("(");
		if(ids==null||ids.isEmpty()){
			return toReturn.append("'-1')").toString();
		}
		for(int i=0;i<ids.size();i++){
			toReturn.append("'"+ids.get(i)+"'").append(",");
		}
		return toReturn.substring(0,toReturn.length()-1).concat(")");
	}

	/**
	 * Returns 0 for a null or empty name, for no match, or on failure. If several rows match, the
	 * last one read wins.
	 */
	public static int getViewID(String viewName) {
		int viewID = 0;
		PreparedStatement ps = null;
		ResultSet viewIDSet = null;
		if(viewName == null || viewName.equals("")){
		      return viewID;
		}
		try {
		   String viewIDQuery = "select VIEWID from AM_STANDALONE_VIEWDETAILS where VIEWNAME=?";
		   ps = AMConnectionPool.getPreparedStatement(viewIDQuery);
		   ps.setString(1,viewName);
		   viewIDSet = AMConnectionPool.executeQuery(ps);
		   while(viewIDSet.next())
	        {
	            viewID = viewIDSet.getInt("VIEWID");
	        }
		} catch (Exception e) {
		   e.printStackTrace();
		}
		finally {
		   AMConnectionPool.closeResultSetandPrepStmt(viewIDSet, ps);
		}
		return viewID;
	}

	/**
	 * IG_ID values that are null, "null" in any case, "" or "0" count as absent. A single other
	 * value in any row makes the result true.
	 */
	public static boolean isIGPresentForBS(String haid) {
		boolean isIGPresent = false;
		ResultSet rs = null;
		if(haid == null || haid.equals("")){
			return isIGPresent;
		}
		try{
			String query = "select IG_ID from BS_Integ_Info where BS_ID="+AMSecurityUtil.parseLong(haid);
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String igId = rs.getString("IG_ID");
				if((igId != null) && !(igId.equalsIgnoreCase("null")) && !(igId.equals(""))&&!(igId.equals("0")))
				{
					isIGPresent = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return isIGPresent;
	}

	/**
	 * The first column is the key and the second the value, by the column order of select *. A
	 * repeated key keeps the last row read.
	 */
	private static HashMap loadVMGuestOSMapping() {
		HashMap retMap = new HashMap();
		String query = "select * from AM_VM_GUESTOSMAPPING ";
	        ResultSet rs = null;
	        try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
			    retMap.put(rs.getString(1), rs.getString(2));
			}
	        } catch (Exception ee) {
			ee.printStackTrace();
	        }
		finally
		{
	        	AMConnectionPool.closeStatement(rs);
		}
	        return retMap;
	     }

	/**
	 * The first column is the key and the second the value, by the column order of select *. A
	 * repeated key keeps the last row read.
	 */
	private static HashMap<String, String> loadEC2InstanceOSMapping() {
		HashMap<String, String> retMap = new HashMap<String, String>();
		String query = "select * from AM_Amazon_EC2InstanceOSMAPPING ";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				retMap.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return retMap;
	}

	public static void checkandinsertConfigurationDetails(final HashMap type1Attributes, final ArrayList unknownargs, final HashMap confdetails, final int resid, final long coltime) {
		String ukey = null;
		String uvalue = null;
		String key = null;
		
		for (int i = 0; i < unknownargs.size(); i++) {
			final Set set = type1Attributes.entrySet();
			final Iterator it2 = set.iterator();
			while (it2.hasNext()) {
				final Map.Entry me = (Map.Entry) it2.next();
				ukey = (String) me.getKey();
				uvalue = (String) me.getValue();
				// Every argument is tested against every attribute key, so the debug line below is
				// logged once for each non-matching pair.
				if (((String) unknownargs.get(i)).indexOf(ukey, 0) != -1) {
					// Takes the text after the key's length. Given the argument "OSName:Linux" and
					// the key "OSName:", the stored value is "Linux".
					key = ((String) unknownargs.get(i)).substring(ukey.length());
					// The stored key is the attribute's mapped value, not the prefix text.
					confdetails.put(type1Attributes.get(ukey), key);
				}
				else {
					AMLog.debug("Configurations not present in AM_Attributes table :" + unknownargs.get(i));
				}
			}
		}
		insertConfigurationDetails(confdetails, resid, coltime, false);
	}

	public static void insertConfigurationDetails(final Map confdetail, long resid, long coltime, final boolean insert) {
		insertConfigurationDetails(confdetail, resid, coltime, insert, null);
	}

	/**
	 * Compares incoming values against the cached map for this resource. Changed values clear the
	 * old LATEST=1 row and insert a new one. Unknown attributes are inserted without comparison.
	 * Matched keys are removed from confdetail, so the caller's map is modified. Keys must be
	 * Strings equal to the cached attribute ids, or they are treated as new.
	 */
	public static void insertConfigurationDetails(final Map confdetail, long resid, long coltime, final boolean insert, HashMap configAttsChangedVsActionMsg) {
		Statement toinsert = null;
		boolean firsttime = true;
		String confvalue = null;
		String confkey = null;
		String tableName = null;
		String query = null;
		boolean updateCI = false;
		ArrayList attListToChangeDCComponent = new ArrayList();
		HashMap<String, String> inmemoryconfigMap = null;
		PreparedStatement ps = null;
		try {
			tableName = "AM_CONFIGURATION_INFO";
			ps = AMConnectionPool.getConnection().prepareStatement("insert into " + tableName + " (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values (?,?,?,?,?)");
			toinsert = AMConnectionPool.getConnection().createStatement();
			
			if (configdetailsCache != null && configdetailsCache.containsKey("" + resid))	{
				String inmemoryValue = null;
				String currentValue = null;
				String key = null;
				
				inmemoryconfigMap = configdetailsCache.get("" + resid);
				final Iterator<Map.Entry<String, String>> iterator = inmemoryconfigMap.entrySet().iterator();
				while (iterator.hasNext()){
					key = iterator.next().getKey();//ATTRIBUTEID
					if(confdetail.containsKey(key)){
						firsttime=false;
						currentValue = ("" + confdetail.get(key)).trim();
						inmemoryValue = inmemoryconfigMap.get(key).trim();
						confdetail.remove(key);
						
						DifferentialPollingUtil.checkToUpdateDCComponent(key, attListToChangeDCComponent, "ATTRIBUTE");	// Checking whether the changed att rel to agent provided dc/cc
						
						if(inmemoryValue==null || !inmemoryValue.equals(currentValue)){
							updateCI = true;
							// The cache takes the new value before the batch runs. If the batch
							// later fails, the cache still holds this value, so the same change is
							// not detected again.
							inmemoryconfigMap.put(key, currentValue);
							// Long.parseLong here and Integer.parseInt below require a numeric
							// key. A non-numeric key throws, is caught below, and stops the
							// remaining work; the batches queued so far still run.
							query = new StringBuilder("update ").append(tableName).append(' ').append("set LATEST=0 where RESOURCEID=").append(resid).append(' ').append("and ATTRIBUTEID=").append(Long.parseLong(key)).append(' ').append("and LATEST=1 and COLLECTIONTIME!=").append(coltime).toString();
							toinsert.addBatch(query);
							EnterpriseUtil.addUpdateQueryToFile(query);
							
							ps.setLong(1, resid);
							ps.setInt(2, Integer.parseInt(key));
							ps.setString(3, currentValue);
							ps.setInt(4, 1);
							ps.setLong(5, coltime);
							ps.addBatch();
							String actionMessage = FormatUtil.getString("am.configatt.action.message", new String[]{inmemoryValue,currentValue});
							// This attribute uses the boot-time message, which carries only the
							// new value.
							if(key.equalsIgnoreCase("7617")) {
								actionMessage = FormatUtil.getString("am.configatt.vm.boottime.action.message", new String[]{currentValue});
							}
							if(configAttsChangedVsActionMsg != null) {
								configAttsChangedVsActionMsg.put(key, actionMessage);
							}
						}else{
							continue;
						}
					}
				}
			}
			// If no cached key matched, this block runs even for an empty map, and updateCI
			// becomes true.
			if(firsttime || confdetail.size()>0){
				final Iterator it = confdetail.entrySet().iterator();
				// Reuses the resource's existing cached map so that new attributes join the values
				// already compared above.
				HashMap<String, String> confMap = (configdetailsCache!=null && configdetailsCache.containsKey("" + resid)) ? configdetailsCache.get("" + resid) : new HashMap<String, String>();
				while (it.hasNext()) {
					final Map.Entry pairs = (Map.Entry) it.next();
					confkey = String.valueOf(pairs.getKey());//Attribute id
					confvalue = String.valueOf(pairs.getValue());
					confMap.put(confkey, confvalue);
					long attrID = Long.parseLong(confkey);
					query = new StringBuilder("update ").append(tableName).append(' ').append("set LATEST=0 where RESOURCEID=").append(resid).append(' ').append("and ATTRIBUTEID=").append(attrID).append(' ').append("and LATEST=1 and COLLECTIONTIME!=").append(coltime).toString();
					toinsert.addBatch(query);
					
					ps.setLong(1, resid);
					ps.setLong(2, attrID);
					ps.setString(3, confvalue);
					ps.setInt(4, 1);
					ps.setLong(5, coltime);
					ps.addBatch();
					if(configAttsChangedVsActionMsg != null) {
						// A null message marks an attribute with no earlier value to compare
						// against.
						configAttsChangedVsActionMsg.put(confkey, null);
					}
					DifferentialPollingUtil.checkToUpdateDCComponent(confkey, attListToChangeDCComponent, "ATTRIBUTE");	// Checking whether the changed att rel to agent provided dc/cc
				}
				configdetailsCache.put("" + resid, confMap);
				updateCI = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				// The batches run in finally, so statements queued before an exception are still
				// executed. The LATEST=0 updates run before the inserts, and their
				// COLLECTIONTIME!=coltime condition keeps rows of this collection from being
				// cleared.
				toinsert.executeBatch();
				toinsert.clearBatch();
				toinsert.close();
				if(ps != null)
				{
					ps.executeBatch();
					ps.clearBatch();
					ps.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// CI is updated only for primary MOs with changed configuration.
			if(resid < AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE && updateCI) {
				updateCIUsingScheduler(Integer.parseInt(String.valueOf(resid)));
			}else {
				AMLog.logAddOnIntegration("DBUtil.insertConfigurationDetails: No changes in Configuration Details for ResourceID : "+resid+" or it is a secondary MO. Hence skipping CI update.");
			}
		}
		if(!attListToChangeDCComponent.isEmpty()) {
			DifferentialPollingUtil.updateDCComponentForResID(resid+"", attListToChangeDCComponent, "ATTRIBUTE");
		}
	}

	public static void removeVMOSTypeFromCache(String resourceId, String attributeId) {
		try {
			// After this removal, the next insertConfigurationDetails call treats the attribute as
			// new and inserts it without comparison.
			if( configdetailsCache.containsKey(resourceId)) {
				configdetailsCache.get(resourceId).remove(attributeId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removeConfigDataForResIdFromCache(String resourceId) {
		try{
			// After this removal, every attribute of the resource is inserted again on its next
			// update.
			if(configdetailsCache.containsKey(resourceId)){
				configdetailsCache.remove(resourceId);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored uptime value (attribute 10008) of the given resource.
	 */
	public static void insertServerUptimeVal(int resourceId, String uptime, long dcTime){
		PreparedStatement ps = null;
		String query = "DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=? AND ATTRIBUTEID=10008";
		// Each query is recorded before it executes, and it stays recorded even if execution then
		// fails.
		EnterpriseUtil.addUpdateQueryToFile(query, new String[] {""+resourceId}, new String[] {"long"});
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, resourceId);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		// The delete and the insert are separate statements. If the insert fails, the resource is
		// left with no row for this attribute.
		query = "INSERT INTO AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) VALUES(?,10008,?,1,?)";
		EnterpriseUtil.addUpdateQueryToFile(query, new String[]{""+resourceId, uptime, ""+dcTime}, new String[]{"long","string","long"});
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, resourceId);
			ps.setString(2, uptime);
			ps.setLong(3, dcTime);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public static HashMap getUnmanaged_nodes() {
		return unmanaged_nodes;
	}

	public static void setUnmanaged_nodes(HashMap aUnmanaged_nodes) {
		unmanaged_nodes = aUnmanaged_nodes;
	}

	public static Map<Long, Integer> getApmMaintanenceNodes() {
		return apmMaintanenceNodes;
	}

	public static void setApmMaintanenceNodes(Long resourceId,Integer maintanenceMode) {
		apmMaintanenceNodes.put(resourceId, maintanenceMode);
	}

	public static Object removeApmMaintanenceNode(long resourceId) {
		return apmMaintanenceNodes.remove(resourceId);
	}

	public static HashMap getManaged_nodes() {
		return managed_nodes;
	}

	public static void setManaged_nodes(HashMap aManaged_nodes) {
		managed_nodes = aManaged_nodes;
	}

	public static boolean isUnManaged(String resId) {
		return isUnManaged (resId , true);
	}

	public static boolean isUnManaged(String resId, boolean checkforFreeEdition) {
		// A restricted free edition reports every resource as unmanaged. Pass false to check only
		// the cache.
		if(checkforFreeEdition && FreeEditionDetails.getFreeEditionDetails().isDataCollectionRestricted() ){
			return true;
		}
		// unmanaged_nodes must have been set through setUnmanaged_nodes, since this dereferences
		// it without a null check.
		return unmanaged_nodes.containsKey(resId);
	}

	public static boolean isSuppressAlerts(String resId) {
		return suppressAlertsCache.containsKey(resId);
	}

	public static boolean isSuppressAlertsEmpty() {
		return suppressAlertsCache.isEmpty();
	}

	public static String getResourceType(String id){
		ResultSet set=null;
		String restype=null;
		PreparedStatement ps = null;
		try{
			long resid= Long.parseLong(id);
			ps = AMConnectionPool.getPreparedStatement("SELECT TYPE FROM " + AMSecondaryManagedObjectUtil.getMOTableName(resid) + " where RESOURCEID=?");
			ps.setLong(1, resid);
			set =  AMConnectionPool.executeQuery(ps);
			if(set.next()){
				restype=set.getString("TYPE");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return restype;
	}

    /**
     * Get the resource types for multiple resource IDs.
     */
    public static Map<String, String> getResourceTypes(List<String> resourceIds) {
        Map<String, String> resTypeMap = new HashMap<>();
        if (resourceIds == null || resourceIds.isEmpty()) {
            return resTypeMap;
        }
        
        int totalSize = resourceIds.size();
        
        // Queries at most 500 ids at a time to bound the IN list. For 1200 ids the slices are
        // 0-499, 500-999 and 1000-1199.
        for (int i = 0; i < resourceIds.size(); i += 500) {
            List<String> batchIds = resourceIds.subList(i, Math.min(i + 500, totalSize));
            fetchResourceTypesForBatch(batchIds, resTypeMap);
        }
        
        return resTypeMap;
    }

    private static void fetchResourceTypesForBatch(List<String> resourceIds, Map<String, String> resTypeMap) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT RESOURCEID, TYPE FROM AM_MANAGEDOBJECT WHERE RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceIds.size())+" UNION SELECT RESOURCEID, TYPE FROM AM_SECONDARY_MANAGEDOBJECT WHERE RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceIds.size());
            ps = AMConnectionPool.getPreparedStatement(query);
			String[] resourceIdsArray = resourceIds.toArray(new String[0]);
			DBQueryUtil.setStringArrayAsLongValuesInPrepStmt(ps, resourceIdsArray, 1);
			// The same ids are bound twice because both SELECTs of the UNION use an IN list. With
			// 500 ids, the parameters are 1-500 and then 501-1000.
			DBQueryUtil.setStringArrayAsLongValuesInPrepStmt(ps, resourceIdsArray, resourceIds.size() + 1);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Keys are the RESOURCEID text returned by the database. Ids found in neither
                // table are absent from the map.
                resTypeMap.put(rs.getString("RESOURCEID"), rs.getString("TYPE"));
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getResourceTypes() :: Exception while fetching resource types. Error: "
                        + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static ArrayList getBusinessHourNameAndID()
    {
        ArrayList list = new ArrayList();
        ResultSet rs = null;
        try {
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(DBUtil.preparedStmtForGetBusinessHourNameAndID);
            rs = stmt.executeQuery();
            while(rs.next()) {
                Properties prop = new Properties();
                // Properties rejects null, so a row with a null name or id ends the loop. Rows
                // read before it are still returned.
                prop.setProperty("name", rs.getString(1));
                prop.setProperty("id", rs.getString(2));
                list.add(prop);
            }
        }
        catch(Exception e) 
        {
            AMLog.debug("Error while getting the business hour details", e);
            e.printStackTrace();
        }finally{
        	try{
            	// If the query failed, rs is null and the resulting exception is caught here.
            	rs.close();
            }catch(Exception e){e.printStackTrace();}
        }
        return list;
    }

    public static String getBusinessHourID(String id, int actionOrThreshold) throws NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        String toReturn = null;
        ResultSet rs = null;
        try {
            // 1 selects the threshold mapping; any other value selects the action mapping. Only
            // the first row is returned.
            if(actionOrThreshold == 1)
            {
                ps = AMConnectionPool.getPreparedStatement("SELECT BUSINESSHOURS_ID FROM AM_THRESHOLDCONFIG WHERE ID=?");
                // A non-numeric id throws NumberFormatException, which is not caught here and
                // reaches the caller.
                ps.setLong(1, Long.parseLong(id));
                rs = ps.executeQuery();
            }
            else
            {
                ps = AMConnectionPool.getPreparedStatement("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
                ps.setLong(1, Long.parseLong(id));
                rs = ps.executeQuery();
            }
            if(rs.next()) {
                toReturn = rs.getString(1);
            }
        } catch(SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }

    public static boolean isBusinessHourAssociatedAction(String actionID){
        ResultSet rs = null;
        boolean toReturn = false;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID='"+AMSecurityUtil.parseLong(actionID, false)+"'");
            if (rs.next()) {
                toReturn = true;
            }
        }catch(SQLException e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

	public static boolean insertBusinessTimeToActionMapper(int actionID, int businessID,int executeDuringBH){
		PreparedStatement stmt = null;
		// Failures are logged and reported as false, never rethrown.
		boolean status = true;
		try{
			stmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID,TYPE) VALUES(?,?,?)");
			stmt.setInt(1, actionID);
			stmt.setInt(2, businessID);
			stmt.setInt(3, executeDuringBH);
			AMConnectionPool.executeUpdateStmt(stmt);
		}catch(Exception e){
			status = false;
			AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(stmt);
		}
		return status;
	}

	public static boolean deleteTimeFromActionTimeMapper(String businessID){
		PreparedStatement stmt = null;
		boolean status =true;
		try{
			stmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE BUSINESSHOURID=?");
			stmt.setInt(1, Integer.parseInt(businessID));
			AMConnectionPool.executeUpdateStmt(stmt);
		}catch(Exception e){
			status = false;
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(stmt);
		}
		return status;
	}

	public static boolean deleteActionAssociatedBusinessHour(String businessID,String actionID){
		PreparedStatement stmt = null;
		boolean status = true;
		try{
			stmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=? AND BUSINESSHOURID=?");
			stmt.setInt(1, Integer.parseInt(actionID));
			stmt.setInt(2, Integer.parseInt(businessID));
			AMConnectionPool.executeUpdateStmt(stmt);
		}catch(Exception e){
			status = false;
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(stmt);
		}
		return status;
	}

	public static boolean deleteActionFromActionTimeMapper(String actionID){
		PreparedStatement stmt = null;
		boolean status = true;
		try{
			stmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
			stmt.setInt(1, Integer.parseInt(actionID));
			AMConnectionPool.executeUpdateStmt(stmt);
		}catch(Exception e){
			status = false;
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting acion with actionID:"+actionID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(stmt);
		}
		return status;
	}

	public static boolean deleteActionFromMaintanceActionMapper(long actionID){
		PreparedStatement ps = null;
		boolean status = true;
		try{
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MAINTENANCE_ACTION_MAPPING WHERE ACTIONID=?");
			ps.setLong(1, actionID);
			ps.executeUpdate();
			status = true;
		}catch(Exception e){
			AMLog.debug("deleteActionFromMaintenanceActionMapper :: Failed to delete actionID: "+actionID, e);
			status = false;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return status;
	}

  /**
   * Returns true whenever the statement runs, even if no mapper row exists for actionID and
   * nothing is updated. Returns false only on an exception.
   */
  public static boolean updateBusinessTimeToActionMapper(int actionID,int businessID,int executeDuringBH) 
	{
		PreparedStatement stmt = null;
		try
		{	
		String query = "UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=?, TYPE=? WHERE ACTIONID=?";
		stmt = AMConnectionPool.getPreparedStatement(query);
		stmt.setInt(1,businessID);
		stmt.setInt(2,executeDuringBH);
		stmt.setInt(3,actionID);
		AMConnectionPool.executeUpdateStmt(stmt);	
		return true;
		}
		catch(Exception e)
		{	
			AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+e.getMessage());
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(stmt);
		}
	}

  /**
   * Returns -1 when no business hour has this name or the query fails. Only the first match is
   * used if names repeat.
   */
  public static int getBusinessHourID(String name) 
	{
    	PreparedStatement ps = null;
    	ResultSet rs = null;
   
    	int businessid = -1;
    	try
    	{
    		ps = AMConnectionPool.getPreparedStatement("select ID from AM_BUSINESSHOURSDETAILS where name = ?");
    		ps.setString(1,name);
    		rs = ps.executeQuery();
    		if(rs.next())
    		{
    			businessid = rs.getInt("ID");
    		}
    	} 
    	catch (Exception ex) 
    	{
    		ex.printStackTrace();
    	} 
    	finally 
    	{
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	return businessid;
	}

    /**
     * Returns null when the id is unknown or the query fails.
     */
    public static String getBusinessHourName(Long businessHourId)
    {
    	String toReturn = null;
    	
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    
    	try
    	{
    		ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_BUSINESSHOURSDETAILS WHERE ID=?");
    		ps.setLong(1,businessHourId);
    		rs = AMConnectionPool.executeQuery(ps);
    		if(rs.next())
    		{
    			toReturn = rs.getString("NAME");
    		}
    	} 
    	catch (Exception ex) 
    	{
    		ex.printStackTrace();
    	} 
    	finally 
    	{
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	return toReturn;
    }

  /**
   * With isBusinessHour true, actionID is matched against AM_BUSINESSHOURSDETAILS.ID as a business
   * hour id. Otherwise it is matched against the action mapping, and "type" is added. Column 3
   * (STATUS) is selected but never copied. Returns null when no row matches or the query fails.
   */
  public static JSONObject getBusinessHoursDetail(String actionID,boolean isBusinessHour)
  {
	  String businessHourMappingQuery= "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS,TYPE from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS " +
				"where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+AMSecurityUtil.parseLong(actionID)+"'";
	  
	  if(isBusinessHour)
	  {
		  businessHourMappingQuery= "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS " +
					"from AM_BUSINESSHOURSDETAILS where ID='"+AMSecurityUtil.parseLong(actionID)+"'";
	  }
		
	  ResultSet rs = null;
	  JSONObject list = null;
	  try
	  {
		rs = AMConnectionPool.executeQueryStmt(businessHourMappingQuery);
		if(rs.next())
		{
			list = new JSONObject();
			list.put("ID",rs.getString(1));
			list.put("name",rs.getString(2));
			list.put("description",rs.getString(4));
			list.put("sundayStartHour",rs.getString(5));
			list.put("sundayEndHour",rs.getString(6));
			list.put("mondayStartHour",rs.getString(7));
			list.put("mondayEndHour",rs.getString(8));
			list.put("tuesdayStartHour",rs.getString(9));
			list.put("tuesdayEndHour",rs.getString(10));
			list.put("wednesdayStartHour",rs.getString(11));
			list.put("wednesdayEndHour",rs.getString(12));
			list.put("thursdayStartHour",rs.getString(13));
			list.put("thursdayEndHour",rs.getString(14));
			list.put("fridayStartHour",rs.getString(15));
			list.put("fridayEndHour",rs.getString(16));
			list.put("saturdayStartHour",rs.getString(17));
			list.put("saturdayEndHour",rs.getString(18));
			list.put("sundayStartMinute",rs.getString(19));
			list.put("sundayEndMinute",rs.getString(20));
			list.put("mondayStartMinute",rs.getString(21));
			list.put("mondayEndMinute",rs.getString(22));
			list.put("tuesdayStartMinute",rs.getString(23));
			list.put("tuesdayEndMinute",rs.getString(24));
			list.put("wednesdayStartMinute",rs.getString(25));
			list.put("wednesdayEndMinute",rs.getString(26));
			list.put("thursdayStartMinute",rs.getString(27));
			list.put("thursdayEndMinute",rs.getString(28));
			list.put("fridayStartMinute",rs.getString(29));
			list.put("fridayEndMinute",rs.getString(30));
			list.put("saturdayStartMinute",rs.getString(31));
			list.put("saturdayEndMinute",rs.getString(32));
			list.put("selectedDays",rs.getString(33));
			
			if(!isBusinessHour)
			{
				list.put("type",rs.getString(34));
			}
		}
	  }
	  catch(Exception e)
	  {
		  AMLog.debug("Error while getting the businesshour details for the actionID"+actionID+"\n Error Message:"+e.getMessage());
	  }
	  finally
	  {
		AMConnectionPool.closeStatement(rs);
	  }
	  return list;
	}

  /**
   * Same lookup as getBusinessHoursDetail, returned as a Hashtable with the same keys.
   */
  public static Hashtable getBusinessHoursDetailHashTable(String actionID,boolean isBusinessHour)
  {
	  String businessHourMappingQuery= "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS,TYPE from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS " +
				"where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+AMSecurityUtil.parseLong(actionID)+"'";
	  
	  if(isBusinessHour)
	  {
		  businessHourMappingQuery= "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS " +
					"from AM_BUSINESSHOURSDETAILS where ID='"+AMSecurityUtil.parseLong(actionID)+"'";
	  }
		
	  ResultSet rs = null;
	  Hashtable list = null;
	  try
	  {
		rs = AMConnectionPool.executeQueryStmt(businessHourMappingQuery);
		if(rs.next())
		{
			// Hashtable rejects null values, so a NULL column throws NullPointerException here. It
			// is caught below, and the partly filled table is returned rather than null.
			list = new Hashtable();
			list.put("ID",rs.getString(1));
			list.put("name",rs.getString(2));
			list.put("description",rs.getString(4));
			list.put("sundayStartHour",rs.getString(5));
			list.put("sundayEndHour",rs.getString(6));
			list.put("mondayStartHour",rs.getString(7));
			list.put("mondayEndHour",rs.getString(8));
			list.put("tuesdayStartHour",rs.getString(9));
			list.put("tuesdayEndHour",rs.getString(10));
			list.put("wednesdayStartHour",rs.getString(11));
			list.put("wednesdayEndHour",rs.getString(12));
			list.put("thursdayStartHour",rs.getString(13));
			list.put("thursdayEndHour",rs.getString(14));
			list.put("fridayStartHour",rs.getString(15));
			list.put("fridayEndHour",rs.getString(16));
			list.put("saturdayStartHour",rs.getString(17));
			list.put("saturdayEndHour",rs.getString(18));
			list.put("sundayStartMinute",rs.getString(19));
			list.put("sundayEndMinute",rs.getString(20));
			list.put("mondayStartMinute",rs.getString(21));
			list.put("mondayEndMinute",rs.getString(22));
			list.put("tuesdayStartMinute",rs.getString(23));
			list.put("tuesdayEndMinute",rs.getString(24));
			list.put("wednesdayStartMinute",rs.getString(25));
			list.put("wednesdayEndMinute",rs.getString(26));
			list.put("thursdayStartMinute",rs.getString(27));
			list.put("thursdayEndMinute",rs.getString(28));
			list.put("fridayStartMinute",rs.getString(29));
			list.put("fridayEndMinute",rs.getString(30));
			list.put("saturdayStartMinute",rs.getString(31));
			list.put("saturdayEndMinute",rs.getString(32));
			list.put("selectedDays",rs.getString(33));
			
			// TYPE exists only in the mapper join, so column 34 is read only for the action
			// lookup. Reading it on the business-hour query would throw.
			if(!isBusinessHour)
			{
				list.put("type",rs.getString(34));
			}
		}
	  }
	  catch(Exception e)
	  {
		  AMLog.debug("Error while getting the businesshour details for the actionID"+actionID+"\n Error Message:"+e.getMessage());
	  }
	  finally
	  {
		AMConnectionPool.closeStatement(rs);
	  }
	  return list;
	}

  /**
   * Looks up the business hour mapped to an action, including its type.
   */
  public static JSONObject getBusinessHoursDetail(String actionID) 
  {
		return getBusinessHoursDetail(actionID,false);
  }

  /**
   * Defaults to 1, not 0, so a missing row or a failed query reads as one trigger already counted.
   */
  public static int getActionCountForEntity(long resourceID, int attributeID, int severity)
	{
		String query = "SELECT ACTIONTRIGGEREDCOUNT FROM AM_ATTRIBUTEACTIONSTATUS where RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"' and SEVERITY='"+severity+"'";
		ResultSet rs = null;
		int toRet = 1;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				toRet = rs.getInt(1);
			}
		}
		catch(Exception e)
		{
			AMLog.debug("Error while getting the count for the action to be executed for the attributeID:"+attributeID+" and resourceID:"+resourceID+" and severity:"+severity+"\n Error Message:"+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}

/**
 * With resetCount true the severity filter is left off, so every severity row for this resource
 * and attribute is set to count, and the actions.enabled setting is not consulted. With resetCount
 * false the update only runs when actions.enabled is true; otherwise it is skipped and logged.
 */
public static void updateActionCount(long resourceID, int attributeID, int severity, int count,boolean resetCount)
	{
	 boolean isUpdate = true;
		String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='"+count+"' WHERE RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"'";
		 if(!resetCount){
			 isUpdate = getGlobalConfigValueasBoolean("actions.enabled"); 
			 query+="AND SEVERITY='"+severity+"'";
		 }
		try
		{
		   if(isUpdate){
			    AMConnectionPool.executeUpdateStmt(query);
		   }else {
			    AMLog.debug("Update Action Count ByePassed : resourceID="+resourceID +" ,attributeID="+attributeID+"and severity="+severity);
		   }
		}
		catch(Exception e)
		{	
			AMLog.debug("Error while updating the count for the resourceID="+resourceID +" ,attributeID="+attributeID+"and severity="+severity);
		}
	}

	/**
	 * Only rows with severity 1 or 4 are reset to 0. Counts for other severities are kept.
	 */
	public static void updateActionCountForChangeInRepeatAction()
	{
		String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='0' WHERE SEVERITY='1' OR SEVERITY='4'";
		try
		{
			AMConnectionPool.executeUpdateStmt(query);	
		}
		catch(Exception e)
		{
			AMLog.debug("Error while updating the count after changing the repeat action settings. \n Error Message:"+e.getMessage());
		}
	}

	/**
	 * Adds a new row; it does not update an existing one for the same resource, attribute and
	 * severity.
	 */
	public static void insertValuesForAttributeActionStatus(long resourceID, int attributeID, int severity, int count)
	{
		PreparedStatement stmt = null;
		try
		{	
			stmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (?,?,?,?)");
			stmt.setLong(1,resourceID);
			stmt.setInt(2,attributeID);
			stmt.setInt(3,severity);
			stmt.setInt(4,count);
			AMConnectionPool.executeUpdateStmt(stmt);
		}
		catch(Exception e)
		{	
			AMLog.debug("[ClassName:DBUtil,MethodName:insertValuesForAttributeActionStatus()] Error while inserting table AM_ATTRIBUTEACTIONSTATUS with resourceID:"+resourceID+"\n Error Message:"+e.getMessage());
		}
		finally 
		{
			AMConnectionPool.closePreparedStatement(stmt);
		}
	}

	/**
	 * Returns an empty string, not null, when the type is unknown or the query fails.
	 */
	public static String getImagePath(String restype)
	{
		String imagePath="";
		PreparedStatement ps = null;
		ResultSet set = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select IMAGEPATH  from AM_ManagedResourceType where RESOURCETYPE=?");
			ps.setString(1,restype);
			set = ps.executeQuery();
			if(set.next())
			{
				imagePath = set.getString("IMAGEPATH");
			}
			
		}
		catch(Exception ex)
		{ 
			ex.printStackTrace();
		} finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return imagePath;
	}

    /**
     * Builds one placeholder per type, e.g. three types give "?,?,?". A null or empty set returns
     * an empty map before any query, since "in ()" is not valid SQL. Types with no row are absent
     * from the result. On error the map holds whatever rows were read so far.
     */
    public static Map<String, String> getImagePaths(Set<String> resourceTypes) {
    	Map<String, String> imagePaths = new HashMap<String, String>();
		if (resourceTypes == null || resourceTypes.isEmpty()) {
			return imagePaths;
		}
		List<String> types = new ArrayList<String>(resourceTypes);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < types.size(); i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select RESOURCETYPE,IMAGEPATH from AM_ManagedResourceType where RESOURCETYPE in (" + placeholders + ")");
			for (int i = 0; i < types.size(); i++) {
				ps.setString(i + 1, types.get(i));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				imagePaths.put(rs.getString("RESOURCETYPE"), rs.getString("IMAGEPATH"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return imagePaths;
	}

	/**
	 * getUserRole falls back to USERS rather than null, so calling equals on its result is safe.
	 */
	public static boolean isOperatorRole(String userName) {
    	
    	String userRole = getUserRole(userName);
		 return(userRole.equals("OPERATOR"));
    }

    public static boolean isUserRole(String userName) 
    {
        String userRole = getUserRole(userName);
        return("USERS".equals(userRole)) ;
    }

    public static boolean isDelegatedAdmin(String userName) {
    	String userRole = getUserRole(userName);
    	return(userRole.equals("DELEGATEDADMIN"));
    }

    /**
     * ENTERPRISEADMIN counts as admin too. An admin downgraded to DELEGATEDADMIN by getUserRole
     * does not.
     */
    public static boolean isAdminRole(String userName) {
    	String userRole = getUserRole(userName);
        return(("ADMIN".equals(userRole)) || ("ENTERPRISEADMIN".equals(userRole)));
    }

    /**
     * The user name must be exactly "admin" and also resolve to ADMIN or ENTERPRISEADMIN, so other
     * admins return false.
     */
    public static boolean isSuperAdmin(String userName) {
    	if("admin".equals(userName)){
    		String userRole = getUserRole(userName);
            return(("ADMIN".equals(userRole)) || ("ENTERPRISEADMIN".equals(userRole)));
    	}
    	else return false;
    }

    /**
     * Returns true only for a delegated admin who has no AM_CONFIGTOUSER_MAPPING row for this
     * credential. Returns false for any other role, when a mapping exists, or when the query
     * fails.
     */
    public static boolean isDelegatedAdminCredential(String userName , int credentialID)
    {
    	if(!(getUserRole(userName).equals("DELEGATEDADMIN"))){return false;}
    	long userID = Integer.parseInt(getUserInfo(userName).getProperty("USERID"));
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement("select * from AM_CONFIGTOUSER_MAPPING where USERID =?  and CONFIGID =?");
    		ps.setLong(1,userID);
    		ps.setInt(2,credentialID);
			rs = ps.executeQuery();
			if(!rs.next())
			{
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
    	return false;
    }

    /**
     * Delegated admin is on unless disableRestrictedAdmin is set.
     */
    public static boolean isDelegatedAdminEnabled()
    {
    	return !getGlobalConfigValueasBoolean("disableRestrictedAdmin");
    }

    public static String getUserRole(String userName) 
    {
        Properties userProps= getUserInfo(userName);
        return getUserRole(userName, userProps, false);
    }

    public static String getUserRole(String userName,Properties userProps) 
    {
       return getUserRole(userName,userProps,false);
    }

    /**
     * exactRole true applies the restricted-admin downgrade even when disableRestrictedAdmin is
     * set.
     */
    public static String getUserRole(String userName,Boolean exactRole)
    {
    	 Properties userProps= getUserInfo(userName);
         return getUserRole(userName,userProps,exactRole);
    }

    /**
     * The role is the first of ROLE, role or GROUPNAME that is present, else USERS. Null userProps
     * gives USERS. When disableRestrictedAdmin is set and exactRole is false, that raw role is
     * returned without the restricted-admin check.
     */
    public static String getUserRole(String userName,Properties userProps,Boolean exactRole)
    {
        String userRole= "USERS"; 
        try {
        	if(userProps==null){
        		return userRole;
        	}
	    	AMLog.info("DBUtil :: User Props :"+EnterpriseUtil.temporaryProperties((Properties)userProps.clone()));
	    	userRole = userProps.getProperty("ROLE", userProps.getProperty("role", userProps.getProperty("GROUPNAME","USERS")));
	    	if(DBUtil.getGlobalConfigValueasBoolean("disableRestrictedAdmin")&& !exactRole){
	    		return userRole;
	    	}
	    	// A missing RESTRICTEDADMIN counts as "1", so admins stay admins unless the flag is
	    	// explicitly set to another value.
	    	String userRoleAccess= userProps.getProperty("RESTRICTEDADMIN", "1");
	    	// Admins with restricted access are reported as delegated admins
	    	if(!userRoleAccess.equals("1"))
	    	{   userRole = ((userRole.equals("ADMIN") || userRole.equals("ENTERPRISEADMIN"))?"DELEGATEDADMIN":userRole); 
	    	}
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        return userRole;
    }

	/**
	 * Returns an empty string when no user has this id or the query fails.
	 */
	public static String getUserName(int userid)
	{
		ResultSet rs = null;
		try
		{
			String query = "select USERNAME from AM_UserPasswordTable where USERID = "+userid;
			rs =  AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				return rs.getString("USERNAME");
			}
		} 
		catch(Exception ex)
		{ 
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return "";
	}

    public static Properties getUserInfo(String userName)
    {
        Properties toReturn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            // The APIKEY column goes through DBQueryUtil.decodeToString and is aliased back to
            // APIKEY, so the property key stays APIKEY.
            String query = "select AM_UserPasswordTable.USERNAME,GROUPNAME as ROLE,USERID,EMAILID,DESCRIPTION," + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY,RESTRICTEDADMIN from AM_UserGroupTable,AM_UserPasswordTable"
                    + " where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME"
                    + " and UPPER(AM_UserPasswordTable.USERNAME)=? order by GROUPNAME";
            ps = AMConnectionPool.getPreparedStatement(query);
            // A null userName throws inside the try, so null is returned.
            ps.setString(1, userName.toUpperCase());
            rs = ps.executeQuery();
            ResultSetMetaData metadata = rs.getMetaData();
            // Only the first row is read. A user in several groups gets as ROLE the group name
            // that sorts first. Returns null when no user matches or the query fails.
            if (rs.next())
            {
                toReturn = new Properties();
                for (int i = 1; i <= metadata.getColumnCount(); i++)
                {
                    // Each selected column becomes a property keyed by the column name the driver
                    // reports. SQL NULL is stored as "" because Properties rejects null values.
                    toReturn.setProperty(metadata.getColumnName(i), rs.getString(i) != null ? rs.getString(i) : "");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return toReturn;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toReturn;
    }

    public static List getActionIDList(String resourceID, int attributeID, int severity)
    {
        ArrayList<Integer> actionIDList = new ArrayList<Integer>();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID='"
                    + AMSecurityUtil.parseLong(resourceID)
                    + "' AND ATTRIBUTE="
                    + attributeID
                    + " AND SEVERITY="
                    + severity);
            // Only the first matching row is read, so the list holds at most one action ID. It is
            // empty when nothing matches or the query fails.
            if (rs.next())
            {
                actionIDList.add(rs.getInt("ACTIONID"));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return actionIDList;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return actionIDList;
    }

    /**
     * Returns the ID of the profile with this name and type, or -1 when none matches or the lookup
     * fails.
     */
    public static int getActionId(String profileName, int type)
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            String query = "select ID from AM_ACTIONPROFILE where NAME= ? and TYPE= ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, profileName);
            ps.setLong(2, (new Integer(type)).longValue());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                return rs.getInt(1);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return -1;
    }

    public static ArrayList<ArrayList> getActionDetails(int actionid, int type)
    {
        ArrayList<ArrayList> actionDetails = new ArrayList<ArrayList>();
        try
        {
            String query = null;
            // Only type 1 builds a query. The left outer join keeps email actions with no
            // business-hour mapping; their BUSINESSHOURID and mapper TYPE come back null.
            if (type == 1)
            {
                query = "select AM_ACTIONPROFILE.NAME,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,SMTPSERVER,SMTPPORT,APPENDMESSAGE,BUSINESSHOURID,AM_ACTION_BUSINESSHOURMAPPER.TYPE"
                        + " from AM_ACTIONPROFILE,AM_EMAILACTION "
                        + " LEFT OUTER JOIN AM_ACTION_BUSINESSHOURMAPPER on AM_ACTION_BUSINESSHOURMAPPER.ACTIONID=AM_EMAILACTION.ID"
                        + " WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.ID=" + actionid
                        + " and AM_ACTIONPROFILE.TYPE = " + type;
            }
            actionDetails = getRows(query);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return actionDetails;
    }

    public static Properties getticketReqDetails(String actionID)
    {
        Properties props = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("select REQUESTER, ACCOUNT, SITE from TicketProfileRequesterMapping where PROFILEID= ?");
            // actionID must parse as a long. Otherwise the exception is caught and null is
            // returned.
            ps.setLong(1, Long.parseLong(actionID));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                props = new Properties();
                // REQUESTER is set without a null check. A null REQUESTER makes setProperty throw,
                // and the catch then returns the empty Properties created above. ACCOUNT and SITE
                // are checked because Properties rejects null values.
                props.setProperty("requester", rs.getString("REQUESTER"));
                if (rs.getString("ACCOUNT") != null)
                {
                    props.setProperty("account", rs.getString("ACCOUNT"));
                }
                if (rs.getString("SITE") != null)
                {
                    props.setProperty("site", rs.getString("SITE"));
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return props;
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return props;
    }

    public static boolean isTicketReqMapExists(int actionID)
    {
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select REQUESTER from TicketProfileRequesterMapping where PROFILEID=" + actionID);
            if (rs.next())
            {
                return true;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    /**
     * Numeric thresholds are those with TYPE other than 3.
     */
    public Map getNumericThreshold()
    {
        return getThresholdConfig(true);
    }

    /**
     * String thresholds are those with TYPE 3.
     */
    public Map getStringThreshold()
    {
        return getThresholdConfig(false);
    }

    /**
     * Returns -1 when no threshold has this name or the lookup fails.
     */
    public static int getThresholdID(String name)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int id = -1;

        try
        {
            ps = AMConnectionPool.getConnection().prepareStatement("select ID from AM_THRESHOLDCONFIG where NAME=?");
            ps.setString(1, name);
            rs = ps.executeQuery();
            if (rs.next())
            {
                id = rs.getInt("ID");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return id;
        } finally
        {
            if (rs != null)
            {
                AMConnectionPool.closeResultSet(rs);
            }
            AMConnectionPool.closePreparedStatement(ps);
        }
        return id;
    }

    public static HashMap getThresholdConfig(boolean isNumeric)
    {
        ResultSet thresholdset = null;
        HashMap thresholdmap = new HashMap();
        // IDs 1 and 2, the URL-description row and the three named thresholds are left out of both
        // maps. TYPE 3 separates string thresholds from numeric ones.
        String thresholdquery = "select ID,NAME from AM_THRESHOLDCONFIG where ID <> 1 AND ID <> 2 AND (DESCRIPTION <>'##Threshod for URL##') AND NAME NOT IN ('Marker THRESHOLD','Availability Threshold','Health Threshold')";
        thresholdquery += isNumeric ? " and TYPE != 3" : " and TYPE = 3";
        try
        {
            thresholdset = AMConnectionPool.executeQueryStmt(thresholdquery);
            while (thresholdset.next())
            {
                int thresholdid = thresholdset.getInt(1);
                String thresholdname = thresholdset.getString(2);
                // Keys are boxed Integer IDs. A repeated ID would keep only the last name.
                thresholdmap.put(thresholdid, thresholdname);
            }
        } catch (Exception exc)
        {
            exc.printStackTrace();
            return thresholdmap;
        } finally
        {
            AMConnectionPool.closeStatement(thresholdset);
        }
        return thresholdmap;
    }

    /**
     * A row is inserted only when no agent row exists for the local resource ID, so repeated calls
     * add no second row. All failures are printed and swallowed.
     */
    public static void insertLocalAgentinDB()
    {
        try
        {
            String localId = EnterpriseUtil.getDistributedStartResourceId();
            String selectquery = "select AGENTID from AM_RBMAGENTDATA where AGENTID=" + AMSecurityUtil.parseLong(localId);
            ResultSet set = null;
            PreparedStatement stmt = null;
            boolean isInserted = false;

            try
            {
                set = AMConnectionPool.executeQueryStmt(selectquery);
                if (set.next())
                {
                    isInserted = true;
                }
                if (!isInserted)
                {
                    String insertQuery = "insert into AM_RBMAGENTDATA(AGENTID,AGENTNAME,AGENTIP,STATUS,DISPLAYNAME) values(?,?,?,?,?)";
                    stmt = AMConnectionPool.getConnection().prepareStatement(insertQuery);
                    try
                    {
                        stmt.setInt(1, Integer.parseInt(localId));
                        String name = InetAddress.getLocalHost().getHostName();
                        // A host "node1" is stored as "node1(Local)", used as both AGENTNAME and
                        // DISPLAYNAME.
                        name += "(Local)";
                        stmt.setString(2, name);
                        String ip = InetAddress.getLocalHost().getHostAddress();
                        stmt.setString(3, ip);
                        stmt.setInt(4, 0);
                        stmt.setString(5, name);
                        stmt.executeUpdate();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    } finally
                    {
                        try
                        {
                            if (stmt != null)
                            {
                                stmt.close();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                AMConnectionPool.closeStatement(set);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Time elapsed since the last recorded collection, in the unit of the stored times, e.g.
     * 1700000300000 - 1700000000000 = 300000. Returns -1 when no earlier time is stored. A
     * currDataCollTime older than the stored time gives a negative result.
     */
    public static long getActualPollInterval(int resourceId, long currDataCollTime)
    {
        long prevDataCollTime = getLastDataCollectionTime(resourceId);
        AMLog.debug("HOST ACTUAL POLL INTERVAL: resourceId: " + resourceId + "  Last DC Time: " + prevDataCollTime);
        if (prevDataCollTime <= 0)
        {
            return -1;
        }
        long pollInterval = currDataCollTime - prevDataCollTime;
        return pollInterval;
    }

    public static long getLastDataCollectionTime(int resourceId)
    {
        long dc_time = -1;
        ResultSet rs = null;
        String query = "SELECT COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID="
                + resourceId + " AND ATTRIBUTEID=10008 AND LATEST=1";
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next())
            {
                dc_time = rs.getLong(1);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return dc_time;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return dc_time;
    }

    public static long getMonitorLastDataCollectionTime(int resourceId)
    {
        long dc_time = -1;
        ResultSet rs = null;
        // MAX over no rows still yields one row holding NULL, and getLong returns 0 for SQL NULL,
        // so a monitor with no data gives 0 here, not -1.
        String query = "select max(COLLECTIONTIME) as time from AM_ManagedObjectData where RESID=" + resourceId;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next())
            {
                dc_time = rs.getLong(1);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return dc_time;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return dc_time;
    }

    /**
     * The match ignores case because both sides are upper-cased. "-1" is returned when no user
     * matches, the query fails or username is null.
     */
    public static String getUserID(String username)
    {
        long userid = -1l;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where UPPER(USERNAME)=?");
            ps.setString(1, username.toUpperCase());
            rs = ps.executeQuery();
            if (rs.next())
            {
                userid = rs.getLong("USERID");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return String.valueOf(userid);
    }

    /**
     * The key is compared with the decoded APIKEY column. "-1" is returned when no user has the
     * key or the lookup fails.
     */
    public static String getUserIDForAPIKey(String apiKey)
    {
        long userid = -1l;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where " + DBQueryUtil.decodeToString("APIKEY") + " = ?");
            ps.setString(1, apiKey);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                userid = rs.getLong("USERID");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return String.valueOf(userid);
    }

    /**
     * Only SQLException is caught and logged; runtime exceptions reach the caller.
     */
    public static void insertServerStartTime(long startTime)
    {
        try
        {
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertServerStartUp);
            stmt.setLong(1, startTime);
            stmt.executeUpdate();
        } catch (SQLException e)
        {
            AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:" + startTime + "\n Error Message:" + e.getMessage());
        }
    }

    public static Vector getResIdsOfGivenResTypes(ArrayList<String> monitorLevelResType)
    {
        Vector resourceids = new Vector();
        // A null or empty type list returns an empty Vector without querying.
        if (monitorLevelResType != null && monitorLevelResType.size() > 0) {
            int arrSize = monitorLevelResType.size();
            String queryTofilterResIds = "select RESOURCEID from AM_ManagedObject where TYPE" + DBQueryUtil.getInPreparedStmt(arrSize);
            PreparedStatement ps = null;
            ResultSet filteredIds = null;
            try {
                ps = AMConnectionPool.getPreparedStatement(queryTofilterResIds);
                for (int i = 0; i < arrSize; i++) {
                    // Each type is bound to its own placeholder, so the IN clause must provide
                    // exactly arrSize placeholders.
                    ps.setString(i+1, monitorLevelResType.get(i));
                }
                filteredIds = AMConnectionPool.executeQuery(ps);
                while (filteredIds.next()) {
                    // Resource IDs are returned as Strings, not numbers.
                    resourceids.add(String.valueOf(filteredIds.getLong(1)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(filteredIds, ps);
            }
        }
        return resourceids;
    }

    @Deprecated
    public static Vector getResIdsOfGivenResTypes(String monitorLevelResType) {
        ArrayList<String> monLevelResType = new ArrayList<String>();
        if (monitorLevelResType != null && monitorLevelResType.indexOf(",") != -1) {
            String[] monLevelResTypeArr = monitorLevelResType.split(",");
            for (String monType : monLevelResTypeArr) {
                monType = monType.replace("'", ""); // No I18N
                monLevelResType.add(monType.trim());
            }
        } else {
            monLevelResType.add(monitorLevelResType);
        }
        return getResIdsOfGivenResTypes(monLevelResType);
    }

    public static void updateServerStartUpInfo(long startTime, long endTime, int type, String message)
    {
        try
        {
            // Parameters are bound as endTime, type, message, then startTime. The statement held
            // by the handler must use the same placeholder order.
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateServerStartUp);
            stmt.setLong(1, endTime);
            stmt.setInt(2, type);
            stmt.setString(3, message);
            stmt.setLong(4, startTime);
            stmt.executeUpdate();
        } catch (SQLException e)
        {
            AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:" + startTime + "\n Error Message:" + e.getMessage());
        }
    }

    public static boolean isMonitorLevelResource(String resourceType)
    {
        if (resourceType == null)
        {
            return false;
        }
        // These types count as monitor level without a query. Any type containing "windows" in any
        // case counts unless it ends with "_ROW". Any type containing "novell" counts.
        // "WLS-Cluster" ignores case; the rest must match exactly.
        if (!(resourceType.equals("Tomcat-server")
                || resourceType.equals("MYSQL-DB-server")
                || resourceType.equals("WEBLOGIC-server")
                || "WLS-Cluster".equalsIgnoreCase(resourceType)
                || resourceType.equals("JBOSS-server")
                || resourceType.equals("WEB-server")
                || resourceType.equals("Apache-server")
                || resourceType.equals("PHP")
                || resourceType.equals("IIS-server")
                || resourceType.equals("Script Monitor")
                || resourceType.equals("QENGINE")
                || resourceType.equals("SMTP-server")
                || resourceType.equals("POP-server")
                || resourceType.equals("MAIL-server")
                || resourceType.equals("ORACLE-DB-server")
                || resourceType.equals("SNMP")
                || resourceType.equals("RMI")
                || resourceType.equals("MSSQL-DB-server")
                || resourceType.equals("SYBASE-DB-server")
                || resourceType.equals("DB2-server")
                || (resourceType.toLowerCase().indexOf("windows") != -1 && !resourceType.endsWith("_ROW"))
                || resourceType.equals("SUN")
                || resourceType.toLowerCase().indexOf("novell") != -1
                || resourceType.equals("Linux")
                || resourceType.equals("WebSphere-server")
                || resourceType.equals("JMX1.2-MX4J-RMI")
                || resourceType.equals("Port-Test")
                || resourceType.equals("TELNET")
                || resourceType.equals("Custom-Application")
                || resourceType.equals("UrlMonitor")
                || resourceType.equals("UrlSeq")
                || resourceType.equals("UrlEle")
                || resourceType.equals("AIX")
                || resourceType.equals("AS400/iSeries")
                || resourceType.equals("HP-UX")
                || resourceType.equals("HP-TRU64")
                || resourceType.equals("FreeBSD")
                || resourceType.equals("Mac OS")
                || resourceType.equals("Exchange-server")
                || resourceType.equals("WTA")
                || resourceType.equals(".Net")
                || resourceType.equals("ORACLE-APP-server")
                || resourceType.equals("Web Service")
                || resourceType.equals("Generic WMI")
                || resourceType.equals("Node")
                || resourceType.equals("JDK1.5")
                || resourceType.equals("WEBLOGIC-Integration")
                || resourceType.equals("file")
                || resourceType.equals("directory")
                || resourceType.equals("Files/Directories")
                || resourceType.equals("Ping Monitor") || resourceType.equals("SAP")
                || resourceType.equals("SAP-CCMS")
                || resourceType.equals("RBM")  || "APM-Insight-Instance".equals(resourceType) || "APM-Insight-Application".equals(resourceType)))
        {

            ResultSet rs = null;
            try
            {
                // Other types are looked up first in ConfMonitorConfiguration, then in
                // AM_MONITOR_TYPES. Any exception yields false.
                List<String> confTypesList = ConfMonitorConfiguration.getInstance().getAllMonitorTypes();
                if(confTypesList != null && confTypesList.size() > 0 && confTypesList.contains(resourceType)) {
                    return true;
                }
                boolean isPresent = false;
                rs = AMConnectionPool.executeQueryStmt("select TYPENAME from AM_MONITOR_TYPES");
                while (rs.next())
                {
                    if (resourceType.equals(rs.getString(1)))
                    {
                        isPresent = true;
                        break;
                    }
                }
                return isPresent;
            } catch (Exception exc)
            {
                exc.printStackTrace();
                return false;
            } finally
            {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return true;
    }

    public static String getBaseId(String type)
    {
        int baseid = -1;

        // Constants.getTypeId is consulted first. The database is queried only when it returns
        // null, and "-1" is returned when neither source knows the type.
        String toreturn = Constants.getTypeId(type);
        if (toreturn != null)
        {
            return toreturn;
        }
        ResultSet set = null;
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT TYPEID FROM AM_MONITOR_TYPES  WHERE TYPENAME=?");
            ps.setString(1, type);
            set = ps.executeQuery();
            if (set.next())
            {
                baseid = set.getInt("TYPEID");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }

        return String.valueOf(baseid);

    }

    public static void reloadOrderedTabIdList(String username, String userid)
    {
        ResultSet res = null;
        String taborderquery = null;
        try
        {
            taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE,taborder.USERID from AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID="+AMSecurityUtil.parseLong(userid)+" order by  taborder.USERID,TABORDER";
            res = AMConnectionPool.executeQueryStmt(taborderquery);
            ArrayList alllst = new ArrayList();
            String userId = "0";//No I18N
            while (res.next())
            {
                ArrayList sub = new ArrayList();
                // Each row list holds TABNAME, TABID, TABLINK, TABTYPE, VIEWTYPE and USERID in
                // that order. TABNAME is null when the left join finds no AM_TABS row.
                sub.add(res.getString(1));
                sub.add(res.getString(2));
                sub.add(res.getString(3));
                sub.add(res.getString(4));
                sub.add(res.getString(5));
                sub.add(res.getString(6));
                // userId ends as the USERID of the last row read; with no rows it stays "0", so an
                // empty list is stored under a key such as "admin_0".
                userId = res.getString(6);
                alllst.add(sub);
            }
            // The key is the lower-cased user name, "_" and the user ID, e.g. "Admin" with user 5
            // gives "admin_5". A later reload replaces the list stored under the same key. A null
            // username throws here and nothing is stored.
            taborderList.put(username.toLowerCase() + "_" + userId, alllst);//No I18N
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            AMConnectionPool.closeStatement(res);
        }
    }

	public static Hashtable<String, JSONArray> getMonitorsInAdminMG(String haid, String masRange) {
		
		
		String masConditionQuery = "";
		
		if (masRange != null) {
			masRange = AMSecurityUtil.parseLongtoStr(masRange, false);
			// With masRange given, the upper bound is masRange's text followed by
			// EnterpriseUtil.RANGE's text, joined as strings rather than added. The lower bound in
			// the main query is then masRange itself. Without masRange, the lower bound is RANGE
			// and there is no upper bound.
			masConditionQuery = " AND CHILDID < "+masRange+EnterpriseUtil.RANGE;
		}
		else {
			masRange = ""+EnterpriseUtil.RANGE;
		}
		
		
		Hashtable<String,JSONArray> table = new Hashtable<>();
    	String query="SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID='"+AMSecurityUtil.parseLong(haid, false)+"' AND CHILDID>"+masRange+masConditionQuery;
    	ResultSet rs = null;
    	try {
    		rs = AMConnectionPool.executeQueryStmt(query);
    		// Groups the child ids by managed server index, keyed by that index as a string. On an
    		// SQLException the ids read so far are returned.
    		while(rs.next()) {
    			String resourceID = rs.getString(1);
    			// A CHILDID outside int range makes Integer.parseInt throw NumberFormatException.
    			// Only SQLException is caught, so that exception leaves the method after the
    			// finally block.
    			String masId = ""+EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID));
    			JSONArray jsArr = table.get(masId);
    			if (jsArr != null){
    				jsArr.put(resourceID);
    				continue;
    			}
    			jsArr = new JSONArray();
    			jsArr.put(resourceID);
    			table.put(masId, jsArr);
    		}
    		
    	}
    	catch(SQLException e){
    		AMLog.debug("[ClassName:DBUtil, MethodName:getMonitorsInAdminMG()] Error while getting the monitors associated to the monitor group with id:"+haid+" \nError Message:"+e.getMessage());
    		e.printStackTrace();
    	}
    	finally {
    		try{
    			if(rs != null) {
    				rs.close();
    			}
    			
    		}catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    	return table;
    	
	}

	public static void addMonitorsAssociatedToAdminMGForDependency(String mgResourceID, JSONArray resourceList, boolean checkDependency){
		// Stored as 1 or 0 in CHECKDEPENDENCY.
		int checkDependencyVal = checkDependency == true ? 1 : 0;
		PreparedStatement ps = null;
		int resLen = resourceList != null ? resourceList.length() : 0;
		if(resourceList != null && resLen > 0){
	        try {
	        	
	        	String query =  "insert into AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS(RESOURCEID,MG_RESOURCEID,CHECKDEPENDENCY) values (?,?,?)";
	        	ps = AMConnectionPool.getPreparedStatement(query);
	        	for(int i=0;i<resLen;i++){
		        	// Per-row try: an id that fails to parse is logged and left out of the batch,
		        	// and the remaining ids are still inserted.
		        	try {
		        		ps.setLong(1, Long.parseLong(resourceList.getString(i)));
		        		ps.setLong(2,Long.parseLong(mgResourceID));
		        		ps.setInt(3, checkDependencyVal);
		        		ps.addBatch();
		        	}
		        	catch(Exception e){
		        		AMLog.debug("[addMonitorsAssociatedToAdminMGForDependency]Error while creating an insert statement for values : "+resourceList.getString(i)+","+ mgResourceID);
		        		e.printStackTrace();
		        	}
	        	}
	        	ps.executeBatch();
	        	ps.clearBatch();
	        }
	  		catch(SQLException e) {
	  			// Matched on the exception message text, case-sensitive. Only a
	  			// BatchUpdateException carrying that text is passed over without a stack trace.
	  			if(e instanceof BatchUpdateException && e.getMessage().indexOf("Duplicate key") != -1){
	  				// already associated entries are ignored
	  			}
	  			else {
	  				e.printStackTrace();
	  			}
	  		}
	        catch(JSONException jsex){
	        	jsex.printStackTrace();
	        }
	        catch(Exception e){
	        	e.printStackTrace();
	        }
	        finally{
	        	// Closed whether or not the batch ran. A null or empty list inserts nothing.
	        	AMConnectionPool.closePreparedStatement(ps);
	        }
		}
	}

    public static void deleteMonitorsAssociatedToAdminMGForDependency(JSONArray resourceList){
    	// Unlike the two-argument overload, this removes the rows for these resources under every
    	// monitor group.
    	String query="DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID IN (";
    	StringBuffer buff = new StringBuffer();
    	int resLen = resourceList != null ? resourceList.length() : 0;
    	int i = 0;
		if (resourceList != null && resLen > 0) {
			try {
				// Each id is written as AMSecurityUtil.parseLongtoStr returns it, with a comma
				// after every id but the last, so three ids give "IN (a,b,c)".
				buff.append(query);
				for (i = 0; resourceList.length() > i; i++) {
					buff.append(AMSecurityUtil.parseLongtoStr(resourceList.getString(i)));
					if (i >= 0 && i != resLen - 1) {
						buff.append(",");
					}
				}
				if (resLen == i) {
					buff.append(")");
				}
				AMConnectionPool.executeUpdateStmt(buff.toString());
			}
			catch (SQLException e){
		        e.printStackTrace();
		    }
			catch(JSONException jsex){
	        	jsex.printStackTrace();
	        }
	        catch(Exception e){
	        	e.printStackTrace();
	        }
		}
	}

    public static void deleteMonitorsAssociatedToAdminMGForDependency(final String mgResourceID, final JSONArray resourceList){
    	
    	if(resourceList != null) {
			int resLen = resourceList.length();
			if (resLen > 0) {
			    		PreparedStatement ps = null;
			    		try {
			    			String deleteQuery="DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE MG_RESOURCEID=? AND RESOURCEID=?";
			    			ps = AMConnectionPool.getPreparedStatement(deleteQuery);
			    			// One try covers building and running the batch. A single unparsable
			    			// id means executeBatch never runs and nothing is deleted.
			    			try{
				    			for(int i=0;i<resLen;i++){
				    				ps.setLong(1, Long.parseLong(mgResourceID));
				    				ps.setLong(2, Long.parseLong(resourceList.getString(i)));
				    				ps.addBatch();
				    			}
				    			ps.executeBatch();
				    			ps.clearBatch();
			    			}
			    			catch(Exception ex){
			    				AMLog.debug("[deleteMonitorsAssociatedToAdminMGForDependency]Error while creating the delete statement for values : "+resourceList.toString()+","+ mgResourceID);
			    				ex.printStackTrace();
			    			}
			    		}
			        	catch (Exception e) {
			        		e.printStackTrace();
			        	}
			        	finally{
			        		AMConnectionPool.closePreparedStatement(ps);
			        	}
			}
    	}
		
	}

    public static boolean isMonitorAssociatedInAdminDependentConfiguredMG(final String resourceid) {
	    	String query = "SELECT CHECKDEPENDENCY FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID="+AMSecurityUtil.parseLongtoStr(resourceid,false);
	    	ResultSet rs = null;
	    	boolean dependencyExists = false;
	    	try {
	    		rs = AMConnectionPool.executeQueryStmt(query);
	    		// Only the first matching row is read. No row or an SQLException gives false, and
	    		// a CHECKDEPENDENCY of 1 reads as true.
	    		if(rs.next()) {
	    			dependencyExists = rs.getBoolean(1);
	    		}
	    	}
	    	catch (SQLException e) {
				e.printStackTrace();
			}
	    	finally {
	    		AMConnectionPool.closeStatement(rs);
	    	}
	    	return dependencyExists;
	}

	public static Hashtable<String, Hashtable<String, JSONArray>> getAllMonitorsUnderSubGroupForMonitorGroup(String monitorGroupID, boolean onlyFromAdminServer) {
    	
    	ResultSet rs = null;
    	Hashtable<String, Hashtable<String, JSONArray>> toRet = new Hashtable<>();
    	try {
    		// The optional CHILDID filter below is appended inside the subquery. It limits which
    		// subgroups are read, not which of their children are returned.
    		String query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT CHILDID AS SUBGROUP FROM AM_PARENTCHILDMAPPER WHERE  PARENTID='"+AMSecurityUtil.parseLong(monitorGroupID, false)+"'";
    		if(onlyFromAdminServer) {
    			query +=" AND CHILDID < 10000000";
    		}
    		// Closes the subquery, so it must come after the optional filter.
    		query +=")";
    		rs = AMConnectionPool.executeQueryStmt(query);
    		while(rs.next()) {
    			String parentID = rs.getString(1);
    			String childID = rs.getString(2);
    			String masID = ""+EnterpriseUtil.getManagedServerIndex(Integer.parseInt(childID));
    			Hashtable<String, JSONArray> table = toRet.get(parentID);
    			if(table == null) {
    				table = new Hashtable<>();
    			}
    			JSONArray jsArr = table.get(masID);
    			if(jsArr == null) {
    				jsArr = new JSONArray();
    			}
				jsArr.put(childID);
				table.put(masID, jsArr);
    			toRet.put(parentID,table);
    		}
    	}
    	catch (SQLException e) {
    		e.printStackTrace();
    	}
    	finally {
    		AMConnectionPool.closeStatement(rs);
    	}
    	return toRet;
		
	}

    public static String getResourceidForIP(String ipaddress, String port,String resourceType) {
    	String resourceId = null;
    	String query = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try {
    		// Returns null when any argument is null, when no row matches, or when anything fails,
    		// including a non-numeric port. Only the first match is used.
    		if (ipaddress != null && port != null && resourceType != null) {
    			query = "select RESOURCEID from AM_ManagedObject,CollectData where TARGETADDRESS=? and APPLNDISCPORT=? and TYPE=? and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME";
    			ps = AMConnectionPool.getPreparedStatement(query);
    			ps.setString(1, ipaddress);
    			ps.setLong(2, Long.parseLong(port));
    			ps.setString(3,resourceType);
    			rs = ps.executeQuery();
    			if (rs.next()){
    				resourceId = String.valueOf(rs.getLong("RESOURCEID"));
    			}
    		}
    	}
    	catch (Exception ez){
    		ez.getMessage();
    	}
    	finally {
    		AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
    	}
    	return resourceId;
    }

    /**
     * An int argument selects this overload and a long selects the next one. This one reads
     * CHILDID with getLong, so a NULL becomes "0", while the next uses getString and keeps null.
     * Both rethrow after logging.
     */
    public static ArrayList getChildIdsFromParentChildMapper(int parentId)throws Exception
    {
    	ResultSet rs=null;
    	ArrayList childIds= new ArrayList();
    	try
    	{
    		String query="SELECT AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+parentId;
        	rs=AMConnectionPool.executeQueryStmt(query);
        	while(rs.next())
        	{
        		Long childId=rs.getLong(1);
        		childIds.add(childId.toString());
        	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		throw e;
    	}
    	finally {
    		AMConnectionPool.closeStatement(rs);
    	}
    	return childIds;
    }

    public static ArrayList<String> getChildIdsFromParentChildMapper(long parentId) throws Exception {
    PreparedStatement ps = null;
	ResultSet rs = null;
	ArrayList<String> childIds = new ArrayList<>();
    		try {
    			String query = "SELECT PCM.CHILDID FROM AM_PARENTCHILDMAPPER PCM WHERE PARENTID = ?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setLong(1, parentId);
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()) {
					childIds.add(rs.getString(1));
				}
			} catch (Exception e) {
				AMLog.debug("DBUtil :: getChildIdsFromParentChildMapper() :: Exception : "+e.getMessage());
				throw e;
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}   	
	   	return childIds;
    }

    public static boolean isChildType(String attribId)
    {
    	boolean toreturn=false;
    	try
    	{
    		int attType = 0;
			String parentAttId = attribId;
			try {
				String[] attributeDetails = getAttributeDetails(attribId);
				attType = Integer.parseInt(attributeDetails[0]);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			// attType stays 0 when the details lookup fails, so the parent attribute id is then
			// used.
			if(attType!=2) {
				parentAttId = ReportDataUtilities.getParentAttributeID(attribId);		
			}
			
			// True when that id appears as CHILDID in AM_ATTRIBUTESDEPENDENCY for an attribute
			// whose resource type exists in AM_ManagedResourceType.
			ArrayList attList=getRows("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ManagedResourceType,AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE and PARENTID=ATTRIBUTEID and CHILDID="+AMSecurityUtil.parseLongtoStr(parentAttId,false));
    		if(attList!=null && attList.size()>0)
    		{
    			toreturn=true;
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	return toreturn;
    }

    /**
     * Returns the matching child ids as an IN list such as "(10,12)", or null when there are none
     * or on failure. The table name from getMOTableName is placed in the SQL text, and only TYPE
     * is bound.
     */
    public static String getResIdsForSimilarResType(String resType)
    {
    	String toreturn=null;
    	String moTableName = AMSecondaryManagedObjectUtil.getMOTableName(resType);
		try{
			PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT distinct AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER,"+moTableName+" AS MO WHERE MO.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND MO.TYPE=?");
			ps.setString(1, resType);
			ArrayList<String> resList = DBQueryUtil.getRowsForSingleLongColumn(ps);
			if(resList.size() > 0)
			{
				toreturn="("+String.join(",",resList)+")"; // No I18N
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return toreturn;
	}

    /**
	 *  / For a given resourceType, it returns the attributeid for the attribute name passed...!!
	 * @param resourceType
	 * @param attributeName
	 * @return
	 * @throws Exception
	 */
	public static int getAttributeId(String resourceType, String attributeName) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// -1 means no match or a failure; exceptions are printed, not thrown.
		int attributeId = -1;
		try{
			String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTE=?";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, resourceType);
			ps.setString(2, attributeName);
			rs = ps.executeQuery();
			if(rs.next()){
				attributeId = rs.getInt(1);
			}
		}catch(Exception e){e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return attributeId;
	}

	/**
	 * / Returns the attribute name for corresponding attribute id. 
	 * This can be used in case where you want to contruct the display name
	 * for the attribute. 
	 * @param resourceType
	 * @param attributeids
	 * @return
	 * @throws Exception
	 */
	public static ArrayList getAttNamesForAttids(String resourceType,String[]attributeids)throws Exception{
		return getAttNamesForAttids(resourceType, attributeids, false);
	}

	/**
	 * / Returns the attribute name for corresponding attribute id. 
	 * This can be used in case where you want to contruct the display name
	 * for the attribute. 
	 * @param resourceType
	 * @param attributeids
	 * @param isToUppercase : if true. then the attnames will be retured in uppercase.
	 * @return
	 * @throws Exception
	 */
	public static ArrayList getAttNamesForAttids(String resourceType,String[]attributeids, boolean isToUppercase)throws Exception
	{
		ArrayList attnames=new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String quote = "'";
		try
		{
			// Names come back in result-set order, not in attributeids order, and unknown ids are
			// dropped, so the list can be shorter. A null array is caught and yields an empty
			// list.
			String query = "SELECT ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTEID"+DBQueryUtil.getInPreparedStmt(attributeids.length);
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			DBQueryUtil.setStringArrayAsLongValuesInPrepStmt(ps, attributeids, 2);
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
			    if(isToUppercase){
			        attnames.add(rs.getString("ATTRIBUTE").toUpperCase());
			    }else{
			        attnames.add(rs.getString("ATTRIBUTE"));
			    }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
		finally {
		       AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		    }
		return attnames;
	}

	public static HashMap getAttidsForAttnames(String resourceType,String[]attributeNames)throws Exception
	{
		HashMap<String, Integer> attnameid=new HashMap();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			StringBuffer query = new StringBuffer("SELECT ATTRIBUTE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?"); // No i18N
			query.append(" AND ATTRIBUTE IN (");
			// One "?," per name, then the trailing comma is cut, so 3 names give "IN (?,?,?)". At
			// least one name is needed.
			for(String column:attributeNames){
				query.append("?");
				query.append(",");
			}
			query.delete(query.length()-1,query.length());
			query.append(")");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, resourceType);
			for(int i=0;i<attributeNames.length;i++){
				ps.setString(i+2, attributeNames[i]);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				// A name returned twice keeps the last id read.
				attnameid.put(rs.getString("ATTRIBUTE"),rs.getInt("ATTRIBUTEID"));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attnameid;
	}

	/** 
	* Method to get the ResourceId for given resource type.
	* @param resourceTypes : String array containing resourceTypes.
	* @return Long[] of ResouceId's.
	* @throws SQLException
	*/
	public static Long[] getResourceIdForType(String[] resourceTypes) throws SQLException{
		return getResourceIdForType(resourceTypes,null);
	}

	/**
	 * Method to get the ResourceId for given resource type. if resIds is also given then only the given resourceIds will be looked for.
	 * @param resourceTypes : String array containing resourceTypes.
	 * @param resIds : comma separated resourceIds.
	 * @return
	 * @throws SQLException
	 */
	public static Long[] getResourceIdForType(String[] resourceTypes,String resIds) throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Stays null on any failure, while no match gives an empty array. A null or blank resIds
		// adds no id filter. Ids are split on "," without trimming, so " 5" fails to parse and the
		// result is null.
		Long[] resourceIds = null;
		try {
			String[] resIDs = null;
			int resourceIdsLength= 0, resourceTypeLength = resourceTypes.length;
			StringBuilder query = new StringBuilder("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE");
			query.append(DBQueryUtil.getInPreparedStmt(resourceTypeLength));
			if(resIds != null && !"".equals(resIds.trim()) ) {
				query.append(" AND RESOURCEID");
				resIDs = resIds.split(",");
				resourceIdsLength = resIDs.length;
				query.append(DBQueryUtil.getInPreparedStmt(resourceIdsLength));
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for(int i=0;i<resourceTypeLength;i++){
				ps.setString(i+1, resourceTypes[i]);
			}
			// Ids are bound after the types: with 2 types and 3 ids, the types take indexes 1-2
			// and the ids 3-5.
			for(int i=0;i<resourceIdsLength;i++){
				ps.setLong(resourceTypeLength+i+1, Long.parseLong(resIDs[i]));
			}
			rs = AMConnectionPool.executeQuery(ps);
			List<Long> list = new ArrayList<Long>();
			while(rs.next()){
			list.add(rs.getLong("RESOURCEID"));
			}
			resourceIds = list.toArray(new Long[list.size()]);
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getResourceIdForType :: Exception while fetcing the resourceId for the given resource Type: "+resourceTypes+
							  			  " :: ResourceId: "+resIds+". Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceIds;
	}

	/** Method to form the string from the object array with each object id is separated by quote. 
	* @param objects
	* @param quote: if true, each object will be surrounded by single quote.
	* @return String eg: 'Object1','Object2','Object3'
	*/
	public static String getAsCSV(Object[] objects,boolean quote){
		// Null elements are skipped, and a null or empty array gives "". With quote true,
		// {1,null,2} gives "'1','2'".
		if(objects==null || objects.length==0){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(Object o:objects){
			if(o!=null){
				if(quote){
					sb.append('\'').append(o.toString()).append('\'');
				}else{
					sb.append(o.toString());
				}
				sb.append(',');
			}
		}
		// Removes the comma left after the last element. If every element was null the builder is
		// empty and "" is returned.
		if(sb.length()>0 && sb.charAt(sb.length()-1)==','){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}

	public static List<HashMap> getAllMOs(String resourceType) {
		String query = "select RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME from AM_ManagedObject where TYPE=?";
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		List<HashMap> allMOsList = new ArrayList<HashMap>();
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			resultSet = AMConnectionPool.executeQuery(ps);
			// On failure, the rows read so far are returned.
			while(resultSet.next()){
				allMOsList.add(getHashMapfromResultSetRow(resultSet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
		}
		return allMOsList;
	}

	/**
	 * Gives the count for a query.
	 * @param query
	 * @return
	 */
	public static int getCount(String query){
		// The count is the first column of the first row, and 0 when there is no row or on
		// failure.
		int count=0;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			count = getCount(ps);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return count;
	}

	/**
	 * Closes the given statement as well as its result set, so a caller must not reuse ps after
	 * this call. Returns 0 both for an empty result and on any failure.
	 */
	public static int getCount(PreparedStatement ps){
		int count=0;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {				
				count = rs.getInt(1); // return the first column
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return count;
	}

	/**
	 * Maps each HAID to the Process and Service resource ids under it. A resource under several
	 * groups is listed under each.
	 */
	public static HashMap<String,Vector<String>>getAllProcessAndServiceAssociatedToMG()
	{
		String query="SELECT HAID,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.TYPE IN ('Process','Service') AND  AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  AND AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID";
		ResultSet rs=null;
		HashMap<String,Vector<String>> toRet=new HashMap();
		try
		{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String haid=rs.getString(1);
				String resId=rs.getString(2);
				Vector<String> vec=toRet.get(haid);
				if(vec==null)
				{
					vec=new Vector<>();
					toRet.put(haid, vec);
				}
				vec.add(resId);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}

	/**
	 * Builds "select count(*)" plus the text from the first "from" up to the first "order by", and
	 * within that up to the first "group by". The search ignores case, but the kept text keeps its
	 * original case. Example: "SELECT a FROM t WHERE x=1 GROUP BY a ORDER BY a" gives "select
	 * count(*) FROM t WHERE x=1 ". A null query returns null. A query without "from" makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public static String getCountQuery(String query) {
		if(query==null) {
			return null;
		}
		String cloneQuery=query;
		cloneQuery=cloneQuery.toLowerCase();
		String countQuery="";
		int fromIndex=cloneQuery.indexOf("from");
		int orderIndex=cloneQuery.indexOf("order by");
		int lastIndex;
		if(orderIndex!=-1) {
			lastIndex=orderIndex;
		}
		else {
			lastIndex=query.length();
		}
		query=query.substring(fromIndex,lastIndex);
		cloneQuery=query;
		cloneQuery=cloneQuery.toLowerCase();
		// Dropping GROUP BY makes the result count the ungrouped rows, not the groups.
		int groupIndex=cloneQuery.indexOf("group by");
		if(groupIndex!=-1) {
			lastIndex=groupIndex;
		}
		else {
			lastIndex=query.length();
		}
		query=query.substring(0,lastIndex);
		countQuery="select count(*) "+query;
		return countQuery;
	}

	/**
	 * Collects the child ids of the given resource into toreturn.
	 * @param toreturn
	 * @param resourceid
	 */
	public static void getChildIDs(Vector toreturn,String resourceid) {
		// Same as passing false for includeBSG.
		getChildIDs(toreturn, resourceid, false);
	}

	public static void getChildIDs(Vector toreturn,String resourceid, boolean includeBSG) {
		// Passes false for the fourth flag.
		getChildIDs(toreturn, resourceid, includeBSG, false);
	}

    /**
     * Finds the monitor for the type, host and port in the map and returns either an empty list or
     * exactly [resourceId, displayName]. The map keys read are type, os, host, port and url.
     */
    public static ArrayList getResourceidanddspNameForIP(HashMap<String, String> map) {
        ArrayList<String> details = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        String conPort = "";
        String inetPort = "";
        String serverCond = "";
        try {
            String montype = map.get("type");
            String os = map.get("os");
            String host = map.get("host");
            String port = map.get("port");
            String type = "";
            // The CollectData and InetService lookups below compare TARGETADDRESS with this
            // resolved textual address, not with the name the caller passed.
            host = InetAddress.getByName(host).getHostAddress();
            List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
            if (montype.equalsIgnoreCase("Service Monitoring")) {
                montype = "Port-Test";
            }
            if (montype != null) {
                if (montype.equalsIgnoreCase("Java Runtime")) {
                    type = "JDK1.5";
                } else if (montype.equalsIgnoreCase("mysql")) {
                    type = "MYSQL";
                } else {
                    // Linux servers drop through to the HOST lookup below. Any other type must be
                    // conf-supported or UrlMonitor, otherwise the result is empty.
                    if (!montype.equalsIgnoreCase("servers") || !"Linux".equals(map.get("os"))) {
                        if (!confTypesList.contains(montype) && !montype.equalsIgnoreCase("UrlMonitor")) {
                            return details;
                        }
                        String resName = map.get("host");
                        // URL monitors are named by their url entry rather than the host.
                        if (montype.equalsIgnoreCase("UrlMonitor")) {
                            resName = map.get("url");
                        }
                        ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,DISPLAYNAME from AM_ManagedObject where TYPE= ? and RESOURCENAME= ? ");
                        ps.setString(1, montype);
                        ps.setString(2, resName);
                        rs = AMConnectionPool.executeQuery(ps);
                        if (rs.next()) {
                            details.add(rs.getString(1));
                            details.add(rs.getString(2));
                        }
                        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                        // For these types on a non-admin server with a port, the name match is
                        // checked again by port and host in the type's AM_ARGS table. A matching
                        // row replaces index 0 with that row's first column and keeps the display
                        // name. No matching row empties the result, so a name match alone returns
                        // nothing.
                        if (!EnterpriseUtil.isAdminServer() && map.get("port") != null && (montype.equalsIgnoreCase("Ingres") || montype.equalsIgnoreCase("PostgreSQL") || montype.equalsIgnoreCase("Memcached") || montype.equalsIgnoreCase("MongoDB") || montype.equalsIgnoreCase("Redis") || montype.equalsIgnoreCase("Cassandra") || montype.equalsIgnoreCase("Port-Test"))) {
                            String typeId = Constants.getTypeId(montype);


                            try {
                                String confHost = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
                                // Column spelling differs by type. Port-Test uses bare PORT.
                                // Redis, Cassandra and MongoDB use quoted lowercase port. The
                                // others use quoted Port. The quoting from DBQueryUtil keeps the
                                // exact case, so these must match the table definitions.
                                if (!montype.equalsIgnoreCase("Redis") && !montype.equalsIgnoreCase("Cassandra") && !montype.equalsIgnoreCase("MongoDB")) {
                                    if (montype.equalsIgnoreCase("Port-Test")) {
                                        query = "select * from AM_ARGS_" + typeId + " where " + "PORT" + "= ? " + " and " + DBQueryUtil.getSpecialCharToAppend() + confHost + DBQueryUtil.getSpecialCharToAppend() + "= ? ";
                                    } else {
                                        query = "select * from AM_ARGS_" + typeId + " where " + DBQueryUtil.getSpecialCharToAppend() + "Port" + DBQueryUtil.getSpecialCharToAppend() + "= ? " + " and " + DBQueryUtil.getSpecialCharToAppend() + confHost + DBQueryUtil.getSpecialCharToAppend() + "= ? ";
                                    }
                                } else {
                                    query = "select * from AM_ARGS_" + typeId + " where " + DBQueryUtil.getSpecialCharToAppend() + "port" + DBQueryUtil.getSpecialCharToAppend() + "= ? " + " and " + DBQueryUtil.getSpecialCharToAppend() + confHost + DBQueryUtil.getSpecialCharToAppend() + "= ? ";
                                }
                                ps = AMConnectionPool.getPreparedStatement(query);
                                ps.setString(1, map.get("port"));
                                // This binds the host as given in the map, not the resolved
                                // address from the top of the method.
                                ps.setString(2, map.get("host"));
                                rs = AMConnectionPool.executeQuery(ps);
                                if (rs.next()) {
                                    details.remove(0);
                                    details.add(0, rs.getString(1));
                                } else {
                                    details = new ArrayList<>();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                            }
                            return details;
                        }
                        return details;
                    }
                    // Linux servers are found as component HOST, narrowed to rows whose TYPE is
                    // Linux.
                    type = "HOST";
                    serverCond = " and TYPE='Linux'";
                }
                // Only Java Runtime and MySQL also filter by port. CollectData uses APPLNDISCPORT
                // and InetService uses PORTNO. Placeholder 3 is bound only when its clause was
                // appended, so the placeholders and bindings stay in step.
                if (montype.equalsIgnoreCase("Java Runtime") || montype.equalsIgnoreCase("mysql")) {
                    conPort = " and APPLNDISCPORT= ? ";
                    inetPort = " and PORTNO= ?";
                }
                ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject, CollectData where TARGETADDRESS= ? and COMPONENTNAME= ? and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME" + conPort + serverCond);
                ps.setString(1, host);
                ps.setString(2, type);
                if (!conPort.isEmpty()) {
                    ps.setString(3, port);
                }
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    details.add(rs.getString(1));
                    details.add(rs.getString(2));
                }
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);


                // Falls back to InetService only when CollectData gave no row. MySQL is stored
                // there under the type MYSQL-DB-server.
                if (details.isEmpty()) {
                    try {
                        if (montype.equalsIgnoreCase("mysql")) {
                            type = "MYSQL-DB-server";
                        } else if (montype.equalsIgnoreCase("Service Monitoring")) {
                            type = "Port-Test";
                        }
                        ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,DISPLAYNAME from AM_ManagedObject ,InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME and  InetService.TARGETADDRESS= ? and AM_ManagedObject.RESOURCENAME=InetService.NAME and TYPE= ? " + inetPort);
                        ps.setString(1, host);
                        ps.setString(2, type);
                        if (!inetPort.isEmpty()) {
                            ps.setString(3, port);
                        }
                        rs = AMConnectionPool.executeQuery(ps);
                        if (rs.next()) {
                            details.add(rs.getString(1));
                            details.add(rs.getString(2));
                        }
                        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    } catch (Exception ie) {
                        ie.printStackTrace();
                    }
                }
            }
            return details;
        } catch (Exception e) {
            // Any other failure is swallowed, and whatever was collected so far is returned.
            e.getMessage();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return details;
    }

    /**
     * Returns [resourceId, displayName] pairs for every AM_ARGS row of this type whose HostName
     * resolves to host and whose Port equals port as text. Several matches give several pairs, and
     * host must be a textual IP address. An unknown type leaves typeId null, so the second query
     * names AM_ARGS_null.
     */
    public static ArrayList getconfResourceidanddspNameForIP(String host, String port, String type) {
        ArrayList<String> details = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        Integer typeId = null;
        try {
            query = "select TYPEID from AM_MONITOR_TYPES where TYPENAME=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, type);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                typeId = rs.getInt("TYPEID");
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            query = "select arg.RESOURCEID,arg." + DBQueryUtil.getSpecialCharToAppend() + "HostName" + DBQueryUtil.getSpecialCharToAppend() + ",arg." + DBQueryUtil.getSpecialCharToAppend() + "Port" + DBQueryUtil.getSpecialCharToAppend() + ",mo.DISPLAYNAME from AM_ARGS_" + typeId + " arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // Each row does a name lookup. A lookup failure ends the scan, and only the pairs
                // found before it are returned.
                if (InetAddress.getByName(rs.getString("HostName")).getHostAddress().equals(host) && rs.getString("Port").equals(port)) {
                    details.add(rs.getString("RESOURCEID"));
                    details.add(rs.getString("DISPLAYNAME"));
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return details;
    }

    /**
     * Returns the lowest HAID of a group with this name, or "1" when nothing matches or the query
     * fails. Delete URIs containing subgroup/delete search TYPE 1, and all others search TYPE 0.
     */
    public static String getHaid(String name, String uri) {
        ResultSet rs = null;
        String haid = "1";
        String type = "0";
        PreparedStatement ps = null;


        try {
            if (uri.contains("subgroup/delete")) {
                type = "1";
            }
            // This statement is prepared on a connection taken directly, so the finally block
            // closes it explicitly.
            ps = AMConnectionPool.getConnection().prepareStatement("select HAID from AM_HOLISTICAPPLICATION Ha,AM_ManagedObject Mo where Ha.HAID=Mo.RESOURCEID and Ha.TYPE=" + type + " and Mo.RESOURCENAME=?  order by HAID asc");
            ps.setString(1, name);
            rs = ps.executeQuery();
            if (rs.next()) {
                haid = rs.getString("HAID");
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ep) {
                ep.printStackTrace();
            }
        }
        return haid;
    }

    /**
     * Maps ATTRIBUTEID to ATTRIBUTE for the resource type. When isAllAttribute is false, only
     * attributes of the given TYPE are kept. The int is inlined as a quoted literal.
     */
    public static Properties getAttributeDetailsForResourceType(String resourceType, int type, boolean isAllAttribute) {
        Properties toRet = new Properties();
        String query = "SELECT ATTRIBUTEID, ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?";
        if (!isAllAttribute) {
            query = query + " AND TYPE='" + type + "'";
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceType);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String attributeID = rs.getString(1);
                String attributeName = rs.getString(2);
                toRet.setProperty(attributeID, attributeName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }

    /**
     * Copies the configured proxy into both the http and https JVM properties. The domain is set
     * only as http.proxyDomain. The first configured row is used whatever the user.
     */
    public static void enableProxySettings() {
        Hashtable<String, String> prop = getProxyProperties(null);
        if (prop.containsKey("http.proxyHost")) {
            AMLog.logAddOnIntegration("[DEBUG] Enabling Proxy Settings from DBUtil");
            System.setProperty("http.proxyHost", prop.get("http.proxyHost"));
            System.setProperty("https.proxyHost", prop.get("http.proxyHost"));
            System.setProperty("http.proxyPort", prop.get("http.proxyPort"));
            System.setProperty("https.proxyPort", prop.get("http.proxyPort"));
            System.setProperty("http.proxyUser", prop.get("http.proxyUser"));
            System.setProperty("https.proxyUser", prop.get("http.proxyUser"));
            System.setProperty("http.proxyPassword", prop.get("http.proxyPassword"));
            System.setProperty("https.proxyPassword", prop.get("http.proxyPassword"));
            System.setProperty("http.proxyDomain", prop.get("http.proxyDomain"));
        }
    }

    /**
     * Reads only the first row of AM_ProxyServerConfig. A null or empty user reads without the
     * AMUSERNAME filter. No row gives an empty table, which enableProxySettings treats as no
     * proxy.
     */
    public static Hashtable<String, String> getProxyProperties(String user) {
        Hashtable<String, String> toRet = new Hashtable<>();
        String query = "select PROXYHOST, PROXYPORT,PROXYUSERNAME," + DBQueryUtil.decodeBytes("PROXYPASSWORD") + " from AM_ProxyServerConfig";
        boolean filterByUser = user != null && !user.equals("");
        if (filterByUser) {
            query = query + " WHERE AMUSERNAME=?";
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement(query);
            if (filterByUser) {
                ps.setString(1, user);
            }
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String host = rs.getString(1);
                String port = rs.getString(2);
                String userNameWithDomainName = rs.getString(3);
                int length = userNameWithDomainName.length();
                String userName = userNameWithDomainName, domainName = "";
                int index = -1;
                // The user name may carry a domain prefix in the form DOMAIN\\user
                if ((index = userNameWithDomainName.indexOf("\\")) != -1) {
                    domainName = userNameWithDomainName.substring(0, index);
                    userName = userNameWithDomainName.substring(index + 1, length);
                }
                // The decoded password bytes become a String in the platform default charset.
                String password = new String(rs.getBytes(4));


                toRet.put("http.proxyHost", host);
                toRet.put("http.proxyPort", port);
                toRet.put("http.proxyUser", userName);
                toRet.put("http.proxyPassword", password);
                toRet.put("http.proxyDomain", domainName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }

    /**
     * Returns the first matching id as the text of a long, or null when there is no row or on
     * error.
     */
    public static String getResourceIdForResourceName(String resourceName) {
        String toRet = null;
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceName);
            rs = ps.executeQuery();
            if (rs.next()) {
                toRet = String.valueOf(rs.getLong(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toRet;
    }

    public static String getResourceIdForResourceNameAndType(String resourceName, String type) {
        String toRet = null;
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceName);
            ps.setString(2, type);
            rs = ps.executeQuery();
            if (rs.next()) {
                toRet = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toRet;
    }

    /**
     * When isCaseSensitive is true, both sides are lowercased, so the match ignores case. When it
     * is false, the match is exact. The first row's id is returned, or null.
     */
    public static String getResourceIdForResourceName(String resourceName, boolean isCaseSensitive) {
        String toRet = null;
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
        if (isCaseSensitive) {
            query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE LOWER(RESOURCENAME)=LOWER(?)";
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                toRet = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }

    /**
     * Input maps a parent resource id to its child ids. The output maps each parent's resource
     * name to a list of child {Name, Type} maps. It also holds NameVsResourceID (name to id) and
     * MonitorGrpAndSubGroupList (names of HAI rows). Empty input returns an empty table without
     * those two keys.
     */
    public static Hashtable getResourceNamesAndType(Hashtable<String, ArrayList<String>> parentChildResourceEntry) {
        Hashtable toRet = new Hashtable();
        Properties nameVsIDMapper = new Properties();
        ArrayList<String> grpList = new ArrayList<>();
        ResultSet rs = null;
        if (parentChildResourceEntry.isEmpty()) {
            return toRet;
        }
        HashMap<String, HashMap<String, String>> resourceMap = new HashMap<>();
        ArrayList<String> resourceList = new ArrayList<>();
        Enumeration<String> enu = parentChildResourceEntry.keys();
        // Collects each id once across parents and children, so the IN list has no duplicates.
        while (enu.hasMoreElements()) {
            String key = enu.nextElement();
            if (!resourceList.contains(key)) {
                resourceList.add(key);
            }
            ArrayList<String> list = parentChildResourceEntry.get(key);
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i);
                if (!resourceList.contains(id)) {
                    resourceList.add(id);
                }
            }
        }
        ArrayList<String> resourceIdList = new ArrayList<>();
        for (String id : resourceList) {
            // Every id goes through AMSecurityUtil.parseLong before being inlined into the IN
            // list.
            resourceIdList.add(String.valueOf(AMSecurityUtil.parseLong(id)));
        }
        String resourceIds = convertArrayToString(resourceIdList);
        resourceList = null;
        // A null result means no ids, in which case the query is skipped and resourceMap stays
        // empty.
        if (resourceIds != null) {
            String query = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID IN (" + resourceIds + ")";
            try {
                AMConnectionPool.getInstance();
                rs = AMConnectionPool.executeQueryStmt(query);
                ArrayList<HashMap<String, String>> list = null;
                while (rs.next()) {
                    String resourceID = rs.getString(1);
                    String resourceName = rs.getString(2);
                    String type = rs.getString(3);
                    if (!resourceMap.containsKey(resourceID)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Name", resourceName);
                        map.put("Type", type);
                        resourceMap.put(resourceID, map);
                    }
                    if (!nameVsIDMapper.contains(resourceName)) {
                        nameVsIDMapper.setProperty(resourceName, resourceID);
                    }
                    // Only rows of type HAI are listed as groups, each name once.
                    if (!grpList.contains(resourceName) && type.equals("HAI")) {
                        grpList.add(resourceName);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
        }
        Enumeration<String> enu1 = parentChildResourceEntry.keys();
        while (enu1.hasMoreElements()) {
            String key = enu1.nextElement();
            ArrayList<String> resList = parentChildResourceEntry.get(key);
            String resourceName = resourceMap.get(key).get("Name");
            for (int i = 0; i < resList.size(); i++) {
                String resId = resList.get(i);
                ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) toRet.get(resourceName);
                if (list == null) {
                    list = new ArrayList<>();
                    toRet.put(resourceName, list);
                }
                list.add(resourceMap.get(resId));
            }
        }
        toRet.put("NameVsResourceID", nameVsIDMapper);
        toRet.put("MonitorGrpAndSubGroupList", grpList);
        AMLog.debug("toRet =============== " + toRet);
        return toRet;
    }

    /**
     * Joins the entries with commas, for example ["3","7"] gives "3,7". An empty list gives null,
     * not an empty string.
     */
    public static String convertArrayToString(ArrayList<String> resourceList) {
        String toRet = null;
        for (String resource : resourceList) {
            if (toRet == null) {
                toRet = resource;
            } else {
                toRet = toRet + "," + resource;
            }
        }
        return toRet;
    }

    /**
     * Looks up the numeric type id of MongoDB, then reads bvresourceid from that type's AM_ARGS
     * table. Returns null when the type or the row is missing.
     */
    public static String getMongoDBFlashViewID(String resourceid) {
        String bvresID = null;
        String q1 = "select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='MongoDB'";
        int resTypeId = -1;
        AMConnectionPool.getInstance();
        ResultSet rs1 = null;
        ResultSet rs2 = null;


        try {
            rs1 = AMConnectionPool.executeQueryStmt(q1);
            if (rs1.next()) {
                resTypeId = rs1.getInt(1);
            }
            if (resTypeId != -1) {
                // The id is passed through AMSecurityUtil.parseLong before being inlined.
                String q2 = "select bvresourceid from AM_ARGS_" + resTypeId + " where RESOURCEID = " + AMSecurityUtil.parseLong(resourceid);
                AMLog.debug("query 2 = " + q2);
                rs2 = AMConnectionPool.executeQueryStmt(q2);
                if (rs2.next()) {
                    bvresID = rs2.getString(1);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AMLog.debug("bvresid = " + bvresID);
        return bvresID;
    }

    /**
     * Compares hostname and port literally, with no address resolution. The loop keeps going, so
     * the last matching row's id wins.
     */
    public static String getResourceId(String host, String port, String type) {
        String resId = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        Integer typeId = null;
        try {
            query = "select TYPEID from AM_MONITOR_TYPES where TYPENAME=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, type);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                typeId = rs.getInt("TYPEID");
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            query = "select arg.RESOURCEID,arg.hostname,arg.port from AM_ARGS_" + typeId + " arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                if (rs.getString("hostname").equals(host) && rs.getString("port").equals(port)) {
                    resId = rs.getString("RESOURCEID");
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resId;
    }

    public static boolean checkIfRowExists(String tableName, String columnName, Long resourceID, boolean escapeColumn) {
        boolean result = false;
        ResultSet rs = null;
        String query = null;
        if (escapeColumn) {
            query = "SELECT " + columnName + " FROM " + tableName + " WHERE " + columnName + "=" + resourceID;
        } else {
            query = "SELECT " + DBQueryUtil.escapeDBColumn(columnName) + " FROM " + tableName + " WHERE " + DBQueryUtil.escapeDBColumn(columnName) + "=" + resourceID;
        }
        // Limits the query to one row, since only existence matters. Any failure reports false.
        query = DBQueryUtil.getTopNValues(query, 1);
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return result;
    }

    @Deprecated
    public static boolean isParentChildMapped(int parentid, int childid) {
        String q1 = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID = " + parentid + " and CHILDID = " + childid;
        AMConnectionPool.getInstance();
        ResultSet rs1 = null;
        try {
            rs1 = AMConnectionPool.executeQueryStmt(q1);
            if (rs1.next()) {
                return true;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (rs1 != null) {
                    rs1.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isParentChildMapped(Long parentid, Long childid) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        Boolean toReturn = false;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RELATIONSHIPID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=? AND CHILDID=?");
            // A null id fails on unboxing and is logged, giving false.
            ps.setLong(1, parentid);
            ps.setLong(2, childid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                toReturn = true;
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: isParentChildMapped() :: Exception Occured while checking given Resource Id were mapped in AM_PARENTCHILDMAPPER table. Parent Id: " + parentid + " :: Child Id: " + childid + ". Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }

    /**
     * A cache hit returns the stored link as is. A miss reads the table, and a null resourceID
     * fails parsing and falls back to the default URL.
     */
    public static String getSite24x7ReportURL(String resourceID) {
        String reportURL = "http://www.site24x7.com/";
        ResultSet rs = null;
        try {
            if(resourceID != null && resNamemapping.containsKey(resourceID)){
                reportURL = resNamemapping.get(resourceID);
                return reportURL;
            }
            String Query = "select REPORTLINK from AM_AssociatedExternalMonitors where RESID=" + Long.parseLong(resourceID);
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                String link = rs.getString("REPORTLINK");
                if(link == null){
                    return reportURL;
                }else{
                    return link;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return reportURL;
    }

    public static HashMap getsite24x7MonitorsLink(String haid) {
        HashMap map = new HashMap();
        ResultSet rs = null;
        try {
            // Each mapped child is linked to the in-application report action by its resource id,
            // not to the stored REPORTLINK.
            String sql = "select AM_ManagedObject.RESOURCEID, AM_AssociatedExternalMonitors.REPORTLINK from AM_PARENTCHILDMAPPER,AM_AssociatedExternalMonitors,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID='" +AMSecurityUtil.parseLong(haid, false)+ "' and AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExternalMonitors.RESID and AM_AssociatedExternalMonitors.RESID=AM_ManagedObject.RESOURCEID";
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                String reportURL = "/extDeviceAction.do?method=site24x7Reports&resourceid="+rs.getString("RESOURCEID");
                map.put(rs.getString("RESOURCEID"), reportURL);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return map;
    }

    public static HashMap getAllsite24x7MonitorsLink() {
        HashMap map = new HashMap();
        ResultSet rs = null;
        try {
            String sql = "select RESID,REPORTLINK from  AM_AssociatedExternalMonitors";
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                String reportURL = "/extDeviceAction.do?method=site24x7Reports&resourceid="+rs.getString("RESID");
                map.put(rs.getString("RESID"), reportURL);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return map;
    }

    /**
     * A cache hit answers without a query. A miss, a non-numeric id or a query failure ends in the
     * database answer or false.
     */
    public static boolean isSite24x7Monitor(String resId){
        if(resNamemapping.containsKey(resId)){
            return true;
        }
        boolean site24X7Monitor = false;
        ResultSet rs = null;
        try {
            String Query = "select RESID from AM_AssociatedExternalMonitors where RESID=" + Long.parseLong(resId);
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return site24X7Monitor;
    }

    /**
     * Fills both caches from AM_AssociatedExternalMonitors: PRODUCTID maps to RESOURCENAME to
     * RESID, and RESID maps to REPORTLINK. Entries are only added or overwritten, never removed,
     * so rows deleted since an earlier load stay cached. Both maps must be non-null before this
     * runs.
     */
    public static void loadassoExternalMonitors() {
        ResultSet rs = null;
        String Query = "select RESID,RESOURCENAME,PRODUCTID,REPORTLINK from AM_AssociatedExternalMonitors";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                HashMap<String, String> mdetail = new HashMap<String, String>();
                if (assoExternalMonitors.containsKey(rs.getString("PRODUCTID"))) {
                    mdetail = assoExternalMonitors.get(rs.getString("PRODUCTID"));
                }
                // A resource name repeated within one product keeps only the RESID of the row read
                // last.
                mdetail.put(rs.getString("RESOURCENAME"), rs.getString("RESID"));
                resNamemapping.put(rs.getString("RESID"), rs.getString("REPORTLINK"));
                assoExternalMonitors.put(rs.getString("PRODUCTID"), mdetail);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static HashMap monitorGroupList(boolean toLowerCase) {
        return monitorGroupList(toLowerCase, null);
    }

    public static HashMap monitorGroupList(boolean toLowerCase, HttpServletRequest request) {
        HashMap<String, String> mgList = new HashMap<String, String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo  where mo.resourceid=ha.haid and ha.type=0");
            // For a privileged user the plain list is replaced by one limited to groups whose
            // owner matches the remote user; type 0 is bound as a parameter there.
            if (request != null && Constants.isPrivilegedUser(request)) {
                ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo ,AM_HOLISTICAPPLICATION_OWNERS as own, AM_UserPasswordTable as pass where mo.resourceid=ha.haid and ha.haid=own.HAID and own.OWNERID=pass.USERID AND pass.USERNAME=? and ha.type=?");
                ps.setString(1, request.getRemoteUser());
                ps.setLong(2, 0);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Duplicate display names, or names equal after lowercasing, collapse to the
                // resource id read last. A null DISPLAYNAME with lowercasing ends the loop and
                // returns the entries read so far.
                String dispName = toLowerCase ? rs.getString("DISPLAYNAME").toLowerCase() : rs.getString("DISPLAYNAME");
                mgList.put(dispName, rs.getString("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return mgList;
    }

    /**
     * Keys are lowercased URL monitor display names. SUBGROUP is the direct parent, and MAINGROUP
     * is that parent's own parent when the outer join finds one. A monitor under several parents
     * keeps only the last row.
     */
    public static HashMap urlmonitorGroupList() {
        HashMap<String, HashMap> urlmgList = new HashMap();
        ResultSet rs = null;
        String Query = "select Mo.DISPLAYNAME, Mp.PARENTID as MGID,Mp1.PARENTID as MGID1"
                + " from AM_ManagedObject Mo "
                + "join AM_PARENTCHILDMAPPER  Mp on Mo.RESOURCEID=Mp.CHILDID and Mo.TYPE in ('UrlMonitor','UrlSeq') "
                + "join AM_ManagedObject  M1 on M1.RESOURCEID = PARENTID "
                + "left outer join AM_PARENTCHILDMAPPER  Mp1 on Mp1.CHILDID=Mp.PARENTID "
                + "left outer join AM_HOLISTICAPPLICATION HA  on Mp1.PARENTID=HA.HAID and HA.type=0 "
                + "left outer join AM_ManagedObject  M2 on  M2.RESOURCEID=Mp1.PARENTID";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                HashMap<String, String> list = new HashMap<String, String>();
                // Columns are read by position: 1 is DISPLAYNAME, 2 is MGID, 3 is MGID1.
                if (rs.getString(3) != null) {
                    list.put("MAINGROUP", rs.getString(3));
                }
                list.put("SUBGROUP", rs.getString(2));
                urlmgList.put(rs.getString(1).toLowerCase(), list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return urlmgList;
    }

    public static int parseResponseTime(String resTime) {
        int responseTime = -1; //If  there is an error in parsing we have to assign -1 as the response time, because 0 may consider as a right value.
        try {
            // Keeps the text before the last "ms" and trims it, e.g. "120 ms" gives 120. Text
            // without "ms" or a null argument throws inside the try and gives -1.
            resTime = resTime.substring(0, resTime.lastIndexOf("ms"));
            responseTime = Integer.parseInt(resTime.trim());
        } catch (NumberFormatException e) {
            AMLog.debug("parseResponseTime Error " + e.getMessage());
        } catch (Exception e) {
            AMLog.debug("parseResponseTime Error " + e.getMessage());
        }
        return responseTime;
    }

    public static boolean isAlreadyPresent(String monitorname) {
        // Starts as true, so a query failure reports the type as present. LIKE lets wildcards in
        // monitorname match several types.
        boolean present = true;
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
        try {
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setString(1, monitorname);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                AMLog.debug("monitor is present");
            } else {
                present = false;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
        	try {
	        	rs.close();
	        }catch(Exception e) {
	        	e.printStackTrace();
	        }
        	AMConnectionPool.closePreparedStatement(ps);
        }

        return present;
    }

    /* Getting each Monitor type's AMCreated value */
    public static HashMap<String, String> getAmcreatedMap() {
    	HashMap<String, String> amcreatedMap = new HashMap<String, String>();
    	String amcreatedQuery = "SELECT TYPENAME,AMCREATED FROM AM_MONITOR_TYPES ";
    	ResultSet rs = null;
    	try {
    		rs = AMConnectionPool.executeQueryStmt(amcreatedQuery);
    		while(rs.next()) {
    			amcreatedMap.put(rs.getString(1),rs.getString(2));
    		}
    	} catch(Exception e) {
    		AMLog.debug(e.getMessage());
    	} finally {
    		try {
    			rs.close();
    		}catch (Exception e) {
    			AMLog.debug(e.getMessage());
			}
    	}
    	return amcreatedMap;
    }

    /**
     * Properties rejects null values, so the availability and health ids must resolve for this
     * type or this throws; only the response time id may be absent.
     */
    public static Properties getCommonAttributes(String resourcetype) {
        Properties essentialProps = new Properties();
        String availId = AMAttributesCache.getAvailabilityId(resourcetype);
        String healthId = AMAttributesCache.getHealthId(resourcetype);
        String resTimeId = AMAttributesCache.getResponseTimeId(resourcetype);
        essentialProps.setProperty("Availability", availId);
        essentialProps.setProperty("Health", healthId);
        if (resTimeId != null) {
            essentialProps.setProperty("ResponseTime", resTimeId);
        }
        return essentialProps;
    }

    public static boolean isCustomMonitor(String monitorType){
		ResultSet result=null;
		PreparedStatement ps=null;
		String query="SELECT AMCREATED FROM AM_MONITOR_TYPES where TYPENAME=?";
		try {
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, monitorType);
			result=AMConnectionPool.executeQuery(ps);
			// True only when the type exists and AMCREATED equals "no" in any case; an unknown
			// type or a failure gives false.
			if(result.next()){
				if("no".equalsIgnoreCase(result.getString("AMCREATED"))){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
    		AMConnectionPool.closeResultSet(result);
    		AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
       
	}

    /**
     * Resolving a child id runs outside the try, so a non-numeric resourceid throws to the caller
     * here instead of returning false.
     */
    public static boolean isCustomMonitor(String resourceid, boolean isChildResource) {
    	String resId = isChildResource ? String.valueOf(getParentIdForChildMo(Long.valueOf(resourceid))) : resourceid;
    	ResultSet result = null;
        try { 
            // Matches only Script Monitor types with AMCREATED 'NO'; for a child resource the
            // parent's id is tested.
            String query = "SELECT * FROM AM_ManagedObject,AM_MONITOR_TYPES WHERE resourceid=" + AMSecurityUtil.parseLong(resId) + " and TYPE=TYPENAME AND BASETYPE='Script Monitor' and AMCREATED = 'NO'";
            result = AMConnectionPool.executeQueryStmt(query);
            while (result.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if(result != null) {
        		AMConnectionPool.closeResultSet(result);
        	}
        }
        return false;
    }

    public static boolean isConfMonitorPresent(String monitorname) {
        // Starts as true, so a query failure reports the type as present; the match on TYPENAME is
        // exact.
        boolean present = true;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String qry = "select * from AM_MONITOR_TYPES where TYPENAME=?";
            ps  = AMConnectionPool.getPreparedStatement(qry);
            ps.setString(1, monitorname);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                AMLog.debug("monitor is present");
            } else {
                present = false;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return present;
    }

    public static boolean isValidMonitorType(String monType) {
        boolean isValidType = false;
        String query ="select * from AM_ManagedResourceType WHERE RESOURCETYPE=?"; // No I18N
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {            
            // Checks run from the in-memory configuration, to the constant array, to the table, so
            // the database is queried only when both earlier checks miss. Any failure gives false.
            if(ConfMonitorConfiguration.getInstance().isConfMonitor(monType)){
                isValidType = true;
            }else if(Arrays.asList(Constants.resourceTypes_array).contains(monType)){
                isValidType = true;                
            }else{
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, monType);
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()){
                    isValidType = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return isValidType;
    }

    /*
     * Avoids calling refresh when the view maintenance page is opened.
     */
    public static boolean toRefresh(String method) {
        boolean value = true;
        if (method != null && method.equals("viewMaintenanceTask")) {
            value = false;
        }
        return value;
    }

    public static int getDCStarted(int resourceid) {
        AMConnectionPool.getInstance();
        String moQuery = "select DCSTARTED from AM_ManagedObject where RESOURCEID=" + resourceid;
        ResultSet rs = null;
        int dcStarted = 0;
        try {
            rs = AMConnectionPool.executeQueryStmt(moQuery);
            // Returns 0 when the resource has no row or the query fails.
            if (rs.next()) {
                dcStarted = rs.getInt("DCSTARTED");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return dcStarted;
    }

    public static String uniqueTimeString() {
        String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        Calendar rightNow = Calendar.getInstance();
        // Parts are not zero-padded, so 9:05:03 becomes "9_5_3", and two calls in the same second
        // give the same string.
        String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] + "_" + rightNow.get(Calendar.DAY_OF_MONTH) + "_"
                + rightNow.get(Calendar.YEAR) + "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "_"
                + rightNow.get(Calendar.MINUTE) + "_" + rightNow.get(Calendar.SECOND);
        return uniqueTimeStr;
    }

    public static Properties getConfMonitorDetails(int resourceid) {
        Properties monitorProps = new Properties();
        ResultSet set=null;
        try{
            String query="select mo.RESOURCENAME,mo.TYPE,mo.DISPLAYNAME,mt.TYPEID from AM_ManagedObject mo, AM_MONITOR_TYPES mt where mo.TYPE=mt.TYPENAME and  mo.RESOURCEID="+resourceid;
            set = AMConnectionPool.executeQueryStmt(query);
            // No matching row leaves the Properties empty. A null column makes setProperty throw,
            // which leaves only the entries set before it.
            if(set.next()){
                monitorProps.setProperty("RESOURCENAME", set.getString("RESOURCENAME"));
                monitorProps.setProperty("TYPE", set.getString("TYPE"));
                monitorProps.setProperty("TYPEID", set.getString("TYPEID"));
                monitorProps.setProperty("DISPLAYNAME", set.getString("DISPLAYNAME"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set);
        }
        return monitorProps;
    }

    /*Added to get another identifier to uniquely identify the infrastructure
     *objects along with keyproperty name.*/
    public static String getUniqueName(String objectName) {
        String uniqueName = "";
        try {
            ObjectName obj = new ObjectName(objectName);
            uniqueName = obj.getKeyProperty("name");
            try {
                if (obj.getDomain().equals("jboss.management.local") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
                    String webmodule = obj.getKeyProperty("WebModule");
                    uniqueName += "_/" + webmodule.substring(0, webmodule.lastIndexOf("."));
                } else if (obj.getDomain().equals("jboss.web") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
                    String webmodule = obj.getKeyProperty("WebModule");
                    uniqueName += "_" + webmodule.substring(webmodule.lastIndexOf("/"));
                } else if (obj.getDomain().equals("jboss.j2ee") && obj.getKeyProperty("service").equalsIgnoreCase("ejb3")) {
                    String webmodule = obj.getKeyProperty("jar");
                    uniqueName += "_" + webmodule;
                }
            } catch (Exception e) {
                AMLog.debug("Can't get another identifier to add with keyproperty name." + objectName + " Error " + e.getMessage());
            }
            AMLog.info("Got unique name for the objectname " + uniqueName + " " + objectName);
        } catch (Exception e) {
            uniqueName = null;
            e.printStackTrace();
        }
        return uniqueName;
    }

    public static HashMap getResourceInfoForMonitorType(String monitorName) {
        String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
        HashMap<String, String> moresourceProps = new HashMap<String, String>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setString(1, monitorName);
            rs = AMConnectionPool.executeQuery(ps);
            // Every matching row overwrites "baseid", so with a LIKE pattern the first column of
            // the last row wins. No match returns an empty map.
            while (rs.next()) {
                moresourceProps.put("baseid", rs.getInt(1) + "");
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil ::Problem with fetching resource information from AM_ManagedResourceType");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return moresourceProps;
    }

    /**
     * Keys must be numeric resource id strings and values HashMaps. Nothing is caught here, so a
     * bad key stops the loop after earlier entries were already inserted.
     */
    public static void insertHostConfigurationDetails(Map confdetails, long coltime) {
        Set set = confdetails.keySet();
        Iterator i = set.iterator();
        int l=0;
        while (i.hasNext()) {
            String strResId = (String) i.next();
            Map h = (HashMap) confdetails.get(strResId);
            insertHostConfigurationDetails(h,Integer.parseInt(strResId), coltime, true);
        }
    }

    /**
     * This method will insert/update any configuration data in the db(in case if it is first time
     * otherwise it will udate the Host Config details ) and then will call CI rule
     *
     * @param confdetails Map which contain configuration data which have to be inserted into db.
     *
     * @param resid ResourceId of the resource for which the details should be inserted
     *
     * @param coltime Collectiontime when the data is collected.
     *
     * @param checkDiskInfo whether the keys of confdetails have to be mapped through type3Attributes.
     *
     */
    public static void insertHostConfigurationDetails(Map confdetails, int resid, long coltime, boolean checkDiskInfo) {
    	// confdetail holds the pending attribute-id to value pairs. Entries are removed as they
    	// match or replace a stored row, so after the scan it holds only attributes that still
    	// need a new row.
    	Map confdetail = new HashMap();
        ResultSet rs = null;
        PreparedStatement toinsert = null;
        PreparedStatement toupdate = null;
        boolean firsttime = true;
        String confvalue = null;
        String confkey = null;
        String query = null;
        HashMap<String, String> updatedDetailsMap = new HashMap();
        boolean updateCI = false;
        try {

            if (checkDiskInfo) {

                Set set = confdetails.entrySet();
                Iterator i = set.iterator();
                int l = 0;
                while (i.hasNext()) {
                    Map.Entry me = (Map.Entry) i.next();
                    String confkeys = (String) me.getKey();
 // Only keys present in type3Attributes are kept, stored under their mapped name. Other keys are
 // dropped. A null type3Attributes throws, and the outer catch absorbs it.
 if (type3Attributes.containsKey(confkeys)) {
                        confdetail.put((String) type3Attributes.get(confkeys), (String) confdetails.get(confkeys));
                        l++;

                    }

                }

            } else {
                // The map is cloned so the removals below leave the caller's map untouched. The
                // cast requires a HashMap, or the outer catch ends the method with nothing queued.
                confdetail = (HashMap) ((HashMap) confdetails).clone();

            }


            toinsert = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values(?,?,?,1,?)");
            toupdate = AMConnectionPool.getConnection().prepareStatement("update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=? and ATTRIBUTEID=? and COLLECTIONTIME=? and LATEST=1");

            query = "select * from AM_HOST_CONFIG_INFO where LATEST=1 and RESOURCEID=" + resid;

            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                long collectionTime = rs.getLong("COLLECTIONTIME");
                // This parse is outside the inner try, so a non-numeric ATTRIBUTEID ends the whole
                // scan through the outer catch.
                int attributeId = Integer.parseInt(rs.getString("ATTRIBUTEID"));
                // firsttime stays true only when the resource has no LATEST=1 rows at all.
                firsttime = false;
                try {

                    if ((rs.getString("ATTRIBUTEID") != null) && confdetail.containsKey(rs.getString("ATTRIBUTEID"))) {

                        // The comparison ignores case, so a value that differs only in letter case
                        // counts as unchanged and no new row is written.
                        if (String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID"))).equalsIgnoreCase(rs.getString("CONFVALUE"))) {
                            confdetail.remove(rs.getString("ATTRIBUTEID"));
                        } else {

                            toupdate.setInt(1, resid);
                            toupdate.setInt(2, attributeId);
                            toupdate.setLong(3, collectionTime);
                            toupdate.addBatch();
                            
                            // The same reset is also passed to EnterpriseUtil as a literal
                            // statement.
                            EnterpriseUtil.addUpdateQueryToFile("update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + attributeId + " and COLLECTIONTIME=" + collectionTime + " and LATEST=1");
						
                            updateCI = true;

                            confvalue = String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID")));
                            confkey = rs.getString("ATTRIBUTEID");

                            // On MySQL, backslashes are doubled before binding. For example,
                            // C:\temp is stored as C:\\temp.
                            if (DBQueryUtil.getDBType().equals("mysql")) {
                                confvalue = FormatUtil.findReplace(confvalue, "\\", "\\\\");
                                confkey = FormatUtil.findReplace(confkey, "\\", "\\\\");
                            }

                            toinsert.setInt(1, resid);
                            toinsert.setInt(2, Integer.parseInt(confkey));
                            toinsert.setString(3, confvalue);
                            toinsert.setLong(4, coltime);
                            toinsert.addBatch();

                            // The attribute is removed so the insert loop below does not add it a
                            // second time.
                            confdetail.remove(rs.getString("ATTRIBUTEID"));
                            // The finally block splits this key on "_" and reads the resource id,
                            // then the attribute id, so the key must keep that shape.
                            updatedDetailsMap.put(getCacheKey(resid, attributeId), confvalue);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // Every attribute left here has no latest row and is inserted. On the first call that
            // is every entry.
            if (firsttime || (confdetail.size() > 0)) {
                Iterator it = confdetail.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    confkey = String.valueOf(pairs.getKey());
                    confvalue = String.valueOf(pairs.getValue());
                    if (DBQueryUtil.getDBType().equals("mysql")) {
                        confkey = FormatUtil.findReplace(confkey, "\\", "\\\\");
                        confvalue = FormatUtil.findReplace(confvalue, "\\", "\\\\");
                    }
                    toinsert.setInt(1, resid);
                    toinsert.setInt(2, Integer.parseInt(confkey));
                    toinsert.setString(3, confvalue);
                    toinsert.setLong(4, coltime);
                    toinsert.addBatch();
                    updatedDetailsMap.put(getCacheKey(resid, Integer.parseInt(confkey)), confvalue);
                }
                // This is also set when firsttime is true and confdetail is empty, so the first
                // call for a resource always schedules a CI update.
                updateCI = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        finally {
            // The update batch must run before the insert batch. The update matches on the old
            // row's COLLECTIONTIME, so if coltime equals it, running the inserts first would also
            // reset the new row to LATEST=0.
            try {
                toupdate.executeBatch();
                toupdate.clearBatch();
                toinsert.executeBatch();
                toinsert.clearBatch();
                // The cache is refreshed only after both batches ran. If either batch throws, the
                // cache is left alone and the statements below are not closed.
                for (Map.Entry<String, String> pair : updatedDetailsMap.entrySet()) {
                    String[] key = pair.getKey().split("_");
                    updateHostConfigAttrValueInCache(Long.parseLong(key[0]), Integer.parseInt(key[1]), pair.getValue());
                }
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(toinsert);
                AMConnectionPool.closePreparedStatement(toupdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The CI update depends only on whether a change was detected, not on whether the
            // batches succeeded.
            if (updateCI) {
                updateCIUsingScheduler(resid);
            } else {
                AMLog.logAddOnIntegration("DBUtil.insertHostConfigurationDetails(): No changes in Host Configuration details for resourceid : " + resid + ". Hence skipping CI update.");
            }
        }
    }

    /**
     * This method used to get all the table names of the APM database schema, in lower case.
     *
     * @return List of the table names, or null if the database name is not available.
     *
     */
    public static List<String> getAPMTablesFromSchema() {
        ResultSet rs = null;
        List<String> aListTables = null;
        try {
            String dataBaseName = getDatabaseName();
            // Returns null rather than an empty list when the database name is unknown.
            if (dataBaseName == null || dataBaseName.length() == 0) {
                return aListTables;
            }
            aListTables = new ArrayList<String>();
            // For other database types this default query is not filtered by schema, so it lists
            // tables from every schema.
            String allTablesQuery = "SELECT table_name FROM information_schema.tables";
            if (DBQueryUtil.isPgsql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMysql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_SCHEMA)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMssql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            }
            rs = AMConnectionPool.executeQueryStmt(allTablesQuery);
            while (rs.next()) {
                // Names are trimmed and lower-cased so callers can compare them without regard to
                // case.
                String s1 = rs.getString(1).trim();
                s1 = s1.toLowerCase();
                aListTables.add(s1);
            }
        } catch (Exception ex) {
            AMLog.debug("DBUti:Error while getting the APM tables from information schema  " + ex.toString());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return aListTables;
    }

    public static void updateType(String monitorType, String tableName, Integer[] resourceIDs) {
        PreparedStatement updateMO = null;
        // For example, monitorType "Foo" and tableName "DISK" give "Foo_DISK_ROW".
        String resType = monitorType + "_" + tableName + "_" + "ROW";

        try {
            String updateMOQuery = "UPDATE AM_ManagedObject set TYPE=? WHERE RESOURCEID=?";

            updateMO = AMConnectionPool.getConnection().prepareStatement(updateMOQuery);
            // Each element is unboxed, so a null id throws and no rows are updated.
            for (int resId : resourceIDs) {
                updateMO.setString(1, resType);
                updateMO.setInt(2, resId);
                updateMO.addBatch();
            }
            updateMO.executeBatch();
            updateMO.clearBatch();
            
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("DBUtil : Exception while updating AM_ManagedObject");
        }
        finally {
            try {
                updateMO.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String truncatePGSQLTableNameToMaxAllowedSize(String tableName) {
        // 63 is the PostgreSQL identifier length limit. Names for other databases are returned
        // unchanged.
        if (tableName != null && tableName.length() > 63 && DBQueryUtil.isPgsql()) {
            tableName = tableName.substring(0, 63);
        }
        return tableName;
    }

    public static boolean isTableExists(String tableName) {
        // skipError defaults to true, so a lookup failure reports the table as existing.
        return isTableExists(tableName, true);
    }

    public static boolean isTableExists(String tableName, boolean skipError) {
        boolean isExist = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // This matches the name in any schema, ignoring case.
        String query = "SELECT TABLE_NAME from INFORMATION_SCHEMA.TABLES where lower(TABLE_NAME)=?";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, tableName.trim().toLowerCase());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isExist = true;
            }
        } catch (Exception e) {
            // With skipError, an error counts as "exists". Without it, the method returns false.
            if (skipError) {
                isExist = true;
                AMLog.debug("DBUtil :: isTableExists : Exception occur in finding table from Information_Schema with error : " + e.getMessage());
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isExist;
    }

    public static String getDatabaseName() {
        String dataBaseName = null;
        try {
            // The method is found by reflection and is static, so the invoke target is ignored.
            // Any Throwable gives null.
            dataBaseName = (String) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[]{});
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return dataBaseName;
    }

    public static Properties getCredentialColumnsForConf(ArrayList<String> args) {
        Properties returnProps = new Properties();
        try {
            for (String eachArg : args) {
                // The stored value is the argument itself in its own case. For example, "UserName"
                // gives USERNAME=UserName.
                if (eachArg.equalsIgnoreCase("username")) {
                    returnProps.setProperty("USERNAME", eachArg);
                } else if (eachArg.equalsIgnoreCase("password")) {
                    returnProps.setProperty("PASSWORD", eachArg);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return returnProps;
    }

    public static Properties getAMHostInfo(String resourceid) {
        Properties hostProps = new Properties();
        String mode = null;
        ResultSet rs = null;
        String detailsquery = "SELECT *," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITYSTRING, " + DBQueryUtil.decodeBytes("AUTHPASSWORD") + " AS AUTHPASSWORDSTRING, " + DBQueryUtil.decodeBytes("PRIVPASSWORD") + " AS PRIVPASSWORDSTRING" +
                " FROM AM_HOSTINFO WHERE RESOURCEID=" + Long.parseLong(resourceid);
        try {
            rs = AMConnectionPool.executeQueryStmt(detailsquery);
            if (rs.next()) {
                mode = rs.getString("MODE");
                // Properties rejects null values, so a NULL MODE, TIMEOUT or v3 column throws
                // NullPointerException out of this method.
                hostProps.setProperty("MODE", mode);
                hostProps.setProperty("SNMPPORT", String.valueOf(rs.getInt("SNMPPORT")));
                String snmpVersion = rs.getString("SNMPVERSION");
                // Only "v3" copies the USM fields. Any other or missing version is reported as v2
                // with the community string.
                if (snmpVersion != null && snmpVersion.equalsIgnoreCase("v3")) {
                    hostProps.setProperty("SNMPVERSION", snmpVersion);
                    hostProps.setProperty("SNMPUserName", rs.getString("USERNAME"));
                    hostProps.setProperty("contextName", rs.getString("CONTEXTNAME"));
                    hostProps.setProperty("securityLevel", rs.getString("SECURITYLEVEL"));
                    hostProps.setProperty("authProtocol", rs.getString("AUTHPROTOCOL"));
                    hostProps.setProperty("privProtocol", rs.getString("PRIVPROTOCOL"));
                    // On PostgreSQL the decoded passwords arrive as bytes and are turned into text
                    // with the platform default charset.
                    if (DBQueryUtil.isPgsql()) {
                        if (rs.getBytes("AUTHPASSWORDSTRING") != null) {
                            hostProps.setProperty("authPassword", new String(rs.getBytes("AUTHPASSWORDSTRING")));
                        }
                        if (rs.getBytes("PRIVPASSWORDSTRING") != null) {
                            hostProps.setProperty("privPassword", new String(rs.getBytes("PRIVPASSWORDSTRING")));
                        }
                    } else {
                        hostProps.setProperty("authPassword", rs.getString("AUTHPASSWORDSTRING"));
                        hostProps.setProperty("privPassword", rs.getString("PRIVPASSWORDSTRING"));
                    }
                } else {
                    hostProps.setProperty("SNMPVERSION", "v2");
                    hostProps.setProperty("SNMPCOMMUNITY", rs.getString("SNMPCOMMUNITYSTRING"));
                }

                hostProps.setProperty("TELNETPORT", String.valueOf(rs.getInt("TELNETPORT")));
                hostProps.setProperty("port", String.valueOf(rs.getInt("TELNETPORT")));
                hostProps.setProperty("TIMEOUT", rs.getString("TIMEOUT"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return hostProps;
    }

    public static Properties getXenResourcePoolDetailsForHaid(String resourceId) {
        // Stays null unless the id is a group with GROUPTYPE 1013.
        Properties poolProps = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT RESOURCENAME, DISPLAYNAME, DESCRIPTION, DCSTARTED, GROUPTYPE FROM AM_ManagedObject,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID=? AND GROUPTYPE='1013'";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resourceId));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                poolProps = new Properties();
                poolProps.setProperty("RESOURCENAME", rs.getString(1));
                poolProps.setProperty("DISPLAYNAME", rs.getString(2));
                String description = rs.getString(3);
                // The literal "null" is treated like SQL NULL, matching the text that
                // getPropertiesList stores for NULL columns.
                poolProps.setProperty("DESCRIPTION", ((description == null) || description.equals("null")) ? "" : description);
                poolProps.setProperty("DCSTARTED", rs.getString(4));
                poolProps.setProperty("GROUPTYPE", rs.getString(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return poolProps;
    }

    /**
     * Generate the ArrayList of the prepared statement passed to it, and
     * every value is Properties object and every property is
     * column name and it's value pair.
     *
     * @param ps SELECT statement which need to be executed.
     *
     * @return ArrayList contain the row as Properties object.
     *
     */
    public static ArrayList getPropertiesList(PreparedStatement ps) {
        AMConnectionPool.getInstance();
        ResultSet set = null;
        ArrayList v = new ArrayList();
        try {
            set = AMConnectionPool.executeQuery(ps);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            String[] columnNames = new String[columncount];
            // JDBC columns are numbered from 1. If two columns share a name, the later value
            // overwrites the earlier one in each row.
            for (int i = 1; i <= columnNames.length; i++) {
                columnNames[i - 1] = metadata.getColumnName(i);
            }
            while (set.next()) {
                Properties row = new Properties();
                for (int i = 1; i <= columncount; i++) {
                    String name = set.getString(i);
                    // Properties cannot hold null, so SQL NULL is stored as the string "null".
                    if (name == null) {
                        name = "null";
                    }
                    row.setProperty(columnNames[i - 1], name);
                }
                v.add(row);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The caller's statement is closed here, so it cannot be run again.
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
        return v;
    }

    /**
     * Generate the ArrayList of the query passed to it, and
     * every value is Properties object and every property is
     * column name and it's value pair.
     *
     * @param query SELECT query which need to be executed.
     *
     * @return ArrayList contain the row as Properties object.
     *
     */
    public static ArrayList getPropertiesList(String query) {
        AMConnectionPool.getInstance();
        ResultSet set = null;
        ArrayList v = new ArrayList();
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            String[] columnNames = new String[columncount];
            for (int i = 1; i <= columnNames.length; i++) {
                columnNames[i - 1] = metadata.getColumnName(i);
            }
            while (set.next()) {
                Properties row = new Properties();
                for (int i = 1; i <= columncount; i++) {
                    String name = set.getString(i);
                    if (name == null) {
                        name = "null";
                    }
                    row.setProperty(columnNames[i - 1], name);
                }
                v.add(row);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                // Only the result set is closed here. If the query failed, set is null and this
                // close throws, which the catch absorbs.
                set.close();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return v;

    }

    public static ArrayList<String> getReportEnabledAttributes(ArrayList attributeIds) {
        ArrayList<String> reportsEnabledIds = new ArrayList<String>();
        StringBuilder attributesBuilder = new StringBuilder();
        try {
            for (int i = 0; i < attributeIds.size(); i++) {
                // Each id is passed through AMSecurityUtil.getLongArrayasString and followed by a
                // comma.
                attributesBuilder.append(AMSecurityUtil.getLongArrayasString("" + attributeIds.get(i))).append(",");
            }
            // substring drops the trailing comma. An empty attributeIds gives substring(0, -1),
            // which throws, so an empty list is returned.
            reportsEnabledIds = getRowsForSingleColumn("select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ATTRIBUTEID IN (" + attributesBuilder.toString().substring(0, attributesBuilder.length() - 1) + ") and REPORTS_ENABLED=1 and ISARCHIVEING=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportsEnabledIds;
    }

     public static Properties getAnyConditionValueForAttributes(ArrayList attributeIds) {
        Properties props = new Properties();
        try {
            Vector ids = new Vector(attributeIds);
            // Rows whose ANYCONDITIONVALUE is 1 are left out. If a RESOURCEID repeats, the last
            // row wins.
            ArrayList<ArrayList> configuredIds = DBUtil.getRows("select RESOURCEID,ANYCONDITIONVALUE from AM_RCARULESMAPPER where " + getCondition("ATTRIBUTE", ids) + " and ANYCONDITIONVALUE <> 1");
            for (ArrayList<String> configuredId : configuredIds) {
                props.setProperty(configuredId.get(0), configuredId.get(1));
            }                                                                                        
        } catch (Exception e) {
            e.printStackTrace();
        }
        return props;
    }

    public static void updateAnyConditionValueForAttributes(Properties props){
        PreparedStatement ps = null;
        try {
             ps = AMConnectionPool.getPreparedStatement("update AM_RCARULESMAPPER set ANYCONDITIONVALUE = ? where RESOURCEID = ?");
             // keys() skips default properties. Both key and value must parse as int, or the batch
             // is abandoned before it runs.
             for (Enumeration enumKeys = props.keys(); enumKeys.hasMoreElements();){
                String key = (String) enumKeys.nextElement();
                ps.setInt(1, Integer.parseInt(props.getProperty(key)));
                ps.setInt(2, Integer.parseInt(key));
                ps.addBatch();
            }
            // An empty props never executes the statement.
            if(!props.isEmpty()){
                AMConnectionPool.executeBatch(ps);
            }
       } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

	public static ArrayList getAttributesWithActions(Vector configAttributes, long resourceId) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        ArrayList attWithActions = new ArrayList();
        String condition = "";

        try {
            if (configAttributes.size() > 0) {
                // One placeholder per attribute, bound in vector order below. An empty vector uses
                // IN (-1) so the SQL stays valid with nothing to bind.
                condition = "ATTRIBUTE" + DBQueryUtil.getInPreparedStmt(configAttributes.size());
            } else {
                condition = "ATTRIBUTE IN (-1)";
            }
            String query = "select ACTIONID,ATTRIBUTE from AM_ATTRIBUTEACTIONMAPPER where ID=" + resourceId + " and " + condition;
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < configAttributes.size(); i++) {
                // Elements must be Strings. Any failure is printed, and the rows read so far are
                // returned.
                ps.setLong(i + 1, AMSecurityUtil.parseLong((String) configAttributes.get(i)));
            }
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                String attributeId = rs.getString("ATTRIBUTE");
                attWithActions.add(attributeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return attWithActions;
    }

	public static Properties getConfArgumentsValuesForID(String resourceType, String resourceId, ArrayList argsList) {
        String query = "";
        Iterator columns = null;
        String columnName = null;

        Properties argsValues = new Properties();
        String baseid = Constants.getTypeId(resourceType);
        // Unknown types (null, "-1" or blank type id) and a null list give empty Properties
        // without a query.
        if (baseid == null || baseid.equals("-1") || baseid.trim().equals("") || argsList == null) {
            return argsValues;
        }

        columns = argsList.iterator();
        String charToAppend = DBQueryUtil.getSpecialCharToAppend();
        StringBuffer qryColumns = new StringBuffer();
        while (columns.hasNext()) {
            if (qryColumns.length() > 0) {
                qryColumns.append(",");
            }
            // Each column is wrapped in the database's quoting character. Values are read back
            // below by the bare name.
            qryColumns.append(charToAppend + (String) columns.next() + charToAppend);
        }

        query = "select " + qryColumns.toString() + " from AM_ARGS_" + baseid + " where RESOURCEID=" + AMSecurityUtil.parseLong(resourceId, false);
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            // Only the first matching row is read.
            if (rs.next()) {
                columns = argsList.iterator();
                while (columns.hasNext()) {
                    columnName = (String) columns.next();
                    // Properties rejects null values, so a NULL column throws
                    // NullPointerException. The catch ends the loop, and only the columns read
                    // before it are returned.
                    argsValues.setProperty(columnName, rs.getString(columnName));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return argsValues;
    }

	public static void updateAttributesExt(String residCol, Integer[] attributeIDs){
		PreparedStatement updateAttributesExt = null;
		try{
			String updateAttributeQuery = "UPDATE AM_ATTRIBUTES_EXT set RESID_COL=? WHERE ATTRIBUTEID=?";
			updateAttributesExt =  AMConnectionPool.getConnection().prepareStatement(updateAttributeQuery);
			for(int attId : attributeIDs){
				updateAttributesExt.setString(1, residCol);
				updateAttributesExt.setInt(2, attId);
				updateAttributesExt.addBatch();
			} 
			updateAttributesExt.executeBatch();
			
		}catch(Exception ee){
			ee.printStackTrace();
			AMLog.debug("DBUtil : Exception while updating AM_ATTRIBUTES_EXT table");
		}finally{
			try{
				updateAttributesExt.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keys are RESOURCEID as a string. The map is empty on error.
	 */
	public static Properties getResourceNameAndIdForType(String resourcetype) {
		Properties resourceIdVsName = new Properties();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,RESOURCENAME from AM_ManagedObject where type=?");
			ps.setString(1, resourcetype);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				resourceIdVsName.setProperty(String.valueOf(rs.getLong("RESOURCEID")), rs.getString("RESOURCENAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceIdVsName;
	}

	public static String getResourceNameFromId(String resourceId){
		String resourceNameQuery = "select RESOURCENAME from AM_ManagedObject WHERE RESOURCEID=?";
		// A non-numeric id throws NumberFormatException here, outside the try, so the caller
		// receives it. Ids at or above SECONDARY_MO_RESOURCEID_RANGE are looked up in
		// AM_Secondary_ManagedObject. A null id also takes that branch, then fails in parseLong
		// below, and the method returns null.
		if(resourceId == null || Long.valueOf(resourceId) >= AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE) {
			resourceNameQuery = "select RESOURCENAME from AM_Secondary_ManagedObject WHERE RESOURCEID=?";
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(resourceNameQuery);
			ps.setLong(1, Long.parseLong(resourceId));
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getString("RESOURCENAME");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return null;
	}

	public static boolean isColumnExists(String tableName, String columnName) {
		boolean checkColumnExists = false;
		String dataBaseName = getDatabaseName();
		if (dataBaseName == null || dataBaseName.length() == 0) {
			return checkColumnExists;
		}
		ResultSet rs = null;
		try {
			// The table name is put through matchTableNamePattern before it is concatenated into
			// the SQL text.
			tableName = AMSecurityUtil.matchTableNamePattern(tableName);
			String query = null;
			if (DBQueryUtil.isPgsql()) {
				// On PostgreSQL only the public schema is searched. MySQL matches the database as
				// the schema, and SQL Server matches it as the catalog.
				query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)='"  + dataBaseName.toLowerCase() + "' AND lower(TABLE_SCHEMA)='public' AND lower(TABLE_NAME)='" + tableName.toLowerCase()+"'";
			} else if (DBQueryUtil.isMysql()) {
				query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_SCHEMA )='"  + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() +"'"; 
			} else if(DBQueryUtil.isMssql()){
				query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)='"  + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() +"'";
			}
			
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String col = rs.getString("COLUMN_NAME");
				// Column names are compared case-insensitively. The result is false on error or
				// when the database name is empty.
				if (col.equalsIgnoreCase(columnName)) {
					checkColumnExists = true;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("DBUtil.isColumnExists():Error occurred while checking the column " + columnName + "  in table " + tableName);
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return checkColumnExists;
	}

	public static boolean isNumericColumn(int columntype) {
        // Codes are java.sql.Types. DECIMAL, REAL and BIT are not counted as numeric.
        boolean numericColumn = (columntype == Types.BIGINT || columntype == Types.DOUBLE || columntype == Types.FLOAT || columntype == Types.NUMERIC || columntype == Types.TINYINT || columntype == Types.INTEGER || columntype == Types.SMALLINT);
        return numericColumn;
    }

	/**
	 * Inserts one row per (attribute, resource) pair in a single batch, so 2 attributes and 3
	 * monitors give 6 rows. If an element is neither a String nor an Integer, the cast fails
	 * before executeBatch and nothing is inserted.
	 */
	public static void addEntriesInRCAMapper(Vector moList, ArrayList attributeList, int healthId) {
        Iterator attributeIds = attributeList.iterator();
        PreparedStatement updateAttribute = null;
        try {
            // There is no column list, so the four values depend on the table's column order:
            // resource id, health id, resource id again, attribute id.
            updateAttribute = AMConnectionPool.getConnection().prepareStatement("insert into AM_RCAMAPPER values (?,?,?,?)");
            while (attributeIds.hasNext()) {
                Object attr = attributeIds.next();
                int attributeId = 0;
                if (attr instanceof String) {
                    attributeId = Integer.parseInt((String) attr);
                } else {
                    attributeId = ((Integer) attr).intValue();
                }
                Iterator oracleMos = moList.iterator();
                while (oracleMos.hasNext()) {
                    int resourceId = Integer.parseInt((String) oracleMos.next());
                    updateAttribute.setInt(1, resourceId);
                    updateAttribute.setInt(2, healthId);
                    updateAttribute.setInt(3, resourceId);
                    updateAttribute.setInt(4, attributeId);
                    updateAttribute.addBatch();
                }
            }
            updateAttribute.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {updateAttribute.close();} catch (Exception ee) {ee.printStackTrace();}
        }
    }

	/**
	 * The shorter overloads check for an existing column first and do not quote the column name.
	 */
	public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn) {
		addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, true);
	}

	public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist) {
		addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, checkColumnExist, false);
	}

	/**
	 * Builds ALTER TABLE with ADD COLUMN on PostgreSQL and MySQL, and with ADD on SQL Server. The
	 * size follows the type in parentheses, so varchar with "100" gives "varchar (100)". The
	 * default condition is appended verbatim.
	 */
	public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist, boolean escapeColumnName) {
		if (checkColumnExist) {
			boolean exist = DBUtil.isColumnExists(tableName, columnName);
			if (exist) {
				AMLog.debug("DBUtil : Column " + columnName + " in " + tableName + " is created already");
				return;
			}
		}
		StringBuilder queryBuilder = new StringBuilder();
		if (DBQueryUtil.isPgsql() || DBQueryUtil.isMysql() ) {
			if(escapeColumnName){
				queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(DBQueryUtil.getSpecialCharToAppend()).append(columnName).append(DBQueryUtil.getSpecialCharToAppend()).append(" ").append(columnType);
			}else{
				queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(columnName).append(" ").append(columnType);
			}
		} else if(DBQueryUtil.isMssql()){
			// On SQL Server, text becomes varchar(max), overriding any size the caller passed.
			if("text".equalsIgnoreCase(columnType))
			{
				columnType="varchar";
				columnSize="max";
			}
			if(escapeColumnName){
				queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(DBQueryUtil.getSpecialCharToAppend()).append(columnName).append(DBQueryUtil.getSpecialCharToAppend()).append(" ").append(columnType); 
			}else{
				queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(columnName).append(" ").append(columnType);
			}
		}
		
		if (columnSize != null && columnSize.length() > 0) {
			queryBuilder.append(" ").append("(").append(columnSize).append(")");
		}
		if (columnDefaultCondn != null && columnDefaultCondn.length() > 0) {
			queryBuilder.append(" ").append(columnDefaultCondn);
		}
		AMLog.debug("DBUtil.addColumn(): Query to add column " + queryBuilder);
		try {
			AMConnectionPool.executeUpdateStmt(queryBuilder.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null when the Event table is empty or the query fails.
	 */
	public static Event getLatestEvent() {
	    Event event = null;
	    ResultSet rs = null;
	    String query = null;
	    try {
	        // getTopNValues limits the query to the one row with the highest ID. The getters below
	        // read by position, so they must follow the select list order.
	        query = DBQueryUtil.getTopNValues("SELECT ENTITY, TTIME, TEXT, CATEGORY, SOURCE, SEVERITY, GROUPNAME FROM Event ORDER BY ID DESC", 1);
	        rs = AMConnectionPool.executeQueryStmt(query);
	        if (rs.next()) {
	            event = new Event();
    	        event.setEntity(rs.getString(1));
    	        event.setTime(rs.getLong(2));
    	        event.setText(rs.getString(3));
    	        event.setCategory(rs.getString(4));
    	        event.setSource(rs.getString(5));
    	        event.setSeverity(rs.getInt(6));
	            event.setGroupName(rs.getString(7));
	        }
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	        AMLog.debug("DBUtil :: getLatestEvent() :: Exception occurred while  getting latest event. Error Message: "+e.getMessage());
	    } finally {
	        AMConnectionPool.closeResultSet(rs);
	    } 
	    return event;
	}

	/**
	 * Strips "-TEMPLATE" from the template resource's name and looks up the monitor type with that
	 * name, so "Foo-TEMPLATE" resolves to type "Foo". The input is returned unchanged when nothing
	 * matches or on error.
	 */
	public static String getTypeIdInAdminGivenMASTypeId(String typeIdInMAS)
	{
		PreparedStatement ps = null;
        ResultSet rs = null;
        String typeIdInAAM= typeIdInMAS;
        String query = "select TYPEID from AM_MONITOR_TYPES where typename=(select REPLACE(RESOURCENAME,'-TEMPLATE','') from AM_ManagedObject where resourceid=?)";        
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1,Long.parseLong(typeIdInMAS));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
            	typeIdInAAM=rs.getString("TYPEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return typeIdInAAM;
		
	}

	/**
	 * Updates only the DCSTARTED column of the given resources.
	 * 
	 * @param dcStarted
	 * @param resIDList
	 */
	public static void updateDCStarted(int dcStarted, ArrayList<String> resIDList) {
		// Copies the list into a Vector for the Vector overload.
		Vector resids = new Vector(resIDList);
		updateDCStarted(dcStarted, resids);
	}

	public static void updateDCStarted(int dcStarted, Vector resIDList) {
		try {
			String condition = getRequiredCondn("RESOURCEID", resIDList);
			// The value is written as a quoted literal into a string-built statement.
			String query = "UPDATE AM_ManagedObject SET DCSTARTED='"+dcStarted+ "' WHERE " +condition; 
			AMConnectionPool.executeUpdateStmt(query);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null address, no match, or any error. The exception is dropped without
	 * logging.
	 */
	public static String getResourceName(String ipaddress) {
        String resourceName = null;
        String query = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			if (ipaddress != null) {
				query = "select RESOURCENAME from CollectData where COMPONENTNAME='HOST' and TARGETADDRESS=?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, ipaddress);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					resourceName = rs.getString("RESOURCENAME");
				}
			}

		} catch (Exception ez) {
			// The message is read and discarded, so failures leave no trace.
			ez.getMessage();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceName;
	}

	/**
	 * Drops the whole cache; the next addBusinessCache starts a new one.
	 */
	public static void deleteBussinessViewCache()
	{
		try {
			businessViewDetails = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any existing entry for the key. This is not synchronized.
	 */
	public static void addBusinessCache(String key, JSONObject parentJsonObject) 
	{
		try {
			if (businessViewDetails == null) {
				businessViewDetails = new JSONObject();
			}
			JSONObject cacheDetailsOfAView = new JSONObject();
			cacheDetailsOfAView.put("all", parentJsonObject);
			businessViewDetails.put(key,cacheDetailsOfAView);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	public static boolean doesKeyPresentInBusinessCache(String key) {
		try {
			if (businessViewDetails != null) {
				if (businessViewDetails.has(key)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	 /**
	  * Only the six poll-count settings are read. Settings missing from AM_GLOBALCONFIG are simply
	  * absent from the map.
	  */
	 public static HashMap<String, String>getConsecutivePollsCountValue() {
			ResultSet rs = null;
			HashMap<String, String> toreturn = new HashMap<String, String>();
			try {
				 rs = AMConnectionPool.executeQueryStmt("SELECT NAME,VALUE FROM AM_GLOBALCONFIG WHERE NAME IN ('meam.critical.polls.count','meam.min_critical.polls.count','meam.warning.polls.count','meam.min_warning.polls.count','meam.clear.polls.count','meam.min_clear.polls.count')");
				 while (rs.next()) {
					String name = rs.getString(1);
					String value = rs.getString(2);
					toreturn.put(name, value);
				}
			} catch (Exception set) {
				set.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			return toreturn;
		}

	/**
	 * No request means no MSP filter and no downtime rows are written.
	 */
	public static HashMap getUnManagedNodes() {
        return getUnManagedNodes(null, false);
    }

	/* To get unmanaged and suppressed resources list */
	public static HashMap getUnManagedNodes(HttpServletRequest request) {
		return getUnManagedNodes(request, true);
	 }

	public static HashMap getUnManagedNodes(HttpServletRequest request, boolean isInsert) {
  		 HashMap unmanaged = new HashMap();
		 
		 String resFilterCondn = "";
		 // Resources are filtered only when a request is given and the MSP edition is running.
		 if (request != null && EnterpriseUtil.isIt360MSPEdition())	{
			 Vector resVector = EnterpriseUtil.filterResourceIds(request, true);
			 resFilterCondn = " and "+ EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
		 }
		

         boolean isConnectionRefreshed = false;
         // Waits in 200 ms steps, with no upper bound, until the pool refresh finishes and only
         // then queries.
         while (AMConnectionPool.isRefreshInProgress()) {
             isConnectionRefreshed = true;
             try {
                 AMLog.debug("DBUtil  : getUnManagedNodes process is waiting for connection refresh to get completed ");
                 Thread.sleep(200);
             } catch (Exception e) {
            	 e.printStackTrace();
             }
         }
         if (isConnectionRefreshed) {
             AMLog.debug("DBUtil  : getUnManagedNodes process has been started after connection refresh ");
         }
         // Row layout used below: 0 is the resource id, 1 is the display name (RESOURCENAME when
         // DISPLAYNAME is null), 2 is the type and 3 is SUPPRESSTYPE.
         String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedObject.TYPE as RESOURCETYPE , AM_UnManagedNodes.SUPPRESSTYPE from AM_ManagedObject,AM_ManagedResourceType,AM_UnManagedNodes where  AM_ManagedObject.type in ( AM_ManagedResourceType.RESOURCETYPE, 'APM-Insight-Application'," + ChildMOHandler.getAllChildTypes() +") and AM_UnManagedNodes.resid=AM_ManagedObject.resourceid "+resFilterCondn+" order by AM_ManagedObject.TYPE";

        try {
             ArrayList unmanagedList=DBUtil.getRows(query);

            AMLog.info("5.1 In getUnmanagedNodes() rows::"+unmanagedList.size());
            // This clear runs only after getRows has succeeded, so a failed query leaves the
            // previous suppress entries in place.
            suppressAlertsCache.clear();
             for(int i=0;i<unmanagedList.size();i++){
                    ArrayList eachROW = (ArrayList)unmanagedList.get(i);
                    unmanaged.put((String)eachROW.get(0),(String)eachROW.get(1));
                    ResultSet selQry = null;
                    String selQuery = null;
                    try {
						// Opens at most one downtime row per resource. It skips the insert when an
						// open row (UPTIME 0, TYPE 2) already exists.
						if (isInsert) {
							selQuery = "select DOWNTIME from AM_MO_DowntimeData where RESID = " + AMSecurityUtil.parseLongtoStr((String) eachROW.get(0), false) + " and UPTIME = 0 and TYPE = 2";
							selQry = AMConnectionPool.executeQueryStmt(selQuery);
							if (selQry.next()) {
								AMLog.debug("Already Inserted in AM_MO_DowntimeData for RESID=" + (String) eachROW.get(0));
							} else {
								insertAM_MO_DowntimeData((String) eachROW.get(0), System.currentTimeMillis());
							}
						}
						// A null or non-numeric SUPPRESSTYPE is caught per row. The resource stays
						// in the returned map because the put above has already run.
						int suppressType = Integer.parseInt((String) eachROW.get(3));
						if (suppressType > 0) {
							suppressAlertsCache.put((String) eachROW.get(0), (String) eachROW.get(3));
						}

					} catch(Exception exx) {
						exx.printStackTrace();
					} finally {
						AMConnectionPool.closeStatement(selQry);
					}
            }
          }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        return unmanaged;
  }

	public static String getsslstatus(int resID){
		String query = "select sslenabled from AM_JBOSS_AUTHINFO where RESOURCEID="+resID;
		String toreturn = "false";
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				// Only the exact string "true" counts. A NULL column throws here, which is caught,
				// and "false" is returned.
				if(rs.getString("sslenabled").equals("true"))
					toreturn = "true";
			}
		}catch(Exception sqlexc){
			sqlexc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			}
		return toreturn;
	}

  /**
   * Opens a downtime period. UPTIME 0 marks it as still open, and TYPE 2 is the value
   * getUnManagedNodes checks for. The same statement is also passed to
   * EnterpriseUtil.addUpdateQueryToFile.
   */
  public static void insertAM_MO_DowntimeData(String resid,long down){
            String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE , REASONID) values('" + AMSecurityUtil.parseLong(resid) + "', '" + down + "', 0, 2, -1)";
      		try {
            	AMConnectionPool.executeUpdateStmt(insertQuery);                
            	EnterpriseUtil.addUpdateQueryToFile(insertQuery);            		  
            	AMLog.debug("STARTING UNMANAGED TIME: For the Monitor : " + resid +" started @ "+FormatUtil.formatDT(""+down));
            }
  			catch(Exception exx) {
  			  exx.printStackTrace();
  			}   
  }

  /**
   * When getIncrementedID returns 1, numbering starts at EnterpriseUtil.RANGE, or at index × RANGE
   * on a managed server. For example, index 3 starts at 3 × RANGE. Any other value is returned
   * unchanged. The lock is on the class, so it only serializes callers in this JVM.
   */
  public static synchronized long getMaxIdWithMASRange(String tableName, String columnName) {
      long maxId = DBQueryUtil.getIncrementedID(columnName, tableName);
      try {
          if (maxId == 1) {
              maxId = EnterpriseUtil.RANGE;  
              if (EnterpriseUtil.isManagedServer()) {
                  maxId = EnterpriseUtil.getManagedServerIndex() * EnterpriseUtil.RANGE;
              }
          }                           
      } catch (Exception e) {
          e.printStackTrace();
      } 
      return maxId;
    }

    /**
     * Synchronized so that reading the next ID and inserting the row with it happen without
     * another call of this method in between.
     */
    public static synchronized void insertMSSQLDBDowntimeData(String resid, long down, int type) {
        String insertQuery = "";
        PreparedStatement ps = null;
        try {
			long maxId = getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData","ID");
            // Columns are ID, RESID, DOWNTIME, UPTIME, TYPE and a trailing -1. UPTIME 0 marks the
            // row as still open, which the lookups below depend on. TYPE is added as an int, so
            // the SQL stays numeric.
            insertQuery = "INSERT INTO AM_Tabular_MO_DowntimeData VALUES (?, ?, ?, 0, "+type+", -1)";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setLong(1, maxId);
            ps.setLong(2, AMSecurityUtil.parseLong(resid));
            ps.setLong(3, down);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertMSSQLDBDowntimeData(String resid, long down) {
        insertMSSQLDBDowntimeData(resid, down, 1);
    }

	/**
	 * Returns DOWNTIME of the first open row, or 0 if none is found or on error. A type of 0 or
	 * less matches rows of any type.
	 */
	public static long getDowntimeForDatabaseByType(String resid, int type){
		long downtime = 0;
		PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			String query = "select DOWNTIME from AM_Tabular_MO_DowntimeData where RESID = ? and UPTIME = 0";
			if (type > 0) {
				query = "select DOWNTIME from AM_Tabular_MO_DowntimeData where RESID = ? and UPTIME = 0 and TYPE = "+type;
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, AMSecurityUtil.parseLong(resid));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				downtime = rs.getLong("DOWNTIME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
		return downtime;
	}

	/**
	 * If an open row of a type other than 2 exists, it is closed at the current time and a type-2
	 * row opens at that same instant, so there is no gap. If a type-2 row is already open, nothing
	 * is written. Otherwise a type-2 row opens now.
	 */
	public static void updateAndInsertMSSQLDBUnmanagedDowntimeData(String resid) {
		PreparedStatement ps = null;
        ResultSet rs = null;
		String query = "";
        try {
			query = "select DOWNTIME from AM_Tabular_MO_DowntimeData where RESID = ? and UPTIME = 0 and TYPE != 2";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, AMSecurityUtil.parseLong(resid));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				long curTime = System.currentTimeMillis();
				updateMSSQLDBDowntimeData(resid, rs.getLong("DOWNTIME"), curTime, 5);
				insertMSSQLDBDowntimeData(resid, curTime, 2);
			} else {
				long downtime = getDowntimeForDatabaseByType(resid, 2);
				if(downtime > 0){
					AMLog.debug("DBUtil::updateMSSQLDBDowntimeData():: The database is already in Unmanaged State");
				}else {
					insertMSSQLDBDowntimeData(resid, System.currentTimeMillis(), 2);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Closes the open row for the resource whose start time equals down by setting UPTIME to up.
     * Rows are matched by start time, not ID, so every row sharing that start time is closed. The
     * update is also recorded through EnterpriseUtil.addUpdateQueryToFile with its values as
     * strings and their column types.
     */
    public static void updateMSSQLDBDowntimeData(String resid, long down, long up, int currentSeverity) {
		PreparedStatement ps = null;
        try {
			String query = "update AM_Tabular_MO_DowntimeData set UPTIME = ? where RESID = ? and DOWNTIME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, up);
            ps.setLong(2, AMSecurityUtil.parseLong(resid));
            ps.setLong(3, down);
            AMConnectionPool.executeUpdateStmt(ps);
			EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(up), resid, String.valueOf(down)}, new String[]{"long", "long", "long"});
			// Only severity 1 opens a new type-1 row starting at up. Callers pass 5 to close a row
			// without reopening one.
			if (currentSeverity == 1){
				insertMSSQLDBDowntimeData(resid, up);
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
        	AMConnectionPool.closePreparedStatement(ps);
        }
    }

	/**
	 * An empty list writes nothing. IDs are assigned consecutively from one getMaxIdWithMASRange
	 * call. For example, 250 resources give IDs maxId to maxId+249.
	 */
	public static void insertUnmanagedMSSQLDBDowntimeDataInBulk(List<Long> resourceIds, long down){
		if(!resourceIds.isEmpty()) {
			int batchCount = 0;
			PreparedStatement ps = null;
			try {
				String insertQuery = "INSERT INTO AM_Tabular_MO_DowntimeData VALUES (?, ?, ?, 0, 2, -1)";
				long maxId = getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData","ID");
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				long currTime = System.currentTimeMillis();
				for (Long resourceId : resourceIds) {
					ps.setLong(1, maxId++);
					ps.setLong(2, resourceId);
					ps.setLong(3, down);
					ps.addBatch();
					// Flushes every 100 rows and opens a fresh statement. With 250 resources this
					// gives batches of 100 and 100, and the last 50 are flushed after the loop.
					if (++batchCount >= 100) {
						AMConnectionPool.executeBatchandClose(ps);
						// Cleared before reassigning, so if getPreparedStatement throws, finally
						// does not close the statement already closed by executeBatchandClose.
						ps = null;
						batchCount = 0;
						ps = AMConnectionPool.getPreparedStatement(insertQuery);
					}
					// Any open type-1 row is closed at one shared timestamp, currTime. The new
					// type-2 row starts at down instead.
					long downtime = getDowntimeForDatabaseByType(String.valueOf(resourceId), 1);
					if (downtime > 0) {
						updateMSSQLDBDowntimeData(String.valueOf(resourceId), downtime, currTime, 5);
					}
				}
				if(batchCount > 0){
					AMConnectionPool.executeBatchandClose(ps);
					// Cleared so finally does not close the executed statement a second time.
					ps = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	/**
	 * @param resid
	 * @return true if the resourceid given is an EUM Parent Monitoring or False otherwise
	 */
	public static boolean isEUMParent(String resid){
		ResultSet rs = null;
		try {
			// A non-numeric resid throws, is caught, and returns false. The parsed Long is what
			// gets concatenated into the SQL.
			Long resourceId = Long.parseLong(resid);
			String query = "select * from AM_EUM_PARENTCHILD_MAPPING where PARENTID="+resourceId;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				AMLog.debug("[ Resourceid : " + resid + " - is EUM Parent Monitoring ] ");
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}

    //Loads all the server configurations to cache
    public static Map loadAllServerConfigsToCache() {
        ResultSet rs = null;
        try {
			rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE,MINVALUE,MAXVALUE from AM_SERVERCONFIG");
            while (rs.next()) {
                serverConfigMap.put(rs.getString("NAME"), rs.getString("VALUE"));
				serverConfigMinMap.put(rs.getString("NAME"), rs.getInt("MINVALUE"));
				serverConfigMaxMap.put(rs.getString("NAME"), rs.getInt("MAXVALUE"));
            }
			AMLog.debug(serverConfigMinMap);
			AMLog.debug(serverConfigMaxMap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
			AMConnectionPool.closeStatement(rs);
        }
        return serverConfigMap;

    }

    /**
     * A cached key is returned even when its stored value is null. A name with no row returns ""
     * and is not cached, so each such call queries the database again.
     */
    public static String getServerConfigValue(String key) {

        if (serverConfigMap.containsKey(key)) {
            return (String) serverConfigMap.get(key);
        }
		PreparedStatement ps = null;
        ResultSet rs = null;
        String retVal = "";
        try {
			// Checked once and reused until refreshMinMaxColumnPresence clears it. This selects
			// which SELECT runs.
			if (isMinMaxColumnPresent == null){
				boolean minExists = isColumnExists("AM_SERVERCONFIG", "MINVALUE");
				boolean maxExists = isColumnExists("AM_SERVERCONFIG", "MAXVALUE");
				isMinMaxColumnPresent = minExists && maxExists;
			}
			if (Boolean.TRUE.equals(isMinMaxColumnPresent)){
				ps = AMConnectionPool.getPreparedStatement("SELECT VALUE, MINVALUE, MAXVALUE FROM AM_SERVERCONFIG WHERE NAME=?");
			} else{
				ps = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM AM_SERVERCONFIG WHERE NAME=?");
			}
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                retVal = rs.getString("VALUE");
                serverConfigMap.put(key, retVal);
				if (Boolean.TRUE.equals(isMinMaxColumnPresent)){
					int minValue = rs.getInt("MINVALUE");
					int maxValue = rs.getInt("MAXVALUE");
					serverConfigMinMap.put(key, minValue);
					serverConfigMaxMap.put(key, maxValue);
				}
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return retVal;
    }

	/**
	 * Forces the next uncached lookup to recheck whether the bound columns exist.
	 */
	public static void refreshMinMaxColumnPresence(){
		isMinMaxColumnPresent = null;
	}

	/**
	 * Returns a new map each call. It is empty when the name has no row or the query fails. The
	 * cache is used only when both bounds are present.
	 */
	public static HashMap<String,Integer> getServerConfigValueLimit(String key){
		HashMap<String, Integer> limitDetails = new HashMap<String, Integer>();

		// Check if both min and max values are available in cache maps
		if(serverConfigMinMap.containsKey(key) && serverConfigMaxMap.containsKey(key)){
			limitDetails.put("MINVALUE", serverConfigMinMap.get(key));
			limitDetails.put("MAXVALUE", serverConfigMaxMap.get(key));
			return limitDetails;
		}
		
		// If not in cache, query from database
		PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select MINVALUE,MAXVALUE from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
				int minValue = rs.getInt("MINVALUE");
				int maxValue = rs.getInt("MAXVALUE");
				
				// Update cache maps
				serverConfigMinMap.put(key, minValue);
				serverConfigMaxMap.put(key, maxValue);
				
				limitDetails.put("MINVALUE", minValue);
				limitDetails.put("MAXVALUE", maxValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
		return limitDetails;
	}

    /**
     * Changes only the in-memory cache. AM_SERVERCONFIG is left as it is.
     */
    public static void setServerConfigValue(String key, String value) {
        serverConfigMap.put(key, value);
    }

    /**
     * True only for "true" in any letter case. A missing name yields "", which gives false. A null
     * cached value throws, is caught, and also gives false.
     */
    public static boolean getServerConfigValueasBoolean(String key) {
        boolean value = false;
        try {
            if (getServerConfigValue(key).equalsIgnoreCase("true")) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the configured interval for Oracle Alert Log History collection.
     * Default value is 1 if not configured or invalid.
     *
     * @return The configured alert log history interval
     */
    public static int getOracleAlertLogHistoryInterval() {
        int interval = 1;
        try {
            String value = getServerConfigValue("am.oracle.alertloghistory.interval");
            if (value != null && value.trim().length() > 0) {
                int parsed = Integer.parseInt(value.trim());
                if (parsed > 0) {
                    interval = parsed;
                }
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getOracleAlertLogHistoryInterval() : Invalid interval configured, using default. Error: " + e.getMessage());
        }
        return interval;
    }

    public static boolean hasServerConfigValue(String key) {
		// A name cached with a null value still goes to the database. Query errors return false.
		if(serverConfigMap.get(key) != null){
			return true;
		}
        boolean toreturn = false;
        ResultSet rs = null;
		PreparedStatement ps = null;
        try {
			ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_SERVERCONFIG where NAME = ? ");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                serverConfigMap.put(key, rs.getString("VALUE"));
                toreturn = true;
            } else {
                toreturn = false;
            }
        } catch (Exception e) {
            toreturn = false;
            e.printStackTrace();
        } finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return toreturn;
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type) {
        insertOrUpdateServerConfigValue(key, value, type,false,-1,false,"ALL");
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type,boolean showkeyinUI,boolean keyrequireRestart,String servertype) {
    	insertOrUpdateServerConfigValue(key, value, type,showkeyinUI,-1,keyrequireRestart,servertype);
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type,boolean showkeyinUI,int keyorder,boolean keyrequireRestart,String servertype) {
        // If the row appears between this check and the insert, the duplicate handling in
        // insertIntoServerConfig turns the insert into an update.
        if (hasServerConfigValue(key)) {
            updateServerConfigValue(key, value);
        } else {
            insertIntoServerConfig(key, value, type,showkeyinUI,keyorder,keyrequireRestart,servertype);
        }
    }

    public static void updateServerConfigValue(String key, String value) {
		PreparedStatement ps = null;
        try {
			ps = AMConnectionPool.getPreparedStatement("update AM_SERVERCONFIG set VALUE =? where NAME=?");
            ps.setString(1, value);
            ps.setString(2, key);
            AMConnectionPool.executeUpdateStmt(ps);
            // The cache takes the value even when no row had this name.
            serverConfigMap.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
        	AMConnectionPool.closePreparedStatement(ps);
        }
    }

	/**
	 * Only the non-null bounds are written. With both null, no statement runs and false is
	 * returned. The caches change before the update runs, so they hold the new bounds even if it
	 * matches no row or fails. Returns true only when a row changed.
	 */
	public static boolean updateServerConfigMinMaxValue(String key, Integer minValue, Integer maxValue) {
		PreparedStatement ps = null;
		boolean isUpdated = false;
		try {
			if (minValue != null && maxValue != null) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SERVERCONFIG SET MINVALUE = ?, MAXVALUE = ? WHERE NAME = ?");
				ps.setInt(1, minValue);
				ps.setInt(2, maxValue);
				ps.setString(3, key);
				serverConfigMinMap.put(key, minValue);
				serverConfigMaxMap.put(key, maxValue);
			} else if (minValue != null) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SERVERCONFIG SET MINVALUE = ? WHERE NAME = ?");
				ps.setInt(1, minValue);
				ps.setString(2, key);
				serverConfigMinMap.put(key, minValue);
			} else if (maxValue != null) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SERVERCONFIG SET MAXVALUE = ? WHERE NAME = ?");
				ps.setInt(1, maxValue);
				ps.setString(2, key);
				serverConfigMaxMap.put(key, maxValue);
			}
			if (ps != null) {
				int rowsUpdated = AMConnectionPool.executeUpdateStmt(ps);
				isUpdated = rowsUpdated > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isUpdated;
	}

	public static void deleteServerConfigValue(String key) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            AMConnectionPool.executeUpdateStmt(ps);
            // Only the value cache is cleared. The min and max caches keep their entries for this
            // name.
            if (serverConfigMap.containsKey(key)) {
                serverConfigMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertIntoServerConfig(String key, String value, int type) {
        insertIntoServerConfig(key, value, type,false,-1,false,"ALL");
    }

    public static void insertIntoServerConfig(String key, String value, int type,boolean showkeyinUI,boolean keyrequireRestart,String servertype) {
        insertIntoServerConfig(key, value, type,showkeyinUI,-1,keyrequireRestart,servertype);
    }

	/**
	 * A keyorder of -1 takes the next KEYORDERINUI from DBQueryUtil.getIncrementedID. A duplicate
	 * is recognised only by "Duplicate" or "duplicate" in the exception message. It then updates
	 * VALUE alone, and the row's other columns stay as they were.
	 */
	public static void insertIntoServerConfig(String key, String value, int type,boolean showkeyinUI,int keyorder,boolean keyrequireRestart,String servertype) {
		PreparedStatement psExec = null;
        try {
			
			psExec = AMConnectionPool.getPreparedStatement("insert into AM_SERVERCONFIG(NAME,VALUE,TYPE,SHOWKEYINUI,KEYORDERINUI,KEYREQUIRERESTART,SERVERTYPE) VALUES (?,?,?,?,?,?,?)");
			psExec.setString(1, key);
			psExec.setString(2, value);
			psExec.setInt(3, type);
			psExec.setBoolean(4, showkeyinUI);
			if(keyorder == -1){
			psExec.setInt(5, DBQueryUtil.getIncrementedID("KEYORDERINUI","AM_SERVERCONFIG"));
			}else{
			psExec.setInt(5, keyorder);
			}
			psExec.setBoolean(6,keyrequireRestart);
			psExec.setString(7, servertype);
			psExec.execute();
            serverConfigMap.put(key, value);
        } catch (Exception e) {
            if (e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")) {
                try {
                    updateServerConfigValue(key, value);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        } finally{
			AMConnectionPool.closePreparedStatement(psExec);
        }
    }

	/**
	 * Same as the previous overload, plus bounds. The bound caches are not filled here.
	 */
	public static void insertIntoServerConfig(String key, String value, int type, boolean showkeyinUI,
			int keyorder, boolean keyrequireRestart, String servertype, int minValue, int maxValue) {
		PreparedStatement psExec = null;
		try {
			
			psExec = AMConnectionPool.getPreparedStatement("insert into AM_SERVERCONFIG(NAME,VALUE,TYPE,SHOWKEYINUI,KEYORDERINUI,KEYREQUIRERESTART,SERVERTYPE,MINVALUE,MAXVALUE) VALUES (?,?,?,?,?,?,?,?,?)");
			psExec.setString(1, key);
			psExec.setString(2, value);
			psExec.setInt(3, type);
			psExec.setBoolean(4, showkeyinUI);
			if(keyorder == -1){
			psExec.setInt(5, DBQueryUtil.getIncrementedID("KEYORDERINUI","AM_SERVERCONFIG"));
			}else{
			psExec.setInt(5, keyorder);
			}
			psExec.setBoolean(6,keyrequireRestart);
			psExec.setString(7, servertype);
			psExec.setInt(8, minValue);
			psExec.setInt(9, maxValue);
			psExec.execute();
			serverConfigMap.put(key, value);
		} catch (Exception e) {
			if (e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")) {
				try {
					updateServerConfigValue(key, value);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				e.printStackTrace();
			}
		} finally{
			AMConnectionPool.closePreparedStatement(psExec);
		}
	}

    /** 
     * This method is used to get the managed server id for the host
     * upon which the monitor is being added.
     * 
     * @param map
     *        This is a Map containing all the service details 
     *
     * @return The managed server id, or -1 if none is found
     */ 
    public static int getMASIdtoAddServiceMonitor(HashMap<String,String> map) {
        // Returns -1 in these cases: the host is blank, os is one of Constants.serverTypes, no
        // host monitor matches, or the query fails. When resolution fails, only the raw host name
        // is searched.
        int masId = -1;
        int hostMonitorResId = -1;
        String hostIP = null;
        String qualHostName = null;
        String montype = map.get("type");
        String os = map.get("os");
        String host = map.get("host");
        String port = map.get("port");
        Boolean isqualHostName = false;
        Boolean ishostIP = false;
        ResultSet rs = null;
        PreparedStatement ps = null;

        if(host == null || host.trim().length() == 0) {
            return masId;
        }
        if(os != null && Constants.serverTypes.indexOf(os) != -1)
        {
            return masId;
        }
        try {
            InetAddress inetAddr = InetAddress.getByName(host);
            hostIP = inetAddr.getHostAddress();
            qualHostName = inetAddr.getCanonicalHostName();
        }catch (Exception ex) {
            AMLog.debug("AAM-AddMonitor: could not resolve host " + host + " while adding a monitor");
        }
        try{
            StringBuffer queryBuff = new StringBuffer();
            queryBuff.append("SELECT RESOURCEID,amo.RESOURCENAME FROM CollectData cd,AM_ManagedObject amo WHERE amo.RESOURCENAME=cd.RESOURCENAME AND COMPONENTNAME='HOST' AND (");
            queryBuff.append("cd.RESOURCENAME=?");
            if(qualHostName != null && qualHostName.length() >0){
                queryBuff.append(" OR ");
                queryBuff.append("cd.RESOURCENAME=?");
                isqualHostName = true;
            }
            if(hostIP != null && hostIP.length() >0){
                queryBuff.append(" OR ");
                queryBuff.append("cd.RESOURCENAME=?");
                ishostIP = true;
            }
            queryBuff.append(")");
            AMLog.debug("AAM-AddMonitor: query that to be executed to find the host " + queryBuff);
			ps = AMConnectionPool.getPreparedStatement(queryBuff.toString());
            // Placeholders are positional, so where each name goes depends on which optional names
            // were appended. With only an IP appended, the IP goes to parameter 2.
            ps.setString(1, host);
            if(isqualHostName){
                ps.setString(2, qualHostName);
                if(ishostIP){
                    ps.setString(3, hostIP);
                }
            } else {
                if(ishostIP){
                    ps.setString(2, hostIP);
                }
            }

			rs = AMConnectionPool.executeQuery(ps);
            // Only the first match is used.
            if(rs.next()) {
                hostMonitorResId = rs.getInt(1);
                String resourceName = rs.getString(2);
                AMLog.debug("AAM-AddMonitor: host monitor resourceid " + hostMonitorResId + "  resourcename " + resourceName);
            }
        }catch(Exception e) {
            e.getMessage();
        }finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

            // Runs after the statement is closed, and also when the query failed, in which case
            // the ID is still -1 and the lookup is skipped.
            if(hostMonitorResId != -1) {
                masId = EnterpriseUtil.getManagedServerIndex(hostMonitorResId);
                AMLog.debug("AAM-AddMonitor: selected managed server id is " + masId);
            }
        }
        return masId;
    }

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

	public static void validateResourceID(String resIDs,List<String> validIds,List<String> invalidIds){
		// This splits on a comma plus any commas or whitespace after it, and on whitespace just
		// before it. For example, "5 ,, 7," gives ["5","7"]; trailing empty pieces are dropped by
		// split.
		String[] resIdArr = resIDs.split("\\s*,[,\\s]*");
		ResultSet rs=null;
 		StringBuffer trimResId = new StringBuffer();
 		String resId = "";
		for(String s : resIdArr){
			try {
				// Every id that parses is first recorded as invalid. It is moved out of invalidIds
				// only when the query below returns it, so ids that parse but are not found stay
				// invalid.
				s = AMSecurityUtil.parseLongtoStr(s);
				invalidIds.add(s);
				trimResId.append(s).append(",");
			} catch (Exception e) {
				// An id that fails to parse is kept in invalidIds in its original form.
				invalidIds.add(s);
			}	
		}
		// When no id parsed, no query runs and validIds is left unchanged.
		if(trimResId.length() > 0) {
			resId = trimResId.substring(0, (trimResId.length()-1));
			// Templates, DUMMY objects and ids of 10 or below never count as valid.
			String query = "Select RESOURCEID from AM_ManagedObject where TYPE not like '%TEMPLATE%' and RESOURCEID>10 and TYPE not like 'DUMMY' and RESOURCEID in ("+resId+")";
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					validIds.add(rs.getString(1));
					invalidIds.remove(rs.getString(1));
				}
			}catch(SQLException e){
				e.printStackTrace();
				AMLog.debug("DBUtil: Error while validateResourceID : Error Msg "+e.getMessage());
			}finally
	   		{
	   			AMConnectionPool.closeResultSet(rs);
	   		}
		}
}

	/**
	 * This returns false both when no row matches and when the query fails.
	 */
	public static boolean isValidThresholdID(long thresholdId){
	    String query = "Select ID from AM_THRESHOLDCONFIG where ID="+thresholdId;
	    boolean toReturn = false;
	    ResultSet rs = null;
	    try{
	        rs = AMConnectionPool.executeQueryStmt(query);
	        if(rs.next()){
	            toReturn = true;
	        }else{
	            toReturn = false;
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	        AMLog.debug("Exception in isValidThresholdID:"+e.getMessage());
	        return toReturn = false;
	    }finally{
			   if(rs !=null){
			    AMConnectionPool.closeResultSet(rs);
				}
		}
	    return toReturn;
	}

	public static boolean dropColumns(String tableName,String[] columnNames)
	{
		// Nothing to drop counts as success.
		if(tableName==null || columnNames ==null || columnNames.length<1){
			return true;
		}
		try{
			// All columns go into one ALTER TABLE, with a separator per database. PostgreSQL gives
			// "DROP COLUMN a, DROP COLUMN b", MySQL gives "DROP a, DROP b" and SQL Server gives
			// "DROP COLUMN a,b".
			StringBuilder dropQuery = new StringBuilder("ALTER TABLE ").append(tableName);
			String dropKey = "";
	   		if(DBQueryUtil.isPgsql() ){
	   			dropQuery.append(" DROP COLUMN " + DBQueryUtil.escapeColumn(columnNames[0]));
				dropKey = ", DROP COLUMN ";
	   		}else if(DBQueryUtil.isMysql()){
	   			dropQuery.append(" DROP " + DBQueryUtil.escapeColumn(columnNames[0]));
				dropKey = ", DROP ";
	   		}else if(DBQueryUtil.isMssql()){
	   			dropQuery.append(" DROP COLUMN " + DBQueryUtil.escapeColumn(columnNames[0]));
				dropKey = ",";
				// SQL Server will not drop a column that still has a default constraint, so those
				// constraints are dropped first. Their result is not checked.
				dropDefaultConstraints(tableName, columnNames);
	   		}
	   		for(int i=1;i<columnNames.length;i++){
				dropQuery.append(dropKey).append(DBQueryUtil.escapeColumn(columnNames[i]));
	   		}
	   		AMConnectionPool.executeUpdateStmt(dropQuery.toString());
		} catch(Exception e){
			AMLog.debug("DBUtil.dropColumns() | Exception occured while dropping the columns for the table : " + tableName + " : " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean dropDefaultConstraints(String tableName, String[] columnNames)
	{
		try{
			StringBuilder constraints = new StringBuilder("");
			String[] constraintNames = getDefaultConstraintsForMultipleColumns_MSSQL(tableName, columnNames);
			for(String constraintName : constraintNames){
				// Null slots from the lookup array are skipped. If none remain, no statement runs
				// and the method returns true.
				if(constraintName != null && !"".equals(constraintName)){
					constraints.append(AMSecurityUtil.matchTableNamePattern(constraintName).trim()).append(",");
				}
			}
			if(constraints.length() > 0){
				StringBuilder dropConstraintsQry = new StringBuilder("ALTER TABLE ");
				dropConstraintsQry.append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" DROP CONSTRAINT ");
				dropConstraintsQry.append(constraints.substring(0, (constraints.length()-1)));
				AMConnectionPool.executeUpdateStmt(dropConstraintsQry.toString());
			}
		} catch(Exception e){
			AMLog.debug("DBUtil.dropConstraints() | Exception occured while dropping the default constraints for the table : " + tableName + " : " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

    public static boolean dropColumn(String tableName,String columnName)
    {
            boolean toReturn = false;
            // A column that is not present counts as already dropped and returns true.
            if(isColumnExists(tableName, columnName)){
                    try{
                    	if(DBQueryUtil.isMssql()){
                	    		/****Droping Constraint****/
                    			String constraintName = null;
                            	constraintName = getDefaultConstraint_MSSQL(columnName, tableName);
                            	constraintName = AMSecurityUtil.matchColumnNamesPattern(constraintName);
                            	// A null or empty name means the column has no default constraint
                            	// to drop first.
                            	if(constraintName != null && !"".equals(constraintName)){
                    	    	AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP CONSTRAINT "+constraintName.trim());
                        		AMLog.debug("DBUtil.dropColumn() | Droped "+constraintName+" constraint for the "+columnName+" column of "+tableName+" table successfully");
                    	    	}
                    	}
                    	AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP COLUMN "+columnName);
                    	AMLog.debug("DBUtil.dropColumn() | Droped "+columnName+" column from "+tableName+" table successfully");
                    	toReturn = true;
            		}catch(Exception e){
            			AMLog.debug("DBUtil.dropColumn() | Droping "+columnName+" column from "+tableName+" table. Exception occured : "+e.getMessage());
            			toReturn = false;
            			e.printStackTrace();
            		}
            }else{
            	AMLog.debug("DBUtil.dropColumn() | "+columnName+" column is not found in "+tableName+" table. So skipping the drop column snippet and returning simply true");
        		toReturn = true;
            }
            return toReturn;
    }

    public static String getDefaultConstraint_MSSQL(String columnName, String tableName) {
     	PreparedStatement ps = null;
     	ResultSet rs = null;
     	String constraintName =	null;
     	try{
     		ps = AMConnectionPool.getPreparedStatement("select name from sys.default_constraints where parent_object_id = " +
             "OBJECT_ID(?) AND COL_NAME (PARENT_OBJECT_ID, PARENT_COLUMN_ID)=?");
     		ps.setString(1, tableName);
     		ps.setString(2, columnName);
     		rs = AMConnectionPool.executeQuery(ps);
     		// Only the first matching name is used. The result is null when there is none or the
     		// lookup fails.
     		if(rs.next()){
     			constraintName = rs.getString("name");
     		}
     	}catch(Exception e){
     		AMLog.debug("DBUtil.getDefaultConstraint() | Getting default constraint for "+columnName+" column. Exception occured : "+e.getMessage());
     		e.printStackTrace();
     	}finally {
     		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
     	}
     	return constraintName;
	}

    public static String[] getDefaultConstraintsForMultipleColumns_MSSQL(String tableName, String[] columnNames) {
     	PreparedStatement ps = null;
     	ResultSet rs = null;
     	int numberOfColumns = columnNames.length;
     	// Only the first 250 column names are looked up; any later columns get no constraint
     	// lookup.
     	if(numberOfColumns > 250){
     		numberOfColumns = 250;
     	}
     	// Slots beyond the number of rows found stay null, and on an error the whole array is
     	// nulls. Names follow row order, not the order of columnNames.
     	String[] constraints = new String[numberOfColumns];
     	try{
	     	String constraintNameQuery = "select name from sys.default_constraints where parent_object_id = " +
	        	"OBJECT_ID('"+AMSecurityUtil.matchTableNamePattern(tableName)+"') AND COL_NAME (PARENT_OBJECT_ID, PARENT_COLUMN_ID) "+DBQueryUtil.getInPreparedStmt(numberOfColumns);
	     	ps = AMConnectionPool.getPreparedStatement(constraintNameQuery);
	     	// The placeholders added by getInPreparedStmt are bound in order from columnNames.
	     	for(int i=0;i<numberOfColumns;i++){
	     		ps.setString((i+1), columnNames[i]);
	     	}
	     	rs = AMConnectionPool.executeQuery(ps);
	     	int k = 0;
	     	while(rs.next() && k < numberOfColumns){
	     		constraints[k++]= rs.getString("name");
	     	}
     	}catch(Exception e){
     		e.printStackTrace();
     	}finally {
     		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
     	}
     	return constraints;
	}

    /**
     * This returns false both when no row matches and when the query fails.
     */
    public static boolean validateBusinessId(long id){
	    ResultSet rs = null;
	    boolean toReturn = false;
	    try{
	        rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_BUSINESSHOURSDETAILS WHERE ID="+id);
	        if(rs.next()){
	            toReturn = true;
	        }
	    }catch(Exception e){
                e.printStackTrace();
	    }finally{
			   AMConnectionPool.closeResultSet(rs);
		}
	    return toReturn;
	}

	public static void filterResourceIdsByGroup(List<String> resIds,List<String> filteredIds, String resourceGroup){
	    // With an empty list, no query runs and filteredIds is left unchanged.
	    if(!resIds.isEmpty()){
	   	// List.toString() gives "[1, 2]", and stripping the brackets leaves "1, 2" for
	   	// splitAndParseAsLong.
	   	String resourceIds = resIds.toString();
	   	resourceIds = resourceIds.substring(1,resourceIds.length()-1);
	    	PreparedStatement ps = null;
	    	ResultSet rs = null;
	    	try{
	    		String query = "SELECT RESOURCEID FROM AM_ManagedObject,AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCEGROUP = ? AND AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID IN ("+AMSecurityUtil.splitAndParseAsLong(resourceIds, ",", false)+")";
	    		ps = AMConnectionPool.getPreparedStatement(query);
	    		ps.setString(1, resourceGroup);
	    		rs = AMConnectionPool.executeQuery(ps);
	    		while(rs.next()){
	    			filteredIds.add(rs.getString("RESOURCEID"));
	    		}
	    	}catch(Exception e){
	    		AMLog.debug("Exception in filterResourceIdsByGroup method : "+e.getMessage());
	    		e.printStackTrace();
	    	}finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
	    	}
	    }
	}

	public static String getResourceGroup(long resId){
	    ResultSet rs = null;
	    // An empty string is returned when the resource is not found or the query fails.
	    String toReturn = "";
	    try{
	    	String query = "SELECT RESOURCEGROUP FROM AM_ManagedResourceType,AM_ManagedObject WHERE AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID = "+resId;
	    	rs = AMConnectionPool.executeQueryStmt(query);
	    	if(rs.next()){
	    		toReturn = rs.getString("RESOURCEGROUP");
	    	}
	    }catch(Exception e){
	    	AMLog.debug("Exception in getResourceGroup method : "+e.getMessage());
	    	e.printStackTrace();
	    }finally{
			AMConnectionPool.closeResultSet(rs);
		}
	    return toReturn;
	}

	/**
	 * Returns the number of EUM agents whose ID is above the distributed start resource ID.
	 * @return the EUM agent count.
	 */
	public static int getTotalEUMAgentCount(){
		ResultSet rs = null;
		int rbmagentcount = 0;
		try{
			// Only agents whose AGENTID is above the distributed start resource id are counted.
			// The count is 0 on an error.
			rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_RBMAGENTDATA where AGENTID>"+AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			if(rs.next()){
				rbmagentcount = rs.getInt(1);
			}
		}catch(Exception e){
			AMLog.debug("DBUtil.getTotalEUMAgentCount | Exception while fetching the count of EUMAgents. Exception="+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return rbmagentcount;
	}

    public static void updateARGSColumnValue(final String monitorType,final String columnToBeUpdated,final String valueToBeUpdated,final String globalKey){
    	// This is a one-time guard. The flag is set after the append, or when no monitors of this
    	// type exist, so the concat is not applied twice. On an exception, or when the type id is
    	// -1, the flag stays unset and the next call tries again.
    	if(getGlobalConfigValueasBoolean(globalKey))
    		return;
    	AMLog.debug("Inside updateARGSColumnValue()::Key="+globalKey+";;valueToBeUpdated="+valueToBeUpdated+";;monitorType="+monitorType+";;column="+columnToBeUpdated);
    	String updateQuery = null;
    	try {
			List<HashMap> listOfExistingMOs = DBUtil.getAllMOs(monitorType);
			if(listOfExistingMOs != null && !listOfExistingMOs.isEmpty()){
				AMLog.debug("Inside updateARGSColumnValue():: MOs are present for Monitor type="+monitorType);
				int typeID = Integer.parseInt(Constants.getTypeId(monitorType));
				if(typeID !=-1){
					// This appends ",value" to the column in every row of the type's ARGS table.
					// For example, "a,b" becomes "a,b,v".
					updateQuery = "UPDATE AM_ARGS_"+typeID+" SET " + DBQueryUtil.escapeDBColumn(columnToBeUpdated) + " = concat(" + DBQueryUtil.escapeDBColumn(columnToBeUpdated) + ", '," + valueToBeUpdated + "')";
					AMConnectionPool.executeUpdateStmt(updateQuery);
					insertIntoGlobalConfig(globalKey,"true");
				}
			}else{
				AMLog.debug("Inside updateARGSColumnValue():: No existing MOs for Monitor type="+monitorType);
				insertIntoGlobalConfig(globalKey,"true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil::updateARGSColumnValue()::Exception occurred="+e.getMessage()+"UpdateQuery="+updateQuery+"::Key="+globalKey);
		}
    }

    public static void updateARGSColumnValue(final String monitorType,final String columnToBeUpdated,final String valueToBeUpdated,final long resourceid, final boolean encryptData){
    	String updateQuery = null;
    	int typeID =-1;
    	PreparedStatement ps = null;
    	try {
			typeID = Integer.parseInt(Constants.getTypeId(monitorType));
			if(typeID !=-1){
				if(encryptData){
					// With encryptData, the placeholder is wrapped by DBQueryUtil.encode, so the
					// bound value goes through that expression. Only the row for resourceid
					// changes.
					updateQuery = "UPDATE AM_ARGS_"+typeID+" SET " + DBQueryUtil.escapeDBColumn(columnToBeUpdated) + " = "+DBQueryUtil.encode("?")+" WHERE RESOURCEID = ?";
				}else{
					updateQuery = "UPDATE AM_ARGS_"+typeID+" SET " + DBQueryUtil.escapeDBColumn(columnToBeUpdated) + " = ? WHERE RESOURCEID = ?";
				}
				ps = AMConnectionPool.getPreparedStatement(updateQuery);
				ps.setString(1, valueToBeUpdated);
				ps.setLong(2, resourceid);
				AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil :: updateARGSColumnValue() :: Exception occurred="+e.getMessage()+" :: UpdateQuery="+updateQuery);
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
    }

    public static String getChildMonitorHealthId(String parentMonitorType){
    	StringBuffer childHealthId = new StringBuffer();
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	Map<String, List<Integer>> preConfChildHealthIdMap = new HashMap<String, List<Integer>>();
    	preConfChildHealthIdMap.put("WEBLOGIC-server", Arrays.asList(251, 6102));
        preConfChildHealthIdMap.put("WLS-Cluster", Arrays.asList(218, 6102));
        
        Map<String, List<Integer>> noConfChildHealthIdMap = new HashMap<String, List<Integer>>();
    	noConfChildHealthIdMap.put("APM-Insight-Application", Arrays.asList(20006));
    	
    	try{
    		ps = AMConnectionPool.getConnection().prepareStatement("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES, AM_MONITOR_TYPES where AM_ATTRIBUTES.resourcetype=AM_MONITOR_TYPES.TYPENAME and AM_MONITOR_TYPES.PARENTTYPE=? AND AM_ATTRIBUTES.ATTRIBUTE='Health'");
    		ps.setString(1, parentMonitorType);
    		rs = ps.executeQuery();
    		// count stays 1 until something is appended; it only decides whether a separating
    		// comma is needed.
    		int count=1;
    		while(rs.next()){
    			if (count>1) {
    				childHealthId=childHealthId.append(",");
    			}
    			childHealthId=childHealthId.append(rs.getLong(1));
    			count++;
    		}
    		if(preConfChildHealthIdMap.containsKey(parentMonitorType)){
    			if (count>1) {
    				childHealthId.append(",");
    			}
    			// List.toString() gives "[218, 6102]", so stripping the brackets leaves ", "
    			// between the fixed ids. For example, child ids 101 and 102 under WLS-Cluster give
    			// "101,102,218, 6102".
    			childHealthId=childHealthId.append(preConfChildHealthIdMap.get(parentMonitorType).toString().substring(1,preConfChildHealthIdMap.get(parentMonitorType).toString().length()-1));
    			count++;
    		}else if(noConfChildHealthIdMap.containsKey(parentMonitorType)){
    			if (count>1) {
    				childHealthId.append(",");
    			}
    			childHealthId=childHealthId.append(noConfChildHealthIdMap.get(parentMonitorType).toString().substring(1,noConfChildHealthIdMap.get(parentMonitorType).toString().length()-1));
    			count++;
    		}
    		// Nothing was appended, so "0" is returned and the result is never an empty string.
    		if (count==1) {
    			childHealthId.append("0");
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
    	}
    	return childHealthId.toString();
    }

    /**
     * This returns null when no threshold has this id or the query fails.
     */
    public static String returnThresholdName(long thresholdID){
    	String name = null;
   	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    try{
	        ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_THRESHOLDCONFIG WHERE ID=?");
	        ps.setLong(1, thresholdID);
	        rs = ps.executeQuery();
	        if(rs.next()){
	            name = rs.getString("NAME");
	        }
	    }catch(Exception e){
	    	AMLog.debug("AdminActions : returnThresholdName => Exception occurred while getting threshold name for ID =>"+thresholdID);
	        e.printStackTrace();
	    }finally{
			   AMConnectionPool.closeResultSet(rs);
			   AMConnectionPool.closePreparedStatement(ps);
		}
	    return name;
    }

    /**
     * This returns null when no anomaly profile has this id or the query fails.
     */
    public static String returnAnomalyName(long anomalyID){
    	String name = null;
   	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    try{
	        ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_ANOMALYDETECTIONDETAILS WHERE ID=?");
	        ps.setLong(1, anomalyID);
	        rs = ps.executeQuery();
	        if(rs.next()){
	            name = rs.getString("NAME");
	        }
	    }catch(Exception e){
	    	AMLog.debug("AdminActions : returnAnomalyName => Exception occurred while getting threshold name for ID =>"+anomalyID);
	        e.printStackTrace();
	    }finally{
			   AMConnectionPool.closeResultSet(rs);
			   AMConnectionPool.closePreparedStatement(ps);
		}
	    return name;
	}

     /**
      * Each row is a list with one entry per column. The caller keeps ownership of prpdStmt; only
      * the result set is closed here. On an error, the rows read so far are returned.
      */
     public static ArrayList getRows(PreparedStatement prpdStmt) {
		ResultSet set=null;
		ArrayList toReturn = new ArrayList();
		try{
			set = prpdStmt.executeQuery();
			ResultSetMetaData metadata = set.getMetaData();
			int columncount = metadata.getColumnCount();
			while(set.next()) {
				ArrayList row = new ArrayList(columncount);
				for(int i=1;i<=columncount;i++)
				{
					int columnType = metadata.getColumnType(i);
					String columnTypeName = metadata.getColumnTypeName(i);
					String name = "";
					// FLOAT and DOUBLE are read through getFloat, so doubles lose precision. SQL
					// NULL becomes "-" here, while other column types keep null.
					if(columnType == Types.FLOAT || columnType == Types.DOUBLE ) {
						name = "" + set.getFloat(i);
						if(set.wasNull()) {
							name = "-";
						}
					}
					else if(DBQueryUtil.isPgsql() && "bytea".equals(columnTypeName) && set.getObject(i) != null){
						// PostgreSQL bytea is decoded with the platform default charset.
						name = new String(set.getBytes(i));
					}
					else{
						name = set.getString(i);
					}
					row.add(name);
				}
				toReturn.add(row);
			}
			
		}catch(Exception exp){
                        exp.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(set);
		}
		return toReturn;
	}

	/** This method will lists all the profiles from Database.
	 * Primarily used for Action Profile to retrieve the profile details
	 * from the Database.
	 * @param value  - Value which you want to set as value for option 
	 * @param text  - Value which you want to set as value for text field in the option
	 * @param tableName - table name from which the value should be fetched.
	 * @param distinct - if true, only the distinct values of the value column are selected and shown.
	 * @return the option tags as an HTML string.
	 */
	public static String getOptions(final String value, final String text,
	        final String tableName, final boolean distinct,
	        final String condition, String ... args) {
        final StringBuffer sbf = new StringBuffer();
        ArrayList list = null;
        PreparedStatement ps = null;
        int actionTypeIndex=0;

	    try {
	        final String query;
	        if (distinct) {
	            query="SELECT distinct(" + value + ") FROM " + tableName;
	        } else {
	            query="SELECT " + value + "," + text + " FROM " + tableName+" "
	                    + condition;
	        }
	        ps = AMConnectionPool.getPreparedStatement(query);
	        // args are bound in order to the ? placeholders in condition.
	        if(args != null && args.length>0){
	            for(int n=0; n<args.length; n++){
	                ps.setString((n+1), args[n]);
	            }
	        }
	        String[] textSelector= text.split(",");
	        // Row column 0 is the value column, so the TYPE column's row index is its position in
	        // text plus one. For example, text "NAME,AM_ACTIONPROFILE.TYPE" gives index 2.
	        for( int i=0;i<textSelector.length;i++){
	        	if( textSelector[i].trim().equals("AM_ACTIONPROFILE.TYPE")){
	        		actionTypeIndex = i+1;
	        	}
	        }
	        list = getRows(ps);

	        
	        for (int i = 0; i < list.size(); i++) {
	            final ArrayList row = (ArrayList) list.get(i);
	            // A missing or null type gives -1, which becomes the class "general". A
	            // non-numeric type throws and ends the loop, and the options built so far are
	            // still returned.
	            int actionType = (row.size() > actionTypeIndex)?(row.get(actionTypeIndex)!=null)?Integer.parseInt((String)row.get(actionTypeIndex)):-1:-1;
	            String actionTypeName = ActionsConstants.ActionType.getActionTypeName(actionType);
	            if(actionType!=-1){
	            	// For type 29, when row[0] is a numeric profile id accepted by
	            	// ActionsUtil.isCITHelpDeskProfile, the class uses the ticket action name
	            	// instead.
	            	if(actionTypeIndex>0 && actionType==29 && isValidProfileId(row.get(0)) && ActionsUtil.isCITHelpDeskProfile(Long.parseLong((String)row.get(0)))){
	            		actionTypeName = ActionsConstants.ActionType.TICKET_ACTION.getName();
	            	}
	            	actionTypeName = AMSecurityUtil.encodeHTML(FormatUtil.getString(actionTypeName));
	            }else{
	            	actionTypeName = "general";
	            }
	            sbf.append("<option value='").append(AMSecurityUtil.encodeHTMLAttribute((String) row.get(0))).append("' ")
	            .append("class='").append(actionTypeName).append("'>");
	            if (distinct) {
	                sbf.append(AMSecurityUtil.encodeHTML((String) row.get(0)));
	            } else {
	                sbf.append(AMSecurityUtil.encodeHTML((String) row.get(1)));
	            }
	            sbf.append("</option>");
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }finally{
	        AMConnectionPool.closePreparedStatement(ps);
	    }
	    return sbf.toString();
	}

	/**
	 * This guards the Long.parseLong above, so a non-string or non-numeric id yields false instead
	 * of throwing.
	 */
	private static boolean isValidProfileId(Object value) {
		if( !(value instanceof String) ){
			return false;
		}
		try{
			Long.parseLong((String) value);
		}catch(NumberFormatException e){
			return false;
		}
		return true;
	}

    /**
     * Throws NumberFormatException at the first element that is not a valid long, including a null
     * element. An empty vector passes.
     */
    public static void checkVectorOfStringAreLong(Vector<String> ids) throws Exception {
        String id = null;
        for (int len = 0; len < ids.size(); len++) {
            id = ids.get(len);
            Long.parseLong(id);
        }
    }

    /**
     * Returns the distinct PARENTIDs mapped to the given child ids, kept only if they are also in
     * retain. A null or empty retain keeps every parent. Returns null only for a null ids list and
     * an empty set when nothing matches.
     */
    public static HashSet<Long> getDistinctParentIds(List ids, HashSet<Long> retain) {
        StringBuffer s = new StringBuffer();
        HashSet<Long> toRet = new HashSet<Long>();
        if (ids != null) {
            ResultSet rs = null;
            for (int i = 0; i < ids.size(); i++) {
                String idAsString;
                try {
                    // Only digits survive the round-trip, because the id goes straight into the IN
                    // list text. For example " 0042 " becomes "42", and non-numeric entries are
                    // skipped.
                    idAsString = String.valueOf(Long.parseLong(String.valueOf(ids.get(i)).trim()));
                } catch (NumberFormatException nfe) {
                    AMLog.debug("[DBUtil][getDistinctParentId] Ignoring non-numeric id: " + ids.get(i));
                    continue;
                }
                // If the list holds 995 characters and the next id is "123456", 995 + 6 = 1001 >
                // 1000. The batch runs first, and the id starts the next batch.
                if ((s.length() + idAsString.length()) > 1000) {
                    // run the batch collected so far before the IN list grows past 1000 characters
                    try {
                        String inParam = s.toString();
                        // Every id is appended with a trailing comma, so the last one is cut
                        // before the SQL is built.
                        inParam = inParam.endsWith(",") ? inParam.substring(0, inParam.length()-1) : inParam; 
                        rs = AMConnectionPool.executeQueryStmt("select distinct PARENTID from AM_PARENTCHILDMAPPER where CHILDID in (" + inParam + ")");
                        //reset
                        s = new StringBuffer();
                        while (rs.next()) {
                            toRet.add(rs.getLong("PARENTID"));
                        }
                    } catch (Exception e) {
                        AMLog.debug("[DBUtil][getDistinctParentId] Error occured in executing the sql: " + s);
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSet(rs);
                    }
                }
                s.append(idAsString+",");
            }
            //the remaining
            if (s.length() > 0) {
                try {
                    String inParam = s.toString();
                    inParam = inParam.endsWith(",") ? inParam.substring(0, inParam.length()-1) : inParam; 
                    rs = AMConnectionPool.executeQueryStmt("select distinct PARENTID from AM_PARENTCHILDMAPPER where CHILDID in (" + inParam + ")");
                    while (rs.next()) {
                        toRet.add(rs.getLong("PARENTID"));
                    }
                } catch (Exception e) {
                    AMLog.debug("[DBUtil][getDistinctParentId] Error occured in executing the sql: " + s);
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            // retainAll runs after every batch, so the filter applies to the full result.
            if (retain != null && !retain.isEmpty()) {
                toRet.retainAll(retain);
            }
            return toRet;
        }
        return null;
    }

    /**
     * Returns the catalog type in lower case, or "" when the column is not found or the lookup
     * fails.
     */
    public static String getColumnDataType(String tableName, String columnName) {
        String dataType = "";
        String query = "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME =? AND COLUMN_NAME =?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // PostgreSQL stores unquoted identifiers in lower case in its catalog, so mixed-case
            // names would not match there.
            if (DBQueryUtil.isPgsql()) {
                tableName = tableName.toLowerCase();
                columnName = columnName.toLowerCase();
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, tableName.trim());
            ps.setString(2, columnName.trim());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                dataType = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dataType.toLowerCase();
    }

    /**
     * A parentId that is not numeric fails the parse, and the result is then an empty list.
     */
    public static List<String> getChildMODisplayNames(String parentId, String resourceType) {
        List<String> childMO = new ArrayList<String>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String childResIdQuery = "SELECT DISPLAYNAME FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?";
        AMLog.debug("Query to determine the child list :" + childResIdQuery);
        try {
            ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
            ps.setString(1, resourceType);
            ps.setLong(2, Long.parseLong(parentId));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                childMO.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childMO;
    }

    public static Map<String, Long> getChildMOResourceNamesWithResourceId(long parentId, String resourceType) {
        Map<String, Long> childMO = new HashMap<String, Long>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String childResIdQuery = "SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?";
        AMLog.info("Query to determine the child list :" + childResIdQuery);
        try {
            ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
            ps.setString(1, resourceType);
            ps.setLong(2, parentId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Keyed by name, so children that share a RESOURCENAME keep only the last
                // RESOURCEID read.
                childMO.put(rs.getString(1), rs.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childMO;
    }

    public static Map<String, Long> getChildMODsiplayNamesWithResourceId(long parentId, String resourceType) {
        Map<String, Long> childMO = new HashMap<String, Long>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String childResIdQuery = "SELECT AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?";
        AMLog.info("Query to determine the child list :" + childResIdQuery);
        try {
            ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
            ps.setString(1, resourceType);
            ps.setLong(2, parentId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Keyed by DISPLAYNAME, so a duplicate display name keeps only the last RESOURCEID
                // read.
                childMO.put(rs.getString(1), rs.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childMO;
    }

    /**
     * Fills resourceID, targetAddress and type only when the row exists. Otherwise the Properties
     * stay empty.
     */
    public static Properties getResourceNameandType(Long resourceID) {
        Properties resourceDetails = new Properties();
        ResultSet resultSet = null;
        try {
            String queryString = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID = " + resourceID;
            resultSet = AMConnectionPool.executeQueryStmt(queryString);
            if (resultSet.next()) {
                resourceDetails.put("resourceID", resultSet.getString("RESOURCEID"));
                resourceDetails.put("targetAddress", resultSet.getString("RESOURCENAME"));
                resourceDetails.put("type", resultSet.getString("TYPE"));
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getResourceNameandType :: Exception occured while getting the Resource name and type for resourceid - " + resourceID + " :: Error - " + e.getMessage());
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(resultSet);
        }
        return resourceDetails;
    }

    public static List<String> getSpecificActionIds(String[] overallActionIds, int type) {
       List<Integer> typeList = new ArrayList<Integer>();
       typeList.add(type);
       return getSpecificActionIds(overallActionIds, typeList);
    }

    /**
     * Returns the subset of the given action ids whose TYPE is in the list. An empty id array
     * returns an empty list without a query.
     */
    public static List<String> getSpecificActionIds(String[] overallActionIds, List<Integer> type) {
        ResultSet rs = null;
        List<String> ids = new ArrayList<String>();
        PreparedStatement psQuery = null;
        try {
            int idLen = overallActionIds.length;
            if(idLen > 0){
            	psQuery = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_ACTIONPROFILE WHERE ID"+  DBQueryUtil.getInPreparedStmt(idLen)+"AND TYPE "+  DBQueryUtil.getInPreparedStmt(type.size()));
                // Parameters are bound in SQL order, all ids first and then all types. Reordering
                // either loop would mismatch the placeholders.
                int ind = 1;
                for(String overallActionId : overallActionIds){
                	psQuery.setLong(ind++, Long.parseLong(overallActionId));
                }
                for(int val : type){
                	psQuery.setLong(ind++, val);
                }
                rs = AMConnectionPool.executeQuery(psQuery);
                while (rs.next()) {
                	ids.add(rs.getString("ID"));
                }
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getSpecificActionIds :: Exception occured while getting the specific action Ids - OverallIDs : " + overallActionIds + " | Type : " + type + " | Error - " + e.getMessage());
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSetandPrepStmt(rs,psQuery);
        }
        return ids;
    }

    public static List<String> getAllEmailActionTypeId(String[] overallId) {
        // action type 1 is the e-mail action
        return getSpecificActionIds(overallId, 1);
    }

    /**
     * Returns one value per matching row, in the order the database returns them, not the order of
     * the input ids.
     */
    public static ArrayList<String> getValueofColumnFromMOTable(Vector<String> resourceids ,String columnname){
    	ArrayList<String> actualDSResName = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// The column name is concatenated into the SQL. A name absent from the
			// AM_ManagedObject catalog returns an empty list before any query is built.
			if (getColumnDataType("AM_ManagedObject", columnname).isEmpty()) {
				AMLog.debug("DBUtil :: getValueofColumnFromMOTable :: Unknown column in AM_ManagedObject - " + columnname);
				return actualDSResName;
			}
			ArrayList<String> resourceidList = Collections.list(resourceids.elements());
			ps = AMConnectionPool.getPreparedStatement("SELECT "+columnname+" FROM AM_ManagedObject WHERE RESOURCEID " +  DBQueryUtil.getInPreparedStmt(resourceidList.size()));
			for(int i=0; i<resourceidList.size(); i++){
				ps.setLong(i+1, Long.parseLong(resourceidList.get(i)));
			}
            rs = ps.executeQuery();
			while (rs.next()) {
				actualDSResName.add(rs.getString(1));
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return actualDSResName;
	}

	public static void deletePCMapperEntry(long parentid , long childid) {
		try{
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID=" + parentid + " AND CHILDID=" + childid);
		   	// The cache is updated only after the delete succeeds. If the delete throws, the cache
		   	// call is skipped.
		   	MOCacheProvider.safeOnParentChildDeleted(parentid, childid);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

    public static void checkAndInsertGlobalConfigValue(String key, String value) {
    	if(!DBUtil.hasGlobalConfigValue(key)) {
    		try {
    			DBUtil.insertIntoGlobalConfig(key, value);
    		}
    		catch (Exception e) {
    			AMLog.debug("DBUtil :: checkAndInsertGlobalConfigValue():: "+key+" :: Exception occurred="+e.getMessage());
    			e.printStackTrace();
    		}
    	}
    }

    @Deprecated
	public static boolean isParentMonitor(int moResId)  {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE AND mo.RESOURCEID="+moResId);
			if (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false; 
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}

	public static boolean isParentMonitor(Long moResId)  {
		ResultSet rs = null;
		try {
			// The object table is resolved per resource id, unlike the int overload.
			rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM "+AMSecondaryManagedObjectUtil.getMOTableName(moResId.longValue())+" mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE AND mo.RESOURCEID="+moResId);
			if (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false; 
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}

	public static List<String> getChildMonitorTypes(long resourceId) {
		List<String> childMonitors = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT mo.TYPE FROM AM_ManagedObject mo "
					+ "INNER JOIN AM_PARENTCHILDMAPPER pc ON pc.CHILDID=mo.RESOURCEID "
					+ "INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE AND pc.PARENTID=? GROUP BY mo.TYPE";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				childMonitors.add(rs.getString("TYPE"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return childMonitors;
	}

	/**
	 * Returns the CI update scheduler, creating and starting it on first use.
	 */
	private static Scheduler getCIUpdateScheduler() {
		// The scheduler is found by name and created and started only when absent. Returns null if
		// lookup or creation throws.
		Scheduler schedular = null;
		try {
			schedular = Scheduler.getScheduler("CIUpdateTask");
			if (schedular == null) {
				schedular = Scheduler.createScheduler("CIUpdateTask");
				schedular.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return schedular;
	}

	/**
	 * Checks through reflection whether a helpdesk is integrated and CI sync is enabled.
	 */
	private static boolean isHelpDeskIntegratedWithCISync() {
		// This is checked before any reflective call, so the Free Edition never touches the
		// helpdesk classes.
		if (FreeEditionCheckUtil.isFreeEdition()) {
			AMLog.logCiSync("DBUtil.isHelpDeskIntegratedWithCISync() - CI Sync skipped: not supported in the Free Edition.");
			return false;
		}
		// Reflection failures are not caught here and reach the caller.
		Reflect apmHelpDeskUtil = Reflect.on("com.me.apm.cmdb.APMHelpDeskUtil");
		boolean isHDIntegrated = (boolean) apmHelpDeskUtil.call("isHDIntegrated").get();
		if (isHDIntegrated) {
			Reflect ciSettingsCache = Reflect.on("com.me.apm.cmdb.APMHDSettingsUtil").call("getCiSettingsCache");
			return (boolean) ciSettingsCache.call("iscISyncEnabled").get();
		}
		return false;
	}

	/**
	 * Checks through reflection whether CI sync is allowed for the resource.
	 */
	private static boolean isCISyncAllowed(long resourceId) {
		Reflect apmHelpDeskUtil = Reflect.on("com.me.apm.cmdb.APMHelpDeskUtil");
		return (boolean) apmHelpDeskUtil.call("isCISyncAllowed", resourceId).get();
	}

	public static void updateCIUsingScheduler(int resourceid) {
		updateCIUsingScheduler(resourceid, false);
	}

	public static void updateCIUsingScheduler(int resourceid, boolean isArgsUpdate) {
			if (isHelpDeskIntegratedWithCISync() && isCISyncAllowed(resourceid)) {
				Scheduler scheduler = getCIUpdateScheduler();
				// The task runs about 4000 ms after scheduling.
				scheduler.scheduleTask(new CIUpdateThread(resourceid, isArgsUpdate), System.currentTimeMillis() + 4000);
				}
	}

	public static void updateCIUsingScheduler(ArrayList<String> resIds) {
		updateCIUsingScheduler(resIds, false);
	}

	public static void updateCIUsingScheduler(ArrayList<String> resIds, boolean isArgsUpdate) {
		// Integration is checked once for the whole list, and permission is checked per resource.
		if(isHelpDeskIntegratedWithCISync()){
			Scheduler scheduler = getCIUpdateScheduler();
			for (int i = 0; i < resIds.size(); i++) {
				// A non-numeric id throws here and ends the loop, so later ids are not scheduled.
				int resourceId = Integer.parseInt(resIds.get(i));
				if(isCISyncAllowed(resourceId)){
					scheduler.scheduleTask(new CIUpdateThread(resourceId, isArgsUpdate), System.currentTimeMillis() + 4000);
				}
				else{
					AMLog.logCiSync("DBUtil.updateCIUsingScheduler() - CI Sync is not allowed for resourceId: "+resourceId);
				}
			}
		}
	}

	public static void deleteCIUsingScheduler(int resourceid, String resType) {
		// For "HAI" resources, the deletion task skips the per-resource permission check.
		if(isHelpDeskIntegratedWithCISync() && ("HAI".equalsIgnoreCase(resType) || isCISyncAllowed(resourceid))){
			Scheduler scheduler = getCIUpdateScheduler();
			scheduler.scheduleTask(new CIUpdateThread(resourceid, false, "deleteCI", resType), System.currentTimeMillis() + 4000);
		}
	}

	/**
	 * An unknown type yields an empty map. TYPEID is stored as an Integer and the other keys as
	 * Strings.
	 */
	public static HashMap<String,Object> getConfMonitorTypeDetails(String monType) {
		PreparedStatement ps = null;
		ResultSet rs = null;
	    HashMap<String,Object> returnHash = new HashMap<String,Object>();
	    try {

	        String basetypeqry = "SELECT TYPEID, OPDELIMITER, AMCREATED, DCTYPE, DCCLASS, BASETYPE FROM AM_MONITOR_TYPES WHERE TYPENAME=?";
	        ps = AMConnectionPool.getPreparedStatement(basetypeqry);
	        ps.setString(1, monType);
	        rs = AMConnectionPool.executeQuery(ps);
	        if (rs.next()) {
	        	returnHash.put("TYPEID", rs.getInt("TYPEID"));
	        	returnHash.put("OPDELIMITER", rs.getString("OPDELIMITER"));
	        	returnHash.put("AMCREATED", rs.getString("AMCREATED"));
	        	returnHash.put("DCTYPE", rs.getString("DCTYPE"));
	        	returnHash.put("DCCLASS", rs.getString("DCCLASS"));
	        	returnHash.put("BASETYPE", rs.getString("BASETYPE"));
	        }
	    } catch (Exception exc) {
	        exc.printStackTrace();
	    } finally {
	    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return returnHash;
	}

	public static String getUserName(HttpServletRequest request) {
    	int userId =  DelegatedUserRoleUtil.getLoginUserid(request);
    	String userName = "";
		// -1 means no logged-in user, so a fixed label is used.
		if (userId != -1) {
			userName = UserUtil.getUserNameForIds(String.valueOf(userId));
		} else {
			userName = "System Operation";
		}
		return userName;
    }

	/**
	 * A groupType of -1 matches any group type. Returns the first matching HAID, or -1 when none
	 * is found or a database error occurs.
	 */
	public static int getParentHaid(int resourceid, int groupType) {
		PreparedStatement ps = null;
	    ResultSet rs = null;
		int parentId = -1;
	    try {
 
	    	StringBuilder sb = new StringBuilder("SELECT HAID FROM AM_PARENTCHILDMAPPER PCM, AM_HOLISTICAPPLICATION HA WHERE PCM.CHILDID=? AND PCM.PARENTID=HA.HAID ");
	    	if( groupType != -1 ) {
	    		sb.append(" AND HA.GROUPTYPE=?");
	    	}
	        ps = AMConnectionPool.getPreparedStatement(sb.toString());
	        ps.setInt(1, resourceid);
	        // Placeholder 2 exists only when the GROUPTYPE clause was appended, so both checks
	        // must stay in step.
	        if( groupType != -1 ) {
	        	ps.setInt(2,groupType);
	        }
	        rs = AMConnectionPool.executeQuery(ps);
	        if (rs.next()) {
	        	parentId = rs.getInt("HAID");
	        }
	    } catch (NmsStorageException | UserTransactionException | SQLException e) {
	        e.printStackTrace();
	    } finally {
	    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return parentId;
	}

	/**
	 * Adds to resids, as strings, every child whose type is in AM_ManagedResourceType. It recurses
	 * only into children whose type has a configured child type or is "HAI". The same set is
	 * returned.
	 */
	public static HashSet getAllChildMonitorIds(Vector parentIds,HashSet resids) {
		Vector childVector = new Vector();
		int initialCount = resids.size();
		ResultSet rs = null;
		boolean isChild = false;
		String condition = getRequiredCondn("PARENTID",parentIds);
		String query = "Select CHILDID, mo.TYPE from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo on mo.RESOURCEID = pcm.CHILDID INNER JOIN AM_ManagedResourceType mrt on mrt.RESOURCETYPE = mo.TYPE where  "+condition;
		try {
			rs = AMConnectionPool.getPreparedStatement(query).executeQuery();
			while(rs.next()) {
				resids.add(String.valueOf(rs.getLong(1)));
				// A row counts as new only when the set has grown past initialCount. initialCount
				// moves only when a child is recorded, so after a new id that is not a child,
				// every later row passes this test.
				if(resids.size()> initialCount ) {
					if ( ConfMonitorConfiguration.getInstance().getChildType(rs.getString(2)) !=null || "HAI".equals(rs.getString(2))) {
						childVector.add(String.valueOf(rs.getLong(1)));
						initialCount = resids.size();
						isChild = true;
					}
				}
			}
			// Recursion stops once a level records no child to descend into.
			if(isChild) {
				getAllChildMonitorIds(childVector, resids);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return resids;
	}

	public static long getCPUCoreCountForResourceId(int resourceId) {
		// The default of 1 is kept only when no row comes back or the query fails. count(*)
		// returns a row, so a resource with no CPU cores yields 0.
		long cpuCoreCount = 1;
	    PreparedStatement ps = null;
		ResultSet rs = null;
	    try {
	        String basetypeqry = "SELECT count(*) FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_MANAGEDOBJECT.TYPE='CPU Core' AND AM_PARENTCHILDMAPPER.PARENTID=? AND AM_PARENTCHILDMAPPER.CHILDID = AM_ManagedObject.RESOURCEID";
	        ps = AMConnectionPool.getPreparedStatement(basetypeqry);
	        ps.setInt(1, resourceId);
	        rs = AMConnectionPool.executeQuery(ps);
	        if (rs.next()) {
	        	cpuCoreCount = rs.getInt(1);
	        }
	    } catch (Exception exc) {
	        exc.printStackTrace();
	    } finally {
	    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return cpuCoreCount;
	}

	/**
	 * Reloads the disable data collection component cache from AM_GLOBAL_DISABLECOLLECTION.
	 */
	public static void updateDisabeDatacollectionCache() {
		
		// Keys are "column1#column2". The cache is replaced only after every row has been read, so
		// a failed query keeps the previous cache.
		Hashtable<String, String> table=new Hashtable<String, String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBAL_DISABLECOLLECTION");
			while(rs.next()) {
				String key= rs.getString(1)+ "#"+rs.getString(2);
				String value= rs.getString(3);
				table.put(key, value);
			}
			EnterpriseUtil.setDisableTable(table);
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("Disable data collection component cache update failed | table :" + table + " exception :" + e.getMessage());
		}
		finally {
			AMConnectionPool.closeStatement(rs);
	    }
    }

	public static boolean checkIfResourceExists(String resourcename) {
		boolean exists=false;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try {
			String query="select * from CollectData where resourcename=?";
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourcename);
			rs = AMConnectionPool.executeQuery(ps);
			// False is returned both when no row matches and when the query fails.
			if(rs.next()) {
				exists =true;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
		  AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
		return exists;
	}

	public static void updatePollInterval(String pollinterval,String resourcename) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("update CollectData set pollinterval=? where resourcename=?");
			// A non-numeric pollinterval throws before the update, which is then skipped.
			ps.setLong(1,Long.parseLong(pollinterval));
			ps.setString(2, resourcename);
			AMConnectionPool.executeUpdateStmt(ps);
		}
		catch(Exception ex) {
		    ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Gets the given column values of a monitor from its AM_ARGS table
	 * @param montype is monitor type
	 * @param colNames is columns values
	 * @param resourceid to  get resource id
	 * @return return the properties
	 */
	public static Properties getArgColumnValue(String montype, String[] colNames, long resourceid){
    	// Returns empty Properties when the type ID is "-1", when no row exists, or on error. Only
    	// the first row is used.
    	Properties toReturn= new Properties();
		ResultSet rs = null;
    	try{
        	String typeId = Constants.getTypeId(montype);
        	if(!"-1".equals(typeId)){
				AMConnectionPool.getInstance();
				String sc = DBQueryUtil.getSpecialCharToAppend();
				StringBuilder query = new StringBuilder();
				query.append("SELECT ");//NO I18N
				for (int i = 0; i < colNames.length; i++) {
					// Each column name is wrapped in the database-specific quote character from
					// DBQueryUtil.
					String colName = sc + colNames[i]+sc;
					if (i != 0) {
						query.append(",");//NO I18N
					}
					query.append(colName);
				}
				query.append(" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID='"+resourceid+"'");//NO I18N
				rs = AMConnectionPool.executeQueryStmt(query.toString());
				if(rs.next()){
					for(int i=0;i< colNames.length;i++){
						String colValue = rs.getString(colNames[i]);
						// Null column values are stored as "" because Properties rejects null
						// values.
						toReturn.put(colNames[i],colValue!=null?colValue:"");
					}
				}
        	}
    	}catch(Exception exc){
    		AMLog.debug("DBUtil :: getArgColumnValue() :: Exception while getting args value :: resourceid :: "//NO I18N
    				+resourceid+" :: Columns :: "+colNames+" :: Message :: "+exc.getMessage());//NO I18N
    		exc.printStackTrace();
    	}
		finally {
	       AMConnectionPool.closeResultSet(rs);
	    }
    	return toReturn;
    }

	public static void insertVirtualIPConfigDetails(Properties props) {
		PreparedStatement ps=null; 
		try {
			// All rows are deleted before inserting. An empty props leaves the table empty,
			// because the batch runs only when there is something to insert.
			if(deleteVirtualIPConfigValue()){
				ps=AMConnectionPool.getPreparedStatement("insert into AM_VIRTUAL_IP_CONFIG  VALUES (?,?)");
				Enumeration enumKeys = props.keys();
				while (enumKeys.hasMoreElements()) {
					String key = (String) enumKeys.nextElement();
					ps.setString(1,key);
					// The two retry keys are bound as int, so a non-numeric value aborts the whole
					// batch. Other keys are bound as strings.
					if(key.equalsIgnoreCase("publicIP.retryCount")||key.equalsIgnoreCase("publicIP.retryinterval")){
						ps.setInt(2,Integer.parseInt(props.getProperty(key)));
					}else{
						ps.setString(2,props.getProperty(key));
					}
					ps.addBatch();
				}
				if(!props.isEmpty()){
					AMConnectionPool.executeBatch(ps);
				}
			}
			
		}
		catch(Exception e) {
			 e.printStackTrace();
		}
		finally {
	     	AMConnectionPool.closePreparedStatement(ps);
	    }
	}

	/**
	 * An exception leaves result at -1 and yields false. Deleting zero rows still counts as
	 * success.
	 */
	public static boolean deleteVirtualIPConfigValue() {
		int result =-1;
		try {
			String delQry ="delete from AM_VIRTUAL_IP_CONFIG";
			result = AMConnectionPool.executeUpdateStmt(delQry);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result!=-1;
	}

	public static Properties getVirtualIPConfigValues() {
		Properties virtualIPConfigDetails = new Properties();

		ResultSet resultSet = null;
		try {
			String queryString = "SELECT NAME, VALUE FROM AM_VIRTUAL_IP_CONFIG";
			resultSet = AMConnectionPool.executeQueryStmt(queryString);

			while (resultSet.next()) {
				virtualIPConfigDetails.setProperty(resultSet.getString("NAME"),
						resultSet.getString("VALUE"));
			}

		} catch (Exception e) {
			AMLog.debug("DBUtil :: getVirtualIPConfigValues :: "//NO I18n
					+ "Exception occured while getting values from AM_VIRTUAL_IP_CONFIG :: Error - "//NO I18n
					+ e.getMessage());
			e.printStackTrace();
		}
		finally {
		    AMConnectionPool.closeResultSet(resultSet);
	    }

		return virtualIPConfigDetails;
	}

	/**
	 * Returns "" when there is no row, the first column is null, or the query fails.
	 */
	public static String getDataAsString(String qry) {
		String val = new String();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				val = rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		if(val == null) {
			val = "";
		}
		return val;
	}

	public static int getDataAsInt(String qry) {
		Integer val = null;
		ResultSet rs = null;
		PreparedStatement ps =null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				val = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		 AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
		return val;
	}

	public static String getArgsTableMonitorsCount(String monType, String condition) {
		String count = null;
		try {
			String baseId = Constants.getTypeId(monType);
			// condition is appended directly after the table name, so it must begin with a space,
			// e.g. " WHERE RESOURCEID>0".
			condition = condition != null ? condition : "";//NO I18N
			String query = "SELECT COUNT(*) FROM AM_ARGS_" + AMSecurityUtil.parseLong(baseId) + condition;//NO I18N
			count = getSingleDataFromDB(query);
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getArgsTableMonitorsCount :: "//NO I18N
					+ "Exception occured while getting count of monitors in Args table :: Error - "//NO I18N
					+ e.getMessage());
			e.printStackTrace();
		}
		// "0" is returned when the query fails or yields no value.
		return count != null ? count : "0";//NO I18N
	}

	/**
	 * This method will return foreign key constraint names for a table
	 * 
	 * @param tablename
	 */
	public static List<String> getTableForeignConstraints(String tablename) {
		List<String> constraints = new ArrayList<>();
		ResultSet rs = null;
		try {
			// Escape quotes so the table name stays inside the SQL literal
			String safeTableName = tablename.toLowerCase().replace("'", "''");
			if (DBQueryUtil.isPgsql()) {
				rs = AMConnectionPool.executeQueryStmt("select conname as CONSTRAINTNAME, confrelid::regclass as PARENT," //NO I18N
						+ "conrelid::regclass as CHILD, pg_catalog.pg_get_constraintdef(pg_constraint.oid, true) as CONDEF " //NO I18N
						+ "from pg_constraint where contype = 'f' AND connamespace = 'public'::regnamespace AND conrelid = '" + safeTableName + "'::regclass"); //NO I18N
			} else {
				rs = AMConnectionPool.executeQueryStmt("SELECT name as CONSTRAINTNAME FROM sys.foreign_keys WHERE parent_object_id = object_id('" + safeTableName + "')");  //NO I18N
			}
			while (rs.next()) {
				constraints.add(rs.getString("CONSTRAINTNAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return constraints;
	}

	public static HashMap<String,String> getIntegratedProductURLForHeader() {
		HashMap<String,String> loginUrlMap = new HashMap<>();
		// The parenthesis opened here is closed after the optional AnalyticsPlus clause, so the OR
		// stays inside it.
		StringBuilder integratedProductQuery = new StringBuilder("select PRODUCT_NAME,LOGIN_URL from ADDONPRODUCTS_URL where (PRODUCT_NAME='ServiceDesk'");//NO I18N
		// AnalyticsPlus is included only when the flag is on and this is not the admin server.
		if(DBUtil.getGlobalConfigValueasBoolean("AdvancedAnalyticsEnabled") && !EnterpriseUtil.isAdminServer()){
			integratedProductQuery.append(" or PRODUCT_NAME='AnalyticsPlus'");//NO I18N
		}
		integratedProductQuery.append(")");//NO I18N
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(integratedProductQuery.toString());
			while(rs.next()) {
				loginUrlMap.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return loginUrlMap;
	}

	/**
	 * getMonitorTypeNameforResourceID -- it returns the monitor type display name for the resource id
	 * @param resourceid
	 * @return String
	 */
	public static String getMonitorTypeNameforResourceID(Long resourceid) {
		String displayName = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {  
			String sqlStmt = "SELECT MRT.DISPLAYNAME FROM AM_ManagedObject MO JOIN AM_MANAGEDRESOURCETYPE MRT ON MO.TYPE = MRT.RESOURCETYPE WHERE MO.RESOURCEID = ?";  			//NO I18N
			ps = AMConnectionPool.getPreparedStatement(sqlStmt);
			ps.setLong(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				displayName = rs.getString(1);
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getMonitorTypeNameforResourceID :: "//NO I18N
					+ "Exception occured while fetching MonitorType Name  :: Error - "//NO I18N
					+ e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		  }
		return displayName;
	}

	public static String getChildMoTypeforResourceID(Long resourceid) {
		String resType = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// Null or non-positive IDs return null without querying. The table is chosen per ID by
			// getMOTableName.
			if(resourceid == null || resourceid<=0)return resType;
			String sqlStmt = "SELECT MO.TYPE FROM "+AMSecondaryManagedObjectUtil.getMOTableName(resourceid)+" MO WHERE MO.RESOURCEID = ?";
			ps = AMConnectionPool.getPreparedStatement(sqlStmt);
			ps.setLong(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				resType = rs.getString(1);
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getMonitorTypeNameforResourceID :: "//NO I18N
					+ "Exception occured while fetching MonitorType Name  :: Error - "//NO I18N
					+ e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resType;
	}

	/**
	 * Reads am.querymon.custom.schedule as comma-separated "resourceID=HH:mm" entries and returns
	 * the next run time in epoch millis, or 0 when the resource has no entry. With
	 * "12=23:30,15=06:00" and a call for "15" at 10:00, today's 06:00 has passed, so tomorrow
	 * 06:00 is returned.
	 */
	public static long getNextScheduledTimeInMillis(String resourceID) {
		String customDCScheduleDetail = getGlobalConfigValue("am.querymon.custom.schedule");
		int hour = 0;
		int minute = 0;
		long nextDC = 0;
		// contains() is only a quick pre-filter, since "5" also matches inside "15". The exact
		// resource ID comparison happens in the loop.
		if (!"".equals(customDCScheduleDetail) && customDCScheduleDetail.contains(resourceID)) {
			String customDCConfiguredMonitors[] = customDCScheduleDetail.split(",");
			for (String customDCConfMon : customDCConfiguredMonitors) {
				String[] monitorInfo = customDCConfMon.split("=");
				if (monitorInfo.length == 2 && resourceID.equals(monitorInfo[0])) {
					String[] customeTime = monitorInfo[1].split(":");
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY,Integer.valueOf(customeTime[0]));
					calendar.set(Calendar.MINUTE, Integer.valueOf(customeTime[1]));
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					// A time equal to or before now rolls over to the same clock time on the next
					// day, so the result is always in the future.
					if (System.currentTimeMillis() >= calendar.getTimeInMillis()) {
						calendar.add(Calendar.DAY_OF_YEAR,1);
					}
					nextDC = calendar.getTimeInMillis();
					break;
				}
			}
		}
		return nextDC;
	}

	public static Map<Long, String> getCredentialsFromCredManager(String type){
		// TreeMap keeps credentials ordered by ascending ID.
		Map<Long, String> credentialsMap = new TreeMap<>();
		String credQuery = "select CREDENTIALID, NAME from CREDENTIALMANAGER where TYPE = ?";//NO I18N
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(credQuery);
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				long credentialID = rs.getLong(1);
				String credentialName = rs.getString(2);
				credentialsMap.put(credentialID, credentialName);
			}
		} catch (Exception e) {
			AMLog.debug("SelfHelpToolsUtil :: getCredentialsFromCredManager :: "//NO I18N
					+ "Exception occured while getting all credentials :: Error - "//NO I18N
					+ e.getMessage());
			e.printStackTrace();
		}
		finally {
		   AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

		}
		return credentialsMap;
	}

	/**
	 * Returns true when either argument is null or the user is not a privileged user. Only
	 * privileged users are checked against their own credential ID list.
	 */
	public static boolean isCredentialIdOwnedByUser(Long credentialID, HttpServletRequest request) {
		if (request == null || credentialID == null) {
			return true;
		}
		if (Constants.isPrivilegedUser(request) == false) {
			return true;
		}
		Vector<Long> credIdList = getCredentialIdsForUser(request);
		boolean ownedByUser = credIdList.contains(credentialID);
		return ownedByUser;
	}

	/**
	 * Same gate as isCredentialIdOwnedByUser, but the list also includes credentials mapped to the
	 * user's monitors.
	 */
	public static boolean isCredentialIdAccessibleByUser(Long credentialID, HttpServletRequest request) {
		if (request == null || credentialID == null) {
			return true;
		}
		if (Constants.isPrivilegedUser(request) == false) {
			return true;
		}
		Vector<Long> credIdList = getCredentialIDsForUser(request, true);
		boolean accessibleByUser = credIdList.contains(credentialID);
		return accessibleByUser;
	}

	public static Vector<Long> getCredentialIdsForUser(HttpServletRequest request) {
		Vector<Long> longCredIdList = new Vector<>();
		Vector<String> credIdList = null;
		String method = request.getParameter("method");
		String actionmethod = request.getParameter("actionmethod");
		String requestURI = "";
		// requestURI is set to the last path segment only for v3 API paths containing "/rbm", so
		// the "monitor" check below matches only those calls.
		String uri=AMSecurityUtil.getNormalizedRequestPath(request);
		if(AMSecurityUtil.isAPIV3(uri) && uri.contains("/rbm")){
			requestURI=uri.substring(uri.lastIndexOf('/')+1);
		}
		// The flag picks between IDs the login user may view and IDs the user owns. The second
		// argument 4 is passed through unchanged.
		if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials")){
			credIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(DelegatedUserRoleUtil.getLoginUserid(request), 4);
		}else{
			credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request,4);
		}

		/*we need to return the extra id's which is mapped to the credential which is created
		by other user for monitors that are owned by this user.*/
		if("editPreConfMonitor".equalsIgnoreCase(method) || "editMonitor".equalsIgnoreCase(method)
				|| "getDropDownValues".equalsIgnoreCase(method) || "updateMonitor". equalsIgnoreCase(method)
				|| "showdetails".equalsIgnoreCase(method) || "showCCMSDetails".equalsIgnoreCase(method)
				|| "editUrlMonitor".equals(actionmethod) || "updateUrlMonitor".equals(actionmethod)
				|| "testConnectivity".equals(actionmethod) || ("monitor").equalsIgnoreCase(requestURI)){

			Vector<String> resIds=DelegatedUserRoleUtil.getResIDsForUser(request);
			AMLog.debug("NewMonitorUtil :: getArgsforConfMon : List of resourceIds :"+resIds);
			// The query is left ending in "not in ", and getCompleteConfigIds receives it together
			// with the current ID list.
			String qry="select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where "+ getCondition("CREDENTIALTORESOURCEMAPPING.RESOURCEID", resIds)+ " and CREDENTIALTORESOURCEMAPPING.CREDENTIALID not in ";
			DelegatedUserRoleUtil.getCompleteConfigIds(qry, credIdList);			
		}

		// IDs that do not parse as long after trimming are logged and skipped, not returned.
		for(String idStr : credIdList){
			try {
				longCredIdList.add(Long.parseLong(idStr.trim()));
			} catch (NumberFormatException nfe) {
				AMLog.logFilterDebug("Invalid credential ID in list (non-numeric): " + idStr);
			}
		}
		return longCredIdList;
	}

	public static ArrayList<String> getDisplayNameAndType(long resID) {
		ResultSet rs =null;
		ArrayList<String> returnList = new ArrayList<>();
		try {  
			// The parent is looked up in both the primary and the secondary managed-object tables.
			// Only the first row is used, and the list stays empty when there is no parent.
			String dispQuery="select DISPLAYNAME,TYPE from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=PARENTID and CHILDID="+resID+" UNION select DISPLAYNAME,TYPE from AM_Secondary_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=PARENTID and CHILDID="+resID;//No I18N
			rs=AMConnectionPool.executeQueryStmt(dispQuery);
			if(rs.next()) {
				returnList.add(rs.getString("DISPLAYNAME"));//NO I18n
				returnList.add(rs.getString("TYPE"));//NO I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return returnList;
	}

	/**
	 * 
	 * @param request - used to get loggedin user details
	 * @param getUnauthIDsFromMonitorsMappedToUser - includes mapped credentials that are configured by other
	 * user but mapped/assigned to this logedinuser's monitors.
	 * @return - collection of config ids for currently logged in user.
	 */
	public static Vector<Long> getCredentialIDsForUser(HttpServletRequest request, boolean getUnauthIDsFromMonitorsMappedToUser) {
		Vector<Long> longCredIdList = new Vector<>();
		Vector<String> credIdList = null;
		if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials")){
			credIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(DelegatedUserRoleUtil.getLoginUserid(request), 4);
		}else{
			credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request,4);
		}
		/*we need to return the extra id's which is mapped to the credential which is created
		by other user for monitors that are owned by this user.*/
		if(getUnauthIDsFromMonitorsMappedToUser){
			Vector<String> resIds=DelegatedUserRoleUtil.getResIDsForUser(request);
			String qry="select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where "+ getCondition("CREDENTIALTORESOURCEMAPPING.RESOURCEID", resIds)+ " and CREDENTIALTORESOURCEMAPPING.CREDENTIALID not in ";
			DelegatedUserRoleUtil.getCompleteConfigIds(qry, credIdList);	
		}
		for(String idStr : credIdList){
			try {
				longCredIdList.add(Long.parseLong(idStr.trim()));
			} catch (NumberFormatException nfe) {
				AMLog.debug("Invalid credential ID in list (non-numeric): " + idStr);
			}
		}
		return longCredIdList;
	}

	/**
	 * 
	 * @param request - used to get loggedin user details
	 * @param getUnauthIDsFromMonitorsMappedToUser - includes mapped credentials that are configured by other
	 * user but mapped/assigned to this logedinuser's monitors.
	 * @param monitorTypes - credential types to restrict to, all types when null or empty
	 * @return - HashMap with credential TYPE as key and, as value, a HashMap of CREDENTIALID to NAME
	 */
	public static HashMap getCredentialDetailsForUser(HttpServletRequest request, boolean getUnauthIDsFromMonitorsMappedToUser, String[] monitorTypes) {
		HashMap finalCredMap = new HashMap();
		Vector<Long> credIdList = getCredentialIDsForUser(request, getUnauthIDsFromMonitorsMappedToUser);
		// Type placeholders are bound from index 1, so the CREDENTIALID condition must add no
		// placeholders of its own.
		String query = "select CREDENTIALID,NAME,TYPE from CREDENTIALMANAGER WHERE "+getCondition("CREDENTIALID", credIdList);
		if(monitorTypes != null && monitorTypes.length > 0){
			query = query + " AND TYPE "+DBQueryUtil.getInPreparedStmt(monitorTypes.length);
		}
		AMLog.debug("DBUtil :: getCredentialDetailsForUser :: getUnauthIDsFromMonitorsMappedToUser:"+getUnauthIDsFromMonitorsMappedToUser+" :: types:"+(monitorTypes == null ? "" : Arrays.asList(monitorTypes))+" :: User:"+request.getRemoteUser());//NO I18N
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			if(monitorTypes != null && monitorTypes.length > 0){
				for(int i=0; i<monitorTypes.length; i++){
					ps.setString((i+1), monitorTypes[i]);
				}
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				String type = rs.getString("TYPE");
				HashMap modeDetails = new HashMap();
				// Rows are grouped per TYPE, keyed by CREDENTIALID as a string. A repeated ID
				// within a type overwrites the earlier name.
				if(finalCredMap.containsKey(type)) {
					modeDetails = (HashMap) finalCredMap.get(type);
				}
				String credName = rs.getString("NAME");
				credName = credName.replace("\\", "\\\\");
				modeDetails.put(rs.getString("CREDENTIALID") ,credName);
				finalCredMap.put(type,modeDetails);
			}
		} catch(Exception e) {
    		AMLog.debug("DBUtil :: getCredentialDetailsForUser :: Exception !!! :: getUnauthIDsFromMonitorsMappedToUser:"+getUnauthIDsFromMonitorsMappedToUser+" :: types:"+(monitorTypes == null ? "" : Arrays.asList(monitorTypes))+" :: User:"+request.getRemoteUser()+" :: ExMsg:"+e.getMessage());//NO I18N
			e.printStackTrace();
		}
		finally {
		   AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	     }
		return finalCredMap;
	}

    /**
     * Only rows that are found are cached. An unknown or non-numeric resourceId is queried again
     * on every call and yields false.
     */
    public static boolean isAgent(String resourceId) {
        if (isAgentCache.containsKey(resourceId)) {
            return isAgentCache.get(resourceId).booleanValue();
        }

        ResultSet resultSet = null;
        PreparedStatement ps = null;
        boolean isAgent = false;
        try {
            String queryString = "SELECT ISAGENT FROM AM_HOSTINFO WHERE RESOURCEID=?";
            ps = AMConnectionPool.getPreparedStatement(queryString);
            ps.setLong(1, Long.parseLong(resourceId));
            resultSet = AMConnectionPool.executeQuery(ps);

            if (resultSet.next()) {
                isAgent = resultSet.getInt("ISAGENT") == 1;
                isAgentCache.put(resourceId, isAgent);
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("isAgent : Error occurred while checking if monitor is agent-based for resourceId " + resourceId,e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
        }

        return isAgent;
    }

	/**
	 * Method to invalidate the cache for a specific resource ID.
	 * This method should be called when isAgent status is changed.
	 *
	 * @param resourceId the resource ID to invalidate from cache
	 */
	public static void invalidateIsAgentCache(String resourceId) {
		isAgentCache.remove(resourceId);
	}

	/**
	 * Method to update the cached agent status for a specific resource ID.
	 *
	 * @param resourceId the resource ID to update in cache
	 * @param isAgentValue the new agent status (true = agent, false = agentless)
	 */
	public static void updateIsAgentCache(String resourceId, boolean isAgentValue) {
		isAgentCache.put(resourceId, isAgentValue);
	}

	/**
	 * Method to clear the entire isAgent cache.
	 */
	public static void clearIsAgentCache() {
		isAgentCache.clear();
	}

	/**
	 * Method to populate the isAgent cache with all resource IDs from the database.
	 * This method fetches all resource IDs and their agent status in a single query
	 * and stores them in the cache for faster subsequent lookups.
	 */
	public static void populateIsAgentCache() {
		ResultSet resultSet = null;
		PreparedStatement ps = null;
		int recordsLoaded = 0;
		try { 
			String queryString = "SELECT RESOURCEID, ISAGENT FROM AM_HOSTINFO";
			ps = AMConnectionPool.getPreparedStatement(queryString);
			resultSet = AMConnectionPool.executeQuery(ps);
			
			while (resultSet.next()) {
				// Keys come from getString, so callers of isAgent must pass resourceId in the same
				// text form to hit the cache.
				String resourceId = resultSet.getString("RESOURCEID");
				boolean isAgent = resultSet.getInt("ISAGENT") == 1;
				updateIsAgentCache(resourceId, isAgent);
				recordsLoaded++;
			}
			
			AMLog.debug("DBUtil :: populateIsAgentCache : Successfully loaded " + recordsLoaded + " records into isAgent cache");
		} catch (Exception e) {
			AMLog.debug("DBUtil :: populateIsAgentCache : Error occurred while populating isAgent cache", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
		}
	}

	/**
	 * Null or empty input returns an empty map without a query. On error the rows read so far are
	 * returned and the exception is not rethrown.
	 */
	public static Map<Long, String> getResourceIdsAndDisplayNameForIds(List<Long> resourceIds) throws SQLException {
		Map<Long, String> resourceIdDisplayName = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			if(resourceIds != null && !resourceIds.isEmpty()) {
				String query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(resourceIds.size());

				ps = AMConnectionPool.getPreparedStatement(query);
				for (int i = 0; i < resourceIds.size(); i++) {
					ps.setLong(i + 1, resourceIds.get(i));
				}
				rs = ps.executeQuery();
				while (rs.next()) {
					resourceIdDisplayName.put(rs.getLong("RESOURCEID"), rs.getString("DISPLAYNAME"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return resourceIdDisplayName;
	}

	public static Map<Long, HashMap<String, String>> getDisplayNameAndTypeForResourceIds(List<Long> resourceIds, boolean enableBatching, int batchSize) {
		Map<Long, HashMap<String, String>> resourceDetails = new HashMap<>();
		if (resourceIds == null || resourceIds.isEmpty()) {
			AMLog.info("DBUtil::getDisplayNameAndTypeForResourceIds::Input resourceIds is null or empty");
			return resourceDetails;
		}
		// batchSize must be positive when batching is enabled. With 250 ids and batchSize 100 the
		// batches hold 100, 100 and 50 ids and are logged as 1 to 3.
		if (enableBatching && resourceIds.size() > batchSize) {
			// Process in batches
			for (int i = 0; i < resourceIds.size(); i += batchSize) {
				int endIndex = Math.min(i + batchSize, resourceIds.size());
				// subList is a view of resourceIds, so the list must not be structurally changed
				// while the loop runs.
				List<Long> batchIds = resourceIds.subList(i, endIndex);
				Map<Long, HashMap<String, String>> batchResults = DBUtil.fetchResourceDetailsInBatch(batchIds);
				resourceDetails.putAll(batchResults);
				AMLog.info("DBUtil::getDisplayNameAndTypeForResourceIds::Fetched display name and type for batch " + (i / batchSize + 1) + " with " + batchIds.size() + " resource IDs");
			}
		} else {
			resourceDetails = DBUtil.fetchResourceDetailsInBatch(resourceIds);
		}
		return resourceDetails;
	}

	/**
	 * Each value map holds the keys displayName and monitorType. IDs with no row are absent, and
	 * duplicate IDs collapse to one entry.
	 */
	private static Map<Long, HashMap<String, String>> fetchResourceDetailsInBatch(List<Long> batchIds) {
		Map<Long, HashMap<String, String>> batchDetails = new HashMap<>();
		String query = "SELECT RESOURCEID, DISPLAYNAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(batchIds.size());
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < batchIds.size(); i++) {
				ps.setLong(i + 1, batchIds.get(i));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
                // A failure on one row is logged and skipped so the remaining rows are still
                // collected.
                try {
                    Long resourceId = rs.getLong("RESOURCEID");
                    String displayName = rs.getString("DISPLAYNAME");
                    String type = rs.getString("TYPE");
                    HashMap<String, String> details = new HashMap<>();
                    details.put("displayName", displayName);
                    details.put("monitorType", type);
                    batchDetails.put(resourceId, details);
                } catch (Exception e) {
                    AMLog.debug("DBUtil::fetchResourceDetailsInBatch::Error processing resource ID: " + rs.getLong("RESOURCEID") + " - " + e.getMessage());
            }
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil::fetchResourceDetailsInBatch::Exception occurred while fetching display name and type for batch of resource ids:" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return batchDetails;
	}

	public static Map<Long, Long> getParentIdsForChildMos(List<Long> resourceIds) throws SQLException {
		Map<Long, Long> parentResId = new HashMap<Long, Long>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {

			if(resourceIds != null && !resourceIds.isEmpty()) {
				String query = "select CHILDID,PARENTID from AM_PARENTCHILDMAPPER where CHILDID" + DBQueryUtil.getInPreparedStmt(resourceIds.size());
				ps = AMConnectionPool.getPreparedStatement(query);
				for(int i=0; i<resourceIds.size(); i++) {
					ps.setLong(i+1, resourceIds.get(i));
				}
				rs = ps.executeQuery();
				// A child with several parent rows keeps the PARENTID of the last row read.
				while(rs.next()) {
					parentResId.put(rs.getLong("CHILDID"), rs.getLong("PARENTID"));
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return parentResId;
	}

	/**
	 * Returns null when no server-type object has this name or on error. With several matches, the
	 * first row wins.
	 */
	public static Long getServerResourceIdByName(String resourceName) {
		Long resourceId = null;

		String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE IN " + Constants.serverTypes;
		PreparedStatement ps = null;       
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				resourceId = rs.getLong(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil : getServerResourceIdByName :: Unable to fetch the resourceId for resourceName-"+resourceName+", Exception:"+e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceId;
	}

    public static String getHostConfigAttrValue(long resId, int attrId){
        // Keys have the form resId_attrId, e.g. 1001_5. A null value is never cached, so a missing
        // row is queried again on every call.
        String value=hostConfigurationCache.get(getCacheKey(resId, attrId));
        if(value == null) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            String query = "SELECT CONFVALUE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=? AND ATTRIBUTEID=? AND LATEST=1";
            try {
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1,resId);
                ps.setInt(2,attrId);
                rs = AMConnectionPool.executeQuery(ps);
                if(rs.next()){
                    value=rs.getString(1);
                    updateHostConfigAttrValueInCache(resId, attrId, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        return value;
    }

    /**
     * Only attribute IDs in HOST_CONFIG_CACHED_ATTRS are cached. The null check also matters
     * because ConcurrentHashMap rejects null values.
     */
    public static void updateHostConfigAttrValueInCache(long resId, int attrId, String value) {
        if(value != null && HOST_CONFIG_CACHED_ATTRS.contains(attrId)){
            hostConfigurationCache.put(getCacheKey(resId, attrId),value);
        }
    }

    private static String getCacheKey(long resId, int attrId) {
        StringBuilder str = new StringBuilder();
        str.append(resId);
        str.append("_");
        str.append(attrId);
        return str.toString();
    }

	/**
	 * Returns -1 when no matching downtime row exists or the query fails. Only the first matching
	 * row is used.
	 */
	public static int getReasonIDForResourceID(long resId, int taskId){
        int reasonID = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT MD.REASONID " +
                " FROM AM_MO_DowntimeData MD" +
                " JOIN AM_TASKIDRESOURCEIDMAPPER TRM ON MD.RESID=TRM.RESOURCEID" +
                " JOIN AM_MAINTENANCECONFIG MC ON TRM.TASKID=MC.TASKID" +
                " WHERE MD.RESID=? AND MC.TASKID=? AND MD.TYPE=3";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1,resId);
            ps.setInt(2,taskId);
            rs=AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                reasonID = rs.getInt("REASONID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return reasonID;
	}

    /**
     * Layout of combined is IV (bytes 0-11) then ciphertext with its 128-bit tag appended. doFinal
     * checks the tag and throws AEADBadTagException on a wrong key or altered bytes. The key hex
     * must decode to 16, 24 or 32 bytes for AES.
     */
    private static String decryptAppKey(byte[] combined, String key) throws Exception {
		SecretKey secretKey = new SecretKeySpec(hexToBytes(key), "AES");

		byte[] iv = Arrays.copyOfRange(combined, 0, 12);
		// If combined is shorter than 12 bytes this copyOfRange throws IllegalArgumentException,
		// because from is greater than to.
		byte[] encrypted = Arrays.copyOfRange(combined, 12, combined.length);

		GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv);
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, gcmSpec);

		return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
	}

	/**
	 * Accepts either case and needs an even length. For example "0aFf" gives {0x0a, (byte)0xff};
	 * (15 << 4) + 15 = 255 wraps to -1 in the byte cast.
	 */
	private static byte[] hexToBytes(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Hex string must have even length");
		}

		int len = hex.length();
		byte[] bytes = new byte[len / 2];

		for (int i = 0; i < len; i += 2) {
			int hi = Character.digit(hex.charAt(i), 16);
			int lo = Character.digit(hex.charAt(i + 1), 16);

			if (hi == -1 || lo == -1) {
				throw new IllegalArgumentException("Invalid hex character at position " + i);
			}

			bytes[i / 2] = (byte) ((hi << 4) + lo);
		}

		return bytes;
	}

	/**
	 * Validates the mobile API request by decrypting and verifying the appKey.
	 *
	 * Process:
	 * 1. Parse the device details from the appInfo parameter
	 * 2. Retrieve encryption key from MobileAppDetails table using the device details
	 * 3. Decrypt appKey with AES/GCM using the stored key
	 * 4. Extract timestamp from decrypted appKey
	 * 5. Validate if appKey has expired (valid only for 5 minutes)
	 *
	 * @param appKey - The encrypted key received in API request query parameter
	 * @param appInfo - Format: version_type_appVersion_deviceId (e.g., "1_iphone_14.5_notapplicable")
	 * @return String - Returns the apiKey if valid, "session_expired" if the appKey is expired or the apiKey is invalid, null otherwise
	 */

	public static String validateMobileApiRequest(String appKey, String appInfo){
		ResultSet rs = null;
		PreparedStatement ps = null;
		String toReturn = null;
		try{
			// Parse appInfo: "version_type_appVersion_deviceId"
			String appInfoArray[] = appInfo.split("_");
			String deviceID = appInfoArray[3];
			String appType = appInfoArray[1];
			String appVersion = appInfoArray[2];

			// Fetch the encryption key from database
			ps = AMConnectionPool.getPreparedStatement("SELECT "+ DBQueryUtil.decode("SecretKey") +" as SecretKey FROM MobileAppDetails WHERE DeviceUniqueId=? AND DeviceType=? AND AppVersion=?");
			ps.setString(1, deviceID);
			ps.setString(2, appType);
			ps.setString(3, appVersion);
			rs = AMConnectionPool.executeQuery(ps);
			// No row for the device, type and version, or a null stored secret, leaves toReturn
			// null.
			if(rs.next()){
				String secret = rs.getString("SecretKey");
				if(secret == null){
					return toReturn;
				}

				try {
					// appKey is hex of a 12-byte IV followed by the AES/GCM ciphertext and tag;
					// bad hex or an odd length fails here with IllegalArgumentException, which is
					// answered with null.
					String decryptedValue = decryptAppKey(hexToBytes(appKey), secret);
					// Only the exact form apiKey:timestamp is accepted. Any extra colon gives more
					// than 2 parts and ends in null.
					String[] data = decryptedValue.split(":");

					if (data.length == 2) {
						toReturn = data[0];
						long keyTime = Long.parseLong(data[1]);
						long currTime = System.currentTimeMillis();


						// The apiKey is checked before the timestamp, so an invalid apiKey returns
						// session_expired without deleting the device secret. Only the expiry path
						// deletes it.
						if(StringUtils.isNotBlank(toReturn) && !(UserUtil.validateAPIKey(toReturn))){
							AMLog.debug("DBUtil :: validateMobileApiRequest :: Decrypted apiKey is invalid. Need to relogin for deviceID=" + deviceID);
							return "session_expired";
						}

						// Validate timestamp (valid for 5 minutes)
						long timeDiff = currTime - keyTime;
						if(timeDiff > 5 * 60 * 1000 || timeDiff < -3 * 60 * 1000){
							AMLog.debug("DBUtil :: validateMobileApiRequest :: App key expired. currTime=" + currTime + ", keyTime=" + keyTime + ", diff=" + timeDiff + "ms, validity=300000ms");
							// Delete expired key from database
							deleteMobileAppSecret(deviceID);
							return "session_expired";
						}

						return toReturn;
					} else {
						AMLog.debug("DBUtil :: validateMobileApiRequest :: Invalid decrypted format, expected 'apiKey:timestamp', got: " + data.length + " parts");
						return null;
					}
				} catch(javax.crypto.AEADBadTagException e){
					AMLog.debug("DBUtil :: validateMobileApiRequest :: Decryption failed - Tag mismatch. Possible causes: wrong key, corrupted data, or appKey is not encrypted. DeviceID=" + deviceID);
					return null;
				} catch(IllegalArgumentException e){
					AMLog.debug("DBUtil :: validateMobileApiRequest :: Invalid hex format for appKey. DeviceID=" + deviceID + " :: Error - " + e.getMessage());
					return null;
				} catch(Exception e){
					AMLog.debug("DBUtil :: validateMobileApiRequest :: Exception while decrypting app key. DeviceID=" + deviceID + " :: Error - " + e.getMessage());
					e.printStackTrace();
					return null;
				}
			}
		}catch(Exception e){
			if(e.getMessage()!=null){
				AMLog.debug("DBUtil :: validateMobileApiRequest :: Exception while validating mobile API request :: Error - " + e.getMessage());
			}else{
				e.printStackTrace();
			}
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return toReturn;
	}

	/** Delete the stored mobile app secret and push notification registration of the device
	 *
	 * @param deviceID identifier of the mobile app
	 */
	private static void deleteMobileAppSecret(String deviceID){
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		// The two deletes run in order. If the first throws, the push notification row is left in
		// place.
		try{
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM MobileAppDetails WHERE DeviceUniqueId=?");
			ps.setString(1, deviceID);
			AMConnectionPool.executeUpdateStmt(ps);

			ps1 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PushNotificationDevices WHERE UniqueId=?");
			ps1.setString(1, deviceID);
			AMConnectionPool.executeUpdateStmt(ps1);
		}
		catch(Exception e){
			if(e.getMessage()!=null){
				AMLog.debug("DBUtil :: deleteMobileAppSecret :: Exception while deleting mobile app secret for deviceID-" + deviceID + " :: Error - " + e.getMessage());
			}else{
				e.printStackTrace();
			}
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}

	/**
	 * Generate mobile app secret based on the user info and deviceID.
	 * A random AES key is generated and stored in the database.
	 *
	 * @param userId the user ID
	 * @param appInfo Format: version_type_appVersion_deviceId (e.g., "1_iphone_14.5_notapplicable")
	 * @return the generated secret key in hex format
	 */
	public static String generateMobileAppSecret(long userId, String appInfo){
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		String secret = null;
		try{
			String appInfoArray[] = appInfo.split("_");
			String deviceID = appInfoArray[3];
			String appType = appInfoArray[1];
			String appVersion = appInfoArray[2];

			secret = bytesToHex(RandomGenerator.getAESKey());
			if(StringUtils.isNotBlank(secret)){
				// Deleting first keeps one MobileAppDetails row per deviceID. It also drops the
				// device's push notification registration.
				deleteMobileAppSecret(deviceID);
				// The secret is written through DBQueryUtil.encode. validateMobileApiRequest reads
				// it back through DBQueryUtil.decode, so both must stay paired.
				ps2 =AMConnectionPool.getPreparedStatement("insert into MobileAppDetails(DeviceUniqueId,DeviceType,AppVersion,SecretKey,USERID) " +
						"values(?,?,?," + DBQueryUtil.encode("?") + ",?)");
				ps2.setString(1, deviceID);
				ps2.setString(2, appType);
				ps2.setString(3, appVersion);
				ps2.setString(4, secret);
				ps2.setLong(5, userId);
				AMConnectionPool.executeUpdateStmt(ps2);
			}
		}
		catch(Exception e){
			if(e.getMessage()!=null){
				AMLog.debug("DBUtil :: generateMobileAppSecret :: Exception while generating mobile app secret " + e.getMessage());
			}else{
				e.printStackTrace();
			}
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
		return secret;
	}

	/**
	 * Two lowercase hex digits per byte, so a 16-byte key gives 32 characters. This is the form
	 * hexToBytes reads back in decryptAppKey.
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static boolean enableRows(long resourceid, String type, String tableName, ArrayList<Long> rowIds) {
	     // An empty list returns false before the overload runs. A null list throws
	     // NullPointerException.
	     if(rowIds.isEmpty()){
	        return false;
        }
        return enableRows(resourceid, rowIds, type, tableName, -1L, -1l, -1);
    }

	/**
	 * Enables the given rows: adds the RCA mapper entries, removes the rows from AM_SCRIPT_ROWS and updates the dcstarted field to 1.
	 * @param resourceid Table monitor id
	 * @param rowIds an ArrayList with row ids
	 * @param type monitor type like Script Monitor
	 * @param tableName name of the table contains the given rows
	 * @param mon_health monitor health
	 * @param table_health table health
	 * @param tableId id of the table, used for ApplogQueryMonitor when tableName is null
	 * @return boolean returns true if the rows are enabled else returns false
	 */
	public static boolean enableRows(long resourceid, ArrayList<Long> rowIds, String type, String tableName, long mon_health, long table_health, int tableId)
	{
		// Strips the brackets from ArrayList.toString, so [4, 9] becomes "4, 9" for the SQL IN
		// lists. It is taken before rowIds is filtered below, so later statements built from it
		// still cover every requested row.
		String rowids = rowIds.toString().substring(1,rowIds.toString().length()-1);
		boolean isRowEnabled = false;
		// For conf monitors with an unknown health id, the monitor health comes from the type. The
		// table health comes from the UI table details keyed "type-tableName", or stays -1 when no
		// details exist.
		if((mon_health == -1 || table_health == -1) && (type != null && ConfMonitorConfiguration.getInstance().isConfMonitor(type)))
		{
			mon_health  = AttributesGlobalCache.getHealthId(type);
			if(tableName != null)
			{
				HashMap tableDetails = ConfMonitorConfiguration.getInstance().getUITableDetails(type + "-" + tableName);
				table_health = (tableDetails != null) ? Long.parseLong((String.valueOf(tableDetails.get("HEALTHATTRIBUTEID")))) : -1;	
			}			
		}
		if((table_health == -1) && (!ConfMonitorConfiguration.getInstance().isConfMonitor(type) || "QueryMonitor".equals(type))){
			HashMap<String , Long> map = getTableDetailsForScriptMonitor(resourceid,rowIds.get(0),type);
			table_health=map.get("tableHealthID");
		}
		// ApplogQueryMonitor callers may pass only the table id, so the name is looked up.
		if((tableName == null) && ((type.equals("ApplogQueryMonitor")) && (tableId != -1)))
		{
			tableName = getTableName(tableId);
		}
		try
		{
			if(ConfMonitorConfiguration.getInstance().isConfMonitor(type))
			{
				boolean isParentTable = ConfMonitorConfiguration.getInstance().isParentTable(type, tableName);
				boolean isSecondaryTableMO = ConfMonitorConfiguration.getInstance().isSecondaryMOTable(type, tableName);
				if(isParentTable)
				{
					try{
						if(DBQueryUtil.getDBType().equalsIgnoreCase("mysql"))
						{
							
							// MySQL needs the UPDATE ... JOIN form. The other databases use UPDATE
							// ... FROM.
							AMConnectionPool.executeUpdateStmt("update AM_ManagedObject JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID SET AM_ManagedObject.DCSTARTED=1  where AM_PARENTCHILDMAPPER.PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
							
						} else if(isSecondaryTableMO){
							AMConnectionPool.executeUpdateStmt("UPDATE AM_Secondary_ManagedObject SET DCSTARTED=1 FROM AM_PARENTCHILDMAPPER where RESOURCEID=CHILDID AND PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
						}else 
						{
							AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=1 from AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
						}
						ResultSet rs = null;
						try
						{
							// For each parent row, children whose type has a health attribute
							// depending on table_health get an RCA mapping under that row. Their
							// AM_SCRIPT_ROWS entries are then cleared.
							for(int i=0;rowIds.size()>i;i++){
								long rowid=rowIds.get(i);//inserting only for parent table and enabling its child table health
								String query1 = "select a.CHILDID as CHILDHEALTHID, p.CHILDID as CHILDRESOURCEID from AM_ATTRIBUTESDEPENDENCY a join AM_ATTRIBUTES b on b.ATTRIBUTEID=a.CHILDID join AM_ManagedObject mo on mo.TYPE=b.RESOURCETYPE join AM_PARENTCHILDMAPPER p on p.CHILDID=mo.RESOURCEID where b.TYPE=2 and a.PARENTID="+table_health+" and p.PARENTID ="+rowid;
								if(isSecondaryTableMO)
								{
									query1 = "Select a.CHILDID as CHILDHEALTHID, p.CHILDID as CHILDRESOURCEID from AM_ATTRIBUTESDEPENDENCY a join AM_ATTRIBUTES b on b.ATTRIBUTEID=a.CHILDID join AM_Secondary_ManagedObject mo on mo.TYPE=b.RESOURCETYPE join AM_PARENTCHILDMAPPER p on p.CHILDID=mo.RESOURCEID where b.TYPE=2 and a.PARENTID="+table_health+" and p.PARENTID ="+rowid;
								}
								rs = AMConnectionPool.executeQueryStmt(query1);
								PreparedStatement ps = null;
								try {
									ps = AMConnectionPool.getPreparedStatement("insert into"+" AM_RCAMAPPER values(?,?,?,?)");
								while(rs.next())
								{
									ps.setLong(1,rowid);
									ps.setLong(2,table_health);
									ps.setLong(3,rs.getLong("CHILDRESOURCEID"));
									ps.setLong(4,rs.getLong("CHILDHEALTHID"));
									ps.addBatch();
								}
								AMConnectionPool.executeBatch(ps);
								}catch(Exception e){
								AMLog.debug("DBUtil :: enableRows :: Exception inserting rca mapper for child resourceid : "+rowid);
								}finally{
									AMConnectionPool.closePreparedStatement(ps);
								}
								// Runs even when the RCA insert above failed, because that failure
								// is only logged.
								AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SCRIPT_ROWS WHERE ROWID IN (Select CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+rowid+"))"); // No I18N
							}
						}
						finally{
						AMConnectionPool.closeResultSet(rs);
						}
						
					}
					catch(Exception e){
						// Swallowed so the row-level mapping and restart below still run when
						// child handling fails.
						e.printStackTrace();
					}
				}
			}
			// Column 3 is CHILDRESOURCEID, following the insert order parent resource, parent
			// health, child resource, child health. Rows already mapped to this monitor are
			// dropped so they are not inserted twice.
			String filterDuplicateEntry = "SELECT * FROM AM_RCAMAPPER where PARENTRESOURCEID in("+resourceid+") and PARENT_RESOURCEATTRIBUTEMAPPERID in ("+mon_health+") and CHILDRESOURCEID in ("+AMSecurityUtil.getLongArrayasString(rowids)+") and CHILD_RESOURCEATTRIBUTEMAPPERID in ("+table_health+")";
			ResultSet rsFilter = null;
			PreparedStatement psFilter = null;
			try {	
				psFilter =  AMConnectionPool.getPreparedStatement(filterDuplicateEntry);
				rsFilter = AMConnectionPool.executeQuery(psFilter);
				while(rsFilter.next()){
					if(rowIds.contains(rsFilter.getLong(3))){
						// rsFilter.getLong returns a primitive long, which cannot widen to int, so
						// this boxes to Long and calls remove(Object), removing by value rather
						// than by index. This changes the caller's list.
						rowIds.remove(rsFilter.getLong(3));
					}
				}
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rsFilter, psFilter);
			}
			// If every row already had a mapping, nothing below runs: AM_SCRIPT_ROWS and DCSTARTED
			// stay untouched, yet the method still returns true.
			if(!rowIds.isEmpty()){
				PreparedStatement toinsert = null;
				try {
					// Only the child resource id is bound. The parent resource and both health ids
					// are the same for every row in the batch.
					toinsert =  AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER VALUES ("+resourceid+","+mon_health+",?,"+table_health+")");
					for(long l:rowIds){
						toinsert.setLong(1, l);
						toinsert.addBatch();
					}
					toinsert.executeBatch();;
				}catch (Exception e) {
					AMLog.debug("DBUtil :: enableRows :: Error adding RCA Mapper entry for Parent Tabular MO : "+rowIds+" with Child Tabular MOs");
					e.printStackTrace();
				}finally{
				AMConnectionPool.closePreparedStatement(toinsert);
				}
				// Uses the unfiltered id string, so rows that were already mapped are also removed
				// from AM_SCRIPT_ROWS and restarted.
				AMConnectionPool.executeUpdateStmt("delete from AM_SCRIPT_ROWS where ROWID in ("+ AMSecurityUtil.getLongArrayasString(rowids)+")");
				
				if(ConfMonitorConfiguration.getInstance().isSecondaryMOTable(type, tableName))
				{
					AMConnectionPool.executeUpdateStmt("UPDATE AM_Secondary_ManagedObject SET DCSTARTED=1 WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				}
				else
				{
					AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=1 where RESOURCEID in ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				}				
			}
			// Failures caught by the inner handlers do not reach here, so true means only that the
			// outer block finished.
			isRowEnabled = true;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return isRowEnabled;
	}

	/**
	 * Returns false on an empty list before the overload reaches rowIds.get(0). The table id is
	 * left at -1 to be resolved from the first row.
	 */
	public static boolean disableRows(long resourceid,String type, String tableName, ArrayList<Long> rowIds)
	{
		if(rowIds.isEmpty()){
			return false;
		}
		long tableid = -1;
		return disableRows(resourceid,rowIds, type, tableName, tableid);
	}

	/**
	 * Disables a row by updating the dcstarted field to 5 in the corresponding tables. Insert the disabled row in the table AM_SCRIPT_ROWS.
	 * @param resourceid Script monitor resource id
	 * @param rowIds An ArrayList of row ids
	 * @param type monitor type
	 * @param tableName name of the table 
	 * @param tableid id of the table, -1 if it has to be looked up
	 * @return boolean returns true if the table rows disabled else returns false
	 */
	public static boolean disableRows(long resourceid, ArrayList<Long> rowIds, String type, String tableName, long tableid)
	{
		// Starts as true and turns false only when an exception is caught.
		boolean isRowDisabled = true;
		String rowids = rowIds.toString().substring(1,rowIds.toString().length()-1);
		
		if(tableid == -1 && (!ConfMonitorConfiguration.getInstance().isConfMonitor(type) || "QueryMonitor".equals(type))){
			HashMap<String , Long> map = getTableDetailsForScriptMonitor(resourceid,rowIds.get(0),type);
			tableid=map.get("tableID");
		}
		if((tableName == null) && ((type.equals("ApplogQueryMonitor"))))
		{
			tableName = getTableName(tableid);
		}
		boolean isamCreated= ConfMonitorConfiguration.getInstance().isConfMonitor(type);
		int attributeId=-1;
		ResultSet attrRs = null;
		ResultSet moRs = null;
		PreparedStatement psQuery = null;
		try
		{
			// Non-conf monitors stop the rows, drop their RCA mappings and record them in
			// AM_SCRIPT_ROWS. Conf monitors are handled after alert deletion.
			if(!isamCreated) {
				AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=5 where RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where PARENTRESOURCEID="+resourceid+" and CHILDRESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				String qry ="select ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES cam INNER JOIN AM_SCRIPT_TABLES pc on pc.PRIMARY_COLUMN=cam.ATTRIBUTENAME where " + "cam.GROUPID = " + tableid;
				attrRs=AMConnectionPool.executeQueryStmt(qry);
				// AM_SCRIPT_ROWS is filled only when the table has a primary-column attribute.
				// Otherwise the rows are still stopped and unmapped but not recorded.
				if(attrRs.next()) {
					attributeId=attrRs.getInt(1);
					ArrayList<String> sb = new ArrayList();
					ArrayList<Long> resid=new ArrayList<Long>();
					qry="Select DISPLAYNAME, RESOURCEID from AM_ManagedObject where RESOURCEID in ("+AMSecurityUtil.getLongArrayasString(rowids)+")";
					moRs=AMConnectionPool.executeQueryStmt(qry);
					while(moRs.next())
					{
						// The stored row key is attributeId, then "$", then the trimmed display
						// name. For example, 12$disk_C.
						sb.add(attributeId + "$" + moRs.getString(1).trim()); 
						resid.add(moRs.getLong(2));						
					}
					if(!sb.isEmpty()) {
						StringBuilder disableInsertQuery = new StringBuilder();
						disableInsertQuery.append("insert into AM_SCRIPT_ROWS VALUES (?,?)");
						// Builds one multi-row insert. For 3 rows this is VALUES
						// (?,?),(?,?),(?,?), and the loop below binds parameters 1 to 6 with iter
						// at 1, 3 and 5.
						for(int i=1;i<sb.size();i++) {
							disableInsertQuery.append(",(?,?)");
						}
						try
						{
							int iter=1;
							psQuery = AMConnectionPool.getPreparedStatement(disableInsertQuery.toString());
							for(int i=0;i<sb.size();i++) {
								psQuery.setLong(iter, resid.get(i));
								psQuery.setString(iter+1, sb.get(i));
								iter=iter+2;
							}
							psQuery.executeUpdate();
						} catch (Exception e) {
							e.printStackTrace();
						}finally {
							AMConnectionPool.closePreparedStatement(psQuery);
						}
					}
				}
			}
		}
		catch(Exception exc)
		{
			isRowDisabled = false;
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(attrRs);
		    AMConnectionPool.closeResultSet(moRs);
		}
		
		// Alerts for Tabular MO Child
		try {
			// FaultUtil is reached by reflection and runs for both monitor kinds after the
			// database updates. Any failure here is only logged and never changes the returned
			// value.
			Class faultUtilClass = Class.forName("com.adventnet.appmanager.fault.FaultUtil");
			Method getAllChildResids = faultUtilClass.getMethod("getAllChildResids",new Class[]{Vector.class, HashSet.class});
			Method deleteAlertsForResource = faultUtilClass.getMethod("deleteAlertsForResource",new Class[] { HashSet.class });
			HashSet children = (HashSet) getAllChildResids.invoke(null, new Vector(rowIds), new HashSet());
			deleteAlertsForResource.invoke(null, children);
		} catch (InvocationTargetException ite) {
			AMLog.warning("[DBUtil disableRows] Alert deletion failed for resourceid ".concat(String.valueOf(resourceid)), ite.getCause());
		} catch (Exception e) {
			AMLog.warning("[DBUtil disableRows] Unable to invoke FaultUtil.deleteAlertsForResource for resourceid ".concat(String.valueOf(resourceid)), e);
		}

		if(isamCreated) {
			try
			{
				boolean isParentTable = ConfMonitorConfiguration.getInstance().isParentTable(type, tableName);
				boolean isSecondaryTableMO = ConfMonitorConfiguration.getInstance().isSecondaryMOTable(type, tableName);
				if(isParentTable)
				{
					// MySQL needs the UPDATE ... JOIN form. The other databases use UPDATE ...
					// FROM.
					if(DBQueryUtil.getDBType().equalsIgnoreCase("mysql"))
					{
						AMConnectionPool.executeUpdateStmt("update AM_ManagedObject JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID SET AM_ManagedObject.DCSTARTED=5  where AM_PARENTCHILDMAPPER.PARENTID in ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
					}
					else if(isSecondaryTableMO){
						AMConnectionPool.executeUpdateStmt("UPDATE AM_Secondary_ManagedObject SET DCSTARTED=5 FROM AM_PARENTCHILDMAPPER WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
					}
					else
					{
						AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=5 from AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID in ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
					}
					
					// Child mappings are removed before the rows themselves are set to DCSTARTED=5
					// and unmapped from the monitor.
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+") AND CHILDRESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+"))"); //No i18n
				}
				if(isSecondaryTableMO){
					AMConnectionPool.executeUpdateStmt("UPDATE AM_Secondary_ManagedObject SET DCSTARTED=5 WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				}
				else{
				AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=5 where RESOURCEID in("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				}
				AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where PARENTRESOURCEID="+resourceid+" and CHILDRESOURCEID in("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				String query;
				// For parent tables the child resources are recorded in AM_SCRIPT_ROWS too.
				// enableRows removes those child entries again when the parent is enabled.
				if(isParentTable && !isSecondaryTableMO)
				{
					query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+") OR RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+"))"; // No I18N
				}
				else if(isParentTable && isSecondaryTableMO){
					query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_Secondary_ManagedObject WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+") OR RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+"))"; // No I18N
				}
				else if (isSecondaryTableMO){
					query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_Secondary_ManagedObject WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")"; // No I18N
				}
				else
				{
					query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")"; // No I18N
				}
				ResultSet rs=null;
				// Obtained outside the inner try, so a failure here is caught by the outer handler
				// and returns false.
				PreparedStatement toinsert = AMConnectionPool.getPreparedStatement("insert into AM_SCRIPT_ROWS VALUES (?,?)");
				try {
					rs = AMConnectionPool.executeQueryStmt(query);
					while (rs.next()) {
						toinsert.setLong(1, rs.getLong("RESOURCEID"));
						toinsert.setString(2, rs.getString("DISPLAYNAME"));
						toinsert.addBatch();
					}
					toinsert.executeBatch();
				} catch (Exception e) {
					isRowDisabled=false;
					e.printStackTrace();
				}finally 
				{
					AMConnectionPool.closeResultSet(rs);
					toinsert.clearBatch();
					AMConnectionPool.closePreparedStatement(toinsert);
				}
			}
			catch(Exception e){
				isRowDisabled = false;
				e.printStackTrace();
			}
		}
		
		return isRowDisabled;
	}

	/**
	 * Returns "" when the id has no table or the lookup fails.
	 */
	public static String getTableName(long tableid){
		String toreturn="";
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
			String q1 = "select tablename from AM_SCRIPT_TABLES where tableid="+tableid;
			rs = AMConnectionPool.executeQueryStmt(q1);
			if (rs.next())
			{
				toreturn = rs.getString(1).trim();
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		
		return toreturn;
	}

	/**
	 * Returns a map with "tableID" and "tableHealthID" when found. Either key may be missing, and
	 * the map is empty when nothing matches or a query fails.
	 */
	public static HashMap<String, Long> getTableDetailsForScriptMonitor(long resourceid, long rowid, String type) {
		HashMap<String, Long> tableDetails = new HashMap<String, Long>();
		long tableID = -1;
		// First tries the direct row-to-table link in AM_TABLE_ROWS.
		String qry = "SELECT TABLEID, ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES INNER JOIN AM_TABLE_ROWS on AM_CAM_DC_ATTRIBUTES.GROUPID=AM_TABLE_ROWS.TABLEID WHERE AM_TABLE_ROWS.RESID = " + resourceid + " and AM_TABLE_ROWS.ROWID = " + rowid + " AND TYPE=2";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.getPreparedStatement(qry).executeQuery();
			if(rs.next()) {
				tableDetails.put("tableID", rs.getLong(1));
				tableDetails.put("tableHealthID", rs.getLong(2));
			}
			AMConnectionPool.closeResultSet(rs);
			if(tableDetails.isEmpty()) {
				// Fallback: list candidate tables. For Script Monitor and QueryMonitor these are
				// the tables of the script that parents the row; otherwise they are the tables of
				// the monitor's resource type.
				HashMap<Long, String> tableNames = new HashMap();
				String tableQuery = "SELECT TABLEID, TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID in (SELECT PARENTID FROM AM_PARENTCHILDMAPPER WHERE CHILDID="+rowid+")";
				if(!("Script Monitor".equals(type) || "QueryMonitor".equals(type))) 
				{
					tableQuery = "SELECT TABLEID, TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID= (SELECT RESOURCETYPEID from AM_ManagedResourceType mrt INNER JOIN AM_ManagedObject mo on mo.TYPE=mrt.RESOURCETYPE where mo.RESOURCEID ="+ resourceid +") order by TABLEID ASC";
				}
				rs = AMConnectionPool.getPreparedStatement(tableQuery).executeQuery();
				while (rs.next()) 
				{
					tableNames.put(rs.getLong("TABLEID"), rs.getString("TABLENAME"));
				}
				AMConnectionPool.closeResultSet(rs);
				String tableIdQuery = "SELECT RESOURCENAME FROM AM_MANAGEDOBJECT WHERE RESOURCEID = "+rowid;
				if(!tableNames.isEmpty()) {
					rs = AMConnectionPool.getPreparedStatement(tableIdQuery).executeQuery();
					String resourceName = null;
					if(rs.next()) {
						resourceName = rs.getString("RESOURCENAME");
					}
					// the row's resource name is prefixed with its table name
					if(resourceName != null) {
						for(Map.Entry<Long, String>  entry : tableNames.entrySet()) {
							// The first table whose name plus "_" starts the row's name wins. For
							// example, table 7 "disk" matches row "disk_C", giving tableID 7.
							if(resourceName.startsWith(entry.getValue()+"_")) {
								tableID = entry.getKey();
								tableDetails.put("tableID", tableID);
								break;
							}
						}
					}
					AMConnectionPool.closeResultSet(rs);
					// The health id is looked up only when a table matched.
					if(tableID != -1) {
						qry ="select ATTRIBUTEID from  AM_CAM_DC_ATTRIBUTES where TYPE = 2 and GROUPID  = "+tableID;
						rs = AMConnectionPool.getPreparedStatement(qry).executeQuery();
						if(rs.next()) {
							tableDetails.put("tableHealthID", rs.getLong(1));
						}
						AMConnectionPool.closeResultSet(rs);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return tableDetails;
	}

}
