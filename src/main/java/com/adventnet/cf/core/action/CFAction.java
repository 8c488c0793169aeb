/*
 * Runs the configured steps of one monitor type and gathers what they return. An action order from
 * the monitor type lists step keys, and each step's JSON is copied and sent by its step_type to a
 * handler. HTTP steps resolve input parameters, expand multi-valued ones into combinations,
 * substitute $name$ placeholders and store each call's responses in discoveryMap under the step
 * key. Parsing, batch, filter and app-log steps then read those stored responses through their
 * input_steps keys, so a step that produces a key must run before any step that reads it.
 * dcInputParams is shared along the way: output_params and generated dates write to it, and later
 * requests and sources read from it.
 */
package com.adventnet.cf.core.action;

import com.adventnet.cf.core.action.http.CFHttpRequest;
import com.adventnet.cf.core.action.util.CFConstants;
import com.adventnet.cf.core.action.util.CFEvaluator;
import com.adventnet.cf.core.action.util.CFParsingUtil;
import com.adventnet.cf.core.action.util.CFUtil;
import com.adventnet.cf.core.auth.CFAuthType;
import com.adventnet.cf.core.objects.CFMonitorType;
import com.adventnet.cf.platform.utility.AbstractUtilService;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds the state of a single run. Every result object and counter below only grows
 * as steps run, and a caller reads them through the getters once the order finishes.
 */
public class CFAction {

	private CFMonitorType monitorType;
	private CFAuthType auth;
	/**
	 * Raw response lists keyed by step key; each value is a JSONArray, and getDiscoveryMap(String)
	 * casts to that type.
	 */
	private HashMap<String, Object> discoveryMap = new HashMap<>();
	/**
	 * Maps an enabled resource type name to the array of discovered resources accepted for it.
	 */
	private JSONObject discoveryData = new JSONObject();
	/**
	 * Maps a metric name to its unit string, with "Count" used when the response gives no unit.
	 */
	private JSONObject metaData = new JSONObject();
	private JSONObject statusData = new JSONObject();
	/**
	 * Batch metrics are stored here under the collection time string, with each slot holding
	 * metric name to value-as-string.
	 */
	private JSONObject dcData = new JSONObject();
	private JSONObject resourceTypeData = new JSONObject();
	/**
	 * Filled by TAG parsing: the key comes from the response field named by metric_key, and the
	 * value from the data_key formula.
	 */
	private JSONObject actionData = new JSONObject();
	public JSONObject stepMap = new JSONObject();
	public JSONObject responseMap = new JSONObject();
	/**
	 * Passed to every HTTP request this instance builds. output_params, the generated-date sources
	 * and the MONITOR_KEY lookup all write to it, and setInputParams replaces it wholesale.
	 */
	private JSONObject dcInputParams = new JSONObject();
	/**
	 * Failure details merged from each request; a key that repeats keeps the value from the latest
	 * request.
	 */
	private HashMap<String, JSONObject> failureMap = new HashMap<>();
	/**
	 * Holds caller-supplied values; only the "userid" entry is read here, to gate the app-log
	 * steps.
	 */
	private HashMap<String, Object> customInputParams = new HashMap<>();
	/**
	 * Written by BATCH_METRICS with dynamic event rows so the caller can fetch them after the run.
	 */
	private HashMap<String, Object> customOutputParams = new HashMap<>();
	/**
	 * Running totals summed over every request this instance makes, reported by getAPIStats.
	 */
	private int apiSuccessCount = 0, apiFailureCount = 0;
	/**
	 * Cache keyed by UNIQUEID holding the first response item from a pre-creation flow, so a
	 * resource seen again in this instance skips rerunning the flow.
	 */
	private HashMap<String, Object> detailsMap = new HashMap<>();

	public CFAction(CFMonitorType monitorType, CFAuthType auth) {
		this.monitorType = monitorType;
		this.auth = auth;
	}

	/**
	 * Stores the given map object itself in place of the current one, so entries added before
	 * through the single-entry overload are dropped, and later single puts go into the caller's
	 * map.
	 */
	public void addCustomInputParam(HashMap<String, Object> customInputParams) {
		this.customInputParams = customInputParams;
	}

	public void addCustomInputParam(String key, Object value) {
		this.customInputParams.put(key, value);
	}

	/**
	 * Returns true only when the key is present with a non-null value; an absent key and a null
	 * value both give false.
	 */
	public boolean evaluateCustomParam(String key) {
		boolean flag = false;
		if (this.customInputParams.containsKey(key)) {
			flag = this.customInputParams.get(key) != null;
		}
		return flag;
	}

	public HashMap<String, Object> getDiscoveryMap() {
		return this.discoveryMap;
	}

	/**
	 * An absent key yields a fresh empty array that is not stored, so appending to it leaves the
	 * map unchanged. A present value is cast to JSONArray.
	 */
	public JSONArray getDiscoveryMap(String key) {
		return this.discoveryMap.containsKey(key) ? (JSONArray) this.discoveryMap.get(key) : new JSONArray();
	}

	public JSONObject getDiscoveryData() {
		return this.discoveryData;
	}

	public JSONObject getActionData() {
		return this.actionData;
	}

	public JSONObject getMetaData() {
		return this.metaData;
	}

	public JSONObject getDcData() {
		return this.dcData;
	}

	public JSONObject getStatusData() {
		return this.statusData;
	}

	public JSONObject getResourceTypeData() {
		return this.resourceTypeData;
	}

	public HashMap<String, JSONObject> getFailureMap() {
		return this.failureMap;
	}

	public void setInputParams(JSONObject ipJSON) {
		this.dcInputParams = ipJSON;
	}

	public JSONObject getInputParams() {
		return this.dcInputParams;
	}

	public HashMap<String, Object> getCustomOutputParams() {
		return this.customOutputParams;
	}

	/**
	 * Gives null both when the key is absent and when it maps to null.
	 */
	public Object getFromCustomOutputParams(String key) {
		if (this.customOutputParams.containsKey(key)) {
			return this.customOutputParams.get(key);
		}
		return null;
	}

	/**
	 * Each non-empty response item gets its custom keys first, then the data_key formula is
	 * evaluated against it. The result is stored under metric_key itself, the configured name
	 * rather than a response value, so every item overwrites the same entry and the last non-empty
	 * result wins.
	 */
	private void resourceTypeParsing(JSONObject action, JSONArray responseList) {

		JSONObject responseParams = action.optJSONObject("response_params", new JSONObject());
		if (responseParams.isEmpty() || Objects.isNull(responseList) || responseList.isEmpty()) {
			return;
		}
		// metric_key is required and is read before the try, so if it is missing the exception
		// reaches the doStepAction caller.
		String metric_key = responseParams.getString("metric_key");
		JSONObject customKeysDefn = responseParams.optJSONObject("custom_keys", new JSONObject());
		JSONObject dataKeyDefn = responseParams.optJSONObject("data_key", new JSONObject());

		try {

			for (int i = 0; i < responseList.length(); i++) {
				JSONObject json = responseList.getJSONObject(i);

				if (Objects.isNull(json) || json.isEmpty()) {
					continue;
				}

				JSONObject inputJSON = new JSONObject();
				// inputJSON holds json itself, so custom keys written below are visible to later
				// custom-key formulas and to the data_key formula.
				inputJSON.put("response", json);

				if (customKeysDefn != null && !customKeysDefn.isEmpty()) {
					for (String customKey : customKeysDefn.keySet()) {
						JSONObject keyDefinition = customKeysDefn.getJSONObject(customKey);
						// A definition with "source" stores the whole array from getSourceParams;
						// any other definition goes to the formula evaluator, and an empty result
						// skips only that key.
						if (keyDefinition.has("source")) {
							json.put(customKey, getSourceParams(keyDefinition));
						} else {
							String result = CFEvaluator.evaluateFormula(keyDefinition, inputJSON);
							if (result == null || result.isEmpty()) {
								continue;
							}
							json.put(customKey, result);
						}
					}
				}

				String attributeVal = CFEvaluator.evaluateFormula(dataKeyDefn, inputJSON,
						monitorType.getMonitorProperties(), new ArrayList<>());

				if (metric_key == null || metric_key.isEmpty() || attributeVal == null || attributeVal.isEmpty()) {
					continue;
				}

				this.resourceTypeData.put(metric_key, attributeVal);

			}
		} catch (Exception ex) {
			CFUtil.printLogs("tagParsing failed for : " + "dataKeyDefn: ", ex);
		}
	}

