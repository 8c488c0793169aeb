/*
 * Holds shared constants for milestone markers. These include date patterns and a regex for the
 * short form, dotted keys that name milestone queries, JSON field names used in responses,
 * property keys for the creation limit and audit-log messages, a numeric delete limit and the v3
 * API path. All members are public static final. Only MILESTONE_DELETE_LIMIT is an int; every
 * other member is a String.
 */
package com.calvodex.apm.milestone.util;

public class AMMilestoneConstants 
{
    /**
     * Minute precision with no seconds or zone, the same shape DATEFORMAT_PATTERN checks.
     */
    public static final String DATE_FORMAT_SHORT = "yyyy-MM-dd HH:mm";
    /**
     * The quoted 'T' is a literal separator, and Z stands for a numeric zone offset such as +0000.
     */
    public static final String DATE_FORMAT_WITH_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String QUERY_GET_MONITOR_MILESTONES = "get.monitor.milestones";
    public static final String QUERY_GET_MILESTONE_BY_TIME = "get.next.milestones.after.markertime";
    public static final String QUERY_UPDATE_MILESTONE = "update.monitor.milestones";
    public static final String QUERY_ADD_MILESTONE = "add.monitor.milestones";
    public static final String QUERY_UPDATE_MILESTONETIME = "update.milestones.bymid";
    public static final String QUERY_DELETE_MILESTONE = "delete.monitor.milestones";
    public static final String JSON_PERCENT = "percent";
    public static final String JSON_CHANGE = "change";
    public static final String JSON_CHANGE_INCREASE = "increase";
    public static final String JSON_CHANGE_DECREASE = "decrease";
    /**
     * Unlike the other change values, this one contains a space.
     */
    public static final String JSON_CHANGE_NO_CHANGE = "no change";
    /**
     * Checks digit counts and separators only, not ranges, so a month of 99 passes. Backslashes
     * are doubled for the Java literal.
     */
    public static final String DATEFORMAT_PATTERN = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}";
    public static final String JSON_MILESTONE_TOTALCOUNT = "total_count";
    public static final String JSON_MILESTONE_LIMIT = "milestone_limit";
    /**
     * Holds a dotted key, not a count. The delete limit below is the number itself.
     */
    public static final String MILESTONE_CREATION_DEFAULT_LIMIT = "am.milestone.creation.limit";
    public static final String MILESTONE_DATA_LIST = "milestone_data_list";
    public static final String DEVIATION = "deviation";
    public static final String MILESTONE_INFO = "info";     
    public static final String RESPONSE_TIME_DATA = "response_time_data";
    public static final String QUERY_MILESTONE_DETAILS = "get.milestones.bymarkertime";
    public static final String JSON_MILESTONE_DATA = "milestone_list";
    public static final String JSON_MILESTONE_ID = "milestoneId";
    public static final String JSON_MARKERTIME = "marker_time";
    public static final String JSON_MILESTONE_LABEL = "label";
    public static final String JSON_MILESTONE_NOTES = "notes";
    public static final String JSON_MILESTONE_TIMEINMILLIS = "marker_time_in_millis";
    public static final String JSON_MONITOR_CREATION_TIME = "monitor_creation_time";
    public static final String MILESTONE_CREATE_AUDIT_LOG = "am.milestone.marker.create.audit.log";
    public static final String MILESTONE_UPDATE_AUDIT_LOG = "am.milestone.marker.update.audit.log";
    public static final String MILESTONE_DELETE_AUDIT_LOG = "am.milestone.marker.delete.audit.log";
    public static final int MILESTONE_DELETE_LIMIT = 50;
    /**
     * The path ends in a slash.
     */
    public static final String APMINSIGHT_V3_MILESTONELIST_URL = "/api/v3/milestone/";
    
}
