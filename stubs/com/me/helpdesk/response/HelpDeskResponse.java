// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a help desk's reply (status code, message, records).
package com.me.helpdesk.response;

import java.util.ArrayList;
import java.util.List;

import com.me.helpdesk.response.record.Record;

public class HelpDeskResponse {

    private final int statusCode;
    private final String status;
    private final String message;
    private final List<Record> records;
    private String endpointUrl;
    private String requestBody;
    private String responseBody;

    public HelpDeskResponse(int statusCode, String status, String message, List<Record> records) {
        this.statusCode = statusCode;
        this.status = status;
        this.message = message;
        this.records = records != null ? records : new ArrayList<>();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Record> getRecords() {
        return records;
    }

    /** The URL the request went to; null when the sender did not record it. */
    public String getEndpointUrl() {
        return endpointUrl;
    }

    public void setEndpointUrl(String endpointUrl) {
        this.endpointUrl = endpointUrl;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    @Override
    public String toString() {
        return statusCode + " " + status + " " + message + " " + records;
    }
}
