package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.SDPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPMSPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICISyncReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushes CI delete and update operations to ServiceDesk Plus, and to its MSP edition, and records
 * each outcome in the CI sync report. Which edition is called depends only on the product name in
 * the TPI settings.
 */
public class SDPService extends TPIService implements PushRelationshipData {

    public SDPAssetRecord deleteCI(SDPAssetRecord deleteObject , String url, String authToken) throws TPIException {
        String productName = this.getTpiSettings().getProductName();
        OpManagerResponse response = null;
        deleteObject.getCiId();
        String addedTime = deleteObject.getAddedTime();
        TPIConstants.getDebugLogger().log("SDP ::Delete CI ---->  CI Name "+deleteObject.getCiName() +":  CI Type:  "+deleteObject.getCiType());    
        try {
            // A CI counts as synced from OpManager only when it has a real added time and a
            // non-empty CI type. The literal text "null" counts as missing, because the added time
            // can arrive as that string.
            boolean isCISyncedfromOPM = (addedTime != null && !(addedTime.equals("null")) && !(addedTime.isEmpty()) && deleteObject.getCiType() != null && !(deleteObject.getCiType().isEmpty()));
                
            // If the product name matches neither edition, no call is made and response stays
            // null. That path always ends in the response-null exception below.
            if(productName.equalsIgnoreCase("SDPRESTAPI")){
                if(!isCISyncedfromOPM){
                    getTpilogout().log(Level.INFO, "CI not added / synced from OpManager. Hence skipping delete call to SDP for the device: "+deleteObject.getCiName()+", MOID: "+deleteObject.getMoID()+", Category: "+deleteObject.getCiType()+"; CI added time:"+addedTime);
                    // Unsynced CIs return without a sync-report entry and with the deleted flag
                    // unchanged.
                    return deleteObject;
                }
                // Deletion is attempted only when the lookup returns a non-empty body. An empty
                // string means SDP answered 3000 with "No rows found", so nothing is deleted.
                String ci = isCIPresent(deleteObject.getCiName(), url, authToken);
                if(ci != null && !ci.isEmpty()){
                    response = SDPAPIHandler.deleteCI(this.getHttpClient(), deleteObject, url, authToken);
                }
                else{
                    String message = TPIConstants.TPI_CISYNC_REPORT.get("ci_not_present") + " ServiceDesk Plus";
                    // A not-present CI is recorded as a failed delete. Response stays null, so the
                    // code then throws 7020 and the catch block writes a second failure record for
                    // the same CI.
                    TPICISyncReportHandler.getInstance().updateCISyncRecord(deleteObject.getMoID(), deleteObject.getCiName(), deleteObject.getCiId(), deleteObject.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, message, null, null, null, "MANAGEDOBJECT", this);
                }
            } else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
                if(!isCISyncedfromOPM){
                    getTpilogout().log(Level.INFO, "CI not added / synced from OpManager. Hence skipping delete call to SDPMSP for the device: "+deleteObject.getCiName()+", MOID: "+deleteObject.getMoID()+", Category: "+deleteObject.getCiType()+"; CI added time:"+addedTime);
                    return deleteObject;
                }

                // The MSP lookup takes the whole record rather than just the name, unlike the
                // non-MSP lookup.
                String ci = isCIPresentInMSP(deleteObject, url, authToken);
                if(ci != null && !ci.isEmpty()){
                    response = SDPMSPAPIHandler.deleteCI(this.getHttpClient(), deleteObject, url, authToken);
                }
                else{
                    String message = TPIConstants.TPI_CISYNC_REPORT.get("ci_not_present") + " ServiceDesk Plus MSP";
                    TPICISyncReportHandler.getInstance().updateCISyncRecord(deleteObject.getMoID(), deleteObject.getCiName(), deleteObject.getCiId(), deleteObject.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, message, null, null, null, "MANAGEDOBJECT", this);
                }
            }
            if(response == null){
                String errorMessage = TPIConstants.TPI_CISYNC_REPORT.get("delete")+" CI "+TPIConstants.TPI_CISYNC_REPORT.get("failed")+" response-null";
                throw new TPIException(errorMessage, Integer.valueOf(7020));
            }
            // Success is only the string "200". Any other code, including an empty code from an
            // unrecognised JSON shape, is rethrown with the server's message.
            String statusCode = getResponseCode(response.getContent());
            if(statusCode.equals("200")){
                deleteObject.setDeleted(true);
                TPICISyncReportHandler.getInstance().updateCISyncRecord(deleteObject.getMoID(), deleteObject.getCiName(), deleteObject.getCiId(), deleteObject.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, true, TPIConstants.TPI_CISYNC_REPORT.get("delete_success"), null, null, null, "MANAGEDOBJECT", this);
            }
            else{
                throw new TPIException(getResponseMessage(response.getContent()), statusCode);
            }                
        }
        catch (TPIException ex) {
            String message = ex.getMessage();
            // Error code 5404 replaces the message with the URL plus a connectivity text, so the
            // report shows which server could not be reached.
            if (ex.getErrorCode().equals(5404)) {
                message = url + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
            }
            TPICISyncReportHandler.getInstance().updateCISyncRecord(deleteObject.getMoID(), deleteObject.getCiName(), deleteObject.getCiId(), deleteObject.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + message, null, null, null, "MANAGEDOBJECT", this);            
            throw ex;
        }
        catch (Exception e) {
            TPICISyncReportHandler.getInstance().updateCISyncRecord(deleteObject.getMoID(), deleteObject.getCiName(), deleteObject.getCiId(), deleteObject.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + e.getMessage(), null, null, null, "MANAGEDOBJECT", this);
            // Every failure is written to the sync report before it is rethrown. Callers should
            // not write a second failure record for the same failure.
            throw e;
        }
        return deleteObject;
    }

    /**
     * Sends a CI update and copies the CI id that SDP returns into the record. The CI name
     * recorded in the sync report may come from the server response rather than from the input.
     */
    public SDPAssetRecord updateCI(SDPAssetRecord updateObject , String url, String authToken) throws TPIException {
        String productName = this.getTpiSettings().getProductName();
        OpManagerResponse response = null;
        String assetName = updateObject.getCiName();
        String assetType = updateObject.getCiType();
        // ciName and ciType start as the input values so that the catch blocks can report them
        // even when parsing fails partway through.
        String ciType = assetType;
        String ciName = assetName;
        try {
            TPIConstants.getDebugLogger().log("SDP ::Update CI CI Name "+ assetName +":  CI Type:  " + updateObject.getCiType());
            if(productName.equalsIgnoreCase("SDPRESTAPI")){
                response = SDPAPIHandler.updateCI(this.getHttpClient(), updateObject, url, authToken);
            }
            else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
                response = SDPMSPAPIHandler.updateCI(this.getHttpClient(), updateObject, url, authToken);
            }
            if (response != null) {
                String statusCode = getResponseCode(response.getContent());
                String messagecontent = getResponseMessage(response.getContent());
                    
                if(statusCode.equals("200")){
                    updateObject.setUpdated(true);
                    int updateRecordCount = 0;
                    int assetID = 0;
                    // Only the XML-style JSON shape (API.response.operation.Details.records)
                    // carries the updated ids. Other shapes keep success but leave the CI id
                    // untouched.
                    if (response != null && response.getContent() != null) {
                        if (new JSONObject(response.getContent()).has("API")) {
                            JSONObject responseContent = new JSONObject(response.getContent()).getJSONObject("API");
                            if (responseContent.has("response") && responseContent.getJSONObject("response").has("operation") && responseContent.getJSONObject("response").getJSONObject("operation").has("Details") && responseContent.getJSONObject("response").getJSONObject("operation").getJSONObject("Details").has("records")) {
                                JSONObject records = new JSONObject(response.getContent()).getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("Details").getJSONObject("records");
                                if (records.has("updated")) {
                                    updateRecordCount = records.getInt("updated");
                                }
                                // With exactly one match, "ci" is read as an object. With more
                                // than one, it is read as an array, so the parsing depends on the
                                // count the server reports.
                                if (updateRecordCount == 1) {
                                    if (records.has("ci") && records.getJSONObject("ci").has("id")) {
                                        assetID = records.getJSONObject("ci").getInt("id");
                                        ciName = (String) records.getJSONObject("ci").get("content");
                                        updateObject.setCiId(String.valueOf(assetID));
                                    }
                                } else if (updateRecordCount > 1) {
                                    JSONArray arr = new JSONArray();
                                    if (records.has("ci")) {
                                        arr = records.getJSONArray("ci");
                                    }
                                    for (int i = 0; i < arr.length(); i++) {
                                        // Defaults to the first CI in the array. A later entry
                                        // whose content equals the requested name overrides it; if
                                        // several match, the last one wins. For example,
                                        // [{id:5,"a"},{id:9,"x"}] with requested name "x" gives id
                                        // 9.
                                        if (i == 0) {
                                            assetID = arr.getJSONObject(i).getInt("id");
                                            ciName = (String) arr.getJSONObject(i).get("content");
                                        }
                                        if (arr.getJSONObject(i).get("content").equals(assetName)) {
                                            assetID = arr.getJSONObject(i).getInt("id");
                                            ciName = (String) arr.getJSONObject(i).get("content");
                                        }
                                    }
                                    // When the array is empty or missing, assetID stays 0 and the
                                    // existing CI id is kept.
                                    if (assetID != 0) {
                                        updateObject.setCiId(String.valueOf(assetID));
                                    }
                                }
                            }
                        }
                    }

                    TPICISyncReportHandler.getInstance().updateCISyncRecord(updateObject.getMoID(), ciName, updateObject.getCiId(), ciType, TPICISyncReportHandler.CI_Action.UPDATE, true, TPIConstants.TPI_CISYNC_REPORT.get("update_success"), updateObject.getElementid(), null, updateObject.getApplicationID().toString(), updateObject.getTableName(), this);
                }
                else if(statusCode.equals("3019")){
                    updateObject.setresponseCode("3019");
                
                } else{
                    getTpilogerr().log(Level.INFO, "SDP UpdateCI Failed Response :: " + response.getContent() + ", Status Code : " + statusCode);
                    if (statusCode.equals("3025")) {
                        throw new TPIException(getResponseMessage(response.getContent()), Integer.valueOf(3025));
                    }
                    else if (statusCode.equals("3021") && messagecontent.contains("CI Type")) {
                        throw new TPIException(getResponseMessage(response.getContent()), Integer.valueOf(3021));
                    }
                    else if(statusCode != null) {
                        throw new TPIException(getResponseMessage(response.getContent()), statusCode);
                    }
                    else{
                        TPICISyncReportHandler.getInstance().updateCISyncRecord(updateObject.getMoID(), ciName, updateObject.getCiId(), ciType, TPICISyncReportHandler.CI_Action.UPDATE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + response.getContent(), null, null, updateObject.getApplicationID().toString(), updateObject.getTableName(), this);
                    }
                }
            }
            else {
                // A null update response is recorded as a failure but not thrown. The caller still
                // receives the object back, with updated not set.
                getTpilogerr().log(Level.INFO, "SDP UpdateCI Failed response null");
                String errorMessage = TPIConstants.TPI_CISYNC_REPORT.get("update")+" CI "+TPIConstants.TPI_CISYNC_REPORT.get("failed")+" response-null";                   
                TPICISyncReportHandler.getInstance().updateCISyncRecord(updateObject.getMoID(), updateObject.getCiName(), updateObject.getCiId(), ciType, TPICISyncReportHandler.CI_Action.UPDATE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + errorMessage, null, null, updateObject.getApplicationID().toString(), updateObject.getTableName(), this);
            }
        } 
        catch (TPIException ex) {
            String message = ex.getMessage();
            if (ex.getErrorCode().equals(5404)) {
                message = url + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
            }
            TPICISyncReportHandler.getInstance().updateCISyncRecord(updateObject.getMoID(), ciName, updateObject.getCiId(), ciType, TPICISyncReportHandler.CI_Action.UPDATE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + message, null, null, updateObject.getApplicationID().toString(), updateObject.getTableName(), this);            
            throw ex;
        } 
        catch (Exception e) {
            TPICISyncReportHandler.getInstance().updateCISyncRecord(updateObject.getMoID(), ciName, updateObject.getCiId(), ciType, TPICISyncReportHandler.CI_Action.UPDATE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + e.getMessage(), null, null, updateObject.getApplicationID().toString(), updateObject.getTableName(), this);
            throw e;
        }
        // Restores the input CI type on the returned object.
        updateObject.setCiType(assetType);
        return updateObject;

    }

    /**
     * Returns the raw response body when the CI exists, or "" when SDP reports no matching rows.
     * Any other status throws. Only the SDPRESTAPI product triggers a lookup; any other product
     * gets a null response and exception 7020.
     */
    public String isCIPresent(String nameOfCI, String url, String authToken) throws TPIException {
        String productName = this.getTpiSettings().getProductName();
        OpManagerResponse response = null;
        if (productName.equalsIgnoreCase("SDPRESTAPI")) {
            response = SDPAPIHandler.isCIPresent(this.getHttpClient(), nameOfCI, url, authToken);
        }
        String responseString = "";
        if (response != null) {
            String statusCode = getResponseCode(response.getContent());
            String messagecontent = getResponseMessage(response.getContent());
            if (statusCode.equals("200")) {
                responseString = response.getContent();
            } 
            else if (statusCode.equals("3000") && messagecontent.contains("No rows found for the specified criteria")) { // No i18N
                //pass without throwing error
                responseString = "";
            } 
            else {
                throw new TPIException(messagecontent, statusCode);
            }
        } else {
            throw new TPIException("Error while checking whether the CI is present in SDP - response null.", Integer.valueOf(7020));
        }
        
        return responseString;
    }
    
    /**
     * MSP counterpart of isCIPresent, with the same return contract. It calls the MSP handler
     * regardless of the product name.
     */
    public String isCIPresentInMSP(SDPAssetRecord nameOfCI, String url, String authToken) throws TPIException {
        OpManagerResponse response = null;
        response = SDPMSPAPIHandler.isCIPresent(this.getHttpClient(), nameOfCI, url, authToken);

        String responseString = "";
        if (response != null) {
            String statusCode = getResponseCode(response.getContent());
            String messagecontent = getResponseMessage(response.getContent());
            if (statusCode.equals("200")) {
                responseString = response.getContent();
            } 
            else if (statusCode.equals("3000") && messagecontent.contains("No rows found for the specified criteria")) { // No i18N
                //pass without throwing error
                responseString = "";
            } 
            else {
                throw new TPIException(messagecontent, statusCode);
            }
        } else {
            throw new TPIException("Error while checking whether the CI is present in SDP MSP - response null.", Integer.valueOf(7020));
        }
        
        return responseString;
    }
    
    /**
     * Reads the status code from any of the supported SDP response shapes. It returns "" when none
     * matches, and throws 7020 on malformed JSON or when an expected nested key is missing.
     */
    private String getResponseCode(String response) throws TPIException {
        String responseCode = "";
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("API") && object.getJSONObject("API").has("response") && object.getJSONObject("API").getJSONObject("response").has("operation")) {
                responseCode = String.valueOf(object.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("result").get("statuscode"));
            }
            else if(object.has("response_status") && object.getJSONObject("response_status").has("messages")){
                // V3 responses can report status under either "messages" or "message". Both are
                // read as arrays, and only the first entry is used.
                responseCode = String.valueOf(object.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).get("status_code"));
            }
            else if(object.has("response_status") && object.getJSONObject("response_status").has("message")){
                responseCode = String.valueOf(object.getJSONObject("response_status").getJSONArray("message").getJSONObject(0).get("status_code"));
            }
            else if(object.has("response_status") && object.getJSONObject("response_status").has("status_code")){
                responseCode = String.valueOf(object.getJSONObject("response_status").get("status_code"));
            }
        }
        catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(7020));
        }
        return responseCode;
    }

    /**
     * Builds a readable error text from the response. For V3 shapes it returns the whole messages
     * array as a JSON string.
     */
    private String getResponseMessage(String response) throws TPIException {
        String responseMessage = "";
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("API") && object.getJSONObject("API").has("response") && object.getJSONObject("API").getJSONObject("response").has("operation")) {
                JSONObject internalObject = object.getJSONObject("API").getJSONObject("response").getJSONObject("operation");
                if (internalObject.has("Details") && internalObject.getJSONObject("Details").has("records") && internalObject.getJSONObject("Details").getJSONObject("records").has("failed")) {
                    // Reads the error from index 1 of the failed array, not index 0, so a
                    // single-entry array throws and becomes error 7020.
                    responseMessage = String.valueOf(internalObject.getJSONObject("Details").getJSONObject("records").getJSONArray("failed").getJSONObject(1).getJSONObject("ci").getString("error"));
                } 
                else {
                    if (internalObject.has("result") && internalObject.getJSONObject("result").has("message")) {
                        responseMessage = String.valueOf(internalObject.getJSONObject("result").getString("message"));
                    }
                }
            }
            else if(object.has("response_status") && object.getJSONObject("response_status").has("messages")){
                responseMessage = String.valueOf(object.getJSONObject("response_status").getJSONArray("messages"));
            }
            else if(object.has("response_status") && object.getJSONObject("response_status").has("message")){
                responseMessage = String.valueOf(object.getJSONObject("response_status").getJSONArray("message"));
            }
        }
        catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(7020));
        }
        return responseMessage;
    }

    /**
     * Returns the last message in a V3 messages array. Otherwise it reads
     * operation.result.message.
     */
    private String getErrorMessage(String response) throws TPIException {
        String message = "";
        try {
            JSONObject sdpresponse = new JSONObject(response);
            if(sdpresponse.has("request") || sdpresponse.has("response_status")){
                // A body with "request" but no "response_status" throws here and becomes 7020.
                JSONArray messages = sdpresponse.getJSONObject("response_status").getJSONArray("messages");
                for(int i=0;i<messages.length();i++){
                    message = (String) messages.getJSONObject(i).get("message");
                }
            
            }else{
                message = (String) sdpresponse.getJSONObject("operation").getJSONObject("result").get("message");
            }
        }
        catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response); 
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(7020));
        }
        return message;
    }

    /**
     * Reads the status from any of the supported response shapes. Note that for a body holding
     * "technicians", response_status is an array, not an object.
     */
    private String getResponseStatus(String response) throws TPIException {
        String status = "";
        try {
            JSONObject sdpresponse = new JSONObject(response);
            if(sdpresponse.has("request")){
                status = (String) sdpresponse.getJSONObject("response_status").get("status");
            }else if(sdpresponse.has("technicians")){
                JSONArray responseStatus = sdpresponse.getJSONArray("response_status");
                status = (String) responseStatus.getJSONObject(0).get("status");
            }
            else if(sdpresponse.has("response_status")){
                status = (String) sdpresponse.getJSONObject("response_status").get("status");
             }else{
               status = (String) sdpresponse.getJSONObject("operation").getJSONObject("result").get("status");
            }
       }
        catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response);            
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(7020));
        }
        return status;
    }
    
    public SDPRequest addRequest(SDPRequest request) throws TPIException{

        OpManagerResponse response = null;
        SDPRequest retObj = new SDPRequest();
        // The request is sent before the try block, so failures from the send itself propagate
        // unchanged. Only parse failures are turned into 7020.
        response = SDPAPIHandler.addRequest(request, getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
        try {
            retObj = SDPRequest.responseToObject(response);
        }
        catch(TPIException ex){
            // getErrorMessage can itself throw 7020 on an unexpected body, which replaces the
            // original parse error.
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP ADD REQUEST RESPONSE  :: " + response.getContent());
            throw new TPIException(ex.getMessage(), Integer.valueOf(7020));
        }
        return retObj;
    }

    public SDPV3Request addV3Request(SDPV3Request request) throws TPIException{

        OpManagerResponse response = null;
        SDPV3Request retObj = new SDPV3Request();
        // A configured template name overrides the one on the request. Without a non-empty
        // setting, the request's own template is kept.
        if (!this.getTpiSettings().getTPIPropValueWithKey("SDPOPRequestTemplate").isEmpty() && !this.getTpiSettings().getTPIPropValueWithKey("SDPOPRequestTemplate").equals("")) {
            request.setTemplateName(this.getTpiSettings().getTPIPropValueWithKey("SDPOPRequestTemplate"));
        }
        response = SDPV3APIHandler.addRequest(request, getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
        try {
            retObj = SDPV3Request.responseToObject(response);
        }
        catch(TPIException ex){
                getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
                getTpilogerr().log(Level.INFO, "SDP ADD V3 REQUEST RESPONSE  :: " + response.getContent());
                JSONObject sdpresponse = new JSONObject(response.getContent());
                String message="";
                String field="";
                if (sdpresponse.has("response_status")) {
                    // When several messages are present, the last message and the last field found
                    // win, and each is tracked separately.
                    JSONArray messages = sdpresponse.getJSONObject("response_status").getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        if (messages.getJSONObject(i).has("message")) {
                            message = (String) messages.getJSONObject(i).get("message");
                        }
                        if (messages.getJSONObject(i).has("field")) {
                            field = (String) messages.getJSONObject(i).get("field");
                        }
                    }
                }
                // A stale linked CI makes the request invalid: drop its sync record and retry without it
                if ((field.equalsIgnoreCase("assets") || field.equalsIgnoreCase("configuration_items")) && message.equalsIgnoreCase("Invalid Input")) {
                    Map<String, Object> map = new HashMap<>();
                    // The source holds the linked CI id. Its sync-report row is removed so the
                    // stale link is not reused.
                    if (request.getSource() != null && !request.getSource().isEmpty()) {
                        map.put("CIID", request.getSource());
                        getDBHandler().deleteRecord("TPICISYNCREPORT", map, this);
                    }
                    // Clearing the source before the recursive retry ensures the retry cannot fail
                    // again on the same field, which bounds the recursion to one extra call.
                    request.setSource("");
                    retObj = addV3Request(request);
                } else {
                    throw new TPIException(ex.getMessage(), Integer.valueOf(7020));
                }
            }
        return retObj;
    }
}
