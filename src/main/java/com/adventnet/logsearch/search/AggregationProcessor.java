package com.adventnet.logsearch.search;

import org.apache.lucene.index.LeafReaderContext;

/**
 * Interface for Lucene-native aggregation processors:
 *   setNextReader() per segment, collect() per matching doc,
 *   merge() across processors, getResult() to produce final output
 */
public interface AggregationProcessor {

    /**
     * Called per segment before collecting docs from that segment.
     */
    void setNextReader(LeafReaderContext context) throws Exception;

    /**
     * Called per matching document within the current segment.
     */
    void collect(int segmentDocId) throws Exception;

    /**
     * Merge another processor of the same type into this one.
     */
    void merge(AggregationProcessor other);

    /**
     * Produce the final result after all segments and merges are complete.
     */
    Object getResult();

    /**
     * Returns the name of this aggregation operation.
     */
    String getName();
}
