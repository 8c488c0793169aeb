package com.adventnet.me.opmanager.service.tpiservice.service;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPMSPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPInputObject;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPAccount;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPGroups;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPPriority;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPSite;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSearchCriteria;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPService extends TPIService implements PushRelationshipData {



  /**
   * Static state is shared by all instances and threads. It holds the result of the most recent
   * paged account fetch.
   */
  private static TPIModelList<SDPMSPAccount> accountList;
  private TPIModelList<SDPMSPAccount> getAllMSPAccountList(boolean isFirstTime, String url, String apiKey) throws TPIException {
        SDPListInfo listInfo;
        try {
            TPIModelList<SDPMSPAccount> accounts = new TPIModelList<>();
            if(isFirstTime) {
                // Only the first call resets the static accumulator. Every recursive call adds to
                // the same instance, so two fetches running at once on any SDPService instance
                // share one list and can mix or corrupt each other's results.
                accountList = new TPIModelList<>();
                listInfo = new SDPListInfo(100, 1, "name", "asc", false);
            } else {
                // A later page starts one past the rows gathered so far. With 200 accounts already
                // held, the next request starts at row 201 with a page size of 100.
                listInfo = new SDPListInfo(100, accountList.size() + 1, "name", "asc", false);
            }
            OpManagerResponse v3response = SDPMSPAPIHandler.getMSPV3Accounts(url, apiKey, getHttpClient(), listInfo);
            if (v3response != null) {
                JSONObject responseObjforV3 = new JSONObject(v3response.getContent());
                accounts = new TPIModelList<>();
                // A body with no response_status at all is treated as an API error. The rate-limit
                // message gets a support hint appended before it is thrown.
                if (!responseObjforV3.has("response_status")) {
                    getTpilogerr().log(Level.INFO, "SDP MSP V3 Accounts: Error: " + responseObjforV3);
                    String message = getErrorMessage(v3response.getContent());
                    if (message.contains("URL blocked as maximum access limit for the page is exceeded.")) {
                        throw new TPIException(message + " " + TPIConstants.SDP_MSP_ERROR_CODES.get("contact_sdpmsp_support"), 7020);
                    } else {
                        throw new TPIException(getErrorMessage(v3response.getContent()), 7020);
                    }
                }
                // A response_status that is present but not a successful array leaves accounts
                // empty, so nothing is added and paging stops with no error. That differs from the
                // sites fetch, which throws in the same case.
                if (responseObjforV3.get("response_status") instanceof JSONArray
                        && responseObjforV3.getJSONArray("response_status").get(0) instanceof JSONObject
                        && responseObjforV3.getJSONArray("response_status").getJSONObject(0).has("status")
                        && responseObjforV3.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")) {
                    accounts = SDPMSPAccount.responseToListV3(v3response);
                }
                accountList.addAll(accounts);
                // Only a full page of exactly 100 can lead to another request, and only when the
                // server also reports has_more_rows as true. A short page, or a page without
                // list_info, ends the paging.
                if (accounts.size() == 100) {
                    if (responseObjforV3.has("list_info")
                            && responseObjforV3.getJSONObject("list_info").has("has_more_rows")) {
                        boolean moreRecordPresent = responseObjforV3.getJSONObject("list_info").getBoolean("has_more_rows");
                        if (moreRecordPresent) {
                            // Recursion appends the next page into the shared static accountList
                            // and ignores its return value. The caller always gets the whole
                            // accumulated list, because line 77 returns the static field rather
                            // than this page.
                            getAllMSPAccountList(false, url, apiKey);
                        }
                    }
                }
            }
        } catch (Exception e) {
            String message = "SDP MSP:: " + TPIConstants.SDP_MSP_ERROR_CODES.get("error_fetching_accounts") + "-V3 :: " + e.getMessage();
            getTpilogerr().log(Level.INFO, message);
            throw new TPIException(message, 7020);
        }

        return accountList;
    }


    /**
     * This is the static accumulator for paged site fetches, and it has the same sharing rules as
     * accountList.
     */
    private static TPIModelList<SDPMSPSite> siteList;
    /**
     * Fetches every site of one account, starting again from the first page each time.
     */
    public TPIModelList<SDPMSPSite> getMSPV3Sites(String url, String apiKey,long accountID) throws TPIException {


        return getAllMSPV3Sites(true,url,apiKey,accountID);
    }

  /**
   * This is the recursive pager for sites filtered by account id. Each call requests 100 rows in
   * ascending name order and appends them to siteList.
   */
  private TPIModelList<SDPMSPSite> getAllMSPV3Sites(boolean isFirstTime,String url, String apiKey,long accountID) throws TPIException {


      TPIModelList<SDPMSPSite> sites = new TPIModelList<>();
        try {
                 SDPListInfo listInfo =  null;
                 if(isFirstTime) {
                     siteList = new TPIModelList<>();
                     listInfo = new SDPListInfo(100, 1 , "name", "asc", false);
                 } else {
                     // The next start index is the number of sites held plus one, so 100 collected
                     // sites means a start at row 101.
                     listInfo =  new SDPListInfo(100, siteList.size() + 1 , "name", "asc", false);
                }
                 TPIModelList<SDPSearchCriteria> searchCriteria = new TPIModelList<>();
                 // The account id is sent as a string criterion, so only sites whose account.id
                 // equals it are listed.
                 SDPSearchCriteria sdpsiteInfo = new SDPSearchCriteria("account.id", "is", String.valueOf(accountID));
                 searchCriteria.add(sdpsiteInfo);
                listInfo.setMultipleCriteria(searchCriteria);

                OpManagerResponse v3response = SDPMSPAPIHandler.getMSPV3Sites(url, apiKey, getHttpClient(), listInfo);
                if (v3response != null) {
                   JSONObject responseObjforV3 = new JSONObject(v3response.getContent());
                   sites = new TPIModelList<>();
                    // A body without response_status is neither an error nor data here. sites
                    // stays empty and paging ends quietly.
                    if (responseObjforV3.has("response_status")) {
                       if ( responseObjforV3.get("response_status") instanceof JSONArray
                                && responseObjforV3.getJSONArray("response_status").get(0) instanceof JSONObject
                                && responseObjforV3.getJSONArray("response_status").getJSONObject(0).has("status")
                                && responseObjforV3.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")
                            ) {
                           sites = SDPMSPSite.responseToListV3(v3response);
                        }
                        else {
                            getTpilogerr().log(Level.INFO, "SDP MSP V3 Sites: Error: " + responseObjforV3);
                            String message = getErrorMessage(v3response.getContent());
                            if(message.contains("URL blocked as maximum access limit for the page is exceeded.")) {
                                throw new TPIException(message+" "+TPIConstants.SDP_MSP_ERROR_CODES.get("contact_sdpmsp_support") , 7020);
                            }
                            else {
                                throw new TPIException(getErrorMessage(v3response.getContent()), 7020);
                            }
                        }
                    }
                    siteList.addAll(sites);
                    if(sites.size() ==  100) {
                        if(responseObjforV3.has("list_info") && responseObjforV3.getJSONObject("list_info").has("has_more_rows")) {
                            boolean moreRecordPresent = responseObjforV3.getJSONObject("list_info").getBoolean("has_more_rows");
                            if(moreRecordPresent) {
                                // The returned list is ignored because this call fills the shared
                                // siteList directly.
                                getAllMSPV3Sites(false,url,apiKey,accountID);
                            }
                        }
                    }
                }
             }
             catch (Exception e) {
               String message = "SDP MSP:: " + TPIConstants.SDP_MSP_ERROR_CODES.get("error_fetching_sites") + "-V3 :: " + e.getMessage();
               getTpilogerr().log(Level.INFO, message);
               throw new TPIException(message, 7020);
          }

     // This returns the accumulator, not the last page, so the result is empty if v3response was
     // null on the first call.
     return siteList;
    }

  /**
   * Looks up sites matching both the account name and the site name, using one request for the
   * first page of up to 100 rows with no further paging. It also leaves the static siteList
   * untouched.
   */
  public TPIModelList<SDPMSPSite> getMSPV3SiteIdForSiteName(String accountName, String siteName ,String url, String apiKey) throws TPIException {

         TPIModelList<SDPMSPSite> sites = new TPIModelList<>();
       try {
           TPIConstants.getDebugLogger().debugLog("SDP MSP : SDPService : getMSPV3SiteIdForSiteName : accountName : "+accountName+" siteName : "+siteName);

               SDPListInfo listInfo =  null;

               listInfo = new SDPListInfo(100, 1 , "name", "asc", false);

               TPIModelList<SDPSearchCriteria> searchCriteria = new TPIModelList<>();
               // Both criteria carry "and", so a site must match both the account name and the
               // site name.
               SDPSearchCriteria sdpAccountInfo = new SDPSearchCriteria("account.name", "is", accountName, "and");
               searchCriteria.add(sdpAccountInfo);
               SDPSearchCriteria sdpsiteInfo = new SDPSearchCriteria("name", "is", siteName, "and");
               searchCriteria.add(sdpsiteInfo);
               listInfo.setMultipleCriteria(searchCriteria);

              OpManagerResponse v3response = SDPMSPAPIHandler.getMSPV3Sites(url, apiKey, getHttpClient(), listInfo);
              if (v3response != null) {
                 JSONObject responseObjforV3 = new JSONObject(v3response.getContent());
                 sites = new TPIModelList<>();
                  if (responseObjforV3.has("response_status")) {
                     if ( responseObjforV3.get("response_status") instanceof JSONArray
                              && responseObjforV3.getJSONArray("response_status").get(0) instanceof JSONObject
                              && responseObjforV3.getJSONArray("response_status").getJSONObject(0).has("status")
                              && responseObjforV3.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")
                          ) {
                         sites = SDPMSPSite.responseToListV3(v3response);
                      }
                      else {
                          getTpilogerr().log(Level.INFO, "SDP MSP V3 Sites: Error: " + responseObjforV3);
                          String message = getErrorMessage(v3response.getContent());
                          if(message.contains("URL blocked as maximum access limit for the page is exceeded.")) {
                              throw new TPIException(message+" "+TPIConstants.SDP_MSP_ERROR_CODES.get("contact_sdpmsp_support") , 7020);
                          }
                          else {
                              throw new TPIException(getErrorMessage(v3response.getContent()), 7020);
                          }
                      }
                  }
               }
           return sites;
           }
           catch (Exception e) {
             String message = "SDP MSP:: " + TPIConstants.SDP_MSP_ERROR_CODES.get("error_fetching_sites") + "-V3 :: " + e.getMessage();
             getTpilogerr().log(Level.INFO, message);
             throw new TPIException(message, 7020);
        }
  }

    /**
     * This legacy lookup uses the "operation"/"result" response shape. No exception is caught
     * here, so JSON or missing-key errors reach the caller unwrapped.
     */
    public TPIModelList<SDPMSPSite> getMSPSites(String url, String apiKey,String accountName) throws TPIException {
        TPIModelList<SDPMSPSite> sites = new TPIModelList<>();
        JSONObject object = new JSONObject();
        object.put("account", accountName);
        SDPInputObject inputObject = new SDPInputObject(object);
        OpManagerResponse response = SDPMSPAPIHandler.getMSPSites(url,apiKey,getHttpClient(), inputObject);
        JSONObject responseObj = new JSONObject(response.getContent());

        // getJSONObject throws when "operation" is missing and isSuccess is true. When isSuccess
        // is false, the else-if checks has("operation") first, and a body without it returns an
        // empty list.
        if (response.isSuccess() && responseObj.getJSONObject("operation").getJSONObject("result").getString("status")
                .equalsIgnoreCase("success")) {
            sites = SDPMSPSite.responseToList(response);
        } else if(responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status")
                .equalsIgnoreCase("success"))
        {
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("accountsite_fetch_failure")
                    + responseObj.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
        }
        return sites;
    }

    /**
     * Builds the request body from the account and site names plus extra parameters. An extra key
     * of accountname or sitename overwrites the value put before it, and a null map throws.
     */
    private SDPInputObject getSDPInputObject(String accountName, String siteName, Map<String, String> extraParams) {
        JSONObject object = new JSONObject();
        object.put("accountname", accountName);
        object.put("sitename", siteName);
        for(Map.Entry<String, String> entry: extraParams.entrySet()) {
            object.put(entry.getKey(),entry.getValue());
        }
        return new SDPInputObject(object);
    }

    public TPIModelList<SDPMSPCategory> getMSPCategories(String accountName, String siteName) throws TPIException {

        TPIModelList<SDPMSPCategory> categories = new TPIModelList<>();
        try {
            SDPInputObject inputObject = getSDPInputObject(accountName,siteName,new HashMap<>());
            OpManagerResponse response = SDPMSPAPIHandler.getMSPCategory(inputObject,getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());

            JSONObject responseObject = new JSONObject(response.getContent());

            // When isSuccess is false and "operation" is missing, the method returns an empty list
            // rather than an error. Any exception, including the 5000 one thrown below, is turned
            // into a generic 7020 without the server message.
            if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                    .equalsIgnoreCase("success")) {
                categories = SDPMSPCategory.responseToList(response);
            } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                    .equalsIgnoreCase("success")) {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
            }
            return categories;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO,"SDP MSP :: "+e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }
    }

    public TPIModelList<SDPMSPStatus> getMSPStatus() throws TPIException {

        TPIModelList<SDPMSPStatus> statuses = new TPIModelList<>();
        try {
            OpManagerResponse response = SDPMSPAPIHandler.getMSPStatus(getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
            JSONObject responseObject = new JSONObject(response.getContent());
            // The status fetch parses the V3 response_status array or the legacy operation/result
            // object, depending on the global flag.
            if(SDPConstants.isLatestSDPMSP){
                if (response.isSuccess() && responseObject.getJSONArray("response_status").getJSONObject(0).getString("status")
                        .equalsIgnoreCase("success")) {
                    statuses = SDPMSPStatus.responseToListV3(response);
                } else if (responseObject.has("response_status") && !responseObject.getJSONObject("response_status").getString("status")
                        .equalsIgnoreCase("success")) {
                    throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("message"), 5000);
                }
            }else {
                if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    statuses = SDPMSPStatus.responseToList(response);
                } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
                }
            }

            return statuses;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO,"SDP MSP :: "+e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }
    }

    /**
     * Priorities use only the legacy response shape, and every failure ends as a generic 7020.
     */
    public TPIModelList<SDPMSPPriority> getMSPPriorities() throws TPIException {

        TPIModelList<SDPMSPPriority> priorities= new TPIModelList<>();
        try {
            OpManagerResponse response = SDPMSPAPIHandler.getMSPPriority(getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
            JSONObject responseObject = new JSONObject(response.getContent());
            if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                    .equalsIgnoreCase("success")) {
                priorities = SDPMSPPriority.responseToList(response);
            } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                    .equalsIgnoreCase("success")) {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
            }
            return priorities;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO,"SDP MSP :: "+e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }
    }

    public TPIModelList<SDPMSPGroups> getMSPGroups(String accountName,String siteName) throws TPIException {

        TPIModelList<SDPMSPGroups> groups = new TPIModelList<>();
        try {
            // An empty or null site name skips the request and returns an empty list without
            // error.
            if(siteName!= null && !siteName.isEmpty()) {
                SDPInputObject inputObject = getSDPInputObject(accountName,siteName,new HashMap<>());
                OpManagerResponse response = SDPMSPAPIHandler.getMSPGroups(inputObject, getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
                JSONObject responseObject = new JSONObject(response.getContent());
                if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    groups = SDPMSPGroups.responseToList(response);
                } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
                }
            }
            return groups;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO,"SDP MSP :: "+e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }
    }

     /**
      * This overload takes the API key and server URL explicitly instead of reading them from the
      * saved settings. It also guards every key before reading it, so a malformed body gives an
      * empty list instead of an exception.
      */
     public TPIModelList<SDPMSPGroups> getMSPGroups(String accountName,String siteName, String apikey ,String serverUrl) throws TPIException {

        TPIModelList<SDPMSPGroups> groups = new TPIModelList<>();
        try {
            TPIConstants.getDebugLogger().debugLog("SDPService : getMSPGroups : accountName : " + accountName+" siteName : "+siteName);

            if(siteName!= null && !siteName.isEmpty()) {
                SDPInputObject inputObject = getSDPInputObject(accountName,siteName,new HashMap<>());
                OpManagerResponse response = SDPMSPAPIHandler.getMSPGroups(inputObject, getHttpClient(),apikey,serverUrl);

                // The null check only guards the debug log. A null response still fails at the
                // next line and is reported through the catch.
                if(response != null) {
                    TPIConstants.getDebugLogger().debugLog("SDPService : getMSPGroups : response : " + response.getContent());
                }
                JSONObject responseObject = new JSONObject(response.getContent());
                if (response.isSuccess()  && responseObject.has("operation") && responseObject.getJSONObject("operation").has("result") && responseObject.getJSONObject("operation").getJSONObject("result").has("status")  && responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    groups = SDPMSPGroups.responseToList(response);
                } else if (responseObject.has("operation") && responseObject.getJSONObject("operation").has("result") && responseObject.getJSONObject("operation").getJSONObject("result").has("status") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    throw new TPIException(responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
                }
            }
            return groups;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO,"SDP MSP :: getMSPGroups :: "+e);
            // Two known "not found" messages are passed through unchanged so the user sees the
            // exact cause. Every other message is prefixed with the generic ticket-fields text.
            if(e.getMessage() != null && (e.getMessage().contains("Account with the specified name not found") || e.getMessage().contains("is not found in the account"))) {
                throw new TPIException(e.getMessage(), 7020);
            }
            else {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") +e.getMessage(), 7020);
            }
        }
    }
}
