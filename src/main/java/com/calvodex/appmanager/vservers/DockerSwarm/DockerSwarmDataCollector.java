/*
 * Adapts the framework's data-collection and discovery interfaces to DockerSwarmEUMDataCollector.
 * Each entry point first passes the HostName property and the same Properties to
 * ProxyUtil.constructProxyProperties, then hands those Properties to a new collector. Collection
 * results become a result string through AgentUtil, while authentication and discovery both return
 * the collector's authentication Properties.
 */
package com.calvodex.appmanager.vservers.DockerSwarm;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.dockerswarm.datacollection.DockerSwarmEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class DockerSwarmDataCollector implements CustomDCInf, DiscoveryInterface {
	@Override
	public String callMain(Properties argsToCallMain) {
		// String.valueOf turns a missing HostName into the text "null" instead of throwing.
		ProxyUtil.constructProxyProperties(String.valueOf(argsToCallMain.get("HostName")),argsToCallMain);
		HashMap dcStatus=new DockerSwarmEUMDataCollector().startDatacollection(argsToCallMain);
		return AgentUtil.getInstance().getResultString(dcStatus);
	}
	@Override
	public Properties CheckAuthentication(Properties authArgs) {
		ProxyUtil.constructProxyProperties(String.valueOf(authArgs.get("HostName")),authArgs);
		return new DockerSwarmEUMDataCollector().checkAuthentication(authArgs);
	}
	@Override
	public Properties discover(Properties discoveryArgs) {
		ProxyUtil.constructProxyProperties(String.valueOf(discoveryArgs.get("HostName")),discoveryArgs);
		// Discovery runs the authentication check, so it returns the same Properties an
		// authentication call would.
		return new DockerSwarmEUMDataCollector().checkAuthentication(discoveryArgs);
	}
}
