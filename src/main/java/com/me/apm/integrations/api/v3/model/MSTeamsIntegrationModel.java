package com.me.apm.integrations.api.v3.model;

import java.util.List;

/**
 * The Microsoft Teams integration: the OAuth provider it signs in with, its tenant, its mode and,
 * in PREDEFINED mode, the channels actions may post to.
 */
public class MSTeamsIntegrationModel {

    private long productID;
    /**
     * A Long, unlike productID, so a provider that was never given stays null rather than 0.
     */
    private Long providerId;
    private String displayName;
    private String tenantId;
    private String clientId;
    private String clientSecret;
    private String redirectUri;
    private String scope;
    private String authCode;
    private String integrationMode;
    /**
     * A primitive long: reads 0 when never set.
     */
    private long tokenExpiry;
    /**
     * Null until set. The setter keeps the caller's list itself, so later changes to that list
     * show here too.
     */
    private List<MSTeamsChannelModel> predefinedChannels;

    public long getProductID() { return productID; }
    public void setProductID(long productID) { this.productID = productID; }
    public Long getProviderId() { return providerId; }
    public void setProviderId(Long providerId) { this.providerId = providerId; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public String getClientSecret() { return clientSecret; }
    public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
    public String getRedirectUri() { return redirectUri; }
    public void setRedirectUri(String redirectUri) { this.redirectUri = redirectUri; }
    public String getScope() { return scope; }
    public void setScope(String scope) { this.scope = scope; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public String getIntegrationMode() { return integrationMode; }
    public void setIntegrationMode(String integrationMode) { this.integrationMode = integrationMode; }
    public long getTokenExpiry() { return tokenExpiry; }
    public void setTokenExpiry(long tokenExpiry) { this.tokenExpiry = tokenExpiry; }
    public List<MSTeamsChannelModel> getPredefinedChannels() { return predefinedChannels; }
    public void setPredefinedChannels(List<MSTeamsChannelModel> predefinedChannels) { this.predefinedChannels = predefinedChannels; }
}
