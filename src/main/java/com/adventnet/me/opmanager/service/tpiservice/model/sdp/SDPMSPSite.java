/*
 * Holds one site as a numeric id and a name, and parses site lists from two response layouts.
 * responseToList reads the "operation" layout, where the sites sit inside the first "details"
 * element. responseToListV3 reads a top-level "response_status" array and a "sites" array, and
 * strips an account prefix from names. Both parsers log JSON errors with the raw response and
 * rethrow them as the common unexpected_error TPIException; toJSONObject writes siteId and
 * siteName.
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

public class SDPMSPSite implements TPIModelInterface{

    /**
     * A long, so a site built without an id reads as 0.
     */
    private long siteId;
    private String siteName;

    public SDPMSPSite(long siteId, String siteName) {
        this.siteId = siteId;
        this.siteName = siteName;
    }

    /**
     * Used by both parsers, which fill the fields through setters.
     */
    public SDPMSPSite() {
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject object = new JSONObject();
        // siteId is always written, as 0 if unset; a null siteName is left out by org.json's put.
        object.put("siteId", siteId);
        object.put("siteName", siteName);
        return object;
    }

    public static TPIModelList<SDPMSPSite> responseToList(OpManagerResponse response) throws TPIException {
        // Stays null unless "details" is present, so callers can receive null here instead of an
        // empty list.
        TPIModelList<SDPMSPSite> modelList = null;
        try {
            JSONObject responseObj = new JSONObject(response.getContent());
            if(responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
                // Unlike the other SDP models' responseToList, the second argument is the common
                // SDP error code rather than the message repeated.
                throw new TPIException(responseObj.getJSONObject("operation").getJSONObject("result").getString("message"), TPIConstants.SDP_COMMON_ERROR_CODE);
            }
            if (responseObj.getJSONObject("operation").has("details")){
                modelList = new TPIModelList<>();
                // Only the first "details" element is read, and its "sites" array holds the
                // entries; for example, details[0].sites[1] is the second site.
                JSONArray sites = responseObj.getJSONObject("operation").getJSONArray("details").getJSONObject(0).getJSONArray("sites");

                for(int i = 0 ; i < sites.length() ; i++){
                    JSONObject site = sites.getJSONObject(i);
                    SDPMSPSite itemModel = new SDPMSPSite();
                    // siteid arrives as a string and is parsed to long; a non-numeric value throws
                    // NumberFormatException, which the JSONException handler does not catch.
                    itemModel.setSiteId(Long.parseLong(site.getString("siteid")));
                    itemModel.setSiteName(site.getString("sitename"));
                    modelList.add(itemModel);
                }

            }
        } catch (JSONException ex){
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return modelList;
    }
	
	public static TPIModelList<SDPMSPSite> responseToListV3(OpManagerResponse response) throws TPIException {
        TPIModelList<SDPMSPSite> modelList = new TPIModelList<>(); 
        try {
			JSONObject responseObjforV3 = new JSONObject(response.getContent());
			// The status check runs only when response_status[0] has a "status" key; the failure
			// message embeds the whole response JSON.
			if (responseObjforV3.has("response_status") && responseObjforV3.getJSONArray("response_status").getJSONObject(0).has("status") && !responseObjforV3.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")) {
					throw new TPIException("Error while fetching site details in SDP MSP:: "+responseObjforV3, TPIConstants.SDP_COMMON_ERROR_CODE);
			}
			// Without "sites" the result is an empty list, not null as in responseToList.
			if (responseObjforV3.has("sites")) {
				JSONArray sitedetails = responseObjforV3.getJSONArray("sites");
				for (int i = 0; i < sitedetails.length(); i++) {
					JSONObject siteObj = sitedetails.getJSONObject(i);
					SDPMSPSite itemModel = new SDPMSPSite();
					if(siteObj.has("name")){
						// A name that comes as "account\u00bbsite" keeps only the site part
						String sitename=siteObj.getString("name");
						// For example, "North » Floor 2" gives accountname "North ", and removing
						// "North »" leaves " Floor 2", which trim turns into "Floor 2"; replace
						// removes every occurrence of that prefix, not just the first.
						if(sitename.contains("\u00bb")){
							String accountname = sitename.substring(0, sitename.indexOf("\u00bb"));
							sitename = sitename.replace(accountname + "\u00bb", "").trim();
						}
						itemModel.setSiteName(sitename);
					}
					// A missing id leaves siteId at 0 and a missing name leaves siteName null, and
					// the site is still added to the list.
					if(siteObj.has("id")){ 
						itemModel.setSiteId(Long.parseLong(siteObj.getString("id")));
					}
					modelList.add(itemModel);
				}
			}
		} catch (JSONException ex) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return modelList;
    } 


}
