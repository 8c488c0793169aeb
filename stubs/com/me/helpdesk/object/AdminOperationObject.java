// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a request for help-desk admin data (sites, technicians, ...).
package com.me.helpdesk.object;

import java.util.LinkedHashMap;
import java.util.Map;

import com.me.helpdesk.constants.HelpDeskConstants.AdminOperation;

public class AdminOperationObject {

    private final AdminOperation adminOperation;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public AdminOperationObject(AdminOperation adminOperation) {
        this.adminOperation = adminOperation;
    }

    public AdminOperation getAdminOperation() {
        return adminOperation;
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
