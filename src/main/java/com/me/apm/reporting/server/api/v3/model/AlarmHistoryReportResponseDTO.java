package com.me.apm.reporting.server.api.v3.model;

import java.util.List;
import java.util.Map;

/**
 * The alarm history report: column order, rows and report properties; built with Builder.
 */
public class AlarmHistoryReportResponseDTO {

    private List<String> headersOrder;
    /**
     * A wildcard element type, so a list of any header objects fits; headersOrder separately gives
     * the column keys in their order.
     */
    private List<?> headers;
    private boolean availabilityReport;
    private List<Map<String, String>> dataRows;
    private Map<String, String> properties;

    /**
     * The private constructor leaves Builder as the only way in; the builder's lists and map are
     * stored as given, so later changes to them show through.
     */
    private AlarmHistoryReportResponseDTO(Builder builder) {
        this.headersOrder = builder.headersOrder;
        this.headers = builder.headers;
        this.availabilityReport = builder.availabilityReport;
        this.dataRows = builder.dataRows;
        this.properties = builder.properties;
    }

    public static class Builder {
        private List<String> headersOrder;
        private List<?> headers;
        private boolean availabilityReport;
        private List<Map<String, String>> dataRows;
        private Map<String, String> properties;

        public Builder withHeadersOrder(List<String> headersOrder) { this.headersOrder = headersOrder; return this; }
        public Builder withHeaders(List<?> headers) { this.headers = headers; return this; }
        /**
         * Left uncalled, availabilityReport stays false.
         */
        public Builder isAvailabilityReport(boolean availabilityReport) { this.availabilityReport = availabilityReport; return this; }
        public Builder withDataRows(List<Map<String, String>> dataRows) { this.dataRows = dataRows; return this; }
        public Builder withProperties(Map<String, String> properties) { this.properties = properties; return this; }
        public AlarmHistoryReportResponseDTO build() { return new AlarmHistoryReportResponseDTO(this); }
    }

    public List<String> getHeadersOrder() { return headersOrder; }
    public List<?> getHeaders() { return headers; }
    public boolean isAvailabilityReport() { return availabilityReport; }
    public List<Map<String, String>> getDataRows() { return dataRows; }
    public Map<String, String> getProperties() { return properties; }
}
