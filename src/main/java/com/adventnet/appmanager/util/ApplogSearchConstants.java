/*
 * Holds the string keys, field names, widget and chart names, aggregation prefixes, error codes
 * and limits used across applog search. Except for MAX_PARTIAL_COUNT_DIRS, every public field is a
 * compile-time constant, which Java copies into calling classes. Changing one of those values
 * therefore takes effect in a caller only when that caller is recompiled. MAX_PARTIAL_COUNT_DIRS
 * is read from a system property once, when the class is initialised.
 */
package com.adventnet.appmanager.util;

/**
 * Constants class for applog search functionality.
 * Centralizes constants used throughout the applog search system.
 */
public final class ApplogSearchConstants {
    
    private ApplogSearchConstants() {
        // Private constructor to prevent instantiation
    }
    
    // Response data keys
    public static final String KEY_HEADER = "header";
    public static final String KEY_DATA = "data";
    /**
     * KEY_ERROR_MESSAGE below has the same value, "message", so the two keys address the same
     * entry in one map.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TOTAL_RECORDS = "TotalRecords";
    public static final String KEY_CD_COUNT = "cdCount";

    public static final String KEY_USERDATA     = "userdata";
    public static final String KEY_PAGE         = "page";
    public static final String KEY_RECORDS      = "records";
    public static final String KEY_TOTAL        = "total";
    public static final String KEY_AGGREGATION  = "aggregation";
    public static final String KEY_WIDGET_TYPE  = "widgetType";
    public static final String KEY_CHART_TYPE   = "chartType";
    public static final String KEY_TABLE_HEADER = "tableHeader";
    public static final String KEY_TIME_ZONE    = "timeZone";
    public static final String KEY_HIDDEN          = "hidden";
    public static final String KEY_LABEL           = "label";
    public static final String KEY_IS_DATE_TIME    = "isDateTime";

    public static final String KEY_FIELD_NAME    = "FieldName";
    public static final String KEY_FIELD         = "Field";
    public static final String KEY_FIELD_TYPE    = "FieldType";

    public static final String KEY_VALUES        = "values";
    public static final String KEY_META          = "meta";

    public static final String KEY_X_AXIS        = "xAxis";
    public static final String KEY_Y_AXIS        = "yAxis";

    public static final String PTR_START_INDEX = "startIndex";
    public static final String PTR_END_INDEX   = "endIndex";
    public static final String PTR_START_POINT = "startPoint";
    public static final String PTR_END_POINT   = "endPoint";
    public static final String PTR_TOTAL_POINT = "totalPoint";
    public static final String PTR_STORED_POINT = "storedPoint";
    public static final String PTR_BASIC_DOC_ID_ARR = "basicDocIdArr";
    public static final String PTR_BASIC_COUNT        = "basicCount";
    public static final String PTR_PARTIAL_COUNT      = "partialCountDetails";

    public static final String FIELD_ZL_TIMESTAMP  = "_zl_timestamp";
    public static final String FIELD_TIME          = "TIME";
    public static final String FIELD_PARSED_TIME   = "parsedTime";
    public static final String FIELD_LOG_DATE      = "logDate";
    public static final String FIELD_S247_AGENT_UID = "s247agentuid";
    public static final String FIELD_LOGTYPE       = "logtype";
    public static final String FIELD_DATE_TIME     = "DateTime";

    public static final String WIDGET_V_TABLE    = "vTable";
    public static final String WIDGET_COUNT      = "count";
    /**
     * WIDGET_AGGREGATION equals KEY_AGGREGATION, and WIDGET_COUNT equals AGG_COUNT_KEY, so an
     * equals test cannot tell them apart.
     */
    public static final String WIDGET_AGGREGATION = "aggregation";
    public static final String WIDGET_GROUPBY     = "groupby";
    public static final String WIDGET_TIMESLICE   = "timeslice";

    public static final String CHART_PIE  = "pie";
    public static final String CHART_BAR  = "bar";
    public static final String CHART_LINE = "line";
    public static final String CHART_TABLE = "table";

