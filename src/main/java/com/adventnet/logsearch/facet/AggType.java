/*
 * Kinds of aggregation that an AggregationRequest can ask for over a numeric field.
 */
package com.adventnet.logsearch.facet;

public enum AggType {
    AVG, MIN, MAX, SUM, COUNT
}