	/**
	 * Picks a parser for each item from the Java type of its metric_key value and the data_key
	 * "type" option. For example, a String value with type "tencent" uses tencentDCParsing, and a
	 * String value with any other type uses commonStringParsing with the collection end time. All
	 * results go into dcData.
	 */
	private void dcDataParsing(JSONObject action, JSONArray responseList) {

		JSONObject responseParams = action.optJSONObject("response_params", new JSONObject());
		if (responseParams.isEmpty() || Objects.isNull(responseList) || responseList.isEmpty()) {
			return;
		}

		String metric_key = responseParams.getString("metric_key");
		// data_key is required here; a missing one throws to the caller before any item is
		// handled.
		JSONObject dataKeyDefn = responseParams.getJSONObject("data_key");
		CFParsingUtil parsingUtil = new CFParsingUtil("DC", metric_key, dataKeyDefn);
		String parsingForType = dataKeyDefn.optString("type", "default");
		for (int i = 0; i < responseList.length(); i++) {
			JSONObject json = responseList.getJSONObject(i);
			if (Objects.isNull(json) || json.isEmpty()) {
				continue;
			}
			Object keyObj = json.opt(metric_key);
			if (keyObj instanceof String) {
				if (parsingForType.equalsIgnoreCase("tencent")) {
					parsingUtil.tencentDCParsing(this.dcData, json);
				} else {
					// end_time comes from dcInputParams when an earlier step or the caller set it;
					// otherwise the current epoch milliseconds are used.
					String endTime = dcInputParams.optString("end_time", String.valueOf(System.currentTimeMillis()));
					parsingUtil.commonStringParsing(this.dcData, json, endTime);
				}
			} else if (keyObj instanceof JSONArray) {
				if (parsingForType.equalsIgnoreCase("huawei")) {
					parsingUtil.huaweiDCParsing(this.dcData, json);
				} else {
					String endTime = dcInputParams.optString("end_time", String.valueOf(System.currentTimeMillis()));
					parsingUtil.commonJsonArrayParsing(this.dcData, json, endTime);
				}
			} else if (keyObj instanceof JSONObject) {
				String endTime = dcInputParams.optString("end_time", String.valueOf(System.currentTimeMillis()));
				parsingUtil.commonJsonObjectParsing(this.dcData, json, endTime, true);
			} else if (parsingForType.equalsIgnoreCase("alibabacloud_eni")) {
				parsingUtil.alibabaChildTypeParsing(this.dcData, json);
			}

			// The ct_filter pass runs once per item, after that item is parsed. Each bound takes
			// the first value its source definition resolves to, and a failure is logged without
			// stopping the loop.
			if (dataKeyDefn.has("ct_filter")) {
				try {
					Long startTime = Long.parseLong(getSourceParams(dataKeyDefn.getJSONObject("ct_filter").getJSONObject("start_time")).get(0).toString());
					Long endTime = Long.parseLong(getSourceParams(dataKeyDefn.getJSONObject("ct_filter").getJSONObject("end_time")).get(0).toString());
					parsingUtil.filterForCT(this.dcData, startTime, endTime, this.customInputParams);
				} catch (Exception ex) {
					CFUtil.printLogs("dcDataParsing failed for : " + "filtering: ", ex);
				}
			}
		}
	}

	/**
	 * The attribute name is taken from each response's metric_key field and the value from the
	 * data_key formula. The evaluator can also fill statusmessage with reasons, which are joined
	 * only when the value is "0".
	 */
	private void statusParsing(JSONObject action, JSONArray responseList) {
		JSONObject responseParams = action.optJSONObject("response_params", new JSONObject());
		if (responseParams.isEmpty() || Objects.isNull(responseList) || responseList.isEmpty()) {
			return;
		}

		String metric_key = responseParams.getString("metric_key");
		JSONObject dataKeyDefn = responseParams.getJSONObject("data_key");

		for (int i = 0; i < responseList.length(); i++) {
			JSONObject json = responseList.getJSONObject(i);

			if (Objects.isNull(json) || json.isEmpty()) {
				continue;
			}

			JSONObject inputJSON = new JSONObject();
			inputJSON.put("response", json);

			String attributeName = json.optString(metric_key, "");
			List<String> statusmessage = new ArrayList<>();
			String attributeVal = CFEvaluator.evaluateFormula(dataKeyDefn, inputJSON,
					monitorType.getMonitorProperties(), statusmessage);

			if (attributeName == null || attributeName.isEmpty() || attributeVal == null || attributeVal.isEmpty()) {
				continue;
			}

			statusData.put(attributeName, attributeVal);
			// status_message is one shared key, so a later item with value "0" replaces an earlier
			// message. Example: item A gives "1" and item B gives "0" with messages [x, y]; the
			// result is {A:"1", B:"0", status_message:"x,y"}.
			if (attributeVal.equalsIgnoreCase("0") && !statusmessage.isEmpty()) {
				statusData.put("status_message", String.join(",", statusmessage));
			}
		}
	}

	/**
	 * Maps each response's metric_key value to its unit_key value. When unit_key is not configured
	 * it defaults to an empty name that the items do not carry, so every unit becomes "Count".
	 */
	private void metaDataParsing(JSONObject action, JSONArray responseList) {

		JSONObject responseParams = action.optJSONObject("response_params", new JSONObject());
		if (responseParams.isEmpty() || Objects.isNull(responseList) || responseList.isEmpty()) {
			return;
		}

		String metric_key = responseParams.getString("metric_key");
		String unit_key = responseParams.optString("unit_key", "");

		for (int i = 0; i < responseList.length(); i++) {
			JSONObject json = responseList.getJSONObject(i);

			if (Objects.isNull(json) || json.isEmpty() || !json.has(metric_key)) {
				continue;
			}
			// getString needs string values; a non-string metric or unit value throws, and the
			// exception is not caught here.
			this.metaData.put(json.getString(metric_key), json.has(unit_key) ? json.getString(unit_key) : "Count");
		}
	}

	/**
	 * Follows the same custom-key and formula path as resourceTypeParsing, but the key comes from
	 * each response's metric_key field, so items store distinct entries in actionData.
	 */
	private void tagParsing(JSONObject action, JSONArray responseList) {

		JSONObject responseParams = action.optJSONObject("response_params", new JSONObject());
		if (responseParams.isEmpty() || Objects.isNull(responseList) || responseList.isEmpty()) {
			return;
		}
		String metric_key = responseParams.getString("metric_key");
		JSONObject customKeysDefn = responseParams.optJSONObject("custom_keys", new JSONObject());
		// data_key is required and read before the try, so if it is missing the exception reaches
		// the caller.
		JSONObject dataKeyDefn = responseParams.getJSONObject("data_key");

		try {

			for (int i = 0; i < responseList.length(); i++) {
				JSONObject json = responseList.getJSONObject(i);

				if (Objects.isNull(json) || json.isEmpty()) {
					continue;
				}

				JSONObject inputJSON = new JSONObject();
				inputJSON.put("response", json);

				if (customKeysDefn != null && !customKeysDefn.isEmpty()) {
					for (String customKey : customKeysDefn.keySet()) {
						JSONObject keyDefinition = customKeysDefn.getJSONObject(customKey);
						if (keyDefinition.has("source")) {
							json.put(customKey, getSourceParams(keyDefinition));
						} else {
							String result = CFEvaluator.evaluateFormula(keyDefinition, inputJSON);
							if (result == null || result.isEmpty()) {
								continue;
							}
							json.put(customKey, result);
						}
					}
				}

				String attributeName = json.optString(metric_key, "");
				String attributeVal = CFEvaluator.evaluateFormula(dataKeyDefn, inputJSON,
						monitorType.getMonitorProperties(), new ArrayList<>());

				if (attributeName == null || attributeName.isEmpty() || attributeVal == null || attributeVal.isEmpty()) {
					continue;
				}

				this.actionData.put(attributeName, attributeVal);
			}
		} catch (Exception ex) {
			CFUtil.printLogs("tagParsing failed for : " + "dataKeyDefn: ", ex);
		}
	}

	/**
	 * Every criteria key must exist on the resource, and the resource's value must contain the
	 * criteria value as a substring. For example, criteria {"Type":"vm"} accepts "vm-large". Empty
	 * or missing criteria reject the resource.
	 */
	private boolean isSupportedResource(JSONObject discoveredResource, JSONObject supportedResource) {
		JSONObject criteria = supportedResource.optJSONObject("criteria", new JSONObject());
		if (criteria.isEmpty()) {
			return false;
		}

		for (String key : criteria.keySet()) {
			if (!discoveredResource.has(key)) {
				return false;
			}

			if (!discoveredResource.getString(key).contains(criteria.getString(key))) {
				CFUtil.printLogs("isSupportedResource 2.1: " + monitorType.getMonitorType() + "mismatch : " + "discoveredResource: " + discoveredResource + " supportedResource: " + criteria);
				return false;
			}
		}
		CFUtil.printLogs("isSupportedResource 2: " + monitorType.getMonitorType() + ": " + "discoveredResource: " + discoveredResource + " supportedResource: " + supportedResource);
		return true;
	}

