/*
 * Bridges a framework data-collection and discovery contract to an external latency collector.
 * callMain copies the given properties into a Hashtable, passes it to that collector, and converts
 * the returned map to a string through AgentUtil. CheckAuthentication always marks the input as
 * passed and returns the same object, and discover just delegates to it.
 */
package com.me.apm.isplatency.server.datacollection;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.calvodex.eum.isp.datacollection.ISPLatencyMonitorEUMDataCollector;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class ISPLatencyMonitorDataCollector implements CustomDCInf, DiscoveryInterface {

    @Override
    public String callMain(Properties properties) {
        Hashtable monitorDetails = new Hashtable();
        // putAll copies only the entries held directly in the Properties, so any default values
        // behind it are not passed on.
        monitorDetails.putAll(properties);
        HashMap result = new ISPLatencyMonitorEUMDataCollector().startDatacollection(monitorDetails);

        String resultString = AgentUtil.getInstance().getResultString(result);

        return resultString;
    }

    @Override
    public Properties CheckAuthentication(Properties properties) {
        // Changes the caller's own Properties object rather than a copy, and sets the key whatever
        // the input holds.
        properties.setProperty("authentication", "passed");
        return properties;
    }

    @Override
    public Properties discover(Properties properties) {
        return CheckAuthentication(properties);
    }
}
