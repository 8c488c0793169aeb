package com.adventnet.logsearch.facet;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.search.Query;

/**
 * Computes numeric aggregations over the documents that a Lucene query matches.
 */
public interface Aggregator {
    /**
     * Executes a single aggregation.
     * @param request The aggregation request
     * @param query The lucene query to filter the data being aggregated
     * @return Aggregation Result
     */
    AggregationResult aggregate(AggregationRequest request, Query query) throws IOException;

    /**
     * Executes multiple aggregations.
     * @param query The Lucene query to filter the matched documents
     * @param requests One or more aggregation requests to perform
     * @return A map of aggregation results.
     */
    Map<String, AggregationResult> aggregateAll(Query query, AggregationRequest... requests) throws IOException;
   
}
