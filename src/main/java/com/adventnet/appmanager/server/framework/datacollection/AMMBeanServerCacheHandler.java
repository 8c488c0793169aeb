/*
 * Keeps one process-wide cache of JMX Client objects, keyed by resource name. lookUp builds a
 * client through AMJMXConnectorFactory and stores it under the "resourceName" property, so it must
 * run before the other methods look that key up. getMBeanServerForResource hands the cached client
 * out as an MBeanServer. deployMBeans uses the client to install agent MBeans through an MLet, and
 * canDeployMLet probes whether that is allowed. removeMBeanReference drops the entry and
 * disconnects the client.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;

/**
 * Caches MBean server connections per resource name.
 */

public class AMMBeanServerCacheHandler {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static AMMBeanServerCacheHandler instance=null;
    /**
     * Maps resource name to Client; a Hashtable rejects null keys, so lookUp with no
     * "resourceName" property throws NullPointerException from put.
     */
    private Hashtable MBeanServerReferenceCache=null;

    private AMMBeanServerCacheHandler() {
	MBeanServerReferenceCache=new Hashtable();
    }
    public static AMMBeanServerCacheHandler getInstance() {
	if(instance==null)
	  instance=new AMMBeanServerCacheHandler();
	return instance;
    }

    public void lookUp(String clientType,Properties props) throws Exception{
	System.out.println("inside ammbeancachehandler lookup");	    
        Client mbeanServer=AMJMXConnectorFactory.getClient(clientType,props);
        // A null client leaves any earlier entry for the resource untouched, while a non-null one
        // replaces it.
        if(mbeanServer != null) {
    	    MBeanServerReferenceCache.put(props.get("resourceName"),mbeanServer);
         	System.out.println(mbeanServer+"resourcename"+props.get("resourceName"));
        }
    }

    /**
     * Returns null when nothing is cached for the resource; else the cached Client seen as an
     * MBeanServer (the result is also a Client): each call is handed on to the Client's method of
     * the same name and parameters, and one the Client lacks is unsupported.
     */
    public MBeanServer getMBeanServerForResource(String resource) {
	Client client = (Client)MBeanServerReferenceCache.get(resource);
	if(client == null) return null;
	return (MBeanServer)Proxy.newProxyInstance(Client.class.getClassLoader(), new Class[] {MBeanServer.class, Client.class}, (proxy, method, args) -> {
	    try {
		// Object methods such as toString run on the client itself; any other method is looked up
		// on Client by name and parameter types, so an MBeanServer call works only if Client
		// declares the same signature.
		Method target = method.getDeclaringClass() == Object.class ? method : Client.class.getMethod(method.getName(), method.getParameterTypes());
		return target.invoke(client, args);
	    } catch(NoSuchMethodException e) {
		throw new UnsupportedOperationException(method.getName());
	    } catch(InvocationTargetException e) {
		// Rethrows the client's own exception rather than the reflection wrapper, so callers see
		// what the client threw.
		throw e.getCause();
	    }
	});
    }
    
    public void removeMBeanReference(String resource) {
    	// With no connection properties no agent MBeans are unregistered; the client is only
    	// removed and disconnected.
    	removeMBeanReference(resource, null);
    }
    
    public void removeMBeanReference(String resource, Properties conProps) {
    	try {
    		if(SecurityUtil.isValid(resource)) {
        		// The entry leaves the cache before any remote call, so it is gone even if
        		// unregistering or disconnecting fails.
        		Client deleteClient = (Client) MBeanServerReferenceCache.remove(resource);
        		if(SecurityUtil.isValid(deleteClient)) {
        			try {
        				if(SecurityUtil.isValid(conProps)) {
        					String version = conProps.getProperty("version");
        				
        					// Only versions that Constants treats as agent-based get the deployer
        					// MLet and the data-collection MBean unregistered.
        					if(SecurityUtil.isValid(version) && Constants.isAgentBasedVersion(version)) {
        						deleteClient.unregisterMBean(new ObjectName("AdventNet_Agent:Type=MLet,Name=MBeanDeployer"));
        						deleteClient.unregisterMBean(new ObjectName("AdventNet_Agent:Name=WLSDCMBean"));
        					}
        				}
					} 
        			catch (Exception e) {
        				e.printStackTrace();
					AMLog.debug("AMMbeanServerCacheHandler :: removeMBeanReference() :: Exception occured while trying to unregister the MBean agent in Weblogic monitor");
        			}
        			// Runs even when unregistering failed, because that failure is caught just
        			// above; a failure here reaches the outer catch.
        			deleteClient.disconnect();
        		}
        	}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		AMLog.debug("AMMbeanServerCacheHandler :: removeMBeanReference() :: Exception occured while trying remove the MBean reference");
		}
    }

