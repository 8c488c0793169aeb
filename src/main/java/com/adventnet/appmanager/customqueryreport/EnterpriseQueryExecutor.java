/*
 * Runs one validated SELECT on the admin server and on chosen managed servers, then merges every
 * server's rows into a single result map. executeQuery validates and parses the query, runs it
 * locally through executeQueryInAdminServer, and runs it remotely through a thread pool in
 * executeQueryInSelectedManagedServers. Each per-server result goes through cacheQueryResult. When
 * rows from several servers need ORDER BY, LIMIT, TOP or DISTINCT applied again, they go into a
 * generated temp table, getFinalQuery selects from it, and dropTempTable removes it in a finally
 * block; otherwise rows are appended to shared lists. The instance holds per-run state, and
 * validateQuery must run before the execute methods, because they read the query it stores.
 */
package com.adventnet.appmanager.customqueryreport;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.QuerySecurityValidator;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.Gson;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Query Report Enterprise Utility class
 * This class is used to execute the query in enterprise mode
 * Includes both executing query in admin server and in selected managed servers
 * Pass query details to the managed server and get the result(JSONObject) from the managed server
 */
public class EnterpriseQueryExecutor {


    /**
     * Name of the temp table, set by createTempTable only after its CREATE succeeds; while it is
     * null, dropTempTable issues no DROP.
     */
    private String enterpriseDataTempTable = null;
    /**
     * When true, cacheQueryResult writes each server's rows into the temp table instead of into
     * the in-memory lists below.
     */
    private boolean insertIntoTempTable = false;

    /**
     * Map filled and returned by getQueryResults on the in-memory path.
     */
    private Map<String, Object> queryResult = new HashMap<>();

    /**
     * Header of the first successful server result; later results are not compared against it.
     */
    private List<Object> queryHeader = new ArrayList<>();
    /**
     * JDBC type codes held as strings; createTempTable and insertIntoTempTable run them through
     * Integer.parseInt.
     */
    private List<Object> queryHeaderDataTypes = new ArrayList<>();
    /**
     * Synchronized because managed-server tasks append to it from pool threads.
     */
    private List<Map<String, String>> queryResponseMap = Collections.synchronizedList(new ArrayList<>());
    private List<List<String>> queryResponse = Collections.synchronizedList(new ArrayList<>());

    private boolean resultSetTrimmed = false;

    /**
     * Seconds, replaced in the constructor. It is passed to each managed-server call and doubled
     * as the pool's wait limit.
     */
    private int dbQueryTimeout = 120;

    /*
    MethodCall:
    P --> POST
    G --> GET
    * */
    private Properties queryValidationResult = new Properties();

    /**
     * Set by cacheQueryResult once any server's rows are stored; if it is still false,
     * executeQuery adds an ErrorMessage.
     */
    private boolean queryExecutedInAtleastOneServer = false;
    /**
     * Cleared by any per-server failure; when false, executeQuery returns the failed server names.
     */
    private boolean queryExecutedInAllServers = true;
    /**
     * Display names of failed servers, added from pool threads as well as the caller's thread.
     */
    private List<String> queryFailedServers = Collections.synchronizedList(new ArrayList<>());


    /**
     * Integer.parseInt throws NumberFormatException if the config value is missing or not numeric,
     * so construction fails in that case.
     */
    public EnterpriseQueryExecutor() {
        this.dbQueryTimeout = Integer.parseInt(com.adventnet.appmanager.util.DBUtil.getGlobalConfigValue("am.query.tool.timeout.in.sec"));
    }

