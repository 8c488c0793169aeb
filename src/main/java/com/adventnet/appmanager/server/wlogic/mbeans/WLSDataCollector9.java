/*
 * Collects WebLogic runtime metrics over JMX for web applications, thread pools or execute queues,
 * SAF agents, JDBC pools and JMS servers, and returns them as Properties, ApplnData records or
 * name lists. Class loading reads the server's WebLogic version once and passes it to setVersion,
 * falling back to 9.0 on an Exception and 8.1 on an Error. Discovery methods (getWebApps,
 * getThreadPools, getSAFAgents, getJDBCPools) list object names, while the data methods read
 * object-name strings from config's "param" Properties, keyed by caller IDs, together with a
 * numeric "collectionTime". Most methods look up the JNDI runtime MBeanServer into the shared
 * server field before querying, and several save the prior value and restore it in a finally
 * block. Failures are mostly logged or swallowed per item, so callers get partial or empty results
 * instead of exceptions.
 */
package com.adventnet.appmanager.server.wlogic.mbeans;

import com.adventnet.appmanager.server.wlogic.data.WLSJDBCData;
import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;
import com.adventnet.appmanager.server.wlogic.data.WLSWebAppData;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.naming.InitialContext;

import weblogic.health.HealthState;
import weblogic.management.MBeanHome;
import weblogic.management.runtime.ServerRuntimeMBean;

