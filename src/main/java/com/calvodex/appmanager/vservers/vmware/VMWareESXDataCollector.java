/*
 * Collects monitoring data for one VMware ESX/ESXi host and checks credentials when such a host is
 * discovered. callMain opens a session through VMWareSessionHandler, reads host properties with
 * one property-collector call, walks the host's VMs and datastores, reconciles datastore rows in
 * the database, then queries performance counters and formats everything into one text report of
 * key=value lines and "<--table ... starts/ends-->" sections. The private helpers each build one
 * part of that report: counter lookup and query specs, per-instance metric rows, sensor tables,
 * storage adapter counts and datastore-to-disk tables. After a framework-driven run, handleVMotion
 * re-parents VMs that now report under this host and uses the static missingVMHash, shared by
 * every instance in the JVM, to delete VMs that stay absent. getPerfCounters must run before
 * getPerfQuerySpec and the metric parsing, since both look counters up in the map it returns.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.util.MathUtil;
import com.calvodex.appmanager.vservers.util.VICounterInfo;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.vmware.vim25.ArrayOfHostNumericSensorInfo;
import com.vmware.vim25.ArrayOfHostStorageElementInfo;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.ArrayOfPerfCounterInfo;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostFibreChannelHba;
import com.vmware.vim25.HostHostBusAdapter;
import com.vmware.vim25.HostInternetScsiHba;
import com.vmware.vim25.HostNasVolume;
import com.vmware.vim25.HostNumericSensorInfo;
import com.vmware.vim25.HostParallelScsiHba;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.HostScsiTopology;
import com.vmware.vim25.HostScsiTopologyInterface;
import com.vmware.vim25.HostScsiTopologyLun;
import com.vmware.vim25.HostScsiTopologyTarget;
import com.vmware.vim25.HostStorageDeviceInfo;
import com.vmware.vim25.HostStorageElementInfo;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.NoPermission;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PerfCounterInfo;
import com.vmware.vim25.PerfEntityMetric;
import com.vmware.vim25.PerfEntityMetricBase;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfMetricIntSeries;
import com.vmware.vim25.PerfMetricSeries;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.PerfSampleInfo;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VmfsDatastoreInfo;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostStorageSystem;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.PropertyCollector;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves two framework roles: data collection through callMain and discovery through
 * discover/CheckAuthentication; it can also be run from the command line through main.
 */
