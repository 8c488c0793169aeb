package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configuration item of the SDP OnDemand CMDB, of the CI type whose API name it carries (for
 * example ci_unknown); moid is the monitor it stands for, when there is one.
 */
public class SDPODCI implements TPIModelInterface {

    private String ci_id;
    private String name;
    private String apiName;
    private String moid;
    private String dataSourceName;

    public SDPODCI(String name, String apiName, String moid) {
        this.name = name;
        this.apiName = apiName;
        this.moid = moid;
    }

    public String getCi_id() {
        return ci_id;
    }

    public void setCi_id(String ci_id) {
        this.ci_id = ci_id;
    }

    public String getName() {
        return name;
    }

    public String getApiName() {
        return apiName;
    }

    public String getMoid() {
        return moid;
    }

    public void setMoid(String moid) {
        this.moid = moid;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * The input_data of an add or update: {apiName: {name, data_source_name}}.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject ciObj = new JSONObject();
        ciObj.put("name", name);
        if (dataSourceName != null) {
            ciObj.put("data_source_name", dataSourceName);
        }
        return new JSONObject().put(apiName, ciObj);
    }

    /**
     * The CI that an add or update answered with, under the CI type's key.
     */
    public static SDPODCI responseToObj(OpManagerResponse response, String apiName) throws TPIException {
        try {
            JSONObject responseObj = checkStatus(response);
            JSONObject ciObj = responseObj.optJSONObject(apiName);
            return ciObj == null ? null : fromJSON(ciObj, apiName);
        } catch (JSONException jsonexe) {
            throw unexpected(jsonexe, response);
        }
    }

    /**
     * The first CI of a list answer, under the CI type's key; null when the list is empty.
     */
    public static SDPODCI getCIDetailsObj(OpManagerResponse response, String apiName) throws TPIException {
        try {
            JSONObject responseObj = checkStatus(response);
            JSONArray cis = responseObj.optJSONArray(apiName);
            return (cis == null || cis.length() == 0) ? null : fromJSON(cis.getJSONObject(0), apiName);
        } catch (JSONException jsonexe) {
            throw unexpected(jsonexe, response);
        }
    }

    private static JSONObject checkStatus(OpManagerResponse response) throws TPIException {
        JSONObject responseObj = new JSONObject(response.getContent());
        JSONObject status = responseObj.optJSONObject("response_status");
        if (status != null && status.has("status_code") && status.getInt("status_code") != 2000) {
            throw new TPIException(status.optString("status"), status.getInt("status_code"));
        }
        return responseObj;
    }

    private static SDPODCI fromJSON(JSONObject ciObj, String apiName) {
        SDPODCI ci = new SDPODCI(ciObj.optString("name", null), apiName, null);
        ci.setCi_id(ciObj.has("id") ? ciObj.get("id").toString() : null);
        return ci;
    }

    private static TPIException unexpected(JSONException jsonexe, OpManagerResponse response) {
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
        return new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
    }
}
