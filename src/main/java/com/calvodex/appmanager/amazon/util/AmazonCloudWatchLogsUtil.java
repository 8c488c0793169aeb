/*
 * Builds a CloudWatch Logs inventory of seven attributes from the LogGroups table and writes each
 * as a string into configMetrics. callMain records the resource id and resource type, which later
 * checks and log lines read, and then computes the inventory. The computation first tests whether
 * LogGroups collection is switched off or the table is missing, writing N.D to all seven in either
 * case. Otherwise it walks every row once, summing storage and metric filters and counting classes
 * and never-expiring retention. Unparseable cells become zero through the two parse helpers, so
 * one bad cell does not drop the whole inventory.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Computes the CloudWatch Logs inventory from the {@code LogGroups} tabular data.
 *
 * <p>NO-DATA CONTRACT: when the LogGroups collection is disabled or the table is absent, every
 * inventory attribute is written as N.D. An empty table is real data and writes zeros.</p>
 */
public class AmazonCloudWatchLogsUtil {

    /**
     * Key of the table in tabularMetrics and also the component name passed to the data-collection
     * checks.
     */
    private static final String LOG_GROUPS_TABLE = "LogGroups";

    private static final String COL_STORAGE_BYTES = "StorageConsumed";
    private static final String COL_LOG_GROUP_METRIC_FILTERS = "LogGroupMetricFilters";
    private static final String COL_LOG_GROUP_CLASS = "LogGroupClass";
    private static final String COL_RETENTION = "RetentionPeriod";

    /**
     * Matched ignoring case; any other class value is counted only in the total.
     */
    private static final String CLASS_STANDARD = "STANDARD";
    private static final String CLASS_INFREQUENT_ACCESS = "INFREQUENT_ACCESS";
    private static final String CLASS_DELIVERY = "DELIVERY";

    /**
     * Output attribute names; writeNoData and writeInventory each write exactly these seven.
     */
    private static final String ATTR_TOTAL_LOG_GROUPS = "TotalLogGroups";
    private static final String ATTR_TOTAL_STORAGE = "TotalStorageConsumed";
    private static final String ATTR_STANDARD = "StandardLogGroups";
    private static final String ATTR_INFREQUENT_ACCESS = "InfrequentAccessLogGroups";
    private static final String ATTR_DELIVERY = "DeliveryLogGroups";
    private static final String ATTR_METRIC_FILTERS = "MetricFilters";
    private static final String ATTR_WITHOUT_RETENTION = "LogGroupsWithoutRetention";

    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    private long resourceID;
    private String monitorType;

