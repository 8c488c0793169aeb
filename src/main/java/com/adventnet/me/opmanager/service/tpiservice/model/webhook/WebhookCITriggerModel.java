package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * The trigger data of a custom integration template: the template (CITemplate), its mapping to action profiles, its features and triggers, and the action data recorded for them.
 */
public class WebhookCITriggerModel implements TPIModelInterface {

    /**
     * Fields are named prefix_column, where the prefix marks the source row: cit_ for the
     * template, citVsProfileMap_, citFeatures_, citFTriggers_ and citActionData_. toJSONObject
     * uses these exact names as keys.
     */
    private Long cit_templateId;
    private String cit_templateName;
    private String cit_templateType;
    /**
     * Every field is boxed. Null means "not set" and is kept apart from false or 0.
     */
    private Boolean cit_IsInternal;
    private Long cit_reopenDays;
    private String cit_expression;
    private Long cit_addWebhookId;
    private Long cit_updateWebhookId;
    private Long cit_closeWebhookId;
    private Long cit_reopenWebhookId;
    private Long citVsProfileMap_citMapId;
    private Long citVsProfileMap_templateId;
    private Long citVsProfileMap_featureId;
    private Long citVsProfileMap_triggeringPID;
    private Long citFeatures_featureId;
    private String citFeatures_feature;
    private Long citFTriggers_triggerId;
    private String citFTriggers_trigger;
    /**
     * The four trigger flags are independent Booleans. Nothing here requires any of them to be
     * set, or only one.
     */
    private Boolean citFTriggers_addTrigger;
    private Boolean citFTriggers_updateTrigger;
    private Boolean citFTriggers_closeTrigger;
    private Boolean citFTriggers_reopenTrigger;
    private Long citActionData_id;
    private Long citActionData_citMapId;
    private String citActionData_mapValue;
    private String citActionData_responseAttribute;
    /**
     * The three times are kept as plain strings and never parsed. Their format is whatever the
     * setter received.
     */
    private String citActionData_addedtime;
    private String citActionData_updatedtime;
    private String citActionData_closedtime;

    /**
     * Every field starts null and is filled by the setters.
     */
    public WebhookCITriggerModel() {
    }

    /**
     * The accessors below read and write fields unchanged, with no checks, defaults or copies.
     */
    public Long getCit_templateId() {
        return cit_templateId;
    }

    public void setCit_templateId(Long cit_templateId) {
        this.cit_templateId = cit_templateId;
    }

    public String getCit_templateName() {
        return cit_templateName;
    }

    public void setCit_templateName(String cit_templateName) {
        this.cit_templateName = cit_templateName;
    }

    public String getCit_templateType() {
        return cit_templateType;
    }

    public void setCit_templateType(String cit_templateType) {
        this.cit_templateType = cit_templateType;
    }

    public Boolean getCit_IsInternal() {
        return cit_IsInternal;
    }

    public void setCit_IsInternal(Boolean cit_IsInternal) {
        this.cit_IsInternal = cit_IsInternal;
    }

    public Long getCit_reopenDays() {
        return cit_reopenDays;
    }

    public void setCit_reopenDays(Long cit_reopenDays) {
        this.cit_reopenDays = cit_reopenDays;
    }

    public String getCit_expression() {
        return cit_expression;
    }

    public void setCit_expression(String cit_expression) {
        this.cit_expression = cit_expression;
    }

    public Long getCit_addWebhookId() {
        return cit_addWebhookId;
    }

    public void setCit_addWebhookId(Long cit_addWebhookId) {
        this.cit_addWebhookId = cit_addWebhookId;
    }

    public Long getCit_updateWebhookId() {
        return cit_updateWebhookId;
    }

    public void setCit_updateWebhookId(Long cit_updateWebhookId) {
        this.cit_updateWebhookId = cit_updateWebhookId;
    }

    public Long getCit_closeWebhookId() {
        return cit_closeWebhookId;
    }

