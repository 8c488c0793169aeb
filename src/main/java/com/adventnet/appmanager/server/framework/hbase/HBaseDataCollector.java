/*
 * Adapts an HBase JMX collector to the custom data-collection interface. CheckAuthentication opens
 * a trial MBean server connection and reports "authentication" and "error" entries in the props it
 * was given. callMain collects, renders the result map as a string, and then writes the reported
 * typeOfNode into the HBase monitor's argument table. To do that it first looks up the HBase type
 * id in AM_MONITOR_TYPES, then updates the row for this resource in AM_ARGS_<typeid>. Each call
 * replaces dcInf with a new collector.
 */
package com.adventnet.appmanager.server.framework.hbase;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.hbase.datacollection.HBaseEUMDataCollector;

import java.rmi.ConnectException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

public class HBaseDataCollector implements CustomDCInf {
	/**
	 * Collector from the most recent call; its jmxcon is closed after an authentication check.
	 */
	HBaseEUMDataCollector dcInf = null;
	
	@Override
	public Properties CheckAuthentication(Properties props){
		try {
			AMLog.debug("<=============== HBase checkAuth Props ==============>");
			ConfMonitorUtil.getInstance();
			ConfMonitorUtil.printConfprops(props);
			AMLog.debug("HBase : Checking authentication for host " + props.get("HostName") + " port " + props.get("Port"));
			int port=0;
			dcInf = new HBaseEUMDataCollector();
			try{
				// Parsing only validates the port; a value such as "abc" puts a port error naming
				// it into props.
				port=Integer.parseInt( (String)props.get("Port") );
			}catch (NumberFormatException e){
				e.printStackTrace();
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message",
						new String[]{(String)props.get("Port")}));
			}
			dcInf.getMBeanServerConnection(props);
			props.put("authentication", "passed");
		} catch (ConnectException e) {
			e.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", FormatUtil
					.getString("am.webclient.discovery.rmiservererror.message"));
		} catch (Exception e) {
			e.printStackTrace();
			props.put("authentication", "failed");
			// The HTML-encoded raw message is a fallback. Each branch below overwrites it: JNDI
			// path for a NameNotFoundException stub lookup, authentication for LoginException,
			// otherwise unable-to-connect with host and port.
			props.put("error", AMSecurityUtil.encodeHTML(e.getMessage()));
			if (e.getMessage() != null
					&& e.getMessage()
							.startsWith(
									"Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")) {
				AMLog.debug("HBase Datacollector : Failed Due to JNDI Path Error. Message = "
						+ e.getMessage());
				props.put("error", FormatUtil
						.getString("am.webclient.discovery.jndierror.message"));
			} else if (e.getMessage() != null
					&& e.getMessage().indexOf("LoginException") != -1) {
				AMLog.debug("HBase Datacollector : Failed Due to Login Exception. Message = "
						+ e.getMessage());
				props.put(
						"error",
						FormatUtil
								.getString("am.webclient.discovery.host.authentication.text"));
			} else {
				AMLog.debug("HBase Datacollector : Failed Due to HostName : Port Discovery Error. Message = "
						+ e.getMessage());
				props.put("error", FormatUtil
						.getString(
								"am.webclient.discovery.unabletoconnect.message",
								new String[] { (String) props.get("HostName"),
										(String) props.get("Port") }));
			}
		} finally {
			// Close errors are ignored so the props built above are still returned.
			try {
				if(dcInf.jmxcon != null) {
					try {
						dcInf.jmxcon.close();
					}
					catch (Exception e) {
					}
				}
			}
			catch (Exception e) {
			}
		}
		// Returns the same Properties instance it was given, now holding the result entries.
		return props;
	}
	
	@Override
	public String callMain(Properties props) {
		StringBuffer hbaseData = new StringBuffer();
		String resourceID = (String)props.get("resourceid");
		// Without a resource id the error block uses fixed English text and no collection runs.
		if(resourceID == null || resourceID.length() == 0) {
			hbaseData.append("script_availability=0\n");
			hbaseData.append("script_message=Resource ID is not available\n");
			hbaseData.append("custom_dc_error_message=Resource ID is not available\n");
			hbaseData.append("custom_dc_error_code=error\n");
			return hbaseData.toString();
		}
		dcInf = new HBaseEUMDataCollector();
		HashMap hm=dcInf.startDatacollection(props);
		String tableData = AgentUtil.getInstance().getResultString(hm);
		ResultSet rs = null;
		// The update is skipped only when typeOfNode equals the empty string. If the key is
		// absent, get returns null, which is not "", and String.valueOf then turns it into the
		// text "null".
		if (!("").equals(hm.get("typeOfNode"))) {
			try {
				// The type id chooses the table, e.g. TYPEID 5 makes the statement update
				// AM_ARGS_5.
				rs = AMConnectionPool.executeQueryStmt("select TYPEID from AM_MONITOR_TYPES where TYPENAME='HBase'");
				if (rs.next()) {
					int typeID = rs.getInt("TYPEID");
					// node type comes from the monitored server, so quotes are escaped
					String typeOfNode = String.valueOf(hm.get("typeOfNode")).replace("'", "''");
					// A node type such as a'b is written as 'a''b'. Integer.parseInt keeps the
					// RESOURCEID condition numeric.
					AMConnectionPool.executeUpdateStmt("update AM_ARGS_" + typeID + " set "
							+ DBQueryUtil.escapeDBColumn("typeOfNode") + "=" + "'" + typeOfNode + "'"
							+ " where RESOURCEID=" + Integer.parseInt(resourceID));
				}
			} catch (SQLException e) {
				// SQL failures are only printed, and the already built tableData is still
				// returned.
				e.printStackTrace();
			} finally {
				// Runs whether or not a type row was found, so the result set is closed on every
				// path.
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return tableData;
	}
	
	/**
	 * Sample properties carry no resourceid, so callMain returns the resource-id error block.
	 */
	public static void main(String[] args) {
		HBaseDataCollector hbasedc = new HBaseDataCollector();
		Properties props = new Properties();
		props.put("HostName","hbase-host.example");
		props.put("Port","10101");
		props.put("JNDIPath","/jmxrmi");
		props.put("UserName", "");
		props.put("Password", "");
		hbasedc.callMain(props);
	}
}
