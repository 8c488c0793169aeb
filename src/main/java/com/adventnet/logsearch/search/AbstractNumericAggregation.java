package com.adventnet.logsearch.search;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.SortedNumericDocValues;

/**
 * Base class for numeric aggregations. For each segment it picks one value source, tried in this
 * order: NumericDocValues, then SortedNumericDocValues, then a stored-field cache injected by
 * AggregationCollector.
 */
public abstract class AbstractNumericAggregation implements AggregationProcessor 
{
    private static final Logger LOGGER = Logger.getLogger(AbstractNumericAggregation.class.getName());

    protected final String field;              // Actual field name as declared in the query
    protected final NumericFieldType type;

    /**
     * This is fixed by the NumericFieldType passed in. It tells how a raw doc-values long is
     * turned into a double.
     */
    private final int decodeStrategy;          // selected at construction, not per-doc
    private static final int DECODE_LONG   = 0;
    private static final int DECODE_DOUBLE = 1;
    private static final int DECODE_FLOAT  = 2;

    private NumericDocValues docValues;
    private SortedNumericDocValues sortedNumericDocValues;
    private boolean hasDocValues;
    private boolean hasSortedNumericDocValues;

    // Bulk-loaded stored field cache for this segment.
    private double[] segmentCache;

    // Lowercased field name for resolving mixed-case fields in lowercased field lookups.
    private final String fieldLowerCase;

    /**
     * A null type makes the switch throw NullPointerException. fieldLowerCase is null exactly when
     * field is null.
     */
    protected AbstractNumericAggregation(String field, NumericFieldType type) 
    {
        this.field = field;
        this.type = type;
        this.fieldLowerCase = (field != null) ? field.toLowerCase() : null;

        switch (type)
        {
            case DOUBLE: decodeStrategy = DECODE_DOUBLE; break;
            case FLOAT:  decodeStrategy = DECODE_FLOAT;  break;
            // Every type other than DOUBLE and FLOAT is treated as a plain long.
            default:     decodeStrategy = DECODE_LONG;   break;
        }
    }

    /**
     * The same processor instance is reused across segments, so all per-segment state must be
     * reset here. Otherwise a cache or doc-values object from the previous segment would be read
     * with the wrong doc ids.
     */
    @Override
    public void setNextReader(LeafReaderContext context) throws Exception 
    {
        // Reset per-reader state
        segmentCache = null;
        sortedNumericDocValues = null;
        hasSortedNumericDocValues = false;

        // Resolve actual field name via FieldInfos to handle mixed-case (e.g. "DatabaseName" vs "databasename").
        String resolvedField = resolveActualFieldName(context, field, fieldLowerCase);

        // Try NumericDocValues with resolved name first, then original, then lowercase.
        docValues = context.reader().getNumericDocValues(resolvedField);
        if (docValues == null) {
            docValues = context.reader().getNumericDocValues(field);
        }
        // The fieldLowerCase null check also protects field.equals, since fieldLowerCase is null
        // only when field is null.
        if (docValues == null && fieldLowerCase != null && !field.equals(fieldLowerCase)) {
            // Resolved and original failed — try lowercase as last resort.
            docValues = context.reader().getNumericDocValues(fieldLowerCase);
        }

        if (docValues != null) {
            hasDocValues = true;
            // Returning here leaves the sorted-numeric flags cleared, so getValue uses only
            // NumericDocValues.
            return;
        }

        // No NumericDocValues — try SortedNumericDocValues with all name variants.
        hasDocValues = false;
        sortedNumericDocValues = context.reader().getSortedNumericDocValues(resolvedField);
        if (sortedNumericDocValues == null) {
            sortedNumericDocValues = context.reader().getSortedNumericDocValues(field);
        }
        if (sortedNumericDocValues == null && fieldLowerCase != null && !field.equals(fieldLowerCase)) {
            sortedNumericDocValues = context.reader().getSortedNumericDocValues(fieldLowerCase);
        }

        if (sortedNumericDocValues != null) {
            hasSortedNumericDocValues = true;
            return;
        }

        // No DocValues found. The AggregationCollector bulk-loads the stored field cache and injects it via injectSegmentCache().
    }

    /**
     * Resolve the actual field name as registered in this segment's FieldInfos.
     * Handles mixed-case fields: query uses "logtype" (lowercase alias), index has "LogType" (original case).
     * Returns the actual name if found case-insensitively, otherwise the lowercased name or, if absent, the original input.
     */
    private static String resolveActualFieldName(LeafReaderContext context, String fieldName, String fallbackLower) {
        // The first case-insensitive match in FieldInfos wins. Any lookup failure is ignored and
        // the code falls back to the lowercased name.
        try {
            FieldInfos infos = context.reader().getFieldInfos();
            for (FieldInfo fi : infos) {
                if (fi.name.equalsIgnoreCase(fieldName)) {
                    return fi.name;
                }
            }
        } catch (Exception ignored) {}
        return fallbackLower != null ? fallbackLower : fieldName;
    }

