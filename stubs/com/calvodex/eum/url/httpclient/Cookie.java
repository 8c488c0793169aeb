// Stand-in for the maker's EUM library (com.calvodex.eum): an HTTP cookie received from or sent to a monitored site.
package com.calvodex.eum.url.httpclient;

public class Cookie {
	private final String name;
	private final String value;
	private final String domain;
	private final String path;

	public Cookie(String name, String value, String domain, String path) {
		this.name = name;
		this.value = value;
		this.domain = domain;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDomain() {
		return domain;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return name + "=" + value + "; domain=" + domain + "; path=" + path;
	}
}
