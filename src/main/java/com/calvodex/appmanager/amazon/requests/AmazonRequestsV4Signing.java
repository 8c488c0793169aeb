package com.calvodex.appmanager.amazon.requests;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Signs one AWS API request with Signature Version 4: builds the canonical request from the
 * method, path, query parameters, headers and payload, derives the signing key from the secret
 * key, date, region and service, and returns the headers to send (the given ones, x-amz-date,
 * x-amz-content-sha256 and Authorization).
 */
public class AmazonRequestsV4Signing {

	private static final String ALGORITHM = "AWS4-HMAC-SHA256";

	private final String accessKey;
	private final String secretAccessKey;
	private String region;
	private String serviceName;
	private String httpRequestMethodName = "GET";
	private String canonicalUri = "/";
	private SortedMap<String, String> queryParameters = new TreeMap<String, String>();
	private SortedMap<String, String> requestHeaders = new TreeMap<String, String>();
	private Object requestPayload;
	private Date requestDate;

	public AmazonRequestsV4Signing(String accessKey, String secretAccessKey) {
		this.accessKey = accessKey;
		this.secretAccessKey = secretAccessKey;
	}

	public AmazonRequestsV4Signing setRegion(String region) {
		this.region = region;
		return this;
	}

	public AmazonRequestsV4Signing setServiceName(String serviceName) {
		this.serviceName = serviceName;
		return this;
	}

	public AmazonRequestsV4Signing setHttpRequestMethodName(String httpRequestMethodName) {
		// A null or empty method keeps GET. Upper-casing matters because the method is signed
		// exactly as written.
		if (httpRequestMethodName != null && !httpRequestMethodName.isEmpty()) {
			this.httpRequestMethodName = httpRequestMethodName.toUpperCase();
		}
		return this;
	}

	public AmazonRequestsV4Signing setCanonicalUri(String canonicalUri) {
		// A null or empty URI keeps "/".
		if (canonicalUri != null && !canonicalUri.isEmpty()) {
			this.canonicalUri = canonicalUri;
		}
		return this;
	}

	public AmazonRequestsV4Signing setQueryParameters(SortedMap<String, String> queryParameters) {
		if (queryParameters != null) {
			// The map is held, not copied, so later changes by the caller change what gets signed.
			this.queryParameters = queryParameters;
		}
		return this;
	}

	public AmazonRequestsV4Signing setRequestHeaders(SortedMap<String, String> requestHeaders) {
		if (requestHeaders != null) {
			this.requestHeaders = requestHeaders;
		}
		return this;
	}

	public AmazonRequestsV4Signing setRequestPayload(Object requestPayload) {
		this.requestPayload = requestPayload;
		return this;
	}

