// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a cloud help desk URL with a technician key or OAuth token.
package com.me.helpdesk.conf;

public class SDPODConnectionSettings extends HelpDeskConnectionSettings {

    public SDPODConnectionSettings(String url, String technicianKey) {
        putIfSet("INSTANCE", url);
        putIfSet("TECHNICIAN_KEY", technicianKey);
    }

    public SDPODConnectionSettings(String url, String accessToken, boolean oauth) {
        putIfSet("INSTANCE", url);
        putIfSet(oauth ? "ACCESS_TOKEN" : "TECHNICIAN_KEY", accessToken);
    }

    public void setApmVersion(String apmVersion) {
        putIfSet("APM_VERSION", apmVersion);
    }
}