    /**
     * Returns the merged result map. Validation errors and other exceptions are logged and
     * rethrown, while per-server failures are recorded in the map instead. The finally block drops
     * the temp table whenever the temp path was chosen, even on failure.
     */
    public Map<String, Object> executeQuery(String query, boolean executeInAdminServer, List<Integer> selectedManagedServers) throws Exception {
        Map<String, Object> result = new HashMap<>();

        try {
            String orderBy = "";
            String limit = "";
            String offset = "";
            String top = "";
            boolean hasDistinct = false;

            // validate the query
            this.validateQuery(query);

            // Order by, top, limit and distinct are applied again in the final query over the merged data.
            // offset is not used in the final query.

            Map<String, String> queryDetails = this.parseQuery(query);

            orderBy = queryDetails.get("orderBy");
            limit = queryDetails.get("limit");
            offset = queryDetails.get("offset");
            top = queryDetails.get("top");
            hasDistinct = Boolean.parseBoolean(queryDetails.get("hasDistinct"));

            // A temp table is needed only when data from more than one server has to be ordered, limited or made distinct.
            if ((executeInAdminServer && !selectedManagedServers.isEmpty()|| selectedManagedServers.size() > 1) &&!("".equalsIgnoreCase(orderBy) && "".equalsIgnoreCase(limit) && "".equalsIgnoreCase(top) &&  !hasDistinct)){
                // Inserting into the temp table needs a writable connection pool.
                this.insertIntoTempTable = true;
                // parseQuery stores the input unchanged under parsedQuery, so this validates the
                // same text again and refreshes the stored validation result.
                query = queryDetails.get("parsedQuery");
                this.validateQuery(query);
                // The prefix stays on the thread's name after the call; a reused thread that runs
                // this path again gets a second prefix.
                String threadName = "InsertIntoQuery" + "#" + Thread.currentThread().getName();
                Thread.currentThread().setName(threadName);
                MyThreadLocal.setReadOnlyCP(false);
            }

            // The admin run is synchronous on the caller's thread, so on the temp path a
            // successful admin result fixes the header and creates the table before any
            // managed-server task runs.
            if (executeInAdminServer){
                this.executeQueryInAdminServer();
            }
            // Blocks until every managed-server task ends or the pool's wait limit passes.
            if (!selectedManagedServers.isEmpty()){
                this.executeQueryInSelectedManagedServers(selectedManagedServers);
            }

            if(this.insertIntoTempTable){
                // Example on PostgreSQL: with orderBy "ORDER BY name" and limit "LIMIT 10", the
                // final query is "SELECT * FROM <table> ORDER BY name LIMIT 10".
                String finalQuery = this.getFinalQuery(queryDetails, this.enterpriseDataTempTable);

                this.validateQuery(finalQuery);
                // The stored header replaces the one from this query, so callers see the server's
                // column names rather than the underscored names createTempTable gave the temp
                // columns.
                result = QueryReportUtil.executeSelectQuery(finalQuery,true);
                result.put("QueryHeader", this.queryHeader.toArray());
            }else{
                // In-memory path: rows stay in the order in which the servers' results were
                // cached.
                result = this.getQueryResults();
            }

            // Checked on both paths, so a temp-path result can carry this message too.
            if(!this.queryExecutedInAtleastOneServer){
                result.put("ErrorMessage", FormatUtil.getString("am.webclient.reports.query.report.failed.allservers"));
            }
            if(!this.queryExecutedInAllServers){
                result.put("QueryFailedServers", this.queryFailedServers);
            }
        }catch (Exception e){
            AMLog.debug("EnterpriseQueryExecutor : executeQuery : Error while executing query : "+ e);
            e.printStackTrace();
            throw e;
        }finally {
            if(this.insertIntoTempTable){
                dropTempTable();
            }
        }

        return result;
    }


    /**
     * Throws IllegalArgumentException with the validator's message when Status is not "true". On
     * success it keeps the Properties, from which the execute methods read ValidQuery and
     * MethodCall. The query is masked before it is logged.
     */
    private void validateQuery(String query) {
        Properties queryValidationResult = QuerySecurityValidator.validDBQuery(query);

        boolean isValidQuery = Boolean.parseBoolean(queryValidationResult.getProperty("Status"));

        // Check for valid query
        if(isValidQuery == false){
            String maskedSensitiveQueryDetails = FormatUtil.hideSensitiveData(query);
            String errorMessage = queryValidationResult.getProperty("ErrorMessage");
            AMLog.debug("EnterpriseQueryExecutor : executeQueryInSelectedManagedServers : Invalid Query: "+ maskedSensitiveQueryDetails +" : "+ errorMessage);
            throw new IllegalArgumentException("Invalid Query: "+ errorMessage);
        }

        // Assign the valid query properties validation check
        this.queryValidationResult = queryValidationResult;
    }

