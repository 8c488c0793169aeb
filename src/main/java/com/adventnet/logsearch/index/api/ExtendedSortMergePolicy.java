package com.adventnet.logsearch.index.api;

import java.io.IOException;

import org.apache.lucene.index.FilterMergePolicy;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.MergePolicy;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.search.DocIdSetIterator;

/**
 * The merge policy of indexes kept in time order (TIME_SORT): merges are chosen by the wrapped
 * policy; isSorted tells whether a segment's documents are in time order, so that unsorted
 * segments can be merged together.
 */
public class ExtendedSortMergePolicy extends FilterMergePolicy {

    public static final String SORT_FIELD = "TIME_SORT";

    public ExtendedSortMergePolicy(MergePolicy in) {
        super(in);
    }

    /**
     * True when the segment was written with an index sort, or its TIME_SORT values never
     * decrease in document order.
     */
    public static boolean isSorted(LeafReader reader) throws IOException {
        // A segment with an index sort in its metadata counts as sorted without reading values.
        if (reader.getMetaData() != null && reader.getMetaData().getSort() != null) {
            return true;
        }
        NumericDocValues values = reader.getNumericDocValues(SORT_FIELD);
        // A segment without TIME_SORT values counts as unsorted.
        if (values == null) {
            return false;
        }
        // MIN_VALUE lets any first value pass, and equal neighbours count as sorted. Documents
        // without a value are skipped, and every value is read.
        long previous = Long.MIN_VALUE;
        for (int doc = values.nextDoc(); doc != DocIdSetIterator.NO_MORE_DOCS; doc = values.nextDoc()) {
            long value = values.longValue();
            if (value < previous) {
                return false;
            }
            previous = value;
        }
        return true;
    }
}
