/*
 * Runs a configured SQL template as a report and turns its rows into a ReportResult table.
 * generateReport gathers argument values from the fetcher's arguments, taken from request filters
 * or defaults. executeQueryWithXmlParameters then rewrites each configured ${name} placeholder
 * into an IN list of ? markers, recording the bound values in text order. It then expands
 * ${EPOCH_TO_DATETIME(...)} for the current database, checks the final SQL, binds the recorded
 * values by declared type and reads the rows. The order of recorded values must match the order of
 * ? markers, which is why values are sorted by placeholder position before binding.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.queryexecution;

import com.adventnet.appmanager.customqueryreport.QueryReportUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.model.Argument;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.queryresult.QueryExecutionCustomConfig;
import com.adventnet.appmanager.reportbook.model.result.table.DataCell;
import com.adventnet.appmanager.reportbook.model.result.table.DataRow;
import com.adventnet.appmanager.reportbook.model.result.table.Header;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.util.QuerySecurityValidator;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Strategy for fetchers whose custom config is a QueryExecutionCustomConfig; it keeps no state
 * between calls beyond the fetcher given to the constructor.
 */
public class QueryExecutionDataFetcher extends DataFetcherStrategy {

    /**
     * Captures the text between the parentheses, trimming surrounding spaces through the lazy
     * group and \s*. The capture cannot contain ')', so ${EPOCH_TO_DATETIME( t.ts )} yields t.ts,
     * while a nested call such as f(x) inside it will not match.
     */
    private static final Pattern EPOCH_TO_DATETIME_PATTERN = Pattern.compile("\\$\\{EPOCH_TO_DATETIME\\(\\s*([^)]+?)\\s*\\)\\}");

    public QueryExecutionDataFetcher(Fetcher fetcher) {
        super(fetcher);
    }

    @Override
    public Object generateReport(ReportContext reportContext) {
        try {
            // A fetcher configured with any other config type throws ClassCastException here,
            // which ends in the empty result below.
            QueryExecutionCustomConfig config = (QueryExecutionCustomConfig) fetcher.getCustomConfig();

            String queryString = config.getQueryString();
            // A template of only whitespace is rejected before any parameter work is done.
            if (queryString == null || queryString.trim().isEmpty()) {
                throw new IllegalArgumentException("Query string cannot be null or empty");
            }

            Map<String, Object> requestParams = reportContext.getRequestParams();

            // Create unified argument map from arguments list only
            Map<String, List<String>> argumentMap = buildArgumentMap(requestParams);

            // Execute query with XML parameter substitution
            return executeQueryWithXmlParameters(queryString, argumentMap, config);

        } catch (Exception e) {
            AMLog.debug("Error in QueryExecutionDataFetcher: " + e.getMessage());
            e.printStackTrace();
            return createEmptyReportResult();
        }
    }

    /**
     * Build unified argument map from arguments list only
     */
    private Map<String, List<String>> buildArgumentMap(Map<String, Object> requestParams) {
        Map<String, List<String>> argumentMap = new HashMap<>();

        List<Argument> arguments = fetcher.getArguments();
        if (arguments != null) {
            for (Argument argument : arguments) {
                String name = argument.getName();
                String argumentSource = argument.getSource();
                Object value = null;

                if ("FILTER".equalsIgnoreCase(argumentSource)) {
                    value = requestParams.get(argument.getFilterParamRef());
                } else {
                    value = argument.getDefaultValue();
                }

                if (name != null && value != null) {
                    // Handle comma-separated values - if value contains comma, split it
                    String stringValue = String.valueOf(value);
                    List<String> valueList = new ArrayList<>();

                    // Any value containing a comma becomes several values. For example, "1, 2,3"
                    // gives [1, 2, 3], "a,,b" gives [a, "", b], and "a,b," gives [a, b], because
                    // String.split drops trailing empty strings.
                    if (stringValue.contains(",")) {
                        // Split comma-separated values and trim whitespace
                        String[] parts = stringValue.split(",");
                        for (String part : parts) {
                            valueList.add(part.trim());
                        }
                    } else {
                        // Single value
                        valueList.add(stringValue);
                    }

                    // A later argument with the same name replaces the earlier one's values.
                    argumentMap.put(name, valueList);
                }
            }
        }
        return argumentMap;
    }

