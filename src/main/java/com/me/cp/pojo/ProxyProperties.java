package com.me.cp.pojo;

/**
 * The proxy the PAM client goes through, when enabled.
 */
public class ProxyProperties {

    private boolean enabled;
    private String proxy_host;
    /**
     * Primitive, so it reads 0 until set. The constructor sets only enabled, and host, user name
     * and password start null.
     */
    private int proxy_port;
    private String proxy_username;
    private String proxy_password;

    public ProxyProperties(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String getProxy_host() { return proxy_host; }
    public void setProxy_host(String proxy_host) { this.proxy_host = proxy_host; }
    public int getProxy_port() { return proxy_port; }
    public void setProxy_port(int proxy_port) { this.proxy_port = proxy_port; }
    public String getProxy_username() { return proxy_username; }
    public void setProxy_username(String proxy_username) { this.proxy_username = proxy_username; }
    public String getProxy_password() { return proxy_password; }
    public void setProxy_password(String proxy_password) { this.proxy_password = proxy_password; }
}
