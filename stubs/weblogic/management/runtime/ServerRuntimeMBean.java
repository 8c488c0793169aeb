// Stand-in for the WebLogic server API (weblogic.management.runtime.ServerRuntimeMBean): the run-time state of a server, served by a running WebLogic server.
package weblogic.management.runtime;

public interface ServerRuntimeMBean {
	String getName();

	String getListenAddress();

	int getListenPort();

	String getWeblogicVersion();
}
