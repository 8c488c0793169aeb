// Stand-in for the maker's EUM library (com.calvodex.eum): what one HTTP request measured (code, body, headers, time, error).
package com.calvodex.eum.url.httpclient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class HTTPResponse {
	int responseCode = -1;
	byte[] data;
	Properties headerList = new Properties();
	String responseHeaders = "";
	String error;
	int errorCode;
	String errorMsg = "";
	long responsetime;
	long firstbytetime = -1;
	java.util.List<Cookie> cookies = new java.util.ArrayList<Cookie>();

	/** HTTP status, or -1 when no response came back (see getErrorCode). */
	public int getResponseCode() {
		return responseCode;
	}

	/** The body as text, or null when there was no response. */
	public String getResponse() {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public byte[] getData() {
		return data;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data == null ? new byte[0] : data);
	}

	public Properties getHeaderList() {
		return headerList;
	}

	/** The response headers, one "Name: value" a line. */
	public String getResponseHeaders() {
		return responseHeaders;
	}

	/** The resource key of the failure ("eum.dc.errorcode.NNNN"), or null. */
	public String getError() {
		return error;
	}

	/** The EUM error code of the failure, 0 when the request got a response. */
	public int getErrorCode() {
		return errorCode;
	}

	/** The message of the exception that ended the request (its innermost cause), "" when there was none. */
	public String getErrorMsg() {
		return errorMsg;
	}

	/** Milliseconds from sending the request to the end of the body. */
	public long getResponsetime() {
		return responsetime;
	}

	/** Milliseconds from sending the request to the arrival of the response headers, -1 without a response. */
	public long getFirstbytetime() {
		return firstbytetime;
	}

	public java.util.List<Cookie> getCookies() {
		return cookies;
	}
}
