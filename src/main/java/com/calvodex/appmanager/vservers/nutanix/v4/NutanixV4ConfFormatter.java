package com.calvodex.appmanager.vservers.nutanix.v4;

import java.util.List;

/**
 * Writes the entities read through the v4 API in the output format of the v2 collectors
 * (NutanixDataCollector, NutanixVMDataCollector, NutanixMultiClusterDataCollector): key=value
 * scalars, "\t|"-separated tables between "<--table X starts-->" / "<--table X ends-->" and child
 * resource blocks, so that both API versions fill the same attributes. An absent value is "-".
 */
public class NutanixV4ConfFormatter {

    /**
     * Values are written without escaping, so a value that holds this sequence or a newline shifts
     * the columns or rows that follow.
     */
    private static final String SEP = "\t|";

    /**
     * Every absent field prints as "-". Anything else prints through String.valueOf, e.g. 12.5
     * becomes "12.5".
     */
    private static String v(Object value) {
        return value == null ? "-" : String.valueOf(value);
    }

    private static void scalar(StringBuilder out, String key, Object value) {
        out.append(key).append("=").append(v(value)).append("\n");
    }

    /** OFF, PAUSED and SUSPENDED VMs are down. */
    public static boolean isPoweredDownState(String state) {
        // Matching ignores case, so "off" is also down. A null state returns false because
        // equalsIgnoreCase(null) is false.
        return "OFF".equalsIgnoreCase(state) || "PAUSED".equalsIgnoreCase(state) || "SUSPENDED".equalsIgnoreCase(state);
    }

    public static void appendClusterScalars(StringBuilder out, NutanixV4Models.ClusterData cluster) {
        // A null cluster writes no scalars at all, not a set of "-" values.
        if (cluster == null) {
            return;
        }
        scalar(out, "ClusterName", cluster.clusterName);
        scalar(out, "ClusterVersion", cluster.clusterVersion);
        scalar(out, "NoOfHosts", cluster.noOfHosts);
        // An absent multi-cluster flag is written as false rather than "-".
        scalar(out, "MultiCluster", cluster.multiCluster != null ? cluster.multiCluster : Boolean.FALSE);
        scalar(out, "NoOfBlock", cluster.noOfBlock);
        scalar(out, "HyperVisorType", cluster.hypervisorType);
        scalar(out, "ClusterCPUUsage", cluster.clusterCpuUsage);
        scalar(out, "ClusterMemoryUsage", cluster.clusterMemoryUsage);
        // These three keys take the cluster's physical storage values.
        scalar(out, "TotalPhysicalMemory", cluster.totalPhysicalStorage);
        scalar(out, "PhysicalMemoryUsed", cluster.usedPhysicalStorage);
        scalar(out, "FreePhysicalMemory", cluster.freePhysicalStorage);
        scalar(out, "ClusterIOPS", cluster.clusterIops);
        scalar(out, "ClusterReadIOPS", cluster.clusterReadIops);
        scalar(out, "ClusterWriteIOPS", cluster.clusterWriteIops);
        scalar(out, "ClusterIOBandwidth", cluster.clusterIoBandwidth);
        scalar(out, "ClusterReadIOBandwidth", cluster.clusterReadIoBandwidth);
        scalar(out, "ClusterWriteIOBandwidth", cluster.clusterWriteIoBandwidth);
        scalar(out, "ClusterIOLatency", cluster.clusterIoLatency);
        scalar(out, "ClusterReadIOLatency", cluster.clusterReadIoLatency);
        scalar(out, "ClusterWriteIOLatency", cluster.clusterWriteIoLatency);
    }

