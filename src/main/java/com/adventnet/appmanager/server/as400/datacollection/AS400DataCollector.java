/*
 * Polls one AS400 host per call. getCollectedData first checks whether the host can be reached, by
 * ping with a JDBC fallback, and records availability and health. On a full poll it signs on and
 * runs the collector methods in a fixed order over one shared data map. Each collector reads the
 * host through the AS400 access classes and puts lists and values into that map; some write to the
 * database at once, others append SQL text and parameters to the shared queries and params lists.
 * checkthreshold must fill configuredAttributes before prbdisk and applyThreshold_AS400 read it,
 * and deletequery runs just before insertquery flushes the queued rows.
 */
package com.adventnet.appmanager.server.as400.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JPing;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SocketProperties;
import com.ibm.as400.access.User;
import com.calvodex.eum.as400db2.datacollection.AS400DB2EUMDataCollector;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.ibm.as400.access.SystemPool;
import com.ibm.as400.access.SystemStatus;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.access.SystemValueList;
import java.util.Enumeration;
import java.util.Vector;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.QSYSObjectPathName;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import com.ibm.as400.access.AS400Exception;
import java.sql.PreparedStatement;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.QueuedMessage;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.Subsystem;
import com.ibm.as400.access.list.SpooledFileListItem;
import com.ibm.as400.access.list.SpooledFileOpenList;
import com.ibm.as400.access.HistoryLog;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.PrinterList;
import java.util.regex.Matcher;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.util.Date;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import java.util.Collections;

