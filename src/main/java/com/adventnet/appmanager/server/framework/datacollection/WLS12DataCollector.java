/*
 * Collects monitoring data from a WebLogic server over a JMX MBeanServerConnection, one resource
 * per poll. getCollectedData first handles maintenance and unmanaged states. It then either runs a
 * reachability-only check or obtains a live connection (from the cache, or through rediscovery and
 * lookUpMBeanServer) and runs each configured component through invoke, whose collectors read
 * MBean attributes into ApplnData records that are then handed to threshold, JMS, SAF and per-MO
 * processing. Discovery helpers such as getWebApps and getDeploymentMOData build the child-object
 * lists used for MO creation. Remote reads go through getAttributesWithTimeout and
 * getAttributeWithTimeout, which bound each call by timeoutInSeconds and return empty results on
 * failure. The static maps DEPCACHE, WEBAPPCACHE and resourcesLastMoDCTimestampMap are keyed by
 * resource id and carry skip lists and rediscovery timestamps across polls and instances.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.ClientRuntimeException;
import com.adventnet.adaptors.clients.jboss.JBossConnectException;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.weblogic.WeblogicUtil;
import com.adventnet.appmanager.server.wlogic.data.EJBCacheData;
import com.adventnet.appmanager.server.wlogic.data.EJBPoolData;
import com.adventnet.appmanager.server.wlogic.data.EJBTxData;
import com.adventnet.appmanager.server.wlogic.data.WLSDPData;
import com.adventnet.appmanager.server.wlogic.data.WLSGCData;
import com.adventnet.appmanager.server.wlogic.data.WLSGCImpact;
import com.adventnet.appmanager.server.wlogic.data.WLSJDBCData;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.server.wlogic.data.WLSMemPoolData;
import com.adventnet.appmanager.server.wlogic.data.WLSServletData;
import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;
import com.adventnet.appmanager.server.wlogic.data.WLSWebAppData;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;

import org.joor.Reflect;

public class WLS12DataCollector extends AMDataCollector
{
    /**
     * The JMX connection every collector reads through. getCollectedData replaces it each poll,
     * from AMMBeanServerCacheHandler or via lookUpMBeanServer, and clears it when the cached
     * connection is rejected. The discovery helpers return null while it is null, and the
     * per-component collectors assume it is set.
     */
    private MBeanServerConnection server;
    /**
     * Resource id for the current poll, -1 until getCollectedData or getWebApps assigns it.
     * Collectors use it in log text, in the AM_WLS_SCALARDATA row and in internal-deployment
     * checks, so calling them before either entry point uses -1.
     */
    int resID = -1;
    /**
     * Per-call bound, in seconds, for every remote attribute read made through the two timeout
     * wrappers. It is read from global config once per instance, with a default of 5.
     * getCollectedData puts back 5 when the value fails validation or is zero or negative, so a
     * config value of 0 or -3 becomes 5.
     */
    int timeoutInSeconds = getIntGConfigValue("am.weblogic.attribute.fetch.dc.timeout",5);
    /**
     * When true, getAttributesAsMap also logs the names of all readable attributes of each MBean
     * it reads, at the cost of an extra getMBeanInfo call made without any timeout.
     */
    boolean isReadAllAttributesEnabled = DBUtil.getGlobalConfigValueasBoolean("am.weblogic.readall.attributes");

private static final String[] DEPLOYMENT_ATTRS =
{
    "Name",
    "DeploymentOrder"
};

/**
 * Attributes requested from the Type=Application MBean in getApplicationAttributes. The resulting
 * map is read for DeploymentTimeout, LoadOrder and Path, each with its own fallback when absent.
 */
private static final String[] APP_ATTRS =
{
    "DeploymentTimeout",
    "LoadOrder",
    "Path"
};
/**
 * Attributes read from each AppDeployment MBean in getDeploymentDetails. AppMBean holds the name
 * of a second MBean used as the fallback source of timeout, load order and path, and InternalApp
 * decides whether the deployment is filtered out.
 */
private static final String[] APP_DEPLOYMENT_ATTRS =
{
    "Name",
    "DeploymentOrder",
    "Path",
    "AbsoluteSourcePath",
    "InternalApp",
    "AppMBean"
};

/**
 * Attributes requested from the MBean named by a deployment's AppMBean attribute. They are used
 * only when the Type=Application attempt produced no map.
 */
private static final String[] APP_MBEAN_ATTRS =
{
    "DeploymentTimeout",
    "LoadOrder",
    "Path"
};

/**
 * Attributes read from the ApplicationRuntime MBean of a deployment; HealthState is reduced to its
 * State part by extractHealthState.
 */
private static final String[] RUNTIME_ATTRS =
{
    "HealthState",
    "PartitionName"
};

     /**
      * Skip cache for deployment MBeans, keyed by resource id and holding object-name strings. An
      * entry is added when a deployment's attributes cannot be read, its name is invalid, or it is
      * an internal app that is not shown. getDeploymentDetails and getDeploymentMOData then skip
      * it on every later poll of that resource. Being static, the map is shared by all collector
      * instances and lives until cleared; the inner sets are plain HashSets.
      */
     private static final Map<Long, Set<String>> DEPCACHE = new ConcurrentHashMap<>();
     /**
      * Skip cache for getWebApps, keyed by resource id. It holds ApplicationRuntime object-name
      * strings for applications that had a component other than WebAppComponentRuntime or that
      * threw while being read; later calls skip the whole application.
      */
     private static final Map<Long, Set<String>> WEBAPPCACHE = new ConcurrentHashMap<>();
     /**
      * Time of the last successful deployed-component check per resource. getCollectedData repeats
      * that check only once moCreationTimeIntervalInMins has passed since this stamp. An absent
      * entry counts as 0, so the first poll of a resource always runs it.
      */
     public static Map<Integer, Long> resourcesLastMoDCTimestampMap = new ConcurrentHashMap<>();
     /**
      * Minutes between deployed-component checks, default 60. It is turned into milliseconds as
      * minutes * 60 * 1000 in int arithmetic, so 60 gives 3,600,000 ms; that product holds values
      * up to 35791 minutes.
      */
     int moCreationTimeIntervalInMins = getIntGConfigValue("am.weblogic.mo.creation.pollinterval",60);
     String internalDepResIds = DBUtil.getGlobalConfigValue("am.weblogic.internal.deployment.enabled.resids");
     /**
      * Resource ids, as strings, that may show internal deployments, taken from a comma-separated
      * config value. A null or blank value gives an empty list, which
      * isInternalDeploymentEnabledForResource reads as every resource. Entries are not trimmed, so
      * "12, 15" yields "12" and " 15", and only "12" matches a resource id.
      */
     List<String> internalDeploymentEnabledResids =  (internalDepResIds != null && !internalDepResIds.trim().isEmpty()) ? Arrays.asList(internalDepResIds.split(",")) : new ArrayList<>();
     /**
      * Global switch for internal deployments. It is a Boolean that
      * isInternalDeploymentEnabledForResource unboxes, and both branches of that check require it
      * to be true.
      */
     Boolean isShowInternalDeploymentEnabled = DBUtil.getGlobalConfigValueasBoolean("am.weblogic.show.internal.deploymentdetails");
/**
 * Name of the resource being polled. It is set at the start of getCollectedData and used as the
 * lookup key in AMMBeanServerCacheHandler and in the collectors' log lines.
 */
private String resourceName = null;
/**
 * Stores the given connection as the starting value. getCollectedData replaces it from the cache
 * when it is null or still answers a probe, and clears it otherwise.
 */
public WLS12DataCollector(MBeanServerConnection mbeanServer)
{
   this.server=mbeanServer;
}

/**
 * Runs one poll for one resource. Maintenance and unmanaged resources return at once. When full
 * collection is off or collection has not started, only reachability, response time and health are
 * recorded. Otherwise it secures a connection, runs every configured component, processes
 * thresholds together with JMS, SAF and per-MO data, and returns the records. Every early exit
 * returns null, and the nested finally blocks still run on those exits.
 */
