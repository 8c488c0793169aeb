/*
 * Connects to a JBoss server's JMX RMI adaptor through JNDI, using JBoss client classes loaded
 * from jar files the caller names. connect reads the library list and JNDI properties from a Map,
 * builds a JarLoader, then calls connectToAgent. connectToAgent reflectively creates an
 * InitialContext from those properties, looks up the adaptor and wraps it in a ProxyMBeanServer.
 * The server field set there is what isConnectedWithAdaptor tests and what disconnect clears,
 * along with closing the context and disposing the loader.
 */
package com.adventnet.adaptors.clients.jboss;

import com.adventnet.adaptors.clients.AbstractJMXConnector;
import com.adventnet.adaptors.clients.ClientFactory;
import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.management.ObjectInstance;

/**
 * This is an extension of the JMXConnector class to handle
 * the specifics of connecting to jboss.
 */
public class JBossRmiClient extends AbstractJMXConnector {

    /**
     * Created in connect and used as both class source and context class loader, so connect must
     * run before connectToAgent.
     */
    protected JarLoader jarLoader = null;
    public static final String ID = "jboss";
    private ClassLoader classLoader = null;
    protected Map jndiprops = null;
    private Class initialContextClass = null;
    private Object initialContext = null;

    public void connect(String hostName, int portNumber, Object adaptorInfo) throws ConnectException {

	this.setMainClassLoader(Thread.currentThread().getContextClassLoader());	
        this.host = hostName;
        this.port = portNumber;
        this.adaptorInfo = adaptorInfo;

	try {
            if(adaptorInfo instanceof Map){
                Map loadInfoMap = (Map)adaptorInfo;
                // Expected keys: "JBossLibraries" holds a Vector of library files and
                // "JndiProperties" the map passed to InitialContext.
                Vector jbossLibFiles = (Vector)loadInfoMap.get("JBossLibraries");
                jndiprops = (Map) loadInfoMap.get("JndiProperties");
                jarLoader = new JarLoader(jbossLibFiles); 
            }else{
                System.out.println("AdaptorInfo should be a Map object ");
            }
            // Runs even when adaptorInfo is not a Map, with whatever loader and properties the
            // fields already hold.
            connectToAgent("jmx:"+hostName+":rmi");
	}
	catch (Exception ex) {
	    if (ex instanceof InvocationTargetException) {
		Throwable t = ((InvocationTargetException)ex).getTargetException();
		throw new ConnectException(t.toString());
	    }
	    else {
                throw new ConnectException(ex.toString());
            }
	}
    }

    protected ClassLoader getMainClassLoader(){
    	return classLoader;
    }

    protected void setMainClassLoader(ClassLoader cl){
    	this.classLoader = cl;
    }

    /**
     * The context class loader is switched to the jar loader, so JNDI resolves JBoss client
     * classes from the supplied libraries. It is restored when this method returns or throws.
     */
    protected void connectToAgent(String lookupString) throws Exception {
	Thread.currentThread().setContextClassLoader(jarLoader);
	try {

	// Initial Context
	initialContextClass = jarLoader.loadClass("javax.naming.InitialContext");
        // The Hashtable and String classes are resolved once and cached in static fields. The
        // constructor taking a Hashtable is chosen, so jndiprops must be a Hashtable at runtime or
        // newInstance fails.
        Constructor constructor = initialContextClass.getConstructor
            (new Class[]{hashtableClass==null?
                         (hashtableClass = classForName("java.util.Hashtable")):hashtableClass});
        
        initialContext = constructor.newInstance(new Object[] {jndiprops});
	
	Method method = initialContextClass.getMethod("lookup",
                                                      new Class[]{
                                                          stringClass==null?
                                                          (stringClass = classForName("java.lang.String")):stringClass});
	// Failures inside lookup surface as InvocationTargetException, which connect unwraps.
	Object rmiAdaptor = method.invoke(initialContext,new Object[] { lookupString });

        server = new ProxyMBeanServer(rmiAdaptor);
	} finally {
       	// Restores the loader saved by setMainClassLoader; overriding getMainClassLoader changes
       	// what is restored.
       	Thread.currentThread().setContextClassLoader(getMainClassLoader());
	}
    }

    private void noImpl() {throw new UnsupportedOperationException("This operation is not supported");}

    public void disconnect() {
        try{
	    // Does nothing before a context has been created; any failure, including from close, is
	    // only logged, leaving server set.
	    if ( (initialContextClass != null) && (initialContext != null) ) {
                Method method = initialContextClass.getMethod("close", new Class[]{});
                method.invoke(initialContext, new Object[]{});
                jarLoader.dispose();
                server = null;
            }
        }catch(Exception ex){
            ClientFactory.getLogger().warn("Error while disconnecting",ex);
        }
    }

    /**
     * True after connectToAgent sets server and until disconnect clears it.
     */
    public Boolean isConnectedWithAdaptor(){
        return new Boolean(this.server != null);
    }

    /**
     * Heartbeats are not supported; calling this always throws UnsupportedOperationException.
     */
    protected void sendHeartBeatEvent() {
        noImpl();
    }

    public ClassLoader getClassLoader() {
        return jarLoader;
    }

    public static void main(String args[])throws Exception{
        JBossRmiClient cl = new JBossRmiClient();
        cl.connect("agent-host.example",3434,null);
        Set ht = cl.queryMBeans(null,null);
        Iterator it = ht.iterator();
        while(it.hasNext()){
            ObjectInstance oi = (ObjectInstance)it.next();
            System.out.println(""+oi.getObjectName());
        }
    }

    static Class hashtableClass, stringClass;
    
    /**
     * A missing class is rethrown as an error, so callers need not catch a checked exception.
     */
    static Class classForName(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
