/*
 * Records error and info messages from server modules in the ErrorLogDetails and StartupLogDetails
 * tables, and reads them back into a Properties object for a tracker push. Writes go through
 * insertErrorLogDetails or insertorUpdateErrorLogDetails. The second of these bumps
 * OCCURRENCECOUNT when the module already has a message equal to the new one apart from case, and
 * on a managed server it also forwards the message to the admin server. Monitor-addition errors
 * first pass through a masking chain that replaces argument values, host names, addresses and
 * database-specific details with placeholder words. Startup and shutdown lines come from
 * per-module log files, which are batched into the table and then deleted. Failures are logged and
 * swallowed, so callers get false or unchanged text instead of an exception.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * This class is responsible for storing and retrieving all the error details occurred in AppManager Server.
 */
public class TrackerErrorUtil {
    
    //Maximum length of a stored error message
    private static final Integer ERROR_MAX_LENGTH=2000;
    
    //Tag Names for ErrorDetails Module
    public static final String MODULE_STARTUP_ERRORS = "Startup";
    /**
     * Each of these constants is the value written to and filtered on in the MODULE column, so the
     * same string must be used when storing and when loading a module's messages.
     */
    public static final String MODULE_STARTUP_INFO = "StartupInfo";
    public static final String MODULE_STARTUP_PG_ERRORS = "StartupPgError";
    public static final String MODULE_SHUTDOWN_ERRORS = "Shutdown";
    public static final String MODULE_SHUTDOWN_INFO = "ShutdownInfo";
    public static final String MODULE_MONITOR_ERRORS = "MonitorError";
    public static final String MODULE_SECURITY_ERRORS = "Security";
    public static final String MODULE_MICKEY_SCHEMA_ALERT_ERRORS = "MickeySchemaAlert";
    public static final String MODULE_SECURITY_CSP_ERRORS = "SecurityCSPError";
    public static final String MODULE_ADDM_ERRORS = "ADDM";
    public static final String MODULE_SAP_MONITOR_ERRORS = "SAPMonitorError";
    public static final String MODULE_SAP_MONITOR_INFO = "SAPMonitorInfo";
    public static final String CUSTOM_FIELDS = "CustomFields";
    public static final String DASHBOARD_ERRORS = "Dashboard";
    public static final String URLDCH5_ERRORS = "URLDCH5Error";
    
    /**
     * Argument keys, compared in lower case, whose values are never used for masking by the first
     * two masking branches. For example, a "timeout" value of "30" is left in the message.
     */
    private static List<String> dcSkipParmList = new ArrayList<>(Arrays.asList("timeout","port","prompt","error","errormessage","version","mode","pollinginterval","displayname","protocol","addvms","cmSSHValue"));
    /**
     * Monitor types whose argument values are masked as whole words without regard to case,
     * instead of by plain substring replacement.
     */
    private static List<String> exactWordMaskMonitorsList = Arrays.asList("MSSQLDB:1433","MSSQL-DB-server","ORACLE-DB-server","PostgreSQL","MongoDB","QueryMonitor");
    /**
     * Monitor types whose errors also go through host and address masking and the
     * database-specific masking steps.
     */
    private static List<String> maskHostIdentifiers = Arrays.asList("MSSQLDB:1433","MSSQL-DB-server","MYSQLDB:3306","MYSQL-DB-server","QueryMonitor","CitrixVirtualAppsAndDesktop","SAP","SapHana","SapHanaMDC","DB2:50000","DB2-server");                                                                        
    /**
     * "port" is in the skip list and its values are usually numeric, so port numbers are masked
     * only through this list and the monitor list below.
     */
    private static List<String> maskIdentifiersList = Arrays.asList("port");
    /**
     * Monitor types for which a value under a key in maskIdentifiersList is masked, even though
     * the earlier branches would skip it.
     */
    private static List<String> maskIdentifiersMonitorsList = Arrays.asList("LDAPServer","Nginx","Port-Test","TELNET","Telnet (EUM)");
    