public ApplnData[] getCollectedData(CollectData collectData, ManagedObject mobject, String version)
{

// Stays null on every return made before the component loop, so callers get null, not an empty
// array, when nothing was collected.
ApplnData[] toReturn=null;
long dcTime=System.currentTimeMillis();

// When set, the outer finally drops this resource's collection-time entry instead of recording how
// long the poll took. Only the maintenance and unmanaged exits set it.
boolean removeDcTimeCache=false;
String componentName=collectData.getComponentName();
AMAdvancedResourceConfig obj=(AMAdvancedResourceConfig)collectData;
long pollinterval_mon=collectData.getPollInterval();
// Time of the next poll, passed to every Constants.updateErrors call. The interval is in seconds,
// so 300 gives dcTime + 300,000 ms.
long nextpoll=dcTime+pollinterval_mon*1000L;
obj.getResourceType();
// Attribute id used only for the maintenance check. The same value is the fallback availability id
// chosen when the managed object reports HEALTHID -1.
int temp_availabilityID=217;
resourceName = collectData.getResourceName();
Map<String, List<ApplnData>> collectedMOData = null;
// Resource ids, matched as exact strings, whose cached JMX connection must not be reused. For
// those resources the cache entry is dropped and the lookup path runs every poll.
List<String> webLogicCacheDisabledResource = new ArrayList<>(Arrays.asList(DBUtil.getGlobalConfigValue("am.weblogic.cache.disable.resids").split(",")));
try
{
   resID=obj.getResourceID();
   AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name: "+ resourceName +" :: Starting data collection for resource. version: "+ version);
   // Repairs the timeout at the start of each poll so the wrappers never receive zero or a
   // negative wait.
   if(!SecurityUtil.isValid(timeoutInSeconds) || timeoutInSeconds <= 0){
        timeoutInSeconds = 5;
   }
   collectedMOData = new HashMap<>();
   // A resource under maintenance records an information status and drops its cached connection so
   // the next active poll reconnects. It then returns null without touching availability.
   if( DataCollectionControllerUtil.underMaintenance(resID, temp_availabilityID, dcTime)) 
   {
       removeDcTimeCache=true;
       Constants.updateErrors(resID,"information","am.datacollection.maintenance",dcTime,nextpoll,-1,dcTime); 
       AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
       AMLog.info("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: Resource under maintenance.");
       return toReturn;
   }
   // Same handling for an unmanaged resource: information status, dropped connection, null result
   // and no duration recorded.
   if(DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getResourceID())) ){
       removeDcTimeCache=true;
       Constants.updateErrors(resID,"information","am.datacollection.unmanaged",dcTime,nextpoll,-1,dcTime); 
       AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
       AMLog.info("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: Resource is unmanaged.");
       return toReturn;
   }

   Hashtable config=obj.getComponentConfigs();
   AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " ::  Components to datacollect "+config.size());
   // Records from every component except the held-back MO types collect here in loop order and
   // become the returned array.
   Vector result=new Vector();
   int health=-1;
   int availability=0;
   long responsetime=-1;
   AMThresholdApplier threshold = new AMThresholdApplier();
   int responsetime_monid=-1;
   int health_monid=-1;
   int availabilityid=-1;

   // A value of 1 means collection has not started yet. Besides scheduling collection, it keeps
   // configured at 1, which sends this poll down the reachability-only path below.
   int configured=obj.getDcStarted();
   if(configured==1)
   {
       AMLog.info("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " ::  Data collection not started (configured==1), scheduling data collection.");
       scheduleDataCollection(resID,collectData.getPollInterval(),null);
   }

   // Parent of the product root, used only to build the folder path shown when the client jars are
   // not found.
   String workingdir = new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
   Map<String, Long> childMOmap = null;
   // Only a WEBLOGIC-server resource gets its child WLS-Cluster map. For other types the map stays
   // null and is passed as null to the WeblogicUtil cluster helpers.
   if(obj.getResourceType().equals("WEBLOGIC-server"))
   {
       childMOmap = DBUtil.getChildMOResourceNamesWithResourceId(resID, "WLS-Cluster");
       AMLog.info("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: childMOmap for WEBLOGIC-server: " + childMOmap);
   }

   try
   {
   try
   {

       // Monitor ids come from the managed object's user properties. When HEALTHID is -1, the
       // fixed ids 216, 218 and 217 replace all three. An absent or non-numeric property throws,
       // is caught below, and leaves any id not yet parsed at -1.
       if(mobject!=null)
       {
           responsetime_monid=Integer.parseInt(mobject.getUserProperty("RESPONSETIMEID"));
           health_monid=Integer.parseInt(mobject.getUserProperty("HEALTHID"));
           availabilityid=Integer.parseInt(mobject.getUserProperty("AVAILABILITYID"));
           if(health_monid==-1)
           {
               responsetime_monid=216;
               health_monid=218;
               availabilityid=217;
           }

       }
   }
   catch(Exception e)
   {
       AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: Error while getting Managed Object properties.");
       e.printStackTrace();
   }

   // When full collection is off, the poll is downgraded to the reachability-only path, whatever
   // getDcStarted returned.
   if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getResourceID())) )
   {
       configured=1;
       AMLog.info("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: Full Data Collection is false.");
   }
   // Reachability-only path: it times a WebLogicDiscovery check, applies response-time and
   // availability thresholds, computes health through RCA, writes one AM_ManagedObjectData row and
   // returns null. No MBean data is read, and because configured is 1 the finally block below does
   // not write a second row.
   if(configured==1)
   {
            DiscoveryInfo discInfo=new DiscoveryInfo();

            discInfo.setTargetAddress(obj.getHostName());
            discInfo.setPortNo(obj.getApplnDiscPort());
            discInfo.setResourceType(obj.getResourceType());
            // The protocol version recorded for the resource is passed to the discovery check
            // through the DiscoveryInfo user properties.
            String protocolVersion= getProtocolVersionforResource(resourceName);
            discInfo.setUserProperty("protocolVersion", protocolVersion);
            boolean isReachable=false;

            long start = System.currentTimeMillis();
            try
            {
               // Inside this path the ids are always the fixed defaults, regardless of the managed
               // object's properties.
               responsetime_monid=216;
               health_monid=218;
               availabilityid=217;

               discInfo.setUserProperty("sslenabled", obj.getUserProperty("sslenabled"));             
               // The discovery class is loaded by name, and its checkResourceType call decides
               // reachability. Any exception, including failure to load the class, leaves
               // isReachable false, so the resource is treated as down.
               ResourceTypeIfc resTypeIfc = (ResourceTypeIfc)(Class.forName("com.adventnet.appmanager.server.discovery.wlogic.WebLogicDiscovery").newInstance());
               isReachable = resTypeIfc.checkResourceType(discInfo,Constants.socketTimeOut);
            }
            catch(Exception e)
            {
              e.printStackTrace();
            }
            long end = System.currentTimeMillis();
            // Measured around the discovery call only: a start of 10,000 and an end of 10,350 give
            // 350 ms. When the check fails, -1 is stored instead of the elapsed time.
            long responseTimeTaken = end-start;

            AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: Discovery response time: " + responseTimeTaken + " ms");

            if(isReachable)
            {
               threshold.applyThreshold(resID,responsetime_monid,responseTimeTaken,dcTime);
               threshold.applyThreshold(resID,availabilityid,1L,dcTime);
                availability=1;
            }
            else
            {
                threshold.applyThreshold(resID,availabilityid,0L,dcTime);
                // Child clusters are marked down together with the server.
                WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);
                availability=0;
                responseTimeTaken=-1;
            }

            // RCA runs first for child objects outside the health dependency, then for the
            // resource itself; the second call's result is the health stored in the row.
            AMRCAnalyser rca=new AMRCAnalyser();
            rca.applyRCAforChildMOsNotInHealthDependency(resID,health_monid,dcTime, null);
            AMRCAnalyser rca1=new AMRCAnalyser();
            health=rca1.applyRCA(resID,health_monid,dcTime);

            // responsetime is still its initial -1 here, since this path measures into
            // responseTimeTaken instead.
            WeblogicUtil.addAvailHealthEntryForWeblogicClusters(childMOmap, responsetime, dcTime);
        
            AMConnectionPool acp = AMConnectionPool.getInstance();
            // Row layout: resource id, availability, health, response time, collection time. The
            // values are concatenated into the SQL text.
            acp.executeUpdateStmt("insert into AM_ManagedObjectData values("+resID+","+availability+","+health+","+responseTimeTaken+","+dcTime+")"); 

            Constants.updateErrors(resID,"information","am.datacollection.success",dcTime,nextpoll,-1,dcTime); 
            return toReturn;            
   }

   // The cached connection is fetched only when the resource is not in the cache-disable list and
   // the current field is either null or still answers a ServerRuntime probe. Otherwise the cache
   // entry is dropped and server is cleared, which forces the lookup path below. The value read
   // from the cache may itself be null.
   if (!webLogicCacheDisabledResource.contains(String.valueOf(this.resID)) && (server == null || isConnectionValid(server))) {
       server=AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
    }
    else{
       AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
       server = null;
    }
    // No connection: rediscoverWLS probes the server, and a result of -1 means it is down.
    // Availability 0 is then applied to the server and its clusters, health is recomputed, a
    // server-down error is recorded and null is returned. The finally block still writes the data
    // row.
    if(server==null){
       AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name: "+ resourceName + " :: Server connection is null. Starting rediscovery for resource.");
       // The value from rediscoverWLS is also the response time stored later; -1 means the server
       // did not respond.
       responsetime=rediscoverWLS(obj,dcTime,false);
       if(responsetime==-1)
       {
           try
           {
                AMLog.info("WLS12DataCollector :: getCollectedData() :: Resource Name: "+ resourceName + " :: Weblogic Server is down.");
                threshold.applyThreshold(resID,availabilityid,0L,dcTime);
                WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);

                AMRCAnalyser rca=new AMRCAnalyser();
                rca.applyRCAforChildMOsNotInHealthDependency(resID,health_monid,dcTime, null);
                AMRCAnalyser rca1=new AMRCAnalyser();
                health=rca1.applyRCA(resID,health_monid,dcTime);

                WeblogicUtil.addAvailHealthEntryForWeblogicClusters(childMOmap, responsetime, dcTime);

           }
           catch(Exception exc)
           {
              AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name: "+ resourceName + " :: Unable to apply threshold for resource "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : " +obj.getHostName()+ " due to error "+exc.getMessage());
              exc.printStackTrace();
           }
           Constants.updateErrors(resID,"error",FormatUtil.getString("am.serverdown"),dcTime,nextpoll,-1,dcTime);
           return toReturn;
       }
       // lookUpMBeanServer either sets server or leaves it null with a reason in errorMessage. The
       // checks below match that text by substring, so each fires only when the stored text
       // contains its exact phrase.
       lookUpMBeanServer(collectData,dcTime,nextpoll);
       if(server == null)
       {
               AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name: "+ resourceName + " :: Unable to get MBean Server Reference for resource "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server :  " +obj.getHostName());

               rediscoverWLS(obj,dcTime,true);
               String jarmsg= FormatUtil.getString("jboss.datacollection.failed.reason.3");
               // The user message starts from a generic failure text. An authentication reason is
               // appended to it, while permission-denied and unknown-host reasons replace it. Only
               // a connection failure also marks the server and its clusters down.
               if(errorMessage !=null && errorMessage.indexOf("Authentication Failure") != -1)
               {
                  jarmsg = jarmsg + errorMessage;
               }
               if(errorMessage !=null && errorMessage.indexOf("Connection Failure") != -1)
               {
                               threshold.applyThreshold(resID,availabilityid,0L,dcTime);
                               WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);

                               AMRCAnalyser rca=new AMRCAnalyser();
                               rca.applyRCAforChildMOsNotInHealthDependency(resID,health_monid,dcTime, null);
                               AMRCAnalyser rca1=new AMRCAnalyser();
                               health=rca1.applyRCA(resID,health_monid,dcTime);

                               WeblogicUtil.addAvailHealthEntryForWeblogicClusters(childMOmap, responsetime, dcTime);

                               Constants.updateErrors(resID,"error",FormatUtil.getString("am.serverdown"),dcTime,nextpoll,-1,dcTime);
               }

               if(errorMessage !=null && errorMessage.indexOf("permission denied to deploy agent") != -1)
               {
                  jarmsg = FormatUtil.getString("am.webclient.weblogic.permission.deniedforuser.text");
               }

               if(errorMessage !=null && errorMessage.indexOf("unknown host") != -1)
               {
			jarmsg = FormatUtil.getString("am.webclient.weblogic.unknownhost.text");
               }
              String[] array = new String[1];
              array[0]=workingdir;
              String fs = File.separator;
              // Both client jars are checked relative to the current working directory. When
              // either file is absent, a note naming the expected folder under workingdir is
              // appended to the message.
              if(!(new File("."+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wlclient.jar").exists()) || !(new File("."+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wlthint3client.jar").exists()))
              {
                   array[0] = workingdir+"\\working\\classes\\weblogic\\version12";
                   jarmsg=jarmsg+FormatUtil.getString("weblogicclient10.jar.missing")+FormatUtil.getString("weblogicclient12.jar.missing1",array);
              }
               // Whatever reason was built is stored as the poll's error, and null is returned.
               Constants.updateErrors(resID,"error",jarmsg,dcTime,nextpoll,-1,dcTime);
               return toReturn;
       } else{

           // A connection was just obtained. If the MO interval has passed, the server state is
           // set to RUNNING and the deployed components are checked again. The timestamp is stored
           // only after both steps succeed, so a failure makes the next poll retry. A success here
           // also keeps the similar check further down from repeating in the same poll.
           if(System.currentTimeMillis() - resourcesLastMoDCTimestampMap.getOrDefault(resID,0L) >= moCreationTimeIntervalInMins * 60 * 1000)
           {
               try {
                   AMConnectionPool acp = AMConnectionPool.getInstance();
                   acp.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='RUNNING' where AM_WLS_ServerDetails.RESID="+resID);
                   WLS12DataCollectionHandler handler = new WLS12DataCollectionHandler();
                   handler.checkForWeblogicDeployedComponents(resourceName);
                   resourcesLastMoDCTimestampMap.put(resID, System.currentTimeMillis());
               }
               catch (Exception exc)
               {
                exc.printStackTrace();
               }
           }
       }
    }
    // A server reached through the cache has not been probed yet (responsetime is still -1), so
    // rediscoverWLS runs now. A result of -1 drops the cached connection, marks the server and
    // clusters down and returns null. If applying those thresholds throws, null is returned
    // without an error status.
    if(server!=null)
    {
        try{
           if(responsetime==-1)
           {
            responsetime=rediscoverWLS(obj,dcTime,false);
            if(responsetime==-1)
            {
                AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                try
                {
                       threshold.applyThreshold(resID,availabilityid,0L,dcTime);
                       WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);

                       AMRCAnalyser rca=new AMRCAnalyser();
                       rca.applyRCAforChildMOsNotInHealthDependency(resID,health_monid,dcTime, null);
                       AMRCAnalyser rca1=new AMRCAnalyser();
                       health=rca1.applyRCA(resID,health_monid,dcTime);

                       WeblogicUtil.addAvailHealthEntryForWeblogicClusters(childMOmap, responsetime, dcTime);
                       Constants.updateErrors(resID,"error",FormatUtil.getString("am.serverdown"),dcTime,nextpoll,-1,dcTime);
                       return toReturn;
                }
                catch(Exception exc)
                {
                       return toReturn;
                }
             }
           }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        // Same interval-gated component check as above, reached by polls that reused a cached
        // connection.
        if(System.currentTimeMillis() - resourcesLastMoDCTimestampMap.getOrDefault(resID,0L) >= moCreationTimeIntervalInMins * 60 * 1000)
        {
            try
            {
                AMConnectionPool.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='RUNNING' where AM_WLS_ServerDetails.RESID="+resID);
                WLS12DataCollectionHandler handler = new WLS12DataCollectionHandler();
                handler.checkForWeblogicDeployedComponents(resourceName);
                resourcesLastMoDCTimestampMap.put(resID, System.currentTimeMillis());
            }
            catch(Exception e)
            {
                AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: Exception during the component discovery. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
     }

     // Scalar server, buffer-pool and memory-pressure data are written once per poll, before the
     // components run. This call catches its own failures.
     getMemoryBufferData();
   //----------------Data Collection Starts-----------------------------//
   ComponentConfig component=null;

   // Each configured component is collected in its own try, so a failure in one is logged and the
   // loop moves on to the next.
   Enumeration enumer=config.keys();
  while(enumer.hasMoreElements())
  {
    try{
    component=(ComponentConfig)config.get(enumer.nextElement());
    ObjectName objName=null;
    // A malformed object name leaves objName null; only the getAttributes branch uses it.
    try{
     objName=new ObjectName(component.getObjectName());
    }catch(Exception ex){
        ex.printStackTrace();
    }
    String invokeType=component.getInvokeType();
    // "operation" components run one of the local collectors through invoke. "getAttributes"
    // components instead invoke the named operation on the component's remote MBean with a
    // Properties argument, and the result must be a List.
    if(invokeType.equals("operation"))
    {
     // Each collector receives collectionTime as a string and, under "param", the component's
     // parameters as an id-to-object-name Properties.
     Properties configProps=new Properties(); 
     configProps.setProperty("collectionTime",""+dcTime);
          Properties params=component.getMBeanParams();
      configProps.put("param",params);
     String methodName=component.getMethodName();

     String comp=component.getComponentName();
     List temp = null;
     String resIDStr = String.valueOf(resID);
     // Resource ids in the disable lists, compared as strings, turn off WEBAPP, SERVLET or EJB
     // collection for that resource. temp then stays null and the component adds nothing.
     if((comp.equals("WEBAPP") && this.disablewebapplist.contains(resIDStr)) || (comp.equals("SERVLET") && this.disableServletlist.contains(resIDStr)) || (comp.equals("EJB") && this.disableEjblist.contains(resIDStr)) )
     {
        AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: WEBAPP DISABLED FOR "+resID +  " comp " +  comp );
        AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: EJBLIST " +disableEjblist+ " WEBAPPLIST=" +disablewebapplist + " SERVLETLIST "+disableServletlist);
     }else
     temp = invoke(methodName,configProps);
     
     if (temp != null) {
         // GC, memory-pool and deployment records are held back per component name in
         // collectedMOData and stored later by insertAndProcessThresholdForMO. All other records
         // go into result and through processForThreshold. Names are compared ignoring case, but
         // the map keeps the name as configured.
         if ("WLSGC".equalsIgnoreCase(comp) || "WLSMEMPOOL".equalsIgnoreCase(comp) || "WLSDP".equalsIgnoreCase(comp)) {
             collectedMOData.put(comp, temp);
         }
         else{
             result.addAll(temp);
          }
         AMLog.info("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: Got Data size " + temp.size() + " for Component " + component.getComponentName());

     }
    }
    else if(invokeType.equals("getAttributes"))
    {
      String argsType[]={"java.util.Properties"};
      Object args[]=new Object[1];
      Properties configProps=new Properties(); 
      configProps.setProperty("collectionTime",""+dcTime);
          Properties params=component.getMBeanParams();
      configProps.put("param",params);
      args[0]=configProps;  
      String methodName=component.getMethodName();    
      // The remote operation's List is added as it stands; a null result throws at addAll and
      // counts as that component's failure.
      List temp=(List)server.invoke(objName,methodName,args,argsType);
      result.addAll(temp);
      AMLog.info("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " ::  Collected attributes for component: "+component.getComponentName() + ", size: " +temp.size());
    }    
    // Recorded after every component that did not throw, including those that returned null.
    AMDataCollectionHandler.getInstance().updateError(resID,"Data Collection Successfull");
   }
   catch(Exception exp)
   {
    exp.printStackTrace();
    AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: Error occured in invoking operation for Component "+component.getComponentName()+". Error Message : "+exp.getMessage());
   }    
  }
   // Availability is set to 1 once the loop ends, even if every component failed.
   availability=1;
   toReturn=new ApplnData[result.size()];    
   result.toArray(toReturn);
          // Post-processing order: thresholds on all records, MO availability, JMS server data,
          // SAF agent data, then each held-back MO list. An exception at any step skips the steps
          // after it, but not the threshold and status updates that follow this block.
          try{
             processForThreshold(toReturn,obj,dcTime);
             processAvailabilityForMO(toReturn);
             List temp = this.getJMSServerData();
             int pollinterval = collectData.getPollInterval();
             this.insertAndProcessThresholdforJMS(temp, resID,dcTime,pollinterval);
             temp = this.getSAFServerData();
             this.insertAndProcessThresholdforSAF(temp, resID,dcTime,pollinterval);
             for(String mo: collectedMOData.keySet()){
                  temp = collectedMOData.getOrDefault(mo, null);
                  // Held-back lists that fail SecurityUtil.isValid are not stored.
                  if(SecurityUtil.isValid(temp)){
                      this.insertAndProcessThresholdForMO(mo,temp, resID,dcTime);
                  }       
            }
          }
          catch(ClientRuntimeException exc)
          {
           try{
            Throwable targetExc   = exc.getTargetException();
	    String targetExcName  = targetExc.getClass().getName();
            // Recognises the case where the JMS operation is not found on the server: the target
            // exception must be a ReflectionException, and the message must be longer than this
            // text and contain it. Only then is the resource's error set to the key
            // jms.notdeployed.error.
            String jmsMsg="javax.management.ReflectionException: The operation with name getJMSServerData could not be found";
            String errorMsg=exc.getMessage();
            if( targetExcName.equals("javax.management.ReflectionException") && (errorMsg!=null && errorMsg.length()>jmsMsg.length()&& errorMsg.indexOf(jmsMsg)!=-1)){
               String errMsg="jms.notdeployed.error";
               AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='"+errMsg+"' where AM_RESOURCECONFIG.RESOURCEID="+resID);          
             }
             else{
               exc.printStackTrace();
             }
            }catch(Exception excp){
                excp.printStackTrace();
            }
          }
          catch(Exception exc)
          {   
           exc.printStackTrace();          
          }          

 // Reaching here means the collection finished. Response time and availability 1 are applied and
 // success is recorded, even if some components or post-processing steps failed.
 threshold.applyThreshold(resID,responsetime_monid,responsetime,dcTime);
 threshold.applyThreshold(resID,availabilityid,1L,dcTime);
 Constants.updateErrors(resID,"information","am.datacollection.success",dcTime,nextpoll,-1,dcTime); 
  boolean sslenabled = false;
        if(obj.getUserProperty("sslenabled")!=null)
        {
            sslenabled = Boolean.parseBoolean(obj.getUserProperty("sslenabled"));
        }
// sslenabled comes from the resource's user property and is false when that property is absent.
collectClustersAndServers(obj.getHostName(),obj.getApplnDiscPort(),resID,version,dcTime,sslenabled, childMOmap);

}
catch(Exception exp)
{
   // Failure handling splits in two. A JBossConnectException, a redirect-loop message or a
   // SecurityException message goes to the else branch, where the server counts as reachable but
   // access failed. Anything else, including an exception with a null message, marks collection
   // failed, applies availability 0, drops the cached connection and sets the server state to
   // DOWN.
   AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " :: Exception occured in datacollection connection for resource "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : " +obj.getHostName()+ " due to error : " +exp.getMessage());
     if(!(exp instanceof JBossConnectException)  && ( exp.getMessage()==null ||(exp.getMessage().indexOf("Server redirected too many  times")==-1 && exp.getMessage().indexOf("java.lang.SecurityException")==-1 ) ))
   {
     Constants.updateErrors(resID,"error","am.datacollection.failure",dcTime,nextpoll,-1,dcTime); 
   exp.printStackTrace();
   threshold.applyThreshold(resID,availabilityid,0L,dcTime);
    WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);
   availability=0;
    AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);  //No I18N
try{
     AMConnectionPool acp = AMConnectionPool.getInstance();
     acp.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='DOWN' where AM_WLS_ServerDetails.RESID="+resID);
    }
    catch(Exception ex){
     ex.printStackTrace();
    }
   }
   else
   {
       try
       {
        // Access problems first keep availability at 1; only the connection-refused texts below
        // switch it back to 0.
        threshold.applyThreshold(resID,availabilityid,1L,dcTime);
        if(exp.getMessage().indexOf("Server redirected")!=-1) {   
         exp.printStackTrace();
        Constants.updateErrors(resID,"error","JBoss.access.redirected.withoutlink",dcTime,nextpoll,-1,dcTime); 

        }
        // Authorisation failure is recognised from a RuntimeException whose text names
        // SecurityException, from a SecurityException itself, or from redirect-loop or
        // authentication-failure messages.
        boolean authorisationfailed=(exp instanceof RuntimeException && exp.toString().indexOf("java.lang.SecurityException")!=-1); //No i18N
        String message="";
        if(!authorisationfailed && (exp instanceof SecurityException || (exp.getMessage()!=null && (exp.getMessage().indexOf("Server redirected too many  times")!=-1 || exp.getMessage().indexOf("Failed to authenticate")!=-1 ) )))
        {
          authorisationfailed=true;
        }
        if((exp instanceof JBossConnectException) || authorisationfailed)
        { 
        if(authorisationfailed)
        {
         message="jboss.auth.failed"; 
         // The restricted-access key becomes the poll's error, while message keeps the separate
         // auth-failed key that is written to ERRORMSG below.
         Constants.updateErrors(resID,"error","JBoss.access.restricted.withoutlink",dcTime,nextpoll,-1,dcTime);    
        }
        else
        {
         // For a connect exception, the message of its target exception is used, or its toString
         // when there is no message. Connection-refused texts mark the server down and DOWN in
         // AM_WLS_ServerDetails; any other text is stored as the error as it stands.
         Throwable e=((JBossConnectException) exp).getTargetException();
         message=e.getMessage();
         if(message==null)
         message=e.toString();
         if(message!=null && (message.indexOf("java.net.ConnectException")!=-1 || message.indexOf("java.rmi.ConnectException")!=-1 || message.indexOf("Connection refused")!=-1 ))
         {
            Constants.updateErrors(resID,"error","jboss.datacollection.failed.reason.7",dcTime,nextpoll,-1,dcTime); 
           try
           {
             threshold.applyThreshold(resID,availabilityid,0L,dcTime);
              WeblogicUtil.applyAvailabilityDownThresholdForChildClusters(resID, threshold, dcTime, childMOmap);
             availability=0;
              AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);  //No I18N
             AMConnectionPool acp = AMConnectionPool.getInstance();
             acp.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='DOWN' where AM_WLS_ServerDetails.RESID="+resID);
           }
           catch(Exception ex){
            ex.printStackTrace();
           }
         }
         else
         {
          Constants.updateErrors(resID,"error",message,dcTime,nextpoll,-1,dcTime); 
         }
        }
            // The message is also written to AM_RESOURCECONFIG.ERRORMSG through a join on the
            // resource name, with both values bound as parameters. It is jboss.auth.failed for
            // authorisation failures and the connect text otherwise.
            PreparedStatement errPs = null;
            try
            {
                errPs = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG set ERRORMSG=? "+
                            "from AM_ManagedObject where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID and "+
                            "AM_ManagedObject.RESOURCENAME=?");
                errPs.setString(1, message);
                errPs.setString(2, resourceName);
                errPs.executeUpdate();
            }
            finally
            {
                AMConnectionPool.closeStatement(errPs);
            }
        }
       }
       catch(Exception e)
       {
         e.printStackTrace();
       }
   }
}
finally{
     try
    {
        // Runs for full-collection polls with a version, including the exits that returned from
        // inside the try. Health is recomputed, and a data row is written with the availability
        // and response time reached so far; on the server-down exits these are 0 and -1.
        if(configured!=1&&version!=null)
        {
        AMConnectionPool acp = AMConnectionPool.getInstance();
        AMRCAnalyser rca=new AMRCAnalyser();
        rca.applyRCAforChildMOsNotInHealthDependency(resID,health_monid,dcTime, null);
        AMRCAnalyser rca1=new AMRCAnalyser();
        health=rca1.applyRCA(resID,health_monid,dcTime);

        WeblogicUtil.addAvailHealthEntryForWeblogicClusters(childMOmap, responsetime, dcTime);

        // Same row layout as the reachability path. On the normal path, availability is 1 and the
        // response time comes from rediscoverWLS.
        acp.executeUpdateStmt("insert into AM_ManagedObjectData values("+resID+","+availability+","+health+","+responsetime+","+dcTime+")"); 
        }
    }
    catch(Exception exp)
    {
    exp.printStackTrace();
    }
}
    // Reached only when the try block ends normally or through its catch; early returns skip this
    // timing log.
    long dcEndTime = System.currentTimeMillis();
    AMDiagnoseUtil.setLastWLSDataCollectionTime(dcEndTime);
    AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " --> "+componentName+" started @ "+FormatUtil.formatDT(""+dcTime)+" completed @"+ FormatUtil.formatDT(""+dcEndTime)+" and took "+(dcEndTime-dcTime) +" ms");
}
catch(Exception ex)
{
    ex.printStackTrace();
}
finally
{
    try{
        // Every poll ends here. Maintenance and unmanaged exits clear the resource's timing entry,
        // and all other exits record the time elapsed since dcTime.
        if(removeDcTimeCache) {
           AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resID);
        }else{
            long dcTimeinMilliSecs = (System.currentTimeMillis()-dcTime);
            AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resID, dcTimeinMilliSecs);
        }
    }catch(Exception ex){
      ex.printStackTrace();
    }
}
return toReturn;
}

