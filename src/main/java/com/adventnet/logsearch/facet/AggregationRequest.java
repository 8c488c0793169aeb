/*
 * Immutable pairing of a field name with the AggType to compute over it.
 */
package com.adventnet.logsearch.facet;

public class AggregationRequest {
    private final String field;
    private final AggType type;

    public AggregationRequest(String field, AggType type) {
        this.field = field;
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public AggType getType() {
        return type;
    }
}
