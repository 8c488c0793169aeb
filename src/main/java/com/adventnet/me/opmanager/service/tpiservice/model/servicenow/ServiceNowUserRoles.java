package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The role names a ServiceNow user holds (table sys_user_has_role, field role.name).
 */
public class ServiceNowUserRoles implements TPIModelInterface {

    private final List<String> roles = new ArrayList<>();

    public List<String> getRoles() {
        return roles;
    }

    public boolean hasRole(String role) {
        return roles.contains(role);
    }

    public static ServiceNowUserRoles responseToObject(OpManagerResponse response) throws TPIException {
        ServiceNowUserRoles userRoles = new ServiceNowUserRoles();
        try {
            JSONObject object = new JSONObject(response.getContent());
            JSONArray array = object.optJSONArray("result");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String role = array.getJSONObject(i).optString("role.name", null);
                    if (role != null && !userRoles.roles.contains(role)) {
                        userRoles.roles.add(role);
                    }
                }
            }
        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }
        return userRoles;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        return new JSONObject().put("roles", new JSONArray(roles));
    }
}
