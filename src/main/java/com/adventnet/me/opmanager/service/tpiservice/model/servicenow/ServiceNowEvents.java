/*
 * Models one event record and converts it between a JSON response body and Java fields.
 * responseToObject reads a body whose "result" is either one record or an array, copying each
 * recognised snake_case key into the matching setter. toJSONObject goes the other way and emits
 * only the string fields that are non-empty, under the same snake_case keys. Severity is the one
 * field not copied as is on output: its text is used as an index into a constant severity table,
 * with a fixed fallback when it is absent. Parse failures in responseToObject are logged with the
 * raw body and rethrown as a TPIException carrying the common error code.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.ServiceNowConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNowEvents implements TPIModelInterface{
    private String source;
    private String description;
    private String type;
    private String ciIdentifier;
    private String sysId;
    private String ciType;
    private String metricName;
    private String processingNotes;
    private String state;
    private String messageKey;
    private String sysCreatedBy;
    /**
     * Held as text, but toJSONObject reads it as a decimal index, so anything stored here must
     * parse as an int within the bounds of the severity table.
     */
    private String severity;
    private String errorMsg;
    private String eventClass;
    private String node;
    /**
     * A primitive, so it defaults to 0 and, unlike the string fields, is always written by
     * toJSONObject.
     */
    private int classification;
    private String cmdb_ci;
    private String resource;
    private String additionalInfo;

    public ServiceNowEvents() {
    }

    /**
     * Shorter constructor for an outgoing event. The sourceInstance argument is stored as
     * eventClass, and every field it does not take stays null, with classification at 0.
     */
    public ServiceNowEvents(String source, String node, String type,String resource, String metricName,String sourceInstance,String severity,String description,String cmdb_ci) 
    { 
        this.source = source;
        this.node = node;
        this.type = type;
        this.resource = resource;
        this.metricName = metricName;
        this.eventClass = sourceInstance;
        this.severity = severity;
        this.description = description;
        this.cmdb_ci = cmdb_ci;
    }
    /**
     * Assigns every field, including classification, straight from its argument, with no checks or
     * defaults.
     */
    public ServiceNowEvents(String source, String description, String type, String ciIdentifier, String sysId, String ciType, String metricName, String processingNotes, String state, String messageKey, String sysCreatedBy, String severity, String errorMsg, String eventClass, String node, int classification, String cmdb_ci, String resource, String additionalInfo) {
        this.source = source;
        this.description = description;
        this.type = type;
        this.ciIdentifier = ciIdentifier;
        this.sysId = sysId;
        this.ciType = ciType;
        this.metricName = metricName;
        this.processingNotes = processingNotes;
        this.state = state;
        this.messageKey = messageKey;
        this.sysCreatedBy = sysCreatedBy;
        this.severity = severity;
        this.errorMsg = errorMsg;
        this.eventClass = eventClass;
        this.node = node;
        this.classification = classification;
        this.cmdb_ci = cmdb_ci;
        this.resource = resource;
        this.additionalInfo = additionalInfo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCiIdentifier() {
        return ciIdentifier;
    }

    public void setCiIdentifier(String ciIdentifier) {
        this.ciIdentifier = ciIdentifier;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getCiType() {
        return ciType;
    }

    public void setCiType(String ciType) {
        this.ciType = ciType;
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public String getProcessingNotes() {
        return processingNotes;
    }

    public void setProcessingNotes(String processingNotes) {
        this.processingNotes = processingNotes;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getSysCreatedBy() {
        return sysCreatedBy;
    }

    public void setSysCreatedBy(String sysCreatedBy) {
        this.sysCreatedBy = sysCreatedBy;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getEventClass() {
        return eventClass;
    }

    public void setEventClass(String eventClass) {
        this.eventClass = eventClass;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public int getClassification() {
        return classification;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    public String getCmdbCi() {
        return cmdb_ci;
    }

    public void setCmdbCi(String cmdbCi) {
        cmdb_ci = cmdbCi;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * Returns null when the body has no "result" key or when the result array is empty. Every key
     * inside a record is optional, and a key that is absent leaves its field at null, or 0 for
     * classification.
     */
    public static ServiceNowEvents responseToObject(OpManagerResponse response) throws TPIException
    {
        ServiceNowEvents retModel = null;
        JSONArray array = null;
        try{
                JSONObject object = new JSONObject(response.getContent());
                if(object.has("result"))
                {
                    // "result" may be a single record object or an array. A lone object is wrapped
                    // at index 0 so that the loop below handles both shapes the same way.
                    Object innerObj = object.get("result");
                    if(innerObj instanceof JSONArray)
                    {
                        array = (JSONArray)innerObj;
                    }
                    else
                    {
                        array = new JSONArray();
                        array.put(0,innerObj);
                    }
                }
                // With no "result" key, array is still null here, which skips the loop and leaves
                // retModel null.
                if(array != null && array.length()>0)
                {
                    // only the last entry of the result is kept
                    for(int i=0 ; i< array.length(); i++)
                    {
                        // Each record gets a new model, so keys missing from a later record do not
                        // inherit values from an earlier one.
                        retModel = new ServiceNowEvents();
                        // getJSONObject throws JSONException if an entry is not an object, and
                        // that lands in the catch below.
                        JSONObject record = array.getJSONObject(i);
                        if(record.has("source"))
                        {
                            retModel.setSource(record.getString("source"));
                        }
                        if(record.has("description"))
                        {
                            retModel.setDescription(record.getString("description"));
                        }
                        if(record.has("type"))
                        {
                           retModel.setType(record.getString("type"));
                        }
                        if(record.has("ci_identifier"))
                        {
                            retModel.setCiIdentifier(record.getString("ci_identifier"));
                        }
                        if(record.has("sys_id"))
                        {
                            retModel.setSysId(record.getString("sys_id"));
                        }
                        if(record.has("ci_type"))
                        {
                            retModel.setCiType(record.getString("ci_type"));
                        }
                        if(record.has("metric_name"))
                        {
                            retModel.setMetricName(record.getString("metric_name"));
                        }
                        if(record.has("processing_notes"))
                        {
                            retModel.setProcessingNotes(record.getString("processing_notes"));
                        }
                        if(record.has("state"))
                        {
                            retModel.setState(record.getString("state"));
                        }
                        if(record.has("message_key"))
                        {
                            retModel.setMessageKey(record.getString("message_key"));
                        }
                        if(record.has("sys_created_by"))
                        {
                            retModel.setSysCreatedBy(record.getString("sys_created_by"));
                        }
                        if(record.has("severity"))
                        {
                            retModel.setSeverity(record.getString("severity"));
                        }
                        if(record.has("error_msg"))
                        {
                            retModel.setErrorMsg(record.getString("error_msg"));
                        }
                        if(record.has("event_class"))
                        {
                            retModel.setEventClass(record.getString("event_class"));
                        }
                        if(record.has("node"))
                        {
                            retModel.setNode(record.getString("node"));
                        }
                        // classification is the only key read with getInt rather than getString.
                        // If it is absent, the field keeps 0.
                        if(record.has("classification"))
                        {
                            retModel.setClassification(record.getInt("classification"));
                        }
                        if(record.has("cmdb_ci"))
                        {
                            retModel.setCmdbCi(record.getString("cmdb_ci"));
                        }
                        if(record.has("resource"))
                        {
                            retModel.setResource(record.getString("resource"));
                        }
                        if(record.has("additional_info"))
                        {
                            retModel.setAdditionalInfo(record.getString("additional_info"));
                        }
                     }
                }
            return retModel;
        } 
        catch(JSONException ex)
        {
            // The parser message and the full raw body are logged first, because the TPIException
            // thrown below carries only the generic unexpected_error code and is not given the
            // JSONException.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SN_COMMON_ERROR_CODE);
        }
    }
    /**
     * Builds the outgoing payload key by key. A string field that is null or empty is left out
     * entirely rather than sent as an empty value.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject returnJSON = new JSONObject();
        
        if(source != null && !source.equals(""))
        {
            returnJSON.put("source",source);
        }
        if(description != null && !description.equals(""))
        {
            returnJSON.put("description",description);
        }
        if(type != null && !type.equals(""))
        {
            returnJSON.put("type",type);
        }
        if(ciIdentifier != null && !ciIdentifier.equals(""))
        {
            returnJSON.put("ci_identifier",ciIdentifier);
        }
        if(sysId != null && !sysId.equals(""))
        {
            returnJSON.put("sys_id",sysId);
        }
        if(ciType != null && !ciType.equals(""))
        {
            returnJSON.put("ci_type",ciType);
        }
        if(metricName != null && !metricName.equals(""))
        {
            returnJSON.put("metric_name",metricName);
        }
        if(processingNotes != null && !processingNotes.equals(""))
        {
            returnJSON.put("processing_notes",processingNotes);
        }
        if(state != null && !state.equals(""))
        {
            returnJSON.put("state",state);
        }
        if(messageKey != null && !messageKey.equals(""))
        {
            returnJSON.put("message_key",messageKey);
        }
        if(sysCreatedBy != null && !sysCreatedBy.equals(""))
        {
            returnJSON.put("sys_created_by",sysCreatedBy);
        }
        // The severity text must parse as an int that indexes sn_event_severity; for example, "2"
        // sends element 2 of that table. A non-numeric value throws NumberFormatException and an
        // out-of-range one throws ArrayIndexOutOfBoundsException, and neither of these is a
        // JSONException.
        if(severity != null && !severity.isEmpty())
        {
            returnJSON.put("severity",ServiceNowConstants.sn_event_severity[Integer.parseInt(severity)]);
        }
        else
        {
            // With no severity, the literal string "5" is sent directly and the table is not
            // consulted.
            returnJSON.put("severity","5");
        }
        if(errorMsg != null && !errorMsg.equals(""))
        {
            returnJSON.put("error_msg",errorMsg);
        }
        if(eventClass != null && !eventClass.equals(""))
        {
            returnJSON.put("event_class",eventClass);
        }
        if(node != null && !node.equals(""))
        {
            returnJSON.put("node",node);
        }
        // Written without a check, so an event that was never given a classification still carries
        // 0.
        returnJSON.put("classification",classification);
        if(cmdb_ci != null && !cmdb_ci.equals(""))
        {
            returnJSON.put("cmdb_ci",cmdb_ci);
        }
        if(resource != null && !resource.equals(""))
        {
            returnJSON.put("resource",resource);
        }
        if(additionalInfo != null && !additionalInfo.equals(""))
        {
            returnJSON.put("additional_info",additionalInfo);
        }
        return returnJSON;
    }    
}
