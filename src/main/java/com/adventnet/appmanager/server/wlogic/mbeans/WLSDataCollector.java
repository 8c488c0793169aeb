/*
 * Collects monitoring data from a WebLogic server's JMX MBeans and returns it as Properties, lists
 * and ApplnData result objects. The constructor finds the local MBeanServer and MBeanHome through
 * JNDI. Most queries then go through those two fields, and a lookup failure is only logged,
 * leaving the field null. Listing methods such as getEJBApps, getWebApps and getJDBCPools report
 * object names. The per-collection methods take a config whose "param" entry maps ids to object
 * name strings and whose "collectionTime" entry stamps each result. Platform java.lang MBeans feed
 * the garbage-collection and memory-pool methods, and reflection reaches process, adapter and
 * message broker MBeans whose types are not compiled in.
 */
package com.adventnet.appmanager.server.wlogic.mbeans;

import com.adventnet.appmanager.server.wlogic.data.EJBCacheData;
import com.adventnet.appmanager.server.wlogic.data.EJBPoolData;
import com.adventnet.appmanager.server.wlogic.data.EJBTxData;
import com.adventnet.appmanager.server.wlogic.data.WLSClusterData;
import com.adventnet.appmanager.server.wlogic.data.WLSGCData;
import com.adventnet.appmanager.server.wlogic.data.WLSGCImpact;
import com.adventnet.appmanager.server.wlogic.data.WLSJDBCData;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.server.wlogic.data.WLSMemPoolData;
import com.adventnet.appmanager.server.wlogic.data.WLSServletData;
import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;
import com.adventnet.appmanager.server.wlogic.data.WLSWebAppData;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;
import javax.naming.InitialContext;