    public static void appendHostDetailsTable(StringBuilder out, List<NutanixV4Models.HostData> hosts) {
        out.append("<--table HostDetails starts-->\n");
        // Header and row share one column order, 17 in all, with the host name repeated as display
        // name. Adding or moving a column means changing both.
        out.append("HostUuid" + SEP + "HostName" + SEP + "HostIPAddress" + SEP + "HostHypervisorType" + SEP + "HostHypervisorState" + SEP
                + "NumberOfVMs" + SEP + "HostCPUUsage" + SEP + "HostCPUCapacity" + SEP + "HostMemoryUsage" + SEP + "HostMemoryCapacity" + SEP
                + "HostMemoryUsageValue" + SEP + "HostDiskUsage" + SEP + "HostDiskCapacity" + SEP + "HostIOPS" + SEP + "HostIOBandwidth" + SEP
                + "HostIOLatency" + SEP + "display name" + "\n");
        // A null list still writes the start marker, the header and the end marker, giving an
        // empty table.
        if (hosts != null) {
            for (NutanixV4Models.HostData host : hosts) {
                out.append(v(host.uuid)).append(SEP).append(v(host.name)).append(SEP).append(v(host.ipAddress)).append(SEP)
                        .append(v(host.hypervisorType)).append(SEP).append(v(host.hypervisorState)).append(SEP).append(v(host.numberOfVms)).append(SEP)
                        .append(v(host.cpuUsage)).append(SEP).append(v(host.cpuCapacityGhz)).append(SEP).append(v(host.memoryUsage)).append(SEP)
                        .append(v(host.memoryCapacityGib)).append(SEP).append(v(host.memoryUsedValueGib)).append(SEP).append(v(host.diskUsageGib)).append(SEP)
                        .append(v(host.diskCapacityGib)).append(SEP).append(v(host.iops)).append(SEP).append(v(host.ioBandwidth)).append(SEP)
                        .append(v(host.ioLatency)).append(SEP).append(v(host.name)).append("\n");
            }
        }
        out.append("<--table HostDetails ends-->\n");
    }

    public static void appendDiskDetailsTable(StringBuilder out, List<NutanixV4Models.DiskData> disks) {
        out.append("<--table DiskDetails starts-->\n");
        out.append("DiskId" + SEP + "DiskUuid" + SEP + "DiskName" + SEP + "DiskType" + SEP + "DiskStatus" + SEP + "DiskPath" + SEP + "DiskTotalSize" + SEP
                + "DiskFreeSize" + SEP + "DiskUsedSize" + SEP + "display name" + "\n");
        if (disks != null) {
            for (NutanixV4Models.DiskData disk : disks) {
                // The serial number fills both the DiskName and the display name columns.
                out.append(v(disk.id)).append(SEP).append(v(disk.uuid)).append(SEP).append(v(disk.serialNumber)).append(SEP).append(v(disk.storageTier)).append(SEP)
                        .append(v(disk.status)).append(SEP).append(v(disk.mountPath)).append(SEP).append(v(disk.totalSizeGib)).append(SEP)
                        .append(v(disk.freeSizeGib)).append(SEP).append(v(disk.usedSizeGib)).append(SEP).append(v(disk.serialNumber)).append("\n");
            }
        }
        out.append("<--table DiskDetails ends-->\n");
    }

    public static void appendStorageContainerTable(StringBuilder out, List<NutanixV4Models.StorageContainerData> containers) {
        out.append("<--table StorageContainerDetails starts-->\n");
        out.append("SCUuid" + SEP + "SCName" + SEP + "ReplicaFactor" + SEP + "SCTotalSize" + SEP + "SCFreeSize" + SEP + "SCUsedSize" + SEP + "display name" + "\n");
        if (containers != null) {
            for (NutanixV4Models.StorageContainerData container : containers) {
                // The three size columns become an empty string when absent, unlike the "-" that
                // v() writes in other columns.
                out.append(v(container.uuid)).append(SEP).append(v(container.name)).append(SEP).append(v(container.replicationFactor)).append(SEP)
                        .append(container.totalSizeGib != null ? container.totalSizeGib : "").append(SEP)
                        .append(container.freeSizeGib != null ? container.freeSizeGib : "").append(SEP)
                        .append(container.usedSizeGib != null ? container.usedSizeGib : "").append(SEP).append(v(container.name)).append("\n");
            }
        }
        out.append("<--table StorageContainerDetails ends-->\n");
    }

