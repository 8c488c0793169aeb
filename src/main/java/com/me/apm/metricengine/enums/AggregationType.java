/*
 * Lists the aggregation kinds a query can ask for, and maps each one to the name of an SQL
 * aggregate function.
 */
package com.me.apm.metricengine.enums;

public enum AggregationType {

    // 最小值
    MINIMUM,
    // 最大值
    MAXIMUM,
    // 平均值
    AVERAGE,
    // 求和
    SUM,
    // 计数
    COUNT;

    public String toSqlFunction() {
        switch (this) {
            case MINIMUM: return "MIN";
            case MAXIMUM: return "MAX";
            case AVERAGE: return "AVG";
            case SUM: return "SUM";
            case COUNT: return "COUNT";
            // Not reached by any current constant, but Java needs a return on every path, and this
            // one falls back to AVG.
            default: return "AVG";
        }
    }
}
