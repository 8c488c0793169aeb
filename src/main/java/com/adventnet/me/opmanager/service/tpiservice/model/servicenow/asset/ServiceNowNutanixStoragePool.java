/*
 * Holds a Nutanix storage pool's disk space and object id and adds them to the superclass's JSON
 * and Properties output under disk_space and object_id.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowNutanixStoragePool extends ServiceNowAssetModel {

    private String diskSpace;
    private String objectId;

    public ServiceNowNutanixStoragePool(String diskSpace, String objectId) {
        this.diskSpace = diskSpace;
        this.objectId = objectId;
    }

    public String getDiskSpace() {
        return diskSpace;
    }

    public void setDiskSpace(String diskSpace) {
        this.diskSpace = diskSpace;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * A field is written only if it is non-null and non-empty, so a blank objectId never reaches
     * the JSON.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        if (diskSpace != null && !diskSpace.isEmpty()) {
            object.put("disk_space",diskSpace);
        }
        if (objectId != null && !objectId.isEmpty()) {
            object.put("object_id",objectId);
        }
        return object;
    }

    /**
     * Nulls are skipped because Properties rejects them. Empty strings are kept, unlike in
     * toJSONObject.
     */
    @Override
    public Properties getAllProps() {
        Properties props = super.getAllProps();
        if (diskSpace != null) {
            props.setProperty("disk_space",diskSpace);
        }
        if (objectId != null) {
            props.setProperty("object_id",objectId);
        }
        return props;
    }
}
