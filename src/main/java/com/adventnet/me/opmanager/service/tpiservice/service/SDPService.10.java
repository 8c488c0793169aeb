package com.adventnet.me.opmanager.service.tpiservice.service;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPMSPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICISyncReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPAccount;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPSite;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipDataStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for the MSP variant of the desk integration: keeps the local account and site mapping
 * tables in step with the server, records ticket IDs, and creates, updates, closes and checks V3
 * requests and CIs.
 */
public class SDPService extends TPIService implements PushRelationshipData{

    private static TPIModelList<SDPMSPAccount> accountList = null;
    private static TPIModelList<SDPMSPSite> siteList = null;


    /**
     * Updates the stored MSP account names from the server's accounts and refreshes their site names.
     */
    public boolean refreshAccountNames() throws TPIException
    {
        boolean isAccountPresent=false;
        try
        {
            List<Map<String, Object>> accountList = getDBHandler().queryRecord("OPMSDPMSPCustomerAccountMapping", this);

            Map<String,String> accountid = new HashMap<>();
            String accountID="";
            String accountName="";
            for(Map<String, Object> row : accountList)
            {
                for(Map.Entry<String, Object> column : row.entrySet())
                {
                    if(column.getValue() != null)
                    {
                        if(column.getKey().equals("SDPACCOUNTID"))
                        {
                            accountID=column.getValue().toString();
                        }
                        if(column.getKey().equals("SDPACCOUNTNAME"))
                        {
                            accountName=column.getValue().toString();
                        }
                    }
                    // The put runs once per column, not once per row, so an entry keyed by the ID
                    // seen so far can be stored with a stale name from the previous row; only the
                    // key set is used below. A null column keeps the previous row's value, and the
                    // initial "" key can be added before any ID is read.
                    accountid.put(accountID, accountName);
                }
            }
            TPIModelList<SDPMSPAccount> accounts = getMSPAccounts(getTpiSettings().getServerURL(), getTpiSettings().getApikey());

            for(TPIModelInterface iterator : accounts)
            {
                SDPMSPAccount account=(SDPMSPAccount) iterator;
                // The flag chooses between looking sites up by account ID (V3 API) and by account
                // name.
                if(SDPConstants.isSDPMSPAccountAPIV3)
                {
                    account.setSiteList(getMSPV3Sites(getTpiSettings().getServerURL(),getTpiSettings().getApikey(),account.getAccountId()));
                }
                else
                {
                    account.setSiteList(getMSPSites(getTpiSettings().getServerURL(), getTpiSettings().getApikey(),account.getAccountName()));
                }
            }

            for(TPIModelInterface iterator : accounts)
            {
                SDPMSPAccount account=(SDPMSPAccount) iterator;
                // Account IDs are compared as strings because the lookup map was keyed by the DB
                // value's toString(). Only accounts already mapped in the table get their name
                // rewritten; new accounts from the server are never inserted here.
                if(accountid.containsKey(String.valueOf(account.getAccountId())))
                {
                    Map<String,Object> updateAccount = new HashMap<>();
                    Map<String,Object> criteria = new HashMap<>();
                    updateAccount.put("SDPACCOUNTNAME", account.getAccountName());
                    criteria.put("SDPACCOUNTID", account.getAccountId());
                    getDBHandler().updateRecord("OPMSDPMSPCustomerAccountMapping", updateAccount, criteria, this);
                    isAccountPresent=true;
                }

                // Site names are refreshed for every account the server returns, whether or not
                // the account itself was mapped; each call re-reads the whole site mapping table.
                if(account.getSiteList() != null && !account.getSiteList().isEmpty())
                {
                    refreshSiteNames(account.getSiteList());
                }
            }

        }
        catch(Exception e)
        {
            // Any failure, including a failed server fetch or a partial run of updates, is
            // reported with the same message and code 7020; updates already applied are not
            // undone.
            throw new TPIException("Error while updating the account and site names", Integer.valueOf(7020));
        }
        List<Map<String, Object>> dataList = new ArrayList<>();
        return isAccountPresent;
    }

