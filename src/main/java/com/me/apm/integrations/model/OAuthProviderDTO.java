/*
 * Carries one OAuth provider's data between layers as plain get/set pairs with no validation or
 * conversion. Most field names match columns in the OAuth provider column list of the constants
 * class, while scope, the formatted expiry and usedByCount have no column of their own there.
 * Tokens are held exactly as they are set, and nothing in this class encrypts or decrypts them.
 */
package com.me.apm.integrations.model;

public class OAuthProviderDTO {

    /**
     * A primitive long, so it reads 0 until set; an unset id and a stored 0 look the same.
     */
    private long providerId;

    private String status;

    private String providerName;

    private String refreshToken;

    private String authorizedRequestParams;

    private String scope;

    /**
     * Holds whatever string the setter receives; no expiry check is made against the expiry
     * fields.
     */
    private String accessToken;

    /**
     * Kept apart from the raw expiry below and never derived from it, so the two only agree if
     * callers set both.
     */
    private String accessTokenExpiryFormatted;

    private String grantType;

    /**
     * Stored as a String, not as a number or date, so this class does no parsing or range check on
     * it.
     */
    private String accessTokenExpiry;

    private String authorizedRequestMethod;
    
    /**
     * A boxed Integer, unlike the id, so null here can mean the count was never filled in.
     */
    private Integer usedByCount;

    public long getProviderId() {
        return providerId;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAuthorizedRequestParams() {
        return authorizedRequestParams;
    }

    public void setAuthorizedRequestParams(String authorizedRequestParams) {
        this.authorizedRequestParams = authorizedRequestParams;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessTokenExpiryFormatted() {
        return accessTokenExpiryFormatted;
    }

    public void setAccessTokenExpiryFormatted(String accessTokenExpiryFormatted) {
        this.accessTokenExpiryFormatted = accessTokenExpiryFormatted;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getAccessTokenExpiry() {
        return accessTokenExpiry;
    }

    public void setAccessTokenExpiry(String accessTokenExpiry) {
        this.accessTokenExpiry = accessTokenExpiry;
    }

    public String getAuthorizedRequestMethod() {
        return authorizedRequestMethod;
    }

    public void setAuthorizedRequestMethod(String authorizedRequestMethod) {
        this.authorizedRequestMethod = authorizedRequestMethod;
    }

    public Integer getUsedByCount() {
        return usedByCount;
    }

    public void setUsedByCount(Integer usedByCount) {
        this.usedByCount = usedByCount;
    }
}