    /**
     * Status is stored as the string "true" or "false". When no server succeeded, only Status is
     * added.
     */
    private Map<String, Object> getQueryResults(){
        this.queryResult.put("Status", String.valueOf(this.queryExecutedInAtleastOneServer));
        if(this.queryExecutedInAtleastOneServer){
            this.queryResult.put("QueryHeader", this.queryHeader.toArray());
            this.queryResult.put("QueryHeaderDataTypes", this.queryHeaderDataTypes.toArray());
            this.queryResult.put("QueryResponseMap", this.queryResponseMap);
            this.queryResult.put("QueryResponse", this.queryResponse);
            this.queryResult.put("ResultSetTrimmed", this.resultSetTrimmed);
        }

        return this.queryResult;
    }

    /**
     * Builds "SELECT * FROM table" and then applies the clauses in a fixed order: ORDER BY, then
     * LIMIT, then TOP, then DISTINCT. Each insertion after SELECT uses replaceFirst, so DISTINCT
     * lands before any row count already placed there. On MSSQL with limit "LIMIT 10", orderBy
     * "ORDER BY x" and DISTINCT, this gives "SELECT DISTINCT TOP 10 * FROM t ORDER BY x". If an
     * exception occurs, the partly built string, or "", is returned and executeQuery validates it.
     */
    private String getFinalQuery(Map<String, String> queryDetails, String tableName) {
        String finalQuery = "";
        try {
            String orderBy = queryDetails.get("orderBy");
            String limit = queryDetails.get("limit");
            String top = queryDetails.get("top");

            finalQuery = "SELECT * FROM " + AMSecurityUtil.matchTableNamePattern(tableName);
            boolean hasDistinct = Boolean.parseBoolean(queryDetails.get("hasDistinct"));

            if (!"".equalsIgnoreCase(orderBy)) {
                finalQuery += " " + orderBy;
            }

            // MSSQL has no LIMIT, so the count becomes a TOP right after SELECT; other databases
            // get the LIMIT appended at the end.
            if (!"".equalsIgnoreCase(limit)) {
                if (DBQueryUtil.isMssql()) {
                    limit = limit.replaceFirst("(?i)LIMIT", "TOP");
                    finalQuery = finalQuery.replaceFirst("(?i)SELECT", "SELECT " + limit);
                } else {
                    finalQuery += " " + limit;
                }
            }

            // PostgreSQL has no TOP, so it becomes a trailing LIMIT; every other database gets TOP
            // inserted after SELECT.
            if (!"".equalsIgnoreCase(top)) {
                if (DBQueryUtil.isPgsql()) {
                    top = top.replaceFirst("(?i)TOP", "LIMIT");
                    finalQuery += " " + top;
                } else {
                    finalQuery = finalQuery.replaceFirst("(?i)SELECT", "SELECT " + top);
                }
            }

            // Any DISTINCT found anywhere in the source query turns the whole final select into
            // SELECT DISTINCT.
            if (hasDistinct) {
                finalQuery = finalQuery.replaceFirst("(?i)SELECT", "SELECT DISTINCT");
            }
        }catch (Exception e){
            AMLog.debug("EnterpriseQueryExecutor : getFinalQuery : Error while getting final query : "+ e);
            e.printStackTrace();
        }


        return finalQuery;
    }