	/**
	 * Both the type's own criteria and the pre-creation criteria must be non-empty and match by
	 * substring. Keys are read without a presence check, so a missing key throws;
	 * fetchAdditionalDiscoveryData catches that and returns true.
	 */
	private boolean isSupportedResource(JSONObject discoveredResource, JSONObject supportedResource, JSONObject resourceEnabledData) {
		JSONObject criteria = supportedResource.optJSONObject("criteria", new JSONObject());
		JSONObject rcriteria = resourceEnabledData.optJSONObject("criteria", new JSONObject());
		if (criteria.isEmpty() || rcriteria.isEmpty()) {
			return false;
		}
		for (String key : criteria.keySet()) {
			if (!discoveredResource.getString(key).contains(criteria.getString(key))) {
				return false;
			}
		}

		for (String rkey : rcriteria.keySet()) {
			if (!discoveredResource.getString(rkey).contains(rcriteria.getString(rkey))) {
				return false;
			}
		}
		CFUtil.printLogs("isSupportedResource 3: " + monitorType.getMonitorType() + ": " + "discoveredResource: " + discoveredResource + " supportedResource: " + criteria + " : " + rcriteria);
		return true;
	}

	/**
	 * Each discovered resource is tried against the enabled types in sorted name order, and the
	 * first type that passes every check claims it through the break. A resource therefore lands
	 * under at most one type. For example, keys "b_disk" and "a_vm" are tried as a_vm first.
	 */
	private void discoveryDataParsing(JSONObject action, JSONArray responseList) {
		JSONObject enabledResourcesObj = action.optJSONObject("enabled_resources", new JSONObject());
		if (enabledResourcesObj.isEmpty()) {
			return;
		}

		List<String> sortedKeys = new ArrayList<>(enabledResourcesObj.keySet());
		Collections.sort(sortedKeys);

		for (int r = 0; r < responseList.length(); r++) {
			// A non-object entry becomes an empty object, which fails any non-empty criteria.
			JSONObject discoveredResource = responseList.optJSONObject(r, new JSONObject());
			for (String enabledResourceType : sortedKeys) {
				JSONObject supportedResource = enabledResourcesObj.optJSONObject(enabledResourceType,
						new JSONObject());
				if (!isSupportedResource(discoveredResource, supportedResource)) {
					CFUtil.printLogs("Discovery failed for : " + "enabledResourceType: " + enabledResourceType + " for monitortype: " + monitorType.getMonitorType() + ":  " + discoveredResource, Level.SEVERE);
					continue;
				}

				JSONObject uniqueIdJSON = supportedResource.optJSONObject("unique_id", new JSONObject());
				String uniqueKeyAPI = uniqueIdJSON.optString("unique_id_key", "");

				String uniqueKeyVal = discoveredResource.optString(uniqueKeyAPI, "");
				// A missing unique id or display name moves on to the next type, not the next
				// resource.
				if (uniqueKeyVal == null || uniqueKeyVal.isEmpty()) {
					continue;
				}
				if (uniqueIdJSON.has("replace")) {
					// String.replace removes every occurrence of the configured substring, not
					// just the first.
					uniqueKeyVal = uniqueKeyVal.replace(uniqueIdJSON.getString("replace"), "");
				}

				// The resource object is changed in place, so UNIQUEID and display_name stay on it
				// even if a later type check rejects it.
				discoveredResource.put("UNIQUEID", uniqueKeyVal);
				JSONObject displayNameJSON = supportedResource.optJSONObject("display_name", new JSONObject());
				String displayNameKey = displayNameJSON.optString("display_name_key", "");
				String displayNameVal = discoveredResource.optString(displayNameKey, "");
				if (displayNameVal == null || displayNameVal.isEmpty()) {
					continue;
				}
				discoveredResource.put("display_name", displayNameVal);

				// The pre-creation flow can add copy_keys to the resource and can reject it; a
				// false result leaves the next sorted type to try.
				boolean flag = fetchAdditionalDiscoveryData("DISCOVERY_PARSING", enabledResourceType, discoveredResource,
						supportedResource);

				if (!flag) {
					continue;
				}

				if (discoveryData.has(enabledResourceType)) {
					discoveryData.getJSONArray(enabledResourceType).put(discoveredResource);
				} else {
					JSONArray discoveredResourcesForType = new JSONArray();
					discoveredResourcesForType.put(discoveredResource);
					discoveryData.put(enabledResourceType, discoveredResourcesForType);
				}
				break;
			}
		}
	}

	/**
	 * Concatenates the stored responses of every listed input step in order, skipping steps with
	 * no data. It then runs the parser named by parsing_type; any other value does nothing.
	 */
	private void doParsingStep(JSONObject action) {

		if (Objects.isNull(action) || action.isEmpty()) {
			return;
		}

		JSONArray inputSteps = action.optJSONArray("input_steps", new JSONArray());
		JSONArray responseList = new JSONArray();
		for (int i = 0; i < inputSteps.length(); i++) {
			JSONArray stepResponseList = getDiscoveryMap(inputSteps.getString(i));
			if (Objects.isNull(stepResponseList) || stepResponseList.isEmpty()) {
				CFUtil.printLogs("Response parsing step empty for step: " + inputSteps.getString(i));
				continue;
			}
			responseList.putAll(stepResponseList);
		}

		if (responseList.isEmpty()) {
			CFUtil.printLogs("Response parsing step empty for all steps");
			return;
		}

		CFUtil.printLogs("Response parsing step: " + monitorType.getMonitorType() + ": " + "response " + responseList);

		String parsingType = action.optString("parsing_type", "");
		switch (parsingType) {
			case "DISCOVERY" -> this.discoveryDataParsing(action, responseList);
			case "META_DATA" -> this.metaDataParsing(action, responseList);
			case "STATUS" -> this.statusParsing(action, responseList);
			case "DC" -> this.dcDataParsing(action, responseList);
			case "RESOURCE_TYPE" -> this.resourceTypeParsing(action, responseList);
			case "TAG" -> this.tagParsing(action, responseList);
		}
	}

	/**
	 * Passes the step JSON to the database service; nothing is stored in this instance's results.
	 */
	private void doDBQueryStep(String actionKey, JSONObject actionJSON) {
		AbstractUtilService.db().queryDataBase(actionJSON);
	}

	/**
	 * With no combination, processResponseData puts an empty object under input_params for
	 * formulas.
	 */
	public void doProcessedAction(int iteration, String actionKey, JSONObject action) throws Exception {
		doProcessedAction(iteration, actionKey, action, null);
	}

	/**
	 * Builds a new request for each call, sharing dcInputParams with it so the request sees values
	 * set by earlier steps.
	 */
	public void doProcessedAction(int iteration, String actionKey, JSONObject action, JSONObject combinationJSON) throws Exception {
		CFUtil.printLogs("doProcessedAction: " + monitorType.getMonitorType() + ": " + actionKey + ": " + iteration);
		CFHttpRequest httpRequest = new CFHttpRequest(monitorType, auth);
		httpRequest.setActionKey(actionKey);
		httpRequest.setInputParams(this.dcInputParams);
		httpRequest.callRequest(action);
		JSONArray responseList = this.processResponseData(action, httpRequest.getResponseArray(), combinationJSON);

		// Repeated calls for one key append instead of replacing, so a step run once per
		// combination ends with every combination's responses under that key.
		if (this.discoveryMap.containsKey(actionKey)) {
			JSONArray existingArr = this.getDiscoveryMap(actionKey);
			existingArr.putAll(responseList);
			this.discoveryMap.put(actionKey, existingArr);
		} else {
			this.discoveryMap.put(actionKey, responseList);
		}

		// output_params maps a dcInputParams key to a response field, read from the first item of
		// this call's list only. For example, {"token":"access_token"} copies that field into
		// dcInputParams.token for later requests and INPUT_JSON sources.
		JSONObject outputParams = action.optJSONObject("output_params", new JSONObject());
		if (!outputParams.isEmpty() && !responseList.isEmpty()) {
			JSONObject firstEntry = responseList.getJSONObject(0);
			for (String key : outputParams.keySet()) {
				if (firstEntry.has(outputParams.getString(key))) {
					this.dcInputParams.put(key, firstEntry.get(outputParams.getString(key)));
				}
			}
		} else if (!outputParams.isEmpty()) {
			CFUtil.printLogs("output_params skipped - empty response list for action: " + actionKey);
		}
		this.failureMap.putAll(httpRequest.getFailureMap());
		this.apiSuccessCount += httpRequest.getApiSuccessCount();
		this.apiFailureCount += httpRequest.getApiFailureCount();
	}

