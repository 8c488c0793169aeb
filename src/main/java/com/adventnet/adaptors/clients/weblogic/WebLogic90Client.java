/*
 * Wraps a remote WebLogic JMX MBean server behind MBeanServerConnection-style methods that forward
 * to wlmbeanserver. connect records the client type from a Map argument and delegates to the
 * superclass. lookupMBeanServer opens a JMXConnector over t3 or t3s with JNDI credentials,
 * replaces any earlier connector and wraps the new connection in a ProxyMBeanServerConnection.
 * Each forwarding method calls checkAccess, runs the remote call with the shared class loader as
 * the thread context loader, and restores the caller's loader in finally. Most methods print
 * failures and return null, false or nothing, while invoke, getDefaultDomain and lookupMBeanServer
 * throw an unchecked exception built by convertTargetException. The class loader, connection count
 * and URLClassLoader are static, so every instance shares them, and disconnect releases the class
 * loader only when the count drops to zero.
 */
package com.adventnet.adaptors.clients.weblogic;

import com.adventnet.adaptors.clients.ClientRuntimeException;
import com.adventnet.adaptors.clients.ConnectionLostException;
import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServerConnection;

import java.io.File;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Abstracts the process of interacting with a remote WebLogic MBeanServer
 */

public class WebLogic90Client extends WebLogicClient {

	/**
	 * Static, so one loader serves every instance. setClassLoader sets it once, and disconnect
	 * clears it only when connectioncount reaches zero and cleanUpClassLoader is set. Each
	 * forwarding method installs it as the context class loader.
	 */
	private static ClassLoader wl70classloader = null;
	/**
	 * Counts connect calls minus disconnect calls across all instances. disconnect clamps it at
	 * zero, so extra disconnects never make it negative.
	 */
	private static int connectioncount = 0;
	/**
	 * Client type read from the "clientType" entry of a Map passed to connect. "WLS_12_0" selects
	 * the bundled version 12 jars in lookupMBeanServer and makes setWebLogicJarLocation do
	 * nothing.
	 */
	private String version=null;
	/**
	 * Built once, by the first lookupMBeanServer that runs with version WLS_12_0. After that it is
	 * reused by every later lookup of any instance, whatever its version, as the JMX provider
	 * class loader.
	 */
	private static URLClassLoader loader = null;
	/**
	 * Null until lookupMBeanServer succeeds, and null again after disconnect. The forwarding
	 * methods expect it to have been set by a prior successful lookup.
	 */
	protected MBeanServerConnection wlmbeanserver = null;
	/**
	 * Kept so that closeConnector can close the previous connection when a new one is opened or on
	 * disconnect.
	 */
	private JMXConnector connector = null;
	
	public static final String WL70_RMI= new String("WL70_RMI");
	
	public WebLogic90Client()
	{
		super();
	}

	/**
	 * Does nothing once the shared class loader exists, so the first loader set wins for all
	 * instances. version is only filled in by connect, so a call made before connect reaches the
	 * superclass even for a version 12 client.
	 */
	public void setWebLogicJarLocation(String loc)
	{
		if (wl70classloader != null) return;
		//setting wljars for wls_12 not possible
		if("WLS_12_0".equals(version))
		{
			return;
		}
		super.setWebLogicJarLocation(loc);
	}


