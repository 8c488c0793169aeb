package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.SDPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPMSPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPGroup;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPInputObject;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPItem;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPGroups;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPItem;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPPriority;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPTechnician;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPPriority;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSearchCriteria;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPTechnician;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPService extends TPIService implements PushRelationshipData {
	private static TPIModelList<SDPCategory> categoryList;
	private static TPIModelList<SDPItem> itemsList;
	private static TPIModelList<SDPPriority> priorityList;
	private static TPIModelList<SDPGroup> groupList;
	private static int  groupCallCount = 0;
	private int groupsSkippedCount = 0;

    public TPIModelList<SDPPriority>  getPriorityList() throws TPIException
    {
        TPIModelList<SDPPriority> itemsList = new TPIModelList<SDPPriority>();
        JSONObject responseObj ;
        OpManagerResponse response = SDPAPIHandler.getPriorityList(this.getHttpClient(), this.getTpiSettings().getApikey(), this.getTpiSettings().getServerURL(),"GET");

        // Retry with POST when the server rejects the GET request
        if(response.getContent().startsWith("{")){
            responseObj = new JSONObject(response.getContent());
            // Only the POST reply is used after the retry; the GET reply is discarded.
            if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getPriorityList(this.getHttpClient(), this.getTpiSettings().getApikey(), this.getTpiSettings().getServerURL(),"POST");
            }
        }

        if(response.isSuccess())
        {
            itemsList = SDPPriority.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET PRIORITY Response :: "+response.getContent());
            // Every failure reports the same generic error code, and the server text goes only to
            // the log.
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
        return itemsList;
    }

    public TPIModelList<SDPGroup>  getgrpTechList(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPGroup> itemsList = new TPIModelList<SDPGroup>();
        JSONObject responseObj ;
        OpManagerResponse response = SDPAPIHandler.getGroupTechnicianList(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), obj,"GET");

        // The same GET then POST fallback as for priorities.
        if(response.getContent().startsWith("{")){
            responseObj = new JSONObject(response.getContent());
            if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getGroupTechnicianList(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), obj,"POST");
            }
        }

        if(response.isSuccess())
        {
            itemsList = SDPGroup.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET GROUP TECHNICIAN Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
        return itemsList;
    }

    public JSONArray getAllV3grpTechList(String siteID) throws TPIException {
		return getAllV3grpTechList(true, siteID);
	}

	/**
	 * Pages through the V3 support groups 100 at a time, recursing while the reply reports
	 * has_more_rows. Results build up in the static groupList and groupCallCount, so the instance
	 * count and list are shared across all SDPService objects and concurrent calls would
	 * interleave. Every exception, including the ones thrown inside, is caught and only logged, so
	 * the caller gets whatever groups were collected before the failure.
	 */
	public JSONArray getAllV3grpTechList(boolean isFirstTime, String siteID) throws TPIException
	{

		JSONObject responseObj;
		try {
			TPIConstants.getDebugLogger().log("SDPService.getAllV3grpTechList() :: current groupCallCount :: " + groupCallCount+ " :: isFirstTime :: "+isFirstTime);
			SDPListInfo listInfo;
			// A first call resets the counters and the shared list. A later call with isFirstTime
			// false before any first call would find groupList null.
			if(isFirstTime) {
				groupCallCount = 0;
				groupsSkippedCount = 0;
				groupList = new TPIModelList<SDPGroup>();
				TPIConstants.getDebugLogger().log("SDPService.getAllV3grpTechList() :: Groups fetch for 1st 100 groups");
				listInfo = new SDPListInfo(100, 1, "", "", true);
			} else {
				if(this.getTpiSettings()!=null && this.getTpiSettings().getProductName()!=null && this.getTpiSettings().getProductName().equals(
						"SDPMSPRESTAPI")) {
					this.getTpilogout().log(Level.INFO, "SDPService.getAllV3grpTechList() :: SDP MSP Groups for next 100 groups from groups");
					// The MSP start index follows the number of groups kept so far, so it matches
					// the server offset only while no groups are dropped. With 100 kept from the
					// first page the next page starts at 101.
					listInfo = new SDPListInfo(100, 1+groupList.size(), "", "", true);
				} else {
					this.getTpilogout().log(Level.INFO, "SDPService.getAllV3grpTechList() :: SDP OP Groups for next 100 groups from " + ((100 * groupCallCount) + 1) + " groups");
					// The start index comes from the page count instead: after two earlier pages
					// groupCallCount is 2 and the request starts at 201. Skipped groups do not
					// shift it.
					listInfo = new SDPListInfo(100, ((100 * groupCallCount) + 1), "", "", true);
				}
			}

			// MSP: filter groups by the given site. Otherwise, optionally restrict to groups without a site.
			if(this.getTpiSettings()!=null && this.getTpiSettings().getProductName()!=null && this.getTpiSettings().getProductName().equals(
					"SDPMSPRESTAPI")) {
				// With no site ID no criteria is set, and the loop below then keeps none of the
				// returned groups for MSP, though paging still continues.
				if(siteID != null && !siteID.isEmpty()) {
					SDPSearchCriteria criteria = new SDPSearchCriteria("site",
							"is", siteID);
					listInfo.setCriteria(criteria);
				}
			} else {
				// The criteria asks for groups whose site equals null, which limits the request to
				// groups with no site.
				if(SDPConstants.isGroupDefaultSettingsEnabled) {
					SDPSearchCriteria defaultSettingsCriteria = new SDPSearchCriteria("site",
							"eq", null, "and");
					listInfo.setCriteria(defaultSettingsCriteria);
				}
			}

			// getServerURL and getApikey are called without the null check used above, so missing
			// settings throw here and are only logged.
			OpManagerResponse response = SDPV3APIHandler.getGroupList(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), listInfo);

			// A null response or an empty body is treated as an error rather than as zero groups.
			if( response == null || response.getContent().isEmpty())
			{
				this.getTpilogerr().log(Level.INFO, "SDPV3 error while getting groups");
				throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
			}
			else if (response.isSuccess())
			{
				// A successful reply may still carry a failure status in "response_status"
				responseObj = new JSONObject(response.getContent());
				// Only the first response_status entry is checked. Any status other than success
				// becomes a TPIException carrying the messages object, which the outer catch then
				// swallows.
				if(responseObj.has("response_status"))
				{
					// get(0) throws on an empty response_status array, and that too ends in the
					// outer catch.
					JSONObject responseSatusObj = new JSONObject(responseObj.getJSONArray("response_status").get(0).toString());
					if(responseSatusObj.has("status") && !responseSatusObj.getString("status").equalsIgnoreCase("success"))
					{
						throw new TPIException(responseSatusObj.getJSONObject("messages").toString(), responseSatusObj.getJSONObject("messages").toString());
					}
				}

				if(responseObj.has("support_groups"))
				{
					JSONArray groupsObj = responseObj.getJSONArray("support_groups");
					for(int i=0; i<groupsObj.length(); i++)
					{
						JSONObject itemObj = groupsObj.getJSONObject(i);
						if(this.getTpiSettings()!=null && this.getTpiSettings().getProductName()!=null && this.getTpiSettings().getProductName().equals(
								"SDPMSPRESTAPI")) {
							if(siteID != null && !siteID.isEmpty()) {
								if(itemObj.has("id") && itemObj.has("name")) {
									// Long.parseLong needs the id as a numeric string. A
									// non-numeric id throws and ends the whole fetch, so the
									// groups collected so far are returned.
									SDPGroup itemModel = new SDPGroup(Long.parseLong(itemObj.getString("id")), itemObj.getString("name"));
									groupList.add(itemModel);
								}
							}
						} else {
							// Non-MSP groups are kept only when a site key exists and is null,
							// empty or NA. A group with no site key at all is skipped and counted.
							if (itemObj.has("id") && itemObj.has("name") && itemObj.has("site") && (itemObj.isNull("site") || itemObj.get("site").toString().isEmpty() || itemObj.get("site").toString().equals("") || itemObj.get("site").toString().equals("NA"))) {
								SDPGroup itemModel = new SDPGroup(Long.parseLong(itemObj.getString("id")), itemObj.getString("name"));
								groupList.add(itemModel);
							} else {
								groupsSkippedCount++;
								if (itemObj.has("name")) {
									TPIConstants.getDebugLogger().log("SDPService.getAllV3grpTechList() :: Skipping the group :: " + itemObj.get("name") + " as it is not in the default site");
								}
							}
						}
					}

					// If list_info or has_more_rows is missing, the reply counts as the last page.
					boolean has_more_rows = responseObj.has("list_info") ? responseObj.getJSONObject("list_info").has("has_more_rows") ? responseObj.getJSONObject("list_info").getBoolean("has_more_rows"):false:false;
					if(has_more_rows)
					{
						// The page counter goes up before the recursive call because the non-MSP
						// start index reads it.
						groupCallCount++;
						// The recursion returns its own array, which is dropped here. Its groups
						// are already in the shared list, which the outer frame returns.
						getAllV3grpTechList(false, siteID);
					}
				}
			}
			else
			{
				
				this.getTpilogerr().log(Level.INFO, "SDPV3 :: " + getErrorMessage(response.getContent()));
				this.getTpilogerr().log(Level.INFO, "SDPV3 GET GROUP Response :: "+response.getContent());
				throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
			}
		} catch (Exception e) {
			this.getTpilogerr().log(Level.INFO, "SDPV3 GET GROUPS ERROR MESSAGE :: "+e.getMessage());
		}

		TPIConstants.getDebugLogger().log("SDPService.getAllV3grpTechList() :: FINAL :: groupList size :: "+groupList.size());
		TPIConstants.getDebugLogger().log("SDPService.getAllV3grpTechList() :: FINAL :: groups skippedCount :: "+groupsSkippedCount);
		return groupList.toJSONArray();
	}
    public TPIModelList<SDPSubCategory>  getSubCategory(SDPCategory category) throws TPIException
    {
        TPIModelList<SDPSubCategory> itemsList = new TPIModelList<SDPSubCategory>();
        JSONObject responseObj;
        // The same GET then POST fallback as for priorities, keyed on the given category.
        OpManagerResponse response = SDPAPIHandler.getSubCategory(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), category,"GET");
	
        if(response.getContent().startsWith("{")){
            responseObj = new JSONObject(response.getContent());
            if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getSubCategory(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), category,"POST");
            }
        }

        if(response.isSuccess())
        {
            itemsList = SDPSubCategory.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET CATEGORY Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
        return itemsList;
    }

    public TPIModelList<SDPTechnician>  getTechnician(SDPInputObject obj) throws TPIException
    {

        TPIModelList<SDPTechnician> itemsList = new TPIModelList<SDPTechnician>();

        OpManagerResponse response = SDPAPIHandler.getTechnician(this.getHttpClient(), this.getTpiSettings().getApikey(), this.getTpiSettings().getServerURL(),obj);

        if(response.isSuccess())
        {
            itemsList = SDPTechnician.responseToObject(response);
        }
        else
        {

            // Only a body starting with {"operation": is read for a server error message. Any
            // other failing body becomes the generic unexpected_error.
            boolean val = response.getContent().startsWith("{\"operation\":") ? true : false;
            if(!val){
                this.getTpilogerr().log(Level.INFO, "SDP Repsonse :: "+response.getContent());
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
            }
            String errMsg = getErrorMessage(response.getContent());
            this.getTpilogerr().log(Level.INFO, "SDP Get Technician Response Message:: " + errMsg);
            this.getTpilogerr().log(Level.INFO, "SDP Response :: "+response.getContent());
            // Unlike the other lookups, the server's own message is passed on to the caller here.
            throw new TPIException(errMsg, 7020);
        }
        return itemsList;
    }

    public TPIModelList<SDPItem>   getItem(SDPSubCategory subCategory) throws TPIException
    {
        TPIModelList<SDPItem> itemsList = new TPIModelList<SDPItem>();
        JSONObject responseObj;
        OpManagerResponse response = SDPAPIHandler.getItem(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), subCategory,"GET");

        // The same GET then POST fallback, keyed on the subcategory.
        if(response.getContent().startsWith("{")){
            responseObj = new JSONObject(response.getContent());
            if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getItem(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), subCategory,"POST");
            }
        }

        if(response.isSuccess())
        {
            itemsList = SDPItem.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET ITEM Repsonse :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
        return itemsList;
    }

    /**
     * The MSP lookups below make a single request without the POST retry and map any failure to
     * the generic error code.
     */
    public TPIModelList<SDPMSPItem>   getMSPItem(SDPInputObject inputObject) throws TPIException
    {
    	TPIModelList<SDPMSPItem> itemsList = new TPIModelList<SDPMSPItem>();
    	String sdpresponse = null;
        OpManagerResponse response = SDPMSPAPIHandler.getMSPItem(inputObject, this.getHttpClient(), this.getTpiSettings().getApikey(),this.getTpiSettings().getServerURL());
        sdpresponse = response.getContent();
        if(response.isSuccess())
        {
            itemsList = SDPMSPItem.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(sdpresponse));
            this.getTpilogerr().log(Level.INFO, "SDP GET ITEM (MSP) Repsonse :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
        return itemsList;
    }

    public TPIModelList<SDPMSPCategory> getMSPCategory(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPMSPCategory> categoryList = new TPIModelList<SDPMSPCategory>();
        OpManagerResponse response = SDPMSPAPIHandler.getMSPCategory(obj,this.getHttpClient(), this.getTpiSettings().getApikey(), this.getTpiSettings().getServerURL());

        if(response.isSuccess())
        {
            categoryList = SDPMSPCategory.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET CATEGORY (MSP) Repsonse :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
        return categoryList;
    }

    public TPIModelList<SDPMSPSubCategory>  getMSPSubCategory(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPMSPSubCategory> subcategorylist = new TPIModelList<SDPMSPSubCategory>();
        OpManagerResponse response = SDPMSPAPIHandler.getMSPSubCategory(obj,this.getHttpClient(), this.getTpiSettings().getApikey(),this.getTpiSettings().getServerURL());

        if(response.isSuccess())
        {
            subcategorylist = SDPMSPSubCategory.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET SUB CATEGORY (MSP) Repsonse :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }

        return subcategorylist;
    }

    public TPIModelList<SDPMSPPriority>   getMSPPriority(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPMSPPriority> priorityList = new TPIModelList<SDPMSPPriority>();

        OpManagerResponse response = SDPMSPAPIHandler.getMSPPriority(obj, this.getHttpClient(), this.getTpiSettings().getApikey(),this.getTpiSettings().getServerURL());
        if(response.isSuccess())
        {
            priorityList = SDPMSPPriority.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET PRIORITY (MSP)Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }

		return priorityList;
    }

    public TPIModelList<SDPMSPTechnician> getMSPTechnician(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPMSPTechnician> techList = new TPIModelList<SDPMSPTechnician>();
        OpManagerResponse response = SDPMSPAPIHandler.getMSPTechnician(obj,this.getHttpClient(), this.getTpiSettings().getApikey(),this.getTpiSettings().getServerURL());

        if(response.isSuccess())
        {
            techList = SDPMSPTechnician.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET TECHNICIAN (MSP) Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
        return techList;
    }

    public TPIModelList<SDPMSPGroups> getMSPGroups(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPMSPGroups> grouplist = new TPIModelList<SDPMSPGroups>();
        OpManagerResponse response = SDPMSPAPIHandler.getMSPGroups(obj,this.getHttpClient(), this.getTpiSettings().getApikey(),this.getTpiSettings().getServerURL());

        if(response.isSuccess())
        {

            grouplist = SDPMSPGroups.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET GROUP(MSP) Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }

		return grouplist;
    }
    
    /**
     * Sets the model's closed flag and returns the same model object. Only a STATUS of Closed, in
     * any case, counts as closed, and everything else, including a missing STATUS, sets it to
     * false.
     */
    public SDPRequest checkrequestClosed(SDPRequest model) throws TPIException
	{
		JSONObject responseObj;
		boolean requestStatus=false;
		String data = null;
		OpManagerResponse response=null;
		try 
		{
			response = SDPAPIHandler.isRequestClosed(model.getwoId(),this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(),"GET");
			// A non-JSON body becomes an empty string, which JSONObject rejects with
			// JSONException. That lands in the catch as unexpected_error instead of reading as not
			// closed.
			responseObj = new JSONObject(response.getContent().startsWith("{") ? response.getContent(): "");
			if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
	            // The POST retry replaces both the response and the parsed object, so the STATUS
	            // check only sees the retried reply.
	            response = SDPAPIHandler.isRequestClosed(model.getwoId(),this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey() , "POST");
				responseObj = new JSONObject(response.getContent().startsWith("{") ? response.getContent(): "");
			}
			if (responseObj.has("STATUS") && responseObj.getString("STATUS").equalsIgnoreCase("Closed")) {
				requestStatus = true;
			}
			model.setisClosed(requestStatus);
		}

		catch (JSONException e) {
			this.getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
			// response is null here if the request itself threw a JSONException, and this line
			// would then throw a NullPointerException.
			this.getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
		} 

		return model;
	}
    
}