    /**
     * The VMs of the cluster as child resources: with AddVMS 2 they become VM monitors, with 1
     * only their availability is shown (down, with the RCA message, when powered down); then
     * TotalVM.
     */
    public static void appendVmChildResourceBlock(StringBuilder out, List<NutanixV4Models.VmListEntry> vms, int includeVms, int vmTotal) {
        out.append("<--childresource NutanixVirtualMachine starts-->\n");
        // Only AddVMS 1 or 2 with a non-null list writes rows. Any other value still writes the
        // start and end markers with nothing between them, and TotalVM still follows.
        if (vms != null && includeVms == 2) {
            // This header separates its names with a bare "|", while each row below uses SEP.
            out.append("Resource Name|Display Name|Monitor VMS\n");
            for (NutanixV4Models.VmListEntry vm : vms) {
                out.append(v(vm.uuid)).append(SEP).append(v(vm.name)).append(SEP).append(true).append("\n");
            }
        } else if (vms != null && includeVms == 1) {
            out.append("Resource Name|Display Name|Monitor VMS|Availability|RCA Message\n");
            for (NutanixV4Models.VmListEntry vm : vms) {
                // A null or unrecognised power state counts as up. The Availability column is 1
                // for down and 0 otherwise.
                boolean down = isPoweredDownState(vm.powerState);
                out.append(v(vm.uuid)).append(SEP).append(v(vm.name)).append(SEP).append(false).append(SEP).append(down ? 1 : 0).append(SEP)
                        .append(down && vm.rcaMessage != null ? vm.rcaMessage : "").append("\n");
            }
        }
        out.append("<--childresource NutanixVirtualMachine ends-->\n");
        // TotalVM comes from vmTotal, not from the list's size, so it is written even when no rows
        // were.
        out.append("TotalVM").append("=").append(vmTotal).append("\n");
    }

    public static void appendAlertDetailsTable(StringBuilder out, List<NutanixV4Models.AlertData> alerts) {
        out.append("<--table AlertDetails starts-->\n");
        out.append("AlertId" + SEP + "AlertMessage" + SEP + "Severity" + SEP + "AlertAffectedEntities" + SEP + "CreatedTimeStamp" + SEP
                + "LastOccurrenceTimeStamp" + SEP + "Resolved" + SEP + "ResolvedTimeStamp" + SEP + "ResolvedTimeTaken" + SEP + "AutoResolved" + SEP
                + "AlertAcknowledgedUser" + SEP + "AlertAcknowledgedTimeStamp" + "\n");
        if (alerts != null) {
            for (NutanixV4Models.AlertData alert : alerts) {
                out.append(v(alert.id)).append(SEP).append(v(alert.message)).append(SEP).append(v(alert.severity)).append(SEP)
                        .append(v(alert.affectedEntities)).append(SEP).append(v(alert.createdTime)).append(SEP).append(v(alert.lastOccurrenceTime)).append(SEP);
                // An unresolved alert still fills the three resolve columns with "-", so every row
                // keeps the twelve header columns.
                if (alert.resolved) {
                    out.append("Yes").append(SEP).append(v(alert.resolvedTime)).append(SEP).append(v(alert.resolvedDuration)).append(SEP);
                } else {
                    out.append("No").append(SEP).append("-").append(SEP).append("-").append(SEP);
                }
                // This is appended as it is, without the "-" mapping that v() gives other columns.
                out.append(alert.autoResolved).append(SEP);
                if (alert.acknowledged) {
                    out.append(v(alert.acknowledgedBy)).append(SEP).append(v(alert.acknowledgedTime)).append("\n");
                } else {
                    out.append("-").append(SEP).append("-").append("\n");
                }
            }
        }
        out.append("<--table AlertDetails ends-->\n");
    }

    public static void appendEventDetailsTable(StringBuilder out, List<NutanixV4Models.EventData> events) {
        out.append("<--table EventDetails starts-->\n");
        out.append("EventId" + SEP + "EventMessage" + SEP + "EventAffectedEntities" + SEP + "EventCreatedTimeStamp" + SEP + "EventAcknowledgedUser" + SEP
                + "EventAcknowledgedTimeStamp" + "\n");
        if (events != null) {
            for (NutanixV4Models.EventData event : events) {
                // The affected-entities column and both acknowledgement columns are always "-" for
                // events.
                out.append(v(event.id)).append(SEP).append(v(event.message)).append(SEP).append("-").append(SEP).append(v(event.createdTime)).append(SEP)
                        .append("-").append(SEP).append("-").append("\n");
            }
        }
        out.append("<--table EventDetails ends-->\n");
    }

