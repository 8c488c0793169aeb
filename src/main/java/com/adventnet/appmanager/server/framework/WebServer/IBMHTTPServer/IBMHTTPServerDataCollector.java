/*
 * Collects status metrics from an IBM HTTP Server status page and returns them as
 * newline-separated key=value lines. CheckAuthentication reads the connection settings, makes one
 * timed GET to the status URL, and on a 200 response stores the parsed body and a WebServerDCUtil
 * in fields. callMain must run it first. It then appends the server, request and usage attributes
 * from that body. It fetches the same page again without the "?auto" suffix, strips the HTML tags
 * and adds the server details. discover only runs the connectivity check.
 */
package com.adventnet.appmanager.server.framework.WebServer.IBMHTTPServer;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.WebServer.WebServerDCUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Properties;

/**
 * Each instance keeps its per-run state in fields and appends to one buffer, so the output of a
 * call also contains whatever earlier calls on the same instance appended.
 */
public class IBMHTTPServerDataCollector
        implements CustomDCInf, DiscoveryInterface {


    /**
     * Reported availability starts at 1 and is set to 0 only when the status request answers with
     * 200 or 401.
     */
    private int availability = Integer.parseInt("1");
    private int port;
    private int dcTimeout = 0;
    /**
     * Milliseconds spent on the status request in CheckAuthentication. The second fetch in
     * callMain is not timed, so both response-time keys report this value.
     */
    private long responseTime;
    private long resourceId = 0;
    private String hostName = null;
    /**
     * Only callMain assigns this field. CheckAuthentication uses a local variable of the same
     * name, so its message reaches callMain only through the returned "error" property.
     */
    private String availmess = null;
    private String username = null;
    private String password = null;
    private String serverStatusURL = null;
    public boolean isProxyRequired = false;
    public boolean isSSLEnabled = false;
    public boolean isAuthenticationEnabled = false;
    private Properties proxyProperty = null;
    private Properties attributeDetails = null;
    private StringBuffer ibmHTTPServerData = new StringBuffer();
    private URLDatacollectorUtil urlDC = null;
    private WebServerDCUtil wsUtil = null;


    @Override
    public String callMain(Properties props) {
        Instant startTime = Instant.now();
        // This runs outside any try block, so a missing or non-numeric "resourceid" throws out of
        // callMain. It is parsed before the check so the WebServerDCUtil built there and the log
        // lines carry the id.
        this.resourceId = Long.parseLong(props.getProperty("resourceid"));
        final Properties authProps = this.CheckAuthentication(props);
        // "failed" covers every outcome except 200, including 401 and exceptions. Past this check,
        // wsUtil, urlDC and attributeDetails are therefore set. After a 401 the availability here
        // is already 0; otherwise it is still 1.
        if (authProps.getProperty("authentication") != null && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
            this.availmess = authProps.getProperty("error");
            this.ibmHTTPServerData.append("script_availability").append("=").append(availability).append("\n");
            this.ibmHTTPServerData.append("script_message").append("=").append(availmess).append("\n");
            this.ibmHTTPServerData.append("script_code").append("=").append("error").append("\n");
            this.ibmHTTPServerData.append("custom_dc_error_message").append("=").append(this.availmess).append("\n");
            this.ibmHTTPServerData.append("custom_dc_error_code").append("=").append("error").append("\n");
            this.ibmHTTPServerData.append("script_health").append("=").append(1).append("\n");
            this.ibmHTTPServerData.append("script_health_message").append("=").append(availmess).append("\n");
            return this.ibmHTTPServerData.toString();
        }
        // This field is null on the first call on an instance, so the "running" message is used.
        if (this.availmess == null) {
            this.availmess = FormatUtil.getString("am.webclient.OpenShift.running");
        } else {
            this.ibmHTTPServerData.append("script_code").append("=").append("error").append("\n");
            this.ibmHTTPServerData.append("custom_dc_error_message").append("=").append(this.availmess).append("\n");
            this.ibmHTTPServerData.append("custom_dc_error_code").append("=").append("error").append("\n");
        }
        try {
            // These read the auto output parsed during CheckAuthentication and make no network
            // call.
            this.wsUtil.getServerAttributeDetails(ibmHTTPServerData, attributeDetails);
            this.wsUtil.getRequestAttributeDetails(ibmHTTPServerData, attributeDetails);
            this.wsUtil.getUsageAttributeDetails(ibmHTTPServerData, attributeDetails);
            // Removing "?auto" requests the HTML form of the status page. replace removes every
            // occurrence, and a custom URL without the suffix is fetched unchanged.
            this.serverStatusURL = this.serverStatusURL.replace("?auto","");
            this.urlDC.useHTTPClient5();
            this.urlDC.setMonitorType("IBMHTTPServer");
            HashMap<String, Object> apiResponse = this.urlDC.getData(this.hostName, this.port, this.isSSLEnabled, this.username, this.password, this.serverStatusURL, this.isProxyRequired, this.proxyProperty);
            // A status other than 200 silently skips the server details. A missing code throws
            // NumberFormatException, which is caught below and also skips the ResponseTime line.
            int responseCode =  Integer.parseInt((String) apiResponse.get("responsecode"));
            if (responseCode == 200 ){
                // The non-greedy pattern removes each tag on its own. For example, "<dt>Uptime: 5
                // minutes</dt>" becomes "Uptime: 5 minutes", leaving plain text lines to parse.
                String responseWithoutHTMLTag = ((String) apiResponse.get("htmlresponse")).replaceAll("<.*?>", "");
                Properties serverDetails = this.wsUtil.parseServerOutput(responseWithoutHTMLTag);
                this.wsUtil.getServerDetails(ibmHTTPServerData, serverDetails);
            }
            this.ibmHTTPServerData.append("ResponseTime").append("=").append(responseTime).append("\n");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // These lines are appended even when the try block failed, so the output always ends with
        // response time, availability and message.
        ibmHTTPServerData.append("script_responsetime").append("=").append(responseTime).append("\n");
        ibmHTTPServerData.append("script_availability").append("=").append(availability).append("\n");
        ibmHTTPServerData.append("script_message").append("=").append(availmess).append("\n");
        Instant endTime = Instant.now();
        Duration timeElapsed  = Duration.between(startTime, endTime);
        AMLog.debug("IBMHTTPServerDataCollector :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Completed :: " + timeElapsed.toMillis() + "ms");
        return ibmHTTPServerData.toString();
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        Properties authresult = new Properties();
        // This default message stays in place when an exception is thrown before any response
        // branch runs.
        String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
        String authentication = "failed";
        try {
            this.hostName = props.getProperty("HostName");
            // Port and timeout are required. A missing or non-numeric value throws
            // NumberFormatException, which is caught below and leaves authentication "failed".
            this.port = Integer.parseInt(props.getProperty("Port"));
            this.isSSLEnabled = Boolean.parseBoolean(props.getProperty("sslenabled", "false"));
            this.isAuthenticationEnabled = Boolean.parseBoolean(props.getProperty("authEnabled", "false"));
            if (this.isAuthenticationEnabled) {
                // Credentials are read only when authEnabled is true; otherwise the fields keep
                // their current values.
                this.username = props.getProperty("UserName");
                this.password = props.getProperty("Password");
            }
            // When serverstatusurl is true, the IbmHttpServerUrl property is used as the path, or
            // an empty string if it is absent. Otherwise the default "/server-status?auto" is
            // requested.
            this.serverStatusURL = Boolean.parseBoolean(props.getProperty("serverstatusurl", "false")) ? props.getProperty("IbmHttpServerUrl", "") : "/server-status?auto";
            this.dcTimeout = Integer.parseInt(props.getProperty("timeout"));
            proxyProperty = ProxyUtil.getProxyDetails(hostName);
            isProxyRequired = Boolean.parseBoolean(proxyProperty.getProperty("isProxyRequired"));
            this.urlDC = new URLDatacollectorUtil();
            this.urlDC.setConnectionTimeout(dcTimeout);
            this.urlDC.setFormSubmissionData("G");
            this.urlDC.useHTTPClient5();
            this.urlDC.setMonitorType("IBMHTTPServer");
            // The timing covers only the getData call.
            Instant startTime = Instant.now();
            HashMap<String, Object> apiResponse = this.urlDC.getData(this.hostName, this.port, this.isSSLEnabled, this.username, this.password, this.serverStatusURL, this.isProxyRequired, this.proxyProperty);
            Instant endTime = Instant.now();
            int responseCode =  Integer.parseInt((String) apiResponse.get("responsecode"));
            if (responseCode == 200) {
                authentication = "passed";
                availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                // wsUtil and attributeDetails are created only here, and the later calls in
                // callMain depend on them.
                this.wsUtil = new WebServerDCUtil(this.resourceId, this.hostName, "IBM HTTP Server");
                availability = Integer.parseInt("0");
                this.attributeDetails = wsUtil.parseServerOutput((String)apiResponse.get("htmlresponse"));
            }
            else if (responseCode == 401) {
                availmess = FormatUtil.getString("eum.dc.openstack.errorcode.401");
                // A 401 shows that the server answered, so availability becomes 0 while
                // authentication stays "failed".
                availability = Integer.parseInt("0");
            }
            else {
                availmess = (String) apiResponse.get("error");
                // For these six error keys the localized message is built with the host name as
                // its argument. Any other error value is reported as getData returned it.
                if("eum.dc.errorcode.5301".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5306".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5314".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5402".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5404".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5405".equalsIgnoreCase(availmess)) {
                    availmess = FormatUtil.getString(availmess, new String[]{hostName});
                }
            }
            Duration timeElapsed  = Duration.between(startTime, endTime);
            this.responseTime = timeElapsed.toMillis();
        }catch (Exception e) {
            AMLog.debug("IBMHTTPServerDataCollector :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in checkAuthentication :: " + e.getMessage());
            e.printStackTrace();
        }
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        return authresult;
    }

    @Override
    public Properties discover(Properties props) {
        final Properties toreturn = this.CheckAuthentication(props);
        return toreturn;
    }
}
