/*
 * Connects Kafka monitoring to the custom data-collector and discovery interfaces. callMain checks
 * for a resource ID and then runs a KafkaEUMDataCollector. CheckAuthentication tests a JMX
 * connection and records the outcome in the supplied Properties, and discover probes a port
 * through PortDataCollector. Results come back either as a key=value string from
 * AgentUtil.getResultString or as Properties built from the collector's map. The dcInf field holds
 * the latest collector, so the finally block of CheckAuthentication can close its connection.
 */
package com.adventnet.appmanager.server.framework.kafka;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.kafka.datacollection.KafkaEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class KafkaDataCollector implements CustomDCInf, DiscoveryInterface {
	KafkaEUMDataCollector dcInf = null;
	@Override
	public String callMain(Properties props) {
		StringBuffer KafkaData =new StringBuffer();
		String resourceID = (String)props.get("resourceid");
		// Stored as the string "true" or "false", depending on whether the TopicDetails component
		// is enabled for the Kafka type, so the collector can read it from the same properties.
		props.setProperty("isTopicDCEnabled", String.valueOf(DifferentialPollingUtil.isDCComponentEnabledForType("Kafka", "TopicDetails")));
	    
		// A null or empty resourceid returns a four-line key=value error block at once, with
		// availability 0, a message, an error message and an error code, and Kafka is never
		// contacted.
		if (resourceID == null || resourceID.length() == 0) {
			AMLog.debug("Kafka Datacollector : " + "Error in Resource ID. Resource ID=" + resourceID);
			KafkaData.append("script_availability=0\n");
			KafkaData.append("script_message=Resource ID is not available\n");
			KafkaData.append("custom_dc_error_message=Resource ID is not available\n");
			KafkaData.append("custom_dc_error_code=error\n");
			return KafkaData.toString();
		}else{
			dcInf = new KafkaEUMDataCollector();
			HashMap hm = dcInf.startDatacollection(props);
			String tableData = AgentUtil.getInstance().getResultString(hm);
			return tableData;
		}
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		try {
			dcInf = new KafkaEUMDataCollector();
			try {
				Integer.parseInt((String) props.get("Port"));
			} catch (NumberFormatException exc) {
				exc.printStackTrace();
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message",new String[]{(String) props.get("Port")}));
				AMLog.debug("Kafka Datacollector :  Number Format Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
			}
			// Missing credentials are filled in as empty strings, so the connection call always
			// finds UserName and Password keys.
			if(!props.containsKey("UserName")){
				props.put("UserName", "");
			}
			if(!props.containsKey("Password")){
				props.put("Password", "");
			}
			// Reaching the next line means the connection call did not throw, and authentication
			// is recorded as passed.
			dcInf.getMBeanServerConnection(props);
			props.put("authentication", "passed");
		} catch (ConnectException exc) {
			exc.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
			AMLog.debug("Kafka Datacollector :  RMI Connection Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
		} catch (Exception exc) {
			exc.printStackTrace();
			props.put("authentication", "failed");
			// Messages are matched in order: a missing RMI stub maps to the JNDI error, a
			// LoginException to the authentication error, and everything else to the generic
			// unable-to-connect text built from HostName and Port.
			if(exc.getMessage() != null && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")){
				AMLog.debug("Kafka Datacollector :  JNDI Error. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
				props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message"));
			}else if(exc.getMessage() != null && exc.getMessage().indexOf("LoginException") != -1){
				AMLog.debug("Kafka Datacollector :  Login Failure Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
				props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
			}else{
				AMLog.debug("Kafka Datacollector : Unable to Connect Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
				props.put("error",FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[] { (String) props.get("HostName"), (String) props.get("Port") }));
			}

		} finally {
			// Errors while closing are only logged, and the outer catch swallows any failure in
			// reaching jmxcon itself.
			try {
				if (dcInf.jmxcon != null) {
					try {
						dcInf.jmxcon.close();
					} catch (Exception ex) {
						AMLog.debug("Kafka Datacollector : Error While closing connection. Message="+ex.getMessage());
					}
				}
			} catch (Exception ex) {
			}
		}
		return props;
	}

	/**
	 * Probes the configured host and port with PortDataCollector and converts its result map to
	 * Properties, with no Kafka-specific checks.
	 */
	@Override
	public Properties discover(Properties config) {
		PortDataCollector dc=new PortDataCollector();
		HashMap discoveryResult = dc.discover(config);
		AgentUtil eumHandler = AgentUtil.getInstance();
		Properties toreturn=eumHandler.getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
	}

}
