/*
 * Collects WebSphere performance (PMI) figures for application servers from a performance servlet
 * and turns the returned XML into nested Properties. getProperties fetches the raw bytes through
 * WASDataCollector and hands them to one of two walkers. In ND mode with no node or server chosen,
 * the walker lists each node's servers. Otherwise getPropertiesFromXML walks PerformanceMonitor,
 * Node, Server and Stat elements, maps each recognised module to a canonical key, and stores each
 * statistic through putBeanModuleProperties, with isDataNode and getunicode as helpers.
 * getServerJVMStartTimeList separately asks for only the JVM runtime module and returns the server
 * start times. Servlet and JCA pool details pile up in two instance fields that no method clears.
 */
package com.me.apm.server.websphere.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * One instance describes one monitored target. Its connection fields are set once by a constructor
 * and read by every request. Because servletModule and jcaPoolProps are filled but never emptied,
 * a reused instance carries entries from earlier calls into later results.
 */
public class WebSphere6ServletDataCollector
{
	
	/**
	 * The host and port reach both WASDataCollector.getPerfServletData and
	 * URLDatacollectorUtil.getData, so they address the machine that serves the performance
	 * servlet over HTTP(S).
	 */
	private String host = null;
	/**
	 * The defaults "test"/"test" stay in place for the two- and three-argument constructors, which
	 * take no credentials.
	 */
	private String username = "test";
	private String password = "test";
	private int port; 
	/**
	 * Defaults to 8880 unless a constructor passes another value. Here it is only handed to
	 * getPerfServletData and printed in log messages.
	 */
	private int soapport = 8880;
	private String resourceName = null;
        /**
         * "BASE" unless a constructor sets it. getProperties compares it case-sensitively with
         * "ND". getPropertiesFromXML compares "ND" case-insensitively and checks for "BASE"
         * exactly. A null mode therefore fails in getProperties with a NullPointerException.
         */
        private String mode="BASE";
        /**
         * ndhost and ndport are forwarded to getPerfServletData. getServerJVMStartTimeList puts
         * them into the servlet URL's query string as the host and SOAP port to query.
         */
        private String ndhost=null;
        private String ndport=null;
	/**
	 * nodeName and nodeServerName select one server. When both are null or empty in ND mode,
	 * getProperties returns the node/server listing instead of metrics. getPropertiesFromXML
	 * compares only nodeServerName.
	 */
	private String nodeName=null;
        private String nodeServerName=null;
	public String xmlResp=null;
	/**
	 * Passed on to both the perf servlet fetch and the HTTP data call to choose HTTPS.
	 */
	private boolean sslenabled=false;	
	/**
	 * Parsed with Integer.parseInt to key WASDataCollector.perfLanguageTable. The default "-1"
	 * parses cleanly. A non-numeric id makes the language lookup fall back to English, and the
	 * final language update then throws NumberFormatException.
	 */
	public String resourceId = "-1";
        /**
         * dcComponents must hold Boolean values for "SERVLET", "JCA" and "JCAPOOL" whenever the
         * XML contains servlet Stats or a JCA module. Those values are unboxed directly, so a
         * missing entry throws. A null map skips servlet details and JCA modules.
         */
        private Properties dcComponents = null;
	/**
	 * Maps "webModuleName$servletName" (for example "shop.ear#web.war$Dispatcher") to one
	 * servlet's statistics. The same object is attached as "servletMetrics" to every server entry
	 * that has a web application module.
	 */
	private Properties servletModule=new Properties();
	/**
	 * Maps "adapter#pool" to each JCA pool's statistics. It is attached as "jcaPoolMetrics" beside
	 * "jcaAdapterMetrics" and, like servletModule, is shared by all server entries.
	 */
	private Properties jcaPoolProps=new Properties();

	/**
	 * Leaves credentials at "test", soapport at 8880, mode at "BASE", resourceId at "-1" and
	 * dcComponents null. Collection then runs in BASE mode without servlet or JCA details.
	 */
	public WebSphere6ServletDataCollector(String host, int port)
	{
		this.host = host;
		this.port = port;
	}
	
	
	public WebSphere6ServletDataCollector(String host, int port,int soap)
	{
		this.host = host;
		this.port = port;
		this.soapport = soap;
	}

	
	public WebSphere6ServletDataCollector(String host, int port,int soap,String user,String pass,String name)
	{
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		this.resourceName = name;
	}

	
	/**
	 * Only this constructor and the longer ones set mode and the ND host/port. With mode "ND",
	 * nodeName and nodeServerName stay null here, so getProperties returns the node/server
	 * listing.
	 */
	public WebSphere6ServletDataCollector(String host, int port,int soap,String user,String pass,String name,String mode,String ndhost,String ndport)
	{
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		this.resourceName = name;
                this.mode=mode;
                this.ndhost=ndhost;
		this.ndport=ndport;
	}
	public WebSphere6ServletDataCollector(String host, int port,int soap,String user,String pass,boolean sslenabled,String name,String mode,String ndhost,String ndport)
	{
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		this.sslenabled = sslenabled;
		this.resourceName = name;
                this.mode=mode;
                this.ndhost=ndhost;
		this.ndport=ndport;
	}

	
	/**
	 * The first overload that sets resourceId, which decides the language used to recognise module
	 * names. It must be numeric for the language lookup and for the update at the end of
	 * getPropertiesFromXML.
	 */
	public WebSphere6ServletDataCollector(String host, int port,int soap,String user,String pass,boolean sslenabled,String name,String mode,String ndhost,String ndport,String node,String nodeServer,String resourceId)
	{
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		this.sslenabled = sslenabled;
		this.resourceName = name;
                this.mode=mode;
                this.ndhost=ndhost;
		this.ndport=ndport;
		this.nodeName = node;
		this.nodeServerName = nodeServer;
		this.resourceId = resourceId;
	}

	/**
	 * The only constructor that sets dcComponents. Every other overload therefore skips
	 * per-servlet details and JCA modules in getPropertiesFromXML.
	 */
	public WebSphere6ServletDataCollector(String host, int port,int soap,String user,String pass,boolean sslenabled,String name,String mode,String ndhost,String ndport,String node,String nodeServer,String resourceId,Properties dcComponents)
    {
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		this.sslenabled = sslenabled;
		this.resourceName = name;
        this.mode=mode;
        this.ndhost=ndhost;
	    this.ndport=ndport;
	    this.nodeName = node;
		this.nodeServerName = nodeServer;
		this.resourceId = resourceId;
		this.dcComponents = dcComponents;
    }
	
    /**
     * Returns null when the servlet returns no data. In ND mode with no node or server chosen, it
     * returns node name to server-name list. Otherwise it returns "node:server" to that server's
     * module map.
     */
    public Properties getProperties() throws com.me.apm.server.websphere.datacollection.WASDataCollectionException	
	{
		Properties toRet=null;		
                
		try
		{
			// All connection fields go into one call. The response is the PMI XML document that
			// both parsers walk.
			byte[] data=WASDataCollector.getPerfServletData(host,port,username, password, sslenabled, resourceName, mode, soapport, nodeName, nodeServerName, ndport, ndhost);
			if(data!=null){
                          // ND mode without a selected node and server: only list the nodes and their servers
                        if((mode.equals("ND"))&&((nodeName==null || "".equals(nodeName))&&(nodeServerName==null||"".equals(nodeServerName)))){
			toRet = getNodesAndServesFromXML(data);
		        }else{
		        // Also used in ND mode once a server is named. The server filter in
		        // getPropertiesFromXML then needs a non-null nodeServerName.
		        toRet = getPropertiesFromXML(data);
               	        }
		}
                AMLog.debug("WebSphere6ServletDataCollector :: return properties :: "+toRet);
		} catch (SAXParseException spe) 
		{
			spe.printStackTrace();
			throw new com.me.apm.server.websphere.datacollection.WASDataCollectionException("WebSphere6ServletDataCollector :: Please ensure that PMI is enabled in the Websphere Application Server. ");
		} catch (Exception e) {
           e.printStackTrace();
           String temp = e.getMessage();
           if (temp!=null && !temp.equals("null"))  {
              throw new com.me.apm.server.websphere.datacollection.WASDataCollectionException(e.getMessage());
           }
		}
		
		return toRet;
	}
	
