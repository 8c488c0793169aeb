/*
 * Immutable pairing of a query string with the aggregation requests to run alongside it. The list
 * is stored as given, not copied, so changes to it by the caller remain visible.
 */
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.facet.AggregationRequest;

import java.util.List;

public class ParsedQuery {

    private final String queryString;
    private final List<AggregationRequest> aggregations;

    public ParsedQuery(
            String queryString,
            List<AggregationRequest> aggregations
    ) {
        this.queryString = queryString;
        this.aggregations = aggregations;
    }

    public String getQueryString() {
        return queryString;
    }

    public List<AggregationRequest> getAggregations() {
        return aggregations;
    }
}
