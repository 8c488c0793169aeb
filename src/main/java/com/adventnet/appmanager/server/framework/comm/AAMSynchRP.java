/*
 * Pulls one synchronisation dump from a managed server over HTTP and applies it to the local
 * database. postRequest sends the request built from the communication's query string, retrying a
 * bounded number of times, then reads the response line by line. Each SQL or JSON line is
 * classified by table, may feed caches or id collections, may be rewritten, and is then executed
 * at once, written to a per-server SQL file, or dropped. After CommDBUtil.execQueries runs that
 * file, postQueryOperation uses the collected ids for actions, rules and cache reloads. An
 * AMMasSyncInfo record gathers timings and the outcome and is stored in the finally block.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AlarmsOneBuffer;
import com.adventnet.appmanager.fault.AlarmsOneUtil;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMPredefinedActionConfiguration;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.server.hostresources.datacollection.WindowsOsSpecificAttributeMigrator;
import com.adventnet.appmanager.server.template.AMProcessMOUtil;
import com.adventnet.appmanager.util.AMMasSyncInfo;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MonitorTypesCache;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.RuleManagerUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.server.audit.AuditUtil;
import com.me.helpdesk.exception.HelpDeskException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.joor.Reflect;
import org.json.JSONObject;

/**
 * Only postRequest does any work here: request and handleRequest are empty and preRequest adds
 * nothing to the base class. The whole synchronisation, from the HTTP call to the post-query
 * follow-up, therefore runs inside postRequest.
 */
public class AAMSynchRP extends AbstractRequestProcessor {

    @Override
    public void preRequest(Communication comm) throws CommException, IOException {
        super.preRequest(comm);
    }

    @Override
    public void request(Communication comm) throws CommException, IOException {
    }

    @Override
    public void handleRequest(Communication comm) throws CommException, IOException {
    }

