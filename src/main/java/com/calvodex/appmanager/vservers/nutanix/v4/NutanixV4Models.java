package com.calvodex.appmanager.vservers.nutanix.v4;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities read from Prism Central through the v4 API, as NutanixV4Parser fills them and
 * NutanixV4ConfFormatter writes them. A null value was absent in the answer.
 */
public class NutanixV4Models {

    /**
     * A null field was absent in the answer, which is why the numbers are boxed and not
     * primitives. Counts here are Integer while the other types hold their counts and IOPS as
     * Long.
     */
    public static class ClusterData {
        public String clusterName;
        public String clusterVersion;
        public String hypervisorType;
        public Integer noOfHosts;
        public Integer noOfBlock;
        public Boolean multiCluster;
        public Double clusterCpuUsage;
        public Double clusterMemoryUsage;
        public Double totalPhysicalStorage;
        public Double freePhysicalStorage;
        public Double usedPhysicalStorage;
        public Long clusterIops;
        public Long clusterReadIops;
        public Long clusterWriteIops;
        public Double clusterIoBandwidth;
        public Double clusterReadIoBandwidth;
        public Double clusterWriteIoBandwidth;
        public Double clusterIoLatency;
        public Double clusterReadIoLatency;
        public Double clusterWriteIoLatency;
    }

    /**
     * One host of the cluster. Capacities and used values here are in GiB, and cpuCapacityGhz is
     * in GHz.
     */
    public static class HostData {
        public String uuid;
        public String name;
        public String ipAddress;
        public String hypervisorType;
        public String hypervisorState;
        public Long numberOfVms;
        public Double cpuUsage;
        public Double cpuCapacityGhz;
        public Double memoryUsage;
        public Double memoryCapacityGib;
        public Double memoryUsedValueGib;
        public Double diskCapacityGib;
        public Double diskUsageGib;
        public Long iops;
        public Double ioBandwidth;
        public Double ioLatency;
    }

    public static class StorageContainerData {
        public String uuid;
        public String name;
        public String replicationFactor;
        public Double totalSizeGib;
        public Double freeSizeGib;
        public Double usedSizeGib;
    }

    /**
     * The id and the uuid are kept apart, so a caller must pick the one its look-up expects.
     */
    public static class DiskData {
        public String id;
        public String uuid;
        public String serialNumber;
        public String storageTier;
        public String status;
        public String mountPath;
        public Double totalSizeGib;
        public Double freeSizeGib;
        public Double usedSizeGib;
    }

    /** A VM of the cluster's VM list (child resources of the cluster monitor). */
    public static class VmListEntry {
        public String uuid;
        public String name;
        public String powerState;
        public String rcaMessage;
    }

    public static class VmData {
        public String uuid;
        public String name;
        public String state;
        public String hostExtId;
        public String clusterExtId;
        public String hostName;
        public String ipAddress;
        public Long numVcpus;
        public Double memoryGib;
        public Double cpuUsage;
        public Double memoryUsage;
        public Long controllerIops;
        public Long controllerReadIops;
        public Long controllerWriteIops;
        public Double controllerIoBandwidth;
        public Double controllerReadIoBandwidth;
        public Double controllerWriteIoBandwidth;
        public Double controllerIoLatency;
        public Double controllerReadIoLatency;
        public Double controllerWriteIoLatency;
        /**
         * Starts as an empty list and is never null here, so disks can be added without a check.
         */
        public List<VmDiskData> disks = new ArrayList<VmDiskData>();
    }

    /**
     * Disk sizes are in MB, while VmData.memoryGib is in GiB; convert before comparing them.
     */
    public static class VmDiskData {
        public String diskId;
        public Double totalSizeMb;
        public Double usedSizeMb;
    }

    /** A cluster of the Prism Central, to be added as a child cluster monitor. */
    public static class ClusterChildEntry {
        public String resourceName;
        public String displayName;
        /**
         * The port is kept as a String, as are the other settings of the child monitor.
         */
        public String port;
        public String userName;
        /**
         * The password is held as plain text in a public field.
         */
        public String password;
        public String addVms;
    }

    public static class AlertData {
        public String id;
        public String clusterUuid;
        public String message;
        public String severity;
        public String affectedEntities;
        public String createdTime;
        public String lastOccurrenceTime;
        /**
         * The flags are primitives, so an absent flag reads as false, unlike the boxed fields
         * above.
         */
        public boolean resolved;
        public String resolvedTime;
        public String resolvedDuration;
        public boolean autoResolved;
        public boolean acknowledged;
        public String acknowledgedBy;
        public String acknowledgedTime;
    }

    public static class EventData {
        public String id;
        public String clusterUuid;
        public String message;
        public String createdTime;
        /**
         * Stays -1 unless set. Zero would be a real instant (the epoch), so test for -1 to find an
         * unknown time.
         */
        public long createdTimeMillis = -1;
    }
}
