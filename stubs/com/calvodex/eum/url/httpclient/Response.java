// Stand-in for the maker's EUM library (com.calvodex.eum): the status and body of one HttpConnection5 call.
package com.calvodex.eum.url.httpclient;

public class Response {
	private final int statusCode;
	private final byte[] data;

	public Response(int statusCode, byte[] data) {
		this.statusCode = statusCode;
		this.data = data == null ? new byte[0] : data;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getData() {
		return data;
	}
}
