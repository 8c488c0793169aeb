// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the connection details of a help desk.
package com.me.helpdesk.conf;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class HelpDeskConnectionSettings {

    protected final Map<String, String> connectionProps = new HashMap<>();
    private boolean proxyRequired;
    private Properties proxyProperties;

    public Map<String, String> getConnectionProps() {
        return connectionProps;
    }

    public void setProxyProperties(boolean proxyRequired, Properties proxyProperties) {
        this.proxyRequired = proxyRequired;
        this.proxyProperties = proxyProperties;
    }

    public boolean isProxyRequired() {
        return proxyRequired;
    }

    public Properties getProxyProperties() {
        return proxyProperties;
    }

    protected void putIfSet(String key, String value) {
        if (value != null) {
            connectionProps.put(key, value);
        }
    }
}