    public void setCit_closeWebhookId(Long cit_closeWebhookId) {
        this.cit_closeWebhookId = cit_closeWebhookId;
    }

    public Long getCit_reopenWebhookId() {
        return cit_reopenWebhookId;
    }

    public void setCit_reopenWebhookId(Long cit_reopenWebhookId) {
        this.cit_reopenWebhookId = cit_reopenWebhookId;
    }

    public Long getCitVsProfileMap_citMapId() {
        return citVsProfileMap_citMapId;
    }

    public void setCitVsProfileMap_citMapId(Long citVsProfileMap_citMapId) {
        this.citVsProfileMap_citMapId = citVsProfileMap_citMapId;
    }

    public Long getCitVsProfileMap_templateId() {
        return citVsProfileMap_templateId;
    }

    public void setCitVsProfileMap_templateId(Long citVsProfileMap_templateId) {
        this.citVsProfileMap_templateId = citVsProfileMap_templateId;
    }

    public Long getCitVsProfileMap_featureId() {
        return citVsProfileMap_featureId;
    }

    public void setCitVsProfileMap_featureId(Long citVsProfileMap_featureId) {
        this.citVsProfileMap_featureId = citVsProfileMap_featureId;
    }

    public Long getCitVsProfileMap_triggeringPID() {
        return citVsProfileMap_triggeringPID;
    }

    public void setCitVsProfileMap_triggeringPID(Long citVsProfileMap_triggeringPID) {
        this.citVsProfileMap_triggeringPID = citVsProfileMap_triggeringPID;
    }

    public Long getCitFeatures_featureId() {
        return citFeatures_featureId;
    }

    public void setCitFeatures_featureId(Long citFeatures_featureId) {
        this.citFeatures_featureId = citFeatures_featureId;
    }

    public String getCitFeatures_feature() {
        return citFeatures_feature;
    }

    public void setCitFeatures_feature(String citFeatures_feature) {
        this.citFeatures_feature = citFeatures_feature;
    }

    public Long getCitFTriggers_triggerId() {
        return citFTriggers_triggerId;
    }

    public void setCitFTriggers_triggerId(Long citFTriggers_triggerId) {
        this.citFTriggers_triggerId = citFTriggers_triggerId;
    }

    public String getCitFTriggers_trigger() {
        return citFTriggers_trigger;
    }

    public void setCitFTriggers_trigger(String citFTriggers_trigger) {
        this.citFTriggers_trigger = citFTriggers_trigger;
    }

    public Boolean getCitFTriggers_addTrigger() {
        return citFTriggers_addTrigger;
    }

    public void setCitFTriggers_addTrigger(Boolean citFTriggers_addTrigger) {
        this.citFTriggers_addTrigger = citFTriggers_addTrigger;
    }

    public Boolean getCitFTriggers_updateTrigger() {
        return citFTriggers_updateTrigger;
    }

    public void setCitFTriggers_updateTrigger(Boolean citFTriggers_updateTrigger) {
        this.citFTriggers_updateTrigger = citFTriggers_updateTrigger;
    }

    public Boolean getCitFTriggers_closeTrigger() {
        return citFTriggers_closeTrigger;
    }

    public void setCitFTriggers_closeTrigger(Boolean citFTriggers_closeTrigger) {
        this.citFTriggers_closeTrigger = citFTriggers_closeTrigger;
    }

    public Boolean getCitFTriggers_reopenTrigger() {
        return citFTriggers_reopenTrigger;
    }

    public void setCitFTriggers_reopenTrigger(Boolean citFTriggers_reopenTrigger) {
        this.citFTriggers_reopenTrigger = citFTriggers_reopenTrigger;
    }

    public Long getCitActionData_id() {
        return citActionData_id;
    }

    public void setCitActionData_id(Long citActionData_id) {
        this.citActionData_id = citActionData_id;
    }

    public Long getCitActionData_citMapId() {
        return citActionData_citMapId;
    }

