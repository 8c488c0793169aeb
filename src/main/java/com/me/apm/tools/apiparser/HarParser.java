/*
 * Reads a HAR capture, a JSON document whose log.entries array holds recorded browser requests,
 * and turns suitable entries into APIRequestDefinition objects. parseRequests sorts the entries by
 * start time, then keeps only those that isCandidate accepts and reserveStep allows. It skips
 * non-HTTP URLs, overlong URLs, tracker hosts and static assets. convertEntry fills in the name,
 * URL, method and response type, then copyHeaders and copyPayload add headers, credentials and the
 * body. Skipped or failing entries are reported through skipEntry, and the loop continues with the
 * next entry.
 */
package com.me.apm.tools.apiparser;

import com.adventnet.appmanager.logging.AMLog;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;

public class HarParser extends RestAPIImportParser {
	/**
	 * Caps the Base64 characters kept before decoding, so at most 16384 / 4 * 3 = 12288 bytes of a
	 * response body are decoded for sampling.
	 */
	private static final int MAX_BASE64_SAMPLE_CHARS = 16384;
	/**
	 * Matched against the lower-cased extension of the URL path, so "/app/Main.JS" counts as a
	 * static asset.
	 */
	private static final Set<String> STATIC_ASSET_EXTENSIONS = new HashSet<>(Arrays.asList(
			"css", "js", "mjs", "map", "png", "jpg", "jpeg", "gif", "svg", "ico",
			"bmp", "webp", "avif", "tif", "tiff", "woff", "woff2", "ttf", "otf",
			"eot", "mp3", "mp4", "m4a", "webm", "ogg", "wav", "avi", "mov", "flv", "swf"));
	/**
	 * Compared with startsWith against the lower-cased response MIME type, so "text/css;
	 * charset=utf-8" also matches "text/css".
	 */
	private static final String[] STATIC_ASSET_MIME_PREFIXES = {
			"image/", "font/", "audio/", "video/", "text/css", "text/javascript",
			"application/javascript", "application/x-javascript", "application/font",
			"application/x-font"};
	private static final String[] TRACKER_DOMAINS = {
			"google-analytics.com", "analytics.google.com", "googletagmanager.com",
			"doubleclick.net", "googlesyndication.com", "googleadservices.com",
			"amazon-adsystem.com", "facebook.net", "adnxs.com", "adform.net",
			"hotjar.com", "clarity.ms", "segment.io", "segment.com", "mixpanel.com",
			"nr-data.net", "sentry.io"};
	/**
	 * Names are compared trimmed and lower-cased; isBrowserManagedHeader also drops any name
	 * starting with ":" or "sec-".
	 */
	private static final Set<String> BROWSER_MANAGED_HEADERS = new HashSet<>(Arrays.asList(
			"cookie", "content-length", "host", "origin", "referer", "connection",
			"accept-encoding", "accept-language", "cache-control", "pragma",
			"upgrade-insecure-requests", "user-agent", "priority", "te", "dnt",
			"if-none-match", "if-modified-since"));
	// Session/CSRF token headers; copying one adds a "csrf" import note.
	private static final Set<String> SESSION_TOKEN_HEADERS = new HashSet<>(Arrays.asList(
			"x-csrf-token", "x-xsrf-token", "x-csrftoken", "csrf-token", "requestverificationtoken",
			"__requestverificationtoken", "x-requested-by"));

	public HarParser() {
		super(RestAPIImportParser.ImportFileType.HAR);
		// The string limit is clamped to Integer.MAX_VALUE before the cast so the long never
		// overflows int.
		setMaxFileBytes(60_000_000L);
		setMaxStringLength((int) Math.min(Integer.MAX_VALUE, 60_000_000L));
	}

	@Override
	protected List<APIRequestDefinition> parseRequests(File file) throws APIImportException {
		JsonNode root;
		// Read failures are rewrapped with the malformedHar message key, keeping the original as
		// the cause.
		try { root = readJsonTree(file); } catch (APIImportException ex) { throw new APIImportException("am.webclient.api.import.error.malformedHar", ex); }
		JsonNode entries = root.path("log").path("entries");
		// path() yields a missing node rather than null, so a document without log.entries ends up
		// here as notHar.
		if (!entries.isArray()) { throw new APIImportException("am.webclient.api.import.error.notHar"); }
		List<TimedEntry> timedEntries = new ArrayList<>();
		for (JsonNode entry : entries) { timedEntries.add(new TimedEntry(getStartTime(entry), entry)); }
		// Entries without a parsable time sort last, and two such entries compare equal. Because
		// Collections.sort is stable, those entries keep their file order.
		Collections.sort(timedEntries, new Comparator<TimedEntry>() {
			@Override
			public int compare(TimedEntry first, TimedEntry second) {
				OffsetDateTime firstStart = first.startTime, secondStart = second.startTime;
				if (firstStart == null || secondStart == null) { return firstStart == secondStart ? 0 : (firstStart == null ? 1 : -1); }
				return firstStart.compareTo(secondStart);
			}
		});
		List<APIRequestDefinition> requests = new ArrayList<>();
		for (TimedEntry timedEntry : timedEntries) {
			JsonNode entry = timedEntry.entry;
			// isCandidate runs first, so filtered entries never reach reserveStep, which receives
			// the number of definitions built so far.
			if (!isCandidate(entry) || !reserveStep(requests.size())) { continue; }
			try {
				requests.add(convertEntry(entry));
			}
			catch (Exception ex) {
				// A failing entry only adds a skip message with the exception's simple class name;
				// the remaining entries are still converted.
				String url = entry.path("request").path("url").asText("");
				skipEntry("unreadable entry " + getLoggableUrl(url) + " : " + ex.getClass().getSimpleName());
				AMLog.debug("HarParser :: parseRequests() :: unable to convert entry", ex);
			}
		}
		return requests;
	}

