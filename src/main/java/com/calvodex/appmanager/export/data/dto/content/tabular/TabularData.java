package com.calvodex.appmanager.export.data.dto.content.tabular;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * TabularData using Builder Pattern for fluent table construction.
 * 
 * <p>Usage: <pre>
 * TabularData table = TabularData.builder()
 *     .tableName("MonitorStatus")
 *     .addHeader("metrics", "Metrics")
 *     .addHeader("stats", "Statistics")
 *     .addDataRow(row1)
 *     .addDataRow(row2)
 *     .build();
 * </pre>
 */
public class TabularData {

    // TABLE NAME
    private final String tableName;

    // HEADERS - Hierarchical level (with optional subheaders)
    private final List<Header> headers;
    
    // FLAT HEADER ORDER - Leaf header keys in column order
    private final List<String> headerOrder;

    // DATA ROWS
    private final List<DataRow> dataRows;

    // PROPERTIES - Optional formatting/metadata
    private final Properties properties;

    /**
     * Private constructor - use builder() to construct
     */
    private TabularData(Builder builder) {
        this.tableName = builder.tableName;
        // Lists are shared with the builder, so further builder calls after build() can change
        // this instance, unless the builder swapped in a new list first.
        this.headers = builder.headers;
        this.headerOrder = builder.headerOrder;
        this.dataRows = builder.dataRows;
        this.properties = builder.properties;
    }

    /**
     * Creates a new Builder for TabularData
     */
    public static Builder builder() {
        return new Builder();
    }

    // Getters

    public List<Header> getHeaders() {
        // Top-level copy only; Header and DataRow objects are still shared.
        return new ArrayList<>(headers); // return defensive copy
    }

    // Flat, ordered collection of leaf header keys used for column ordering
    public List<String> getHeaderOrder() {
        return new ArrayList<>(headerOrder);
    }

    public List<DataRow> getDataRows() {
        return new ArrayList<>(dataRows); // return defensive copy
    }

    // Convenience getters
    public String getTableName() {
        return tableName;
    }

    /**
     * Returns a copy of all properties.
     * 
     * @return copy of properties (safe from external modification)
     */
    public Properties getProperties() {
        // Copies only entries put directly, not defaults, though the builder never sets defaults.
        Properties copy = new Properties();
        copy.putAll(this.properties);
        return copy;
    }
    
    /**
     * Gets a property value by key.
     * Wrapper around properties.getProperty(key) for convenience.
     * 
     * @param key Property key (e.g., "backgroundcolor", "labelbolder")
     * @return Property value, or null if not found
     */
    public String getProperty(String key) {
        return this.properties.getProperty(key);
    }

    /**
     * Computes leaf keys on each call without storing them, so the result can differ from
     * getHeaderOrder().
     */
    public List<String> generateHeaderOrder() {
        List<String> result = new ArrayList<>();
        for (Header header : this.headers) {
            collectLeafHeaderKeys(header, result);
        }
        return result;
    }

