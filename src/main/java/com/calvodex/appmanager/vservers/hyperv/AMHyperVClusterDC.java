/*
 * Polls a Hyper-V cluster monitor by loading the cluster's known child resources, running a
 * cluster script on one associated host, and turning the returned inventory into stored metrics,
 * child resources and health states. The host used is the first one that allows data collection
 * and passes an authentication run of the same script. initiateDC drives each poll and needs
 * setResID to have set the cluster id first. collectData then runs node discovery, scalar metrics,
 * disks, networks, network messages and clustered VMs in that order, all sharing clusterUtil and
 * the clusterDetails map. Availability, root cause analysis and the poll's success or failure
 * status are recorded after collection.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.MGUtil;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.vservers.util.HyperVConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class AMHyperVClusterDC implements MGMoPollerInf {
    private HyperVUtil util = new HyperVUtil();
    /**
     * Rebuilt in collectData for each poll with that poll's times, so every discovery and metric
     * method must run after it is set; it stays null until a script run returns an inventory.
     */
    private AMHyperVClusterUtil clusterUtil;
    private Long clusterResourceId;
    private String resourceName;
    /**
     * Set in collectData right after the script returns, or in initiateDC when no host connects;
     * it is the timestamp passed to thresholds and RCA.
     */
    private Long dataCollectedTime;
    /**
     * Taken once at the start of initiateDC and repeated in every log line, so all entries of one
     * poll share it; it is also the base for the next poll time.
     */
    private Long logTime;
    /**
     * Keyed by resource type, then resource name, then column name to value, as loaded at the
     * start of each poll. Node and VM discovery remove matched entries from the inner maps, so
     * what remains afterwards is the set of known children that the script did not report.
     */
    private LinkedHashMap<String, HashMap<String, HashMap<String, Object>>> clusterDetails = null;
    private AMThresholdApplier thresholdObj = new AMThresholdApplier();

    @Override
    public void setResID(String resID) {
        // Must be called before initiateDC, which reads this id on its first step; a non-numeric
        // id throws NumberFormatException.
        clusterResourceId = Long.parseLong(resID);
    }

    @Override
    public void initiateDC(HashMap args) {
        // A default of 300 seconds; it is kept when no host is associated and replaced by the
        // chosen host's POLLINTERVAL, or 300 if that is absent, after a successful connection.
        args.put("pollinterval", 300);
        resourceName = (String) args.get("resourceName");
        logTime = System.currentTimeMillis();
        // All cluster resource types are loaded at once, so every later step reads its existing
        // children from this one map instead of querying again.
        clusterDetails = AMHyperVClusterUtil.getHyperVClusterDetails(clusterResourceId, HyperVConstants.ALL_CLUSTER_RESOURCETYPES, resourceName, logTime);

        AMLog.debug("[HyperVClusterDC] Cluster DC Starts for resourceID: "+clusterResourceId+" resourceName: "+resourceName+" HyperV Cluster DC LogTime: "+logTime);
        // Hosts are keyed by resource name, and each value carries the HOSTNAME, USERNAME,
        // PASSWORD, DCSTARTED, RESOURCEID and POLLINTERVAL columns read in this class.
        HashMap<String, HashMap<String, Object>> hostDetails = clusterDetails.get("Hyper-V-Server");

        if(hostDetails!= null && !hostDetails.isEmpty()){
            HashMap<String, Object> dcConnectionProp = null;

            boolean isConnectionAvailable = false;
            // Hosts are tried in the map's iteration order, and the loop breaks at the first host
            // that authenticates, so hosts after it are never contacted in this poll.
            for(HashMap<String, Object> hostDetail : hostDetails.values()){
                Integer dcStarted = (Integer) hostDetail.get("DCSTARTED");
                if (dcStarted != HyperVConstants.DC_ALLOWED) {
                    continue;
                }
                isConnectionAvailable = checkConnectionForHost(hostDetail);
                if(isConnectionAvailable){
                    dcConnectionProp = hostDetail;
                    break;
                }
            }

            // The first host that both allows data collection and authenticates is used for the
            // whole cluster, and the rest are not tried. With no usable host, collectData is
            // skipped and a down availability and a failed data collection are recorded.
            if(isConnectionAvailable) {
                collectData(dcConnectionProp);
                args.put("pollinterval",dcConnectionProp.getOrDefault("POLLINTERVAL",300));
                // Availability is set up whenever authentication succeeded, even if collectData
                // then received an ErrorMsg from the script and stored nothing.
                thresholdObj.applyThreshold(clusterResourceId.intValue(), HyperVConstants.MONITOR_AVAILABILITYID.intValue(), HyperVConstants.AVAILABILITY_UP.intValue(), dataCollectedTime, "");
            }
            else{
                // no data collection ran in this poll, so stamp the down status with the current time
                dataCollectedTime = System.currentTimeMillis();
                thresholdObj.applyThreshold(clusterResourceId.intValue(), HyperVConstants.MONITOR_AVAILABILITYID.intValue(), HyperVConstants.AVAILABILITY_DOWN.intValue(), dataCollectedTime, "");
            }

            // RCA runs in both branches and after availability has been applied, so it sees this
            // poll's availability value.
            new AMRCAnalyser().applyRCA(clusterResourceId.intValue(), HyperVConstants.MONITOR_HEALTHID.intValue(), dataCollectedTime);
            Integer pollinterval = (Integer) args.get("pollinterval");
            // Interval seconds become milliseconds: with 300, 300 * 1000 = 300000, so the next
            // poll is stamped logTime + 300000, five minutes after this poll began.
            long nextPoll = logTime + (pollinterval * 1000);
            // Records the poll result as information and success when a host connected, otherwise
            // as error and failure, with logTime as the collection time.
            Constants.updateErrors(clusterResourceId.intValue(), isConnectionAvailable ? "information" : "error", isConnectionAvailable ? "am.datacollection.success" : "am.datacollection.failure", logTime, nextPoll, -1, logTime);
        }
        else{
            // No availability, RCA or status row is written on this path, so the monitor keeps
            // whatever state it had.
            AMLog.debug("[HyperVClusterDC] No Hyper-V Host Associated for this Monitor Group Hence Stopping the DC Process. HyperV Cluster DC LogTime: "+logTime);
        }
    }

    /**
     * Runs the cluster script in its check mode with the host's stored credentials and reports
     * whether it authenticated. The only thing treated as failure is an ErrorMsg property in the
     * result, which is logged with the host name.
     */
    private boolean checkConnectionForHost(HashMap<String, Object> hostDetail) {
        String hostName = (String) hostDetail.get("HOSTNAME");
        String userName = (String) hostDetail.get("USERNAME");
        String password = (String) hostDetail.get("PASSWORD");
        Vector<String> args = new Vector<>();
        // The first script argument is "1" here and "0" in collectData, so the same script serves
        // both the connection check and the full collection.
        args.add("1");

        Properties authResult = util.validateHyperVProps(hostName, userName, password, args,"HyperVClusterDC.vbs");

        if(authResult.getProperty("ErrorMsg")!= null){
            AMLog.debug("[HyperVClusterDC] Authentication failed for Associated Hyper-V Host : "+hostName+" - "+authResult.getProperty("ErrorMsg")+". HyperV Cluster DC LogTime: "+logTime);
            return false;
        }
        return true;
    }

    /**
     * Runs the cluster script in collection mode on the chosen host, times it, and hands the
     * HyperVClusterInventory object to the six processing steps.
     */
    private void collectData(HashMap<String, Object> hostCred) {
        String hostName = (String) hostCred.get("HOSTNAME");
        String userName = (String) hostCred.get("USERNAME");
        String password = (String) hostCred.get("PASSWORD");

        Vector<String> args = new Vector<>();
        args.add("0");
        long initTime = System.currentTimeMillis();
        JsonObject clusterData = util.getHyperVScirptOutput(hostName, userName, password, args,"HyperVClusterDC.vbs", clusterResourceId.toString());
        dataCollectedTime = System.currentTimeMillis();
        // The response time is only written to the debug log and is not stored as a metric.
        long respTime = dataCollectedTime - initTime;

        AMLog.debug("[HyperVClusterDC] Data Collected for resourceID: "+clusterResourceId+" resourceName: "+resourceName+" Collected Time: "+dataCollectedTime+" Script Response time: "+respTime+" HyperV Cluster DC LogTime: "+logTime + "\n Script Output:\n"+clusterData.toString());

        // On a script error nothing is stored, and initiateDC still marks the cluster as up
        // because the host had authenticated.
        if (clusterData.has("ErrorMsg")) {
            String errorMessage = clusterData.getAsJsonPrimitive("ErrorMsg").getAsString();
            AMLog.debug("[HyperVClusterDC] Data Collection failed during script execution for resourceID: "+clusterResourceId+" resourceName: "+resourceName+" attempted Node: "+hostName+" error message: "+errorMessage+" HyperV Cluster DC LogTime: "+logTime);
            return ;
        }else if(clusterData.has("HyperVClusterInventory")){
            clusterData = clusterData.getAsJsonObject("HyperVClusterInventory");
            AMLog.debug("[HyperVClusterDC] Retrieved HyperVClusterInventory for resourceID: "+clusterResourceId+" resourceName: "+resourceName+ " HyperV Cluster DC LogTime: "+logTime);
            clusterUtil = new AMHyperVClusterUtil(clusterResourceId, resourceName, dataCollectedTime, logTime);

            // Each step except getScalarMetrics catches its own exceptions, so a failure in one
            // section does not stop the sections after it.
            discoverClusterNodes(clusterData);
            getScalarMetrics(clusterData);
            getDiskDetails(clusterData);
            getNetworkDetails(clusterData);
            getNetworkMessageDetails(clusterData);
            discoverClusteredVMs(clusterData);
        }

        AMLog.debug("[HyperVClusterDC] DC Process Completed. HyperV Cluster DC LogTime: "+logTime);
    }

    /**
     * Matches the nodes reported by the script against the known hosts, registers and associates
     * new ones, and rebuilds the cluster's host rule. Known hosts that are no longer reported are
     * passed on for de-association.
     */
    private void discoverClusterNodes(JsonObject clusterData) {
        HashMap<String, String> newHostList = new HashMap<>();
        Vector<String> hostIds = new Vector<>();
        try {
            HashMap<Integer, Properties> nodeDetails = util.getJsonArray(clusterData,"Nodes");
            if (nodeDetails != null && !nodeDetails.isEmpty()) {
                HashMap<String, HashMap<String, Object>> existingHostMap = clusterDetails.get("Hyper-V-Server");
                for(Properties nodeProps : nodeDetails.values()){
                    String hostName = nodeProps.getProperty("NodeName","");
                    boolean isExistingHost = false;

                    // This loop variable shadows the field, which is why the log lines in this
                    // method use this.resourceName.
                    for(String resourceName : existingHostMap.keySet()){
                        String existingHostName = (String) existingHostMap.get(resourceName).get("HOSTNAME");
                        // Host names match without regard to case: a reported node "NODE1" matches
                        // a stored HOSTNAME "node1", and that host's RESOURCEID is kept in
                        // hostIds.
                        if(!existingHostName.equalsIgnoreCase(hostName)){
                            continue;
                        }
                        Long existingHostId = (Long) existingHostMap.get(resourceName).get("RESOURCEID");
                        hostIds.add(String.valueOf(existingHostId));
                        // The matched entry is removed and the loop breaks straight away, so the
                        // keySet is not iterated again after the change, which would raise
                        // ConcurrentModificationException.
                        existingHostMap.remove(resourceName);
                        isExistingHost = true;
                        break;
                    }

                    if(!isExistingHost){
                        // Keyed by the upper-cased name, so two reported nodes differing only in
                        // case collapse into one entry, and the later spelling wins.
                        newHostList.put(hostName.toUpperCase(), hostName);
                    }
                }

                // The host rule is rebuilt only when a new host appears; if every node is already
                // known, the existing rule is left untouched.
                if (newHostList.size() > 0) {
                    AMLog.debug("[HyperVClusterDC] New Node Lists for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+this.resourceName+" HyperV Cluster DC LogTime: "+logTime+"\n New Nodes List:"+newHostList.toString());
                    Vector<String> hostResIDs = clusterUtil.checkAndInsertHostAsMO(newHostList);

                    AMLog.debug("[HyperVClusterDC] Associating New Node ResID Lists for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+this.resourceName+" HyperV Cluster DC LogTime: "+logTime+"\n Associated Node IDs List:"+hostResIDs.toString());
                    MGUtil.associateMonitor(clusterResourceId.intValue(), hostResIDs, false, true);

                    // hostIds now holds the matched existing hosts plus the newly created ones, so
                    // the rule covers every node reported in this poll.
                    hostIds.addAll(hostResIDs);

                    int attributeAffected = RuleAnalyser.getAttributeType(String.valueOf(17));
                    // Existing rules for this cluster and attribute type are deleted before the
                    // insert, so repeated polls with new nodes leave one rule and not a growing
                    // set.
                    RuleAnalyser.deleteExistingRules(clusterResourceId.toString(), attributeAffected);

                    HashMap ruleInfo = new HashMap();
                    ruleInfo.put("RULE_TYPE", String.valueOf(1));
                    ruleInfo.put("CONDITION_SEVERITY", String.valueOf(1));
                    ruleInfo.put("HAID", clusterResourceId.toString());
                    ruleInfo.put("SELECTED_MONITORS", hostIds);
                    ruleInfo.put("CONDITION_ATTRIBUTE", String.valueOf(1));
                    ruleInfo.put("TARGET_SEVERITY", String.valueOf(1));
                    ruleInfo.put("NO_OF_MONITORS", String.valueOf(-1));
                    ruleInfo.put("MONITOR_CONDITION", "true");
                    ruleInfo.put("ATTRIBUTE_AFFECTED", String.valueOf(1));

                    RuleAnalyser.insertIntoRulesTables(ruleInfo);
                }
                AMLog.debug("[HyperVClusterDC] DeAssociating Missing Existing Nodes List for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+this.resourceName+" HyperV Cluster DC LogTime: "+logTime+"\n Associated Node IDs List:"+existingHostMap.toString());
                // Runs whether or not new hosts were added; because matched hosts were removed
                // above, the map now holds only hosts the cluster no longer reports.
                clusterUtil.checkAndDeAssociateMissingChildMonitors(existingHostMap);
            }
        } catch (Exception e) {
            AMLog.debug("[HyperVClusterDC] Exception occured during Node Discovery Process for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+this.resourceName+" HyperV Cluster DC LogTime: "+logTime+" Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Stores the ClusterDetails object's values as configuration attributes of the cluster monitor
     * itself. It has no try block, so an exception here leaves collectData and initiateDC.
     */
    private void getScalarMetrics(JsonObject clusterData) {
        HashMap<String, String> scalarAttrMap = util.getJsonObject(clusterData,"ClusterDetails");

        if(scalarAttrMap != null && !scalarAttrMap.isEmpty()){
            Properties scalarDetailsProps = new Properties();
            scalarDetailsProps.putAll(scalarAttrMap);

            // The column list comes from the shared attribute map under "Scalar", which decides
            // which of the script's keys are stored.
            List<List<String>> configAttributesList = HyperVConstants.clusterMoResTypesToAttributeTypeMap.get("Scalar").get("ConfigAttributes");

            AMLog.debug("[HyperVClusterDC] Scalar Attributes for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+resourceName+" HyperV Cluster DC LogTime: "+logTime+"\n Scalar Attributes Column List:"+ configAttributesList.toString()+"\n Scalar Attributes Metrics Details:"+scalarDetailsProps.toString());

            clusterUtil.insertConfigAttributesForMo(clusterResourceId.intValue(), scalarDetailsProps, configAttributesList);
        }
    }

    /**
     * Processes the cluster shared volumes reported under "Disk", matched by VolumeID. It updates
     * display names, resolves resource ids, stores configuration and metric rows, applies
     * thresholds, then removes volumes that are known but missing.
     */
    private void getDiskDetails(JsonObject clusterData) {
        try{
            HashMap<Integer, Properties> diskDetails = util.getJsonArray(clusterData,"Disk");

            if(diskDetails != null && !diskDetails.isEmpty()) {
                HashMap<String, HashMap<String, Object>> existingMOListMap = clusterDetails.get("ClusterSharedVolume");
                int queryResult[] = null;

                String moResType = "ClusterSharedVolume";
                String primaryColumn = "VolumeID";
                String insertQuery = "INSERT INTO AM_HYPERVCLUSTER_CSV_METRICS(RESOURCEID,DISKNAME,DISKSIZE,DISKUSED,DISKFREE,DISKUSEDPERCENTAGE,DISKFREEPERCENTAGE,COLLECTIONTIME) VALUES(?,?,?,?,?,?,?,?)";
                List<List<String>> configAttributesList = HyperVConstants.clusterMoResTypesToAttributeTypeMap.get(moResType).get("ConfigAttributes");
                List<List<String>> dataTableAttributesList = HyperVConstants.clusterMoResTypesToAttributeTypeMap.get(moResType).get("DataTableAttributes");
                List<List<String>> rcaAttributesList = HyperVConstants.clusterMoResTypesToAttributeTypeMap.get(moResType).get("RCAEnabledAttributes");

                // Display names are updated and resource ids resolved before any insert, since the
                // inserts and thresholds use the rows as these calls leave them.
                clusterUtil.checkAndUpdateMODisplayName(diskDetails, existingMOListMap, moResType, primaryColumn);
                clusterUtil.getMoIdForDcValues(moResType, primaryColumn, diskDetails, existingMOListMap);

                clusterUtil.insertConfigAttributes(diskDetails, configAttributesList);
                // The returned array holds one result per batched row and is only written to the
                // debug log.
                queryResult = clusterUtil.insertDataTableAttributes(diskDetails, insertQuery, dataTableAttributesList);

                // Thresholds use the RCA-enabled attribute list, unlike the configuration list
                // used for networks.
                clusterUtil.applyThresholdForDCValues(diskDetails, rcaAttributesList, "ClusterSharedVolume", HyperVConstants.CLUSTER_DISK_HEALTHID, HyperVConstants.CLUSTER_DISK_AVAILABILITYID);

                // Cleanup comes last, after all inserts and thresholds for this poll's rows, and
                // receives the same existing map that the earlier calls used.
                clusterUtil.deleteMissingTabularMOs(existingMOListMap, moResType);

                AMLog.debug("[HyperVClusterDC] Cluster Disk Attributes Details for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+resourceName+" HyperV Cluster DC LogTime: "+logTime+"\n Cluster Disk Config Attributes Column List:"+ configAttributesList.toString()+"\n Cluster Disk DataTable Attributes Column List:"+ dataTableAttributesList.toString()+"\n Cluster Disk RCA Enabled Attributes Column List:"+ rcaAttributesList.toString()+"\n Cluster Disk Attributes Metrics Details:"+diskDetails.toString()+"\nQuery Result : "+Arrays.toString(queryResult));
            }
        } catch (Exception e) {
            AMLog.debug("[HyperVClusterDC] Exception occured while Processing Cluster Disk Details for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+resourceName+" HyperV Cluster DC LogTime: "+logTime+" Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Processes the cluster networks reported under "Networks", matched by NetworkName. Unlike
     * disks it has no display-name step, and thresholds run over the configuration attribute list.
     */
    private void getNetworkDetails(JsonObject clusterData) {
        try{
            HashMap<Integer, Properties> networkDetails = util.getJsonArray(clusterData,"Networks");

            if(networkDetails != null && !networkDetails.isEmpty()) {
                HashMap<String, HashMap<String, Object>> existingMOListMap = clusterDetails.get("ClusterNetwork");
                int queryResult[] = null;

                String moResType = "ClusterNetwork";
                String primaryColumn = "NetworkName";
                // Four columns and four placeholders; the row values are bound in the order given
                // by the DataTableAttributes list.
                String insertQuery = "INSERT INTO AM_HYPERVCLUSTER_NETWORKS_METRICS(RESOURCEID,ADDRESS,ROLE,COLLECTIONTIME) VALUES(?,?,?,?)";

                List<List<String>> configAttributesList = HyperVConstants.clusterMoResTypesToAttributeTypeMap.get(moResType).get("ConfigAttributes");
                List<List<String>> dataTableAttributesList = HyperVConstants.clusterMoResTypesToAttributeTypeMap.get(moResType).get("DataTableAttributes");

                clusterUtil.getMoIdForDcValues(moResType, primaryColumn, networkDetails, existingMOListMap);

                clusterUtil.insertConfigAttributes(networkDetails, configAttributesList);
                queryResult = clusterUtil.insertDataTableAttributes(networkDetails, insertQuery, dataTableAttributesList);

                clusterUtil.applyThresholdForDCValues(networkDetails, configAttributesList, moResType, HyperVConstants.CLUSTER_NETWORK_HEALTHID, HyperVConstants.CLUSTER_NETWORK_AVAILABILITYID);

                clusterUtil.deleteMissingTabularMOs(existingMOListMap, moResType);

                AMLog.debug("[HyperVClusterDC] Cluster Network Attributes Details for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+resourceName+" HyperV Cluster DC LogTime: "+logTime+"\n Cluster Network Config Attributes Column List:"+ configAttributesList.toString()+"\n Cluster Network DataTable Attributes Column List:"+ dataTableAttributesList.toString()+"\n Cluster Network Attributes Metrics Details:"+networkDetails.toString()+"\nQuery Result : "+Arrays.toString(queryResult));
            }
        } catch (Exception e) {
            AMLog.debug("[HyperVClusterDC] Exception occured while Processing Cluster Network Details for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+resourceName+" HyperV Cluster DC LogTime: "+logTime+" Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Processes per-network message counters reported under "NetworkMessages", matched by
     * NetworkMsgName, storing only metric rows and no configuration attributes.
     */
    private void getNetworkMessageDetails(JsonObject clusterData) {
        try{
            HashMap<Integer, Properties> networkMsgDetails = util.getJsonArray(clusterData,"NetworkMessages");

            if(networkMsgDetails != null && !networkMsgDetails.isEmpty()) {
                HashMap<String, HashMap<String, Object>> existingMOListMap = clusterDetails.get("ClusterNetMsg");
                int queryResult[] = null;

                String moResType = "ClusterNetMsg";
                String primaryColumn = "NetworkMsgName";
                String insertQuery = "INSERT INTO AM_HYPERVCLUSTER_NETWORKMESSAGES_METRICS(RESOURCEID,BYTESRECEIVED,BYTESSENT,MESSAGESRECEIVED,MESSAGESSENT,COLLECTIONTIME) VALUES(?,?,?,?,?,?)";

                // One list serves both the metric insert and the threshold step for this resource
                // type.
                List<List<String>> attributesList = HyperVConstants.clusterMoResTypesToAttributeTypeMap.get(moResType).get("DataTableAttributes");

                clusterUtil.getMoIdForDcValues(moResType, primaryColumn, networkMsgDetails, existingMOListMap);

                queryResult = clusterUtil.insertDataTableAttributes(networkMsgDetails, insertQuery, attributesList);

                clusterUtil.applyThresholdForDCValues(networkMsgDetails, attributesList, moResType, HyperVConstants.CLUSTER_NETWORK_MSG_HEALTHID, HyperVConstants.CLUSTER_NETWORK_MSG_AVAILABILITYID);

                clusterUtil.deleteMissingTabularMOs(existingMOListMap, moResType);

                AMLog.debug("[HyperVClusterDC] Cluster Network Message Attributes Details for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+resourceName+" HyperV Cluster DC LogTime: "+logTime+"\n Cluster Network Message DataTable Attributes Column List:"+ attributesList.toString()+"\n Cluster Network Message Attributes Metrics Details:"+networkMsgDetails.toString()+"\nQuery Result : "+Arrays.toString(queryResult));
            }
        } catch (Exception e) {
            AMLog.debug("[HyperVClusterDC] Exception occured while Processing Cluster Network Message Details for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+resourceName+" HyperV Cluster DC LogTime: "+logTime+" Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Discovers the clustered virtual machines, stores each known VM's configuration and owner
     * node, runs RCA for it, and de-associates known VMs that the cluster no longer reports.
     */
    private void discoverClusteredVMs(JsonObject clusterData) {
        try {
            HashMap<Integer, Properties> clusteredVMDetails = util.getJsonArray(clusterData,"ClusteredVMs");
            // An empty default lets a cluster with no VM type in its details go through the same
            // path.
            HashMap<String, HashMap<String, Object>>  existingVMListMap = clusterDetails.getOrDefault("HyperVVirtualMachine",new HashMap<>());

            if(clusteredVMDetails!= null && !clusteredVMDetails.isEmpty()) {
                List<List<String>> attributesList = HyperVConstants.clusterMoResTypesToAttributeTypeMap.get("ClusterVM").get("ConfigAttributes");

                // Discovery runs before the loop, and only VMs present in existingVMListMap
                // afterwards get attributes, pattern matching and RCA; any others are skipped.
                clusterUtil.discoverClusterVMs(existingVMListMap, clusteredVMDetails);

                for (Properties props : clusteredVMDetails.values()) {
                    String resourceName = props.getProperty("ResourceName");
                    if(!existingVMListMap.containsKey(resourceName)){
                        continue;
                    }
                    // Removing the entry here leaves only unreported VMs in the map for the
                    // de-association step below.
                    Long moResID = (Long) existingVMListMap.remove(resourceName).getOrDefault("RESOURCEID", -1);
                    clusterUtil.insertConfigAttributesForMo(moResID.intValue(), props ,attributesList);
                    // The OwnerNode value, or an empty string when absent, goes through the
                    // pattern matcher for attribute id 81431 so a change of owner host can be
                    // checked against its rule.
                    thresholdObj.applyPatternMatcher(moResID.intValue(), 81431, props.getProperty("OwnerNode",""), dataCollectedTime, "");
                    new AMRCAnalyser().applyRCA(moResID.intValue(), HyperVConstants.CLUSTER_VM_HEALTHID.intValue(), dataCollectedTime);
                }
            }
            AMLog.debug("[HyperVClusterDC] DeAssociating Missing Existing VM List for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+resourceName+" HyperV Cluster DC LogTime: "+logTime+"\n Associated VM IDs List:"+ existingVMListMap.toString());
            // This runs outside the if, so when ClusteredVMs is empty or missing every known VM is
            // passed for de-association.
            clusterUtil.checkAndDeAssociateMissingChildMonitors(existingVMListMap);

        } catch (Exception e) {
            AMLog.debug("[HyperVClusterDC] Exception occured during Cluster VM Discovery Process for HyperVCluster resourceID: "+clusterResourceId+" resourceName: "+resourceName+" HyperV Cluster DC LogTime: "+logTime+" Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }
}
