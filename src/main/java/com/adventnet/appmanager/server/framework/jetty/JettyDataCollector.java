/*
 * Validates a Jetty server's JMX endpoint and runs data collection for it, both through a
 * JettyASDataCollector held in the dcInf field. CheckAuthentication writes "authentication" and
 * "error" keys into the caller's Properties and returns that same object, then closes the test
 * connection. callMain starts collection with the given properties and turns the returned map into
 * a result string through AgentUtil.
 */
package com.adventnet.appmanager.server.framework.jetty;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.jetty.datacollection.JettyASDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class JettyDataCollector implements CustomDCInf{
	/**
	 * Each method assigns a new instance here when it is called, so no collector state carries
	 * from one call to the next.
	 */
	JettyASDataCollector dcInf = null;

	/**
	 * The Properties argument is changed in place and returned. On failure the error is chosen by
	 * matching the exception message: a missing RMI stub gives the JNDI message, a LoginException
	 * the credentials message, and a PKIX certificate failure the import-certificate message with
	 * the help link. Anything else gives a generic unable-to-connect message built from HostName
	 * and Port.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		try {
			dcInf = new JettyASDataCollector();
			try {
				Integer.parseInt((String) props.get("Port"));
			} catch (NumberFormatException exc) {
				exc.printStackTrace();
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message",new String[]{(String) props.get("Port")}));
			}
			dcInf.getMBeanServerConnection(props);
			props.put("authentication", "passed");
		} catch (ConnectException exc) {
			exc.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
		} catch (Exception exc) {
			exc.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", exc.getMessage());
			if(exc.getMessage() != null && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")){
				props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message"));
			}else if(exc.getMessage() != null && exc.getMessage().indexOf("LoginException") != -1){
				props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
			}else if(exc.getMessage() != null && exc.getMessage().indexOf("PKIX path building failed") != -1) {
				props.put("error", FormatUtil.getString("am.webclient.discovery.host.importCertificate.text", new String[] {DBUtil.getHelpLink()}));
			}else{
				props.put("error",FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[] { (String) props.get("HostName"), (String) props.get("Port") }));
			}

		} finally {
			// Closes the JMX connection opened for the test whatever the outcome; any failure
			// while closing is ignored.
			try {
				if (dcInf.jmxcon != null) {
					try {
						dcInf.jmxcon.close();
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {
			}
		}
		return props;
	}

	@Override
	public String callMain(Properties props) {
		dcInf = new JettyASDataCollector();
		HashMap hm = dcInf.startDatacollection(props);
		String tableData = AgentUtil.getInstance().getResultString(hm);
		return tableData;
	}

}
