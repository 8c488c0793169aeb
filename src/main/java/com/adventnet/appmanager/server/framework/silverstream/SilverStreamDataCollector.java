/*
 * Polls a SilverStream server's /SilverStream/Statistics page over HTTP and turns it into
 * newline-separated key=value metrics. callMain first calls CheckAuthentication, which makes the
 * request, records response time and availability, and on a 200 reply keeps the response body in
 * an instance field. callMain then either writes error keys and returns, or writes status keys and
 * lets appendDCDetails read that stream line by line, pulling scalar values with
 * getScalarAttributeValue and table cells with a regex, before the stream is closed. discover only
 * delegates to a port check.
 */
package com.adventnet.appmanager.server.framework.silverstream;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SilverStreamDataCollector implements CustomDCInf, DiscoveryInterface {	
	/**
	 * Parsed from the resourceid property at the start of callMain; used only in log messages.
	 */
	private Long resourceId;
	/**
	 * Set by CheckAuthentication from the HostName property, then reused for logging in every
	 * later step.
	 */
	private String hostName;
	/**
	 * Output buffer, recreated on each callMain call, so text from an earlier poll never carries
	 * over.
	 */
	private StringBuilder silverStreamData;
	/**
	 * Response body handed from CheckAuthentication to appendDCDetails; it is assigned only on a
	 * 200 reply and closed in appendDCDetails' finally block.
	 */
	private InputStream htmlreponse = null;

	public String callMain(Properties props) {
		Instant startTime = java.time.Instant.now();
		silverStreamData = new StringBuilder();
		// Long.parseLong throws NumberFormatException on a missing or non-numeric resourceid
		// before any request is made, since nothing here catches it.
		resourceId = Long.parseLong(props.getProperty("resourceid"));
		Properties authProps = CheckAuthentication(props);
		// Only a 200 reply sets authentication to passed, so a 401, any other code or an exception
		// in CheckAuthentication all take this early return; script_health is reported as 1 on
		// this path.
		if (SecurityUtil.isValid(authProps.getProperty("authentication")) && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
			String availmess = authProps.getProperty("error");
			silverStreamData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
			silverStreamData.append("script_message").append("=").append(availmess).append("\n");
			silverStreamData.append("script_code").append("=").append("error").append("\n");
			silverStreamData.append("custom_dc_error_message").append("=").append(availmess).append("\n");
			silverStreamData.append("custom_dc_error_code").append("=").append("error").append("\n");
			silverStreamData.append("script_health").append("=").append(1).append("\n");
			silverStreamData.append("script_health_message").append("=").append(availmess).append("\n");
			return silverStreamData.toString();
		}
		// On success no script_health keys are written; the message is the localized
		// resource-is-up text, followed by whatever metrics appendDCDetails finds.
		String availmess = FormatUtil.getString("am.fault.rca.resourceisup.text");
		silverStreamData.append("script_responsetime").append("=").append(authProps.getProperty("script_responsetime")).append("\n");
		silverStreamData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
		silverStreamData.append("script_message").append("=").append(availmess).append("\n");
		// Must follow CheckAuthentication, which fills htmlreponse; this call also closes that
		// stream.
		appendDCDetails();
		Instant endTime = java.time.Instant.now();
		Duration timeElapsed = Duration.between(startTime, endTime );
		AMLog.debug("SilverStreamDataCollector :: callMain() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Completed :: " + timeElapsed.toMillis() + "ms");
		return silverStreamData.toString();
	}

	/**
	 * Starts from authentication failed, availability 1 and the 7006 error text; any exception,
	 * such as a non-numeric Port or a failed request, is logged and those defaults are returned.
	 * The request goes to /SilverStream/Statistics on the given host and port, through a proxy
	 * when ProxyUtil returns a non-empty proxy configuration.
	 */
	public Properties CheckAuthentication(Properties props) {
		String authentication = "failed";
		Properties authresult = new Properties();
		String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
		Integer availability=Integer.parseInt("1");
		try {
			hostName = props.getProperty("HostName");
			Integer port = Integer.parseInt(props.getProperty("Port"));
			URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
			urlDC.useHTTPClient5();
			urlDC.setMonitorType("SilverStream");
			urlDC.setFormSubmissionData("G");
			urlDC.setURLResponseLevel(false);
			Properties proxyProperty = ProxyUtil.proxyCheck(hostName);
			Boolean isProxyRequired = SecurityUtil.isValid(proxyProperty) && !proxyProperty.isEmpty();
			HTTPResponse apiResponse = urlDC.getResponse(hostName, port, false, null, null, "/SilverStream/Statistics", isProxyRequired, proxyProperty);
			// Response time is recorded for every reply that arrives, including error codes.
			authresult.setProperty("script_responsetime", String.valueOf(apiResponse.getResponsetime()));
			int responseCode = apiResponse.getResponseCode();
			if (responseCode == 200) {
				authentication = "passed";
				availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
				availability=Integer.parseInt("0");
				// The body is kept only when a resourceid is present; without one, nothing is read
				// afterwards.
				if(SecurityUtil.isValid(props.getProperty("resourceid"))) {
					htmlreponse = apiResponse.getInputStream();
				}
			} else if(responseCode == 401) {
				// A 401 sets availability to 0 but leaves authentication failed, so callMain still
				// takes its error branch, now with the 401 message.
				availmess = FormatUtil.getString("eum.dc.openstack.errorcode.401");
				availability=Integer.parseInt("0");
			} else {
				// For other codes the response's error text is used as a message key and formatted
				// with the host name.
				availmess = apiResponse.getError();
				availmess = FormatUtil.getString(availmess, new String[] {hostName});
			}
		} catch (Exception e) {
			AMLog.debug("SilverStreamDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception while performing Check Authentication. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		authresult.setProperty("script_availability", String.valueOf(availability));
		return authresult;
	}

    /**
     * Each line is tested against every heading independently, so one line holding several
     * headings yields several groups. A section runs from its heading to the next heading: Request
     * processing times to Thread counts, Thread counts to Memory status, Memory status to Current
     * load. If that next heading is absent, indexOf returns -1, substring throws, and the catch
     * below ends parsing for the rest of the response, keeping whatever was already appended.
     */
    private void appendDCDetails() {
    	try {
    		BufferedReader bin = new BufferedReader(new InputStreamReader(htmlreponse));
    		for (String str=bin.readLine(); str!=null; str=bin.readLine()){
    			if (str.contains("hits")) {
    				silverStreamData.append("hits").append("=").append(getScalarAttributeValue(str, "hits")).append("\n");
    			}
    			if (str.contains("bytes")) {
    				String attributeValue = getScalarAttributeValue(str, "bytes");
    				if(SecurityUtil.isValid(attributeValue)) {
    					// Converted to whole megabytes by integer division, e.g. 5000000 bytes
    					// gives 5000000 / 1048576 = 4.
    					long bytes = Long.parseLong(attributeValue);
    					silverStreamData.append("bytes").append("=").append(bytes/(1024*1024)).append("\n");
    				}
    			}
    			if (str.contains("Current load")) {
    				silverStreamData.append("Current load").append("=").append(getScalarAttributeValue(str, "Current load")).append("\n");
    			}
    			if(str.contains("Request processing times")) {
    				int index = 0;
    				String[] header = new String[] {"Request_Time MINIMUM", "Request_Time AVERAGE", "Request_Time MAXIMUM"};
    				// Each digits-only <TH align=middle> cell fills the next header in order, so
    				// the cells are expected as minimum, average, maximum.
    				Matcher matcher = Pattern.compile("<TH align=middle>(\\d+)").matcher(str.substring(str.indexOf("Request processing times"), str.indexOf("Thread counts")));
    				while (matcher.find()) {
    					silverStreamData.append(header[index++]).append("=").append(matcher.group(1)).append("\n");
    				}
    			}
    			if(str.contains("Thread counts")) {
    				int index = 0;
    				String[] header = new String[] {"Free Threads", "Idle Threads", "Total Threads"};
    				Matcher matcher = Pattern.compile("<TH align=middle>(\\d+)").matcher(str.substring(str.indexOf("Thread counts"), str.indexOf("Memory status")));
    				while (matcher.find()) {
    					silverStreamData.append(header[index++]).append("=").append(matcher.group(1)).append("\n");
    				}
    			}
    			if(str.contains("Memory status")) {
    				int index = 0;
    				String[] header = new String[] {"Free Memory", "Total Memory", "GCCount"};
    				Matcher matcher = Pattern.compile("<TH align=middle>(\\d+)").matcher(str.substring(str.indexOf("Memory status"), str.indexOf("Current load")));
    				while (matcher.find()) {
    					Long attributeValue = Long.parseLong(matcher.group(1));
    					// The first two cells, free and total memory, are divided down to
    					// megabytes; the third, GCCount, is reported as is.
    					if(index < 2) {
    						attributeValue = attributeValue/(1024*1024);
    					}
    					silverStreamData.append(header[index++]).append("=").append(attributeValue).append("\n");
    				}
    			}
    			if(str.contains("Session/License status")) {
    				int index = 0;
    				String[] header = new String[] {"Idle sessions", "Total sessions", "Used licenses", "Total licenses"};
    				// This section runs from its heading to the end of the line, and its first
    				// four numeric cells map to the four headers in order.
    				Matcher matcher = Pattern.compile("<TH align=middle>(\\d+)").matcher(str.substring(str.indexOf("Session/License status")));
    				while (matcher.find()) {
    					silverStreamData.append(header[index++]).append("=").append(matcher.group(1)).append("\n");
    				}
    			}
    		}
    	} catch (Exception ex) {
    		AMLog.debug("SilverStreamDataCollector :: appendDCDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception while parsing API response. Error Message: " + ex.getMessage());
    		ex.printStackTrace();
    	} finally {
    		// Runs whether parsing succeeded or not, so the response stream is released on every
    		// path.
    		closeInputStream(htmlreponse);
    	}
    }

	/**
	 * Only a port-level reachability check; AgentUtil converts the result map to Properties.
	 */
	public Properties discover(Properties props) {
		HashMap discoveryResult = new PortDataCollector().discover(props);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
	}

	/**
	 * Takes the text from the first occurrence of attributeName up to the next '<', then keeps
	 * what follows the first ':', trimmed; e.g. "hits: 42</TD>" becomes "hits: 42" and then "42".
	 * Returns null when either input is not valid or the name is absent. With no ':' the whole cut
	 * text is returned, since indexOf gives -1 and the substring starts at 0. With no '<' the
	 * exception is logged and the text from the name onward is returned.
	 */
	private String getScalarAttributeValue(String response, String attributeName) {
		String attributeValue = null;
		try {
			if (SecurityUtil.isValid(response) && SecurityUtil.isValid(attributeName)) {
				int attrIndex = response.indexOf(attributeName);
				if (attrIndex != -1) {
					attributeValue = response.substring(attrIndex);
					attributeValue = attributeValue.substring(0, attributeValue.indexOf("<"));
					attributeValue =  attributeValue.substring(attributeValue.indexOf(":") + 1).trim();
				}
			}
		} catch (Exception ex) {
			AMLog.debug("SilverStreamDataCollector :: getScalarAttributeValue() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception while parsing Scalar Attribute response. Attribute Name: " + attributeName + " :: Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		return attributeValue;
	}

	/**
	 * Static helper taking the stream as a parameter; a failure to close is only printed.
	 */
	private static void closeInputStream(InputStream htmlreponse) {
		try {
			if(SecurityUtil.isValid(htmlreponse)) {
				htmlreponse.close();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
