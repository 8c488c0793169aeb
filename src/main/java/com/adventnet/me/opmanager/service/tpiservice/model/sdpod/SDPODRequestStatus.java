/*
 * Holds one request status record and converts it between JSON and Java in both directions.
 * responseToList parses a response body into a TPIModelList of these records. It stops with a
 * TPIException when the body carries a status code other than 2000 or cannot be read as expected.
 * toJSONObject writes one record back using the same snake_case keys the parser reads.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODRequestStatus implements TPIModelInterface {
    
    /**
     * The boolean fields default to false, so a record built with the no-argument constructor
     * reports not in progress, not deleted and no timer stop until a setter changes them.
     */
    private boolean in_progress;
    private String internalName;
    private boolean deleted;
    private boolean stop_timer;
    private String name;
    private String id;

    /**
     * @return the inProgress
     */
    public boolean isInProgress() {
        return in_progress;
    }

    /**
     * @param inProgress the inProgress to set
     */
    public void setInProgress(boolean inProgress) {
        this.in_progress = inProgress;
    }

    /**
     * @return the internalName
     */
    public String getInternalName() {
        return internalName;
    }

    /**
     * @param internalName the internalName to set
     */
    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    /**
     * @return the deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @param deleted the deleted to set
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * @return the stopTimer
     */
    public boolean isStopTimer() {
        return stop_timer;
    }

    /**
     * @param stopTimer the stopTimer to set
     */
    public void setStopTimer(boolean stopTimer) {
        this.stop_timer = stopTimer;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * Writes the six fields under the keys responseToList reads. org.json drops a key whose value
     * is null, so an unset id, name or internal name leaves that key out rather than writing null.
     * For example, id "5", name "Open", all flags false and no internal name give
     * {"id":"5","name":"Open","deleted":false,"stop_timer":false,"in_progress":false}.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {

        JSONObject object = new JSONObject();

        try {

            object.put("id", id);    //NO I18N
            object.put("name", name);   //NO I18N
            object.put("deleted", deleted);   //NO I18N
            object.put("stop_timer", stop_timer);   //NO I18N
            object.put("internal_name", internalName);   //NO I18N
            object.put("in_progress", in_progress);

        } catch (JSONException jsonexe) {

            // A JSONException from put is rethrown as a TPIException built from the exception's
            // text and message, so callers catch a single exception type.
            throw new TPIException(jsonexe.toString(), jsonexe.getMessage());
        }
        return object;
    }
    
    /**
     * Builds the list in response order, with one record for each usable entry of the top-level
     * status array. The result is an empty list, not null, when the body has no status key or the
     * array is empty.
     */
    public static TPIModelList<SDPODRequestStatus> responseToList(OpManagerResponse response) throws TPIException {

        TPIModelList<SDPODRequestStatus> modelList = new TPIModelList<SDPODRequestStatus>();

        try {

            JSONObject responseObj = new JSONObject(response.getContent());
            // The status check runs before any entry is read, so an error body is reported with
            // its own status text and code. That TPIException is not a JSONException, so it passes
            // the catch below unchanged. A present but empty response_status array makes
            // getJSONObject(0) throw, and the call ends in the common error instead.
            if (responseObj.has("response_status") && responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code") != 2000) {
                JSONObject responseStatus = responseObj.getJSONArray("response_status").getJSONObject(0); //NO I18N
                throw new TPIException(responseStatus.getString("status"), responseStatus.getInt("status_code")); //NO I18N
            }
            if (responseObj.has("status")){
                JSONArray statusArray = responseObj.getJSONArray("status"); //NO I18N
                for (int i = 0; i < statusArray.length(); i++) {
                    JSONObject statusObject = statusArray.getJSONObject(i);
                    // isNull is true both for a missing key and for an explicit JSON null, so an
                    // entry lacking an id or internal name is skipped without failing the list.
                    if (statusObject.isNull("id") || statusObject.isNull("internal_name")) { //NO I18N
                        continue;
                    }
                    SDPODRequestStatus status = new SDPODRequestStatus();
                    status.setId(statusObject.getString("id")); //NO I18N
                    status.setName(statusObject.getString("name")); //NO I18N
                    // in_progress and deleted are required, as is name on the line above. If any
                    // of them is missing, the JSONException aborts the whole parse and discards
                    // entries already added.
                    status.setInProgress(statusObject.getBoolean("in_progress")); //NO I18N
                    status.setDeleted(statusObject.getBoolean("deleted")); //NO I18N
                    // stop_timer is optional: optBoolean yields false when the key is absent.
                    status.setStopTimer(statusObject.optBoolean("stop_timer")); //NO I18N
                    status.setInternalName(statusObject.getString("internal_name")); //NO I18N
                    modelList.add(status);
                }
            }

        } catch (JSONException jsonexe) {

            // The exception message and the full raw response body both go to the configured error
            // logger. A generic unexpected-error TPIException with the common error code then
            // replaces the original exception.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());    //NO I18N
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);  //NO I18N
        }

        return modelList;
    }
    
}
