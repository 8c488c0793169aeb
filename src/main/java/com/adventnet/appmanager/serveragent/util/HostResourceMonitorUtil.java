/*
 * Turns one server-agent JSON payload, or one inventory record, for a monitored host into database
 * rows, child managed objects and threshold checks. The JSON constructor parses the payload twice,
 * into a JSONObject and a ServerMonitorParser, and caches the host's resource id, type, name and
 * collection time; every parseAndUpdate and update method then reads those cached values. Each of
 * these methods handles one section of the payload (cpu, disk, memory, systemstats, process,
 * network, services, NTP, configuration). Most of them catch their own exceptions, so a bad
 * section is logged and the next one still runs. Most threshold checks through AMThresholdApplier
 * are skipped when isBulkdataProcess is true, and insertBulkDataForLinux and
 * insertBulkDataForWindows call fixed sequences of these methods and then record availability and
 * health directly. hostErrorMsg and error_message are shared state: earlier steps fill them, and
 * affectAvailabilityAndHealthAttribute and updateErrors read them.
 */
package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputParser;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostNetworkInterfaceUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.server.hostresources.util.ServerMOUtil;
import com.adventnet.appmanager.serveragent.factory.ServerAgentInterface;
import com.adventnet.appmanager.serveragent.model.InventoryData;
import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.CronUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.site24x7.plus.server.util.ServerMonitorParser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract, so it is only used through a subclass that supplies the ServerAgentInterface
 * methods and decides which of these protected steps run, and in what order, for one payload.
 */
public abstract class HostResourceMonitorUtil implements ServerAgentInterface {

    /**
     * The whole agent payload as a JSONObject. Array sections such as disk, cpu, process, network,
     * services and tss are read from here, while single-object sections are read through parser.
     * It stays null when the inventory constructor is used.
     */
    protected JSONObject jsonData = null;
    protected MonitorHostInfo serverInfo = null;
    /**
     * Shared helper used for attribute id lookups (getAttributeId by name and OS type), disk and
     * adapter bookkeeping, uptime alerts and cron checks. One instance serves every method of this
     * object.
     */
    protected HostResourceMonitor hrm = new HostResourceMonitor();
    /**
     * Applies thresholds and pattern matches to collected values. Each call takes a resource id,
     * an attribute id, a value and the collection time.
     */
    protected AMThresholdApplier apply = new AMThresholdApplier();
    protected InventoryData inventoryData = null;
    /**
     * Captured when the object is built, so it marks when processing of this payload began, not
     * when the agent collected the data.
     */
    protected long dcStartTime = System.currentTimeMillis();
    protected long nextpoll;
    /**
     * Resource-bundle key reported by updateErrors. It stays at the success key unless
     * isMonitorInUnManagedAndMaintenance replaces it with the maintenance key.
     */
    String error_message = "am.datacollection.success";
    String error_type = "information";
    /**
     * Error text gathered during one run. affectAvailabilityAndHealthAttribute treats an empty
     * buffer as success, and the buffer is passed to the Windows network interface and NTP sources
     * updates.
     */
    StringBuffer hostErrorMsg = new StringBuffer();
    public int dcType = 0;// 0 for live, 2 for bulk
    /**
     * Reads single-object sections such as systemstats, memory, asset, conn_stats, mq and ts, plus
     * top-level fields like cper, mper and ctxtsw. Only the JSON constructor creates it.
     */
    private ServerMonitorParser parser = null;
    
    /**
     * Copies of the MonitorHostInfo values taken in the JSON constructor. collectionTime is the
     * parsed long that is written into every row and threshold call.
     */
    protected long resourceId;
    protected String resType;
    protected long collectionTime;
    protected String resName;
    
    /**
     * True only when the JSON constructor receives type 2. When true, most threshold and pattern
     * checks are skipped and a matching flag is passed to the HostAttrbOutputProcess and network
     * helpers.
     */
    private boolean isBulkdataProcess = false; 
    
    /**
     * Default used by updatePageMemoryUsageStats for any page statistic missing from the memory
     * section.
     */
    Long defaultValueLong = -1L;
    
