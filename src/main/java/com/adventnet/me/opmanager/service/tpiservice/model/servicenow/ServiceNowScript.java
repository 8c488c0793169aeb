/*
 * Carries one script-style record for a remote REST table API in both directions. The static
 * responseToObject parses the result of a response into a single instance. toJSONObject builds a
 * request body from whatever a caller set through the setters. The two directions cover different
 * fields: parsing fills identity and service fields such as sys_id, base_uri and sys_scope, while
 * serializing writes script, rule and UI action fields such as when, table, onclick and html, so a
 * parsed instance is not a full copy of a body it could send back. Both methods log a
 * JSONException and rethrow it as a TPIException carrying the common error code.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field names match the remote record's snake_case keys, so toJSONObject writes each under its own
 * name; methodType is the only one sent under a different key.
 */
public class ServiceNowScript implements TPIModelInterface {
	private String name;
	private String sys_name;
	private String service_id;
	private String sys_id;
	private String sys_class_name;
	private String consumes;
	private String produces;
	private String sys_scope;
	/**
	 * Primitive booleans start as false, and toJSONObject always writes every boolean field, so an
	 * unset flag goes out as an explicit false rather than being left out of the body.
	 */
	private boolean active;
	private String base_uri;
	private String default_version;
	private String sys_created_by;
	private boolean is_versioned;

	private String script;
	private String methodType;
	private String web_service_definition;

	private boolean client_callable;
	private String access;
	private String description;

	private boolean action_update;
	private boolean action_insert;
	private boolean advanced;
	private String when;
	private String collection;
	private String filter_condition;
	private String condition;
	private String table;
	/**
	 * Zero doubles as "not set": toJSONObject leaves the order key out when this is 0, so an order
	 * of exactly 0 can never be sent.
	 */
	private int order;

	private String action_name;
	private boolean form_button;
	private boolean client;
	private boolean ui11_compatible;
	/**
	 * Held as text but may be sent as a boolean; toJSONObject decides the JSON type from the text.
	 */
	private String onclick;
	private String style;
	private String category;
	private String html;
	private String client_script;
	private String operation_script;
	/**
	 * Reached only through getRole and setRole, whose names don't match the field, and written
	 * under the key role_conditions.
	 */
	private String role_conditions;
	private boolean action_delete;


	public boolean isClient_callable() {
		return client_callable;
	}

	/**
	 * Every setter returns this, so a body can be assembled in one chained expression ending in
	 * toJSONObject.
	 */
	public ServiceNowScript setClient_callable(boolean client_callable) {
		this.client_callable = client_callable;
		return this;
	}

	public String getAccess() {
		return access;
	}

