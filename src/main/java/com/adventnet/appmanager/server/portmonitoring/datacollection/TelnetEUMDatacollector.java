/*
 * Adapts the port data collector to the custom collection and discovery interfaces. discover
 * delegates to CheckAuthentication, which delegates to PortMonitor. callMain copies the arguments
 * into a Hashtable, runs PortDataCollector and formats its response through AgentUtil.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class TelnetEUMDatacollector implements CustomDCInf,DiscoveryInterface {

	public TelnetEUMDatacollector () {
		//Default Constructor
	}

	@Override
	public Properties discover(Properties config) {
		return CheckAuthentication(config);
	}

	@Override
	public String callMain(Properties args) {
		String result = "";
		try
		{
			Hashtable config = new Hashtable();
			config.putAll(args);
			if(config.containsKey("resourceid"))
			{
				// The collector is given the resource id under the key mid as well, as a string.
				config.put("mid", config.get("resourceid").toString());
			}
			HashMap response = new PortDataCollector().startDatacollection(config);
			result = AgentUtil.getInstance().getResultString(response);
			AMLog.debug("TelnetEUMDatacollector :: callMain() :: Result :: "+result);
		}
		catch (Exception e)
		{
			AMLog.debug("TelnetEUMDatacollector :: callMain() :: Exception :: Message :: "+e.getMessage());
			e.printStackTrace();
		}

		// Stays the empty string when building or collecting throws; the exception is only logged.
		return result;
	}

	@Override
	public Properties CheckAuthentication(Properties config) {
		PortMonitor pm = new PortMonitor();
		Properties result = pm.CheckAuthentication(config);
		AMLog.debug("TelnetEUMDatacollector :: CheckAuthentication() :: Result :: "+result);
		
		return result;
	}

}
