// Stand-in for the WebLogic server API (weblogic.management.configuration.ServerMBean): the configuration of a server, served by a running WebLogic server.
package weblogic.management.configuration;

public interface ServerMBean {
	String getName();
}
