/*
 * Collects data for an ElasticSearch cluster monitor and creates child monitors for its nodes.
 * CheckAuthentication checks the port and then runs the EUM collector's discover, turning any
 * returned error key into text. callMain saves a copy of the monitor props in returnProps,
 * collects data, and resolves the HTTP error key. It uses the shared resourcesDontNeedDiscovery
 * list to decide when to call addElasticSearchNodes. That method takes node lists from the
 * collector, skips host/port pairs already stored, and creates an ElasticSearchNode child monitor
 * for each remaining node, each polled by ElasticSearchDataCollector.
 */
package com.adventnet.appmanager.server.framework.elasticSearch;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.elasticSearch.datacollection.ElasticSearchClusterEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.me.apm.server.audit.AuditUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ElasticSearchClusterDataCollector implements CustomDCInf, DiscoveryInterface
{

	/**
	 * Created fresh by CheckAuthentication and callMain. addElasticSearchNodes depends on callMain
	 * having set it.
	 */
	ElasticSearchClusterEUMDataCollector escEUMDC = null;
	String webContent = new String();
	String hostportURL = new String();
	JSONObject jsonObj = new JSONObject();
	/**
	 * Set by callMain to a copy of the monitor props and read by addElasticSearchNodes for
	 * credentials, parent id and poll interval.
	 */
	Properties returnProps = new Properties();
	List<String> esNodes = new ArrayList<String>();
	List<String> esPorts = new ArrayList<String>();
	List<String> esDisplayNames = new ArrayList<String>();
	private Hashtable<String, Object> config = new Hashtable<String, Object>();
	/**
	 * Static, so it is shared by all instances. It holds the resource ids for which node discovery
	 * has already run since the last result without "script_availability=0".
	 */
	public static List<String> resourcesDontNeedDiscovery = new ArrayList<>();

	@Override
	public Properties CheckAuthentication(Properties props)
	{
		try {
			// A non-numeric port marks props as failed with a port error, but the method does not
			// return. The discover call below still runs on the same props.
			Integer.parseInt((String)props.get("Port"));
		}
		catch (NumberFormatException exc) {
			exc.printStackTrace();
			AMLog.debug("ElasticSearchClusterDataCollector: CheckAuthentication() : Authentication failed Host:port = "+props.get("HostName")+":"+props.get("Port"));
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[] {  (String)props.get("Port")}));
		}
		try {
			this.escEUMDC = new ElasticSearchClusterEUMDataCollector();
			ProxyUtil.setProxyDetails(props);
			props = this.escEUMDC.discover(props);
			// The error value is a message key. The common HTTP error key takes the response code
			// as its argument, and any other key is resolved as it is.
			if (props.get("authentication") != null && props.get("authentication").equals("failed")) {
				String errorStr = (String) props.get("error");
				String responseCode = (String) props.get("responsecode");
				if ("am.webclient.elastic.search.common.http.errormsg".equals(errorStr) && StringUtils.isNotEmpty(responseCode)) {
					props.put("error", FormatUtil.getString(errorStr, new String[]{responseCode}));
				} else {
					props.put("error", FormatUtil.getString(errorStr));
				}
			}
		}
		catch(Exception e) {
			AMLog.debug("ElasticSearchClusterDataCollector: CheckAuthentication() : Connection error while discovering resource. Props= ");
			ConfMonitorUtil.printConfprops(props);
			e.printStackTrace();
			props.put("authentication", "failed");
			// Any exception during discovery is reported with the generic host authentication
			// message.
			props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
		}
		return props;
	}
	private void addElasticSearchNodes(){
	        List<String> hosts = new ArrayList<String>();
                List<String> ports = new ArrayList<String>();
	        List<String> displayNames = new ArrayList<String>();
	        
                Properties props = this.escEUMDC.getNodesToBeAdded(returnProps);
		// remove takes the three lists out of the returned props. They are walked in step, so the
		// same position in each list describes one node.
		esNodes = (List<String>)props.remove("esNodes");
                esPorts = (List<String>)props.remove("esPorts");
                esDisplayNames = (List<String>)props.remove("esDisplayNames");
               
                try {
                	if(esNodes != null){
                		Iterator it1 = esNodes.iterator();
                    	Iterator it2 = esPorts.iterator();
                    	Iterator it3 = esDisplayNames.iterator();
                    	
                    	// If no type id is found, -1 makes checkIfAlreadyExist return false, so
                    	// every node counts as new.
                    	int resTypeId = NewMonitorUtil.getBaseId("ElasticSearchNode");
                    	
                    	while (it1.hasNext()) {
                    		String hh = "";
					 		String pp = "";
					 		String dn = "";
					 		try {
								hh = (String)it1.next();
								pp = (String)it2.next();
								dn = (String)it3.next();
	
								boolean isExists = this.checkIfAlreadyExist(hh, pp, resTypeId);
								if(!isExists){
									hosts.add(hh);
									ports.add(pp);
									displayNames.add(dn+"_"+hh+"_"+pp);
								}
							}
							catch (Exception ex) {
								// A failure on one node is logged, and the loop moves on to the
								// next node.
								AMLog.debug("ElasticSearchClusterDataCollector: addElasticSearchNodes() : Error in node ="+hh+":"+pp);
								ex.printStackTrace();
							}
					 	}
					 	if(hosts == null || hosts.isEmpty()){
						}else{
	                 		AMLog.info("ElasticSearch Nodes discovery : hosts of resource :"+returnProps.getProperty("HostName")+":"+returnProps.getProperty("Port")+"/\n"+hosts);
	                 		it1 = hosts.iterator();
							it2 = ports.iterator();
							it3 = displayNames.iterator();
	                        CreateNewMo inf = new CreateNewMo();
							String montype = "ElasticSearchNode";
							String dcclass = "com.adventnet.appmanager.server.framework.elasticSearch.ElasticSearchDataCollector";
							String basetype = "Script Monitor";
	                                                String amcreated = "YES";
	                                                String dctype = "JAVACLASS";
	                                                
	                                                String UserName = returnProps.getProperty("UserName");
	                                                String Password = returnProps.getProperty("Password");
	                                                String resourceid = returnProps.getProperty("resourceid");
	                                                // A missing poll interval is passed on as the text
	                                                // "null" by String.valueOf below.
	                                                String poll_int = returnProps.getProperty("pollintervalmin");
	                                                
	                                                String addtoapplication = "";		// NO I18N
							String[] selMonitorGroups = null;
							
							int baseid = NewMonitorUtil.getBaseId(montype);
	                                                boolean dcsuccess = true;
	       
							while (it1.hasNext()) {
								Properties authres = new Properties();
								Properties childargs = new Properties();
			
								String hh = (String)it1.next();
								String pp = (String)it2.next();
								String dispName = (String)it3.next();
			
								childargs.put("displayname",dispName);
								childargs.put("montype",montype);
								childargs.put("HostName",hh);
								childargs.put("Port",pp);
								childargs.put("host",hh);
								childargs.put("port",pp);
								childargs.put("pollinterval",String.valueOf(poll_int));
								childargs.put("baseid",String.valueOf(baseid));
								childargs.put("basetype",basetype);
								childargs.put("amcreated",amcreated);
								childargs.put("dcclass",dcclass);
								childargs.put("dctype",dctype);
	                                                        childargs.put("UserName", UserName);
	                                                        childargs.put("Password", Password);
	                                                        childargs.put("dcsuccess", String.valueOf(dcsuccess));
	                                                        childargs.put("isParent", String.valueOf(false));
	                                                        childargs.put("parentId", String.valueOf(resourceid));
	                                                        childargs.put("agentId", String.valueOf(-1));
	                                                        // Each child links to the cluster through parentId,
	                                                        // reuses the cluster's credentials, and is marked as
	                                                        // already authenticated through authresult.
	                                                        childargs.put("dcstarted", String.valueOf(2));
	                                                         
								if(addtoapplication != null)
									childargs.put("addtoapplication",addtoapplication);
								if(selMonitorGroups != null)
									childargs.put("selectedMonitorGroupsId",selMonitorGroups);
								authres.put("authentication", "passed");
								if (authres != null)
									childargs.put("authresult",authres);	
	                                                        int resId = inf.createMo(childargs);
	                                                        AMLog.debug("ElasticSearch cluster resId="+resourceid+"Node:"+hh+":"+pp+"/  resId = "+resId);
	                                                        // Only a result other than -1 is audited, under code
	                                                        // 182.
	                                                        if (resId != -1) {
                                                        			AuditUtil audit = new AuditUtil();
                                                        			audit.addChangestoAudit(182,Long.valueOf(resId).longValue(),"am.audit.addmonitor.desc",
                                                        					new String[] { " " + returnProps.get("RESOURCETYPE")+" ("+montype+", "+ resId + ")"  },System.currentTimeMillis());
                                                        	}
							}
						}
	                }
				}catch (Exception ex) {
					AMLog.debug("ElasticSearchClusterDataCollector: addElasticSearchNodes() : Cluster details:"+returnProps.getProperty("HostName")+":"+returnProps.getProperty("Port")+"  hosts="+hosts+" ports="+ports);
					ex.printStackTrace();
					// Failures mark returnProps as failed with the generic authentication message.
					returnProps.put("authentication", "failed");
					returnProps.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
				}
	}
	
	/**
	 * Scans every row of AM_ARGS_<resTypeId> and compares host and port as exact, case-sensitive
	 * strings. It returns false when resTypeId is -1 or when any exception occurs.
	 */
	public boolean checkIfAlreadyExist(String hostname, String port, int resTypeId){
		String q1 = "";
		ResultSet rs1 = null;
		try {
			if(resTypeId != -1){
				q1 = "select RESOURCEID, "+ DBQueryUtil.escapeDBColumn("HostName") +","+DBQueryUtil.escapeDBColumn("Port")+" from AM_ARGS_"+resTypeId;
				rs1 = AMConnectionPool.executeQueryStmt(q1);
				while(rs1.next()){
					String hname = rs1.getString(2);
					String p = rs1.getString(3);
					if(hname.equals(hostname) && p.equals(port)){
						return true;
					}
				}
				return false;
			}else return false;
		}catch (Exception ex) {
			AMLog.debug("ElasticSearchClusterDataCollector: checkIfAlreadyExist() query="+q1+" : Exception :"+ex.getMessage());
			ex.printStackTrace();
		return false;
		}
		finally {
			AMConnectionPool.closeResultSet(rs1);
		}
	}
	
	@Override
	public String callMain(Properties props)
	{
		// Cloned before the proxy and indicesLimit entries are added, so returnProps holds the
		// props as the caller passed them.
		this.returnProps = (Properties)props.clone();
		this.escEUMDC = new ElasticSearchClusterEUMDataCollector();
		 ProxyUtil.setProxyDetails(props);
                // Passes the configured index row limit to the collector as indicesLimit.
                props.put("indicesLimit", DBUtil.getServerConfigValue("am.es.IndexRows"));
		HashMap hm = this.escEUMDC.startDatacollection(props);
		String resId = props.getProperty("resourceid");
		String tableData = AgentUtil.getInstance().getResultString(hm);
		if(hm.containsKey("responsecode")) {
			// Replaces the placeholder key in the result with the message formatted with the
			// response code.
			tableData = tableData.replaceAll("am.webclient.elastic.search.common.http.errormsg", FormatUtil.getString("am.webclient.elastic.search.common.http.errormsg", new String[]{String.valueOf(hm.get("responsecode"))}));
		}
		// A result without "script_availability=0" clears the id. The first result containing it,
		// or a null result, runs node discovery once and records the id, and later ones skip
		// discovery until the id is cleared again.
		if (tableData != null && tableData.indexOf("script_availability=0") == -1)
		{
			resourcesDontNeedDiscovery.remove(resId);
		}
		else if (!resourcesDontNeedDiscovery.contains(resId)) {
			addElasticSearchNodes();
			resourcesDontNeedDiscovery.add(resId);
		}
		return tableData;
	}
	
	@Override
	public Properties discover(Properties config)
	{
		HashMap discoveryResult = new PortDataCollector().discover(config);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		// When the port is reachable, the DiscoverAllNodes, authEnabled and ssl options default to
		// "False".
		if(toreturn.getProperty("availability").equals("1")){
			toreturn.setProperty("DiscoverAllNodes", "False");
			toreturn.setProperty("authEnabled", "False");
			toreturn.setProperty("ssl", "False");
		}
		return toreturn;
	}
}
