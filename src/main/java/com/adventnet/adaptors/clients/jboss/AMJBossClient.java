/*
 * Connects to older JBoss servers by looking up the RMI adaptor in JNDI through classes loaded
 * from a JarLoader, and exposes it through the inherited server field wrapped in a
 * ProxyMBeanServer. connect reads the libraries, JNDI properties and version from the adaptor-info
 * map, chooses the loader, then calls connectToAgent. connectToAgent runs with the jar loader as
 * the thread's context class loader and sets JBoss security credentials reflectively when both are
 * present. It then builds an InitialContext from jndiprops, looks up "jmx/rmi/RMIAdaptor", and
 * restores the main loader that connect saved. Failures are mapped to JBossConnectException
 * message keys, and disconnect closes the stored InitialContext.
 */
package com.adventnet.adaptors.clients.jboss;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServer;
import com.adventnet.appmanager.util.JarLoaderUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.ServerException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Class is responsible for Connecting to a JBOSS Application Server and Providing a MBeanServerConnection object.
 */
public class AMJBossClient extends JBossRmiClient implements Serializable
{
    private static Log log = LogFactory.getLog("DataCollection");  
    private String username = null;
    private String password = null;
    private String version =null;
    /**
     * InitialContext class loaded through jarLoader, kept with its instance below so disconnect
     * can call close reflectively. Both stay null until connectToAgent creates a context.
     */
    private Class initialContextClassJB;
    private Object initialContextJB;
    
    public void connect(String host, int port, Object adaptorInfo) throws JBossConnectException
    {	
        // Must run first because connectToAgent's finally block restores this loader.
        setMainClassLoader(Thread.currentThread().getContextClassLoader());
        this.host = host;
        this.port = port;
        this.adaptorInfo = adaptorInfo;
		try {
            // A non-Map adaptorInfo only prints a message. Loader, properties and credentials keep
            // their earlier values, and connectToAgent still runs.
            if(adaptorInfo instanceof Map){
                Map map = (Map)adaptorInfo;
                Vector dir = (Vector)map.get("JBossLibraries");
                jndiprops = (Map)map.get("JndiProperties");
                version = (String)map.get("JBossVersion");
                System.out.println("version==="+version);
                // Only the four 4.x HTTP keys get a loader from JarLoaderUtil, matched without
                // regard to case. Every other version, including the 6 and 7 keys, builds a
                // JarLoader over the "JBossLibraries" vector.
                if(version.equalsIgnoreCase("JBOSS_HTTP402") || version.equalsIgnoreCase("JBOSS_HTTP401") || version.equalsIgnoreCase("JBOSS_HTTP40") || version.equalsIgnoreCase("JBOSS_HTTP")){
                    jarLoader = JarLoaderUtil.getJarLoader(version);
                }else{
                    jarLoader = new JarLoader(dir);
                }
                // jndiprops must be present here; a missing entry throws NullPointerException,
                // which the catch wraps unchanged.
                username = (String)jndiprops.get("java.naming.security.principal");
                password = (String)jndiprops.get("java.naming.security.credentials");
            }else{
                System.out.println("AdaptorInfo should be a Map object ");
            }
            connectToAgent("jmx:"+host+":rmi");
		}
		catch (Exception e)
		{   
            e.printStackTrace();

            StartUtil.printStr("Exception While connecting to the JBoss server http://"+host+":"+port
                    +" due to error :"+e.getMessage()+" ex:"+e+ " Cause:"+e.getCause());
            log.info("Exception While connecting to JBOss", e);
            // connectToAgent makes its calls reflectively, so errors from the lookup arrive as
            // InvocationTargetException. The NamingException's root cause then selects the message
            // key.
            if(e instanceof InvocationTargetException){
                Throwable targetEx = ((InvocationTargetException)e).getTargetException();
                if(targetEx instanceof NamingException ){
                    NamingException ne = (NamingException)targetEx;
                    Throwable rootcause = ne.getRootCause();
                    // A ServerException with a nested ConnectException becomes "jndi not bound".
                    // Any other nested cause is passed through, and with no cause the
                    // ServerException itself is wrapped.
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
                        // A timed-out connection becomes "HostUnavailable" before the port probe.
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
                    }else if(rootcause instanceof SSLHandshakeException) {
						log.info("ssl handshake failed");
						throw new JBossConnectException(new Exception("jboss.sslhandshake.failed"));
					}else if(rootcause == null){
                        log.info("namingexception");
                        throw new JBossConnectException(ne);
                    }else{
                        throw new JBossConnectException(rootcause);
                    }
                }else{
                    if(targetEx instanceof ConnectException){
                        log.info("connectexception");
                    }
                    throw new JBossConnectException(targetEx);
                }
            }else{
                // Failures outside reflection are wrapped unchanged, for example a
                // NullPointerException from missing map entries.
                throw new JBossConnectException(e);
            }
		}
    }
    /**
     * Uses jarLoader as context class loader for the whole lookup and restores the main loader in
     * finally, even on failure. Exceptions are rethrown unchanged, so reflective failures reach
     * connect as InvocationTargetException for mapping.
     */
    protected void connectToAgent(String lookupString) throws Exception 
	{         
        try
		{    
			Thread.currentThread().setContextClassLoader(jarLoader);	
			if(this.username != null && this.password != null){
				try{ 
					// Security classes are loaded through jarLoader. The password is set as the
					// credential and a SimplePrincipal built from the username as the principal.
					Class securityAssociation = jarLoader.loadClass("org.jboss.security.SecurityAssociation");
					Method setCredential = securityAssociation.getMethod("setCredential",Object.class);
					setCredential.invoke(null,this.password );
					Class simpleprincipal = jarLoader.loadClass("org.jboss.security.SimplePrincipal");
					Method setPrincipal  = securityAssociation.getMethod("setPrincipal",Principal.class);
					Constructor newsimpleprincipal = simpleprincipal.getConstructor(String.class);
					// setPrincipal takes one Principal, so this Principal[] serves as the
					// reflective argument array holding a single SimplePrincipal.
					setPrincipal.invoke(null,new Principal[]{(Principal)newsimpleprincipal.newInstance(this.username)});
				}catch(Throwable t){
					t.printStackTrace();
				}
			}
			
			// InitialContext is loaded through jarLoader and called reflectively, so naming
			// failures surface as InvocationTargetException.
			initialContextClassJB = jarLoader.loadClass("javax.naming.InitialContext");
			Constructor constructor = initialContextClassJB.getConstructor(Hashtable.class);
			// jndiprops is passed to the Hashtable constructor, so at runtime it must be a
			// Hashtable; any other Map makes newInstance throw IllegalArgumentException.
			initialContextJB = constructor.newInstance(new Object[]{this.jndiprops});
			Method meth = initialContextClassJB.getMethod("lookup",String.class);
			Object rmiAdaptor = meth.invoke(initialContextJB,new Object[]{"jmx/rmi/RMIAdaptor"});
			this.server = new ProxyMBeanServer(rmiAdaptor); 
            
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
    * Returns early unless a context was created. close is invoked reflectively, and server is
    * cleared only after close succeeds. Any error is printed rather than thrown.
    */
   public void disconnect()
	{
		try
		{
			StartUtil.printStr("Disconnecting the jboss client :"+this.server);
			if (this.initialContextClassJB == null || this.initialContextJB == null)
			{
				return;
			}
            Method meth = this.initialContextClassJB.getMethod("close",null);
			meth.invoke(initialContextJB,null);
			this.server = null;
		}
		catch (Exception e)
		{
			StartUtil.printStr("Error while disconnecting the jboss client :"+e);
		}  
	}
}
