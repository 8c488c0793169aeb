/*
 * Selects which required-field checks MetricDefinition.Builder.build() applies.
 */
package com.calvodex.apminsight.server.metric.core;

public enum MetricScope {
    PRIMARY,
    SECONDARY
}
