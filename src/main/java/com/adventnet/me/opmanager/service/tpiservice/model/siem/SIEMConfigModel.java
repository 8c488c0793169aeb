/*
 * Carries the settings of one SIEM forwarding configuration: the requested operation, product
 * name, connection parameters, access-log and audit formats, selected audit groups, audit
 * criteria, and a profile id and format. Callers fill it through the setters or the two-argument
 * constructor and read it back through the getters. No field is checked or derived from another.
 * Only the operation, product name and access-log flag reach the JSON form, so the remaining
 * fields travel with the object itself.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.siem;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.Map;

import org.json.JSONObject;

public class SIEMConfigModel implements TPIModelInterface {
    private String operation;
    private String productName;
    private String otherSiemName;
    private SIEMConnParamModel connParam;
    /**
     * Starts false; it is read through isAccessLogEnabled and written through setAccessLogEnabled,
     * names that drop the is prefix.
     */
    private boolean isAccessLogEnabled;
    private SIEMFormatModel accessLogFormat;
    private TPIModelList<SIEMAuditGroup> auditModules;
    private SIEMFormatModel auditFormat;
    private Map<Long,String> auditCriteria;
    private String tpiName;

    private SIEMFormatModel siemProfileFormat;
    /**
     * Boxed, so it stays null until set, unlike the primitive fields.
     */
    private Long siemProfileId;

    public SIEMConfigModel() {
    }

    /**
     * Sets only the name and profile format; every other reference field stays null and the
     * access-log flag stays false until a setter is called.
     */
    public SIEMConfigModel(String tpiName,SIEMFormatModel siemProfileFormat){
        this.tpiName = tpiName;
        this.siemProfileFormat = siemProfileFormat;
    }

    public boolean isAccessLogEnabled() {
        return isAccessLogEnabled;
    }

    public void setAccessLogEnabled(boolean accessLogEnabled) {
        isAccessLogEnabled = accessLogEnabled;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOtherSiemName() {
        return otherSiemName;
    }

    public void setOtherSiemName(String otherSiemName) {
        this.otherSiemName = otherSiemName;
    }

    public SIEMConnParamModel getConnParam() {
        return connParam;
    }

    public void setConnParam(SIEMConnParamModel connParam) {
        this.connParam = connParam;
    }

    public Map<Long, String> getAuditCriteria() {
        return auditCriteria;
    }

    /**
     * Stores the given map itself, so later changes the caller makes to that map are visible
     * through getAuditCriteria.
     */
    public void setAuditCriteria(Map<Long, String> auditCriteria) {
        this.auditCriteria = auditCriteria;
    }

    public TPIModelList<SIEMAuditGroup> getAuditModules() {
        return auditModules;
    }

    public void setAuditModules(TPIModelList<SIEMAuditGroup> auditModules) {
        this.auditModules = auditModules;
    }

    public SIEMFormatModel getAccessLogFormat() {
        return accessLogFormat;
    }

    public void setAccessLogFormat(SIEMFormatModel accessLogFormat) {
        this.accessLogFormat = accessLogFormat;
    }

    public SIEMFormatModel getAuditFormat() {
        return auditFormat;
    }

    public void setAuditFormat(SIEMFormatModel auditFormat) {
        this.auditFormat = auditFormat;
    }

    public String getTpiName() {
        return tpiName;
    }

    public void setTpiName(String tpiName) {
        this.tpiName = tpiName;
    }

    public Long getSiemProfileId() {
        return siemProfileId;
    }

    public void setSiemProfileId(Long siemProfileId) {
        this.siemProfileId = siemProfileId;
    }

    public SIEMFormatModel getSiemProfileFormat() {
        return siemProfileFormat;
    }

    public void setSiemProfileFormat(SIEMFormatModel siemProfileFormat) {
        this.siemProfileFormat = siemProfileFormat;
    }

    /**
     * Writes three entries. An operation or productName left null is dropped by org.json, while
     * isAccessLogEnabled is always present, e.g. {"isAccessLogEnabled":false} for a fresh
     * instance.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("operation", operation);
        jsonObject.put("productName", productName);
        jsonObject.put("isAccessLogEnabled", isAccessLogEnabled);
        return jsonObject;
    }
}