	/**
	 * Builds one entry per Node element, keyed by the node's name attribute. The value is an
	 * ArrayList of its Server names, without "nodeagent" and "dmgr". A node with no remaining
	 * servers still gets an empty list.
	 */
	private Properties getNodesAndServesFromXML(byte[] data) throws Exception
	{
		
		// Uses the parser from SecurityUtil with an RSSResolver as entity resolver.
		// getPropertiesFromXML and getJVMStartTimeListFromXML repeat the same setup.
		DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder(); 
		RSSResolver rss=new RSSResolver();
		docBuilder.setEntityResolver(rss);
		Document doc =null;
		try{
		// The second argument is the DOM system ID, used as the base for resolving relative
		// references while parsing. Parse errors are printed and rethrown so getProperties can map
		// SAXParseException to its PMI message.
		doc = docBuilder.parse(new ByteArrayInputStream(data), "/advent");
		}catch(Exception e){
		e.printStackTrace();
		throw e;
		}
		// normalize merges adjacent text nodes. Whitespace between elements still appears as text
		// children, which is why every loop below filters on ELEMENT_NODE.
		doc.getDocumentElement().normalize();
		// Only the document's direct children are scanned, so PerformanceMonitor must be the root
		// element. If it is not, the result is empty.
		NodeList monitorNodes = doc.getChildNodes();

		int monitorNodesSize = monitorNodes.getLength();
		Properties properties = new Properties();
		ArrayList list=null;
		for(int i=0;i<monitorNodesSize;i++){
		    Node monitorNode = monitorNodes.item(i);
		    if(monitorNode.getNodeType() != Node.ELEMENT_NODE){
		    continue;
		    }
		    if (!monitorNode.getNodeName().equals("PerformanceMonitor")){
		    	continue;
		    }
		     NodeList nodeNodes = monitorNode.getChildNodes();
                     int nodeNodesSize = nodeNodes.getLength();
                     for (int j=0; j<nodeNodesSize;j++) {
                     	Node nodeNode = nodeNodes.item(j);
                        if (nodeNode.getNodeType() != Node.ELEMENT_NODE) {
                           continue;
		        }
                        if (!nodeNode.getNodeName().equals("Node")) {
                           continue;
		        }
                        
		    	NodeList serverNodes = nodeNode.getChildNodes();
		    	Element node=(Element)nodeNode;
		    	String nodename=node.getAttribute("name");
		    	// A fresh list per Node element. Two Node elements with the same name leave only
		    	// the later node's servers in the result.
		    	list=new ArrayList();
		    	properties.put(nodename,list);
		    	int serverNodesSize = serverNodes.getLength();

		    	for (int k = 0; k < serverNodesSize; k++) {
		    		Node serverNode  = serverNodes.item(k);
		    		if (serverNode.getNodeType() != Node.ELEMENT_NODE) {
		    			continue;
                        }
		    		// Server tags match case-insensitively, while PerformanceMonitor and Node tags
		    		// must match exactly.
		    		if (!serverNode.getNodeName().equalsIgnoreCase("Server")) {
		    			continue;
		    		}
		    		Element server=(Element)serverNode;
		    		String servername=server.getAttribute("name");
                        	if (!servername.equals("nodeagent") && !servername.equals("dmgr"))
		    		{
		    			list.add(servername);
		    		}
		    	}
		     }
		}
		return properties;
	}


