package com.adventnet.me.opmanager.service.tpiservice.service;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.SDPOnPremiseDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPNotes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import org.json.JSONObject;

public class SDPService  extends TPIService implements PushRelationshipData{

    private static TPIModelList<SDPStatus> statusList;
    protected void construct(){
    }

    protected void destroy(){
    }

    /**
     * Returns true when the gap between the two modification times, in milliseconds, is at most
     * the configured "ReopenTicketDays". If that property is absent it always returns false, so
     * closed tickets are never reopened.
     */
    public boolean checkWithinReopenDays(Long lastModTime, Long newModTime){

        boolean reopen = false;
        if(getTpiSettings().getTPIPropWithKey("ReopenTicketDays") != null){

            // The value must parse as a whole number of days, or a NumberFormatException is
            // thrown.
            Long reopendays = Long.parseLong(getTpiSettings().getTPIPropWithKey("ReopenTicketDays").getValue());
            // Converts days to milliseconds. For example, 3 days gives 3 * 24 * 60 * 60 * 1000 =
            // 259,200,000 ms.
            Long ticketReopenDays = reopendays * 24 * 60 * 60 * 1000;

            long differenceMilli = newModTime - lastModTime;
            // The bound is inclusive, and a negative gap (newModTime earlier than lastModTime)
            // also counts as within the window.
            if(differenceMilli <= ticketReopenDays){
                reopen = true;
                getTpilogout().log(Level.INFO,"-----SDPService : checkWithinReopenDays() ---- Threshold------> True");
            }
            else{
                getTpilogout().log(Level.INFO, "-----SDPService : checkWithinReopenDays() ---- Threshold------> False");
            }
    }
        return reopen;
    }

