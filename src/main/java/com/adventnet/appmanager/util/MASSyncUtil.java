/*
 * Queues REST calls meant for other servers as rows in AM_MAS_COMM_SYNCHDETAILS and later
 * dispatches them as scheduled jobs. addTasktoSync writes one TOSYNCH row per target server; v3
 * URLs get their fields wrapped in an APISyncTaskMeta first. executeTask polls the pending rows,
 * marks them 'In Progress', groups them per server and task type, and hands each server's group to
 * an AAMJobsSynch job on the shared "AAMJobs" scheduler. updateTaskDetails records each outcome,
 * either SYNCHED or back to TOSYNCH with a retry count. executeRESTAPI skips the table and
 * schedules jobs at once.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.json.JSONUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.json.JSONObject;

public class MASSyncUtil {

    /**
     * Per-URL retry caps, read only for v3 URLs in updateTaskDetails; a URL with no entry gets -1,
     * which means no cap.
     */
    public static Map<String, Integer> apiTaskMaxRetries = new HashMap<>();

    static {
        // Worked cap of 1: on the first failure RETRIES is 0, 0 >= 1 is false, so the row returns
        // to TOSYNCH with RETRIES 1; on the next report 1 >= 1, so the task is marked SYNCHED
        // whatever the outcome, giving at most two attempts.
        apiTaskMaxRetries.put("/api/v3/bulk-actions/start", 1);
        Scheduler schedular = null;
        try {
            // Gets or creates the named scheduler that performAllTask later looks up by name; it
            // is started only when this block creates it.
            schedular = Scheduler.getScheduler("AAMJobs");
            if (schedular == null) {
                schedular = Scheduler.createScheduler("AAMJobs");
                schedular.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the map to a string with JSONUtil, then sends v3 URLs to addv3TasktoSync and all
     * others to the string overload; every exception is printed and swallowed.
     */
    public static void addTasktoSync(HashMap<String, String> params, String apiurl, String serverid, String method,
            int taskType, int task) {
        try {

            // v3 URLs take the JSONUtil form as well, and addv3TasktoSync then wraps that
            // payload in APISyncTaskMeta.
            if(AMSecurityUtil.isAPIV3(apiurl)) {
                addv3TasktoSync(new JSONUtil().getString(params), apiurl, serverid, method, taskType, task);
                return;
            }

            JSONUtil jsonUtil = new JSONUtil();
            String parameter = jsonUtil.getString(params);
            addTasktoSync(parameter, apiurl, serverid, method, taskType, task);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts one row per target server in a single batch: status TOSYNCH, message PENDING, zero
     * retries, and both timestamps set to now.
     */
    public static void addTasktoSync(String params, String apiurl, String serverID, String method, int taskType,
            int task) {
        PreparedStatement ps = null;
        try {

            // Repeats the v3 check because callers may reach this overload directly with an
            // already serialized payload.
            if(AMSecurityUtil.isAPIV3(apiurl)) {
                addv3TasktoSync(params, apiurl, serverID, method, taskType, task);
                return;
            }

            int taskid = 1;
            // Rows take consecutive ids starting from the next free TASKID; for example, 41 with
            // serverID "3,5,7" gives rows 41, 42 and 43.
            taskid = DBQueryUtil.getIncrementedID("TASKID", "AM_MAS_COMM_SYNCHDETAILS");
            String insertQuery = "INSERT INTO AM_MAS_COMM_SYNCHDETAILS (TASKID, TASKTYPE, SERVERID, APIURL, PARAMETERS, METHOD, STATUS, STATUSMESSAGE, LASTSYNCHTIME, CREATEDTIME, RETRIES) values (?,?,?,?,?,?,?,?,?,?,?)";
            ps = AMConnectionPool.getConnection().prepareStatement(insertQuery);
            // "all" expands to every 'PY' server, and any other value is split on commas; a null
            // or blank value yields no ids, so an empty batch runs.
            Vector allServerIDs = getServerIDS(serverID);
            for (Iterator<String> masdetails = allServerIDs.iterator(); masdetails.hasNext();) {
                String serverid = masdetails.next();

                ps.setInt(1, taskid);
                ps.setInt(2, taskType);
                // Each id must be plain digits: "3, 5" splits into " 5", parseInt throws, and the
                // catch is reached before executeBatch, so none of the rows is inserted.
                ps.setInt(3, Integer.parseInt(serverid));
                ps.setString(4, apiurl);
                ps.setString(5, params);
                ps.setString(6, method);
                ps.setString(7, "TOSYNCH");
                ps.setString(8, "PENDING");
                // LASTSYNCHTIME starts at creation time, and executeTask orders by it, so new
                // tasks line up with retried ones by the time each was last touched.
                ps.setLong(9, System.currentTimeMillis());
                ps.setLong(10, System.currentTimeMillis());
                ps.setLong(11, 0);
                ps.addBatch();
                taskid++;
            }
            if (ps != null) {
                ps.executeBatch();
                ps.clearBatch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Packs the loose arguments, including task, into an APISyncTaskMeta so that all of them are
     * stored in the row's PARAMETERS column.
     */
    public static void addv3TasktoSync(String params, String apiurl, String serverID, String method, int taskType,
            int task) {

        APISyncTaskMeta apiProperties = new APISyncTaskMeta();
        apiProperties.setPayload(params);
        apiProperties.setApiUrl(apiurl);
        apiProperties.setMethod(method);
        apiProperties.setServerId(serverID);
        apiProperties.setTaskType(taskType);
        apiProperties.setTask(task);

        addv3TasktoSync(apiProperties);
    }

    /**
     * Serializes the whole meta once, so every server's row carries the same PARAMETERS string,
     * including the original server spec such as "all" rather than the row's own id. Failures are
     * logged at debug level with the meta, and the statement is always closed through the pool.
     */
    public static void addv3TasktoSync(APISyncTaskMeta apiProperties) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MAS_COMM_SYNCHDETAILS (TASKID, TASKTYPE, SERVERID, APIURL, PARAMETERS, METHOD, STATUS, STATUSMESSAGE, LASTSYNCHTIME, CREATEDTIME, RETRIES) values (?,?,?,?,?,?,?,?,?,?,?)");

            int taskid = DBQueryUtil.getIncrementedID("TASKID", "AM_MAS_COMM_SYNCHDETAILS");
            String paramsMeta = APISyncTaskService.serializeTaskMeta(apiProperties);

            // Same expansion and numeric-id rule as the legacy path; one bad id drops the whole
            // batch.
            Vector allServerIDs = getServerIDS(apiProperties.getServerId());
            for (Iterator<String> masdetails = allServerIDs.iterator(); masdetails.hasNext();) {

                String serverid = masdetails.next();
                ps.setInt(1, taskid);
                ps.setInt(2, apiProperties.getTaskType());
                ps.setInt(3, Integer.parseInt(serverid));
                ps.setString(4, apiProperties.getApiUrl());
                ps.setString(5, paramsMeta);
                ps.setString(6, apiProperties.getMethod());
                ps.setString(7, "TOSYNCH");
                ps.setString(8, "PENDING");
                ps.setLong(9, System.currentTimeMillis());
                ps.setLong(10, System.currentTimeMillis());
                ps.setLong(11, 0);
                ps.addBatch();
                taskid++;
            }
            AMConnectionPool.executeBatch(ps);
        } catch (Exception e) {
            AMLog.debug("MASSyncUtil :: addv3TasktoSync() :: Exception occurred while adding task to sync. " + apiProperties.toString() + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns String ids in input order without trimming and keeps duplicates, so "2,2" queues two
     * rows for server 2; on any error it returns whatever was built so far.
     */
    private static Vector getServerIDS(String serverid) {
        Vector serverIDs = new Vector();
        try {
            if ("all".equalsIgnoreCase(serverid)) {
                serverIDs = getallServerIDS();
            } else if (serverid != null && serverid.trim().length() > 0) {
                String[] serverIdarr = serverid.split(",");
                for (String serveridind : serverIdarr) {
                    serverIDs.add(serveridind);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serverIDs;
    }

    /**
     * A server's id is its ALLOTED_GLOBAL_RANGE divided by EnterpriseUtil.RANGE, and only
     * SERVERTYPE 'PY' servers count; the same division joins tasks to servers in executeTask.
     */
    public static Vector getallServerIDS() {
        Vector serveridList = new Vector();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select ALLOTED_GLOBAL_RANGE/" + EnterpriseUtil.RANGE
                    + " as SERVERID from AM_MAS_SERVER where SERVERTYPE='PY'");
            while (rs.next()) {
                serveridList.add("" + rs.getInt("SERVERID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return serveridList;
    }

    /**
     * Dispatches immediately without storing a row, building the same five-field task list that
     * executeTask builds (server, id, URL, parameters, method). The id is the server's position in
     * the list (0, 1, ...), not a TASKID, and addIfFailded is passed as true.
     */
    public static void executeRESTAPI(HashMap<String, String> params, String apiurl, String serverIDS, String method,
            int taskType, int task) {
        try {
            Vector<String> serverids = MASSyncUtil.getServerIDS(serverIDS);
            HashMap<String, MultiMap> serverVsTask = new HashMap();
            JSONUtil jsonUtil = new JSONUtil();
            String parameter = jsonUtil.getString(params);
            HashMap<String, ArrayList<ArrayList<String>>> allTaskDetails = new HashMap();
            ArrayList tasks = new ArrayList();
            for (int i = 0; i < serverids.size(); i++) {
                String serverId = serverids.get(i);
                ArrayList apiTask = new ArrayList();
                apiTask.add(serverId);
                apiTask.add(i + "");
                apiTask.add(apiurl);
                apiTask.add(parameter);
                apiTask.add(method);
                // MultiValueMap.put appends under an existing key, so repeated ids accumulate
                // several tasks under the same task type for one server.
                MultiValueMap serverTaskList = (MultiValueMap) serverVsTask.get(serverId);
                if (serverTaskList == null) {
                    serverTaskList = new MultiValueMap();
                }
                serverTaskList.put(String.valueOf(taskType), apiTask);
                serverVsTask.put(serverId, serverTaskList);
            }
            allTaskDetails.put("" + taskType, tasks);
            MASSyncUtil mas = new MASSyncUtil();
            // The full map is dumped only when the log level equals 4.
            if (AMLog.getLogLevel() == 4) {
                AMLog.info("serverVsTask : " + serverVsTask);
            }
            mas.performAllTask(serverVsTask, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Polls TOSYNCH rows with TASKTYPE above 1 whose server is in state '1000', ordered by last
     * sync time, server, type and id. It marks them 'In Progress' before scheduling so the next
     * poll skips them, and updateTaskDetails later moves each row to SYNCHED or back to TOSYNCH.
     */
    public void executeTask() {
        ResultSet rs = null;
        HashMap<String, MultiMap> serverVsTask = new HashMap();
        try {
            StringBuffer sbTaskids = new StringBuffer();
            MultiValueMap taskList = new MultiValueMap();
            rs = AMConnectionPool
                    .executeQueryStmt("select AM_MAS_COMM_SYNCHDETAILS.TASKID, AM_MAS_COMM_SYNCHDETAILS.TASKTYPE, AM_MAS_COMM_SYNCHDETAILS.SERVERID, AM_MAS_COMM_SYNCHDETAILS.APIURL, AM_MAS_COMM_SYNCHDETAILS.PARAMETERS, AM_MAS_COMM_SYNCHDETAILS.METHOD from AM_MAS_COMM_SYNCHDETAILS, AM_MAS_SERVER where AM_MAS_COMM_SYNCHDETAILS.STATUS = 'TOSYNCH' and AM_MAS_COMM_SYNCHDETAILS.TASKTYPE > 1 and AM_MAS_COMM_SYNCHDETAILS.SERVERID=(AM_MAS_SERVER.ALLOTED_GLOBAL_RANGE/"
                            + EnterpriseUtil.RANGE
                            + ") and AM_MAS_SERVER.STATE='1000' order by AM_MAS_COMM_SYNCHDETAILS.LASTSYNCHTIME, AM_MAS_COMM_SYNCHDETAILS.SERVERID, AM_MAS_COMM_SYNCHDETAILS.TASKTYPE, AM_MAS_COMM_SYNCHDETAILS.TASKID");
            while (rs.next()) {
                String tasktype = String.valueOf(rs.getInt("TASKTYPE"));
                ArrayList<String> taskDetails = new ArrayList();
                String serverId = String.valueOf(rs.getInt("SERVERID")).trim();
                taskDetails.add(serverId);
                taskDetails.add(String.valueOf(rs.getInt("TASKID")));
                taskDetails.add(rs.getString("APIURL"));
                // Credential tasks are decrypted here at dispatch time, so the stored row keeps
                // the encrypted form.
                if ("/AppManager/xml/credential".equalsIgnoreCase(rs.getString("APIURL"))) {
                    taskDetails.add(this.getCredentialManagerParams(rs.getString("PARAMETERS")));
                } else {
                    taskDetails.add(rs.getString("PARAMETERS"));
                }

                taskDetails.add(rs.getString("METHOD"));
                // Ids collect with a trailing comma; for ids 4 and 9 the buffer "4,9," becomes "in
                // (4,9)" once the last character is cut.
                sbTaskids.append(rs.getInt("TASKID")).append(",");
                MultiValueMap serverTaskList = (MultiValueMap) serverVsTask.get(serverId);
                if (serverTaskList == null) {
                    serverTaskList = new MultiValueMap();

                }
                // Within each server's map, tasks of one type keep the query's order.
                serverTaskList.put(tasktype, taskDetails);
                serverVsTask.put(serverId, serverTaskList);
            }
            // The update is skipped when nothing was read, because an empty id list would give
            // invalid SQL.
            if (sbTaskids.length() != 0) {
                AMConnectionPool.executeUpdateStmt(
                        "update AM_MAS_COMM_SYNCHDETAILS set STATUS='In Progress' where TASKID in ("
                                + sbTaskids.substring(0, sbTaskids.length() - 1) + ")");
            }
            if (!serverVsTask.isEmpty()) {
                this.performAllTask(serverVsTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     * Schedules one AAMJobsSynch job per server, one second from now, so each server's tasks of
     * all types run in a single job. It relies on the static block having registered the "AAMJobs"
     * scheduler.
     */
    public void performAllTask(HashMap<String, MultiMap> serverVsTask, boolean addIfFailded) {
        for (Iterator it = serverVsTask.keySet().iterator(); it.hasNext();) {
            String serverId = String.valueOf(it.next());
            if (AMLog.getLogLevel() == 4) {
                AMLog.info("Task Details : " + serverVsTask);
            }
            MultiMap taskList = serverVsTask.get(serverId);
            AAMJobsSynch aamSynch = new AAMJobsSynch(taskList);
            aamSynch.setAddIfFailded(addIfFailded);
            Scheduler schedular = Scheduler.getScheduler("AAMJobs");
            schedular.scheduleTask(aamSynch, System.currentTimeMillis() + 1000);
        }
    }

    /**
     * Used by executeTask, which passes false where executeRESTAPI passes true.
     */
    public void performAllTask(HashMap<String, MultiMap> serverVsTask) {
        performAllTask(serverVsTask, false);
    }

    /**
     * Turns each JSON value into a URL-encoded form value. An "attributeslist" holding '&' becomes
     * several values under that one key, so "a=1&b=2" gives "a%3D1" and "b%3D2". A key whose
     * getString fails is skipped, and a null json returns null.
     */
    public static Multimap<String, String> getURLParams(JSONObject json) {
        Multimap<String, String> formelementsMap = null;
        try {
            Iterator<String> keys = json.keys();
            formelementsMap = ArrayListMultimap.<String, String> create();

            while (keys.hasNext()) {
                String key = keys.next();
                String val = null;
                try {
                    val = json.getString(key);
                    if ("attributeslist".equals(key)) {
                        if (val != null && val.contains("&")) {
                            String[] params = val.split("&");
                            for (String value : params) {
                                // The one-argument URLEncoder.encode uses the platform default
                                // charset.
                                formelementsMap.put(key, URLEncoder.encode(value));
                            }
                            continue;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (val != null) {
                    formelementsMap.put(key, URLEncoder.encode(val));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return formelementsMap;
    }

    /**
     * Returns the whole file with the platform line separator appended after every line, the last
     * one included; the FileReader is closed in every case.
     */
    private static String readFile(final String filePath) throws IOException {
        String line = null;
        StringBuilder stringBuilder = new StringBuilder();
        FileReader fr = new FileReader(filePath);
        try {
            final BufferedReader reader = new BufferedReader(fr);
            final String ls = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append(ls);
            }
        } catch (FileNotFoundException ioE) {
            AMLog.debug("The requested file(" + filePath + "), to update, is not found.");
            ioE.printStackTrace();
        } finally {
            if (fr != null) {
                fr.close();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Expects "message" as a String and "isSynched" as a Boolean in the map and may overwrite
     * "isSynched", so the caller's map changes. A missing entry throws, the exception is printed,
     * and the row is left unchanged.
     */
    public static void updateTaskDetails(String taskid, HashMap messageAndSynchStatus) {
        PreparedStatement updateStatement = null;

        try {

            // For a missing TASKID this returns an empty meta with a null URL and zero retries.
            APISyncTaskMeta taskMeta = getTaskMeta(Integer.parseInt(taskid));
            if (AMSecurityUtil.isAPIV3(taskMeta.getApiUrl())) {
                int maxRetries = apiTaskMaxRetries.getOrDefault(taskMeta.getApiUrl(), -1);
                if (maxRetries > 0 && taskMeta.getRetries() >= maxRetries) {
                    // Set the isSynched to true to avoid adding to sync again
                    messageAndSynchStatus.put("isSynched", true);
                    AMLog.debug("MASSyncUtil :: updateTaskDetails() :: Task with ID " + taskid
                            + " has reached max retries for API " + taskMeta.getApiUrl() + ". Marking as synched.");
                }
            }
            String message = (String) messageAndSynchStatus.get("message");
            // Cuts the message to its first 250 characters.
            if (message.length() > 250) {
                message = message.substring(0, 250);
            }
            Boolean isSynched = (Boolean) messageAndSynchStatus.get("isSynched");
            String updateQuery = "";
            if (isSynched) {
                updateQuery = "update AM_MAS_COMM_SYNCHDETAILS set LASTSYNCHTIME=?, STATUS='SYNCHED', STATUSMESSAGE=? where TASKID=?";
            } else {
                // A failure puts the row back in the queue and adds one to RETRIES, which the v3
                // cap check reads on the next report.
                updateQuery = "update AM_MAS_COMM_SYNCHDETAILS set LASTSYNCHTIME=?, STATUS='TOSYNCH', STATUSMESSAGE=?,RETRIES=RETRIES+1 where TASKID=?";
            }
            updateStatement = AMConnectionPool.getPreparedStatement(updateQuery);
            updateStatement.setLong(1, System.currentTimeMillis());
            updateStatement.setString(2, message);
            updateStatement.setInt(3, Integer.parseInt(taskid));
            // Runs the update up to three times while the database reports a deadlock: vendor code
            // 1205, the PostgreSQL SQLSTATE 40P01, or deadlock wording in the message. Two
            // deadlocks cost a one-second pause each, a third is rethrown, and any other
            // SQLException is rethrown at once.
            int retries = 3; // Number of retries
            for (int i = 0; i < retries; i++) {
                try {
                    updateStatement.execute();
                    break; // If successful, exit loop
                } catch (SQLException e) {
                    // Deadlock detected by the database
                    if (e.getErrorCode() == 1205 || "40P01".equals(e.getSQLState())
                            || e.getMessage().contains("deadlocked") || e.getMessage().contains("deadlock detected")) {
                        if (i == retries - 1) {
                            throw e; // If max retries reached, throw exception
                        }
                        Thread.sleep(1000); // Wait for 1 second before retrying
                    } else {
                        throw e; // For other SQLExceptions, re-throw the exception
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(updateStatement);
        }
    }

    /**
     * Sends one email action to every 'PY' server as task type 8.
     */
    public static void pushEmailActionToMAS(String actionid) {
        Vector serverids = getallServerIDS();
        for (int i = 0; i < serverids.size(); i++) {
            pushAllEmailActionToMAS(serverids.get(i).toString(), 8, actionid);
        }
    }

    /**
     * Queues every email action for one server.
     */
    public static boolean pushAllEmailActionToMAS(String serverid, int tasktype) {
        return pushAllEmailActionToMAS(serverid, tasktype, null);
    }

    /**
     * Builds one parameter map per email action row and queues it through addTasktoSync as type 8,
     * task 1. It returns false only when the query or the reading of rows throws; errors inside
     * addTasktoSync are swallowed there. A non-numeric actionid makes parseLong throw, so it also
     * returns false.
     */
    public static boolean pushAllEmailActionToMAS(String serverid, int tasktype, String actionid) {
        ResultSet rs = null;
        boolean isEmailActionAdded = true;
        try {
            String query = "select AM_EMAILACTION.ID,AM_ACTIONPROFILE.NAME,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,SMTPSERVER,SMTPPORT,MAILFORMAT,APPENDMESSAGE,BUSINESSHOURID,AM_ACTION_BUSINESSHOURMAPPER.TYPE from AM_ACTIONPROFILE,AM_EMAILACTION left outer join AM_ACTION_BUSINESSHOURMAPPER on AM_EMAILACTION.ID = AM_ACTION_BUSINESSHOURMAPPER.ACTIONID where AM_EMAILACTION.ID =AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.TYPE=1";
            if (actionid != null) {
                query += " and AM_ACTIONPROFILE.ID=" + Long.parseLong(actionid);
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("adminAPIRequest", "true");
                parameters.put("actionid", rs.getString("ID"));
                parameters.put("emailactionname", rs.getString("NAME"));
                parameters.put("fromaddress", rs.getString("FROMADDRESS"));
                parameters.put("toaddress", rs.getString("TOADDRESS"));
                parameters.put("subject", rs.getString("SUBJECT"));
                parameters.put("message", rs.getString("MESSAGE"));
                parameters.put("smtpserver", rs.getString("SMTPSERVER"));
                parameters.put("smtpport", rs.getString("SMTPPORT"));
                String mailFormat = rs.getString("MAILFORMAT");
                // MAILFORMAT "2" maps to html and "1" to plaintext; any other value, including
                // null, maps to both.
                if ("2".equals(mailFormat)) {
                    parameters.put("mailformat", "html");
                } else if ("1".equals(mailFormat)) {
                    parameters.put("mailformat", "plaintext");
                } else {
                    parameters.put("mailformat", "both");
                }
                String appendmessage = rs.getString("APPENDMESSAGE");
                // The appendmessage key is present only for "1"; otherwise it is left out rather
                // than set to false.
                if ("1".equals(appendmessage)) {
                    parameters.put("appendmessage", "true");
                }
                // BUSINESSHOURID is non-null only when the outer join found a business-hour
                // mapping, so all three business fields are sent together or not at all.
                if (rs.getString("BUSINESSHOURID") != null) {
                    parameters.put("businesshouraction", "true");
                    parameters.put("businessid", rs.getString("BUSINESSHOURID"));
                    parameters.put("businesstype", rs.getString("TYPE"));
                }
                MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/actions/emailaction", serverid, "post",
                        8, 1);
            }
        } catch (Exception ex) {
            isEmailActionAdded = false;
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return isEmailActionAdded;
    }

    /**
     * When "encryptedRows" lists keys, for example {"encryptedRows":"pwd","pwd":"X"}, each listed
     * value is replaced by its AES-CBC decryption with "credentials" and the list key is removed.
     * On any failure the input string is returned unchanged, because params is reassigned only
     * after every row succeeds.
     */
    private String getCredentialManagerParams(String params) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(params).getAsJsonObject();
            if (jsonObj.has("encryptedRows")) {
                String encryptedRows = jsonObj.get("encryptedRows").getAsString();
                String[] rows = encryptedRows.split(",");
                for (String eachRow : rows) {
                    String rowValue = jsonObj.get(eachRow).getAsString();
                    String decryptedVal = AMEncryption.decrypt_AES_CBC("credentials", rowValue);
                    jsonObj.addProperty(eachRow, decryptedVal);
                }
                jsonObj.remove("encryptedRows");
                params = jsonObj.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * A missing flag property parses as false and is stored as "false"; the type and hour id are
     * copied only when the flag is true.
     */
    private static void setBusinessHourDetails(Properties userProps, HashMap<String, String> userDetails) {
        boolean isBusinessHourAssociatedToUser = Boolean
                .parseBoolean(userProps.getProperty("businessHourAssociatedToUser"));
        userDetails.put("businessHourAssociatedToUser", String.valueOf(isBusinessHourAssociatedToUser));
        if (isBusinessHourAssociatedToUser) {
            userDetails.put("businessType", userProps.getProperty("businessType"));
            userDetails.put("selectedBusinessHourID", userProps.getProperty("selectedBusinessHourID"));
        }
    }

    /**
     * Reads a task's routing fields and retry count but not PARAMETERS, so the payload stays
     * empty; if no row matches, or the query fails, the meta keeps its default values.
     */
    private static APISyncTaskMeta getTaskMeta(int taskId) {
        APISyncTaskMeta taskMeta = new APISyncTaskMeta();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(
                    "select TASKID, TASKTYPE, SERVERID, APIURL, METHOD, STATUS, RETRIES from AM_MAS_COMM_SYNCHDETAILS where TASKID="
                            + taskId);
            if (rs.next()) {
                taskMeta.setTaskId(rs.getInt("TASKID"));
                taskMeta.setTaskType(rs.getInt("TASKTYPE"));
                taskMeta.setServerId(rs.getString("SERVERID"));
                taskMeta.setApiUrl(rs.getString("APIURL"));
                taskMeta.setMethod(rs.getString("METHOD"));
                taskMeta.setRetries(rs.getInt("RETRIES"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return taskMeta;
    }
}
