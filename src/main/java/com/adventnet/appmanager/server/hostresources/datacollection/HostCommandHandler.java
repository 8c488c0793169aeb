/*
 * Builds the list of data-collection command categories to run for a host, and deletes stored data
 * when a host's collection components are turned off. A static table keyed by performance resource
 * type holds each OS family's full category list. getFinalCommand copies the matching list, adds
 * process and service categories on request, and prunes categories whose component is off in
 * DCComponents, using OS-specific rules where needed. checkAndDeleteOnDCDisabled maps each flagged
 * component to a child monitor type, deletes its rows and child monitors, and clears time caches.
 * The private lookups supply the attribute IDs, tables and key columns for those deletions.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostNetworkInterfaceUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class HostCommandHandler {
    /**
     * Maps each performance resource type string to its full template list of categories. The key
     * must match what PerformancePollingUtil.getPerforamceResourceTypeForOS returns for
     * getFinalCommand to find a template. getFinalCommand clones a template before editing it.
     */
    private static HashMap<String, Vector<String>> osVsCmd;
    /**
     * Template lists, one per OS family, filled once in the static block. Removals keep the
     * relative order of what remains, so this order is the order of the vector getFinalCommand
     * returns.
     */
    private static Vector<String> windowsCommand,linuxCommand,aixCommand,hpCommand,freeBSDCommand,macCommand,sunCommand;
    /**
     * Maps a data-collection component key to the category it controls. Every per-OS filter ends
     * with a removal through this map, so a key with no entry here removes nothing unless that
     * filter handles it by name.
     */
    private static HashMap<String,String> componentVsCategory;

    static {
        osVsCmd = new HashMap<String, Vector<String>>();
        windowsCommand = new Vector();
        linuxCommand = new Vector();
        aixCommand = new Vector();
        hpCommand = new Vector();
        freeBSDCommand = new Vector();
        macCommand = new Vector();
        sunCommand = new Vector();
        componentVsCategory =  new HashMap<String, String>();
        componentVsCategory.put("CPUCore", "CPU Core Utilization");
        componentVsCategory.put("Disk", "Disk Utilization");
        componentVsCategory.put("DiskIOStatics", "Disk IO Stats");
        componentVsCategory.put("InodeUsage", "Inode Usage");
        componentVsCategory.put("KernelStatistics", "Kernel Statistics");
        componentVsCategory.put("NTPStatus", "NTP Status");
        componentVsCategory.put("Memory", "Memory Utilization Extended");
        componentVsCategory.put("NetworkAdapter", "Network Adapter");
        componentVsCategory.put("NLBStatus", "Network Load Balancer");
        componentVsCategory.put("NetworkInterface", "Network Interface");
        componentVsCategory.put("Errpt", "Errpt Log Monitoring");
        componentVsCategory.put("PrintQueue", "PrintQueue");
        componentVsCategory.put("MailQueue", "Mailq Length");
        componentVsCategory.put("GPUStats", "GPU Stats");

        // Windows template. getWindowsCommandsForComponentsEnabled later removes "Network Load
        // Balancer" and "Paging Utilization" depending on the raw osType.
        windowsCommand.add("Memory Utilization");
        windowsCommand.add("Memory Utilization-MB");
        windowsCommand.add("Disk Utilization");
        windowsCommand.add("Win Physical Disk Stats");
        windowsCommand.add("CPU Core Utilization");
        windowsCommand.add("Paging Utilization");
        windowsCommand.add("Network Interface");
        windowsCommand.add("Network Adapter");
        windowsCommand.add("Firewall");
        windowsCommand.add("Network Load Balancer");
        windowsCommand.add("CPU Utilization");
        windowsCommand.add("PrintQueue");
        windowsCommand.add("TCPConnectionStats");
        windowsCommand.add("NTP Status");
        osVsCmd.put("Windows", windowsCommand);

        // The Linux template lists both NTP variants and both network-interface formats.
        // getLinuxCommandsForComponentsEnabled drops one NTP variant by chrony support and, after
        // the first poll, one interface format by host support.
        linuxCommand.add("Memory Utilization");
        linuxCommand.add("Memory Utilization-MB");
        linuxCommand.add("Network Interface Linux Text");
        linuxCommand.add("Network Interface Linux Json");
        linuxCommand.add("Memory Utilization Extended");
        linuxCommand.add("NTP Status");
        linuxCommand.add("NTP Status-Chrony");
        linuxCommand.add("NTP Sources-Chrony");
        linuxCommand.add("Network State");
        linuxCommand.add("Kernel Statistics");
        linuxCommand.add("ThreadCount");
        linuxCommand.add("Disk Utilization");
        linuxCommand.add("Disk Utilization NFS Ignored");
        linuxCommand.add("Disk IO Stats");
        linuxCommand.add("Inode Usage");
        linuxCommand.add("Inode Usage NFS Ignored");
        linuxCommand.add("System Load");
        linuxCommand.add("CPU Core Utilization");
        linuxCommand.add("LinuxProcessCount");
        linuxCommand.add("LinuxZombieProcessCount");
        linuxCommand.add("CPU Core Count");
        linuxCommand.add("CPU Utilization");
        linuxCommand.add("Mailq Length");
        linuxCommand.add("GPU Stats");
        osVsCmd.put("Linux", linuxCommand);

        // AIX template. "Fibre Channel Status", "CPU Entitlement Usage" and "vCPU Ent Capacity"
        // are tied to the NetworkAdapter and LPARCPUStatics components by name in
        // getAIXCommandsForComponentsEnabled, not through componentVsCategory.
        aixCommand.add("Memory Utilization");
        aixCommand.add("Memory Utilization-MB");
        aixCommand.add("Network Interface Utilization");
        aixCommand.add("NTP Status");
        aixCommand.add("Network State");
        aixCommand.add("Kernel Statistics");
        aixCommand.add("Disk Utilization");
        aixCommand.add("Disk Utilization NFS Ignored");
        aixCommand.add("Disk IO Stats");
        aixCommand.add("Inode Usage");
        aixCommand.add("Inode Usage NFS Ignored");
        aixCommand.add("System Load");
        aixCommand.add("CPU Core Utilization");
        aixCommand.add("AIXZombieProcessCount");
        aixCommand.add("CPU Core Count");
        aixCommand.add("Fibre Channel Status");
        aixCommand.add("Page Space");
        aixCommand.add("LPAR");
        aixCommand.add("Errpt Log Monitoring");
        aixCommand.add("Virtual Machine Stats");
        aixCommand.add("CPU Entitlement Usage");
        aixCommand.add("vCPU Ent Capacity");
        aixCommand.add("CPU Utilization");
        aixCommand.add("AixProcessCount");
        aixCommand.add("Mailq Length");
        aixCommand.add("Disk Mirroring Status");
        aixCommand.add("Disk Multipathing Status");
        osVsCmd.put("AIX", aixCommand);

        // The HP-UX, FreeBSD and Mac templates are pruned only through componentVsCategory, by
        // getGenericCommandsForComponentsEnabled.
        hpCommand.add("Memory Utilization");
        hpCommand.add("Disk Utilization");
        hpCommand.add("Disk Utilization NFS Ignored");
        hpCommand.add("System Load");
        hpCommand.add("CPU Core Utilization");
        hpCommand.add("Physical Memory");
        hpCommand.add("Physical Memory 2");
        hpCommand.add("Page Size");
        hpCommand.add("Page SizeKc");
        hpCommand.add("CPU Utilization");
        osVsCmd.put("HP-UX / Tru64", hpCommand);

        freeBSDCommand.add("Memory Utilization");
        freeBSDCommand.add("Disk Utilization");
        freeBSDCommand.add("Disk Utilization NFS Ignored");
        freeBSDCommand.add("System Load");
        freeBSDCommand.add("CPU Core Utilization");
        freeBSDCommand.add("CPU Utilization");
        osVsCmd.put("FreeBSD / OpenBSD", freeBSDCommand);

        macCommand.add("Memory Utilization");
        macCommand.add("Disk Utilization");
        macCommand.add("System Load");
        macCommand.add("CPU Utilization");
        osVsCmd.put("Mac OS", macCommand);

        // Solaris template. Most entries from "Disk Errors" onward are removed by component name
        // in getSUNCommandsForComponentsEnabled, and the "Hardware" component covers both the
        // chassis and the sensor entries.
        sunCommand.add("Memory Utilization");
        sunCommand.add("Memory Utilization-MB");
        sunCommand.add("Disk Utilization");
        sunCommand.add("Disk Utilization NFS Ignored");
        sunCommand.add("Disk IO Stats");
        sunCommand.add("Inode Usage");
        sunCommand.add("System Load");
        sunCommand.add("CPU Core Utilization");
        sunCommand.add("Zone Server Utilization");
        sunCommand.add("CPU Utilization");
        sunCommand.add("Disk Errors");
        sunCommand.add("Network Interface Utilization");
        sunCommand.add("IP Address Status");
        sunCommand.add("IPMP group status");
        sunCommand.add("HBA Port Status");
        sunCommand.add("Multipathing Status");
        sunCommand.add("Zpool Status");
        sunCommand.add("Memory Utilization Ext");
        sunCommand.add("Service Fault status");
        sunCommand.add("System Fault status");
        sunCommand.add("Chassis status");
        sunCommand.add("Sensor status");
        sunCommand.add("Mailq Length");

        osVsCmd.put("Sun Solaris", sunCommand);
    }

    /**
     * Returns the categories to collect in one poll of a host. If the OS type has no template, the
     * caller's categoryVector is used and edited in place, so it must then be non-null.
     * configProps must hold DCSTARTTIME as a value whose toString parses as a long; otherwise a
     * NullPointerException or NumberFormatException propagates to the caller.
     */
    public static Vector<String> getFinalCommand(String osType, int resourceID, Vector<String> categoryVector, Properties configProps, boolean processMonitoring, boolean serviceMonitoring) {

        String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);

        // Without the clone, the removals below would permanently shrink the shared static
        // template for every later host of that OS.
        categoryVector = osVsCmd.get(performanceResourceType) !=null ? (Vector<String>) osVsCmd.get(performanceResourceType).clone():categoryVector;

        // "Process" and "Services" go at the end of the list. No filter below removes them,
        // because none names them and componentVsCategory has no entries for them.
        if(processMonitoring) {
            categoryVector.add("Process");
        }

        if(serviceMonitoring) {
            categoryVector.add("Services");
        }

        long collectionTime = Long.parseLong(configProps.get("DCSTARTTIME").toString());

        // DCComponents is read from configProps only after this call, which receives configProps.
        // If the key is absent, the switch is skipped and no category is pruned by component.
        DifferentialPollingUtil.getDCComponentsStatusForServers(performanceResourceType, resourceID, collectionTime, configProps);
        Properties dcComponents = (Properties) configProps.get("DCComponents");
        if (dcComponents != null) {
            // Resource types not listed in this switch get no pruning, even when DCComponents is
            // present.
            switch (performanceResourceType) {
                case "Windows":
                    getWindowsCommandsForComponentsEnabled(dcComponents, categoryVector, osType);
                    break;
                case "Linux":
                    getLinuxCommandsForComponentsEnabled(dcComponents, categoryVector, resourceID);
                    break;
                case "AIX":
                    getAIXCommandsForComponentsEnabled(dcComponents, categoryVector);
                    break;
                case "Sun Solaris":
                    getSUNCommandsForComponentsEnabled(dcComponents, categoryVector);
                    break;
                case "HP-UX / Tru64":
                case "FreeBSD / OpenBSD":
                case "Mac OS":
                    getGenericCommandsForComponentsEnabled(dcComponents, categoryVector);
                    break;
            }
        }
        // The extra memory categories are added only when osType equals "SUN" (ignoring case) and
        // the global flag is on. This check uses the raw osType, not the performance resource
        // type. It runs after pruning, so no component setting removes these entries.
        if(DBUtil.getGlobalConfigValueasBoolean("am.server.sun.memory.util.opm.calculation") && osType.equalsIgnoreCase("SUN")){
            categoryVector.add("Memory Utilization 1");
            categoryVector.add("Memory Utilization-MB 1");
        }

        return categoryVector;
    }
    /**
     * Removes the mapped category for each component whose value is false. Values must be Boolean:
     * a non-Boolean value throws ClassCastException, and a null value throws NullPointerException
     * on unboxing. A key missing from componentVsCategory yields null, and removing null changes
     * nothing in a vector that holds no null. Vector.remove drops only the first match, which is
     * enough because each template holds a category once.
     */
    private static void getGenericCommandsForComponentsEnabled(Properties dcComponents, Vector<String> categoryVector) {
        for (Object componentName : dcComponents.keySet()) {
            if (!(Boolean) dcComponents.get(componentName)) {
                categoryVector.remove(componentVsCategory.get(componentName));
            }
        }
    }

    /**
     * Handles AIX keys whose categories differ from componentVsCategory, then still applies the
     * mapped removal. For example, LPARCPUStatics false removes the two entitlement categories; it
     * has no map entry, so the final removal does nothing. NetworkInterface false removes "Network
     * Interface Utilization", and the mapped "Network Interface" finds no match in the AIX list.
     */
    private static void getAIXCommandsForComponentsEnabled(Properties dcComponents, Vector<String> categoryVector) {
        for (Object componentName : dcComponents.keySet()) {
            if (!(Boolean) dcComponents.get(componentName)) {
                if ("NetworkInterface".equals(componentName)) {
                    categoryVector.remove("Network Interface Utilization");
                } else if ("LPARCPUStatics".equals(componentName)) {
                    categoryVector.remove("CPU Entitlement Usage");
                    categoryVector.remove("vCPU Ent Capacity");
                } else if ("NetworkAdapter".equals(componentName)) {
                    categoryVector.remove("Fibre Channel Status");
                }
                categoryVector.remove(componentVsCategory.get(componentName));
            }
        }
    }

    /**
     * Follows the same pattern for Solaris. Each named component drops its own status category,
     * and "Hardware" drops both "Chassis status" and "Sensor status". The mapped removal then runs
     * for every disabled key, which covers keys such as Disk or InodeUsage that are handled only
     * through componentVsCategory.
     */
    private static void getSUNCommandsForComponentsEnabled(Properties dcComponents, Vector<String> categoryVector) {
        for (Object componentName : dcComponents.keySet()) {
            if (!(Boolean) dcComponents.get(componentName)) {
                if ("NetworkInterface".equals(componentName)) {
                    categoryVector.remove("Network Interface Utilization");
                } else if ("DiskErrors".equals(componentName)) {
                    categoryVector.remove("Disk Errors");
                } else if ("IPAddress".equals(componentName)) {
                    categoryVector.remove("IP Address Status");
                } else if ("IPMPGroup".equals(componentName)) {
                    categoryVector.remove("IPMP group status");
                } else if ("Multipath".equals(componentName)) {
                    categoryVector.remove("Multipathing Status");
                } else if ("HBAPort".equals(componentName)) {
                    categoryVector.remove("HBA Port Status");
                } else if ("Zpool".equals(componentName)) {
                    categoryVector.remove("Zpool Status");
                } else if ("ServiceFault".equals(componentName)) {
                    categoryVector.remove("Service Fault status");
                } else if ("SystemFault".equals(componentName)) {
                    categoryVector.remove("System Fault status");
                } else if ("Hardware".equals(componentName)) {
                    categoryVector.remove("Chassis status");
                    categoryVector.remove("Sensor status");
                }
                categoryVector.remove(componentVsCategory.get(componentName));
            }
        }
    }

    /**
     * Narrows the Linux template before the component loop. Exactly one of "NTP Status" and "NTP
     * Status-Chrony" is removed according to chrony support, and "NTP Sources-Chrony" stays either
     * way.
     */
    private static void getLinuxCommandsForComponentsEnabled(Properties dcComponents, Vector<String> categoryVector, int resourceID) {
        if(HostResourceMonitor.isChronySupported(resourceID)) {
            categoryVector.remove("NTP Status");
        } else {
            categoryVector.remove("NTP Status-Chrony");
        }

        // On a first poll both interface formats are kept. Only on later polls is the unsupported
        // one dropped, leaving either the Text or the Json command.
        if(!HostNetworkInterfaceUtil.isFirstPoll((long) resourceID)){
            if(HostNetworkInterfaceUtil.isTextCommandExecutionAndParsingSupported((long) resourceID)){
                categoryVector.remove("Network Interface Linux Json");
            }else {
                categoryVector.remove("Network Interface Linux Text");
            }
        }

        // A disabled NetworkInterface or NTPStatus removes every one of its variants, so the
        // narrowing above makes no difference for those components.
        for (Object componentName : dcComponents.keySet()) {
            if (!(Boolean) dcComponents.get(componentName)) {
                if ("NetworkInterface".equals(componentName)) {
                    categoryVector.remove("Network Interface Linux Text");
                    categoryVector.remove("Network Interface Linux Json");
                } else if ("NTPStatus".equals(componentName)) {
                    categoryVector.remove("NTP Status");
                    categoryVector.remove("NTP Status-Chrony");
                    categoryVector.remove("NTP Sources-Chrony");
                } else if("GPUStats".equals(componentName)) {
                    categoryVector.remove("GPU Stats");
                }
                categoryVector.remove(componentVsCategory.get(componentName));
            }
        }
    }

    /**
     * Windows pruning. "Network Load Balancer" stays only when the raw osType is in
     * Constants.nlbServers, and "Paging Utilization" is removed for "Windows NT" and "Windows
     * 2000". A disabled DiskIOStatics removes "Win Physical Disk Stats"; its mapped "Disk IO
     * Stats" is not in the Windows template, so the mapped removal finds nothing.
     */
    private static void getWindowsCommandsForComponentsEnabled(Properties dcComponents, Vector<String> categoryVector, String osType) {
        if (!Constants.nlbServers.contains(osType)) {
            categoryVector.remove("Network Load Balancer");
        }

        if (("Windows NT".equalsIgnoreCase(osType)) || ("Windows 2000".equalsIgnoreCase(osType))) {
            categoryVector.remove("Paging Utilization");
        }

        for (Object componentName : dcComponents.keySet()) {
            if (!(Boolean) dcComponents.get(componentName)) {
                if ("DiskIOStatics".equals(componentName)) {
                    categoryVector.remove("Win Physical Disk Stats");
                }
                categoryVector.remove(componentVsCategory.get(componentName));
            }
        }
    }
    
    /**
     * Deletes stored data for components listed in DCDisabledComponents, which is read from
     * configProps after DifferentialPollingUtil receives it. The loop requires that key to be
     * present. Each component key maps to a child monitor type, and unmapped keys give null. A
     * true value deletes that type's data and clears its caches. A false value does the same only
     * for "Hardware" when osType is "SUN".
     */
    public static void checkAndDeleteOnDCDisabled(String resourceName, String osType, int resourceID, Properties configProps) {
        String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
    
        DifferentialPollingUtil.getDisabledComponentStatusForServer(performanceResourceType, resourceID, configProps);
        Properties disabledDCComponents = (Properties) configProps.get("DCDisabledComponents");
    
        for (Object disabledComponent : disabledDCComponents.keySet()) {
            String childMOType = getMOTypeForComponent((String) disabledComponent);

            if ((Boolean) disabledDCComponents.get(disabledComponent) && SecurityUtil.isValid(childMOType)) {
                deleteOnDCDisabled(resourceID, osType, childMOType,resourceName,(Boolean) disabledDCComponents.get(disabledComponent));
                clearCaches(resourceID, childMOType);
            }
            // When the sun hardware component is enabled, delete data of the hardware types whose collection is disabled.
            if(!(Boolean) disabledDCComponents.get(disabledComponent) && SecurityUtil.isValid(childMOType) && "SUN".equalsIgnoreCase(osType) && "Hardware".equalsIgnoreCase(childMOType)){
                deleteOnDCDisabled(resourceID, osType, childMOType, resourceName, (Boolean) disabledDCComponents.get(disabledComponent));
                clearCaches(resourceID, childMOType);
            }
        }
    }
    /**
     * Only "Disk IO Stats" and "Errpt" have per-resource time caches cleared here; every other
     * type passes through with no cache work.
     */
    private static void clearCaches(int resourceID, String childMOType) {
        if("Disk IO Stats".equals(childMOType)){
            HostResourceMonitor.clearDiskIODCTimeCache(resourceID);
        }
        if("Errpt".equals(childMOType)){
            HostResourceMonitor.clearErrptTimeCache(resourceID);
        }
    }
    
    /**
     * Deletes collected rows for one child type, then the resource's child monitors of that type.
     * Types outside the case list, such as "NetInterface", "Disk IO Stats", "CPU Core" and
     * "NetAdapter", skip the row deletion and lose only their child monitors.
     * isDCComponentDisabled matters only for "Hardware" on "SUN": true deletes all chassis and
     * sensor data, false deletes per sensor kind.
     */
    private static void deleteOnDCDisabled(int resourceID, String osType, String childMOType, String resourceName,Boolean isDCComponentDisabled) {
        switch (childMOType) {
            case "Errpt":
            case "lPARCPUStat":
            case "NTP":
            case "NTP Server":
            case "GPU":
            case "Kernel Statistics":
            case "Memory Utilization Extended":
            case "ServiceFault":
            case "SystemFault":
            case "Disk Error":
            case "NetIpAddress":
            case "IPMP Group":
            case "Multipath":
            case "HBA Port":
            case "Zpool":
            case "Hardware":
                if (childMOType.equalsIgnoreCase("Hardware") && "SUN".equalsIgnoreCase(osType) && isDCComponentDisabled) {
                    // With the component disabled, chassis rows and all five sensor attributes
                    // from the SunHardwareSensors list are deleted. Chassis rows are matched on
                    // RESID and sensor rows on RESOURCEID.
                    for (String type : new String[]{"SunHardwareChassis", "SunHardwareSensors"} ) {
                        List<Integer> attributesList = getAttributeIDsForChildMO(type, osType);
                        String tableName = getTableNameForChildMO(type);
                        HostUtil.deleteComponent(attributesList, tableName, resourceID, getWhereColumnNameForDeletion(tableName));
                    }
                } else if(childMOType.equalsIgnoreCase("Hardware") && "SUN".equalsIgnoreCase(osType)
                    && !isDCComponentDisabled) {
                    // With hardware enabled, each kind's label is looked up through
                    // SENSOR_TYPE_TO_CATRGORY and checked against the resource's enabled
                    // attributes. Only kinds whose collection is off are deleted. For example, if
                    // "Fan sensors" is not enabled, rows for attribute 1159 are deleted from
                    // AM_HOST_HW_SENSOR_STATUS and every other kind stays.
                    for (String type : new String[]{"SunHardwareChassis", "SunHardwareCurrent", "SunHardwareTemperature",
                        "SunHardwareVoltage", "SunHardwareLeds", "SunHardwareFan"}) {
                        List<Integer> attributesList = getAttributeIDsForChildMO(type, osType);
                        String enabledHardwareTypes = HostAttrbOutputProcess.getDCEnabledAttributes(resourceID, PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
                        boolean isSensorDcEnabled = HostAttrbOutputProcess.isDatacollectionEnabledForAttribute(enabledHardwareTypes,
                        HostAttrbOutputProcess.SENSOR_TYPE_TO_CATRGORY.get(getMapKeyNameForEnableAttributeForSunHardware(type)));
                        if(!isSensorDcEnabled) {
                            String tableName = getTableNameForChildMO(type);
                            // Chassis rows are deleted by attribute list alone. The sensor kinds
                            // share one table, and each is deleted with its label passed as an
                            // extra argument.
                            if("SunHardwareChassis".equalsIgnoreCase(type)) {
                                HostUtil.deleteComponent(attributesList, tableName, resourceID, getWhereColumnNameForDeletion(tableName));
                            }  else {
                                HostUtil.deleteComponent(attributesList, tableName, resourceID, getWhereColumnNameForDeletion(tableName),  getMapKeyNameForEnableAttributeForSunHardware(type));
                            }
                        }
                    }
                } else if ("NTP".equalsIgnoreCase(childMOType) && "Linux".equalsIgnoreCase(osType)) {
                    List<Integer> ntpSourceAttrList = getAttributeIDsForChildMO("NTP Server", osType);
                    String ntpSourceTable = getTableNameForChildMO("NTP Server");
                    HostUtil.deleteComponent(ntpSourceAttrList, ntpSourceTable, resourceID, getWhereColumnNameForDeletion(ntpSourceTable));
    
                    Vector<Long> ntpSourceChildIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceID), "NTP Server");
                    HostUtil.deleteComponentMO(ntpSourceChildIDs,"NTP Server");
    
                    List<Integer> attributesList = getAttributeIDsForChildMO(childMOType, osType);
                    String tableName = getTableNameForChildMO(childMOType);
                    HostUtil.deleteComponent(attributesList, tableName, resourceID, getWhereColumnNameForDeletion(tableName));
                } else if ("GPU".equalsIgnoreCase(childMOType)) {
                    List<Integer> gpuAttrList = getAttributeIDsForChildMO(childMOType, osType);
                    String gpuTable = getTableNameForChildMO(childMOType);
                    HostUtil.deleteComponent(gpuAttrList, gpuTable, resourceID, getWhereColumnNameForDeletion(gpuTable));
                    List<Integer> gpuSummaryAttrList = getAttributeIDsForChildMO("GPUSummary", osType);
                    String gpuSummaryTable = getTableNameForChildMO("GPUSummary");
                    HostUtil.deleteComponent(gpuSummaryAttrList, gpuSummaryTable, resourceID, getWhereColumnNameForDeletion(gpuSummaryTable));
                } else {
                    List<Integer> attributesList = getAttributeIDsForChildMO(childMOType, osType);
                    String tableName = getTableNameForChildMO(childMOType);
                    HostUtil.deleteComponent(attributesList, tableName, resourceID, getWhereColumnNameForDeletion(tableName));
                }
                break;
        }
    
        // Runs after the switch for every type, including the types that had no row deletion
        // above.
        Vector<Long> childIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceID), childMOType);
        HostUtil.deleteComponentMO(childIDs,childMOType);
    }

    /**
     * Translates a component key into its child monitor type. An unknown key returns null, which
     * checkAndDeleteOnDCDisabled passes to SecurityUtil.isValid. The map is rebuilt on each call.
     */
    private static String getMOTypeForComponent(String disabledComponent) {
        HashMap<String, String> childTypeMap = new HashMap<>();
        childTypeMap.put("Errpt", "Errpt");
        childTypeMap.put("LPARCPUStatics", "lPARCPUStat");
        childTypeMap.put("NTPStatus", "NTP");
        childTypeMap.put("NetworkInterface","NetInterface");
        childTypeMap.put("DiskIOStatics", "Disk IO Stats");
        childTypeMap.put("CPUCore","CPU Core");
        childTypeMap.put("NetworkAdapter","NetAdapter");
        childTypeMap.put("KernelStatistics", "Kernel Statistics");
        childTypeMap.put("Memory", "Memory Utilization Extended");
        childTypeMap.put("DiskErrors","Disk Error");
        childTypeMap.put("IPAddress","NetIpAddress");
        childTypeMap.put("IPMPGroup", "IPMP Group");
        childTypeMap.put("Multipath", "Multipath");
        childTypeMap.put("HBAPort", "HBA Port");
        childTypeMap.put("Zpool", "Zpool");
        childTypeMap.put("ServiceFault", "ServiceFault");
        childTypeMap.put("SystemFault", "SystemFault");
        childTypeMap.put("Hardware","Hardware");
        childTypeMap.put("GPUStats","GPU");
        return childTypeMap.getOrDefault(disabledComponent,null);
    }

    /**
     * Returns the attribute IDs whose rows are deleted for a child type. "NTP" gives [662, 663]
     * for AIX and four IDs for Linux; "Kernel Statistics" gives [650] for AIX and [683, 684] for
     * Linux. Any other osType gives an empty list for both. An unknown type returns [-1].
     */
    private static List<Integer> getAttributeIDsForChildMO(String childMOType, String osType){
        HashMap<String, List<Integer>> attributeMap = new HashMap<>();
        attributeMap.put("Errpt", Arrays.asList(638, 639, 640));
        attributeMap.put("lPARCPUStat", Arrays.asList(691, 692, 693, 694));
        attributeMap.put("Memory Utilization Extended", Arrays.asList(685, 724, 746, 747, 748, 749,789,790,791,792,793,794,795,796,797));
        List<Integer> ntpAttributeIDs = new ArrayList<>();
        List<Integer> kernelAttributeIDs = new ArrayList<>();
        if ("AIX".equalsIgnoreCase(osType)) {
            ntpAttributeIDs.addAll(Arrays.asList(662, 663));
            kernelAttributeIDs.addAll(Arrays.asList(650));
        } else if ("Linux".equalsIgnoreCase(osType)) {
            ntpAttributeIDs.addAll(Arrays.asList(687, 688, 689, 85208));
            kernelAttributeIDs.addAll(Arrays.asList(683, 684));
        }
        attributeMap.put("NTP", ntpAttributeIDs);
        attributeMap.put("NTP Server", Arrays.asList(85209, 85210, 85211));
        attributeMap.put("GPU", Arrays.asList(85222, 85223, 85224, 85225, 85226, 85227, 85228, 85229, 85230, 85232, 85233, 85234, 85235, 85236, 85237));
        attributeMap.put("GPUSummary", Arrays.asList(85220, 85221));
        attributeMap.put("Kernel Statistics", kernelAttributeIDs);
        attributeMap.put("ServiceFault", Arrays.asList(1140));
        attributeMap.put("SystemFault", Arrays.asList(1141, 1142, 1143));
        attributeMap.put("SunHardwareChassis",  Arrays.asList(1144, 1145, 1146, 1147, 1148, 1149, 1150, 1151, 1152, 1153, 1154));
        attributeMap.put("SunHardwareSensors",  Arrays.asList(1155, 1156, 1157, 1158, 1159));
        attributeMap.put("SunHardwareCurrent", Arrays.asList(1155));
        attributeMap.put("SunHardwareTemperature", Arrays.asList(1156));
        attributeMap.put("SunHardwareVoltage", Arrays.asList(1157));
        attributeMap.put("SunHardwareLeds", Arrays.asList(1158));
        attributeMap.put("SunHardwareFan", Arrays.asList(1159));
        return attributeMap.getOrDefault(childMOType, Arrays.asList(-1));
    }

    /**
     * Maps child types to the tables that hold their collected rows. The five single sensor kinds
     * and SunHardwareSensors share AM_HOST_HW_SENSOR_STATUS, while chassis has its own table. An
     * unknown type returns an empty string.
     */
    private static String getTableNameForChildMO(String childMOType){
        HashMap<String, String> tableNameMap = new HashMap<>();
        tableNameMap.put("Errpt", "AM_HOSTERRORLOGDATACOLLECTED");
        tableNameMap.put("lPARCPUStat", "AM_HOSTCPUENTITLEMENTDATACOLLECTED");
        tableNameMap.put("NTP", "AM_HOSTNTPDATACOLLECTED");
        tableNameMap.put("NTP Server", "AM_HOSTNTPSOURCESDATACOLLECTED");
        tableNameMap.put("GPU", "AM_HOSTGPUDATACOLLECTED");
        tableNameMap.put("GPUSummary", "AM_HOSTGPUSUMMARYDATA");
        tableNameMap.put("Kernel Statistics", "AM_HOSTKERNELDATACOLLECTED");
        tableNameMap.put("Memory Utilization Extended", "AM_HOSTMEMDATACOLLECTED_EXT");
        tableNameMap.put("Disk Error","AM_DISKERRORDATACOLLECTED");
        tableNameMap.put("NetIpAddress","AM_HOSTIPADDRDATACOLLECTED");
        tableNameMap.put("IPMP Group","AM_HOSTIPMPGROUPDATACOLLECTED");
        tableNameMap.put("Multipath","AM_HOST_MULTIPATH_INFO_DATACOLLECTED");
        tableNameMap.put("HBA Port","AM_HOST_HBA_PORT_INFO_DATACOLLECTED");
        tableNameMap.put("Zpool","AM_HOST_STORAGE_INFO_DATACOLLECTED");
        tableNameMap.put("ServiceFault", "AM_HOST_SERVICE_FAULT_DATACOLLECTED");
        tableNameMap.put("SystemFault", "AM_HOST_SYSTEM_FAULT_DATACOLLECTED");
        tableNameMap.put("SunHardwareChassis", "AM_HOST_HW_CHASSIS_STATUS");
        tableNameMap.put("SunHardwareSensors", "AM_HOST_HW_SENSOR_STATUS");
        tableNameMap.put("SunHardwareCurrent", "AM_HOST_HW_SENSOR_STATUS");
        tableNameMap.put("SunHardwareTemperature", "AM_HOST_HW_SENSOR_STATUS");
        tableNameMap.put("SunHardwareVoltage", "AM_HOST_HW_SENSOR_STATUS");
        tableNameMap.put("SunHardwareLeds", "AM_HOST_HW_SENSOR_STATUS");
        tableNameMap.put("SunHardwareFan", "AM_HOST_HW_SENSOR_STATUS");
        return tableNameMap.getOrDefault(childMOType, "");
    }

    /**
     * Returns the column matched against the resource ID. The six listed tables use RESID, and
     * every other name, including an empty one, uses RESOURCEID. For example,
     * AM_HOST_HW_CHASSIS_STATUS gives RESID and AM_HOST_HW_SENSOR_STATUS gives RESOURCEID.
     */
    private static String getWhereColumnNameForDeletion (String tableName){
        HashMap<String, String> whereColumnNameMap = new HashMap<>();
        whereColumnNameMap.put("AM_HOSTIPADDRDATACOLLECTED","RESID");
        whereColumnNameMap.put("AM_HOSTIPMPGROUPDATACOLLECTED","RESID");
        whereColumnNameMap.put("AM_HOST_MULTIPATH_INFO_DATACOLLECTED","RESID");
        whereColumnNameMap.put("AM_HOST_HBA_PORT_INFO_DATACOLLECTED","RESID");
        whereColumnNameMap.put("AM_HOST_STORAGE_INFO_DATACOLLECTED","RESID");
        whereColumnNameMap.put("AM_HOST_HW_CHASSIS_STATUS", "RESID");
        return whereColumnNameMap.getOrDefault(tableName, "RESOURCEID");
    }

    /**
     * Returns the label for a Sun hardware type. The label is the key into
     * HostAttrbOutputProcess.SENSOR_TYPE_TO_CATRGORY and the extra argument when sensor rows are
     * deleted. SunHardwareSensors and unknown types return an empty string.
     */
    private static String getMapKeyNameForEnableAttributeForSunHardware (String childMOType){
        HashMap<String, String> tableNameMap = new HashMap<>();
        tableNameMap.put("SunHardwareChassis", "Chassis");
        tableNameMap.put("SunHardwareTemperature", "Temperature sensors");
        tableNameMap.put("SunHardwareLeds", "LEDs");
        tableNameMap.put("SunHardwareFan", "Fan sensors");
        tableNameMap.put("SunHardwareCurrent", "Current sensors");
        tableNameMap.put("SunHardwareVoltage", "Voltage sensors");
        return tableNameMap.getOrDefault(childMOType, "");
    }
}
