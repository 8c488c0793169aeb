// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a help desk reached by host, port and API key.
package com.me.helpdesk.conf;

public class HttpHelpDeskConnectionSettings extends HelpDeskConnectionSettings {

    public HttpHelpDeskConnectionSettings(String host, String port, String protocol, String apiKey) {
        putIfSet("HOST_NAME", host);
        putIfSet("PORT_NO", port);
        putIfSet("PROTOCOL", protocol);
        putIfSet("REST_API_KEY", apiKey);
    }
}