    /**
     * Builds the object from the raw payload. The order matters: resourceId and resType are set
     * before the JSON is parsed into the JSONObject, so a JSONException there can name the host in
     * its log line before it is rethrown. A non-numeric collection time throws
     * NumberFormatException, which this catch does not handle, so it reaches the caller.
     */
    public HostResourceMonitorUtil(String jsonData, MonitorHostInfo serverInfo, int type) throws Exception {
        try {
            this.serverInfo = serverInfo;     
            parser = new ServerMonitorParser(jsonData);
            resourceId = serverInfo.getResourceId();
            resType = serverInfo.getResourceType();
            collectionTime = Long.parseLong(serverInfo.getCollectionTime());
            resName = serverInfo.getResourceName();
            dcType = type;
            // Type 2 marks bulk processing; any other type, including 0 for live, leaves threshold
            // checks on.
            if(type == 2) {
                isBulkdataProcess = true;
            }
            this.jsonData = new JSONObject(jsonData);
        } catch (JSONException e) {
            AMLog.serverAgentErr("Json data is invalid for this resourceId " + resourceId + " resType " + resType + " message " + e.getMessage(), e);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Inventory path: only serverInfo, inventoryData and dcType are set. jsonData, parser,
     * resourceId, resType and collectionTime keep their defaults, so the payload-reading methods
     * expect the JSON constructor, while updateConfigurationDetails reads serverInfo and
     * inventoryData instead.
     */
    public HostResourceMonitorUtil(MonitorHostInfo serverInfo, InventoryData inventoryData, int type) {
        this.serverInfo = serverInfo;
        this.inventoryData = inventoryData;
        this.dcType = type;
    }

    /**
     * Hands per-core CPU values from the cpu array to HostAttrbOutputProcess.update under the
     * CpuCoreUsage group. If the cpu key is absent it logs and stores nothing.
     */
    protected void parseAndUpdateCpuDetails() {
        try {
            if (!jsonData.has("cpu")) {
                AMLog.serverAgentDC("CPU Info is not available for this resourceId " + resourceId + " resourceType " + resType);
                return;
            }
            // parseCPUCore keys each map entry by "CPU_" plus the encoded core id, and each value
            // holds usage, user, system, idle, wait and steal time for that core.
            HashMap attributeValueMapping = parseCPUCore(jsonData.getJSONArray("cpu"));
            HostAttrbOutputProcess.update((int)resourceId, resType, resName, "CpuCoreUsage", attributeValueMapping, String.valueOf(collectionTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the context-switch count with major page faults fixed at -1, because this payload
     * does not carry that value.
     */
    protected void parseAndUpdateKernalInfo() {
        try {
            Long contextSwitch = parseContextSwitch(); 
            Long major_page_faults = -1L;
            int resultCode = HostAttrbOutputProcess.insertKernelData(resourceId, major_page_faults, contextSwitch, collectionTime);
            // Thresholds run only when the insert reports a positive result code, and this check
            // does not look at isBulkdataProcess, so it also runs in bulk mode.
            if (resultCode > 0) {
                HostAttrbOutputProcess.applyThresholdsForKernel((int) resourceId, major_page_faults, contextSwitch, collectionTime, resType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the interfaces built by getNetworkInfo. Nothing is written when that list is empty,
     * for example when the network array is missing or every interface name is blank.
     */
    protected void parseAndUpdateNetworkInfo() {
        List<NetworkInterfaceDTO> overallNetworkList = getNetworkInfo();
        Properties hostProps = new Properties();
        if (!overallNetworkList.isEmpty()) {
            hostProps.put("resourceName", serverInfo.getResourceName());
            // The last argument is true for live runs and false for bulk runs. A fresh buffer is
            // passed, so errors from this call do not reach hostErrorMsg.
            HostNetworkInterfaceUtil.persistNetworkInterface(overallNetworkList, (int) resourceId, resType, hostProps, collectionTime, new StringBuffer(), !isBulkdataProcess);
        }
    }

    /**
     * Windows variant: builds positional rows with getNetworkInterfaceWindows and hands them to
     * HostNetworkInterfaceUtil with the shared hostErrorMsg buffer, so that step's errors can
     * affect the availability result.
     */
    protected void parseAndUpdateNetworkInterfaceWindows() {
        Vector<ArrayList<String>> NetworkInterface = getNetworkInterfaceWindows();
        Properties hostProps = new Properties();
        hostProps.put("resourceName", serverInfo.getResourceName());
        hostProps.put("OSTYPE", serverInfo.getResourceType());
        if (NetworkInterface != null && NetworkInterface.size() > 0) {
            HostNetworkInterfaceUtil.getNetworkInterface(NetworkInterface, (int) resourceId, hostProps, null, collectionTime, hostErrorMsg);
        }
    }


    /**
     * Writes one HostDiskUtilDataCollected row per monitored disk plus one aggregate row for the
     * host, all in a single batch on one statement. For live runs it then applies the per-disk and
     * total thresholds. Ignored disks come from the Disk_Ignore setting, looked up for this
     * resource under its performance resource type.
     */
    protected void parseAndUpdateDiskInfoDetails() {
        PreparedStatement pstmt = null;
        String monitorResourceName = serverInfo.getResourceName();
        String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resType);
        String ignoredDisk = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId),performanceResourceType, "Disk_Ignore");
        ArrayList<String> ignoreDisks = FormatUtil.getIgnoredDisks(ignoredDisk);
        try {
            if (!jsonData.has("disk") && jsonData.isNull("disk")) {
                AMLog.serverAgentDC("parseAndUpdateDiskInfoDetails disk data is not available for the resourceId " + resourceId);;
                return;
            }
            // Existing child objects keyed by TYPE and then by resource name. The disk loop reuses
            // an id from here before asking ServerMOUtil to create one.
            HashMap<String, HashMap<String, Object>> childMoDetails = getExistingServerComponentsInDB();
            JSONArray discData = jsonData.getJSONArray("disk");
            Long totalFree = 0L, totalUsed = 0L, totalSize = 0L;
            int totalFreePercent = -1, totalUsedPercent = -1;
            ArrayList disks = new ArrayList();
            pstmt = AMConnectionPool.getPreparedStatement("INSERT INTO HostDiskUtilDataCollected VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
            // Each disk has its own try, so a malformed entry (for example one with no name) is
            // logged and skipped, and the remaining disks and the total are still written.
            for (int i = 0; i < discData.length(); i++) {
                try {
                    JSONObject jsonObj = discData.getJSONObject(i);
                    String diskName = jsonObj.getString("name");
                    String resourceName = monitorResourceName + ":DiskUtilization-" + diskName;
                    // An ignore entry containing "*" matches by prefix: every character but the
                    // last is compared, case-insensitively, with the start of the disk name, so
                    // "/mnt*" ignores "/mnt/data". Any other entry must equal the whole name,
                    // ignoring case. Ignored disks are also left out of the totals.
                    if (ignoreDisks.stream().anyMatch(s -> s.contains("*") ? diskName.toLowerCase().startsWith(s.toLowerCase().trim().substring(0,s.length()-1)) : s.equalsIgnoreCase(diskName))) {
                        AMLog.serverOut("HOSTRESOURCE:" + monitorResourceName + ":Ignore disk " + diskName + " from monitoring");
                        continue;
                    }
                    disks.add("DiskUtilization-" + jsonObj.getString("name"));
                    long diskId = -1;
                    // The id is reused only when the Disk map exists and already holds this full
                    // resource name; otherwise ServerMOUtil.createMO is asked for the id.
                    if (childMoDetails.get("Disk") != null && (childMoDetails.get("Disk") == null || childMoDetails.get("Disk").containsKey(resourceName))) {
                        diskId = (Long)childMoDetails.get("Disk").get(resourceName);
                    }
                    else {
                        diskId = ServerMOUtil.createMO(resourceId,resType,"Disk",resourceName,true);
                    }
                    // Missing fields default to 0, so a disk with no figures still gets a row with
                    // zero values rather than being skipped.
                    long usedPercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "duper", 0L);
                    long usedMB = ServerMonitorParser.getFieldValueAsLong(jsonObj, "dused", 0L);
                    long freePercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "dfper", 0L);
                    long freeMB = ServerMonitorParser.getFieldValueAsLong(jsonObj, "dfree", 0L);
                    String fileSystem = ServerMonitorParser.getFieldValueAsString(jsonObj, "filesystem", "");
                    totalFree += freeMB;
                    totalUsed += usedMB;
                    pstmt.setLong(1, diskId);
                    pstmt.setLong(2, usedMB);
                    pstmt.setLong(3, usedPercent);
                    pstmt.setLong(4, freeMB);
                    pstmt.setLong(5, freePercent);
                    pstmt.setLong(6, collectionTime);
                    // Column 7 is the disk size, taken as used plus free; for example 300 MB used
                    // and 700 MB free are stored as 1000.
                    pstmt.setLong(7, usedMB + freeMB);
                    pstmt.setString(8, fileSystem);
                    pstmt.addBatch();

                    if(!isBulkdataProcess) {
                        // Per-disk thresholds use fixed attribute ids, applied in order to used
                        // percent, used MB, free percent and free MB.
                        apply.applyThreshold(diskId, 711, usedPercent, collectionTime);
                        apply.applyThreshold(diskId, 712, usedMB, collectionTime);
                        apply.applyThreshold(diskId, 736, freePercent, collectionTime);
                        apply.applyThreshold(diskId, 737, freeMB, collectionTime);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // checkForDisk receives the "DiskUtilization-" names seen in this payload; it is
            // skipped when every disk was ignored or the array was empty.
            if (disks.size() != 0) {
                StringBuffer strBuff = new StringBuffer();
                this.hrm.checkForDisk((int)resourceId, disks, monitorResourceName, collectionTime, strBuff, resType, "Disk");
            }
            try {
                // Totals are derived from the MB sums, not from the agent's per-disk percents. For
                // example 300 used and 700 free give a size of 1000, so used is round(30.0) = 30
                // and free is 70. With a size of 0 the used percent stays at -1, is raised to 0,
                // and free becomes 100.
                totalSize = totalUsed + totalFree;
                if (totalSize > 0L) {
                    float f = (float) (totalUsed * 100L) / totalSize;
                    totalUsedPercent = Math.round(f);
                }
                if (totalUsedPercent < 0) {
                    totalUsedPercent = 0;
                }
                totalFreePercent = 100 - totalUsedPercent;
                if (totalUsedPercent > 100) {
                    totalUsedPercent = 100;
                }
                if (totalFreePercent > 100) {
                    totalFreePercent = 100;
                }
                // The aggregate row reuses the same batch, keyed by the host's own resourceId with
                // an empty filesystem, so per-disk rows and the total are written together by one
                // executeBatch.
                pstmt.setLong(1, resourceId);
                pstmt.setLong(2, totalUsed);
                pstmt.setLong(3, totalUsedPercent);
                pstmt.setLong(4, totalFree);
                pstmt.setLong(5, totalFreePercent);
                pstmt.setLong(6, collectionTime);
                pstmt.setLong(7, (totalUsed + totalFree));
                pstmt.setString(8, "");
                pstmt.addBatch();

                if(!isBulkdataProcess) {
                    // Total thresholds look up their attribute ids by name for this OS type, so
                    // the ids can differ between Linux and Windows hosts.
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("TotalDiskUtilMB", resType), totalUsed.longValue(), collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("TotalFreeDiskUtilMB", resType), totalFree.longValue(), collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("TotalDiskUtil", resType), totalUsedPercent, collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("TotalFreeDiskUtil", resType), totalFreePercent, collectionTime);
                }
                pstmt.executeBatch();
                pstmt.clearBatch();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * Lists the host's child objects from both managed-object tables, joined through
     * AM_PARENTCHILDMAPPER with the host as PARENTID. It returns them grouped as TYPE, then
     * RESOURCENAME, then RESOURCEID. On a query failure it returns whatever was gathered so far,
     * possibly an empty map.
     */
    protected HashMap<String, HashMap<String, Object>> getExistingServerComponentsInDB() {
        HashMap<String, HashMap<String, Object>> toRet = new HashMap<>();
        PreparedStatement ps = null;
        String query = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID WHERE PARENTID=? AND CHILDID IS NOT NULL "+
                          "UNION SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_Secondary_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID WHERE PARENTID=? AND CHILDID IS NOT NULL";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // The same parent id is bound twice, once for each half of the UNION.
            ps.setLong(1, resourceId);
            ps.setLong(2, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String resourceName = rs.getString("RESOURCENAME");
                String resourceType = rs.getString("TYPE");
                long childResourceID = rs.getLong("RESOURCEID");
                // Rows are grouped by TYPE. A later row with the same type and name overwrites the
                // earlier id, and the map is written back into toRet on every row.
                HashMap<String, Object> map = toRet.getOrDefault(resourceType, new HashMap<>());

                if (map == null) {
                    map = new HashMap<>();
                    toRet.put(resourceType, map);
                }
                else {
                    map.put(resourceName, childResourceID);
                    toRet.put(resourceType, map);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }
    /**
     * Writes inode usage per disk into AM_HostInodeUsageDataCollected, plus a host-level total
     * row, in one batch. It uses the same Disk_Ignore rule as the disk-space method.
     */
    protected void parseAndUpdateInodeUsageDetails() {
        PreparedStatement pstmt = null;
        String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resType);
        String ignoredDisk = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId),
                performanceResourceType, "Disk_Ignore");
        ArrayList<String> ignoreDisks = FormatUtil.getIgnoredDisks(ignoredDisk);
        try {
            pstmt = AMConnectionPool.getPreparedStatement("insert into AM_HostInodeUsageDataCollected values(?,?,?,?,?,?,?)");
            if (!jsonData.has("disk") && jsonData.isNull("disk")) {
                AMLog.serverAgentDC(" HostResourceMonitorUtil :: parseAndUpdateInodeUsageDetails :: Inode data is not available for the resourceId " + resourceId);;
                return; 
            }
            JSONArray discData = jsonData.getJSONArray("disk");
            Long totalFree = 0L, totalUsed = 0L, totalInode =0L;
            int totalUsedPercent = -1, totalFreePercent = -1;
            for (int i = 0; i < discData.length(); i++) {
                try {
                    JSONObject jsonObj = discData.getJSONObject(i);
                    String diskInodeName = jsonObj.getString("name");
                    // Same ignore rule as for disk space: an entry containing "*" matches a name
                    // prefix, any other entry must match the whole name ignoring case.
                    if (ignoreDisks.stream().anyMatch(s -> s.contains("*") ? diskInodeName.toLowerCase().startsWith(s.toLowerCase().trim().substring(0,s.length()-1)) : s.equalsIgnoreCase(diskInodeName))) {
                        AMLog.serverOut("HOSTRESOURCE:" + serverInfo.getResourceName() + ":Ignore disk inode " + diskInodeName + " from monitoring");
                        continue;
                    }
                    String moinodeName = serverInfo.getResourceName() + ":DiskUtilization-" + diskInodeName;
                    // Unlike the disk-space method, this asks ServerMOUtil.createMO for the id of
                    // every disk and does not consult the existing child map.
                    long inodeId = ServerMOUtil.createMO(resourceId, resType, "Disk", moinodeName, true);
                    long total = ServerMonitorParser.getFieldValueAsLong(jsonObj, "inodes", 0L);
                    long free = ServerMonitorParser.getFieldValueAsLong(jsonObj, "ifree", 0L);
                    long used = ServerMonitorParser.getFieldValueAsLong(jsonObj, "iused", 0L);
                    long usedPercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "iuper", 0L);
                    long freePercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "ifper", 0L);
                    // Disks reporting zero total inodes are skipped entirely, with no row, no
                    // threshold and no contribution to the totals.
                    if (total != 0) {
                        // The free percent is forced to 0 unless free percent is non-negative,
                        // used percent is at most 100 and the free count is non-negative. The next
                        // check then forces it to 100 unless the used count is non-zero, used
                        // percent is non-negative and free percent is at most 100. For example
                        // used = 0 with ifper = 95 is stored as 100.
                        if ((freePercent >= 0) && (usedPercent <=100) && (free >= 0)) {
                             
                        }
                        else
                            freePercent = 0;
                        if ((used != 0) && (usedPercent >= 0) && (freePercent <=100)) {
                            
                        }
                        else
                            freePercent = 100;
        
                        totalUsed += used;
                        totalInode += total;
                        totalFree += free;
                        // These keep only the last counted disk's percents. They are what the
                        // total row carries when the inode sum is not positive, and they appear in
                        // the error log for a failing entry.
                        totalFreePercent = (int) freePercent;
                        totalUsedPercent = (int) usedPercent;
                        pstmt.setLong(1, inodeId);
                        pstmt.setLong(2, total);
                        pstmt.setLong(3, used);
                        pstmt.setLong(4, free);
                        pstmt.setLong(5, usedPercent);
                        pstmt.setLong(6, freePercent);
                        pstmt.setLong(7, collectionTime);
                        pstmt.addBatch();
                        
                        if(!isBulkdataProcess) {
                            apply.applyThreshold(inodeId, 787, freePercent, collectionTime);
                            apply.applyThreshold(inodeId, 786, usedPercent, collectionTime);
                            apply.applyThreshold(inodeId, 784, used, collectionTime);
                            apply.applyThreshold(inodeId, 785, free, collectionTime);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    AMLog.serverAgentErr("HostResourceMonitorUtil | parseAndUpdateInodeUsageDetails | InodeUsage  : "+serverInfo.getResourceName()+":"+ "Exception occurred while parsing Inode usage details  " + e.getMessage() + totalInode + "  "+ totalFree + "  " + totalUsed + "  " + totalFreePercent + "\t" + totalUsedPercent,e);
                }
            }
            try {
                // With a positive inode total the host percents are recomputed from the sums: 250
                // used of 1000 gives round(25.0) = 25 used and 75 free. If no disk was counted,
                // the total row carries -1 for both percents.
                if (totalInode > 0) {
                    float f = (float) (totalUsed * 100L) / totalInode;
                    totalUsedPercent = Math.round(f);
                    if (totalUsedPercent < 0) {
                        totalUsedPercent = 0;
                    }
                    totalFreePercent = 100 - totalUsedPercent;
                    if (totalUsedPercent > 100) {
                        totalUsedPercent = 100;
                    }
                    totalFreePercent = 100 - totalUsedPercent;
                    if (totalFreePercent > 100) {
                        totalFreePercent = 100;
                    }
        
                }
                // The total row is keyed by the host resourceId and shares the batch with the
                // per-disk rows.
                pstmt.setLong(1, resourceId);
                pstmt.setLong(2, totalInode);
                pstmt.setLong(3, totalUsed);
                pstmt.setLong(4, totalFree);
                pstmt.setLong(5, totalUsedPercent);
                pstmt.setLong(6, totalFreePercent);
                pstmt.setLong(7, collectionTime);
                pstmt.addBatch();
                if(!isBulkdataProcess) {
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("TOTALUSEDUSAGE", resType), totalUsed.longValue(), collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("TOTALFREEUSAGE", resType), totalFree.longValue(), collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("TOTALPERCENTUSED", resType), totalUsedPercent, collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("TOTALPERCENTFREE", resType), totalFreePercent, collectionTime);
                }
                pstmt.executeBatch();
                pstmt.clearBatch();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
    }

    /**
     * Stores 1, 5 and 15 minute load and load per core in HostSysLoadDataCollected. The core count
     * is the length of the cpu array. It returns without writing when systemstats is missing or
     * empty, and a missing cpu array throws and is logged.
     */
    protected void parseAndUpdateSystemLoadInfoDetails() {
        // This local int hides the long field of the same name for the rest of the method.
        int resourceId = (int) serverInfo.getResourceId();
        PreparedStatement stmt = null;
        try {
            stmt = AMConnectionPool.getPreparedStatement("INSERT INTO HostSysLoadDataCollected (RESOURCEID,JOBSPERMIN,JOBSPER5MIN," + "JOBSPER15MIN,AVGLOADPERMIN,AVGLOADPER5MIN,AVGLOADPER15MIN,CPUCORECOUNT," + "COLLECTIONTIME) VALUES (?,?,?,?,?,?,?,?,?)");
            JSONObject systemStats = parser.getJsonObj("systemstats");
            if (systemStats == null || systemStats.isEmpty()) return;
            stmt.setLong(1, resourceId);
            int cpuCoreCount = jsonData.getJSONArray("cpu").length();
            int jobsPerMinAttrId = hrm.getAttributeId("jobsPerMin", resType);
            int jobsPer5MinAttrId = hrm.getAttributeId("jobsPer5Min", resType);
            int jobsPer15MinAttrId = hrm.getAttributeId("jobsPer15Min", resType);
            int avgLoadPerMinAttrId = hrm.getAttributeId("Average load per core in 1 minute", resType);
            int avgLoadPer5MinAttrId = hrm.getAttributeId("Average load per core in 5 minutes", resType);
            int avgLoadPer15MinAttrId = hrm.getAttributeId("Average load per core in 15 minutes", resType);
            float jobsMin = ServerMonitorParser.getFieldValueAsDouble(systemStats, "1min", 0.0d).floatValue();
            float jobs5Min = ServerMonitorParser.getFieldValueAsDouble(systemStats, "5min", 0.0d).floatValue();
            float jobs15Min = ServerMonitorParser.getFieldValueAsDouble(systemStats, "15min", 0.0d).floatValue();
            // The global flag picks one of two storage formats. When it is set, loads are stored
            // as floats and checked with the pattern matcher.
            if (DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload.migration")) {
                // Float division: 2.0 over 4 cores gives 0.5. With zero cores the result is
                // Infinity or NaN rather than an exception.
                float avgLoadPerMin = (jobsMin / (cpuCoreCount));
                float avgLoadPer5Min = (jobs5Min / (cpuCoreCount));
                float avgLoadPer15Min = (jobs15Min / (cpuCoreCount));
                stmt.setFloat(2, (jobsMin));
                stmt.setFloat(3, (jobs5Min));
                stmt.setFloat(4, (jobs15Min));
                stmt.setFloat(5, avgLoadPerMin);
                stmt.setFloat(6, avgLoadPer5Min);
                stmt.setFloat(7, avgLoadPer15Min);
                if(!isBulkdataProcess) {
                    apply.applyPatternMatcher(resourceId, jobsPerMinAttrId, String.valueOf(jobsMin), collectionTime, "");
                    apply.applyPatternMatcher(resourceId, jobsPer5MinAttrId, String.valueOf(jobs5Min), collectionTime, "");
                    apply.applyPatternMatcher(resourceId, jobsPer15MinAttrId, String.valueOf(jobs15Min), collectionTime, "");
                    apply.applyPatternMatcher(resourceId, avgLoadPerMinAttrId, String.valueOf(avgLoadPerMin), collectionTime, "");
                    apply.applyPatternMatcher(resourceId, avgLoadPer5MinAttrId, String.valueOf(avgLoadPer5Min), collectionTime, "");
                    apply.applyPatternMatcher(resourceId, avgLoadPer15MinAttrId, String.valueOf(avgLoadPer15Min), collectionTime, "");
                }
            } else {
                // Legacy format: loads are scaled by 100 and rounded, so 1.57 is stored as 157.
                // The per-core value uses integer division before Math.round, so 157 over 4 cores
                // gives 39. Zero cores throws ArithmeticException, which is caught and logged, and
                // no row is written.
                int jobsPerMin = Math.round(jobsMin * 100l);
                int jobsPer5Min = Math.round(jobs5Min * 100l);
                int jobsPer15Min = Math.round(jobs15Min * 100l);
                int avgLoadPerMin = Math.round(jobsPerMin / (cpuCoreCount));
                int avgLoadPer5Min = Math.round(jobsPer5Min / (cpuCoreCount));
                int avgLoadPer15Min = Math.round(jobsPer15Min / (cpuCoreCount));
                stmt.setInt(2, jobsPerMin);
                stmt.setInt(3, jobsPer5Min);
                stmt.setInt(4, jobsPer15Min);
                stmt.setInt(5, avgLoadPerMin);
                stmt.setInt(6, avgLoadPer5Min);
                stmt.setInt(7, avgLoadPer15Min);
                if(!isBulkdataProcess) {
                    // In this format the job thresholds receive the unscaled float load, while the
                    // per-core thresholds receive the scaled integer values that were stored.
                    apply.applyThreshold(resourceId, jobsPerMinAttrId, jobsMin, collectionTime);
                    apply.applyThreshold(resourceId, jobsPer5MinAttrId, jobs5Min, collectionTime);
                    apply.applyThreshold(resourceId, jobsPer15MinAttrId, jobs15Min, collectionTime);
                    apply.applyThreshold(resourceId, avgLoadPerMinAttrId, avgLoadPerMin, collectionTime);
                    apply.applyThreshold(resourceId, avgLoadPer5MinAttrId, avgLoadPer5Min, collectionTime);
                    apply.applyThreshold(resourceId, avgLoadPer15MinAttrId, avgLoadPer15Min, collectionTime);
                }
            }
            stmt.setInt(8, cpuCoreCount);
            stmt.setLong(9, collectionTime);
            AMConnectionPool.executeUpdateStmt(stmt);
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.serverAgentErr("HOSTRESOURCE Average CPU load issue:: RESOURCEID :: " + serverInfo.getResourceId() + " ::  " + "Error :: " + exc.getMessage(), exc);
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Writes one HostCpuMemDataCollected row with memory, swap, CPU and CPU-time breakdown values,
     * then applies thresholds on live runs. A field missing from the payload is stored as -1.
     */
    protected void parseAndUpdateCpuAndMemoryInfo() {
        PreparedStatement stmt = null;
        try {
            JSONObject systemStats = parser.getJsonObj("systemstats");
            JSONObject memoryStats  = parser.getJsonObj("memory");
            Long phyMemUtil = parser.getFieldValueAsLong("mper", -1L);
            Long phyMemUtilMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "uvism",-1L);
            Long swapMemUtil = ServerMonitorParser.getFieldValueAsLong(memoryStats, "swpmemper",-1L);
            Long swapMemUtilMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "uvirm",-1L);
            Long cpuUtil = parser.getFieldValueAsLong("cper", -1L);
            // Run queue is read only for resource type "Linux"; any other type stores -1.
            Long runQueue = resType.equals("Linux") ? ServerMonitorParser.getFieldValueAsLong(systemStats, "prun",-1L) : -1L;
            Long blockedProcess = ServerMonitorParser.getFieldValueAsLong(systemStats, "pblck",-1L);
            Long userTime = parser.getFieldValueAsLong("us", -1L);
            Long systemTime = parser.getFieldValueAsLong("sy", -1L);
            Long waitTime = parser.getFieldValueAsLong("wa", -1L);
            Long intrsPersec = parser.getFieldValueAsLong("hi", -1L);
            Long stealTime = parser.getFieldValueAsLong("st", -1L);
            Long availMemInMb = ServerMonitorParser.getFieldValueAsLong(memoryStats, "avail",-1L);  //no i18n
            Long totalMemInMb = ServerMonitorParser.getFieldValueAsLong(memoryStats, "tvism",-1L);  // no i18n
            Long availMemInPerc = -1L;
           
            // Available memory percent uses integer division: 2048 available of 8192 total gives
            // 25. It stays -1 unless total is positive and available is non-negative.
            if(totalMemInMb != null && totalMemInMb > 0 && availMemInMb != null && availMemInMb >= 0 ) {
                availMemInPerc = (availMemInMb * 100)/totalMemInMb;
            }
            // The idle value comes from "id" on Linux and from "cidle" on any other type.
            Long idleTime = resType.equals("Linux") ? parser.getFieldValueAsLong("id", -1L) : parser.getFieldValueAsLong("cidle", -1L);
            Long freePhyMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "fvism",-1L);
            // The values are positional with 17 columns, so the setter order must follow the
            // table's column order.
            String insertQuery = "insert into HostCpuMemDataCollected values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            stmt = AMConnectionPool.getPreparedStatement(insertQuery);
            stmt.setLong(1, resourceId);
            stmt.setLong(2, phyMemUtilMB);
            stmt.setLong(3, phyMemUtil);
            stmt.setLong(4, swapMemUtilMB);
            stmt.setLong(5, swapMemUtil);
            stmt.setLong(6, cpuUtil);
            stmt.setLong(7, collectionTime);
            // Column 8, free physical memory, is stored as SQL NULL on Linux and as the reported
            // value on other types.
            if (resType.equals("Linux")) stmt.setNull(8, Types.BIGINT);
            else stmt.setLong(8, freePhyMemMB);
            stmt.setLong(9, runQueue);
            stmt.setLong(10, blockedProcess);
            stmt.setLong(11, userTime);
            stmt.setLong(12, systemTime);
            stmt.setLong(13, waitTime);
            stmt.setLong(14, idleTime);
            stmt.setLong(15, intrsPersec);
            stmt.setLong(16, stealTime);
            stmt.setLong(17,availMemInPerc);
            
            AMConnectionPool.executeUpdateStmt(stmt);
            if(!isBulkdataProcess) {
                // Thresholds are applied only after the row is inserted. Linux gets the CPU-time
                // and process thresholds, and other types get free physical memory.
                apply.applyThreshold((int) resourceId, hrm.getAttributeId("Physical Memory Utilization", resType), phyMemUtil.longValue(), collectionTime);
                apply.applyThreshold((int) resourceId, hrm.getAttributeId("Swap Memory Utilization", resType), swapMemUtil.longValue(), collectionTime);
                apply.applyThreshold((int) resourceId, hrm.getAttributeId("CPU Utilization", resType), cpuUtil.longValue(), collectionTime);
                apply.applyThreshold((int) resourceId, hrm.getAttributeId("IdleTime", resType), idleTime.longValue(), collectionTime);
                apply.applyThreshold((int) resourceId, hrm.getAttributeId("RunQueue", resType), runQueue.longValue(), collectionTime);
                if (resType.equals("Linux")) {
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("UserTime", resType), userTime.longValue(), collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("SystemTime", resType), systemTime.longValue(), collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("IntrsPerSec", resType), intrsPersec.longValue(), collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("WaitTime", resType), waitTime.longValue(), collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("BlockedProcess", resType), blockedProcess.longValue(), collectionTime);
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("StealTime", resType), stealTime.longValue(), collectionTime);
                } else {
                    apply.applyThreshold((int) resourceId, hrm.getAttributeId("Free Physical Memory (MB)", resType), freePhyMemMB.longValue(), collectionTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }
    
    /**
     * Collects the extended memory figures from the memory section into name-to-string pairs and
     * hands them to HostAttrbOutputProcess as Linux data. A missing figure is sent as "-1".
     */
    protected void parseAndUpdateMemoryExtendedInfo() {
        try {
            JSONObject memoryStats  = parser.getJsonObj("memory");
            HashMap<String, String> memAttrbsHashMap = new HashMap<String, String>();
            long activeMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "act",-1L);
            memAttrbsHashMap.put("Active", String.valueOf(activeMemMB));
            long activeAnonMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "actanon",-1L);
            memAttrbsHashMap.put("Active(anon)", String.valueOf(activeAnonMemMB));
            long activeFileMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "actfile",-1L);
            memAttrbsHashMap.put("Active(file)", String.valueOf(activeFileMemMB));
            long anonHugePageMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "anonhpg",-1L);
            memAttrbsHashMap.put("AnonHugePages", String.valueOf(anonHugePageMemMB));
            long anonPageMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "anonpg",-1L);
            memAttrbsHashMap.put("AnonPages", String.valueOf(anonPageMemMB));
            long cachedMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "cache",-1L);
            memAttrbsHashMap.put("Cached", String.valueOf(cachedMemMB));
            long commitLimitMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "climit",-1L);
            memAttrbsHashMap.put("CommitLimit", String.valueOf(commitLimitMemMB));
            long commitedMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "commit",-1L);
            memAttrbsHashMap.put("Committed_AS", String.valueOf(commitedMemMB));
            long swpFreeMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "fvirm",-1L);
            memAttrbsHashMap.put("SwapFree", String.valueOf(swpFreeMemMB));
            long unevictableMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "unevict",-1L);
            memAttrbsHashMap.put("Unevictable", String.valueOf(unevictableMemMB));
            long unreclaimableMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "unreclaim",-1L);
            memAttrbsHashMap.put("SUnreclaim", String.valueOf(unreclaimableMemMB));
            long buffersMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "",-1L);
            memAttrbsHashMap.put("Buffers", String.valueOf(buffersMemMB));
            long freeMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "free",-1L);
            memAttrbsHashMap.put("MemFree", String.valueOf(freeMemMB));
            long bufCacheMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "",-1L);
            memAttrbsHashMap.put("buffercache", String.valueOf(bufCacheMemMB));
            long usedPhyMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "uvism",-1L);
            memAttrbsHashMap.put("usedmemory", String.valueOf(usedPhyMemMB));
            long usedSwpMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "uvirm",-1L);
            memAttrbsHashMap.put("usedswapmemory", String.valueOf(usedSwpMemMB));
            long totSwpMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "tvirm",-1L);
            memAttrbsHashMap.put("totalSwapMemory", String.valueOf(totSwpMemMB));
            long totPhyMemMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "tvism",-1L);
            memAttrbsHashMap.put("totalPhysicalMemory", String.valueOf(totPhyMemMB));
            if (!memAttrbsHashMap.isEmpty()) {
                // The OS type is always passed as "Linux" here, whatever resType is.
                HostAttrbOutputProcess.updateMemInfoExtendedDetails((int)resourceId, "Linux", memAttrbsHashMap, String.valueOf(collectionTime),null, false);
            }
        }catch (Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateMemoryExtendedInfo failed :: " + e.getMessage(), e);
        }
    }

    /**
     * Converts the agent's uptime seconds into the days:hours:minutes:seconds text, checks that
     * text for a restart, and records uptime together with a possible restart alert. On Linux it
     * also records the agent-reported server time.
     */
    protected void parseAndUpdateServerUptime() {
        try {
            JSONObject systemData = parser.getJsonObj("systemstats");
            // The long is converted through its string to an int, so an uptime beyond the int
            // range throws NumberFormatException and is logged.
            int seconds = Integer.parseInt(ServerMonitorParser.getFieldValueAsLong(systemData, "uttsec",0L).toString());
            String strUptimeOutput = getStringUptimeFormat(seconds);
            boolean isServerRestarted = HostConfInfoGeneric.isSystemRestarted((int) resourceId, strUptimeOutput, collectionTime);
            // The poll interval handed to the uptime insert is fixed at 1 here.
            int pollInterval = 1;
            hrm.insertUptimeAndRestartAlert(strUptimeOutput, (int) resourceId, collectionTime, isServerRestarted, resName, "Agent", serverInfo.getResourceType(), pollInterval, !isBulkdataProcess);

            if (resType.equalsIgnoreCase("linux")) {
                JSONObject assetJson = parser.getJsonObj("asset");
                // When the asset section has no "rts", the collection time is used as the server
                // time.
                Long serverTimeL = ServerMonitorParser.getFieldValueAsLong(assetJson, "rts", collectionTime);

                // Define the date format according to the provided pattern
                SimpleDateFormat sdf = new SimpleDateFormat("MM dd HH:mm:ss yyyy Z", Locale.US);
                String formattedDateTime = sdf.format(new Date(serverTimeL));

                // Create a vector with the formatted date-time string
                Vector v = new Vector();
                v.add(formattedDateTime);

                // Parse the current date-time information
                HashMap<String, Object> currentDateTime = HostAttrbOutputParser.parseCurrentDateTimeForCLI((int) resourceId, "Linux", v);

                // Validate and update the current date-time details in the database
                if (SecurityUtil.isValid(currentDateTime)) {
                    HostAttrbOutputProcess.updateCurrentDateTime((int) resourceId, "Linux", currentDateTime, "" + collectionTime, isBulkdataProcess);
                }
            }

        } catch (Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: RESOURCETYPE :: " + resType + " :: parseAndUpdateServerUptime :: Error :: " + e.getMessage(), e);
        }
    }

    /**
     * Writes process and zombie counts to AM_HostProcessDetails and the thread count to
     * AM_HostThreadCount as two separate inserts. A missing count is stored as -1, and if the
     * first insert fails the second is not attempted.
     */
    protected void parseAndUpdateHostProcessDetailsInfo() {
        PreparedStatement ps = null, ps1 = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("insert into AM_HostProcessDetails (RESOURCEID,LINUXPROCESSCOUNT,LINUXZOMBIEPROCESSCOUNT,COLLECTIONTIME) values(?,?,?,?)");
            JSONObject systemData = parser.getJsonObj("systemstats");
            int processCount = ServerMonitorParser.getFieldValueAsInt(systemData, "totp",-1);
            int zombieProcessCount = ServerMonitorParser.getFieldValueAsInt(systemData, "zc",-1);
            ps.setLong(1, serverInfo.getResourceId());
            ps.setInt(2, processCount);
            ps.setInt(3, zombieProcessCount);
            ps.setLong(4, collectionTime);
            AMConnectionPool.executeUpdateStmt(ps);

            int threadCount = ServerMonitorParser.getFieldValueAsInt(systemData, "tc",-1);
            ps1 = AMConnectionPool.getPreparedStatement("insert into AM_HostThreadCount (RESOURCEID,THREADCOUNT,COLLECTIONTIME) values(?,?,?)");
            ps1.setLong(1, serverInfo.getResourceId());
            ps1.setInt(2, threadCount);
            ps1.setLong(3, collectionTime);
            AMConnectionPool.executeUpdateStmt(ps1);
        } catch (Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: RESOURCETYPE :: " + resType + " :: ProcessCount :: ZombieProcessCount Error :: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    /**
     * Splits seconds into days, hours, minutes and seconds, without zero padding. For example
     * 93784 becomes 1 day with 7384 left, then 2 hours with 184 left, then 3 minutes and 4
     * seconds, giving "1:2:3:4".
     */
    protected String getStringUptimeFormat(int seconds) {
        int days = seconds / (60 * 60 * 24);
        seconds = seconds % (60 * 60 * 24);
        int hours = seconds / (60 * 60);
        seconds = seconds % (60 * 60);
        int minutes = seconds / (60);
        seconds = seconds % (60);
        String time = String.format("%d:%d:%d:%d", days, hours, minutes, seconds);
        return time;
    }

    /**
     * For each process entry with status 1, batches an instance row and a CPU/memory row. Every
     * entry, running or not, gets the status threshold on live runs. Both batches run once after
     * the loop, so an exception inside the loop leaves both unexecuted and nothing for this
     * payload is written.
     */
    protected void parseAndUpdateProcessInfo() {
        PreparedStatement stmt = null, stmt2 = null;
        try {
            if (!jsonData.has("process") && jsonData.isNull("process")) {
                AMLog.serverAgentDC("parseAndUpdateProcessInfo process data is not available for the resourceId " + resourceId);;
                return;
            }
            long collectionTime = Long.parseLong(serverInfo.getCollectionTime());               
            JSONArray processArray = jsonData.getJSONArray("process");
            if (processArray != null && processArray.length() > 0) {
                String insert1 = "insert into AM_HOST_PROCESS_INSTANCE values(?,?,?,?)";
                String insert2 = "insert into AM_HOST_PROCESS_CPUMEM(RESOURCEID, PCPU ,PMEM, DCTIME) values(?,?,?,?)";
                // Any resource type containing "Windows" uses the five-column insert that also
                // stores the handle count.
                boolean isHandleSupportedOS = resType.indexOf("Windows") != -1;
                if (isHandleSupportedOS) {
                    insert2 = "insert into AM_HOST_PROCESS_CPUMEM(RESOURCEID, PCPU ,PMEM, DCTIME, PHANDLES) values(?,?,?,?,?)";
                }
                stmt = AMConnectionPool.getPreparedStatement(insert1);
                stmt2 = AMConnectionPool.getPreparedStatement(insert2);
                

                for (int i=0; i < processArray.length() ; i++){
                    JSONObject processInfo = processArray.getJSONObject(i);
                    int status = ServerMonitorParser.getFieldValueAsInt( processInfo, "status", 0);
                    // The id in each entry is the process's own monitored resource id, so its rows
                    // and thresholds attach to that child rather than to the host.
                    long processResourceId = ServerMonitorParser.getFieldValueAsLong(processInfo, "id", 0L);
                    if (status == 1) {
                        Double memory = ServerMonitorParser.getFieldValueAsDouble(processInfo, "memory", 0D);
                        Double cpu = ServerMonitorParser.getFieldValueAsDouble(processInfo, "cpu", 0D);
                        int instance = ServerMonitorParser.getFieldValueAsInt(processInfo, "instance", 0);
                        long uptime = ServerMonitorParser.getFieldValueAsLong(processInfo, "uptime", 0L);
                        long handle = 0L;
                        stmt.setLong(1, processResourceId);
                        stmt.setInt(2, instance);
                        stmt.setLong(3, collectionTime);
                        stmt.setLong(4, uptime);
                        stmt.addBatch();

                        stmt2.setLong(1, processResourceId);
                        stmt2.setDouble(2, cpu);
                        stmt2.setDouble(3, memory);
                        stmt2.setLong(4, collectionTime);
                        if (isHandleSupportedOS) {
                            handle = ServerMonitorParser.getFieldValueAsLong(processInfo, "handle", 0L);
                            stmt2.setLong(5, handle);
                        }
                        stmt2.addBatch();

                        if(!isBulkdataProcess) {
                            apply.applyThreshold((int) processResourceId, 717, instance, collectionTime);
                            apply.applyThreshold((int) processResourceId, 718, cpu.doubleValue(), collectionTime);
                            apply.applyThreshold((int) processResourceId, 719, memory.doubleValue(), collectionTime);
                            if (isHandleSupportedOS) {
                                apply.applyThreshold((int) processResourceId, 723, handle, collectionTime);
                            }
                        }
                    }
                    // The status threshold is applied even when status is not 1, so a stopped
                    // process is still evaluated.
                    if(!isBulkdataProcess) {
                        apply.applyThreshold((int) processResourceId, 715, status, collectionTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                    }
                }
                stmt.executeBatch();
                stmt2.executeBatch();
                stmt.clearBatch();
                stmt2.clearBatch();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closePreparedStatement(stmt);
            AMConnectionPool.closePreparedStatement(stmt2);
        }
    }

    /**
     * Maps the five connection-state counts to their state names, with -1 for a missing one, and
     * passes them on with the bulk flag. Nothing happens when conn_stats is absent.
     */
    protected void parseAndUpdateConnectionStatsInfo() {
        JSONObject connectionStats = parser.getJsonObj("conn_stats");
        if (connectionStats != null) {
            HashMap<String, Long> connStatsHashMap = new HashMap<String, Long>();
            connStatsHashMap.put("ESTABLISHED", ServerMonitorParser.getFieldValueAsLong(connectionStats, "estb", -1L));
            connStatsHashMap.put("FIN_WAIT1", ServerMonitorParser.getFieldValueAsLong(connectionStats, "fw1", -1L));
            connStatsHashMap.put("FIN_WAIT2", ServerMonitorParser.getFieldValueAsLong(connectionStats, "fw2", -1L));
            connStatsHashMap.put("LISTEN", ServerMonitorParser.getFieldValueAsLong(connectionStats, "lstn", -1L));
            connStatsHashMap.put("TIME_WAIT", ServerMonitorParser.getFieldValueAsLong(connectionStats, "tw", -1L));
            HostAttrbOutputProcess.updateNetStatInfoDetails((int) resourceId, resType, connStatsHashMap,
                String.valueOf(collectionTime),isBulkdataProcess);
        }
    }

    /**
     * Passes the total mail-queue length as a string, "-1" when missing, under the fixed type
     * Linux.
     */
    protected void parseAndUpdateMailqInfo() {
        JSONObject mailQ = parser.getJsonObj("mq");
        if (mailQ != null) {
            HashMap<String, String> mailQHashMap = new HashMap<String, String>();
            mailQHashMap.put("mailqLength", ServerMonitorParser.getFieldValueAsString(mailQ, "tot", "-1"));
            HostAttrbOutputProcess.updateMailqData((int) resourceId, "Linux", mailQHashMap, String.valueOf(collectionTime),isBulkdataProcess);
        }
    }

    /**
     * Stores NTP status from the ts object and then the chrony source list from the tss array. The
     * two parts are independent: a failure while reading ts is logged and the tss part still runs.
     */
    protected void parseAndUpdateNtpStatInfo() {
        try {
            JSONObject ntpStats  = parser.getJsonObj("ts");
            if (ntpStats != null) {
                String statusValue = ServerMonitorParser.getFieldValueAsString(ntpStats, "st","-1");
                // "Normal" becomes "synchronised" and any value containing "Not" becomes
                // "unsynchronised"; any other value, including the "-1" default, is stored as
                // received.
                if ("Normal".equals(statusValue)) {
                    statusValue = "synchronised";
                } else if (statusValue.indexOf("Not") != -1) {
                    statusValue = "unsynchronised";
                }
                HashMap<String, String> ntpDataMap = new HashMap<String, String>();
                ntpDataMap.put("Status", statusValue);
                ntpDataMap.put("HostName", ServerMonitorParser.getFieldValueAsString(ntpStats, "serv","-1"));
                ntpDataMap.put("Stratum", ServerMonitorParser.getFieldValueAsString(ntpStats, "strat","-1")); 
                ntpDataMap.put("TimeCorrect", ServerMonitorParser.getFieldValueAsString(ntpStats, "acc","-1")); 
                ntpDataMap.put("PollingInterval", ServerMonitorParser.getFieldValueAsString(ntpStats, "poll","-1")); 
                HostAttrbOutputProcess.updateNTPStatus((int) resourceId, "Linux", ntpDataMap,String.valueOf(collectionTime),isBulkdataProcess);
            }
        }
        catch (Exception e) {
            AMLog.serverAgentErr(
                "parseAndUpdateNtpStatInfo :: failed to parse ntp stats for the resourceId " + resourceId, e);
        }
        if (!jsonData.has("tss") || jsonData.isNull("tss")) {
            AMLog.serverAgentDC("parseAndUpdateNtpStatInfo ntp servers data is not available for the resourceId " + resourceId);
            return;
        }

        List<Map<String, String>> ntpSourcesInfo = new ArrayList<Map<String, String>>();
        try {
            JSONArray ntpServersArray = jsonData.getJSONArray("tss");
            if (ntpServersArray != null && ntpServersArray.length() > 0) {
                for (int i = 0; i < ntpServersArray.length(); i++) {
                    try {
                        JSONObject ntpServer = ntpServersArray.getJSONObject(i);
                        Map<String, String> ntpServerAttribs = new HashMap<>();
                        
                        String ntpServerName = ntpServer.optString("name");
                        
                        // Only entries whose name passes SecurityUtil.isValid are kept. A
                        // malformed entry is logged by index and skipped without stopping the
                        // loop.
                        if (SecurityUtil.isValid(ntpServerName)) {
                            ntpServerAttribs.put("ServerName", ntpServerName);
                            ntpServerAttribs.put("NP", ntpServer.optString("np","-1"));
                            ntpServerAttribs.put("NR", ntpServer.optString("nr","-1"));
                            ntpServerAttribs.put("Reach", ntpServer.optString("rh","-1"));
                            ntpSourcesInfo.add(ntpServerAttribs);
                        }
                    }
                    catch (Exception e) {
                        AMLog.serverAgentErr(
                            "parseAndUpdateNtpStatInfo :: failed to parse ntp source entry at index " + i + " for the resourceId " + resourceId, e);
                    }
                }
            }
        }
        catch (Exception e) {
            AMLog.serverAgentErr(
                "parseAndUpdateNtpStatInfo :: failed to parse ntp sources (tss) for the resourceId " + resourceId, e);
        }

        // Sources are saved as the "NTP Sources-Chrony" type only when at least one valid entry
        // was collected.
        if (!ntpSourcesInfo.isEmpty()) {
            HostAttrbOutputProcess.updateResourceDetails((int) resourceId, resName, "Linux", "NTP Sources-Chrony", ntpSourcesInfo, String.valueOf(collectionTime), hostErrorMsg,
                isBulkdataProcess);
        }
    }

    /**
     * Turns the services array into a map keyed by service name with the attribute names
     * HostAttrbOutputProcess.updateServiceInfo expects, then passes it on with the collection time
     * as a string.
     */
    protected void parseAndUpdateServiceInfo() {
        try {
            if (!jsonData.has("services") || jsonData.isNull("services")) {
                AMLog.serverAgentDC("parseAndUpdateServiceInfo service data is not available for the resourceId "
                    + resourceId);
                return;
            }
    
            String collectionTime = serverInfo.getCollectionTime();
            JSONArray servicesArray = jsonData.getJSONArray("services");
            Map<String, Map<String, String>> services = new HashMap<>();
    
            if (servicesArray != null && servicesArray.length() > 0) {
                for (int i = 0; i < servicesArray.length(); i++) {
                    try {
                        JSONObject serviceInfo = servicesArray.getJSONObject(i);
                        String serviceName = serviceInfo.optString("sname");
                        if (SecurityUtil.isValid(serviceName)) {
                            // ".service" is appended to each name, and a later entry with the same
                            // name replaces the earlier one in the map.
                            serviceName = serviceName + ".service";
                            String serviceStartTime = serviceInfo.optString("start_time");
                            String activeState = serviceInfo.optString("active_state");
                            String subState = serviceInfo.optString("sub_state");
                            long memoryInMb = ServerMonitorParser.getFieldValueAsLong(serviceInfo, "size", 0L);  //no i18n
                            // The agent's size is converted from MB to bytes: 5 becomes 5 * 1024 *
                            // 1024 = 5242880.
                            String memoryInB = String.valueOf(memoryInMb * 1024 * 1024);
                            String mainProcessId = serviceInfo.optString("procid");
    
                            Map<String, String> serviceAttributes = new HashMap<>();
                            serviceAttributes.put("MainPID", mainProcessId);
                            serviceAttributes.put("ExecMainStartTimestamp", serviceStartTime);
                            serviceAttributes.put("ExecMainPID","");
                            serviceAttributes.put("MemoryCurrent", memoryInB);
                            serviceAttributes.put("Id", serviceName);
                            serviceAttributes.put("ActiveState", activeState);
                            serviceAttributes.put("SubState", subState);
    
                            services.put(serviceName, serviceAttributes);
                        }
    
                    } catch (Exception e) {
                        AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateServiceInfo :: Error while processing service " + e.getMessage(), e);
                    }
                }
    
                if (services.size() > 0) {
                    HostAttrbOutputProcess.updateServiceInfo((int) resourceId, resName, resType, services, collectionTime, new StringBuffer(), isBulkdataProcess);
                }
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: parseAndUpdateServiceInfo failed :: " + e.getMessage(), e);
        }
    }

    /**
     * Writes host configuration in four independent sections (memory, network adapters, printers,
     * processors). Each has its own try, so a missing or malformed section only loses that
     * section.
     */
    protected void updateConfigDetails() {
        String moType = "";
        JSONArray jsonResponse = null;
        try {
            JSONObject memoryStats  = parser.getJsonObj("memory");
            // These locals hide the fields only inside this first try; the later sections use the
            // fields.
            int resourceId = (int)(serverInfo.getResourceId());
            String resName = serverInfo.getResourceName();
            if(memoryStats != null) {
            HashMap<String, String> memoryDetail = new HashMap<String, String>();
            // getString throws when tvirm is absent, so total virtual memory is then skipped and
            // logged.
            memoryDetail.put("CONF_MEM_TOTVIR", memoryStats.getString("tvirm"));
            DBUtil.insertHostConfigurationDetails(memoryDetail, resourceId, collectionTime, true);
            }
        }catch(Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" :: updateConfigDetails failed while processing memory :: "+e.getMessage(), e);
        }

        try {
            moType = "HOST_CONF_NET";
            ArrayList netAdapMOIds = HostUtil.getMODetails(resName, moType);
            jsonResponse = jsonData.getJSONArray("network");
            for(int index = 0; index < jsonResponse.length(); index++) {
                JSONObject eachInterfaceJSONObj = jsonResponse.getJSONObject(index);
                // name, ipv4, macadd and status are read with getString and must be present; a
                // missing one ends the whole network section at that interface. The other fields
                // fall back to empty strings through optString.
                String interfaceName = eachInterfaceJSONObj.getString("name");
                // The existing object ids for this type are fetched once before the loop and
                // passed to each getMOId call together with the interface name.
                int moId = HostUtil.getMOId(String.valueOf(resourceId), resName, moType,interfaceName, netAdapMOIds,false);
                HashMap<String, String> networkDetails = new HashMap<String, String>();
                networkDetails.put("CONF_NETADAP_NAME", interfaceName);
                networkDetails.put("CONF_NETADAP_IPADDR", eachInterfaceJSONObj.getString("ipv4"));
                networkDetails.put("CONF_NETADAP_MACADDR", eachInterfaceJSONObj.getString("macadd"));
                networkDetails.put("CONF_NETADAP_STATUS", eachInterfaceJSONObj.getString("status"));
                networkDetails.put("CONF_NETADAP_MTU", eachInterfaceJSONObj.optString("mtu"));
                networkDetails.put("CONF_NETADAP_TYPE", eachInterfaceJSONObj.optString("type"));
                networkDetails.put("CONF_NETADAP_BCASTADDR", eachInterfaceJSONObj.optString("brd_addr"));
                DBUtil.insertHostConfigurationDetails(networkDetails, moId, collectionTime, true);
            }
        }catch(Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" :: updateConfigDetails failed while processing network :: "+e.getMessage(), e);
        }

        try {
            moType = "HOST_CONF_PRNT";
            ArrayList printerMOIds = HostUtil.getMODetails(resName, moType);
            jsonResponse = jsonData.getJSONArray("print");
            for(int index = 0; index < jsonResponse.length(); index++) {
                JSONObject eachPrinterJSONObj = jsonResponse.getJSONObject(index);
                String printerName = eachPrinterJSONObj.optString("name");
                String printerServer = eachPrinterJSONObj.optString("dev");
                String printerStatus = eachPrinterJSONObj.optString("st");
                String printerDefault = eachPrinterJSONObj.optString("def");
                int moId = HostUtil.getMOId(String.valueOf(resourceId), resName, moType, printerName, printerMOIds,false);
                HashMap<String, String> printerDetails = new HashMap<String, String>();
                printerDetails.put("CONF_PRNT_NAME", printerName);
                printerDetails.put("CONF_PRNT_SERVER", printerServer);
                printerDetails.put("CONF_PRNT_STATUS", printerStatus);
                printerDetails.put("CONF_PRNT_DEFAULT", printerDefault);
                DBUtil.insertHostConfigurationDetails(printerDetails, moId, collectionTime, true);
            }
        }catch(Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" :: updateConfigDetails failed while processing printer :: "+e.getMessage(), e);
        }

        try {
            moType = "HOST_CONF_PROC";
            ArrayList processorMOIds = HostUtil.getMODetails(resName, moType);
            jsonResponse = jsonData.getJSONArray("processor");
            for(int index = 0; index < jsonResponse.length(); index++) {
                JSONObject eachProcessorJSONObj = jsonResponse.getJSONObject(index);
                // Processor names are prefixed with "CPU_" before the object id is looked up.
                String processorName = "CPU_"+eachProcessorJSONObj.getString("name");
                String cpu_family = eachProcessorJSONObj.optString("fam");
                String model = eachProcessorJSONObj.optString("mno");
                String stepping = eachProcessorJSONObj.optString("step");
                JSONObject assetJson = parser.getJsonObj("asset");
                String architecture = assetJson.optString("arch");
                // The implementation text combines the asset architecture with the family, model
                // and stepping, for example "x86_64 Family 6 Model 85 Stepping 4". The asset
                // section is read again for every processor.
                String processorImplementation = architecture + " Family " + cpu_family +" Model "+ model + " Stepping " + stepping;
                String processorManufacturer = eachProcessorJSONObj.optString("mname");
                String processorSpeed = eachProcessorJSONObj.optString("freq");
                String processorCache = eachProcessorJSONObj.optString("cache");
                // A cache value such as "512 KB" is stored as "512"; values without "KB" are kept
                // as sent.
                processorCache = processorCache.contains("KB") ? processorCache.replace("KB", "").trim() : processorCache;
                String vendor = eachProcessorJSONObj.optString("ven");
                int moId = HostUtil.getMOId(String.valueOf(resourceId), resName, moType, processorName, processorMOIds,false);
                HashMap<String, String> processorDetails = new HashMap<String, String>();
                processorDetails.put("CONF_CPU_ID", processorName);
                processorDetails.put("CONF_CPU_MODEL", processorManufacturer);
                processorDetails.put("CONF_CPU_IMPL", processorImplementation);
                processorDetails.put("CONF_CPU_VENDOR", vendor);
                processorDetails.put("CONF_CPU_SPEED", processorSpeed);
                processorDetails.put("CONF_CPU_CACHE", processorCache);
                DBUtil.insertHostConfigurationDetails(processorDetails, moId, collectionTime, true);
            }
        }catch(Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" :: updateConfigDetails failed while processing processor :: "+e.getMessage(), e);
        }
    }

    /**
     * Closes a live run for the host. The order matters: the collection-status threshold is
     * applied first, then RCA runs for child types outside the health dependency, and only then is
     * health read back and stored with availability fixed at 1, followed by the diagnose timestamp
     * update.
     */
    protected void affectAvailabilityAndHealthAttribute() {
        int availability = 1;
        int resourceId = (int) serverInfo.getResourceId();
        String osType = serverInfo.getResourceType();
        // Process children always get RCA, and NetInterface children are added only for Linux
        // hosts.
        List<String> childMOTypesToCallRCA = new ArrayList<>(Arrays.asList(new String[]{"Process"}));
        if ("Linux".equalsIgnoreCase(serverInfo.getResourceType())) {
            childMOTypesToCallRCA.add("NetInterface");
        }
        // An empty hostErrorMsg records value 5 with the success text; otherwise value 1 is
        // recorded with the collected message looked up through FormatUtil.
        if (hostErrorMsg.length() == 0) {
            apply.applyThreshold(resourceId, 721, 5L, collectionTime, FormatUtil.getString("am.datacollection.success") + "<br>");
        } else {
            apply.applyThreshold(resourceId, 721, 1L, collectionTime, FormatUtil.getString(hostErrorMsg.toString()) + "<br>");
        }

        new AMRCAnalyser().applyRCAforChildMOsNotInHealthDependency(resourceId, hrm.getAttributeId("Health", osType), collectionTime, childMOTypesToCallRCA);

        int health = FaultUtil.getHealthAfterRCA(resourceId, osType, collectionTime);
        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, -1L, collectionTime);

        AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceId, collectionTime);
    }

    protected void updateErrors() {
        int resourceId = (int) serverInfo.getResourceId();
        // Reports error_type and error_message, which stay at information and success unless a
        // maintenance check changed the message.
        Constants.updateErrors(resourceId, error_type, error_message, collectionTime, nextpoll, -1, collectionTime);
    }

    /**
     * Returns false, and sets the message to the maintenance key, when the resource is unmanaged
     * or under maintenance; it returns true only when neither holds.
     */
    protected boolean isMonitorInUnManagedAndMaintenance() {
        if (DataCollectionControllerUtil.isUnManaged(String.valueOf(serverInfo.getResourceId()))) {
            error_message = "am.datacollection.maintenance";
            return false;
        }
        if (DataCollectionControllerUtil.underMaintenance(String.valueOf(serverInfo.getResourceId()))) {
            error_message = "am.datacollection.maintenance";
            return false;
        }
        return true;
    }


    /**
     * Inventory path: writes system, OS, memory, CPU and network facts as one configuration record
     * against the host, using the inventory's own collection time rather than the payload's. It
     * does nothing when no inventory was supplied.
     */
    protected void updateConfigurationDetails() {
        try {
            if (inventoryData == null) return;
            HashMap<String, String> configDetails = new HashMap<String, String>();
            configDetails.put("CONF_SYS_HOSTNAME", inventoryData.getHostName());
            configDetails.put("CONF_SYS_MANUFAC", inventoryData.getManufacturer());
            configDetails.put("CONF_SYS_MODEL", inventoryData.getModel());
            configDetails.put("CONF_SYS_DOMAIN", inventoryData.getDomainName());
            configDetails.put("CONF_SYS_BIOSVER", inventoryData.getBiosVersion());
            configDetails.put("CONF_OS_NAME", inventoryData.getOsName());
            configDetails.put("CONF_OS_VER", inventoryData.getOsVersion());
            configDetails.put("CONF_MEM_TOTPHYS", String.valueOf(inventoryData.getRamsizeMb()));
            configDetails.put("CONF_CPU_VENDOR", inventoryData.getCpuProcessor());
            configDetails.put("CONF_NETADAP_IPADDR", inventoryData.getIpaddress());
            configDetails.put("CONF_SYS_SERIAL_NO", inventoryData.getSerialNo());
            DBUtil.insertHostConfigurationDetails(configDetails, (int) serverInfo.getResourceId(), inventoryData.getCollectionTime(), true);
        } catch (Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: insertInventoryDataAsConfigDetails failed :: " + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Builds one NetworkInterfaceDTO per network entry with a non-blank name. A malformed entry is
     * logged and skipped, and if the network array itself is missing the result is an empty list.
     */
    protected List<NetworkInterfaceDTO> getNetworkInfo() {
        List<NetworkInterfaceDTO> overallNetworkList = new ArrayList<>();
        Properties hostProps = new Properties();
        try {
            JSONArray networkArray = jsonData.getJSONArray("network");
            hostProps.put("resourceName", serverInfo.getResourceName());
            for (int index = 0; index < networkArray.length(); index++) {
                try {
                    NetworkInterfaceDTO eachInterfaceDAO = new NetworkInterfaceDTO();
                    JSONObject eachInterfaceJSONObj = networkArray.getJSONObject(index);
                    String interfaceName = eachInterfaceJSONObj.getString("name"); // no i18n
                    if (!interfaceName.trim().isEmpty()) {
                        eachInterfaceDAO.setInterfaceName(interfaceName); //no i18n
                        // Check If status is 1, then set UP else DOWN
                        eachInterfaceDAO.setStatus(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "status", "-").equals("1") ? "UP" : "DOWN");   // No I18N
                        eachInterfaceDAO.setMtu(ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "mtu", -1L));  //No I18N
                        long packetReceived = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "pktrcv", -1L);     // No I18N
                        long byteReceived = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "bytesrcv", -1L);     // No I18N
                        long erroPkts = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "errorpkts", -1L);     // No I18N
                        // A counter of zero is stored as -1, the same as a missing one, so 0
                        // packets and "not reported" look alike downstream.
                        eachInterfaceDAO.setReceivedPackets(packetReceived == 0 ? -1 : packetReceived);     //No I18N
                        eachInterfaceDAO.setReceivedBytes(byteReceived == 0 ? -1 : byteReceived);    // No I18N
                        eachInterfaceDAO.setReceivedErrors(erroPkts == 0 ? -1 : erroPkts);    // No I18N
                        eachInterfaceDAO.setSpeed(ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "bandwidth", -1L));     //No I18N

                        long packetSent = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "pktsent", -1L);     // No I18N
                        long byteSent =  ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "bytessentkb", -1L); // No I18N
                        // Transmit errors read the same errorpkts field as receive errors, so both
                        // directions carry the same count.
                        erroPkts = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "errorpkts", -1L);     // No I18N
                        eachInterfaceDAO.setTransmittedPackets(packetSent == 0 ? -1 : packetSent);     // No I18N
                        eachInterfaceDAO.setTransmittedBytes(byteSent == 0 ? -1 : byteSent);  //No I18N
                        eachInterfaceDAO.setTransmittedErrors(erroPkts == 0 ? -1 : erroPkts);  // No I18N

                        overallNetworkList.add(eachInterfaceDAO);
                    }
                } catch (Exception e) {
                    AMLog.serverAgentErr("HostNetworkInterfaceUtil | getAllInterfaceDAO | ResourceName - " + resName
                            + " | Reso.urceID - " + resourceId
                            + " | Exception occurred while processing JSON Array into NetworkInterfaceDAO | Exception - "
                            + e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return overallNetworkList;
    }

    /**
     * Collects four strings per adapter (adapter name, name, status, notEnabled), each "-" when
     * missing, and passes the list to getNetworkAdapter with the live-run flag. The call is
     * skipped when the list is empty.
     */
    protected void updateNetworkAdapterDetailsInfo() {
        List<List<String>> networkAdapterList = new ArrayList<>();
        try {
            Properties hostProps = new Properties();
            hostProps.put("resourceName", serverInfo.getResourceName());
            hostProps.put("OSTYPE", resType);
            JSONArray networkArray = jsonData.getJSONArray("network");
            for (int index = 0; index < networkArray.length(); index++) {
                List<String> temp = new ArrayList<String>();
                try {
                    JSONObject eachInterfaceJSONObj = networkArray.getJSONObject(index);
                    temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "AdapterName", "-")); //no i18n
                    temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "name", "-")); // no i18n
                    temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "status", "-")); // no i18n
                    temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "notEnabled", "-"));   // No I18N
                    networkAdapterList.add(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!networkAdapterList.isEmpty()) {
                hrm.getNetworkAdapter(networkAdapterList, (int) resourceId, hostProps, collectionTime, null,!isBulkdataProcess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes paging and virtual-memory figures to AM_HostPgMemDataCollected and applies their
     * thresholds on live runs. It returns early when the memory section is absent.
     */
    protected void updatePageMemoryUsageStats() {
        PreparedStatement stmt = null;
        try {
            JSONObject memoryStats  = parser.getJsonObj("memory");
            if (memoryStats == null) {
                AMLog.serverAgentDC("HostResourceMonitorUtil :: Page memory usage stats is not available for this resourceId :"+ serverInfo.getResourceId());
                return;
            }
            long pageInput = ServerMonitorParser.getFieldValueAsLong(memoryStats, "pin", defaultValueLong.longValue()); 
            long pageOutput = ServerMonitorParser.getFieldValueAsLong(memoryStats, "pout", defaultValueLong.longValue()); 
            long pageReads = ServerMonitorParser.getFieldValueAsLong(memoryStats, "preads", defaultValueLong.longValue()); 
            long pageWrites =ServerMonitorParser.getFieldValueAsLong(memoryStats, "pwrites", defaultValueLong.longValue()); 
            long pages =ServerMonitorParser.getFieldValueAsLong(memoryStats, "pages", defaultValueLong.longValue()); 
            long swapMemUtil = ServerMonitorParser.getFieldValueAsLong(memoryStats, "swpmemper", defaultValueLong.longValue()); 
            long swapMemUtilMB = ServerMonitorParser.getFieldValueAsLong(memoryStats, "uvirm", defaultValueLong.longValue()); 
            stmt = AMConnectionPool.getPreparedStatement(
                    "insert into AM_HostPgMemDataCollected (RESOURCEID,PAGESINPUT,PAGESOUTPUT,COLLECTIONTIME,PAGEREADS,PAGEWRITES,PAGES,VIRTUALMEMUTILMB,VIRTUALMEMUTIL) values(?,?,?,?,?,?,?,?,?)");
            stmt.setLong(1, resourceId);
            stmt.setLong(2, pageInput);
            stmt.setLong(3, pageOutput);
            stmt.setLong(4, collectionTime);
            stmt.setLong(5, pageReads);
            stmt.setLong(6, pageWrites);
            stmt.setLong(7, pages);
            // Columns 8 and 9 take the swap values (uvirm and swpmemper), and the Virtual Memory
            // Utilization threshold uses the swap percent.
            stmt.setLong(8, swapMemUtilMB);
            stmt.setLong(9, swapMemUtil);
            AMConnectionPool.executeUpdateStmt(stmt);
            if(!isBulkdataProcess) {
                apply.applyThreshold(resourceId, hrm.getAttributeId("Virtual Memory Utilization", resType), swapMemUtil, collectionTime);
                apply.applyThreshold(resourceId, hrm.getAttributeId("Pages", resType), pages, collectionTime);
                apply.applyThreshold(resourceId, hrm.getAttributeId("PagesInput", resType), pageInput, collectionTime);
                apply.applyThreshold(resourceId, hrm.getAttributeId("PagesOutput", resType), pageOutput, collectionTime);
                apply.applyThreshold(resourceId, hrm.getAttributeId("PageReads", resType), pageReads, collectionTime);
                apply.applyThreshold(resourceId, hrm.getAttributeId("PageWrites", resType), pageWrites, collectionTime);
            }
        }catch(Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + resourceId + " :: updatePageMemoryUsageStats failed :: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }
    /**
     * Applies the running or not-running threshold to each service entry on live runs; nothing is
     * stored in the database here.
     */
    protected void updateServicesInfo() {
        try {
            if (!jsonData.has("services") && jsonData.isNull("services")) {
                AMLog.serverAgentDC("updateServicesInfo service data is not available for the resourceId " + serverInfo.getResourceId());; //No I18N
                return;
            }
            JSONArray servicesArr = jsonData.getJSONArray("services");
            for (int i = 0; i < servicesArr.length(); i++) {
                // Maintenance is checked for the host and the service attribute at this collection
                // time, and unmanaged state for the host. Both checks are repeated for every entry
                // and give the same answer each time.
                boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(String.valueOf(resourceId), 731, collectionTime);
                if (!isServiceUnderMaintenance && !DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId))) {
                    JSONObject services = servicesArr.getJSONObject(i);
                    String sname = ServerMonitorParser.getFieldValueAsString(services, "sname", "-");
                    String dname = ServerMonitorParser.getFieldValueAsString(services, "dname", "-");
                    int id = ServerMonitorParser.getFieldValueAsInt(services, "id", -1);
                    // The agent sends 1 when the service is running, otherwise 0
                    boolean status = ServerMonitorParser.getFieldValueAsInt(services, "status", 0) == 1; // No I18N
                    if(!isBulkdataProcess) {
                        if (status) {
                            apply.applyThreshold(id, 731, 1L, collectionTime, FormatUtil.getString("am.webclient.host.ServiceRunning.text"));
                        } else {
                            apply.applyThreshold(id, 731, 0L, collectionTime, FormatUtil.getString("am.webclient.host.ServiceNotRunning.text"));
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the host's configured cron jobs against this collection time, passing the live-run
     * flag. Nothing happens when none are configured.
     */
    protected void manageCronJobs() {
        try {
            int resourceId = (int) serverInfo.getResourceId();
            String osType = serverInfo.getResourceType();
            List<Map<String, String>> configuredCronJob = CronUtil.getConfiguredCron(null, resourceId, false);
            if (configuredCronJob != null && configuredCronJob.size() > 0) {
                hrm.checkCronAvailabilty(configuredCronJob, resourceId, collectionTime, osType, !isBulkdataProcess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Maps "CPU_" plus the encoded core id to that core's six time values. Each value is parsed as
     * a double and truncated, so "12.9" becomes 12, and a missing value becomes -1. Empty or null
     * entries are skipped, while a non-numeric value throws NumberFormatException to the caller.
     */
    protected HashMap parseCPUCore(JSONArray cpuData) {
        HashMap attributeValueMapping = new HashMap();
        for(int i=0; i < cpuData.length() ; i++) {
            JSONObject jsonObj = cpuData.getJSONObject(i);
            if (jsonObj != null && !jsonObj.isEmpty()) {
                HashMap<String, Object> attributeMapping = new HashMap();
                String result =  HostAttrbOutputParser.encodeCpuCoreId(jsonObj.optString("core")); // no i18n
                String name = "CPU_" + result; //no i18n

                long load = (long)Double.parseDouble(jsonObj.optString("load","-1")); //no i18n
                attributeMapping.put("CpuCoreUsage", load); //no i18n
                long us = (long)Double.parseDouble(jsonObj.optString("us","-1"));  //no i18n
                attributeMapping.put("CpuCoreUserTime", us); // no i18n

                long sy =  (long)Double.parseDouble(jsonObj.optString("sy","-1"));     //no i18n
                attributeMapping.put("CpuCoreSystemTime", sy); //no i18n
                long idle = (long)Double.parseDouble(jsonObj.optString("idle","-1")); //no i18n
                attributeMapping.put("CpuCoreIdleTime", idle); //no i18n

                long wa = (long)Double.parseDouble(jsonObj.optString("wa","-1"));     //no i18n
                attributeMapping.put("CpuCoreWaitTime", wa); //no i18n

                long st = (long)Double.parseDouble(jsonObj.optString("st","-1")); //no i18n
                attributeMapping.put("CpuCoreStealTime", st);   //no i18n
                attributeValueMapping.put(name, attributeMapping);
            }
        }
        return attributeValueMapping;
        
    }
    
    protected Long parseContextSwitch() {
        // Reads ctxtsw from the top level of the payload, with -1 when it is absent.
        return parser.getFieldValueAsLong("ctxtsw", -1L);
        
    }

    /**
     * Bulk sequence for Linux: stores CPU cores and kernel data without threshold checks, then
     * runs the other section parsers. It ends by inserting availability 1 and health 5 directly
     * instead of running the RCA step.
     */
    protected void insertBulkDataForLinux() {
        insertCPUCore();
        insertKernel();
        parseAndUpdateDiskInfoDetails();
        parseAndUpdateInodeUsageDetails();
        parseAndUpdateSystemLoadInfoDetails();
        parseAndUpdateCpuAndMemoryInfo();
        parseAndUpdateServerUptime();
        parseAndUpdateProcessInfo();
        manageCronJobs();
        parseAndUpdateNetworkInfo();
        updateConfigDetails();
        parseAndUpdateMemoryExtendedInfo();
        parseAndUpdateConnectionStatsInfo();
        parseAndUpdateMailqInfo();
        parseAndUpdateServiceInfo();
        AMDataCollectionHandler.getInstance().insertAvailandHealth((int)resourceId, 1, 5, -1L, collectionTime);
    }

    /**
     * Bulk sequence for Windows: a shorter set that adds page memory, service thresholds and
     * adapter details but skips the kernel, inode, system-load and NTP parsers. It ends with the
     * same fixed availability and health.
     */
    protected void insertBulkDataForWindows() {
        insertCPUCore();
        parseAndUpdateDiskInfoDetails();
        parseAndUpdateCpuAndMemoryInfo();
        parseAndUpdateServerUptime();
        parseAndUpdateProcessInfo();
        updatePageMemoryUsageStats();
        updateServicesInfo();
        parseAndUpdateNetworkInfo();
        updateNetworkAdapterDetailsInfo();
        updateConfigDetails();
        AMDataCollectionHandler.getInstance().insertAvailandHealth((int)resourceId, 1, 5, -1L, collectionTime);
    }

    /**
     * Inserts the context-switch count with major page faults fixed at -1 and applies no
     * thresholds. The list it returns is never filled, so it is always empty.
     */
    protected List<String> insertKernel() {
        List<String> kernelInsertQueries = new ArrayList<String>();
        try {
            Long context_switches = parseContextSwitch();
            Long major_page_faults = -1L;
            HostAttrbOutputProcess.insertKernelData(resourceId, major_page_faults, context_switches, collectionTime);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return kernelInsertQueries;
    }


    /**
     * Creates or looks up one CPU Core child per core and collects an insert statement for each.
     * The statements are executed together in one batch at the end, including when an exception
     * stopped the loop early, so the cores prepared before the failure are still stored.
     */
    protected void insertCPUCore() {
        List<String> cpuCoreInsertQueries = new ArrayList<String>();
        try {
            if (!jsonData.has("cpu")) return;
            HashMap attributeValueMapping = parseCPUCore(jsonData.getJSONArray("cpu"));
            String strResId = String.valueOf(resourceId);
            String moType = "CPU Core";
            boolean hasTextDispCore=false;
            ServerMOUtil.getMOs(resourceId,moType,resName);

            ArrayList<String> aListCpuCoreDispId = HostAttrbOutputProcess.getCpuCoreDisplayId(attributeValueMapping);
            for(int i=0; i < aListCpuCoreDispId.size();i++){
                String core = aListCpuCoreDispId.get(i);
                // A display id starting with the "###TextDispCore###" marker is not itself a core.
                // From that point on every later core keeps its own id as its display name.
                if (core.startsWith("###TextDispCore###")) {
                    hasTextDispCore = true;
                    continue;
                }
                String coreDispName = "";
                if (!hasTextDispCore) {
                    // Without the marker, the display name is the core id up to and including its
                    // last HostAttrbOutputParser.cpuCoreSeparator, followed by the loop index i.
                    // The stored resource name keeps the original core id.
                    coreDispName = core.substring(0, core.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator) + 1) + String.valueOf(i);
                }
                else {
                    coreDispName = core;
                }
                String moResourceName = resName  + ":" +moType+"-"+core;
                String moDisplayName = resName  + ":" +moType+"-"+coreDispName;
                long moID = ServerMOUtil.createMO(Long.parseLong(strResId),resType,moType,moResourceName,moDisplayName,true);
                HashMap attrbsAndVal = (HashMap) attributeValueMapping.get(core);
                // Derive the idle value when it is missing
                if ((attrbsAndVal != null) && (attrbsAndVal.get(HostAttrbOutputParser.cpuCoreAttributes[4]) == null)) {
                    Long val = (Long) attrbsAndVal.get(HostAttrbOutputParser.cpuCoreAttributes[0]);
                    if (val != null) {
                        long idle = 100 - val;
                        attrbsAndVal.put(HostAttrbOutputParser.cpuCoreAttributes[4], idle);
                    }
                }
                String insertQuery = HostAttrbOutputProcess.getInsertQuery("CpuCoreUsage",moID,attrbsAndVal,String.valueOf(collectionTime));
                cpuCoreInsertQueries.add(insertQuery);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        if(SecurityUtil.isValid(cpuCoreInsertQueries)) {
            AMBatchStmtExecutor.executeBatch(cpuCoreInsertQueries);
        }
    }
    
    /**
     * Builds one positional row of 13 strings per named interface, in the order
     * HostNetworkInterfaceUtil.getNetworkInterface reads them. Fixed "-1" and "1" fill the
     * positions this payload does not carry.
     */
    protected Vector<ArrayList<String>> getNetworkInterfaceWindows() {
        Vector<ArrayList<String>> networkinterfaceVector = new Vector<ArrayList<String>>();
        try {
            JSONArray networkArray = jsonData.getJSONArray("network");
            for (int index = 0; index < networkArray.length(); index++) {
                ArrayList<String> temp = new ArrayList<String>();
                try {
                    JSONObject eachInterfaceJSONObj = networkArray.getJSONObject(index);
                    String interfaceName = eachInterfaceJSONObj.getString("name"); //No I18N
                    if (!interfaceName.trim().isEmpty()) {
                        temp.add(interfaceName); //No I18N

                        temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "bandwidth", "-1")); // No I18N

                        temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "bytesrcv", "-1")); // No I18N

                        temp.add(String.valueOf(ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "pktrcv", -1L) )); // No I18N

                        temp.add("-1"); // No I18N

                        temp.add("-1"); // No I18N

                        temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "errorpkts", "-1")); // No I18N

                        temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "bytessent", "-1")); // No I18N

                        temp.add(String.valueOf(ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "pktsent", -1L) )); // No I18N

                        temp.add("-1"); // No I18N

                        temp.add("-1"); // No I18N

                        temp.add("1"); // No I18N

                        temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj, "status", "-")); // No I18N
                        // Interfaces whose name contains "Loopback" or "loopback" are built but
                        // not added, so they never reach persistence.
                        if(!interfaceName.contains("Loopback")&&!interfaceName.contains("loopback")) { //No I18N
                            networkinterfaceVector.add(temp);
                        }
                    }
                } catch (Exception e) {
                    AMLog.serverAgentErr("HostResourceMonitorUtil | getNetworkInterfaceWindows | ResourceName - "
                            + resName + " | Reso.urceID - " + resourceId
                            + " | Exception occurred while processing JSON Array into NetworkInterfaceDAO | Exception - "
                            + e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return networkinterfaceVector;
    }
  
    /**
     * Only for live type 0: when the payload is older than the poll interval plus 60 seconds, the
     * run is logged and recorded as "Old Data Processing" and dcType becomes 2. For example a 300
     * s interval gives a limit of 360000 ms. isBulkdataProcess is set only by the constructor, so
     * this method changes dcType but not the threshold behaviour.
     */
    protected void determineProcessingTypeBasedOnTimeDiff(int type) {
        if (type == 0) {
            long timeDiff = System.currentTimeMillis() - this.collectionTime;
            int pollInterval = ServerAgentUtil.getPollInterval(this.resourceId);
            long thresholdInMillis = (pollInterval + 60) * 1000L;
            if (timeDiff > thresholdInMillis) {
                AMLog.serverAgentDC("HostResourceMonitorUtil :: processing type changed from LIVE to OLD for resourceId " + this.resourceId + ", collectionTime=" + this.collectionTime + ", pollInterval=" + pollInterval + "s, timeDiff=" + timeDiff + "ms, threshold=" + thresholdInMillis + "ms");
                ServerAgentUtil.updateDCProcessType(this.resourceId, this.collectionTime, "Old Data Processing");
                this.dcType = 2;
            }
        }
    }
}
