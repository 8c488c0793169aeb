package com.adventnet.logsearch.search;

/**
 * Names match the function words of the query syntax; sd has no constant here.
 */
public enum AggregationType {
    MIN,           // min(field)
    MAX,           // max(field)
    SUM,           // sum(field)
    AVG,           // avg(field)
    COUNT,         // count(*), count(field)
    COUNT_DISTINCT // count_distinct(field)
}
