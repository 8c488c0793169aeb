/*
 * Holds a service desk technician record as plain string fields and converts it to and from JSON.
 * responseToList parses a response body, checks the operation result status, then turns each entry
 * of operation.details into an instance carrying only the technician id and name. Going the other
 * way, toJSONObject emits just those two values under upper-case keys, while getReturnJSONObject
 * emits most fields under their lower-case field names. Fields have no checks, may stay null, and
 * can be changed at any time through the setters.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents SDP MSP Users/Technician model. By implementing TPIModelInterface, this class provides the ability to convert the user object to JSONObject and vice-versa
 */
public class SDPMSPTechnician implements TPIModelInterface {

	/**
	 * Technician's SDP Site.
	 */
	private String site;
	
	/**
	 * Technician's first name.
	 */
	private String first_name;
	
	/**
	 * Technician's Business Impact.
	 */
	private String businessimpact;
	
	/**
	 * Technician's department, read and written through getDepartmen and setDepartmen.
	 */
	private String department;
	
	/**
	 * Technician's Last name.
	 */
	private String last_name;
	
	/**
	 * Technician's ID in SDP.
	 */
	private String empId;
	
	/**
	 * Technician's SDP Domain Name.
	 */
	private String domainName;
	
	/**
	 * VIP flag kept as text rather than a boolean, so whatever string the caller supplies is
	 * stored and later written out unchanged.
	 */
	private String isvipuser;
	
	/**
	 * Technician's unique ID in SDP.
	 */
	private String technicianid;
	
	/**
	 * Technician's EMail Address.
	 */
	private String emailid;
	
	/**
	 * Technician's Landline number.
	 */
	private String landline;
	
	/**
	 * Technician's Job Title.
	 */
	private String jobtitle;
	
	/**
	 * Technician's Cost Per Hour.
	 */
	private String costperhour;
	
	/**
	 * Technician's Middle Name.
	 */
	private String middle_name;
	
	/**
	 * Technician description
	 */
	private String description;
	
	/**
	 * Technician's Name
	 */
	private String name;
	
	/**
	 * User's account name
	 */
	private String account;
	
	/**
	 * Technician Login Name
	 */
	private String loginName;
	
	/**
	 * Technician's Mobile Phone number
	 */
	private String mobile;



	/**
	 * Builds the minimal form that responseToList creates and toJSONObject writes out; every other
	 * field stays null.
	 */
	public SDPMSPTechnician(String technicianid, String name)
    {
        this.technicianid = technicianid;
        this.name = name;
    }

	/**
	 * Takes all nineteen values in the same order as the fields, with no validation, so String
	 * arguments passed in the wrong order are stored silently in the wrong fields.
	 */
	public SDPMSPTechnician(String site, String first_name, String businessimpact, String department,
    		String last_name, String empId, String domainName, String isvipuser,
    		String technicianid, String emailid, String landline, String jobtitle,
    		String costperhour, String middle_name, String description, String name, 
    		String account, String loginName, String mobile) {
		
		super();
		
		this.site = site;
		this.first_name = first_name;
		this.businessimpact = businessimpact;
		this.department = department;
		this.last_name = last_name;
		this.empId = empId;
		this.domainName = domainName;
		this.isvipuser = isvipuser;
		this.technicianid = technicianid;
		this.emailid = emailid;
		this.landline = landline;
		this.jobtitle = jobtitle;
		this.costperhour = costperhour;
		this.middle_name = middle_name;
		this.description = description;
		this.name = name;
		this.account = account;
		this.loginName = loginName;
		this.mobile = mobile;
	}
	
	public String getSite()
	{
		return site;
	}
	public void setSite(String site)
	{
		this.site = site;
	}

	public String getFirst_name() 
	{
		return first_name;
	}

	public void setFirst_name(String first_name) 
	{
		this.first_name = first_name;
	}

	public String getBusinessimpact() 
	{
		return businessimpact;
	}

	public void setBusinessimpact(String businessimpact) 
	{
		this.businessimpact = businessimpact;
	}

	public String getDepartmen()
	{
		return department;
	}

	public void setDepartmen(String department) 
	{
		this.department = department;
	}

	public String getLast_name() 
	{
		return last_name;
	}

	public void setLast_name(String last_name)
	{
		this.last_name = last_name;
	}

	public String getEmpId() 
	{
		return empId;
	}

	public void setEmpId(String empId) 
	{
		this.empId = empId;
	}

	public String getDomainName()
	{
		return domainName;
	}

	public void setDomainName(String domainName) 
	{
		this.domainName = domainName;
	}

