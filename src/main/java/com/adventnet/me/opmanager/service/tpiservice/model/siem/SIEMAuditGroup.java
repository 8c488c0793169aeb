package com.adventnet.me.opmanager.service.tpiservice.model.siem;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

/**
 * A group of audit modules whose operations are sent to the SIEM.
 */
public class SIEMAuditGroup implements TPIModelInterface {

    private long groupId;
    private String groupName;
    /**
     * May be null; toJSONObject then writes an empty array.
     */
    private TPIModelList<SIEMAuditModule> module;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public TPIModelList<SIEMAuditModule> getModule() {
        return module;
    }

    public void setModule(TPIModelList<SIEMAuditModule> module) {
        this.module = module;
    }

    /**
     * Written as the criteria column stores it: groupId, groupName and the module array.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groupId", groupId);
        // A null groupName leaves the key out, because org.json's put removes a key whose value is
        // null.
        jsonObject.put("groupName", groupName);
        // Always writes "module" as an array, so readers of the stored criteria never meet a
        // missing key.
        jsonObject.put("module", module != null ? module.toJSONArray() : new org.json.JSONArray());
        return jsonObject;
    }
}