	/**
	 * With no custom_keys and no filter, the request's array is returned as it is. Otherwise only
	 * items that pass the filter are kept, and each one is enriched in place with its custom keys.
	 */
	private JSONArray processResponseData(JSONObject action, JSONArray httpRespArr, JSONObject combinationJSON) throws Exception {

		JSONArray responseList = new JSONArray();

		JSONObject responseParams = action.optJSONObject("response_params", new JSONObject());
		if (responseParams.isEmpty() || (!responseParams.has("custom_keys") && !responseParams.has("filter"))) {
			responseList = httpRespArr;
		} else {
			JSONObject filterDefn = responseParams.optJSONObject("filter", new JSONObject());
			String filterKey = filterDefn.optString("key", "");
			JSONObject filterValDefn = filterDefn.optJSONObject("value", new JSONObject());
			// An empty value definition filters against an empty array; otherwise the values come
			// from the configured source.
			Object filterVal = filterValDefn.isEmpty() ? new JSONArray() : getSourceParams(filterValDefn);
			JSONObject customKeysDefn = responseParams.optJSONObject("custom_keys", new JSONObject());

			JSONObject inputJSON = new JSONObject();
			inputJSON.put("request", action.optJSONObject("request", new JSONObject()));
			inputJSON.put("request_params", action.optJSONObject("request_params", new JSONObject()));
			// Formulas can reach the request definition, its params, the current input combination
			// and, per item, the response.
			inputJSON.put("input_params", Objects.nonNull(combinationJSON) ? combinationJSON : new JSONObject());

			for (int i = 0; i < httpRespArr.length(); i++) {
				JSONObject responseJSON = httpRespArr.getJSONObject(i);
				boolean includeResponse =
						filterKey == null || filterKey.isEmpty() || CFUtil.checkJSONHasKeyVal(responseJSON, filterKey, filterVal);
				if (includeResponse) {
					// The same responseJSON object is also the one enriched below, so later custom
					// keys and formulas see keys written earlier for this item.
					inputJSON.put("response", responseJSON);
					for (String customKey : customKeysDefn.keySet()) {
						JSONObject keyDefinition = customKeysDefn.getJSONObject(customKey);
						if (keyDefinition.has("source")) {
							responseJSON.put(customKey, getSourceParams(keyDefinition));
							continue;
						}
						String result = CFEvaluator.evaluateFormula(keyDefinition, inputJSON);
						if (result == null || result.isEmpty()) {
							continue;
						}
						responseJSON.put(customKey, result);
					}
					responseList.put(responseJSON);
				}
			}
		}
		return responseList;
	}

	/**
	 * Builds the cartesian product depth-first, reusing one working object. Each leaf is stored as
	 * a copy, so later overwrites do not change it. For example, keys [r, z] with [[a, b], [1, 2]]
	 * give {r:a,z:1}, {r:a,z:2}, {r:b,z:1}, {r:b,z:2}; an empty array at any depth gives none.
	 */
	private void generateCombinationsRecursive(ArrayList<String> keys, JSONArray arrays, JSONArray result, int depth, JSONObject current) {
		if (depth == arrays.length()) {
			result.put(new JSONObject(current.toString()));
			return;
		}

		JSONArray array = arrays.getJSONArray(depth);
		for (int v = 0; v < array.length(); v++) {
			current.put(keys.get(depth), array.getString(v));
			generateCombinationsRecursive(keys, arrays, result, depth + 1, current);
		}
	}

	/**
	 * Key order follows the JSON object's key iteration, and each value must be a JSONArray of
	 * strings.
	 */
	private JSONArray generateInputParamsCombinations(JSONObject inputParams) {
		ArrayList<String> keys = new ArrayList<>();
		JSONArray arrays = new JSONArray();

		for (String ipKey : inputParams.keySet()) {
			keys.add(ipKey);
			arrays.put(inputParams.getJSONArray(ipKey));
		}

		JSONArray result = new JSONArray();
		generateCombinationsRecursive(keys, arrays, result, 0, new JSONObject());
		return result;
	}

	/**
	 * Placeholders are looked up with their dollar signs kept, so they only match combination keys
	 * written as $name$. For example, "/v1/$region$/x" with {"$region$":"eu"} becomes "/v1/eu/x".
	 * Every value in the section must be a string.
	 */
	private void replaceParamsInJSON(JSONObject actionJSON, String key, JSONObject json, JSONObject combinationJSON) throws Exception {

		Pattern pattern = Pattern.compile("\\$(.*?)\\$");
		for (String jsonKey : json.keySet()) {
			String jVal = json.getString(jsonKey);
			Matcher matcher = pattern.matcher(jVal);
			int i = 0;
			while (matcher.find()) {
				String matchedParam = "$".concat(matcher.group(1)).concat("$");
				if (combinationJSON.has(matchedParam)) {
					jVal = jVal.replace(matchedParam, combinationJSON.getString(matchedParam));
				}
				// The matcher restarts on the updated string because the replacement changes the
				// text.
				matcher = pattern.matcher(jVal);
				i++;
				// The counter allows at most two find passes per value. That ends the loop when a
				// placeholder has no value and would be found again, and a value with three
				// placeholders keeps its third.
				if (i >= 2) {
					break;
				}
			}
			json.put(jsonKey, jVal);
		}
		// The section is written back even when it was absent, leaving an empty object under that
		// key.
		actionJSON.put(key, json);
	}

	/**
	 * For a conditioned input parameter whose current value matches one of its condition names,
	 * the matching block's request_params are merged into the request and its input_params are
	 * added to the combination. Placeholders are then substituted in request, request_headers and
	 * request_params.
	 */
	private void replaceInputParamsInActionJSON(JSONObject actionJSON, JSONObject combinationJSON, Map<String, Set<String>> conditionMap) throws Exception {

		// An empty combination leaves the action untouched, including conditions; doHTTPStep
		// passes one when every parameter is multi-valued.
		if (combinationJSON.isEmpty()) {
			CFUtil.printLogs("Combination JSON is empty, skipping replacement in action JSON for action: ");
			return;
		}
		JSONObject inputParams = actionJSON.optJSONObject("input_params", new JSONObject());
		JSONObject requestJSON = actionJSON.optJSONObject("request", new JSONObject());
		JSONObject requestHeaders = actionJSON.optJSONObject("request_headers", new JSONObject());
		JSONObject requestParams = actionJSON.optJSONObject("request_params", new JSONObject());

		if (Objects.nonNull(conditionMap) && !conditionMap.isEmpty()) {
			for (Map.Entry<String, Set<String>> entry : conditionMap.entrySet()) {
				JSONObject inputParamDefnJSON = inputParams.optJSONObject(entry.getKey(), new JSONObject());
				if (combinationJSON.has(entry.getKey())) {
					String combinationJSONValue = combinationJSON.getString(entry.getKey());
					if (entry.getValue().contains(combinationJSONValue)) {
						JSONObject matchedJSON = inputParamDefnJSON.getJSONObject("condition").getJSONObject(combinationJSONValue);
						JSONObject additionalRequestParams = matchedJSON.optJSONObject("request_params", new JSONObject());
						for (String key : additionalRequestParams.keySet()) {
							requestParams.put(key, additionalRequestParams.getString(key));
						}
						JSONObject additionalInputParams = matchedJSON.optJSONObject("input_params", new JSONObject());
						for (String key : additionalInputParams.keySet()) {
							// Changes the caller's combination object, so the added values also
							// reach doProcessedAction and its formulas.
							combinationJSON.put(key, additionalInputParams.getString(key));
						}
					}
				}
			}
		}
		replaceParamsInJSON(actionJSON, "request", requestJSON, combinationJSON);
		replaceParamsInJSON(actionJSON, "request_headers", requestHeaders, combinationJSON);
		replaceParamsInJSON(actionJSON, "request_params", requestParams, combinationJSON);
	}