    /**
     * Rewrites SDPSITENAME for each given site whose ID is already in OPMSDPMSPProbeSiteMapping
     * and returns true if any matched. Every error becomes code 7020.
     */
    public boolean refreshSiteNames(TPIModelList<SDPMSPSite> sites) throws TPIException
    {
        boolean isSitePresent=false;


        try
        {
            List<Map<String, Object>> siteList = getDBHandler().queryRecord("OPMSDPMSPProbeSiteMapping", this);

            Map<String,String> siteid = new HashMap<>();
            String siteID="";
            String siteName="";
            for(Map<String, Object> row : siteList)
            {
                for(Map.Entry<String, Object> column : row.entrySet())
                {
                    if(column.getValue() != null)
                    {
                        if(column.getKey().equals("SDPSITEID"))
                        {
                            siteID=column.getValue().toString();
                        }
                        if(column.getKey().equals("SDPSITENAME"))
                        {
                            siteName=column.getValue().toString();
                        }
                    }
                    // The put runs once per column, so entries may pair an ID with the previous
                    // row's name; only the key set is read below. The initial "" key can be added
                    // before any SDPSITEID column is read.
                    siteid.put(siteID, siteName);
                }
            }

            for(TPIModelInterface iterator : sites)
            {
                SDPMSPSite site=(SDPMSPSite) iterator;
                if(siteid.containsKey(String.valueOf(site.getSiteId())))
                {
                    Map<String,Object> updateSite = new HashMap<>();
                    Map<String,Object> criteria = new HashMap<>();
                    updateSite.put("SDPSITENAME", site.getSiteName());
                    criteria.put("SDPSITEID", site.getSiteId());
                    getDBHandler().updateRecord("OPMSDPMSPProbeSiteMapping", updateSite, criteria, this);
                    isSitePresent=true;
                }
            }
        }
        catch(Exception e)
        {
            throw new TPIException("Error while updating the account and site names", Integer.valueOf(7020));
        }
        List<Map<String, Object>> dataList = new ArrayList<>();
        return isSitePresent;
    }


    /**
     * Stores the work order ID with the entity and modification time so it can be tracked later.
     * MSP central mode writes NewProcessTicket with upper-case columns and a profile ID; otherwise
     * ProcessTicket with mixed-case columns. Long.parseLong throws NumberFormatException if a
     * required property is missing or not numeric.
     */
    public void addWOIDDetailsInDB(Properties props,Long woid)
    {
        List<Map<String, Object>> dataList = new ArrayList<>();
        Map<String,Object> map =new HashMap<String,Object>();
        map.put("ID",woid);

        if(SDPConstants.isOPMMSPCentral){
            map.put("PROFILEID",Long.parseLong(props.getProperty("profileId")));
            map.put("ENTITY",props.getProperty("entity"));
            map.put("TIME",Long.parseLong(props.getProperty("newModTime")));
            getDBHandler().addRecord("NewProcessTicket",map,this);
        }
        else{
            map.put("Entity",props.getProperty("entity"));
            map.put("Time",Long.parseLong(props.getProperty("newModTime")));
            getDBHandler().addRecord("ProcessTicket",map,this);
        }
    }
    /**
     * Deletes only from NewProcessTicket, whichever table addWOIDDetailsInDB used.
     */
    public void deleteWOIDDetailsInDB(Long woid)
    {
        Map<String,Object> map =new HashMap<String,Object>();
        map.put("ID",woid);

        getDBHandler().deleteRecord("NewProcessTicket",map,this);
    }