    /**
     * Reports failure in two ways. A ConnectException or CommException propagates to the caller;
     * CommException covers a 403, an exception during a connection attempt, or a non-200 code on
     * the last attempt. Any other exception is only logged and stored as a failed status in the
     * sync record. The finally block closes the writer and reader and attempts to insert the
     * record.
     */
    @Override
    public void postRequest(Communication comm) throws CommException, IOException {

        // Start of the whole request, used only for the completion log in the finally block.
        long requestStartTime = System.currentTimeMillis();

        AMMasSyncInfo record = new AMMasSyncInfo();

        Map<String, String> URLProps = new HashMap<String, String>();

        // The server number is the allotted range start divided by EnterpriseUtil.RANGE, so a
        // start of 3 × RANGE gives 3. If the parameter is missing or not numeric, the exception is
        // only printed and probId stays 0. That 0 then names the SQL file and the per-server
        // sync-key flag, and the later parse of masStartResId throws again and fails the sync.
        int probId = 0;
        try {
            probId = Integer.parseInt((String) comm.getQueryString().get("alottedRangeForMas")) / EnterpriseUtil.RANGE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The dump file lives under pgsql/mas_sql relative to the working directory, named by
        // EnterpriseUtil.getUniqueFileName for this server. The FileWriter below creates or
        // truncates it before the main try block, so an IOException there propagates without any
        // sync record being stored.
        File file = new File("pgsql" + File.separator + "mas_sql" + File.separator + EnterpriseUtil.getUniqueFileName(probId));
        record.setServerId(probId);
        // The recorded server name is host and port joined by an underscore, for example
        // host1_9090.
        record.setServerName(comm.getHost() + "_" + comm.getPort());
        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        // Declared outside the try so the finally block can close it; it stays null if the sync
        // fails before a response arrives.
        BufferedReader buff = null;

        // Stays empty on success. Each catch below stores the exception message, and the finally
        // block treats a non-empty value as a failed sync.
        String errorMessage = "";
        try {

            Map qryStr = comm.getQueryString();

            try {
                // The start time comes from the caller's query string; a missing or malformed
                // value is printed and left unset rather than failing the sync.
                record.setSyncStartTime(Long.parseLong((String) qryStr.get("threadStartTime")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // fetchNow takes precedence over quickSynch; when neither is "true" the sync is
            // labelled normal.
            record.setSyncType(("true".equalsIgnoreCase((String) qryStr.get("fetchNow"))) ? FormatUtil.getString("am.webclient.mas.sync.info.fetchnow") : (("true".equalsIgnoreCase((String) qryStr.get("quickSynch"))) ? FormatUtil.getString("am.webclient.mas.sync.info.quick") : FormatUtil.getString("am.webclient.mas.sync.info.normal")));

            String archiveTables = "";
            // The archiving-tables entry is taken out of qryStr so the copy loop below does not
            // add it. It is put back into URLProps on every attempt, defaulting to an empty
            // string.
            if(qryStr != null  && !qryStr.isEmpty()&& qryStr.containsKey("archiving-tables")){
                archiveTables = (String) qryStr.remove("archiving-tables");
            }

            String servlet = "/servlet/aam_servercmd";
            // Requests of type TOMAS go to a different servlet and also carry the old sync key,
            // encoded, until the global flag am.mas.synckey.inserted.<probId> is true. That flag
            // is set while reading a response that contains the --uniquesynckeyinserted marker, so
            // later syncs stop sending the key.
            if (comm.getRequestType().equals("TOMAS")) {
                servlet = "/servlet/mas_servercmd";
                if (com.adventnet.appmanager.util.Constants.getSyncKey() != null && !DBUtil.getGlobalConfigValueasBoolean("am.mas.synckey.inserted." + probId)) {
                    qryStr.put("oldSyncKey", EnterpriseUtil.encodeString(com.adventnet.appmanager.util.Constants.getSyncKey()));
                }
            }

            // Every query-string entry is copied as text with String.valueOf, so a null value
            // becomes the string "null". A failing entry is logged and skipped without aborting
            // the copy.
            Iterator<String> itr2 = qryStr.keySet().iterator();

            while (itr2.hasNext()) {

                try {
                    String key = itr2.next();
                    URLProps.put(key, String.valueOf(qryStr.get(key)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): Exception while changing the value from queryString to form property : ErrorMsg :" + ex.getMessage());
                }
            }

            // The target is the communication's base address plus the servlet chosen above; the
            // same text is also sent as the url parameter.
            String url = comm.getHttpString() + servlet;

            HTTPResponse responseFromMAS = null;
            // Stays -1 until a response arrives. It is the value the record and the comm state
            // receive when the first attempt fails before returning a code.
            int respCode = -1;

            if (comm.getRequestType().equals("TOMAS")) {
                // The local database type is forwarded only for TOMAS requests, and only when the
                // system property is set.
                String dbtype = System.getProperty("am.dbserver.type");
                if (dbtype != null) {
                    URLProps.put("dbtype", dbtype.trim());
                }
            }

            // Flags gathered while reading the response. updateEventCacheInQuickSynch and
            // updateUnManagedNodes reach execQueries as properties, and the push status fields
            // come from the response headers.
            boolean updateEventCacheInQuickSynch = false;
            boolean updateUnManagedNodes = false;
            String pushStatus = null;
            String pushModelEnabledStatus = null;
            int serverStartIndex = -1;
            int serverEndIndex = -1;
            // Parsed again here without a local catch. A missing or non-numeric range start throws
            // NumberFormatException, which the generic catch at the end turns into a failed sync
            // record.
            int masStartResId = Integer.parseInt((String) qryStr.get("alottedRangeForMas"));
            // The server owns resource ids in [start, start + RANGE) and a secondary block 1000
            // times larger. For example, a start of 200 with a RANGE of 100 gives 200..299 and
            // 200000..299999.
            int masEndResId = (masStartResId + EnterpriseUtil.RANGE);
            // Multiplying by 1000L makes the product a long, so it cannot overflow int.
            long masSecMOStartResId = masStartResId * 1000L;
            long masSecMOEndResId = masEndResId * 1000L;
            getTableList();
            // Deletes are applied only for tables named in this list or starting with AM_ARGS_.
            // Updates on tables in the next list are applied only when they carry a where clause.
            List deleteList = getDeleteTableList();
            List<String> updateTablesListWithWhereCriteriaManadatory = getUpdateTablesListWithWhereCriteriaManadatory();
            boolean isAttributesExtUpdate = false;
            long totalTime = 0;
            // Per-server overrides for the retry limit and the request timeout. The properties may
            // be null, in which case both fall back to the global defaults.
            Properties masProps = EnterpriseUtil.getManagedServerProperties(String.valueOf(masStartResId));
            int adminPollstry = 0;
            // Starts from the global timeout and is replaced only by a valid SYNC_TIMEOUT value;
            // the log reports it in seconds.
            int probeSyncTimeout = AMAutomaticPortChanger.getDefaultMasSyncTimeout();

            try {
                String retryLimitStr = masProps != null ? masProps.getProperty("RETRYLIMIT") : null;
                if (retryLimitStr != null && !retryLimitStr.isEmpty()) {
                       adminPollstry = Integer.parseInt(retryLimitStr);
                }
            } catch (Exception ex) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Falling back to global adminPollstry count for probe " + probId);
            }
            
            try {
                String syncTimeoutStr = masProps != null ? masProps.getProperty("SYNC_TIMEOUT") : null;
                if (syncTimeoutStr != null && !syncTimeoutStr.isEmpty()) {
                    probeSyncTimeout = Integer.parseInt(syncTimeoutStr);
                }
            } catch (Exception ex) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Falling back to global sync timeout for probe " + probId);
            }

            // A retry limit below 1 falls back to the global count, and a non-positive timeout
            // falls back to 60, not to the global timeout. With RETRYLIMIT=2 the loop below makes
            // up to three attempts.
            adminPollstry = (adminPollstry >= 1) ? adminPollstry : AMAutomaticPortChanger.getAdminPollstryCount();
            probeSyncTimeout = (probeSyncTimeout > 0) ? probeSyncTimeout : 60;
            
            int retryCount = 0;

            // Taken once before the retry loop, so the interval to the recorded response time
            // covers all attempts.
            record.setManagedServerRequestSendTime(System.currentTimeMillis());

            // Each pass is one attempt, adminPollstry + 1 in all. A 200 response ends the loop by
            // setting c to the limit; a 403 or a non-200 code on the last pass throws. Any
            // exception from the connection call is caught below and rethrown as a CommException
            // at once. Only non-200 codes other than 403 that come back normally lead to another
            // attempt, and it starts immediately.
            for (int c = 0; c <= adminPollstry; c++) {

                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Sending HTTP request attempt " + (c + 1) + "/" + (adminPollstry + 1) + " for probe " + probId + " with timeout " + probeSyncTimeout + " secs ::::: " + url);
                long start = System.currentTimeMillis();
                try {
                    // A command supplied by the caller is kept; otherwise dataSynchup is used. The
                    // URL and archiving tables are set on each pass with the same values.
                    if (!URLProps.containsKey("command")) {
                        URLProps.put("command", "dataSynchup");
                    }
                    URLProps.put("url", url);
                    URLProps.put("archiving-tables",archiveTables);
                    long startTime = System.currentTimeMillis();
                    responseFromMAS = new EnterpriseConnectionUtil().initProbeConnection(comm.getHost(), comm.getPort(), servlet).setParam(URLProps).setTimeout(probeSyncTimeout).getProbeServerResponse(probId);
                    respCode = responseFromMAS.getResponseCode();
                    String responseHeaders = responseFromMAS.getResponseHeaders();

                    if (respCode == 200) {
                    	if(responseHeaders != null && !responseHeaders.equals("")) {
                            // Header values are cut out between the label and the next encoded
                            // line break; the offsets 26 and 29 are the lengths of the two labels
                            // including " : ". For "MAS_PushModelSyncStatus : true&lt;br/&gt;" the
                            // status is "true". Both indices must be found, otherwise the value
                            // stays null and is sent to execQueries as "false".
                            serverStartIndex = responseHeaders.indexOf("MAS_PushModelSyncStatus : ");
                            serverEndIndex = responseHeaders.indexOf("&lt;br/&gt;",serverStartIndex);
                            if(serverStartIndex != -1 && serverEndIndex != -1) {
                            	pushStatus = responseHeaders.substring(serverStartIndex+26,serverEndIndex);
                			}                          
                            
                            serverStartIndex = responseHeaders.indexOf("MAS_PushModelEnabledStatus : ");
                            serverEndIndex = responseHeaders.indexOf("&lt;br/&gt;",serverStartIndex);
                            if(serverStartIndex != -1 && serverEndIndex != -1) {
                            	pushModelEnabledStatus = responseHeaders.substring(serverStartIndex+29,serverEndIndex);
                			}
    	                }
                        // Records which attempt succeeded, 0 for the first, before forcing the
                        // loop to end.
                        retryCount = c;
                        c = adminPollstry;
                    } else if (respCode == 403) {
                        record.setRetryAttempts(c);
                        record.setSyncStatusCode(respCode);
                        throw new CommException("Authentication failed : Response code : " + 403, null);
                    } else if (c == adminPollstry) {
                        record.setRetryAttempts(c);
                        record.setSyncStatusCode(respCode);
                        comm.setState(respCode);
                        throw new CommException("Error in connecting URL" + comm + " Error message :" + responseFromMAS.getErrorMsg(), null);
                    }
                    long endTime = System.currentTimeMillis();
                    AMLog.logSyncDebug("AAMSynchRP.postRequest():[Synchup]Time taken to get the response from Probe " + comm.getHttpString() + " is " + (endTime - startTime) + " ms");
                } catch (Exception es) {
                    es.printStackTrace();
                    AMLog.logSyncErr("AAMSynchRP.postRequest():Error in connecting URL " + url, es);
                    record.setRetryAttempts(c);
                    record.setSyncStatusCode(respCode);
                    comm.setState(respCode);
                    throw new CommException("Error in connecting URL" + comm + " Error message :" + es.getMessage(), es);
                }
                long end = System.currentTimeMillis();
                // totalTime is overwritten on each pass, so it holds only the duration of the
                // final attempt.
                totalTime = (end - start);
            }
            record.setRetryAttempts(retryCount);
            record.setSyncStatusCode(respCode);
            record.setManagedServerResponseTime(System.currentTimeMillis());

            // Constants here is the class in this package, not the
            // com.adventnet.appmanager.util.Constants used elsewhere. Its critical and warning
            // limits only change the log prefix.
            if (totalTime > Constants.httpRequestCriticalTime) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest():Critical : Total time taken to complete HTTP Request " + comm.getHttpString() + " in secs " + (TimeUnit.MILLISECONDS.toSeconds(totalTime)));
            } else if (totalTime > Constants.httpRequestWarningTime) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest():Warning : Total time taken to complete HTTP Request " + comm.getHttpString() + " in secs " + (TimeUnit.MILLISECONDS.toSeconds(totalTime)));
            } else {
                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Total time taken to complete HTTP Request " + comm.getHttpString() + " in secs " + (TimeUnit.MILLISECONDS.toSeconds(totalTime)));
            }

            String line = null;
            boolean isInsert;
            String tableName = "";
            boolean isRefreshtypesNeeded = false;
            // When a first-sync mod time is stored and isIt360 is false, annotation deletes below
            // are limited to rows with a later MODTIME. A non-numeric stored value makes parseLong
            // throw and fails the whole sync.
            String modTime = DBUtil.getGlobalConfigValue("annotation.first.synch");
            String annotationDeleteCondition = "";
            if (!com.adventnet.appmanager.util.Constants.isIt360 && modTime != null) {
                annotationDeleteCondition = " and MODTIME > " + Long.parseLong(modTime);
            }
            // Defaults to the range end. It is replaced by the highest existing TYPEID in range
            // when the response inserts monitor types.
            int maxtypeid = masEndResId;
            String sql = null;
            
            // alertEntitiesMap is keyed "entity,severity" and holds the alert's previous severity,
            // mod time, message and group name. resIdsList holds newly inserted managed object
            // ids, and the two update lists feed CI updates in postQueryOperation.
            Map<String,Map<String,String>> alertEntitiesMap = new HashMap<String,Map<String,String>>();
            Vector<String> resIdsList = new Vector<>();
            Vector<String> updateResIdsList = new Vector<>();
            Vector<String> updateResIdsArgsTableList = new Vector<>();
            ArrayList<HashMap<String,String>> managedObjList = new ArrayList<HashMap<String,String>>();
            ArrayList<String> entities = new ArrayList<String>();
            boolean it360LicResTypeAndDescrReload = false;
            Map<String, Integer> tableCounts = new HashMap<String, Integer>();
            
            // Chooses how the object-graph cache follows this sync. Without direct MSSQL sync,
            // inserted groups, monitors and parent-child changes are collected while parsing and
            // applied after execution. With it, a background thread resyncs the whole range
            // instead.
            boolean isDirectDBSync = DBQueryUtil.isMssql() && CommDBUtil.isDirectMssqlSyncEnabled;
            List<Long> syncedGroupIds = new ArrayList<>();
            Map<Long, String> syncedMonitorIds = new HashMap<>();
            List<long[]> syncedPCInserts = new ArrayList<>();
            List<long[]> syncedPCDeletes = new ArrayList<>();
            
            // Newest alert time and id already stored for this server's range, with both range
            // ends excluded. An alert line in the response counts as new only if it is later than
            // these. An empty range gives SQL NULL, which getLong reads as 0; a failed query
            // leaves -1.
            long latestTimeInDB = -1;
            long latestAlertIDInDB = -1;
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt("select max(MODTIME), max(ID) from Alert where SOURCE > "+masStartResId+" and SOURCE < "+masEndResId);
                if(rs.next()){
                    latestTimeInDB = rs.getLong(1);
                    latestAlertIDInDB = rs.getLong(2);
                }
            } catch (Exception expt) {
                expt.printStackTrace();
                latestTimeInDB = -1;
                latestAlertIDInDB = -1;
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            Map<String,String> configEntitiesMap = new HashMap<String,String>();
            long latestConfigTimeInDB = -1;
            // The latest collection time is read only with isConfigAttOnValChange. Otherwise it
            // stays -1 and every parsed configuration row passes the time check on column 6.
            if(com.adventnet.appmanager.util.Constants.isConfigAttOnValChange){
                try {
                    rs = AMConnectionPool.executeQueryStmt("SELECT MAX(COLLECTIONTIME) FROM AM_CONFIGURATION_INFO WHERE LATEST=1 AND RESOURCEID > "+masStartResId+" AND RESOURCEID < "+masEndResId);
                    if(rs.next()){
                        latestConfigTimeInDB = rs.getLong(1);
                    }
                } catch (Exception expt) {
                    expt.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            // Filled from AM_TEMPLATE_MONITOR_ASSOCIATION inserts and consumed after execution by
            // associateAdminTemplateThresholdForProcesses.
            HashMap<Integer,Map> masIDVsProcessIDs = new HashMap<Integer,Map>();
            boolean quickSynch = qryStr != null && "true".equalsIgnoreCase((String) qryStr.get("quickSynch")) ? true : false;
            boolean refreshAlertCache = false;
            boolean refreshTypeCache = false;
            boolean isResolvedHostInsertorUpdate = false;
            
            long startTime = System.currentTimeMillis();
            int totalQueryCount = 0;
            boolean isAttributesInsertion = false;
            // The response body is read line by line, each line inside its own try. A line that
            // fails to parse is logged and skipped while the rest of the dump continues.
            buff = new BufferedReader(new InputStreamReader(responseFromMAS.getInputStream()));
            while ((line = buff.readLine()) != null) {
                try {
                    // Counts lines per table for the record's comments unless the disabling global
                    // key is set. The AM_MAS_SERVER state update also yields the server's load
                    // factor.
                    if(!DBUtil.getGlobalConfigValueasBoolean("am.admin.mas.sync.table.sql.line.count.disabled")) {
                        String tableInfo = EnterpriseUtil.extractTableName(line);
                        if (tableInfo != null && !tableInfo.isEmpty()) {
                            tableCounts.put(tableInfo, tableCounts.getOrDefault(tableInfo, 0) + 1);
                        }
                    }
                    if (line.indexOf("update AM_MAS_SERVER set STATE =") != -1) {
                        record.setLoadFactor(EnterpriseUtil.extractLoadFactor(line));
                    }
                } catch (Exception e) {
                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): exception while parsing total query count for " + comm.getHttpString() + " : Exception Message  " + e.getMessage());
                }
                boolean isJson = false;
                String jsonString = null;
                try {
                    // A JSON line is turned into SQL text only to classify it. The original JSON
                    // is kept in jsonString and later executed directly through a prepared
                    // statement instead of being written to the file.
                    if (line.startsWith("{")) {
                        jsonString = line;
                        line = EnterpriseUtil.formQueryFromJSONStringToQueryOrExecuteQuery(line,
                                false);
                        isJson = true;
                    }
                    tableName = "";
                    isInsert = false;
                    String lineLowerCase = line.toLowerCase();
                    // The marker comparisons use the lower-cased copy, so they match in any case.
                    // The insert test further down uses the original line and matches only
                    // lower-case keywords.
                    if (lineLowerCase.indexOf("--dofullcacherefresh") != -1) {
                        refreshAlertCache = true;
                    }
                   
                    if (lineLowerCase.indexOf("--uniquesynckeyinserted") != -1) {
                        try {
                            DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.inserted." + probId, "true");
                            checkAndDeleteOldSynckeyAtadminServer();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // In a quick sync, the first statement touching Alert or Event sets a flag
                    // that execQueries receives as updateEventCacheInQuickSynch. Once it is set,
                    // later lines skip this test.
                    if (quickSynch && updateEventCacheInQuickSynch == false && ((lineLowerCase.indexOf("insert into alert") != -1)
                            || (lineLowerCase.indexOf("insert into event") != -1)
                            || (lineLowerCase.indexOf("replace into alert") != -1)
                            || (lineLowerCase.indexOf("replace into event") != -1)
                            || (lineLowerCase.indexOf("update alert") != -1)
                            || (lineLowerCase.indexOf("update event") != -1)
                            || (lineLowerCase.indexOf("delete from alert") != -1)
                            || (lineLowerCase.indexOf("delete from event") != -1))) {
                        updateEventCacheInQuickSynch = true;
                    }
                    if ((lineLowerCase.indexOf("insert into am_unmanagednodes") != -1)
                            || (lineLowerCase.indexOf("delete from am_unmanagednodes") != -1)) {
                        updateUnManagedNodes = true;
                    }
                    if ((lineLowerCase.indexOf("insert into am_resolved_hosts") != -1)
                		    || (lineLowerCase.indexOf("update am_resolved_hosts") != -1)) {
                	    isResolvedHostInsertorUpdate = true;
                    }

                    // Inserts and replaces, matched only in lower case, are the only lines marked
                    // isInsert. The per-table blocks further down rely on that flag to tell new
                    // rows from updates and deletes.
                    if ((line.indexOf("insert into") != -1)
                            || (line.indexOf("replace into") != -1)) {
                        isInsert = true;
                        PreparedStatement ps = null;
                        try {
                            // The table name is the third whitespace token, so "insert into Alert
                            // values (...)" gives Alert.
                            StringTokenizer st = new StringTokenizer(line);
                            st.nextToken();
                            st.nextToken();
                            tableName = st.nextToken();
                            tableName = tableName.trim();
                            // Before the first ANNOTATION insert for a given entity string,
                            // existing annotations for it are deleted, limited by
                            // annotationDeleteCondition. The entity is the text between the first
                            // "('" and the next quote, so "values ('12_34',..." gives 12_34. A
                            // comma-separated entity string deletes each part, and the entities
                            // list makes this happen once per entity string per sync.
                            if (tableName.equalsIgnoreCase("ANNOTATION")) {
                                int index1 = line.indexOf("('") + 2;
                                int index2 = line.indexOf('\'', index1);
                                String entity = line.substring(index1, index2);
                                if (!entities.contains(entity)) {
                                    String[] entityArray = entity.split(",");
                                    sql = "delete from ANNOTATION where ENTITY"
                                            + DBQueryUtil.getInPreparedStmt(entityArray.length)
                                            + annotationDeleteCondition;
                                    ps = AMConnectionPool.getPreparedStatement(sql);
                                    for (int i = 0; i < entityArray.length; i++) {
                                        ps.setString(i + 1, entityArray[i]);
                                    }
                                    AMConnectionPool.executeUpdateStmt(ps);

                                    entities.add(entity);
                                }
                            }
                            // audit rows are synced directly and not written to the sql file
                            if (tableName.indexOf("AM_AUDIT_CHANGES_") != -1
                                    || tableName.indexOf("AM_AUDIT_MG_") != -1) {
                                AuditUtil.syncAuditInAdmin(tableName, line);
                                // The continue inside this try still runs the finally, so ps is
                                // closed, but none of the later handling sees the line.
                                continue;
                            }
                            // The ADMIN_SYNC_DELIMITER placeholder is swapped for the local
                            // ENCODEKEY before the line is stored. The same swap is repeated for
                            // updates, AM_INTEGRATEDPRODUCTS and AM_MYFIELDS_TEXTDATA below.
                            if ("AM_MAS_SERVER_EXT".equals(tableName) && line.contains("ADMIN_SYNC_DELIMITER")) {
                                line = line.replace("ADMIN_SYNC_DELIMITER", com.adventnet.appmanager.util.Constants.ENCODEKEY);
                            }

                            // Threshold mappings update the in-memory caches while parsing, before
                            // the row itself is written. The last parenthesised values "(12, 34,
                            // 5)" store profile 5 under key 12_34 and register attribute 34 for
                            // resource 12.
                            if (tableName.equals("AM_ATTRIBUTETHRESHOLDMAPPER")) {
                                String valueString = line.substring(line.lastIndexOf("(") + 1, line.lastIndexOf(")"));
                                String[] values = valueString.split(",");
                                String resourceID = values[0].trim();
                                String attributeID = values[1].trim();
                                String thresholdProfileID = values[2].trim();
                                AMCacheHandler.setThresholdconfiguration(resourceID + "_" + attributeID, thresholdProfileID);
                                com.adventnet.appmanager.util.Constants.addThresholdEntry(Integer.parseInt(attributeID), Integer.parseInt(resourceID));
                            }
                            // The raw values of each template association insert are added to
                            // masIDVsProcessIDs for use after execution.
                            if(tableName.equals("AM_TEMPLATE_MONITOR_ASSOCIATION")){
                                String valueString = line.substring(line.lastIndexOf("(") + 1, line.lastIndexOf(")"));
                                String[] values = valueString.split(",");
                                AMProcessMOUtil.addDataForAssociation(values, masIDVsProcessIDs);
                            }
                        } catch (Exception e) {
                            // Any parse failure sets the name to test, which matches none of the
                            // table-specific blocks below; the line still goes on to be written or
                            // executed.
                            tableName = "test";
                        } finally {
                            AMConnectionPool.closePreparedStatement(ps);
                        }
                    } else {
                        // For updates the table name lies between "update " (seven characters) and
                        // the first "set", so "update AM_MAS_SERVER set STATE = 1" gives
                        // AM_MAS_SERVER. Upper-case keywords are tried when the lower-case ones
                        // are absent.
                        if ((line.indexOf("update") != -1) || (line.indexOf("UPDATE") != -1)) {
                            int index1 = line.indexOf("update");
                            if (index1 == -1) {
                                index1 = line.indexOf("UPDATE");
                            }
                            int index2 = line.indexOf("set");
                            if (index2 == -1) {
                                index2 = line.indexOf("SET");
                            }
                            try {
                                tableName = line.substring(index1 + 7, index2 - 1);
                                tableName = tableName.trim();
                            } catch (Exception e) {
                                tableName = "test";
                            }
                            // An update on a table in the where-mandatory list without a where
                            // clause is dropped: continue skips both writing the line and all
                            // later handling of it.
                            if(updateTablesListWithWhereCriteriaManadatory.contains(tableName)){
                                int where = line.toLowerCase().indexOf("where");
                                if(where<0){
                                    AMLog.logSyncDebug(new StringBuilder("AAMSynchRP.postRequest(): Warning : An update query without where criteria found ...hence skipping :").append(line).toString());
                                    continue;
                                }
                            }
                            if ("AM_MAS_SERVER_EXT".equals(tableName) && line.contains("ADMIN_SYNC_DELIMITER")) {
                                line = line.replace("ADMIN_SYNC_DELIMITER", com.adventnet.appmanager.util.Constants.ENCODEKEY);
                            }
                            // a type change of a monitor triggers the windows OS attribute migration
                            else if ("AM_ManagedObject".equals(tableName)) {
                                try {
                                    // The pattern reads the new type, resource id and old type, so
                                    // "SET TYPE='B' WHERE RESOURCEID=12 AND TYPE='A'" gives B, 12
                                    // and A. The migration runs now, while parsing, before the
                                    // update itself is executed from the file.
                                    Pattern pattern = Pattern.compile("SET\\s+TYPE\\s*=\\s*'([^']+)'\\s+WHERE\\s+RESOURCEID\\s*=\\s*(\\d+)\\s+AND\\s+TYPE\\s*=\\s*'([^']+)'", Pattern.CASE_INSENSITIVE);
                                    Matcher matcher = pattern.matcher(line);
                                    if (matcher.find()) {
                                        String updatedType = matcher.group(1);
                                        Integer resourceid = AMSecurityUtil.parseInt(matcher.group(2), false);
                                        String existingType = matcher.group(3);

                                        if (SecurityUtil.isValid(resourceid)) {
                                            AMLog.debug("[WindowsAttributeMigration] [AAMSynchRP] Calling windows OS attribute migration for resourceid: " + resourceid + ", existing type: " + existingType + ", updated type: " + updatedType);
                                            WindowsOsSpecificAttributeMigrator.performAdminServerSpecificMigrations(resourceid, existingType, updatedType);
                                        } else {
                                            AMLog.debug("[WindowsAttributeMigration] [AAMSynchRP] Invalid resourceid found in where condition of update query for AM_ManagedObject table. Query: " + line);
                                        }
                                    } else {
                                        AMLog.debug("[WindowsAttributeMigration] [AAMSynchRP] Skipping migration - Query format does not match expected pattern. Query: " + line);
                                    }
                                } catch (Exception e) {
                                    AMLog.debug("[WindowsAttributeMigration] [AAMSynchRP] Skipping migration - Unexpected exception occurred. Query: " + line + ", Error: " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // For deletes the table name runs from index 12, just after "delete
                            // from ", to the character before the where keyword. A delete without
                            // where makes substring throw; the empty catch then leaves the name
                            // empty and the line is still written unchanged.
                            if ((line.indexOf("delete from") != -1)
                                    || (line.indexOf("DELETE") != -1)) {
                                int index1 = line.indexOf("where");
                                if (index1 == -1) {
                                    index1 = line.indexOf("WHERE");
                                }
                                try {
                                    tableName = line.substring(12, index1 - 1);
                                    tableName = tableName.trim();
                                    // Deletes on listed tables or tables starting with AM_ARGS_
                                    // are kept. For some of them in-memory caches are cleared
                                    // here, before the delete is executed from the file.
                                    if (deleteList.contains(tableName) || tableName.toUpperCase().startsWith("AM_ARGS_")) {

                                        if (tableName.equals("Event")) {

                                            // The entity is the text between the first and last
                                            // quote, so "where ENTITY='12_34'" gives 12_34. Only
                                            // values containing an underscore are removed from the
                                            // event cache.
                                            int index2 = line.indexOf("'");
                                            int index3 = line.lastIndexOf("'");
                                            if (index2 != -1 && index3 != -1) {
                                                String entity = line.substring(index2 + 1, index3);
                                                if (entity.indexOf("_") != -1) {
                                                    FaultUtil.deleteEventFromCache(entity);
                                                }
                                            }
                                        } else if (tableName.equals("Alert")) {
                                            // A time-based alert delete is rewritten into a select
                                            // with the same where clause: "delete from Alert where
                                            // MODTIME < 100" becomes "select ENTITY from Alert
                                            // where MODTIME < 100". It runs before the delete is
                                            // executed from the file, so the affected entities
                                            // still exist. Each is dropped from the event cache
                                            // and its annotations are deleted in one batch.
                                            if (line.indexOf("MODTIME") != -1) {
                                                String tempLine = line;
                                                tempLine = tempLine.replaceFirst("delete", "select ENTITY");
                                                PreparedStatement psQuery = null;
                                                ResultSet entityRs = null;
                                                try {
                                                    entityRs = AMConnectionPool.executeQueryStmt(tempLine);
                                                    sql = "delete from ANNOTATION where ENTITY = ?";
                                                    psQuery = AMConnectionPool.getPreparedStatement(sql);
                                                    while (entityRs.next()) {
                                                        String entity = entityRs.getString("ENTITY");
                                                        FaultUtil.deleteEventFromCache(entity);
                                                        psQuery.setString(1, entity);
                                                        psQuery.addBatch();
                                                    }
                                                    psQuery.executeBatch();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    AMConnectionPool.closeResultSetandPrepStmt(entityRs, psQuery);
                                                }

                                            } else {
                                                int index2 = line.indexOf("'");
                                                int index3 = line.lastIndexOf("'");
                                                if (index2 != -1 && index3 != -1) {
                                                    String entity = line.substring(index2 + 1, index3);
                                                    if (entity.indexOf("_") != -1) {
                                                        FaultUtil.deleteEventFromCache(entity);
                                                    }
                                                }
                                            }
                                        } else if (tableName.equals("AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER")) {
                                            String[] values = null;
                                            long resourceId = -1;
                                            long attributeId = -1;
                                            if (line.indexOf('(') != -1) {
                                                int start = line.indexOf('(');
                                                int end = line.indexOf(')');
                                                values = line.substring(start + 1, end).split(",");

                                                start = line.indexOf('(');
                                                end = line.indexOf(')');
                                                attributeId = Long.parseLong((line.substring(start + 1, end)));
                                                for (int i = 0; i < values.length; i++) {
                                                    resourceId = Long.parseLong(values[i]);
                                                    AnomalyAPIImpl.getInstance().removeUniVariateCache(resourceId, attributeId);
                                                }
                                            } else {
                                                // Without parentheses the line is split on spaces
                                                // and tokens 4 and 6 are read as name=value pairs.
                                                // For example, "delete from T where X=12 and Y=34"
                                                // gives resource 12 and attribute 34.
                                                values = line.split(" ");
                                                if (values[4].indexOf('=') != -1 && values[6].indexOf('=') != -1) {
                                                    resourceId = Long.parseLong(values[4].substring(values[4].indexOf('=') + 1));
                                                    attributeId = Long.parseLong(values[6].substring(values[6].indexOf('=') + 1));
                                                    AnomalyAPIImpl.getInstance().removeUniVariateCache(resourceId, attributeId);
                                                }
                                            }
                                        } else if (tableName.equals("AM_ATTRIBUTETHRESHOLDMAPPER")) {
                                            // The condition is taken from the first "ID" onwards
                                            // without a trailing semicolon, lower-cased and split
                                            // on "and". "where RESOURCEID=12 and ATTRIBUTEID=34;"
                                            // yields "id=12 " and " attributeid=34". Resource 12
                                            // and attribute 34 are then removed from the threshold
                                            // entries and from cache key 12_34.
                                            String query = null;
                                            if (line.endsWith(";")) {
                                                query = line.substring(line.indexOf("ID"), line.length() - 1);
                                            } else {
                                                query = line.substring(line.indexOf("ID"));
                                            }
                                            String[] queryParameters = query.toLowerCase().split("and");
                                            String resourceID = queryParameters[0].split("=")[1].trim();
                                            String attributeID = queryParameters[1].split("=")[1].trim();
                                            com.adventnet.appmanager.util.Constants.removeThresholdEntry(attributeID, resourceID);
                                            AMCacheHandler.removeThresholdConfiguration(resourceID + "_" + attributeID);
                                        }
                                    } else {
                                        // deletes on tables outside the delete list are skipped
                                        continue;
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                // Create statements get the ReportsArchivedTable label, the same
                                // name getTableList adds at its end.
                                if(line.indexOf("create table") != -1  || line.indexOf("CREATE") != -1){
                                    tableName = "ReportsArchivedTable";
                                }
                            }
                        }
                    }

                    // map the MAS type id of AM_ARGS_ tables to the admin type id
                    if (tableName.toUpperCase().startsWith("AM_ARGS_")) {
                        try {
                            // The third part of an AM_ARGS_ name is the managed server's type id,
                            // mapped to the local type id. When the two differ, every occurrence
                            // is renamed, for example AM_ARGS_123 to AM_ARGS_456 if 123 maps to
                            // 456.
                            String[] splitTablename = tableName.split("_");
                            String typeIdInMAS = splitTablename[2];
                            String typeIdinAAM = DBUtil.getTypeIdInAdminGivenMASTypeId(typeIdInMAS);
                            line = typeIdInMAS.trim().equals(typeIdinAAM.trim()) ? line : line.replace("AM_ARGS_" + typeIdInMAS, "AM_ARGS_" + typeIdinAAM);
                            // jsonString is null for plain SQL lines. The inner try keeps the
                            // resulting exception from skipping the resource id step below.
                            try {
                                jsonString = typeIdInMAS.trim().equals(typeIdinAAM.trim()) ? jsonString : jsonString.replace("AM_ARGS_" + typeIdInMAS, "AM_ARGS_" + typeIdinAAM);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The first value after "values (" or "values(" is the resource id, so
                            // "values (12,..." collects 12 for CI updates. Lines without a values
                            // clause throw here and are only printed.
                            String pattern = ((line.indexOf("values (") != -1) ? "values[ ][(]" : "values[(]");
                            String[] tokens = line.split(pattern);
                            String[] resIdTokens = tokens[1].split(",");
                            String resIdString = resIdTokens[0];
                            int resId = Integer.parseInt(resIdString);
                            if (resId > -1) {
                                updateResIdsArgsTableList.add(resIdString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Managed object inserts are read by splitting on commas. The id follows
                    // "values (" in the first piece, the third piece is the type and the fourth
                    // the display name, quotes removed. For "values (12,'r','T1','Disp',..." this
                    // gives 12, T1 and Disp.
                    if(tableName.equals("AM_ManagedObject")){
                        try {
                            String[] tokens = line.split(",");
                            int ammoStartIndex = tokens[0].indexOf("values (");
                            if (ammoStartIndex == -1) {
                                ammoStartIndex = tokens[0].indexOf("values(");
                            }
                            try {
                                String resId = tokens[0].substring(ammoStartIndex + 8,tokens[0].length());
                                String displayName = "";
                                String type = "";
                                int firstIndex = tokens[3].indexOf("'");
                                int endIndex = tokens[3].lastIndexOf("'");
                                if(firstIndex != -1 && endIndex != -1){
                                    displayName = tokens[3].substring(firstIndex+1,endIndex);
                                }
                                firstIndex = tokens[2].indexOf("'");
                                endIndex = tokens[2].lastIndexOf("'");
                                if(firstIndex != -1 && endIndex != -1){
                                    type = tokens[2].substring(firstIndex+1,endIndex);
                                }
                                // A row whose id lies outside this server's range is dropped
                                // entirely: continue skips writing it. Lines whose id cannot be
                                // parsed fall through the empty catches and are kept.
                                if (Integer.parseInt(resId) < masStartResId || Integer.parseInt(resId) >= masEndResId) {
                                    continue;
                                }else{
                                    if(isInsert){
                                        resIdsList.add(resId);

                                        // collect new groups and monitors for MOGraphCache
                                        if (!isDirectDBSync) {
                                            // Groups (type HAI) and types found in
                                            // MonitorTypesCache are remembered for the incremental
                                            // object-graph cache update after execution; other
                                            // types are ignored here.
                                            try {
                                                long resIdLong = Long.parseLong(resId);
                                                if ("HAI".equals(type)) {
                                                    syncedGroupIds.add(resIdLong);
                                                } else if (MonitorTypesCache.getMonitorTypes().contains(type)) {
                                                    syncedMonitorIds.put(resIdLong, type);
                                                }
                                            } catch (NumberFormatException nfe) {
                                                AMLog.logMOCacheDebug("AAMSynchRP :: MOGraphCache :: AM_ManagedObject INSERT - NumberFormatException for resId=" + resId);
                                            }
                                        }

                                        // Each new row becomes a map with ResourceID, Name and
                                        // Type, the keys that filterMonitorsAlone and the rule
                                        // evaluation in postQueryOperation read.
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("ResourceID", resId);
                                        map.put("Name", displayName);
                                        map.put("Type", type);
                                        managedObjList.add(map);
                                    }
                                }
                            }catch(Exception e) {}
                        }catch(Exception e){}
                    }

                    // collect AM_PARENTCHILDMAPPER inserts and deletes for MOGraphCache
                    if (!isDirectDBSync && tableName.equalsIgnoreCase("AM_PARENTCHILDMAPPER")) {
                        try {
                            // Parent and child are the last two values of the first parenthesised
                            // list after values, so "values (5,100,200)" records parent 100 and
                            // child 200.
                            if (isInsert) {
                                String lineLower = line.toLowerCase();
                                int valIdx = lineLower.indexOf("values (");
                                if (valIdx == -1) valIdx = lineLower.indexOf("values(");
                                if (valIdx != -1) {
                                    String valsPart = line.substring(valIdx);
                                    int openParen = valsPart.indexOf('(');
                                    int closeParen = valsPart.indexOf(')');
                                    if (openParen != -1 && closeParen != -1) {
                                        String[] vals = valsPart.substring(openParen + 1, closeParen).split(",");
                                        if (vals.length >= 2) {
                                            long parentId = Long.parseLong(vals[vals.length - 2].trim());
                                            long childId = Long.parseLong(vals[vals.length - 1].trim());
                                            syncedPCInserts.add(new long[]{parentId, childId});
                                        }
                                    }
                                }
                            } else {
                                // DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID=x AND CHILDID=y
                                String lineLower2 = line.toLowerCase();
                                // Each id is the run of digits right after its key, so
                                // "PARENTID=100 AND CHILDID=200" records 100 and 200. A form with
                                // spaces before the equals sign is not recognised, and nothing is
                                // recorded.
                                int parentIdx = lineLower2.indexOf("parentid=");
                                int childIdx = lineLower2.indexOf("childid=");
                                if (parentIdx != -1 && childIdx != -1) {
                                    String afterParent = line.substring(parentIdx + 9).trim();
                                    String parentStr = afterParent.split("[^0-9]")[0];
                                    String afterChild = line.substring(childIdx + 8).trim();
                                    String childStr = afterChild.split("[^0-9]")[0];
                                    if (!parentStr.isEmpty() && !childStr.isEmpty()) {
                                        long delParent = Long.parseLong(parentStr);
                                        long delChild = Long.parseLong(childStr);
                                        syncedPCDeletes.add(new long[]{delParent, delChild});
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AMLog.logMOCacheDebug("AAMSynchRP.postRequest(): Error parsing AM_PARENTCHILDMAPPER for cache: " + e.getMessage());
                        }
                    }

                    if (tableName.equals("AM_RCAMAPPER")) {
                        // Rows starting with one of four literal prefixes have that first number
                        // replaced by the local group id held in EnterpriseUtil: "(7,7070,12)"
                        // becomes "(<mailServerGroupId>,7070,12)". Only the first matching prefix
                        // in this chain is handled, but every occurrence of it in the line is
                        // replaced.
                        if (line.indexOf("(7,7070,") != -1) {
                          String toReplace = "(" + EnterpriseUtil.mailServerGroupId + ",7070,";
                          line = findAndReplaceAll(line, "(7,7070,", toReplace);
                         } else if (line.indexOf("(7,7071,") != -1) {
                           String toReplace = "(" + EnterpriseUtil.mailServerGroupId + ",7071,";
                           line = findAndReplaceAll(line, "(7,7071,", toReplace);
                         } else if (line.indexOf("(9,3700,") != -1) {
                           String toReplace = "(" + EnterpriseUtil.erpMonGroupId + ",3700,";
                           line = findAndReplaceAll(line, "(9,3700,", toReplace);
                         } else if (line.indexOf("(9,3701,") != -1) {
                           String toReplace = "(" + EnterpriseUtil.erpMonGroupId + ",3701,";
                           line = findAndReplaceAll(line, "(9,3701,", toReplace);
                         }
                    }

                    if(tableName.equals("AM_ManagedResourceType")){
                        try {
                            // Non-delete rows are rebuilt with an explicit column list. For MSSQL
                            // and PostgreSQL the values clause is kept from "values" onwards and
                            // inserted with RESOURCETYPEID first. For other databases the text
                            // after "values (" is re-prefixed with "values(" in a replace
                            // statement without that column.
                            if(!line.startsWith("delete from")){
                                int resTypeStartIndex = -1;
                                String values = "";
                                if(DBQueryUtil.isMssql() || DBQueryUtil.isPgsql()){
                                     resTypeStartIndex = line.indexOf("values (");
                                     if (resTypeStartIndex == -1) {
                                         resTypeStartIndex = line.indexOf("values(");
                                     }
                                     values = line.substring(resTypeStartIndex,line.length());
                                }else{
                                     resTypeStartIndex = line.indexOf("values (");
                                     if (resTypeStartIndex == -1) {
                                         resTypeStartIndex = line.indexOf("values(");
                                     }
                                     values = line.substring(resTypeStartIndex + 8,line.length());
                                }
                                
                                if (DBQueryUtil.isMssql() || DBQueryUtil.isPgsql()) {
                                    line = "insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) " + values;
                                } else {
                                    line = "replace into AM_ManagedResourceType (RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) values(" + values;
                                }
                                
                            }
                         }catch(Exception e){
                             e.printStackTrace();
                         }
                        if (com.adventnet.appmanager.util.Constants.isIt360) {
                            it360LicResTypeAndDescrReload = true;
                        }
                    }

                    // collect newly synced alerts for the actions run after query execution
                    if (tableName.equalsIgnoreCase("Alert") && isInsert) {
                        // Values are read by comma position: 1 ID, 2 group name, 4 severity, 5
                        // previous severity, 6 entity, 8 mod time, 9 message. An alert is new when
                        // its mod time is later than the stored maximum, or equal with a higher
                        // ID; with a stored time of 1000 and ID 50, a row at 1000 with ID 51
                        // counts. Only the "values (" form with a space is parsed.
                        try {
                            String linelowercase = line.toLowerCase();
                            int index4 = linelowercase.indexOf("values (");
                            if (index4 != -1) {
                                linelowercase = linelowercase.substring(index4 + 8);
                                StringTokenizer alertColumnstokenizer = new StringTokenizer(linelowercase, ",");
                                int i = 1;
                                String tempSeverity = "";
                                String prevSeverity = "5";
                                String tempEntity = "";
                                String modtime = "-1";
                                int tempID = 0;
                                String tempGrpName = "AppManager";
                                boolean isNewAlertQuery = false;
                                while (alertColumnstokenizer.hasMoreTokens()) {
                                    String currToken = alertColumnstokenizer.nextToken().trim();
                                    if (i == 1) {
                                        tempID = Integer.parseInt(currToken);
                                    }
                                    if (i == 2) {
                                        tempGrpName = ExtProdUtil.removeChar(currToken, '\'');
                                    }
                                    if (i == 4) {
                                        tempSeverity = currToken;
                                    }
                                    if (i == 5) {
                                        prevSeverity = currToken;
                                    }
                                    if (i == 6) {
                                        tempEntity = ExtProdUtil.removeChar(currToken, '\'');
                                    }
                                    if (i == 8 && (Long.parseLong(currToken) > latestTimeInDB || (Long.parseLong(currToken) == latestTimeInDB && tempID > latestAlertIDInDB))) {
                                        modtime = currToken;
                                        isNewAlertQuery = true;
                                    }
                                    if (isNewAlertQuery && i == 9) {
                                        currToken = ExtProdUtil.removeChar(currToken, '\'');
                                        Map<String, String> temp = new HashMap<String, String>();
                                        temp.put("PREVIOUSSEVERITY", prevSeverity);
                                        temp.put("MODTIME", modtime);
                                        temp.put("MMESSAGE", currToken);
                                        temp.put("GROUPNAME", tempGrpName);
                                        // Reading stops at the message. A later new alert with the
                                        // same entity and severity replaces the earlier map entry.
                                        alertEntitiesMap.put(tempEntity + "," + tempSeverity, temp);
                                        break;
                                    }
                                    i++;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Only the first value, the resource id, is used; it is queued for a CI update
                    // after execution. Surrounding quotes, with or without a closing "');", are
                    // stripped from each token.
                    if (tableName.equalsIgnoreCase("AM_HOST_CONFIG_INFO") && isInsert) {
                        try {
                            String pattern = ((line.indexOf("values (") != -1) ? "values (" : "values(");
                            int index4 = line.indexOf(pattern);
                            if (index4 != -1) {
                                String linesub = line.substring(index4 + pattern.length());
                                StringTokenizer configColumnstokenizer = new StringTokenizer(linesub, ",");
                                long tempResID = 0;
                                int i = 1;
                                while (configColumnstokenizer.hasMoreTokens()) {
                                    String currToken = configColumnstokenizer.nextToken().trim();
                                    if (currToken.startsWith("'") && currToken.endsWith("'")) {
                                        currToken = currToken.substring(1, currToken.length() - 1);
                                    } else if(currToken.startsWith("'") && currToken.endsWith("');")) {
                                        currToken = currToken.substring(1, currToken.length() - 3);
                                    }
                                    if (i == 1) {
                                        tempResID = Long.parseLong(currToken);
                                        updateResIdsList.add(String.valueOf(tempResID));
                                    }
                                    i++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // collect config attribute value changes
                    if (tableName.equalsIgnoreCase("AM_CONFIGURATION_INFO") && isInsert && (com.adventnet.appmanager.util.Constants.isConfigAttOnValChange || (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled())) )  {
                        // Columns are read by position after "values(": 1 resource, 2 attribute, 3
                        // value, 4 latest flag, 6 collection time. At a time no earlier than the
                        // stored latest, the previous value comes from
                        // DBUtil.getConfigurationDetails, or else from the newest stored row,
                        // which is still the old one because the file has not run yet. A differing
                        // value for an attribute without a threshold records a message under a key
                        // such as 12_34.
                        try {
                            int index4 = line.toLowerCase().indexOf("values(");
                            if (index4 != -1) {
                                String linesub = line.substring(index4 + 7);
                                StringTokenizer configColumnstokenizer = new StringTokenizer(linesub, ",");
                                String tempConfVal = "";
                                String colltime = "-1";
                                long tempResID = 0;
                                long tempAttID = 0;
                                int tempLatest = 0;
                                int i = 1;
                                while (configColumnstokenizer.hasMoreTokens()) {
                                    String currToken = configColumnstokenizer.nextToken().trim();
                                    if (currToken.startsWith("'") && currToken.endsWith("'")) {
                                        currToken = currToken.substring(1, currToken.length() - 1);
                                    } else if(currToken.startsWith("'") && currToken.endsWith("');")) {
                                        currToken = currToken.substring(1, currToken.length() - 3);
                                    }
                                    if (i == 1) {
                                        tempResID = Long.parseLong(currToken);
                                    } else if (i == 2) {
                                        tempAttID = Long.parseLong(currToken);
                                    } else if (i == 3) {
                                        tempConfVal = currToken;
                                    } else if (i == 4) {
                                        tempLatest = Integer.parseInt(currToken);
                                    } else if (i == 6 && Long.parseLong(currToken) >= latestConfigTimeInDB) {
                                        colltime = currToken;
                                        String inmemConfVal = ""+DBUtil.getConfigurationDetails(""+tempResID, ""+tempAttID);
                                        if("".equals(inmemConfVal)){
                                            try {
                                                rs = AMConnectionPool.executeQueryStmt(
                                                        DBQueryUtil.getTopNValues("select CONFVALUE from AM_CONFIGURATION_INFO where ATTRIBUTEID = " + tempAttID + " and resourceid=" + tempResID + " order by COLLECTIONTIME desc", "1"));
                                                if (rs.next()) {
                                                    inmemConfVal = rs.getString(1);
                                                }
                                            } catch (Exception expt) {
                                                expt.printStackTrace();
                                            } finally {
                                                AMConnectionPool.closeResultSet(rs);
                                            }
                                        }
                                        if (com.adventnet.appmanager.util.Constants.isConfigAttOnValChange && inmemConfVal != null && !"".equals(inmemConfVal.trim()) && !inmemConfVal.equals(tempConfVal)
                                                && !com.adventnet.appmanager.util.Constants.isThresholdPresent("" + tempAttID, "" + tempResID)) {
                                            String actionMessage = FormatUtil.getString("am.configatt.action.message", new String[]{inmemConfVal, tempConfVal});
                                            configEntitiesMap.put(tempResID + "_" + tempAttID, actionMessage);
                                        }
                                    }
                                    // When SDPIntegConfig reports REST enabled, the resource id is
                                    // added once per remaining token, not once per row. The
                                    // duplicates are removed with distinct() before the CI update
                                    // in postQueryOperation.
                                    if(SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled())
                                        updateResIdsList.add(""+tempResID);
                                    i++;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // The password is the ninth value by default; when a column list precedes
                    // values and names password, that position is used instead. The token is taken
                    // as it stands, quotes included, encoded with EXTPRODENCODEKEY and put back by
                    // replaceAtIndex, and then the delimiter placeholder is replaced. Without a
                    // values keyword nothing is changed.
                    if (tableName.equalsIgnoreCase("AM_INTEGRATEDPRODUCTS") && isInsert) {
                        String password = null;
                        int passwordIndex = 8;
                        int valueKeywordIndex = line.toLowerCase().indexOf("values");
                        if(valueKeywordIndex != -1) {
                            int valueStrStartIndex =  line.indexOf("(",valueKeywordIndex);
                            int valueStrEndIndex = line.indexOf(")",valueKeywordIndex);
                            String valuesStr = line.substring(valueStrStartIndex + 1, valueStrEndIndex);
                            
                            int colNamesStartIndex = line.indexOf("(");
                            int colNamesEndIndex = line.indexOf(")");
                            boolean isColNamesAdded = (colNamesStartIndex != -1 && colNamesEndIndex != -1 
                                                        && colNamesStartIndex < valueKeywordIndex
                                                        && colNamesEndIndex < valueKeywordIndex);
                            
                            String[] tokens = valuesStr.split(",");
                            if(isColNamesAdded) {
                               String colsStr = line.toLowerCase().substring(colNamesStartIndex + 1, colNamesEndIndex);
                               List<String> columnNames = Arrays.asList(colsStr.split("\\s*,\\s*"));
                               
                               if(columnNames.contains("password")) {
                                   passwordIndex = columnNames.indexOf("password");
                                   password = tokens[passwordIndex];
                               }
                            } else {
                               password = tokens[8];
                            }
                        }

                        if (password != null) {
                            String encryptPassword = DBQueryUtil.encode(password, com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY);
                            line = line.substring(0, valueKeywordIndex) + replaceAtIndex(line.substring(valueKeywordIndex), encryptPassword, passwordIndex);
                            line = line.replace("ADMIN_SYNC_DELIMITER", com.adventnet.appmanager.util.Constants.ENCODEKEY);
                        }
                    }
                    if (tableName.equalsIgnoreCase("AM_MYFIELDS_TEXTDATA")) {
                        if (line.contains("ADMIN_SYNC_DELIMITER")) {
                            line = line.replace("ADMIN_SYNC_DELIMITER", com.adventnet.appmanager.util.Constants.ENCODEKEY);
                        }
                    }
                    // Lines starting with one of the three EnterpriseUtil control prefixes are
                    // commands, not SQL. The ids after the last "=" are acted on here, and the
                    // line is never written or executed. Slots for ids outside both ranges stay
                    // null in the array.
                    if (line.startsWith(EnterpriseUtil.deleteMonitorsKey)) {
                        StringTokenizer st = new StringTokenizer(line.substring(line.lastIndexOf("=") + 1), ",");
                        String idToDelete;
                        String[] delete = new String[st.countTokens()];
                        try {
                            int i = 0;
                            while (st.hasMoreTokens()) {
                                // only ids within this managed server's ranges are deleted
                                idToDelete = st.nextToken();
                                long masMoIds = Long.parseLong(idToDelete);
                                if ((masMoIds >= masStartResId && masMoIds < masEndResId) || (masMoIds >= masSecMOStartResId && masMoIds < masSecMOEndResId)) {
                                    delete[i] = idToDelete;
                                }
                                i++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        deleteApplications(delete);
                    } else if (line.startsWith(EnterpriseUtil.deleteBAKey)) {
                        StringTokenizer st = new StringTokenizer(line.substring(line.lastIndexOf("=") + 1), ",");
                        String idToDelete;
                        String[] delete = new String[st.countTokens()];
                        // only ids within this managed server's ranges are deleted
                        int i = 0;
                        while (st.hasMoreTokens()) {
                            idToDelete = st.nextToken();
                            long masMoIds = Long.parseLong(idToDelete);
                            if ((masMoIds >= masStartResId && masMoIds < masEndResId) || (masMoIds >= masSecMOStartResId && masMoIds < masSecMOEndResId)) {
                                delete[i] = idToDelete;
                            }
                            i++;
                        }
                        // A result of 1 is logged as success; any other code is logged together
                        // with the ids.
                        int result = CommDBUtil.deleteApplications(delete);
                        if (result == 1) {
                            AMLog.logSyncDebug("AAMSynchRP.postRequest(): Successfully deleted the BA(s) with ID : " + Arrays.asList(delete));
                        } else {
                            AMLog.logSyncDebug("AAMSynchRP.postRequest(): Error occurred while deleting BA(s) with ID : " + Arrays.asList(delete) + ". Result code : " + result);
                        }
                    } else if (line.startsWith(EnterpriseUtil.deleteUnknowMonitorOrGroup)) {
                        String resourceId = line.substring(line.lastIndexOf("=") + 1);
                        PreparedStatement ps = null;
                        if ((resourceId != null) && (resourceId.trim().length() > 0)) {
                            String[] resourceIdList = resourceId.split(",");
                            // A non-numeric id makes the parse while binding throw. The exception
                            // is printed and both lists stay empty, so nothing is deleted.
                            String query = "select RESOURCEID,TYPE from AM_ManagedObject where (RESOURCEID >= "+ masStartResId +"  AND RESOURCEID < "+masEndResId+") and RESOURCEID" + DBQueryUtil.getInPreparedStmt(resourceIdList.length);
                            ResultSet resultSet = null;
                            ArrayList<String> groupList = new ArrayList<String>();
                            ArrayList<String> monitorList = new ArrayList<String>();
                            try {
                                ps = AMConnectionPool.getPreparedStatement(query);
                                for (int i = 0; i < resourceIdList.length; i++) {
                                    ps.setLong((i + 1), Long.parseLong(resourceIdList[i].trim()));
                                }
                                resultSet = AMConnectionPool.executeQuery(ps);
                                while (resultSet.next()) {
                                    if ("HAI".equalsIgnoreCase(resultSet.getString("TYPE"))) {
                                        groupList.add(resultSet.getString("RESOURCEID"));
                                    } else {
                                        monitorList.add(resultSet.getString("RESOURCEID"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
                            }

                            if (groupList.size() > 0) {
                                AMLog.logSyncDebug("AAMSYNCHRP :: \tUnknown group : " + groupList.toString() + " deletion started at " + System.currentTimeMillis() + " ms");
                                String[] groupArr = groupList.toArray(new String[0]);
                                long t = System.currentTimeMillis();
                                int result = CommDBUtil.deleteApplications(groupArr);
                                if (result == 1) {
                                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): Successfully deleted the unknow group(s) with ID : " + groupList.toString() + " after " + (System.currentTimeMillis() - t) + " ms");
                                } else {
                                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): Error occurred while deleting unknow group(s) with ID : " + groupList.toString() + ". Result code : " + result);
                                }
                            }

                            if (monitorList.size() > 0) {
                                AMLog.logSyncDebug("AAMSYNCHRP :: \tUnknown monitor : " + monitorList.toString() + " deletion started at " + System.currentTimeMillis() + " ms");
                                String[] monitorArr = monitorList.toArray(new String[0]);
                                long t = System.currentTimeMillis();
                                int result = deleteApplications(monitorArr);
                                if (result == 1) {
                                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): Successfully deleted the unknow monitor(s) with ID : " + monitorList.toString() + " after " + (System.currentTimeMillis() - t) + " ms");
                                } else {
                                    AMLog.logSyncDebug("AAMSynchRP.postRequest(): Error occurred while deleting unknow monitors: " + Arrays.asList(monitorArr) + ". Result code : " + result);
                                }
                            }
                        }
                    } else {
                        
                        StringBuilder strLine1 = new StringBuilder(line);
                        // NUL characters are removed scanning from the end, so deleting one never
                        // shifts a position not yet checked: "ab\0c" loses index 2 and becomes
                        // "abc".
                        if(line.indexOf((char) 0) != -1){//to check for null characters in query
                            int indx = strLine1.length();
                            while(indx-->0){
                                if(strLine1.charAt(indx) == (char) 0){
                                    AMLog.logSyncDebug(line + " ==> deleting character at : " + indx);
                                    strLine1.deleteCharAt(indx);
                                }
                            }
                        }
                        // JSON lines run immediately, ahead of every plain SQL line of this
                        // response, which waits in the file until execQueries. The NUL-cleaned
                        // copy is not used for JSON lines.
                        if(isJson){
                            EnterpriseUtil.executeQueryUsingPreparedStatement(jsonString);
                        }else{
                            pw.println(strLine1.toString());
                        }

                    }
                    // attribute details are reloaded after AM_ATTRIBUTES_EXT changes
                    if ("am_attributes_ext".equalsIgnoreCase(tableName)) {
                        isAttributesExtUpdate = true;
                    }
                    
                    // Any insert into AM_ATTRIBUTES or AM_ATTRIBUTES_EXT makes postQueryOperation
                    // reload the attribute cache for this range.
                    if(("am_attributes_ext".equalsIgnoreCase(tableName) || "am_attributes".equalsIgnoreCase(tableName)) && isInsert) {
                        isAttributesInsertion = true;
                    }

                    // The first monitor-type insert of a sync reads the highest TYPEID already
                    // stored in range, before the file runs; that value becomes the lower bound
                    // for updateResourcetypesAdminServer. A failing query leaves
                    // isRefreshtypesNeeded false, so the next monitor-type line tries again. An
                    // empty range reads as 0.
                    if("am_monitor_types".equalsIgnoreCase(tableName) && isInsert){
                        if (isRefreshtypesNeeded == false) {
                            String maxtypeidquery = "select max(TYPEID) from AM_MONITOR_TYPES where TYPEID > "+masStartResId+" and TYPEID < "+masEndResId;
                            ResultSet maxtypeidset = null;
                            try {
                                maxtypeidset = AMConnectionPool.executeQueryStmt(maxtypeidquery);
                                if (maxtypeidset.next()) {
                                    maxtypeid = maxtypeidset.getInt(1);
                                }
                                isRefreshtypesNeeded = true;
                            } finally {
                                AMConnectionPool.closeResultSet(maxtypeidset);
                            }
                        }
                        
                        if("am_monitor_types".equalsIgnoreCase(tableName)){
                            refreshTypeCache = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logSyncDebug("AAMSynchRP.postRequest() | host :" + comm.getHttpString() + " Error while parsing the line " + line + " Error msg :" + e.getMessage());
                }
            }
            
            // The per-table line counts become the record's comment text.
            record.setComments(EnterpriseUtil.hashMapToString(tableCounts));
            
            record.setTotalNoOfQueryInSqlFile(totalQueryCount >= 2 ? totalQueryCount - 2 : totalQueryCount);
            // Closing flushes the buffered lines so that file.length() and execQueries see them.
            // The second close in the finally block has no further effect on a PrintWriter.
            pw.close();
            long endTime = System.currentTimeMillis();
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[Synchup]Time taken to pre process the queries from Probe " + comm.getHttpString() + " is " + (endTime - startTime) + "msec i.e -" + ((endTime - startTime) / 1000) + " sec");
            String filePath = file.getAbsolutePath();
            AMLog.logSyncInfo("AAMSynchRP.postRequest():Enterprise : Going into execute sql file  " + filePath);
            // These properties are handed to execQueries. Properties rejects null values, so
            // quickSynch and fetchNow must be present in the query string, and in a quick sync
            // EventID and AlertModTime too. A missing one throws here, and the sync ends as failed
            // through the generic catch.
            Properties p = new Properties();
            if (qryStr != null && "true".equalsIgnoreCase((String) qryStr.get("quickSynch"))) {
                p.setProperty("eventID", (String) qryStr.get("EventID"));
                p.setProperty("alertModTime", (String) qryStr.get("AlertModTime"));
            }
            p.setProperty("masStartResId", "" + masStartResId);
            p.setProperty("masEndResId", "" + masEndResId);
            p.setProperty("mas_url", comm.getHttpString());
            p.setProperty("mas_host", comm.getHost());
            p.setProperty("mas_port",String.valueOf( comm.getPort()));
            p.setProperty("quickSynch",(String) qryStr.get("quickSynch"));
            p.setProperty("pushStatus", pushStatus!=null ? pushStatus : "false");
            p.setProperty("isPushModelEnabledInMAS", pushModelEnabledStatus!=null ? pushModelEnabledStatus : "false");
            p.setProperty("fetchNow",(String) qryStr.get("fetchNow"));

            p.setProperty("updateEventCacheInQuickSynch", "" + updateEventCacheInQuickSynch);
            p.setProperty("updateUnManagedNodes", "" + updateUnManagedNodes);
            p.setProperty("refreshAlertCache", "" + refreshAlertCache);
            
            long queryExecutionStartTime = System.currentTimeMillis();

            // An empty file means there is nothing to execute: it is deleted, and neither
            // execQueries nor any object-graph cache update runs.
            if (file.length() > 0) {
                
                record.setQueryExecutionStartTime(System.currentTimeMillis());
                
                CommDBUtil.execQueries(filePath, p, System.getProperty("am.dbserver.type"), record);//executing the sql file in database.
                
                record.setQueryExecutionEndTime(System.currentTimeMillis());

                // Custom monitor definitions are reloaded only after the monitor-type inserts have
                // been executed.
                if (refreshTypeCache) {
                    ConfMonitorConfiguration.getInstance().loadCustomMonitors();
                }

                if (!isDirectDBSync) {
                    // Nothing is sent to the cache when no group, monitor or parent-child change
                    // was collected. Otherwise, if the cache is already initialized, groups are
                    // applied first, then monitors, then parent-child inserts and finally deletes.
                    if (syncedGroupIds.isEmpty() && syncedMonitorIds.isEmpty()
                            && syncedPCInserts.isEmpty() && syncedPCDeletes.isEmpty()) {
                        AMLog.logMOCacheDebug("AAMSynchRP :: MOGraphCache :: Non-directDB SKIPPED - no cache-relevant events in this sync cycle");
                    } else {
                        try {
                            MOCacheProvider moCache = MOCacheProvider.getInstance();
                            AMLog.logMOCacheDebug("AAMSynchRP :: MOGraphCache :: Non-directDB cache update starting - isInitialized=" + moCache.isInitialized()
                                    + ", syncedGroups=" + syncedGroupIds.size()
                                    + ", syncedMonitors=" + syncedMonitorIds.size()
                                    + ", pcInserts=" + syncedPCInserts.size()
                                    + ", pcDeletes=" + syncedPCDeletes.size());
                            if (moCache.isInitialized()) {
                                // First add all groups
                                for (long groupId : syncedGroupIds) {
                                    moCache.onGroupCreated(groupId);
                                }
                                // Add monitors/servers
                                for (long monitorId : syncedMonitorIds.keySet()) {
                                    moCache.onMonitorCreated(monitorId, syncedMonitorIds.get(monitorId));
                                }
                                // Then apply the inserted parent-child mappings
                                for (long[] pc : syncedPCInserts) {
                                    moCache.onParentChildInserted(pc[0], pc[1]);
                                }
                                // Remove deleted parent-child mappings
                                for (long[] pc : syncedPCDeletes) {
                                    moCache.onParentChildDeleted(pc[0], pc[1]);
                                }
                                AMLog.logMOCacheDebug("AAMSynchRP :: MOGraphCache :: Non-directDB cache update completed - groups="
                                        + syncedGroupIds.size() + ", monitors=" + syncedMonitorIds.size()
                                        + ", pcInserts=" + syncedPCInserts.size() + ", pcDeletes=" + syncedPCDeletes.size()
                                        + ", groupIds=" + syncedGroupIds
                                        + ", monitorIds=" + syncedMonitorIds);
                            } else {
                                AMLog.logMOCacheDebug("AAMSynchRP :: MOGraphCache :: SKIPPED cache update - cache not initialized");
                            }
                        } catch (Exception e) {
                            AMLog.logMOCacheDebug("AAMSynchRP.postRequest(): Error updating MOGraphCache: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                } else {
                    // directDB mode: the cache is synced for the managed server range in a background thread.
                    final int directDBMasStart = masStartResId;
                    final int directDBMasEnd = masEndResId;
                    // The range sync runs on a daemon thread, so it neither delays this request
                    // nor keeps the JVM alive. It does nothing when the cache is not initialized.
                    Thread directDBSyncThread = new Thread(() -> {
                        try {
                            MOCacheProvider moCache = MOCacheProvider.getInstance();
                            if (moCache.isInitialized()) {
                                AMLog.logMOCacheDebug("AAMSynchRP :: MOGraphCache :: Starting directDB sync thread for masRange=[" + directDBMasStart + "," + directDBMasEnd + ")");
                                moCache.syncNewEntriesForMAS(directDBMasStart, directDBMasEnd);
                            }
                        } catch (Exception ex) {
                            AMLog.logMOCacheDebug("AAMSynchRP :: MOGraphCache :: directDB sync thread error: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }, "MOGraphCache-DirectDBSync-" + masStartResId);
                    directDBSyncThread.setDaemon(true);
                    directDBSyncThread.start();
                }
            } else {
                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Deleting '" + filePath + "' as it seems to have no queries and is an empty file");
                file.delete();
            }

            // Measured from before the empty-file check, so it also covers the object-graph cache
            // update done above.
            long totalQueryExecutionTime = (System.currentTimeMillis() - queryExecutionStartTime);
            if (totalQueryExecutionTime > Constants.queryExecutionCriticalTime) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest():Critical : Time taken to execute queries in secs: " + (TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime)));
            } else if (totalQueryExecutionTime > Constants.queryExecutionWarningTime) {
                AMLog.logSyncDebug("AAMSynchRP.postRequest():Warning : Time taken to execute queries in secs: " + (TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime)));
            } else {
                AMLog.logSyncDebug("AAMSynchRP.postRequest():Time taken to execute queries in secs: " + (TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime)));
            }

            AMLog.logSyncDebug("[Synchup]Time taken to execute the queries from Probe " + comm.getHttpString() + " is " + (totalQueryExecutionTime) + "msec i.e -" + (TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime)) + " sec");

            // post query operations run in a separate thread when enabled
            final boolean isAttributesExtUpdateTemp = isAttributesExtUpdate;
            // These are copied into final locals because the lambda below may only capture
            // effectively final variables, and the flags are reassigned during parsing.
            final boolean isAttributesInsertionTemp = isAttributesInsertion;
            final boolean isRefreshtypesNeededTemp = isRefreshtypesNeeded;
            final boolean isResolvedHostInsertorUpdateTemp = isResolvedHostInsertorUpdate;
            final int maxtypeidTemp = maxtypeid;
            startTime = System.currentTimeMillis();
            
            record.setPostQueryExecutionStartTime(System.currentTimeMillis());
            
            // With the global key set, postQueryOperation runs on a new thread named after the
            // server. This method then records the post-query end time and returns without waiting
            // for it. The template process association that follows always runs on this thread.
            if (DBUtil.getGlobalConfigValueasBoolean("am.ee.sync.postqueryoperations.newthread.enabled")) {
                new Thread(() -> postQueryOperation(resIdsList, alertEntitiesMap, updateResIdsArgsTableList, updateResIdsList, qryStr, masStartResId, masEndResId, managedObjList, configEntitiesMap, isAttributesExtUpdateTemp, isAttributesInsertionTemp, isRefreshtypesNeededTemp, maxtypeidTemp, isResolvedHostInsertorUpdateTemp), "postQueryOperation - " + probId + new Date()).start();
            } else {
                postQueryOperation(resIdsList, alertEntitiesMap, updateResIdsArgsTableList, updateResIdsList, qryStr, masStartResId, masEndResId, managedObjList, configEntitiesMap, isAttributesExtUpdateTemp, isAttributesInsertionTemp, isRefreshtypesNeededTemp, maxtypeidTemp, isResolvedHostInsertorUpdateTemp);
            }

            //add process association for resources
            
              AMProcessMOUtil.associateAdminTemplateThresholdForProcesses(masIDVsProcessIDs);
              
            endTime = System.currentTimeMillis();
            
            record.setPostQueryExecutionEndTime(System.currentTimeMillis());
            AMLog.logSyncDebug("[Synchup]Time taken to do tasks post queries execution from Probe " + comm.getHttpString() + " is " + (endTime - startTime) + "msec i.e -" + ((endTime - startTime) / 1000) + " sec");

        } catch (ConnectException ce) {
            errorMessage = ce.getMessage();
            ce.printStackTrace();
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[ConnectException]Error in connecting URL " + comm.getHttpString());
            throw ce;
        } catch (CommException ce) {
            errorMessage = ce.getMessage();
            ce.printStackTrace();
            record.setManagedServerResponseTime(System.currentTimeMillis());
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[CommException]Error :" + ce.getMessage());
            throw new CommException(ce.getMessage(), ce);
        } catch (Exception ex) {
            errorMessage = ex.getMessage();
            ex.printStackTrace();
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[Exception]Error in connecting URL " + comm.getHttpString());
        } finally {
            
            try{
                pw.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            
            try{
                if (buff != null) {
                    buff.close();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            
            try{
                // The outcome is derived from errorMessage. The file size is stored in whole
                // kilobytes, so 2047 bytes gives 1.
                record.setSyncEndTime(System.currentTimeMillis());
                record.setSyncStatus(errorMessage.isEmpty() ? FormatUtil.getString("am.webclient.mas.sync.info.success") : FormatUtil.getString("am.webclient.mas.sync.info.failed"));
                record.setSyncResultMessage(errorMessage.isEmpty() ? FormatUtil.getString("am.webclient.mas.sync.info.success.message") : errorMessage);
                record.setSqlFileSize((int) (file.length()/1024));
                record.setSqlFileName(file.getName());
                
                try{
                    
                    EnterpriseUtil.insertMasSyncRecords(record);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Completed after "+(System.currentTimeMillis() - requestStartTime) + " ms for MAS server "+comm.getHttpString()+". Mas file "+file.getName()+" and size "+file.length()+" bytes");
                // The file is removed after the record is stored only when EnterpriseUtil allows
                // it; an empty file has already been deleted above.
                if(EnterpriseUtil.canDeleteSQLFileAfterExecution()) {
                  boolean fileDeleted = file.delete();
                  AMLog.logSyncDebug("AAMSynchRP.postRequest(): File deleted finally "+fileDeleted);
                }
            }catch(Exception e){
              e.printStackTrace();
            }
        }
        
        // Reached only when postRequest does not throw, so the ConnectException and CommException
        // paths skip this refresh.
        if (PluginUtil.isOPMPlusElBasedLic()) {
            com.adventnet.appmanager.util.Constants.refreshSAMCategoryCount();
        }
    }
    
    /**
     * Returns the suffix after the last dot of every matching AM_GLOBALCONFIG name, so
     * "am.mas.synckey.inserted.3" gives "3". The VALUE column is not checked, and a failed query
     * yields an empty or partial list.
     */
    private List<String> getAllSyncKeyInsertedMas(){
        String managedServerQuery = "SELECT NAME,VALUE from AM_GLOBALCONFIG where NAME LIKE '%am.mas.synckey.inserted%'";
        ResultSet set = null;
        List<String> masList = new ArrayList<String>();
        try {
            set = AMConnectionPool.executeQueryStmt(managedServerQuery);
            while (set.next()) {
                String name = set.getString("NAME");
                masList.add(StringUtils.substringAfterLast(name, ".").trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        return masList;
    }
    
    /**
     * On the admin server, the check compares every distinct server id derived from AM_MAS_SERVER
     * with the inserted-key list. Once all appear, the SYNC row is removed from DBPOLL and the
     * in-memory sync key is cleared. Ids are compared as strings, so the database must render them
     * in the same form as the config-name suffixes. A single missing server stops the check
     * without deleting anything.
     */
    private void checkAndDeleteOldSynckeyAtadminServer(){
        try {
            if (EnterpriseUtil.isAdminServer()) {
                List<String> globalSynckeyInsertedList = getAllSyncKeyInsertedMas();
                boolean isAllsyncKeyinsertedAtMas = true;
                String managedServerQuery = "SELECT DISTINCT(ALLOTED_GLOBAL_RANGE/10000000) AS ID from AM_MAS_SERVER";
                ResultSet set = null;
                try {
                    set = AMConnectionPool.executeQueryStmt(managedServerQuery);
                    while (set.next()) {
                        final String id = set.getString("ID");
                        if (globalSynckeyInsertedList.contains(id)) {
                            continue;
                        }else{
                            isAllsyncKeyinsertedAtMas = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(set);
                }
                if(isAllsyncKeyinsertedAtMas){
                    try {
                        AMConnectionPool.executeUpdateStmt("delete from DBPOLL where KEYSTRING='SYNC'");
                        com.adventnet.appmanager.util.Constants.setSyncKey("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[Exception] checkAndDeleteOldSynckeyAtadminServer " + e.getMessage());
        }
    }
    
    /**
     * Returns a new list of the entries whose Type is among the resource types ReportUtil returns
     * for a null group, after one HAI entry is removed from that type list. Group rows are thereby
     * left out, and the input list is not changed.
     */
    private ArrayList<HashMap<String,String>> filterMonitorsAlone(ArrayList<HashMap<String,String>> managedObjList){
        
        ArrayList<HashMap<String,String>>  list = new ArrayList<HashMap<String,String>>();
        ArrayList typeList = (ArrayList)ReportUtil.getResourcetypeForResourceGroup(null);
        typeList.remove("HAI");
        
        for(HashMap<String,String> map : managedObjList){
            String type = map.get("Type");
            if(typeList.contains(type)){
                list.add(map);
            }
        }
        
        return list;
    }
    
    /**
     * Deletes the given ids in batches of am.delete.application.group.size, or 500 when the key is
     * empty or not a number; 1200 ids are handled as 0-500, 500-1000 and 1000-1200. A failing
     * batch is logged and the next still runs. The method therefore returns 1 unless something
     * outside the batch handling throws, which gives -404.
     */
    public static int deleteApplications(String[] overallApplications) throws Exception {
        
        String groupValueFromDB = DBUtil.getGlobalConfigValue("am.delete.application.group.size");
        int groupSize = 500;
        
        if (!"".equals(groupValueFromDB)) {
            try {
                groupSize = Integer.parseInt(groupValueFromDB.trim());
            } catch (Exception e) {
                AMLog.debug("AAMSynchRP || deleteApplications || Exception occured while parsing the am.delete.application.group.size global key");
            }
        }

        ResultSet resultSet = null;
        try {
            int endInd = groupSize;
            int startInd = 0;
            while(startInd < overallApplications.length) {
                if (endInd > overallApplications.length) {
                    endInd = overallApplications.length;
                }
                String[] applications = Arrays.copyOfRange(overallApplications, startInd, endInd);
                long batchStartTime = System.currentTimeMillis();
                try{
                AMLog.logSyncDebug("AAMSynchRP : deleteApplications : Delete called for resources : " + Arrays.asList(applications) + " : Size = " + applications.length);
                List<String> resIDsList = Arrays.asList(applications);
                String validatedStr = null;
                try {
                    // CIs are removed before the database rows; a failure there is printed and the
                    // deletion continues.
                    APMHelpDeskUtil.deleteCIs(resIDsList);
                }  catch (HelpDeskException e1) {
                    e1.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                    AMLog.logSyncDebug("AAMSynchRP : deleteApplications : Exception while deleting the CIs : error :"+e.getMessage());
                }
                if(applications != null && applications.length > 0){

                if (!EnterpriseUtil.isManagedServer) {
                    for (int i = 0; i < applications.length; i++) {
                        HashMap<String, String> toNotifier = new HashMap<String, String>();
                        String id = applications[i];
                        toNotifier.put("AMMObjectName", ExtProdUtil.getResName(id));
                        toNotifier.put("EventType", "Deleted");
                    }
                }
                Map<String, String> resIdVsTypeMap = new HashMap<String, String>();
                Set<Integer> serverMonitorIDs = new HashSet<Integer>();
                StringBuilder resIdDetails = new StringBuilder();
                Map<String, String> childResIdVsType = new HashMap<String, String>();
                boolean firstLevel = true;
                boolean flag = true;
                String query = null;
                // The ids are joined by stripping the brackets from the list's toString, so [12,
                // 13] becomes "12, 13". The result passes through
                // AMSecurityUtil.getLongArrayasString before going into the in clause.
                validatedStr = AMSecurityUtil.getLongArrayasString(resIDsList.toString().substring(1, resIDsList.toString().length() - 1));
                String[] validatedIDs = validatedStr.split(",");
                // Only non-HAI rows of the batch are kept, with their types. Rows whose type is in
                // allServerTypes are noted for the template table cleanup.
                query = new StringBuilder("select RESOURCEID,TYPE,RESOURCENAME from AM_ManagedObject where type!='HAI' and resourceid in ").append("(").append(validatedStr).append(")").toString();
                resultSet = AMConnectionPool.executeQueryStmt(query);
                while (resultSet.next()) {
                    resIdVsTypeMap.put(String.valueOf(resultSet.getLong(1)), resultSet.getString(2));
                    resIdDetails.append("[" + resultSet.getLong(1) + "," + resultSet.getString(2) + "," + resultSet.getString(3) + "],");
                    if (com.adventnet.appmanager.util.Constants.allServerTypes.contains(resultSet.getString(2))) {
                        serverMonitorIDs.add(resultSet.getInt(1));
                    }
                }
                AMConnectionPool.closeStatement(resultSet);
                // Children are gathered level by level up to am.synchup.delete.childlevel.count,
                // default 3. The first query uses the batch's own ids; each later query uses every
                // child found so far and increments the counter, so a count of 3 allows four
                // queries. The loop stops early only when the first level finds no children.
                String temp = DBUtil.getGlobalConfigValue("am.synchup.delete.childlevel.count");
                int childLevelCount = (temp != null && !temp.trim().equals("")) ? Integer.parseInt(temp) : 3;
                int levelCount = 0;
                while (flag && levelCount < childLevelCount) {
                    query = new StringBuilder("select CHILDID,mo.TYPE,mo.RESOURCENAME from AM_PARENTCHILDMAPPER pc join AM_ManagedObject mo on pc.CHILDID=mo.resourceid where mo.type!='HAI' and pc.PARENTID in ").toString();
                    if (firstLevel) {
                        validatedStr = AMSecurityUtil.getLongArrayasString(resIdVsTypeMap.keySet().toString().substring(1, resIdVsTypeMap.keySet().toString().length() - 1));
                        query = new StringBuilder(query).append("(").append(validatedStr).append(")").toString();
                        firstLevel = false;
                    } else {
                        validatedStr = AMSecurityUtil.getLongArrayasString(childResIdVsType.keySet().toString().substring(1, childResIdVsType.keySet().toString().length() - 1));
                        query = new StringBuilder(query).append("(").append(validatedStr).append(")").toString();
                        levelCount++;
                    }
                    resultSet = AMConnectionPool.executeQueryStmt(query);
                    while (resultSet.next()) {
                        childResIdVsType.put(String.valueOf(resultSet.getLong(1)), resultSet.getString(2));
                        resIdDetails.append("[" + resultSet.getLong(1) + "," + resultSet.getString(2) + "," + resultSet.getString(3) + "],");
                    }
                    AMConnectionPool.closeStatement(resultSet);
                    if (childResIdVsType.isEmpty()) {
                        flag = false;
                    }
                }
                resIdVsTypeMap.putAll(childResIdVsType);

                validatedStr = AMSecurityUtil.getLongArrayasString(resIdVsTypeMap.keySet().toString().substring(1, resIdVsTypeMap.keySet().toString().length() - 1));
                // Finds the HAI parents of all collected ids that have no CUSTOMERINFO or SITEINFO
                // row and a RESOURCEID below the literal bound. These are the groups whose RCA is
                // re-applied after the deletion.
                String query1 = new StringBuilder("select DISTINCT(pc.PARENTID) from AM_PARENTCHILDMAPPER pc join AM_ManagedObject mo on pc.PARENTID=mo.RESOURCEID and mo.TYPE='HAI' left join CUSTOMERINFO ci on ci.CUSTOMERID=mo.RESOURCEID left join SITEINFO si on si.SITEID=mo.RESOURCEID where pc.CHILDID in ").append("(").append(validatedStr).append(")").append(" and (ci.CUSTOMERID is null and si.SITEID is null) and mo.RESOURCEID<10000000").toString();

                List<String> bsgIdCreatedInAdmin = new ArrayList<String>();
                resultSet = AMConnectionPool.executeQueryStmt(query1);
                while (resultSet.next()) {
                    bsgIdCreatedInAdmin.add(resultSet.getString(1));
                }
                AMConnectionPool.closeStatement(resultSet);

                // resIDstobeDeleted is only tested for emptiness. When any id was collected, the
                // trailing comma of the details text is dropped before logging.
                String resIDs = resIdVsTypeMap.keySet().toString();
                String resIDstobeDeleted = new StringBuilder("(").append(resIDs.substring(1, resIDs.length() - 1)).append(")").toString();
                resIDstobeDeleted = resIDstobeDeleted.substring(1, resIDstobeDeleted.length() - 1);
                // Only the batch's own validated ids go to deleteMO. The child ids collected above
                // are used for the cache removal, the log and the parent lookup.
                Vector<String> vec = new Vector<String>(Arrays.asList(validatedIDs));
                if (!resIDstobeDeleted.isEmpty()) {
                    resIdDetails.setLength(resIdDetails.length() - 1);
                    AMLog.logSyncDebugExt("AAMSynchRP | deleteApplications() | List of resourceids going to delete | " + resIdDetails.toString());
                }
                DataCollectionControllerUtil.deleteMO(null, vec, true);
                MOCacheProvider.safeOnResourcesDeletedFromStrings(resIdVsTypeMap.keySet());

                AMLog.logSyncDebugExt("AAMSynchRP | deleteApplications() | List of server monitors entries in template tables " + serverMonitorIDs);

                // Template entries are removed for the server monitors noted earlier. RCA is then
                // applied twice per parent group, with the literal arguments shown.
                com.adventnet.appmanager.server.template.AMProcessMOUtil.deleteMonitorEntries(serverMonitorIDs);
                for (String bsg : bsgIdCreatedInAdmin) {
                    try {
                        new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 17, System.currentTimeMillis(), true, true, 1);
                        new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 18, System.currentTimeMillis(), true, false, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                }

                }catch(Exception e){
                    AMLog.logSyncDebug("AAMSynchRP : deleteApplications - error occurred while deleting : " + Arrays.asList(applications) + " : Size = " + applications.length +" . Error message :"+e.getMessage());
                    e.printStackTrace();
                }
                AMLog.logSyncDebug("AAMSynchRP : deleteApplications : Delete resources successfully completed for : " + Arrays.asList(applications) + " : Size = " + applications.length + " after "+(System.currentTimeMillis() - batchStartTime) + " ms");
                // The window advances even when the batch failed.
                startInd = endInd;
                endInd += groupSize;
            }
            return 1;
        } catch (Exception e) {
            AMLog.logSyncDebug("AAMSynchRP : deleteApplications - error occurred while deleting : " + Arrays.asList(overallApplications) +". Error message :"+e.getMessage());
            e.printStackTrace();
            return -404;
        }finally{
            AMConnectionPool.closeStatement(resultSet);
        }
    }

    /**
     * Updates on these tables are applied only when they contain a where clause; the list holds
     * just AM_ManagedObject.
     */
    private List<String> getUpdateTablesListWithWhereCriteriaManadatory(){
        List<String> toReturn = new ArrayList<String>();
        toReturn.add("AM_ManagedObject");
        return toReturn;
    }

    /**
     * Tables whose delete statements are kept during parsing. Matching uses List.contains, so
     * names must match exactly, case included: a delete parsed as alert does not match Alert.
     * Repeated entries make no difference.
     */
    private ArrayList getDeleteTableList() {

        ArrayList list = new ArrayList();
        list.add("AM_GMapCountryResourceRel");
        list.add("AM_GMapCountryCoord");
        list.add("AM_UnManagedNodes");
        list.add("AM_PARENTCHILDMAPPER");
        list.add("Alert");
        list.add("Event");
        list.add("AM_AssociatedExtDevices");
        list.add("ExternalDeviceDetails");
        list.add("ExternalDeviceInterfaceDetails");
        list.add("AM_RCAMAPPER");
        list.add("AM_ManagedResourceType");
        list.add("AM_ArchiverCAMConfig");
        list.add("AM_INTEGRATEDPRODUCTS");
        list.add("AM_Script_Resource_Attributes_Mapper");
        list.add("AM_MONITOR_TYPES");
        list.add("AM_ManagedResourceType");
        list.add("AM_ATTRIBUTES");
        list.add("AM_ArchiverConfig");
        list.add("AM_ATTRIBUTES_EXT");
        list.add("AM_HEALTH_ALERTDATA");
        list.add("AM_MO_DowntimeData");
        list.add("AM_ATTRIBUTESDEPENDENCY");
        list.add("AM_EUM_PARENTCHILD_MAPPING");
        list.add("AM_RESOURCE_AGENT_MAPPING");
        list.add("AM_MYFIELDS_LABELDATA");
        list.add("AM_MYFIELDS_LISTDATA");
        list.add("AM_MYFIELDS_TEXTDATA");
        list.add("AM_MYFIELDS_ENTITYDATA");
        list.add("AM_RBMAGENTDATA");
        list.add("AM_RUMAGENTDATA");
        list.add("RUMAGENT_METRACKDATA");
        list.add("EUMAGENT_METRACKDATA");
        list.add("AM_RBMAGENTSCHEDULE");
        list.add("AM_RESOURCE_AGENT_MAPPING");
        list.add("AM_EUMAGENT_DOWNTIMEDATA");
        list.add("AM_EUM_PARENTCHILD_MAPPING");
        list.add("AM_PROBE_MODULES");
        list.add("AM_ATTRIBUTETHRESHOLDMAPPER");
        list.add("AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER");
        list.add("AM_MG_DEPENDENTGROUPS");
        list.add("ANNOTATION");
        list.add("AM_AssociatedExternalMonitors");
        list.add("AM_RESYNCH_REPORTS_TABLES");
        list.add("AM_ATTRIBUTEACTIONMAPPER");
        list.add("NetflowRouters");
        list.add("NetflowInterfaces");
        list.add("AM_MX4J_EXT_INFO");
        list.add("DIAGNOSTICSEVENT");
        list.add("DIAGNOSTICSALERT");
        list.add("DIAGNOSTICSANNOTATION");
        list.add("CollectData");
        list.add("HostDetails");
        list.add("ManagedObject");
        list.add("TopoObject");
        list.add("Node");
        list.add("DISCOVERYTOCREDENTIALMAPPING");
        list.add("DISCOVERYSCANDETAILS");
        list.add("DISCOVERYINFO");
        list.add("DISCOVEREDDEVICESINFO");
        list.add("ADMDISCOVERYINFO");
        list.add("AM_RETRIES_CONFIG");
        list.add("AM_OAUTHTORESOURCEMAPPING");
        list.add("AM_RESOURCECONFIG");
        list.add("AM_RESOURCECONFIG_EXT");
        list.add("AM_APACHE_CONFIG");
        list.add("AM_WEB_TOKEN_RESOURCE_MAPPER");
        list.add("AM_MONITOR_DISABLECOLLECTION");
        list.add("AM_PROMETHEUS_DISCOVERED_MONITORS");
        list.add("AM_PROMETHEUS_DETAILS");
        list.add("AM_PROMETHEUS_SELECTED_MONITORTYPES");
        list.add("AM_SAML_ADFS_RESOURCE_MAPPER");
        list.add("AM_HOST_CONFIG_INFO");
        list.add("AM_WLS_DISABLE_STATS");
        list.add("APM_DOWNTIME");
        list.add("AM_CAM_DC_ATTRIBUTES");
        list.add("apm_instances");
        list.add("AM_TEMPLATE_MONITOR_ASSOCIATION");
        list.add("AM_SAP_Config");//to delete sap configuration details
        list.add("AM_MSSQL_BACKUP");
        list.add("AM_MSSQLDETAILS");
        list.add("AM_PREDEFINED_ATTRIBUTESDEPENDENCY");
        list.add("AM_PREDEFINED_RCARULESMAPPER");
        list.add("AM_PREDEFINED_TEMPLATE_MAPPER");
        list.add("AM_MSSQL_AVAILABILITYGROUP");
        list.add("AM_MSSQL_AVAILABILITYREPLICA");
        list.add("AM_MSSQL_USERSLIST");
        list.add("AM_SCRIPTHOSTDETAILS");
        list.add("AM_SCRIPTHOST_MAPPER");
        list.add("AM_CAM_WMI_EXT_INFO");
        list.add("AM_Tabular_MO_DowntimeData");
        list.add("AM_MYSQL_USERSLIST");
        list.add("AM_MYSQL_USERSSUMMARY");
        list.add("AM_MSSQL_LOGSHIPPING");
        list.add("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER");
        list.add("AM_MSSQL_LOGSHIPPING_CONFIGURATION");
        list.add("AM_MYSQLREPLICATION");
        list.add("AM_MYSQLREPLICATION_STATS");
        list.add("AM_MYSQL_GROUPREPL_MEMBER_INFO");
        list.add("AM_MYSQL_GROUPREPL_MEMBER_STATS");
        list.add("AM_MSSQL_FAILEDLOGIN");
        list.add("AM_MSSQL_DEADLOCK");
        list.add("AM_MONITOR_ERRORS");
        list.add("AM_MONITORERROR_STATUS");
        return list;
    }

    /**
     * Replaces every non-overlapping occurrence of find, scanning left to right with plain text
     * matching. "(7,7070,1),(7,7070,2)" with find "(7,7070," and replace "(X,7070," becomes
     * "(X,7070,1),(X,7070,2)".
     */
    public static String findAndReplaceAll(String input, String find, String replace) {
        StringBuffer des = new StringBuffer("");
        while (input.indexOf(find) != -1) {
            des.append(input.substring(0, input.indexOf(find)));
            des.append(replace);
            input = input.substring(input.indexOf(find) + find.length());
        }
        des.append(input);
        return des.toString();
    }
    
     /**
      * Replaces one comma-separated value between the first "(" and the last ")", rebuilds the
      * text through Arrays.toString, which joins with ", ", and appends ");", dropping whatever
      * followed the last parenthesis. "values (1,'a','b')" with index 1 and Z gives "values (1, Z,
      * 'b');". Commas inside quoted values shift the positions, and an index past the end throws.
      */
     public static String replaceAtIndex(String input, String replace, int index) {
        StringBuffer des = new StringBuffer("");
        int startIndex = input.indexOf("(");
        int endIndex =  input.lastIndexOf(")");
        des.append(input.substring(0,startIndex+1));
        String valuesStr = input.substring(startIndex+1, endIndex);
        String delims = ",";
        String[] tokens = valuesStr.split(delims);
        tokens[index] = replace;
        valuesStr = Arrays.toString(tokens);
        valuesStr = valuesStr.substring(1,valuesStr.length()-1);
        des.append(valuesStr);
        des.append(");");
        return des.toString();
    }
    
    /**
     * Builds a name list from the fixed entries, the archived-data table names in
     * AM_ATTRIBUTES_EXT, and one AM_<TYPEID>_MinMaxAvgData name per monitor type, so TYPEID 12
     * gives AM_12_MinMaxAvgData. ReportsArchivedTable comes last. Either query failing only leaves
     * its names out.
     */
    private ArrayList getTableList() {

        ArrayList list = new ArrayList();
        list.add("AM_MAS_SERVER");
        list.add("AM_ManagedObject");
        list.add("AM_HOLISTICAPPLICATION");
        list.add("ManagedObject");
        list.add("IpAddress");
        list.add("InetService");
        list.add("SnmpNode");
        list.add("SnmpInterface");
        list.add("TopoObject");
        list.add("CollectData");
        list.add("Network");
        list.add("AM_GMapCountryResourceRel");
        list.add("AM_PARENTCHILDMAPPER (PARENTID,CHILDID)");
        list.add("AM_PARENTCHILDMAPPER");
        list.add("AM_RCAMAPPER");
        list.add("AM_ManagedObjectData");
        list.add("AM_MO_DowntimeData");
        list.add("AM_ManagedObjectHistoryData");
        list.add("AM_EventHistoryData");
        list.add("Event");
        list.add("Alert");
        list.add("AM_CAM_DC_ATTRIBUTES");
        list.add("AM_ATTRIBUTES");
        list.add("AM_CAM_DC_GROUPS");
        list.add("AM_CAM_SCREEN");
        list.add("AM_CAM_SCREEN_ATTRIBUTE_MAPPING");
        list.add("AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");
        list.add("AM_CAM_TABLE_COLUMN_MAPPER");
        list.add("AM_ArchiverCAMConfig");
        list.add("AM_MinMaxAvgData");
        list.add("Node");
        list.add("AM_RCARULESMAPPER");
        list.add("AM_ATTRIBUTEACTIONMAPPER");
        list.add("AM_UnManagedNodes");
        list.add("AM_HOST_PROCESS_INFO");
        list.add("AM_MONITOR_TYPES");
        list.add("AM_AssociatedExtDevices");
        list.add("AM_ManagedResourceType");
        list.add("AM_INTEGRATEDPRODUCTS");
        list.add("AM_Script_Resource_Attributes_Mapper");
        list.add("AM_ArchiverConfig");
        list.add("AM_ATTRIBUTES_EXT");
        list.add("AM_HEALTH_ALERTDATA");
        list.add("test");
        list.add("AM_PROBE_MODULES");
        list.add("AM_USERRESOURCESTABLE");
        list.add("AM_HOLISTICAPPLICATION_OWNERS");
        list.add("AM_PROMETHEUS_DETAILS");

        ResultSet rs = null;
        try {
            String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT";
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                list.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        try {
            String sql = "select TYPEID from AM_MONITOR_TYPES";
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                String typeId = rs.getString("TYPEID");
                String tableName = "AM_" + typeId + "_MinMaxAvgData";
                list.add(tableName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        list.add("ReportsArchivedTable"); //Reports Auto Resynch
        return list;
    }
    
    /**
     * Follow-up work after the dump has been executed, in this order: predefined actions for new
     * resources, alert actions, CI updates, extra rows from direct MSSQL sync, and
     * configuration-change actions. Then come rules and template associations for new monitors,
     * and finally cache reloads.
     */
    private void postQueryOperation(Vector<String> resIdsList,Map<String,Map<String,String>> alertEntitiesMap,Vector<String> updateResIdsArgsTableList,Vector<String> updateResIdsList,Map qryStr,int masStartResId,int masEndResId,ArrayList<HashMap<String,String>> managedObjList,Map<String,String> configEntitiesMap,boolean isAttributesExtUpdate,boolean isAttributesInsertion,boolean isRefreshtypesNeeded,int maxtypeid,boolean isResolvedHostInsertorUpdate) {
        long startTime = System.currentTimeMillis();
        AMLog.logSyncDebug("[Synchup] postQueryOperation started for managed server- ID :"+masStartResId);
        ResultSet rs=null;
        // Predefined actions apply only to managed object ids inserted by this sync.
        if(!resIdsList.isEmpty()){
            try {
                AMPredefinedActionConfiguration.applyPredefinedActions(resIdsList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Alarms one buffer and alert actions
        if (!alertEntitiesMap.isEmpty() && DBUtil.getGlobalConfigValueasBoolean("am.server.actionTriggerInAdmin.enabled")) {
            for (Map.Entry<String, Map<String, String>> entry : alertEntitiesMap.entrySet()) {
                try {
                    String key = entry.getKey();// <resourceId>_<attrId>,<severity>
                    // For the key "12_34,1" this gives resource 12, attribute 34 and severity 1. A
                    // malformed key is caught for that entry only.
                    String[] entityAndSeverity =key.split(",");
                    String resId_attrId = entityAndSeverity[0];
                    int severity = Integer.parseInt(entityAndSeverity[1]);
                    String[] temp = resId_attrId.split("_");
                    String resourceID = temp[0];
                    int attributeID = Integer.parseInt(temp[1]);
                    Map<String, String> h = entry.getValue();

                    String msg = h.get("MMESSAGE");
                    String attributeName = AttributesGlobalCache.getAttributeName(attributeID);
                    // For attributes whose name contains EventLogRule, the message is re-read from
                    // the stored Alert row of the entity, which by now holds the executed sync
                    // data.
                    boolean isEventLogRule = attributeName.contains("EventLogRule");
                    if (isEventLogRule) {
                        ResultSet resultSet = null;
                        PreparedStatement preparedStmt = null;
                        try {
                            String alertMessage = "SELECT MMESSAGE FROM Alert WHERE ENTITY = ?";
                            preparedStmt = AMConnectionPool.getPreparedStatement(alertMessage);
                            preparedStmt.setString(1, resId_attrId);
                            resultSet = AMConnectionPool.executeQuery(preparedStmt);
                            if (resultSet.next()) {
                                msg = resultSet.getString(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStmt);
                        }
                    }
                    String groupName = h.get("GROUPNAME");
                    // When AlarmsOneUtil reports it enabled, the alert is also buffered with the
                    // attribute id as its category and the parsed mod time.
                    if (AlarmsOneUtil.isAlarmsOneEnabled()) {
                        Alert alert = new Alert();
                        alert.setMessage(msg);
                        alert.setCategory(String.valueOf(attributeID));
                        alert.setModTime(Long.valueOf(h.get("MODTIME")));
                        alert.setSource(resourceID);
                        alert.setSeverity(severity);
                        alert.setGroupName(groupName);
                        AlarmsOneBuffer.addAlertToBuffer(alert);
                    }
                    try {
                        // For severity 5 with either of the two integrations configured, the
                        // alert's mod time is passed to ExecuteSDPTicketAction.setLastClearedTime.
                        if ((SDPIntegConfig.getInstance().isSDPConfigured() || ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) && severity == 5) {
                            String modtime = h.get("MODTIME");
                            ExecuteSDPTicketAction.setLastClearedTime("" + severity, Long.parseLong(modtime));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // executeAction runs once for each action id other than -1, with the resource,
                    // attribute, severity and message.
                    ArrayList actionIDList = (ArrayList) DBUtil.getActionIDList(resourceID, attributeID, severity);
                    Iterator<Integer> actionIter = actionIDList.iterator();
                    while (actionIter.hasNext()) {
                        int actionID = actionIter.next();
                        if (actionID != -1) {
                            AMActionExecuter.executeAction(Long.parseLong(resourceID), attributeID, severity, msg);
                        }
                    }
                    // The same alert is then passed to executePNSAction as JSON, with the entity
                    // rebuilt as resource_attribute.
                    JSONObject alertProps = new JSONObject();

                    alertProps.put("severity", severity);
                    alertProps.put("previousSeverity", h.get("PREVIOUSSEVERITY"));
                    alertProps.put("source", resourceID);
                    alertProps.put("alertModifiedTime", h.get("MODTIME"));
                    alertProps.put("message", msg);
                    alertProps.put("attributeID", attributeID);
                    alertProps.put("entity", resourceID + "_" + attributeID);
                    try {
                        AMActionExecuter.executePNSAction(alertProps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AAMSycnhRP :: postRequest() - Error occurred while processing the alertEntitiesMap. Error message is : " + e.getMessage());
                }
            }
        }

        try {
            // New resources get an individual CI update only when neither list below already holds
            // their id; those ids are left to the list-based calls.
            if(!resIdsList.isEmpty() && ((SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) || SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured())) {
                for (String resourceId : resIdsList) {
                    if(!updateResIdsArgsTableList.contains(resourceId) && !updateResIdsList.contains(resourceId)){
                        DBUtil.updateCIUsingScheduler(Integer.parseInt(resourceId));
                    }
                }
            }

            List<String> uniqueResIdList;
            if(!updateResIdsList.isEmpty() && ((SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) || SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured())) {
                // distinct() removes the repeated ids added per token while parsing configuration
                // rows.
                uniqueResIdList = updateResIdsList.stream().distinct().collect(Collectors.toList());
                DBUtil.updateCIUsingScheduler((ArrayList) uniqueResIdList);
            }
            if(!updateResIdsArgsTableList.isEmpty() && ((SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) || SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured())) {
                uniqueResIdList = updateResIdsArgsTableList.stream().distinct().collect(Collectors.toList());
                DBUtil.updateCIUsingScheduler(new ArrayList<String>(uniqueResIdList), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With direct MSSQL sync enabled, each comma-separated entry of am.direct.mssql.sync.resid
        // that contains this range start as text triggers two queries. Managed objects beyond the
        // AMMO_RESID sent in the query string are added to managedObjList with their resource
        // name. Configuration rows collected after AM_CONFIGURATION_INFO are compared with the
        // newest value at or before that time.
        if("true".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.enable.direct.mssql.sync"))) {
            String directSyncId = DBUtil.getGlobalConfigValue("am.direct.mssql.sync.resid");
            String lastAmmoId = (String) qryStr.get("AMMO_RESID");
            String lastConfigInfo = (String) qryStr.get("AM_CONFIGURATION_INFO");
            String[] directSyncArr = directSyncId.split(",");
			for (int i = 0; i < directSyncArr.length; i++) {
                if(!"".equals(directSyncId) && directSyncArr[i].contains(""+masStartResId)) {
                    AMLog.debug("AAMSynchRP ::: directSyncId::"+directSyncId+" lastAmmoId"+lastAmmoId+" lastConfigInfo::"+lastConfigInfo);
                    if(lastAmmoId != null && !"".equals(lastAmmoId) && !"null".equals(lastAmmoId)){
                        HashMap resultQueryHash = new HashMap();
                        String queryAmmoId = "SELECT RESOURCEID,TYPE,AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject,AM_ManagedResourceType WHERE TYPE=RESOURCETYPE AND RESOURCEGROUP NOT IN ('HAI') AND RESOURCEID > "+Long.parseLong(lastAmmoId)+" AND RESOURCEID > "+masStartResId+" AND RESOURCEID < "+masEndResId;
                        try {
                            resultQueryHash = DBUtil.getResultInHashMap(queryAmmoId, "RESOURCEID", null, false);
                            if (AMLog.getLogLevel() == 4) {
                                AMLog.info("AAMSynchRP ::: queryAmmoId::"+queryAmmoId+" resultQueryHash::"+resultQueryHash);
                            }
                            Iterator it = resultQueryHash.values().iterator();
                            while (it.hasNext()) {
                                HashMap resultHash = (HashMap) it.next();
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("ResourceID", String.valueOf(resultHash.get("RESOURCEID")));
                                map.put("Name", String.valueOf(resultHash.get("DISPLAYNAME")));
                                map.put("Type", String.valueOf(resultHash.get("TYPE")));
                                map.put("Resourcename", String.valueOf(resultHash.get("RESOURCENAME")));
                                managedObjList.add(map);
                            }   AMLog.debug("AAMSynchRP ::: managedObjList::"+managedObjList);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }   
                    if(lastConfigInfo != null && !"".equals(lastConfigInfo) && !"null".equals(lastConfigInfo) && com.adventnet.appmanager.util.Constants.isConfigAttOnValChange){
                        String queryConfigInfo = "SELECT RESOURCEID,ATTRIBUTEID,CONFVALUE FROM AM_CONFIGURATION_INFO WHERE COLLECTIONTIME > "+Long.parseLong(lastConfigInfo)+" AND RESOURCEID > "+masStartResId+" AND RESOURCEID < "+masEndResId;
                        ResultSet rsConfigInfo = null;
                        try {
                            rsConfigInfo = AMConnectionPool.executeQueryStmt(queryConfigInfo);
                            while (rsConfigInfo.next()) {
                                String tempResID = rsConfigInfo.getString("RESOURCEID");
                                String tempAttID = rsConfigInfo.getString("ATTRIBUTEID");
                                try {
                                    // attributes with a threshold are skipped
                                    if (!com.adventnet.appmanager.util.Constants.isThresholdPresent(tempAttID, tempResID)) {
                                        String tempConfVal = rsConfigInfo.getString("CONFVALUE");
                                        String inmemConfVal = "";
                                        // The old value is the newest row at or before the
                                        // boundary time, so a change among the new rows is
                                        // compared with what existed before this sync. An equal or
                                        // missing value records nothing.
                                        rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("SELECT CONFVALUE FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID = " + Long.parseLong(tempAttID) + " AND RESOURCEID=" + Long.parseLong(tempResID) + " AND COLLECTIONTIME<=" + Long.parseLong(lastConfigInfo) + " ORDER BY COLLECTIONTIME desc", "1"));
                                        if (rs.next()) {
                                            inmemConfVal = rs.getString(1);
                                            if (!"".equals(inmemConfVal) && tempConfVal != null && !inmemConfVal.equals(tempConfVal)) {
                                                String actionMessage = FormatUtil.getString("am.configatt.action.message", new String[]{inmemConfVal, tempConfVal});
                                                configEntitiesMap.put(tempResID + "_" + tempAttID, actionMessage);
                                            }
                                        }
                                    }
                                } catch (Exception expt) {
                                    expt.printStackTrace();
                                } finally {
                                    AMConnectionPool.closeResultSet(rs);
                                }
                            }
                            AMLog.debug("AAMSynchRP ::: configEntitiesMap::"+configEntitiesMap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSet(rsConfigInfo);
                        }
                    }
                }
            }
        }
        // actions for config attribute value changes
        if (!configEntitiesMap.isEmpty() && DBUtil.getGlobalConfigValueasBoolean("am.server.actionTriggerInAdmin.enabled")) {
            try {
                // Each entity yields at most one threshold-free attribute. Actions found for it by
                // getAttributesWithActions run with severity 1 and the stored change message.
                Set<String> entityIds = configEntitiesMap.keySet();
                for (String entityId : entityIds) {
                    Vector attWithoutThresholds = new Vector();
                    String[] resIdAttId = entityId.split("_");
                    String resourceId = resIdAttId[0];
                    String attributeId = resIdAttId[1];
                    if (!com.adventnet.appmanager.util.Constants.isThresholdPresent(attributeId, resourceId)) {
                        attWithoutThresholds.add(attributeId);
                    }
                    if (!attWithoutThresholds.isEmpty()) {
                        Set<String> attWithActions = new LinkedHashSet<String>(DBUtil.getAttributesWithActions(attWithoutThresholds, Long.parseLong(resourceId)));
                        if (!attWithActions.isEmpty()) {
                            for (String attId : attWithActions) {
                                try {
                                    String message = configEntitiesMap.get(entityId);
                                    if (message != null) {
                                        AMActionExecuter.executeAction(Long.parseLong(resourceId), Integer.parseInt(attId), 1, message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //To apply rules for the resources added from MAS
        ArrayList<HashMap<String,String>> objList = null;
        try{
            // Rules and template associations apply only to monitor rows; group rows are filtered
            // out.
            objList = filterMonitorsAlone(managedObjList);
        }catch(Exception e){
            e.printStackTrace();
        }
        AMLog.debug("Monitor List which are to be applied for Rules :"+objList);
        if(!objList.isEmpty()) {

            RuleManagerUtil.evaluateRulesForMonitors(objList);

            //To  associate the monitors to service templates
            HashSet<Integer> newlyAddedServerIDs = new HashSet<Integer>();
            for(HashMap<String,String> mapNewlyAddedMonitors : objList) {

                String resourceId = mapNewlyAddedMonitors.get("ResourceID");
                String resourceType = mapNewlyAddedMonitors.get("Type");
                String resourcename = mapNewlyAddedMonitors.get("Resourcename");
                // Server-type monitors are associated with their template through a reflective
                // static call and collected for process discovery, and every monitor then gets
                // auto dependency configured. Resourcename exists only in maps added by direct
                // MSSQL sync, so it is null for rows parsed from inserts.
                if(com.adventnet.appmanager.util.Constants.serverTypes.indexOf(resourceType)!=-1)
                {
                    Reflect.on("com.adventnet.appmanager.server.template.AMProcessTemplateManager").call("associateNewServerToTemplate", new Object[]{resourceType,Integer.parseInt(resourceId)});
                    if(resourceId!=null)
                    {
                        newlyAddedServerIDs.add(Integer.parseInt(resourceId));
                    }
                }
                DependentDeviceUtil.configureAutoDependency(Integer.parseInt(resourceId),resourceType,resourcename);
            }

            if(!newlyAddedServerIDs.isEmpty())
            {
                AMLog.logSyncDebug("Mas ID :"+masStartResId+":: Going to apply process discovery template for newly added servers=>"+newlyAddedServerIDs);
                // The server number is derived the same way as probId in postRequest.
                int masID = masStartResId/EnterpriseUtil.RANGE;
                Reflect.on("com.adventnet.appmanager.server.template.AMProcessTemplateManager").call("configureProcessDiscoveryForNewMonitor", new Object[]{masID, newlyAddedServerIDs, false});
            }
        }

        // refresh attribute, host mapping and resource type caches in admin
        try {
            // Cache reloads follow the flags set during parsing. Resource types are refreshed
            // between the pre-sync maximum TYPEID and the range end.
            if (isAttributesExtUpdate) {
                ReportUtil.loadAllAttributeDetails();
            }
            if (isAttributesInsertion) {
                AttributesGlobalCache.updateAttributesDetailsinCache(masStartResId, masEndResId, true);
            }
            if(isResolvedHostInsertorUpdate){
                AppManagerInetAddress.getInstance().loadHostMappingCache();
            }
            if (isRefreshtypesNeeded) {
                com.adventnet.appmanager.util.Constants.updateResourcetypesAdminServer(maxtypeid, masEndResId);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        AMLog.logSyncDebug("[Synchup]Time taken to do postQueryOperation mas ID :"+masStartResId+(endTime-startTime) + "msec i.e -"+((endTime-startTime)/1000) +" sec");
    }

}
