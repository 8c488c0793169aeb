package com.adventnet.adaptors.clients.weblogic;

import com.adventnet.adaptors.Protocol;
import com.adventnet.adaptors.clients.AbstractClient;
import com.adventnet.adaptors.clients.Client;
import com.adventnet.adaptors.clients.ClientFactory;
import com.adventnet.adaptors.clients.HeartBeatEvent;
import com.adventnet.adaptors.clients.HeartBeatListener;
import com.adventnet.adaptors.clients.JMXConverter;
import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServer;
import com.adventnet.agent.security.AuthenticationException;
import com.adventnet.agent.security.UserContext;
import com.adventnet.services.authentication.AuthInfoReaderWriter;
import com.adventnet.services.authentication.AuthenticationService;
import com.adventnet.utilities.encryption.MD5Encryption;
import com.adventnet.utilities.logging.Log;
import com.adventnet.utilities.logging.LogFactory;

import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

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
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * <code>WebLogicClient</code> is the implementation class for the client
 * interface, to support WebLogic Application server MBeanServers.
 * @see Client
 */
public abstract class WebLogicClient extends AbstractClient 
{
	/**
	 * Indicates whether security is enabled or disabled for this MBeanServer.
	 * The default value for this field is <code>false</code>.
	 * @see #isAuthenticationEnabled()
	 */
	protected boolean isAuthenticationEnabled = false; 
	
	/**
	 * Stores the state of client.
	 */
	protected boolean connectMode = false;
	
	/**
	 * The unique id associated with this MBeanServer
	 */
	private String mbeanServerID = "";
	
	/**
	 * The provider URL of the WebLogic server.
	 * The default value is t3://localhost:7001.
	 */
	protected String url = "t3://localhost:7001";
	
	/**
	 * The username used to connect to the WebLogic server.
	 * System is the default username.
	 */
	protected String username = "system";
	
	/**
	 * The password used to connect to the WebLogic server.
	 * adventnet is the default password.
	 */
	protected String password = "adventnet";
	
	/**
         * The name of the WebLogic server whose MBeanHome is looked up.
         * examplesServer is the default server.
         */
        protected String servername = "examplesServer";
        
	/**
	 * The location of the WebLogic jar
	 */
	protected String weblogicjarlocation = null;
	
	/**
	 * The mlet file location of WebLogic server
	 */
	protected String mletLocation = null;
	
	/**
	 * Value of the <code>CleanUpClassLoader</code> connect property.
	 */
	protected boolean cleanUpClassLoader = false;
	
	/**
	 * Store the WebLogic MBeanServer
	 */
	protected MBeanServer wlmbeanserver = null;
	
	/**
	 * Store the host name of the WebLogic Server.
	 */
	protected String hostname = "localhost";
	
	/**
	 * Store the port which WebLogic uses for RMI communication.
	 */
	protected int port = 7001;
	
	private ObjectName mletObjectName = null;	

    private ObjectName utilityMBeanObjectName = null;
   
    public static final boolean PERFORMANCE_LOG = false;
    	
 	/**
 	 * Logging variable.
 	 */
 	protected static Log log = null;
 	
 	
 	/**
 	 * Provider URL. 
 	 * @return The provider URL of the WebLogic server. 
 	 */
 	public String getURL() { return url;}
 	
 	/**
	  * Used to set the provider URL.
	  * @param val The provider URL of the WebLogic server.
	  */
 	public void setURL(String val){ url = val;}
	
	/**
	 * To retrieve hostname
	 */
	public String getHostname()
	{
		return hostname;
	}
	
	/**
	 * To set hostname
	 */
	public void setHostname(String host) 
	{
		hostname = host;
	}
	
	/**
	 * To retrieve port
	 */
	public int getPort()
	{
		return port;
	}
	
	/**
	 * To set port
	 */
	public void setPort(int newPort)
	{
		port = newPort;
	}	
 		
	 	/**
	 	 * Username.
	 	 * @return Returns the username.
	 	 */
	 	public String getUsername()
	 	{
	 		return username;
	 	}	
		
		/**
	 	 * Used to set username.
	 	 * @param val The value to set.
	 	 */
	 	 public void setUsername(String val)
	 	 {
	 	 	username = val;
	 	 }			
		
		/**
	 	 * Used to obtain password. 
	 	 * @return The password.
	 	 */
	 	 public String getPassword()
	 	 {
	 	 	return password;
	 	 }
		