    /**
     * Fills accountName and siteName into props and returns the same object. In MSP central mode
     * they come from the mapping tables by the numeric accountId and siteId properties, which must
     * be present; if no row matches, the key is left unset, and with several rows the last one
     * wins. Otherwise they come from the configured TPI props.
     */
    public Properties toFetchTicketDetails(Properties props)
    {
        if(SDPConstants.isOPMMSPCentral) {
            Map<String,Object> accountname = new HashMap<>();
            accountname.put("SDPACCOUNTID",Long.parseLong(props.getProperty("accountId")));
            List<Map<String, Object>> accountList = getDBHandler().queryRecordWithCriteria("OPMSDPMSPCustomerAccountMapping", accountname,this);
            for(Map<String, Object> row : accountList)
            {
                for(Map.Entry<String, Object> column : row.entrySet())
                {
                    if(column.getValue() != null && column.getKey().equals("SDPACCOUNTNAME"))
                    {
                        props.put("accountName", column.getValue());
                    }
                }
            }
            Map<String,Object> sitename = new HashMap<>();
            sitename.put("SDPSITEID",Long.parseLong(props.getProperty("siteId")));
            List<Map<String, Object>> probeList = getDBHandler().queryRecordWithCriteria("OPMSDPMSPProbeSiteMapping", sitename,this);
            for(Map<String, Object> row : probeList)
            {
                for(Map.Entry<String, Object> column : row.entrySet())
                {
                    if(column.getValue() != null && column.getKey().equals("SDPSITENAME"))
                    {
                        props.put("siteName", column.getValue());
                    }
                }
            }

        }
        else
        {

            // Older MSP servers get fixed open and closed status names.
            if(!SDPConstants.isLatestSDPMSP)
            {
                props.put("openStatusName", "Open");
                props.put("closeStatusName", "Closed");
            }
            for(TPIProps iter : getTpiSettings().getTpiProps())
            {
                if(iter.getProperty().equals("mspAccountName"))
                {
                    props.put("accountName", iter.getValue());
                }
                else if(iter.getProperty().equals("mspSiteName"))
                {
                    props.put("siteName", iter.getValue());
                }
            }
        }
        return props;
    }



    public SDPV3Request addMSPV3Request(SDPV3Request request) throws TPIException {
        OpManagerResponse response = null;

        response = SDPMSPAPIHandler.addMSPV3Request(request,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
        SDPV3Request retObj=SDPV3Request.responseToObject(response);
        return retObj;
    }

    public SDPV3Request addMSPV3Request(SDPV3Request request,String apiKey,String serverUrl) throws TPIException {
        OpManagerResponse response = null;

        response = SDPMSPAPIHandler.addMSPV3Request(request,getHttpClient(),serverUrl,apiKey);
        SDPV3Request retObj=SDPV3Request.responseToObject(response);
        return retObj;
    }

    public String closeMSPV3Request(Long requestId) throws TPIException {
        OpManagerResponse response = null;
        response = SDPMSPAPIHandler.closeV3Request(requestId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        if (!response.isSuccess())
        {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP CLOSE REQUEST Repsonse :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), Integer.valueOf(7020));
        }
        return response.getContent();
    }