/**
 * Fetches credentials, protocol version and target for the resource and asks
 * AMMBeanServerCacheHandler to create the connection. On success it stores the connection in
 * server and loads static server details. Failures come back through the "exception" property that
 * lookUp sets, and are translated into a stored error text and the errorMessage reason read by
 * getCollectedData.
 */
private void lookUpMBeanServer(CollectData configurationData,long dcTime ,long nextpoll){
            ResultSet set = null;
            PreparedStatement ps = null;
            String resourceName=configurationData.getResourceName();
            try{
               AMDataCollectionHandler ins = AMDataCollectionHandler.getInstance();
               AMConnectionPool acp = AMConnectionPool.getInstance();
               // PASSWORD is decoded in SQL through DBQueryUtil.decodeBytes, and the resource name
               // is bound as a parameter.
               String query="select AM_ManagedObject.RESOURCEID,AM_RESOURCECONFIG.USERNAME, "+ 
               DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD")+" as PASSWORD,"
               +"InetService.PROTOCOLVERSION , InetService.TARGETNAME, TARGETADDRESS  " //No i18N
               +"from AM_RESOURCECONFIG,InetService,AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME and " //No i18N
               +"AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID";
               ps = AMConnectionPool.getPreparedStatement(query);
               ps.setString(1, resourceName);
               set = ps.executeQuery();
               Properties props = new Properties();
               props.setProperty("resourceName", resourceName); //No i18N
               props.setProperty("resourceType", configurationData.getResourceType());//No i18N
               props.setProperty("port", "" + configurationData.getApplnDiscPort()); //No i18N
               int id=-1;  
               // Without a matching row, the protocol version defaults to WLS_12_0, id stays -1,
               // and no credentials, target or SSL flag are set before the lookup.
               String type = "WLS_12_0";
               if(set.next())
               {
                    id = set.getInt("RESOURCEID");
                    type = set.getString("PROTOCOLVERSION");
                    props.setProperty("clientType", type);//No i18N
                    String user = set.getString("USERNAME");
                    props.setProperty("userName", user == null ? "" : user);//No i18N
                    try{
                        // The password bytes become a string using the platform default charset;
                        // any failure sends an empty password instead.
                        props.setProperty("password", new String(set.getBytes("PASSWORD")));//No i18N
                       }catch(Exception e){
                        props.setProperty("password", "");//No i18N
                        AMLog.debug("Error while getting the password : "+e.getMessage()+".Hence empty password passed.");//No I18N
                    }
                    props.setProperty("targetName", set.getString("TARGETNAME"));//No i18N
                    props.setProperty("targetAddress", set.getString("TARGETADDRESS"));//No i18N 
                    // The SSL flag comes from the first column of the first AM_JBOSS_AUTHINFO row,
                    // or is "false" when the resource has no row.
                    ArrayList sslinfo = ins.getRows("select sslenabled from AM_JBOSS_AUTHINFO where resourceid="+id); //No i18N
                     if (sslinfo.size() > 0)
                     {
                      sslinfo=(ArrayList)sslinfo.get(0);
                      String sslenabled=(String) sslinfo.get(0);
                      props.setProperty("sslenabled",sslenabled); //No i18N
                     }
                     else
                     {
                          props.setProperty("sslenabled","false"); //No i18N
                     }   
               }
               ApplicationConfig app = ins.getApplicationConfig(configurationData.getResourceType());
               MBeanServerLookUp lookupObj = app.getLookUpObject();
               // The client jar location is chosen by protocol version, from the lookup object
               // configured for this resource type.
               props.setProperty("jarLocation",lookupObj.getThinJarLocation(type)); //No i18N
               AMMBeanServerCacheHandler.getInstance().lookUp(type,props);

               // lookUp reports failure by putting a text under "exception" rather than by
               // throwing, so the absence of that property is the success signal.
               String exception = props.getProperty("exception");
               StartUtil.printStr("Exception during lookup2==>"+exception);

               // Each known failure text stores an error text in AM_RESOURCECONFIG and a reason in
               // errorMessage; "unknown host" falls through to the shared return. Any other text
               // returns without a reason, leaving errorMessage unchanged and server as it was.
               if(exception !=null )
               {
                 // anonymous_user also records the poll error directly, unlike the other cases,
                 // which leave that to getCollectedData.
                 if(exception.equals("anonymous_user")){
                      String wlserrupdate = "update AM_RESOURCECONFIG set errormsg='Anonymous user permission denied'"+ //No i18N
                                             " where resourceid="+id; //No i18N
                      acp.executeUpdateStmt(wlserrupdate);
                      errorMessage="Anonymous user permission denied";
                      Constants.updateErrors(id,"error","Anonymous user permission denied",dcTime,nextpoll,-1,dcTime);
                      return;
                 }
                 if(exception.equals("authentication failure")){
                     String wlserrupdate = "update AM_RESOURCECONFIG set errormsg='Authentication Failure'"+ //No i18N
                                            " where resourceid="+id; //No i18N
                     acp.executeUpdateStmt(wlserrupdate);
                     errorMessage = FormatUtil.getString("am.weblogic.authentication.failed");
                     return;
                 }
                 if(exception.indexOf("Unsupported protocol: t3") !=-1 ){
                     String query1 = "update AM_RESOURCECONFIG set errormsg='T3 protocol not enabled in Weblogic' where resourceid="+id; //No i18N
                     acp.executeUpdateStmt(query1);
                     errorMessage = FormatUtil.getString("am.webclient.weblogic.t3.unsupported");
                     return;
                 }
                 if(exception.indexOf("connection failure") !=-1){
                     String query1 = "update AM_RESOURCECONFIG set errormsg='Connection Failure' where resourceid="+id; //No i18N
                     acp.executeUpdateStmt(query1);
                     errorMessage = FormatUtil.getString("am.weblogic.connection.failed");
                     return;
                 }
                 if(exception.indexOf("unknown host") !=-1){
                     String query1 = "update AM_RESOURCECONFIG set errormsg='unknown host' where resourceid="+id; //No i18N
                     acp.executeUpdateStmt(query1);
                     errorMessage ="unknown host";
                 }
                 return;
               }
               // Connection established: it is read back from the cache, and static details are
               // loaded for the resource id found above.
               server=AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
               WLS12DataCollectionHandler.getServerStaticDetails(this,id);
            } catch (Exception ex)
           {
               ex.printStackTrace();
           }

           finally
           {
                // Result set and statement are closed separately, and close failures are ignored,
                // so the second close still runs.
                try
                {
                    if (set != null)
                    {
                        AMConnectionPool.closeStatement(set);
                        set = null;
                    }
                }
                catch (Exception e)
                {
                }
                try
                {
                    if (ps != null)
                    {
                        AMConnectionPool.closeStatement(ps);
                        ps = null;
                    }
                }
                catch (Exception e)
                {
                }
        }
}

/**
 * Maps a component's method name to the local collector. An unknown name gives null, which
 * getCollectedData treats as a component with nothing to add.
 */
private List invoke(String methodName,Properties config)
{
    if("getDeploymentDetails".equals(methodName))return getDeploymentDetails(config);
    else if("getServerPerformanceData".equals(methodName))return getServerPerformanceData(config);
    else if("getWebAppData".equals(methodName))return getWebAppData(config);
    else if("getThreadData".equals(methodName))return getThreadData(config);
    else if("getJDBCData".equals(methodName))return getJDBCData(config);
    else if("getEJBData".equals(methodName))return getEJBData(config);
    else if("getServletData".equals(methodName))return getServletData(config);
    else if("getGCData".equals(methodName))return getGCData(config);
    else if("getMemPoolData".equals(methodName))return getMemPoolData(config);
    return null;
}

/**
 * Builds the web-application list for MO creation by walking ServerRuntime, its
 * ApplicationRuntimes and their ComponentRuntimes. Each WebAppComponentRuntime becomes a
 * Properties with its name, object name, servlet list and a parent entry naming the application.
 * An application with any other component type, or that fails while being read, is added to
 * WEBAPPCACHE and skipped on later calls; web components read before that point are still returned
 * this time. The method sets resID as a side effect and returns null without a connection.
 */
