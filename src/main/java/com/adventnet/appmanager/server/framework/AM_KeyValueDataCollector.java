/*
 * Runs one data collection cycle for a single monitored resource each time a Scheduler invokes it,
 * then queues the same instance again for its next cycle. run() stops early for types whose
 * collection is disabled. It reschedules resources under maintenance or in an unmanaged group
 * without collecting. Otherwise it loads the type's inputs from the database into an argument map,
 * adds SSH key material, and passes the map to a collector chosen by type. The next start time
 * moves through instance fields: dcTime, scheduleDC and datacollectiontime are written by
 * getNextDCSchedulingTime or the collection branches and read by reSchedule, which picks a named
 * scheduler; reSchedule also clears allowInstantDiscovery and isDCThreadRunning for types that
 * discover child monitors. Each run's elapsed time goes to AMDiagnoseUtil, unless the run set
 * cleanUp, in which case its cached entry is removed.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfDataCollector;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMMonitorInf;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMWMIPerfDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.FileDirectoryDataCollector;
import com.adventnet.appmanager.server.framework.elasticSearch.ElasticSearchClusterDataCollector;
import com.adventnet.appmanager.server.framework.spark.ApacheSparkMasterDatacollector;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.vservers.vmware.VMWareEventMonitor;
import com.calvodex.appmanager.xen.xenserver.util.XenServerDBUtil;
import com.calvodex.eum.openstack.datacollection.OpenStackEUMDataCollector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance per monitored resource acts as its own repeating task: run() hands this object to
 * Scheduler.scheduleTask, so every field below survives from one cycle to the next and is read
 * again by the following run. Because the same object is queued again, any per-run value left in a
 * field, for example in p, is still there on the next run unless it is removed.
 */
public class AM_KeyValueDataCollector implements Runnable {

    private String resourceid = null;
    private String resourcename = null;
    protected Scheduler schedular = null;
    private String type = null;
    /**
     * Compared with "Script Monitor" to send a type through the script/configured collector path
     * and to take its availability id from the attribute caches. The first constructor leaves it
     * empty, which counts as not a script base type.
     */
    private String baseType = "";
    /**
     * Copied into the argument map as a string under "baseid" for the script and configured
     * collectors; stays -1 when the constructor used does not receive one.
     */
    private int baseid = -1;
    /**
     * Per-resource properties handed to the collector as "attids_prop". For "RUM", "MobileAPM" and
     * "Heartbeat", run() also moves one-shot values (insertTime, agentId, ipAddress, hbDcTime) out
     * of it into the collector's arguments and deletes them. A "Heartbeat" run does nothing unless
     * the "hbDc" key is present.
     */
    private Properties p = null;
    /**
     * Collector class name passed to the script and configured collectors as "dcclass". Every
     * constructor replaces it with eumParentDc when the resource is an EUM parent, and
     * setPrometheusSupported(true) replaces it again.
     */
    private String dcclass = "";
    /**
     * "YES" selects ConfDataCollector and makes getScriptInput load the arguments as Properties
     * instead of the raw text column; QueryMonitor and ApplogQueryMonitor use
     * AMScriptDataCollector either way.
     */
    private String amcreated = "NO";
    private String dctype = "";
    /**
     * Passed on as "dcstarted". For amcreated types getScriptInput sets the "discovery" argument
     * to "true" only when this is 1 and the type supports discovery.
     */
    private int dcStarted = 1;
    private boolean allowInstantDiscovery = false; //Indicates whether child monitor discovery can run as part of PollNow/UserTriggredDC
    private boolean isDCThreadRunning = false; //Indicates whether monitor data collection is running or not
    /**
     * True only while the collector call of a run is in progress: set just before the collector
     * block and cleared in that block's finally, whichever way it exits.
     */
    private boolean dcStatus = false;
    private boolean childDiscoveryStatus = true; //Indicates child monitor discovery status
    /**
     * Wall-clock start of the current collection, exposed through getStartedTime.
     */
    private long dcStartedTime = 0;
    /**
     * Per instance: the next-run time computed by this instance. Read it only right after it is
     * set in the same run.
     */
    private long datacollectiontime = 0;
    /**
     * Start time of a script or configured collection, stamped just before the collector call.
     * With fixed-interval scheduling, getNextDCSchedulingTime advances it by one poll interval,
     * and run() then passes it to reSchedule as an absolute run time.
     */
    private long dcTime = 0l;
    /**
     * Cleared when getScriptInput reports "STOPDC". A disabled instance returns at the top of
     * run() before any scheduling, so it does not queue itself again.
     */
    private boolean enabled = true;
    private static Log log = LogFactory.getLog("DataCollection.script");
    /**
     * reSchedule queues the task only while this is true, so setActive(false) lets the current run
     * finish and then ends the cycle.
     */
    private boolean active = true;
    /**
     * Fixed at construction from the resource-agent mapping. Agent monitors are not rescheduled by
     * run()'s collector finally, and a failed collection of an agent monitor whose type is in the
     * EUM list is passed to AgentUtil.checkAndScheduleEUMMonitor.
     */
    private boolean isAgentMon = false;
    private boolean isServerAgentMon = false;
    /**
     * When positive on a server-agent monitor, used instead of the current time as the run's start
     * for the duration report, and forwarded to the collector as "serverAgentDcTime".
     */
    private long serverAgentDcTime = 0;
    /**
     * Set by each constructor from the AM_EUM_PARENTCHILD_MAPPING lookup. A true value forces
     * dcclass to eumParentDc and makes a completed collection set cleanUp.
     */
    public boolean isEUMParent = false;
    /**
     * True when the last getNextDCSchedulingTime call placed the next run on a fixed grid at
     * dcTime. While it is true, reSchedule does not recompute datacollectiontime from the poll
     * interval.
     */
    private boolean scheduleDC = false;
    public static String eumParentDc = "com.adventnet.appmanager.server.framework.datacollection.EUMParentDataCollector";
    /**
     * Set through setPrometheusSupported. When true, maintenance, unmanaged and regular
     * rescheduling all go to the "Prometheus" scheduler.
     */
    private boolean isPrometheusSupportedMonitor = false;
    /**
     * Each constructor runs two database lookups, getAgentMon and isEUMParent, before returning,
     * so building an instance needs the connection pool. This form leaves p null, baseType empty
     * and baseid at -1.
     */
    public AM_KeyValueDataCollector(String resourceid, String resourcename, String type) {
        this.resourceid = resourceid;
        this.resourcename = resourcename;
        this.type = type;
        this.isAgentMon = getAgentMon(resourceid, type);
        isEUMParent = isEUMParent(resourceid, type);
        if(isEUMParent){
            dcclass = eumParentDc;
        }
    }

    /**
     * Also keeps the per-resource properties p, the base type and baseid. amcreated stays "NO", so
     * getScriptInput loads the arguments as a raw string.
     */
    public AM_KeyValueDataCollector(String resourceid, String resourcename, String type, String baseType, int baseid, Properties p){
        this.resourceid = resourceid;
        this.resourcename = resourcename;
        this.type = type;
        this.baseType = baseType;
        this.baseid = baseid;
        this.p = p;
        this.isAgentMon = getAgentMon(resourceid, type);
        isEUMParent = isEUMParent(resourceid, type);
        if(isEUMParent){
            dcclass = eumParentDc;
        }
	}

	/**
	 * The EUM parent check runs after the given dcclass is stored, so an EUM parent always ends up
	 * with eumParentDc whatever class the caller passed.
	 */
	public AM_KeyValueDataCollector(String resourceid, String resourcename, String type, String baseType, int baseid, Properties p, String amcreated, String dcclass, String dctype){
		this.resourceid = resourceid;
		this.resourcename = resourcename;
		this.type = type;
		this.baseType = baseType;
		this.baseid = baseid;
		this.p = p;
		this.amcreated = amcreated;
		this.dcclass = dcclass;
		this.dctype = dctype;
                this.isAgentMon = getAgentMon(resourceid, type);
                isEUMParent = isEUMParent(resourceid, type);
                if(isEUMParent){
                    this.dcclass = eumParentDc;
                }
	}

	/**
	 * Same as the nine-argument form, plus the dcStarted value that getScriptInput uses to decide
	 * whether the arguments ask for discovery.
	 */
	public AM_KeyValueDataCollector(String resourceid, String resourcename, String type, String baseType, int baseid, Properties p, String amcreated, String dcclass, String dctype, int dcStarted){
		this.resourceid = resourceid;
		this.resourcename = resourcename;
		this.type = type;
		this.baseType = baseType;
		this.baseid = baseid;
		this.p = p;
		this.amcreated = amcreated;
		this.dcclass = dcclass;
		this.dctype = dctype;
		this.isAgentMon = getAgentMon(resourceid, type);
        isEUMParent = isEUMParent(resourceid, type);
        if(isEUMParent){
            this.dcclass = eumParentDc;
        }
		this.dcStarted = dcStarted;
	}
        public static void setSchedular(Scheduler scheduler) {
            
        }
	

