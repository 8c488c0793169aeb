package com.adventnet.appmanager.server.framework.ibmace;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.ibmace.datacollection.IBMACEServerEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

/**
 * Delegates data collection and discovery to the {@link IBMACEServerEUMDataCollector}.
 */
public class IBMACEServerDataCollector implements CustomDCInf,DiscoveryInterface {

    /**
     * Performs data collection for the monitor.
     * 
     * @param props  properties of the monitor instance
     * @return the collected data as a result string
     */
    public String callMain(Properties props) {
        IBMACEServerEUMDataCollector edc=new IBMACEServerEUMDataCollector();
        // Proxy settings are added to props before the server collector is started, keyed by
        // "HostName".
        ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")),props);
        // This shares the same global limit key as IBMACEDataCollector. A null value would make
        // Properties.put throw.
        String eventLimit = DBUtil.getGlobalConfigValue("am.ibmace.eventlog.limit");
        props.put("eventLimit",eventLimit);
        HashMap h = edc.startDatacollection(props);
        String tableData = AgentUtil.getInstance().getResultString(h);
        return tableData ;
    }

    /**
     * Checks authentication against an IBMACE server using the given properties.
     * 
     * @param props  properties of the monitor instance
     * @return the properties returned by the authentication check
     */
    public Properties CheckAuthentication(Properties props) {
        // Proxy properties are set before authentication because the collector connects using
        // them.
        ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")),props);
        IBMACEServerEUMDataCollector edc=new IBMACEServerEUMDataCollector();
        props = edc.CheckAuthentication(props);
        return props;
    }
    
    /**
     * Discovers an IBMACE server using the given properties.
     * 
     * @param props  properties of the monitor instance
     * @return the properties returned by the authentication check
     */
	public Properties discover(Properties props){
		// discover is identical to CheckAuthentication, so both paths must keep the same proxy
		// step.
		ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")),props);
        IBMACEServerEUMDataCollector edc=new IBMACEServerEUMDataCollector();
        props = edc.CheckAuthentication(props);
		return props;
	}
}
