/*
 * Maps an incident record between the JSON exchanged with ServiceNow and a plain Java object.
 * responseToObject parses the body of an OpManagerResponse. It turns the "result" value into an
 * array and copies each known key through a setter. toJSONObject goes the other way and builds a
 * create or update payload from the non-null fields, then adds any custom field pairs at the end.
 * getCloseJSONObject and getNotesUpdateJSONObject build smaller payloads, one for closing an
 * incident and one for adding notes, and the second is driven by the shared
 * ServiceNowConstants.snowFields list. Every JSONException is logged and rethrown as a
 * TPIException carrying the common ServiceNow error code.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.ServiceNowConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.customfields.TPIRequestCustomFields;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder with one field per incident column. Field names match the JSON keys, underscores
 * included, so the accessor names keep those underscores too and both conversion directions use
 * the same key strings.
 */
public  class ServiceNowRequest implements TPIModelInterface {

    private String number;
    private String category;
    private String escalation;
    private String alarmId;
    private String reopen_count;
    private String due_date;
    private String sys_id;
    private String urgency;
    private String severity;
    /**
     * When read from a response, this and the other reference columns (closed_by, reopened_by,
     * resolved_by, opened_by) hold the JSON text of a nested object, not a bare identifier.
     */
    private String assigned_to;
    private String closed_by;
    private String follow_up;
    private String parent_incident;
    private String reopened_by;
    private String incident_state;
    private String sla_due;
    private String close_notes;
    private String description;
    private String sys_class_name;
    private String short_description;
    private String subcategory;
    private String closed_at;
    private String cmdb_ci;
    private String resolved_by;
    private String opened_by;
    private String sys_created_on;
    private String impact;
    /**
     * Defaults to false, so toJSONObject sends active as false unless a response or a caller set
     * it to true.
     */
    private boolean active;
    private int child_incidents;
    /**
     * Zero when never set. The value 6 matters: getCloseJSONObject always sends it, and
     * toJSONObject includes close_notes only when this field equals 6.
     */
    private int state;
    private String sys_created_by;
    /**
     * A primitive, so toJSONObject and getNotesUpdateJSONObject always send it, as 0 when it was
     * never filled.
     */
    private int priority;
    private String resolved_at;
    private String close_code;
    private String hold_reason;
    private String assignment_group;
    /**
     * responseToObject never reads this key, nor assignment_group, location or caller_id, so these
     * fields are filled only through their setters.
     */
    private String comments;
    private String location;
    private String caller_id;

    /**
     * Extra element and value pairs that toJSONObject writes into its payload. Null or an empty
     * list means no extra keys.
     */
    private TPIModelList<TPIRequestCustomFields> customFields;