    public OpManagerResponse reopenMSPV3Ticket(SDPV3Request request, Long request_id) throws TPIException
    {
        OpManagerResponse response = SDPMSPAPIHandler.reopenV3Request(request, request_id, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        return response;
    }

    public SDPV3Request updateV3RequestStatus(long requestId, String status) throws TPIException {

		SDPV3Request request = null;

		try {
			JSONObject statusObject = new JSONObject();
			// Status is sent by name only when both flags are set; otherwise the caller's value is
			// sent as the status id.
			if (SDPConstants.isLatestSDPMSP && SDPConstants.isOPMMSPCentral) {
				statusObject.put("name", status);
			} else {
				statusObject.put("id", status);
			}
			JSONObject operation = new JSONObject().put("status", statusObject);

			if (SDPConstants.statusChangeComment != null && !SDPConstants.statusChangeComment.isEmpty()) {
				operation.put("status_change_comments", SDPConstants.statusChangeComment);
			}

			if (SDPConstants.resolutionNotes != null && !SDPConstants.resolutionNotes.isEmpty()) {
				JSONObject resolutionNotes = new JSONObject().put("content", SDPConstants.resolutionNotes);
				operation.put("resolution", resolutionNotes);
			}
		    
		    // The closure code and the closure comment share one closure_info object, so the
		    // comment step must come after this one to merge into it rather than replace it.
		    if(SDPConstants.closureCode != null && !SDPConstants.closureCode.isEmpty()) {
		    	JSONObject closureCode = new JSONObject().put("name", SDPConstants.closureCode);
		    	JSONObject closureInfo = new JSONObject().put("closure_code",closureCode);
			    operation.put("closure_info",closureInfo);
		    }
		    
		    if(SDPConstants.closureComment != null && !SDPConstants.closureComment.isEmpty()) {
                JSONObject closureInfo;
                // Reuses the closure_info built for the closure code so both fields are sent
                // together.
                if(operation.has("closure_info") && !operation.getJSONObject("closure_info").isEmpty()){
                    closureInfo = operation.getJSONObject("closure_info");
                }
                else{
                    closureInfo = new JSONObject();
                }
                closureInfo.put("closure_comments",SDPConstants.closureComment);
				operation.put("closure_info",closureInfo);
			}

			JSONObject details = new JSONObject().put("request", operation);
			OpManagerResponse response = SDPMSPAPIHandler.updateV3RequestDetails(details, requestId,
					getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
			if (!response.isSuccess()) {
				getTpilogerr().log(Level.INFO, "SDP MSP :: " + getErrorMessage(response.getContent()));
				getTpilogerr().log(Level.INFO, "SDP MSP updateV3RequestStatus Response :: " + response.getContent());
				throw new TPIException(response.getContent(), Integer.valueOf(7020));
			}
			request = SDPV3Request.responseToObject(response);
			return request;
		} catch (Exception e) {
			getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
			throw new TPIException(e.getMessage(), Integer.valueOf(7020));
		}
	}

    /**
     * Returns false when the server reports a failed status or the request is in the trash, and
     * true otherwise, including when neither field is present. A non-JSON response becomes code
     * 7020.
     */
    public boolean isMSPV3requestPresent(Long woid) throws TPIException
    {
        boolean requestStatus = true;
        String data=null;
        OpManagerResponse response = null;
        try
        {
            response=SDPMSPAPIHandler.getMSPV3RequestDetails(woid, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());

            JSONObject sdpResponse = new JSONObject(response.getContent());
            if(sdpResponse.has("response_status") && sdpResponse.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed")
                    || sdpResponse.has("request") && sdpResponse.getJSONObject("request").getBoolean("is_trashed"))
            {
                requestStatus = false;

            }
        }
        catch(JSONException e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(7020));
        }
        return requestStatus;
    }

    /**
     * Marks the model closed only when the request's status name exactly matches closedStatusName
     * (case-sensitive). A response without a request leaves it open.
     */
    public SDPV3Request checkMSPV3requestClosed(SDPV3Request model,String closedStatusName) throws TPIException
    {
        boolean requestStatus = false;
        String data=null;
        OpManagerResponse response = null;
        try
        {
            response=SDPMSPAPIHandler.getMSPV3RequestDetails(model.getWoId(), getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());

            JSONObject sdpResponse = new JSONObject(response.getContent());
            if(sdpResponse.has("request") &&  sdpResponse.getJSONObject("request").getJSONObject("status").getString("name").equals(closedStatusName))
            {
                requestStatus = true;
            }
            model.setisClosed(requestStatus);
        }
        catch(JSONException e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(7020));
        }
        return model;
    }

    public SDPV3Notes updateMSPV3Request(SDPV3Notes notes, Long request_id,long sdpversion)throws TPIException {
        OpManagerResponse response = null;
        response = SDPMSPAPIHandler.addV3Notes(notes,request_id,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey(),sdpversion);
        SDPV3Notes retObj=SDPV3Notes.responseToObject(response);
        return retObj;
    }

    /**
     * A null store is ignored so the current one is kept.
     */
    public void loadRelationshipStore(RelationshipDataStore relationshipDataStore) {
        if(relationshipDataStore != null)
        {
            setRelationshipStore(relationshipDataStore);
        }
    }