		/**
	 	 * Used to set password. 
	 	 * @param val The value to set.
	 	 */
	 	 public void setPassword(String val)
	 	 {
	 	 	password = val;
	 	 }
                /**
         	 * Used to obtain server name.
	         * @return The server name.
        	 */
                 public String getServerName()
                 {
                        return servername;
                 }         

                /**
                 * Used to set server name.
                 * @param val The value to set.
                 */
                 public void setServerName(String val)
                 {
                        servername = val;
                 }

	 	
		/**
	 	 * mletLocation. 
	 	 * @return The URL from where MLet and Utility MBeans can be 
	 	 * retrieved. 
	 	 */
	 	public String getMLetLocation()
	 	{
	 		return mletLocation;
	 	}
		
		/**
	 	 * Used to set mletLocation.
	 	 * @param val The URL from where MLet and Utility MBeans can be 
	 	 *            retrieved.
	 	 */
	 	public void setMLetLocation(String val)
	 	{
	 		mletLocation = val;
	 	}
		
		/**
	 	 * mletObjectName. 
	 	 * @return The object name of the MLet MBean. 
	 	 */
	 	public ObjectName getMLetObjectName()
	 	{
	 		return mletObjectName;
	 	}
		
		/**
	 	 * Used to set mletObjectName.
	 	 * @param val The object name of the MLet MBean. 
	 	 */
	 	public void setMLetObjectName(ObjectName val)
	 	{
	 		mletObjectName = val;
	 	}

    /**
             * utilityObjectName. 
             * @return The object name of the Utility MBean. 
             */
        public ObjectName getUtilityMBeanObjectName()
        {
                return utilityMBeanObjectName;
        }

    /**
     * to set utilityObjectName.
     * @param val - the object name of the Utility Mbean. 
     */
    public void setUtilityMBeanObjectName(ObjectName val)
    {
            utilityMBeanObjectName = val;
    }

	/**
	 * To retrieve the location of the WebLogic jar files that is required to operate
	 * this client. If there are more than 1 files need to be specified, a semicolon (;) should be used
	 * <p>
	 * @return String containing WebLogic jar files location, or null if none was set.
	 */
	public String getWebLogicJarLocation() 	
	{
		return weblogicjarlocation;
	}	
	
	/**
	 * To set the WebLogic jar files location, separated by semicolons.
	 * <p>
	 * @param loc WebLogic jar files location
	 */
	public void setWebLogicJarLocation(String loc)
	{
		log.info("Setting weblogic jar location: "+loc);
		weblogicjarlocation = loc;
		// A null location clears the library list and falls back to the loader that loaded this
		// class, so getClassLoader() never stays on the loader from an older location.
		if ( loc == null )
		{	
			setClassLoader(this.getClass().getClassLoader());
			return;
		}
		// The semicolon is the only separator. Empty pieces are dropped by StringTokenizer, so
		// "a.jar;;b.jar" gives two entries.
		StringTokenizer stk = new StringTokenizer(loc,";");
		Vector ls = new Vector(stk.countTokens());
		while ( stk.hasMoreTokens() )
		{
			ls.add( stk.nextToken());
		}
		
		try
		{
			log.info("Instantiating a new JarLoader");
			setClassLoader(new JarLoader(ls));		
		}
		catch ( Exception mue )
		{
			log.warn("Exception while creating ClassLoader",mue);
		}		
	}
	
	
	/**
	 * Return the classloader associated which aggregates all the libraries that can be 
	 * accessed at a connected state.
	 * @return Classloader
	 */
	public abstract ClassLoader getClassLoader();
	
	/**
	 * Set the classloader used to load the libraries. This is mainly for the
	 * custom usage by the users.
	 * @param loader Classloader instance 
	 */
	public abstract void setClassLoader(ClassLoader loader);
  
      public ObjectInputStream deserialize(ObjectName objectName, byte[] data) throws InstanceNotFoundException, OperationsException{
			
			// The thread's loader is swapped so that classes in the serialized data resolve
			// through the WebLogic libraries. The finally block puts the caller's loader back even
			// if deserialization throws.
			ClassLoader current = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(getClassLoader());
			
			try{
				
				
				return wlmbeanserver.deserialize(objectName,data);						
			}
			finally{
				Thread.currentThread().setContextClassLoader(current);
			}
		}
				
		public ObjectInputStream deserialize(String className, byte[] data) throws OperationsException, ReflectionException{
			
			ClassLoader current = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(getClassLoader());
			
			try{
				
				
				return wlmbeanserver.deserialize(className,data);						
			}
			finally{
				Thread.currentThread().setContextClassLoader(current);
			}
		}
		