	private static final class TimedEntry {
		private final OffsetDateTime startTime;
		private final JsonNode entry;
		private TimedEntry(OffsetDateTime startTime, JsonNode entry) { this.startTime = startTime; this.entry = entry; }
	}

	/**
	 * A missing or unparsable startedDateTime gives null instead of failing, which puts the entry
	 * at the end of the sort.
	 */
	private static OffsetDateTime getStartTime(JsonNode entry) {
		try {
			String startedDateTime = entry.path("startedDateTime").asText("");
			return startedDateTime.isEmpty() ? null : OffsetDateTime.parse(startedDateTime);
		}
		catch (Exception ignored) { return null; }
	}

	private boolean isCandidate(JsonNode entry) {
		JsonNode request = entry.path("request");
		String url = request.path("url").asText("");
		if (StringUtils.isBlank(url)) { skipEntry("entry without request URL"); return false; }
		if (!hasHttpScheme(url)) { skipEntry("non-HTTP entry " + StringUtils.abbreviate(getLoggableUrl(url), 100)); return false; }
		if (!isUrlWithinLimit(url)) { skipEntry("URL longer than " + getMaxUrlLength() + " characters"); return false; }
		// parseUrl may return null, and then only the response MIME type can mark the entry as
		// noise.
		String noiseReason = getNoiseReason(parseUrl(url), getResponseMimeType(entry.path("response")));
		if (noiseReason != null) { skipEntry(noiseReason + " " + getLoggableUrl(url)); return false; }
		return true;
	}

	private APIRequestDefinition convertEntry(JsonNode entry) {
		JsonNode request = entry.path("request"), response = entry.path("response");
		String url = request.path("url").asText("");
		URL parsedUrl = parseUrl(url);
		APIRequestDefinition definition = new APIRequestDefinition();
		definition.setDisplayName(getLastPathSegment(parsedUrl, url));
		definition.setUrl(url);
		definition.setMethod(request.path("method").asText(""));
		definition.setResponseType(resolveResponseType(getResponseMimeType(response), getResponseSample(response.path("content"))));
		copyHeaders(request.path("headers"), definition);
		copyPayload(request.path("postData"), definition);
		return definition;
	}

	/**
	 * A malformed URL yields null; callers fall back to the raw string or skip URL-based checks.
	 */
	private static URL parseUrl(String url) {
		try { return new URL(url); } catch (Exception ignored) { return null; }
	}

