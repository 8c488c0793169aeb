package com.adventnet.me.opmanager.service.tpiservice.service;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPMSPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPInputObject;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPItem;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPTechnician;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetOthers;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipData;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPService extends TPIService implements PushRelationshipData
{
	/**
	 * Fetches subcategories for one category within the given account and site. An empty list
	 * means the server did not report success and gave no "operation" block.
	 */
	public TPIModelList<SDPMSPSubCategory> getMSPSubCategories(String accountName, String siteName,String categoryName) throws TPIException
	{
		TPIModelList<SDPMSPSubCategory> subCategories = new TPIModelList<>();
	        try 
			{
	            HashMap<String,String> extraParams = new HashMap<String, String>();
	            extraParams.put("categoryname", categoryName);
	            SDPInputObject inputObject = getSDPInputObject(accountName,siteName,extraParams);	
	            OpManagerResponse response = SDPMSPAPIHandler.getMSPSubCategory(inputObject,getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
				JSONObject responseObject = new JSONObject(response.getContent());

				// A non-success HTTP status fails the first test before the body is inspected. In
				// that case, or when the body has no "operation", the method falls through and
				// returns the empty list.
				if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) 
				{
					subCategories = SDPMSPSubCategory.responseToList(response);
				}
				else if(responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success"))
				{
					// This TPIException is thrown inside the try, so the catch below replaces it.
					// Callers always get code 7020 with the generic message, and the server's
					// message only appears in the log line.
					throw new TPIException(
							TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ."+responseObject.getJSONObject("operation").getJSONObject("result").getString("message"),
							Integer.valueOf(5000));
				}
			} 
			catch (Exception e) 
			{
				// This catch covers everything in the try: JSON parse errors, missing keys and the
				// explicit failure thrown above.
				getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
				throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"),Integer.valueOf(7020));
			}
	        return subCategories;
	}
	
	/**
	 * Same request and error handling as getMSPSubCategories, filtered by subcategory id instead
	 * of category name.
	 */
	public TPIModelList<SDPMSPItem> getMSPItems(String accountName,String siteName,String subcategoryID) throws TPIException
	{
		TPIModelList<SDPMSPItem> items = new TPIModelList<>();
        try 
		{
            HashMap<String,String> extraParams = new HashMap<String, String>();
            extraParams.put("subcategoryid", subcategoryID);
            SDPInputObject inputObject = getSDPInputObject(accountName,siteName,extraParams);	
            OpManagerResponse response = SDPMSPAPIHandler.getMSPItem(inputObject,getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
			JSONObject responseObject = new JSONObject(response.getContent());

			if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) 
			{
				items = SDPMSPItem.responseToList(response);
			}
			else if(responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success"))
			{
				throw new TPIException(
						TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ."+responseObject.getJSONObject("operation").getJSONObject("result").getString("message"),
						Integer.valueOf(5000));
			}
		} 
		catch (Exception e) 
		{
			getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
			throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"),Integer.valueOf(7020));
		}
		
		return items;
	}
	
	/**
	 * Lists technicians for a group. Errors are collapsed to code 7020, as in getMSPSubCategories.
	 */
	public TPIModelList<SDPMSPTechnician> getMSPTechnicians(String accountName,String siteName,String groupid) throws TPIException
	{
		TPIModelList<SDPMSPTechnician> technicians = new TPIModelList<>();
        try 
		{
        	// With a null or empty site name no request is sent, and the empty list is returned.
        	if(siteName!=null && !siteName.isEmpty())
        	{
        		HashMap<String,String> extraParams = new HashMap<String, String>();
	            extraParams.put("groupid", groupid);
	            SDPInputObject inputObject = getSDPInputObject(accountName,siteName,extraParams);	
	            OpManagerResponse response = SDPMSPAPIHandler.getMSPTechnician(inputObject,getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
				JSONObject responseObject = new JSONObject(response.getContent());

				if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) 
				{
					technicians = SDPMSPTechnician.responseToList(response);
				}
				else if(responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success"))
				{
					throw new TPIException(
							TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ."+responseObject.getJSONObject("operation").getJSONObject("result").getString("message"),
							Integer.valueOf(5000));
				}	
        	}
		} 
		catch (Exception e) 
		{
			getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
			throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"),Integer.valueOf(7020));
		}
		
		return technicians;
	}

	/**
	 * Returns null when the handler gives no response or a non-success status. This method does
	 * not catch or wrap anything itself.
	 */
	public SDPRequest getMSPRequestDetails(long requestId) throws TPIException
	{
		SDPRequest requestDetails=null;
		OpManagerResponse response = SDPMSPAPIHandler.getMSPRequestDetails(requestId,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
		if(response!=null && response.isSuccess())
		{
			requestDetails = SDPRequest.responseToObject(response);
		}
		return requestDetails;
	}

	/**
	 * Any failure while building or sending the update is reported as request_update_failed with
	 * code 7020.
	 */
	public SDPRequest updateRequestStatus(long requestId,String status) throws TPIException {
		SDPRequest request=null;
		try {
			JSONObject statusObject = new JSONObject();
			statusObject.put("status", status);

			// The body nests as {"operation":{"details":{"status":<status>}}}.
			JSONObject details = new JSONObject().put("details", statusObject);
			JSONObject operation = new JSONObject().put("operation", details);

                        OpManagerResponse response = SDPMSPAPIHandler.updateRequestDetails(operation,requestId, getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());

			// A non-success response is not an error here; the method returns null.
			if (response.isSuccess()) {
				request =SDPRequest.responseToObject(response);
			}
		} catch (Exception e) {
			getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("request_update_failed"),Integer.valueOf(7020));
		}
		return request;
	}

	
	public JSONArray getRelationshipTypes(JSONObject input) throws TPIException {
		OpManagerResponse response = null;
		JSONArray types = new JSONArray();
		try {
			getTpilogout().log(Level.INFO, "GET RELATIONSHIP TYPES ::");
			response = SDPV3APIHandler.getRelationshipTypes(getHttpClient(),input,getTpiSettings().getServerURL(), getTpiSettings().getApikey());
			JSONObject respObj = new JSONObject(response.getContent());
			// The status is read from the first element of the "response_status" array. Types are
			// returned only when that status is success and "relationship_types" is present;
			// otherwise the result is an empty array.
			if (respObj.getJSONArray("response_status") != null&& respObj.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success") && respObj.has("relationship_types")) {
				types = respObj.getJSONArray("relationship_types");
			}
		} catch (JSONException e) {
			getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: " + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
		}
		return types;
	}

	public String addRelationship(JSONObject relRecord,String parentciid) throws TPIException {
		OpManagerResponse response = null;
		try {
			TPIConstants.getDebugLogger().log("*** SDPService: addRelationship starts ***");
			// The V3 CMDB flag picks the endpoint. The V3 call sends the referer URL and probe
			// name and does not use parentciid.
			if(SDPConstants.isSDPCMDBApiV3)
			{
				response=SDPV3APIHandler.addV3Relationship(getHttpClient(),relRecord,getTpiSettings().getServerURL(),getTpiSettings().getApikey(),SDPConstants.refererURL,SDPConstants.sdpCIProbName);
			}
			else
			{
				response = SDPV3APIHandler.addRelationship(getHttpClient(), relRecord,parentciid,getTpiSettings().getServerURL(), getTpiSettings().getApikey());
			}
			TPIConstants.getDebugLogger().log("*** SDPService: addRelationship ends ***");
			// The raw response body is returned unparsed. The caller decides success from its
			// "response_status".
			return response.getContent();
		} catch (JSONException e) {
			getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: " + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
		}
	}

	/**
	 * Creates an Unknown CI for each current non-MO device not already synced. Any TPIException
	 * aborts the whole loop and is rethrown after logging.
	 */
	public ArrayList syncAllnonMODevices(List syncedNonMOdevices, HashSet currentNonMOList) throws TPIException {
		ArrayList successList=new ArrayList();
		try{
			for(Object nonMODevice : currentNonMOList)
			{
				// Devices are matched against the synced list by their toString() value.
				if(syncedNonMOdevices.isEmpty() || !syncedNonMOdevices.contains(nonMODevice.toString())){
					String ciid = addUnknownDevice(nonMODevice.toString(),null);
					Map ciidDeatails=new HashMap();
					if(ciid!=null && !ciid.isEmpty())
					{
						ciidDeatails.put("CIID",ciid);
						ciidDeatails.put("NAME",nonMODevice);
					}
					// One map is added for every device attempted. When no CI id came back, that
					// map is empty rather than skipped, so the list size equals the number of
					// devices tried.
					successList.add(ciidDeatails);
				}
			}
		}catch(TPIException e){
			getTpilogerr().log(Level.INFO, "ERROR IN NON MO DEVICE SYNC :: "+e.getMessage());
			throw e;
		}
		return successList;
	}

	public String addUnknownDevice(String deviceName, String moid)throws TPIException {
		TPIConstants.getDebugLogger().log("*** addUnknownDevice starts ***");
		try{
                Map<String,String> additionalPropsMap = new HashMap<String, String>();
                SDPAssetRecord unknownCI = null;
                unknownCI = new SDPAssetOthers("Unknown","","","","","","","","","","","","",additionalPropsMap,"","");
                unknownCI.setCiName(deviceName);
                unknownCI.setCiType("Unknown");
                // A missing MO id falls back to the device name, so every Unknown CI carries a
                // non-empty MO id when the name is non-empty.
                if (moid == null || moid.isEmpty())
                {
                    moid = deviceName;
                }

                unknownCI.setMoID(moid);
                SDPAssetRecord retObj =new SDPAssetRecord();
                // The V3 flag chooses between the V3 add-or-update call and the older add call.
                // Both must return a record whose CI id signals success.
                if(SDPConstants.isSDPCMDBApiV3)
                {
                    retObj =addOrUpdateCIV3(unknownCI, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
                }
                else
                {
                    retObj =addCI(unknownCI, getTpiSettings().getServerURL(), getTpiSettings().getApikey());

                }
                if(retObj.getCiId()!= null) {
                    TPIConstants.getDebugLogger().log("*** addUnknownDevice ends ***");
                    return retObj.getCiId();
                }
            }catch(Exception e){
                getTpilogerr().log(Level.INFO, "ERROR IN ADDING UNKNOWN DEVICE  :: "+e.getMessage());
                throw e;
            }
            TPIConstants.getDebugLogger().log("*** addUnknownDevice ends ***");
            // An empty string, not null, means the CI was not created.
            return "";
        }

    public String deleteUnkownDevice(String deviceName)throws TPIException
    {
        TPIConstants.getDebugLogger().log("*** deleteUnkownDevice starts ***");
        try
        {
            // The CI to delete is identified only by type "Unknown" and its name.
            SDPAssetRecord unknownCI=new SDPAssetRecord();
            unknownCI.setCiType("Unknown");
            unknownCI.setCiName(deviceName);

            SDPAssetRecord retObj =new SDPAssetRecord();
            if(SDPConstants.isSDPCMDBApiV3)
            {
                retObj=deleteCIV3(unknownCI,getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            }
            else
            {
                retObj =deleteCI(unknownCI, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            }
            if(retObj.getCiId()!= null) 
            {
                TPIConstants.getDebugLogger().log("*** deleteUnkownDevice ends ***");
                return retObj.getCiId();
            }	
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "ERROR IN ADDING UNKNOWN DEVICE  :: "+e.getMessage());
            throw e;
        }
        TPIConstants.getDebugLogger().log("*** deleteUnkownDevice ends ***");
        // An empty string means no CI id came back from the delete.
        return "";
    }

    private JSONObject getRelInputObject(RelationshipData model) {
        JSONObject obj = new JSONObject();
        String relName = "";
        // If either endpoint id is null, no fields are set and relName stays empty. The returned
        // array then holds one empty object.
        if(model.getParent().getId()!=null && model.getChild().getId()!=null){
        	// The V3 shape is used only for the SDPRESTAPI product with the V3 flag on. It uses
        	// "ciid" keys and the fixed type name "Connected to", ignoring the model's link type.
        	if(getTpiSettings()!=null && "SDPRESTAPI".equals(getTpiSettings().getProductName()) && SDPConstants.isSDPCMDBApiV3)
        	{
        		obj.put("source_device", getJSONObject("ciid", model.getParent().getId()));/* No I18N */
        		obj.put("destination_device", getJSONObject("ciid", model.getChild().getId()));/* No I18N */
        		
        		JSONObject relationship_type=new JSONObject();
        		relationship_type.put("name", "Connected to");/* No I18N */
        		
        		obj.put("relationship_type", relationship_type);/* No I18N */
        		relName = "integration_relationship";/* No I18N */
        	}
        	else
        	{
        		// The older shape puts the model's link type into "type" by id and sends the body
        		// under "ci_relationships".
        		obj.put("parent_ci", getJSONObject("id", model.getParent().getId()));/* No I18N */
        		obj.put("child_ci", getJSONObject("id", model.getChild().getId()));/* No I18N */
        		obj.put("type", getJSONObject("id", model.getLinkType()));/* No I18N */
        		relName = "ci_relationships";/* No I18N */
        	}
        	
        }
        JSONArray relArray = new JSONArray();
        relArray.put(obj);
        return getJSONObject(relName, relArray);
    }

    private JSONObject getJSONObject(String key, Object value) {
        JSONObject retObj = new JSONObject();
        // A null key or value produces an empty object instead of a null entry.
        if (key != null && value != null) {
            return retObj.put(key, value);
        }
        return retObj;
    }

    public List<RelationshipData> addRelationship(List<RelationshipData> modelList) {
        List returnList = new ArrayList();
        // Failed links return null and are dropped, so the result can be shorter than the input
        // and its positions do not line up with it.
        for (RelationshipData relModel : modelList) {
            RelationshipData retObj = addRelationship(relModel);
            if (retObj != null) {
                returnList.add(retObj);
            }
        }
        return returnList;
    }

    @Override
    public RelationshipData addRelationship(RelationshipData model) {
        RelationshipData retObj = null;
        JSONObject response = new JSONObject();
        try {
            getRelationshipStore().getCiid_vs_DeviceDetails().get("ciid");
            // The parent CI id is passed for the older endpoint; the V3 call ignores it.
            String responseStr = addRelationship(getRelInputObject(model),model.getParent().getId());
            response = new JSONObject(responseStr);
            if (response != null && !response.isEmpty()) {
            	TPIConstants.getDebugLogger().log(" SDPOP| SDPService | addRelationship | SDPConstants.isSDPCMDBApiV3 ::  " +SDPConstants.isSDPCMDBApiV3);
            	TPIConstants.getDebugLogger().log(" SDPOP| SDPService | addRelationship | response ::  " + response);
            	if(SDPConstants.isSDPCMDBApiV3)
            	{
            		// In V3 responses "response_status" is an object, while the older API returns
            		// it as an array. Each branch reads the matching shape.
            		if (response.has("response_status") && response.getJSONObject("response_status").getString("status").equalsIgnoreCase("success"))
                    {
            			String relID=response.getJSONObject("response_status").has("id") ? response.getJSONObject("response_status").get("id").toString() :null;
            			TPIConstants.getDebugLogger().log(" SDPOP| SDPService | addRelationship | relID ::  " + relID);
            			// A V3 success without an id still leaves the result null.
            			if(relID != null)
                        {
                            retObj = new RelationshipData(relID,new RelationshipNode(model.getParent().getId()),new RelationshipNode(model.getChild().getId()),model.getLinkType());
                        }
            			
                    }
            		
            		else if(response.has("response_status") && response.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed"))
            		{
            			// V3 failures carry their text under "message", the older API under
            			// "messages". In both cases the failure is only logged and null is
            			// returned.
            			String errMsg =response.has("response_status") ? response.getJSONObject("response_status").getJSONArray("message").getJSONObject(0).getString("message"):"";
                        TPIConstants.getDebugLogger().log(" SDPOP| SDPService | addRelationship | fail message ::  " + errMsg);
                        getTpilogerr().log(Level.INFO, "SDP RELATIONSHIP V3 SYNC --- ERROR " + errMsg);

                    }
            	}
            	else
            	{
            		 if (response.has("response_status") && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success"))
		                    {
		                        JSONObject relObj=response.has("ci_relationships") ? response.getJSONObject("ci_relationships") : null;
		                        // This relies on a successful older response always containing
		                        // "ci_relationships" with parent_ci, child_ci and type ids. A
		                        // missing key lands in the JSONException catch.
		                        retObj = new RelationshipData(relObj.getString("id"),new RelationshipNode(relObj.getJSONObject("parent_ci").getString("id")),new RelationshipNode(relObj.getJSONObject("child_ci").getString("id")),relObj.getJSONObject("type").getString("id"));
		                    }
            		 	else if(response.has("response_status") && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("failed"))
            		 	{
        					String errMsg =response.has("response_status") ? response.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getString("message"):"";
        					getTpilogerr().log(Level.INFO, "SDP RELATIONSHIP SYNC --- ERROR " + errMsg);
        				}
            	}
                
            }
        } catch (JSONException je) 
        {
            if(response.has("response_status") && response.get("response_status") != null)
            {
            	getTpilogerr().log(Level.INFO,  "ERROR RESPONSE IN ADD RELATIONSHIP::: INPUT : "+getRelInputObject(model)+" RESPONSE : "+response);
            }
        } 
        catch (TPIException ex)
        {
            getTpilogerr().log(Level.INFO,  "ERROR IN ADD RELATIONSHIP::: "+response);
        }
        return retObj;
    }
    
    /**
     * Returns the raw response body, or null if the call throws. The exception is written only to
     * the debug log.
     */
    public String deleteV3Releationship(JSONObject relRecord) 
	{
		OpManagerResponse response = null;
		String returnData = null;
		try 
		{
			response = SDPV3APIHandler.deleteV3Relationship(getHttpClient(),relRecord,getTpiSettings().getServerURL(),getTpiSettings().getApikey(),SDPConstants.refererURL,SDPConstants.sdpCIProbName);
			returnData = response.getContent();
		} 
		catch (Exception e) 
		{
			TPIConstants.getDebugLogger().log(" SDPOP| SDPService | deleteV3Releationship | SDPOP CMDBV3 |"+"Exception occured while deleting CI relationship. Error: "+e.getMessage());
		}
		return returnData;
	}
    
    @Override
    public String deleteRelationship(String relID,String parenCiid,String apiName)
    {
    	OpManagerResponse response = null;
		String returnRelID = null;
		try {
			response = SDPV3APIHandler.deleteRelationship(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(),relID,parenCiid);
			// The relationship id is echoed back only on a success status. Null means the delete
			// failed or threw.
			if (response.isSuccess()) {
				returnRelID=relID;
				getTpilogout().log(Level.INFO, "DELETED"+" RELATIONSHIP IN SDP - PARENT CI "+parenCiid+ "REL_ID  : " + relID);
			}
		} 
		catch (Exception e)
		{
			getTpilogerr().log(Level.INFO, "SDP DELETE RELATIONSHIP SYNC --- ERROR "+e.getMessage());
		}
		return returnRelID;
    }
    
    /**
     * Get the Account ID for the given Account Name.
     */
    public String getAccountId(String accountName, String serverURL, String apiKey) throws TPIException {
    	// An empty string is returned when the name is null or empty, the call fails, no account
    	// matches, or the match has no id.
    	String accountId = "";
    	try 
    	{
    		Map<String, String> searchFields = new HashMap<>();
    		if(accountName != null && !accountName.isEmpty()) 
    		{
    			searchFields.put("name", accountName);
    			// Searches up to 10 accounts named accountName, sorted by name ascending, and uses
    			// the first match.
    			SDPListInfo listInfo = new SDPListInfo(10, 1, "name", "asc", false, searchFields);
    			OpManagerResponse response = SDPV3APIHandler.getAccountId(serverURL, apiKey, getHttpClient(), listInfo);

    			if(response != null && response.isSuccess()) 
    			{
    				try
    				{
						JSONObject object = new JSONObject(response.getContent());
						if(object.has("accounts") && object.getJSONArray("accounts").length() > 0) 
						{
							JSONObject accountObject = object.getJSONArray("accounts").getJSONObject(0);
							if(accountObject.has("id") && !accountObject.getString("id").isEmpty()) 
							{
								accountId = accountObject.getString("id");
							}
						}
					} 
    				catch (JSONException e) 
					{
						getTpilogerr().log(Level.INFO,"SDP :: JSON parsing error while getting Account Id: " + e.getMessage());
						throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("accountsite_fetchfail_checkconnection"),Integer.valueOf(7020));
					}
    			}
    		}
    		return accountId;
		} 
    	catch (TPIException e) 
		{
			getTpilogerr().log(Level.INFO,"SDP :: Error while getting Account Id " + e.getMessage());
			// Any TPIException, including the parse failure rethrown above, reaches the caller as
			// accountsite_fetchfail_checkconnection with code 7020.
			throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("accountsite_fetchfail_checkconnection"),Integer.valueOf(7020));
		}
	}
}
