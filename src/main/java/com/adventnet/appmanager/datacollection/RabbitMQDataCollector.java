/*
 * Runs RabbitMQ data collection, discovery and connection checks by handing the incoming
 * properties to an agent collector or a port discoverer and turning the maps they return into the
 * framework's result string or Properties. callMain adds proxy settings and a queue-append flag.
 * It also tracks a per-resource migration flag in global config. For resources not yet migrated,
 * it passes the existing queue and exchange child display names to the collector and afterwards
 * stores the migration state the collector reports. CheckAuthentication validates the discovery
 * filter settings before it tries a connection, then rewrites any error key the connection leaves
 * into display text.
 */
package com.adventnet.appmanager.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.rabbitmq.datacollection.RabbitMQAgentDC;
import com.calvodex.eum.rabbitmq.datacollection.RabbitMQConstants;

import java.util.HashMap;
import java.util.Properties;

public class RabbitMQDataCollector implements CustomDCInf, DiscoveryInterface {
    public RabbitMQDataCollector() {
    }

    @Override
    public String callMain(Properties props) {
        ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")), props);
    	// The flag is read from global config on every call, so a change takes effect on the next
    	// poll.
    	props.put("isQueueAppendRequired", DBUtil.getGlobalConfigValueasBoolean("am.rabbitmq.append.queue.required"));
        HashMap reponse = null;
        String tableData = null;
    	String resourceID = String.valueOf(props.get("resourceid"));
        try {
            RabbitMQAgentDC rabmqDC = new RabbitMQAgentDC();
    		// Defaults to true, so a resource with no stored key is treated as already migrated:
    		// no child lists are loaded and nothing is written back.
    		boolean isMigrationComplete = true;
    		String migrationKey = String.format("am.rabbitmq.monitor.%s.ismigrated",
    												resourceID);
    		if (DBUtil.hasGlobalConfigValue(migrationKey)) {
    			isMigrationComplete = DBUtil.getGlobalConfigValueasBoolean(migrationKey);										}
    		props.put("isMigrationComplete", isMigrationComplete);
    		// Child display names are gathered only while migration is pending; the collector
    		// reads them from props under these two keys.
    		if (!isMigrationComplete) {
    		props.put("queueChildMOList", DBUtil.getChildMODisplayNames(resourceID,"RabbitMQ_Queues_ROW"));
    		props.put("exchangeChildMOList", DBUtil.getChildMODisplayNames(resourceID,"RabbitMQ_Exchanges_ROW"));
    		}
            reponse = rabmqDC.startDatacollection(props);
            if (!isMigrationComplete) {
            // Stores the state the collector reports, so a later poll skips the child lookups once
            // it says true; if startDatacollection throws, this is not reached and the stored flag
            // stays as it was.
            DBUtil.updateGlobalConfigValue(migrationKey, String.valueOf(reponse.get("isMigrationComplete")));}
        } catch (Exception ex) {
			AMLog.debug("RabbiMQDataCollector :: callMain() :: Error while performing DC for resource: " + resourceID + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
        	// Runs in finally so a result string is always attempted; reponse is still null here
        	// when the collector was not reached or threw.
        	tableData = AgentUtil.getInstance().getResultString(reponse);
        	AMLog.info("RabbiMQDataCollector :: callMain() :: Data from DC for resource " + resourceID + " after Data Collection from EUM - " + tableData);
        }
    	return tableData;
    }

    @Override
    public Properties discover(Properties config) {
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties props) 
    {
	try {
	    boolean discoveryFailed = false;
	    // String.valueOf turns a missing property into the text "null", so the null test below
	    // always passes and an absent flag falls to the error branch.
	    String discoveryFilterEnabled = String.valueOf(props.getProperty("filterEnabled")).trim();
	    String discoveryFilterRegex = String.valueOf(props.getProperty("DiscoveryFilterRegex")).trim();
	    String errorMessage = null;

	    // Only the literal values true or false are accepted, in any case; for example "yes" or a
	    // missing flag fails discovery with the container error message.
	    if(discoveryFilterEnabled != null && (discoveryFilterEnabled.equalsIgnoreCase("true") || discoveryFilterEnabled.equalsIgnoreCase("false"))){
		    	if(discoveryFilterEnabled.equalsIgnoreCase("true"))
		    	{
			    if(!SecurityUtil.isValid(discoveryFilterRegex)) {
				discoveryFailed = true;
				errorMessage = FormatUtil.getString("am.webclient.discovery.filter.empty.regex");
			    }
			    // The pattern check runs even when the regex was already judged invalid above, so
			    // a "failed" status here replaces the empty-regex message.
			    DiscoveryFilters discoveryFilter = new DiscoveryFilters(discoveryFilterRegex, RabbitMQConstants.DISCOVERY_ATTRIBUTES);
			    Properties prop = discoveryFilter.isValidRegexPattern();
			    String status = prop.getProperty("Status");

			    if("failed".equalsIgnoreCase(status)) {
				discoveryFailed = true;
				errorMessage = prop.getProperty("ErrorMessage");
			    }
		    	}
	    } else {
		discoveryFailed = true;
		errorMessage = FormatUtil.getString("am.rabbitmq.container.discovery.error.msg");
	    }

	    if(discoveryFailed) {
		AMLog.debug("RabbitMQ : Child Monitor Discovery Failed :: Error Message - "+errorMessage);
		props.put("authentication", "failed");
		props.put("error", errorMessage);
	    } else {
	    	
	        ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")), props);
                RabbitMQAgentDC rabmqDC = new RabbitMQAgentDC();
                // getConnection reports its outcome by writing into props, and the "error" key it
                // may leave is read back just below.
                rabmqDC.getConnection(props);
                String customError = props.getProperty("error");
                if(SecurityUtil.isValid(customError) && !customError.isEmpty())
                {
                	customError = FormatUtil.getString(customError);
                	// The key the connection leaves is turned into its text; a message carrying the
                	// {0} placeholder is filled with the host name.
                	if(customError.contains("{0}")) {
                	String hostName = props.getProperty("HostName");
                    		customError = FormatUtil.getString(customError, new String[]{hostName});
                	}
	                	props.put("error", customError);
                }
	    }
	    } catch(Exception e) {
		// Any exception, from filter construction or from the connection, ends in the same generic
		// host/port error.
		props.put("authentication", "failed");
                props.put("error", FormatUtil.getString("am.webclient.rabbitmq.hostporterror"));
	    }
	    return props;
	    }
}
