/*
 * Runs inside a JBoss server as a service MBean that reads monitoring data from the local
 * MBeanServer and returns it as Properties-backed data objects or plain lists. When the service
 * starts, it records server-wide facts such as name, domain, JVM, OS, version and web server type
 * in serverprops. It then walks the domain's deployed objects to build cached lists of
 * applications, web modules, EJB modules, EJBs, servlets and EJB method figures. Callers ask for
 * per-resource statistics with a Properties whose "param" entry maps resource ids to ObjectName
 * strings and whose "collectionTime" entry stamps each result. Many reads try one attribute name
 * or ObjectName pattern and fall back to another, and most lookups swallow their exceptions, so a
 * failed read shows up as a missing entry, a default, or null.
 */
package com.adventnet.appmanager.server.jb.mbeans;

import com.adventnet.appmanager.server.jb.data.ApplicationDetails;
import com.adventnet.appmanager.server.jb.data.EJBDetails;
import com.adventnet.appmanager.server.jb.data.EJBMethodDetails;
import com.adventnet.appmanager.server.jb.data.JBWebAppData;
import com.adventnet.appmanager.server.jb.data.JDBCDetails;
import com.adventnet.appmanager.server.jb.data.JMSDetails;
import com.adventnet.appmanager.server.jb.data.ServerDetails;
import com.adventnet.appmanager.server.jb.data.ServletDetails;
import com.adventnet.appmanager.server.jb.data.WebServerDetails;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.server.wlogic.data.WLSServletData;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;
import javax.management.openmbean.CompositeData;

import org.jboss.system.ServiceMBeanSupport;
import org.w3c.dom.Element;

public class JBossDataCollector extends ServiceMBeanSupport implements JBossDataCollectorMBean,MBeanRegistration {

	/**
	 * MBeanServer passed in by preRegister and cleared by postDeregister. Every query in this
	 * class goes through it, so no collection method can work before registration or after
	 * deregistration.
	 */
	private MBeanServer server=null;
	/**
	 * Server-wide facts filled once by initialiseServerDetails at start.
	 * getServerDetails(Properties) stamps collectionTime, resourceName and componentName into this
	 * same shared object on each call, and getServerDetails() hands out the object itself.
	 */
	private Properties serverprops = new Properties();
	boolean  datainitialised=false;
	private String agentversion = "1.1";
	
	/**
	 * Domain MBean whose class is one of the two LocalJBossServerDomain variants. It supplies the
	 * server list when isJ2EEDomain is false, and it is always the one asked for JNDIService and
	 * WARDeployer.
	 */
	private ObjectName domainMBean  = null ;
	/**
	 * Set together with isJ2EEDomain, and only when a plain J2EEDomain MBean answers to "servers"
	 * or "Servers". While the flag is true, this MBean supplies the domain name and the server
	 * list instead of domainMBean.
	 */
	private ObjectName domainMBeanJ2EEDomain = null ;
	private boolean isJ2EEDomain =false;
	/**
	 * Set only when initialiseJettyServerDetails finds the Jetty MBean. getWebServerStatistics
	 * reads from it, so that method has nothing to read on a non-Jetty server.
	 */
	private ObjectName jettyserverMBean = null;
	
	/**
	 * Rebuilt from scratch by each initialiseApplicationDetails call. vApplications holds
	 * ApplicationDetails objects, while the service-archive, web and EJB module lists hold one
	 * Properties per deployed module.
	 */
	private ArrayList vApplications = new ArrayList();
	private ArrayList vServiceArchives = new ArrayList() ;
	private ArrayList vWebApplications = new ArrayList() ;
	private ArrayList vEJBApplications = new ArrayList() ;
    /**
     * One Properties per EJB, added by updateEJBDetails. A bean whose reads fail is left out
     * rather than added half-filled.
     */
    private ArrayList vEJBs = new ArrayList();
	/**
	 * ServletDetails objects appended by updateServletDetails for every servlet name found in a
	 * web module.
	 */
	private ArrayList vServlets = new ArrayList();
    /**
     * Name keys of the WebModule objects seen during the last refresh. getWebServerStats drops any
     * requested web app whose name is not in this list.
     */
    private ArrayList webappsList = new ArrayList();
	/**
	 * EJBMethodDetails rows appended by the two updateEJBMethodStats overloads, without a
	 * collection time. The getEJBMethodStats overloads build separate local lists under the same
	 * name and never touch this field.
	 */
	private ArrayList vEjbMethodPerf = new ArrayList();
	private ObjectName jettyservice=null;
	/**
	 * Stays null unless a Jetty web server is detected at start. After that it holds the version,
	 * started and statsOn values read from the Jetty MBean.
	 */
	private Properties jettyprops =null;

    /*
    * This method is invoked before the MBean is registered with the MBeanServer.
    */
    public ObjectName preRegister(MBeanServer server,ObjectName obname)throws Exception{
		// Keeps the server reference for all later queries. Returning obname unchanged registers
		// the MBean under the name it was given.
		this.server=server;
        return obname;
    }

    /*
    * This method is invoked after the MBean has been registered with the MBeanServer.
    */
    public void postRegister(Boolean registrationDone){
		if(registrationDone)
		{

		}
    }

     /*
     * This method is invoked before the MBean is unregistered with the MBeanServer.
     */
    public void preDeregister()throws Exception{
		
    }

    public void postDeregister(){
		// Drops the server reference. Any later query dereferences a null server and throws, and
		// most methods catch this and return empty, default or null results.
		server=null;
	}

	public void stopService() {
		
	}

	/*
	* The <code>ServiceMBeanSupport</code> call back.
	* Collects the server and application details when the service is started.
	*/
	public void startService() throws Exception {
		// The order matters: initialiseServerDetails sets domainMBean, domainMBeanJ2EEDomain and
		// isJ2EEDomain, which initialiseApplicationDetails needs in order to find the servers. Run
		// the other way round, the domain fields are still null and the application walk throws
		// out of startService.
		initialiseServerDetails();
		initialiseApplicationDetails();
	}
	
	private ObjectName webServiceName = null;
	public ObjectName getWebServiceName() {
		return webServiceName;
	}
	public void setWebServiceName(ObjectName webServiceName) {
		this.webServiceName = webServiceName;
	}
	
	public String getAgentVersion() {
		return agentversion;
	}
	
	/**
	 * Returns the list from the last refresh without rebuilding it and ignores conf.
	 * getApplicationDetails() with no argument rebuilds first.
	 */
	public ArrayList getApplicationDetails(Properties conf) throws Exception{
		return vApplications;
	}
	
	public ArrayList getWebModuleDetails(Properties conf) {
		// Rebuilds every cached list before returning, so the result reflects current deployments.
		// The lists are reset at the start of the rebuild, so a failure part way leaves them
		// partly filled, and that failure is not reported.
		try{ initialiseApplicationDetails() ; }catch(Exception e){ }
		return vWebApplications;
	}
	
	public ArrayList getEJBModuleDetails(Properties conf) {
		// Cached list from the last refresh; it is not rebuilt here.
		return vEJBApplications;
	}

    public ArrayList getJDBCDetails(Properties conf) {
        // conf must carry "param", a Properties mapping each resource id to an ObjectName string.
        // Each entry that reads fully yields one JDBCDetails, and an entry whose read throws is
        // skipped silently.
        String collectionTime = conf.getProperty("collectionTime");
        ObjectName oname = null;
        Properties objectNames = (Properties)conf.get("param");
        Enumeration enumer = objectNames.keys();
        com.adventnet.appmanager.server.jb.data.JDBCDetails jdbcdetail = null;
        ArrayList jdbc = new ArrayList();
        while(enumer.hasMoreElements()){
            jdbcdetail = new com.adventnet.appmanager.server.jb.data.JDBCDetails();
            Properties props = new Properties();
            try{
				String jdbcid = (String)enumer.nextElement();
                String objectname = (String)objectNames.get(jdbcid);
                // A string that is not a valid ObjectName throws MalformedObjectNameException,
                // which drops only this entry.
                oname = new ObjectName(objectname);
                String datasourcename = oname.getKeyProperty("name");

                // The three-argument getAttribute retries with the first letter lower-cased, so
                // both spellings of the pool attribute names are accepted.
                Integer ConnectionCount = (Integer) getAttribute(oname, "ConnectionCount",true);
                // -1 stands in when the pool exposes neither spelling of MaxConnectionsInUseCount.
                // The catch keeps a missing attribute from dropping the whole entry.
                Long maxConnectionsInUseCount = new Long(-1);
                try{
                    maxConnectionsInUseCount = (Long) getAttribute(oname, "MaxConnectionsInUseCount",true);
                } catch (AttributeNotFoundException e) {
                }
                Integer maxSize = (Integer) getAttribute(oname, "MaxSize",true);
                Integer minSize = (Integer) getAttribute(oname, "MinSize",true);
                // The default is -1. When neither spelling exists, the value is derived as MaxSize
                // minus AvailableConnectionCount: for example, MaxSize 20 with 15 available gives
                // 5 in use. If that read also fails, -1 stays.
                Number InUseConnectionCount = new Integer(-1);
                try{
                    InUseConnectionCount = (Number) getAttribute(oname, "InUseConnectionCount",true);
                } catch(AttributeNotFoundException ae){
                    try{
                        // Uses the exact-name getAttribute, so only the capitalised
                        // AvailableConnectionCount is tried here.
                        Long availableconnectioncount = (Long)getAttribute(oname, "AvailableConnectionCount");
                        InUseConnectionCount = new Long( (maxSize).intValue()-(availableconnectioncount).longValue());
                    }catch(Exception  e){

                    }
                }

                // These reads have no default. If any attribute is missing, of another type or
                // null, the exception jumps to the outer catch and the data source is left out of
                // the result.
                Integer ConnectionCreatedCount = (Integer) getAttribute(oname, "ConnectionCreatedCount",true);
                Integer ConnectionDestroyedCount = (Integer) getAttribute(oname, "ConnectionDestroyedCount",true);
                Long IdleTimeoutMinutes = (Long) getAttribute(oname, "IdleTimeoutMinutes",true);

                // The same id is stored under both the ID and the id key.
                props.setProperty("ID", jdbcid);
                props.setProperty("id", jdbcid);
                props.setProperty("name", datasourcename);
                props.setProperty("ConnectionCount", ConnectionCount.toString());
                props.setProperty("MaxConnectionsInUseCount", maxConnectionsInUseCount.toString());
                props.setProperty("MaxSize", maxSize.toString());
                props.setProperty("MinSize", minSize.toString());
                props.setProperty("InUseConnectionCount", InUseConnectionCount.toString());
                props.setProperty("ConnectionCreatedCount", ConnectionCreatedCount.toString());
                props.setProperty("ConnectionDestroyedCount", ConnectionDestroyedCount.toString());
                props.setProperty("IdleTimeoutMinutes", IdleTimeoutMinutes.toString());
                // collectionTime is copied as given. If conf has none, setProperty throws
                // NullPointerException, because Properties rejects null values, and the entry is
                // dropped.
                props.setProperty("collectionTime", collectionTime);

                jdbcdetail.setProperties(props);
                jdbc.add(jdbcdetail);
            }catch(Exception e){
            }
        }
        return jdbc;
    }