    /**
	 * SDP V3 api CMDBV3
	 * @param asset
	 * @param url
	 * @param key
	 * @return SDPAssetRecord
	 * @throws TPIException
	 */
	public SDPAssetRecord addOrUpdateCIV3(SDPAssetRecord asset, String url, String key) throws TPIException{
		OpManagerResponse response = null;
		try {
			TPIConstants.getDebugLogger().log("SDPOP| SDPService | addOrUpdateCIV3 | SDPOP CMDBV3 |  OPM Device Name ->  "   + asset.getCiName() + "; OPM CIType -> " + asset.getCiType() + "; DB CI Name -> " + asset.getDBCIName() + "; DB CIType -> " + asset.getDBCIType() + "; CIID -> " + asset.getCiId());

			response=SDPV3APIHandler.addUpdateCI(getHttpClient(),asset,url,key,SDPConstants.refererURL, SDPConstants.sdpCIProbName);
			
			if(response == null){
				String errorMessage = TPIConstants.TPI_CISYNC_REPORT.get("add") + " CI " + TPIConstants.TPI_CISYNC_REPORT.get("failed") + ":: response-null";
				throw new TPIException(errorMessage,Integer.valueOf(7020));
			}

			// Any code other than "2000" is thrown with the numeric status as its error code;
			// Integer.valueOf fails with NumberFormatException on a non-numeric code, which the
			// generic catch handles.
			String statusCode = getResponseCode(response.getContent());
			if(!statusCode.equals("2000")){
				throw new TPIException(getResponseMessage(response.getContent()), Integer.valueOf(statusCode));
			}
			JSONObject object = new JSONObject(response.getContent());
				
			// The response holds either a ciid or an asset_id. The shared flag records which one
			// the last sync produced and is overwritten on every call.
			if(object.has("response_status") && object.getJSONObject("response_status").has("ciid")){
				SDPConstants.isCISyncedAsAsset = false;
				int ciID = object.getJSONObject("response_status").getInt("ciid");
				asset.setCiId(String.valueOf(ciID));
			}
			else if(object.has("response_status") && object.getJSONObject("response_status").has("asset_id")){
				SDPConstants.isCISyncedAsAsset = true;
				int assetId = object.getJSONObject("response_status").getInt("asset_id");
				asset.setAssetId(String.valueOf(assetId));
			}
				
			if(object.has("device_info") && object.getJSONObject("device_info").has("name")){
				String retCIName = object.getJSONObject("device_info").getString("name");
				asset.setCiName(retCIName);
			}

			if(object.has("device_info") && object.getJSONObject("device_info").has("module") && object.getJSONObject("device_info").getJSONObject("module").has("display_name")){
				String retCIType = object.getJSONObject("device_info").getJSONObject("module").getString("display_name");
				asset.setCiType(retCIType);
			}
			// On success the report keeps the names and type returned by the server; on failure
			// the DB names and type are recorded instead.
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getCiName(), asset.getCiId(), asset.getCiType(), TPICISyncReportHandler.CI_Action.ADD, true, TPIConstants.TPI_CISYNC_REPORT.get("sync_success"), asset.getElementid(), asset.getAssetId(), asset.getApplicationID().toString(),asset.getTableName(), this);
			return asset;
		}catch(JSONException e) {
			getTpilogerr().log(Level.INFO, "SDPOP| SDPService | addOrUpdateCIV3 | SDPOP CMDBV3 | JSONException message: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "SDPOP| SDPService | addOrUpdateCIV3 | SDPOP CMDBV3 | Response :: " + response.getContent());
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getDBCIName(), asset.getCiId(), asset.getDBCIType(), TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + e.getMessage(), null, null, asset.getApplicationID().toString(), asset.getTableName(), this);
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(7020));
		}
		catch(TPIException ex) {
			String message = ex.getMessage();
			getTpilogerr().log(Level.INFO, "SDPOP| SDPService | addOrUpdateCIV3 | SDPOP CMDBV3 | TPIException message: " + message);
			// Error 5404 is reported as the URL being unreachable rather than the raw message.
			if(ex.getErrorCode().equals(5404)){
				message = url + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
			}
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getDBCIName(), asset.getCiId(), asset.getDBCIType(), TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + message, null, null,asset.getApplicationID().toString(),asset.getTableName(), this);
			throw ex;
		}
		catch(Exception ee) { 
			getTpilogerr().log(Level.INFO, "SDPOP| SDPService | addOrUpdateCIV3 | SDPOP CMDBV3 | Exception message: " + ee.getMessage());
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getDBCIName(), asset.getCiId(), asset.getDBCIType(), TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + ee.getMessage() , null, null,asset.getApplicationID().toString(),asset.getTableName(), this);
			throw ee;
		}
	}

}
