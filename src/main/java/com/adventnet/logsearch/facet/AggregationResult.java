package com.adventnet.logsearch.facet;

/**
 * The value one aggregation (AVG, MIN, MAX, SUM or COUNT) of a field came to.
 */
public class AggregationResult {

    private final String field;
    private final AggType type;
    private final double value;

    public AggregationResult(String field, AggType type, double value) {
        this.field = field;
        this.type = type;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public AggType getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        // value is a double, so a COUNT of 5 prints as "5.0".
        return field + "_" + type + "=" + value;
    }
}
