/*
 * Adapts a Zookeeper collector to the monitoring framework's discovery and custom data-collection
 * interfaces. Discovery is handed to a generic port collector and its map is turned into
 * Properties. Data collection checks the resource id and port, runs the Zookeeper collector and
 * returns its results as one string. Authentication checking merges the collector's discovery
 * results into the caller's Properties. When cluster discovery is requested, it takes the other
 * cluster members from the reported live nodes, skips hosts already configured in the database,
 * and keeps the reachable ones under "activeHosts".
 */
package com.adventnet.appmanager.server.framework.zookeeper;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.zookeeper.datacollection.ZookeeperEUMDataCollector;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class ZookeeperDataCollector implements CustomDCInf,DiscoveryInterface{

	public Properties discover(Properties props) {
		// Discovery uses the port collector, so it only reports what that generic collector finds
		// for the host and port.
		HashMap hm = new PortDataCollector().discover(props);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(hm);
		return toreturn;
	}

	
	public String callMain(Properties props) {
		long currTime = System.currentTimeMillis();
		AMLog.debug("Data Collection started for host :" + props.get("hostname") + " Port :"+props.get("port") + " at :"+ new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
		ConfMonitorUtil.getInstance().printConfprops(props);
		StringBuffer ZookeeperData = new StringBuffer();
		String resourceID = (String) props.get("resourceid");
		// Without a resource id nothing is collected, and the framework gets a key=value error
		// block with availability 0.
		if(resourceID == null || resourceID.length() == 0){
			String errmsg = "Resource ID is not available";
			ZookeeperData.append("script_availability=0\n");
			ZookeeperData.append("script_message=" + errmsg + "\n");
			ZookeeperData.append("custom_dc_error_message=" + errmsg + "\n");
			ZookeeperData.append("custom_dc_error_code=error\n");
			return ZookeeperData.toString();
		}
		
		int port=0;
		try {
			// The parsed value is only a format check: a port such as "abc" returns an error
			// block, reported with script_availability=1 unlike the missing-id case.
			port=Integer.parseInt((String)props.get("port"));
		} catch (NumberFormatException ex) {
			AMLog.debug("Zookeeper : Invalid port :"+props.get("port"));
			ex.printStackTrace();
			String errmsg = "Port number is wrong";
			ZookeeperData.append("script_availability=1\n");
			ZookeeperData.append("script_message=" + errmsg + "\n");
			ZookeeperData.append("custom_dc_error_message=" + errmsg + "\n");
			ZookeeperData.append("custom_dc_error_code=error\n");
			return ZookeeperData.toString();
		}
		
		ZookeeperEUMDataCollector cdc = new ZookeeperEUMDataCollector();
		HashMap hm = cdc.startDatacollection(props);
		String xmlData = (String) hm.get("xmlResponse");
		// The returned text is built from the whole result map, not only from its "xmlResponse"
		// entry.
		String tableData = AgentUtil.getInstance().getResultString(hm);
		// Elapsed time counts from method entry, validation included, and is only logged.
		long respTime = System.currentTimeMillis() - currTime;
		AMLog.debug("Data Collection End for hostname : "+ props.get("hostname")+" port "+props.get("port")+"error message "+props.get("custom_dc_error_message")+ " Availability :"+ props.getProperty("script_availability")+" end at :"+ new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()) + "Response time " +respTime);
		return tableData;
	}


	public Properties CheckAuthentication(Properties props) {
		AMLog.debug("Method CheckAuthentication : Checking authentication for host "+props.get("hostname")+" port " + props.get("port"));
		ConfMonitorUtil.getInstance().printConfprops(props);
		int port=0;
		try {
			port=Integer.parseInt((String)props.get("port"));
		} catch (NumberFormatException ex) {
			ex.printStackTrace();		
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String)props.get("port")}));
			AMLog.debug("Method CheckAuthentication : host "+props.get("hostname")+" port " + props.get("port")+"Exception "+ex.getMessage());
			return props;
		}
		
		try{
			ZookeeperEUMDataCollector cdc = new ZookeeperEUMDataCollector();
			HashMap returnedValues = cdc.discover(props);
			// putAll lets keys from the collector, such as "authentication" and "LiveNodes",
			// overwrite any the caller passed in.
			props.putAll(returnedValues);
			if(props.get("authentication") != null && props.get("authentication").equals("failed")) {
				props.put("error", FormatUtil.getString("am.webclient.discovery.zookeeper.error", new String[]{(String)props.get("hostname"),(String)props.get("port")}));
				AMLog.debug("Method CheckAuthentication : host "+props.get("hostname")+" port " + props.get("port")+"Authentication result :"+ "failed" +"  Error Message :"+props.get("error"));
				return props;
			}
			// Only the exact, case-sensitive value "Yes" turns on cluster expansion.
			if(props.get("discoverclusternodes") != null && props.getProperty("discoverclusternodes").equals("Yes")) {
				String host = (String)props.get("hostname");
				String thisNode = null;
				try {
					// The host is resolved to an address so it can be matched against the
					// live-node entries; if resolution fails, thisNode stays null and no node is
					// removed.
					thisNode = InetAddress.getByName(host).getHostAddress();
				}catch(Exception ex) {
					AMLog.debug("CheckAuthentication : hostname : "+ props.get("hostname")+" port "+props.get("port")+"Exception in this.node" + ex.getMessage());
					ex.printStackTrace();
				}
				List liveNodes =(List) props.get("LiveNodes");
				if (liveNodes != null) {
					ArrayList nodes = new ArrayList(liveNodes);
					if (thisNode != null) {
						nodes.remove(thisNode);
					}
					AMLog.debug("CheckAuthentication : cluster details : hostname : "+ props.get("hostname")+" port "+props.get("port") + "cluster nodes = " + nodes + "thisNode " + thisNode);
					props.put("hosts", nodes);
				}
			}
			if(props.get("hosts")!=null){
				ArrayList activeHosts = new ArrayList();
				// "hosts" must be an ArrayList; any other type throws here and ends in the failed
				// branch below.
				ArrayList hosts=(ArrayList)props.get("hosts");
				if(!hosts.isEmpty()){
					Iterator itt=hosts.iterator();
					while(itt.hasNext()){
						String hh=(String)itt.next();
						String pp=(String)props.get("port");
						// Each candidate is tried on the seed node's port, and host/port pairs
						// already configured are skipped before any connection attempt.
						boolean isExists=checkIfAlreadyExist(hh,pp);
						if(!isExists){
							boolean status=cdc.checkConnection(hh,pp,props);
							// The contains check keeps a host listed twice from appearing twice in
							// the result.
							if(status && !activeHosts.contains(hh)){
								activeHosts.add(hh);
							}
						}
					}
				}	
				// Set even when no host qualifies, so callers can tell that an empty list means
				// none were found.
				props.put("activeHosts",activeHosts);
			}	
			ConfMonitorUtil.getInstance().printConfprops(props);
			return props;	
		}catch(Exception ee){
			ee.printStackTrace();		
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.zookeeper.error", new String[]{(String)props.get("hostname"),(String)props.get("port")}));
			AMLog.debug("CheckAuthentication : uanble to connect : hostname : "+ props.get("hostname")+" port "+props.get("port")+"Exception :"+ee.getMessage());
			return props;	
		}
	}

	// Returns true if a Zookeeper monitor with this host and port is already configured
	private boolean checkIfAlreadyExist(String hostname, String port) {
		ResultSet rs2 = null;
		String resTypeId = "";
		try {
			resTypeId = DBUtil.getBaseId("Zookeeper");	
			// A base id of "-1" means no Zookeeper type is registered, so the lookup is skipped
			// and false is returned.
			if (!resTypeId.equalsIgnoreCase("-1")) {
				String q2 ="select RESOURCEID, hostname, port from AM_ARGS_"+resTypeId;
				AMLog.debug("query 2 = "+q2);
				rs2 = AMConnectionPool.executeQueryStmt(q2);
				while(rs2.next()){
					String hname =rs2.getString(2);
					String p=rs2.getString(3);
					// Matching is exact and case-sensitive; a lookup error, such as a null
					// hostname column, is caught and the host counts as new.
					if(hname.equals(hostname) && p.equals(port)){
						return true;
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			AMLog.debug("Error in checkIfAlreadyExist Method: hostname : "+ hostname+" port "+port+"Exception :"+ee.getMessage());
		} finally{
			try{
				// Runs on the early true return as well, so the statement is released on every
				// path.
				AMConnectionPool.closeStatement(rs2);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
