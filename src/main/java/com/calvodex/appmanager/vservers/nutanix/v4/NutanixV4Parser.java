package com.calvodex.appmanager.vservers.nutanix.v4;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.nutanix.NutanixUtil;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses <b>Nutanix Prism Central v4</b> JSON response payloads into the v4 data models
 * ({@link NutanixV4Models}), and provides small JSON helpers (safe extraction, type conversion).
 *
 * <p>One {@code parse*} method per entity — cluster, host, storage container, disk, VM, VM disk,
 * alert, event. Also contains the Prism Central-specific helpers ({@link #parseClusterChildEntries},
 * {@link #isPrismCentralInternalCluster}).</p>
 *
 * @see NutanixV4Models
 */
public class NutanixV4Parser {

    /**
     * This class holds only static methods and is never instantiated.
     */
    private NutanixV4Parser() {}

    // =========================================================================
    // PARSE CLUSTER
    // =========================================================================

    /**
     * Parses cluster configuration and statistics v4 API responses into a {@link NutanixV4Models.ClusterData}.
     *
     * @param configResponse       raw JSON from the cluster-by-id endpoint
     * @param statsResponse        raw JSON from the cluster-stats endpoint
     * @param rackableUnitCount    rackable unit count (pre-fetched), or {@code null}
     * @param hypervisorTypeFromMetrics hypervisor type used as fallback when the cluster config
     *                             response omits it
     * @return populated model, never {@code null} (null input fields leave corresponding model fields unset)
     */
    public static NutanixV4Models.ClusterData parseClusterData(JSONObject configResponse, JSONObject statsResponse, Integer rackableUnitCount, String hypervisorTypeFromMetrics) {
        // The model is created before the try block, so callers get an object even if parsing
        // fails at the first field.
        NutanixV4Models.ClusterData clusterData = new NutanixV4Models.ClusterData();

        try {
            // parse config fields
            if (configResponse != null) {
                JSONObject configData = configResponse.optJSONObject("data");
                if (configData != null) {
                    clusterData.clusterName = optString(configData, "name");

                    // fullVersion is read only when version is absent.
                    Object version = NutanixUtil.getNestedValue(configData, "config", "buildInfo", "version");
                    if (version == null) {
                        version = NutanixUtil.getNestedValue(configData, "config", "buildInfo", "fullVersion");
                    }
                    clusterData.clusterVersion = version != null ? version.toString() : null;

                    Object hostCount = NutanixUtil.getNestedValue(configData, "nodes", "numberOfNodes");
                    // Integer.valueOf throws on a non-integer node count. The outer catch then
                    // abandons every later step, including the stats fields, and returns a partly
                    // filled model.
                    clusterData.noOfHosts = hostCount != null ? Integer.valueOf(hostCount.toString()) : null;

                    // hypervisorTypes is an array field — take the first element
                    Object hypervisorArray = NutanixUtil.getNestedValue(configData, "config", "hypervisorTypes");
                    if (hypervisorArray instanceof JSONArray && ((JSONArray) hypervisorArray).length() > 0) {
                        // Only the first hypervisor type is kept. An empty or non-array value
                        // leaves it null, so the fallback below applies.
                        clusterData.hypervisorType = ((JSONArray) hypervisorArray).optString(0, null);
                    }
                }
            }

            // multi-cluster flag — always set to true in the v4 API branch
            clusterData.multiCluster = Boolean.TRUE;

            // rackable unit count pre-fetched by the caller
            clusterData.noOfBlock = rackableUnitCount;

            // hypervisor type: use config value if present, otherwise fall back to the supplied value
            if (clusterData.hypervisorType == null) {
                clusterData.hypervisorType = hypervisorTypeFromMetrics;
            }

            // parse stats fields — all read through statLong()
            if (statsResponse != null) {
                JSONObject statsData = statsResponse.optJSONObject("data");
                if (statsData != null) {
                    clusterData.clusterCpuUsage = ppmToPercentage(statLong(statsData, "hypervisorCpuUsagePpm"));
                    clusterData.clusterMemoryUsage = ppmToPercentage(statLong(statsData, "aggregateHypervisorMemoryUsagePpm"));
                    clusterData.totalPhysicalStorage = bytesToGib(statLong(statsData, "storageCapacityBytes"));
                    clusterData.usedPhysicalStorage =bytesToGib(statLong(statsData, "storageUsageBytes"));
                    clusterData.freePhysicalStorage = bytesToGib(statLong(statsData, "freePhysicalStorageBytes"));

                    clusterData.clusterIops = statLong(statsData, "controllerNumIops");
                    clusterData.clusterReadIops = statLong(statsData, "controllerNumReadIops");
                    clusterData.clusterWriteIops = statLong(statsData, "controllerNumWriteIops");

                    // cluster-level bandwidth is read in kBps
                    Long readBandwidth = statLong(statsData, "controllerReadIoBandwidthKbps");
                    Long writeBandwidth = statLong(statsData, "controllerWriteIoBandwidthKbps");
                    clusterData.clusterReadIoBandwidth = kbpsToMbps(readBandwidth);
                    clusterData.clusterWriteIoBandwidth = kbpsToMbps(writeBandwidth);
                    // The combined bandwidth is the sum of read and write. It is set only when
                    // both are present, so a missing side leaves the total null rather than
                    // showing a partial sum. For example, 3000 + 1000 gives the 4000 kBps value
                    // that is passed to kbpsToMbps.
                    if (readBandwidth != null && writeBandwidth != null) {
                        clusterData.clusterIoBandwidth = kbpsToMbps(readBandwidth + writeBandwidth);
                    }

                    // cluster-level latency is read in microseconds
                    clusterData.clusterIoLatency = usecsToMillis(statLong(statsData, "controllerAvgIoLatencyUsecs"));
                    clusterData.clusterReadIoLatency = usecsToMillis(statLong(statsData, "controllerAvgReadIoLatencyUsecs"));
                    clusterData.clusterWriteIoLatency = usecsToMillis(statLong(statsData, "controllerAvgWriteIoLatencyUsecs"));
                }
            }

        } catch (Exception e) {
            AMLog.debug("NutanixV4Parser :: parseClusterData() :: Exception parsing cluster data. Error Message: " + e.getMessage());
        }

        return clusterData;
    }

    // =========================================================================
    // PARSE HOSTS
    // =========================================================================

    /**
     * Parses the {@code data} array from the host-list endpoint into a list of
     * {@link NutanixV4Models.HostData} objects (config fields only; stats are set via
     * {@link #parseHostStats}).
     *
     * @param hostsArray JSON array of host entity objects
     * @return list of parsed host data, never {@code null}
     */
    public static List<NutanixV4Models.HostData> parseHosts(JSONArray hostsArray) {
        List<NutanixV4Models.HostData> hosts = new ArrayList<NutanixV4Models.HostData>();
        // A null array gives an empty list. Each row has its own try, so one malformed host is
        // logged and skipped without losing the others.
        if (hostsArray == null) return hosts;

        for (int i = 0; i < hostsArray.length(); i++) {
            try {
                JSONObject hostObj = hostsArray.getJSONObject(i);
                NutanixV4Models.HostData host = new NutanixV4Models.HostData();

                host.uuid = optString(hostObj, "extId");

                // try hostName (camelCase) first, fall back to hostname
                host.name = optString(hostObj, "hostName");
                // hostname is used only when hostName is absent or JSON null.
                if (host.name == null) {
                    host.name = optString(hostObj, "hostname");
                }

                Object ip = NutanixUtil.getNestedValue(hostObj, "hypervisor", "externalAddress", "ipv4", "value");
                host.ipAddress = ip != null ? ip.toString() : null;

                Object hypervisorType = NutanixUtil.getNestedValue(hostObj, "hypervisor", "type");
                host.hypervisorType = hypervisorType != null ? hypervisorType.toString() : null;

                Object hypervisorState = NutanixUtil.getNestedValue(hostObj, "hypervisor", "state");
                host.hypervisorState = hypervisorState != null ? hypervisorState.toString() : null;

                // numberOfVms stored as Long
                Object vmCount = NutanixUtil.getNestedValue(hostObj, "hypervisor", "numberOfVms");
                // Long.valueOf throws on a non-integer count. The row catch then drops this whole
                // host rather than just the field.
                host.numberOfVms = vmCount != null ? Long.valueOf(vmCount.toString()) : null;

                hosts.add(host);
            } catch (Exception e) {
                AMLog.debug("NutanixV4Parser :: parseHosts() :: Row " + i + " :: Exception parsing host. Error Message: " + e.getMessage());
            }
        }
        return hosts;
    }

    /**
     * Populates performance stats fields on a {@link NutanixV4Models.HostData} object from the
     * host-stats endpoint response.
     *
     * <p>CPU and memory usage are converted from PPM to percentage, capacities and usage to GiB,
     * bandwidth to MBps and latency to milliseconds. The used memory value is derived from the
     * memory usage percentage and the memory capacity.</p>
     *
     * @param host the host object to populate (uuid must already be set)
     * @param stats raw JSON from the host-stats endpoint
     */
    public static void parseHostStats(NutanixV4Models.HostData host, JSONObject stats) {
        try {
            JSONObject statsData = stats != null ? stats.optJSONObject("data") : null;
            // A null response or one missing data leaves every stats field on the host untouched.
            if (statsData == null) return;

            // PPM values (aggregateHypervisorMemoryUsagePpm / hypervisorCpuUsagePpm) are stored as
            // percentage, byte values in GiB, time values in ms.
            host.cpuUsage = ppmToPercentage(statLong(statsData, "hypervisorCpuUsagePpm"));
            host.cpuCapacityGhz = hzToGhz(statLong(statsData, "cpuCapacityHz"));
            host.memoryUsage = ppmToPercentage(statLong(statsData, "aggregateHypervisorMemoryUsagePpm"));
            host.memoryCapacityGib = bytesToGib(statLong(statsData, "memoryCapacityBytes"));
            // Used memory is derived only when both the percentage and the capacity are known. For
            // example, 25% of 64 GiB gives 16 GiB, assuming calculateUsedValues takes a percentage
            // of the total.
            if (host.memoryUsage != null && host.memoryCapacityGib != null) {
                host.memoryUsedValueGib = calculateUsedValues(host.memoryUsage, host.memoryCapacityGib);
            }
            host.diskUsageGib =bytesToGib(statLong(statsData, "storageUsageBytes"));
            host.diskCapacityGib =bytesToGib(statLong(statsData, "storageCapacityBytes"));
            host.iops = statLong(statsData, "controllerNumIops");

            // prefer the total bandwidth when present, but fall back to read + write summing.
            Long bandwidthKbps = statLong(statsData, "controllerIoBandwidthKbps");
            // The read-plus-write sum is used only when the total key is absent, and only when
            // both parts are present. Otherwise ioBandwidth stays null.
            if (bandwidthKbps == null) {
                Long readBandwidth = statLong(statsData, "controllerReadIoBandwidthKbps");
                Long writeBandwidth = statLong(statsData, "controllerWriteIoBandwidthKbps");
                if (readBandwidth != null && writeBandwidth != null) {
                    bandwidthKbps = readBandwidth + writeBandwidth;
                }
            }

            host.ioBandwidth = kbpsToMbps(bandwidthKbps);
            host.ioLatency = usecsToMillis(statLong(statsData, "controllerAvgIoLatencyUsecs"));

        } catch (Exception e) {
            AMLog.debug("NutanixV4Parser :: parseHostStats() :: Host: " + host.uuid + " :: Exception parsing host stats. Error Message: " + e.getMessage());
        }
    }

    // =========================================================================
    // PARSE STORAGE CONTAINERS
    // =========================================================================

    /**
     * Parses the {@code data} array from the storage-containers endpoint into a list of
     * {@link NutanixV4Models.StorageContainerData} objects (config fields only; stats set via
     * {@link #parseStorageContainerStats}).
     *
     * <p>Falls back from {@code extId} to {@code containerExtId} when the former is absent.</p>
     *
     * @param containersArray JSON array of storage container entity objects
     * @return list of parsed container data, never {@code null}
     */
    public static List<NutanixV4Models.StorageContainerData> parseStorageContainers(JSONArray containersArray) {
        List<NutanixV4Models.StorageContainerData> containers = new ArrayList<NutanixV4Models.StorageContainerData>();
        if (containersArray == null) return containers;

        for (int i = 0; i < containersArray.length(); i++) {
            try {
                JSONObject containerObj = containersArray.getJSONObject(i);
                NutanixV4Models.StorageContainerData container = new NutanixV4Models.StorageContainerData();

                // storage container UUIDs can come from extId or containerExtId
                container.uuid = optString(containerObj, "extId");
                // containerExtId is consulted only when extId is absent or JSON null.
                if (container.uuid == null) container.uuid = optString(containerObj, "containerExtId");
                container.name = optString(containerObj, "name");

                // replicationFactor may arrive as a number; store its string form
                container.replicationFactor = containerObj.opt("replicationFactor") != null ? containerObj.opt("replicationFactor").toString() : null;

                containers.add(container);
            } catch (Exception e) {
                AMLog.debug("NutanixV4Parser :: parseStorageContainers() :: Row " + i + " :: Exception parsing container. Error Message: " + e.getMessage());
            }
        }
        return containers;
    }

    /**
     * Populates capacity stats fields on a
     * {@link NutanixV4Models.StorageContainerData} object from the stats endpoint response.
     *
     * @param container the container object to populate (uuid must already be set)
     * @param stats raw JSON from the container-stats endpoint
     */
    public static void parseStorageContainerStats(NutanixV4Models.StorageContainerData container, JSONObject stats) {
        try {
            JSONObject statsData = stats != null ? stats.optJSONObject("data") : null;
            // A missing data object leaves the container's earlier values unchanged.
            if (statsData == null) return;

            container.totalSizeGib =bytesToGib(statLong(statsData, "storageCapacityBytes"));
            container.freeSizeGib =bytesToGib(statLong(statsData, "storageFreeBytes"));
            container.usedSizeGib =bytesToGib(statLong(statsData, "storageUsageBytes"));

        } catch (Exception e) {
            AMLog.debug("NutanixV4Parser :: parseStorageContainerStats() :: Container: " + container.uuid + " :: Exception parsing container stats. Error Message: " + e.getMessage());
        }
    }

    // =========================================================================
    // PARSE VMS
    // =========================================================================

    /**
     * Parses the {@code data} array from the VM-list endpoint into a list of
     * {@link NutanixV4Models.VmListEntry} objects.
     *
     * <p>Entries without a UUID are skipped.</p>
     *
     * @param vmsArray JSON array of VM entries from the list endpoint
     * @return list of VM list entries, never {@code null}
     */
    public static List<NutanixV4Models.VmListEntry> parseVmList(JSONArray vmsArray) {
        List<NutanixV4Models.VmListEntry> vms = new ArrayList<NutanixV4Models.VmListEntry>();
        if (vmsArray == null) return vms;

        for (int i = 0; i < vmsArray.length(); i++) {
            try {
                JSONObject vmObj = vmsArray.getJSONObject(i);
                NutanixV4Models.VmListEntry vm = new NutanixV4Models.VmListEntry();

                vm.uuid = optString(vmObj, "extId");
                vm.name = optString(vmObj, "name");
                vm.powerState = optString(vmObj, "powerState");

                // skip entries without a UUID
                if (vm.uuid != null) vms.add(vm);
            } catch (Exception e) {
                AMLog.debug("NutanixV4Parser :: parseVmList() :: Row " + i + " :: Exception parsing VM entry. Error Message: " + e.getMessage());
            }
        }
        return vms;
    }

    /**
     * Parses a VM config response and VM stats response into a {@link NutanixV4Models.VmData} object.
     *
     * <p>{@code numVcpus} is computed as {@code numSockets * numCoresPerSocket}. Memory stored in GiB.
     * IP is taken from the first NIC's {@code ipv4Config.ipAddress}. The per-VM disk list is built
     * from the config's {@code disks} array; the stats feed the VM performance fields.</p>
     *
     * @param vmConfigResponse raw JSON from the VM-by-id endpoint
     * @param vmStatsResponse  raw JSON from the VM-stats endpoint, or {@code null}
     * @return populated model, never {@code null}
     */
    public static NutanixV4Models.VmData parseVmData(JSONObject vmConfigResponse, JSONObject vmStatsResponse) {
        NutanixV4Models.VmData vm = new NutanixV4Models.VmData();

        try {
            // parse config
            if (vmConfigResponse != null) {
                JSONObject configData = vmConfigResponse.optJSONObject("data");
                if (configData != null) {
                    vm.uuid = optString(configData, "extId");
                    vm.name = optString(configData, "name");
                    vm.state = optString(configData, "powerState");

                    Object hostUuid = NutanixUtil.getNestedValue(configData, "host", "extId");
                    vm.hostExtId = hostUuid != null ? hostUuid.toString() : null;

                    Object clusterUuid = NutanixUtil.getNestedValue(configData, "cluster", "extId");
                    vm.clusterExtId = clusterUuid != null ? clusterUuid.toString() : null;

                    // compute total vCPU count from socket and core counts
                    Long sockets = optLong(configData, "numSockets");
                    Long coresPerSocket = optLong(configData, "numCoresPerSocket");
                    if (sockets != null && coresPerSocket != null) {
                        // The vCPU count is the product of sockets and cores per socket; for
                        // example, 2 sockets with 4 cores each give 8. If either value is missing,
                        // numVcpus stays unset.
                        vm.numVcpus = sockets * coresPerSocket;
                    }

                    vm.memoryGib =bytesToGib(optLong(configData, "memorySizeBytes"));

                    JSONArray nicsArray = configData.optJSONArray("nics");
                    if (nicsArray != null && nicsArray.length() > 0) {
                        JSONObject firstNic = nicsArray.optJSONObject(0);
                        Object ip = NutanixUtil.getNestedValue(firstNic, "networkInfo", "ipv4Config", "ipAddress", "value");
                        vm.ipAddress = ip != null ? ip.toString() : null;
                    }

                    JSONArray disksArray = configData.optJSONArray("disks");
                    if (disksArray != null) {
                        for (int j = 0; j < disksArray.length(); j++) {
                            // The per-disk try means one malformed disk entry is skipped without
                            // losing the VM or the rest of its disks.
                            try {
                                JSONObject diskObj = disksArray.getJSONObject(j);
                                NutanixV4Models.VmDiskData disk = new NutanixV4Models.VmDiskData();

                                Object diskId = NutanixUtil.getNestedValue(diskObj, "backingInfo", "diskExtId");
                                disk.diskId = diskId != null ? diskId.toString() : null;

                                Object diskSize = NutanixUtil.getNestedValue(diskObj, "backingInfo", "diskSizeBytes");
                                disk.totalSizeMb = diskSize != null ? bytesToMb(Long.valueOf(diskSize.toString())) : null;

                                // Disks without a diskExtId are dropped. This keeps every entry in
                                // vm.disks usable by parseVmDiskStats, which needs diskId.
                                if (disk.diskId != null) vm.disks.add(disk);
                            } catch (Exception e) {
                                AMLog.debug("NutanixV4Parser :: parseVmData() :: Disk row " + j + " :: Exception parsing VM disk. Error Message: " + e.getMessage());
                            }
                        }
                    }
                }
            }

            // parse stats
            if (vmStatsResponse != null) {
                // VM stats arrive as a time-series array under data.stats; the most recent sample carrying a field wins
                JSONObject statsData = vmStatsResponse.optJSONObject("data");
                // Only data.stats is read. A flat data object with stats fields produces no VM
                // performance values.
                JSONArray statsArray = statsData != null ? statsData.optJSONArray("stats") : null;
                if (statsArray != null) {
                    // v4 stats returns PPM values for CPU and memory; convert to percentage
                    vm.cpuUsage = ppmToPercentage(sampleLong(statsArray, "hypervisorCpuUsagePpm"));
                    // The second name is a fallback key. It is used when a sample carries
                    // memoryUsagePpm instead of hypervisorMemoryUsagePpm.
                    vm.memoryUsage = ppmToPercentage(sampleLong(statsArray, "hypervisorMemoryUsagePpm", "memoryUsagePpm"));
                    vm.controllerIops = sampleLong(statsArray, "controllerNumIops");
                    vm.controllerReadIops = sampleLong(statsArray, "controllerNumReadIops");
                    vm.controllerWriteIops = sampleLong(statsArray, "controllerNumWriteIops");
                    // Both spellings of the bandwidth key are accepted. Whichever appears in the
                    // newest sample is used.
                    vm.controllerIoBandwidth = kbpsToMbps(sampleLong(statsArray, "controllerIoBandwidthKbps", "controllerIoBandwidthkBps"));
                    vm.controllerReadIoBandwidth = kbpsToMbps(sampleLong(statsArray, "controllerReadIoBandwidthKbps", "controllerReadIoBandwidthkBps"));
                    vm.controllerWriteIoBandwidth = kbpsToMbps(sampleLong(statsArray, "controllerWriteIoBandwidthKbps", "controllerWriteIoBandwidthkBps"));
                    // The latency keys come in two spellings, Micros and uSecs. Both are read as
                    // microseconds before conversion to milliseconds.
                    vm.controllerIoLatency = usecsToMillis(sampleLong(statsArray, "controllerAvgIoLatencyMicros", "controllerAvgIoLatencyuSecs"));
                    vm.controllerReadIoLatency = usecsToMillis(sampleLong(statsArray, "controllerAvgReadIoLatencyMicros", "controllerAvgReadIoLatencyuSecs"));
                    vm.controllerWriteIoLatency = usecsToMillis(sampleLong(statsArray, "controllerAvgWriteIoLatencyMicros", "controllerAvgWriteIoLatencyuSecs"));
                }
            }

        } catch (Exception e) {
            AMLog.debug("NutanixV4Parser :: parseVmData() :: Exception parsing VM data. Error Message: " + e.getMessage());
        }

        return vm;
    }

    /**
     * Populates the used-size field on a {@link NutanixV4Models.VmDiskData} from the disk stats
     * endpoint response.
     *
     * @param disk the disk object to populate (diskId must already be set)
     * @param stats raw JSON from the disk-stats endpoint
     */
    public static void parseVmDiskStats(NutanixV4Models.VmDiskData disk, JSONObject stats) {
        try {
            JSONObject statsData = stats != null ? stats.optJSONObject("data") : null;
            JSONArray statsArray = statsData != null ? statsData.optJSONArray("stats") : null;
            if (statsArray != null) {
                // usedSizeMb is set to null when no sample carries controllerUserBytes.
                disk.usedSizeMb = bytesToMb(sampleLong(statsArray, "controllerUserBytes"));
            }
        } catch (Exception e) {
            AMLog.debug("NutanixV4Parser :: parseVmDiskStats() :: Disk: " + disk.diskId + " :: Exception parsing disk stats. Error Message: " + e.getMessage());
        }
    }

    // =========================================================================
    // PARSE CLUSTER CHILD ENTRIES
    // =========================================================================

    /**
     * Parses a cluster list array into child entries, one per cluster with an external
     * IP address ({@code data[].network.externalAddress.ipv4.value}).
     *
     * <p>Prism Central's internal cluster (cluster function {@code PRISM_CENTRAL}) is excluded —
     * it is not a real Nutanix cluster and must not be registered as a child monitor.</p>
     *
     * @param clustersArray JSON array of cluster entries
     * @param port          target port configured on the parent
     * @param userName      authentication username
     * @param password      authentication password
     * @param addVms        whether VM monitors should be added for each cluster
     * @return list of child entries, never {@code null}
     */
    public static List<NutanixV4Models.ClusterChildEntry> parseClusterChildEntries(
            JSONArray clustersArray, String port, String userName, String password, String addVms) {

        List<NutanixV4Models.ClusterChildEntry> entries = new ArrayList<NutanixV4Models.ClusterChildEntry>();
        if (clustersArray == null) return entries;

        for (int i = 0; i < clustersArray.length(); i++) {
            try {
                JSONObject clusterObj = clustersArray.getJSONObject(i);

                // exclude Prism Central's internal cluster — it is not a real Nutanix cluster
                if (isPrismCentralInternalCluster(clusterObj)) continue;

                // clusters without an external IP are skipped
                Object ip = NutanixUtil.getNestedValue(clusterObj, "network", "externalAddress", "ipv4", "value");
                if (ip == null) continue;

                NutanixV4Models.ClusterChildEntry entry = new NutanixV4Models.ClusterChildEntry();
                // The external IPv4 address becomes the child's resource name, and the cluster
                // name is used only for display.
                entry.resourceName = ip.toString();
                entry.displayName = optString(clusterObj, "name");
                entry.port = port;
                entry.userName = userName;
                // Every child entry receives the same port, credentials and addVms value that were
                // passed in by the caller.
                entry.password = password;
                entry.addVms = addVms;

                entries.add(entry);
            } catch (Exception e) {
                AMLog.debug("NutanixV4Parser :: parseClusterChildEntries() :: Row " + i + " :: Exception parsing cluster entry. Error Message: " + e.getMessage());
            }
        }
        return entries;
    }

    /**
     * Returns {@code true} if this cluster entry represents Prism Central's internal cluster.
     *
     * <p>PRISM_CENTRAL is identified by the cluster function being present in
     * {@code config.clusterFunction[]}.</p>
     *
     * @param clusterObj single cluster entry
     * @return {@code true} if the entry is the Prism Central internal cluster
     */
    public static boolean isPrismCentralInternalCluster(JSONObject clusterObj) {
        try {
            Object clusterFunctions = NutanixUtil.getNestedValue(clusterObj, "config", "clusterFunction");
            if (clusterFunctions instanceof JSONArray) {
                JSONArray arr = (JSONArray) clusterFunctions;
                for (int i = 0; i < arr.length(); i++) {
                    // optString returns an empty string for non-string-convertible or missing
                    // items, which never equals PRISM_CENTRAL. Only an exact, case-sensitive match
                    // excludes the cluster.
                    if ("PRISM_CENTRAL".equals(arr.optString(i))) return true;
                }
                // An array with no PRISM_CENTRAL entry, including an empty array, marks a normal
                // cluster.
                return false;
            }
        } catch (Exception e) {
            // exception → treat as a normal cluster
            AMLog.debug("NutanixV4Parser :: isPrismCentralInternalCluster() :: Exception - treating as a normal cluster. Error Message: " + e.getMessage());
            return false;
        }
        // A missing or non-array clusterFunction is also treated as a normal cluster, so that
        // cluster is still offered as a child.
        return false;
    }

    // =========================================================================
    // PARSE DISK DATA
    // =========================================================================

    /**
     * Parses the {@code data} array from the disks endpoint into a list of
     * {@link NutanixV4Models.DiskData} objects (config fields only; stats set via
     * {@link #parseDiskStats}).
     *
     * <p>When {@code clusterExtId} is provided, only disks whose {@code clusterExtId} matches
     * case-insensitively are included. When {@code clusterExtId} is {@code null} or the
     * disk's {@code clusterExtId} is absent, the disk is included.</p>
     *
     * <p>{@code totalSizeGib} is sourced from {@code physicalCapacityBytes} first, falling back to
     * {@code diskSizeBytes} if absent.</p>
     *
     * @param disksArray JSON array of disk entities
     * @param clusterExtId the UUID of the cluster to filter by, or {@code null} to include all
     * @return list of parsed disk data, never {@code null}
     */
    public static List<NutanixV4Models.DiskData> parseDisks(JSONArray disksArray, String clusterExtId) {
        List<NutanixV4Models.DiskData> disks = new ArrayList<NutanixV4Models.DiskData>();
        if (disksArray == null) return disks;

        for (int i = 0; i < disksArray.length(); i++) {
            try {
                JSONObject diskObj = disksArray.getJSONObject(i);

                // include if clusterExtId is null (no filter requested), the disk has no
                // clusterExtId, or the IDs match case-insensitively.
                String diskClusterExtId = optString(diskObj, "clusterExtId");
                // A disk is skipped only when both IDs are present and differ, ignoring case.
                // Disks with no clusterExtId are kept even when a filter is given.
                if (clusterExtId != null && diskClusterExtId != null && !clusterExtId.equalsIgnoreCase(diskClusterExtId)) {
                    continue;
                }

                NutanixV4Models.DiskData disk = new NutanixV4Models.DiskData();

                // both id and uuid are taken from extId
                disk.id = optString(diskObj, "extId");
                // The id and uuid fields always hold the same extId value, and both are null when
                // extId is missing.
                disk.uuid = disk.id;

                disk.serialNumber = optString(diskObj, "serialNumber");
                disk.storageTier = optString(diskObj, "storageTier");
                disk.status = optString(diskObj, "status");
                disk.mountPath = optString(diskObj, "mountPath");

                // prefer physicalCapacityBytes; diskSizeBytes is the fallback
                Long capacity = optLong(diskObj, "physicalCapacityBytes");
                // diskSizeBytes is read only when physicalCapacityBytes is absent or not numeric.
                if (capacity == null) capacity = optLong(diskObj, "diskSizeBytes");
                disk.totalSizeGib =bytesToGib(capacity);

                disks.add(disk);
            } catch (Exception e) {
                AMLog.debug("NutanixV4Parser :: parseDisks() :: Row " + i + " :: Exception parsing disk. Error Message: " + e.getMessage());
            }
        }
        return disks;
    }

    /**
     * Populates the free and used size fields on a {@link NutanixV4Models.DiskData} from the disk
     * stats endpoint response.
     *
     * <p>{@code freeSizeGib} is sourced from {@code diskFreeBytes} and {@code usedSizeGib} from
     * {@code diskUsageBytes}. {@code totalSizeGib} is not updated here.</p>
     *
     * @param disk the disk object to populate (uuid must already be set)
     * @param stats raw JSON from the disk-stats endpoint
     */
    public static void parseDiskStats(NutanixV4Models.DiskData disk, JSONObject stats) {
        try {
            JSONObject statsData = stats != null ? stats.optJSONObject("data") : null;
            // totalSizeGib from parseDisks is kept as it is. Only free and used sizes come from
            // stats.
            if (statsData == null) return;

            disk.freeSizeGib = bytesToGib(statLong(statsData, "diskFreeBytes"));
            disk.usedSizeGib = bytesToGib(statLong(statsData, "diskUsageBytes"));

        } catch (Exception e) {
            AMLog.debug("NutanixV4Parser :: parseDiskStats() :: Disk: " + disk.uuid + " :: Exception parsing disk stats. Error Message: " + e.getMessage());
        }
    }

    // =========================================================================
    // PARSE ALARM (ALERT) DATA
    // =========================================================================

    /**
     * Parses the {@code data} array from the alerts endpoint into a list of
     * {@link NutanixV4Models.AlertData} objects.
     *
     * <p>Resolved alerts whose resolution lies more than {@code retentionDays} days in the past
     * are excluded.</p>
     *
     * <p>{@code message} is sourced from {@code title}, falling back to {@code message}.</p>
     *
     * @param alertsArray JSON array of all alert entities
     * @param retentionDays alert retention in days; 0 or less means no filter
     * @return list of alerts within the retention window, never {@code null}
     */
    public static List<NutanixV4Models.AlertData> parseAlerts(JSONArray alertsArray, int retentionDays) {
        List<NutanixV4Models.AlertData> alerts = new ArrayList<NutanixV4Models.AlertData>();
        if (alertsArray == null) return alerts;

        for (int i = 0; i < alertsArray.length(); i++) {
            try {
                JSONObject alertObj = alertsArray.getJSONObject(i);

                // apply retention filter before any processing
                if (retentionDays > 0 && alertObj.optBoolean("isResolved", false)) {
                    // The same resolvedTime is parsed again further below for display and
                    // duration.
                    String resolvedTime = optString(alertObj, "resolvedTime");
                    long resolvedTimeMs = isoToMillis(resolvedTime);
                    // isoToMillis returns -1 for a missing or malformed resolvedTime. The > 0
                    // guard therefore keeps such resolved alerts instead of dropping them, because
                    // their age cannot be measured.
                    if (resolvedTimeMs > 0L
                            && System.currentTimeMillis() - resolvedTimeMs > retentionDays * 24L * 60L * 60L * 1000L) {
                        continue; // outside retention window
                    }
                }

                NutanixV4Models.AlertData alert = new NutanixV4Models.AlertData();

                alert.id = optString(alertObj, "extId");

                // tag each row with its cluster
                alert.clusterUuid = optString(alertObj, "clusterUUID");

                // message from `title`, falling back to `message`
                alert.message = optString(alertObj, "title");
                // message is used only when title is absent or JSON null. An empty title is kept
                // as it is.
                if (alert.message == null) alert.message = optString(alertObj, "message");

                alert.severity = optString(alertObj, "severity");
                alert.affectedEntities = joinEntityTypes(alertObj.optJSONArray("affectedEntities"));

                // times come from creationTime / lastUpdatedTime / resolvedTime
                alert.createdTime = isoToDisplay(optString(alertObj, "creationTime"));
                alert.lastOccurrenceTime = isoToDisplay(optString(alertObj, "lastUpdatedTime"));

                // resolved/acknowledged are read from the isResolved/isAcknowledged keys
                alert.resolved = alertObj.optBoolean("isResolved", false);
                if (alert.resolved) {
                    String resolvedTime = optString(alertObj, "resolvedTime");
                    alert.resolvedTime = isoToDisplay(resolvedTime);

                    // compute resolvedDuration from creationTime → resolvedTime
                    long resolvedMs = isoToMillis(resolvedTime);
                    long createdMs = isoToMillis(optString(alertObj, "creationTime"));
                    if (resolvedMs > 0 && createdMs > 0) {
                        // The duration is resolvedTime minus creationTime, and it is computed only
                        // when both timestamps parse. For example, a resolution 90,000 ms after
                        // creation yields a 90-second duration string.
                        alert.resolvedDuration = FormatUtil.getDurationString(resolvedMs - createdMs);
                    }
                }
                alert.autoResolved = alertObj.optBoolean("isAutoResolved", false);
                alert.acknowledged = alertObj.optBoolean("isAcknowledged", false);

                // no acknowledging user is read; set "-" when acknowledged
                if (alert.acknowledged) {
                    // The acknowledging user is never read, so "-" marks acknowledged alerts.
                    // acknowledgedTime may still be null if the key is absent.
                    alert.acknowledgedBy = "-";
                    alert.acknowledgedTime = isoToDisplay(optString(alertObj, "acknowledgedTime"));
                }

                alerts.add(alert);
            } catch (Exception e) {
                AMLog.debug("NutanixV4Parser :: parseAlerts() :: Row " + i + " :: Exception parsing alert. Error Message: " + e.getMessage());
            }
        }
        return alerts;
    }

    // =========================================================================
    // PARSE EVENT DATA
    // =========================================================================

    /**
     * Parses the {@code data} array from the events endpoint into a list of
     * {@link NutanixV4Models.EventData} objects.
     *
     * <p>{@code message} is sourced from {@code message}, falling back to {@code eventType}.
     * The creation time is emitted both as a display string (via {@code isoToDisplay()}) and as
     * a millis value (via {@code isoToMillis()}).</p>
     *
     * @param eventsArray JSON array of event entities
     * @return list of parsed event data, never {@code null}
     */
    public static List<NutanixV4Models.EventData> parseEvents(JSONArray eventsArray) {
        List<NutanixV4Models.EventData> events = new ArrayList<NutanixV4Models.EventData>();
        if (eventsArray == null) return events;

        for (int i = 0; i < eventsArray.length(); i++) {
            try {
                JSONObject eventObj = eventsArray.getJSONObject(i);
                NutanixV4Models.EventData event = new NutanixV4Models.EventData();

                event.id = optString(eventObj, "extId");
                event.clusterUuid = optString(eventObj, "clusterUUID");

                // `message`, falling back to `eventType` only if `message` is null
                event.message = optString(eventObj, "message");
                if (event.message == null) {
                    // eventType is used only when message is absent or JSON null. An empty message
                    // string is kept.
                    event.message = optString(eventObj, "eventType");
                }

                // emit both a display string (`createdTime`) and the epoch millis (`createdTimeMillis`)
                String creationTime = optString(eventObj, "creationTime");
                event.createdTime = isoToDisplay(creationTime);
                // createdTimeMillis is -1 when creationTime is missing or unparseable, while
                // createdTime is then null or the raw string.
                event.createdTimeMillis = isoToMillis(creationTime);

                events.add(event);
            } catch (Exception e) {
                AMLog.debug("NutanixV4Parser :: parseEvents() :: Row " + i + " :: Exception parsing event. Error Message: " + e.getMessage());
            }
        }
        return events;
    }

    // =========================================================================
    // HELPER: Join the entity types of an alarm's affectedEntities[] into one cell value.
    // =========================================================================

    /**
     * If multiple entity types exist (e.g. [VM, VOLUME_GROUP]), produce "VM,VOLUME_GROUP".
     * Returns {@code null} if no entities or all have null type.
     */
    private static String joinEntityTypes(JSONArray affectedEntities) {
        if (affectedEntities == null || affectedEntities.length() == 0) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < affectedEntities.length(); i++) {
            JSONObject ae = affectedEntities.optJSONObject(i);
            String type = ae != null ? optString(ae, "type") : null;
            if (type != null) {
                // A comma is written only between two non-null types. For example, [VM, null,
                // HOST] gives "VM,HOST". Entries that are not objects are ignored.
                if (sb.length() > 0) sb.append(",");
                sb.append(type);
            }
        }
        // An array whose entries all lack a type yields null rather than an empty string.
        return sb.length() > 0 ? sb.toString() : null;
    }

    // =========================================================================
    // HELPER: Type-safe time-series stats reading – multi-name fallback
    // =========================================================================

    /** Reads the most recent time-series sample for the first matching stat name. */
    private static Long sampleLong(JSONArray statsArray, String... keys) {
        // Walk from the tail so the latest sample carrying the field wins.
        try {
            // The loop walks from the last element back to the first, so the newest sample that
            // carries any of the keys decides the value. Older samples are only consulted when
            // newer ones lack every key.
            for (int i = statsArray.length() - 1; i >= 0; i--) {
                JSONObject sample = statsArray.optJSONObject(i);
                if (sample == null) continue;
                // Keys are tried in order within one sample. A newer sample holding only a
                // fallback name therefore beats an older sample holding the primary name.
                for (String key : keys) {
                    // Both absent keys and explicit JSON nulls are skipped, so a null in the
                    // newest sample falls through to older samples.
                    if (!sample.has(key) || sample.isNull(key)) continue;
                    Object raw = sample.opt(key);
                    // Numeric values are converted with longValue(), which drops any fractional
                    // part; for example, 12.9 becomes 12.
                    if (raw instanceof Number) return Long.valueOf(((Number) raw).longValue());
                    // A non-numeric string throws here. The catch below then returns null for the
                    // whole lookup and does not go on to check older samples or other keys.
                    return Long.valueOf(raw.toString());
                }
            }
        } catch (Exception e) {
            AMLog.debug("NutanixV4Parser :: sampleLong() :: Field: " + keys[0] + " :: Exception reading sample value. Error Message: " + e.getMessage());
        }
        return null;
    }

    // =========================================================================
    // HELPER: ISO 8601 timestamp parsing via java.time.Instant
    // =========================================================================

    /** Parses a v4 ISO 8601 timestamp and emits a java.util.Date string. */
    private static String isoToDisplay(String isoTs) {
        if (isoTs == null) return null;
        try {
            Instant instant = Instant.parse(isoTs);
            // Date.toString formats in the JVM default time zone, so the displayed text depends on
            // the server's zone setting.
            return new Date(instant.toEpochMilli()).toString();
        } catch (Exception e) {
            // An unparseable timestamp is shown as the raw text rather than dropped.
            return isoTs; // return raw string if parsing fails
        }
    }

    /** Parses a v4 ISO 8601 timestamp to milliseconds since epoch (-1 on failure). */
    private static long isoToMillis(String isoTs) {
        // return -1 on a missing or malformed timestamp so it never throws
        try {
            // Instant.parse accepts only ISO-8601 instants ending in Z or an offset. A local
            // date-time without a zone returns -1.
            return isoTs != null ? Instant.parse(isoTs).toEpochMilli() : -1L;
        } catch (Exception e) {
            return -1L;
        }
    }

    // =========================================================================
    // HELPER: Type-safe stats reading via NutanixUtil.getStatsValue
    // =========================================================================

    private static Long statLong(JSONObject json, String key) {
        Object val = NutanixUtil.getStatsValue(json, key);
        if (val == null) return null;
        try {
            // Strings are parsed as whole integers. A value like "12.5" returns null, while a
            // numeric 12.5 is truncated to 12.
            return val instanceof Number ? Long.valueOf(((Number) val).longValue()) : Long.valueOf(val.toString());
        } catch (Exception e) {
            return null;
        }
    }

    // =========================================================================
    // HELPER: Type-safe JSON reading – handles numbers and numeric strings
    // =========================================================================

    private static Long optLong(JSONObject json, String key) {
        Object val = json.opt(key);
        // JSONObject.NULL is not caught here. Its toString of "null" fails Long.valueOf, so an
        // explicit null still comes back as null.
        if (val == null) return null;
        try {
            return val instanceof Number ? Long.valueOf(((Number) val).longValue()) : Long.valueOf(val.toString());
        } catch (Exception e) {
            return null;
        }
    }

    private static String optString(JSONObject json, String key) {
        Object val = json.opt(key);
        // Explicit JSON nulls count as absent, so callers' "== null" fallbacks also trigger on
        // {"key": null}.
        if (val == null || val == JSONObject.NULL) return null;
        return val.toString();
    }

    private static Double ppmToPercentage(Long valuePpm) {
        // The ppm value is passed on as an int, using intValue().
        return valuePpm != null ? Double.valueOf(NutanixUtil.ppmToPercentage(valuePpm.intValue())) : null;
    }

    private static Double bytesToGib(Long valueBytes) {
        return valueBytes != null ? Double.valueOf(NutanixUtil.convertBytes(3, valueBytes.longValue())) : null;
    }

    private static Double bytesToMb(Long valueBytes) {
        return valueBytes != null ? Double.valueOf(NutanixUtil.convertBytes(2, valueBytes.longValue())) : null;
    }

    private static Double kbpsToMbps(Long valueKbps) {
        return valueKbps != null ? Double.valueOf(NutanixUtil.convertBytes(1, valueKbps.longValue())) : null;
    }

    private static Double usecsToMillis(Long valueMicros) {
        return valueMicros != null ? Double.valueOf(NutanixUtil.microToMilli(valueMicros.longValue())) : null;
    }

    private static Double hzToGhz(Long valueHz) {
        return valueHz != null ? Double.valueOf(NutanixUtil.hzToGHz(valueHz.longValue())) : null;
    }

    private static Double calculateUsedValues(double percentage, double total) {
        return NutanixUtil.calculateUsedValues(percentage, total);
    }
}
