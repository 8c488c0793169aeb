package com.adventnet.appmanager.server.wlogic.mbeans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Management interface for collecting WebLogic server data; each getter returns one collection of
 * results per call.
 */
public interface WLSDataCollectorMBean 
{
	public  Vector  getEJBData(Properties EJB_Properties);
	public  Vector  getJDBCData(Properties Pool_Properties);
	public  Vector  getWebAppData(Properties Webapp_Properties);
	public  Vector  getServletData(Properties ServletData_Properties);
	public  Vector  getThreadData(Properties ThreadData_Properties);
	public  Vector  getServerPerformanceData(Properties serverPerformance_Properties);
	public  Vector  getClusterData(Properties clusterProperties);

	public  ArrayList getWebApps();
	public  ArrayList getEJBApps();
	public  ArrayList getJDBCPools();
	public  ArrayList getThreadPools();
	public  ArrayList getAssociatedServerDetails();
	public  Properties getServerStaticDetails();
	public  ArrayList getJMSServers();
	public  ArrayList getSAFAgents();
	public  ArrayList getJMSServerData( Properties serverProperties );
	public	ArrayList getSAFServerData( Properties serverProperties );

	public  ArrayList getBusinessProcessStatistics();
	public  ArrayList getAIStatistics();
	public  ArrayList getMessageBrokerStatistics();

	/**
	 * Takes the managed object type as a string; what it returns depends on that type.
	 */
	public Map getGCandMemPoolMOData(String moType);
	public List getGCData(Properties gcProperties);
	public List getMemPoolData(Properties memPoolProperties);
	/**
	 * Reports the version of the collecting agent as an integer.
	 */
	public int getAgentVersion();
}