    /** The clusters of the Prism Central as child cluster monitors, with the arguments each is added with. */
    public static void appendClusterChildResourceBlock(StringBuilder out, List<NutanixV4Models.ClusterChildEntry> entries) {
        out.append("<--childresource Nutanix starts-->\n");
        out.append("Resource Name|Display Name|@Argument-HostName|@Argument-Port|@Argument-CredentialDetails|@Argument-cmValue|"
                + "@Argument-UserName|@Argument-Password|@Argument-AddVMS|@Argument-allowEdit\n");
        if (entries != null) {
            for (NutanixV4Models.ClusterChildEntry entry : entries) {
                // The resource name is also the HostName argument. CredentialDetails is always
                // "nocm", cmValue "-1" and allowEdit "true".
                out.append(v(entry.resourceName)).append(SEP).append(v(entry.displayName)).append(SEP).append(v(entry.resourceName)).append(SEP)
                        .append(v(entry.port)).append(SEP).append("nocm").append(SEP).append("-1").append(SEP).append(v(entry.userName)).append(SEP)
                        .append(v(entry.password)).append(SEP).append(v(entry.addVms)).append(SEP).append("true").append("\n");
            }
        }
        out.append("<--childresource Nutanix ends-->\n");
    }

    /**
     * Unlike appendClusterScalars, this has no null check, so a null vm throws a
     * NullPointerException at the first field.
     */
    public static void appendVmScalars(StringBuilder out, NutanixV4Models.VmData vm) {
        scalar(out, "UUID", vm.uuid);
        scalar(out, "VMName", vm.name);
        scalar(out, "VMState", vm.state);
        scalar(out, "HostName", vm.hostName);
        scalar(out, "NumofVCPUs", vm.numVcpus);
        scalar(out, "VMCPUUsage", vm.cpuUsage);
        scalar(out, "VMMemory", vm.memoryGib);
        scalar(out, "VMMemoryUsage", vm.memoryUsage);
        scalar(out, "ControllerIOPS", vm.controllerIops);
        scalar(out, "ControllerReadIOPS", vm.controllerReadIops);
        scalar(out, "ControllerWriteIOPS", vm.controllerWriteIops);
        scalar(out, "ControllerIOBandwidth", vm.controllerIoBandwidth);
        scalar(out, "ControllerReadIOBandwidth", vm.controllerReadIoBandwidth);
        scalar(out, "ControllerWriteIOBandwidth", vm.controllerWriteIoBandwidth);
        scalar(out, "ControllerIOLatency", vm.controllerIoLatency);
        scalar(out, "ControllerReadIOLatency", vm.controllerReadIoLatency);
        scalar(out, "ControllerWriteIOLatency", vm.controllerWriteIoLatency);
        scalar(out, "VMIPAddress", vm.ipAddress);
    }

    /**
     * This reuses the DiskDetails table name of the cluster output but has only three columns,
     * with sizes in MB rather than GiB.
     */
    public static void appendVmDiskDetailsTable(StringBuilder out, List<NutanixV4Models.VmDiskData> disks) {
        out.append("<--table DiskDetails starts-->\n");
        out.append("DiskId\t|TotalDiskSize\t|UsedDiskSize\n");
        if (disks != null) {
            for (NutanixV4Models.VmDiskData disk : disks) {
                out.append(v(disk.diskId)).append(SEP).append(v(disk.totalSizeMb)).append(SEP).append(v(disk.usedSizeMb)).append("\n");
            }
        }
        out.append("<--table DiskDetails ends-->\n");
    }

    /** The closing lines of every output: response time, availability and its message. */
    public static void appendAvailabilityTail(StringBuilder out, String responseTime, String availability, String message) {
        // A null argument prints as "-", so all three keys are always present.
        out.append("script_responsetime").append("=").append(v(responseTime)).append("\n");
        out.append("script_availability").append("=").append(v(availability)).append("\n");
        out.append("script_message").append("=").append(v(message)).append("\n");
    }
}
