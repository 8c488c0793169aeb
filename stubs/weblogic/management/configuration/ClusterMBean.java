// Stand-in for the WebLogic server API (weblogic.management.configuration.ClusterMBean): the configuration of a cluster, served by a running WebLogic server.
package weblogic.management.configuration;

public interface ClusterMBean {
	String getName();

	String getClusterAddress();

	String getDefaultLoadAlgorithm();

	String getMulticastAddress();

	int getMulticastPort();

	int getMulticastBufferSize();

	ServerMBean[] getServers();
}
