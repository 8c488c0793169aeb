/*
 * Collects status metrics from an Oracle HTTP Server status page and returns them as
 * newline-separated key=value lines. CheckAuthentication reads the connection settings, makes one
 * timed GET to the status URL, and on a 200 response stores the parsed body and a WebServerDCUtil
 * in fields. callMain runs it first and, when it passes, builds every metric group from that
 * single parsed response without another request. discover only runs the connectivity check.
 */
package com.adventnet.appmanager.server.framework.WebServer.OracleHTTPServer;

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
 * Each instance keeps its per-run state in fields and appends to one buffer that is never cleared,
 * so repeated calls on one instance accumulate output.
 */
public class OracleHTTPServerDataCollector
        implements CustomDCInf, DiscoveryInterface {


    /**
     * Starts at 1 and becomes 0 only when the status request answers with 200 or 401.
     */
    private int availability = Integer.parseInt("1");
    private int port;
    private int dcTimeout = 0;
    /**
     * Milliseconds taken by the single status request, measured in CheckAuthentication.
     */
    private long responseTime;
    private long resourceId = 0;
    private String hostName = null;
    /**
     * Only callMain assigns this field. The messages from CheckAuthentication arrive through its
     * returned "error" property, because that method writes to a local variable of the same name.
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
    private StringBuffer oracleHTTPServerData = new StringBuffer();
    private URLDatacollectorUtil urlDC = null;
    private WebServerDCUtil wsUtil = null;


    @Override
    public String callMain(Properties props) {
        Instant startTime = Instant.now();
        // Parsed outside any try block, so a bad "resourceid" propagates out of callMain. It must
        // be set before the check, which passes it to WebServerDCUtil.
        this.resourceId = Long.parseLong(props.getProperty("resourceid"));
        final Properties authProps = this.CheckAuthentication(props);
        // Every outcome except a 200 response leaves authentication "failed". Reaching the code
        // below therefore guarantees that wsUtil and attributeDetails exist. availability is 0
        // after a 401 and 1 otherwise.
        if (authProps.getProperty("authentication") != null && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
            this.availmess = authProps.getProperty("error");
            this.oracleHTTPServerData.append("script_availability").append("=").append(availability).append("\n");
            this.oracleHTTPServerData.append("script_message").append("=").append(availmess).append("\n");
            this.oracleHTTPServerData.append("script_code").append("=").append("error").append("\n");
            this.oracleHTTPServerData.append("custom_dc_error_message").append("=").append(this.availmess).append("\n");
            this.oracleHTTPServerData.append("custom_dc_error_code").append("=").append("error").append("\n");
            this.oracleHTTPServerData.append("script_health").append("=").append(1).append("\n");
            this.oracleHTTPServerData.append("script_health_message").append("=").append(availmess).append("\n");
            return this.oracleHTTPServerData.toString();
        }
        // On a fresh instance this is null, so the "running" message is used.
        if (this.availmess == null) {
            this.availmess = FormatUtil.getString("am.webclient.OpenShift.running");
        } else {
            this.oracleHTTPServerData.append("script_code").append("=").append("error").append("\n");
            this.oracleHTTPServerData.append("custom_dc_error_message").append("=").append(this.availmess).append("\n");
            this.oracleHTTPServerData.append("custom_dc_error_code").append("=").append("error").append("\n");
        }
        try {
            // Every group, server details included, is read from the auto output parsed in
            // CheckAuthentication. No tag stripping or second fetch is needed.
            this.wsUtil.getServerAttributeDetails(oracleHTTPServerData, attributeDetails);
            this.wsUtil.getServerLoadDetails(oracleHTTPServerData, attributeDetails);
            this.wsUtil.getRequestAttributeDetails(oracleHTTPServerData, attributeDetails);
            this.wsUtil.getUsageAttributeDetails(oracleHTTPServerData, attributeDetails);
            this.wsUtil.getCacheDetails(oracleHTTPServerData, attributeDetails);
            this.wsUtil.getServerDetails(oracleHTTPServerData, attributeDetails);
            // Skipped if any helper call above throws. The response time is still reported through
            // the script_responsetime line.
            this.oracleHTTPServerData.append("ResponseTime").append("=").append(responseTime).append("\n");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Appended on both the success and the exception path, so these three keys are always
        // present.
        oracleHTTPServerData.append("script_responsetime").append("=").append(responseTime).append("\n");
        oracleHTTPServerData.append("script_availability").append("=").append(availability).append("\n");
        oracleHTTPServerData.append("script_message").append("=").append(availmess).append("\n");
        Instant endTime = Instant.now();
        Duration timeElapsed  = Duration.between(startTime, endTime);
        AMLog.debug("OracleHTTPServerDataCollector :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Completed :: " + timeElapsed.toMillis() + "ms");
        return oracleHTTPServerData.toString();
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        Properties authresult = new Properties();
        // This message is kept if an exception interrupts the check before a response branch
        // assigns another.
        String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
        String authentication = "failed";
        try {
            this.hostName = props.getProperty("HostName");
            // A missing or non-numeric Port or timeout throws NumberFormatException, which is
            // caught below and leaves authentication "failed".
            this.port = Integer.parseInt(props.getProperty("Port"));
            this.isSSLEnabled = Boolean.parseBoolean(props.getProperty("sslenabled", "false"));
            this.isAuthenticationEnabled = Boolean.parseBoolean(props.getProperty("authEnabled", "false"));
            // Username and password are taken only when authEnabled is true.
            if (this.isAuthenticationEnabled) {
                this.username = props.getProperty("UserName");
                this.password = props.getProperty("Password");
            }
            // When serverstatusurl is true, the OracleHttpServerUrl property is the path, or an
            // empty string if absent. Otherwise "/server-status?auto" is used.
            this.serverStatusURL = Boolean.parseBoolean(props.getProperty("serverstatusurl", "false")) ? props.getProperty("OracleHttpServerUrl", "") : "/server-status?auto";
            this.dcTimeout = Integer.parseInt(props.getProperty("timeout"));
            // Proxy settings are looked up per host, and their isProxyRequired flag decides
            // whether getData goes through the proxy.
            proxyProperty = ProxyUtil.getProxyDetails(hostName);
            isProxyRequired = Boolean.parseBoolean(proxyProperty.getProperty("isProxyRequired"));
            this.urlDC = new URLDatacollectorUtil();
            this.urlDC.setConnectionTimeout(dcTimeout);
            this.urlDC.setFormSubmissionData("G");
            this.urlDC.useHTTPClient5();
            this.urlDC.setMonitorType("OracleHTTPServer");
            // The start and end instants bracket only getData, so the time spent on setup and
            // parsing is excluded.
            Instant startTime = Instant.now();
            HashMap<String, Object> apiResponse = this.urlDC.getData(this.hostName, this.port, this.isSSLEnabled, this.username, this.password, this.serverStatusURL, this.isProxyRequired, this.proxyProperty);
            Instant endTime = Instant.now();

            // A missing "responsecode" makes parseInt throw, which is handled by the catch below.
            int responseCode =  Integer.parseInt((String) apiResponse.get("responsecode"));
            if (responseCode == 200) {
                authentication = "passed";
                availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                // These fields are created only on success and are required by every helper call
                // in callMain.
                this.wsUtil = new WebServerDCUtil(this.resourceId, this.hostName, "Oracle HTTP Server");
                availability = Integer.parseInt("0");
                this.attributeDetails = wsUtil.parseServerOutput((String)apiResponse.get("htmlresponse"));
            }
            else if (responseCode == 401) {
                // The server responded but rejected the credentials, so it counts as available
                // while the check still fails.
                availmess = FormatUtil.getString("eum.dc.openstack.errorcode.401");
                availability = Integer.parseInt("0");
            }
            else {
                availmess = (String) apiResponse.get("error");
                // Only these six keys are formatted with the host name as their argument. Other
                // error values pass through as getData returned them.
                if("eum.dc.errorcode.5301".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5306".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5314".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5402".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5404".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5405".equalsIgnoreCase(availmess)) {
                    availmess = FormatUtil.getString(availmess, new String[]{hostName});
                }
            }
            Duration timeElapsed  = Duration.between(startTime, endTime);
            this.responseTime = timeElapsed.toMillis();
        }catch (Exception e) {
            AMLog.debug("OracleHTTPServerDataCollector :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in checkAuthentication :: " + e.getMessage());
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