	/**
	 * Resolves one parameter definition to an array of values by its source; an unknown source
	 * gives an empty array. The generated date and timestamp sources also store their value in
	 * dcInputParams under "key", so later steps reuse the same value.
	 */
	private JSONArray getSourceParams(JSONObject dynamicIPJSON) throws Exception {
		String source = dynamicIPJSON.getString("source");
		JSONArray params = new JSONArray();
		switch (source) {
			case "AUTH_TYPE_OBJECT" -> params.put(auth.getKeyFromAuthCredentials(dynamicIPJSON.getString("key")));
			case "METRICS_FROM_XML" ->
					params = AbstractUtilService.config().getMetricsToMonitor(monitorType.getMonitorType(), dynamicIPJSON.optString("key", ""));
			// The value is turned into a string; a missing key makes get throw.
			case "INPUT_JSON" -> params.put("" + dcInputParams.get(dynamicIPJSON.getString("key")));
			case "INPUT_JSON_ARR" -> params.putAll(dcInputParams.getJSONArray(dynamicIPJSON.getString("key")));
			case "CUSTOM_METRICS_LIST" -> params.putAll(dynamicIPJSON.getJSONArray("value"));
			case "$GENERATE_HUAWEI_DATE$" -> {
				String date = CFUtil.generateHuaweiDate();
				dcInputParams.put(dynamicIPJSON.getString("key"), date);
				params.put(date);
			}
			case "$GENERATE_UNIX_TIMESTAMP$" -> {
				String unixTs = String.valueOf(System.currentTimeMillis() / 1000); // seconds
				dcInputParams.put(dynamicIPJSON.getString("key"), unixTs);
				params.put(unixTs);
			}
			case "$GENERATE_TC_DATE$" -> {
				String tcDate = ZonedDateTime.now(ZoneOffset.UTC)
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
				dcInputParams.put(dynamicIPJSON.getString("key"), tcDate);
				params.put(tcDate);
			}
		}

		// Formatting runs after resolution and treats each value as a number: ISO_8601 reads it as
		// epoch milliseconds, and UNIX passes the long to formatUnix. A non-numeric value throws,
		// and an unknown format leaves values unchanged.
		String formatIp = dynamicIPJSON.optString("format", "");
		if (formatIp == null || formatIp.isEmpty()) {
			return params;
		}
		for (int i = 0; i < params.length(); i++) {
			String val = params.getString(i);
			switch (formatIp) {
				case "ISO_8601" -> val = CFUtil.formatIso8601Date(new Date(Long.parseLong(val)));
				case "UNIX" -> val = CFUtil.formatUnix(Long.parseLong(val));
			}
			params.put(i, val);
		}
		return params;
	}

	/**
	 * Resolves every input_params entry to its value array and records the names of each
	 * parameter's condition blocks in conditionMap when one is given. A null map skips the
	 * recording. Each entry must be an object with a "source".
	 */
	public JSONObject loadReplacedParams(JSONObject actionJSON, Map<String, Set<String>> conditionMap) throws Exception {

		JSONObject replacedInputParams = new JSONObject();
		JSONObject inputParams = actionJSON.optJSONObject("input_params", new JSONObject());
		for (String dynamicInputParam : inputParams.keySet()) {
			JSONObject dynamicIpJSON = inputParams.getJSONObject(dynamicInputParam);
			replacedInputParams.put(dynamicInputParam, getSourceParams(dynamicIpJSON));
			if (dynamicIpJSON.has("condition") && Objects.nonNull(conditionMap)) {
				JSONObject conditionJSON = dynamicIpJSON.getJSONObject("condition");
				conditionMap.put(dynamicInputParam, conditionJSON.keySet());
			}
		}
		return replacedInputParams;
	}

	/**
	 * Values are split by count. Single values are substituted once into actionJSON, a private
	 * copy from loadActionJSON. Multi-valued parameters are then expanded into combinations, and
	 * each combination gets its own deep copy of that substituted JSON and its own request. For
	 * example, region [a, b] with zone [1] sets zone once and sends two requests.
	 */
	public void doHTTPStep(String actionKey, JSONObject actionJSON) throws Exception {

		Map<String, Set<String>> conditionMap = new HashMap<>();
		JSONObject replacedInputParams = loadReplacedParams(actionJSON, conditionMap);
		if (!replacedInputParams.isEmpty()) {
			JSONObject singleValueInputParams = new JSONObject();
			JSONObject multiValueInputParams = new JSONObject();
			for (String key : replacedInputParams.keySet()) {
				JSONArray values = replacedInputParams.getJSONArray(key);
				// An empty array counts as multi-valued, which makes the product empty, so no
				// request is sent for the step.
				if (values.length() == 1) {
					singleValueInputParams.put(key, values.getString(0));
				} else {
					multiValueInputParams.put(key, values);
				}
			}
			replaceInputParamsInActionJSON(actionJSON, singleValueInputParams, conditionMap);

			if (!multiValueInputParams.isEmpty()) {
				JSONArray combinations = generateInputParamsCombinations(multiValueInputParams);
				for (int c = 0; c < combinations.length(); c++) {
					JSONObject combination = combinations.getJSONObject(c);
					JSONObject action = new JSONObject(actionJSON.toString());
					replaceInputParamsInActionJSON(action, combination, conditionMap);
					// The combination passed on holds only the multi-valued parameters plus any
					// values that conditions added.
					this.doProcessedAction(c, actionKey, action, combination);
				}
			} else {
				this.doProcessedAction(0, actionKey, actionJSON, singleValueInputParams);
			}
		} else {
			this.doProcessedAction(0, actionKey, actionJSON);
		}
	}

	/**
	 * Returns a deep copy so substitutions made while running the step leave the monitor type's
	 * definition unchanged. A missing or empty definition throws.
	 */
	public JSONObject loadActionJSON(String actionKey) throws Exception {
		JSONObject actionJSON = monitorType.getMonitorTypeJSON().optJSONObject(actionKey);
		if (Objects.isNull(actionJSON) || actionJSON.isEmpty()) {
			CFUtil.printLogs("Empty action json", Level.SEVERE);
			throw new Exception("Invalid actionKey" + actionKey);
		}
		return new JSONObject(actionJSON.toString());
	}

	/**
	 * A step_type not listed does nothing.
	 */
	public void doStepAction(String actionKey) throws Exception {
		JSONObject actionJSON = loadActionJSON(actionKey);
		String stepType = actionJSON.optString("step_type", "");
		CFUtil.printLogs("doStepAction for  : " + monitorType.getMonitorType() + " : " + actionKey + " stepType: " + stepType);

		switch (stepType) {
			case "DB_QUERY" -> this.doDBQueryStep(actionKey, actionJSON);
			case "HTTP_STEP" -> this.doHTTPStep(actionKey, actionJSON);
			case "PARSING" -> this.doParsingStep(actionJSON);
			case "APPLOGS_STEP" -> this.doAppLogsStep(actionJSON);
			case "APPLOGS_LOGTYPE_INIT" -> this.doAppLogsLogTypeInit(actionJSON);
			case "BATCH_METRICS" -> this.doBatchMetricsStep(actionJSON);
			case "FILTER_ARRAY_STEP" -> this.doFilterArrayStep(actionJSON);
		}
	}

	/**
	 * Any exception is logged here, and the first failing step ends the rest of the order.
	 */
	public void doAction(String type) {
		try {
			JSONArray order = monitorType.getActionOrder(type);
			doAction(order);
		} catch (Exception e) {
			CFUtil.printLogs("Exception in doAction : " + type, e);
		}
	}

	/**
	 * Runs the step keys in array order, so producers must come before the steps that read their
	 * keys; exceptions reach the caller.
	 */
	public void doAction(JSONArray order) throws Exception {
		if (Objects.nonNull(order) && !order.isEmpty()) {
			for (int i = 0; i < order.length(); i++) {
				String actionKey = order.getString(i);
				this.doStepAction(actionKey);
			}
		}
	}

	/**
	 * total is success plus failure across every request this instance has made so far; a warning
	 * is logged when any failed.
	 */
	public JSONObject getAPIStats() {
		JSONObject apiStats = new JSONObject();
		apiStats.put("success", this.apiSuccessCount);
		apiStats.put("failure", this.apiFailureCount);
		apiStats.put("total", this.apiFailureCount + this.apiSuccessCount);
		apiStats.put("failures_map", this.failureMap);
		if (this.apiFailureCount > 0) {
			CFUtil.printLogs("Failed API Stats : " + monitorType.getMonitorType() + ": " + apiStats, Level.WARNING);
		}
		return apiStats;
	}

