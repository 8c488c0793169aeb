/*
 * Carries the outcome of one Prometheus query: the response code, a data-collection success flag,
 * the parsed Gson response, and an error message in both plain and i18n form.
 */
package com.me.apm.core.prometheus.model;

import com.google.gson.JsonObject;

public class PrometheusQueryResult {

    private int responseCode;

    private boolean dcsuccess;

    private JsonObject jsonResponse;

    private String errorMsg;

    private String i18nErrorMsg;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isDcsuccess() {
        return dcsuccess;
    }

    public void setDcsuccess(boolean dcsuccess) {
        this.dcsuccess = dcsuccess;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public JsonObject getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(JsonObject jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public String getI18nErrorMsg() {
        return i18nErrorMsg;
    }

    public void setI18nErrorMsg(String i18nErrorMsg) {
        this.i18nErrorMsg = i18nErrorMsg;
    }

    @Override
    public String toString() {
        // The text opens with "{" and lists the code, success flag, response and plain error
        // message; i18nErrorMsg is left out.
        return new StringBuilder("{")
                .append("ResponseCode = ").append(responseCode)
                .append(", DCSuccess = ").append(dcsuccess)
                .append(", Response = ").append(jsonResponse)
                .append(", ErrorMsg = ").append(errorMsg)
                .toString();
    }
}