	private static String getLastPathSegment(URL parsedUrl, String url) {
		// Without a parsed URL, the query and fragment are cut off by regex: "/api/users?id=1#x"
		// gives "users". A trailing slash gives an empty name.
		String path = parsedUrl != null ? StringUtils.defaultString(parsedUrl.getPath()) : url.replaceFirst("[?#].*$", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private String getNoiseReason(URL parsedUrl, String responseMimeType) {
		// Host and extension reasons are checked before the MIME type, so a tracker serving images
		// is reported as "tracker host".
		String reason = parsedUrl == null ? null : getUrlNoiseReason(parsedUrl);
		if (reason != null) { return reason; }
		String mimeType = StringUtils.defaultString(responseMimeType).toLowerCase();
		for (String prefix : STATIC_ASSET_MIME_PREFIXES) { if (mimeType.startsWith(prefix)) { return "static asset " + prefix; } }
		return null;
	}

	private String getUrlNoiseReason(URL parsedUrl) {
		String host = StringUtils.defaultString(parsedUrl.getHost()).toLowerCase();
		for (String domain : TRACKER_DOMAINS) { if (host.equals(domain) || host.endsWith("." + domain)) { return "tracker host"; } }
		String extension = FilenameUtils.getExtension(StringUtils.defaultString(parsedUrl.getPath())).toLowerCase();
		return STATIC_ASSET_EXTENSIONS.contains(extension) ? "static asset ." + extension : null;
	}

	/**
	 * Prefers content.mimeType, then the first Content-Type response header matched
	 * case-insensitively, and otherwise returns "".
	 */
	private String getResponseMimeType(JsonNode response) {
		String mimeType = response.path("content").path("mimeType").asText("");
		if (StringUtils.isNotBlank(mimeType)) { return mimeType; }
		for (JsonNode header : response.path("headers")) {
			if ("Content-Type".equalsIgnoreCase(header.path("name").asText(""))) { return header.path("value").asText(""); }
		}
		return "";
	}

	private String getResponseSample(JsonNode content) {
		String text = content.path("text").asText("");
		// Text that is not Base64 is returned whole. Base64 text is decoded only from its bounded
		// prefix, and invalid input yields "".
		if (!"base64".equalsIgnoreCase(content.path("encoding").asText(""))) { return text; }
		try { return new String(Base64.getDecoder().decode(getBase64Prefix(text)), StandardCharsets.UTF_8); }
		catch (IllegalArgumentException ignored) { return ""; }
	}

	// Takes a bounded, padding-free prefix (URL-safe chars mapped to standard) cut to whole 4-char groups.
	private static String getBase64Prefix(String text) {
		StringBuilder sample = new StringBuilder(Math.min(text.length(), MAX_BASE64_SAMPLE_CHARS));
		// Characters other than alphanumerics, '+', '/', '-' and '_', such as line breaks, are
		// skipped without ending the scan. The first '=' stops it.
		for (int i = 0; i < text.length() && sample.length() < MAX_BASE64_SAMPLE_CHARS; i++) {
			char c = text.charAt(i);
			if (c == '=') { break; }
			if (c == '-') { sample.append('+'); }
			else if (c == '_') { sample.append('/'); }
			else if (isStandardBase64Character(c)) { sample.append(c); }
		}
		// Drops a trailing partial group so the decoder only sees whole 4-character groups: 10
		// kept characters become 8.
		sample.setLength(sample.length() / 4 * 4);
		return sample.toString();
	}

	private static boolean isStandardBase64Character(char c) {
		return CharUtils.isAsciiAlphanumeric(c) || c == '+' || c == '/';
	}

	/**
	 * Browser-managed headers are dropped. A Basic Authorization header becomes the user name and
	 * password instead of a header. Any other Authorization value stays as a header and adds a
	 * "token" note.
	 */
	private void copyHeaders(JsonNode headers, APIRequestDefinition definition) {
		boolean droppedCookies = false, copiedCsrfToken = false;
		for (JsonNode entry : headers) {
			String name = entry.path("name").asText("");
			if (name.isEmpty() || isBrowserManagedHeader(name)) {
				// Only a dropped header named "cookie" sets the flag; other dropped headers add no
				// note.
				droppedCookies |= "cookie".equalsIgnoreCase(name.trim());
				continue;
			}
			String value = entry.path("value").asText("");
			if ("Authorization".equalsIgnoreCase(name)) {
				String[] credentials = decodeBasicAuth(value);
				// credentials[0] is the user name and credentials[1] the password, and the header
				// itself is not copied.
				if (credentials != null) { definition.setUserName(credentials[0]); definition.setPassword(credentials[1]); continue; }
				addImportNote(definition, "token");
			}
			// Flags are collected across the loop, so each note is added at most once however many
			// matching headers appear.
			copiedCsrfToken |= isSessionTokenHeader(name);
			definition.addHeader(name, value);
		}
		if (droppedCookies) { addImportNote(definition, "cookies"); }
		if (copiedCsrfToken) { addImportNote(definition, "csrf"); }
	}

	private boolean isSessionTokenHeader(String headerName) {
		return SESSION_TOKEN_HEADERS.contains(headerName.trim().toLowerCase());
	}

	private boolean isBrowserManagedHeader(String headerName) {
		String normalized = headerName.trim().toLowerCase();
		return normalized.isEmpty() || normalized.startsWith(":") || normalized.startsWith("sec-") || BROWSER_MANAGED_HEADERS.contains(normalized);
	}

	/**
	 * Uses postData.text when present. Otherwise it joins named, non-file params as name=value
	 * pairs with '&', appending them as they are, so params a=1 and b=2 give "a=1&b=2".
	 */
	private void copyPayload(JsonNode postData, APIRequestDefinition definition) {
		if (!postData.isObject()) { return; }
		String mimeType = postData.path("mimeType").asText("");
		String payload = postData.path("text").asText("");
		if (payload.isEmpty()) {
			StringBuilder formPayload = new StringBuilder();
			for (JsonNode param : postData.path("params")) {
				if (param.has("fileName") || param.path("name").asText("").isEmpty()) { continue; }
				formPayload.append(formPayload.length() == 0 ? "" : "&").append(param.path("name").asText("")).append('=').append(param.path("value").asText(""));
			}
			payload = formPayload.toString();
		}
		// With no text and no usable params, the definition gets no payload, no payload type and
		// no multipart note.
		if (payload.isEmpty()) { return; }
		if (mimeType.toLowerCase().contains("multipart/form-data")) { addImportNote(definition, "multipart"); }
		definition.setPayload(payload);
		String payloadType = getPayloadTypeForContentType(mimeType);
		// A content type that getPayloadTypeForContentType does not map falls back to "TEXT".
		definition.setPayloadType(payloadType.isEmpty() ? "TEXT" : payloadType);
	}
}
