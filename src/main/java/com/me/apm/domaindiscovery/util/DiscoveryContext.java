package com.me.apm.domaindiscovery.util;

/**
 * What a domain-discovery method works on: the host (name or IP), its scheme and port, the root
 * domain, whether the anchor is an IP address, and the time each method may take.
 */
public class DiscoveryContext {

    private String host;
    private String scheme;
    private int port;
    private String rootDomain;
    /**
     * True when the anchor host is an IP address rather than a name.
     */
    private boolean ipAnchor;
    /**
     * Seconds each discovery method may take. Nothing here bounds it, and it stays 0 until set.
     */
    private int methodTimeoutSeconds;

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getRootDomain() { return rootDomain; }
    public void setRootDomain(String rootDomain) { this.rootDomain = rootDomain; }
    public boolean isIpAnchor() { return ipAnchor; }
    public void setIpAnchor(boolean ipAnchor) { this.ipAnchor = ipAnchor; }
    public int getMethodTimeoutSeconds() { return methodTimeoutSeconds; }
    public void setMethodTimeoutSeconds(int methodTimeoutSeconds) { this.methodTimeoutSeconds = methodTimeoutSeconds; }
}