    /**
     * Each pattern is searched once, case-insensitively, over the whole text, so only the first
     * occurrence is captured; a clause that is not found stays "". ORDER_BY_REGEX stops lazily
     * before LIMIT, OFFSET, GROUP BY, WHERE, HAVING, a semicolon or the end. For example, "SELECT
     * a FROM t ORDER BY a DESC LIMIT 5" yields orderBy "ORDER BY a DESC", limit "LIMIT 5", top ""
     * and hasDistinct "false".
     */
    private Map<String, String> parseQuery(String query) {
        Map<String, String> queryDetails = new HashMap<>();
        String orderBy = "";
        String limit = "";
        String top = "";
        boolean hasDistinct = false;

        final String ORDER_BY_REGEX = "(?i)\\bORDER\\s+BY\\s+[\\d\\w.,\\s]+?(?=\\s*(\\b(LIMIT|OFFSET|GROUP\\s+BY|WHERE|HAVING)\\b|$|;))";
        final String LIMIT_REGEX = "(?i)\\bLIMIT\\s+\\d+";
        final String TOP_REGEX = "(?i)\\bTOP\\s+\\d+";
        final String DISTINCT_REGEX = "(?i)\\bDISTINCT\\b";
        Pattern orderByPattern = Pattern.compile(ORDER_BY_REGEX);
        Pattern limitPattern = Pattern.compile(LIMIT_REGEX);
        Pattern topPattern = Pattern.compile(TOP_REGEX);
        Pattern distinctPattern = Pattern.compile(DISTINCT_REGEX);

        Matcher orderByMatcher = orderByPattern.matcher(query);
        Matcher limitMatcher = limitPattern.matcher(query);
        Matcher topMatcher = topPattern.matcher(query);
        Matcher distinctMatcher = distinctPattern.matcher(query);

        if (orderByMatcher.find()) {
            orderBy = orderByMatcher.group();
        }

        if (limitMatcher.find()) {
            limit = limitMatcher.group();
        }

        if (topMatcher.find()) {
            top = topMatcher.group();
        }

        if (distinctMatcher.find()) {
            hasDistinct = true;
        }

        // The query is stored unchanged; no clause is removed from it.
        queryDetails.put("parsedQuery", query);
        queryDetails.put("orderBy", orderBy);
        queryDetails.put("limit", limit);
        queryDetails.put("top", top);
        queryDetails.put("hasDistinct", String.valueOf(hasDistinct));

        return queryDetails;
    }

    /**
     * Runs the stored ValidQuery on the local database. An exception here is only logged: the
     * admin server is not added to queryFailedServers and the flags are left as they are.
     */
    public void executeQueryInAdminServer(){
        try {
            Properties queryValidationResult = this.queryValidationResult;
            String validatedQuery = queryValidationResult.getProperty("ValidQuery");

            Map<String, Object> result =  QueryReportUtil.executeSelectQuery(validatedQuery);
            this.cacheQueryResult(result,FormatUtil.getString("am.webclient.gettingstarted.adminserver.text"));
        }catch (Exception e){
            AMLog.debug("EnterpriseQueryExecutor : executeQueryInAdminServer : Error while executing query in admin server : "+ e);
            e.printStackTrace();
        }
    }

