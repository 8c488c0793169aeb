package com.adventnet.logsearch.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;

/**
 * Splits search results into fixed epoch-time buckets. Each bucket holds a
 * {@code [start, end)} epoch-ms range, a document count, and optional
 * per-bucket measure processors (e.g. {@code percentile('duration', 95)}).
 *
 * <p>Bucket boundaries are computed at fixed {@code intervalMillis}
 * and filled from {@code rangeStart} to {@code rangeEnd} inclusive so the UI
 * can draw a complete grid. Buckets for documents outside that range are
 * created lazily as documents fall into them.
 *
 * <p>Simple count-only timeslices do not pay the per-bucket measure cost.
 */
public class TimesliceAggregation implements AggregationProcessor {

    private static final String DATE_FIELD = "TIME_SORT";

    private final long intervalMillis;
    private final String intervalLabel;
    private final long rangeStart;   // inclusive, epoch ms
    private final long rangeEnd;     // inclusive, epoch ms
    // LinkedHashMap keeps insertion order; getResult() sorts the keys anyway.
    private final Map<Long, Long> buckets = new LinkedHashMap<>();

    private final List<GroupByAggregation.MeasureDefinition> measureDefs;
    private final Map<String, NumericFieldType> fieldTypes;
    private final Map<Long, AggregationProcessor[]> bucketMeasures = new LinkedHashMap<>();

    // Intermediate sub-aggregation — one child processor per bucket, fed the
    // same docs as that bucket's measures. The factory produces a fresh child
    // per bucket; child results attach to each bucket's result map under the
    // child's name. Null factory = feature unused.
    private final Supplier<AggregationProcessor> bucketChildFactory;
    private final Map<Long, AggregationProcessor> bucketChildren = new LinkedHashMap<>();

    private NumericDocValues dateDocValues;
    private org.apache.lucene.index.StoredFields storedFields;
    private boolean hasDocValues;
    private LeafReaderContext currentContext;

    // Segment caches — reset per segment in setNextReader(). Each measure
    // processor gets a cache to bypass IntersectVisitor/StoredFields per doc.
    private Map<String, double[]> measureFieldCaches;
    private double[] dateFieldCache;

    /**
     * When set true (via {@link #setSkipOwnDateFallbackBuild}), the
     * PointValues/StoredFields date-field cache fallback in
     * {@link #setNextReader} is skipped; the caller is expected to supply
     * a shared date cache via {@link #injectDateFieldCache}.
     *
     * <p>Stays {@code false} by default so a directly constructed
     * {@code TimesliceAggregation} builds its own date cache and
     * bucketises without an out-of-band cache injection step.
     */
    private boolean skipOwnDateFallbackBuild = false;

    public void setSkipOwnDateFallbackBuild(boolean skip) {
        this.skipOwnDateFallbackBuild = skip;
    }

    public boolean needsDateFieldCache() {
        // True only between setNextReader and an injection, for a segment without TIME_SORT
        // DocValues.
        return !hasDocValues && dateFieldCache == null;
    }

    public void injectDateFieldCache(double[] cache) {
        // Ignored for DocValues segments, so a shared cache never overrides the faster path.
        if (!hasDocValues) {
            this.dateFieldCache = cache;
        }
    }

    /** Count-only timeslicing, no measure aggregations. */
    public TimesliceAggregation(long intervalMillis, String intervalLabel,
                                  long rangeStart, long rangeEnd) {
        this(intervalMillis, intervalLabel, rangeStart, rangeEnd, null, null);
    }

    /**
     * Accepts measure definitions so timeslice bars can draw values
     * (e.g. p95 latency per hour) alongside the count.
     */
    public TimesliceAggregation(long intervalMillis, String intervalLabel,
                                  long rangeStart, long rangeEnd,
                                  List<GroupByAggregation.MeasureDefinition> measureDefs,
                                  Map<String, NumericFieldType> fieldTypes) {
        this(intervalMillis, intervalLabel, rangeStart, rangeEnd,
             measureDefs, fieldTypes, null);
    }