    public void setCitActionData_citMapId(Long citActionData_citMapId) {
        this.citActionData_citMapId = citActionData_citMapId;
    }

    public String getCitActionData_mapValue() {
        return citActionData_mapValue;
    }

    public void setCitActionData_mapValue(String citActionData_mapValue) {
        this.citActionData_mapValue = citActionData_mapValue;
    }

    public String getCitActionData_responseAttribute() {
        return citActionData_responseAttribute;
    }

    public void setCitActionData_responseAttribute(String citActionData_responseAttribute) {
        this.citActionData_responseAttribute = citActionData_responseAttribute;
    }

    public String getCitActionData_addedtime() {
        return citActionData_addedtime;
    }

    public void setCitActionData_addedtime(String citActionData_addedtime) {
        this.citActionData_addedtime = citActionData_addedtime;
    }

    public String getCitActionData_updatedtime() {
        return citActionData_updatedtime;
    }

    public void setCitActionData_updatedtime(String citActionData_updatedtime) {
        this.citActionData_updatedtime = citActionData_updatedtime;
    }

    public String getCitActionData_closedtime() {
        return citActionData_closedtime;
    }

    public void setCitActionData_closedtime(String citActionData_closedtime) {
        this.citActionData_closedtime = citActionData_closedtime;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        // Each key equals its field name. Renaming a field without renaming its key here, or the
        // reverse, breaks consumers that read by key.
        JSONObject returnObj = new JSONObject();
        // Null fields drop their keys, because org.json's put removes null values. Readers must
        // treat a missing key as unset, not as false or 0.
        returnObj.put("cit_templateId", cit_templateId);
        returnObj.put("cit_templateName", cit_templateName);
        returnObj.put("cit_templateType", cit_templateType);
        returnObj.put("cit_IsInternal", cit_IsInternal);
        returnObj.put("cit_reopenDays", cit_reopenDays);
        returnObj.put("cit_expression", cit_expression);
        returnObj.put("cit_addWebhookId", cit_addWebhookId);
        returnObj.put("cit_updateWebhookId", cit_updateWebhookId);
        returnObj.put("cit_closeWebhookId", cit_closeWebhookId);
        returnObj.put("cit_reopenWebhookId", cit_reopenWebhookId);
        // Mapping-row fields.
        returnObj.put("citVsProfileMap_citMapId", citVsProfileMap_citMapId);
        returnObj.put("citVsProfileMap_templateId", citVsProfileMap_templateId);
        returnObj.put("citVsProfileMap_featureId", citVsProfileMap_featureId);
        returnObj.put("citVsProfileMap_triggeringPID", citVsProfileMap_triggeringPID);
        // Feature and trigger fields.
        returnObj.put("citFeatures_featureId", citFeatures_featureId);
        returnObj.put("citFeatures_feature", citFeatures_feature);
        returnObj.put("citFTriggers_triggerId", citFTriggers_triggerId);
        returnObj.put("citFTriggers_trigger", citFTriggers_trigger);
        returnObj.put("citFTriggers_addTrigger", citFTriggers_addTrigger);
        returnObj.put("citFTriggers_updateTrigger", citFTriggers_updateTrigger);
        returnObj.put("citFTriggers_closeTrigger", citFTriggers_closeTrigger);
        returnObj.put("citFTriggers_reopenTrigger", citFTriggers_reopenTrigger);
        // Action-data fields. The times are passed through as the stored strings.
        returnObj.put("citActionData_id", citActionData_id);
        returnObj.put("citActionData_citMapId", citActionData_citMapId);
        returnObj.put("citActionData_mapValue", citActionData_mapValue);
        returnObj.put("citActionData_responseAttribute", citActionData_responseAttribute);
        returnObj.put("citActionData_addedtime", citActionData_addedtime);
        returnObj.put("citActionData_updatedtime", citActionData_updatedtime);
        returnObj.put("citActionData_closedtime", citActionData_closedtime);
        return returnObj;
    }
}