    /**
     * Depth-first, left to right: "metrics" with children "cpu" and "memory", then "disk", gives
     * [cpu, memory, disk].
     */
    private void collectLeafHeaderKeys(Header header, List<String> keys) {
        if (header.isLeaf()) {
            keys.add(header.getKey());
        } else {
            for (Header subHeader : header.getSubHeaders()) {
                collectLeafHeaderKeys(subHeader, keys);
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{").append("tableName='").append(tableName).append('\'').append(", headers=").append(headers)
                .append(", headerOrder=").append(headerOrder).append(", dataRows=").append(dataRows)
                .append(", properties=").append(properties).append('}');
        return sb.toString();
    }

    /**
     * Builder for fluent TabularData construction.
     * 
     * <p>All collections are initialized as empty (never null) for safe addition.
     * 
     * <p>Example usage:
     * <pre>
     * TabularData table = TabularData.builder()
     *     .tableName("Metrics")
     *     .addHeader(Header.builder("cpu", "CPU").build())
     *     .addHeader(Header.builder("mem", "Memory").build())
     *     .addToHeaderOrder("cpu")
     *     .addToHeaderOrder("mem")
     *     .addDataRow(row1)
     *     .property("backgroundcolor", "yellow")
     *     .build();
     * </pre>
     */
    public static class Builder {
        // All initialized to empty (never null) - safe for addHeader(), addDataRow(), etc.
        private String tableName;
        private List<Header> headers = new ArrayList<>();
        private List<String> headerOrder = new ArrayList<>();
        private List<DataRow> dataRows = new ArrayList<>();
        private Properties properties = new Properties();

        private Builder() {
            // Private constructor, use TabularData.builder() to create
        }

        // Basic fields

        public Builder tableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        // Header builders

        /**
         * Adds a complete Header object to the headers list.
         */
        public Builder addHeader(Header header) {
            if (header != null) {
                this.headers.add(header);
            }
            return this;
        }

        /**
         * Adds a leaf Header using key and label (convenience method).
         * Creates a Header with no subheaders.
         */
        public Builder addHeader(String key, String label) {
            return addHeader(Header.builder(key, label).build());
        }

        public Builder headers(List<Header> headers) {
            // Initialize to new ArrayList (NOT assign directly) - defensive copy
            this.headers = new ArrayList<>();
            if (headers != null) {
                this.headers.addAll(headers);
            }
            return this;
        }

        // Header order builders

        public Builder headerOrder(List<String> headerOrder) {
            this.headerOrder = new ArrayList<>();
            if (headerOrder != null) {
                this.headerOrder.addAll(headerOrder);
            }
            return this;
        }

        /**
         * Duplicate keys are kept, so a column can appear twice in the order.
         */
        public Builder addToHeaderOrder(String headerKey) {
            if (headerKey != null) {
                this.headerOrder.add(headerKey);
            }
            return this;
        }

        public Builder dataRows(List<DataRow> dataRows) {
            this.dataRows = new ArrayList<>();
            if (dataRows != null) {
                this.dataRows.addAll(dataRows);
            }
            return this;
        }

        public Builder addDataRow(DataRow dataRow) {
            if (dataRow != null) {
                this.dataRows.add(dataRow);
            }
            return this;
        }

        // Property builders

        public Builder properties(Properties properties) {
            this.properties = new Properties();
            if (properties != null) {
                this.properties.putAll(properties);
            }
            return this;
        }

        /**
         * Adds a single property to the internal Properties object.
         * 
         * @param key Property key (e.g., "backgroundcolor", "labelbolder")
         * @param value Property value (e.g., "yellow", "true")
         * @return this builder for chaining
         */
        public Builder property(String key, String value) {
            // Properties is a Hashtable, so a null value throws NullPointerException here.
            if (key != null) {
                this.properties.setProperty(key, value);
            }
            return this;
        }

        // Helper methods

        /**
         * Auto-generates headerOrder from headers by extracting leaf header keys.
         * 
         * <p>Example: headers with cpu, memory, disk (leaves) → headerOrder will have these keys in order.
         * 
         * <p>Useful when you've added headers and want to generate the order list automatically.
         */
        public Builder generateHeaderOrder() {
            this.headerOrder = new ArrayList<>();
            for (Header header : this.headers) {
                collectLeafHeaderKeys(header, this.headerOrder);
            }
            return this;
        }

        /**
         * Recursively collects leaf header keys in order.
         */
        private void collectLeafHeaderKeys(Header header, List<String> keys) {
            if (header.isLeaf()) {
                keys.add(header.getKey());
            } else {
                for (Header subHeader : header.getSubHeaders()) {
                    collectLeafHeaderKeys(subHeader, keys);
                }
            }
        }

        /**
         * No check is made that headerOrder matches the headers or the row keys.
         */
        public TabularData build() {
            return new TabularData(this);
        }
    }
}
