package com.me.apm.tools.apiparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Model representing a parsed API request.
 */
public class APIRequestDefinition {

    public static final String RESPONSE_TEXT = "Text";
    public static final String RESPONSE_JSON = "JSON";
    public static final String RESPONSE_XML = "XML";

    private static final Set<String> SUPPORTED_METHODS =
            new LinkedHashSet<>(Arrays.asList("GET", "POST", "PUT", "DELETE"));

    /**
     * Every String field starts as "" and its setter maps null to "", so getters other than
     * getPassword never return null.
     */
    private String displayName = "";
    private String url = "";
    private String method = "";
    private String originalMethod = "";
    private String payload = "";
    private String payloadType = "";
    /**
     * A blank response type falls back to "Text" instead of being stored.
     */
    private String responseType = RESPONSE_TEXT;
    private String userName = "";
    /**
     * Left null until set, so getPassword maps null to "" on read.
     */
    private String password;
    private final List<String[]> headers = new ArrayList<>();
    private boolean sampleValuesUsed;

    private final Set<String> importNotes = new LinkedHashSet<>();

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = StringUtils.defaultString(displayName);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = StringUtils.defaultString(url).trim();
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		// Keeps the uppercased method even when unsupported. For example, "patch" is stored as
		// "PATCH" here while method becomes "".
		this.originalMethod = StringUtils.defaultString(method).trim().toUpperCase();
        this.method = normalizeMethod(method);
	}

	/**
	 * Normalizes an HTTP method string to a supported method or empty if unsupported.
	 */
	public static String normalizeMethod(String method) {
		String normalized = StringUtils.defaultString(method).trim().toUpperCase();
		// Anything outside GET, POST, PUT and DELETE gives "". That empty value is what
		// isMethodSupported tests.
		return SUPPORTED_METHODS.contains(normalized) ? normalized : "";
	}

	/**
	 * Returns the original method as specified in the request (uppercase).
	 */
	public String getOriginalMethod() {
		return originalMethod;
	}

	/**
	 * @return true if the HTTP method is supported by the system
	 */
	public boolean isMethodSupported() {
		return !method.isEmpty();
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = StringUtils.defaultString(payload);
	}

	public String getPayloadType() {
		return payloadType;
	}

	public void setPayloadType(String payloadType) {
		this.payloadType = StringUtils.defaultString(payloadType);
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = StringUtils.isBlank(responseType) ? RESPONSE_TEXT : responseType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = StringUtils.defaultString(userName);
	}

	public String getPassword() {
		return StringUtils.defaultString(password);
	}

	public void setPassword(String password) {
		this.password = StringUtils.defaultString(password);
	}

	/**
	 * Returns true if basic authentication is configured (both username and password present).
	 */
	public boolean hasBasicAuth() {
		// Whitespace-only credentials count as absent, so no auth fields are written for them.
		return StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(password);
	}

	/**
	 * Returns true if this request was marked as using sample/placeholder values.
	 */
	public boolean hasSampleValues() {
		return sampleValuesUsed;
	}

	/**
	 * Marks this request as using sample/placeholder values.
	 */
	public void markSampleValuesUsed() {
		this.sampleValuesUsed = true;
	}

	public List<String[]> getHeaders() {
		// Returns the live list, so changes made by callers affect this request.
		return headers;
	}

	/**
	 * Adds a header to the request. Skips headers with blank names.
	 *
	 * @param name header name
	 * @param value header value
	 */
	public void addHeader(String name, String value) {
		if (StringUtils.isNotBlank(name)) {
			// The name is trimmed but the value is kept as given. Duplicate names are allowed.
			headers.add(new String[] { name.trim(), StringUtils.defaultString(value) });
		}
	}

	/**
	 * Returns the value of the first header matching the given name (case-insensitive), or null if not found.
	 */
	public String getHeader(String name) {
		for (String[] header : headers) {
			// Header names are never null because addHeader skips blank names. A null argument
			// never matches, so this returns null.
			if (header[0].equalsIgnoreCase(name)) {
				return header[1];
			}
		}
		return null;
	}

	/**
	 * Removes all headers matching the given name (case-insensitive).
	 */
	public void removeHeader(String name) {
		// Walks backwards so removing an item does not shift the indexes still to be visited.
		for (int i = headers.size() - 1; i >= 0; i--) {
			if (headers.get(i)[0].equalsIgnoreCase(name)) {
				headers.remove(i);
			}
		}
	}

	/**
	 * Adds a trimmed import note; blank notes are ignored.
	 */
	public void addImportNote(String note) {
		if (StringUtils.isNotBlank(note)) {
			// Held in a LinkedHashSet, so duplicate notes are dropped and insertion order is kept.
			importNotes.add(note.trim());
		}
	}

	/** Returns the import notes added for this request. */
	public Set<String> getImportNotes() {
		return importNotes;
	}

	@Override
	public String toString() {
		// The password and the header values are left out. Only the header count is printed.
		return "APIRequestDefinition{displayName='" + displayName + '\'' + ", method='" + method + '\'' + ", originalMethod='" + originalMethod + '\'' + ", url='" + url + '\'' + ", payloadType='" + payloadType + '\'' + ", responseType='" + responseType + '\'' + ", headers=" + headers.size() + ", basicAuth=" + hasBasicAuth() + ", sampleValues=" + sampleValuesUsed + ", importNotes=" + importNotes + '}';
	}
}