		public ObjectInputStream deserialize(String className, ObjectName objectName, byte[] data) throws InstanceNotFoundException, OperationsException, ReflectionException{
			
			ClassLoader current = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(getClassLoader());
			
			try{
				
				
				return wlmbeanserver.deserialize(className,objectName,data);						
			}
			finally{
				Thread.currentThread().setContextClassLoader(current);
			}
		
                }
		

      
	/**
	 * Used to create connection with the WebLogic MBean Server. The host and port
	 * parameters are required if a proxy is used to invoke the WebLogic MBeanServer.
	 * It is mandatory that the URL, username, password, servername and weblogicjarlocation should
	 * present as keys in the Map object:
	 * <p>
	 * For example, 
	 * <pre>
	 * Map properties = new Hashtable();
	 * properties.put("URL","t3://localhost:7001");
	 * properties.put("UserName","system");
	 * properties.put("Password","adventnet");
	 * properties.put("ServerName","examplesServer");
	 * properties.put("WebLogicJarLocation","/export/Tuxedo/wls/wlclient.jar");	 
	 * </pre>
     * <p>     
     * If the object parameter contain the following key-value pairs:
     * <p>MLetLocation - Absolute URL of the modelMXBean page.
     * <br>Example: http://mlet-host.example:9191/mlet.html
     * <p>MLetObjectName - ObjectName of the MLet MBean.
     * <br>Default = WebLogicClient:type=MLet
     * <p>UtilityMBeanObjectName - ObjectName of the Utility MBean.
     * <br>Default = WebLogicClient:type=JMXUtility
     * <p>CleanUpClassLoader - stored in the <code>cleanUpClassLoader</code> field.
     * <br>Default: false
	 * @param host The hostname of the WebLogic MBean Server.
	 * @param port The port on which the MBeanServer is listening.
	 * @param object The Map object containing URL, username, password, servername and weblogicjarlocation
	 */
	public void connect(String host, int port, Object object) throws ConnectException
	{
		// The caller's context loader is captured before any change so it can be restored once the
		// lookup finishes.
		ClassLoader current = Thread.currentThread().getContextClassLoader();		
        long stime = 0L;   
		String isSslEnabled = "false";
		try
        {
            this.host = host ; this.port = port;
			this.adaptorInfo = object;
			
			if ( adaptorInfo instanceof Map )
			{
				Map map = (Map) adaptorInfo;
				// The flag is compared case-insensitively with "true", so a missing key (null)
				// means a plain t3 URL.
				isSslEnabled = (String)map.get("sslenabled");
				if(map.containsKey("URL"))
				{
					setURL((String)map.get("URL"));
				}
				else
				{
					if("true".equalsIgnoreCase(isSslEnabled))
					{
						setURL("t3s://"+host+":"+port);					
					}
					else
					{
						setURL("t3://"+host+":"+port);
					}
				}
				// Missing keys set these fields to null and replace the defaults. A null
				// servername makes lookupMBeanServer use the admin JNDI name.
				setUsername((String)map.get("UserName"));
				setPassword((String)map.get("Password"));
				setServerName((String)map.get("ServerName"));
				setMLetLocation((String)map.get("MLetLocation"));
				setPort(port);
				setHostname(host);
				
				// The value must be a Boolean object. A String "true" here would throw
				// ClassCastException and end up as a ConnectException.
				Boolean b = (Boolean)map.get("CleanUpClassLoader");
				if ( b != null )  cleanUpClassLoader = b.booleanValue();
				
				// A malformed name is only logged, so the default-MBean names keep their earlier
				// values, which are null on a first connect.
				try
				{
					String on = (String)map.get("MLetObjectName");
					if ( on == null ) on = "WebLogicClient:type=MLet";
					setMLetObjectName(new ObjectName(on));
					
					on = (String)map.get("UtilityMBeanObjectName");
					if ( on == null ) on = "WebLogicClient:type=JMXUtility";					
					setUtilityMBeanObjectName(new ObjectName(on));
				}
				catch ( MalformedObjectNameException moe )
				{
					log.warn("Exception while creating ObjectNames",moe);
				}
				// WebLogicJarLocation takes precedence over WebLogicLibraries when both are given.
				// If neither is present, setWebLogicJarLocation(null) falls back to this class's
				// own loader.
				String loc = (String)map.get("WebLogicJarLocation");
				if ( loc != null )
				{
					System.out.println("**** WARNING ****");
					System.out.println("Use WebLogicLibraries instead of WebLogicJarLocation");
					System.out.println("in the Map object passed in client.connect() method.");
					System.out.println("*****************");	
				}
				else
				{	
					loc = (String)map.get("WebLogicLibraries");
				}
				setWebLogicJarLocation(loc);
			}
			
			// The WebLogic classes are loaded by reflection through this loader, so it has to be
			// the context loader during the lookup.
			Thread.currentThread().setContextClassLoader(getClassLoader());
			boolean setcredentials = false;
			// WebLogic70Client skips credentials on lookup unless the system property
			// am.weblogic78.authenabled is exactly "true". All other subclasses always send them.
			if ( ! ( this instanceof WebLogic70Client ) )
			{
				setcredentials = true;
			}
			if(System.getProperty("am.weblogic78.authenabled") != null && System.getProperty("am.weblogic78.authenabled").equals("true"))
			{
				setcredentials = true;
			}
	
			// The context loader is restored right after the lookup, whether or not it fails.
			try { lookupMBeanServer(setcredentials); }
			finally { Thread.currentThread().setContextClassLoader(current); }

			// Without authentication the client counts as connected at once. With authentication
			// enabled, connectMode and the server id are set only by authenticate().
			if ( !isAuthenticationEnabled() )
			{
				// The id is cleared first so that a null attribute leaves null and not the id of
				// an earlier server.
				mbeanServerID = null;
				connectMode = true;
				Object o = getAttribute(new ObjectName("JMImplementation:type=MBeanServerDelegate"),"MBeanServerId");			
                if(o != null){ mbeanServerID = (String)o;}
			}
		}
		catch ( Exception e )
		{
			log.warn("While connecting",e);
			// Reflection failures are unwrapped so the message shows the server-side cause and not
			// the reflection wrapper.
			if ( e instanceof InvocationTargetException )
			{
				Throwable th = ((InvocationTargetException)e).getTargetException();
				if ( th != null ) 
				{
					throw new ConnectException(th.toString());
				}
			}
			throw new ConnectException(e.toString());
		}
	}
	
