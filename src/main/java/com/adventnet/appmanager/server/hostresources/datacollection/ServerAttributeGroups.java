package com.adventnet.appmanager.server.hostresources.datacollection;

/**
 * The server attributes that one command's output fills, grouped by command. HostErrorHandler marks every
 * attribute of a group as failed when its command returns an error, and resolves the names to attribute ids
 * through AMAttributesCache under the child type it passes.
 */
public enum ServerAttributeGroups {
	/**
	 * Each string must match an attribute name as stored in AMAttributesCache for the child type
	 * used; a renamed string no longer resolves to an id.
	 */
	MEMORY_UTILIZATION_PERCENT("Physical Memory Utilization", "Swap Memory Utilization", "Virtual Memory Utilization"),
	MEMORY_UTILIZATION_MB("Free Physical Memory (MB)"),
	MEMORY_UTILIZATION_EXTENDED("Total used memory", "Total used memory percentage", "Computational memory"),
	/**
	 * The same name can appear in several groups, such as "Input Errors" here and below, or "CPU
	 * Utilization" in two CPU groups, so a name alone does not identify its group.
	 */
	NETWORK_INTERFACE_LINUX("Input Discards", "Input Errors", "Output Discards", "Output Errors", "Output Queue Length"),
	NETWORK_INTERFACE_UTILIZATION_SUN("Input Errors", "Output Errors", "Physical Port Link State", "Logical Port Link State"),
	NETWORK_INTERFACE_UTILIZATION_AIX("DMA Overrun", "Alignment Errors", "CRC Errors", "Input Errors", "Output Errors"),
	NTP_STATUS("NTP Status", "Stratum Level", "NTP Time correct to within"),
	NTP_SOURCES("NTP Server Names", "NTP Server Reach", "NTP Server NP", "NTP Server NR"),
	GPU_STATS("GPU Names", "GPU Count"),
	NETWORK_STATE("State ESTABLISHED", "State FIN_WAIT1", "State FIN_WAIT2", "State LISTEN", "State TIME_WAIT"),
	KERNEL_STATISTICS("Major page faults", "Context switches"),
	LINUXPROCESSCOUNT("Process Count", "Thread Count", "Zombie Process Count"),
	DISK_UTILIZATION("TotalDiskUtil", "TotalFreeDiskUtil", "TotalDiskUtilMB", "TotalFreeDiskUtilMB"),
	DISK_IO_STATS("Disk IO Stats"),
	INODE_USAGE("Inode Usage"),
	SYSTEM_LOAD("jobsPerMin", "jobsPer5Min", "jobsPer15Min"),
	AVERAGE_LOAD("Average load per core in 1 minute", "Average load per core in 5 minutes", "Average load per core in 15 minutes"),
	CPU_UTILIZATION("CPU Utilization", "UserTime", "SystemTime", "IdleTime", "WaitTime", "StealTime"),
	CPU_CORE_UTILIZATION("CPU Utilization"),
	SYSTEM_UPTIME("System Uptime"),
	CPU_CORE_COUNT("CPU Core Count"),
	VIRTUAL_MACHINE_STATS("RunQueue", "BlockedProcess", "IntrsPerSec", "Pages", "PagesInput", "PagesOutput", "PageReads", "PageWrites"),
	CPU_ENTITLEMENT_USAGE("CPU Entitlement Usage"),
	PAGE_SPACE("TOTALPERCENTUSED", "TOTALPERCENTFREE", "TOTALUSEDUSAGE", "TOTALFREEUSAGE"),
	FIBRE_CHANNEL_STATUS("Fibre Channel Status"),
	DISK_ERRORS("Disk Errors"),
	IP_ADDRESS_STATUS("IP Address Status"),
	IPMP_GROUP_STATUS("IPMP Group Status"),
	HBA_PORT_STATUS("HBA Port Status"),
	MULTIPATHING_STATUS("Multipathing Status"),
	ZPOOL_STATUS("Zpool Status"),
	SERVICE_FAULT_STATUS("Service Fault Status"),
	SYSTEM_FAULT_STATUS("System Fault Status"),
	CHASSIS_STATUS("Chassis Status"),
	SENSOR_STATUS("Sensor Status"),
	MAILQ_LENGTH("Mail Queue Length");

	private final String[] attributeNames;

	/**
	 * A group of one name still gets a one-element array through the varargs.
	 */
	ServerAttributeGroups(String... attributeNames) {
		this.attributeNames = attributeNames;
	}

	public String[] getAttributeNames() {
		// Callers get a copy, so changing the returned array cannot alter the names every other
		// caller sees.
		return attributeNames.clone();
	}
}