    /**
     * Needs the client cached under props "resourceName" by lookUp; a missing entry gives a
     * NullPointerException at the first query.
     */
    public void deployMBeans(Properties props) throws Exception {
	Client server=(Client)MBeanServerReferenceCache.get(props.get("resourceName"));
	String clientType = props.getProperty("clientType");
	System.out.println("clientType===>" + clientType);	
	// This lookup uses the same key as the one above, so server is unchanged and the branch only
	// adds a log line.
	if(clientType != null && (clientType.equals("WLS_12_0") || clientType.equals("WLS_10_0") || clientType.equals("WLS_9_0"))){
		StartUtil.printStr("for wls 9,10,12");
		server=(Client)MBeanServerReferenceCache.get(props.get("resourceName"));
	}	
	ObjectName name=new ObjectName("AdventNet_Agent:Type=MLet,Name=MBeanDeployer");

	// The result is discarded; a broken connection throws here before anything is created on the
	// server.
	server.queryNames(null, null);
	ObjectInstance objins=null;
	
	Set<ObjectInstance> mbeanRef=server.queryMBeans(new ObjectName("AdventNet_Agent:Name=WLSDCMBean"), null);  
	String mletUrl=props.getProperty("mletUrl");
	// Once the first test holds, the second only asks for a non-empty set, so this branch runs
	// when the data-collection MBean is already registered and nothing new is deployed.
	if(SecurityUtil.isValid(mbeanRef) && (!SecurityUtil.isValid(mbeanRef) || !mbeanRef.isEmpty())) {
	    try {
		// Version 2 is accepted as is. Any other version, or a failed read, is accepted only if
		// canDeployMLet succeeds. For example, version 1 with a failing probe throws, the catch
		// probes again, and "Agent mismatch" is thrown.
		int temp=(Integer)server.getAttribute(new ObjectName("AdventNet_Agent:Name=WLSDCMBean"),"AgentVersion");
		if(temp != 2 && !canDeployMLet(server)) {
		    throw new Exception("Agent mismatch");
		}
	    }catch(Exception e) {
		if(!canDeployMLet(server)) {
		    throw new Exception("Agent mismatch"); 
		}
	    }
	}else{
	    try{
		// The MLet is created only when no MBean is registered under the deployer name, so an
		// existing one is reused.
		mbeanRef = server.queryMBeans(name,null); 
		if(SecurityUtil.isValid(mbeanRef) && mbeanRef.isEmpty()) {
		    objins=server.createMBean("javax.management.loading.MLet",name);
		    if(!SecurityUtil.isValid(objins)) {
			throw new Exception("Deploying the MLet Failed");
		    }
		}
	    }catch(Exception exc) {
		exc.printStackTrace();
		throw exc;
	    }
	    System.out.println("Datacollection : AMMBeanServerCacheHandler mletUrl " +  mletUrl);
	    // MLet returns one ObjectInstance per MBean loaded from the URL and a Throwable per
	    // failure.
	    Set set = (Set)server.invoke(name,"getMBeansFromURL",new Object[] { mletUrl }, new String[] {"java.lang.String"});
	    Iterator ite=set.iterator();
	    while(ite.hasNext()) {
		Object tempobj=ite.next();
		// A null or RuntimeErrorException entry aborts the deployment, while other Throwables are
		// only logged and the loop goes on.
		if(tempobj==null) {
		    throw new Exception("GetMBeansFromURL Failed");
		}
		if(tempobj instanceof RuntimeErrorException) {
		    throw new Exception("GetMBeansFromURL Failed");
		}
		if(tempobj instanceof ObjectInstance) {
		    ObjectInstance inst=(ObjectInstance)tempobj;
		    inst.getClassName();
		    inst.getObjectName();
		}else {
		    AMLog.fatal("The object returned by the getMBeansFromURL method is"+tempobj.getClass());
		    if(tempobj instanceof ReflectionException) {
			ReflectionException ref=(ReflectionException)tempobj;
			Exception e=ref.getTargetException();
			e.printStackTrace();
			AMLog.fatal("Datacollection : Reflection exception" ,ref);
		    }else if(tempobj instanceof Throwable) {
			Throwable th=(Throwable)tempobj;
			AMLog.fatal("Datacollection : Some exception",th);
		    }
		}
	    }
	}
    }
    
    /**
     * Returns true if the MLet already exists, or if one can be created and is at once
     * unregistered again. It returns false on failure or any exception, so no MLet created by the
     * probe is left behind.
     */
    public static boolean canDeployMLet(Client server) {
    	Set<ObjectInstance> mbeanRef = null;
    	try {
    		ObjectName mletObjectName = new ObjectName("AdventNet_Agent:Type=MLet,Name=MBeanDeployer");
    		ObjectInstance mletObjectInstance = null;
    		mbeanRef = server.queryMBeans(mletObjectName,null);
    		
    		if(SecurityUtil.isValid(mbeanRef) && !mbeanRef.isEmpty()) {
			    return true;
			}
    		mletObjectInstance = server.createMBean("javax.management.loading.MLet", mletObjectName);
    		if(SecurityUtil.isValid(mletObjectInstance)) {
    			server.unregisterMBean(mletObjectName);
    			return true;
    		}
    		AMLog.debug("AMMBeanServerCacheHandler :: canDeployMLet() :: Deploying the MLet is not allowed/Failed due to certain reasons. Kindly refer to the Weblogic logs for more info on the same");
    		return false;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		AMLog.debug("AMMBeanServerCacheHandler :: canDeployMLet() :: Exception occured while checking if deploying MLet is allowed in a Weblogic Server or not :: Error message - " + e.getMessage());
    		return false;
		}
    	
    }
}
