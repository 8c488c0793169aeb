/*
 * Maps an aggregation name, matched case-insensitively, to a new processor for the given field and
 * numeric type, and throws IllegalArgumentException for any name it does not know.
 */
package com.adventnet.logsearch.search;

public class AggregationBuilder 
{
    public static AggregationProcessor build(String type, String field, NumericFieldType fieldType) 
    {
        // A null type throws NullPointerException here, while "MAX" and "max" both select
        // MaxAggregation.
        switch (type.toLowerCase())
        {
            case "min":
                return new MinAggregation(field, fieldType);
            case "max":
                return new MaxAggregation(field, fieldType);
            case "sum":
                return new SumAggregation(field, fieldType);
            case "avg":
                return new AvgAggregation(field, fieldType);
            case "sd":
                return new StdDevAggregation(field, fieldType);
            case "count":
                // Wildcard count(*) counts without a specific field
                if ("*".equals(field)) {
                    return new CountAggregation(null);
                }
                return new CountAggregation(field);
            case "count_distinct":
                // Dispatched by fieldType: numeric → CountDistinctNumericAggregation, otherwise → CountDistinctStringAggregation
                if (fieldType != null) {
                    // Any non-null fieldType picks the numeric variant, which receives only the
                    // field name and not the type.
                    return new CountDistinctNumericAggregation(field);
                }
                return new CountDistinctStringAggregation(field);
            default:
                // The message carries the type as passed in, before lowercasing.
                throw new IllegalArgumentException("Unsupported aggregation: " + type);
        }
    }
}
