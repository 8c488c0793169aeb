/*
 * Stores and queries agent error records in the AM_AGENT_ERROR_LOG table. Writes start in
 * logBusinessFailure, which takes a request type from the current thread's name, builds an
 * AgentErrorLog and passes it to insertErrorLog; that method picks an ID as MAX(ID) + 1 and
 * retries with backoff when the insert hits a key collision. Reads either fetch one agent's rows
 * or filter by a list of request types, a host/IP search text and a JSON filter list. The
 * paginated and count queries share one WHERE builder and one parameter binder, so a page and its
 * total agree. Request types are stored as localized display text, so incoming type values are
 * translated through REQUEST_TYPE_MAP before binding, and DBQueryUtil dialect checks choose the
 * casts and the paging syntax.
 */
package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.serveragent.model.AgentErrorLog;
import com.adventnet.appmanager.serveragent.model.AgentInfo;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is used only through static methods; apart from the random generator, its only shared
 * state is the request type map built once at class load.
 */
public class AgentErrorLogUtil {


    /**
     * Returns one agent's rows, newest first. The mapping code reads these columns back by name,
     * so renaming a column here means changing the getString and getLong calls as well.
     */
    private static final String GET_ERROR_LOGS = "SELECT ID, AGENTKEY, REQUEST_TYPE, HOSTNAME, IPADDRESS, BUILD_NUMBER, RESOURCETYPE, " +
                                                 "THREADNAME, ERROR_MESSAGE, COLLECTION_TIME FROM AM_AGENT_ERROR_LOG " +
                                                 "WHERE AGENTKEY = ? ORDER BY COLLECTION_TIME DESC";

    /**
     * Ends with "IN " so that callers can append a parenthesized list of '?' markers, one per
     * request type, followed by optional search and filter clauses and an ORDER BY.
     */
    private static final String GET_ERROR_LOGS_BY_MULTIPLE_REQUESTTYPES_BASE = "SELECT ID, AGENTKEY, REQUEST_TYPE, HOSTNAME, IPADDRESS, BUILD_NUMBER, RESOURCETYPE, " +
                                                   "THREADNAME, ERROR_MESSAGE, COLLECTION_TIME FROM AM_AGENT_ERROR_LOG " +
                                                   "WHERE REQUEST_TYPE IN ";

    /**
     * Counted with the same WHERE text that appendWhereClause builds for the paginated query, so
     * the total describes exactly the rows the pages walk through.
     */
    private static final String COUNT_ERROR_LOGS_BASE = "SELECT COUNT(*) FROM AM_AGENT_ERROR_LOG " +
                                                        "WHERE REQUEST_TYPE IN ";

    /**
     * Each REQUEST_TYPE_KEY_ constant is a resource key. FormatUtil.getString turns it into the
     * localized display text, and that text is both what gets stored in REQUEST_TYPE and what
     * REQUEST_TYPE_MAP uses as its keys.
     */
    private static final String REQUEST_TYPE_KEY_AGENT_CONFIGURATION = "am.agent.error.log.request.type.agent.configuration";

    private static final String REQUEST_TYPE_KEY_AGENT_REGISTRATION = "am.agent.error.log.request.type.agent.registration";

    private static final String REQUEST_TYPE_KEY_BULK_DATA_PROCESSING = "am.agent.error.log.request.type.bulk.data.processing";

    private static final String REQUEST_TYPE_KEY_CHECKSUM_VALIDATION = "am.agent.error.log.request.type.checksum.validation";

    private static final String REQUEST_TYPE_KEY_CHILD_DISCOVERY = "am.agent.error.log.request.type.child.discovery";

    private static final String REQUEST_TYPE_KEY_CONFIGURATION = "am.agent.error.log.request.type.configuration";

    private static final String REQUEST_TYPE_KEY_DATA_AGENT_HANDLER = "am.agent.error.log.request.type.data.agent.handler";

    private static final String REQUEST_TYPE_KEY_FILE_COLLECTION = "am.agent.error.log.request.type.file.collection";

    private static final String REQUEST_TYPE_KEY_INVENTORY_RECEIVER = "am.agent.error.log.request.type.inventory.receiver";

    private static final String REQUEST_TYPE_KEY_LIVE_DATA_PROCESSING = "am.agent.error.log.request.type.live.data.processing";

    private static final String REQUEST_TYPE_KEY_MESSAGE_COLLECTOR = "am.agent.error.log.request.type.message.collector";

    private static final String REQUEST_TYPE_KEY_STATUS_ACTION_CHECK = "am.agent.error.log.request.type.status.action.check";

    private static final String REQUEST_TYPE_KEY_STATUS_UPDATE = "am.agent.error.log.request.type.status.update";

    private static final String REQUEST_TYPE_KEY_SYSLOG_MONITORING = "am.agent.error.log.request.type.syslog.monitoring";

    private static final String REQUEST_TYPE_KEY_VERIFY_STATUS = "am.agent.error.log.request.type.verify.status";

    private static final String REQUEST_TYPE_KEY_WMS_RESPONSE = "am.agent.error.log.request.type.wms.response";
    
    /**
     * The placeholder order here is the order populateStatement binds in, with ID first and
     * COLLECTION_TIME tenth.
     */
    private static final String INSERT_ERROR_LOG = "INSERT INTO AM_AGENT_ERROR_LOG " +
                                                   "(ID, AGENTKEY, REQUEST_TYPE, HOSTNAME, IPADDRESS, BUILD_NUMBER, " +
                                                   "RESOURCETYPE, THREADNAME, ERROR_MESSAGE, COLLECTION_TIME) " +
                                                   "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * getNextId runs this before every insert attempt, including each retry, so a retry sees the
     * row that caused the previous collision.
     */
    private static final String GET_MAX_ID = "SELECT MAX(ID) FROM AM_AGENT_ERROR_LOG";

    /**
     * Limits duplicate-key failures. The fifth collision ends insertErrorLog with false, so at
     * most five inserts are tried.
     */
    private static final int MAX_RETRY_ATTEMPTS = 5;

    /**
     * The base delay for the first retry. calculateRetryDelay doubles it for each retry, giving
     * 10, 20, 40 and 80 ms before jitter.
     */
    private static final long RETRY_DELAY_MS = 10;

    /**
     * The upper bound on the doubled delay before jitter is added. With five attempts the base
     * delay never goes above 80 ms, so this cap only takes effect if MAX_RETRY_ATTEMPTS is raised.
     */
    private static final long MAX_RETRY_DELAY_MS = 100;

