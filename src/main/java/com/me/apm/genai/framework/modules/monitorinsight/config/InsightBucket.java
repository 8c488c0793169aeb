package com.me.apm.genai.framework.modules.monitorinsight.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A per-monitor-type container that exposes the runtime views of the
 * {@code <INSIGHT-ATTRIBUTE>} definitions:
 * <ul>
 *   <li>{@link #scalarLive()}    — LIVE    + SCALAR.</li>
 *   <li>{@link #scalarRaw()}     — PollData + SCALAR.</li>
 *   <li>{@link #scalarArchival()} — ARCHIVAL + SCALAR.</li>
 *   <li>{@link #tabularLive()}  — LIVE    + TABULAR.</li>
 *   <li>{@link #tabularRaw()}   — PollData + TABULAR.</li>
 *   <li>{@link #tabularArchival()} — ARCHIVAL + TABULAR.</li>
 * </ul>
 *
 * Built by {@link InsightConfigManager} at XML-parse or DB-load time.
 *
 * Not thread-safe for writes.
 */
public class InsightBucket {

    /**
     * Primary storage: {@code dataType -> fetchType -> list of attributes}.
     * Keys are stored uppercased.
     */
    private final Map<String, Map<String, List<InsightAttribute>>> byDataAndFetch = new HashMap<>();

    /**
     * Add an attribute under the given {@code (dataType, fetchType)} slot.
     *
     * @param dataType  one of {@link InsightAttribute#DATA_TYPE_SCALAR} /
     *                  {@link InsightAttribute#DATA_TYPE_TABULAR} (case-insensitive).
     * @param fetchType fetchType value (case-insensitive).
     * @param attr      the attribute to add; null is silently rejected.
     */
    public void add(String dataType, String fetchType, InsightAttribute attr) {
        // Null input is dropped without logging, so a caller cannot tell that nothing was added.
        if (attr == null || dataType == null || fetchType == null) {
            return;
        }
        // Uppercasing both keys makes lookups case-insensitive, so "Live" and "LIVE" share one
        // list.
        String dKey = dataType.toUpperCase();
        String fKey = fetchType.toUpperCase();
        // Duplicate attribute ids are not merged; adding the same attribute twice stores it twice
        // and counts it twice in size().
        byDataAndFetch
                .computeIfAbsent(dKey, k -> new HashMap<>())
                .computeIfAbsent(fKey, k -> new ArrayList<>())
                .add(attr);
    }

    /** Fetch the raw list stored for the given {@code (dataType, fetchType)} slot. */
    public List<InsightAttribute> get(String dataType, String fetchType) {
        if (dataType == null || fetchType == null) {
            // The empty list returned here is immutable, so adding to it throws
            // UnsupportedOperationException.
            return Collections.emptyList();
        }
        Map<String, List<InsightAttribute>> byFetch = byDataAndFetch.get(dataType.toUpperCase());
        if (byFetch == null) return Collections.emptyList();
        List<InsightAttribute> list = byFetch.get(fetchType.toUpperCase());
        // A found list is the live backing list, so changes made through it change this bucket.
        return list != null ? list : Collections.emptyList();
    }

    // ---------------------------------------------------------------------
    //  Named views — one per (dataType, fetchType) slot.
    // ---------------------------------------------------------------------

    /** LIVE scalar attributes. */
    public List<InsightAttribute> scalarLive()      { return get(InsightAttribute.DATA_TYPE_SCALAR,  InsightAttribute.FETCH_TYPE_LIVE); }

    /** PollData scalar attributes. */
    public List<InsightAttribute> scalarRaw()   { return get(InsightAttribute.DATA_TYPE_SCALAR,  InsightAttribute.FETCH_TYPE_POLL_DATA); }

    /** ARCHIVAL scalar attributes. */
    public List<InsightAttribute> scalarArchival()  { return get(InsightAttribute.DATA_TYPE_SCALAR,  InsightAttribute.FETCH_TYPE_ARCHIVAL); }

    /** LIVE tabular attributes. */
    public List<InsightAttribute> tabularLive()     { return get(InsightAttribute.DATA_TYPE_TABULAR, InsightAttribute.FETCH_TYPE_LIVE); }

    /** PollData tabular attributes. */
    public List<InsightAttribute> tabularRaw()  { return get(InsightAttribute.DATA_TYPE_TABULAR, InsightAttribute.FETCH_TYPE_POLL_DATA); }

    /** ARCHIVAL tabular attributes. */
    public List<InsightAttribute> tabularArchival() { return get(InsightAttribute.DATA_TYPE_TABULAR, InsightAttribute.FETCH_TYPE_ARCHIVAL); }

    /** Total number of attributes across all slots. */
    public int size() {
        // Counts across every slot, including slots whose keys match none of the named views.
        int total = 0;
        for (Map<String, List<InsightAttribute>> byFetch : byDataAndFetch.values()) {
            for (List<InsightAttribute> list : byFetch.values()) {
                total += list.size();
            }
        }
        return total;
    }

    /** {@code true} when no attributes have been added under any slot. */
    public boolean isEmpty() {
        // Sums every list on each call instead of keeping a stored count.
        return size() == 0;
    }

    /**
     * Flatten every attribute stored across all slots into a single new list.
     */
    public List<InsightAttribute> flatten() {
        // The returned list is new and may be changed freely, but it holds the same attribute
        // objects. Its order follows HashMap iteration, not insertion.
        List<InsightAttribute> out = new ArrayList<>();
        for (Map<String, List<InsightAttribute>> byFetch : byDataAndFetch.values()) {
            for (List<InsightAttribute> list : byFetch.values()) {
                out.addAll(list);
            }
        }
        return out;
    }

    /**
     * Returns the backing nested map without copying. Callers should not
     * mutate the returned structure.
     *
     * @return nested map, never null.
     */
    public Map<String, Map<String, List<InsightAttribute>>> asMap() {
        // Changing this map or its lists changes the bucket directly.
        return byDataAndFetch;
    }

    @Override
    public String toString() {
        // Prints only the count per slot, e.g. InsightBucket{SCALAR={LIVE=3}}, not the attributes
        // themselves.
        StringBuilder sb = new StringBuilder("InsightBucket{");
        boolean firstD = true;
        for (Map.Entry<String, Map<String, List<InsightAttribute>>> d : byDataAndFetch.entrySet()) {
            if (!firstD) sb.append(", ");
            firstD = false;
            sb.append(d.getKey()).append("={");
            boolean firstF = true;
            for (Map.Entry<String, List<InsightAttribute>> f : d.getValue().entrySet()) {
                if (!firstF) sb.append(", ");
                firstF = false;
                sb.append(f.getKey()).append('=').append(f.getValue().size());
            }
            sb.append('}');
        }
        sb.append('}');
        return sb.toString();
    }
}