    /**
     * Full entry point including intermediate sub-aggregation support.
     * {@code bucketChildFactory} produces a fresh child per bucket (one
     * instance per distinct timeslice bucket). Each child receives the
     * same doc stream as its bucket's parent-level measures. Pass null
     * (or use an overload above) when no sub-agg is configured.
     */
    public TimesliceAggregation(long intervalMillis, String intervalLabel,
                                  long rangeStart, long rangeEnd,
                                  List<GroupByAggregation.MeasureDefinition> measureDefs,
                                  Map<String, NumericFieldType> fieldTypes,
                                  Supplier<AggregationProcessor> bucketChildFactory) {
        this.intervalMillis = intervalMillis;
        this.intervalLabel = intervalLabel;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.measureDefs = measureDefs != null ? measureDefs : Collections.emptyList();
        this.fieldTypes = fieldTypes != null ? fieldTypes : Collections.emptyMap();
        this.bucketChildFactory = bucketChildFactory;

        // Pre-seed one bucket per interval from rangeStart floored to the interval,
        // and through rangeEnd (inclusive). This ensures the UI gets a grid of
        // buckets even when some have zero docs.
        if (intervalMillis > 0 && rangeStart > 0 && rangeEnd > rangeStart) {
            // Flooring can put the first bucket before rangeStart. Example: start 5,400,000 with a
            // 1h interval seeds 3,600,000 first. The loop then includes the bucket holding
            // rangeEnd.
            long bucketStart = (rangeStart / intervalMillis) * intervalMillis;
            // Because the check is inclusive, a rangeEnd that falls exactly on a boundary gets its
            // own bucket.
            while (bucketStart <= rangeEnd) {
                buckets.put(bucketStart, 0L);
                if (!this.measureDefs.isEmpty()) {
                    bucketMeasures.put(bucketStart, createMeasureArray());
                }
                // Pre-create a child per bucket when sub-agg is declared so
                // each bucket's child path shares iteration with its parent
                // measures.
                if (this.bucketChildFactory != null) {
                    bucketChildren.put(bucketStart, this.bucketChildFactory.get());
                }
                bucketStart += intervalMillis;
            }
        }
    }

    private AggregationProcessor[] createMeasureArray() {
        AggregationProcessor[] arr = new AggregationProcessor[measureDefs.size()];
        for (int i = 0; i < measureDefs.size(); i++) {
            arr[i] = measureDefs.get(i).createProcessor(fieldTypes);
        }
        return arr;
    }

    @Override
    public void setNextReader(LeafReaderContext context) throws Exception {
        // Kept so buckets first created in collect() can be wired to this segment.
        this.currentContext = context;
        // Reset segment-scoped caches so every new reader rebuilds them.
        this.measureFieldCaches = null;
        // Caches index by segment-local doc id, so reusing them across segments would read the
        // wrong docs.
        this.dateFieldCache = null;

        // Prefer DocValues when TIME_SORT is present (fastest access path).
        this.dateDocValues = context.reader().getNumericDocValues(DATE_FIELD);
        if (dateDocValues != null) {
            // With DocValues, injectDateFieldCache is ignored and needsDateFieldCache reports
            // false.
            hasDocValues = true;
            storedFields = null;
        } else {
            // No DocValues — build a PointValues (or StoredFields) cache for
            // the segment so collect() can read the date per doc cheaply,
            // unless the caller supplies a shared cache instead.
            this.hasDocValues = false;
            try {
                this.storedFields = context.reader().storedFields();
            } catch (Exception e) {
                this.storedFields = null;
            }
            // When skipped, dateFieldCache stays null until injectDateFieldCache supplies one;
            // until then each doc reads stored fields one at a time.
            if (!skipOwnDateFallbackBuild) {
                try {
                    this.dateFieldCache = buildPointValuesCache(context,
                            DATE_FIELD, DATE_FIELD.toLowerCase());
                } catch (Exception ignored) {
                    // PointValues unavailable — fall through to StoredFields.
                    this.dateFieldCache = null;
                }
                // A null here also covers PointValues that exist but are not 1-dim, 8-byte or hold
                // no values.
                if (this.dateFieldCache == null) {
                    this.dateFieldCache = buildStoredFieldsCache(context,
                            DATE_FIELD, DATE_FIELD.toLowerCase());
                }
            }
        }

        // Propagate setNextReader to all existing bucket measure processors.
        // New buckets in collect() get primed lazily.
        if (!measureDefs.isEmpty()) {
            for (AggregationProcessor[] arr : bucketMeasures.values()) {
                for (AggregationProcessor p : arr) {
                    if (p != null) {
                        p.setNextReader(context);
                    }
                }
            }
            // Prime segment caches once per segment for existing buckets.
            for (AggregationProcessor[] arr : bucketMeasures.values()) {
                primeSegmentCachesFor(arr, context);
            }
        }

        // Intermediate sub-agg: propagate setNextReader to any already-created
        // child processors. collect() handles late-alloc.
        if (bucketChildFactory != null) {
            for (AggregationProcessor child : bucketChildren.values()) {
                if (child != null) {
                    child.setNextReader(context);
                }
            }
        }
    }

