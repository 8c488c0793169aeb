/*
 * Connects Cassandra monitoring to the agent's custom data-collection and discovery hooks, and
 * hands the protocol work to CassandraEUMDataCollector and a port collector. Discovery turns the
 * port collector's map into Properties. Collection checks the resource id and port, then formats
 * the collector's result map as the framework's result string. Authentication checking probes the
 * configured host and can expand to the other live cluster nodes. It skips hosts already stored as
 * Cassandra resources before testing each one, and mutates and returns the Properties it receives.
 */
package com.adventnet.appmanager.server.framework.cassandra;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.cassandra.datacollection.CassandraEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class CassandraDataCollector implements CustomDCInf, DiscoveryInterface{

	/**
	 * Port discovery is reused as is; AgentUtil reshapes its HashMap into the Properties form the
	 * discovery framework expects.
	 */
	@Override
	public Properties discover ( Properties props ) {
		HashMap discoveryResult = (new PortDataCollector()).discover(props);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
	}

	/**
	 * Returns newline-separated key=value lines. A missing or empty resourceid yields availability
	 * 0 and an unparsable port yields availability 1, each with error_code=error. Only when both
	 * checks pass is the Cassandra collector run with the full props.
	 */
	@Override
	public String callMain(Properties props) {
		AMLog.debug("<=============== Cassandra callMain Props ==============>");
		ConfMonitorUtil.getInstance().printConfprops(props);
		AMLog.debug("<=============== Cassandra callMain Props ==============>");
		StringBuffer cassandraData = new StringBuffer();
		String resourceID = (String)props.get("resourceid");
		if ( resourceID == null || resourceID.length() == 0 ) {
			cassandraData.append("script_availability=0\n");
			cassandraData.append("script_message=Resource ID is not available\n");
			cassandraData.append("custom_dc_error_message=Resource ID is not available\n");
			cassandraData.append("custom_dc_error_code=error\n");
			return cassandraData.toString();
		}
        int port = 0;
		try {
			// A missing port also lands in the catch, since Integer.parseInt throws
			// NumberFormatException for null as well as for text such as "abc".
			port = Integer.parseInt((String)props.get("port"));
		}
		catch (NumberFormatException ex){
			AMLog.debug("Cassandra : Invalid port :" + props.get("port"));
			ex.printStackTrace();
			String errmsg = "Port number is wrong";
			cassandraData.append("script_availability=1\n");
			cassandraData.append("script_message=" + errmsg + "\n");
			cassandraData.append("custom_dc_error_message=" + errmsg +  "\n");
			cassandraData.append("custom_dc_error_code=error\n");
			return cassandraData.toString();
		}

		CassandraEUMDataCollector cdc = new CassandraEUMDataCollector();
		HashMap hm = cdc.startDatacollection( props );

		String xmlData = (String) hm.get("xmlResponse");
		String tableData = AgentUtil.getInstance().getResultString( hm );
    	return tableData;
	}

	/**
	 * Adds the collector's discovery output to props and, on success, an activeHosts list. On any
	 * failure it sets authentication=failed plus a localized error and returns early.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		AMLog.debug("<=============== Cassandra checkAuth Props ==============>");
    	ConfMonitorUtil.getInstance().printConfprops(props);
		AMLog.debug("<=============== Cassandra checkAuth Props ==============>");
    	AMLog.debug("Cassandra : Checking authentication for host "+props.get("hostname")+" port "+props.get("port"));
    	int port = 0;
		try {
			port = Integer.parseInt((String)props.get("port"));
		}
		catch (NumberFormatException ex){
			AMLog.debug("Cassandra : Invalid port :" + props.get("port"));
			ex.printStackTrace();
			props.put("authentication","failed");
			props.put("error",FormatUtil.getString("am.webclient.discovery.porterror.message",new String[]{(String)props.get("port")}));
			return props;
		}

        String host = (String)props.get("hostname");
        String thisNode = null;
        try {
			// The configured host's resolved address is kept so it can be dropped from the
			// live-node list below. If resolution fails, thisNode stays null and nothing is
			// removed.
			thisNode = InetAddress.getByName(host).getHostAddress();
			AMLog.debug("host = " + host + "  thisnode = " + thisNode);
        } catch (Exception ex) {
			ex.printStackTrace();
        }

    	try {
			CassandraEUMDataCollector cdc = new CassandraEUMDataCollector();
			HashMap returnedValues =	cdc.discover(props);
			// putAll lets the collector's values, such as authentication and LiveNodes, overwrite
			// input keys with the same name.
			props.putAll(returnedValues);
			if(props.get("authentication") != null && props.get("authentication").equals("failed")){
				props.put("error",FormatUtil.getString("am.webclient.discovery.cassandra.error",new String[]{(String)props.get("hostname"),(String)props.get("port")}));
				return props;
			}else{
				boolean status;
				if (props.get("discoverclusternodes") != null && props.getProperty("discoverclusternodes").equals ("Yes")) {
					AMLog.debug ("inside discover clusternodes");
					List liveNodes = (List)props.get ("LiveNodes");
					if (liveNodes != null) {
						// LiveNodes is copied before the removal, so the collector's own list is
						// left unchanged. For example, live nodes [A, B] with the host resolving
						// to A give hosts [B].
						ArrayList nodes = new ArrayList (liveNodes);
						if (thisNode != null)
							nodes.remove (thisNode);
						AMLog.debug ("cluster nodes = " + nodes);
						props.put("hosts", nodes);
					}
				}

    			// hosts comes either from the cluster expansion above or from the caller. It must
    			// be an ArrayList of host strings, otherwise the cast throws and the outer catch
    			// reports failure.
    			if(props.get("hosts") != null ){
					ArrayList activeHosts = new ArrayList();
    				ArrayList hosts = (ArrayList)props.get("hosts");
    				if(!hosts.isEmpty()){
    					Iterator itt = hosts.iterator();
    					while ( itt.hasNext() ) {
    						String hh = (String)itt.next();
							String pp = (String)props.get("port");
							// Hosts already monitored on the same port get no connection attempt.
							// The contains check keeps activeHosts free of duplicates when hosts
							// repeats a name.
							boolean isExists = checkIfAlreadyExist(hh, pp);
							if (!isExists) {
								status = cdc.checkConnection(hh,pp,props);
								if(status){
									if(!activeHosts.contains(hh)){
	    								activeHosts.add(hh);
	    							}
								}
							}
						}
					}
					AMLog.debug("activeHosts = " + activeHosts);

			        AMLog.debug("<=============== Cassandra checkAuth original Props ==============>");
			    	ConfMonitorUtil.getInstance().printConfprops(props);
					AMLog.debug("<=============== Cassandra checkAuth original Props ==============>");

					props.put("activeHosts",activeHosts);

			        AMLog.debug("<=============== Cassandra checkAuth modified Props ==============>");
			    	ConfMonitorUtil.getInstance().printConfprops(props);
					AMLog.debug("<=============== Cassandra checkAuth modified Props ==============>");
				}
			}
    	} catch (Exception ee) {
			ee.printStackTrace();
			props.put("authentication","failed");
			props.put("error",FormatUtil.getString("am.webclient.discovery.cassandra.error",new String[]{(String)props.get("hostname"),(String)props.get("port")}));
			return props;
        }

        AMLog.debug("<=============== Cassandra checkAuth returns Props ==============>");
    	ConfMonitorUtil.getInstance().printConfprops(props);
		AMLog.debug("<=============== Cassandra checkAuth returns Props ==============>");

	    return props;
	}

	/**
	 * Returns true when a stored Cassandra resource has exactly this hostname and port string. It
	 * first looks up the Cassandra resource type id, then scans the argument table named from that
	 * id (id 42 gives AM_ARGS_42). A missing type row or any query error yields false.
	 */
	private boolean checkIfAlreadyExist(String hostname, String port) {

		String q1 = "select RESOURCETYPEID from AM_ManagedResourceType "+
		" where RESOURCETYPE='Cassandra'";
		int resTypeId = -1;
		AMConnectionPool.getInstance();
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(q1);
			if (rs1.next ()) {
				resTypeId = rs1.getInt(1);
			}
			if (resTypeId != -1) {
				String q2 = "select RESOURCEID, hostname, port from AM_ARGS_"+resTypeId;
				AMLog.debug("query 2 = " + q2);
				rs2 = AMConnectionPool.executeQueryStmt(q2);
				while (rs2.next()) {
					String hname = rs2.getString(2);
					String p = rs2.getString(3);
					if (hname.equals(hostname) && p.equals(port)) {
						// Returning from inside try still runs the finally block, so both result
						// sets are closed.
						return true;
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace ();
		} finally {
			try {
				if(rs1 != null) {
					rs1.close();
				}
				if(rs2 != null) {
					rs2.close();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Runs callMain once against sample properties and logs the result string.
	 */
	public static void main ( String[] args) throws Exception {
		CassandraDataCollector m = new CassandraDataCollector();
		Properties p = new Properties ();

		p.setProperty ("hostname","cassandra-node.example");
		p.setProperty ("port","7199");
		p.setProperty ("resourceid","1000032");

		AMLog.debug("-------------------------------------------------");
		
		AMLog.debug(m.callMain(p));
	}

}
