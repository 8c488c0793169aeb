package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Post-processor for AWS Organizations account data.
 * <p>
 * Reads the {@code AccountDetails} table, where each row is one AWS Organization account
 * carrying {@code AccountState} (ACTIVE / SUSPENDED / PENDING_CLOSURE / PENDING_ACTIVATION /
 * CLOSED) and {@code JoinedMethod} (INVITED / CREATED) columns, and emits a fixed set of
 * per-state and per-joined-method counters plus the number of accounts joined in the last
 * 24 hours. When the table is missing, every metric is set to "N.D".
 */
public class AWSOrganizationsUtil {

    private static final String ACCOUNTS_TABLE = "AccountDetails";
    private static final String JOINED_EPOCH_COLUMN = "__JoinedEpoch";
    private static final long ONE_DAY_IN_SECONDS = 86400L;

    /** AWS Organizations account-state enum value → emitted metric name. */
    private static final Map<String, String> STATE_METRICS = new LinkedHashMap<String, String>();
    /** AWS Organizations join-method enum value → emitted metric name. */
    private static final Map<String, String> JOIN_METHOD_METRICS = new LinkedHashMap<String, String>();

    static {
        STATE_METRICS.put("ACTIVE", "ActiveAccounts");
        STATE_METRICS.put("SUSPENDED", "SuspendedAccounts");
        STATE_METRICS.put("PENDING_CLOSURE", "PendingClosureAccounts");
        STATE_METRICS.put("PENDING_ACTIVATION", "PendingActivationAccounts");
        STATE_METRICS.put("CLOSED", "ClosedAccounts");

        JOIN_METHOD_METRICS.put("INVITED", "InvitedAccounts");
        JOIN_METHOD_METRICS.put("CREATED", "CreatedAccounts");
    }

    private final Map<String, String> configMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Properties monitorProps;

    private long resourceID = -1;

    public AWSOrganizationsUtil(Map<String, String> configMetrics, Map<String, String> cwMetrics,
                                Map<String, Map<String, Map<String, String>>> tabularMetrics,
                                Map<String, Set<String>> tableHeaders, ErrorBuilder errorBuilder,
                                Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.tabularMetrics = tabularMetrics;
        this.monitorProps = monitorProps;
    }

    public String callMain() {
        try {
            // If the id is absent or not numeric, resourceID stays -1 and only appears in log
            // lines.
            resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(
                    "AWSOrganizationsUtil::callMain()::Could not read the resource id. Error - " + e.getMessage());
        }
        // A failure reading the resource id does not skip the breakdown.
        try {
            computeAccountBreakdown();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AWSOrganizationsUtil::" + resourceID
                    + "::callMain()::Error deriving the account breakdown. Error - " + e.getMessage());
        }
        return null;
    }

    /**
     * Walks the AccountDetails table one row per AWS Organization account and increments
     * per-state and per-joined-method counters. Emits one metric per known state and one per
     * join method, with "N.D" when the table is missing and {@code 0} for states with no rows,
     * and also emits the number of accounts joined within the last 24 hours (read from the
     * {@code __JoinedEpoch} column). Unrecognised AccountState or JoinedMethod values are
     * not counted.
     */
    private void computeAccountBreakdown() {
        Map<String, Map<String, String>> accounts = (tabularMetrics == null) ? null : tabularMetrics.get(ACCOUNTS_TABLE);
        if (accounts == null) {
            // With no table, every counter is set to N.D rather than 0, so "no data" stays
            // distinct from "no accounts".
            setAllMetrics("N.D");
            return;
        }
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (String metric : STATE_METRICS.values()) {
            counts.put(metric, 0);
        }
        for (String metric : JOIN_METHOD_METRICS.values()) {
            counts.put(metric, 0);
        }
        int newlyAdded = 0;
        // Cutoff in epoch seconds; e.g. at 1,700,086,400 s it is 1,700,000,000, and rows joined at
        // or after that count as new.
        long cutoffEpochSeconds = (System.currentTimeMillis() / 1000L) - ONE_DAY_IN_SECONDS;
        for (Map.Entry<String, Map<String, String>> account : accounts.entrySet()) {
            Map<String, String> row = account.getValue();
            if (row == null) {
                continue;
            }
            // trimToEmpty turns a null or padded value into a map key; unknown or missing states
            // give a null metric, which increment ignores.
            increment(counts, STATE_METRICS.get(StringUtils.trimToEmpty(row.get("AccountState"))));
            increment(counts, JOIN_METHOD_METRICS.get(StringUtils.trimToEmpty(row.get("JoinedMethod"))));
            if (joinedAfter(row.get(JOINED_EPOCH_COLUMN), cutoffEpochSeconds)) {
                newlyAdded++;
            }
        }
        // All seeded counters are written, so states with no rows are emitted as 0.
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            configMetrics.put(count.getKey(), String.valueOf(count.getValue()));
        }
        configMetrics.put("NewlyAddedAccounts", String.valueOf(newlyAdded));
    }

    private static void increment(Map<String, Integer> counts, String metric) {
        if (metric != null) {
            // Safe to unbox only because every metric name was seeded with 0 above; a metric not
            // seeded would throw here.
            counts.put(metric, counts.get(metric) + 1);
        }
    }

    /** True when the row's join epoch (seconds) is within the last 24 hours. */
    private static boolean joinedAfter(String rawEpoch, long cutoffEpochSeconds) {
        // "N.D" is the placeholder for a missing value and never counts as a join time.
        if (StringUtils.isBlank(rawEpoch) || "N.D".equals(rawEpoch)) {
            return false;
        }
        try {
            // Parsed as a double so fractional epoch strings are accepted; values in milliseconds
            // would always compare as recent.
            return Double.parseDouble(rawEpoch.trim()) >= cutoffEpochSeconds;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void setAllMetrics(String value) {
        for (String metric : STATE_METRICS.values()) {
            configMetrics.put(metric, value);
        }
        for (String metric : JOIN_METHOD_METRICS.values()) {
            configMetrics.put(metric, value);
        }
        configMetrics.put("NewlyAddedAccounts", value);
    }
}
