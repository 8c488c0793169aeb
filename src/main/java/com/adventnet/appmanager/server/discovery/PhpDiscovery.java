/*
 * Checks whether a PHP page answers on a host and port by fetching the configured PHP path over
 * HTTP or HTTPS on a worker thread, within a timeout given in seconds. checkResourceType copies
 * the target, port, path and SSL flag from the DiscoveryInfo into instance fields. The inner
 * DiscoveryThread reads those fields and writes back its result flag and, on some failures,
 * error_message. A check passes only when the response code is 200 and the first line of the body,
 * trimmed, is exactly "Discovering php". On failure the message is copied into the DiscoveryInfo
 * as the "error_message" user property.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Performs PHP discovery. The PHP path param is also required.
 *
 */ 
public class PhpDiscovery implements ResourceTypeIfc {
    	int portNo = -1;
    	int tout = -1;
	String target = "";
	String phpPath = "";
	 String sslenabled = "false";
	 String error_message = null;

	public boolean checkResourceType(DiscoveryInfo discInfo , int timeout) {
		AMLog.debug("Discovering the PHP against the host: "+discInfo.getTargetAddress());
		
		boolean discoveredOrNot = false;
		target = discInfo.getTargetAddress();
		portNo = discInfo.getPortNo();
		phpPath = discInfo.getUserProperty("phpPath");
		
		DiscoveryThread thread = new DiscoveryThread();
		if( discInfo.getUserProperty("sslenabled") != null && discInfo.getUserProperty("sslenabled").equals("true")){
			sslenabled = "true";
		}
        	ApplnLogManager.APPLNOUT.log(ApplnMonitorUtil.getString("Discovering in portnumber ")+portNo+" " +target, 1);
		// Converts seconds to milliseconds, e.g. a timeout of 5 gives 5000.
		tout = timeout * 1000;
		thread.setName("URLDiscovery-"+discInfo.getTargetAddress()+
		"-Time-"+System.currentTimeMillis());

		thread.start();
		long time = System.currentTimeMillis();
		try {
			// Waits at most timeout seconds plus one nanosecond; an interrupt or other exception
			// from join is ignored and the timeout checks below still run.
			thread.join(timeout * 1000,1);
		}
		catch(Exception e) {
		}
	
	
		// Treated as timed out if the worker is still running or the wait took longer than the
		// limit.
		if (thread.isAlive() || (System.currentTimeMillis()-time) > timeout*1000) {

		AMLog.debug("PHP Discovery Thread Timed Out!");
			try {
				if(thread.isAlive()) {
                    AMLog.debug("Thread is alive, so trying to close it.");
					// Interrupting only asks the worker to stop; it may keep running, which is why
					// liveness is checked again and logged below.
					thread.interrupt();
				}
				if(thread.isAlive()) {
                    AMLog.debug("Thread is still alive, so again INTERRUPTING");

					thread.interrupt();
				}
			}
			catch(Exception e) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("PHP Discovery Exception in thread closing for ")+discInfo.getTargetAddress()+":",e);
			}
				
		}
		if(thread.isAlive()) {
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("PHP Discovery QUITTING:")+discInfo.getTargetAddress(),null);
		}

		// The flag is read even after a timeout; it stays false unless the worker reached a
		// successful match.
		if (thread.result) {
			discoveredOrNot = true;
            AMLog.debug("Sucessfully discovered php on "+discInfo.getTargetAddress()+" in port "+portNo);
            discInfo.setPortNo(portNo);
		}
		if(!discoveredOrNot){
			// error_message may still be null here when the worker failed without a mapped error,
			// such as a connection exception.
			discInfo.setUserProperty("error_message", error_message);
		}
		thread = null;

		return discoveredOrNot;
	}
	
	class DiscoveryThread extends Thread {
        boolean result = false;

		public void run() {
			String responseCode = "Discovering php";

			// An address containing a colon is taken as an IPv6 literal and bracketed for use in a
			// URL, e.g. "fe80::1" becomes "[fe80::1]".
			String host = ( target.indexOf(":")!= -1 ) ? ("[" + target + "]") : target;
            String fqdnHostName = host;
			try {
				Map<String, Object> responseMap = null;
				boolean isSSLEnabled = false;
	             
				if ("true".equalsIgnoreCase(sslenabled)) {
	                 isSSLEnabled = true;
	             }
                URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
                urlUtil.useHTTPClient5();
                urlUtil.setMonitorType("PHP");
                if(DBUtil.getGlobalConfigValueasBoolean("useproxy")){
                	try {
                		// The canonical name is resolved only when the global proxy setting is on,
                		// so the proxy rules can match either the name or the address; on failure
                		// the plain host is used.
                		fqdnHostName = InetAddress.getByName(host).getCanonicalHostName();
                	} catch (Exception e) {
                		AMLog.debug("PHP Discovery | Exception while resolving FQDN for "+ host+" | Exception="+e.getMessage());
                		e.printStackTrace();
                	}
                }
                // A proxy is used if either form of the host needs one.
                if(ProxyUtil.isProxyRequired(host) || ProxyUtil.isProxyRequired(fqdnHostName)) {
                    responseMap=urlUtil.getData(host, portNo, isSSLEnabled, null, null, phpPath, true, ProxyUtil.getProxyProps());
                }else {
                    responseMap=urlUtil.getData(host, portNo, isSSLEnabled, null, null, phpPath);
                }

                String htmlresponse=(String) responseMap.get("htmlresponse");
                // A missing response code counts as 0, which fails every branch below; a
                // non-numeric code throws and is caught as a failure.
                int respCode = Integer.parseInt((String)responseMap.getOrDefault("responsecode", "0"));
                if( respCode== 200 && htmlresponse!=null && !"".equals(htmlresponse) ) {
                    //Go in only for 200 response, for other responses mark it failed
                    StringTokenizer st = new StringTokenizer(htmlresponse, "\n");
                    // Only the first line is compared; a body of only newlines makes nextToken
                    // throw, which the catch turns into a failure.
                    String tempToken = st.nextToken();
                   
                    if( responseCode.equals(tempToken.trim()) ) {
                        result = true;
                    }else{
                    	result = false;
                        error_message = FormatUtil.getString("am.webclient.php.server.content.mismatch.error");
                    }
                }
               
                else if(respCode > 0 && Arrays.asList(new Integer[] {400, 403, 404, 500, 503}).contains(respCode)){
                	result = false;
                	// Builds a message key per code, e.g. 404 gives
                	// "am.webclient.php.server.errorcode.404".
                	error_message = FormatUtil.getString("am.webclient.php.server.errorcode."+respCode);
                }
                else{
                	// Other codes fail without setting a message.
                	result = false;
                }
            }   
            catch (Exception e) {
                AMLog.debug("PHP Discovery: Exception while connecting to "+host+" | Exception="+e.getMessage());
                result = false;
                e.printStackTrace();
            }
        	}
	}


	/**
	 * Command-line entry that takes address, port and timeout in seconds, runs a
	 * WebserverDiscovery check on a DiscoveryInfo built from them, and prints the boolean result.
	 */
	public static void main(String args[]) {
		if (args.length < 3) {
			System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
			return;
		}
		WebserverDiscovery udisc =  new WebserverDiscovery();
		DiscoveryInfo d = new DiscoveryInfo();
		d.setTargetAddress(args[0]);
		d.setPortNo(Integer.parseInt(args[1]));

		boolean result = udisc.checkResourceType(d, Integer.parseInt(args[2]));
		System.out.println("RESULT ="+result);
	}
}
