package com.me.apm.genai.framework.modules.monitorinsight.config;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Manages persistence and in-memory loading of GenAI Insight configuration.
 *
 * <p>Per-monitor-type {@link InsightBucket}s are published to
 * {@code ConfMonitorConfiguration}. Sources:
 * <ol>
 *   <li>{@link #parseAndLoad} reads the insight XML, publishes the buckets and
 *       upserts every declared attribute into {@code AM_GENAI_MONITOR_INSIGHT_CONFIG}.</li>
 *   <li>{@link #queueFromXml} publishes the buckets and defers the DB write to
 *       {@link #flushQueuedConfigs}.</li>
 *   <li>{@link #loadFromDB} builds the buckets from the rows in the DB table.</li>
 * </ol>
 */
public class InsightConfigManager {

    /** Tag / attribute names used in MONITOR blocks of the insight XML */
    private static final String TAG_MONITOR           = "MONITOR";
    /**
     * Matched by tag name against all descendants of MONITOR, so nested INSIGHT-ATTRIBUTE elements
     * are found at any depth.
     */
    private static final String TAG_INSIGHT_ATTR      = "INSIGHT-ATTRIBUTE";
    private static final String ATTR_TYPE             = "Type";
    private static final String ATTR_CATEGORY         = "Category";
    private static final String ATTR_ID               = "Id";
    /**
     * The value is trimmed and uppercased during parsing, so "live" and "Live" both become LIVE.
     */
    private static final String ATTR_FETCH_TYPE       = "FetchType";
    /**
     * The preferred XML attribute name for specifying the shape of an
     * insight attribute value ({@code SCALAR} or {@code TABULAR}).
     */
    private static final String ATTR_ATTRIBUTE_TYPE   = "AttributeType";

    /**
     * Legacy XML attribute name for the same concept as
     * {@link #ATTR_ATTRIBUTE_TYPE}; when both {@code AttributeType} and
     * {@code DataType} appear on the same element, {@code AttributeType} wins.
     */
    private static final String ATTR_ATTRIBUTE_TYPE_LEGACY = "DataType";

    /**
     * Integer attributes are parsed by parseIntAttr; a value that does not parse is logged and
     * replaced by the default.
     */
    private static final String ATTR_MAX_POINTS       = "MaxPoints";
    private static final String ATTR_TOP_N            = "TopN";
    private static final String ATTR_SORT_BY          = "SortBy";

    /**
     * Archived data window duration ({@code DAILY} | {@code HOURLY}). Persists to
     * the {@code ARCHIVED_DATA_DURATION} column on
     * {@code AM_GENAI_MONITOR_INSIGHT_CONFIG} and is carried into
     * {@link InsightAttribute#getArchivedDataDuration()}.
     */
    private static final String ATTR_ARCHIVED_DATA_DURATION = "ARCHIVED_DATA_DURATION";

    /**
     * All members are static; the class is never instantiated.
     */
    private InsightConfigManager() {}

    /**
     * XML-derived configs queued by {@link #queueFromXml} but not yet written
     * to the DB — keyed by monitorType. A later queue for the same monitorType
     * replaces the earlier list. Entries are removed by {@link #flushQueuedConfigs}.
     */
    private static final ConcurrentHashMap<String, List<InsightConfig>> PENDING_XML_CONFIGS = new ConcurrentHashMap<>();

    /**
     * Publish the {@link InsightBucket} for monitorType immediately and queue
     * the configs for a later DB write via {@link #flushQueuedConfigs}.
     *
     * <p>A copy of {@code configs} is stored, so the caller may change its own
     * list afterwards without affecting the queued snapshot.
     */
    public static void queueFromXml(String monitorType, List<InsightConfig> configs) {
        // An empty list leaves both the published bucket and any earlier queued entry for this
        // type untouched.
        if (configs == null || configs.isEmpty()) {
            return;
        }

        // The bucket is published before any DB write, so readers see the XML configuration even
        // if the later flush fails.
        InsightBucket bucket = new InsightBucket();
        for (InsightConfig config : configs) {
            // Mutates the caller's config objects. The snapshot below copies only the list, so
            // these same objects end up in the queue.
            config.setMonitorType(monitorType);
            addToBucket(bucket, config);
        }
        // Replaces any bucket already published for this type rather than merging with it.
        ConfMonitorConfiguration.setInsightBucket(monitorType, bucket);

        // copy — caller's list is NOT retained
        PENDING_XML_CONFIGS.put(monitorType, new ArrayList<>(configs));
    }

    /**
     * Write every queued monitorType's configs to the DB via
     * {@link #upsertFromXml}. The {@link InsightBucket} is not rebuilt.
     * After each attempt (success or failure) the entry is removed from
     * {@link #PENDING_XML_CONFIGS}.
     */
    public static void flushQueuedConfigs() {
        // Iterating a ConcurrentHashMap while removing entries is allowed and does not throw
        // ConcurrentModificationException.
        int typesFlushed = 0;
        int typesFailed  = 0;
        for (Map.Entry<String, List<InsightConfig>> entry : PENDING_XML_CONFIGS.entrySet()) {
            try {
                // A type queued again during the flush may have its new list removed without ever
                // being written, because removal goes by key.
                upsertFromXml(entry.getKey(), entry.getValue());
                typesFlushed++;
            } catch (Exception e) {
                // Failures are logged only at debug level and the entry is still dropped, so the
                // configs are not retried.
                typesFailed++;
                AMLog.debug("InsightConfigManager: flush failed for monitorType="
                        + entry.getKey() + " :: " + e.getMessage());
            }
            // clean-once semantics — remove this key
            PENDING_XML_CONFIGS.remove(entry.getKey());
        }
        // The ok count means upsertFromXml did not throw; individual rows inside it may still have
        // failed.
        AMLog.info("InsightConfigManager: Flushed queued insight configs to DB — types ok="
                + typesFlushed + ", failed=" + typesFailed);
    }

    /**
     * Load all rows from {@code AM_GENAI_MONITOR_INSIGHT_CONFIG}, build one
     * {@link InsightBucket} per monitor type and publish it to
     * {@code ConfMonitorConfiguration}.
     *
     * @throws Exception if the DB query fails.
     */
    public static void loadFromDB() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The ORDER BY makes row order per type deterministic, and that order becomes the list
            // order inside each bucket slot.
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT MONITOR_TYPE, ATTRIBUTEID, FETCH_TYPE, DATA_TYPE, MAX_POINTS, TOP_N, SORT_BY, ARCHIVED_DATA_DURATION"
                    + " FROM AM_GENAI_MONITOR_INSIGHT_CONFIG"
                    + " ORDER BY MONITOR_TYPE, ATTRIBUTEID");
            // Numeric columns that are NULL come back as 0 from getInt. A maxPoints of 0 then
            // falls back to 12 via effectiveMaxPoints, but a topN of 0 stays 0.
            rs = AMConnectionPool.executeQuery(ps);
            int count = 0;
            // Buckets are built locally and published only after every row is read, so a failure
            // partway through publishes nothing.
            Map<String, InsightBucket> localBuckets = new HashMap<>();
            while (rs.next()) {
                String type = rs.getString("MONITOR_TYPE");
                InsightConfig c = new InsightConfig(
                        type,
                        rs.getLong("ATTRIBUTEID"),
                        rs.getString("FETCH_TYPE"),
                        rs.getString("DATA_TYPE"),
                        rs.getInt("MAX_POINTS"),
                        rs.getInt("TOP_N"),
                        rs.getString("SORT_BY"),
                        rs.getString("ARCHIVED_DATA_DURATION"));
                // A NULL MONITOR_TYPE becomes a null map key here, and is published under that
                // null key.
                InsightBucket bucket = localBuckets.computeIfAbsent(type, k -> new InsightBucket());
                addToBucket(bucket, c);
                count++;
            }
            // Only types that have rows are published. Buckets already published for types absent
            // from the table are left in place.
            for (Map.Entry<String, InsightBucket> entry : localBuckets.entrySet()) {
                ConfMonitorConfiguration.setInsightBucket(entry.getKey(), entry.getValue());
            }
            AMLog.info("InsightConfigManager: Loaded " + count + " insight configs from DB");
        } catch (Exception e) {
            AMLog.fatal("InsightConfigManager: Failed to load from DB", e);
            // Rethrown after logging so the caller can decide whether startup continues.
            throw e;
        } finally {
            // Runs on both success and failure, so the statement and result set are always
            // released.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Upsert every {@link InsightConfig} in {@code configs} for {@code monitorType}
     * into {@code AM_GENAI_MONITOR_INSIGHT_CONFIG}, using a check-then-insert/update
     * strategy.
     *
     * <p>Per-row failures are logged and do not abort the remaining rows. A
     * failure outside the row loop (e.g. preparing a statement) is logged and
     * rethrown as {@link SQLException}.
     */
    public static void upsertFromXml(String monitorType, List<InsightConfig> configs)
            throws SQLException {
        // A null or empty list returns without touching the DB and without logging.
        if (configs == null || configs.isEmpty()) return;

        PreparedStatement psCheck  = null;
        PreparedStatement psInsert = null;
        PreparedStatement psUpdate = null;
        ResultSet rs = null;
        try {
            // All three statements are prepared once and reused for every row. Their parameters
            // are fully reset on each row before execution.
            psCheck  = AMConnectionPool.getPreparedStatement(
                    "SELECT MONITOR_TYPE FROM AM_GENAI_MONITOR_INSIGHT_CONFIG"
                    + " WHERE MONITOR_TYPE = ? AND ATTRIBUTEID = ?");

            psInsert = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_GENAI_MONITOR_INSIGHT_CONFIG"
                    + " (MONITOR_TYPE, ATTRIBUTEID, FETCH_TYPE, DATA_TYPE, MAX_POINTS, TOP_N, SORT_BY, ARCHIVED_DATA_DURATION)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

            psUpdate = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_GENAI_MONITOR_INSIGHT_CONFIG"
                    + " SET FETCH_TYPE = ?, DATA_TYPE = ?, MAX_POINTS = ?, TOP_N = ?, SORT_BY = ?, ARCHIVED_DATA_DURATION = ?"
                    + " WHERE MONITOR_TYPE = ? AND ATTRIBUTEID = ?");

            // The check-then-write is not atomic; two concurrent upserts for the same key can both
            // see no row and both try to insert.
            int okCount = 0, failCount = 0;
            for (InsightConfig config : configs) {
                try {
                    // Check existence
                    psCheck.setString(1, monitorType);
                    psCheck.setLong(2, config.getAttributeId());
                    // Each row runs its own SELECT, so a batch of N configs issues 2N statements.
                    rs = AMConnectionPool.executeQuery(psCheck);
                    // Only existence matters; the returned column value is never read.
                    boolean exists = rs.next();
                    if (exists) {
                        // The result set is closed before the update runs, so the check's cursor
                        // is not left open while writing.
                        rs.close();
                        rs = null;

                        // Every column is overwritten, so an attribute omitted from the XML writes
                        // its default values over what the DB held.
                        psUpdate.setString(1, config.getFetchType());
                        psUpdate.setString(2, config.getDataType());
                        psUpdate.setInt(3, config.getMaxPoints());
                        psUpdate.setInt(4, config.getTopN());
                        psUpdate.setString(5, config.getSortBy());
                        psUpdate.setString(6, config.getArchivedDataDuration());
                        psUpdate.setString(7, monitorType);
                        psUpdate.setLong(8, config.getAttributeId());
                        AMConnectionPool.executeUpdateStmt(psUpdate);
                    } else {
                        if (rs != null) { rs.close(); rs = null; }

                        // monitorType comes from the parameter, not from config.getMonitorType(),
                        // so the parameter decides the key.
                        psInsert.setString(1, monitorType);
                        psInsert.setLong(2, config.getAttributeId());
                        psInsert.setString(3, config.getFetchType());
                        psInsert.setString(4, config.getDataType());
                        psInsert.setInt(5, config.getMaxPoints());
                        psInsert.setInt(6, config.getTopN());
                        psInsert.setString(7, config.getSortBy());
                        psInsert.setString(8, config.getArchivedDataDuration());
                        AMConnectionPool.executeUpdateStmt(psInsert);
                    }

                    // Set only after a successful write; a config that fails keeps whatever
                    // monitorType it held before.
                    config.setMonitorType(monitorType);
                    okCount++;
                } catch (Exception rowEx) {
                    failCount++;
                    // one bad row must not abort the remaining rows
                    AMLog.debug("InsightConfigManager: upsert row FAILED — monitorType=" + monitorType
                            + " attributeId=" + config.getAttributeId()
                            + " : " + rowEx.getMessage(), rowEx);
                    // Closes the result set if the failure happened before the normal close. The
                    // reference is not reset to null here, and the finally block closes it again.
                    AMConnectionPool.closeResultSet(rs);
                    // continue with the next config
                }
            }

            AMLog.info("InsightConfigManager: Upsert summary for " + monitorType
                    + " — ok=" + okCount + ", failed=" + failCount
                    + ", total=" + configs.size());

        } catch (Exception e) {
            AMLog.fatal("InsightConfigManager: Failed to upsert for " + monitorType, e);
            // Failures wrapped here are non-row failures, for example preparing a statement;
            // callers see a single SQLException.
            throw new SQLException(e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(psUpdate);
            AMConnectionPool.closePreparedStatement(psCheck);
            AMConnectionPool.closePreparedStatement(psInsert);
        }
    }

    /**
     * Parse the {@code <MONITOR Type="...">} elements of the insight XML,
     * publish an {@link InsightBucket} per monitor type and upsert the
     * attributes into {@code AM_GENAI_MONITOR_INSIGHT_CONFIG}.
     *
     * <p>Attribute semantics:
     * <ul>
     *   <li>{@code AttributeType} (or legacy {@code DataType}) ∈ {@code SCALAR} | {@code TABULAR}.
     *       Omitted ⇒ {@code SCALAR}, unless {@code FetchType="TABULAR"}.</li>
     *   <li>{@code FetchType="TABULAR"} ⇒ {@code TABULAR} data fetched {@code LIVE}.</li>
     *   <li>{@code ARCHIVED_DATA_DURATION} defaults to {@code DAILY} for
     *       {@code FetchType="ARCHIVAL"}; for other fetch types it stays
     *       {@code null} unless supplied.</li>
     * </ul>
     *
     * @param xmlFilePath path to the insight XML file
     */
    public static void parseAndLoad(String xmlFilePath) {
        try {
            // The four false flags are passed straight to the security utility's builder factory.
            DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
            Document doc = builder.parse(new File(xmlFilePath));
            // A null document is handled here, but a file that will not parse throws and is caught
            // by the outer handler.
            if (doc == null) {
                AMLog.debug("InsightConfigManager: Failed to parse XML, document is null");
                return;
            }
            // Merges adjacent text nodes; attribute reads are not affected by it.
            doc.getDocumentElement().normalize();

            // Finds MONITOR elements at any depth, so nested MONITOR elements are processed too.
            // Their INSIGHT-ATTRIBUTE descendants are then also counted under the outer monitor.
            NodeList monitorNodes = doc.getElementsByTagName(TAG_MONITOR);
            int monitorCount = 0;
            int attrCount    = 0;

            for (int i = 0; i < monitorNodes.getLength(); i++) {
                // getElementsByTagName returns only elements, so this check is defensive.
                if (!(monitorNodes.item(i) instanceof Element)) continue;
                Element monitorEl = (Element) monitorNodes.item(i);

                // getAttribute returns "" for a missing attribute, not null, so trim() is safe.
                String monitorType = monitorEl.getAttribute(ATTR_TYPE).trim();
                if (monitorType.isEmpty()) {
                    AMLog.debug("InsightConfigManager: <MONITOR> missing Type attribute — skipping");
                    continue;
                }

                // The category is published even when the monitor has no valid attributes.
                String category = monitorEl.getAttribute(ATTR_CATEGORY).trim();
                if (!category.isEmpty()) {
                    ConfMonitorConfiguration.setInsightCategory(monitorType, category);
                }

                List<InsightConfig> configs = parseInsightAttributes(monitorEl, monitorType);
                // A monitor with no usable attributes keeps its previously published bucket; it is
                // not cleared.
                if (configs.isEmpty()) continue;

                // Build InsightBucket directly for the publish-in-memory step.
                InsightBucket bucket = new InsightBucket();
                for (InsightConfig config : configs) {
                    config.setMonitorType(monitorType);
                    addToBucket(bucket, config);
                }
                ConfMonitorConfiguration.setInsightBucket(monitorType, bucket);

                // Upsert to DB
                try {
                    // Row failures inside the upsert still count as upserted in attrCount, because
                    // only non-row errors throw.
                    upsertFromXml(monitorType, configs);
                    attrCount += configs.size();
                    monitorCount++;
                } catch (SQLException e) {
                    // One monitor's DB failure is logged and the loop continues with the next
                    // monitor.
                    AMLog.fatal("InsightConfigManager: Failed to upsert for monitorType=" + monitorType, e);
                }
            }

            AMLog.info("InsightConfigManager: Parsed " + monitorCount + " monitor blocks, upserted " + attrCount + " configs");

        } catch (Exception e) {
            // Every failure is swallowed here, so callers get no signal that the load failed.
            AMLog.fatal("InsightConfigManager: Unexpected error in parseAndLoad", e);
        }
    }

    /**
     * Parse all {@code <INSIGHT-ATTRIBUTE>} descendant elements of a single
     * {@code <MONITOR>} element.
     */
    private static List<InsightConfig> parseInsightAttributes(Element monitorEl, String monitorType) {
        List<InsightConfig> configs = new ArrayList<>();
        NodeList attrNodes = monitorEl.getElementsByTagName(TAG_INSIGHT_ATTR);
        for (int j = 0; j < attrNodes.getLength(); j++) {
            if (!(attrNodes.item(j) instanceof Element)) continue;
            Element attrEl = (Element) attrNodes.item(j);

            // Elements with a missing or unparseable Id are skipped with a debug log, and the
            // other attributes are still kept.
            String idStr = attrEl.getAttribute(ATTR_ID).trim();
            if (idStr.isEmpty()) {
                AMLog.debug("InsightConfigManager: <INSIGHT-ATTRIBUTE> missing Id under MONITOR Type=" + monitorType);
                continue;
            }
            long attributeId;
            try {
                // The full long range is accepted, including negative ids.
                attributeId = Long.parseLong(idStr);
            } catch (NumberFormatException e) {
                AMLog.debug("InsightConfigManager: Invalid Id '" + idStr + "' under MONITOR Type=" + monitorType);
                continue;
            }

            String fetchTypeRaw = attrEl.getAttribute(ATTR_FETCH_TYPE).trim();

            // AttributeType (preferred) / DataType (legacy alias).
            // The explicit attribute wins when both are present on the same element.
            String attrTypeRaw = attrEl.getAttribute(ATTR_ATTRIBUTE_TYPE).trim();
            // The fallback runs only when AttributeType is absent or blank, so AttributeType wins
            // when both are given.
            if (attrTypeRaw.isEmpty()) {
                attrTypeRaw = attrEl.getAttribute(ATTR_ATTRIBUTE_TYPE_LEGACY).trim();
            }

            String dataType;
            String fetchType;
            if (!attrTypeRaw.isEmpty()) {
                // The data type is uppercased but not validated, so a value such as "LIST" creates
                // its own slot.
                dataType  = attrTypeRaw.toUpperCase();
                // An explicit AttributeType with no FetchType yields LIVE.
                fetchType = fetchTypeRaw.isEmpty() ? defaultFetchTypeFor(dataType) : fetchTypeRaw.toUpperCase();
                // legacy FetchType="TABULAR" is fetched LIVE
                if (InsightConfig.FETCH_TYPE_TABULAR.equalsIgnoreCase(fetchType)) {
                    // AttributeType is kept even here, so AttributeType="SCALAR"
                    // FetchType="TABULAR" gives SCALAR/LIVE at this point. addToBucket later turns
                    // it into TABULAR only if the fetch type is still TABULAR, which it no longer
                    // is.
                    fetchType = InsightConfig.FETCH_TYPE_LIVE;
                }
            } else if (fetchTypeRaw.equalsIgnoreCase(InsightConfig.FETCH_TYPE_TABULAR)) {
                // Legacy form: FetchType="TABULAR" with no AttributeType means tabular data
                // fetched live.
                dataType  = InsightConfig.DATA_TYPE_TABULAR;
                fetchType = InsightConfig.FETCH_TYPE_LIVE;
            } else {
                // Without either attribute there is no way to place the entry, so it is skipped.
                if (fetchTypeRaw.isEmpty()) {
                    AMLog.debug("InsightConfigManager: <INSIGHT-ATTRIBUTE> Id=" + attributeId
                            + " missing both AttributeType and FetchType");
                    continue;
                }
                fetchType = fetchTypeRaw.toUpperCase();
                // When only FetchType is given, the shape defaults to SCALAR.
                dataType  = InsightConfig.DATA_TYPE_SCALAR;
            }

            // A negative or zero MaxPoints is kept as it is; only a missing or unparseable value
            // gets the default.
            int    maxPoints = parseIntAttr(attrEl, ATTR_MAX_POINTS, InsightConfig.DEFAULT_MAX_POINTS, attributeId);
            int    topN      = parseIntAttr(attrEl, ATTR_TOP_N, InsightConfig.DEFAULT_TOP_N, attributeId);
            String sortBy    = attrEl.getAttribute(ATTR_SORT_BY).trim();
            // The sort direction is not uppercased or validated, so any non-blank text is stored
            // as written.
            if (sortBy.isEmpty()) sortBy = InsightConfig.DEFAULT_SORT_BY;

            // ARCHIVED_DATA_DURATION — for ARCHIVAL attrs default to DAILY when omitted;
            // for other attrs null when omitted, else the supplied value.
            String archivedDuration = attrEl.getAttribute(ATTR_ARCHIVED_DATA_DURATION).trim();
            // fetchType is already uppercased, so this case-sensitive equals matches any spelling
            // of archival.
            if (InsightAttribute.FETCH_TYPE_ARCHIVAL.equals(fetchType)) {
                if (archivedDuration.isEmpty()) {
                    archivedDuration = InsightConfig.DEFAULT_ARCHIVED_DATA_DURATION;
                } else {
                    // The duration is uppercased but not checked against DAILY or HOURLY.
                    archivedDuration = archivedDuration.toUpperCase();
                }
            } else {
                // For non-ARCHIVAL attributes an omitted duration stays null, so the DB column
                // stays NULL.
                archivedDuration = archivedDuration.isEmpty() ? null : archivedDuration.toUpperCase();
            }

            configs.add(new InsightConfig(
                    monitorType,
                    attributeId,
                    fetchType,
                    dataType,
                    maxPoints,
                    topN,
                    sortBy,
                    archivedDuration));
        }
        // The list keeps document order, and that order carries into the bucket and the upsert.
        return configs;
    }

    /**
     * Parse an int XML attribute, logging and falling back to {@code defaultValue}
     * on malformed/missing values.
     */
    private static int parseIntAttr(Element el, String attrName, int defaultValue, long attributeId) {
        String raw = el.getAttribute(attrName).trim();
        // A missing or blank attribute returns the default without logging.
        if (raw.isEmpty()) return defaultValue;
        try {
            // Values outside the int range throw NumberFormatException and fall back to the
            // default.
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            AMLog.debug("InsightConfigManager: Invalid " + attrName + " '" + raw
                    + "' for Id=" + attributeId + " — using default " + defaultValue);
            return defaultValue;
        }
    }

    /**
     * Default FetchType when the XML gives an AttributeType but no FetchType;
     * currently LIVE for every data type.
     */
    private static String defaultFetchTypeFor(String dataType) {
        // Every branch returns LIVE; the data-type checks change nothing today.
        if (dataType == null) return InsightConfig.FETCH_TYPE_LIVE;
        if (InsightConfig.DATA_TYPE_TABULAR.equalsIgnoreCase(dataType)) return InsightConfig.FETCH_TYPE_LIVE;
        return InsightConfig.FETCH_TYPE_LIVE;
    }

    /**
     * Place a single {@link InsightConfig} into the bucket under the
     * correct {@code (dataType, fetchType)} slot.
     *
     * <p><b>Canonicalisation rules:</b>
     * <ul>
     *   <li>{@code FetchType="TABULAR"} ⇒
     *       {@code dataType=TABULAR, fetchType=LIVE}.</li>
     *   <li>Null / blank {@code dataType} ⇒ {@code SCALAR}.</li>
     *   <li>Null / blank {@code fetchType} ⇒ {@code LIVE}.</li>
     * </ul>
     */
    static void addToBucket(InsightBucket bucket, InsightConfig config) {
        // Null inputs are ignored without logging.
        if (bucket == null || config == null) return;
        String dataType  = config.getDataType();
        String fetchType = config.getFetchType();

        // FetchType="TABULAR" (legacy) → canonical TABULAR/LIVE.
        if ("TABULAR".equalsIgnoreCase(fetchType)) {
            dataType  = InsightAttribute.DATA_TYPE_TABULAR;
            fetchType = InsightAttribute.FETCH_TYPE_LIVE;
        }

        // A blank check is needed because DB rows may hold NULL or empty strings.
        if (dataType == null || dataType.trim().isEmpty()) {
            dataType = InsightAttribute.DATA_TYPE_SCALAR;
        }
        if (fetchType == null || fetchType.trim().isEmpty()) {
            fetchType = InsightAttribute.FETCH_TYPE_LIVE;
        }

        // Values are copied as they are; defaults for maxPoints and the duration apply only
        // through the InsightAttribute effective* methods.
        InsightAttribute attr = new InsightAttribute(
                config.getAttributeId(),
                config.getMaxPoints(),
                config.getTopN(),
                config.getSortBy(),
                config.getArchivedDataDuration());
        // The keys are uppercased inside add, so the bucket slot does not depend on the case
        // stored in the config.
        bucket.add(dataType, fetchType, attr);
    }
}