    /**
     * Walks the array, finds every {@link AbstractNumericAggregation} that
     * needs a stored-field cache, builds it once per (segment, unique-field)
     * (the measureFieldCaches map is shared across buckets so all buckets
     * share a single cache per field), and injects it.
     */
    private void primeSegmentCachesFor(AggregationProcessor[] arr,
            LeafReaderContext context) throws Exception {
        if (arr == null || context == null) return;
        // Lazily created because setNextReader nulls it for each new segment.
        if (measureFieldCaches == null) {
            measureFieldCaches = new HashMap<>();
        }
        for (AggregationProcessor p : arr) {
            if (!(p instanceof AbstractNumericAggregation)) continue;
            AbstractNumericAggregation agg = (AbstractNumericAggregation) p;
            if (!agg.needsStoredFieldCache()) continue;
            String fieldName = agg.getFieldName();
            if (fieldName == null) continue;
            double[] cache = measureFieldCaches.get(fieldName);
            if (cache == null) {
                cache = buildPointValuesCache(context, fieldName, agg.getFieldNameLowerCase());
                if (cache == null) {
                    cache = buildStoredFieldsCache(context, fieldName, agg.getFieldNameLowerCase());
                }
                // A failed build is not remembered, so every later processor on the same field
                // retries it within this segment.
                if (cache != null) {
                    measureFieldCaches.put(fieldName, cache);
                }
            }
            if (cache != null) {
                agg.injectSegmentCache(cache);
            }
        }
    }