	/** The signing time; the current time when not set. */
	public AmazonRequestsV4Signing setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
		return this;
	}

	/**
	 * The headers to send with the request: the request headers plus x-amz-date,
	 * x-amz-content-sha256 and Authorization. The map may be changed by the caller.
	 */
	public Map<String, String> getHeaders() throws Exception {
		// One instant feeds both x-amz-date and the scope date. Two separate clock reads could
		// land on different days around midnight, and the signature would then fail.
		Date now = requestDate != null ? requestDate : new Date();
		String amzDate = format("yyyyMMdd'T'HHmmss'Z'", now);
		String dateStamp = format("yyyyMMdd", now);
		// A null payload hashes the empty string. The same hash is signed and also sent as
		// x-amz-content-sha256.
		String payloadHash = hex(sha256(payloadAsString().getBytes(StandardCharsets.UTF_8)));

		TreeMap<String, String> headers = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : requestHeaders.entrySet()) {
			// SigV4 canonical headers use lower-case trimmed names and values with inner
			// whitespace collapsed. For example, "  a   b " becomes "a b". A null value becomes
			// empty.
			headers.put(e.getKey().toLowerCase().trim(), e.getValue() == null ? "" : e.getValue().trim().replaceAll("\\s+", " "));
		}
		// These two are put after the copy, so they replace caller headers of the same lower-case
		// name and are always signed.
		headers.put("x-amz-date", amzDate);
		headers.put("x-amz-content-sha256", payloadHash);

		StringBuilder canonicalHeaders = new StringBuilder();
		StringJoiner signedHeaders = new StringJoiner(";");
		// The TreeMap keeps the names sorted, as SigV4 requires. canonicalHeaders and
		// signedHeaders come from the same loop, so they always list the same headers.
		for (Map.Entry<String, String> e : headers.entrySet()) {
			canonicalHeaders.append(e.getKey()).append(':').append(e.getValue()).append('\n');
			signedHeaders.add(e.getKey());
		}

		// Each canonical header line already ends in '\n'. The added "\n" gives the blank line the
		// canonical request needs before the signed header list.
		String canonicalRequest = httpRequestMethodName + "\n" + getCanonicalPath() + "\n" + getCanonicalQueryString() + "\n"
				+ canonicalHeaders + "\n" + signedHeaders + "\n" + payloadHash;

		String scope = dateStamp + "/" + region + "/" + serviceName + "/aws4_request";
		String stringToSign = ALGORITHM + "\n" + amzDate + "\n" + scope + "\n"
				+ hex(sha256(canonicalRequest.getBytes(StandardCharsets.UTF_8)));

		// The key chain must run in this order: date, region, service, "aws4_request". A different
		// region or service here than in the scope invalidates the signature.
		byte[] kDate = hmac(("AWS4" + secretAccessKey).getBytes(StandardCharsets.UTF_8), dateStamp);
		byte[] kRegion = hmac(kDate, region);
		byte[] kService = hmac(kRegion, serviceName);
		byte[] kSigning = hmac(kService, "aws4_request");
		String signature = hex(hmac(kSigning, stringToSign));

		// The lookup is case-insensitive, so a caller header such as "X-Amz-Date" is overwritten
		// by the signed value instead of being sent twice.
		TreeMap<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		result.putAll(requestHeaders);
		result.put("x-amz-date", amzDate);
		result.put("x-amz-content-sha256", payloadHash);
		result.put("Authorization", ALGORITHM + " Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + signedHeaders
				+ ", Signature=" + signature);
		return result;
	}

	private String payloadAsString() {
		if (requestPayload == null) {
			return "";
		}
		if (requestPayload instanceof JSONObject) {
			return requestPayload.toString();
		}
		return String.valueOf(requestPayload);
	}

	/** Each path segment URI-encoded; encoded twice for every service but S3, as SigV4 asks. */
	private String getCanonicalPath() {
		// A path without a leading slash gets one. split with -1 keeps empty segments, so "/a/"
		// keeps its trailing slash.
		String path = canonicalUri.startsWith("/") ? canonicalUri : "/" + canonicalUri;
		// Example: for "/my bucket", S3 signs "/my%20bucket" while other services sign
		// "/my%2520bucket".
		boolean twice = !"s3".equalsIgnoreCase(serviceName);
		StringBuilder sb = new StringBuilder();
		String[] segments = path.split("/", -1);
		for (int i = 1; i < segments.length; i++) {
			String segment = uriEncode(segments[i]);
			sb.append('/').append(twice ? uriEncode(segment) : segment);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	private String getCanonicalQueryString() {
		TreeMap<String, String> encoded = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : queryParameters.entrySet()) {
			// Names and values are encoded before sorting because SigV4 orders parameters by their
			// encoded names. A null value gives "name=".
			encoded.put(uriEncode(e.getKey()), uriEncode(e.getValue() == null ? "" : e.getValue()));
		}
		StringJoiner query = new StringJoiner("&");
		for (Map.Entry<String, String> e : encoded.entrySet()) {
			query.add(e.getKey() + "=" + e.getValue());
		}
		return query.toString();
	}

	/** RFC 3986 encoding: unreserved characters stay, everything else is %XX. */
	static String uriEncode(String value) {
		try {
			// URLEncoder does form encoding. A literal '+' has already become %2B, so only spaces
			// turn into %20. Example: "a b*~" becomes "a%20b%2A~".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (Exception e) {
			return value;
		}
	}

	private static String format(String pattern, Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. SigV4
		// times are in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

	private static byte[] sha256(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}

	private static byte[] hmac(byte[] key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// SigV4 expects lower-case hex with two digits per byte.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
