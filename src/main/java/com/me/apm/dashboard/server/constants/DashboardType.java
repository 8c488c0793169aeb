/*
 * Lists the three dashboard kinds, each paired with the string tag that getType returns.
 */
package com.me.apm.dashboard.server.constants;

public enum DashboardType {

    GLOBAL("globalpage"),
    APPLICATION("application"),
    BUSINESS("businesspage");

    private String type;

    DashboardType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
