/*
 * Grouping option carried on a series request that decides how resources are combined in the
 * result.
 */
package com.me.apm.metricengine.enums;

public enum ResourceGrouping {
    // 每个资源单独返回一条时间序列/聚合值
    PER_RESOURCE,
    // 所有资源聚合为一条
    CONSOLIDATED
}
