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

/**
 * Polls one AS400 host: availability every time, and the full set of monitored modules only on
 * full-collection polls or while the host is down.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

    Hashtable<String, Properties> configuredAttributes = new Hashtable<String, Properties>();

    DataCollectionComponent dcc = new DataCollectionComponent();
    @Override
    public void initialize(String xmlName) {
    }

    /**
     * Checks the availability of the AS400 host and, on a full poll, collects
     * and stores its monitored data. Always returns null.
     */
    @Override
    public ApplnData[] getCollectedData(CollectData coldata) {
        long collectionTime1 = System.currentTimeMillis();
        boolean isAS400Up = false;
        int resourceid = -1;
        String errorType = "error";
        String errorMsg = "am.datacollection.failure";
        // Set only for the maintenance and unmanaged returns. It controls whether the final block
        // removes or updates the cached collection time.
        boolean removeDcTimeCache = false;
        long nextpoll = -1;
        try {
            HostDetails obj = null;
            // Next poll time in milliseconds. The poll interval is in seconds; for example, 300 s
            // after t gives t + 300000.
            nextpoll = collectionTime1 + (coldata.getPollInterval() * 1000);
            obj = (HostDetails) coldata;
            String osType = obj.getResourceType();
            String hostname = obj.getResourceName();
            resourceid = getresourceID(hostname, osType);
            String resourcenameWithId = hostname+"_"+resourceid;
            AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" with poll int :"+coldata.getPollInterval());
            // Maintenance is checked before any network work. A resource under maintenance or
            // unmanaged is never pinged and gets an information status instead of an error.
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
            AMThresholdApplier apply = new AMThresholdApplier();
            ResultSet rs = null;
            AS400 as400 = null;
            String version = " ";
            // Default used when no configuration row exists. The string is stored in the data map
            // as is.
            String maxcoltime ="0l";
            boolean isfullDataCollection = true;
            boolean useSSL = AS400Util.getSSLValueFromIBMiArgs(resourceid);
            String username = obj.getUserName();
            String password = obj.getPassword();
            long responsetime = 0L;
            int daysToExpire = 0;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("hostname", hostname);
            data.put("username", username);
            data.put("resourceid", resourceid);
            Map AS400Props = null;
            AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" with username: "+username+" and ssl:"+useSSL);
            int health = 0;
            int availability = 0;
            long responseTime= 0;
            try {
                long t1 = System.currentTimeMillis();
                AS400JPing pingObj = new AS400JPing(hostname, 7, false);
                int retries = 0;
                // Up to three pings. The loop stops at the first success, so retries is the number
                // of attempts made. For example, success on the second ping logs retries = 2.
                for (; retries < 3 && !isAS400Up; retries++) {
                    isAS400Up = pingObj.ping();
                }
                if (!isAS400Up) {
                    // Ping failed: fall back to a JDBC connection check
                    AS400DB2EUMDataCollector as = new AS400DB2EUMDataCollector();
                    // A failed ping does not mean the host is down: a database connection is tried
                    // as well, and that connection is closed straight away because it only proves
                    // reachability.
                    isAS400Up = (useSSL ? as.getConnection(hostname, hostname, password, "true") : as.getConnection(hostname, hostname, password)) != null;
                    if (isAS400Up) {
                        as.closeConnection();
                        AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , JDBC Connection successful after Ping failure for AS400 Server");
                    }
                }
                try{
                    if (isAS400Up) {
                        // The response time includes every ping attempt and any database
                        // connection fallback, all measured from t1.
                        responseTime = System.currentTimeMillis() - t1;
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
                boolean doFullDataCollection = DataCollectionControllerUtil.isFullDataCollection(data.get("resourceid").toString());
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , Is Full Data Collection : " + doFullDataCollection);
                // Availability-only polls end here once the host is reachable. A host that is down
                // always goes on to the full path, where the sign-on attempt produces the error
                // message and the root-cause analysis.
                if (!doFullDataCollection && isAS400Up) {
                    isfullDataCollection = false;
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , availability is " + isAS400Up + ".So done availability check and return after " + (System.currentTimeMillis() - collectionTime1) + " ms");
                    return null;
                }
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" and availability is " + isAS400Up + ".So full data collection continues.");
                //To get the global AS400 data collection properties
                AS400Props = Constants.AS400Props;
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , AS400Props : " + AS400Props);
                // soTimeout is read in seconds and applied in milliseconds below. For example,
                // "30" gives 30000 ms for both sign-on validation and the socket.
                Integer soTimeout = Integer.parseInt((String) AS400Props.get("soTimeout"));

                if(useSSL){
                    as400 = new SecureAS400(hostname, username, password);
                }else{
                    as400 = new AS400(hostname, username, password);
                }
                as400.setGuiAvailable(false);
                // The sign-on timeout must be set before validateSignon, or the sign-on would not
                // use it.
                as400.setvalidateSignonTimeOut(soTimeout * 1000);
                as400.validateSignon();
                SocketProperties socket = new SocketProperties();
                socket.setSoTimeout(soTimeout * 1000);
                socket.setKeepAlive(true);
                as400.setSocketProperties(socket);
                // This time is measured from t1, so it includes the pings, the fallback and the
                // sign-on. It is only logged.
                responsetime = System.currentTimeMillis() - t1;
                User me = new User(as400, username);
                daysToExpire = me.getDaysUntilPasswordExpire();
                // A warning is raised only for 1 to 7 days left; -1 and 0 fall to the plain
                // success message. For example, 5 days gives the formatted warning with 5 as its
                // argument.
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
                errorMsg = ase.getMessage();
                AMLog.serverErr("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , Problem occurred while connecting to the AS400 server due to AS400 error : " + ase.getMessage());
                apply.applyThreshold(resourceid, 721, 1L, collectionTime1, errorMsg + "<br>");
                errorType= "error";
                AMRCAnalyser anal = new AMRCAnalyser();
                anal.applyRCA(resourceid, 2702, collectionTime1);
                return null;
            } catch (Exception e) {
                AMLog.serverErr("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +" , Problem occurred while connecting to the AS400 server due to error : " + e.getMessage());
                errorType= "error";
                errorMsg = "am.webclient.as400.disc.error2";
                e.printStackTrace();
                AMRCAnalyser anal = new AMRCAnalyser();
                anal.applyRCA(resourceid, 2702, collectionTime1);
                return null;
            }finally {
                // Runs on every outcome of the connection attempt, including the early returns for
                // a security error, another connection error and an availability-only poll.
                // Availability and health are stored on each poll, even when a later step fails.
                // On an exception, availability, health and response time keep the values they had
                // when it was thrown.
                AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, responseTime, collectionTime1);
            }
            try {
                String dataLibrary = null;
                version = " ";
                maxcoltime = "0l";

                String diskLibName = DBUtil.getSingleDataFromDB("select DISKLIBRARYNAME from AM_AS400_DC_PROPS where RESOURCEID=" + resourceid);
                // A per-resource library stored in the database overrides the global disklibrary
                // property.
                dataLibrary = (diskLibName != null) ? diskLibName : (String) AS400Props.get("disklibrary");
                String query = "select VERSION,COLLECTIONTIME from AM_AS400_CONFIGURATION where RESOURCEID =" + resourceid;
                rs = AMConnectionPool.executeQueryStmt(query);
                // If several rows exist, the last one read wins. With no rows, version stays " "
                // and maxcoltime stays "0l".
                while (rs.next()) {
                    version = rs.getString("VERSION");
                    maxcoltime = rs.getString("COLLECTIONTIME");
                }
                // "Q" means the library is chosen from the stored OS version. V5R4M0 and V5R3M0
                // use QMPGDATA and every other version uses QPFRDATA. A resource with no
                // configuration row keeps version " " and so gets QPFRDATA.
                if (dataLibrary.equalsIgnoreCase("Q")) {
                    if (version.equalsIgnoreCase("V5R4M0") || version.equalsIgnoreCase("V5R3M0")) {
                        dataLibrary = "QMPGDATA";
                    } else {
                        dataLibrary = "QPFRDATA";
                    }
                }
                //inserting the maxcoltime in data map
                data.put("maxcoltime", maxcoltime);
                long dcTime = System.currentTimeMillis();
                List<String> queries = new ArrayList<String>();
                List<List<Object>> params = new ArrayList<List<Object>>();
                checkthreshold(data);
                AS400CommandCall exe = new AS400CommandCall();
                String msgTextDisk1 = "";
                String msgTextPrb1 = "";
                String msgTextDisk2 = "";
                String msgTextPrb2 = "";
                // CRTPFRDTA and DSPPRB create the disk member and the problem outfile that the
                // database query below reads. They must run before it, and are removed again only
                // after the data has been stored.
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "DISKMONITORING")) {
                    msgTextDisk1 = exe.executeCommand(as400, "CRTPFRDTA FROMMGTCOL(*ACTIVE) TOMBR(DISK_DATA) TOLIB(" + dataLibrary + ") CGY(*DISK)");
                }
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "PROBLEMMONITORING")) {
                    msgTextPrb1 = exe.executeCommand(as400, "DSPPRB OUTPUT(*OUTFILE) OUTFILE(QGPL/QPRB)");
                }
                long dc3 = System.currentTimeMillis();
                try {
                    int prbLimit = 1;
                    // A bad or missing problemLimit throws inside this try. The disk and problem
                    // step is then skipped, but the rest of the collection still runs.
                    prbLimit = Integer.parseInt((AS400Props.get("problemLimit")).toString());
                    Map<String, List<Map<String, String>>> datagetdp = AS400DBAvailability.executeQuery(hostname, username, password, collectionTime1, resourceid, dataLibrary, prbLimit, useSSL);
                    data = prbdisk(datagetdp, collectionTime1, data, queries, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Disk and Problem module took " + (System.currentTimeMillis() - dc3) + " ms");
                long dc1 = System.currentTimeMillis();
                data = systemstatus(as400, data, collectionTime1, hostname);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", system status module took " + (System.currentTimeMillis() - dc1) + " ms");
                long dc2 = System.currentTimeMillis();
                data = monJobDetails(as400, data, collectionTime1, queries, params);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", monitored job details module took " + (System.currentTimeMillis() - dc2) + " ms");
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "JOBMONITORING")) {
                    long dc4 = System.currentTimeMillis();
                    data = jobdetails(as400, data, collectionTime1, AS400Props, queries, params);
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", job details module took " + (System.currentTimeMillis() - dc4) + " ms");
                }
                long dc55 = System.currentTimeMillis();
                data = monDataQueueDetails(as400, data, collectionTime1);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", monitored data queue details module took " + (System.currentTimeMillis() - dc55) + " ms");
                long dc66 = System.currentTimeMillis();
                data = monJobQueueDetails(as400, data, collectionTime1);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", monitored job queue details module took " + (System.currentTimeMillis() - dc66) + " ms");
                long dc77 = System.currentTimeMillis();
                data = monOutQueueDetails(as400, data, collectionTime1);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", monitored out queue details module took " + (System.currentTimeMillis() - dc77) + " ms");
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
                data = systemvalues(as400, data);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", system values module took " + (System.currentTimeMillis() - dc12) + " ms");
                long dc13 = System.currentTimeMillis();
                data = jobCounts(as400, data);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", running job counts module took " + (System.currentTimeMillis() - dc13) + " ms");
                long dc14 = System.currentTimeMillis();
                // Thresholds are applied after all modules have filled the data map and before
                // anything is written.
                data = applyThreshold_AS400(data, collectionTime1, AS400Props, queries, params);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Applying Threshold for AS400 server took " + (System.currentTimeMillis() - dc14) + " ms");
                long dc15 = System.currentTimeMillis();
                // Old rows are deleted before the queries and parameters gathered by the modules
                // above are inserted. Every module must have added its entries to the queries and
                // params lists before this point.
                deletequery(data);
                insertquery(data, collectionTime1, queries, params);
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Data inserted in AS400 server after " + (System.currentTimeMillis() - dc15) + " ms");

                // The disk member and problem file are cleaned up only on the success path. An
                // exception thrown earlier in this block skips these removals.
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "DISKMONITORING")) {
                    msgTextDisk2 = exe.executeCommand(as400, "RMVM FILE(" + dataLibrary + "/QAPMDISK) MBR(DISK_DATA)");
                }
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "PROBLEMMONITORING")) {
                    msgTextPrb2 = exe.executeCommand(as400, "DLTF FILE(QGPL/QPRB)");
                }
                try {
                    // Command output is stored only when there is real text. Empty output and the
                    // literal "null" are ignored.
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
                    // finished. A failure in closeSockets is logged on its own and does not skip
                    // the completion log.
                    as400.resetAllServices();
                    AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", DisConnecting AS400 in finally at " + Calendar.getInstance().getTime());
                    try {
                        as400.closeSockets(data.get("hostname").toString());
                        AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Called as400.closeSockets for as400  at " + Calendar.getInstance().getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.serverErr("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +",  problem calling as400.closeSockets for as400: " + data.get("hostname"));
                    }
                } catch (Exception e) {
                    AMLog.serverErr("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Problem in disconnecting AS400  due to " + e.getMessage());
                }
                AMLog.serverOut("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Data Collection completed for host  after " + (System.currentTimeMillis() - dcTime) + " ms");
            } catch (Exception e) {
                AMLog.serverErr("AS400DataCollector : getCollectedData : for resource : " + resourcenameWithId +", Problem in collecting AS400 data's  due to error : " + e.getMessage());
                e.printStackTrace();
            } finally {
                 // Closes the configuration query's result set whether or not collection
                 // succeeded.
                 AMConnectionPool.closeStatement(rs);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Runs on every exit, including the maintenance and unmanaged returns, so the
                // status shown for the resource always matches this poll. errorType and errorMsg
                // keep whatever the last reached step set them to.
                Constants.updateErrors(resourceid, errorType,errorMsg, collectionTime1, nextpoll,-1, collectionTime1);
                // Maintenance and unmanaged polls drop the cached collection time instead of
                // recording a time for a collection that never ran.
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
}
