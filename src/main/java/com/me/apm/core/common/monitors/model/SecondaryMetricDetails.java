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
     * Both columns and rows are annotated with the JSON name "data". Keep this in mind when
     * changing either mapping.
     */
    @JsonProperty("data")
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