import weblogic.management.MBeanHome;
import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public class WLSDataCollector implements WLSDataCollectorMBean
{
    /**
     * The MBean server that all attribute reads and name searches go through; it stays null if
     * every lookup in the constructor failed.
     */
    MBeanServer server = null;
    /**
     * Local MBeanHome, searched directly with getMBeansByType by the business process, adapter and
     * message broker methods rather than through server.
     */
    MBeanHome home = null;
    static String version = null;
    Logger logger = null;
    /**
     * Returned unchanged by getAgentVersion.
     */
    static final int AGENT_VERSION = 2;
    

    /**
     * Text forms of health codes mapped to their names, filled once in the constructor.
     */
    Map healthStateMap = null;
    
    /**
     * Resolves the MBeanHome bound under weblogic.management.home.localhome and asks it for its
     * MBeanServer. While server is still null it then falls back to the java:comp/jmx/runtime and
     * java:comp/env/jmx/runtime JNDI names. Any naming or cast failure jumps straight to the
     * catch, so the remaining fallbacks are skipped and the failure is only logged at INFO.
     */
    public WLSDataCollector()
    {        
        
        
        try
        {
            // Codes are stored as string keys, so a code is looked up by its text form; for
            // example "4" gives HEALTH_OVERLOADED. One reason text maps to LOW_MEMORY_REASON as
            // well.
            healthStateMap = new HashMap();
            healthStateMap.put("2", "HEALTH_CRITICAL");
            healthStateMap.put("3", "HEALTH_FAILED");
            healthStateMap.put("0", "HEALTH_OK");
            healthStateMap.put("4", "HEALTH_OVERLOADED");
            healthStateMap.put("1", "HEALTH_WARN");
            healthStateMap.put("server is low on memory", "LOW_MEMORY_REASON");
            
            
            if(logger == null) {
                logger = Logger.getLogger(WLSDataCollector.class.getName());
            }
            
            // home has to be set here even when server ends up coming from another name, because
            // several collection methods use home directly.
            InitialContext context = new InitialContext();
            home = (MBeanHome) context.lookup("weblogic.management.home.localhome");
            server = home.getMBeanServer();
            // A home whose getMBeanServer returns null starts the fallbacks below in order, and
            // each later step runs only while server is still null.
            if( server == null ){
                // The bound object is used only if it is itself an MBeanServer; otherwise the
                // later lookups are tried.
                Object bound = context.lookup("weblogic.management.home.localhome");
                if(bound instanceof MBeanServer){
                    server = (MBeanServer) bound;
                }
            }
            if(server == null)
            {
                  // The java:comp names are tried only after both home-based attempts yield
                  // nothing. A JNDI lookup of an unbound name throws rather than returning null,
                  // so the env variant is reached only when this lookup returns a null object.
                  server = (MBeanServer) context.lookup("java:comp/jmx/runtime");
            }
            if(server == null)
            {
                  server = (MBeanServer) context.lookup("java:comp/env/jmx/runtime");
            }
            
        }
        catch ( Exception exception)
        {

            if(logger != null){
                logger.log(Level.INFO, "WLSDataCollector :: Error while getting server reference : "+exception.getMessage());
            }
        }
    }
    
    
    /**
     * Builds a two-element list. The first element holds one entry per cluster, each a list that
     * starts with the cluster's static Properties and is followed by one Properties per running
     * member server. The second element holds Properties for running servers that belong to no
     * cluster. Configured cluster members are matched to ServerRuntime MBeans by name. Any
     * exception is swallowed and the list built so far is returned, so callers can receive zero,
     * one or two elements.
     */
    public ArrayList getAssociatedServerDetails()
    {
        ArrayList toReturn = new ArrayList();
	
        ArrayList clusterdata = new ArrayList();
	ArrayList managedserverdetails = new ArrayList();
                
        try
        {
            InitialContext ct = new InitialContext();
            // A fresh admin home lookup is made on every call; the local home held in the field is
            // not used by this method.
            MBeanHome temphome = (MBeanHome)ct.lookup("weblogic.management.adminhome");
            Set clustermbeans = temphome.getMBeansByType("Cluster");
	    logger.log(Level.INFO,"Number of clusters "+clustermbeans.size());
	    Set servermbeans = temphome.getMBeansByType("ServerRuntime");
	    logger.log(Level.INFO,"Number of servers "+servermbeans.size());

	    // Starts with every running server. Each one matched to a cluster member is removed below,
	    // so what remains afterwards are the servers outside any cluster.
	    ArrayList managedservers = new ArrayList();
	    Iterator iterated = servermbeans.iterator();
	    int i = 0;
	    while(iterated.hasNext())
	    {
		managedservers.add(iterated.next());
		i++;
	    }


	    iterated = clustermbeans.iterator();
	    i = 0;
	    while(iterated.hasNext())
	    {
		ArrayList singleclusterdetails = new ArrayList();
		ClusterMBean cluster = (ClusterMBean)iterated.next();

		String clustername = cluster.getName();

		Properties clusterstaticprops = new Properties();
		clusterstaticprops.setProperty("name", cluster.getName());
		// clustername is reused to hold the cluster address. Null values become empty strings
		// because Properties, being a Hashtable, throws NullPointerException on a null value.
		clustername = cluster.getClusterAddress();
		if(clustername == null)
		{
		    clustername = "";
		}
		clusterstaticprops.setProperty("clusteraddress",clustername);
		String loadalgorithm = cluster.getDefaultLoadAlgorithm();
		if(loadalgorithm == null)
		{
		    loadalgorithm = "";
		}
		clusterstaticprops.setProperty("loadalgorithm",loadalgorithm);
		
		String multicasetaddress = cluster.getMulticastAddress();
		if(multicasetaddress == null)
		{
		    multicasetaddress = "";
		}
		clusterstaticprops.setProperty("multicastaddress",multicasetaddress);
		clusterstaticprops.setProperty("multicastport", String.valueOf(cluster.getMulticastPort()));
		clusterstaticprops.setProperty("multicastbuffersize", String.valueOf(cluster.getMulticastBufferSize()));
		// Configured members with no ServerRuntime MBean of the same name are left out. For
		// example, a cluster of three configured servers with one runtime yields one server entry.
		ServerMBean [] servers = cluster.getServers();
		for(int j = 0;j < servers.length; j++)
		{
		    ServerRuntimeMBean serverruntime = null;
		    String servername = servers[j].getName();
		    serverruntime = getRuntimeMBeanFor(servermbeans, servername);
		    if(serverruntime != null)
		    {
			Properties serverprops = new Properties();
			String version = serverruntime.getWeblogicVersion();
			// The raw version text is reduced to a short tag by substring match, tested in the
			// order 6.1, 7.0, 8.1. For example, a version text containing 8.1 becomes WLS_8_1, and
			// text that matches none of them is stored unchanged. This local version hides the
			// static field of the same name and does not change it.
			if( version.indexOf("6.1") != -1)
			{
			    version = "WLS_6_1";
			}
			else if(version.indexOf("7.0") != -1)
			{
			    version = "WLS_7_0";
			}
			else if(version.indexOf("8.1") != -1)
			{
			    version = "WLS_8_1";
			}
			serverprops.setProperty("version",version);
			serverprops.setProperty("servername", servername);
			serverprops.setProperty("host",serverruntime.getListenAddress());
			serverprops.setProperty("port",String.valueOf(serverruntime.getListenPort()));
			singleclusterdetails.add(serverprops);
			// The runtime object found by getRuntimeMBeanFor comes from the same set that filled
			// managedservers, so remove finds and drops that very entry.
			managedservers.remove(serverruntime);
		    }

		}
		// Cluster properties go in front only when the cluster has configured servers. A cluster
		// with no members therefore contributes an empty list, and one whose members all lack
		// runtimes contributes a list holding only its properties.
		if(servers.length != 0)
		{
		    singleclusterdetails.add(0,clusterstaticprops);
		}
		clusterdata.add(singleclusterdetails);
		i++;
	    }
	    logger.log(Level.INFO, "Cluster data "+clusterdata);
	    toReturn.add(clusterdata);
	    {
		// Applies the same version mapping as for cluster members to each server left unmatched;
		// the result becomes the second element of the returned list.
		int size = managedservers.size();
		for(int i1 = 0;i1 < size;i1++)
		{
		    ServerRuntimeMBean serverruntime = (ServerRuntimeMBean)managedservers.get(i1);
		    Properties serverprops = new Properties();
		    String version = serverruntime.getWeblogicVersion();
		    if( version.indexOf("6.1") != -1)
		    {
			version = "WLS_6_1";
		    }
		    else if(version.indexOf("7.0") != -1)
		    {
			version = "WLS_7_0";
		    }
		    else if(version.indexOf("8.1") != -1)
		    {
			version = "WLS_8_1";
		    }
		    serverprops.setProperty("version",version);
		    serverprops.setProperty("servername", serverruntime.getName());
		    serverprops.setProperty("host",serverruntime.getListenAddress());
		    serverprops.setProperty("port",String.valueOf(serverruntime.getListenPort()));
		    managedserverdetails.add(serverprops);
		}
		logger.log(Level.INFO, "managed server data "+managedserverdetails);
		toReturn.add(managedserverdetails);
	    }
	}
	catch(Exception e)
	{
	}
	// If an exception is thrown before the cluster list is added, an empty list is returned. If it
	// is thrown after that point but before the second add, only the cluster list is present.
	return toReturn;
    }

    /**
     * Linear search for the first ServerRuntime MBean whose name equals serverName exactly. It
     * returns null when none matches, which makes the caller skip that member.
     */
    static ServerRuntimeMBean getRuntimeMBeanFor(Set runmbeans, String serverName)
    {
	Iterator iter = runmbeans.iterator();
	ServerRuntimeMBean runmbean = null;
	while(iter.hasNext())
	{	
	    runmbean  = (ServerRuntimeMBean)iter.next();
	    if (runmbean.getName().equals(serverName))
	    {
		return runmbean;
	    }
	}
	return null;
    }
	
    /**
     * Collects one Properties per EJB runtime MBean, appended in a fixed order: entity, stateless
     * session, stateful session, then message-driven beans. Each type is queried by its own call,
     * so a failure inside one type's query affects only that type's entries.
     */
    public ArrayList getEJBApps()
    {
        ArrayList global = new ArrayList();
        
        long collectionTime = System.currentTimeMillis();
        prepareDataForEJB(global,"ENTITY","EntityEJBRuntime");
        prepareDataForEJB(global,"STATELESS_SESSION","StatelessEJBRuntime");
        prepareDataForEJB(global,"STATEFUL_SESSION","StatefulEJBRuntime");
        prepareDataForEJB(global,"MESSAGE_DRIVEN","MessageDrivenEJBRuntime");        
             
        logger.log(Level.INFO, "EJB's "+global.size());
        return global;
    }
    
    /**
     * Finds every MBean whose Type attribute equals ejbRuntime and records its EJB name, the given
     * type label and its object name. It then follows object-name links upwards: the runtime's
     * Parent names a component MBean, that MBean's EJBComponent names the jar MBean, and the jar's
     * URI and Parent give the jar name and the enclosing application's Name key. Results are
     * appended to global, which the caller owns.
     */
    private void prepareDataForEJB(ArrayList global,String type,String ejbRuntime){
    	try {
        	String[] ejbParam = {"EJBName","Parent"};
        	String[] ejbJarParam = {"EJBComponent"};
        	// With a null name pattern, queryNames checks every registered MBean against the
        	// attribute query. An MBean for which the query cannot be evaluated is simply not
        	// included.
        	QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value(ejbRuntime));
        	Set set = server.queryNames(null,queryExp);
        	ObjectName name = null;
        	
        	for (Iterator iterator = set.iterator();iterator.hasNext();) {
				Properties props = new Properties();
				name = (ObjectName) iterator.next();
				// Attributes are read by position, so this relies on both EJBName and Parent
				// coming back. JMX getAttributes leaves out any attribute it cannot read, which
				// would shift the positions or make the casts fail.
				AttributeList attList = server.getAttributes(name, ejbParam);
				Attribute att = (Attribute) attList.get(0); 
				String ejbName = (String) att.getValue();
				props.setProperty("ejbName", ejbName);
				props.setProperty("ejbType",type);
				
				att = (Attribute) attList.get(1);
				ObjectName ejbComponent = (ObjectName) att.getValue();
				props.setProperty("ObjectName",name.toString());
				
				attList = server.getAttributes(ejbComponent,ejbJarParam);
				att = (Attribute) attList.get(0);
				ObjectName ejbJar = (ObjectName) att.getValue();
				String[] params = {"URI","Parent"};
				// The jar and application lookups have their own try, so an EJB whose links cannot
				// be followed is still reported, only without jarName and earName. An error before
				// this point instead ends the loop through the outer catch, which drops the
				// remaining EJBs of this type.
				try {
					attList = server.getAttributes(ejbJar,params);
					att = (Attribute)attList.get(0);
					String jarName = (String)att.getValue();
					
					att = (Attribute)attList.get(1);
					ObjectName ejbear = (ObjectName)att.getValue();
					String earName = ejbear.getKeyProperty("Name");
				
					props.setProperty("jarName", jarName);  
					props.setProperty("earName", earName);
				}
				catch(Exception exc){
					logger.log(Level.INFO,"Agent Error: prepareDataForEJB ObjectName="+name+"ErrMsg="+exc.getMessage());
				}
				
				global.add(props);
			}
    	}catch(Exception exp){
    		logger.log(Level.INFO,"Agent Error: prepareDataForEJB "+exp.getMessage());
    	}
    }
   
    

    /**
     * Reports each web application component configuration that has a runtime MBean and belongs to
     * a non-internal application. Each entry holds the web app name, the runtime's object name, a
     * list of servlet Properties, and a nested Properties named parent with the application's file
     * name, deployed flag and component count. An error for one web app skips it silently, and the
     * loop goes on with the rest.
     */
    public ArrayList getWebApps()
    {
        ArrayList global = new ArrayList();
        long collectionTime = System.currentTimeMillis();
        try{
        	String[] configParam = {"Name", "WebAppComponentRuntime", "Application"};
	        String[] earParam = {"FullPath", "Deployed", "Components", "InternalApp"};
	        QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("WebAppComponentConfig"));
	        Set set = server.queryNames(null,queryExp);
	        for (Iterator iterator = set.iterator();iterator.hasNext();) {
	            try{
	                Properties props = new Properties();
	                
	                ObjectName name = (ObjectName) iterator.next();
	                AttributeList attList = server.getAttributes(name, configParam);
	                Attribute at = (Attribute) attList.get(0);
	                String webAppName = (String) at.getValue();
	                props.setProperty("webAppName", webAppName);                   
	                
	                at = (Attribute) attList.get(1);
	                String webAppObjectName = "";
	                // When the runtime attribute is null, toString throws. The continue then skips
	                // a configuration that has no runtime MBean.
	                try {
	                 webAppObjectName = ((ObjectName) at.getValue()).toString();
	                } catch (NullPointerException expe) {
	                    continue;
	                }
	                props.setProperty("ObjectName", webAppObjectName);
	                
	                props.put("Servlets", getServletObjectNames(new ObjectName(webAppObjectName)));
	                
	                at = (Attribute) attList.get(2);
	                ObjectName objName = (ObjectName) at.getValue();
	                attList = server.getAttributes(objName, earParam);
	                Properties earProps = new Properties();
	                // Fewer than four values means one of the requested application attributes
	                // could not be read, so the first request name is switched from FullPath to
	                // Name and the read is retried. The switch is made in the shared earParam
	                // array, so it stays in effect for every later web app in the same call.
	                if(attList.size() < 4)
	                {
			    earParam[0] = "Name";
			    attList = server.getAttributes(objName, earParam);
	                }
	                at = (Attribute) attList.get(3);
	                String internalApp = ((Boolean) at.getValue()).toString();
	                // Applications whose InternalApp flag is true add nothing to the result.
	                if(internalApp.equals("false")){
	                    at = (Attribute) attList.get(0);
	                    String earName = (String) at.getValue();
	                    // Keeps only the part after the last platform separator: with / as
	                    // separator, /apps/shop.ear becomes shop.ear. A value with no separator is
	                    // kept whole, because lastIndexOf gives -1 and the substring then starts
	                    // at 0.
	                    earName = earName.substring(earName.lastIndexOf(File.separator)+1);
	                    earProps.setProperty("parentName",earName);
	                    at = (Attribute) attList.get(1);
	                    String status = ((Boolean) at.getValue()).toString();
	                    earProps.setProperty("status",status);
	                    at = (Attribute) attList.get(2);
	                    ObjectName[] components = (ObjectName[]) at.getValue();
	                    earProps.setProperty("components",""+components.length);
	                    
	                    props.put("parent",earProps);
	                    global.add(props);
	                    props = null;
	                }
	            }catch(Exception e){
	            }
	        }
        }catch(Exception exp){
        	logger.log(Level.INFO,"Agent Error: getWebApps "+exp.getMessage());
        }
       
        logger.log(Level.INFO, "webapp's "+global.size());
        return global;
    }
    
    /**
     * Reads the Servlets attribute of a web app runtime, an array of servlet runtime object names,
     * and returns one Properties per servlet with its object name, Name key, context path and
     * servlet name. A null array gives an empty list. A failing servlet is logged and skipped, but
     * a failure while reading the Servlets attribute itself is thrown to the caller.
     */
    final ArrayList getServletObjectNames(ObjectName webapp) throws Exception{
        ArrayList toReturn = new ArrayList();
        String[] webappParam = {"Servlets"};
        String[] servletParam = {"Name"};
        AttributeList attList  = server.getAttributes(webapp, webappParam);                                    
        Attribute at = (Attribute) attList.get(0);
        ObjectName[] dataArray = (ObjectName[])at.getValue();
        
        if(dataArray !=null){        
            int servletLen = dataArray.length;
            
            
            for (int k=0; k<servletLen ; k++){
            	try{            		
	                Properties servletProps = new Properties();
	                ObjectName servletRuntime = dataArray[k];
	                servletProps.put("ObjectName",servletRuntime.toString());
	                servletProps.put("Name",servletRuntime.getKeyProperty("Name"));
			// getServletData builds its lookup key from these same two attributes, in the form
			// :contextPath:servletName.
			String contextroot = (String)server.getAttribute(servletRuntime,"ContextPath");
			String servletname = (String)server.getAttribute(servletRuntime,"ServletName");
			servletProps.put("contextroot",contextroot);
			servletProps.put("servletname",servletname);
			toReturn.add(servletProps);
            	}catch(Exception exc){
            		logger.log(Level.INFO,"Agent Error:getServlet "+exc.getMessage());
            	}
            }
        }
	logger.log(Level.INFO, "servlets's "+toReturn.size());
        return toReturn;
    }
    
    /**
     * Lists every JDBC connection pool runtime MBean, taking the pool name from the Name key of
     * its object name, so no attribute read is made per pool. A pool whose object name has no Name
     * key passes null to Properties.put, which throws, so that pool is logged and skipped.
     */
    public ArrayList getJDBCPools()
    {
        ArrayList global = new ArrayList();
        long collectionTime = System.currentTimeMillis();
        try {        	
                QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JDBCConnectionPoolRuntime"));
        	Set set = server.queryNames(null, queryExp);
        	ObjectName poolObjName = null;
        	String[] param = {"ObjectName"};
        	for (Iterator iterator = set.iterator();iterator.hasNext();) {
        	    try{        	    	
	        	    Properties props = new Properties();        	        
	        	    ObjectName name = (ObjectName) iterator.next();     	    
	        	    poolObjName = name;        	    
        	        String poolName = poolObjName.getKeyProperty("Name");
        	        props.put("poolName", poolName);                
        	        props.put("poolObjectName", poolObjName.toString());                
        	        global.add(props);
        	    }catch(Exception exc){
        	    	logger.log(Level.INFO,"Agent Error:getJDBCPools-Object "+exc.getMessage());
        	    }
        	}
        }catch(Exception exp){
        	logger.log(Level.INFO,"Agent Error:getJDBCPools "+exp.getMessage());
        }
        logger.log(Level.INFO, "JDBC's "+global.size());
        return global;
    }
    
    /**
     * Lists execute queue runtime MBeans in the same shape as getJDBCPools: poolName from the Name
     * key, and poolObjectName as the full object name string. A queue that fails is logged and
     * skipped.
     */
    public ArrayList getThreadPools()
    {
        ArrayList global = new ArrayList();
        long collectionTime = System.currentTimeMillis();
        try {
        	QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("ExecuteQueueRuntime"));
	         	Set set = server.queryNames(null, queryExp);
	         	ObjectName poolObjName = null;
	         	String[] param = {"ObjectName"};
	         	
	         	for (Iterator iterator = set.iterator();iterator.hasNext();) {
	         	    try{        	    	
	         	    Properties props = new Properties();        	        
	         	    ObjectName name = (ObjectName) iterator.next();        	    
	         	    AttributeList attList = server.getAttributes(name, param);
	         	    poolObjName = name;        	    
	         	    String poolName = poolObjName.getKeyProperty("Name");        	    
	         	    props.put("poolName", poolName);        	    
	         	    props.put("poolObjectName", poolObjName.toString());        	    
	         	    global.add(props);        	    
	         	 	}catch(Exception exc){        	    	
	         	 		logger.log(Level.INFO,"Agent Error: getThreadPools-Object "+exc.getMessage());        	    	
	         	 	}
	         	   }
        }catch(Exception exp){
        	logger.log(Level.INFO,"Agent Error: getThreadPools "+exp.getMessage());
        }
        
        logger.log(Level.INFO, "Thread's "+global.size());
        return global;
    }
	
    
     /**
      * For each id-to-object-name entry in config's param, reads the open-session counts and
      * servlet array of that web app runtime. It returns one WLSWebAppData per readable MBean,
      * with the id under WebAppId. config must hold collectionTime as a decimal long, and parsing
      * happens before the try, so a missing or malformed value is thrown to the caller.
      */
     public Vector getWebAppData(Properties config){
        
        Properties objectNames = (Properties) config.get("param");
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        
        long _time = System.currentTimeMillis();
        String[] param = {"OpenSessionsCurrentCount", "OpenSessionsHighCount", "SessionsOpenedTotalCount","Servlets"};
        Vector global = new Vector();
             
        try{
            String objID =null;
            String objName = null;
            ObjectName name = null;
            Properties props = null;
            ApplnData resultObject = null;
            AttributeList attList = null;
            Attribute at = null;
            Object data = null;
            Enumeration enumer = objectNames.keys();
            while (enumer.hasMoreElements()){
          
                objID =(String) enumer.nextElement() ;
                objName = objectNames.getProperty(objID);
                name = new ObjectName(objName);
                attList = null;
                // An MBean that no longer exists is skipped. Any other error, including a
                // malformed object name, ends the whole loop and returns what was collected so
                // far.
                try{
                   attList  = server.getAttributes(name, param);                 
                } catch (InstanceNotFoundException ie) {                     
                   continue;
                }
                resultObject = new WLSWebAppData();
                resultObject.setCollectionTime(collectionTime);
                props = new Properties();
                props.setProperty("WebAppId", objID);
                at = null;
                Object[] dataArray = null ;
                
                int len = attList.size();
                // Values are keyed by the name returned with each attribute, so a missing one
                // shifts nothing.
                for(int i=0; i<len; i++){
                    at = (Attribute) attList.get(i);	
                    data = null;
                    dataArray = null;
                    if (at != null){
                        // the Servlets attribute holds the servlets; only their count is reported
                        if("Servlets".equals(at.getName())){                        
	                        dataArray = (Object[])at.getValue();
	                        if(dataArray !=null){
                                	int servletLen = dataArray.length;
                                	props.put(at.getName(),String.valueOf(servletLen));
	                        }
                        }else{
                            data = at.getValue();
                            // Null attribute values are left out rather than stored, since
                            // Properties cannot hold null.
                            if (data != null){
                                props.put(at.getName(), data.toString());
                            }
                        }
                    } 
                }
                resultObject.setProperties(props);
                global.add(resultObject);
                props =null;
            }
        } catch (Exception e){                          
            
        }
        return global;
    }
    
    
    /**
     * Matches every ServletRuntime MBean in any domain against the config's param entries, which
     * have the form id = :contextPath:servletName. After inverseProps the map goes from that text
     * back to the id, so each runtime is found with one lookup, and runtimes with no entry are
     * ignored. The caller's param Properties is changed in place. Any error ends the scan and
     * returns what was gathered.
     */
    public Vector getServletData(Properties config){
        
        Properties objectNames = (Properties) config.get("param");
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
    
        Vector global = new Vector();
	inverseProps(objectNames);             
        String[] param = {"ServletName", "InvocationTotalCount", "ExecutionTimeTotal", "ExecutionTimeHigh" ,"ExecutionTimeLow", "ExecutionTimeAverage","URL"};
        String objID = null;

	try{
	    // The pattern matches MBeans with Type=ServletRuntime in every domain, whatever other keys
	    // their names carry.
	    Set s =   server.queryMBeans( new ObjectName("*:Type=ServletRuntime,*"),null );
	    Iterator it = s.iterator();
	    while(it.hasNext())
	    {
		ObjectInstance o = (ObjectInstance)it.next();
		ObjectName name = o.getObjectName();
		String servletname = (String)server.getAttribute(o.getObjectName(),"ServletName");
		String contextpath = (String)server.getAttribute(o.getObjectName(),"ContextPath");
		// Example: a servlet named Cart in context /shop gives the key :/shop:Cart, and a param
		// entry 7 = :/shop:Cart makes the result carry id 7.
		objID = objectNames.getProperty(":"+contextpath+":"+servletname);
		if(objID != null)
		{
		    ApplnData resultObject = new WLSServletData();
		    resultObject.setCollectionTime(collectionTime);
		    Properties props = new Properties();
		    props.setProperty("id",objID);
		    // All seven statistics are read in one call and stored under their own names.
		    // Attributes the server cannot read, and null values, are left out.
		    AttributeList  attList = server.getAttributes(name, param);
		    Attribute at = null;
			
                    Object data = null;
		    int len = attList.size();
		    for(int i=0; i<len; i++){
			at = (Attribute) attList.get(i);
			data = null;
			if (at != null){
			    data = at.getValue();
			}
			if (data != null){
			    props.put(at.getName(), data.toString());
			}
		    }
		    resultObject.setProperties(props);
		    global.add(resultObject);
		    props = null;
		}
	    }
	 }
	 catch(Exception e)
	 {
	 }
	 return global;
    }
    
    
    /**
     * For each id-to-object-name entry in param, reads capacity, leak, waiting and active
     * connection counts and the pool state from a JDBC pool runtime, and returns one WLSJDBCData
     * for each. Errors inside the inner try, including a pool that no longer exists, skip only
     * that pool. A malformed object name is outside that try and ends the loop.
     */
    public Vector getJDBCData(Properties config){
    	
    	long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        
        long _time = System.currentTimeMillis();
        Vector global = new Vector();
    
	String objID=null;
	String objName = null;
	ObjectName name = null;
	Properties props = null;
    	String[] param = {"CurrCapacity", "LeakedConnectionCount", "WaitingForConnectionCurrentCount", 
		"ActiveConnectionsCurrentCount", "PoolState"};
	try{
	    
	    Properties objectNames = (Properties) config.get("param");
	    Object data = null;
	    
	    Enumeration enumer = objectNames.keys();

	    while (enumer.hasMoreElements()){       

		objID = (String)enumer.nextElement();             	
		objName = objectNames.getProperty(objID);       	  


		ApplnData resultObject = new WLSJDBCData();
		resultObject.setCollectionTime(collectionTime);

		props = new Properties();
		props.setProperty("id",objID);

		name = new ObjectName(objName);


		try{ 
		    AttributeList attList = server.getAttributes(name, param );                     


		    int len = attList.size();
		    for(int i=0; i<len; i++){
			Attribute at = (Attribute) attList.get(i);
			data = null;
			if (at != null){
			    data = at.getValue();
			}
			if (data != null){
			    // CurrCapacity is stored as ConnectionsTotalCount. Because the second test is a
			    // separate if whose else branch takes every other name, CurrCapacity is also
			    // stored under its own name. LeakedConnectionCount is stored only as
			    // ConnectionLeakProfileCount.
			    if ( at.getName().equalsIgnoreCase("CurrCapacity")){
				props.put("ConnectionsTotalCount",data.toString());
			    }
			    if (at.getName().equalsIgnoreCase("LeakedConnectionCount")){
				props.put("ConnectionLeakProfileCount",data.toString());
			    }else{
				props.put(at.getName(),data.toString());
			    }
			}
		    }
		    resultObject.setProperties(props);
		    global.add(resultObject);
		    props = null;


		}catch(Exception exp){
		}

	    }
	}catch(Exception exp){
	}
	return global;
    }
    
    
    /**
     * Splits each EJB's statistics into result objects chosen by the Type key of its object name.
     * Entity and stateful beans get cache data; entity, stateless and message-driven beans get
     * pool data; every bean gets transaction data. An entity bean thus yields three entries and
     * the other three named types yield two each. If a step throws, the remaining entries for that
     * EJB are skipped, but those already added stay.
     */
    public Vector getEJBData(Properties config){
    	
    	Vector global = new Vector();
        long _time = System.currentTimeMillis();
    	
    	Properties objectNames = (Properties) config.get("param");        
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));        	
        
        String[] cache = {"CacheRuntime"};
        String[] pool = {"PoolRuntime"};
        String[] tx = {"TransactionRuntime"};
        
        String[] cacheParam = { "CacheAccessCount", "CacheHitCount", "CachedBeansCurrentCount", "ActivationCount", "PassivationCount" };
        String[]   poolParam = { "WaiterTotalCount", "TimeoutTotalCount", "BeansInUseCount", "IdleBeansCount" };        
        String[]   txParam = { "TransactionsRolledBackTotalCount", "TransactionsTimedOutTotalCount", "TransactionsCommittedTotalCount" };
        
        Enumeration enumer = objectNames.keys();
        String objID = null;
        
        while (enumer.hasMoreElements()){
            
            objID = (String) enumer.nextElement() ;        	
            String objName = objectNames.getProperty(objID);        	
            
            try{        	         	    
                ObjectName name = new ObjectName(objName);
                String type = name.getKeyProperty("Type");           	    
                
                if ( type.equals("EntityEJBRuntime") || type.equals("StatefulEJBRuntime")){        	    
            		                       	        
                    ApplnData cacheData = new EJBCacheData();
                    cacheData.setCollectionTime(collectionTime);        	        
                    
                    AttributeList attList  = server.getAttributes (name,cache);
                    Attribute at = (Attribute) attList.get(0);        	        
                    Properties resultProps = populateDataFromAttributeList(at,cacheParam);
                    resultProps.setProperty("ejbID",objID);        	        
                    cacheData.setProperties(resultProps);        	        
                    global.add(cacheData);
            	}        	        
           	    if ( type.equals("EntityEJBRuntime") || type.equals("StatelessEJBRuntime") || type.equals("MessageDrivenEJBRuntime")){        	    	
                    ApplnData poolData = new EJBPoolData();
                    poolData.setCollectionTime(collectionTime);        	        
                        
                    AttributeList attList = server.getAttributes(name,pool);
                    Attribute at = (Attribute) attList.get(0);        	        
                    Properties resultProps = populateDataFromAttributeList(at,poolParam);
                    resultProps.setProperty("ejbID", objID);        	        
                    poolData.setProperties(resultProps);        	        
                    global.add(poolData);                    	
        		}	   
           		        
                ApplnData txData = new EJBTxData();
                txData.setCollectionTime(collectionTime);        	        
                    
                // The transaction block runs for any Type value, including types not named in the
                // checks above.
                AttributeList attList = server.getAttributes(name,tx);
                Attribute at = (Attribute) attList.get(0);        	        
                Properties resultProps = populateDataFromAttributeList(at,txParam);
                resultProps.setProperty("ejbID" , objID);        	        
                txData.setProperties(resultProps);        	        
                global.add(txData);                    	
        
            }catch(Exception exp){
            }
        }
        return global;
    }
    
    
    /**
     * Follows the object name held in at to the child runtime MBean (cache, pool or transaction)
     * and copies the requested attributes into Properties, skipping nulls. A null at or a null
     * object name leaves attList null, so the size call throws. The caller's catch then skips the
     * rest of that EJB.
     */
    private final Properties populateDataFromAttributeList(Attribute at, String[] param) throws Exception{
    
    	ObjectName objectName = null;        	    	
        AttributeList attList = null;
        Object data = null;
    	Attribute att = null;
    	Properties props = new Properties();
    	
    	if (at != null){
        	objectName = (ObjectName)at.getValue();
    	}
    	if (objectName != null){
        	attList = server.getAttributes(objectName, param);
    	}
    	int len = attList.size();
    	for(int i=0; i<len; i++){
        	att = (Attribute) attList.get(i);
        	data = null;
        	if (att != null){
            	data = att.getValue();	            	
        	}
        	if (data != null){
            	props.put(att.getName(), data.toString());
        	}
    	}
    	return props;
    }
    
    
    
    
    
    /**
     * Reads version, state, restart count, ports and activation time from every ServerRuntime
     * MBean into one Properties. If more than one MBean matches, a later one overwrites the same
     * keys, and the iteration order of the query result decides which one wins. Errors are
     * swallowed, so an empty Properties can mean either no match or a failure.
     */
    public Properties getServerStaticDetails(){
        String[] serverParam = {"WeblogicVersion", "State","RestartsTotalCount","ListenPort","SSLListenPort","ActivationTime"};
	Properties props = new Properties();
        try{
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("ServerRuntime"));        
        	Set set = server.queryNames(null,queryExp);
        	ObjectName name = null;
        	Attribute att = null;        
        	for (Iterator iterator = set.iterator();iterator.hasNext();) {
	    		name = (ObjectName) iterator.next(); 
            	AttributeList attList = server.getAttributes(name,serverParam);
            	int len = attList.size();
            	for(int i=0; i<len; i++){
                	att = (Attribute) attList.get(i);
                	Object data = null;
                	if (att != null){
                    	data = att.getValue();	                	
                	}
                	if (data != null){
                    	props.put(att.getName(), data.toString());
                	}
            	}
        	}
        }catch(Exception exp){
        }
        return props;    
    }
	
    
    /**
     * Returns one WLSClusterData per ClusterRuntime MBean, with its Name key and five fragment and
     * multicast counters. All entries share one id, the first key of param. With an empty param,
     * id stays null, and setProperty throws once a cluster is found; the catch logs that with a
     * stack trace.
     */
    public Vector getClusterData(Properties config){  
        Vector global = new Vector();
        Properties objectNames = (Properties) config.get("param");        
        try {
            String id = null;
            
            Enumeration enumer = objectNames.keys();
            if (enumer.hasMoreElements()){           
                id =(String) enumer.nextElement();             	
            }
            long collectionTime = Long.parseLong(config.getProperty("collectionTime"));            
            String[] clusterParam = {"ForeignFragmentsDroppedCount", "FragmentsReceivedCount", "FragmentsSentCount","MulticastMessagesLostCount","ResendRequestsCount"};        	        
   	    QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("ClusterRuntime"));        
             
            ObjectName name = null;
    	    Attribute at;
            
            Set set = server.queryNames(null,queryExp);
            for (Iterator iterator = set.iterator();iterator.hasNext();) {
            	name = (ObjectName) iterator.next();

                ApplnData clusterData = new WLSClusterData();
                clusterData.setCollectionTime(collectionTime);        	        
                Properties props = new Properties();                
                props.setProperty("name",name.getKeyProperty("Name"));                
                props.setProperty("id",id);            
              
                // Values are read by position and cast to Long, so all five attributes must come
                // back as Long in request order. A missing or differently typed value throws and
                // ends the loop, keeping the clusters already added.
                AttributeList attList  = server.getAttributes(name,clusterParam);
                at = (Attribute) attList.get(0);        	        
  	 
                props.setProperty(clusterParam[0],""+((Long) at.getValue()).longValue());
	    		at = (Attribute) attList.get(1);        	        
	    		props.setProperty(clusterParam[1],""+((Long) at.getValue()).longValue());
	    		at = (Attribute) attList.get(2);        	        
	    		props.setProperty(clusterParam[2],""+((Long) at.getValue()).longValue());            
	    		at = (Attribute) attList.get(3);        	        
	    		props.setProperty(clusterParam[3],""+((Long) at.getValue()).longValue());             
	    		at = (Attribute) attList.get(4);        	        
	    		props.setProperty(clusterParam[4],""+((Long) at.getValue()).longValue());            
	    	 
                clusterData.setProperties(props);
                global.add(clusterData);            
            }    
        }
        catch(Exception exp){
        	logger.log(Level.INFO,"Agent Error : getClusterData "+exp.getMessage());
        	exp.printStackTrace();
        }
        return global; 
    }        
    
    
    /**
     * For each id-to-object-name entry in param, reads an execute queue's idle thread count,
     * pending request count, name and thread array, and returns one WLSThreadData for each. A
     * failure while reading one queue skips that queue, while a malformed object name ends the
     * loop.
     */
    public Vector getThreadData(Properties config){
        
        Vector global = new Vector();
        Properties objectNames = (Properties) config.get("param");
        
        
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        
        String[] threadParam = {"ExecuteThreadCurrentIdleCount", "PendingRequestCurrentCount", "Name","ExecuteThreads"};
        
        try{
            String objID =null;
            String objName = null;
            ObjectName name = null;
            Properties props = null;
            ApplnData threadData = null; 
        	AttributeList attList = null;
        	Attribute at = null;
        	
            Enumeration enumer = objectNames.keys();
            while (enumer.hasMoreElements()){
                
                objID = (String) enumer.nextElement() ;
                objName = objectNames.getProperty(objID);
                threadData = new WLSThreadData();               	    
                threadData.setCollectionTime(collectionTime);
                props = new Properties();
                props.setProperty("id" , objID);
                name = new ObjectName(objName);
			
                try{
	        	// Reads are positional with fixed casts to Integer, Integer, String and Object[],
	        	// so each attribute must come back in the requested order with that type.
	        	attList = server.getAttributes(name,threadParam);	
	        	
	        	at = (Attribute) attList.get(0);               
	       		props.setProperty(threadParam[0],""+((Integer) at.getValue()).intValue());                        
	       		at = (Attribute) attList.get(1);                
        		props.setProperty(threadParam[1],""+((Integer) at.getValue()).intValue());            
		       	at = (Attribute) attList.get(2);                
		       	props.setProperty(threadParam[2],(String) at.getValue());
		       	at = (Attribute) attList.get(3);                    
		       	// Only the length of the thread array is kept, as the thread count.
		       	props.setProperty(threadParam[3],""+((Object[])at.getValue()).length);
		       	threadData.setProperties(props);
		        global.add(threadData);               	    
		       	
                } catch (Exception e){                
                    
                }
            }
        } catch (Exception e){            
            
        }
        return global;
    }
    
    
    /**
     * Reports heap figures as WLSJVMData entries under the first id in param. When JVMRuntime
     * MBeans exist, one entry per MBean is built from its HeapFreeCurrent and HeapSizeCurrent.
     * When there are none, the heap of the JVM running this code is used. In both paths the
     * HeapSizeCurrent key in the result holds used heap, not total heap.
     */
    public Vector getServerPerformanceData(Properties config){    
        
        Vector global = new Vector();
        long _time = System.currentTimeMillis();
        
        Properties objectNames = (Properties) config.get("param");
        String id = null;
        Enumeration enumer = objectNames.keys();
        // Only the first key is used. With an empty param, id stays null and setProperty throws;
        // the error is caught, and no entry is added.
        if (enumer.hasMoreElements()){           
            id =(String) enumer.nextElement();             	
        }
        
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));            
        String[] jvmParam = {"HeapFreeCurrent", "HeapSizeCurrent"};        
	ApplnData jvmData = null;
	ObjectName name = null;
	Properties props = null;
        try{        
                QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JVMRuntime"));
        	Set set = server.queryNames(null,queryExp);
        	Attribute at = null;
                // no JVMRuntime MBean: fall back to this JVM's own heap figures
                if(set.size()==0)
                {
                    jvmData = new WLSJVMData();
                    Runtime r = Runtime.getRuntime();
	            jvmData.setCollectionTime(collectionTime);
		    // Example: totalMemory of 512 MB and freeMemory of 200 MB give HeapFreeCurrent 200 MB
		    // and HeapSizeCurrent 312 MB, both written in bytes.
		    long free = r.freeMemory();
		    long total = r.totalMemory();
                    long current = total - free;
	            props = new Properties();
		    props.setProperty("id",id);
		    props.put(jvmParam[0], String.valueOf(free));
		    props.put(jvmParam[1], String.valueOf(current));
	            jvmData.setProperties(props);
	            global.add(jvmData);                    
                }

                for (Iterator iterator = set.iterator();iterator.hasNext();) {
                    jvmData = new WLSJVMData();
                    jvmData.setCollectionTime(collectionTime);
	            props = new Properties();
	            props.setProperty("id",id);       
	            name = (ObjectName) iterator.next();                	
                    try{
                        AttributeList attList = server.getAttributes(name,jvmParam);                   
                        at = (Attribute) attList.get(0);
                        int len = attList.size();
                        Object data2=null;
                        Attribute att = (Attribute) attList.get(0);   
		        Object data = null;
		        if (at != null){
		            data = at.getValue();
		            props.put(jvmParam[0],data.toString());                   	
		        }
		        // Example: HeapSizeCurrent 1,000,000 and HeapFreeCurrent 400,000 give a reported
		        // HeapSizeCurrent of 600,000. A null free value has already made data.toString
		        // throw above, so no entry is added for that MBean.
		        Attribute att1 = (Attribute) attList.get(1);
		        if (att1 != null){
                	    // used heap = heap size - free heap
                	    long temp =(Long.parseLong(String.valueOf(att1.getValue())) - Long.parseLong(String.valueOf(data)));
                	    String data1 = String.valueOf(temp);
                	    props.put(jvmParam[1], data1);
		        }            
		        jvmData.setProperties(props);
		        global.add(jvmData);                    
                    }catch(Exception exp){
                    }                	    
                }    
        }catch(Exception exp){
        }
        
        return global;
    }
    


    /**
     * Returns the Name attribute of each JMS server runtime MBean in query order; a server whose
     * name cannot be read is skipped.
     */
    public ArrayList getJMSServers() {
	ArrayList toreturn = new ArrayList();	
        try {        	
        	QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JMSServerRuntime"));
	         	Set set = server.queryNames(null, queryExp);
	         	String[] param = {"Name"};
	         	for (Iterator iterator = set.iterator();iterator.hasNext();) {
	         	    ObjectName name = null;       	    	
	         	    try{ 
	         	    	name = (ObjectName) iterator.next();        	    	
	        	    	AttributeList attList = server.getAttributes(name, param);
	        	    	Object servername = ((Attribute) attList.get(0)).getValue(); 	
	        	    	toreturn.add(servername);        	    	
	         	    }catch(Exception exc){        	    	
	         	    }
	         	   }
        }catch(Exception exp){	
        }
	logger.log(Level.INFO, "JMSServer's "+toreturn.size());
        return toreturn;    
    }
    
    

    /**
     * Returns a two-element list: a list of JMS server names in query order, and a Hashtable from
     * each name to Properties with its byte and message counts. A name repeated across MBeans
     * appears twice in the list but only once in the table, which holds the last details read. An
     * error from the query itself returns an empty list.
     */
    public ArrayList getJMSServerData(Properties config) {
	ArrayList toreturn = new ArrayList();	
        try {        	
        	QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JMSServerRuntime"));
	         	Set set = server.queryNames(null, queryExp);
	         	String[] param = {"Name","BytesCurrentCount", "BytesPendingCount" , "BytesReceivedCount", "MessagesCurrentCount" , "MessagesPendingCount", "MessagesReceivedCount"};

	                ArrayList servers = new ArrayList();
	                Hashtable name_data = new Hashtable();
	         	for (Iterator iterator = set.iterator();iterator.hasNext();) {
	         	    ObjectName name = null;       	    	
	         	    try{
	         	    	Properties details = new Properties();
	         	    	name = (ObjectName) iterator.next();        	    	
	        	    	// Values are taken by position. String.valueOf turns a null count into the
	        	    	// text null, while a missing attribute shifts the positions or throws,
	        	    	// which skips that server.
	        	    	AttributeList attList = server.getAttributes(name, param);
	        	    	Object servername = ((Attribute) attList.get(0)).getValue(); 	
	        	    	Object BytesCurrentCount= ((Attribute) attList.get(1)).getValue();
	        	    	Object BytesPendingCount= ((Attribute) attList.get(2)).getValue();
	        	    	Object BytesReceivedCount= ((Attribute) attList.get(3)).getValue();
	        	    	Object MessagesCurrentCount= ((Attribute) attList.get(4)).getValue();
	        	    	Object MessagesPendingCount= ((Attribute) attList.get(5)).getValue();
	        	    	Object MessagesReceivedCount= ((Attribute) attList.get(6)).getValue();
                                
                                details.setProperty("servername" , (String)servername);
	        	    	details.setProperty("BytesCurrentCount" , String.valueOf(BytesCurrentCount));
	        	    	details.setProperty("BytesPendingCount" , String.valueOf(BytesPendingCount));
	        	    	details.setProperty("BytesReceivedCount" , String.valueOf(BytesReceivedCount));
	        	    	details.setProperty("MessagesCurrentCount" , String.valueOf(MessagesCurrentCount));
	        	    	details.setProperty("MessagesPendingCount" , String.valueOf(MessagesPendingCount));
	        	    	details.setProperty("MessagesReceivedCount" , String.valueOf(MessagesReceivedCount));
	        	    	
	        	    	
	        	    	servers.add(servername);
	        	    	name_data.put(servername,details);
	         	    }catch(Exception exc){        	    	
	         	    }
	         	 }
	         	 toreturn.add(servers);
	         	 toreturn.add(name_data);
        } catch(Exception exp){
        }
        return toreturn;
    }
	                                                                                                                                    

    /**
     * Returns a one-element list holding a fixed message string in place of data; getSAFServerData
     * does the same.
     */
    public ArrayList getSAFAgents() {
	ArrayList toreturn = new ArrayList();	
        	toreturn.add("This is not WLS 9.X");
        return toreturn;
    }
    

    public ArrayList getSAFServerData(Properties config) {
	ArrayList toreturn = new ArrayList();	
            toreturn.add("This is not WLS 9.X");
        return toreturn;
    }
    

    /**
     * Swaps keys and values in place; for example, the entry 7 = :/shop:Cart becomes :/shop:Cart =
     * 7. If two ids share a value, only one of them remains mapped from it.
     */
    private void inverseProps(Properties props){
        Enumeration enumer = props.propertyNames();
        while (enumer.hasMoreElements()){
            String key = (String) enumer.nextElement();
            props.setProperty(props.getProperty(key),key);
            props.remove(key);
        }
    }
    
    public static String getVersion()
    {
        return version;
    }
    
    
    public static void setVersion(String version)
    {
    }
    
    
    /**
     * Builds one Properties per ProcessConfiguration MBean of the local home. It starts from the
     * runtime statistics that getPerProcessStatus returns for the ServiceURI, then adds
     * application, display, EJB module and web app names and two flags. A process whose attributes
     * cannot be read, or whose text attributes are null, is skipped silently, since Properties
     * rejects null values.
     */
    public ArrayList getBusinessProcessStatistics() {
        ArrayList businessProcList = new ArrayList();
        
        try {
            
            Set s =   home.getMBeansByType( "ProcessConfiguration" );
            
            Iterator it = s.iterator();
            
            DynamicMBean bean = null;
            String serviceURI=null;
            
            while (it.hasNext()) {
                try {
                    
                    bean = (DynamicMBean) it.next();
                    serviceURI=(String)bean.getAttribute ("ServiceURI");
                    
                    // Statistics are fetched first, and the configuration values are added to that
                    // same Properties. A failed statistics lookup gives an empty one, and the
                    // process is still listed.
                    Properties processProp=getPerProcessStatus(serviceURI);
                    
                    String displayName=(String)bean.getAttribute ("DisplayName");
                    String applicationName=(String)bean.getAttribute ("AppName");
                    String ejbModName=(String)bean.getAttribute ("EjbModuleName");
                    String webName=(String)bean.getAttribute ("WebappName");
                    String isStateless = null;
                    // isStateless is 0 when the Stateless attribute is true and 1 otherwise. A
                    // null Stateless value throws on booleanValue and skips the process.
                    Boolean state = (Boolean)bean.getAttribute ("Stateless");
                    
                    if (state.booleanValue() )
                        isStateless="0";
                    else
                        isStateless="1";
                    
                    String SLAstate=bean.getAttribute ("SLA").toString();
                    
                    processProp.setProperty ("ApplicationName",applicationName);
                    processProp.setProperty ("ProcessName",displayName);
                    processProp.setProperty ("EJBModuleName",ejbModName);
                    processProp.setProperty ("WebAppName",webName);
                    processProp.setProperty ("isStateless",isStateless);
                    processProp.setProperty ("isSLASet",SLAstate);
                    
                    businessProcList.add ( processProp );
                    
                    
                } catch (Exception e) {
                }
            }
            
            
        } catch(Exception e) {
        } 
        
        return businessProcList;
    }
    
    
    /**
     * Asks only the first ProcessRuntime MBean of the local home for statistics on serviceURI,
     * calling its getStatistics method through reflection. The average execution time and eight
     * instance counts are copied into Properties under keys with spaces. Any failure returns
     * whatever was set so far.
     */
    private Properties getPerProcessStatus(String serviceURI){
        
        Properties businessProcProp =new Properties();
        
        try {
            
            Set s =   home.getMBeansByType( "ProcessRuntime" );
            
            Iterator it = s.iterator();
            
            
            if (it.hasNext() ) {
                
                DynamicMBean processMBean =(DynamicMBean) it.next();
                
                // The arguments are serviceURI, 0, Long.MAX_VALUE and false. The matched
                // getStatistics must accept four parameters of those kinds, or invoke throws and
                // the method returns early.
                Object params  [] = {serviceURI,new Long(0L),new Long(Long.MAX_VALUE),new Boolean(false)};
                
                Class procMBeanClass=processMBean.getClass();
                Method[] procMBeanMethods = procMBeanClass.getMethods();
                
                // Each public getStatistics method that takes parameters is invoked in turn. With
                // several such overloads, later results overwrite the keys set by earlier ones.
                for (int i =0; i < procMBeanMethods.length ; i++) {
                    
                    if ( procMBeanMethods[i].getName().equals("getStatistics") ) {
                        
                        Class []  parameterTypes = procMBeanMethods[i].getParameterTypes();                        
                        if (parameterTypes.length > 0 ) {
                            
                            Method getStatMethod  = procMBeanClass.getMethod ("getStatistics", parameterTypes);                            
                            Object procStatObj=getStatMethod.invoke (processMBean,params);
                            
                            Class procStatClass = procStatObj.getClass ();
                            
                            Method avgTimeMeth = procStatClass.getMethod ("getAvgExecTime",null);
                            Object avgTimeObj = avgTimeMeth.invoke (procStatObj,null);
                            
                            Method numAllMeth = procStatClass.getMethod ("getNumAll",null);
                            Object numAllObj = numAllMeth.invoke (procStatObj,null);
                            
                            Method numCompletedMeth = procStatClass.getMethod ("getNumCompleted",null);
                            Object numCompletedObj = numCompletedMeth.invoke (procStatObj,null);
                            
                            Method numExcSLAMeth = procStatClass.getMethod ("getNumExceededSLA",null);
                            Object numExcSLAObj = numExcSLAMeth.invoke (procStatObj,null);
                            
                            Method numRunningMeth = procStatClass.getMethod ("getNumRunning",null);
                            Object numRunningObj = numRunningMeth.invoke (procStatObj,null);
                            
                            Method numAbortedMeth = procStatClass.getMethod ("getNumAborted",null);
                            Object numAbortedObj = numAbortedMeth.invoke (procStatObj,null);
                            
                            Method numTerminatedMeth = procStatClass.getMethod ("getNumTerminated",null);
                            Object numTerminatedObj = numTerminatedMeth.invoke (procStatObj,null);
                            
                            Method numFrozenMeth = procStatClass.getMethod ("getNumFrozen",null);
                            Object numFrozenObj = numFrozenMeth.invoke (procStatObj,null);
                            
                            Method numSuspendedMeth = procStatClass.getMethod ("getNumSuspended",null);
                            Object numSuspendedObj = numSuspendedMeth.invoke (procStatObj,null);
                            
                            businessProcProp.setProperty("Avg Exec Time",avgTimeObj.toString());
                            businessProcProp.setProperty("Total Instances",numAllObj.toString());
                            businessProcProp.setProperty("Completed",numCompletedObj.toString());
                            businessProcProp.setProperty("Exceed SLA",numExcSLAObj.toString());
                            businessProcProp.setProperty("Running",numRunningObj.toString());
                            businessProcProp.setProperty("Frozen",numFrozenObj.toString());
                            businessProcProp.setProperty("Suspended",numSuspendedObj.toString());
                            businessProcProp.setProperty("Aborted",numAbortedObj.toString());
                            businessProcProp.setProperty("Terminated",numTerminatedObj.toString());
                            
                        }
                        
                    }
                }
            }
            
        } catch(Exception e) {
        }
        return businessProcProp;        
    }
    
    
    /**
     * Builds one Properties per AppViewRuntime MBean of the local home, with its AppViewID and
     * seven counts or times fetched by invoking operations on the MBean. An app view with any
     * failing operation or null result is skipped.
     */
    public ArrayList getAIStatistics() {
        
        ArrayList adapterList = new ArrayList();
        
        try {
            
            Set s =   home.getMBeansByType( "AppViewRuntime" );
            
            Iterator adapterItr = s.iterator();            
            
            DynamicMBean appViewMBean = null; 
            String  appViewId = null;
            while (adapterItr.hasNext()) {
                
                try {
                    
                    appViewMBean = (DynamicMBean) adapterItr.next();
                    Properties appViewProp  = new Properties();
                    
                    appViewId = (String)appViewMBean.getAttribute ("AppViewID");
                    appViewProp.setProperty ("ApplicationViewName",appViewId);
                    
                    // Each operation is invoked with one String argument set to null, matching the
                    // signature array. The MBean resolves operations by name and signature, so one
                    // declared differently fails that app view.
                    Object [] eventCountParam={null};
                    String [] eventCountSig={"java.lang.String"};
                    Object eventCount=appViewMBean.invoke ("getEventCount", eventCountParam,eventCountSig );
                    
                    Object [] eventErrCountParam={null};
                    String [] eventErrCountSig={"java.lang.String"};
                    Object eventErrCount=appViewMBean.invoke ("getEventErrorCount", eventErrCountParam , eventErrCountSig);
                    
                    Object [] elapseTimeParam={null};
                    String [] elapseTimeSig={"java.lang.String"};
                    Object elapseTime=appViewMBean.invoke ("getServiceAverageElapsedTime", elapseTimeParam,elapseTimeSig );
                    
                    Object [] asyncSrvCountParam={null};
                    String [] asyncSrvCountSig={"java.lang.String"};
                    Object asyncSrvCount=appViewMBean.invoke ("getAsyncServiceCount", asyncSrvCountParam, asyncSrvCountSig);
                    
                    Object [] asyncSrvErrCountParam={null};
                    String [] asyncSrvErrCountSig={"java.lang.String"};
                    Object asyncSrvErrCount=appViewMBean.invoke ("getAsyncServiceErrorCount", asyncSrvErrCountParam, asyncSrvErrCountSig);
                    
                    Object [] syncSrvCountParam={null};
                    String [] syncSrvCountSig={"java.lang.String"};
                    Object syncSrvCount=appViewMBean.invoke ("getSyncServiceCount", syncSrvCountParam, syncSrvCountSig );
                    
                    Object [] syncSrvErrCountParam={null};
                    String [] syncSrvErrCountSig={"java.lang.String"};
                    Object syncSrvErrCount=appViewMBean.invoke ("getSyncServiceErrorCount", syncSrvErrCountParam, syncSrvErrCountSig);
                    
                    appViewProp.setProperty ("EventCount", eventCount.toString());
                    appViewProp.setProperty ("EventErrorCount", eventErrCount.toString());
                    appViewProp.setProperty ("AvgServiceElapsedTime", elapseTime.toString());
                    appViewProp.setProperty ("AsyncServiceCount", asyncSrvCount.toString());
                    appViewProp.setProperty ("AsyncServiceErrorCount", asyncSrvErrCount.toString());
                    appViewProp.setProperty ("SyncServiceCount", syncSrvCount.toString());
                    appViewProp.setProperty ("SyncServiceErrorCount", syncSrvErrCount.toString());                    
                    adapterList.add ( appViewProp );
                    
                } catch (Exception e){
                }
            }
            
        } catch (Exception e) {
        }
        
        
        return adapterList;
        
    }
    

    /**
     * Produces one Properties per channel of every MsgBrokerRuntime MBean, with channel name,
     * message count, dead message count and subscription count. ChannelInfo is treated as an array
     * through java.lang.reflect.Array, and each element is read through reflection. A failing
     * channel is skipped, while a failure at the MBean level ends the scan.
     */
    public ArrayList getMessageBrokerStatistics() {
        
        ArrayList messageBrokerList = new ArrayList();
        
        // This home query sits outside the try, so an error from it, or a null home, is thrown to
        // the caller instead of giving an empty list.
        Set s = home.getMBeansByType ("MsgBrokerRuntime");
        
        Iterator it = s.iterator ();
        DynamicMBean msgBrokerMBean = null;
        try {
            while (it.hasNext()) {
                
                msgBrokerMBean = (DynamicMBean)it.next();
                
                Object msgBrokerChannel=msgBrokerMBean.getAttribute ("ChannelInfo");
                msgBrokerChannel.getClass();
                
                for (int j=0; j < Array.getLength (msgBrokerChannel); j++) {
                    
                    String channelName = null;
                   
                    try {
                        Properties channelInfo=new Properties();
                        Object msgBrokerArrObj=Array.get(msgBrokerChannel,j);
                	Class msgBrokerArrClass =msgBrokerArrObj.getClass();

                        Method channelNameMeth = msgBrokerArrClass.getMethod ("getChannelName", null);
                        channelName=(String)channelNameMeth.invoke (msgBrokerArrObj, null);

                        Method messageCountMeth = msgBrokerArrClass.getMethod ("getMessageCount", null);
                        Object messageCount=messageCountMeth.invoke (msgBrokerArrObj, null);

                        Method deadMsgCountMeth = msgBrokerArrClass.getMethod ("getDeadMessageCount", null);
                        Object deadMsgCount=deadMsgCountMeth.invoke (msgBrokerArrObj, null);
                        
                        channelInfo.setProperty ("ChannelName",channelName);
                        channelInfo.setProperty ("MessageCount", messageCount.toString());
                        channelInfo.setProperty ("DeadMessageCount", deadMsgCount.toString());
                        
                        // Subscriptions are fetched per channel name from the broker MBean, and
                        // only the length of the returned array is kept. A null result fails
                        // Array.getLength and drops the channel.
                        Object subscriberList = msgBrokerMBean.invoke ("getSubscriptionInfoByChannelName", 
                        new Object [] { channelName }, 
                        new String [] { "java.lang.String" });   
                        
                        channelInfo.setProperty ("SubscriptionCount",  String.valueOf (Array.getLength (subscriberList)));
                        
                        messageBrokerList.add (channelInfo);
                        
                    } catch (Exception e) {
                    }
                }
            }
            
        } catch (Exception e) {
        }
        return messageBrokerList;
        
    }
    
    /**
     * Retireves the JVM GC MBean of the WLS agent also Memeory Pool's MBean of the WLS agent
     */
    public Map getGCandMemPoolMOData(String objName) {
        // Maps each matching MBean's object name, after unwrapping any bracketed inner name, to
        // its Name attribute. objName may be a pattern, since queryNames matches it against all
        // registered MBeans. An MBean without a Name value is left out; if its attributes cannot
        // be read at all, the null map stops the scan and the map built so far is returned.
        Map toReturn = new HashMap();
        try{
            ObjectName objectName = new ObjectName(objName);
            
            Set mbeanNames = server.queryNames(objectName, null);
            Iterator iterator = mbeanNames.iterator();
            while(iterator.hasNext()){
                ObjectName obj = (ObjectName)iterator.next();
                ObjectName name = getObjectName(obj);
                if(name != null){
                    Map attributesMap = getAttributesAsMap(server, name, new String[]{"Name"});                    
                    if(attributesMap.get("Name") != null){
                        toReturn.put(name.toString(), (String)attributesMap.get("Name"));
                    }
                }                
            }
            logger.log(Level.INFO, "WLSDataCollector :: getGCMOData() :: GC - "+toReturn);            
        }catch(Exception exception){
            logger.log(Level.INFO, "WLSDataCollector :: getGCMOData() :: Exception occured while getting individual MOs from the server :: Error message - "+exception.getMessage());            
        }
        return toReturn;
    }
    
    /**
     * Used to fetch the JVM's Garbage Collection details from the MBean of the server.
     * @param configData - Properties which contain the collection time and the object names
     */
    public List getGCData(Properties configData) {
        List toReturn = new ArrayList();
        try{
            // StartTime of the platform Runtime MBean is in epoch milliseconds. It anchors the GC
            // times below, which GcInfo reports relative to JVM start.
            ObjectName runtimeObjectName = new ObjectName("java.lang:type=Runtime");
            Map runtimeObj = getAttributesAsMap(server, runtimeObjectName, new String[]{"StartTime"});
            Long vmUpTime = (Long)runtimeObj.get("StartTime");
            //a String array which contains all the attributes of interest from the GC bean 
            String[] param = {"CollectionCount","CollectionTime","LastGcInfo","MemoryPoolNames"};
            long collectionTime = Long.parseLong(configData.getProperty("collectionTime"));
            
            // For each id-to-collector-name entry in param, one WLSGCImpact is added per memory
            // pool the collector names, followed by one WLSGCData with counts and last-collection
            // timing. Each collector's impacts therefore come before its summary in the list.
            Properties objectNames = (Properties) configData.get("param");            
            Enumeration enumer = objectNames.keys();
            while (enumer.hasMoreElements()){
                String objID = (String) enumer.nextElement();
                String objName = objectNames.getProperty(objID);
                ApplnData resultObject = new WLSGCData();
                resultObject.setCollectionTime(collectionTime);
                
                Properties props = new Properties();
                props.setProperty("id", objID);
                ObjectName name = new ObjectName(objName);
                try{
                    Map attributeMap = getAttributesAsMap(server, name, param);

                    // proceeds only if any attribute map is available for the name
                    if(attributeMap != null) {
                        // LastGcInfo is null before the first collection. The timing values then
                        // keep their defaults: start and end equal the JVM start time, the
                        // duration is 0 and the thread count is -1.
                        CompositeData lastGCInfo = (attributeMap.get("LastGcInfo") != null) ? (CompositeData)attributeMap.get("LastGcInfo") : null;
                        long startTime = 0, endTime = 0, lastCollectionStartTime = vmUpTime, lastCollectionEndTime = vmUpTime, lastGCDurtaion = 0;
                        int lastDCThreadCount = -1;
                        TabularDataSupport usageBeforeGc = null, usageAfterGc = null;
                        if(lastGCInfo != null) {
                            startTime = (lastGCInfo.get("startTime") != null) ? ((Long)lastGCInfo.get("startTime")).longValue() : -1;
                            endTime = (lastGCInfo.get("endTime") != null) ? ((Long)lastGCInfo.get("endTime")).longValue() : -1;
                            // Example: JVM StartTime 1,000,000 with a GcInfo startTime of 5,000
                            // and endTime of 5,040 gives LastCollectionStartTime 1,005,000 and
                            // LastCollectionEndTime 1,005,040. A missing start or end value adds
                            // -1 instead.
                            lastCollectionStartTime = lastCollectionStartTime + startTime;
                            lastCollectionEndTime = lastCollectionEndTime + endTime;
                            lastGCDurtaion = (lastGCInfo.get("duration") != null) ? ((Long)lastGCInfo.get("duration")).longValue() : -1;
                            lastDCThreadCount = (lastGCInfo.get("GcThreadCount") != null) ? ((Integer)lastGCInfo.get("GcThreadCount")).intValue() : -1;
                            usageBeforeGc = (lastGCInfo.get("memoryUsageBeforeGc") != null) ? (TabularDataSupport)lastGCInfo.get("memoryUsageBeforeGc") : null;
                            usageAfterGc = (lastGCInfo.get("memoryUsageAfterGc") != null) ? (TabularDataSupport)lastGCInfo.get("memoryUsageAfterGc") : null;
                        }
                        // A null MemoryPoolNames throws at the length check and is logged, so
                        // nothing is added for this collector.
                        String[] memPoolNames = (String[])attributeMap.get("MemoryPoolNames");
                        for(int namePointer = 0 ; namePointer < memPoolNames.length; namePointer++) {
                            String memPoolName = memPoolNames[namePointer];
                            String beforeGC = "-1", afterGC = "-1";
                            if(usageBeforeGc != null) {
                                try {
                                    // The usage table is keyed by pool name, and each row holds
                                    // the pool's MemoryUsage as its value, of which the used field
                                    // is taken. A pool missing from the table makes get return
                                    // null, the chained call throws, and the value stays -1 after
                                    // logging.
                                    beforeGC = String.valueOf(((CompositeDataSupport)usageBeforeGc.get(new Object[]{memPoolName}).get("value")).get("used"));
                                } catch (Exception exception) {
                                        logger.log(Level.INFO, "WLSDataCollector :: getGCData :: Error - "+exception.getMessage());
                                }
                            }
                            if(usageAfterGc != null) {
                                try {
                                    afterGC = String.valueOf(((CompositeDataSupport)usageAfterGc.get(new Object[]{memPoolName}).get("value")).get("used"));
                                } catch (Exception exception) {
                                    logger.log(Level.INFO, "WLSDataCollector :: getGCData :: Error - "+exception.getMessage());
                                }
                            }
                            Properties impactData = new Properties();
                            impactData.setProperty("id", objID);
                            impactData.put("MemPoolName" , memPoolName);
                            impactData.put("UsageBeforeGC" , beforeGC);
                            impactData.put("UsageAfterGC" , afterGC);
                            
                            ApplnData wlsImpactData = new WLSGCImpact();
                            wlsImpactData.setProperties(impactData);
                            wlsImpactData.setCollectionTime(collectionTime);
                            toReturn.add(wlsImpactData);
                        }
                        // Absent counters become -1, so every key is present in the summary.
                        String collectionCount = (attributeMap.get("CollectionCount") != null) ? String.valueOf(attributeMap.get("CollectionCount")) : "-1";
                        String gcCollectionTime = (attributeMap.get("CollectionTime") != null) ? String.valueOf(attributeMap.get("CollectionTime")) : "-1";
                        props.put("CollectionCount",collectionCount);
                        props.put("GCCollectionTime",gcCollectionTime);
                        props.put("LastCollectionStartTime", String.valueOf(lastCollectionStartTime));
                        props.put("LastCollectionEndTime", String.valueOf(lastCollectionEndTime));
                        props.put("LastGCDuration", String.valueOf(lastGCDurtaion));
                        props.put("TotalThreadCount", String.valueOf(lastDCThreadCount));
                        resultObject.setProperties(props);
                        toReturn.add(resultObject);
                    }
                }catch(Exception exc){
                    logger.log(Level.INFO, "WLSDataCollector :: getGCData() :: Exception while MO data :: Error Message - "+exc.getMessage());            
                    exc.printStackTrace();
                }
            }
        }catch(Exception exception){
            logger.log(Level.INFO, "WLSDataCollector :: getGCData() :: Exception occured while getting individual MOs from the server :: Error message - "+exception.getMessage());            
        }
        return toReturn;
    }
    
    /**
     * For each id-to-memory-pool-name entry in param, reads Type, Usage and PeakUsage. It returns
     * one WLSMemPoolData with the type, the committed, init, max and used sizes, and the peak used
     * size. Pools whose attributes cannot be read, that return an empty map, or that lack a usage
     * value are skipped after logging.
     */
    public List getMemPoolData(Properties configData) {
        List toReturn = new ArrayList();
        try{
            //a String array which contains all the attributes of interest from the memory pool bean.
            String[] param = {"Type","Usage","PeakUsage"};
            long collectionTime = Long.parseLong(configData.getProperty("collectionTime"));
            long _time = System.currentTimeMillis();
            Properties objectNames = (Properties) configData.get("param");
            Enumeration enumer = objectNames.keys();
            while (enumer.hasMoreElements()){
                
                String objID = (String) enumer.nextElement() ;
                String objName = objectNames.getProperty(objID);
                
                ApplnData resultObject = new WLSMemPoolData();
                resultObject.setCollectionTime(collectionTime);
                
                Properties props = new Properties();
                props.setProperty("id", objID);
                ObjectName name = new ObjectName(objName);
                try{
                    Map attributeMap = getAttributesAsMap(server, name, param);
                    if(attributeMap != null && !attributeMap.isEmpty()){
                        String type = (String)attributeMap.get("Type");
                        CompositeDataSupport usage = (CompositeDataSupport) attributeMap.get("Usage");
                        CompositeDataSupport peakUsage = (CompositeDataSupport) attributeMap.get("PeakUsage");
                        
                        props.put("Type",type);
                        // The MemoryUsage fields are stored as the Long objects returned, not as
                        // strings, so getProperty on these keys returns null while get returns the
                        // number. Max is -1 when the pool has no defined maximum.
                        props.put("Commited",usage.get("committed"));
                        props.put("Init",usage.get("init"));
                        props.put("Max",usage.get("max"));
                        props.put("Usage",usage.get("used"));
                        props.put("PeakUsage",peakUsage.get("used"));
                        
                        resultObject.setProperties(props);
                        toReturn.add(resultObject);
                    }
                }catch(Exception exc){
                    logger.log(Level.INFO, "WLSDataCollector :: getMemPoolData() :: Exception while MO data :: Error Message - "+exc.getMessage());            
            }
            }
        }catch(Exception exception){
            logger.log(Level.INFO, "WLSDataCollector :: getMemPoolData() :: Exception occured while getting individual MOs from the server :: Error message - "+exception.getMessage());            
        }
        return toReturn;
    }
    
    public int getAgentVersion(){
        return AGENT_VERSION;
    }
    
    /**
     * Reads the given attributes of an MBean and returns them in a map keyed by attribute name.
     * Returns null if the attributes cannot be read.
     */
    protected Map getAttributesAsMap(MBeanServerConnection server, ObjectName objectName, String[] params){
        try{
            AttributeList list = server.getAttributes(objectName, params);
            // A partly readable result still yields a map: unreadable attributes are simply
            // absent, so callers see null for them instead of the whole read failing.
            Map values = new HashMap();
            int size = list.size();
            for(int i = 0; i < size; i++){
                Attribute a = (Attribute) list.get(i);
                values.put(a.getName(), a.getValue());
            }
            return values;
        }catch(Exception e){
            logger.log(Level.INFO, "WLSDataCollector :: getAttributesAsMap() :: Exception while fetching attribute :: Error message - "+e);
            return null;
        }
    }
    /**
     * If the object name contains a part in square brackets, returns the text between
     * the brackets as a new ObjectName; otherwise returns the given object name.
     */
    protected ObjectName getObjectName(ObjectName objectName) {
        try{
            if(objectName == null) {
                return objectName;
            }
            String name = objectName.toString();
            String newName = null;
            if(name == null || name.indexOf("[") == -1 || name.indexOf("]") == -1) {
                return objectName;
            }
            
            // Uses the first [ and the first ] in the text; for example,
            // outer:key=[inner:type=Pool] gives inner:type=Pool. A ] placed before the [ makes
            // substring throw, and the catch then returns the original name, as it also does when
            // the inner text is not a valid object name.
            newName = name.substring(name.indexOf('[')+1,name.indexOf(']'));
            return new ObjectName(newName);
        } catch (Exception ex) {
            return objectName;
        }
    }
}
