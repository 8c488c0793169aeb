/*
 * Node in a tree of report column headers: each node has a required key, an optional label and an
 * ordered list of child headers, and a node with no children is a leaf. Nodes are made only
 * through the nested Builder, which checks the key when build is called.
 */
package com.adventnet.appmanager.reportbook.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportHeader {


    private final String key;


    private final String label;


    private final List<ReportHeader> subHeaders;


    /**
     * Keeps the builder's child list itself rather than a copy.
     */
    private ReportHeader(Builder builder) {
        this.key = builder.key;
        this.label = builder.label;
        this.subHeaders = builder.subHeaders;
    }


    public static Builder builder() {
        return new Builder();
    }


    public static Builder builder(String key, String label) {
        return new Builder()
                .key(key)
                .label(label);
    }


    public String getKey() {
        return key;
    }


    public String getLabel() {
        return label;
    }


    /**
     * Returns a copy, so callers cannot add or remove children, though the child objects are
     * shared.
     */
    public List<ReportHeader> getSubHeaders() {
        return new ArrayList<>(subHeaders);
    }


    public boolean isLeaf() {
        return subHeaders.isEmpty();
    }


    @Override
    public String toString() {
        // Prints only the number of children, not their contents.
        return "ReportHeader{" +
                "key='" + key + '\'' +
                ", label='" + label + '\'' +
                ", subHeaders=" + subHeaders.size() +
                '}';
    }


    public static class Builder {
        private String key;
        private String label;
        private List<ReportHeader> subHeaders;

        private Builder() {
            this.subHeaders = new ArrayList<>();
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder addSubHeader(ReportHeader subHeader) {
            if (subHeader != null) {
                this.subHeaders.add(subHeader);
            }
            return this;
        }

        public Builder addSubHeader(String key, String label) {
            return addSubHeader(ReportHeader.builder(key, label).build());
        }

        /**
         * Each entry becomes a leaf child, with the entry's key as its key and the entry's value
         * as its label, added in the map's iteration order.
         */
        public Builder addSubHeaders(Map<String, String> headersMap) {
            if (headersMap != null) {
                headersMap.forEach(this::addSubHeader);
            }
            return this;
        }

        /**
         * Rejects a null or empty key with IllegalStateException; a null label is accepted.
         */
        public ReportHeader build() {
            if (key == null || key.isEmpty()) {
                throw new IllegalStateException("ReportHeader key cannot be null or empty");
            }
            return new ReportHeader(this);
        }
    }
}
