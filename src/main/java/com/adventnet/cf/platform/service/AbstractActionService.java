/*
 * Declares what a handler must provide: build a monitor object from JSON config, return it, and
 * validate it.
 */
package com.adventnet.cf.platform.service;

import com.adventnet.cf.core.objects.CFMonitorObject;

import org.json.JSONObject;

public abstract class AbstractActionService {
    public abstract CFMonitorObject getMonitorObject();
    public abstract CFMonitorObject createMonitorObject(JSONObject monitorConfig);
    public abstract boolean validateMonitorObject();
}
