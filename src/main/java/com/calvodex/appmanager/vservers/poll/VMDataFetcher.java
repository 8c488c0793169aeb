/*
 * Collects process, Windows service, event log and disk data for one monitored machine, identified
 * by a resource ID and name, and passes the results to the host resource monitor's checks,
 * threshold rules and root-cause analysis. The constructor resolves the data collection API, loads
 * the HostDetails for the resource name, and reads MODE and ISKERBEROS from AM_HOSTINFO. The fetch
 * methods share the resulting host, mode, isWMIMode and isKerberos fields. Process and disk
 * collection build a table that maps each command to an empty output vector, run it through a
 * protocol class chosen by OS type, and then read their own command's output.
 * handlePerformancePollingConfig uses only its arguments and global configuration flags.
 */
package com.calvodex.appmanager.vservers.poll;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.server.hostresources.util.ServerMOUtil;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.eventlog.util.EventLogUtil;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class VMDataFetcher {

    /**
     * Parsed as a long for SQL and as an int for monitor calls, so it must hold a numeric ID; a
     * non-numeric value throws NumberFormatException at the first parse.
     */
    private String resourceID = null;
    private String resourceName = null;
    private ApplnDataCollectionAPI api = null;
    /**
     * One monitor per fetcher, used for command lookup, for reading configured processes and
     * services, and for the running, disk and attribute checks.
     */
    private HostResourceMonitor hostresource = new HostResourceMonitor();
    /**
     * Set from the API's collected data under the "HOST" key. When it is null, each of the four
     * fetch methods logs and returns without collecting.
     */
    private HostDetails host;
    /**
     * Raw MODE value from AM_HOSTINFO. It stays null when no row exists for the resource, and it
     * is passed unchanged to the configured-services lookup.
     */
    private String mode;
    /**
     * True only when MODE equals "WMI" ignoring case; service and event log collection both return
     * early when it is false.
     */
    private boolean isWMIMode = false;

    /**
     * Kept as a Boolean so it can be written out as the string "true" or "false" under
     * kerberos_status. JDBC getBoolean yields false for a SQL NULL, and the field stays false when
     * no row is found.
     */
    private Boolean isKerberos = false;

    /**
     * All setup happens here, so a RemoteException, SQLException, IllegalArgumentException or
     * NumberFormatException from initialize reaches the caller and no instance is created.
     */
    public VMDataFetcher(String resID, String resName) throws Exception {
        this.resourceID = resID;
        this.resourceName = resName;
        initialize();
    }

    /**
     * Resolves the API, fetches the host by name, then reads the connection mode. The argument
     * check throws IllegalArgumentException only when the ID, the name and the API are all null.
     * In every other case the host lookup goes ahead.
     */
    private void initialize () throws RemoteException, SQLException{
        this.api = getApplnAPI();
        if (this.resourceID ==null && this.resourceName == null && api == null) {
            throw new IllegalArgumentException();
        }else{
            this.host = (HostDetails) api.getCollectData(this.resourceName, "HOST");
        }

        ResultSet rs = null;
        // The ID is parsed as a long before it is concatenated, so a non-numeric ID fails with
        // NumberFormatException before any query runs.
        String modeQuery = "select MODE,ISKERBEROS from AM_HOSTINFO where RESOURCEID="+Long.parseLong(resourceID);
        try {
            rs = AMConnectionPool.executeQueryStmt(modeQuery);
            // Only the first row is read. With no row, mode stays null and both flags keep their
            // false defaults.
            if (rs.next()) {
                mode = rs.getString("MODE");
                if("WMI".equalsIgnoreCase(mode)){
                    isWMIMode=true;
                }
                isKerberos = rs.getBoolean("ISKERBEROS");
            }
        } catch (SQLException e) {
            throw e;
        }finally{
            // Runs whether or not the query failed, so the statement behind the result set is
            // released before the SQLException is rethrown.
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Looks the API up by its registered name in the NMS utility registry and casts it; initialize
     * calls this for every instance.
     */
    public ApplnDataCollectionAPI getApplnAPI() {
        return (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
    }

    /**
     * Runs the "Process" category command for this host's OS and passes the configured processes,
     * a copy of the command output, the current time, the poll interval and the MODE property to
     * checkProcessIsRunning. Nothing is checked when the host is null or no protocol class exists
     * for the OS.
     */
    public void fetchProcessData(){
        AMLog.debug("[VMDataFetcher] inside fetchProcessDate()");
        if(host == null){
            AMLog.debug("[VMDataFetcher : fetchProcessDate()] Host cannot be null. Process details cannot be retrieved.");
            return;
        }
        Properties hostProps = host.getProperties();
        String osType=hostProps.getProperty("resourceType");

        // Windows guests in the KVMVirtualMachine category are handled as "Windows 10". The value
        // is also written back to resourceType so that setCliProperties, which reads that key,
        // uses the same OS name.
        if(hostProps.getProperty("category") != null && "KVMVirtualMachine".equalsIgnoreCase(hostProps.getProperty("category")) && "Windows".equalsIgnoreCase(osType)){
            osType="Windows 10";
            hostProps.put("resourceType","Windows 10");
        }
        setCliProperties(hostProps);
        AMLog.debug("[VMDataFetcher : fetchProcessDate()] Property details after setting cli properties :"+hostProps.toString());
        // AM_HOSTINFO values are merged after the CLI properties, so any key they share (HOST, for
        // example) ends up holding the database value.
        Properties amHostProps = DBUtil.getAMHostInfo(resourceID);
        if(amHostProps != null){
            hostProps.putAll(amHostProps);
        }
        // Set after the merge so the Kerberos flag read in initialize wins over any same-named key
        // from the database.
        hostProps.put("kerberos_status", isKerberos.toString());

        Vector<String> categoryVector = new Vector<String>();
        categoryVector.add("Process");
        // The lookup is limited to the "Process" category; the returned map goes from category to
        // command.
        Map<String, String> catIdVsCmd = hostresource.getCatIdVsCmdForThisHost(osType, categoryVector);
        Properties cmdVsCatId = new Properties();
        if(catIdVsCmd !=null){
            for(Object en :catIdVsCmd.keySet()){
                String catId = (String)en;
                cmdVsCatId.setProperty(catIdVsCmd.get(catId), catId);
            }
        }
        // Each command gets its own empty vector for the protocol class to fill. A map of {Process
        // -> cmd} becomes {cmd -> []}.
        Hashtable<String, Vector> cmdVsOutputVec = new Hashtable<String, Vector>();
        String processcmd="";
        if(catIdVsCmd != null){
            for(Object en : catIdVsCmd.keySet()){
               Vector outputvec = new Vector();
               cmdVsOutputVec.put(catIdVsCmd.get((String)en), outputvec);
            }
            // processcmd becomes null when the map has no "Process" entry, and stays "" when there
            // is no map at all.
            processcmd = catIdVsCmd.get("Process");
        }
        AMLog.debug("[VMDataFetcher : fetchProcessDate()] cmdVsOutputVec ====>"+cmdVsOutputVec);
        // The protocol class depends on osType, so the "Windows 10" rewrite above also decides
        // which implementation runs.
        PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(osType);
        if (pdcifc == null) {
            String dcErrors =  "Protocol Class For this Object "+osType+" is null. Cannot proceed datacollection.";
            AMLog.debug("[VMDataFetcher : fetchProcessDate()] Error while collecting Proess for the host =====>"+dcErrors);

        }else{
            AMLog.debug("[VMDataFetcher : fetchProcessDate()] hostProps ====>"+hostProps);
            // MONITORTYPE is derived from the OS type and added just before the call, so it
            // appears in hostProps only on this path.
            hostProps.put("MONITORTYPE",PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
            Hashtable outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
            AMLog.debug("[VMDataFetcher : fetchProcessDate()]  : The output for host :"+this.resourceName+" is =====>"+outputs);
            Vector processVector = new Vector();
            Vector processVectorClone = null;
            AMLog.debug("[VMDataFetcher : fetchProcessDate()] The process command for host : "+this.resourceName+" is "+processcmd);
            if(processcmd !=null){
                // Vector.clone gives a shallow copy, so checkProcessIsRunning receives a separate
                // list holding the same element objects. If processcmd is null, a null clone is
                // passed on.
                processVector = (Vector) outputs.get(processcmd);
                processVectorClone = (Vector)processVector.clone();
            }
            Vector configuredprocesses = hostresource.getConfiguredProcessForHost(Integer.parseInt(this.resourceID));
            hostresource.checkProcessIsRunning(configuredprocesses, processVectorClone, System.currentTimeMillis(), Integer.parseInt(this.resourceID), this.host.getPollInterval(),-1L, hostProps.getProperty("MODE"));
        }
    }

    /**
     * Compares the host's configured Windows services with the services currently reported by the
     * host. This runs only for a non-null host in WMI mode, and only when at least one service is
     * configured.
     */
    public void fetchServiceData(){
        AMLog.debug("[VMDataFetcher] inside fetchServiceData()");
        if(host == null){
            AMLog.debug("[VMDataFetcher : fetchServiceData()] Host cannot be null. Service details cannot be retrieved.");
        	return;
        }
        if(!isWMIMode){
            AMLog.debug("[VMDataFetcher : fetchServiceData()] Service details cannot be retrieved for Host not in WMI mode.");
        	return;
        }
        long dcStartTime = System.currentTimeMillis();
        Properties hostProps = host.getProperties();
        String osType = hostProps.getProperty("resourceType");
        // Only the local osType is rewritten here; hostProps keeps its original resourceType for
        // the service lookups.
        if(hostProps.getProperty("category") != null && "KVMVirtualMachine".equalsIgnoreCase(hostProps.getProperty("category")) && "Windows".equalsIgnoreCase(osType)){
            osType="Windows 10";
        }
        // Next poll time in milliseconds. A 300-second interval puts it 300000 ms after
        // dcStartTime; it is used only in the error record.
        long nextpoll = dcStartTime + (host.getPollInterval() * 1000);
        AMLog.debug("[VMDataFetcher : fetchServiceData()] next poll interval is at :" + new Date(nextpoll).toString());
        Vector configuredservices = hostresource.getConfiguredServicesForHost(this.resourceID, mode, hostProps);
        int noOfConfServices = configuredservices.size();
        AMLog.debug("[VMDataFetcher : fetchServiceData()] configuredservices=" + configuredservices + ", size === " + noOfConfServices);
        if (noOfConfServices > 0) {
            boolean isServicesRunning = true;
            Vector serviesrunning = hostresource.getAllServicesInHost(host, Long.parseLong(resourceID), false);
            AMLog.debug("[VMDataFetcher : fetchServiceData()]  List of Services running for the resource id : "+this.resourceID+" is ===>"+serviesrunning);
            try {
                // A single-element result is read as a status row whose first entry is the
                // message. An "Error #" message sets the availability attribute to 1, runs RCA on
                // the Health attribute and records the error up to the next poll. Any other
                // message that is not "Data Collection Successful", in a row whose size is not 3,
                // skips the check without recording anything.
                if (serviesrunning.size() == 1) {
                    Vector v = (Vector) serviesrunning.get(0);
                    String err = (String) v.get(0);
                    if (err.startsWith("Error #")) {
                        isServicesRunning = false;
                        AMThresholdApplier apply = new AMThresholdApplier();
                        apply.applyThreshold(Integer.parseInt(resourceID),
                                721, 1L, dcStartTime, err
                                + "<br>");
                        new AMRCAnalyser().applyRCA(Integer.parseInt(resourceID), hostresource.getAttributeId("Health", osType), dcStartTime);
                         Constants.updateErrors(
                                        Integer.parseInt(resourceID), "error",
                                        err, dcStartTime, nextpoll, -1, dcStartTime);
                    } else if (!err.equalsIgnoreCase("Data Collection Successful") && v.size() != 3) {

	                        isServicesRunning = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isServicesRunning) {
            	if(serviesrunning.size()>0)
            	{
	            	// When the first element is a String or a Vector it is always dropped before
	            	// the check, so a status row is never compared as a service.
	            	Object ob = serviesrunning.get(0);
	            	if(ob instanceof String || ob instanceof Vector)
	            	{
	            		serviesrunning.remove(0);
	            	}
            	}
                hostresource.checkServicesIsRunning(Integer.parseInt(resourceID), configuredservices, serviesrunning, dcStartTime);
            }
        }
    }

    /**
     * Reads events from the host's event log for the last 300 seconds and matches them against the
     * rules configured for this resource. Collection is enabled only when the first
     * AM_HOSTEVENTLOGSTATUS row has STATUS 1, and a SQL error counts as disabled. The status query
     * runs before the host and WMI checks.
     */
    public void fetchEventLogData() {
        AMLog.debug("[VMDataFetcher] inside fetchEventLogData()");
        ResultSet rs = null;
        boolean fetchEvent = false;
        String statusQuery = "SELECT STATUS FROM AM_HOSTEVENTLOGSTATUS WHERE RESOURCEID='"
                + Long.parseLong(resourceID) + "'";
        try {
            rs = AMConnectionPool.executeQueryStmt(statusQuery);
            if (rs.next() && rs.getInt(1) == 1) {
                fetchEvent = true;
            }
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        if(host == null){
        	 AMLog.debug("[VMDataFetcher : fetchEventLogData()] Host cannot be null. Service details cannot be retrieved.");
             return;
        }
        if(!isWMIMode){
            AMLog.debug("[VMDataFetcher : fetchEventLogData()] Event Log details cannot be retrieved for Host not in WMI mode.");
            return;
        }
        if (!fetchEvent) {
            AMLog.debug("[VMDataFetcher : fetchEventLogData()] Status of fetching event log data is disabled.");
            return;
        }
        long dcStartTime = System.currentTimeMillis();
        Properties hostProps = host.getProperties();
        // Look-back window, in seconds, passed to getEventsAsList.
        long intervalinsec = 300;
        String osType=hostProps.getProperty("resourceType");
        if(hostProps.getProperty("category") != null && "KVMVirtualMachine".equalsIgnoreCase(hostProps.getProperty("category")) && "Windows".equalsIgnoreCase(osType)){
            osType="Windows 10";
            hostProps.put("resourceType","Windows 10");
        }
        setCliProperties(hostProps);
        hostProps.put("kerberos_status", isKerberos.toString());
        EventLogUtil eventLogUtil = new EventLogUtil();
        try {
            // Index 0 of the result holds the mapped rules and index 1 the rule counts. The last
            // data collection time and the current time are appended to the end, and
            // matchEventLogs receives the whole list.
            ArrayList matchedruleprops = AMAttributesCache.getMatchedRulesNew(
                            Integer.parseInt(this.resourceID), osType);
            HashMap matchrulecounts = (HashMap) matchedruleprops.get(1);
            HashMap mappedRules = (HashMap) matchedruleprops.get(0);
            matchedruleprops.add(Long.valueOf(AMUptimeCorrectionUtil.getLastDCTimeForHost(Integer.parseInt(this.resourceID))));
            matchedruleprops.add(Long.valueOf(System.currentTimeMillis()));
            // With no matching rules the event log is not read at all; only the elapsed time is
            // logged.
            if (matchrulecounts.size() > 0) {
                List eventlist = eventLogUtil.getEventsAsList(hostProps,
                        intervalinsec, mappedRules);
                // A null or empty event list skips matching and logging.
                if (eventlist != null && eventlist.size() > 0) {
                    eventLogUtil.matchEventLogs(eventlist, matchedruleprops,
                            Integer.parseInt(this.resourceID), dcStartTime,osType);
                    AMLog.debug("[VMDataFetcher : fetchEventLogData()] Events from Eventlog for the Host "
                            + this.resourceName
                            + " took "
                            + (System.currentTimeMillis() - dcStartTime)
                            + " Milli Seconds and no. of events are "
                            + eventlist.size());
                }
            } else {
                AMLog.debug("[VMDataFetcher : fetchEventLogData()] Events from Eventlog for the Host "
                        + this.resourceName
                        + " took "
                        + (System.currentTimeMillis() - dcStartTime)
                        + " Milli Seconds and some problem in getting Events");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the "Disk Utilization" command and hands its output to parseAndInsertDiskDetails. Any
     * exception, including a null resourceType at the contains call, is logged and printed by the
     * catch below.
     */
    public void fetchDiskDetails(){

        try{
            Vector diskVector = new Vector();
            AMLog.debug("[VMDataFetcher] inside fetchDiskDetails() for resourceid" + this.resourceID);
            if(host == null){
            	AMLog.debug("[VMDataFetcher : fetchDiskDetails()] Host cannot be null. Disk details cannot be retrieved for resourceid" + this.resourceID);
            	return;
            }
             Properties hostProps = host.getProperties();
             String osType=hostProps.getProperty("resourceType");
             // Every OS name that does not contain "Windows" is treated as "Linux" for the command
             // and protocol lookups. The rewrite stays local, so setCliProperties still sees the
             // raw resourceType.
             if(!osType.contains("Windows")){
                 osType="Linux";
             }
             setCliProperties(hostProps);
             AMLog.debug("[VMDataFetcher : fetchDiskDetails] Property details after setting cli properties :"+hostProps.toString());
             Properties amHostProps = DBUtil.getAMHostInfo(resourceID);
                if(amHostProps != null){
                    hostProps.putAll(amHostProps);
             }
             hostProps.put("kerberos_status", isKerberos.toString());
             Vector<String> categoryVector = new Vector<String>();
             categoryVector.add("Disk Utilization");
             Map<String, String> catIdVsCmd = hostresource.getCatIdVsCmdForThisHost(osType, categoryVector);
             Properties cmdVsCatId = new Properties();
             if(catIdVsCmd !=null){
                 for(Object en :catIdVsCmd.keySet()){
                     String catId = (String)en;
                     cmdVsCatId.setProperty(catIdVsCmd.get(catId), catId);
                 }
             }
             Hashtable<String, Vector> cmdVsOutputVec = new Hashtable<String, Vector>();
             String diskcmd = "";
             if(catIdVsCmd != null){
                 for(Object en : catIdVsCmd.keySet()){
                    Vector outputvec = new Vector();
                    cmdVsOutputVec.put(catIdVsCmd.get((String)en), outputvec);
                 }
                 diskcmd = catIdVsCmd.get("Disk Utilization");
             }
             AMLog.debug("[VMDataFetcher : fetchDiskDetails()] cmdVsOutputVec ====>"+cmdVsOutputVec);
             PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(osType);
             if (pdcifc == null) {
                String dcErrors =  "Protocol Class For this Object "+osType+" is null. Cannot proceed datacollection.";
                AMLog.debug("[VMDataFetcher : fetchDiskDetails()] Error while collecting Disk Volume Data for the host =====>"+dcErrors);
             }else{
                AMLog.debug("[VMDataFetcher : fetchDiskDetails()] hostProps ====> " + "targetAddress:"+hostProps.getProperty("targetAddress","empty"));
                hostProps.put("MONITORTYPE",PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
                Hashtable outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
                AMLog.debug("[VMDataFetcher : fetchDiskDetails()]  : The output for host :"+this.resourceName+" is =====>"+outputs);
                AMLog.debug("[VMDataFetcher : fetchDiskDetails()] The disk command for host : "+this.resourceName+" is "+diskcmd);
                // A null diskcmd leaves the empty vector, which the parser loops over without
                // rows. A command missing from the outputs gives null, and the parser then skips
                // everything.
                if(diskcmd !=null){
                    diskVector = (Vector) outputs.get(diskcmd);
                }
                parseAndInsertDiskDetails(diskVector, osType);
            }
        }catch (Exception e) {
             AMLog.debug("[VMDataFetcher : fetchDiskDetails()] : PROBLEM IN Fetching Disk Details Method");
             e.printStackTrace();
        }
    }

    /**
     * Turns each data row into a disk monitor (created when missing), queues one
     * HostDiskUtilDataCollected insert per disk, runs the disk check, executes the batch, and then
     * applies four thresholds and RCA per disk. All rows share a single collectionTime.
     */
    private void parseAndInsertDiskDetails(Vector diskVector,String guestOSName){
        Statement stmt= null;
        try {
            if(diskVector != null){
                // Skips leading rows: three for Windows output and one otherwise.
                int i = guestOSName.contains("Windows") ? 3 : 1;
                String diskName = "";
                // Windows byte counts are divided by 1048576. A capacity field of 2147483648
                // becomes 2048.
                double capacity = 0, used=0, free=0, usedPercent=0, freePercent=0, bytesTogb=1024*1024;
                Long collectionTime = System.currentTimeMillis();
                ArrayList disks = new ArrayList();
                String insertDiskQuery;
                Vector diskDetails = new Vector();
                StringBuffer vmErrorMsg = new StringBuffer();
                AMThresholdApplier apply = new AMThresholdApplier();
                AMConnectionPool.getInstance();
                stmt = AMConnectionPool.getConnection().createStatement();
                String vmMonitorType = null;
                for (; i < diskVector.size(); i++) {
                    Vector diskDetailRow = new Vector();
                    if(guestOSName.contains("Windows")){
                        // Windows rows are tab-separated as name, capacity, used, free, used
                        // percent, free percent; the percentages are taken as given.
                        String rows[] = diskVector.get(i).toString().split("\t");
                        diskName = rows[0];
                        capacity = Double.parseDouble(rows[1]) / bytesTogb;
                        used = Double.parseDouble(rows[2]) / bytesTogb;
                        free = Double.parseDouble(rows[3]) / bytesTogb;
                        usedPercent = Double.parseDouble(rows[4]);
                        freePercent = Double.parseDouble(rows[5]);
                    }
                    else{
                        // Other rows are space-separated, with used in field 0, free in field 1
                        // and the name in field 3. Capacity is used plus free, so used 30 and free
                        // 70 give 30% used. A capacity of 0 gives both percentages as 0.
                        String rows[] = diskVector.get(i).toString().split(" ");
                        diskName = rows[3];
                        used = Double.parseDouble(rows[0]);
                        free = Double.parseDouble(rows[1]);
                        capacity = used + free;
                        usedPercent = capacity > 0 ? (used / capacity) * 100 : 0;
                        freePercent = capacity > 0 ? (free / capacity) * 100 : 0;
                    }

                    // Disk "C:" on resource "vm1" becomes "vm1:DiskUtilization-C:". The disks list
                    // receives the text after the first colon, "DiskUtilization-C:".
                    diskName = resourceName + ":DiskUtilization-" + diskName;
                    disks.add(diskName.substring(diskName.indexOf(":") + 1));

                    AMLog.debug("[VMDataFetcher : fetchDiskDetails()] Inserting Disk Partition Name :" + diskName + "in MO");
                    String diskMOResName = diskName;
                    String diskDisplayName = diskMOResName;
                    // The display name drops the label and the two characters before it.
                    // "vm1:DiskUtilization-D, Label:Data" is shown as "vm1:DiskUtilization-D".
                    if (diskMOResName.contains("Label:")) {
                        diskDisplayName = diskMOResName.substring(0,
                                diskMOResName.indexOf("Label:") - 2);
                    }
                    // The monitor is looked up by parent resource ID, type "Disk" and full name;
                    // -1 means it does not exist yet.
                    long diskDriveResId = ServerMOUtil.getMOID(
                            Long.parseLong(this.resourceID), "Disk",
                            diskMOResName);
                    if (diskDriveResId == -1) {
                        // The parent's resource type is read at most once per call and reused for
                        // every disk created in this loop.
                        if(vmMonitorType==null){
                            vmMonitorType=DBUtil.getResourceType(this.resourceID);
                        }
                        diskDriveResId = ServerMOUtil.createMO(
                            Long.parseLong(this.resourceID),vmMonitorType, "Disk",
                                diskMOResName, diskDisplayName, true);
                    }
                    // Values appear in the order id, used, used percent, free, free percent, time,
                    // capacity, empty string.
                    insertDiskQuery = "insert into HostDiskUtilDataCollected values(" + diskDriveResId + "," + used + "," + usedPercent + "," + free + "," + freePercent + "," + collectionTime + "," + capacity + ",'')";
                    // Kept in the order id, usedPercent, used, freePercent, free; the threshold
                    // loop below reads the values back by these positions.
                    diskDetailRow.add(diskDriveResId);
                    diskDetailRow.add(usedPercent);
                    diskDetailRow.add(used);
                    diskDetailRow.add(freePercent);
                    diskDetailRow.add(free);
                    diskDetails.add(diskDetailRow);

                    if(stmt != null){
                        stmt.addBatch(insertDiskQuery);
                    }
                }
                // Runs with the full list of disk names before the batched inserts execute.
                hostresource.checkForDisk(Integer.parseInt(resourceID), disks, resourceName, collectionTime, vmErrorMsg, "VirtualMachine", "Disk");
                if(stmt != null) {
                    stmt.executeBatch();
                    // Thresholds are applied only after the batch has run, so the inserted rows
                    // for this collection time exist first.
                    for (int a = 0; a < diskDetails.size(); a++) {
                        Vector diskDetailRow = (Vector) diskDetails.get(a);
                        // Auto-boxing stored the id as a Long, which is why this cast works. The
                        // literals 01 to 04 below are octal but equal 1 to 4.
                        long diskId = (Long) diskDetailRow.get(0);
                        usedPercent = (Double) diskDetailRow.get(01);
                        used = (Double) diskDetailRow.get(02);
                        freePercent = (Double) diskDetailRow.get(03);
                        free = (Double) diskDetailRow.get(04);
                        apply.applyThreshold(diskId, 711, usedPercent, collectionTime);
                        apply.applyThreshold(diskId, 712, used, collectionTime);
                        apply.applyThreshold(diskId, 736, freePercent, collectionTime);
                        apply.applyThreshold(diskId, 737, free, collectionTime);
                        new AMRCAnalyser().applyRCA(diskId, 710, collectionTime);
                    }
                }
            }
       }catch(Exception e){
            AMLog.debug("[VMDataFetcher : insertAttributes()] : PROBLEM IN ParseAndInsert Method");
            e.printStackTrace();
        }finally {
            // Clears and closes the statement on every path. Any failure here, including a
            // statement that was never created, is printed and not rethrown.
            try{
                stmt.clearBatch();
                stmt.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets initialCommand and maxSessions only when HostResourceUtil has a value for the OS type
     * in resourceType, and always sets HOST to the host's resource name. The host must be
     * non-null; every caller checks this first.
     */
    private void setCliProperties(Properties hostProps) {
        String osType=hostProps.getProperty("resourceType");
        String initCmd = HostResourceUtil.getInstance().getInitialCommand(osType);
        if(initCmd!=null)
        {
            hostProps.setProperty("initialCommand",initCmd);
        }
        String maxSessions = HostResourceUtil.getInstance().getMaxSessions(osType);
        if(maxSessions!=null){
            hostProps.setProperty("maxSessions",maxSessions);
        }
        hostProps.setProperty("HOST",host.getResourceName());
    }

    /**
     * Uses only its arguments and two global flags, each of which takes effect only for "true"
     * ignoring case. Both markings share one timestamp. An exception in the first flag's path
     * skips the second, because both steps sit in one try block.
     */
    public void handlePerformancePollingConfig(int resourceid, String resourceName) {
    	
    	long dcStartTime = System.currentTimeMillis();
    	 try {
             String s1 = DBUtil.getGlobalConfigValue("am.show.process.down.if.server.down");
             if (s1 != null && s1.equalsIgnoreCase("true")){
                 HostUtil.markAllProcessMonitorsAsDown(resourceid,resourceName, dcStartTime);
             }
             s1 = DBUtil.getGlobalConfigValue("am.show.windows.service.down.if.server.down");
             if (s1 != null && s1.equalsIgnoreCase("true")){
                 HostUtil.markAllWinServiceMonitorsAsDown(resourceid, resourceName, dcStartTime);
             }
         }catch (Exception ee){
             ee.printStackTrace();
         }
    }
}
