package com.adventnet.me.opmanager.service.tpiservice.model.oauth;

/**
 * An OAuth provider registration: client, endpoints, redirect URL and scopes.
 */
public class TPIOAuthDetails {

    private String clientID;
    private String clientSecret;
    private String authenticationUrl;
    private String tokenUrl;
    private String redirectUrl;
    private String scopes;

    /**
     * Every value is fixed here and there are no setters, so a changed registration needs a new
     * instance. Scopes is one string kept exactly as passed, not split.
     */
    public TPIOAuthDetails(String clientID, String clientSecret, String authenticationUrl, String tokenUrl, String redirectUrl, String scopes) {
        this.clientID = clientID;
        this.clientSecret = clientSecret;
        this.authenticationUrl = authenticationUrl;
        this.tokenUrl = tokenUrl;
        this.redirectUrl = redirectUrl;
        this.scopes = scopes;
    }

    public String getClientID() {
        return clientID;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAuthenticationUrl() {
        return authenticationUrl;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScopes() {
        return scopes;
    }
}
