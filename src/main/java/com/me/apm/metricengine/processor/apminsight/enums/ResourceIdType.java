/*
 * Declares three resource ID kinds: application, instance and transaction.
 */
package com.me.apm.metricengine.processor.apminsight.enums;

public enum ResourceIdType
{
    APPLICATION,
    INSTANCE,
    TRANSACTION
}
