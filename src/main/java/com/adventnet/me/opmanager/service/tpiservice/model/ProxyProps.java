package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The proxy that integrations reach their products through, and the hosts reached directly.
 */
public class ProxyProps {

    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    /**
     * Starts empty, so by default no host is reached directly.
     */
    private List<String> excludedHosts = new ArrayList<>();

    public ProxyProps(String proxyHost, int proxyPort, String proxyUser, String proxyPassword) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public List<String> getExcludedHosts() {
        // Returns the live list; changes to it change these props.
        return excludedHosts;
    }

    public void setExcludedHosts(List<String> excludedHosts) {
        // The list is stored as given, not copied, and a null replaces the empty default.
        this.excludedHosts = excludedHosts;
    }
}