    // Localized display name -> request type value
    private static final Map<String, String> REQUEST_TYPE_MAP = initializeRequestTypeMapping();


    /**
     * Returns true once a row is inserted. It returns false on null input, zero rows affected, a
     * non-SQL exception, a non-collision SQL error, an interruption, or the fifth collision.
     * Exceptions raised while inserting are logged and turned into false rather than propagated.
     * Each attempt gets a fresh statement.
     */
    public static boolean insertErrorLog(AgentErrorLog errorLog) {
        if (errorLog == null) {
            AMLog.serverAgentErr("AgentErrorLogUtil :: Cannot insert null error log",
                    new Exception("Null error log"));
            return false;
        }

        // Counts only duplicate-key failures. Every other kind of outcome returns at once.
        int attemptCount = 0;
        SQLException lastSqlException = null;

        // IDs come from MAX(ID) + 1, so concurrent inserts may collide; retry with backoff on duplicate keys
        while (attemptCount < MAX_RETRY_ATTEMPTS) {

            PreparedStatement prepStmt = null;
            try {
                // The ID is computed on every attempt. Two callers that read the same MAX(ID) race
                // for the same value, and the loser retries with a freshly read maximum.
                long nextId = getNextId();

                prepStmt = AMConnectionPool.getPreparedStatement(INSERT_ERROR_LOG);

                populateStatement(prepStmt, nextId, errorLog);

                int rowsAffected = AMConnectionPool.executeUpdateStmt(prepStmt);

                // A zero row count is not retried; only a duplicate-key SQLException leads to
                // another attempt.
                if (rowsAffected > 0) {
                    if (attemptCount > 0) {
                        logRetrySuccess(attemptCount, nextId);
                    }
                    return true;
                } else {
                    logInsertFailure("no rows affected");
                    return false;
                }

            } catch (Exception e) {
                // Non-SQL exceptions end the call without a retry. One example is a
                // NumberFormatException from getNextId when the start ID text cannot be parsed as
                // a long.
                if (!(e instanceof SQLException)) {
                    logUnexpectedException("inserting error log", e);
                    return false;
                }

                SQLException sqlEx = (SQLException) e;
                lastSqlException = sqlEx;

                // Worked case: the first two attempts collide, so attemptCount becomes 1 and then
                // 2, with sleeps of about 10 and 20 ms. The third attempt succeeds, and
                // logRetrySuccess reports 2 retries.
                if (isDuplicateKeyException(sqlEx)) {
                    attemptCount++;

                    // This check comes before the sleep, so the fifth collision returns
                    // immediately instead of waiting for a retry that will never run.
                    if (attemptCount >= MAX_RETRY_ATTEMPTS) {
                        logMaxRetriesExceeded(attemptCount);
                        logSqlException("inserting error log after " + attemptCount
                                + " retries", sqlEx);
                        return false;
                    }

                    logIdCollision(attemptCount);

                    try {
                        // Passing attemptCount - 1 makes the first retry use exponent 0, which is
                        // the bare RETRY_DELAY_MS.
                        Thread.sleep(calculateRetryDelay(attemptCount - 1));
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag that Thread.sleep cleared, so code further
                        // up the stack can still see the interruption, and then gives up on the
                        // insert.
                        Thread.currentThread().interrupt();
                        AMLog.serverAgentErr("AgentErrorLogUtil :: Interrupted during retry delay",
                                ie);
                        return false;
                    }

                } else {
                    logSqlException("inserting error log (non-collision error)", sqlEx);
                    return false;
                }

            } finally {
                // The finally block runs after every attempt, including attempts that return, so
                // the previous statement is closed before the loop prepares the next one.
                AMConnectionPool.closePreparedStatement(prepStmt);
            }
        }

        if (lastSqlException != null) {
            logSqlException("inserting error log (retry loop exit)", lastSqlException);
        }

        return false;
    }