	public String getIsvipuser() 
	{
		return isvipuser;
	}

	public void setIsvipuser(String isvipuser) 
	{
		this.isvipuser = isvipuser;
	}

	public String getTechnicianid()
	{
		return technicianid;
	}

	public void setTechnicianid(String technicianid) 
	{
		this.technicianid = technicianid;
	}

	public String getEmailid()
	{
		return emailid;
	}

	public void setEmailid(String emailid)
	{
		this.emailid = emailid;
	}

	public String getLandline() 
	{
		return landline;
	}

	public void setLandline(String landline) 
	{
		this.landline = landline;
	}

	public String getJobtitle() 
	{
		return jobtitle;
	}

	public void setJobtitle(String jobtitle)
	{
		this.jobtitle = jobtitle;
	}

	public String getCostperhour() {
		return costperhour;
	}

	public void setCostperhour(String costperhour) {
		this.costperhour = costperhour;
	}

	public String getMiddle_name()
	{
		return middle_name;
	}

	public void setMiddle_name(String middle_name)
	{
		this.middle_name = middle_name;
	}
	
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getAccount()
	{
		return account;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}
	
	public String getLoginName()
	{
		return loginName;
	}

	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}
	
	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	/**
	 * Produces the compact form with TECHNICIANID and TECHNICIANNAME; in org.json, putting a null
	 * value removes the key, so a technician with no name yields an object holding only
	 * TECHNICIANID.
	 */
	@Override
	public JSONObject toJSONObject() {
		
		JSONObject returnObj = new JSONObject();
		returnObj.put("TECHNICIANID",technicianid);
		returnObj.put("TECHNICIANNAME",name);
		
		return returnObj;
	}
	
	/**
	 * Writes the record under keys equal to the field names; landline and middle_name are not
	 * included. Null fields are left out entirely because org.json drops a key put with null, so a
	 * reader should test has(...) rather than expect a JSON null.
	 */
	public JSONObject getReturnJSONObject() throws JSONException{
		
    	JSONObject returnObj = new JSONObject();
    	
    	returnObj.put("site", site);
    	returnObj.put("first_name", first_name);
    	returnObj.put("businessimpact", businessimpact);
    	returnObj.put("department", department);
    	returnObj.put("account", account);
    	returnObj.put("costperhour", costperhour);
    	returnObj.put("description", description);
    	returnObj.put("domainName", domainName);
    	returnObj.put("emailid", emailid);
    	returnObj.put("empId", empId);
    	returnObj.put("name", name);
    	returnObj.put("isvipuser", isvipuser);
    	returnObj.put("jobtitle", jobtitle);
    	returnObj.put("loginName", loginName);
    	returnObj.put("last_name", last_name);
    	returnObj.put("technicianid", technicianid);
    	returnObj.put("mobile", mobile);
    	
        return returnObj;
    }
	
	/**
	 * Parses the raw response text and compares operation.result.status with success, ignoring
	 * case; any other status raises a TPIException that carries the server message as both
	 * arguments. Each details entry then becomes an id-and-name instance, added to the list in
	 * array order.
	 */
	public static TPIModelList<SDPMSPTechnician> responseToList(OpManagerResponse response) throws TPIException{
        TPIModelList<SDPMSPTechnician> modelList = new TPIModelList<SDPMSPTechnician>();
        try {
            JSONObject responseObj = new JSONObject(response.getContent());
            // The status is checked only when an operation object is present.
            if(responseObj.has("operation")){
                if(!responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
                    throw new TPIException(responseObj.getJSONObject("operation").getJSONObject("result").getString("message"), responseObj.getJSONObject("operation").getJSONObject("result").getString("message"));
                }
            }
            // When details is absent, an empty list is returned rather than an error.
            if(responseObj.getJSONObject("operation").has("details")){
            	JSONArray items = responseObj.getJSONObject("operation").getJSONArray("details");
                for(int i=0;i<items.length();i++){
                    JSONObject itemObj = items.getJSONObject(i);
                    // getString throws if either key is missing from an entry, which aborts the
                    // whole parse through the catch below, so no partial list is returned.
                    SDPMSPTechnician itemModel = new SDPMSPTechnician(itemObj.getString("technicianid"), itemObj.getString("name"));
                    
                    
                    modelList.add(itemModel);
                }
            }
            
        }catch(JSONException jsonexe){
            // Any JSON error is logged together with the full response body and replaced by a
            // generic unexpected_error TPIException with the common SDP error code. Such errors
            // include malformed text, a missing result, status or message key, or a value of the
            // wrong type. Callers therefore never receive a JSONException.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        
        return modelList;
    }

}