	public ServiceNowScript setAccess(String access) {
		this.access = access;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public ServiceNowScript setDescription(String description) {
		this.description = description;
		return this;
	}

	public boolean isAction_update() {
		return action_update;
	}

	public ServiceNowScript setAction_update(boolean action_update) {
		this.action_update = action_update;
		return this;
	}

	public boolean isAction_insert() {
		return action_insert;
	}

	public ServiceNowScript setAction_insert(boolean action_insert) {
		this.action_insert = action_insert;
		return this;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public ServiceNowScript setAdvanced(boolean advanced) {
		this.advanced = advanced;
		return this;
	}

	public String getWhen() {
		return when;
	}

	public ServiceNowScript setWhen(String when) {
		this.when = when;
		return this;
	}

	public String getCollection() {
		return collection;
	}

	public ServiceNowScript setCollection(String collection) {
		this.collection = collection;
		return this;
	}

	public String getFilter_condition() {
		return filter_condition;
	}

	public ServiceNowScript setFilter_condition(String filter_condition) {
		this.filter_condition = filter_condition;
		return this;
	}

	public String getCondition() {
		return condition;
	}

	public ServiceNowScript setCondition(String condition) {
		this.condition = condition;
		return this;
	}

	public String getTable() {
		return table;
	}

	public ServiceNowScript setTable(String table) {
		this.table = table;
		return this;
	}

	public int getOrder() {
		return order;
	}

	public ServiceNowScript setOrder(int order) {
		this.order = order;
		return this;
	}

	public String getAction_name() {
		return action_name;
	}

	public ServiceNowScript setAction_name(String action_name) {
		this.action_name = action_name;
		return this;
	}

	public boolean isForm_button() {
		return form_button;
	}

	public ServiceNowScript setForm_button(boolean form_button) {
		this.form_button = form_button;
		return this;
	}

	public boolean isClient() {
		return client;
	}

	public ServiceNowScript setClient(boolean client) {
		this.client = client;
		return this;
	}

	public boolean isUi11_compatible() {
		return ui11_compatible;
	}

	public ServiceNowScript setUi11_compatible(boolean ui11_compatible) {
		this.ui11_compatible = ui11_compatible;
		return this;
	}

	public String getOnclick() {
		return onclick;
	}

	public ServiceNowScript setOnclick(String onclick) {
		this.onclick = onclick;
		return this;
	}

	public String getStyle() {
		return style;
	}

	public ServiceNowScript setStyle(String style) {
		this.style = style;
		return this;
	}

	public String getCategory() {
		return category;
	}

	public ServiceNowScript setCategory(String category) {
		this.category = category;
		return this;
	}

	public String getHtml() {
		return html;
	}

	public ServiceNowScript setHtml(String html) {
		this.html = html;
		return this;
	}

	public String getClient_script() {
		return client_script;
	}

	public ServiceNowScript setClient_script(String client_script) {
		this.client_script = client_script;
		return this;
	}

	public String getOperation_script() {
		return operation_script;
	}

	public ServiceNowScript setOperation_script(String operation_script) {
		this.operation_script = operation_script;
		return this;
	}

	public String getName() {
		return name;
	}

	public ServiceNowScript setName(String name) {
		this.name = name;
		return this;
	}

	public String getSys_name() {
		return sys_name;
	}

	public ServiceNowScript setSys_name(String sys_name) {
		this.sys_name = sys_name;
		return this;
	}

	public String getService_id() {
		return service_id;
	}

	public ServiceNowScript setService_id(String service_id) {
		this.service_id = service_id;
		return this;
	}

	public String getSys_id() {
		return sys_id;
	}

	public ServiceNowScript setSys_id(String sys_id) {
		this.sys_id = sys_id;
		return this;
	}

	public String getSys_class_name() {
		return sys_class_name;
	}

	public ServiceNowScript setSys_class_name(String sys_class_name) {
		this.sys_class_name = sys_class_name;
		return this;
	}

	public String getConsumes() {
		return consumes;
	}

	public ServiceNowScript setConsumes(String consumes) {
		this.consumes = consumes;
		return this;
	}

	public String getProduces() {
		return produces;
	}

	public ServiceNowScript setProduces(String produces) {
		this.produces = produces;
		return this;
	}

	public String getSys_scope() {
		return sys_scope;
	}

	public ServiceNowScript setSys_scope(String sys_scope) {
		this.sys_scope = sys_scope;
		return this;
	}

	public boolean isActive() {
		return active;
	}

	public ServiceNowScript setActive(boolean active) {
		this.active = active;
		return this;
	}

	public String getBase_uri() {
		return base_uri;
	}

	public ServiceNowScript setBase_uri(String base_uri) {
		this.base_uri = base_uri;
		return this;
	}

	public String getDefault_version() {
		return default_version;
	}

	public ServiceNowScript setDefault_version(String default_version) {
		this.default_version = default_version;
		return this;
	}

	public String getSys_created_by() {
		return sys_created_by;
	}

	public ServiceNowScript setSys_created_by(String sys_created_by) {
		this.sys_created_by = sys_created_by;
		return this;
	}

	public boolean isIs_versioned() {
		return is_versioned;
	}

	public ServiceNowScript setIs_versioned(boolean is_versioned) {
		this.is_versioned = is_versioned;
		return this;
	}

	public String getScript() {
		return script;
	}

	public ServiceNowScript setScript(String script) {
		this.script = script;
		return this;
	}

	public String getMethodType() {
		return methodType;
	}

	public ServiceNowScript setMethodType(String methodType) {
		this.methodType = methodType;
		return this;
	}

	public String getWeb_service_definition() {
		return web_service_definition;
	}

	public ServiceNowScript setWeb_service_definition(String web_service_definition) {
		this.web_service_definition = web_service_definition;
		return this;
	}

	public String getRole() {
		return role_conditions;
	}

	public ServiceNowScript setRole(String role_conditions) {
		this.role_conditions = role_conditions;
		return this;
	}

	public boolean isAction_delete() {
		return action_delete;
	}

	public ServiceNowScript setAction_delete(boolean action_delete) {
		this.action_delete = action_delete;
		return this;
	}

	/**
	 * Copies keys from the result of the response into one new instance. A missing result key or
	 * an empty array yields an instance with every field at its default. All records are applied
	 * to the same instance, so with several records each later one overwrites the keys it carries:
	 * records with names A then B leave name B, while a key present only in A keeps A's value.
	 */
	public static ServiceNowScript responseToObject(OpManagerResponse response) throws TPIException {
		JSONArray array = null;
		ServiceNowScript script = new ServiceNowScript();
		try {
			// Content that is not a JSON object throws JSONException here, which is logged
			// together with the raw content and rethrown as TPIException.
			JSONObject object = new JSONObject(response.getContent());
			if (object.has("result")) {
				Object innerObj = object.get("result");
				if (innerObj instanceof JSONArray) {
					array = (JSONArray) innerObj;
				} else {
					// a single record comes back as an object, wrap it so both shapes are handled alike
					array = new JSONArray();
					array.put(0, innerObj);
				}
			}
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject record = array.getJSONObject(i);
					if (record.has("name")) {
						// Values are stored via toString, so numbers and nested objects become
						// their JSON text, and a JSON null becomes the text "null" rather than a
						// Java null.
						script.setName(record.get("name").toString());
					}
					if (record.has("active")) {
						// getBoolean accepts a JSON boolean or the strings true and false; any
						// other value throws and ends the whole parse in TPIException.
						script.setActive(record.getBoolean("active"));
					}
					if (record.has("base_uri")) {
						script.setBase_uri(record.get("base_uri").toString());
					}
					if (record.has("consumes")) {
						script.setConsumes(record.get("consumes").toString());
					}
					if (record.has("default_version")) {
						script.setDefault_version(record.get("default_version").toString());
					}
					if (record.has("produces")) {
						script.setProduces(record.get("produces").toString());
					}
					if (record.has("sys_name")) {
						script.setSys_name(record.get("sys_name").toString());
					}
					if (record.has("is_versioned")) {
						script.setIs_versioned(record.getBoolean("is_versioned"));
					}
					if (record.has("sys_scope")) {
						// Null and empty-string scopes are skipped. Any other value is read with
						// getJSONObject and stored as its JSON text, so the value must then be an
						// object, or the parse fails with TPIException.
						if (!record.isNull("sys_scope") && !record.get("sys_scope").toString().equals(""))
							script.setSys_scope(record.getJSONObject("sys_scope").toString());
					}
					if (record.has("sys_class_name")) {
						script.setSys_class_name(record.get("sys_class_name").toString());
					}
					if (record.has("service_id")) {
						script.setService_id(record.get("service_id").toString());
					}
					if (record.has("sys_created_by")) {
						script.setSys_created_by(record.get("sys_created_by").toString());
					}
					if (record.has("sys_id")) {
						script.setSys_id(record.get("sys_id").toString());
					}
				}
			}
			return script;
		} catch (JSONException jsonexe) {
			// The logger name comes from the common config handler. Callers never see the
			// JSONException itself, only the generic unexpected_error code.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
					.severe("Response :" + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject object = new JSONObject();
		try {
			if (name != null) {
				object.put("name", name);
			}

			if (client_callable == true) {
				object.put("client_callable", true);
			} else {
				object.put("client_callable", false);
			}

			if (access != null) {
				object.put("access", access);
			}

			if (active == true) {
				object.put("active", true);
			} else {
				object.put("active", false);
			}

			if (description != null) {
				object.put("description", description);
			}

			if (script != null) {
				object.put("script", script);
			}

			if (sys_created_by != null) {
				object.put("sys_created_by", sys_created_by);
			}

			if (action_insert == true) {
				object.put("action_insert", true);
			} else {
				object.put("action_insert", false);
			}
			
			if (action_update == true) {
				object.put("action_update", true);
			} else {
				object.put("action_update", false);
			}

			if (advanced == true) {
				object.put("advanced", true);
			} else {
				object.put("advanced", false);
			}

			if (when != null) {
				object.put("when", when);
			}

			if (collection != null) {
				object.put("collection", collection);
			}

			if (filter_condition != null) {
				object.put("filter_condition", filter_condition);
			}

			if (condition != null) {
				object.put("condition", condition);
			}

			if (table != null) {
				object.put("table", table);
			}

			if (order != 0) {
				object.put("order", order);
			}

			if (action_name != null) {
				object.put("action_name", action_name);
			}

			if (form_button == true) {
				object.put("form_button", true);
			} else {
				object.put("form_button", false);
			}

			if (client == true) {
				object.put("client", true);
			} else {
				object.put("client", false);
			}

			if (ui11_compatible == true) {
				object.put("ui11_compatible", true);
			} else {
				object.put("ui11_compatible", false);
			}

			// onclick has three outcomes. The text "true" is sent as boolean true, and null or
			// "false" as boolean false. Any other text, e.g. "doIt()", is sent unchanged as a
			// string.
			if (onclick != null && onclick.equals("true")) {
					object.put("onclick", true);
			}else if(onclick != null && !onclick.equals("false")){
				object.put("onclick",onclick);
			}else {
				object.put("onclick", false);
			}

			if (style != null) {
				object.put("style", style);
			}

			if (category != null) {
				object.put("category", category);
			}

			if (html != null) {
				object.put("html", html);
			}

			if (client_script != null) {
				object.put("client_script", client_script);
			}

			if (methodType != null) {
				// The field methodType goes out under the key http_method, the one place where key
				// and field name differ.
				object.put("http_method", methodType);
			}

			if (web_service_definition != null) {
				object.put("web_service_definition", web_service_definition);
			}

			if (operation_script != null) {
				object.put("operation_script", operation_script);
			}

			if (role_conditions != null) {
				// The role text is passed through as-is; no format is checked here.
				object.put("role_conditions", role_conditions);
			}
 
			if (action_delete == true) {
				object.put("action_delete", true);
			} else {
				object.put("action_delete", false);
			}
			
			return object;
		} catch (JSONException jsonexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
	}
}
