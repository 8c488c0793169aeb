/*
 * Represents a service-desk request as a mutable bean, turns it into the request payload the desk
 * expects, and builds one back from a desk reply. toJSONObject nests the chosen fields under
 * operation.details and skips blank values. responseToObject first checks operation.result.status.
 * It then reads the fields from one of three reply shapes and writes them through the setters. The
 * static flag SDPConstants.isLatestSDPMSP and the casing of the details key decide which shape is
 * read. Both directions report failures as TPIException, so callers handle a single exception
 * type.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPRequest implements TPIModelInterface {

    /**
     * Primitive long that starts at 0, so it is never null; 0 is what callers read back when no id
     * was given to a constructor or found in a reply.
     */
    private long   woID    = 0;
    private String subject;
    private String category;
    private String subcategory;
    private String item;
    private String technician;
    private String group;
    private String priority;
    private String description;
    private String requester;
    /**
     * entity and time are set only by the fourteen-argument constructor and their setters;
     * toJSONObject never writes them and responseToObject never reads them.
     */
    private String entity;
    private String time;
    private String source;
    private String bvName;
    /**
     * isClosed and closeStatus are reached only through their accessors; neither is serialized or
     * parsed in this class.
     */
    private boolean isClosed;
    private String  siteName;  // No I18N
    private String accountName;  // No I18N
	private String status; // No I18N
	private String closeStatus; // No I18N
	private String createdBy;  
    
    public SDPRequest(){}
    
    /**
     * woID is unboxed straight into the long field, so a null id throws NullPointerException here;
     * entity, time, source and bvName stay null.
     */
    public SDPRequest(Long woID, String subject, String category, String subcategory, String item,
                      String technician, String group, String priority, String description,
                      String requester, String status) {
        this.woID = woID;
        this.subject = subject;
        this.category = category;
        this.subcategory = subcategory;
        this.item = item;
        this.technician = technician;
        this.group = group;
        this.priority = priority;
        this.description = description;
        this.requester = requester;
        this.status = status;
    }
    
    /**
     * Same as the previous constructor plus createdBy; a null woID again fails on unboxing.
     */
    public SDPRequest(Long woID, String subject, String category, String subcategory, String item,
                      String technician, String group, String priority, String description,
                      String requester, String status, String createdBy) {
        this.woID = woID;
        this.subject = subject;
        this.category = category;
        this.subcategory = subcategory;
        this.item = item;
        this.technician = technician;
        this.group = group;
        this.priority = priority;
        this.description = description;
        this.requester = requester;
        this.status = status;
        this.createdBy = createdBy;
    }
    
    /**
     * status is not taken here and stays null, so toJSONObject leaves status out for requests
     * built this way.
     */
    public SDPRequest(Long woID, String subject, String category, String subcategory, String item,
                      String technician, String group, String priority, String description,
                      String requester, String entity, String time, String source, String bvName) {
        // A null id leaves woID at 0 instead of failing on unboxing as the other constructors do.
        if(woID != null){
        this.woID = woID;
        }
        this.subject = subject;
        this.category = category;
        this.subcategory = subcategory;
        this.item = item;
        this.technician = technician;
        this.group = group;
        this.priority = priority;
        this.description = description;
        this.requester = requester;
        this.entity = entity;
        this.time = time;
        this.source = source;
        this.bvName = bvName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getTechnician() {
		return technician;
	}

	public void setTechnician(String technician) {
		this.technician = technician;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRequester() {
		return requester;
	}

	public void setRequester(String requester) {
		this.requester = requester;
	}

    
    public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getBvName() {
		return bvName;
	}

	public void setBvName(String bvName) {
		this.bvName = bvName;
	}
	
	/**
	 * Boxes the primitive field, so the result is never null and is 0 when no id was set.
	 */
	public Long getwoId() {
		return woID;
	}

	/**
	 * Unboxes the argument, so passing null throws NullPointerException.
	 */
	public void setWoID(Long woID) {
		this.woID = woID;
	}
	
	public boolean getisClosed() {
		return isClosed;
	}

	public void setisClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}
	
	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getCloseStatus() {
		return closeStatus;
	}

	public void setCloseStatus(String closeStatus) {
		this.closeStatus = closeStatus;
	}
	
	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject inputData   = null;
		JSONObject details     = null;
		try{
			// org.json accepts the single-quoted text; details is taken from the same tree, so
			// every put below ends up inside inputData.
			inputData = new JSONObject("{'operation': {'details': {}}}");// No I18N
		      details        = inputData.getJSONObject("operation").getJSONObject("details");// No I18N  
		        // Each of the next ten fields is sent only if it is non-null, not blank after
		        // trim, and not "none" after trim (case-sensitive); the untrimmed value is what
		        // gets sent. Example: " none " is skipped, "None" is sent as "None", and " High"
		        // is sent with its space.
		        if ( status != null && !status.trim().equals("") && !status.trim().equals("none")) {
		            details.put("status", status);// no i18n	
		        }
		        if ( subject != null && !subject.trim().equals("") && !subject.trim().equals("none")) {
		            details.put("subject", subject);// No I18N
		        }
		        if ( category != null && !category.trim().equals("") && !category.trim().equals("none")) {
		            details.put("category", category);// No I18N
		        }
		        if ( subcategory != null && !subcategory.trim().equals("") && !subcategory.trim().equals("none")) {
		            details.put("subcategory", subcategory);// No I18N
		        }
		        if ( item != null && !item.trim().equals("") && !item.trim().equals("none")) {
		            details.put("item", item); // No I18N
		        }
		        if ( technician != null && !technician.trim().equals("") && !technician.trim().equals("none")) {
		            details.put("technician", technician); // No I18N
		        }
		        if ( group != null && !group.trim().equals("") && !group.trim().equals("none")) {
		            details.put("group", group); // No I18N	
		        }
		        if ( priority != null && !priority.trim().equals("") && !priority.trim().equals("none")) {
		            details.put("priority", priority); // No I18N
		        }
		        if ( description != null && !description.trim().equals("") && !description.trim().equals("none")) {
		            details.put("description", description); // No I18N
		        }
		        if ( requester != null && !requester.trim().equals("") && !requester.trim().equals("none")) {
		            details.put("requester", requester); // No I18N	
		        }
                // site and account are checked only for null and the exact empty string, with no
                // trim, so a value of two spaces is sent as-is.
                if( siteName != null && !siteName.equals("") ) {
                    details.put("site", siteName);      // No I18N
                }
                if( accountName != null && !accountName.equals("") ) {
                    details.put("account", accountName);      // No I18N
                }
		        // source goes out under the key "Asset" whenever it is non-null, even if it is
		        // empty.
		        if(getSource() != null) {
		        	details.put("Asset", getSource()); //no i18n
		        }
		        // bvName is sent as "BusinessService" only if it is not blank after trim.
		        if(getBvName() != null && !getBvName().trim().equals("")) {
		        	details.put("BusinessService", getBvName()); // no i18n
		        	
		        }
		 // woID, entity, time, createdBy, closeStatus and isClosed are never part of the payload.
		 return inputData;       
		}
		catch(JSONException je){
			// Any JSON failure is rethrown as TPIException built from the exception's text and
			// message.
			throw new TPIException(je.toString(),je.getMessage());
		}
		
	}

	/**
	 * Parses the reply content into a new request, so fields absent from the reply keep their
	 * defaults (null, and 0 for woID).
	 */
	public static SDPRequest responseToObject(OpManagerResponse response) throws TPIException{
		SDPRequest request=new SDPRequest(); 
		JSONObject responseObj,itemObj;
		JSONArray itemArray;
		try{
			responseObj=new JSONObject(response.getContent());
			// The status check runs only when "operation" exists; without it the check is skipped,
			// but the later lookups of "operation" throw JSONException and end in the generic
			// error below.
			if(responseObj.has("operation")==true){ //No I18N
				if(!responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){ //No I18N
					// The full raw reply is logged before the failure is raised, and the result
					// message from the reply goes into the exception.
					Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("ADD v1 request Response :"+ response.getContent());	//No I18N
					throw new TPIException(response.getContent(),
							responseObj.getJSONObject("operation").getJSONObject("result").getString("message")); //No I18N
				}
			}
			// A static flag read on every call picks the reply shape: an array under lower-case
			// "details", otherwise an object under "Details" or "details".
			if(SDPConstants.isLatestSDPMSP){
                if(responseObj.getJSONObject("operation").has("details")==true){ // No I18N
                    // Only the first array element is read. An empty array makes getJSONObject(0)
                    // throw JSONException, which ends as the generic unexpected_error.
                    itemArray=responseObj.getJSONObject("operation").getJSONArray("details"); // No I18N
                    itemObj = itemArray.getJSONObject(0);
                    // Long.parseLong throws NumberFormatException on a non-numeric id; that is not
                    // a JSONException, so it is not caught here and leaves the method unchecked.
                    if(itemObj.has("workorderid")&&itemObj.getString("workorderid") != null){ // No I18N
                        request.setWoID(Long.parseLong(itemObj.getString("workorderid"))); // No I18N
                    }
                    if(itemObj.has("subject")){ // No I18N
                        request.setSubject(itemObj.getString("subject")); // No I18N
                    }
                    if(itemObj.has("category")){ // No I18N
                        request.setCategory(itemObj.getString("category")); // No I18N
                    }
                    if(itemObj.has("subcategory")){ // No I18N
                        request.setSubcategory(itemObj.getString("subcategory")); // No I18N
                    }
                    if(itemObj.has("item")){ // No I18N
                        request.setItem(itemObj.getString("item")); // No I18N
                    }
                    if(itemObj.has("technician")){ // No I18N
                        request.setTechnician(itemObj.getString("technician")); // No I18N
                    }
                    if(itemObj.has("group")){ // No I18N
                        request.setGroup(itemObj.getString("group")); // No I18N
                    }
                    if(itemObj.has("priority")){ // No I18N
                        request.setPriority(itemObj.getString("priority")); // No I18N
                    }
                    if(itemObj.has("description")){ // No I18N
                        request.setDescription(itemObj.getString("description")); // No I18N
                    }
                    if(itemObj.has("requester")){ // No I18N
                        request.setRequester(itemObj.getString("requester")); // No I18N

                    }
                    if(itemObj.has("status")){ // No I18N
                        request.setStatus(itemObj.getString("status")); // No I18N
                    }
                    if(itemObj.has("createdby")){ // No I18N
                        request.setCreatedBy(itemObj.getString("createdby")); // No I18N
                    }

                }
                
            }else   if(responseObj.getJSONObject("operation").has("Details")==true){ // No I18N
				// Upper-case reply shape: an object whose keys are also upper-case, read field by
				// field into the same setters.
				itemObj=responseObj.getJSONObject("operation").getJSONObject("Details"); // No I18N
				if(itemObj.has("WORKORDERID")&&itemObj.getString("WORKORDERID") != null){ // No I18N
					request.setWoID(Long.parseLong(itemObj.getString("WORKORDERID"))); // No I18N
				}
				if(itemObj.has("SUBJECT")){ // No I18N
					request.setSubject(itemObj.getString("SUBJECT")); // No I18N
				}
				if(itemObj.has("CATEGORY")){ // No I18N
					request.setCategory(itemObj.getString("CATEGORY")); // No I18N
				}
				if(itemObj.has("SUBCATEGORY")){ // No I18N
					request.setSubcategory(itemObj.getString("SUBCATEGORY")); // No I18N
				}
				if(itemObj.has("ITEM")){ // No I18N
					request.setItem(itemObj.getString("ITEM")); // No I18N
				}
				if(itemObj.has("TECHNICIAN")){ // No I18N
					request.setTechnician(itemObj.getString("TECHNICIAN")); // No I18N
				}
				if(itemObj.has("GROUP")){ // No I18N
					request.setGroup(itemObj.getString("GROUP")); // No I18N
				}
				if(itemObj.has("PRIORITY")){ // No I18N
					request.setPriority(itemObj.getString("PRIORITY")); // No I18N
				}
				// Unlike the other fields, description is always set. It falls back to
				// SHORTDESCRIPTION, and if neither key exists getString throws JSONException, so
				// the whole parse fails with the generic error.
				request.setDescription(itemObj.has("DESCRIPTION")?itemObj.getString("DESCRIPTION"):itemObj.getString("SHORTDESCRIPTION")); // No I18N
				if(itemObj.has("REQUESTER")){ // No I18N
					request.setRequester(itemObj.getString("REQUESTER")); // No I18N

				}
				if(itemObj.has("STATUS")){ // No I18N
					request.setStatus(itemObj.getString("STATUS")); // No I18N
				}
				if(itemObj.has("CREATEDBY")){ // No I18N
					request.setCreatedBy(itemObj.getString("CREATEDBY")); // No I18N
				}
				
			}
			else if(responseObj.getJSONObject("operation").has("details")==true){ // No I18N
				// Lower-case object shape, tried only when the flag is off and "Details" is
				// absent; if "details" holds an array here, getJSONObject throws JSONException.
				itemObj=responseObj.getJSONObject("operation").getJSONObject("details"); // No I18N
				if(itemObj.has("workorderid")&&itemObj.getString("workorderid") != null){ // No I18N
					request.setWoID(Long.parseLong(itemObj.getString("workorderid"))); // No I18N
				}
				if(itemObj.has("subject")){ // No I18N
					request.setSubject(itemObj.getString("subject")); // No I18N
				}
				if(itemObj.has("category")){ // No I18N
					request.setCategory(itemObj.getString("category")); // No I18N
				}
				if(itemObj.has("subcategory")){ // No I18N
					request.setSubcategory(itemObj.getString("subcategory")); // No I18N
				}
				if(itemObj.has("item")){ // No I18N
					request.setItem(itemObj.getString("item")); // No I18N
				}
				if(itemObj.has("technician")){ // No I18N
					request.setTechnician(itemObj.getString("technician")); // No I18N
				}
				if(itemObj.has("group")){ // No I18N
					request.setGroup(itemObj.getString("group")); // No I18N
				}
				if(itemObj.has("priority")){ // No I18N
					request.setPriority(itemObj.getString("priority")); // No I18N
				}
				if(itemObj.has("description")){ // No I18N
					request.setDescription(itemObj.getString("description")); // No I18N
				}
				if(itemObj.has("requester")){ // No I18N
					request.setRequester(itemObj.getString("requester")); // No I18N

				}
				if(itemObj.has("status")){ // No I18N
					request.setStatus(itemObj.getString("status")); // No I18N
				}
				if(itemObj.has("createdby")){ // No I18N
					request.setCreatedBy(itemObj.getString("createdby")); // No I18N
				}

			}

			// If no details key matched, the request comes back with every field at its default
			// instead of an error.
			return request;
		}
		catch(JSONException jsonexe){
			// The parse problem and the full reply are logged; the caller gets only the generic
			// unexpected_error code, not the JSON message.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ response.getContent());	//No I18N
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);	//No I18N
		}
		catch(TPIException ex) {
			// A TPIException from the status check is caught and rebuilt from its message and
			// error code, so the caller receives a new exception object.
			throw new TPIException(ex.getMessage(), ex.getErrorCode());
		}
	
		
	}

	

}
