/*
 * Keeps two in-memory lookups for the data collection settings of monitors. The first holds actual
 * setting values for each resource, keyed by a resource id joined to a resource type. Callers
 * write, read and remove these entries through the public methods, and the recursive getter falls
 * back from a resource's own value to the value stored under its monitor type's template id. The
 * second is a fixed catalogue, filled once by the static initializer when the class loads, that
 * lists which setting keys belong to each metric type of each monitor type. Both maps are static,
 * so every caller in the process shares the same entries.
 */
package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so the class is used without an instance.
 */
public class MonitorDCSettingsCacheHandler {
	/**
	 * The outer key comes from constructCachePrimaryKey; for example, resource id 10 with type
	 * "Linux" gives "10_Linux". The inner map goes from a setting key to its string value. Inner
	 * maps are created on first insert and removed whole by the two-argument delete.
	 */
	private static HashMap<String, HashMap<String, String>> monitorDcSettings = new HashMap<>();
	/**
	 * Catalogue from monitor type (such as "Linux" or "Sun Solaris") to metric type (such as
	 * "Disk") to the ordered setting keys that metric offers. It is written only from the static
	 * initializer, because its single writer method is private.
	 */
	private static HashMap<String, HashMap<String, List<String>>> monitorDcSettingsMapping = new HashMap<>();