protected ArrayList getWebApps(int resourceID)
{
    AMLog.info("WLS12DataCollector : getWebApps() :: Mo Creation for WebApp has Started"); //No i18N
        long startTime = System.currentTimeMillis();
        if(server==null)
            return null;
        resID = resourceID;
        ArrayList global=new ArrayList();
        Set<String> skippedWebApps = WEBAPPCACHE.computeIfAbsent((long) resourceID, k -> new HashSet<>());
        try
        {
            String serverName=getServerName();
            String[] name = new String[1];
            name[0]="ServerRuntime";
            String name1[] = new String[1];
            name1[0]="ApplicationRuntimes";
            String name2[] = new String[1];
            name2[0]="ComponentRuntimes";
            String name3[] = new String[1];
            name3[0]="Servlets";
            // If getServerName returned "", this name matches no ServerRuntime MBean, the wrapper
            // returns an empty list and the method returns an empty result.
            ObjectName onames = new ObjectName("com.bea:Name="+serverName+",Type=ServerRuntime");
            // Returns the ApplicationRuntimes attribute, an array of object names.
            AttributeList appRT =getAttributesWithTimeout(server,onames,name1,timeoutInSeconds);
            for(int k=0;k<appRT.size();k++)
            {
                Object val1 = ((Attribute)appRT.get(k)).getValue();
                ObjectName onames2[] = (ObjectName[]) val1;
                for(int l=0;l<onames2.length;l++)
                {
                    ObjectName objnam2=onames2[l];
                    // ComponentRuntimes is read before the skip check, so a skipped application
                    // still costs one remote call.
                    AttributeList compRT = getAttributesWithTimeout(server,objnam2,name2, timeoutInSeconds);
                    String earparentname = objnam2.getKeyProperty("Name");
                    if (skippedWebApps.contains(String.valueOf(objnam2))) {
                        AMLog.info("WLS12DataCollector : getWebApps() : Sikkped the Object, Since Object "+ objnam2 + " is already available in the webAppCache.");
                        continue;
                    }
                    try{
                        for(int m=0;m<compRT.size();m++)
                            {
                                Object val2 = ((Attribute) compRT.get(m)).getValue();
                                ObjectName onames3[] = (ObjectName[])val2;
                                for(int n=0;n<onames3.length;n++)
                                {
                                    Properties props = new Properties();
                                    Properties earProps=new Properties();
                                    ObjectName objnam3 = onames3[n];
                                    String componentType = objnam3.getKeyProperty("Type");
                                    String componentName = objnam3.getKeyProperty("Name");
                                    props.setProperty("webAppName",componentName);
                                    // The stored object name is the one getObjectName unwrapped
                                    // from any bracketed form.
                                    props.setProperty("ObjectName",String.valueOf(getObjectName(objnam3)));
                                    earProps.setProperty("parentName",earparentname);
                                    earProps.setProperty("status","true");
                                    earProps.setProperty("components",""+compRT.size());
                                    if(componentType.toString().equals("WebAppComponentRuntime"))
                                    {
                                        props.put("Servlets",getServletObjectNames(new ObjectName(String.valueOf(objnam3))));
                                        props.put("parent",earProps);
                                        global.add(props);
                                    }else{
                                        // The whole application is cached, not just this
                                        // component, and its other components are still examined
                                        // in the current call.
                                        skippedWebApps.add(String.valueOf(objnam2));
                                        AMLog.info("WLS12DataCollector : getWebApps() : Updated the webAppCache to Skip the webapp during next poll "+ objnam2);
                                    }
                                }
                            }
                    }
                    catch(Exception exc)
                    {
                        AMLog.debug("WLSDataCollector12 : getWebApps() ::Error While Fetching the MOs for Web Apps - "+"Resource ID : "+resourceID+"\n"+exc.getMessage());
                        skippedWebApps.add(String.valueOf(objnam2));
                        exc.printStackTrace();
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        AMLog.debug("WLS12DataCollector : getWebApps() : Fetched the WebApps from Server. Time Taken ::   "+(String.valueOf(System.currentTimeMillis() - startTime)) + "ms");
        return global;
}

/**
 * Collects EJB entries for MO creation in four passes (entity, stateless, stateful,
 * message-driven), each appending to the same list. Returns null without a connection.
 */
protected ArrayList getEJBApps()
{
    long startTime = System.currentTimeMillis();
        if(server==null)
            return null;
        ArrayList global=new ArrayList();
        prepareDataForEJB(global ,"ENTITY", "EntityEJBRuntime");
        prepareDataForEJB(global ,"STATELESS_SESSION", "StatelessEJBRuntime");
        prepareDataForEJB(global ,"STATEFUL_SESSION", "StatefulEJBRuntime");
        prepareDataForEJB(global ,"MESSAGE_DRIVEN", "MessageDrivenEJBRuntime");
       AMLog.debug("WLS12DataCollector : getEJBApps() : Fetched the WebApps from Server. Time Taken ::   "+(String.valueOf(System.currentTimeMillis() - startTime)) + "ms");
    return global;
}

/**
 * Builds a map from pool name to object-name string. It first queries all
 * JDBCConnectionPoolRuntime MBeans. When that finds none or throws, it walks RuntimeService to
 * ServerRuntime to JDBCServiceRuntime and reads JDBCDataSourceRuntimeMBeans. Two pools with the
 * same Name keep the last one seen.
 */
protected Map<String,String> getJDBCPools()
{
        if(server==null)
            return null;
        long startTime = System.currentTimeMillis();
        Map<String, String> jdbcMap = new HashMap<>();
        Set set = null;
        try {
            QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JDBCConnectionPoolRuntime"));
            // A null name with a query expression searches every MBean, filtering on each MBean's
            // Type attribute.
            set = server.queryNames(null, queryExp);
        } catch(Exception e) {
            AMLog.debug(" WLSDataCollector12 :: getJDBCPools : Error while collecting pools using JDBCConnectionPoolRuntime : - " + "Resource ID : " + resID + "\n" + e.getMessage());
            e.printStackTrace();
        }
        if(set == null || set.isEmpty()) {
            String name[] = new String[1];
            name[0] = "ServerRuntime";
            String jdbcRuntime[] = new String[1];
            jdbcRuntime[0] = "JDBCServiceRuntime";
            String jdbcDataSource_MBean[] = new String[1];
            jdbcDataSource_MBean[0] = "JDBCDataSourceRuntimeMBeans";
            try {
                ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
                AttributeList serverRT = getAttributesWithTimeout(server, service, name, timeoutInSeconds);

                for(int i = 0; i < serverRT.size(); i++) {
                    Object val = ((Attribute) serverRT.get(i)).getValue();
                    ObjectName onames = (ObjectName) val;
                    AttributeList jdbcRT = getAttributesWithTimeout(server, onames, jdbcRuntime, timeoutInSeconds);
                    for(int j = 0; j < jdbcRT.size(); j++) {
                        try {
                            Object val1 = ((Attribute) jdbcRT.get(j)).getValue();
                            ObjectName onames1 = (ObjectName) val1;
                            // This read has no timeout and throws on failure; the catch skips only
                            // this service runtime.
                            ObjectName jdbcDS[] = (ObjectName[]) server.getAttribute(onames1, jdbcDataSource_MBean[0]);
                            for(int k = 0; k < jdbcDS.length; k++) {
                                ObjectName poolObjName = getObjectName(jdbcDS[k]);
                                String poolName = poolObjName.getKeyProperty("Name");
                                jdbcMap.put(poolName, poolObjName.toString());
                            }
                        } catch (Exception ex) {
                            AMLog.debug("WLSDataCollector12 :: getJDBCPools : Error while collecting pools using RuntimeServiceMBean : " + "Resource ID : " + resID + " Error Message: " + ex.getMessage());
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                AMLog.debug("WLSDataCollector12 :: getJDBCPools : Error while collecting pools using RuntimeServiceMBean : " + "Resource ID : " + resID + "\n" + exc.getMessage());
            }
        }
        else {
            for(Iterator iterator = set.iterator(); iterator.hasNext();) {
                try {
                    ObjectName name = (ObjectName) iterator.next();
                    ObjectName poolObjName = getObjectName(name);
                    String poolName = poolObjName.getKeyProperty("Name");
                    jdbcMap.put(poolName, poolObjName.toString());
                } 
                catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
        AMLog.debug("WLS12DataCollector : getJDBCPools() : Fetched the JDBC Pools from Server. Time Taken ::   "+(String.valueOf(System.currentTimeMillis() - startTime)) + "ms");
        return jdbcMap;
}

/**
 * Builds a map from thread pool name to object-name string. It uses ThreadPoolRuntime MBeans, or
 * ExecuteQueueRuntime MBeans when none exist. Any failure leaves the map as filled so far.
 */
protected Map<String,String> getThreadPools()
{
    if(server==null)
        return null;
    long startTime = System.currentTimeMillis();
    Map<String, String> threadPoolMap = new HashMap<>();
    boolean IsExecutequeues=false;
    try
    {
        QueryExp queryExp=Query.eq(Query.attr("Type"), Query.value("ThreadPoolRuntime"));
        QueryExp queryExp1=null;
        Set set1=null;
        Set set = server.queryNames(null, queryExp);
        // An empty set, not null, signals that nothing matched, and this test then switches to the
        // queue type.
        if( set.isEmpty())
        {
            IsExecutequeues=true;
            queryExp1=Query.eq(Query.attr("Type"), Query.value("ExecuteQueueRuntime"));
        }
        if(IsExecutequeues)
        {
            set1 = server.queryNames(null, queryExp1);
        }
        else
        {
            set1 = server.queryNames(null, queryExp);
        }
        for(Iterator iterator=set1.iterator();iterator.hasNext();)
        {
            try
            {
                ObjectName name =(ObjectName) iterator.next();
                ObjectName poolObjName = getObjectName(name);
                String poolName = poolObjName.getKeyProperty("Name");
                threadPoolMap.put(poolName, poolObjName.toString());
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
                AMLog.debug("WLSDataCollector12 : getThreadPools() :: Exception while processsing thread pool Data : "+"Resource ID : "+resID+"\n"+exc.getMessage());
            }
        }
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
        AMLog.debug("WLSDataCollector12 : getThreadPools() :: Exception while processsing thread pool Data - "+"Resource ID : "+resID+"\n"+ex.getMessage());
    }
    AMLog.debug("WLS12DataCollector : getThreadPools() : Fetched the Thread Pools from Server. Time Taken ::   "+(String.valueOf(System.currentTimeMillis() - startTime)) + "ms");
    return threadPoolMap;
}

/**
 * Maps each JMS server's Name attribute to its object-name string. A server whose Name read times
 * out gets an empty list and is left out; one that throws is logged and skipped.
 */
protected Map<String,String> getJMSServers()
{
    if(server==null)
        return null;       
        long startTime = System.currentTimeMillis();
        Map<String, String> jmsServerMap = new HashMap<>();
    try{
        QueryExp queryExp=Query.eq(Query.attr("Type"), Query.value("JMSServerRuntime"));
        Set set = server.queryNames(null, queryExp);
        String[] param = new String[]{"Name"};
        for(Iterator iterator=set.iterator();iterator.hasNext();)
        {
      ObjectName name=null;
      try
      {
          name =  getObjectName((ObjectName) iterator.next());
          AttributeList attList = getAttributesWithTimeout(server, name, param,timeoutInSeconds);
          if(attList.size()>0){
              Attribute att = (Attribute)attList.get(0);
              Object servername = att.getValue();
              jmsServerMap.put(servername.toString(), name.toString());
          }
      }
      catch(Exception exc)
      {
          exc.printStackTrace();           
              AMLog.debug("WLSDataCollector12 : getJMSServers() :: Error: getJMSServers-Object - "+"Resource ID : "+resID+"\n"+exc.getMessage());
      }
        }
    }
        catch(Exception exc)
    {
       exc.printStackTrace();
           AMLog.debug("WLSDataCollector12 Error: getJMSServers-Object - "+"Resource ID : "+resID+"\n"+exc.getMessage());
    }
        AMLog.debug("WLS12DataCollector : getJMSServers() : Fetched the JMS Servers from Server. Time Taken ::   "+(String.valueOf(System.currentTimeMillis() - startTime)) + "ms");
    return jmsServerMap;
}

/**
 * Same mapping for SAF agents, keyed by each agent's Name attribute.
 */
protected Map<String, String> getSAFAgents()
{
        if(server==null)
            return null;
        long startTime = System.currentTimeMillis();
        Map<String, String> safAgentMap = new HashMap<>();
        try
        {
            QueryExp queryExp=Query.eq(Query.attr("Type"), Query.value("SAFAgentRuntime"));
        Set set = server.queryNames(null, queryExp);

        String[] param = new String[]{"Name"};
            for(Iterator iterator=set.iterator();iterator.hasNext();)
        {
          ObjectName name=null;
          try
          {
              name =  getObjectName((ObjectName) iterator.next());
              AttributeList attList = getAttributesWithTimeout(server, name, param,timeoutInSeconds);
              if(attList.size()>0){
                  Attribute att = (Attribute)attList.get(0);
                  Object servername = att.getValue();
                  safAgentMap.put(servername.toString(), name.toString());
             }
          }
          catch(Exception exc)
          {
              exc.printStackTrace();
                  AMLog.debug("WLSDataCollector12 Error: getSAFAgents - "+"Resource ID : "+resID+" ObjectName="+name+" "+exc.getMessage());
          }
    }
  }
  catch(Exception exc)
      {
         exc.printStackTrace();
             AMLog.debug("WLSDataCollector12 : getSAFAgents() :: Exception while processing - "+"Resource ID : "+resID+"\n"+exc.getMessage());
      }
        AMLog.debug("WLS12DataCollector : getSAFAgents() : Fetched the SAF Agents from Server. Time Taken ::   "+(String.valueOf(System.currentTimeMillis() - startTime)) + "ms");
    return safAgentMap;
}

/**
 * Reads six attributes from every ServerRuntime MBean into one Properties. Null values are left
 * out, and with several ServerRuntime MBeans, later ones overwrite earlier values under the same
 * key.
 */
protected Properties getServerStaticDetails()
{
    if(server==null)
        return null;        
    String[] serverParam = new String[]{"WeblogicVersion","State","RestartsTotalCount","ListenPort","SSLListenPort","ActivationTime"};
    Properties props = new Properties();
    try{
        QueryExp queryExp=Query.eq(Query.attr("Type"), Query.value("ServerRuntime"));
        Set set = server.queryNames(null, queryExp);
        for(Iterator iterator=set.iterator();iterator.hasNext();)
        {
           ObjectName name=getObjectName((ObjectName)iterator.next());
           AttributeList attList = getAttributesWithTimeout(server, name, serverParam,timeoutInSeconds);
           int len=attList.size();
           for(int i=0;i<len;i++)
           {
            Attribute att = (Attribute) attList.get(i);
            Object data = null;
            if (att != null) data = att.getValue();
            if(data!=null)
            {
             props.put(att.getName(),data.toString());
            }
           }
        }
    }
        catch(Exception exp)
    {
        exp.printStackTrace();
            AMLog.debug("WLSDataCollector12 Error: getServerStaticDetails - "+"Resource ID : "+resID+"\n"+exp.getMessage());
    }  
    return props;
}

/**
 * Lists a web app's servlets. Each entry holds the unwrapped object name, its Name key,
 * ContextPath and ServletName. Those two reads give "" on timeout, and a servlet that throws is
 * skipped so the rest still load.
 */
private ArrayList getServletObjectNames(ObjectName webapp) throws Exception
{
      ArrayList toReturn = new ArrayList();
      String[] webappParam=new String[]{"Servlets"};

      AttributeList attList=getAttributesWithTimeout(server, webapp, webappParam, timeoutInSeconds);
      if(attList.size()>0)
      {
       Attribute at=(Attribute)attList.get(0);    
       // A null Servlets value yields an empty list.
       ObjectName dataArray[]=(ObjectName[])at.getValue();
       if(dataArray!=null)
       {    
        int servletLen=dataArray.length;       
        for (int k=0;k<servletLen;k++)
        {
         try
         {    
             Properties servletProps=new Properties();
             ObjectName servletRuntime=getObjectName(dataArray[k]);
             servletProps.put("ObjectName",servletRuntime.toString()); 
             servletProps.put("Name",servletRuntime.getKeyProperty("Name"));
             String contextroot = getAttributeWithTimeout(server,servletRuntime,"ContextPath",timeoutInSeconds);
             String servletname = getAttributeWithTimeout(server,servletRuntime,"ServletName",timeoutInSeconds);
             servletProps.put("contextroot",contextroot);
             servletProps.put("servletname",servletname);
             toReturn.add(servletProps);
         }
         catch(Exception exc)
         {
             exc.printStackTrace();
             AMLog.debug("WLS12DataCollector : getServletObjectNames() :: Exception while processing servlet - "+"Resource ID : "+resID+"\n"+exc.getMessage());
         }
        }

       }
      }
      return toReturn;
}

 /**
  * For each configured deployment id and object name, reads deployment, application and runtime
  * attributes into one WLSDPData. Entries in DEPCACHE are skipped. A deployment whose attribute
  * map is null, whose Name is invalid, or that is internal while internal deployments are hidden
  * is added to DEPCACHE and skipped in later polls. An exception outside these checks ends the
  * loop, but the records already built are still returned.
  */
 protected List<ApplnData> getDeploymentDetails(Properties config)
 {
     long startTime = System.currentTimeMillis();
     List<ApplnData> deploymentList = new ArrayList<>();
     long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
     Properties objectNames = (Properties)config.get("param");
    try 
    {
        // The server name fills the Targets property and is part of the ApplicationRuntime name
        // built below.
        String serverName=getServerName();
        Set<String> skippedDeployment = DEPCACHE.computeIfAbsent((long) resID, k -> new HashSet<>());
        Enumeration<?> objEnum=objectNames.keys();
        while(objEnum.hasMoreElements())
          {
                 String objID = (String)objEnum.nextElement();
                 String objName = objectNames.getProperty(objID);

                 // Deployments already cached as skipped are left out without any remote call.
                 if(skippedDeployment.contains(objName))
                 {
                     continue;
                 }

                   Properties deploymentProps=new Properties();
                   deploymentProps.setProperty("id", objID);

                   ObjectName deploymentMBean=new ObjectName(objName);

                   Map<String,Object> deploymentAttrs=getAttributesAsMap(server,deploymentMBean,APP_DEPLOYMENT_ATTRS);

                   if(deploymentAttrs==null)
                   {
                       skippedDeployment.add(objName);
                       continue; 
                   }

                   // String.valueOf turns an absent Name into the text "null", which is then
                   // checked by SecurityUtil.isValid.
                   String name=String.valueOf(deploymentAttrs.get("Name"));
                   if(!SecurityUtil.isValid(name))
                   {
                       skippedDeployment.add(objName);
                       continue; 
                   }
                   deploymentProps.setProperty("Name",name);
                   // getOrDefault falls back only when the key is absent: no DeploymentOrder gives
                   // "-1", while a key present with a null value gives "null".
                   deploymentProps.setProperty("DeploymentOrder", String.valueOf( deploymentAttrs.getOrDefault("DeploymentOrder", "-1")));
                   deploymentProps.setProperty("Targets",serverName);

                   boolean isInternal=Boolean.parseBoolean(String.valueOf(deploymentAttrs.getOrDefault("InternalApp", "false")));

                   // Internal apps pass only when isInternalDeploymentEnabledForResource allows
                   // them for this resource.
                   if(isInternal && !isInternalDeploymentEnabledForResource(this.resID))
                   {
                       skippedDeployment.add(objName);
                       continue; 
                   }

                   Map<String,Object> appAttrs=getApplicationAttributes(name,deploymentAttrs.get("AppMBean"));
                   deploymentProps.setProperty("DeploymentTimeout",String.valueOf(appAttrs.getOrDefault("DeploymentTimeout", "-1")));
                   deploymentProps.setProperty("LoadOrder",String.valueOf(appAttrs.getOrDefault("LoadOrder", "-1")));
                   // Path falls back in order: Application Path, then AbsoluteSourcePath, then the
                   // deployment's own Path, then "-". For example, no Application attributes and
                   // an AbsoluteSourcePath of "/apps/shop.war" give that path and the type Web
                   // Application.
                   String deploymentPath=String.valueOf(appAttrs.getOrDefault("Path",deploymentAttrs.getOrDefault("AbsoluteSourcePath",deploymentAttrs.getOrDefault("Path", "-"))));  
                   deploymentProps.setProperty("Path",deploymentPath);
                   deploymentProps.setProperty("Type",determineDeploymentType(deploymentPath));  
                   // ApplicationRuntime is addressed by server and deployment name. A nonexistent
                   // runtime makes the wrapper return an empty list, so the map is empty rather
                   // than null.
                   ObjectName runtimeMBean=new ObjectName("com.bea:ServerRuntime="+serverName+",Name="+name+",Type=ApplicationRuntime");
                   Map<String,Object> runtimeAttrs=getAttributesAsMap(server,runtimeMBean,RUNTIME_ATTRS);
                   // A null map gives "-" from extractHealthState, while an empty map passes null
                   // and gives "". The partition name falls back to "-" in both cases.
                   String healthState= extractHealthState(runtimeAttrs!=null?runtimeAttrs.get("HealthState"):"-");
                   String partitionName=(runtimeAttrs!=null?String.valueOf(runtimeAttrs.getOrDefault("PartitionName", "-")):"-");
                   deploymentProps.setProperty("HealthState",healthState);   
                   deploymentProps.setProperty("PartitionName",(!SecurityUtil.isValid(partitionName) ? "-" : partitionName));

                   WLSDPData deploymentData=new WLSDPData();
                   deploymentData.setProperties(deploymentProps);
                   deploymentData.setCollectionTime(collectionTime);

                   deploymentList.add(deploymentData);
            }   
         }
         catch (Exception exc)
         {         
           exc.printStackTrace();           
           AMLog.debug("WLS12DataCollector :: getCollectedData() :: Resource Name:"+ resourceName + " ::  Resource ID : "+resID+" :: Error Message"+exc.getMessage());
        }

     AMLog.info("WLS12DataCollector :: getDeploymentDetails() :: Resource Name:"+ resourceName + " :: Total Deployments Collected: " + deploymentList.size()+ " Time taken: " + (System.currentTimeMillis()-startTime) + "ms");
        return deploymentList;
 }

 /**
  * Picks the State field out of a health state's text form. The text is split on commas, and the
  * first part starting with "State:" gives the trimmed text after its colon. For example,
  * "Component:X,State:HEALTH_OK,Reasons:" gives "HEALTH_OK"; null gives "", and text without a
  * State part gives "-".
  */
 private String extractHealthState(Object healthStateObj) {
  
    if(healthStateObj == null) return "";

    String input = healthStateObj.toString();
    String[] parts = input.split(",");

    for(String part : parts)
    {
        if(part.trim().startsWith("State:"))
        {
            return part.split(":")[1].trim();
        }
    }

    return "-";
 }

 /**
  * Collects DeploymentTimeout, LoadOrder and Path for a deployment. The Type=Application MBean is
  * tried first, and its map is returned whenever one is produced, even an empty one after a
  * timeout. Only when that attempt yields null or throws does the method fall back to the MBean
  * named by the AppMBean attribute. An invalid name or an unusable AppMBean value gives an empty
  * map, so the callers' defaults apply.
  */
 private Map<String,Object> getApplicationAttributes(String deploymentName,Object appMBeanObj)
 {
    Map<String,Object> appAttrs=new HashMap<>();

    if(!SecurityUtil.isValid(deploymentName))
        return appAttrs;

    try
    {
        ObjectName applicationMBean=new ObjectName("com.bea:Name="+deploymentName+",Type=Application");
        Map<String,Object> attrs=getAttributesAsMap(server,applicationMBean,APP_ATTRS);

        if(attrs!=null)
        {
         appAttrs.putAll(attrs);
         AMLog.debug("WLS12DataCollector :: getApplicationAttributes() :: Resource Name:"+ resourceName + " :: Successfully fetched Mbean using Type=Application "+deploymentName);
         return appAttrs;
        }
    }
    catch(Exception e)
    {
        AMLog.debug("WLS12DataCollector :: getApplicationAttributes() :: Resource Name:"+ resourceName + " :: Unable to fetch Application MBean attributes for " + deploymentName + ". Error Message: " + e.getMessage());
    }

    if(!SecurityUtil.isValid(appMBeanObj) || "null".equalsIgnoreCase(String.valueOf(appMBeanObj)))
    {
        AMLog.debug("WLS12DataCollector :: getApplicationAttributes() :: Resource Name:"+ resourceName + " :: AppMBean object is null for "+deploymentName+". Unable to fetch attributes.");
        return appAttrs;
    }

    try
    {
        // AppMBean may come back as an ObjectName, possibly in bracketed form, or as text to be
        // parsed.
        ObjectName appMBean=(appMBeanObj instanceof ObjectName)?getObjectName((ObjectName)appMBeanObj):new ObjectName(String.valueOf(appMBeanObj));
        Map<String,Object> attrs=getAttributesAsMap(server,appMBean,APP_MBEAN_ATTRS);

        if(attrs!=null)
        {
            appAttrs.putAll(attrs);
            AMLog.debug("WLS12DataCollector :: getApplicationAttributes() :: Resource Name:"+ resourceName + " :: Successfully fetched Mbean using Type=AppDeployment "+deploymentName);
        }
    }
    catch(Exception e)
    {
        AMLog.debug("WLS12DataCollector :: getApplicationAttributes() :: Resource Name:"+ resourceName + " :: Unable to fetch AppMBean attributes for " + deploymentName + ". Error Message: " + e.getMessage());
    }

    return appAttrs;
 }

 /**
  * True only when the global switch is on and the id list is either empty or contains this id.
  * With the switch on and the list ["12","15"], id 12 gives true and id 7 gives false. With the
  * switch on and an empty list, every resource gives true; with the switch off, every resource
  * gives false.
  */
 private boolean isInternalDeploymentEnabledForResource(int resourceID)
 {
    return (this.isShowInternalDeploymentEnabled && this.internalDeploymentEnabledResids.size()==0) || (this.isShowInternalDeploymentEnabled && this.internalDeploymentEnabledResids.contains(String.valueOf(resourceID)));
 }
 
 /**
  * Builds a map from deployment object name to deployment name for MO creation, covering every
  * AppDeployment MBean. Deployments in DEPCACHE are skipped. Ones whose attributes or name are
  * unusable are added to it, and internal apps are added to it unless this resource may show them.
  * When the resource id appears in the depcache clear list, its cache entry is removed and the
  * list is reset to "-1", so the clear happens once.
  */
 protected Map<String, String> getDeploymentMOData(int resourceID) 
 {
    Map<String, String> toReturn = new HashMap<>();
    // The split list is matched against the resource id as exact strings.
    List<String> clearDepCacheForASinglePoll = new ArrayList<>(Arrays.asList(DBUtil.getGlobalConfigValue("am.weblogic.depcache.clear.resids").split(",")));
    long startTime = System.currentTimeMillis();
    try 
    {
        ObjectName queryName = new ObjectName("com.bea:Type=AppDeployment,*");
        // The pattern with a null query matches every AppDeployment MBean in the com.bea domain.
        Set<ObjectName> mbeanNames = server.queryNames(queryName, null);

        Set<String> skippedDeployment = DEPCACHE.computeIfAbsent((long) resourceID, k -> new HashSet<>());

        if(DEPCACHE.containsKey((long) resourceID) && clearDepCacheForASinglePoll.contains(String.valueOf(resourceID))){
            DEPCACHE.remove(Long.valueOf(resourceID));
            DBUtil.updateGlobalConfigValue("am.weblogic.depcache.clear.resids", "-1");
            AMLog.debug("WLS12DataCollector :: getDeploymentMOData() :: Resource Name:" + resourceName + " :: Cleared deployment cache for resourceID = " + resourceID + " for this poll.");
        }

        AMLog.debug("WLS12DataCollector :: getDeploymentMOData() :: Resource Name:" + resourceName + " :: Total deployment MBeans found: " + mbeanNames.size());

        for(ObjectName obj : mbeanNames)
        {
            try
            {
                ObjectName deploymentMBean= getObjectName(obj);

                if(skippedDeployment.contains(String.valueOf(deploymentMBean)))
                {
                    AMLog.info("WLS12DataCollector :: getDeploymentMOData() :: Resource Name:" + resourceName + " :: Skipping deployment MBean "+deploymentMBean + " as it is present in the skipped deployment cache.");
                    continue;
                }

                Map<String,Object> attrs=getAttributesAsMap(server,deploymentMBean,new String[]{"Name","InternalApp"});

                // getAttributesAsMap returns null only when building the map threw; a timeout
                // gives an empty map, whose Name then becomes the text "null".
                if(!SecurityUtil.isValid(attrs))
                {
                    skippedDeployment.add(String.valueOf(deploymentMBean));
                    continue;
                }

                String deploymentName=String.valueOf(attrs.get("Name"));

                if(!SecurityUtil.isValid(deploymentName))
                {
                    skippedDeployment.add(String.valueOf(deploymentMBean));
                    continue;
                }

                // When internal deployments are allowed, InternalApp is not consulted, so internal
                // and regular deployments both pass.
                if(isInternalDeploymentEnabledForResource(resourceID))
                {
                    toReturn.put(deploymentMBean.toString(),deploymentName);
                    continue;
                }

                boolean isInternal=Boolean.parseBoolean(String.valueOf(attrs.getOrDefault("InternalApp", "false")));

                if(isInternal)
                {
                    skippedDeployment.add(String.valueOf(deploymentMBean));
                    continue;
                }

                toReturn.put(deploymentMBean.toString(),deploymentName);
            }
            catch(Exception e)
            {   
                AMLog.debug("WLS12DataCollector :: getDeploymentMOData() :: Resource Name:" + resourceName + ":: Skipped Deploymenyt. Error Message: " + e.getMessage());
                // Any failure caches the name, so the deployment is skipped from then on.
                skippedDeployment.add(String.valueOf(obj));
                e.printStackTrace();
            }
        }
    }
    catch(Exception ex)
    {
        AMLog.debug("WLS12DataCollector :: getDeploymentMOData() :: Resource Name:" + resourceName + " :: Exception occurred :: " + ex.getMessage());
        ex.printStackTrace();
    }

    AMLog.debug("WLS12DataCollector :: getDeploymentMOData() :: Resource Name:" + resourceName + " :: Total valid deployment MBeans returned: " + toReturn.size()+" Time taken: "+(System.currentTimeMillis()-startTime)+"ms");

    return toReturn;
}

/**
 * Appends one Properties per EJB runtime MBean of the given type, holding ejbName, ejbType and the
 * object name. It then follows Parent to the EJB component, the component's EJBComponent to the
 * jar, and the jar's URI and Parent to the enclosing application. Jar and application data are
 * optional: a failure there is logged and the entry is still added. An exception in the earlier
 * steps ends the pass for this type.
 */
private void prepareDataForEJB(ArrayList global ,String type, String ejbRuntime)
{
    long startTime = System.currentTimeMillis();
    try
    {
        String[] ejbParam = new String[]{"EJBName","Parent"};
        String[] ejbJarParam=new String[] {"EJBComponent"};
        QueryExp queryExp=Query.eq(Query.attr("Type"), Query.value(ejbRuntime));
        // Query.attr matches each MBean's Type attribute against the runtime type name.
        Set set = server.queryNames(null, queryExp);
        ObjectName name=null;
        for(Iterator iterator=set.iterator();iterator.hasNext();)
        {
            Properties props = new Properties();
            name = getObjectName((ObjectName)iterator.next());
            AttributeList attList = getAttributesWithTimeout(server, name, ejbParam,timeoutInSeconds);
            // Values are read by position, so the code relies on EJBName and Parent coming back in
            // the order requested.
            if(attList.size()>0)
            {
                Attribute at = (Attribute) attList.get(0);
                String ejbName = (String)at.getValue();
                props.setProperty("ejbName",ejbName);
                props.setProperty("ejbType",type);
                at = (Attribute)attList.get(1);
                ObjectName ejbComponent=getObjectName((ObjectName) at.getValue());  
                props.setProperty("ObjectName",name.toString());
                attList = getAttributesWithTimeout(server, ejbComponent, ejbJarParam , timeoutInSeconds);
                if(attList.size()>0)
                {
                 at = (Attribute) attList.get(0);
                 ObjectName ejbJar =getObjectName((ObjectName)at.getValue());
                 String[] params=new String[]{"URI","Parent"};
                 try
                 {
                     attList = getAttributesWithTimeout(server,ejbJar,params,timeoutInSeconds);
                     if(attList.size()>0)
                     {
                         at=(Attribute)attList.get(0);
                         String jarName=(String)at.getValue();
                         at=(Attribute)attList.get(1);
                         ObjectName ejbear=getObjectName((ObjectName)at.getValue());
                         String earName = ejbear.getKeyProperty("Name");
                         props.setProperty("jarName",jarName);
                         props.setProperty("earName",earName);
                         Properties earProps=new Properties();      
                         earProps.setProperty("parentName",earName);      
                         props.put("parent",earProps);
                    } 
                }
                catch(Exception exc) 
                {
                 exc.printStackTrace();
                     AMLog.debug("Agent Error: prepareDataForEJB - "+"Resource ID : "+resID+"  ObjectName="+name+"ErrMsg="+exc.getMessage());
                }
                global.add(props);
             }
            }
        }
    }
    catch(Exception exp)
    {
     exp.printStackTrace();
         AMLog.debug("WLS12DataCollector Error: prepareDataForEJB - "+"Resource ID : "+resID+"\n"+exp.getMessage());
    }
    AMLog.debug("WLS12DataCollector : prepareDataForEJB() : Mo Creation for EJB of type "+(type)+" has Ended with the Time of " + (String.valueOf(System.currentTimeMillis() - startTime)) + "ms");
}  

/**
 * Returns a two-element list: first the JMS server names in query order, then a Hashtable from
 * each name to its Properties of byte and message counts plus a State text. When the query itself
 * throws, the list is empty. A server whose attributes cannot be read, or that lacks HealthState,
 * throws inside its own try and is left out.
 */
private ArrayList getJMSServerData() 
{
        ArrayList toreturn = new ArrayList();
    long startTime = System.currentTimeMillis();
        try
        {
    QueryExp queryExp=Query.eq(Query.attr("Type"), Query.value("JMSServerRuntime"));
    Set set = server.queryNames(null, queryExp);
    String[] param = new String[]{"Name","BytesCurrentCount","BytesPendingCount","BytesReceivedCount",
                            "MessagesCurrentCount","MessagesPendingCount","MessagesReceivedCount","HealthState"};

    ArrayList servers = new ArrayList();
        Hashtable name_data = new Hashtable();
    for(Iterator iterator=set.iterator();iterator.hasNext();)
    {
        ObjectName name=null;
            try
            {
                Properties details = new Properties();
                name =  getObjectName((ObjectName) iterator.next());
                // Attributes are read through a map here, so their order does not matter, unlike
                // in getSAFServerData.
                Map<String, Object> attList = getAttributesAsMap(server,  name, param);
                details.setProperty("servername",(String)attList.get("Name"));     
                details.setProperty("BytesCurrentCount",String.valueOf(attList.get("BytesCurrentCount")));
                details.setProperty("BytesPendingCount",String.valueOf(attList.get("BytesPendingCount")));
                details.setProperty("BytesReceivedCount",String.valueOf(attList.get("BytesReceivedCount")));
                details.setProperty("MessagesCurrentCount",String.valueOf(attList.get("MessagesCurrentCount")));
                details.setProperty("MessagesPendingCount",String.valueOf(attList.get("MessagesPendingCount")));
                details.setProperty("MessagesReceivedCount",String.valueOf(attList.get("MessagesReceivedCount")));
                // HealthState's getState is called reflectively through jOOR, and the result is
                // mapped to text by WeblogicUtil.WLS_HEALTH_STATE.
                details.setProperty("State", WeblogicUtil.WLS_HEALTH_STATE.getStateString(Reflect.on((Object) attList.get("HealthState").getClass().cast(attList.get("HealthState"))).call("getState").get().toString())); //No i18N
                servers.add(attList.get("Name"));
                name_data.put(attList.get("Name"),details);
         }
         catch(Exception exc)
         {
                exc.printStackTrace();
                  AMLog.debug("WLS12DataCollector : getJMSServerData() ::  Error:  - "+"Resource ID : "+resID+"\n"+exc.getMessage());
          }
    }
   // Both elements are added even when every server was skipped, so callers get two empty
   // containers rather than an empty list.
   toreturn.add(servers);
       toreturn.add(name_data);
        }
        catch(Exception exc)
    {
        exc.printStackTrace();
       AMLog.debug("WLS12DataCollector : getJMSServerData() ::   "+"Resource ID : "+resID+"\n"+exc.getMessage());
    }
    AMLog.debug("WLS12DataCollector : getJMSServerData() : Mo Creation for JMS Server has Ended with the Time of "+(String.valueOf(System.currentTimeMillis() - startTime)) + "ms");
    return toreturn;
}
  
/**
 * Same two-element shape as getJMSServerData, for SAF agents: the names first, then a
 * name-to-Properties table of conversation and endpoint counts.
 */
protected ArrayList getSAFServerData()
{
    ArrayList toreturn = new ArrayList();
        try
        {            
         QueryExp queryExp=Query.eq(Query.attr("Type"), Query.value("SAFAgentRuntime"));
         Set set = server.queryNames(null,queryExp);

         String[] param = new String[]{"Name","ConversationsCurrentCount","ConversationsTotalCount","RemoteEndpointsCurrentCount","RemoteEndpointsTotalCount"};
         ArrayList servers = new ArrayList();
         Hashtable name_data = new Hashtable();
         for(Iterator iterator=set.iterator();iterator.hasNext();)
         {
          ObjectName name=null;
          try
          {
              Properties details = new Properties();
              name =  getObjectName((ObjectName)iterator.next());
              AttributeList attList = getAttributesWithTimeout(server, name, param,timeoutInSeconds);
              // Values are taken by position, so an agent returning fewer than five attributes
              // throws at the absent index and is skipped.
              if(attList.size()>0){
                  Attribute att = (Attribute)attList.get(0);
                  Object servername = att.getValue();
                  att = (Attribute)attList.get(1);
                  Object ConversationsCurrentCount = att.getValue();
                  att = (Attribute)attList.get(2);
                  Object ConversationsTotalCount = att.getValue();
                  att = (Attribute)attList.get(3);
                  Object RemoteEndpointsCurrentCount = att.getValue();
                  att = (Attribute)attList.get(4);
                  Object RemoteEndpointsTotalCount = att.getValue();
                  details.setProperty("servername",(String)servername);
                  details.setProperty("ConversationsTotalCount",String.valueOf(ConversationsTotalCount));
                  details.setProperty("ConversationsCurrentCount",String.valueOf(ConversationsCurrentCount));
                  details.setProperty("RemoteEndpointsCurrentCount",String.valueOf(RemoteEndpointsCurrentCount));
                  details.setProperty("RemoteEndpointsTotalCount",String.valueOf(RemoteEndpointsTotalCount));
                  servers.add(servername);
                  name_data.put(servername,details);
             }
          }
          catch(Exception exc)
          {
              exc.printStackTrace();
                AMLog.debug("WLS12DataCollector Error: getSAFServerData - "+"Resource ID : "+resID+"\n"+exc.getMessage());
          }
       }
       toreturn.add(servers);
       toreturn.add(name_data);
    }
    catch(Exception exc)
        {
       exc.printStackTrace();
           AMLog.debug("WLS12DataCollector Error: getSAFServerData - "+"Resource ID : "+resID+"\n"+exc.getMessage());
        }
    return toreturn;
}

/**
 * For an object-name pattern, maps each matching MBean's name to its Name attribute, or to "" when
 * that attribute is absent. MBeans whose attribute map is null or empty are left out, and any
 * failure returns the map built so far.
 */
protected Map<String, String> getGCandMemPoolMOData(String objName)
{
    Map<String, String> toReturn = new HashMap<>();
    long startTime = System.currentTimeMillis();
    try
    {
        ObjectName objectName = new ObjectName(objName);
        // objName is used as a pattern, so one call can match many MBeans.
        Set<ObjectName> mbeanNames = server.queryNames(objectName, null);
        for(ObjectName obj:mbeanNames)
        {
            ObjectName name= getObjectName(obj);
            Map<String,Object> attributesMap = getAttributesAsMap(server, name, new String[]{"Name"});
            if(SecurityUtil.isValid(attributesMap) && !attributesMap.isEmpty())
            {
               toReturn.put(name.toString(), (String) attributesMap.getOrDefault("Name", "")); 
            }
        }
    }
    catch (Exception exception)
    {
        AMLog.debug("WLS12DataCollector :: getGCandMemPoolMOData() :: Exception occured while getting individual MOs from the server :: Error message - " +exception.getMessage());
    }
    AMLog.debug("WLS12DataCollector : getGCandMemPoolMOData() : Mo Creation for GCMemPool has Ended with the Time of " + (String.valueOf(System.currentTimeMillis() - startTime)) + "ms");
    return toReturn;
}

/**
 * For each configured garbage collector, emits one WLSGCImpact per memory pool, holding the pool's
 * usage before and after the last collection, followed by one WLSGCData with counts and the last
 * collection's times. A collector whose read or decoding throws adds nothing. A failure reading
 * the runtime start time ends the whole call with an empty list.
 */
protected List<ApplnData> getGCData(Properties configData)
{
    List<ApplnData> toReturn = new ArrayList<>();
    long startTime = System.currentTimeMillis();
    try
    {
        ObjectName runtimeObjectName = new ObjectName("java.lang:type=Runtime");
        Map<String, Object> runtimeObj= getAttributesAsMap(server, runtimeObjectName, new String[]{"StartTime"});
        // StartTime is the runtime's start time in milliseconds, the base for the relative GC
        // times below.
        Long vmUpTime = (Long) runtimeObj.get("StartTime");

        new ObjectName("java.lang:type=GarbageCollector,*");
    
        String[] param = new String[] {"CollectionCount", "CollectionTime", "LastGcInfo" ,"MemoryPoolNames"};
        long collectionTime = Long.parseLong(configData.getProperty("collectionTime"));

        Properties objectNames=(Properties)configData.get("param");
        Enumeration enumer = objectNames.keys();

        while(enumer.hasMoreElements())
        {
            String objID = (String) enumer.nextElement();
            String objName = objectNames.getProperty(objID);
            ApplnData resultObject=new WLSGCData();
            resultObject.setCollectionTime(collectionTime);
            Properties props=new Properties();
            props.setProperty("id",objID);
            ObjectName name=new ObjectName(objName);
            try
            {
                Map<String,Object> attributeMap = getAttributesAsMap(server, name, param);
            
                if(SecurityUtil.isValid(attributeMap) && !attributeMap.isEmpty())
                {       
                    CompositeData lastGCInfo=(CompositeData)attributeMap.get("LastGcInfo");
                    // LastGcInfo times are relative to JVM start, so the runtime StartTime is
                    // added: a StartTime of 1,000,000 with a startTime of 5,000 gives 1,005,000. A
                    // collector with no LastGcInfo makes this line throw and is skipped.
                    Long lastCollectionStartTime= vmUpTime + (Long)lastGCInfo.get("startTime"); 
                    Long lastCollectionEndTime= vmUpTime + (Long)lastGCInfo.get("endTime");
                    Long lastGCDurtaion = (Long)lastGCInfo.get("duration");
                    Integer lastDCThreadCount = (Integer)lastGCInfo.get("GcThreadCount");

                    String[] memPoolNames = (String[]) attributeMap.get("MemoryPoolNames");
                    TabularDataSupport usageBeforeGc=(TabularDataSupport)lastGCInfo.get("memoryUsageBeforeGc");
                    TabularDataSupport usageAfterGc=(TabularDataSupport)lastGCInfo.get("memoryUsageAfterGc");
                    
                    for(String memPoolName:memPoolNames)
                    {
                        // memoryUsageBeforeGc and memoryUsageAfterGc are tables keyed by pool
                        // name, whose "value" holds a MemoryUsage. Its "used" field is stored, or
                        // "-1" when the table fails validation.
                        String beforeGC = SecurityUtil.isValid(usageBeforeGc)?
                                          String.valueOf(((CompositeDataSupport) usageBeforeGc.get(new Object[]{memPoolName}).get("value")).get("used")):"-1";
                        String afterGC = SecurityUtil.isValid(usageAfterGc)? String.valueOf(((CompositeDataSupport) usageAfterGc.get(new Object[]{memPoolName}).get("value")).get("used")):"-1";
                        
                        Properties impactData=new Properties();
                        impactData.setProperty("id",objID);
                        impactData.put("MemPoolName",memPoolName);
                        impactData.put("UsageBeforeGC",beforeGC);
                        impactData.put("UsageAfterGC",afterGC);
                  
                        ApplnData wlsImpactData=new WLSGCImpact();
                        wlsImpactData.setProperties(impactData);
                        wlsImpactData.setCollectionTime(collectionTime);
                        toReturn.add(wlsImpactData);
                    }
              
                    // Count and time fall back to -1 when they fail validation.
                    props.put("CollectionCount",SecurityUtil.isValid(attributeMap.get("CollectionCount")) ? attributeMap.get("CollectionCount") : -1);
                    props.put("GCCollectionTime",SecurityUtil.isValid(attributeMap.get("CollectionTime"))? attributeMap.get("CollectionTime"): -1);
                    props.put("LastCollectionStartTime",lastCollectionStartTime);
                    props.put("LastCollectionEndTime",lastCollectionEndTime);
                    props.put("LastGCDuration",lastGCDurtaion);
                    props.put("TotalThreadCount",lastDCThreadCount);
                    resultObject.setProperties(props);
                    toReturn.add(resultObject);
                }
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
                AMLog.debug("WLS12DataCollector :: getGCData() :: Exception while MO data - "+"Resource ID : "+resID+"\n"+exc.getMessage());
            }
        }
    }
    catch (Exception exception)
    {
        AMLog.debug("WLS12DataCollector :: getGCData() :: Exception occured while getting individual MOs from the server :: Error message - " +exception.getMessage());
        exception.getMessage();
    }
    AMLog.info("WLS12DataCollector : getGCData() : Data collection for GC has Ended with the Time of " +(String.valueOf(System.currentTimeMillis() - startTime)) + "ms " + "and data size is "+toReturn.size());
    return toReturn;
}

/**
 * For each configured memory pool, reads Type, Usage and PeakUsage. It stores committed, init, max
 * and used from Usage, plus used from PeakUsage. A pool whose read throws adds nothing.
 */
protected List<ApplnData> getMemPoolData(Properties configData)
{
     List<ApplnData> toReturn = new ArrayList<>();
    long st= System.currentTimeMillis();
    try
    {
        new ObjectName("java.lang:type=MemoryPool,*");
        String[] param= new String [] {"Type","Usage","PeakUsage"};
        long collectionTime = Long.parseLong(configData.getProperty("collectionTime"));

        Properties objectNames=(Properties)configData.get("param");
        Enumeration enumer = objectNames.keys();

        while(enumer.hasMoreElements())
        {
            String objID = (String) enumer.nextElement();
            String objName = objectNames.getProperty(objID);
            ApplnData resultObject=new WLSMemPoolData();
            resultObject.setCollectionTime(collectionTime);
            Properties props=new Properties();
            props.setProperty("id",objID);
            ObjectName name=new ObjectName(objName);
            try
            {
                Map<String,Object> attributeMap = getAttributesAsMap(server, name, param);
            
                if(SecurityUtil.isValid(attributeMap) && !attributeMap.isEmpty())
                {       
                    // Usage and PeakUsage are MemoryUsage composites, and only their numeric
                    // fields are stored.
                    String type=(String)attributeMap.get("Type");
                    CompositeDataSupport usage=(CompositeDataSupport)attributeMap.get("Usage");
                    CompositeDataSupport peakUsage=(CompositeDataSupport)attributeMap.get("PeakUsage");

                    props.put("Type",type);
                    props.put("Commited",usage.get("committed"));
                    props.put("Init",usage.get("init"));
                    props.put("Max",usage.get("max"));
                    props.put("Usage",usage.get("used"));
                    props.put("PeakUsage",peakUsage.get("used"));

                     resultObject.setProperties(props);
                     toReturn.add(resultObject);
                }
           }
            catch(Exception exc)
            {
                exc.printStackTrace();
                AMLog.debug("WLS12DataCollector Error: getJDBCData - "+"Resource ID : "+resID+"\n"+exc.getMessage());
            }
        }
    }
    catch (Exception exception)
    {
        AMLog.debug("WLS12DataCollector :: getMemPoolData() :: Exception occured while getting individual MOs from the server :: Error message - " +exception.getMessage());
        exception.getMessage();
   }
    AMLog.info("WLS12DataCollector getMemPoolData():  Data size = "+toReturn.size()+"Global data :"+toReturn+"Total Time Taken : "+(String.valueOf(System.currentTimeMillis()-st)));
    return toReturn;
}

/**
 * Produces heap free and in-use figures for the server. When no JVMRuntime MBean exists, the
 * figures come from the collector's own JVM through Runtime; otherwise only the first JVMRuntime
 * MBean is read. The id is the first key of the component's parameters, and each record is also
 * passed to processNonNMSJVMData.
 */
protected Vector getServerPerformanceData(Properties config)
{
  Vector global = new Vector(); 
  long st= System.currentTimeMillis();
  Properties objectNames=(Properties)config.get("param");
  String id=null;
  Enumeration enumer = objectNames.keys();
  if(enumer.hasMoreElements()){
    id =  (String)enumer.nextElement();
  }
  long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
  String[] jvmParam = new String[] {"HeapFreeCurrent","HeapSizeCurrent"};
  try
  {
   QueryExp queryExp = Query.eq(Query.attr("Type"),Query.value("JVMRuntime"));
   // The query matches the Type attribute; an empty set means the server exposes no JVMRuntime
   // MBean.
   Set set = server.queryNames(null,queryExp);
          if(set.size()==0)
          {
            ApplnData jvmData=new WLSJVMData();
                  Runtime r=Runtime.getRuntime();
                jvmData.setCollectionTime(collectionTime);    
                  long free=r.freeMemory();
                  long total=r.totalMemory();
              // current = total - free, so HeapSizeCurrent holds memory in use: a total of 256 MB
              // with 64 MB free stores 192 MB.
              long current=total-free;       
                  Properties props = new Properties();
                  props.setProperty("id",id);
                  props.put(jvmParam[0],String.valueOf(free));
                  props.put(jvmParam[1],String.valueOf(current));
                  jvmData.setProperties(props);
                  global.add(jvmData);
                  processNonNMSJVMData((WLSJVMData)jvmData,resID);
          }
          else
          {
            ApplnData jvmData=new WLSJVMData();
            jvmData.setCollectionTime(collectionTime);
    Properties props=new Properties();
    props.setProperty("id",id);
    ObjectName name = null;
          
    for(Iterator iterator=set.iterator();iterator.hasNext();)
     {
      name=getObjectName((ObjectName) iterator.next()); 
      try
      {
          AttributeList attList = getAttributesWithTimeout(server, name, jvmParam,timeoutInSeconds);
          if(attList.size()>0)
         {
          Attribute at = (Attribute) attList.get(0);
          int len=attList.size();
          Object data = null;
          Object data2 = null;
          Attribute att = (Attribute) attList.get(0);
          if (att != null)
           {
            data = att.getValue(); 
            props.put(jvmParam[0],data.toString());
           }
          Attribute att1 = (Attribute)attList.get(1);
          if(att1!=null)
           {
            data=att.getValue();
            String data1 = null;
            // HeapSizeCurrent is stored as size minus free, which is heap in use: a size of 512
            // with 128 free stores 384. data is taken from the first attribute, so this relies on
            // HeapFreeCurrent coming back first.
            long temp=  Long.parseLong(String.valueOf(att1.getValue())) - Long.parseLong(String.valueOf(data));
            data1 = String.valueOf(temp);
            props.put(jvmParam[1],data1);
           }
          jvmData.setProperties(props);
          global.add(jvmData);
          processNonNMSJVMData((WLSJVMData)jvmData,resID);
         }
       }
       catch(Exception exc)
       {
        exc.printStackTrace();
            AMLog.debug("WLS12DataCollector : getServerPerformanceData() ::  - "+"Resource ID : "+resID+"\n"+exc.getMessage());
       }

     // The loop ends after the first JVMRuntime MBean.
     break;
        }
       }
    }
  catch(Exception exp)
   {
    exp.printStackTrace();
        AMLog.debug("WLS12DataCollector Error: getServerPerformanceData - "+"Resource ID : "+resID+"\n"+exp.getMessage());  
   }
    AMLog.info("WLS12DataCollector.getServerPerformanceData() :: Time taken to collect Server performance data for resourceID = "+resID+" is "+(System.currentTimeMillis()-st) +" ms and number of records = "+global.size()+"Global data :"+global);
    return global;
}

/**
 * For each configured web app, reads session counts, the servlet array and the application id,
 * then the health of its ApplicationRuntime, and produces one WLSWebAppData with the servlet count
 * and a State text. An empty or null map at either read is treated as an undeployed app and
 * skipped. Any other exception escapes to the outer catch, which stops the loop for the remaining
 * apps.
 */
protected Vector getWebAppData(Properties config)
{
    Properties objectNames = (Properties)config.get("param");
    long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
    long st = System.currentTimeMillis();
    String[] param = new String[] {"OpenSessionsCurrentCount","OpenSessionsHighCount","SessionsOpenedTotalCount","Servlets","ApplicationIdentifier"};
    Vector global=new Vector();
    try
    {
        Enumeration enumer=objectNames.keys();
       while(enumer.hasMoreElements())
       {
        String objID =(String) enumer.nextElement();
        String objName = objectNames.getProperty(objID);
        Hashtable hashTable = new Hashtable();
        ObjectName name = new ObjectName(objName);
        Map<String,Object> attList=null;
        try
        {
            attList = getAttributesAsMap(server, name, param);
            // Turning an empty map into InstanceNotFoundException routes the app to the skip
            // branch below.
            if(attList == null || attList.isEmpty()) {
                throw new InstanceNotFoundException("WebApp - "+name+" is Deleted or Undeployed ");
            }
            // ApplicationRuntime is addressed by the web app's ServerRuntime key and its
            // ApplicationIdentifier value.
            ObjectName oName = new ObjectName("com.bea:ServerRuntime="+name.getKeyProperty("ServerRuntime")+",Name="+attList.get("ApplicationIdentifier")+",Type=ApplicationRuntime");
            Map<String,Object> healthState= getAttributesAsMap(server, oName, new String[]{"HealthState"});
            if(healthState == null || healthState.isEmpty()) {
                throw new InstanceNotFoundException("WebApp - "+name+" is Deleted or Undeployed ");
            }
            // State comes from the application's HealthState, not the web component's, through
            // jOOR reflection and WLS_HEALTH_STATE.
            attList.put("State", WeblogicUtil.WLS_HEALTH_STATE.getStateString(Reflect.on((Object) healthState.get("HealthState").getClass().cast(healthState.get("HealthState"))).call("getState").get().toString())); //No i18N

        }
        catch(InstanceNotFoundException ie){
            AMLog.debug("WLS12DataCollector : getWebAppData() :: Error while processing get web app data : " + ie.getMessage());
            continue;
        }
        ApplnData resultObject=new WLSWebAppData();
        resultObject.setCollectionTime(collectionTime);
        Properties props=new Properties();
        props.setProperty("WebAppId",objID);
        props.setProperty("OpenSessionsCurrentCount",String.valueOf(attList.get("OpenSessionsCurrentCount")));
        props.setProperty("OpenSessionsHighCount",String.valueOf(attList.get("OpenSessionsHighCount")));
        props.setProperty("SessionsOpenedTotalCount",String.valueOf(attList.get("SessionsOpenedTotalCount")));
        // Servlets is an array, and only its length is stored: three servlets store "3".
        props.setProperty("Servlets",String.valueOf(((Object[] )attList.get("Servlets")).length));
        props.setProperty("State",String.valueOf(attList.get("State")));
        resultObject.setProperties(props);
        global.add(resultObject);
        hashTable=null;
        props=null;
       }
    }
    catch(Exception exp)
    {
     exp.printStackTrace();
         AMLog.debug("WLS12DataCollector Error: getWebAppData - "+"Resource ID : "+resID+"\n"+exp.getMessage());  
    }

    AMLog.info("WLS12DataCollector.getWebAppData() :: Time taken to collect WebApp data for resourceID = "+resID+" is "+(System.currentTimeMillis()-st) +" ms and number of WebApps = "+global.size()+"Global data :"+global);
    return global;
}

/**
 * For each configured thread pool, reads counts, throughput and health, and builds a
 * WLSThreadData. It also inserts the extra counters into AM_WLS_ThreadData_EXT and applies
 * whichever thresholds exist for the pool id. Absent count attributes count as 0, and a pool whose
 * read or insert throws is skipped.
 */
protected Vector getThreadData(Properties config)
{
    Vector global = new Vector();
    Properties objectNames = (Properties)config.get("param");
    long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
    String[] threadJMXParam = new String[]{"ExecuteThreadIdleCount","PendingUserRequestCount","ExecuteThreadTotalCount",
                                    "Name","StuckThreadCount","StandbyThreadCount","Throughput","HealthState"};
    try
    {
        AMThresholdApplier threshold = new AMThresholdApplier(); 
        Enumeration enumer=objectNames.keys();
        while(enumer.hasMoreElements())
        {
         String objID = (String)enumer.nextElement();
         String objName = objectNames.getProperty(objID);
         ApplnData threadData=new WLSThreadData();
         threadData.setCollectionTime(collectionTime);
         Properties props=new Properties();
         props.setProperty("id",objID);
         ObjectName name=new ObjectName(objName);
         int executeThreadTotalCount = 0;
         int executeThreadIdleCount = 0;
         int stuckThreadCount = 0;
         int standbyThreadCount = 0;
         int throughputCount = 0;
         try
         {
             Map<String,Object> attList = getAttributesAsMap(server, name, threadJMXParam);
             if( attList != null ){
                 if( attList.containsKey("ExecuteThreadTotalCount")){                                               //No i18N
                    executeThreadTotalCount = Integer.parseInt(String.valueOf(attList.get("ExecuteThreadTotalCount")));
                 }
                   if( attList.containsKey("ExecuteThreadIdleCount") ){                //No i18N
                     executeThreadIdleCount = Integer.parseInt(String.valueOf(attList.get("ExecuteThreadIdleCount")));
                 }
                 if( attList.containsKey("StuckThreadCount")){                                 // No i18N
                   stuckThreadCount = Integer.parseInt(String.valueOf(attList.get("StuckThreadCount")));
                 }
                 if( attList.containsKey("StandbyThreadCount")){                              // No i18N
                   standbyThreadCount = Integer.parseInt(String.valueOf(attList.get("StandbyThreadCount")));
                 }
                 if( attList.containsKey("Throughput")){                                           // No i18N
                   // Throughput is truncated toward zero to an int: 12.7 gives 12.
                   throughputCount = (int) Double.parseDouble(String.valueOf(attList.get("Throughput")));
                 }
                 // Utilization counts busy plus stuck threads against the total: a total of 20
                 // with 12 idle and 2 stuck gives (8 + 2) / 20 * 100 = 50. With a total of 0 it
                 // stays 0, and the division is not performed.
                 int activeThreadCount = executeThreadTotalCount - executeThreadIdleCount;
                 int threadUtilization = 0;
                 if (executeThreadTotalCount > 0)
                 {
                    threadUtilization = (int)((double)(activeThreadCount + stuckThreadCount)/executeThreadTotalCount * 100);
                 }
                 props.setProperty("ExecuteThreadCurrentIdleCount",String.valueOf(executeThreadIdleCount));
                 props.setProperty("ThroughputCount",String.valueOf(throughputCount));
                 props.setProperty("threadutilization",String.valueOf(threadUtilization));               
                 props.setProperty("PendingRequestCurrentCount",String.valueOf(attList.get("PendingUserRequestCount")));
                 props.setProperty("Name",String.valueOf(attList.get("Name")));
                 props.setProperty("ExecuteThreads",String.valueOf(executeThreadTotalCount));
                 props.setProperty("State", WeblogicUtil.WLS_HEALTH_STATE.getStateString(Reflect.on((Object) attList.get("HealthState").getClass().cast(attList.get("HealthState"))).call("getState").get().toString())); //No i18N
                 threadData.setProperties(props);
                 global.add(threadData);
                 // The pool id must be numeric. It is parsed to long for this row and to int for
                 // the thresholds, and a non-numeric id throws and skips the pool.
                 String insertQuery = "INSERT INTO AM_WLS_ThreadData_EXT VALUES ("+Long.parseLong(objID)+", "+collectionTime+", "+stuckThreadCount+", "+standbyThreadCount+","+throughputCount+","+threadUtilization+") ";
                 AMConnectionPool acp = AMConnectionPool.getInstance();
                 acp.executeUpdateStmt(insertQuery);
                 
                 // Each threshold id receives the value passed beside it, and only when Constants
                 // reports a threshold configured for that id on this pool.
                 if(Constants.isThresholdPresent("75901", objID))
                    threshold.applyThreshold(Integer.parseInt(objID), 75901, stuckThreadCount ,collectionTime);
                 if(Constants.isThresholdPresent("75902", objID))
                     threshold.applyThreshold(Integer.parseInt(objID), 75902, standbyThreadCount ,collectionTime);
                 if(Constants.isThresholdPresent("75911", objID))
                     threshold.applyThreshold(Integer.parseInt(objID), 75911, throughputCount ,collectionTime);
                 if(Constants.isThresholdPresent("75912", objID))
                     threshold.applyThreshold(Integer.parseInt(objID), 75912, threadUtilization ,collectionTime);                   
             } 
         }
         catch(Exception exc)
         {
          exc.printStackTrace();
              AMLog.debug("WLS12DataCollector Error: getThreadData - "+"Resource ID : "+resID+"\n"+exc.getMessage());
         }
       }
   }
   catch(Exception exp)
   {
       exp.printStackTrace();
          AMLog.debug("WLS12DataCollector Error: getThreadData - "+"Resource ID : "+resID+"\n"+exp.getMessage());
   }
   AMLog.info("WLS12DataCollector : GetThreadData() :: Thread Data size = "+global.size()+"Global data :"+global);
   return global;
}

/**
 * Reads the server name from the Name key of the RuntimeService's ServerRuntime object name. A
 * timeout or failure gives "", and callers that build object names from it then address MBeans
 * that do not exist.
 */
protected String getServerName()
{
    String serverName="";
        try
        {
            ObjectName service=new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
            AttributeList serverRT = getAttributesWithTimeout(server,service,new String[]{"ServerRuntime"},timeoutInSeconds);

            if(serverRT.size()>0)
            {
               serverName = String.valueOf(((ObjectName)(((Attribute)serverRT.get(0)).getValue())).getKeyProperty("Name"));
            }
        }
        catch(Exception e)
        {
            AMLog.debug("WLS12DataCollector : getServerName() :: Exception while fetching server name : "+ e.getMessage());
            e.printStackTrace();
        }
    
    return serverName;
}

/**
 * Reads the server state and opened-socket count, the direct buffer pool's capacity and usage, and
 * a memory-pressure value. It writes them as one AM_WLS_SCALARDATA row for resID and applies the
 * scalar thresholds. Absent values become "0" or "". A null attribute map or a non-integer value
 * throws and skips the whole row.
 */
public void getMemoryBufferData()
{
    PreparedStatement ps = null;
    try
    {
        String serverName = getServerName();

        String objName1 = "com.bea:Name="+serverName+",Type=ServerRuntime";
        String objName2 = "java.nio:type=BufferPool,name=direct";
        String objName3 = "com.oracle.management:type=ResourcePressureMBean"; 

        String[] param1 = new String[]{"State","SocketsOpenedTotalCount"};
        String[] param2 = new String[]{"TotalCapacity","MemoryUsed"};
        String[] param3 = new String[]{"MemoryPressure"};

        ObjectName name = new ObjectName(objName1);
        Map<String,Object> attList = getAttributesAsMap(server, name,param1);
        
        Map<String,Object> attrList1 = getAttributesAsMap(server, new ObjectName(objName2),param2);

        Map<String,Object> attrList2 = getAttributesAsMap(server, new ObjectName(objName3),param3);

        // Absent values become "0" so the long parsing below still succeeds.
        String memoryPressure = attrList2.get("MemoryPressure") != null ? String.valueOf(attrList2.get("MemoryPressure")) : "0";
        String totalCapacity = attrList1.get("TotalCapacity") != null ? String.valueOf(attrList1.get("TotalCapacity")) : "0";
        String memoryUsed = attrList1.get("MemoryUsed") != null ? String.valueOf(attrList1.get("MemoryUsed")) : "0";
        double memoryUsedPercentage = 0.0;
        // free = capacity - used: a capacity of 1000 with 250 used gives 750 free and 25.0
        // percent. The percentage stays 0 when capacity is 0.
        long freeMemory = Long.parseLong(totalCapacity) - Long.parseLong(memoryUsed);

        try {
            double totalCap = Double.parseDouble(totalCapacity);
            double memUsed = Double.parseDouble(memoryUsed);
            if(totalCap > 0) {
                memoryUsedPercentage = ((memUsed / totalCap) * 100);
            }
        } catch(NumberFormatException nfe) {
            AMLog.debug("WLS12DataCollector: Error parsing numeric values for percentage. TotalCapacity: " + totalCapacity + ", MemoryUsed: " + memoryUsed);
        }

        String state = attList.get("State") != null ? String.valueOf(attList.get("State")) : "";
        int socketCount = attList.get("SocketsOpenedTotalCount") != null ? Integer.parseInt(String.valueOf(attList.get("SocketsOpenedTotalCount"))) : 0;
        long collectionTime = System.currentTimeMillis();

        // Values are bound as parameters, in the column order listed.
        String insertQuery = "INSERT INTO AM_WLS_SCALARDATA (ID, COLLECTIONTIME, SERVERSTATUS, SOCKETSOPENEDTOTALCOUNT, BUFFERPOOLTOTALCAPACITY, BUFFERPOOLUSEDMEMORY, BUFFERPOOLUSEDPERCENTAGE, BUFFERPOOLMEMORYPRESSURE, BUFFERPOOLFREEMEMORY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

        ps = AMConnectionPool.getPreparedStatement(insertQuery);
        ps.setLong(1, this.resID);  
        ps.setLong(2, collectionTime);
        ps.setString(3, state);
        ps.setInt(4, socketCount);
        ps.setLong(5, Long.parseLong(totalCapacity));
        ps.setLong(6, Long.parseLong(memoryUsed));
        ps.setDouble(7, memoryUsedPercentage);
        ps.setLong(8, Long.parseLong(memoryPressure));
        ps.setLong(9, freeMemory);

        ps.executeUpdate();
        AMLog.debug("WLS12DataCollector : getMemoryBufferData() :: Successfully inserted Scalar Data for resID: " + this.resID);

        Properties props = new Properties();
        props.setProperty("SERVERSTATUS", state);
        props.setProperty("SOCKETSOPENEDTOTALCOUNT", String.valueOf(socketCount));
        props.setProperty("BUFFERPOOLTOTALCAPACITY", totalCapacity);
        props.setProperty("BUFFERPOOLUSEDMEMORY", memoryUsed);
        // Threshold values are truncated to int: 25.9 percent becomes 25.
        props.setProperty("BUFFERPOOLUSEDPERCENTAGE", String.valueOf((int) memoryUsedPercentage));
        props.setProperty("BUFFERPOOLMEMORYPRESSURE", memoryPressure);
        props.setProperty("BUFFERPOOLFREEMEMORY", String.valueOf((int) freeMemory));

        applyThresholdForWeblogicScalar(props, resID, collectionTime);
    }catch(Exception exc)
    {
        exc.printStackTrace();
        AMLog.debug("WLS12DataCollector Error: getMemoryBufferData - "+"Resource ID : "+resID+"\n"+exc.getMessage());
    }
    finally {
        AMConnectionPool.closeStatement(ps);
        ps = null;
    }
}

/**
 * For each configured JDBC pool, reads six attributes and stores them under renamed keys, such as
 * CurrCapacity as ConnectionsTotalCount and DeploymentState as PoolState. Absent attributes become
 * "", and a pool whose map is null throws and is skipped.
 */
protected Vector getJDBCData(Properties config)
{
    long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
    long st = System.currentTimeMillis();
    Vector global = new Vector();
    String[] param = new String[] {"CurrCapacity","LeakedConnectionCount","WaitingForConnectionCurrentCount","ActiveConnectionsCurrentCount","DeploymentState","State"};
    try
    {
        Properties objectNames = (Properties) config.get("param");
        Enumeration enumer = objectNames.keys();
        while(enumer.hasMoreElements())
        {
            String objID = (String) enumer.nextElement();
            String objName = objectNames.getProperty(objID);
            ApplnData resultObject=new WLSJDBCData();
            resultObject.setCollectionTime(collectionTime);
            Properties props=new Properties();
            props.setProperty("id",objID);
            ObjectName name= new ObjectName(objName);
            try
            {

                Map<String,Object> attList=getAttributesAsMap(server,name,param);

                props.put("ConnectionsTotalCount", String.valueOf(attList.getOrDefault("CurrCapacity","")));
                props.put("ConnectionLeakProfileCount",String.valueOf(attList.getOrDefault("LeakedConnectionCount","")));

                
                props.put("PoolState",String.valueOf(attList.getOrDefault("DeploymentState","")));
                props.put("WaitingForConnectionCurrentCount",String.valueOf(attList.getOrDefault("WaitingForConnectionCurrentCount","")));

                props.put("ActiveConnectionsCurrentCount",String.valueOf(attList.getOrDefault("ActiveConnectionsCurrentCount","")));
                props.put("State",String.valueOf(attList.getOrDefault("State","")));
       
                 resultObject.setProperties(props);
                 global.add(resultObject);
                 props=null;
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
                AMLog.debug("WLS12DataCollector : getJDBCData() :: Error: getJDBCData - "+"Resource ID : "+resID+"\n"+exc.getMessage());
            }
        }
    }
    catch(Exception exp)
    {
        exp.printStackTrace();
        AMLog.debug("WLS12DataCollector Error: getJDBCData - "+"Resource ID : "+resID+"\n"+exp.getMessage());
    }
    AMLog.info("WLS12DataCollector : getJDBCData(): JDBC Data size = "+global.size()+"Global data :"+global);
    return global;
}


/**
 * Selects runtime blocks by the object name's Type key. Entity and stateful beans get cache data;
 * entity, stateless and message-driven beans get pool data; every bean gets transaction data, so
 * entity beans produce all three. Each block's attribute holds a sub-MBean name that
 * populateDataFromAttributeList reads, and every record carries the bean id as ejbID. An exception
 * skips the rest of that bean.
 */
protected Vector getEJBData(Properties config)
{
    Vector global = new Vector();
    long st= System.currentTimeMillis();
    Properties objectNames=(Properties)config.get("param");
    long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
    String cache[]={"CacheRuntime"};
    String pool[]={"PoolRuntime"};
    String tx[]={"TransactionRuntime"};
    String cacheParam[]={"CacheAccessCount","CacheHitCount","CachedBeansCurrentCount","ActivationCount","PassivationCount"};
    String poolParam[]= {"WaiterTotalCount","TimeoutTotalCount","BeansInUseCount","IdleBeansCount"};
    String txParam[]= {"TransactionsRolledBackTotalCount","TransactionsTimedOutTotalCount","TransactionsCommittedTotalCount"};
    Enumeration enumer=objectNames.keys();
    while(enumer.hasMoreElements())
    {
     String objID=(String)enumer.nextElement();
     String objName=objectNames.getProperty(objID);
     try
     { 
         ObjectName name= new ObjectName(objName);
         String type=name.getKeyProperty("Type");
         // Type here is the object name's key property, not an attribute.
         if(type.equals("EntityEJBRuntime") || type.equals("StatefulEJBRuntime")) {
             ApplnData cacheData=new EJBCacheData();
             cacheData.setCollectionTime(collectionTime);
             AttributeList attList = getAttributesWithTimeout(server,name,cache,timeoutInSeconds);
             if(attList != null && attList.size() > 0 && attList.get(0) != null)
             {
                 Attribute at = (Attribute)attList.get(0);
                 if(at.getValue() != null)
                 {
                     Properties resultProps = populateDataFromAttributeList(at,cacheParam);
                     resultProps.setProperty("ejbID",objID);
                     cacheData.setProperties(resultProps);
                     global.add(cacheData);
                 }
             }
         }

         if( type.equals("EntityEJBRuntime") || type.equals("StatelessEJBRuntime") || type.equals("MessageDrivenEJBRuntime")) {
             ApplnData poolData=new EJBPoolData();
             poolData.setCollectionTime(collectionTime);
             AttributeList attList = getAttributesWithTimeout(server,name,pool,timeoutInSeconds);
             if(attList != null && attList.size() > 0 && attList.get(0) != null)
             {
                 Attribute at = (Attribute)attList.get(0);
                 if(at.getValue() != null)
                 {
                     Properties resultProps = populateDataFromAttributeList(at,poolParam);
                     resultProps.setProperty("ejbID",objID);
                     poolData.setProperties(resultProps);
                     global.add(poolData);
                 }
             }
         }
         ApplnData txData=new EJBTxData();
         txData.setCollectionTime(collectionTime);
         AttributeList attList = getAttributesWithTimeout(server,name,tx,timeoutInSeconds);
         if(attList != null && attList.size() > 0 && attList.get(0) != null)
         {
             Attribute at = (Attribute)attList.get(0);
             if(at.getValue() != null)
             {
                 Properties resultProps = populateDataFromAttributeList(at,txParam);
                 resultProps.setProperty("ejbID",objID);
                 txData.setProperties(resultProps);
                 global.add(txData);
             }
         }
     }
     catch(Exception exp)
     {
         exp.printStackTrace();
             AMLog.debug("WLS12DataCollector Error: getEJBData - "+"Resource ID : "+resID+"\n"+exp.getMessage());
     }
    }
    AMLog.info("WLS12DataCollector : getEJBData(): Completed EJB data collection for resourceID = "+resID+"ResourceName : "+resourceName+". EJB Data size = "+global.size()+". Global data :"+global);
    return global;
}

/**
 * Matches live servlet runtimes to configured ids by context path and servlet name. The parameters
 * are inverted in place, so keys become ":contextpath:servletname" and values become the ids. Each
 * ServletRuntime MBean found by the query is then looked up by that key, and unconfigured servlets
 * are skipped. For example, id "42" with value ":/shop:Cart" matches the MBean whose ContextPath
 * is /shop and whose ServletName is Cart.
 */
protected Vector getServletData(Properties config)
{
    Properties objectNames = (Properties)config.get("param");
    long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
    Vector global = new Vector();
    inverseProps(objectNames);
    String[] param = new String[]{"ServletName","InvocationTotalCount","ExecutionTimeTotal","ExecutionTimeHigh","ExecutionTimeLow","ExecutionTimeAverage","URL"};
    try
    {
        // The query finds every ServletRuntime in any domain, not only the configured ones, so its
        // cost grows with the number of deployed servlets.
        Set s = server.queryMBeans(new ObjectName("*:Type=ServletRuntime,*"), null);
        Iterator it = s.iterator();
        while(it.hasNext())
        {
         ObjectInstance o = (ObjectInstance) it.next();
         ObjectName name = o.getObjectName();
         String servletname = getAttributeWithTimeout(server,o.getObjectName(),"ServletName",timeoutInSeconds);
         String contextpath = getAttributeWithTimeout(server,o.getObjectName(),"ContextPath",timeoutInSeconds);
         String objID = objectNames.getProperty(":"+contextpath +":" + servletname);
               if(objID == null) continue;
               ApplnData resultObject=new WLSServletData();
               resultObject.setCollectionTime(collectionTime);
               Properties props=new Properties();
               props.setProperty("id",objID);
               AttributeList attList = getAttributesWithTimeout(server,name,param,timeoutInSeconds);
               int len=attList.size();
               for(int i=0;i<len;i++)
               {
                Attribute at=(Attribute)attList.get(i);
                Object data = null;
                if(at!=null)
                {
                    data=at.getValue();
                }
                // Only non-null attribute values are stored, under the attribute's name.
                if(data!=null)
                props.put(at.getName(),data.toString());
               }
               resultObject.setProperties(props);
               global.add(resultObject);
               props=null;
        }
    }
    catch(Exception exp)
    {
        exp.printStackTrace();
            AMLog.debug("WLS12DataCollector Error: getServletData - "+"Resource ID : "+resID+"\n"+exp.getMessage());
    }
    AMLog.info("WLS12DataCollector :: GetServletData() :: SERVLET Data size = "+global.size()+"Global data :"+global);
   return global;
}

/**
 * Swaps keys and values in place. When two keys share a value only one pair survives, and a key
 * equal to its own value is removed outright.
 */
private void inverseProps(Properties props)
{
    Enumeration enumer = props.propertyNames();
    while(enumer.hasMoreElements())
    {
        String key = (String) enumer.nextElement();
        // The new pair is set before the old key is removed.
        props.setProperty(props.getProperty(key),key);
        props.remove(key);
    }
}

/**
 * The given attribute holds a sub-MBean name, and the listed params are read from that MBean and
 * stored as strings.
 */
private final Properties populateDataFromAttributeList(Attribute at,String[] param) throws Exception 
{

     ObjectName objectName = null; 
     AttributeList attList = null;
     Properties props = new Properties();

     if(at != null)
     {
         objectName = (ObjectName)at.getValue();
     }
     if(objectName != null)
     {
         attList = getAttributesWithTimeout(server,objectName,param,timeoutInSeconds);
     }
     int len = attList.size();
     for(int i=0;i<len;i++)
     {
            Attribute att = (Attribute) attList.get(i);
            Object data = null;
            if (att != null)
            {
                data = att.getValue();
            }
            if(data!=null)
            {
                // Values are stored under the attribute name returned with each value.
                props.put(att.getName(),data.toString());
            }
     }
    return props;
}

/**
 * Unwraps an object name whose text contains brackets by parsing the text between the first '['
 * and the first ']'. For example, "Wrapper[com.bea:Name=pool1,Type=X]" gives
 * com.bea:Name=pool1,Type=X. Names without both brackets, inputs rejected by SecurityUtil.isValid
 * and any parse failure return the input unchanged.
 */
private ObjectName getObjectName(ObjectName objectName){

   try {
       if(!SecurityUtil.isValid(objectName))
       {
          return objectName;
       }
       String name = objectName.toString();
       String newName =  null;
       if(!SecurityUtil.isValid(name) || !name.contains("[") || !name.contains("]" ))
       {
          return objectName;
       }
       // Only the first bracket pair is used, and text after the first ']' is dropped.
       newName =  name.substring(name.indexOf('[') + 1, name.indexOf(']'));
       return new ObjectName(newName);
   } catch ( Exception ex ) {
       return objectName;
   }
}

/**
 * This converts a timed fetch into a name-to-value map. A timeout or a failed fetch yields an
 * empty map, because the wrapper returns an empty list. null is returned only when building the
 * map itself throws. getDeploymentDetails, which skips only on null, will still go on with an
 * empty map after a timeout.
 */
private Map<String,Object> getAttributesAsMap(MBeanServerConnection server, ObjectName objectName, String[] params)
{
     try
    {   
        // Attributes the MBean does not have are absent from the returned list, so callers test
        // keys or use getOrDefault.
        AttributeList list=getAttributesWithTimeout(server, objectName, params, timeoutInSeconds);
        AMLog.debug("WLS12DataCollector :: getAttributesAsMap() :: Fetching attributes for ObjectName :  " + objectName + "  with params : " + Arrays.toString(params) + " Fetched AttributeList : " + list);
        Map<String, Object> values = new HashMap<>();
        int size = list.size();
        for (int i = 0; i < size; i++)
        {
            Attribute a = (Attribute) list.get(i);
            values.put(a.getName(), a.getValue());
        }
        // When enabled, the extra attribute listing runs after the values are read. If it throws,
        // the method returns null and the values already read are lost.
        if(isReadAllAttributesEnabled){
            AMLog.info("WLS12DataCollector :: getAttributesAsMap() ::  Fetching all the Available Attributes for the ObjectName : " + objectName + " RESULT : " + Arrays.toString(getAllReadableAttributes(server, objectName)));  
        }       
        return values;
    }
    catch (Exception e)
    {
        AMLog.debug("WLS12DataCollector :: getAttributesAsMap() :: Exception while fetching attribute :: for ObjName "+ objectName + " Error message - " + e);
        return null;
    }
}

/**
 * Collects the names of all readable attributes from the MBean's info; they are used only for the
 * diagnostic log.
 */
private String[] getAllReadableAttributes(MBeanServerConnection server, ObjectName objectName) throws Exception 
{
    MBeanInfo info=server.getMBeanInfo(objectName);
    MBeanAttributeInfo[] attrInfos=info.getAttributes();

    List<String> attrNames = new ArrayList<>();

    for(MBeanAttributeInfo attr:attrInfos)
    {
        if(attr.isReadable())
        {
            attrNames.add(attr.getName());
        }
    }

    return attrNames.toArray(new String[0]);
}

/**
 * Classifies a deployment by file suffix, ignoring case: "/apps/Shop.EAR" gives Enterprise
 * Application. A directory path, another suffix or an invalid path gives "-".
 */
private String determineDeploymentType(String path)
{
    if (SecurityUtil.isValid(path)) 
    {
        String lowerPath=path.toLowerCase();
        if(lowerPath.endsWith(".war")){
            return "Web Application"; //No i18N
        }else if(lowerPath.endsWith(".ear")){
            return "Enterprise Application"; //No i18N
        }else if(lowerPath.endsWith(".jar")){
            return "EJB / Library Module"; //No i18N
        }else if(lowerPath.endsWith(".rar")){
            return "Resource Adapter"; //No i18N
        }
    }
    return "-";
}

/**
 * Probes the connection by reading the RuntimeService's ServerRuntime attribute under the timeout.
 * The connection counts as valid only when that value passes SecurityUtil.isValid; null or any
 * exception gives false.
 */
private boolean isConnectionValid(MBeanServerConnection conn) 
{
    if(conn == null) {
        return false;
    }
    try{
        ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
        String value = getAttributeWithTimeout(conn,service,"ServerRuntime",timeoutInSeconds);
        AMLog.debug("WLS12DataCollector :: isConnectionValid() :: Retrieved ServerRuntime attribute: " + value);
        if(!SecurityUtil.isValid(value)){
            return false;
        }
        AMLog.debug("WLS12DataCollector :: isConnectionValid() :: Connection is valid.");
        return true;
    }
    catch(Exception e){
        return false;
    }
}

/**
 * Runs getAttributes on a new single-thread executor and waits up to timeoutSeconds. A timeout, or
 * any other failure including a remote exception wrapped by the future, returns an empty
 * AttributeList. Callers therefore never get null, but must check the size before indexing. The
 * executor is shut down in finally so no idle thread is left behind, though a remote call blocked
 * past the timeout may still be running when this returns.
 */
private AttributeList getAttributesWithTimeout(MBeanServerConnection server,ObjectName objectName, String[] attributes, int timeoutSeconds)
{
    AMLog.info("WLS12DataCollector : getAttributesWithTimeout() :: Fetching attributes for ObjectName : " + objectName + " with attributes list : " + Arrays.toString(attributes));

    ExecutorService service = Executors.newSingleThreadExecutor();

    Future<AttributeList> future = service.submit(() -> server.getAttributes(objectName, attributes));
    try 
    {
        return future.get(timeoutSeconds, TimeUnit.SECONDS);
    } 
    catch (TimeoutException te) 
    {
        AMLog.debug("WLS12DataCollector : getAttributesWithTimeout() :: JMX timeout occurred for : " + objectName);
        // cancel(true) interrupts the worker, and the shutdownNow in finally runs as well.
        future.cancel(true);
    } 
    catch (Exception e) 
    {
        AMLog.debug("WLS12DataCollector : getAttributesWithTimeout() :: Exception for: " + objectName + " - " + e.getMessage());
        e.printStackTrace();
    } 
    finally 
    {
        service.shutdownNow();
    }
    return new AttributeList();
}

/**
 * Single-attribute form, returning the value's toString. Null, timeout and failure all give "", so
 * callers cannot tell an empty value from a failed read.
 */
private String getAttributeWithTimeout(MBeanServerConnection server,ObjectName objectName, String name, int timeoutSeconds)
{
    AMLog.info("WLS12DataCollector : getAttributeWithTimeout() :: Fetching attribute for ObjectName : "+ objectName +" with attribute name : "+ name);

    ExecutorService service = Executors.newSingleThreadExecutor();

    Future<String> future = service.submit(()->
    {
        Object attr = server.getAttribute(objectName, name);
        // A null attribute value becomes "" already inside the task.
        return attr != null ? attr.toString() : "";
    });

    try 
    {
        String result = future.get(timeoutSeconds, TimeUnit.SECONDS);
        return result != null ? result : "";
    } 
    catch (TimeoutException te) 
    {
        AMLog.debug("WLS12DataCollector : getAttributeWithTimeout() :: JMX timeout for: " + objectName);
        future.cancel(true);
        return "";
    } 
    catch (Exception e) 
    {
        AMLog.debug("WLS12DataCollector : getAttributeWithTimeout() :: Exception for: " + objectName + " - " + e.getMessage());
        e.printStackTrace();
        return "";
    } 
    finally 
    {
        service.shutdownNow();
    }
}
/**
 * Reads a cached global config value and parses it as an int after trimming: " 10 " gives 10. A
 * value that fails validation, or one such as "ten", gives the default.
 */
private static int getIntGConfigValue(String key, int defaultValue){
    String value  = DBUtil.getGlobalConfigValueFromCache(key);
    if(!SecurityUtil.isValid(value)){
        return defaultValue;
    }
    try{
        return Integer.parseInt(value.trim());
    }catch (NumberFormatException e){
        AMLog.debug("WLS12DataCollector : getIntGConfigValue() :: Invalid integer config for key: " + key + ", using default: " + defaultValue);
        return defaultValue;
    }
}
}
