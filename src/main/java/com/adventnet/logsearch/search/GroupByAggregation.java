package com.adventnet.logsearch.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.lucene.index.BinaryDocValues;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.PointValues;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

/**
 * Multi-level GROUPBY aggregation: groups by one or more fields with optional measures.
 * Supports: GROUPBY status, GROUPBY component, avg(duration), min(duration), max(duration)
 *
 * For a single GROUPBY field with measures:
 *   { "200": { count: 100, avg_duration: 45.2, max_duration: 120.0 } }
 *
 * For multi-field: GROUPBY app, status
 *   { "web": { count: 200, GROUPBY_status: { "200": { count: 100 }, "400": { count: 50 } } } }
 *
 * The aggregation tree is navigated at collect-time: doc values are read level-by-level,
 * and the deepest match updates all measure processors on the leaf node.
 */
public class GroupByAggregation implements AggregationProcessor {

    public static final int NO_LIMIT = -1;
    public static final int MAX_LIMIT = 1000;

    final List<String> groupFields;
    final List<MeasureDefinition> measureDefs;
    final HavingClause havingClause;
    final Map<String, NumericFieldType> fieldTypes;
    /**
     * Maximum number of top-level groups to return; values &lt;= 0 mean no limit.
     * Applied only at getResult() time on top-level buckets (level 0).
     */
    private final int limit;

    /**
     * Optional factory that produces a child AggregationProcessor to run alongside
     * the leaf measures. When set, each leaf GroupNode gets its own child instance
     * that is fed every doc routed to it (via collect()), and its result is put
     * into the leaf result map under key {@code child.getName()}.
     *
     * <p>Used to support shapes like:
     * <pre>{@code
     * GROUPBY client_ip
     *     TIMESLICE 1h
     *         GROUPBY decision
     *             allowed: COUNTV(decision="Allow")
     * }</pre>
     *
     * <p>The factory may be {@code null} — leaf results then flow only through the
     * measures map. The factory is invoked lazily, once per leaf bucket.
     */
    private final Supplier<AggregationProcessor> leafChildFactory;

    private final GroupNode root = new GroupNode();

    // Per-segment doc values — reset on each setNextReader
    private SortedDocValues[] groupDocValues;
    private BinaryDocValues[] groupBinaryDocValues;  // binary doc values
    private String[] resolvedFieldNames;             // actual field names (case-corrected from FieldInfos)
    /** Leaf context for current segment — used to set readers on new nodes created during collect() */
    private LeafReaderContext currentContext;
    /** All possible string values per group field per segment: ordToString[fieldIdx][ord] */
    private String[][] ordToString;
    /**
     * Cache of group field values per group field per segment docID.
     * Used when the field has no sorted or binary doc values.
     * Populated at setNextReader time from postings, point values or stored fields.
     */
    private String[][] segmentStringCache;
    /**
     * Per-field flag: true if the field has neither sorted nor binary doc values in the
     * segment. These fields are read from segmentStringCache in collect().
     */
    private boolean[] needsStoredFallback;

    /** Lowercase field names for case-insensitive segmentStringCache population */
    private final String[] fieldNamesLower;

    /** Depth = number of group fields */
    private final int depth;

    public int getLimit() { return limit; }

    /** Returns the child-aggregation factory (nullable). */
    public Supplier<AggregationProcessor> getLeafChildFactory() {
        return leafChildFactory;
    }

    public GroupByAggregation(List<String> groupFields, List<MeasureDefinition> measureDefs, HavingClause havingClause, Map<String, NumericFieldType> fieldTypes) {
        this(groupFields, measureDefs, havingClause, fieldTypes, NO_LIMIT, null);
    }

    /** 5-arg ctor with leaf-child factory (no top-level limit). */
    public GroupByAggregation(List<String> groupFields, List<MeasureDefinition> measureDefs, HavingClause havingClause, Map<String, NumericFieldType> fieldTypes, Supplier<AggregationProcessor> leafChildFactory) {
        this(groupFields, measureDefs, havingClause, fieldTypes, NO_LIMIT, leafChildFactory);
    }

