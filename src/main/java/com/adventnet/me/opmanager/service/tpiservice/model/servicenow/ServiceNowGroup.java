package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ServiceNow assignment group (table sys_user_group).
 */
public class ServiceNowGroup implements TPIModelInterface {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * One entry per element of "result", keeping the reply's order; id is the record's sys_id.
     */
    public static TPIModelList<ServiceNowGroup> responseToList(OpManagerResponse response) throws TPIException {
        TPIModelList<ServiceNowGroup> list = new TPIModelList<>();
        try {
            JSONObject object = new JSONObject(response.getContent());
            JSONArray array = object.optJSONArray("result");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject record = array.getJSONObject(i);
                    ServiceNowGroup model = new ServiceNowGroup();
                    model.setId(record.optString("sys_id", null));
                    model.setName(record.optString("name", null));
                    list.add(model);
                }
            }
        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }
        return list;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("id", id);
        returnObj.put("name", name);
        return returnObj;
    }
}
