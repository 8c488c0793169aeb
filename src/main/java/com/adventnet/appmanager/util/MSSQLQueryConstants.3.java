package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MSSQLQueryConstants {

    /** Matches any leftover {@code $PLACEHOLDER$} token in a resolved query. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$[A-Z0-9_]+\\$");

    public static HashMap<String, String> allQueries = new HashMap<>();
    public static HashMap<String, String> groupQueries = new HashMap<>();
    public static HashMap<String, String> groupVersion = new HashMap<>();


    /**
     * Resolves the TOP-N placeholder in the Long running Queries query at runtime,
     * without the per-database filter.
     */
    public static String resolveALRQPlaceholders(String query_type, int querycount) {
        return resolveALRQPlaceholders(query_type, querycount, false);
    }

    /**
     * Same as above, but also resolves {@code $ALRQ_DBFILTER$}: to
     * {@code AND DB_NAME(r.database_id) = ?} when {@code databaseScoped} is set, otherwise to
     * an empty string so the whole-instance query is left unfiltered.
     */
    public static String resolveALRQPlaceholders(String query_type, int querycount, boolean databaseScoped) {
        // A null filter becomes an empty string in resolvePlaceholders, so the unscoped query gets
        // no extra bind marker and callers must bind one fewer parameter.
        String dbFilter = databaseScoped ? "AND DB_NAME(r.database_id) = ? " : null;
        // The map is built by params, so an odd argument count here would throw before any
        // substitution.
        return resolvePlaceholders(query_type, params("%topCount%", String.valueOf(querycount), "$ALRQ_DBFILTER$", dbFilter));
    }

    /**
     * Reads a positive integer tunable from global_config, falling back to the given default.
     */
    private static int getCfgValue(String paramName, String defaultVal) {
        // The default is parsed first and outside the try, so a non-numeric default throws instead
        // of being logged.
        int result = Integer.parseInt(defaultVal);
        try {
            String configVal = DBUtil.getGlobalConfigValue(paramName);
            // A null config value or non-numeric text lands in the catch and keeps the default,
            // and zero or negative values are ignored the same way.
            int parsed = Integer.parseInt(configVal.trim());
            if (parsed > 0) result = parsed;
        } catch (Exception e) {
            AMLog.debug("MSSQLQueryConstants :: getCfgValue :: " + paramName + " unusable, using " + defaultVal + " :: " + e.getMessage());
        }
        return result;
    }

    /**
     * Replaces $PLACEHOLDER$ tokens in a query with values read from global_config.
     * Strings without a token are returned unchanged.
     */
    private static String resolveCfgPlaceholders(String query) {
        // Queries with no dollar sign skip all three global_config lookups.
        if (query.indexOf('$') < 0) return query;
        if (query.contains("$BACKUP_PERIOD_FILTER$")) {
            query = query.replace("$BACKUP_PERIOD_FILTER$", String.valueOf(getCfgValue("BACKUP_COLLECTION_PERIOD", "7")));
        }
        if (query.contains("$REPL_AGENT_HISTORY$")) {
            query = query.replace("$REPL_AGENT_HISTORY$", String.valueOf(getCfgValue("replAgentHistoryMaintenancePeriod", "30")));
        }
        if (query.contains("$ALRQ_RUNTIME$")) {
            query = query.replace("$ALRQ_RUNTIME$", String.valueOf(getCfgValue("am.mssql.longrunningquery.time", "1")));
        }
        return query;
    }

    /**
     * Replaces each placeholder key in {@code query} with the mapped value, or '' when the mapped
     * value is null, then runs the shared global_config pass. A null map just runs the config pass.
     */
    private static String resolvePlaceholders(String query, Map<String, String> values) {
        if (query == null) return null;
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String value = entry.getValue();
                // Replacement is literal and follows the map's iteration order, which a HashMap
                // leaves unspecified, so one value must not contain another key.
                query = query.replace(entry.getKey(), value == null ? "" : value);
            }
        }
        return resolveCfgPlaceholders(query);
    }

    /**
     * Builds a {@code <prefix><col>IN (...)} / {@code <prefix><col>NOT IN (...)} clause with
     * {@code ?} bind markers for an already-qualified column, or {@code ""} when there is
     * nothing to bind.
     */
    public static String buildInFilter(String prefix, String column, int rowCount, boolean notIn) {
        // Zero or negative counts yield an empty string, so an empty list adds no clause and no
        // bind markers.
        if (rowCount <= 0) return "";
        return prefix + column + (notIn ? DBQueryUtil.getNotInPreparedStmt(rowCount)
                : DBQueryUtil.getInPreparedStmt(rowCount));
    }

    /** Key/value builder for resolvePlaceholders (null value => blank substitution). */
    public static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("MSSQLQueryConstants.params() needs placeholder/value pairs, got " + keyValues.length + " argument(s)");
        }
        for (int idx = 0; idx < keyValues.length; idx += 2) {
            map.put(keyValues[idx], keyValues[idx + 1]);
        }
        return map;
    }

    public static String getQuery(String name) {
        return getQuery(name, null);
    }

    public static String getQuery(String name, Map<String, String> resolutions) {
        String query = allQueries.get(name);
        if (query == null) return null;
        query = resolvePlaceholders(query, resolutions);
        // This runs after the caller's map, so a $QUERYCOUNT$ value in the map takes precedence
        // over Constants.querycount.
        query = query.replace("$QUERYCOUNT$", String.valueOf(Constants.querycount));
        // Strip any placeholder that is still left unresolved
        return PLACEHOLDER.matcher(query).replaceAll("");
    }

    /** 
     * Returns the queries of the given group. When the server version is older than a version
     * listed for the group, the version-suffixed variants of the queries are used instead.
     */
    public static ArrayList<String> getMssqlQueries(String group, int mssqlMonitorVersion) {
        ArrayList<String> allQueries = new ArrayList<String>();
        try {
            String version = "";
            String dbVersion = "";
            
            if (groupVersion.containsKey(group)) {
                dbVersion = groupVersion.get(group);
                // The first matching branch wins; for example a group listing both 2005 and 2008
                // on a server below 9 gets the _2005 suffix.
                if (dbVersion.contains("2005") && (mssqlMonitorVersion < 9)) {
                    version = "_2005";
                } else if (dbVersion.contains("2008") && (mssqlMonitorVersion < 10)) {
                    version = "_2008";
                } else if (dbVersion.contains("2012") && (mssqlMonitorVersion < 11)) {
                    version = "_2012";
                } else if (dbVersion.contains("2017") && (mssqlMonitorVersion < 14)) {
                    version = "_2017";
                }
            }
            if (groupQueries.containsKey(group)) {
                String queries = groupQueries.get(group);
                // Ids are split on bare commas and not trimmed, so spaces around a comma become
                // part of the query name.
                String groupQueryId[] = queries.split(",");
                for (String queryId : groupQueryId) {
                    // An unknown name adds a null entry, so the list can hold nulls in group
                    // order.
                    allQueries.add(MSSQLQueryConstants.getQuery(queryId + version));    
                }
            }
        } catch (Exception e) {
            // On an exception the list is returned as built so far, possibly partial.
            AMLog.logMsSQLMonitorDebug("MSSQLQueryConstants :: getMssqlQueries :: Exception while fetching the list of queries for each group :: Error: " + e.getMessage(), e);
        }
        return allQueries;
    }
}