    public AmazonCloudWatchLogsUtil(Map<String, String> configMetrics
            , Map<String, String> cwMetrics
            , Map<String, Map<String, Map<String, String>>> tabularMetrics
            , Map<String, Set<String>> tableHeaders
            , ErrorBuilder errorBuilder
            , Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    public String callMain() {
        try {
            // Must be set before computing, since isLogGroupsCollectionDisabled and the parse
            // helpers' log lines read resourceID and monitorType.
            this.resourceID = Long.parseLong(this.monitorProps.getProperty("resourceid"));
            this.monitorType = this.monitorProps.getProperty("RESOURCETYPE");
            computeInventoryFromLogGroupsTable();
        } catch (Exception ex) {
            // Catches anything from parsing the id or computing; an exception in the middle of the
            // loop means writeInventory never runs, so none of the seven attributes are written
            // for this poll.
            ex.printStackTrace();
            AMLog.logCloudMonitorDebug(
                    "AmazonCloudWatchLogsUtil::" + resourceID + "::" + monitorType
                            + "::callMain()::" + "Error computing log group inventory. Error - " + ex.getMessage());
        }
        return null;
    }

    /**
     * Seven table-derived counters in a single pass over the LogGroups rows. A collection that is
     * disabled or absent leaves the attributes N.D; an empty table writes real zeros.
     */
    private void computeInventoryFromLogGroupsTable() {
        // Checked before the table lookup, so a disabled collection shows N.D even if rows are
        // present.
        if (isLogGroupsCollectionDisabled()) {
            writeNoData();
            return;
        }
        Map<String, Map<String, String>> logGroups = tabularMetrics.get(LOG_GROUPS_TABLE);
        if (logGroups == null) {
            writeNoData();
            return;
        }
        // Distinct from the null case: a present but empty table means zero log groups, not no
        // data.
        if (logGroups.isEmpty()) {
            // Table present but holds no log groups - real 0 inventory.
            writeInventory(0, 0d, 0, 0, 0, 0, 0);
            return;
        }
        int totalLogGroups = 0;
        double totalStorageBytes = 0d;
        int standard = 0;
        int infrequentAccess = 0;
        int delivery = 0;
        int metricFilters = 0;
        int withoutRetention = 0;

        // Looked up once before the loop and compared by exact string equality, so the retention
        // column must carry the very same localized text to count.
        String neverExpires = FormatUtil.getString("am.webclient.mssql.neverexpires.text");
        for (Map.Entry<String, Map<String, String>> logGroupEntry : logGroups.entrySet()) {
            Map<String, String> logGroup = logGroupEntry.getValue();
            // Null rows are skipped and not counted in totalLogGroups.
            if(logGroup == null) {
                continue;
            }
            totalLogGroups++;
            // Example: storage cells "1500.4", "N.D" and "2.3" sum to 1502.7, which writeInventory
            // rounds to "1503".
            totalStorageBytes += parseDoubleOrZero(logGroup.get(COL_STORAGE_BYTES));
            metricFilters += parseIntOrZero(logGroup.get(COL_LOG_GROUP_METRIC_FILTERS));
            String logGroupClass = logGroup.get(COL_LOG_GROUP_CLASS);
            // The three class counts can sum to less than totalLogGroups when a row has a null or
            // unknown class.
            if (CLASS_STANDARD.equalsIgnoreCase(logGroupClass)) {
                standard++;
            } else if (CLASS_INFREQUENT_ACCESS.equalsIgnoreCase(logGroupClass)) {
                infrequentAccess++;
            } else if (CLASS_DELIVERY.equalsIgnoreCase(logGroupClass)) {
                delivery++;
            }
            // A retention shown as the never-expires text counts as without retention.
            String retentionPeriod = logGroup.get(COL_RETENTION);
            if (neverExpires.equals(retentionPeriod)) {
                withoutRetention++;
            }
        }
        writeInventory(totalLogGroups, totalStorageBytes, standard, infrequentAccess, delivery, metricFilters, withoutRetention);
    }

    /**
     * True when the LogGroups component is configured for this monitor but its collection is
     * not enabled.
     */
    private boolean isLogGroupsCollectionDisabled() {
        // True only when LogGroups is a data-collection component for this monitor and is not
        // enabled; a monitor without that component is treated as collecting.
        return AWSUtil.isDcComponent(this.monitorProps, LOG_GROUPS_TABLE, (int) this.resourceID)
                && !AWSUtil.isDcComponentEnabled(this.monitorProps, LOG_GROUPS_TABLE, (int) this.resourceID);
    }

    private void writeNoData() {
        configMetrics.put(ATTR_TOTAL_LOG_GROUPS, "N.D");
        configMetrics.put(ATTR_TOTAL_STORAGE, "N.D");
        configMetrics.put(ATTR_STANDARD, "N.D");
        configMetrics.put(ATTR_INFREQUENT_ACCESS, "N.D");
        configMetrics.put(ATTR_DELIVERY, "N.D");
        configMetrics.put(ATTR_METRIC_FILTERS, "N.D");
        configMetrics.put(ATTR_WITHOUT_RETENTION, "N.D");
    }

    private void writeInventory(int totalLogGroups
                                , double totalStorageBytes
                                , int standard
                                , int infrequentAccess
                                , int delivery
                                , int metricFilters
                                , int withoutRetention) {
        configMetrics.put(ATTR_TOTAL_LOG_GROUPS, String.valueOf(totalLogGroups));
        // Math.round yields a long, so the storage total is written as whole bytes with no decimal
        // point.
        configMetrics.put(ATTR_TOTAL_STORAGE, String.valueOf(Math.round(totalStorageBytes)));
        configMetrics.put(ATTR_STANDARD, String.valueOf(standard));
        configMetrics.put(ATTR_INFREQUENT_ACCESS, String.valueOf(infrequentAccess));
        configMetrics.put(ATTR_DELIVERY, String.valueOf(delivery));
        configMetrics.put(ATTR_METRIC_FILTERS, String.valueOf(metricFilters));
        configMetrics.put(ATTR_WITHOUT_RETENTION, String.valueOf(withoutRetention));
    }

    private double parseDoubleOrZero(String value) {
        try {
            // Blank and "N.D" cells return 0 without logging; only a failed parse is logged.
            if (StringUtils.isNotBlank(value) && !"N.D".equals(value.trim())) {
                return Double.parseDouble(value.trim());
            }
        } catch (Exception ignoredParseEx) {
            AMLog.logCloudMonitorDebug(
                    "AmazonCloudWatchLogsUtil::" + resourceID + "::" + monitorType + "::"
                            + "parseDoubleOrZero()::Skipping unparseable value '" + value
                            + "'. Error - " + ignoredParseEx.getMessage());
        }
        return 0d;
    }

    private int parseIntOrZero(String value) {
        try {
            if (StringUtils.isNotBlank(value) && !"N.D".equals(value.trim())) {
                // Integer.parseInt rejects decimals, so a cell such as "2.0" is logged and counted
                // as 0.
                return Integer.parseInt(value.trim());
            }
        } catch (Exception ignoredParseEx) {
            AMLog.logCloudMonitorDebug(
                    "AmazonCloudWatchLogsUtil::" + resourceID + "::" + monitorType + "::"
                            + "parseIntOrZero()::Skipping unparseable value '" + value
                            + "'. Error - " + ignoredParseEx.getMessage());
        }
        return 0;
    }
}
