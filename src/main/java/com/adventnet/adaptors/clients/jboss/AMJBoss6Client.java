/*
 * Connects to a JBoss server over a standard JMX remote connector and exposes the connection
 * through the inherited server field, wrapped in a ProxyMBeanServerConnection. connect reads the
 * libraries, JNDI properties and version key from the adaptor-info map and picks a JarLoader. It
 * then calls connectToAgent with a remoting-jmx URL for "JBOSS_HTTP7" or an RMI registry URL for
 * any other version. connectToAgent swaps the thread's context class loader to the jar loader for
 * the connect and then restores the main loader, so connect must save that loader first. Failures
 * become JBossConnectException with short message keys, and disconnect closes the connector and
 * clears both jmxcon and server.
 */
package com.adventnet.adaptors.clients.jboss;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServerConnection;
import com.adventnet.appmanager.util.JarLoaderUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.ServerException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AMJBoss6Client extends JBossRmiClient implements Serializable
{
    private static Log log = LogFactory.getLog("DataCollection");   
    private String username = null;
    private String password = null;
    private String version =null;
    /**
     * Connector opened by connectToAgent and kept so disconnect can close it; it is null before a
     * successful connect and after disconnect.
     */
    private JMXConnector jmxcon;

    public void connect(String host, int port, Object adaptorInfo) throws JBossConnectException
    {		
        // Saved before anything else because the finally block in connectToAgent restores this
        // loader; without it the thread would be left with the wrong context class loader.
        setMainClassLoader(Thread.currentThread().getContextClassLoader());
        this.host = host;
        this.port = port;
        this.adaptorInfo = adaptorInfo;
	try {
            // When adaptorInfo is not a Map, no loader or credentials are set here and version
            // keeps its earlier value. A null version makes the check below throw, and the catch
            // wraps that as a JBossConnectException.
            if(adaptorInfo instanceof Map){
                Map map = (Map)adaptorInfo;
                Vector dir = (Vector)map.get("JBossLibraries");
                jndiprops = (Map)map.get("JndiProperties");
                version = (String)map.get("JBossVersion");
                // The four 4.x HTTP keys, "JBOSS_HTTP60" and "JBOSS_HTTP7" each get a loader from
                // JarLoaderUtil keyed by the version string. Any other version builds a new
                // JarLoader over the "JBossLibraries" vector, and all comparisons ignore case.
                if(version.equalsIgnoreCase("JBOSS_HTTP402") || version.equalsIgnoreCase("JBOSS_HTTP401") || version.equalsIgnoreCase("JBOSS_HTTP40") || version.equalsIgnoreCase("JBOSS_HTTP")){
                    jarLoader = JarLoaderUtil.getJarLoader(version);
                }else if(version.equalsIgnoreCase("JBOSS_HTTP60")){
                    jarLoader = JarLoaderUtil.getJarLoader(version);
                }else if(version.equalsIgnoreCase("JBOSS_HTTP7")){
                    jarLoader = JarLoaderUtil.getJarLoader(version);
                } else{
                    jarLoader = new JarLoader(dir);
                }
                // Credentials come from the JNDI properties map, so that entry must be present.
                // connectToAgent sends them only when both are non-null.
                username = (String)jndiprops.get("java.naming.security.principal");
                password = (String)jndiprops.get("java.naming.security.credentials");
            }
            if(version.equalsIgnoreCase("JBOSS_HTTP7")){
		connectToAgent("service:jmx:remoting-jmx://"+host+":"+port);
            }
            else{
                connectToAgent("service:jmx:rmi:///jndi/rmi://"+host+":"+port+"/jmxrmi");
            }            
	}
	catch (Exception e)
	{   
            e.printStackTrace();

            StartUtil.printStr("Exception While connecting to the JBoss server6 http://"+host+":"+port
                    +" due to error :"+e.getMessage()+" ex:"+e+ " Cause:"+e.getCause());
            log.info("Exception While connecting to JBOss", e);
            // For an InvocationTargetException, its target decides the message key the
            // JBossConnectException carries, and for naming errors so does the NamingException's
            // root cause.
            if(e instanceof InvocationTargetException){
                Throwable targetEx = ((InvocationTargetException)e).getTargetException();
                if(targetEx instanceof NamingException ){
                    NamingException ne = (NamingException)targetEx;
                    Throwable rootcause = ne.getRootCause();
                    // A ServerException root cause means the server answered. A ConnectException
                    // beneath it becomes "jndi not bound", any other nested cause is passed
                    // through, and with no cause the ServerException itself is wrapped.
                    if(rootcause != null && rootcause instanceof ServerException){
                        ServerException se = (ServerException)rootcause;
                        se.printStackTrace();
                        Throwable cause = se.getCause();
                        if(cause != null){
                            log.info("JBossbind exception");
                            if(cause instanceof ConnectException){
                                throw new JBossConnectException(new Exception("jndi not bound"));

                            }else{
                                throw new JBossConnectException(cause);
                            }
                        }else{
                            throw new JBossConnectException(se);
                        }
                    }else if(rootcause instanceof ConnectException){
                        log.info("naming.connectexception");
                        // A timed-out connection is reported as "HostUnavailable" without probing
                        // the port.
                        if(rootcause.toString().indexOf("Connection timed out") != -1){
                            throw new JBossConnectException(new Exception("HostUnavailable"));
                        }
                        // probe the port to tell a stopped service from a missing MBeanServer
                        try{
                            Socket socket = new Socket(host,port);
                        }catch(Exception ioex){
                            throw new JBossConnectException(new Exception("service not running"));
                        }

                        throw new JBossConnectException(new Exception("Unable to get MBeanServer"));
                    }else if(rootcause instanceof NoRouteToHostException || rootcause instanceof UnknownHostException){
                        log.info("no route to host ");
                        throw new JBossConnectException(new Exception("HostUnavailable"));
                    }else if(rootcause instanceof FileNotFoundException){
                        log.info("http-invoker.sar is not deployed in the server");
                        throw new JBossConnectException(new Exception("http-invoker.sar not deployed"));
                    }else if(rootcause == null){
                        log.info("namingexception");
                        throw new JBossConnectException(ne);
                    }else{
                        throw new JBossConnectException(rootcause);
                    }
                }else{
                    // Other targets are wrapped unchanged; the ConnectException case only adds a
                    // log line.
                    if(targetEx instanceof ConnectException){
                        log.info("connectexception");
                    }
                    throw new JBossConnectException(targetEx);
                }
            }else{
                // Exceptions not raised through reflection are wrapped as they are, such as
                // connector IOExceptions or a NullPointerException from a missing map entry.
                e.printStackTrace();
                throw new JBossConnectException(e);
            }
        }
    }

    /**
     * Opens a JMX connector for serverURL with the jar loader as context class loader, so
     * connector and protocol classes resolve from the JBoss libraries. It stores a proxy over the
     * connector's MBeanServerConnection in server. The finally block restores the main loader
     * whether or not the connect succeeds, and the exception is rethrown to connect for mapping.
     */
    protected void connectToAgent(String serverURL) throws Exception 
    { 
	try
	{    
		Thread.currentThread().setContextClassLoader(jarLoader);	
		HashMap env = new HashMap();
		env.put("java.naming.factory.initial","com.sun.jndi.rmi.registry.RegistryContextFactory");
		// Credentials go as a two-element String array, username then password, under the standard
		// jmx.remote.credentials key, and only when both are set.
		if(username != null && password != null){
			String[] credentials = new String[] { username, password };
			env.put("jmx.remote.credentials", credentials);
		}
		JMXServiceURL url = new JMXServiceURL(serverURL);
		jmxcon = JMXConnectorFactory.connect(url, env);
		server = new ProxyMBeanServerConnection(jmxcon.getMBeanServerConnection());
	} 
	catch(Exception ee)
	{
		throw ee;
	}
	finally
	{
		Thread.currentThread().setContextClassLoader(getMainClassLoader());    
	}
    }
    
    /**
     * Returns early when no connector is held, so a second call does nothing. A failure in close
     * is only printed, and the fields are still cleared.
     */
    public void disconnect()
	{
		try
		{
			StartUtil.printStr("Disconnecting the jboss6 client :"+jmxcon);
			if (jmxcon == null)
			{
				return;
			}
			try
			{
				jmxcon.close();
			}
			catch(Exception jx)
			{
				StartUtil.printStr("Error while disconnecting the jboss6 jmx connector :"+jx);
			}
			// Cleared even when close failed, so later callers see no connection.
			jmxcon = null;
			server = null;
		}
		catch (Exception e)
		{
			StartUtil.printStr("Error while disconnecting the jboss6 client :"+e);
		}  
	}
}
