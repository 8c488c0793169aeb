package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The query parameters (sysparm_*) of a ServiceNow table API call, in the order set; setting a
 * name again replaces its value.
 */
public class ServiceNowRequestParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Replacing a value keeps the name's first position, since LinkedHashMap orders by first
     * insertion.
     */
    public void setParam(String name, String value) {
        params.put(name, value);
    }

    public String getParam(String name) {
        return params.get(name);
    }

    /**
     * Builds a new list on each call, so changing it does not touch the stored parameters.
     */
    public List<NameValuePair> getParamsAsList() {
        List<NameValuePair> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}