	/**
	 * Returns "node:server" keys, for example "node01:server1". Each value holds "Availability"
	 * plus one entry per recognised module under its canonical key, such as "beanModule" or
	 * "jvmRuntimeModule". Unrecognised modules are left out.
	 */
	private Properties getPropertiesFromXML(byte[] data) throws Exception
	{
		// Localized module names default to "". getunicode maps a missing property (null) to "" as
		// well, so such a name matches only an empty or all-space module name.
		String servletSessionsModule="";
		String transactionModule="";
		String webAppModule="";
		String threadPoolModule="";
		String systemModule="";
		String jmsModule="";
		String jmsMessgaeEngine="";
		String jmsDestination="";
		String beanModule="";
		String ejbStateful="";
		String ejbStateless="";
		String ejbEntity="";
		String ejbMessageDriven="";
		String connectionPoolModule="";
            String jcaConnectionPoolModule="";
            // Collects the escaped name of every module element seen on every processed server.
            // The end of the method uses it to detect the document's language when none is
            // recorded for resourceId.
            ArrayList moduleList=new ArrayList();
		String jvmRuntimeModule=""; 
		java.util.Properties unicodeprops=null;
		try{
		// Looks up the language recorded for this resourceId and then its table of localized
		// module names.
		AMLog.debug("WebSphere6ServletDataCollector getPropertiesFromXML for resourceid"+resourceId+"::Language::"+WASDataCollector.perfLanguageTable.get(Integer.parseInt(resourceId)).toString());
		unicodeprops=(java.util.Properties)Constants.websphereUnicodeProps.get(WASDataCollector.perfLanguageTable.get(Integer.parseInt(resourceId)).toString());
		}catch(Exception e){e.printStackTrace();unicodeprops=(java.util.Properties)com.adventnet.appmanager.util.Constants.websphereUnicodeProps.get("en");}
		// If no table was found at all, every localized name stays "" and only the English
		// literals below can match.
		if(unicodeprops!=null){
			servletSessionsModule=unicodeprops.getProperty("servletSessionsModule");
			transactionModule=unicodeprops.getProperty("transactionModule");
			webAppModule=unicodeprops.getProperty("webAppModule");
			threadPoolModule=unicodeprops.getProperty("threadPoolModule");
			systemModule=unicodeprops.getProperty("systemModule");
			jmsModule=unicodeprops.getProperty("jmsModule");
			jmsMessgaeEngine=unicodeprops.getProperty("jmsMessgaeEngine");
			jmsDestination=unicodeprops.getProperty("jmsdestination");
			beanModule=unicodeprops.getProperty("beanModule");
			ejbStateful=unicodeprops.getProperty("ejb.stateful");
			ejbStateless=unicodeprops.getProperty("ejb.stateless");
			ejbEntity=unicodeprops.getProperty("ejb.entity");
			ejbMessageDriven=unicodeprops.getProperty("ejb.messagedriven");
			connectionPoolModule=unicodeprops.getProperty("connectionPoolModule");
			jvmRuntimeModule=unicodeprops.getProperty("jvmRuntimeModule");
            jcaConnectionPoolModule = unicodeprops.getProperty("jcaModule");
		}	
		DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
		RSSResolver rss=new RSSResolver();
		docBuilder.setEntityResolver(rss);
		Document doc =null;
		try{
		doc = docBuilder.parse(new ByteArrayInputStream(data), "/advent");
		}catch(Exception e){
		e.printStackTrace();
		throw e;
		}
		doc.getDocumentElement().normalize();
		NodeList monitorNodes = doc.getChildNodes();

		int monitorNodesSize = monitorNodes.getLength();
		// Properties refuses null keys and values. Every put below stores a non-null object and a
		// key built from attributes, and getAttribute yields "" for a missing one.
		Properties properties = new Properties();
		for(int i=0;i<monitorNodesSize;i++){
		   Node monitorNode = monitorNodes.item(i);
                   if (monitorNode.getNodeType() != Node.ELEMENT_NODE) continue;
                   if (!monitorNode.getNodeName().equals("PerformanceMonitor")) continue;
		     NodeList nodeNodes = monitorNode.getChildNodes();
                     int nodeNodesSize = nodeNodes.getLength();
                   for (int j=0; j<nodeNodesSize;j++) {
                     Node nodeNode = nodeNodes.item(j);
		     if (nodeNode.getNodeType() != Node.ELEMENT_NODE) continue;
		     if (!nodeNode.getNodeName().equals("Node")) continue;

		    NodeList serverNodes = nodeNode.getChildNodes();
		    Element node=(Element)nodeNode;
		    String nodename=node.getAttribute("name");
		    int serverNodesSize = serverNodes.getLength();

		  for (int k = 0; k < serverNodesSize; k++) {
		    Node serverNode  = serverNodes.item(k);
		    if (serverNode.getNodeType() != Node.ELEMENT_NODE) continue;
		    if (!serverNode.getNodeName().equalsIgnoreCase("Server")) continue;
		    Element server=(Element)serverNode;
		    String servername=server.getAttribute("name");
                    // The condition reduces to: skip a server named "nodeagent" unless mode is
                    // exactly "BASE". A "dmgr" server is not skipped here.
                    if (((servername.equals("nodeagent") || servername.equals("dmgr"))&&
                        servername.equals("nodeagent")) && !mode.equals("BASE")) continue;
		    // Outside ND mode every server is processed. In ND mode only servers whose name equals
		    // nodeServerName, ignoring case, are processed. The node name is not compared, so
		    // same-named servers on different nodes are all collected.
		    if(!("ND".equalsIgnoreCase(mode))||(nodeServerName.equalsIgnoreCase(servername))){
		
                    NodeList servers = serverNode.getChildNodes(); 
                    int serverslength = servers.getLength();
                    NodeList moduleNodes=null;
                    // Only the first Stat child of a Server is read. Its children are the module
                    // Stat elements.
                    for(int k1=0;k1<serverslength;k1++){
                        Node server1  = servers.item(k1);
                        if(server1.getNodeType() != Node.ELEMENT_NODE) continue;
                        if (!server1.getNodeName().equals("Stat")) continue;
                        moduleNodes = server1.getChildNodes();
			break;
                    }
		    int moduleNodesSize =0;
		    if(moduleNodes==null){
                      AMLog.debug("Module Node is null  for "+nodename+" and server "+servername);
                    }else{
		    moduleNodesSize=moduleNodes.getLength();
		    }

                      AMLog.debug("Module Node Size for "+nodename+" and server "+servername+" is "+moduleNodesSize);
   		    // The server counts as available when its Stat has any child nodes. A Stat holding
   		    // only whitespace text still gives "true", but then no module elements are found.
   		    if (moduleNodesSize == 0) {

			// The entry key joins node and server with a colon. An existing entry is updated in
			// place, so a repeated node/server pair keeps the modules already stored.
			if(properties.get(nodename+":"+servername)!=null){
			Properties old=(Properties)properties.get(nodename+":"+servername);
			old.put("Availability","false");
			properties.put(nodename+":"+servername,old);
			}else{
			Properties p=new Properties();
			p.put("Availability","false");
			properties.put(nodename+":"+servername,p);
			}
		    }
		    else {
			if(properties.get(nodename+":"+servername)!=null){
			Properties old=(Properties)properties.get(nodename+":"+servername);
			old.put("Availability","true");
			properties.put(nodename+":"+servername,old);
			}else{
			Properties p=new Properties();
			p.put("Availability","true");
			properties.put(nodename+":"+servername,p);
			}
		    }

		// Each module element is matched against the branches below. A match fills a fresh props
		// object, and the code after the branches stores it under the canonical module key.
		for(int l=0;l<moduleNodesSize;l++){
		   Node moduleNode = moduleNodes.item(l);
		    if(moduleNode.getNodeType() != Node.ELEMENT_NODE){
		    continue;
                    }
 	           Element moduleElement=(Element)moduleNode;
                   String moduleName=moduleElement.getAttribute("name");
		   // Collected before matching, so even unmonitored modules help the language detection at
		   // the end of the method.
		   moduleList.add(getunicode(moduleName));
		    AMLog.debug("Module Name for resourceid "+resourceId +" is "+moduleName);
		   Properties props=new Properties();
                   if(moduleName.equals("Enterprise Beans") || getunicode(beanModule).equals(getunicode(moduleName).trim())){
                    // From here moduleName holds the canonical key under which props is filed into
                    // the server's entry.
                    moduleName="beanModule";
                    NodeList ejbModuleNodes = moduleNode.getChildNodes();
		    int ejbModuleNodesSize = ejbModuleNodes.getLength(); 
		    for(int m=0;m<ejbModuleNodesSize;m++){
                      Node ejbModuleNode = ejbModuleNodes.item(m); 
                      if(ejbModuleNode.getNodeType() != Node.ELEMENT_NODE){
		      continue;
                      }
				    // Each Stat child of the bean module is one EJB module. Its result goes into
				    // props as an EAR name mapped to a list of per-bean Properties, shared by all
				    // JAR modules of that EAR.
				    if(!ejbModuleNode.getNodeName().equals("Stat")) continue;
			            String ejbModuleName=null;
                                    
                                    String earName=null;
                                    String jarName=null;
				    ArrayList list=null;
                                    NamedNodeMap ejbModuleNodeAttributes=ejbModuleNode.getAttributes();
                                    int ejbModuleNodeAttributesLength=ejbModuleNodeAttributes.getLength();
                                    // Reads the name attribute and splits it at the first '#'. For
                                    // example, "shop.ear#orders.jar" gives EAR "shop.ear" and JAR
                                    // "orders.jar". The list for that EAR is reused when an
                                    // earlier JAR module already created it.
                                    for(int n=0;n<ejbModuleNodeAttributesLength;n++){
			                Node ejbModuleNameNode=ejbModuleNodeAttributes.item(n);
                                        if(!ejbModuleNameNode.getNodeName().equals("name")) continue;
	                                ejbModuleName=ejbModuleNameNode.getNodeValue();
					int ejbModuleNameIndex=ejbModuleName.indexOf("#");
					if(ejbModuleNameIndex==-1) continue;
					earName=ejbModuleName.substring(0,ejbModuleNameIndex);
					jarName=ejbModuleName.substring(ejbModuleNameIndex+1);
					if(props.containsKey(earName)){
                                        list=(ArrayList)props.get(earName);
					}else{
					list=new ArrayList();
                                        props.put(earName,list);
					}
					break;
                                    }
				    // An EJB module Stat without a name attribute is skipped entirely.
				    if(ejbModuleName==null) continue;

				    NodeList ejbModuleChildNodes = ejbModuleNode.getChildNodes();
				    int ejbModuleChildNodesSize = ejbModuleChildNodes.getLength();
				    for(int n=0;n<ejbModuleChildNodesSize;n++){
					Node ejbModuleChildNode=ejbModuleChildNodes.item(n);
					if(ejbModuleChildNode.getNodeType() != Node.ELEMENT_NODE) continue;
					// Statistic leaves belong to the module itself and are skipped. Only nested
					// Stat groups (bean categories) are walked.
					if(isDataNode(ejbModuleChildNode)) continue;
					Element ejbModuleChildNodeelement=(Element) ejbModuleChildNode;
					String ejbModuleChildNodeName=ejbModuleChildNodeelement.getAttribute("name");
				        // Maps the category name, English or localized, to a BeanType resource key
				        // such as "am.webclient.websphere.ejb.stateful". A category that matches
				        // none of the four keeps its XML name as BeanType.
				        if(!ejbModuleChildNodeName.equals("Stateful Session Bean") && !getunicode(ejbStateful).equals(getunicode(ejbModuleChildNodeName))){
 					   if(ejbModuleChildNodeName.equals("Stateless Session Bean") || getunicode(ejbStateless).equals(getunicode(ejbModuleChildNodeName))){
					       ejbModuleChildNodeName="am.webclient.websphere.ejb.stateless";
					   }else if(ejbModuleChildNodeName.equals("Entity Bean") || getunicode(ejbEntity).equals(getunicode(ejbModuleChildNodeName))){
					       ejbModuleChildNodeName="am.webclient.websphere.ejb.entity";
					   }else if(ejbModuleChildNodeName.equals("Message-driven Bean") || getunicode(ejbMessageDriven).equals(getunicode(ejbModuleChildNodeName))){
					       ejbModuleChildNodeName="am.webclient.websphere.ejb.messagedriven";
					   }
			    	        }else{
					ejbModuleChildNodeName="am.webclient.websphere.ejb.stateful";
				        }
				        // Each non-statistic child of a category is one bean. Its Properties carry
				        // bean, EAR, JAR and type names plus every statistic converted with type
				        // "ejb".
				        NodeList ejbNodes = ejbModuleChildNode.getChildNodes();
				        int ejbs=ejbNodes.getLength();
				        for(int n1=0;n1<ejbs;n1++){
					     Node ejbNode = ejbNodes.item(n1);
		                             if(ejbNode.getNodeType() != Node.ELEMENT_NODE)continue;
				             if(isDataNode(ejbNode)) continue;
					     Element ejbNodeelement=(Element) ejbNode;
				             String beanname=ejbNodeelement.getAttribute("name");
				             NodeList propertiesNodes=ejbNode.getChildNodes();
				             int propertiesNodesSize=propertiesNodes.getLength();
				             Properties individualProps=new Properties();
				             // The bean's Properties joins the EAR list before it is filled. The
				             // list holds references, so values added afterwards still appear in
				             // the result.
				             list.add(individualProps);
				             individualProps.put("BeanName",beanname);
				             individualProps.put("EarName",earName);
				             individualProps.put("JarName",jarName);
				             individualProps.put("BeanType",ejbModuleChildNodeName);
				             for(int o=0;o<propertiesNodesSize;o++){
					        Node propertiesNode=propertiesNodes.item(o);
						if(isDataNode(propertiesNode))
				                putBeanModuleProperties(individualProps,propertiesNode,"ejb");
				             }
				             if(ejbModuleChildNodeName.equals("ejb.stateful")){
					     individualProps.put("PoolSize","-1");
                                    	     }
					     if(ejbModuleChildNodeName.equals("ejb.stateless") || ejbModuleChildNodeName.equals("ejb.messageDriven")){
				    	     individualProps.put("ActivateCount","-1");
				             individualProps.put("PassivateCount","-1");
				             individualProps.put("ActivationTime","-1");
				             individualProps.put("PassivationTime","-1");
				             individualProps.put("PoolSize","-1");
				             }
				             if(ejbModuleChildNodeName.equals("ejb.messageDriven")){
				    		individualProps.put("ReadyBeans","-1");
				    	     }
			                }
				    }
		             }
		    }
                    else if(moduleName.equals("Transaction Manager") || getunicode(transactionModule).equals(getunicode(moduleName).trim())){
			// Transaction statistics sit directly under the module. They are stored flat in props,
			// and child nodes that are not statistics add nothing in putBeanModuleProperties.
			moduleName="transactionModule";
                    	NodeList transModuleNodes = moduleNode.getChildNodes();
                    	int transModuleNodesSize= transModuleNodes.getLength();
                    	for(int m=0;m<transModuleNodesSize;m++){
                           Node transModuleNode = transModuleNodes.item(m);
			   putBeanModuleProperties(props,transModuleNode,"transaction");		
			}
		    }

                    else if(moduleName.equals("Servlet Session Manager") || getunicode(servletSessionsModule).equals(getunicode(moduleName).trim())){ 
                    	moduleName="servletSessionsModule";
                    	// Each non-statistic child is one web module's session data. It is grouped
                    	// by EAR into a list of Properties holding EarName, WarName and "session"
                    	// statistics.
                    	NodeList webModuleNodes = moduleNode.getChildNodes();
                    	int webModuleNodesSize = webModuleNodes.getLength();
			List list=null;
                    	for(int m=0;m<webModuleNodesSize;m++){
                           Node webModuleNode = webModuleNodes.item(m);
		    	   if(isDataNode(webModuleNode))continue;
		    	   if(webModuleNode.getNodeType() != Node.ELEMENT_NODE)continue;	
                           String webModuleName=null;
                           String earName=null;
			   String warName=null;
                           // Every such child must carry a name attribute containing '#'. Without
                           // the attribute getNamedItem returns null. Without '#', substring(0,
                           // -1) throws. Either failure aborts the whole parse.
                           webModuleName = webModuleNode.getAttributes().getNamedItem("name").getNodeValue();
 			   int webModuleNameIndex=webModuleName.indexOf("#");
                           // For "shop.ear#web.war" the EAR is "shop.ear" and the WAR is
                           // "web.war". The split happens at the first '#', so any later '#' stays
                           // in the WAR part.
                           earName=webModuleName.substring(0,webModuleNameIndex);
			   warName=webModuleName.substring(webModuleNameIndex+1);
			   // A new list is created only for a new EAR. Otherwise the EAR's existing list is
			   // loaded from props, so entries are appended to their own EAR list.
			   if(!props.containsKey(earName)){
 			   list=new ArrayList();
                           props.put(earName,list);
			    }else{
			   list=(List)props.get(earName);
			    }
				Properties individualProps=new Properties();
				individualProps.put("EarName",earName);
				individualProps.put("WarName",warName);
				list.add(individualProps);
			        NodeList propertiesChildNodes=webModuleNode.getChildNodes();	
			        int propertiesChildNodesSize = propertiesChildNodes.getLength();
			        for(int n=0;n<propertiesChildNodesSize;n++){
			    	     Node webapps =  propertiesChildNodes.item(n);
				     if(isDataNode(webapps) && webapps.getNodeType() == Node.ELEMENT_NODE)
				     putBeanModuleProperties(individualProps,propertiesChildNodes.item(n),"session");
			        } 

			}
		    }



                    else if(moduleName.equals("Web Applications") || getunicode(webAppModule).equals(getunicode(moduleName).trim())) {
                    	// Each Stat child is one web module. Its EAR maps to a Properties holding
                    	// two parallel lists, "WebAppProperties" and "ServletProperties", with one
                    	// entry per WAR in each.
                    	moduleName="webAppModule";
                    	NodeList webModuleNodes = moduleNode.getChildNodes();
                    	int webModuleNodesSize = webModuleNodes.getLength();
                    	for(int m=0;m<webModuleNodesSize;m++){
                           Node webModuleNode = webModuleNodes.item(m);
			   if(webModuleNode.getNodeType() != Node.ELEMENT_NODE) continue;
			    if (!webModuleNode.getNodeName().equals("Stat")) continue;
			    String webModuleName=null;
			    String earName=null;
			    String warName=null;
                            ArrayList webAppPropsList=null;
			    ArrayList servletPropsList=null;
                            NamedNodeMap webModuleNodeAttributes=webModuleNode.getAttributes();
			    int webModuleNodeAttributesLength=webModuleNodeAttributes.getLength();
			    // Splits the name attribute at the first '#' the same way as the bean module. A
			    // name without '#' leaves earName null, and the module is then processed with a
			    // null EAR.
			    for(int n=0;n<webModuleNodeAttributesLength;n++){
			           Node webModuleNameNode=webModuleNodeAttributes.item(n);
                                   if(!webModuleNameNode.getNodeName().equals("name")) continue;
				   webModuleName=webModuleNameNode.getNodeValue();
			           int webModuleNameIndex=webModuleName.indexOf("#");
				   if(webModuleNameIndex==-1) continue;
				   earName=webModuleName.substring(0,webModuleNameIndex);
				   warName=webModuleName.substring(webModuleNameIndex+1);			
				   // When the EAR was already seen, its two lists are reused. Any missing list is
				   // created and stored so later WARs of the same EAR append to it.
				   if(props.containsKey(earName)){
				         Properties temp=(Properties) props.get(earName);
				         if(temp!=null){
				             webAppPropsList =(ArrayList) temp.get("WebAppProperties");
				             servletPropsList=(ArrayList) temp.get("ServletProperties");
				            if(webAppPropsList==null){
				                webAppPropsList=new ArrayList();
				                temp.put("WebAppProperties",webAppPropsList);
				            }
				            if(servletPropsList==null){
				               servletPropsList=new ArrayList();
				               temp.put("ServletProperties",servletPropsList);
				            }
				         }
				   }
					// A first-seen EAR gets a new holder with both lists.
					if(webAppPropsList==null){
						Properties temp1=new Properties();
						webAppPropsList=new ArrayList();
						temp1.put("WebAppProperties",webAppPropsList);
						servletPropsList=new ArrayList();
						temp1.put("ServletProperties",servletPropsList);
						props.put(earName,temp1);
					}
					break;
				}
				// A web module Stat without a name attribute is skipped.
				if(webModuleName==null) continue;
				Properties servletIndividualProps=new Properties();
				Properties webAppIndividualProps=new Properties();
				// The servlet entry and the web app entry are added together, so index i in both
				// lists refers to the same WAR.
				servletPropsList.add(servletIndividualProps);
				webAppPropsList.add(webAppIndividualProps);
				webAppIndividualProps.put("EarName",earName);
				webAppIndividualProps.put("WarName",warName);
				NodeList webModuleChildNodes=webModuleNode.getChildNodes();
				int webModuleChildNodesSize=webModuleChildNodes.getLength();
				for(int n=0;n<webModuleChildNodesSize;n++){
					Node webModuleChildNode=webModuleChildNodes.item(n);
					if(webModuleChildNode.getNodeType() != Node.ELEMENT_NODE) continue;
					Element webModuleChildNodeElement=(Element)webModuleChildNode;
					// Statistic leaves of the web module go to the web app entry as "webapp"
					// statistics. Nested Stat groups are inspected for the servlets group only.
					if(!isDataNode(webModuleChildNode)){
					String webModuleChildNodeName=webModuleChildNodeElement.getAttribute("name");
					// The servlets group is recognised by "Servlets", "servlet", or the localized
					// "servlet" name from the language table.
					if(webModuleChildNodeName.equals("Servlets") || webModuleChildNodeName.equals("servlet") || 
                                           getunicode(webModuleChildNodeName).equals(getunicode(unicodeprops.getProperty("servlet")).trim())){
                    			   NodeList webModuleServletNodes = webModuleChildNode.getChildNodes();
                    			   int webModuleServletNodesSize = webModuleServletNodes.getLength();
					   // The servlets group yields one aggregate Properties with the group's own
					   // statistics. It is filed under the WAR name in the servlet entry.
					   List servletList=new ArrayList();
					   Properties servletProps=new Properties();
					   servletList.add(servletProps);
					   servletProps.put("EarName",earName);
					   servletProps.put("WarName",warName);
					   for(int o=0;o<webModuleServletNodesSize;o++){
					        Node webModuleServletNode=webModuleServletNodes.item(o);
					        if(isDataNode(webModuleServletNode) && webModuleServletNode.getNodeType() == Node.ELEMENT_NODE )
					        putBeanModuleProperties(servletProps,webModuleServletNode,"servlet");
                                                else if(webModuleServletNode.getNodeType() == Node.ELEMENT_NODE && webModuleServletNode.getNodeName().equals("Stat") && this.dcComponents != null && (Boolean)this.dcComponents.get("SERVLET")){
                                                    Element webModuleServletNodeElement = (Element)webModuleServletNode;
                                                    Properties servletDetails = new Properties();
                                                    String servletName = webModuleServletNodeElement.getAttribute("name");
                                                    servletDetails.put("Name",servletName);
                                                    servletDetails.put("WebModule",warName);
                                                    NodeList servletProperties = webModuleServletNode.getChildNodes();
                                                    for(int p=0;p<servletProperties.getLength();p++){
                                                        Node servlet = servletProperties.item(p);
                                                        if(isDataNode(servlet) && servlet.getNodeType() == Node.ELEMENT_NODE ){
                                                            putBeanModuleProperties(servletDetails,servlet,"servlet");   
                                                        }
                                                    }
                                                    // Keyed by the full web module name plus '$' plus
                                                    // the servlet name. The same servlet name in
                                                    // different WARs therefore stays separate.
                                                    servletModule.put(webModuleName+"$"+servletName, servletDetails);
                                                }
					    }
					   servletIndividualProps.put(warName,servletList);
					 }
					 // Any other nested group of the web module is skipped without reading its
					 // statistics.
					 continue;
					}
					putBeanModuleProperties(webAppIndividualProps,webModuleChildNode,"webapp");	
				 }
                        }
		    }

		    else if(moduleName.equals("System Data") || getunicode(systemModule).equals(getunicode(moduleName).trim())){
		    	// System statistics are stored flat in props with type "system".
		    	moduleName="systemModule";
                    	NodeList systemModuleNodes = moduleNode.getChildNodes();
                    	int systemModuleNodesSize = systemModuleNodes.getLength();
                    	for(int m=0;m<systemModuleNodesSize;m++){
                    	   Node systemModuleNode = systemModuleNodes.item(m);
	                   putBeanModuleProperties(props,systemModuleNode,"system");	
		 	}
		    }


		    else if(moduleName.equals("JVM Runtime") || getunicode(jvmRuntimeModule).equals(getunicode(moduleName).trim())){
                    	// JVM statistics are stored flat in props with type "jvm". An UpTime
                    	// statistic is stored as "StartTime" holding the raw startTime attribute.
                    	moduleName="jvmRuntimeModule";
                    	NodeList jvmModuleNodes = moduleNode.getChildNodes();
                   	int jvmModuleNodesSize = jvmModuleNodes.getLength();
			for(int m=0;m<jvmModuleNodesSize;m++){
		           Node jvmModuleNode = jvmModuleNodes.item(m);
		           putBeanModuleProperties(props,jvmModuleNode,"jvm");
   			}
		    }

		    else if(moduleName.equals("JDBC Connection Pools") || getunicode(connectionPoolModule).equals(getunicode(moduleName).trim())){
                    	// Each non-statistic child is a group whose name becomes a key mapping to
                    	// a list of pools. Each pool is a Properties with PoolName, PoolType and
                    	// "jdbc" statistics. A repeated group name replaces the earlier list.
                    	moduleName="connectionPoolModule";
                    	NodeList cpModuleNodes=moduleNode.getChildNodes();
                    	int cpModuleNodesSize=cpModuleNodes.getLength();
                    	for(int m=0;m<cpModuleNodesSize;m++){
			   Node cpModuleNode=cpModuleNodes.item(m);
			   if(isDataNode(cpModuleNode)) continue;
			   if(cpModuleNode.getNodeType() != Node.ELEMENT_NODE) continue;
			   List<Properties> list=new ArrayList<Properties>();
				Element poolElement=(Element)cpModuleNode;
				String poolType=poolElement.getAttribute("name");
				props.put(poolType,list);
				NodeList cpModuleChildNodes=cpModuleNode.getChildNodes();
				int cpModuleChildNodesSize=cpModuleChildNodes.getLength();
				for(int n=0;n<cpModuleChildNodesSize;n++){
					Node cpModuleChildNode=cpModuleChildNodes.item(n);
					if(isDataNode(cpModuleChildNode)) continue;
					if(cpModuleChildNode.getNodeType() != Node.ELEMENT_NODE) continue;
					Properties individualProps=new Properties();
					list.add(individualProps);
						Element poolTypeElement=(Element)cpModuleChildNode;
						String poolName=poolTypeElement.getAttribute("name");
						individualProps.put("PoolName",poolName);
						individualProps.put("PoolType",poolType);
						NodeList cpModulePropertiesNodes=cpModuleChildNode.getChildNodes();
						int cpModulePropertiesNodesSize=cpModulePropertiesNodes.getLength();
						for(int o3=0;o3<cpModulePropertiesNodesSize;o3++){
							putBeanModuleProperties(individualProps,cpModulePropertiesNodes.item(o3),"jdbc");
						}
						
				}
		 	}
		    }


		    else if(moduleName.equals("Thread Pools") || getunicode(threadPoolModule).equals(getunicode(moduleName).trim())){
		    	moduleName="threadPoolModule";
                    	NodeList tpModuleNodes = moduleNode.getChildNodes();
                    	int tpModuleNodesSize = tpModuleNodes.getLength();
                    	for(int m=0;m<tpModuleNodesSize;m++){
			   Node tpModuleNode=tpModuleNodes.item(m);
			   if(isDataNode(tpModuleNode)) continue;
			   if(tpModuleNode.getNodeType() != Node.ELEMENT_NODE) continue;
					Properties individualProps=new Properties();
					Element threadElement=(Element)tpModuleNode;
					String poolName=threadElement.getAttribute("name");
					// Each non-statistic child is one thread pool, keyed by its name. It holds
					// ThreadPoolName and "thread" statistics, and a later pool with the same name
					// replaces the earlier one.
					props.put(poolName,individualProps);
					individualProps.put("ThreadPoolName",poolName);
					NodeList tpModuleChildNodes=tpModuleNode.getChildNodes();
					int tpModuleChildNodesSize=tpModuleChildNodes.getLength();
					for(int n=0;n<tpModuleChildNodesSize;n++){
						putBeanModuleProperties(individualProps,tpModuleChildNodes.item(n),"thread");
					}
		 	}
                    }else if(moduleName.equals("JCA Connection Pools") || getunicode(jcaConnectionPoolModule).equals(getunicode(moduleName).trim())){
                    // The JCA module is ignored unless dcComponents exists with "JCA" true. The
                    // continue also skips storing the module, so the server gets no
                    // "jcaAdapterMetrics" entry.
                    if(dcComponents == null || !((Boolean)dcComponents.get("JCA"))){
                        continue;
                    }
                    moduleName = "jcaAdapterMetrics";
                    NodeList jcaModule = moduleNode.getChildNodes();
                    int jcaModuleSize = jcaModule.getLength();
                    for(int p=0;p<jcaModuleSize;p++){
                        Node jcaNode = jcaModule.item(p);
                        // Only nested Stat elements are adapters. Each becomes a Properties keyed
                        // by adapter name, holding "JCA_ADAPTER" statistics.
                        if(isDataNode(jcaNode) || jcaNode.getNodeType() != Node.ELEMENT_NODE || !"Stat".equals(jcaNode.getNodeName())){
                            continue;
                        }
                        Element jcaNodeAttribute = (Element)jcaNode;
                        String adapterName = jcaNodeAttribute.getAttribute("name");
                        Properties adapterDetails = new Properties();
                        props.put(adapterName, adapterDetails);
                        NodeList jcaAttributes = jcaNode.getChildNodes();
                        for(int q=0;q<jcaAttributes.getLength();q++){
                            Node component = jcaAttributes.item(q);
                            if(isDataNode(component) && component.getNodeType() == Node.ELEMENT_NODE){
                                putBeanModuleProperties(adapterDetails,component,"JCA_ADAPTER");
                            }
                            else if(!isDataNode(component) && component.getNodeType() == Node.ELEMENT_NODE && "Stat".equals(component.getNodeName()) && ((Boolean)dcComponents.get("JCAPOOL"))){
                                 Element poolNodeAttribute = (Element)component;
                                 String poolName = poolNodeAttribute.getAttribute("name");
                                 // For adapter "RA1" and pool "eis/pool" the key is
                                 // "RA1#eis/pool". Pools with the same name under different
                                 // adapters therefore stay apart.
                                 String name = adapterName+"#"+poolName;
                                 Properties poolDetails = new Properties();
                                 jcaPoolProps.put(name,poolDetails);
                                 poolDetails.put("Name", poolName);
                                 poolDetails.put("AdapterName", adapterName);
                                 NodeList childComponents = component.getChildNodes();
                                 for(int r=0; r<childComponents.getLength();r++){
                                     Node pool = childComponents.item(r);
                                     if(isDataNode(pool) && pool.getNodeType() == Node.ELEMENT_NODE){
                                         this.putBeanModuleProperties(poolDetails,pool,"JCA_POOL");
                                     } 
                                 }
                            }
                        }
                    }
                    }
		    else if(moduleName.equals("SIB Service") || getunicode(jmsModule).equals(getunicode(moduleName).trim())){
	            	// Only the messaging-engine group of the SIB service is read. Its children are
	            	// engines, whose "Destinations" groups become bus name → destination type →
	            	// list of destinations.
	            	moduleName="jmsModule";
	            	NodeList jmsModuleNodes = moduleNode.getChildNodes();
	            	int jmsModuleNodesSize = jmsModuleNodes.getLength();
	            	for(int m=0;m<jmsModuleNodesSize;m++){
	               		Node jmsModuleNode = jmsModuleNodes.item(m);
		   		if(isDataNode(jmsModuleNode)) continue;  
		   		if(jmsModuleNode.getNodeType() != Node.ELEMENT_NODE) continue;
		   		String messageEngine= jmsModuleNode.getAttributes().getNamedItem("name").getNodeValue();
		   		// Groups other than the messaging engines, in English or localized, are skipped.
		   		if(!messageEngine.equals("SIB Messaging Engines") && !getunicode(messageEngine).equals(getunicode(jmsMessgaeEngine).trim())) 
                            continue;
		   		NodeList jmsBusNodes = jmsModuleNode.getChildNodes();
		   		int jmsBusNodesSize = jmsBusNodes.getLength();
		   		for(int n=0;n<jmsBusNodesSize;n++){  
					String busNodeName=null;
					String busName=null;
		       			Node jmsBusNode = jmsBusNodes.item(n);
		       			if(isDataNode(jmsBusNode)) continue;
		       			if(jmsBusNode.getNodeType() != Node.ELEMENT_NODE) continue;  		
		       			busNodeName= jmsBusNode.getAttributes().getNamedItem("name").getNodeValue();
		       			// The bus name is the text after the last '-'. For example,
		       			// "node01.server1-OrderBus" gives "OrderBus". A name without '-' gives
		       			// lastIndexOf -1, so the whole name is used.
		       			int webModuleNameIndex=busNodeName.lastIndexOf("-");
					busName=busNodeName.substring(webModuleNameIndex+1);	
	                        	NodeList jmsBusChildNodes = jmsBusNode.getChildNodes();
		       			int jmsBusChildNodesSize = jmsBusChildNodes.getLength();
		       			for(int o=0;o<jmsBusChildNodesSize;o++){
				  		Node jmsBusChildNode=jmsBusChildNodes.item(o);
			   			if(isDataNode(jmsBusChildNode)) continue;
			   			if(jmsBusChildNode.getNodeType() != Node.ELEMENT_NODE) continue;	
			   			String destination = jmsBusChildNode.getAttributes().getNamedItem("name").getNodeValue();
						// Only the Destinations group of each engine is read.
						if(!destination.equals("Destinations") && !getunicode(destination).equals(getunicode(jmsDestination).trim())) 
                                                    continue;
						NodeList jmsDestinationNodes = jmsBusChildNode.getChildNodes();
			   			int jmsDestinationNodesSize = jmsDestinationNodes.getLength();
						Properties destinationProps=new Properties();
						// A fresh map is created for every Destinations group but stored only for
						// the first engine of a bus. A later engine on the same bus fills a map
						// that never reaches the result.
						if(!props.containsKey(busName))
			   		 	props.put(busName,destinationProps);
			   			for(int p=0;p<jmsDestinationNodesSize;p++){
					 		Node jmsDestinationNode=jmsDestinationNodes.item(p);
			       				if(isDataNode(jmsDestinationNode)) continue;
			       				if(jmsDestinationNode.getNodeType() != Node.ELEMENT_NODE) continue;	
							String destinationType = jmsDestinationNode.getAttributes().getNamedItem("name").getNodeValue();
							NodeList jmsDestinationChildNodes = jmsDestinationNode.getChildNodes();
			       				int jmsDestinationChildNodesChildNodesSize=jmsDestinationChildNodes.getLength();
							List destinationlist=null;
							// The list is assigned only when the destination type key is new, so
							// each type name may appear once per Destinations group.
							if(!destinationProps.containsKey(destinationType)){
			                	   	destinationlist=new ArrayList();
							destinationProps.put(destinationType,destinationlist); 
							}
							for(int q=0;q<jmsDestinationChildNodesChildNodesSize;q++){
						    		Node jmsDestinationChildNode=jmsDestinationChildNodes.item(q);
			           				if(isDataNode(jmsDestinationChildNode)) continue;
			           				if(jmsDestinationChildNode.getNodeType() != Node.ELEMENT_NODE) continue;	
							        String destinationTypeName = jmsDestinationChildNode.getAttributes().getNamedItem("name").getNodeValue();
								// Destinations whose names start with "_SYSTEM.Exception" are left
								// out of the list.
								if(destinationTypeName.startsWith("_SYSTEM.Exception")) continue;
				     	            		Properties individualProps=new Properties();
			               				individualProps.put("name",destinationTypeName);
								destinationlist.add(individualProps);
			              				NodeList propertiesChildNodes=jmsDestinationChildNode.getChildNodes();
							        int propertiesChildNodesSize=propertiesChildNodes.getLength();
							        for(int r=0;r<propertiesChildNodesSize;r++){
			                       			Node property=propertiesChildNodes.item(r);
               							// The destination's own name is passed as the type. None
               							// of the jdbc, thread or session special cases in
               							// putBeanModuleProperties can apply to it.
               							if(isDataNode(property)&& property.getNodeType() == Node.ELEMENT_NODE)
               								putBeanModuleProperties(individualProps,propertiesChildNodes.item(r),destinationTypeName);
             				 		}
			 				}
			  			}
		   			}
		               	}
		        }
		    }
                    else{
                        // modules that are not monitored are not added to the result
                        continue;
                    }
		   // Files props under the canonical module key in this server's entry. A second module
		   // that maps to the same key replaces the first.
		   if(properties.get(nodename+":"+servername)!=null){
		      Properties old=(Properties)properties.get(nodename+":"+servername);
		      old.put(moduleName,props);
                      // The shared servlet and JCA pool maps are attached only when
                      // SecurityUtil.isValid accepts them, and only beside their own module.
                      if(("webAppModule").equals(moduleName) && SecurityUtil.isValid(servletModule)){
                        old.put("servletMetrics", servletModule);
                      }
                     if(("jcaAdapterMetrics").equals(moduleName) && SecurityUtil.isValid(jcaPoolProps)){
                          old.put("jcaPoolMetrics", jcaPoolProps);
                      }
		      properties.put(nodename+":"+servername,old);
		    }else{
		      Properties p=new Properties();
		      p.put(moduleName,props);
                      if(("webAppModule").equals(moduleName)  && SecurityUtil.isValid(servletModule)){
                        p.put("servletMetrics", servletModule);
                      }
                      if(("jcaAdapterMetrics").equals(moduleName)  && SecurityUtil.isValid(jcaPoolProps)){
                        p.put("jcaPoolMetrics",jcaPoolProps);
                      }
		      properties.put(nodename+":"+servername,p);
		     }
		}
	      }
             }
		 }
		}
            // When no language is recorded for this resourceId yet, WASDataCollector.getLanguage
            // infers one from the module names seen. Later calls then match localized names
            // directly. A non-numeric resourceId throws NumberFormatException here.
            if(moduleList!=null && !moduleList.isEmpty() && !WASDataCollector.perfLanguageTable.containsKey(Integer.parseInt(resourceId))){
				AMLog.debug("perfLanguageTable not avaialble even after first DC for this resourceid "+resourceId);
				WASDataCollector.perfLanguageTable.put(Integer.parseInt(resourceId),WASDataCollector.getLanguage(moduleList));
            }
			
	return properties;
}

