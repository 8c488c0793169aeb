// Stand-in for the maker's usage-tracking client (com.me.tools.zcutil): the data queries the tracking service hands out, by name.
package com.me.tools.zcutil;

import java.util.Properties;

import org.json.JSONObject;

public class LoadQuery {

    private final JSONObject queries;

    public LoadQuery(JSONObject queries) {
        this.queries = queries;
    }

    /** The entries of the named query object as properties; empty when there is no such query. */
    public Properties getLoadQuery(String name) {
        Properties props = new Properties();
        JSONObject query = queries.optJSONObject(name);
        if (query != null) {
            for (String key : query.keySet()) {
                props.setProperty(key, String.valueOf(query.get(key)));
            }
        }
        return props;
    }
}
