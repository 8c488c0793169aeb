package com.me.apm.tools.apiparser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts an {@link APIRequestDefinition} into the monitor-type-specific JSON step object.
 *
 * <p>
 * Supported monitor type:
 * </p>
 * <ul>
 *   <li><b>RESTAPISequence</b> — each request becomes one step in a multi-step sequence.
 *       Headers are serialized as a JSON string in the {@code headers} field.</li>
 * </ul>
 */
public final class APIStepJsonConverter {

	/** Supported monitor type identifier for multi-step REST API sequence imports. */
	public static final String RESTAPI_SEQUENCE = "RESTAPISequence";

	/** JSON key used to persist the original HTTP method when it is not in the supported set. */
	public static final String KEY_ORIGINAL_METHOD = "origMethod";

	/** JSON key used to flag steps whose payload contains sample values. */
	public static final String KEY_SAMPLE_VALUES = "sampleValues";

	/** JSON key used to persist import notes on the step object. */
	public static final String KEY_IMPORT_NOTES = "importNotes";

	/** HTTP methods that allow a request body to be sent to the endpoint. */
	private static final Set<String> METHODS_WITH_PAYLOAD =
			new HashSet<>(Arrays.asList("POST", "PUT"));

	/** Default timeout (in seconds) assigned to each converted API step. */
	private static final int DEFAULT_TIMEOUT = 30;

	private APIStepJsonConverter() {
	}

	/**
	 * Converts a list of {@link APIRequestDefinition}s into a JSONArray of step objects
	 * for the requested monitor type.
	 *
	 * @param monitorType        the monitor type identifier (must be {@link #RESTAPI_SEQUENCE})
	 * @param requestDefinitions the parsed API requests to convert
	 * @param parser             the parser that supplies the length limits
	 * @return a JSONArray where each element is a step JSON object
	 * @throws APIImportException if the monitor type is unsupported or conversion fails
	 */
	public static JSONArray convert(String monitorType, List<APIRequestDefinition> requestDefinitions, RestAPIImportParser parser)
			throws APIImportException {
		// Only "RESTAPISequence" is accepted; any other value, null included, raises
		// unsupportedType.
		if (RESTAPI_SEQUENCE.equals(monitorType)) {
			return convertToSequenceSteps(requestDefinitions, parser.getMaxStepNameLength(), parser.getMaxTextLength());
		}
		throw new APIImportException("am.webclient.api.import.error.unsupportedType");
	}

	/**
	 * Converts a list of {@link APIRequestDefinition}s into a JSONArray of sequence step objects
	 * for a multi-step REST API sequence monitor.
	 *
	 */
	private static JSONArray convertToSequenceSteps(List<APIRequestDefinition> requestDefinitions, int maxStepNameLength, int maxTextLength)
			throws APIImportException {
		JSONArray steps = new JSONArray();
		try {
			// Steps are numbered from 1 in list order. An empty list gives an empty array.
			int stepNumber = 1;
			for (APIRequestDefinition def : requestDefinitions) {
				steps.put(convertToSequenceStep(def, stepNumber++, maxStepNameLength, maxTextLength));
			}
		} catch (JSONException e) {
			// Any JSON failure aborts the whole batch as an invalid file, so no partial array is
			// returned.
			throw new APIImportException("am.webclient.api.import.error.invalidFile", e);
		}
		return steps;
	}