	/**
	 * Returns true, accepting the resource, when the type has no pre-creation config, its
	 * action_type differs, the flow_order is empty, or any exception occurs. Otherwise it runs the
	 * flow in a child action for the type's monitor type, copies copy_keys from the results onto
	 * the resource, and rechecks it against both sets of criteria.
	 */
	public boolean fetchAdditionalDiscoveryData(String actiontype, String enabledResourceType,
	                                            JSONObject discoveredResource, JSONObject supportedResource) {

		JSONObject resEnabledData = monitorType.getDiscoveryPreCreationEnabledResourceType(enabledResourceType);
		// action_type is read before the try, so a config that lacks it throws to the caller.
		if (resEnabledData == null || !actiontype.equals(resEnabledData.getString("action_type"))) {
			return true;
		}

		try {
			JSONArray order = resEnabledData.optJSONArray("flow_order");
			if (!Objects.nonNull(order) || order.isEmpty()) {
				return true;
			}
			JSONArray copyKeys = resEnabledData.optJSONArray("copy_keys", new JSONArray());
			CFMonitorType resMonitorType = CFConstants.RESOURCE_TYPE_MAP.get(enabledResourceType);
			CFAction newAction = new CFAction(resMonitorType, auth);
			// The child action starts with only the resource id, the region and project ids it
			// carries, and every auth credential as a string.
			JSONObject inputParams = new JSONObject();
			inputParams.put("UNIQUEID", discoveredResource.getString("UNIQUEID"));
			if (discoveredResource.has("RegionId")) {
				inputParams.put("RegionId", discoveredResource.getString("RegionId"));
			}
			if (discoveredResource.has("region_id")) {
				inputParams.put("region_id", discoveredResource.getString("region_id"));
			}
			if (discoveredResource.has("project_id")) {
				inputParams.put("project_id", discoveredResource.getString("project_id"));
			}
			for (String authKey : this.auth.getAuthCredentials().keySet()) {
				inputParams.put(authKey, this.auth.getAuthCredentials().get(authKey).toString());
			}
			newAction.setInputParams(inputParams);

			// A UNIQUEID seen earlier in this instance reuses its cached item instead of running
			// the flow again.
			if (detailsMap.containsKey(discoveredResource.getString("UNIQUEID"))) {
				Object data = detailsMap.get(discoveredResource.getString("UNIQUEID"));
				if (data instanceof JSONObject && !((JSONObject) data).isEmpty()) {
					for (int k = 0; k < copyKeys.length(); k++) {
						discoveredResource.put(copyKeys.getString(k), CFUtil.parse((JSONObject) data, copyKeys.getString(k)));
					}
				}
				return isSupportedResource(discoveredResource, supportedResource, resEnabledData);
			}
			// Steps run in order in the child, which keeps its own discoveryMap and input params.
			// After each step with results, its first item replaces the cache entry and copies its
			// keys, so a later step's value wins for a shared copy key.
			for (int i = 0; i < order.length(); i++) {
				String actionKey = order.getString(i);
				newAction.doStepAction(actionKey);
				if (!newAction.discoveryMap.containsKey(actionKey)
						|| ((JSONArray) newAction.discoveryMap.get(actionKey)).isEmpty()) {
					continue;
				}
				Object data = ((JSONArray) newAction.discoveryMap.get(actionKey)).get(0);
				detailsMap.put(discoveredResource.getString("UNIQUEID"), data);
				if (data instanceof JSONObject && !((JSONObject) data).isEmpty()) {
					for (int k = 0; k < copyKeys.length(); k++) {
						discoveredResource.put(copyKeys.getString(k), CFUtil.parse((JSONObject) data, copyKeys.getString(k)));
					}
				}
			}
			return isSupportedResource(discoveredResource, supportedResource, resEnabledData);
		} catch (Exception e) {
			CFUtil.printLogs("Exception in doAction.resEnabledData : " + enabledResourceType, e);
			return true;
		}
	}

	/**
	 * Counts configured checks over the stored responses and writes the totals to dcData under the
	 * collection time. For example, counts ["total"] with a check "running" for state EQUALS "on"
	 * over items with state on, off and missing gives total "3" and running "1".
	 */
	private void doBatchMetricsStep(JSONObject actionJSON) {
		try {
			JSONArray inputSteps = actionJSON.optJSONArray("input_steps", new JSONArray());
			JSONArray responseList = new JSONArray();
			for (int i = 0; i < inputSteps.length(); i++) {
				JSONArray stepResp = getDiscoveryMap(inputSteps.getString(i));
				if (stepResp != null && !stepResp.isEmpty()) {
					responseList.putAll(stepResp);
				}
			}

			String arrayKey = actionJSON.optString("array_key", "");
			JSONObject metricsConfig = actionJSON.optJSONObject("metrics", new JSONObject());
			String nestedArrayKey = actionJSON.optString("nested_array_key", "");
			JSONObject nestedMetricsConfig = actionJSON.optJSONObject("nested_metrics", new JSONObject());

			// The time slot key is end_time from dcInputParams, or now in epoch milliseconds.
			String ct = dcInputParams.optString("end_time", String.valueOf(System.currentTimeMillis()));

			if (responseList.isEmpty()) {
				// With this option, every configured metric is written as "0" so the time slot
				// still has values; without it nothing is written.
				if (actionJSON.optBoolean("zero_metrics_on_empty_input", false)) {
					Map<String, Integer> counters = new java.util.LinkedHashMap<>();
					initBatchCounters(counters, metricsConfig);
					if (!nestedMetricsConfig.isEmpty()) {
						initBatchCounters(counters, nestedMetricsConfig);
					}
					writeBatchMetricsToDcData(counters, ct);
					CFUtil.printLogs("BATCH_METRICS completed with zero metrics (empty input): "
							+ monitorType.getMonitorType() + " metrics=" + counters.keySet());
					return;
				}
				CFUtil.printLogs("BATCH_METRICS: no input data from steps");
				return;
			}

			// LinkedHashMap keeps config order, and zero starts mean metrics with no matches still
			// report 0.
			Map<String, Integer> counters = new java.util.LinkedHashMap<>();
			initBatchCounters(counters, metricsConfig);
			if (!nestedMetricsConfig.isEmpty()) {
				initBatchCounters(counters, nestedMetricsConfig);
			}

			JSONObject dynamicEventsConfig = actionJSON.optJSONObject("dynamic_events", new JSONObject());
			JSONObject rowFields = dynamicEventsConfig.optJSONObject("row_fields", new JSONObject());
			JSONObject payloadFields = dynamicEventsConfig.optJSONObject("payload_fields", new JSONObject());
			JSONArray builtEvents = new JSONArray();
			// A non-numeric end_time throws here; the outer catch logs it and nothing is written.
			long ctLong = Long.parseLong(ct);
			boolean hasDynamicEvents = !rowFields.isEmpty();

			for (int r = 0; r < responseList.length(); r++) {
				JSONObject response = responseList.getJSONObject(r);

				// array_key names a path resolved by CFUtil.parse; a response whose value there is
				// not an array is skipped entirely.
				if (arrayKey != null && !arrayKey.isEmpty()) {
					Object outerArr = CFUtil.parse(response, arrayKey);
					if (!(outerArr instanceof JSONArray)) {
						continue;
					}
					JSONArray outerArray = (JSONArray) outerArr;
					for (int oi = 0; oi < outerArray.length(); oi++) {
						// A non-object element becomes an empty object, which still adds to plain
						// counts.
						JSONObject outerElement = outerArray.optJSONObject(oi, new JSONObject());
						evaluateBatchElementWithNested(outerElement, metricsConfig,
								nestedArrayKey, nestedMetricsConfig, counters);
						if (hasDynamicEvents) {
							appendDynamicEventRow(outerElement, rowFields, payloadFields, ctLong, builtEvents);
						}
					}
				} else {
					evaluateBatchElementWithNested(response, metricsConfig,
							nestedArrayKey, nestedMetricsConfig, counters);
					if (hasDynamicEvents) {
						appendDynamicEventRow(response, rowFields, payloadFields, ctLong, builtEvents);
					}
				}
			}

			writeBatchMetricsToDcData(counters, ct);

			// Rows are offered to the caller through customOutputParams only when at least one was
			// built.
			if (!dynamicEventsConfig.isEmpty() && builtEvents.length() > 0) {
				this.customOutputParams.put("dynamicEventsNodeName",
						dynamicEventsConfig.optString("node_name", ""));
				this.customOutputParams.put("dynamicEventsData", builtEvents);
			}
			CFUtil.printLogs("BATCH_METRICS completed: " + monitorType.getMonitorType()
					+ " metrics=" + counters.keySet());
		} catch (Exception e) {
			CFUtil.printLogs("Exception in doBatchMetricsStep", e);
		}
	}