    /**
     * Get Error details for all module
     *
     * @param inputErrorLogs Properties object
     * @see Properties
     */
    public static void loadErrorDetails(Properties inputErrorLogs){

        // Startup-type modules are read through the StartupLogDetails query, which has no count or
        // timestamp per entry. The other modules use the error-log query. Row limits are 50 by
        // default, 5 for StartupInfo and 10 for the schema-alert module. Each call catches its own
        // failures, so one failing module does not stop the others from loading.
        loadStartupLogDetails(inputErrorLogs,TrackerErrorUtil.MODULE_STARTUP_ERRORS,"StartupLogDetails","StartupLogLastUpdatedTime");

        loadStartupLogDetails(inputErrorLogs,TrackerErrorUtil.MODULE_STARTUP_INFO,5,"StartupInfoDetails","StartupInfoLastUpdatedTime");

        loadStartupLogDetails(inputErrorLogs,TrackerErrorUtil.MODULE_STARTUP_PG_ERRORS,"StartupPGSQLErrorDetails","StartupPGSQLErrorLastUpdatedTime");

        loadErrorLogDetails(inputErrorLogs,TrackerErrorUtil.MODULE_SECURITY_ERRORS,50,"SecurityLogDetails","SecurityLogLastUpdatedTime");

        loadErrorLogDetails(inputErrorLogs,TrackerErrorUtil.MODULE_SECURITY_CSP_ERRORS,50,"SecurityCSPLogDetails","SecurityCSPLastUpdatedTime");

        loadErrorLogDetails(inputErrorLogs,TrackerErrorUtil.MODULE_ADDM_ERRORS,50,"AutoDiscoveryLogDetails","AutoDiscoveryLogLastUpdatedTime");

        loadErrorLogDetails(inputErrorLogs,TrackerErrorUtil.MODULE_MONITOR_ERRORS,50,"MonitorErrorLogDetails","MonitorErrorLogLastUpdatedTime");

        loadErrorLogDetails(inputErrorLogs,TrackerErrorUtil.MODULE_SAP_MONITOR_ERRORS,50,"SAPMonitorErrorLogDetails","SAPMonitorErrorLogLastUpdatedTime");

        loadErrorLogDetails(inputErrorLogs,TrackerErrorUtil.MODULE_SAP_MONITOR_INFO,50,"SAPMonitorInfoLogDetails","SAPMonitorInfoLogLastUpdatedTime");

        loadErrorLogDetails(inputErrorLogs,TrackerErrorUtil.CUSTOM_FIELDS,50,"CustomFieldsLogDetails","CustomFieldsLastUpdatedTime");

        loadErrorLogDetails(inputErrorLogs,TrackerErrorUtil.DASHBOARD_ERRORS,50,"DashboardLogDetails","DashboardLogLastUpdatedTime");

        loadErrorLogDetails(inputErrorLogs,TrackerErrorUtil.URLDCH5_ERRORS,50,"URLDCH5ErrorDetails","URLDCH5ErrorLastUpdatedTime");

        loadErrorLogDetails(inputErrorLogs,TrackerErrorUtil.MODULE_MICKEY_SCHEMA_ALERT_ERRORS,10,"MSchemaAlertErrorDetails","MSchemaAlertErrorLastUpdatedTime");
        
    }

    /**
     * This method is used to get Startup and Shutdown log details.
     *
     * @param moduleName String module name
     * @param moduleKeyName String key name assigned to error details
     * @param timestampKeyName String key name assigned to table updated time
     * @see Properties
     */
    private static void loadStartupLogDetails(Properties resultProps,String moduleName,String moduleKeyName,String timestampKeyName){
        // Applies the default limit of 50 rows.
        loadStartupLogDetails(resultProps,moduleName,50,moduleKeyName,timestampKeyName);
    }

    /**
     * This method is used to get Startup and Shutdown log details.
     *
     * @param moduleName String module name
     * @param messageCount int number of rows to be fetched from table
     * @param moduleKeyName String key name assigned to error details
     * @param timestampKeyName String key name assigned to table updated time
     * @see Properties
     */
    private static void loadStartupLogDetails(Properties resultProps,String moduleName,int messageCount,String moduleKeyName,String timestampKeyName){

        ResultSet rs = null;
        long lastUpdatedTime = 0;
        StringBuilder logDetails = new StringBuilder();

        try{

            // The named query is resolved by DBQueryUtil with the module name and row limit as
            // arguments. Whichever row it returns first supplies the timestamp that is stored
            // under timestampKeyName.
            String query = DBQueryUtil.getDBQuery("am.metracker.startuplog.details",new String[]{moduleName,String.valueOf(messageCount)});

            rs = AMConnectionPool.executeQueryStmt(query);

            while(rs.next()){

                // A zero value means no row has been seen yet. The first row sets the timestamp,
                // and every later row is preceded by ", ". For example, rows "A" and "B" give "A,
                // B".
                if(lastUpdatedTime==0){

                    lastUpdatedTime = rs.getLong("LASTUPDATEDTIME");

                }else{

                    logDetails.append(", ");

                }

                logDetails.append(rs.getString("MESSAGE"));

            }

            // With no rows, neither key is set, so the caller's Properties has no entry for this
            // module rather than an empty string.
            if(lastUpdatedTime>0){

                resultProps.setProperty(moduleKeyName,logDetails.toString());

                resultProps.setProperty(timestampKeyName, TrackerUtil.convertToMETrackerTimestamp(lastUpdatedTime));

            }

        }catch (Exception ex){

            // After a failure, this module's keys may be missing from resultProps, because they
            // are set only after the loop finishes.
            AMLog.logTrackerInfo("TrackerErrorUtil :: loadStartupLogDetails() :: Exception occurred while fetching the " + moduleName + " log details for tracker push. :: Error Message :: " + ex.getMessage());

            ex.printStackTrace();

        }finally {

            // Only the result set is closed here. The query was run through the pool.
            AMConnectionPool.closeResultSet(rs);

        }

    }

