package com.adventnet.appmanager.util;

/**
 * The parameters of one HTTP request between the servers of an enterprise setup, sent through
 * EnterpriseUtil.performEERequest. Without host and port the admin server is used; the timeout is
 * in seconds; with failover the request is tried again on the failover server.
 */
public class EEAPIRequest {

	private String url;
	private String host;
	private int port;
	/**
	 * The default method is POST.
	 */
	private String method = "POST";
	/**
	 * The default content type is application/json.
	 */
	private String contentType = "application/json";
	private Object payload;
	/**
	 * The timeout is in seconds and defaults to 60.
	 */
	private int timeout = 60;
	/**
	 * Failover stays off unless it is set.
	 */
	private boolean failover;
	private String serverId;
	private String syncKey;
	/**
	 * This is 0 until it is set.
	 */
	private int requestType;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean isFailover() {
		return failover;
	}

	public void setFailover(boolean failover) {
		this.failover = failover;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getSyncKey() {
		return syncKey;
	}

	public void setSyncKey(String syncKey) {
		this.syncKey = syncKey;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
}
