package com.calvodex.appmanager.oraclecloud.utils;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Signs Oracle Cloud Infrastructure API requests with the API signing key of a user (HTTP
 * signatures, rsa-sha256): keyId is "tenancyOCID/userOCID/fingerprint"; GET, HEAD and DELETE
 * sign date, (request-target) and host; POST and PUT also sign content-length, content-type and
 * x-content-sha256. The headers are set on the request, which the caller then sends.
 */
public class RequestSigner {

	/**
	 * The signing string uses these names in list order, and the Authorization header lists them
	 * in the same order. Both must match, so reordering either list changes every signature.
	 */
	private static final List<String> BASIC_HEADERS = Arrays.asList("date", "(request-target)", "host");
	private static final List<String> BODY_HEADERS = Arrays.asList("date", "(request-target)", "host", "content-length",
			"content-type", "x-content-sha256");

	/**
	 * Goes verbatim into keyId.
	 */
	private final String apiKey;
	private final PrivateKey privateKey;

	public RequestSigner(String apiKey, PrivateKey privateKey) {
		this.apiKey = apiKey;
		this.privateKey = privateKey;
	}

	/**
	 * Mutates the request: it adds date, host and body headers only when missing, may replace the
	 * entity, then sets Authorization. It must run after the URI and entity are final. Changing a
	 * signed header afterwards voids the signature.
	 */
	public void signRequest(HttpRequestBase request) throws Exception {
		// Lowercased because (request-target) is signed with the lowercase method. POST, PUT and
		// PATCH all count as having a body.
		String method = request.getMethod().toLowerCase(Locale.ROOT);
		boolean withBody = "post".equals(method) || "put".equals(method) || "patch".equals(method);
		URI uri = request.getURI();

		if (request.getFirstHeader("date") == null) {
			// Locale.US keeps the day and month names in English under any default locale.
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			request.setHeader("date", format.format(new Date()));
		}
		if (request.getFirstHeader("host") == null && uri.getHost() != null) {
			// The port is added only when the URI states one, e.g. "host:8443". Without a host in
			// the URI, no header is set and the value signs as empty.
			request.setHeader("host", uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
		}
		if (withBody) {
			// Stays empty when there is no entity, so content-length is 0 and the hash is of zero
			// bytes.
			byte[] body = new byte[0];
			if (request instanceof HttpEntityEnclosingRequestBase) {
				HttpEntityEnclosingRequestBase entityRequest = (HttpEntityEnclosingRequestBase) request;
				HttpEntity entity = entityRequest.getEntity();
				if (entity != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Reads the whole body into memory.
					entity.writeTo(out);
					body = out.toByteArray();
					// the stream may be read once only: put back a repeatable copy
					entityRequest.setEntity(new ByteArrayEntity(body));
				}
			}
			if (request.getFirstHeader("content-type") == null) {
				request.setHeader("content-type", "application/json");
			}
			// Always overwritten with the real byte count, so it matches the bytes that were
			// hashed.
			request.setHeader("content-length", String.valueOf(body.length));
			request.setHeader("x-content-sha256",
					Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body)));
		}

		List<String> signedHeaders = withBody ? BODY_HEADERS : BASIC_HEADERS;
		StringBuilder signingString = new StringBuilder();
		for (String name : signedHeaders) {
			if (signingString.length() > 0) {
				signingString.append('\n');
			}
			if ("(request-target)".equals(name)) {
				// Raw, still percent-encoded path and query, so they match what goes on the wire.
				// An empty path signs as "/".
				String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
				if (uri.getRawQuery() != null) {
					path += "?" + uri.getRawQuery();
				}
				signingString.append(name).append(": ").append(method).append(' ').append(path);
			} else {
				Header header = request.getFirstHeader(name);
				// A missing header signs as "name: " with an empty value.
				signingString.append(name).append(": ").append(header == null ? "" : header.getValue());
			}
		}

		Signature rsa = Signature.getInstance("SHA256withRSA");
		rsa.initSign(privateKey);
		rsa.update(signingString.toString().getBytes(StandardCharsets.UTF_8));
		String signature = Base64.getEncoder().encodeToString(rsa.sign());

		// The headers list is space-separated, in the same order as the signing string.
		request.setHeader("Authorization", "Signature version=\"1\",keyId=\"" + apiKey + "\",algorithm=\"rsa-sha256\",headers=\""
				+ String.join(" ", signedHeaders) + "\",signature=\"" + signature + "\"");
	}
}
