package com.adventnet.logsearch.search;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.LongAdder;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.PointValues;
import org.apache.lucene.index.SortedNumericDocValues;
import org.apache.lucene.index.StoredFields;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.LeafCollector;
import org.apache.lucene.search.Scorable;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.util.NumericUtils;

public class AggregationCollector implements Collector 
{
    public Map<String, AggregationProcessor> getProcessorMap(){
        return processorMap;
    }

    private final AggregationProcessor[] processorArray;
    private final Map<String, AggregationProcessor> processorMap;   // Keep original map

    /**
     * Groups of numeric processors sharing the SAME DocValues field.
     * For agg=count,avg(ResponseTime),sum(ResponseTime): avg + sum share "ResponseTime" → 1 shared advanceExact + 1 longValue instead of 2x each.
     */
    private final FieldProcessorGroup[] fieldGroups;

    /**
     * Processors that don't belong to a group (single-processor fields, string aggregations) — called normally via collect(doc).
     */
    private final AggregationProcessor[] ungroupedProcessors;

    // Number of documents passed to collect() across all segments.
    private final java.util.concurrent.atomic.LongAdder hitCount = new java.util.concurrent.atomic.LongAdder();
    public long getHitCount() { return hitCount.sum(); }

    /**
     * Splits the processors into shared-read groups and processors that collect on their own. Only
     * AbstractNumericAggregation instances can be grouped.
     */
    public AggregationCollector(Map<String, AggregationProcessor> processors) {
        this.processorMap = processors;
        this.processorArray = processors.values().toArray(new AggregationProcessor[0]);

        // Group NUMERIC processors by field name for shared DocValues reads. ONLY AbstractNumericAggregation qualifies.
        final java.util.Map<String, java.util.List<AbstractNumericAggregation>> fieldDVMap = new java.util.LinkedHashMap<>();
        final java.util.List<AggregationProcessor> ungrouped = new java.util.ArrayList<>();

        for (AggregationProcessor proc : processorArray)
        {
            if (proc instanceof AbstractNumericAggregation)
            {
                final AbstractNumericAggregation numProc = (AbstractNumericAggregation) proc;
                // The grouping key is the exact field string, so different case spellings of one
                // field form separate groups.
                fieldDVMap.computeIfAbsent(numProc.field, k -> new java.util.ArrayList<>()).add(numProc);
            }
            else
            {
                // Non-numeric agg (string count_distinct, etc.) → called normally via collect()
                ungrouped.add(proc);
            }
        }

        final java.util.List<FieldProcessorGroup> groups = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, java.util.List<AbstractNumericAggregation>> entry : fieldDVMap.entrySet())
        {
            final java.util.List<AbstractNumericAggregation> list = entry.getValue();
            // A single processor gains nothing from a shared read, so it is collected directly.
            if (list.size() >= 2)
            {
                // 2+ numeric processors on the same DV field → shared read group
                groups.add(new FieldProcessorGroup(entry.getKey(), list.toArray(new AbstractNumericAggregation[0])));
            }
            else
            {
                // Single processor for this field → call normally via collect()
                ungrouped.add(list.get(0));
            }
        }

