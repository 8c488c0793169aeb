// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the CIs of one type sent in one request.
package com.me.helpdesk.object;

import java.util.ArrayList;
import java.util.List;

import com.me.helpdesk.constants.HelpDeskConstants.Operation;

public class ConfigurationItemComposite extends HelpDeskObject {

    private final String ciType;
    private Operation operation;
    private final List<ConfigurationItem> cis = new ArrayList<>();

    public ConfigurationItemComposite(String ciType, Operation operation) {
        this.ciType = ciType;
        this.operation = operation;
    }

    public void add(ConfigurationItem ci) {
        cis.add(ci);
    }

    public List<ConfigurationItem> getCis() {
        return cis;
    }

    public String getCiType() {
        return ciType;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        return "CIComposite[" + ciType + ", " + operation + ", " + cis + "]";
    }
}
