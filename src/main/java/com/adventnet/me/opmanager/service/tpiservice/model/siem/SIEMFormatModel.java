/*
 * Describes how messages are formatted for a SIEM target: the format name, a structured flag,
 * severity and facility numbers, the protocol, the key/value delimiters, an alert message and a
 * structured message array. Instances are built through one of three constructors or the setters,
 * and callers read them through the getters or the JSON form. The JSON form carries the eight
 * header and delimiter settings but neither the alert message nor the structured message array.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.siem;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class SIEMFormatModel implements TPIModelInterface {
    private String format;
    private boolean isStructured;
    /**
     * Severity and facility are plain ints with no range check here; they read 0 when never set.
     */
    private int severity;
    private int facility;
    private String protocol;
    private String keyValueSeparator;
    private String key_starter;
    private String value_ender;
    private String alert_message;
    /**
     * Filled only by the ten-argument constructor or its setter; it is held by reference, not
     * copied.
     */
    private JSONArray structuredMessage;

    /**
     * Leaves every string and the array null, the ints 0 and the flag false.
     */
    public SIEMFormatModel() {
    }

    /**
     * Leaves alert_message and structuredMessage null, so a caller that needs them must use the
     * ten-argument constructor or the setters.
     */
    public SIEMFormatModel(String format, boolean isStructured, int severity, int facility, String protocol, String keyValueSeparator, String key_starter, String value_ender) {
        this.format = format;
        this.isStructured = isStructured;
        this.severity = severity;
        this.facility = facility;
        this.protocol = protocol;
        this.keyValueSeparator = keyValueSeparator;
        this.key_starter = key_starter;
        this.value_ender = value_ender;
    }

    public SIEMFormatModel(String format, boolean isStructured, int severity, int facility, String protocol, String keyValueSeparator, String key_starter, String value_ender, String alert_message, JSONArray structuredMessage) {
        this.format = format;
        this.isStructured = isStructured;
        this.severity = severity;
        this.facility = facility;
        this.protocol = protocol;
        this.keyValueSeparator = keyValueSeparator;
        this.key_starter = key_starter;
        this.value_ender = value_ender;
        this.alert_message = alert_message;
        this.structuredMessage = structuredMessage;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isStructured() {
        return isStructured;
    }

    public void setStructured(boolean structured) {
        isStructured = structured;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public int getFacility() {
        return facility;
    }

    public void setFacility(int facility) {
        this.facility = facility;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getKeyValueSeparator() {
        return keyValueSeparator;
    }

    public void setKeyValueSeparator(String keyValueSeparator) {
        this.keyValueSeparator = keyValueSeparator;
    }

    public String getKey_starter() {
        return key_starter;
    }

    public void setKey_starter(String key_starter) {
        this.key_starter = key_starter;
    }

    public String getValue_ender() {
        return value_ender;
    }

    public void setValue_ender(String value_ender) {
        this.value_ender = value_ender;
    }

    public String getAlert_message() {
        return alert_message;
    }

    public void setAlert_message(String alert_message) {
        this.alert_message = alert_message;
    }

    public JSONArray getStructuredMessage() {
        return structuredMessage;
    }

    public void setStructuredMessage(JSONArray structuredMessage) {
        this.structuredMessage = structuredMessage;
    }

    /**
     * Builds a flat object of eight entries. Null strings are dropped by org.json, while the ints
     * and the boolean always appear. For example, format "x", isStructured true, severity 3,
     * facility 1 and every other string null give
     * {"format":"x","isStructured":true,"severity":3,"facility":1}.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("format", format);
        jsonObject.put("isStructured", isStructured);
        jsonObject.put("severity", severity);
        jsonObject.put("facility",facility);
        jsonObject.put("protocol",protocol);
        jsonObject.put("keyValueSeparator",keyValueSeparator);
        jsonObject.put("key_starter",key_starter);
        jsonObject.put("value_ender",value_ender);
        return jsonObject;
    }
}