    /** 5-arg ctor with top-level limit (no leaf-child factory). */
    public GroupByAggregation(List<String> groupFields, List<MeasureDefinition> measureDefs, HavingClause havingClause, Map<String, NumericFieldType> fieldTypes, int limit) {
        this(groupFields, measureDefs, havingClause, fieldTypes, limit, null);
    }

    /** 6-arg ctor with both limit and leaf-child factory. */
    public GroupByAggregation(List<String> groupFields, List<MeasureDefinition> measureDefs, HavingClause havingClause, Map<String, NumericFieldType> fieldTypes, int limit, Supplier<AggregationProcessor> leafChildFactory) {
        this.groupFields = groupFields;
        this.measureDefs = measureDefs != null ? measureDefs : Collections.emptyList();
        this.havingClause = havingClause;
        this.fieldTypes = fieldTypes != null ? fieldTypes : Collections.emptyMap();
        this.limit = limit;
        this.leafChildFactory = leafChildFactory;
        this.depth = groupFields.size();
        // Lowercase names are alternate spellings tried during the fallbacks in setNextReader.
        this.fieldNamesLower = new String[depth];
        for (int i = 0; i < depth; i++) {
            fieldNamesLower[i] = groupFields.get(i).toLowerCase();
        }
    }

    @Override
    public void setNextReader(LeafReaderContext context) throws Exception {
        currentContext = context;
        groupDocValues = new SortedDocValues[depth];
        groupBinaryDocValues = new org.apache.lucene.index.BinaryDocValues[depth];
        resolvedFieldNames = new String[depth];
        ordToString = new String[depth][];
        needsStoredFallback = new boolean[depth];
        segmentStringCache = new String[depth][];

        LeafReader r = context.reader();
        // Load FieldInfos once for all group fields (not N times inside the loop)
        org.apache.lucene.index.FieldInfos fieldInfos = r.getFieldInfos();
        for (int i = 0; i < depth; i++) {
            // Resolve case-correct field name from FieldInfos
            String userField = groupFields.get(i);
            String actualField = userField;
            // Field names are matched case-insensitively; the first FieldInfo that matches wins,
            // and the user's spelling is kept when none matches.
            for (org.apache.lucene.index.FieldInfo fi : fieldInfos) {
                if (fi.name.equalsIgnoreCase(userField)) { actualField = fi.name; break; }
            }
            resolvedFieldNames[i] = actualField;
            groupDocValues[i] = r.getSortedDocValues(actualField);
            if (groupDocValues[i] != null) {
                int vc = groupDocValues[i].getValueCount();
                ordToString[i] = new String[vc];
                for (int o = 0; o < vc; o++) {
                    // All ordinals are decoded once per segment so collect() can map an ord to a
                    // String by array lookup instead of calling lookupOrd per doc.
                    ordToString[i][o] = groupDocValues[i].lookupOrd(o).utf8ToString();
                }
                needsStoredFallback[i] = false;
            } else {
                // Try binary doc values
                groupBinaryDocValues[i] = r.getBinaryDocValues(actualField);
                ordToString[i] = null;
                // Use the segment cache fallback if no doc values
                needsStoredFallback[i] = (groupBinaryDocValues[i] == null);
            }
        }
        // Only build the segment caches if at least one field needs the fallback
        boolean anyNeedsStored = false;
        for (int i = 0; i < depth; i++) if (needsStoredFallback[i]) { anyNeedsStored = true; break; }
        if (anyNeedsStored) {
            int maxDoc = r.maxDoc();
            // Allocate arrays for ALL fallback fields
            for (int i = 0; i < depth; i++) {
                if (needsStoredFallback[i] && segmentStringCache[i] == null)
                    segmentStringCache[i] = new String[maxDoc];
            }
            // Term iteration: fill from the postings of the resolved name, then of the lowercase name.
            for (int i = 0; i < depth; i++) {
                if (needsStoredFallback[i])
                    fillFromPostings(r, resolvedFieldNames[i], segmentStringCache[i]);
                // The lowercase name is tried only when the resolved name filled nothing at all,
                // so a partly filled cache is never topped up from the other spelling.
                if (needsStoredFallback[i] && isCacheFullyEmpty(segmentStringCache[i])
                        && fieldNamesLower[i] != null && !fieldNamesLower[i].equals(resolvedFieldNames[i]))
                    fillFromPostings(r, fieldNamesLower[i], segmentStringCache[i]);
            }
            // Point values fallback for fields that the postings could not populate.
            for (int i = 0; i < depth; i++) {
                // Point values are read only for fields that postings left entirely empty; a field
                // with even one term hit skips points and stored fields.
                if (needsStoredFallback[i] && isCacheFullyEmpty(segmentStringCache[i])) {
                    fillFromPointValues(r, resolvedFieldNames[i], segmentStringCache[i]);
                    if (isCacheFullyEmpty(segmentStringCache[i])
                            && fieldNamesLower[i] != null && !fieldNamesLower[i].equals(resolvedFieldNames[i]))
                        fillFromPointValues(r, fieldNamesLower[i], segmentStringCache[i]);
                }
            }
            // Check which fields are still empty after postings and point values
            boolean anyStillEmpty = false;
            for (int i = 0; i < depth; i++) if (needsStoredFallback[i] && isCacheFullyEmpty(segmentStringCache[i])) { anyStillEmpty = true; break; }
            if (anyStillEmpty) {
                boolean[] readFromStored = new boolean[depth];
                for (int i = 0; i < depth; i++)
                    readFromStored[i] = needsStoredFallback[i] && isCacheFullyEmpty(segmentStringCache[i]);
                // Remaining empty fields: read stored fields
                try {
                    org.apache.lucene.index.StoredFields storedFields = r.storedFields();
                    for (int doc = 0; doc < maxDoc; doc++) {
                        org.apache.lucene.document.Document d = storedFields.document(doc);
                        if (d == null) continue;
                        for (int i = 0; i < depth; i++) {
                            // Fields that any earlier step filled are skipped here, so
                            // stored-field reads only cover fields for which the cache was still
                            // fully empty before this loop.
                            if (!readFromStored[i]) continue;
                            org.apache.lucene.index.IndexableField f = d.getField(resolvedFieldNames[i]);
                            // Falls back to the lowercase spelling because stored documents may
                            // use a different case than FieldInfos reported.
                            if (f == null) f = d.getField(fieldNamesLower[i]);
                            if (f != null) {
                                String val = f.stringValue();
                                // Numeric-only stored fields have no string value, so their number
                                // is rendered with toString instead.
                                if (val == null) { Number n = f.numericValue(); if (n != null) val = n.toString(); }
                                segmentStringCache[i][doc] = val;
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }
        }
        // Reset per-segment measure caches
        currentSegmentMaxDoc = r.maxDoc();
        // Measure and date caches are per segment and indexed by segment docID, so they must be
        // dropped before leaves are re-primed for the new segment.
        this.measureSegmentCaches = null;
        this.childDateFieldCache = null;
        this.childDateFieldCacheAttempted = false;

        // Set the new reader on all existing leaf nodes (nodes created in earlier segments)
        setReaderOnLeaves(root, 0, context);
    }

    /**
     * Recursively call setNextReader(context) on all leaf nodes' measure processors.
     * Called when switching to a new segment so existing leaf nodes can still collect.
     */
    private void setReaderOnLeaves(GroupNode node, int level, LeafReaderContext context) throws Exception {
        if (level == depth) {
            // Leaf node — set reader on all its measure processors
            if (node.measureArray != null) {
                for (AggregationProcessor proc : node.measureArray) {
                    proc.setNextReader(context);
                    injectMeasureCacheIfNeeded(proc, context);
                }
            }
            // Prime + set reader on child-agg if present
            if (node.childAgg != null) primeAndSetChildAggReader(node.childAgg, context);
            return;
        }
        if (node.children == null) return;
        for (GroupNode child : node.children.values()) {
            setReaderOnLeaves(child, level + 1, context);
        }
    }

    /**
     * Helper: prime + setNextReader on a leaf-child AggregationProcessor.
     * For TimesliceAggregation children:
     *   1. Suppress their internal date field cache build (so we don't duplicate work)
     *   2. Call setNextReader (prime + reader)
     *   3. Lazily build ONE shared date field cache for this segment and inject into all children
     */
    private void primeAndSetChildAggReader(AggregationProcessor child, LeafReaderContext context) throws Exception {
        boolean isTs = child instanceof TimesliceAggregation;
        TimesliceAggregation ts = isTs ? (TimesliceAggregation) child : null;
        // Skipping the child's own date cache build must be set before setNextReader, which is
        // where the child would otherwise build it.
        if (ts != null) ts.setSkipOwnDateFallbackBuild(true);
        child.setNextReader(context);
        if (ts != null && ts.needsDateFieldCache()) {
            // Lazily build the SHARED date field cache for this segment.
            if (!childDateFieldCacheAttempted) {
                childDateFieldCacheAttempted = true;
                childDateFieldCache = TimesliceAggregation.buildSharedDateFieldCache(context);
            }
            if (childDateFieldCache != null) {
                ts.injectDateFieldCache(childDateFieldCache);
            }
        }
    }

    /**
     * Inject a shared per-segment stored-field cache into a measure processor
     * if it's an AbstractNumericAggregation that needs one. This is called from
     * both setNextReader (for existing leaf nodes) and collect() (for newly
     * created leaves mid-segment).
     */
    private void injectMeasureCacheIfNeeded(AggregationProcessor proc, LeafReaderContext context) {
        if (!(proc instanceof AbstractNumericAggregation)) return;
        AbstractNumericAggregation numAgg = (AbstractNumericAggregation) proc;
        if (!numAgg.needsStoredFieldCache()) return;
        String leafField = numAgg.getFieldName();
        if (measureSegmentCaches == null) measureSegmentCaches = new HashMap<>();
        double[] cache = measureSegmentCaches.get(leafField);
        if (cache == null) {
            // Not yet built for this segment — build it now
            cache = buildStoredFieldCache(context, leafField, numAgg.getFieldNameLowerCase(), currentSegmentMaxDoc);
            measureSegmentCaches.put(leafField, cache);
        }
        numAgg.injectSegmentCache(cache);
    }

    // ── Per-segment stored-field cache for child numeric aggregations ─────────────────────────────
    /** Per leaf-field shared cache. Key = leaf field name. */
    private Map<String, double[]> measureSegmentCaches;
    private int currentSegmentMaxDoc;
    /** Shared date field cache for TimesliceAggregation leaf children, built at most once per segment. */
    private double[] childDateFieldCache;
    private boolean childDateFieldCacheAttempted;

    /**
     * Build a per-segment double[] cache for a stored-field numeric aggregation. Tries the
     * field's 8-byte single-dimension PointValues first, and falls back to per-doc Document
     * reads if no point populated the cache.
     */
    private static double[] buildStoredFieldCache(LeafReaderContext context,
                                                   String leafFieldName,
                                                   String fieldNameLower,
                                                   int maxDoc) {
        double[] cache = new double[maxDoc];
        // NaN marks docs with no value, so measures can tell a missing value from a real zero.
        java.util.Arrays.fill(cache, Double.NaN);
        String actualField = leafFieldName;
        try {
            org.apache.lucene.index.FieldInfos fis = context.reader().getFieldInfos();
            for (org.apache.lucene.index.FieldInfo fi : fis) {
                if (fi.name.equalsIgnoreCase(leafFieldName)) {
                    actualField = fi.name;
                    break;
                }
            }
        } catch (Exception ignored) {}
        // Probe: if the field has POINTS (numeric index), read via PointValues visitor.
        try {
            org.apache.lucene.index.PointValues pv = context.reader().getPointValues(actualField);
            if (pv == null && fieldNameLower != null) {
                pv = context.reader().getPointValues(fieldNameLower);
            }
            if (pv != null && pv.getNumIndexDimensions() == 1
                    && pv.getBytesPerDimension() == 8) {
                final double[] localCache = cache;
                final int[] populated = new int[] { 0 };
                pv.intersect(new org.apache.lucene.index.PointValues.IntersectVisitor() {
                    @Override public void visit(int docID) throws java.io.IOException { /* DOC_VALUES path */ }
                    @Override public void visit(int docID, byte[] packedValue) throws java.io.IOException {
                        // The packed bytes are decoded as a sortable long and stored as that long,
                        // not as a double decoded from double-encoded points; a field indexed as
                        // doubles yields its sortable long bits here.
                        long v = org.apache.lucene.util.NumericUtils.sortableBytesToLong(packedValue, 0);
                        // A doc with several points keeps the last one visited, and each point
                        // counts toward populated.
                        if (docID < localCache.length) { localCache[docID] = v; populated[0]++; }
                    }
                    @Override public org.apache.lucene.index.PointValues.Relation
                            compare(byte[] min, byte[] max) {
                        // Reporting every cell as crossing forces the tree to call visit(docID,
                        // packedValue) for each point, so every doc's value is seen; returning
                        // CELL_INSIDE_QUERY would route docs to visit(docID) and leave the cache
                        // unfilled.
                        return org.apache.lucene.index.PointValues.Relation.CELL_CROSSES_QUERY;
                    }
                });
                // Any single visited point counts as success, so docs without a point stay NaN and
                // are never read from stored fields.
                if (populated[0] > 0) return cache;  // success path — no fallback needed
            }
        } catch (Throwable ignored) {
            // PointValues not available for this field; fall through to Document API.
        }
        // Fallback: per-doc Document iteration.
        int filled = 0;
        try {
            org.apache.lucene.index.StoredFields sf = context.reader().storedFields();
            for (int doc = 0; doc < maxDoc; doc++) {
                org.apache.lucene.document.Document d = sf.document(doc);
                if (d == null) continue;
                org.apache.lucene.index.IndexableField f = d.getField(actualField);
                if (f == null) f = d.getField(leafFieldName);
                if (f == null && fieldNameLower != null) f = d.getField(fieldNameLower);
                double v = AbstractNumericAggregation.parseStoredFieldValue(f);
                cache[doc] = v;
                if (!Double.isNaN(v)) filled++;
            }
        } catch (Exception ignored) {}
        return cache;
    }

    @Override
    public void collect(int doc) throws Exception {
        GroupNode node = root;
        for (int i = 0; i < depth; i++) {
            String val = getFieldValue(doc, i);
            // Null and empty values share the "(empty)" bucket, so a real value equal to "(empty)"
            // merges with missing ones.
            if (val == null || val.isEmpty()) val = "(empty)";

            if (node.children == null) node.children = new HashMap<>();
            GroupNode child = node.children.get(val);
            if (child == null) {
                child = new GroupNode();
                node.children.put(val, child);
                // If this is the last level, create measure processors
                if (i == depth - 1) {
                    MeasureSet ms = createMeasureProcessors();
                    child.measures = ms.map;
                    child.measureArray = ms.array;
                    // Set reader for the current segment so the new processor can collect mid-segment docs
                    if (currentContext != null) {
                        for (AggregationProcessor proc : child.measureArray) {
                            proc.setNextReader(currentContext);
                            injectMeasureCacheIfNeeded(proc, currentContext);
                        }
                    }
                    // Leaf-child: create a per-leaf instance of the child aggregation.
                    // Prime it with the current segment too so the first doc this leaf
                    // sees can be routed to it.
                    if (leafChildFactory != null) {
                        child.childAgg = leafChildFactory.get();
                        if (child.childAgg != null && currentContext != null) {
                            primeAndSetChildAggReader(child.childAgg, currentContext);
                        }
                    }
                }
            }

            // Every level on the path counts the doc, so an inner node's count equals the sum of
            // its children's counts.
            child.count++;
            node = child;
        }

        // At this point node is the leaf — update all measures AND the leaf-child
        // aggregation (if any). The leaf-child sees every doc that this measure
        // set sees.
        if (node.measureArray != null) {
            for (int i = 0; i < node.measureArray.length; i++)
                node.measureArray[i].collect(doc);
        }
        if (node.childAgg != null) {
            node.childAgg.collect(doc);
        }
    }

    private String getFieldValue(int doc, int fieldIndex) throws Exception {
        if (groupDocValues[fieldIndex] != null) {
            // Sorted doc values
            if (groupDocValues[fieldIndex].advanceExact(doc)) {
                int ord = groupDocValues[fieldIndex].ordValue();
                // Ordinals come from the same segment's SortedDocValues, so they always index
                // within ordToString built in setNextReader.
                return ordToString[fieldIndex][ord];
            }
        } else if (groupBinaryDocValues[fieldIndex] != null) {
            // Binary doc values
            if (groupBinaryDocValues[fieldIndex].advanceExact(doc)) {
                BytesRef val = groupBinaryDocValues[fieldIndex].binaryValue();
                if (val != null) return val.utf8ToString();
            }
        } else if (segmentStringCache[fieldIndex] != null) {
            // Fallback cache (pre-populated during setNextReader, keyed by doc ID)
            if (doc < segmentStringCache[fieldIndex].length)
                return segmentStringCache[fieldIndex][doc];
        }
        return null;
    }

    private MeasureSet createMeasureProcessors() {
        Map<String, AggregationProcessor> map = new LinkedHashMap<>();
        for (MeasureDefinition def : measureDefs) {
            AggregationProcessor proc = def.createProcessor(fieldTypes);
            if (proc != null) map.put(proc.getName(), proc);
        }
        return new MeasureSet(map);
    }

    @Override
    public void merge(AggregationProcessor other) {
        // Both trees must come from the same group fields; the levels are matched only by depth,
        // not by field name.
        GroupByAggregation o = (GroupByAggregation) other;
        mergeNode(root, o.root, 0);
    }

    private void mergeNode(GroupNode mine, GroupNode theirs, int level) {
        if (theirs.children == null) return;
        if (mine.children == null) mine.children = new HashMap<>();

        for (Map.Entry<String, GroupNode> e : theirs.children.entrySet()) {
            String k = e.getKey();
            GroupNode tc = e.getValue();
            GroupNode mc = mine.children.get(k);
            if (mc == null) {
                // A bucket missing here is adopted by reference, not copied, so the other tree's
                // node is shared afterwards.
                mine.children.put(k, tc);
                continue;
            }
            mc.count += tc.count;
            if (level + 1 == depth) {
                // Merge measures
                if (tc.measures != null && mc.measures != null)
                    for (Map.Entry<String, AggregationProcessor> me : tc.measures.entrySet()) {
                        AggregationProcessor myProc = mc.measures.get(me.getKey());
                        // Measures present only in the other tree are dropped; both trees are
                        // expected to build the same measure names.
                        if (myProc != null) myProc.merge(me.getValue());
                    }
                // Leaf-child: if the other tree materialised a child that this
                // tree doesn't, adopt it; otherwise merge the other child into ours.
                if (tc.childAgg != null) {
                    if (mc.childAgg == null) {
                        mc.childAgg = tc.childAgg;
                    } else {
                        mc.childAgg.merge(tc.childAgg);
                    }
                }
            } else {
                mergeNode(mc, tc, level + 1);
            }
        }
    }

    @Override
    public Object getResult() {
        return buildLevelMap(root, 0);
    }

    private Map<String, Object> buildLevelMap(GroupNode parent, int level) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (parent.children == null) return out;

        boolean isLeafLevel = (level == depth - 1);
        String nextGroupKey = isLeafLevel ? null : "GROUPBY_" + groupFields.get(level + 1);

        // Apply limit only at the top level (level 0): if there are more unique values
        // than limit, return only the top-N by count descending.
        Collection<Map.Entry<String, GroupNode>> entries = parent.children.entrySet();
        // With limit 3 and 5 top-level groups, only the 3 highest-count groups are kept; ties keep
        // their HashMap iteration order, which the stable sort preserves.
        if (level == 0 && limit > 0 && parent.children.size() > limit) {
            List<Map.Entry<String, GroupNode>> list = new ArrayList<>(parent.children.entrySet());
            list.sort((a, b) -> Long.compare(b.getValue().count, a.getValue().count));
            // HAVING runs after this cut, so fewer than limit groups can come back even when more
            // would pass the filter.
            entries = list.subList(0, limit);
        }

        for (Map.Entry<String, GroupNode> e : entries) {
            GroupNode child = e.getValue();
            Map<String, Object> bucket = new LinkedHashMap<>();
            bucket.put("count", child.count);

            if (isLeafLevel) {
                if (child.measures != null) {
                    for (Map.Entry<String, AggregationProcessor> m : child.measures.entrySet())
                        bucket.put(m.getKey(), m.getValue().getResult());
                }
                // Put the child aggregation's result into the leaf bucket under its own name:
                //   <leaf_key>: { count: N, measureName: …, <child.getName()>: <child.getResult()> }
                if (child.childAgg != null) {
                    bucket.put(child.childAgg.getName(), child.childAgg.getResult());
                }
                // Apply HAVING filter
                if (havingClause != null && !havingClause.matches(bucket)) continue;
            } else {
                bucket.put(nextGroupKey, buildLevelMap(child, level + 1));
            }
            out.put(e.getKey(), bucket);
        }
        return out;
    }

    @Override
    public String getName() { return "GROUPBY_" + groupFields.get(0); }

    // ── Inner classes ────────────────────────────────────────────────────────

    static class MeasureSet {
        final Map<String, AggregationProcessor> map;
        final AggregationProcessor[] array;
        MeasureSet(Map<String, AggregationProcessor> map) {
            this.map = map;
            // The array mirrors the map's insertion order and is what collect() iterates per doc,
            // avoiding map iteration on the hot path.
            this.array = map.values().toArray(new AggregationProcessor[0]);
        }
    }

    static class GroupNode {
        long count;
        Map<String, GroupNode> children;
        Map<String, AggregationProcessor> measures;
        AggregationProcessor[] measureArray;
        /**
         * Leaf-child: one AggregationProcessor instance per leaf bucket.
         * Only materialized at the last tree level.
         * null when the grouping has no leaf-level sub-aggregation.
         */
        AggregationProcessor childAgg;
    }

    /** Measure definition: function type (normalized to lowercase) + field name */
    public static class MeasureDefinition {
        final String type;
        final String field;
        public MeasureDefinition(String type, String field) {
            this.type = type.toLowerCase();
            this.field = field;
        }
        public AggregationProcessor createProcessor(Map<String, NumericFieldType> fieldTypes) {
            Map<String, NumericFieldType> ft = fieldTypes != null ? fieldTypes : Collections.emptyMap();
            // Fields with no declared type are read as LONG.
            NumericFieldType nft = ft.getOrDefault(field, NumericFieldType.LONG);
            switch (type) {
                case "min":    return new MinAggregation(field, nft);
                case "max":    return new MaxAggregation(field, nft);
                case "sum":    return new SumAggregation(field, nft);
                case "avg":    return new AvgAggregation(field, nft);
                case "sd": return new StdDevAggregation(field, nft);
                // The field "*" makes count ignore any field and count every doc.
                case "count":  return "*".equals(field) ? new CountAggregation(null) : new CountAggregation(field);
                case "count_distinct":
                    // count_distinct is numeric only for fields listed in fieldTypes; any other
                    // field is counted as strings.
                    return ft.containsKey(field)
                        ? new CountDistinctNumericAggregation(field)
                        : new CountDistinctStringAggregation(field);
                // Unknown measure types yield null and are skipped by createProcessor's caller.
                default:       return null;
            }
        }
    }

    /** HAVING clause: filter result rows by measure/count threshold */
    public static class HavingClause {
        final String measureName; // "_count" for count, or measure name
        final String operator;    // ">", "<", ">=", "<=", "=", "!="
        final double threshold;
        public HavingClause(String measureName, String operator, double threshold) {
            this.measureName = measureName;
            this.operator = operator;
            this.threshold = threshold;
        }
        public boolean matches(Map<String, Object> groupResult) {
            Object val = groupResult.get(measureName);
            // "_count" in any case falls back to the bucket's "count" entry when no measure uses
            // that name.
            if (val == null && "_count".equalsIgnoreCase(measureName)) val = groupResult.get("count");
            // A bucket lacking the measure, or holding non-numeric text, never passes HAVING.
            if (val == null) return false;
            double numVal;
            if (val instanceof Number) numVal = ((Number) val).doubleValue();
            else {
                try { numVal = Double.parseDouble(val.toString()); } catch (NumberFormatException e) { return false; }
            }
            switch (operator) {
                case ">":  return numVal > threshold;
                case "<":  return numVal < threshold;
                case ">=": return numVal >= threshold;
                case "<=": return numVal <= threshold;
                // Exact double comparison, so a threshold of 45.2 matches only an identical
                // double.
                case "=":  return numVal == threshold;
                case "!=": return numVal != threshold;
                // An unrecognised operator lets every bucket pass.
                default:   return true;
            }
        }
    }

    /**
     * Returns true if the cache is null or has no non-null entry.
     */
    private static boolean isCacheFullyEmpty(String[] cache) {
        if (cache == null) return true;
        for (String s : cache) if (s != null) return false;
        return true;
    }

    /**
     * Fills the cache from the field's terms dictionary: every doc in a term's postings
     * gets that term's value, unless the doc already has a value. Read failures leave
     * the remaining entries null.
     */
    private static void fillFromPostings(LeafReader r, String field, String[] cache) {
        if (field == null || cache == null) return;
        try {
            Terms terms = r.terms(field);
            if (terms == null) return;
            TermsEnum te = terms.iterator();
            BytesRef bytesRef;
            PostingsEnum pe = null;
            while ((bytesRef = te.next()) != null) {
                String val = bytesRef.utf8ToString();
                pe = te.postings(pe, PostingsEnum.NONE);
                int docId;
                while ((docId = pe.nextDoc()) != PostingsEnum.NO_MORE_DOCS) {
                    // Terms arrive in sorted order, so for a multi-valued field each doc keeps the
                    // smallest term as its group value; later terms never replace it.
                    if (docId < cache.length && cache[docId] == null) cache[docId] = val;
                }
            }
        } catch (Exception ignored) { /* terms read failure — leave cache as null entries */ }
    }

    /**
     * Point values fallback for single-dimension numeric fields.
     *
     * Reads the packed value of each doc via PointValues.intersect() and stores it as a
     * string: getBytesPerDimension()==4 → int, ==8 → long. Other widths are skipped.
     */
    private static void fillFromPointValues(LeafReader r, String field, String[] cache) {
        if (field == null || cache == null) return;
        try {
            PointValues pv = r.getPointValues(field);
            if (pv == null || pv.getNumIndexDimensions() != 1) return;
            final int bytesPerDim = pv.getBytesPerDimension();
            if (bytesPerDim != 4 && bytesPerDim != 8) return;
            final String[] localCache = cache;
            pv.intersect(new PointValues.IntersectVisitor() {
                @Override public void visit(int docID) { /* DOC_VALUES path */ }
                @Override public void visit(int docID, byte[] packedValue) {
                    // First value wins: a doc already filled from postings, or by an earlier point
                    // of the same doc, is not overwritten.
                    if (docID >= localCache.length || localCache[docID] != null) return;
                    // The 4-byte width is widened to long so both widths produce the same decimal
                    // text, e.g. an int point 42 and a long point 42 both become "42".
                    long val = (bytesPerDim == 4)
                        ? (long) org.apache.lucene.util.NumericUtils.sortableBytesToInt(packedValue, 0)
                        : org.apache.lucene.util.NumericUtils.sortableBytesToLong(packedValue, 0);
                    localCache[docID] = String.valueOf(val);
                }
                @Override public PointValues.Relation compare(byte[] min, byte[] max) {
                    // Same trick as in buildStoredFieldCache: crossing every cell makes the
                    // visitor receive each doc's packed value.
                    return PointValues.Relation.CELL_CROSSES_QUERY;
                }
            });
        } catch (Exception ignored) {}
    }
}
