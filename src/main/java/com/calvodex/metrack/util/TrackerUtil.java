/*
 * Records product usage and lifecycle facts in two database tables, METRACK keyed by name alone
 * and METRACKDETAILS keyed by name and module, and gathers usage counts from other tables into
 * Properties or JSON objects for callers. Startup code calls insertMETrackerTimeStampDetails
 * first, which stores productStartedTime, and insertAPMSuccessfullyStartedTime later reads that
 * field to compute how long startup took. Timestamps are written as GMT strings through one shared
 * formatter. Many facts are written only once, guarded either by a METRACK lookup or by a global
 * configuration flag. File helpers move data from property files under the logs and conf folders
 * into METRACKDETAILS and then delete those files.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.authorization.Coding;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Has only static members, so every field below is shared by all callers in the JVM.
 */
public class TrackerUtil {
    /**
     * Set by insertAPMStartedTime to the formatted start time and read by
     * insertAPMSuccessfullyStartedTime. It stays null until the former has run; in that case the
     * later duration falls back to 0, because parsing null throws inside
     * getTimeDifferenceInSeconds.
     */
    private static String productStartedTime = null;
    public static final String LIB_DIR = PureUtils.rootDir + File.separator + "lib" + File.separator;
    public static final String CONF_DIR = PureUtils.rootDir + File.separator + "conf" + File.separator;
    public static final String STARTUP_LOG_FILE = PureUtils.rootDir + File.separator + "logs" + File.separator + "StartupLogs.txt";
    /**
     * Written by createProcessStartupFile and updateProcessStartupFile, then read and deleted by
     * saveProcessStartupDetailsinDB.
     */
    public static final String PROCESS_STARTUP_DETAILS_FILE = PureUtils.rootDir + File.separator + "logs" + File.separator + "ProcessStartupDetails.properties";
    /**
     * Target of writeProxyprops, which rewrites the whole file on each call.
     */
    public static final String TRACKER_PROXY_FILE = CONF_DIR + File.separator + "METrackProxy.properties";
    /**
     * One formatter shared by convertToMETrackerTimestamp and getTimeDifferenceInSeconds. The
     * first sets its zone to GMT on every call, and parse uses the same instance, so strings are
     * read back in whatever zone was last set. The pattern has second precision, so milliseconds
     * are dropped on conversion.
     */
    private static final SimpleDateFormat TRACKER_TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
    /**
     * Request path passed to TrackerErrorUtil.synchMETrackerDetailsToAdminServer;
     * newMonitorAddSucceed uses this one, and the error path below is its companion.
     */
    public static final String METRACKER_REQUESTURI = "/AppManager/json/ApmAdminServices/syncMETrackerDetails";
    public static final String METRACKER_ERROR_REQUESTURI = "/AppManager/json/ApmAdminServices/syncMETrackerErrorDetails";
    /**
     * Twenty-four form field names. Wrapping Arrays.asList in an ArrayList makes the list
     * resizable, and every value of queryFormMapping appears in it.
     */
    public static final List<String> TRACKER_FORM_DETAILS = new ArrayList<String>(Arrays.asList("inputload","inputlicense","inputfault","inputintegration","inputErrorLogs","inputWebTeam","inputCloudDetails","inputTimestampDetails","inputProcessDetails","inputDiscoveryDetails","inputConfigDetails","inputAppServerDetails","inputMiddlewareDetails","inputWebServerMonitorDetails","inputServicesMonitorDetails","inputDatabaseDetails","inputERPDetails","inputPGMigrationDetails","inputClientDetails","inputAgentMonitoringDetails","inputGenAIDetails","inputCloudChildDetails","inputAPMInsightDetails","inputMCPDetails"));
    public static final String DB_SCHEMA_PRIMARYKEY_TRACKER_NAME = "PrimaryKeyUpdatedTables";
    public static final String DB_SCHEMA_PRIMARYKEY_MODULE_NAME = "DBSchemaPrimaryKeyUpdatedTables";
    /**
     * Read and then deleted by savePG17MigrationDetailsinDB. CONF_DIR already ends with a
     * separator, so the file name is appended directly.
     */
    public static final String PG17_MIGRATION_DETAILS = CONF_DIR + "pgsql_mig_metracker.properties";

    /**
     * Public and mutable; the static block below fills it once with four entries.
     */
    public static ArrayList<String> singleColumnQuery = new ArrayList<String>();
    static	{
        singleColumnQuery.add("windowstype");
        singleColumnQuery.add("cpucorecount");
        singleColumnQuery.add("AvgMGassociatedCount"); //No I18N
        singleColumnQuery.add("DBINITIALISED"); //No I18N
    }
    /**
     * Only the METRACK keys listed here may be overwritten by insertOrUpdateDataforMetrack; any
     * other key keeps its first stored value. This is how APMFirstStartedTime stays fixed while
     * APMStartedTime changes on each start.
     */
    private static ArrayList<String> timestampUpdate = new ArrayList<String>();
    static	{
        timestampUpdate.add("APMStartedTime"); //No I18N
        timestampUpdate.add("LastLoginTime"); //No I18N
        timestampUpdate.add("LastLoginAttemptedTime"); //No I18N
        timestampUpdate.add("PluginLoginAttemptedTime"); //No I18N
        timestampUpdate.add("TimeTakenForStartUp"); //No I18N
        timestampUpdate.add("METrackerStartedTime"); //No I18N
        timestampUpdate.add("APMSuccessfullyStartedTime"); //No I18N
    }

    /**
     * Maps a query group name to the form field it belongs to. Two groups, webapps and
     * RUMAgentDetails, share inputWebTeam, so a reverse lookup by form field does not give a
     * single group.
     */
    public static Map<String,String> queryFormMapping = new HashMap<String,String>();	
    static {
        queryFormMapping.put("fault", "inputfault"); //No I18N
        queryFormMapping.put("integration", "inputintegration"); //No I18N
        queryFormMapping.put("webapps", "inputWebTeam"); //No I18N
        queryFormMapping.put("RUMAgentDetails", "inputWebTeam"); //No I18N
        queryFormMapping.put("CloudDetails", "inputCloudDetails"); //No I18N
        queryFormMapping.put("TimestampDetails", "inputTimestampDetails"); //No I18N
        queryFormMapping.put("ProcessStartupDetails", "inputProcessDetails"); //No I18N
        queryFormMapping.put("DiscoveryDetails", "inputDiscoveryDetails"); //No I18N
        queryFormMapping.put("ConfigurationDetails", "inputConfigDetails"); //No I18N
        queryFormMapping.put("AppServerMonitors", "inputAppServerDetails"); //No I18N
        queryFormMapping.put("MiddlewareMonitor", "inputMiddlewareDetails"); //No I18N
        queryFormMapping.put("WebServerMonitor", "inputWebServerMonitorDetails"); //No I18N
        queryFormMapping.put("ServicesMonitor", "inputServicesMonitorDetails"); //No I18N
        queryFormMapping.put("DatabaseMonitor", "inputDatabaseDetails"); //No I18N
        queryFormMapping.put("ERPMonitor", "inputERPDetails"); //No I18N
        queryFormMapping.put("PGMigrationDetails", "inputPGMigrationDetails"); //No I18N
        queryFormMapping.put("ClientDetails", "inputClientDetails"); //No I18N
    }


    /**
     * Startup entry point. Each call below catches its own exceptions, so one failure does not
     * stop the rest. It must run before insertAPMSuccessfullyStartedTime, because
     * insertAPMStartedTime fills productStartedTime here. Most steps write only when their key is
     * absent, so running this on every start is expected.
     */
    public static void insertMETrackerTimeStampDetails() {
        insertTimeforMetrack("METrackerStartedTime"); //No I18N
        insertProductInstalledTime();
        insertAPMStartedTime();
        insertDBInitialisedTime();
        insertAPMInstallationTime();
        insertADDetails();
    }

