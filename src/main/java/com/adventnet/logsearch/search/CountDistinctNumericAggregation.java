/*
 * Collects each distinct long value of a field into one set that lasts across segments and merges.
 * For each segment, setNextReader uses numeric doc values when they are present. Otherwise it
 * reads stored fields once, taking the numeric value or parsing the string form, into parallel
 * value and presence arrays that collect reads by document id. The result is the set's size, so a
 * value seen in several segments or merged instances counts once.
 */
package com.adventnet.logsearch.search;

import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.StoredFields;

/**
 * Counts distinct values of a numeric field.
 */
public class CountDistinctNumericAggregation implements AggregationProcessor {
    private final String field;
    private final String fieldLowerCase;
    private NumericDocValues numericValues;
    /**
     * Memory grows with the number of distinct values seen.
     */
    private final Set<Long> seenValues = new HashSet<>();

    // ── Stored-fields fallback cache ─────────────────────────────
    private long[]    segmentCache;
    /**
     * A presence flag is needed because segmentCache holds 0 both for a real stored zero and for
     * no value.
     */
    private boolean[] segmentHasValue;
    private boolean   useStoredFieldsFallback;

    public CountDistinctNumericAggregation(String field) {
        this.field = field;
        this.fieldLowerCase = (field != null) ? field.toLowerCase() : null;
    }

    @Override
    public void setNextReader(LeafReaderContext context) throws Exception {
        segmentCache   = null;
        segmentHasValue = null;

        // Doc values are looked up by the exact field name only; the lowercase alias is tried just
        // in the stored-field scan.
        numericValues = context.reader().getNumericDocValues(field);

        // Stored-fields fallback when DocValues are absent.
        // Check both the original-case name and the lowercase alias.
        if (numericValues == null) {
            useStoredFieldsFallback = true;
            int maxDoc = context.reader().maxDoc();
            segmentCache    = new long[maxDoc];
            segmentHasValue = new boolean[maxDoc];
            try {
                StoredFields sf = context.reader().storedFields();
                for (int i = 0; i < maxDoc; i++) {
                    Document document = sf.document(i);
                    if (document != null) {
                        IndexableField f = document.getField(field);   // original case
                        if (f == null && fieldLowerCase != null) {
                            f = document.getField(fieldLowerCase);    // lowercase alias
                        }
                        if (f != null) {
                            Number numVal = f.numericValue();
                            if (numVal != null) {
                                segmentCache[i]    = numVal.longValue();
                                segmentHasValue[i] = true;
                            } else {
                                String strVal = f.stringValue();
                                if (strVal != null && !strVal.trim().isEmpty()) {
                                    try {
                                        // Long.parseLong rejects "3.5" or "12abc", which are then
                                        // skipped, while " 42 " is trimmed and read as 42.
                                        segmentCache[i]    = Long.parseLong(strVal.trim());
                                        segmentHasValue[i] = true;
                                    } catch (NumberFormatException ignored) {
                                        // Non-numeric stored value — skip
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A read failure clears both arrays, so collect counts nothing from this segment.
                segmentCache    = null;
                segmentHasValue = null;
            }
        } else {
            useStoredFieldsFallback = false;
        }
    }

    @Override
    public void collect(int doc) throws Exception {
        if (numericValues != null) {
            if (numericValues.advanceExact(doc)) {
                // Documents holding 5, 5 and 7 add two entries to the set.
                seenValues.add(numericValues.longValue());
            }
        } else if (useStoredFieldsFallback && segmentHasValue != null
                && doc < segmentHasValue.length && segmentHasValue[doc]) {
            seenValues.add(segmentCache[doc]);
        }
    }

    @Override
    public void merge(AggregationProcessor other) {
        // other must be a CountDistinctNumericAggregation; merging the sets {1,2} and {2,3} gives
        // a size of 3.
        seenValues.addAll(((CountDistinctNumericAggregation) other).seenValues);
    }

    @Override
    public Object getResult() {
        // The result is an Integer from Set.size, whereas CountAggregation returns a long.
        return seenValues.size();
    }

    @Override
    public String getName() {
        return "COUNT_DISTINCT_" + field;
    }
}