        // null marks that there are no groups, and getLeafCollector then takes the plain path.
        this.fieldGroups = groups.isEmpty() ? null : groups.toArray(new FieldProcessorGroup[0]);
        this.ungroupedProcessors = ungrouped.toArray(new AggregationProcessor[0]);
    }

    /**
     * The order matters. setNextReader decides per processor whether a stored-field cache is
     * needed, and bulk loading depends on that decision.
     */
    @Override
    public LeafCollector getLeafCollector(LeafReaderContext context) throws IOException {
        // Step 1: Set up numeric aggregations for this segment.
        // This detects DocValues vs SortedNumericDocValues availability.
        // Processors with no DocValues have segmentCache=null at this point.
        for (AggregationProcessor proc : processorArray) {
            try {
                proc.setNextReader(context);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        // Step 2: Bulk-load stored field values for processors that have no DocValues.
        // Single stored field scan per segment — N docs iterated once, all field values extracted per doc. Failures are passed to the caller.
        try {
            // If bulk loading fails, the error is passed to the caller instead of collecting this
            // segment with missing values.
            bulkLoadStoredFields(context);
        } catch (Throwable t) {
            throw new IOException("[AggCollector] bulkLoadStoredFields failed: " + t.getMessage(), t);
        }

        // Step 3: Initialize field groups AFTER Step 1+2.
        // FieldProcessorGroup.setNextReader() looks up DocValues via
        // context.reader().getNumericDocValues() / getSortedNumericDocValues().
        if (fieldGroups != null)
        {
            for (FieldProcessorGroup group : fieldGroups)
            {
                try {
                    group.setNextReader(context);
                } catch (Exception e) {
                    throw new IOException("[AggCollector] FieldProcessorGroup.setNextReader failed: " + e.getMessage(), e);
                }
            }
        }

        if (fieldGroups != null)
        {
            // Shared-DV path: fieldGroups read once per doc, ungrouped via collect()
            return new SharedDVLeafCollector(fieldGroups, ungroupedProcessors, hitCount);
        }

        // Fast path: no shared fields → iterate processorArray directly
        return new AggLeafCollector(processorArray, hitCount);
    }

    /**
     * Bulk-load stored field values for processors that have no DocValues.
     * Must be called just before scoring a segment.
     * Single stored field scan per segment: N docs iterated once, all field values extracted per doc.
     */
    private void bulkLoadStoredFields(final LeafReaderContext context) throws IOException {
        // Extract fields that need cache and group processors by field name.
        java.util.List<AbstractNumericAggregation> needsCache =
            new java.util.ArrayList<>();
        for (AggregationProcessor proc : processorArray) {
            if (proc instanceof AbstractNumericAggregation) {
                AbstractNumericAggregation numProc =
                    (AbstractNumericAggregation) proc;
                if (numProc.needsStoredFieldCache()) {
                    needsCache.add(numProc);
                }
            }
        }
        if (needsCache.isEmpty()) return;

        // Group by actual field name.
        final java.util.Map<String, java.util.List<AbstractNumericAggregation>> fieldToProcessors
            = new java.util.LinkedHashMap<>();
        for (AbstractNumericAggregation proc : needsCache) {
            String key = proc.getFieldName();
            fieldToProcessors.computeIfAbsent(key, k -> new java.util.ArrayList<>()).add(proc);
        }

        // Each cache holds maxDoc slots and starts as NaN, so documents without a value read as
        // missing.
        final int maxDoc = context.reader().maxDoc();
        final String[] fieldNames = new String[fieldToProcessors.size()];
        final String[] fieldNamesLower = new String[fieldToProcessors.size()];
        final double[][] caches = new double[fieldToProcessors.size()][];
        int idx = 0;
        for (java.util.Map.Entry<String, java.util.List<AbstractNumericAggregation>> entry
                : fieldToProcessors.entrySet()) {
            fieldNames[idx] = entry.getValue().get(0).getFieldName();
            fieldNamesLower[idx] = entry.getValue().get(0).getFieldNameLowerCase();
            caches[idx] = new double[maxDoc];
            Arrays.fill(caches[idx], Double.NaN);
            idx++;
        }

        // Try PointValues first for numeric-mapped fields. Resolve actual field name via FieldInfos to handle mixed-case fields (e.g. "DatabaseName" vs "databasename").
        final boolean[] filledByPoints = new boolean[fieldNames.length];
        for (int f = 0; f < fieldNames.length; f++) {
            final String actualField = resolveActualFieldName(
                context, fieldNames[f], fieldNamesLower[f]);
            try {
                final PointValues pv = context.reader().getPointValues(actualField);
                // Only one-dimensional 8-byte points are read. Their bytes are decoded as a
                // sortable long and stored as a double.
                if (pv != null && pv.getNumIndexDimensions() == 1
                        && pv.getBytesPerDimension() == 8)
                {
                    final double[] target = caches[f];
                    final int[] populated = {0};
                    pv.intersect(new PointValues.IntersectVisitor() {
                        @Override
                        public void visit(int docID) throws IOException {
                        }
                        @Override
                        public void visit(int docID, byte[] packedValue)
                                throws IOException {
                            final long val = NumericUtils.sortableBytesToLong(
                                packedValue, 0);
                            if (docID < target.length) {
                                target[docID] = val;
                                populated[0]++;
                            }
                        }
                        @Override
                        public PointValues.Relation compare(byte[] minPackedValue,
                                final byte[] maxPackedValue) {
                            // Reporting every cell as crossing makes Lucene call visit(docID,
                            // packedValue) for each point, so the whole field is read.
                            return PointValues.Relation.CELL_CROSSES_QUERY;
                        }
                    });
                    // A field counts as filled by points only if at least one document got a
                    // value. Otherwise it falls through to the stored-field scan.
                    if (populated[0] > 0) {
                        filledByPoints[f] = true;
                    }
                }
            } catch (Throwable t) {
            }
        }

        // Check if any fields still need stored-field scan.
        boolean anyNeedsStored = false;
        for (int f = 0; f < fieldNames.length; f++) {
            if (!filledByPoints[f]) { anyNeedsStored = true; break; }
        }
        if (anyNeedsStored) {
            // Single stored field scan per segment: iterate N docs once, get all field values per doc.
            try {
                final StoredFields sf = context.reader().storedFields();
                // Every document is read once and all unfilled fields are taken from it.
                for (int doc = 0; doc < maxDoc; doc++) {
                    final Document document = sf.document(doc);
                    if (document == null) {
                        continue;
                    }
                    for (int f = 0; f < fieldNames.length; f++) {
                        if (filledByPoints[f]) continue;
                        IndexableField field = document.getField(fieldNames[f]);
                        // Fallback: try lowercased field name for case-mismatch files.
                        if (field == null && fieldNamesLower[f] != null) {
                            field = document.getField(fieldNamesLower[f]);
                        }
                        // When neither the exact nor the lowercased name is present, the slot is
                        // set to NaN.
                        caches[f][doc] = AbstractNumericAggregation.parseStoredFieldValue(field);
                    }
                }
            } catch (Exception e) {
                // An exception here stops the whole method before injection and is passed to the
                // caller, so no processor in this segment gets a cache.
                throw new IOException(e);
            }
        }

        // Inject caches into each processor.
        idx = 0;
        // This walk follows the same LinkedHashMap order that filled the caches, which keeps each
        // caches[idx] aligned with its field's processors.
        for (java.util.Map.Entry<String, java.util.List<AbstractNumericAggregation>> entry
                : fieldToProcessors.entrySet()) {
            double[] cache = caches[idx++];
            for (AbstractNumericAggregation proc : entry.getValue()) {
                proc.injectSegmentCache(cache);
            }
        }
    }

    @Override
    public ScoreMode scoreMode()
    {
        // No processor uses scores, so Lucene can skip computing them.
        return ScoreMode.COMPLETE_NO_SCORES;
    }

    /**
     * Resolve the actual field name as registered in this segment's FieldInfos.
     * Handles mixed-case fields: query uses "logtype" (lowercase), index has "LogType" (original case).
     */
    private static String resolveActualFieldName(LeafReaderContext context, String fieldName, String fieldNameLower) {
        try {
            final FieldInfos fis = context.reader().getFieldInfos();
            for (FieldInfo fi : fis) {
                if (fi.name.equalsIgnoreCase(fieldName)) {
                    return fi.name;
                }
            }
        } catch (Exception ignored) {}
        return fieldNameLower != null ? fieldNameLower : fieldName;
    }

    /**
     * Shared DocValues leaf collector: groups load DV once per doc, ungrouped processors called normally.
     */
    private static final class SharedDVLeafCollector implements LeafCollector
    { 
        private final FieldProcessorGroup[] groups;
        private final AggregationProcessor[] ungrouped;
        private final LongAdder hitCount;

        SharedDVLeafCollector(FieldProcessorGroup[] groups, AggregationProcessor[] ungrouped, LongAdder hitCount)
        {
            this.groups = groups;
            this.ungrouped = ungrouped;
            this.hitCount = hitCount;
        }

        @Override
        public void setScorer(Scorable scorer) { }

        @Override
        public void collect(int doc) throws IOException
        {
            try
            {
                // Hits are counted before collection, so a document that fails in a processor is
                // still counted.
                hitCount.increment();
                // Shared-DV groups: 1 advanceExact + 1 longValue per doc
                for (FieldProcessorGroup group : groups)
                {
                    group.collectShared(doc);
                }
                // Ungrouped: call collect() normally
                for (AggregationProcessor proc : ungrouped)
                {
                    proc.collect(doc);
                }
            }
            catch (Exception e)
            {
                throw new IOException(e);
            }
        }
    }

    private static final class AggLeafCollector implements LeafCollector
    {
        private final AggregationProcessor[] procs;
        private final LongAdder hitCount;

        AggLeafCollector(AggregationProcessor[] procs, LongAdder hitCount)
        {
            this.procs = procs;
            this.hitCount = hitCount;
        }

        @Override
        public void setScorer(Scorable scorer) { }

        @Override
        public void collect(int doc) throws IOException
        {
            hitCount.increment();
            for (AggregationProcessor proc : procs)
            {
                try
                {
                    proc.collect(doc);
                }
                catch (Exception e)
                {
                    throw new IOException(e);
                }
            }
        }
    }

    /**
     * A group of numeric AbstractNumericAggregation processors that all read DocValues from the SAME field.
     * Loads the DocValues instance once per segment and reads the value once per document, then dispatches to all processors in the group via collectRawValue(long).
     *
     * This eliminates redundant advanceExact()/longValue() calls when
     * e.g. avg(ResponseTime) and sum(ResponseTime) both need DocValues — 1 advanceExact + 1 longValue per doc instead of 2 each.
     */
    private static final class FieldProcessorGroup
    {
        private final String fieldName;
        private final AbstractNumericAggregation[] processors;
        private NumericDocValues sharedDocValues;
        private SortedNumericDocValues sharedSortedNumericDocValues;

        FieldProcessorGroup(String fieldName, AbstractNumericAggregation[] processors)
        {
            this.fieldName = fieldName;
            this.processors = processors;
        }

        /**
         * Unlike the processors, this lookup does not resolve names through FieldInfos. It tries
         * only the exact name and then the lowercased name.
         */
        void setNextReader(LeafReaderContext context) throws IOException
        {
            sharedSortedNumericDocValues = null;
            sharedDocValues = context.reader().getNumericDocValues(fieldName);
            // Case mismatch fallback: try lowercased field name
            if (sharedDocValues == null && fieldName != null) {
                sharedDocValues = context.reader().getNumericDocValues(fieldName.toLowerCase());
            }
            if (sharedDocValues == null)
            {
                sharedSortedNumericDocValues = context.reader().getSortedNumericDocValues(fieldName);
                if (sharedSortedNumericDocValues == null && fieldName != null) {
                    sharedSortedNumericDocValues = context.reader().getSortedNumericDocValues(fieldName.toLowerCase());
                }
            }
            // If both null → collectShared falls back to calling each processor's own collect(doc).
        }

        /**
         * Shared per-doc read: load DocValues once, dispatch to all processors in the group.
         * If the segment has no DocValues for this field, each processor's own collect(doc) is called instead.
         */
        void collectShared(int doc) throws Exception
        {
            // With doc values, each document needs one advanceExact and one read, however many
            // processors are in the group.
            if (sharedDocValues != null)
            {
                if (sharedDocValues.advanceExact(doc))
                {
                    final long raw = sharedDocValues.longValue();
                    for (AbstractNumericAggregation proc : processors)
                    {
                        proc.collectRawValue(raw);
                    }
                }
                // No value for this doc → processors are skipped
                return;
            }
            if (sharedSortedNumericDocValues != null)
            {
                if (sharedSortedNumericDocValues.advanceExact(doc))
                {
                    // Only the first value is used, which is the smallest one, matching what
                    // getValueFromSortedNumericDocValues reads.
                    final long raw = sharedSortedNumericDocValues.nextValue();
                    for (AbstractNumericAggregation proc : processors)
                    {
                        proc.collectRawValue(raw);
                    }
                }
                // No value for this doc → processors are skipped
                return;
            }
            // Both shared DVs null → segment lacks DocValues for this field. Each processor handles its own NaN (via segmentCache or stored-field scan) → call them individually.
            for (AbstractNumericAggregation proc : processors)
            {
                // With no shared doc values, each processor reads its own source, such as the
                // injected stored-field cache.
                proc.collect(doc);
            }
        }
    }
}