    /**
     * Execute query with XML-defined parameters only
     */
    private ReportResult executeQueryWithXmlParameters(String originalQuery, Map<String, List<String>> argumentMap,
                                                       QueryExecutionCustomConfig config) throws UserTransactionException, SQLException, NmsStorageException {
        // The thread name is saved so the finally block can restore it after the temporary prefix
        // added before execution.
        String originalThreadName = Thread.currentThread().getName();
        ResultSet rs = null;
        PreparedStatement ps = null;
        ReportResult reportResult = null;

        try {
            // First, handle XML-defined parameters
            Map<String, QueryExecutionCustomConfig.QueryParameter> xmlParameters = config.getParameters();
            List<ParameterInfo> parameterInfos = new ArrayList<>();

            // Placeholders are replaced before the epoch expansion and the check, so the check
            // sees the final SQL with ? markers and never the raw argument values.
            String processedQuery = substituteXmlParametersAndCollectInfo(originalQuery, argumentMap, xmlParameters, parameterInfos);

            // Replace ${EPOCH_TO_DATETIME(column)} with DB-specific epoch-ms to datetime string expression
            processedQuery = replaceEpochToDateTimePlaceholders(processedQuery);

            AMLog.info("Executing query: " + processedQuery);

            // Validate the query for security
            Properties validationResult = QuerySecurityValidator.validDBQuery(processedQuery);
            // A missing Status property counts as false.
            Boolean isValidQuery = Boolean.parseBoolean(validationResult.getProperty("Status", "false"));
            // The query passes only when validDBQuery reports Status true, validateReadOnlyQuery
            // returns false, and the restricted-character check returns true; otherwise nothing is
            // sent to the database.
            isValidQuery = isValidQuery && !QuerySecurityValidator.validateReadOnlyQuery(processedQuery) && QueryReportUtil.isValidQueryWithoutRestrictedCharacters(processedQuery);

            if (!isValidQuery) {
                AMLog.debug("Query validation failed or contains restricted characters: " + processedQuery);
                throw new IllegalArgumentException("Invalid query or contains restricted characters");
            }

            // Set thread name for query execution
            String threadName = "querytool" + "#" + Thread.currentThread().getName();
            // For example, a thread named "worker-1" runs as "querytool#worker-1" until the
            // finally block resets it.
            Thread.currentThread().setName(threadName);

            // Get prepared statement and set parameters with proper types
            ps = AMConnectionPool.getPreparedStatement(processedQuery);
            // Markers are numbered from 1 in the order parameterInfos holds them, which matches
            // their left-to-right order in processedQuery.
            setParametersInPreparedStatement(ps, parameterInfos);

            rs = AMConnectionPool.executeQuery(ps);
            if (rs == null) {
                // The finally block still runs on this early return, restoring the thread name and
                // closing the statement.
                return createEmptyReportResult();
            }

            // Transform ResultSet to ReportResult
            reportResult = transformResultSetToReportResult(rs);

        } catch (Exception e) {
            AMLog.debug("Error executing query: " + e.getMessage());
            e.printStackTrace();
            // The exception is rethrown after logging; generateReport catches it and returns the
            // empty result.
            throw e;
        } finally {
            Thread.currentThread().setName(originalThreadName);
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return reportResult;
    }

    /**
     * Substitute XML-defined parameters and collect parameter information for type-aware setting
     */
    private String substituteXmlParametersAndCollectInfo(String queryString, Map<String, List<String>> argumentMap,
                                                         Map<String, QueryExecutionCustomConfig.QueryParameter> xmlParameters, List<ParameterInfo> parameterInfos) {
        String processedQuery = queryString;
        // Keyed by the placeholder's index in the untouched template, so iterating the TreeMap
        // puts each parameter's values in the order the markers appear, whatever the order the
        // config map is walked in.
        Map<Integer, List<ParameterInfo>> orderedInfos = new TreeMap<>();

        // Handle XML parameters only
        if (xmlParameters != null && !xmlParameters.isEmpty()) {
            for (Map.Entry<String, QueryExecutionCustomConfig.QueryParameter> entry : xmlParameters.entrySet()) {
                String paramName = entry.getKey();
                QueryExecutionCustomConfig.QueryParameter xmlParam = entry.getValue();
                String placeholder = "${" + paramName + "}";

                // Count occurrences of this parameter in the query
                int occurrenceCount = countOccurrences(processedQuery, placeholder);

                if (occurrenceCount > 0) {
                    List<String> values = argumentMap.get(paramName);
                    if (values != null && !values.isEmpty()) {
                        // Build IN clause
                        String replacement = buildInClause(values.size());

                        // Determine SQL type from XML parameter type
                        String paramType = xmlParam.getType();

                        // For each occurrence of the parameter in the query, record the values at its position
                        int position = queryString.indexOf(placeholder);
                        while (position != -1) {
                            List<ParameterInfo> infos = new ArrayList<>();
                            for (String value : values) {
                                infos.add(new ParameterInfo(value, paramType));
                            }
                            orderedInfos.put(position, infos);
                            position = queryString.indexOf(placeholder, position + placeholder.length());
                        }

                        // Replace every occurrence of the placeholder
                        processedQuery = processedQuery.replace(placeholder, replacement);
                    } else {
                        AMLog.debug("Warning: No value found for XML parameter: " + paramName);
                        // With no values, the clause becomes IN (NULL), which matches no rows, and
                        // nothing is added to parameterInfos for this name.
                        processedQuery = processedQuery.replace(placeholder, "IN (NULL)");
                    }
                } else {
                    AMLog.debug("Warning: XML parameter '" + paramName + "' not found in query string");
                }
            }
        } else {
            AMLog.debug("No XML parameters defined, returning original query");
        }

        // Values are added in the order their placeholders appear in the query text
        for (List<ParameterInfo> infos : orderedInfos.values()) {
            parameterInfos.addAll(infos);
        }

        return processedQuery;
    }

    /**
     * Replaces ${EPOCH_TO_DATETIME(column)} with dialect-specific SQL to convert epoch milliseconds to a datetime string.
     *
     * @param queryString query template
     * @return query with placeholders replaced
     */
    private String replaceEpochToDateTimePlaceholders(String queryString) {
        if (queryString == null || queryString.isEmpty()) {
            return queryString;
        }

        Matcher matcher = EPOCH_TO_DATETIME_PATTERN.matcher(queryString);
        StringBuffer result = new StringBuffer();
        boolean isMssql = DBQueryUtil.isMssql();

        while (matcher.find()) {
            String columnExpr = matcher.group(1).trim();
            String replacement;

            if (isMssql) {
                // SQL Server: DATEADD and CONVERT
                // CONVERT(VARCHAR, DATEADD(s, (epoch_ms)/1000, '1970-01-01 00:00:00'), 120)
                replacement = "CONVERT(VARCHAR, DATEADD(s, " + columnExpr + "/1000, '1970-01-01 00:00:00'), 120)";
            } else {
                // PostgreSQL: TO_TIMESTAMP and TO_CHAR
                // TO_CHAR(TO_TIMESTAMP((epoch_ms)/1000), 'YYYY-MM-DD HH24:MI:SS')
                replacement = "TO_CHAR(TO_TIMESTAMP(" + columnExpr + "/1000), 'YYYY-MM-DD HH24:MI:SS')";
            }

            // quoteReplacement is needed because appendReplacement would otherwise read $ and \ in
            // the column expression as group references and escapes.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }

        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Build IN clause with specified number of placeholders
     */
    private String buildInClause(int valueCount) {
        StringBuilder inClause = new StringBuilder("IN (");
        for (int i = 0; i < valueCount; i++) {
            if (i > 0) {
                inClause.append(", ");
            }
            inClause.append("?");
        }
        inClause.append(")");
        return inClause.toString();
    }

    /**
     * Count occurrences of a substring in a string
     */
    private int countOccurrences(String text, String substring) {
        if (text == null || substring == null || substring.isEmpty()) {
            return 0;
        }

        int count = 0;
        int index = 0;
        while ((index = text.indexOf(substring, index)) != -1) {
            count++;
            index += substring.length();
        }
        return count;
    }

    /**
     * Set parameters in prepared statement with proper SQL types
     */
    private void setParametersInPreparedStatement(PreparedStatement preparedStatement, List<ParameterInfo> parameterInfos) throws SQLException {
        for (int i = 0; i < parameterInfos.size(); i++) {
            ParameterInfo paramInfo = parameterInfos.get(i);
            setParameterByType(preparedStatement, i + 1, paramInfo.getValue(), paramInfo.getType());
        }
    }

    /**
     * Set parameter with appropriate SQL type based on parameter type
     */
    private void setParameterByType(PreparedStatement preparedStatement, int paramIndex, String value, String paramType) throws SQLException {
        try {
            switch (paramType) {
                case "INT":
                case "INTEGER":
                    preparedStatement.setInt(paramIndex, Integer.parseInt(value));
                    break;
                case "LONG":
                    preparedStatement.setLong(paramIndex, Long.parseLong(value));
                    break;
                case "DOUBLE":
                    preparedStatement.setDouble(paramIndex, Double.parseDouble(value));
                    break;
                case "FLOAT":
                    preparedStatement.setFloat(paramIndex, Float.parseFloat(value));
                    break;
                case "BOOLEAN":
                    preparedStatement.setBoolean(paramIndex, Boolean.parseBoolean(value));
                    break;
                case "STRING":
                default:
                    preparedStatement.setString(paramIndex, value);
                    break;
            }
        } catch (NumberFormatException e) {
            AMLog.debug("Warning: Could not parse value '" + value + "' as " + paramType + ", using as string instead");
            preparedStatement.setString(paramIndex, value);
        }
    }

    /**
     * Transform JDBC ResultSet to ReportResult
     */
    private ReportResult transformResultSetToReportResult(ResultSet resultSet) throws SQLException {
        ReportResult reportResult = new ReportResult();

        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = metaData.getColumnCount();

        // Build headers
        List<Header> headers = new ArrayList<>();
        List<String> headerOrder = new ArrayList<>();
        for (int i = 1; i <= columnCount; i++) {
            String columnName = metaData.getColumnName(i);
            String columnLabel = metaData.getColumnLabel(i);

            Header header = new Header();
            header.setKey(columnName);
            header.setLabel(columnLabel != null ? columnLabel : columnName);
            headers.add(header);
            headerOrder.add(columnName);
        }

        // Build data rows
        List<DataRow> dataRows = new ArrayList<>();
        while (resultSet.next()) {
            DataRow dataRow = new DataRow();
            for (int i = 1; i <= columnCount; i++) {
                String columnName = metaData.getColumnName(i);
                Object value = resultSet.getObject(i);

                DataCell cell = DataCell.of(value, 1);
                dataRow.addCell(columnName, cell);
            }
            dataRows.add(dataRow);
        }

        reportResult.setHeaders(headers);
        reportResult.setHeaderOrder(headerOrder);
        reportResult.setDataRows(dataRows);

        return reportResult;
    }

    /**
     * Create empty report result for error cases
     */
    private ReportResult createEmptyReportResult() {
        ReportResult reportResult = new ReportResult();
        reportResult.setHeaders(new ArrayList<>());
        reportResult.setHeaderOrder(new ArrayList<>());
        reportResult.setDataRows(new ArrayList<>());
        return reportResult;
    }

    /**
     * Inner class to store parameter information
     */
    private static class ParameterInfo {
        private final String value;
        private final String type;

        public ParameterInfo(String value, String type) {
            this.value = value;
            this.type = type != null ? type.toUpperCase() : "STRING";
        }

        public String getValue() { return value; }
        public String getType() { return type; }
    }
}
