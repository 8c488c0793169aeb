/*
 * Turns one raw metric value, held with its monitor type and resource id, into display text
 * through converters that each read the metricValue field. joinList and joinColumnNames overwrite
 * that field before trimming, so a converter called afterwards on the same instance works on the
 * joined text. Failed conversions log at debug level with the monitor type and resource id and
 * fall back to the raw value instead of throwing. The Boolean-style converters return localized
 * labels from FormatUtil.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomValueCalculator {
    String metricName, metricValue, monitorType;
    long resourceId;
    Properties monitorProps;
    Map<String, String> configMetrics;

    /**
     * Fetched from the shared OracleCloudUtil instance when the calculator is built; only
     * parseDate uses it.
     */
    private final OracleCloudUtil cloudUtil = OracleCloudUtil.getInstance();

    public CustomValueCalculator(String metricName, String metricValue, String monitorType, long resourceId, Properties monitorProps, Map<String, String> configMetrics) {
        this.metricName = metricName;
        this.metricValue = metricValue;
        this.monitorType = monitorType;
        this.resourceId = resourceId;
        this.monitorProps = monitorProps;
        this.configMetrics = configMetrics;
    }

    /**
     * A successful parse is rendered with Date.toString, which uses the JVM default time zone. A
     * null parse result or any exception leaves the raw text as the result.
     */
    public String parseDate() {
        try {
            Date date = cloudUtil.parseDate(metricValue);
            return date != null ? date.toString() : metricValue;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OCI::CustomValueCalculator::" + monitorType + "[" + resourceId + "]::parseDate()::Error parsing date '" + metricValue + "'::Message=" + e.getMessage());
            return metricValue;
        }
    }

    /**
     * Only values over 250 characters are cut: a 300-character value becomes its first 250
     * characters plus "...", 253 in all. A value of exactly 250 characters stays whole, and null
     * or blank text passes through.
     */
    public String trimStringToColumnLimit() {
        return StringUtils.isNotBlank(metricValue) && metricValue.length() > 250 ? metricValue.substring(0, 250) + "..." : metricValue;
    }

    /**
     * Text such as ["a","b"] becomes "a, b", and text not starting with "[" is left alone. A
     * non-string element makes getString throw, and that failure is only logged. Either way the
     * result goes through the column-limit trim.
     */
    public String joinList(){
        try {
            if (metricValue != null && metricValue.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(metricValue);
                StringJoiner result = new StringJoiner(", ");
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(jsonArray.getString(i));
                }
                // Reached only after the whole loop succeeds, so a failure midway leaves the
                // original text in place.
                metricValue = result.toString();
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OCI::CustomValueCalculator::" + monitorType + "[" + resourceId + "]::joinList()::Error joining list '" + metricValue + "'::Message=" + e.getMessage());
        }
        return trimStringToColumnLimit();
    }

    /**
     * Objects contribute their columnName, else their name, else nothing, and other elements go
     * through String.valueOf. For [{"columnName":"ID"},{"name":"Total"},5] the result is "ID,
     * Total, 5".
     */
    public String joinColumnNames() {
        try {
            if (metricValue != null && metricValue.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(metricValue);
                StringJoiner result = new StringJoiner(", ");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object element = jsonArray.get(i);
                    if (element instanceof JSONObject) {
                        JSONObject obj = (JSONObject) element;
                        if (obj.has("columnName")) {
                            result.add(obj.getString("columnName"));
                        } else if (obj.has("name")) {
                            result.add(obj.getString("name"));
                        }
                    } else {
                        result.add(String.valueOf(element));
                    }
                }
                metricValue = result.toString();
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OCI::CustomValueCalculator::" + monitorType + "[" + resourceId + "]::joinColumnNames()::Error joining list '" + metricValue + "'::Message=" + e.getMessage());
        }
        return trimStringToColumnLimit();
    }

    public String setEnabledDisabledForBoolean() {
        // Only a case-insensitive "true" gives Enabled; null, "1" or "yes" all give Disabled.
        return "true".equalsIgnoreCase(metricValue) ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
    }

    public String setYesNoForBoolean() {
        return "true".equalsIgnoreCase(metricValue) ? FormatUtil.getString("Yes") : FormatUtil.getString("No");
    }

    public String setYesNoForValuePresence() {
        // Whitespace-only text counts as absent, like null.
        return StringUtils.isNotBlank(metricValue) ? FormatUtil.getString("Yes") : FormatUtil.getString("No");
    }

    public String setUpDownForBinaryState() {
        try {
            // Surrounding spaces are trimmed first. Any non-zero number, negative or fractional
            // such as 0.5, counts as up, while "0" or "0.0" counts as down. Non-numeric text is
            // returned as is, and null stays null.
            double val = Double.parseDouble(metricValue.trim());
            return val != 0 ? FormatUtil.getString("am.webclient.common.product.status.up") : FormatUtil.getString("am.webclient.common.product.status.down");
        } catch (NumberFormatException | NullPointerException e) {
            return metricValue;
        }
    }

    // Maps HeatWave health status codes to display strings
    public String setHeatWaveHealthStatus() {
        try {
            // Exact double comparison matches only 0, 0.5, 1 and 2, so "1.00" maps while 3 falls
            // through and is returned unchanged with no log entry. Only non-numeric or null input
            // is logged.
            double val = Double.parseDouble(metricValue.trim());
            if (val == 0.0) return FormatUtil.getString("am.oci.mysqldatabase.heatwave.health.healthy");
            if (val == 0.5) return FormatUtil.getString("am.oci.mysqldatabase.heatwave.health.reloading.data");
            if (val == 1.0) return FormatUtil.getString("am.oci.mysqldatabase.heatwave.health.recovering");
            if (val == 2.0) return FormatUtil.getString("am.oci.mysqldatabase.heatwave.health.failed");
        } catch (NumberFormatException | NullPointerException e) {
            AMLog.logCloudMonitorDebug("OCI::CustomValueCalculator::" + monitorType + "[" + resourceId + "]::setHeatWaveHealthStatus()::Non-numeric health code '" + metricValue + "'::Message=" + e.getMessage());
        }
        return metricValue;
    }

    public String extractNumericValue() {
        // Removes everything but digits, the decimal point and the minus sign, so "12.5 GB"
        // becomes "12.5" and "-3 ms" becomes "-3"; text with no digits is returned unchanged.
        String numericValue = metricValue == null ? null : metricValue.replaceAll("[^0-9.-]", "");
        // A null value stays null, because the blank check then sends it back through metricValue.
        return StringUtils.isNotBlank(numericValue) ? numericValue : metricValue;
    }
}