    /**
     * The accessors below only read or replace a single field and have no checks. Validation and
     * defaulting happen in the conversion methods further down.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEscalation() {
        return escalation;
    }

    public void setEscalation(String escalation) {
        this.escalation = escalation;
    }

    public String getReopen_count() {
        return reopen_count;
    }

    public void setReopen_count(String reopen_count) {
        this.reopen_count = reopen_count;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getSys_id() {
        return sys_id;
    }

    public void setSys_id(String sys_id) {
        this.sys_id = sys_id;
    }

    public String getUrgency() {
        return urgency;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getAssigned_to() {
        return assigned_to;
    }

    public void setAssigned_to(String assigned_to) {
        this.assigned_to = assigned_to;
    }

    public String getClosed_by() {
        return closed_by;
    }

    public void setClosed_by(String closed_by) {
        this.closed_by = closed_by;
    }

    public String getFollow_up() {
        return follow_up;
    }

    public void setFollow_up(String follow_up) {
        this.follow_up = follow_up;
    }

    public String getParent_incident() {
        return parent_incident;
    }

    public void setParent_incident(String parent_incident) {
        this.parent_incident = parent_incident;
    }

    public String getReopened_by() {
        return reopened_by;
    }

    public void setReopened_by(String reopened_by) {
        this.reopened_by = reopened_by;
    }

    public String getIncident_state() {
        return incident_state;
    }

    public void setIncident_state(String incident_state) {
        this.incident_state = incident_state;
    }

    public String getSla_due() {
        return sla_due;
    }

    public void setSla_due(String sla_due) {
        this.sla_due = sla_due;
    }

    public String getClose_notes() {
        return close_notes;
    }

    public void setClose_notes(String close_notes) {
        this.close_notes = close_notes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSys_class_name() {
        return sys_class_name;
    }

    public void setSys_class_name(String sys_class_name) {
        this.sys_class_name = sys_class_name;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getClosed_at() {
        return closed_at;
    }

    public void setClosed_at(String closed_at) {
        this.closed_at = closed_at;
    }

    public String getCmdb_ci() {
        return cmdb_ci;
    }

    public void setCmdb_ci(String cmdb_ci) {
        this.cmdb_ci = cmdb_ci;
    }

    public String getResolved_by() {
        return resolved_by;
    }

    public void setResolved_by(String resolved_by) {
        this.resolved_by = resolved_by;
    }

    public String getOpened_by() {
        return opened_by;
    }

    public void setOpened_by(String opened_by) {
        this.opened_by = opened_by;
    }

    public String getSys_created_on() {
        return sys_created_on;
    }

    public void setSys_created_on(String sys_created_on) {
        this.sys_created_on = sys_created_on;
    }

    public String getImpact() {
        return impact;
    }

    public void setImpact(String impact) {
        this.impact = impact;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getChild_incidents() {
        return child_incidents;
    }

    public void setChild_incidents(int child_incidents) {
        this.child_incidents = child_incidents;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSys_created_by() {
        return sys_created_by;
    }

    public void setSys_created_by(String sys_created_by) {
        this.sys_created_by = sys_created_by;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getResolved_at() {
        return resolved_at;
    }

    public void setResolved_at(String resolved_at) {
        this.resolved_at = resolved_at;
    }

    public String getClose_code() {
        return close_code;
    }

    public void setClose_code(String close_code) {
        this.close_code = close_code;
    }

    public String getHold_reason() {
        return hold_reason;
    }

    public void setHold_reason(String hold_reason) {
        this.hold_reason = hold_reason;
    }

    public String getAssignment_group() {
        return assignment_group;
    }

    public void setAssignment_group(String assignment_group) {
        this.assignment_group = assignment_group;
    }

    public String getCaller_id() {
        return caller_id;
    }

    public void setCaller_id(String caller_id) {
        this.caller_id = caller_id;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * There is no matching getter. The list is read only by toJSONObject, which casts each entry
     * to TPIRequestCustomFields.
     */
    public void setCustomFields(TPIModelList<TPIRequestCustomFields> customFields){
        this.customFields=customFields;
    }