public class WLSDataCollector9 extends WLSDataCollector {
    /**
     * Static so the class-level initializer below can log; the constructor reassigns it to the
     * same logger name.
     */
    static Logger logger = null;
    static{
    	// Runs once per class load to fix the WebLogic version before any instance exists; loading
    	// never fails here because every Exception and Error is caught and mapped to a fallback
    	// version.
    	try{
    	    logger = Logger.getLogger(WLSDataCollector9.class.getName());
    	    // Single attribute requested from the RuntimeService MBean; its value is the
    	    // ObjectName of this server's ServerRuntime bean.
    	    String name[] = {"ServerRuntime"};
            InitialContext ctx = new InitialContext();
            // Tries the standard runtime JNDI name first and the java:comp/env alias only if the
            // first lookup returns null; a lookup that throws goes straight to the catch blocks.
            MBeanServer runtimeserver = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");
            if(runtimeserver == null){
                runtimeserver = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
    	    // The admin home supplies the ServerRuntime MBeans by type; getRuntimeMBeanFor then
    	    // receives them with the server name read over JMX below.
    	    MBeanHome temphome =  (MBeanHome)ctx.lookup("weblogic.management.adminhome");
            Set servermbeans = temphome.getMBeansByType("ServerRuntime");
            
            ObjectName temp_service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
            MBeanServerConnection runtimeconnection = (MBeanServerConnection) runtimeserver;
            AttributeList temp_serverRT = runtimeconnection.getAttributes(temp_service, name);
            Object temp_val = ((Attribute) temp_serverRT.get(0)).getValue();
            ObjectName onames = (ObjectName) temp_val;
            // Reads the Name attribute of the local ServerRuntime ObjectName so the admin-home
            // bean for the same server can be picked.
            String servername = runtimeconnection.getAttribute(onames, "Name").toString();
            ServerRuntimeMBean serverruntime = getRuntimeMBeanFor(servermbeans,servername);
            version = serverruntime.getWeblogicVersion();
            // A null or empty version string falls back to 9.0; either way the chosen value is
            // passed to setVersion on the line after this if/else.
            if(version !=null && !version.equals("")){
                WLSDataCollector.setVersion(version);
            }
            else{
                version = "9.0";                
            }
    	    WLSDataCollector.setVersion(version);   
    	}
    	catch(Exception exc){
    	    // Any Exception, such as a failed lookup or a missing attribute, leaves the version at
    	    // 9.0.
    	    version = "9.0";
    	    WLSDataCollector.setVersion(version);
    	    logger.log(Level.INFO,"WLSDataCollector9 :: Setting Weblogic version as 9 due to error :"+exc.getMessage());
    	}
    	catch(Error exc){
    	    // An Error instead of an Exception selects 8.1; the two catch blocks are the only
    	    // place the two fallbacks differ.
    	    version = "8.1";
    	    WLSDataCollector.setVersion(version);
    	    logger.log(Level.INFO,"WLSDataCollector9 :: Setting Weblogic version as 8 due to error : "+exc.getMessage());
    	}
    }
    
    /**
	 * Constructor block to obtain the MBeanServer
	 */
	    
	public WLSDataCollector9(){
	    // Resolves the MBeanServer in order: the local MBeanHome's own server, then three JNDI
	    // names, each tried only while the result is still null. If the home lookup throws, the
	    // remaining steps are skipped, the message is logged and server keeps its previous value.
	    try{
	        logger = Logger.getLogger(WLSDataCollector9.class.getName());
	        // Sets the parent's logger too, so messages from inherited helpers go to the
	        // WLSDataCollector logger name.
	        super.logger = Logger.getLogger(WLSDataCollector.class.getName());
	        InitialContext context = new InitialContext();
	        home = (MBeanHome) context
	        .lookup("weblogic.management.home.localhome");
	        server = home.getMBeanServer();
			if(server == null){
				server = (MBeanServer)context.lookup("weblogic.management.home.localhome");
			}
			if(server == null){
				server = (MBeanServer)context.lookup("java:comp/jmx/runtime");
			}
			if(server == null){
			    server = (MBeanServer)context.lookup("java:comp/env/jmx/runtime");
			}
	    }
	    catch(Exception exception){
	        logger.log(Level.INFO, "WLSDataCollector9 :: Error while getting server reference : "+exception.getMessage());
	    
	    }	    
	}
    
    /**
	 * Get the details about all webapps deployed in the server.
	 * 
	 * return properties of all the web apps in the server
	 */
	@Override
	public ArrayList getWebApps(){
		
		// Each element is a Properties with webAppName, ObjectName, Servlets and a nested parent
		// Properties describing the enclosing application.
		ArrayList global = new ArrayList();
		long current = System.currentTimeMillis();
		String version = getVersion();
		// The shared server field is swapped to the runtime MBeanServer for this walk and put back
		// in the finally block, so code relying on the constructor's server sees it unchanged
		// afterwards.
		MBeanServer server_bak = server;

            version = getVersion();
               
		try{
		    InitialContext ctx = new InitialContext();
            server = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");
            if(server == null){
                server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
		    String name[] = {"ServerRuntime"};
		    String name1[] = {"ApplicationRuntimes"};
		    String name2[] = {"ComponentRuntimes"};
		    String name3[] = {"Servlets"};
		    // RuntimeService is the entry point of the walk RuntimeService -> ServerRuntime ->
		    // ApplicationRuntimes -> ComponentRuntimes, each hop read as an attribute holding
		    // ObjectNames.
		    ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
		    MBeanServerConnection connection = (MBeanServerConnection) server;
		    AttributeList serverRT = connection.getAttributes(service, name);		  
		    
		    Object val = null;
		    ObjectName onames = null;

		    ArrayList earMBeans = new ArrayList();
		    // serverRT can hold at most one attribute since one name was requested, so this loop
		    // runs zero or one times; the same holds for the loops over appRT and compRT.
		    for(int i=0; i<serverRT.size(); i++)
			{
				val = ((Attribute) serverRT.get(i)).getValue();
				onames  = (ObjectName)val;
				String servername = connection.getAttribute(onames, "Name").toString();
			
				AttributeList appRT = connection.getAttributes(onames, name1);
                Object val1 = null;
                ObjectName onames2[] = null;
                
			    ObjectName objnam2 = null;
			    
				for(int k=0; k<appRT.size(); k++){
				    val1 = ((Attribute) appRT.get(k)).getValue();			//ApplicationRuntimes
				    // ApplicationRuntimes is an array; each entry is one deployed application
				    // whose Name becomes the parentName shared by all its components.
				    onames2 = (ObjectName[])val1;
                
				for(int l=0; l<onames2.length; l++)
				{
					objnam2 = onames2[l];		//Particular Component MBean
					AttributeList compRT = connection.getAttributes(objnam2, name2);
				    String earparentname = connection.getAttribute(objnam2,"Name").toString();
			    
					// Scoped per application: a failure reading one application's components is
					// logged and the walk moves on to the next application.
					try{
					   
					   for(int m=0; m<compRT.size(); m++){    
					        Object val2 = ((Attribute) compRT.get(m)).getValue();		//ComponentRuntime
							ObjectName[] onames3 = (ObjectName[])val2;							
						
						    for(int n=0; n<onames3.length; n++){
						    
								Properties props = new Properties();
								Properties earProps = new Properties();
								ObjectName objnam3 = onames3[n];

								String componentType = (String)connection.getAttribute(objnam3,"Type");
								String componentName = (String)connection.getAttribute(objnam3,"Name");
								String webAppName = componentName;
								props.setProperty("webAppName", webAppName);
								String webAppObjectName = "";
								props.setProperty("ObjectName",String.valueOf(objnam3));
								earProps.setProperty("parentName",earparentname);
								earProps.setProperty("status","true");
								// compRT.size() counts the attributes returned for the single
								// requested name, so inside this loop it is 1 and every record
								// gets "1".
								earProps.setProperty("components",""+compRT.size());
						
								// Only web-app components are kept; other component types are read
								// but dropped, so one application can contribute several records
								// or none.
								if(componentType.toString().equals("WebAppComponentRuntime")){
								    // The servlet names come from getServletObjectNames, given a
								    // fresh ObjectName parsed from the component's string form.
								    props.put("Servlets",getServletObjectNames(new ObjectName(String.valueOf(objnam3))));
								    props.put("parent",earProps);
								    global.add(props);
								}
						    }
					    }
                    }
					    catch(Exception exc){
					        logger.log(Level.INFO, "Agent Error: getWebApps-Object "+exc.getMessage());}
			    
					}
			    }
		    }
		}
		catch(Exception exc){
		    logger.log(Level.INFO, "Agent Error: getWebApps "+exc.getMessage());
		}
		catch(Error e){
		    
		}
		finally{
		    // Restores the field on every exit, including the Error path above, which is swallowed
		    // without any log entry.
		    server = server_bak;
		}
        logger.log(Level.INFO, "webapp's "+global.size());
        return global;
	}
    
    /**
     * Returns the data related to the required webapp
     * 
     * @param config
     */
    @Override
    public Vector getWebAppData(Properties config){
        
        // config must carry a Properties under "param" mapping caller IDs to object-name strings,
        // plus "collectionTime"; that parse runs before the try, so a missing or non-numeric value
        // throws to the caller.
        Properties objectNames = (Properties)config.get("param");
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        long current = System.currentTimeMillis();
        String[] param = 
        {
            "OpenSessionsCurrentCount",         // No I18N
			"OpenSessionsHighCount",            // No I18N
			"SessionsOpenedTotalCount",         // No I18N
			"Servlets",
			"ApplicationIdentifier"
		};
		
        // Keep the current server reference to restore it afterwards.
		MBeanServer server_bak = server;
		
		Vector global = new Vector();
		try{
		    InitialContext ctx = new InitialContext();
            server = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");  
            if(server == null){
                server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
			// Keys come from a Hashtable, so records appear in hash order, not in the order the
			// IDs were added.
			Enumeration enumer = objectNames.keys();
			while(enumer.hasMoreElements())
			{
				String objID = (String)enumer.nextElement();
				String objName = objectNames.getProperty(objID);
				ObjectName name = new ObjectName(objName);
				Map attList = null;
				try{
				    
				    // The returned Map is keyed by attribute name; its ApplicationIdentifier value
				    // is used next to address the owning application.
				    attList = getAttributesAsMap(server,name,param);
				    //To get the State of the Webapp (ie.., HEALTH)
					ObjectName oName = new ObjectName("com.bea:ServerRuntime="+name.getKeyProperty("ServerRuntime")+",Name="+attList.get("ApplicationIdentifier")+",Type=ApplicationRuntime");
				    Map healthState = getAttributesAsMap(server,oName,new String[]{"HealthState"});
				    
				    // healthStateMap is keyed by the integer state as a string, so state 2 looks
				    // up "2"; any failure in these lookups skips this ID via continue, so it gets
				    // no record.
				    attList.put("State",healthStateMap.get(String.valueOf(((HealthState)healthState.get("HealthState")).getState())));
				    
				}catch(Exception ie){continue;}
				
				ApplnData resultObject = new WLSWebAppData();
				resultObject.setCollectionTime(collectionTime);
				
				Properties props = new Properties();
				props.setProperty( "WebAppId",objID);
				props.setProperty("OpenSessionsCurrentCount",String.valueOf(attList.get("OpenSessionsCurrentCount")));
				props.setProperty("OpenSessionsHighCount",String.valueOf(attList.get("OpenSessionsHighCount")));
				props.setProperty("SessionsOpenedTotalCount",String.valueOf(attList.get("SessionsOpenedTotalCount")));
				// Only the length of the Servlets array is reported; a failure here is outside the
				// inner try, so it ends the loop and returns the records built so far.
				props.setProperty("Servlets",String.valueOf(((Object[])attList.get("Servlets")).length));
				props.setProperty("State",String.valueOf(attList.get("State")));
				resultObject.setProperties(props);
				global.add(resultObject);
			}
	    }
	    catch(Exception exp){
	        logger.info("WLSDataCollector9 :: getWebAppData() :: Exception while trying to get webapp data :: Error message - "+exp.getMessage());
	    }finally{
	        server = server_bak;
	    }
        
	    return global;
    }
    
    /**
   * List all the registered SAF agents.
   * 
   * return arraylist of SAF agent names
   */
  @Override
  public ArrayList getSAFAgents()
	  {
	    // Queries every domain (null name pattern) for beans whose Type attribute equals
	    // SAFAgentRuntime; each match contributes its Name value, and a bean that fails is logged
	    // and skipped.
	    ArrayList toreturn = new ArrayList();
        MBeanServer server_bak = server;
		try{
		    InitialContext ctx = new InitialContext();
            server = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");
            if(server == null){
                server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
		    QueryExp queryExp = Query.eq(Query.attr("Type"),Query.value("SAFAgentRuntime"));
		    MBeanServerConnection connection = (MBeanServerConnection) server;	
		    Set set = connection.queryNames(null, queryExp);
          
		    String[] param = {"Name"};
		    Iterator iterator = set.iterator();

		    while(iterator.hasNext()){
		    	ObjectName name = null;
				try{
		    		name = (ObjectName)iterator.next();
		    		AttributeList attList = connection.getAttributes(name, param);
		    		Object servername=((Attribute)attList.get(0)).getValue();
		    		toreturn.add(servername);
				}
				catch(Exception exc){
				    logger.log(Level.INFO, "Agent Error: getSAFAgents ObjectName="+name+" "+exc.getMessage());
				}
		    }
    	}
    	catch(Exception exc){
    	    logger.log(Level.INFO, "Agent Error: getSAFAgents "+exc.getMessage());
    	}
    	finally{
    	    server = server_bak;
    	}
        logger.log(Level.INFO, "SAF Agents's "+toreturn.size());
        return toreturn;
	}
  
  	/**
	 * List all thread pools, or the execute queues when no thread pools are registered.
	 * 
	 * return arraylist of thread pool names
	 */

	@Override
	public ArrayList getThreadPools()
	{
	    MBeanServer server_bak = server;
		 
		// Prefers ThreadPoolRuntime beans and falls back to ExecuteQueueRuntime beans only when
		// none exist, so the two kinds never appear in one result.
		logger.log(Level.INFO,"getthreadpool in wls 9");
		ArrayList global = new ArrayList();
		long current = System.currentTimeMillis();
		
		try{
		    InitialContext ctx = new InitialContext();
            logger.log(Level.INFO,"getThreadpool wls9");
            server = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");
            if(server == null){
                server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
		    QueryExp queryExp;
			MBeanServerConnection connection = (MBeanServerConnection) server;	
			boolean IsExecutequeues = false;
			// Get the ThreadPoolRuntime mbeans. 
			queryExp = Query.eq(Query.attr("Type"),Query.value("ThreadPoolRuntime"));
			QueryExp queryExp1 = null;
			Set set1 = null;
			Set set = connection.queryNames(null, queryExp);
			
			if(set.isEmpty()){
							//Get the ExecuteQueueruntime mbeans.
			  	IsExecutequeues = true;
				queryExp1 = Query.eq(Query.attr("Type"),Query.value("ExecuteQueueRuntime"));
			}
			if(IsExecutequeues){
			    set1 = connection.queryNames(null, queryExp1);
			}
			else{
			    // Runs the ThreadPoolRuntime query a second time instead of reusing set, so the
			    // listed beans are those registered at this call.
			    set1 = connection.queryNames(null, queryExp);
			}
			String[] param = {"ObjectName"};
			Iterator iterator = set1.iterator();
			while(iterator.hasNext()){
				try{
					Properties props = new Properties();
				    ObjectName name = (ObjectName)iterator.next();
				    ObjectName poolObjName = name;
				    // The pool name is the Name key of the object name; a name without that key
				    // yields null, and putting null into Properties throws, so that bean is logged
				    // and skipped.
				    String poolName = poolObjName.getKeyProperty("Name");
				    props.put("poolName", poolName);
				    props.put("poolObjectName",poolObjName.toString());
				    global.add(props);
				}
				catch(Exception exc){
				    logger.log(Level.INFO, "Agent Error: getThreadPools-Object "+exc.getMessage());
				}
			}
		}
		catch(Exception exp){
		    logger.log(Level.INFO, "Agent Error: getThreadPools "+exp.getMessage());
		}
		finally{
		    server = server_bak;
		}
		logger.log(Level.INFO, "Thread's1 "+global.size());
		return global;
	
	}


	/**
	 * To get the particular ThreadPool metrics.
	 * 
	 * @param config - Contains the objectNames of the ThreadPool.
	 * @return Vector datacontains the instance of objectdata to be computed.
	 */
    @Override
    public Vector getThreadData(Properties config){
        
	    MBeanServer server_bak = server;
        Vector global = new Vector();
        try{
	    	// Lookup failures are only logged; the query below then uses whatever server held, and
	    	// it runs outside any try, so an exception there reaches the caller.
	    	InitialContext ctx = new InitialContext();
            server = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");
            if(server == null){
                server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
		}catch(Exception e){logger.log(Level.INFO,"Exception is"+e);}
        Properties objectNames = (Properties)config.get("param");
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        // Attribute names for ThreadPoolRuntime beans; threadParam1 holds the ExecuteQueueRuntime
        // names for the same two counts.
        String[] threadParam = 
        {
            "ExecuteThreadIdleCount",           // No I18N
			"PendingUserRequestCount",          // No I18N
			"Name",                             // No I18N
			"ExecuteThreads",
			"HealthState"
		};
		
		// The bean kind is decided once from the live registry: if any ThreadPoolRuntime exists,
		// every requested name is read with threadParam, otherwise with threadParam1.
		QueryExp queryExp;
		queryExp = Query.eq(Query.attr("Type"),Query.value("ThreadPoolRuntime"));
		Set set1 = server.queryNames(null, queryExp);
		
		boolean IsExecutequeues = false;
		String[] threadParam1 = 
        {
            "ExecuteThreadCurrentIdleCount",           // No I18N
			"PendingRequestCurrentCount",          // No I18N
			"Name",                             // No I18N
			"ExecuteThreads",
			"HealthState"
		};
		
		if(set1.isEmpty()){
		    logger.log(Level.INFO,"null"+set1.size());
			queryExp = Query.eq(Query.attr("Type"),Query.value("ExecuteQueueRuntime"));
			set1 = server.queryNames(null, queryExp);
			IsExecutequeues = true;
		}
		
	    try{
	       	Enumeration enumer = objectNames.keys();
			while(enumer.hasMoreElements())
			{
				String objID = (String)enumer.nextElement();
				String objName = objectNames.getProperty(objID);
				ApplnData threadData = new WLSThreadData();
				threadData.setCollectionTime(collectionTime);
				Properties props = new Properties();
				props.setProperty("id",objID);
				ObjectName name = new ObjectName(objName);
				
				try{
					Map attList = null;
					if(IsExecutequeues)	// Taking only the parameter from the ExecuteQueueRuntimeMbean
					    attList = getAttributesAsMap(server,name,threadParam1);
					else
					    attList = getAttributesAsMap(server,name,threadParam);
					    
					// Both bean kinds are stored under the execute-queue key names, e.g. a thread
					// pool's PendingUserRequestCount is stored as PendingRequestCurrentCount.
					props.setProperty("ExecuteThreadCurrentIdleCount",String.valueOf((IsExecutequeues==false)?attList.get("ExecuteThreadIdleCount") : attList.get("ExecuteThreadCurrentIdleCount")));
				    props.setProperty("PendingRequestCurrentCount",String.valueOf((IsExecutequeues==false)?attList.get("PendingUserRequestCount") : attList.get("PendingRequestCurrentCount")));
				    props.setProperty("Name",String.valueOf(attList.get("Name")));
				    // Only the number of execute threads is kept, as the length of the returned
				    // array.
				    props.setProperty("ExecuteThreads",String.valueOf(((Object[])attList.get("ExecuteThreads")).length));
				    // The HealthState integer is looked up as a string key in healthStateMap; a
				    // missing HealthState or a failed cast lands in the catch and drops this pool
				    // after logging.
				    props.setProperty("State",String.valueOf(healthStateMap.get(String.valueOf(((HealthState)attList.get("HealthState")).getState()))));
		
				    threadData.setProperties(props);
				    global.add(threadData);
				}
				catch(Exception exc){
				    logger.log(Level.INFO, "Agent Error: getThreadData ObjectName="+name+" "+exc.getMessage());
					exc.printStackTrace();
				}
			}
		   	
	    }
	    catch(Exception exp){
	        logger.log(Level.INFO, "Agent Error: getThreadData "+exp.getMessage());
	    }finally{
	        server = server_bak;
	    }
	    
        return global;
    }
    
    /**
	 * To get the state of the SAF agents
	 * 
	 * @param config
	 * 
	 * @return ArrayList with the data of the SAF agent and names in a hashtable
	 */
	@Override
	public ArrayList getSAFServerData(Properties config)
	{
		// Holds two elements when the query succeeds: a list of agent names and a Hashtable from
		// each name to its Properties; if the lookup or query throws, the list is returned empty.
		ArrayList toreturn = new ArrayList();
		MBeanServer server_bak = server;
		try{
		    InitialContext ctx = new InitialContext();
            server = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");
            if(server == null){                
                server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
		    QueryExp queryExp = Query.eq(Query.attr("Type"),Query.value("SAFAgentRuntime"));
		    MBeanServerConnection connection = (MBeanServerConnection) server;	
		    Set set = connection.queryNames(null, queryExp);
		    String[] param = {
		                        "Name",         // No I18N
								"ConversationsCurrentCount",    //No I18N
								"ConversationsTotalCount",      //No I18N
								"RemoteEndpointsCurrentCount",  //No I18N
								"RemoteEndpointsTotalCount",    // No I18N
		    				  };
		    
		    ArrayList servers = new ArrayList();
					Hashtable name_data = new Hashtable();
					
		    Iterator iterator = set.iterator();
		    while(iterator.hasNext()){
		    	ObjectName name = null;

				try{
			    	Properties details = new Properties();
			    	name = (ObjectName)iterator.next();
			    	// Values are read by position, which matches param only while every attribute
			    	// is returned; an AttributeList omits attributes it could not read, so a
			    	// shorter list shifts or overruns the indexes and the agent is silently
			    	// skipped.
			    	AttributeList attList = connection.getAttributes(name, param);
			    	
			    	Object servername=((Attribute)attList.get(0)).getValue();
			    	Object ConversationsCurrentCount=((Attribute)attList.get(1)).getValue();
                    Object ConversationsTotalCount=((Attribute)attList.get(2)).getValue();
                    Object RemoteEndpointsCurrentCount=((Attribute)attList.get(3)).getValue();
                    Object RemoteEndpointsTotalCount=((Attribute)attList.get(4)).getValue();
                    
					details.setProperty("servername",(String)servername);
			    	details.setProperty("ConversationsTotalCount",(String.valueOf(ConversationsTotalCount)));					
			    	details.setProperty("ConversationsCurrentCount",(String.valueOf(ConversationsCurrentCount)));
                    details.setProperty("RemoteEndpointsCurrentCount",(String.valueOf(RemoteEndpointsCurrentCount)));
					details.setProperty("RemoteEndpointsTotalCount",(String.valueOf(RemoteEndpointsTotalCount)));
					// Duplicate names add a second list entry but overwrite the Hashtable entry,
					// so the two elements can differ in size.
					servers.add(servername);
					name_data.put(servername,details);
		       	}
			    catch(Exception e){
				}
				
		    }
		    toreturn.add(servers);
					toreturn.add(name_data);
		}
		catch(Exception e){
		}
		finally{
		    server = server_bak;
		}
		return toreturn;
	}
    /**
	 * Get the list of JDBC connection pools.
	 * 
	 * return arraylist with jdbc connection pool names. 
	 */
	@Override
	public ArrayList getJDBCPools(){
		// Uses the shared server field as it stands first; if it is null the query throws, the
		// message is logged and set stays null, which routes to the fallback walk.
		ArrayList global = new ArrayList(); 
        long current = System.currentTimeMillis();
        Set set = null;
		
            try{
				try{
                	QueryExp queryExp = Query.eq(Query.attr("Type"),Query.value("JDBCConnectionPoolRuntime"));
                    set = server.queryNames(null, queryExp);
				}catch(Exception e){
					logger.log(Level.INFO," WLSDataCollector9 :: getJDBCPools : Error while collecting pools using JDBCConnectionPoolRuntime :  "+e.getMessage());
				}
                // Pools found by the JDBCConnectionPoolRuntime type are listed directly; otherwise
                // JDBC data sources are discovered through the runtime service tree.
                if(set !=null && !set.isEmpty()){
		    		String[] param = {"ObjectName"};
					Iterator iterator = set.iterator();
					while(iterator.hasNext()){
					    try{
					    	Properties props = new Properties();
					    	ObjectName name = (ObjectName)iterator.next();
					    	ObjectName poolObjName = name;
					    	String poolName = poolObjName.getKeyProperty("Name");
					    	props.put("poolName", poolName);
					    	props.put("poolObjectName",poolObjName.toString());
					    	global.add(props);
						}
						catch(Exception e){
						    
						}
					}
				}
				else{
				    
				    InitialContext ctx = new InitialContext();
                	// Assigns the runtime MBeanServer only when server is still null, and this
                	// assignment stays in the shared field after return.
                	if(server == null){
				    	server = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");
                	}
			        if(server == null){
                	    server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
			    	}
				     String name[] = {"ServerRuntime"};
				     String jdbcRuntime[] = {"JDBCServiceRuntime"};
				     String jdbcDataSource_MBean[] = {"JDBCDataSourceRuntimeMBeans"};
				     ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");	
				     MBeanServerConnection connection = (MBeanServerConnection) server;
				     AttributeList serverRT1 = connection.getAttributes(service, name);	
				     Object val1 = null; 
				     ObjectName onames = null;
			         ObjectName onames1 = null;
					ArrayList MBeans1 = new ArrayList();
					 // This try wraps the whole walk, so any failure is swallowed and the records
					 // collected so far are returned.
					 try{
						for(int i=0; i<serverRT1.size(); i++)
						{
					    	val1 = ((Attribute) serverRT1.get(i)).getValue();
					    	onames  = (ObjectName)val1;
                            String serverName = connection.getAttribute(onames, "Name").toString();
						    // Walks ServerRuntime -> JDBCServiceRuntime ->
						    // JDBCDataSourceRuntimeMBeans; each data source ObjectName becomes one
						    // record shaped like the direct-query ones, with poolName taken from
						    // its Name key.
						    AttributeList jdbcRT = connection.getAttributes(onames, jdbcRuntime);
						    for(int j=0; j<jdbcRT.size(); j++)
						    {
						    	val1 = ((Attribute) jdbcRT.get(j)).getValue();
						    	onames1  = (ObjectName)val1;
						    	String mbName = connection.getAttribute(onames,"Name").toString();
						    	ObjectName[] jdbcDS = (ObjectName[])connection.getAttribute(onames1,jdbcDataSource_MBean[0]);
						    	for(int k=0; k<jdbcDS.length; k++)
				    			{
							    	Properties props = new Properties();	    
							    	ObjectName poolObjName = jdbcDS[k];
								    String poolName = poolObjName.getKeyProperty("Name");
								    props.put("poolName", poolName);
								    props.put("poolObjectName",poolObjName.toString());
								    global.add(props);
					    		}
					    	}
						}
					}catch(Exception e){
					}

				}
			}
            catch(Exception exp){
	        	logger.log(Level.INFO, "WLSDataCollector9 :: Agent Error:getJDBCPools "+exp.getMessage());
	        }
        logger.log(Level.INFO, "JDBC's "+global.size());
		return global;
	}
    
    /**
	* To get the JDBCData of the specified JDBCConnection.
	*
	* @param config objectNames for which the data is taken.
	*
	* @return JDBCData the instance of JDBCData which contain the metrics of JDBCConnectionPool
	*/

    @Override
    public Vector getJDBCData(Properties config){
	        
	    // collectionTime is parsed before the try, so a missing or non-numeric value throws to the
	    // caller.
	    long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        Vector global = new Vector();
        // Requested JMX attribute names; results are renamed on the way out, e.g. CurrCapacity is
        // stored as ConnectionsTotalCount and LeakedConnectionCount as ConnectionLeakProfileCount.
        String[] param = {
	            "CurrCapacity",         /* Gives the Connections Total Count for a JDBCConnectionPool */	        
				"LeakedConnectionCount",        /*Count of Leaked JDBC Connection for a JDBCConnectionPool*/
				"WaitingForConnectionCurrentCount",
				"ActiveConnectionsCurrentCount", 
				"PoolState",
				"State"	// Health state of MBean
            };
        try{

	    	InitialContext ctx = new InitialContext();
            // The runtime MBeanServer is written to the shared server field and kept there after
            // the method returns.
            server = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");
            if(server == null){
                server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
            Properties objectNames = (Properties)config.get("param");
		    Enumeration enumer = objectNames.keys();
		    while(enumer.hasMoreElements()){
				String objID = (String)enumer.nextElement();
			 
				String objName = objectNames.getProperty(objID);
				ApplnData resultObject = new WLSJDBCData();
		    	resultObject.setCollectionTime(collectionTime);
		    	Properties props = new Properties();
				props.setProperty("id" , objID);
				ObjectName name = new ObjectName(objName);
				// A pool whose attributes cannot be read is skipped without logging, so the Vector
				// can be shorter than the number of requested IDs.
				try{
				    Map attList = getAttributesAsMap(server,name,param);
					props.put("ConnectionsTotalCount",String.valueOf(attList.get("CurrCapacity")));	// Getting the CurrCapacity for the ConnectionPool.
					props.put("ConnectionLeakProfileCount",String.valueOf(attList.get("LeakedConnectionCount")));   //Get the leaked
                    props.put("PoolState",String.valueOf(attList.get("PoolState")));    // Get the pool state
                    props.put("WaitingForConnectionCurrentCount",String.valueOf(attList.get("WaitingForConnectionCurrentCount")));
                    props.put("ActiveConnectionsCurrentCount",String.valueOf(attList.get("ActiveConnectionsCurrentCount")));
                    props.put("State",String.valueOf(attList.get("State")));
		    resultObject.setProperties(props);
			    	global.add(resultObject);
			    	props = null;
				}catch(Exception e){}
			}
		}catch(Exception e){
		}
        return global;
    }
    
    /**
	 * Get the state details of various JMS Servers in the server.
	 *
	 * @param config
	 *
	 * @return Arraylist global
	 */
	@Override
	public ArrayList getJMSServerData(Properties config)
	{
	    // Returns the same two-element shape as getSAFServerData: a name list and a Hashtable of
	    // per-server Properties, or an empty list if the lookup or query throws. The runtime
	    // server assigned here stays in the shared field.
	    ArrayList toreturn = new ArrayList();
        try{
		    InitialContext ctx = new InitialContext();
            server = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");
            if(server == null){
                server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
		    QueryExp queryExp = Query.eq(Query.attr("Type"),Query.value("JMSServerRuntime"));
		    Set set = server.queryNames(null, queryExp);
		    
		    String[] param = {
		                      "Name",         // No I18N
							  "BytesCurrentCount",
							  "BytesPendingCount",
							  "BytesReceivedCount",
							  "MessagesCurrentCount",
							  "MessagesPendingCount",
							  "MessagesReceivedCount",
							  "HealthState"
		    				 };
		    
		    ArrayList servers = new ArrayList();
					Hashtable name_data = new Hashtable();
					
		    Iterator iterator = set.iterator();
			while(iterator.hasNext()){
				ObjectName name = null;
				try{
					Properties details = new Properties();
					name = (ObjectName)iterator.next();
					
					// Values are fetched by name from the Map, so their order in param does not
					// matter.
					Map attList = getAttributesAsMap(server,name,param);
                    String serverName = String.valueOf(attList.get("Name"));
	
					details.setProperty("servername",serverName);
					details.setProperty("BytesCurrentCount",String.valueOf(attList.get("BytesCurrentCount")));							
					details.setProperty("BytesPendingCount",String.valueOf(attList.get("BytesPendingCount")));
                    details.setProperty("BytesReceivedCount",String.valueOf(attList.get("BytesReceivedCount")));
					details.setProperty("MessagesCurrentCount",String.valueOf(attList.get("MessagesCurrentCount")));
                    details.setProperty("MessagesPendingCount",String.valueOf(attList.get("MessagesPendingCount")));
					details.setProperty("MessagesReceivedCount",String.valueOf(attList.get("MessagesReceivedCount")));
					// HealthState is mapped through healthStateMap by its integer as a string; a
					// missing or non-HealthState value throws and drops this server silently.
					details.setProperty("State",String.valueOf(healthStateMap.get(String.valueOf(((HealthState)attList.get("HealthState")).getState()))));
					servers.add(serverName);
		    		name_data.put(serverName,details);
				}
				catch(Exception e){
				}
	    	}
	    	toreturn.add(servers);
		toreturn.add(name_data);
		
		
			}catch(Exception e){}
		return toreturn;
	}

	
    /**
     * @param objName
     * @return returns the individual managed bean name of GC and MemoryPool.
     */
    @Override
    public Map getGCandMemPoolMOData(String objName){
        // objName may be a pattern; each match is passed through getObjectName, and each non-null
        // result with a non-null Name attribute adds an entry from its ObjectName string to that
        // Name. A malformed objName or lookup failure is logged and yields an empty map, and the
        // runtime server stays in the shared field.
        Map  toReturn =  new HashMap();
        try{
		    InitialContext ctx = new InitialContext();
            server = (MBeanServer)ctx.lookup("java:comp/jmx/runtime");
            if(server == null){
                server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
            ObjectName objectName = new ObjectName(objName);
            // The pattern and its matches go to standard output as well as the later log line.
            System.out.println(objName);
            Set mbeanNames = server.queryNames(objectName,null);
            System.out.println(mbeanNames);
            Iterator iterator = mbeanNames.iterator();
            while(iterator.hasNext()){
                ObjectName obj = (ObjectName)iterator.next();
                ObjectName name = getObjectName(obj);
                
                if(name!=null){
                    Map attributesMap = getAttributesAsMap(server, name, new String[]{"Name"});
                    if(attributesMap.get("Name")!=null){
                        // Keys are the object names returned by getObjectName, so two matches
                        // mapping to the same name keep only the later Name.
                        toReturn.put(name.toString(),(String)(attributesMap.get("Name")));
                    }
                }
            }
            logger.log(Level.INFO,"WLSDataCollector9 :: getGCMOData() :: GC - "+toReturn);
        }
        catch(Exception exception){
            logger.log(Level.INFO,"WLSDataCollector9 :: getGCMOData() :: Exception occured while getting individual MOs from the server :: Error message - "+exception.getMessage());
        }
        return toReturn;
    }
}
