/*
 * Binds each raw resource table to its lowercase table-name prefix and resolves a prefix string
 * back to its constant.
 */
package com.me.apm.metricengine.processor.apminsight.enums;

/**
 * Maps raw resource tables to their table name prefixes.
 */
public enum TableLookupInfo
{
    ERRORS_RAW("apm_errors_raw"),
    JVM_METRICS_RAW("apm_jvm_metrics_raw"),
    JVM_GC_RAW("apm_jvm_gc_raw"),
    JVM_MEMORY_RAW("apm_jvm_memory_metrics_raw"),
    BGT_RAW("apm_bgt_raw");
    private final String tablePrefix;

    TableLookupInfo(String tablePrefix)
    {
        this.tablePrefix = tablePrefix;
    }

    public String getTablePrefix()
    {
        return tablePrefix;
    }

    public static TableLookupInfo fromPrefix(String prefix)
    {
        if (prefix == null)
        {
            return null;
        }

        // Input is lowercased before the exact comparison, so "APM_BGT_RAW" resolves to BGT_RAW,
        // while "apm_bgt_raw_x" matches nothing; null or unmatched input returns null rather than
        // throwing.
        String normalized = prefix.toLowerCase();
        for (TableLookupInfo type : values())
        {
            if (normalized.equals(type.tablePrefix))
            {
                return type;
            }
        }

        return null;
    }
}
