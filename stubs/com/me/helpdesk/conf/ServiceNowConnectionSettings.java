// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a ServiceNow instance and its credentials.
package com.me.helpdesk.conf;

public class ServiceNowConnectionSettings extends HelpDeskConnectionSettings {

    public ServiceNowConnectionSettings(String protocol, String instance, String userName, String password) {
        putIfSet("PROTOCOL", protocol);
        putIfSet("INSTANCE", instance);
        putIfSet("USERNAME", userName);
        putIfSet("PASSWORD", password);
    }

    public ServiceNowConnectionSettings(String protocol, String instance, String accessToken) {
        putIfSet("PROTOCOL", protocol);
        putIfSet("INSTANCE", instance);
        putIfSet("ACCESS_TOKEN", accessToken);
    }
}
