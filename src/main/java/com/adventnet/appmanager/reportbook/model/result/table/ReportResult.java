package com.adventnet.appmanager.reportbook.model.result.table;

import java.util.List;

/**
 * A result table: the headers, the keys of the leaf columns in order, and the rows (cells by key).
 */
public class ReportResult {
    /**
     * All three lists are null until set. Getters return the stored lists themselves, so changes
     * made through them change this result.
     */
    private List<Header> headers;
    private List<String> headerOrder;
    private List<DataRow> dataRows;

    public List<Header> getHeaders() {
        return headers;
    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    public List<String> getHeaderOrder() {
        return headerOrder;
    }

    public void setHeaderOrder(List<String> headerOrder) {
        this.headerOrder = headerOrder;
    }

    public List<DataRow> getDataRows() {
        return dataRows;
    }

    public void setDataRows(List<DataRow> dataRows) {
        this.dataRows = dataRows;
    }

    @Override
    public String toString() {
        return "ReportResult{" +
            "headers=" + headers +
            ", headerOrder=" + headerOrder +
            ", dataRows=" + dataRows +
            '}';
    }
}