	/**
	 * Builds a single JSON step object for a sequence monitor.
	 * <p>
	 * The {@code headers} field is serialized as a JSON string
	 * and subject to the text-length limit.
	 * </p>
	 */
	private static JSONObject convertToSequenceStep(APIRequestDefinition def, int stepNumber, int maxStepNameLength, int maxTextLength)
			throws JSONException {
		JSONObject step = new JSONObject();

		String stepName = "Step " + stepNumber + " - " + RestAPIImportParser.sanitizeStepName(def.getDisplayName());
		// The "Step N - " prefix counts toward the limit. With a limit of 20, "Step 12 - Get user
		// details" is cut to "Step 12 - Get user d".
		step.put("stepName", truncate(stepName, maxStepNameLength));
		step.put("url", def.getUrl());
		step.put("method", def.getMethod());
		// The raw method is kept only when it was rejected, so an unsupported method like PATCH is
		// not lost.
		if (!def.isMethodSupported() && !def.getOriginalMethod().isEmpty()) {
			step.put(KEY_ORIGINAL_METHOD, def.getOriginalMethod());
		}

		// A body is kept for POST, PUT or any unsupported method. For GET and DELETE it is
		// dropped, even when present.
		boolean hasPayload = !def.getPayload().isEmpty()
				&& (METHODS_WITH_PAYLOAD.contains(def.getMethod()) || !def.isMethodSupported());

		// The sample flag is set only when the payload is actually written, since the samples live
		// in the payload.
		if (def.hasSampleValues() && hasPayload) {
			step.put(KEY_SAMPLE_VALUES, true);
		}
		if (!def.getImportNotes().isEmpty()) {
			step.put(KEY_IMPORT_NOTES, new JSONArray(def.getImportNotes()));
		}

		step.put("headers", buildHeadersJson(def, maxTextLength));
		if (hasPayload) {
			step.put("payLoad", truncate(def.getPayload(), maxTextLength));
			// An empty payload type defaults to "TEXT".
			step.put("payLoadType", StringUtils.defaultIfEmpty(def.getPayloadType(), "TEXT"));
		}
		step.put("RespType", def.getResponseType());

		if (def.hasBasicAuth()) {
			// Credentials are written inline on the step, including the password in plain text.
			step.put("CredentialDetails", "nocm");
			step.put("UserName", def.getUserName());
			step.put("Password", def.getPassword());
		}

		step.put("timeout", DEFAULT_TIMEOUT);
		step.put("stopOnError", false);
		step.put("ContentCheck", false);
		// Always "Text", no matter which RespType was set above.
		step.put("ResponseFormat", APIRequestDefinition.RESPONSE_TEXT);

		return step;
	}

	/**
	 * Builds a compact JSON string of the headers for the given request definition,
	 * respecting the maximum character limit.
	 *
	 * @param def           the request definition whose headers are being serialized
	 * @param maxTextLength maximum length of the serialized headers string
	 * @return JSON array string containing as many headers as fit within the budget
	 * @throws JSONException if JSON construction fails
	 */
	private static String buildHeadersJson(APIRequestDefinition def, int maxTextLength) throws JSONException {
		JSONArray headersArray = new JSONArray();
		// starts with the length of the enclosing brackets
		int currentLength = 2;
		for (String[] header : def.getHeaders()) {
			JSONObject headerJson = new JSONObject();
			headerJson.put("name", header[0]);
			headerJson.put("value", header[1]);
			// Adds 1 for the comma separator before every header after the first. For example, a
			// 30-character header object after an existing one costs 31.
			int headerLength = headerJson.toString().length() + (headersArray.length() > 0 ? 1 : 0);
			if (currentLength + headerLength > maxTextLength) {
				// Stops at the first header that does not fit, so later and shorter headers are
				// never tried. Headers are dropped whole, never cut.
				break;
			}
			headersArray.put(headerJson);
			currentLength += headerLength;
		}
		return headersArray.toString();
	}

	/**
	 * Truncates a string to the given maximum length, returning the original string if it is
	 * already within the limit.
	 *
	 * @param value     the string to potentially truncate
	 * @param maxLength maximum allowed character length
	 * @return the original or a truncated substring
	 */
	private static String truncate(String value, int maxLength) {
		// Assumes a non-null value and a non-negative maxLength; a negative limit makes substring
		// throw.
		return value.length() > maxLength ? value.substring(0, maxLength) : value;
	}
}