	/**
	 * Stores one statistic element into individualProps under a normalised key. A node that is not
	 * one of the five statistic types is ignored, so callers may pass text nodes or Stat groups
	 * without filtering.
	 */
	private void putBeanModuleProperties(Properties individualProps,Node propertiesChildNode,String type){
    		String value = null;      
                String perfNumericNodeName = propertiesChildNode.getNodeName();
                String attributeName = null;
                // The statistic type decides which attribute holds the figure. Counts use "count",
                // range types use "value", time statistics use the accumulated "totalTime", and
                // averages use "mean".
                if (perfNumericNodeName.equals("CountStatistic")) {             
                   attributeName = "count";
                } else if (perfNumericNodeName.equals("BoundedRangeStatistic")) {
                   attributeName = "value";
                } else if (perfNumericNodeName.equals("RangeStatistic")) {
                   attributeName = "value";
                } else if (perfNumericNodeName.equals("TimeStatistic")) {
                   attributeName = "totalTime";
                } else if (perfNumericNodeName.equals("AverageStatistic")) {
                   attributeName = "mean";
                } 
		if(attributeName != null){
		 Element e = (Element)propertiesChildNode;
		 value = e.getAttribute(attributeName); 
		 // The figure is parsed as a double and truncated toward zero. "12.7" becomes "12" and
		 // "-3.9" becomes "-3". Values beyond int range saturate at 2147483647. A missing
		 // attribute ("") throws NumberFormatException, which aborts the whole parse.
		 value = String.valueOf((int)Double.parseDouble(value));
		}
		if (value != null) { 
			Element e = (Element)propertiesChildNode;
			String propertyName = e.getAttribute("name");
			String key=null;
                         // The first matching branch wins, so order matters. A type-specific test
                         // placed after a general test for the same name is never reached.
                         if (propertyName.equals("creates")) {
                            key = "CreateCount";
                         }else if(propertyName.equals("CreateCount") && type.equals("jdbc")){
                              key = "NumCreates";
                           }else if (propertyName.equals("PoolSize")) {
                            key = "PoolSize";
                         }else if(!type.equalsIgnoreCase("JCA_ADAPTER") && !type.equalsIgnoreCase("JCA_POOL") && (propertyName.equals("WaitingThreadCount"))) {
                            key = "ConcurrentWaiters";
                         } else if (propertyName.equals("FaultCount")) {
                            key = "Faults";
                         } else if (propertyName.equals("PercentMaxed")) {
                            key = "PercentMaxed";
                         } else if(propertyName.equals("CreateCount") && type.equals("thread")){
                           key = "ThreadCreates";
                         }else if(propertyName.equals("removes")){
                           key = "RemoveCount";
                         }else if(propertyName.equals("CreateCount") && type.equals("session")){
                           key = "CreatedSessions";
                         }else if(propertyName.equals("LiveCount") && type.equals("session")){
                           key = "ActiveSessions";
                         }else if(propertyName.equals("ActiveCount") && type.equals("session")){
                           key = "ActiveCount";
                         }else if(propertyName.equals("CreateCount")){
                           key = "CreateCount";
                         }else if(propertyName.equals("PassiveCount")){
                           key = "PassivateCount";
                         }else if(propertyName.equals("ActivateCount")){
                           key = "ActivateCount";
                         }else if(propertyName.equals("PassivateCount")){
                           key = "PassivateCount";
                         }else if(propertyName.equals("InstantiateCount")){
                           key = "InstantiateCount";
                         }else if(propertyName.equals("RemoveCount")){
                           key = "DestroyCount";
                         }else if(propertyName.equals("LoadCount")){
                           key = "LoadCount";
                         }else if(propertyName.equals("StoreCount")){
                           key = "StoreCount";
                         }else if(propertyName.equals("ReadyCount")){
                           key = "ReadyBeans";
                         }else if(propertyName.equals("LiveCount")){
                           key = "ConcurrentLives";
                         }else if(propertyName.equals("MethodCallCount")){
                           key = "TotalMethodCalls";
                         }else if(propertyName.equals("PooledCount")){
                           key = "PoolSize";
                         }else if(propertyName.equals("ActivationTime")){
                           key = "ActivationTime";
                         }else if(propertyName.equals("PassivationTime")){
                           key = "PassivationTime";
                         }else if(propertyName.equals("MethodResponseTime")){
                           key = "AvgMethodResponseTime";
                         }else if(propertyName.equals("loadTime")){
                           key = "LoadTime";
                         }else if(propertyName.equals("storeTime")){
                           key = "StoreTime";
                         }else if(propertyName.equals("LoadedServletCount")){
                           key = "NumLoadedServlets";
                         }else if(propertyName.equals("ReloadCount")){
                           key = "NumReloads";
                         }else if(propertyName.equals("numCreates")){
                           key = "NumCreates";
                         }else if(propertyName.equals("numDestroys")){
                           key = "NumDestroys";
                         }else if(propertyName.equals("numAllocates")){
                           key = "NumAllocates";
                         }else if(propertyName.equals("numReturns")){
                           key = "NumReturns";
                         }else if(propertyName.equals("concurrentWaiters")){
                           key = "ConcurrentWaiters";
                         }else if(propertyName.equals("prepStmtCacheDiscards")){
                           key = "PreparedStatementCacheDiscards";
                         }else if(propertyName.equals("faults")){
                            key = "Faults";
                         }else if(propertyName.equals("avgWaitTime")){
                           key = "AvgWaitTime";
                         }else if(propertyName.equals("avgUseTime")){
                           key = "AvgUseTime";
                         }else if(propertyName.equals("percentUsed")){
                            key = "PercentUsed";
                         }else if(propertyName.equals("percentMaxed")){
                            key = "PercentMaxed";
                         }else if(propertyName.equals("HeapSize")){
                            key = "TotalMemory";
                         }else if(propertyName.equals("FreeMemory")){
                            key = "FreeMemory";
                         }else if(propertyName.equals("UsedMemory")){
                           key = "UsedMemory";
                         }else if(propertyName.equals("UpTime")){
                           key = "StartTime";
                           Element e1 = (Element)propertiesChildNode;
                           value = e1.getAttribute("startTime");
                         } else if(propertyName.equals("CPUUsageSinceLastMeasurement")){
                            key = "CpuUtilization";
                         } else if(propertyName.equals("CPUUsageSinceServerStarted")){
                            key = "AvgCpuUtilization";
                         }else if(propertyName.equals("GlobalBegunCount")){
                           key = "GlobalTransBegun";
                         }else if(propertyName.equals("GlobalInvolvedCount")){
                           key = "GlobalTransInvolved";
                         }else if(propertyName.equals("GlobalTranTime")){
                           key = "GlobalTranDuration";
                         }else if(propertyName.equals("GlobalCommitTime")){
                           key = "GlobalCommitDuration";
                         }else if(propertyName.equals("CommittedCount")){
                           key = "GlobalTransCommitted";
                         }else if(propertyName.equals("RolledbackCount")){
                           key = "GlobalTransRolledBack";
                         }else if(propertyName.equals("LocalBegunCount")){
                           key = "LocalTransBegun";
                         }else if(propertyName.equals("LocalCommitTime")){
                           key = "LocalCommitDuration";
                         }else if(propertyName.equals("LocalCommittedCount")){
                           key = "LocalTransCommitted";
                         }else if(propertyName.equals("LocalRolledbackCount")){
                           key = "LocalTransRolledBack";
                         }else if(propertyName.equals("OptimizationCount")){
                           key = "NumOptimization";
                         }else if(propertyName.equals("threadCreates")){
                           key = "ThreadCreates";
                         }else if(propertyName.equals("DestroyCount") && type.equals("thread")){
                           key = "ThreadDestroys";
                         }else if(propertyName.equals("DeclaredThreadHungCount") && type.equals("thread")){
                           key = "DeclaredThreadHungCount";
				}else if(propertyName.equals("ActiveCount") && !type.equals("session")){
					key = "ActiveThreads";
				}else if(propertyName.equals("RequestCount")){
					key = "TotalRequests";
				}else if(propertyName.equals("ConcurrentRequests")){
					key = "ConcurrentRequests";
				}else if(propertyName.equals("ServiceTime")){
					key = "ResponseTime";
				}else if(propertyName.equals("ErrorCount")){
					key = "NumErrors";
				}else if(propertyName.equals("CreateCount") && type.equals("session")){
					key = "CreatedSessions";
				}else if(propertyName.equals("InvalidateCount")){
					key = "InvalidatedSessions";
				}else if(propertyName.equals("AffinityBreakCount")){
					key = "AffinityBreaks";
                                } else if (propertyName.equals("ProcessCpuUsage")) { // NO I18N
                        	   key = "CpuUtilization";
                                } else if (propertyName.equals("FreePoolSize")) { // NO I18N
                        	   key = "FreePoolSize";
                                }else if(!type.equalsIgnoreCase("JCA_ADAPTER") && !type.equalsIgnoreCase("JCA_POOL") && propertyName.equals("WaitTime")){
                                key = "AvgWaitTime";
                                }else if(propertyName.equals("PercentUsed")){
                                key = "PercentUsed";
				} else if (propertyName.equals("QueueStats.AvailableMessageCount")) { // NO I18N
                                    key = "QueueDepth"; // NO I18N
                                } else if (propertyName.equals("QueueStats.UnavailableMessageCount")) { // NO I18N
                                       key = "UncommittedTrans"; // NO I18N
                                } else if (propertyName.equals("QueueStats.TotalMessagesProducedCount")) { // NO I18N
                                       key = "ProducedCount"; // NO I18N
                                } else if (propertyName.equals("QueueStats.TotalMessagesConsumedCount")) { // NO I18N
                                       key = "ConsumedCount"; // NO I18N
                                } else if (propertyName.equals("QueueStats.LocalConsumerCount")) { // NO I18N
                                       key = "ConsumerCount"; // NO I18N
                                } else if (propertyName.equals("QueueStats.LocalProducerCount")) { // NO I18N
                                       key = "ProducerCount"; // NO I18N
                                } else if (propertyName.equals("QueueStats.LocalMessageWaitTime")) { // NO I18N
                                       key = "MessageWaitTime"; // NO I18N
                                } else if (propertyName.equals("QueueStats.LocalOldestMessageAge")) { // NO I18N
                                       key = "OldestMessageAge"; // NO I18N
                                } else if (propertyName.equals("TopicspaceStats.DurableLocalSubscriptionCount")) { // NO I18N
                                       key = "DurableSubscription"; // NO I18N
                                } else if (propertyName.equals("TopicspaceStats.NonDurableLocalSubscriptionCount")) { // NO I18N
                                       key = "NonDurableSubscription"; // NO I18N
                                } else if (propertyName.equals("TopicspaceStats.IncompletePublicationCount")){ // NO I18N
                                       key = "IncompletePublication"; // NO I18N
                                } else if (propertyName.equals("TopicspaceStats.LocalOldestPublicationAge")) { // NO I18N
                                       key = "OldestPublicationAge"; // NO I18N
                                } else if (propertyName.equals("TopicspaceStats.LocalPublisherCount")) { // NO I18N
                                       key = "PublisherCount"; // NO I18N
                                } else if (propertyName.equals("TopicspaceStats.TotalLocalSubscriptionCount")) { // NO I18N
                                       key = "SubscriptionCount"; // NO I18N
                                } else if (propertyName.equals("TopicspaceStats.TotalMessagesPublishedCount")) { // NO I18N
                                       key = "PublishedCount"; // NO I18N
                                }
			         else{ 
                                   // An unlisted statistic keeps its XML name. New PMI counters
                                   // therefore still reach the result, just under their raw names.
                                   key=propertyName;
                                }
                        if ( key!=null )  
                        individualProps.put(key, value);
		}     
    	}