    /**
     * This method is used to get error details with its occurrence count.
     *
     * @param moduleName String module name
     * @param errorMessageCount int number of rows to be fetched from table
     * @param moduleKeyName String key name assigned to error details
     * @param timestampKeyName String key name assigned to table updated time
     * @see Properties
     */
    private static void loadErrorLogDetails(Properties resultProps,String moduleName,int errorMessageCount,String moduleKeyName,String timestampKeyName){

        ResultSet rs = null;
        long lastUpdatedTime = 0;
        StringBuilder logDetails = new StringBuilder();

        try{

            String query = DBQueryUtil.getDBQuery("am.metracker.error.log.details",new String[]{moduleName,String.valueOf(errorMessageCount)});

            rs = AMConnectionPool.executeQueryStmt(query);

            while(rs.next()){

                if(lastUpdatedTime==0){

                    lastUpdatedTime = rs.getLong("LASTUPDATEDTIME");

                }else{

                    logDetails.append(", ");

                }
                // Each row's own time is formatted. An entry looks like "[time] : Disk full ::
                // Error Occurrence Count: 3".
                String errorTimeStamp = TrackerUtil.convertToMETrackerTimestamp(rs.getLong("LASTUPDATEDTIME"));
                logDetails.append("[").append(errorTimeStamp).append("] : ");
                logDetails.append(rs.getString("MESSAGE"));
                logDetails.append(" :: Error Occurrence Count: ").append(rs.getLong("OCCURRENCECOUNT"));

            }

            if(lastUpdatedTime>0){

                resultProps.setProperty(moduleKeyName,logDetails.toString());

                resultProps.setProperty(timestampKeyName, TrackerUtil.convertToMETrackerTimestamp(lastUpdatedTime));

            }

        }catch (Exception ex){

            AMLog.logTrackerInfo("TrackerErrorUtil :: loadErrorLogDetails() :: Exception occurred while fetching the " + moduleName + " security module error log details for tracker push. :: Error Message :: " + ex.getMessage());

            ex.printStackTrace();

        }finally {

            AMConnectionPool.closeResultSet(rs);

        }

    }

    /**
     * insert Error logs details in Database.
     *
     * @param errorMessage String error message
     * @param moduleName String module name
     * @see Boolean
     */
    public static Boolean insertErrorLogDetails(String errorMessage,String moduleName){

        // Stays false when either argument is null or when preparing or running the insert throws.
        Boolean toReturn = false;
        PreparedStatement ps = null;

        try{

            if(errorMessage != null && moduleName != null){

                // ID and OCCURRENCECOUNT are not supplied, so their values come from the table
                // definition.
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO ErrorLogDetails (MESSAGE,MODULE,LASTUPDATEDTIME) VALUES(?,?,?)");

                //Cutting the message to the maximum stored length
                if(errorMessage.length()>ERROR_MAX_LENGTH){
                    // Example: a 2500-character message is stored as its first 2000 characters.
                    errorMessage=errorMessage.substring(0,ERROR_MAX_LENGTH);
                }

                ps.setString(1,errorMessage);

                ps.setString(2,moduleName);

                // Wall-clock milliseconds. loadErrorLogDetails later formats this value with
                // convertToMETrackerTimestamp.
                ps.setLong(3,System.currentTimeMillis());

                AMConnectionPool.executeUpdateStmt(ps);

                toReturn = true;
            }

        }catch (Exception ex){

            AMLog.logTrackerInfo("TrackerErrorUtil :: insertErrorLogDetails() :: An exception occurred while inserting the message: " + errorMessage + " :: in the ErrorLogDetails table. Error Message: " + ex.getMessage());

            ex.printStackTrace();

        }finally{

            AMConnectionPool.closePreparedStatement(ps);
        }

        return toReturn;

    }

