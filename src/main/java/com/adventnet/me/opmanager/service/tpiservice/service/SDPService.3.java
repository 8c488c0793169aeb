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
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPInputObject;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPService extends TPIService implements PushRelationshipData {
    /**
     * Adds notes to a request in SDP v3.
     *
     * @throws TPIException
     */
    public SDPV3Notes updateV3Request(SDPV3Notes notes, Long request_id, long sdpversion) throws TPIException {
        OpManagerResponse response = null;
        response = SDPV3APIHandler.addNotes(notes, request_id, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), sdpversion);
        SDPV3Notes retObj = SDPV3Notes.responseToObject(response);
        return retObj;
    }

    /**
     * Closes request for SDP v3.
     *
     * @throws TPIException
     */
    public String closeV3Request(Long requestId, String sdpopStatusChangeComment, String sdpopClosureComment, String sdpopResolutionNotes) throws TPIException {
        boolean commentEnabled = false;
        String closureComment = "";
        SDPV3Request request = new SDPV3Request();
        // The request always carries the "Closed" status, whatever the comment settings are.
        request.setCloseStatus("Closed");

        // Comment fields are sent only when the SDPOPCommentsEnabled setting parses as true. Each
        // field also needs its own setting to be non-empty and a non-empty argument. A null
        // argument reaching equalsIgnoreCase throws NullPointerException.
        if (!this.getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled").isEmpty()
                && !this.getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled").equals("")
                && Boolean.parseBoolean(this.getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled"))) {
            if (!this.getTpiSettings().getTPIPropValueWithKey("SDPOPClosureComment").isEmpty() && !this.getTpiSettings().getTPIPropValueWithKey("SDPOPClosureComment").equals("")) {
                if (!sdpopClosureComment.equalsIgnoreCase("")) {
                    request.setClosureComments(sdpopClosureComment);
                    this.getTpilogout().log(Level.INFO, "closeV3Request: SDPOPClosureComment: " + sdpopClosureComment);
                }
            }
            if (!this.getTpiSettings().getTPIPropValueWithKey("SDPOPResolutionNotes").isEmpty() && !this.getTpiSettings().getTPIPropValueWithKey("SDPOPResolutionNotes").equals("")) {
                if (!sdpopResolutionNotes.equalsIgnoreCase("")) {
                    request.setResolutionNotes(sdpopResolutionNotes);
                    this.getTpilogout().log(Level.INFO, "closeV3Request: SDPOPResolutionNotes: " + sdpopResolutionNotes);
                }
            }
            if (!this.getTpiSettings().getTPIPropValueWithKey("SDPOPStatusChangeComment").isEmpty() && !this.getTpiSettings().getTPIPropValueWithKey("SDPOPStatusChangeComment").equals("")) {
                if (!sdpopStatusChangeComment.equalsIgnoreCase("")) {
                    request.setStatusChangeComments(sdpopStatusChangeComment);
                    this.getTpilogout().log(Level.INFO, "closeV3Request: SDPOPStatusChangeComment: " + sdpopStatusChangeComment);
                }
            }
        }
        // A failed close is logged and rethrown with code 7020, which is the same code the v1/v2
        // path uses. MSP closes use 7040 instead.
        OpManagerResponse response = SDPV3APIHandler.closeRequest(requestId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), request);
        if (!response.isSuccess()) {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP CLOSE REQUEST Repsonse :: " + response.getContent());
            throw new TPIException(response.getContent(), Integer.valueOf(7020));
        }
        return response.getContent();
    }

    /**
     * Closes request for SDP v1/v2.
     *
     * @throws TPIException
     */
    public String closeRequest(SDPRequest request) throws TPIException {
        OpManagerResponse response = SDPAPIHandler.closeRequest(getHttpClient(), request, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        if (!response.isSuccess()) {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP CLOSE REQUEST Repsonse :: " + response.getContent());
            throw new TPIException(response.getContent(), Integer.valueOf(7020));
        }
        return response.getContent();
    }

    /**
     * Closes request for SDP-MSP integration.
     *
     * @throws TPIException
     */
    public String closeMSPRequest(SDPRequest request) throws TPIException {
        String response = "";
        OpManagerResponse opmResponse = SDPMSPAPIHandler.closeRequest(getHttpClient(), request, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        response = opmResponse.getContent();
        if (!opmResponse.isSuccess()) {
            // The MSP close failure is rethrown with code 7040, which keeps it distinct from the
            // 7020 used by the SDP closes.
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response));
            this.getTpilogerr().log(Level.INFO, "SDP-MSP Close Request Repsonse :: " + response);
            throw new TPIException(response, Integer.valueOf(7040));
        }
        return response;
    }

    /**
     * Adds MSP request.
     *
     * @throws TPIException
     */
    public SDPRequest addMSPRequest(SDPRequest request) throws TPIException {
        OpManagerResponse response = null;
        try {
            response = SDPMSPAPIHandler.addMSPRequest(request, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            SDPRequest retObj = SDPRequest.responseToObject(response);
            return retObj;
        } catch (TPIException ex) {
            // The exception is rethrown as a new instance with the same message and code. The
            // original stack trace is not kept.
            throw new TPIException(ex.getMessage(), ex.getErrorCode());
        }
    }

    /**
     * Same as addMSPRequest, but the server URL and key come from the caller instead of the stored
     * settings.
     */
    public SDPRequest addMSPRequest(SDPRequest request, String apiKey, String serverUrl) throws TPIException {
        try {
            OpManagerResponse response = SDPMSPAPIHandler.addMSPRequest(request, getHttpClient(), serverUrl, apiKey);
            SDPRequest retObj = SDPRequest.responseToObject(response);
            return retObj;
        } catch (TPIException ex) {
            throw new TPIException(ex.getMessage(), ex.getErrorCode());
        }
    }

    public JSONArray getAllCategoryList(final String accountName, final String siteName) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {


            // The branch test groups as (SDPRESTAPI && isSDPAdminApiV3) || (SDPMSPRESTAPI &&
            // isLatestSDPMSP), since && binds tighter than ||. Any other product, including
            // SDPMSPRESTAPI on an older MSP, falls through to the MSP account/site call in the
            // last branch.
            if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI")) && SDPConstants.isSDPAdminApiV3 || (this.getTpiSettings().getProductName()).equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP) {
                responseArray = (getAllCategoriesV3(accountName, siteName)).toJSONArray();

            } else if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI"))) {
                responseArray = (getCategoryList()).toJSONArray();
            } else {
                SDPInputObject obj = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                // The MSP account and site come from settings, so the accountName and siteName
                // arguments are used only on the v3 path.
                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                obj.setInput_data(toPut);
                responseArray = getMSPCategory(obj).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getAllCategoryList Exception :: " + e.getMessage());
            this.getTpilogerr().log(Level.INFO, "SDP getAllCategoryList Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), Integer.valueOf(7020));
        }
    }

    public JSONArray getAllPriorityList() throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {

            if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI")) && SDPConstants.isSDPAdminApiV3 || (this.getTpiSettings().getProductName()).equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP) {
                responseArray = (getAllPriorityV3()).toJSONArray();

            } else if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI"))) {
                responseArray = (getPriorityList()).toJSONArray();
            } else {
                SDPInputObject obj = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                obj.setInput_data(toPut);
                responseArray = getMSPPriority(obj).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getAllPriorityList Exception :: " + e.getMessage());
            this.getTpilogerr().log(Level.INFO, "SDP getAllPriorityList Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), Integer.valueOf(7020));
        }
    }

    public JSONArray getSubCategoryArray(String categoryID) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {

            if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI")) && SDPConstants.isSDPAdminApiV3 || (this.getTpiSettings().getProductName()).equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP) {
                responseArray = (getAllSubcategoriesV3(categoryID)).toJSONArray();

            } else if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI"))) {
                SDPCategory catObj = new SDPCategory(categoryID);
                responseArray = (getSubCategory(catObj)).toJSONArray();
            } else {
                SDPInputObject obj = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                // The MSP input scopes the lookup by the configured account and site plus the
                // given category ID.
                toPut.put("categoryid", categoryID);
                obj.setInput_data(toPut);
                responseArray = getMSPSubCategory(obj).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getSubCategoryArray Exception :: " + e.getMessage());
            this.getTpilogerr().log(Level.INFO, "SDP getSubCategoryArray Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), Integer.valueOf(7020));
        }
    }

    public JSONArray getItemArray(String subCategoryID) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {


            if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI")) && SDPConstants.isSDPAdminApiV3 || (this.getTpiSettings().getProductName()).equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP) {
                responseArray = (getAllItemsV3(subCategoryID)).toJSONArray();

            } else if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI"))) {
                SDPSubCategory sdpSubCategory = new SDPSubCategory();
                sdpSubCategory.setId(subCategoryID);
                responseArray = (getItem(sdpSubCategory)).toJSONArray();
            } else {
                SDPInputObject inputObject = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                toPut.put("subcategoryid", subCategoryID);
                inputObject.setInput_data(toPut);
                responseArray = getMSPItem(inputObject).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getItemArray Exception :: " + e.getMessage());
            this.getTpilogerr().log(Level.INFO, "SDP getItemArray Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), Integer.valueOf(7020));
        }
    }

    /**
     * Failures are only logged, never propagated. A product name other than the two REST products
     * does nothing.
     */
    public void deleteSDPRequest(Long woID, String serverUrl, String key, String proName) {
        try {
            if (proName.equals("SDPRESTAPI")) {
                SDPAPIHandler.deleteRequest(getHttpClient(), woID, serverUrl, key);
            } else if (proName.equals("SDPMSPRESTAPI")) {
                SDPMSPAPIHandler.deleteMSPRequest(getHttpClient(), woID, serverUrl, key);
            }
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP deleteSDPRequest Exception in Service :: " + e.getMessage());
        }
    }

    public String docloseRequest(SDPRequest req, Long woID, String reopenFlag, Properties reportProps, String sdpopStatusChangeComment, String sdpopClosureComment, String sdpopResolutionNotes) throws TPIException {
        String responseString = "";
        // The label is chosen before the try, so both the success and the failure reports can use
        // it. Any product other than SDPMSPRESTAPI is labelled "SDP".
        String Integration = this.getTpiSettings().getProductName().equalsIgnoreCase("SDPMSPRESTAPI") ? "SDP_MSP" : "SDP";
        try {

            String productName = this.getTpiSettings().getProductName();
            // SDPRESTAPI uses the v1/v2 close only when SDPRestApiVersion equals "v1/v2", ignoring
            // case. Every other value uses the v3 close, which takes the work order ID. Neither
            // the REST product nor the MSP product leaves responseString empty, but the success
            // report is still sent.
            if (productName.equals("SDPRESTAPI")) {
                if (this.getTpiSettings().getTPIPropValueWithKey("SDPRestApiVersion").equalsIgnoreCase("v1/v2")) {
                    responseString = closeRequest(req);
                } else {
                    responseString = closeV3Request(woID, sdpopStatusChangeComment, sdpopClosureComment, sdpopResolutionNotes);
                }
            } else if (productName.equals("SDPMSPRESTAPI")) {
                responseString = closeMSPRequest(req);
            }
            String message = Integration + " : " + (String) TPIConstants.NOTIFICATION_REPORT.get("CLEAR_ACTION") + ": " + (String) TPIConstants.NOTIFICATION_REPORT.get("SUCCESS_MESSAGE") + "| ID: " + woID;
            reportProps.put("message", message);
            TPIConstants.getTpiReportInterface().report(true, reportProps);

        } catch (TPIException ex) {

            // On a TPIException the failure is reported with the request type and ID and then
            // rethrown. This message has no separator between the label and the action text.
            String message = Integration + (String) TPIConstants.NOTIFICATION_REPORT.get("CLEAR_ACTION") + ": " + (String) TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE") + ex.getMessage() + ":: " + ex.getErrorCode();
            reportProps.put("requestType", "Close");
            reportProps.put("woID", woID);
            reportProps.put("message", message);
            TPIConstants.getTpiReportInterface().report(false, reportProps);
            throw ex;

        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP CloseSDPRequest Exception in Service :: " + e.getMessage());
            String message = Integration + (String) TPIConstants.NOTIFICATION_REPORT.get("CLEAR_ACTION") + ": " + (String) TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE") + e.getMessage();
            reportProps.put("requestType", "Close");
            reportProps.put("woID", woID);
            reportProps.put("message", message);
            TPIConstants.getTpiReportInterface().report(false, reportProps);
        }
        return responseString;
    }

    /**
     * To Get Group List
     * @return JSONARRAY
     * @throws TPIException
     */
    public JSONArray getgrpTechList() throws TPIException {
        JSONArray responseArray = new JSONArray() ;
        try {
            SDPInputObject obj = new SDPInputObject();
            // The SDP branch passes an empty input object. Any other product is treated as MSP and
            // scoped by the configured account and site.
            if (this.getTpiSettings().getProductName().equals("SDPRESTAPI")) {
                responseArray = getgrpTechList(obj).toJSONArray();
            } else {
                JSONObject toPut = new JSONObject();
                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                obj.setInput_data(toPut);
                responseArray = getMSPGroups(obj).toJSONArray();
            }
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getgrpTechList Exception in Service :: " + e.getMessage());
        }
        return responseArray;
    }

    /**
     * To Get technician from mapped site ( Group )
     * @throws TPIException
     */
    public JSONArray getTechnician(String groupid) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {
            if (this.getTpiSettings().getProductName().equals("SDPRESTAPI")) {
                SDPInputObject inputObject = new SDPInputObject();
                JSONObject toPut = new JSONObject();
                // The SDP input uses the key "GROUPID", while the MSP branch below uses "groupid".
                toPut.put("GROUPID", groupid);  //No I18n
                inputObject.setInput_data(toPut);
                responseArray = getTechnician(inputObject).toJSONArray();
            } else {
                SDPInputObject inputObject = new SDPInputObject();
                JSONObject toPut = new JSONObject();
                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                toPut.put("groupid", groupid);
                inputObject.setInput_data(toPut);
                responseArray = getMSPTechnician(inputObject).toJSONArray();
            }
        } catch (TPIException ex) {
            throw ex;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP getTechnician Exception in Service :: " + e.getMessage());
        }
        return responseArray;
    }

    /**
     * @return JSONObject with the category, priority, group and status lists
     * @throws TPIException
     */
    public JSONObject getMSPDefaultLogATicketValues(String accountId, String accountName, String siteName, String siteId) throws TPIException {
        JSONObject object = new JSONObject();
        try {
            // Categories and priorities follow isLatestSDPMSP. Groups follow the separate
            // isSDPMSPGroupsAPIV3 flag, so the two can use different API generations.
            if (SDPConstants.isLatestSDPMSP) {
                // The v3 path passes the account ID where the other path passes the account name.
                object.put("categoryList", getAllCategoryList(accountId,siteName));
                object.put("priorityList", getAllPriorityList());
            } else {
                object.put("categoryList", this.getMSPCategories(accountName, siteName).toJSONArray());
                object.put("priorityList", this.getMSPPriorities().toJSONArray());
            }
            if (SDPConstants.isSDPMSPGroupsAPIV3) {
                object.put("groupList", getAllV3grpTechList(true, siteId));
            } else {
                object.put("groupList", this.getMSPGroups(accountName, siteName).toJSONArray());
            }
            object.put("statusList", this.getMSPStatus().toJSONArray());
            return object;
        } catch (Exception e) {
            // Account and site lookup failures keep their own message so the caller can show it.
            // Any other failure, including one from a non-TPIException, is replaced by the generic
            // ticket-field fetch error with code 7020. An exception whose message is null throws
            // NullPointerException here.
            if (e.getMessage().contains("Account with the specified name not found") || e.getMessage().contains("is not found in the account")) {
                throw e;
            } else {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), Integer.valueOf(7020));
            }
        }
    }

    //method to fetch the subcategory lists
    public JSONObject getMSPSubCategoriesList(String accountName, String siteName, String categoryName, String categoryId) throws TPIException {
        JSONObject object = new JSONObject();
        try {
            // The v3 lookup by ID is used only when both flags are set. Otherwise the lookup goes
            // by account, site and category name.
            if (SDPConstants.isOPMMSPCentral && SDPConstants.isLatestSDPMSP) {
                object.put("subCategoryList", getAllSubcategoriesV3(categoryId));
            } else {
                // This value is stored as returned, without toJSONArray, unlike the item list.
                object.put("subCategoryList", this.getMSPSubCategories(accountName, siteName, categoryName));
            }
            return object;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getMSPSubCategoriesList Exception :: " + e.getMessage());
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), Integer.valueOf(7020));
        }
    }

    //method to fetch the item lists
    public JSONObject getMSPItemsList(String accountName, String siteName, String subcategoryID) throws TPIException {
        JSONObject object = new JSONObject();
        try {
            if (SDPConstants.isOPMMSPCentral && SDPConstants.isLatestSDPMSP) {
                object.put("itemList", getAllItemsV3(subcategoryID).toJSONArray());
            } else {
                object.put("itemList", this.getMSPItems(accountName, siteName, subcategoryID).toJSONArray());
            }

            return object;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getMSPItemsList Exception :: " + e.getMessage());
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), Integer.valueOf(7020));
        }
    }

    //To get the list of categories in the SDP.
    public TPIModelList<SDPCategory> getCategoryList() throws TPIException {
        TPIModelList<SDPCategory> categorylist = new TPIModelList<SDPCategory>();
        OpManagerResponse response = SDPAPIHandler.getCategoryList(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), "GET");
        // A body that does not start with "{" skips the retry check, and its outcome is decided by
        // isSuccess alone.
        if (response.getContent().startsWith("{")) {
            JSONObject responseObj = new JSONObject(response.getContent());
            // Some servers reject a GET with this exact message, so the call is retried once as
            // POST. Only a JSON-object body is parsed. Any other body goes straight to the success
            // check below.
            if (responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getCategoryList(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), "POST");
            }
        }
        // If the retry returns an error, that retry response is what gets logged and thrown with
        // code 7020.
        if (response.isSuccess()) {
            categorylist = SDPCategory.responseToList(response);
            return categorylist;
        } else {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET CATEGORY Response :: " + response.getContent());
            throw new TPIException(getErrorMessage(response.getContent()), Integer.valueOf(7020));
        }
    }

}
