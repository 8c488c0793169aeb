/*
 * Stub collector and discovery handler: discovery returns an empty Properties, callMain returns an
 * empty string, and the authentication check always marks the given properties as passed.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;

import java.util.Properties;

public class EUMParentDataCollector implements CustomDCInf,DiscoveryInterface {
    @Override
    public Properties discover(final Properties props) {
        final Properties nuProps = new Properties();
        return nuProps;
    }

    @Override
    public String callMain(final Properties props) {
        return "";
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        try {
            // Writes into the caller's Properties and returns that same object.
            props.put("authentication","passed");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return props;
    }
}