	/**
	 * True for exactly the five element names that putBeanModuleProperties reads. The walkers use
	 * it to tell statistic leaves from nested Stat groups.
	 */
	private boolean isDataNode(Node node)
	{
		String perfNumericNodeName = node.getNodeName();
        	if (perfNumericNodeName.equals("CountStatistic")) 
		{             
			return true; 
		}
        	if (perfNumericNodeName.equals("BoundedRangeStatistic"))
		{
			return true; 
		}
        	if (perfNumericNodeName.equals("RangeStatistic")) 
		{
			return true; 
		}
        	if (perfNumericNodeName.equals("TimeStatistic")) 
		{
			return true;
		}
        	if (perfNumericNodeName.equals("AverageStatistic"))
		{
			return true; 
		}
		return false;
	}

	/**
	 * Takes a host and HTTP port from the command line and runs one BASE-mode collection with
	 * default credentials, logging the resulting Properties.
	 */
	public static void main(String args[])
        {
		try
		{
			WebSphere6ServletDataCollector collector = new WebSphere6ServletDataCollector(args[0],Integer.parseInt(args[1]));
			Properties props = collector.getProperties();
			AMLog.debug("props "+props);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("Message: "+e.getMessage());
		}
        }
public String getunicode(String modulename){
        if(modulename==null) return "";
        try{
        StringBuffer ostr = new StringBuffer();

        for (int i = 0; i < modulename.length(); i++) {
            char ch = modulename.charAt(i) ;
            // The test works on UTF-16 chars, so a character outside the Basic Multilingual Plane
            // becomes two escapes, one per surrogate.
            if (ch >= ' ' && ch <= '~') {
                ostr.append(ch);
            }    
            else {
                ostr.append("\\u");
                String hex = Integer.toHexString(modulename.charAt(i) & 0xFFFF);

                // Pads to four digits, so 0xE9 ("e9") is written as "00E9".
                for (int j = 0; j < 4 - hex.length(); j++) {
                    ostr.append("0");
                }

                ostr.append(hex.toUpperCase(Locale.ENGLISH));
            }    
        }
        return ostr.toString();
        }catch(Exception ex){ex.printStackTrace();
                  if(modulename==null){modulename="";}
        return modulename;}
    }
	/**
	 * Returns null when authentication does not report "passed", when the response body is
	 * missing, or on any exception. Otherwise it returns the start times found in the JVM runtime
	 * data of the servers in the response.
	 */
	public List<Long> getServerJVMStartTimeList()
    {
    	URLDatacollectorUtil urlDC=new URLDatacollectorUtil();
        urlDC.useHTTPClient5();
	    urlDC.setMonitorType("WebSphere-server");
    	// Asks the perf servlet for the JVM runtime module only, naming ndhost and ndport as the
    	// SOAP target. The request itself goes to host and port.
    	String url = "/wasPerfTool/servlet/perfservlet?connector=SOAP&port="+ndport+"&host="+ndhost+"&module=jvmRuntimeModule";
		try {
			Map<String, Object> returnedMap = urlDC.getData(host,port,sslenabled,username,password, url);
			// The returned map's "authentication" entry must equal "passed". Any other value,
			// including null, ends the call with null.
			if(!"passed".equals(returnedMap.get("authentication"))){
				return null;
			}
			String temp = (String)returnedMap.get("htmlresponse");
			if (temp == null){
				return null;
			}
			// getBytes uses the platform default charset, which the XML parser then has to decode.
			byte[] data = temp.getBytes();
			return getJVMStartTimeListFromXML(data);
		}catch(Exception ex)
    		{
                AMLog.debug("Exception occured at getServerJVMUptimeList() for host "+host+" port "+port+" soapport "+soapport+" Error : "+ex.getMessage());
                ex.printStackTrace();
    		}
		return null;
    }

