/*
 * Counts all documents, or only the documents that hold a value for one field, across index
 * segments. setNextReader must run for each segment before collect. It chooses numeric, sorted or
 * sorted-numeric doc values, and when the segment has none of these it scans stored fields once
 * into a per-document presence array. collect raises one running count, and merge adds another
 * instance's count so separate collectors can be combined.
 */
package com.adventnet.logsearch.search;

import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.index.SortedNumericDocValues;
import org.apache.lucene.index.StoredFields;

public class CountAggregation implements AggregationProcessor {

    private static final Logger LOGGER = Logger.getLogger(CountAggregation.class.getName());

    private final String field;
    private final String fieldLowerCase;
    private NumericDocValues numericValues;
    private SortedDocValues sortedValues;
    private SortedNumericDocValues sortedNumericValues;
    private boolean[] fieldExistsCache;
    private boolean useStoredFieldsFallback;
    /**
     * Running total over all segments; setNextReader never resets it.
     */
    private long count = 0;

    public CountAggregation(String field) {
        this.field = field;
        this.fieldLowerCase = field != null ? field.toLowerCase() : null;
    }

    @Override
    public void setNextReader(LeafReaderContext context) throws Exception {
        // Always clear stale state from the previous segment
        this.fieldExistsCache = null;
        this.sortedNumericValues = null;

        // COUNT() with no argument counts all documents regardless of field
        if (field == null) {
            this.useStoredFieldsFallback = false;
            return;
        }

        // These two kinds are looked up by the exact field name only; the lowercase alias is tried
        // just for sorted-numeric values and stored fields.
        this.numericValues = context.reader().getNumericDocValues(field);
        this.sortedValues = context.reader().getSortedDocValues(field);

        if (numericValues == null && sortedValues == null) {
            // Try SortedNumericDocValues
            this.sortedNumericValues = context.reader().getSortedNumericDocValues(field);
            if (this.sortedNumericValues == null && fieldLowerCase != null) {
                this.sortedNumericValues = context.reader().getSortedNumericDocValues(fieldLowerCase);
            }

            if (this.sortedNumericValues != null) {
                this.useStoredFieldsFallback = false;
            } else {
                this.useStoredFieldsFallback = true;
                // The scan loads each document of the segment once here, so collect only needs an
                // array lookup.
                int maxDoc = context.reader().maxDoc();
                fieldExistsCache = new boolean[maxDoc];
                // Any failure while reading stored fields disables the fallback for this segment
                try {
                    StoredFields sf = context.reader().storedFields();
                    for (int i = 0; i < maxDoc; i++) {
                        Document document = sf.document(i);
                        if (document != null) {
                            IndexableField f = document.getField(field);
                            if (f == null && fieldLowerCase != null) {
                                f = document.getField(fieldLowerCase);
                            }
                            if (f != null) {
                                String val = f.stringValue();
                                // A present but empty string counts as missing, so a stored ""
                                // leaves the document uncounted.
                                fieldExistsCache[i] = (val != null && !val.isEmpty());
                            }
                        }
                    }
                } catch (Exception e) {
                    fieldExistsCache = null;
                }
            }
        } else {
            this.useStoredFieldsFallback = false;
        }
    }

    @Override
    public void collect(int doc) throws Exception {
        // COUNT() with no field — count every document
        if (field == null) {
            count++;
            return;
        }
        // Doc-value iterators only move forward, so within a segment, documents must arrive in
        // increasing id order.
        if (numericValues != null) {
            if (numericValues.advanceExact(doc)) {
                count++;
            }
        } else if (sortedValues != null) {
            if (sortedValues.advanceExact(doc)) {
                count++;
            }
        } else if (sortedNumericValues != null) {
            if (sortedNumericValues.advanceExact(doc)) {
                count++;
            }
        } else if (useStoredFieldsFallback && fieldExistsCache != null
                && doc < fieldExistsCache.length && fieldExistsCache[doc]) {
            count++;
        }
    }

    @Override
    public void merge(AggregationProcessor other) {
        // other must be a CountAggregation, or the cast throws ClassCastException.
        CountAggregation o = (CountAggregation) other;
        this.count += o.count;
    }

    /**
     * Adds a count worked out elsewhere; for example, addCount(5) on a count of 3 gives 8.
     */
    void addCount(long n) {
        this.count += n;
    }

    @Override
    public Object getResult() {
        return count;
    }

    @Override
    public String getName() {
        // Gives COUNT when there is no field, and COUNT_status for field status.
        return field == null ? "COUNT" : "COUNT_" + field;
    }
}
