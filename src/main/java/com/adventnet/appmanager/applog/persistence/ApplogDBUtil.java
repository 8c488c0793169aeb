/*
 * Reads and writes the application-log tables through AMConnectionPool. These are the profile
 * mapper, log-type config, log-type profile, DFS file details, MAS usage and configuration tables.
 * Each static method builds parameterised SQL, binds values in placeholder order and returns rows
 * as maps keyed by upper-case column names, or by lower-case names in getMonitorList. Most methods
 * catch and log exceptions and return empty, null or partial results. resolveMonitorsForScope,
 * getProfileTargetScopes, updateProfileTargetScope and getGroupActiveMonitorsQuery pass errors on
 * to the caller instead. Creating, updating or deleting a log type also updates the ApplogUsage
 * cache and the field-configuration map held by the logsearch DBUtil, which
 * populateFieldConfigurations rebuilds in full. Scoped profiles are matched to monitors by
 * comparing TARGET_SCOPE with the RESOURCE_TYPE in AM_SERVER_AGENT_INFO.
 */
package com.adventnet.appmanager.applog.persistence;

import com.adventnet.appmanager.applog.util.ApplogUsage;
import com.adventnet.appmanager.applog.util.ApplogUsageResetter;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.serveragent.model.AgentInfo;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.logsearch.index.api.FieldConfig;
import com.site24x7.applog.wrapper.handler.LogTypeHandler;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ApplogDBUtil {


    /**
     * Values resolveMonitorsForScope accepts as a scope. The SQL in
     * reconcileScopeProfilesForMonitor and getProfilesForMonitor repeats the same three literals
     * inline, so renaming a value means changing those queries as well.
     */
    public static final String TARGET_SCOPE_ALL = "ALL";
    public static final String TARGET_SCOPE_WINDOWS = "WINDOWS";
    public static final String TARGET_SCOPE_LINUX = "LINUX";

    /**
     * Subagent type and state bound as parameters when joining am_server_subagents. getMonitorList
     * writes the same two literals directly into its query text, so they must be kept in step by
     * hand.
     */
    private static final String APPLOGS_SUBAGENT_TYPE = "APPLOGS_FSAGENT";
    private static final String SUBAGENT_STATE_INSTALLED = "INSTALLED";

    /**
     * Queues every map in dataList as one mapper row and sends them in a single JDBC batch. Values
     * come from the PROFILE_ID, RESOURCE_ID and RESOURCE_TYPE keys, and a missing key binds null
     * through setObject. Null or empty input returns before a statement is prepared. Any failure,
     * including one raised by the batch, is logged and swallowed, so the caller cannot tell
     * whether rows were written.
     */
    public static void insertBulkDataForApplogProfileMapper(List<Map<String, Object>> dataList) {
        try {
            if (dataList == null || dataList.isEmpty()) {
                return;
            }

            String query = "INSERT INTO WM_APPLOG_PROFILE_MAPPER (PROFILE_ID, RESOURCE_ID, RESOURCE_TYPE) VALUES (?, ?, ?)";
            PreparedStatement ps = AMConnectionPool.getPreparedStatement(query);

            try {
                for (Map<String, Object> data : dataList) {
                    ps.setObject(1, data.get("PROFILE_ID"));
                    ps.setObject(2, data.get("RESOURCE_ID"));
                    ps.setObject(3, data.get("RESOURCE_TYPE"));
                    ps.addBatch();
                }

                // Sent once, after all rows are queued. The finally below closes the statement
                // even when the batch throws.
                AMConnectionPool.executeBatch(ps);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error in bulk insert for applog profile mapper:: ", e);
        }
    }

    /**
     * Pairs a SQL string with its positional values, kept in the same order as the placeholders,
     * so callers bind params.get(i) to placeholder i + 1.
     */
    private static class QueryParams {
        String query;
        List<Object> params;

        QueryParams(String query, List<Object> params) {
            this.query = query;
            this.params = params;
        }
    }

    /**
     * Appends one ' AND column = ?' per recognised key, always in the order PROFILE_ID,
     * RESOURCE_ID, RESOURCE_TYPE, and adds the value at the matching index. The base query must
     * already end in a WHERE clause for the AND to be valid. Other keys are ignored, an empty map
     * adds no condition, and a null map throws on containsKey. Example: {RESOURCE_ID=5} gives
     * baseQuery + ' AND RESOURCE_ID = ?' with params [5].
     */
    private static QueryParams buildProfileMapperQuery(String baseQuery, Map<String, Object> criteria) {
        StringBuilder queryBuilder = new StringBuilder(baseQuery);
        List<Object> params = new ArrayList<>();

        if (criteria.containsKey("PROFILE_ID")) {
            queryBuilder.append(" AND PROFILE_ID = ?");
            params.add(criteria.get("PROFILE_ID"));
        }

        if (criteria.containsKey("RESOURCE_ID")) {
            queryBuilder.append(" AND RESOURCE_ID = ?");
            params.add(criteria.get("RESOURCE_ID"));
        }

        if (criteria.containsKey("RESOURCE_TYPE")) {
            queryBuilder.append(" AND RESOURCE_TYPE = ?");
            params.add(criteria.get("RESOURCE_TYPE"));
        }

        return new QueryParams(queryBuilder.toString(), params);
    }

    /**
     * Returns one map per matching mapper row, with PROFILE_ID and RESOURCE_ID as Long and
     * RESOURCE_TYPE as Integer. reconcileScopeProfilesForMonitor depends on PROFILE_ID being a
     * Long when it casts. On an error the rows read so far are returned and the exception is only
     * logged, so an empty list can mean either no match or a failure.
     */
    public static List<Map<String, Object>> getApplogProfileMapper(Map<String, Object> criteria) {
        List<Map<String, Object>> records = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // The base 'WHERE 1=1' lets the builder put ' AND' in front of every condition,
            // including the first, and still produce valid SQL when no condition is added.
            QueryParams qp = buildProfileMapperQuery("SELECT PROFILE_ID, RESOURCE_ID, RESOURCE_TYPE FROM WM_APPLOG_PROFILE_MAPPER WHERE 1=1", criteria);

            ps = AMConnectionPool.getPreparedStatement(qp.query);

            for (int i = 0; i < qp.params.size(); i++) {
                ps.setObject(i + 1, qp.params.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Map<String, Object> record = new HashMap<>();
                record.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                record.put("RESOURCE_ID", rs.getLong("RESOURCE_ID"));
                record.put("RESOURCE_TYPE", rs.getInt("RESOURCE_TYPE"));
                records.add(record);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving applog profile mapper:: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return records;
    }

    /**
     * Deletes the mapper rows matched through the same builder. An empty criteria map leaves only
     * '1=1' and removes every row. The result holds success and rowsAffected only when the
     * statement ran; after an exception it is an empty map, so callers should test for the key
     * rather than read a missing value as false.
     */
    public static Map<String, Object> deleteApplogProfileMapper(Map<String, Object> criteria) {
        Map<String, Object> result = new HashMap<>();
        PreparedStatement ps = null;

        try {
            QueryParams qp = buildProfileMapperQuery("DELETE FROM WM_APPLOG_PROFILE_MAPPER WHERE 1=1", criteria);

            ps = AMConnectionPool.getPreparedStatement(qp.query);

            for (int i = 0; i < qp.params.size(); i++) {
                ps.setObject(i + 1, qp.params.get(i));
            }

            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            // A count of zero still counts as success, so a delete that matched nothing is not
            // reported as a failure.
            result.put("success", rowsAffected >= 0);
            result.put("rowsAffected", rowsAffected);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error deleting applog profile mapper:: ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

        return result;
    }

    /**
     * Inserts a log-type row under a newly chosen LOGTYPE_ID. After the insert it creates the
     * usage entry, rebuilds the field configuration and caches the logtype, id, upload limit and
     * display name, in that order. updateFieldConfiguration reads the type back by id through
     * LogTypeHandler, so it runs only after the insert. Exceptions are logged and swallowed; one
     * raised after the insert leaves the row without the later steps.
     */
    public static void createAppLogtypeConfig(Map<String, Object> data) {
        PreparedStatement ps = null;

        try {
            String insertQuery = "INSERT INTO WM_APP_LOGTYPE_CONFIG (LOGTYPE_ID, LOGTYPE, DISPLAYNAME, DESCRIPTION, LOG_PATTERN, LOG_REGEX, SAMPLE_LOG, CREATED_TIME, DELETED_TIME, AUTO_DISCOVERY, INTERNAL, UNICODE, API_UPLOAD, SEARCH_DAYS, STORAGE_DAYS, FIELD_CONFIG, MAX_UPLOAD_LIMIT, LOGTYPE_CONFIG) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            // The incremented ID is used only when it is above 1. Otherwise numbering starts at
            // the distributed start resource ID plus one, so with a start ID of "1000" the first
            // log type gets 1001.
            Long maxId =(long) DBQueryUtil.getIncrementedID("LOGTYPE_ID", "WM_APP_LOGTYPE_CONFIG");
            maxId = maxId > 1? maxId : (Long.parseLong(EnterpriseUtil.getDistributedStartResourceId())+1);
            // A MAX_UPLOAD_LIMIT supplied by the caller must already be a Long, since it is cast
            // directly; when absent, ApplogUsage.getApplogsMaxUsageInGB supplies the default. The
            // same value is written to the row and to the cache.
            Long maxUsage = data.get("MAX_UPLOAD_LIMIT") != null? (Long) data.get("MAX_UPLOAD_LIMIT") : ApplogUsage.getApplogsMaxUsageInGB();
            // maxId is the key bound here, so any LOGTYPE_ID the caller put in data is ignored.
            ps.setLong(1, maxId);
            ps.setString(2, (String) data.get("LOGTYPE"));
            ps.setString(3, (String) data.get("DISPLAYNAME"));
            ps.setString(4, (String) data.get("DESCRIPTION"));
            ps.setString(5, (String) data.get("LOG_PATTERN"));
            ps.setString(6, (String) data.get("LOG_REGEX"));
            ps.setString(7, (String) data.get("SAMPLE_LOG"));
            ps.setObject(8, data.get("CREATED_TIME"));
            ps.setObject(9, data.get("DELETED_TIME"));
            // Defaults applied when a key is absent: AUTO_DISCOVERY true, INTERNAL, UNICODE and
            // API_UPLOAD false, and SEARCH_DAYS 30. Present values must already be Boolean or
            // Integer because they are cast without conversion.
            ps.setBoolean(10, data.get("AUTO_DISCOVERY") != null ? (Boolean) data.get("AUTO_DISCOVERY") : true);
            ps.setBoolean(11, data.get("INTERNAL") != null ? (Boolean) data.get("INTERNAL") : false);
            ps.setBoolean(12, data.get("UNICODE") != null ? (Boolean) data.get("UNICODE") : false);
            ps.setBoolean(13, data.get("API_UPLOAD") != null ? (Boolean) data.get("API_UPLOAD") : false);
            ps.setInt(14, data.get("SEARCH_DAYS") != null ? (Integer) data.get("SEARCH_DAYS") : 30);
            // STORAGE_DAYS has no default and is bound with setObject, so an absent key stores
            // null.
            ps.setObject(15, data.get("STORAGE_DAYS") );
            ps.setString(16, (String) data.get("FIELD_CONFIG"));
            ps.setObject(17, maxUsage);
            // LOGTYPE_CONFIG may be any object and is stored through its toString. A missing key
            // stores an empty string rather than null.
            ps.setString(18, data.get("LOGTYPE_CONFIG") != null ? data.get("LOGTYPE_CONFIG").toString() : "");

            AMConnectionPool.executeUpdateStmt(ps);
            ApplogUsage.createApplogsLogTypeUsage(maxId);
            updateFieldConfiguration(maxId);
            ApplogUsage.putLogTypevsLogIdCache((String) data.get("LOGTYPE"),maxId,maxUsage,(String) data.get("DISPLAYNAME"));
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error creating app logtype config:: ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    /**
     * Makes sure AM_APPLOG_MAS_DETAILS has a usage row for each server that needs one. On the
     * admin server it registers every AM_MAS_SERVER whose ALLOTED_GLOBAL_RANGE has no matching
     * SERVERID. On any other server it registers only its own distributed start resource ID, and
     * only when that row is missing. Both branches look for an existing row first, so repeated
     * calls add nothing new.
     */
    public static void checkAndRegisterMASForApplogLicensing()
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            if(EnterpriseUtil.isAdminServer())
            {
                String query = "SELECT SERVERNAME, ALLOTED_GLOBAL_RANGE FROM AM_MAS_SERVER WHERE ALLOTED_GLOBAL_RANGE NOT IN (SELECT SERVERID FROM AM_APPLOG_MAS_DETAILS)";
                rs = AMConnectionPool.executeQueryStmt(query);
                while(rs.next())
                {
                    // Each missing server is inserted while this result set is still open. A
                    // failed insert is logged inside registerMASForApplogLicensing and the loop
                    // moves on.
                    registerMASForApplogLicensing(rs.getString("ALLOTED_GLOBAL_RANGE"));
                }
            }
            else //If it is MAS, Create row only for itself
            {
                String query = "SELECT 1 FROM AM_APPLOG_MAS_DETAILS WHERE SERVERID = ?";
                ps = AMConnectionPool.getPreparedStatement(query);
                // The start ID string is parsed to a long for this lookup, then passed as text to
                // registerMASForApplogLicensing, which parses it again. A non-numeric value fails
                // here, before any insert, and is logged below.
                ps.setLong(1, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
                rs = ps.executeQuery();
                if(!rs.next())
                {
                    registerMASForApplogLicensing(EnterpriseUtil.getDistributedStartResourceId());
                }
            }
        }
        catch (Exception e){
            AMLog.logApplogAgentErr("ApplogDBUtil :: checkAndRegisterMASForApplogLicensing() :: Failed! ", e);
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Inserts a usage row for serverid with USAGE 0 and RESETTIME from
     * ApplogUsageResetter.getMonthStartTime(false). serverid must parse as a long. A parse or
     * insert failure is logged and not rethrown, so callers get no signal that registration
     * failed.
     */
    public static void registerMASForApplogLicensing(String serverid)
    {
        AMLog.logApplogAgent("ApplogDBUtil :: registerMASForApplogLicensing() :: Going to register MAS :: "+serverid);
        /* Add Table: AM_APPLOG_MAS_DETAILS:
            1. SERVERID
            2. USAGE
            3. RESETTIME
         */
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_APPLOG_MAS_DETAILS (SERVERID, USAGE, RESETTIME) VALUES(?,?,?)");
            ps.setLong(1, Long.parseLong(serverid));
            ps.setLong(2,0);
            ps.setLong(3,ApplogUsageResetter.getMonthStartTime(false));
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception ex)
        {
            AMLog.logApplogAgentErr("ApplogDBUtil :: registerMASForApplogLicensing() :: Failed! :: Message :: ", ex);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Builds a SELECT from whichever of LOGTYPE_ID, LOGTYPE and DELETED_TIME are present. When
     * several rows match, each replaces the previous map, so the last row read is returned. No
     * match, or an error, returns null.
     */
    public static Map<String, Object> getAppLogtypeConfig(Map<String, Object> criteria) {
        Map<String, Object> result = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM WM_APP_LOGTYPE_CONFIG WHERE 1=1");
            List<Object> params = new ArrayList<>();
            if (criteria.containsKey("LOGTYPE_ID")) {
                queryBuilder.append(" AND LOGTYPE_ID = ?");
                params.add(criteria.get("LOGTYPE_ID"));
            }
            if (criteria.containsKey("LOGTYPE")) {
                queryBuilder.append(" AND LOGTYPE = ?");
                params.add(criteria.get("LOGTYPE"));
            }
            if (criteria.containsKey("DELETED_TIME")) {
            	 // Whether the filter is added depends on containsKey, not on the value, so an
            	 // absent key and a key mapped to null mean different things. A null value becomes
            	 // 'IS NULL' because '= ?' with a null parameter matches no row in SQL. For
            	 // example, {LOGTYPE=x, DELETED_TIME=null} finds only an undeleted type x.
            	 if (criteria.get("DELETED_TIME") == null) {
                     queryBuilder.append(" AND DELETED_TIME IS NULL");
                 } else {
                     queryBuilder.append(" AND DELETED_TIME = ?");
                     params.add(criteria.get("DELETED_TIME"));
                 }
            }
            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                result = new HashMap<>();
                result.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                result.put("LOGTYPE", rs.getString("LOGTYPE"));
                result.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                result.put("DESCRIPTION", rs.getString("DESCRIPTION"));
                result.put("LOG_PATTERN", rs.getString("LOG_PATTERN"));
                result.put("LOG_REGEX", rs.getString("LOG_REGEX"));
                result.put("SAMPLE_LOG", rs.getString("SAMPLE_LOG"));
                result.put("CREATED_TIME", rs.getObject("CREATED_TIME"));
                result.put("DELETED_TIME", rs.getObject("DELETED_TIME"));
                result.put("AUTO_DISCOVERY", rs.getBoolean("AUTO_DISCOVERY"));
                result.put("INTERNAL", rs.getBoolean("INTERNAL"));
                result.put("UNICODE", rs.getBoolean("UNICODE"));
                result.put("API_UPLOAD", rs.getBoolean("API_UPLOAD"));
                result.put("SEARCH_DAYS", rs.getInt("SEARCH_DAYS"));
                result.put("STORAGE_DAYS", rs.getObject("STORAGE_DAYS"));
                result.put("FIELD_CONFIG", rs.getString("FIELD_CONFIG"));
                result.put("MAX_UPLOAD_LIMIT", rs.getObject("MAX_UPLOAD_LIMIT"));
                result.put("LOGTYPE_CONFIG", rs.getString("LOGTYPE_CONFIG"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving app logtype config:: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }

    /**
     * Lists undeleted, non-internal log types sorted by DISPLAYNAME. The list is created only when
     * the first row arrives, so no rows, or an error before the first row, returns null rather
     * than an empty list, and callers must check for null.
     */
    public static List<Map<String, Object>> getAppLogtypeList(){
    	List<Map<String, Object>> results = null;
    	ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM WM_APP_LOGTYPE_CONFIG WHERE DELETED_TIME IS NULL "
             			+ "  AND INTERNAL = ? ORDER BY DISPLAYNAME ASC");
            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            // INTERNAL is bound as false, so internal log types are left out here while
            // getAppLogtypeConfig can still find them by id or name.
            ps.setBoolean(1, false);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
            	if(results==null) {
            		results = new ArrayList<>();
            	}
                Map<String, Object> result = new HashMap<>();
                result.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                result.put("LOGTYPE", rs.getString("LOGTYPE"));
                result.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                result.put("DESCRIPTION", rs.getString("DESCRIPTION"));
                result.put("LOG_PATTERN", rs.getString("LOG_PATTERN"));
                result.put("LOG_REGEX", rs.getString("LOG_REGEX"));
                result.put("SAMPLE_LOG", rs.getString("SAMPLE_LOG"));
                result.put("CREATED_TIME", rs.getObject("CREATED_TIME"));
                result.put("DELETED_TIME", rs.getObject("DELETED_TIME"));
                result.put("AUTO_DISCOVERY", rs.getBoolean("AUTO_DISCOVERY"));
                result.put("INTERNAL", rs.getBoolean("INTERNAL"));
                result.put("UNICODE", rs.getBoolean("UNICODE"));
                result.put("API_UPLOAD", rs.getBoolean("API_UPLOAD"));
                result.put("SEARCH_DAYS", rs.getInt("SEARCH_DAYS"));
                result.put("STORAGE_DAYS", rs.getObject("STORAGE_DAYS"));
                result.put("FIELD_CONFIG", rs.getString("FIELD_CONFIG"));
                result.put("MAX_UPLOAD_LIMIT", rs.getObject("MAX_UPLOAD_LIMIT"));
                result.put("LOGTYPE_CONFIG", rs.getString("LOGTYPE_CONFIG"));
                results.add(result);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving app logtype config:: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return results;
    }

    /**
     * data must contain LOGTYPE_ID. It is parsed before the try block, so a missing key throws
     * NullPointerException to the caller instead of being logged. Every key in data, LOGTYPE_ID
     * included, becomes a 'KEY = ?' assignment in keySet order, and values are bound through
     * setParameterWithType. After the update the ApplogUsage cache is refreshed and the field
     * configuration rebuilt for logtypeId.
     */
    public static Map<String, Object> updateAppLogtypeConfig(Map<String, Object> data, Map<String, Object> criteria) {
        Map<String, Object> result = new HashMap<>();
        PreparedStatement ps = null;
        Long logtypeId = Long.parseLong(data.get("LOGTYPE_ID").toString());
        Long oldMaxLimit = ApplogUsage.getMaxUploadLimitByLogId(logtypeId);
        // The limit passed to the cache is the new value when data carries one, otherwise the
        // limit cached before the update. A non-Long value fails this cast outside the try block.
        Long newMaxLimit = data.get("MAX_UPLOAD_LIMIT") != null? (Long) data.get("MAX_UPLOAD_LIMIT") : oldMaxLimit;
        try {
            StringBuilder queryBuilder = new StringBuilder("UPDATE WM_APP_LOGTYPE_CONFIG SET ");
            List<Object> params = new ArrayList<>();
            boolean first = true;
            // The SET list and params are built in the same pass, so the value at index i always
            // belongs to the i-th column. data cannot be empty here because LOGTYPE_ID was
            // required above.
            for (String key : data.keySet()) {
                if (!first) {
                    queryBuilder.append(", ");
                }
                queryBuilder.append(key).append(" = ?");
                params.add(data.get(key));
                first = false;
            }
            // Criteria values are added after the SET values. With data {LOGTYPE_ID=7,
            // DISPLAYNAME=x} and criteria {LOGTYPE_ID=7}, the SQL could be 'SET LOGTYPE_ID = ?,
            // DISPLAYNAME = ? WHERE 1=1 AND LOGTYPE_ID = ?' with params [7, x, 7], depending on
            // keySet order. Empty criteria update every row.
            queryBuilder.append(" WHERE 1=1");
            if (criteria.containsKey("LOGTYPE_ID")) {
                queryBuilder.append(" AND LOGTYPE_ID = ?");
                params.add(criteria.get("LOGTYPE_ID"));
            }
            if (criteria.containsKey("LOGTYPE")) {
                queryBuilder.append(" AND LOGTYPE = ?");
                params.add(criteria.get("LOGTYPE"));
            }
            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            for (int i = 0; i < params.size(); i++) {
                Object value = params.get(i);
                setParameterWithType(ps, i + 1, value);
            }

            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            result.put("success", rowsAffected >= 0);
            result.put("rowsAffected", rowsAffected);
            // LOGTYPE and DISPLAYNAME come from data, so they are passed as null whenever the
            // update did not include them.
            ApplogUsage.putLogTypevsLogIdCache((String) data.get("LOGTYPE"),logtypeId,newMaxLimit,(String) data.get("DISPLAYNAME"));
            updateFieldConfiguration(logtypeId);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error updating app logtype config:: ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return result;
    }

    /**
     * Binds value with the setter for its runtime class, tested in this order. Timestamp and
     * java.sql.Date are checked before java.util.Date because both extend it. A plain
     * java.util.Date becomes a Timestamp so its time of day is kept. Maps and Lists go through
     * convertToJsonString, and any other type binds its toString. A binding failure is logged and
     * that parameter is left unset, and the caller's loop goes on to the next one.
     */
    private static void setParameterWithType(PreparedStatement ps, int parameterIndex, Object value) {
        try {
            if (value == null) {
                ps.setNull(parameterIndex, java.sql.Types.NULL);
            } else if (value instanceof String) {
                ps.setString(parameterIndex, (String) value);
            } else if (value instanceof Long) {
                ps.setLong(parameterIndex, (Long) value);
            } else if (value instanceof Integer) {
                ps.setInt(parameterIndex, (Integer) value);
            } else if (value instanceof Boolean) {
                ps.setBoolean(parameterIndex, (Boolean) value);
            } else if (value instanceof Double) {
                ps.setDouble(parameterIndex, (Double) value);
            } else if (value instanceof Float) {
                ps.setFloat(parameterIndex, (Float) value);
            } else if (value instanceof Timestamp) {
                ps.setTimestamp(parameterIndex, (Timestamp) value);
            } else if (value instanceof Date) {
                ps.setDate(parameterIndex, (Date) value);
            } else if (value instanceof java.util.Date) {
                // Handle java.util.Date by converting to Timestamp to preserve time
                ps.setTimestamp(parameterIndex, new Timestamp(((java.util.Date) value).getTime()));
            } else if (value instanceof Map || value instanceof List) {
                // Handle complex objects by converting to JSON string
                ps.setString(parameterIndex, convertToJsonString(value));
            } else {
                // Fallback to string for unknown types
                ps.setString(parameterIndex, value.toString());
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error setting parameter at index " + parameterIndex + " with value " + value, e);
        }
    }

    /**
     * Produces a flat, JSON-like string in which every map key and value, and every list item, is
     * written through toString inside double quotes. For example {a=1} becomes {"a":"1"} and [1,
     * 2] becomes ["1","2"]. Nested maps or lists appear as their toString text, and empty input
     * gives {} or [].
     */
    private static String convertToJsonString(Object value) {
        try {
            if (value instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) value;
                StringBuilder json = new StringBuilder("{");
                boolean first = true;
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    if (!first) {
                        json.append(",");
                    }
                    json.append("\"").append(entry.getKey()).append("\":\"").append(entry.getValue()).append("\"");
                    first = false;
                }
                json.append("}");
                return json.toString();
            } else if (value instanceof List) {
                List<?> list = (List<?>) value;
                StringBuilder json = new StringBuilder("[");
                boolean first = true;
                for (Object item : list) {
                    if (!first) {
                        json.append(",");
                    }
                    json.append("\"").append(item).append("\"");
                    first = false;
                }
                json.append("]");
                return json.toString();
            } else {
                // Fallback to string representation
                return value.toString();
            }
        } catch (Exception e) {
            // Fallback to string representation if JSON conversion fails
            return value.toString();
        }
    }

    /**
     * Deletes log-type rows matching LOGTYPE_ID and/or LOGTYPE, then clears the ApplogUsage cache
     * entry and the field configuration. Without LOGTYPE_ID the id is -1: the cache step and the
     * name lookup then use -1, while the delete filters on LOGTYPE alone. With neither key every
     * row is deleted. Errors are logged, and a failure in the delete skips both follow-up steps.
     */
    public static void deleteAppLogtypeConfig(Map<String, Object> criteria) {
        PreparedStatement ps = null;
        try {
        	// The value is converted through toString before parsing, so "12" and 12L both give
        	// 12. A non-numeric value throws, is logged, and nothing is deleted.
        	long logtypeId = criteria.get("LOGTYPE_ID") != null ? Long.parseLong(criteria.get("LOGTYPE_ID").toString()) : -1 ;
			StringBuilder queryBuilder = new StringBuilder("DELETE FROM WM_APP_LOGTYPE_CONFIG WHERE 1=1");
        	List<Object> params = new ArrayList<>();
        	// Looked up before the delete and the cache clear, so deleteFieldConfiguration
        	// receives the name that was cached for this id beforehand.
        	String logType = ApplogUsage.getLogTypeByLogId(logtypeId);
        	if (criteria.containsKey("LOGTYPE_ID")) {
                queryBuilder.append(" AND LOGTYPE_ID = ?");
                params.add(logtypeId);
            }
        	if (criteria.containsKey("LOGTYPE")) {
                queryBuilder.append(" AND LOGTYPE = ?");
                params.add(criteria.get("LOGTYPE"));
            }
        	ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            AMConnectionPool.executeUpdateStmt(ps);
            ApplogUsage.clearLogTypeCache(logtypeId);
            deleteFieldConfiguration(logType);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error deleting app logtype config:: ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inserts a profile under a newly chosen PROFILE_ID and writes that ID back into the caller's
     * data map, which is then returned. SOURCE defaults to 1 when absent. TARGET_SCOPE is not
     * written here; updateProfileTargetScope sets it separately. Any failure is logged and returns
     * null, with no PROFILE_ID written into data.
     */
    public static Map<String, Object> createAppLogtypeProfile(Map<String, Object> data) {

        PreparedStatement ps = null;

        try {
			String insertQuery = "INSERT INTO WM_APP_LOGTYPE_PROFILE "
					+ "( PROFILE_ID, DISPLAYNAME, LOGTYPE_ID, LOG_TIMEZONE, SOURCE, "
					+ "SOURCE_CONFIG, INCLUDE_FILES, EXCLUDE_FILES, CREATED_TIME) VALUES "
					+ "(?,?, ?, ?, ?, ?, ?, ?, ?)";
			// Same fallback as createAppLogtypeConfig: an incremented ID of 1 or less is replaced
			// by the distributed start resource ID plus one.
			Long maxId =(long) DBQueryUtil.getIncrementedID("PROFILE_ID", "WM_APP_LOGTYPE_PROFILE");
			maxId = maxId > 1? maxId : (Long.parseLong(EnterpriseUtil.getDistributedStartResourceId())+1);
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setLong(1, maxId);
            ps.setString(2, (String) data.get("DISPLAYNAME"));
            // LOGTYPE_ID is unboxed into setLong, so a null or non-Long value throws here, before
            // the insert, and the method returns null.
            ps.setLong(3, (Long) data.get("LOGTYPE_ID"));
            ps.setString(4, (String) data.get("LOG_TIMEZONE"));
            ps.setInt(5, data.get("SOURCE") != null ? (Integer) data.get("SOURCE") : 1);
            ps.setString(6, (String) data.get("SOURCE_CONFIG"));
            ps.setString(7, (String) data.get("INCLUDE_FILES"));
            ps.setString(8, (String) data.get("EXCLUDE_FILES"));
            ps.setObject(9, data.get("CREATED_TIME"));


            AMConnectionPool.executeUpdateStmt(ps);

            // Add the generated ID to the result data
            data.put("PROFILE_ID", maxId);

           // The caller's own map is returned, so any other reference to it already carries
           // PROFILE_ID.
           return data;

        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error creating app logtype profile:: ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

        return null;
    }

    /**
     * Filters profiles by any of PROFILE_ID, LOGTYPE_ID and DISPLAYNAME and maps only the first
     * row. The query has no ORDER BY, so when several rows match, the database decides which one
     * is returned. No match or an error returns null. TARGET_SCOPE is not copied into the map.
     */
    public static Map<String, Object> getAppLogtypeProfile(Map<String, Object> criteria) {
        Map<String, Object> record = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM WM_APP_LOGTYPE_PROFILE WHERE 1=1");
            List<Object> params = new ArrayList<>();

            if (criteria.containsKey("PROFILE_ID")) {
                queryBuilder.append(" AND PROFILE_ID = ?");
                params.add(criteria.get("PROFILE_ID"));
            }

            if (criteria.containsKey("LOGTYPE_ID")) {
                queryBuilder.append(" AND LOGTYPE_ID = ?");
                params.add(criteria.get("LOGTYPE_ID"));
            }

            if (criteria.containsKey("DISPLAYNAME")) {
            	queryBuilder.append(" AND DISPLAYNAME = ?");
            	params.add(criteria.get("DISPLAYNAME"));
            }

            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());

            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                record = new HashMap<>();
                record.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                record.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                record.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                record.put("LOG_TIMEZONE", rs.getString("LOG_TIMEZONE"));
                record.put("SOURCE", rs.getInt("SOURCE"));
                record.put("SOURCE_CONFIG", rs.getString("SOURCE_CONFIG"));
                record.put("INCLUDE_FILES", rs.getString("INCLUDE_FILES"));
                record.put("EXCLUDE_FILES", rs.getString("EXCLUDE_FILES"));
                record.put("CREATED_TIME", rs.getObject("CREATED_TIME"));
            }

        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving app logtype profile:: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return record;
    }

    /**
     * Uses the same three optional filters as getAppLogtypeProfile but collects every matching
     * row. An empty criteria map lists every profile. After an error, the rows read so far are
     * returned.
     */
    public static List<Map<String, Object>>  getAppLogProfileListBasedOnLogType(Map<String, Object> criteria) {
        List<Map<String, Object>> records = new ArrayList<>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM WM_APP_LOGTYPE_PROFILE WHERE 1=1");
            List<Object> params = new ArrayList<>();

            if (criteria.containsKey("PROFILE_ID")) {
                queryBuilder.append(" AND PROFILE_ID = ?");
                params.add(criteria.get("PROFILE_ID"));
            }

            if (criteria.containsKey("LOGTYPE_ID")) {
                queryBuilder.append(" AND LOGTYPE_ID = ?");
                params.add(criteria.get("LOGTYPE_ID"));
            }

            if (criteria.containsKey("DISPLAYNAME")) {
            	queryBuilder.append(" AND DISPLAYNAME = ?");
            	params.add(criteria.get("DISPLAYNAME"));
            }

            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());

            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Map<String, Object> record = new HashMap<>();
                record.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                record.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                record.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                record.put("LOG_TIMEZONE", rs.getString("LOG_TIMEZONE"));
                record.put("SOURCE", rs.getInt("SOURCE"));
                record.put("SOURCE_CONFIG", rs.getString("SOURCE_CONFIG"));
                record.put("INCLUDE_FILES", rs.getString("INCLUDE_FILES"));
                record.put("EXCLUDE_FILES", rs.getString("EXCLUDE_FILES"));
                record.put("CREATED_TIME", rs.getObject("CREATED_TIME"));

                records.add(record);
            }

        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving app logtype profile:: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return records;
    }

    /**
     * Loads the profiles whose PROFILE_ID is in logProfileIds. The IN clause gets one placeholder
     * per id, and DBQueryUtil binds the list starting at parameter 1.
     */
    public static List<Map <String, Object>> getAppLogProfileListForGivenIds(List<Long> logProfileIds){
        List<Map<String, Object>> records = new ArrayList<>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // A null logProfileIds throws here inside the try and is logged, so the method returns
            // an empty list.
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM WM_APP_LOGTYPE_PROFILE WHERE PROFILE_ID"+DBQueryUtil.getInPreparedStmt(logProfileIds.size()));

            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            DBQueryUtil.setLongListInPrepStmt(ps, logProfileIds, 1);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Map<String, Object> record = new HashMap<>();
                record.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                record.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                record.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                record.put("LOG_TIMEZONE", rs.getString("LOG_TIMEZONE"));
                record.put("SOURCE", rs.getInt("SOURCE"));
                record.put("SOURCE_CONFIG", rs.getString("SOURCE_CONFIG"));
                record.put("INCLUDE_FILES", rs.getString("INCLUDE_FILES"));
                record.put("EXCLUDE_FILES", rs.getString("EXCLUDE_FILES"));
                record.put("CREATED_TIME", rs.getObject("CREATED_TIME"));

                records.add(record);
            }

        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving app logtype profile:: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return records;
    }

    /**
     * Builds 'SET k1 = ?, k2 = ?' from the keys of data in keySet order and appends PROFILE_ID and
     * LOGTYPE_ID filters from criteria. data values are bound first and criteria values after.
     * Unlike updateAppLogtypeConfig, values are bound with plain setObject. Empty criteria update
     * every profile. Empty data leaves 'SET  WHERE', which is not valid SQL, so the failure is
     * logged and an empty result map is returned.
     */
    public static Map<String, Object> updateAppLogtypeProfile(Map<String, Object> data, Map<String, Object> criteria) {
        Map<String, Object> result = new HashMap<>();
        PreparedStatement ps = null;

        try {
            StringBuilder queryBuilder = new StringBuilder("UPDATE WM_APP_LOGTYPE_PROFILE SET ");
            List<Object> params = new ArrayList<>();

            boolean first = true;
            for (String key : data.keySet()) {
                if (!first) {
                    queryBuilder.append(", ");
                }
                queryBuilder.append(key).append(" = ?");
                params.add(data.get(key));
                first = false;
            }

            queryBuilder.append(" WHERE 1=1");

            if (criteria.containsKey("PROFILE_ID")) {
                queryBuilder.append(" AND PROFILE_ID = ?");
                params.add(criteria.get("PROFILE_ID"));
            }

            if (criteria.containsKey("LOGTYPE_ID")) {
                queryBuilder.append(" AND LOGTYPE_ID = ?");
                params.add(criteria.get("LOGTYPE_ID"));
            }

            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());

            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }

            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            result.put("success", rowsAffected >= 0);
            result.put("rowsAffected", rowsAffected);

        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error updating app logtype profile:: ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

        return result;
    }

    /**
     * Deletes only by PROFILE_ID and ignores every other key, so a map without PROFILE_ID deletes
     * every profile. Mapper rows pointing at the profile are left in place. Failures are logged
     * through AMLog.debug, unlike the other methods here.
     */
    public static void deleteAppLogtypeProfile(Map<String, Object> criteria) {
        PreparedStatement ps = null;

        try {
            StringBuilder queryBuilder = new StringBuilder("DELETE FROM WM_APP_LOGTYPE_PROFILE WHERE 1=1");
            List<Object> params = new ArrayList<>();

            if (criteria.containsKey("PROFILE_ID")) {
                queryBuilder.append(" AND PROFILE_ID = ?");
                params.add(criteria.get("PROFILE_ID"));
            }

            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());

            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }

            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {
            AMLog.debug("Error deleting app logtype config:: ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Reads PROFILE_ID, MONITOR_ID and LOG_TIMEZONE from WM_LOGPROFILE_MONITOR_CONFIG. Each row
     * overwrites the previous map, so only the last row is returned. null means no match or an
     * error.
     */
    public static Map<String, Object> getLogprofileMonitorConfig(Map<String, Object> criteria) {
        Map<String, Object> result = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM WM_LOGPROFILE_MONITOR_CONFIG WHERE 1=1");
            List<Object> params = new ArrayList<>();

            if (criteria.containsKey("PROFILE_ID")) {
                queryBuilder.append(" AND PROFILE_ID = ?");
                params.add(criteria.get("PROFILE_ID"));
            }

            if (criteria.containsKey("MONITOR_ID")) {
                queryBuilder.append(" AND MONITOR_ID = ?");
                params.add(criteria.get("MONITOR_ID"));
            }

            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                result = new HashMap<>();
                result.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                result.put("MONITOR_ID", rs.getLong("MONITOR_ID"));
                result.put("LOG_TIMEZONE", rs.getString("LOG_TIMEZONE"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving logprofile monitor config: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return result;
    }

    // Enum for different types of criteria operators
    public enum CriteriaOperator {
        /**
         * Each constant holds the SQL text that buildWhereClause writes after the column. IS_NULL
         * and IS_NOT_NULL take no value, and IN and NOT_IN expect a List. BETWEEN writes its own
         * text with two values.
         */
        EQUALS("="),
        NOT_EQUALS("!="),
        GREATER_THAN(">"),
        LESS_THAN("<"),
        GREATER_THAN_EQUALS(">="),
        LESS_THAN_EQUALS("<="),
        LIKE("LIKE"),
        NOT_LIKE("NOT LIKE"),
        IN("IN"),
        NOT_IN("NOT IN"),
        IS_NULL("IS NULL"),
        IS_NOT_NULL("IS NOT NULL"),
        BETWEEN("BETWEEN");

        private final String operator;

        CriteriaOperator(String operator) {
            this.operator = operator;
        }

        public String getOperator() {
            return operator;
        }
    }

    // Class to represent a single criteria condition
    public static class QueryCriteria {
        /**
         * column is written into the SQL text as given, not bound, so it must be a real column
         * name. value and secondValue are the parts that get bound.
         */
        private String column;
        private CriteriaOperator operator;
        private Object value;
        private Object secondValue; // For BETWEEN operator

        public QueryCriteria(String column, CriteriaOperator operator, Object value) {
            this.column = column;
            this.operator = operator;
            this.value = value;
        }

        /**
         * Four-argument form for BETWEEN. The three-argument form leaves secondValue null, and
         * BETWEEN would then bind null as its upper bound.
         */
        public QueryCriteria(String column, CriteriaOperator operator, Object value, Object secondValue) {
            this.column = column;
            this.operator = operator;
            this.value = value;
            this.secondValue = secondValue;
        }

        // Getters
        public String getColumn() { return column; }
        public CriteriaOperator getOperator() { return operator; }
        public Object getValue() { return value; }
        public Object getSecondValue() { return secondValue; }
    }

    // Helper method to build WHERE clause from criteria list
    public static String buildWhereClause(List<QueryCriteria> criteriaList, List<Object> params) {
        // Returns ' WHERE ' followed by the conditions joined with AND, and appends each bound
        // value to params in placeholder order. Null or empty input returns an empty string and
        // adds nothing, so the caller's query covers all rows. Example: [STATE EQUALS 'x', ID IN
        // [1, 2]] gives ' WHERE STATE = ? AND ID IN (?, ?)' with params ['x', 1, 2].
        if (criteriaList == null || criteriaList.isEmpty()) {
            return "";
        }

        StringBuilder whereClause = new StringBuilder(" WHERE ");
        boolean first = true;

        for (QueryCriteria criteria : criteriaList) {
            if (!first) {
                whereClause.append(" AND ");
            }

            whereClause.append(criteria.getColumn()).append(" ");

            switch (criteria.getOperator()) {
                case IS_NULL:
                case IS_NOT_NULL:
                    whereClause.append(criteria.getOperator().getOperator());
                    break;
                case IN:
                case NOT_IN:
                    whereClause.append(criteria.getOperator().getOperator()).append(" (");
                    // A value that is not a List, or an empty List, adds no placeholder and no
                    // parameter, leaving the parentheses empty.
                    if (criteria.getValue() instanceof List<?>) {
                        List<?> values = (List<?>) criteria.getValue();
                        for (int i = 0; i < values.size(); i++) {
                            if (i > 0) {
                                whereClause.append(", ");
                            }
                            whereClause.append("?");
                            params.add(values.get(i));
                        }
                    }
                    whereClause.append(")");
                    break;
                case BETWEEN:
                    // The BETWEEN text is written literally, so the operator string stored on the
                    // enum is not used. value is bound as the lower bound and secondValue as the
                    // upper, in that order.
                    whereClause.append("BETWEEN ? AND ?");
                    params.add(criteria.getValue());
                    params.add(criteria.getSecondValue());
                    break;
                default:
                    whereClause.append(criteria.getOperator().getOperator()).append(" ?");
                    params.add(criteria.getValue());
                    break;
            }

            first = false;
        }

        return whereClause.toString();
    }

    // Enhanced generic method with criteria list
    public static Map<String, Object> getAppLogtypeConfigAdvanced(List<QueryCriteria> criteriaList) {
        // Applies buildWhereClause to WM_APP_LOGTYPE_CONFIG and maps only the first row, using the
        // same keys as getAppLogtypeConfig. An empty criteria list reads the whole table and still
        // returns only its first row. null means no row or an error.
        Map<String, Object> record = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM WM_APP_LOGTYPE_CONFIG");
            List<Object> params = new ArrayList<>();

            String whereClause = buildWhereClause(criteriaList, params);
            queryBuilder.append(whereClause);

            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());

            // Set parameters
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                record = new HashMap<>();
                record.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                record.put("LOGTYPE", rs.getString("LOGTYPE"));
                record.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                record.put("DESCRIPTION", rs.getString("DESCRIPTION"));
                record.put("LOG_PATTERN", rs.getString("LOG_PATTERN"));
                record.put("LOG_REGEX", rs.getString("LOG_REGEX"));
                record.put("SAMPLE_LOG", rs.getString("SAMPLE_LOG"));
                record.put("CREATED_TIME", rs.getObject("CREATED_TIME"));
                record.put("DELETED_TIME", rs.getObject("DELETED_TIME"));
                record.put("AUTO_DISCOVERY", rs.getBoolean("AUTO_DISCOVERY"));
                record.put("INTERNAL", rs.getBoolean("INTERNAL"));
                record.put("UNICODE", rs.getBoolean("UNICODE"));
                record.put("API_UPLOAD", rs.getBoolean("API_UPLOAD"));
                record.put("SEARCH_DAYS", rs.getInt("SEARCH_DAYS"));
                record.put("STORAGE_DAYS", rs.getObject("STORAGE_DAYS"));
                record.put("FIELD_CONFIG", rs.getString("FIELD_CONFIG"));
                record.put("MAX_UPLOAD_LIMIT", rs.getObject("MAX_UPLOAD_LIMIT"));
                record.put("LOGTYPE_CONFIG", rs.getString("LOGTYPE_CONFIG"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving app logtype config with advanced criteria: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return record;
    }


   /**
    * Expands each group into its children through ParentChildRelationalUtil.getAllChildMapper. For
    * every child that DBUtil.isAgent accepts, it adds a URLID map with MONITORTYPE always
    * 'SERVER'. Results are not de-duplicated, so a monitor under two requested groups appears
    * twice. Null or empty input returns an empty list, and a non-numeric child id throws
    * NumberFormatException to the caller.
    */
   public static List<Map<String, Object>> getGroupActiveMonitorsQuery(List<Long> monitorGroupIds) throws Exception{
    	List<Map<String, Object>> results = new ArrayList<>();
        if(monitorGroupIds == null || monitorGroupIds.size() == 0){
           return  results;
        }
        for (Object groupIdObj : monitorGroupIds) {
            // Each element is converted through toString and parsed, so the loop also copes with
            // elements that are not Long at runtime.
            Long groupId = Long.parseLong(groupIdObj.toString());
            Vector<String> monitorGroupList = new Vector<String>();
            ParentChildRelationalUtil.getAllChildMapper(monitorGroupList, String.valueOf(groupId));
            if (monitorGroupList != null && !monitorGroupList.isEmpty()) {
                for (String monitorId : monitorGroupList) {
                    // Blank entries are dropped before DBUtil.isAgent is called, and parsing
                    // happens only for accepted ids, so children that are not agents are never
                    // parsed.
                    if (monitorId != null && !monitorId.trim().isEmpty() && DBUtil.isAgent(monitorId)) {
                        Map<String, Object> monitorData = new HashMap<>();
                        monitorData.put("URLID", Long.parseLong(monitorId));
                        monitorData.put("MONITORTYPE", "SERVER");
                        results.add(monitorData);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Returns MONITORID as the agent key, VERSION as text, an empty TIMEZONE and LOGS_ENABLED true
     * for the agent ServerAgentUtil finds. An unknown agent or an error gives an empty map, never
     * null.
     */
    public static Map<String, Object> getApplogAgentData(Long monitorId) {
        Map<String, Object> data = new HashMap<>();
        try {
            AgentInfo agent = ServerAgentUtil.getAgentInfo(monitorId);
            if (agent != null) {
                data.put("MONITORID", agent.getAgentKey());
                data.put("VERSION", String.valueOf(agent.getVersion()));
                data.put("TIMEZONE", "");
                data.put("LOGS_ENABLED", true);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving applog agent data by ID: " + monitorId + ": ", e);
        }
        return data;

    }

    /**
     * Returns the same fields as getApplogAgentData for every agent, except that VERSION is stored
     * as getVersion returns it rather than as a String, so consumers of both methods must accept
     * either form. After an error, the entries built so far are returned.
     */
    public static List<Map<String, Object>> getApplogAgentDataList() {
        List<Map<String, Object>> data = new ArrayList<>();
        try {
            List<AgentInfo> agentList = ServerAgentUtil.getAllAgentInfo();
            for (AgentInfo agent : agentList) {
                Map<String, Object> agentData = new HashMap<>();
                agentData.put("MONITORID", agent.getAgentKey());
                agentData.put("VERSION", agent.getVersion());
                agentData.put("TIMEZONE", String.valueOf(""));
                agentData.put("LOGS_ENABLED", true);
                data.add(agentData);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving applog agent data list: ", e);
        }
        return data;
    }

    /**
     * Joins profiles to mapper rows that have RESOURCE_TYPE '2', the value
     * reconcileScopeProfilesForMonitor writes for a single monitor, and a RESOURCE_ID in
     * monitorIds. A profile mapped to several of the ids appears once per mapping. monitorIds is
     * read before the try block, so null throws to the caller.
     */
    public static List<Map<String, Object>> getLogProfilesByMonitorIds(List<Long> monitorIds) {
        String sqlQuery = "SELECT p.* "
                + "FROM WM_APP_LOGTYPE_PROFILE p "
                + "INNER JOIN WM_APPLOG_PROFILE_MAPPER m ON p.PROFILE_ID = m.PROFILE_ID "
                + "WHERE m.RESOURCE_TYPE = '2' "
                + "AND m.RESOURCE_ID " + DBQueryUtil.getInPreparedStmt(monitorIds.size());

        List<Map<String, Object>> profiles = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            // Ids are bound in list order, matching the placeholders getInPreparedStmt produced
            // for the same size.
            for (int i = 0; i < monitorIds.size(); i++) {
                ps.setLong(i + 1, monitorIds.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Map<String, Object> profile = new HashMap<>();
                profile.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                profile.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                profile.put("PROFILE_NAME", rs.getString("PROFILE_NAME"));
                profile.put("DESCRIPTION", rs.getString("DESCRIPTION"));
                profile.put("CREATED_TIME", rs.getObject("CREATED_TIME"));
                profiles.add(profile);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving log profiles by monitor IDs: " + monitorIds + ": ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return profiles;
    }

    /**
     * Same pattern as getLogProfilesByMonitorIds, but for mapper rows with RESOURCE_TYPE '1', and
     * the resource must also exist in AM_MANAGEDOBJECT. Only the given ids are matched; their
     * parent groups are not searched. A null list throws before the try block.
     */
    public static List<Map<String, Object>> getLogProfilesByMonitorGroupIds(List<Long> monitorGroupIds){
        String sqlQuery=" SELECT p.* FROM WM_APP_LOGTYPE_PROFILE p INNER JOIN WM_APPLOG_PROFILE_MAPPER m  ON p.PROFILE_ID = m.PROFILE_ID INNER JOIN AM_MANAGEDOBJECT am ON am.RESOURCEID = m.RESOURCE_ID WHERE am.RESOURCEID "+ DBQueryUtil.getInPreparedStmt(monitorGroupIds.size())+" AND m.RESOURCE_TYPE ='1' ";
        List<Map<String, Object>> profiles = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            for (int i = 0; i < monitorGroupIds.size(); i++) {
                ps.setLong(i + 1, monitorGroupIds.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                Map<String, Object> profile = new HashMap<>();
                profile.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                profile.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                profile.put("PROFILE_NAME", rs.getString("PROFILE_NAME"));
                profile.put("DESCRIPTION", rs.getString("DESCRIPTION"));
                profile.put("CREATED_TIME", rs.getObject("CREATED_TIME"));
                profiles.add(profile);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving log profiles by monitor IDs: " + monitorGroupIds + ": ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return profiles;
    }

    /**
     * The inner join keeps only profiles whose LOGTYPE_ID has a WM_APP_LOGTYPE_CONFIG row.
     */
    public static List<Map<String,Object>> getLogProfilesWithLogType(List<Long> profileIds){

        String sqlQuery = "SELECT p.* FROM WM_APP_LOGTYPE_PROFILE p INNER JOIN WM_APP_LOGTYPE_CONFIG c ON p.LOGTYPE_ID = c.LOGTYPE_ID ";
        // The same guard decides both the placeholder count and the binding loop further down, so
        // they stay in step. Null or empty input drops the WHERE clause and returns every joined
        // profile.
        if(profileIds != null && !profileIds.isEmpty()){
            sqlQuery += " WHERE p.PROFILE_ID "+DBQueryUtil.getInPreparedStmt(profileIds.size());
        }

        List<Map<String, Object>> profiles = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            if(profileIds != null && !profileIds.isEmpty()){
                for (int i = 0; i < profileIds.size(); i++) {
                    ps.setLong(i + 1, profileIds.get(i));
                }
            }
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                Map<String, Object> profile = new HashMap<>();
                profile.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                profile.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                profile.put("PROFILE_NAME", rs.getString("PROFILE_NAME"));
                profile.put("DESCRIPTION", rs.getString("DESCRIPTION"));
                profile.put("CREATED_TIME", rs.getObject("CREATED_TIME"));
                profiles.add(profile);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving log profiles with log type: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return profiles;
    }

    /**
     * Filters WM_DFS_FILE_DETAILS by any of its five columns and copies every row into one map, so
     * with several matches the last row's values remain. No match returns an empty map rather than
     * null, so callers should test isEmpty.
     */
    public static Map<String, Object> getDfsFileDetails(Map<String, Object> criteria){
        Map<String, Object> record = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder queryBuilder = new StringBuilder("SELECT DFS_ID, BLOCKID, FILENAME, FILE_TYPE, CHECKSUM FROM WM_DFS_FILE_DETAILS WHERE 1=1");
            List<Object> params = new ArrayList<>();
            if (criteria.containsKey("DFS_ID")) {
                queryBuilder.append(" AND DFS_ID = ?");
                params.add(criteria.get("DFS_ID"));
            }
            if (criteria.containsKey("BLOCKID")) {
                queryBuilder.append(" AND BLOCKID = ?");
                params.add(criteria.get("BLOCKID"));
            }
            if (criteria.containsKey("FILENAME")) {
                queryBuilder.append(" AND FILENAME = ?");
                params.add(criteria.get("FILENAME"));
            }
            if (criteria.containsKey("FILE_TYPE")) {
                queryBuilder.append(" AND FILE_TYPE = ?");
                params.add(criteria.get("FILE_TYPE"));
            }
            if (criteria.containsKey("CHECKSUM")) {
                queryBuilder.append(" AND CHECKSUM = ?");
                params.add(criteria.get("CHECKSUM"));
            }
            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                record.put("DFS_ID", rs.getLong("DFS_ID"));
                record.put("BLOCKID", rs.getString("BLOCKID"));
                record.put("FILENAME", rs.getString("FILENAME"));
                record.put("FILE_TYPE", rs.getString("FILE_TYPE"));
                record.put("CHECKSUM", rs.getString("CHECKSUM"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error creating applog profile mapper", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return record;
    }

    /**
     * Returns true when the delete statement ran, whether or not it removed a row, and false for
     * empty criteria or any exception. A non-empty map containing only unrecognised keys still
     * produces 'WHERE 1=1' and deletes every row.
     */
    public static boolean deleteDfsFileDetails(Map<String, Object> criteria) {
        PreparedStatement ps = null;
        try {
            // Checked first so that an empty map cannot become an unfiltered delete. A null map
            // throws here, is logged, and returns false.
            if (criteria.isEmpty()) {
                return false;
            }
            StringBuilder queryBuilder = new StringBuilder("DELETE FROM WM_DFS_FILE_DETAILS WHERE 1=1");
            List<Object> params = new ArrayList<>();
            if (criteria.containsKey("DFS_ID")) {
                queryBuilder.append(" AND DFS_ID = ?");
                params.add(criteria.get("DFS_ID"));
            }
            if (criteria.containsKey("BLOCKID")) {
                queryBuilder.append(" AND BLOCKID = ?");
                params.add(criteria.get("BLOCKID"));
            }
            if (criteria.containsKey("FILENAME")) {
                queryBuilder.append(" AND FILENAME = ?");
                params.add(criteria.get("FILENAME"));
            }
            if (criteria.containsKey("FILE_TYPE")) {
                queryBuilder.append(" AND FILE_TYPE = ?");
                params.add(criteria.get("FILE_TYPE"));
            }
            if (criteria.containsKey("CHECKSUM")) {
                queryBuilder.append(" AND CHECKSUM = ?");
                params.add(criteria.get("CHECKSUM"));
            }
            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error deleting DFS file details: ", e);
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }

    /**
     * Lists every mapping whose resource type is not 'HAI'. URLID and MONITOR_KEY both hold the
     * resource id, as a number and as text, and MONITORTYPE is AM_MANAGEDOBJECT.TYPE.
     * RESOURCE_TYPE is read as a String here, whereas getApplogProfileMapper returns it as an
     * Integer.
     */
    public static List<Map<String, Object>> getLogProfilesMonitorList() {
        String sqlQuery = "SELECT p.PROFILE_ID, p.LOGTYPE_ID, m.RESOURCE_ID, m.RESOURCE_TYPE, u.TYPE, u.DISPLAYNAME " +
                "FROM WM_APPLOG_PROFILE_MAPPER m " +
                "INNER JOIN WM_APP_LOGTYPE_PROFILE p ON m.PROFILE_ID = p.PROFILE_ID " +
                "INNER JOIN AM_MANAGEDOBJECT u ON m.RESOURCE_ID = u.RESOURCEID where u.TYPE!='HAI'";

        List<Map<String, Object>> profiles = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            rs = AMConnectionPool.executeQueryStmt(sqlQuery);
            while (rs.next()) {
                Map<String, Object> profile = new HashMap<>();
                profile.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                profile.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                profile.put("URLID", rs.getLong("RESOURCE_ID"));
                profile.put("RESOURCE_TYPE", rs.getString("RESOURCE_TYPE"));
                profile.put("MONITORTYPE", rs.getString("TYPE"));
                profile.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                profile.put("MONITOR_KEY", String.valueOf(rs.getLong("RESOURCE_ID")));

                profiles.add(profile);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving log profiles: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return profiles;
    }

    /**
     * Lists mappings whose resource type is 'HAI'. The LEFT JOIN keeps a row even when no agent
     * has that resource id as AGENTKEY; URLID is then SQL NULL and getLong reads it as 0.
     * MONITORTYPE is the constant 'SERVER' written into the query.
     */
    public static List<Map<String, Object>> getLogProfilesGroupMonitorList() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Map<String, Object>> monitorList = new ArrayList<>();
        String sqlQuery = "SELECT m.PROFILE_ID, m.RESOURCE_ID, m.RESOURCE_TYPE, g.DISPLAYNAME, a.AGENTKEY AS URLID, 'SERVER' AS MONITORTYPE " +
                "FROM WM_APPLOG_PROFILE_MAPPER m " +
                "INNER JOIN AM_MANAGEDOBJECT g ON m.RESOURCE_ID = g.RESOURCEID " +
                "LEFT JOIN AM_SERVER_AGENT_INFO a ON a.AGENTKEY = g.RESOURCEID " +
                "WHERE g.TYPE = 'HAI'";
        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                Map<String, Object> monitor = new HashMap<>();
                monitor.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                monitor.put("RESOURCE_ID", rs.getLong("RESOURCE_ID"));
                monitor.put("RESOURCE_TYPE", rs.getString("RESOURCE_TYPE"));
                monitor.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                monitor.put("URLID", rs.getLong("URLID"));
                monitor.put("MONITORTYPE", rs.getString("MONITORTYPE"));
                monitorList.add(monitor);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving log profiles for group monitors: ", e);}
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorList;
    }

    /**
     * Returns the non-'HAI' resources mapped directly to one profile, ordered by RESOURCEID. A
     * null profileId fails when it is unboxed into setLong inside the try, so the failure is
     * logged and an empty list returned.
     */
    public static List<Map<String, Object>> getMonitorsListByLogProfileId(Long profileId) {
        List<Map<String, Object>> monitorList = new ArrayList<>();
        String sqlQuery = "SELECT am.RESOURCEID ," +
                " am.TYPE ," +
                "am.DISPLAYNAME FROM WM_APPLOG_PROFILE_MAPPER pm INNER JOIN AM_MANAGEDOBJECT am ON pm.RESOURCE_ID = am.RESOURCEID" +
                " WHERE pm.PROFILE_ID = ? AND am.TYPE != 'HAI' ORDER BY am.RESOURCEID";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            ps.setLong(1, profileId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Map<String, Object> monitor = new HashMap<>();
                monitor.put("URLID", rs.getLong("RESOURCEID"));
                monitor.put("MONITORTYPE", rs.getString("TYPE"));
                monitor.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                // Holds the same id as URLID, read as text.
                monitor.put("MONITOR_KEY", rs.getString("RESOURCEID"));

                monitorList.add(monitor);
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving monitors list by log profile ID: " + profileId + ": ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorList;
    }

    /**
     * For each 'HAI' resource mapped to the profile, expands its children with getAllChildMapper
     * and reports the children that have an AM_SERVER_AGENT_INFO row. A monitor reached through
     * two mapped groups is listed twice. Every child entry must parse as a long; otherwise the
     * error is logged and the rows collected so far are returned.
     */
    public static List<Map<String, Object>> getMonitorsListByLogProfileIDMappedByGroup(Long profileId) {
        List<Map<String, Object>> monitorList = new ArrayList<>();
        String sqlQuery = "SELECT am.RESOURCEID , am.TYPE ,am.DISPLAYNAME  " +
                "FROM WM_APPLOG_PROFILE_MAPPER pm " +
                "INNER JOIN AM_MANAGEDOBJECT am ON am.RESOURCEID = pm.RESOURCE_ID " +
                " WHERE pm.PROFILE_ID = ? AND am.TYPE = 'HAI'";
        PreparedStatement ps = null;
        ResultSet rs = null;
        ResultSet agentRs = null;
        PreparedStatement agentPs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            ps.setLong(1, profileId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Long monitorGroup = rs.getLong("RESOURCEID");
                Vector<String> monitorsList = new Vector<String>();
                // The entries placed in the vector are later parsed and bound as AGENTKEY values.
                // When the vector is empty, no agent query runs for this group.
                ParentChildRelationalUtil.getAllChildMapper(monitorsList, String.valueOf(monitorGroup));

                // Fetch subgroup Monitors
                if(monitorsList != null && !monitorsList.isEmpty()){
                    String getAgentMonitors = "select AGENTKEY,g.TYPE,g.DISPLAYNAME from AM_SERVER_AGENT_INFO Agent INNER JOIN AM_MANAGEDOBJECT g  " +
                            "ON Agent.AGENTKEY = g.RESOURCEID " +
                            "where Agent.AGENTKEY "+ DBQueryUtil.getInPreparedStmt(monitorsList.size());
                    agentPs = AMConnectionPool.getPreparedStatement(getAgentMonitors);
                    for (int i = 0; i < monitorsList.size(); i++) {
                        agentPs.setLong(i + 1, Long.parseLong(monitorsList.get(i)));
                    }
                    agentRs = AMConnectionPool.executeQuery(agentPs);
                    while (agentRs.next()) {
                        Map<String, Object> monitor = new HashMap<>();
                        // Each row added for this group carries the matching agent's own ID,
                        // type and name.
                        monitor.put("URLID", agentRs.getLong("AGENTKEY"));
                        monitor.put("MONITORTYPE", agentRs.getString("TYPE"));
                        monitor.put("DISPLAYNAME", agentRs.getString("DISPLAYNAME"));
                        // MONITOR_KEY is a Long here, whereas getMonitorsListByLogProfileId stores
                        // it as a String.
                        monitor.put("MONITOR_KEY", agentRs.getLong("AGENTKEY"));

                        monitorList.add(monitor);
                    }
                    // Closed inside the loop, so each group's statement is released before the
                    // next one is prepared. The finally closes the last pair again, which also
                    // covers an exception thrown partway through a group.
                    AMConnectionPool.closeResultSetandPrepStmt(agentRs, agentPs);
                }

            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving monitors list by log profile ID mapped by group: " + profileId + ": ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closeResultSetandPrepStmt(agentRs, agentPs);
        }
        return monitorList;
    }


    /**
     * Returns details only when the resource has an AM_SERVER_AGENT_INFO row and an AM_HOSTINFO
     * row with ISAGENT=1. Otherwise it logs that nothing was found and returns null, and errors
     * also return null. The TYPE key is always the Long 0 and is separate from MONITORTYPE.
     */
    public static Map<String, Object> getMonitorDetailsById(Long monitorId) {
        Map<String, Object> monitorDetails = null;
        String query = "SELECT mo.RESOURCEID as RESOURCEID, mo.TYPE, DISPLAYNAME FROM AM_MANAGEDOBJECT mo " +
                "INNER JOIN AM_SERVER_AGENT_INFO info ON mo.RESOURCEID = info.AGENTKEY  " +
                "INNER JOIN AM_HOSTINFO host on mo.RESOURCEID = host.RESOURCEID " +
                " WHERE mo.RESOURCEID = ? and host.ISAGENT=1";
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, monitorId);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                monitorDetails = new HashMap<>();
                monitorDetails.put("URLID", rs.getLong("RESOURCEID"));
                monitorDetails.put("MONITORTYPE", rs.getString("TYPE"));
                monitorDetails.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                monitorDetails.put("TYPE", 0L);
            } else {
                AMLog.logApplogAgent("ApplogDBUtil :: getMonitorDetailsById :: No monitor found with ID: " + monitorId);
            }

        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving monitor details by ID: " + monitorId + ": ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return monitorDetails;
    }

    /**
     * Lists resources that have an installed APPLOGS_FSAGENT subagent, using the lower-case keys
     * monitor_id, type and display_name rather than the upper-case keys used elsewhere here. A
     * resource with several matching subagent rows appears once per row, since the join produces
     * one row per match.
     */
    public static List<Map> getMonitorList() {
        List<Map> monitorList = new ArrayList<>();
        String query = "SELECT RESOURCEID, mo.TYPE, DISPLAYNAME FROM AM_MANAGEDOBJECT mo " +
                "INNER JOIN am_server_subagents subagent ON mo.RESOURCEID = subagent.PARENTID " +
                "WHERE subagent.TYPE = 'APPLOGS_FSAGENT' AND STATE = 'INSTALLED'";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Map<String, Object> monitor = new HashMap<>();
                monitor.put("monitor_id", rs.getLong("RESOURCEID"));
                monitor.put("type", rs.getString("TYPE"));
                monitor.put("display_name", rs.getString("DISPLAYNAME"));
                monitorList.add(monitor);
            }


        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving monitor list: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorList;
    }


    /**
     * Resolve the actual monitor IDs that fall under a target scope, by joining
     * AM_SERVER_AGENT_INFO (RESOURCE_TYPE platform metadata) with am_server_subagents
     * (state-tracked applog subagent registration).
     */
    public static List<Long> resolveMonitorsForScope(String scope) throws Exception {
        // A null scope returns an empty list. An unrecognised scope is logged and also returns an
        // empty list, before any query runs. ALL adds no platform filter, WINDOWS matches any
        // RESOURCE_TYPE starting with 'Windows', and LINUX requires exactly 'Linux'. Database
        // errors are not caught and reach the caller.
        List<Long> monitorIds = new ArrayList<>();
        if (scope == null) {
            return monitorIds;
        }
        StringBuilder query = new StringBuilder();
        query.append("SELECT mo.RESOURCEID FROM AM_MANAGEDOBJECT mo ");
        query.append("INNER JOIN AM_SERVER_AGENT_INFO i ON i.AGENTKEY = mo.RESOURCEID ");
        // The subagent type and state placeholders sit in this join, before the WHERE. The
        // platform filters appended below use literals, so the parameter indexes stay 1 and 2 in
        // every case.
        query.append("INNER JOIN am_server_subagents s ON s.PARENTID = mo.RESOURCEID AND s.TYPE = ? AND s.STATE = ? ");
        query.append("WHERE 1=1 ");
        if (TARGET_SCOPE_WINDOWS.equals(scope)) {
            query.append("AND i.RESOURCE_TYPE LIKE 'Windows%'");
        } else if (TARGET_SCOPE_LINUX.equals(scope)) {
            query.append("AND i.RESOURCE_TYPE = 'Linux'");
        } else if (!TARGET_SCOPE_ALL.equals(scope)) {
            // null is passed as the exception argument, so only the message is logged.
            AMLog.logApplogAgentErr("resolveMonitorsForScope :: unknown scope: " + scope, null);
            return monitorIds;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setString(1, APPLOGS_SUBAGENT_TYPE);
            ps.setString(2, SUBAGENT_STATE_INSTALLED);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                monitorIds.add(rs.getLong("RESOURCEID"));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorIds;
    }

    /**
     * Fetch TARGET_SCOPE (nullable) for a batch of profile IDs. Returns profileId -> scope.
     */
    public static Map<Long, String> getProfileTargetScopes(List<Long> profileIds) throws Exception {
        // Rows with a null TARGET_SCOPE are filtered out in SQL, so an id missing from the map
        // means either no scope or no such profile. Null or empty input returns an empty map
        // without running a query, and errors propagate.
        Map<Long, String> scopes = new HashMap<>();
        if (profileIds == null || profileIds.isEmpty()) {
            return scopes;
        }
        String query = "SELECT PROFILE_ID, TARGET_SCOPE FROM WM_APP_LOGTYPE_PROFILE " +
                "WHERE TARGET_SCOPE IS NOT NULL AND PROFILE_ID " + DBQueryUtil.getInPreparedStmt(profileIds.size());
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            DBQueryUtil.setLongListInPrepStmt(ps, profileIds, 1);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                scopes.put(rs.getLong("PROFILE_ID"), rs.getString("TARGET_SCOPE"));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return scopes;
    }

    /**
     * Update a profile's TARGET_SCOPE. Pass null to clear it.
     */
    public static int updateProfileTargetScope(long profileId, String scope) throws Exception {
        // Returns the count from executeUpdateStmt, where 0 means no profile has that id. The
        // string is not checked against the TARGET_SCOPE constants, so any text is stored, but the
        // scope SQL in this class matches only 'ALL', 'WINDOWS' and 'LINUX'.
        String query = "UPDATE WM_APP_LOGTYPE_PROFILE SET TARGET_SCOPE = ? WHERE PROFILE_ID = ?";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // A null scope clears the column. The profile then drops out of scope matching, while
            // its direct mapper rows still apply.
            if (scope == null) {
                ps.setNull(1, java.sql.Types.VARCHAR);
            } else {
                ps.setString(1, scope);
            }
            ps.setLong(2, profileId);
            return AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Given a monitor, find all scope-defined profiles whose scope matches the
     * monitor's platform and that aren't already attached to the monitor, and
     * create the missing WM_APPLOG_PROFILE_MAPPER rows.
     *
     * The monitor must have the APPLOGS_FSAGENT subagent in INSTALLED state.
     * No-op if no scope profile matches it.
     */
    public static void reconcileScopeProfilesForMonitor(long monitorId) {
        // First step: collect every scoped profile whose EXISTS subquery matches this monitor. A
        // match needs an AM_SERVER_AGENT_INFO row, an installed APPLOGS_FSAGENT subagent, and a
        // platform that satisfies the profile's scope. A failure in this step is logged and the
        // method returns without inserting anything.
        List<Long> matchingProfileIds = new ArrayList<>();
        String query = "SELECT PROFILE_ID FROM WM_APP_LOGTYPE_PROFILE p " +
                "WHERE p.TARGET_SCOPE IS NOT NULL AND EXISTS (" +
                "SELECT 1 FROM AM_MANAGEDOBJECT mo " +
                "INNER JOIN AM_SERVER_AGENT_INFO i ON i.AGENTKEY = mo.RESOURCEID " +
                "INNER JOIN am_server_subagents s ON s.PARENTID = mo.RESOURCEID AND s.TYPE = ? AND s.STATE = ? " +
                "WHERE mo.RESOURCEID = ? AND (" +
                "p.TARGET_SCOPE = 'ALL' " +
                "OR (p.TARGET_SCOPE = 'WINDOWS' AND i.RESOURCE_TYPE LIKE 'Windows%') " +
                "OR (p.TARGET_SCOPE = 'LINUX' AND i.RESOURCE_TYPE = 'Linux')" +
                "))";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, APPLOGS_SUBAGENT_TYPE);
            ps.setString(2, SUBAGENT_STATE_INSTALLED);
            ps.setLong(3, monitorId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                matchingProfileIds.add(rs.getLong("PROFILE_ID"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error resolving scope profiles for monitor: " + monitorId, e);
            return;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // With no matching scoped profile there is nothing to insert, so the mapper lookup is
        // skipped.
        if (matchingProfileIds.isEmpty()) {
            return;
        }
        // Filter out mappings that already exist
        Map<String, Object> existingCriteria = new HashMap<>();
        // Existing rows are fetched by RESOURCE_ID alone, whatever their RESOURCE_TYPE, so a
        // profile already mapped to this id under any type is skipped. For example, matches {10,
        // 11} with an existing row for 10 insert only profile 11.
        existingCriteria.put("RESOURCE_ID", monitorId);
        List<Map<String, Object>> existingRows = getApplogProfileMapper(existingCriteria);
        Set<Long> alreadyMapped = new HashSet<>();
        // getApplogProfileMapper returns PROFILE_ID as a Long, so the cast holds and set lookups
        // compare by value against the Long ids collected from the first query.
        for (Map<String, Object> row : existingRows) {
            alreadyMapped.add((Long) row.get("PROFILE_ID"));
        }
        List<Map<String, Object>> toInsert = new ArrayList<>();
        for (Long profileId : matchingProfileIds) {
            if (!alreadyMapped.contains(profileId)) {
                Map<String, Object> row = new HashMap<>();
                row.put("PROFILE_ID", profileId);
                row.put("RESOURCE_ID", monitorId);
                // The value 2 is what getProfilesForMonitor and getLogProfilesByMonitorIds filter
                // on for direct mappings.
                row.put("RESOURCE_TYPE", 2);
                toInsert.add(row);
            }
        }
        // Insert failures are logged inside insertBulkDataForApplogProfileMapper, so a failure
        // here reaches the caller only as a log entry.
        if (!toInsert.isEmpty()) {
            insertBulkDataForApplogProfileMapper(toInsert);
        }
    }

    /**
     * Returns the parent groups of groupId as Longs through
     * ParentChildRelationalUtil.getParentMGs, skipping blank entries. Null or 0 returns null,
     * while a group with no parents returns an empty list, so callers must handle both. A
     * non-numeric entry throws NumberFormatException to the caller.
     */
    public static List<Long> getMonitorGroupIds(Long groupId) {
        if (groupId == null || groupId == 0L) {
            return null;
        }
        Vector<String> monitorGroupList = new Vector<String>();
        ParentChildRelationalUtil.getParentMGs(monitorGroupList, String.valueOf(groupId));
        List<Long> monitorGroupIds = new ArrayList<>();
        if (monitorGroupList != null && !monitorGroupList.isEmpty()) {
            for (String monitorId : monitorGroupList) {
                if (monitorId != null && !monitorId.trim().isEmpty()) {
                    monitorGroupIds.add(Long.parseLong(monitorId));
                }
            }
        }
        return monitorGroupIds;
    }

    /**
     * Returns a profile when it is mapped directly to monitorid with RESOURCE_TYPE 2, or when its
     * TARGET_SCOPE matches the monitor's platform in AM_SERVER_AGENT_INFO. The EXISTS tests only
     * filter profile rows, so a profile meeting both conditions appears once. Unlike
     * reconcileScopeProfilesForMonitor, the scope branch does not require an installed subagent.
     * An optional logTypeIds list narrows the result.
     */
    public static List<Map<String, Object>> getProfilesForMonitor(Long monitorid, List<Long> logTypeIds){
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Map<String, Object>> profiles = new ArrayList<>();

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT p.* ");
            sql.append("FROM WM_APP_LOGTYPE_PROFILE p ");
            // Opens the OR group. Its two closing parentheses are appended after the scope
            // subquery.
            sql.append("WHERE (");
            // Direct PROFILE_RESOURCE mapping
            sql.append("EXISTS (SELECT 1 FROM WM_APPLOG_PROFILE_MAPPER m WHERE m.PROFILE_ID = p.PROFILE_ID AND m.RESOURCE_ID = ? AND m.RESOURCE_TYPE = ?) ");
            // Scope-based profiles whose TARGET_SCOPE matches the monitor's platform
            // (RESOURCE_TYPE in AM_SERVER_AGENT_INFO).
            sql.append("OR EXISTS (SELECT 1 FROM AM_MANAGEDOBJECT mo ");
            sql.append("INNER JOIN AM_SERVER_AGENT_INFO i ON i.AGENTKEY = mo.RESOURCEID ");
            sql.append("WHERE mo.RESOURCEID = ? ");
            sql.append("AND (p.TARGET_SCOPE = 'ALL' ");
            sql.append("OR (p.TARGET_SCOPE = 'WINDOWS' AND i.RESOURCE_TYPE LIKE 'Windows%') ");
            sql.append("OR (p.TARGET_SCOPE = 'LINUX' AND i.RESOURCE_TYPE = 'Linux'))");
            sql.append(")");
            sql.append(")");

            // Parameters follow placeholder order: the monitor id and 2 for the mapper subquery,
            // the monitor id again for the scope subquery, then any log-type ids. Because the OR
            // sits inside parentheses, the appended AND applies to both branches. For monitor 5
            // and log types [3], the parameters are [5, 2, 5, 3].
            List<Object> params = new ArrayList<>();
            params.add(monitorid);
            params.add(Integer.valueOf(2));
            params.add(monitorid);
            if (logTypeIds != null && logTypeIds.size() > 0) {
                sql.append(" AND p.LOGTYPE_ID " + DBQueryUtil.getInPreparedStmt(logTypeIds.size()));
                for (int i = 0; i < logTypeIds.size(); i++) {
                    params.add(logTypeIds.get(i));
                }
            }

            stmt = AMConnectionPool.getPreparedStatement(sql.toString());
            for (int i = 0; i < params.size(); i++) {
                stmt.setObject(i + 1, params.get(i));
            }

            rs = AMConnectionPool.executeQuery(stmt);

            while (rs.next()) {
                Map<String, Object> profile = new HashMap<>();
                profile.put("PROFILE_ID", rs.getLong("PROFILE_ID"));
                profile.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                profile.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
                profile.put("LOG_TIMEZONE", rs.getString("LOG_TIMEZONE"));
                profile.put("SOURCE", rs.getInt("SOURCE"));
                profile.put("SOURCE_CONFIG", rs.getString("SOURCE_CONFIG"));
                profile.put("INCLUDE_FILES", rs.getString("INCLUDE_FILES"));
                profile.put("EXCLUDE_FILES", rs.getString("EXCLUDE_FILES"));
                // Read with getLong here, whereas the other profile readers keep the driver's
                // object, so a null CREATED_TIME becomes 0.
                profile.put("CREATED_TIME", rs.getLong("CREATED_TIME"));
                profiles.add(profile);
            }

            // The suffix depends only on logTypeIds being non-null, so an empty list is printed
            // even though it added no filter.
            AMLog.info("Retrieved " + profiles.size() + " profiles for monitor: " + monitorid +
                    (logTypeIds != null ? " with logType filter: " + logTypeIds : ""));

        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error creating applog profile mapper :: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }
        return profiles;
    }

    /**
     * Maps each PROFILE_ID, written as decimal text, to its DISPLAYNAME. Input strings are parsed,
     * so '007' looks up 7 but comes back under the key '7'. Ids with no profile are simply absent.
     * profileIds is read before the try block, so null throws to the caller.
     */
    public static Map<String, String> getProfileNames(List<String> profileIds) {
        String sqlQuery = "SELECT DISPLAYNAME, PROFILE_ID FROM WM_APP_LOGTYPE_PROFILE WHERE "+
                "PROFILE_ID "+ DBQueryUtil.getInPreparedStmt(profileIds.size());
        Map<String, String> profileNames = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            for (int i = 0; i < profileIds.size(); i++) {
                ps.setLong(i + 1, Long.parseLong(profileIds.get(i)));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                profileNames.put(String.valueOf(rs.getLong("PROFILE_ID")), rs.getString("DISPLAYNAME"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving profile names: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return profileNames;
    }

    /**
     * Maps LOGTYPE_ID to LOGTYPE for the given ids, with no DELETED_TIME filter. Null or empty
     * input returns an empty map without running a query. Errors return whatever was read before
     * them.
     */
    public static Map<Long, String> getLogTypeCodes(List<Long> logTypeIds) {
        Map<Long, String> logTypeCodes = new HashMap<>();
        if (logTypeIds == null || logTypeIds.isEmpty()) {
            return logTypeCodes;
        }
        String sqlQuery = "SELECT LOGTYPE_ID, LOGTYPE FROM WM_APP_LOGTYPE_CONFIG WHERE LOGTYPE_ID " + DBQueryUtil.getInPreparedStmt(logTypeIds.size());
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            DBQueryUtil.setLongListInPrepStmt(ps, logTypeIds, 1);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                logTypeCodes.put(rs.getLong("LOGTYPE_ID"), rs.getString("LOGTYPE"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving log type codes: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return logTypeCodes;
    }

    /**
     * String-keyed counterpart of getLogTypeCodes that returns DISPLAYNAME. It has no guard for
     * null or empty input, and a null list throws before the try block. Ids are parsed from
     * strings and returned as decimal text.
     */
    public static Map<String, String> getLogTypeNames(List<String> logTypeIds) {
        String sqlQuery = "SELECT DISPLAYNAME, LOGTYPE_ID FROM WM_APP_LOGTYPE_CONFIG WHERE LOGTYPE_ID " + DBQueryUtil.getInPreparedStmt(logTypeIds.size());
        Map<String, String> logTypeNames = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            for (int i = 0; i < logTypeIds.size(); i++) {
                ps.setLong(i + 1, Long.parseLong(logTypeIds.get(i)));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                logTypeNames.put(String.valueOf(rs.getLong("LOGTYPE_ID")), rs.getString("DISPLAYNAME"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving log type names: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return logTypeNames;
    }

    /**
     * Loads every APPLOG_CONFIGURATIONS row into a name-to-value map. A repeated CONF_NAME keeps
     * the last value read. After an error, the entries read so far are returned.
     */
    public static Map<String,String> getApplogConfigData(){
        Map<String, String> record = new HashMap<>();
        String sqlQuery = "SELECT CONF_NAME,CONF_VALUE FROM APPLOG_CONFIGURATIONS";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                record.put(rs.getString("CONF_NAME"), rs.getString("CONF_VALUE"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogDBUtil :: getApplogConfigData Error retrieving applog configuration data: ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return record;
    }

    /**
     * Lower-cases with the default locale. Every put and remove on the field-configuration map
     * goes through this method, so 'Apache' and 'apache' share one key.
     */
    private static String normalizeLogtypeKey(String logType) {
        return logType == null ? null : logType.toLowerCase();
    }

    /**
     * Rebuilds the whole field-configuration map from LogTypeHandler.getLogTypesList and installs
     * it with one setFieldConfigurations call, so types missing from the list are dropped. Entries
     * without a name are skipped. Two names that differ only in case collapse to one key, and the
     * later entry wins. If any step throws, it returns false and the previously installed map is
     * left unchanged.
     */
    public static boolean populateFieldConfigurations() {
        AMLog.logApplogAgentInfo("ApplogDBUtil:: populateFieldConfigurations");
        try {
            List<Map> prop = LogTypeHandler.getLogTypesList();
            AMLog.logApplogAgentInfo("ApplogDBUtil:: Logtype list:: " + prop);
            Map<String, Map<String, FieldConfig>> fieldConfigMap = new HashMap<>();
            for (Map logTypeData : prop) {
                // The two spellings are tried in this order, so when an entry has both keys,
                // 'logtype' wins.
                String logType = (String) logTypeData.get("logtype");
                if (logType == null) {
                    logType = (String) logTypeData.get("logType");
                }
                if (logType == null) {
                    AMLog.logApplogAgentInfo("ApplogDBUtil:: Skipping logtype entry with null name: " + logTypeData);
                    continue;
                }
                Map<String, FieldConfig> fieldMap = buildFieldMap(logType, logTypeData);
                // Each inner map is wrapped as unmodifiable, so a later change for one type
                // replaces its map rather than editing it.
                fieldConfigMap.put(normalizeLogtypeKey(logType), Collections.unmodifiableMap(fieldMap));
            }
            AMLog.logApplogAgentInfo("ApplogDBUtil:: Field configuration map populated with logtypes: " + fieldConfigMap.keySet());
            com.adventnet.logsearch.index.util.DBUtil.setFieldConfigurations(fieldConfigMap);
            return true;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogDBUtil:: Error while populating field configuration from log profile " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Map field type string to FieldConfig.Type enum
     */
    public static FieldConfig.Type getFieldType(String fieldType) {
        // Matching ignores case. Null and any unrecognised text fall back to STRING, so 'Number'
        // gives LONG but 'integer' gives STRING.
        if (fieldType == null) {
            return FieldConfig.Type.STRING;
        }
        switch (fieldType.toLowerCase()) {
            case "number":
                return FieldConfig.Type.LONG;
            case "decimal":
                return FieldConfig.Type.DOUBLE;
            case "json-object":
                return FieldConfig.Type.JSON_OBJECT;
            case "string-array":
                return FieldConfig.Type.JSON_ARRAY;
            case "date":
                return FieldConfig.Type.DATE;
            case "string":
                return FieldConfig.Type.STRING;
            default:
                return FieldConfig.Type.STRING;
        }
    }

    /**
     * Build field configuration map for a specific logtype from logTypeData.
     * Returns a Map of fieldName (lowercase) -> FieldConfig
     *
     * @param logType     The logtype name
     * @param logTypeData The logtype data map containing "fields" key
     * @return Map of fieldName (lowercase) to FieldConfig
     */
    @SuppressWarnings("unchecked")
    private static Map<String, FieldConfig> buildFieldMap(String logType, Map logTypeData) {
        // A LinkedHashMap keeps fields in their listed order. When the entry has no fields list,
        // the method retries through LogTypeHandler.getLogType using the entry's LOGTYPE_ID.
        // Lookup failures are logged and leave the result empty. Keys are lower-cased while
        // FieldConfig keeps the name as given, entries without a fieldName are skipped, and a
        // later field whose name differs only in case replaces the earlier one.
        Map<String, FieldConfig> fieldMap = new LinkedHashMap<String, FieldConfig>();
        List<Map<String, Object>> fields = (List<Map<String, Object>>) logTypeData.get("fields");
        if (fields == null || fields.isEmpty()) {
            AMLog.logApplogAgentInfo("ApplogDBUtil:: No fields found for logtype: " + logType + " in logTypeData: " + logTypeData);
            Object logtypeIDobj = logTypeData.get("LOGTYPE_ID");
            // The fallback needs LOGTYPE_ID in the entry. Without it the fields stay empty and an
            // empty map is returned below.
            if (logtypeIDobj != null) {
                try {
                    Long logtypeID = Long.parseLong(String.valueOf(logtypeIDobj));
                    Map logTypeProfile = LogTypeHandler.getLogType(logtypeID);
                    if (logTypeProfile != null) {
                        fields = (List<Map<String, Object>>) logTypeProfile.get("fields");
                    }
                } catch (NumberFormatException e) {
                    AMLog.logApplogAgentErr("ApplogDBUtil:: buildFieldMap — invalid profile_id: " + logtypeIDobj, e);
                } catch (Exception e) {
                    AMLog.logApplogAgentErr("ApplogDBUtil:: buildFieldMap — failed to get log type for profile_id: " + logtypeIDobj, e);
                }
            }
        }
        // Checked again because the LOGTYPE_ID lookup can also return no fields.
        if (fields == null || fields.isEmpty()) {
            return fieldMap;
        }
        for (Map<String, Object> field : fields) {
            String fieldName = (String) field.get("fieldName");
            FieldConfig.Type fieldType = getFieldType((String) field.get("fieldType"));
            if (fieldName != null) {
                // Every field gets the same four flags and the owning logType; only the name and
                // type differ between entries.
                FieldConfig fc = new FieldConfig(fieldName, fieldType, true, true, true, false, logType, null);
                fieldMap.put(fieldName.toLowerCase(), fc);
            }
        }

        return fieldMap;
    }

    /**
     * Update field configuration for a specific logtype when it is created or updated.
     * This method fetches the field configuration for the logtype and merges it with
     * the existing DBUtil field configuration.
     *
     * @param logTypeId The logtype ID for which to update field configuration
     */
    public static void updateFieldConfiguration(Long logTypeId) {
        try {
            // A null result from getLogType makes the next get throw, and that failure is only
            // logged. The current map is copied before the new entry is added, so the map returned
            // by getFieldConfigurations is not changed here. The copy replaces it through
            // setFieldConfigurations.
            Map logTypeData = LogTypeHandler.getLogType(logTypeId);
            String logType = (String) logTypeData.get("logtype");
            if (logType == null) {
                logType = (String) logTypeData.get("logType");
            }
            if (logType == null) {
                AMLog.logApplogAgentErr("ApplogDBUtil:: updateFieldConfiguration - logType is null", null);
                return;
            }

            Map<String, FieldConfig> fieldMap = buildFieldMap(logType, logTypeData);

            // Merge with existing DBUtil field configurations
            Map<String, Map<String, FieldConfig>> existingMap = com.adventnet.logsearch.index.util.DBUtil.getFieldConfigurations();
            // A null current map is treated as empty, so the first update produces a map holding
            // only this type.
            Map<String, Map<String, FieldConfig>> updatedMap = new HashMap<String, Map<String, FieldConfig>>(existingMap != null ? existingMap : Collections.<String, Map<String, FieldConfig>>emptyMap());
            updatedMap.put(normalizeLogtypeKey(logType), Collections.unmodifiableMap(fieldMap));

            com.adventnet.logsearch.index.util.DBUtil.setFieldConfigurations(updatedMap);
            AMLog.logApplogAgentInfo("ApplogDBUtil:: Updated field configuration for logType: " + logType);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogDBUtil:: Error updating field configuration: " + e.getMessage(), e);
        }
    }

    /**
     * Delete field configuration for a specific logtype when the logtype is removed.
     *
     * @param logType The logtype name to remove from field configuration
     */
    public static void deleteFieldConfiguration(String logType) {
        // Removes the key from the map getFieldConfigurations returned and passes that same map
        // back to setFieldConfigurations, rather than building a copy as updateFieldConfiguration
        // does. A null name, or a null or empty map, returns early with a log line.
        try {
            if (logType == null) {
                AMLog.logApplogAgentErr("ApplogDBUtil:: deleteFieldConfiguration - logType is null", null);
                return;
            }
            Map<String, Map<String, FieldConfig>> existingMap = com.adventnet.logsearch.index.util.DBUtil.getFieldConfigurations();
            if (existingMap == null || existingMap.isEmpty()) {
                AMLog.logApplogAgentInfo("ApplogDBUtil:: No field configuration found for logType: " + logType);
                return;
            }
            // The key is normalised the same way as on insert, so a logType in any case removes
            // its entry.
            existingMap.remove(normalizeLogtypeKey(logType));
            com.adventnet.logsearch.index.util.DBUtil.setFieldConfigurations(existingMap);
            AMLog.logApplogAgentInfo("ApplogDBUtil:: Deleted field configuration for logType: " + logType);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogDBUtil:: Error deleting field configuration: " + e.getMessage(), e);
        }
    }
    /**
     * Returns the LOGTYPE_ID of the first row with exactly this DISPLAYNAME, or -1 when nothing
     * matches or the query fails. DELETED_TIME is not checked, so a deleted type whose row remains
     * can still be returned.
     */
    public static long getLogTypeIdFromDisplayName(String displayName) {
        long logTypeId = -1;
        String sqlQuery = "SELECT LOGTYPE_ID FROM WM_APP_LOGTYPE_CONFIG WHERE DISPLAYNAME = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            ps.setString(1, displayName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                logTypeId = rs.getLong("LOGTYPE_ID");
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error retrieving log type ID for display name: " + displayName, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return logTypeId;
    }
}