/**
 * getCollectedData is the entry point. Every other public method here takes either the AS400
 * connection or the data map that getCollectedData builds, or both, and returns that same map so
 * the calls can be chained in sequence. The instance keeps threshold settings in
 * configuredAttributes between calls, so a single instance carries state from one poll to the
 * next.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Threshold settings keyed as "<resourceid>_<attributeid>", for example "10001_2717". Each
     * value is a Properties holding criticalcondition/criticalvalue, warningcondition/warningvalue
     * and clearcondition/clearvalue. checkthreshold fills it, and prbdisk and applyThreshold_AS400
     * test containsKey before evaluating any attribute, so an attribute without an entry is
     * skipped entirely. In the code shown, entries are only put and never removed, so a key loaded
     * in an earlier poll stays until the same key is written again. Hashtable synchronizes each
     * single get and put.
     */
    Hashtable<String, Properties> configuredAttributes = new Hashtable<String, Properties>();

    /**
     * Answers whether a monitoring component such as JOBMONITORING, SPOOLMONITORING or
     * POOLMONITORING is enabled for a resource id given as text. The optional collectors and their
     * threshold blocks consult it. monJobDetails also asks it, per monitored job id, about the
     * JOBNAME, USERNAME, JOBTYPE and SUBSYSTEM identifiers, which switch the list filters on or
     * off.
     */
    DataCollectionComponent dcc = new DataCollectionComponent();
    /**
     * Nothing is set up here. The settings this collector uses are read on each poll from
     * Constants.AS400Props and from the database, not from the XML name.
     */
    @Override
    public void initialize(String xmlName) {
    }

    /**
     * Checks the availability of the AS400 host and, on a full poll, collects
     * and stores its monitored data. Always returns null.
     */
    @Override
    public ApplnData[] getCollectedData(CollectData coldata) {
        // Start of the poll. This timestamp is the collection time stored with every row and
        // passed to every threshold call of this poll. It is also the base for nextpoll and for
        // the duration recorded in the outer finally.
        long collectionTime1 = System.currentTimeMillis();
        boolean isAS400Up = false;
        int resourceid = -1;
        // errorType and errorMsg start as a failure and are overwritten along each path. The outer
        // finally passes their final values to Constants.updateErrors, so any path that returns
        // early reports whatever it set last. A full poll that signs on sets them to the success
        // message or the password-expiry notice.
        String errorType = "error";
        String errorMsg = "am.datacollection.failure";
        // Set only for maintenance or unmanaged polls. When true, the outer finally removes the
        // cached collection time of this resource instead of recording how long the poll took.
        boolean removeDcTimeCache = false;
        long nextpoll = -1;
        try {
            HostDetails obj = null;
            // The poll interval is in seconds. An interval of 300 gives nextpoll = start + 300,000
            // ms, which updateErrors receives in the outer finally as the next expected poll time.
            nextpoll = collectionTime1 + (coldata.getPollInterval() * 1000);
            // The framework object must be a HostDetails. Any other CollectData subtype throws
            // ClassCastException here, which the outer catch prints; the outer finally still runs,
            // with resourceid still -1.
            obj = (HostDetails) coldata;
            String osType = obj.getResourceType();
            String hostname = obj.getResourceName();
            // Looks up the managed-object id by resource name and type. It is -1 when no row
            // matches, and that value then flows into every query, threshold call and log prefix
            // of this poll.
            resourceid = getresourceID(hostname, osType);
            String resourcenameWithId = hostname+"_"+resourceid;
            AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" with poll int :"+coldata.getPollInterval());
            // The maintenance and unmanaged checks come before any network call. Such a poll
            // neither pings the host nor stores availability and health, because it returns before
            // the block whose finally stores them. errorType becomes information, so the status
            // text is shown as a notice rather than an error.
            if (DataCollectionControllerUtil.underMaintenance(resourceid, 2701, collectionTime1)) { // Is under maintenance
                removeDcTimeCache = true;
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" is under maintenenance");
                errorType = "information";
                errorMsg = "am.datacollection.maintenance";
                return null;
            } else if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))) { // Is Unmanaged
                removeDcTimeCache = true;
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" is unmanaged");
                errorType = "information";
                errorMsg = "am.datacollection.unmanaged";
                return null;
            }
            // One threshold applier serves the response-time, health and sign-on error thresholds
            // applied in this method.
            AMThresholdApplier apply = new AMThresholdApplier();
            ResultSet rs = null;
            AS400 as400 = null;
            // Placeholders replaced from AM_AS400_CONFIGURATION before the data library is chosen.
            // The single space stays when the host has no stored configuration row yet, as on the
            // first full poll.
            String version = " ";
            String maxcoltime ="0l";
            boolean isfullDataCollection = true;
            // Read per resource. It selects SecureAS400 instead of AS400 for sign-on, and the
            // four-argument secure variant of the JDBC fallback connection.
            boolean useSSL = AS400Util.getSSLValueFromIBMiArgs(resourceid);
            String username = obj.getUserName();
            String password = obj.getPassword();
            long responsetime = 0L;
            int daysToExpire = 0;
            // The shared map that every collector receives and returns. hostname and resourceid
            // are read by each method to build its log prefix and queries; username is kept
            // alongside them for the same map.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("hostname", hostname);
            data.put("username", username);
            data.put("resourceid", resourceid);
            Map AS400Props = null;
            AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" with username: "+username+" and ssl:"+useSSL);
            // Written by the ping block and read by the finally that stores availability and
            // health, so they are declared outside its try. They stay 0 if the ping block throws
            // before assigning them.
            int health = 0;
            int availability = 0;
            long responseTime= 0;
            try {
                long t1 = System.currentTimeMillis();
                // Up to three ping attempts are made, and the loop stops at the first success.
                // retries ends as the number of attempts made: a success on the first try logs
                // retries = 1, three failures log 3.
                AS400JPing pingObj = new AS400JPing(hostname, 7, false);
                int retries = 0;
                for (; retries < 3 && !isAS400Up; retries++) {
                    isAS400Up = pingObj.ping();
                }
                if (!isAS400Up) {
                    // Ping failed: fall back to a JDBC connection check
                    AS400DB2EUMDataCollector as = new AS400DB2EUMDataCollector();
                    // A non-null JDBC connection counts as reachable. The connection is closed
                    // straight away because only reachability is needed from it; nothing is read
                    // over it.
                    isAS400Up = (useSSL ? as.getConnection(hostname, hostname, password, "true") : as.getConnection(hostname, hostname, password)) != null;
                    if (isAS400Up) {
                        as.closeConnection();
                        AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , JDBC Connection successful after Ping failure for AS400 Server");
                    }
                }
                try{
                    if (isAS400Up) {
                        // Measured from t1, so it includes every ping attempt and any JDBC
                        // fallback. Two failed pings and a success together taking 900 ms give a
                        // response time of 900.
                        responseTime = System.currentTimeMillis() - t1;
                        // On success the response time goes to attribute 2792 and value 1 to
                        // attribute 2701, whose result becomes the health stored below. On failure
                        // value 0 is applied to 2701 instead, and availability stays 0.
                        apply.applyThreshold(resourceid, 2792, responseTime, collectionTime1);
                        health = apply.applyThreshold(resourceid, 2701, 1l, collectionTime1);
                        availability = 1;
                        AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , Ping successful for AS400 Server after retries = " + retries);
                    } else {
                        isAS400Up = false;
                        health = apply.applyThreshold(resourceid, 2701, 0l, collectionTime1);
                        availability = 0;
                        AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , Ping failed for AS400 Server after retries = " + retries);
                    }
                }
                catch(Exception e){
                    AMLog.serverOut("AS400DataCollector : getCollectedData : Execption while applying threshold for resource : " + resourcenameWithId +" , Exception is : " + e.getMessage());
                }                
                // Decides between an availability-only poll and a full poll. The early return
                // needs isAS400Up, so a host that is down always continues: creating the
                // connection and validateSignon then throw, and the catches below record the error
                // and apply RCA.
                boolean doFullDataCollection = DataCollectionControllerUtil.isFullDataCollection(data.get("resourceid").toString());
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , Is Full Data Collection : " + doFullDataCollection);
                if (!doFullDataCollection && isAS400Up) {
                    isfullDataCollection = false;
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , availability is " + isAS400Up + ".So done availability check and return after " + (System.currentTimeMillis() - collectionTime1) + " ms");
                    return null;
                }
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" and availability is " + isAS400Up + ".So full data collection continues.");
                //To get the global AS400 data collection properties
                AS400Props = Constants.AS400Props;
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , AS400Props : " + AS400Props);
                // soTimeout is given in seconds and multiplied by 1000 for both the sign-on
                // timeout and the socket timeout, so "30" gives 30,000 ms. A missing key makes
                // parseInt throw, and the generic catch ends the poll with the disconnect error
                // text.
                Integer soTimeout = Integer.parseInt((String) AS400Props.get("soTimeout"));

                if(useSSL){
                    as400 = new SecureAS400(hostname, username, password);
                }else{
                    as400 = new AS400(hostname, username, password);
                }
                // Turns off interactive prompts, so a sign-on problem raises an exception instead
                // of waiting for input.
                as400.setGuiAvailable(false);
                as400.setvalidateSignonTimeOut(soTimeout * 1000);
                // Verifies the credentials now. AS400SecurityException goes to the first catch,
                // which shows the library's message and applies attribute 721; any other failure
                // goes to the generic catch with a fixed message key.
                as400.validateSignon();
                // Keep-alive and a read timeout equal to the sign-on timeout are set on the
                // connection properties after sign-on, so they apply to the service connections
                // the collectors open later in this poll.
                SocketProperties socket = new SocketProperties();
                socket.setSoTimeout(soTimeout * 1000);
                socket.setKeepAlive(true);
                as400.setSocketProperties(socket);
                // Measured from before the first ping to after sign-on. It is only written to the
                // log, while the stored response time is the ping-based one.
                responsetime = System.currentTimeMillis() - t1;
                User me = new User(as400, username);
                daysToExpire = me.getDaysUntilPasswordExpire();
                // A value from 1 to 7 replaces the status with an informational expiry notice; for
                // example 3 gives the am.webclient.as400.error1 text filled with 3. A value of 0,
                // -1 or above 7 gives the plain success message.
                if (daysToExpire != -1 && daysToExpire > 0 && daysToExpire <= 7) {
                    errorMsg = FormatUtil.getString("am.webclient.as400.error1", new Object[]{daysToExpire});
                    errorType= "information";
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , User Account: " + username + " will expire in " + daysToExpire + " days");
                } else {
                    errorType= "information";
                    errorMsg = "am.datacollection.success";
                }
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , Connected to AS400 server after " + responsetime + " ms");
            } catch (AS400SecurityException ase) {
                ase.printStackTrace();
                // The library's message becomes the status text shown for the resource, and the
                // same text, followed by a line break, is attached to attribute 721 with value 1.
                errorMsg = ase.getMessage();
                AMLog.serverErr("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , Problem occurred while connecting to the AS400 server due to AS400 error : " + ase.getMessage());
                apply.applyThreshold(resourceid, 721, 1L, collectionTime1, errorMsg + "<br>");
                errorType= "error";
                AMRCAnalyser anal = new AMRCAnalyser();
                // RCA for attribute 2702 runs so the failed sign-on is reflected in the host's
                // health. Returning null still runs the finally below, which stores the
                // availability and health from the ping block.
                anal.applyRCA(resourceid, 2702, collectionTime1);
                return null;
            } catch (Exception e) {
                AMLog.serverErr("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , Problem occurred while connecting to the AS400 server due to error : " + e.getMessage());
                errorType= "error";
                // Other connection failures show a fixed message key instead of the exception text
                // and do not touch attribute 721; RCA for 2702 still runs.
                errorMsg = "am.webclient.as400.disc.error2";
                e.printStackTrace();
                AMRCAnalyser anal = new AMRCAnalyser();
                anal.applyRCA(resourceid, 2702, collectionTime1);
                return null;
            }finally {
                // Runs on every exit of the connection block, including the availability-only
                // return and the two error returns, so each poll that passed the maintenance
                // checks stores one availability and health row.
                AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, responseTime, collectionTime1);
            }
            try {
                String dataLibrary = null;
                version = " ";
                maxcoltime = "0l";

                String diskLibName = DBUtil.getSingleDataFromDB("select DISKLIBRARYNAME from AM_AS400_DC_PROPS where RESOURCEID=" + resourceid);
                // A library stored per resource in AM_AS400_DC_PROPS takes precedence over the
                // global disklibrary property. dataLibrary must be non-null for the comparison
                // below.
                dataLibrary = (diskLibName != null) ? diskLibName : (String) AS400Props.get("disklibrary");
                String query = "select VERSION,COLLECTIONTIME from AM_AS400_CONFIGURATION where RESOURCEID =" + resourceid;
                // The version and collection time stored by the previous full poll are read here;
                // if several rows exist, the loop keeps the last one read.
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    version = rs.getString("VERSION");
                    maxcoltime = rs.getString("COLLECTIONTIME");
                }
                // The value Q means choose by release. A stored version of V5R4M0 or V5R3M0 gives
                // QMPGDATA; any other stored version, including the single space of a host with no
                // configuration row yet, gives QPFRDATA.
                if (dataLibrary.equalsIgnoreCase("Q")) {
                    if (version.equalsIgnoreCase("V5R4M0") || version.equalsIgnoreCase("V5R3M0")) {
                        dataLibrary = "QMPGDATA";
                    } else {
                        dataLibrary = "QPFRDATA";
                    }
                }
                //inserting the maxcoltime in data map
                data.put("maxcoltime", maxcoltime);
                // Start of the full collection, used only for the duration logged when it
                // completes.
                long dcTime = System.currentTimeMillis();
                List<String> queries = new ArrayList<String>();
                // Parallel lists: each SQL text in queries has its parameter list at the same
                // index in params. Collectors and the threshold step append to both, and
                // insertquery executes them together as one prepared batch after deletequery has
                // cleared the previous rows.
                List<List<Object>> params = new ArrayList<List<Object>>();
                // Must run before prbdisk and applyThreshold_AS400, which only evaluate attributes
                // present in configuredAttributes. It reads thresholds for the host and all of its
                // child resources.
                checkthreshold(data);
                AS400CommandCall exe = new AS400CommandCall();
                // Command outputs stay empty strings when a component is disabled, so the message
                // checks after the inserts skip them.
                String msgTextDisk1 = "";
                String msgTextPrb1 = "";
                String msgTextDisk2 = "";
                String msgTextPrb2 = "";
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "DISKMONITORING")) {
                    // Creates the DISK_DATA member in the data library from the active collection,
                    // so the SQL read below finds current disk rows. The matching RMVM after the
                    // inserts removes the member again.
                    msgTextDisk1 = exe.executeCommand(as400, "CRTPFRDTA FROMMGTCOL(*ACTIVE) TOMBR(DISK_DATA) TOLIB(" + dataLibrary + ") CGY(*DISK)");
                }
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "PROBLEMMONITORING")) {
                    // Writes the problem log to the file QGPL/QPRB for the SQL read below; the
                    // DLTF after the inserts deletes that file.
                    msgTextPrb1 = exe.executeCommand(as400, "DSPPRB OUTPUT(*OUTFILE) OUTFILE(QGPL/QPRB)");
                }
                long dc3 = System.currentTimeMillis();
                try {
                    int prbLimit = 1;
                    // Starts at 1 and is replaced by problemLimit. A missing or non-numeric value
                    // throws into the catch below, skipping both the SQL read and prbdisk for this
                    // poll.
                    prbLimit = Integer.parseInt((AS400Props.get("problemLimit")).toString());
                    // Reads the disk and problem rows over SQL, returned under the keys disk and
                    // problem, which prbdisk consumes.
                    Map<String, List<Map<String, String>>> datagetdp = AS400DBAvailability.executeQuery(hostname, username, password, collectionTime1, resourceid, dataLibrary, prbLimit, useSSL);
                    // prbdisk must come before systemstatus, because it sets DB_PERCENTAGE, which
                    // systemstatus writes into its status row.
                    data = prbdisk(datagetdp, collectionTime1, data, queries, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Disk and Problem module took " + (System.currentTimeMillis() - dc3) + " ms");
                long dc1 = System.currentTimeMillis();
                // Fills the system status values and pools into data and inserts its own rows at
                // once through a batch.
                data = systemstatus(as400, data, collectionTime1, hostname);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", system status module took " + (System.currentTimeMillis() - dc1) + " ms");
                long dc2 = System.currentTimeMillis();
                // Runs before jobdetails because it stores monjobinstancelist, the job numbers
                // that jobdetails skips so that a monitored instance is not stored twice.
                data = monJobDetails(as400, data, collectionTime1, queries, params);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", monitored job details module took " + (System.currentTimeMillis() - dc2) + " ms");
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "JOBMONITORING")) {
                    long dc4 = System.currentTimeMillis();
                    data = jobdetails(as400, data, collectionTime1, AS400Props, queries, params);
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", job details module took " + (System.currentTimeMillis() - dc4) + " ms");
                }
                long dc55 = System.currentTimeMillis();
                // The three queue collectors insert their own batches directly and only add lists
                // to data for the threshold step; they run regardless of component flags.
                data = monDataQueueDetails(as400, data, collectionTime1);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", monitored data queue details module took " + (System.currentTimeMillis() - dc55) + " ms");
                long dc66 = System.currentTimeMillis();
                data = monJobQueueDetails(as400, data, collectionTime1);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", monitored job queue details module took " + (System.currentTimeMillis() - dc66) + " ms");
                long dc77 = System.currentTimeMillis();
                data = monOutQueueDetails(as400, data, collectionTime1);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", monitored out queue details module took " + (System.currentTimeMillis() - dc77) + " ms");
                // Both branches put their list under messagequeue, so the threshold step and
                // deletequery treat a full queue read and a need-reply read alike. With message
                // monitoring off, only messages needing a reply are read.
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "MESSAGEMONITORING")) {
                    long dc5 = System.currentTimeMillis();
                    data = messagequeue(as400, data, collectionTime1, AS400Props, queries, params);
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", message queue module took " + (System.currentTimeMillis() - dc5) + " ms");
                } else {
                    long dc6 = System.currentTimeMillis();
                    data = messageNeedReply(as400, data, collectionTime1, AS400Props, queries, params);
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", message queue(message need reply) module took " + (System.currentTimeMillis() - dc6) + " ms");
                }
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SUBSYSTEMMONITORING")) {
                    long dc7 = System.currentTimeMillis();
                    data = subsystem(as400, data, collectionTime1, AS400Props, queries, params);
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", subsystem module took " + (System.currentTimeMillis() - dc7) + " ms");
                }
                long dc8 = System.currentTimeMillis();
                // Runs regardless of SUBSYSTEMMONITORING, because it handles subsystems chosen
                // individually for monitoring rather than the general list.
                data = monSubsystem(as400, data, collectionTime1, queries, params);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", monitored subsystem module took " + (System.currentTimeMillis() - dc8) + " ms");
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SPOOLMONITORING")) {
                    long dc9 = System.currentTimeMillis();
                    data = spooledfile(as400, data, collectionTime1, AS400Props, queries, params);
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", spooled file module took " + (System.currentTimeMillis() - dc9) + " ms");
                }
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "PRINTERMONITORING")) {
                    long dc10 = System.currentTimeMillis();
                    data = printerdetails(as400, data, collectionTime1, AS400Props, queries, params);
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", printer details module took " + (System.currentTimeMillis() - dc10) + " ms");
                }
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "HISTORYMONITORING")) {
                    long dc11 = System.currentTimeMillis();
                    data = historyLog(as400, data, collectionTime1, AS400Props);
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", history log module took " + (System.currentTimeMillis() - dc11) + " ms");
                }
                long dc12 = System.currentTimeMillis();
                // Supplies NAME, MODEL, VERSION and the other keys that insertquery writes to
                // AM_AS400_CONFIGURATION, so it must run before insertquery.
                data = systemvalues(as400, data);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", system values module took " + (System.currentTimeMillis() - dc12) + " ms");
                long dc13 = System.currentTimeMillis();
                // Supplies the eight per-type counts that insertquery writes to AM_AS400_JOBTYPES.
                data = jobCounts(as400, data);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", running job counts module took " + (System.currentTimeMillis() - dc13) + " ms");
                long dc14 = System.currentTimeMillis();
                // Runs after all collectors because it reads their lists from data. It also
                // appends the message and history log rows to queries and sets the counters
                // insertquery stores, so it must come before insertquery.
                data = applyThreshold_AS400(data, collectionTime1, AS400Props, queries, params);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Applying Threshold for AS400 server took " + (System.currentTimeMillis() - dc14) + " ms");
                long dc15 = System.currentTimeMillis();
                // Clears the previous poll's rows for this resource right before the new rows are
                // written. The threshold step above reads the last stored message time from
                // AM_AS400_MESSAGES, so this delete must stay after it.
                deletequery(data);
                insertquery(data, collectionTime1, queries, params);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Data inserted in AS400 server after " + (System.currentTimeMillis() - dc15) + " ms");

                if (dcc.getStatusforComponent(String.valueOf(resourceid), "DISKMONITORING")) {
                    // Removes the disk member created at the start, after its rows have been read
                    // and stored.
                    msgTextDisk2 = exe.executeCommand(as400, "RMVM FILE(" + dataLibrary + "/QAPMDISK) MBR(DISK_DATA)");
                }
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "PROBLEMMONITORING")) {
                    msgTextPrb2 = exe.executeCommand(as400, "DLTF FILE(QGPL/QPRB)");
                }
                try {
                    // Non-empty output of the creation commands, other than the text "null", is
                    // stored as a message for the resource, so a failing CRTPFRDTA or DSPPRB shows
                    // up for the user.
                    if (!msgTextDisk1.equals("") && !msgTextDisk1.equals("null")) {
                        Constants.updateMessages(resourceid, 1, "as400_disk", msgTextDisk1, collectionTime1);
                    }
                    if (!msgTextPrb1.equals("") && !msgTextPrb1.equals("null")) {
                        Constants.updateMessages(resourceid, 1, "as400_problem", msgTextPrb1, collectionTime1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Services and sockets are released only after all commands and inserts have
                    // finished. A failure in close is logged on its own and does not skip
                    // the completion log.
                    as400.resetAllServices();
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", DisConnecting AS400 in finally at " + Calendar.getInstance().getTime());
                    try {
                        as400.close();
                        AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Called as400.close for as400  at " + Calendar.getInstance().getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.serverErr("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +",  problem calling as400.close for as400: " + data.get("hostname"));
                    }
                } catch (Exception e) {
                    AMLog.serverErr("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Problem in disconnecting AS400  due to " + e.getMessage());
                }
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Data Collection completed for host  after " + (System.currentTimeMillis() - dcTime) + " ms");
            } catch (Exception e) {
                AMLog.serverErr("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Problem in collecting AS400 data's  due to error : " + e.getMessage());
                e.printStackTrace();
            } finally {
                 // Closes the result set of the version query.
                 AMConnectionPool.closeStatement(rs);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Runs on every path past the cast, reporting the last errorType and errorMsg
                // together with nextpoll and the start time.
                Constants.updateErrors(resourceid, errorType,errorMsg, collectionTime1, nextpoll,-1, collectionTime1);
                // Maintenance and unmanaged polls drop the cached collection time. Every other
                // poll, including failed and availability-only ones, records its duration in
                // milliseconds.
                if(removeDcTimeCache) {
                    AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
                } else {
                    long dcTimeinMilliSecs = System.currentTimeMillis() - collectionTime1;
                    AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid, dcTimeinMilliSecs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

	/**
	 * Reads configuration system values into data under the keys insertquery expects. The first
	 * path loads group 9 in one list call; if anything in it throws, the catch reads each value on
	 * its own and sets NAME to "-", since SYSNAME is not read there. Both paths end by
	 * disconnecting all services of the shared connection before returning the same map.
	 */
	public Map<String, Object> systemvalues(AS400 as400, Map<String, Object> data) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
		try {
			SystemValue sv = null;
			SystemValueList svl = new SystemValueList(as400);
			Map<String, Object> p = new HashMap<>();
			// Every value of group 9 is stored in p by its system value name, so the puts below
			// look values up by name and get null for any name missing from the group.
			Vector v = svl.getGroup(9);
			Enumeration list = v.elements();
			while (list.hasMoreElements()) {
				sv = (SystemValue) list.nextElement();
				p.put(sv.getName(), sv.getValue());
			}
			data.put("NAME", p.get("SYSNAME"));
			// Model and processor feature are joined with one space, for example A1 and F2 give
			// "A1 F2". If either is missing, the text "null" appears in its place.
			data.put("MODEL", p.get("QMODEL") + " " + p.get("QPRCFEAT"));
			// Built from the connection, not from the system values: version 7, release 4 and
			// modification 0 give "V7R4M0". This is the same form getCollectedData compares
			// against V5R4M0 and V5R3M0 on the next poll to choose the data library.
			data.put("VERSION", "V" + as400.getVersion() + "R" + as400.getRelease() + "M" + as400.getModification());
			data.put("SERIAL", p.get("QSRLNBR"));

			data.put("SECURIY_LEVEL", p.get("QSECURITY"));
			data.put("PREVIOUS_SYSTEM_END", p.get("QABNORMSW"));
			data.put("AUTO_DEVICE_CONFIGURATION", p.get("QAUTOCFG"));
			data.put("SYSTEM_CONSOLE", p.get("QCONSOLE"));

			data.put("JOB_MSGQUEUE_INITIAL_SIZE", p.get("QJOBMSGQSZ"));
			data.put("JOB_MSGQUEUE_MAXIMUM_SIZE", p.get("QJOBMSGQTL"));

			data.put("SPOOLING_CONTROL_INITIAL_SIZE", p.get("QJOBSPLA"));
			data.put("MAXIMUM_JOBS_ALLOWED", p.get("QMAXJOB"));
			data.put("PASSWORD_VALID_DAYS", p.get("QPWDEXPITV"));
			data.put("QUERY_PROCESSING_TIME_LIMIT", p.get("QQRYTIMLMT"));
		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : systemvalues : for resource : " + resourcenameWithId+ ", Problem in collecting System Values for AS400 server due to error : " + e.getMessage());
			// Fallback path: each value is read with its own SystemValue object. A failure here
			// stops at that value, leaving the keys set before it in place and the rest as they
			// were.
			try {
				SystemValue sv = new SystemValue(as400, "QABNORMSW");
				data.put("PREVIOUS_SYSTEM_END", sv.getValue());

				data.put("NAME", "-");
				sv = new SystemValue(as400, "QMODEL");
				data.put("MODEL", sv.getValue());
				data.put("VERSION", "V" + as400.getVersion() + "R" + as400.getRelease() + "M" + as400.getModification());
				sv = new SystemValue(as400, "QSRLNBR");
				data.put("SERIAL", sv.getValue());

				sv = new SystemValue(as400, "QSECURITY");
				data.put("SECURIY_LEVEL", sv.getValue());

				sv = new SystemValue(as400, "QAUTOCFG");
				data.put("AUTO_DEVICE_CONFIGURATION", sv.getValue());

				sv = new SystemValue(as400, "QCONSOLE");
				data.put("SYSTEM_CONSOLE", sv.getValue());

				sv = new SystemValue(as400, "QJOBMSGQSZ");
				data.put("JOB_MSGQUEUE_INITIAL_SIZE", sv.getValue());

				sv = new SystemValue(as400, "QJOBMSGQMX");
				data.put("JOB_MSGQUEUE_MAXIMUM_SIZE", sv.getValue());

				sv = new SystemValue(as400, "QJOBSPLA");
				data.put("SPOOLING_CONTROL_INITIAL_SIZE", sv.getValue());

				sv = new SystemValue(as400, "QMAXJOB");
				data.put("MAXIMUM_JOBS_ALLOWED", sv.getValue());

				sv = new SystemValue(as400, "QPWDEXPITV");
				data.put("PASSWORD_VALID_DAYS", sv.getValue());

				sv = new SystemValue(as400, "QQRYTIMLMT");
				data.put("QUERY_PROCESSING_TIME_LIMIT", sv.getValue());

			} catch (Exception es) {
				AMLog.serverErr("AS400DataCollector : systemvalues : for resource : " + resourcenameWithId+ ", Problem in collecting System Values for AS400 server(OV) due to error : " + es.getMessage());
				es.printStackTrace();
			}
		}
		// Each collector that receives the connection ends by disconnecting all its services, so
		// the next collector's calls must open services again.
		as400.disconnectAllServices();
		return data;
	}

	/**
	 * Reads the system status counters into data, builds one literal insert for AM_AS400_STATUS
	 * and, when pool monitoring is on, one insert per memory pool, then runs them together in one
	 * batch. Pool values are also kept under systempools for the threshold step. DB_PERCENTAGE in
	 * the status row comes from prbdisk, which runs earlier.
	 */
	public Map<String, Object> systemstatus(AS400 as400, Map<String, Object> data, long collectionTime1,String hostname) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
		List<String> toinsert = null;
		try {
			toinsert = new ArrayList<>();
			List<Map<String, Object>> a = new ArrayList<Map<String, Object>>();
			SystemStatus sysstat = new SystemStatus(as400);
			try {

				// sppollz and uncpuz stay 0; they are the values stored when the host reports a
				// negative percentage.
				float sppoll = 0, uncpu = 0, sppollz = 0, uncpuz = 0;
				data.put("ASP_PERCENTAGE", sysstat.getPercentSystemASPUsed());
				data.put("ASP_TOTAL", sysstat.getSystemASP());

				data.put("PROCESSINGUNIT_PERCENTAGE", sysstat
						.getPercentProcessingUnitUsed());
				data.put("PERMANENT_ADDRESS_PERCENTAGE", sysstat
						.getPercentPermanentAddresses());
				data.put("TEMPORARY_ADDRESS_PERCENTAGE", sysstat
						.getPercentTemporaryAddresses());
				data.put("CURRENT_UNPROTECTED_USED", sysstat
						.getCurrentUnprotectedStorageUsed());
				data.put("MAXIMUM_UNPROTECTED", sysstat
						.getMaximumUnprotectedStorageUsed());

				data.put("MAIN_STORAGE", sysstat.getMainStorageSize());
				data.put("NUMBER_OF_PROCESSORS", sysstat.getNumberOfProcessors());
				data.put("NUMBER_OF_POOLS", sysstat.getPoolsNumber());

				data.put("USERS_SIGNED_ON", sysstat.getUsersCurrentSignedOn());
				data.put("TOTAL_JOBS", sysstat.getJobsInSystem());
				data.put("NO_OF_ACTIVE_JOBS", sysstat.getActiveJobsInSystem());
				data.put("NO_OF_BATCH_JOBS", sysstat.getBatchJobsRunning());
				data.put("JOBS_WAITING_FOR_MSG", sysstat
						.getBatchJobsWaitingForMessage());
				data.put("ACTIVE_THREADS", sysstat.getActiveThreadsInSystem());

				data.put("BATCHJOBENDENDWITHPRINTEROUTPUT", sysstat
						.getBatchJobsEndedWithPrinterOutputWaitingToPrint());
				data.put("BATCHJOBSENDING", sysstat.getBatchJobsEnding());
				data.put("BATCHJOBHELDONJOBQUEUE", sysstat
						.getBatchJobsHeldOnJobQueue());
				data.put("BATCHJOBSHELDWHILERUNNING", sysstat
						.getBatchJobsHeldWhileRunning());
				data.put("BATCHJOBSONHELDJOBQUEUE", sysstat
						.getBatchJobsOnAHeldJobQueue());
				data.put("BATCHJOBSONUNASSIGNEDJOBQUEUE", sysstat
						.getBatchJobsOnUnassignedJobQueue());
				data.put("BATCHJOBSWAITINGTORUN", sysstat
						.getBatchJobsWaitingToRunOrAlreadyScheduled());

				data.put("NOOFPARTITIONS", sysstat.getNumberOfPartitions());
				data.put("TOTALAUXILZRYSTORAGE", sysstat.getTotalAuxiliaryStorage());
				data.put("USERSIGNOFFPRINTEROUTPUTWTOPRINT", sysstat
						.getUsersSignedOffWithPrinterOutputWaitingToPrint());
				data.put("USERSUSPENDEDBYGROUPJOB", sysstat
						.getUsersSuspendedByGroupJobs());
				data.put("USERSUSPENDEDBYSYSTEMREQUEST", sysstat
						.getUsersSuspendedBySystemRequest());
				data.put("USERSTEMPORARILYSOFF", sysstat
						.getUsersTemporarilySignedOff());

				data.put("CURRENTPROCESSINGCAPACITY", sysstat
						.getCurrentProcessingCapacity());
				data.put("CURRENTINTRACTIVEPERFORMANCEPER", sysstat
						.getPercentCurrentInteractivePerformance());
				data.put("MAXIMUMJOBSINSYSTEM", sysstat.getMaximumJobsInSystem());
				sppoll = sysstat.getPercentSharedProcessorPoolUsed();
				uncpu = sysstat.getPercentUncappedCPUCapacityUsed();

				// negative values are stored as zero
				if (sppoll < 0) {
					data.put("SHAREDPROCESSINGPOOLPER", sppollz);
				} else {
					data.put("SHAREDPROCESSINGPOOLPER", sppoll);
				}

				if (uncpu < 0) {
					data.put("UNCAPPEDCPUCAPACITYPER", uncpuz);
				} else {
					data.put("UNCAPPEDCPUCAPACITYPER", uncpu);
				}

				// The values are positional, because no column list is given, so their order must
				// match the table's columns, with the collection time last. A value missing from
				// data appears as the word null in the statement, which inserts a database NULL.
				String systemStatusData = "insert into AM_AS400_STATUS values ("
						+ data.get("resourceid") + ","
						+ data.get("ASP_PERCENTAGE") + ","
						+ data.get("ASP_TOTAL") + ","
						+ data.get("DB_PERCENTAGE") + ","
						+ data.get("PROCESSINGUNIT_PERCENTAGE") + ","
						+ data.get("PERMANENT_ADDRESS_PERCENTAGE") + ","
						+ data.get("TEMPORARY_ADDRESS_PERCENTAGE") + ","
						+ data.get("CURRENT_UNPROTECTED_USED") + ","
						+ data.get("MAXIMUM_UNPROTECTED") + ","
						+ data.get("MAIN_STORAGE") + ","
						+ data.get("NUMBER_OF_PROCESSORS") + ","
						+ data.get("NUMBER_OF_POOLS") + ","
						+ data.get("USERS_SIGNED_ON") + ","
						+ data.get("TOTAL_JOBS") + ","
						+ data.get("NO_OF_ACTIVE_JOBS") + ","
						+ data.get("NO_OF_BATCH_JOBS") + ","
						+ data.get("JOBS_WAITING_FOR_MSG") + ","
						+ data.get("ACTIVE_THREADS") + ","
						+ data.get("BATCHJOBENDENDWITHPRINTEROUTPUT") + ","
						+ data.get("BATCHJOBSENDING") + ","
						+ data.get("BATCHJOBHELDONJOBQUEUE") + ","
						+ data.get("BATCHJOBSHELDWHILERUNNING") + ","
						+ data.get("BATCHJOBSONHELDJOBQUEUE") + ","
						+ data.get("BATCHJOBSONUNASSIGNEDJOBQUEUE") + ","
						+ data.get("BATCHJOBSWAITINGTORUN") + ","
						+ data.get("NOOFPARTITIONS") + ","
						+ data.get("TOTALAUXILZRYSTORAGE") + ","
						+ data.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT") + ","
						+ data.get("USERSUSPENDEDBYGROUPJOB") + ","
						+ data.get("USERSUSPENDEDBYSYSTEMREQUEST") + ","
						+ data.get("USERSTEMPORARILYSOFF") + ","
						+ data.get("CURRENTPROCESSINGCAPACITY") + ","
						+ data.get("CURRENTINTRACTIVEPERFORMANCEPER") + ","
						+ data.get("SHAREDPROCESSINGPOOLPER") + ","
						+ data.get("UNCAPPEDCPUCAPACITYPER") + ","
						+ data.get("MAXIMUMJOBSINSYSTEM") + ","
						+ collectionTime1 + ")";

				toinsert.add(systemStatusData);

			} catch (Exception exp1) {
				// A status failure is logged, and pool collection and the batch still run; the
				// status row is then missing from toinsert.
				AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting System Status Values for AS400 server due to error : " + exp1.getMessage());
				exp1.printStackTrace();
			}
			
			if(dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "POOLMONITORING")){ // to check pool monitoring status
			try {
				Enumeration list = sysstat.getSystemPools();
				while (list.hasMoreElements()) {
					Map<String, Object> p = new HashMap<>();
					SystemPool sp = (SystemPool) list.nextElement();
					// Loads the pool's attributes in one call before the getters below. Each
					// getter still has its own try, so one failing attribute is stored as 0 and
					// the others are kept.
					sp.loadInformation();
					String SqlStringForDbm = "";

					Integer rid = (Integer) data.get("resourceid");

					int pool_id = 0, size = 0, resSize = 0, dbPages = 0, dbfaults = 0, nondbpages = 0, nondbfaults = 0;
					String pool_name = "";

					pool_id = sp.getIdentifier();
					p.put("POOL_ID", pool_id);
					pool_name = sp.getName();
					p.put("POOL_NAME", pool_name);
					// Pool child resources are named "<hostname>:Pool-<pool name>".
					// CheckandinsertAMMO returns the child's resource id under this host, and
					// applyThreshold_AS400 rebuilds the same name to find the same child.
					pool_name = hostname + ":Pool-" + pool_name;
					int poolrid = DataCollectionDBUtil.CheckandinsertAMMO(pool_name, "AS400_pool", pool_name, rid.intValue());

					p.put("POOLRID", poolrid);
					try {
						// Integer division by 1024, so 2,500 becomes 2; the same applies to the
						// reserved size below.
						size = sp.getSize() / 1024;
						p.put("SIZE", size);
					} catch (Exception e) {
						size = 0;
						p.put("SIZE", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool Size due to error : " + e.getMessage());
						e.printStackTrace();
					}
					try {
						resSize = sp.getReservedSize() / 1024;
						p.put("RESERVED_SIZE", resSize);
					} catch (Exception e) {
						resSize = 0;
						p.put("RESERVED_SIZE", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool Reserved Size due to error : " + e.getMessage());
						e.printStackTrace();
					}
					try {
						// The counters come back as long and are cast to int; a value above
						// 2,147,483,647 would wrap to a negative number.
						dbPages = (int) sp.getDatabasePages();
						p.put("DB_PAGES", dbPages);
					} catch (Exception e) {
						dbPages = 0;
						p.put("DB_PAGES", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool DBPages due to error : " + e.getMessage());
						e.printStackTrace();
					}
					try {
						dbfaults= (int) sp.getDatabaseFaults();
						p.put("DB_FAULTS", dbfaults);
					} catch (Exception e) {
						dbfaults = 0;
						p.put("DB_FAULTS", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool DBFaults due to error : " + e.getMessage());
						e.printStackTrace();
					}
					try {
						nondbpages = (int) sp.getNonDatabasePages();
						p.put("NON_DB_PAGES", nondbpages);
					} catch (Exception e) {
						nondbpages = 0;
						p.put("NON_DB_PAGES", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool Size due to error : " + e.getMessage());
						e.printStackTrace();
					}
					try {
						nondbfaults = (int) sp.getNonDatabaseFaults();
						p.put("NON_DB_FAULTS", nondbfaults);
					} catch (Exception e) {
						nondbfaults = 0;
						p.put("NON_DB_FAULTS", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool NonDbFaults due to error : " + e.getMessage());
						e.printStackTrace();
					}
					a.add(p);
					// Values are concatenated in table order with the collection time last; the
					// pool row is keyed by the child resource id, not by the host id.
					SqlStringForDbm = "insert into AM_AS400_POOL values("+ poolrid + "," + pool_id + "," + size + ","+ resSize + "," + dbPages + "," + dbfaults + ","+ nondbpages + "," + nondbfaults + ","+ collectionTime1 + ")";
					toinsert.add(SqlStringForDbm);
				}
				// The list of pool maps is what the threshold step iterates; it is only present
				// when pool monitoring was on and the pool loop finished.
				data.put("systempools", a);
			} catch (Exception exp) {
				AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool Size due to error : " + exp.getMessage());
				exp.printStackTrace();
			}
			}
			
			try {
				// One batch carries the status row and all pool rows; a batch failure is logged
				// and the method still returns data.
				if(toinsert!=null && toinsert.size()>0){
				long l1 = System.currentTimeMillis();
				AMBatchStmtExecutor.executeBatch(toinsert);
				AMLog.serverOut("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Executed batch Statements of System status and pool for AS400 server in " + (System.currentTimeMillis() - l1) + "ms");
			   }
			} catch (Exception exp) {
				AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in Executing batch Statement of System status and poolfor AS400 server due to error : " + exp.getMessage());
				exp.printStackTrace();
			}
		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting System Values for AS400 server due to error : " + e.getMessage());
			e.printStackTrace();
		}

		as400.disconnectAllServices();
		return data;
	}

    /**
     * Lists active jobs, up to jobsLimit and sorted as configured, and for each one stores a
     * display map in jobdetails and queues an AM_AS400_JOBS insert. Jobs already stored by
     * monJobDetails are skipped through monjobinstancelist, so monJobDetails must run first. A
     * failure before or during the loop returns data without the jobdetails key.
     */
    public Map<String, Object> jobdetails(final AS400 as400, final Map<String, Object> data, final long collectionTime1, final Map as400Props, final List<String> queries, final List<List<Object>> params) {
        final String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
        final List<Map<String, Object>> jobDetails = new ArrayList<Map<String, Object>>();
        final String hostname = (String)data.get("hostname");
        int jobcount = 0;
        JobList joblist = null;
        try {
            int jobLimit = 1;
            int jobAttrConst = 11002;
            String jobtype = "";
            String jobAttrToSorton = "";
            boolean sortOrder = false;
            Job[] jobArr = null;
            try {
                // jobAttrToSorton names the sort attribute and may end in :ASC. For example
                // "CPU_TIME_USED:ASC" gives attribute 304 ascending, "JOB_NAME" gives 11001
                // descending, "USER_NAME" gives 11006, and any other text falls back to 11002. A
                // failure keeps the values set up to that point, starting from jobLimit 1 and
                // descending 11002.
                jobLimit = Integer.parseInt(as400Props.get("jobsLimit").toString());
                jobAttrToSorton = as400Props.get("jobAttrToSorton").toString();
                jobAttrConst = (jobAttrToSorton.contains("CPU_TIME_USED") ? 304 : (jobAttrToSorton.contains("JOB_NAME") ? 11001 : (jobAttrToSorton.contains("USER_NAME") ? 11006 : 11002)));
                sortOrder = jobAttrToSorton.contains(":ASC");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            joblist = new JobList(as400);
            // Criteria, retrieved attributes and sort keys are cleared first, then set to active
            // jobs only, using the same three selection criteria monJobDetails uses.
            joblist.clearJobSelectionCriteria();
            joblist.clearJobAttributesToRetrieve();
            joblist.clearJobAttributesToSortOn();
            joblist.addJobSelectionCriteria(5, Boolean.TRUE);
            joblist.addJobSelectionCriteria(6, Boolean.FALSE);
            joblist.addJobSelectionCriteria(7, Boolean.FALSE);
            // These attributes are requested together with the list, for the getters and getValue
            // calls below.
            final int[] jobAttrsToRetrieve = { 1906, 304, 401, 1004, 101, 2008, 1802, 1907, 601, 1307 };
            for (final int jobAttribute : jobAttrsToRetrieve) {
                joblist.addJobAttributeToRetrieve(jobAttribute);
            }
            // The list is sorted first on attribute 1307 descending, then on the configured
            // attribute. getJobs(0, jobLimit) returns at most jobLimit jobs from the front of that
            // order, for example the first 50 of 800 active jobs.
            joblist.addJobAttributeToSortOn(1307, false);
            joblist.addJobAttributeToSortOn(jobAttrConst, sortOrder);
            jobArr = joblist.getJobs(0, jobLimit);
            AMLog.serverOut("AS400DataCollector : jobdetails : for resource : " + resourcenameWithId + ", Job List length : " + jobArr.length + " , (" + joblist.getLength() + "). Attribute to sort " + jobAttrConst + ":" + sortOrder);
            for (final Job job : jobArr) {
                final Map<String, Object> jobMap = new HashMap<String, Object>();
                String name = "";
                String status = "";
                String number = "";
                String user_name = "";
                String queue = "";
                String function = "";
                String subsystem = "";
                int poolId = 0;
                int cpuused = 0;
                long uptime = -1L;
                // monjobinstancelist holds job numbers already stored by monJobDetails; skipping
                // them keeps one row per job number per poll. The skip happens before jobcount is
                // incremented, so IDs stay consecutive.
                if (data.containsKey("monjobinstancelist") && ((ArrayList)data.get("monjobinstancelist")).contains(job.getNumber())) {
                    continue;
                }
                // Maps the one-letter job type to the label stored and shown; for example B
                // becomes Batch and M becomes Subsystem. monJobDetails maps these labels back to
                // letters.
                if (job.getType().equals("")) {
                    jobtype = "Not Valid";
                }
                else if (job.getType().equals("A")) {
                    jobtype = "Autostart";
                }
                else if (job.getType().equals("B")) {
                    jobtype = "Batch";
                }
                else if (job.getType().equals("I")) {
                    jobtype = "Interactive";
                }
                else if (job.getType().equals("M")) {
                    jobtype = "Subsystem";
                }
                else if (job.getType().equals("R")) {
                    jobtype = "Spooled Reader";
                }
                else if (job.getType().equals("S")) {
                    jobtype = "System";
                }
                else if (job.getType().equals("W")) {
                    jobtype = "Spooled Writer";
                }
                else if (job.getType().equals("X")) {
                    jobtype = "Source PF System";
                }
                ++jobcount;
                jobMap.put("ID", jobcount);
                // Each attribute has its own try, so a failing getter stores a placeholder, "-" or
                // 0, and the job is still kept.
                try {
                    jobMap.put("NAME", job.getName());
                    name = job.getName();
                }
                catch (Exception e2) {
                    jobMap.put("NAME", "-");
                    name = "-";
                }
                try {
                    user_name = job.getUser();
                    jobMap.put("USER", job.getUser());
                }
                catch (Exception e2) {
                    user_name = "-";
                    jobMap.put("USER", "-");
                }
                try {
                    jobMap.put("NUMBER", job.getNumber());
                    number = job.getNumber();
                }
                catch (Exception e2) {
                    jobMap.put("NUMBER", "-");
                    number = "-";
                }
                try {
                    jobMap.put("TYPE", jobtype);
                }
                catch (Exception e2) {
                    jobMap.put("TYPE", "-");
                }
                try {
                    // Attribute 101 is read as text and trimmed; a blank value is stored as NONE.
                    status = (String)job.getValue(101);
                    status = status.trim();
                    if (status.equals("") || status.equals(" ")) {
                        status = "NONE";
                    }
                    jobMap.put("STATUS", status);
                }
                catch (Exception e2) {
                    jobMap.put("STATUS", "-");
                    status = "-";
                }
                try {
                    poolId = job.getPoolIdentifier();
                    jobMap.put("POOL_ID", poolId);
                }
                catch (Exception e2) {
                    poolId = 0;
                    jobMap.put("POOL_ID", 0);
                }
                try {
                    function = job.getFunctionName();
                    jobMap.put("FUNCTION", function);
                }
                catch (Exception e2) {
                    function = "-";
                    jobMap.put("FUNCTION", "-");
                }
                int priority = 0;
                int threads = 0;
                try {
                    priority = job.getRunPriority();
                    jobMap.put("PRIORITY", priority);
                }
                catch (Exception e2) {
                    priority = 0;
                    jobMap.put("PRIORITY", 0);
                }
                try {
                    threads = (int)job.getValue(2008);
                    jobMap.put("THREADS", threads);
                }
                catch (Exception e2) {
                    threads = 0;
                    jobMap.put("THREADS", 0);
                }
                try {
                    queue = job.getQueue();
                    jobMap.put("QUEUE", queue);
                    // The map keeps the full queue path while the row stores "<object>-<library>";
                    // for example /QSYS.LIB/QGPL.LIB/QBATCH.JOBQ becomes QBATCH-QGPL.
                    if (queue.contains(".JOBQ")) {
                        final QSYSObjectPathName path = new QSYSObjectPathName(queue);
                        queue = path.getObjectName() + "-" + path.getLibraryName();
                    }
                }
                catch (Exception e2) {
                    queue = "-";
                    jobMap.put("QUEUE", "-");
                }
                try {
                    String sub = "";
                    subsystem = job.getSubsystem();
                    jobMap.put("SUBSYSTEM", subsystem);
                    // The row stores "<object>-<library>", for example QBATCH-QSYS for
                    // /QSYS.LIB/QBATCH.SBSD. A value without .SBSD stores an empty string in the
                    // row, while the map keeps the raw value.
                    if (subsystem.contains(".SBSD")) {
                        final QSYSObjectPathName path2 = new QSYSObjectPathName(subsystem);
                        sub = path2.getObjectName() + "-" + path2.getLibraryName();
                    }
                    subsystem = "" + sub;
                }
                catch (Exception e3) {
                    subsystem = "-";
                    jobMap.put("SUBSYSTEM", "-");
                }
                try {
                    cpuused = job.getCPUUsed();
                    jobMap.put("CPU_USED", cpuused);
                }
                catch (Exception e2) {
                    cpuused = 0;
                    jobMap.put("CPU_USED", 0);
                }
                try {
                    final Calendar jobActiveDate = Calendar.getInstance();
                    jobActiveDate.setTime(job.getJobActiveDate());
                    // Minutes since the job became active, using the time from
                    // AS400Util.getAS400ServerTime: 150,000 ms becomes 2.50 after rounding to two
                    // places, and longValue keeps 2. A failure stores -1 in both the map and the
                    // row.
                    uptime = AS400Util.getAS400ServerTime(as400).getTimeInMillis() - jobActiveDate.getTimeInMillis();
                    uptime = new BigDecimal(uptime).divide(new BigDecimal(60000), 2, RoundingMode.HALF_UP).longValue();
                    jobMap.put("UPTIME", uptime);
                }
                catch (Exception e4) {
                    jobMap.put("UPTIME", -1);
                }
                jobDetails.add(jobMap);
                queries.add("insert into AM_AS400_JOBS values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // The job number is parsed as a long, so it must be numeric; the "-" placeholder
                // would throw, ending the loop through the outer catch.
                params.add(Arrays.asList(data.get("resourceid"), jobcount, name, user_name, Long.parseLong(number), jobtype, status, poolId, function, priority, threads, queue, collectionTime1, subsystem, cpuused, uptime));
            }
            AMLog.serverOut("AS400DataCollector : jobdetails : for resource : " + resourcenameWithId + ", JOB Count : " + jobcount);
            data.put("jobdetails", jobDetails);
        }
        catch (Exception e5) {
            // Returns data without jobdetails; the finally still closes the list and disconnects.
            AMLog.serverErr("AS400DataCollector : jobdetails : for resource : " + resourcenameWithId + ", Problem in collecting Job Details due to error : " + e5.getMessage());
            e5.printStackTrace();
            return data;
        }
        finally {
            try {
                // joblist is null if setup failed before it was created; the resulting exception
                // is caught here as well, so the disconnect still happens.
                joblist.close();
            }
            catch (Exception e6) {
                AMLog.serverErr("AS400DataCollector : jobdetails : for resource : " + resourcenameWithId + ", Problem in closing job list due to error : " + e6.getMessage());
            }
            as400.disconnectAllServices();
        }
        return data;
    }

    /*
     * Collects the active, job queue and output queue instances of every monitored job
     * of the host, applies the job availability and queues the rows for storage.
     */
    public Map<String, Object> monJobDetails(AS400 as400, Map<String, Object> data, long collectionTime1, List<String> queries, List<List<Object>> params) {
    	String resourcenameWithId = data.get("hostname") + "_"+ data.get("resourceid");
        List<Map<String, Object>> monJobList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> jobInstanceList = new ArrayList<Map<String, Object>>();
        // One prepared statement collects a batch row per monitored job; it is executed once after
        // the loop and closed in the finally.
        String SqlStringForDbm = "insert into AM_AS400_MONITOREDJOBS values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        Integer resid = (Integer)data.get("resourceid");
        AMThresholdApplier apply = new AMThresholdApplier();
        int monjobcount = 0;
        int totact = 0;
        int totJobq = 0;
        int totOutq = 0;
        ResultSet rs = null;
        Enumeration list = null;
        boolean isJobEnabled = true;
        int jobsProcessed = 0;
        PreparedStatement batchInsertStatement = null;	
        try {
        	batchInsertStatement = AMConnectionPool.getPreparedStatement(SqlStringForDbm);
            String hostname = (String)data.get("hostname");
            String jobtype = "";
            HashMap<Integer, Map<String, String>> monJobs = new HashMap<Integer, Map<String, String>>();
            List<String> monJobInstances = new ArrayList<String>();
            JobList joblist = null;
            // Monitored job children of this host, numbered 1 to n in the order read; the number
            // becomes the job's ID and part of each instance's row ID.
            String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_MonJob' and pcm.PARENTID="+resid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
            	monjobcount++;
            	Map<String, String> job = new HashMap<String, String>();
            	job.put("RESOURCENAME", rs.getString("RESOURCENAME"));
            	job.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
            	job.put("RESOURCEID", rs.getString("RESOURCEID"));
            	job.put("ID", ""+monjobcount);
            	monJobs.put(monjobcount, job);
            }
            AMConnectionPool.closeStatement(rs);
            // Decides where the instance maps go at the end: into jobdetails when general job
            // monitoring is off, or into monjobinstancedetails and monjobinstancelist when it is
            // on, so that jobdetails can skip them.
            isJobEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "JOBMONITORING");
            for(Map<String, String> monJob : monJobs.values()){
                int jobrid = 0;
                int jobcount = 0;
                int id = 0;
                String[] jobResName = new String[4];
                String jobname = "";
                String username = "";
                String toRemove = "-";
                String subsystem = "";
                String job_name = "";
                String disp_name = "";
                String jobSelType = "*";
                String sub = "";
                String queue = "";
                String sublib = "";
                StringBuilder status = new StringBuilder();
                StringBuilder jobnumbers = new StringBuilder();
				StringBuilder uptimes = new StringBuilder();
                job_name = monJob.get("RESOURCENAME");
                jobrid = Integer.parseInt(monJob.get("RESOURCEID"));
                try {
                	// resource name holds "...:JOB-<name>-<user>-<subsystem>-<type>"
                	String jobMarker = ":JOB-";
                	String jobNameSuffix = "";
                	// For example, a suffix PAYROLL-OPS-QBATCH-Batch splits into job PAYROLL, user
                	// OPS, subsystem QBATCH and type Batch; the limit of 4 keeps any further
                	// dashes inside the type part.
                	jobNameSuffix = ""+job_name.substring(job_name.indexOf(jobMarker)+jobMarker.length());
                	jobResName = jobNameSuffix.split(toRemove,4);
                }
                catch (Exception e) {
                	// When the name cannot be cut, fixed placeholder values are used, so the list
                	// below searches for those names instead.
                	jobResName = new String[]{"JOBNAME","USERNAME","NONE","JOBTYPE"};
                    AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +",Problem while getting job details by splitting the res name for job : " + job_name + " due to error : "+e.getMessage() + ".So setting default "+jobResName[0]);
                }
                jobname = jobResName[0];
                username   = jobResName[1];
                subsystem = jobResName[2];
                jobtype = jobResName[3];
                id = Integer.parseInt(monJob.get("ID"));
                long jt1 = System.currentTimeMillis();
                try {
                	int activejob = 0;
                	int job_queue = 0;
                	int out_queue = 0;
                	long totCpuUsed = 0;
                	long totThreads = 0;
                	long totTempStorage = 0;
                	boolean includeJobname = true;
                    boolean includeUsername = true;
                    boolean includeJobtype = true;
                    boolean includeSubsystem = true;
                    Map<String, Object> map1 = new HashMap<String, Object>();
                	// Each identifier can be switched off per monitored job. A disabled identifier
                	// is not used as a filter, so with JOBNAME off every job of that user and type
                	// is counted.
                	includeJobname = dcc.getStatusforComponent(""+jobrid,"JOBNAME");
                	includeUsername = dcc.getStatusforComponent(""+jobrid,"USERNAME");
                	includeJobtype = dcc.getStatusforComponent(""+jobrid,"JOBTYPE");
                	includeSubsystem = dcc.getStatusforComponent(""+jobrid,"SUBSYSTEM");
                    joblist = new JobList(as400);
                    joblist.clearJobSelectionCriteria();
                    joblist.clearJobAttributesToRetrieve();
                    // 5, 6 and 7 select active, job queue and output queue jobs
                    joblist.addJobSelectionCriteria(5,Boolean.TRUE);
                    joblist.addJobSelectionCriteria(6,Boolean.FALSE);
                    joblist.addJobSelectionCriteria(7,Boolean.FALSE);
                    // The same attributes as jobdetails except 2009 in place of 1307; 2009 is
                    // summed below as temporary storage.
                    int[] jobAttrsToRetrieve = {1906, 304, 401, 1004, 101, 2008, 1802, 1907, 601, 2009};
                    for (int jobAttribute : jobAttrsToRetrieve) {
                        joblist.addJobAttributeToRetrieve(jobAttribute);
                    }
                    if(includeUsername){
                        joblist.setUser(username);
                    }
                    if(includeJobname){
                        joblist.setName(jobname);
                    }
                    // Maps the stored type label back to the one-letter selection value; an
                    // unknown label keeps "*".
                    if (jobtype.equals("Not Valid")) {
                        jobSelType = "";
					} 
					else if (jobtype.equals("Autostart")) {
                        jobSelType = "A";
					} 
					else if (jobtype.equals("Batch")) {
                        jobSelType = "B";
					} 
					else if (jobtype.equals("Interactive")) {
                        jobSelType = "I";
					} 
					else if (jobtype.equals("Subsystem")) {
                        jobSelType = "M";
					} 
					else if (jobtype.equals("Spooled Reader")) {
                        jobSelType = "R";
					} 
					else if (jobtype.equals("System")) {
                        jobSelType = "S";
					}
					else if (jobtype.equals("Spooled Writer")) {
                        jobSelType = "W";
					}
					else if (jobtype.equals("Source PF System")) {
                        jobSelType = "X";
					}
                    if(includeJobtype){
                        joblist.addJobSelectionCriteria(4, jobSelType);
                    }
                    // getLength counts every job matching name, user and type before the subsystem
                    // check, so activejob can exceed jobcount, which only counts instances in the
                    // wanted subsystem; the log line prints both.
                    activejob = joblist.getLength();
                    String status1 = "";
                	String jobnumber1 = "";
                	String function = "";
                	int cpuUsed = 0;
                	int threads = 0;
                	int poolId = 0;
                	int priority = 0;
                	int tempStorage = 0;
					long uptime = 0L;
                    list = joblist.getJobs();
                    while(list.hasMoreElements()){
                        Job job = (Job) list.nextElement();
                        try {
                            // A subsystem path is cut to its object name and library; an empty
                            // value or a failure counts as NONE.
                            sub = job.getSubsystem();
                            if(sub.contains(".SBSD")){
                                QSYSObjectPathName path = new QSYSObjectPathName(sub);
                                sub = path.getObjectName();
                                sublib = path.getLibraryName();
                            }
                            else if(sub.length()<1){
                            	sub = "NONE";
                            }
                        }
                        catch (Exception e) {
                        	sub = "NONE";
                        }
                        // An instance counts when its subsystem matches, when either side is NONE,
                        // or when subsystem matching is off. For example, an instance running in
                        // QSYSWRK for a job recorded with QBATCH is skipped and not stored.
                        if(sub.equals(subsystem) || sub.equals("NONE") || subsystem.equals("NONE") || !includeSubsystem){
                        	jobcount++;
                        }
                        else{
                            AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Subsystem "+subsystem+" of monitored job : "+job_name+" is not same for this job "+job.getNumber()+" so assuming its running in different subsystem:"+sub+".");
                            continue;
                        }
                        // Reset per instance, so a failing getter leaves the default rather than
                        // the previous instance's value.
                        status1 = "";
                    	jobnumber1 = "";
                    	function = "";
                    	cpuUsed = 0;
                    	threads = 0;
                    	poolId = 0;
                    	priority = 0;
                    	tempStorage = 0;
						uptime = 0L;
                        try{
                        	jobnumber1 = job.getNumber();
                        	// Each counted instance number is remembered, for jobdetails to skip.
                        	monJobInstances.add(jobnumber1);
                        }catch(Exception e){
							e.printStackTrace();
                        }
                        try {
                            status1 = job.getStatus();
                            // Only *ACTIVE jobs get the detailed status from attribute 101; other
                            // statuses keep the getStatus text.
                            if(status1.equals("*ACTIVE")){
                                status1 = (String) job.getValue(101);
                                status1 = status1.trim();
                                if(status1.equals("") || status1.length()<1){
                                    status1 = "NONE";
                                }
                            }
                            cpuUsed = job.getCPUUsed();
                            totCpuUsed += cpuUsed;
                            threads = (Integer) job.getValue(2008); 
                            totThreads += threads;
                            tempStorage = (Integer) job.getValue(2009);
                            totTempStorage += tempStorage;
                            poolId = job.getPoolIdentifier();
                            function = job.getFunctionName();
                            priority = job.getRunPriority();
							try {
								Calendar jobActiveDate = Calendar.getInstance();
								jobActiveDate.setTime(job.getJobActiveDate());
								uptime = AS400Util.getAS400ServerTime(as400).getTimeInMillis() - jobActiveDate.getTimeInMillis();
								uptime = new BigDecimal(uptime).divide(new BigDecimal(60*1000),2,RoundingMode.HALF_UP).longValue();
							} 
							catch (Exception e) {
								e.printStackTrace();
							}
                        }
                        catch (Exception e) {
                        	status1 = "-";
                            AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in getting attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
                        }
                        if(jobcount==1){
                        	// Status, job number and uptime of each counted instance are joined
                        	// with commas in the same order, for example "RUN,MSGW" with
                        	// "123456,123470" and "15,230". applyThreshold_AS400 splits them by
                        	// position to pair a status or uptime with its job number.
                        	status.append(status1);
                        	jobnumbers.append(jobnumber1);
							uptimes.append(uptime);
                        }
                        else{
                        	status.append(","+status1);
                        	jobnumbers.append(","+jobnumber1);
							uptimes.append(","+uptime);
                        }
                        try {
                            queue = job.getQueue();
                            if(queue.contains(".JOBQ")){
                                QSYSObjectPathName path = new QSYSObjectPathName(queue);
                                queue = (path.getObjectName() + "-" + path.getLibraryName());
                            }
                        }
                        catch (Exception e) {
                            queue = "-";
                        }
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ID", jobcount);
						map.put("NAME", jobname);
						map.put("USER", username);
						map.put("NUMBER", jobnumber1);
						map.put("TYPE", jobtype);
						map.put("STATUS", status1);
						map.put("POOL_ID", poolId);
						map.put("FUNCTION", function);
						map.put("PRIORITY", priority);
						map.put("THREADS", threads);
						map.put("QUEUE", queue);
						map.put("SUBSYSTEM", subsystem);
						map.put("CPU_USED", cpuUsed);
						map.put("UPTIME", uptime);						
						jobInstanceList.add(map);
						queries.add("insert into AM_AS400_JOBS values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");	
						// The row ID is jobcount and id joined as text, so instance 2 of monitored
						// job 3 gives "23". The subsystem column joins subsystem and library with
						// a dash, using the library of the last instance whose subsystem path had
						// .SBSD.
						params.add(Arrays.asList(data.get("resourceid"), ""+jobcount+id, jobname, username, Long.parseLong(jobnumber1), jobtype, status1, 
								poolId, function, priority, threads, queue, collectionTime1, subsystem+"-"+sublib, cpuUsed, uptime) );
                    }
                    try {
                        // The same JobList is switched to job queue jobs only; name, user and type
                        // filters are set again after clearing. The subsystem check does not apply
                        // to this count.
                        joblist.clearJobSelectionCriteria();
                        joblist.addJobSelectionCriteria(5,Boolean.FALSE);
                        joblist.addJobSelectionCriteria(6,Boolean.TRUE);
                        joblist.addJobSelectionCriteria(7,Boolean.FALSE);
                        if(includeJobtype){
                            joblist.addJobSelectionCriteria(4, jobSelType);
                        }
                        if(includeUsername){
                            joblist.setUser(username);
                        }
                        if(includeJobname){
                            joblist.setName(jobname);
                        }
                        job_queue = joblist.getLength();
                    }
                    catch (Exception e) {
                    	e.printStackTrace();
                        AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in getting job queue attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
                    }
                    try {
                        // The list is switched again, to output queue jobs only, with the same
                        // filters; a failure leaves out_queue at 0.
                        joblist.clearJobSelectionCriteria();
                        joblist.addJobSelectionCriteria(5,Boolean.FALSE);
                        joblist.addJobSelectionCriteria(6,Boolean.FALSE);
                        joblist.addJobSelectionCriteria(7,Boolean.TRUE);
                        if(includeJobtype){
                            joblist.addJobSelectionCriteria(4, jobSelType);
                        }
                        if(includeUsername){
                            joblist.setUser(username);
                        }
                        if(includeJobname){
                            joblist.setName(jobname);
                        }
                        out_queue = joblist.getLength();
                    }
                    catch (Exception e) {
                    	e.printStackTrace();
                        AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in getting out queue attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
                    }
                    // The CPU total is divided by 1000 with integer division, so 12,345 becomes
                    // 12.
                    totCpuUsed = totCpuUsed/1000;
                    map1.put("NAME", jobname);
					map1.put("USERNAME", username);
					map1.put("NUMBER", jobnumbers.toString());
					map1.put("TYPE", jobtype);
					map1.put("SUBSYSTEM", subsystem);
					map1.put("ACTIVE_JOBS", jobcount);
					map1.put("JOBQ_JOBS", job_queue);
					map1.put("OUTQ_JOBS", out_queue);
					map1.put("STATUS", status.toString());
					map1.put("QUEUE", queue);					
					map1.put("CPU_USED", totCpuUsed);
					map1.put("THREADS", totThreads);
					map1.put("TEMP_STORAGE", totTempStorage);
					map1.put("UPTIME", uptimes.toString());
					monJobList.add(map1);
                    if(jobrid!=-1){
                        try{
                            // A job with no active, job queue or output queue instance is treated
                            // as ended and gets 0 for attribute 2841; one instance anywhere gives
                            // 1.
                            if(jobcount<=0 && job_queue<=0 && out_queue<=0){
                                AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", No active jobs are running for the Monitored job"+jobrid+" for host "+data.get("hostname")+". So considering the job "+job_name+" as ended");
                                apply.applyThreshold(jobrid, 2841, 0L,collectionTime1);
                            }
                            else{
                                apply.applyThreshold(jobrid, 2841, 1L,collectionTime1);
                            }
                        }
                        catch(Exception av){
                            AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : "+ resourcenameWithId + ", Problem in applying availability due to error : "+av.getMessage());
                        }
                    	// Column order of AM_AS400_MONITOREDJOBS: job id, ID, user, type,
                    	// subsystem, queue, the three counts, CPU, threads, temporary storage and
                    	// collection time.
                    	batchInsertStatement.setInt(1, jobrid);
                        batchInsertStatement.setInt(2, id);
                        batchInsertStatement.setString(3, username);
                        batchInsertStatement.setString(4, jobtype);
                        batchInsertStatement.setString(5, subsystem);
                        batchInsertStatement.setString(6,queue);
                        batchInsertStatement.setInt(7, jobcount);
                        batchInsertStatement.setInt(8, job_queue);
                        batchInsertStatement.setInt(9, out_queue);
                        batchInsertStatement.setLong(10,totCpuUsed);
                        batchInsertStatement.setLong(11,totThreads);
                        batchInsertStatement.setLong(12,totTempStorage);
                        batchInsertStatement.setLong(13, collectionTime1);
                        batchInsertStatement.addBatch();
                        jobsProcessed++;
                    }              
                    AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", For monjob "+jobname+" "+jobcount+" of "+activejob+" running actively in subsystem "+subsystem+" . Total in jobq ,outq "+job_queue+","+out_queue+". Identifiers JN:"+includeJobname+"JU:"+includeUsername+"JT:"+includeJobtype+"S:"+includeSubsystem);
					totact += activejob;
                    totJobq += job_queue;
                	totOutq += out_queue;
                }
                catch(AS400Exception ase){
                	AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in retrieving Job Details of the Monitored job : "+jobrid+" due to Error: " +ase.getMessage()+". So considering the job "+jobname+" as ended");
                    // The host refused the list for this job, so it is marked ended with the error
                    // text and RCA runs for it; the remaining monitored jobs continue.
                    apply.applyThreshold(jobrid, 2841, 0L, collectionTime1, "Error: " +ase.getMessage());
                    new AMRCAnalyser().applyRCA(jobrid, 2840, collectionTime1);
                }	
                catch(Exception j){
                	AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in collecting Job Details of the Monitored job due to error: "+j.getMessage());
                	// Other failures are logged only, with no availability change for this job.
                	j.printStackTrace();
                }
                finally{
                    AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Time taken to retrieve job details for job: "+job_name+" in subsystem " +subsystem+" of type "+ jobtype +" is "+(System.currentTimeMillis()-jt1) +" ms");
                }
            }
            AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Monitored JOB Count : "+monjobcount+". Total job instances A:"+totact+" Jq:"+totJobq+" Oq:"+totOutq);
			// The lists are published only when the host has monitored jobs.
			if(monjobcount>0){
			 data.put("monjobdetails", monJobList);
				if(!isJobEnabled){
					data.put("jobdetails", jobInstanceList);					
				}
				else{
					data.put("monjobinstancedetails", jobInstanceList);
					data.put("monjobinstancelist", monJobInstances);
				}
			}
            try{
            	if(joblist!=null){
            		// Closes the JobList built for the last monitored job.
            		joblist.close();
            	}
            }catch(Exception e){
            	AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in closing job list in monitored jobs due to eror : "+e.getMessage());
            }
            try {
            	// The batch runs only when at least one row was added.
            	if(jobsProcessed > 0){
            		long l1 = System.currentTimeMillis();
            		AMConnectionPool.executeBatch(batchInsertStatement);
            		AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", xecuted batch Statements - mon jobs in " + (System.currentTimeMillis() - l1) +"ms" );
            	}
            } 
            catch (Exception exp) {
            	AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in Executing batch Statements - mon jobs due to error " + exp.getMessage());
            	exp.printStackTrace();
            }
        }
        catch (Exception e) {
        	AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in collecting Monitored Job Details due to error : " +e.getMessage());
        	e.printStackTrace();
			return data;
        }
        finally {
        	// Runs on every path, disconnecting and closing the result set and the prepared
        	// statement.
        	as400.disconnectAllServices();
            AMConnectionPool.closeResultSetandPrepStmt(rs, batchInsertStatement);
        }
        return data;
    }

	/**
	 * Method to get Number of jobs currently present (various states) on the AS400 server.
	 * 
	 * @param as400
	 * @param data
	 */
	public Map<String, Object> jobCounts(AS400 as400, Map<String, Object> data) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");

		try {

			// A count stays 0 for any type whose lookup fails; each failure is logged and the
			// other types are still counted.
			int Autostartc = 0;
			int Batchc = 0;
			int Interactivec = 0;
			int Subsystemc = 0;
			int Spoolrdrc = 0;
			int Systemc = 0;
			int Spoolwrtc = 0;
			int Scpfsysc = 0;

			try {
				long t2 = System.currentTimeMillis();
				// Each block builds a fresh JobList for active jobs of one type letter and stores
				// its getLength as the count; this one counts type B, labelled Batch.
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "B");
				Batchc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get batch jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Batch jobs count due to error : "
						+ exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				// Same pattern for type M, labelled Subsystem.
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "M");
				Subsystemc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + "Time taken to get subsystem jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + "Problem while getting Subsystem jobs count due to error : "
						+ exp.getMessage());
				AMLog.serverErr("AS400 DataCollector : Problem while getting Subsystem jobs count for AS400 server : " + data.get("hostname") + " resourceid "
						+ data.get("resourceid") + " due to error : " + exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				// Same pattern for type I, labelled Interactive.
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "I");
				Interactivec = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get Interactive jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Interactive jobs count due to error : "
						+ exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				// Same pattern for type A, labelled Autostart.
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "A");
				Autostartc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get Autostart jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Autostart jobs count due to error : "
						+ exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				// Same pattern for type W, labelled Spooled Writer.
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "W");
				Spoolwrtc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get Spooled writer jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Spooled writer jobs count for AS400 server : "
						+ " due to error : " + exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				// Same pattern for type R, labelled Spooled Reader.
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "R");
				Spoolrdrc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get spooled reader jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Spooled Reader jobs count due to error : "
						+ exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				// Same pattern for type S, labelled System.
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "S");
				Systemc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get system jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting System jobs count due to error : "
						+ exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				// Same pattern for type X, labelled Source PF System.
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "X");
				Scpfsysc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get Scpf jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Scpf jobs count due to error : "
						+ exp.getMessage());
			}

			// These key names are the ones insertquery reads for AM_AS400_JOBTYPES; spoolrdc,
			// splwr and spfsys differ in style from the rest and must match there.
			data.put("Autostartc", Autostartc);
			data.put("Batchc", Batchc);
			data.put("Interactivec", Interactivec);
			data.put("Subsystemc", Subsystemc);
			data.put("spoolrdc", Spoolrdrc);
			data.put("Systemc", Systemc);
			data.put("splwr", Spoolwrtc);
			data.put("spfsys", Scpfsysc);
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			as400.disconnectAllServices();
		}
	

		return data;

	}

	/**
	 * Method to get the AS400 Message queue contents.
	 * 
	 * @param as400
	 * @param data
	 * @param collectionTime1
	 */
	public Map<String, Object> messagequeue(AS400 as400, Map<String, Object> data, long collectionTime1, Map as400Props, List<String> queries, List<List<Object>> paramst) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");

		List<Map<String, Object>> a = new ArrayList<Map<String, Object>>();
		int msgcount = 0;
		int msgLimit = 1;
		String msgQ = null;
		data.get("hostname").toString();
		Integer resid = (Integer) data.get("resourceid");
		// Labels indexed by the value getType returns: 4 gives Informational and 15 gives Escape.
		// The array has 26 entries, so a type of 26 or more throws and ends that queue through its
		// catch.
		String[] messagetype = { "", "Completion", "Diagnostic", "", "Informational", "Inquiry", "Senders copy", "", "Request", "", "Request with prompting", "", "", "",
				"Notify", "Escape", "", "", "", "", "", "Reply not validity checked", "Reply validity checked", "Reply message default used", "Reply system default used",
				"Reply from system reply list" };
		// The DATE text is stored in this form and parsed back by applyThreshold_AS400 with the
		// same pattern, so the two patterns must stay identical.
		SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
		Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}");

		try {
			QueuedMessage[] msgArr = null;
			String[] msgQueues = null;
			String msgTextMesgQ = "";
			String msgStartEnd = "";
			try {
				// messageQueue is a comma-separated list of queue paths. On any failure the single
				// default queue is used, with msgLimit as far as it was parsed, starting from 1.
				msgQ = (String) as400Props.get("messageQueue");
				msgLimit = Integer.parseInt(as400Props.get("messagesLimit").toString());
				msgQueues = msgQ.split(",");
			} catch (Exception e) {
				msgQueues = new String[] { "/QSYS.LIB/QSYSOPR.MSGQ" }; // default Queue
				e.printStackTrace();
			}
			for (String msgQueue : msgQueues) {
				try {
					MessageQueue mq = new MessageQueue(as400);
					mq.setPath(msgQueue);
					// false lists newest first, so getMessages(0, msgLimit) returns the latest
					// msgLimit messages, for example the newest 100 of 2,000.
					mq.setListDirection(false);
					msgArr = mq.getMessages(0, msgLimit);
					AMLog.serverOut("AS400DataCollector : messagequeue : for resource : " + resourcenameWithId + ", Message queue " + msgQueue + " length "
							+ msgArr.length + "(" + mq.getLength() + ")");
					// The queue is closed before the messages are processed; the loop only reads
					// the QueuedMessage objects already fetched.
					mq.close();
					for (QueuedMessage msg : msgArr) {
						Map<String, Object> p = new HashMap<String, Object>();
						Calendar cal = msg.getDate();
						// msgcount runs across all queues, so IDs stay unique within the stored
						// list.
						msgcount++;
						String msgid = "";
						String type = "";
						String mesg = "";
						String date = "";
						String defReply = "";
						String alertOpt = "";
						String curUser = "";
						String fromJob = "";
						String fromPgm = "";
						String rplySts = "";
						String fName = "";
						int severity = 0;
						p.put("ID", msgcount);
						msgid = msg.getID();
						p.put("MSG_ID", msgid);
						severity = msg.getSeverity();
						p.put("SEVERITY", severity);
						type = messagetype[msg.getType()];
						p.put("TYPE", type);
						mesg = msg.getText();
						try {
							// Single quotes and control characters become spaces, so "can't" is
							// stored as "can t".
							mesg = mesg.replaceAll("'", " ");
							java.util.regex.Matcher matcher = ctrlPattern.matcher(mesg);
							mesg = matcher.replaceAll(" ");
						} catch (Exception e) {
							AMLog.serverErr("AS400DataCollector : messagequeue : for resource : " + resourcenameWithId + ", Problem while removing unwanted chars for message: "
									+ mesg + " due to " + e.getMessage());
						}
						p.put("MESSAGE", mesg);
						date = ft.format(cal.getTime());
						p.put("DATE", date);
						defReply = msg.getDefaultReply();
						p.put("DEFREPLY", defReply);
						alertOpt = msg.getAlertOption();
						p.put("ALERTOPTION", alertOpt);
						curUser = msg.getCurrentUser();
						p.put("CURRENTUSER", curUser);
						fromJob = msg.getFromJobNumber();
						p.put("FROMJOBNUM", fromJob);
						fromPgm = msg.getFromProgram();
						p.put("FROMPGM", fromPgm);
						p.put("MSG_QUEUE", msgQueue);
						rplySts = msg.getReplyStatus();
						p.put("REPLYSTATUS", rplySts);
						fName = msg.getFileName();
						p.put("FILENAME", fName);
						String mesgh = msg.getHelp();
						try {
							mesgh = mesgh.replaceAll("'", " ");
							java.util.regex.Matcher matcher = ctrlPattern.matcher(mesgh);
							mesgh = matcher.replaceAll(" ");
						} catch (Exception e) {
							AMLog.serverErr("AS400DataCollector : messagequeue : for resource : " + resourcenameWithId + ", Problem while removing unwanted chars for message help: "
									+ mesgh + " due to " + e.getMessage());
						}
						p.put("MSGHELP", mesgh);

						// Builds a range text for the log only; msgcount runs over all queues
						// while msgArr.length belongs to the current queue.
						if (msgcount == 1 || msgcount == msgArr.length) { // Since
							// message
							// order
							// is
							// descending.
							msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From " + date : msgStartEnd + " to " + date;
						}
						a.add(p);
					}
				} catch (AS400Exception nomq) {
					// Queue errors are collected with a "# " separator and stored once after the
					// loop; replaceFirst removes the leading separator, so failures A and B are
					// stored as "A# B".
					msgTextMesgQ = msgTextMesgQ + "# " + nomq.getMessage();
					nomq.printStackTrace();
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
			AMLog.serverOut("AS400DataCollector : messagequeue : for resource : " + resourcenameWithId + ", MSG Count :" + msgcount + ", msgStartEnd : " + msgStartEnd);
			// The list is stored even when empty; deletequery then keeps the previous messages in
			// the table.
			data.put("messagequeue", a);

			if (!msgTextMesgQ.isEmpty()) {
				Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ.replaceFirst("# ", ""), collectionTime1);

			}

		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : messagequeue : for resource : " + resourcenameWithId + ", Problem in collecting Message Queue due to error : " + e.getMessage());
			e.printStackTrace();
		} finally {
			as400.disconnectAllServices();
		}
	

		return data;
	}

	/**
	 *
	 * This will process Messages Need Reply
	 *
	 * @param as400
	 * @param data
	 * @param collectionTime1
	 * @param as400Props
	 * @param queries
	 * @param params
	 * @return the data map
	 */
	public Map<String, Object> messageNeedReply(AS400 as400, Map<String, Object> data, long collectionTime1, Map as400Props, List<String> queries, List<List<Object>> params) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");

		List<Map<String, Object>> a = new ArrayList<Map<String, Object>>();
		int msgcount = 0;
		int msgLimit = 1;

		String msgQ = null;
		String hostName = data.get("hostname").toString();
		Integer resid = (Integer) data.get("resourceid");
		String[] messagetype = { "", "Completion", "Diagnostic", "", "Informational", "Inquiry", "Senders copy", "", "Request", "", "Request with prompting", "", "", "",
				"Notify", "Escape", "", "", "", "", "", "Reply not validity checked", "Reply validity checked", "Reply message default used", "Reply system default used",
				"Reply from system reply list" };
		SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
		Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}");

		try {
			QueuedMessage[] msgArr = null;
			String[] msgQueues = null;
			String msgTextMesgQ = "";
			String msgStartEnd = "";
			try {
				msgQ = (String) as400Props.get("messageQueue");
				msgLimit = Integer.parseInt(as400Props.get("messagesLimit").toString());
				msgQueues = msgQ.split(",");
			} catch (Exception e) {
				msgQueues = new String[] { "/QSYS.LIB/QSYSOPR.MSGQ" }; // default Queue
				e.printStackTrace();
			}

			for (String msgQueue : msgQueues) {
				// a queue that cannot be read contributes no messages
				msgArr = new QueuedMessage[0];
				try {
					MessageQueue mq = new MessageQueue(as400);
					mq.setPath(msgQueue);
					mq.setListDirection(false);
					// Only messages needing a reply are selected, plus sender's copies that need
					// one; messages needing no reply are excluded.
					mq.setSelectMessagesNeedReply(true);
					mq.setSelectMessagesNoNeedReply(false);
					mq.setSelectSendersCopyMessagesNeedReply(true);

					msgArr = mq.getMessages(0, msgLimit);

					AMLog.serverOut("AS400 DataCollector : Message queue " + msgQueue + " length for host " + hostName + ":" + msgArr.length + "(" + mq.getLength() + ")");

					mq.close();
				} catch (AS400Exception nomq) {
					msgTextMesgQ = msgTextMesgQ + "# " + nomq.getMessage();
					// Unlike messagequeue, the accumulated error text is stored at each failure,
					// and once more after the loop with the leading separator removed.
					Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ, collectionTime1);
					nomq.printStackTrace();
				} catch (Exception exp) {
					exp.printStackTrace();
				}

				// The loop is outside the per-queue try, so an out-of-range type ends the whole
				// method through its outer catch rather than only this queue.
				for (QueuedMessage msg : msgArr) {
					Map<String, Object> p = new HashMap<String, Object>();
					Calendar cal = msg.getDate();
					msgcount++;
					String msgid = "";
					String type = "";
					String mesg = "";
					String date = "";
					String defReply = "";
					String alertOpt = "";
					String curUser = "";
					String fromJob = "";
					String fromPgm = "";
					String rplySts = "";
					String fName = "";
					int severity = 0;

					p.put("ID", msgcount);
					msgid = msg.getID();
					p.put("MSG_ID", msgid);
					severity = msg.getSeverity();
					p.put("SEVERITY", severity);

					type = messagetype[msg.getType()];
					p.put("TYPE", type);
					mesg = msg.getText();
					try {
						mesg = mesg.replaceAll("'", " ");
						java.util.regex.Matcher matcher = ctrlPattern.matcher(mesg);
						mesg = matcher.replaceAll(" ");
					} catch (Exception e) {
						AMLog.serverErr("AS400 DataCollector : Problem while removing unwanted chars for messageneedreply: " + mesg + " for host " + hostName + " due to "
								+ e.getMessage());
					}

					p.put("MESSAGE", mesg);
					date = ft.format(cal.getTime());
					p.put("DATE", date);
					defReply = msg.getDefaultReply();
					p.put("DEFREPLY", defReply);
					alertOpt = msg.getAlertOption();
					p.put("ALERTOPTION", alertOpt);
					curUser = msg.getCurrentUser();
					p.put("CURRENTUSER", curUser);
					fromJob = msg.getFromJobNumber();
					p.put("FROMJOBNUM", fromJob);
					fromPgm = msg.getFromProgram();
					p.put("FROMPGM", fromPgm);
					p.put("MSG_QUEUE", msgQueue);
					rplySts = msg.getReplyStatus();
					p.put("REPLYSTATUS", rplySts);
					fName = msg.getFileName();
					p.put("FILENAME", fName);
					String mesgh = msg.getHelp();
					try {
						mesgh = mesgh.replaceAll("'", " ");
						java.util.regex.Matcher matcher = ctrlPattern.matcher(mesgh);
						mesgh = matcher.replaceAll(" ");
					} catch (Exception e) {
						AMLog.serverErr("AS400DataCollector : messageNeedReply : for resource : " + resourcenameWithId + ", Problem while removing unwanted chars for messageneedreply help: "
								+ mesgh + " due to " + e.getMessage());
					}
					p.put("MSGHELP", mesgh);

					if (msgcount == 1 || msgcount == msgArr.length) { // Since
																		// message
																		// order
																		// is
																		// descending.
						msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From " + date : msgStartEnd + " to " + date;

					}
					a.add(p);
				}
			}
			AMLog.serverOut("AS400DataCollector : messageNeedReply : for resource : " + resourcenameWithId + ", MSG(Need Reply) Count :" + msgcount + " , msgStartEnd " + msgStartEnd);
			// Stored under the same key as messagequeue, so the threshold step and deletequery
			// need not know which reader ran.
			data.put("messagequeue", a);

			if (!msgTextMesgQ.isEmpty()) {
				Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ.replaceFirst("# ", ""), collectionTime1);

			}
		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : messageNeedReply : for resource : " + resourcenameWithId + ", Problem in collecting Message Need Reply due to error : "
					+ e.getMessage());
			e.printStackTrace();

		} finally {
			as400.disconnectAllServices();
		}
	

		return data;
	}

    /**
     * Lists every subsystem on the host, stops after subsysLimit entries, and for each one stores
     * a display row under subsystem and queues an AM_AS400_SUBSYSTEM insert. A refresh failure is
     * only logged and the getters below are still tried, each with its own fallback.
     */
    public Map<String, Object> subsystem(final AS400 as400, final Map<String, Object> data, final long collectionTime, final Map as400Props, final List<String> queries, final List<List<Object>> params) {
        final String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        int subcount = 0;
        int subsysLimit = 1;
        try {
            final String hostname = (String) data.get("hostname");
            try {
                // Starts at 1, so a missing or invalid subsysLimit keeps only the first subsystem.
                subsysLimit = Integer.parseInt(as400Props.get("subsysLimit").toString());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            final Subsystem[] subList = Subsystem.listAllSubsystems(as400);
            AMLog.serverOut("AS400DataCollector : subsystem : for resource : , Subsystem length : " + subList.length);
            for (final Subsystem sbs : subList) {
                // The check comes before the increment, so a limit of 20 keeps the first 20
                // subsystems in list order, and a limit of 0 keeps none.
                if (subcount == subsysLimit) {
                    break;
                }
                int cur = 0;
                int max = 0;
                try {
                    sbs.refresh();
                }
                catch (Exception ex2) {
                    AMLog.serverOut("AS400DataCollector : subsystem : for resource : , Problem while refreshing Subsystem " + sbs.getName() + " due to Error:" + ex2.getMessage());
                }
                String status = "";
                String name = "";
                String lib = "";
                final Map<String, Object> p = new HashMap<String, Object>();
                ++subcount;
                p.put("ID", subcount);
                try {
                    name = sbs.getName();
                    p.put("SUBNAME", name);
                }
                catch (Exception e) {
                    name = "-";
                    p.put("SUBNAME", name);
                }
                try {
                    lib = sbs.getLibrary();
                    p.put("SUBLIBRARY", lib);
                }
                catch (Exception e) {
                    lib = "_";
                    p.put("SUBLIBRARY", lib);
                }
                try {
                    cur = sbs.getCurrentActiveJobs();
                    // A negative active-job count is stored as 0 in both the map and the row.
                    if (cur < 0) {
                        cur = 0;
                        p.put("ACTIVE_JOBS", cur);
                    }
                    else {
                        p.put("ACTIVE_JOBS", cur);
                    }
                }
                catch (Exception e) {
                    cur = 0;
                    p.put("ACTIVE_JOBS", 0);
                }
                try {
                    // The maximum active jobs value is stored under the TOTAL_STORAGE key, which
                    // the threshold step and the summary tables read for the second job column.
                    max = sbs.getMaximumActiveJobs();
                    if (max < 0) {
                        max = 0;
                        p.put("TOTAL_STORAGE", max);
                    }
                    else {
                        p.put("TOTAL_STORAGE", max);
                    }
                }
                catch (Exception e) {
                    max = 0;
                    p.put("TOTAL_STORAGE", max);
                }
                try {
                    status = sbs.getStatus();
                    // An empty or null status is stored as "-".
                    if (status == null || status.isEmpty()) {
                        status = "-";
                    }
                    p.put("STATUS", status);
                }
                catch (Exception e) {
                    status = "-";
                    p.put("STATUS", status);
                }
                rows.add(p);
                queries.add("insert into AM_AS400_SUBSYSTEM values(?,?,?,?,?,?,?,?)");
                // The row holds the resource id, the running count, name, library, current and
                // maximum jobs, status and collection time.
                params.add(Arrays.asList(data.get("resourceid"), subcount, name, lib, cur, max, status, collectionTime));
            }
            AMLog.serverOut("AS400DataCollector : subsystem : for resource : , SUBSYSTEM Count : " + subcount);
            data.put("subsystem", rows);
        }
        catch (Exception ex3) {
            AMLog.serverOut("AS400DataCollector : subsystem : for resource : , Problem in collecting Subsystem Values due to error : " + ex3.getMessage());
            ex3.printStackTrace();
            return data;
        }
        finally {
            as400.disconnectAllServices();
        }
        return data;
    }

    /**
     * For each subsystem chosen for monitoring under this host, checks that it exists, applies
     * attribute 2833 and RCA, and when it exists refreshes it, stores a display row and queues an
     * update of AM_AS400_SUBSYSTEMMONITORING. Rows go to data under monsubsystem only when at
     * least one monitored subsystem was read.
     */
    public Map<String, Object> monSubsystem(final AS400 as400, final Map<String, Object> data, final long collectionTime, final List<String> queries, final List<List<Object>> params) {
        final String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    	Integer resid = (Integer)data.get("resourceid");
        final AMThresholdApplier apply = new AMThresholdApplier();
        int subcount = 0;
    	ResultSet rs = null;
        try {
            final String hostname = (String) data.get("hostname");
            HashMap<Integer, Map<String, String>> monSubs = new HashMap<Integer, Map<String,String>>();
            // Monitored subsystem children of this host, read into a map numbered from 1.
            String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo " + "where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_Subsystem' and pcm.PARENTID=" + resid;
        	rs = AMConnectionPool.executeQueryStmt(query);
        	while(rs.next()) {
        		subcount++;
        		Map<String, String> subsystem = new HashMap<String, String>();
        		subsystem.put("RESOURCENAME", rs.getString("RESOURCENAME"));
        		subsystem.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
        		subsystem.put("RESOURCEID", rs.getString("RESOURCEID"));
        		subsystem.put("ID", "" + subcount);
        		monSubs.put(subcount, subsystem);
        	}
        	AMConnectionPool.closeStatement(rs);
            
            for (Map<String, String> monSub : monSubs.values()) {
                
                String[] subResName = new String[2];
                String subname = "";
                String libname = "";
                String toRemove = "-";
                String subsystem_name = "";
                int subsystemrid = 0;
                
                subsystem_name = monSub.get("RESOURCENAME");

                try {
                    String marker = ":SUBSYSTEM-";
                    String remainder = "";
                    remainder = subsystem_name.substring(subsystem_name.indexOf(marker)+marker.length())+"";
                    // Resource names end in ":SUBSYSTEM-<name>-<library>"; the split limit of 2
                    // keeps any further dashes in the library, so QINTER-QSYS gives name QINTER
                    // and library QSYS.
                    subResName = remainder.split(toRemove,2);
                }
                catch(Exception e) {                
                    subResName = new String[]{"SUBSYSTEM", "LIBRARY"};
                    AMLog.serverErr("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId 
                            + ", Problem while getting subsystem details by splitting the res name for subsystem : "
                            +subsystem_name + " due to error : "+e.getMessage()+".So setting default " + subResName[0]);
                }

                subname = subResName[0];
                libname = subResName[1];
                
                subsystemrid = Integer.parseInt(monSub.get("RESOURCEID"));
                
                final Subsystem sbs = new Subsystem(as400, libname, subname);
                boolean isExists = true;
                try{
                	isExists = sbs.exists();
                	// An existing subsystem gets 1 for attribute 2833 and a missing one gets 0.
                	if(isExists){
                		apply.applyThreshold(subsystemrid, 2833, 1L, collectionTime);
                	}
                	else {
                    	apply.applyThreshold(subsystemrid, 2833, 0L, collectionTime);
                    	AMLog.serverOut("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId  + ", The Monitored subsystem not exists : " + subsystemrid +" . So considering the subsystem as ended");
                    }
                }
                catch(Exception e) {
                    AMLog.serverErr("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId  + ", Problem in retrieving Subsystem Details of the Monitored subsystem  : " + subsystemrid + " due to Error: "+e.getMessage());
                    // Host-side errors mark the subsystem unavailable with the message; any other
                    // exception leaves availability unchanged. isExists then stays true, so the
                    // details below are still attempted.
                    if(e instanceof AS400Exception || e instanceof AS400SecurityException || e instanceof ObjectDoesNotExistException) {
                        apply.applyThreshold(subsystemrid, 2833, 0L, collectionTime, "Error:"+e.getMessage());
                    }
                    else {
                        e.printStackTrace();
                    }
                }
                // RCA runs for every monitored subsystem, whatever the existence check returned.
                new AMRCAnalyser().applyRCA(subsystemrid, 2828,collectionTime);
                
                // subcount already equals the number of rows read, so display IDs continue from
                // there: with three monitored subsystems the rows get IDs 4, 5 and 6.
                ++subcount;
                if (isExists) {
                	try {
                		sbs.refresh();
                	}
                	catch (Exception ex2) {
                		 AMLog.serverErr("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId  + ", Problem while refreshing Subsystem " + subsystem_name + ", Error:" + ex2.getMessage());
                	}
                    String sts = "";
                    String name = "";
                    int cur = 0;
                    int max = 0;
                    final Map<String, Object> p = new HashMap<String, Object>();
                    p.put("ID", subcount);
                    try {
                        name = sbs.getName();
                        p.put("SUBNAME", name);
                    }
                    catch (Exception e) {
                        p.put("SUBNAME", "-");
                    }
                    try {
                        p.put("SUBLIBRARY", sbs.getLibrary());
                    }
                    catch (Exception e) {
                        p.put("SUBLIBRARY", "-");
                    }
                    try {
                        cur = sbs.getCurrentActiveJobs();
                        // A negative current count is shown as 0 while cur keeps the raw value for
                        // the update.
                        if (cur < 0) {
                            p.put("ACTIVE_JOBS", 0);
                        }
                        else {
                            p.put("ACTIVE_JOBS", cur);
                        }
                    }
                    catch (Exception e) {
                        cur = 0;
                        p.put("ACTIVE_JOBS", 0);
                    }
                    try {
                        max = sbs.getMaximumActiveJobs();
                        if (max < 0) {
                            max = 0;
                            p.put("TOTAL_STORAGE", 0);
                        }
                        else {
                            p.put("TOTAL_STORAGE", max);
                        }
                    }
                    catch (Exception e) {
                        max = 0;
                        p.put("TOTAL_STORAGE", 0);
                    }
                    try {
                        sts = sbs.getStatus();
                        if (sts == null || sts.isEmpty()) {
                            sts = "-";
                        }
                        p.put("STATUS", sts);
                    }
                    catch (Exception e) {
                        sts = "-";
                        p.put("STATUS", sts);
                    }
                    rows.add(p);
                    // Updates the monitored subsystem row in place instead of inserting a new one.
                    if(subsystemrid!=-1) {
                        queries.add("update AM_AS400_SUBSYSTEMMONITORING set ACTIVE_JOBS  = ? , TOTAL_STORAGE = ?, STATUS =?, COLLECTIONTIME = ? where RESOURCEID = ?");
                        params.add(Arrays.asList(cur, max, sts, collectionTime, subsystemrid));
                    }
                }
            }
            AMLog.serverOut("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId  + ", Monitored SUBSYSTEM Count : " + subcount);
            if(subcount > 0) {
            data.put("monsubsystem", rows);
            }
        }
        catch (Exception ex) {
            AMLog.serverErr("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId + ", Problem in collecting Subsystem Values due to error : " + ex.getMessage());
            ex.printStackTrace();
            return data;
        }
        finally {
            as400.disconnectAllServices();
            AMConnectionPool.closeStatement(rs);
        }
        return data;
    }

    /**
     * Lists spooled files of all users created since shortly before the newest creation date
     * already stored, sorted descending on field 6, up to spoolLimit. For each file it queues an
     * AM_AS400_SPOOL insert and keeps a display row under spooledfile.
     */
    public Map<String, Object> spooledfile(final AS400 as400, final Map<String, Object> data, final long collectionTime, final Map as400Props, final List<String> queries, final List<List<Object>> params) {
        final String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
        int splcount = 0;
        int spoolLimit = 1;
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        SpooledFileOpenList list = null;
        final SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
        Calendar lastTime = Calendar.getInstance();
        boolean lastMonTimeAvail = false;
        ResultSet rs = null;
        try {
            final String hostname = (String) data.get("hostname");
            String lastSplDate = "";
            try {
                spoolLimit = Integer.parseInt(as400Props.get("spoolLimit").toString());
                // The MAX of the stored DATE_CREATED text is parsed with the display pattern and
                // moved back one minute, so files from the minute before the last stored one are
                // listed again; a stored 10:15:30 starts the filter at 10:14:30. With no stored
                // rows no creation filter is set.
                String query = "select MAX(DATE_CREATED) as DATE from AM_AS400_SPOOL where RESOURCEID = "+data.get("resourceid");
                rs = AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                lastSplDate = rs.getString("DATE");
                if(lastSplDate!=null){
                	lastTime.setTime(ft.parse(lastSplDate));
                	lastTime.add(Calendar.MINUTE, -1);
                	lastMonTimeAvail = true;
                }
                }
            }
            catch (Exception ex) {
            	// A failure leaves the creation filter off and spoolLimit as far as it was parsed.
            	ex.printStackTrace();
            }finally {
            	AMConnectionPool.closeStatement(rs);
            }
            list = new SpooledFileOpenList(as400);
            list.setFilterUsers(new String[] { "*ALL" });
            if(lastMonTimeAvail){
                list.setFilterCreationDate(lastTime.getTime(), null);
            }
            list.addSortField(6, false);
            list.open();
            list.setFormat("OSPL0200");
            AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId  + " , SpoolFile List filter starts from " + lastSplDate);
            // At most spoolLimit items are read from the front of the sorted list.
            final Object[] items = list.getItems(0, spoolLimit);
            String splStartEnd = "";
            for (final Object obj : items) {
                final Map<String, Object> p = new HashMap<String, Object>();
                ++splcount;
                final SpooledFileListItem item = (SpooledFileListItem)obj;
                String name = "";
                String jobName = "";
                String jobUser = "";
                String status = "";
                String printerName = "";
                String date = "";
                int number = 0;
                int totPages = 0;
                name = item.getName();
                number = item.getNumber();
                jobName = item.getJobName();
                final String jobNumber = item.getJobNumber();
                jobUser = item.getJobUser();
                status = item.getStatus();
                totPages = item.getTotalPages();
                printerName = item.getPrinterName();
                p.put("ID", splcount);
                p.put("NAME", name);
                p.put("NUMBER", number);
                p.put("JOB_NAME", jobName);
                p.put("JOB_NUMBER", jobNumber);
                p.put("JOB_OWNER", jobUser);
                p.put("STATUS", status);
                p.put("TOTAL_PAGES", totPages);
                p.put("PRINTER_NAME", printerName);
                // Formatted with the same pattern that the next poll parses back for the creation
                // filter.
                date = ft.format(item.getCreationDate());
                p.put("DATE_CREATED", date);
                // Range text for the log only, from the first item and the item whose count equals
                // the list length.
                if (splcount == 1 || splcount == items.length) {
                    splStartEnd = (splStartEnd.isEmpty() ? ("Spooled files created From " + date) : (splStartEnd + " to " + date));
                }
                rows.add(p);
                queries.add("insert into AM_AS400_SPOOL values(?,?,?,?,?,?,?,?,?,?,?,?)");
                // The job number is parsed as a long, so it must be numeric; the formatted
                // creation date is stored as text in the last column.
                params.add(Arrays.asList(data.get("resourceid"), splcount, name, number, jobName, Long.parseLong(jobNumber), jobUser, status, totPages, collectionTime, printerName, p.get("DATE_CREATED")));
            }
            AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId  + ", SPOOL Count : " + splcount + ", splStartEnd : " + splStartEnd);
            data.put("spooledfile", rows);
        }
        catch (Exception ex2) {
            AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId + ", Problem in collecting Spooled file Values of spoolcount " + splcount + " due to error : " + ex2.getMessage());
            ex2.printStackTrace();
            return data;
        }
        finally {
            try {
                // list is null if setup failed before it was built; the exception from close is
                // caught here too.
                list.close();
            }
            catch (Exception e2) {
                AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId + ", Problem in closing spooledfileopenlist due to error :" + e2.getMessage());
            }
            as400.disconnectAllServices();
        }
        return data;
    }

	/**
	 * Opens the printer list synchronously and reads up to printerLimit printers, storing each
	 * printer's device, writer job, spooled file and output queue attributes in a display row and
	 * queueing an AM_AS400_PRINTER insert. Each attribute read has its own fallback, so one
	 * failing attribute gives "-" or 0 without losing the printer.
	 */
	public Map<String,Object> printerdetails(AS400 as400, Map<String, Object> data,long collectionTime1,Map as400Props, List<String> queries,List<List<Object>> params )
	{
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
		
		List<Map<String, Object>> rows = null;
		Map<String, Object> p = null;       
		rows = new ArrayList();
		
		data.get("hostname").toString();
		
		PrinterList printerlist = null;
		int pextcount = 0;
		String startedBy = "";
		int printer_limit=1;
		
		try
		{
			try
			{
				// Starts at 1; a missing or invalid printerLimit keeps one printer.
				printer_limit = Integer.parseInt(as400Props.get("printerLimit").toString());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				
			}
		
		printerlist = new PrinterList(as400);

		// The list is opened synchronously, so it is fully built before size and getObjects are
		// used below.
		printerlist.openSynchronously();
			
		String print_output_queue;
		
		    // Device status codes mapped to labels; a code not in this map gives a null status.
		    HashMap<Integer,String> devsts = new HashMap<Integer,String>();
	       	devsts.put(0,"VARIED OFF");
		    devsts.put(10,"VARY OFF PENDING");
		    devsts.put(20,"VARY ON PENDING");
		    devsts.put(30,"VARIED ON");
		    devsts.put(40,"CONNECT PENDING");
		    devsts.put(60,"ACTIVE");
		    devsts.put(66,"ACTIVE WRITER");
		    devsts.put(70,"HELD");
		    devsts.put(75,"POWERED OFF");
		    devsts.put(80,"RECOVERY PENDING");
		    devsts.put(90,"RECOVERY CANCELED");
		    devsts.put(100,"FAILED");
		    devsts.put(106,"FAILED WRITER");
		    devsts.put(110,"BEING SERVICED");
		    devsts.put(111,"DAMAGED");
		    devsts.put(112,"LOCKED");
		 		    
		    devsts.put(113,"UNKNOWN");		  
		// Loop through the list of printers.
		AMLog.serverOut("AS400DataCollector : printerdetails : for resource : "+resourcenameWithId+", Printer List length :"+printerlist.size());
		// pextcount is checked before each printer: with printerLimit 5 the fifth printer is the
		// last read, and a limit of 0 reads none.
		for (Enumeration list = printerlist.getObjects(); list.hasMoreElements() && pextcount!=printer_limit ; ) 
	    {
			
			p=new HashMap();		
			pextcount= pextcount+1;
			
			String devName ="";
			String devClass = "";
			String devType = "";
			String status = "";
			String jobName = "";
			String jobNumber = "";
			String jobStatus = "";
			String splFileName = "";
			String oqName = "";
			String qsts = "";			
			

		    // Get next PrintObject object.
		    PrintObject printer = (PrintObject)(list.nextElement());
		    // Refreshes the printer's attributes from the host before any of them is read.
		    printer.update();
		    // This read is not wrapped in its own try, so a failure here leaves the loop through
		    // the method's catch and ends printer collection.
		    print_output_queue = (String)printer.getStringAttribute(-6);

		    try
		    {
		    	devName = (String) printer.getStringAttribute(89);
		    	p.put("DEVICE_NAME",devName);
		    }
		    catch(Exception ex)
		    {
		    	devName = "-";
		    	p.put("DEVICE_NAME","-");
		    }

		    try
		    {
		    	int dev_status = (Integer)printer.getIntegerAttribute(199);
		    	status = devsts.get(dev_status);
		    	p.put("STATUS",status);		    
		    }
		    catch(Exception ex)
		    {
		    	status = "-";
		    	p.put("STATUS","-");		    
		    }

		    try
		    {
		    	jobName = (String) printer.getStringAttribute(121);
		    	p.put("JOB_NAME",jobName);
		    }
		    catch(Exception ex)
		    {
		    	jobName = "-";
		    	p.put("JOB_NAME","-");
		    }

		    try
		    {
		    	jobNumber = (String) printer.getStringAttribute(122);
		    	p.put("JOB_NUMBER",jobNumber);
		    }
		    catch(Exception ex)
		    {
		    	// "0" keeps the later Long.parseLong working when the job number cannot be read.
		    	jobNumber = "0";
		    	p.put("JOB_NUMBER",0);
		    }

		    try
		    {
		    	jobStatus = (String) printer.getStringAttribute(123);
		    	p.put("JOB_STATUS",jobStatus);
		    }
		    catch(Exception ex)
		    {
		    	jobStatus = "-";
		    	p.put("JOB_STATUS","-");
		    }		    

		    int totPages = 0;
		    
		    try
		    {
		    	totPages = printer.getIntegerAttribute(111);
		    	p.put("TOTAL_PAGES",totPages);		    
		    }
		    catch(Exception ex)
		    {
		    	totPages = 0;
		    	p.put("TOTAL_PAGES",0);		    
		    }

		    try
		    {
		    	splFileName = (String) printer.getStringAttribute(104);
		    	p.put("SPOOLED_FILE_NAME",splFileName);
		    }
		    catch(Exception ex)
		    {
		    	splFileName = "-";
		    	p.put("SPOOLED_FILE_NAME","-");
		    }

		    int splfnum = 0;
		    
		    try
		    {
		    	splfnum = printer.getIntegerAttribute(105);
		    	p.put("SPOOLED_FILE_NUMBER",splfnum);		    
		    }
		    catch(Exception ex)
		    {
		    	splfnum = 0;
		    	p.put("SPOOLED_FILE_NUMBER",0);		    
		    }		    

		    int splfsz = 0;
		    
		    try
		    {
		    	int splsz = printer.getIntegerAttribute(310);
		    	int splszmultiplier = printer.getIntegerAttribute(311);
		    	// The stored size is the size value times its multiplier, so 12 and 4096 give
		    	// 49,152.
		    	splfsz = splsz * splszmultiplier;
		    	p.put("SPOOLED_FILE_SIZE",splfsz);		    
		    }
		    catch(Exception ex)
		    {
		    	splfsz = 0;
		    	p.put("SPOOLED_FILE_SIZE",0);		    
		    }

		    try
		    {
               
                // For a path such as /QSYS.LIB/PRTLIB.LIB/PRT01.OUTQ the part between the last
                // slash and the last dot, PRT01, is kept; a value without a slash is kept whole.
                oqName= ( print_output_queue.indexOf("/") != -1) ? print_output_queue.substring(print_output_queue.lastIndexOf("/") + 1,print_output_queue.lastIndexOf("."))  : print_output_queue;
		    	p.put("OUTPUT_QUEUE_NAME",oqName);
		    }
		    catch(Exception ex)
		    {
		    	oqName = "-";
		    	p.put("OUTPUT_QUEUE_NAME","-");
		    }
		    
		    try
		    {
		    	qsts = (String) printer.getStringAttribute(75);
				p.put("OUTPUT_QUEUE_STATUS",qsts);		    
			}
		    catch(Exception ex)
		    {
		    	qsts = "-";
		    	p.put("OUTPUT_QUEUE_STATUS","-");		    
		    }

		    try
		    {
		    	devClass = (String) printer.getStringAttribute(38);
		    	p.put("DEVICE_CLASS",devClass);
		    }
		    catch(Exception ex)
		    {
		    	devClass = "-";
		    	p.put("DEVICE_CLASS","-");
		    }

		    try
		    {
		    	devType = (String) printer.getStringAttribute(65);
		    	p.put("DEVICE_TYPE",devType);
		    }
		    catch(Exception ex)
		    {
		    	devType = "-";
		    	p.put("DEVICE_TYPE","-");
		    }

		    try
		    {
		    	startedBy = (String) printer.getStringAttribute(197);
		    	p.put("STARTED_BY",startedBy);
		    }
		    catch(Exception ex)
		    {
		    	startedBy = "-";
		    	p.put("STARTED_BY","-");
		    }

				
			rows.add(p);
			String queryString = "insert into AM_AS400_PRINTER values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			queries.add(queryString);
			// The job number must parse as a long; the remaining values are stored as read or as
			// their fallbacks.
			params.add(Arrays.asList(data.get("resourceid"),devName,status,jobName,Long.parseLong(jobNumber),jobStatus,totPages,splFileName,splfnum,splfsz,oqName,qsts,collectionTime1,devClass,devType,startedBy));
			
	    }
		
		data.put("printerdetails", rows);
		AMLog.serverOut("AS400DataCollector : printerdetails : for resource : "+resourcenameWithId+", PRINTER Count : "+ pextcount);
		}
		catch ( AS400Exception as400Ex )
		{
			// Host errors are logged without a stack trace; rows gathered before the failure stay
			// only in the local list and are not stored in data.
			AMLog.serverErr("AS400DataCollector : printerdetails : for resource : "+resourcenameWithId+", Problem in collecting Printer Details due to AS400Exception : "+as400Ex.getMessage());
		}
		catch ( Exception e )
		{
			AMLog.serverErr("AS400DataCollector : printerdetails : for resource : "+resourcenameWithId+", Problem in collecting Printer Details due to error : "+e.getMessage());
		 	e.printStackTrace();
			}
		finally 
		{
			try
			{
			// printerlist is null if it could not be created; that exception is caught here as
			// well.
			printerlist.close();
			}
			catch(Exception ex){
				AMLog.serverErr("AS400DataCollector : printerdetails : for resource : "+resourcenameWithId+", Problem in closing printerlist due to error :"+ex.getMessage());}
			as400.disconnectAllServices();
		}	
	return data;
	}

	/**
	 * Reads history log messages newer than the last stored one, filtered by the configured types,
	 * ids and severity and limited to hisLogLimit, into historylog. If the history log object does
	 * not exist on the host, it reads the alternate queue named by hisLogMessageQueue instead.
	 * HST_LAST_MSG carries the last stored time to the threshold step, which only evaluates
	 * messages after it.
	 */
	public Map<String, Object> historyLog(AS400 as400, Map<String, Object> data, long collectionTime1, Map as400Props) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
		
		List<Map<String, Object>> rows = null;
		Map<String, Object> p = null;
		rows = new ArrayList();
		int hlCount = 0; //No of messages added to appmanager from the history.
		
		// History log limit
		int hlLimit = 1;
		data.get("hostname").toString();
		Integer resid = (Integer) data.get("resourceid");
		String query = "";
		String lastMsg = "";
		String optMsgQ = "";
		String msgTextHisLog = "";
		ResultSet rs = null;
		// The same type label table as messagequeue, indexed by getType.
		String messagetype[] = new String[] { "", "Completion", "Diagnostic", "", "Informational", "Inquiry", "Senders copy", "", "Request", "", "Request with prompting", "", "", "", "Notify", "Escape", "", "", "", "", "", "Reply not validity checked", "Reply validity checked", "Reply message default used", "Reply system default used", "Reply from system reply list" };
		SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
		// Time-of-day form used for the starting filter.
		SimpleDateFormat time =  new SimpleDateFormat("HHmmss");
		Calendar lastTime = Calendar.getInstance();
		Pattern blankPattern = Pattern.compile("\\s+");
		Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}");
		boolean lastMonTimeAvail = false;
		boolean objectExist = true;
		try {
			String msgStartEnd = "";
			QueuedMessage[] hlmsgArr = null;
			// getting the time of the last collected message for the resource
			try {
				// The MAX of the stored DATE is parsed and moved back one minute for the filter.
				// No stored rows, or a failure, sets lastMsg to a fixed early value, so every
				// fetched message counts as new in the threshold step.
				query = "select MAX(DATE) as DATE from AM_AS400_HISTORYLOGS where RESOURCEID = " + resid;
				rs = (ResultSet) AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					lastMsg = rs.getString("DATE");
					if (lastMsg != null)
					{
					lastTime.setTime(ft.parse(rs.getString("DATE")));
					lastTime.add(Calendar.MINUTE, -1);
					lastMonTimeAvail =true;
					}
					else
					{
						lastMsg ="01/01/00 00:01:01";
					}
				}
			}
			catch (Exception ex) {
				lastMsg ="01/01/00 00:01:01";
				AMLog.serverOut("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Problem in getting the time of last message in Historylog collected  : "+ex.getMessage());
				ex.printStackTrace();
			}
			// Stored as text; the threshold step parses it with the same pattern.
			data.put("HST_LAST_MSG",lastMsg);
			try {
				// The limit and the three filter properties must all exist; if one is missing, the
				// generic catch below logs it and hlmsgArr stays null.
				hlLimit = Integer.parseInt(as400Props.get("hisLogLimit").toString());
				String hisLogMessageTypes = "";
				String hisLogMessageIds = "";
				String hisLogMessageSev = ""; // Message severity from history log message
				hisLogMessageTypes = as400Props.get("hisLogMessageTypes").toString();
				hisLogMessageIds = as400Props.get("hisLogMessageIds").toString();
				hisLogMessageSev = as400Props.get("hisLogMessageSev").toString();
				HistoryLog hl = new HistoryLog(as400);

				if(lastMonTimeAvail)
				try {
					String stTime = time.format(lastTime.getTime());
					// The start is given as *CURRENT plus the time of day, so a stored 10:15:30
					// gives 101430. The filter is set only when a stored time exists.
					hl.setStartingDate("*CURRENT",stTime);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
						if(!hisLogMessageTypes.equals("none")) //If it is None nothing should get omitted
						{
							// The lists are comma separated and trimmed; list indicator 1 is
							// passed with each list.
							String[] msgTypes = hisLogMessageTypes.trim().split(",");
							hl.setMessageTypes(msgTypes);
							hl.setMessageTypeListIndicator(1);
						}
						if(!hisLogMessageIds.equals("none")) //If it is None - nothing should get omitted.
						{	hl.setMessageIDs(hisLogMessageIds.trim().split(","));
							hl.setMessageIDsListIndicator(1);
						}			
	                    // The severity property must be numeric; a failure here is printed and the
	                    // filters set so far remain.
	                    hl.setMessageSeverity(Integer.parseInt(hisLogMessageSev)); //setting message severity from history log message
					}catch(Exception ex) {	ex.printStackTrace();}
					
				// At most hlLimit messages are returned.
				hlmsgArr = hl.getMessages(0, hlLimit);
				AMLog.serverOut("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", History Log length :"+ hlmsgArr.length+ "(" + hl.getLength()+ "). Omitted types#ids " + hisLogMessageTypes + " # " + hisLogMessageIds+".Last message timestamp "+lastMsg);
				hl.close();
			} 
			catch (ObjectDoesNotExistException notFound){
				// A missing history log object switches to the alternate queue below, and its
				// message becomes the status text for the historylog message type.
				objectExist = false;
				msgTextHisLog = notFound.getMessage();
				AMLog.serverErr("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Problem in creating History Log object due to AS400 Exception - ObjectDoesNotExistException : "+notFound.getMessage());
				}
			
			catch (Exception exp) {
				AMLog.serverErr("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Problem in creating History Log object due to error : "+exp.getMessage());
				exp.printStackTrace();
				
			}
			if (objectExist) {
				for (QueuedMessage hlMsg : hlmsgArr) {
					p=new HashMap();
					Calendar cal = hlMsg.getDate();
					hlCount++;
					p.put("ID", hlCount);
					p.put("MSG_ID", hlMsg.getID());
					p.put("SEVERITY", hlMsg.getSeverity());

					String type = "";
					type = messagetype[hlMsg.getType()];
					p.put("TYPE", type);
					String mesg= hlMsg.getText();
					try{
						// Each text is cleaned: " X" becomes a space, quotes become spaces, each
						// whitespace run becomes one space and control characters become spaces,
						// so two spaces and a tab between words become one space.
						mesg= mesg.replace(" X", " ");
						mesg= mesg.replaceAll("'", " ");
						Matcher matcher = blankPattern.matcher(mesg);
						mesg = matcher.replaceAll(" ");
						matcher = ctrlPattern.matcher(mesg);
						mesg = matcher.replaceAll(" ");
					}catch(Exception ex){AMLog.serverErr("AS400DataCollector : historyLog : for resource : " +resourcenameWithId +" , Problem while removing unwanted chars for hlog message: "+mesg+" due to "+ex.getMessage());}
					p.put("MESSAGE", mesg);
					
					String date= ft.format(cal.getTime());
					p.put("DATE", date);
					
					// Range text for the log only.
					if(hlCount==1 || hlCount==hlmsgArr.length)
						msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From "+date:msgStartEnd+" to "+date;					
					
					rows.add(p);
				}
				data.put("historylog", rows);
				// "no" records that the real history log was read.
				data.put("OptionalMsgQ", "no");
			}
			else if(as400Props.containsKey("hisLogMessageQueue")){
				try{
					int msgQueLen = 0;
					optMsgQ = (String) as400Props.get("hisLogMessageQueue");
					// "none" means no alternate queue; the status message for the historylog type
					// is then stored instead.
					if(!optMsgQ.equals("none")){
						MessageQueue mq = new MessageQueue(as400);
						mq.setPath(optMsgQ);
						mq.setListDirection(false); //false to get the latest messages
						// Newest first, at most hlLimit messages, like the message queue reader.
						hlmsgArr = mq.getMessages(0, hlLimit);
						msgQueLen = mq.getLength(); //getting the messages pool length
						AMLog.serverOut("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Alternate(History Log) Message queue: "+optMsgQ +" length : "+ hlmsgArr.length+"(" + msgQueLen+")");
						mq.close();
						// An empty queue leaves historylog unset, so the threshold step skips it.
						if(msgQueLen>0){
							for (QueuedMessage hlMsg : hlmsgArr) {
								p=new HashMap();
								Calendar cal = hlMsg.getDate();
								hlCount++;
								p.put("ID", hlCount);
								p.put("MSG_ID", hlMsg.getID());
								p.put("SEVERITY", hlMsg.getSeverity());
			
								String type = "";
								type = messagetype[hlMsg.getType()];
								p.put("TYPE", type);
								String mesg= hlMsg.getText();
								// Only quotes are replaced for the alternate queue's texts.
								mesg= mesg.replace("'", " ");
								p.put("MESSAGE", mesg);
								String date= ft.format(cal.getTime());
								p.put("DATE", date);
								
								if(hlCount==1 || hlCount==hlmsgArr.length)
									msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From "+date:msgStartEnd+" to "+date;
								
								rows.add(p);								
							}
							data.put("historylog", rows);							
						}						
					}
					else{						
						Constants.updateMessages(resid,1,"as400_historylog",msgTextHisLog,collectionTime1);
						}
					// Records which queue served as the history source.
					data.put("OptionalMsgQ", optMsgQ);
				}
				catch(AS400Exception nomq){
					// The queue read failed; its message is stored as the historylog status text.
					msgTextHisLog = nomq.getMessage();
					Constants.updateMessages(resid,1,"as400_historylog",msgTextHisLog,collectionTime1);
					nomq.printStackTrace();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			AMLog.serverOut("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Message Count from message queue(used instead of hislog if any): "+optMsgQ +" count:"+ hlCount + " objectExist "+objectExist+", msgStartEnd : "+msgStartEnd);			
		} catch (Exception e) {	
			AMLog.serverErr("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Problem in collecting History Log due to error : "+e.getMessage());
				e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			as400.disconnectAllServices();
		}

		return data;
	}

    /**
     * For each data queue chosen for monitoring under this host, checks that it exists and merges
     * its queue and object attributes. It derives size in units of 1024, minutes since last change
     * and fill percentages, then adds a row to a prepared batch and the merged map to
     * mondataqueuedetails. Missing queues and queues raising host errors go to
     * dataqueuesfailedtomon, which applyThreshold_AS400 turns into the resource's error message.
     */
    public Map<String, Object> monDataQueueDetails(final AS400 destinationAS400, final Map<String, Object> propagatedMap, final long startTime) {
        final String resourcenameWithId = propagatedMap.get("hostname") + "_" + propagatedMap.get("resourceid");
        ResultSet data = null;
        List<String> queries = null;
        PreparedStatement monQueuesinsertionStmt = null;
        final List<Map<String, Object>> dataQueueslist = new ArrayList<Map<String, Object>>();
        final List<Map<String, String>> failedtomonDataQueuesList = new ArrayList<Map<String, String>>();
        int monqueuecount = 0;
        new AMThresholdApplier();
        int queuerid = 0;
        try {
            final String hostname = (String) propagatedMap.get("hostname");
            final Integer resid = (Integer) propagatedMap.get("resourceid");
            queries = new ArrayList<String>();
            //          And fetching all mappings in the table for this host 
            final HashMap<Integer, Map<String, String>> monitoredQueueList = new HashMap<Integer, Map<String, String>>();
            // Monitored data queue children of this host, numbered from 1.
            String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_DTAQ' and pcm.PARENTID=" + resid;
            data = AMConnectionPool.executeQueryStmt(query);
            while (data.next()) {
                ++monqueuecount;
                final Map<String, String> queueMap = new HashMap<String, String>();
                queueMap.put("RESOURCENAME", data.getString("RESOURCENAME"));
                queueMap.put("DISPLAYNAME", data.getString("DISPLAYNAME"));
                queueMap.put("RESOURCEID", data.getString("RESOURCEID"));
                queueMap.put("ID", "" + monqueuecount);
                monitoredQueueList.put(monqueuecount, queueMap);
            }
            AMConnectionPool.closeStatement(data);
            final String insertMonQueues = "insert into AM_AS400_MONITOREDDATAQUEUES values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The statement is prepared only when there is something to insert; the batch call
            // checks for null.
            if (monqueuecount > 0) {
                monQueuesinsertionStmt = AMConnectionPool.getPreparedStatement(insertMonQueues);
            }
            for (final Map<String, String> map : monitoredQueueList.values()) {
                String qName[] = new String[2];
                String queuename = "";
                String libname = "";
                final String toRemove = "-";
                String queue_name = "";
                String disp_name = "";
                queue_name = map.get("RESOURCENAME");
                disp_name = map.get("DISPLAYNAME");
                try {
                    final String prefix = ":DTAQ-";
                    String resPart = "";
                    resPart = "" + queue_name.substring(queue_name.indexOf(prefix) + prefix.length());
                    // Resource names end in ":DTAQ-<queue>-<library>"; the split limit of 2 keeps
                    // any further dashes in the library, so ORDERS-APPLIB gives queue ORDERS and
                    // library APPLIB.
                    qName = resPart.split(toRemove, 2);
                } catch (final Exception e) {
                    qName = new String[] { "QUEUENAME", "LIBRARY" };
                    AMLog.serverErr("AS400DataCollector : monDataQueueDetails : for resource : " + resourcenameWithId + ", Problem while getting dataqueue details by splitting the res name for data queue : " + queue_name + " due to error : " + e.getMessage() + ".So setting default " + qName[0]);
                }
                queuename = qName[0];
                libname = qName[1];
                queuerid = Integer.parseInt(map.get("RESOURCEID"));
                try {
                    Calendar dtaqChangeDate = Calendar.getInstance();
                    Calendar as400Date = null;
                    if (AS400Util.isObjectExists(destinationAS400, queuename, libname, "DTAQ")) {
                        final Map<String, Object> dta_q = AS400Util.getDataQueueAttributes(destinationAS400, queuename, libname);
                        final Map<String, Object> as400ObjectAttr = AS400Util.getAs400ObjectAttributes(destinationAS400, queuename, libname, "DTAQ");
                        final Map<String, Object> monDtaqObjectAttributes = new HashMap<String, Object>();
                        // Object attributes are added second, so on a shared key they replace the
                        // data queue attribute.
                        monDtaqObjectAttributes.putAll(dta_q);
                        monDtaqObjectAttributes.putAll(as400ObjectAttr);
                        long size = -1L;
                        long entriesAllocated = 0L;
                        long maxEntries = 0L;
                        long currEntries = 0L;
                        long currEntriesPer = 0L;
                        long allocatedEntriesPer = 0L;
                        long lastchange = 0L;
                        long startEntries = 0L;
                        try {
                            // A positive OBJECT_SIZE is divided by 1024. LAST_CHANGED is the
                            // minutes between host time and the change date, so 7,200,000 ms gives
                            // 120. A failure sets size to -1, and lastchange keeps whatever it
                            // reached.
                            dtaqChangeDate.setTime((Date) monDtaqObjectAttributes.get("CHANGE_DATE"));
                            size = Long.parseLong("" + monDtaqObjectAttributes.get("OBJECT_SIZE"));
                            if (size > 0L) {
                                size /= 1024L;
                            }
                            as400Date = AS400Util.getAS400ServerTime(destinationAS400);
                            lastchange = as400Date.getTimeInMillis() - dtaqChangeDate.getTimeInMillis();
                            lastchange = new BigDecimal(lastchange).divide(new BigDecimal(60000), 2, RoundingMode.HALF_UP).longValue();
                        } catch (final Exception es) {
                            size = -1L;
                            es.printStackTrace();
                        }
                        try {
                            entriesAllocated = Long.parseLong("" + monDtaqObjectAttributes.get("ENTRIES_ALLOCATED"));
                            maxEntries = Long.parseLong("" + monDtaqObjectAttributes.get("MAX_ENTRIES"));
                            currEntries = Long.parseLong("" + monDtaqObjectAttributes.get("MESSAGES"));
                            startEntries = Long.parseLong("" + monDtaqObjectAttributes.get("INITIAL_ENTRIES"));
                            // Integer percentages of current entries against MAX_ENTRIES and
                            // ENTRIES_ALLOCATED, so 250, 1000 and 500 give 25 and 50. With no
                            // current entries both stay 0; a zero divisor or an unparsable value
                            // sets both to -1 through the catch.
                            if (currEntries > 0L) {
                                currEntriesPer = currEntries * 100L / maxEntries;
                                allocatedEntriesPer = currEntries * 100L / entriesAllocated;
                            }
                        } catch (final Exception ex13) {
                            allocatedEntriesPer = -1L;
                            currEntriesPer = -1L;
                            ex13.printStackTrace();
                        }
                        monDtaqObjectAttributes.put("OBJECT_SIZE", size);
                        monDtaqObjectAttributes.put("LAST_CHANGED", lastchange);
                        monDtaqObjectAttributes.put("ENTRIES_ALLOCATED_UTIL", allocatedEntriesPer);
                        monDtaqObjectAttributes.put("CURRENT_ENTRIES_PER", currEntriesPer);
                        dataQueueslist.add(monDtaqObjectAttributes);
                        // Column order of AM_AS400_MONITOREDDATAQUEUES: id, queue, library, object
                        // type, path, sequence, minutes since change, size, entry counts,
                        // max-entries text, description, the two percentages and collection time.
                        monQueuesinsertionStmt.setLong(1, queuerid);
                        monQueuesinsertionStmt.setString(2, queuename);
                        monQueuesinsertionStmt.setString(3, libname);
                        monQueuesinsertionStmt.setString(4, "DTAQ");
                        monQueuesinsertionStmt.setString(5, (String) monDtaqObjectAttributes.get("IFSPATH"));
                        monQueuesinsertionStmt.setString(6, (String) monDtaqObjectAttributes.get("SEQUENCE"));
                        monQueuesinsertionStmt.setLong(7, lastchange);
                        monQueuesinsertionStmt.setLong(8, size);
                        monQueuesinsertionStmt.setLong(9, currEntries);
                        monQueuesinsertionStmt.setLong(10, entriesAllocated);
                        monQueuesinsertionStmt.setLong(11, startEntries);
                        monQueuesinsertionStmt.setLong(12, maxEntries);
                        monQueuesinsertionStmt.setString(13, (String) monDtaqObjectAttributes.get("MAX_ENTRIES_SPECIFIED"));
                        // The description is escaped with addEscapeSequence before it is stored.
                        monQueuesinsertionStmt.setString(14, DBQueryUtil.addEscapeSequence((String) monDtaqObjectAttributes.get("DESCRIPTION")));
                        monQueuesinsertionStmt.setLong(15, allocatedEntriesPer);
                        monQueuesinsertionStmt.setLong(16, currEntriesPer);
                        monQueuesinsertionStmt.setLong(17, startTime);
                        monQueuesinsertionStmt.addBatch();
                    } else {
                        // A missing queue is reported with a fixed text instead of an exception
                        // message.
                        final Map<String, String> failedDataQueuesMap = new HashMap<String, String>();
                        AMLog.serverOut("AS400 DataCollector : Monitored DATA QUEUE " + queue_name + " doesn't exixts for host " + hostname + ":" + queuerid);
                        failedDataQueuesMap.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueuesMap.put("DISPLAYNAME", disp_name);
                        failedDataQueuesMap.put("ERROR", "Data Queue object does not exists.");
                        failedtomonDataQueuesList.add(failedDataQueuesMap);
                    }
                } catch (final Exception ex) {
                    final Map<String, String> failedDataQueuesMap2 = new HashMap<String, String>();
                    // Host errors are listed as failures with their message; other exceptions are
                    // only printed and not reported to the user.
                    if (ex instanceof AS400Exception || ex instanceof AS400SecurityException || ex instanceof ObjectDoesNotExistException) {
                        failedDataQueuesMap2.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueuesMap2.put("DISPLAYNAME", disp_name);
                        failedDataQueuesMap2.put("ERROR", ex.getMessage());
                        failedtomonDataQueuesList.add(failedDataQueuesMap2);
                    } else {
                        ex.printStackTrace();
                    }
                    AMLog.serverOut("AS400DataCollector : monDataQueueDetails : for resource : " + resourcenameWithId + ", Problem in collecting DataQueue Details of the Monitored dataqueue " + queue_name + " : " + queuerid + "due to Error: " + ex.getMessage());
                }
            }
            AMLog.serverOut("AS400DataCollector : monDataQueueDetails : for resource : " + resourcenameWithId + ", Monitored DATA QUEUES Count : " + monqueuecount);
            // Lists are published only when the host has monitored data queues.
            if (monqueuecount > 0) {
                propagatedMap.put("mondataqueuedetails", dataQueueslist);
                if (!failedtomonDataQueuesList.isEmpty()) {
                    propagatedMap.put("dataqueuesfailedtomon", failedtomonDataQueuesList);
                }
            }
            try {
                final long monDataQueuesStartTime = System.currentTimeMillis();
                if (monQueuesinsertionStmt != null) {
                    AMConnectionPool.executeBatch(monQueuesinsertionStmt);
                }
                final long monDataQueuesEndTime = System.currentTimeMillis();
                AMLog.serverOut("AS400DataCollector : monDataQueueDetails : for resource : " + resourcenameWithId + ", Executed batch Statements - mon data queues in " + (monDataQueuesEndTime - monDataQueuesStartTime) + "ms");
            } catch (final Exception exp) {
                AMLog.serverErr("AS400DataCollector : monDataQueueDetails : for resource : " + resourcenameWithId + ", Problem in Executing batch Statements - mon data queues due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
            return propagatedMap;
        } catch (final Exception e2) {
            e2.printStackTrace();
            return propagatedMap;
        } finally {
            // Closes the statement and result set and disconnects on every path.
            AMConnectionPool.closeResultSetandPrepStmt(data, monQueuesinsertionStmt);
            destinationAS400.disconnectAllServices();
        }
    }

    /**
     * Same flow as monDataQueueDetails for job queues: checks existence, merges job queue and
     * object attributes, stores size in units of 1024, adds a row to the
     * AM_AS400_MONITOREDJOBQUEUES batch and the map to monjobqueuedetails. Missing queues and host
     * errors go to jobqueuesfailedtomon.
     */
    public Map<String, Object> monJobQueueDetails(final AS400 destinationAS400, final Map<String, Object> propagatedMap, final long startTime) {
        final String resourcenameWithId = propagatedMap.get("hostname") + "_" + propagatedMap.get("resourceid");
        ResultSet data = null;
        List<String> queries = null;
        PreparedStatement monQueuesinsertionStmt = null;
        final List<Map<String, String>> failedtomonDataQueuesList = new ArrayList<Map<String, String>>();
        final List<Map<String, Object>> jobQueueslist = new ArrayList<Map<String, Object>>();
        int monqueuecount = 0;
        new AMThresholdApplier();
        int queuerid = 0;
        try {
            final String hostname = (String) propagatedMap.get("hostname");
            final Integer resid = (Integer) propagatedMap.get("resourceid");
            queries = new ArrayList<String>();
            //          And fetching all mappings in the table for this host 
            final HashMap<Integer, Map<String, String>> monitoredQueueList = new HashMap<Integer, Map<String, String>>();
            String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_JOBQ' and pcm.PARENTID=" + resid;
            data = AMConnectionPool.executeQueryStmt(query);
            while (data.next()) {
                ++monqueuecount;
                final Map<String, String> queueMap = new HashMap<String, String>();
                queueMap.put("RESOURCENAME", data.getString("RESOURCENAME"));
                queueMap.put("DISPLAYNAME", data.getString("DISPLAYNAME"));
                queueMap.put("RESOURCEID", data.getString("RESOURCEID"));
                queueMap.put("ID", "" + monqueuecount);
                monitoredQueueList.put(monqueuecount, queueMap);
            }
            AMConnectionPool.closeStatement(data);
            final String insertMonQueues = "insert into AM_AS400_MONITOREDJOBQUEUES values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            if (monqueuecount > 0) {
                monQueuesinsertionStmt = AMConnectionPool.getPreparedStatement(insertMonQueues);
            }
            for (final Map<String, String> map : monitoredQueueList.values()) {
                String qName[] = new String[2];
                String queuename = "";
                String libname = "";
                final String toRemove = "-";
                String queue_name = "";
                String disp_name = "";
                queue_name = map.get("RESOURCENAME");
                disp_name = map.get("DISPLAYNAME");
                try {
                    final String prefix = ":JOBQ-";
                    String resPart = "";
                    resPart = "" + queue_name.substring(queue_name.indexOf(prefix) + prefix.length());
                    // Resource names end in ":JOBQ-<queue>-<library>", split at the first dash.
                    qName = resPart.split(toRemove, 2);
                } catch (final Exception e) {
                    qName = new String[] { "QUEUENAME", "LIBRARY" };
                    AMLog.serverErr("AS400DataCollector : monJobQueueDetails : for resource : " + resourcenameWithId + ", Problem while getting jobqueue details by splitting the res name for data queue : " + queue_name + " due to error : " + e.getMessage() + ".So setting default " + qName[0]);
                }
                queuename = qName[0];
                libname = qName[1];
                queuerid = Integer.parseInt(map.get("RESOURCEID"));
                try {
                    long size = -1L;
                    if (AS400Util.isObjectExists(destinationAS400, queuename, libname, "JOBQ")) {
                        final Map<String, Object> jobq = AS400Util.getJOBQueueAttributes(destinationAS400, queuename, libname);
                        final Map<String, Object> as400ObjectAttr = AS400Util.getAs400ObjectAttributes(destinationAS400, queuename, libname, "JOBQ");
                        final Map<String, Object> monJobqObjAttributes = new HashMap<String, Object>();
                        monJobqObjAttributes.putAll(jobq);
                        monJobqObjAttributes.putAll(as400ObjectAttr);
                        try {
                            // Size is -1 when OBJECT_SIZE is absent or unparsable, otherwise
                            // divided by 1024 when positive.
                            size = (monJobqObjAttributes.containsKey("OBJECT_SIZE")) ? Long.parseLong("" + monJobqObjAttributes.get("OBJECT_SIZE")) : -1L;
                            if (size > 0L) {
                                size /= 1024L;
                            }
                        } catch (final Exception ns) {
                            size = -1L;
                            ns.printStackTrace();
                        }
                        monJobqObjAttributes.put("OBJECT_SIZE", size);
                        jobQueueslist.add(monJobqObjAttributes);
                        monQueuesinsertionStmt.setLong(1, queuerid);
                        monQueuesinsertionStmt.setString(2, queuename);
                        monQueuesinsertionStmt.setString(3, libname);
                        monQueuesinsertionStmt.setString(4, "JOBQ");
                        monQueuesinsertionStmt.setString(5, (String) monJobqObjAttributes.get("IFSPATH"));
                        // SEQUENCE_NUMBER, DAYS_USED, JOBS and CURRENT_ACTIVE must parse as longs;
                        // a failure goes to the catch below and the queue is not batched.
                        monQueuesinsertionStmt.setLong(6, Long.parseLong("" + monJobqObjAttributes.get("SEQUENCE_NUMBER")));
                        monQueuesinsertionStmt.setString(7, (String) monJobqObjAttributes.get("SUBSYSTEM"));
                        monQueuesinsertionStmt.setString(8, (String) monJobqObjAttributes.get("SUBSYSTEM_LIBRARY"));
                        monQueuesinsertionStmt.setString(9, (String) monJobqObjAttributes.get("STATUS"));
                        monQueuesinsertionStmt.setLong(10, Long.parseLong("" + monJobqObjAttributes.get("DAYS_USED")));
                        monQueuesinsertionStmt.setLong(11, size);
                        monQueuesinsertionStmt.setString(12, DBQueryUtil.addEscapeSequence((String) monJobqObjAttributes.get("DESCRIPTION")));
                        monQueuesinsertionStmt.setLong(13, Long.parseLong("" + monJobqObjAttributes.get("JOBS")));
                        monQueuesinsertionStmt.setLong(14, Long.parseLong("" + monJobqObjAttributes.get("CURRENT_ACTIVE")));
                        monQueuesinsertionStmt.setLong(15, startTime);
                        monQueuesinsertionStmt.addBatch();
                    } else {
                        final Map<String, String> failedDataQueuesMap = new HashMap<String, String>();
                        AMLog.serverOut("AS400 DataCollector : Monitored JOB QUEUE " + queue_name + " doesn't exixts for host " + hostname + ":" + queuerid);
                        failedDataQueuesMap.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueuesMap.put("DISPLAYNAME", disp_name);
                        failedDataQueuesMap.put("ERROR", "Job Queue object does not exists.");
                        failedtomonDataQueuesList.add(failedDataQueuesMap);
                    }
                } catch (final Exception ex) {
                    final Map<String, String> failedDataQueuesMap2 = new HashMap<String, String>();
                    if (ex instanceof AS400Exception || ex instanceof AS400SecurityException || ex instanceof ObjectDoesNotExistException) {
                        failedDataQueuesMap2.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueuesMap2.put("DISPLAYNAME", disp_name);
                        failedDataQueuesMap2.put("ERROR", ex.getMessage());
                        failedtomonDataQueuesList.add(failedDataQueuesMap2);
                    } else {
                        ex.printStackTrace();
                    }
                    AMLog.serverErr("AS400DataCollector : monJobQueueDetails : for resource : " + resourcenameWithId + ", Problem in collecting JobQueue Details of the Monitored jobqueue " + queue_name + " : " + queuerid + "due to Error: " + ex.getMessage());
                }
                queries.add(insertMonQueues);
            }
            AMLog.serverOut("AS400 DataCollector : Monitored JOB QUEUES Count for host " + hostname + ":" + monqueuecount);
            if (monqueuecount > 0) {
                propagatedMap.put("monjobqueuedetails", jobQueueslist);
                if (!failedtomonDataQueuesList.isEmpty()) {
                    propagatedMap.put("jobqueuesfailedtomon", failedtomonDataQueuesList);
                }
            }
            try {
                final long monJobQueuesStartTime = System.currentTimeMillis();
                if (monQueuesinsertionStmt != null) {
                    AMConnectionPool.executeBatch(monQueuesinsertionStmt);
                }
                final long monJobQueuesEndTime = System.currentTimeMillis();
                AMLog.serverOut("AS400DataCollector : monJobQueueDetails : for resource : " + resourcenameWithId + ", Executed batch Statements - mon job queues for AS400 server in " + (monJobQueuesEndTime - monJobQueuesStartTime) + "ms");
            } catch (final Exception exp) {
                AMLog.serverErr("AS400DataCollector : monJobQueueDetails : for resource :" + resourcenameWithId + ", Problem in Executing batch Statements - mon job queues due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
            return propagatedMap;
        } catch (final Exception e2) {
            e2.printStackTrace();
            return propagatedMap;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(data, monQueuesinsertionStmt);
            destinationAS400.disconnectAllServices();
        }
    }

	/**
	 * Same flow for output queues: checks existence, merges output queue and object attributes,
	 * stores size in units of 1024, adds a row to the AM_AS400_MONITOREDOUTQUEUES batch and the
	 * map to monoutqueuedetails. Missing queues and host errors go to outqueuesfailedtomon.
	 */
	public Map<String, Object> monOutQueueDetails(AS400 as400, Map<String, Object> data, long collectionTime1){
		String resourcenameWithId = data.get("hostname")+"_"+data.get("resourceid");
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<String> toinsert = null ;
		List<Map<String,String>> failedToMon = new ArrayList<Map<String,String>>();
		List<Map<String,Object>> monOutQueueList = new ArrayList<Map<String,Object>>();
		int monqueuecount= 0;
		int queuerid = 0;
		new AMThresholdApplier();
		try {
			String hostname = (String)data.get("hostname");
			Integer resid = (Integer)data.get("resourceid");
			toinsert = new ArrayList<String>();
			HashMap<Integer, Map<String,String>> monQueues = new HashMap<Integer, Map<String,String>>();
			String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_OUTQ' and pcm.PARENTID="+resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			Map<String,String> queue ;
			while(rs.next()){
				monqueuecount++;
				queue = new HashMap<String,String>();
				queue.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				queue.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				queue.put("RESOURCEID", rs.getString("RESOURCEID"));
				queue.put("ID", monqueuecount+"");
				monQueues.put(monqueuecount, queue);
			}
			AMConnectionPool.closeStatement(rs);
			String monQueueQuery = "insert into AM_AS400_MONITOREDOUTQUEUES values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			if(monqueuecount >0 ){
				ps = AMConnectionPool.getPreparedStatement(monQueueQuery);
			}
			for( Map<String,String> monQueue : monQueues.values() ) {
				String[] queueResName = new String[2];
				String queuename = "";
				String libname="";
				String toRemove="-";
				String queue_name = "";
				String disp_name = "";
				queue_name = monQueue.get("RESOURCENAME");
				disp_name = monQueue.get("DISPLAYNAME");
				try{
					String queueMarker = ":OUTQ-";
					String queueSuffix  = ""; 
					queueSuffix = queue_name.substring(queue_name.indexOf(queueMarker)+queueMarker.length())+"";
					// Resource names end in ":OUTQ-<queue>-<library>", split at the first dash.
					queueResName = queueSuffix.split(toRemove ,2);
				}catch(Exception e){
					queueResName[0] = "QUEUENAME";
					queueResName[1] = "LIBRARY";
					AMLog.serverErr("AS400DataCollector : monOutQueueDetails : for resource : "+ resourcenameWithId+", Problem while getting jobqueue details by splitting the res name for data queue : "+queue_name+" due to error : "+e.getMessage()+".So setting default "+queueResName[0]);
				}
				queuename = queueResName[0];
				libname = queueResName[1];
				queuerid = Integer.parseInt(monQueue.get("RESOURCEID"));
				try {
					if(AS400Util.isObjectExists(as400,queuename,libname,"OUTQ") ){
						java.util.Map<String,Object> outqMetrics = AS400Util.getOUTQueueAttributes(as400,queuename,libname);
						java.util.Map<String,Object> objMetrics = AS400Util.getAs400ObjectAttributes(as400, queuename, libname, "OUTQ");
						java.util.Map<String,Object> q=  new HashMap<String,Object>();
						q.putAll(outqMetrics);
						q.putAll(objMetrics);
						long objSize = -1;
						try{
							// Size is -1 when OBJECT_SIZE is absent or unparsable, otherwise
							// divided by 1024 when positive.
							objSize = q.containsKey("OBJECT_SIZE") ? Long.parseLong(""+q.get("OBJECT_SIZE")) : -1;
							if(objSize > 0 ){
								objSize = objSize/(1024);
							}
						}catch(Exception ex){
							objSize = -1;
							ex.printStackTrace();
						}

						q.put("OBJECT_SIZE" , objSize);
						monOutQueueList.add(q);
						ps.setLong(1,queuerid);
						ps.setString(2,queuename);
						ps.setString(3,libname);
						ps.setString(4,"OUTQ");
						ps.setString(5,(String)q.get("IFSPATH"));
						ps.setString(6 , (String)q.get("SEQUENCE"));
						ps.setString(7, (String)q.get("STATUS") );
						// DAYS_USED and FILES must parse as longs; writer, writer status and
						// printer are stored as text.
						ps.setLong(8,Long.parseLong(""+q.get("DAYS_USED")));
						ps.setLong(9,objSize);
						ps.setString(10,(String)q.get("DESCRIPTION"));
						ps.setLong(11,Long.parseLong(""+q.get("FILES")));
						ps.setString(12, (String)q.get("WRITER"));
						ps.setString(13, (String)q.get("WRITER_STATUS"));
						ps.setString(14, (String)q.get("PRINTER"));
						ps.setLong(15, collectionTime1);
						ps.addBatch();
					} else {
						Map<String,String> failedDataQueues = new HashMap<String,String> ();
						AMLog.serverOut("AS400 DataCollector : Monitored OUT QUEUE "+queue_name+" doesn't exixts for host "+hostname + ":"+queuerid);
						failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
						failedDataQueues.put("DISPLAYNAME", disp_name);
						failedDataQueues.put("ERROR","Out Queue object does not exists.");
						failedToMon.add(failedDataQueues);
					}

				  } catch (Exception qx) {
					  Map<String,String> failedDataQueues = new HashMap<String,String> ();
					  if(qx instanceof AS400Exception || qx instanceof AS400SecurityException || qx instanceof ObjectDoesNotExistException) {
						  failedDataQueues.put("QUEUERID" , String.valueOf(queuerid));
						  failedDataQueues.put("DISPLAYNAME",disp_name);
						  failedDataQueues.put("ERROR", qx.getMessage());
						  failedToMon.add(failedDataQueues);
					  }
					  else  qx.printStackTrace();

					  AMLog.serverErr("AS400DataCollector : monOutQueueDetails : for resource : "+ resourcenameWithId+", Problem in collecting OutQueue Details of the Monitored outqueue "+queue_name+" : "+queuerid + "due to Error: "+qx.getMessage());
				}
				toinsert.add(monQueueQuery);

			}
			AMLog.serverOut("AS400DataCollector : monOutQueueDetails : for resource : "+resourcenameWithId+", Monitored OUT QUEUES Count :"+monqueuecount);

			if(monqueuecount >0){
				data.put("monoutqueuedetails", monOutQueueList);
				if(!failedToMon.isEmpty()){
					data.put("outqueuesfailedtomon",failedToMon);
				}
			}

			try{
				long startTime = System.currentTimeMillis();
				if(ps!=null){
					AMConnectionPool.executeBatch(ps);
				}
				AMLog.serverOut("AS400DataCollector : monOutQueueDetails : for resource : "+resourcenameWithId+"Executed batch Statements - mon out queues for AS400 server in "+(System.currentTimeMillis() - startTime)+"ms");
			}catch(Exception exp){
				AMLog.serverErr("AS400DataCollector : monOutQueueDetails : for resource : "+ resourcenameWithId+", Problem in Executing batch Statements - mon out queues for AS400 server due to error : "+exp.getMessage());
				exp.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			as400.disconnectAllServices();
		}
		
		return data;
	}

	/**
	 * Writes the configuration row and the alert counter row one statement at a time, then the
	 * eight job-type counts as a batch, then every queued statement from queries and params as one
	 * prepared batch. A failure in the configuration or alert insert skips everything after it,
	 * including the queued rows; failures in the job-type batch or the queued batch are logged and
	 * the rest still runs.
	 */
	public void insertquery(Map<String, Object> data,long collectionTime1, List<String> queries, List<List<Object>> params){
		String resourcenameWithId = data.get("hostname")+"_"+data.get("resourceid");
		String SqlStringForDbm = null;
		PreparedStatement ps = null;
		try {
			SqlStringForDbm = "insert into  AM_AS400_CONFIGURATION values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(SqlStringForDbm);
			// The resource id is converted through its text form, so an Integer is accepted.
			ps.setLong(1,Long.valueOf(data.get("resourceid")+""));
			ps.setString(2,(String)data.get("NAME"));
			ps.setString(3,(String)data.get("MODEL"));
			ps.setString(4,(String)data.get("VERSION"));
			ps.setString(5,(String)data.get("SERIAL"));
			// These three values are cast to String and parsed as numbers, so the system values
			// must come back as numeric text such as "40".
			ps.setLong(6,Long.valueOf((String)data.get("SECURIY_LEVEL")));
			ps.setLong(7,Long.valueOf((String)data.get("PREVIOUS_SYSTEM_END")));
			ps.setLong(8,Long.valueOf((String)data.get("AUTO_DEVICE_CONFIGURATION")));
			ps.setString(9,(String)data.get("SYSTEM_CONSOLE"));
			// Converting through text accepts whatever type the system value reader returned.
			ps.setLong(10,Long.valueOf(data.get("JOB_MSGQUEUE_INITIAL_SIZE")+""));
			ps.setLong(11,Long.valueOf(data.get("JOB_MSGQUEUE_MAXIMUM_SIZE")+""));
			ps.setLong(12,Long.valueOf(data.get("SPOOLING_CONTROL_INITIAL_SIZE")+""));
			ps.setLong(13,Long.valueOf(data.get("MAXIMUM_JOBS_ALLOWED")+""));
			ps.setString(14,(String)data.get("PASSWORD_VALID_DAYS"));
			ps.setString(15,(String)data.get("QUERY_PROCESSING_TIME_LIMIT"));
			ps.setLong(16,collectionTime1);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);

			SqlStringForDbm = "insert into AM_AS400_ALERTSTATUS values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(SqlStringForDbm);
			ps.setLong(1,Long.valueOf(data.get("resourceid")+""));
			// The counters must be Long objects, as applyThreshold_AS400 writes them from its long
			// locals on the paths that evaluate jobs and spooled files.
			ps.setLong(2,(Long)data.get("clearcnt"));
			ps.setLong(3,(Long)data.get("criticalcnt"));
			ps.setLong(4,(Long)data.get("warningcnt"));
			ps.setLong(5,(Long)data.get("sclearcnt"));
			ps.setLong(6,(Long)data.get("scriticalcnt"));
			ps.setLong(7,(Long)data.get("swarningcnt"));
			// Columns 8 to 13 and 16 are written as fixed zeros.
			ps.setLong(8,0L);
			ps.setLong(9,0L);
			ps.setLong(10,0L);
			ps.setLong(11,0L);
			ps.setLong(12,0L);
			ps.setLong(13,0L);
			ps.setLong(14,(Long)data.get("actsts"));
			ps.setLong(15,(Long)data.get("inactsts"));
			ps.setLong(16,0);
			ps.setLong(17,collectionTime1);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);

			try{   
				SqlStringForDbm ="insert into AM_AS400_JOBTYPES values (?,?,?,?)";
				ps = AMConnectionPool.getPreparedStatement(SqlStringForDbm);
				// Resource id and collection time are set once; the type label and count are
				// replaced before each addBatch, giving eight rows per poll.
				ps.setInt(1,(Integer)data.get("resourceid"));
				ps.setLong(4,collectionTime1);
				ps.setString(2,"Batch");
				ps.setInt(3,(Integer)data.get("Batchc"));
				ps.addBatch();
				ps.setString(2,"Interactive");
				ps.setInt(3,(Integer)data.get("Interactivec"));
				ps.addBatch();
				ps.setString(2,"Autostart");
				ps.setInt(3,(Integer)data.get("Autostartc"));
				ps.addBatch();
				ps.setString(2,"Subsystem");
				ps.setInt(3,(Integer)data.get("Subsystemc"));
				ps.addBatch();
				ps.setString(2,"Spooled Reader");
				ps.setInt(3,(Integer)data.get("spoolrdc"));
				ps.addBatch();
				ps.setString(2,"System");
				ps.setInt(3,(Integer)data.get("Systemc"));
				ps.addBatch();
				ps.setString(2,"Spooled Writer");
				ps.setInt(3,(Integer)data.get("splwr"));
				ps.addBatch();
				ps.setString(2,"Source PF System");
				ps.setInt(3,(Integer)data.get("spfsys"));
				ps.addBatch();
				AMConnectionPool.executeBatch(ps);
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				if(queries != null && queries.size() > 0){
					long startTime = System.currentTimeMillis();
					// queries and params at the same index form one statement; the whole set goes
					// to the database in one call.
					AMBatchStmtExecutor.executeBatchPrepared(queries, params,true); 
					AMLog.serverOut("AS400DataCollector : insertquery : for resource : "+resourcenameWithId+", Executed batch Statements in "+(System.currentTimeMillis() - startTime)+"ms");
				}
			}catch(Exception exp){
				AMLog.serverErr("AS400DataCollector : insertquery : for resource : "+ resourcenameWithId+", Problem in Executing batch Statement due to error "+exp.getMessage());
				exp.printStackTrace();
			}
		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : insertquery : for resource : "+ resourcenameWithId+", Problem in Inserting AS400 Details into Database due to error : "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Loads the threshold settings of this host and all its child resources into
	 * configuredAttributes, first the plain thresholds and then the pattern-matcher settings.
	 * Entries are keyed "<ID>_<ATTRIBUTE>" from the mapper rows, so pool, disk, job and queue
	 * children get their own keys.
	 */
	private void checkthreshold(Map<String,Object> data){
		String resourcenameWithId = data.get("hostname")+"_"+data.get("resourceid");
		ResultSet rs = null;
		String thresholdQuery ="";
		try{
			int resid = Integer.parseInt(data.get("resourceid").toString());
			String resourceids = DBUtil.getChildIdsFromParentChildMapper(resid).toString();
			// The host id is always included. When the child id text contains a comma, its first
			// and last characters are dropped and the rest appended, so a form such as [201, 202]
			// for host 10001 yields 10001,201, 202.
			resourceids = resourceids.contains(",") ?
					resid+","+resourceids.substring(1,resourceids.length()-1) : ""+resid;
			thresholdQuery = "select atm.ATTRIBUTE,atm.ID,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG atc, AM_ATTRIBUTETHRESHOLDMAPPER atm, AM_ATTRIBUTES at where atc.ID=atm.THRESHOLDCONFIGURATIONID and at.ATTRIBUTEID=atm.ATTRIBUTE and atm.id in ("+resourceids+") and at.TYPE=0";
			rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
			while (rs.next()) {
				// For example ID 10001 and ATTRIBUTE 2717 give the key "10001_2717".
				String entity = rs.getString("ID")+"_"+rs.getString("ATTRIBUTE");
				Properties p = new Properties();
				p.put("criticalcondition",rs.getString("CRITICALTHRESHOLDCONDITION"));
				p.put("criticalvalue",rs.getString("CRITICALTHRESHOLDVALUE"));
				p.put("warningcondition", rs.getString("WARNINGTHRESHOLDCONDITION"));
				p.put("warningvalue", rs.getString("WARNINGTHRESHOLDVALUE"));
				p.put("clearcondition", rs.getString("INFOTHRESHOLDCONDITION"));
				p.put("clearvalue", rs.getString("INFOTHRESHOLDVALUE"));
				configuredAttributes.put(entity, p);
			}
			// Closed before the second query reuses rs; the finally closes the second one.
			AMConnectionPool.closeStatement(rs);

			// pattern matcher thresholds override the plain ones for the same entity
			thresholdQuery = "select atm.ATTRIBUTE,atm.ID,atc.CRITICALTHRESHOLDCONDITION,ptc.CRITICALTHRESHOLDVALUE,atc.WARNINGTHRESHOLDCONDITION,ptc.WARNINGTHRESHOLDVALUE,atc.INFOTHRESHOLDCONDITION,ptc.INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG atc,AM_ATTRIBUTETHRESHOLDMAPPER atm,AM_PATTERNMATCHERCONFIG ptc, AM_ATTRIBUTES at where atc.ID=ptc.ID and ptc.ID=atm.THRESHOLDCONFIGURATIONID and atm.ID in (" + resourceids + ") and atm.ATTRIBUTE = at.ATTRIBUTEID";
			rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
			while (rs.next()) {
				String entity = rs.getString("ID")+"_"+rs.getString("ATTRIBUTE");
				Properties p = new Properties();
				p.put("criticalcondition",rs.getString("CRITICALTHRESHOLDCONDITION"));
				p.put("criticalvalue",rs.getString("CRITICALTHRESHOLDVALUE"));
				p.put("warningcondition", rs.getString("WARNINGTHRESHOLDCONDITION"));
				p.put("warningvalue", rs.getString("WARNINGTHRESHOLDVALUE"));
				p.put("clearcondition", rs.getString("INFOTHRESHOLDCONDITION"));
				p.put("clearvalue", rs.getString("INFOTHRESHOLDVALUE"));
				configuredAttributes.put(entity, p);
			}
		}catch(Exception e){
			AMLog.serverErr("AS400DataCollector : checkthreshold : for resource : "+ resourcenameWithId+", Problem in Check Threshold Details due to error "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Finds the RESOURCEID of a managed object by exact name and type. Returns -1 when no row
	 * matches or the query fails; if several rows match, the last one read is returned.
	 */
	public int getresourceID(String name,String type){
		// Backslashes and single quotes in the name are doubled, and quotes in the type, before
		// they are placed in the SQL literals; for example lab'box becomes lab''box.
		String idquery= "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME='"+findReplace(findReplace(name,"\\","\\\\"),"'","''")+"' and AM_ManagedObject.TYPE='"+findReplace(type,"'","''")+"'";
		int id = -1;
		ResultSet rs = null;
		try{
			AMConnectionPool amacp = AMConnectionPool.getInstance();
			rs = amacp.executeQueryStmt(idquery);
			int rowCount = 0;
			Vector values = new Vector();
			while(rs.next()){
				rowCount++;
				values.add(""+rs.getInt(1));
				id = rs.getInt(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return id;
	}

	/**
	 * Replaces every occurrence of find in str, scanning left to right without regular
	 * expressions, and returns null when any argument is null. ("a'b'c", "'", "''") gives
	 * "a''b''c". Each pass copies the text up to the next occurrence plus the replacement and
	 * continues after it, so a replacement containing find is not scanned again. The callers here
	 * pass non-empty find strings.
	 */
	protected String findReplace(String str, String find, String replace)
	{                      
		if(str != null && find != null && replace !=null) {
			String des= "";
			while(str.contains(find)){

				des += str.substring(0,str.indexOf(find));
				des += replace;
				str = str.substring(str.indexOf(find) + find.length());
			}
			des += str;
			return des;
		}
		return null;
	}

	/**
	 * Generates the debug info url for the AS400 monitor.
	 *
	 * @param content - Content to be added in the debug info
	 * @param hostname - host name of the AS400 Server
	 * @param fileCategory - category of the debug info file
	 * @param title - title shown in the debug info
	 * @param resid - resource id of the AS400 monitor
	 */
	private static String genAS400DebugURL(StringBuffer content,String hostname, String fileCategory, String title, Integer resid) {
		// With database storage on, the rows are wrapped in a title table and a bordered table and
		// stored against the resource id. Otherwise GenURLForHTML builds the link from the raw
		// rows, hostname and file category.
		if(DebugStorageFramework.isDbStorageEnabled()) {
			 StringBuffer debugContent = new StringBuffer();
			 debugContent.append("<table height='65' align='center' class='darkheaderbg' cellpadding='0' width='100%' cellspacing='0'><tr><td><span class='headingboldwhite'>"+title+"</span></td></tr></table><br>");
			 debugContent.append("<table border='0' align='center' class='lrtbdarkborder' cellpadding='7' width='99%' cellspacing='1'>"+content+"</table><br>");
			 return DebugStorageFramework.storeWithType(debugContent.toString(), String.valueOf(resid),"AS400",FormatUtil.getString("am.webclient.as400.debuginfo.link"));
		} else {
			return GenURLForHTML.genURLAS400(content, hostname, "AS400", fileCategory, title);
		}
	}

	/**
	 * Removes the previous poll's rows for this resource from the per-poll tables, so insertquery
	 * can write the new set. Messages are removed only when this poll fetched at least one, so the
	 * last stored messages stay when a read returns nothing. A failing delete ends the sequence,
	 * leaving the later tables untouched.
	 */
	public void deletequery(Map data){
		String resourcenameWithId = data.get("hostname")+"_"+data.get("resourceid");
		Integer resid = (Integer)data.get("resourceid");
		AMConnectionPool.getInstance();
		try {
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_CONFIGURATION where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBS where RESOURCEID="+resid);
			if(data.get("messagequeue") != null && ((ArrayList) data.get("messagequeue")).size() > 0 ) {
				AMConnectionPool.executeUpdateStmt("delete from AM_AS400_MESSAGES where RESOURCEID="+resid);
			}
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SUBSYSTEM where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SPOOL where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PRINTER where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PROBLEMS where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_ALERTSTATUS where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBTYPES where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_HISTORYLOGS where RESOURCEID="+resid);
		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : deletequery :  for resource : "+ resourcenameWithId+", Problem in Deleting AS400 Details due to error : "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Processes the two result lists from the SQL read. Each problem's latest lifecycle time is
	 * compared with the newest problem already stored, newer ones are checked against the severity
	 * thresholds of attribute 2750, and all problems are queued for AM_AS400_PROBLEMS. Each disk
	 * unit becomes a child resource with thresholds, RCA and rows in HostDiskUtilDataCollected and
	 * AM_AS400_DISK, and their sums give the host totals, including DB_PERCENTAGE for
	 * systemstatus.
	 */
	public Map<String, Object> prbdisk(Map<String, List<Map<String, String>>> dataSet, long collectionTime, Map<String, Object> data, List<String> queries, List<List<Object>> dataForQueries) {
    	String resourcenameWithId = data.get("hostname")+"_"+data.get("resourceid");
    	AMThresholdApplier apply = new AMThresholdApplier();
    	String hostname = data.get("hostname").toString();
    	Integer resid=(Integer)data.get("resourceid");
    	List<String> toinsert = null;
    	String query = "";
    	String query2 = "";
    	PreparedStatement psQuery = null;
    	ResultSet rs = null;
    	ResultSet rs2 = null;
    	Calendar lastPrb = Calendar.getInstance();
    	Calendar curPrb = Calendar.getInstance();
    	Calendar prbModified = Calendar.getInstance();
    	// Matches the separate date and time text columns joined with a space.
    	SimpleDateFormat ft = new SimpleDateFormat ("yyMMdd' 'HHmmss");
    	String problemseverity = "";
    	StringBuffer sbproblemseverity = new StringBuffer();
		long prbSevVal = 0;
		long prbSevCriVal = 0;
		long prbSevWarVal = 0;
		long prbSevClrVal = 0;
    	boolean isCritical = false;
    	boolean isWarning = false;
    	boolean isClear = false;
    	boolean isUnknown = false;
    	try {
	    	try{
				// The previous status of attribute 2750 decides whether an empty problem list
				// clears the alert.
				String[] prevProblemSeverityStatus = apply.getStatusForFileMonitor(resid.intValue(),2750);
				String prevProblemSeverity = prevProblemSeverityStatus[0];
		        String title =  FormatUtil.getString("am.webclient.as400.debuginfo.title",new String[]{FormatUtil.formatDT(String.valueOf(collectionTime)),FormatUtil.getString("am.webclient.as400innertabs.Problem"),(String)data.get("hostname")});
				//Problem System
				if (dataSet.containsKey("problem") && dataSet.get("problem") != null) {
					sbproblemseverity.append("<tr class='heading-txt'><td>"+FormatUtil.getString("am.webclient.as400.problemid")+"</td><td >"+FormatUtil.getString("am.webclient.as400.problemseverity")+"</td><td >"+FormatUtil.getString("am.webclient.as400.problemtype")+"</td><td >"+FormatUtil.getString("am.webclient.as400.status")+"</td><td >"+FormatUtil.getString("am.webclient.as400.dateopened")+"</td><td >"+FormatUtil.getString("am.webclient.as400.timeopened")+"</td><td >"+FormatUtil.getString("am.webclient.as400.userprepared")+"</td></tr>");
					List<Map<String, String>> prbList = dataSet.get("problem");
					AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem details check is empty");
					if (!prbList.isEmpty()) {
						try {
							// The newest stored problem is found in two steps, latest date, then
							// latest time on that date, because date and time are separate text
							// columns; joined, they parse to lastPrb.
							query = "Select max(DATE_OPENED) as DATE_OPENED from AM_AS400_PROBLEMS where RESOURCEID = "+resid;
							String maxDateOpened = "";
							String maxTimeOpened = "";
							rs = AMConnectionPool.executeQueryStmt(query);
							while(rs.next()){
								maxDateOpened = rs.getString("DATE_OPENED");
							}
							query2= "select max(TIME_OPENED) as TIME_OPENED from AM_AS400_PROBLEMS where DATE_OPENED =? and RESOURCEID = ?";
							psQuery = AMConnectionPool.getPreparedStatement(query2);
							psQuery.setString(1, maxDateOpened);
							psQuery.setLong(2, resid);
							rs2 = AMConnectionPool.executeQuery(psQuery);
							while(rs2.next()){
								maxTimeOpened = rs2.getString("TIME_OPENED");
							}
							lastPrb.setTime(ft.parse(maxDateOpened+ " "+ maxTimeOpened));
						}
						catch (Exception e) {
							try {
								// With no stored problems the parse fails and lastPrb falls back
								// to a fixed early time, so every problem counts as newer.
								lastPrb.setTime(ft.parse("000101 000101"));
							} catch (Exception ex) {
								AMLog.serverErr("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem in getting the time of last problem collected  : "+e.getMessage());
								e.printStackTrace();
							}
						}
						finally{
							AMConnectionPool.closePreparedStatement(psQuery);
						}
						String[] prevStatus = apply.getStatusForFileMonitor(resid.intValue(),2750);
						// A previous status of -1 means no evaluation yet, so every problem is
						// evaluated regardless of its time.
						if(prevStatus[0].equals("-1")){
		    				isUnknown = true;
		    			}
						AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", previous status-"+prevStatus[0]+",isUnknown "+isUnknown+"| last prb opened"+lastPrb.getTime() + "| prb mod set to"+prbModified.getTime());
						for(int j = 0;j<prbList.size();j++){
							try{
								Map<String, String> prb = prbList.get(j);
								boolean applyThreshold = false;
								// curPrb ends as the latest of the opened, analyzed, prepared,
								// sent, answered, verified and closed times; a blank pair counts
								// as the fixed early time and never wins. A problem opened at
								// 09:00 and closed at 11:00 is compared at 11:00.
								curPrb.setTime(ft.parse((String)prb.get("DATE_OPENED") +" "+ (String)prb.get("TIME_OPENED")));
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", curprb opened at "+curPrb.getTime());
								if(prb.get("DATE_ANALYZED")!=null && !prb.get("DATE_ANALYZED").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_ANALYZED") +" "+ (String)prb.get("TIME_ANALYZED")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", prb analyzed at "+curPrb.getTime());
								if(prb.get("DATE_PREPARED")!=null && !prb.get("DATE_PREPARED").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_PREPARED") +" "+ (String)prb.get("TIME_PREPARED")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+" , prb prepared"+curPrb.getTime());
								if(prb.get("DATE_SEND")!=null && !prb.get("DATE_SEND").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_SEND") +" "+ (String)prb.get("TIME_SEND")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", prb send"+curPrb.getTime());
								if(prb.get("DATE_ANSWERED")!=null && !prb.get("DATE_ANSWERED").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_ANSWERED") +" "+ (String)prb.get("TIME_ANSWERED")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", prb answered"+curPrb.getTime());
								if(prb.get("DATE_VERIFIED")!=null && !prb.get("DATE_VERIFIED").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_VERIFIED") +" "+ (String)prb.get("TIME_VERIFIED")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", prb verified"+curPrb.getTime());
								if(prb.get("DATE_CLOSED")!=null && !prb.get("DATE_CLOSED").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_CLOSED") +" "+ (String)prb.get("TIME_CLOSED")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", prb closed"+curPrb.getTime());

								// A problem is evaluated only when attribute 2750 is configured
								// and the problem changed after the newest stored one, or the
								// attribute has no previous status.
								if(configuredAttributes.containsKey(resid+"_2750")) {
									if(isUnknown || curPrb.after(lastPrb)){
										applyThreshold=true;
									}
								}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+" curprb set to "+curPrb.getTime()+" | prb mod "+prbModified.getTime()+" | last prb opened "+lastPrb.getTime()+" for prb:"+(String)prb.get("PROBLEM_ID")+".So applythresholds: "+applyThreshold);
								if(applyThreshold && prb.get("PROBLEM_SEVERITY")!= null){
									long prbsev = Long.valueOf((String)prb.get("PROBLEM_SEVERITY"));
									if(configuredAttributes.containsKey(resid+"_2750")) {
										Properties p = configuredAttributes.get(resid+"_2750");
										// Severity is tested against critical, then warning, then
										// clear; only critical and warning matches add a row to
										// the debug table. The last matching value of each level
										// is kept, so two critical problems with severities 2 and
										// then 1 apply 1.
										if(apply.doesThresholdMatch(prbsev, p.getProperty("criticalcondition"),Long.parseLong( p.getProperty("criticalvalue")))) {
											prbSevCriVal = prbsev;
											isCritical = true;
											sbproblemseverity.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >"+(String)prb.get("PROBLEM_ID")+"</td><td>"+prbsev+"</td><td>"+(String)prb.get("PROBLEM_TYPE")+"</td><td>"+ (String)prb.get("PROBLEM_STATUS")+"</td><td>"+ (String)prb.get("DATE_OPENED")+"</td><td>"+ (String)prb.get("TIME_OPENED")+"</td><td>"+ (String)prb.get("USER_PREPARED")+"</td></tr>");
										}
										else if(apply.doesThresholdMatch(prbsev, p.getProperty("warningcondition"),Long.parseLong( p.getProperty("warningvalue")))) {
											prbSevWarVal = prbsev;
											isWarning = true; 
											sbproblemseverity.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >"+(String)prb.get("PROBLEM_ID")+"</td><td>"+prbsev+"</td><td>"+(String)prb.get("PROBLEM_TYPE")+"</td><td>"+ (String)prb.get("PROBLEM_STATUS")+"</td><td>"+ (String)prb.get("DATE_OPENED")+"</td><td>"+ (String)prb.get("TIME_OPENED")+"</td><td>"+ (String)prb.get("USER_PREPARED")+"</td></tr>");
										}
										else if(apply.doesThresholdMatch(prbsev, p.getProperty("clearcondition"),Long.parseLong( p.getProperty("clearvalue")))) {
											isClear = true;
											prbSevClrVal = prbsev;
										}
									}
								}
								queries.add("insert into AM_AS400_PROBLEMS values(?,?,?,?,?,?,?,?,?,?)");
								// Every problem is queued, evaluated or not; problem id and
								// severity must parse as longs or the problem is skipped by the
								// catch.
								dataForQueries.add(Arrays.asList(new Object[]{resid, Long.parseLong((String)prb.get("PROBLEM_ID")), Long.parseLong((String)prb.get("PROBLEM_SEVERITY")),prb.get("PROBLEM_TYPE"), prb.get("PROBLEM_STATUS"), prb.get("DATE_OPENED"), prb.get("TIME_OPENED"), prb.get("USER_PREPARED"), collectionTime}));

							}catch(Exception e){
								// A bad problem entry is logged and skipped; the others continue.
								AMLog.serverErr("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem in Processing AS400/iSeries Problem Data for problem id "+(String)((Map)prbList.get(j)).get("PROBLEM_ID")+" due to error : "+e.getMessage());
							}		
						}
						// Critical outranks warning and warning outranks clear when choosing the
						// value applied.
						if(isCritical){
							prbSevVal=prbSevCriVal;
						}else if(isWarning){
							prbSevVal=prbSevWarVal;
						}else if(isClear){
							prbSevVal=prbSevClrVal;
						}
						if(configuredAttributes.containsKey(resid+"_2750") && (isCritical||isWarning||isClear)){
							problemseverity = AS400DataCollector.genAS400DebugURL(sbproblemseverity,hostname,"MatchedProblems",title,resid);
							// Applied only when a level matched, with the debug link as the
							// message.
							apply.applyThreshold(resid.intValue(), 2750, prbSevVal, collectionTime, problemseverity);
						}
					}else{
						// With no problems, the alert for 2750 is cleared unless the previous
						// status is -1 or 5, or alerts are suppressed during maintenance.
						if(configuredAttributes.containsKey(resid+"_2750") && !"-1".equals(prevProblemSeverity) && !"5".equals(prevProblemSeverity)){
							if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resid))){
								FaultUtil.clearAlert(resid+"_2750");
							}
						}
					}
				}
				else{
					// Missing problem data is handled the same as an empty list.
					if(configuredAttributes.containsKey(resid+"_2750") && !"-1".equals(prevProblemSeverity) && !"5".equals(prevProblemSeverity)){
						if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resid))){
							FaultUtil.clearAlert(resid+"_2750");
						}
					}
				}
	    		
			} catch (Exception exp) {
				AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem in Processing AS400/iSeries Problem Data: "+exp.getMessage());
				exp.printStackTrace();
			}
			toinsert = new ArrayList<String>();
	    	//HDD
	    	long total = 0;
	    	long free = 0;
	    	long usePer = 0;
	    	long freePer = 0;
	        long used = 0;
			if (dataSet.containsKey("disk") && dataSet.get("disk") != null) {
				List diskList = (List)dataSet.get("disk");
				int diskrid = 0;
				for (int j=0;j<diskList.size();j++) {
					Map disk = (Map)diskList.get(j);
					int us =0;
					long brd = 0;
					long bw = 0;
					Integer rid =(Integer)data.get("resourceid");
					String disk_name=(String)disk.get("DISK_ARM_NUMBER");
					// Disk child resources are named "<hostname>:DiskUtilization-<arm number>".
					disk_name=hostname + ":" + "DiskUtilization-" + disk_name ;
					diskrid=DataCollectionDBUtil.CheckandinsertAMMO(disk_name ,"AS400_disk",disk_name,rid.intValue());
					brd=Long.parseLong((String)disk.get("BLOCKS_READ"));
					bw=Long.parseLong((String)disk.get("BLOCKS_WRITE"));
					
					us=Integer.parseInt((String)disk.get("UNIT_STATUS"));
					BigDecimal total1 = new BigDecimal((String)disk.get("DRIVE_CAPACITY"));
					BigDecimal free1 = new BigDecimal((String)disk.get("DRIVE_AVAILABLE_SPACE"));
					
					// The sums use raw capacity and free space; the host totals are converted only
					// after the loop.
					total += total1.longValue();
					free += free1.longValue();

					
					// Capacity and free space are divided by 1048576 to two places: 2,147,483,648
					// and 536,870,912 give 2048.00 and 512.00.
					BigDecimal total1mb = total1.divide(new BigDecimal(1048576), 2, BigDecimal.ROUND_HALF_UP);
					BigDecimal free1mb = free1.divide(new BigDecimal(1048576), 2, BigDecimal.ROUND_HALF_UP);
					BigDecimal used1 = total1.subtract(free1);
					BigDecimal used1mb = used1.divide(new BigDecimal(1048576), 2, BigDecimal.ROUND_HALF_UP);
					
					BigDecimal smpl=new BigDecimal((String)disk.get("SAMPLES_TAKEN"));
					BigDecimal ntbsy=new BigDecimal((String)disk.get("TIMES_ARM_NOT_BUSY"));
					// Arm utilization is the share of samples in which the arm was busy: 600
					// samples with 450 not busy give 0.2500, stored as 25. A zero sample count or
					// capacity throws ArithmeticException, leaving through the outer catch, so
					// later disks and the batch are skipped.
					BigDecimal dsutl=(smpl.subtract(ntbsy)).divide(smpl,4,BigDecimal.ROUND_HALF_UP);
					BigDecimal dsutlper= dsutl.multiply(new BigDecimal(100));
					AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", disk name "+disk_name+" SAMPLES_TAKEN: "+(String)disk.get("SAMPLES_TAKEN")+" TIMES_ARM_NOT_BUSY: "+(String)disk.get("TIMES_ARM_NOT_BUSY")+" arm util: "+dsutl+ " arm per: "+dsutlper);					
					// Rounded to whole percent, with free as 100 minus used, so the two add to
					// 100; the example above gives 75 and 25.
					BigDecimal used1Per = ((total1.subtract(free1)).multiply(new BigDecimal(100))).divide(total1, 0, BigDecimal.ROUND_HALF_UP);
					BigDecimal free1Per = new BigDecimal(100).subtract(used1Per);
					
                     //applying thresholds
					apply.applyThreshold(diskrid,2746,brd,collectionTime);
					apply.applyThreshold(diskrid,2747,bw,collectionTime);
					apply.applyThreshold(diskrid,2748,total1mb.doubleValue(),collectionTime);	
					apply.applyThreshold(diskrid,2755,free1mb.doubleValue(),collectionTime);
					apply.applyThreshold(diskrid,2756,us,collectionTime);	
					apply.applyThreshold(diskrid,2835,dsutlper.doubleValue(),collectionTime); //drive utilization percentage
					apply.applyThreshold(diskrid,2839,free1Per.doubleValue(),collectionTime);// drive free percentage
					apply.applyThreshold(diskrid,2838,used1Per.doubleValue(),collectionTime);// disk utilization percentage
	                
					// RCA runs for the disk and for the host after each disk's thresholds.
					new AMRCAnalyser().applyRCA(diskrid,2745,collectionTime);
					new AMRCAnalyser().applyRCA(resid.intValue(),2777,collectionTime);					
					
                	//insert sql for resourceid, used,percentage used,free,percentage free,collected time,total size
	                try {
	                	// Text insert for the batch; the last column is an empty string.
	                	String SqlStringForDbm="insert into HostDiskUtilDataCollected values "+"("+diskrid+","+used1mb+","+used1Per+","+free1mb+","+free1Per+","+collectionTime+","+total1mb+","+"'')";
	                	toinsert.add(SqlStringForDbm);
	                } catch (Exception ep) {
	                	AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem while inserting disk values "+ep.getMessage());
	                }
	              //inserting into Am_As400_Disk table starts...
	                PreparedStatement ps=null;
	                try{
	                	// Inserted immediately, not batched, and the statement is closed in the
	                	// finally.
	                	ps=AMConnectionPool.getPreparedStatement("insert into AM_AS400_DISK values(?,?,?,?,?,?,?,?,?,?,?,?)");
	                	ps.setInt(1,diskrid);
	                	ps.setString(2,(String)disk.get("DISK_DRIVE_TYPE"));
	                	ps.setLong(3,Long.parseLong((String)disk.get("BLOCKS_READ")));
	                	ps.setLong(4,Long.parseLong((String)disk.get("BLOCKS_WRITE")));
	                	ps.setBigDecimal(5,total1mb);
	                	ps.setBigDecimal(6,free1mb);
	                	ps.setBigDecimal(7,used1Per);
	                	ps.setLong(8,Long.parseLong((String)disk.get("ASP_NUMBER")));
	                	ps.setLong(9,Long.parseLong((String)disk.get("UNIT_STATUS")));
	                	ps.setLong(10,Long.parseLong((String)disk.get("DISK_WAIT_TIME")));
	                	ps.setLong(11,collectionTime);
	                	ps.setBigDecimal(12,dsutlper);
	                	AMConnectionPool.executeUpdateStmt(ps);
	                }
	                catch(Exception ex){
	                	ex.printStackTrace();
	                }
	                finally{
	                	AMConnectionPool.closePreparedStatement(ps);
	                }
					//inserting into Am_As400_Disk table Ends...
					
				}
				
				// Host totals from the raw sums: usePer rounded to whole percent, and the three
				// sizes divided by 1048576 rounded to whole numbers. With no capacity all stay 0.
				if(total>0){
					usePer = (BigDecimal.valueOf((total-free)*100)).divide(BigDecimal.valueOf(total), 0, BigDecimal.ROUND_HALF_UP).longValue();
					freePer = 100-usePer;
							 
					used = (BigDecimal.valueOf(total-free)).divide(new BigDecimal(1048576), 0, BigDecimal.ROUND_HALF_UP).longValue();					
					total = (BigDecimal.valueOf(total)).divide(new BigDecimal(1048576), 0, BigDecimal.ROUND_HALF_UP).longValue();
					free = (BigDecimal.valueOf(free)).divide(new BigDecimal(1048576), 0, BigDecimal.ROUND_HALF_UP).longValue();
				}

				// DB_TOTAL holds the used amount, DISK_TOTAL_SIZE the capacity.
				data.put("DB_TOTAL", used);
				data.put("DB_PERCENTAGE", usePer);
				data.put("DB_FREE", free);
				data.put("DB_FREE_PER", freePer);
				data.put("DISK_TOTAL_SIZE", total);
				
				String totalDiskdata = "insert into HostDiskUtilDataCollected values "+"("+resid+","+data.get("DB_TOTAL")+","+data.get("DB_PERCENTAGE")+","+data.get("DB_FREE")+","+data.get("DB_FREE_PER")+","+collectionTime+","+data.get("DISK_TOTAL_SIZE")+"," + "''" + ")";
				toinsert.add(totalDiskdata);
			}
			else{
				// Without disk data DB_PERCENTAGE is 0, so systemstatus still finds a value.
				data.put("DB_PERCENTAGE", usePer);
			}				
			
			
			try{
				// One batch holds the per-disk rows and the host total row.
				if(toinsert!=null && toinsert.size() > 0){
					long l1=System.currentTimeMillis();
					AMBatchStmtExecutor.executeBatch(toinsert);
					AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+",Executed batch Statements of disk in "+(System.currentTimeMillis()-l1)+"ms");
				}
			} catch (Exception exp) {
				AMLog.serverErr("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+". Problem in Executing batch Statements of disk due to error : "+exp.getMessage());
				exp.printStackTrace();
			}
		} 
    	catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem in Problem Disk Details "+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closeStatement(rs2);
				}catch(Exception exp){exp.printStackTrace();}
		}
	return data;
}

	/*
	 * Applies thresholds to system status, pools, jobs, messages, spooled files,
	 * subsystems, printers, history logs and the various queues, then applies
	 * the health RCA.
	 */
	public Map<String, Object> applyThreshold_AS400(Map<String, Object> data, long collectionTime1, Map as400Props, List<String> queries, List<List<Object>> params) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
		AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : : for resource : " + resourcenameWithId);

		Integer resid = (Integer) data.get("resourceid");
		String hostname = (String) data.get("hostname");

		// One applier is used for every attribute of the host and its children in this pass.
		AMThresholdApplier apply = new AMThresholdApplier();

		try {
			// Each value is parsed from the text of its data entry. A missing entry throws
			// NullPointerException and ends this block, so the status attributes after it are not
			// evaluated; DB_PERCENTAGE and the two pool percentages have their own try so their
			// failure does not stop the rest.
			double aspper = 0.0;
			double asptotal = 0.0;
			double dbper = 0.0;
			double procper = 0.0;
			double permaddper = 0.0;
			double tmpaddper = 0.0;
			double curunpusd = 0.0;
			double maxunp = 0.0;
			double mainstrg = 0.0;
			double noofproc = 0.0;
			double noofpools = 0.0;
			double usersigon = 0.0;
			double totjobs = 0.0;
			double noofact = 0.0;
			double noofbth = 0.0;
			double jobinmsgw = 0.0;
			double actthreads = 0.0;
			double batendprintero = 0.0;
			double batchjobending = 0.0;
			double batchjobheldjq = 0.0;
			double batchjobheldwr = 0.0;
			double batchjobsonhjq = 0.0;
			double batchjbsonunjq = 0.0;
			double batchjobswtr = 0.0;
			double noofpart = 0.0;
			double usersoggpo = 0.0;
			double usersusgj = 0.0;
			double usersussr = 0.0;
			double usertempso = 0.0;
			double curproper = 0.0;
			double curintperf = 0.0;
			double shrdprocpoolp = 0.0;
			double uncapedcpupe = 0.0;
			double maxjobinsys = 0.0;

			aspper = Double.parseDouble(data.get("ASP_PERCENTAGE")
					.toString());
			// Applied only when configured, for example key "10001_2717" for host 10001.
			if (configuredAttributes.containsKey(resid + "_2717")) {
				apply.applyThreshold(resid.intValue(), 2717, aspper,
						collectionTime1);
			}

			asptotal = Double.parseDouble(data.get("ASP_TOTAL")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2718")) {
				apply.applyThreshold(resid.intValue(), 2718, asptotal,
						collectionTime1);
			}

			try {
				dbper = Double.parseDouble(data.get("DB_PERCENTAGE").toString());
				if (configuredAttributes.containsKey(resid + "_2870")) {
					apply.applyThreshold(resid.intValue(), 2870, dbper,
							collectionTime1);
				}
			} catch (Exception e) {
				AMLog.serverErr("DB_PERCENTAGE Error:" + e.getMessage());
			}

			procper = Double.parseDouble(data.get("PROCESSINGUNIT_PERCENTAGE")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2720")) {
				apply.applyThreshold(resid.intValue(), 2720, procper,
						collectionTime1);
			}

			permaddper = Double.parseDouble(data
					.get("PERMANENT_ADDRESS_PERCENTAGE").toString());
			if (configuredAttributes.containsKey(resid + "_2721")) {
				apply.applyThreshold(resid.intValue(), 2721, permaddper,
						collectionTime1);
			}

			tmpaddper = Double.parseDouble(data
					.get("TEMPORARY_ADDRESS_PERCENTAGE").toString());
			if (configuredAttributes.containsKey(resid + "_2722")) {
				apply.applyThreshold(resid.intValue(), 2722, tmpaddper,
						collectionTime1);
			}

			curunpusd = Double.parseDouble(data.get("CURRENT_UNPROTECTED_USED")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2723")) {
				apply.applyThreshold(resid.intValue(), 2723, curunpusd,
						collectionTime1);
			}

			maxunp = Double.parseDouble(data.get("MAXIMUM_UNPROTECTED")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2724")) {
				apply.applyThreshold(resid.intValue(), 2724, maxunp,
						collectionTime1);
			}

			mainstrg = Double.parseDouble(data.get("MAIN_STORAGE").toString());
			if (configuredAttributes.containsKey(resid + "_2725")) {
				apply.applyThreshold(resid.intValue(), 2725, mainstrg,
						collectionTime1);
			}

			noofproc = Double.parseDouble(data.get("NUMBER_OF_PROCESSORS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2726")) {
				apply.applyThreshold(resid.intValue(), 2726, noofproc,
						collectionTime1);
			}

			noofpools = Double.parseDouble(data.get("NUMBER_OF_POOLS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2727")) {
				apply.applyThreshold(resid.intValue(), 2727, noofpools,
						collectionTime1);
			}

			usersigon = Double.parseDouble(data.get("USERS_SIGNED_ON")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2728")) {
				apply.applyThreshold(resid.intValue(), 2728, usersigon,
						collectionTime1);
			}

			totjobs = Double.parseDouble(data.get("TOTAL_JOBS").toString());
			if (configuredAttributes.containsKey(resid + "_2729")) {
				apply.applyThreshold(resid.intValue(), 2729, totjobs,
						collectionTime1);
			}

			noofact = Double.parseDouble(data.get("NO_OF_ACTIVE_JOBS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2730")) {
				apply.applyThreshold(resid.intValue(), 2730, noofact,
						collectionTime1);
			}

			noofbth = Double.parseDouble(data.get("NO_OF_BATCH_JOBS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2731")) {
				apply.applyThreshold(resid.intValue(), 2731, noofbth,
						collectionTime1);
			}

			jobinmsgw = Double.parseDouble(data.get("JOBS_WAITING_FOR_MSG")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2732")) {
				apply.applyThreshold(resid.intValue(), 2732, jobinmsgw,
						collectionTime1);
			}

			actthreads = Double.parseDouble(data.get("ACTIVE_THREADS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2801")) {
				apply.applyThreshold(resid.intValue(), 2801, actthreads,
						collectionTime1);
			}

			batendprintero = Double.parseDouble(data
					.get("BATCHJOBENDENDWITHPRINTEROUTPUT").toString());
			if (configuredAttributes.containsKey(resid + "_2802")) {
				apply.applyThreshold(resid.intValue(), 2802, batendprintero,
						collectionTime1);
			}

			batchjobending = Double.parseDouble(data.get("BATCHJOBSENDING")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2803")) {
				apply.applyThreshold(resid.intValue(), 2803, batchjobending,
						collectionTime1);
			}

			batchjobheldjq = Double.parseDouble(data
					.get("BATCHJOBHELDONJOBQUEUE").toString());
			if (configuredAttributes.containsKey(resid + "_2804")) {
				apply.applyThreshold(resid.intValue(), 2804, batchjobheldjq,
						collectionTime1);
			}

			batchjobheldwr = Double.parseDouble(data
					.get("BATCHJOBSHELDWHILERUNNING").toString());
			if (configuredAttributes.containsKey(resid + "_2805")) {
				apply.applyThreshold(resid.intValue(), 2805, batchjobheldwr,
						collectionTime1);
			}
			batchjobsonhjq = Double.parseDouble(data
					.get("BATCHJOBSONHELDJOBQUEUE").toString());
			if (configuredAttributes.containsKey(resid + "_2806")) {
				apply.applyThreshold(resid.intValue(), 2806, batchjobsonhjq,
						collectionTime1);
			}

			batchjbsonunjq = Double.parseDouble(data
					.get("BATCHJOBSONUNASSIGNEDJOBQUEUE").toString());
			if (configuredAttributes.containsKey(resid + "_2807")) {
				apply.applyThreshold(resid.intValue(), 2807, batchjbsonunjq,
						collectionTime1);
			}

			batchjobswtr = Double.parseDouble(data.get("BATCHJOBSWAITINGTORUN")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2808")) {
				apply.applyThreshold(resid.intValue(), 2808, batchjobswtr,
						collectionTime1);
			}

			noofpart = Double.parseDouble(data.get("NOOFPARTITIONS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2809")) {
				apply.applyThreshold(resid.intValue(), 2809, noofpart,
						collectionTime1);
			}

			usersoggpo = Double.parseDouble(data
					.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT").toString());
			if (configuredAttributes.containsKey(resid + "_2810")) {
				apply.applyThreshold(resid.intValue(), 2810, usersoggpo,
						collectionTime1);
			}
			usersusgj = Double.parseDouble(data.get("USERSUSPENDEDBYGROUPJOB")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2811")) {
				apply.applyThreshold(resid.intValue(), 2811, usersusgj,
						collectionTime1);
			}

			usersussr = Double.parseDouble(data
					.get("USERSUSPENDEDBYSYSTEMREQUEST").toString());
			if (configuredAttributes.containsKey(resid + "_2812")) {
				apply.applyThreshold(resid.intValue(), 2812, usersussr,
						collectionTime1);
			}

			usertempso = Double.parseDouble(data.get("USERSTEMPORARILYSOFF")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2813")) {
				apply.applyThreshold(resid.intValue(), 2813, usertempso,
						collectionTime1);
			}

			curproper = Double.parseDouble(data.get(
					"CURRENTPROCESSINGCAPACITY").toString());
			if (configuredAttributes.containsKey(resid + "_2814")) {
				apply.applyThreshold(resid.intValue(), 2814, curproper,
						collectionTime1);
			}

			curintperf = Double.parseDouble(data.get(
					"CURRENTINTRACTIVEPERFORMANCEPER").toString());
			if (configuredAttributes.containsKey(resid + "_2815")) {
				apply.applyThreshold(resid.intValue(), 2815, curintperf,
						collectionTime1);
			}

			maxjobinsys = Double.parseDouble(data.get(
					"MAXIMUMJOBSINSYSTEM").toString());
			if (configuredAttributes.containsKey(resid + "_2818")) {
				apply.applyThreshold(resid.intValue(), 2818, maxjobinsys,
						collectionTime1);
			}

			try {
				shrdprocpoolp = Double.parseDouble(data
						.get("SHAREDPROCESSINGPOOLPER").toString());
				if (configuredAttributes.containsKey(resid + "_2816")) {
					apply.applyThreshold(resid.intValue(), 2816,
							shrdprocpoolp, collectionTime1);
				}

				uncapedcpupe = Double.parseDouble(data
						.get("UNCAPPEDCPUCAPACITYPER").toString());
				if (configuredAttributes.containsKey(resid + "_2817")) {
					apply.applyThreshold(resid.intValue(), 2817, uncapedcpupe,
							collectionTime1);
				}
			} catch (Exception ez) {
				ez.printStackTrace();
			}

		} catch (Exception ss) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem in Applying Threshold to System Status Details due to error"
					+ ss.getMessage());
			ss.printStackTrace();
		}

		try {
			boolean isPoolEnabled = true;

			isPoolEnabled = dcc.getStatusforComponent(String.valueOf(data
					.get("resourceid")), "POOLMONITORING");

			// Pool thresholds run only when pool monitoring is on and systemstatus stored the
			// pools.
			if (data.containsKey("systempools") && isPoolEnabled == true) {
				List sp = (ArrayList) data.get("systempools");
				for (int j = 0; j < sp.size(); j++) {
					Map p1 = (HashMap) sp.get(j);
					int poolrid = 0;
					int poolSize = 0;
					int resSize = 0;
					int dbPages = 0;
					int dbFaults = 0;
					int nondbPages = 0;
					int nondbFaults = 0;
					String poolName = "";

					poolName = p1.get("POOL_NAME").toString();
					poolName = hostname + ":Pool-" + poolName;
					// Finds the pool child by the same name systemstatus built; -1 skips the pool.
					poolrid = DataCollectionDBUtil.CheckandinsertAMMO(poolName,
							"AS400_pool", poolName, resid.intValue(), false);
					if (poolrid != -1) {
						poolSize = Integer.parseInt(p1.get("SIZE").toString());
						resSize = Integer.parseInt(p1.get("RESERVED_SIZE").toString());
						dbFaults = Integer.parseInt(p1.get("DB_FAULTS").toString());
						dbPages = Integer.parseInt(p1.get("DB_PAGES").toString());
						nondbFaults = Integer.parseInt(p1.get("NON_DB_FAULTS").toString());
						nondbPages = Integer.parseInt(p1.get("NON_DB_PAGES").toString());

						try {
							// All six pool attributes are applied together once any one of them is
							// configured for the pool.
							if (configuredAttributes.containsKey(poolrid
									+ "_2734")
									|| configuredAttributes.containsKey(poolrid
											+ "_2735")
									|| configuredAttributes.containsKey(poolrid
											+ "_2736")
									|| configuredAttributes.containsKey(poolrid
										+ "_2737")
									|| configuredAttributes.containsKey(poolrid
										+ "_2738")
									|| configuredAttributes.containsKey(poolrid
											+ "_2739")) {
								apply.applyThreshold(poolrid, 2734, poolSize,
										collectionTime1);
								apply.applyThreshold(poolrid, 2735, resSize,
										collectionTime1);
								apply.applyThreshold(poolrid, 2737, dbFaults,
										collectionTime1);
								apply.applyThreshold(poolrid, 2736, dbPages,
										collectionTime1);
								apply.applyThreshold(poolrid, 2739, nondbFaults,
										collectionTime1);
								apply.applyThreshold(poolrid, 2738, nondbPages,
										collectionTime1);
							}
						} catch (Exception e) {
							AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
											+ resourcenameWithId
											+ ", Problem in applying threshold for pool "
											+ poolrid
											+ " due to error : "
											+ e.getMessage());
							e.printStackTrace();
						}
						AMRCAnalyser rca = new AMRCAnalyser();
						// RCA runs for each found pool whether or not thresholds were applied.
						rca.applyRCA(poolrid, 2800, collectionTime1);
					}
				}
			} else {
				AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : "
								+ resourcenameWithId
								+ ", No data for Pool details to apply threshold");
			}
		} catch (Exception pl) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
							+ resourcenameWithId
							+ ", Problem in Applying Threshold to System pool Details due to error : "
							+ pl.getMessage());
			pl.printStackTrace();
		}

		try {
			// Either list is enough to enter; the general job part needs jobdetails and the
			// monitored part needs monjobdetails.
			if (data.containsKey("jobdetails") || data.containsKey("monjobdetails")) {
				long jpriority = 0;
				long jthreads = 0;

				long jobPriCriVal = 0;
				long jobPriWarVal = 0;
				long jobPriClrVal = 0;
				long jobThrdCriVal = 0;
				long jobThrdWarVal = 0;
				long jobThrdClrVal = 0;

				boolean isCritical = false;
				boolean isWarning = false;

				boolean isCriticalPri = false;
				boolean isWarningPri = false;
				boolean isCriticalThrd = false;
				boolean isWarningThrd = false;

				int jobrid = 0;

				long clearcnt = 0;
				long warningcnt = 0;
				long criticalcnt = 0;

				boolean isJobEnabled = true;

				// Status lists from the properties; they are used only when none of 2786, 2787 and
				// 2837 is configured.
				ArrayList clearlst = (ArrayList) as400Props.get("clearlst");
				ArrayList warnglst = (ArrayList) as400Props.get("warnglst");
				ArrayList critllst = (ArrayList) as400Props.get("critllst");
				StringBuffer sbjobprioritythread = new StringBuffer();
				String jobprioritythread = "";

				long jobPriVal = 0;
				long jobThrdVal = 0;

				isJobEnabled = dcc.getStatusforComponent(String.valueOf(data
						.get("resourceid")), "JOBMONITORING");

				String jobSummaryMsgCritical = "";
				String jobSummaryMsgWarning = "";
				String criticalSts = "";
				String warningSts = "";
				String clearSts = "";

				String title = FormatUtil
						.getString("am.webclient.as400.debuginfo.title",
								new String[] {
										FormatUtil.formatDT(String
												.valueOf(collectionTime1)),
										FormatUtil
												.getString("am.webclient.as400innertabs.Jobs"),
										(String) data.get("hostname") });
				StringBuffer jobsummary = new StringBuffer();
				String jobsPriorityMsg = "";
				String jobsThreadsMsg = "";
				StringBuffer jobsPriority = new StringBuffer();
				StringBuffer jobsThreads = new StringBuffer();

				StringBuffer jobInfoHeader = new StringBuffer();

				// jobdetails also holds monitored instances when job monitoring is off, because
				// monJobDetails put them there.
				if (data.containsKey("jobdetails")) {
					jobInfoHeader
							.append("<tr class='heading-txt'><td>")
							.append(FormatUtil
									.getString("am.webclient.as400.jobname"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.user"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.number"))
							.append("</td><td>")
							.append(FormatUtil
									.getString("am.webclient.as400.type"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.status"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.priority"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.threads"))
							.append("</td></tr>");

					jobsummary
							.append("<tr class='heading-txt'><td>")
							.append(FormatUtil
									.getString("am.webclient.as400.jobname"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.user"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.number"))
							.append("</td><td>")
							.append(FormatUtil
									.getString("am.webclient.as400.type"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.status"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.priority"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.threads"))
							.append("</td></tr>");

					StringBuffer sbjobprioritythreadCritical = new StringBuffer();
					StringBuffer sbjobprioritythreadWarning = new StringBuffer();

					StringBuffer jobsummaryCritical = new StringBuffer();
					StringBuffer jobsummaryWarning = new StringBuffer();

					StringBuffer jobPriorityCritical = new StringBuffer();
					StringBuffer jobPriorityWarning = new StringBuffer();
					StringBuffer jobThreadsCritical = new StringBuffer();
					StringBuffer jobThreadsWarning = new StringBuffer();
					List jd = (ArrayList) data.get("jobdetails");
					// Monitored instances are appended to the stored job list itself, so the
					// jobdetails list in data grows by these entries.
					if (data.containsKey("monjobinstancedetails")) {
						List temp = (ArrayList) data.get("monjobinstancedetails");
						jd.addAll(temp);
					}
					for (int j = 0; j < jd.size(); j++) {
						Map p1 = (HashMap) jd.get(j);
						/*
						 * Collecting Job names and status for the Job dashboard
						 * and for Job summary table
						 */
						String name = "";
						String status = "";
						String number = "";
						String user_name = "";
						String jobtype = "";

						status = p1.get("STATUS").toString();
						status = status.trim(); // trimming the job status of
												// spaces at left and right
						name = p1.get("NAME").toString();
						number = p1.get("NUMBER").toString();
						user_name = p1.get("USER").toString();
						jobtype = p1.get("TYPE").toString();

						// Configured per-job thresholds take this branch; otherwise the jobs are
						// counted by list membership in the else branch.
						if (configuredAttributes.containsKey(resid + "_2786") || configuredAttributes.containsKey(resid + "_2787") ||  
								configuredAttributes.containsKey(resid + "_2837")) {
							// Priority and threads must be Integer objects, as jobdetails and
							// monJobDetails store them.
							jpriority = ((Integer) p1.get("PRIORITY")).longValue();
							jthreads = ((Integer) p1.get("THREADS")).longValue();

							boolean isCriticalP = false;
							boolean isWarningP = false;
							boolean isCriticalTh = false;
							boolean isWarningTh = false;
							
							HashMap criticalMatch = null;
							HashMap warningMatch = null;
							HashMap clearMatch = null;
							
							boolean isCriticalSts = false;
							boolean isWarningSts = false;
							
							if (configuredAttributes
									.containsKey(resid + "_2786")) {
								Properties p = (Properties) configuredAttributes
										.get(resid + "_2786");

								// Priority is tested against critical, then warning, then clear,
								// keeping the last value seen for each level.
								if (apply.doesThresholdMatch(jpriority, p
										.getProperty("criticalcondition"), Long
										.parseLong(p.getProperty("criticalvalue")))) {                                    
									jobPriCriVal = jpriority;

									isCriticalPri = true;
									isCriticalP = true;
								} else if (apply.doesThresholdMatch(jpriority, p.getProperty("warningcondition"), 
										Long.parseLong(p.getProperty("warningvalue")))) {
									jobPriWarVal = jpriority;
									isWarningPri = true;
									isWarningP = true;
								} else if (apply.doesThresholdMatch(jpriority, p.getProperty("clearcondition"), 
										Long.parseLong(p.getProperty("clearvalue")))) {

									jobPriClrVal = jpriority;
								}
							}

							if (configuredAttributes
									.containsKey(resid + "_2787")) {
								Properties t = (Properties) configuredAttributes
										.get(resid + "_2787");

								if (apply.doesThresholdMatch(jthreads, t
										.getProperty("criticalcondition"), Long
										.parseLong(t.getProperty("criticalvalue")))) {
									jobThrdCriVal = jthreads;
									isCriticalThrd = true;
									isCriticalTh = true;
								} else if (apply.doesThresholdMatch(jthreads, 
										t.getProperty("warningcondition"),Long.parseLong(t.getProperty("warningvalue")))) {
									jobThrdWarVal = jthreads;
									isWarningThrd = true;
									isWarningTh = true;
								} else if (apply.doesThresholdMatch(jthreads, t.getProperty("clearcondition"),
										Long.parseLong(t.getProperty("clearvalue")))) {
									jobThrdClrVal = jthreads;
								}
							}
							
							if (configuredAttributes.containsKey(resid + "_2837")) {
								Properties str = (Properties) configuredAttributes
										.get(resid + "_2837");
								// checkForMatch returns a map whose isMatched entry decides.
								// Critical wins over warning and warning over clear, and each
								// match adds one to its counter.
								criticalMatch = apply.checkForMatch(status, str.getProperty("criticalcondition"), 
										str.getProperty("criticalvalue"));
								warningMatch = apply.checkForMatch(status, str.getProperty("warningcondition"), 
										str.getProperty("warningvalue"));
								clearMatch = apply.checkForMatch(status, str.getProperty("clearcondition"), 
										str.getProperty("clearvalue"));
								
								if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
									isCriticalSts = true;
									criticalSts = status;
									criticalcnt += 1;
									AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : "
											+ resourcenameWithId
											+ ", The Job Summary Counter : CRITICAL STATUS="
											+ status
											+ " CRITICAL COUNTER="
											+ criticalcnt);

									jobsummaryCritical
											.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
											.append(encodeForHtml(name))
											.append("</td><td>")
											.append(encodeForHtml(user_name))
											.append("</td><td>")
											.append(encodeForHtml(number))
											.append("</td><td>")
											.append(encodeForHtml(jobtype))
											.append("</td><td>")
											.append(encodeForHtml(status))
											.append("</td><td>")
											.append(jpriority)
											.append("</td><td>")
											.append(jthreads)
											.append("</td></tr>");
								} else if (warningMatch != null && 
										Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
									isWarningSts = true;
									warningSts = status;
									warningcnt += 1;
									AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : "
											+ resourcenameWithId
											+ ", The Job Summary Counter : WARNING STATUS="
											+ status
											+ " WARNING COUNTER="
											+ warningcnt);
									jobsummaryWarning
											.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
											.append(encodeForHtml(name))
											.append("</td><td>")
											.append(encodeForHtml(user_name))
											.append("</td><td>")
											.append(encodeForHtml(number))
											.append("</td><td>")
											.append(encodeForHtml(jobtype))
											.append("</td><td>")
											.append(encodeForHtml(status))
											.append("</td><td>")
											.append(jpriority)
											.append("</td><td>")
											.append(jthreads)
											.append("</td></tr>");
								} else if (clearMatch != null && 
										Boolean.parseBoolean(clearMatch.get("isMatched").toString())) {
									clearSts = status;
									clearcnt += 1;
									AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : "
											+ resourcenameWithId
											+ ", The Job Summary Counter : CLEAR STATUS="
											+ status
											+ " CLEAR COUNTER="
											+ clearcnt);
								}
							}
							// Status matches feed the job status debug table, separate from the
							// priority and thread tables below.
							if (isCriticalSts) {
								isCritical = true;
								sbjobprioritythreadCritical
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							} else if (isWarningSts) {
								isWarning = true;
								sbjobprioritythreadWarning
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							}
							if (isCriticalP) {
								jobPriorityCritical
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							} else if (isWarningP) {
								jobPriorityWarning
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							}
							if (isCriticalTh) {
								jobThreadsCritical
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							} else if (isWarningTh) {
								jobThreadsWarning
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							}
						} else {
							// Counting jobs by status for the job summary
							if (!configuredAttributes.containsKey(resid + "_2837") && clearlst.contains(status)) {
								// Jobs are counted by the property lists: clear, warning or
								// critical, with a debug row for warning and critical.
								clearcnt += 1;
								if(configuredAttributes.containsKey(resid + "_2781")){
								}								
							} else if(!configuredAttributes.containsKey(resid + "_2837") && warnglst.contains(status)) {
								warningcnt += 1;								
								//appending to Warning List
								jobsummaryWarning
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(name))
										.append("</td><td>")
										.append(encodeForHtml(user_name))
										.append("</td><td>")
										.append(encodeForHtml(number))
										.append("</td><td>")
										.append(encodeForHtml(jobtype))
										.append("</td><td>")
										.append(encodeForHtml(status))
										.append("</td><td>")
										.append(jpriority)
										.append("</td><td>")
										.append(jthreads)
										.append("</td></tr>");								
							} else if(!configuredAttributes.containsKey(resid + "_2837") && critllst.contains(status)) {
								criticalcnt += 1;								
								//appending to Critical List
								jobsummaryCritical
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(name))
										.append("</td><td>")
										.append(encodeForHtml(user_name))
										.append("</td><td>")
										.append(encodeForHtml(number))
										.append("</td><td>")
										.append(encodeForHtml(jobtype))
										.append("</td><td>")
										.append(encodeForHtml(status))
										.append("</td><td>")
										.append(jpriority)
										.append("</td><td>")
										.append(jthreads)
										.append("</td></tr>");								
							} else {
								AMLog.serverOut("AS400 DataCollector : The Job Status:"+ status+ " is not available in the AS400Server.properties List for host : "
										+ data.get("hostname"));
							}
						}
					}

					// Stored as Long for insertquery's alert row.
					data.put("clearcnt", clearcnt);
					data.put("warningcnt", warningcnt);
					data.put("criticalcnt", criticalcnt);

					// The value applied is the last value matching the highest level reached; with
					// no critical or warning match it is the last clear match, or 0.
					if (isCriticalPri) {
						jobPriVal = jobPriCriVal;
						jobsPriority.append(jobInfoHeader).append(
								jobPriorityCritical);
					} else if (isWarningPri) {
						jobPriVal = jobPriWarVal;
						jobsPriority.append(jobInfoHeader).append(
								jobPriorityWarning);
					} else {
						jobPriVal = jobPriClrVal;
					}

					if (isCriticalThrd) {
						jobThrdVal = jobThrdCriVal;
						jobsThreads.append(jobInfoHeader).append(
								jobThreadsCritical);
					} else if (isWarningThrd) {
						jobThrdVal = jobThrdWarVal;
						jobsThreads.append(jobInfoHeader)
								.append(jobThreadsWarning);
					} else {
						jobThrdVal = jobThrdClrVal;
					}

					// Debug links are built only when a critical or warning match exists.
					if (configuredAttributes.containsKey(resid + "_2786")
							&& (isCriticalPri || isWarningPri)) {
						jobsPriorityMsg = genAS400DebugURL(jobsPriority,
								hostname, "MatchedJobsPriority", title, resid);
					}
					if (configuredAttributes.containsKey(resid + "_2787")
							&& (isCriticalThrd || isWarningThrd)) {
						jobsThreadsMsg = genAS400DebugURL(jobsThreads, hostname,
								"MatchedJobsThread", title, resid);
					}
					if (isCritical ) {
						sbjobprioritythread.append(jobInfoHeader).append(
								sbjobprioritythreadCritical);
					} else if (isWarning ) {
						sbjobprioritythread.append(jobInfoHeader).append(
								sbjobprioritythreadWarning);
					}

					if ((configuredAttributes.containsKey(resid + "_2837")) 
						&& (isCritical || isWarning)) {
						jobprioritythread = genAS400DebugURL(
								sbjobprioritythread, hostname,
								"MatchedJobsStatus", title, resid);	
					}
					if (configuredAttributes.containsKey(resid + "_2783")
							&& criticalcnt > 0) {
						jobSummaryMsgCritical = genAS400DebugURL(
								jobsummaryCritical, hostname, "JobSummary",
								title, resid);
					}
					if (configuredAttributes.containsKey(resid + "_2782")
							&& warningcnt > 0) {
						jobSummaryMsgWarning = genAS400DebugURL(
								jobsummaryWarning, hostname, "JobSummary",
								title, resid);
					}
					// Each summary count is applied only when configured, with its debug link
					// where one exists.
					if (configuredAttributes.containsKey(resid + "_2781")) {
						apply.applyThreshold(resid.intValue(), 2781, clearcnt,
								collectionTime1);
					}
					if (configuredAttributes.containsKey(resid + "_2782")) {
						apply.applyThreshold(resid.intValue(), 2782, warningcnt,
								collectionTime1, jobSummaryMsgWarning);
					}
					if (configuredAttributes.containsKey(resid + "_2783")) {
						apply.applyThreshold(resid.intValue(), 2783,
								criticalcnt, collectionTime1, jobSummaryMsgCritical);
					}
					if (configuredAttributes.containsKey(resid + "_2786")) {
						apply.applyThreshold(resid.intValue(), 2786, jobPriVal,
								collectionTime1, jobsPriorityMsg);
					}
					if (configuredAttributes.containsKey(resid + "_2787")) {
						apply.applyThreshold(resid.intValue(), 2787, jobThrdVal,
								collectionTime1, jobsThreadsMsg);
					}
					// Only one status is applied to 2837: the last critical status if any, else
					// the last warning, else the last clear; with none, 2837 is not called.
					if (!criticalSts.equals("")) {
						apply.applyPatternMatcher(resid.intValue(), 2837, criticalSts, 
								collectionTime1, jobprioritythread);
					} else if (!warningSts.equals("")) {
						apply.applyPatternMatcher(resid.intValue(), 2837, warningSts, 
								collectionTime1, jobprioritythread);
					} else if (!clearSts.equals("")) {
						apply.applyPatternMatcher(resid.intValue(), 2837, clearSts, 
								collectionTime1, "");
					}
				}

				if (data.containsKey("monjobdetails")) {
					List monjd = (ArrayList) data.get("monjobdetails");					
					for (int j = 0; j < monjd.size(); j++) {
						Map p1 = (HashMap) monjd.get(j);
						String job_name = null;
						String name = "";
						String status = "";
						String number = "";
						String user_name = "";
						String act_jobs = "";
						String jobtype = "";
						String subsystem = "";
						String uptimes = "";

						int actJobs = 0;
						int inJobq = 0;
						int inOutq = 0;
						int threads = 0;
						int cpuUsed = 0;
						int tempStorage = 0;

						name = p1.get("NAME").toString();
						number = p1.get("NUMBER").toString();
						user_name = p1.get("USERNAME").toString();
						status = p1.get("STATUS").toString();
						status = status.trim();
						jobtype = p1.get("TYPE").toString();
						subsystem = p1.get("SUBSYSTEM").toString();
						uptimes = p1.get("UPTIME").toString();

						// The monitored job is found again by the name monJobDetails parsed,
						// "<host>:JOB-<name>-<user>-<subsystem>-<type>"; the display name lacks
						// the type.
						String disp_name = hostname + ":JOB-" + name + "-" + user_name + "-" + subsystem;
						job_name = hostname + ":JOB-" + name + "-" + user_name + "-" + subsystem + "-" + jobtype;
						jobrid = DataCollectionDBUtil.CheckandinsertAMMO(job_name, "AS400_MonJob", disp_name, resid.intValue(), false);
						if (jobrid != -1) {

							act_jobs = p1.get("ACTIVE_JOBS").toString();
							actJobs = Integer.parseInt(act_jobs);
							inJobq = Integer.parseInt(p1.get("JOBQ_JOBS").toString());
							inOutq = Integer.parseInt(p1.get("OUTQ_JOBS").toString());
							threads = Integer.parseInt(p1.get("THREADS").toString());
							cpuUsed = Integer.parseInt(p1.get("CPU_USED").toString());
							tempStorage = Integer.parseInt(p1.get("TEMP_STORAGE").toString());

							try {
								// All six attributes are applied together once any one is
								// configured; the instance numbers become the message of 2843.
								if (configuredAttributes.containsKey(jobrid + "_2843") || 
										configuredAttributes.containsKey(jobrid + "_2844") || 
										configuredAttributes.containsKey(jobrid + "_2845") ||
										configuredAttributes.containsKey(jobrid + "_2846") ||
										configuredAttributes.containsKey(jobrid + "_2847") ||
										configuredAttributes.containsKey(jobrid + "_2848")) {									
									apply.applyThreshold(jobrid, 2843, actJobs, collectionTime1, "Severity matched for the following job instances : " + number);
									apply.applyThreshold(jobrid, 2844, inJobq, collectionTime1, "");
									apply.applyThreshold(jobrid, 2845, inOutq, collectionTime1, "");
									apply.applyThreshold(jobrid, 2846, cpuUsed, collectionTime1, "");
									apply.applyThreshold(jobrid, 2847, threads, collectionTime1, "");
									apply.applyThreshold(jobrid, 2848, tempStorage, collectionTime1, "");
								}
							} catch (Exception e) {
								AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "+ resourcenameWithId
										+ ", Problem in applying threshold for monitored job "+ jobrid + " due to error : "+ e.getMessage());
								e.printStackTrace();
							}
							try {
								// Each uptime is paired with the job number at the same position.
								// Numbers 123456,123470 with uptimes 15,230 against a critical
								// threshold that 230 meets and 15 does not put only 123470 in the
								// critical list.
								if (configuredAttributes.containsKey(jobrid + "_2869") && actJobs > 0) {
									Properties t = (Properties) configuredAttributes.get(jobrid + "_2869");
									String jobNumbers[] = number.split(",");
									String jobUptimes[] = uptimes.split(",");
									List criticalJobs = new ArrayList();
									List warningJobs = new ArrayList();
									List clearJobs = new ArrayList();
									boolean isCriticalJob = false;
									boolean isWarningJob = false;
									String matchedThresholdDetails = "";
									String rcaMsgToAppend = "";
									String criticalUptime = "0";
									String warningUptime = "0";
									String clearUptime = "0";									
									
									for (int i=0; i<jobUptimes.length; i++) {										
										if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]),t.getProperty("criticalcondition"),
												Long.parseLong(t.getProperty("criticalvalue")))) {
											isCriticalJob = true;
											criticalUptime = jobUptimes[i];
											criticalJobs.add(Long.parseLong(jobNumbers[i]));
										} else if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]),t.getProperty("warningcondition"),
												Long.parseLong(t.getProperty("warningvalue")))) {
											isWarningJob = true;
											warningUptime = jobUptimes[i];
											warningJobs.add(Long.parseLong(jobNumbers[i]));
										} else if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]),t.getProperty("clearcondition"),
												Long.parseLong(t.getProperty("clearvalue")))) {
											clearUptime = jobUptimes[i];
											clearJobs.add(Long.parseLong(jobNumbers[i]));
										}
									}
									
									matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object[] {FaultUtil.eventTextSplitterEnd,
											FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")),
											"" + t.getProperty("criticalvalue"),
											FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")),
											"" + t.getProperty("warningvalue"),
											FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")),
											"" + t.getProperty("clearvalue")});
									// Critical or warning is applied only when the previous status
									// differs or its message lacks the current sorted instance
									// list, so an unchanged set of matching instances does not
									// raise the alert again; clear is applied each poll.
									String[] prevjobuptimeStatus = apply.getStatusForFileMonitor(jobrid, 2869);
									if (isCriticalJob) {
										Collections.sort(criticalJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.critical.message", new Object[] { 
												FormatUtil.getString("am.webclient.as400.activetimeinmins"),
												disp_name,
												FaultUtil.eventTextSplitterString, 
												"" + criticalUptime,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")),
												"" + t.getProperty("criticalvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + criticalJobs.toString() });
										if (isWarningJob) {
											Collections.sort(warningJobs);
											rcaMsgToAppend += " and " + warningJobs;
										}
										if (!prevjobuptimeStatus[0].equals("1") || !prevjobuptimeStatus[1].contains("Severity matched for the following job instances : " + criticalJobs.toString())) {
											apply.applyThreshold(jobrid, 2869, 1L, collectionTime1, rcaMsgToAppend);
										}
									} else if (isWarningJob) {
										Collections.sort(warningJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.warning.message", new Object[] {
												FormatUtil.getString("am.webclient.as400.activetimeinmins"),
												disp_name,
												FaultUtil.eventTextSplitterString,
												"" + warningUptime,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")),
												"" + t.getProperty("warningvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + warningJobs.toString() });
										if (!prevjobuptimeStatus[0].equals("4") || !prevjobuptimeStatus[1].contains("Severity matched for the following job instances : " + warningJobs.toString())) {
											apply.applyThreshold(jobrid, 2869, 4L, collectionTime1, rcaMsgToAppend);
										}
									} else {
										Collections.sort(clearJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.clear.message", new Object[] {
												FormatUtil.getString("am.webclient.as400.activetimeinmins"),
												disp_name,
												FaultUtil.eventTextSplitterString, 
												"" + clearUptime,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")),
												"" + t.getProperty("clearvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + clearJobs.toString() });
										apply.applyThreshold(jobrid, 2869, 5L, collectionTime1, rcaMsgToAppend);
									}
								}
								
								// Each status is paired with its job number by position; a status
								// matching neither critical nor warning counts as clear without
								// testing the clear condition.
								if (configuredAttributes.containsKey(jobrid + "_2842") && actJobs > 0) {
									Properties t = (Properties) configuredAttributes.get(jobrid + "_2842");
									String jobNumbers[] = number.split(",");
									String jobStatus[] = status.split(",");
									List criticalJobs = new ArrayList();
									List warningJobs = new ArrayList();
									List clearJobs = new ArrayList();
									boolean isCriticalJob = false;
									boolean isWarningJob = false;
									String matchedThresholdDetails = "";
									String rcaMsgToAppend = "";
									String criticalStatus = "";
									String warningStatus = "";
									String clearStatus = "";
									
									for (int i=0; i<jobStatus.length; i++) {
										HashMap criticalMatch = apply.checkForMatch(jobStatus[i], t.getProperty("criticalcondition"),
												t.getProperty("criticalvalue"));
										HashMap warningMatch = apply.checkForMatch(jobStatus[i], t.getProperty("warningcondition"),
												t.getProperty("warningvalue"));
										if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
											isCriticalJob = true;
											criticalStatus = jobStatus[i];
											criticalJobs.add(Long.parseLong(jobNumbers[i]));
										} else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
											isWarningJob = true;
											warningStatus = jobStatus[i];
											warningJobs.add(Long.parseLong(jobNumbers[i]));
										} else {
											clearStatus = jobStatus[i];
											clearJobs.add(Long.parseLong(jobNumbers[i]));
										}
									}
									
									matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object[] {FaultUtil.eventTextSplitterEnd,
											FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")),
											"" + t.getProperty("criticalvalue"),
											FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")),
											"" + t.getProperty("warningvalue"),
											FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")),
											"" + t.getProperty("clearvalue")});
									String[] prevjobStatus = apply.getStatusForFileMonitor(jobrid, 2842);
									if (isCriticalJob) {
										Collections.sort(criticalJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.critical.message", new Object[] { 
												FormatUtil.getString("am.webclient.as400.jobstatus"),
												disp_name,
												FaultUtil.eventTextSplitterString, 
												"" + criticalStatus,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")),
												"" + t.getProperty("criticalvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + criticalJobs.toString() });
										if (isWarningJob) {
											Collections.sort(warningJobs);
											rcaMsgToAppend += " and " + warningJobs;
										}
										if (!prevjobStatus[0].equals("1") || !prevjobStatus[1].contains("Severity matched for the following job instances : " + criticalJobs.toString())) {
											apply.applyThreshold(jobrid, 2842, 1L, collectionTime1, rcaMsgToAppend);
										}
									} else if (isWarningJob) {
										Collections.sort(warningJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.warning.message", new Object[] {
												FormatUtil.getString("am.webclient.as400.jobstatus"),
												disp_name,
												FaultUtil.eventTextSplitterString,
												"" + warningStatus,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")),
												"" + t.getProperty("warningvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + warningJobs.toString() });
										if (!prevjobStatus[0].equals("4") || !prevjobStatus[1].contains("Severity matched for the following job instances : " + warningJobs.toString())) {
											apply.applyThreshold(jobrid, 2842, 4L, collectionTime1, rcaMsgToAppend);
										}
									} else {
										Collections.sort(clearJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.clear.message", new Object[] {
												FormatUtil.getString("am.webclient.as400.jobstatus"),
												disp_name,
												FaultUtil.eventTextSplitterString, 
												"" + clearStatus,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")),
												"" + t.getProperty("clearvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + clearJobs.toString() });
										apply.applyThreshold(jobrid, 2842, 5L, collectionTime1, rcaMsgToAppend);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							AMRCAnalyser rca = new AMRCAnalyser();
							// RCA runs for each found monitored job.
							rca.applyRCA(jobrid, 2840, collectionTime1);
						}
					}
				}
			} else {
				// Zero counters when there is no job data, so insertquery's alert row still has
				// values.
				data.put("clearcnt", 0);
				data.put("warningcnt", 0);
				data.put("criticalcnt", 0);
				AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : " + resourcenameWithId
						+ ", No data for Job details to apply threshold");
			}
		} catch (Exception j) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : " + resourcenameWithId
					+ ", Problem in Applying Threshold to Job Details due to error : " + j.getMessage());
			j.printStackTrace();
		}

		try {
			if (data.containsKey("messagequeue")) {
				String query = "";
				String mesgInfo = "";
				ResultSet rs = null;
				Calendar lastMsg = Calendar.getInstance();
				Calendar curMsg = Calendar.getInstance();
				SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
				// A fixed early time used when no stored message exists, so every message counts
				// as new.
				lastMsg.setTime(ft.parse("01/01/00 00:00:00"));
				StringBuffer matchedMsgs = new StringBuffer();
				long msgSevCriVal = 0;
				long msgSevWarVal = 0;
				long msgSevClrVal = 0;
				long msgSevVal = 0;

				String title = FormatUtil.getString(
						"am.webclient.as400.debuginfo.title", new String[] {
								FormatUtil.formatDT(String
										.valueOf(collectionTime1)),
								FormatUtil
										.getString("am.webclient.as400innertabs.Messages"),
								(String) data.get("hostname") });

				matchedMsgs
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil
										.getString("am.webclient.as400.msgqueue")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.messageid")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.severity")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.type")
								+ "</td><td>"
								+ FormatUtil
										.getString("am.webclient.as400.message")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.date")
								+ "</td></tr>");
				try {
					// Reads the DATE of the row with the lowest ID. Lists are newest first, so ID
					// 1 is the newest message of the previous poll, still in the table because
					// deletequery runs after this method.
					query = "select DATE from AM_AS400_MESSAGES where RESOURCEID = "+ resid + " ORDER BY ID";
					query = DBQueryUtil.getTopNValues(query, 1);
					rs = AMConnectionPool.executeQueryStmt(query);

					if (rs.next()) {
						lastMsg.setTime(ft.parse(rs.getString("DATE")));
					}
				} catch (Exception e) {
					AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "+ resourcenameWithId 
							+ ", Problem in getting the time of last message collected "+ e.getMessage());
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs);
				}

				List mq = (ArrayList) data.get("messagequeue");
				String criticalMsgId = "";
				String criticalMsg = "";
				String warningMsgId = "";
				String warningMsg = "";
				String clearMsgId = "";
				String clearMsg = "";
				boolean isCritical = false;
				boolean isWarning = false;
				boolean isCriticalM = false;
				boolean isWarningM = false;
				boolean isClearM = false;
				boolean isClear = false;
				boolean isMsgArrived = false;
				for (int j = 0; j < mq.size(); j++) {
					Map p1 = (HashMap) mq.get(j);
					long msgseverity = 0;
					int sevstatus = 0;
					int msgidstatus = 0;
					int msgstatus = 0;

					// For parsing the Message date and comparing new Messages
					String mesg = p1.get("MESSAGE").toString();
					String mesg_id = p1.get("MSG_ID").toString();
					curMsg.setTime(ft.parse(p1.get("DATE").toString()));
					// Only messages after the previous newest one are evaluated; the insert below
					// covers every message.
					if (curMsg.after(lastMsg)) {
						AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : Applying threshold for message "+ mesg + " with Current message time : "+ curMsg.getTime().toString()+ " & the Latest Message time in previous poll is : "+ lastMsg.getTime().toString());
						isMsgArrived = true;
						msgseverity = ((Integer) p1.get("SEVERITY")).longValue();
						
						// Severity uses 2751, text 2819 and id 2836; each is checked only when
						// configured.
						if (configuredAttributes.containsKey(resid + "_2751") || 
								configuredAttributes.containsKey(resid + "_2819") || 
								configuredAttributes.containsKey(resid + "_2836")) {
							Properties p = (Properties) configuredAttributes.get(resid + "_2751");
							Properties str = (Properties) configuredAttributes.get(resid + "_2819");
							Properties strId = (Properties) configuredAttributes.get(resid + "_2836");
							
							boolean isCriticalMsg = false;
							boolean isCriticalId = false;
							boolean isWarningMsg = false;
							boolean isWarningId = false;
							boolean isCriticalSev = false;
							boolean isWarningSev = false;
							boolean isClearMsg = false;
							boolean isClearId = false;
							boolean isClearSev = false;
							
							if (configuredAttributes.containsKey(resid + "_2819")) {							
								HashMap criticalMatch = apply.checkForMatch (mesg, str.getProperty("criticalcondition"),
										str.getProperty("criticalvalue"));
								HashMap warningMatch = apply.checkForMatch (mesg, str.getProperty("warningcondition"),
										str.getProperty("warningvalue"));
								HashMap clearMatch = apply.checkForMatch (mesg, str.getProperty("clearcondition"),
										str.getProperty("clearvalue"));
								
								// msgstatus 1, 4 and 5 mark critical, warning and clear text
								// matches, the same values this method compares with
								// getStatusForFileMonitor.
								if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
									isCriticalMsg = true;
									criticalMsg = mesg;
									msgstatus = 1;
								}  else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
									isWarningMsg = true;
									warningMsg = mesg;
									msgstatus = 4;
								} else if (clearMatch != null && Boolean.parseBoolean(clearMatch.get("isMatched").toString())) {
									isClearMsg = true;
									clearMsg = mesg;
									msgstatus = 5;
								}
							}
							
							if (configuredAttributes.containsKey(resid + "_2836")) {
								HashMap criticalMatchId = apply.checkForMatch (mesg_id, strId.getProperty("criticalcondition"),
										strId.getProperty("criticalvalue"));
								HashMap warningMatchId = apply.checkForMatch (mesg_id, strId.getProperty("warningcondition"),
										 strId.getProperty("warningvalue"));
								HashMap clearMatchId = apply.checkForMatch (mesg_id, strId.getProperty("clearcondition"),
										strId.getProperty("clearvalue"));
							
								if (criticalMatchId !=null && Boolean.parseBoolean(criticalMatchId.get("isMatched").toString())) {
									isCriticalId = true;
									criticalMsgId = mesg_id;
									msgidstatus = 1;
								} else if (warningMatchId != null && Boolean.parseBoolean(warningMatchId.get("isMatched").toString())) {
									isWarningId = true;
									warningMsgId = mesg_id;
									msgidstatus = 4;
								} else if (clearMatchId != null && Boolean.parseBoolean(clearMatchId.get("isMatched").toString())) {
									isClearId = true;
									clearMsgId = mesg_id;
									msgidstatus = 5;
								}
							}	
							
							if (configuredAttributes.containsKey(resid + "_2751")) {
								if (apply.doesThresholdMatch(msgseverity, p.getProperty("criticalcondition"), Long
										.parseLong(p.getProperty("criticalvalue")))) {              
									msgSevCriVal = msgseverity;
									isCritical = true;
									isCriticalSev = true;
									sevstatus = 1;
								} else if (apply.doesThresholdMatch(msgseverity, p.getProperty("warningcondition"), Long
										.parseLong(p.getProperty("warningvalue")))) {
									msgSevWarVal = msgseverity;
									isWarning = true;
									isWarningSev = true;
									sevstatus = 4;
								} else if (apply.doesThresholdMatch(msgseverity, p.getProperty("clearcondition"), 
										Long.parseLong(p.getProperty("clearvalue")))) {
									isClear = true;
									isClearSev = true;
									msgSevClrVal = msgseverity;
									sevstatus = 5;
								} 
							}
							
							// A message matching critical by any of the three checks gets a
							// critical debug row; otherwise a warning match gets a warning row.
							if (isCriticalSev || isCriticalMsg || isCriticalId) {
								isCriticalM = true;
							matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
								.append(encodeForHtml(p1.get("MSG_QUEUE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("MSG_ID")))
								.append("</td><td>")
								.append(msgseverity)
								.append("</td><td>")
								.append(encodeForHtml(p1.get("TYPE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("MESSAGE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("DATE")))
								.append("</td></tr>");
							} else if (isWarningSev || isWarningMsg || isWarningId) {
								isWarningM = true;
								
							matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
								.append(encodeForHtml(p1.get("MSG_QUEUE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("MSG_ID")))
								.append("</td><td>")
								.append(msgseverity)
								.append("</td><td>")
								.append(encodeForHtml(p1.get("TYPE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("MESSAGE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("DATE")))
								.append("</td></tr>");
							}
						}
					}

					// Adding AS400 Messages to AM_AS400_MESSAGES
					queries.add("insert into AM_AS400_MESSAGES values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					// The three status columns are 0 for a message that was not new or did not
					// match, otherwise 1, 4 or 5.
					params.add(Arrays.asList(data.get("resourceid"),p1.get("ID"), p1.get("MSG_ID"),p1.get("SEVERITY"), p1.get("TYPE"), p1.get("MESSAGE"),
									p1.get("DATE"), p1.get("DEFREPLY"),p1.get("ALERTOPTION"), p1.get("CURRENTUSER"),
									p1.get("FROMJOBNUM"), p1.get("FROMPGM"),p1.get("MSG_QUEUE"), p1.get("REPLYSTATUS"),
									p1.get("FILENAME"), p1.get("MSGHELP"),collectionTime1, msgidstatus, sevstatus, msgstatus));
				}
				
				// Critical outranks warning and warning outranks clear when choosing the severity
				// value.
				if (isCritical) {
					msgSevVal = msgSevCriVal;
				} else if (isWarning) {
					msgSevVal = msgSevWarVal;
				} else if (isClear) {
					msgSevVal = msgSevClrVal;
				}
				
				if ((configuredAttributes.containsKey(resid + "_2751") || 
						configuredAttributes.containsKey(resid + "_2819") || 
						configuredAttributes.containsKey(resid + "_2836")) && (isCriticalM == true || isWarningM == true))	{
					mesgInfo = genAS400DebugURL(matchedMsgs, hostname,
							"MatchedMessages", title, resid);
				}
				if (configuredAttributes.containsKey(resid + "_2751")) {
					apply.applyThreshold(resid.intValue(), 2751, msgSevVal,
							collectionTime1, mesgInfo);
					
				}
				String[] prevMsgStatus = apply.getStatusForFileMonitor(resid.intValue(), 2819);
				// Applies the last critical text if any, else the last warning, else the clear
				// text.
				if (!criticalMsg.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2819, criticalMsg, collectionTime1, mesgInfo);
				} else if (!warningMsg.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2819, warningMsg, collectionTime1, mesgInfo);
				} else if (!clearMsg.equals("") || (prevMsgStatus[0].equals("1") && !criticalMsg.equals("")) || (prevMsgStatus[0].equals("4") && !warningMsg.equals(""))) {
					apply.applyPatternMatcher(resid.intValue(), 2819, clearMsg, collectionTime1, mesgInfo);
				}
				String[] prevMsgIdStatus = apply.getStatusForFileMonitor(resid.intValue(), 2836);
				if (!criticalMsgId.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2836, criticalMsgId, collectionTime1, mesgInfo);
				} else if (!warningMsgId.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2836, warningMsgId, collectionTime1, mesgInfo);
				} else if (!clearMsgId.equals("") || (prevMsgIdStatus[0].equals("1") && !criticalMsgId.equals("")) || (prevMsgIdStatus[0].equals("4") && !warningMsgId.equals(""))) {
					apply.applyPatternMatcher(resid.intValue(), 2836, clearMsgId, collectionTime1, mesgInfo);
				}
				// With no new message, both text and id checks are applied with an empty value and
				// a fixed note.
				if (isMsgArrived == false) {
					apply.applyPatternMatcher(resid.intValue(), 2819, "", collectionTime1, "No New Message(s) Retrieved");
					apply.applyPatternMatcher(resid.intValue(), 2836, "", collectionTime1, "No New Message(s) Retrieved");
				}
			} else {
				AMLog.serverOut("AS400 DataCollector : No data for Message Queue details to apply threshold: "
						+ data.get("hostname") + " with resourceid " + data.get("resourceid"));
			}
		} catch (Exception m) {
			AMLog.serverErr("AS400 DataCollector : "
					+ "Problem in Applying Threshold to Message Queue Details for AS400 server : "
					+ data.get("hostname") + " with resourceid "
					+ data.get("resourceid") + " due to error : "
					+ m.getMessage());
			m.printStackTrace();
		}

		try {
			boolean isSpoolEnabled = true;
			String spooltotpage = "";
			StringBuffer sbspooltotpage = new StringBuffer();
			long spltpVal = 0;
			long spltpCriVal = 0;
			long spltpWarVal = 0;
			long spltpClrVal = 0;
			boolean isCritical = false;
			boolean isWarning = false;

			isSpoolEnabled = dcc.getStatusforComponent(String.valueOf(data
					.get("resourceid")), "SPOOLMONITORING");

			// Spool thresholds need the spool list and spool monitoring on.
			if (data.containsKey("spooledfile") && isSpoolEnabled == true) {

				ArrayList splclearlst = (ArrayList) as400Props
						.get("splclearlst");
				ArrayList splwarnglst = (ArrayList) as400Props
						.get("splwarnglst");
				ArrayList splcritllst = (ArrayList) as400Props
						.get("splcritllst");
				String title = FormatUtil
						.getString("am.webclient.as400.debuginfo.title",
								new String[] {
										FormatUtil.formatDT(String
												.valueOf(collectionTime1)),
										FormatUtil
												.getString("am.webclient.as400innertabs.Spool"),
										(String) data.get("hostname") });
				StringBuffer spoolsummary = new StringBuffer();
				spoolsummary
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil
										.getString("am.webclient.as400.spoolname")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.number")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.jobname")
								+ "</td><td>"
								+ FormatUtil
										.getString("am.webclient.as400.jobnumber")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.jobowner")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.status")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.totalpages")
								+ "</td></tr>");
				sbspooltotpage
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil
										.getString("am.webclient.as400.spoolname")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.number")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.jobname")
								+ "</td><td>"
								+ FormatUtil
										.getString("am.webclient.as400.jobnumber")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.jobowner")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.status")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.totalpages")
								+ "</td></tr>");
				String splSummaryMsg = "";
				long sclearcnt = 0;
				long swarningcnt = 0;
				long scriticalcnt = 0;
				long spltotp = 0;
				List spl = (ArrayList) data.get("spooledfile");
				for (int j = 0; j < spl.size(); j++) {
					Map p1 = (HashMap) spl.get(j);
					// Total pages are tested per file against critical, then warning, then clear,
					// keeping the last value of each level.
					if (configuredAttributes.containsKey(resid + "_2708")) {
						spltotp = ((Integer) p1.get("TOTAL_PAGES")).longValue();

						if (configuredAttributes.containsKey(resid + "_2708")) {
							Properties p = (Properties) configuredAttributes
									.get(resid + "_2708");
							if (apply.doesThresholdMatch(spltotp, p.getProperty("criticalcondition"), Long
									.parseLong(p.getProperty("criticalvalue")))) {                                
								isCritical = true;
								spltpCriVal = spltotp;
								sbspooltotpage
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_OWNER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("TOTAL_PAGES"))
										.append("</td></tr>");
							} else if (apply.doesThresholdMatch(spltotp, p.getProperty("warningcondition"), 
									Long.parseLong(p.getProperty("warningvalue")))) {
								isWarning = true;
								spltpWarVal = spltotp;

								sbspooltotpage
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_OWNER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("TOTAL_PAGES"))
										.append("</td></tr>");
							} else if (apply.doesThresholdMatch(spltotp, p.getProperty("clearcondition"), 
									Long.parseLong(p.getProperty("clearvalue")))) {
								spltpClrVal = spltotp;
							}
						}
					}

					String name = "";
					String number = "";
					String status = "";
					String jobName = "";
					String jobNumber = "";
					String jobUser = "";
					String totPages = "";
					status = p1.get("STATUS").toString();
					name = p1.get("NAME").toString();
					number = p1.get("NUMBER").toString();
					jobName = p1.get("JOB_NAME").toString();
					jobNumber = p1.get("JOB_NUMBER").toString();
					jobUser = p1.get("JOB_OWNER").toString();
					totPages = p1.get("TOTAL_PAGES").toString();

					// Files are counted by status using the property lists; warning and critical
					// files get summary rows.
					if (splclearlst.contains(status)) {
						sclearcnt += 1;
					} else if (splwarnglst.contains(status)) {
						swarningcnt += 1;
						spoolsummary
								.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
								.append(encodeForHtml(name)).append("</td><td>")
								.append(encodeForHtml(number)).append("</td><td>")
								.append(encodeForHtml(jobName)).append("</td><td>")
								.append(encodeForHtml(jobNumber)).append("</td><td>")
								.append(encodeForHtml(jobUser)).append("</td><td>")
								.append(encodeForHtml(status)).append("</td><td>")
								.append(totPages).append("</td></tr>");
					} else if (splcritllst.contains(status)) {
						scriticalcnt += 1;
						spoolsummary
								.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
								.append(encodeForHtml(name)).append("</td><td>")
								.append(encodeForHtml(number)).append("</td><td>")
								.append(encodeForHtml(jobName)).append("</td><td>")
								.append(encodeForHtml(jobNumber)).append("</td><td>")
								.append(encodeForHtml(jobUser)).append("</td><td>")
								.append(encodeForHtml(status)).append("</td><td>")
								.append(totPages).append("</td></tr>");
					} else {
						AMLog.serverOut("AS400 DataCollector : The Spool Status "+ status+ " is not available in the AS400Server.properties List");
					}
				}
				// Stored as Long for insertquery's alert row.
				data.put("sclearcnt", sclearcnt);
				data.put("swarningcnt", swarningcnt);
				data.put("scriticalcnt", scriticalcnt);

				if (isCritical) {
					spltpVal = spltpCriVal;
				} else if (isWarning) {
					spltpVal = spltpWarVal;
				} else {
					spltpVal = spltpClrVal;
				}

				if (configuredAttributes.containsKey(resid + "_2708")
						&& (isCritical || isWarning)) {
					spooltotpage = genAS400DebugURL(sbspooltotpage, hostname,
							"MatchedSpooledFiles", title, resid);
				}
				// One summary link serves all three count attributes.
				if ((configuredAttributes.containsKey(resid + "_2797")
						|| configuredAttributes.containsKey(resid + "_2798") 
						|| configuredAttributes.containsKey(resid + "_2799")) 
						&& (scriticalcnt > 0 || swarningcnt > 0)) {
					splSummaryMsg = genAS400DebugURL(spoolsummary, hostname,
							"SpooledFilesSummary", title, resid);

				}
				if (configuredAttributes.containsKey(resid + "_2797")) {
					apply.applyThreshold(resid.intValue(), 2797, sclearcnt,
							collectionTime1, splSummaryMsg);
				}
				if (configuredAttributes.containsKey(resid + "_2798")) {
					apply.applyThreshold(resid.intValue(), 2798, swarningcnt,
							collectionTime1, splSummaryMsg);
				}
				if (configuredAttributes.containsKey(resid + "_2799")) {
					apply.applyThreshold(resid.intValue(), 2799, scriticalcnt,
							collectionTime1, splSummaryMsg);
				}
				if (configuredAttributes.containsKey(resid + "_2708")) {
					apply.applyThreshold(resid.intValue(), 2708, spltpVal,
							collectionTime1, spooltotpage);
				}
			} else {
				// Zero counters when spool data is absent, for insertquery.
				data.put("sclearcnt", 0);
				data.put("swarningcnt", 0);
				data.put("scriticalcnt", 0);
				AMLog.serverOut("AS400 DataCollector : No data for Spool details to apply threshold: "
						+ data.get("hostname") + " with resourceid " + data.get("resourceid"));
			}
		} catch (Exception spl) {
			AMLog.serverErr("AS400 DataCollector : "
					+ "Problem in Applying Threshold to Message Queue Details for AS400 server : "
					+ data.get("hostname") + " with resourceid "
					+ data.get("resourceid") + " due to error : "
					+ spl.getMessage());
			spl.printStackTrace();
		}

		try {
			if (data.containsKey("subsystem") || data.containsKey("monsubsystem")) {
				long actsts = 0;
				long inactsts = 0;
				long sbsactjobs = 0;
				int subsystemrid = 0;
				String subSummaryMsg = "";
				String subactjobmessage = "";
				StringBuffer sbsubactjobmessage = new StringBuffer();
				boolean isCritical = false;
				boolean isWarning = false;
				long actjobCriVal = 0;
				long actjobWarVal = 0;
				long actjobClrVal = 0;
				long actjobVal = 0;

				String title = FormatUtil.getString("am.webclient.as400.debuginfo.title",
								new String[] { FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Subsystem"),
										(String) data.get("hostname") });

				sbsubactjobmessage
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil.getString("am.webclient.as400.subsystemname")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.library")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.activejobs")
								+ "</td><td>"
								+ FormatUtil.getString("am.webclient.as400.mactivejobs")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.status")
								+ "</td></tr>");

				StringBuffer subsummary = new StringBuffer();
				subsummary.append("<tr class='heading-txt'><td>"
						+ FormatUtil.getString("am.webclient.as400.subsystemname")
						+ "</td><td >"
						+ FormatUtil.getString("am.webclient.as400.library")
						+ "</td><td >"
						+ FormatUtil.getString("am.webclient.as400.activejobs")
						+ "</td><td>"
						+ FormatUtil.getString("am.webclient.as400.mactivejobs")
						+ "</td><td >"
						+ FormatUtil.getString("am.webclient.as400.status")
						+ "</td></tr>");

				boolean isSubsystemEnabled = true;
						
				isSubsystemEnabled = dcc.getStatusforComponent(String
						.valueOf(data.get("resourceid")), "SUBSYSTEMMONITORING");
				if (data.containsKey("subsystem")	&& isSubsystemEnabled == true) {					
					List sbsys = (ArrayList) data.get("subsystem");
					for (int j = 0; j < sbsys.size(); j++) {
						Map p1 = (HashMap) sbsys.get(j);
						// Active jobs are tested per subsystem against 2704, keeping the last
						// value of each level.
						sbsactjobs = ((Integer) p1.get("ACTIVE_JOBS")).longValue();
						if (configuredAttributes.containsKey(resid + "_2704")) {
							Properties p = (Properties) configuredAttributes
									.get(resid + "_2704");	
							if (apply.doesThresholdMatch(sbsactjobs, p.getProperty("criticalcondition"), 
									Long.parseLong(p.getProperty("criticalvalue")))) {                                
								isCritical = true;
								actjobCriVal = sbsactjobs;
								sbsubactjobmessage
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(p1.get("SUBNAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("SUBLIBRARY")))
										.append("</td><td>")
										.append(sbsactjobs)
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TOTAL_STORAGE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td></tr>");
							} else if (apply.doesThresholdMatch(sbsactjobs, p.getProperty("warningcondition"),
									Long.parseLong(p.getProperty("warningvalue")))) {
								isWarning = true;
								actjobWarVal = sbsactjobs;
								sbsubactjobmessage
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(p1.get("SUBNAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("SUBLIBRARY")))
										.append("</td><td>")
										.append(sbsactjobs)
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TOTAL_STORAGE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td></tr>");
							} else if (apply.doesThresholdMatch(sbsactjobs,p.getProperty("clearcondition"), 
									Long.parseLong(p.getProperty("clearvalue")))) {
								actjobClrVal = sbsactjobs;
							}
						}
						String name = "";
						String lib = "";
						String status = "";
						String curJobs = "";
						String maxJobs = "";
						name = p1.get("SUBNAME").toString();
						lib = p1.get("SUBLIBRARY").toString();
						status = p1.get("STATUS").toString();
						curJobs = p1.get("ACTIVE_JOBS").toString();
						maxJobs = p1.get("TOTAL_STORAGE").toString();

						// Subsystems are counted as *ACTIVE or *INACTIVE; summary rows are added
						// only when the matching count attribute is configured.
						if (status.equalsIgnoreCase("*ACTIVE")) {
							actsts += 1;
							if (configuredAttributes.containsKey(resid + "_2795")) {
								subsummary.append("<tr class='whitegrayrightalign-process' style='background-color:#afe991;'><td >")
										.append(encodeForHtml(name)).append("</td><td>")
										.append(encodeForHtml(lib)).append("</td><td>")
										.append(encodeForHtml(curJobs)).append("</td><td>")
										.append(encodeForHtml(maxJobs)).append("</td><td>")
										.append(encodeForHtml(status)).append("</td></tr>");
							}
						} else if (status.equalsIgnoreCase("*INACTIVE")) {
							inactsts += 1;
							if (configuredAttributes.containsKey(resid + "_2796")) {
								subsummary
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(name)).append("</td><td>")
										.append(encodeForHtml(lib)).append("</td><td>")
										.append(encodeForHtml(curJobs)).append("</td><td>")
										.append(encodeForHtml(maxJobs)).append("</td><td>")
										.append(encodeForHtml(status)).append("</td></tr>");
							}
						} else {
							AMLog.serverOut("AS400 DataCollector : The Unknown Subsystem Status:"+ status);
						}
					}
					// Stored as Long for insertquery's alert row.
					data.put("actsts", actsts);
					data.put("inactsts", inactsts);
					
					if (isCritical) {
						actjobVal = actjobCriVal;
					} else if (isWarning) {
						actjobVal = actjobWarVal;
					} else {
						actjobVal = actjobClrVal;							
					}
					if (configuredAttributes.containsKey(resid + "_2704") && (isCritical || isWarning)) {
						subactjobmessage = genAS400DebugURL(sbsubactjobmessage, hostname,
								"MatchedSubsystems", title, resid);
					}
					if ((configuredAttributes.containsKey(resid + "_2795")
							|| configuredAttributes.containsKey(resid + "_2796"))
							&& (actsts > 0 || inactsts > 0)) {
						subSummaryMsg = genAS400DebugURL(subsummary, hostname,
								"SubsystemsSummary", title, resid);
					}
					
					if (configuredAttributes.containsKey(resid + "_2795")) {
						apply.applyThreshold(resid.intValue(), 2795, actsts,
								collectionTime1, subSummaryMsg);
					}
					
					if (configuredAttributes.containsKey(resid + "_2796")) {
						apply.applyThreshold(resid.intValue(), 2796, inactsts,
								collectionTime1, subSummaryMsg);
					}
					if (configuredAttributes.containsKey(resid + "_2704")) {
						apply.applyThreshold(resid.intValue(), 2704, actjobVal,
								collectionTime1, subactjobmessage);
					}
				}
				if (data.containsKey("monsubsystem")) {
					List monsbsys = (ArrayList) data.get("monsubsystem");					
					for (int j = 0; j < monsbsys.size(); j++) {
						Map p1 = (HashMap) monsbsys.get(j);
						String subsystem_name = "";
						String disp_name = "";
						String name = "";
						String lib = "";
						String status = "";
						String cur1 = "";
						String max1 = "";						
						int curJobs = 0;
						int maxJobs = 0;
						name = p1.get("SUBNAME").toString();
						lib = p1.get("SUBLIBRARY").toString();
						status = p1.get("STATUS").toString();
						cur1 = p1.get("ACTIVE_JOBS").toString();
						max1 = p1.get("TOTAL_STORAGE").toString();
						curJobs = Integer.parseInt(cur1);
						maxJobs = Integer.parseInt(max1);
						disp_name = "SUBSYSTEM-" + name + "-" + lib;
						subsystem_name = hostname + ":SUBSYSTEM-" + name + "-" + lib;
						// The monitored subsystem is found by "<host>:SUBSYSTEM-<name>-<library>",
						// the form monSubsystem parses.
						subsystemrid = DataCollectionDBUtil.CheckandinsertAMMO(subsystem_name, "AS400_Subsystem", disp_name, resid.intValue(), false);
						if (subsystemrid != -1) {
							try {
								if (configuredAttributes.containsKey(subsystemrid + "_2827") ||
										configuredAttributes.containsKey(subsystemrid + "_2825") ||
										configuredAttributes.containsKey(subsystemrid + "_2826")) {
									// Status goes through pattern matching; current and maximum
									// jobs go through thresholds.
									apply.applyPatternMatcher(subsystemrid, 2827, status, collectionTime1, "");
									apply.applyThreshold(subsystemrid, 2825, curJobs, collectionTime1);
									apply.applyThreshold(subsystemrid, 2826, maxJobs, collectionTime1);
								}
							} catch (Exception av) {
								AMLog.serverErr("AS400 DataCollector :   Problem in applying threshold for monitored subsystem "
										+ subsystemrid + " for host : " + data.get("hostname")
										+ " Resource id : " + data.get("resourceid") + " due to error : " + av.getMessage());
							}
							AMRCAnalyser amRca = new AMRCAnalyser();
							amRca.applyRCA(subsystemrid, 2828, collectionTime1);
						}
					}
				}
			} else {
				data.put("actsts", 0);
				data.put("inactsts", 0);
				AMLog.serverOut("AS400 DataCollector : No data for subsystem details to apply threshold: "
						+ data.get("hostname") + " with resourceid " + data.get("resourceid"));
			}
		} catch (Exception s) {
			AMLog.serverErr("AS400 DataCollector : "
					+ "Problem in Applying Threshold to Subsystem Details for AS400 server : "
					+ data.get("hostname") + " with resourceid "
					+ data.get("resourceid") + " due to error : "
					+ s.getMessage());
			s.printStackTrace();
		}

		try {
			boolean isPrinterEnabled = true;
			boolean isCritical = false;
			boolean isWarning = false;
			StringBuffer sbprintertotpagespflsz = new StringBuffer();
			String mesgInfo = "";
			String criticalSts ="";
			String warningSts = "";
			String clearSts = "";
			
			isPrinterEnabled = dcc.getStatusforComponent(String
					.valueOf(data.get("resourceid")), "PRINTERMONITORING");

			// Printer status is evaluated only with data present, printer monitoring on and
			// attribute 2834 configured.
			if (data.containsKey("printerdetails") && isPrinterEnabled == true && configuredAttributes.containsKey(resid + "_2834")) {

				String title = FormatUtil.getString(
						"am.webclient.as400.debuginfo.title", new String[] {
								FormatUtil.formatDT(String
										.valueOf(collectionTime1)),
								FormatUtil
										.getString("am.webclient.as400innertabs.Printer"),
								(String) data.get("hostname") });

				sbprintertotpagespflsz
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil.getString("am.webclient.as400.devicename")
								+ "</td><td>"
								+ FormatUtil.getString("am.webclient.as400.deviceclass")
								+ "</td><td>"
								+ FormatUtil.getString("am.webclient.as400.devicetype")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.status")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.outputqueuename")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.outputqueuestatus")
								+ "</td></tr>");
				List prt = (ArrayList) data.get("printerdetails");
				for (int j = 0; j < prt.size(); j++) {
					Map p1 = (HashMap) prt.get(j);
					String prtStatus = "";
					boolean isCriticalSts = false;
					boolean isWarningSts = false;
					prtStatus = p1.get("STATUS").toString();
					Properties ps = (Properties) configuredAttributes.get(resid + "_2834");
					HashMap criticalMatch = apply.checkForMatch(prtStatus, ps.getProperty("criticalcondition"), 
								ps.getProperty("criticalvalue"));
					HashMap warningMatch = apply.checkForMatch(prtStatus, ps.getProperty("warningcondition"), 
								ps.getProperty("warningvalue"));
					
					// A status matching neither critical nor warning becomes the clear status
					// without testing a clear condition.
					if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
						isCritical = true;
						isCriticalSts = true;
						criticalSts = prtStatus;
					} else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
						isWarning = true;
						isWarningSts = true;
						warningSts = prtStatus;
					} else {
						clearSts = prtStatus;
					}
				
					if (isCriticalSts) {						
						 sbprintertotpagespflsz.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
						   .append(encodeForHtml(p1.get("DEVICE_NAME")))
						   .append("</td><td >")
						   .append(encodeForHtml(p1.get("DEVICE_CLASS")))
						   .append("</td><td >")
						   .append(encodeForHtml(p1.get("DEVICE_TYPE")))
						   .append("</td><td>")
						   .append(encodeForHtml(p1.get("STATUS")))
						   .append("</td><td>")
						   .append(encodeForHtml(p1.get("OUTPUT_QUEUE_NAME")))
						   .append("</td><td>")
						   .append(encodeForHtml(p1.get("OUTPUT_QUEUE_STATUS")))
						   .append("</td></tr>");
					} else if (isWarningSts) {
						sbprintertotpagespflsz.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
						  .append(encodeForHtml(p1.get("DEVICE_NAME")))
						  .append("</td><td >")
						  .append(encodeForHtml(p1.get("DEVICE_CLASS")))
						  .append("</td><td >")
						  .append(encodeForHtml(p1.get("DEVICE_TYPE")))
						  .append("</td><td>")
						  .append(encodeForHtml(p1.get("STATUS")))
						  .append("</td><td>")
						  .append(encodeForHtml(p1.get("OUTPUT_QUEUE_NAME")))
						  .append("</td><td>")
						  .append(encodeForHtml(p1.get("OUTPUT_QUEUE_STATUS")))
						  .append("</td></tr>");
					}
				}
				
				if (isCritical || isWarning) {
					mesgInfo = genAS400DebugURL(sbprintertotpagespflsz, hostname, "MatchedPrinters", title, resid);
				}
				String[] prevStatus = apply.getStatusForFileMonitor(resid.intValue(), 2834);
				// Applies critical, warning or clear only when the previous status differs, so a
				// printer staying in the same state does not raise again.
				if (isCritical && !criticalSts.equals("") && !prevStatus[0].equals("1")) {
					apply.applyPatternMatcher(resid.intValue(), 2834, criticalSts, collectionTime1, mesgInfo);
				} else if (!isCritical && isWarning && !warningSts.equals("") && !prevStatus[0].equals("4")) {
					apply.applyPatternMatcher(resid.intValue(), 2834, warningSts, collectionTime1, mesgInfo);
				} else if (!isCritical && !isWarning && !clearSts.equals("") && !prevStatus[0].equals("5")) {
					apply.applyPatternMatcher(resid.intValue(), 2834, clearSts, collectionTime1, mesgInfo);
				}				
			} else {
				AMLog.serverOut("AS400 DataCollector : No data for Printer details to apply threshold: "
						+ data.get("hostname") + " with resourceid " + data.get("resourceid"));
			}
		} catch (Exception prt) {
			AMLog.serverErr("AS400 DataCollector : "
					+ "Problem in Applying Threshold to Printer Details for AS400 server : "
					+ data.get("hostname") + " with resourceid "
					+ data.get("resourceid") + " due to error : "
					+ prt.getMessage());
			prt.printStackTrace();
		}

		try {
			boolean isHstLogEnabled = true;
			long hisSevCriVal = 0;
			long hisSevWarVal = 0;
			long hisSevClrVal = 0;
			long hisSevVal = 0;

			isHstLogEnabled = dcc.getStatusforComponent(String
					.valueOf(data.get("resourceid")), "HISTORYMONITORING");

			if (data.containsKey("historylog") && isHstLogEnabled == true) {
				String mesgInfo = "";
				Calendar lastMsg = Calendar.getInstance();
				Calendar curMsg = Calendar.getInstance();
				SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
				StringBuffer matchedMsgs = new StringBuffer();
				String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", 
						new String[] { FormatUtil
										.formatDT(String.valueOf(collectionTime1)),
								FormatUtil.getString("am.webclient.as400innertabs.HistoryLog"),
								(String) data.get("hostname") });

				matchedMsgs
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil
										.getString("am.webclient.as400.messageid")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.severity")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.type")
								+ "</td><td>"
								+ FormatUtil
										.getString("am.webclient.as400.message")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.date")
								+ "</td></tr>");

				List hl = (ArrayList) data.get("historylog");
				String criticalMsgId = "";
				String criticalMsg = "";
				String warningMsgId = "";
				String warningMsg = "";
				String clearMsgId = "";
				String clearMsg = "";
				boolean isCritical = false;
				boolean isWarning = false;
				boolean isCriticalM = false;
				boolean isWarningM = false;
				boolean isMsgArrived = false;
				for (int j = 0; j < hl.size(); j++) {
					Map p1 = (HashMap) hl.get(j);
					curMsg.setTime(ft.parse(p1.get("DATE").toString()));
					// Messages after HST_LAST_MSG are new; historyLog set it from the table's
					// stored maximum.
					lastMsg.setTime(ft.parse(data.get("HST_LAST_MSG").toString()));
					int sevstatus = 0;
					int msgidstatus = 0;
					int msgstatus = 0;
					long hlmsgseverity = 0;
					String hmesg = p1.get("MESSAGE").toString();
					String hmesg_id = p1.get("MSG_ID").toString();

					if (curMsg.after(lastMsg)) {
						isMsgArrived = true;
						hlmsgseverity = ((Integer) p1.get("SEVERITY")).longValue();
						
						if (configuredAttributes.containsKey(resid + "_2829") ||    
								configuredAttributes.containsKey(resid + "_2830") ||
								configuredAttributes.containsKey(resid + "_2831")) {
							Properties p = (Properties) configuredAttributes.get(resid + "_2829");	
							Properties strMsg = (Properties) configuredAttributes.get(resid + "_2830");
							Properties strId = (Properties) configuredAttributes.get(resid + "_2831");
							
							boolean isCriticalId = false;
							boolean isCriticalMsg = false;
							boolean isWarningId = false;
							boolean isWarningMsg = false;
							boolean isCriticalSev = false;
							boolean isWarningSev = false;
							
							// Id checks use 2831; a non-matching id counts as clear without
							// testing the clear condition.
							if (configuredAttributes.containsKey(resid + "_2831")) {
								HashMap criticalMatchId = apply.checkForMatch (hmesg_id, strId.getProperty("criticalcondition"),
										strId.getProperty("criticalvalue"));
								HashMap warningMatchId = apply.checkForMatch (hmesg_id, strId.getProperty("warningcondition"),
										strId.getProperty("warningvalue"));
								if (criticalMatchId != null && Boolean.parseBoolean(criticalMatchId.get("isMatched").toString())) {
									isCriticalId = Boolean.parseBoolean(criticalMatchId.get("isMatched").toString());
									criticalMsgId = hmesg_id;
									msgidstatus = 1;
								} else if (warningMatchId != null && Boolean.parseBoolean(warningMatchId.get("isMatched").toString())) {
									isWarningId = Boolean.parseBoolean(warningMatchId.get("isMatched").toString());
									warningMsgId = hmesg_id;
									msgidstatus = 4;
								} else {
									clearMsgId = hmesg_id;
									msgidstatus = 5;
								}	
							}
							
							if (configuredAttributes.containsKey(resid + "_2830")) {
								HashMap criticalMatchMsg = apply.checkForMatch (hmesg, strMsg.getProperty("criticalcondition"),
										strMsg.getProperty("criticalvalue"));
								HashMap warningMatchMsg = apply.checkForMatch (hmesg, strMsg.getProperty("warningcondition"),
										strMsg.getProperty("warningvalue"));
								if (criticalMatchMsg != null && Boolean.parseBoolean(criticalMatchMsg.get("isMatched").toString())) {
									isCriticalMsg = Boolean.parseBoolean(criticalMatchMsg.get("isMatched").toString());
									criticalMsg = hmesg;
									msgstatus = 1;
								}  else if (warningMatchMsg != null && Boolean.parseBoolean(warningMatchMsg.get("isMatched").toString())) {
									isWarningMsg = Boolean.parseBoolean(warningMatchMsg.get("isMatched").toString());
									warningMsg = hmesg;
									msgstatus = 4;
								} else {
									clearMsg = hmesg;
									msgstatus = 5;
								} 
							}
							if (configuredAttributes.containsKey(resid + "_2829")) {
								if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("criticalcondition"),
										Long.parseLong(p.getProperty("criticalvalue")))) {                                    
									hisSevCriVal = hlmsgseverity;
									sevstatus = 1;
									isCriticalSev = true;
									isCritical = true;
								} else if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("warningcondition"), 
										Long.parseLong(p.getProperty("warningvalue")))) {
									hisSevWarVal = hlmsgseverity;
									sevstatus = 4;
									isWarningSev = true;
									isWarning = true;
								} else if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("clearcondition"), 
										Long.parseLong(p.getProperty("clearvalue")))) {
									hisSevClrVal = hlmsgseverity;
									sevstatus = 5;
								} 
							}
							if (isCriticalSev || isCriticalId || isCriticalMsg) {
								isCriticalM = true;
							matchedMsgs
								.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
								.append(encodeForHtml(p1.get("MSG_ID")))
								.append("</td><td>")
								.append(hlmsgseverity)
								.append("</td><td>")
								.append(encodeForHtml(p1.get("TYPE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("MESSAGE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("DATE")))
								.append("</td></tr>");
							} else if (isWarningSev || isWarningId || isWarningMsg) {
								isWarningM = true;
							matchedMsgs
									.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
									.append(encodeForHtml(p1.get("MSG_ID")))
									.append("</td><td>")
									.append(hlmsgseverity)
									.append("</td><td>")
									.append(encodeForHtml(p1.get("TYPE")))
									.append("</td><td>")
									.append(encodeForHtml(p1.get("MESSAGE")))
									.append("</td><td>")
									.append(encodeForHtml(p1.get("DATE")))
									.append("</td></tr>");
							}
						}
					}

					// Adding AS400 History Logs to AM_AS400_HISTORYLOGS
					queries.add("insert into AM_AS400_HISTORYLOGS values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					// Every message is queued with its three status columns, 0 when not new or not
					// evaluated.
					params.add(Arrays.asList(data.get("resourceid"), p1.get("ID"), p1.get("MSG_ID"), msgidstatus,
									p1.get("SEVERITY"), sevstatus, p1.get("TYPE"), p1.get("MESSAGE"),
									msgstatus, p1.get("DATE"), collectionTime1));
				}
				if (isCritical) {
					hisSevVal = hisSevCriVal;
				} else if (isWarning) {
					hisSevVal = hisSevWarVal;
				} else {
					hisSevVal = hisSevClrVal;
				}
				
				if ((configuredAttributes.containsKey(resid + "_2829") || configuredAttributes.containsKey(resid + "_2830")
						|| configuredAttributes.containsKey(resid + "_2831")) && 
						(isCriticalM == true || isWarningM == true)) {
					mesgInfo = genAS400DebugURL(matchedMsgs, hostname, "MatchedHistoryLogs",
							title, resid);
				}
				if (configuredAttributes.containsKey(resid + "_2829")) {
					apply.applyThreshold(resid.intValue(), 2829, hisSevVal,
							collectionTime1, mesgInfo);
				}				
				String[] prevMsgStatus = apply.getStatusForFileMonitor(resid.intValue(), 2830);
				// Order clear, warning, critical: when several are non-empty, each is applied in
				// turn and the critical one is applied last.
				if (!clearMsg.equals("") || (prevMsgStatus[0].equals("1") && !criticalMsg.equals("")) || (prevMsgStatus[0].equals("4") && !warningMsg.equals(""))) {
					apply.applyPatternMatcher(resid.intValue(), 2830, clearMsg, collectionTime1, mesgInfo);
				}
				if (!warningMsg.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2830, warningMsg, collectionTime1, mesgInfo);
				}
				if (!criticalMsg.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2830, criticalMsg, collectionTime1, mesgInfo);
				}
				String[] prevMsgIdStatus = apply.getStatusForFileMonitor(resid.intValue(), 2831);
				if (!clearMsgId.equals("") || (prevMsgIdStatus[0].equals("1") && !criticalMsgId.equals("")) || (prevMsgIdStatus[0].equals("4") && !warningMsgId.equals(""))) {
					apply.applyPatternMatcher(resid.intValue(), 2831, clearMsgId, collectionTime1, mesgInfo);
				}
				if (!warningMsgId.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2831, warningMsgId, collectionTime1, mesgInfo);
				}
				if (!criticalMsgId.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2831, criticalMsgId, collectionTime1, mesgInfo);
				}
				// With no new message, both checks are applied with an empty value and a fixed
				// note.
				if (isMsgArrived == false) {
					apply.applyPatternMatcher(resid.intValue(), 2830, "", collectionTime1, "No New Message(s) Retrieved");
					apply.applyPatternMatcher(resid.intValue(), 2831, "", collectionTime1, "No New Message(s) Retrieved");
				}
			} else {
				AMLog.serverOut("AS400 DataCollector : No data for History Log details to apply threshold: "
						+ data.get("hostname") + " with resourceid " + data.get("resourceid"));
			}
		} catch (Exception hst) {
			AMLog.serverErr("AS400 DataCollector : "
					+ "Problem in Applying Threshold to History Logs Details for AS400 server : "
					+ data.get("hostname") + " with resourceid "
					+ data.get("resourceid") + " due to error : "
					+ hst.getMessage());
			hst.printStackTrace();
		}
		
		try {			
			if (data.containsKey("mondataqueuedetails")) {
				List mondq = (ArrayList) data.get("mondataqueuedetails");				
				int queuerid = 0;
				for (int j = 0; j < mondq.size(); j++) {
					Map p1 = (HashMap) mondq.get(j);
					String queue_name = null;
					String dataQueue = "";
					String libName = "";
					
					int objSize = 0;
					int lastChanged = 0;
					int noOfEntries = 0;
					int entriesAllocatedUtil = 0;
					int curEntriesPer = 0;
					dataQueue = p1.get("DATAQUEUE").toString();
					libName = p1.get("LIBRARY").toString();
					String disp_name = "DTAQ-" + dataQueue + "-" + libName;
					queue_name = hostname + ":DTAQ-" + dataQueue + "-" + libName;
					// The data queue child is found by "<host>:DTAQ-<queue>-<library>".
					queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_DTAQ", disp_name, resid.intValue(), false);
					if (queuerid != -1) {
						objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
						lastChanged = Integer.parseInt(p1.get("LAST_CHANGED").toString());
						noOfEntries = Integer.parseInt(p1.get("MESSAGES").toString());
						entriesAllocatedUtil = Integer.parseInt(p1.get("ENTRIES_ALLOCATED_UTIL").toString());
						curEntriesPer = Integer.parseInt(p1.get("CURRENT_ENTRIES_PER").toString());
						try {
							// All five attributes are applied together once any one is configured;
							// RCA then runs for the queue.
							if (configuredAttributes.containsKey(queuerid + "_2852") || 
									configuredAttributes.containsKey(queuerid + "_2853") || 
									configuredAttributes.containsKey(queuerid + "_2854") ||
									configuredAttributes.containsKey(queuerid + "_2855") ||
									configuredAttributes.containsKey(queuerid + "_2868") ) {
								apply.applyThreshold(queuerid, 2852, objSize, collectionTime1);
								apply.applyThreshold(queuerid, 2853, lastChanged, collectionTime1);
								apply.applyThreshold(queuerid, 2854, noOfEntries, collectionTime1);
								apply.applyThreshold(queuerid, 2855, entriesAllocatedUtil, collectionTime1);
								apply.applyThreshold(queuerid, 2868, curEntriesPer, collectionTime1);
							}
						} catch (Exception e) {
							AMLog.serverErr("AS400 DataCollector :  Problem in applying threshold for dataqueue "
									+ queuerid + " for host : " + data.get("hostname")
									+ " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
							e.printStackTrace();
						}
						AMRCAnalyser rca = new AMRCAnalyser();
						rca.applyRCA(queuerid, 2850, collectionTime1);
					}
				}
			}
		} catch (Exception dq) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem in Applying Threshold to Data Queue Details due to error "
					+ dq.getMessage());
			dq.printStackTrace();
		}
		
		try {
			if (data.containsKey("monjobqueuedetails")) {
				List monjq = (ArrayList) data.get("monjobqueuedetails");				
				int queuerid = 0;
				for (int j = 0; j < monjq.size(); j++) {
					Map p1 = (HashMap) monjq.get(j);
					String queue_name = null;
					String jobQueue = "";
					String status = "";
					String libName = "";
					
					int objSize = 0;
					int noOfJobs = 0;
					int currentlyActive = 0;
					jobQueue = p1.get("JOBQUEUE").toString();
					libName = p1.get("LIBRARY").toString();
					String disp_name = "JOBQ-" + jobQueue + "-" + libName;
					queue_name = hostname + ":JOBQ-" + jobQueue + "-" + libName;
					// The job queue child is found by "<host>:JOBQ-<queue>-<library>"; status uses
					// pattern matching.
					queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_JOBQ", disp_name, resid.intValue(), false);
					if (queuerid != -1) {
						status = p1.get("STATUS").toString();
						objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
						noOfJobs = Integer.parseInt(p1.get("JOBS").toString());
						currentlyActive = Integer.parseInt(p1.get("CURRENT_ACTIVE").toString());
						try {
							if (configuredAttributes.containsKey(queuerid + "_2858") || 
									configuredAttributes.containsKey(queuerid + "_2859") || 
									configuredAttributes.containsKey(queuerid + "_2860") ||
									configuredAttributes.containsKey(queuerid + "_2861")) {
								apply.applyPatternMatcher(queuerid, 2858, status, collectionTime1, "");
								apply.applyThreshold(queuerid, 2859, objSize, collectionTime1);
								apply.applyThreshold(queuerid, 2860, noOfJobs, collectionTime1);
								apply.applyThreshold(queuerid, 2861, currentlyActive, collectionTime1);
							}
						} catch (Exception e) {
							AMLog.serverErr("AS400 DataCollector :  Problem in applying threshold for jobqueue "
									+ queuerid + " due to error : " + e.getMessage());
							e.printStackTrace();
						}
						AMRCAnalyser rca = new AMRCAnalyser();
						rca.applyRCA(queuerid, 2856, collectionTime1);
					}
				}
			}
		} catch (Exception jq) {
			AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem in Applying Threshold to Job Queue Details due to error : "
					+ jq.getMessage());
			jq.printStackTrace();
		}
		
		try {
			if (data.containsKey("monoutqueuedetails")) {
				List monoq = (ArrayList) data.get("monoutqueuedetails");				
				int queuerid = 0;
				for (int j = 0; j < monoq.size(); j++) {
					Map p1 = (HashMap) monoq.get(j);
					String queue_name = null;
					String outQueue = "";
					String libName = "";
					String status = "";
					String writer_status = "";
					int objSize = 0;
					int noOfFiles = 0;
					
					outQueue = p1.get("OUTQUEUE").toString();
					libName = p1.get("LIBRARY").toString();
					String disp_name = "OUTQ-" + outQueue + "-" + libName;
					queue_name = hostname + ":OUTQ-" + outQueue + "-" + libName;
					// The output queue child is found by "<host>:OUTQ-<queue>-<library>"; queue
					// and writer status use pattern matching.
					queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_OUTQ", disp_name, resid.intValue(), false);
					if (queuerid != -1) {
						status = p1.get("STATUS").toString();
						writer_status = p1.get("WRITER_STATUS").toString();
						objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
						noOfFiles = Integer.parseInt(p1.get("FILES").toString());
						try {
							if (configuredAttributes.containsKey(queuerid + "_2864") || 
									configuredAttributes.containsKey(queuerid + "_2865") || 
									configuredAttributes.containsKey(queuerid + "_2866") ||
									configuredAttributes.containsKey(queuerid + "_2867")) {
								apply.applyPatternMatcher(queuerid, 2864, status, collectionTime1, "");
								apply.applyThreshold(queuerid, 2865, objSize, collectionTime1);
								apply.applyThreshold(queuerid, 2866, noOfFiles, collectionTime1);
								apply.applyPatternMatcher(queuerid, 2867, writer_status, collectionTime1, "");
							}
						} catch (Exception e) {
							AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
									+ resourcenameWithId
									+ ", Problem in applying threshold for outqueue : "
									+ queuerid + " due to error : " + e.getMessage());
							e.printStackTrace();
						}
						AMRCAnalyser rca = new AMRCAnalyser();
						rca.applyRCA(queuerid, 2862, collectionTime1);
					}
				}
			}
		} catch (Exception oq) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem in Applying Threshold to Out Queue Details due to error : "
					+ oq.getMessage());
			oq.printStackTrace();
		}
		try {
			String monqErrMsg = "";
			// Collects each failed queue's escaped display name and error on its own line.
			if (data.containsKey("dataqueuesfailedtomon")) {
				List failedQueues = (ArrayList) data.get("dataqueuesfailedtomon");				
				for (int fdq = 0; fdq < failedQueues.size(); fdq++) {
					Map fq = (HashMap) failedQueues.get(fdq);
					monqErrMsg += "<br/>" + encodeForHtml(fq.get("DISPLAYNAME")) + " : " + encodeForHtml(fq.get("ERROR"));
				}
			}
			if (data.containsKey("jobqueuesfailedtomon")) {
				List failedQueues = (ArrayList) data.get("jobqueuesfailedtomon");				
				for (int fdq = 0; fdq < failedQueues.size(); fdq++) {
					Map fq = (HashMap) failedQueues.get(fdq);
					monqErrMsg += "<br/>" + encodeForHtml(fq.get("DISPLAYNAME")) + " : " + encodeForHtml(fq.get("ERROR"));
				}
			}
			if (data.containsKey("outqueuesfailedtomon")) {
				List failedQueues = (ArrayList) data.get("outqueuesfailedtomon");				
				for (int fdq = 0; fdq < failedQueues.size(); fdq++) {
					Map fq = (HashMap) failedQueues.get(fdq);
					monqErrMsg += "<br/>" + encodeForHtml(fq.get("DISPLAYNAME")) + " : " + encodeForHtml(fq.get("ERROR"));
				}
			}
			// Any queue failure raises attribute 721 with the collected lines; otherwise 721 gets
			// 5 with the success text.
			if (!monqErrMsg.isEmpty()) {
				apply.applyThreshold(resid.intValue(), 721, 1L, collectionTime1, "Problem while monitoring Queues" + monqErrMsg + "<br>");
			} else {
				apply.applyThreshold(resid.intValue(), 721, 5L, collectionTime1, FormatUtil.getString("am.datacollection.success") + "<br>");
			}
		} catch (Exception oq) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem in Applying Threshold to failed Queue to monitor due to error "
					+ oq.getMessage());
			oq.printStackTrace();
		}
		
		try {
			AMRCAnalyser rca = new AMRCAnalyser();
			// Host health RCA runs last, after every child and attribute above has been updated in
			// this pass.
			rca.applyRCA(resid.intValue(), 2702, collectionTime1);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem while applying health for AS400 due to error : "
					+ e.getMessage());
		}
		
		return data;
	}

	/**
	 * Escapes the five characters that carry meaning in HTML text and attribute values, so that
	 * job names, message texts and device names collected from the host cannot change the
	 * structure of the tables they are placed in. A null value becomes the text "null", because
	 * String.valueOf is used. Any other character, including non-ASCII, is copied unchanged. For
	 * example, the message text Tom's "A<B" & C becomes Tom&#39;s &quot;A&lt;B&quot; &amp; C.
	 */
	private static String encodeForHtml(Object value) {
		String text = String.valueOf(value);
		// Capacity starts at the input length; escapes only make the text longer.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