    public static final String FIELD_TYPE_NUMERIC = "numeric";
    public static final String FIELD_TYPE_STRING  = "string";
    public static final String FIELD_TYPE_DATE    = "date";

    /**
     * Each prefix ends in an underscore. COUNT_DISTINCT_ starts with "COUNT", so a
     * startsWith(AGG_COUNT_STAR) test also matches distinct-count keys.
     */
    public static final String AGG_MIN_PREFIX   = "MIN_";
    public static final String AGG_MAX_PREFIX   = "MAX_";
    public static final String AGG_SUM_PREFIX   = "SUM_";
    public static final String AGG_AVG_PREFIX   = "AVG_";
    public static final String AGG_SD_PREFIX    = "SD_";
    public static final String AGG_COUNT_DISTINCT_PREFIX = "COUNT_DISTINCT_";
    public static final String AGG_COUNT_STAR   = "COUNT";
    public static final String AGG_GROUPBY_PREFIX = "GROUPBY_";
    /**
     * DATE_GROUPBY_ contains GROUPBY_ but does not start with it, so
     * startsWith(AGG_GROUPBY_PREFIX) does not match date group-by keys, while contains does.
     */
    public static final String AGG_DATE_GROUPBY_PREFIX = "DATE_GROUPBY_";
    public static final String AGG_TIMESLICE_PREFIX   = "TIMESLICE_";

    public static final String AGG_START_FORMATTED = "startFormatted";
    public static final String AGG_END_FORMATTED   = "endFormatted";
    public static final String AGG_START           = "start";
    public static final String AGG_END             = "end";
    public static final String AGG_COUNT_KEY       = "count";

    /**
     * This is Lucene's match-all query syntax, which convertQuery returns for blank input.
     */
    public static final String LUCENE_MATCH_ALL  = "*:*";
    public static final String LUCENE_DEFAULT_FIELD = "EVENTID";

    public static final String MSG_SUCCESS = "success";

    public static final String META_IS_NUMERIC = "_isNumeric";
    public static final String META_ROW_COUNT  = "_rowCount";
    public static final String META_TOTAL_HITS = "_totalHits";
    /**
     * An absent property falls back to the string form of 10. A value that parseInt rejects, such
     * as " 20" with a leading space or "ten", also gives 10. Zero and negative numbers are
     * accepted as given.
     */
    public static final int MAX_PARTIAL_COUNT_DIRS =
            getIntSystemProperty("MaxPartialCountDirs", 10);
    /**
     * A String.format pattern that zero-pads to at least 13 digits: 5 gives 0000000000005, and a
     * 14-digit value is printed in full.
     */
    public static final String TIME_FORMAT_13DIGIT = "%013d";
    public static final int DEFAULT_PAGE_SIZE = 25;
    public static final long AGGREGATION_TOTAL_HITS_LIMIT = 20_000_000L;

    /** Error codes for structured error responses */
    public static final int ERR_CODE_NO_DATA = 1501;
    /**
     * The error codes run consecutively from 1501 to 1505.
     */
    public static final int ERR_CODE_INVALID_QUERY = 1502;
    public static final int ERR_CODE_INDEX_CORRUPTION = 1503;
    public static final int ERR_CODE_NULL_LOGTYPE = 1504;
    public static final int ERR_CODE_AGGREGATION_LIMIT_EXCEEDED = 1505;

    public static final String KEY_ERROR = "error";
    public static final String KEY_ERROR_CODE = "code";
    public static final String KEY_ERROR_TITLE = "title";
    public static final String KEY_ERROR_MESSAGE = "message";
    public static final String KEY_INDEX_CORRUPTED = "_indexCorrupted";

    /**
     * This static method can be called from the field initializer above, even though it is
     * declared later, because it reads no static fields.
     */
    private static int getIntSystemProperty(String name, int defaultValue) {
        try {
            return Integer.parseInt(System.getProperty(name, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
