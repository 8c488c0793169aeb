/*
 * Models an MSP account as a numeric id, a name and an optional list of sites, and builds lists of
 * accounts from two response shapes. responseToList reads the operation/result/details layout with
 * AccountId and AccountName keys, while responseToListV3 reads a top-level response_status array
 * and an accounts array with id and name keys. Both log JSON failures with the raw response and
 * rethrow them as a generic unexpected-error TPIException. toJSONObject writes accountId,
 * accountName and, when present, a sites array built from each site's own toJSONObject.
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

public class SDPMSPAccount implements TPIModelInterface {

    /**
     * Primitive long, so an account with no id reads as 0 and toJSONObject always writes
     * accountId.
     */
    private long accountId;
    private String accountName;
    
    private TPIModelList<SDPMSPSite> siteList;

    /**
     * The Long argument is unboxed into the long field, so passing null throws
     * NullPointerException.
     */
    public SDPMSPAccount(Long accountId, String accountName) {
        this.accountId = accountId;
        this.accountName = accountName;
    }

    public SDPMSPAccount() {

    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
    
    public TPIModelList<SDPMSPSite> getSiteList() {
        return siteList;
    }

    public void setSiteList(TPIModelList<SDPMSPSite> siteList) {
        this.siteList = siteList;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject object = new JSONObject();
        object.put("accountId", this.accountId);
        object.put("accountName", this.accountName);
        
        // The sites key is written only for a non-null, non-empty list; an empty list and a null
        // list give the same output.
        if(this.siteList != null && !this.siteList.isEmpty()) {
            JSONArray array = new JSONArray();
            for(TPIModelInterface siteObj : this.siteList) {
                SDPMSPSite site = (SDPMSPSite) siteObj;
                array.put(site.toJSONObject());
            }
            
            object.put("sites", array);
        }
        
        return object;

    }

    /**
     * Makes a List of SDPMSPAccount from JSONString
     * 
     * @param response
     *            OpManagerResponse object
     * @return TPIModelList<SDPMSPAccount> object.
     * @throws TPIException
     */
    public static TPIModelList<SDPMSPAccount> responseToList(OpManagerResponse response)
            throws TPIException {
        TPIModelList<SDPMSPAccount> modelList = new TPIModelList<SDPMSPAccount>();
        try {
            JSONObject responseObj = new JSONObject(response.getContent());
            if (responseObj.has("operation")
                    && !responseObj.getJSONObject("operation").getJSONObject("result")
                            .getString("status").equalsIgnoreCase("success")) {
                throw new TPIException(responseObj.getJSONObject("operation")
                        .getJSONObject("result").getString("message"), responseObj
                        .getJSONObject("operation").getJSONObject("result").getString("message"));
            }
            if (responseObj.getJSONObject("operation").has("details")) {
                JSONArray accounts = responseObj.getJSONObject("operation").getJSONArray("details");
                JSONObject account;
                int length = accounts.length();
                SDPMSPAccount itemModel;
                for (int i = 0; i < length; i++) {
                    account = accounts.getJSONObject(i);
                    itemModel = new SDPMSPAccount();
                    // AccountId is read as text and parsed, e.g. "301" gives 301; text that is not
                    // a decimal long raises NumberFormatException, which is not a JSONException
                    // and so leaves this method without the logging below.
                    itemModel.setAccountId(Long.parseLong(account.getString("AccountId")));
                    itemModel.setAccountName(account.getString("AccountName"));
                    modelList.add(itemModel);
                }
            }
        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(
                    jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(
                    "Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),
                    Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return modelList;
    }
    public static TPIModelList<SDPMSPAccount> responseToListV3(OpManagerResponse response)
            throws TPIException{
        TPIModelList<SDPMSPAccount> modelList = new TPIModelList<SDPMSPAccount>();
        try{
            JSONObject responseObjforV3 = new JSONObject(response.getContent());
            // The check needs both a response_status array and a status field in its first
            // element; if either is absent the response is treated as a success. An empty
            // response_status array makes getJSONObject(0) throw JSONException, which ends in the
            // generic error.
            if(responseObjforV3.has("response_status") && responseObjforV3.getJSONArray("response_status").getJSONObject(0).has("status") && !responseObjforV3.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success"))
            {
                // Unlike responseToList, the message embeds the whole response JSON and the code
                // is the SDP common code rather than the server's own message.
                throw new TPIException("Error while fetching account details in SDP MSP:: "+responseObjforV3, Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
            }
            if(responseObjforV3.has("accounts")) {
                JSONArray accountsdetails = responseObjforV3.getJSONArray("accounts");
                JSONObject accountObj;
                int length = accountsdetails.length();
                SDPMSPAccount accountDetails;
                for (int i = 0; i < length; i++) {
                    accountObj = accountsdetails.getJSONObject(i);
                    accountDetails = new SDPMSPAccount();
                    // name and id are each optional: a missing name leaves accountName null, a
                    // missing id leaves accountId at 0, and the entry is still added.
                    if(accountObj.has("name")) {
                    	accountDetails.setAccountName(accountObj.getString("name"));
                    }
                    if(accountObj.has("id")) {
                    	accountDetails.setAccountId(Long.parseLong(accountObj.getString("id")));
                    }
                    modelList.add(accountDetails);

                }
            }
        }catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(
                    jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(
                    "Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),
                    Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return modelList;
    	
    }
    
}
