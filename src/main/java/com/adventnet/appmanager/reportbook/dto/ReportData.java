/*
 * Snapshot of a tabular report: a tree of column headers, an ordered list of leaf column keys,
 * data rows as maps, and string properties. Instances come only from the nested Builder. The
 * Builder copies lists and property sets that are passed in whole, and copies each row that is
 * added one at a time. Getters hand out fresh top-level copies. The leaf column order is either
 * supplied or derived by walking the header tree depth-first, on the builder or on demand from the
 * built object.
 */
package com.adventnet.appmanager.reportbook.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReportData {

    private final List<ReportHeader> headers;
    /**
     * May differ from what generateHeaderOrder returns, since the builder can set or extend it
     * freely.
     */
    private final List<String> headerOrder;
    private final List<Map<String, Object>> dataRows;
    private final Properties properties;


    /**
     * Takes the builder's list and Properties objects as they are, without copying them.
     */
    private ReportData(Builder builder) {
        this.headers = builder.headers;
        this.headerOrder = builder.headerOrder;
        this.dataRows = builder.dataRows;
        this.properties = builder.properties;
    }

    public static Builder builder() {
        return new Builder();
    }


    public List<ReportHeader> getHeaders() {
        return new ArrayList<>(headers);
    }

    public List<String> getHeaderOrder() {
        return new ArrayList<>(headerOrder);
    }

    /**
     * Copies only the outer list; the row maps inside are the same objects, so changing a returned
     * row changes this report's row.
     */
    public List<Map<String, Object>> getDataRows() {
        return new ArrayList<>(dataRows);
    }

    /**
     * Returns a new Properties with the same entries, so callers cannot alter this report's
     * properties through it.
     */
    public Properties getProperties() {
        Properties copy = new Properties();
        copy.putAll(properties);
        return copy;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }


    /**
     * Recomputes the leaf key order from headers without storing it; for headers A (with
     * sub-headers B and C) and D, the result is [B, C, D].
     */
    public List<String> generateHeaderOrder() {
        List<String> result = new ArrayList<>();
        for (ReportHeader header : headers) {
            collectLeafHeaderKeys(header, result);
        }
        return result;
    }

    private void collectLeafHeaderKeys(ReportHeader header, List<String> keys) {
        if (header.isLeaf()) {
            keys.add(header.getKey());
        } else {
            for (ReportHeader subHeader : header.getSubHeaders()) {
                collectLeafHeaderKeys(subHeader, keys);
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{").
                append("headers=").append(headers).
                append(", headerOrder=").append(headerOrder).
                append(", dataRows=").append(dataRows).
                append(", properties=").append(properties).
                append('}');
        return sb.toString();
    }

    public static class Builder {
        private List<ReportHeader> headers;
        private List<String> headerOrder;
        private List<Map<String, Object>> dataRows;
        private Properties properties;

        private Builder() {
            headers = new ArrayList<>();
            headerOrder = new ArrayList<>();
            dataRows = new ArrayList<>();
            properties = new Properties();
        }

        public Builder addHeader(ReportHeader header) {
            if (header != null) {
                headers.add(header);
            }
            return this;
        }

        public Builder addHeader(String key, String label) {
            return addHeader(ReportHeader.builder(key, label).build());
        }

        /**
         * Replaces, rather than appends to, the headers added so far with a copy of the given
         * list; null leaves the list empty.
         */
        public Builder headers(List<ReportHeader> headers) {
            this.headers = new ArrayList<>();
            if (headers != null) this.headers.addAll(headers);
            return this;
        }

        public Builder headerOrder(List<String> headerOrder) {
            this.headerOrder = new ArrayList<>();
            if (headerOrder != null) this.headerOrder.addAll(headerOrder);
            return this;
        }

        public Builder addToHeaderOrder(String headerKey) {
            if (headerKey != null) headerOrder.add(headerKey);
            return this;
        }

        public Builder dataRows(List<Map<String, Object>> dataRows) {
            this.dataRows = new ArrayList<>();
            if (dataRows != null) this.dataRows.addAll(dataRows);
            return this;
        }

        /**
         * Stores a HashMap copy, so later edits to the caller's map do not reach the report; null
         * rows are ignored.
         */
        public Builder addDataRow(Map<String, Object> dataRow) {
            if (dataRow != null) dataRows.add(new HashMap(dataRow));
            return this;
        }

        public Builder properties(Properties properties) {
            this.properties = new Properties();
            if (properties != null) this.properties.putAll(properties);
            return this;
        }

        /**
         * A null key is skipped; a null value makes Properties.setProperty throw
         * NullPointerException.
         */
        public Builder property(String key, String value) {
            if (key != null) properties.setProperty(key, value);
            return this;
        }

        /**
         * Replaces any order set earlier with the leaf keys of the headers added so far,
         * depth-first, so it must run after the headers are in place; addToHeaderOrder calls made
         * afterwards append to this result.
         */
        public Builder generateHeaderOrder() {
            this.headerOrder = new ArrayList<>();
            for (ReportHeader header : headers) {
                collectLeafHeaderKeys(header, headerOrder);
            }
            return this;
        }

        private void collectLeafHeaderKeys(ReportHeader header, List<String> keys) {
            if (header.isLeaf()) {
                keys.add(header.getKey());
            } else {
                for (ReportHeader subHeader : header.getSubHeaders()) {
                    collectLeafHeaderKeys(subHeader, keys);
                }
            }
        }

        public ReportData build() {
            return new ReportData(this);
        }
    }
}