    /**
     * Inject a pre-loaded stored field cache for this segment.
     * Called by AggregationCollector after bulk-loading stored fields.
     * Only stores if this processor uses stored fields (no DocValues).
     */
    void injectSegmentCache(final double[] cache) {
        // The cache is ignored when this segment has doc values, so a doc-values source always
        // wins over stored fields.
        if (!hasDocValues && !hasSortedNumericDocValues) {
            this.segmentCache = cache;
        }
    }

    /**
     * Check if this processor needs stored field values (no DocValues available).
     * Called by AggregationCollector to decide which processors need bulk-loading.
     */
    boolean needsStoredFieldCache() {
        // This becomes false once a cache is injected, which stops a second bulk load in the same
        // segment.
        return !hasDocValues && !hasSortedNumericDocValues && segmentCache == null;
    }

    /**
     * Get the field name for this processor (used by AggregationCollector).
     */
    String getFieldName() {
        return field;
    }

    /**
     * Get the lowercased field name for this processor (used by AggregationCollector).
     */
    String getFieldNameLowerCase() {
        return fieldLowerCase;
    }

    /**
     * Parse a stored field value to double. Reusable across all aggregation processors.
     */
    static double parseStoredFieldValue(final IndexableField f) {
        // A missing field, a blank string or an unparseable string all give NaN. Numeric stored
        // values are used directly, and string values are trimmed before parsing.
        if (f == null) return Double.NaN;
        final Number numVal = f.numericValue();
        if (numVal != null) return numVal.doubleValue();
        final String strVal = f.stringValue();
        if (strVal != null && !strVal.isEmpty()) {
            try {
                return Double.parseDouble(strVal.trim());
            } catch (final NumberFormatException nfe) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    /**
     * Returns the numeric value for the given document, or NaN if no value is present.
     *
     * Three strategies:
     *   1. NumericDocValues (fastest, columnar)
     *   2. SortedNumericDocValues (for multi-valued fields)
     *   3. Segment cache (pre-loaded by AggregationCollector bulk-load — covers stored + points fields for text fields or when DocValues are absent)
     */
    protected final double getValue(int doc) throws Exception 
    {
        // Values are checked in priority order. NaN means no value was available for the document.
        if (hasDocValues)             return getValueFromDocValues(doc);
        if (hasSortedNumericDocValues) return getValueFromSortedNumericDocValues(doc);
        // Doc ids beyond the cache length give NaN instead of throwing.
        if (segmentCache != null && doc < segmentCache.length) return segmentCache[doc];
        return Double.NaN;
    }

    /**
     * Fast-path: collect an already-extracted raw long value from a shared DocValues read.
     * Called by AggregationCollector's FieldProcessorGroup — skips the expensive advanceExact()
     * + longValue() calls that would otherwise happen once per processor per document.
     *
     * Subclasses implement applyValue(double) with their own accumulation logic.
     * The decodeStrategy is resolved once at construction so this is a direct branch,
     * not an enum switch chain.
     */
    void collectRawValue(final long raw)
    {
        // Long values are applied without a NaN check. For double and float values, a decoded NaN
        // is skipped, so a NaN never reaches applyValue through this path.
        if (decodeStrategy == DECODE_LONG)
        {
            applyValue((double) raw);
            return;
        }

        final double val;
        if (decodeStrategy == DECODE_DOUBLE)
            val = Double.longBitsToDouble(raw);
        else
            val = Float.intBitsToFloat((int) raw);

        if (!Double.isNaN(val))
            applyValue(val);
    }

    /**
     * Accumulate an already-decoded numeric value.
     * Implemented by each aggregation subclass.
     */
    protected abstract void applyValue(double value);

    private double getValueFromDocValues(int doc) throws IOException 
    {
        // Lucene requires advanceExact to be called with non-decreasing doc ids within a segment.
        if (!docValues.advanceExact(doc)) 
        {
            return Double.NaN;
        }

        long raw = docValues.longValue();

        if (decodeStrategy == DECODE_LONG)   return raw;
        if (decodeStrategy == DECODE_DOUBLE) return Double.longBitsToDouble(raw);
        return Float.intBitsToFloat((int) raw);  // decodeStrategy == DECODE_FLOAT
    }

    private double getValueFromSortedNumericDocValues(int doc) throws IOException 
    {
        if (!sortedNumericDocValues.advanceExact(doc)) 
        {
            return Double.NaN;
        }

        // Take first value
        long raw = sortedNumericDocValues.nextValue();

        if (decodeStrategy == DECODE_LONG)   return raw;
        if (decodeStrategy == DECODE_DOUBLE) return Double.longBitsToDouble(raw);
        return Float.intBitsToFloat((int) raw);
    }
}