    /**
     * Queries connection-manager MBeans of four kinds in turn: LocalTxCM, then XATxCM, NoTxCM and
     * TxCM. Only the factory-properties read is guarded on its own, so any other failure on any
     * pool returns null for the whole call.
     */
    public ArrayList getConnectionPoolStats() {
        try{
            ArrayList rows = new ArrayList();
            ObjectName contextPattern = new ObjectName("jboss.jca:service=LocalTxCM,*");
            // Pass 0 uses the LocalTxCM pattern set above; passes 1 to 3 swap in the other three
            // patterns before querying.
            for(int i=0 ; i< 4;i++){
                if(i==1){ contextPattern = new ObjectName("jboss.jca:service=XATxCM,*");
                }else if(i==2){ contextPattern = new ObjectName("jboss.jca:service=NoTxCM,*");
                }else if(i==3){ contextPattern = new ObjectName("jboss.jca:service=TxCM,*"); }
                Set set = server.queryMBeans(contextPattern, null);
                Iterator iterator = set.iterator();
                while(iterator.hasNext()){
                    ObjectInstance oinstance = (ObjectInstance) iterator.next();
                    ObjectName objectName = oinstance.getObjectName();
                    String classname = oinstance.getClassName();
                    Properties props = new Properties();
                    props.setProperty("JndiName", (String)server.getAttribute(objectName, "JndiName"));
                    // Follows a chain of MBeans: connection manager to ManagedConnectionPool, pool
                    // to ManagedConnectionFactoryName, factory to its properties element.
                    ObjectName managedConnectionPool = (ObjectName)server.getAttribute(objectName, "ManagedConnectionPool") ;
                    ObjectName managedConnectionfactory = (ObjectName)server.getAttribute(managedConnectionPool, "ManagedConnectionFactoryName") ;
                    // The factory-properties read is optional; when it fails or yields null, the
                    // row is still added without connectionprops.
                    try{
                        Object o1 = server.getAttribute(managedConnectionfactory, "ManagedConnectionFactoryProperties");
                        if(o1 != null){
                            Element ele = (Element) o1;
                            props.setProperty("connectionprops", ele.toString());
                        }
                    }catch(Exception e){
                    }

                    // connectionpool holds the pool's ObjectName in string form, and JndiName
                    // holds the connection manager's JNDI name.
                    props.setProperty("connectionpool", managedConnectionPool.toString());
                    rows.add(props);
                }
            }

            return rows;
        }catch(Exception e){
        }
        return null;
    }
	
	/**
	 * Builds servlet figures for each "param" entry through the four-argument getServletDetails.
	 * The webmodule derived here becomes the URL of every row, and any failure drops only that
	 * entry.
	 */
	public ArrayList getServletDetails(Properties config) {
        String collectionTime = config.getProperty("collectionTime");
		long lcollectionTime = System.currentTimeMillis();
		ObjectName oname = null;
		Properties objectNames = (Properties)config.get("param");
		Enumeration enumer = objectNames.keys();
		ArrayList waservlets = new ArrayList();
		while(enumer.hasMoreElements()){
			try{
				String serlvetid = (String)enumer.nextElement();
				String objectname = (String)objectNames.get(serlvetid);
                String webmodule="";
                oname = new ObjectName(objectname);
                try{
                    // For JSR-77 names, the URL is a slash plus the WebModule key up to its first
                    // dot: "shop.war" gives "/shop".
                    if(oname.getDomain().equals("jboss.management.local")){
                        webmodule = oname.getKeyProperty("WebModule");
                        StringTokenizer tokens = new StringTokenizer(webmodule,".");
                        webmodule = "/"+tokens.nextToken();
                    }else if(oname.getDomain().equals("jboss.web")){
                        // For jboss.web names, the URL keeps the part of the WebModule key from
                        // its last slash: "//localhost/shop" gives "/shop". Without a slash,
                        // substring(-1) throws and webmodule stays empty.
                        String warname = oname.getKeyProperty("WebModule");
                        webmodule = warname.substring(warname.lastIndexOf("/"));
                    }
                }catch(Exception e ){
                }
                // Wraps the single ObjectName in an array so the multi-servlet overload can be
                // reused.
                Object[] servlets = {oname};
                waservlets.addAll(getServletDetails(serlvetid, collectionTime, servlets,webmodule));
			}catch(Exception e){
			}
		}		
		return waservlets;
	}

	public ArrayList getEJBDetails(Properties config) {
		// Cached EJB properties from the last refresh, ignoring config.
		return vEJBs ;
	}
	/**
	 * Produces one EJBDetails per "param" entry through the three-argument overload. That overload
	 * catches most of its own failures, so these catches only see errors that escape it, such as a
	 * bad collectionTime or a malformed ObjectName.
	 */
	private ArrayList getEJBContainerDetails(Properties config) {
        String collectionTime = config.getProperty("collectionTime");
		long lcollectionTime = System.currentTimeMillis();
		ObjectName oname = null;
		Properties objectNames = (Properties)config.get("param");
		Enumeration enumer = objectNames.keys();
		ArrayList ejbs = new ArrayList();
		com.adventnet.appmanager.server.jb.data.EJBDetails ejb = null ;
		while(enumer.hasMoreElements()){
			try{
				String ejbid = (String)enumer.nextElement();
				String objectname = (String)objectNames.get(ejbid);
				oname = new ObjectName(objectname);
				ejb = (com.adventnet.appmanager.server.jb.data.EJBDetails)getEJBContainerDetails(ejbid, collectionTime, oname);
				ejbs.add(ejb);
			}catch(InstanceNotFoundException e){
            }
			catch(Exception ie){
                System.out.println(ie.getMessage());
			}

		}
		return ejbs ;
	}

    /**
     * Collects method-level rows for every EJB, then appends the container-level EJBDetails for
     * the same config. The result therefore mixes EJBMethodDetails and EJBDetails objects.
     */
    public ArrayList getEJBMethodDetails(Properties config) {
        String collectionTime = config.getProperty("collectionTime");
		long lcollectionTime = System.currentTimeMillis();
		ObjectName oname = null;
		Properties objectNames = (Properties)config.get("param");
		Enumeration enumer = objectNames.keys();
		ArrayList ejbs = new ArrayList();
		List temp = null;
		while(enumer.hasMoreElements()){
			try{
				String ejbid = (String)enumer.nextElement();
				String objectname = (String)objectNames.get(ejbid);
				oname = new ObjectName(objectname);
				// getEJBDetails returns null when its read fails, so addAll throws and only that
				// EJB is skipped.
				temp =  getEJBDetails(ejbid, collectionTime, oname);
                ejbs.addAll(temp);
			}catch(Exception e){
			}
		}
        ejbs.addAll(getEJBContainerDetails(config));
		return ejbs ;
	}
	

    public Properties getJettyServerDetails(){
        // null until a Jetty server is detected at start.
        return jettyprops;

    }

    public ApplnData getServerDetails(Properties conf){
        ApplnData data = new com.adventnet.appmanager.server.jb.data.ServerDetails();
        try{
            // Writes into the shared serverprops, then clones it so the returned data is not
            // changed by later calls. A missing collectionTime or resourceName makes setProperty
            // throw; the stack trace is printed and the data is returned without properties.
            serverprops.setProperty("collectionTime",conf.getProperty("collectionTime"));
            serverprops.setProperty("resourceName",conf.getProperty("resourceName"));
            serverprops.setProperty("componentName","ServerDetails");
            data.setProperties((Properties)serverprops.clone());

        }catch(Exception ee){
            ee.printStackTrace();
        }

        return data;
    }
	public Properties getServerDetails(){
		// Returns the live shared object, not a copy, so callers see later changes made by
		// getServerDetails(Properties).
		return serverprops;
	}
	
	public ArrayList getApplicationDetails() {
        // Rebuilds the cached lists first; a failure is swallowed and the partly rebuilt list is
        // returned.
        try{ initialiseApplicationDetails() ; }catch(Exception e){ }
        return vApplications;
	}
	
