// Stand-in for the maker's EUM library (com.calvodex.eum): a name/value pair for HTTP headers and form fields.
package com.calvodex.eum.url.httpclient;

public class NVPair {
	private final String name;
	private final String value;

	public NVPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
