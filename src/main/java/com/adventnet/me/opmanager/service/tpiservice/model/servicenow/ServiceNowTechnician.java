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
 * A ServiceNow user who can be assigned incidents (table sys_user).
 */
public class ServiceNowTechnician implements TPIModelInterface {

    private String id;
    private String name;
    private String user_name;
    private String email;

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

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * One entry per element of "result", keeping the reply's order; id is the record's sys_id.
     */
    public static TPIModelList<ServiceNowTechnician> responseToList(OpManagerResponse response) throws TPIException {
        TPIModelList<ServiceNowTechnician> list = new TPIModelList<>();
        try {
            JSONObject object = new JSONObject(response.getContent());
            JSONArray array = object.optJSONArray("result");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject record = array.getJSONObject(i);
                    ServiceNowTechnician model = new ServiceNowTechnician();
                    model.setId(record.optString("sys_id", null));
                    model.setName(record.optString("name", null));
                    model.setUser_name(record.optString("user_name", null));
                    model.setEmail(record.optString("email", null));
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
        returnObj.put("user_name", user_name);
        returnObj.put("email", email);
        return returnObj;
    }
}