	/**
	 * Returns one list mixing three kinds of data: JBWebAppData per known web app,
	 * WebServerDetails per connector request processor, and JMSDetails per queue. Each section has
	 * its own try, so one failing section does not stop the others.
	 */
	public ArrayList getWebServerStats(Properties config) {
        // This parse sits outside any try, so a missing or non-numeric collectionTime throws
        // NumberFormatException out of the method.
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
		ObjectName oname = null;
		long lcollectionTime = System.currentTimeMillis();
		// The "param" Properties is filtered in place and put back into config, so the caller's
		// own object loses the dropped entries.
		Properties objectNames = (Properties)config.get("param");
		Enumeration enumer = objectNames.keys();
		String id = null;
		try{

			while(enumer.hasMoreElements()){
				id = (String)enumer.nextElement();
				oname = new ObjectName(objectNames.getProperty(id));
				String warname = oname.getKeyProperty("name");
				// Only web apps whose name key was seen as a WebModule during the last
				// initialiseApplicationDetails survive. For example, an "old.war" entry no longer
				// in webappsList is removed.
				if(!webappsList.contains(warname))
				{
					objectNames.remove(id);
				}
				
			}
			config.put("param",objectNames);
		}catch(Exception e){
		 e.printStackTrace();
		}

		// A fresh enumeration over the filtered keys, so removed entries are not processed.
		enumer = objectNames.keys();
		ArrayList vwebAppStats = new ArrayList();
		try{
            Hashtable contexts = new Hashtable(objectNames.size());
			while(enumer.hasMoreElements()){
				id = (String)enumer.nextElement();
				oname = new ObjectName(objectNames.getProperty(id));
                String warname = oname.getKeyProperty("name");
                // Default context path is a slash plus the name up to its first dot: "shop.war"
                // gives "/shop". It is replaced below when a matching Manager MBean is read.
                StringTokenizer tokens = new StringTokenizer(warname,".");
                String contextroot = "/"+tokens.nextToken();
                String servletCounts = "0";
                contexts.put(contextroot, id);
                Properties webappStats = new Properties();
                webappStats.setProperty("collectionTime", config.getProperty("collectionTime"));
                webappStats.setProperty("webAppId", id);
                webappStats.setProperty("contextPath", contextroot);
                webappStats.setProperty("webApp", warname);
                ObjectName servletMBeans[] = null;
                // Servlets of the JSR-77 web module. The array stays null if the read fails, which
                // the fallback at the count step treats as no servlets.
                try{ servletMBeans = (ObjectName[]) getAttribute(oname ,"Servlets",true); 
                }catch(Exception e){
                }
                try{
                    ObjectName contextPattern = new ObjectName("jboss.web:j2eeType=WebModule,*");
                    // Finds jboss.web WebModule MBeans whose docBase contains the war name, for
                    // example the pattern "*shop.war*". The indexOf check below repeats this test
                    // on each result.
                    QueryExp qExp = Query.match(Query.attr("docBase"),Query.value("*"+warname+"*") );
                    Set set = server.queryMBeans(contextPattern, qExp);
                    Iterator iterator = set.iterator();
                    while(iterator.hasNext()){
                        ObjectInstance oinstance = (ObjectInstance) iterator.next();
                        ObjectName objectName = oinstance.getObjectName();
                        String docBase = ""+getAttribute(objectName ,"docBase");
                        if(docBase.indexOf(warname) != -1){
                            try{
                                String contextPath = objectName.getKeyProperty("name"); 
                                // Builds the session Manager name from the WebModule name after
                                // its last slash: "//localhost/shop" gives
                                // jboss.web:host=localhost,type=Manager,path=/shop. The host part
                                // is fixed to localhost.
                                contextPath = contextPath.substring(contextPath.lastIndexOf("/"));
                                ObjectName webcontextPattern = new ObjectName("jboss.web:host=localhost,type=Manager,path="+contextPath);
                                webappStats.setProperty("contextPath", webcontextPattern.getKeyProperty("path"));
                                webappStats.setProperty("sessionCounter", String.valueOf(getAttribute(webcontextPattern ,"sessionCounter")));
                                webappStats.setProperty("activeSessions", String.valueOf(getAttribute(webcontextPattern ,"activeSessions")));
                                webappStats.setProperty("maxActive", String.valueOf(getAttribute(webcontextPattern ,"maxActive")));
                                webappStats.setProperty("expiredSessions", String.valueOf(getAttribute(webcontextPattern ,"expiredSessions")));
                                webappStats.setProperty("rejectedSessions", String.valueOf(getAttribute(webcontextPattern ,"rejectedSessions")));
                                webappStats.setProperty("duplicates", String.valueOf(getAttribute(webcontextPattern ,"duplicates")));
                                webappStats.setProperty("sessionAverageAliveTime", String.valueOf(getAttribute(webcontextPattern ,"sessionAverageAliveTime")));
                            }catch(Exception e){
                            }
                            // The docBase module's servlets are used only when the JSR-77 array
                            // came back empty, not when it is null.
                            if(servletMBeans!=null && servletMBeans.length == 0)
                            servletMBeans = (ObjectName[]) getAttribute(objectName ,"Servlets",true); 
                        }
                    }
                    // servlets_count is the array length, or "0" when the array is null or empty.
                    if(servletMBeans!=null && servletMBeans.length >0 )
					servletCounts =""+ servletMBeans.length ;
                    else servletCounts="0";
                    webappStats.setProperty("servlets_count", servletCounts);
                    JBWebAppData webapp = new JBWebAppData();
                    webapp.setProperties(webappStats);
                    vwebAppStats.add(webapp);
                }catch(Exception e){
                    e.printStackTrace();
                }
			}
		}catch(Exception e){
		}
        
        try{
            // Second section: one WebServerDetails per GlobalRequestProcessor MBean, named by its
            // name key.
            ObjectName contextPattern = new ObjectName("jboss.web:type=GlobalRequestProcessor,*");
			QueryExp qExp = null;
			Set set = server.queryMBeans(contextPattern,qExp);
			Iterator iterator = set.iterator();
			while(iterator.hasNext()){
                Properties webserverStats = new Properties();
                ObjectInstance oinstance = (ObjectInstance) iterator.next();
                ObjectName objectName = oinstance.getObjectName();
                String name = "";
				name = objectName.getKeyProperty("name");
                webserverStats.setProperty("NAME",name);
				String params[] = { "bytesSent","bytesReceived", "processingTime","errorCount", "maxTime"
			,"requestCount"};
				// MBeanServer.getAttributes leaves out attributes it cannot read, so a missing
				// counter becomes an absent key rather than an error.
				AttributeList attributes = getAttributes(objectName, params );
                webserverStats.setProperty("collectionTime", config.getProperty("collectionTime"));
                updateProps(webserverStats,attributes);
                WebServerDetails webserver = new WebServerDetails();
                webserver.setProperties(webserverStats);
                vwebAppStats.add(webserver);
			}
            
		}catch(Exception e){
		}
		// Third section: each queue Properties from getJMSStats is wrapped in a JMSDetails and
		// added to the same list.
		try{
            ArrayList jmsStats = new ArrayList();
            jmsStats = getJMSStats(config);
            for(int i=0;i<jmsStats.size();i++)
            {
                Properties jmsqueueStats = (Properties)jmsStats.get(i);
                com.adventnet.appmanager.server.jb.data.JMSDetails jmsdetails = new com.adventnet.appmanager.server.jb.data.JMSDetails() ;
                jmsdetails.setProperties(jmsqueueStats);
                vwebAppStats.add(jmsdetails) ;
            }
		}catch(Exception e){
		}
		return vwebAppStats;
	}
    /**
     * Tries three queue patterns in order and uses the first that matches anything. Each queue
     * gets a row with defaults of "-1", or "-" for Paused, for whatever could not be read. config
     * is not used.
     */
    public ArrayList getJMSStats(Properties config){
        ArrayList jmsStats = new ArrayList();
		try{
			ObjectName queueObjPattern = new ObjectName("jboss.messaging.destination:service=Queue,*");
			QueryExp qExp = null;
			Set set = server.queryMBeans(queueObjPattern, qExp);
			// Fallback chain: when the first pattern finds no queues, the second is tried, then
			// the third. Only one pattern's queues are ever reported.
			if(set.size() == 0){
                queueObjPattern = new ObjectName("org.hornetq:module=JMS,type=Queue,*");
                set = server.queryMBeans(queueObjPattern, qExp);
                if(set.size() == 0){
				queueObjPattern = new ObjectName("jboss.mq.destination:service=Queue,*");
				set = server.queryMBeans(queueObjPattern,qExp);
                }
			}
			Iterator iterator = set.iterator();
			while(iterator.hasNext()){
                Properties jmsqueueStats = new Properties();
                ObjectInstance oinstance = (ObjectInstance) iterator.next();
                ObjectName objectName = oinstance.getObjectName();
				String qname = "";
                String paused = "-" ;
                String consumerCount = "-1";
                String deliveringCount = "-1";
                String scheduledCount = "-1";
                String messageCount = "-1";
                String messagesAdded = "-1";
                // The name key is the fallback name, used if the Name attribute read below fails.
                qname = objectName.getKeyProperty("name");
                try{
                    qname =""+ getAttribute(objectName ,"Name");
                    // When MessageCount is absent, the depth comes from the MessageCounter
                    // attribute through reflection. The counter class is resolved by name at run
                    // time, so this path only works where that class is visible.
                    try{ messageCount = ""+ getAttribute(objectName ,"MessageCount");
                    }catch(AttributeNotFoundException attex){
                        Class messageCounter = Class.forName("org.jboss.jms.server.messagecounter.MessageCounter");
                        Object messagesStats = getAttribute(objectName ,"MessageCounter");
                        messageCount = ""+messageCounter.getMethod("getDepth").invoke(messagesStats);
                    }
                    // MessagesAdded falls back to the MessageCounter's count, read the same way.
                    try{ messagesAdded = ""+ getAttribute(objectName ,"MessagesAdded"); }
                    catch(AttributeNotFoundException attex){
                        Class messageCounter = Class.forName("org.jboss.jms.server.messagecounter.MessageCounter");
                        Object messagesStats = getAttribute(objectName ,"MessageCounter");
                        messagesAdded = ""+ messageCounter.getMethod("getCount").invoke(messagesStats);
                    }
                    // ConsumerCount falls back to ReceiversCount, and ScheduledCount falls back to
                    // ScheduledMessageCount.
                    try{ consumerCount = ""+ getAttribute(objectName ,"ConsumerCount");
                    }catch(AttributeNotFoundException attex){ consumerCount = ""+getAttribute(objectName ,"ReceiversCount"); }
                    try{ scheduledCount =""+ getAttribute(objectName ,"ScheduledCount");
                    }catch(AttributeNotFoundException attex){ scheduledCount =""+ getAttribute(objectName ,"ScheduledMessageCount"); }
                    // All reads share one try: the first failure stops the remaining reads, keeps
                    // the values already read, and leaves the rest at their defaults.
                    deliveringCount = ""+getAttribute(objectName ,"DeliveringCount");
					paused = "" + getAttribute(objectName ,"Paused");
                }catch(Exception e){
                }
                jmsqueueStats.setProperty("QUEUENAME",qname);
                jmsqueueStats.setProperty("MessageCount",messageCount);
                jmsqueueStats.setProperty("DeliveringCount",deliveringCount);
                jmsqueueStats.setProperty("ConsumerCount",consumerCount);
                jmsqueueStats.setProperty("MessagesAdded",messagesAdded);
                jmsqueueStats.setProperty("ScheduledCount",scheduledCount);
				jmsqueueStats.setProperty("Paused",paused);
                jmsStats.add(jmsqueueStats);
			}
		}catch(Exception e){}
        return jmsStats;
    }

