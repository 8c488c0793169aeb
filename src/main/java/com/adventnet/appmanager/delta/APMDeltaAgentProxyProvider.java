/*
 * Copies the configured proxy settings into the delta agent's ProxyProperties form; with no proxy
 * configured it returns null.
 */
package com.adventnet.appmanager.delta;

import com.adventnet.appmanager.util.ProxyUtil;
import com.zoho.delta.agent.ProxyProvider;
import com.zoho.tools.util.ProxyProperties;

import java.util.Properties;

public class APMDeltaAgentProxyProvider implements ProxyProvider {

    @Override
    public ProxyProperties getProxyProperties() {
        Properties props = ProxyUtil.getProxyProps();
        
        ProxyProperties proxyProps = null;
        
        // A null or empty property set leaves the result null. Otherwise missing host, port,
        // username or password become empty strings, and the port is passed as text.
        if(props!=null && !props.isEmpty()){
            proxyProps = new ProxyProperties();
            proxyProps.setProxyAddress(props.getProperty("host", ""));
            proxyProps.setProxyPort(props.getProperty("port", ""));
            proxyProps.setProxyUserName(props.getProperty("username", ""));
            proxyProps.setProxyPass(props.getProperty("password", ""));
            
        }
        return proxyProps;
    }
    
}