    /**
     * insert Error logs details in Database.
     *
     * @param errorMessage String error message
     * @param moduleName String module name
     * @see Boolean
     */
    public static Boolean insertErrorLogDetails(Connection con, String errorMessage, String moduleName){

        // Same insert, but it runs on the caller's connection. The statement is closed here and
        // the connection is left open for the caller, so the insert follows that connection's
        // commit mode.
        Boolean toReturn = false;
        PreparedStatement ps = null;

        try{

            if(errorMessage != null && moduleName != null){

                ps = con.prepareStatement("INSERT INTO ErrorLogDetails (MESSAGE,MODULE,LASTUPDATEDTIME) VALUES(?,?,?)");

                //Cutting the message to the maximum stored length
                if(errorMessage.length()>ERROR_MAX_LENGTH){
                    errorMessage=errorMessage.substring(0,ERROR_MAX_LENGTH);
                }

                ps.setString(1,errorMessage);

                ps.setString(2,moduleName);

                ps.setLong(3,System.currentTimeMillis());

                // The statement is run directly because it was prepared on the caller's
                // connection, not through the pool.
                ps.execute();

                toReturn = true;
            }

        }catch(Exception ex){

            AMLog.logTrackerInfo("TrackerErrorUtil :: insertErrorLogDetails() :: An exception occurred while inserting the message: " + errorMessage + " :: in the ErrorLogDetails table. Error Message: " + ex.getMessage());

            ex.printStackTrace();

        }finally{

            // A failure to close is only printed. It does not change the returned value.
            if(ps != null){

                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        return toReturn;

    }

    /**
     * Keeps one row per module and message, ignoring case. A repeat of a message refreshes
     * LASTUPDATEDTIME and increments OCCURRENCECOUNT instead of adding a row. Null arguments
     * return false and do nothing, including no forwarding.
     */
    public static Boolean insertorUpdateErrorLogDetails(String errorMessage,String moduleName){
        Boolean toReturn = false;
        PreparedStatement ps = null;
        try {
            if(errorMessage != null && moduleName != null){
                //Cutting the message to the maximum stored length
                if(errorMessage.length()>ERROR_MAX_LENGTH){
                    // Truncation happens before the lookup, so a long message is compared in the
                    // same truncated form it was stored in.
                    errorMessage=errorMessage.substring(0,ERROR_MAX_LENGTH);
                }

                // The lookup ignores case. If "Timeout" is stored and "TIMEOUT" arrives, the
                // existing row is updated.
                if(isErrorLogPresentinDB(errorMessage,moduleName)){
                    // The update matches every row of the module whose upper-cased message equals
                    // the new one, so duplicates that already exist are all incremented.
                    ps = AMConnectionPool.getPreparedStatement("UPDATE ErrorLogDetails SET LASTUPDATEDTIME=?, OCCURRENCECOUNT=OCCURRENCECOUNT+1 WHERE UPPER(MESSAGE)=? AND MODULE=?");

                    ps.setLong(1,System.currentTimeMillis());

                    ps.setString(2,errorMessage.toUpperCase());

                    ps.setString(3,moduleName);

                    AMConnectionPool.executeUpdateStmt(ps);
                    toReturn = true;
                }
                else{
                    // insertErrorLogDetails truncates again, which has no effect on a message that
                    // is already cut.
                    toReturn = insertErrorLogDetails(errorMessage, moduleName);
                }
                // Forwarding happens after the local write, whatever its result. The forwarding
                // result does not change toReturn.
                if(EnterpriseUtil.isManagedServer()){
                    Map<String, String> paramMap = new HashMap<>();
                    // URL-safe Base64 without padding keeps the message intact as a request
                    // parameter. The "isEncoded" flag marks that encoding.
                    paramMap.put("errorMessage", Base64.getUrlEncoder().withoutPadding().encodeToString(errorMessage.getBytes(StandardCharsets.UTF_8)));
                    paramMap.put("isEncoded", "true");
                    paramMap.put("moduleName", moduleName);
                    synchMETrackerDetailsToAdminServer("/AppManager/json/ApmAdminServices/syncMETrackerErrorDetails", paramMap);
                }
            }

        }catch (Exception ex){

            // A failure here also skips forwarding if it happens before the managed-server check.
            AMLog.logTrackerInfo("TrackerErrorUtil :: insertErrorLogDetails() :: An exception occurred while insert or update the message: " + errorMessage + " :: in the ErrorLogDetails table. Error Message: " + ex.getMessage());

            ex.printStackTrace();

        }finally{

            AMConnectionPool.closePreparedStatement(ps);
        }

        return toReturn;

    }

    /**
     * Returns true when at least one row matches without regard to case. It returns false both for
     * no match and for a query failure, so after a failure the caller inserts a new row.
     */
    public static boolean isErrorLogPresentinDB(String errorMessage, String moduleName) {
        boolean toReturn = false;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try{
            ps = AMConnectionPool.getPreparedStatement("SELECT ID from ErrorLogDetails where UPPER(MESSAGE)=? AND MODULE=?");
            ps.setString(1,errorMessage.toUpperCase());
            ps.setString(2,moduleName);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                toReturn = true;
            }
        }catch (Exception e){
            AMLog.logTrackerInfo("TrackerErrorUtil :: isErrorLogPresentinDB() :: Exception occured while checking whether error message is present in ErrorLogDetails table. Error Message: "+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }

    /**
     * Copies every line of the module's log file into StartupLogDetails, one row per line, with
     * each row's timestamp taken when that line is read. If the file does not exist, nothing is
     * inserted.
     */
    public static void saveStartupLogsinDB(String moduleName) {
        BufferedReader br = null;
        PreparedStatement ps = null;
        try {
            String logFile = getLogFileBasedOnModule(moduleName);
            File startupLogFile = new File(logFile);
            if(startupLogFile.exists()){
                br = new BufferedReader(new FileReader(startupLogFile));
                String line = null;
                String query = "INSERT INTO StartupLogDetails(MESSAGE,LASTUPDATEDTIME,MODULE) VALUES(?,?,?)";
                ps = AMConnectionPool.getPreparedStatement(query);
                while ((line = br.readLine()) != null) {
                    // Long lines are cut to the same 2000-character limit as error messages.
                    if(line.length()>ERROR_MAX_LENGTH){
                        line=line.substring(0,ERROR_MAX_LENGTH);
                    }
                    long timestamp  = System.currentTimeMillis();
                    ps.setString(1, line);
                    ps.setLong(2, timestamp);
                    ps.setString(3, moduleName);
                    ps.addBatch();
                    // Records the same insert for the enterprise update file. There the message
                    // carries the "Error from Managed Server: " prefix, while the local row stores
                    // the bare line. The type array matches the order of the values.
                    EnterpriseUtil.addUpdateQueryToFile(query, new String[] {"Error from Managed Server: "+line,String.valueOf(timestamp),moduleName}, new String[] {"string","long","string"});
                }
                // All lines are sent together in a single batch after the whole file has been
                // read.
                AMConnectionPool.executeBatch(ps);
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo(
                    "TrackerErrorUtil :: saveStartupLogsinDB() :: An exception occurred while moving the "+moduleName
                            + "Logs.txt Logs prints to StartupLogDetails table. Error Message: "
                            + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            AMConnectionPool.closePreparedStatement(ps);
            // The file is removed whether or not the inserts succeeded, so a later call never
            // re-reads the same lines.
            deleteStartupLogActionFile(moduleName);
        }
    }

    /**
     * The result of delete() is not checked, and the log line is written after the attempt either
     * way.
     */
    private static void deleteStartupLogActionFile(String moduleName) {
        try{
            String logFile = getLogFileBasedOnModule(moduleName);
            File startupLogFile = new File(logFile);
            if(startupLogFile.exists()){
                startupLogFile.delete();
                AMLog.logTrackerInfo("TrackerErrorUtil :: deleteStartupLogActionFile() :: Delete " + moduleName+ " related Logs");
            }
        }catch (Exception ex){
            AMLog.logTrackerInfo("TrackerErrorUtil :: deleteStartupLogActionFile() :: " +
                    "An exception occurred while deleting the "+moduleName+"Logs.txt Logs. Error Message: "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Returns false straight away when not on a managed server or when the URI or parameters are
     * null or empty. Otherwise it returns the STATUS field of the admin server's JSON reply.
     */
    public static Boolean synchMETrackerDetailsToAdminServer(String requestUri, Map<String, String> paramMap) {
        Boolean toReturn = false;
        if(!EnterpriseUtil.isManagedServer() || requestUri == null || paramMap == null || paramMap.isEmpty()) return toReturn;
        HTTPResponse rsp = null;
        try{
            rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
            if(rsp != null && rsp.getResponseCode() == 200  && rsp.getResponse() != null) {
                String res = new String(rsp.getResponse());
                // getBoolean throws if STATUS is missing. The catch below turns that into a false
                // return without changing the admin-server status.
                toReturn = new JSONObject(res).getBoolean("STATUS");
            } else {
                // Only a missing response, a non-200 code or an empty body marks the admin server
                // as unavailable. Exceptions leave its status as it was.
                EnterpriseUtil.setAdminServerStatus(false);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally{
            try {
                if(rsp != null){
                    // The response stream is closed whenever a response object was obtained,
                    // including after a parse failure.
                    rsp.getInputStream().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * insert Error logs details in Database.
     *
     * @param monitorType String monitor type
     * @param errorMessage String error message
     * @param argsasprops Properties of given monitor
     * @see Boolean
     */

    public static Boolean insertMonitorAdditionError(String monitorType,String errorMessage, Properties argsasprops){

        // Masks sensitive argument values in a monitor-addition error, applies host and database
        // masking for some monitor types, and stores the result under MonitorError through
        // insertorUpdateErrorLogDetails.
        Boolean toReturn = false;

        try{

            // If either value fails validation, the method returns false without storing anything.
            if(!SecurityUtil.isValid(monitorType) || !SecurityUtil.isValid(errorMessage)){
                AMLog.logTrackerInfo("TrackerErrorUtil :: insertMonitorAdditionError() :: Error Message validation failed during the Monitor Addition Error Handling. MonitorType: "+ monitorType + " : ErrorMessage: " + errorMessage);
                return toReturn;
            }

            errorMessage = FormatUtil.getStringEn(errorMessage, false);

            if("QueryMonitor".equalsIgnoreCase(monitorType) && argsasprops != null && "true".equalsIgnoreCase(argsasprops.getProperty("HostType"))){

                String existingDBDetail = argsasprops.getProperty("ExistingDatabaseDetail");

                argsasprops.setProperty("host", existingDBDetail.substring(existingDBDetail.indexOf("/")+1,existingDBDetail.lastIndexOf("/")));

                argsasprops.setProperty("Username", existingDBDetail.substring(existingDBDetail.indexOf("(")+1,existingDBDetail.indexOf(")")).replace("\\\\","\\"));
            }

            // Each qualifying argument value in the message is replaced by its key name. Entries
            // are visited in the table's iteration order, which is not sorted, so one replacement
            // can change the text that a later value is searched in.
            if(argsasprops != null && !argsasprops.isEmpty()){

                Set<Map.Entry<Object,Object>> entries = argsasprops.entrySet();

                for(Map.Entry<Object, Object> entry : entries){

                    String keyName = (String) entry.getKey();

                    String value = String.valueOf(entry.getValue());

                    // All three branches skip keys in the skip list, values that fail validation,
                    // "-" and whole integers such as "1433". The first branch applies only to the
                    // whole-word monitor types.
                    if(exactWordMaskMonitorsList.contains(monitorType) && !dcSkipParmList.contains(keyName.toLowerCase()) && SecurityUtil.isValid(value) && !"-".equals(value) && !value.matches("^-?[0-9]+$")){

                        // Name and host keys use the boundary rules in maskUsernameAndHostname
                        // instead of \b, so values next to punctuation are handled there.
                        if(keyName.equalsIgnoreCase("username") || keyName.equalsIgnoreCase("name") || keyName.equalsIgnoreCase("givenhost") || keyName.equalsIgnoreCase("HOST") || keyName.equalsIgnoreCase("hostname")){

                            errorMessage = maskUsernameAndHostname(value, errorMessage, keyName);

                        } else {

                            // Whole-word match that ignores case. The value "sa" masks "SA" but
                            // not "sample".
                            value =  "\\b" + Pattern.quote(value) + "\\b";

                            errorMessage = errorMessage.replaceAll("(?i)" +value, keyName);
                        }

                    }else if(!dcSkipParmList.contains(keyName.toLowerCase()) && SecurityUtil.isValid(value) && !"-".equals(value) && !value.matches("^-?[0-9]+$")){

                        // Other monitor types use a plain substring replacement that is
                        // case-sensitive, so the value is also replaced inside longer words.
                        errorMessage = errorMessage.replace(value, keyName);

                    }else if(maskIdentifiersMonitorsList.contains(monitorType) && maskIdentifiersList.contains(keyName.toLowerCase())){

                        // Reached for values the earlier branches skip. For example, an LDAPServer
                        // "port" of "389" is replaced with "port".
                        errorMessage = errorMessage.replace(value, keyName);
                    }
                }
            }

            try {

                if(maskHostIdentifiers.contains(monitorType)){

                    // The host is looked up under "host", then "HOST", then "HostName".
                    String givenhost = argsasprops.getProperty("host") != null ? argsasprops.getProperty("host") : argsasprops.getProperty("HOST");
                    if(givenhost == null){
                        givenhost = argsasprops.getProperty("HostName");
                    }
                    if("MSSQLDB:1433".equalsIgnoreCase(monitorType)){
                        errorMessage = AMSecurityUtil.decodeHTML(errorMessage);
                    }
                    if("MSSQL-DB-server".equalsIgnoreCase(monitorType)){
                        errorMessage = AMSecurityUtil.decodeHTML(errorMessage);
                    }
                    // Local and monitored host names and addresses are masked before the patterns
                    // below, so those patterns see the placeholder words.
                    errorMessage = checkAndReplaceIpAddress(errorMessage, givenhost);

                    if("MSSQLDB:1433".equalsIgnoreCase(monitorType) || "MSSQL-DB-server".equalsIgnoreCase(monitorType) || "QueryMonitor".equalsIgnoreCase(monitorType) || "CitrixVirtualAppsAndDesktop".equalsIgnoreCase(monitorType)) {
                        // Runs for the two MSSQL types and also for QueryMonitor and the Citrix
                        // monitor type.
                        errorMessage = maskPIIinMssqlExceptions(errorMessage);
                        // Any single-quoted text that contains "/" or "\" becomes 'username'. For
                        // example, 'CORP\svc' becomes 'username'.
                        errorMessage = errorMessage.replaceAll("'[^']*[\\\\/][^']*'", "'username'");
                    }

                    if("MYSQLDB:3306".equalsIgnoreCase(monitorType) || "MYSQL-DB-server".equalsIgnoreCase(monitorType) || "QueryMonitor".equalsIgnoreCase(monitorType)) {
                        Pattern pattern = Pattern.compile("'@'(.*)'", Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(errorMessage);
                        errorMessage = matcher.replaceAll("'@'appmanagerhost'");

                    }
                }

            }catch (Exception ex) {
                // A failure here does not stop storage. The message is stored with whatever
                // masking finished before the exception.
                AMLog.logTrackerInfo("TrackerErrorUtil :: insertMonitorAdditionError() :: An exception occurred while removing the ClientConnectionId from the MS SQL monitor error details and masking sensitive data found in MSSQL and MYSQL monitor errors and storing in ErrorLogDetails table. Error Message: "+ex.getMessage());
                ex.printStackTrace();
            }

            // The monitor type is part of the stored text, so duplicates are counted separately
            // for each type.
            errorMessage = "Monitor Type: " + monitorType + " :: Error Message: " + errorMessage;

            toReturn = insertorUpdateErrorLogDetails(errorMessage,MODULE_MONITOR_ERRORS);

        }catch (Exception ex){

            AMLog.logTrackerInfo("TrackerErrorUtil :: insertMonitorAdditionError() :: An exception occurred while inserting the monitor error details in ErrorLogDetails table. Error Message: " + ex.getMessage());

            ex.printStackTrace();

        }

        return toReturn;

    }

    /**
     * Masks the local canonical name, the local IP, the monitored host's address and the local
     * host name, in that order. The longer canonical name is replaced before the short host name
     * so that "srv.example.local" becomes "appmanagerhost" rather than
     * "appmanagerhost.example.local". The monitored host's address comes from CollectData when a
     * resource name equals or starts with the given host; otherwise it comes from a DNS lookup. A
     * failed lookup leaves the monitored host's address unmasked, and the other replacements
     * still run.
     */
    private static String checkAndReplaceIpAddress(String errorMessage, String givenhost) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String givenhostIp = null;
        try{
            String canonicalHost = AppManagerInetAddress.getInstance().getLocalCanonicalHostName();
            String hostIp = AppManagerInetAddress.getInstance().getLocalIpAddress();
            String apmhost = AppManagerInetAddress.getInstance().getLocalHostName();
            // The first parameter matches resource names that start with the host, and the second
            // matches it exactly. Only the first row returned is used.
            String query = "SELECT TARGETADDRESS FROM CollectData WHERE (RESOURCENAME LIKE ? or RESOURCENAME LIKE ?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1,givenhost+"%");
            ps.setString(2,givenhost);
            rs = ps.executeQuery();
            if(rs.next()) {
                givenhostIp = rs.getString("TARGETADDRESS");
            }
            else {
                try {
                    // UnknownHostException is a subclass of IOException, so a name that cannot be
                    // resolved lands in the catch.
                    givenhostIp = InetAddress.getByName(givenhost).getHostAddress();
                } catch (IOException e) {
                    givenhostIp = null;
                }
            }

            errorMessage = (canonicalHost != null && !canonicalHost.isEmpty()) ? errorMessage.replace(canonicalHost, "appmanagerhost") :  errorMessage;
            errorMessage = (hostIp != null && !hostIp.isEmpty()) ? errorMessage.replace(hostIp, "appmanagerhost"): errorMessage;
            // The address is trimmed in case TARGETADDRESS carries padding. The monitored host
            // becomes "host", while the local server becomes "appmanagerhost".
            errorMessage = (givenhostIp != null && !givenhostIp.isEmpty()) ? errorMessage.replace(givenhostIp.trim(),"host") : errorMessage;
            // The local host name is quoted and matched without regard to case, so dots or other
            // regex characters in it are taken literally.
            errorMessage = errorMessage.replaceAll("(?i)" + Pattern.quote(apmhost), "appmanagerhost");
            Pattern pattern = Pattern.compile("Ping to (.*) failed");
            Matcher matcher = pattern.matcher(errorMessage);
            errorMessage = matcher.replaceAll("Ping to host failed");
        }
        catch(Exception e) {
            AMLog.logTrackerInfo("TrackerErrorUtil :: checkAndReplaceIpAddress() :: An exception occurred while masking hostname/ip present in errors thrown by MSSQL/MYSQL monitors. Error Message: "+e.getMessage());
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return errorMessage;
    }

    /**
     * Applies a fixed sequence of regex replacements. "." does not match a newline, so each greedy
     * group stops at the end of its line.
     */
    private static String maskPIIinMssqlExceptions(String errorMessage) {
        try{
            Pattern pattern = Pattern.compile("ClientConnectionId:(.*)");
            Matcher matcher = pattern.matcher(errorMessage);
            // Removes everything from "ClientConnectionId:" to the end of that line.
            errorMessage = matcher.replaceAll("");
            // The lazy group stops at the first " is invalid" after "domain=".
            pattern = Pattern.compile("domain=(.*?) is invalid");
            matcher = pattern.matcher(errorMessage);
            errorMessage = matcher.replaceAll("domain=domain is invalid");
            pattern = Pattern.compile("Cannot open server '(.*)' requested");
            matcher = pattern.matcher(errorMessage);
            errorMessage = matcher.replaceAll("Cannot open server 'host' requested");
            pattern = Pattern.compile("Client with IP address '(.*)'");
            matcher = pattern.matcher(errorMessage);
            errorMessage = matcher.replaceAll("Client with IP address 'host'");
            pattern = Pattern.compile("Login failed for user '(.*)'");
            matcher = pattern.matcher(errorMessage);
            errorMessage = matcher.replaceAll("Login failed for user 'user'");
            // Groups 1 and 3 are kept, and only the quoted database name is replaced. "...database
            // 'Sales'" becomes "...database 'database'".
            pattern = Pattern.compile("(?i)(\\bpermission\\s+was\\s+denied\\s+on\\s+object\\s+'server'\\s*,\\s*database\\s+')([^']+)(')");
            matcher = pattern.matcher(errorMessage);
            errorMessage = matcher.replaceAll("$1database$3");
        }
        catch(Exception e){
            // Each step reassigns errorMessage, so after a failure the steps that finished are
            // kept in the returned text.
            AMLog.logTrackerInfo("TrackerErrorUtil :: maskPIIinMssqlExceptions() :: An exception occurred while masking PII present in errors thrown by MSSQL monitors. Error Message: "+e.getMessage());
            e.printStackTrace();
        }
        return errorMessage;
    }

    private static String maskUsernameAndHostname(String value, String errorMessage, String keyName) {
        if(value.contains("\\")){
            errorMessage = errorMessage.replaceAll(Pattern.quote(value), keyName);
        } else {
            // The value must be preceded by the start of the text, whitespace, or a character
            // outside the listed punctuation, letters and digits. The following character is
            // checked the same way, except that ":" is also excluded there. For value "db1", "to
            // db1 failed", "'db1'" and "db1," match, but "mydb1", "db1.corp" and "db1:1433" do
            // not.
            String regex = "(?<=^|\\s|[^\\p{L}\\p{N}`~!@#$%^&*()\\-_=+{}\\[\\]|\\\\;\"<>./?])" + Pattern.quote(value) + "(?=$|\\s|[^\\p{L}\\p{N}`~!@#$%^&*()\\-_=+{}\\[\\]|\\\\:;\"<>./?])";
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(errorMessage);
            while (matcher.find()) {
                // The matcher runs on the original text, so take the match from it
                String match = matcher.group();

                errorMessage = errorMessage.replaceAll("(?i)" + Pattern.quote(match), keyName);
            }
        }
        return errorMessage;
    }

    private static String getLogFileBasedOnModule(String moduleName) {
        String logFile = "";
        // Each module name selects the matching action file defined in AMErrorPage.
        if(TrackerErrorUtil.MODULE_STARTUP_ERRORS.equals(moduleName)){
            logFile = AMErrorPage.STARTUP_LOGACTION_FILE;
        } else if(TrackerErrorUtil.MODULE_STARTUP_INFO.equals(moduleName)){
            logFile = AMErrorPage.STARTUP_INFO_LOGACTION_FILE;
        } else if(TrackerErrorUtil.MODULE_SHUTDOWN_ERRORS.equals(moduleName)){
            logFile = AMErrorPage.SHUTDOWN_LOGACTION_FILE;
        } else if(MODULE_STARTUP_PG_ERRORS.equals(moduleName)){
            logFile = AMErrorPage.STARTUP_PG_LOGACTION_FILE;
        } else {
            // Any other module name, including null, falls through to the shutdown info file.
            logFile = AMErrorPage.SHUTDOWN_INFO_LOGACTION_FILE;
        }
        return logFile;
    }
}
