package com.calvodex.appmanager.oraclecloud.beans;

/**
 * One OCI API request to send: the bean class of its answer, host, path, method, body, signer and proxy settings.
 */
public class RequestInfo {

    private String className;
    private String hostname;
    private java.util.Map<String, java.util.Properties> proxyChecks;
    private Object requestBody;
    private String requestType;
    private com.calvodex.appmanager.oraclecloud.utils.RequestSigner signer;
    private String urlPath;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public java.util.Map<String, java.util.Properties> getProxyChecks() {
        return proxyChecks;
    }

    public void setProxyChecks(java.util.Map<String, java.util.Properties> proxyChecks) {
        this.proxyChecks = proxyChecks;
    }

    public Object getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(Object requestBody) {
        this.requestBody = requestBody;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public com.calvodex.appmanager.oraclecloud.utils.RequestSigner getSigner() {
        return signer;
    }

    public void setSigner(com.calvodex.appmanager.oraclecloud.utils.RequestSigner signer) {
        this.signer = signer;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
}