    /**
     * Returns MAX(ID) + 1; for example, 42 when the highest stored ID is 41. On an empty table MAX
     * yields NULL and the code falls back to the start ID string from
     * EnterpriseUtil.getDistributedStartResourceId. A stored maximum of exactly 0 takes the same
     * path. Errors are logged here and rethrown to insertErrorLog.
     */
    private static long getNextId() throws Exception {
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        try {
            prepStmt = AMConnectionPool.getPreparedStatement(GET_MAX_ID);
            rs = prepStmt.executeQuery();

            if (rs.next()) {
                Long maxId = rs.getLong(1);
                // wasNull must be called right after getLong, because getLong reports a NULL
                // maximum as 0. Checking it is what tells an empty table apart from a real value.
                if (!rs.wasNull() && maxId != 0) {
                    return maxId + 1L;
                } else {
                    return Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                }
            }
            return Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());

        } catch (Exception e) {
            AMLog.serverAgentErr("AgentErrorLogUtil :: Error getting next ID: " + e.getMessage(), e);
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
        }
    }

    /**
     * Binds every INSERT placeholder in column order. The ID comes from getNextId and the other
     * values come from the log object; the helpers write null fields as SQL NULL.
     */
    private static void populateStatement(PreparedStatement prepStmt,
                                           long id,
                                           AgentErrorLog errorLog) throws SQLException {

        prepStmt.setLong(1, id);
        setLongOrNull(prepStmt, 2, errorLog.getAgentKey());
        setStringOrNull(prepStmt, 3, errorLog.getRequestType());
        setStringOrNull(prepStmt, 4, errorLog.getHostname());
        setStringOrNull(prepStmt, 5, errorLog.getIpAddress());
        setStringOrNull(prepStmt, 6, errorLog.getAgentBuildVersion());
        setStringOrNull(prepStmt, 7, errorLog.getResourceType());
        setStringOrNull(prepStmt, 8, errorLog.getThreadName());
        setStringOrNull(prepStmt, 9, errorLog.getErrorMessage());

        setLongOrNull(prepStmt, 10, errorLog.getCollectionTime());
    }

    /**
     * The null check matters because setLong takes a primitive long. Passing a null Long straight
     * to it would throw NullPointerException during unboxing.
     */
    private static void setLongOrNull(PreparedStatement prepStmt, int parameterIndex, Long value)
            throws SQLException {
        if (value != null) {
            prepStmt.setLong(parameterIndex, value);
        } else {
            prepStmt.setNull(parameterIndex, java.sql.Types.BIGINT);
        }
    }

    /**
     * setNull needs a SQL type code, so string columns are given VARCHAR when their value is null.
     */
    private static void setStringOrNull(PreparedStatement prepStmt, int parameterIndex, String value)
            throws SQLException {
        if (value != null) {
            prepStmt.setString(parameterIndex, value);
        } else {
            prepStmt.setNull(parameterIndex, java.sql.Types.VARCHAR);
        }
    }

    /**
     * Decides whether insertErrorLog should retry. A SQLSTATE starting with 23 is enough on its
     * own. Otherwise the lower-cased message is searched, so text such as "Violation of PRIMARY
     * KEY constraint" returns true even when the driver supplies no SQLSTATE. Other constraint
     * errors whose message contains one of these words are treated the same way and retried.
     */
    private static boolean isDuplicateKeyException(SQLException e) {
        if (e == null) {
            return false;
        }

        String sqlState = e.getSQLState();
        // A null message becomes an empty string, so the contains checks below return false
        // instead of throwing.
        String message = e.getMessage() != null ? e.getMessage().toLowerCase() : "";

        // SQLSTATE class 23 is integrity constraint violation
        if (sqlState != null && (sqlState.startsWith("23") || sqlState.equals("23505") || sqlState.equals("23000"))) {
            return true;
        }

        return message.contains("duplicate") ||
               message.contains("unique") ||
               message.contains("primary key") ||
               message.contains("constraint");
    }

    /**
     * A shared generator for retry jitter. Randomizing the sleep spreads out callers that collided
     * on the same ID, so they are less likely to read the same MAX(ID) again together.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    // Exponential backoff capped at MAX_RETRY_DELAY_MS, plus up to 20% jitter
    private static long calculateRetryDelay(int attemptNumber) {
        // Example: attemptNumber 2 gives 10 * 4 = 40 ms. Jitter is below 20% of 40 (8) and is
        // truncated to a long, so it adds 0 to 7 ms and the sleep is 40 to 47 ms.
        long delay = RETRY_DELAY_MS * (1L << attemptNumber);
        delay = Math.min(delay, MAX_RETRY_DELAY_MS);

        long jitter = (long)(delay * 0.2 * SECURE_RANDOM.nextDouble());

        return delay + jitter;
    }

    private static void logInsertSuccess(long id) {
        AMLog.serverAgent("AgentErrorLogUtil :: Error log inserted successfully with ID: " + id);
    }

    private static void logInsertFailure(String reason) {
        AMLog.serverAgentErr("AgentErrorLogUtil :: Failed to insert error log, " + reason,
                new Exception("Insert failed: " + reason));
    }

    private static void logSqlException(String operation, SQLException e) {
        AMLog.serverAgentErr("AgentErrorLogUtil :: SQL exception during " + operation + ": " + e.getMessage(), e);
    }

    private static void logUnexpectedException(String operation, Exception e) {
        AMLog.serverAgentErr("AgentErrorLogUtil :: Unexpected exception during " +
                             operation + ": " + e.getMessage(), e);
    }

    private static void logRetrySuccess(int attemptCount, long id) {
        AMLog.serverAgent("AgentErrorLogUtil :: Error log inserted successfully with ID: " + id +
                          " after " + attemptCount + " retry attempt(s)");
    }

    private static void logIdCollision(int attemptCount) {
        AMLog.serverAgent("AgentErrorLogUtil :: ID collision detected, " +
                          "retrying... (attempt " + attemptCount + "/" + MAX_RETRY_ATTEMPTS + ")");
    }

    private static void logMaxRetriesExceeded(int attemptCount) {
        AMLog.serverAgentErr("AgentErrorLogUtil :: Maximum retry attempts (" + attemptCount +
                             ") exceeded for inserting error log",
                             new Exception("Max retries exceeded"));
    }

    /**
     * Returns all rows for one agent key, newest first. A row that fails to map is logged and
     * skipped. A query failure is logged, and any rows gathered before it are still returned, so
     * an empty list means either no matching rows or an early failure.
     */
    public static ArrayList<AgentErrorLog> getAgentErrorLogsFromDB(long agentKey) {

        ArrayList<AgentErrorLog> errorLogs = new ArrayList<>();

        PreparedStatement prepStmt = null;

        ResultSet rs = null;

        try {

            prepStmt = AMConnectionPool.getPreparedStatement(GET_ERROR_LOGS);

            prepStmt.setLong(1, agentKey);

            rs = prepStmt.executeQuery();

            while (rs.next()) {

                try {

                    AgentErrorLog errorLog = new AgentErrorLog();

                    errorLog.setId(rs.getLong("ID"));

                    errorLog.setAgentKey(rs.getLong("AGENTKEY"));

                    errorLog.setRequestType(rs.getString("REQUEST_TYPE"));

                    errorLog.setHostname(rs.getString("HOSTNAME"));

                    errorLog.setIpAddress(rs.getString("IPADDRESS"));

                    errorLog.setAgentBuildVersion(rs.getString("BUILD_NUMBER"));

                    errorLog.setResourceType(rs.getString("RESOURCETYPE"));

                    errorLog.setThreadName(rs.getString("THREADNAME"));

                    errorLog.setErrorMessage(rs.getString("ERROR_MESSAGE"));

                    // getLong reads a NULL COLLECTION_TIME as 0, so such rows come back with a
                    // collection time of 0.
                    errorLog.setCollectionTime(rs.getLong("COLLECTION_TIME"));

                    errorLogs.add(errorLog);
                } catch (Exception e) {

                    AMLog.serverAgentErr("AgentErrorLogUtil :: Error processing error log row for agent: " +
                            agentKey + ", ID: " + rs.getLong("ID"), e);

                }

            }

            if (!errorLogs.isEmpty()) {

                AMLog.serverAgent("AgentErrorLogUtil :: Successfully retrieved " + errorLogs.size() +
                        " error logs for agent: " + agentKey);

            } else {

                AMLog.serverAgent("AgentErrorLogUtil :: No error logs found for agent: " + agentKey);

            }

        } catch (Exception e) {

            if (e instanceof SQLException) {

                logSqlException("fetching error logs for agent: " + agentKey, (SQLException) e);

            } else {

                logUnexpectedException("fetching error logs for agent: " + agentKey, e);

            }

        } finally {

            AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);

        }

        return errorLogs;

    }

    /**
     * Runs once, at class load, through the initializer of REQUEST_TYPE_MAP, so the localized
     * names are resolved in whatever locale FormatUtil uses at that moment. LinkedHashMap keeps
     * this insertion order for callers that list the types. If two keys resolve to the same text,
     * the later put replaces the earlier value.
     */
    private static Map<String, String> initializeRequestTypeMapping() {

        Map<String, String> requestTypes = new LinkedHashMap<>();

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_AGENT_CONFIGURATION), "Agent-Configuration");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_AGENT_REGISTRATION), "Agent-Registration");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_BULK_DATA_PROCESSING), "Bulk-Data-Processing");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_CHECKSUM_VALIDATION), "Checksum-Validation");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_CHILD_DISCOVERY), "Child-Discovery");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_CONFIGURATION), "Configuration");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_DATA_AGENT_HANDLER), "Data-Agent-Handler");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_FILE_COLLECTION), "File-Collection");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_INVENTORY_RECEIVER), "Inventory-Receiver");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_LIVE_DATA_PROCESSING), "Live-Data-Processing");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_MESSAGE_COLLECTOR), "Message-Collector");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_STATUS_ACTION_CHECK), "Status-Action-Check");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_STATUS_UPDATE), "Status-Update");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_SYSLOG_MONITORING), "Syslog-Monitoring");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_VERIFY_STATUS), "Verify-Status");

        requestTypes.put(FormatUtil.getString(REQUEST_TYPE_KEY_WMS_RESPONSE), "WMS-Response");

        return requestTypes;

    }

    /**
     * Returns the shared map itself, not a copy, so any change a caller makes to it also affects
     * every later lookup in getDisplayNameFromValue.
     */
    public static Map<String, String> getRequestTypeMapping() {
        return REQUEST_TYPE_MAP;
    }

    /**
     * Looks up the localized display key for a value such as "Status-Update". This reverse lookup
     * is needed because stored REQUEST_TYPE values are the display text that
     * extractRequestTypeFromThreadName produces. It is a linear scan of the map. An unknown value
     * is returned unchanged, so a caller may also pass the display text itself.
     */
    private static String getDisplayNameFromValue(String value) {

        if (value == null) {
            return null;
        }

        for (Map.Entry<String, String> entry : REQUEST_TYPE_MAP.entrySet()) {

            if (entry.getValue().equals(value)) {

                return entry.getKey();

            }

        }

        return value;
    }

    /**
     * A convenience form with no search text and no filter, so only the request type list
     * restricts the rows.
     */
    public static ArrayList<AgentErrorLog> getAgentErrorLogsByRequestTypeFromDB(String requestType) {
        return getAgentErrorLogsByRequestTypeFromDB(requestType, null, null);
    }

    /**
     * Returns every matching row, newest first, with no paging. Unlike the paginated path, the
     * host/IP search here uses plain LIKE without UPPER, so its case handling follows the
     * database's collation. A null requestType throws inside the try; the exception is logged and
     * an empty list is returned.
     */
    public static ArrayList<AgentErrorLog> getAgentErrorLogsByRequestTypeFromDB(String requestType, String searchText, String searchFilter) {

        ArrayList<AgentErrorLog> errorLogs = new ArrayList<>();

        PreparedStatement prepStmt = null;

        ResultSet rs = null;

        try {

            // Example: "Agent-Registration, ,Status-Update" splits into three parts. The blank
            // part is dropped and the other two are turned into their display texts, giving two
            // '?' markers in the IN list.
            String[] requestTypes = requestType.split(",");

            ArrayList<String> dbRequestTypes = new ArrayList<>();

            for (String rt : requestTypes) {

                String trimmedType = rt.trim();

                if (!trimmedType.isEmpty()) {

                    dbRequestTypes.add(getDisplayNameFromValue(trimmedType));

                }

            }

            // Returning early here avoids building "IN ()", which is not valid SQL.
            if (dbRequestTypes.isEmpty()) {

                AMLog.serverAgent("AgentErrorLogUtil :: No valid request types provided");

                return errorLogs;

            }

            AMLog.serverAgent("AgentErrorLogUtil :: Querying for requestTypes: " +
                    dbRequestTypes + ", searchText: " + searchText);

            StringBuilder sqlBuilder = new StringBuilder(GET_ERROR_LOGS_BY_MULTIPLE_REQUESTTYPES_BASE);

            sqlBuilder.append("(");

            for (int i = 0; i < dbRequestTypes.size(); i++) {

                sqlBuilder.append("?");

                if (i < dbRequestTypes.size() - 1) {

                    sqlBuilder.append(", ");

                }

            }

            sqlBuilder.append(")");

            // The binding code below tests the same condition, so a clause is added only when its
            // parameters will be bound too. The two checks must stay identical or the marker count
            // will not match.
            if (searchText != null && !searchText.trim().isEmpty()) {

                sqlBuilder.append(" AND (HOSTNAME LIKE ? OR IPADDRESS LIKE ?)");

            }

            // The filter SQL holds only whitelisted column names and '?' markers. Its values are
            // bound after the search patterns, in the order the clauses are appended.
            FilterData filterData = parseSearchFilter(searchFilter);

            if (filterData != null) {

                sqlBuilder.append(" AND (").append(filterData.sql).append(")");

            }

            sqlBuilder.append(" ORDER BY COLLECTION_TIME DESC");

            String finalSql = sqlBuilder.toString();

            AMLog.serverAgent("AgentErrorLogUtil :: Executing query: " + finalSql);

            prepStmt = AMConnectionPool.getPreparedStatement(finalSql);

            // The binding order mirrors the SQL text: request types first, then the two search
            // patterns, then the filter values.
            int paramIndex = 1;

            for (String dbRequestType : dbRequestTypes) {

                prepStmt.setString(paramIndex++, dbRequestType);

            }

            if (searchText != null && !searchText.trim().isEmpty()) {

                // Example: the search text " 10.0 " becomes "%10.0%", which is bound once for
                // HOSTNAME and once for IPADDRESS.
                String searchPattern = "%" + searchText.trim() + "%";

                prepStmt.setString(paramIndex++, searchPattern);

                prepStmt.setString(paramIndex++, searchPattern);

            }

            if (filterData != null) {

                for (String value : filterData.values) {

                    prepStmt.setString(paramIndex++, value);

                }

            }

            rs = prepStmt.executeQuery();

            while (rs.next()) {

                try {

                    AgentErrorLog errorLog = new AgentErrorLog();

                    errorLog.setId(rs.getLong("ID"));

                    errorLog.setAgentKey(rs.getLong("AGENTKEY"));

                    errorLog.setRequestType(rs.getString("REQUEST_TYPE"));

                    errorLog.setHostname(rs.getString("HOSTNAME"));

                    errorLog.setIpAddress(rs.getString("IPADDRESS"));

                    errorLog.setAgentBuildVersion(rs.getString("BUILD_NUMBER"));

                    errorLog.setResourceType(rs.getString("RESOURCETYPE"));

                    errorLog.setThreadName(rs.getString("THREADNAME"));

                    errorLog.setErrorMessage(rs.getString("ERROR_MESSAGE"));

                    errorLog.setCollectionTime(rs.getLong("COLLECTION_TIME"));

                    errorLogs.add(errorLog);

                } catch (Exception e) {

                    AMLog.serverAgentErr("AgentErrorLogUtil :: Error processing error log row, ID: " +
                            rs.getLong("ID"), e);

                }

            }

            if (!errorLogs.isEmpty()) {

                AMLog.serverAgent("AgentErrorLogUtil :: Successfully retrieved " + errorLogs.size() +
                        " error logs");

            } else {

                AMLog.serverAgent("AgentErrorLogUtil :: No error logs found for the given criteria");

            }

        } catch (Exception e) {

            if (e instanceof SQLException) {

                logSqlException("fetching error logs for requestType: " + requestType +
                        ", searchText: " + searchText, (SQLException) e);

            } else {

                logUnexpectedException("fetching error logs for requestType: " + requestType +
                        ", searchText: " + searchText, e);

            }

        } finally {

            AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);

        }

        return errorLogs;

    }

    /**
     * Returns one page of matching rows. limit and offset are bound as parameters, but the ORDER
     * BY column and direction cannot be. They therefore come only from mapSortColumnToDbColumn and
     * validateSortDirection, which return fixed strings. Failures are logged, and whatever rows
     * were read before them are returned.
     */
    public static ArrayList<AgentErrorLog> getAgentErrorLogsByRequestTypeWithPaginationFromDB(
            String requestType, String searchText, int limit, int offset, String sortByColumn, String sortByType, String searchFilter) {

        ArrayList<AgentErrorLog> errorLogs = new ArrayList<>();

        PreparedStatement prepStmt = null;

        ResultSet rs = null;

        try {

            WhereClauseData whereData = buildWhereClauseData(requestType, searchText, searchFilter);

            // With no usable request types there is no IN list to build, so an empty page is
            // returned without running a query.
            if (whereData.dbRequestTypes.isEmpty()) {

                return errorLogs;

            }

            StringBuilder sqlBuilder = new StringBuilder(GET_ERROR_LOGS_BY_MULTIPLE_REQUESTTYPES_BASE);

            appendWhereClause(sqlBuilder, whereData.dbRequestTypes, whereData.searchText, whereData.filterData);

            String orderByColumn = mapSortColumnToDbColumn(sortByColumn);

            String orderByDirection = validateSortDirection(sortByType);

            // The sort column gets its dialect cast from getCastForOrderBy. For example,
            // BUILD_NUMBER is cast to a number so that 1250 sorts after 980.
            String orderByColumnWithCast = getCastForOrderBy(orderByColumn);

            sqlBuilder.append(" ORDER BY ").append(orderByColumnWithCast).append(" ").append(orderByDirection);

            // The paging syntax differs by dialect, and the binding block below must follow the
            // same branch order. SQL Server's OFFSET ... FETCH relies on the ORDER BY appended
            // just above. Example with limit 25 and offset 50: SQL Server binds 50 then 25,
            // PostgreSQL binds 25 then 50, and the "LIMIT ?, ?" form binds 50 then 25.
            if (DBQueryUtil.isMssql()) {

                sqlBuilder.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");

            } else if (DBQueryUtil.isPgsql()) {

                sqlBuilder.append(" LIMIT ? OFFSET ?");

            } else {

                sqlBuilder.append(" LIMIT ?, ?");

            }

            prepStmt = AMConnectionPool.getPreparedStatement(sqlBuilder.toString());

            // Returns the next free parameter index, so the paging values land right after the
            // last filter value.
            int paramIndex = setWhereClauseParameters(prepStmt, 1, whereData.dbRequestTypes,
                                                      whereData.searchText, whereData.filterData);

            if (DBQueryUtil.isMssql()) {

                prepStmt.setInt(paramIndex++, offset);

                prepStmt.setInt(paramIndex++, limit);

            } else if (DBQueryUtil.isPgsql()) {

                prepStmt.setInt(paramIndex++, limit);

                prepStmt.setInt(paramIndex++, offset);

            } else {

                prepStmt.setInt(paramIndex++, offset);

                prepStmt.setInt(paramIndex++, limit);

            }

            rs = prepStmt.executeQuery();

            while (rs.next()) {

                try {

                    AgentErrorLog errorLog = new AgentErrorLog();

                    errorLog.setId(rs.getLong("ID"));

                    errorLog.setAgentKey(rs.getLong("AGENTKEY"));

                    errorLog.setRequestType(rs.getString("REQUEST_TYPE"));

                    errorLog.setHostname(rs.getString("HOSTNAME"));

                    errorLog.setIpAddress(rs.getString("IPADDRESS"));

                    errorLog.setAgentBuildVersion(rs.getString("BUILD_NUMBER"));

                    errorLog.setResourceType(rs.getString("RESOURCETYPE"));

                    errorLog.setThreadName(rs.getString("THREADNAME"));

                    errorLog.setErrorMessage(rs.getString("ERROR_MESSAGE"));

                    errorLog.setCollectionTime(rs.getLong("COLLECTION_TIME"));

                    errorLogs.add(errorLog);

                } catch (Exception e) {

                    AMLog.serverAgentErr("AgentErrorLogUtil :: Error processing error log row, ID: " +
                            rs.getLong("ID"), e);
                }

            }

        } catch (Exception e) {

            if (e instanceof SQLException) {

                logSqlException("fetching paginated error logs", (SQLException) e);

            } else {

                logUnexpectedException("fetching paginated error logs", e);

            }

        } finally {

            AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);

        }

        return errorLogs;

    }

    /**
     * Carries the parsed request types, the filter and the raw search text from
     * buildWhereClauseData to appendWhereClause and setWhereClauseParameters. Count and page
     * queries are therefore built from one parse; the consumers trim the search text themselves.
     */
    private static class WhereClauseData {
        ArrayList<String> dbRequestTypes;
        FilterData filterData;
        String searchText;

        WhereClauseData(ArrayList<String> dbRequestTypes, FilterData filterData, String searchText) {
            this.dbRequestTypes = dbRequestTypes;
            this.filterData = filterData;
            this.searchText = searchText;
        }
    }

    /**
     * Splits the comma list, drops blank parts, maps each value to its display text and parses the
     * JSON filter. A null requestType throws here, and the callers' catch blocks log it.
     */
    private static WhereClauseData buildWhereClauseData(String requestType, String searchText, String searchFilter) {
        String[] requestTypes = requestType.split(",");
        ArrayList<String> dbRequestTypes = new ArrayList<>();

        for (String rt : requestTypes) {
            String trimmedType = rt.trim();
            if (!trimmedType.isEmpty()) {
                String dbValue = getDisplayNameFromValue(trimmedType);
                dbRequestTypes.add(dbValue);
            }
        }

        FilterData filterData = parseSearchFilter(searchFilter);

        return new WhereClauseData(dbRequestTypes, filterData, searchText);
    }

    /**
     * Appends "(?, ?, ...)" for the IN list, then an upper-cased host/IP LIKE clause when the
     * search text is non-blank, then the filter fragment. Example: two types, a search text and
     * one hostname filter give "(?, ?) AND (UPPER(HOSTNAME) LIKE ? OR UPPER(IPADDRESS) LIKE ?) AND
     * (UPPER(HOSTNAME) LIKE ?)".
     */
    private static void appendWhereClause(StringBuilder sqlBuilder, ArrayList<String> dbRequestTypes,
                                          String searchText, FilterData filterData) {
        sqlBuilder.append("(");
        for (int i = 0; i < dbRequestTypes.size(); i++) {
            sqlBuilder.append("?");
            if (i < dbRequestTypes.size() - 1) {
                sqlBuilder.append(", ");
            }
        }
        sqlBuilder.append(")");

        if (searchText != null && !searchText.trim().isEmpty()) {
            sqlBuilder.append(" AND (UPPER(HOSTNAME) LIKE ? OR UPPER(IPADDRESS) LIKE ?)");
        }

        if (filterData != null) {
            sqlBuilder.append(" AND (").append(filterData.sql).append(")");
        }
    }

    /**
     * Binds values in the same order appendWhereClause emits markers. The search pattern is
     * upper-cased to match the UPPER() applied to the columns, so "web" matches a host named
     * "WebServer".
     */
    private static int setWhereClauseParameters(PreparedStatement prepStmt, int paramIndex,
                                                ArrayList<String> dbRequestTypes, String searchText,
                                                FilterData filterData) throws SQLException {
        for (String dbRequestType : dbRequestTypes) {
            prepStmt.setString(paramIndex++, dbRequestType);
        }

        if (searchText != null && !searchText.trim().isEmpty()) {
            String searchPattern = "%" + searchText.trim().toUpperCase() + "%";
            prepStmt.setString(paramIndex++, searchPattern);
            prepStmt.setString(paramIndex++, searchPattern);
        }

        if (filterData != null) {
            for (String value : filterData.values) {
                prepStmt.setString(paramIndex++, value);
            }
        }

        return paramIndex;
    }


    /**
     * Returns how many rows the paginated query would yield without paging, using the same WHERE
     * building and binding. Both empty input and failures return 0.
     */
    public static int getTotalErrorLogsCount(String requestType, String searchText, String searchFilter) {

        PreparedStatement prepStmt = null;

        ResultSet rs = null;

        int totalCount = 0;

        try {

            WhereClauseData whereData = buildWhereClauseData(requestType, searchText, searchFilter);

            if (whereData.dbRequestTypes.isEmpty()) {

                return 0;

            }

            StringBuilder sqlBuilder = new StringBuilder(COUNT_ERROR_LOGS_BASE);

            appendWhereClause(sqlBuilder, whereData.dbRequestTypes, whereData.searchText, whereData.filterData);

            prepStmt = AMConnectionPool.getPreparedStatement(sqlBuilder.toString());

            setWhereClauseParameters(prepStmt, 1, whereData.dbRequestTypes, whereData.searchText, whereData.filterData);

            rs = prepStmt.executeQuery();

            if (rs.next()) {

                totalCount = rs.getInt(1);

            }

        } catch (Exception e) {

            if (e instanceof SQLException) {

                logSqlException("getting total count", (SQLException) e);

            } else {

                logUnexpectedException("getting total count", e);

            }

        } finally {

            AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);

        }

        return totalCount;
    }

    /**
     * Maps a UI column name, ignoring case, to a database column. The result is concatenated into
     * ORDER BY, so only the names listed here can reach the SQL. Null, blank or unknown names give
     * COLLECTION_TIME: "HostName" gives HOSTNAME, while "foo" or " hostname" with a leading space
     * gives COLLECTION_TIME.
     */
    private static String mapSortColumnToDbColumn(String sortColumn) {

        if (sortColumn == null || sortColumn.trim().isEmpty()) {
            return "COLLECTION_TIME";
        }

        switch (sortColumn.toLowerCase()) {

            case "collectiontime":
                return "COLLECTION_TIME";

            case "requesttype":
                return "REQUEST_TYPE";

            case "hostname":
                return "HOSTNAME";

            case "ipaddress":
                return "IPADDRESS";

            case "agentbuildversion":
                return "BUILD_NUMBER";

            case "resourcetype":
                return "RESOURCETYPE";

            case "threadname":
                return "THREADNAME";

            case "errormessage":
                return "ERROR_MESSAGE";

            case "agentkey":
                return "AGENTKEY";

            default:
                AMLog.serverAgent("AgentErrorLogUtil :: Invalid sort column '" +
                        sortColumn + "', using default COLLECTION_TIME");
                return "COLLECTION_TIME";
        }

    }

    /**
     * Accepts ASC or DESC in any case and with surrounding spaces, so " asc " gives ASC. Anything
     * else, including null, gives DESC.
     */
    private static String validateSortDirection(String sortDirection) {

        if (sortDirection == null || sortDirection.trim().isEmpty()) {

            return "DESC";

        }

        String normalized = sortDirection.trim().toUpperCase();

        if ("ASC".equals(normalized)) {

            return "ASC";

        } else if ("DESC".equals(normalized)) {

            return "DESC";

        } else {

            AMLog.serverAgent("AgentErrorLogUtil :: Invalid sort direction '" +
                    sortDirection + "', using default DESC");

            return "DESC";

        }

    }

    /**
     * sql holds the AND-joined conditions with their '?' markers, and values holds the bind values
     * in the same order. The two must always grow together.
     */
    private static class FilterData {
        String sql;
        List<String> values;

        FilterData(String sql, List<String> values) {
            this.sql = sql;
            this.values = values;
        }
    }

    /**
     * Turns a JSON array such as [{"columnName":"hostName","condition":"cn","value":["web"]}] into
     * "UPPER(HOSTNAME) LIKE ?" bound to "%WEB%". Only the first element of each value array is
     * used. Entries with an empty value array, a blank value, an unknown column or an unknown
     * condition are skipped. If nothing is left, the method returns null and no filter is applied.
     * It also returns null when the JSON is malformed or an entry lacks a required key.
     */
    private static FilterData parseSearchFilter(String searchFilter) {

        if (searchFilter == null || searchFilter.trim().isEmpty()) {
            return null;
        }

        try {
            JSONArray filters = new JSONArray(searchFilter);

            if (filters.length() == 0) {
                return null;
            }

            StringBuilder sqlBuilder = new StringBuilder();

            List<String> paramValues = new ArrayList<>();

            for (int i = 0; i < filters.length(); i++) {

                JSONObject filter = filters.getJSONObject(i);

                String columnName = filter.getString("columnName");

                String condition = filter.getString("condition");

                JSONArray valueArray = filter.getJSONArray("value");

                if (valueArray.length() == 0) {
                    continue;
                }

                String value = valueArray.getString(0);

                if (value == null || value.trim().isEmpty()) {
                    continue;
                }

                String dbColumn = mapFilterColumnToDbColumn(columnName);
                if (dbColumn == null) {
                    AMLog.serverAgent("AgentErrorLogUtil :: Skipping invalid column name: " + columnName);
                    continue;
                }

                // buildSqlCondition adds a bind value to paramValues only when it also returns a
                // fragment, which keeps markers and values aligned.
                String sqlCondition = buildSqlCondition(dbColumn, condition, value, paramValues);
                if (sqlCondition != null) {
                    if (sqlBuilder.length() > 0) {
                        sqlBuilder.append(" AND ");
                    }
                    sqlBuilder.append(sqlCondition);
                }

            }

            if (sqlBuilder.length() == 0) {
                return null;
            }

            return new FilterData(sqlBuilder.toString(), paramValues);

        } catch (JSONException e) {
            AMLog.serverAgentErr("AgentErrorLogUtil :: Error parsing searchFilter JSON: " +
                                 searchFilter, e);
            return null;
        }

    }

    /**
     * Uses the same whitelist as mapSortColumnToDbColumn, except that unknown names give null, so
     * the filter entry is dropped rather than defaulted.
     */
    private static String mapFilterColumnToDbColumn(String columnName) {

        if (columnName == null) {
            return null;
        }

        switch (columnName.toLowerCase()) {

            case "collectiontime":
                return "COLLECTION_TIME";

            case "requesttype":
                return "REQUEST_TYPE";

            case "hostname":
                return "HOSTNAME";

            case "ipaddress":
                return "IPADDRESS";

            case "agentbuildversion":
                return "BUILD_NUMBER";

            case "resourcetype":
                return "RESOURCETYPE";

            case "threadname":
                return "THREADNAME";

            case "errormessage":
                return "ERROR_MESSAGE";

            case "agentkey":
                return "AGENTKEY";

            default:
                return null;

        }

    }

    /**
     * These columns are treated as numeric for casting, because LIKE and UPPER need text;
     * getCastToStringColumn converts them before any string matching.
     */
    private static boolean isNumericColumn(String dbColumn) {

        return "AGENTKEY".equals(dbColumn) || "COLLECTION_TIME".equals(dbColumn);

    }

    private static boolean isTextColumn(String dbColumn) {

        return "ERROR_MESSAGE".equals(dbColumn);

    }

    /**
     * Returns the column expression used inside UPPER() for string conditions; other columns are
     * used as they are. On SQL Server, numeric columns and ERROR_MESSAGE become VARCHAR(MAX). On
     * PostgreSQL, numeric columns become TEXT; in the remaining dialect they become CHAR. Example:
     * a "bw" filter on agentKey with value 12 on PostgreSQL yields UPPER(CAST(AGENTKEY AS TEXT))
     * LIKE ? bound to "12%".
     */
    private static String getCastToStringColumn(String dbColumn) {

        if (!isNumericColumn(dbColumn) && !isTextColumn(dbColumn)) {

            return dbColumn;

        }

        if (DBQueryUtil.isMssql()) {

            return "CAST(" + dbColumn + " AS VARCHAR(MAX))";

        } else if (DBQueryUtil.isPgsql()) {

            if (isNumericColumn(dbColumn)) {

                return "CAST(" + dbColumn + " AS TEXT)";

            }

            return dbColumn;

        } else {

            if (isNumericColumn(dbColumn)) {

                return "CAST(" + dbColumn + " AS CHAR)";

            }

            return dbColumn;

        }

    }

    /**
     * Returns the expression used in ORDER BY. BUILD_NUMBER holds dot-stripped versions from
     * normalizeVersion, and casting it to an integer type sorts 980 before 1250, whereas text
     * order would put "1250" first. On SQL Server, ERROR_MESSAGE is also cast to VARCHAR(MAX), as
     * in getCastToStringColumn; every other column sorts as stored.
     */
    private static String getCastForOrderBy(String dbColumn) {

        if ("BUILD_NUMBER".equals(dbColumn)) {

            if (DBQueryUtil.isMssql()) {

                return "CAST(" + dbColumn + " AS BIGINT)";

            } else if (DBQueryUtil.isPgsql()) {

                return "CAST(" + dbColumn + " AS BIGINT)";

            } else {

                return "CAST(" + dbColumn + " AS UNSIGNED)";

            }
        }

        if ("ERROR_MESSAGE".equals(dbColumn)) {

            if (DBQueryUtil.isMssql()) {

                return "CAST(" + dbColumn + " AS VARCHAR(MAX))";

            }

        }

        return dbColumn;

    }

    /**
     * Returns one SQL condition and adds its bind value, or returns null for an unknown condition
     * code. The codes cn, nc, bw, ew, eq and ne compare the upper-cased text of the cast column
     * with an upper-cased value. The range codes ge, le, gt and lt use the raw column and bind the
     * value unchanged as a string.
     */
    private static String buildSqlCondition(String dbColumn, String condition, String value, List<String> paramValues) {

        String castedColumn = getCastToStringColumn(dbColumn);

        // Example: the value "err" gives "%ERR%" for cn and nc, "ERR%" for bw and "%ERR" for ew.
        switch (condition.toLowerCase()) {

            case "cn":

                paramValues.add("%" + value.toUpperCase() + "%");

                return "UPPER(" + castedColumn + ") LIKE ?";

            case "nc":

                paramValues.add("%" + value.toUpperCase() + "%");

                return "UPPER(" + castedColumn + ") NOT LIKE ?";

            case "bw":

                paramValues.add(value.toUpperCase() + "%");

                return "UPPER(" + castedColumn + ") LIKE ?";

            case "ew":

                paramValues.add("%" + value.toUpperCase());

                return "UPPER(" + castedColumn + ") LIKE ?";

            case "ge":

                paramValues.add(value);

                return dbColumn + " >= ?";

            case "le":

                paramValues.add(value);

                return dbColumn + " <= ?";

            case "gt":

                paramValues.add(value);

                return dbColumn + " > ?";

            case "lt":

                paramValues.add(value);

                return dbColumn + " < ?";

            case "eq":

                paramValues.add(value.toUpperCase());

                return "UPPER(" + castedColumn + ") = ?";

            case "ne":

                paramValues.add(value.toUpperCase());

                return "UPPER(" + castedColumn + ") != ?";

            default:

                AMLog.serverAgent("isAgentErrorLoggingEnabled :: Unknown filter condition: " + condition);

                return null;

        }

    }


    /**
     * Reads the global config flag on every call, so a change takes effect on the next logged
     * failure. While the flag is set, an info line is written on each call.
     */
    public static boolean isAgentErrorLoggingDisabled() {

        boolean isAgentErrorLoggingDisabled = DBUtil.getGlobalConfigValueasBoolean("am.agent.error.logging.disabled");

        if (isAgentErrorLoggingDisabled) {

            AMLog.serverAgentInfo("isAgentErrorLoggingDisabled :: Agent Error Logging is DISABLED");

        }

        return isAgentErrorLoggingDisabled;

    }


    /**
     * Records a failure for the current request without throwing to the caller; any exception is
     * passed to handleLoggingFailure. The request type comes from the current thread's name, so
     * this must be called on the thread that handled the request. resourceId is stored as the
     * agent key.
     */
    public static void logBusinessFailure(AgentInfo agentInfo, Long resourceId, String errorMessage) {

        try {

            if (isAgentErrorLoggingDisabled()) {

                return;

            }

            String threadName = Thread.currentThread().getName();

            String requestType = extractRequestTypeFromThreadName(threadName);

            AgentErrorLog errorLog = buildErrorLog(agentInfo, resourceId, requestType,
                    errorMessage, threadName);

            // insertErrorLog reports problems through its return value and its own logs, so the
            // info line below is written in either case.
            AgentErrorLogUtil.insertErrorLog(errorLog);

            AMLog.serverAgent("AgentErrorLogger :: Business failure logged - " +
                    "ErrorMessage: " + errorMessage +
                    ", RequestType: " + requestType + ", AgentKey: " + resourceId);

        } catch (Exception e) {

            handleLoggingFailure("logging business failure", e);

        }

    }

    /**
     * Fills the agent fields only when agentInfo is present, and a null resourceId then becomes
     * agent key -1. When agentInfo is null, agent key, host, IP, version and resource type stay as
     * the new object leaves them, and the insert writes NULL for any of them that read back as
     * null. ID and collection time are not set here.
     */
    private static AgentErrorLog buildErrorLog(AgentInfo agentInfo, Long resourceId, String requestType, String errorMessage, String threadName) {

        AgentErrorLog errorLog = new AgentErrorLog();

        if (agentInfo != null) {

            errorLog.setAgentKey(resourceId == null ? -1L : resourceId.longValue());

            errorLog.setHostname(agentInfo.getHostName());

            errorLog.setIpAddress(agentInfo.getIpaddress());

            errorLog.setAgentBuildVersion(normalizeVersion(agentInfo.getVersion()));

            errorLog.setResourceType(agentInfo.getResourceType());

        }

        errorLog.setRequestType(requestType);

        errorLog.setThreadName(threadName);

        errorLog.setErrorMessage(errorMessage);

        return errorLog;

    }

    /**
     * Returns the localized display text for the first listed marker that the thread name
     * contains; this is the same text REQUEST_TYPE_MAP uses as keys. The "/plus/" prefix stops
     * "/plus/ConfigurationServlet" from matching a name that holds
     * "/plus/AgentConfigurationServlet". A null, empty or unmatched name gives null, which is
     * stored as a NULL REQUEST_TYPE.
     */
    public static String extractRequestTypeFromThreadName(String threadName) {

        if (threadName == null || threadName.isEmpty()) {

            return null;

        }

        try {

            if (threadName.contains("/plus/RegisterAgent")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_AGENT_REGISTRATION);

            } else if (threadName.contains("/plus/FileCollector")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_FILE_COLLECTION);

            } else if (threadName.contains("/plus/StatusUpdateServlet")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_STATUS_UPDATE);

            } else if (threadName.contains("/plus/ConfigurationServlet")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_CONFIGURATION);

            } else if (threadName.contains("/plus/cdiscover")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_CHILD_DISCOVERY);

            } else if (threadName.contains("/plus/InventoryReceiver")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_INVENTORY_RECEIVER);

            } else if (threadName.contains("/plus/StatusActionCheckServlet")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_STATUS_ACTION_CHECK);

            } else if (threadName.contains("/plus/CheckSumValidator")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_CHECKSUM_VALIDATION);

            } else if (threadName.contains("/plus/WMSResponseServlet")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_WMS_RESPONSE);

            } else if (threadName.contains("/plus/AgentConfigurationServlet")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_AGENT_CONFIGURATION);

            } else if (threadName.contains("/plus/VerifyStatus")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_VERIFY_STATUS);

            } else if (threadName.contains("/plus/DataAgentHandlerServlet")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_DATA_AGENT_HANDLER);

            } else if (threadName.contains("/plus/SysLogMonitoringServlet")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_SYSLOG_MONITORING);

            } else if (threadName.contains("/plus/PlusMessageCollector")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_MESSAGE_COLLECTOR);

            } else if (threadName.contains("APMAgent_BulkDataProcessing")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_BULK_DATA_PROCESSING);

            } else if (threadName.contains("APMAgent_LiveDataProcessing")) {

                return FormatUtil.getString(REQUEST_TYPE_KEY_LIVE_DATA_PROCESSING);

            } else {

                return null;

            }

        } catch (Exception e) {

            AMLog.serverAgentErr("AgentErrorLogger :: Error extracting request type from thread name: " +
                    threadName, e);

            return null;
        }

    }

    /**
     * Removes every dot, so "12.5.0" becomes "1250". This digits-only form is what
     * getCastForOrderBy casts to a number for sorting.
     */
    public static String normalizeVersion(String version) {

        if (version == null) {
            return null;
        }

        return version.replace(".", "");
    }

    /**
     * Logs at error level together with the exception and does not rethrow, so callers of
     * logBusinessFailure carry on.
     */
    public static void handleLoggingFailure(String operation, Exception e) {

        AMLog.serverAgentErr("AgentErrorLogger :: Critical error while " + operation +
                ": " + e.getMessage(), e);
        
    }

}
