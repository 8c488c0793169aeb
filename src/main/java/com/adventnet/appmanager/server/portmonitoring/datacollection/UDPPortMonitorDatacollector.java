/*
 * Bridges UDP port monitoring to the custom collection interface. callMain passes the arguments to
 * UDPPortDataCollector and formats the response, filling a placeholder message with any failed
 * string. CheckAuthentication first requires a timeout from 1 to 45, then runs the collector's
 * discover and writes its authentication and error results back into the same Properties it
 * returns.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.port.datacollection.UDPPortDataCollector;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class UDPPortMonitorDatacollector implements CustomDCInf{

	@Override
	public String callMain(Properties args) {
		String result = null;
		Hashtable config = new Hashtable();
		config.putAll(args);
		// Exceptions from collection are not caught here and reach the caller.
		HashMap response = new UDPPortDataCollector().startDatacollection(config);
		result = AgentUtil.getInstance().getResultString(response);
		// A non-empty failedString replaces each occurrence of the message key in the result with
		// the localized text built from it.
		String availabilityFailedString = (response.get("failedString") != null) ? ""+response.get("failedString") : "";
		if(!"".equals(availabilityFailedString)){
			result = result.replaceAll("am.webclient.urlmonitor.proxymessage", FormatUtil.getString("am.webclient.urlmonitor.proxymessage", new String[] {availabilityFailedString}));
		}
		return result;
	}

	@Override
	public Properties CheckAuthentication(Properties args) {
		boolean isValidTimeout = false;
		try {
			int timeout = Integer.parseInt(args.getProperty("timeout"));
			// Accepts 1 through 45: "45" passes, "46" and "0" fail. A missing or non-numeric
			// property makes parseInt throw, which also counts as invalid.
			isValidTimeout = timeout>0 && timeout<46;
		} catch (Exception e) {
			isValidTimeout = false;
		}
		if (!isValidTimeout) {
			args.put("authentication", "failed");
			args.put("error",
					FormatUtil.getString("am.webclient.udp.timeout.error"));
			// The caller's Properties object is changed in place and returned, here without
			// contacting the host.
			return args;
		}
		Hashtable config = new Hashtable();
		config.putAll(args);
		try {
			HashMap response = new UDPPortDataCollector().discover(config);
			// A missing authentication value becomes the text "null" through string concatenation.
			args.setProperty("authentication", "" + response.get("authentication"));
			// This one error code is swapped for its UDP-specific key; any other script_message is
			// copied as text.
			if ("eum.dc.errorcode.5101".equals(response.get("script_message"))) {
				args.setProperty("error", "eum.dc.udp.errorcode.5101");
			} else {
				args.setProperty("error", ""+response.get("script_message"));
			}
		} catch (Exception e) {
			AMLog.debug("UDPPortMonitorDatacollector :: CheckAuthentication() :: Error in Data collection for Host=" + args.getProperty("host") + ", Port=" +
					args.getProperty("port"));
			args.setProperty("authentication", "failed");
			// Any failure in discovery is reported as the service being unavailable on the given
			// port.
			args.setProperty("error",FormatUtil.getString("am.webclient.udp.service.unavailable", new String[] {args.getProperty("port")}));
		}
		return args;
	}
	
}