	/**
	 * Every failure, including a lost connection, is printed and becomes a null result instead of
	 * an exception, so null marks a failed remote call.
	 */
	public Set queryNames(ObjectName name, QueryExp query)
	{
		checkAccess();
		Set ret = null;
		// Saves the caller's context loader, then installs the shared one so that any class the
		// remote call loads through the context loader comes from the shared loader.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try{
			ret = wlmbeanserver.queryNames(name, query);
		}
		catch(Exception e){
			e.printStackTrace();
			ret = null;
		}finally {

		// Restoring in finally leaves the calling thread's loader unchanged even when the remote
		// call throws.
		Thread.currentThread().setContextClassLoader(cl);

		}
		return ret;
	}


	/**
	 * Same loader swap and error handling as queryNames: a failure yields null.
	 */
	public Set queryMBeans(ObjectName name, QueryExp query)
	{
		checkAccess();
		Set ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try{
			ret = wlmbeanserver.queryMBeans(name, query);
		}
		catch(Exception e){
			e.printStackTrace();
			ret = null;
		}finally {

		Thread.currentThread().setContextClassLoader(cl);

		}
		return ret;
	}


	/**
	 * Unlike the other overloads, a failure whose message contains "NoAccessRuntimeException" is
	 * rethrown. It is wrapped in an MBeanException, so a permission denial reaches the caller,
	 * while any other failure yields null.
	 */
	public ObjectInstance createMBean(String className, ObjectName name)
		throws ReflectionException, InstanceAlreadyExistsException, 
		MBeanRegistrationException, MBeanException, 
		NotCompliantMBeanException
	{
		checkAccess();
		ObjectInstance ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try{
			ret = wlmbeanserver.createMBean(className, name);
		}catch(Exception e){
			e.printStackTrace();
			// For example, a message such as "...NoAccessRuntimeException: not allowed" becomes
			// new MBeanException(e, thatMessage), with the original exception kept as the cause.
			if(e.getMessage().toString().indexOf("NoAccessRuntimeException")!=-1) {
				throw new MBeanException(e,e.getMessage());
			}
			ret = null;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;

	}

	/**
	 * Every exception is caught, so none of the declared checked exceptions leave this method, and
	 * a failure returns null.
	 */
	public ObjectInstance createMBean(String className, ObjectName name, 
		Object[] params, String[] signature)
		throws ReflectionException, InstanceAlreadyExistsException, 
		MBeanRegistrationException, MBeanException, 
		NotCompliantMBeanException
	{
		checkAccess();
		ObjectInstance ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try{
			ret = wlmbeanserver.createMBean(className, name, params, signature);
		}catch(Exception e){
			e.printStackTrace();
			ret = null;
		}finally {

		Thread.currentThread().setContextClassLoader(cl);

		}
		return ret;
	}

	/**
	 * Failures are printed and return null, including the declared InstanceNotFoundException for
	 * an unknown loader name.
	 */
	public ObjectInstance createMBean(String className, ObjectName name, 
		ObjectName loaderName)
		throws ReflectionException, InstanceAlreadyExistsException, 
		MBeanRegistrationException, MBeanException, 
		NotCompliantMBeanException, InstanceNotFoundException
	{
		checkAccess();
		ObjectInstance ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			ret = wlmbeanserver.createMBean(className, name, loaderName);
		}
		catch(Exception e){
			e.printStackTrace();
			ret = null;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;
	}

	/**
	 * Same swallowing behavior as the other overloads: any exception from the remote create yields
	 * null.
	 */
	public ObjectInstance createMBean(String className, ObjectName name, 
		ObjectName loaderName, Object[] params, String[] signature)
		throws ReflectionException, InstanceAlreadyExistsException, 
		MBeanRegistrationException, MBeanException, 
		NotCompliantMBeanException, InstanceNotFoundException
	{
		checkAccess();
		ObjectInstance ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try{
			ret = wlmbeanserver.createMBean(className, name, loaderName, params, signature);
		}
		catch(Exception e){
			e.printStackTrace();
			ret = null;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;

	}

	/**
	 * Unlike most forwarding methods, this one throws. Every failure becomes an unchecked
	 * exception from convertTargetException, which is a ConnectionLostException when the message
	 * mentions java.rmi.ConnectException.
	 */
	public Object invoke(ObjectName name, String actionName, Object[] params, String[] signature)
		throws InstanceNotFoundException, MBeanException, ReflectionException
	{
		checkAccess();
		Object ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			ret = wlmbeanserver.invoke(name, actionName, params, signature);
			
		}
		catch(Exception e)
		{
			// Rethrown inside the try, so the finally block still restores the caller's context
			// loader.
			throw convertTargetException(e);
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;
	}
	
	/**
	 * Makes sure an MLet is registered under getMLetObjectName, creating one if it is missing.
	 * Then, if the utility MBean is not registered and mletLocation is set, it asks the MLet to
	 * load MBeans from that location. It calls wlmbeanserver directly, with no checkAccess and no
	 * loader swap, and logs every Throwable instead of throwing it.
	 */
	public void registerDefaultMBeans() {
		try {
			if(log.isTraceEnabled()) {
				log.trace("registerDefaultMBeans: "+getURL());
			}

			ObjectName oname = getMLetObjectName();

			boolean mletreg = wlmbeanserver.isRegistered(oname);
			if(log.isDebugEnabled()) {
				log.debug("registerDefaultMBeans: "+"Is MLet "+oname+" Registered? "+mletreg);
			}
			if(!mletreg) {
				try {
					// A failed MLet creation is only logged, so the method still goes on to check
					// the utility MBean.
					wlmbeanserver.createMBean("javax.management.loading.MLet",oname);
					log.debug("registerDefaultMBeans: Create MBean succeeded.");
				}
				catch(Exception ex) {
					log.error("Exception while creating MBean", ex );
				}
			}

			/*
			 * check whether the utility mbean is already registered
			 */

			boolean utilreg = wlmbeanserver.isRegistered(getUtilityMBeanObjectName());
			log.debug("registerDefaultMBeans: "+"Is Utility MBean "+
						getUtilityMBeanObjectName()+" Registered? "+utilreg);



			if(!utilreg) {
				/*
				 * Load the default beans through the MLet from the MLet location.
				 */

				if(log.isDebugEnabled()) {
					log.debug("registerDefaultMBeans: MLet Location - "+mletLocation);
				}
				if(mletLocation != null) {
					Set set = null;
					// Per the standard MLet contract, each element of the returned set is either
					// an ObjectInstance or the Throwable raised for one MLET entry. Here the set
					// is only logged.
					set = (Set)wlmbeanserver.invoke(oname,"getMBeansFromURL",new Object[]{mletLocation},
							new String[]{"java.lang.String"});
					int size = 0;
					if(set != null)
					{
						size = set.size();
					}


					if(log.isDebugEnabled()) {
						log.debug("registerDefaultMBeans: getMBeansFromURL succeeded: "+set);
					}
				}
			}
		}
		catch(Throwable e) {
			log.error("Exception while registering default MBeans",e);
		}
	}

	/**
	 * Returns the shared static loader. It is null before setClassLoader is called and after the
	 * last disconnect with cleanup enabled.
	 */
	public ClassLoader getClassLoader()
	{
		return wl70classloader;
	}


	/**
	 * The first non-null loader wins. Later calls are ignored until disconnect clears the field,
	 * and passing null never clears it.
	 */
	public void setClassLoader(ClassLoader loader)
	{
		if (wl70classloader != null) return;
		if (loader != null)
			this.wl70classloader = loader;
	}


	/**
	 * Unlike most getters, a failure is converted and thrown rather than returned as null.
	 */
	public String getDefaultDomain()
	{
		checkAccess();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			String temp = wlmbeanserver.getDefaultDomain();
			return temp;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw convertTargetException(e);
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}

	}

	/**
	 * Returns the exception rather than throwing it, so callers write throw
	 * convertTargetException(e). For example, a message ending "nested exception is:
	 * java.rmi.ConnectException: Connection refused" gives a ConnectionLostException. If the
	 * message is null, indexOf throws, and the catch falls back to a ClientRuntimeException built
	 * with obj.toString().
	 */
	public static RuntimeException convertTargetException(Exception obj){
		try{
			String msg =obj.getMessage();
			if(msg.indexOf("java.rmi.ConnectException") != -1){
				return new ConnectionLostException(msg);
			}
			return new ClientRuntimeException(obj,msg);

		}catch(Exception ex){
			return new ClientRuntimeException(obj,obj.toString());
		}
	}

	
	/**
	 * Increments the shared count before delegating, so it counts every attempt, including one
	 * where super.connect throws. Only disconnect decrements it.
	 */
	public void connect(String hostname, int port,Object ai) throws ConnectException {
		connectioncount++;
		if(ai instanceof Map) {
			Map map = (Map)ai;
			// If ai is not a Map, version keeps whatever value an earlier connect gave it.
			version = (String)map.get("clientType");
		}
		super.connect(hostname,port,ai);
	}
	

	public void lookupMBeanServer(boolean setcredentials) throws Exception 
	{
		try{
			String url= this.getURL();
			String fs = File.separator;

			String protocol = "t3";
			if(url.indexOf("t3s:") != -1)
			{
				protocol = "t3s";
			}
			// Points at the JNDI name of WebLogic's runtime MBean server on the configured host
			// and port.
			JMXServiceURL serviceURL = 
				new JMXServiceURL(protocol,
						this.getHostname(),
						this.getPort(),
						"/jndi/weblogic.management.mbeanservers.runtime");

			// Credentials come from the superclass fields. The WebLogic JNDI factory and the
			// provider package let JMXConnectorFactory find the t3 protocol provider.
			Hashtable h = new Hashtable();
			h.put("java.naming.security.principal", super.username);
			h.put("java.naming.security.credentials", super.password);
			h.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
			h.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");

		// The two jars are resolved relative to the working directory under
		// classes/weblogic/version12.
		if(	loader == null) {
			if("WLS_12_0".equals(version)) {
				File wljmxclientURL = new File("."+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wljmxclient.jar");
				File wlclientURL = new File("."+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wlclient.jar");

				String jmxclientURL = wljmxclientURL.toURL().toString();
				String clientURL = wlclientURL.toURL().toString();
				// File.toURL keeps the "." segment of the relative path and adds "file:". For
				// example, with working directory /opt/mon,
				// "file:/opt/mon/./classes/weblogic/version12/wljmxclient.jar" becomes
				// "/opt/mon/classes/weblogic/version12/wljmxclient.jar", and any space then
				// becomes %20.
				jmxclientURL = replaceAll(jmxclientURL, "./", "");
				jmxclientURL = replaceAll(jmxclientURL, "file:", "");
				jmxclientURL = replaceAll(jmxclientURL, " ", "%20");
				clientURL = replaceAll(clientURL, "./", "");
				clientURL = replaceAll(clientURL, "file:", "");
				clientURL = replaceAll(clientURL, " ", "%20");
				loader = new URLClassLoader(new URL[]{new File(jmxclientURL).toURL(),new File(clientURL).toURL()});
			}
		}
			// Once the shared URLClassLoader exists, it is handed to the JMX connector as its
			// provider class loader.
			if(loader!=null){
			h.put("jmx.remote.protocol.provider.class.loader", loader);
			}
			// The new connector is opened before the old one is closed. If the connect throws, the
			// existing connector and wlmbeanserver stay in place.
			JMXConnector newConnector = JMXConnectorFactory.connect(serviceURL, h);
			closeConnector();
			connector = newConnector;
			wlmbeanserver = new ProxyMBeanServerConnection(connector.getMBeanServerConnection());
		}
		catch(Exception e)
		{

			e.printStackTrace();
			// Any failure in building or opening the connection is printed and rethrown unchecked.
			throw convertTargetException(e);
		}

	}

	/**
	 * A failure to stop the heartbeat is only logged, so teardown always continues. When the
	 * shared count reaches zero and cleanUpClassLoader is set, a JarLoader is disposed and the
	 * shared loader is dropped, so a later connection needs setClassLoader again.
	 */
	public void disconnect()
	{
		try {
			this.stopHeartBeat();
		}catch(Exception e ) {
			log.warn("Exception in disconnect(): "+e.toString());
		}
		if (wlmbeanserver != null)
		{
		}
		closeConnector();
		wlmbeanserver = null;
		connectMode = false;
		connectioncount --;
		if (connectioncount < 0)
			connectioncount = 0;
		if (connectioncount == 0)
		{
			if(cleanUpClassLoader) {
				if (wl70classloader instanceof JarLoader)
				{
					((JarLoader)wl70classloader).dispose();
				}
				wl70classloader = null;
			}

		}
	}

    /**
     * Probes the link with getMBeanCount. It returns false when no connection was looked up or
     * when the probe throws, and it skips checkAccess.
     */
    public Boolean isConnectedWithAdaptor() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(this.getClassLoader());
        try {
            if (wlmbeanserver != null) {
                // try to get MBeanCount
                wlmbeanserver.getMBeanCount();
            }
            else {
                return (new Boolean(false));
            } 
            return (new Boolean(true));
        } 
        catch (Exception ex) {
            log.warn("", ex);
            return (new Boolean(false));
        } finally {
            Thread.currentThread().setContextClassLoader(cl);
        }
    }


	/**
	 * Failures, including the declared InstanceNotFoundException, are printed and swallowed, so
	 * the caller cannot tell whether the listener was added.
	 */
	public void addNotificationListener(ObjectName name, 
		NotificationListener listener, 
		NotificationFilter filter, 
		Object handback) 
			throws InstanceNotFoundException
	{
		checkAccess();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			wlmbeanserver.addNotificationListener(name, listener, filter, handback);
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
	}

	/**
	 * Same swallowing behavior for a listener given by ObjectName.
	 */
	public void addNotificationListener(ObjectName name, 
		ObjectName listener,
		NotificationFilter filter, Object handback) 
		throws InstanceNotFoundException
	{
		checkAccess();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			wlmbeanserver.addNotificationListener(name, listener, filter, handback);
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}

	}

	/**
	 * Returns null both when the call fails and when the attribute's value is null.
	 */
	public Object getAttribute(ObjectName name, String attribute)
		throws MBeanException, AttributeNotFoundException, 
		InstanceNotFoundException, ReflectionException
	{
		checkAccess();
		Object ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			ret = wlmbeanserver.getAttribute(name, attribute);
		}catch(Exception e)
		{
			e.printStackTrace();
			ret = null;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;

	}

	/**
	 * Any failure yields null rather than a partial list.
	 */
	public AttributeList getAttributes(ObjectName name, String[] attributes)
		throws InstanceNotFoundException, ReflectionException
	{
		checkAccess();
		AttributeList ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try{
			ret = wlmbeanserver.getAttributes(name, attributes);
		}
		catch(Exception e){
			e.printStackTrace();
			ret = null;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;
	}

	/**
	 * Returns null on failure, which differs from a real count of zero.
	 */
	public Integer getMBeanCount()
	{
		checkAccess();
		Integer ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			ret = wlmbeanserver.getMBeanCount();
		}
		catch(Exception e){
			e.printStackTrace();
			ret = null;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;
	}


	/**
	 * Any failure, including an unknown name, yields null.
	 */
	public MBeanInfo getMBeanInfo(ObjectName name)
		throws InstanceNotFoundException, IntrospectionException, 
		ReflectionException
	{
		checkAccess();
		MBeanInfo ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		long stime = 0;
		try {
			ret = this.wlmbeanserver.getMBeanInfo(name);
		}
		catch(Exception e){
			e.printStackTrace();
			ret = null;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;

	}


	/**
	 * An unknown name or a lost connection both yield null.
	 */
	public ObjectInstance getObjectInstance(ObjectName name)
		throws InstanceNotFoundException
	{
		checkAccess();
		ObjectInstance ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try{
			ret = this.wlmbeanserver.getObjectInstance(name);
		}catch(Exception e){
			e.printStackTrace();
			ret = null;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;

	}


	/**
	 * Returns false both for an unregistered name and for a failed call.
	 */
	public boolean isRegistered(ObjectName name)
	{
		checkAccess();
		boolean ret = false;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try{
			ret = this.wlmbeanserver.isRegistered(name);
		}
		catch(Exception e){
			e.printStackTrace();
			ret = false;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;
	}

	/**
	 * Returns false both for a non-matching class and for a failed call, such as an unknown name.
	 */
	public boolean isInstanceOf(ObjectName name, String className)
		throws InstanceNotFoundException
	{
		checkAccess();
		boolean ret = false;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			ret = this.wlmbeanserver.isInstanceOf(name, className);
		}
		catch(Exception e){
			e.printStackTrace();
			ret = false;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;
	}


	/**
	 * Removal failures, such as an unknown listener, are printed and swallowed.
	 */
	public void removeNotificationListener(ObjectName name, 
		NotificationListener listener)
		throws InstanceNotFoundException, ListenerNotFoundException
	{
		checkAccess();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try{
			this.wlmbeanserver.removeNotificationListener(name, listener);
		}catch(Exception e){
			e.printStackTrace();
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return;
	}

	/**
	 * Same swallowing behavior for a listener given by ObjectName.
	 */
	public void removeNotificationListener(ObjectName name, 
		ObjectName listener)
		throws InstanceNotFoundException, ListenerNotFoundException
	{
		checkAccess();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			this.wlmbeanserver.removeNotificationListener(name, listener);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
	}


	/**
	 * Every failure is swallowed, so a rejected value or an unknown attribute is invisible to the
	 * caller.
	 */
	public void setAttribute(ObjectName name, Attribute attribute)
		throws InstanceNotFoundException, AttributeNotFoundException, 
		InvalidAttributeValueException, MBeanException, 
		ReflectionException
	{
		checkAccess();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			this.wlmbeanserver.setAttribute(name, attribute);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}

		return;
	}


	/**
	 * Returns null on failure. On success, the returned list holds only the attributes the server
	 * actually set.
	 */
	public AttributeList setAttributes(ObjectName name, AttributeList attributes)
		throws InstanceNotFoundException, ReflectionException
	{
		checkAccess();
		AttributeList ret = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			ret = this.wlmbeanserver.setAttributes(name, attributes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ret = null;
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return ret;
	}


	/**
	 * Failures, including an unknown name, are printed and swallowed.
	 */
	public void unregisterMBean(ObjectName name)
		throws InstanceNotFoundException, MBeanRegistrationException
	{
		checkAccess();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClassLoader());
		try {
			this.wlmbeanserver.unregisterMBean(name);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}finally {
		Thread.currentThread().setContextClassLoader(cl);
		}
		return;
	}
	
	/**
	 * Close errors are only logged. The field is nulled either way, so the same connector is never
	 * closed twice.
	 */
	private void closeConnector()
	{
		if (connector != null) {
			try {
				connector.close();
			} catch (Exception e) {
				log.warn("Exception while closing connector: "+e.toString());
			}
			connector = null;
		}
	}

	/**
	 * Replaces every literal occurrence, left to right and without regular expressions. For
	 * example, "a b c" with " " becomes "a%20b%20c". The source is returned unchanged when
	 * toReplace does not occur.
	 */
	private String replaceAll(String source,String toReplace,String replacement)
	{
		if(source.indexOf(toReplace)>-1){
		StringBuffer sb = new StringBuffer();
		int i = -1;
		while ((i=source.indexOf(toReplace)) >= 0) {
			sb.append(source.substring(0, i)).append(replacement);
			source = source.substring(i + toReplace.length());
		}
		if (source.length() > 0)
			sb.append(source);
		return sb.toString();
		}
		return source; 
	}

}
