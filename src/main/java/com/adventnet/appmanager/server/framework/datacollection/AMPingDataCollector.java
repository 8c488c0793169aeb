/*
 * Pings a host and turns the outcome into monitor data or a discovery verdict. callMain copies the
 * properties and lets AgentUtil format the keys. It then collects through nativePingData or
 * through the bundled PingDataCollector, chosen by a PingTestConstants flag, and lets AgentUtil
 * render the result string. discover and CheckAuthentication check the Timeout value and the
 * host's resolvability before a single ping. They write "authentication" and "error" into the
 * Properties passed in and return that same object.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.ping.datacollection.PingDataCollector;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class AMPingDataCollector implements CustomDCInf, DiscoveryInterface
{

	@Override
	public String callMain(Properties props) {
		
		String result = "";
		try{
			
			Hashtable config = new Hashtable();
			config.putAll(props);
			if(config.containsKey("resourceid"))
			{
				// Copies the resource id as a string under "mid" before the keys are formatted.
				config.put("mid",""+config.get("resourceid"));
			}
			config = AgentUtil.getInstance().getFormattedKeys(config);
			
			HashMap res = null;
			if(PingTestConstants.NATIVEPING_TESTS_ENABLED){
				res = nativePingData(config);				
			}else{
				// Only the bundled collector is given the packet count to send.
				config.put("pc", AppManagerUtil.pingPackToSend);				
				DataCollectorInterface dcinf = new PingDataCollector ();
				res = dcinf.startDatacollection(config);
			}
			// Any exception leaves the result as the empty string.
			result = AgentUtil.getInstance().getResultString(res);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Properties discover(Properties config) {
		Properties toreturn=  CheckAuthentication(config);
		return toreturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		try {

			// An absent or blank Timeout is skipped and zero is accepted; "abc" or "-5" fails with
			// the timeout message.
			if (props.getProperty("Timeout") != null
					&& !props.getProperty("Timeout").trim().equals("")) {
				boolean isValidTimeout = true;
				try {
					int timeOut = Integer.parseInt(props
							.getProperty("Timeout"));
					if (timeOut < 0) {
						isValidTimeout = false;
					}
				} catch (Exception ex) {
					isValidTimeout = false;
				}
				if (!isValidTimeout) {
					props.put("authentication", "failed");
					props.put("error", FormatUtil
							.getString("am.webclient.hostdiscovery.alert.conftimeout"));
					return props;
				}
			}

			// An absent HostName becomes the text "null", which fails to resolve and ends in the
			// invalid-host branch.
			String hostIp = "" + props.getProperty("HostName");
			// Resolving the host name fails for unknown hosts
			InetAddress.getByName(hostIp).getHostName();
			Properties result = AppManagerPing.ping(hostIp);
			String setFlag = result.getProperty("result");
			// A reply without a "result" property throws NullPointerException, which the catch
			// reports as an invalid host.
			if (setFlag.equals("true")) {
				props.put("authentication", "passed");
			} else {
				props.put("authentication", "failed");
				props.put("error", FormatUtil
						.getString("am.webclient.web.hostdiscovery.invalidhost"));
			}
		} catch (Exception ex) {
			props.put("authentication", "failed");
			props.put("error", FormatUtil
					.getString("am.webclient.web.hostdiscovery.invalidhost"));
		}
		return props;
	}
	public HashMap nativePingData(Hashtable prop) {

		String hostname = "";
		String timeout = "0";
		
		if(prop.containsKey("HostName")){
			hostname = ""+prop.get("HostName");
		}
		if(prop.containsKey("Timeout")){
			timeout = ""+prop.get("Timeout");	 	
		} 
		// The defaults describe one packet sent, none received and 100% loss, and they stand
		// unless the ping succeeds with a response time.
		String pac_sent		 = "1";
		String pac_recvd     = "0";
		String pacloss	     = "100";
		String rtt  		 = "0"; 
		String errmsg 		 = "Exception while parsing the Ping Output";
		String script_availability = "1";
		HashMap<String,String> values = new HashMap<String, String>();

		Properties result = new Properties();
		result = AppManagerPing.ping(hostname,0);
		AMLog.debug("the result in nativeping:"+result);
		

		// A missing "result" property throws NullPointerException out of this method; in callMain
		// that leaves an empty result.
		if(result.getProperty("result").equals("true")){
			try
			{
				// For example, a responseTime of "12 " gives rtt_avearage "12", one packet
				// received, loss "0" and script_availability "0".
				if(result.getProperty("responseTime") != null) {
					pac_recvd     = "1";
					pacloss	      = "0";
					rtt			  = result.getProperty("responseTime");
					script_availability = "0";
					errmsg = "";
				}
				else {
					script_availability = "1";
					AMLog.debug("Unable to get the output using nativePing due to AccessDeniedException");
					errmsg = "Unable to get the Ping output in required format";
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		else {
			try {
				// A resolvable host that does not answer is reported as down
				InetAddress.getByName(hostname).getHostName();
				errmsg = FormatUtil.getString("am.webclient.hostdiscovery.systemdown");
			} catch (Exception e) {
				errmsg = FormatUtil.getString("am.webclient.web.hostdiscovery.invalidhost");
			}

		}

		// Both message keys get the same text, which is empty on success.
		values.put("rtt_avearage", rtt.trim()); 
		values.put("pack_send",pac_sent);
		values.put("pack_received",""+pac_recvd);
		values.put("pack_loss",""+pacloss);
		values.put("errormsg",errmsg);
		values.put("script_message",errmsg);
		values.put("script_availability",script_availability);

		return values;
	}

}
