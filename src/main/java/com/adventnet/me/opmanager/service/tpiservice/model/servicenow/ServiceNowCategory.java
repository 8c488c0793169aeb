/*
 * Holds one ServiceNow record of label, element, value, sequence and system audit columns, and
 * builds a list of them from a REST response. responseToList reads the "result" array, creates a
 * fresh instance per element and copies each field only when its key is present, so absent keys
 * leave fields null. Any JSON error while parsing aborts the whole list and surfaces as a
 * TPIException. Instances are populated this way or through the full constructor; the setters
 * serve both paths.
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

public class ServiceNowCategory implements TPIModelInterface {

    /**
     * Set and read only through setID and getID; neither the full constructor nor responseToList
     * fills it.
     */
    private String  id;
    private String name;
    private String label;
    private String element;
    private String value;
    private String sys_id;
    /**
     * Boxed so a record without an "inactive" key stays null rather than false; getInactive still
     * reports null as false.
     */
    private Boolean inactive;
    private String sys_created_by;
    private String sys_updated_by;
    private String sys_created_on;
    private String sys_updated_on;
    private String sys_domain_path;
    /**
     * Primitive, so it reads 0 until set; responseToList never sets it, leaving it 0 on every
     * parsed record.
     */
    private int sys_mod_count;
    private String language;
    private String sys_tags;
    private String hint;
    private String sequence;
    private String sys_domain;

    public void setID(String id){
        this.id=id;
    }
    public String getID(){
        return id;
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
        this.value=value;
    }

    public void setSequence(String sequence) {
        this.sequence=sequence;
    }
    public ServiceNowCategory() {}


    /**
     * Fills every field except id; the final parameters run sys_domain, sequence, value, all
     * Strings, so swapping them by position still compiles.
     */
    public ServiceNowCategory(String name, String label, String element, String sys_id, Boolean inactive, String sys_created_by, String sys_updated_by, String sys_created_on, String sys_updated_on, String sys_domain_path, int sys_mod_count, String language, String sys_tags, String hint, String sys_domain, String sequence,String value) {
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
        this.value=value;
    }

    public static TPIModelList<ServiceNowCategory> responseToList(OpManagerResponse response) throws TPIException {
        JSONObject object;
        // Created up front so a response with no "result" key or an empty array returns an empty
        // list rather than null.
        TPIModelList<ServiceNowCategory> categoryTPIModelList = new TPIModelList<>();
        try {
            object = new JSONObject(response.getContent());
            // getJSONArray throws JSONException when "result" is present but is an object, a JSON
            // null or any other non-array value, which fails the call instead of yielding an empty
            // list.
            if (object.has("result") && object.getJSONArray("result").length() > 0) {
                JSONArray array = object.getJSONArray("result");

                for (int i = 0; i < array.length(); i++) {
                    ServiceNowCategory category = new ServiceNowCategory();
                    // Each element must itself be a JSON object; any other element type throws and
                    // discards the records already parsed.
                    JSONObject record = array.getJSONObject(i);

                    // Values are read with get(...).toString(), so numbers become their decimal
                    // text and a JSON null becomes the string "null" rather than a Java null.
                    if (record.has("language")) {
                        category.setLanguage(record.get("language").toString());

                    }
                    if (record.has("label")) {
                        category.setLabel(record.get("label").toString());

                    }
                    if (record.has("sys_updated_on")) {
                        category.setSys_updated_on(record.get("sys_updated_on").toString());
                    }
                    if (record.has("sys_domain_path")) {
                        category.setSys_domain_path(record.get("sys_domain_path").toString());
                    }
                    if (record.has("sys_tags")) {
                        category.setSys_tags(record.get("sys_tags").toString());
                    }
                    if (record.has("sequence")) {
                        category.setSequence(record.get("sequence").toString());

                    }
                    if (record.has("sys_id")) {
                        category.setSys_id(record.get("sys_id").toString());

                    }
                    if (record.has("inactive")) {
                        // Boolean.valueOf is true only for "true" ignoring case, so "false", "1"
                        // or the "null" text of a JSON null all give false.
                        category.setInactive(Boolean.valueOf(record.get("inactive").toString()));
                    }

                    if (record.has("sys_updated_by")) {
                        category.setSys_updated_by(record.get("sys_updated_by").toString());

                    }
                    if (record.has("sys_created_on")) {
                        category.setSys_created_on(record.get("sys_created_on").toString());

                    }
                    if (record.has("hint")) {
                        category.setHint(record.get("hint").toString());

                    }
                    // Skips an absent, null or empty value, then requires a JSON object: a
                    // non-empty plain string throws JSONException from getJSONObject and fails the
                    // whole list. The object is stored as its serialized JSON text rather than any
                    // single member.
                    if (record.has("sys_domain") && !record.isNull("sys_domain") && !record.get("sys_domain").toString().equals("")) {
                        category.setSys_domain(record.getJSONObject("sys_domain").toString());

                    }
                    if (record.has("name")) {
                        category.setName(record.get("name").toString());

                    }
                    if (record.has("value")) {
                        category.setValue(record.get("value").toString());

                    }
                    if (record.has("sys_created_by")) {
                        category.setSys_created_by(record.get("sys_created_by").toString());

                    }
                    if (record.has("element")) {
                        category.setElement(record.get("element").toString());

                    }
                    // Added even when no known key was present, so an element {} yields an
                    // instance with every field null.
                    categoryTPIModelList.add(category);
                }
            }

        } catch (JSONException jsonexe) {
            // Logs the parser message and the raw body, then throws a TPIException with the shared
            // ServiceNow error code; the partly built list is discarded.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+  response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }

        return categoryTPIModelList;
    }
    /**
     * Always returns null, so code that serializes models through TPIModelInterface gets null for
     * this type rather than a JSON body.
     */
    @Override
    public JSONObject toJSONObject() {
        return null;
    }

}