    /**
     * Creates, updates, reopens or closes a ticket for one alert, choosing V3 or V1 models by
     * SDPConstants.isLatestSDPMSP. Returns the JSON of a newly added request, or null when no
     * request was added. A success report is sent only when a work order id is known at the end.
     */
    public JSONObject processMSPRequest(Properties props, SDPService service) throws TPIException {

        JSONObject object = null;
        Long profileID = Long.valueOf(0);
        String Entity = "";
        String RequestType = ""; 
        Long woID = 0l;
        // An empty severity marks a test action, so "profileId" is neither read nor parsed.
        // "severity" must be present, or this call throws a NullPointerException.
        if(props.getProperty("severity").equals("")){
            Entity = "Test Action";
        }
        else {
            profileID = Long.parseLong(props.getProperty("profileId"));
            Entity = props.getProperty("entity");
        }
        // Failure and success reports are written into this same Properties object, so it must be
        // present in props.
        Properties reportProps = (Properties) props.get("reportProps");
        try{
            SDPV3Request responseObject = null;
            SDPRequest model = null, response = null;
            // A request id of 0 means no ticket is mapped yet, so the Add path is taken.
            Long requestId = Long.parseLong("0");
            if(props.getProperty("woID")!=null){
                requestId = Long.parseLong(props.getProperty("woID"));
            } 
            // Stored before the ticket details are fetched so that toFetchTicketDetails can see
            // which request this is.
            props.setProperty("requestId", String.valueOf(requestId));
            props = toFetchTicketDetails(props);
            // woID starts as the incoming id. On the V3 path a new id from an Add replaces it
            // below; on the V1 path it stays the incoming id.
            woID = requestId;
            if(SDPConstants.isLatestSDPMSP){
                SDPV3Request modelV3 = new SDPV3Request(requestId, props.getProperty("title"), props.getProperty("ticketCategory"), props.getProperty("ticketSubcategory"),props.getProperty("ticketItem"),props.getProperty("ticketTechnician"),props.getProperty("ticketGroup"), props.getProperty("ticketPriority"), props.getProperty("ticketDescription"),getTpiSettings().getUserName(), props.getProperty("entity"), props.getProperty("time"),"","","");

                modelV3.setAccountName(props.getProperty("accountName"));
                modelV3.setSiteName(props.getProperty("siteName"));
                modelV3.setStatus(props.getProperty("openStatusName"));
                modelV3.setCloseStatus(props.getProperty("closeStatusName"));

                List<String> statusList = new ArrayList();
                String multipleCloseRequestStatusIDWithComma = "";
                multipleCloseRequestStatusIDWithComma = props.getProperty("multipleCloseRequestStatusID");
                if(multipleCloseRequestStatusIDWithComma != null){
                    // The ids are split on commas without trimming, so "1, 2" yields the entry "
                    // 2".
                    String[] status = multipleCloseRequestStatusIDWithComma.split(",");
                    statusList = Arrays.asList(status);                    
                }
                // Every severity other than "Clear" (case-insensitive) creates or updates a
                // ticket. Clear only closes an existing one.
                if(!(props.getProperty("severity").equalsIgnoreCase("Clear"))) {
                    if(!(requestId == 0l)) {
                        if(isMSPV3requestPresent(requestId)) {
                            // Because && binds tighter than ||, this reads as (central AND closed
                            // by close status) OR closed by any status in statusList.
                            if(SDPConstants.isOPMMSPCentral && checkMSPV3requestClosed(modelV3, modelV3.getCloseStatus()).getisClosed() || checkV3requestClosed(modelV3,statusList).getisClosed()) {
                                if(Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))){
                                    // "oldModTime" and "newModTime" must both be numeric here, or
                                    // parsing throws before any reopen or add takes place.
                                    if(checkWithinReopenDays(Long.parseLong(props.getProperty("oldModTime")), Long.parseLong(props.getProperty("newModTime")))){
                                        RequestType = "Reopen";
                                        // The ticket is reopened before the note is added, so the
                                        // note lands on a ticket that is open again.
                                        reopenMSPV3Ticket(modelV3, requestId);
                                        SDPV3Notes notes = new SDPV3Notes(modelV3.getDescription());
                                        // "SDPVersion" must be numeric, or parsing throws.
                                        updateMSPV3Request(notes, requestId, Long.parseLong(getTpiSettings().getTPIPropValueWithKey("SDPVersion")));
                                        SDPOnPremiseDao.getInstance().updateModTime(props, service);
                                        getTpilogout().log(Level.INFO,"SDP-MSP V3::  Ticket reopened and notes added - "+requestId);
                                    }           
                                    else {
                                        // The stale mapping to the closed ticket is removed before
                                        // the new request is added, so the alert maps to the new
                                        // ticket only.
                                        if(SDPConstants.isOPMMSPCentral) {
                                            deleteWOIDDetailsInDB(requestId);
                                        }
                                        else {
                                            SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                                        }
                                        RequestType = "Add";
                                        responseObject = addMSPV3Request(modelV3);
                                        object = responseObject.toJSONObject();
                                        // The new mapping is stored only when the entity is
                                        // non-empty and newModTime is present. Otherwise the new
                                        // ticket stays unmapped and the next alert adds another
                                        // ticket.
                                        if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null ){
                                            getTpilogout().log(Level.INFO,"SDP-MSP V3::  New Request has been added - "+ responseObject.getWoId());
                                            addWOIDDetailsInDB(props, responseObject.getWoId());
                                        }
                                    }
                                }
                                else{
                                    if(SDPConstants.isOPMMSPCentral) {
                                        deleteWOIDDetailsInDB(requestId);
                                    }
                                    else {
                                        SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                                    }
                                    RequestType = "Add";
                                    responseObject = addMSPV3Request(modelV3);
                                    object = responseObject.toJSONObject();
                                    if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null ){
                                        getTpilogout().log(Level.INFO,"SDP-MSP V3::  New Request has been added - "+ responseObject.getWoId());
                                        addWOIDDetailsInDB(props, responseObject.getWoId());
                                    }
                                }
                            }
                            else {
                                RequestType = "Update";
                                boolean updateNotes = true; 
                                getTpilogout().log(Level.INFO,"SDP-MSP V3::  Update Notes Values - "+ SDPConstants.sdpmsp_update_notes);
                                // updateNotes ends up equal to the flag: when the flag is false, a
                                // new request is added instead of a note.
                                if(!(SDPConstants.sdpmsp_update_notes)){
                                    updateNotes = Boolean.valueOf(SDPConstants.sdpmsp_update_notes);
                                }
                                if(updateNotes){
                                    SDPV3Notes notes = new SDPV3Notes(modelV3.getDescription());
                                    updateMSPV3Request(notes, requestId, Long.parseLong(getTpiSettings().getTPIPropValueWithKey("SDPVersion")));
                                    SDPOnPremiseDao.getInstance().updateModTime(props, service);
                                    getTpilogout().log(Level.INFO,"SDP-MSP V3::  Ticket notes added - "+requestId);
                                }
                                else{
                                    responseObject = addMSPV3Request(modelV3);
                                    object = responseObject.toJSONObject();
                                    // This path checks "time" rather than "newModTime" before
                                    // storing the mapping.
                                    if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("time")!=null ){
                                        getTpilogout().log(Level.INFO,"SDP-MSP V3::  New Request has been added - "+ responseObject.getWoId());
                                        addWOIDDetailsInDB(props, responseObject.getWoId());
                                    }
                                }
                            }
                        }
                        else {
                            // The mapped ticket no longer exists remotely, so its mapping is
                            // dropped before a replacement is added.
                            if (SDPConstants.isOPMMSPCentral) {
                                getTpilogout().log(Level.INFO,"SDP-MSP V3::  Ticket has been removed in SDP MSP. Hence removing mapping - "+requestId);
                                deleteWOIDDetailsInDB(requestId);
                            } else {
                                SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                            }
                            RequestType = "Add";
                            responseObject = addMSPV3Request(modelV3);
                            object = responseObject.toJSONObject();
                            // Puts the new work order id explicitly into the returned JSON for the
                            // caller.
                            object.put("woid",responseObject.getWoId());
                            if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null) {
                                getTpilogout().log(Level.INFO,"SDP-MSP V3::  New Request has been added - "+ responseObject.getWoId());
                                addWOIDDetailsInDB(props, responseObject.getWoId());
                            }
                        }
                    }
                    else {
                        RequestType = "Add";
                        responseObject = addMSPV3Request(modelV3);
                        object = responseObject.toJSONObject();
                        object.put("woid",responseObject.getWoId());
                        if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null ) {
                            getTpilogout().log(Level.INFO,"SDP-MSP V3::  New Request has been added - "+ responseObject.getWoId());
                            addWOIDDetailsInDB(props, responseObject.getWoId());
                        }
                    }
                }
                else {
                    RequestType = "Close";
                    // A Clear with no mapped ticket does nothing, and woID stays 0, so no report
                    // is sent.
                    if(requestId != 0l){
                        SDPV3Request closedRequest = updateV3RequestStatus(requestId, modelV3.getCloseStatus());
                        // The close is confirmed only when the returned status matches the
                        // configured close status exactly.
                        if(closedRequest.getStatus() != null && closedRequest.getStatus().equals(modelV3.getCloseStatus())){
                            getTpilogout().log(Level.INFO,"SDP-MSP V3::  Ticket has been closed in SDP MSP - "+ closedRequest.getWoId());
                            // When reopening is enabled, the mapping is kept after a close so a
                            // later alert can reopen this ticket.
                            if(!(Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))) && SDPConstants.isOPMMSPCentral) {
                                deleteWOIDDetailsInDB(closedRequest.getWoId());
                            }
                        }
                    }
                }
            }
            else {
                SDPRequest modelV1 = new SDPRequest(requestId, props.getProperty("title"), props.getProperty("ticketCategory"), props.getProperty("ticketSubcategory"),props.getProperty("ticketItem"),props.getProperty("ticketTechnician"),props.getProperty("ticketGroup"), props.getProperty("ticketPriority"), props.getProperty("ticketDescription"),getTpiSettings().getUserName(), props.getProperty("entity"), props.getProperty("time"),"","");
                modelV1.setAccountName(props.getProperty("accountName"));
                modelV1.setSiteName(props.getProperty("siteName"));
                modelV1.setStatus(props.getProperty("openStatusName"));
                modelV1.setCloseStatus(props.getProperty("closeStatusName"));
                if(!(props.getProperty("severity").equalsIgnoreCase("Clear"))) {
                    if(!(requestId == 0l)) {
                        if(isMSPRequestPresent(modelV1)) {
                            // getMSPRequestDetails must return a non-null status, or this throws a
                            // NullPointerException.
                            boolean isRequestClosed = getMSPRequestDetails(requestId).getStatus().equals(modelV1.getCloseStatus());
                            if(isRequestClosed) {
                                if(Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))) {
                                    if(checkWithinReopenDays(Long.parseLong(props.getProperty("oldModTime")), Long.parseLong(props.getProperty("newModTime")))) {
                                        RequestType = "Reopen";
                                        reopenMSPTicket(modelV1, requestId);
                                        SDPNotes notes = new SDPNotes();
                                        notes.setWoID(Long.toString(modelV1.getwoId()));
                                        notes.setNotesText(modelV1.getDescription());

                                        // The note carries the work order id from the model, which
                                        // is the incoming requestId.
                                        updateMSPRequest(notes);   
                                        SDPOnPremiseDao.getInstance().updateModTime(props, service);
                                        getTpilogout().log(Level.INFO,"SDP-MSP V1::  Ticket reopened and notes added - "+requestId);
                                    }           
                                    else {
                                        if(SDPConstants.isOPMMSPCentral) {
                                            deleteWOIDDetailsInDB(requestId);
                                        }
                                        else {
                                            SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                                        }
                                        RequestType = "Add";
                                        response = addMSPRequest(modelV1);
                                        object = response.toJSONObject();
                                        object.put("woid",response.getwoId());
                                        if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null ){
                                            getTpilogout().log(Level.INFO,"SDP-MSP V1::  New Request has been added - "+ response.getwoId());
                                            addWOIDDetailsInDB(props, response.getwoId());
                                        }
                                    }
                                }
                                else {
                                    if(SDPConstants.isOPMMSPCentral) {
                                        deleteWOIDDetailsInDB(requestId);
                                    }
                                    else {
                                        SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                                    }
                                    RequestType = "Add";
                                    response = addMSPRequest(modelV1);
                                    object = response.toJSONObject();
                                    object.put("woid",response.getwoId());
                                    if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null ){
                                        getTpilogout().log(Level.INFO,"SDP-MSP V1::  New Request has been added - "+ response.getwoId());
                                        addWOIDDetailsInDB(props, response.getwoId());
                                    }
                                }
                            }
                            else {
                                RequestType = "Update";
                                SDPNotes notes = new SDPNotes();
                                notes.setWoID(Long.toString(modelV1.getwoId()));
                                notes.setNotesText(modelV1.getDescription());
                                updateMSPRequest(notes);
                                SDPOnPremiseDao.getInstance().updateModTime(props, service);
                                getTpilogout().log(Level.INFO,"SDP-MSP V1::  Ticket notes added - "+requestId);
                            }
                        }
                        else {
                            if (SDPConstants.isOPMMSPCentral) {
                                getTpilogout().log(Level.INFO,"SDP-MSP V1::  Ticket has been removed in SDP MSP. Hence removing mapping - "+requestId);
                                deleteWOIDDetailsInDB(requestId);
                            } else {
                                SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                            }
                            RequestType = "Add";
                            response = addMSPRequest(modelV1);
                            object = response.toJSONObject();
                            object.put("woid",response.getwoId());
                            if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null) {
                                getTpilogout().log(Level.INFO,"SDP-MSP V1 ::  New Request has been added - "+ response.getwoId());
                                addWOIDDetailsInDB(props, response.getwoId());
                            }
                        }
                    }
                    else {
                        RequestType = "Add";
                        response = addMSPRequest(modelV1);
                        object = response.toJSONObject();
                        object.put("woid",response.getwoId());
                        if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null) {
                            getTpilogout().log(Level.INFO,"SDP-MSP V1::  New Request has been added - "+ response.getwoId());
                            addWOIDDetailsInDB(props, response.getwoId());
                        }
                    }
                }
                else if(requestId != 0l){
                    RequestType = "Close";
                    // Unlike the V3 close, this is guarded in the else-if, so a Clear with id 0
                    // skips the close entirely.
                    model = updateRequestStatus(requestId, modelV1.getCloseStatus());
                    if(model.getStatus() != null && model.getStatus().equals(modelV1.getCloseStatus())){
                        getTpilogout().log(Level.INFO,"SDP-MSP V1::  Ticket has been closed in SDP MSP - "+ model.getwoId());
                        if(!(Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))) && SDPConstants.isOPMMSPCentral) {
                            deleteWOIDDetailsInDB(model.getwoId());
                        }
                    }
                }
            }
            // Only a V3 Add sets responseObject. A returned id of 0 leaves woID as the incoming
            // id.
            if((responseObject!=null) && (responseObject.getWoId()!=0l)) {
                woID = responseObject.getWoId();
            }
        } catch(TPIException ex) {
            // A failed Add has no ticket, so woID is reset and no id is reported.
            if(RequestType.equals("Add")){
                woID = 0l;
            }
            // Unknown account or site: refresh the account names and retry the request
            if(SDPConstants.isOPMMSPCentral && ex.getMessage() != null && ex.getMessage().contains("Account with the specified name not found") || ex.getMessage() != null && ex.getMessage().contains("is not found in the account")){
                try{
                    boolean areAccountNamesRefreshed = refreshAccountNames();
                    if(areAccountNamesRefreshed){
                        // The whole request is retried once the account names are refreshed. If
                        // the refresh returns false, the exception is neither reported nor
                        // rethrown, and the method continues to the success check with the current
                        // woID.
                        processMSPRequest(props,service);
                    }
                } catch (Exception e) {
                    String message = "SDP MSP: "+(String)TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE")+ e.getMessage();
                    reportProps.put("requestType", RequestType);
                    reportProps.put("woID", String.valueOf(woID));
                    reportProps.put("message", message);
                    TPIConstants.getTpiReportInterface().report(false, reportProps);	
                    // Refresh or retry failures are reported as failed and then rethrown to the
                    // caller.
                    throw e;
                }
            } else if((ex.getMessage() != null) && SDPConstants.isLatestSDPMSP && SDPConstants.isOPMMSPCentral){
                JSONObject responseObj = new JSONObject(ex.getMessage());
                // Matches a response status of 4000 whose first message names a field, which marks
                // a rejected input value.
                if(responseObj.has("response_status") && 
                        responseObj.getJSONObject("response_status").has("status_code") && 
                        responseObj.getJSONObject("response_status").get("status_code").toString().equals("4000") && 
                        responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).has("status_code") && 
                        responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).has("field")){
                    // Only a rejected account or site leads to a refresh and retry. Any other
                    // field is reported as a failure.
                    if(responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).get("field").equals("account") ||
                            responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).get("field").equals("site")) {
                        try{
                            boolean areAccountNamesRefreshed = refreshAccountNames();
                            if(areAccountNamesRefreshed){
                                processMSPRequest(props,service);
                            }
                        } catch (Exception e) {
                            String message = "SDP MSP: "+(String)TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE")+ e.getMessage();
                            reportProps.put("requestType", RequestType);
                            reportProps.put("woID", String.valueOf(woID));
                            reportProps.put("message", message);
                            TPIConstants.getTpiReportInterface().report(false, reportProps);	
                            throw e;
                        }
                    }
                    else{
                        String message = "SDP MSP: "+(String)TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE")+ ex.getMessage() +"::"+ ex.getErrorCode();
                        reportProps.put("requestType", RequestType);
                        reportProps.put("woID", String.valueOf(woID));
                        reportProps.put("message", message);
                        TPIConstants.getTpiReportInterface().report(false, reportProps);
                        throw ex;
                    }
                }
                else{
                    String message = "SDP MSP: "+(String)TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE")+ ex.getMessage() +"::"+ ex.getErrorCode();
                    reportProps.put("requestType", RequestType);
                    reportProps.put("woID", String.valueOf(woID));
                    reportProps.put("message", message);
                    TPIConstants.getTpiReportInterface().report(false, reportProps);
                    throw ex;
                }
            }
            else{
                String message = "SDP MSP: "+(String)TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE")+ ex.getMessage() +"::"+ ex.getErrorCode();
                reportProps.put("requestType", RequestType);
                reportProps.put("woID", String.valueOf(woID));
                reportProps.put("message", message);
                TPIConstants.getTpiReportInterface().report(false, reportProps);
                throw ex;
            }
        }
        // A retried request that succeeds reports its own success, and this outer call may report
        // again if woID is non-zero.
        if(woID!=0) {
            String message = "SDP MSP:"+(String)TPIConstants.NOTIFICATION_REPORT.get("SUCCESS_MESSAGE")+"|ID:"+woID+"|"+RequestType;
            reportProps.put("message", message);
            TPIConstants.getTpiReportInterface().report(true, reportProps);
        }
        return object;
    }

}