	/**
	 * Registers an MBean with the <code>MBeanServer</code> which is responsible
	 * for retrieving MLet and Utility MBeans.
	 * <p>
	 * @see #setMLetLocation(String)
	 * @see #setMLetObjectName(ObjectName)
	 */
	public void registerDefaultMBeans()
	{
		try
		{
			log.trace("registerDefaultMBeans: "+getURL());			
			ObjectName oname = getMLetObjectName();
			// The MLet MBean is created only when it is missing, so calling this again does not
			// cause InstanceAlreadyExistsException.
			boolean mletreg = wlmbeanserver.isRegistered(oname);
			log.debug("registerDefaultMBeans: Is MLet "+oname+" Registered? "+mletreg);
			if ( ! mletreg )
			{
				try
				{
					wlmbeanserver.createMBean("javax.management.loading.MLet",oname); 
					log.debug("registerDefaultMBeans: Create MBean succeeded.");
				}
				catch ( Exception e )
				{
					log.error("Exception while creating MBean",e);
				}
			}
			
			boolean utilreg = wlmbeanserver.isRegistered(getUtilityMBeanObjectName());
			log.debug("registerDefaultMBeans: Is Utility MBean "+getUtilityMBeanObjectName()+" Registered? "+utilreg);
			if ( ! utilreg )
			{
				log.debug("registerDefaultMBeans: MLet Location - "+mletLocation);
				// With no MLet location the Utility MBean stays unregistered, and
				// getModelMBeanAttributes will then fail on invoke.
				if ( mletLocation != null )
				{
					Set set = (Set)wlmbeanserver.invoke(oname, "getMBeansFromURL", 
										new Object[] { mletLocation },
										new String[]{"java.lang.String"});
					int size = 0;					
					if ( set != null ) size = set.size();
					log.debug("registerDefaultMBeans: getMBeansFromURL succeeded: " + set );
				}
			}
		}
		catch ( Throwable e )
		{
			log.error("Exception while registering default MBeans",e);
		}
	}	
	
