/*
 * Creates, renames, manages, unmanages and deletes APM Insight monitors: applications, their
 * instances and key transaction monitors. It writes managed-object rows through the DAOs, inserts
 * detail rows through named SQLQueryAPI queries and keeps the shared APMInsightCacheAPI maps in
 * step. Agent connection data arrives as a key/value map (hostname, port, application.type,
 * application.name and more), and isApplicationExist/createApplication and
 * isInstanceExist/createInstance look up or build the parent application and then its instance. A
 * new monitor gets threshold mappings, RCA mapper rows that link health attributes, and an agent
 * config profile. The manage, unmanage and delete paths collect resource ids, push the state
 * change to the data collection layer, then clear autosuspend rows and cached entries.
 */
package com.calvodex.apminsight.apm.mo;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObject;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.APMInsightAPMConstants;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.calvodex.apminsight.apm.addmonitor.ConnectionRequestManager;
import com.calvodex.apminsight.apm.attribute.APMAttrAndThresholdManager;
import com.calvodex.apminsight.apm.util.APMInsightAgentConfigProfileUtil;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.apm.util.ApmReferencedUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.metric.MetricConstants;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.APMInsightCacheKeys;
import com.calvodex.apminsight.server.DataConstants;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.attributes.APMInsightAutoscaleScheduler;
import com.calvodex.apminsight.server.attributes.APMInsightManageUnmanager;
import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;
import com.calvodex.apminsight.server.attributes.ScheduledAttributeUpdater;
import com.calvodex.apminsight.server.dao.APMRequestAttribute;
import com.calvodex.apminsight.server.dao.APMRequestAttributeSource;
import com.calvodex.apminsight.server.dao.AppParameterInfo;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.dao.TransactionInfo;
import com.calvodex.apminsight.server.dao.TransactionType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.BasicAPMInsightMOManager;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.dashboard.server.service.DashboardService;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The class declares no instance fields. Any state its methods share lives in static structures
 * such as APMInsightAPMConstants maps, Constants native ids and the cache API, so calls on
 * different manager objects see the same data.
 */
public class ApmInsightMOManager extends BasicAPMInsightMOManager implements APMInsightCacheKeys,DataConstants {
		
  /**
   * Returns the RESOURCEID of the instance matching this application id, the cleaned host name,
   * the port and the application.type, or -1 when no row matches. A failed lookup is rethrown as a
   * RuntimeException. For a Java instance that is found, it also refreshes the stored actual host
   * name, and a failure in that step is only logged, so the id is still returned.
   */
  public <K, V> Long isInstanceExist(long applicationId, Map<K, V> connectInfo) {

    long instanceId = -1L;

    try {
      // A missing hostname makes the matcher call below throw NullPointerException, which the
      // catch turns into a RuntimeException carrying the connect info.
      String insName = (String) connectInfo.get("hostname");
      Matcher InsNameMatcher = Constants.INS_NAME_PATTERN.matcher(insName);
      // A name that fails INS_NAME_PATTERN loses every character other than letters, digits, space
      // and . - : @ _ | \ / ( ) +, so "web#01" becomes "web01". createInstance cleans the name
      // with the same pattern and replacement, so the lookup uses the name it stores.
      if (!InsNameMatcher.matches()) {
          insName = insName.replaceAll("[^a-zA-Z0-9.\\-:@_|\\\\/()+ ]", "");
      }
        // This runs before the query. When a .NET host's stored details were recorded as
        // mismatched, the row is rewritten to the incoming host name first, so the query below can
        // find it under that name.
        revertHostDetailsForVMHostcase(applicationId, connectInfo, insName);
        // Parameters go in the order the named query takes them: application id, cleaned host
        // name, raw port value, then agent type.
        String sql = SQLQueryAPI.getSQLString("get.instance.bycriteria", new Object[] {applicationId, insName,connectInfo.get("port"),connectInfo.get("application.type")});
      APMInsightLogger.getLogger().log(Level.INFO, "SQL to check the instance presence is = " + sql);
      // -1 is passed as the default result, and callers compare against it to tell that no
      // instance exists.
      instanceId =
          (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "RESOURCEID", long.class,
              SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.WARNING, "Could not retreive the instance with the values " + connectInfo, e);
      throw new RuntimeException("Could not retreive the instance with the values " + connectInfo, e);
    }
    
    try {
        
        // A missing application.type throws NullPointerException here. The catch below only logs
        // it, so the instance id found above is still returned.
        String applicationType = connectInfo.get("application.type").toString();
        
        String actualHostName = "";
        
    		// The host name refresh applies only to an instance that already exists, never to a
    		// miss (-1).
    		if(instanceId != -1L) {
    		  
        		if(applicationType.equalsIgnoreCase("Java")) {
    
            		// fqdn is tried before actual.hostname and the first non-empty value wins.
            		// When both are empty or absent, actualHostName stays "" and the update still
            		// runs with that value.
            		String[] possibleKeysForMachineName = {"fqdn", "actual.hostname"};
            		
            		for (String key : possibleKeysForMachineName) {
            		    String value = (String) connectInfo.get(key);
            		    if (!StringUtils.isEmptyString(value)) {
            		        actualHostName = value;
            		        break;
            		    }
            		}
            		
    
            		// actualHostName appears twice around the instance id because
            		// update.instance.actualhostname binds its placeholders in that order.
            		Object[] actualHostParams = new Object[] {actualHostName, instanceId, actualHostName};
                		  
                	APMInsightLogger.getLogger().log(Level.INFO, "updating instance_ext with actualhostname :: " + Arrays.toString(actualHostParams));
                	
        			SQLQueryAPI.executeUpdate("update.instance.actualhostname", actualHostParams, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                    
        		}
    		
    		}
		
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.WARNING, "Could not update instance's actual host name with the values " + connectInfo, e);
    }
    return instanceId;
  }
  