    /**
     * Writes InstalledDate once; the lookup keeps later starts from adding a second row. The value
     * from TrackerUninstallUtil.getInstalledDate is stored as returned and does not go through
     * convertToMETrackerTimestamp.
     */
    private static void insertProductInstalledTime() {
        try {
            if(!isKeyPresentinMetrack("InstalledDate")) {
                insertTimeforMetrack("InstalledDate",TrackerUninstallUtil.getInstalledDate());
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: insertProductInstalledTime() :: Exception occurred while collecting the Installed Date. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Stores DBINITIALISED once, in tracker format. The db.initialised.time system property, read
     * as epoch milliseconds, takes priority over the current time. A non-numeric value makes
     * Long.valueOf throw; that is logged and leaves the key unset, so the next start tries again.
     */
    private static void insertDBInitialisedTime() {
        try {
            if(!isKeyPresentinMetrack("DBINITIALISED")) {
                long dbInitialisedTime = System.currentTimeMillis();
                if(System.getProperty("db.initialised.time") != null){
                    dbInitialisedTime = Long.valueOf(System.getProperty("db.initialised.time"));
                }
                insertTimeforMetrack("DBINITIALISED",convertToMETrackerTimestamp(dbInitialisedTime));
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: insertDBInitialisedTime() :: Exception occurred while collecting the DB Initialised Date. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * The default is the JVM start time from RuntimeMXBean in epoch milliseconds, overridden by
     * the product.started.time property when it is set. APMStartedTime is in timestampUpdate and
     * is refreshed on each start. APMFirstStartedTime is not in that list, so
     * insertOrUpdateDataforMetrack writes it only the first time.
     */
    private static void insertAPMStartedTime(){
        try{
            long productStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();
            if(System.getProperty("product.started.time") != null){
                productStartTime = Long.valueOf(System.getProperty("product.started.time"));
            }
            // Kept in the static field so the later successful-start call can measure the gap.
            productStartedTime = convertToMETrackerTimestamp(productStartTime);
            insertOrUpdateDataforMetrack("APMStartedTime",productStartedTime); //No I18N
            insertOrUpdateDataforMetrack("APMFirstStartedTime",productStartedTime); //No I18N
        }catch(Exception ex){
            AMLog.logTrackerInfo("TrackerUtil :: insertAPMStartedTime() :: Exception occured while inserting product started timestamp in METRACK table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Called once startup has completed. Both values are second-precision strings, so the duration
     * is whole seconds: a start formatted at 10:00:05 and completion at 10:01:35 give 90. If
     * productStartedTime is still null, the parse fails and 0 is stored. The two First keys are
     * written only when APMFirstSuccessfullyStartedTime is absent, so they keep the first
     * startup's values.
     */
    public static void insertAPMSuccessfullyStartedTime(){
        try{
            String successfullyStartedTime = convertToMETrackerTimestamp(System.currentTimeMillis());
            long timeTakenForStartUp = getTimeDifferenceInSeconds(productStartedTime, successfullyStartedTime);
            insertOrUpdateDataforMetrack("APMSuccessfullyStartedTime",successfullyStartedTime); //No I18N
            insertOrUpdateDataforMetrack("TimeTakenForStartUp",String.valueOf(timeTakenForStartUp)); //No I18N
            if(!isKeyPresentinMetrack("APMFirstSuccessfullyStartedTime")){
                insertTimeforMetrack("APMFirstSuccessfullyStartedTime",successfullyStartedTime); //No I18N
                insertTimeforMetrack("TimeTakenForFirstStartUp",String.valueOf(timeTakenForStartUp)); //No I18N
            }
        }catch(Exception ex){
            AMLog.logTrackerInfo("TrackerUtil :: insertAPMSuccessfullyStartedTime() :: Exception occured while inserting product Successfully started timestamp in METRACK table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Stamps the key with the current time through the upsert path. Boolean.getBoolean reads the
     * isDataPrePopulationStart system property, and nothing is written while that property is
     * true.
     */
    public static void insertTimeforMetrack(String key){
        try{
            if(Boolean.getBoolean("isDataPrePopulationStart"))  {
                return;
            }
            String timestamp = convertToMETrackerTimestamp(System.currentTimeMillis());
            insertOrUpdateDataforMetrack(key, timestamp);
        }catch(Exception ex){
            AMLog.logTrackerInfo("TrackerUtil :: insertTimeforMetrack() :: Exception occured while inserting timestamp for " + key + " key in METRACK table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Plain INSERT with no existence check, for callers that have already checked or want a
     * one-time row. Returns true only when executeUpdateStmt completes without throwing; any
     * failure is logged and reported as false. The statement is closed in every case.
     */
    public static Boolean insertTimeforMetrack(String key, String value){
        Boolean toReturn = false;
        PreparedStatement ps = null;
        try{
            // There is no column list, so the bind order assumes the table's columns are name then
            // value, matching the NAME and VALUE columns used by the queries below.
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO METRACK VALUES (?,?)"); //No I18N
            ps.setString(1, key);
            ps.setString(2, value);
            AMConnectionPool.executeUpdateStmt(ps);
            toReturn = true;
        }catch(Exception ex){
            AMLog.logTrackerInfo("TrackerUtil :: insertTimeforMetrack() :: Exception occured while inserting timestamp for " + key + " key in METRACK table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }  
        return toReturn;
    }

    /**
     * Inserts when the key is absent. When the key is present, it updates only keys listed in
     * timestampUpdate; for any other key it returns false and leaves the row untouched. The
     * existence check runs outside the try and returns null on a database error, which this method
     * then treats as an absent key and tries to insert.
     */
    public static Boolean insertOrUpdateDataforMetrack(String key, String value){
        Boolean toReturn = false;
        PreparedStatement ps = null;
        boolean isKeyPresent= isKeyPresentinMetrack(key);
        try{
            if(!isKeyPresent){
                toReturn = insertTimeforMetrack(key,value);
            }else if(isKeyPresent && timestampUpdate.contains(key)){
                ps = AMConnectionPool.getPreparedStatement("UPDATE METRACK SET VALUE=? WHERE NAME=?"); //No I18N
                ps.setString(1, value);
                ps.setString(2, key);
                AMConnectionPool.executeUpdateStmt(ps);
                toReturn = true;
            }
        }catch(Exception ex){
            AMLog.logTrackerInfo("TrackerUtil :: insertOrUpdateDataforMetrack() :: Exception occured while insert or update value for "+ key + "  key in METRACK table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }  
        return toReturn;
    }

    /**
     * Returns VALUE of the first row matching the name, or null when there is no row or the query
     * throws. Callers therefore cannot tell a missing key from a failed read.
     */
    public static String getTimeStampValue(String name ){
        String toReturn = null;
        PreparedStatement ps=null;
        ResultSet rs = null;
        try{
            ps=AMConnectionPool.getPreparedStatement("select VALUE from METRACK where NAME=?");  //No I18N
            ps.setString(1, name);
            rs=AMConnectionPool.executeQuery(ps);
            if (rs.next()){
                toReturn = rs.getString("VALUE");
            }
        }catch(Exception e){
            AMLog.logTrackerInfo("TrackerUtil :: getTimeStampValue() :: Exception occured while checking whether " + name + " key is present in METRACK table. Error Message: " + e.getMessage());
            e.printStackTrace();
        }  finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }

    /**
     * A row whose VALUE is SQL NULL also reads as absent here, because getString returns null for
     * it.
     */
    public static boolean isKeyPresentinMetrack(String key){
        boolean isPresent = false;
        isPresent = getTimeStampValue(key) != null;
        return isPresent;
    }

    /**
     * Formats epoch milliseconds as a GMT string in the dd-MMM-yyyy HH:mm:ss pattern, with English
     * month names. If formatting throws, the raw millisecond count is returned as text, so callers
     * may receive a plain number.
     */
    public static String convertToMETrackerTimestamp(long timeInMilliSec){
        String toReturn = String.valueOf(timeInMilliSec);
        try {
            Date date = new Date(timeInMilliSec);
            // Set on each call because the formatter is shared; parse in
            // getTimeDifferenceInSeconds reads strings back with this same zone.
            TRACKER_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            toReturn = TRACKER_TIME_FORMAT.format(date).toString();
        }catch(Exception ex)   {
            AMLog.logTrackerInfo("TrackerUtil :: convertToMETrackerTimestamp() :: Exception occurred while converting to the ME Tracker Timestamp. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Does nothing when any argument is null. Otherwise it always issues an INSERT, even if a row
     * with the same name and module exists; callers that need a single row use
     * insertOrUpdateMETrackDetails.
     */
    public static void insertMetrackDetails(String name,String value,String moduleName) {
        PreparedStatement ps=null;
        try {
            if(name!=null && value!=null && moduleName!=null) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO METRACKDETAILS (NAME,VALUE,MODULE) VALUES(?,?,?)"); //No I18N
                ps.setString(1,name);
                ps.setString(2,value);
                ps.setString(3,moduleName);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: insertMetrackDetails() :: An exception occurred while inserting the name: "+name+" :: in the METRACKDETAILS table. Error Message: "+ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Chooses insert or update by reading the current value first; a stored NULL value or a failed
     * read counts as absent and leads to an insert. The update matches both name and module, so
     * the same name under another module is left alone.
     */
    public static void insertOrUpdateMETrackDetails(String name,String value,String moduleName) {
        PreparedStatement ps=null;
        try {
            if(!hasMetrackDetailsValue(name,moduleName)) {
                insertMetrackDetails(name,value,moduleName);
            } else {
                ps = AMConnectionPool.getPreparedStatement("UPDATE METRACKDETAILS SET VALUE=? WHERE NAME=? AND MODULE=?"); //No i18N
                ps.setString(1,value);
                ps.setString(2,name);
                ps.setString(3,moduleName);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: insertOrUpdateMETrackDetails() :: Exception occured while insert or update value for "+name+"  key in METRACKDETAILS table. Error Message: "+ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * True only when a non-null value exists for that exact name and module pair.
     */
    public static boolean hasMetrackDetailsValue(String name,String moduleName) {
        boolean toreturn = false;
        toreturn = getMetrackDetailsValue(name,moduleName)!=null;
        return toreturn;
    }

    /**
     * Returns the first matching row's value, or null when no row exists or the query fails.
     */
    public static String getMetrackDetailsValue(String name,String moduleName) {
        String toreturn=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM METRACKDETAILS WHERE NAME=? AND MODULE=?"); //No i18N
            ps.setString(1,name);
            ps.setString(2,moduleName);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
                toreturn = rs.getString("VALUE");
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("TrackerUtil :: getMetrackDetailsValue() :: An exception occurred while getting value for the name: "+ name + " for the Module: " + moduleName + " in the METRACKDETAILS table. Error Message: "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toreturn;
    }

    /**
     * Reads several names of one module in a single query. For names [a, b, c] the SQL becomes IN
     * ( ?,?,?) AND MODULE=?; the names bind to parameters 1 to 3 and the module to 4. Names with
     * no row are missing from the map. A null or empty list, or a null module, returns an empty
     * map without querying.
     */
    public static Map<String,String> getMetrackDetailsValues(List<String> names,String moduleName) {
        Map<String,String> result = new HashMap<>();
        if(names != null && !names.isEmpty() && moduleName != null) {
            PreparedStatement ps=null;
            ResultSet rs=null;
            try {
                StringBuilder query = new StringBuilder("SELECT NAME, VALUE FROM METRACKDETAILS WHERE NAME IN ( ");
                for (int i = 0; i < names.size(); i++) {
                    query.append(i > 0 ? ",?" : "?"); // Appending the '?' placeholders for ease of parameter binding
                }
                query.append(") AND MODULE=?");
                ps = AMConnectionPool.getPreparedStatement(query.toString());

                int paramIndex = 1;
                for (String name : names) {
                    ps.setString(paramIndex++, name);
                }
                // After the loop's post-increment, paramIndex already points one past the last
                // name.
                ps.setString(paramIndex, moduleName);

                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    // If several rows share a name, the last one read wins.
                    result.put(rs.getString("NAME"),rs.getString("VALUE"));
                }
            } catch (Exception e) {
                AMLog.logTrackerInfo("TrackerUtil :: getMetrackDetailsValues() :: An exception occurred while getting values for the names: "+ names + " for the Module: " + moduleName + " in the METRACKDETAILS table. Error Message: "+e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        return result;
    }

    /**
     * Prefers the did entry in global configuration and falls back to the did property of
     * blog/customerInfo.txt under the root directory. Returns an empty string, never null, when
     * neither source has the value or reading fails.
     */
    public static String getDID() {
        String toReturn = "";
        try {
            if (DBUtil.hasGlobalConfigValue("did")){
                toReturn = DBUtil.getGlobalConfigValue("did");
            }else{
                File customerinfo = new File(PureUtils.rootDir + File.separator +"blog" + File.separator + "customerInfo.txt");
                if ( customerinfo.exists() ){
                    Properties properties = new Properties();
                    properties.load(new FileInputStream(customerinfo));
                    toReturn = properties.getProperty("did") != null ? properties.getProperty("did"): "";
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getDID() :: Exception occured while etting the DID. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } 
        return toReturn;
    }

    /**
     * Parses both strings with the shared tracker format and returns whole seconds from start to
     * end; the result is negative when end is earlier. A string that does not match the pattern,
     * or null, makes parse throw, and the result is then 0. A 0 can therefore mean either equal
     * times or a failed parse.
     */
    public static long getTimeDifferenceInSeconds(String startTime, String endTime){
        long differenceInSeconds = 0;
        try{
            Date startDate = TRACKER_TIME_FORMAT.parse(startTime);
            Date endDate = TRACKER_TIME_FORMAT.parse(endTime);
            long diffInMilliseconds = endDate.getTime() - startDate.getTime();
            differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMilliseconds);
        }catch(Exception ex){
            AMLog.logTrackerInfo("TrackerUtil :: getTimeDifInSeconds() :: An exception occurred while time difference in seconds. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return differenceInSeconds;
    }

    /**
     * Plain millisecond arithmetic, truncated toward zero by integer division: a start of 1000 and
     * an end of 91500 give 90500 / 1000 = 90.
     */
    public static long getTimeDifferenceInSeconds(long startTime, long endTime){
        long differenceInSeconds = (endTime - startTime) / 1000;
        return differenceInSeconds;
    }

    /**
     * Runs only when the useproxy global flag is true. The password property is replaced with the
     * value from Coding.convertToNewBase before the properties are stored. An empty result from
     * ProxyUtil.getProxyProps leaves any existing file unchanged.
     */
    public static void writeProxyprops(){
        try{
            if(!DBUtil.getGlobalConfigValueasBoolean("useproxy")){
                return;
            }

            File proxyFile = new File(TrackerUtil.TRACKER_PROXY_FILE);
            Properties prop = ProxyUtil.getProxyProps();
            if(!prop.isEmpty()){
                String encryptedPassword = Coding.convertToNewBase(prop.getProperty("password"));

                prop.setProperty("password", encryptedPassword);

                if(!proxyFile.exists()){
                    proxyFile.createNewFile();
                }
                prop.store(new FileOutputStream(TrackerUtil.TRACKER_PROXY_FILE),"Proxy Server Settings for ME Track");
            }
        } catch(Exception e) {
            AMLog.logTrackerInfo("TrackerUtil :: writeProxyprops() :: Exception while writing the proxy details in METrackProxy.properties. Error Message: " +e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The three updates run in order, and an exception in an earlier one skips the later ones. The
     * data push status mirrors the usagestatistics global flag.
     */
    public static void updateTrackerUninstallFile(){
        try{
            TrackerUninstallUtil.updateTrackerUninstallFile("ServerStartedAtleastOnce");
            TrackerUninstallUtil.updateDidValue(TrackerUtil.getDID());
            TrackerUninstallUtil.updateDataPushStatus(DBUtil.getGlobalConfigValueasBoolean("usagestatistics"));
        }catch(Exception e){
            AMLog.logTrackerInfo("TrackerUtil :: updateTrackerUninstallFile() :: Exception while updating the METrackProxy.properties file on successful startup. Error Message: " +e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies installer timings from logs/InstallTimeLog.properties into METRACK. It runs when
     * InstallationTimeUpdated is absent, or on a non-Windows host when
     * LinuxInstallationTimeUpdated is absent. Both flags are set together after an existing file
     * has been processed, so the copy happens once. A missing file sets neither flag, so the next
     * call tries again.
     */
    public static void insertAPMInstallationTime() {
        try {
            Properties installTimeProps = new Properties();
            File installTimeFile = new File(PureUtils.rootDir + File.separator + "logs" + File.separator + "InstallTimeLog.properties");

            Boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
            if (!DBUtil.hasGlobalConfigValue("InstallationTimeUpdated") || (!isWindows && !DBUtil.hasGlobalConfigValue("LinuxInstallationTimeUpdated"))) {
                if ( installTimeFile.exists() ) {
                    installTimeProps.load(new FileInputStream(installTimeFile));

                    // Each time is looked up under its current key, then under an older key, and
                    // finally defaults to 0, which means not recorded and is skipped below.
                    String installationStartTime = installTimeProps.getProperty("InstallationStartTime", installTimeProps.getProperty("InstallStartTime", "0"));
                    String installationEndTime = installTimeProps.getProperty("InstallationEndTime", installTimeProps.getProperty("InstallEndTime", "0"));
                    String webConsoleOpened = installTimeProps.getProperty("WebConsoleOpened", "0");
                    String productStartupInvoked = installTimeProps.getProperty("ProductStartupInvoked", "false");

                    String installationStartTimestamp = null;
                    String installationEndTimestamp = null;
                    if (installationStartTime != null && !"0".equals(installationStartTime)) {
                        // The file holds epoch seconds, so each value is multiplied by 1000 before
                        // formatting: 5 becomes 5000 ms.
                        installationStartTimestamp = convertToMETrackerTimestamp(Long.parseLong(installationStartTime) * 1000L);
                        insertTimeforMetrack("InstallationStartTime", installationStartTimestamp);
                    }
                    if (installationEndTime != null && !"0".equals(installationEndTime)) {
                        installationEndTimestamp = convertToMETrackerTimestamp(Long.parseLong(installationEndTime) * 1000L);
                        insertTimeforMetrack("InstallationEndTime", installationEndTimestamp);
                    }
                    if (webConsoleOpened != null && !"0".equals(webConsoleOpened)) {
                        insertTimeforMetrack("WebConsoleOpened", convertToMETrackerTimestamp(Long.parseLong(webConsoleOpened) * 1000L));
                    }

                    // The duration needs both ends. It is computed by parsing the formatted
                    // strings back, so it has second precision.
                    if (installationStartTimestamp != null && installationEndTimestamp != null) {
                        long timeTakenForInstallation = getTimeDifferenceInSeconds(installationStartTimestamp, installationEndTimestamp);
                        insertTimeforMetrack("TimeTakenForInstallation", String.valueOf(timeTakenForInstallation));
                    }
                    // Stored as the raw text from the file, defaulting to false.
                    insertTimeforMetrack("ProductStartupInvoked", productStartupInvoked);

                    DBUtil.insertIntoGlobalConfig("InstallationTimeUpdated", "true");
                    DBUtil.insertIntoGlobalConfig("LinuxInstallationTimeUpdated", "true"); //NoI18N
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: insertAPMInstallationTime() :: Exception occured while inserting installation timestamp in METRACK table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Records the first successful monitor addition. The METRACK row is guarded by the
     * NewMonitorAddSucceed global flag, which is set to the insert result, so a failed insert
     * stores false and a later call retries. On a managed server the event is also sent to the
     * admin server as raw epoch milliseconds, with its own flag set from the sync result. Nothing
     * happens while isDataPrePopulationStart is true.
     */
    public static void newMonitorAddSucceed(){
        try {
            if(Boolean.getBoolean("isDataPrePopulationStart")) {
                return;
            }
            // Captured once so the local row and the admin sync carry the same instant.
            long newMonitorAddedTime = System.currentTimeMillis();
            if(!DBUtil.getGlobalConfigValueasBoolean("NewMonitorAddSucceed")) {
                Boolean isKeyAdded = insertTimeforMetrack("NewMonitorAddSucceed",TrackerUtil.convertToMETrackerTimestamp(newMonitorAddedTime)); //No I18N
                DBUtil.insertOrUpdateGlobalConfigValue("NewMonitorAddSucceed",String.valueOf(isKeyAdded));
            }
            if(EnterpriseUtil.isManagedServer() && !DBUtil.getGlobalConfigValueasBoolean("NewMonitorAddSucceedSynchedToAdmin")) {
                Map<String,String> paramMap = new HashMap<>();
                paramMap.put("NewMonitorAddSucceed", String.valueOf(newMonitorAddedTime));
                Boolean isSyncedToAdmin = TrackerErrorUtil.synchMETrackerDetailsToAdminServer(METRACKER_REQUESTURI,paramMap);
                DBUtil.insertOrUpdateGlobalConfigValue("NewMonitorAddSucceedSynchedToAdmin",String.valueOf(isSyncedToAdmin));
            }
        } catch(Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: newMonitorAddSucceed() :: Exception while updating the METRACK table for the NewMonitorAddSucceed key. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Records MachineInstalledInAD under ConfigDetails once. The value is true only on a Windows
     * host where TrackerUninstallUtil.isADServer also returns true. The Windows test comes first
     * in the condition, so isADServer is called only on Windows.
     */
    private static void insertADDetails() {
        try {
            if(!hasMetrackDetailsValue("MachineInstalledInAD","ConfigDetails")) {
                String isMachineInstalledInAD = "false";
                if(System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows")>=0  && TrackerUninstallUtil.isADServer()) {
                    isMachineInstalledInAD="true";
                }
                TrackerUtil.insertMetrackDetails("MachineInstalledInAD", isMachineInstalledInAD,"ConfigDetails");
            }
        } catch(Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: insertADDetails() :: Exception occurred while checking whther APM is installed in AD Server. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Creates the startup details file only when it does not exist, seeding ProductStartedTime
     * from the product.started.time property or the current time in milliseconds. An existing file
     * is left as it is.
     */
    public static void createProcessStartupFile() {
        try {
            File propFile = new File(PROCESS_STARTUP_DETAILS_FILE);
            if (!propFile.exists()) {
                propFile.createNewFile();
                Properties processStartupProps = new Properties();
                processStartupProps.setProperty("ProductStartedTime", System.getProperty("product.started.time", String.valueOf(System.currentTimeMillis())));
                processStartupProps.store(new FileOutputStream(PROCESS_STARTUP_DETAILS_FILE),"Properties for APM Process Startup Details");
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: createProcessStartupFile() :: Exception while creating the ProcessStartupDetails.properties file. Error Message: " +ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Read-modify-write of the startup details file: it loads the existing entries, sets one key
     * to the value as text, and writes the whole file back. The method is synchronized so that two
     * callers in this JVM cannot interleave and lose each other's key. A missing file is created
     * and seeded with ProductStartedTime in the same way as createProcessStartupFile.
     */
    public static synchronized void updateProcessStartupFile(String key, long value) {
        try {
            File propFile = new File(PROCESS_STARTUP_DETAILS_FILE);
            Properties processStartupProps = new Properties();
            if (propFile.exists()) {
                processStartupProps.load(new FileInputStream(propFile));
            }else{
                propFile.createNewFile();
                processStartupProps.setProperty("ProductStartedTime", System.getProperty("product.started.time", String.valueOf(System.currentTimeMillis())));
            }

            processStartupProps.setProperty(key, String.valueOf(value));
            processStartupProps.store(new FileOutputStream(PROCESS_STARTUP_DETAILS_FILE),"Properties for APM Process Startup Details");
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: updateProcessStartupFile() :: Exception while updating the ProcessStartupDetails.properties file for the key: "+key+". Error Message: " +ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Moves each startup timing from the properties file into METRACKDETAILS under the
     * ProcessStartupTime module, then deletes the file. ProductStartedTime is removed first and is
     * not stored. For an entry X=1200, row X is set to 1200 on every run, while FirstX is inserted
     * only when it does not exist yet, so it keeps the first value seen.
     */
    public static void saveProcessStartupDetailsinDB() {
        FileInputStream fs = null;
        try {
            File propFile = new File(PROCESS_STARTUP_DETAILS_FILE);
            if (propFile.exists()) {
                Properties processStartupProps = new Properties();
                fs = new FileInputStream(propFile);
                processStartupProps.load(fs);
                processStartupProps.remove("ProductStartedTime"); //No I18N
                Set<String> props = processStartupProps.stringPropertyNames();
                // The initial value is never stored; each loop pass overwrites it before use.
                String timeTakenforProcessStartup = "0"; 
                for (String key : props) {
                    timeTakenforProcessStartup = processStartupProps.getProperty(key);
                    insertOrUpdateMETrackDetails(key,timeTakenforProcessStartup,"ProcessStartupTime"); //No I18N
                    if(!hasMetrackDetailsValue("First"+key,"ProcessStartupTime")) { //No i18N
                        insertMetrackDetails("First" + key,timeTakenforProcessStartup,"ProcessStartupTime"); //No i18N
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: saveProcessStartupDetailsinDB() :: An exception occurred while moving the ProcessStartupDetails.properties process started time to METRACKDETAILS table. Error Message: " +ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Runs even after a failure. The stream is closed before the delete, and the file is
            // removed whether or not its rows were saved, so a failed run loses those timings.
            try {
                if(fs != null){
                    fs.close();
                }
                File propFile = new File(PROCESS_STARTUP_DETAILS_FILE);
                if(propFile.exists()){
                    propFile.delete();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the customer id cached in global configuration. Otherwise, in plugin mode, it reads
     * the ID property from a properties file in the conf folder two levels above webnms.rootdir,
     * caches it, and records OPMInstalledTime once when the file's installedtime is positive. That
     * number is formatted directly as epoch milliseconds. Returns null outside plugin mode, when
     * the file is missing, or on error.
     */
    public static String getOPMMeTrackerCustomerId() {  
        String customerId = null;
        try {
            if(DBUtil.hasGlobalConfigValue("AM.OPM.MeTracker.CustomerId")) { //No I18N
                customerId = DBUtil.getGlobalConfigValue("AM.OPM.MeTracker.CustomerId"); //No I18N
            } else if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("AM.OPM.MeTracker.CustomerId")){  //No I18N
                File propFile = new File(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + ".." + File.separator + "conf" + File.separator + "ZohoCreator.properties"); //No I18N
                Properties meTrackerProps = new Properties();
                if(propFile.exists()) {
                    meTrackerProps.load(new FileInputStream(propFile));
                    customerId = meTrackerProps.getProperty("ID"); //No I18N
                    DBUtil.insertIntoGlobalConfig("AM.OPM.MeTracker.CustomerId", customerId); //No I18N
                    Long installedTime = Long.valueOf(meTrackerProps.getProperty("installedtime", "0")); //No I18N
                    if(!isKeyPresentinMetrack("OPMInstalledTime") && installedTime > 0) { //No I18N
                        insertTimeforMetrack("OPMInstalledTime", convertToMETrackerTimestamp(installedTime)); //No I18N
                    }
                }
            }
        } catch (Exception e){
            AMLog.debug("TrackerUtil :: getOPMMetrackerCustomerId() :: Exception occurred while getting the OPM's ME Tarcker CustomerId. Error Message: " +e.getMessage());
            e.printStackTrace();
        }

        return customerId;
    }

    /**
     * Follows the same caching pattern as the customer id. It checks global configuration first;
     * in plugin mode it then reads the did property of blog/customerInfo.txt two levels above
     * webnms.rootdir and caches it. Returns null when neither applies.
     */
    public static String getOPMDID() {
        String opmDID = null;
        try {
            if (DBUtil.hasGlobalConfigValue("AM.OPM.DID")) { //No I18N
                opmDID = DBUtil.getGlobalConfigValue("AM.OPM.DID"); //No I18N
            } else if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("AM.OPM.DID")) { //No I18N
                File propFile = new File(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + ".." + File.separator + "blog" + File.separator + "customerInfo.txt"); //No I18N
                Properties customerInfo = new Properties();
                if (propFile.exists()) {
                    customerInfo.load(new FileInputStream(propFile));
                    opmDID = customerInfo.getProperty("did"); //No I18N
                    DBUtil.insertIntoGlobalConfig("AM.OPM.DID", opmDID); //No I18N
                }
            }
        } catch (Exception e) {
            AMLog.debug("TrackerUtil :: getOPMDID() :: Exception occurred while getting the OPM's ME Tarcker CustomerId. Error Message: " +e.getMessage());
            e.printStackTrace();
        }
        return opmDID;
    }

    /**
     * Uses the key both as a global configuration flag and as the METRACK name, so the access time
     * is recorded once per key. The flag stores the insert result, so a failed insert is written
     * as false.
     */
    public static void checkAndUpdateAcessedTimeInMetrack(String key) {
        try {
            if(!DBUtil.getGlobalConfigValueasBoolean(key)){
                Boolean isKeyAdded = insertTimeforMetrack(key,TrackerUtil.convertToMETrackerTimestamp(System.currentTimeMillis()));
                DBUtil.insertIntoGlobalConfig(key,String.valueOf(isKeyAdded));
            }
        } catch (Exception ex) {
            AMLog.debug("TrackerUtil :: checkAndUpdateMetrackForTab()::Exception occurred while inserting "+key+" value in METRACKER. Message="+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Counts managed objects by TYPE for one DESCRIPTION value. Each type is stripped of
     * whitespace, hyphens, slashes, dots and parentheses before it becomes the JSON key, so 'Web
     * App (v2)' becomes WebAppv2. Two types that reduce to the same key overwrite each other, and
     * the later row wins. Errors are printed and the partly filled object is returned.
     */
    public static JSONObject getAddedMonitorsCount(String description) {
        JSONObject monitorTypeWithCount = new JSONObject();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "select TYPE, count(RESOURCEID) as COUNT from AM_ManagedObject where DESCRIPTION = ? GROUP BY TYPE";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, description);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()) {
                String type = rs.getString(1);
                Matcher matcher = Pattern.compile("[\\s\\-\\/\\.()]").matcher(type); //No I18N
                monitorTypeWithCount.put(matcher.replaceAll(""), rs.getInt(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorTypeWithCount;
    }

    /**
     * Uses the same key cleaning as getAddedMonitorsCount, but over all rows of
     * DiscoveredApplicationsInfo. Rows with a null or empty TYPE are skipped before matching.
     */
    public static JSONObject getMonitorTypeCountFromTable() {
        JSONObject monitorTypeWithCount = new JSONObject();
        ResultSet rs = null;
        try {
            String query = "SELECT TYPE, COUNT(*) AS COUNT FROM DiscoveredApplicationsInfo GROUP BY TYPE";

            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String type = rs.getString("TYPE");
                if (type != null && !type.isEmpty()) {
                    Matcher matcher = Pattern.compile("[\\s\\-\\/\\.()]").matcher(type);
                    monitorTypeWithCount.put(matcher.replaceAll(""), rs.getInt("COUNT"));
                }
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("TrackerUtil : getMonitorTypeCountFromTable() :: Exception occurred while executing the Query :: "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return monitorTypeWithCount;
    }

    /**
     * Runs the query and copies each row into resultProps. The key is the column called name,
     * cleaned of whitespace, hyphens, slashes, dots and parentheses; the value is always column 2,
     * so the caller must order the SELECT to put the value second. Rows whose value fails
     * SecurityUtil.isValid are skipped. Each row has its own try, so one bad row is logged and the
     * loop goes on.
     */
    public static void loadQueryValuesInProperties(final String query,final String name,final Properties resultProps) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                try {
                    String type = rs.getString(name);
                    String value = rs.getString(2);
                    if (SecurityUtil.isValid(value)) {
                        Matcher matcher = Pattern.compile("[\\s\\-\\/\\.()]").matcher(type); //No I18N
                        resultProps.setProperty(matcher.replaceAll(""),value);
                    }
                } catch (Exception ex) {
                    AMLog.logTrackerInfo("TrackerUtil :: loadQueryValuesInProperties() :: Exception occurred while loading the Query output. inside the While loop. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: loadQueryValuesInProperties() :: Exception occurred while executing the Query. Query Name :: "+ name + " :: Error Message :: "+ ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Fills PluginSilentInstallationStatus and PluginSilentInstallationComments only in plugin
     * mode. Values cached in global configuration are used first. Otherwise the first row of
     * APMPluginSilentInstallationStatus is read over a connection from PluginUtil, and each value
     * that passes SecurityUtil.isValid is cached and copied into inputProps. The finally block
     * hands the connection back to PluginUtil.
     */
    public static void getAPMPluginSilentInstallationStatus(Properties inputProps) {
        ResultSet rs = null;
        Connection conn = null;
        try {
            if (PluginUtil.isPlugin()) {    //OPManger
                // The cache test looks only at the status key; the comments value is read from the
                // cache alongside it without a check of its own.
                if (DBUtil.hasGlobalConfigValue("am.plugin.silent.installation.status")) {
                    inputProps.setProperty("PluginSilentInstallationStatus", DBUtil.getGlobalConfigValue("am.plugin.silent.installation.status"));
                    inputProps.setProperty("PluginSilentInstallationComments", DBUtil.getGlobalConfigValue("am.plugin.silent.installation.comments"));
                } else {
                    conn = PluginUtil.getOpManagerDBConnection();
                    rs = conn.createStatement().executeQuery("SELECT STATUS, COMMENTS FROM APMPluginSilentInstallationStatus");

                    if (rs.next()) {
                        String status = rs.getString("STATUS");
                        String comments = rs.getString("COMMENTS");
                        if (SecurityUtil.isValid(status)) {
                            DBUtil.insertOrUpdateGlobalConfigValue("am.plugin.silent.installation.status", status);
                            inputProps.setProperty("PluginSilentInstallationStatus", status);
                        }
                        if (SecurityUtil.isValid(comments)) {
                            DBUtil.insertOrUpdateGlobalConfigValue("am.plugin.silent.installation.comments", comments);
                            inputProps.setProperty("PluginSilentInstallationComments", comments);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getAPMPluginSilentInstallationStatus() :: Exception occurred while geting the Slinet Installation details from the OPM Database. :: Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            PluginUtil.closeOpManagerDBConnection(conn);
        }
    }

    /**
     * Counts distinct schedules per report type and stores them in one JsonObject keyed by
     * FormatUtil.getString of the type. The object is added with put, not setProperty, so
     * Properties.getProperty on ConfiguredScheduleReportsCount returns null and readers must use
     * get. Nothing is added when the query yields no rows.
     */
    public static void getCofiguredScheduleReportsCount(Properties scheduleReportsCount) {
        ResultSet rs = null;
        try {
            JsonObject individualReportsCount = new JsonObject();
            rs = AMConnectionPool.executeQueryStmt("SELECT srt.REPORTTYPE,COUNT(DISTINCT SCHEDULEID) as COUNT FROM AM_SCHEDULER_REPORTTYPE srt INNER JOIN AM_SCHEDULER_REPORTTYPE_MAPPING srtm ON srtm.REPORTID = srt.ID group by srt.REPORTTYPE");
            while(rs.next()) {
                individualReportsCount.addProperty(FormatUtil.getString(rs.getString(1)), rs.getLong(2));
            }
            if(!individualReportsCount.entrySet().isEmpty()) {
                scheduleReportsCount.put("ConfiguredScheduleReportsCount", individualReportsCount);
            }
        } catch (Exception e) {
            AMLog.debug("TrackerUtil :: getCofiguredScheduleReportsCount() :: Exception occured while fetching scheduled report count. Error Message:  "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Strips the same characters as the other key cleaners plus underscores, so 'cpu_core-count'
     * becomes cpucorecount. A null value makes matcher throw, and the catch then returns the input
     * unchanged, here null.
     */
    public static String removeSpecialCharacters(String value) {
        try {
            Matcher matcher = Pattern.compile("[\\s\\-\\/\\.()_]").matcher(value);
            return matcher.replaceAll("");
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * After startup, it appends the message to the startup action log and saves the startup, info
     * and PG error logs to the database, each only when its file exists. The action log is written
     * before it is saved, so the message is included. PG17 migration data, the uninstall tracker
     * file and the process startup timings follow, in that order. Each of those three catches its
     * own errors.
     */
    public static void performTrackerFileOperations(String message){
        try {
            File startupLogFile  = new File(AMErrorPage.STARTUP_LOGACTION_FILE);
            if(startupLogFile.exists()){
                AMErrorPage.writeStartupAction(message, true);
                TrackerErrorUtil.saveStartupLogsinDB("Startup");//No I18N
            }
            File startupInfoLogFile  = new File(AMErrorPage.STARTUP_INFO_LOGACTION_FILE);
            if(startupInfoLogFile.exists()){
                TrackerErrorUtil.saveStartupLogsinDB("StartupInfo");//No I18N
            }
            File startupPgLogFile  = new File(AMErrorPage.STARTUP_PG_LOGACTION_FILE);
            if(startupPgLogFile.exists()){
                TrackerErrorUtil.saveStartupLogsinDB("StartupPgError");//No I18N
            }
            savePG17MigrationDetailsinDB();
            updateTrackerUninstallFile();
            saveProcessStartupDetailsinDB();
        }catch(Exception e){
            AMLog.debug("TrackerUtil :: performTrackerFileOperations() :: Exception occured when performing METracker log file operation : "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * True only when the publicIP.enabled row holds text that Boolean.parseBoolean accepts as
     * true, ignoring case. A missing row, any other text or a query error gives false.
     */
    public static boolean getVirtualIPStatus() {
        Boolean toreturn = false;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT VALUE FROM AM_VIRTUAL_IP_CONFIG WHERE NAME='publicIP.enabled'");
            if(rs.next()){
                toreturn = Boolean.parseBoolean(rs.getString("VALUE")); //NOI18N
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("TrackerUtil :: getVirtualIPStatus() :: An exception occurred while Virtual IP Status. Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toreturn;
    }

    /**
     * Builds one Properties per server and sync type from AM_MAS_SYNC_INFO, joined to PY servers
     * in AM_MAS_SERVER. A server matches when its id times 10000000 equals the allotted global
     * range, so server 3 pairs with 30000000. Rows with a negative duration, size or query count
     * are excluded before aggregation. Durations are counted in three buckets: 0 to 60 seconds, 60
     * to 300, and above 300. Each entry also carries the build number.
     */
    public static Vector<Properties> getEESyncDetails() {
        Vector<Properties> toReturn = new Vector<>();
        ResultSet rs = null;
        try {
            String buildNumber = AppManagerUtil.getAPMBuildNumber();
            rs = AMConnectionPool.executeQueryStmt("SELECT S.SERVERID, S.SYNCTYPE, T.MONITORSCOUNT AS TOTALMONITORCOUNT, COUNT(*) AS TOTALSYNCREQCOUNT, MIN(S.SYNCEXECUTIONTIMESEC) AS MINSYNCEXECDURATIONSEC, MAX(S.SYNCEXECUTIONTIMESEC) AS MAXSYNCEXECDURATIONSEC, ROUND(AVG(S.SYNCEXECUTIONTIMESEC), 0) AS AVGSYNCEXECDURATIONSEC, SUM(CASE WHEN S.SYNCEXECUTIONTIMESEC BETWEEN 0 AND 60 THEN 1 ELSE 0 END) AS \"SYNCEXECUTIONTIMEIN1MIN\", SUM(CASE WHEN S.SYNCEXECUTIONTIMESEC BETWEEN 60 AND 300 THEN 1 ELSE 0 END) AS \"SYNCEXECUTIONTIMEIN5MIN\", SUM(CASE WHEN S.SYNCEXECUTIONTIMESEC > 300 THEN 1 ELSE 0 END) AS \"SYNCEXECUTIONTIMEIN5MINPLUS\", MIN(S.SQLFILESIZE) AS MINSQLFILESIZEKB, MAX(S.SQLFILESIZE) AS MAXSQLFILESIZEKB, ROUND(AVG(S.SQLFILESIZE), 0) AS AVGSQLFILESIZEKB, SUM(S.SQLFILESIZE) AS TOTALSQLFILESIZEKB, MIN(S.TOTALNOOFQUERYINSQLFILE) AS MINTOTALNOOFQUERY, MAX(S.TOTALNOOFQUERYINSQLFILE) AS MAXTOTALNOOFQUERY, ROUND(AVG(S.TOTALNOOFQUERYINSQLFILE), 0) AS AVGTOTALNOOFQUERY FROM AM_MAS_SYNC_INFO S JOIN AM_MAS_SERVER T ON S.SERVERID*10000000 = T.ALLOTED_GLOBAL_RANGE AND T.SERVERTYPE = 'PY'WHERE S.SYNCEXECUTIONTIMESEC >= 0 AND S.SQLFILESIZE >= 0 AND S.TOTALNOOFQUERYINSQLFILE >= 0 GROUP BY S.SERVERID, S.SYNCTYPE, T.MONITORSCOUNT ORDER BY S.SERVERID");

            // A NULL column value makes setProperty throw; the per-row catch drops that one group
            // and the loop goes on.
            while(rs.next()){
                try {
                    Properties data = new Properties();
                    data.setProperty("BuildNumber",buildNumber); //No i18N
                    data.setProperty("ServerId",rs.getString("SERVERID")); //No i18N
                    data.setProperty("SyncType",rs.getString("SYNCTYPE")); //No i18N
                    data.setProperty("TotalMonitorCount",rs.getString("TOTALMONITORCOUNT")); //No i18N
                    data.setProperty("TotalSyncReqCount",rs.getString("TOTALSYNCREQCOUNT")); //No i18N
                    data.setProperty("MinSyncExecDurationSec",rs.getString("MINSYNCEXECDURATIONSEC")); //No i18N
                    data.setProperty("MaxSyncExecDurationSec",rs.getString("MAXSYNCEXECDURATIONSEC")); //No i18N
                    data.setProperty("AvgSyncExecDurationSec",rs.getString("AVGSYNCEXECDURATIONSEC")); //No i18N
                    data.setProperty("SyncExecutionTimeIn1Min",rs.getString("SYNCEXECUTIONTIMEIN1MIN")); //No i18N //No I18N
                    data.setProperty("SyncExecutionTimeIn5Min",rs.getString("SYNCEXECUTIONTIMEIN5MIN")); //No i18N; //No I18N
                    data.setProperty("SyncExecutionTimeIn5MinPlus",rs.getString("SYNCEXECUTIONTIMEIN5MINPLUS")); //No i18N
                    data.setProperty("MinSqlFileSizeKB",rs.getString("MINSQLFILESIZEKB")); //No i18N
                    data.setProperty("MaxSqlFileSizeKB",rs.getString("MAXSQLFILESIZEKB")); //No i18N
                    data.setProperty("AvgSqlFileSizeKB",rs.getString("AVGSQLFILESIZEKB")); //No i18N
                    data.setProperty("TotalSqlFileSizeKB",rs.getString("TOTALSQLFILESIZEKB")); //No i18N
                    data.setProperty("MinTotalNoOfQuery",rs.getString("MINTOTALNOOFQUERY")); //No i18N
                    data.setProperty("MaxTotalNoOfQuery",rs.getString("MAXTOTALNOOFQUERY")); //No i18N
                    data.setProperty("AvgTotalNoOfQuery",rs.getString("AVGTOTALNOOFQUERY")); //No i18N
                    toReturn.add(data);
                } catch (Exception e) {
                    AMLog.logTrackerInfo("TrackerUtil :: getEESyncDetails() :: Exception occured while setting sync details. Error Message :: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getEESyncDetails() :: Exception occured while getting sync detail. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }

    /**
     * Collects one Properties per integration, then adds monitor counts and enabled monitor types
     * to those same objects. The order matters: the two later steps only update keys created by
     * the first, and rows whose key has no integration are ignored.
     */
    public static Vector<Properties> getPrometheusDetails() {
        Vector<Properties> toReturn = new Vector<>();
        try {
            HashMap<String,Properties> prometheusDetails = getPrometheusIntegrationDetails();
            getPrometheusMonitorDetails(prometheusDetails);
            getPrometheusSelectedMonitorDetails(prometheusDetails);
            toReturn.addAll(prometheusDetails.values());
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getPrometheusDetails() :: Exception occured while getting Prometheus Integration detail. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Keys each integration by MASID followed by ID as text, so MASID 1 with ID 5 gives 15. The
     * SQL CASE turns the discovery and down-action codes into labels, with 'Unknown' for any other
     * code.
     */
    private static HashMap<String,Properties> getPrometheusIntegrationDetails() {
        HashMap<String,Properties> toReturn = new HashMap<>();
        ResultSet rs = null;
        try {
            String buildNumber = AppManagerUtil.getAPMBuildNumber();
            rs = AMConnectionPool.executeQueryStmt("SELECT ID, MASID, DC_MODE, AUTH_MODE, CASE WHEN DISCOVER_OPTION = 0 THEN 'Pause Discovery' WHEN DISCOVER_OPTION = 1 THEN 'Discovery and Monitor' WHEN DISCOVER_OPTION = 2 THEN 'Discovery but do not Monitor' WHEN DISCOVER_OPTION = 3 THEN 'Specific Instances' ELSE 'Unknown' END AS DISCOVER_OPTION, CASE WHEN MO_DOWN_ACTION = 0 THEN 'Delete Monitor' WHEN MO_DOWN_ACTION = 1 THEN 'UnManage Monitor' WHEN MO_DOWN_ACTION = 2 THEN 'Mark Monitor as Down' ELSE 'Unknown' END AS MO_DOWN_ACTION FROM AM_PROMETHEUS_DETAILS");

            while(rs.next()){
                try {
                    Properties data = new Properties();
                    data.setProperty("BuildNumber", buildNumber); //No I18N
                    String primaryKey = rs.getString("MASID") + rs.getString("ID"); //No I18N
                    data.setProperty("PrometheusId", primaryKey);
                    data.setProperty("DCMode", rs.getString("DC_MODE")); //No I18N
                    data.setProperty("AuthenticationMode", rs.getString("AUTH_MODE")); //No I18N
                    data.setProperty("DiscoveryOption", rs.getString("DISCOVER_OPTION")); //No I18N
                    data.setProperty("MODownAction", rs.getString("MO_DOWN_ACTION")); //No I18N
                    toReturn.put(primaryKey, data);
                } catch (Exception e) {
                    AMLog.logTrackerInfo("TrackerUtil :: getPrometheusIntegrationDetails() :: Exception occured while setting Prometheus Integration details. Error Message :: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getPrometheusIntegrationDetails() :: Exception occured while getting Prometheus Integration detail. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }

    /**
     * Adds one property per monitor type holding its count. The second half of the UNION ALL
     * groups the same rows by integration only and adds TotalMonitorCount. Type names are cleaned
     * of whitespace, hyphens, slashes, dots and parentheses before they are used as keys.
     */
    private static void getPrometheusMonitorDetails(HashMap<String,Properties> prometheusDetails) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT PROM_ID, MASID, MONITOR_TYPE, COUNT(MONITOR_TYPE) AS MONITOR_COUNT FROM AM_PROMETHEUS_DISCOVERED_MONITORS GROUP BY PROM_ID, MASID, MONITOR_TYPE " + 
                    "UNION ALL " +
                    "SELECT PROM_ID, MASID, 'TotalMonitorCount' AS MONITOR_TYPE, COUNT(MONITOR_TYPE) AS MONITOR_COUNT FROM AM_PROMETHEUS_DISCOVERED_MONITORS GROUP BY PROM_ID, MASID");

            while(rs.next()){
                try {
                    String primaryKey = rs.getString("MASID") + rs.getString("PROM_ID"); //No i18N
                    if(prometheusDetails.containsKey(primaryKey)){
                        Properties data = prometheusDetails.get(primaryKey);
                        Matcher matcher = Pattern.compile("[\\s\\-\\/\\.()]").matcher(rs.getString("MONITOR_TYPE")); //No I18N
                        data.setProperty(matcher.replaceAll(""),rs.getString("MONITOR_COUNT")); //No i18N
                    }
                } catch (Exception e) {
                    AMLog.logTrackerInfo("TrackerUtil :: getPrometheusMonitorDetails() :: Exception occured while setting Prometheus Monitor details. Error Message :: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getPrometheusMonitorDetails() :: Exception occured while getting Prometheus Monitor detail. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * For each selected monitor type, the SQL appends Enabled to the name and returns the text
     * True. After cleaning, a type 'Disk IO' adds DiskIOEnabled=True.
     */
    private static void getPrometheusSelectedMonitorDetails(HashMap<String,Properties> prometheusDetails) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT PROM_ID, MASID, CONCAT(TYPENAME, 'Enabled') AS TYPENAME, 'True' As \"EnabledStatus\" FROM AM_PROMETHEUS_SELECTED_MONITORTYPES");

            while(rs.next()){
                try {
                    String primaryKey = rs.getString("MASID") + rs.getString("PROM_ID"); //No i18N
                    if(prometheusDetails.containsKey(primaryKey)){
                        Properties data = prometheusDetails.get(primaryKey);
                        Matcher matcher = Pattern.compile("[\\s\\-\\/\\.()]").matcher(rs.getString("TYPENAME")); //No I18N
                        data.setProperty(matcher.replaceAll(""),rs.getString("EnabledStatus")); //No i18N
                    }
                } catch (Exception e) {
                    AMLog.logTrackerInfo("TrackerUtil :: getPrometheusSelectedMonitorDetails() :: Exception occured while setting Prometheus Selected Monitor details. Error Message :: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getPrometheusSelectedMonitorDetails() :: Exception occured while getting Prometheus SelectedMonitor detail. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Reads APM_MAC_INTERNAL_INSTALLATION from ../conf/Startup.properties, a path relative to the
     * working directory, only while global configuration lacks the key. It caches the value there,
     * with false as the default. The answer always comes from global configuration, so a failed
     * file read still returns whatever that holds.
     */
    public static Boolean isMacInternalInstallation() {
        try{
            if (!DBUtil.hasGlobalConfigValue("APM_MAC_INTERNAL_INSTALLATION")){
                Properties startupProps = new Properties();
                startupProps.load(new FileInputStream(".." + File.separator + "conf" + File.separator + "Startup.properties"));
                DBUtil.insertIntoGlobalConfig("APM_MAC_INTERNAL_INSTALLATION", startupProps.getProperty("APM_MAC_INTERNAL_INSTALLATION", "false"));
            }
        } catch (Exception ex){
            AMLog.logTrackerInfo("TrackerUtil :: isMacInternalInstallation() :: Exception occured while getting getting Internal MAC Installation detail. Error Message: " +ex.getMessage());
            ex.printStackTrace();
        }
        return DBUtil.getGlobalConfigValueasBoolean("APM_MAC_INTERNAL_INSTALLATION");
    }

    /**
     * Counts non-internal templates per TEMPLATETYPE. The SQL differs by database: MSSQL joins
     * text with + and compares ISINTERNAL with 1, while others use || and true. Each 'Custom
     * Integrations ' plus type name becomes a key: with a trailing INCIDENT or EVENT that word
     * becomes Incident or Event, otherwise CHAT becomes Chat, and then spaces are removed. Type
     * TEAMCHAT gives CustomIntegrationsTEAMChat.
     */
    public static Properties getCustomIntegrationsCountDetails() { // No I18N
        Properties customIntegrationsCount = new Properties(); // No I18N
        PreparedStatement getCustomIntegrationsCountStatement = null;
        ResultSet rs = null;
        try {
            String customIntegrationsCountQuery = "SELECT 'Custom Integrations ' " + (DBQueryUtil.isMssql() ? "+" : "||") + " TEMPLATETYPE AS PRODUCTNAME, COUNT(TEMPLATENAME) AS COUNT FROM CITemplate WHERE ISINTERNAL " + (DBQueryUtil.isMssql() ? "<> 1" : "<> true") + " GROUP BY TEMPLATETYPE;" ; // No I18N
            getCustomIntegrationsCountStatement = AMConnectionPool.getPreparedStatement(customIntegrationsCountQuery);
            rs = AMConnectionPool.executeQuery(getCustomIntegrationsCountStatement);
            while (rs.next()) {
                String productName = rs.getString("PRODUCTNAME"); // No I18N
                productName = productName.endsWith("INCIDENT") ? productName.replace("INCIDENT", "Incident")
                        : productName.endsWith("EVENT") ? productName.replace("EVENT", "Event") : productName.replace("CHAT", "Chat");
                productName = productName.replace(" ", "");
                customIntegrationsCount.setProperty(productName, String.valueOf(rs.getInt("COUNT"))); // No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, getCustomIntegrationsCountStatement);
        }
        AMLog.debug("CustomIntegration :: CustomIntegrationsDAO.getDataForMETracker() :: Custom Integrations Count : " + customIntegrationsCount);  // No I18N
        return customIntegrationsCount;
    }

    /**
     * Counts TPISettings rows for the two product codes. The CASE labels TPI_SIEM rows as SIEM and
     * the other code with the second literal, so only those two keys can appear, and a product
     * with no rows adds no key. Parameters 1 and 2 both bind TPI_SIEM, one for the CASE and one
     * for the IN list.
     */
    public static Properties getSIEMAndSplunkCountDetails() {
        Properties siemAndSplunkCount = new Properties();
        PreparedStatement getSIEMAndSplunkCountStatement = null;
        ResultSet rs = null;
        try {
            String siemAndSplunkCountQuery = "SELECT CASE WHEN PRODUCTNAME = ? THEN 'SIEM' ELSE 'Splunk' END AS PRODUCTNAME, COUNT(*) AS COUNT FROM TPISettings WHERE PRODUCTNAME IN (?, ?) GROUP BY PRODUCTNAME";
            getSIEMAndSplunkCountStatement = AMConnectionPool.getPreparedStatement(siemAndSplunkCountQuery);
            getSIEMAndSplunkCountStatement.setString(1, "TPI_SIEM");
            getSIEMAndSplunkCountStatement.setString(2, "TPI_SIEM");
            getSIEMAndSplunkCountStatement.setString(3, "TPI_SPLUNK");
            rs = AMConnectionPool.executeQuery(getSIEMAndSplunkCountStatement);
            while (rs.next()) {
                siemAndSplunkCount.setProperty(rs.getString("PRODUCTNAME"), String.valueOf(rs.getInt("COUNT")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, getSIEMAndSplunkCountStatement);
        }
        AMLog.debug("SIEMIntegration :: TrackerUtil.getSIEMAndSplunkCountDetails() :: SIEM/Splunk Count : " + siemAndSplunkCount);
        return siemAndSplunkCount;
    }

    /**
     * Compares the JVM default zone id with the two tz database names for the Indian zone. Any
     * other id, including an offset form such as GMT+05:30, returns false.
     */
    public static boolean isIndianTimezone(){
        String timezoneId = TimeZone.getDefault().getID();
        return "Asia/Kolkata".equals(timezoneId) || "Asia/Calcutta".equals(timezoneId);
    }

    /**
     * Returns a machine id only when the host carries the marker text checked by the two machine
     * tests: the UUID from wmic on Windows, or the machine-id file elsewhere. Any other host, or a
     * failure, gives null.
     */
    public static String getMachineUniqueId() {
        try {
            boolean isWindows = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows");
            if(isWindows && isZohoWindowsMachine()) {
                return getWindowsMachineUUID();
            } else if(!isWindows && isZohoLinuxMachine()){
                return getLinuxMachineId();
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getMachineUniqueId() :: Exception occurred while fetching machine unique ID. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs PowerShell without a profile or prompts to read the legalnoticetext registry value.
     * Returns true only when the process completes and its trimmed output contains the marker word
     * in any case. A missing value prints nothing because of SilentlyContinue, which gives false.
     */
    public static boolean isZohoWindowsMachine() {
        try {
            List<String> args = new ArrayList<>();
            args.add("-ExecutionPolicy");
            args.add("Bypass");
            args.add("-NoLogo");
            args.add("-NonInteractive");
            args.add("-NoProfile");
            args.add("-Command");
            args.add("(Get-ItemProperty -Path 'HKLM:\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Policies\\System' -Name legalnoticetext -ErrorAction SilentlyContinue).legalnoticetext");

            ProcessBuilderUtil processUtil = new ProcessBuilderUtil(ProcessBuilderUtil.POWERSHELL_PATH, args, null, 30);
            processUtil.setDirectCommand(true);
            processUtil.setIsPowershell(true);
            boolean isCompleted = processUtil.runProcess();

            if (isCompleted && processUtil.getOutputBuff() != null) {
                String output = processUtil.getOutputBuff().toString().trim();
                if(!output.isEmpty() && output.toLowerCase(Locale.ENGLISH).contains("zoho")) {
                    return true;
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: isZohoWindowsMachine() :: Exception occurred while checking legal notice text. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Scans four banner and Kerberos configuration files in order and returns true at the first
     * line that contains the marker word, ignoring case. Missing or unreadable files are skipped.
     * An IOException while reading one file jumps to the outer catch and ends the scan with false,
     * so later files are not checked.
     */
    public static boolean isZohoLinuxMachine() {
        try {
            String[] configFiles = {"/etc/issue","/etc/issue.net","/etc/motd","/etc/krb5.conf"};
            for (String filePath : configFiles) {
                File configFile = new File(filePath);
                if (configFile.exists() && configFile.canRead()) {
                    try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            if (line.toLowerCase(Locale.ENGLISH).contains("zoho")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: isZohoLinuxMachine() :: Exception occurred while checking configuration files. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return false;
    }

    // Method to get Windows machine UUID
    private static String getWindowsMachineUUID() {
        // Runs wmic csproduct get UUID and returns the first non-blank output line that is not the
        // UUID header, trimmed. Returns null when the process does not complete, prints nothing
        // else, or fails.
        try {
            List<String> args = new ArrayList<>();
            args.add("csproduct");
            args.add("get");
            args.add("UUID");

            ProcessBuilderUtil processUtil = new ProcessBuilderUtil("wmic.exe", args, null, 30);
            processUtil.setAddWindowsPath(true);
            processUtil.setDirectCommand(true);
            boolean isCompleted = processUtil.runProcess();
            if (isCompleted && processUtil.getOutputBuff() != null) {
                String output = processUtil.getOutputBuff().toString();
                String[] lines = output.split("\\r?\\n");
                for (String line : lines) {
                    line = line.trim();
                    if (!line.isEmpty() && !"UUID".equalsIgnoreCase(line)) {
                        return line;
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getWindowsMachineUUID() :: Exception occurred while fetching Windows UUID. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the first line of /etc/machine-id, falling back to /var/lib/dbus/machine-id when that
     * file is absent, and returns it trimmed. An empty first line or a missing file gives null.
     */
    private static String getLinuxMachineId() {
        try {
            File machineIdFile = new File("/etc/machine-id");
            if (!machineIdFile.exists()) {
                machineIdFile = new File("/var/lib/dbus/machine-id");
            }
            if (machineIdFile.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(machineIdFile))) {
                    String machineId = reader.readLine();
                    if (machineId != null && !machineId.trim().isEmpty()) {
                        return machineId.trim();
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getLinuxMachineId() :: Exception occurred while reading Linux machine ID. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the first AM_FORECAST_ALERT row into inputProps, together with two counts from
     * subqueries: rules whose Status is Enabled, and events whose TEXT starts with Forecast Alert,
     * matched by the LIKE prefix. The SQL casts flags and counts to text. A NULL column makes
     * setProperty throw, so properties set before it stay and the rest are skipped. No row means
     * nothing is added.
     */
    public static void loadForecastAlertDetails(Properties inputProps) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String forecastAlertPrefix = "Forecast Alert%"; //No I18N
            ps = AMConnectionPool.getPreparedStatement("SELECT Status, CAST(OverRideThreshold AS VARCHAR(10)) AS OverRideThreshold, CAST(EscalateHealth AS VARCHAR(10)) AS EscalateHealth, (SELECT CAST(COUNT(*) AS VARCHAR(10)) FROM AM_FORECAST_ALERT_RULE WHERE Status = 'Enabled') AS EnabledRuleCount, (SELECT CAST(COUNT(*) AS VARCHAR(10)) FROM Event WHERE TEXT LIKE ?) AS ForecastAlertEventCount FROM AM_FORECAST_ALERT"); //No I18N
            ps.setString(1, forecastAlertPrefix);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                inputProps.setProperty("ForecastAlertStatus", rs.getString("Status")); //No I18N
                inputProps.setProperty("ForecastAlertOverrideThreshold", rs.getString("OverRideThreshold")); //No I18N
                inputProps.setProperty("ForecastAlertEscalateHealth", rs.getString("EscalateHealth")); //No I18N
                inputProps.setProperty("ForecastAlertEnabledRuleCount", rs.getString("EnabledRuleCount")); //No I18N
                inputProps.setProperty("ForecastAlertEventCount", rs.getString("ForecastAlertEventCount")); //No I18N
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("APMTracker :: loadForecastAlertDetails() :: Exception occurred while fetching Forecast Alert usage details. Error Message :: " + e.getMessage()); //No I18N
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Copies every entry of the PG17 migration file into METRACKDETAILS under module
     * PG17Migration, then deletes the file. Rows are inserted, not updated, so the delete is what
     * keeps the same entries from being added twice. A failed delete is logged and the file stays
     * for the next call. If loading throws, the file is left in place.
     */
    public static void savePG17MigrationDetailsinDB() {
        File propFile = new File(PG17_MIGRATION_DETAILS);
        try {
            if (propFile.exists()) {
                AMLog.logTrackerInfo("TrackerUtil :: savePG17MigrationDetailsinDB() File found:" + propFile.getCanonicalPath() + ". Inserting PG17 migration data to METRACKDETAILS table.");
                Properties processStartupProps = new Properties();
                // try-with-resources closes the stream before the delete below; on Windows an open
                // file cannot be deleted.
                try (FileInputStream fs = new FileInputStream(propFile)) {
                    processStartupProps.load(fs);
                }
                Set<String> props = processStartupProps.stringPropertyNames();
                for (String key : props) {
                    String value = processStartupProps.getProperty(key);
                    insertMetrackDetails(key, value, "PG17Migration");
                }

                if (!propFile.delete()) {
                    AMLog.logTrackerInfo("TrackerUtil :: savePG17MigrationDetailsinDB() :: Failed to delete migration properties file: " + propFile.getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: savePG17MigrationDetailsinDB() :: An exception occurred while moving the " + propFile.getName() + " data to METRACKDETAILS table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
