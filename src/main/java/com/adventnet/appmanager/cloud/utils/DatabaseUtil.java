/*
 * Loads SQL query definitions from an XML file into a static cache keyed by monitor type plus
 * "TABULAR", then runs each query on a JDBC connection. Each result row becomes a column map keyed
 * by its primary-key or composite-key value, and rows of queries that share a table name are
 * merged. startExecutingQueries drives the flow: it fills the cache through getQueryMap on first
 * use, calls mapQueryResults per query and joinRecords when a table already holds rows, and
 * finally getErrorMessages to turn the error codes gathered on the way into one HTML message. The
 * static queryMap is shared by all calls and monitor types and is never cleared here. The
 * connection passed in is closed before startExecutingQueries returns.
 */
package com.adventnet.appmanager.cloud.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stateless helpers apart from the shared static query cache below; every method is static.
 */
public class DatabaseUtil {

    /**
     * Outer key is monitorType + "TABULAR"; the value maps each table name to a list of
     * single-entry maps, each holding a query ID mapped to its sql, headers, PrimaryKey and
     * CompositeKey. It is a plain HashMap with no locking.
     */
    private static HashMap<String, Object> queryMap = new HashMap<>();

    /**
     * Generates a queryMap using the XML Structure created for collecting
     * metrics from the DB instances.
     *
     * @param filePath - Path of the XML Structure which contains the list of
     * queries to be executed.
     */
    public static void getQueryMap(String filePath, String monitorType) {

        /*
         * QueryMap Structure:
         * {
         * 		<monitorType>TABULAR : {
         * 			<tableName> : [ { <ID> : {sql: '', headers: array(), PrimaryKey: '', CompositeKey: ''} }, ... ],
         * 			...
         * 		}
         * } 
         */
        try {
            DocumentBuilder db = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
            File file = new File(filePath);
            // A missing file only logs, so no entry is cached and the next startExecutingQueries
            // call for this monitor type tries to load the file again.
            if (file.exists()) {
                Document doc = db.parse(file);
                Element rootElement = doc.getDocumentElement();
                // getElementsByTagName matches descendants at any depth, so TABLE, QUERY and MAP
                // elements are found however deeply they are nested below their parent.
                NodeList transactionList = rootElement.getElementsByTagName("TRANSACTION");

                for (int i = 0; i < transactionList.getLength(); i++) {
                    Element transaction = (Element) transactionList.item(i);
                    NodeList tableNodes = transaction.getElementsByTagName("TABLE");// No I18N
                    // A new map is built for each TRANSACTION but stored under the same key at the
                    // end, so with several TRANSACTION elements only the last one's tables stay in
                    // the cache.
                    HashMap<String, Object> tabularDetails = new HashMap<>();
                    for (int j = 0; j < tableNodes.getLength(); j++) {
                        Element table = (Element) tableNodes.item(j);
                        String tableName = table.getAttribute("name");
                        NodeList queryNodes = table.getElementsByTagName("QUERY");// No I18N
                        ArrayList<Object> queriesList = new ArrayList<>();
                        for (int k = 0; k < queryNodes.getLength(); k++) {
                            // Each query gets its own single-entry map, so two queries with the
                            // same ID under one table are both kept rather than one replacing the
                            // other.
                            HashMap<String, HashMap<String, Object>> tableQueryDetails = new HashMap<>();
                            Element query = (Element) queryNodes.item(k);
                            String ID = query.getAttribute("ID");// No I18N
                            String sql = query.getAttribute("sql");// No I18N
                            // Per DOM, getAttribute returns an empty string for an absent
                            // attribute, so these values are never null; an absent CompositeKey is
                            // skipped later by its isEmpty checks.
                            String primaryKey = query.getAttribute("PrimaryKey");// No I18N
                            String compositeKey = query.getAttribute("CompositeKey");// No I18N
                            HashMap<String, Object> queryDetails = new HashMap<>();
                            NodeList mappingList = query.getElementsByTagName("MAP");// No I18N
                            // Header order follows MAP order and is positional: header i names
                            // result column i + 1 in mapQueryResults, so MAP elements must list
                            // columns in SELECT order.
                            List<String> headers = new ArrayList<>();
                            for (int l = 0; l < mappingList.getLength(); l++) {
                                Element mappedElement = (Element) mappingList.item(l);
                                headers.add(mappedElement.getAttribute("name"));// No I18N
                            }
                            queryDetails.put("sql", sql);// No I18N
                            queryDetails.put("headers", headers);// No I18N
                            queryDetails.put("PrimaryKey", primaryKey);// No I18N
                            queryDetails.put("CompositeKey", compositeKey);// No I18N
                            tableQueryDetails.put(ID, queryDetails);
                            queriesList.add(tableQueryDetails);
                        }
                        tabularDetails.put(tableName, queriesList);
                    }
                    queryMap.put(monitorType + "TABULAR", tabularDetails);
                }
                AMLog.logCloudMonitorDebug("CloudUtil::getQueryMap()::QUERYMAP::" + queryMap);// No I18N
            } else {
                AMLog.logCloudMonitorDebug("CloudUtil::getQueryMap()::File does not exist::FilePath=" + filePath);// No I18N
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CloudUtil::getQueryMap()::Error decoding query XML::Error - " + e.getMessage());// No I18N
            e.printStackTrace();
        }
    }

    /**
     * Starts the execution of the queries specified in the XML Structure
     *
     * @param filePath <String> - filePath of the XML Structure where the
     * queries are specified
     * @param connection <Connection> - Define the details of the connection to
     * the DB where the query will be executed.
     * @param resourceId <long> - ResourceID of the monitor
     * @param monitorType <String> - type of the cloud monitor in AppManager
     * product
     * @return Map with the parsed output under "output" and the collected
     * error messages under "error"
     */
    public static Map<String, Object> startExecutingQueries(String filePath, Connection connection, long resourceId, String monitorType, Properties dcComponents, int timeout) {
        // Stays empty, holding no "output" or "error" key, when no query definitions could be
        // loaded or an exception escapes before the result is built.
        Map<String, Object> toReturn = new HashMap<>();
        String monitorRelatedTabularKey = monitorType + "TABULAR";
        // Lazy load: the XML is parsed only while this monitor type has no cached entry.
        if (queryMap.get(monitorRelatedTabularKey) == null) {
            getQueryMap(filePath, monitorType);
        }
        Map<String, String> dcErrors = new HashMap<>();
        Statement statement = null;
        boolean socketTimeout = false;
        ResultSet resultSet = null;
        StringBuffer result = new StringBuffer();
        try {
            // One Statement runs every query in turn; under JDBC, executing the next query closes
            // the previous ResultSet. The timeout is in seconds and applies to each execute
            // separately.
            statement = connection.createStatement();
            statement.setQueryTimeout(timeout);
            if (queryMap.get(monitorRelatedTabularKey) != null) { // If tabularQuery is not null
                Map<String, ArrayList<Object>> tableDetails = (HashMap) queryMap.get(monitorRelatedTabularKey);
                HashMap<String, Object> mapWithValues = new HashMap<>();
                // outputParser is given the SCALAR list and both maps; only
                // configurationTabularData is filled in this method.
                mapWithValues.put("SCALAR", new ArrayList<>()); // Dummy Scalar value
                mapWithValues.put("configurationTabularData", new HashMap<>());
                mapWithValues.put("performanceMetricsData", new HashMap<>());
                for (Map.Entry<String, ArrayList<Object>> table : tableDetails.entrySet()) {
                    String tableName = table.getKey();
                    boolean isDccEnabled = true;
                    // A table is collected unless dcComponents maps its name to Boolean false; the
                    // value must be a Boolean object or the cast throws, and that exception is
                    // caught by the outer handler, which ends the whole run.
                    if (dcComponents != null && dcComponents.get(tableName) != null) {
                        isDccEnabled = (Boolean) dcComponents.get(tableName);
                    }
                    if (isDccEnabled) {
                        ArrayList<Object> queryList = table.getValue(); // Retrieve list of query mapped to the table
                        for (Object query : queryList) {
                            Map<String, Object> queryInfo = (HashMap) query;
                            if (queryInfo != null && !queryInfo.isEmpty()) {
                                for (Map.Entry<String, Object> queryRecord : queryInfo.entrySet()) {
                                    String ID = queryRecord.getKey();
                                    Map<String, Object> queryDetails = (Map) queryRecord.getValue();
                                    if (queryDetails != null && !queryDetails.isEmpty()) {
                                        List<String> headers = new ArrayList<>();
                                        // Copies the cached header list so that appending "Display
                                        // Name" and merging headers below never change the cache
                                        // shared with later runs.
                                        headers.addAll((ArrayList) queryDetails.get("headers"));
                                        String sql = (String) queryDetails.get("sql");
                                        String primaryKey = (String) queryDetails.get("PrimaryKey");
                                        String compositeKeys = (String) queryDetails.get("CompositeKey");
                                        // Queries without sql or without any MAP headers are
                                        // skipped with a log line instead of running.
                                        if (sql != null && primaryKey != null && headers != null && !headers.isEmpty()) {
                                            HashMap<String, Object> records = new HashMap<>();
                                            long beforequery = System.currentTimeMillis();
                                            try {
                                                resultSet = statement.executeQuery(sql);
                                                long querytime = System.currentTimeMillis() - beforequery;
                                                // Only slow queries are logged; for example 12500 ms
                                                // is over the 10000 ms limit and prints as "12s"
                                                // because of integer division.
                                                if (querytime > 10 * 1000) {
                                                    AMLog.logCloudMonitorDebug("CloudUtil::startExecutingQueries()::" + // NO I18N
                                                            "Query execution took " + (querytime / 1000) + "s::MonitorType=" + monitorType + // NO I18N
                                                            "::ResourceID=" + resourceId + "::Table=" + tableName + "::Query=" + sql); // NO I18N
                                                }
                                                records = mapQueryResults(primaryKey, resultSet, headers, resourceId, compositeKeys, monitorType, tableName, resultSet.getMetaData());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                String error = e.getMessage();
                                                AMLog.logCloudMonitorDebug("CloudUtil::startExecutingQueries()::Query failed::MonitorType=" + monitorType + // NO I18N
                                                        "::ResourceID=" + resourceId + "::Table=" + tableName + "::ID=" + ID + "::Error - " + error); // NO I18N
                                                // The not-open flag is kept once however many
                                                // queries hit it; no records are added for this
                                                // query.
                                                if (error.indexOf("ORA-01219") != -1) { // ORA-01219 - DB Not OPEN error
                                                    dcErrors.put("DBNOTOPENERROR", "DBNOTOPENERROR");
                                                    AMLog.logCloudMonitorDebug("CloudUtil::startExecutingQueries()::ORA-01219: DB not open. Queries allowed on fixed tables/views only");
                                                    break;
                                                } else if (error.indexOf("ORA-00942") != -1) { // No Privilege error
                                                    // Permission failures collect every failing SQL
                                                    // text, joined by "<br>", e.g. "q1<br>q2", so all of
                                                    // them reach the message.
                                                    dcErrors.put("QUERYPERMISSIONERROR", dcErrors.get("QUERYPERMISSIONERROR") == null ? sql : dcErrors.get("QUERYPERMISSIONERROR") + "<br>" + sql);
                                                    AMLog.logCloudMonitorDebug("CloudUtil::startExecutingQueries()::QUERYPERMISSIONERROR::ResourceID=" + resourceId + "::QueryGroup=" + tableName + "::Query=" + sql); // No I18N
                                                    continue;
                                                } else if (error.indexOf("Socket read timed out") != -1) { // Timeout error
                                                    long querytime = System.currentTimeMillis() - beforequery;
                                                    dcErrors.put("DBSOCKETREADTIMEOUT", tableName);
                                                    AMLog.logCloudMonitorDebug("CloudUtil::startExecutingQueries()::DBSOCKETREADTIMEOUT::Socket read timed out after " + (querytime / 1000) + "s::" +  // NO I18N
                                                            "ResourceID=" + resourceId + "::QueryGroup=" + tableName + "::Query=" + sql); // No I18N
                                                    socketTimeout = true;
                                                    break;
                                                } else if (error.indexOf("ORA-01013") != -1 && e.toString().indexOf("java.sql.SQLTimeoutException") != -1) { // Query Timeout
                                                    long querytime = System.currentTimeMillis() - beforequery;
                                                    dcErrors.put("DBSQLTIMEOUT", dcErrors.get("DBSQLTIMEOUT") == null ? tableName : dcErrors.get("DBSQLTIMEOUT") + "," + tableName);
                                                    AMLog.logCloudMonitorDebug("CloudUtil::startExecutingQueries()::DBSQLTIMEOUT::Query timed out after " + (querytime / 1000) + "s::" + // NO I18N
                                                            "ResourceID=" + resourceId + "::QueryGroup=" + tableName + "::Query=" + sql); // No I18N
                                                    continue;
                                                } else if (e.toString().indexOf("java.lang.IllegalStateException") != -1 && error.indexOf("SO_TIMEOUT") != -1) {
                                                    dcErrors.put("DBINTERRUPTEDTASK", dcErrors.get("DBINTERRUPTEDTASK") == null ? tableName : dcErrors.get("DBINTERRUPTEDTASK") + "," + tableName);
                                                }
                                                continue;
                                            }
                                            // mapQueryResults adds a "Display Name" value to each
                                            // row when it builds a composite key, so the header is
                                            // added here to match those rows.
                                            if (compositeKeys != null && !compositeKeys.isEmpty()) {
                                                headers.add("Display Name");
                                            }
                                            HashMap<String, Object> configurationTabularData = (HashMap) mapWithValues.get("configurationTabularData");
                                            HashMap<String, Object> tabularParams = new HashMap<>();
                                            try {
                                                // A second query on the same table merges into its
                                                // entry: headers become the union through a HashSet,
                                                // so their order then follows the set's iteration
                                                // order. Rows are joined by key through joinRecords.
                                                if (configurationTabularData.get(tableName) != null) {
                                                    tabularParams = (HashMap) configurationTabularData.get(tableName);
                                                    List<String> prevHeaders = (List) tabularParams.get("headers");
                                                    if (prevHeaders != null && !prevHeaders.isEmpty()) {
                                                        headers.addAll(prevHeaders);
                                                        Set<String> set = new HashSet<>(headers);
                                                        headers.clear();
                                                        headers.addAll(set);
                                                        tabularParams.put("records", joinRecords(records, (HashMap) tabularParams.get("records")));
                                                    }
                                                } else {
                                                    // First query for this table: its rows are stored as
                                                    // they are.
                                                    tabularParams.put("records", records);
                                                }
                                                tabularParams.put("headers", headers);
                                                // TOCONCAT is passed to outputParser unchanged; its
                                                // handling is not in this method.
                                                tabularParams.put("TOCONCAT", "NO");
                                                configurationTabularData.put(tableName, tabularParams);
                                                mapWithValues.put("configurationTabularData", configurationTabularData);
                                            } catch (Exception e) {
                                                AMLog.logCloudMonitorDebug("CloudUtil::startExecutingQueries()::" // No I18N
                                                        + "ResourceID=" + resourceId + "::Error joining tables::TabularParams=" + tabularParams + "::Error - " + e.getMessage()); // No I18N
                                                e.printStackTrace();
                                            }
                                        } else {
                                            AMLog.logCloudMonitorDebug("CloudUtil::startExecutingQueries()::" // No I18N
                                                    + "ResourceID=" + resourceId + "::Structure values improperly formed"); // No I18N
                                        }
                                    }
                                }
                                if (socketTimeout) {
                                    break;
                                }
                            }
                        }
                        if (socketTimeout) {
                            break;
                        }
                    }
                }
                AMLog.logCloudMonitorInfo("CloudUtil::startExecutingQueries()::Parsing collected data::Timeout=" // No I18N
                        + timeout + "::MapWithValues=" + mapWithValues); // No I18N
                // Runs even when some queries failed, so the output holds whatever tables did
                // succeed.
                result.append(CloudUtility.getInstance().outputParser(mapWithValues, String.valueOf(resourceId), monitorType));
                toReturn.put("output", result.toString()); // No I18N
                // The error string is always added and is empty when no query failed.
                toReturn.put("error", getErrorMessages(dcErrors)); // No I18N
                return toReturn;
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CloudUtil::startExecutingQueries()::Error from DB data collector::" + // NO I18N
                    "ResourceID=" + resourceId + "::MonitorType=" + monitorType + "::Error - " + e.getMessage()); // NO I18N
            e.printStackTrace();
        } finally {
            // Runs on every path: closes the last ResultSet and the caller's connection, so the
            // connection must not be reused afterwards.
            AMConnectionPool.closeStatement(resultSet);
            OracleDBConnectionUtil.closeConnection(connection);
        }
        return toReturn;
    }

    /**
     * Maps the query result to a hashmap with PK as key
     *
     * @param primaryKey - PK for the query to identify the rows distinctly
     * @param resultSet - Result from the query execution statement
     * @param headers - Display name of the columns
     * @param resourceId - unique ID of the monitor
     * @param compositeKeys - get other metric's value as compositekey for the
     * display name
     * @param monitorType - Type of monitor in AppManager
     * @param tableName - Name of the table from which the query is executed
     * @param rsMetaData - meta data details about resultset
     * @return <HashMap> - Mapped Hashmap of PK as key and key-value (display
     * name : Value) pair for the columns
     */
    public static HashMap<String, Object> mapQueryResults(String primaryKey, ResultSet resultSet, List<String> headers, long resourceId, String compositeKeys, String monitorType, String tableName, ResultSetMetaData rsMetaData) {
        // Reads every row. Example: headers [TS, Owner, Used], primaryKey "TS", compositeKeys
        // "TS,Owner" and a row USERS, SYS, 12.6 give the record {TS:USERS, Owner:SYS, Used:13,
        // Display Name:USERS_SYS}, stored under "USERS_SYS".
        HashMap<String, Object> records = new HashMap<>();
        try {
            while (resultSet.next()) {
                HashMap<String, String> record = new HashMap<>();
                String primaryKeyValue = null;
                // Reads one column per header by position, so the query must return at least as
                // many columns as there are headers.
                for (int index = 0; index < headers.size(); index++) {
                    try {
                        String mappedName = headers.get(index);
                        String value = resultSet.getString(index + 1);
                        String columnType = rsMetaData.getColumnTypeName(index + 1);
                        // Oracle NUMBER values are rounded with Math.round, which rounds halves
                        // up: "12.5" gives "13" and "-2.5" gives "-2". A non-numeric value throws,
                        // and that column is left out of the record.
                        if(columnType != null && columnType.equals("NUMBER") && value != null) {
                            double val = Double.parseDouble(value);
                            long convertedVal = Math.round(val);
                            value = String.valueOf(convertedVal);
                        }else if(columnType != null && columnType.equals("VARCHAR2") && (value == null || value.isEmpty())) {
                            byte[] raw = resultSet.getBytes(index + 1);
                            if(raw != null) value = new String(raw, StandardCharsets.UTF_8);
                        }
                        // SQL NULL becomes "-", so a key column is missing from the record only
                        // when its header is absent or reading that column failed.
                        if(value == null) value = "-";
                        record.put(mappedName, value);
                    } catch (Exception e) {
                        AMLog.logCloudMonitorDebug("CloudUtil::startExecutingQueries()::" + // No I18N
                                "Error retrieving from ResultSet::ResourceID=" + resourceId + "::MonitorType=" + monitorType + "::Table=" + tableName + "::" + // No I18N
                                "Headers=" + headers + "::Error - " + e.getMessage()); // No I18N
                        e.printStackTrace();
                        String error = e.getMessage();
                        // More headers than result columns: the rest of this row's headers are
                        // skipped, but the row is still kept if its primary key was already read.
                        if (error.indexOf("Invalid column index") != -1) {
                            break;
                        }
                    }
                }

                // Rows without a primary-key value are dropped, and a later row with the same key
                // replaces the earlier one in records.
                if (record.get(primaryKey) != null) {
                    if (compositeKeys != null && !compositeKeys.isEmpty()) {
                        String keyToAppend = "";
                        String underscore = "";
                        boolean keyNotFound = false;
                        // Names are split on "," with no trimming, so each must match a header
                        // exactly. If any key is missing from the record, the plain primary-key
                        // value is used and no Display Name is added.
                        for (String key : compositeKeys.split(",")) {
                            if (record.get(key) == null) {
                                primaryKeyValue = record.get(primaryKey);
                                keyNotFound = true;
                                break;
                            }
                            keyToAppend += underscore + record.get(key);
                            underscore = "_";
                        }

                        if (!keyToAppend.isEmpty() && !keyNotFound) {
                            record.put("Display Name", keyToAppend);
                            primaryKeyValue = keyToAppend;
                        } else if (keyNotFound) {
                            primaryKeyValue = record.get(primaryKey);
                        }
                    } else {
                        primaryKeyValue = record.get(primaryKey);
                    }
                    records.put(primaryKeyValue, record);
                }
            }
        } catch (SQLException e) {
            // A failure in next() ends the loop, and the rows mapped so far are still returned.
            e.printStackTrace();
        }
        return records;
    }

    /**
     * To arrange the error message for DB instance monitors
     *
     * @param dcErrors - errors that occurred during query exceution
     * @return String - concatenated error message for all the error
     * occured for the DB instance
     */
    public static String getErrorMessages(Map<String, String> dcErrors) {
        // Messages come in a fixed order (socket timeout, query timeout, DB not open, permission,
        // interrupted task), each ending in "<br>"; the result is an empty string when dcErrors
        // holds none of these keys.
        StringBuffer errorMessage = new StringBuffer();
        try {
            if (!StringUtils.isEmpty(dcErrors.get("DBSOCKETREADTIMEOUT"))) { // No I18N
                errorMessage.append(FormatUtil.getString("am.webclient.oracle.socketread.timeout.error", new String[]{dcErrors.get("DBSOCKETREADTIMEOUT")})).append("<br>"); // No I18N
            }
            if (!StringUtils.isEmpty(dcErrors.get("DBSQLTIMEOUT"))) { // No I18N
                // Splitting on "," and passing through a HashSet removes repeats, so "A,B,A"
                // becomes "A, B", in set iteration order.
                errorMessage.append(FormatUtil.getString("am.webclient.oracle.query.timeout.error", new String[]{String.join(", ", new HashSet(Arrays.asList(dcErrors.get("DBSQLTIMEOUT").split(","))))})).append("<br>"); // No I18N
            }
            if (!StringUtils.isEmpty(dcErrors.get("DBNOTOPENERROR"))) { // No I18N
                errorMessage.append(FormatUtil.getString("am.webclient.oracle.dbnotopen.error")).append("<br>"); // No I18N
            }
            if (!StringUtils.isEmpty(dcErrors.get("QUERYPERMISSIONERROR"))) { // No I18N
                // The permission entry is already "<br>"-joined SQL text and is passed to the
                // message as it is.
                errorMessage.append(FormatUtil.getString("am.webclient.oraclecloud.database.permission.error", new String[]{dcErrors.get("QUERYPERMISSIONERROR")})).append("<br>"); // No I18N
            }
            if (!StringUtils.isEmpty(dcErrors.get("DBINTERRUPTEDTASK"))) {
                errorMessage.append(FormatUtil.getString("am.webclient.oraclecloud.database.interruptedtask.error", new String[]{String.join(", ", new HashSet(Arrays.asList(dcErrors.get("DBINTERRUPTEDTASK").split(","))))})).append("<br>");
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CloudUtil::getErrorMessages()::Error parsing query error messages::DCErrors=" + dcErrors + "::Error - " + e.getMessage()); // No I18N
            e.printStackTrace();
        }
        return errorMessage.toString();
    }

    /**
     * To join multiple records
     *
     * @param currentRecords - Records retrieved by the current query execution
     * @param previousRecords - Records retrieved from the previous query
     * execution
     * @return Map<String, Object> modifiedMap - Map with joined set of records
     */
    public static HashMap<String, Object> joinRecords(Map<String, Object> currentRecords, Map<String, Object> previousRecords) {
        // Example: current {k1:{a:1}} and previous {k1:{b:2}, k2:{c:3}} give {k1:{a:1,b:2},
        // k2:{c:3}}.
        HashMap<String, Object> modifiedMap = new HashMap<>();
        if (!currentRecords.isEmpty()) {
            for (Map.Entry<String, Object> record : currentRecords.entrySet()) {
                String key = record.getKey();
                if (key != null) {
                    HashMap<String, String> keyValues = (HashMap) record.getValue();
                    if (!previousRecords.isEmpty() && previousRecords.containsKey(key)) {
                        // Previous values are copied in last, so on a shared column name the
                        // earlier query's value wins. The current row's map is changed in place,
                        // and the key is removed from previousRecords so that it is not added
                        // twice below.
                        keyValues.putAll((HashMap) previousRecords.get(key));
                        previousRecords.remove(key);
                    }
                    modifiedMap.put(key, keyValues);
                }
            }
        }
        // Rows found only by earlier queries are kept unchanged; previousRecords is left holding
        // just those rows.
        if (!previousRecords.isEmpty()) {
            modifiedMap.putAll(previousRecords);
        }
        return modifiedMap;
    }
}
