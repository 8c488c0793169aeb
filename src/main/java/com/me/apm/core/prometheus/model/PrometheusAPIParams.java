package com.me.apm.core.prometheus.model;

/**
 * How a Prometheus server's HTTP API is reached: protocol, host, port, path and the
 * authentication (none, basic user/password, service-account token, or a custom payload).
 */
public class PrometheusAPIParams {

    private String protocol;
    private String host;
    /**
     * Primitive, so an unset port reads as 0 rather than null, and callers cannot tell "not given"
     * from port 0.
     */
    private int port;
    private String url;
    /**
     * Defaults to false. The credential fields below are stored independently of authMode, and
     * nothing here clears them when the mode changes.
     */
    private boolean authEnabled;
    private String authMode;
    private String userName;
    private String password;
    private String saToken;
    private String authPayload;

    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isAuthEnabled() { return authEnabled; }
    public void setAuthEnabled(boolean authEnabled) { this.authEnabled = authEnabled; }
    public String getAuthMode() { return authMode; }
    public void setAuthMode(String authMode) { this.authMode = authMode; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getSaToken() { return saToken; }
    public void setSaToken(String saToken) { this.saToken = saToken; }
    public String getAuthPayload() { return authPayload; }
    public void setAuthPayload(String authPayload) { this.authPayload = authPayload; }
}