	static {
		// AIX
		updateMonitorDCSettingsCache("AIX", "CPUCore", "CPUCore_Delete" , "CPUCore_Delete_Count");
		// AIX disk settings include Disk_Network_Drives. Within each list, keys keep the order
		// given here, because the varargs are copied into an ArrayList in sequence.
		updateMonitorDCSettingsCache("AIX", "Disk", "Disk_Delete" , "Disk_Delete_Count" , "Disk_Ignore" , "Disk_Network_Drives");
		updateMonitorDCSettingsCache("AIX", "DiskIOStatics", "DiskIOStatics_Delete" , "DiskIOStatics_Delete_Count");
		// Errpt has no Delete or Delete_Count pair, unlike most metric types here. It registers
		// only an ignore flag, the error categories and a retention period.
		updateMonitorDCSettingsCache("AIX", "Errpt", "Errpt_Ignore", "Errpt_HardwareErrors", "Errpt_SoftwareErrors", "Errpt_ErrlogMessages" , "Errpt_UndeterminedErrors", "Errpt_ErrptRetentionPeriod");
		updateMonitorDCSettingsCache("AIX", "NetworkAdapter", "NetworkAdapter_Delete" , "NetworkAdapter_Delete_Count");
		updateMonitorDCSettingsCache("AIX", "NetworkInterface", "NetworkInterface_Delete" , "NetworkInterface_Delete_Count", "NetworkInterface_Ignore" );
		updateMonitorDCSettingsCache("AIX", "ProcessService", "ProcessService_Process_Down_Status_Behavior" , "ProcessService_Process_Instance", "ProcessService_Process_ListAll" , "ProcessService_Process_store", "ProcessService_Process_store_limit", "ProcessService_Process_Data_Retention");
		updateMonitorDCSettingsCache("AIX", "ErrorAlert", "ErrorAlert_Disk_Removed" , "ErrorAlert_Server_Restart",  "ErrorAlert_NetworkAdapter_Removed", "ErrorAlert_NetworkInterface_Removed") ;

		// FREE BSD
		updateMonitorDCSettingsCache("FreeBSD / OpenBSD", "CPUCore", "CPUCore_Delete" , "CPUCore_Delete_Count");
		// Monitor types are matched by exact string in getMonitorDCSettingsMapping, so callers
		// must pass "FreeBSD / OpenBSD" with these spaces and slash.
		updateMonitorDCSettingsCache("FreeBSD / OpenBSD", "Disk", "Disk_Delete" , "Disk_Delete_Count" , "Disk_Ignore" , "Disk_Network_Drives");
		updateMonitorDCSettingsCache("FreeBSD / OpenBSD", "ProcessService", "ProcessService_Process_Down_Status_Behavior" , "ProcessService_Process_Instance", "ProcessService_Process_ListAll" , "ProcessService_Process_store", "ProcessService_Process_store_limit", "ProcessService_Process_Data_Retention");
		// The BSD, HP-UX and Mac OS ErrorAlert lists hold only the disk-removal and restart keys.
		// AIX, Linux, Novell, Solaris and Windows add keys for the further components they track.
		updateMonitorDCSettingsCache("FreeBSD / OpenBSD", "ErrorAlert", "ErrorAlert_Disk_Removed" , "ErrorAlert_Server_Restart") ;

		// HP/Tru64
		updateMonitorDCSettingsCache("HP-UX / Tru64", "CPUCore", "CPUCore_Delete" , "CPUCore_Delete_Count");
		updateMonitorDCSettingsCache("HP-UX / Tru64", "Disk", "Disk_Delete" , "Disk_Delete_Count" , "Disk_Ignore" , "Disk_Network_Drives");
		updateMonitorDCSettingsCache("HP-UX / Tru64", "ProcessService", "ProcessService_Process_Down_Status_Behavior" , "ProcessService_Process_Instance", "ProcessService_Process_ListAll" , "ProcessService_Process_store", "ProcessService_Process_store_limit", "ProcessService_Process_Data_Retention");
		updateMonitorDCSettingsCache("HP-UX / Tru64", "ErrorAlert", "ErrorAlert_Disk_Removed" , "ErrorAlert_Server_Restart") ;


		// Linux
		updateMonitorDCSettingsCache("Linux", "CPUCore", "CPUCore_Delete" , "CPUCore_Delete_Count");
		updateMonitorDCSettingsCache("Linux", "Disk", "Disk_Delete" , "Disk_Delete_Count" , "Disk_Ignore" , "Disk_Network_Drives");
		updateMonitorDCSettingsCache("Linux", "DiskIOStatics", "DiskIOStatics_Delete" , "DiskIOStatics_Delete_Count");
		// The same fifteen hardware keys are registered for Linux, Novell and Windows. Solaris
		// registers a different, shorter hardware list.
		updateMonitorDCSettingsCache("Linux", "Hardware", "Hardware_Delete" , "Hardware_Delete_Count" , "Hardware_Temperature" , "Hardware_PowerSupply", "Hardware_Fan", "Hardware_Cpu", "Hardware_Disk", "Hardware_Array", "Hardware_Chassis", "Hardware_Memory_Device", "Hardware_Voltage", "Hardware_Battery", "Hardware_Critical_Severity","Hardware_Warning_Severity", "Hardware_Clear_Severity");
		// Memory is catalogued only for Linux, with a single key.
		updateMonitorDCSettingsCache("Linux", "Memory", "Memory_Cache");
		updateMonitorDCSettingsCache("Linux", "NetworkInterface", "NetworkInterface_Delete" , "NetworkInterface_Delete_Count", "NetworkInterface_Ignore" );
		updateMonitorDCSettingsCache("Linux", "NTPStatus", "NTPStatus_Delete" , "NTPStatus_Delete_Count", "NTPStatus_Ignore" );
		updateMonitorDCSettingsCache("Linux", "GPUStats", "GPUStats_Delete" , "GPUStats_Delete_Count", "GPUStats_Ignore" );
		updateMonitorDCSettingsCache("Linux", "ProcessService", "ProcessService_Process_Down_Status_Behavior" , "ProcessService_Process_Instance", "ProcessService_Process_ListAll" , "ProcessService_Process_store", "ProcessService_Process_store_limit", "ProcessService_Process_Data_Retention");
		updateMonitorDCSettingsCache("Linux", "ErrorAlert", "ErrorAlert_Disk_Removed" , "ErrorAlert_Server_Restart",  "ErrorAlert_NetworkInterface_Removed", "ErrorAlert_NTPStatus_Removed", "ErrorAlert_GPUStats_Removed") ;

		// Mac OS
		updateMonitorDCSettingsCache("Mac OS", "CPUCore", "CPUCore_Delete" , "CPUCore_Delete_Count");
		// The Mac OS and Novell disk lists stop at Disk_Ignore and carry no Disk_Network_Drives
		// key.
		updateMonitorDCSettingsCache("Mac OS", "Disk", "Disk_Delete" , "Disk_Delete_Count" , "Disk_Ignore" );
		updateMonitorDCSettingsCache("Mac OS", "ProcessService", "ProcessService_Process_Down_Status_Behavior" , "ProcessService_Process_Instance", "ProcessService_Process_ListAll" , "ProcessService_Process_store", "ProcessService_Process_store_limit", "ProcessService_Process_Data_Retention");
		updateMonitorDCSettingsCache("Mac OS", "ErrorAlert", "ErrorAlert_Disk_Removed" , "ErrorAlert_Server_Restart") ;

		// Netware
		updateMonitorDCSettingsCache("Novell", "CPUCore", "CPUCore_Delete" , "CPUCore_Delete_Count");
		// This block is registered under "Novell", so lookups for it must use that exact spelling.
		updateMonitorDCSettingsCache("Novell", "Disk", "Disk_Delete" , "Disk_Delete_Count" , "Disk_Ignore" );
		updateMonitorDCSettingsCache("Novell", "Hardware", "Hardware_Delete" , "Hardware_Delete_Count" , "Hardware_Temperature" , "Hardware_PowerSupply", "Hardware_Fan", "Hardware_Cpu", "Hardware_Disk", "Hardware_Array", "Hardware_Chassis", "Hardware_Memory_Device", "Hardware_Voltage", "Hardware_Battery", "Hardware_Critical_Severity","Hardware_Warning_Severity", "Hardware_Clear_Severity");
		updateMonitorDCSettingsCache("Novell", "NetworkInterface", "NetworkInterface_Delete" , "NetworkInterface_Delete_Count", "NetworkInterface_Ignore" );
		updateMonitorDCSettingsCache("Novell", "ProcessService", "ProcessService_Process_Down_Status_Behavior" , "ProcessService_Process_Instance", "ProcessService_Process_ListAll" , "ProcessService_Process_store", "ProcessService_Process_store_limit", "ProcessService_Process_Data_Retention");
		updateMonitorDCSettingsCache("Novell", "ErrorAlert", "ErrorAlert_Disk_Removed" , "ErrorAlert_Server_Restart",  "ErrorAlert_NetworkInterface_Removed") ;

		// Sun Solaris
		updateMonitorDCSettingsCache("Sun Solaris", "CPUCore", "CPUCore_Delete" , "CPUCore_Delete_Count");
		updateMonitorDCSettingsCache("Sun Solaris", "Disk", "Disk_Delete" , "Disk_Delete_Count" , "Disk_Ignore" , "Disk_Network_Drives");
		updateMonitorDCSettingsCache("Sun Solaris", "DiskIOStatics", "DiskIOStatics_Delete" , "DiskIOStatics_Delete_Count");
		updateMonitorDCSettingsCache("Sun Solaris", "NetworkInterface", "NetworkInterface_Delete" , "NetworkInterface_Delete_Count", "NetworkInterface_Ignore" );
		updateMonitorDCSettingsCache("Sun Solaris", "DiskErrors", "DiskErrors_Delete", "DiskErrors_Delete_Count", "DiskErrors_Ignore");
		updateMonitorDCSettingsCache("Sun Solaris", "IPAddress", "IPAddress_Delete", "IPAddress_Delete_Count", "IPAddress_Ignore");
		updateMonitorDCSettingsCache("Sun Solaris", "IPMPGroup", "IPMPGroup_Delete", "IPMPGroup_Delete_Count", "IPMPGroup_Ignore");
		updateMonitorDCSettingsCache("Sun Solaris", "Multipath", "Multipath_Delete", "Multipath_Delete_Count", "Multipath_Ignore");
		updateMonitorDCSettingsCache("Sun Solaris", "HBAPort", "HBAPort_Delete", "HBAPort_Delete_Count", "HBAPort_Ignore");
		updateMonitorDCSettingsCache("Sun Solaris", "Zpool", "Zpool_Delete", "Zpool_Delete_Count", "Zpool_Ignore");
		// ServiceFault and SystemFault each carry only an ignore key.
		updateMonitorDCSettingsCache("Sun Solaris", "ServiceFault", "ServiceFault_Ignore");
		updateMonitorDCSettingsCache("Sun Solaris", "SystemFault", "SystemFault_Ignore");
		// The Solaris hardware list has no Delete or Delete_Count keys, and it adds
		// Hardware_Current and Hardware_Leds.
		updateMonitorDCSettingsCache("Sun Solaris", "Hardware", "Hardware_Chassis" ,"Hardware_Temperature", "Hardware_Current", "Hardware_Fan", "Hardware_Leds", "Hardware_Voltage");
		updateMonitorDCSettingsCache("Sun Solaris", "ProcessService", "ProcessService_Process_Down_Status_Behavior" , "ProcessService_Process_Instance", "ProcessService_Process_ListAll" , "ProcessService_Process_store", "ProcessService_Process_store_limit", "ProcessService_Process_Data_Retention");
		updateMonitorDCSettingsCache("Sun Solaris", "ErrorAlert", "ErrorAlert_Disk_Removed" , "ErrorAlert_Server_Restart",  "ErrorAlert_NetworkInterface_Removed", "ErrorAlert_DiskErrors_Removed", "ErrorAlert_IPAddress_Removed", "ErrorAlert_IPMPGroup_Removed", "ErrorAlert_Multipath_Removed", "ErrorAlert_HBAPort_Removed", "ErrorAlert_Zpool_Removed") ;

		// Windows
		updateMonitorDCSettingsCache("Windows", "CPUCore", "CPUCore_Delete" , "CPUCore_Delete_Count");
		// Windows is the only type whose disk list has Disk_Volume_Mount, placed before
		// Disk_Network_Drives.
		updateMonitorDCSettingsCache("Windows", "Disk", "Disk_Delete" , "Disk_Delete_Count" , "Disk_Ignore" ,  "Disk_Volume_Mount", "Disk_Network_Drives");
		updateMonitorDCSettingsCache("Windows", "DiskIOStatics", "DiskIOStatics_Delete" , "DiskIOStatics_Delete_Count");
		updateMonitorDCSettingsCache("Windows", "Hardware", "Hardware_Delete" , "Hardware_Delete_Count" , "Hardware_Temperature" , "Hardware_PowerSupply", "Hardware_Fan", "Hardware_Cpu", "Hardware_Disk", "Hardware_Array", "Hardware_Chassis", "Hardware_Memory_Device", "Hardware_Voltage", "Hardware_Battery", "Hardware_Critical_Severity","Hardware_Warning_Severity", "Hardware_Clear_Severity");
		updateMonitorDCSettingsCache("Windows", "NetworkAdapter", "NetworkAdapter_Delete" , "NetworkAdapter_Delete_Count");
		updateMonitorDCSettingsCache("Windows", "NetworkInterface", "NetworkInterface_Delete" , "NetworkInterface_Delete_Count", "NetworkInterface_Ignore" );
		// Only Windows adds ProcessService_Service_Down_Status_Behavior. It sits after ListAll, so
		// list positions differ from the ProcessService lists of other monitor types.
		updateMonitorDCSettingsCache("Windows", "ProcessService", "ProcessService_Process_Down_Status_Behavior" , "ProcessService_Process_Instance", "ProcessService_Process_ListAll", "ProcessService_Service_Down_Status_Behavior" , "ProcessService_Process_store", "ProcessService_Process_store_limit", "ProcessService_Process_Data_Retention");
		updateMonitorDCSettingsCache("Windows", "ErrorAlert", "ErrorAlert_Disk_Removed" , "ErrorAlert_Server_Restart",  "ErrorAlert_NetworkInterface_Removed", "ErrorAlert_NetworkAdapter_Removed","ErrorAlert_Process_Restart", "ErrorAlert_Scheduled_Task_Removed","ErrorAlert_Scheduled_Task_Status") ;

		// AS400
		updateMonitorDCSettingsCache("AS400", "Permission", "Permission_MessageLogging", "Permission_NetworkAttributes", "Permission_DateTime", "Permission_SystemControl", "Permission_LibraryList", "Permission_Storage", "Permission_ControlAllocation", "Permission_Security", "Permission_NonInteractiveCommand", "Permission_Jobs", "Permission_Messages", "Permission_Spool", "Permission_Subsystem", "Permission_ExcuteOperations");
	}

