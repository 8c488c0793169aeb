// Stand-in for the WebLogic server API (weblogic.management.MBeanHome): the home of a server's MBeans, looked up in the JNDI tree of a running WebLogic server.
package weblogic.management;

import java.util.Set;

import javax.management.MBeanServer;

public interface MBeanHome {
	MBeanServer getMBeanServer();

	Set getMBeansByType(String type);
}
