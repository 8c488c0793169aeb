/*
 * Connects to a JBoss agent like its parent, but first adds a provider URL built from the host and
 * port to the supplied JNDI properties, and logs non-reflection failures before wrapping them.
 */
package com.adventnet.adaptors.clients.jboss;

import com.adventnet.adaptors.clients.ClientFactory;
import com.adventnet.adaptors.clients.JarLoader;

import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.util.Map;
import java.util.Vector;

/**
 * This is an extension of the JMXConnector class to handle
 * the specifics of connecting to jboss.
 */
public class JBoss3_2_1RmiClient extends JBossRmiClient {

    private ClassLoader classLoader = null;
    private Class initialContextClass = null;
    private Object initialContext = null;

    public void connect(String hostName, int portNumber, Object adaptorInfo) throws ConnectException {

	// Saved so connectToAgent can restore this thread's context class loader after its lookup.
	this.setMainClassLoader(Thread.currentThread().getContextClassLoader());	
        this.host = hostName;
        this.port = portNumber;
        this.adaptorInfo = adaptorInfo;

	try {
            if(adaptorInfo instanceof Map){
                Map loadInfoMap = (Map)adaptorInfo;
                Vector jbossLibFiles = (Vector)loadInfoMap.get("JBossLibraries");
                jndiprops = (Map) loadInfoMap.get("JndiProperties");
		String providerURL = "jnp://"+hostName+":"+portNumber;

		jndiprops.put ("java.naming.provider.url", providerURL);
                jarLoader = new JarLoader(jbossLibFiles); 
            }else{
                System.out.println("AdaptorInfo should be a Map object ");
            }
            // The JNDI name looked up is, for host "h", "jmx:h:rmi".
            connectToAgent("jmx:"+hostName+":rmi");
	}
	catch (Exception ex) {
	    // Reflection wraps failures from the loaded JNDI classes, so the target's message is
	    // reported instead.
	    if (ex instanceof InvocationTargetException) {
		Throwable t = ((InvocationTargetException)ex).getTargetException();
		throw new ConnectException(t.toString());
	    }
	    else {
                ClientFactory.getLogger().warn("Exception while connecting.",ex);
                throw new ConnectException(ex.toString());
            }
	}
    }

}
