package com.adventnet.appmanager.server.framework.ibmace;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.ibmace.datacollection.IBMACEEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

/**
 * Delegates data collection and discovery to the {@link IBMACEEUMDataCollector}.
 */
public class IBMACEDataCollector implements CustomDCInf,DiscoveryInterface {

    /**
     * Performs data collection for the monitor.
     * 
     * @param props  properties of the monitor instance
     * @return the collected data as a result string
     */
    public String callMain(Properties props) {
        IBMACEEUMDataCollector edc=new IBMACEEUMDataCollector();
        // Proxy settings are written into props before the collector reads them. The host key is
        // "HostName" here, and String.valueOf turns a missing host into "null" rather than
        // throwing.
        ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")),props);
        // The global event log limit is passed to the collector through props under "eventLimit".
        // If no value is configured it may be null, and Properties.put throws on a null value.
        String eventLimit = DBUtil.getGlobalConfigValue("am.ibmace.eventlog.limit");
        props.put("eventLimit",eventLimit);
        HashMap h = edc.startDatacollection(props);
        String tableData = AgentUtil.getInstance().getResultString(h);
        return tableData ;
    }

    /**
     * Discovers an IBMACE server using the given properties.
     * 
     * @param props  properties of the monitor instance
     * @return the properties returned by the authentication check
     */
    public Properties discover(Properties props) {
        // Proxy properties must be in place before CheckAuthentication, since the collector
        // reaches the server with them.
        ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")),props);
        IBMACEEUMDataCollector edc=new IBMACEEUMDataCollector();
        // Discovery and CheckAuthentication run the same check. The caller gets back whatever
        // Properties the collector returns.
        props = edc.CheckAuthentication(props);
        return props;
    }
	
    /**
     * Checks authentication against an IBMACE server using the given properties.
     * 
     * @param props  properties of the monitor instance
     * @return the properties returned by the authentication check
     */
    public Properties CheckAuthentication(Properties props) {
        ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")),props);
        IBMACEEUMDataCollector edc=new IBMACEEUMDataCollector();
        props = edc.CheckAuthentication(props);
        return props;
    }
}