	/**
	 * A null row from the builder is dropped, and payload fields are attached only when
	 * configured.
	 */
	private void appendDynamicEventRow(JSONObject source, JSONObject rowFields, JSONObject payloadFields,
	                                  long ctLong, JSONArray builtEvents) {
		JSONObject eventRow = CFUtil.buildDynamicDataRow(source, rowFields, ctLong);
		if (eventRow != null) {
			if (payloadFields != null && !payloadFields.isEmpty()) {
				CFUtil.attachDynamicPayload(eventRow, source, payloadFields);
			}
			builtEvents.put(eventRow);
		}
	}

	/**
	 * Keeps an item when there is no config or no time_field on it. Otherwise the item's time must
	 * lie in the inclusive window from start_time (default 0) to end_time (default now). For
	 * example, a window of 1000 to 2000 keeps 1000 and 2000 but drops 2001.
	 */
	private boolean passesTimeWindowFilter(JSONObject item, JSONObject filterConfig) {
		if (filterConfig == null || filterConfig.isEmpty()) {
			return true;
		}
		String timeField = filterConfig.optString("time_field", "");
		if (timeField.isEmpty() || !item.has(timeField)) {
			return true;
		}
		// A non-numeric time value reads as 0, so it is dropped unless the window starts at 0 or
		// below.
		Long itemTime = item.optLong(timeField, 0L);
		Long windowStart = Long.parseLong(dcInputParams.optString("start_time", "0"));
		Long windowEnd = Long.parseLong(dcInputParams.optString("end_time", String.valueOf(System.currentTimeMillis())));
		return itemTime >= windowStart && itemTime <= windowEnd;
	}

	/**
	 * Rewrites the named array inside each stored response of the input step in place, so every
	 * later step reading that step key sees only the kept items. All three settings are required.
	 */
	private void doFilterArrayStep(JSONObject actionJSON) {
		String inputStep = actionJSON.optString("input_step", "");
		String arrayKey = actionJSON.optString("array_key", "");
		JSONObject timeWindowFilter = actionJSON.optJSONObject("time_window_filter", new JSONObject());

		if (inputStep.isEmpty() || arrayKey.isEmpty() || timeWindowFilter.isEmpty()) {
			CFUtil.printLogs("FILTER_ARRAY_STEP: missing required config (input_step, array_key, or time_window_filter)");
			return;
		}

		JSONArray stepResponses = getDiscoveryMap(inputStep);
		if (stepResponses == null || stepResponses.isEmpty()) {
			CFUtil.printLogs("FILTER_ARRAY_STEP: no data from input_step: " + inputStep);
			return;
		}

		for (int i = 0; i < stepResponses.length(); i++) {
			JSONObject response = stepResponses.optJSONObject(i, new JSONObject());
			JSONArray arr = response.optJSONArray(arrayKey);
			if (arr == null) {
				continue;
			}
			JSONArray filteredArr = new JSONArray();
			for (int j = 0; j < arr.length(); j++) {
				// A non-object element becomes an empty object, which has no time field and so is
				// kept as {}.
				JSONObject item = arr.optJSONObject(j, new JSONObject());
				if (passesTimeWindowFilter(item, timeWindowFilter)) {
					filteredArr.put(item);
				}
			}
			response.put(arrayKey, filteredArr);
		}
	}

	/**
	 * Outer and nested elements add to the same counters. The nested pass runs only when both the
	 * nested key and the nested config are set, and only when the path resolves to an array.
	 */
	private void evaluateBatchElementWithNested(JSONObject element, JSONObject metricsConfig,
	                                            String nestedArrayKey, JSONObject nestedMetricsConfig,
	                                            Map<String, Integer> counters) {
		evaluateBatchChecks(element, metricsConfig, counters);
		if (nestedArrayKey != null && !nestedArrayKey.isEmpty() && !nestedMetricsConfig.isEmpty()) {
			Object innerArr = CFUtil.parse(element, nestedArrayKey);
			if (!(innerArr instanceof JSONArray)) {
				return;
			}
			JSONArray innerArray = (JSONArray) innerArr;
			for (int ii = 0; ii < innerArray.length(); ii++) {
				JSONObject innerElement = innerArray.optJSONObject(ii, new JSONObject());
				evaluateBatchChecks(innerElement, nestedMetricsConfig, counters);
			}
		}
	}

