/*
 * Adapts the TongWeb end-user-monitoring collector to the data-collection and discovery
 * interfaces. Every method creates a new TongWebEUMDataCollector and delegates to it. Collected
 * data is turned into a result string by AgentUtil.
 */
package com.adventnet.appmanager.server.framework.tongweb;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.calvodex.eum.tongweb.datacollection.TongWebEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class TongWebDataCollector implements CustomDCInf, DiscoveryInterface {
	@Override
	public String callMain(Properties props) {
        TongWebEUMDataCollector dcInf = new TongWebEUMDataCollector();
        HashMap response = dcInf.startDatacollection(props); 
		String tableData = AgentUtil.getInstance().getResultString(response);
		return tableData;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
        TongWebEUMDataCollector dcInf = new TongWebEUMDataCollector();
        Properties returnProps = dcInf.CheckAuthentication(props);
		return returnProps;
	}

	@Override
	public Properties discover(Properties props) {
        TongWebEUMDataCollector dcInf = new TongWebEUMDataCollector();
        // Discovery reuses the authentication check and returns its properties unchanged.
        Properties returnProps = dcInf.CheckAuthentication(props);
		return returnProps;
	}

}
