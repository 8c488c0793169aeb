/*
 * Loads a stored query report and runs it. getReportConfig reads the name and description from
 * AM_REPORT_DETAILS_1002, and the query, server selection and JSON placeholder definitions from
 * AM_REPORT_PARAMS_1002. getReportData then calls getFinalQuery, which replaces date placeholders
 * and substitutes each {{name}} with the single value returned by that placeholder's own query.
 * The finished SQL goes through getQueryResult, which validates it and runs it either with
 * EnterpriseQueryExecutor across managed servers or with executeSelectQuery locally. Results
 * travel as a map whose "Status" string decides success and whose "QueryResponse" rows
 * processQueryData turns into column-keyed maps.
 */
package com.adventnet.appmanager.customqueryreport;

import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportConfigDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportDataDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportPlaceHolder;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportResponseDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportUnprocessedData;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.QuerySecurityValidator;
import com.adventnet.iam.security.SecurityUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryReportUtil {


    /**
     * Reads the report's metadata and parameters into a config DTO. A missing details row leaves
     * the name and description unset, but a missing "query" parameter is an error. Every failure,
     * including that one, is rethrown wrapped as "Error while fetching report config".
     */
    public static QueryReportConfigDTO getReportConfig(long reportId) {
        QueryReportConfigDTO.Builder queryReportConfigDTOBuilder = new QueryReportConfigDTO.Builder();
        ResultSet resultSet = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT NAME,DESCRIPTION FROM AM_REPORT_DETAILS_1002 WHERE REPORTID = ?");
            ps.setLong(1, reportId);
            resultSet = AMConnectionPool.executeQuery(ps);
            if (resultSet.next()) {
                queryReportConfigDTOBuilder.setReportName(resultSet.getString("NAME"));
                queryReportConfigDTOBuilder.setReportDescription(resultSet.getString("DESCRIPTION"));
            }
            // The first statement and result set are closed here because the variables are
            // reassigned next; the finally block only sees the last pair.
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);

            // Get the query from database, based on the reportId
            ps = AMConnectionPool.getPreparedStatement("SELECT KEYCOLUMN, VALUECOLUMN FROM AM_REPORT_PARAMS_1002 WHERE REPORTID = ?");
            ps.setLong(1, reportId);
            resultSet = AMConnectionPool.executeQuery(ps);
            boolean hasQuery = false;
            // Get data from result set
            while (resultSet.next()) {
                String key = resultSet.getString("KEYCOLUMN");
                String value = resultSet.getString("VALUECOLUMN");
                // The key checks are independent ifs, so a repeated "query" row overwrites the
                // earlier value. isAdminSelected is true only for the text "true", ignoring case.
                if("query".equals(key)) {
                    queryReportConfigDTOBuilder.setQuery(value);
                    hasQuery = true;
                }
                if("isAdminSelected".equals(key)) {
                    queryReportConfigDTOBuilder.setIsAdminSelected(Boolean.parseBoolean(value));
                }
                if("managedServers".equals(key)) {
                    queryReportConfigDTOBuilder.setManagedServers(value);
                }
            }
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
            // This throw is inside the try, so the catch below wraps it with its own message and
            // the reportId text is kept as the cause.
            if (!hasQuery) {
                throw new RuntimeException("Query not found for the report id: " + reportId);
            }
            //get all placeholders
            List<QueryReportPlaceHolder> placeHolders = getPlaceHolders(reportId);
            // Placeholders are set on the builder only when at least one exists.
            if(placeHolders!=null && !placeHolders.isEmpty()){
                queryReportConfigDTOBuilder.setPlaceHolders(placeHolders);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error while fetching report config", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
        }
        return queryReportConfigDTOBuilder.build();
    }

    /**
     * Reads the rows whose KEYCOLUMN starts with '$' and parses each VALUECOLUMN as a JSON
     * placeholder definition, in whatever order the database returns them. One malformed row
     * aborts the whole list with a RuntimeException.
     */
    public static List<QueryReportPlaceHolder> getPlaceHolders(long reportId) {
        // Fetch the placeholders stored for the reportId
        List<QueryReportPlaceHolder> placeHolders = new ArrayList<>();
        ResultSet resultSet = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT KEYCOLUMN,VALUECOLUMN FROM AM_REPORT_PARAMS_1002 WHERE REPORTID = ? AND KEYCOLUMN like '$%'");
            ps.setLong(1, reportId);
            resultSet = AMConnectionPool.executeQuery(ps);
            ObjectMapper mapper = new ObjectMapper();
            // Get data from result set
            while (resultSet.next()) {
                String placeHolder = resultSet.getString("VALUECOLUMN");
                QueryReportPlaceHolder queryReportPlaceHolder = new QueryReportPlaceHolder();
                // This is a new default ObjectMapper, so a JSON property the DTO does not know
                // causes a failure.
                queryReportPlaceHolder = mapper.readValue(placeHolder, QueryReportPlaceHolder.class);
                placeHolders.add(queryReportPlaceHolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error while fetching placeholders", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
        }
        return placeHolders;
    }

    /**
     * Builds the response for a loaded config. It keeps the stored query and also sets the display
     * query, which is the query after placeholder substitution. The same params map drives both
     * placeholder queries and the main query, so they all run on the same servers.
     */
    public static QueryReportResponseDTO getReportData(QueryReportConfigDTO queryReportConfigDTO) throws Exception {
        if (queryReportConfigDTO == null) {
            throw new IllegalArgumentException("QueryReportConfigDTO cannot be null");
        }
        QueryReportResponseDTO.Builder queryReportResponseDTOBuilder = new QueryReportResponseDTO.Builder();
        queryReportResponseDTOBuilder.setReportName(queryReportConfigDTO.getReportName());
        queryReportResponseDTOBuilder.setReportDescription(queryReportConfigDTO.getReportDescription());
        queryReportResponseDTOBuilder.setManagedServers(queryReportConfigDTO.getManagedServers());
        queryReportResponseDTOBuilder.setIsAdminSelected(String.valueOf(queryReportConfigDTO.getIsAdminSelected()));
        String query = queryReportConfigDTO.getQuery();
        Map<String, String> params = new HashMap<>();
        // On an admin server both keys are always put, even when managedServers is null, so params
        // is non-empty and getQueryResult takes the enterprise path; elsewhere params stays empty
        // and the query runs locally.
        if(EnterpriseUtil.isAdminServer()) {
            String isAdminSelected = String.valueOf(queryReportConfigDTO.getIsAdminSelected());
            String managedServers = queryReportConfigDTO.getManagedServers();
            params.put("isAdminSelected", isAdminSelected);
            params.put("managedServers", managedServers);
        }
        queryReportResponseDTOBuilder.setQuery(query);
        List<QueryReportPlaceHolder> placeHolders = queryReportConfigDTO.getPlaceHolders();
        String finalQuery = getFinalQuery(query, placeHolders, params);
        queryReportResponseDTOBuilder.setDisplayQuery(finalQuery);
        QueryReportDataDTO queryReportDataDTO = getQueryResultsData(finalQuery,params);
        queryReportResponseDTOBuilder.setQueryData(queryReportDataDTO);
        return queryReportResponseDTOBuilder.build();
    }


    /**
     * Date placeholders are replaced first, then each listed placeholder in list order. Every
     * occurrence of its {{name}} is replaced verbatim with the first value its query returns. For
     * example, "where id={{id}}" with a placeholder whose query returns "42" becomes "where
     * id=42". Markers with no matching list entry stay in the text.
     */
    public static String getFinalQuery(String query, List<QueryReportPlaceHolder> placeholders, Map<String, String> params) throws Exception {
        if (query == null || query.isEmpty()) {
            throw new IllegalArgumentException("Query cannot be null or empty");
        }
        query = DatePlaceholderReplacer.replacePlaceholders(query);
        // With no placeholder list the query returns here, after date replacement.
        if (placeholders == null || placeholders.isEmpty()) {
            return query;
        }
        for (QueryReportPlaceHolder placeholder : placeholders) {
            String placeHolderName = placeholder.getName();
            String placeHolderValue = placeholder.getValue();
            try {
                String value = getPlaceHolderResult(placeHolderValue,params);
                query = query.replace("{{" + placeHolderName + "}}", value);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException("Error while fetching query results of placeholder query : " + placeHolderValue, e);
            }
        }
        return query;
    }

    /**
     * Runs a placeholder query through the same validation as the main query and returns the first
     * column of the first row. For example, rows [["42"],["43"]] give "42", while a first row of
     * ["a","b"] is rejected. A failed status, no rows, or a checked exception all end in the
     * generic error at the bottom.
     */
    private static String getPlaceHolderResult(String placeHolderQuery, Map<String, String> params) {
        try {
            Map<String, Object> response = getQueryResult(placeHolderQuery, params);
            if (Boolean.parseBoolean((String)response.get("Status"))) {
                List<List<String>> queryResponse = (List<List<String>>)response.get("QueryResponse");
                if(queryResponse != null && !queryResponse.isEmpty()){
                    if(queryResponse.get(0).size()>1){
                        throw new RuntimeException("Placeholder query should return only one value : Placeholder Query : " + placeHolderQuery);
                    }
                    return queryResponse.get(0).get(0);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new RuntimeException("Error while fetching placeholder value : Placeholder Query : " + placeHolderQuery);
    }

    /**
     * getQueryResult sits outside the try, so validation and execution errors propagate to the
     * caller. Only conversion errors are caught here; they print a stack trace and return an empty
     * QueryReportDataDTO.
     */
    public static QueryReportDataDTO getQueryResultsData(String query,Map<String, String> enterpriseParams) throws Exception {
        QueryReportDataDTO queryReportDataDTO = new QueryReportDataDTO();
        Map<String, Object> data = getQueryResult(query,enterpriseParams);
        ObjectMapper mapper = new ObjectMapper();
        try {
            // convertValue binds the result map onto QueryReportUnprocessedData through Jackson
            // property binding, without any JSON text.
            QueryReportUnprocessedData queryReportUnprocessed = mapper.convertValue(data, QueryReportUnprocessedData.class);
            queryReportDataDTO = processQueryData(queryReportUnprocessed);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return queryReportDataDTO;
    }


    /**
     * Turns raw header and row lists into display maps. Each column becomes a header map whose key
     * and value are both the column name, the same shape generateQueryHeader builds. Each row
     * becomes a map from column name to value by position; for example, header [HOST, CPU] and row
     * ["a","12"] give {HOST=a, CPU=12}. headerOrder keeps the column order, which the HashMap rows
     * do not. With duplicate column names, the later column's value wins.
     */
    public static QueryReportDataDTO processQueryData(QueryReportUnprocessedData queryReportUnprocessed) {
        QueryReportDataDTO queryReportDataDTO = new QueryReportDataDTO();
        if (queryReportUnprocessed == null) {
            return queryReportDataDTO;
        }
        List<String> queryHeader = queryReportUnprocessed.getQueryHeader();
        queryReportDataDTO.setHeaderOrder(queryHeader);
        for(String header : queryHeader){
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("key", header);
            headerMap.put("value", header);
            queryReportDataDTO.getHeaders().add(headerMap);
        }

        List<Map<String, String>> dataRows = new ArrayList<>();
        List<List<String>> QueryResponse = queryReportUnprocessed.getQueryResponse();
        for(List<String> row : QueryResponse){
            Map<String, String> dataRow = new HashMap<>();
            // The loop runs over the header size, so extra values in a row are ignored. A row
            // shorter than the header throws IndexOutOfBoundsException, which getQueryResultsData
            // catches.
            for(int i=0; i<queryHeader.size(); i++){
                dataRow.put(queryHeader.get(i), row.get(i));
            }
            dataRows.add(dataRow);
        }

        queryReportDataDTO.setDataRows(dataRows);
        if (EnterpriseUtil.isAdminServer()) {
            queryReportDataDTO.setQueryFailedServers(queryReportUnprocessed.getQueryFailedManagedServers());
        }
        return queryReportDataDTO;
    }

    /**
     * Returns the result map only when the query passes every check and its execution reports
     * Status "true". Every other path ends in a RuntimeException that carries the collected error
     * message.
     */
    public static Map<String, Object> getQueryResult(String query, Map<String, String> enterpriseParams) throws Exception {
        String errorMessage;
        try{
            // The returned Properties supply Status, StateChangeQuery, ErrorMessage and
            // ResponseStatus; a missing Status counts as "false".
            Properties validationResult = QuerySecurityValidator.validDBQuery(query);
            Boolean isValidQuery = Boolean.parseBoolean(validationResult.getProperty("Status", "false"));
            // Also require a read-only query without restricted strings
            isValidQuery = (isValidQuery && !QuerySecurityValidator.validateReadOnlyQuery(query) && QueryReportUtil.isValidQueryWithoutRestrictedCharacters(query));
            Response.Status responseStatus = Response.Status.BAD_REQUEST;
            if (isValidQuery) {
                Boolean stateChangeQuery = Boolean.parseBoolean(validationResult.getProperty("StateChangeQuery", "false"));
                // Queries flagged as state-changing are refused with the localized invalid-query
                // message, even though they passed validation.
                if (!stateChangeQuery) {
                    String originalThreadName = Thread.currentThread().getName();
                    // When the server flag is on, the thread runs under a "querytool#" prefix, so
                    // "pool-1" becomes "querytool#pool-1", and the old name is put back after
                    // execution.
                    if (DBUtil.getServerConfigValueasBoolean("am.dbconnection.readonly.enabled")) {
                        String threadName = new StringBuilder().append("querytool").append("#").append(Thread.currentThread().getName()).toString();
                        Thread.currentThread().setName(threadName);
                    }
                    Map<String, Object> response = null;
                    // managedServers is a comma-separated id list, so "3, 7" becomes [3, 7] and a
                    // null or empty value gives an empty list. A non-numeric id throws
                    // NumberFormatException, which the catch below rethrows.
                    if (EnterpriseUtil.isAdminServer() && enterpriseParams != null && !enterpriseParams.isEmpty() ) {
                        String managedServers = enterpriseParams.get("managedServers");
                        boolean isAdminSelected = Boolean.parseBoolean(enterpriseParams.get("isAdminSelected"));
                        List<Integer> managedServersList = new ArrayList<>();
                        if (managedServers != null && managedServers.length() > 0) {
                            managedServersList = Arrays.stream(managedServers.split(",")).map(s -> Integer.parseInt(s.trim())).collect(Collectors.toList());
                        }
                        response = new EnterpriseQueryExecutor().executeQuery(query, isAdminSelected, managedServersList);
                    } else {
                        response = QueryReportUtil.executeSelectQuery(query);
                    }
                    Thread.currentThread().setName(originalThreadName);
                    // Status is stored as a string, and getOrDefault makes a missing key count as
                    // failure.
                    if (Boolean.parseBoolean((String)response.getOrDefault("Status", "false"))) {
                        return response;
                    } else {
                        errorMessage = (String)response.get("ErrorMessage");
                    }
                } else {
                    errorMessage = FormatUtil.getString("am.webclient.reports.query.invalid.query");
                }

            } else {
                errorMessage = validationResult.getProperty("ErrorMessage");
                responseStatus = (Response.Status) validationResult.get("ResponseStatus");
            }
        }catch (Exception ex){
            ex.printStackTrace();
            throw ex;
        }
        // Reached on every failed path; each branch above assigns errorMessage before getting
        // here.
        throw new RuntimeException("Error while fetching query results. Error: " + errorMessage);
    }


    /*
       Rejects queries containing any of the restricted strings (comment markers,
       escape sequences and some keywords), ignoring case.
    */
    public static boolean isValidQueryWithoutRestrictedCharacters(String query){
        // Each string is quoted with Pattern.quote, so "**" and "//" are matched literally, and
        // case is ignored, so "SHOW DATABASES" or "Information_Schema." anywhere in the text
        // rejects the query. In Java source "\\" is a single backslash and "\\l" is a backslash
        // followed by l.
        String[] restrictedStrings = new String[]{"--","**","/*","*/","//","\\","!!","show databases","mysql.",
                "\\l","\\g","pgp_","information_schema."};
        for (String checkString : restrictedStrings){
            if(Pattern.compile(Pattern.quote(checkString),Pattern.CASE_INSENSITIVE).matcher(query).find()){
                return false;
            }
        }
        return true;
    }


    /**
     * Delegates with ignoreMaxRowLimit false, so the normal row limit applies.
     */
    public static Map<String, Object> executeSelectQuery(String query) {
        return executeSelectQuery(query,false);
    }

    /**
     *
     * @param query NQ Query that needs to be executed
     * @param ignoreMaxRowLimit true to ignore maximum record limit when fetching records from database
     * @return Map contains all the results of the NQ Query
     */
    public static Map<String,Object> executeSelectQuery(String query, boolean ignoreMaxRowLimit) {
        // Does not throw for query failures; errors are recorded in the returned map.
        ResultSet rs = null;
        Map<String, Object> toReturn = new HashMap<String,Object>();
        Boolean status = false;
        // "NoError" stays on success; on failure this becomes String.valueOf(ex), the exception
        // class name plus its message.
        String errorMessage = "NoError";
        try {
            // The thread-local report flag is set before execution and removed in finally, so it
            // does not stay on a pooled thread after this call.
            MyThreadLocal.setReportOnlyCP(true);
            rs = AMConnectionPool.executeQueryStmt(query,true);
            toReturn.put("QueryHeader", DBQueryUtil.getResultSetHeader(rs));
            toReturn.put("QueryHeaderDataTypes", DBQueryUtil.getResultSetColumnType(rs));
            // The entries added by convertToList include the rows, which the callers here read as
            // "QueryResponse".
            toReturn.putAll(DBQueryUtil.convertToList(rs, ignoreMaxRowLimit));
            status = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = String.valueOf(ex);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            MyThreadLocal.removeReportOnlyCP();
            // Status and ErrorMessage are written in finally, so both are present on success and
            // on failure; Status is "true" or "false" as a string, which getQueryResult parses.
            toReturn.put("Status", String.valueOf(status));
            toReturn.put("ErrorMessage", errorMessage);

        }
        return toReturn;
    }

    /**
     * Builds one {key, value} map per column name, with both set to the name; for example,
     * ["HOST"] gives [{key=HOST, value=HOST}].
     */
    public static List<Map<String, String>> generateQueryHeader(List<String> header){
        List<Map<String, String>> queryHeader = new ArrayList<>();
        for(String columnName : header){
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("key", columnName);
            headerMap.put("value", columnName);
            queryHeader.add(headerMap);
        }
        return queryHeader;
    }

        /**
         * Converts a JSONArray of JSONObject elements into a List of Map elements.
         * Each JSONObject is transformed into a Map with its keys and string values.
         *
         * @param jsonArray the JSONArray to convert
         * @return a List of Map Strings, String
         */
        public static List<Map<String, String>> convertJSONArrayToListMap (JSONArray jsonArray){

            List<Map<String, String>> list = new ArrayList<>();

            // List order follows array order; each element must be a JSONObject, or getJSONObject
            // throws.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Map<String, String> map = new HashMap<>();

                for (String key : jsonObject.keySet()) {
                    map.put(key, jsonObject.getString(key));
                }

                list.add(map);
            }

            return list;
        }

        /**
         * Reads a '#'-separated list of report ids from global config, so "5#12" gives [5, 12].
         * When SecurityUtil.isValid rejects the value, the result is an empty list; a non-numeric
         * id throws NumberFormatException.
         */
        public static List<Long> getDefaultQueryReports () {
            String defaultReportsIds = DBUtil.getGlobalConfigValue("am.query.report.default.ids");

            List<Long> defaultReports = new ArrayList<>();
            if (SecurityUtil.isValid(defaultReportsIds)) {
                defaultReports = Arrays.stream(defaultReportsIds.split("#"))
                        .map(Long::parseLong)
                        .collect(Collectors.toList());
            }
            return defaultReports;
        }

        /**
         * A blank query gives "". Otherwise DatePlaceholderReplacer fills the two-element array in
         * place from the query's date placeholders, and ReportsPeriodUtil formats that start and
         * end into the period text.
         */
        public static String getQueryReportTimePeriod (String query){
            String timePeriod = "";
            if (StringUtils.isNotBlank(query)) {
                long startEndTimeInMs[] = new long[2];
                DatePlaceholderReplacer.getTimePeriodFromQuery(query, startEndTimeInMs);
                timePeriod = ReportsPeriodUtil.frameTimePeriodForReport("", startEndTimeInMs);
            }
            return timePeriod;
        }
    }