	/**
	 * Reads Jetty connection and request counters from jettyserverMBean. Returns null if the read
	 * fails, including when no Jetty MBean was found, because the MBeanServer rejects a null name.
	 */
	public Properties getWebServerStatistics() {
		Properties props = new Properties();
		try{
			String params[] = { "connections","connectionsOpen",
			"connectionsOpenMax","connectionsDurationAve","connectionsDurationMax",
			"connectionsRequestsAve","connectionsRequestsMax","errors",
			"requests", "requestsActive","requestsActiveMax",
			"requestsDurationAve","requestsDurationMax"};
			AttributeList attributes = getAttributes(jettyserverMBean, params );
			Properties webserverstats = new Properties();
			updateProps(webserverstats, attributes);
			return webserverstats;
			
		}catch(Exception ee){
			return null;
		}
	}

	/**
	 * Returns a one-element list whose WLSJVMData combines getJVMStats() with this JVM's Runtime
	 * heap figures. Only the first "param" id is used, or "" when there is none, and any failure
	 * returns null.
	 */
	public ArrayList getJVMStats(Properties config) {
		long collectionTime = 0 ;
		try{
			collectionTime = Long.parseLong(config.getProperty("collectionTime"));
			long lcollectionTime = System.currentTimeMillis();
			Properties objectNames = (Properties)config.get("param");
			Enumeration enumer = objectNames.keys();
			String id = "";
			if(enumer.hasMoreElements()){
				id = (String)enumer.nextElement();
			}
			com.adventnet.appmanager.server.wlogic.data.WLSJVMData jvmdata = new com.adventnet.appmanager.server.wlogic.data.WLSJVMData();
			// Starts from the MBean-based figures, then overwrites or adds the heap keys below
			// with Runtime values.
			Properties props = getJVMStats();
			long free = Runtime.getRuntime().freeMemory();
			long total = Runtime.getRuntime().totalMemory();
			long max  = Runtime.getRuntime().maxMemory();
			// HeapFreeCurrent is measured against the maximum heap, not the committed one. For
			// example, max 512, total 256 and free 56 give used 200 and HeapFreeCurrent 312.
			long used = total - free;
			long free1 = max - used;
			props.setProperty("HeapFreeCurrent",String.valueOf(free1) );
			props.setProperty("HeapSizeCurrent",String.valueOf(used) );
			props.setProperty("id", String.valueOf(id));
			props.setProperty("HeapSizeMax", String.valueOf(max));
			props.setProperty("HeapSizeCommited", String.valueOf(total));
			jvmdata.setProperties(props);
			jvmdata.setCollectionTime(collectionTime);
			ArrayList list = new ArrayList();
			list.add(jvmdata);
			return list ;
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Gathers JVM, server, platform and transaction figures into one Properties. The four stages
	 * have separate try blocks, so a failing stage is logged and the others still contribute.
	 */
	public Properties getJVMStats() {
		Properties props  = new Properties();
		try{
			ObjectName contextPattern = new ObjectName("*:j2eeType=JVM,*");
			Set set = server.queryMBeans(contextPattern,null);
			Iterator iterator = set.iterator();
			while(iterator.hasNext()){
				ObjectInstance oinstance = (ObjectInstance) iterator.next();
				ObjectName objectName = oinstance.getObjectName();
				String classname = oinstance.getClassName();
				// Only the JBoss JSR-77 JVM class is read. From its statistics it keeps UpTime,
				// plus HeapSize with _MIN and _MAX taken from the low and high water marks.
				if(classname.equals("org.jboss.management.j2ee.JVM")){
					Stats stats = (Stats)getAttribute(objectName, "Stats",true);
					String properties[] = stats.getStatisticNames();
					for(int i=0;i<properties.length;i++){
						Statistic statistics = stats.getStatistic(properties[i]);
						String name = statistics.getName();
						if( statistics instanceof CountStatistic){
							CountStatistic countstats =  (CountStatistic)statistics;
							if(name.equals("UpTime")){
								props.setProperty(name, String.valueOf(countstats.getCount()));
							}
						}else if(statistics instanceof BoundedRangeStatistic){
							BoundedRangeStatistic countstats =  (BoundedRangeStatistic)statistics;
							if(name.equals("HeapSize")){
								props.setProperty(statistics.getName(), String.valueOf(countstats.getCurrent()));
								props.setProperty(statistics.getName()+"_MIN", String.valueOf(countstats.getLowWaterMark()));
								props.setProperty(statistics.getName()+"_MAX", String.valueOf(countstats.getHighWaterMark()));
							}
						}
                    }
				}
			}
		}catch(Exception ee){
            ee.printStackTrace();
		}
		try{
			// Adds Version and VersionName from the server MBean, and ServerName from the server
			// config MBean.
			ObjectName serverMBean = new ObjectName("jboss.system:type=Server");
			String params[] = { "Version","VersionName" };
			AttributeList attributes = getAttributes(serverMBean, params );
			updateProps(props, attributes);
            ObjectName serverConfigMBean = new ObjectName("jboss.system:type=ServerConfig");
            String msServerName = ""+getAttribute(serverConfigMBean, "ServerName");
			props.put("ServerName", msServerName);
		}catch(Exception e){
            e.printStackTrace();
		}
		try{
            ObjectName classLoadObj = new ObjectName("java.lang:type=ClassLoading");
            // Platform MXBean figures are read only when those MBeans are registered in this
            // server.
            if(server.isRegistered(classLoadObj)){
                props.setProperty("LoadedClassCount",String.valueOf(getAttribute(classLoadObj , "LoadedClassCount")));
                props.setProperty("UnloadedClassCount",String.valueOf(getAttribute(classLoadObj , "UnloadedClassCount")));
                props.setProperty("TotalLoadedClassCount",String.valueOf(getAttribute(classLoadObj , "TotalLoadedClassCount")));
            }
            ObjectName memoryObj = new ObjectName("java.lang:type=Memory");
            if(server.isRegistered(memoryObj)){
                props.setProperty("ObjectPendingFinalizationCount",String.valueOf(getAttribute(memoryObj , "ObjectPendingFinalizationCount")));
                // Non-heap usage comes from the used, committed and max fields of the composite
                // value, parsed through their string form. Free is max minus used: for example,
                // max 256 and used 100 give 156.
                CompositeData nonheap = (CompositeData) getAttribute(memoryObj , "NonHeapMemoryUsage");
                long used = 0, free =0,comm=0,max=0;
                used = Long.valueOf(""+nonheap.get("used"));
                comm = Long.valueOf(""+nonheap.get("committed"));
                max = Long.valueOf(""+nonheap.get("max"));
                free = max - used;

                props.setProperty("NonHeapSizeCurrent",String.valueOf(used));
                props.setProperty("NonHeapFreeCurrent",String.valueOf(free));
                props.setProperty("NonHeapSizeMax",String.valueOf(max));
                props.setProperty("NonHeapSizeCommited",String.valueOf(comm));
            } 
            
            ObjectName threadObj = new ObjectName("java.lang:type=Threading");
            if(server.isRegistered(threadObj)){
                props.setProperty("ThreadCount",String.valueOf(getAttribute(threadObj , "ThreadCount")));
                props.setProperty("DaemonThreadCount",String.valueOf(getAttribute(threadObj , "DaemonThreadCount")));
                props.setProperty("PeakThreadCount",String.valueOf(getAttribute(threadObj , "PeakThreadCount")));
                props.setProperty("TotalStartedThreadCount",String.valueOf(getAttribute(threadObj , "TotalStartedThreadCount")));
            }else{
                props.setProperty("ThreadCount",String.valueOf(getAttribute( new ObjectName("jboss.system:type=ServerInfo"), "ActiveThreadCount")));
            }
            
            ObjectName transactionObj = new ObjectName("jboss.jta:name=TransactionStatistics");
            // RolledbackCount is written twice, and the value kept is NumberOfApplicationRollbacks
            // because it is written last. NumberOfResourceRollbacks also appears as
            // ResourceRollbacks.
            if(server.isRegistered(transactionObj)){
                props.setProperty("CommitedCount",String.valueOf(getAttribute(transactionObj ,"NumberOfCommittedTransactions")));
                props.setProperty("RolledbackCount",String.valueOf(getAttribute(transactionObj ,"NumberOfResourceRollbacks")));
                props.setProperty("AbortedTransactions",String.valueOf(getAttribute(transactionObj ,"NumberOfAbortedTransactions")));
                props.setProperty("NestedTransactions",String.valueOf(getAttribute(transactionObj ,"NumberOfNestedTransactions")));
                props.setProperty("RolledbackCount",String.valueOf(getAttribute(transactionObj ,"NumberOfApplicationRollbacks")));
                props.setProperty("ResourceRollbacks",String.valueOf(getAttribute(transactionObj ,"NumberOfResourceRollbacks")));
                props.setProperty("InflightTransactions",String.valueOf(getAttribute(transactionObj ,"NumberOfInflightTransactions")));
                props.setProperty("ActiveCount",String.valueOf(getAttribute(transactionObj ,"NumberOfTransactions")));
                props.setProperty("Heuristics",String.valueOf(getAttribute(transactionObj ,"NumberOfHeuristics")));
                props.setProperty("TimedOutTransactions",String.valueOf(getAttribute(transactionObj ,"NumberOfTimedOutTransactions")));
            }else{
                // Fallback: the JSR-77 transaction manager's statistics, of which only
                // ActiveCount, CommitedCount and RolledbackCount are kept.
                ObjectName contextPattern = new ObjectName(
                        "jboss.management.local:J2EEServer=Local,j2eeType=JTAResource,name=TransactionManager"
                        );
                Stats stats = (Stats)getAttribute(contextPattern, "stats") ;
                String[] statisticsarr  = stats.getStatisticNames(); 
                for( int i=0;i<statisticsarr.length;i++){
                    Statistic statistics = stats.getStatistic(statisticsarr[i]);
                    if( statistics instanceof CountStatistic){
                        CountStatistic countstats =  (CountStatistic)statistics;
                        String statisticName = countstats.getName();
                        if(statisticName.equals("ActiveCount") || statisticName.equals("CommitedCount") || statisticName.equals("RolledbackCount")){
                            props.setProperty(statisticName, String.valueOf(countstats.getCount()));
                        }
                    }
                }
            }

        }catch(Exception ee){
            ee.printStackTrace();
        }
        return props;
	}
    /**
     * Resets every cached list, then asks the domain MBean for its servers and sorts each server's
     * deployed objects by their j2eeType key. Objects of other types are ignored. An exception in
     * the server lookup escapes to the caller.
     */
    private void initialiseApplicationDetails() throws Exception{
        vApplications = new ArrayList() ;
        vServiceArchives = new ArrayList();
        vWebApplications = new ArrayList();
        vEJBApplications = new ArrayList();
        vEJBs = new ArrayList();
        vServlets = new ArrayList();
		vEjbMethodPerf = new ArrayList();
        webappsList = new ArrayList();
        ObjectName[] servers = null;
        // Reads the server list from whichever domain MBean initialiseServerDetails chose. If the
        // Servers attribute is missing, it reads the lower-case servers attribute as a String[]
        // and parses each entry into an ObjectName.
        try{ 
            if(isJ2EEDomain)
            servers = (ObjectName[]) getAttribute(domainMBeanJ2EEDomain,"Servers"); 
            else
            servers = (ObjectName[]) getAttribute(domainMBean,"Servers"); 
        }catch(AttributeNotFoundException ex){
            String[] objects = null;
            if(isJ2EEDomain)
            objects = (String[])getAttribute(domainMBeanJ2EEDomain,"servers");
            else
            objects = (String[])getAttribute(domainMBean,"servers");
            servers = new ObjectName[objects.length];
            for(int i=0;i<objects.length;i++){
                servers[i] = new ObjectName(objects[i]);
            }
        }

        ObjectName server1 = null;
        for(int i=0;i<servers.length;i++){
            server1 = servers[i];
            ObjectName[] deployedObjects = getDeployedApplications(server1);
            for(int j=0;j<deployedObjects.length;j++){
                Properties pComponent = new Properties();
                ObjectName deployedcomp = deployedObjects[j];
                String sJ2EEType = deployedcomp.getKeyProperty("j2eeType");
                String sJ2EEApplication = deployedcomp.getKeyProperty("J2EEApplication");
                String name = deployedcomp.getKeyProperty("name");
                pComponent.setProperty("NAME", deployedcomp.getKeyProperty("name"));
                pComponent.setProperty("ObjectName", deployedcomp.toString());
                // Service and resource-adapter modules are only recorded with their name and
                // ObjectName.
                if(sJ2EEType.equals("ServiceModule") || sJ2EEType.equals("ResourceAdapterModule")){ 	vServiceArchives.add(pComponent); }
                else if(sJ2EEType.equals("WebModule")){
                    webappsList.add(name);
                    // J2EEApplication is stored only when the key exists and is not the literal
                    // text "null".
                    if( !(sJ2EEApplication==null) && !(sJ2EEApplication.equals("null")) ){ pComponent.setProperty("J2EEApplication", sJ2EEApplication); }
                    StringTokenizer tokens = new StringTokenizer(name,".");
                    // ContextRoot is the name up to its first dot, with no leading slash:
                    // "shop.war" gives "shop".
                    pComponent.setProperty("ContextRoot", tokens.nextToken());
                    pComponent.setProperty("type", "WEBAPP");
                    ObjectName[] servletMBeans = (ObjectName[]) getAttribute(deployedcomp ,"Servlets",true); 
                    try{
                        // When the JSR-77 module lists no servlets, the servlets of the jboss.web
                        // WebModule whose docBase contains the name are used instead. A null array
                        // makes length throw, which this catch absorbs.
                        if(servletMBeans.length == 0){
                            ObjectName contextPattern = new ObjectName("jboss.web:j2eeType=WebModule,*");
                            QueryExp qExp = Query.match(Query.attr("docBase"),Query.value("*"+name+"*") );
                            Set set = server.queryMBeans(contextPattern, qExp);
                            Iterator iterator = set.iterator();
                            while(iterator.hasNext()){
                                ObjectInstance oinstance = (ObjectInstance) iterator.next();
                                ObjectName objectName = oinstance.getObjectName();
                                String docBase = ""+getAttribute(objectName ,"docBase");
                                if(docBase.indexOf(name) != -1){ 	servletMBeans = (ObjectName[]) getAttribute(objectName ,"Servlets",true); }
                            }
                        }
                    }catch(Exception e){
                    }
                    int kk=0;
                    ArrayList wAservlets = new ArrayList(5);
                    // The guard on servletMBeans lets a null array produce an empty servlet list
                    // instead of an exception.
                    for(;servletMBeans!=null && kk<servletMBeans.length;kk++){
                        Properties servletprops = new Properties();
                        String servletname = servletMBeans[kk].getKeyProperty("name");
                        servletprops.setProperty("Name", servletname);
                        servletprops.setProperty("ObjectName", servletMBeans[kk].toString());
                        wAservlets.add(servletprops);
                    }
                    pComponent.put("servletdetails", wAservlets);
                    // Also feeds vServlets, so the same servlets appear both under the module and
                    // in the flat list.
                    if(servletMBeans!=null) updateServletDetails(servletMBeans);
                    vWebApplications.add(pComponent);
                }
                else if(sJ2EEType.equals("EJBModule")){
                    // Unlike web modules, the literal text "null" is not filtered out of
                    // J2EEApplication here.
                    if( !(sJ2EEApplication==null) ){ pComponent.setProperty("J2EEApplication", sJ2EEApplication); }
                    ObjectName[] ejbs = (ObjectName[]) getAttribute(deployedcomp ,"Ejbs",true); 
                    try{
                        if(ejbs.length == 0){
                            // EJB3 fallback: MBeans in the EJB3 service whose jar key equals the
                            // module name. Only those with a name key are stored, so slots for the
                            // others stay null.
                            ObjectName contextPattern = new ObjectName("jboss.j2ee:jar="+name+",service=EJB3,*");
                            Set set = server.queryMBeans(contextPattern, null);
							ejbs = new ObjectName[set.size()];
							Iterator iterator = set.iterator();
							int e =0 ;
							while(iterator.hasNext()){
								ObjectInstance oinstance = (ObjectInstance) iterator.next();
								ObjectName objectName = oinstance.getObjectName();
								if(objectName.getKeyProperty("name") != null){
									ejbs[e] = objectName;
									e++;
								}
							}
                        }
                    }catch(Exception e ){
                    }
    				// EJBCount is the array length, which in the EJB3 fallback is the number of
    				// matched MBeans.
    				pComponent.setProperty("EJBCount", String.valueOf(ejbs.length));
                    // Fills vEJBs and vEjbMethodPerf for this module's beans.
                    updateEJBDetails(ejbs);
    				vEJBApplications.add(pComponent);
    			}else if(sJ2EEType.equals("J2EEApplication")){
                    // Only J2EEApplication entries are wrapped in ApplicationDetails; the other
                    // module lists hold bare Properties.
                    ApplicationDetails applicationdetails = new ApplicationDetails();
                    applicationdetails.setProperties(pComponent);
                    vApplications.add(applicationdetails);
                }
            }
        }
    }

    /**
     * Builds one EJBDetails for a bean, using MBean attributes for EJB3 beans and JSR-77 Stats
     * otherwise. resourceid is set last inside the try, so a failure earlier leaves it absent. The
     * collectionTime parse is outside the try, so a bad value throws to the caller.
     */
    private ApplnData getEJBContainerDetails(String ejbid, String collectiontime, ObjectName ejb) throws Exception{
           Properties ejbProps = new Properties();
               try{
                  if( !(ejb.getKeyProperty("service")==null) && ejb.getKeyProperty("service").equals("EJB3") ){
                    ObjectInstance oinstance = server.getObjectInstance(ejb);
                    String javaClass = oinstance.getClassName().toLowerCase();
                      ejbProps.setProperty("ObjectName", ejb.toString());
                      String EJBName = ejb.getKeyProperty("name");
                      String jarName = ejb.getKeyProperty("jar");
                      ejbProps.setProperty("J2EEApplication", jarName);
                      ejbProps.setProperty("NAME", EJBName);
                      ejbProps.setProperty("EJBModule", jarName);
                       // The type comes from substrings of the lower-cased implementation class
                       // name. For example, a class whose name contains "Stateful" becomes
                       // StatefulSessionBean. When none of the four substrings match, EJBType is
                       // not set.
                       if(javaClass.indexOf("stateless") != -1){
                          ejbProps.setProperty("EJBType", "StatelessSessionBean");
                       }else if(javaClass.indexOf("stateful") != -1){
                          ejbProps.setProperty("EJBType", "StatefulSessionBean");
                       }else if(javaClass.indexOf("message") != -1){
                          ejbProps.setProperty("EJBType", "MessageDrivenBean");
                       }else if(javaClass.indexOf("entity") != -1){
                          ejbProps.setProperty("EJBType", "EntityBean");
                       }
                      // A null Stats is enough here, because the EJB3 branch of updateEJBStats
                      // reads attributes and never touches stats.
                      Stats dummy = null;
                      updateEJBStats(ejbProps, dummy,ejb);
                  }else{
                  ejbProps.setProperty("ObjectName", ejb.toString());
                  String sJ2EEApplication = ejb.getKeyProperty("J2EEApplication");
                  if( !(sJ2EEApplication==null) && !(sJ2EEApplication.equals("null")) ){ ejbProps.setProperty("J2EEApplication", sJ2EEApplication); }
                  String EJBType = ejb.getKeyProperty("j2eeType");
                  ejbProps.setProperty("EJBType", EJBType);
                  String EJBName = ejb.getKeyProperty("name");
                  ejbProps.setProperty("NAME", EJBName);
                  String EJBModule = ejb.getKeyProperty("EJBModule");
                  ejbProps.setProperty("EJBModule", EJBModule);
                  Stats ejbstat = (Stats)getAttribute(ejb, "Stats",true);
                  updateEJBStats(ejbProps, ejbstat,ejb);
					}
                  ejbProps.setProperty("resourceid", ejbid);
              }catch(Exception e){
              }
               com.adventnet.appmanager.server.jb.data.EJBDetails ejbdetail = new com.adventnet.appmanager.server.jb.data.EJBDetails();
              ejbdetail.setProperties(ejbProps);
               ejbdetail.setCollectionTime(Long.parseLong(collectiontime));
          return ejbdetail;
   }

   /**
    * Picks the statistics source by bean kind. Overload resolution is by static type: invokeStats,
    * declared as Object, selects the reflection overload, and ejbstat, declared as Stats, selects
    * the JSR-77 overload. Returns null when a read fails.
    */
   private List getEJBDetails(String ejbid, String collectiontime, ObjectName ejb) throws Exception{
           try{
        	   if( !(ejb.getKeyProperty("service")==null) && ejb.getKeyProperty("service").equals("EJB3") ){
                   Object invokeStats = getAttribute(ejb, "InvokeStats",true);
                   return getEJBMethodStats(ejbid, collectiontime, invokeStats);
                }else
        	   {
                   Stats ejbstat = (Stats)getAttribute(ejb, "Stats",true);
                   return getEJBMethodStats(ejbid, collectiontime, ejbstat);
               }
           }catch(Exception e){
           }
        return null;
   }
    /**
     * Turns each TimeStatistic into one EJBMethodDetails row, stamped with the parsed collection
     * time. Count and range statistics are skipped.
     */
    private ArrayList getEJBMethodStats(String ejbName, String collectiontime, Stats stats){
           String properties[] = stats.getStatisticNames();
        ArrayList vEjbMethodPerf = new ArrayList();
         com.adventnet.appmanager.server.jb.data.EJBMethodDetails method = null;
           for(int i=0;i<properties.length;i++){
               Statistic statistics = stats.getStatistic(properties[i]);
              Properties props = new Properties();
               props.setProperty("EJBName", ejbName);
               String methodname = statistics.getName();
               props.setProperty("METHODNAME", methodname);
               if( statistics instanceof TimeStatistic){
                  TimeStatistic timestats =  (TimeStatistic)statistics;
                  props.setProperty("ExecCount", String.valueOf(timestats.getCount()));
                   // MinExecCount and MaxExecCount hold the minimum and maximum times, not counts.
                   props.setProperty("MinExecCount", String.valueOf(timestats.getMinTime()));
                   props.setProperty("MaxExecCount", String.valueOf(timestats.getMaxTime()));
                   props.setProperty("TotalTime", String.valueOf(timestats.getTotalTime()));
                  method = new com.adventnet.appmanager.server.jb.data.EJBMethodDetails();
                  method.setProperties(props);
                  method.setCollectionTime(Long.parseLong(collectiontime));
                  vEjbMethodPerf.add(method);
               }
          }
         return vEjbMethodPerf;
       }

    /**
     * Reads the EJB3 statistics object through reflection: getStats returns a map from method name
     * to a time-statistic object, whose getters give each row. A failure on one method skips only
     * that method, and a failure before the loop returns an empty list.
     */
    private ArrayList getEJBMethodStats(String ejbName, String collectiontime, Object invokeStats) {
    	   com.adventnet.appmanager.server.jb.data.EJBMethodDetails method = null;
    	   ArrayList vEjbMethodPerf = new ArrayList();
    	   Map ejbMethodStats =  new HashMap();
    	   String methodName = null;
    	   Object timestats = null;
    	   try{
        	   Class invocationStatistics = Class.forName("org.jboss.ejb3.statistics.InvocationStatistics");
        	   Class timeStatistics = Class.forName("org.jboss.ejb3.statistics.InvocationStatistics$TimeStatistic");
        	   Iterator iterator = null;
        	   Set set = null;
        	   ejbMethodStats = (Map)invocationStatistics.getMethod("getStats").invoke(invokeStats) ;
        	   set = ejbMethodStats.keySet();
        	   iterator = set.iterator();
        	while(iterator.hasNext()){
        		try{
        			// The lookup uses the string form of the key, so it finds the value when the
        			// map's keys are Strings.
        			methodName = "" + iterator.next();
        			timestats = ejbMethodStats.get(methodName);
        			Properties props = new Properties();
        			props.setProperty("EJBName", ejbName);
        			props.setProperty("METHODNAME", methodName);
        			props.setProperty("ExecCount", String.valueOf(timeStatistics.getMethod("getCount").invoke(timestats)));
        			props.setProperty("MinExecCount", String.valueOf(timeStatistics.getMethod("getMinTime").invoke(timestats)));
        			props.setProperty("MaxExecCount", String.valueOf(timeStatistics.getMethod("getMaxTime").invoke(timestats)));
        			props.setProperty("TotalTime", String.valueOf(timeStatistics.getMethod("getTotalTime").invoke(timestats)));
        			method = new com.adventnet.appmanager.server.jb.data.EJBMethodDetails();
        			method.setProperties(props);
        			method.setCollectionTime(Long.parseLong(collectiontime));
        			vEjbMethodPerf.add(method);
        		}catch(Exception e){
        		}
        	}
    		
    	   }catch(Exception e){
    	   }
    	   return vEjbMethodPerf;
       }

	/**
	 * For each bean, adds its Properties to vEJBs and its method rows to vEjbMethodPerf. A failure
	 * on one bean skips only that bean and may leave method rows added for it.
	 */
	private void updateEJBDetails(ObjectName[] ejbs) throws Exception{
            for(int j=0;j<ejbs.length;j++){
        try{
                ObjectName ejb = ejbs[j];
               Properties ejbProps = new Properties();
                if( !(ejb.getKeyProperty("service")==null) && ejb.getKeyProperty("service").equals("EJB3") ){
                  ObjectInstance oinstance = server.getObjectInstance(ejb);
                  String javaClass = oinstance.getClassName().toLowerCase();
                    ejbProps.setProperty("ObjectName", ejb.toString());
                   String EJBName = ejb.getKeyProperty("name");
                    // The jar key is optional here, unlike in getEJBContainerDetails; without it,
                    // J2EEApplication and EJBModule are left unset.
                    if(!( ejb.getKeyProperty("jar")==null) ){ 	ejbProps.setProperty("J2EEApplication", ejb.getKeyProperty("jar")); 
                    ejbProps.setProperty("EJBModule", ejb.getKeyProperty("jar")); 
                    }
                   ejbProps.setProperty("NAME", EJBName);
                    if(javaClass.indexOf("stateless") != -1){
                       ejbProps.setProperty("EJBType", "StatelessSessionBean");
                    }else if(javaClass.indexOf("stateful") != -1){
                       ejbProps.setProperty("EJBType", "StatefulSessionBean");
                    }else if(javaClass.indexOf("message") != -1){
                       ejbProps.setProperty("EJBType", "MessageDrivenBean");
                    }else if(javaClass.indexOf("entity") != -1){
                       ejbProps.setProperty("EJBType", "EntityBean");
                    }
                   Stats dummy = null;
                // InvokeStats is read before updateEJBStats, so a missing attribute skips the bean
                // before any property counters are read.
                Object invokeStats = getAttribute(ejb, "InvokeStats",true);
               updateEJBStats(ejbProps, dummy,ejb);
                // invokeStats is declared Object, so the reflection overload runs.
                updateEJBMethodStats(EJBName, invokeStats);
                }else{
               ejbProps.setProperty("ObjectName", ejb.toString());
               String sJ2EEApplication = ejb.getKeyProperty("J2EEApplication");
                if( !(sJ2EEApplication==null) && !(sJ2EEApplication.equals("null")) ){ ejbProps.setProperty("J2EEApplication", sJ2EEApplication); }
               String EJBType = ejb.getKeyProperty("j2eeType");
               ejbProps.setProperty("EJBType", EJBType);
               String EJBName = ejb.getKeyProperty("name");
               ejbProps.setProperty("NAME", EJBName);
               String EJBModule = ejb.getKeyProperty("EJBModule");
               ejbProps.setProperty("EJBModule", EJBModule);
               Stats ejbstat = (Stats)getAttribute(ejb, "Stats",true);
               updateEJBStats(ejbProps, ejbstat,ejb);
               // ejbstat is declared Stats, so the JSR-77 overload runs; a null Stats makes it
               // throw and skips the bean.
               updateEJBMethodStats(EJBName, ejbstat);
                }
            // Added only after all reads for the bean succeeded.
            vEJBs.add(ejbProps);
            }catch(Exception e){
            }
            }
        }
	
   /**
    * Appends one row per TimeStatistic to the shared vEjbMethodPerf, without a collection time. A
    * null stats throws to the caller.
    */
   private void updateEJBMethodStats(String ejbName, Stats stats){
           String properties[] = stats.getStatisticNames();
          for(int i=0;i<properties.length;i++){
               Statistic statistics = stats.getStatistic(properties[i]);
              Properties props = new Properties();
               props.setProperty("EJBName", ejbName);
               String methodname = statistics.getName();
               props.setProperty("METHODNAME", methodname);
               if( statistics instanceof TimeStatistic){
                  TimeStatistic timestats =  (TimeStatistic)statistics;
                  props.setProperty("ExecCount", String.valueOf(timestats.getCount()));
                   props.setProperty("MinExecCount", String.valueOf(timestats.getMinTime()));
                   props.setProperty("MaxExecCount", String.valueOf(timestats.getMaxTime()));
                   props.setProperty("TotalTime", String.valueOf(timestats.getTotalTime()));
                  com.adventnet.appmanager.server.jb.data.EJBMethodDetails method = new com.adventnet.appmanager.server.jb.data.EJBMethodDetails();
                  method.setProperties(props);
                  vEjbMethodPerf.add(method);

               }
          }
       }

    /**
     * Reflection counterpart of the overload above, appending to vEjbMethodPerf. A failure on one
     * method skips that method, and an earlier failure adds nothing.
     */
    private void updateEJBMethodStats(String ejbName, Object invokeStats){
    	   com.adventnet.appmanager.server.jb.data.EJBMethodDetails method = null;
    	   Map ejbMethodStats =  new HashMap();
    	   String methodName = null;
    	   Object timestats = null;
    	   try{
        	   Class invocationStatistics = Class.forName("org.jboss.ejb3.statistics.InvocationStatistics");
        	   Class timeStatistics = Class.forName("org.jboss.ejb3.statistics.InvocationStatistics$TimeStatistic");
        	   Iterator iterator = null;
        	   Set set = null;
        	   ejbMethodStats = (Map)invocationStatistics.getMethod("getStats").invoke(invokeStats) ;
        	   set = ejbMethodStats.keySet();
        	   iterator = set.iterator();
        	while(iterator.hasNext()){
        		try{
        			methodName = "" + iterator.next();
        			timestats = ejbMethodStats.get(methodName);
        			Properties props = new Properties();
        			props.setProperty("EJBName", ejbName);
        			props.setProperty("METHODNAME", methodName);
        			props.setProperty("ExecCount", String.valueOf(timeStatistics.getMethod("getCount").invoke(timestats)));
        			props.setProperty("MinExecCount", String.valueOf(timeStatistics.getMethod("getMinTime").invoke(timestats)));
        			props.setProperty("MaxExecCount", String.valueOf(timeStatistics.getMethod("getMaxTime").invoke(timestats)));
        			props.setProperty("TotalTime", String.valueOf(timeStatistics.getMethod("getTotalTime").invoke(timestats)));
        			method = new com.adventnet.appmanager.server.jb.data.EJBMethodDetails();
        			method.setProperties(props);
        			vEjbMethodPerf.add(method);
        		}catch(Exception e){
        		}
        	}
    		
    	   }catch(Exception e){
    	   }
       }

	/**
	 * Appends one ServletDetails per servlet, with the name and WebModule keys copied as found. A
	 * missing key is stored as a null value, which Properties rejects, so the remaining servlets
	 * are not added.
	 */
	private void updateServletDetails(ObjectName[] servlets){
            for(int j=0;j<servlets.length;j++){
				ObjectName servlet = servlets[j];
                Properties pServlet = new Properties();
                pServlet.setProperty("ServletName", servlet.getKeyProperty("name"));
                pServlet.setProperty("WebApplication", servlet.getKeyProperty("WebModule"));
                com.adventnet.appmanager.server.jb.data.ServletDetails servletdetail = new com.adventnet.appmanager.server.jb.data.ServletDetails();
                servletdetail.setProperties(pServlet);
				vServlets.add(servletdetail);
            }
  }
	
    /**
     * Returns one WLSServletData per servlet. The zero defaults mean a servlet whose statistics
     * cannot be read still yields a row. The ObjectName's domain decides whether JSR-77 Stats or
     * jboss.web attributes are used. The local vServlets shadows the field and is not shared.
     */
    public ArrayList getServletDetails(String webappid,String collectionTime, Object[] servlets,String webmodule) throws Exception{
        ArrayList vServlets = new ArrayList();
         for(int j=0;j<servlets.length;j++){
                ObjectName servlet = (ObjectName)servlets[j];
               Properties pServlet = new Properties();
				pServlet.setProperty("id", webappid);
               pServlet.setProperty("ServletName", servlet.getKeyProperty("name"));
               pServlet.setProperty("URL", webmodule);
               pServlet.setProperty("collectionTime", collectionTime);			              
               pServlet.setProperty("InvocationTotalCount", "0");
               pServlet.setProperty("ExecutionTimeTotal", "0");
               pServlet.setProperty("ExecutionTimeHigh", "0");
               pServlet.setProperty("ExecutionTimeLow", "0");
               pServlet.setProperty("ExecutionTimeAverage", "0");
               try{
                   if(servlet.getDomain().equals("jboss.management.local")){
                       // Stats are read only when the servlet declares itself a statistics
                       // provider. A null Boolean would throw on unboxing, and the catch keeps the
                       // zeros.
                       Boolean  statsprovider = (Boolean) getAttribute(servlet,"StatisticsProvider",true);
                       if(statsprovider){
                           Stats stats = (Stats)getAttribute(servlet, "Stats",true);
                           updateServletStats(pServlet, stats);
                       }
                   }else if(servlet.getDomain().equals("jboss.web")){
                       pServlet.setProperty("InvocationTotalCount", String.valueOf(getAttribute(servlet, "requestCount")));
                       pServlet.setProperty("ExecutionTimeTotal", String.valueOf(getAttribute(servlet, "processingTime")));
                       pServlet.setProperty("ExecutionTimeHigh", String.valueOf(getAttribute(servlet, "maxTime")));
                       pServlet.setProperty("ExecutionTimeLow", String.valueOf(getAttribute(servlet, "minTime")));
                       // No average is derived for jboss.web servlets; it stays 0.
                       pServlet.setProperty("ExecutionTimeAverage", "0");
                   }
               }catch(Exception e){
               }
                ApplnData resultObject = new com.adventnet.appmanager.server.wlogic.data.WLSServletData();
                // The parse is outside the try, so a bad collectionTime throws to the caller,
                // which drops the entry.
                resultObject.setCollectionTime(Long.parseLong(collectionTime));
                resultObject.setProperties(pServlet);
               vServlets.add(resultObject);
            }
        return vServlets;    
    }
       
	/**
	 * Reads the server's DeployedObjects. If that attribute is missing, it reads the lower-case
	 * deployedObjects as a String[] and parses each entry.
	 */
	private ObjectName[] getDeployedApplications(ObjectName serverMBean) throws Exception{
        ObjectName[] deployedObjects = null;
		try{
			deployedObjects = (ObjectName[]) getAttribute(serverMBean, "DeployedObjects");
		}catch(AttributeNotFoundException ex){
			String[] objects = (String[])getAttribute(serverMBean, "deployedObjects");
			deployedObjects = new ObjectName[objects.length];
			for(int i=0;i<objects.length;i++){
				deployedObjects[i] = new ObjectName(objects[i]);
			}
		}
		return deployedObjects;
	}

	/**
	 * Fills serverprops and the domain and Jetty fields that the rest of the class depends on, so
	 * it must run before initialiseApplicationDetails.
	 */
	private void initialiseServerDetails(){
		long lcollectionTime = System.currentTimeMillis();
		// The jboss.server.name system property wins. The server config MBean is asked only when
		// the property is absent or empty.
		String msServerName =System.getProperty("jboss.server.name");
		try{
            if(msServerName == null || msServerName.length()<1){
                ObjectName serverConfigMBean = new ObjectName("jboss.system:type=ServerConfig");
                msServerName = ""+getAttribute(serverConfigMBean, "ServerName");
            }
		}catch(Exception e){
		}
		serverprops.put("ServerName", msServerName);
        String temp = System.getProperty("user.timezone");
        temp = System.getProperty("user.country");
		try{
			// Finds domain MBeans and recognises three implementation classes by name. If several
			// match, the last one iterated wins for its field.
			ObjectName domainpattern = new ObjectName("*:j2eeType=J2EEDomain,*");
			Set set = server.queryMBeans(domainpattern, null);
			Iterator iterator = set.iterator();
			while(iterator.hasNext()){
				ObjectInstance oinstance = (ObjectInstance) iterator.next();
				String className = oinstance.getClassName();
                System.out.println("classname is "+className);
				if(className.equals("org.jboss.management.j2ee.LocalJBossServerDomain")){
					try{
						// This probe result is discarded; it only logs when neither spelling
						// exists. domainMBean is set either way.
						getAttribute(oinstance.getObjectName(),"Servers");
					}catch(AttributeNotFoundException ex){
						try{
							getAttribute(oinstance.getObjectName(),"servers");
						}catch(AttributeNotFoundException exp){
							System.out.println("The attribute : servers is not found in "+oinstance.getObjectName());
						}
					}
					domainMBean  = oinstance.getObjectName();
                }else if(className.equals("org.jboss.management.j2ee.deployers.LocalJBossServerDomain")){
					domainMBean  = oinstance.getObjectName();
                }else if(className.equals("org.jboss.management.j2ee.J2EEDomain")){
					// A plain J2EEDomain is accepted only if "servers" or "Servers" can be read.
					// Only then are the field and the isJ2EEDomain flag set.
					try{
						getAttribute(oinstance.getObjectName(),"servers");
						domainMBeanJ2EEDomain = oinstance.getObjectName();
						isJ2EEDomain =true;
					}catch(AttributeNotFoundException ex){
						try{
							getAttribute(oinstance.getObjectName(),"Servers");
							domainMBeanJ2EEDomain = oinstance.getObjectName();
							isJ2EEDomain =true;
						}catch(AttributeNotFoundException exp){
							System.out.println("The attribute : servers is not found in "+oinstance.getObjectName());
						}
					}
				}
			}
            
            Properties props = new Properties();
            String domainName = null;
			// If neither kind of domain was found, the null dereference jumps to the outer catch
			// and skips the remaining server details.
			if(isJ2EEDomain)
				domainName = domainMBeanJ2EEDomain.getKeyProperty("name");
			else
				domainName = domainMBean.getKeyProperty("name") ;
            serverprops.setProperty("DOMAINNAME",domainName);
            // Server info attributes copied into serverprops. getAttributes leaves out unreadable
            // names instead of failing.
            String params[] = new String[] { "FreeMemory", "MaxMemory", "TotalMemory", "ActiveThreadCount" ,"JavaVMVersion" , "JavaVMName","HostAddress","JavaVersion" ,"OSName" ,"OSVersion" ,"OSArch" ,"AvailableProcessors" ,"HostName"}; 
            AttributeList attributes = null;
            try{

                ObjectName serverconfig = new ObjectName("jboss.system:type=ServerInfo");
                attributes = getAttributes(serverconfig, params );
                updateProps(serverprops, attributes);
            }catch(Exception e){
                System.out.println("Exception in getting serverdetails"+e.getMessage());
            }
            try{
                String msNamingServicePort = "" ;
                // Always asks domainMBean for the naming service, even when the J2EEDomain was
                // chosen. A failure only leaves NAMINGSERVICEPORT unset.
                ObjectName namingMBean = (ObjectName)getAttribute(domainMBean, "JNDIService");
                msNamingServicePort = (getAttribute(namingMBean, "Port")).toString();
                serverprops.setProperty("NAMINGSERVICEPORT", msNamingServicePort);
            }catch(Exception e){
                System.out.println("Exception in getting naming serviceport"+e.getMessage());
            }
            
            // Default deployer name, replaced when domainMBean exposes a WARDeployer attribute.
            ObjectName wardeployer = new ObjectName("jboss.web:service=WebServer");
            try{ wardeployer = (ObjectName)getAttribute(domainMBean, "WARDeployer") ;
            }catch(AttributeNotFoundException e){
            }
            try{
                // Reports "Tomcat" when the deployer is not registered and "Jetty" when it is the
                // Jetty service, which also triggers Jetty setup. Otherwise it reports the
                // deployer's Name attribute.
                String msWebServerType = "Tomcat";
                if(server.isRegistered(wardeployer)){
                    if(server.isInstanceOf(wardeployer, "org.jboss.jetty.JettyServiceMBean")){
                        msWebServerType = "Jetty" ;
                        initialiseJettyServerDetails();
                    }else{
                        String webservername = (String)getAttribute(wardeployer, "Name");
                        msWebServerType = webservername;
                    }
                }
                serverprops.setProperty("WEBSERVERTYPE", msWebServerType);
            }catch(Exception e){
                System.out.println("Error in getting webservertype"+e.getMessage());
            }
            
            ObjectName serverMBean = new ObjectName("jboss.system:type=Server");
            params = new String[] {"BuildID", "BuildDate","Version","VersionName","StartDate"}; 
            // This read is not guarded on its own, so a failure skips TimeZone and Country through
            // the outer catch.
            attributes = getAttributes(serverMBean, params );
            updateProps(serverprops, attributes);
            
			params = new String[] {"BuildID", "BuildDate","Version","VersionName","StartDate"}; 
            String country = System.getProperty("user.country");
            String time = System.getProperty("user.timezone");
			// TimeZone and Country come from JVM system properties and are set only when present.
			if(time!=null)
			serverprops.put("TimeZone", time);
			if(country!=null)
			serverprops.put("Country", country);
		}catch(Exception exp){
			exp.printStackTrace();
		}
    }

    /**
     * Scans jboss.web MBeans for the Jetty MBean and stops at the first. It records the Jetty
     * MBean's name and settings, and switches statistics on if they are off so
     * getWebServerStatistics has counters to read.
     */
    private void initialiseJettyServerDetails(){
        try{
            ObjectName domainpattern = new ObjectName("jboss.web:*");
            Set set = server.queryMBeans(domainpattern, null);
            Iterator iterator = set.iterator();
            while(iterator.hasNext()){
                // jettyprops is replaced on every pass. If nothing matches, it ends as an empty
                // Properties from the last pass, or stays null when the query returns nothing.
                jettyprops = new Properties();
                ObjectInstance oinstance = (ObjectInstance) iterator.next();
                ObjectName objectName = oinstance.getObjectName();
                String classname = oinstance.getClassName();
                if(classname.equals("org.jboss.jetty.JettyMBean")){
                    jettyserverMBean = objectName;
                    jettyservice = objectName ;
                    String params[] = { "version", "started", "statsOn"};
                    AttributeList attributes = getAttributes(objectName, params );
                    updateProps(jettyprops, attributes);
                    // Compares the stored text form of the Boolean, so it matches only "false". A
                    // missing statsOn makes getProperty return null and ends the scan in the
                    // catch.
                    if(jettyprops.getProperty("statsOn").equals("false")){
                        Attribute att = new Attribute("statsOn", Boolean.TRUE);
                        server.setAttribute(jettyserverMBean, att);
                    }
                    break;
                }
            }
        }catch(Exception e){
        }
    }

	/**
	 * Exact-name read with no fallback, for callers that handle AttributeNotFoundException
	 * themselves.
	 */
	private Object getAttribute(ObjectName oname, String attributeName) throws InstanceNotFoundException,MBeanException,ReflectionException,AttributeNotFoundException{
		return server.getAttribute(oname,attributeName);
	}
	
	// Retries with the first letter shifted to lower case; String[] results are converted to ObjectName[] where possible.
	private Object getAttribute(ObjectName oname, String attributeName, boolean ignorecase) throws InstanceNotFoundException,MBeanException,ReflectionException,AttributeNotFoundException ,MalformedObjectNameException{
		// For example, "Servlets" is retried as "servlets" and "Ejbs" as "ejbs". If any string in
		// a String[] fails to parse, the raw String[] is returned, and a caller casting to
		// ObjectName[] then gets a ClassCastException. A second miss propagates.
		try{
			return server.getAttribute(oname,attributeName);
		}catch(AttributeNotFoundException ae){
			char []arr = attributeName.toCharArray();
			arr[0] = (char)(((byte)arr[0]) + 32);
			attributeName = String.valueOf(arr);
			Object temp = server.getAttribute(oname,attributeName);
			if(temp instanceof String[]){
				String[] objectnames = (String[])temp;
				try{
					ObjectName[] returnobjects = new ObjectName[objectnames.length];
					for(int i=0;i<objectnames.length;i++){
						returnobjects[i] = new ObjectName(objectnames[i]);
					}
					return 	returnobjects;
				}catch(Exception e){
					return temp;
				}
			}else
				return temp;
		}
	}
	
	/**
	 * Thin wrapper around the MBeanServer call, which returns only the attributes it could read.
	 */
	private AttributeList getAttributes(ObjectName oname, String params[]) throws InstanceNotFoundException,MBeanException,ReflectionException{
		return server.getAttributes(oname, params );
	}
	
	/**
	 * Date values become epoch milliseconds, for example a StartDate; all other values use
	 * toString. A null value throws NullPointerException to the caller.
	 */
	private void updateProps(Properties props, AttributeList attributes) throws InstanceNotFoundException,MBeanException,ReflectionException{
		for(int i=0;i<attributes.size();i++){
			Attribute attribute = (Attribute)attributes.get(i);
			String attributeName = attribute.getName();
			Object Value = attribute.getValue();
			if(Value instanceof Date){
			props.setProperty(attributeName, String.valueOf(((Date)Value).getTime()));
			}else{
				props.setProperty(attributeName, Value.toString());
			}
		}
	}
	
	/**
	 * Presets every counter to -1, so each key is present even when its statistic is not.
	 */
	private void updateEJBStats(Properties props, Stats stats, ObjectName ejb) throws Exception{
		props.setProperty("CreateCount","-1");
		props.setProperty("RemoveCount","-1");
		props.setProperty("MessageCount","-1");
		props.setProperty("MethodReadyCount","-1");
		props.setProperty("ReadyCount","-1");
		props.setProperty("PooledCount","-1");
		props.setProperty("PassiveCount","-1");
        if(ejb.getKeyProperty("service") != null && ejb.getKeyProperty("service").equals("EJB3")){
                String createCount = ""+getAttribute(ejb , "CreateCount");
                props.setProperty("CreateCount",createCount);
                String removeCount = ""+getAttribute(ejb ,"RemoveCount");
                props.setProperty("RemoveCount",removeCount);
                // Properties.contains searches values, so this is true when the caller has already
                // stored EJBType as StatefulSessionBean. That is why EJBType must be set before
                // this call.
                if(props.contains("StatefulSessionBean")){
                      String passiveCount = ""+getAttribute(ejb ,"PassivatedCount");
                      props.setProperty("PassiveCount",passiveCount);
                }
        }else{
		// The JSR-77 branch needs a non-null stats. It keeps named counts and current values of
		// named ranges, and skips time statistics.
		String properties[] = stats.getStatisticNames();
		for(int i=0;i<properties.length;i++){
			Statistic statistics = stats.getStatistic(properties[i]);
			String name = statistics.getName();
			if( statistics instanceof TimeStatistic){
				TimeStatistic statistic = (TimeStatistic) statistics;
			}else if( statistics instanceof CountStatistic){
				CountStatistic countstats =  (CountStatistic)statistics;
				if(name.equals("CreateCount") || name.equals("RemoveCount") || name.equals("MessageCount")){
					props.setProperty(name, String.valueOf(countstats.getCount()));
				}
			}else if(statistics instanceof RangeStatistic){
				RangeStatistic countstats =  (RangeStatistic)statistics;
				if(name.equals("MethodReadyCount") || name.equals("ReadyCount") || name.equals("PooledCount") || name.equals("PassiveCount")){
					props.setProperty(statistics.getName(), String.valueOf(countstats.getCurrent()));
				}
			}
			// Overwritten on every pass, so it ends with the sample time of the last statistic.
			props.setProperty("Last sampled time", String.valueOf(statistics.getLastSampleTime()));
		}
	}
	}
		
	/**
	 * Fills the invocation and timing keys from the Stats' TimeStatistic. If several exist, the
	 * last one wins.
	 */
	private void updateServletStats(Properties props, Stats stats){
		String properties[] = stats.getStatisticNames();
		for(int i=0;i<properties.length;i++){
			Statistic statistics = stats.getStatistic(properties[i]);
			String name = statistics.getName();
			if( statistics instanceof TimeStatistic){
				TimeStatistic timestats =  (TimeStatistic)statistics;
				props.setProperty("InvocationTotalCount", String.valueOf(timestats.getCount()));
				props.setProperty("ExecutionTimeLow", String.valueOf(timestats.getMinTime()));
				props.setProperty("ExecutionTimeHigh", String.valueOf(timestats.getMaxTime()));
				props.setProperty("ExecutionTimeTotal", String.valueOf(timestats.getTotalTime()));
                double reqrate = 0;
                if( (double)timestats.getCount() != 0){
                    // Integer division of longs: a total of 250 over 4 calls gives 62. A count of
                    // zero leaves the average at 0.
                    reqrate = timestats.getTotalTime()/timestats.getCount();
                }
				props.setProperty("ExecutionTimeAverage", String.valueOf((long)reqrate));
			}
		}
	}
}
