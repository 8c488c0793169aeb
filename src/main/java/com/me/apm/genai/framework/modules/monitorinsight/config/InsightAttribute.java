package com.me.apm.genai.framework.modules.monitorinsight.config;

/**
 * An immutable descriptor of a single Insight-Attribute. Built from an
 * {@link InsightConfig} (XML parse or DB load, see
 * {@link InsightConfigManager#parseAndLoad}) and stored in an
 * {@link InsightBucket} under its {@code (dataType, fetchType)} slot.
 *
 * <p>{@code monitorType}, {@code fetchType} and {@code dataType} are not kept
 * here; they are the keys of the bucket that holds the attribute.
 */
public class InsightAttribute {

    /** Canonical fetchType values. */
    public static final String FETCH_TYPE_LIVE     = "LIVE";
    /**
     * Stored keys are uppercased by InsightBucket, so this mixed-case value and "POLLDATA" land in
     * the same slot.
     */
    public static final String FETCH_TYPE_POLL_DATA = "PollData";
    public static final String FETCH_TYPE_ARCHIVAL = "ARCHIVAL";

    /** Attribute value shapes. */
    public static final String DATA_TYPE_SCALAR  = "SCALAR";
    public static final String DATA_TYPE_TABULAR = "TABULAR";

    /** Allowed {@code ARCHIVED_DATA_DURATION} values for {@code ARCHIVAL} fetchType. */
    public static final String ARCHIVED_DURATION_DAILY  = "DAILY";
    public static final String ARCHIVED_DURATION_HOURLY = "HOURLY";

    /** Defaults used when the XML omits a field. */
    public static final int    DEFAULT_MAX_POINTS = 12;
    public static final int    DEFAULT_TOP_N      = 5;
    public static final String DEFAULT_SORT_BY    = "DESC";

    /** Default archived data duration when none is set. */
    public static final String DEFAULT_ARCHIVED_DATA_DURATION = ARCHIVED_DURATION_DAILY;

    /** The attribute id to fetch. */
    private final long attributeId;

    /** Raw maxPoints value from XML / DB; may be &lt;= 0. */
    private final int maxPoints;

    /** Top-N slice to return from tabular fetches. */
    private final int topN;

    /** Sort direction hint for tabular fetches ({@code "ASC"} | {@code "DESC"}). */
    private final String sortBy;

    /**
     * Archived data window duration ({@code "DAILY"} or {@code "HOURLY"});
     * may be {@code null}.
     */
    private final String archivedDataDuration;

    /**
     * Construct an {@link InsightAttribute}.
     *
     * @param attributeId            the attribute id to fetch.
     * @param maxPoints              raw {@code maxPoints} value (may be &lt;= 0).
     * @param topN                   raw {@code topN} value.
     * @param sortBy                 raw {@code sortBy} value.
     * @param archivedDataDuration   raw {@code ARCHIVED_DATA_DURATION} value
     *                               ("DAILY" | "HOURLY"); may be {@code null}.
     */
    public InsightAttribute(long attributeId,
                            int maxPoints,
                            int topN,
                            String sortBy,
                            String archivedDataDuration) {
        // No validation or defaulting happens here; callers read the effective* methods when they
        // need a usable value.
        this.attributeId           = attributeId;
        this.maxPoints             = maxPoints;
        this.topN                  = topN;
        this.sortBy                = sortBy;
        this.archivedDataDuration  = archivedDataDuration;
    }

    /** The attribute id. */
    public long getAttributeId() { return attributeId; }

    /** The raw maxPoints value. */
    public int getMaxPoints() { return maxPoints; }

    /** The topN value. */
    public int getTopN() { return topN; }

    /** The sortBy direction ({@code "ASC"} or {@code "DESC"}). */
    public String getSortBy() { return sortBy; }

    /** The archived data window duration, or {@code null} when none was set. */
    public String getArchivedDataDuration() { return archivedDataDuration; }

    /**
     * Return {@link #maxPoints} if positive, else {@link #DEFAULT_MAX_POINTS}.
     *
     * @return a positive maxPoints hint, never &lt;= 0.
     */
    public int effectiveMaxPoints() {
        // Zero and negative values both fall back, so maxPoints=0 yields 12 and maxPoints=30
        // yields 30.
        return maxPoints > 0 ? maxPoints : DEFAULT_MAX_POINTS;
    }

    /**
     * Return {@link #archivedDataDuration} when non-blank, else
     * {@link #DEFAULT_ARCHIVED_DATA_DURATION}.
     *
     * @return a non-blank duration hint, never {@code null}.
     */
    public String effectiveArchivedDataDuration() {
        // A whitespace-only value such as "  " counts as blank and yields DAILY, but a non-blank
        // value is returned untrimmed and in its original case.
        return (archivedDataDuration == null || archivedDataDuration.trim().isEmpty())
                ? DEFAULT_ARCHIVED_DATA_DURATION
                : archivedDataDuration;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the effective ones, so a stored maxPoints of 0 shows as 0
        // here.
        return "InsightAttribute{"
                + ", attributeId=" + attributeId
                + ", maxPoints=" + maxPoints
                + ", topN=" + topN
                + ", sortBy='" + sortBy + '\''
                + ", archivedDataDuration='" + archivedDataDuration + '\''
                + '}';
    }
}