    /**
     * Starts one pool thread per selected server and submits one task for each. All tasks share
     * the same read-only parameters map, which holds the validated query. After shutdown it waits
     * twice the query timeout, for example 240 s when the timeout is 120, and then calls
     * shutdownNow. Newer Java versions make newFixedThreadPool throw on zero threads, and
     * executeQuery calls this only with a non-empty list.
     */
    public  void executeQueryInSelectedManagedServers(List<Integer> selectedManagedServers) throws Exception {
        Properties queryValidationResult = this.queryValidationResult;

        int selectedServersSize = selectedManagedServers.size();
        String validatedQuery = queryValidationResult.getProperty("ValidQuery");
        Iterator<Integer> iterator = selectedManagedServers.iterator();
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("query", validatedQuery);
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(selectedManagedServers.size());
        try {
            while (iterator.hasNext()) {
                int managedServerId = iterator.next();
                threadPoolExecutor.submit(() -> {
                    String serverDisplayName = String.valueOf(managedServerId);
                    try{
                        // The server id multiplied by EnterpriseUtil.RANGE is the key used both
                        // for the display-name lookup and in executeQueryInManagedServer. If this
                        // lookup fails, the bare id is reported as the failed server.
                        serverDisplayName = EnterpriseUtil.getMangagedServerDisplayName(String.valueOf(managedServerId * EnterpriseUtil.RANGE));
                        AMLog.debug("EnterpriseQueryExecutor : executeQueryInSelectedManagedServers : executing query in managed server : "+ managedServerId);
                        Map<String, Object> queryResult = executeQueryInManagedServer(managedServerId, queryValidationResult, parameters, dbQueryTimeout);
                        AMLog.debug("EnterpriseQueryExecutor : executeQueryInSelectedManagedServers : executed query in managed server : "+ managedServerId);

                        // Call the method to cache the query result
                        this.cacheQueryResult(queryResult, serverDisplayName);

                        AMLog.debug("EnterpriseQueryExecutor : executeQueryInSelectedManagedServers : cached query result in managed server : "+ managedServerId);
                    }catch (Exception e){
                        this.queryExecutedInAllServers = false;
                        this.queryFailedServers.add(serverDisplayName);
                        AMLog.debug("EnterpriseQueryExecutor : executeQueryInSelectedManagedServers : Error while executing query in selected managed servers : "+ e);
                        e.printStackTrace();
                    }
                });
            }
            threadPoolExecutor.shutdown();
            if (!threadPoolExecutor.awaitTermination(this.dbQueryTimeout * 2, TimeUnit.SECONDS)) {
                threadPoolExecutor.shutdownNow();
            }
        }catch (Exception e){
            // Catches errors outside the tasks, such as InterruptedException from
            // awaitTermination; no server name is added in that case.
            this.queryExecutedInAllServers = false;
            AMLog.debug("EnterpriseQueryExecutor : executeQueryInSelectedManagedServers : Error while executing query in selected managed servers : "+ e);
            e.printStackTrace();
        }
    }

