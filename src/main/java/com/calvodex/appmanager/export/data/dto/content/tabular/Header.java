package com.calvodex.appmanager.export.data.dto.content.tabular;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * Header represents a table column header with support for nested subheaders.
 * 
 * <p>Supports hierarchical headers:
 * <pre>
 * Header h1 = Header.builder("metrics", "System Metrics")
 *     .addSubHeader("cpu", "CPU")
 *     .addSubHeader("memory", "Memory")
 *     .build();
 * </pre>
 * 
 */
public class Header {

    /** Unique stable key */
    private final String key;
    
    /** Human-readable label (display text) */
    private final String label;
    
    /** Nested subheaders (empty for leaf headers) */
    private final List<Header> subHeaders;
    
    /** Private constructor for builder */
    private Header(Builder builder) {
        this.key = builder.key;
        this.label = builder.label;
        // Shares the builder's list, so adding more through the same builder after build() changes
        // that Header's subheaders.
        this.subHeaders = builder.subHeaders;
    }

    /**
     * Public constructor for direct instantiation.
     */
    public Header(String key,String label){
        this.key = key;
        this.label = label;
        this.subHeaders = new ArrayList<>();
    }
    
    /**
     * Returns a new Builder instance for fluent construction.
     */
    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * Returns a new Builder instance, with key and label provided for quick creation.
     * 
     * @param key Unique stable key for the header
     * @param label Human-readable label for the header
     */
    public static Builder builder(String key, String label) {
        // Only the key is checked, at build(); the label may be null.
        return new Builder().key(key).label(label);
    }
    
    /**
     * Returns the unique stable key of this header.
     */
    public String getKey() {
        return key;
    }
    
    /**
     * Returns the human-readable label of this header.
     */
    public String getLabel() {
        return label;
    }
    
    /**
     * Returns the subheaders of this header.
     * Returns empty list for leaf headers.
     */
    public List<Header> getSubHeaders() {
        // Returns a copy, so callers cannot change the hierarchy through it.
        return new ArrayList<>(subHeaders);
    }
    
    /**
     * Checks if this header is a leaf (has no subheaders).
     * Leaf headers represent data columns, non-leaf headers are just hierarchical labels.
     */
    @JsonIgnore
    public boolean isLeaf() {
        // Only leaves become data columns in the header order.
        return subHeaders.isEmpty();
    }
    
    @Override
    public String toString() {
        return "Header{" +
                "key='" + key + '\'' +
                ", label='" + label + '\'' +
                ", subHeaders=" + subHeaders.size() +
                '}';
    }
    
    /**
     * Builder for fluent Header construction.
     * 
     * <p>Usage:
     * <pre>
     * Header h = Header.builder()
     *     .key("section")
     *     .label("Section Name")
     *     .addSubHeader("col1", "Column 1")
     *     .addSubHeader("col2", "Column 2")
     *     .build();
     * </pre>
     */
    public static class Builder {
        private String key;
        private String label;
        private List<Header> subHeaders = new ArrayList<>();
        
        private Builder() {
            // Private constructor, use Header.builder() to create
        }
        
        /**
         * Sets the unique stable key for this header.
         */
        public Builder key(String key) {
            this.key = key;
            return this;
        }
        
        /**
         * Sets the human-readable label for this header.
         */
        public Builder label(String label) {
            this.label = label;
            return this;
        }
        
        /**
         * Adds a subheader to this header.
         * Call multiple times to add multiple subheaders.
         */
        public Builder addSubHeader(Header subHeader) {
            // Null subheaders are dropped silently.
            if (subHeader != null) {
                this.subHeaders.add(subHeader);
            }
            return this;
        }
        
        /**
         * Adds a subheader using key and label (convenience method).
         * Subheaders created this way are leaf headers by default.
         */
        public Builder addSubHeader(String key, String label) {
            // Throws IllegalStateException if key is null or empty.
            return addSubHeader(Header.builder(key, label).build());
        }
        
        /**
         * Adds all given subheaders after any existing ones.
         */
        public Builder addSubHeaders(List<Header> subHeaders) {
            if (subHeaders != null) {
                this.subHeaders.addAll(subHeaders);
            }
            return this;
        }
        
        /**
         * Builds the Header instance.
         * Validates that key is set (required).
         */
        public Header build() {
            // Key is required because leaf keys become column keys and match the keys in DataRow.
            if (key == null || key.isEmpty()) {
                throw new IllegalStateException("Header key cannot be null or empty");
            }
            return new Header(this);
        }
    }
}
