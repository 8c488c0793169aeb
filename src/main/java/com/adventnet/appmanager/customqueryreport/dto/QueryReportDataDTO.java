package com.adventnet.appmanager.customqueryreport.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The result of a custom query report: the columns (headers, and their names in order), the rows (column -> value) and, on an admin server, the managed servers where the query failed.
 */
public class QueryReportDataDTO {
    /**
     * Only headers starts as a list. The other fields stay null until set.
     */
    private List<Map<String, String>> headers = new ArrayList<>();
    /**
     * This gives the order of the keys in each dataRows map.
     */
    private List<String> headerOrder;
    private List<Map<String, String>> dataRows;
    private List<String> queryFailedServers;

    public List<String> getHeaderOrder() {
        return headerOrder;
    }

    public void setHeaderOrder(List<String> headerOrder) {
        this.headerOrder = headerOrder;
    }

    public List<Map<String, String>> getDataRows() {
        return dataRows;
    }

    public void setDataRows(List<Map<String, String>> dataRows) {
        this.dataRows = dataRows;
    }

    public List<String> getQueryFailedServers() {
        return queryFailedServers;
    }

    public void setQueryFailedServers(List<String> queryFailedServers) {
        this.queryFailedServers = queryFailedServers;
    }

    /** The columns, in order, as key/value maps (both the column name); the caller fills it. */
    public List<Map<String, String>> getHeaders() {
        return headers;
    }

    /**
     * Headers is left out of the text, and unset fields print as null.
     */
    @Override
    public String toString() {
        return "QueryReportDataDTO{" +
            "headerOrder=" + headerOrder +
            ", dataRows=" + dataRows +
            ", queryFailedServers=" + queryFailedServers +
            '}';
    }
}
