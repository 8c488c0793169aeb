/*
 * Maps the webhook action request body field by field through Jackson, with declared defaults for
 * fields the JSON leaves out, and publishes static tables of mandatory and conditionally mandatory
 * field names. It can also be built from a WebHookActionDTO, which WebHookActionUtil does before
 * sending each stored action to another server. getMethod and getPayLoadType return upper-cased
 * values, and the DTO constructor relies on that for its GET checks.
 */
package com.me.apm.actions.webhook.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.apm.common.annotations.EncryptedKey;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebHookActionRequestParams {


    public static final List<String> MANDATORY_FIELDS = Arrays.asList("displayName", "url","method", "payLoadType","timeout");

    /**
     * Keys take the form field:value, and each value is a comma-separated list of field names. The
     * stored literals differ in case, such as method:POST against payLoadType:form.
     */
    public static final Map<String, String> CONDITIONAL_MANDATORY_FIELDS = new HashMap<String, String>();
    static {
        CONDITIONAL_MANDATORY_FIELDS.put("method:POST", "payLoadType");
        CONDITIONAL_MANDATORY_FIELDS.put("payLoadType:form", "params");
        CONDITIONAL_MANDATORY_FIELDS.put("payLoadType:json", "params");
        CONDITIONAL_MANDATORY_FIELDS.put("authType:basic", "userName,password");
        CONDITIONAL_MANDATORY_FIELDS.put("authType:oauth", "oauthProviderId");
    }
    /**
     * This field is a primitive, so an adminActionId left out of the request reads as 0.
     */
    @JsonProperty("adminActionId")
    private long adminActionId;

    @JsonProperty("displayName")
    private String displayName;

    @JsonProperty("url")
    private String url;
    @JsonProperty("method")
    private String method = "POST";
    @JsonProperty("payLoadType")
    private String payLoadType = "FORM";


    @JsonProperty("userAgent")
    private String userAgent;
    @JsonProperty("authType")
    private String authType = "None";

    @JsonProperty("userName")
    private String userName;
    @JsonProperty("password")
    @EncryptedKey
    private String password;
    @JsonProperty("oauthProviderId")
    private Long oauthProviderId;

    @JsonProperty("successNotificationId")
    private Long successNotificationId;
    /**
     * Defaults to link, but the DTO constructor copies it only when a success notification id is
     * present.
     */
    @JsonProperty("successResponseType")
    private String successResponseType = "link";
    @JsonProperty("failureNotificationId")
    private Long failureNotificationId;
    /**
     * Defaults to 30 when the request leaves it out.
     */
    @JsonProperty("timeout")
    private int timeout = 30;




    @JsonProperty("params")
    private String params;
    @JsonProperty("headers")
    private String headers;

    public WebHookActionRequestParams() {
    }

    /**
     * Copies every field as stored, without the auth-type filtering that the DTO constructor
     * applies.
     */
    public WebHookActionRequestParams(WebHookActionDTO dto) throws Exception {
        adminActionId= dto.getActionId();
        displayName = dto.getDisplayName();
        url = dto.getUrl();
        method = dto.getMethod();
        // This check is case-sensitive, and it also changes the passed DTO, setting its payload
        // type to FORM when a GET action has none.
        if ("GET".equals(dto.getMethod()) && dto.getPayLoadType()==null) {
            dto.setPayLoadType("FORM");
        }
        payLoadType = dto.getPayLoadType();
        userAgent = dto.getUserAgent();
        authType = dto.getAuthType();
        userName = dto.getUserName();
        // The DTO hides its password with @JsonIgnore, but here the password is copied into a
        // field mapped as password.
        password = dto.getPassword();
        oauthProviderId = dto.getOauthProviderId();
        successNotificationId =dto.getSuccessNotificationId();
        successResponseType = dto.getSuccessResponseType();
        failureNotificationId = dto.getFailureNotificationId();
        timeout = dto.getTimeout();
        params = dto.getParams();
        headers = dto.getHeaders();
    }

    public long getAdminActionId() {
        return adminActionId;
    }
    public void setAdminActionId(long actionId) {
        this.adminActionId = actionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        // The stored value keeps the caller's case; only the getter upper-cases it, and null stays
        // null.
        return method!=null ? method.toUpperCase():null ;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPayLoadType() {
        return payLoadType!=null ? payLoadType.toUpperCase():null ;
    }

    public void setPayLoadType(String payLoadType) {
        this.payLoadType = payLoadType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public Long getSuccessNotificationId() {
        return successNotificationId;
    }

    /**
     * The setter takes a primitive long, so it cannot clear the id to null, although the field and
     * getter use Long.
     */
    public void setSuccessNotificationId(long successNotificationId) {
        this.successNotificationId = successNotificationId;
    }

    public Long getFailureNotificationId() {
        return failureNotificationId;
    }

    public void setFailureNotificationId(Long failureNotificationId) {
        this.failureNotificationId = failureNotificationId;
    }

    public String getSuccessResponseType() {
        return successResponseType;
    }

    public void setSuccessResponseType(String successType) {
        this.successResponseType = successType;
    }


    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getOauthProviderId() {
        return oauthProviderId;
    }

    public void setOauthProviderId(Long oauthProviderId) {
        this.oauthProviderId = oauthProviderId;
    }
}
