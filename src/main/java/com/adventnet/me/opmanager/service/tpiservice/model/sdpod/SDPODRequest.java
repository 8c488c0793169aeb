/*
 * Models one service desk request and converts it both ways between Java fields and the desk's
 * JSON. responseToObject reads a request object from a desk reply into a new instance.
 * toJSONObject builds the {"request": {...}} payload for sending, using the instance fields plus
 * the shared template name and custom key map held in SDPODConstants. requestDetailsMap links the
 * two directions: reading fills it with SDPODRequestDetails under fixed keys, and writing turns
 * each entry back into a nested name/id object. Custom fields are applied last, so they override
 * standard fields of the same name.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SDPODRequest implements TPIModelInterface {

    private String id;
    private String subject;
    private String description;
    private String createTime;
    private String entity;
    private SDPODRequestConfigItem ci;
    private String productName;
    private String requester;
    /**
     * Defaults for a request created locally. responseToObject overwrites requestType and
     * templateName only when the reply carries them.
     */
    private String requestType = "Incident";
    /**
     * Values must be SDPODRequestDetails, because toJSONObject casts each one. The map key becomes
     * the JSON field name in the payload.
     */
    private Map<String, Object> requestDetailsMap;
    private String templateName = "Default Request";
    /**
     * Sent only when status is "Closed", wrapped as {"content": resolution}.
     */
    private String resolution = TPIConstants.SDPOD_RESOLUTION_CODE;
    private Boolean isTrashed = false;
    private SDPODNotes notes;
    private boolean isNotesUpdated = false;
    private boolean isStatusChanged = false;
    /**
     * When filled from a reply this holds only "Open" or "Closed", derived from the status
     * in_progress flag. toJSONObject sends statusId instead and uses this value only to decide
     * whether to add the resolution.
     */
    private String status = "Open";
    private String display_id = "";
    
    /**
     * The desk's own status id, which is what toJSONObject actually sends as the status.
     */
    private String statusId;
    /**
     * Comma-separated key=value pairs that are merged into the outgoing payload.
     */
    private String customFields;
    
    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getEntity() {
		return entity;
	}
	public void setEntity(String entity) {
		this.entity = entity;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public SDPODRequestConfigItem getCi() {
		return ci;
	}
	public void setCi(SDPODRequestConfigItem ci) {
		this.ci = ci;
	}
	public String getRequester() {
		return requester;
	}
	
	public void setRequester(String requester) {
		this.requester = requester;
	}
	public Map<String, Object> getRequestDetailsMap() {
		return requestDetailsMap;
	}
	public void setRequestDetailsMap(Map<String, Object> requestDetailsMap) {
		this.requestDetailsMap = requestDetailsMap;
	}
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public String getStatus() {
		return this.status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
    public Boolean getTrashed() {
		return isTrashed;
	}
	public void setTrashed(Boolean trashed) {
		isTrashed = trashed;
	}
	
	public SDPODNotes getNotes() {
		return notes;
	}
	public void setNotes(SDPODNotes notes) {
		this.notes = notes;
	}
	
	public boolean isNotesUpdated() {
		return isNotesUpdated;
	}

	public void setNotesUpdated(boolean notesUpdated) {
		isNotesUpdated = notesUpdated;
	}

	public boolean isStatusChanged() {
		return isStatusChanged;
	}
	public void setStatusChanged(boolean statusChanged) {
		isStatusChanged = statusChanged;
	}
	
	public String getStatusId() {
		return statusId;
	}
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
	
	/**
	 * Leaves every field at its declared default; responseToObject relies on this before filling
	 * values in.
	 */
	public SDPODRequest() {
	}
	
	/**
	 * Fills the eight given fields. Type, template, status, resolution and the flags keep their
	 * defaults, and statusId stays null.
	 */
	public SDPODRequest(String subject, String description, String requester, String entity, String createTime, String productName, Map<String, Object> requestDetailsMap, SDPODRequestConfigItem ci) {
        this.subject = subject;
        this.description = description;
        this.requester = requester;
        this.entity = entity;
        this.createTime = createTime;
        this.productName = productName;
        this.requestDetailsMap = requestDetailsMap;
        this.ci = ci;
    }
	
	public String getCustomFields() {
		return customFields;
	}
	public void setCustomFields(String customFields) {
		this.customFields = customFields;
	}
	
	public void setDisplayId(String display_id) {
		this.display_id = display_id;
	}
	public String getDisplayId() {
		return this.display_id;
	}
	
    /**
     * Copies one request object from a desk reply into a new instance. The keys id, status and
     * is_trashed are required. Every other key is optional, because org.json isNull is true for a
     * missing key as well as for a JSON null. Any JSONException, including one from a nested
     * object that lacks name or id, is logged and rethrown with code 7030.
     */
    public static SDPODRequest responseToObject(JSONObject object) throws TPIException {

        SDPODRequest retModel = new SDPODRequest();
        Map<String, Object> requestDetailsMap = new HashMap<>();
        try {
            retModel.id = object.getString("id");
            // Example: {"status":{"in_progress":false,"id":"2"}} gives status "Closed" and
            // statusId "2".
            if(object.getJSONObject("status").getBoolean("in_progress")) {
            	retModel.status = "Open";
            }
            else {
            	retModel.status = "Closed";
            }
            retModel.statusId = object.getJSONObject("status").getString("id");
            retModel.isTrashed = object.getBoolean("is_trashed");
            if(!object.isNull("subject"))
            	retModel.subject = object.getString("subject");
            if(!object.isNull("description"))
            	retModel.description = object.getString("description");
            if(!object.isNull("requester"))
            	retModel.requester = (String)object.getJSONObject("requester").get("name");
            if(!object.isNull("resolution"))
                retModel.resolution = object.getJSONObject("resolution").toString();
            SDPODRequestDetails detailObject = null;
            // Each nested name/id object is stored under a fixed map key: category as
            // ticketCategory, subcategory as ticketSubCategory, and so on through item as
            // ticketItem. The one exception is site, which is stored as siteName.
            if(!object.isNull("category")){
                detailObject = new SDPODRequestDetails((String) ((JSONObject) object.get("category")).get("name"),((String) ((JSONObject) object.get("category")).get("id")));
                requestDetailsMap.put("ticketCategory",detailObject);
            }
            if(!object.isNull("subcategory")){
                detailObject = new SDPODRequestDetails((String) ((JSONObject) object.get("subcategory")).get("name"), (String) ((JSONObject) object.get("subcategory")).get("id"));
                requestDetailsMap.put("ticketSubCategory",detailObject);
            }
            if(!object.isNull("technician")){
                detailObject = new SDPODRequestDetails((String) ((JSONObject) object.get("technician")).get("name"), (String) ((JSONObject) object.get("technician")).get("id"));
                requestDetailsMap.put("ticketTechnician",detailObject);
            }
            if(!object.isNull("group")){
                detailObject = new SDPODRequestDetails((String) ((JSONObject) object.get("group")).get("name"), (String) ((JSONObject) object.get("group")).get("id"));
                requestDetailsMap.put("ticketGroup",detailObject);
            }
            if(!object.isNull("priority")){
                detailObject = new SDPODRequestDetails((String) ((JSONObject) object.get("priority")).get("name"), (String) ((JSONObject) object.get("priority")).get("id"));
                requestDetailsMap.put("ticketPriority",detailObject);
            }
            if(!object.isNull("site")){
                detailObject = new SDPODRequestDetails((String) ((JSONObject) object.get("site")).get("name"),(String) ((JSONObject) object.get("site")).get("id"));
                requestDetailsMap.put("siteName",detailObject);
            }
            if(!object.isNull("urgency")){
                detailObject = new SDPODRequestDetails((String) ((JSONObject) object.get("urgency")).get("name"),(String) ((JSONObject) object.get("urgency")).get("id"));
                requestDetailsMap.put("ticketUrgency",detailObject);
            }
            if(!object.isNull("impact")){
                detailObject = new SDPODRequestDetails((String) ((JSONObject) object.get("impact")).get("name"),(String) ((JSONObject) object.get("impact")).get("id"));
                requestDetailsMap.put("ticketImpact",detailObject);
            }
            if(!object.isNull("item")){
                detailObject = new SDPODRequestDetails((String) ((JSONObject) object.get("item")).get("name"),(String) ((JSONObject) object.get("item")).get("id"));
                requestDetailsMap.put("ticketItem",detailObject);
            }
            // The map is assigned even when it is empty, so a parsed request never has a null
            // requestDetailsMap.
            retModel.requestDetailsMap = requestDetailsMap;
            if(!object.isNull("template"))
            	retModel.templateName = (String) ((JSONObject) object.get("template")).get("name");
            if(!object.isNull("request_type"))
            	retModel.requestType = (String) ((JSONObject) object.get("request_type")).get("name");
            if(object.has("display_id") && !object.isNull("display_id")) {
            	retModel.display_id = object.getString("display_id");
            }
        }
        catch(JSONException jsonEx) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonEx.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + object);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(7030));
        }

        return retModel;
    }
	
	/**
	 * Builds the outgoing {"request": {...}} payload. An empty subject or description is left out,
	 * and the configuration item is added only when its id is non-zero.
	 */
	@Override
	public JSONObject toJSONObject() throws TPIException {
        JSONObject reqObj = new JSONObject();
        try {
            JSONObject innerObject = new JSONObject();
            if(subject != null && !subject.equals("")) {
                innerObject.put("subject", subject);
            }
            if(description != null && !description.equals("")) {
            	innerObject.put("description", description);
            }
            if(ci != null && ci.getId() != 0){
            	innerObject.put("configuration_items", ci.toJSON());
            }
            if(requestDetailsMap != null && !requestDetailsMap.isEmpty()) {
        		for(Map.Entry<String, Object> iter : requestDetailsMap.entrySet()) {
                    JSONObject jsonDetails = ((SDPODRequestDetails)iter.getValue()).toJSON();
                    // Details that produce neither a name nor an id are dropped rather than sent
                    // as empty objects.
                    if(jsonDetails.has("name") || jsonDetails.has("id")) {
                    	innerObject.put(iter.getKey(), jsonDetails);
                    }
        		}
            }
            // request_type is always sent, starting from requestType. Custom fields below may
            // replace it.
            innerObject.put("request_type", new JSONObject().put("name", requestType));
            // A template name set globally in SDPODConstants wins over this instance's
            // templateName, unless it is null or the default "Default Request".
            if(SDPODConstants.templateName != null && !SDPODConstants.templateName.equals("Default Request")) {
                innerObject.put("template", new JSONObject().put("name", SDPODConstants.templateName));
            }
            else {
                innerObject.put("template", new JSONObject().put("name", templateName));
            }
            // Sent on every call, whether the request is open or closed.
            innerObject.put("status", new JSONObject().put("id", this.statusId));
            if(status.equals("Closed")) {
                innerObject.put("resolution", new JSONObject().put("content", this.resolution));
            }
            
            // customFields holds comma-separated key=value pairs; keys may be mapped to SDP field names
            if(getCustomFields()!= null && !getCustomFields().trim().equals("") ) {
            	// Example: "request_type=Service Request, UDF_Char1=abc" with no custom key map
            	// entries replaces request_type with {"name":"Service Request"} and adds
            	// udf_fields {"udf_char1":"abc"}. A pair that splits into anything other than two
            	// parts, such as "a=b=c" or "flag", is skipped.
            	String[] keyValuePairs = getCustomFields().split(",");
            	Map<String, String> resultMap = new HashMap<>();
            	Map<String, String> SDPODCustomkeymap = SDPODConstants.sdpodCustomkeymap;
                for (String keyValuePair : keyValuePairs) {
                    String[] parts = keyValuePair.split("=");
                    if (parts.length == 2) {
                        String key = parts[0].trim();
                        String value = parts[1].trim();
                        resultMap.put(key, value);
                        // When the key has a mapping, the mapped name decides where the value
                        // goes. Otherwise the raw key is used in the same way, below.
                        if(SDPODCustomkeymap != null && SDPODCustomkeymap.containsKey(key)) {
                	    	// Names containing udf or UDF go, lowercased, into the single
                	    	// udf_fields object. That object is rebuilt from a copy, so earlier
                	    	// custom values survive.
                	    	if(SDPODCustomkeymap.get(key).contains("udf") || SDPODCustomkeymap.get(key).contains("UDF")){
                				if(innerObject.has("udf_fields")) {
                					JSONObject udfFields = new JSONObject(innerObject.get("udf_fields").toString());
                					udfFields.put(SDPODCustomkeymap.get(key).toLowerCase(), value);
                					innerObject.remove("udf_fields");
                					innerObject.put("udf_fields", udfFields);
                				}
                				else
                					innerObject.put("udf_fields", new JSONObject().put(SDPODCustomkeymap.get(key).toLowerCase(), value));
                			}
                	    	else {
                	    		// The request type is replaced outright rather than nested under
                	    		// another name.
                	    		if(SDPODCustomkeymap.get(key).equalsIgnoreCase("request_type")) {
                	    			if(innerObject.has("request_type")) {
                	    				innerObject.remove("request_type");
                	    			}
                    				innerObject.put("request_type", new JSONObject().put("name", value));
                	    			
                	    		}
                	    		else {
                	    	    	// Any other mapped name is sent as {"name": value},
                	    	    	// overwriting a standard field already stored under that name.
                	    	    	innerObject.put(SDPODCustomkeymap.get(key), new JSONObject().put("name", value));
                	    		}
                	    	}
                	    }
                	    else {
                	    	// Unmapped keys follow the same three cases: request_type first, then
                	    	// udf-style names, then everything else as a name object.
                	    	if(key.equalsIgnoreCase("request_type")) {
                	    		if(innerObject.has("request_type")) {
            	    				innerObject.remove("request_type");
            	    			}
                				innerObject.put("request_type", new JSONObject().put("name", value));
                	    	}
                	    	else if(key.contains("udf") || key.contains("UDF")){
        	    				if(innerObject.has("udf_fields")) {
        	    					JSONObject udfFields = new JSONObject(innerObject.get("udf_fields").toString());
        	    					udfFields.put(key.toLowerCase(), value);
        	    					innerObject.remove("udf_fields");
        	    					innerObject.put("udf_fields", udfFields);
        	    				}
        	    				else
        	    					innerObject.put("udf_fields", new JSONObject().put(key.toLowerCase(), value));
        	    			}
                	    	else {
                	    		innerObject.put(key, new JSONObject().put("name", value));
                	    	}
                	    }
                    }
                }
            }
            reqObj.put("request", innerObject);
        }
        catch(JSONException jsonex) {
            // JSON errors are rethrown as TPIException, carrying the exception's text and message.
            throw new TPIException(jsonex.toString(), jsonex.getMessage());
        }
        return reqObj;
    }
}