  /**
   * Acts only for a .NET agent when the vmhost global flag is on, MachineName is present and
   * MISMATCHED_HOST_DETAILS has entries. The key is "<appId>-<MachineName>-<port>": application
   * 12, MachineName WEB01 and port 8080 give "12-WEB01-8080". On a hit, the recorded resource's
   * host, port and instance name ("<insName>:<port>") and its MO resource name are rewritten. The
   * entry is then removed, so each key is applied once. port must be a Long here, otherwise the
   * casts throw ClassCastException to the caller.
   */
  private static <K, V> void revertHostDetailsForVMHostcase(long applicationId, Map<K, V> connectInfo, String insName) throws Exception {
	    if (connectInfo.get("application.type").equals(InstanceType.DOTNET.name()) && DBUtil.getGlobalConfigValueasBoolean("am.apminsight.vmhost.enabled") && connectInfo.get("MachineName") != null && !APMInsightAPMConstants.MISMATCHED_HOST_DETAILS.isEmpty()) {
        		// The port is cast to Long before concatenation, so a port that arrives as a
        		// String fails here rather than producing a different key.
        		String uniqueKey = applicationId+"-"+connectInfo.get("MachineName")+"-"+(Long)connectInfo.get("port");
        		if(APMInsightAPMConstants.MISMATCHED_HOST_DETAILS.containsKey(uniqueKey)) {
        			String resToUpdate = APMInsightAPMConstants.MISMATCHED_HOST_DETAILS.get(uniqueKey);
        			String port = ((Long)connectInfo.get("port")).toString();
        			String insNametoUpdate = insName+":"+port;
        			String queryName = "update.instance.hostdetails";
        			Map<String,Object> configParams = new HashMap<>();
        			configParams.put("instancename", insNametoUpdate);
        			configParams.put("host", insName);
        			configParams.put("port", port);
        			configParams.put("resourceid", resToUpdate);
        			// The host details row is updated before the MO name, and both use the same
        			// "<insName>:<port>" string, so the instance table and the managed object stay
        			// aligned.
        			SQLQueryAPI.executeUpdate(queryName, configParams, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        			SQLQueryAPI.executeUpdate("update.mo.resource.name", new Object[] { insNametoUpdate, resToUpdate}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
      		  APMInsightAPMConstants.MISMATCHED_HOST_DETAILS.remove(uniqueKey);
    			}
        }
    }

  /**
   * Builds one instance under the given application. It checks for a duplicate request, checks the
   * licence, creates the managed object, inserts the instance and details rows, registers the
   * instance in the add-monitor waiting cache and wires thresholds, RCA and the config profile. It
   * returns the new id, or -1 when the licence check fails. The cloud autoscale and connect-info
   * steps after the licence block run whether or not an instance was created.
   */
  public <K, V> Long createInstance(long applicationId, Map<K, V> connectionInfo) throws Exception {
  	long instanceId = -1L;
      String applnName = (String) connectionInfo.get("application.name");
      String hostName = (String) connectionInfo.get("hostname");
      String port = connectionInfo.get("port").toString();
      // The guard key uses the raw host name plus the application id, for example
      // "shop:web01:8080:12". The application id keeps it distinct from createApplication's key
      // for the same agent. When ConnectionRequestManager.allowRequest rejects the key, the
      // RuntimeException aborts creation before anything is written.
      String cacheKey = applnName+":"+hostName+":"+port+":"+applicationId;
      if(!ConnectionRequestManager.allowRequest(cacheKey)) {
      	throw new RuntimeException("Duplicate connection request(Instance) received within 2 minutes");
      }
      
    // Both the data collection allowance and the plugin allowance for "APM-Insight-Instance" must
    // hold. Otherwise only the licence message is logged and instanceId stays -1.
    if (DataCollectionControllerUtil.isallowed() && PluginUtil.isallowedForOPMPlus("APM-Insight-Instance"))
     {
    	  String insName = (String) connectionInfo.get("hostname");
    	  String appName = (String) connectionInfo.get("application.name");
    	    
    	    // Cleaning errors are logged and swallowed, so creation continues with whatever names
    	    // were set before the failure.
    	    try {
    	      Matcher appNameMatcher =
    	          MetricConstants.APP_NAME_PATTERN.matcher(appName);
    	      // Application names are cleaned with the same character set as host names, but
    	      // checked against MetricConstants.APP_NAME_PATTERN instead.
    	      if (!appNameMatcher.matches()) {
    	        appName = appName.replaceAll("[^a-zA-Z0-9.\\-:@_|\\\\/()+ ]", "");
    	      }
    	      Matcher InsNameMatcher = Constants.INS_NAME_PATTERN.matcher(insName);
    	      if (!InsNameMatcher.matches()) {
    	          insName = insName.replaceAll("[^a-zA-Z0-9.\\-:@_|\\\\/()+ ]", "");
    	      }
    	    } catch (Exception e) {
    	      AMLog.debug("[ApmInsightMOManager] [createInstance] :: Exception while checking Application/Instance Name to match the regex", e);
    	      e.printStackTrace();
    	    }
    	    // The port goes through String.valueOf and then Long.parseLong, so both a Long 8080
    	    // and a String "8080" give "web01:8080". A non-numeric port throws
    	    // NumberFormatException out of the method.
    	    String instanceName = insName + ":" + Long.parseLong(String.valueOf(connectionInfo.get("port")));
    	    
    	    String instanceDisplayName; 
    	    
    	    // With the vmhost flag stored as the text "true", a .NET instance is shown by its
    	    // MachineName, for example "WEB01 (App Name: shop)". Without MachineName, or for other
    	    // agents, the host:port name is used, for example "web01:8080 (App Name: shop)".
    	    if(InstanceType.DOTNET.name().equals(connectionInfo.get("application.type")) && "true".equals(DBUtil.getGlobalConfigValue("am.apminsight.vmhost.enabled"))) {
    			String vmHostName = (String) connectionInfo.get("MachineName");
    			instanceDisplayName = ((vmHostName != null) ? vmHostName : instanceName) + " (App Name: " + appName + ")";
    			
    		} else {
    			instanceDisplayName = instanceName + " (App Name: " + appName + ")";
    			
    	    }
    	    
    	    // addMO reads exactly this order: resource name, resource type, display name,
    	    // description. The description here is empty.
    	    String[] moProps = { instanceName, ResourceType.INSTANCE.getName(), instanceDisplayName, "" };
          instanceId = addMO(moProps);
          // The display name is cached under the instance id as a String, the same key form that
          // renameApplication later overwrites.
          APMInsightCacheAPI.addToMap("MONITOR_DISPLAY_NAME_CACHE", String.valueOf(instanceId), instanceDisplayName);
          AMLog.logAPMIDebugMsg("APM Ins creation, ResId: " + instanceId + " with Display Name: " + instanceDisplayName);
          
          // The server's own default monitor is not counted as a newly added monitor in the
          // tracker, but it is otherwise created like any instance.
          boolean isDefaultMonitorInstance = checkForDefaultMonitor(connectionInfo);
          
          if (instanceId != -1L && !isDefaultMonitorInstance) {
            TrackerUtil.newMonitorAddSucceed();
          }
          
          // IP may already be a JSONArray or a JSON text that might be HTML-escaped, which is
          // unescaped before parsing. A parse failure is logged and leaves ipAddress null.
          JSONArray ipAddress = null;
          Object ipObj = connectionInfo.get("IP");
          if (ipObj != null) {
            try {
              if (ipObj instanceof JSONArray) {
                ipAddress = (JSONArray) ipObj;
              } else {
                String ipStr = (String) ipObj;
                ipStr = InsightUtilApi.unescapeHTMLContent(ipStr);
                ipAddress = (JSONArray) (new JSONParser().parse(ipStr));
              }
            } catch (Exception ex) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmInsightMOManager] [createInstance] Couldn't parse IP Address - " + ipObj, ex);
            }
          }
          
          String agentType = connectionInfo.get("application.type").toString();
          String ipAddressAsCsv = StringUtils.getAsCSV(ipAddress, false);
    
          // A missing server.monitor.key is stored as "-1" in the instance row. The connect-info
          // update near the end uses "" for the same case.
          String serverKey = connectionInfo.getOrDefault("server.monitor.key", (V) "-1").toString();
          
          // Parse agent.version safely
          Object agentVersion = connectionInfo.get("agent.version");
          // version stays 0.0 when agent.version is absent, not a String (for example a number),
          // empty or not a float. "5.2" gives 5.2f, while "5.2.1" throws NumberFormatException and
          // is logged.
          Float version = 0.0f;

          if (agentVersion instanceof String && !StringUtils.isEmptyString((String) agentVersion)) {
              try {
                  version = Float.parseFloat((String) agentVersion);
              } catch (NumberFormatException nfe) {
                  APMInsightLogger.getLogger().log(Level.WARNING,"[ApmInsightMOManager] [createInstance] Invalid AGENT_VERSION value: " + agentVersion + ", defaulting to 0.0", nfe);
              }
          }

          // Values are bound positionally to add.instance.info, so this order must match that
          // query. The IP CSV is cut to its first 1000 characters, and a missing MachineName or
          // service.version becomes "".
          Object[] testValues = {
                  instanceId, 
                  instanceName, 
                  applicationId, 
                  insName, connectionInfo.get("port"),
			      agentType, 
			      version,
			      connectionInfo.get("MachineName") != null? connectionInfo.get("MachineName") : "",
				  (ipAddressAsCsv.length() > 1000 ? ipAddressAsCsv.substring(0, 1000) : ipAddressAsCsv),
			      connectionInfo.get("service.version") != null? connectionInfo.get("service.version") : "",
			      serverKey
			      };
			  APMInsightLogger.getLogger().log(Level.FINE, "Incoming values of instance Details " + Arrays.toString(testValues));
			  APMInsightLogger.getLogger().info("Add new instance query :: add.instance.info");
			  SQLQueryAPI.executeUpdate("add.instance.info", testValues, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			  	
			  // Insert into apm_instance_details query
			  String cInfo = connectionInfo.get("host.type") != null ? (String) connectionInfo.get("host.type"):"";
			  // Wall-clock time in epoch milliseconds is stored with the details row.
			  long time = System.currentTimeMillis();
			  
			  String actualHostName = "";
			  
			  String applicationType = connectionInfo.get("application.type").toString();
			  
			  // The actual host name is only collected for Java agents, with the same key order as
			  // isInstanceExist. Other agents store "".
			  if("Java".equalsIgnoreCase(applicationType)) {
				  
					String[] possibleKeysForMachineName = {"fqdn", "actual.hostname"};
					
					for (String key : possibleKeysForMachineName) {
					    String value = (String) connectionInfo.get(key);
					    if (!StringUtils.isEmptyString(value)) {
					        actualHostName = value;
					        break;
					    }
					}
					
			  }
			  // A missing collector version is stored as "0".
			  Object otel_version = (connectionInfo.get("otelcollector.version") != null) ? connectionInfo.get("otelcollector.version") : "0" ;
			  
			  Object[] addInstanceHostType = new Object[] {instanceId, applicationId, cInfo, time ,actualHostName, otel_version};
			  APMInsightLogger.getLogger().info("Add new instance details query :: "+ Arrays.toString(addInstanceHostType));
			  SQLQueryAPI.executeUpdate("add.instance.details", addInstanceHostType, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    
          // The waiting-cache key is the cleaned application name and the raw port, for example
          // "shop:8080", mapped to the new instance id as a String.
          String applicationNameVsPort = new StringBuilder(appName).append(":").append(connectionInfo.get("port")).toString();
    
          // ADDMONITOR_MONITOR_ADD_CACHE_MAP is a static map from agent type to an inner map. The
          // inner map is created the first time an agent type is seen, and later instances of that
          // type are added to the existing one.
          if (APMInsightAPMConstants.ADDMONITOR_MONITOR_ADD_CACHE_MAP.containsKey(agentType)) {//agentType is similar to map key in map.
              Map<String, String> agentWaitingCache = APMInsightAPMConstants.ADDMONITOR_MONITOR_ADD_CACHE_MAP.get(agentType);
              agentWaitingCache.put(applicationNameVsPort, String.valueOf(instanceId));
              APMInsightAPMConstants.ADDMONITOR_MONITOR_ADD_CACHE_MAP.put(agentType, agentWaitingCache);
          } else {
        	  
              Map<String, String> agentWaitingCache = new HashMap<String, String>();
              agentWaitingCache.put(applicationNameVsPort, String.valueOf(instanceId));
              APMInsightAPMConstants.ADDMONITOR_MONITOR_ADD_CACHE_MAP.put(agentType, agentWaitingCache);
          }
          
          // These steps run in order: parent-child mapping, copying the application's thresholds,
          // RCA rows, RCA rules, predefined thresholds, template audit, auto dependency and the
          // trace directory. The first failure is logged and skips the remaining steps in this
          // block, but the instance and its rows stay created.
          try {
            InsightUtilApi.insertParentChildMapper(applicationId, instanceId);
            // The application must already have its threshold mappings, which createApplication
            // sets up, or there is nothing to copy.
            copyAppMappingsToInstances(applicationId, instanceId);
            addInstanceRCAValues(instanceId, applicationId);
            addInstanceRCARulesMapperValues(instanceId);
            // These utilities take int ids, so the long id is narrowed with a cast. The value is
            // kept only while it lies within int range.
            AMPredefinedThresholdConfiguration.updateThreshold((int)instanceId);
            ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation((int)instanceId);
          DependentDeviceUtil.configureAutoDependency((int) instanceId, "APM-Insight-Instance", "");
			// The directory path is the trace prefix followed directly by the id, for example the
			// prefix plus "57".
			FileUtil.getInstance().createDirectory(APMInsightAPMConstants.ins_trace_home_prefix + instanceId);
          } catch (Exception e) {
              APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to add threshold mappings & RCA rules to the instance", e);
          }
          
          // The default monitor gets the self-monitor profile on its application and is registered
          // as the diagnostics instance. Every other instance goes through
          // associateAgentConfigProfileForNewInstance. Failures are logged and do not undo
          // creation.
          try {
              if(isDefaultMonitorInstance){
                  associateSelfMonitorAgentConfigProfile(applicationId);
                  mapInstanceAsDefaultMonitor(instanceId);
              }else{
                  associateAgentConfigProfileForNewInstance(applicationId, instanceId, agentType);
              }	
          } catch(Exception e){
        	  AMLog.debug("[ApmInsightMOManager] : [createInstance] Unable to associate Agent Config Profile to instance." +
                      "Error Message : " + e.getMessage());
        	  e.printStackTrace();
          }
          AppManagerUtil.logMonitorAdditon(String.valueOf(instanceId), "System Operation");

        } else {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Your license supports only " + FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() + " monitors." +
                    "But, You are trying to add more number of monitors than the allowed number of monitors.");
     }

	    // For a cloud application with the global autoscale flag on, each call writes
	    // {"autoScale": true} into the application's config.
	    boolean isCloudApp = InsightUtilApi.isCloudApp(applicationId);
		APMInsightLogger.getLogger().info("Add new instance :: isCloudApp :: "+isCloudApp);
	      
		if (isCloudApp) {
		  
              boolean isAutoScaleEnabled = DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.enabled");
              if (isAutoScaleEnabled) {
                  APMInsightLogger.getLogger().info("Add new instance :: isAutoScaleEnabledByDefault :: "+isAutoScaleEnabled);
                  JSONObject newConfig = new JSONObject();
                  newConfig.put("autoScale", isAutoScaleEnabled);
                  InsightUtilApi.updateAppConfig(applicationId, newConfig);
              }	  
		  
		}
		
		try {
		  
		  boolean isDocker = false;
  
		  if (connectionInfo != null) {
		    
		    // The host type counts as docker only when it equals "docker", ignoring case.
		    String container = (String) connectionInfo.get("host.type");
  
		    if ( container != null && !StringUtils.isEmptyString(container) && container.equalsIgnoreCase("docker")) {
  		    isDocker = true;
  		    }
  
  		  // Missing server key, rule name and process uid are passed as "". The other values are
  		  // cast and passed as found, so they may be null.
  		  String serverKey = connectionInfo.get("server.monitor.key") != null ? connectionInfo.get("server.monitor.key").toString() : "";
  		  String ruleName = connectionInfo.get("process.monitoring.rule.name") != null ? connectionInfo.get("process.monitoring.rule.name").toString() : "";
  		  String processId = connectionInfo.get("process.uid") != null ? connectionInfo.get("process.uid").toString() : "";
  
  		  InsightUtilApi.updateConnectInfo(instanceId, isDocker, (String) connectionInfo.get("cloud.instance.id"), (String) connectionInfo.get("uuid"), (String) connectionInfo.get("fqdn"), serverKey, processId, ruleName, (String) connectionInfo.get("host_os"), (String) connectionInfo.get("autoprofiler.version"));
  		 
		}
  
		} catch (Exception e) {
  		    APMInsightLogger.getLogger().log(Level.SEVERE, "Could not update instance's connect details with the values " + connectionInfo, e);
		}
		
		// The id is -1 when the licence check refused creation.
		return instanceId;
}
  
  /**
   * Records the instance as the diagnostics default monitor. Its id goes into the global config
   * value "am.diagnostics.apminsight", its description is updated and its id string is appended to
   * Constants native ids. The list is created when null, and a repeated id is not checked for.
   * Errors are logged and not thrown.
   */
  private void mapInstanceAsDefaultMonitor(long instanceId) {
        try {
        DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.apminsight", String.valueOf(instanceId));
        DBQueryUtil.updateDescriptionForDefaultMonitor(instanceId);
        ArrayList nativeIds = Constants.getNative_ids();
        if (nativeIds == null) {
            nativeIds = new ArrayList();
        }
        nativeIds.add(String.valueOf(instanceId));
        Constants.setNative_ids(nativeIds);
    } catch(Exception e){
          AMLog.debug("[ApmInsightMOManager] : [mapInstanceAsDefaultMonitor] Unable to Map Default Monitor to NativeIds. " +
                  "Error Message : " + e.getMessage());
          e.printStackTrace();
      }
  }
  
   /**
    * Undoes mapInstanceAsDefaultMonitor, but only when the global value equals this id, ignoring
    * case. It resets the value to "-1" and removes the id string from native ids. If the config
    * value is null, the comparison throws and the error is logged.
    */
   private void removeInstanceEntryForDefaultMonitor(String instanceId) {
       try {
           if (DBUtil.getGlobalConfigValue("am.diagnostics.apminsight").equalsIgnoreCase(instanceId)) {
               DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.apminsight", "-1");
               ArrayList nativeIds = Constants.getNative_ids();
               if (nativeIds != null) {
                   nativeIds.remove(String.valueOf(instanceId));
                   Constants.setNative_ids(nativeIds);
               }
           }
       } catch(Exception e){
      AMLog.debug("[ApmInsightMOManager] : [removeInstanceEntryForDefaultMonitor] Unable to Map Default Monitor to NativeIds. " +
          "Error Message : " + e.getMessage());
      e.printStackTrace();
    }
}  
  /**
   * Returns the application's RESOURCEID by name, or -1 when absent. Query errors are rethrown as
   * RuntimeException.
   */
  public Long isApplicationExist(String applicationName) {
    long applicationId = -1L;
    try {
      String sql = SQLQueryAPI.getSQLString("get.application.byname", new Object[] { applicationName });
      applicationId = (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "RESOURCEID", long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while adding new application.", e);
      throw new RuntimeException(e);
    }
    return applicationId;
  }
  
  /**
   * Creates an application monitor once the licence allows it. It writes the managed object, the
   * application row and an extended row, then adds default thresholds, RCA data and predefined
   * thresholds, makes sure the background schedulers exist and builds the default dashboard. It
   * returns -1 without writing anything when the licence check fails.
   */
  public <K, V> Long createApplication(Map<K, V> connectionInfo) throws Exception {
	  long applicationId = -1L;

    if (DataCollectionControllerUtil.isallowed() && PluginUtil.isallowedForOPMPlus("APM-Insight-Instance")) {
	      
	      String applicationName = (String) connectionInfo.get("application.name");
      String hostName = (String) connectionInfo.get("hostname");
      String port = connectionInfo.get("port").toString();
      // The guard key is "name:host:port", for example "shop:web01:8080". It has no application
      // id, unlike the instance key, so the two guards do not collide for one agent connection.
      String cacheKey = applicationName+":"+hostName+":"+port;
      
      if(!ConnectionRequestManager.allowRequest(cacheKey)) {
    	  
    	  throw new RuntimeException("Duplicate connection request received within 2 minutes");
      }
	      
        // The application name serves as both resource name and display name.
        String[] moProps = {applicationName, ResourceType.APPLICATION.getName(), applicationName, "" };
      applicationId = addMO(moProps);
        APMInsightCacheAPI.addToMap("MONITOR_DISPLAY_NAME_CACHE", String.valueOf(applicationId), applicationName);
        AMLog.logAPMIDebugMsg("APM App creation, ResId: " + applicationId + " with Display Name: " + applicationName);
        Object[] params = {applicationId, applicationName};
        String query = SQLQueryAPI.getSQLString("add.application",params);
        APMInsightLogger.getLogger().info("Add new application query :: "+query);
        SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
	      
        // The extended row starts with -1 in both value columns.
        String addApplicationEntry = SQLQueryAPI.getSQLString("add.application.details.ext", new Object[] { applicationId, -1, -1 });
        APMInsightLogger.getLogger().info("Add new instance Archival query :: "+addApplicationEntry);
        SQLQueryAPI.executeUpdate(addApplicationEntry, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
	      
      boolean isDefaultMonitorInstance = checkForDefaultMonitor(connectionInfo);
      // The default monitor's application skips the default response time and Apdex threshold
      // mappings, but still receives the RCA rows and rules below.
      if (!isDefaultMonitorInstance) {
        addDefaultAppAttrThresholdMappings(applicationId);
      }
      addApplicationRCAValues(applicationId);
      addApplicationRCARulesMapperValues(applicationId);
      AMPredefinedThresholdConfiguration.updateThreshold(applicationId);
      ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(applicationId);

      // The attribute updater is started only if it is not already running.
      if (!ScheduledAttributeUpdater.isRunning)  {
        ScheduledAttributeUpdater.init();
      }
	      
	      // Each scheduler is looked up by name. Only when none exists is it created, started and
	      // given its first task, so later applications reuse the running one.
	      // "APMInsight_Autoscaling" runs APMInsightManageUnmanager and "APMInsight_DataCleanUp"
	      // runs APMInsightAutoscaleScheduler.
	      Scheduler apmInsightAutoManageUnmanageScheduler = Scheduler.getScheduler("APMInsight_Autoscaling");
	      
        if(apmInsightAutoManageUnmanageScheduler == null) {
        apmInsightAutoManageUnmanageScheduler = Scheduler.createScheduler("APMInsight_Autoscaling", 1);
        apmInsightAutoManageUnmanageScheduler.start();
        apmInsightAutoManageUnmanageScheduler.scheduleTask(new APMInsightManageUnmanager(), System.currentTimeMillis());
        
	      }
        Scheduler apmInsightScheduler = Scheduler.getScheduler("APMInsight_DataCleanUp");
	      
        if (apmInsightScheduler == null) {
        apmInsightScheduler = Scheduler.createScheduler("APMInsight_DataCleanUp", 1);
        apmInsightScheduler.start();
        apmInsightScheduler.scheduleTask(new APMInsightAutoscaleScheduler(), System.currentTimeMillis());
      }
	      
        AppManagerUtil.logMonitorAdditon(String.valueOf(applicationId), "System Operation");
        // Create dashboard for the newly created APM Insight application
        DashboardService.createDefaultApplicationDashboardForInsightApp(applicationId, isDefaultMonitorInstance);
      
    } else {
     	APMInsightLogger.getLogger().log(Level.SEVERE, "Your license supports only "+ FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()
	    		 +" monitors.But, You are trying to add more number of monitors than the allowed number of monitors.");
	     }
	      
	      return applicationId;
  }
    
  /**
   * Renames an application and every instance display name under it. Each instance row gives (id,
   * current name), the new display name comes from APMInsightServerUtil.formatInstanceDisplayName,
   * and both the cache and the database are updated. Any exception is logged and reported as
   * false. Updates already run are not rolled back.
   */
  public boolean renameApplication(Long appId, String updatedName) {
    try {
      String getInstancesQuery = SQLQueryAPI.getSQLString("get.instances.for.app.rename", new Object[]{appId});
      List<Object[]> ids = SQLQueryAPI.getAsListOfArray(getInstancesQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

      if (ids != null && !ids.isEmpty()) {
        for (Object[] id : ids) {
          String resourceId = String.valueOf(id[0]);
          String resourceName = String.valueOf(id[1]);
          String replacedName = APMInsightServerUtil.formatInstanceDisplayName(resourceName, updatedName);

          String updateQuery = SQLQueryAPI.getSQLString("update.instance.display.name", new Object[]{replacedName, resourceId});
          // For each instance the cache entry is written before the database update, so the cached
          // name is set even if the update then throws.
          APMInsightCacheAPI.addToMap("MONITOR_DISPLAY_NAME_CACHE", String.valueOf(resourceId), replacedName);
          SQLQueryAPI.executeUpdate(updateQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        }

        APMInsightCacheAPI.addToMap("MONITOR_DISPLAY_NAME_CACHE", String.valueOf(appId), updatedName);
        String apmAppQuery = SQLQueryAPI.getSQLString("update.apm.application.name", new Object[]{updatedName, appId});
        // updatedName fills the first two parameters of the managed object update, followed by the
        // application id.
        String managedObjectQuery = SQLQueryAPI.getSQLString("update.application.managed.object.name", new Object[]{updatedName, updatedName, appId});

        SQLQueryAPI.executeUpdate(apmAppQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        SQLQueryAPI.executeUpdate(managedObjectQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        // The user-scoped APPLICATION_INFO_MAP entry is removed so the next read loads the new
        // name.
        String appInfoCacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP");
        APMInsightCacheAPI.removeFromMap(appInfoCacheKey, new String[]{String.valueOf(appId)});
      }
      return true;
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmInsightMOManager] [renameApplication] Failed to rename application with id: " + appId, e);
        return false;
    }
  }
  /**
   * True only when the hostname resolves to this machine's address, application.type is "Java" and
   * application.name is "APM Default Monitor" (both ignoring case), and the port equals this
   * server's webserver.port, or ssl.port when SSL is on. For example, a local agent named "APM
   * Default Monitor" on 9090 with webserver.port 9090 and no SSL matches. Any exception yields
   * false.
   */
  public <K, V> boolean checkForDefaultMonitor(Map<K, V> connectionInfo) {
    boolean isDefaultMonitor = false;
    try {
        String apmPort = System.getProperty("webserver.port");
        if (EnterpriseUtil.isSslEnabled) {
            apmPort = System.getProperty("ssl.port");
        }
        if (localHostCheck((String)connectionInfo.get("hostname"))) {
            String appType = (String) connectionInfo.getOrDefault("application.type", (V) "");
            String appName = (String) connectionInfo.getOrDefault("application.name", (V) "");
            // The port is turned into text so a Long 9090 compares equal to the property text
            // "9090".
            String appServerPort = connectionInfo.getOrDefault("port", (V) "").toString();
            
            AMLog.debug("[checkForDefaultMonitor] appType: " + appType + ", appName: " + appName + ", appServerPort: " + appServerPort);
    
            if (appType.equalsIgnoreCase("Java") &&
                    appName.equalsIgnoreCase("APM Default Monitor") &&
                    appServerPort.equals(apmPort)) {
                isDefaultMonitor = true;
                AMLog.debug("[checkForDefaultMonitor] Default monitor condition matched.");
            }
        }
    } catch(Exception e) {
          AMLog.debug("[ApmInsightMOManager] : [checkForDefaultMonitor] Exception in getting APM URL. Error Message :" +
                  e.getMessage());
        e.printStackTrace();
    }
      return isDefaultMonitor;
  }
 
  private boolean localHostCheck(String hostNameString) {
        boolean isLocalHost = false;
        try{
            String localHostIPAddress = InetAddress.getLocalHost().getHostAddress();
            String hostmachineIpAddress = "";
            if(isValidIpAddress(hostNameString)){
                 hostmachineIpAddress = hostNameString;
            }else{
                 hostmachineIpAddress = InetAddress.getByName(hostNameString).getHostAddress();
            }
            isLocalHost = localHostIPAddress.equalsIgnoreCase(hostmachineIpAddress);
        } catch (Exception e) {
            AMLog.debug("[ApmInsightMOManager] : [checkForDefaultMonitor] Exception in getting LocalHost/AppServer Details. " +
                    "Error Message : " + e.getMessage());
        }
        return isLocalHost;
  }
  
	   public static boolean isValidIpAddress(String input){
	          String IP_PATTERN = "^(?:(?:[01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}(?:[01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	          return Pattern.matches(IP_PATTERN, (CharSequence)input);
	    }
  	  
  @Override
  public boolean manageAgents(HttpServletRequest request) throws Exception {
    String[] resourceIds = StringUtils.convertToStringArray(getIdsToProcess(request,  ResponseCode.MANAGE_AGENT));

    if (resourceIds == null || resourceIds.length < 0) {
	      return false;
    }

    // Data collection is re-enabled only for the single resourceId request parameter. The MO state
    // update below covers every id returned by getIdsToProcess.
    String[] resourceIdForConfProcessing = {request.getParameter("resourceId").toString()};
    DataCollectionControllerUtil.updateManageMonitors(resourceIdForConfProcessing, null);
    updateApmInsightMOState(resourceIds,  ResponseCode.MANAGE_AGENT);
    FreeEditionDetails.setExtraMonitorsPage(true);

	  // The ids are joined as CSV, for example "101,102", and bound with 0 and -1 as the new
	  // autosuspend values.
	  String query = SQLQueryAPI.getSQLString("update.autosuspended.instances", new Object[]{ 0, -1,StringUtils.getAsCSV(resourceIds, false)});
    SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_APPLICATIONS"), resourceIds);
    APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"), resourceIds);

	return true;
  }

  @Override
  public boolean unManageAgents(HttpServletRequest request) throws Exception {
    new APMInsightManageUnmanager().setAutoscaleAction(false);
    String[] resourceIds =  StringUtils.convertToStringArray(getIdsToProcess(request,  ResponseCode.UNMANAGE_AGENT));

   if (resourceIds != null && resourceIds.length>=0) {
    DataCollectionControllerUtil.updateUnManageMonitors(resourceIds, null);
    updateApmInsightMOState(resourceIds, ResponseCode.UNMANAGE_AGENT);
    return true;
   } else {
	   return false;
   
	 }
  }
 
  @Override
  public boolean deleteAgents(HttpServletRequest request) throws Exception {
    String[] resourceIds =  StringUtils.convertToStringArray(getIdsToProcess(request, ResponseCode.DELETE_AGENT));

    if(resourceIds != null && resourceIds.length>=0) {
    String[] updatedresIds = (String[]) updateApmInsightMOState(resourceIds, ResponseCode.DELETE_AGENT);
    
    if (DBQueryUtil.isMysql()) {
      String query = SQLQueryAPI.getSQLString("delete.table.dynamic", new Object[] { "apm_applications_ext", "APPLICATIONID", StringUtils.getAsCSV(resourceIds, false) });
      SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }

    deleteApmInsightMonitors(updatedresIds);
        
        try {//App/Inst Ids => resource Id values are cleared if resources are deleted.
        APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_APP_CREATION");
        APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_INS_CREATION");
        } catch (Exception e) {
            AMLog.debug("[ApmInsightMOManager] :: [deleteAgents] Exception occured while updating cache for Application/Instance name while deletion. Error Message ::"+e);
        }
    
    // For each deleted id, the default monitor registration is undone if it pointed at this id,
    // and the id leaves both autosuspend caches.
    for (String deletedId : updatedresIds) {
      removeInstanceEntryForDefaultMonitor(deletedId);
      APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"), new String[]{deletedId});
      APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_APPLICATIONS"), new String[]{deletedId});
    }
    return true;
    } else {
    	return false;
    
     }
  }
  
  @Override
  protected Long[] getIdsToProcess(HttpServletRequest request,  ResponseCode requestOpn) throws Exception {
    if (!UserUtil.checkOperatorPermission(request)) {
      return null;
    }
    return super.getIdsToProcess(request, requestOpn);
  }

  /**
   * Needs at least four values in the order resource name, type, display name, description, and
   * ignores any extra. The DAO assigns RESOURCEID on create, which is read back and widened to
   * long. DAO failures propagate to the caller.
   */
  private static Long addMO(String... moProps) throws SQLException, UserTransactionException, NmsStorageException {
    if (moProps.length < 4) {
      throw new IllegalArgumentException("Number of parameters to passed to create managed object must be 4 in the strict order - " + "ResourceName, ResourceType, DisplayName & Description.");
    }

    String resourceName = moProps[0];
    String resourceType = moProps[1];
    String displayName = moProps[2];
    String description = moProps[3];

    AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();

    AMManagedObject ammo = new AMManagedObject();
    ammo.setRESOURCENAME(resourceName);
    ammo.setType(resourceType);
    ammo.setDISPLAYNAME(displayName);
    ammo.setDESCRIPTION(description);
    dao.create(ammo);
    return Integer.valueOf(ammo.getRESOURCEID()).longValue();
  }

  /**
   * Copies the application's threshold for each application attribute to the matching instance
   * attribute. When both resource types have base attributes, the base attributes are copied the
   * same way. Attributes without an application threshold are skipped.
   */
  private static void copyAppMappingsToInstances(long applicationId, long instanceId) throws Exception {
    for(Attribute attr : ResourceType.APPLICATION.getAttributes()) {
      long appAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.APPLICATION);
      long insAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.INSTANCE);
      
      copyAppThresholdMappingsToInstances(applicationId, appAttrId, instanceId, insAttrId);
    }
    
    if(ResourceType.APPLICATION.hasBaseAttributes() && ResourceType.INSTANCE.hasBaseAttributes()) {
      Attribute[] baseAttr = Attribute.getBaseAttributes();
      
      for(Attribute attr : baseAttr) {  
      long appAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.APPLICATION);
      long insAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.INSTANCE);
      
      copyAppThresholdMappingsToInstances(applicationId, appAttrId, instanceId, insAttrId);
    }
  }
  }

  /**
   * Maps the application's response time attribute to threshold 3 and its Apdex attribute to 8.
   * Each mapping is stored both in the database and in the in-memory threshold configuration keyed
   * "<resourceId>_<attrId>", for example "12_4021".
   */
  private static void addDefaultAppAttrThresholdMappings(Long applicationId) throws Exception {
    Long appRespTimeAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.RESPONSE_TIME, ResourceType.APPLICATION);
    
    SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[]{applicationId, appRespTimeAttrId, 3}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    
    String entity = applicationId.toString() + "_" + appRespTimeAttrId.toString();
    AttributeAndThresholdAPI.setThresholdconfiguration(entity, Integer.valueOf(3).longValue());
    
    Long appApdexAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.APDEX, ResourceType.APPLICATION);
    
    SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[]{applicationId, appApdexAttrId, 8}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    entity = applicationId.toString() + "_" + appApdexAttrId.toString();
    AttributeAndThresholdAPI.setThresholdconfiguration(entity, Integer.valueOf(8).longValue());
  }
  