    /**
     * Builds a segment-level date cache for the TIME_SORT field from
     * PointValues, falling back to stored fields. Returns {@code null} when
     * neither yields values or the build fails.
     */
    public static double[] buildSharedDateFieldCache(LeafReaderContext context) {
        try {
            double[] cache = buildPointValuesCache(context, DATE_FIELD, DATE_FIELD.toLowerCase());
            if (cache == null) {
                cache = buildStoredFieldsCache(context, DATE_FIELD, DATE_FIELD.toLowerCase());
            }
            return cache;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a per-segment cache by reading stored fields per document.
     * Returns null when no document yields a value.
     */
    private static double[] buildStoredFieldsCache(LeafReaderContext context,
                                                    String fieldName,
                                                    String fieldLower) {
        try {
            org.apache.lucene.index.StoredFields storedFields = context.reader().storedFields();
            int maxDoc = context.reader().maxDoc();
            double[] cache = new double[maxDoc];
            // NaN marks docs with no value, which collect() treats as "fall back to stored
            // fields".
            java.util.Arrays.fill(cache, Double.NaN);
            int populated = 0;
            for (int doc = 0; doc < maxDoc; doc++) {
                try {
                    org.apache.lucene.document.Document document = storedFields.document(doc);
                    if (document == null) continue;
                    org.apache.lucene.index.IndexableField field = document.getField(fieldName);
                    // Tries the lower-case name only when it differs from the given one, to avoid
                    // a second identical lookup.
                    if (field == null && fieldLower != null && !fieldLower.equals(fieldName)) {
                        field = document.getField(fieldLower);
                    }
                    double val = AbstractNumericAggregation.parseStoredFieldValue(field);
                    if (!Double.isNaN(val)) {
                        cache[doc] = val;
                        populated++;
                    }
                } catch (Exception ignored) {}
            }
            // An all-NaN cache comes back as null so callers can tell "no data" from "data".
            return populated > 0 ? cache : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tries to build a per-segment cache for a field using Lucene PointValues.
     * Only supports numeric (1-dim, 8-byte) fields; returns null on failure.
     * Uses case-insensitive field resolution so "time_sort" still matches
     * an indexed "TIME_SORT".
     */
    private static double[] buildPointValuesCache(LeafReaderContext context,
                                                    String field,
                                                    String fieldLower) throws Exception {
        String actualField = resolveActualFieldName(context, field, fieldLower);
        org.apache.lucene.index.PointValues pv = context.reader().getPointValues(actualField);
        // The resolved name may be just the lower-case fallback, so the exact given name is tried
        // as well.
        if (pv == null && field != null && !field.equals(actualField)) {
            pv = context.reader().getPointValues(field);
        }
        if (pv == null && fieldLower != null && !fieldLower.equals(actualField)) {
            pv = context.reader().getPointValues(fieldLower);
        }
        if (pv == null) return null;
        // Only a single 8-byte dimension is decoded as a sortable long below; anything else yields
        // no cache.
        if (pv.getNumIndexDimensions() != 1 || pv.getBytesPerDimension() != 8) return null;

        double[] cache = new double[context.reader().maxDoc()];
        Arrays.fill(cache, Double.NaN);
        final int[] populated = {0};
        try {
            pv.intersect(new org.apache.lucene.index.PointValues.IntersectVisitor() {
                @Override
                public void visit(int docID) {}

                @Override
                public void visit(int docID, byte[] packedValue) {
                    long val = org.apache.lucene.util.NumericUtils.sortableBytesToLong(packedValue, 0);
                    // Guards against doc ids beyond maxDoc, which would overflow the array.
                    if (docID < cache.length) {
                        cache[docID] = (double) val;
                        populated[0]++;
                    }
                }

                @Override
                public org.apache.lucene.index.PointValues.Relation compare(
                        byte[] minPackedValue, byte[] maxPackedValue) {
                    // Reporting every cell as crossing makes Lucene visit each point with its
                    // value, so the whole field is read.
                    return org.apache.lucene.index.PointValues.Relation.CELL_CROSSES_QUERY;
                }
            });
        } catch (Throwable t) {
            return null;
        }
        return populated[0] > 0 ? cache : null;
    }

    /**
     * Case-insensitive field-name resolution against the segment's field
     * infos; falls back to the lower-case name (or the given name) when no
     * indexed field matches.
     */
    private static String resolveActualFieldName(LeafReaderContext context,
                                                   String fieldName,
                                                   String fallbackLower) {
        try {
            org.apache.lucene.index.FieldInfos infos = context.reader().getFieldInfos();
            for (org.apache.lucene.index.FieldInfo fi : infos) {
                if (fi.name.equalsIgnoreCase(fieldName)) return fi.name;
            }
        } catch (Exception ignored) {
        }
        // With no case-insensitive match, the lower-case name is returned if given; callers then
        // still try the exact name.
        return fallbackLower != null ? fallbackLower : fieldName;
    }

    @Override
    public void collect(int doc) throws Exception {
        long epochMillis;
        if (hasDocValues) {
            // A doc with no TIME_SORT value in DocValues is skipped outright; there is no
            // stored-field fallback on this path.
            if (!dateDocValues.advanceExact(doc)) return;
            epochMillis = dateDocValues.longValue();
        } else if (dateFieldCache != null && doc < dateFieldCache.length
                   && !Double.isNaN(dateFieldCache[doc])) {
            // Fast path: use the segment-level date cache. Bit-exact vs.
            // DocValues (epoch-ms ≤ 2^53 round-trips through double).
            epochMillis = (long) dateFieldCache[doc];
        } else {
            epochMillis = getDateFromStoredFields(doc);
        }
        // Zero, negative and the -1 "missing" marker from getDateFromStoredFields all drop the doc
        // uncounted, so it reaches no measure or child either.
        if (epochMillis <= 0) return;

        // Floors to the interval grid. Example: interval 3,600,000 (1h) and epoch 7,250,000 give
        // 7,200,000. A zero interval throws ArithmeticException here, since the constructor only
        // guards the pre-seed loop. Buckets not pre-seeded are created on first use.
        long bucketStart = (epochMillis / intervalMillis) * intervalMillis;
        buckets.merge(bucketStart, 1L, Long::sum);

        if (!measureDefs.isEmpty()) {
            AggregationProcessor[] arr = bucketMeasures.get(bucketStart);
            if (arr == null) {
                // Measures created mid-segment bypass the initial setNextReader wiring.
                // If currentContext exists (i.e. we're inside a live segment
                // iteration), wire these new processors to it and build the
                // per-segment cache for any new fields.
                arr = createMeasureArray();
                // Outside a live segment the new processors stay unwired until the next
                // setNextReader, which reaches them through bucketMeasures.
                if (currentContext != null) {
                    for (AggregationProcessor p : arr) {
                        if (p != null) {
                            p.setNextReader(currentContext);
                        }
                    }
                    // Build any missing field caches for this bucket's measures
                    // using the current segment.
                    primeSegmentCachesFor(arr, currentContext);
                }
                // Stored only after wiring, so setNextReader for later segments reaches this array
                // as well.
                bucketMeasures.put(bucketStart, arr);
            }
            for (AggregationProcessor p : arr) {
                if (p != null) p.collect(doc);
            }
        }

        // Intermediate sub-agg: route this doc to the child processor owned
        // by this bucket, fed the same doc ID as the parent measures.
        // Auto-create children for buckets added after construction.
        // Matches measure-array lazy-alloc.
        if (bucketChildFactory != null) {
            // Child state is keyed by the same floored bucketStart as counts and measures, so
            // getResult lines them up.
            AggregationProcessor child = bucketChildren.get(bucketStart);
            if (child == null) {
                child = bucketChildFactory.get();
                // A null from the factory is still stored, which keeps later docs for this bucket
                // from calling the factory again.
                if (child != null && currentContext != null) {
                    // Ensure child is wired to the active segment so its
                    // collect() works before the next setNextReader.
                    child.setNextReader(currentContext);
                }
                bucketChildren.put(bucketStart, child);
            }
            if (child != null) child.collect(doc);
        }
    }

    /**
     * Fallback when neither DocValues nor the date cache has a value:
     * reads TIME_SORT from stored fields. Returns -1 when the value is
     * missing or unparsable.
     */
    private long getDateFromStoredFields(int doc) {
        if (storedFields == null) return -1L;
        try {
            org.apache.lucene.document.Document d = storedFields.document(doc);
            if (d == null) return -1L;
            org.apache.lucene.index.IndexableField f = d.getField(DATE_FIELD);
            if (f == null) return -1L;
            Number n = f.numericValue();
            // Numeric stored values come first; text is parsed only when no numeric value is
            // present.
            if (n != null) return n.longValue();
            String s = f.stringValue();
            if (s == null || s.isEmpty()) return -1L;
            // Only plain integer text is accepted; decimal or date-formatted text gives -1 and the
            // doc is skipped.
            try { return Long.parseLong(s.trim()); } catch (NumberFormatException nfe) { return -1L; }
        } catch (Exception ignored) {
            return -1L;
        }
    }

    @Override
    public void merge(AggregationProcessor other) {
        // The other processor must also be a TimesliceAggregation; any other type throws
        // ClassCastException. The interval is not compared, so both sides need the same grid for
        // keys to align.
        TimesliceAggregation o = (TimesliceAggregation) other;
        for (Map.Entry<Long, Long> entry : o.buckets.entrySet()) {
            buckets.merge(entry.getKey(), entry.getValue(), Long::sum);
        }
        if (!measureDefs.isEmpty()) {
            for (Map.Entry<Long, AggregationProcessor[]> entry : o.bucketMeasures.entrySet()) {
                Long key = entry.getKey();
                AggregationProcessor[] otherArr = entry.getValue();
                AggregationProcessor[] mineArr = bucketMeasures.get(key);
                if (mineArr == null) {
                    // Adopts the other side's array without copying, so both instances share those
                    // processors afterwards.
                    bucketMeasures.put(key, otherArr);
                } else {
                    // Only the shared prefix is merged. Extra slots in the other array are dropped
                    // when the lengths differ.
                    int n = Math.min(mineArr.length, otherArr.length);
                    for (int i = 0; i < n; i++) {
                        if (mineArr[i] != null && otherArr[i] != null) {
                            mineArr[i].merge(otherArr[i]);
                        } else if (mineArr[i] == null) {
                            mineArr[i] = otherArr[i];
                        }
                    }
                }
            }
        }
        // Merge per-bucket child processors by key so the other instance's
        // sub-aggregation state isn't dropped.
        if (bucketChildFactory != null || !o.bucketChildren.isEmpty()) {
            for (Map.Entry<Long, AggregationProcessor> entry : o.bucketChildren.entrySet()) {
                Long key = entry.getKey();
                AggregationProcessor otherChild = entry.getValue();
                AggregationProcessor mineChild = bucketChildren.get(key);
                if (mineChild == null) {
                    // Adopted by reference, like the measure arrays above.
                    bucketChildren.put(key, otherChild);
                } else if (otherChild != null) {
                    mineChild.merge(otherChild);
                }
            }
        }
    }

    /**
     * Returns: List of Map with keys:
     *   "start" (epoch ms), "end" (epoch ms),
     *   "startFormatted", "endFormatted" (yyyy-MM-dd HH:mm),
     *   "count" (long),
     *   plus one entry keyed by measure name for each registered measure,
     *   and the child's result under the child's name when a sub-agg is set.
     */
    @Override
    public Object getResult() {
        List<Map<String, Object>> result = new ArrayList<>();
        // Snapshot + sort keys for deterministic bucket ordering.
        List<Long> sortedKeys = new ArrayList<>(buckets.keySet());
        // Long keys sort numerically, so buckets come out in time order whatever order lazy
        // creation inserted them in.
        Collections.sort(sortedKeys);
        for (Long bucketStart : sortedKeys) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("start", bucketStart);
            // End is exclusive, and each bucket's end equals the next bucket's start.
            entry.put("end", bucketStart + intervalMillis);
            entry.put("startFormatted", formatEpoch(bucketStart));
            entry.put("endFormatted", formatEpoch(bucketStart + intervalMillis));
            entry.put("count", buckets.get(bucketStart));

            if (!measureDefs.isEmpty()) {
                AggregationProcessor[] arr = bucketMeasures.get(bucketStart);
                if (arr != null) {
                    for (AggregationProcessor p : arr) {
                        if (p == null) continue;
                        Object val = p.getResult();
                        // A null measure result is reported as 0.0, so every bucket carries every
                        // measure key.
                        entry.put(p.getName(), val != null ? val : 0.0);
                    }
                } else {
                    // Counted buckets without a measure array (for example ones merged in from a
                    // count-only instance) get fresh, unfed processors so each row still has the
                    // same keys.
                    for (GroupByAggregation.MeasureDefinition md : measureDefs) {
                        AggregationProcessor stub = md.createProcessor(fieldTypes);
                        if (stub == null) continue;
                        Object val = stub.getResult();
                        entry.put(stub.getName(), val != null ? val : 0.0);
                    }
                }
            }
            // Intermediate sub-agg: attach child's result under its own name.
            AggregationProcessor child = bucketChildren.get(bucketStart);
            if (child != null) {
                // Unlike measures, a null child result is stored as is.
                entry.put(child.getName(), child.getResult());
            }
            result.add(entry);
        }
        return result;
    }

    @Override
    public String getName() {
        // The name includes the label, so timeslices with different intervals report under
        // different keys.
        return "TIMESLICE_" + intervalLabel;
    }

    public static String getDateFieldName() {
        return DATE_FIELD;
    }

    private String formatEpoch(long epochMillis) {
        return formatEpochStatic(epochMillis);
    }

    static String formatEpochStatic(long epochMillis) {
        // Uses the JVM default time zone and calendar, so formatted labels depend on server
        // settings while start and end stay in UTC epoch ms.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(epochMillis);
        int year = c.get(java.util.Calendar.YEAR);
        int month = c.get(java.util.Calendar.MONTH) + 1;
        int day = c.get(java.util.Calendar.DAY_OF_MONTH);
        int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
        int minute = c.get(java.util.Calendar.MINUTE);
        // Formats as yyyy-MM-dd HH:mm in the default time zone.
        StringBuilder sb = new StringBuilder(16);
        sb.append(year).append('-');
        if (month < 10) sb.append('0');
        sb.append(month).append('-');
        if (day < 10) sb.append('0');
        sb.append(day).append(' ');
        if (hour < 10) sb.append('0');
        sb.append(hour).append(':');
        if (minute < 10) sb.append('0');
        sb.append(minute);
        return sb.toString();
    }

    /** Exposes the interval in milliseconds. */
    public long getIntervalMillis() { return intervalMillis; }

    /** Exposes the human-readable interval string ("1h", "30m", etc.). */
    public String getIntervalLabel() { return intervalLabel; }

    /** Exposes the range start (epoch ms, inclusive). */
    public long getRangeStart() { return rangeStart; }

    /** Exposes the range end (epoch ms, inclusive). */
    public long getRangeEnd() { return rangeEnd; }

    /** Exposes the registered measure definitions. */
    public List<GroupByAggregation.MeasureDefinition> getMeasureDefs() {
        return measureDefs;
    }

    /** Exposes the field-type map used to create per-bucket measure processors. */
    public Map<String, NumericFieldType> getFieldTypes() {
        return fieldTypes;
    }

    /** Exposes the per-bucket child factory (null when no sub-agg is set). */
    public Supplier<AggregationProcessor> getBucketChildFactory() {
        return bucketChildFactory;
    }

    /**
     * Parses an interval expression like "1h", "30m", "1d" into milliseconds.
     * Returns -1 for null, empty or unparsable input.
     */
    public static long parseIntervalMillis(String intervalStr) {
        if (intervalStr == null || intervalStr.trim().isEmpty()) return -1L;
        String trimmed = intervalStr.trim().toLowerCase();
        // The last character is the unit. Example: "30m" gives unit 'm' and number 30, so
        // 1,800,000 ms.
        char unit = trimmed.charAt(trimmed.length() - 1);
        String numberPart = trimmed.substring(0, trimmed.length() - 1);
        long number;
        try {
            // A one-character input leaves an empty number part, which fails to parse and returns
            // -1. A negative or zero number parses and is multiplied without a check.
            number = Long.parseLong(numberPart);
        } catch (NumberFormatException e) {
            return -1L;
        }
        switch (unit) {
            case 'm': return number * 60L * 1000L;
            case 'h': return number * 60L * 60L * 1000L;
            // Large counts can overflow long silently, since the multiplication is not checked.
            case 'd': return number * 24L * 60L * 60L * 1000L;
            default:  return -1L;
        }
    }
}