public class VMWareESXDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Maps a VM resource id (Long) to the number of consecutive collections (Integer) in which
     * that VM was missing from its host; static, so the counts survive between calls and are
     * shared across all monitored hosts in the JVM.
     */
    private static Hashtable missingVMHash = new Hashtable();
    /**
     * main refuses to run unless exactly this many arguments are given.
     */
    private static int correct_num_of_args = 5;
    /**
     * Protocol names CheckAuthentication accepts for the "version" property; a null or unlisted
     * value fails discovery with the unsupported-SSL message before any connection is attempted.
     */
    private static List<String> sslProtocols = new ArrayList<>(Arrays.asList("SSL", "TLSv1", "TLSv1.1", "TLSv1.2"));

    /**
     * Command-line entry point: tests the connection to the host and optionally runs the data collection.
     */
    public static void main(String[] args) {

        // The argument count must match exactly; fewer or more prints the usage text and returns
        // without exiting the JVM.
        if (args.length != correct_num_of_args) {
            StartUtil.printStr("\n The correct usage is <Script Name>  [HostName]  [Port]  [UserName] [Password] [is DC Needed(YES/NO)]\n");
            return;
        }
        String hostname = args[0];
        String port = args[1];
        String userName = args[2];
        String password = args[3];

        boolean isDc = false;
        if (args.length == 5) {
            // Only "yes" in any letter case turns on the full data collection; any other value
            // limits the run to the login test.
            if ("yes".equalsIgnoreCase(args[4])) {
                isDc = true;
            }
        }
        // These properties mimic what the framework passes to callMain: resourceid -1 stands for
        // no stored resource, AddVMS "2" asks for the VM list with the monitor flag, and
        // fromScript makes callMain skip reading dcstarted.
        Properties props = new Properties();
        props.setProperty("HostName", hostname);
        props.setProperty("Port", port);
        props.setProperty("UserName", userName);
        props.setProperty("Password", password);
        props.setProperty("resourceid", "-1");
        props.setProperty("AddVMS", "2");
        props.setProperty("fromScript", "true");
        String apiFolder = "sdk";

        StringBuffer protocol = new StringBuffer("https");
        protocol.append("://");
        protocol.append(hostname);
        protocol.append(":");
        protocol.append(port);
        protocol.append("/");
        protocol.append(apiFolder);

        String urlStr = protocol.toString();
        StartUtil.printStr(" Trying to connect to  " + urlStr);
        ServerConnection sc = null;

        try {
            long startTime = System.currentTimeMillis();
            // Logs in directly, bypassing VMWareSessionHandler, only to time the login; the
            // session is logged out right away and callMain opens its own.
            ServiceInstance si = new ServiceInstance(new URL(urlStr), userName, password, false);
            sc = si.getServerConnection();
            long endTime = System.currentTimeMillis();
            StartUtil.printStr(" Time taken to get Connection = " + (endTime - startTime) + "ms");
            try {
                StartUtil.printStr(" Logging out connection to " + hostname);
                // A logout failure is only printed, so it never stops the optional data collection
                // that follows.
                sc.logout();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            if (isDc) {
                long dcStartTime = System.currentTimeMillis();
                VMWareESXDataCollector esxDC = new VMWareESXDataCollector();
                // callMain runs with the properties built above and its whole report is printed to
                // the console.
                StartUtil.printStr("########### DC Values ######### \n" + esxDC.callMain(props));
                long dcEndTime = System.currentTimeMillis();
                StartUtil.printStr(" Time taken For DC = " + (dcEndTime - dcStartTime) + "ms");
            }
        } catch (MalformedURLException e) {
            StartUtil.printStr(" VMWareESXDataCollector.main().ERROR >>>> " + e);
            e.printStackTrace();
        } catch (InvalidLogin e) {
            StartUtil.printStr(" VMWareESXDataCollector.main().ERROR  for device:" + hostname + " =======> " + e);
            e.printStackTrace();
        } catch (RemoteException e) {
            StartUtil.printStr(" VMWareESXDataCollector.main().ERROR  for device:" + hostname + " =======> " + e);
            e.printStackTrace();
        } catch (Exception e) {
            StartUtil.printStr(" VMWareESXDataCollector.main().ERROR for device:" + hostname + "=======> " + e);
            e.printStackTrace();
        }
        // Reached after success and after every caught error alike, so the process ends with
        // status 1 either way.
        System.exit(1);
    }


    /**
     * Produces the report text the framework parses: sections are joined at the end in a fixed
     * order, and availability is reported as script_availability, which starts at 0 and is set to
     * 1 on login, connection or host-state failures. Most failures are caught locally, printed and
     * leave their section empty rather than aborting the whole report.
     */
    @Override
    public String callMain(Properties props) {
        VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
        VMUUIDMigrationHandler uuidMigrationHandler = null;

        StringBuffer toReturn = new StringBuffer();
        StringBuffer hostDetails = new StringBuffer();
        String dsVsDisk = "";
        String events = "";
        StringBuilder storageAdapter = new StringBuilder();
        int numOfVM = 0;
        int availabilty = 0;
        ObjectContent oc[] = null;
        String esx_host_address = props.getProperty("HostName");
        String port = props.getProperty("Port");
        String userName = props.getProperty("UserName");
        String password = props.getProperty("Password");
        String esxRESID = props.getProperty("resourceid");
        String sslVersion = props.getProperty("version"); //to use ssl versions
        String monitorVM = props.getProperty("AddVMS");
        String resourceName = props.getProperty("resourcename");
        // The polling interval defaults to 5 minutes and is only passed on to the event collector.
        int pollingIntervalInMin = Integer.parseInt(props.getProperty("pollintervalinmin", "5"));
        AMThresholdApplier applyThresholdObj = new AMThresholdApplier();
        // The previous severity of attribute 7885 for this resource; its first element is compared
        // with "1" and "5" below so the same severity is not applied again on every poll.
        String[] severityAndMessage = applyThresholdObj.getPreviousSeverityAndMessage(Integer.parseInt(esxRESID), 7885);
        int monitorID = Integer.parseInt(esxRESID);
        String discoveryRegPattern = props.getProperty("DiscoveryFilterRegex", "");
        // Boolean.parseBoolean returns false for a missing property, so absent UUIDMigration means
        // migration is not yet complete for all VMs.
        boolean isMigrationCompletedForAllVMs = Boolean.parseBoolean(props.getProperty("UUIDMigration"));
        // When this server setting is true, sensor rows whose names contain "Unconfigured Disk :"
        // are kept; the helpers receive its negation as their skip flag.
        boolean collectUnconfiguredHardware = DBUtil.getServerConfigValueasBoolean("am.vmware.esx.unconfigured.hardware.discovery");
        Properties dcComponents = (Properties) props.get("DCComponents");
        // Hardware sensor tables are built only when the framework passes DCComponents with
        // HardwareDC set to true.
        boolean collectHardwareData = ((dcComponents != null) ? (Boolean) dcComponents.get("HardwareDC") : false);
        // -1 means no vCenter is associated with this ESX resource, which the checks below rely
        // on.
        long vcenterId = VMWareAPIUtil.getAssociatedVcenter(Integer.parseInt(esxRESID));

        AMLog.debug("VMWareESXDataCollector :esx_host_address==>" + esx_host_address + " esxResId::" + esxRESID+":resourceName:"+resourceName+" sslVersion:"+sslVersion+" vcenterId:"+vcenterId);

        // When a vCenter is associated, its details may replace the host address, port and
        // credentials, so the session is opened against the vCenter instead of the ESX host.
        if(vcenterId !=-1L){
            Map<String,String> vcenterDetails = VMWareAPIUtil.getVcenterDetails(vcenterId);


        // The swap happens only when the vCenter's HOSTDCVIAVC value is "0" and dcstarted is not
        // already "2"; because dcstarted is set to "2" right after, a caller that reuses the same
        // props object gets the swap only on the first call.
        if(!vcenterDetails.isEmpty() && "0".equals(vcenterDetails.get("HOSTDCVIAVC")) && !"2".equals(props.get("dcstarted"))){
                AMLog.debug("VMWareESXDataCollector :HOSTDCVIAVC==>" + vcenterDetails.get("HOSTDCVIAVC"));
                esx_host_address = vcenterDetails.get("HOSTNAME");
                port=vcenterDetails.get("PORT");
                userName = vcenterDetails.get("USERNAME");
                password = vcenterDetails.get("PASSWORD");
                AMLog.debug("VMWareESXDataCollector :After getting Vcenter details esx_host_address==>" + esx_host_address + " esxResId::" + esxRESID+":resourceName:"+resourceName+" sslVersion:"+sslVersion+" vcenterId:"+vcenterId);

            }
                // Sets dcstarted on the caller's props for every host with a vCenter, whether or
                // not the credentials were swapped, so the collection block below always runs for
                // such hosts.
                props.setProperty("dcstarted" ,"2");
        }

        int monitorVMStatus = 0;
        StringBuffer sensorData = new StringBuffer();
        // AddVMS "2" gives monitorVMStatus 2 (VM rows with monitor flag true), "1" gives 1 (rows
        // with flag false plus availability and RCA text), and anything else, including null,
        // gives 0, which later discards the VM section.
        if ((monitorVM != null) && ("2".equalsIgnoreCase(monitorVM))) {
            monitorVMStatus = 2;
        } else if ((monitorVM != null) && ("1".equalsIgnoreCase(monitorVM))) {
            monitorVMStatus = 1;
        }
        int dcStarted = 0;

        // main sets fromScript, forcing collection; otherwise dcstarted must hold an integer, and
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric value.
        if (props.getProperty("fromScript") != null) {
            //This call comes from main(); run the data collection directly.
            dcStarted = 2;
        } else {
            dcStarted = Integer.parseInt(props.getProperty("dcstarted"));
        }

        // Entity type to property-path lists; the same map drives the traversal spec and supplies
        // the HostSystem property and performance-counter lists below.
        Map vmwareEntityProps = VMMonitorDBUtil.getHostPropsForDiscovery();

        StringBuffer datastore = new StringBuffer();
        StringBuffer nics = new StringBuffer();
        StringBuffer diskUtilization = new StringBuffer();
        StringBuffer vmDetails = new StringBuffer();
        Map<String, String> vmNameUUIDMap = new HashMap<>();
        VimPortType vimService = null;
        // Only value 2 starts a real collection; every other value falls to the final else, which
        // reports the host as not configured.
        if (dcStarted == 2) {

            // Names of the HostSystem objects found; the performance loop issues one query per
            // name in this order.
            List<String> entityNameList = new ArrayList<>();

            Map<String, String> entityNameVsType = new HashMap<>();
            Map<String, List> entityTypeVsProp = new HashMap<>();
            Map<String, List> entityTypeVsPerfProp = new HashMap<>();

            String ds_url = null;
            // These are the list objects held in vmwareEntityProps, so updateMORNameProp later
            // appends to them in place.
            entityTypeVsProp.put("HostSystem", (List) vmwareEntityProps.get("HostSystem_Child"));
            entityTypeVsPerfProp.put("HostSystem", (List) vmwareEntityProps.get("HostSystem_ChildPerf"));

            // Both tables are keyed by dsUUID (without the "__" suffix): the first holds capacity
            // figures for datastores sampled in this run, the second "Yes" or "No" for whether a
            // datastore was sampled; getDatastoreMetric merges them with the performance rows.
            Hashtable dataStoreConfDetails = new Hashtable();
            Hashtable dataStoreNeedToDC = new Hashtable();
            String script_msg = null;
            Map hostSystemRef = new HashMap();

            try {
                // Every login failure below returns at once, so no performance data, events or
                // success threshold follow a failed session.
                vimService = sessionMgr.getVimService(esx_host_address, port, userName, password, sslVersion, false);
            } catch (InvalidLogin ee) {
                ee.printStackTrace();
                availabilty = 1;
                toReturn.append("script_message=" + FormatUtil.getString("am.vm.discovery.errormsg.inavalidusername") + "\n");
                toReturn.append("script_availability=" + availabilty + "\n");
                return toReturn.toString();
            } catch (NoPermission ee) {
                ee.printStackTrace();
                // NoPermission raises attribute 7885 to severity 1 with a permission message,
                // unless it is already at 1, yet reports script_availability=0.
                if (!severityAndMessage[0].equals("1")) {
                    String esxCustomRC = FormatUtil.getString("am.vm.discovery.errormsg.nopermission");
                    applyThresholdObj.applyThreshold(Integer.parseInt(esxRESID), 7885, 1L, System.currentTimeMillis(), esxCustomRC);
                }
                toReturn.append("script_availability=0\n");
                return toReturn.toString();
            } catch (RemoteException ee) {
                ee.printStackTrace();
                AMLog.debug("Remote Exception occurred for VMWARE::" + esx_host_address);
                // An SSL handshake failure is detected by the exception text and reported with
                // availability 0 and the full endpoint URL, so it is not shown as the host being
                // down.
                if (ee.getMessage() != null && ee.getMessage().contains("SSLHandshakeException")) {
                    availabilty = 0;
                    toReturn.append("script_message=Unable to connect Host https://" + esx_host_address + ":" +
                            port + "/sdk due to Error Message:" + ee.getMessage() + "\n");
                    toReturn.append("script_availability=" + availabilty + "\n");
                    AMLog.debug("Error occurred while connecting to https://" + esx_host_address + ":" +
                            port + "/sdk due to Error Message:" + ee.getMessage());
                    return toReturn.toString();
                }
                availabilty = 1;
                String avail_msg = FormatUtil.getString("am.vm.discovery.errormsg.hostissue");
                // Other remote failures mark the host down; when getAvailabilityRCAWithVMCount
                // returns text, the generic message is replaced by the unreachable message
                // followed by that VM count text.
                String vmInfoMsg = VMMonitorDBUtil.getAvailabilityRCAWithVMCount(monitorID, 7500);
                if (!vmInfoMsg.isEmpty()) {
                    avail_msg = FormatUtil.getString("am.esx.availability.down.host.unreachable") +
                            vmInfoMsg;
                }
                toReturn.append("script_message=" + avail_msg + "\n");
                toReturn.append("script_availability=" + availabilty + "\n");
                return toReturn.toString();
            } catch (MalformedURLException ee) {
                ee.printStackTrace();
                availabilty = 1;

                toReturn.append("script_message=" + FormatUtil.getString("am.vm.discovery.errormsg.inavalidport") + "\n");
                toReturn.append("script_availability=" + availabilty + "\n");
                return toReturn.toString();
            } catch (Exception ee) {
                ee.printStackTrace();
                return toReturn.toString();
            }

            // When this is false the root folder and, later, the HostSystem are looked up by
            // resourceName instead of taking every host under the connection.
            boolean isESXAPI = VMWareAPIUtil.isESXAPI(esx_host_address);
            AMLog.debug("VMWareESXDataCollector : isESXAPI==>" + isESXAPI);
            TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(vmwareEntityProps);
            if (isESXAPI) {
                tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address));
            } else {
                tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address, resourceName));

            }
            PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec();
            ManagedObjectReference propCollectorRef = VMWareAPIUtil.getPropCollectorRef(esx_host_address);
            try {
                // Unlike the session step, failures here do not return (except NoPermission): oc
                // stays null, the host and VM block is skipped, and the performance loop then has
                // no host names to query.
                oc = vimService.retrieveProperties(propCollectorRef, new PropertyFilterSpec[]{pfSpec});
            } catch (InvalidLogin ee) {
                ee.printStackTrace();
                availabilty = 1;
                toReturn.append("script_message=" + FormatUtil.getString("am.vm.discovery.errormsg.inavalidusername") + "\n");

            } catch (NoPermission ee) {
                ee.printStackTrace();
                if (!severityAndMessage[0].equals("1")) {
                    String esxCustomRC = FormatUtil.getString("am.vm.discovery.errormsg.nopermission");
                    applyThresholdObj.applyThreshold(Integer.parseInt(esxRESID), 7885, 1L, System.currentTimeMillis(), esxCustomRC);
                }
                toReturn.append("script_availability=0\n");
                return toReturn.toString();
            } catch (RemoteException ee) {
                ee.printStackTrace();
                availabilty = 1;
                toReturn.append("script_message=" + FormatUtil.getString("am.vm.discovery.errormsg.hostissue") + "\n");

            } catch (Exception ee) {
                AMLog.debug("Exception ==========> " + ee.toString());
                ee.printStackTrace();
                availabilty = 1;
            }

            try {
                DiscoveryFilters discfilter = null;

                // The VM name filter is validated once per run; an invalid pattern returns
                // availability 0 with the filter's error text before any VM or datastore work.
                if (discoveryRegPattern.length() > 0) {
                    List<String> discoveryArguments = new ArrayList<>();
                    discoveryArguments.add("VIRTUALMACHINE_NAME");
                    discfilter = new DiscoveryFilters(discoveryRegPattern, discoveryArguments);
                    Properties filterProps = discfilter.isValidRegexPattern();
                    String status = filterProps.getProperty("Status");
                    if ("failed".equalsIgnoreCase(status)) {
                        toReturn.append("script_message=" + FormatUtil.getString(filterProps.getProperty("ErrorMessage")) + "\n");
                        toReturn.append("script_availability=0\n");
                        return toReturn.toString();
                    }
                }

                if (oc != null) {
                    StringBuilder vmList = new StringBuilder();
                    if (monitorVMStatus == 2) {
                        vmList.append("Resource Name|Display Name|Monitor VMS\n");
                    } else if (monitorVMStatus == 1) {
                        vmList.append("Resource Name|Display Name|Monitor VMS|Availability|RCA Message\n");
                    }
                    vmDetails.append("<--table " + "VM Utilization Details starts-->\n");
                    vmDetails.append("VM Name\t|CPU Utilization\t|Memory Utilization\t|Disk Usage\t|Network Usage\n");
                    // Each ObjectContent's properties are flattened into objectProps with the
                    // lowercased type as prefix, e.g. property "runtime.powerState" of a
                    // HostSystem becomes "hostsystem.runtime.powerState".
                    int size = oc.length;
                    for (int i = 0; i < size; i++) {
                        Object[] propSet = oc[i].getPropSet();
                        int len = propSet.length;
                        String objectType = oc[i].getObj().getType();

                        Map objectProps = new HashMap();
                        String entityName = objectType.toLowerCase() + ".";
                        for (int j = 0; j < len; j++) {
                            String propName = oc[i].propSet[j].name;
                            Object val = oc[i].propSet[j].val;

                            propName = entityName + propName;
                            objectProps.put(propName, val);
                        }

                        // Only HostSystem objects are processed. Each property read with toString
                        // must be present; a missing one throws, and the catch around the whole
                        // loop then ends processing of every remaining object.
                        if ("HostSystem".equals(objectType)) {
                            hostDetails.append("HostName=" + objectProps.get("hostsystem.name").toString() + "\n");
                            hostDetails.append("Power=" + objectProps.get("hostsystem.runtime.powerState").toString() + "\n");
                            hostDetails.append("ConnectionState=" + objectProps.get("hostsystem.runtime.connectionState").toString() + "\n");
                            hostDetails.append("VendorName=" + objectProps.get("hostsystem.summary.config.product.vendor").toString() + "\n");
                            hostDetails.append("Version=" + objectProps.get("hostsystem.summary.config.product.version").toString() + "\n");
                            hostDetails.append("HardwareVendorName=" + objectProps.get("hostsystem.summary.hardware.vendor").toString() + "\n");
                            hostDetails.append("HardwareModel=" + objectProps.get("hostsystem.summary.hardware.model").toString() + "\n");
                            hostDetails.append("CPUModel=" + objectProps.get("hostsystem.summary.hardware.cpuModel").toString() + "\n");
                            hostDetails.append("CPUCapa=" + objectProps.get("hostsystem.summary.hardware.cpuMhz").toString() + "\n");
                            hostDetails.append("CPUCores=" + objectProps.get("hostsystem.summary.hardware.numCpuCores").toString() + "\n");
                            // The thread count may be absent, in which case "0" is reported.
                            hostDetails.append("CPUThreads=" + objectProps.getOrDefault("hostsystem.summary.hardware.numCpuThreads","0").toString() + "\n");
                            hostDetails.append("INMAINTENANCEMODE=" + objectProps.get("hostsystem.runtime.inMaintenanceMode").toString() + "\n");

                            String uuid = objectProps.get("hostsystem.summary.hardware.uuid").toString();
                            StartUtil.printStr("VMWareESXDataCollector : UUID of esx:" + objectProps.get("hostsystem.name").toString() + " is =" + uuid);
                            if (uuid != null) {
                                hostDetails.append("UUID=" + uuid + "\n");
                            }
                            // Any connection state other than "connected" marks the host down.
                            // With a non-empty VM count text the message becomes the disconnected
                            // or not-responding text plus the count; for any other state it is the
                            // count text alone, since stateMessage stays empty.
                            if (objectProps.get("hostsystem.runtime.connectionState") != null) {
                                String state = objectProps.get("hostsystem.runtime.connectionState").toString();
                                if (!"connected".equalsIgnoreCase(state)) {
                                    availabilty = 1;
                                    script_msg = FormatUtil.getString("am.esx.availability.msg", new String[]{state});
                                    String vmInfoMsg = VMMonitorDBUtil.getAvailabilityRCAWithVMCount(monitorID, 7500);
                                    if (!vmInfoMsg.isEmpty()) {
                                        String stateMessage="";
                                       if("disconnected".equalsIgnoreCase(state)){
                                            stateMessage = FormatUtil.getString("am.esx.availability.down.host.disconnected");
                                        }else if("notresponding".equalsIgnoreCase(state)){
                                            stateMessage = FormatUtil.getString("am.esx.availability.down.host.notResponding");
                                        }
                                           script_msg = stateMessage+
                                                    vmInfoMsg;
                                    }

                                }
                            }
                            // The host name recorded here is what the performance loop later uses
                            // to find its object reference and merged properties.
                            entityNameList.add(objectProps.get("hostsystem.name").toString());
                            entityNameVsType.put(objectProps.get("hostsystem.name").toString(), objectType);
                            if (collectHardwareData) {
                                // Sensor and storage-status tables each have their own try, so a
                                // failure in one still lets the other be appended.
                                try {
                                    if (objectProps.get("hostsystem.runtime.healthSystemRuntime.systemHealthInfo.numericSensorInfo") != null) {
                                        sensorData.append(getSensorTabularDatas(objectProps.get("hostsystem.runtime.healthSystemRuntime.systemHealthInfo.numericSensorInfo"), !collectUnconfiguredHardware));
                                    }
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                                try {
                                    if (objectProps.get("hostsystem.runtime.healthSystemRuntime.hardwareStatusInfo.storageStatusInfo") != null) {
                                        sensorData.append(getStorageSensorTabularDatas(objectProps.get("hostsystem.runtime.healthSystemRuntime.hardwareStatusInfo.storageStatusInfo"), !collectUnconfiguredHardware));
                                    }
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                            try {
                                // VM processing runs only when the host reports a vm property;
                                // otherwise uuidMigrationHandler stays null.
                                if (objectProps.get("hostsystem.vm") != null) {
                                    ArrayOfManagedObjectReference vmRefArray = (ArrayOfManagedObjectReference) objectProps.get("hostsystem.vm");
                                    ManagedObjectReference vmMORArray[] = vmRefArray.getManagedObjectReference();

                                    ServerConnection sc = sessionMgr.getServerConnection(esx_host_address);
                                    ManagedEntity vmMOS[] = MorUtil.createManagedEntities(sc, vmMORArray);
                                    // NumofVMs counts every VM on the host, including those later
                                    // excluded by the name filter.
                                    numOfVM = vmMOS.length;

                                    //Handle UUID migration for the respective VM resources
                                    uuidMigrationHandler = new VMUUIDMigrationHandler(Integer.valueOf(esxRESID), vmMOS, isMigrationCompletedForAllVMs);
                                    uuidMigrationHandler.performUUIDMigration();

                                    int countOfRunningVMs = 0;
                                    // Each VM has its own try, so one failing VM is skipped while
                                    // the others are still listed and counted.
                                    for (ManagedEntity eachVMEntity : vmMOS) {
                                        VirtualMachine eachVM = (VirtualMachine) eachVMEntity;
                                        try {
                                            VirtualMachinePowerState vmPowerState = eachVM.getSummary().getRuntime().getPowerState();
                                            if (vmPowerState == VirtualMachinePowerState.poweredOn) {
                                                // Running VMs are counted before the filter check,
                                                // so filtered-out VMs still add to the cached
                                                // running count.
                                                countOfRunningVMs++;
                                            }
                                            String vmName = eachVM.getName();

                                            String vmChildResourceName = eachVM.getName();
                                            String vmUuid = eachVM.getConfig().getUuid();
                                            String vmInstanceUuid = eachVM.getConfig().getInstanceUuid();
                                            // When both UUIDs exist the resource name comes from
                                            // getVMResourceName and the VM is recorded in
                                            // vmNameUUIDMap, which handleVMotion treats as the set
                                            // of VMs now on this host; VMs lacking either UUID use
                                            // their display name and are left out of that set.
                                            if (eachVM.getConfig().getUuid() != null && eachVM.getConfig().getInstanceUuid() != null) {
                                                vmChildResourceName = VMWareAPIUtil.getVMResourceName(vmUuid, vmInstanceUuid);
                                                vmNameUUIDMap.put(vmChildResourceName, eachVM.getName());
                                            }

                                            // The filter applies only when VMs are monitored and a
                                            // pattern was given; discfilter is non-null here
                                            // because it was created whenever the pattern is
                                            // non-empty.
                                            if (monitorVMStatus != 0 && discoveryRegPattern.length() > 0) {
                                                HashMap<String, String> attributeValues = new HashMap<>();
                                                attributeValues.put("VIRTUALMACHINE_NAME", vmName);
                                                if (!discfilter.doesDiscoveryPatternMatches("VIRTUALMACHINE", attributeValues)) {
                                                    continue;
                                                }
                                            }
                                            if (monitorVMStatus == 2) {
                                                vmList.append(vmChildResourceName + "|" + eachVM.getName() + "|true\n");
                                            } else if (monitorVMStatus == 1) {
                                                int vmavailabilty = 0;
                                                String vmRCAMessage = "";
                                                // A known power state other than poweredOn gives VM
                                                // availability 1; a null state gives 0 with an empty
                                                // RCA message.
                                                if (vmPowerState != null && vmPowerState != VirtualMachinePowerState.poweredOn) {
                                                    vmavailabilty = 1;
                                                }
                                                if (vmPowerState != null) {
                                                    vmRCAMessage = FormatUtil.getString("am.vm.availability.msg", new String[]{vmPowerState.toString()});
                                                }
                                                vmList.append(vmChildResourceName + "|" + vmName + "|false|" + vmavailabilty + "|" + vmRCAMessage + "\n");
                                            }
                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                        }
                                    }
									// Cached after the loop, so a failure while listing VMs skips
									// this update.
									VMMonitorDBUtil.cacheRunningVMCount(Integer.parseInt(esxRESID), countOfRunningVMs);
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }

                            try {
                                if (objectProps.get("hostsystem.datastore") != null) {
                                    ArrayOfManagedObjectReference dsRefArray = (ArrayOfManagedObjectReference) objectProps.get("hostsystem.datastore");
                                    ManagedObjectReference dsMORArray[] = dsRefArray.getManagedObjectReference();

                                    ServerConnection sc = sessionMgr.getServerConnection(esx_host_address);

                                    ManagedEntity dsMOS[] = MorUtil.createManagedEntities(sc, dsMORArray);
                                    HashMap<String, Long> dsListFromDB = new HashMap<>();
                                    PreparedStatement dsPs = null;
                                    ResultSet dsPsSet = null;
                                    String dsUUID = null;
                                    long dsResid = 0;
                                    Vector<String> dsToDelete = new Vector<>();
                                    try {
                                        // Loads the datastore rows already mapped under this ESX
                                        // resource as name to id; entries are removed as live
                                        // datastores match them, so whatever remains afterwards is
                                        // a datastore this host no longer reports.
                                        dsPs = AMConnectionPool.getPreparedStatement("SELECT AM.RESOURCENAME, AM.RESOURCEID FROM AM_ManagedObject AM INNER JOIN AM_PARENTCHILDMAPPER PCM ON AM.RESOURCEID=PCM.CHILDID AND AM.TYPE='VMWare ESX/ESXi_DataStore Details_ROW' AND PCM.PARENTID=?");
                                        dsPs.setLong(1, Long.parseLong(esxRESID));
                                        dsPsSet = AMConnectionPool.executeQuery(dsPs);
                                        while (dsPsSet.next()) {
                                            dsListFromDB.put(dsPsSet.getString("RESOURCENAME"), dsPsSet.getLong("RESOURCEID"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        AMConnectionPool.closeResultSetandPrepStmt(dsPsSet, dsPs);
                                    }
                                    for (ManagedEntity eachDSEntity : dsMOS) {
                                        Datastore eachDS = (Datastore) eachDSEntity;
                                        //Datastore key migration begins
                                        ds_url = eachDS.getInfo().getUrl();
                                        // Takes the last path segment of the datastore URL; a URL
                                        // ending in "/" yields an empty string here, which the
                                        // length check below sends to the fallback.
                                        dsUUID = ds_url.substring(ds_url.lastIndexOf("/") + 1, ds_url.length());
                                        String dsUrl = eachDS.getInfo().getUrl();
                                        String dsMoidString = eachDS.getSummary().getDatastore().get_value();
                                        //Outside the ESX API, take the UUID from the "uuid:" part of the URL
                                        if(!isESXAPI && dsUrl.contains("uuid:")){
                                            dsUUID = dsUrl.substring(dsUrl.lastIndexOf("uuid:")+5,dsUrl.length()-1);
                                        }
                                        // A key of length 0 or 1 is replaced by the last segment
                                        // of the first host mount path, e.g. "/vol/nfs1" gives
                                        // "nfs1", or by the datastore name when there are no
                                        // mounts.
                                        if (dsUUID.length() <= 1) {//No Need to check "-1"
                                            //for NAS server dsUUID is -1. So taking Remote Path as unique name for such datastore
                                            DatastoreHostMount[] dsHM = eachDS.getHost();
                                            if (dsHM.length > 0) {
                                                String nasPath = dsHM[0].getMountInfo().getPath();
                                                dsUUID = nasPath.substring(nasPath.lastIndexOf("/") + 1, nasPath.length());
                                            } else {
                                                dsUUID = eachDS.getSummary().getName();
                                            }
                                        }
                                        //datastore migration begins
                                        String finaldsUUID = dsUUID + "__" + dsMoidString;
                                        String dsResName = null;
                                        dsResid=0;
                                        // When the new key "abcd__datastore-12" is not in the
                                        // database, an existing row is migrated: first one whose
                                        // name contains "abcd__" (the same datastore stored with
                                        // another object id), otherwise one named with the full
                                        // datastore URL. When several names match, HashMap
                                        // iteration order decides which one is taken.
                                        if (!dsListFromDB.containsKey(finaldsUUID)) {
                                            String uuidDS = dsUUID + "__";
                                            if (dsListFromDB.keySet().stream().filter(key -> key.contains("" + uuidDS)).findFirst().orElse(null) != null) {
                                                dsResid = dsListFromDB.entrySet().stream().filter(entry -> entry.getKey().contains(uuidDS)).map(Map.Entry::getValue).findFirst().get();
                                                dsResName = dsListFromDB.entrySet().stream().filter(entry -> entry.getKey().contains(uuidDS)).map(Map.Entry::getKey).findFirst().get();
                                                AMLog.debug("Migrating datastore unique id for resourceid -- " + dsResid + " and existing resourcename --" + dsResName + " to new resourcename -- " + finaldsUUID);
                                            }else if(dsListFromDB.containsKey(dsUrl)){
                                                dsResid = dsListFromDB.get(dsUrl);
                                                long resourceidDS = dsResid;
                                                dsResName = dsListFromDB.entrySet().stream().filter(entry -> entry.getValue()==resourceidDS).map(Map.Entry::getKey).findFirst().get();
                                                AMLog.debug("Migrating datastore unique key from url path to UUID__MOID for resourceid - " + dsResid + " and existing resourcename -- " + ds_url + " to new datastore unique - " + finaldsUUID);
                                            }
                                        }
                                        // dsResid is reset to 0 for each datastore, so it is
                                        // non-zero only when a row to migrate was found above.
                                        if (dsResid != 0) {//if dsResid is not 0, migrate the datastore to UUID__MOID
                                            // To update datastore unique key in AM_DATASTORE_RESOURCE_MAPPING for individual devices
                                            try {
                                                // Rewrites every mapping row that still uses the old
                                                // name as its datastore key.
                                                dsPs = AMConnectionPool.getPreparedStatement("UPDATE AM_DATASTORE_RESOURCE_MAPPING SET DS_UUID=? WHERE DS_UUID = ?");
                                                dsPs.setString(1, finaldsUUID);
                                                dsPs.setString(2, dsResName);
                                                AMConnectionPool.executeUpdateStmt(dsPs);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                AMLog.debug("Exception when updating datastore uuid in AM_DATASTORE_RESOURCE_MAPPING for  == "+finaldsUUID);
                                            } finally {
                                                AMConnectionPool.closePreparedStatement(dsPs);
                                            }

                                            //Update resourcename in AM_ManagedObject table
                                            try {
                                                // The literal SQL string is only handed to
                                                // addUpdateQueryToFile, with single quotes doubled;
                                                // the database itself is updated through the
                                                // prepared statement below.
                                                String updateQuery = "UPDATE AM_ManagedObject SET RESOURCENAME='" + finaldsUUID.replace("'", "''") + "' WHERE RESOURCEID=" + dsResid;
                                                dsPs = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET RESOURCENAME=? WHERE RESOURCEID=?");
                                                dsPs.setString(1, finaldsUUID);
                                                dsPs.setLong(2, dsResid);
                                                AMConnectionPool.executeUpdateStmt(dsPs);
                                                EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                AMLog.debug("Exception when updating datastore resourcename in AM_ManagedObject for resourceid == "+dsResid);
                                            } finally {
                                                AMConnectionPool.closePreparedStatement(dsPs);
                                            }
                                            // Removing the old name keeps the migrated row from
                                            // being treated as stale after the loop.
                                            dsListFromDB.remove(dsResName);
                                            AMLog.debug("Datastore migration completed from resourcename -- "+dsResName+" to datastore unique key as -- "+finaldsUUID+" for datastore resourceid -- "+dsResid);
                                        }
                                        //datastore migration end
                                        long lastDC_time = VMMonitorDBUtil.getLatestDCtimeforDS(finaldsUUID);
                                        dsListFromDB.remove(finaldsUUID);

                                        // 300000 ms is 5 minutes: a datastore is sampled at most
                                        // once per 5 minutes; otherwise it is flagged "No" and
                                        // only its mapping is checked.
                                        if (System.currentTimeMillis() > (lastDC_time + 300000)) {
                                            // Bytes are converted to GiB rounded to two decimals,
                                            // e.g. capacity 107374182400 and free 32212254720 give
                                            // 100.0 and 30.0, so usage is 70.0, utilization 70.0
                                            // and free percentage 30.0. A zero capacity gives NaN,
                                            // which Math.round turns into 0, so both percentages
                                            // read 0.0.
                                            float capacity = Math.round((Long.valueOf(eachDS.getSummary().getCapacity()).doubleValue() / 1073741824.0) * 100.0) / 100F;
                                            float free = Math.round((Long.valueOf(eachDS.getSummary().getFreeSpace()).doubleValue() / 1073741824.0) * 100.0) / 100F;

                                            float usage = capacity - free;
                                            usage = Math.round(usage * 100.0F) / 100F;
                                            float utilization = Math.round((usage / capacity) * 10000.0F) / 100F;
                                            float freepercentage = Math.round((free / capacity) * 10000.0F) / 100F;
                                            Hashtable dsDataHash = new Hashtable();
                                            dsDataHash.put("name", eachDS.getSummary().getName());
                                            dsDataHash.put("capacity", capacity);
                                            dsDataHash.put("usage", usage);
                                            dsDataHash.put("free", free);
                                            dsDataHash.put("utilization", utilization);
                                            dsDataHash.put("freepercentage", freepercentage);
                                            dsDataHash.put("type", eachDS.getSummary().getType());
                                            dsDataHash.put("dsuuid", finaldsUUID);
                                            dataStoreConfDetails.put(dsUUID, dsDataHash);
                                            dataStoreNeedToDC.put(dsUUID, "Yes");
                                            // The sample time is stored right away, so other
                                            // collectors skip this datastore for the next 5
                                            // minutes even if this run fails later.
                                            VMMonitorDBUtil.updateDCtimeforDS(System.currentTimeMillis(), finaldsUUID);
                                        } else {
                                            dataStoreNeedToDC.put(dsUUID, "No");
                                            //For each no dc case need to update mapping.
                                            dsResid = Long.parseLong(DBUtil.getResourceIdForResourceNameAndType(finaldsUUID, "VMWare ESX/ESXi_DataStore Details_ROW"));
                                            if (!DBUtil.isParentChildMapped(Long.valueOf(Long.parseLong(esxRESID)), Long.valueOf(dsResid))) {
                                                DBUtil.insertParentChildMapper(Integer.parseInt(esxRESID), (int) dsResid);
                                                if (DBUtil.getGlobalConfigValueasBoolean("am.vmware.esx.datastore.rca.mapping")) {
                                                    VMMonitorDBUtil.insertDatastoreToEsxRCAMapping(Long.parseLong(esxRESID), dsResid);
                                                }
                                            }
                                        }
                                    }
                                    // Leftover rows are deleted only when no other ESX resource is
                                    // their parent; otherwise only this host's parent-child link
                                    // is removed.
                                    if (dsListFromDB.size() > 0) {
                                        for (Map.Entry<String, Long> eachRemainDs : dsListFromDB.entrySet()) {
                                            dsResid = eachRemainDs.getValue();
                                            if (checkDatastoreDeletable(dsResid, esxRESID)) {
                                                dsToDelete.add(String.valueOf(dsResid));
                                            } else {
												DBUtil.deletePCMapperEntry(Long.valueOf(esxRESID), dsResid);
                                            }
                                        }
                                    }
                                    if (dsToDelete.size() > 0){
                                            DataCollectionControllerUtil.deleteMO(esxRESID, dsToDelete, true);
                                    }
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }

                    hostDetails.append("NumofVMs=" + numOfVM + "\n");
                    // The VM child section is added only after a successful UUID migration, so the
                    // framework sees no VM list in other runs.
                    if (uuidMigrationHandler.isMigrationCompletedSuccessfully()) {
                        toReturn.append("<--childresource " + "VirtualMachine starts-->\n")
                                .append(vmList.toString())
                                .append("<--childresource " + "VirtualMachine ends-->\n");
                    }

                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            ManagedObjectReference propCollector = VMWareAPIUtil.getPropCollectorRef(esx_host_address);
            ManagedObjectReference perfManager = VMWareAPIUtil.getPerfMgr(esx_host_address);
            // The counter map is keyed both by full counter name and by numeric id string; it is
            // null if the counter fetch failed.
            Map counterInfoMap = getPerfCounters(vimService, propCollector, perfManager);

            // Adds "name" to the HostSystem property list in place before it is used to look
            // objects up by name.
            updateMORNameProp(entityTypeVsProp);

            Map<String, Map> entityMap = null;
            ManagedEntity mEntity = null;
            // On the ESX API each host name maps to a property map holding its reference under
            // "mor"; otherwise one HostSystem is found by resourceName and serves every query
            // below.
            if (isESXAPI) {
                entityMap = VMWareAPIUtil.getMORByName(esx_host_address, entityNameList, entityTypeVsProp);
            } else {
                mEntity = VMWareAPIUtil.getMORByName(esx_host_address, resourceName, "HostSystem");
            }
            // "N.D" stays in the report when the host or its NTP state cannot be read.
            String ntpConfig = "N.D";
            String ntpStatus = "N.D";
            try {
                HostSystem esxHostSystemObj = VMWareAPIUtil.getHostSystemRef(esx_host_address, resourceName);
                ntpConfig = VMWareAPIUtil.isNtpEnabled(esxHostSystemObj) ? "Enabled" : "Disabled";
                ntpStatus = VMWareAPIUtil.isNtpRunning(esxHostSystemObj) ? "Running" : "Not Running";
            } catch (RuntimeFault faultExe) {
                AMLog.debug("VMWareESXDataCollector : Fault Exception while collection NTP config data : Message:" + faultExe.getMessage());
                AMLog.debug("VMWareESXDataCollector : Fault Message : Message:" + faultExe.getFaultCause().getLocalizedMessage());
                faultExe.printStackTrace();
            } catch (Exception e) {
                AMLog.debug("VMWareESXDataCollector : Exception while collection NTP config data : Message:" + e.getMessage());
                e.printStackTrace();
            }
            hostDetails.append("ntpConfig=").append(ntpConfig).append("\n");
            hostDetails.append("ntpStatus=").append(ntpStatus).append("\n");
            Map perfRetData = new Hashtable();
            PerfEntityMetricBase[] retVal = null;
            try {
                //Take the current server time
                Calendar serverCurrenttime = vimService.currentTime(VMWareSessionHandler.SERVICE_INSTANCE_MOR);

                int noOfEntities = entityNameList.size();
                List perfQuerySpecList = new ArrayList();
                Map tempListMap = new HashMap();
                for (int k = 0; k < noOfEntities; k++) {
                    try {
                        String entityName = entityNameList.get(k);
                        String entityType = "HostSystem";
                        List perfPropList = entityTypeVsPerfProp.get(entityType);
                        // The spec list is rebuilt per host, so each queryPerf call carries
                        // exactly one host's counters.
                        perfQuerySpecList = new ArrayList();
                        if (perfPropList != null) {
                            String[] entityPropPathArr = (String[]) perfPropList.toArray(new String[perfPropList.size()]);
                            ManagedObjectReference entityRef = null;

                            if (isESXAPI) {
                                // remove takes the reference out of the property map, so the later
                                // putAll copies only property values into the performance data.
                                entityRef = (ManagedObjectReference) entityMap.get(entityName).remove("mor");
                            } else {
                                entityRef = mEntity.getMOR();
                            }
                            // Interval 300 asks getPerfQuerySpec for a 5-minute window.
                            perfQuerySpecList.add(getPerfQuerySpec(entityRef, entityPropPathArr, serverCurrenttime, counterInfoMap, 300));
                        }

                        PerfQuerySpec perfQuerySpecArr[] = (PerfQuerySpec[]) perfQuerySpecList.toArray(new PerfQuerySpec[1]);
                        retVal = vimService.queryPerf(perfManager, perfQuerySpecArr);
                        long collectiontime = System.currentTimeMillis();
                        int resultSize = 0;
                        if (retVal != null) {
                            resultSize = retVal.length;
                        }
                        for (int i = 0; i < resultSize; i++) {
                            String morName = entityName;
                            String objectType = retVal[i].getEntity().getType(); //HostSystem
                            String objTypeLowerCase = objectType.toLowerCase() + ".";
                            PerfEntityMetricBase perfEntity = retVal[i];
                            PerfMetricSeries vals[] = ((PerfEntityMetric) perfEntity).value;
                            PerfSampleInfo infos[] = ((PerfEntityMetric) perfEntity).sampleInfo;
                            // An entity with no samples is skipped and leaves no entry in
                            // perfRetData, so its host tables are not written.
                            if (infos == null || infos.length == 0) {
                                StartUtil.printStr("Error [vmmonitor]: no samples found. val -> " + vals);
                                continue;
                            }
                            Map entityPerfPropMap = new HashMap(19);
                            int metricSize = vals.length;
                            for (int vi = 0; vi < metricSize; vi++) {
                                // Counter ids are looked up as strings, matching the second key
                                // getPerfCounters stores for each counter.
                                String counterId = "" + vals[vi].getId().getCounterId();
                                VICounterInfo cinfo = (VICounterInfo) counterInfoMap.get(counterId);
                                String counterName = cinfo.name;
                                String instanceLabel = counterName + ".instances";
                                String instanceName = vals[vi].id.instance;
                                long val = -1;
                                // Only integer series are aggregated; any other series type keeps
                                // val at -1.
                                if (vals[vi] instanceof PerfMetricIntSeries) {
                                    PerfMetricIntSeries metricInt = (PerfMetricIntSeries) vals[vi];
                                    long longs[] = metricInt.value;
                                    String metricRollupType = cinfo.rollupType;
                                    int valSize = longs.length;
                                    long devideWith = 0L;
                                    devideWith = 1;
                                    //For cpu and memory usage
                                    if ("cpu.usage.average".equals(counterName) ||
                                            "mem.usage.average".equals(counterName) ||
                                            "cpu.usage.none".equals(counterName)) {
                                        devideWith = 100L;
                                    } else if (counterName.startsWith("mem.") && !"mem.reservedCapacity.average".equals(counterName)) {
                                        devideWith = 1024L;
                                    }

                                    // The counter's rollup picks how the samples collapse into one
                                    // value; any other rollup, such as "latest" or "none", takes
                                    // the last sample, e.g. [10, 20, 30] gives 30, and an empty
                                    // series leaves -1 before scaling.
                                    if (metricRollupType.equals("average")) {
                                        val = MathUtil.average(longs);
                                    } else if (metricRollupType.equals("summation")) {
                                        val = MathUtil.sum(longs);
                                    } else if (metricRollupType.equals("maximum")) {
                                        val = MathUtil.max(longs);
                                    } else if (metricRollupType.equals("minimum")) {
                                        val = MathUtil.min(longs);
                                    } else if (valSize > 0)
                                    {
                                        val = longs[valSize - 1];
                                    }
                                    val = val / devideWith;
                                }

                                // The aggregate (empty-instance) value of cpu.usage.none is stored
                                // as the scalar CPUUtil. Every other series is appended to two
                                // parallel lists, counterName and counterName + ".instances", so
                                // index i of the values matches index i of the instance names,
                                // e.g. ["0", ""] with [12, 30].
                                if ("cpu.usage.none".equals(counterName) && instanceName != null && instanceName.length() == 0) {
                                    entityPerfPropMap.put("CPUUtil", new Long(val));
                                } else {
                                    List counterInstanceList = (List) entityPerfPropMap.get(instanceLabel);
                                    if (counterInstanceList == null) {
                                        counterInstanceList = new ArrayList();
                                        entityPerfPropMap.put(instanceLabel, counterInstanceList);
                                    }
                                    counterInstanceList.add(instanceName);

                                    List counterValList = (List) entityPerfPropMap.get(counterName);
                                    if (counterValList == null) {
                                        counterValList = new ArrayList();
                                        entityPerfPropMap.put(counterName, counterValList);
                                    }
                                    counterValList.add(new Long(val));
                                }
                            }
                            // On the ESX API the host's retrieved property values are merged into
                            // the same map as its counters.
                            if (isESXAPI) {
                                Map objectProps = entityMap.get(morName);
                                if (objectProps != null) {
                                    entityPerfPropMap.putAll(objectProps);
                                }
                            }
                            entityPerfPropMap.put(objTypeLowerCase + "collectiontime", new Timestamp(collectiontime));
                            entityPerfPropMap.put(objTypeLowerCase + "servertime", new Timestamp(serverCurrenttime.getTimeInMillis()));
                            tempListMap = new HashMap();

                            // Results are keyed by the host name requested, so the host tables
                            // below read them back by that name.
                            perfRetData.put(morName, entityPerfPropMap);
                        }
                        HashMap dataHash = (HashMap) perfRetData.get(entityName);
                        if (perfRetData.get(entityName) != null) {

                            if ("HostSystem".equals(entityType)) {
                                // Each memory and replication figure takes the first value in its
                                // list; a counter missing from the results throws, and the
                                // per-host catch then skips all remaining tables for that host.
                                hostDetails.append("MemUtil=" + ((List) dataHash.get("mem.usage.average")).get(0).toString() + "\n");
                                hostDetails.append("MemConsumed=" + ((List) dataHash.get("mem.consumed.average")).get(0).toString() + "\n");
                                hostDetails.append("MemActive=" + ((List) dataHash.get("mem.active.average")).get(0).toString() + "\n");
                                hostDetails.append("MemOvrHead=" + ((List) dataHash.get("mem.overhead.average")).get(0).toString() + "\n");
                                hostDetails.append("MemReserved=" + ((List) dataHash.get("mem.reservedCapacity.average")).get(0).toString() + "\n");
                                hostDetails.append("MemShared=" + ((List) dataHash.get("mem.shared.average")).get(0).toString() + "\n");
                                hostDetails.append("MemGranted=" + ((List) dataHash.get("mem.granted.average")).get(0).toString() + "\n");
                                hostDetails.append("MemSwapped=" + ((List) dataHash.get("mem.swapused.average")).get(0).toString() + "\n");
                                hostDetails.append("MemHeap=" + ((List) dataHash.get("mem.heap.average")).get(0).toString() + "\n");
                                hostDetails.append("MemVMKernel=" + ((List) dataHash.get("mem.sysUsage.average")).get(0).toString() + "\n");
                                hostDetails.append("MemBaloon=" + ((List) dataHash.get("mem.vmmemctl.average")).get(0).toString() + "\n");
                                hostDetails.append("HBRNetRxAvg=" + ((List) dataHash.get("hbr.hbrNetRx.average")).get(0).toString() + "\n");
                                hostDetails.append("HBRNetTxAvg=" + ((List) dataHash.get("hbr.hbrNetTx.average")).get(0).toString() + "\n");
                                hostDetails.append("HBRNumVMs=" + ((List) dataHash.get("hbr.hbrNumVms.average")).get(0).toString() + "\n");
                                // The average includes the aggregate "" instance along with
                                // per-core values, e.g. cores 10 and 30 with aggregate 20 give (10
                                // + 30 + 20) / 3 = 20.
                                hostDetails.append("CPUUtil=" + getAverageOfInstances((List) dataHash.get("cpu.usage.average")) + "\n");
                                // hostCPUUtil is the aggregate cpu.usage.none value stored as
                                // CPUUtil above.
                                hostDetails.append("hostCPUUtil=" + dataHash.get("CPUUtil").toString() + "\n");
                                hostDetails.append("CPUUtilMHz=" + getAverageOfInstances((List) dataHash.get("cpu.usagemhz.average")) + "\n");
                                hostDetails.append("DiskUsage=" + getAverageOfInstances((List) dataHash.get("disk.usage.average")) + "\n");
                                hostDetails.append("NetUsage=" + getAverageOfInstances((List) dataHash.get("net.usage.average")) + "\n");
                                hostDetails.append("CPUIdle=" + getAverageOfInstances((List) dataHash.get("cpu.idle.summation")) + "\n");
                                // Instance lists and value lists are added in the same order, so
                                // getMetricWithInstanceName pairs each column's names with its
                                // values by position; the "CPU" prefix turns core "0" into "CPU0".
                                List cpuInstanceMetricList = new ArrayList();
                                List cpumetricList = new ArrayList();
                                cpuInstanceMetricList.add((List) dataHash.get("cpu.usage.average.instances"));
                                cpuInstanceMetricList.add((List) dataHash.get("cpu.idle.summation.instances"));
                                cpumetricList.add((List) dataHash.get("cpu.usage.average"));
                                cpumetricList.add((List) dataHash.get("cpu.idle.summation"));
                                hostDetails.append("<--table " + "CPU Utilization of Cores starts-->\n");
                                hostDetails.append("Core Name\t|CPU Utilization\t|CPU Idle Time\n");
                                hostDetails.append(getMetricWithInstanceName(cpuInstanceMetricList, cpumetricList, "CPU"));
                                hostDetails.append("<--table " + "CPU Utilization of Cores ends-->\n");

                                try {
                                    storageAdapter.append("<--table " + "StorageAdapters starts-->\n");
                                    storageAdapter.append("AdapterName\t|AdapterStatus\t|AdapterModel\t|AdapterType\t|AdapterDriver\t|TargetCount\t|LunCount\t|PathCount\n");
                                    // Adapter rows come from a separate walk through the cached
                                    // server connection; a failure leaves only the header and
                                    // start marker already appended.
                                    storageAdapter.append(printStorageDeviceInfo(esx_host_address, resourceName));
                                    storageAdapter.append("<--table " + "StorageAdapters ends-->\n");
                                } catch (Exception e) {
                                    AMLog.debug("VMWareESXDataCollector ==> Call Main : Exception occurred while collecting Storage Adapter Details for Hostname ==>" + resourceName + " With resourceID ==>" + esxRESID + "  :Error message ==>" + e.getMessage());
                                    e.printStackTrace();
                                }

                                List instanceMetricList = new ArrayList();
                                List metricList = new ArrayList();
                                instanceMetricList.add((List) dataHash.get("net.received.average.instances"));
                                instanceMetricList.add((List) dataHash.get("net.transmitted.average.instances"));
                                instanceMetricList.add((List) dataHash.get("net.packetsRx.summation.instances"));
                                instanceMetricList.add((List) dataHash.get("net.packetsTx.summation.instances"));
                                metricList.add((List) dataHash.get("net.received.average"));
                                metricList.add((List) dataHash.get("net.transmitted.average"));
                                metricList.add((List) dataHash.get("net.packetsRx.summation"));
                                metricList.add((List) dataHash.get("net.packetsTx.summation"));

                                nics.append("<--table " + "Network Utilization starts-->\n");
                                nics.append("Name\t|Data Receive Rate\t|Data Transmit Rate\t|Packets Received\t|Packets Transmitted\n");
                                // Network rows carry no prefix; the aggregate instance with an
                                // empty name is dropped by getMetricWithInstanceName.
                                nics.append(getMetricWithInstanceName(instanceMetricList, metricList, null));
                                nics.append("<--table Network Utilization ends-->\n");

                                //Disk Utilization
                                List diskinstanceMetricList = new ArrayList();
                                List diskmetricList = new ArrayList();
                                diskinstanceMetricList.add((List) dataHash.get("disk.read.average.instances"));
                                diskinstanceMetricList.add((List) dataHash.get("disk.write.average.instances"));
                                diskinstanceMetricList.add((List) dataHash.get("disk.numberRead.summation.instances"));
                                diskinstanceMetricList.add((List) dataHash.get("disk.numberWrite.summation.instances"));
                                diskinstanceMetricList.add((List) dataHash.get("disk.totalReadLatency.average.instances"));
                                diskinstanceMetricList.add((List) dataHash.get("disk.totalWriteLatency.average.instances"));
                                diskinstanceMetricList.add((List) dataHash.get("disk.commandsAborted.summation.instances"));
                                diskinstanceMetricList.add((List) dataHash.get("disk.busResets.summation.instances"));
                                diskmetricList.add((List) dataHash.get("disk.read.average"));
                                diskmetricList.add((List) dataHash.get("disk.write.average"));
                                diskmetricList.add((List) dataHash.get("disk.numberRead.summation"));
                                diskmetricList.add((List) dataHash.get("disk.numberWrite.summation"));
                                diskmetricList.add((List) dataHash.get("disk.totalReadLatency.average"));
                                diskmetricList.add((List) dataHash.get("disk.totalWriteLatency.average"));
                                diskmetricList.add((List) dataHash.get("disk.commandsAborted.summation"));
                                diskmetricList.add((List) dataHash.get("disk.busResets.summation"));
                                diskUtilization.append("<--table " + "Disk I/O Utilization starts-->\n");
                                diskUtilization.append("LUN\t|Disk Read Rate\t|Disk Write Rate\t|Disk Reads\t|Disk Writes\t|Disk Read Latency\t|Disk Write Latency\t|Disk Commands Aborted\t|Disk Bus Resets\n");
                                diskUtilization.append(getMetricWithInstanceName(diskinstanceMetricList, diskmetricList, null));
                                diskUtilization.append("<--table " + "Disk I/O Utilization ends-->\n");

                                List datastoreinstanceMetricList = new ArrayList();
                                List datastoremetricList = new ArrayList();
                                datastoreinstanceMetricList.add((List) dataHash.get("datastore.read.average.instances"));
                                datastoreinstanceMetricList.add((List) dataHash.get("datastore.write.average.instances"));
                                datastoreinstanceMetricList.add((List) dataHash.get("datastore.totalReadLatency.average.instances"));
                                datastoreinstanceMetricList.add((List) dataHash.get("datastore.totalWriteLatency.average.instances"));

                                datastoremetricList.add((List) dataHash.get("datastore.read.average"));
                                datastoremetricList.add((List) dataHash.get("datastore.write.average"));
                                datastoremetricList.add((List) dataHash.get("datastore.totalReadLatency.average"));
                                datastoremetricList.add((List) dataHash.get("datastore.totalWriteLatency.average"));
                                datastore.append("<--table " + "DataStore Details starts-->\n");
                                datastore.append("DataStore\t|Capacity\t|Used\t|Free\t|Utilization\t|FreePercentage\t|Type\t|dsuuid\t|display name\t|Datastore Read Rate\t|Datastore Write Rate\t|Datastore Read Latency\t|Datastore Write Latency\n");
                                // Datastore rows combine the per-datastore performance lists with
                                // the capacity figures and Yes/No flags gathered while walking
                                // datastores.
                                datastore.append(VMMonitorDBUtil.getDatastoreMetric(datastoreinstanceMetricList, datastoremetricList, dataStoreConfDetails, dataStoreNeedToDC));
                                datastore.append("<--table " + "DataStore Details ends-->\n");
                            }
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        StartUtil.printStr("=========== Exception =======> " + ee.toString());
                    }
                }
            } catch (Exception e) {
                StartUtil.printStr("Error: [vmmonitor] while collect data for ==> " + entityNameList);
                StartUtil.printStr("Error: [vmmonitor] while collect data ==> " + entityTypeVsPerfProp);
                e.printStackTrace();
                availabilty = 1;
            }
            vmDetails.append("<--table " + "VM Utilization Details ends-->\n");
            // When VMs are not monitored, anything already in toReturn, such as the VM child
            // section or an earlier error message, is discarded.
            if (monitorVMStatus == 0) {
                toReturn = new StringBuffer();
            }

            toReturn.append("script_availability=" + availabilty + "\n");
            // script_message is written only when the host is down and its connection-state
            // message was set; any other run reports a response time of -1.
            if ((availabilty == 1) && (script_msg != null)) {
                toReturn.append("script_message=" + script_msg + "\n");
            } else {
                toReturn.append("script_responsetime=-1\n");
            }

            // vMotion handling and the datastore-to-disk tables run only for framework calls, not
            // from main; vMotion waits for a successful UUID migration.
            if (props.getProperty("fromScript") == null) {
                if (uuidMigrationHandler != null && uuidMigrationHandler.isMigrationCompletedSuccessfully()) {
                    handleVMotion(esxRESID, vmNameUUIDMap);
                }
                dsVsDisk = fetchDataStoreDisks(esx_host_address, vimService);
            }

            /*============= Events Handling Begins Here ====================*/
            String eventResource = null;long pollingVia = 0L;
            // With a vCenter, events are polled under the vCenter id using the resource name;
            // otherwise under this ESX id using its host name.
            if(vcenterId !=-1L){
                eventResource = props.getProperty("resourcename");
                pollingVia = vcenterId;
            }
            else{
                eventResource = props.getProperty("HostName");
                pollingVia = Long.valueOf(esxRESID).longValue();
            }
            HashMap<String,String> ConfiguredEventList = new HashMap<String,String>();
            try {
                // Configured events come from the ESX resource on the ESX API and from the vCenter
                // otherwise; an SQL error leaves the map empty.
                if(isESXAPI) {
                    ConfiguredEventList = VMMonitorDBUtil.getConfiguredEvents(Long.valueOf(esxRESID));
                }else{
                    ConfiguredEventList = VMMonitorDBUtil.getConfiguredEvents(vcenterId);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            events = "<--event " + "VMwareEvents starts-->\n";
            if(ConfiguredEventList.size()==0){
                // With no configured events a single row "5 | <no latest events text>" is emitted.
                events+= 5+" | "+ FormatUtil.getString("am.webclient.events.no.latest.events")+"\n";
            }
            else {
                Properties props1 = new Properties();
                props1.put("esx_host_address",esx_host_address);
                props1.put("esxRESID",Long.valueOf(esxRESID));
                props1.put("pollingVia",pollingVia);
                props1.put("userName",userName);
                props1.put("password",password);
                props1.put("port", port);
                props1.put("pollingIntervalInMin",pollingIntervalInMin);
                props1.put("resourceName",resourceName);
                props1.put("sslVersion",sslVersion);
                // The event collector receives the possibly vCenter-swapped address and
                // credentials used for this session.
                events += VMWareEventMonitor.eventCollector(props1,ConfiguredEventList);
            }
            events += "<--event "  + "VMwareEvents ends-->\n";
            if (uuidMigrationHandler != null) {
                toReturn.append(uuidMigrationHandler.getFailureErrorMessage());
            }
        } else {
            toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.mg.vi.esxnotconf.text") + "\n");
            toReturn.append("script_availability=" + availabilty + "\n");
        }
        // Attribute 7885 is set to severity 5 when no collection was attempted or property
        // retrieval returned data, and it is not already at 5; early returns above never reach
        // this.
        if ((dcStarted != 2 || oc != null) && !severityAndMessage[0].equals("5")) {
            String dcSuccess = FormatUtil.getString("am.virtualization.datacollection.successfulmsg");
            applyThresholdObj.applyThreshold(Integer.parseInt(esxRESID), 7885, 5L, System.currentTimeMillis(), dcSuccess);
        }
        // Section order in the returned text is fixed: host details, adapters, datastores,
        // network, disk, status lines, sensors, datastore disks, events.
        String stringRet = hostDetails.toString() +
                        storageAdapter.toString() +
                        datastore.toString() +
                        nics.toString() +
                        diskUtilization.toString() +
                        toReturn.toString() +
                        sensorData.toString() +
                        dsVsDisk +
                        events;

        return stringRet;
    }

    /**
     * Returns true only when no ESX resource other than esxRESID is a parent of the datastore; a
     * query error returns false, so the caller then only removes this host's link.
     */
    private boolean checkDatastoreDeletable(long dsResid, String esxRESID) {
        boolean result = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject INNER JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.RESOURCEID!=? AND AM_ManagedObject.TYPE='VMWare ESX/ESXi' WHERE AM_PARENTCHILDMAPPER.CHILDID=" + dsResid);
            ps.setLong(1, Long.parseLong(esxRESID));
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }


    /**
     * Discovery only checks authentication; the result carries "authentication" ("passed" or
     * "failed") and "error" with a message.
     */
    @Override
    public Properties discover(Properties config) {

        Properties toreturn = new Properties();
        toreturn = CheckAuthentication(config);
        return toreturn;
    }

    /**
     * Checks run in order: credential-manager id, SSL version, login, then the API type; the first
     * failure decides the message. The message key is set on success too, and authentication only
     * passes when the endpoint is on the ESX API.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {

        Properties authresult = new Properties();
        String availmess = FormatUtil.getString("am.vm.discovery.errormsg.authfail");
        String authentication = "failed";
        String esx_host_address = props.getProperty("HostName");
        String port = props.getProperty("Port");
        String userName = props.getProperty("UserName");
        String addVMs = props.getProperty("AddVMS", "");
        String password = props.getProperty("Password");
        String sslVersion = props.getProperty("version"); //to use ssl versions
        String discoveryRegPattern = props.getProperty("DiscoveryFilterRegex", "");

        try {
            // With "cm" credentials, cmValue must equal, ignoring case, the credID of a stored ESX
            // credential; otherwise an "ImproperCredID" exception is raised and mapped to its
            // message in the catch-all.
            if ("cm".equalsIgnoreCase(props.getProperty("CredentialDetails"))) {
                boolean properCredID = false;
                CredentialManagerUtil credUtil = new CredentialManagerUtil();
                JSONArray jsonArray = credUtil.getCredentialsOfType("VMWare ESX/ESXi");
                String cmValue = props.getProperty("cmValue", "");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (cmValue.equalsIgnoreCase(obj.getString("credID"))) {
                        properCredID = true;
                        break;
                    }
                }

                if (!properCredID) {
                    throw new Exception("ImproperCredID");
                }
            }
            // A null or unlisted version raises "empty protocol", which the catch-all maps to the
            // unsupported SSL version message.
            if (sslVersion == null || !sslProtocols.contains(sslVersion)) {
                throw new Exception("empty protocol");
            }

            VimPortType vimService = VMWareSessionHandler.getInstance().getVimService(esx_host_address, port, userName, password, sslVersion, true);

            if (vimService != null) {
                availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                authentication = "passed";
                boolean isESXAPI = VMWareAPIUtil.isESXAPI(esx_host_address);
                // A successful login to an endpoint that is not on the ESX API still fails, with a
                // message naming the host.
                if (!isESXAPI) {
                    authentication = "failed";
                    availmess = FormatUtil.getString("am.vmware.esx.error.host_belongs_to_vcenter", new String[]{esx_host_address});
                }
            }
        } catch (InvalidLogin ee) {
            availmess = FormatUtil.getString("am.vmware.esx.error.incorrect_credentials");
            ee.printStackTrace();
        } catch (NoPermission ee) {
            availmess = FormatUtil.getString("am.vmware.esx.error.insuffecient_user_permission");
            ee.printStackTrace();
        } catch (RemoteException ee) {
            // Handshake failures are detected from the exception text and reported together with
            // the requested SSL version.
            if(ee.getMessage()!=null && ee.getMessage().contains("SSLHandshakeException")){
                availmess = FormatUtil.getString("am.vmware.esx.error.ssl_handshake_failure",new String[]{sslVersion});
            }else{
                availmess = FormatUtil.getString("am.vmware.esx.error.host_unrechable");
            }
            ee.printStackTrace();
        } catch (MalformedURLException ee) {
            availmess = FormatUtil.getString("am.vm.discovery.errormsg.inavalidport");
            ee.printStackTrace();
        } catch (Exception ee) {
            // The catch-all recognises its own two exceptions by text; any other exception keeps
            // the default failure message.
            if(ee.getMessage()!=null && ee.getMessage().contains("empty protocol")){
                availmess = FormatUtil.getString("am.vmware.esx.error.unsupported_ssl_version");
            }
            if(ee.getMessage()!=null && ee.getMessage().contains("ImproperCredID")){
                availmess = FormatUtil.getString("am.vmware.esx.error.incorrect_credential_id");
            }
            AMLog.debug("Exception ==========> " + ee.toString());
            ee.printStackTrace();
        }

        DiscoveryFilters discfilter = null;

        // The filter pattern is validated only after authentication passed and only when VMs are
        // to be added (AddVMS "1" or "2"); an invalid pattern turns the result into a failure with
        // a trailing newline on the message.
        if ("passed".equalsIgnoreCase(authentication)) {
            if (("1".equals(addVMs) || "2".equals(addVMs)) && discoveryRegPattern.length() > 0) {
                List<String> discoveryArguments = new ArrayList<>();
                discoveryArguments.add("VIRTUALMACHINE_NAME");

                discfilter = new DiscoveryFilters(discoveryRegPattern, discoveryArguments);

                Properties filterProps = discfilter.isValidRegexPattern();
                String status = filterProps.getProperty("Status");
                if ("failed".equalsIgnoreCase(status)) {
                    authentication = "failed";
                    availmess = FormatUtil.getString(filterProps.getProperty("ErrorMessage")) + "\n";
                }
            }
        }
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        return authresult;
    }

    /**
     * Fetches every counter definition from the performance manager in one property-collector
     * call. Each counter is stored twice under the same VICounterInfo: by "group.name.rollup",
     * e.g. "cpu.usage.average", and by its numeric key as a string. Any exception returns null
     * instead of a partial map.
     */
    public static Map getPerfCounters(VimPortType vimService, ManagedObjectReference propCollector, ManagedObjectReference perfManager) {
        Map countersMap = null;
        try {
            countersMap = new HashMap();

            PropertySpec propertySpec = new PropertySpec();
            propertySpec.all = false;
            String pathSet[] = { "perfCounter" };
            propertySpec.pathSet = pathSet;
            propertySpec.type = "PerformanceManager";
            PropertySpec propertySpecs[] = { propertySpec };
            ObjectSpec objectSpec = new ObjectSpec();
            objectSpec.obj = perfManager;
            ObjectSpec objectSpecs[] = { objectSpec };
            PropertyFilterSpec propertyFilterSpec = new PropertyFilterSpec();
            propertyFilterSpec.propSet = propertySpecs;
            propertyFilterSpec.objectSet = objectSpecs;
            PropertyFilterSpec propertyFilterSpecs[] = { propertyFilterSpec };
            com.vmware.vim25.ObjectContent oCont[] = vimService.retrieveProperties(propCollector, propertyFilterSpecs);

            if (oCont != null) {
                for (int i = 0; i < oCont.length; i++) {
                    DynamicProperty dps[] = oCont[i].propSet;
                    if (dps != null) {
                        for (int j = 0; j < dps.length; j++) {
                            PerfCounterInfo pciArr[] = ((ArrayOfPerfCounterInfo) dps[j].val).getPerfCounterInfo();
                            for (int k = 0; k < pciArr.length; k++) {
                                String rollupType = pciArr[k].rollupType.toString();
                                String fullCounter = pciArr[k].groupInfo.key + "." + pciArr[k].nameInfo.key + "." + rollupType;

                                VICounterInfo cinfo = new VICounterInfo();
                                cinfo.name = fullCounter;
                                cinfo.id = pciArr[k].key;
                                cinfo.rollupType = rollupType;
                                countersMap.put(fullCounter, cinfo);
                                countersMap.put("" + pciArr[k].key, cinfo);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            countersMap = null;
            e.printStackTrace();
        }
        return countersMap;
    }

    /**
     * Builds one query for a single entity, asking for every instance ("*") of each counter name
     * found in counterIdMap; unknown names are logged and skipped. Returns null on any exception,
     * e.g. when counterIdMap is null.
     */
    private static PerfQuerySpec getPerfQuerySpec(ManagedObjectReference entityMor, String[] perfCounterArr, Calendar serverCurrtime, Map counterIdMap, int interval) {
        PerfQuerySpec retVal = null;
        try {
            int counterId = -1;
            int numOfCounters = perfCounterArr.length;
            ArrayList perfMetricIdArrList = new ArrayList();
            for (int j = 0; j < numOfCounters; j++) {
                String perfCounter = perfCounterArr[j];
                if (counterIdMap.containsKey(perfCounter)) {
                    VICounterInfo cinfo = (VICounterInfo) counterIdMap.get(perfCounter);
                    counterId = cinfo.id;
                    PerfMetricId pmid = new PerfMetricId();
                    pmid.setInstance("*");
                    pmid.setCounterId(counterId);
                    perfMetricIdArrList.add(pmid);
                } else {
                    AMLog.debug("\nError[ESXmonitor]: counter id is not present for " + perfCounter + "\n");
                }
            }
            Calendar sTime = null;
            Calendar eTime = null;
            Calendar five_min_early = (Calendar)serverCurrtime.clone();
            // Interval 300 gives a window from 5 minutes before the server time to the server
            // time; any other value gives 1 minute.
            if(interval == 300){
              five_min_early.add(Calendar.MINUTE, -5);
            }else{
                five_min_early.add(Calendar.MINUTE, -1);
            }
            eTime= serverCurrtime;
            sTime = five_min_early;

            PerfMetricId perfMetricIdArr[] = new PerfMetricId[perfMetricIdArrList.size()];
            for (int n = 0; n < perfMetricIdArrList.size(); n++) {
                perfMetricIdArr[n] = (PerfMetricId) perfMetricIdArrList.get(n);
            }
            PerfQuerySpec pqSpec = new PerfQuerySpec();
            pqSpec.setEntity(entityMor);
            pqSpec.setMetricId(perfMetricIdArr);
            pqSpec.setStartTime(sTime);
            pqSpec.setEndTime(eTime);
            // The query always uses interval id 20, whatever window was chosen.
            pqSpec.setIntervalId(new Integer(20));
            retVal = pqSpec;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Adds "name" to every type's property list, and "config.uuid" for VirtualMachine, editing the
     * lists in place; the name is what getMORByName matches entities by.
     */
    private static void updateMORNameProp(Map entityTypeVsProp) {
        Iterator typeIterator = entityTypeVsProp.keySet().iterator();
        while (typeIterator.hasNext()) {
            String entityTypeStr = (String) typeIterator.next();
            List propList = (List) entityTypeVsProp.get(entityTypeStr);
            if (!propList.contains("name")) {
                propList.add("name");
            }

            if (entityTypeStr.equals("VirtualMachine") && !propList.contains("config.uuid")) {
                propList.add("config.uuid");
            }
        }
    }

    /**
     * Builds one row per instance name from parallel lists: the first list creates "name\t|value"
     * and each later list appends "\t|value", e.g. instance "vmnic0" with received 100 and
     * transmitted 50 gives "vmnic0\t|100\t|50". Null or empty instance names are skipped, columns
     * line up only if every list holds the same instances, and rows come out in Hashtable key
     * order.
     */
    private static StringBuffer getMetricWithInstanceName(List instanceMetricList, List metricList, String instanceNameAppend) {
        StringBuffer retBuffer = new StringBuffer();
        Hashtable instancesValueMap = new Hashtable();
        try {
            for (int i = 0; i < instanceMetricList.size(); i++) {
                List instanceNameList = (ArrayList) instanceMetricList.get(i);
                List metricValueList = (ArrayList) metricList.get(i);
                for (int k = 0; k < instanceNameList.size(); k++) {
                    if (instanceNameList.get(k) != null && ((String) instanceNameList.get(k)).length() > 0) {
                        String instanceName = (String) instanceNameList.get(k);
                        long metricValue = ((Long) metricValueList.get(k)).longValue();
                        if (instanceNameAppend != null) {
                            instanceName = instanceNameAppend + instanceName;
                        }
                        StringBuffer singleInstanceData = (StringBuffer) instancesValueMap.get(instanceName);
                        if (singleInstanceData == null) {
                            singleInstanceData = new StringBuffer();
                            instancesValueMap.put(instanceName, singleInstanceData);
                            singleInstanceData.append(instanceName + "\t|" + metricValue);
                        } else {
                            singleInstanceData.append("\t|" + metricValue);
                        }
                    }
                }
            }
            Iterator entityNameIterator = instancesValueMap.keySet().iterator();
            while (entityNameIterator.hasNext()) {
                String entityName = (String) entityNameIterator.next();
                retBuffer.append((StringBuffer) instancesValueMap.get(entityName) + "\n");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return retBuffer;
    }

    /**
     * Returns the truncated integer mean, e.g. [10, 20, 25] gives 55 / 3 = 18; a null list gives 0
     * and an empty list gives -1.
     */
    private static long getAverageOfInstances(List instanceValueList) {
        long retVal = 0;
        try {
            if (instanceValueList == null) {
                return retVal;
            }
            Long[] instanceValues = (Long[]) instanceValueList.toArray(new Long[instanceValueList.size()]);

            long sum = 0;
            int len = instanceValues.length;
            for (int i = 0; i < len; i++) {
                sum += instanceValues[i];
            }
            if (len != 0) {
                retVal = sum / len;
            } else {
                return -1;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return retVal;
    }

    private List getPropertyForMORArray(ManagedEntity[] mos, String[] morTypeArr, List morPropPaths) {
        List templateObjList = new ArrayList(30);
        Map objectProps = new HashMap(39);
        if (mos == null) {
            throw new IllegalArgumentException("Managed object array cannot be null.");
        }

        if (mos.length == 0) {
            return new ArrayList(2);
        }

        if (mos[0] == null) {
            return new ArrayList(2);
        }

        int numMOS = mos.length;
        //Retrieve property collector
        PropertyCollector pc = mos[0].getServerConnection().getServiceInstance().getPropertyCollector();
        ObjectSpec[] oss = new ObjectSpec[numMOS];
        PropertySpec pSpec[] = new PropertySpec[numMOS];
        for (int i = 0; i < numMOS; i++) {
            oss[i] = new ObjectSpec();
            oss[i].setObj(mos[i].getMOR());
            pSpec[i] = new PropertySpec();
            pSpec[i].setType(morTypeArr[i]);
            pSpec[i].setAll(false);
            pSpec[i].setPathSet((String[]) morPropPaths.get(i));

        }
        PropertyFilterSpec pfs = new PropertyFilterSpec();
        pfs.setObjectSet(oss);
        pfs.setPropSet(pSpec);
        ObjectContent[] oc = null;

        try {
            oc = pc.retrieveProperties(new PropertyFilterSpec[]{pfs});
        } catch (Exception e) {
            e.printStackTrace();
        }

        Hashtable[] pTables = new Hashtable[mos.length];
        for (int i = 0; oc != null && i < oc.length; i++) {
            if (oc[i] == null) {
                break;
            }
            Object[] propSet = oc[i].getPropSet();
            int len = propSet.length;
            String objectType = oc[i].getObj().getType();

            objectProps = new HashMap(30);
            String entityName = objectType.toLowerCase() + ".";
            for (int j = 0; j < len; j++) {
                String propName = oc[i].propSet[j].name;
                Object val = oc[i].propSet[j].val;
                propName = entityName + propName;
                objectProps.put(propName, val);
                AMLog.debug(i + "." + j + " " + propName + " [" + val.getClass() + " ] --> " + val);
            }
        }

        return templateObjList;
    }

    /**
     * vmUUIDNameMap's keys are the resource names of VMs currently reported on this host. VMs
     * whose stored resources exist but belong elsewhere are moved under this host, then the
     * children that were not reported are aged toward deletion. Only resource names containing
     * "__" take part.
     */
    public void handleVMotion(String esxRESID, Map<String, String> vmUUIDNameMap) {
        AMLog.logDiscoveryInfo("esx arguments==>" + vmUUIDNameMap + " esxResId==>" + esxRESID);
        ResultSet rs = null;
        PreparedStatement prepStmt = null;
        Set uuidSet = vmUUIDNameMap.keySet();
        Hashtable<Long, String> residNameHash = new Hashtable<>();
        Hashtable<String, Long> uuidRESIDHash = new Hashtable<>();
        Vector<Long> vmresidVect = new Vector<>();
        Vector<Long> newVMList = new Vector<>();
        // The first query collects this host's current VM children; the second maps every VM
        // resource name in the database to its id, across all hosts.
        String childQuery = "select mo.RESOURCEID,mo.RESOURCENAME from AM_ManagedObject as mo,AM_PARENTCHILDMAPPER as pcm  where pcm.PARENTID=? and mo.RESOURCEID=pcm.CHILDID and mo.TYPE='VirtualMachine' order by RESOURCENAME";
        try {
            prepStmt = AMConnectionPool.getPreparedStatement(childQuery);
            prepStmt.setLong(1, AMSecurityUtil.parseLong(esxRESID));
            rs = AMConnectionPool.executeQuery(prepStmt);
            while (rs.next()) {
                String resourcename = rs.getString(2);
                if (resourcename.contains("__")) {
                    vmresidVect.add(rs.getLong(1));
                    residNameHash.put(rs.getLong(1), resourcename);
                }
            }
            AMConnectionPool.closeResultSet(rs);
            String uuidQuery = "select RESOURCEID,RESOURCENAME from AM_ManagedObject where TYPE='VirtualMachine' ";
            rs = AMConnectionPool.executeQueryStmt(uuidQuery);
            while (rs.next()) {
                String resourcename = rs.getString(2);
                if (resourcename != null && resourcename.contains("__")) {
                    uuidRESIDHash.put(rs.getString(2), rs.getLong(1));
                }
            }
            if (uuidSet != null) {
                Iterator itr = uuidSet.iterator();
                while (itr.hasNext()) {
                    String uuid = (String) itr.next();
                    Long vmResid = uuidRESIDHash.get(uuid);
                    // A reported VM that has a stored resource but is not a child of this host
                    // becomes a re-parenting candidate.
                    if (vmResid != null && !vmresidVect.contains(vmResid)) {
                        newVMList.add(uuidRESIDHash.get(uuid));
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
        }
        if (newVMList != null && newVMList.size() > 0) {
            updateParent(newVMList, esxRESID);
        }
        handleMissingVM(uuidSet, vmresidVect, residNameHash);
    }

    /**
     * Finds the ESX parents currently holding the given VMs and moves those parent links to
     * esxRESID in the parent-child table, the cache and the RCA table, then recomputes RCA for
     * each former parent. When the VMs have no ESX parent, nothing is changed.
     */
    private void updateParent(Vector<Long> vmRESIDList, String esxRESID) {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        boolean isUpdate = false;
        Vector<Long> updateESXList = new Vector<>();
        String curParentQuery = "select DISTINCT PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject where " + DBUtil.getCondition("CHILDID", vmRESIDList) + " and PARENTID=RESOURCEID and TYPE='VMWare ESX/ESXi'";
        try {
            long esxRESIDLong = Long.parseLong(esxRESID);
            rs = AMConnectionPool.executeQueryStmt(curParentQuery);
            while (rs.next()) {
                isUpdate = true;
                updateESXList.add(rs.getLong(1));
            }
            if (isUpdate) {
                // The update is limited to links whose parent is one of the ESX resources just
                // found, so links to other parent types stay as they are.
                String pcmUpdateQuery = "update AM_PARENTCHILDMAPPER set PARENTID=" + esxRESIDLong + " where " + DBUtil.getCondition("CHILDID", vmRESIDList) + " and " + DBUtil.getCondition("PARENTID", updateESXList);
                AMConnectionPool.executeUpdateStmt(pcmUpdateQuery);
                MOCacheProvider.safeOnBulkParentsUpdated(vmRESIDList, updateESXList, esxRESIDLong);
                EnterpriseUtil.addUpdateQueryToFile(pcmUpdateQuery);
                AMLog.debug(" VMWare : Updated PARENTID in AM_PARENTCHILDMAPPER for following VMs " + vmRESIDList + " with ESX resid " + esxRESID);

                // Only RCA rows with child attribute 7601 and parent attribute 7501 are moved to
                // the new host.
                String rcmUpdateQuery = "update AM_RCAMAPPER set PARENTRESOURCEID=" + esxRESIDLong + " where " + DBUtil.getCondition("CHILDRESOURCEID", vmRESIDList) + " and CHILD_RESOURCEATTRIBUTEMAPPERID = 7601 and PARENT_RESOURCEATTRIBUTEMAPPERID = 7501";
                AMConnectionPool.executeUpdateStmt(rcmUpdateQuery);
                EnterpriseUtil.addUpdateQueryToFile(rcmUpdateQuery);
                AMLog.debug(" VMWare : Updated PARENTRESOURCEID in AM_RCAMAPPER for following VMs " + vmRESIDList + " with ESX resid " + esxRESID);
                long currentTime = System.currentTimeMillis();
                for (int i = 0; i < updateESXList.size(); i++) {
                    long updateESX = updateESXList.get(i);
                    // RCA for attribute 7501 is re-applied on every former parent, since each lost
                    // some VMs.
                    new AMRCAnalyser().applyRCA((int) updateESX, 7501, currentTime);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Ages each known child of this host that was not reported: the first miss stores 1, later
     * misses raise it, and on the fourth consecutive miss (count above 3) the VM is deleted and
     * its entry removed. A VM reported again has its count cleared.
     */
    private void handleMissingVM(Set uuidSet, Vector<Long> vmresidVect, Hashtable<Long, String> residNameHash) {
        int n = 0;
        Vector vmtoDelete = new Vector();
        for (n = 0; n < vmresidVect.size(); n++) {
            Long resourceid = vmresidVect.get(n);
            String uuid = residNameHash.get(resourceid);
            if (!uuidSet.contains(uuid) && missingVMHash.get(resourceid) != null) {
                int pollCount = (Integer) missingVMHash.get(resourceid);
                if (++pollCount > 3) {
                    AMLog.debug("VMWareESXDataCollector : DELETING MISSING VM with RESOURCEID=" + resourceid + " and its UUID=" + uuid);
                    missingVMHash.remove(resourceid);
                    vmtoDelete.add(resourceid);
                } else {
                    missingVMHash.put(resourceid, pollCount);
                }
            } else if (!uuidSet.contains(uuid)) {
                missingVMHash.put(resourceid, 1);
            } else if (uuidSet.contains(uuid) && missingVMHash.get(resourceid) != null) {
                missingVMHash.remove(resourceid);
            }
        }
        try {
            if (vmtoDelete != null && vmtoDelete.size() > 0) {
                // Deleted VMs are removed through the data-collection controller, from the
                // managed-server side when applicable, and from the unified VM records.
                DataCollectionControllerUtil.deleteMO("000", vmtoDelete, true);
                if (EnterpriseUtil.isManagedServer()) {
                    String[] vmDeleteArray = new String[vmtoDelete.size()];
                    for (int i = 0; i < vmtoDelete.size(); i++) {
                        vmDeleteArray[i] = String.valueOf(vmtoDelete.get(i));
                    }
                    EnterpriseUtil.handleDeletionInAAM(vmDeleteArray);
                }
                VMMonitorDBUtil.deleteVMUnifiedMOs(vmtoDelete);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Reads the info property of every Datastore under the host's root folder and returns VMFS
     * datastore-to-disk tables; any failure returns an empty string.
     */
    private String fetchDataStoreDisks(String host, VimPortType vimService) {
        ObjectContent oc[] = null;
        Map templateTypeVsProps = new HashMap();
        //Logic to construct esx entity MOR and property to pass
        List datastoreProps = new ArrayList(15);
        datastoreProps.add("info");
        templateTypeVsProps.put("Datastore", datastoreProps);
        TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(templateTypeVsProps);

        tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(host));

        PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec();
        ManagedObjectReference propCollectorRef = VMWareAPIUtil.getPropCollectorRef(host);
        try {
            oc = vimService.retrieveProperties(propCollectorRef, new PropertyFilterSpec[]{pfSpec});
            Map objectProps = processOC(oc);
            if (objectProps != null) {
                // templateTypeVsProps always holds "Datastore" here, so this check passes whenever
                // processOC returned a map.
                if (templateTypeVsProps.containsKey("HostSystem") || templateTypeVsProps.containsKey("Datastore")) {
                    return dataStoreCommonFilter(objectProps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Groups values by prefixed property name into lists, e.g. all datastore info objects under
     * "datastore.info"; every value is cast to DatastoreInfo, so it fits only this datastore
     * query. Returns null for null or empty input, and skips objects with no properties.
     */
    private Map processOC(ObjectContent[] oc) {
        Map objectProps = null;
        if (oc != null) {
            int size = oc.length;
            if (size > 0) {
                objectProps = new HashMap(30);
            }
            long collectionTime = System.currentTimeMillis();
            ArrayList<DatastoreInfo> valList = null;
            String objectTypePrefix = null;
            for (int i = 0; i < size; i++) {
                Object[] propSet = oc[i].getPropSet();
                if (propSet == null) {
                    continue;
                }
                int len = propSet.length;
                String objectType = oc[i].getObj().getType();
                objectTypePrefix = objectType.toLowerCase() + ".";
                for (int j = 0; j < len; j++) {
                    String propName = oc[i].propSet[j].name;
                    propName = objectTypePrefix + propName;
                    Object val = oc[i].propSet[j].val;
                    if (objectProps.get(propName) == null) {
                        objectProps.put(propName, valList = new ArrayList<DatastoreInfo>(len));
                    }
                    valList.add(
                            (DatastoreInfo) val);
                }
            }
        }
        return objectProps;
    }

    /**
     * Writes one table per VMFS datastore, named after the volume, listing each extent's disk name
     * as both resource and display name. NAS datastore details are only logged, and other
     * datastore types produce nothing.
     */
    private String dataStoreCommonFilter(Map objectProps) {
        Map dsTableProps = new HashMap();
        StringBuilder diskInfo  = new StringBuilder();
        AMLog.debug("Inside dataStoreCommonFilter...objectProps: " + objectProps);
        ArrayList<DatastoreInfo> al = (ArrayList<DatastoreInfo>) objectProps.get("datastore.info");
        AMLog.debug("Inside VMWareESXDataCollector.. Number of datastores...." + al.size());
        for (DatastoreInfo dsInfo : al) {
            String nasRemoteHost = null;
            String nasRemotePath = null;
            String nasUserName = null;

            String uuid = null;
            AMLog.debug("Inside VMWareESXDataCollector.. got something..");
            if (dsInfo instanceof NasDatastoreInfo) {
                NasDatastoreInfo nasInfo = (NasDatastoreInfo) dsInfo;
                HostNasVolume nasVolume = nasInfo.getNas();
                nasRemoteHost = nasVolume.getRemoteHost();
                nasRemotePath = nasVolume.getRemotePath();
                nasUserName = nasVolume.getUserName();
                AMLog.debug("Inside VMWareESXDataCollector.. the nasRemoteHost: " + nasRemoteHost + " nasRemotePath: " + nasRemotePath + " nasUserName: " + nasUserName);
            } else if (dsInfo instanceof VmfsDatastoreInfo) {
                VmfsDatastoreInfo vmfsInfo = (VmfsDatastoreInfo) dsInfo;
                HostVmfsVolume vmfsVolume = vmfsInfo.getVmfs();
                uuid = vmfsVolume.getUuid();
                HostScsiDiskPartition[] extents = vmfsVolume.getExtent();
                StringBuilder dsVsDisk = new StringBuilder();
                dsVsDisk.append("<--table ").append("DataStoreVsDisk:").append(vmfsVolume.getName()).append(" starts-->\n");
                dsVsDisk.append("Resource Name\t|Display Name\n");
                for (HostScsiDiskPartition scsiDiskPartition : extents) {
                    String diskName = scsiDiskPartition.getDiskName();
                    scsiDiskPartition.getPartition();
                    dsVsDisk.append(diskName+"\t|"+diskName+"\n");
                }
                dsVsDisk.append("<--table ").append("DataStoreVsDisk:").append(vmfsVolume.getName()).append(" ends-->\n");
                diskInfo.append(dsVsDisk);
            }

        }
        return diskInfo.toString();
    }

    /**
     * Sorts numeric sensors into Power, Fan, Temperature, Processors and Memory tables; all five
     * tables are always returned with headers and end markers, even when empty or after an
     * exception.
     */
    private String getSensorTabularDatas(Object objct, boolean skipUnconfiguredHardwares) {
        StringBuffer powerDetails = new StringBuffer();
        powerDetails.append("<--table " + "Power starts-->\n");
        powerDetails.append("Name\t|Value\t|Status\t|custom_row_message\n");
        StringBuffer fanDetails = new StringBuffer();
        fanDetails.append("<--table " + "Fan starts-->\n");
        fanDetails.append("Name\t|Value\t|Status\t|custom_row_message\n");
        StringBuffer temperatureDetails = new StringBuffer();
        temperatureDetails.append("<--table " + "Temperature starts-->\n");
        temperatureDetails.append("Name\t|Value\t|Status\t|custom_row_message\n");
        StringBuffer processorsDetails = new StringBuffer();
        processorsDetails.append("<--table " + "Processors starts-->\n");
        processorsDetails.append("Name\t|Status\t|custom_row_message\n");
        StringBuffer memoryDetails = new StringBuffer();
        memoryDetails.append("<--table " + "Memory starts-->\n");
        memoryDetails.append("Name\t|Status\t|custom_row_message\n");
        try {
            ArrayOfHostNumericSensorInfo arrayHNSI = (ArrayOfHostNumericSensorInfo) objct;
            HostNumericSensorInfo[] hnsiARRAY = arrayHNSI.getHostNumericSensorInfo();
            for (int n = 0; n < hnsiARRAY.length; n++) {
                HostNumericSensorInfo currentHNS = hnsiARRAY[n];
                String sensorType = currentHNS.getSensorType().trim();
                String sensorName = currentHNS.getName().trim();
                // Some boards report memory status under type "other"; a name containing both
                // "System Board" and "Memory Status" reassigns it to memory.
                if ((sensorType != null) && (sensorName != null) && sensorType.equalsIgnoreCase("other") && sensorName.contains("System Board") && sensorName.contains("Memory Status")) {
                    sensorType = "memory";
                    AMLog.debug("Identifying type of the sensor using its name for the received sensorType value as Other");
                }
                if ((sensorType != null) && (sensorType.equalsIgnoreCase("power") || sensorType.equalsIgnoreCase("fan") || sensorType.equalsIgnoreCase("temperature") || sensorType.equalsIgnoreCase("processors") || sensorType.equalsIgnoreCase("memory") || sensorType.equalsIgnoreCase("voltage"))) {
                    if (!skipUnconfiguredHardwares || !currentHNS.getName().contains("Unconfigured Disk :")) {
                        // The reading is scaled by 10 to the unit modifier and rounded to two
                        // decimals, e.g. reading 4500 with modifier -2 gives 45.0.
                        float value = (Math.round((float) currentHNS.getCurrentReading() * (float) Math.pow(10, currentHNS.getUnitModifier()) * 100F) / 100F);
                        // Power, fan and temperature rows append the reading to the health
                        // message; processor and memory rows carry only the health text and no
                        // value column.
                        String statusMessage = FormatUtil.getString("am.webclient.rcamessage.esx.hardware.sensor.health", new String[]{currentHNS.getName(), currentHNS.getHealthState().getKey()});
                        if (sensorType.equalsIgnoreCase("power")) {
                            statusMessage += FormatUtil.getString("am.webclient.rcamessage.esx.hardware.sensor.reading", new String[]{String.valueOf(value), currentHNS.getBaseUnits()});
                            powerDetails.append(currentHNS.getName() + "\t|" + value + "\t|" + getHealthforStatus(currentHNS.getHealthState().getKey()) + "\t|" + statusMessage + "\n");
                        } else if (sensorType.equalsIgnoreCase("fan")) {
                            statusMessage += FormatUtil.getString("am.webclient.rcamessage.esx.hardware.sensor.reading", new String[]{String.valueOf(value), currentHNS.getBaseUnits()});
                            fanDetails.append(currentHNS.getName() + "\t|" + value + "\t|" + getHealthforStatus(currentHNS.getHealthState().getKey()) + "\t|" + statusMessage + "\n");
                        } else if (sensorType.equalsIgnoreCase("temperature")) {
                            statusMessage += FormatUtil.getString("am.webclient.rcamessage.esx.hardware.sensor.reading", new String[]{String.valueOf(value), currentHNS.getBaseUnits()});
                            temperatureDetails.append(currentHNS.getName() + "\t|" + value + "\t|" + getHealthforStatus(currentHNS.getHealthState().getKey()) + "\t|" + statusMessage + "\n");
                        } else if (sensorType.equalsIgnoreCase("processors")) {
                            processorsDetails.append(currentHNS.getName() + "\t|" + getHealthforStatus(currentHNS.getHealthState().getKey()) + "\t|" + statusMessage + "\n");
                        } else if (sensorType.equalsIgnoreCase("memory")) {
                            memoryDetails.append(currentHNS.getName() + "\t|" + getHealthforStatus(currentHNS.getHealthState().getKey()) + "\t|" + statusMessage + "\n");
                        }
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        powerDetails.append("<--table " + "Power ends-->\n");
        fanDetails.append("<--table " + "Fan ends-->\n");
        temperatureDetails.append("<--table " + "Temperature ends-->\n");
        processorsDetails.append("<--table " + "Processors ends-->\n");
        memoryDetails.append("<--table " + "Memory ends-->\n");

        return powerDetails.toString() + fanDetails.toString() + temperatureDetails.toString() + processorsDetails.toString() + memoryDetails.toString();
    }

    /**
     * Maps sensor colours to status codes: green 5, yellow 4, red 1, anything else (including
     * null) -1.
     */
    private int getHealthforStatus(String status) {
        int retValue = -1;
        if ("green".equalsIgnoreCase(status)) {
            retValue = 5;
        } else if ("yellow".equalsIgnoreCase(status)) {
            retValue = 4;
        } else if ("red".equalsIgnoreCase(status)) {
            retValue = 1;
        }
        return retValue;
    }

    /**
     * Writes one Storagesensor table of name, status code and message; a null element array yields
     * an empty table, and rows for "Unconfigured Disk :" names are dropped when skipping is on.
     */
    private String getStorageSensorTabularDatas(Object objct, boolean skipUnconfiguredHardwares) {
        StringBuffer storageDetails = new StringBuffer();
        storageDetails.append("<--table " + "Storagesensor starts-->\n");
        storageDetails.append("Name\t|Status\t|custom_row_message\n");
        try {
            ArrayOfHostStorageElementInfo arrayHSEI = (ArrayOfHostStorageElementInfo) objct;
            HostStorageElementInfo[] hseiARRAY = arrayHSEI.getHostStorageElementInfo();
            if (hseiARRAY == null) {
                hseiARRAY = new HostStorageElementInfo[0];
            }
            for (HostStorageElementInfo currentHSE : hseiARRAY) {
                if (!skipUnconfiguredHardwares || !currentHSE.getName().contains("Unconfigured Disk :")) {
                    String statusMessage = FormatUtil.getString("am.webclient.rcamessage.esx.hardware.sensor.health", new String[]{currentHSE.getName(), currentHSE.getStatus().getKey()});
                    storageDetails.append(currentHSE.getName()+ "\t|" + getHealthforStatus(currentHSE.getStatus().getKey()) + "\t|" + statusMessage + "\n");
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        storageDetails.append("<--table " + "Storagesensor ends-->\n");
        return storageDetails.toString();
    }

    /**
     * Finds the host (the first HostSystem on the ESX API, otherwise the one named resourcename)
     * and writes one row per host bus adapter: device, status, model, type, driver, then target,
     * LUN and path counts. Any exception returns the rows built so far.
     */
    static String printStorageDeviceInfo(String hostname, String resourcename) {
        HostSystem host = null;
        StringBuilder adapterDetailsList = new StringBuilder();
        try {
            VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
            ServerConnection sc = sessionMgr.getServerConnection(hostname);
            ServiceInstance sInst = new ServiceInstance(sc);
            Folder rootFolder = sInst.getRootFolder();
            boolean isEsxAPI = VMWareAPIUtil.isESXAPI(hostname);
            if (isEsxAPI) {
                ManagedEntity[] hostmanagedEntities = new InventoryNavigator(rootFolder).searchManagedEntities("HostSystem");
                host = (HostSystem)hostmanagedEntities[0];
            } else {
                ManagedEntity hostmanagedEntities =  new InventoryNavigator(rootFolder).searchManagedEntity("HostSystem", resourcename);
                host = (HostSystem)hostmanagedEntities;
            }
            HostStorageSystem hds = host.getHostStorageSystem();
            HostStorageDeviceInfo hsdi = hds.getStorageDeviceInfo();
            HostHostBusAdapter[] hbas = hsdi.getHostBusAdapter();
            adapterDetailsList.setLength(0);
            for (int i = 0; (hbas != null) && (i < hbas.length); i++) {
                adapterDetailsList.append(hbas[i].getDevice());
                adapterDetailsList.append(" | ");
                adapterDetailsList.append(hbas[i].getStatus());
                adapterDetailsList.append(" | ");
                adapterDetailsList.append(hbas[i].getModel());
                adapterDetailsList.append(" | ");
                // The bus key is the text after the last "-" of the adapter key, e.g.
                // "key-vim.host.BlockHba-vmhba0" gives "vmhba0".
                String currentBusKey = hbas[i].getKey().substring(hbas[i].getKey().lastIndexOf("-") + 1);
                // Adapters that are not fibre channel, iSCSI or parallel SCSI are all reported as
                // HostBlockHba.
                String adapterType = "HostBlockHba";
                if (hbas[i] instanceof HostFibreChannelHba) {
                    adapterType = "HostFibreChannelHba";
                } else if (hbas[i] instanceof HostInternetScsiHba) {
                    adapterType = "HostInternetScsiHba";
                } else if (hbas[i] instanceof HostParallelScsiHba) {
                    adapterType = "HostParallelScsiHba";
                }
                adapterDetailsList.append(adapterType);
                adapterDetailsList.append(" | ");
                adapterDetailsList.append(hbas[i].getDriver());
                adapterDetailsList.append(" | ");
                adapterDetailsList.append(getCountDetails(hsdi, currentBusKey));
                adapterDetailsList.append("\n");
            }
        } catch (Exception e) {
            AMLog.debug("VMWareESXDataCollector ==> printStorageDeviceInfo : Exception occurred while collecting Storage Adapter Details for Hostname ==>" + resourcename + " : Error ==> " + e.getMessage());
            e.printStackTrace();
        }
        AMLog.info("storageAdapter List ===> " + adapterDetailsList.toString() + "\n Hostname ==>" + resourcename);
        return adapterDetailsList.toString();
    }

    /**
     * Sums targets and LUN paths over every topology adapter whose key contains the bus text and
     * counts distinct LUN keys, returning "targets | luns | paths". E.g. two targets that each see
     * the same LUN give "2 | 1 | 2".
     */
    private static String getCountDetails(HostStorageDeviceInfo hsdi, String bus) {
        int targetCount = 0;
        int pathCount = 0;
        String lunKey = null;
        StringBuilder countDetails = new StringBuilder();
        List<String> lunList = new ArrayList<>();
        try {
            HostScsiTopology hst = hsdi.getScsiTopology();
            HostScsiTopologyInterface[] adapter = hst.getAdapter();
            //Get Target Count and Path Count
            for (int j = 0; (adapter != null) && (j < adapter.length); j++) {
                if (adapter[j].getKey().contains(bus)) {
                    HostScsiTopologyTarget[] target = adapter[j].getTarget();
                    if (target != null) {
                        targetCount += target.length;
                    }
                    for (int k = 0; (target != null) && (k < target.length); k++) {
                        HostScsiTopologyLun[] lun = target[k].getLun();
                        pathCount += lun.length;
                        for (int l = 0; (lun != null) && (l < lun.length); l++) {
                            lunKey = lun[l].getKey();
                            if (!lunList.contains(lunKey)) {
                                lunList.add(lunKey);
                            }
                        }
                    }
                }
            }
            countDetails.append(targetCount);
            countDetails.append(" | ");
            countDetails.append(lunList.size());
            countDetails.append(" | ");
            countDetails.append(pathCount);
        } catch (Exception e) {
            AMLog.debug("VMWareESXDataCollector ==> getCountDetails : Exception occurred while collecting Count Details for Host Bus Adapter ==>" + bus + " : Error ==> " + e.getMessage());
            e.printStackTrace();
        }
        return countDetails.toString();
    }
}
