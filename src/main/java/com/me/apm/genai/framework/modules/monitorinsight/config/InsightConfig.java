package com.me.apm.genai.framework.modules.monitorinsight.config;

/**
 * A mutable transfer object for one insight attribute row, filled either from an XML element or
 * from a DB row. It is turned into an immutable InsightAttribute by
 * InsightConfigManager.addToBucket.
 */
public class InsightConfig {

    // ------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------

    private String  monitorType;
    /**
     * Together with monitorType, this identifies one row when rows are upserted into the DB.
     */
    private long    attributeId;

    /**
     * How the attribute should be fetched. One of:
     *   LIVE
     *   PollData
     *   ARCHIVAL
     *   TABULAR             — legacy token, normalized to
     *                         {@code dataType=TABULAR}, {@code fetchType=LIVE} on load.
     */
    private String  fetchType;

    /**
     * The shape of the attribute value. One of:
     *   SCALAR              — single value.
     *   TABULAR             — table-valued attribute.
     */
    private String  dataType;

    /**
     * Number of points requested (default 12).
     */
    private int     maxPoints;

    /**
     * For tabular fetches — top-N slice to return (default 5).
     */
    private int     topN;

    /**
     * For tabular fetches — sort direction hint: "ASC" | "DESC" (default "DESC").
     */
    private String  sortBy;

    /**
     * Archived data window duration, meaningful for {@code fetchType="ARCHIVAL"}.
     * One of:
     *   DAILY   (default)
     *   HOURLY
     *
     * Mirrors the DB column {@code ARCHIVED_DATA_DURATION} on
     * {@code AM_GENAI_MONITOR_INSIGHT_CONFIG}.
     */
    private String  archivedDataDuration;

    // ------------------------------------------------------------------
    // Allowed value constants (mirrors InsightAttribute for convenience)
    // ------------------------------------------------------------------

    public static final String FETCH_TYPE_LIVE      = "LIVE";
    /**
     * XML parsing uppercases fetch types, so the stored value for this type is "POLLDATA"; the
     * bucket matches it either way.
     */
    public static final String FETCH_TYPE_POLL_DATA = "PollData";
    public static final String FETCH_TYPE_ARCHIVAL  = "ARCHIVAL";
    /** Legacy value kept for backward-compatible parsing; normalized to LIVE + TABULAR. */
    public static final String FETCH_TYPE_TABULAR   = "TABULAR";

    /**
     * Only SCALAR and TABULAR are named, but any other string is still accepted and stored as its
     * own bucket slot.
     */
    public static final String DATA_TYPE_SCALAR  = "SCALAR";
    public static final String DATA_TYPE_TABULAR = "TABULAR";

    /** Allowed {@code ARCHIVED_DATA_DURATION} values. */
    public static final String ARCHIVED_DURATION_DAILY  = "DAILY";
    public static final String ARCHIVED_DURATION_HOURLY = "HOURLY";

    /**
     * These duplicate the defaults in InsightAttribute; both sets must change together or
     * XML-parsed and DB-loaded configs will disagree.
     */
    public static final int    DEFAULT_MAX_POINTS = 12;
    public static final int    DEFAULT_TOP_N      = 5;
    public static final String DEFAULT_SORT_BY    = "DESC";

    /** Default archived data duration for {@code ARCHIVAL} attributes when XML omits the field. */
    public static final String DEFAULT_ARCHIVED_DATA_DURATION = ARCHIVED_DURATION_DAILY;

    // ------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------

    public InsightConfig() {
        // The no-arg constructor applies defaults, including DAILY for every fetch type. The XML
        // parser uses the full constructor and passes null for non-ARCHIVAL attributes instead.
        this.maxPoints            = DEFAULT_MAX_POINTS;
        this.topN                 = DEFAULT_TOP_N;
        this.sortBy               = DEFAULT_SORT_BY;
        this.archivedDataDuration = DEFAULT_ARCHIVED_DATA_DURATION;
    }

    /**
     * No defaults are applied here; null strings and zero numbers are kept as given, for example
     * from DB columns that are NULL.
     */
    public InsightConfig(String monitorType, long attributeId, String fetchType,
                         String dataType, int maxPoints, int topN, String sortBy,
                         String archivedDataDuration) {
        // monitorType may be overwritten later by the manager before the config is bucketed or
        // upserted.
        this.monitorType           = monitorType;
        this.attributeId           = attributeId;
        this.fetchType             = fetchType;
        this.dataType              = dataType;
        this.maxPoints             = maxPoints;
        this.topN                  = topN;
        this.sortBy                = sortBy;
        this.archivedDataDuration  = archivedDataDuration;
    }

    // ------------------------------------------------------------------
    // Getters / Setters
    // ------------------------------------------------------------------

    public String getMonitorType()                       { return monitorType; }
    /**
     * The manager calls this on every config it queues or publishes, so the type passed in always
     * overrides the value parsed earlier.
     */
    public void   setMonitorType(String monitorType)     { this.monitorType = monitorType; }

    public long   getAttributeId()                       { return attributeId; }
    public void   setAttributeId(long attributeId)       { this.attributeId = attributeId; }

    public String getFetchType()                         { return fetchType; }
    /**
     * Accepts the legacy "TABULAR" token; it is rewritten only when the config is bucketed, not
     * here.
     */
    public void   setFetchType(String fetchType)         { this.fetchType = fetchType; }

    public int    getMaxPoints()                         { return maxPoints; }
    /**
     * Values of 0 or below are kept as they are; InsightAttribute.effectiveMaxPoints substitutes
     * 12 at read time.
     */
    public void   setMaxPoints(int maxPoints)            { this.maxPoints = maxPoints; }

    public int    getTopN()                              { return topN; }
    public void   setTopN(int topN)                      { this.topN = topN; }

    public String getSortBy()                            { return sortBy; }
    public void   setSortBy(String sortBy)               { this.sortBy = sortBy; }

    public String getDataType()                          { return dataType; }
    /**
     * A null or blank data type is treated as SCALAR when the config is bucketed.
     */
    public void   setDataType(String dataType)           { this.dataType = dataType; }

    public String getArchivedDataDuration()                              { return archivedDataDuration; }
    /**
     * Written to the ARCHIVED_DATA_DURATION column on upsert, and null is persisted as null.
     */
    public void   setArchivedDataDuration(String archivedDataDuration)   { this.archivedDataDuration = archivedDataDuration; }

    // ------------------------------------------------------------------
    // toString
    // ------------------------------------------------------------------

    @Override
    public String toString() {
        // Unlike InsightAttribute.toString, this includes monitorType, fetchType and dataType.
        return "InsightConfig{"
                + "monitorType='"             + monitorType             + '\''
                + ", attributeId="            + attributeId
                + ", fetchType='"             + fetchType               + '\''
                + ", dataType='"              + dataType                + '\''
                + ", maxPoints="              + maxPoints
                + ", topN="                   + topN
                + ", sortBy='"                + sortBy                  + '\''
                + ", archivedDataDuration='"  + archivedDataDuration    + '\''
                + '}';
    }
}
