/*
 * Serves one monitor type to the host framework: discovery, per-poll data collection and
 * credential checking each pass the given Properties to a collector class and adapt what it
 * returns. Collection first validates the resource ID and port. It then reads the cluster's child
 * node addresses from the database and adds them to the same Properties before delegating, so the
 * collector gets both the caller's settings and the node list. Results come back either as
 * newline-separated key=value text or as Properties carrying an error key.
 */
package com.adventnet.appmanager.server.framework.couchbase;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.couchbase.datacollection.CouchbaseEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class CouchbaseDataCollector implements CustomDCInf, DiscoveryInterface {

	@Override
	public Properties discover(Properties config) {
		PortDataCollector connector = new PortDataCollector();
		// AgentUtil turns the port collector's raw map into the Properties shape the discovery
		// caller expects.
		HashMap discoveryResult = connector.discover(config);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
	}

	@Override
	public String callMain(Properties props) {
		StringBuffer couchData = new StringBuffer();
		String resourceID = (String) props.get("resourceid");
		// A missing or empty resource ID returns an error block with script_availability=0 before
		// any port parsing or query.
		if (resourceID == null || resourceID.length() == 0) {
			couchData.append("script_availability=0\n");
			couchData.append("script_message=Resource ID is not available\n");
			couchData.append("custom_dc_error_message=Resource ID is not available\n");
			couchData.append("custom_dc_error_code=error\n");
			return couchData.toString();
		} else {
			int port = 0;
			try {
				// Integer.valueOf throws NumberFormatException for a null or non-numeric value, so
				// an absent port also reaches the catch block, which reports script_availability=1
				// with the error text.
				port = Integer.valueOf((String) props.get("port"));
			} catch (NumberFormatException num) {
				num.printStackTrace();
				AMLog.debug( "Couchbase : Invalid port :" + props.get("port"));
				String errmsg="Port number is wrong";
				couchData.append("script_availability=1\n");
				couchData.append("script_message=" + errmsg + "\n");
				couchData.append("custom_dc_error_message=" + errmsg + "\n");
				couchData.append("custom_dc_error_code=error\n");
				return couchData.toString();
			}
			ResultSet rs = null;
			ArrayList<String> nodeUrls = new ArrayList<String>();
			try {
				// Selects each child of this resource that has a latest value for the attribute
				// filtered below, returning its display name, that value and its resource name;
				// the parent ID passes through AMSecurityUtil.parseLong before being joined into
				// the SQL text.
				rs = AMConnectionPool
						.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME,AM_CONFIGURATION_INFO.CONFVALUE,"
								+ "AM_ManagedObject.RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER, "
								+ "AM_CONFIGURATION_INFO "
								+ "where  AM_PARENTCHILDMAPPER.CHILDID=AM_CONFIGURATION_INFO.RESOURCEID"
								+ " and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
								+ "and AM_CONFIGURATION_INFO.ATTRIBUTEID=62542"
								+ " and AM_CONFIGURATION_INFO.LATEST=1 "
								+ "and AM_PARENTCHILDMAPPER.PARENTID="
								+ AMSecurityUtil.parseLong(resourceID));
				while (rs.next()) {
					String displayname = rs.getString("DISPLAYNAME");
					String nodePort = rs.getString("CONFVALUE");
					String resourcename = rs.getString("RESOURCENAME");
					// Rows whose value is "-" are skipped, so a child named node1 with value 1234
					// becomes "node1:1234", while a child with "-" adds nothing.
					if (!"-".equals(nodePort.trim())) {
						nodeUrls.add(displayname + ":" + nodePort);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// The statement behind the result set is closed whether or not the loop finished.
				if (rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			}
			// nodeDetails is put into the caller's Properties only when at least one address was
			// found, so with no nodes the key is absent rather than holding an empty list.
			if (nodeUrls.size() > 0) {
				props.put("nodeDetails", nodeUrls);
				AMLog.info("The node Details for " + resourceID + " is " + nodeUrls);
			} else {
				AMLog.info("There are no node details for " + resourceID);
			}
			CouchbaseEUMDataCollector couchDC = new CouchbaseEUMDataCollector();
			HashMap hm = couchDC.startDatacollection(props);
			String tableData = AgentUtil.getInstance().getResultString(hm);
			return tableData;

		 }
		}

	@Override
	public Properties CheckAuthentication(Properties props) {
		try {
			CouchbaseEUMDataCollector couchDC = new CouchbaseEUMDataCollector();
			// HostName takes precedence over host; the chosen value is copied into the hostname
			// key before the collector runs, and the original keys stay in place.
			if (props.containsKey("HostName")) {
				props.setProperty("hostname",props.getProperty("HostName"));
			} else if (props.containsKey("host")) {
				props.setProperty("hostname",props.getProperty("host"));
			}
			// props is replaced by the Properties the collector returns, so the error handling and
			// the return value both use that object.
			props = couchDC.CheckAuthentication(props);
			if (props.containsKey("error")&& props.getProperty("error")!= null) {
				String errormessage = props.getProperty("errormessage");
				// The error value is used as a FormatUtil pattern, with the HTML-encoded
				// errormessage as its single argument.
				props.setProperty("error", FormatUtil.getString(props.getProperty("error"), new String[] { AMSecurityUtil.encodeHTML(errormessage)}));
			}
			AMLog.debug("Authentication successful for Couchbase " + props);
		
		} catch (Exception exp) {
			// On any exception the error key holds the HTML-encoded exception message, and the
			// Properties are returned normally instead of the exception being rethrown.
			props.setProperty("error", AMSecurityUtil.encodeHTML(exp.getMessage()));
			AMLog.debug("Authentication failed for couchbase " + props);
			exp.printStackTrace();
		}
		return props;
	}

}
