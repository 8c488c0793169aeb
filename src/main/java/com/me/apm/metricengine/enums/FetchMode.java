/*
 * Fetch option carried on a series request that picks between the two result shapes below.
 */
package com.me.apm.metricengine.enums;

public enum FetchMode {

    // 时间序列
    TIME_SERIES,

    // 聚合值
    AGGREGATED_VALUE

}
