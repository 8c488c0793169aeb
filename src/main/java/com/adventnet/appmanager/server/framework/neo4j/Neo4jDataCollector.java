/*
 * Connects to a Neo4j server for monitoring in three roles. CheckAuthentication validates the
 * port, opens a driver, reads the server version and records the cluster member list. callMain
 * runs a full data collection for one resource and flattens the result into key=value text.
 * discover delegates to a plain port probe. The dcInf field holds the collector created by the
 * latest callMain or CheckAuthentication call, and CheckAuthentication closes that collector's
 * driver before returning its outcome as authentication and error entries in the passed
 * Properties.
 */
package com.adventnet.appmanager.server.framework.neo4j;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.neo4j.datacollection.Neo4jEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.util.HashMap;
import java.util.Properties;

import org.neo4j.driver.exceptions.AuthenticationException;
import org.neo4j.driver.exceptions.ClientException;
import org.neo4j.driver.exceptions.DatabaseException;
import org.neo4j.driver.exceptions.Neo4jException;
import org.neo4j.driver.exceptions.NoSuchRecordException;
import org.neo4j.driver.exceptions.UntrustedServerException;

public class Neo4jDataCollector implements CustomDCInf,DiscoveryInterface {
    /**
     * Replaced on every callMain and CheckAuthentication call; the finally block in
     * CheckAuthentication closes the driver of whichever collector this field holds at that
     * moment.
     */
    Neo4jEUMDataCollector dcInf =null;
    public Neo4jDataCollector() {
    }
    @Override
    public String callMain(Properties props) {
        StringBuffer neo4jData = new StringBuffer();
        Long resourceID = 0L;
        if (props.get("resourceid") != null)
        {
            resourceID = Long.valueOf((props.get("resourceid")).toString());
        }
        // A missing resourceid leaves 0, and a value of "0" also lands here; the reply uses the
        // same key=value line format as a collection result, with script_availability=0.
        if (resourceID == 0L)
        {
            AMLog.debug("neo4j Datacollector : Error in Resource ID. Resource ID=" + resourceID);
            neo4jData.append("script_availability=0\n");
            neo4jData.append("script_message=Resource ID is not available\n");
            neo4jData.append("custom_dc_error_message=Resource ID is not available\n");
            neo4jData.append("custom_dc_error_code=error\n");
            return neo4jData.toString();
        }
        dcInf = new Neo4jEUMDataCollector();
        // The whole Properties set goes to the collector, and AgentUtil flattens its result map
        // into the text returned to the caller.
        HashMap hm = dcInf.startDatacollection(props);
        String tableData = AgentUtil.getInstance().getResultString(hm);
        return tableData;
    }
    @Override
    public Properties CheckAuthentication(Properties props) {
        String version = "";
        String actualVersion = "";
        try {
          
            dcInf = new Neo4jEUMDataCollector();
            // A failed port check records failure but does not return, so the connection attempt
            // still runs and any later outcome, passed or another error, overwrites these entries.
            // A missing Port also fails here, since parsing null throws NumberFormatException.
            try {
                Integer.parseInt((String) props.get("Port"));
            } catch (NumberFormatException exc) {
                exc.printStackTrace();
                props.put("authentication", "failed");
                props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String) props.get("Port")}));
                AMLog.debug("neo4j Datacollector :  Number Format Exception. Message=" + exc.getMessage() + ", Host Name =" + (props.get("HostName")) + ", Port =" + (props.get("Port")));
            } 
            dcInf.getConnectionforNeo4j(props,"auth");
            version = dcInf.findVersion("call dbms.components() yield versions return versions");
            // Strips square brackets and double quotes, so a reply such as ["5.13.0"] becomes
            // 5.13.0 before the prefix tests.
            actualVersion = version.replaceAll("[\\[\\]\"]", "");
          
            // Versions 5.x and those starting with 20 use SHOW SERVERS, while 4.4 and 3.x use the
            // cluster overview procedure. Anything else, for example 4.3.2 or 4.0.0, throws
            // IllegalArgumentException, which the catch below turns into the unsupported-version
            // error naming actualVersion.
            if (actualVersion.startsWith("5.") || actualVersion.startsWith("20")) {
               props.put("cluster",dcInf.getAttributes("SHOW SERVERS YIELD * RETURN serverId,address"));
            } else if (actualVersion.startsWith("4.4") || actualVersion.startsWith("3.")) {
               props.put("cluster",dcInf.getAttributes("CALL dbms.cluster.overview()"));
            } else {
                throw new IllegalArgumentException();
            }
            // Reached only after the connection, the version query and the cluster query have all
            // succeeded.
            props.put("authentication", "passed");
            
        } catch (AuthenticationException exc) {
            // AuthenticationException is caught before ClientException, which it extends in the
            // driver's hierarchy, so bad credentials keep their own message; each branch sets
            // authentication=failed and a localized error.
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.neo4j.authentication.message1"));
            AMLog.debug("Failed to authenticate the driver to the server due to bad credentials provided. Message =" + exc.getMessage() + ", Host Name =" + (props.get("HostName")) + ", Port =" + (props.get("Port")) + ", Resource ID =" + props.get("resourceid"));
        } catch (ClientException exc) {
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.neo4j.authentication.message2"));
            AMLog.debug("The client has carried out an operation incorrectly. Message =" + exc.getMessage() + ", Host Name =" + (props.get("HostName")) + ", Port =" + (props.get("Port")) + ", Resource ID =" + props.get("resourceid"));
        } catch (DatabaseException exc) {
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.neo4j.authentication.message3"));
            AMLog.debug("There is a problem within the underlying database. Message =" + exc.getMessage() + ", Host Name =" + (props.get("HostName")) + ", Port =" + (props.get("Port")) + ", Resource ID =" + props.get("resourceid"));
        } catch (Neo4jException exc) {
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.neo4j.authentication.message4"));
            AMLog.debug("Unable to connect to remote Neo4j server. Message =" + exc.getMessage() + ", Host Name =" + (props.get("HostName")) + ", Port =" + (props.get("Port")) + ", Resource ID =" + props.get("resourceid"));
        } catch (NoSuchRecordException exc) {
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.neo4j.authentication.message5"));
            AMLog.debug("Record not available. Message =" + exc.getMessage() + ", Host Name =" + (props.get("HostName")) + ", Port =" + (props.get("Port")) + ", Resource ID =" + props.get("resourceid"));
        } catch (UntrustedServerException exc) {
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.neo4j.authentication.message6"));
            AMLog.debug("The remote server cannot be verified as Neo4j. Message =" + exc.getMessage() + ", Host Name =" + (props.get("HostName")) + ", Port =" + (props.get("Port")) + ", Resource ID =" + props.get("resourceid"));
        } catch (IllegalArgumentException exc) {
            // Besides the unsupported-version throw, any other IllegalArgumentException raised in
            // the try lands here with the same message; actualVersion is still empty if the
            // failure came before the version was read.
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.neo4j.unsupported.version", new String[]{actualVersion}));
            AMLog.debug("neo4j Datacollector : Version " + actualVersion + " is not supported. Message =" + exc.getMessage() + ", Host Name =" + (props.get("HostName")) + ", Port =" + (props.get("Port")) + ", Resource ID =" + props.get("resourceid"));
        } catch (Exception exc) {
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.agent.unabletoconnect.message"));
            AMLog.debug("neo4j Datacollector : Unable to Connect Exception. Message =" + exc.getMessage() + ", Host Name =" + (props.get("HostName")) + ", Port =" + (props.get("Port")) + ", Resource ID =" + props.get("resourceid"));
        } finally {
            try {
                // Runs on success and on failure, releasing the driver opened by
                // getConnectionforNeo4j; a close error is only logged and leaves the returned
                // properties unchanged.
                if (dcInf.driver != null) {
                    dcInf.driver.close();
                }
            } catch (Exception exec) {
                exec.printStackTrace();
                AMLog.debug("neo4j Datacollector : Error while closing Driver for Neo4j Host Details =" + props.get("HostName") + ":" + props.get("Port") + " Message =" + exec.getMessage());
            }
        }
        return props;
    }
    @Override
    public Properties discover(Properties config) {
        Properties toreturn = null;
        HashMap discoveryResult = new PortDataCollector().discover(config);
        toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        // An available port gets DiscoverNode=no added; any other result is returned as converted.
        if ((toreturn.getProperty("availability")).equals("1")) {
            toreturn.setProperty("DiscoverNode", "no");
        }    
        return toreturn;
    }
}
