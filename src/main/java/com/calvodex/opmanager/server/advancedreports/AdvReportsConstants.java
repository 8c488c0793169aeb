/*
 * Shared constants for advanced reports: component and column ids, value type labels, and the
 * bounds that AdvancedReportBuilder checks.
 */
package com.calvodex.opmanager.server.advancedreports;

public class AdvReportsConstants {
    public static final String GENERAL_INDEX = "1" ;
    public static final String APM_MODULE_ID = "7" ;
    public static final int CONFIG_COMPONENTID = 201;
    public static final int PERFORMANCE_COMPONENTID = 1000;
    public static final int AVAILABILITY_COMPONENTID = 1001;
    public static final String MONITOR_TYPE_COLUMNID = "240";
    public static final int CUSTOMFIELD_COMPONENTID = 202;
    public static final String VALUE_TYPE_MIN = "Min";
    public static final String VALUE_TYPE_MAX = "Max";
    public static final String VALUE_TYPE_AVG = "Avg";
    public static final String VALUE_TYPE_PERCENTILE = "95thPercentile";
    public static final int DEFAULT_PERCENTILE_VALUE = 95;
    /**
     * Row limits are accepted from MIN_VALUE_ONE to MAX_VIEW_RECORDS (1 to 5000), and percentiles
     * from 1 to MAX_PERCENTILE_VALUE (99).
     */
    public static final int MAX_VIEW_RECORDS = 5000;
    public static final int MIN_VALUE_ONE = 1;
    public static final int MAX_PERCENTILE_VALUE = 99;
}
