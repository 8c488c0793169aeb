/*
 * Carries one webhook action's settings on top of AMActionDTO with action type 501, and Jackson
 * leaves null fields out of its JSON. The request-params constructor copies the HTTP settings,
 * keeps credentials only for the auth type that uses them, and forces FORM payload for GET. It
 * then checks params through getParamString and headers through parseParams, and turns any parse
 * failure into an ActionException. Method and payLoadType must be set before params, because
 * getParamString reads both fields.
 */
package com.me.apm.actions.webhook.model;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.common.annotations.EncryptedKey;

import java.io.StringReader;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;

import org.xml.sax.InputSource;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class WebHookActionDTO extends AMActionDTO {


    private String url;
    private String method = "POST";
    private String payLoadType ="FORM";
    private String userAgent;
    private String authType = "None";


    private String userName;
    @JsonIgnore
    @EncryptedKey
    private String password;
    private Long oauthProviderId = null;

    private Long successNotificationId = null;
    private String successResponseType;
    private Long failureNotificationId = null;
    /**
     * The request params default to 30, but an unset timeout here is 0.
     */
    private int timeout;


    /**
     * Holds the checked payload: the body itself for JSON, XML or TEXT, and a JSON array of
     * single-key objects for FORM or GET.
     */
    private String params;
    private String headers;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPayLoadType() {
        return payLoadType;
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

    public Long getSuccessNotificationId() {
        return successNotificationId;
    }

    public void setSuccessNotificationId(Long successNotificationId) {
        this.successNotificationId = successNotificationId;
    }

    public String getSuccessResponseType() {
        return successResponseType;
    }

    public void setSuccessResponseType(String successResponseType) {
        this.successResponseType = successResponseType;
    }

    public Long getFailureNotificationId() {
        return failureNotificationId;
    }

    public void setFailureNotificationId(Long failureNotificationId) {
        this.failureNotificationId = failureNotificationId;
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

    public WebHookActionDTO() {
        super();
        setType(501);
    }

    /**
     * requestParams returns method and payload type upper-cased, so the values stored here are
     * upper case.
     */
    public WebHookActionDTO(WebHookActionRequestParams requestParams) throws ActionException {
        super();
        setDisplayName(requestParams.getDisplayName());
        setType(501);
        setUrl(requestParams.getUrl());
        setMethod(requestParams.getMethod());
        // GET ignores the requested payload type, and with FORM set getParamString sends GET
        // params through parseParams.
        if ("GET".equalsIgnoreCase(this.method)) {
            setPayLoadType("FORM");
        } else {
            setPayLoadType(requestParams.getPayLoadType());
        }
        setUserAgent(requestParams.getUserAgent());
        setAuthType(requestParams.getAuthType());
        // Credentials are copied only for the matching auth type, so for "None" or any other value
        // userName, password and oauthProviderId stay null.
        if("basic".equalsIgnoreCase(this.authType)){
            setUserName(requestParams.getUserName());
            setPassword(requestParams.getPassword());
        }
        else if ("oauth".equalsIgnoreCase(this.authType)) {
            setOauthProviderId(requestParams.getOauthProviderId());
        }
        // The response type is copied only together with a success notification id, so without one
        // it stays null and is left out of the JSON.
        if (requestParams.getSuccessNotificationId() != null) {
            setSuccessNotificationId(requestParams.getSuccessNotificationId());
            setSuccessResponseType(requestParams.getSuccessResponseType());
        }
        if (requestParams.getFailureNotificationId() != null) {
            setFailureNotificationId(requestParams.getFailureNotificationId());
        }
        setTimeout(requestParams.getTimeout());
        // Must run after setMethod and setPayLoadType because getParamString reads both fields.
        // Headers always go through parseParams, whatever the payload type.
        setParams(getParamString(requestParams.getParams()));
        setHeaders(parseParams(requestParams.getHeaders()));
    }

    private String getParamString(String params) {
        try {
            if (params == null) {
                return null;
            }
            if ("GET".equalsIgnoreCase(this.method)) {
                return parseParams(params);
            }
            ObjectMapper mapper = new ObjectMapper();
            // For a non-GET method, a null payLoadType makes toUpperCase throw, and the catch
            // reports that as WEBHOOK_PARAMS_PARSE_ERROR. A type outside the four cases leaves the
            // switch and yields null.
            switch ((payLoadType.toUpperCase())) {
                case "JSON":
                    // readTree only proves the text is valid JSON, and the original string is
                    // returned unchanged.
                    mapper.readTree(params);
                    return params;
                case "FORM":
                    return parseParams(params);
                case "XML":
                    // Unlike JSON, the XML is decoded first, and the decoded text is both parsed
                    // and stored. The parse result is discarded and serves only to throw on
                    // malformed XML.
                    String paramString = FormatUtil.decodeSplCharacters(params);
                    DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
                    InputSource is = new InputSource(new StringReader(paramString));
                    builder.parse(is);
                    return paramString;
                case "TEXT":
                    return FormatUtil.decodeSplCharacters(params);
            }
        } catch (Exception e) {
            // Errors from parseParams carry WEBHOOK_HEADERS_PARSE_ERROR, and they are caught here
            // too and wrapped again as WEBHOOK_PARAMS_PARSE_ERROR.
            throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_PARAMS_PARSE_ERROR, e);
        }
        return null;
    }

    // Accepts only a JSON array whose elements are objects with exactly one key
    public static String parseParams(String jsonString) {
        // Returns the input unchanged when it is valid, and null for null. For example,
        // [{"a":"1"},{"b":"2"}] passes and [] passes with no elements, while [{"a":"1","b":"2"}]
        // fails because its element has size 2.
        try {
            if (jsonString == null) {
                return null;
            } 
                boolean isValidInput = true;
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode arrayNode = objectMapper.readTree(jsonString);

                // A non-array is only flagged: the loop still runs over an object's field values,
                // but the flag makes the result a rejection anyway.
                if (!arrayNode.isArray()) {
                    isValidInput = false;
                }

                Iterator<JsonNode> elements = arrayNode.elements();
                while (elements.hasNext()) {
                    JsonNode element = elements.next();
                    if (!element.isObject()) {
                        isValidInput = false;
                    }
                    if (element.size() != 1) {
                        isValidInput = false;
                    }

                }
                if(!isValidInput){
                    // This exception is caught by the catch below and wrapped again under the same
                    // error code, as is any JSON syntax error from readTree.
                    throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_HEADERS_PARSE_ERROR);
                }
            return jsonString;
        } catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_HEADERS_PARSE_ERROR,e);
        }
    }

}
