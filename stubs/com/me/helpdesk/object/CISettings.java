// Stand-in for the maker's help-desk connector library (com.me.helpdesk): CI synchronisation settings.
package com.me.helpdesk.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CISettings {

    private boolean cISyncEnabled;
    private boolean ciToBeDeleted;
    private boolean ciLinksToBeShown;
    private boolean ciAttributesToBeSynced;
    private boolean ciRlMapalongWithListView;
    private String allMonitorsCustomerId;
    private List<String> excludeFirstLevelMonitorTypes = new ArrayList<>();
    private List<String> includeSecondLevelMonitorTypes = new ArrayList<>();
    private Map<String, List<String>> monitorGroupToCustomerMapping = new HashMap<>();
    private Map<String, List<String>> probeToCustomerMapping = new HashMap<>();

    public boolean iscISyncEnabled() {
        return cISyncEnabled;
    }

    public void setcISyncEnabled(boolean cISyncEnabled) {
        this.cISyncEnabled = cISyncEnabled;
    }

    public boolean isCiToBeDeleted() {
        return ciToBeDeleted;
    }

    public void setCiToBeDeleted(boolean ciToBeDeleted) {
        this.ciToBeDeleted = ciToBeDeleted;
    }

    public boolean isCiLinksToBeShown() {
        return ciLinksToBeShown;
    }

    public void setCiLinksToBeShown(boolean ciLinksToBeShown) {
        this.ciLinksToBeShown = ciLinksToBeShown;
    }

    public boolean isCiAttributesToBeSynced() {
        return ciAttributesToBeSynced;
    }

    public void setCiAttributesToBeSynced(boolean ciAttributesToBeSynced) {
        this.ciAttributesToBeSynced = ciAttributesToBeSynced;
    }

    public boolean isCiRlMapalongWithListView() {
        return ciRlMapalongWithListView;
    }

    public void setCiRlMapalongWithListView(boolean ciRlMapalongWithListView) {
        this.ciRlMapalongWithListView = ciRlMapalongWithListView;
    }

    public String getAllMonitorsCustomerId() {
        return allMonitorsCustomerId;
    }

    public void setAllMonitorsCustomerId(String allMonitorsCustomerId) {
        this.allMonitorsCustomerId = allMonitorsCustomerId;
    }

    public List<String> getExcludeFirstLevelMonitorTypes() {
        return excludeFirstLevelMonitorTypes;
    }

    public void setExcludeFirstLevelMonitorTypes(List<String> types) {
        this.excludeFirstLevelMonitorTypes = types;
    }

    public List<String> getIncludeSecondLevelMonitorTypes() {
        return includeSecondLevelMonitorTypes;
    }

    public void setIncludeSecondLevelMonitorTypes(List<String> types) {
        this.includeSecondLevelMonitorTypes = types;
    }

    public Map<String, List<String>> getMonitorGroupToCustomerMapping() {
        return monitorGroupToCustomerMapping;
    }

    public void setMonitorGroupToCustomerMapping(Map<String, List<String>> mapping) {
        this.monitorGroupToCustomerMapping = mapping;
    }

    public Map<String, List<String>> getProbeToCustomerMapping() {
        return probeToCustomerMapping;
    }

    public void setProbeToCustomerMapping(Map<String, List<String>> mapping) {
        this.probeToCustomerMapping = mapping;
    }
}
