/*
 * Keeps one shared Ansible service and forwards invokeAnsible calls to it. Until setService has
 * stored a service, invokeAnsible returns an error map without calling out.
 */
package com.me.apm.tpiservice;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.me.opmanager.service.tpiservice.service.AnsibleService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AnsibleTPIHandler implements TPIHandlerInterface {

    private static final AnsibleTPIHandler INSTANCE = new AnsibleTPIHandler();
    /**
     * Static, so every caller of the singleton sees the same service. It stays null until
     * setService succeeds.
     */
    private static AnsibleService ansibleService = null;

    public static AnsibleTPIHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void setService(TPIService service) {
        try {
            // If the argument is not an AnsibleService, the cast throws and the catch only logs
            // it. The previously stored service is then kept.
            ansibleService = (AnsibleService) service;
            AMLog.logAddOnIntegration("AnsibleTPIHandler.setService() | Ansible TPI service initialized");
        } catch (Exception e) {
            AMLog.logAddOnIntegration("AnsibleTPIHandler.setService() | Exception setting Ansible service: " + e.getMessage());
        }
    }

    @Override
    public TPIService getService() {
        return ansibleService;
    }

    public Map invokeAnsible(String action, String playBook, String arguments, Properties alertProps) {
        // With no service set, callers get a map with connected false and an errorMessage rather
        // than a NullPointerException.
        if (ansibleService == null) {
            AMLog.logAddOnIntegration("AnsibleTPIHandler.invokeAnsible() | Ansible TPI service not initialized");
            Map<String, Object> err = new HashMap<String, Object>();
            err.put("connected", false);
            err.put("errorMessage", "Ansible TPI service is not initialized");
            return err;
        }
        return ansibleService.invokeAnsible(action, playBook, arguments, alertProps);
    }
}
