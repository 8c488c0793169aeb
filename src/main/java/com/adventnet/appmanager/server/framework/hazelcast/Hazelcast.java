/*
 * Wraps a Hazelcast JMX collector behind the custom data-collection interface. CheckAuthentication
 * tries an MBean server connection with the given host, port and credential properties, and writes
 * the outcome as "authentication" and "error" entries into the Properties it was passed. callMain
 * runs one collection pass and renders the collector's result map as a string. Each call replaces
 * the shared dcInf field with a new collector, so the field always holds the one made last.
 */
package com.adventnet.appmanager.server.framework.hazelcast;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.Hazelcast.datacollection.HazelcastEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class Hazelcast implements CustomDCInf {
	/**
	 * Collector from the most recent call; CheckAuthentication's finally block closes its jmxcon
	 * connection.
	 */
	HazelcastEUMDataCollector dcInf = null;
	
	@Override
	public Properties CheckAuthentication(Properties props){
		try {
			dcInf = new HazelcastEUMDataCollector();
			int port=0;
			try{
				// The port arrives as a String and is only parsed here; a non-numeric value such
				// as "abc" puts a port error naming "abc" into props.
				port=Integer.parseInt( (String)props.get("Port") );
			}catch (NumberFormatException e){
				e.printStackTrace();
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message",
						new String[]{(String)props.get("Port")}));
			}
			// Any failure to connect goes to the outer catch; only a normal return reaches the
			// "passed" entry below.
			dcInf.getMBeanServerConnection(props);
			props.put("authentication", "passed");
			return props;
		}catch (Exception e){
			e.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", e.getMessage());
			// The raw message stored just above is replaced by one of three messages. A failed RMI
			// stub lookup with NameNotFoundException gives the JNDI path message, any message
			// containing LoginException gives the authentication message, and everything else
			// gives the unable-to-connect message with host and port. The null checks keep
			// message-less exceptions on the last branch.
			if (e.getMessage() != null && e.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")) {
				AMLog.debug("Hazelcast Datacollector : Failed Due to JNDI Path Error. Message = " + e.getMessage());
				props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message"));
			} else if (e.getMessage() != null && e.getMessage().indexOf("LoginException") != -1) {
				AMLog.debug("Hazelcast Datacollector : Failed Due to Login Exception. Message = " + e.getMessage());
				props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
			} else {
				AMLog.debug("Hazelcast Datacollector : Failed Due to HostName : Port Discovery Error. Message = " + e.getMessage());
				props.put("error", FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", 
					new String[]{(String)props.get("HostName"), (String)props.get("Port")}));
			}
			return props;
		} finally {
			try {
				// Errors while closing are swallowed so they cannot replace the props already
				// returned.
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
	}
	
	@Override
	public String callMain(Properties props) {
		StringBuffer HazelcastData = new StringBuffer();
		String resourceID = (String)props.get("resourceid");
		// Stores what DBUtil returns for this resource and code "80841" as HostList, and copies
		// HostName to "temp", before the collector reads props.
		props.put("HostList", DBUtil.getConfigurationDetails(resourceID,"80841"));
		props.put("temp", props.get("HostName"));
		// With no resource id, returns an unavailable block of key=value lines, each ending in a
		// newline, and starts no collection.
		if(resourceID == null || resourceID.length() == 0) {
			HazelcastData.append("script_availability=0\n");
			HazelcastData.append("script_message=" + FormatUtil.getString("am.hazelcast.script_message.resourceid") + "\n");
			HazelcastData.append("custom_dc_error_message="+FormatUtil.getString("am.hazelcast.script_message.resourceid")+"\n");
			HazelcastData.append("custom_dc_error_code").append("=").append("error").append("\n");
			return HazelcastData.toString();
		}
		dcInf = new HazelcastEUMDataCollector();
		HashMap hm=dcInf.hazelcastStartDatacollection(props);
		String tableData = AgentUtil.getInstance().getResultString(hm);
		return tableData;
	}
	
	/**
	 * Builds sample connection properties without a resourceid, so callMain returns the
	 * resource-id error block.
	 */
	public static void main(String[] args) {
		Hazelcast cdc = new Hazelcast();
		Properties props = new Properties();
		props.put("HostName","hazelcast-host.example");
		props.put("Port","1001");
		props.put("PortAdd","8976,1095,1098");
		props.put("JNDIPath","/jmxrmi");
		props.put("UserName", "");
		props.put("Password", "");
		cdc.callMain(props);
		
	}
}
