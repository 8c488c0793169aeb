package com.me.apm.core.common.monitors.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Table of secondary metrics: a name, column metadata and row data.
 */
public class SecondaryMetricDetails
{
    private String tableName;
    /**
     * Columns are mapped to the JSON name "columns" and rows to "data". Keep this in mind when
     * changing either mapping.
     */
    @JsonProperty("columns")
    private List<MetricDetails> columns;
    @JsonProperty("data")
    private List<SecondaryMODetails> rows;

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public List<MetricDetails> getColumns()
    {
        return columns;
    }

    public void setColumns(List<MetricDetails> columns)
    {
        this.columns = columns;
    }

    public List<SecondaryMODetails> getRows()
    {
        return rows;
    }

    public void setRows(List<SecondaryMODetails> rows)
    {
        this.rows = rows;
    }

}
