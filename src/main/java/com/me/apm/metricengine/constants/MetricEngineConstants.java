package com.me.apm.metricengine.constants;

/**
 * Constants used by the metric engine.
 */
public class MetricEngineConstants {
    
    /**
     * Thrown even on reflective construction, so the class can never be instantiated.
     */
    private MetricEngineConstants() {
        // Utility class - prevent instantiation
        throw new AssertionError("Cannot instantiate constants class");
    }
    
    // ========== RETENTION POLICIES ==========
    
    /** Config key for raw data retention period */
    public static final String RAW_RETENTION_CONFIG_KEY = "am.apminsight.rawdata.retentionperiod";
    
    /** Default raw data retention period: 10 days in milliseconds */
    public static final long RAW_RETENTION_MILLIS_DEFAULT = 10L * 24 * 60 * 60 * 1000;
    
    // ========== CLEAN TABLE INTERVALS ==========
    
    /** Target number of data points for dynamic interval calculation */
    public static final int TARGET_DATA_POINTS = 150;
    
    /** Default polling interval in milliseconds (1 minute) */
    public static final long DEFAULT_POLL_INTERVAL_MILLIS = 60000L;
    
    /** Archived data interval: 1 hour in milliseconds */
    public static final long ARCHIVED_HOURLY_INTERVAL_MILLIS = 60L * 60 * 1000;
    
    /** Archived data interval: 1 day in milliseconds */
    public static final long ARCHIVED_DAILY_INTERVAL_MILLIS = 24L * 60 * 60 * 1000;
    
    /** Standard clean table intervals in milliseconds: 1min, 5min, 10min, 15min, 30min, 1h, 2h, 4h, 6h, 12h, 24h */
    public static final long[] CLEAN_BUCKET_INTERVALS_MILLIS = {
        60000L,           // 1 min
        300000L,          // 5 min
        600000L,          // 10 min
        900000L,          // 15 min
        1800000L,         // 30 min
        3600000L,         // 1 h
        7200000L,         // 2 h
        14400000L,        // 4 h
        21600000L,        // 6 h
        43200000L,        // 12 h
        86400000L         // 1 d
    };
    
    // ========== PARTITION CONFIGURATION ==========
    
    /** Hourly data resolution */
    public static final int HOURLY_DURATION = 1;
    
    /** Daily data resolution */
    public static final int DAILY_DURATION = 2;
    
    /** Max records per partition before rotation (10 lakh) */
    public static final long PARTITION_MAX_RECORDS = 10_00_000L;
    
    /** Partition rotation period: 7 days (in milliseconds) */
    public static final long PARTITION_ROTATION_PERIOD = 7L * 24 * 60 * 60 * 1000;
    
    // ========== METRIC ENGINE LIMITS ==========
    
    /** Max metrics per request */
    public static final int MAX_METRICS_PER_REQUEST = 50;
    
    /** Max resources per request */
    public static final int MAX_RESOURCES_PER_REQUEST = 500;
    
    /** Max time range: 90 days in milliseconds */
    public static final long MAX_TIME_RANGE_MILLIS = 90L * 24 * 60 * 60 * 1000;
    
    // ========== PROBE / MS-ATTRIBUTE-FILTER CONFIGURATION ==========
    
    /** Metric fetch endpoint path for probe metric engine service */
    public static final String PROBE_METRIC_FETCH_ENDPOINT = "/api/v3/metricengine/fetch";
    
    /** HTTP timeout for probe metric engine calls (seconds) */
    public static final int PROBE_HTTP_TIMEOUT_SECONDS = 15;
    
    /** Future timeout when calling probes (seconds) */
    public static final int PROBE_FUTURE_TIMEOUT_SECONDS = 18;
    
    /** Orchestration timeout for probe calls (seconds) */
    public static final int PROBE_ORCHESTRATION_TIMEOUT_SECONDS = 20;
    
    /** Probe executor core pool size */
    public static final int PROBE_CORE_POOL_SIZE = 15;
    
    /** Probe executor max pool size */
    public static final int PROBE_MAX_POOL_SIZE = 25;
    
    /** Probe executor work-queue capacity */
    public static final int PROBE_QUEUE_CAPACITY = 60;
    
    /** Probe executor keep-alive (seconds) */
    public static final long PROBE_KEEP_ALIVE_SECONDS = 60;
    
    /** Query timeout for probe DB queries (seconds) */
    public static final int PROBE_QUERY_TIMEOUT_SECONDS = 10;
}