    /**
     * Parses the response body into a new object. Returns null when the body has no "result" key
     * or when result is an empty array. Each array element builds a fresh object, and the one
     * returned comes from the last element: a result of [A, B] yields the object filled from B.
     */
    public static ServiceNowRequest responseToObject(OpManagerResponse response) throws TPIException {
        ServiceNowRequest request = null;
        JSONArray jsonArray = null;
        try {
            // The body must be a JSON object. A top-level array or text that isn't JSON raises
            // JSONException, which the catch block below turns into a TPIException.
            JSONObject jsonObject = new JSONObject(response.getContent());
            if(jsonObject.has("result")) {
                Object innerObj = jsonObject.get("result");
                if(innerObj instanceof JSONArray){
                    jsonArray = (JSONArray) innerObj;
                }
                else {
                    // A single object result, such as the reply for one record, is wrapped in a
                    // one-element array. This lets the loop below handle both reply shapes the
                    // same way.
                    jsonArray= new JSONArray();
                    jsonArray.put(0,innerObj);
                }
            }
            if(jsonArray!=null && jsonArray.length()>0 ) {
                for ( int i = 0 ; i<jsonArray.length() ; i++){
                    request= new ServiceNowRequest();
                    // Each element must itself be a JSON object; a string or number element throws
                    // JSONException.
                    JSONObject record = jsonArray.getJSONObject(i);
                    if(record.has("number")){
                        // Plain columns are copied as their toString form when the key is present.
                        // A JSON null therefore becomes the string "null", not a Java null.
                        request.setNumber(record.get("number").toString());
                    }
                    if(record.has("category")){
                        request.setCategory(record.get("category").toString());
                    }
                    if(record.has("escalation")){
                        request.setEscalation(record.get("escalation").toString());
                    }
                    if(record.has("reopen_count")){
                        request.setReopen_count(record.get("reopen_count").toString());
                    }
                    if(record.has("due_date")){
                        request.setDue_date(record.get("due_date").toString());
                    }
                    if(record.has("sys_id")){
                        request.setSys_id(record.get("sys_id").toString());
                    }
                    if(record.has("urgency")){
                        request.setUrgency(record.get("urgency").toString());
                    }
                    if(record.has("severity")){
                        request.setSeverity(record.get("severity").toString());
                    }
                    // Reference columns are skipped when the key is absent, JSON null or an empty
                    // string. Otherwise the value must be a nested object, and its JSON text is
                    // stored; a non-empty plain string here raises JSONException.
                    if(record.has("assigned_to") && !record.isNull("assigned_to") && !record.get("assigned_to").toString().equals("")){
                        request.setAssigned_to(record.getJSONObject("assigned_to").toString());
                    }
                    if(record.has("closed_by") && !record.isNull("closed_by") && !record.get("closed_by").toString().equals("")){
                        request.setClosed_by(record.getJSONObject("closed_by").toString());
                    }
                    if(record.has("follow_up")){
                        request.setFollow_up(record.get("follow_up").toString());
                    }
                    if(record.has("parent_incident")){
                        request.setParent_incident(record.get("parent_incident").toString());
                    }
                    if(record.has("reopened_by") && !record.isNull("reopened_by") && !record.get("reopened_by").toString().equals("")){
                        request.setReopened_by(record.getJSONObject("reopened_by").toString());
                    }
                    if(record.has("incident_state")){
                        request.setIncident_state(record.get("incident_state").toString());
                    }
                    if(record.has("sla_due")){
                        request.setSla_due(record.get("sla_due").toString());
                    }
                    if (record.has("close_notes")) {
                        request.setClose_notes(record.get("close_notes").toString());
                    }
                    if (record.has("description")) {
                        request.setDescription(record.get("description").toString());
                    }
                    if (record.has("sys_class_name")) {
                        request.setSys_class_name(record.get("sys_class_name").toString());
                    }
                    if (record.has("short_description")) {
                        request.setShort_description(record.get("short_description").toString());
                    }
                    if (record.has("subcategory")) {
                        request.setSubcategory(record.get("subcategory").toString());
                    }
                    if (record.has("closed_at")) {
                        request.setClosed_at(record.get("closed_at").toString());
                    }
                    if (record.has("cmdb_ci")) {
                        request.setCmdb_ci(record.get("cmdb_ci").toString());
                    }
                    if (record.has("resolved_by") && !record.isNull("resolved_by") && !record.get("resolved_by").toString().equals("")) {
                        request.setResolved_by(record.getJSONObject("resolved_by").toString());
                    }
                    if (record.has("opened_by") && !record.isNull("opened_by") && !record.get("opened_by").toString().equals("")) {
                        request.setOpened_by(record.getJSONObject("opened_by").toString());
                    }
                    if (record.has("sys_created_on")) {
                        request.setSys_created_on(record.get("sys_created_on").toString());
                    }
                    // getString accepts only string values, so a numeric impact raises
                    // JSONException. An empty string leaves the field null, and toJSONObject then
                    // omits impact.
                    if (record.has("impact") && !record.getString("impact").equalsIgnoreCase("")) {
                        request.setImpact(record.get("impact").toString());
                    }
                    if (record.has("active")) {
                        // getBoolean accepts a JSON boolean or the strings "true" and "false" in
                        // any letter case. Any other value throws JSONException.
                        request.setActive(record.getBoolean("active"));
                    }
                    // The value must first pass getString, so it has to arrive as a string. A
                    // non-empty string is then parsed by getInt, so "3" gives 3, while an empty
                    // string keeps the default 0.
                    if (record.has("child_incidents") && !record.getString("child_incidents").equalsIgnoreCase("")) {
                        request.setChild_incidents(record.getInt("child_incidents"));
                    }
                    if (record.has("state") && !record.getString("state").equalsIgnoreCase("")) {
                        request.setState(record.getInt("state"));
                    }
                    if (record.has("sys_created_by")) {
                        request.setSys_created_by(record.get("sys_created_by").toString());
                    }
                    // Same rule as state and child_incidents: a string such as "2" becomes 2, an
                    // empty string leaves 0, and a non-numeric string throws from getInt.
                    if (record.has("priority") && !record.getString("priority").equalsIgnoreCase("")) {
                        request.setPriority(record.getInt("priority"));
                    }
                    if (record.has("resolved_at")) {
                        request.setResolved_at(record.get("resolved_at").toString());
                    }
                    if (record.has("close_code")) {
                        request.setClose_code(record.get("close_code").toString());
                    }
                    if (record.has("hold_reason")) {
                        request.setHold_reason(record.get("hold_reason").toString());
                    }

                }}
        } catch (JSONException jsonexe) {
            // The raw body is logged after the parser message so the payload that failed can be
            // inspected. The caller only receives the generic error code.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }
        return request;

    }

    /**
     * Builds the payload that closes an incident. state is always sent as 6, whatever the state
     * field holds; caller_id, close_code and close_notes come from this object. org.json's put
     * removes a key when given null, so unset values are left out instead of being sent as null.
     */
    public  JSONObject getCloseJSONObject() throws TPIException {
        JSONObject object = new JSONObject();
        try {
            object.put("state",6);
            object.put("caller_id",caller_id);
            object.put("close_code", close_code);
            object.put("close_notes", close_notes);
            if(comments!=null) {
                object.put("comments", comments);
            }
            return object;
        } catch (JSONException jsonexe) {
            // Only the parser message is logged here. There is no response body in this direction,
            // and the caller gets the same generic TPIException as in the other methods.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }


    }


    /**
     * Builds an update payload that sends the description field under the "comments" key, so the
     * text is added as a comment rather than replacing the description. Which of category,
     * subcategory, urgency, priority and impact are added depends on the names listed in
     * ServiceNowConstants.snowFields. Names are matched ignoring case, and the configured spelling
     * is used as the JSON key.
     */
    public  JSONObject getNotesUpdateJSONObject() throws TPIException {
        JSONObject object = new JSONObject();
        try {
            object.put("comments",description);
            if(!(ServiceNowConstants.snowFields==null) && !(ServiceNowConstants.snowFields.equals(""))){
                for(int i=0;i<ServiceNowConstants.snowFields.length;i++){
                    // Names that match none of the five branches are skipped silently. A name
                    // listed twice just writes the same key again with the same value.
                    if(ServiceNowConstants.snowFields[i].equalsIgnoreCase("category")){
                        object.put(ServiceNowConstants.snowFields[i],category);
                    }
                    else if(ServiceNowConstants.snowFields[i].equalsIgnoreCase("subcategory")){
                        object.put(ServiceNowConstants.snowFields[i],subcategory);
                    }
                    else if(ServiceNowConstants.snowFields[i].equalsIgnoreCase("urgency")){
                        object.put(ServiceNowConstants.snowFields[i],urgency);
                    }
                    else if(ServiceNowConstants.snowFields[i].equalsIgnoreCase("priority")){
                        // priority is an int, so it is always present, as 0 when never set. String
                        // fields that are null drop out because put with null removes the key.
                        object.put(ServiceNowConstants.snowFields[i],priority);
                    }
                    else if(ServiceNowConstants.snowFields[i].equalsIgnoreCase("impact")){
                        object.put(ServiceNowConstants.snowFields[i],impact);
                    }
                }
            }
            return object;
        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }


    }



    /**
     * Serializes the object for create or update requests. Most string columns are written only
     * when non-null; sys_id is never written. The ints are written unconditionally, and custom
     * fields are applied last.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject object = new JSONObject();
        try {
            if (number != null) {
                object.put("number",number);
            }
            if (category != null) {
                object.put("category",category);
            }
            if (escalation != null) {
                object.put("escalation",escalation);
            }
            if (reopen_count != null) {
                object.put("reopen_count",reopen_count);
            }
            if (due_date != null) {
                object.put("due_date",due_date);
            }
            if (urgency != null) {
                object.put("urgency",urgency);
            }
            if (severity != null) {
                object.put("severity",severity);
            }
            if (assigned_to != null) {
                object.put("assigned_to",assigned_to);
            }
            if (closed_by != null) {
                object.put("closed_by",closed_by);
            }
            if (follow_up != null) {
                object.put("follow_up",follow_up);
            }
            if (parent_incident != null) {
                object.put("parent_incident",parent_incident);
            }
            if (reopened_by != null) {
                object.put("reopened_by",reopened_by);
            }
            if (incident_state != null) {
                object.put("incident_state",incident_state);
            }
            if (sla_due != null) {
                object.put("sla_due",sla_due);
            }
            // close_notes goes out only when it is non-empty and state is 6, the same closing
            // state getCloseJSONObject uses. Otherwise it is left out even when set.
            if (close_notes != null && !close_notes.isEmpty() && state==6) {
                object.put("close_notes", close_notes);
            }
            if (description != null) {
                object.put("description",description);
            }
            if (sys_class_name != null) {
                object.put("sys_class_name",sys_class_name);
            }
            if (short_description != null) {
                object.put("short_description",short_description);
            }
            if (subcategory != null) {
                object.put("subcategory",subcategory);
            }
            if (closed_at != null) {
                object.put("closed_at",closed_at);
            }
            if (cmdb_ci != null) {
                object.put("cmdb_ci",cmdb_ci);
            }
            if (resolved_by != null) {
                object.put("resolved_by",resolved_by);
            }
            if (opened_by != null) {
                object.put("opened_by",opened_by);
            }
            if (sys_created_on != null) {
                object.put("sys_created_on",sys_created_on);
            }
            // impact has no null check, but put with null removes the key, so an unset impact is
            // simply omitted. The three ints that follow are always sent, as 0 when never set.
            object.put("impact",impact);
            object.put("child_incidents",child_incidents);
            object.put("state",state);
            object.put("priority",priority);
            // Together the two steps leave active equal to the field: true is written first and
            // replaced by false when the field is false.
            object.put("active",true);
            if(!active){
                object.put("active",false);
            }
            if(sys_created_by!=null){
                object.put("sys_created_by",sys_created_by);
            }
            if(resolved_at!=null){
                object.put("resolved_at",resolved_at);
            }
            if(close_code!=null){
                object.put("close_code",close_code);
            }
            if(hold_reason!=null){
                object.put("hold_reason",hold_reason);
            }
            if(assignment_group!=null){
                object.put("assignment_group",assignment_group);
            }
            if(caller_id!=null){
                object.put("caller_id",caller_id);
            }
            if(location!=null){
                object.put("location",location);
            }
            if(comments!=null){
                object.put("comments",comments);
            }
            // Custom fields are written after every standard key. A custom element named, for
            // example, "category" therefore overwrites the category value written above.
            if(customFields!=null && !customFields.isEmpty()){
                for(TPIModelInterface fieldObject:customFields){
                    object.put(((TPIRequestCustomFields)fieldObject).getElement(),((TPIRequestCustomFields)fieldObject).getValue());
                }
            }
            return object;
        } catch (JSONException jsonexe) {
            // Any JSONException from a put is logged and converted to the common ServiceNow
            // TPIException, so callers deal with only one exception type.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }
    }

}