	/**
	 * One cycle runs in this order: tag the thread name, apply the early exits, build the
	 * arguments for the type, add SSH keys, collect, reschedule, restore the thread name, report
	 * the duration. A return taken inside the outer try before collection skips the thread-name
	 * restore but still reaches the outer finally that reports the duration.
	 */
	public void run() {
                try{                    
                    Thread curThead = Thread.currentThread();
                    // Appends "#<resourceid>#<time>" only once. The '#' test stops an already
                    // tagged name from growing, and the restore step after collection cuts the
                    // name back at the first '#'.
                    if(curThead.getName().indexOf("#") == -1){
                    curThead.setName(curThead.getName() + "#"+resourceid+"#"+ Calendar.getInstance().getTime());
                    }                    
                }catch(Exception e){
                    e.printStackTrace();
                }
                // A Heartbeat cycle runs only when the caller put "hbDc" into p. The Heartbeat
                // branch below deletes that key, so each later Heartbeat run needs it put back.
                // This return comes before any rescheduling, so the run does not queue itself
                // again.
                if("Heartbeat".equals(type) && !p.containsKey("hbDc")){
                    return;
                }
                if (!isEnabled()) {
                    return;
                }
                boolean cleanUp=false;
                // Start point for the duration reported in the outer finally. A server-agent
                // monitor with a positive serverAgentDcTime is measured from that time instead of
                // from now.
                long collectiontime = (isServerAgentMonitor() && serverAgentDcTime > 0) ? serverAgentDcTime : System.currentTimeMillis();
                try {
                boolean isScriptOrFileMonitor = false;
                // Computed here so the maintenance check has an availability id; the type branches
                // below assign the same fixed ids again for their own types.
                int availabilityID = this.getAvailabilityId();
                HashMap arguement = new HashMap();
                Hashtable wmiargument = null;
                Hashtable vcenterArguments = null;
                Hashtable ovmArguments = null;
                Hashtable rhevArguments = null;
		// A type description with DisableDataCollection=YES ends the run here without
		// rescheduling, so this run does not queue the instance again.
		Properties prop=ConfMonitorConfiguration.getInstance().getTypeDescription(type);
		if(prop!=null && "YES".equalsIgnoreCase(prop.getProperty("DisableDataCollection")))
			{
			AMLog.debug("DataCollection disabled for resourcetype : "+type);
			return;
			}
                // Resources under maintenance are not collected. The next attempt is set one poll
                // interval from now, per-type caches kept between cycles are dropped, and the task
                // is queued again. RUM and MobileAPM skip both this check and the unmanaged check
                // below. If anything in this block throws, the exception is printed and the run
                // ends without requeuing.
                if(!"RUM".equals(type) && !"MobileAPM".equals(type) && DataCollectionControllerUtil.underMaintenance(resourceid, availabilityID, System.currentTimeMillis(),type)){
                    try{
			    // Set first so the outer finally removes this resource's cached collection time
			    // rather than recording a duration for a run that collected nothing.
			    cleanUp=true;
                        int polling = getPollInterval();
                        long dcStartTime = System.currentTimeMillis();
                        // The poll interval is in seconds. With the 300 s default from
                        // getPollInterval, the task is queued 300000 ms after now.
                        datacollectiontime = dcStartTime + (polling * 1000);                   
                        // These monitors use their own scheduler and skip the per-type cache
                        // clearing below.
                        if(isPrometheusSupportedMonitor()){
                            Scheduler.getScheduler("Prometheus").scheduleTask(this, datacollectiontime);
                            // Records an informational maintenance entry that carries this
                            // attempt's start time and the time the task was queued for.
                            Constants.updateErrors(Integer.parseInt(resourceid), "information", "am.datacollection.maintenance", dcStartTime, datacollectiontime, -1, dcStartTime); 
                            return;
                        }
                        if("OpenStack".equals(type)){
                            OpenStackEUMDataCollector.clearTokenFromCache(resourceid);
                        }
                        // This cache is keyed by resource name, not by id, so it is looked up with
                        // resourcename.
                        if("VMWare ESX/ESXi".equals(type) && VMWareEventMonitor.hostVsServerTimeMap.get(resourcename) != null){
                             VMWareEventMonitor.hostVsServerTimeMap.remove(resourcename);
                        }
                        if("Exchange-server".equals(type)){ //clearing the server cache which aids the exch rate attr calculationw from last dc
                            AMAttributesCache.clearExchangeRateRawValuesCache(resourceid);
                        }
                        if("ElasticSearchCluster".equals(type)){
                            ElasticSearchClusterDataCollector.resourcesDontNeedDiscovery.remove(resourceid);
                        }
                        if("ApacheSparkMaster".equals(type)){
                            ApacheSparkMasterDatacollector.resourcesDontNeedDiscovery.remove(resourceid);
                        }
                        if("WebSphere-server".equalsIgnoreCase(type)){
                            DataCollectionControllerUtil.removeWASConnectionCache(Integer.parseInt(resourceid));
                        }
                        // The scheduler chosen per type matches reSchedule's choice for the same
                        // types, so a resource stays on one scheduler whether it collects or sits
                        // in maintenance.
                        if("WebsphereMQ".equals(type)){
                            AMLog.info("Using WebsphereMQ schedular.....: undermaintenance");
                            schedular = Scheduler.getScheduler("MQSeries");
                        }
                        else if("QueryMonitor".equals(type)){
                            AMLog.info("Using QueryMonitor schedular.....:for "+resourceid+" undermaintenance");
                            schedular = Scheduler.getScheduler("QueryMonitor");
                        }
                        else if((type != null) && (type.equals("ApplogQueryMonitor"))){
                            AMLog.info("Using ApplogQueryMonitor schedular.....:for "+resourceid+" undermaintenance");
                            schedular = Scheduler.getScheduler("ApplogQueryMonitor");
                        }
                        else{
                            AMLog.info("Using KeyValue_Monitor schedular.....:for "+resourceid+" undermaintenance");
                            schedular = Scheduler.getScheduler("KeyValue_Monitor");
                        }
                        schedular.scheduleTask(this,datacollectiontime);
                        Constants.updateErrors(Integer.parseInt(resourceid), "information", "am.datacollection.maintenance", dcStartTime, datacollectiontime, -1, dcStartTime);  
                        return;
}
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    } else {
                    
                // Resources in an unmanaged group take the same rescheduling path as maintenance,
                // with the unmanaged message key. A failure here is printed and ends the run
                // without requeuing.
                if(!"RUM".equals(type) && !"MobileAPM".equals(type) && DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))){// If the resource is part of UnManaged Group then reschedule it
                    try {
                        int polling = getPollInterval();
			cleanUp=true;
                        long dcStartTime = System.currentTimeMillis();
                        datacollectiontime = dcStartTime + (polling * 1000);
                        if(isPrometheusSupportedMonitor()){
                            Scheduler.getScheduler("Prometheus").scheduleTask(this, datacollectiontime);
                            Constants.updateErrors(Integer.parseInt(resourceid), "information", "am.datacollection.unmanaged", dcStartTime, datacollectiontime, -1, dcStartTime); 
                            return;
                        }      
                        if("OpenStack".equals(type)){
                             OpenStackEUMDataCollector.clearTokenFromCache(resourceid);
                        }
                        if("ElasticSearchCluster".equals(type)){
                            ElasticSearchClusterDataCollector.resourcesDontNeedDiscovery.remove(resourceid);
                        }
                        if("ApacheSparkMaster".equals(type)){
                            ApacheSparkMasterDatacollector.resourcesDontNeedDiscovery.remove(resourceid);
                        }
                        if("VMWare ESX/ESXi".equals(type) && VMWareEventMonitor.hostVsServerTimeMap.get(resourcename) != null){
                            VMWareEventMonitor.hostVsServerTimeMap.remove(resourcename);
                        }
                        if("WebSphere-server".equalsIgnoreCase(type)){
                            DataCollectionControllerUtil.removeWASConnectionCache(Integer.parseInt(resourceid));
                        }
                        if("WebsphereMQ".equals(type)){
                            AMLog.info("Using WebsphereMQ schedular.....:unmanage");
                            schedular = Scheduler.getScheduler("MQSeries");
                        }
                        else if("QueryMonitor".equals(type)){
                            AMLog.info("Using QueryMonitor schedular.....:for "+resourceid+" unmanage");
                            schedular = Scheduler.getScheduler("QueryMonitor");
                        }
                        else if((type != null) && (type.equals("ApplogQueryMonitor"))){
                            AMLog.info("Using ApplogQueryMonitor schedular.....:for "+resourceid+" unmanage");
                            schedular = Scheduler.getScheduler("ApplogQueryMonitor");
                        }
                        else{
                            AMLog.info("Using KeyValue_Monitor schedular.....:for "+resourceid+" unmanage");
                            schedular = Scheduler.getScheduler("KeyValue_Monitor");
                        }
                        schedular.scheduleTask(this,datacollectiontime);
                        Constants.updateErrors(Integer.parseInt(resourceid), "information", "am.datacollection.unmanaged", dcStartTime, datacollectiontime, -1, dcStartTime); 
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
 
                // Builds arguement for the type, and each branch sets the availability id for that
                // type. An exception anywhere in this block is printed, and collection still goes
                // ahead with whatever the map holds.
                try {
                if (type.equals("Generic WMI")) {

                    // getWMIInput returns nested tables. Only the class tree, the host credentials
                    // and the poll interval string are copied into the flat map that the WMI
                    // collector reads.
                    wmiargument = getWMIInput();
                    Hashtable wmidata = (Hashtable) wmiargument.get("wmidata");
                    Properties hostuserdetails = (Properties) wmiargument.get("hostuserdetails");
                    arguement.put("hostuserdetails", hostuserdetails);
                    arguement.put("wmidata", wmidata);
                    arguement.put("resourceid", resourceid);
                    arguement.put("pollinterval", (String) wmiargument.get("pollinterval"));
                    availabilityID =  7101;
                }
                else if (type.equals("file") || type.equals("directory")) {

                    isScriptOrFileMonitor = true;
                    // File and directory monitors replace the map entirely with getFileInput's
                    // result.
                    arguement = getFileInput();
                    if (type.equals("file")) {
                        availabilityID =  6008;
                    }
                    if (type.equals("directory")) {
                        availabilityID = 6000;
                    }
                } else if ("vcenter".equals(type)) {
                    // Values are copied only when AM_VCENTER_ARGS had a row. Otherwise the map
                    // stays empty, the cast of the missing "pollinterval" in the poller branch
                    // throws after initiateDC, and the finally block reschedules from
                    // getPollInterval.
                    vcenterArguments = getVCenterInput();
                    if (vcenterArguments.get("HOSTNAME") != null) {
                        arguement.put("HOSTNAME", (String) vcenterArguments.get("HOSTNAME"));
                        arguement.put("PORT", (Integer) vcenterArguments.get("PORT"));
                        arguement.put("USERNAME", (String) vcenterArguments.get("USERNAME"));
                        arguement.put("PASSWORD", (String) vcenterArguments.get("PASSWORD"));
                        arguement.put("pollinterval", (Integer) vcenterArguments.get("POLLINGINTERVAL"));
                        arguement.put("VERSION", (String) vcenterArguments.get("VERSION"));
                        // vcenter stores HOSTDCVIAVC as an integer, so 1 means true. The rhev and
                        // OVM branches below compare against the string "true" instead.
                        if ((vcenterArguments.get("HOSTDCVIAVC") != null) && ((Integer) vcenterArguments.get("HOSTDCVIAVC")).intValue() == 1) {
                            arguement.put("isHostDCviaVC", true);
                        } else {
                            arguement.put("isHostDCviaVC", false);
                        }
                        arguement.put("discoverAndMonitorVM", (Integer)vcenterArguments.get("DISCOVERVM"));
                        arguement.put("discFilterRegex", (String) vcenterArguments.get("DISCOVERYFILTERREGEX"));
                        arguement.put("cmValue",(String)vcenterArguments.get("cmValue"));
                        arguement.put("CredentialDetails",(String)vcenterArguments.get("CredentialDetails"));
                    }
                    availabilityID = 17;
                } else if ("rhev".equals(type)) {
                    rhevArguments = getRHEVInputs();
                    if (rhevArguments.get("HOSTNAME") != null) {
                        arguement.put("HOSTNAME", (String)rhevArguments.get("HOSTNAME"));
                        arguement.put("PORT", (Integer)rhevArguments.get("PORT"));
                        arguement.put("USERNAME", (String)rhevArguments.get("USERNAME"));
                        arguement.put("PASSWORD", (String)rhevArguments.get("PASSWORD"));
                        arguement.put("pollinterval", (Integer)rhevArguments.get("POLLINTERVAL"));
                        arguement.put("TIMEOUT", (Integer) rhevArguments.get("TIMEOUT"));
                        arguement.put("DISCOVERYFILTERREGEX", (String) rhevArguments.get("DISCOVERYFILTERREGEX"));
                        if((rhevArguments.get("HOSTDCVIAVC") != null) && "true".equals(rhevArguments.get("HOSTDCVIAVC"))) {
                            arguement.put("ISHOSTDCVIAVC", true);
                        }    
                        else{
                            arguement.put("ISHOSTDCVIAVC", false);
                        }
                        arguement.put("DISCOVERANDMONITORVM", (Integer) rhevArguments.get("DISCOVERANDMONITORVM"));                        
                    }
                    availabilityID = 17;
                } else if("OVM".equals(type)){
                    // OVM reuses the generic getMonGroupDCInputs reader with its table name.
                    // MANAGERRESID comes back as this resource's id string and is parsed to a Long
                    // here.
                    ovmArguments = getMonGroupDCInputs("AM_OVM_ARGS");
                    if(ovmArguments.get("HOSTNAME") != null){
                        arguement.put("HOSTNAME", (String)ovmArguments.get("HOSTNAME"));
                        arguement.put("PORT", (Integer)ovmArguments.get("PORT"));
                        arguement.put("USERNAME", (String)ovmArguments.get("USERNAME"));
                        arguement.put("PASSWORD", (String)ovmArguments.get("PASSWORD"));
                        arguement.put("POLLINTERVAL", (Integer)ovmArguments.get("POLLINTERVAL"));
                        arguement.put("TIMEOUT", (Integer) ovmArguments.get("TIMEOUT"));
                        arguement.put("MANAGERRESID", Long.parseLong((String)ovmArguments.get("MANAGERRESID")));
                        arguement.put("DISCOVERYFILTERREGEX", (String) ovmArguments.get("DISCOVERYFILTERREGEX"));
                        if((ovmArguments.get("HOSTDCVIAVC") != null) && "true".equals(ovmArguments.get("HOSTDCVIAVC"))) {
                            arguement.put("ISHOSTDCVIAVC", true);
                        }    
                        else{
                            arguement.put("ISHOSTDCVIAVC", false);
                        }
                        arguement.put("DISCOVERANDMONITORVM", (Integer) ovmArguments.get("DISCOVERANDMONITORVM"));
                    }
                    availabilityID = 17;
                }else if ("ResourcePool".equals(type)) {
                    // ResourcePool's interval comes from XenServerDBUtil. The poller branch reads
                    // it back through String.valueOf, so either a number or a numeric string
                    // works.
                    arguement.put("pollinterval", XenServerDBUtil.getPollIntervalForResourcePool(resourceid));
                    availabilityID = 15601;
                } else if ("HyperVCluster".equals(type)) {
					arguement.put("resourceName", resourcename);
					// HyperVCluster has no arguments table here and a fixed interval of 5. The
					// poller branch sets a time 5000 ms ahead, but the finally block then calls
					// reSchedule("5"). That call raises anything under 60 to 300 unless
					// Enable_DataCollection_Below_Min is set, so the task is normally queued 300 s
					// out.
					arguement.put("pollinterval", 5); 
					availabilityID = 17;
                } else if("vmwareview".equals(type)) {
                	arguement.putAll(getVMwareViewInput());
                	availabilityID = 17;
                } else {
                    // The cluster types only need their poll interval here. Without an
                    // AM_MYSQLINNODBCLUSTER_ARGS row nothing is added, and the poller branch falls
                    // back to 300 s.
                    if("MySQL-InnoDB-ClusterSet".equals(type) || "MySQL-InnoDB-Cluster".equals(type) ) {
                        Hashtable innodbClusterArgs = this.getMySQLInnoDBClusterMonitorInputs();
                        if(innodbClusterArgs != null && !innodbClusterArgs.isEmpty()){
                            arguement.put("pollinterval", (Integer) innodbClusterArgs.get("POLLINTERVAL"));
                        }
                    } else{
                    // For script and configured monitors, an empty map means getScriptInput found
                    // no usable row, or has just inserted a default one. The run then retries in
                    // 300 s and returns before the collector block and its rescheduling finally.
                    arguement = getScriptInput();
                    if (arguement.isEmpty()) {
                        AMLog.debug("AM_KeyValueDataCollector: Argument map is empty for resourceid : "+resourceid + " type : "+type + " argument us "+ arguement.toString());                        
                        reSchedule(String.valueOf(300));
                        return;
                    }
                    // "STOPDC" is returned only when neither AM_ManagedObject nor AM_ARGS_<typeid>
                    // has the resource. The instance is disabled and removed from
                    // AMScriptProcess.resid_instance, and the run returns without queuing itself
                    // again.
                    if(arguement.get("monitor_status") != null && "STOPDC".equals(arguement.get("monitor_status"))){
                        AMLog.debug("AM_KeyValueDataCollector: Going to stop data collection for resourceid : "+resourceid + " type : "+type + " as no entry in AM_ARGS_"+baseid+" tables");
                        setEnabled(false);
                        if(AMScriptProcess.resid_instance.get(resourceid)!=null)
			  {
			    AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));
			  }
                        return;
                    }
                    isScriptOrFileMonitor = true;
                    // Script-based types take their availability id from AMAttributesCache here,
                    // while getAvailabilityId reads AttributesGlobalCache for the same case.
                    if (baseType != null && !baseType.equals("") && baseType.equals("Script Monitor")) {
                        availabilityID = Integer.parseInt(AMAttributesCache.getAvailabilityId(type));
                       
                    }
                    if (type.equals("QENGINE")) {
                        availabilityID = 4300;
                    }
                    }
                }
                log.info("Executing " + arguement);
                }
                catch (Exception ex) {
                         ex.printStackTrace();
                }
                HashMap argumentsSSH = null;
                Properties tempSSHArgs = null;
                long resId = -1;
                try{
                    // monitoringmode is "SSH_KEY" only when getFileInput or getScriptInput saw
                    // "keyBasedAuth" in the host's community column. argumentsSSH and arguement
                    // are one object, so the key written under "description" lands in the map the
                    // collector gets.
                    if(isScriptOrFileMonitor && (arguement.getOrDefault("monitoringmode", "false").equals("SSH_KEY"))) {
                        argumentsSSH = arguement;
                        // Look up the key by script host first, then fall back to the resource itself
                        resId = Long.parseLong("" + argumentsSSH.getOrDefault("hostId", "-1"));
                        // hostId comes from getCountValue on AM_SCRIPTHOST_MAPPER. A value of -1
                        // skips the host lookup, and an empty key from either lookup moves on to
                        // the resource id.
                        String sshKey = resId == -1 ? "" : SSHKeyHandlerUtil.getSSHkeyForScriptHostID(resId);
                        if ("".equals(sshKey)) {
                            resId = Long.parseLong("" + argumentsSSH.getOrDefault("resourceid", "-1"));
                            sshKey = resId == -1 ? "" : SSHKeyHandlerUtil.getSSHkeyForResourceID(resId);
                        }
                        argumentsSSH.put("description", sshKey);
                    } else if (arguement.get("arguements") instanceof Properties) {
                        tempSSHArgs = (Properties) arguement.get("arguements");
                        String sshPKAuth = "" + tempSSHArgs.getOrDefault("sshPKAuth", "false");
                        boolean isSSHkey = tempSSHArgs.getOrDefault("mode", "false").equals("SSH") && (sshPKAuth.equalsIgnoreCase("Yes") || sshPKAuth.equalsIgnoreCase("true"));
                        if (isSSHkey) {
                            // Child monitors use the key of their parent
                            if (ConfMonitorConfiguration.getInstance().getParentType(type) != null) {
                                resId = DBUtil.getParentIdForChildMo(Long.valueOf(resourceid));
                            }
                            // resId is still -1 here unless the parent lookup returned an id, so a
                            // monitor without a parent type fetches the key by its own resource
                            // id.
                            tempSSHArgs.put("description", SSHKeyHandlerUtil.getSSHkeyForResourceID(resId != -1 ? resId : Long.parseLong(resourceid)));
                            arguement.put("arguements", tempSSHArgs);
                        }
                    }
                    }
                 catch (Exception ex) {
                         ex.printStackTrace();
                         AMLog.debug("AM_KeyValueDataCollector - Set ssh key failed for resourcetype : "+ type + " Error : "+ex.getMessage());
                }
                
                
                // dcStatus stays true from here until the collector block's finally clears it, so
                // getDCStatus reports a collection in progress.
                setDCStatus(true);
                setDCStartedTime(System.currentTimeMillis());

                HashMap hm = new HashMap();
                hm.put("resourceid", resourceid);
                hm.put("resourcename", resourcename);
                hm.put("type", type);
                hm.put("baseType", baseType);
                AMMonitorInf ami = null;                
                boolean dcSuccess = false;
                try{
                    // Types that are not script-based go to the WMI, file/directory or reflective
                    // poller branches, which compute datacollectiontime themselves. Script and
                    // configured types compute it through getNextDCSchedulingTime instead.
                    if (!type.equals("Script Monitor") && !type.equals("QENGINE") && !baseType.equals("Script Monitor")) {
                        if (type.equals("Generic WMI")) {
                            ami = new AMWMIPerfDataCollector();
                            // The interval is parsed before collection, so a non-numeric value
                            // aborts the WMI run before getData is called.
                            int polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
                            long time1 = System.currentTimeMillis();
                            System.out.println("DataCollection started for WMI Monitor " + resourcename);
                            ami.getData(arguement);
                            long time2 = System.currentTimeMillis() - time1;
                            System.out.println("DataCollection completed for WMI Monitor " + resourcename + " and Time taken to monitor is : " + time2 / 1000 + " seconds");
                            // This type never sets scheduleDC, so reSchedule in the finally block
                            // recomputes the time from the same interval, also counted from the
                            // end of collection. With a 300 s interval and a 20 s collection,
                            // starts come about 320 s apart.
                            datacollectiontime = System.currentTimeMillis() + (polling * 1000);
                        } else if (!type.equals("file") && !type.equals("directory")) {
                            // The pollers are loaded by class name and must implement
                            // MGMoPollerInf. setResID is called before initiateDC, which receives
                            // the whole argument map. A load or cast failure lands in the catch
                            // below, and the finally still reschedules the task.
                            if ("MySQL-InnoDB-ClusterSet".equals(type)) {
                                String mySQLInnoDBClusterSetPoller = "com.adventnet.appmanager.server.mysql.datacollection.MySQLInnoDBClusterSetDataCollector";
                                MGMoPollerInf obj = (MGMoPollerInf) Class.forName(mySQLInnoDBClusterSetPoller).getDeclaredConstructor().newInstance();
                                obj.setResID(resourceid);
                                if (arguement != null) {
                                    obj.initiateDC(arguement);
                                }
                                // Defaults to 300 s when the arguments table had no row. The
                                // multiplication by 1000L is done in long arithmetic.
                                int poll_int = 300;
                                if(arguement.get("pollinterval") != null){ 
                                    poll_int = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
                                }
                                datacollectiontime = System.currentTimeMillis() + (poll_int * 1000L);
                            } else if("MySQL-InnoDB-Cluster".equals(type) && MGUtil.getParentID(Integer.parseInt(resourceid), 1021) == null){
                                String mySQLInnoDBClusterPoller = "com.adventnet.appmanager.server.mysql.datacollection.MySQLInnoDBClusterDataCollector";
                                MGMoPollerInf obj = (MGMoPollerInf) Class.forName(mySQLInnoDBClusterPoller).newInstance();
                                obj.setResID(resourceid);
                                if (arguement != null) {
                                    obj.initiateDC(arguement);
                                }
                                int poll_int = 300;
                                if(arguement.get("pollinterval") != null){ 
                                    poll_int = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
                                }
                                datacollectiontime = System.currentTimeMillis() + (poll_int * 1000L);
                            } else if ("vcenter".equals(type)) {
                                String vCenterDataCollector = "com.calvodex.appmanager.vservers.vmware.AMVCenterPoller";
                                MGMoPollerInf obj = (MGMoPollerInf) Class.forName(vCenterDataCollector).newInstance();
                                obj.setResID(resourceid);
                                if (arguement != null) {
                                    obj.initiateDC(arguement);
                                }
                                // vcenter's interval arrives as an Integer from getVCenterInput
                                // and is unboxed directly. The OVM branch reads the upper-case
                                // POLLINTERVAL key instead.
                                int poll_int = (Integer) arguement.get("pollinterval");
                                datacollectiontime = System.currentTimeMillis() + (poll_int * 1000L);
                            } else if ("OVM".equals(type)) {
                                String oracleVMDC = "com.calvodex.appmanager.vservers.oracleVM.OVMManagerPoller";
                                MGMoPollerInf obj = (MGMoPollerInf) Class.forName(oracleVMDC).newInstance();
                                obj.setResID(resourceid);
                                if (arguement != null) {
                                    obj.initiateDC(arguement);
                                }
                                int poll_int = (Integer) arguement.get("POLLINTERVAL");
                                datacollectiontime = System.currentTimeMillis() + (poll_int * 1000L);
                            } else if ("rhev".equals(type)) {
                                String rhevManagerDC = "com.calvodex.appmanager.vservers.rhev.datacollector.AMRHEVManagerPoller";
                                MGMoPollerInf obj = (MGMoPollerInf) Class.forName(rhevManagerDC).newInstance();
                                obj.setResID(resourceid);
                                if (arguement != null) {
                                    obj.initiateDC(arguement);
                                }
                                int poll_int = (Integer) arguement.get("pollinterval");
                                datacollectiontime = System.currentTimeMillis() + (poll_int * 1000L);
                            } else if ("ResourcePool".equals(type)) {
                                AMLog.debug("[AM_KeyValueDataCollector] Scheduling data collection for Xen Resource Pool for resourceid :"+resourceid+" ::: arguement:"+arguement);
                                String xenResourcePoolDC = "com.calvodex.appmanager.xen.xenserver.datacollector.AMXenResourcePoolDC";
                                MGMoPollerInf obj = (MGMoPollerInf) Class.forName(xenResourcePoolDC).newInstance();
                                obj.setResID(resourceid);
                                if (arguement != null) {
                                    obj.initiateDC(arguement);
                                }
                                int poll_int = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
                                datacollectiontime = System.currentTimeMillis() + (poll_int * 1000L);
                            } else if ("HyperVCluster".equals(type)) {
                                AMLog.debug("[AM_KeyValueDataCollector] Scheduling data collection for Hyper-V Cluster for resourceid :"+resourceid+" ::: arguement:"+arguement);
                                String hyperVClusterDC = "com.calvodex.appmanager.vservers.hyperv.AMHyperVClusterDC";
                                MGMoPollerInf obj = (MGMoPollerInf) Class.forName(hyperVClusterDC).newInstance();
                                obj.setResID(resourceid);
                                if (arguement != null) {
                                    obj.initiateDC(arguement);
                                }
                                int poll_int = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
                                datacollectiontime = System.currentTimeMillis() + (poll_int * 1000L);
							} else if ("vmwareview".equals(type)) {
								String viewDataCollector = "com.calvodex.appmanager.vdesktops.vmware.VMwareHorizonViewDiscovery";
								MGMoPollerInf obj = (MGMoPollerInf)Class.forName(viewDataCollector).newInstance();
								obj.setResID(resourceid);
								if(arguement != null) {
									obj.initiateDC(arguement);
								}
								// Uses the upper-case POLLINGINTERVAL key that getVMwareViewInput
								// writes.
								int poll_int = (Integer) arguement.get("POLLINGINTERVAL"); 
								datacollectiontime = System.currentTimeMillis() + (poll_int * 1000L);
							}
                        } else {
                            // File and directory checks run synchronously, and the interval is
                            // read back from the map after getData returns.
                            ami = new FileDirectoryDataCollector();
                            ami.getData(arguement);
                            int poll_int = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
                            
                            datacollectiontime = System.currentTimeMillis() + (poll_int * 1000);
                        }
                    } else {
                        // Stamped before the collector call, so fixed-interval scheduling counts
                        // the next start from this moment rather than from the end of collection.
                        dcTime = System.currentTimeMillis();                      
                        // amcreated "YES" selects ConfDataCollector, except for QueryMonitor and
                        // ApplogQueryMonitor, which always use AMScriptDataCollector.
                        if (amcreated.equals("YES") && !type.equals("QueryMonitor") && !type.equals("ApplogQueryMonitor")) {
                            ami = new ConfDataCollector();
                        } else {
                            ami = new AMScriptDataCollector();
                        }
                        arguement.put("baseid",String.valueOf(baseid));
                        // Moves the one-shot values from p into the collector's arguments and
                        // deletes them from p, so the next cycle of this same instance does not
                        // see them again. The "arguements" entry must already be a Properties
                        // object here.
                        if("RUM".equalsIgnoreCase(type)){
                            Properties arguments = (Properties)arguement.get("arguements");
                            String insertTime = p.getProperty("insertTime");
                            p.remove("insertTime");
                            arguments.setProperty("insertTime",insertTime);
                            String agentID = p.getProperty("agentId");
                            p.remove("agentId");
                            arguments.setProperty("agentId",agentID);
                        }else if("Heartbeat".equalsIgnoreCase(type)){
                            Properties arguments = (Properties) arguement.get("arguements");
                            arguments.setProperty("ipAddress",p.getProperty("ipAddress"));
                            arguments.setProperty("hbDcTime",p.getProperty("hbDcTime"));
                            p.remove("ipAddress"); p.remove("hbDc"); p.remove("hbDcTime");
                        } else if("MobileAPM".equalsIgnoreCase(type)){
                            Properties arguments = (Properties)arguement.get("arguements");
                            String insertTime = p.getProperty("insertTime");
                            p.remove("insertTime");
                            arguments.setProperty("insertTime",insertTime);
                            String agentID = p.getProperty("agentId");
                            p.remove("agentId");
                            arguments.setProperty("agentId",agentID);
                        }
                        // The same p object goes into the map under "attids_prop", so whatever the
                        // collector changes in it is still there on the next cycle.
                        arguement.put("attids_prop", p);
                        arguement.put("amcreated", amcreated);
                        arguement.put("dcclass", dcclass);
                        arguement.put("dctype", dctype);
                        arguement.put("dcstarted", dcStarted);
                        // Copies aliased argument values; the "type" key read here was put by
                        // getScriptInput.
                        arguement = getAliasProps(arguement, String.valueOf(arguement.get("type")));
                        if(isServerAgentMonitor() && serverAgentDcTime > 0){
                            arguement.put("serverAgentDcTime",serverAgentDcTime);                            
                        }
                        AMLog.info("###AM_KeyValueDataCollector ::::  Data Collection startes for Monitor type : " + type + " with Resourceid : " + resourceid + " at : " + dcTime );
                        ami.getData(arguement);
                            // getNextDCSchedulingTime returns true on every path, so dcSuccess is
                            // false only when an exception left the block before this call.
                            dcSuccess = getNextDCSchedulingTime(arguement);
                        // EUM parents set cleanUp, so their cached duration is removed instead of
                        // recorded. The indexOf test needs the name after position 0, which holds
                        // for the fully qualified eumParentDc.
                        if(isEUMParent || (dcclass != null && dcclass.indexOf("EUMParentDataCollector") > 0) ){
                            cleanUp=true;
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    try{
                        if (isAgentMonitor() && Constants.resourceTypesEUMList.contains(type)) {
                            AgentUtil.checkAndScheduleEUMMonitor(resourceid);
                        }
                    }catch(Exception exc){
                        exc.printStackTrace();
                    }
                }
                catch (java.lang.Error er) {
                    Constants.logDiagnosticInfo("AM_KeyValueDataCollector DCError Resource " + resourcename + " ErrorMsg" + er.getMessage());
                    er.printStackTrace();
                    try{
                        if (isAgentMonitor() && Constants.resourceTypesEUMList.contains(type)) {
                            AgentUtil.checkAndScheduleEUMMonitor(resourceid);
                        }
                    }catch(Exception exc){
                        exc.printStackTrace();
                    }
                }
                finally {
                    // Agent, server-agent, RUM, Heartbeat and MobileAPM monitors are not requeued
                    // by this block. Every other type is requeued here whether collection
                    // succeeded or failed.
                    if(!isAgentMonitor() && !isServerAgentMonitor() && !"RUM".equals(type) && !"Heartbeat".equals(type) && !"MobileAPM".equals(type)){
                        try {
                            // Types use either "pollinterval" or "POLLINTERVAL". A run that failed
                            // before its arguments were read has neither: the interval then comes
                            // from the monitor's own table (300 s for a type that has none).
                            String pollInterval = arguement.get("pollinterval") != null ? String.valueOf(arguement.get("pollinterval")) : arguement.get("POLLINTERVAL") != null ? String.valueOf(arguement.get("POLLINTERVAL")) : String.valueOf(getPollInterval());
                            // A configured monitor whose collection failed still computes its next
                            // time here, so a fixed-interval schedule keeps its grid after a
                            // failure.
                            if(ConfMonitorConfiguration.getInstance().isConfMonitor(type) && !dcSuccess) {
                                getNextDCSchedulingTime(arguement);
                            }
                            // With a fixed grid the task is queued at the advanced dcTime.
                            // Otherwise reSchedule counts the interval from now.
                            if (scheduleDC) {
                                reSchedule(pollInterval, dcTime);
                            } else {
                                reSchedule(pollInterval);
                            }
                        } catch (Exception e) {
                            // Any failure while rescheduling falls back to a plain 300 s delay.
                            // Clearing scheduleDC first makes reSchedule recompute
                            // datacollectiontime from that value.
                            scheduleDC = false;
                            reSchedule("300");
                        }
                    }
                    // Cleared on every exit from the collector block, including after an Error.
                    setDCStatus(false);
                }
                    }
               // Removes the tag added at the start by cutting the name at the first '#'.
               try{
               String threadName = Thread.currentThread().getName();
               int idx = threadName.indexOf("#");
               if(idx != -1){
                   threadName = threadName.substring(0,idx);
               }
               Thread.currentThread().setName(threadName);
               }catch(Exception ex){
                   ex.printStackTrace();
               }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                try{
                    // cleanUp marks cycles that collected nothing or belong to EUM parents. Their
                    // cached time is dropped rather than replaced.
                    if(cleanUp){
                        AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
                    } else {
                        // Measured from collectiontime to now, so it includes the time spent
                        // rescheduling.
                        long dcTimeinMilliSecs = System.currentTimeMillis() - collectiontime;                
                            AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid,dcTimeinMilliSecs);
                    }                
                }catch(Exception ex){
               ex.printStackTrace();
            }
            } 
        }

	/**
	 * Sets up the next start for script and configured monitors and returns true. The interval
	 * defaults to 300 s when "pollinterval" is missing or not a number. Fixed-interval mode
	 * applies when the am.datacollection.fixedTimeInterval server setting is on or the type is in
	 * Constants.AZURE_CHILDMONITORTYPES; it moves the next start onto a grid counted from dcTime.
	 * Without that mode, the next start is one interval from now.
	 */
	private boolean getNextDCSchedulingTime(HashMap arguement) {
		int polling = 300;
		try {
			polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
		} catch (Exception e) {
			AMLog.debug("AM_KeyValueDataCollector.run pollinterval error for resourceid : "+resourceid + " scheduleDC " + scheduleDC);
			// When the interval cannot be read, dcTime is moved one default interval ahead of now.
			dcTime = System.currentTimeMillis() + (polling * 1000);
		}
		if(!DBUtil.getServerConfigValueasBoolean("am.datacollection.fixedTimeInterval") && !Constants.AZURE_CHILDMONITORTYPES.contains(type)) {
			// Without fixed-interval mode scheduleDC is cleared, so reSchedule ignores dcTime.
			scheduleDC = false;
		} else {
			if(polling < 60){//just in case if the poll interval of child monitor is lesser than 60 then we set it to min 5 mins as we do not support it
				polling = 300;
			}
			// Advances only when the last collection finished within one interval. Example: dcTime
			// at T, a 300 s interval and a 40 s collection give 300000 > 40000, so the next start
			// is T + 300 s, however long collection took. If collection ran past the interval,
			// neither dcTime nor scheduleDC changes here.
			if(polling*1000 > System.currentTimeMillis() - dcTime) {
				dcTime += (long)(polling * 1000);
				scheduleDC = true;
				AMLog.debug("###AM_KeyValueDataCollector ::: Monitor with resourceid :  " + resourceid+" Polling Interval : "+polling+" Next DC Time :" + dcTime+" Schedule DC : "+scheduleDC);
			}
		}
		if (!scheduleDC) { //no fixed-time schedule, so the next run is one poll interval from now
			datacollectiontime = System.currentTimeMillis() + (polling * 1000);
		}
		return true;                
	}
	
    /**
     * This method returns the availabilityID for the monitor type
     * Return id
     */
    private int getAvailabilityId () {
        int availabilityID = 2200;
        switch (type) {
            case "Generic WMI":
                availabilityID = 7101;
                break;
            case "file":
                availabilityID = 6008;
                break;
            case "directory":
                availabilityID = 6000;
                break;
            case "vcenter":
                availabilityID = 17;
                break;
            case "rhev":
                availabilityID = 17;
                break;
            case "OVM":
                availabilityID = 17;
                break;
            case "HyperVCluster":
                availabilityID = 17;
                break;
            case "vmwareview":
            	availabilityID = 17;
            	break;
            case "ResourcePool":
                availabilityID = 15601;
                break;
            case "QENGINE":
                availabilityID = 4300;
                break;
            default:
                if (baseType != null && !baseType.equals("") && baseType.equals("Script Monitor")) {
                    availabilityID = Integer.parseInt(String.valueOf(AttributesGlobalCache.getAvailabilityId(type)));

                }
                break;
        }
        return availabilityID;
    }
    /**
     * This method returns the poll interval from db for the monitor type and resourceid
     * Return pollInterval
     */
    private int getPollInterval() {
        int pollInterval = 300;
        ResultSet rs = null;
        String qry = "";
        // Parsing to long first means only a number is concatenated into the queries below.
        long parsedResourceId = Long.parseLong(resourceid);
        String monType = type;
        switch (monType) {
            case "Generic WMI":
                qry = "select AM_CAM_WMI_EXT_INFO.POLLINTERVAL from AM_CAM_WMI_EXT_INFO where AM_CAM_WMI_EXT_INFO.RESOURCEID=" + parsedResourceId;
                break;
            case "file":
                qry = "select POLLINTERVAL from AM_FILEDIR where AM_FILEDIR.RESOURCEID=" + parsedResourceId;
                break;
            case "directory":
                qry = "select POLLINTERVAL from AM_FILEDIR where AM_FILEDIR.RESOURCEID=" + parsedResourceId;
                break;
            case "vcenter":
                qry = "select POLLINGINTERVAL from AM_VCENTER_ARGS where RESID=" + parsedResourceId;
                break;
            case "rhev":
                qry = "Select POLLINGINTERVAL from AM_RHEV_ARGS where RESID=" + parsedResourceId;
                break;
            case "OVM":
                qry = "Select POLLINGINTERVAL from AM_OVM_ARGS where RESID=" + parsedResourceId;
                break;
            case "HyperVCluster":
                break;
			case "vmwareview":
				qry = "Select POLLINGINTERVAL FROM AM_VMHORIZON_ARGS WHERE RESID=" + parsedResourceId;
				break;
            case "ResourcePool":
                    qry = "SELECT POLLINTERVAL FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID=" + parsedResourceId;
                    break;
            case "MySQL-InnoDB-ClusterSet":
            case "MySQL-InnoDB-Cluster":
                    qry = "SELECT POLLINGINTERVAL FROM AM_MYSQLINNODBCLUSTER_ARGS WHERE RESOURCEID=" + parsedResourceId;
                    break;
            default:
                // Every other type, including script and configured monitors, reads AM_ScriptArgs.
                qry = "select pollinterval from AM_ScriptArgs where resourceid=" + parsedResourceId;
                break;
        }
        try{
            if (!"".equals(qry)) {
                rs = AMConnectionPool.executeQueryStmt(qry);
                if (rs.next()) {
                    pollInterval = rs.getInt(1);

                }
            }
        } catch(Exception e){
            e.printStackTrace();
            return pollInterval;
        } finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return pollInterval;
    }

	/**
	 * Zero means no absolute time, so the task is queued at datacollectiontime.
	 */
	public void reSchedule(String pollinterval){
		reSchedule(pollinterval, 0);
	}
	
	/**
	 * Queues this task again while it is active, on the scheduler that matches its type. When
	 * scheduleDC is false, the delay is recomputed from pollinterval, and values under 60 s become
	 * 300 s unless Enable_DataCollection_Below_Min is set. A positive dcRescheduleTime, or a
	 * QueryMonitor's custom schedule, is used as the absolute run time instead. Example:
	 * pollinterval "30" without the global flag queues the run 300000 ms from now.
	 */
	public void reSchedule(String pollinterval, long dcRescheduleTime) {
		AMLog.debug(type + " [ AM_KeyValueDataCollector ] [ ReScheduling.........]");
		if (isActive()) {
                    if(isPrometheusSupportedMonitor()){
                        AMLog.info("Using Prometheus schedular.....:reschedule");
                        schedular = Scheduler.getScheduler("Prometheus");
			}
                   else if ("WebsphereMQ".equals(type)) {
                        AMLog.info("Using WebsphereMQ schedular.....:reschedule");
                        schedular = Scheduler.getScheduler("MQSeries");
			}
			else if(type != null && "QueryMonitor".equals(type)){
                        AMLog.info("Using QueryMonitor schedular.....:reschedule");
                        schedular = Scheduler.getScheduler("QueryMonitor");
                        }
                        else if((type != null) && (type.equals("ApplogQueryMonitor"))){
                            AMLog.info("Using ApplogQueryMonitor schedular.....:reschedule");
                            schedular = Scheduler.getScheduler("ApplogQueryMonitor");
                        }
			else {
                        schedular = Scheduler.getScheduler("KeyValue_Monitor");
                        }
			try {
				if (!scheduleDC) {
					int polling = Integer.parseInt(pollinterval);
					if (polling < 60 && !DBUtil.getGlobalConfigValueasBoolean("Enable_DataCollection_Below_Min")) {
						polling = 300;
					}
					datacollectiontime = System.currentTimeMillis() + (polling * 1000);
				}
			} catch (Exception exc) {
				// A non-numeric interval falls back to 300 s and also discards any absolute time
				// that was passed in.
				datacollectiontime = System.currentTimeMillis() + (300 * 1000);
				dcRescheduleTime = 0;
			}
			// A non-zero custom schedule from DBUtil.getNextScheduledTimeInMillis overrides both
			// the fixed grid and the interval.
			if ("QueryMonitor".equals(type)) {
						long customDCScheduledTime = DBUtil.getNextScheduledTimeInMillis(String.valueOf(resourceid));
						if (customDCScheduledTime!=0) {
							dcRescheduleTime = customDCScheduledTime;
						}
			}
			if(dcRescheduleTime >0) {
				AMLog.debug(type + " [ AM_KeyValueDataCollector ] [ ReScheduling inside Fixed polling interval.........] ::: at  " + dcRescheduleTime);
				schedular.scheduleTask(this, dcRescheduleTime);
			} else {
				AMLog.debug(type + " [ AM_KeyValueDataCollector ] [ ReScheduling by default.........] ::: at  " + datacollectiontime);
				schedular.scheduleTask(this, datacollectiontime);
			}
			// Instant discovery and the running flag apply to one cycle only, so both are cleared
			// whenever a discovery-capable type is queued again.
			if(ConfMonitorConfiguration.getInstance().isChildMonitorDiscoverySupported(type)){
				if(allowInstantDiscovery){
					setAllowInstantDiscovery(false);
				}
				if(isDCThreadRunning){
					setDCThreadRunning(false);
				}
			}
		}
	}

        /**
         * Returns true only for configured types whose description sets IS-AGENT-ENABLED=YES and
         * whose resource has a row in AM_RESOURCE_AGENT_MAPPING with an agent other than
         * EnterpriseUtil.getDistributedStartResourceId(). A failed query is printed and gives
         * false, and the close in finally ignores a null result set.
         */
        public boolean getAgentMon(String resid, String montype) {
        if (ConfMonitorConfiguration.getInstance().isConfMonitor(montype)) {
            String isAgentEnabled = null;
            isAgentEnabled = ConfMonitorConfiguration.getInstance().getTypeDescription(montype) != null
                    ? ConfMonitorConfiguration.getInstance().getTypeDescription(montype).getProperty("IS-AGENT-ENABLED") : "NO";
            if ("YES".equalsIgnoreCase(isAgentEnabled)) {
                String query = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + AMSecurityUtil.parseLong(resid)
                        + " and AGENTID!=" + AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    if (rs.next()) {
                        System.out.println("[ Resourceid : " + resid + " - run on AGENT ] [ Going to execute ] ");
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        rs.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Uses the same gating as getAgentMon, then returns true when AM_EUM_PARENTCHILD_MAPPING lists
     * the resource as a PARENTID. A failed query gives false.
     */
    public boolean isEUMParent(String resid, String montype) {
        if (ConfMonitorConfiguration.getInstance().isConfMonitor(montype)) {
            String isAgentEnabled = null;
            isAgentEnabled = ConfMonitorConfiguration.getInstance().getTypeDescription(montype) != null
                    ? ConfMonitorConfiguration.getInstance().getTypeDescription(montype).getProperty("IS-AGENT-ENABLED") : "NO";
            if ("YES".equalsIgnoreCase(isAgentEnabled)) {
                String query = "select * from AM_EUM_PARENTCHILD_MAPPING where PARENTID=" + AMSecurityUtil.parseLong(resid);
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    if (rs.next()) {
                        System.out.println("[ Resourceid : " + resid + " - is EUM Parent Monitoring ] ");
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        rs.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    
	/**
	 * For each argument definition of the type that has an "Alias", copies the value stored under
	 * its "Name" into the alias key of the same Properties object. A String or missing
	 * "arguements" entry leaves the map unchanged. Properties rejects null values, so a Name
	 * without a value throws; the catch prints it, and the remaining aliases are not copied.
	 * Example: Name=port, Alias=PORT and port=8080 add PORT=8080.
	 */
	public HashMap getAliasProps(HashMap arg, String type){
		try{
		String className = arg.get("arguements") != null?arg.get("arguements").getClass().getName():"";
		if(arg.get("arguements") != null && className.equals("java.util.Properties")){
			Properties args = (Properties) arg.get("arguements");
			ArrayList argumentlist = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(type);
			if(argumentlist != null){
				for(int i=0;i<argumentlist.size();i++){
					Properties argsmap=(Properties)argumentlist.get(i);
					if(argsmap.containsKey("Alias")){
						String aKey = (String) argsmap.get("Alias");
						String rKey = (String) argsmap.get("Name");
						String aVal = (String) args.get(rKey);
						args.put(aKey, aVal);
					}
				}
			}
			arg.put("arguements", args);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return arg;
	}
    public boolean isAgentMonitor(){
    	return isAgentMon;
    }
    public boolean isServerAgentMonitor(){
        return isServerAgentMon;
    }
    public void setServerAgentMon(boolean isServerAgentMon){
        this.isServerAgentMon = isServerAgentMon;
    }
    /**
     * Used only when positive; zero keeps the run timed from now.
     */
    public void setServerAgentDcTime(long serverAgentDcTime){
         this.serverAgentDcTime = serverAgentDcTime;
    }
    public long getServerAgentDcTime(){
        return serverAgentDcTime;
    }
    /**
     * Loads one file or directory monitor's settings from AM_FILEDIR joined with AM_ManagedObject.
     * Content-check keys are added only when CONTENT is non-empty, RuleType only when REGEXCHECK
     * is 0, and file-age keys only when FILEDIRAGE_MONALERT is not -1. For serversite "2", the
     * remote host's address, credentials, port and prompt are taken from the first row of a UNION
     * of the script-host table and the host inventory. Any exception returns the map built so far.
     */
    public HashMap getFileInput() {
        HashMap toreturn = new HashMap();
        long parsedResourceId = Long.parseLong(resourceid);
        String query = "select MTYPE,FILE_DIR,POLLINTERVAL,SERVERSITE,CONTENT,TIMEOUT,CONCHECK_MONALERT,CONCHECK_RULETYPE,FILECHECKTYPE,FILEDIRAGE_MONALERT,FILEDIRAGE_FILECHANGESTATUS,FILEDIRAGE_TIMELIMIT,FILEDIRAGE_TIMEUNIT,SUBDIRECTORYCHK,REGEXCHECK,DISPLAYNAME,CONCHECK_FAILURE_ALERT_CONDN,CONCHECK_FAILURE_ALERT_RULETYPE,CONCHECK_FAILURE_ALERT_CONTENT,CONCHECK_FAILURE_ALERT_REGEX,CHECKEMPTY,CHECKAVAILABILITY,FILTERFILES from AM_ManagedObject,AM_FILEDIR where AM_ManagedObject.RESOURCEID=" + parsedResourceId + " and AM_FILEDIR.RESOURCEID=" + parsedResourceId + " and AM_FILEDIR.RESOURCEID=AM_ManagedObject.RESOURCEID";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                toreturn.put("resourceid", resourceid);
                toreturn.put("displayname", rs.getString("DISPLAYNAME"));
                toreturn.put("type", type);
                String mtype = rs.getString("MTYPE");
                toreturn.put("mtype", mtype);
                toreturn.put("pollinterval", rs.getInt("POLLINTERVAL"));
                toreturn.put("checkFileAvailability", rs.getBoolean("CHECKAVAILABILITY"));
                String filepath = rs.getString("FILE_DIR");
                toreturn.put("filename_path", filepath);
                if ((rs.getString("CONTENT") != null) && (!rs.getString("CONTENT").equals(""))) {
                    toreturn.put("content", rs.getString("CONTENT"));
                    toreturn.put("MonStatus", rs.getInt("CONCHECK_MONALERT"));
                    toreturn.put("RegexCheck", rs.getInt("REGEXCHECK"));
                    if (rs.getInt("REGEXCHECK") == 0) {
                        toreturn.put("RuleType", rs.getString("CONCHECK_RULETYPE"));
                    }
                    toreturn.put("fCheckType", rs.getInt("FILECHECKTYPE"));
                    toreturn.put("checkEmpty", rs.getInt("CHECKEMPTY"));
                    toreturn.put("conchk_failure_alert_condn", rs.getInt("CONCHECK_FAILURE_ALERT_CONDN"));
                    toreturn.put("conchk_failure_alert_ruletype", rs.getString("CONCHECK_FAILURE_ALERT_RULETYPE"));
                    toreturn.put("conchk_failure_alert_content", rs.getString("CONCHECK_FAILURE_ALERT_CONTENT"));
                    toreturn.put("conchk_failure_alert_regex", rs.getInt("CONCHECK_FAILURE_ALERT_REGEX"));
                }
                if (rs.getInt("FILEDIRAGE_MONALERT") != -1) {
                    toreturn.put("FileDirAge_MonStatus", rs.getInt("FILEDIRAGE_MONALERT"));
                    toreturn.put("FileDirAge_ChangeType", rs.getInt("FILEDIRAGE_FILECHANGESTATUS"));
                    toreturn.put("FileDirAge_TimeLimit", rs.getInt("FILEDIRAGE_TIMELIMIT"));
                    toreturn.put("FileDirAge_TimeUnit", rs.getString("FILEDIRAGE_TIMEUNIT"));
                }
                toreturn.put("FilterFiles", rs.getString("FILTERFILES"));
                toreturn.put("SubDirChk", rs.getInt("SUBDIRECTORYCHK"));
                toreturn.put("timeout", rs.getString("TIMEOUT"));
                String serversite = rs.getString("serversite");
                toreturn.put("serversite", serversite);
                if (serversite.equals("2")) {
                    String monitoringmode="";
                    String snmpCommunity = "";
                    String scripthostquery = "select shd.HOSTNAME,shd.USERNAME," + DBQueryUtil.decode("shd.PASSWORD") + " as PASSWORD,shd.MODE,shd.PROMPT,shd.PORT,shd.USERNAME as SNMPCOMMUNITY from  AM_SCRIPTHOST_MAPPER smap,AM_SCRIPTHOSTDETAILS shd where  smap.SCRIPTID=" + parsedResourceId + " and smap.HOSTID=shd.ID UNION select m.RESOURCENAME,h.USERNAME," + DBQueryUtil.decode("h.PASSWORD") + " as PASSWORD,inf.MODE,h.PROMPT,inf.TELNETPORT," + DBQueryUtil.decodeToString("inf.SNMPCOMMUNITY") + " as SNMPCOMMUNITY from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf, AM_SCRIPTHOST_MAPPER smap where h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and m.RESOURCEID=smap.HOSTID and smap.SCRIPTID=" + parsedResourceId;
                    AMLog.info("scripthostquery :" + scripthostquery);
                    ResultSet hostdetails = null;
                    try{
                        
                        hostdetails = AMConnectionPool.executeQueryStmt(scripthostquery);
                        if (hostdetails.next()) {
                            toreturn.put("hostname", hostdetails.getString("HOSTNAME"));
                            toreturn.put("username", hostdetails.getString("USERNAME"));
                            toreturn.put("password", hostdetails.getString("PASSWORD"));
                            monitoringmode = hostdetails.getString("MODE");
                            snmpCommunity = hostdetails.getString("SNMPCOMMUNITY");
                            toreturn.put("port",hostdetails.getString("PORT"));
                            toreturn.put("commandprompt",hostdetails.getString("PROMPT"));
                        }
                        // A host marked "keyBasedAuth" in its community column switches the mode
                        // to "SSH_KEY", which makes run() fetch an SSH key for it.
                        if ("keyBasedAuth".equals(snmpCommunity)) {
                            monitoringmode = "SSH_KEY";
                        }
                        toreturn.put("monitoringmode",monitoringmode);
                        // hostId is read through DBQueryUtil.getCountValue, and run() uses it to
                        // look up the key for the script host.
                        toreturn.put("hostId", DBQueryUtil.getCountValue("SELECT HOSTID FROM AM_SCRIPTHOST_MAPPER WHERE SCRIPTID="+ parsedResourceId));
                    } catch(Exception exc){
                        exc.printStackTrace();
                    } finally{
                        AMConnectionPool.closeResultSet(hostdetails);
                    }
                }
            }
            // Added even when no row matched, so a query that completes always yields a non-empty
            // map.
            toreturn.put("arguements", "");
        } catch(SQLException e1){
            e1.printStackTrace();
            return toreturn;
        }
        catch(Exception e2){
            e2.printStackTrace();
            return toreturn;
        } finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return toreturn;
    }

    /**
     * Loads a script or configured monitor's settings from AM_ScriptArgs and decides whether this
     * cycle should discover child monitors. An empty result tells run() to retry in 300 s. With no
     * AM_ScriptArgs row, non-configured types get that empty map at once. Configured types are
     * checked against AM_ManagedObject and AM_ARGS_<typeid>: "STOPDC" when both lack the resource,
     * a default row inserted when both have it.
     */
    public HashMap getScriptInput() {
        HashMap toreturn = new HashMap();
        long parsedResourceId = Long.parseLong(resourceid);
        
        Connection connection = null;
        PreparedStatement ps = null;
        String query = "select * from AM_ScriptArgs where resourceid=" + parsedResourceId;
        ResultSet rs = null;
        try {            
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                toreturn.put("resourceid", resourceid);
                toreturn.put("type", type);
                toreturn.put("resourcename", resourcename);
                // Falls back to "300" when the column is not an integer; the value stays a string
                // in the map.
                String pollinterval = String.valueOf(300);
                try {
                    pollinterval = String.valueOf(Integer.parseInt(rs.getString("pollinterval")));
                } catch (Exception e) {
                    AMLog.debug("AM_KeyValueDataCollector.getScriptInput pollinterval error for resourceid : " + resourceid);
                }
                toreturn.put("pollinterval", pollinterval);
                toreturn.put("scriptname", rs.getString("scriptname"));
                // For amcreated types the arguments are a Properties object built by
                // NewMonitorUtil; otherwise the raw text column is passed on.
                if (amcreated.equals("YES")) {
                    toreturn.put("arguements", NewMonitorUtil.getArgsasProps(type, resourceid));
                } else {
                    toreturn.put("arguements", rs.getString("arguements"));
                }

                toreturn.put("opfile", rs.getString("opfile"));
                toreturn.put("opdelimiter", rs.getString("opdelimiter"));
                toreturn.put("timeout", rs.getString("timeout"));
                toreturn.put("mode", rs.getString("mode"));
                toreturn.put("displayname", rs.getString("displayname"));
                toreturn.put("exec_dir", rs.getString("executiondirectory"));
                toreturn.put("serverpath", rs.getString("serverpath"));
                String serversite = rs.getString("serversite");
                toreturn.put("serversite", serversite);
                toreturn.put("scriptrow", rs.getString("scriptrow"));
                toreturn.put("healthseverity", rs.getString("healthseverity"));
                toreturn.put("globalseverity", rs.getString("globalseverity"));

                // Discover interval must not be lower than the poll interval (in minutes)
                int discover_interval = rs.getInt("discoverinterval");
                boolean discoveryStatus = false;
                if (ConfMonitorConfiguration.getInstance().isChildMonitorDiscoverySupported(type)) {
                    // Integer division by 60, so a 90 s interval counts as 1 minute. Example: a
                    // 600 s interval gives 10 minutes, so a stored discover interval of 5 is
                    // raised to 10, written back to AM_ScriptArgs and put in the map.
                    int pollIntervalInMin = Integer.parseInt(pollinterval)/60;
                    if (discover_interval < pollIntervalInMin) {
                        discover_interval = pollIntervalInMin;
                        AMConnectionPool.executeUpdateStmt("Update AM_ScriptArgs set discoverinterval="+discover_interval +" where resourceid="+parsedResourceId);
                        toreturn.put("discoverInterval", String.valueOf(discover_interval));
                    }
                    // With neither a poll-now request nor a running collection, the interval rule
                    // decides. A poll-now request forces discovery. When only isDCThreadRunning is
                    // set, discovery stays false.
                    if (!allowInstantDiscovery && !isDCThreadRunning) {
                        //When poll interval and discover interval are same. Execute discovery for every poll intall
						if (discover_interval == pollIntervalInMin) {
							discoveryStatus = true;
						} else if (discover_interval > pollIntervalInMin) {
							// When discovery runs less often than polling, NewMonitorUtil decides
							// from the stored interval whether this cycle is due.
							discoveryStatus = NewMonitorUtil.checkforDiscoveryStatus(type, resourceid, discover_interval);
						}
						AMLog.debug("AM_KeyValueDataCollector :: getScriptInput : Child monitor discovery for parent monitor " + type + " - "+ resourceid + " status is " + discoveryStatus);
                    } else if (allowInstantDiscovery) {
                        //Instant discovery is allowed through poll now, so lets run child monitor discovery.
                        //Whenever poll now is triggered signal is set to true, so handling it here. This signal is reset in reschedule
						AMLog.debug("AM_KeyValueDataCollector :: getScriptInput : Child monitor discovery is allowed for parent monitor " + type + " - "+ resourceid +" since instant discovery is triggered using poll now.");
                        discoveryStatus = true;
                    }
                    toreturn.put("allowChildDiscovery", String.valueOf(discoveryStatus));
					AMLog.debug("AM_KeyValueDataCollector :: getScriptInput() : Disocvery status for monitor " + resourceid + " is "+ discoveryStatus + " Instance discovery: " + allowInstantDiscovery + " DC running status : " + isDCThreadRunning);
                }
                // Called for every type, so types without child discovery record false.
                setChildDiscoveryStatus(discoveryStatus);
                // For remote script hosts, the first branch of the UNION has no prompt columns and
                // supplies ':' for both the login and the password prompt.
                if (serversite.equals("2")) {
                    String monitoringmode = "";
                    String snmpCommunity = "";
                    String scripthostquery = "select shd.HOSTNAME,shd.USERNAME," + DBQueryUtil.decode("shd.PASSWORD") + " as PASSWORD,shd.MODE,shd.PROMPT,shd.PORT,shd.USERNAME as SNMPCOMMUNITY,':' as LOGINPROMPT,':' as PASSWORDPROMPT from  AM_SCRIPTHOST_MAPPER smap,AM_SCRIPTHOSTDETAILS shd where  smap.SCRIPTID=" + parsedResourceId + " and smap.HOSTID=shd.ID UNION select m.RESOURCENAME,h.USERNAME," + DBQueryUtil.decode("h.PASSWORD") + " as PASSWORD,inf.MODE,h.PROMPT,inf.TELNETPORT," + DBQueryUtil.decodeToString("inf.SNMPCOMMUNITY") + " as SNMPCOMMUNITY,LOGINPROMPT,PASSWORDPROMPT from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf, AM_SCRIPTHOST_MAPPER smap where h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and m.RESOURCEID=smap.HOSTID and smap.SCRIPTID=" + parsedResourceId;
                    ResultSet hostdetails = null;
                    try{
                        
                        hostdetails = AMConnectionPool.executeQueryStmt(scripthostquery);
                        if (hostdetails.next()) {
                            toreturn.put("hostname", hostdetails.getString("HOSTNAME"));
                            toreturn.put("username", hostdetails.getString("USERNAME"));
                            toreturn.put("password", hostdetails.getString("PASSWORD"));
                            monitoringmode = hostdetails.getString("MODE");
                            snmpCommunity = hostdetails.getString("SNMPCOMMUNITY");
                            toreturn.put("port",hostdetails.getString("PORT"));
                            toreturn.put("commandprompt",hostdetails.getString("PROMPT"));
                            toreturn.put("loginPrompt", hostdetails.getString("LOGINPROMPT"));
                            toreturn.put("passwordPrompt", hostdetails.getString("PASSWORDPROMPT"));
                        }
                        if ("keyBasedAuth".equals(snmpCommunity)) {
                            monitoringmode = "SSH_KEY";
                        }
                        toreturn.put("monitoringmode",monitoringmode);
                        toreturn.put("hostId", DBQueryUtil.getCountValue("SELECT HOSTID FROM AM_SCRIPTHOST_MAPPER WHERE SCRIPTID="+ parsedResourceId));
                    } catch(Exception exc){
                        exc.printStackTrace();
                    } finally{
                        AMConnectionPool.closeResultSet(hostdetails);
                    }
                }
                // The "discovery" flag inside the arguments is "true" only when dcStarted is 1 and
                // the type supports discovery.
                if (amcreated.equals("YES")) {
                    Properties ptemp = (Properties) toreturn.get("arguements");
                    boolean isDiscoverySupported = ConfMonitorUtil.getInstance().isDiscoverySupported(type);
                    if (isDiscoverySupported && dcStarted == 1) {
                        ptemp.put("discovery", "true");
                    } else {
                        ptemp.put("discovery", "false");
                    }
                }
            } else {
                // Without a row, only configured types are looked up further; other types get the
                // empty map.
                if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type)){
                    return toreturn;
                }
                AMLog.debug ("No entry in AM_ScriptArgs for the resourceid : "+resourceid);
                ResultSet rs1 = null;
                ResultSet rs2 = null;
                // Defaults for a rebuilt row: the display name falls back to the type name, the
                // delimiter is "=" and the interval is 300 s.
                String displayname = type;
                String delimiter = "=";
                int poll_interval = 300;
                boolean moEntryExist = false;
                boolean argsEntryExist = false;
                try {
                    rs1 = AMConnectionPool.executeQueryStmt("select * from AM_ManagedObject where RESOURCEID="+parsedResourceId);
                    if(rs1.next()){
                        displayname = rs1.getString("displayname");
                        moEntryExist = true;
                    }
                    // The arguments table name is built from the numeric type id that
                    // Constants.getTypeId returns.
                    rs2 = AMConnectionPool.executeQueryStmt("select * from AM_ARGS_"+Constants.getTypeId(type) +" where resourceid="+parsedResourceId);
                    if(rs2.next()) {
                        argsEntryExist = true;
                    } else {
                        AMLog.debug("AM_KeyValueDataCollector :: getScriptInput() : No entry in AM_ARGS_"+Constants.getTypeId(type) +" for the resourceid : "+resourceid);
                        // STOPDC is returned only when AM_ManagedObject also lacks the resource.
                        // With a managed object but no arguments row, nothing is inserted, and the
                        // empty map just delays the retry by 300 s.
                        if(!moEntryExist){
                            AMLog.debug("AM_KeyValueDataCollector :: getScriptInput() : No entry in AM_ManagedObject & AM_ARGS for the resourceid : "+resourceid + "of type "+type + ". Hence going to stop datacollection for the monitor");
                            toreturn.put("monitor_status", "STOPDC");
                            return toreturn;
                        }
                    }
                    // Inserts a default row with timeout 120, interval 300 and discover interval
                    // 300/60 = 5 minutes, then reads it again through getScriptInput. This call
                    // still returns its own empty map, so run() retries after 300 s and the
                    // following cycle reads the new row.
                    if(argsEntryExist && moEntryExist) {
                        connection = AMConnectionPool.getConnection();
                        String qryinsert = "insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath,discoverinterval) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        ps = connection.prepareStatement(qryinsert);
                        ps.setLong(1, parsedResourceId);
                        ps.setString(2, displayname);
                        ps.setString(3, "");
                        ps.setString(4, "");
                        ps.setString(5, delimiter);
                        ps.setInt(6, 120);
                        ps.setString(7, "");
                        ps.setString(8, displayname);
                        ps.setInt(9, poll_interval);
                        ps.setString(10, "");
                        ps.setString(11, "");
                        ps.setString(12, "");
                        ps.setInt(13, poll_interval / 60);
                        AMConnectionPool.executeUpdateStmt(ps);
                        getScriptInput();
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    AMLog.debug("Exception while inserting default entry in AM_ScriptArgs for the resourceid : "+resourceid);
                } finally{
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    AMConnectionPool.closeResultSet(rs1);
                    AMConnectionPool.closeResultSet(rs2);
                }
            }
        }
        catch(SQLException e1){
            e1.printStackTrace();
            return toreturn;
        }
        catch(Exception e2){
            e2.printStackTrace();
            return toreturn;
        } finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return toreturn;
    }

    public static boolean insertAttributes(HashMap arguement) {
        for (int i = 0; i < arguement.size(); i++) {
        }
        return true;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * false stops reSchedule from queuing this instance again.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public int getDCStarted() {
        return this.dcStarted;
    }

    /**
     * Read by getScriptInput on the next run to set the "discovery" argument.
     */
    public void setDCStarted(int val) {
        this.dcStarted = val;
    }
    
    /**
     * true lets the next run discover child monitors at once; reSchedule clears it again.
     */
    public void setAllowInstantDiscovery(boolean allowInstantDiscover){
        this.allowInstantDiscovery = allowInstantDiscover;
    }
    
    public boolean getAllowInstantDiscovery(){
        return this.allowInstantDiscovery;
    }

    /**
     * While set, getScriptInput does not start interval-based discovery; reSchedule clears it for
     * discovery-capable types.
     */
    public void setDCThreadRunning(boolean alreadyRunning){
        this.isDCThreadRunning = alreadyRunning;
    }
    
    public boolean getDCThreadRunning(){
        return isDCThreadRunning;
    }
     
    public boolean getDCStatus(){
        return dcStatus;
    }

    public void setDCStatus(boolean isRunning){
        this.dcStatus = isRunning;
    }
    
    public boolean getChildDiscoveryStatus() {
        return childDiscoveryStatus;
    }
    
    public void setChildDiscoveryStatus(boolean allowDiscovery) {
        childDiscoveryStatus = allowDiscovery;
    }
    
    private void setDCStartedTime(long dcStartedTime){
        this.dcStartedTime = dcStartedTime;
    }

    public long getStartedTime(){
        return dcStartedTime;
    }

    public void setResourceName(String resourcename) {
        this.resourcename = resourcename;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Builds the WMI collector's input from the resource's group, instance and attribute mapping.
     * wmidata holds "classes" as class name → group id → attribute id → attribute name. It also
     * holds "healthids" and "instances", both keyed by group id, with the first health attribute
     * id and the first instance name seen for that group. Host credentials and the poll interval
     * come from AM_CAM_WMI_EXT_INFO joined with the script host, and an unparsable interval or a
     * missing row gives "300". Any exception returns what was filled so far.
     */
    public Hashtable getWMIInput() {
        AMConnectionPool pool = AMConnectionPool.getInstance();
        Hashtable toreturn = new Hashtable();
        long parsedResourceId = Long.parseLong(resourceid);
        Hashtable classes = new Hashtable();
        Hashtable conditions = new Hashtable();
        Hashtable attributes = new Hashtable();
        Hashtable healthids = new Hashtable();
        Hashtable instances = new Hashtable();
        Hashtable wmidata = new Hashtable();
        String storeclassname = "";
        String storefiltercondition = "";
        String storeattribute = "";
        String storeattributeid = "";
        String storehealthid = "";
        String storeinstancecondition = "";
        Properties hostprops = new Properties();
        boolean classnamestatus = false;
        boolean conditionstatus = false;
        boolean attributestatus = false;
        boolean healthidStatus = false;
        boolean instancestatus = false;
        String pollinterval = "5";
        String hostname = "";
        String username = "guest";
        String password = "guest";
        DataCollectionDBUtil dbutil = new DataCollectionDBUtil();
        String query = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID from AM_CAM_DC_GROUPS inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID where AM_CAM_DC_GROUPS.RESOURCEID=" + parsedResourceId;
        ResultSet rs = null;
        int pollint = 300;
        try{
            ArrayList list = dbutil.getRows(query);
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ArrayList singlerow = (ArrayList) list.get(i);
                    // Column order follows the select list: 0 attribute id, 1 attribute name, 2
                    // class name, 3 instance name, 4 group id, 5 health attribute id.
                    String healthid = (String) singlerow.get(5);
                    String classinstanceid = (String) singlerow.get(4);
                    String condition = (String) singlerow.get(3);
                    String classname = (String) singlerow.get(2);
                    String attribute = (String) singlerow.get(1);
                    String attributeid = (String) singlerow.get(0);

                    // health ids
                    Enumeration healthidkeys = healthids.keys();
                    healthidStatus = false;
                    while (healthidkeys.hasMoreElements()) {
                        storehealthid = (String) healthidkeys.nextElement();
                        if (storehealthid.equals(classinstanceid)) {
                            healthidStatus = true;
                            break;
                        }
                    }
                    if (healthidStatus == false)
                    {
                              healthids.put(classinstanceid, healthid);
                    }
                    // conditions
                    Enumeration instancekeys = instances.keys();
                    instancestatus = false;
                    while (instancekeys.hasMoreElements()) {
                        storeinstancecondition = (String) instancekeys.nextElement();
                        if (storeinstancecondition.equals(classinstanceid)) {
                            instancestatus = true;
                            break;
                        }
                    }
                    if (instancestatus == false) {
                        instances.put(classinstanceid, condition);
                    }
                    // classes
                    Enumeration classkeys = classes.keys();
                    classnamestatus = false;
                    while (classkeys.hasMoreElements()) {
                        storeclassname = (String) classkeys.nextElement();
                        if (storeclassname.equals(classname)) {
                            classnamestatus = true;
                            conditions = (Hashtable) classes.get(storeclassname);
                            Enumeration conditionkeys = conditions.keys();
                            conditionstatus = false;
                            while (conditionkeys.hasMoreElements()) {
                                storefiltercondition = (String) conditionkeys.nextElement();
                                if (storefiltercondition.equals(classinstanceid)) {
                                    conditionstatus = true;
                                    attributes = (Hashtable) conditions.get(storefiltercondition);
                                    Enumeration attributekeys = attributes.keys();
                                    attributestatus = false;
                                    while (attributekeys.hasMoreElements()) {
                                        storeattributeid = (String) attributekeys.nextElement();
                                        storeattribute = (String) attributes.get(storeattributeid);
                                        if (storeattribute.equals(attribute)) {

                                            attributestatus = true;
                                        }
                                    }
                                    if (attributestatus == false) {
                                        attributes.put(attributeid, attribute);
                                    }
                                }
                            }
                            if (conditionstatus == false) {
                                attributes = new Hashtable();
                                attributes.put(attributeid, attribute);

                                conditions.put(classinstanceid, attributes);
                            }
                        }
                    }
                    if (classnamestatus == false) {
                        attributes = new Hashtable();
                        conditions = new Hashtable();
                        attributes.put(attributeid, attribute);
                        conditions.put(classinstanceid, attributes);
                        classes.put(classname, conditions);
                    }
                }
            }
            wmidata.put("classes", classes);
            wmidata.put("healthids", healthids);
            wmidata.put("instances", instances);
            toreturn.put("wmidata", wmidata);

            String detailsQuery = "select AM_CAM_WMI_EXT_INFO.POLLINTERVAL,AM_SCRIPTHOSTDETAILS.HOSTNAME,AM_SCRIPTHOSTDETAILS.USERNAME as USERNAME," + DBQueryUtil.decodeBytes("AM_SCRIPTHOSTDETAILS.PASSWORD") + " as PASSWORD from AM_SCRIPTHOSTDETAILS,AM_CAM_WMI_EXT_INFO where AM_CAM_WMI_EXT_INFO.RESOURCEID=" + parsedResourceId + " and AM_CAM_WMI_EXT_INFO.HOSTID=AM_SCRIPTHOSTDETAILS.ID";
            try{
                rs = AMConnectionPool.executeQueryStmt(detailsQuery);
                if (rs.next()) {
                    hostname = rs.getString("HOSTNAME");
                    username = rs.getString("USERNAME");
                    // The password column is read as bytes and turned into a String with the
                    // platform default charset.
                    password = new String(rs.getBytes("PASSWORD"));
                    try{
                        pollinterval = rs.getString("POLLINTERVAL");
                        pollint = Integer.parseInt(pollinterval.trim());
                    }
                    catch(Exception ex){
                        pollint = 300;
                    }
                } else {
                    System.out.println("WMI -problem in getting user host details from resource" + resourceid);
                }
            } finally{
                AMConnectionPool.closeResultSet(rs);
            }
            hostprops.setProperty("hostname", hostname);
            hostprops.setProperty("username", username);
            hostprops.setProperty("password", password);
            toreturn.put("hostuserdetails", hostprops);
            toreturn.put("pollinterval", String.valueOf(pollint));

        } catch(Exception ex){
            ex.printStackTrace();
        }
        return toreturn;
    }

    public String getResourceName() {
        return resourcename;
    }

    /**
     * Reads the connection settings from AM_VCENTER_ARGS, with the password column selected
     * through DBQueryUtil.decodeBytes. When the credential manager has an id for the resource,
     * "cmValue" and "CredentialDetails"="CM" are added, even without an arguments row. An
     * exception returns the map built so far.
     */
    private Hashtable getVCenterInput() {
        Hashtable retHash = new Hashtable();
        long parsedResourceId = Long.parseLong(resourceid);
        AMConnectionPool pool = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String slctqry = "select HOSTNAME,PORT,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD") + " as PASSWORD,POLLINGINTERVAL,HOSTDCVIAVC,DISCOVERVM,VERSION,DISCOVERYFILTERREGEX"
                + " from AM_VCENTER_ARGS where RESID=" + parsedResourceId;
        Hashtable toRet = new Hashtable();
        try {
            rs = AMConnectionPool.executeQueryStmt(slctqry);
            if (rs.next()) {
                retHash.put("HOSTNAME", rs.getString("HOSTNAME"));
                retHash.put("PORT", rs.getInt("PORT"));
                retHash.put("USERNAME", rs.getString("USERNAME"));
                retHash.put("PASSWORD", new String(rs.getBytes("PASSWORD")));
                retHash.put("POLLINGINTERVAL", rs.getInt("POLLINGINTERVAL"));
                retHash.put("HOSTDCVIAVC", rs.getInt("HOSTDCVIAVC"));
                retHash.put("DISCOVERVM", rs.getInt("DISCOVERVM"));
                retHash.put("VERSION", rs.getString("VERSION"));
                retHash.put("DISCOVERYFILTERREGEX", rs.getString("DISCOVERYFILTERREGEX"));
            }
            CredentialManagerUtil credUtil = new CredentialManagerUtil();
            long credentialID = credUtil.getCredentialIDForResourceID(resourceid);
            if(credentialID != -1){
                retHash.put("cmValue",String.valueOf(credentialID));
                retHash.put("CredentialDetails", "CM");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return retHash;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retHash;
    }

	/**
	 * Reads host, user, password, interval and version from AM_VMHORIZON_ARGS, storing VERSION as
	 * an Integer. Only SQLException is caught here.
	 */
	private Hashtable getVMwareViewInput() {
		Hashtable toRet = new Hashtable();
		long parsedResourceId = Long.parseLong(resourceid);
		ResultSet rs = null;
		String horizonDiscoveryArgsQuery = "SELECT HOSTNAME,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD") + " as PASSWORD,POLLINGINTERVAL,VERSION FROM AM_VMHORIZON_ARGS WHERE RESID=" + parsedResourceId;
		try {
			AMConnectionPool pool = AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(horizonDiscoveryArgsQuery);
			if (rs.next()) {
				toRet.put("HOSTNAME", rs.getString("HOSTNAME"));
				toRet.put("USERNAME", rs.getString("USERNAME"));
				toRet.put("PASSWORD", new String(rs.getBytes("PASSWORD")));
				toRet.put("POLLINGINTERVAL", rs.getInt("POLLINGINTERVAL"));
				toRet.put("VERSION", rs.getInt("VERSION"));
			}
		}catch(SQLException ex) {
			ex.printStackTrace();
			return toRet;
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}

    /**
     * Reads AM_RHEV_ARGS and renames two keys: POLLINGINTERVAL becomes POLLINTERVAL and DISCOVERVM
     * becomes DISCOVERANDMONITORVM. Failures are only logged at debug level.
     */
    public Hashtable getRHEVInputs() {
        Hashtable retHash = new Hashtable();
        long parsedResourceId = Long.parseLong(resourceid);
        AMConnectionPool pool = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String slctqry = "select HOSTNAME,PORT,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD") + " as PASSWORD,POLLINGINTERVAL,DISCOVERVM,TIMEOUT,DISCOVERYFILTERREGEX"
                + " from AM_RHEV_ARGS where RESID=" + parsedResourceId;
        Hashtable toRet = new Hashtable();
        try {
            rs = AMConnectionPool.executeQueryStmt(slctqry);
            if (rs.next()) {
                retHash.put("HOSTNAME", rs.getString("HOSTNAME"));
                retHash.put("PORT", rs.getInt("PORT"));
                retHash.put("USERNAME", rs.getString("USERNAME"));
                retHash.put("PASSWORD", new String(rs.getBytes("PASSWORD")));
                retHash.put("POLLINTERVAL", rs.getInt("POLLINGINTERVAL"));
                retHash.put("DISCOVERANDMONITORVM", rs.getInt("DISCOVERVM"));                
                retHash.put("TIMEOUT", rs.getInt("TIMEOUT"));
                retHash.put("DISCOVERYFILTERREGEX", rs.getString("DISCOVERYFILTERREGEX"));
            }
        } catch (Exception ex) {
            AMLog.debug("AM_KeyValueDataCollector : getRHEVInputs => Exception ocurred while getting RHEV inputs from AM_RHEV_ARGS and the Error message is : "+ex.getMessage());
            return retHash;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retHash;
    }
    
    /**
     * Returns only POLLINTERVAL, or an empty table when no row exists or the query fails.
     */
    public Hashtable getMySQLInnoDBClusterMonitorInputs(){
        Hashtable retHash = new Hashtable();
        long parsedResourceId = Long.parseLong(resourceid);
        ResultSet rs = null;
        String slctqry = "select POLLINGINTERVAL from AM_MYSQLINNODBCLUSTER_ARGS where RESOURCEID=" + parsedResourceId;
        try {
            rs = AMConnectionPool.executeQueryStmt(slctqry);
            if (rs.next()) {
                retHash.put("POLLINTERVAL", rs.getInt("POLLINGINTERVAL"));                
            }
        } catch (Exception ex) {
            AMLog.debug("AM_KeyValueDataCollector : getMySQLInnoDBClusterMonitorInputs => Exception ocurred while getting MySQLInnoDB Cluster monitor inputs from AM_MYSQLINNODBCLUSTER_ARGS and the Error message is : "+ex.getMessage());
            return retHash;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retHash;
    }
    
    /**
     * Generic reader for argument tables that hold host, port, credentials, interval and discovery
     * columns keyed by RESID. tableName is concatenated into the query, and run() passes the fixed
     * name AM_OVM_ARGS. MANAGERRESID is this resource's own id string.
     */
    public Hashtable getMonGroupDCInputs(String tableName){
        Hashtable retHash = new Hashtable();
        long parsedResourceId = Long.parseLong(resourceid);
        AMConnectionPool pool = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String slctqry = "select HOSTNAME,PORT,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD") + " as PASSWORD,POLLINGINTERVAL,DISCOVERVM,TIMEOUT,DISCOVERYFILTERREGEX"
                + " from " + tableName + " where RESID=" + parsedResourceId;
        Hashtable toRet = new Hashtable();
        try {
            rs = AMConnectionPool.executeQueryStmt(slctqry);
            if (rs.next()) {
                retHash.put("HOSTNAME", rs.getString("HOSTNAME"));
                retHash.put("PORT", rs.getInt("PORT"));
                retHash.put("USERNAME", rs.getString("USERNAME"));
                retHash.put("PASSWORD", new String(rs.getBytes("PASSWORD")));
                retHash.put("POLLINTERVAL", rs.getInt("POLLINGINTERVAL"));
                retHash.put("DISCOVERANDMONITORVM", rs.getInt("DISCOVERVM"));
                retHash.put("TIMEOUT", rs.getInt("TIMEOUT"));
                retHash.put("DISCOVERYFILTERREGEX", rs.getString("DISCOVERYFILTERREGEX"));
                retHash.put("MANAGERRESID", resourceid);                
            }
        } catch (Exception ex) {
            AMLog.debug("AM_KeyValueDataCollector : getMonGroupDCInputs => Exception ocurred while getting MonitorGroup DC inputs from "+tableName+" and the Error message is : "+ex.getMessage());
            return retHash;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retHash;
    }
    
    /**
     * true also switches dcclass to the Prometheus collector class; false only clears the flag and
     * leaves dcclass as it is.
     */
    public void setPrometheusSupported(boolean value){
        this.isPrometheusSupportedMonitor = value;
        if (value) {
            this.dcclass = "com.me.apm.core.prometheus.datacollection.PrometheusDataCollector";
        }
    }
    public boolean isPrometheusSupportedMonitor(){
        return this.isPrometheusSupportedMonitor;
    }
}
