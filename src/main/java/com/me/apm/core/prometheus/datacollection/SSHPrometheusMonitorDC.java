/*
 * Runs each named Prometheus query through curl on a remote host reached over SSH, and returns one
 * PrometheusQueryResult per query name. All curl commands are built first, then sent together in
 * one CLIPerformDataCollectionIfcImpl session whose results are keyed by the command string. Each
 * result is sorted into SSH login errors, curl errors, or an HTTP status code that goes through
 * the shared handleAPIResponse. Session settings come from getSSHProperties and command text from
 * getCurlCmd, whose -w suffix produces the status line that getData parses.
 */
package com.me.apm.core.prometheus.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonParseException;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class SSHPrometheusMonitorDC implements PrometheusMonitorDC {

    private Prometheus prometheus;

    public SSHPrometheusMonitorDC(Prometheus prometheus) {
        this.prometheus = prometheus;
    }

    @Override
    public HashMap<String, PrometheusQueryResult> getData(Map<String, String> queries) {
        return getData(queries, "/api/v1/query?query=");
    }

    @Override
    public HashMap<String, PrometheusQueryResult> getData(Map<String, String> queries, String subEndpoint) {
        HashMap<String, PrometheusQueryResult> dcResult = new HashMap<>();
        Map<String, String> sshCommands = new HashMap<>();
        // Keyed by command text, each with an empty Vector as placeholder; two queries with
        // identical text yield one command and share its result.
        Hashtable<String, Vector<String>> commandsList = new Hashtable<String, Vector<String>>();
        try {
            String host = prometheus.getApiParams().getHost();
            int port = prometheus.getApiParams().getPort();
            boolean isSslEnabled = "https".equals(prometheus.getApiParams().getProtocol());
            Properties cliProps = getSSHProperties(prometheus);
            String endpointUrl = prometheus.getApiParams().getUrl();
            endpointUrl = "/".equals(endpointUrl)?"":endpointUrl;
            // The full URL with scheme, host and port is handed to curl, since the request is made
            // from the SSH host.
            String url = URLDatacollectorUtil.getCompleteUrl(host, port, isSslEnabled, endpointUrl + subEndpoint);
            // As in the HTTP collector, the body of the bare up query is not parsed.
            boolean toParseResponse = !"/api/v1/query?query=up".equals(subEndpoint);
            for (String key : queries.keySet()) {
                // getCurlCmd throws on disallowed characters; that exception reaches the outer
                // catch, so one bad query makes the whole call return an empty map.
                String curl = getCurlCmd(queries.get(key), url, prometheus);
                commandsList.put(curl, new Vector<String>());
                sshCommands.put(key, curl);
            }
            CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
            cliDC.initialize(cliProps);
            // One session runs every command; when a command has no entry in the returned table,
            // the ErrorMsg entry is read instead.
            Hashtable<?, ?> cliCommandsResult = cliDC.doAndGetResult(cliProps, commandsList);

            for (String queryName : queries.keySet()) {
                PrometheusQueryResult result = new PrometheusQueryResult();
                try {

                    Vector<?> cliResult = (Vector<?>) cliCommandsResult.get(sshCommands.get(queryName));
                    // No output for this command means the SSH step failed; String.valueOf turns a
                    // missing ErrorMsg into "null", which falls to the last branch and is stored
                    // as the message.
                    if (cliResult == null) {
                        String sshError = String.valueOf(cliCommandsResult.get("ErrorMsg"));
                        // Login-type errors all start with the credentials key; the passphrase key
                        // then replaces it for the two key-parsing errors, while a missing key
                        // format keeps the credentials message.
                        if ("Login Parameter incorrect".equalsIgnoreCase(sshError)
                                || sshError.contains("Assertion failed")
                                || sshError.contains("problem creating RSA private key")
                                || sshError.contains("A suitable key format could not be found!")) {

                            result.setErrorMsg("am.addon.prometheus.dc.ssh.invalid.logincredentials");
                            result.setI18nErrorMsg(FormatUtil.getString("am.addon.prometheus.dc.ssh.invalid.logincredentials", new String[] { prometheus.getSshParams().getSshHost(),prometheus.getDisplayName() }));
                            if (sshError.contains("Assertion failed")
                                    || sshError.contains("problem creating RSA private key")) {
                                result.setErrorMsg("am.webclient.discovery.host.invalid.passphrase.text");
                                result.setI18nErrorMsg(FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text"));
                            }
                        } 
                        else if ("UnknownHostException".equalsIgnoreCase(sshError)) {
                            result.setErrorMsg("am.webclient.jdk15.unknownhosterror.text");
                            result.setI18nErrorMsg(FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[] {prometheus.getSshParams().getSshHost() }));
                        } else if (sshError.contains("Connection timed out")) {
                            result.setErrorMsg("am.addon.prometheus.dc.ssh.connection.timeout");
                            result.setI18nErrorMsg(FormatUtil.getString("am.addon.prometheus.dc.ssh.connection.timeout", new String[] { prometheus.getSshParams().getSshHost(),prometheus.getDisplayName() }));
                        } else if (sshError.contains("Connection refused: connect")) {
                            result.setErrorMsg("am.addon.prometheus.dc.ssh.connection.refused");
                            result.setI18nErrorMsg(FormatUtil.getString("am.addon.prometheus.dc.ssh.connection.refused", new String[] { prometheus.getSshParams().getSshHost(),prometheus.getDisplayName() }));
                        }
                        else {
                            result.setErrorMsg(sshError);
                            result.setI18nErrorMsg(sshError);
                        }
                        dcResult.put(queryName, result);
                        // Skips the shared put at the end, which would store the same result
                        // again.
                        continue;
                    }
                    // Vector.toString joins all lines as "[a, b, ...]", so the checks below look
                    // across the whole output.
                    String cliResultStr = cliResult.toString();
                    if (cliResultStr.contains("'curl' not found") || cliResultStr.contains("'curl' is not recognized")) {
                        result.setErrorMsg("am.addon.prometheus.dc.ssh.curl.notfound");
                        result.setI18nErrorMsg(FormatUtil.getString("am.addon.prometheus.dc.ssh.curl.notfound"));
                    } else if (cliResultStr.contains("curl:")) {
                        if (cliResultStr.contains("Failed to connect") && cliResultStr.contains("Connection refused")) {
                            result.setErrorMsg("am.addon.prometheus.dc.ssh.localapi.connection.failed");
                            result.setI18nErrorMsg(FormatUtil.getString("am.addon.prometheus.dc.ssh.localapi.connection.failed", new String[] {prometheus.getServerUrl(), prometheus.getSshParams().getSshHost(), prometheus.getDisplayName()}));
                        } else if (cliResultStr.contains("Could not resolve host")) {
                            result.setErrorMsg("am.addon.prometheus.dc.ssh.localapi.connection.failed");
                            result.setI18nErrorMsg(FormatUtil.getString("am.addon.prometheus.dc.ssh.localapi.connection.failed", new String[] {prometheus.getServerUrl(), prometheus.getSshParams().getSshHost(), prometheus.getDisplayName()}));
                        }
                        else if(cliResultStr.contains("curl: (35) error"))
                        {
                            result.setErrorMsg("am.addon.prometheus.dc.api.status.615");
                            result.setI18nErrorMsg(FormatUtil.getString("am.addon.prometheus.dc.api.status.615",new String[]{prometheus.getServerUrl()}));
                        }
                        else {
                            // An unrecognized curl error is shown as it was returned, with no
                            // localization.
                            result.setErrorMsg(cliResultStr);
                            result.setI18nErrorMsg(cliResultStr);
                        }
                    } else {
                        // The -w option of getCurlCmd ends the output with ResponseCode=<code>;
                        // e.g. "ResponseCode=404" gives 404 from the text after "=". Without "=",
                        // indexOf returns -1, the whole string is parsed and the exception lands
                        // in the catch below.
                        String responseCodeStr = (String) cliResult.lastElement();
                        int responseCode = Integer.parseInt(responseCodeStr.substring(responseCodeStr.indexOf("=") + 1));
                        // The body is taken as the first output line.
                        String response = (String) cliResult.firstElement();
                        try {
                            handleAPIResponse(responseCode, response, result, toParseResponse);
                        } catch (JsonParseException e) {
                            AMLog.debug("Prometheus Query Error : {Name=" + queryName + ",Query=" + queries.get(queryName) + ",Error='" + response +
                                    "'");
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            AMLog.debug("PrometheusSSHTool : Exception : " + e.getMessage());
                        }
                        String e2nErrorKey = result.getErrorMsg();
                        if(e2nErrorKey != null)
                        {
                            result.setDcsuccess(false);
                            // Unlike the HTTP collector, the localized message gets only the API
                            // host as its argument.
                            result.setI18nErrorMsg(FormatUtil.getString(e2nErrorKey, new String[] {host}));
                            result.setResponseCode(responseCode);
                        }
                        if ("am.addon.prometheus.dc.unexpectederror".equals(result.getErrorMsg())) {
                            AMLog.debug("PrometheusAPITool : UnexpectedError :: QueryName : " + queryName + " :: Errorcode : " + result.getResponseCode() + " :: response : " + response);
                        }
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                dcResult.put(queryName, result);

            }
        } catch (Exception e) {
            AMLog.debug("PrometheusSSHTool : getData() : Exception :: " + e.getMessage());
            e.printStackTrace();
        }
        return dcResult;
    }
    
    /**
     * Builds curl [-H "Authorization: <payload>"] "<url><encoded query>" -w
     * "\nResponseCode=%{http_code}\n". The URL is checked against a fixed character set first; a
     * null URL skips that check.
     */
    private static String getCurlCmd(String query, String url, Prometheus prometheus) throws Exception {
        if (url != null && !url.matches("^[A-Za-z0-9+./_:@!$&'()*+,;=%-]*$")) {
            throw new Exception("Invalid Prometheus endpoint URL: contains disallowed characters");
        }

        StringBuilder curl = new StringBuilder("curl");
        
        // A payload that SecurityUtil rejects is left out without error, as in the HTTP collector.
        if(prometheus.getApiParams().isAuthEnabled()){
            String authPayload = prometheus.getApiParams().getAuthPayload();
            if (SecurityUtil.isValid(authPayload)) {
                // the payload goes inside a double-quoted shell argument, so reject characters that could escape it
                if (authPayload.matches("(?s).*[\"`$\\\\\\r\\n].*")) {
                    throw new Exception("Invalid Prometheus auth payload: contains disallowed characters");
                }
                curl.append(" -H \"Authorization: "+authPayload+"\"");
            }
        }
        curl.append(" ");

        // the URL is passed as a double-quoted shell argument; '$' is percent-encoded so the shell cannot expand it
        String target = String.valueOf(url).replace("$", "%24") + EnterpriseUtil.encodeString(query);
        // Runs after encoding, so it rejects any quote, backtick, dollar sign, backslash or line
        // break that remains in the URL or the encoded query.
        if (target.matches("(?s).*[\"`$\\\\\\r\\n].*")) {
            throw new Exception("Invalid Prometheus endpoint URL: contains disallowed characters");
        }
        curl.append("\"").append(target).append("\"");
        // The status line written here is what getData parses from the last output element.
        curl.append(" -w \"\\nResponseCode=%{http_code}\\n\"");
        
        return curl.toString();
    }
    /**
     * Maps the SSH settings onto the property names the CLI collector reads. Properties rejects
     * null values, so a null setting throws NullPointerException, is logged here, and the partly
     * filled set is returned.
     */
    private static Properties getSSHProperties(Prometheus prometheus) {
        Properties cliProps = new Properties();
        try {
            cliProps.setProperty("targetAddress", prometheus.getSshParams().getSshHost());
            cliProps.setProperty("userName", prometheus.getSshParams().getSshUsername());
            cliProps.setProperty("prompt", prometheus.getSshParams().getPrompt());
            cliProps.setProperty("MODE", "SSH");
            cliProps.setProperty("port", String.valueOf(prometheus.getSshParams().getSshPort()));
            cliProps.setProperty("TIMEOUT", String.valueOf(prometheus.getSshParams().getSshConnectionTimeout()));
            cliProps.setProperty("loginPrompt", "login:");
            cliProps.setProperty("passwordPrompt", "password:");
            cliProps.setProperty("removeCmdPrompt", "true");

            // With key auth, the passphrase goes in password and the key itself in privateKey,
            // together with the SNMPCOMMUNITY marker; otherwise password holds the SSH password.
            if (prometheus.getSshParams().isPublicKeyAuth()) {
                cliProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
                cliProps.setProperty("password", prometheus.getSshParams().getPassphrase());
                cliProps.setProperty("privateKey", prometheus.getSshParams().getPrivateKey());
                cliProps.setProperty("description", "");
            } else {
                cliProps.setProperty("password", prometheus.getSshParams().getSshPassword());
            }
        } catch (Exception e) {
            AMLog.debug("PrometheusSSHTool : getSSHProperties : Exception ::" + e.getMessage());
            e.printStackTrace();
        }
        return cliProps;

    }

}
