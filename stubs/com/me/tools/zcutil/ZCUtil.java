// Stand-in for the maker's usage-tracking client (com.me.tools.zcutil): the connection to the tracking service, which this build cannot reach.
package com.me.tools.zcutil;

import java.util.Properties;

import org.json.JSONObject;

public class ZCUtil {

    private final Properties confValue = new Properties();

    public Properties getConfValue() {
        return confValue;
    }

    /** The records of the named view; null, as the service cannot be reached. */
    public JSONObject viewJsonRecord(String view, String criteria, Properties proxy) {
        return null;
    }
}
