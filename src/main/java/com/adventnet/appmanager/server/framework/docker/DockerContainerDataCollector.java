/*
 * Adapts a Docker container collector to the CustomDCInf contract. Each call builds a new
 * DockerContainerEUMDataCollector. CheckAuthentication copies its Hashtable result into a new
 * Properties. callMain turns the collector's result map into the agent result string through
 * AgentUtil.
 */
package com.adventnet.appmanager.server.framework.docker;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.calvodex.eum.docker.datacollection.DockerContainerEUMDataCollector;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class DockerContainerDataCollector implements CustomDCInf
{

	/**
	 * Replaced on every call, so it only holds the collector from the most recent call.
	 */
	DockerContainerEUMDataCollector dcInf = null;

	@Override
	public Properties CheckAuthentication(Properties props)
	{
		this.dcInf = new DockerContainerEUMDataCollector();
		Hashtable returnProps = this.dcInf.CheckAuthentication(props);
		Properties toReturn = new Properties();
		toReturn.putAll(returnProps);
		return toReturn;
	}

	@Override
	public String callMain(Properties props)
	{
		this.dcInf = new DockerContainerEUMDataCollector();
		HashMap hm = this.dcInf.startDatacollection(props);
		String tableData = AgentUtil.getInstance().getResultString(hm);
		return tableData;
	}

}