	/**
	  * Used to connect to an authenticated MBeanServer. If the MBeanServer
	  * is not authenticated, then this method need not be used. 
	  * @param userContext <code>UserContext</code> instance used to connect
	  *                    to an authenticated MBeanServer.
	  * @exception AuthenticationException if authentication fails.
	  */
	public void authenticate(UserContext userContext) throws AuthenticationException
	{
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			String userName = userContext.getUserName();	    
        	String pwd = userContext.getPassword();	    
        	// The clear password is replaced by its salted MD5 form before it is sent. The salt
        	// comes from the user name, so the server has to store the same salt for that user.
        	userContext = new UserContext(userName,MD5Encryption.encryptPassword(pwd,AuthInfoReaderWriter.getSalt(userName)));
			
			// The "WL61" tag goes to the authentication service whatever the subclass is.
			Boolean b = (Boolean)wlmbeanserver.invoke(new ObjectName(AuthenticationService.objectName), 
						"authenticate", new Object[]{ "WL61", userContext}, 
						new String[]{"java.lang.String","com.adventnet.agent.security.UserContext"});
			// Unboxing needs a non-null result. A null reply throws NullPointerException, which is
			// rethrown as AuthenticationException like every other failure here.
			if ( ! b ) throw new com.adventnet.agent.security.AuthenticationException("Access Denied");
			// connectMode must be true before getAttribute, because checkAccess would otherwise
			// reject the call.
			connectMode = true;
			
			Object o = getAttribute(new ObjectName("JMImplementation:type=MBeanServerDelegate"),"MBeanServerId");			
        	if(o != null){ mbeanServerID = (String)o;}
		}
		catch ( Exception e )
		{
			throw new AuthenticationException(e.toString());
		}
		finally 
		{ 
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	/**
	  * A general check to handle the following:
	  * <pre>
	  * If <code>isAuthenticationEnabled == true</code> and 
	  * if <code>connectMode == false</code>
	  * then, throws <code>IllegalStateException</code>
	  * </pre>
	  * <p>
	  * The following methods will throw <code>IllegalStateException</code>
	  * if the above condition is true:
	  * <ul>
	  * <li> JMXAdaptor.addNotificationListener
	  * <li> JMXAdaptor.createMBean
	  * <li> JMXAdaptor.getAttribute
	  * <li> JMXAdaptor.getAttributes
	  * <li> JMXAdaptor.getDefaultDomain
	  * <li> JMXAdaptor.getMBeanCount
	  * <li> JMXAdaptor.getMBeanInfo
	  * <li> JMXAdaptor.getObjectInstance
	  * <li> JMXAdaptor.instantiate
	  * <li> JMXAdaptor.invoke
	  * <li> JMXAdaptor.isRegistered
	  * <li> JMXAdaptor.isInstanceOf
	  * <li> JMXAdaptor.queryMBeans
	  * <li> JMXAdaptor.queryNames
	  * <li> JMXAdaptor.registerMBean
	  * <li> JMXAdaptor.registerAsModelMBean
	  * <li> JMXAdaptor.removeNotificationListener
	  * <li> JMXAdaptor.setAttribute
	  * <li> JMXAdaptor.setAttributes
	  * <li> JMXAdaptor.unregisterMBean
	  * </ul>
	  * @exception IllegalStateException If the client is not logged in.
	  */
	public void checkAccess()
	{
		// Access is blocked only when authentication is on and authenticate() has not succeeded.
		if ( isAuthenticationEnabled() && ! connectMode )
		{
			throw new IllegalStateException("Access denied");
		}
	}
	
	
	/**
	 * To check whether the Client is Authentication database is enabled or not.
	 */
	public boolean isAuthenticationEnabled()
	{
		return isAuthenticationEnabled;
	}
	 
	/**
	 * It is used to disconnect the Client from the WebLogic Server. 
	 * <p>
	 * Stops the heart beat and releases the WebLogic MBeanServer held by the client.
	 */
	public void disconnect() 
	{	
		try
		{
			stopHeartBeat();
		}
		catch ( Exception e )
		{
			log.warn("Exception in disconnect(): "+e.toString());
		}
		// The cast holds because lookupMBeanServer only ever assigns a ProxyMBeanServer. A
		// repeated disconnect sees null and skips dispose.
		if ( wlmbeanserver != null ) ((ProxyMBeanServer)wlmbeanserver).dispose();
		wlmbeanserver = null;
		connectMode = false;
	}
	
	
	/**
     * Used to check whether the MBeanServer is currently reachable.
     * <p>
     * @return true if the MBeanServer responds, false otherwise.
     */
	public Boolean isConnectedWithAdaptor()
	{
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			// getMBeanCount serves as a cheap reachability probe. Any exception means the server
			// cannot be reached.
			if ( wlmbeanserver == null ) return new Boolean(false);
			wlmbeanserver.getMBeanCount();
			return new Boolean(true);
		}
		catch ( Exception e )
		{
			log.warn("",e);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
		return new Boolean(false);
	}

	/**
	 * Sends a heart beat event to all registered listeners.
	 */
	public synchronized void sendHeartBeatEvent()
	{
		HeartBeatEvent heartbeatevent = new HeartBeatEvent(this, host, port, Protocol.RMI, isSubAgentAlive, mbeanServerID);
		
		// The loop holds the listeners lock so the list cannot change between size() and get(i). A
		// listener that throws stops delivery to the listeners after it.
		synchronized(listeners)
		{
			int size = listeners.size();
			for(int i = 0; i < size; i++)
			{
				HeartBeatListener listener =  (HeartBeatListener)listeners.get(i);
				listener.handleHeartBeat(heartbeatevent);
			}
		}		
	}	
	
	/**
     * Return the MBeanServer id.
     */
    public String getMBeanServerID()
    {
            return mbeanServerID;
    }
	
	/**
	 * To lookup for the WebLogic MBeanServer using properties retrieved from connect
	 */
	public void lookupMBeanServer(boolean setcredentials) throws Exception
	{
		
		// Every WebLogic type is reached by reflection through the jar loader, so this class does
		// not need the WebLogic jars at compile time.
		Class cls = getClassLoader().loadClass("weblogic.jndi.Environment");
		Object env = cls.newInstance();
		Method meth = cls.getMethod("setProviderUrl", 
						new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass });
		meth.invoke(env,new Object[] { url });
		if ( setcredentials )
		{
			
			meth = cls.getMethod("setSecurityPrincipal", 
						new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass });
			meth.invoke(env,new Object[] { username });
			meth = cls.getMethod("setSecurityCredentials", 
						new Class[] { objectClass == null ? objectClass = classForName("java.lang.Object") : objectClass });
			meth.invoke(env,new Object[] { password });
		}
		meth = cls.getMethod("getInitialContext", null);
		Object ctx = null;
		ctx = meth.invoke(env);
		meth = ctx.getClass().getMethod("lookup", 
								new Class[] { stringClass == null ? stringClass = 
															classForName("java.lang.String") : stringClass });
		Class homeclass = getClassLoader().loadClass("weblogic.management.MBeanHome");
		String jndiname = null;
		// A null server name looks up the admin MBeanHome. Otherwise the name is JNDI_NAME + "." +
		// servername, for example "<JNDI_NAME>.examplesServer".
		if ( servername == null )
		{
			Field fld = homeclass.getField("ADMIN_JNDI_NAME");
			jndiname = (String)fld.get(null);
		}
		else
		{
			Field fld = homeclass.getField("JNDI_NAME");
			jndiname = ((String)fld.get(null))+"."+servername;
		}
		Object home = meth.invoke(ctx,new Object[] { jndiname });
		meth = homeclass.getMethod("getMBeanServer",null);
		// The remote server is wrapped in a proxy, and disconnect() relies on that wrapper when it
		// calls dispose().
		wlmbeanserver =  new ProxyMBeanServer(meth.invoke(home));
		// The JNDI context is closed once the home has been obtained. The proxy keeps working
		// after the close.
		meth = ctx.getClass().getMethod("close", null);
		meth.invoke(ctx, null);
		env = null; meth = null; cls = null; homeclass = null; home = null; jndiname = null; ctx = null;
        }
	
	public void addNotificationListener(ObjectName name, NotificationListener listener,
		NotificationFilter filter, Object handback) throws InstanceNotFoundException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			wlmbeanserver.addNotificationListener(name,listener,filter,handback);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public void addNotificationListener(ObjectName name, ObjectName listener,
		NotificationFilter filter, Object handback) throws InstanceNotFoundException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			wlmbeanserver.addNotificationListener(name,listener,filter,handback);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
		
	}
	
	public ObjectInstance createMBean(String className, ObjectName name)
		throws ReflectionException, InstanceAlreadyExistsException,
		MBeanRegistrationException, MBeanException,
		NotCompliantMBeanException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.createMBean(className,name);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public ObjectInstance createMBean(String className, ObjectName name, 
				Object[] params, String[] signature)
		throws ReflectionException, InstanceAlreadyExistsException,
		MBeanRegistrationException, MBeanException,
		NotCompliantMBeanException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.createMBean(className,name,params,signature);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
		throws ReflectionException, InstanceAlreadyExistsException,
		MBeanRegistrationException, MBeanException,
		NotCompliantMBeanException, InstanceNotFoundException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.createMBean(className,name,loaderName);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, 
							Object[] params, String[] signature)
		throws ReflectionException, InstanceAlreadyExistsException,
		MBeanRegistrationException, MBeanException,
		NotCompliantMBeanException, InstanceNotFoundException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.createMBean(className,name,loaderName,params,signature);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public Object getAttribute(ObjectName name, String attribute)
		throws MBeanException, AttributeNotFoundException,
		InstanceNotFoundException, ReflectionException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.getAttribute(name,attribute);
		}
		finally
		{
			
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public AttributeList getAttributes(ObjectName name, String[] attributes)
		throws InstanceNotFoundException, ReflectionException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		try
		{
			Thread.currentThread().setContextClassLoader(getClassLoader());
			return wlmbeanserver.getAttributes(name,attributes);
		}
		finally
		{
			
			Thread.currentThread().setContextClassLoader(current);
		}
	}
        public AttributeList getModelMBeanAttributes(ObjectName name, String[] attributes) 
		        throws InstanceNotFoundException, ReflectionException
		{
			        checkAccess();
			        ClassLoader current = Thread.currentThread().getContextClassLoader();
				        long stime = 0L;
						        try {
						                // This call runs before the context loader is swapped, and
						                // registration happens only when the Utility MBean is
						                // missing.
						                boolean isreg = wlmbeanserver.isRegistered(getUtilityMBeanObjectName());
										                Thread.currentThread().setContextClassLoader(getClassLoader());
												                if ( ! isreg ) registerDefaultMBeans();
																                try { 
																		                        // The attributes are read through the Utility MBean
																		                        // and converted with the jar loader. An
																		                        // MBeanException from it is rethrown as a
																		                        // ReflectionException that wraps the target
																		                        // exception.
																		                        return JMXConverter.convertAttributeList(getClassLoader(), 
																									                                                            wlmbeanserver.invoke(getUtilityMBeanObjectName(),
																																				                                                                                    "getAttributes", 
																																										    new Object[] { name, attributes},
																																										    new String[] { "javax.management.ObjectName",
																																												    "[Ljava.lang.String;"}));
																																											            }
																																												                    catch ( MBeanException mbe ) 
																																														            { throw new ReflectionException(mbe.getTargetException()); }
																																																        } 
																																																	        finally   { Thread.currentThread().setContextClassLoader(current); }
																																																										}
	
	
	public String getDefaultDomain()
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.getDefaultDomain();
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public Integer getMBeanCount()
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.getMBeanCount();
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public MBeanInfo getMBeanInfo(ObjectName name)throws InstanceNotFoundException, 
		IntrospectionException, ReflectionException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		long stime = 0L;
		try
		{
			return wlmbeanserver.getMBeanInfo(name);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public ObjectInstance getObjectInstance(ObjectName name)
		throws InstanceNotFoundException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.getObjectInstance(name);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	
	public Object instantiate(String className)throws ReflectionException, MBeanException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.instantiate(className);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public Object instantiate(String className, Object[] params, String[] signature)
		throws ReflectionException, MBeanException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.instantiate(className,params,signature);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public Object instantiate(String className, ObjectName loaderName)
		throws ReflectionException, MBeanException, InstanceNotFoundException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.instantiate(className,loaderName);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public Object instantiate(String className, ObjectName loaderName, 
							Object[] params, String[] signature)
		throws ReflectionException, MBeanException, InstanceNotFoundException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.instantiate(className,loaderName,params,signature);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public Object invoke(ObjectName name, String actionName, Object[] params, 
							String[] signature)
		throws InstanceNotFoundException, MBeanException,
		ReflectionException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.invoke(name,actionName,params,signature);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public boolean isRegistered(ObjectName name)
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.isRegistered(name);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	
	public boolean isInstanceOf(ObjectName name, String className)
		throws InstanceNotFoundException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.isInstanceOf(name, className);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	
	public Set queryMBeans(ObjectName name, QueryExp query)
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.queryMBeans(name,query);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public Set queryNames(ObjectName name, QueryExp query)
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{			
			return wlmbeanserver.queryNames(name,query);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public ObjectInstance registerMBean(String className, ObjectName name)
		throws InstanceAlreadyExistsException,
		MBeanRegistrationException,
		NotCompliantMBeanException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.registerMBean(className, name);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public ObjectInstance registerMBean(Object object, ObjectName objectName)
		throws InstanceAlreadyExistsException,
		MBeanRegistrationException,
		NotCompliantMBeanException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			// The given object itself is forwarded to the server for registration.
			return wlmbeanserver.registerMBean(object, objectName);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public ObjectInstance registerAsModelMBean(Object mbean, String xmlFile, ObjectName name)
		throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException
	{
		checkAccess();
		
		// It only checks access. Nothing is registered and the result is always null.
		return null;
	}
	
	public void removeNotificationListener(ObjectName name, NotificationListener listener)
		throws InstanceNotFoundException, ListenerNotFoundException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			wlmbeanserver.removeNotificationListener(name, listener);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	public void removeNotificationListener(ObjectName name, ObjectName listener)
		throws InstanceNotFoundException, ListenerNotFoundException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			wlmbeanserver.removeNotificationListener(name,listener);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	
	public void setAttribute(ObjectName name, Attribute attribute)
		throws InstanceNotFoundException,
		AttributeNotFoundException, InvalidAttributeValueException,
		MBeanException, ReflectionException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			wlmbeanserver.setAttribute(name, attribute);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
			
	
	public AttributeList setAttributes(ObjectName name, AttributeList attributes)
		throws InstanceNotFoundException, ReflectionException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			return wlmbeanserver.setAttributes(name, attributes);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
	
	public void unregisterMBean(ObjectName name)
		throws InstanceNotFoundException,
		MBeanRegistrationException
	{
		checkAccess();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClassLoader());
		try
		{
			wlmbeanserver.unregisterMBean(name);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(current);
		}
	}
	
        
	public static void main (String arg1[])throws Exception{
		
		ClientFactory.addClient(WebLogic61Client.WL61_RMI,"com.adventnet.adaptors.clients.weblogic.WebLogic61Client");
		Client client = ClientFactory.createClient(WebLogic61Client.WL61_RMI);
		
		Map myobject = new Hashtable();
		myobject.put("URL","t3://localhost:7001");
		myobject.put("UserName","system");
		myobject.put("Password","adventnet");
		myobject.put("ServerName","examplesServer");
		myobject.put("WebLogicJarLocation","weblogicclient6_1.jar");
		try
		{
			client.connect("localhost", 7001, myobject);
		}
		catch ( ConnectException ve )
		{
			// Fall back to the WebLogic 7.0 client
			if((ve.getMessage().indexOf("java.lang.reflect.InvocationTargetException")) != -1)
			{
				myobject.put("UserName","weblogic");
				myobject.put("Password","weblogic");
				myobject.put("WebLogicJarLocation","weblogicclient7_0.jar");
				ClientFactory.addClient(WebLogic70Client.WL70_RMI,"com.adventnet.adaptors.clients.weblogic.WebLogic70Client");
				client = ClientFactory.createClient(WebLogic70Client.WL70_RMI);
				client.connect("localhost", 7001, myobject);
			}
		}
		
		Client server = client;
		
		long startTime = System.currentTimeMillis();
		
		Set set = server.queryNames(new ObjectName("AdventNet*:*"),null);
		Object[] arr = set.toArray();
		MBeanInfo mb = null;
		for ( int k = 0;k<arr.length;k++)
		{
			ObjectName oname = (ObjectName)arr[k];
			mb = server.getMBeanInfo(oname);
			log.debug("ObjectName: "+oname);
			log.debug("MBeanInfo: "+mb+"\n");
		}
		
		long endTime = System.currentTimeMillis();
		System.out.println("Time taken: "+(endTime - startTime));
		
	}
	
	/**
	 * Get used memory so far. This method will cause garbage collection
	 * 4 times, waiting
	 * 100 milliseconds after each garbage collection and finalization run.
	 *
	 * @return long representing used memory in bytes
	 */
	protected static long getUsedMemory() {
	    // The gc() call before each reading lets garbage settle, so each of the two readings costs
	    // about 400 ms of sleeping.
	    gc();
	    long totalMemory = Runtime.getRuntime().totalMemory();
	    gc();
	    long freeMemory = Runtime.getRuntime().freeMemory();
	    long usedMemory = totalMemory - freeMemory;
	    return usedMemory;
	}

	private static void gc() {
	    try {
		System.gc();
		Thread.currentThread().sleep(100);
		System.runFinalization();
		Thread.currentThread().sleep(100);
		System.gc();
		Thread.currentThread().sleep(100);
		System.runFinalization();
		Thread.currentThread().sleep(100);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	
    static
    {
		// Logging variable.
		try
	 	{
			// If the logger cannot be created, log stays null and the first log call in this class
			// throws NullPointerException.
			log = LogFactory.getInstance("WL-CLIENT","wlclient.log");

	 	}
	 	catch (InstantiationException ie)
	 	{
			ie.printStackTrace(); 
	 	}	
    }

	
	
	static Class classForName (String className) 
	{
	    try {
	        return Class.forName (className);
	    }
	    catch (ClassNotFoundException ex) {
	        // A missing core class is a broken runtime, so it is thrown as an Error rather than a
	        // checked exception.
	        throw new NoClassDefFoundError(ex.getMessage());
        }
    }	
	static Class stringClass, objectClass;
}
