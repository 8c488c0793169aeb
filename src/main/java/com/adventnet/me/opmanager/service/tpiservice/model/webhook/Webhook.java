/*
 * Describes one HTTP request target: a URL, a method type, a user agent, a timeout and a list of
 * WebhookProps, plus several expression and parameter strings and two flags. An object is either
 * built empty and filled through setters, or built through one of the two constructors at the end,
 * which differ only in whether they take the id. Nothing here sends a request or checks any value.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import java.util.List;

public class Webhook {

    private Long id;
    private String url;
    /**
     * Primitive int, so it is 0 until set by setTimeOut or a constructor; neither the setter nor
     * the constructors check its range.
     */
    private int timeOut;
    private String userAgent;
    private String methodType;
    /**
     * Stored and returned by reference, so later changes to the caller's list show up here; it may
     * also be null.
     */
    private List<WebhookProps> webhookProps;
    /**
     * The five npAPI strings have no constructor parameters and are filled only by their setters,
     * so they stay null otherwise.
     */
    private String npAPIidExpression;
    private String npAPIkeyExpression;
    private String npAPIlabelExpression;
    private String npAPIdollarName;
    private String npAPIParamKey;
    /**
     * Boxed Boolean with no initial value, so getGetAllFields returns null until it is set, and
     * unboxing that result directly throws NullPointerException.
     */
    private Boolean isGetAllFields;
    private String fieldType;
    /**
     * Primitive, so false by default; neither constructor sets it.
     */
    private boolean recurring;

    public Webhook() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getMethodType() {
        return methodType;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public List<WebhookProps> getWebhookProps() {
        return webhookProps;
    }

    public void setWebhookProps(List<WebhookProps> webhookProps) {
        this.webhookProps = webhookProps;
    }

    public String getNpAPIidExpression() {
        return npAPIidExpression;
    }

    public void setNpAPIidExpression(String npAPIidExpression) {
        this.npAPIidExpression = npAPIidExpression;
    }

    public String getNpAPIkeyExpression() {
        return npAPIkeyExpression;
    }

    public void setNpAPIkeyExpression(String npAPIkeyExpression) {
        this.npAPIkeyExpression = npAPIkeyExpression;
    }

    public String getNpAPIlabelExpression() {
        return npAPIlabelExpression;
    }

    public void setNpAPIlabelExpression(String npAPIlabelExpression) {
        this.npAPIlabelExpression = npAPIlabelExpression;
    }

    public String getNpAPIdollarName() {
        return npAPIdollarName;
    }

    public void setNpAPIdollarName(String npAPIdollarName) {
        this.npAPIdollarName = npAPIdollarName;
    }

    public String getNpAPIParamKey() {
        return npAPIParamKey;
    }

    public void setNpAPIParamKey(String npAPIParamKey) {
        this.npAPIParamKey = npAPIParamKey;
    }

    public Boolean getGetAllFields() {
        return isGetAllFields;
    }

    public void setGetAllFields(Boolean getAllFields) {
        isGetAllFields = getAllFields;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean getRecurring() {
        return recurring;
    }

    public void setRecurring(final boolean recurring) {
        this.recurring = recurring;
    }

    /**
     * Leaves id null. The fields not passed in (fieldType, isGetAllFields, recurring and the npAPI
     * strings) keep their defaults.
     */
    public Webhook(final String url, final String methodType, final String userAgent, final int timeOut, final List<WebhookProps> webhookProps) {
        this.url = url;
        this.methodType = methodType;
        this.userAgent = userAgent;
        this.timeOut = timeOut;
        this.webhookProps = webhookProps;
    }

    /**
     * Same as the constructor above, with the id also set.
     */
    public Webhook(final Long id, final String url, final String methodType, final String userAgent, final int timeOut, final List<WebhookProps> webhookProps) {
        this.id = id;
        this.url = url;
        this.methodType = methodType;
        this.userAgent = userAgent;
        this.timeOut = timeOut;
        this.webhookProps = webhookProps;
    }
}
