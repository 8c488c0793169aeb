// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a request body (JSON text) for a help desk.
package com.me.helpdesk.request;

public class HelpDeskRequest {

    private final String inputData;

    public HelpDeskRequest(String inputData) {
        this.inputData = inputData;
    }

    public String getInputData() {
        return inputData;
    }
}