	/**
	 * Values are stored as strings. An existing slot for the same time is merged, overwriting
	 * matching names and keeping any others.
	 */
	private void writeBatchMetricsToDcData(Map<String, Integer> counters, String ct) {
		JSONObject metricValues = new JSONObject();
		for (Map.Entry<String, Integer> entry : counters.entrySet()) {
			metricValues.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		if (this.dcData.has(ct)) {
			JSONObject existing = this.dcData.getJSONObject(ct);
			for (String key : metricValues.keySet()) {
				existing.put(key, metricValues.getString(key));
			}
		} else {
			this.dcData.put(ct, metricValues);
		}
	}

	/**
	 * Seeds each counted, field-check and compound-check metric at 0; a name repeated across
	 * sections still holds one counter.
	 */
	private void initBatchCounters(Map<String, Integer> counters, JSONObject config) {
		JSONArray counts = config.optJSONArray("counts", new JSONArray());
		for (int i = 0; i < counts.length(); i++) {
			counters.put(counts.getString(i), 0);
		}
		JSONObject fieldChecks = config.optJSONObject("field_checks", new JSONObject());
		for (String path : fieldChecks.keySet()) {
			JSONArray checks = fieldChecks.getJSONArray(path);
			for (int i = 0; i < checks.length(); i++) {
				counters.put(checks.getJSONObject(i).getString("name"), 0);
			}
		}
		JSONArray compoundChecks = config.optJSONArray("compound_checks", new JSONArray());
		for (int i = 0; i < compoundChecks.length(); i++) {
			counters.put(compoundChecks.getJSONObject(i).getString("name"), 0);
		}
	}

	/**
	 * Plain counts add one per element. Field checks compare the value's string form, with a
	 * missing value read as "": EQUALS with value "" matches a missing field, while NOT_EQUALS
	 * needs a non-empty value. Checks sharing a name add to one counter.
	 */
	private void evaluateBatchChecks(JSONObject element, JSONObject config, Map<String, Integer> counters) {
		JSONArray counts = config.optJSONArray("counts", new JSONArray());
		for (int i = 0; i < counts.length(); i++) {
			counters.merge(counts.getString(i), 1, Integer::sum);
		}

		JSONObject fieldChecks = config.optJSONObject("field_checks", new JSONObject());
		for (String path : fieldChecks.keySet()) {
			Object val = CFUtil.parse(element, path);
			String valStr = val != null ? val.toString() : "";
			JSONArray checks = fieldChecks.getJSONArray(path);
			for (int i = 0; i < checks.length(); i++) {
				JSONObject check = checks.getJSONObject(i);
				String metricName = check.getString("name");
				String matchType = check.getString("match");
				String matchValue = check.getString("value");
				boolean matches = false;
				if ("EQUALS".equals(matchType)) {
					matches = matchValue.equals(valStr);
				} else if ("NOT_EQUALS".equals(matchType)) {
					matches = !valStr.isEmpty() && !matchValue.equals(valStr);
				}
				if (matches) {
					counters.merge(metricName, 1, Integer::sum);
				}
			}
		}

		// A compound check counts only when every condition holds. For example, path "name"
		// CONTAINS "prod" and path "state" EQUALS "on" both must match. A match type other than
		// these two passes, and an empty conditions list always counts.
		JSONArray compoundChecks = config.optJSONArray("compound_checks", new JSONArray());
		for (int i = 0; i < compoundChecks.length(); i++) {
			JSONObject compound = compoundChecks.getJSONObject(i);
			String metricName = compound.getString("name");
			JSONArray conditions = compound.getJSONArray("conditions");
			boolean allMatch = true;
			for (int j = 0; j < conditions.length(); j++) {
				JSONObject cond = conditions.getJSONObject(j);
				Object val = CFUtil.parse(element, cond.getString("path"));
				String valStr = val != null ? val.toString() : "";
				if ("CONTAINS".equals(cond.getString("match"))) {
					if (!valStr.contains(cond.getString("value"))) {
						allMatch = false;
						break;
					}
				} else if ("EQUALS".equals(cond.getString("match"))) {
					if (!cond.getString("value").equals(valStr)) {
						allMatch = false;
						break;
					}
				}
			}
			if (allMatch) {
				counters.merge(metricName, 1, Integer::sum);
			}
		}
	}

	/**
	 * Needs a non-null userid. It collects items from the input steps' stored responses, enriches
	 * them with custom keys and sends the whole batch to the app-log service as one JSON string
	 * for the logtype.
	 */
	private void doAppLogsStep(JSONObject actionJSON) {
		try {
			if (!evaluateCustomParam("userid")) {
				CFUtil.printLogs("doAppLogsStep: skipping - userid not set (userid=" + this.customInputParams.get("userid") + ")");
				return;
			}
			// Populate MONITOR_KEY in dcInputParams if not already set
			if (this.dcInputParams != null && !this.dcInputParams.has("MONITOR_KEY")) {
				Long monitorId = this.dcInputParams.optLong("MONITOR_ID", 0L);
				if (monitorId > 0) {
					// Looked up only when MONITOR_KEY is not already set and MONITOR_ID is
					// positive; an empty result leaves it unset.
					String monitorKey = AbstractUtilService.db().getMonitorKey((Long) this.customInputParams.get("userid"), monitorId);
					if (monitorKey != null && !monitorKey.isEmpty()) {
						this.dcInputParams.put("MONITOR_KEY", monitorKey);
					}
				}
			}

			String logtype = actionJSON.optString("logtype", "");
			if (logtype.isEmpty()) {
				CFUtil.printLogs("doAppLogsStep: logtype is empty");
				return;
			}

			JSONArray inputSteps = actionJSON.optJSONArray("input_steps", new JSONArray());
			if (inputSteps.isEmpty()) {
				CFUtil.printLogs("doAppLogsStep: input_steps is empty for logtype: " + logtype);
				return;
			}
			JSONArray allStepResponses = new JSONArray();
			for (int s = 0; s < inputSteps.length(); s++) {
				String inputStepKey = inputSteps.getString(s);
				JSONArray stepResponses = getDiscoveryMap(inputStepKey);
				if (Objects.isNull(stepResponses) || stepResponses.isEmpty()) {
					continue;
				}
				allStepResponses.putAll(stepResponses);
			}
			if (allStepResponses.isEmpty()) {
				CFUtil.printLogs("doAppLogsStep: no response for any input_steps: " + inputSteps);
				return;
			}

			String dataKey = actionJSON.optString("data_key", "");
			String sourceKey = actionJSON.optString("source_key", "");
			JSONObject responseParams = actionJSON.optJSONObject("response_params", new JSONObject());
			JSONObject customKeysDefn = responseParams.optJSONObject("custom_keys", new JSONObject());

			JSONArray collected = new JSONArray();
			for (int i = 0; i < allStepResponses.length(); i++) {
				if (!(allStepResponses.get(i) instanceof JSONObject)) continue;
				JSONObject responseItem = (JSONObject) allStepResponses.get(i);

				// source_key takes precedence, and data_key is then read inside each outer object.
				if (!sourceKey.isEmpty()) {
					// Nested extraction: outer_array[source_key] contains inner_array[data_key]
					JSONArray outerArray = responseItem.optJSONArray(sourceKey);
					if (Objects.isNull(outerArray)) continue;

					for (int j = 0; j < outerArray.length(); j++) {
						if (!(outerArray.get(j) instanceof JSONObject)) continue;
						JSONObject outerObj = (JSONObject) outerArray.get(j);

						JSONArray innerArray = outerObj.optJSONArray(dataKey);
						if (Objects.isNull(innerArray)) continue;

						for (int k = 0; k < innerArray.length(); k++) {
							Object innerItem = innerArray.get(k);
							if (innerItem instanceof JSONObject) {
								evaluateAppLogsCustomKeys((JSONObject) innerItem, customKeysDefn, outerObj);
							}
							// Non-object inner items are still collected, without custom keys,
							// unlike the single-level path, which skips them.
							collected.put(innerItem);
						}
					}
				} else if (!dataKey.isEmpty()) {
					// Single-level: direct array extraction
					JSONArray arr = responseItem.optJSONArray(dataKey);
					if (Objects.isNull(arr)) continue;
					for (int j = 0; j < arr.length(); j++) {
						if (!(arr.get(j) instanceof JSONObject)) continue;
						JSONObject el = (JSONObject) arr.get(j);
						evaluateAppLogsCustomKeys(el, customKeysDefn, null);
						collected.put(el);
					}
				}
			}

			// Nothing is sent when no item was collected.
			if (!collected.isEmpty()) {
				AbstractUtilService.applogConfig().insertDataToZLogs(logtype, collected.toString());
			}
		} catch (Exception e) {
			CFUtil.printLogs("Exception in doAppLogsStep", e);
		}
	}

	/**
	 * Results are gathered first and written only after every definition has run, so formulas here
	 * do not see keys computed earlier in the same pass. EXTRACT_KEYS writes its mapping target
	 * names rather than the custom key, and a later definition overwrites an earlier one with the
	 * same target.
	 */
	private void evaluateAppLogsCustomKeys(JSONObject item, JSONObject customKeysDefn, JSONObject parentContext) {
		if (customKeysDefn == null || customKeysDefn.isEmpty()) return;

		JSONObject inputJSON = new JSONObject();
		inputJSON.put("response", item);
		if (parentContext != null) {
			inputJSON.put("parent_context", parentContext);
		}

		Map<String, String> evaluatedKeys = new LinkedHashMap<>();
		for (String customKey : customKeysDefn.keySet()) {
			JSONObject keyDefinition = customKeysDefn.getJSONObject(customKey);
			if (keyDefinition.has("source")) {
				String source = keyDefinition.getString("source");
				if ("EXTRACT_KEYS".equals(source)) {
					JSONObject pathGroups = keyDefinition.optJSONObject("path_groups", new JSONObject());
					if (!pathGroups.isEmpty()) {
						// path_groups mode: iterate parent objects at each path
						for (String parentPath : pathGroups.keySet()) {
							JSONObject fieldMappings = pathGroups.getJSONObject(parentPath);
							JSONObject parentObj;
							// "parent_context" picks the outer object, or an empty one when there
							// is none, and an empty path picks the item itself. Any other path
							// must resolve to an object or the group is skipped.
							if ("parent_context".equals(parentPath)) {
								// reference to the outer parent context
								parentObj = inputJSON.optJSONObject("parent_context", new JSONObject());
							} else if (parentPath.isEmpty()) {
								parentObj = item; // root = current item
							} else {
								Object parsed = CFUtil.parse(item, parentPath);
								if (parsed instanceof JSONObject) {
									parentObj = (JSONObject) parsed;
								} else {
									continue;
								}
							}
							for (String targetKey : fieldMappings.keySet()) {
								String sourceField = fieldMappings.getString(targetKey);
								// The source field is a direct key on the chosen object, not a
								// path, and null or missing values are left out.
								Object val = parentObj.opt(sourceField);
								if (Objects.nonNull(val)) {
									evaluatedKeys.put(targetKey, val.toString());
								}
							}
						}
					} else {
						// mappings mode: flat key→response-path
						JSONObject mappings = keyDefinition.optJSONObject("mappings", new JSONObject());
						for (String mappingKey : mappings.keySet()) {
							String path = mappings.getString(mappingKey);
							Object val = CFUtil.parse(item, path);
							if (Objects.nonNull(val)) {
								evaluatedKeys.put(mappingKey, val.toString());
							}
						}
					}
				} else {
					try {
						// Any other source keeps the first resolved value; a failure is logged and
						// skips only this key.
						JSONArray sourceResult = getSourceParams(keyDefinition);
						if (Objects.nonNull(sourceResult) && !sourceResult.isEmpty()) {
							evaluatedKeys.put(customKey, sourceResult.getString(0));
						}
					} catch (Exception e) {
						CFUtil.printLogs("evaluateAppLogsCustomKeys source failed for: " + customKey, e);
					}
				}
			} else {
				String result = CFEvaluator.evaluateFormula(keyDefinition, inputJSON);
				if (Objects.nonNull(result) && !result.isEmpty()) {
					evaluatedKeys.put(customKey, result);
				}
			}
		}
		for (Map.Entry<String, String> entry : evaluatedKeys.entrySet()) {
			item.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Creates each listed log type for the user; an exception stops the remaining ones and is
	 * logged.
	 */
	private void doAppLogsLogTypeInit(JSONObject actionJSON) {
		try {
			if (!evaluateCustomParam("userid")) {
				CFUtil.printLogs("doAppLogsLogTypeInit: skipping - userid " + this.customInputParams.get("userid") + " not set");
				return;
			}
			JSONArray logtypes = actionJSON.optJSONArray("logtypes", new JSONArray());
			for (int i = 0; i < logtypes.length(); i++) {
				String logtype = logtypes.getString(i);
				AbstractUtilService.applogConfig().createInternalLogType((Long) this.customInputParams.get("userid"), logtype);
			}
		} catch (Exception e) {
			CFUtil.printLogs("Exception in doAppLogsLogTypeInit", e);
		}
	}

}