  /**
   * Links the application's health to the instance's health, then links the instance's health to
   * its own dependent attributes.
   */
  private static void addInstanceRCAValues(long instanceId, long applicationId) throws Exception {
    mapParentHealthToChildHealth(applicationId, ResourceType.APPLICATION, instanceId, ResourceType.INSTANCE);
    mapHealthToDependents(instanceId, ResourceType.INSTANCE);
  }
  
  private static void addApplicationRCAValues(long applicationId) throws Exception {
      mapHealthToDependents(applicationId, ResourceType.APPLICATION);
  }
  
  /**
   * Only the health attribute gets a rule for an instance, with rule type 1.
   */
  private static void addInstanceRCARulesMapperValues(long instanceId) throws Exception {
    addHealthRcaRule(instanceId, ResourceType.INSTANCE);
  }
  
  /**
   * An application gets rule type 1 on its health attribute and also on its availability
   * attribute.
   */
  private static void addApplicationRCARulesMapperValues(long applicationId) throws Exception {
    addHealthRcaRule(applicationId, ResourceType.APPLICATION);
    
    long availAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, ResourceType.APPLICATION);
    addRcaRule(applicationId, availAttrId, 1);
  }
  
  /**
   * Links the key transaction's health to its dependents, finds its application, links the
   * application's health to the transaction's health and adds rule type 1 on the transaction
   * health attribute. The application lookup needs the key transaction row that
   * createTransactionMonitor inserts before calling this.
   */
  private static void addKeyTransactionRCAandRulesMapping(long keyTransactionId) throws Exception {
    long txnHealthAttrId = mapHealthToDependents(keyTransactionId, ResourceType.TRANSACTION);
    long applicationId = APMInsightDBUtil.getAppIdForKeyTxnId(keyTransactionId);
    
    mapParentHealthToChildHealth(applicationId, ResourceType.APPLICATION, keyTransactionId, ResourceType.TRANSACTION);
    addRcaRule(keyTransactionId, txnHealthAttrId, 1);
  }
  
  /**
   * Copies nothing when the application has no threshold for that attribute (null id). Otherwise
   * it writes the row and the in-memory entry keyed "<instanceId>_<insAttrId>".
   */
  private static void copyAppThresholdMappingsToInstances(Long applicationId, Long appAttrId, Long instanceId, Long insAttrId) throws Exception {
    Long appAttrThresholdId = AttributeAndThresholdAPI.getThresholdId(applicationId.toString(),appAttrId.toString());
    
    if (appAttrThresholdId != null) {
      SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[]{instanceId, insAttrId, appAttrThresholdId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

      String entity = instanceId.toString() + "_" + insAttrId.toString();
      AttributeAndThresholdAPI.setThresholdconfiguration(entity, appAttrThresholdId);
    }
  }
  
  /**
   * The caller passes an empty list, which this call fills with dependent attribute ids, and the
   * health attribute id is returned.
   */
  private static long getHealthAttrAndDependents(ResourceType type, List<Long> dependents) throws Exception {
    return APMAttrAndThresholdManager.getHealthDependentAttrIds(type, dependents);
  }

  private static long getHealthAttrId(ResourceType type) throws Exception {
    return AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, type);
  }
  
  /**
   * Parameter order is parent resource, parent attribute, child resource, child attribute.
   */
  private static void insertRcaMapper(long parentResId, long parentAttrId, long childResId, long childAttrId) throws Exception {
    SQLQueryAPI.executeUpdate("insert.rca.mapper", new Object[]{parentResId, parentAttrId, childResId, childAttrId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
  }
  
  /**
   * Parent and child resource are the same id here, so the health attribute becomes the parent of
   * each dependent attribute. Resource 57 with health 10 and dependents [11, 12] gives rows
   * (57,10,57,11) and (57,10,57,12), and 10 is returned.
   */
  private static long mapHealthToDependents(long resourceId, ResourceType type) throws Exception {
    List<Long> dependents = new ArrayList<>();
    
    long healthAttrId = getHealthAttrAndDependents(type, dependents);
    
    for (Long depAttrId: dependents) {
      insertRcaMapper(resourceId, healthAttrId, resourceId, depAttrId);
    }
    return healthAttrId;
  }
  
  /**
   * Links the health attributes of two different resources, for example an application to one of
   * its instances or key transactions.
   */
  private static void mapParentHealthToChildHealth(long parentResId, ResourceType parentType, long childResId, ResourceType childType) throws Exception {
    long parentHealthAttrId = getHealthAttrId(parentType);
    long childHealthAttrId = getHealthAttrId(childType);
    
    insertRcaMapper(parentResId, parentHealthAttrId, childResId, childHealthAttrId);
  }
  
  private static void addRcaRule(long resourceId, long attrId, int ruleType) throws Exception {
    SQLQueryAPI.executeUpdate("insert.rca.rules.mapper", new Object[]{resourceId, attrId, ruleType}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
  }
  
  private static void addHealthRcaRule(long resourceId, ResourceType type) throws Exception {
    long healthAttrId = getHealthAttrId(type);
    addRcaRule(resourceId, healthAttrId, 1);
  }

  @Override
  public boolean manageAgents(RequestInfo requestInfo)throws Exception {
    return false;
  }

  @Override
  public boolean unManageAgents(RequestInfo requestInfo)throws Exception {
    return false;
  }

  @Override
  public boolean deleteAgents(RequestInfo requestInfo)throws Exception {
    return false;
  }

  @Override
  public <K, V> Long createHost(String hostName) throws Exception {
    return null;
  }

  @Override
  public <K, V> Long createInstance(long applicationId,Map<K, V> connectionInfo, long hostId, boolean applyHostLicense) throws Exception {
    return createInstance(applicationId, connectionInfo);
  }

  @Override
  public boolean deleteAgents(Long[] resourceIds) throws Exception {
    return false;
  }

    @Override
    public boolean deleteAgents(ResourceType resType, long instanceId) throws Exception {
        Long[] resourceIdsList = null;
        ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceId);
        
        if (appInfo == null) {
          AMLog.info("[ApmInsightMOManager] :: [deleteAgents] ApplicationInfo is null for instanceId:" + instanceId
                + ". Proceeding with instance-only deletion.");
          resourceIdsList = new Long[] {instanceId};
        } else {
          resourceIdsList = (appInfo.getInstanceCount() > 1 ? new Long[] {instanceId}
              : new Long[] {instanceId, appInfo.getApplicationId()});
        }

        String[] resourceIds = StringUtils.convertToStringArray(resourceIdsList);
        
        if(resourceIds != null && resourceIds.length>=0) {
        String[] updatedresIds = (String[]) updateApmInsightMOState(resourceIds, ResponseCode.DELETE_AGENT);
        deleteApmInsightMonitors(updatedresIds);
        
         try {
        APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_APP_CREATION");
        APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_INS_CREATION");
        // The instance's autosuspend cache entry is always cleared. The application's entry is
        // cleared only when it was deleted with its single instance.
        APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"), Long.valueOf(instanceId));
        if (appInfo != null && appInfo.getInstanceCount() == 1) {
          APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_APPLICATIONS"), Long.valueOf(appInfo.getApplicationId()));
        }
        } catch (Exception e){
            AMLog.debug("[ApmInsightMOManager] :: [deleteAgents] Exception occured while updating cache for Application/Instance name while deletion resource id-"+instanceId+" cache info."+
                    "Error Message ::"+e);
        }
         
        return true;
        } else {
            return false;
        }
        }

    /**
     * Hash keys are read before deleteMonitor runs and then handed to deleteHashKeysForResources,
     * so cleanup works from values captured while the monitors still existed.
     */
    private static void deleteApmInsightMonitors(String[] updatedresIds) {
        Map<Long, String> hashKeysBeforeDelete = ApmReferencedUtil.readHashKeysForResources(updatedresIds);
        DataCollectionDBUtil.deleteMonitor(updatedresIds, new Properties(), "APM-Insight-Instance");
        ApmReferencedUtil.deleteHashKeysForResources(updatedresIds, hashKeysBeforeDelete);
    }

  @Override
  public boolean deleteAgents(RequestInfo requestInfo, String resourceName,String resourceType) throws Exception {
    return false;
  }

  @Override
  public void deleteApplications(Long[] applicationIds) throws Exception {
  }

  @Override
  public void deleteInstances(Long[] instanceIds) throws Exception {
  }
  
  @Override 
    public boolean handleBulkAction(Map params) throws Exception{
      return false;
  }
  
  @Override
  public Long isApplicationExist(String applicationName, String type) {
    long applicationId = -1L;
    try {
      String sql = SQLQueryAPI.getSQLString("get.application.bynameandtype", new Object[] { applicationName, type });
      applicationId = (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "APPLICATIONID", long.class,
          SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    } catch (Exception e) {
    	APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while adding new application.", e);
      throw new RuntimeException(e);
    }
    return applicationId;
  }
  
  @Override
  	public boolean manageAgents(Long[] instanceId) throws Exception {
	    String[] resourceIds = StringUtils.convertToStringArray(instanceId);

	    if (resourceIds == null || resourceIds.length < 0) {
	      return false;
	    }

	    DataCollectionControllerUtil.updateManageMonitors(resourceIds, null);
	    updateApmInsightMOState(resourceIds,  ResponseCode.MANAGE_AGENT);
	    
	    String query = SQLQueryAPI.getSQLString("update.autosuspended.instances", new Object[]{ 0, -1,StringUtils.getAsCSV(resourceIds, false)});
	    SQLQueryAPI.executeUpdate(query,  SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
	    APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_APPLICATIONS"), resourceIds);
	    APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"), resourceIds);
	    
	    return true;
 }
  
  @Override
  public boolean manageAgents(ResourceType resType, long instanceId) throws Exception {
    return false;
  }

  @Override
  public boolean unManageAgents(Long[] resourceId) throws Exception {
    new APMInsightManageUnmanager().setAutoscaleAction(false);
    String[] resourceIds =  StringUtils.convertToStringArray(resourceId);

   if (resourceIds == null || resourceIds.length == 0) {
     return false;
   }
   DataCollectionControllerUtil.updateUnManageMonitors(resourceIds, null);
   updateApmInsightMOState(resourceIds, ResponseCode.UNMANAGE_AGENT);
   
   return true;
  }
  @Override
  public boolean unManageAgents(ResourceType resType, long instanceId) throws Exception {
    new APMInsightManageUnmanager().setAutoscaleAction(false);
        String[] resourceIds = null;
        
        ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceId);
        
        if (appInfo == null) {
          AMLog.info("[ApmInsightMOManager] :: [unManageAgents] ApplicationInfo is null for instanceId:" + instanceId
                + ". Proceeding with instance-only unmanage.");
          resourceIds = StringUtils.convertToStringArray(new Long[] {instanceId});
        } else {
          Long[] ids = appInfo.getInstanceCount() > 1 ? new Long[] {instanceId}
              : new Long[] { appInfo.getApplicationId(), instanceId };
            resourceIds = StringUtils.convertToStringArray(ids);
        }

    if (resourceIds == null || resourceIds.length < 0) {
    	return false;
    }
    DataCollectionControllerUtil.updateUnManageMonitors(resourceIds, null);
    updateApmInsightMOState(resourceIds, ResponseCode.UNMANAGE_AGENT);
    
    return true;
  }

    /**
     * Reads the INSTRUMENTATION JSON and its INSTRUMENTATION_TYPE for a resource. When several
     * rows come back, the last row's values win. It returns null when the column is null, when the
     * JSON has no "filePath", or on any error. Otherwise it returns the JSON stored in that file
     * with "instrumentation_type" added.
     */
    public JSONObject readInstrumentedPackages(long applicationId) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        int instrumentationType = 0;
        String instrumentation = "";
        try {

            ps = AMConnectionPool.getPreparedStatement("select INSTRUMENTATION,INSTRUMENTATION_TYPE from apm_agentconfiginfo where RESOURCEID=?");
            ps.setLong(1, applicationId);
            rs = ps.executeQuery();
            while (rs.next()) {
                instrumentationType = rs.getInt("INSTRUMENTATION_TYPE");
                instrumentation = rs.getString("INSTRUMENTATION");
            }
            JSONParser parser = new JSONParser();

            if (instrumentation == null) {
                return null;
            } else {
                JSONObject fileDetails = (JSONObject) parser.parse(instrumentation);
                if (!fileDetails.containsKey("filePath")) {
                    return null;
                }
                // remove both reads the path and drops it from the parsed column object, which is
                // not used again.
                String filePath = (String) fileDetails.remove("filePath");
                String fileData = InsightUtilApi.readStoredDateFromFile(filePath, "",false);
                JSONObject instrumentationDetails = (JSONObject) parser.parse(fileData);
                instrumentationDetails.put("instrumentation_type", instrumentationType);

                return instrumentationDetails;
            }

        } catch (Exception e) {
            AMLog.debug("[ApmInsightMOManager] : [readInstrumentedPackages]" +
                    " Exception in fetching instrumented packages for a monitor." +
                    "Error Message" + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            // Result set and statement are closed on every path, including the early null returns.
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    @Override
    public <K, V> Long createServerlessChild(long applicationId, Map<K, V> connectInfo) throws Exception {
        return -1L;
    }

    /**
     * The application's own profile counts as custom when it is positive and differs from the
     * default profile for this agent type. A custom profile is attached to the new instance alone,
     * otherwise a positive default is associated with the whole application. With app profile 42
     * and default 5, 42 goes to the instance; with null or 5, default 5 goes to the application.
     * No default profile means nothing is associated.
     */
    private void associateAgentConfigProfileForNewInstance(long applicationId, long instanceId,String agentType){
        Long appProfileId = APMInsightAgentConfigProfileUtil.getAssociatedAPMAgentConfigProfileId(applicationId);
        JSONObject defaultProfileJson = APMInsightAgentConfigProfileUtil.getDefaultAPMAgentConfigurationProfile(agentType);

        if (defaultProfileJson == null || defaultProfileJson.isEmpty()) {
            AMLog.debug("[ApmInsightMOManager] : [associateAgentConfigProfileForNewInstance]" +
                    " No default profile found for agentType=" + agentType +
                    ". Skipping profile association for instanceId=" + instanceId);
            return;
        }

        Long defaultProfileId = StringUtils.getAsLong(defaultProfileJson.get("profile_id"))   ;

        boolean appHasCustomProfile = appProfileId != null && appProfileId > 0 && !appProfileId.equals(defaultProfileId);

        try {
            if (appHasCustomProfile) {
                APMInsightAgentConfigProfileUtil.associateProfileWithSingleMonitor(appProfileId, instanceId);
            } else if (defaultProfileId > 0) {
                APMInsightAgentConfigProfileUtil.associateConfigProfileWithMonitor(defaultProfileId, applicationId);
            }
        } catch (Exception e) {
            AMLog.debug("[ApmInsightMOManager] : [associateAgentConfigProfileForNewInstance] Exception in associating Agent Config Profile." +
                    "Error Message" + e.getMessage(), e);
        }
    }

    /**
     * Associates the self-monitor profile with the application when its id is positive. Errors
     * before the try, such as a missing profile JSON, reach createInstance's catch.
     */
    private void associateSelfMonitorAgentConfigProfile(long applicationId){
        JSONObject profileJson = APMInsightAgentConfigProfileUtil.getSelfMonitorAgentConfigurationProfile();
        Long profileId = StringUtils.getAsLong(profileJson.get("profile_id"));
        if(profileId > 0){
            try {
                APMInsightAgentConfigProfileUtil.associateConfigProfileWithMonitor(profileId, applicationId);
            }catch (Exception e){
                AMLog.debug("[ApmInsightMOManager] : [associateSelfMonitorAgentConfigProfile]" +
                        " Exception in associating APM Agent Self Monitor config profile with monitor." +
                        " Error Message" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public Long createTransactionMonitor(long applicationId, TransactionInfo txnInfo, HashMap<String, Object> inputParams) throws Exception {
        inputParams.put("type", "APM-Key-Transaction");
        inputParams.put("display_name", txnInfo.getTransactionName());
        inputParams.put("application_id", applicationId);
        inputParams.put("transaction_id", txnInfo.getTransactionId());
        String appName = (String) (inputParams.getOrDefault("APPLICATION_NAME", ""));
        String txnDisplayName = txnInfo.getTransactionName() + " (App Name: " + appName + ")";
        // Creating Secondary managed object
        AMSecondaryManagedObject secondaryManagedObject = new AMSecondaryManagedObject();
        secondaryManagedObject.setResourceName(txnInfo.getTransactionName());
        secondaryManagedObject.setDisplayName(txnDisplayName);
        secondaryManagedObject.setType(ResourceType.TRANSACTION.getName());
        AMSecondaryManagedObjectDao.createSecondaryMO(secondaryManagedObject);
        Long keyTransactionId = secondaryManagedObject.getResourceId();
        String regex = (String) (inputParams.getOrDefault("regex", ""));
        Object[] params = {keyTransactionId, applicationId, txnInfo.getTransactionId(), 0, regex};
        String query = SQLQueryAPI.getSQLString("add.keytransaction", params);
        APMInsightLogger.getLogger().info("Add new application query :: "+query);
        SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        InsightUtilApi.insertParentChildMapper(applicationId, keyTransactionId);
        addKeyTransactionRCAandRulesMapping(keyTransactionId);
        AttributesDependencyUtil.applyAvailableTemplateForChildMO(applicationId, keyTransactionId);
        return keyTransactionId;
    }

    @Override
    public void deleteTransactionMonitors(Object[] resourceIds) throws Exception {
        if (resourceIds == null || resourceIds.length == 0) {
            throw new IllegalArgumentException("Resource IDs cannot be null or empty");
        }
        
        List<Long> appIds = new ArrayList<>();
        List<Long> txnIds = new ArrayList<>();
        List<Object> deletedTxnMonitors = new ArrayList<>();
        Map<Long, Vector<String>> appIdToKeyTxnIds = new HashMap<>();
        Map<Long, Long> keyTxnIdToTxnId = new HashMap<>();

        // Collect all transaction monitor IDs to delete
        for (Object resourceId : resourceIds) {
            try {
                Long keyTxnId = StringUtils.getAsLong(resourceId);
                Long appId = APMInsightDBUtil.getAppIdForKeyTxnId(keyTxnId);
                
                if (!appIds.contains(appId)) {
                    appIds.add(appId);
                }

                // Key transaction ids are grouped per application so deleteMO runs once per
                // application. Ids 501 and 502 under app 12 and 601 under app 13 give {12:
                // ["501","502"], 13: ["601"]}.
                Vector<String> keyTxnIdVector = appIdToKeyTxnIds.getOrDefault(appId, new Vector<>());
                keyTxnIdVector.add(String.valueOf(keyTxnId));
                appIdToKeyTxnIds.put(appId, keyTxnIdVector);

                Long txnId = APMInsightDBUtil.getTxnIdForKeyTxnMon(keyTxnId);
                txnIds.add(txnId);
                keyTxnIdToTxnId.put(keyTxnId, txnId);
                deletedTxnMonitors.add(resourceId);

                // Clear individual key transaction from all related caches
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("KEYTXNID_VS_APPID", keyTxnId));
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("KEYTXNID_VS_TXNID", keyTxnId));
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE,
                        "Exception in deleting APM Transaction Monitor - " + resourceId, e);
            }
        }

        // Delete entries in AM common place
        for (Map.Entry<Long, Vector<String>> entry : appIdToKeyTxnIds.entrySet()) {
            Long appId = entry.getKey();
            Vector<String> keyTxnIdVector = entry.getValue();
            DataCollectionControllerUtil.deleteMO(String.valueOf(appId), keyTxnIdVector, true);
        }

        // Update the stored transaction values for the deleted key transactions
        String resourceIdStr = StringUtils.getAsCSV(deletedTxnMonitors, false);
        APMInsightDBUtil.updateTxnKeyValueOnDelete(resourceIdStr, StringUtils.getAsCSV(txnIds, false));

        // Clear caches for all affected applications
        for (Long appId : appIds) {
            // Clear application level key transaction cache
            APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("TXNID_VS_KEYTXNID", appId));
            APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("KEYTRANSACTION_INFO_MAP", appId));

            List<Long> txnIdsList = new ArrayList<>();
            
            // Clear transaction type specific caches
            String cacheKeyHttp = APMInsightCacheAPI.getCacheKeyWithId(TransactionType.HTTP.getCacheKeyNS(), appId);
            String cacheKeyBgt = APMInsightCacheAPI.getCacheKeyWithId(TransactionType.BGT.getCacheKeyNS(), appId);
            APMInsightCacheAPI.removeFromCache(cacheKeyHttp);
            APMInsightCacheAPI.removeFromCache(cacheKeyBgt);
            APMInsightDBUtil.updateTransactionList(txnIdsList, appId);
        }

        // Delete transaction group mappings when key transactions are deleted
        for (Map.Entry<Long, Vector<String>> entry : appIdToKeyTxnIds.entrySet()) {
            Long appId = entry.getKey();
            
            for (String keyTxnIdStr : entry.getValue()) {
                try {
                    Long keyTxnId = StringUtils.getAsLong(keyTxnIdStr);
                    
                    // Get list of transactions associated with this key transaction (if it was a group)
                    ArrayList<String> groupedTxns = APMInsightDBUtil.getTxnsAssociatedWithGroup(keyTxnId);
                    
                    if (groupedTxns != null && !groupedTxns.isEmpty()) {
                        // Remove all mappings for this key transaction group
                        APMInsightDBUtil.deleteTxnsFromTxnGroup(new ArrayList<>(groupedTxns), appId, keyTxnId);

                        // Delete HTTP_GROUP/BGT_GROUP row from webtransactions table
                        Long groupWebtxnId = keyTxnIdToTxnId.get(keyTxnId);
                        // The group's webtxn row is updated only for a positive transaction id
                        // recorded in the first loop.
                        if (groupWebtxnId != null && groupWebtxnId > 0) {
                            APMInsightDBUtil.updateTxnGroupKeyValueOnDelete(String.valueOf(keyTxnId), String.valueOf(groupWebtxnId));
                            AMLog.logAPMIDebugMsg("ApmInsightMOManager :: deleteTransactionMonitors => Deleted HTTP_GROUP/BGT_GROUP webtxn row for keyTxnId=" + keyTxnId + " txnId=" + groupWebtxnId);
                        }
                        
                        // Clear group mapper caches
                        APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("TRANSACTION_GROUP_INFO_MAP_ID_VS_OBJECT", appId));
                        APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("TRANSACTION_GROUP_INFO_MAP_NAME_VS_ID", appId));
                        APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("BG_TRANSACTION_GROUP_INFO_MAP_ID_VS_OBJECT", appId));
                        APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("BG_TRANSACTION_GROUP_INFO_MAP_NAME_VS_ID", appId));
                        APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("TRANSACTION_GROUP_INFO_MAP_TXNID_VS_GROUPIDS", appId));
                        
                        AMLog.logAPMIDebugMsg("ApmInsightMOManager :: deleteTransactionMonitors => Cleaned group mapper for deleted group keyTxnId=" + keyTxnId + " appId=" + appId);
                    }
                } catch (Exception e) {
                    APMInsightLogger.getLogger().log(Level.WARNING,
                            "Exception cleaning group mapper for keyTxnId: " + keyTxnIdStr, e);
                }
            }
        }
    }

    @Override
    public Long createAppParamMonitor(long applicationId, AppParameterInfo appParamInfo, HashMap<String, Object> inputParams) throws Exception {
        return -1L;
    }

    @Override
    public void deleteAppParamMonitors(Object[] resourceIds) throws Exception {
    }
    
    @Override
    public boolean autoscaleManageAgents(Long[] resourceIds) throws Exception {
      return this.manageAgents(resourceIds);
    }
    
    @Override
    public boolean autoscaleUnmanageAgents(Long[] resourceId) throws Exception {
      // Marks the action as autoscale-driven, then unmanages like the manual Long[] version. Null
      // or empty input returns false.
      new APMInsightManageUnmanager().setAutoscaleAction(true);
      String[] resourceIds =  StringUtils.convertToStringArray(resourceId);
      
      if (resourceIds == null || resourceIds.length == 0) {
        return false;
      }
      
      DataCollectionControllerUtil.updateUnManageMonitors(resourceIds, null);
      updateApmInsightMOState(resourceIds, ResponseCode.UNMANAGE_AGENT);
      return true;
    }
    
    @Override
    public boolean autoscaleDeleteAgents(Long[] resourceIds) throws Exception {
      return false;
    }
    
    @Override
    public boolean autoscaleManageAgents(ResourceType rType, long resourceId) throws Exception {
      return this.manageAgents(rType, resourceId);
    }
    
    @Override
    public boolean autoscaleUnmanageAgents(ResourceType rType, long resourceId) throws Exception {
      new APMInsightManageUnmanager().setAutoscaleAction(true);
        String[] resourceIds = null;
        
        ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(resourceId);
            // A missing ApplicationInfo or more than one instance unmanages only this resource. A
            // sole instance brings its application with it, ordered {appId, resourceId}.
            resourceIds = StringUtils.convertToStringArray((appInfo == null || appInfo.getInstanceCount() > 1) ? new Long[] {resourceId}: new Long[] {appInfo.getApplicationId(), resourceId});
      
      if (resourceIds != null && resourceIds.length >= 0) {
        DataCollectionControllerUtil.updateUnManageMonitors(resourceIds,null);
        updateApmInsightMOState(resourceIds, ResponseCode.UNMANAGE_AGENT);
        return true;
      }
      
        return false;
    }
    
    @Override
    public boolean autoscaleDeleteAgents(ResourceType rType, long resourceId) throws Exception {
      return false;
    }

    @Override
    public JSONObject readBusinessTxnRules(long applicationid) {
        return new JSONObject();
    }

    @Override
    public void checkAndCreateKeyTransactionMonitor(List<Long> transactionIds, Long applicationId) {
    }

    @Override
    public HashMap<Long, Long> getAssociatedAPMKeyTxnConfigProfileIdForApplication(List<Long> applicationids) {
        return new HashMap<>();
    }

    @Override
    public void deleteTransactionGroupMonitors(Object[] resourceIds) throws Exception {
        if (resourceIds == null || resourceIds.length == 0) {
            return;
        }
        try {
            List<Object> appIdList = new ArrayList<>();

            for (Object resourceId : resourceIds) {
                Long appIdVal = StringUtils.getAsLong(resourceId);
                if (appIdVal != null && appIdVal > 0) {
                    appIdList.add(appIdVal);
                }
            }
            if (appIdList.isEmpty()) {
                return;
            }

            String appIdsCsv = StringUtils.getAsCSV(appIdList, false);
            List<String> deleteQueries = new ArrayList<>();
            deleteQueries.add(SQLQueryAPI.getSQLString("delete.transaction.group.byAppid", new Object[]{appIdsCsv}));
            SQLQueryAPI.executeUpdateSQLsInNONTxn(deleteQueries, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());

            for (Object resourceId : resourceIds) {
                Long appId = StringUtils.getAsLong(resourceId);
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("TRANSACTION_GROUP_INFO_MAP_ID_VS_OBJECT", appId));
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("TRANSACTION_GROUP_INFO_MAP_NAME_VS_ID", appId));
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("BG_TRANSACTION_GROUP_INFO_MAP_ID_VS_OBJECT", appId));
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("BG_TRANSACTION_GROUP_INFO_MAP_NAME_VS_ID", appId));
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("TRANSACTION_GROUP_INFO_MAP_TXNID_VS_GROUPIDS", appId));
            }
            AMLog.logAPMIDebugMsg("ApmInsightMOManager :: deleteTransactionGroupMonitors => Deleted group mappings for applications: " + appIdsCsv);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,
                    "Exception in deleteTransactionGroupMonitors for resourceIds", e);
        }
    }

    @Override
    public Long createRequestAttribute(APMRequestAttribute attr, Object criteria) throws Exception {
        return -1L;
    }

    @Override
    public void createRequestAttributeSource(APMRequestAttributeSource attrSource) throws Exception {
    }

    @Override
    public void updateRequestAttribute(APMRequestAttribute attribute) throws Exception {
    }

    @Override
    public void updateRequestAttributeSource(APMRequestAttributeSource source) throws Exception {
    }

    @Override
    public boolean deleteRequestAttribute(Long attribute) throws Exception {
        return false;
    }

    @Override
    public boolean deleteRequestAttributeSource(Long source) throws Exception {
        return false;
    }

    @Override
    public boolean deleteRequestAttributeSourceMapping(Long source, Long attributeId) throws Exception { 
        return false;
    }

}
