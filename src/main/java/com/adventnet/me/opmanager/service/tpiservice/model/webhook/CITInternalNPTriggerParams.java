/*
 * Carries the settings object and the request custom-field values for one trigger, plus four
 * action flags that start false and change only through their setters.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.customfields.TPIRequestCustomFields;

public class CITInternalNPTriggerParams {

    /**
     * Set only by the constructor, with no setter, so the settings stay fixed for the life of the
     * object; the constructor does not check for null.
     */
    private TPISettings tpiSettings;
    /**
     * Null until setFieldsData is called, because the constructor does not fill it.
     */
    private TPIModelList<TPIRequestCustomFields> fieldsData;
    /**
     * The flags are Boolean wrappers, so a setter can store null, and unboxing a getter's result
     * would then throw NullPointerException.
     */
    private Boolean isCreate = false;
    private Boolean isUpdate = false;
    private Boolean isClose = false;
    private Boolean isReopen = false;

    public CITInternalNPTriggerParams(final TPISettings tpiSettings) {
        this.tpiSettings = tpiSettings;
    }

    public TPISettings getTpiSettings() {
        return tpiSettings;
    }

    public TPIModelList<TPIRequestCustomFields> getFieldsData() {
        return fieldsData;
    }

    public void setFieldsData(TPIModelList<TPIRequestCustomFields> fieldsData) {
        this.fieldsData = fieldsData;
    }

    public Boolean getCreate() {
        return isCreate;
    }

    public void setCreate(Boolean create) {
        isCreate = create;
    }

    public Boolean getUpdate() {
        return isUpdate;
    }

    public void setUpdate(Boolean update) {
        isUpdate = update;
    }

    public Boolean getClose() {
        return isClose;
    }

    public void setClose(Boolean close) {
        isClose = close;
    }

    public Boolean getReopen() {
        return isReopen;
    }

    public void setReopen(Boolean reopen) {
        isReopen = reopen;
    }
}
