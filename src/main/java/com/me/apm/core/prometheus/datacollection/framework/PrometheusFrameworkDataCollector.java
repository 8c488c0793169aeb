/*
 * Runs one Prometheus-backed monitor poll and renders the results as a text response of key=value
 * lines and delimited table blocks. callMain first loads the monitor type's framework XML, then
 * CheckAuthentication resolves the monitor's Prometheus server, builds the label filter and runs
 * the type's CHECKAUTH_QUERY. Only if that query returns data does collectMonitorDCData run every
 * other query for the type in one executor call and feed the results to the scalar and tabular
 * builders. Those builders share the instance fields: the filter and executor set during the
 * check, the emptyMetrics list and the prometheusMonitorData buffer that everything appends to.
 * Nearly every step catches and logs its own exceptions, so a failure leaves a partial response
 * rather than an error.
 */
package com.me.apm.core.prometheus.datacollection.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.PrometheusManagerAPI;
import com.me.apm.core.prometheus.PrometheusMetricUtil;
import com.me.apm.core.prometheus.cache.PrometheusFrameworkCache;
import com.me.apm.core.prometheus.datacollection.PrometheusConfDCInf;
import com.me.apm.core.prometheus.datacollection.PrometheusMonitorDC;
import com.me.apm.core.prometheus.framework.PrometheusFrameworkXMLParser;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusAttribute;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PrometheusFrameworkDataCollector implements PrometheusConfDCInf {

    /**
     * Reported as script_availability; it starts at 1 and CheckAuthentication sets it to 0 only
     * when the check query answers 200 with a non-empty result.
     */
    private int availability = Integer.parseInt("1");
    private long resourceId = 0;
    private long prometheusId = 0;
    /**
     * Label filter built in CheckAuthentication from the monitor's job, instance, endpoint and APM
     * filter, with the token "apm_filter" replaced by the server's custom label; it is substituted
     * for APM_QUERY_FILTER in every query.
     */
    private String filter = null;
    private String hostName = null;
    private String monitorType = null;
    /**
     * Names of queries that failed or came back empty, filled by validatePromQLQueryResult;
     * callMain must create it before collectMonitorDCData runs, since adding to a null list would
     * throw inside the validator.
     */
    private List<String> emptyMetrics;
    /**
     * Executor obtained from the Prometheus server during CheckAuthentication and reused by
     * collectMonitorDCData, so the check must run before collection.
     */
    private PrometheusMonitorDC dcExecutor = null;
    /**
     * Accumulates the whole response; nothing here resets it, so a second callMain on the same
     * instance appends to the first call's output.
     */
    private StringBuffer prometheusMonitorData = new StringBuffer();
    /**
     * Exposed through getMonitorStateProperties; callMain stores script_availability here on both
     * the failed and the passed path.
     */
    private HashMap<String, String> monitorStateProps = new HashMap<>();

    /**
     * Entry point: parses the type's framework XML, runs the check, and either writes error lines
     * and returns early or collects all metrics and then appends the response-time, availability
     * and message lines after them.
     */
    @Override
    public String callMain(Properties props) {
        try {
            Instant startTime = Instant.now();
            this.monitorType = props.getProperty("RESOURCETYPE");
            // Runs before CheckAuthentication because that method reads the CHECKAUTH_QUERY for
            // this type from PrometheusFrameworkCache.
            PrometheusFrameworkXMLParser.parseFrameworkXMLFile(this.monitorType);
            Properties authProps = CheckAuthentication(props);
            // A failed check skips collection entirely; the response then carries only these error
            // lines, script_health=1 and the message from the check.
            if ("failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
                String availmess = authProps.getProperty("error");
                this.prometheusMonitorData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
                this.prometheusMonitorData.append("script_message").append("=").append(availmess).append("\n");
                this.prometheusMonitorData.append("script_code").append("=").append("error").append("\n");
                this.prometheusMonitorData.append("custom_dc_error_message").append("=").append(availmess).append("\n");
                this.prometheusMonitorData.append("custom_dc_error_code").append("=").append("error").append("\n");
                this.prometheusMonitorData.append("script_health").append("=").append(1).append("\n");
                this.prometheusMonitorData.append("script_health_message").append("=").append(availmess).append("\n");
                this.monitorStateProps.put("script_availability", "1");
                return this.prometheusMonitorData.toString();
            } else {
                String availmess = authProps.getProperty("error");
                // Fresh list per successful run, created here because validatePromQLQueryResult
                // adds to it during collection.
                this.emptyMetrics = new ArrayList<>();
                collectMonitorDCData();
                Instant endTime = Instant.now();
                Duration  timeElapsed  = Duration.between(startTime, endTime);
                AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: callMain() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Prometheus Id: " + this.prometheusId + " :: HostName: " + this.hostName + " :: Filter Value :: " + this.filter + " :: DataCollection Completed: "+ timeElapsed.toMillis() + "ms");
                // Queries that returned nothing are only logged; their attributes already fell
                // back to default values during collection.
                if (!this.emptyMetrics.isEmpty()) {
                    AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: callMain() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Prometheus Id: " + this.prometheusId + " :: HostName: " + this.hostName + " :: Filter Value :: " + this.filter + " :: Empty Data for: " + this.emptyMetrics);
                }
                // These lines come after the scalar and table output, so they close the response;
                // script_responsetime is read from the check result, which never sets that key, so
                // the value printed is whatever getProperty returns for it.
                this.prometheusMonitorData.append("script_responsetime").append("=").append(authProps.getProperty("script_responsetime")).append("\n");
                this.prometheusMonitorData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
                this.prometheusMonitorData.append("script_message").append("=").append(availmess).append("\n");
                monitorStateProps.put("script_availability", authProps.getProperty("script_availability"));
            }
        } catch (Exception e) {
            // Any exception here still falls through to the return below, so the caller gets
            // whatever was appended before the failure.
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: callMain() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Exception occurred during the Data collection. Error Message:" + e.getMessage());
            e.printStackTrace();
        }
        AMLog.logPrometheusInfoDC("PrometheusFrameworkDataCollector :: callMain() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Prometheus Id: " + this.prometheusId + " :: HostName: " + this.hostName + " :: Filter Value :: " + this.filter + " :: DataCollection Response: " + this.prometheusMonitorData.toString());
        return this.prometheusMonitorData.toString();
    }

    /**
     * Resolves the monitor and its Prometheus server, builds the filter, runs the single
     * CHECKAUTH_QUERY and reports "passed" only for a 200 reply with a non-empty result. Any
     * exception leaves the defaults of "failed" and the 7006 message, and the three result
     * properties are written in every case.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        Properties authenticationResult = new Properties();
        String availMessage = FormatUtil.getString("eum.dc.errorcode.7006");
        String authentication = "failed";
        try {
            // A missing or non-numeric resourceid throws here and is caught below, so the result
            // stays "failed".
            this.resourceId = Long.valueOf(props.getProperty("resourceid"));
            PrometheusManagerAPI promManager = CoreAPIFactory.getPrometheusManagerAPI();
            PrometheusMonitor monitor = promManager.getMonitor(resourceId);
            this.prometheusId = monitor.getPrometheusId();
            Prometheus prometheus = promManager.getPrometheus(prometheusId);
            this.hostName = prometheus.getApiParams().getHost();
            String jobName = monitor.getJob();
            String instance = monitor.getInstance();
            String endpoint = monitor.getEndpoint();
            String apmFilter = monitor.getApmfilter();
            String customLabel = prometheus.getCustomLabel();
            // Example: if the built filter contains apm_filter="x" and the server's custom label
            // is env, the replace gives env="x"; the placeholder in the query template is then
            // swapped for the whole filter.
            this.filter = PrometheusMetricUtil.getQueryFilter(jobName, instance, endpoint, apmFilter);
            this.filter = this.filter.replace("apm_filter", customLabel);
            String checkAuthQuery = PrometheusFrameworkCache.getPromQLQueryForMonitorType(monitorType, "CHECKAUTH_QUERY");
            checkAuthQuery = checkAuthQuery.replace("APM_QUERY_FILTER", this.filter);
            Map<String, String> queries = new HashMap<>();
            queries.put("CHECKAUTH_QUERY", checkAuthQuery);
            this.dcExecutor = prometheus.getDCExecutorInstance();
            // The executor returns results keyed by the same names as the query map, so the single
            // result is read back by "CHECKAUTH_QUERY".
            PrometheusQueryResult queryResult = this.dcExecutor.getData(queries).get("CHECKAUTH_QUERY");
            int responseCode = queryResult.getResponseCode();
            if (responseCode == 200) {
                JsonObject jsonResp = queryResult.getJsonResponse();
                // A 200 reply with no series means the target was reachable but no matching job or
                // instance exists, so the check still fails, with the not-found message.
                if(PrometheusMetricUtil.isEmptyResult(jsonResp)) {
                    availMessage = FormatUtil.getString("am.addon.prometheus.dc.discovery.mo.notfound", new String[] {this.monitorType, jobName, instance});
                } else {
                    authentication = "passed";
                    availMessage = FormatUtil.getString("am.addon.prometheus.dc.monitor.up", new String[] {this.monitorType, jobName, instance});
                    // Only place availability flips to 0; every other branch keeps the initial 1.
                    this.availability = Integer.parseInt("0");
                }
            } else {
                // On a non-200 code the localized error message from the query result becomes the
                // reported error text.
                availMessage = queryResult.getI18nErrorMsg();
            }
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: CheckAuthentication() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Prometheus Id: " + this.prometheusId + " :: HostName: " + this.hostName + " :: DC Mode: " + prometheus.getDcMode() + " :: Filter Value :: " + this.filter + " :: Authentication Result:" + authentication);
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: CheckAuthentication() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Exception occurred during the Check authentication. Error Message:" + e.getMessage());
            e.printStackTrace();
        }
        // Written outside the try so callers always get all three keys, even after an exception.
        authenticationResult.setProperty("authentication", authentication);
        authenticationResult.setProperty("error", availMessage);
        authenticationResult.setProperty("script_availability", String.valueOf(this.availability));
        return authenticationResult;
    }

    /**
     * Returns the field itself, so the caller sees the map callMain filled.
     */
    @Override
    public HashMap<String, String> getMonitorStateProperties() {
        return this.monitorStateProps;
    }

    /**
     * Sends every data query in one executor call, then builds scalar output before tabular, which
     * fixes the order of lines in the response.
     */
    private void collectMonitorDCData() {
        try {
            Map<String, String> promQLQuery = this.getMonitorDCPromQLQuery();
            Map<String, PrometheusQueryResult> dcResult = this.dcExecutor.getData(promQLQuery);
            this.appendScalarAttributeDetails(dcResult);
            this.appendTabularDetails(dcResult);
        } catch (Exception ex) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: collectMonitorDCData() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Exception occurred while collecting data for the Monitor. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Copies the type's query templates into a new map, swaps in the filter, and drops
     * CHECKAUTH_QUERY so the check is not sent again with the data queries.
     */
    private Map<String, String> getMonitorDCPromQLQuery() {
        Map<String, String> promQLQuery = new HashMap<>();
        try {
            promQLQuery.putAll(PrometheusFrameworkCache.getPromQLQueryForMonitorType(this.monitorType));
            for (Map.Entry<String, String> entry : promQLQuery.entrySet()) {
                // Putting an existing key while iterating only replaces a value and does not
                // change the map's structure, so the iteration continues normally.
                promQLQuery.put(entry.getKey(), entry.getValue().replace("APM_QUERY_FILTER", this.filter));
            }
            promQLQuery.remove("CHECKAUTH_QUERY");
        } catch (Exception ex) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: getMonitorDCPromQLQuery() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Exception occurred while getting the monitor Prometheus Query for Data collection. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return promQLQuery;
    }

    /**
     * For each scalar query, every attribute mapped to it gets one key=value line: the value from
     * the first series whose condition matches, or the attribute's default when the query failed,
     * returned nothing, or no series matched.
     */
    private void appendScalarAttributeDetails(Map<String, PrometheusQueryResult> dcResult) {
        try {
            Map<String, List<PrometheusAttribute>> monitorSclarAttributes = PrometheusFrameworkCache.getMonitorSclarAttributes(this.monitorType);
            for (Map.Entry<String, List<PrometheusAttribute>> sclarAttributes : monitorSclarAttributes.entrySet()) {
                try {
                    String queryName = sclarAttributes.getKey();
                    List<PrometheusAttribute> attributes = sclarAttributes.getValue();
                    JsonArray response = validatePromQLQueryResult(dcResult, queryName);
                    for (PrometheusAttribute attribute : attributes) {
                        String attributeValue = attribute.getDefaultValue();
                        // The response is null when validatePromQLQueryResult rejected the query,
                        // so the default value stays in place.
                        if (SecurityUtil.isValid(response)) {
                            for (JsonElement jsonElement : response) {
                                Properties attributeResponse = parsePromQLQueryResult(jsonElement.getAsJsonObject(), queryName, attribute);
                                // The parser sets IsConditionMatched only when a condition fails,
                                // so an absent key reads as "true" and the first series is taken.
                                Boolean isConditionMatched = Boolean.parseBoolean(attributeResponse.getProperty("IsConditionMatched", "true"));
                                if (isConditionMatched) {
                                    attributeValue = attributeResponse.getProperty("AttributeValue");
                                    break;
                                }
                            }
                        }
                        this.prometheusMonitorData.append(attribute.getAttributeName()).append("=").append(attributeValue).append("\n");
                    }
                } catch (Exception ex) {
                    AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: appendScalarAttributeDetails() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Exception occurred parsing and constructing Scalar Attributes. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: appendScalarAttributeDetails() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Exception occurred parsing and constructing Scalar Attributes. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each configured table for this monitor type is built and appended on its own, in the cache
     * map's iteration order.
     */
    private void appendTabularDetails(Map<String, PrometheusQueryResult> dcResult) {
        try {
            Map<String, Map<String, List<PrometheusAttribute>>> monitorTabularAttributes = PrometheusFrameworkCache.getMonitorTabularAttributes(this.monitorType);
            for (Map.Entry<String, Map<String, List<PrometheusAttribute>>> tabularAttributes : monitorTabularAttributes.entrySet()) {
                appendIndividualTabularDetails(dcResult, tabularAttributes.getKey(), tabularAttributes.getValue());
            }
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: appendTabularDetails() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Exception occurred while parsing and constructing Tabular Attributes. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds one table: rows are keyed by each series' primary column value, columns are every
     * attribute of every query in the table, and cells from different queries are merged by that
     * key before rendering.
     */
    private void appendIndividualTabularDetails(Map<String, PrometheusQueryResult> dcResult, String tableName, Map<String, List<PrometheusAttribute>> queryList) {
        try {
            Map<String, String> attributeNames = new HashMap<>();
            Map<String, Map<String, String>> tableDetails = new HashMap<>();
            for (Map.Entry<String, List<PrometheusAttribute>> tabularAttributes : queryList.entrySet()) {
                try {
                    String queryName = tabularAttributes.getKey();
                    JsonArray response = validatePromQLQueryResult(dcResult, queryName);
                    List<PrometheusAttribute> attributes = tabularAttributes.getValue();
                    for (PrometheusAttribute attribute : attributes) {
                        String attributeName = attribute.getAttributeName();
                        String defaultValue = attribute.getDefaultValue();
                        // Every attribute becomes a column with its default, whether or not its
                        // query returned data, so the header always lists all columns and missing
                        // cells can be filled later.
                        attributeNames.put(attributeName, defaultValue);
                        if (SecurityUtil.isValid(response)) {
                            for (JsonElement jsonElement : response) {
                                try {
                                    Properties attributeResponse = parsePromQLQueryResult(jsonElement.getAsJsonObject(), queryName, attribute);
                                    String primaryKeyValue = attributeResponse.getProperty("PrimaryColumnValue");
                                    // Series whose primary key equals the attribute's default are
                                    // skipped; for example a primary column "pod" on a series
                                    // lacking that label yields "", which becomes a row only if
                                    // the default is not "".
                                    if (!primaryKeyValue.equals(defaultValue)) {
                                        // Rows are created on first sight of a key, so a series
                                        // that only fails its condition still creates a row filled
                                        // with defaults.
                                        Map<String, String> specificRow = tableDetails.computeIfAbsent(primaryKeyValue, k -> new HashMap<>());
                                        Boolean isConditionMatched = Boolean.parseBoolean(attributeResponse.getProperty("IsConditionMatched", "true"));
                                        if (isConditionMatched) {
                                            // For multi-value attributes the new value is compared
                                            // against the whole joined string; "x" followed by "x"
                                            // stays "x", while "x" followed by "y" becomes "x,y".
                                            if (attribute.isMultipleValues() && specificRow.containsKey(attributeName)) {
                                                String attributeValue = specificRow.get(attributeName);
                                                if (!attributeValue.equalsIgnoreCase(attributeResponse.getProperty("AttributeValue"))) {
                                                    attributeValue = attributeValue + "," + attributeResponse.getProperty("AttributeValue");
                                                    specificRow.put(attributeName, attributeValue);
                                                }
                                            } else {
                                                specificRow.put(attributeName, attributeResponse.getProperty("AttributeValue"));
                                            }
                                        } else {
                                            // putIfAbsent keeps a value a matching series already
                                            // stored, so non-matching series never overwrite real
                                            // data.
                                            specificRow.putIfAbsent(attributeName, defaultValue);
                                        }
                                    }
                                } catch (Exception ex) {
                                    AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: appendIndividualTabularDetails() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Table Name: " + tableName + " :: Query Name: " + queryName + " :: Attribute Name: " + attributeName + " :: Exception occurred parsing and constructing Individual Tabular Attributes. Error Message: " + ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: appendIndividualTabularDetails() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Table Name: " + tableName + " :: Query Name: " + tabularAttributes.getKey() + " :: Exception occurred parsing and constructing Individual Tabular Attributes. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            // Rendered once all queries are merged, so one row can hold columns from several
            // queries.
            constructTabularDetails(tableName, tableDetails, attributeNames);
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: appendIndividualTabularDetails() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Table Name: " + tableName + " :: Exception occurred parsing and constructing Individual Tabular Attributes. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes the table between start and end markers: a header of column names joined by a tab and
     * "|", then one line per row key with each cell taken from the row or the column's default.
     * Both markers are written even if the body fails.
     */
    private void constructTabularDetails(String tableName, Map<String, Map<String, String>> tableDetails, Map<String, String> attributeNames) {
        this.prometheusMonitorData.append("<--table ").append(tableName).append(" starts-->").append("\n");
        try {
            // Header and rows iterate the same attributeNames map, which is not modified here, so
            // column order matches between them.
            Iterator<Map.Entry<String, String>> iterator = attributeNames.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, String> firstEntry = iterator.next();
                this.prometheusMonitorData.append(firstEntry.getKey());
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    this.prometheusMonitorData.append("\t").append("|").append(entry.getKey());
                }
            }
            // The newline is written even with no columns, so an empty table yields an empty
            // header line and no rows.
            this.prometheusMonitorData.append("\n");
            for (Map.Entry<String, Map<String, String>> entry : tableDetails.entrySet()) {
                try {
                    Map<String, String> tabularRowDetails = entry.getValue();
                    Iterator<Map.Entry<String, String>> columnName = attributeNames.entrySet().iterator();
                    if (columnName.hasNext()) {
                        StringBuilder tabularDetails = new StringBuilder();
                        Map.Entry<String, String> firstEntry = columnName.next();
                        // Row keys themselves are not printed; the primary key appears only if it
                        // is also mapped as an attribute.
                        tabularDetails.append(tabularRowDetails.getOrDefault(firstEntry.getKey(), firstEntry.getValue()));
                        while (columnName.hasNext()) {
                            Map.Entry<String, String> metrics = columnName.next();
                            tabularDetails.append("\t").append("|").append(tabularRowDetails.getOrDefault(metrics.getKey(), metrics.getValue()));
                        }
                        tabularDetails.append("\n");
                        this.prometheusMonitorData.append(tabularDetails);
                    }
                } catch (Exception ex) {
                    AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: constructTabularDetails() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Table Name: " + tableName + " :: Exception occurred parsing and constructing Individual Tabular Attributes. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: constructTabularDetails() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Table Name: " + tableName + " :: Exception occurred parsing and constructing Individual Tabular Attributes. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        this.prometheusMonitorData.append("<--table ").append(tableName).append(" ends-->").append("\n");
    }

    /**
     * Returns the data.result array of one query's reply, or null; non-200 or empty replies are
     * also recorded in emptyMetrics, while a missing data or result field returns null without
     * recording.
     */
    private JsonArray validatePromQLQueryResult(Map<String, PrometheusQueryResult> dcResult, String queryName) {
        try {
            // A query absent from the result map gives null here, so the next call throws and is
            // caught below, also returning null.
            PrometheusQueryResult queryResult = dcResult.get(queryName);
            int responseCode = queryResult.getResponseCode();
            JsonObject metricObject = queryResult.getJsonResponse();
            if (responseCode != 200 || PrometheusMetricUtil.isEmptyResult(metricObject)) {
                this.emptyMetrics.add(queryName);
                return null;
            }
            if (!metricObject.has("data")) {
                return null;
            }
            JsonObject data = metricObject.getAsJsonObject("data");
            return data.has("result") ? data.getAsJsonArray("result") : null;
        } catch (Exception ex) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: validatePromQLQueryResult() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Query Name: " + queryName + " :: Exception occurred While Validating the Promethus Query Response. Error Message: " + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Extracts one attribute from one series and returns PrimaryColumnValue, AttributeValue and,
     * only on a failed condition, IsConditionMatched=false; AttributeValue is set in finally so
     * every return path, including an exception, carries it.
     */
    private Properties parsePromQLQueryResult(JsonObject response, String queryName, PrometheusAttribute attribute) {
        Properties toReturn = new Properties();
        String attributeValue = attribute.getDefaultValue();
        try {
            if (SecurityUtil.isValid(response)) {
                String attributeSource = attribute.getSource();
                JsonObject metricObj = response.getAsJsonObject("metric");
                JsonArray valueObj = response.getAsJsonArray("value");
                // The primary key is computed before the condition check so that even a
                // non-matching series reports its row key.
                String primaryKeyValue = getPrimaryKeyValue(metricObj, attribute);
                toReturn.setProperty("PrimaryColumnValue", primaryKeyValue);
                if (attribute.isConditionCheckNeed()) {
                    // A missing condition label is read as the attribute's default, so it matches
                    // only when the condition value equals that default, ignoring case.
                    String conditionValue = jsonNullCheck(metricObj, attribute.getConditionName(), attribute.getDefaultValue());
                    if (!conditionValue.equalsIgnoreCase(attribute.getConditionValue())) {
                        toReturn.setProperty("IsConditionMatched", "false");
                        return toReturn;
                    }
                }
                if ("metric".equalsIgnoreCase(attributeSource)) {
                    String mappingName = attribute.getMappingName();
                    attributeValue = jsonNullCheck(metricObj, mappingName, attribute.getDefaultValue());
                    // For a mapping named "uid" with the label absent, the row's primary key
                    // stands in as the value.
                    if ("uid".equalsIgnoreCase(mappingName) && attributeValue.equals(attribute.getDefaultValue())) {
                        attributeValue = primaryKeyValue;
                    }
                    // Combine mapping appends more labels, each prefixed by the combine operator;
                    // e.g. value "app", combine label "ver" with value "2" and operator "-" gives
                    // "app-2".
                    if (attribute.isCombineMappingExist()) {
                        String combineMappingValue = getCombineMappingValue(metricObj, attribute);
                        if (SecurityUtil.isValid(combineMappingValue)) {
                            attributeValue = attributeValue + combineMappingValue;
                        }
                    }
                }
                else if ("value".equalsIgnoreCase(attributeSource)) {
                    // In the Prometheus query API a sample is a [timestamp, value] pair with the
                    // value as a string, so element 1 holds the reading.
                    attributeValue = valueObj.get(1).getAsString();
                    // Handle non-numeric values like NaN, +Inf, -Inf
                    if ("NaN".equalsIgnoreCase(attributeValue) || "+Inf".equalsIgnoreCase(attributeValue) || "-Inf".equalsIgnoreCase(attributeValue)) {
                        attributeValue = attribute.getDefaultValue();
                    }
                }
                // At most one conversion runs, checked in this order, and each returns at once,
                // which skips value replacement; the finally block still stores the converted
                // value.
                if (attribute.isDateConversionNeeded()) {
                    attributeValue = convertAttributeValue("DATE", attributeValue, attribute);
                    return toReturn;
                }
                if (attribute.isBytesUnitConversionNeeded()) {
                    attributeValue = convertAttributeValue("BYTES", attributeValue, attribute);
                    return toReturn;
                }
                if (attribute.isUptimeConversionNeeded()) {
                    attributeValue = convertAttributeValue("UPTIME", attributeValue, attribute);
                    return toReturn;
                }
                if (attribute.isDaysConversionNeeded()) {
                    attributeValue = convertAttributeValue("DAYS", attributeValue, attribute);
                    return toReturn;
                }
                // Replacement maps the raw value through the type's replace table and keeps the
                // raw value when it has no entry.
                if (attribute.isReplaceValuesNeeded()) {
                    Map<String, String> replaceTagValue = PrometheusFrameworkCache.getAttributesReplaceTag(monitorType, attribute.getReplaceValueMappingName());
                    attributeValue = replaceTagValue.getOrDefault(attributeValue, attributeValue);
                }
            }
            return toReturn;
        } catch (Exception ex) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: parsePromQLQueryResult() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Query Name: " + queryName + " :: Exception occurred While fetching value for the attribute from the Promethus Query Response. Error Message: " + ex.getMessage());
            ex.printStackTrace();
            return toReturn;
        } finally {
            toReturn.setProperty("AttributeValue", attributeValue);
        }
    }

    /**
     * Converts a numeric string by type; a parse failure is logged and the input comes back
     * unchanged, as does an unknown type.
     */
    private String convertAttributeValue(String type, String attributeValue, PrometheusAttribute attribute) {
        try {
            switch (type) {
                case "DATE":
                    // The value is taken as seconds, scaled to milliseconds and truncated; e.g.
                    // "12.5" becomes 12500 before formatting.
                    attributeValue = MathUtil.convertMillisecondToDateFormat((long) (Double.parseDouble(attributeValue) * 1000));
                    break;
                case "BYTES":
                    Integer level = attribute.getBytesUnitConversionLevel();
                    // The fractional part is dropped before conversion, so "1536.9" is passed as
                    // 1536 with the attribute's level.
                    attributeValue = String.valueOf(MathUtil.memoryConvertion(level, (long) Double.parseDouble(attributeValue)));
                    break;
                case "UPTIME":
                    double rawSeconds = Double.parseDouble(attributeValue);
                    // Negative, NaN or infinite seconds fall back to the attribute's default;
                    // otherwise fractions of a second are dropped.
                    if (Double.isNaN(rawSeconds) || Double.isInfinite(rawSeconds) || rawSeconds < 0) {
                        attributeValue = attribute.getDefaultValue();
                    } else {
                        long totalSeconds = (long) rawSeconds;
                        attributeValue = getFormattedUptime(totalSeconds);
                    }
                    break;
                case "DAYS":
                    double epochSecs = Double.parseDouble(attributeValue);
                    if (Double.isNaN(epochSecs) || Double.isInfinite(epochSecs) || epochSecs <= 0) {
                        attributeValue = attribute.getDefaultValue();
                    } else {
                        // Whole days from the epoch-seconds value to now, rounded toward zero; a
                        // time three and a half days ago gives 3, and a future time gives a
                        // negative count that max clamps to 0.
                        long daysSince = (System.currentTimeMillis() / 1000L - (long) epochSecs) / 86400L;
                        attributeValue = String.valueOf(Math.max(0, daysSince));
                    }
                    break;
            }
        } catch (Exception ex) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: convertAttributeValue() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: Conversion Type: " + type + " :: Attribute Value: " + attributeValue + " :: Exception occurred While fetching value for the attribute from the Promethus Query Response. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return attributeValue;
    }

    /**
     * Joins the primary column labels with "/" as a prefix on each; labels pod=a and ns=b for
     * columns "pod,ns" give "/a/b".
     */
    private String getPrimaryKeyValue(JsonObject metricObj, PrometheusAttribute attribute) {
        return getMultipleParamValue(metricObj, attribute.getPrimaryColumn(),"/"); // No I18N
    }

    /**
     * Splits seconds into days, hours, minutes and seconds and joins the non-zero parts with ", ";
     * e.g. 90061 gives one of each, 86400 gives only the days part, and 0 gives the seconds text
     * for 0, each followed by ".".
     */
    private String getFormattedUptime(long totalSeconds) {
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        StringBuilder result = new StringBuilder();
        appendUptimePart(result, days, "am.uptime.days"); // No I18N
        appendUptimePart(result, hours, "am.uptime.hours"); // No I18N
        appendUptimePart(result, minutes, "am.uptime.minutes"); // No I18N
        appendUptimePart(result, seconds, "am.uptime.seconds"); // No I18N

        if (result.length() == 0) {
            return FormatUtil.getString("am.uptime.seconds", new Object[]{0})+"."; // No I18N
        }
        return result.append(".").toString(); // No I18N
    }

    /**
     * Zero parts are skipped and the separator is added only after an earlier part, so no leading
     * ", " appears.
     */
    private void appendUptimePart(StringBuilder result, long value, String i18nKey) {
        if (value <= 0) {
            return;
        }
        if (result.length() > 0) {
            result.append(", "); // No I18N
        }
        result.append(FormatUtil.getString(i18nKey, new Object[]{value})); // No I18N
    }

    /**
     * Uses the attribute's own operator, unlike the primary key, which always uses "/".
     */
    private String getCombineMappingValue(JsonObject metricObj, PrometheusAttribute attribute) {
        return getMultipleParamValue(metricObj, attribute.getCombineMappingName(), attribute.getCombineOperator());
    }

    /**
     * Splits columnName on commas and appends, for each label that is present and passes
     * SecurityUtil.isValid, the operator followed by its value; absent labels are skipped, names
     * are not trimmed, and an invalid columnName or an exception returns what was built so far.
     */
    public String getMultipleParamValue(JsonObject metricObj, String columnName, String combineOperator) {
        String returnValue = "";
        try {
            if (SecurityUtil.isValid(columnName)) {
                String[] multipleColumns = columnName.split(",");
                for (String column : multipleColumns) {
                    String columnValue = jsonNullCheck(metricObj, column, null);
                    if (SecurityUtil.isValid(columnValue)) {
                        returnValue = returnValue + combineOperator+ columnValue;
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: getMultipleParamValue() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: JSON DC Object: " + metricObj + " :: Exception occurred While fetching value for the Column Name attribute from the Promethus Query Response. Column Name: " + columnName + " Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns the label as a string, or the default when the key fails SecurityUtil.isValid, is
     * absent, or holds something Gson cannot read as a string, such as a JSON null or a nested
     * object, which throws and is caught.
     */
    private String jsonNullCheck(JsonObject obj, String jsonKey, String defaultValue) {
        try {
            if (!SecurityUtil.isValid(jsonKey) || !obj.has(jsonKey)) {
                return defaultValue;
            }
            return obj.get(jsonKey).getAsString();
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkDataCollector :: JsonNullCheck() :: Monitor Type: " + this.monitorType + " :: ResourceID: " + this.resourceId + " :: JSON Object: " + obj + " :: JSON Key: " + jsonKey + " :: Exception occurred While performing JSON Validation Check. Error Message: " + e.getMessage());
            e.printStackTrace();
            return defaultValue;
        }
    }

}
