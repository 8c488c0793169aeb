// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the settings a handler class is configured with.
package com.me.helpdesk.conf;

import java.util.Properties;

public class HandlerConf {

    private final String handlerClass;
    private final Properties properties;

    public HandlerConf(String handlerClass, Properties properties) {
        this.handlerClass = handlerClass;
        this.properties = properties;
    }

    public String getHandlerClass() {
        return handlerClass;
    }

    public Properties getProperties() {
        return properties;
    }
}
