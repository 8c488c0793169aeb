package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * What a webhook call sends: URL, HTTP method, headers, body (payload, entity, form or URL-encoded parameters), query parameters and timeout.
 */
public class WebhookParams {

    private String url;
    private String methodType;
    /**
     * Stored and returned as the same array, not a copy, so later changes to the caller's array
     * show through.
     */
    private Header[] headerArray;
    /**
     * Nothing here ties requestBodyType to a particular body field. Several of requestPayload,
     * entity, formDataParams and urlEncodeParams may be set at once.
     */
    private String requestBodyType;
    private String requestPayload;
    private HttpEntity entity;
    private List<NameValuePair> formDataParams;
    private List<NameValuePair> urlEncodeParams;
    private List<NameValuePair> queryParams;
    /**
     * Stays 0 when never set. No unit or minimum is enforced here.
     */
    private int timeOut;

    /**
     * Every reference starts null and timeOut starts at 0.
     */
    public WebhookParams() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethodType() {
        return methodType;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public Header[] getHeaderArray() {
        return headerArray;
    }

    public void setHeaderArray(Header[] headerArray) {
        this.headerArray = headerArray;
    }

    public String getRequestBodyType() {
        return requestBodyType;
    }

    public void setRequestBodyType(String requestBodyType) {
        this.requestBodyType = requestBodyType;
    }

    public String getRequestPayload() {
        return requestPayload;
    }

    public void setRequestPayload(String requestPayload) {
        this.requestPayload = requestPayload;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public List<NameValuePair> getFormDataParams() {
        return formDataParams;
    }

    /**
     * The list is kept by reference, as are the other parameter lists.
     */
    public void setFormDataParams(List<NameValuePair> formDataParams) {
        this.formDataParams = formDataParams;
    }

    public List<NameValuePair> getUrlEncodeParams() {
        return urlEncodeParams;
    }

    public void setUrlEncodeParams(List<NameValuePair> urlEncodeParams) {
        this.urlEncodeParams = urlEncodeParams;
    }

    public List<NameValuePair> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(List<NameValuePair> queryParams) {
        this.queryParams = queryParams;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
