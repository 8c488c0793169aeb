/*
 * Discovers, checks and collects a GaussDB monitor by passing the work to EUM collectors. discover
 * runs a port check and adds a configuration hint to one particular result. CheckAuthentication
 * validates the port, sends a copy of the properties through withFrameworkParams to the GaussDB
 * collector's discover, and maps its outcome onto authentication and error keys. callMain sends
 * the caller's own properties through withFrameworkParams and returns the formatted collection
 * result. withConnectionParams turns the framework keys into lowercase connection keys and adds
 * SSL options and a timeout.
 */
package com.adventnet.appmanager.server.framework.GaussDB;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.gaussdb.datacollection.GaussDBEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/*
 * This class will call the respective methods from the GaussDB EUM data collector class.
 * For example, CheckAuthentication will call GaussDBEUMDataCollector class for discovery.
 */
public class GaussDBDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Used as a log prefix and as the key for looking up password argument names.
     */
    private static final String MONITOR_TYPE = "GaussDB";

    /**
     * ARG_ keys are the names the framework supplies; the CONF_ keys below are the ones
     * withConnectionParams writes for the collector.
     */
    private static final String ARG_RESOURCE_ID = "resourceid";
    private static final String ARG_HOST_NAME = "HostName";
    private static final String ARG_PORT = "Port";
    private static final String ARG_DB_NAME = "DBname";
    private static final String ARG_USER_NAME = "UserName";
    private static final String ARG_PASSWORD = "Password";
    private static final String ARG_SSL_ENABLED = "SSLEnabled";

    private static final String CONF_HOST = "host";
    private static final String CONF_PORT = "port";
    private static final String CONF_DATABASE = "database";
    private static final String CONF_USER = "user";
    private static final String CONF_PASSWORD = "password";
    private static final String CONF_SSL_OPTIONS = "sslOptions";
    private static final String CONF_CONNECTION_TIMEOUT = "connectionTimeout";

    /**
     * Exactly one of these two suffixes is stored under sslOptions, chosen by isSSLEnabled.
     */
    private static final String SSL_OPTIONS_ENABLED = "?ssl=true&sslmode=verify-ca&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory";
    private static final String SSL_OPTIONS_DISABLED = "?sslmode=disable";


    @Override
    public Properties discover(Properties config) {
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        // When the port result has dcstatus 1 together with script_responsetime -1, a localized
        // hint to check the IP configuration is set as script_message.
        if("1".equals(toreturn.getProperty("dcstatus")) && "-1".equals(toreturn.getProperty("script_responsetime"))){
            toreturn.setProperty("script_message",FormatUtil.getString("am.webclient.gaussdb.errmsg.checkIpInCongifuration"));
        }
        return toreturn;
    }

    @Override
    public String callMain(Properties props) {
        long startTime = System.currentTimeMillis();

        AMLog.debug(MONITOR_TYPE + " : Data collection started"
            + " for host : " + props.get(ARG_HOST_NAME)
            + ", port : " + props.get(ARG_PORT)
            + ", database : " + props.get(ARG_DB_NAME)
            + ", username : " + props.get(ARG_USER_NAME)
            + " and ResourceID : " + props.get(ARG_RESOURCE_ID));

        // withFrameworkParams writes the connection keys into props itself, so the caller's
        // properties still hold them after this call.
        HashMap dcResult = new GaussDBEUMDataCollector()
            .startDatacollection(withFrameworkParams(props));
        String collectedData = AgentUtil.getInstance().getResultString(dcResult);

        AMLog.debug(MONITOR_TYPE + " : Data collection completed"
            + " for host : " + props.get(ARG_HOST_NAME)
            + ", port : " + props.get(ARG_PORT)
            + ", database : " + props.get(ARG_DB_NAME)
            + " and ResourceID : " + props.get(ARG_RESOURCE_ID)
            + " after " + (System.currentTimeMillis() - startTime) + " ms");

        return collectedData;
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        AMLog.debug(MONITOR_TYPE + " : Checking authentication"
            + " for host : " + props.get(ARG_HOST_NAME)
            + ", port : " + props.get(ARG_PORT)
            + ", database : " + props.get(ARG_DB_NAME)
            + ", username : " + props.get(ARG_USER_NAME)
            + " and ResourceID : " + props.get(ARG_RESOURCE_ID));
        // The password argument names configured for this monitor type are passed to
        // printConfprops together with props.
        ArrayList<String> passwordArgs = ConfMonitorConfiguration.getInstance().getPasswordArgsList(MONITOR_TYPE);
        ConfMonitorUtil.printConfprops(props, passwordArgs);

        try {
            // A missing Port also fails here, since parsing null throws NumberFormatException; the
            // method then returns at once without trying to connect.
            Integer.parseInt(props.getProperty(ARG_PORT));
        } catch (NumberFormatException e) {
            AMLog.debug(MONITOR_TYPE + " : CheckAuthentication, port is not a valid number : " + props.get(ARG_PORT)
                + " for host : " + props.get(ARG_HOST_NAME)
                + " and ResourceID : " + props.get(ARG_RESOURCE_ID));
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.gaussdb.errmsg.validPort"));
            return props;
        }

        try {
            // A copy is used so that applicationName and the connection keys written by
            // withFrameworkParams stay out of the props returned to the caller.
            Properties connectionProps = new Properties();
            connectionProps.putAll(props);
            Properties result = new GaussDBEUMDataCollector().discover(withFrameworkParams(connectionProps));
            // authentication is copied whatever its value; only failed leads to the error lookup
            // below.
            props.put("authentication", result.get("authentication"));

            if ("failed".equals(result.get("authentication"))) {
                String errorKey = (String) result.get("error");
                AMLog.debug(MONITOR_TYPE + " : CheckAuthentication failed"
                    + " for host : " + props.get(ARG_HOST_NAME)
                    + ", port : " + props.get(ARG_PORT)
                    + ", database : " + props.get(ARG_DB_NAME)
                    + " and ResourceID : " + props.get(ARG_RESOURCE_ID)
                    + ", Error : " + errorKey);
                // The collector returns a resource key, which is localized and then HTML-encoded
                // before being stored as the error.
                props.put("error", AMSecurityUtil.encodeHTML(FormatUtil.getString(errorKey)));
            }
        } catch (Exception e) {
            String showErrorMessage = MONITOR_TYPE + " : CheckAuthentication"
                + ", error occurred while discovering resource"
                + " for host : " + props.get(ARG_HOST_NAME)
                + ", port : " + props.get(ARG_PORT)
                + ", database : " + props.get(ARG_DB_NAME)
                + " and ResourceID : " + props.get(ARG_RESOURCE_ID)
                + ", Error Message : " + e.getMessage();
            AMLog.debug(showErrorMessage);
            // Logged twice: once as a plain line and once with the exception's stack trace.
            AMLog.debug(showErrorMessage, e);
            props.put("authentication", "failed");
            // Any exception from the copy, the discovery or the lookup above ends as the same
            // generic connection-failure message.
            props.put("error", FormatUtil.getString("am.webclient.gaussdb.errmsg.connectionFailure"));
        }

        return props;
    }

    /**
     * Changes and returns the same object; applicationName is set before the connection keys.
     */
    static Properties withFrameworkParams(Properties props) {
        props.setProperty("applicationName", "AppManager");
        return withConnectionParams(props);
    }

    static Properties withConnectionParams(Properties props) {
        // A key is written only when its source value exists, so an earlier value under the
        // lowercase key is kept when the framework key is absent.
        setIfPresent(props, CONF_HOST, jdbcHost(props.getProperty(ARG_HOST_NAME)));
        setIfPresent(props, CONF_PORT, props.getProperty(ARG_PORT));
        setIfPresent(props, CONF_DATABASE, props.getProperty(ARG_DB_NAME));
        setIfPresent(props, CONF_USER, props.getProperty(ARG_USER_NAME));
        setIfPresent(props, CONF_PASSWORD, props.getProperty(ARG_PASSWORD));
        // Unlike the keys above, sslOptions and connectionTimeout are always written; for example,
        // SSLEnabled "Yes" selects the enabled suffix, and a missing value selects
        // sslmode=disable.
        props.setProperty(CONF_SSL_OPTIONS, isSSLEnabled(props.getProperty(ARG_SSL_ENABLED)) ? SSL_OPTIONS_ENABLED : SSL_OPTIONS_DISABLED);
        props.setProperty(CONF_CONNECTION_TIMEOUT, String.valueOf(Constants.socketTimeOut));
        return props;
    }

    // IPv6 addresses must be bracketed in a JDBC URL
    private static String jdbcHost(String host) {
        // Any colon marks an IPv6 literal, so "::1" becomes "[::1]" while "dbhost" stays as it is;
        // null stays null, so setIfPresent skips it.
        return host != null && host.indexOf(':') != -1 ? "[" + host + "]" : host;
    }

    private static boolean isSSLEnabled(String sslEnabled) {
        // Matches true or yes case-insensitively; null or any other value gives false.
        return "true".equalsIgnoreCase(sslEnabled) || "yes".equalsIgnoreCase(sslEnabled);
    }

    private static void setIfPresent(Properties props, String name, String value) {
        if (value != null) {
            props.setProperty(name, value);
        }
    }

}