    /**
     * Merges one server's result into the shared state. Status is read through String.valueOf, so
     * both a Boolean and the string "true" count. QueryHeader and QueryHeaderDataTypes must be
     * String arrays; any other type throws ClassCastException, which the catch records as a
     * failure for that server.
     */
    private void cacheQueryResult(Map<String, Object> result, String serverDisplayName){
        try {
            boolean status = Boolean.parseBoolean(String.valueOf(result.get("Status")));
            if(status){
                Object[] queryHeaderArray = (String[]) result.get("QueryHeader");
                Object[] queryHeaderDataTypesArray = (String[]) result.get("QueryHeaderDataTypes");
                List queryResponse = (List) result.get("QueryResponse");

                // Convert Object[] to List<Object>
                List<Object> queryHeader = Arrays.asList(queryHeaderArray);
                List<Object> queryHeaderDataTypes = Arrays.asList(queryHeaderDataTypesArray);
                List<Map<String, String>> queryResponseMap = (List<Map<String, String>>) result.get("QueryResponseMap");

                // The first successful result decides the header
                if (this.queryHeader != null && this.queryHeader.isEmpty()) {
                    this.queryHeader = queryHeader;
                }

                if (this.insertIntoTempTable) {
                    // The table is created only once, because of the short-circuit here and the
                    // null recheck inside the synchronized createTempTable. The first result to
                    // arrive decides its column names and types.
                    boolean tempTableReady = this.enterpriseDataTempTable != null || createTempTable(queryHeader, queryHeaderDataTypes);
                    // A failure to create the table or insert rows marks this server as failed and
                    // returns before the success flag is set.
                    if (!tempTableReady || !insertIntoTempTable(queryResponseMap, queryHeader, queryHeaderDataTypes)) {
                        this.queryExecutedInAllServers = false;
                        this.queryFailedServers.add(serverDisplayName);
                        return;
                    }
                } else {
                    // Data types are kept only on the in-memory path; the temp path takes each
                    // result's own types when inserting.
                    if (this.queryHeaderDataTypes != null && this.queryHeaderDataTypes.isEmpty()) {
                        this.queryHeaderDataTypes = queryHeaderDataTypes;
                    }
                    // Both row forms are appended, so rows from different servers follow the order
                    // in which the tasks finish.
                    this.queryResponseMap.addAll(queryResponseMap);
                    this.queryResponse.addAll(queryResponse);
                }

                this.queryExecutedInAtleastOneServer = true;
            }else{
                this.queryExecutedInAllServers = false;
                this.queryFailedServers.add(serverDisplayName);
            }
        }catch (Exception e){
            this.queryExecutedInAllServers = false;
            this.queryFailedServers.add(FormatUtil.getString(serverDisplayName));
            AMLog.debug("EnterpriseQueryExecutor : executeQueryInAdminServer : Error while executing query in admin server : "+ e);
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent pool threads cannot both create a table. The name joins fixed
     * text, this object's hashCode and the current milliseconds. Each header is turned into a
     * column name by replacing special characters and spaces with underscores. Its type code is
     * mapped to a PostgreSQL type, or to an MSSQL type on any other database. For example, header
     * "Host Name" with type "12" (Types.VARCHAR) becomes column Host_Name with the type
     * JDBCtoDBType returns for 12.
     */
    private synchronized boolean createTempTable(List<Object> headers, List<Object> headerDataTypes){
        // Create a temp table to store the enterprise query data
        // The temp table will be dropped after the data is retrieved
        String tempTable = new StringBuilder("CustomQueryReport").append("_").append("EnterpriseData").append("_").append(this.hashCode()).append(System.currentTimeMillis()).toString();
        StringBuilder createTableQuery = new StringBuilder("CREATE TABLE ").append(tempTable).append(" (");

        AMLog.debug("Inside createTempTable");

        if(this.enterpriseDataTempTable == null){
            try {
                AMLog.debug("Creating temp table in query report");
                int columnCount = headers.size();
                for (int i = 1; i <= columnCount; i++) {
                        String columnName = FormatUtil.replaceSpecialCharactersWith((String)headers.get(i - 1), "_");
                        columnName = FormatUtil.findAndReplaceAll(columnName, " ", "_");
                        columnName =  AMSecurityUtil.matchColumnNamePattern(columnName);

                        String columnType = null;
                        if (DBQueryUtil.isPgsql()) {
                            columnType = JDBCtoDBType.getPgSQlDBDataTypeForAJDBCType(Integer.parseInt((String)headerDataTypes.get(i - 1)));
                        }else {
                            columnType = JDBCtoDBType.getMSSQlDBDataTypeForAJDBCType(Integer.parseInt((String)headerDataTypes.get(i - 1)));
                        }
                        createTableQuery.append(columnName).append(" ").append(columnType).append(",");
                    }
                    // Removes the comma after the last column before the list is closed.
                    createTableQuery.deleteCharAt(createTableQuery.length() - 1);
                    createTableQuery.append(")");

                    AMConnectionPool.executeUpdateStmt(createTableQuery.toString());

                // Set only after CREATE succeeds, so a failed attempt leaves it null and the next
                // successful result tries again.
                this.enterpriseDataTempTable = tempTable;

                AMLog.debug("Temp table created in query report: "+ this.enterpriseDataTempTable);
            }catch (Exception e){
                AMLog.debug("EnterpriseQueryExecutor : createTempTable : Error while creating temp table : ", e);
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Inserts with positional VALUES, so the header order must match the column order used at
     * creation. Each value is looked up in the row map by its header name. Empty strings, null and
     * the text "null" in any case become SQL NULL. All rows of one server result go into one
     * batch. Returns false on any exception.
     */
    private boolean insertIntoTempTable(List<Map<String, String>> data, List<Object> headers, List<Object> headerDataTypes){
        try {
            StringBuilder insertQuery = new StringBuilder("INSERT INTO ").append(this.enterpriseDataTempTable).append(" VALUES (");

            int columnCount = headers.size();
            insertQuery.append(DBQueryUtil.getQuestionMarkForIN(columnCount));
            insertQuery.append(")");

            PreparedStatement insertStmt = AMConnectionPool.getPreparedStatement(insertQuery.toString());

            for (Map<String, String> row : data) {
                for (int i = 1; i <= columnCount; i++) {
                        String value = row.get(headers.get(i - 1));
                        int dataType = Integer.parseInt((String)headerDataTypes.get(i - 1));

                        // On PostgreSQL, NVARCHAR values are bound as VARCHAR.
                        if (DBQueryUtil.isPgsql() && dataType == Types.NVARCHAR){
                            dataType = Types.VARCHAR;
                        }

                        if (value != null && ! "".equalsIgnoreCase(value) && !"null".equalsIgnoreCase(value)) {
                            insertStmt.setObject(i, value, dataType);
                        } else {
                            insertStmt.setNull(i, dataType);
                        }
                }
                insertStmt.addBatch();
            }
            try {
                AMConnectionPool.executeBatch(insertStmt);
            } finally {
                // The statement is closed even when the batch throws.
                AMConnectionPool.closePreparedStatement(insertStmt);
            }
        }catch (Exception e){
            AMLog.debug("EnterpriseQueryExecutor : insertIntoTempTable : Error while inserting data into temp table : ", e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Uses DROP TABLE IF EXISTS, and exceptions are only printed, so a failed drop never hides the
     * query result. The field keeps the table name afterwards.
     */
    private void dropTempTable(){
        try {
            if (this.enterpriseDataTempTable != null) {
                AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS " + this.enterpriseDataTempTable);
            }
            AMLog.debug("Temp table dropped in query report: "+ this.enterpriseDataTempTable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls /api/v3/executeQuery on the managed server keyed by id × EnterpriseUtil.RANGE. The
     * HTTP method comes from MethodCall, which defaults to "P" (POST). Only a valid response with
     * code 200 is parsed: the first element of "data" supplies the header, data types, both row
     * forms and TotalRowCount, and Status becomes true. Any other code leaves only Status false.
     * JSON errors propagate to the calling task, which records the server as failed.
     */
    public static Map<String, Object> executeQueryInManagedServer(int managedServerId, Properties queryValidationResult, HashMap<String, String> parameters, int dbQueryTimeout) {
        Map<String, Object> result = new HashMap<>();

        boolean status = false;

        Map<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(Long.valueOf((long) managedServerId * EnterpriseUtil.RANGE), "/api/v3/executeQuery", queryValidationResult.getProperty("MethodCall", "P"), parameters, dbQueryTimeout);

        if ((SecurityUtil.isValid(apiResponse))) {
            int responseCode = Integer.parseInt(apiResponse.get("responsecode").toString());
            if (responseCode == 200) {
                JSONObject json = new JSONObject((String) apiResponse.get("htmlresponse"));
                JSONObject queryResult = json.getJSONArray("data").getJSONObject(0);

                JSONArray rsHeader = queryResult.getJSONArray("QueryHeader");
                JSONArray rsData = queryResult.getJSONArray("QueryResponseMap");
                JSONArray rsDataTypes = queryResult.getJSONArray("QueryHeaderDataTypes");
                JSONArray response = queryResult.getJSONArray("QueryResponse");

                String[] headers = new Gson().fromJson(rsHeader.toString(), String[].class);
                String[] headerDataTypes = new Gson().fromJson(rsDataTypes.toString(), String[].class);
                List queryResponseMap =  QueryReportUtil.convertJSONArrayToListMap(rsData);
                List queryResponse = response.toList();
                long totalRowCount = queryResult.getInt("TotalRowCount");

                result.put("QueryHeader", headers);
                result.put("QueryHeaderDataTypes", headerDataTypes);
                result.put("QueryResponseMap", queryResponseMap);
                result.put("QueryResponse", queryResponse);
                result.put("TotalRowCount", totalRowCount);

                status = true;
            }
        }
        result.put("Status",status);
        return  result;
    }
}
