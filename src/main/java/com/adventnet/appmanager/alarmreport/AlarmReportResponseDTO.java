package com.adventnet.appmanager.alarmreport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An alarm report: the keys of its columns in order (headerOrder), the columns as key/value
 * (display name) maps (headers), the rows (column key -> value) and the report's properties
 * (period, filters, ...); built with its Builder.
 */
public class AlarmReportResponseDTO {

    private final List<String> headerOrder;
    private final List<Map<String, String>> headers;
    private final List<Map<String, String>> dataRows;
    private final Map<String, String> properties;

    /**
     * The builder's lists and map are stored as they are, not copied. Changes made to them after
     * build() show up in this DTO and in convertToMap().
     */
    private AlarmReportResponseDTO(Builder builder) {
        this.headerOrder = builder.headerOrder;
        this.headers = builder.headers;
        this.dataRows = builder.dataRows;
        this.properties = builder.properties;
    }

    /** The report as the file generators read it: headerOrder, headers, dataRows, properties. */
    public Map<String, Object> convertToMap() {
        // Each call makes a new outer map, but its values are the DTO's own lists and map, so the
        // generators get the same objects.
        Map<String, Object> map = new HashMap<>();
        map.put("headerOrder", headerOrder);
        map.put("headers", headers);
        map.put("dataRows", dataRows);
        map.put("properties", properties);
        return map;
    }

    public static class Builder {
        /**
         * Parts start empty, so a part never set comes out as an empty list or map. It is null
         * only when a with... method was passed null.
         */
        private List<String> headerOrder = new ArrayList<>();
        private List<Map<String, String>> headers = new ArrayList<>();
        private List<Map<String, String>> dataRows = new ArrayList<>();
        private Map<String, String> properties = new HashMap<>();

        public Builder withHeaderOrder(List<String> headerOrder) {
            this.headerOrder = headerOrder;
            return this;
        }

        public Builder withHeaders(List<Map<String, String>> headers) {
            this.headers = headers;
            return this;
        }

        public Builder withDataRows(List<Map<String, String>> dataRows) {
            this.dataRows = dataRows;
            return this;
        }

        public Builder withProperties(Map<String, String> properties) {
            this.properties = properties;
            return this;
        }

        public AlarmReportResponseDTO build() {
            return new AlarmReportResponseDTO(this);
        }
    }
}
