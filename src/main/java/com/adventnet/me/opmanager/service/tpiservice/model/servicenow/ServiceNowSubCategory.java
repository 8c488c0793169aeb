/*
 * Holds one sub-category record and parses a response into a list of them. responseToList expects
 * content whose result key is a JSON array and builds one fresh instance per element, copying each
 * known key it finds as text. Fields it never sets, such as id and sys_mod_count, stay at their
 * defaults. The full constructor and the plain setters are the other ways to fill an instance. Any
 * JSON error is logged with the raw content and rethrown as a TPIException carrying the common
 * error code.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNowSubCategory implements TPIModelInterface {

	/**
	 * Set by neither the full constructor nor responseToList; only setID fills it.
	 */
	private String id;
	private String name;
	private String label;
	private String element;
	private String value;
	private String sys_id;
	/**
	 * Boxed, so an instance built from a record without an inactive key holds null rather than
	 * false.
	 */
	private Boolean inactive;
	private String sys_created_by;
	private String sys_updated_by;
	private String sys_created_on;
	private String sys_updated_on;
	private String sys_domain_path;
	/**
	 * Never read from responses, so it stays 0 unless it is set by hand or through the full
	 * constructor.
	 */
	private int sys_mod_count;
	private String language;
	private String sys_tags;
	private String hint;
	private String sequence;
	private String sys_domain;

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return this.id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public String getSys_id() {
		return sys_id;
	}

	public void setSys_id(String sys_id) {
		this.sys_id = sys_id;
	}

	/**
	 * Returns a primitive boolean from a Boolean field. A null field reads as false.
	 */
	public boolean getInactive() {
		return inactive != null && inactive;
	}

	public void setInactive(Boolean inactive) {
		this.inactive = inactive;
	}

	public String getSys_created_by() {
		return sys_created_by;
	}

	public void setSys_created_by(String sys_created_by) {
		this.sys_created_by = sys_created_by;
	}

	public String getSys_updated_by() {
		return sys_updated_by;
	}

	public void setSys_updated_by(String sys_updated_by) {
		this.sys_updated_by = sys_updated_by;
	}

	public String getSys_created_on() {
		return sys_created_on;
	}

	public void setSys_created_on(String sys_created_on) {
		this.sys_created_on = sys_created_on;
	}

	public String getSys_updated_on() {
		return sys_updated_on;
	}

	public void setSys_updated_on(String sys_updated_on) {
		this.sys_updated_on = sys_updated_on;
	}

	public String getSys_domain_path() {
		return sys_domain_path;
	}

	public void setSys_domain_path(String sys_domain_path) {
		this.sys_domain_path = sys_domain_path;
	}

	public int getSys_mod_count() {
		return sys_mod_count;
	}

	public void setSys_mod_count(int sys_mod_count) {
		this.sys_mod_count = sys_mod_count;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSys_tags() {
		return sys_tags;
	}

	public void setSys_tags(String sys_tags) {
		this.sys_tags = sys_tags;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getSys_domain() {
		return sys_domain;
	}

	public void setSys_domain(String sys_domain) {
		this.sys_domain = sys_domain;
	}

	public String getSequence() {
		return sequence;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	/**
	 * Used by responseToList, which then fills fields one key at a time.
	 */
	public ServiceNowSubCategory() {
	}
	
	/**
	 * Sets every field except id. Many parameters are adjacent Strings (hint, sys_domain,
	 * sequence, value), so swapped arguments still compile and land in the wrong fields.
	 */
	public ServiceNowSubCategory(String name, String label, String element, String sys_id, Boolean inactive,
			String sys_created_by, String sys_updated_by, String sys_created_on, String sys_updated_on,
			String sys_domain_path, int sys_mod_count, String language, String sys_tags, String hint, String sys_domain,
			String sequence, String value) {

		this.name = name;
		this.label = label;
		this.element = element;
		this.sys_id = sys_id;
		this.inactive = inactive;
		this.sys_created_by = sys_created_by;
		this.sys_updated_by = sys_updated_by;
		this.sys_created_on = sys_created_on;
		this.sys_updated_on = sys_updated_on;
		this.sys_domain_path = sys_domain_path;
		this.sys_mod_count = sys_mod_count;
		this.language = language;
		this.sys_tags = sys_tags;
		this.hint = hint;
		this.sys_domain = sys_domain;
		this.sequence = sequence;
		this.value = value;
	}

	/**
	 * Returns an empty list when result is absent or an empty array. A result that is not an
	 * array, or an element that is not an object, throws JSONException and ends in TPIException.
	 * Instances are appended in array order.
	 */
	public static TPIModelList<ServiceNowSubCategory> responseToList(OpManagerResponse response) throws TPIException {
		TPIModelList<ServiceNowSubCategory> subCategoryTPIModelList = new TPIModelList<ServiceNowSubCategory>();
		try {
			JSONObject object = new JSONObject(response.getContent());
			if (object.has("result")) {
				if (object.getJSONArray("result").length() > 0) {
					JSONArray array = object.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						ServiceNowSubCategory subCategory = new ServiceNowSubCategory();
						JSONObject record = array.getJSONObject(i);
						if (record.has("language")) {
							// Values are stored via toString, so a nested object such as a domain
							// reference becomes its JSON text, and a JSON null becomes the text
							// "null".
							subCategory.setLanguage(record.get("language").toString());
						}
						if (record.has("label")) {
							subCategory.setLabel(record.get("label").toString());
						}
						if (record.has("sys_updated_on")) {
							subCategory.setSys_updated_on(record.get("sys_updated_on").toString());
						}
						if (record.has("sys_domain_path")) {
							subCategory.setSys_domain_path(record.get("sys_domain_path").toString());
						}
						if (record.has("sys_tags")) {
							subCategory.setSys_tags(record.get("sys_tags").toString());
						}
						if (record.has("sequence")) {
							subCategory.setSequence(record.get("sequence").toString());
						}
						if (record.has("sys_id")) {
							subCategory.setSys_id(record.get("sys_id").toString());
						}
						if (record.has("inactive")) {
							// Parsed through its text form: "true" in any letter case gives TRUE,
							// and anything else, including a JSON null or "1", gives FALSE. The
							// field is therefore never null once the key is present.
							subCategory.setInactive(Boolean.valueOf(record.get("inactive").toString()));
						}
						if (record.has("sys_updated_by")) {
							subCategory.setSys_updated_by(record.get("sys_updated_by").toString());
						}
						if (record.has("sys_created_on")) {
							subCategory.setSys_created_on(record.get("sys_created_on").toString());
						}
						if (record.has("hint")) {
							subCategory.setHint(record.get("hint").toString());
						}
						if (record.has("sys_domain")) {
							subCategory.setSys_domain(record.get("sys_domain").toString());
						}
						if (record.has("name")) {
							subCategory.setName(record.get("name").toString());
						}
						if (record.has("value")) {
							subCategory.setValue(record.get("value").toString());
						}
						if (record.has("sys_created_by")) {
							subCategory.setSys_created_by(record.get("sys_created_by").toString());
						}
						if (record.has("element")) {
							subCategory.setElement(record.get("element").toString());
						}

						// Each element is added even when it carried none of the known keys, so
						// the list length always equals the array length.
						subCategoryTPIModelList.add(subCategory);
					}
				}
			}
			return subCategoryTPIModelList;
		} catch (JSONException jsonexe) {
			// The raw content is logged because the thrown TPIException carries only the generic
			// unexpected_error code.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
					.severe("Response :" + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
	}
	@Override
	public JSONObject toJSONObject() {
		return null;
	}

}
