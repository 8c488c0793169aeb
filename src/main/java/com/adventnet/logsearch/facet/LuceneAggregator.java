/*
 * Computes one numeric aggregate per request over the documents that match a query, reading values
 * from a double field through an AggregationCollector.
 */
package com.adventnet.logsearch.facet;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.lucene.search.DoubleValuesSource;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public class LuceneAggregator implements Aggregator {
    private final IndexSearcher searcher;

    public LuceneAggregator(IndexSearcher searcher) {
        this.searcher = searcher;
    }

    @Override
    public AggregationResult aggregate(AggregationRequest request, Query query) throws IOException {
        AggregationCollector collector = new AggregationCollector(
            DoubleValuesSource.fromDoubleField(request.getField())
        );
        // Runs a full search for each request, so aggregateAll makes one pass per request.
        searcher.search(query, collector);
        double result;
        switch (request.getType()) {
            case AVG: result = collector.getAverage(); break;
            case MIN: result = collector.getMin(); break;
            case MAX: result = collector.getMax(); break;
            case SUM: result = collector.getSum(); break;
            case COUNT: result = collector.getCount(); break;
            // Any type other than the five handled here is rejected.
            default: throw new IllegalArgumentException("Unsupported agg: " + request.getType());
        }
        return new AggregationResult(request.getField(), request.getType(), result);
    }

    @Override
    public Map<String, AggregationResult> aggregateAll(Query query, AggregationRequest... requests) throws IOException {
        Map<String, AggregationResult> results = new LinkedHashMap<>();
        for (AggregationRequest req : requests) {
            // Keys join the field and type with an underscore. The LinkedHashMap keeps request
            // order, and a repeated field and type pair keeps only its last result.
            results.put(req.getField() + "_" + req.getType(), aggregate(req, query));
        }
        return results;
    }
}
