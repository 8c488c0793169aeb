/*
 * Holds one ServiceNow asset record and converts it three ways: toJSONObject builds a JSON body
 * from the populated fields, getAllProps builds a smaller Properties view, and the static
 * responseToObject builds an instance from the first record of a response's "result" value. Both
 * outbound conversions map field names to ServiceNow column names (site to location, className to
 * sys_class_name, model to model_number), then copy deviceCustomFields over the result. The added,
 * updated and deleted flags, sysId and moId are carried on the object but written by neither
 * conversion.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNowAssetModel implements TPIModelInterface {

    private String name;
    private String category;
    private String className;
    private String sysId;
    private String moId;
    private String site;
    private String comments;
    private boolean added;
    private boolean updated;
    private boolean deleted;
    private String manufacturer;
    private String model;
    private String discoverySource;
    /**
     * Zero is the default and counts as unset: toJSONObject leaves operational_status out when the
     * value is 0.
     */
    private int operationalStatus;
    private String firmwareVersion;
    private String firstDiscovered;
    private String lastDiscovered;
    protected String serialNumber;
    /**
     * Starts as an empty map so both conversions can iterate it without a null check; its entries
     * are copied after the standard fields, so a key such as "name" here overrides the value built
     * from the name field.
     */
    private Map<String, String> deviceCustomFields = new HashMap<>();

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getMoId() {
        return moId;
    }

    public void setMoId(String moId) {
        this.moId = moId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDiscoverySource(String source) {
        this.discoverySource = source;
    }

    public void setOperationalStatus(int operationalStatus) {
        this.operationalStatus = operationalStatus;
    }

    public int getOperationalStatus() {
        return this.operationalStatus;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setFirstDiscovered(String firstDiscovered) {
        this.firstDiscovered = firstDiscovered;
    }

    public String getFirstDiscovered() {
        return firstDiscovered;
    }

    public void setLastDiscovered(String lastDiscovered) {
        this.lastDiscovered = lastDiscovered;
    }

    public String getLastDiscovered() {
        return lastDiscovered;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Replaces the map rather than merging into it and keeps the caller's map by reference, so
     * later changes by the caller show up in the next conversion; passing null makes toJSONObject
     * and getAllProps throw NullPointerException when they iterate it.
     */
    public void setAdditionalDeviceCustomFields(Map<String, String> deviceCustomFields) {
        this.deviceCustomFields = deviceCustomFields;
    }

    @Override
    public JSONObject toJSONObject() {
        // Each string field is written only when non-null and non-empty, so a blank value never
        // reaches the body; for example name "router1", site "" and operationalStatus 0 yield just
        // {"name":"router1"}.
        JSONObject object = new JSONObject();
        if (name != null && !name.isEmpty()) {
            object.put("name", name);
        }
        if (category != null && !category.isEmpty()) {
            object.put("category", category);
        }
        if (className != null && !className.isEmpty()) {
            object.put("sys_class_name", className);
        }
        if (site != null && !site.isEmpty()) {
            object.put("location", site);
        }
        if (comments != null && !comments.isEmpty()) {
            object.put("comments", comments);
        }
        if (discoverySource != null && !discoverySource.isEmpty()) {
            object.put("discovery_source", discoverySource);
        }
        if (operationalStatus != 0) {
            object.put("operational_status", operationalStatus);
        }
        if (firmwareVersion != null && !firmwareVersion.isEmpty()) {
            object.put("firmware_version", firmwareVersion);
        }
        if (firstDiscovered != null && !firstDiscovered.isEmpty()) {
            object.put("first_discovered", firstDiscovered);
        }
        if (lastDiscovered != null && !lastDiscovered.isEmpty()) {
            object.put("last_discovered", lastDiscovered);
        }
        if (serialNumber != null && !serialNumber.isEmpty()) {
            object.put("serial_number", serialNumber);
        }
        if (manufacturer != null && !manufacturer.isEmpty()) {
            object.put("manufacturer", manufacturer);
        }
        if (model != null && !model.isEmpty()) {
            object.put("model_number", model);
        }
        // Custom fields go in last and overwrite any same-named key set above; org.json's put with
        // a null value removes the key instead of storing it.
        for (Map.Entry<String, String> entry : deviceCustomFields.entrySet()) {
            object.put(entry.getKey(), entry.getValue());
        }
        return object;
    }

    /**
     * Unlike toJSONObject, this checks only for null, so an empty string is kept as an empty
     * property, and it covers only name, category, class, location, comments and serial number.
     */
    public Properties getAllProps() {
        Properties retProp = new Properties();
        if (name != null) {
            retProp.setProperty("name", name);
        }
        if (category != null) {
            retProp.setProperty("category", category);
        }
        if (className != null) {
            retProp.setProperty("sys_class_name", className);
        }
        if (site != null) {
            retProp.setProperty("location", site);
        }
        if (comments != null) {
            retProp.setProperty("comments", comments);
        }
        if (serialNumber != null) {
            retProp.setProperty("serial_number", serialNumber);
        }
        // Properties rejects null keys and values, so a null anywhere in deviceCustomFields throws
        // NullPointerException here.
        for (Map.Entry<String, String> entry : deviceCustomFields.entrySet()) {
            retProp.setProperty(entry.getKey(), entry.getValue());
        }
        return retProp;
    }

    public static ServiceNowAssetModel responseToObject(OpManagerResponse response) throws TPIException {
        JSONObject object;
        ServiceNowAssetModel model = null;
        try {
            // Content that is not valid JSON raises JSONException, which the catch below turns
            // into a TPIException.
            object = new JSONObject(response.getContent());
            JSONObject record = null;
            // "result" may be an array, of which only the first element is used, or a single
            // object; a missing key or an empty array leaves record null.
            if (object.has("result")) {
                Object innerObj = object.get("result");
                if (innerObj instanceof JSONArray) {
                    if (((JSONArray) innerObj).length() > 0) {
                        record = ((JSONArray) innerObj).getJSONObject(0);
                    }
                } else {
                    record = (JSONObject) innerObj;
                }
            }

            // A model is returned even when no record was found, with every field unset, so
            // callers get an empty instance rather than null.
            model = new ServiceNowAssetModel();
            if (record != null) {
                // get throws JSONException when a key is absent, so a record lacking name, sys_id
                // or sys_class_name fails the whole call; a JSON null is stored as the text
                // "null".
                model.setName(record.get("name").toString());
                model.setSysId(record.get("sys_id").toString());
                model.setClassName(record.get("sys_class_name").toString());
            }
        } catch (JSONException jsonexe) {
            // Logs the parser message and the raw response body, then replaces the cause with a
            // generic TPIException carrying the shared ServiceNow error code.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }

        return model;
    }
}
