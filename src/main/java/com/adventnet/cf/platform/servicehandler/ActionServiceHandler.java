/*
 * Shared base for handlers: the constructor turns the JSON config into a monitor object once and
 * stores it. Subclasses then read it through the protected field or the getter. Validation here
 * always passes.
 */
package com.adventnet.cf.platform.servicehandler;

import com.adventnet.cf.core.objects.CFMonitorObject;
import com.adventnet.cf.platform.service.AbstractActionService;

import org.json.JSONObject;

public abstract class ActionServiceHandler extends AbstractActionService {
    protected CFMonitorObject monitorObject;

    public ActionServiceHandler(JSONObject monitorConfig) {
        this.monitorObject = createMonitorObject(monitorConfig);
    }

    @Override
    public CFMonitorObject createMonitorObject(JSONObject object) {
        try {
            return new CFMonitorObject(object);
        } catch (Exception e) {
            // Any construction failure, checked or not, surfaces as an Error, so callers catching
            // only Exception won't stop it.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public CFMonitorObject getMonitorObject() {
        return this.monitorObject;
    }

    @Override
    public boolean validateMonitorObject(){
        return true;
    }
}