	/**
	 * Stores or overwrites one setting value for a resource. computeIfAbsent creates the
	 * resource's inner map on the first write, so later writes for the same id and type land in
	 * the same map, and a repeated settings key replaces its earlier value. Failures are logged at
	 * debug level and swallowed, so the caller gets no signal that the write did not happen.
	 */
	public static void insertOrUpdateMonitorDCSettingsCache(Long resourceId, String resourceType, String settingsKey,
			String settingsValue) {
		try {
			String primaryKey = constructCachePrimaryKey(resourceId, resourceType);
			Map<String, String> monitorSettings = monitorDcSettings.computeIfAbsent(primaryKey, k -> new HashMap<>());
			monitorSettings.put(settingsKey, settingsValue);
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: insertOrUpdateMonitorDCSettingsCache() :: Error while inserting the monitor dc settings details in cache manager. Resource Id: "
							+ resourceId + " :: resourceType: " + resourceType + " :: Settings key: " + settingsKey
							+ " :: Error message :: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Two-level lookup that returns null when the resource has no entries, when the key is absent,
	 * or when null was stored as the value. Errors are logged and also end in null, so a null
	 * result alone does not tell these cases apart.
	 */
	public static String getMonitorDCSettingsCache(Long resourceId, String resourceType, String settingsKey) {
		try {
			String primaryKey = constructCachePrimaryKey(resourceId, resourceType);
			// This check guards the next get, which would otherwise return null and make the
			// containsKey call on dcSettngs throw.
			if (!monitorDcSettings.containsKey(primaryKey)) {
				return null;
			}

			HashMap<String, String> dcSettngs = monitorDcSettings.get(primaryKey);
			if (!dcSettngs.containsKey(settingsKey)) {
				return null;
			}

			return dcSettngs.get(settingsKey);
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: deleteMonitorDCSettings() :: Error while fetching the monitor dc settings details in cache manager. Resource Id: "
							+ resourceId + " :: resourceType: " + resourceType + " :: Settings key: " + settingsKey
							+ " :: Error message :: " + ex.getMessage());
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Resolves the template id for the resource type through DBQueryUtil, then delegates to the
	 * four-argument form, so each call pays for that lookup. Callers that already hold the
	 * template id can use the other overload.
	 */
	public static String getRecursiveMonitorDCSettingsCache(Long resourceId, String resourceType, String settingsKey) {
		return getRecursiveMonitorDCSettingsCache(resourceId, resourceType, DBQueryUtil.getMonitorTypeTemplateId(
				resourceType), settingsKey);
	}

	/**
	 * Returns the resource's own value when SecurityUtil.isValid accepts it, and otherwise the
	 * value stored under the template id for the same type and key. For example, with resource
	 * 10001, type "Linux" and template 5, it reads "10001_Linux"; if that value is rejected, it
	 * recurses and reads "5_Linux".
	 */
	public static String getRecursiveMonitorDCSettingsCache(Long resourceId, String resourceType, Long monitorTypeTemplateId, String settingsKey) {
		try {
			String settingsValue = getMonitorDCSettingsCache(resourceId,resourceType, settingsKey);
			if (SecurityUtil.isValid(settingsValue)) {
				return settingsValue;
			} else {
				// The recursive call passes the same template id object as both resourceId and
				// monitorTypeTemplateId. That makes this reference comparison true there, so
				// recursion stops after one fallback level and returns null when the template
				// value is also rejected.
				if (resourceId == monitorTypeTemplateId) {
					return null;
				}
				return getRecursiveMonitorDCSettingsCache(monitorTypeTemplateId, resourceType,monitorTypeTemplateId, settingsKey);
			}
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: getRecursiveMonitorDCSettingsCache() :: Error while get monitor dc setting key value in AM_MONITOR_DC_SETTINGS table cache. Resource Id: "
							+ resourceId + " :: resourceType: " + resourceType + " :: Settings key: " + settingsKey
							+ " :: Error message :: " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Drops every cached setting for the resource and type in one step. A later get returns null
	 * for any key until new values are inserted.
	 */
	public static void deleteMonitorDCSettingsCache(Long resourceId, String resourceType) {
		try {
			String primaryKey = constructCachePrimaryKey(resourceId, resourceType);
			monitorDcSettings.remove(primaryKey);
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: deleteMonitorDCSettingsCache() :: Error while deleting the monitor dc settings details in cache manager. Resource Id: "
							+ resourceId + " :: resourceType: " + resourceType + " :: Error message :: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Removes a single key and leaves the resource's inner map in the cache, even when that map is
	 * now empty. A resource with no entry is left untouched.
	 */
	public static void deleteMonitorDCSettingsCache(Long resourceId, String resourceType, String settingsKey) {
		try {
			String primaryKey = constructCachePrimaryKey(resourceId, resourceType);
			if (monitorDcSettings.containsKey(primaryKey)) {
				HashMap<String, String> dcSettngs = monitorDcSettings.get(primaryKey);
				dcSettngs.remove(settingsKey);
			}
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: deleteMonitorDCSettingsCache() :: Error while deleting the monitor dc settings details in cache manager. Resource Id: "
							+ resourceId + " :: resourceType: " + resourceType + " :: Error message :: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Joins the id and type with an underscore; for example, 42 and "Windows" give "42_Windows",
	 * and a null id puts the text "null" in its place. Every cache read, write and delete builds
	 * its key here, so changing this format changes all lookups at once.
	 */
	public static String constructCachePrimaryKey(Long resourceId, String resourceType) {
		return  resourceId + "_" + resourceType;
	}

	/**
	 * Copies the varargs into a new ArrayList, so each metric type gets its own list. A second
	 * call for the same monitor and metric type replaces the earlier list rather than appending to
	 * it.
	 */
	private static void updateMonitorDCSettingsCache(String monitorType, String metricType, String...availablesettings) {
		HashMap<String, List<String>> settingsMapping = monitorDcSettingsMapping.computeIfAbsent(monitorType, k -> new HashMap<>());
		ArrayList<String> settingsList = new ArrayList<>();
		settingsList.addAll(Arrays.asList(availablesettings));
		settingsMapping.put(metricType, settingsList);
	}
	/**
	 * Returns null for an unknown monitor type, or for a metric type not registered under it; for
	 * example, "AS400" with "Disk" gives null, since AS400 registers only "Permission". The list
	 * returned is the one held in the catalogue, so changes a caller makes to it are seen by every
	 * later caller.
	 */
	public static List<String> getMonitorDCSettingsMapping(String monitorType, String metricType){
		if(monitorDcSettingsMapping.containsKey(monitorType)){
			HashMap<String, List<String>> settingsMapping = monitorDcSettingsMapping.get(monitorType);
			if(settingsMapping.containsKey(metricType)){
				return settingsMapping.get(metricType);
			}
		}
		return null;
	}

	/**
	 * Reads a setting at the monitor-type level by using the template id as the resource id,
	 * through MonitorDCSettingsUtil rather than this class's own map. The template id lookup runs
	 * before the try block, so exceptions it throws reach the caller. Failures in the settings
	 * read are logged and turned into null.
	 */
	public static String getCLISettingsFromMonitorDCSettingsCache(String resourceType, String settingsKey) {
		Long resourceId = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
		try {
			return MonitorDCSettingsUtil.getMonitorDCSettings(resourceId, resourceType, settingsKey);
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsCacheHandler :: deleteMonitorDCSettings() :: Error while fetching the monitor dc settings details in cache manager. Resource Id: "
							+ resourceId + " :: resourceType: " + resourceType + " :: Settings key: " + settingsKey
							+ " :: Error message :: " + ex.getMessage());
			ex.printStackTrace();
		}

		return null;
	}
}