	/**
	 * Walks PerformanceMonitor, Node and Server elements like the other parsers, but keeps only
	 * each JVM's UpTime start time. Any exception is logged and the list gathered so far is
	 * returned.
	 */
	private List<Long> getJVMStartTimeListFromXML(byte[] data)
    	{
		List<Long> upTimeList = new ArrayList<Long>();
    		try {
			DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
			RSSResolver rss=new RSSResolver();
			docBuilder.setEntityResolver(rss);
			Document doc =null;
			// Always uses the English name table, so only an English or English-table JVM module
			// name is recognised, whatever language resourceId has.
			java.util.Properties unicodeprops=(java.util.Properties) com.adventnet.appmanager.util.Constants.websphereUnicodeProps.get("en");	
			// Unlike the other parsers, no system ID is passed.
			doc = docBuilder.parse(new ByteArrayInputStream(data));
			if (doc != null) 
			{
				doc.getDocumentElement().normalize();

				NodeList monitorNodes = doc.getChildNodes();

				int monitorNodesSize = monitorNodes.getLength();
				Properties properties = new Properties();
				ArrayList list=null;
				for(int i=0;i<monitorNodesSize;i++)
				{
				    Node monitorNode = monitorNodes.item(i);

				    if(monitorNode.getNodeType() != Node.ELEMENT_NODE)
				    {
					    continue;
				    }

				    if (!monitorNode.getNodeName().equals("PerformanceMonitor")) 
				    {
				    	continue;
				    }
				     NodeList nodeNodes = monitorNode.getChildNodes();
				     int nodeNodesSize = nodeNodes.getLength();
				     for (int j=0; j<nodeNodesSize;j++) 
				     {
				     	Node nodeNode = nodeNodes.item(j);
					    if (nodeNode.getNodeType() != Node.ELEMENT_NODE) 
					    {
						    continue;
				        }
					    if (!nodeNode.getNodeName().equals("Node")) 
					    {
						    continue;
				        }

				    	NodeList serverNodes = nodeNode.getChildNodes();
				    	Element node=(Element)nodeNode;
				    	String nodename=node.getAttribute("name");
				    	list=new ArrayList();
				    	properties.put(nodename,list);
				    	int serverNodesSize = serverNodes.getLength();

				    	for (int k = 0; k < serverNodesSize; k++) 
				    	{
				    		Node serverNode  = serverNodes.item(k);
				    		if (serverNode.getNodeType() != Node.ELEMENT_NODE) 
				    		{
				    			continue;
		                    }
				    		if (!serverNode.getNodeName().equalsIgnoreCase("Server")) 
				    		{
				    			continue;
				    		}
				    		Element server=(Element)serverNode;
				    		String servername=server.getAttribute("name");
		                   	// The node agent and deployment manager are excluded, so only
		                   	// application servers contribute start times.
		                   	if (!servername.equals("nodeagent") && !servername.equals("dmgr"))
				    		{
				    			// Module elements are looked for among the Server's direct
				    			// children here, while getPropertiesFromXML looks inside the
				    			// Server's first Stat child.
				    			NodeList moduleNodes = serverNode.getChildNodes();

			                    if (moduleNodes != null) 
			                    {
			                        for (int l = 0; l < moduleNodes.getLength(); l++)
									{
			                            Node moduleNode = moduleNodes.item(l);
			                            if (moduleNode.getNodeType() != Node.ELEMENT_NODE) continue;
			                            Element moduleElement=(Element)moduleNode;
			                            String moduleName=moduleElement.getAttribute("name");
			                            if (moduleName.equals("JVM Runtime") || getunicode(unicodeprops.getProperty("jvmRuntimeModule")).equals(getunicode(moduleName).trim())) { //No I18n
			                                NodeList jvmModuleNodes = moduleNode.getChildNodes();
			                                int jvmModuleNodesSize = jvmModuleNodes.getLength();
			                                for (int m=0;m<jvmModuleNodesSize;m++) {
			                                    Node jvmModuleNode = jvmModuleNodes.item(m);
			                            		String perfNumericNodeName = jvmModuleNode.getNodeName();
			                            		String attributeName = null;
			                                    if (perfNumericNodeName.equals("CountStatistic"))
			                                    {
			                                        attributeName = "count"; // NO I18N
			                                        if(attributeName != null){
			                                        	Element e = (Element)jvmModuleNode;
			                                        	// Only the CountStatistic named UpTime (ignoring
			                                        	// case) counts. Its startTime attribute must be a
			                                        	// whole number, or new Long throws and the walk
			                                        	// stops at that point.
			                                        	if("UpTime".equalsIgnoreCase(e.getAttribute("name"))){
			                                        		Long value = new Long(e.getAttribute("startTime"));
			                                        		upTimeList.add(value);
			                                        	}
			                    					}
			                                    }
			                                }
			                            }
			                        }
			                    }
				    		}
				    	}
				     }
				}
			}
		}catch(Exception ex)
		{
			// The exception is only logged. Callers receive whatever start times were added before
			// the failure, possibly an empty list.
			AMLog.debug("Exception occured at getJVMUptimeListFromXML() for host "+host+" port "+port+" soapport "+soapport);
			ex.printStackTrace();
		}
		return upTimeList;
	}
}
