/*
 * Holds the static lookup data for server hardware monitoring and the shared runtime state that
 * goes with it. Each vendor has paired tables of attribute names and dotted object identifiers,
 * kept in maps keyed by hardware kind, along with index-to-text tables for locations, states and
 * memory types. It also holds status keyword lists that classify status text as critical, warning
 * or clear. The second static block runs init and then loadHardwareMap, so all maps and lists are
 * filled before any static getter is reached; init can override the keyword defaults from global
 * configuration.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static, so all callers in the process share one copy of each map, list and
 * array; static field initializers and the two static blocks run in textual order when the class
 * first loads.
 */
public class HardwareConstants {
  /**
   * The path is relative to the process working directory and is joined with File.separator,
   * giving "./conf/application/HPHardwareDataCollector.xml" on Unix-style systems; the field is
   * not final and can be reassigned.
   */
  public static String hpDataCollectorFile = "."+File.separator+ "conf" +File.separator+ "application" +File.separator+ "HPHardwareDataCollector.xml" ;
  public static String dellDataCollectorFile =  "."+File.separator+ "conf" +File.separator+ "application" +File.separator+ "DELLHardwareDataCollector.xml" ;
  /**
   * The location and state tables are indexed by a numeric code, and the getters below read them
   * with no range check; this table has 25 entries, so codes 0 to 24 work, for example code 11
   * gives "Chassis".
   */
  private static final String[] TEMPERATURE_LOCATION = {"Unknown", "Other", "System board", "Host System board", "I/O board", "CPU board","Memory board", "Storage bays", "Removable Media Bays", "Power Supply Bays", "Ambient / External / Room", "Chassis", "Bridge Card", "Management board","Remote Management Card", "Generic Backplane", "Infrastructure Network", "Blade Slot in Chassis/Infrastructure", "Front Panel", "Back Panel","IO Bus", "Peripheral Bay", "Device Bay", "Switch", "Software-defined"};
  /**
   * The entries are shared with TEMPERATURE_LOCATION only through index 17, so the same code does
   * not mean the same place in each table: "Switch" is index 23 here in TEMPERATURE_LOCATION but
   * 28 in this table and 30 in FAN_LOCATION.
   */
  private static final String[] POWER_LOCATION   = {"Unknown", "Other", "System board", "Host System board", "I/O board", "CPU board","Memory board", "Storage bays", "Removable Media Bays", "Power Supply Bays", "Ambient / External / Room", "Chassis", "Bridge Card", "Management board","Remote Management Card", "Generic Backplane", "Infrastructure Network", "Blade Slot in Chassis/Infrastructure", "Compute Cabinet Bulk Power Supply","Compute Cabinet System Backplane Power Supply", "Compute Cabinet I/O chassis enclosure Power Supply", "Compute Cabinet AC Input Line","I/O Expansion Cabinet Bulk Power Supply", "I/O Expansion Cabinet System Backplane Power Supply", "I/O Expansion Cabinet I/O chassis enclosure Power Supply", "I/O Expansion Cabinet AC Input Line", "Peripheral Bay", "Device Bay", "Switch"};
  private static final String[] FAN_LOCATION     = {"Unknown", "Other", "System board", "Host System board", "I/O board", "CPU board", "Memory board", "Storage bays", "Removable Media Bays", "Power Supply Bays", "Ambient / External / Room", "Chassis", "Bridge Card", "Management board", "Remote Management Card", "Generic Backplane", "Infrastructure Network", "Blade Slot in Chassis/Infrastructure", "Cabinet blower", "Compute Cabinet I/O Fans", "I/O Expansion Cabinet Utility Chassis Fan", "I/O Expansion Cabinet I/O Fan", "Processor Fan", "Cell Fan", "Cooling Device", "Front Panel", "Back Panel", "IO Bus","Peripheral Bay", "Device Bay", "Switch", "Software-defined"};
  /**
   * This has 22 entries (0 to 21), and index 2 is "OK"; FAN_STATE and CPU_STATE hold the same 22
   * strings in the same order.
   */
  private static final String[] TEMPERATURE_STATE = {"Unknown", "Other", "OK", "Degraded", "Stressed", "Predictive Failure", "Error", "Non-Recoverable Error", "Starting", "Stopping", "Stopped", "In Service", "No Contact", "Lost Communication", "Aborted", "Dormant", "Supporting Entity in Error", "Completed", "Power Mode", "Relocating", "DMTF Reserved", "Vendor Reserved"};
  /**
   * Indexes 0 to 18 match TEMPERATURE_STATE, but index 19 is "DMTF Reserved" here and "Relocating"
   * there, and this table runs on to index 33; each code must go through its own table.
   */
  private static final String[] POWERSUPPLY_STATE= {"Unknown", "Other", "OK", "Degraded", "Stressed", "Predictive Failure", "Error", "Non-Recoverable Error", "Starting", "Stopping", "Stopped", "In Service", "No Contact", "Lost Communication", "Aborted", "Dormant", "Supporting Entity in Error", "Completed", "Power Mode", "DMTF Reserved", "Power supply error detected failure", "Power supply error detected over voltage", "Power supply error detected over current", "Power supply error detected over temperature", "Power supply error detected input loss", "Power supply error detected fan failure", "Power supply warning detected voltage in high", "Power supply warning detected voltage in low", "Power supply warning detected voltage out high", "Power supply warning detected voltage out low", "Power supply warning inlet temperature high", "Power supply warning internal temperature high", "Power supply warning vaux high", "Power supply warning vaux low"};
  /**
   * This is public and has no accessor in this class, so callers index it directly; its 32 entries
   * cover codes 0 to 31.
   */
  public static final String[] DELL_MEMORYTYPE   = {"Unknown", "Other", "DRAM", "Synchronous DRAM", "Cache DRAM", "EDO", "EDRAM", "VRAM", "SRAM", "RAM", "ROM", "Flash", "EEPROM", "FEPROM", "EPROM", "CDRAM", "3DRAM", "SDRAM", "SGRAM", "RDRAM", "DDR", "DDR-2", "BRAM", "FB-DIMM", "DDR3", "FBD2", "DDR4", "LPDDR", "LPDDR2", "LPDDR3", "LPDDR4", "DMTF"};
  private static final String[] FAN_STATE        = {"Unknown", "Other", "OK", "Degraded", "Stressed", "Predictive Failure", "Error", "Non-Recoverable Error", "Starting", "Stopping", "Stopped", "In Service", "No Contact", "Lost Communication", "Aborted", "Dormant", "Supporting Entity in Error", "Completed", "Power Mode", "Relocating", "DMTF Reserved", "Vendor Reserved"};
  /**
   * This has 29 entries (0 to 28); the extra disk-specific states begin at index 20.
   */
  private static final String[] DISK_STATE       = {"Unknown", "Other", "OK", "Degraded", "Stressed", "Predictive Failure", "Error", "Non-Recoverable Error", "Starting", "Stopping", "Stopped", "In Service", "No Contact", "Lost Communication", "Aborted", "Dormant", "Supporting Entity in Error", "Completed", "Power Mode", "DMTF Reserved", "Queued for Secure Erase", "Erase in Progress", "Erase Completed", "Physical Path In Error","Transient Data Drive", "Rebuild", "SSDWearOut", "Not Authenticated", "Vendor Reserved"};
  private static final String[] CPU_STATE        = {"Unknown", "Other", "OK", "Degraded", "Stressed", "Predictive Failure", "Error", "Non-Recoverable Error", "Starting", "Stopping", "Stopped", "In Service", "No Contact", "Lost Communication", "Aborted", "Dormant", "Supporting Entity in Error", "Completed", "Power Mode", "Relocating", "DMTF Reserved", "Vendor Reserved"};
  /**
   * This has 33 entries (0 to 32); the fan, power supply and temperature sub-states take indexes
   * 20 to 31.
   */
  private static final String[] ARRAY_STATE      = {"Unknown", "Other", "OK", "Degraded", "Stressed", "Predictive Failure", "Error", "Non-Recoverable Error", "Starting", "Stopping", "Stopped", "In Service", "No Contact", "Lost Communication", "Aborted", "Dormant", "Supporting Entity in Error", "Completed", "Power Mode", "DMTF Reserved", "Fan not detected", "Fan OK", "Fan Degraded", "Fan Failed", "Power Supply not detected", "Non Redundant Power Supply", "Redundant Power Supply", "Redundant Power Supply Degraded", "Temperature Sensor Not Detected", "Temperature OK", "Temperature Warning", "Temperature Critical", "Vendor Reserved"};
  /**
   * Maps numeric codes, held as strings, to hardware resource sub-names. Lookups must use the
   * string form, because an Integer key never matches a String key in a HashMap.
   */
  public static HashMap<String, String> hardwareUIConfigNames=new HashMap<String, String>(); // NO I18N
   static{
    // Each value starts with one of the names in HARDWARE_RESOURCETYPES followed by a field
    // suffix, for example "Hw_Cpu" plus "_Brand".
    hardwareUIConfigNames.put("40532", "Hw_Cpu_Brand");  // NO I18N
    hardwareUIConfigNames.put("40533", "Hw_Cpu_Speed");  // NO I18N
    hardwareUIConfigNames.put("40534", "Hw_Cpu_Cores");  // NO I18N
    hardwareUIConfigNames.put("40562", "Hw_Chassis_Model");  // NO I18N
    hardwareUIConfigNames.put("40543", "Hw_Disk_Device");  // NO I18N
    hardwareUIConfigNames.put("40542", "Hw_Disk_DeviceSize");  // NO I18N
    hardwareUIConfigNames.put("40553", "Hw_Array_BusType");  // NO I18N
    hardwareUIConfigNames.put("40508", "Hw_Memorydevice_MemoryType");  // NO I18N
    hardwareUIConfigNames.put("40507", "Hw_Memorydevice_MemorySize");  // NO I18N
  }
  // Quoted, comma-separated hardware resource types without the HostFor_ prefix
  public static final String HARDWARE_RESOURCETYPES="'Hw_Fan','Hw_PowerSupply','Hw_Temperature','Hw_Cpu','Hw_Array','Hw_Chassis','Hw_Disk','Hw_Memorydevice','Hw_Voltage','Hw_Battery'";  // NO I18N
  /**
   * The ten hardware kinds used as keys in the vendor maps below. The HP maps have no "Voltage"
   * entry, so a loop over this list gets null for that kind from getHpHardwareMap and
   * getHpAttributeMap.
   */
  private static final String[] HARDWARE_ATTRIBUTES = {"Temperature", "Fan", "Memorydevice", "PowerSupply", "Voltage", "Disk", "Array", "Cpu", "Chassis", "Battery" } ;
  /**
   * Returns the shared array itself and not a copy, so a caller that writes into it changes what
   * every later caller sees; getHARDWARE_ATTRIBUTES returns the same array.
   */
  public static String[] getHardwareAttributes()
  {
    return HARDWARE_ATTRIBUTES;
  }
  public static String hardWareScript = "wmiDataCollector.vbs";
  /**
   * Only the outer level is a ConcurrentHashMap; the three inner HashMap levels get no
   * synchronization from it. init replaces the whole structure with a new empty map.
   */
  private static ConcurrentHashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> globalHardwareMap = null ;
  /**
   * Filled through setNodeVsManufacturer, and replaced with a new empty map on each init call.
   */
  private static HashMap<String, String> nodeVsManufacturer;

  public static ConcurrentHashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> getGlobalHardwareMap() {
    return globalHardwareMap;
  }

  /**
   * Swaps the shared reference for the one given; passing null makes getGlobalHardwareMap return
   * null until the next set or init call.
   */
  public static void setGlobalHardwareMap(ConcurrentHashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> globalHardwareMap) {
    HardwareConstants.globalHardwareMap = globalHardwareMap;
  }

  /**
   * Each *_ATTR array has the same length as the identifier array stored under the same key, and
   * loadHardwareMap stores them under matching kind names, so position i in one lines up with
   * position i in the other. When editing, change both arrays together so their lengths stay
   * equal.
   */
  private static final String[] HP_TEMPERATURE_ATTR = {"Index", "Name", "Value", "Status"} ;
  private static final String[] HP_TEMPERATURE = {".1.3.6.1.4.1.232.6.2.6.8.1.2", ".1.3.6.1.4.1.232.6.2.6.8.1.3", ".1.3.6.1.4.1.232.6.2.6.8.1.4", ".1.3.6.1.4.1.232.6.2.6.8.1.6"};
  private static final String[] HP_FAN_ATTR = {"Index", "Name", "Value", "Status"} ;
  private static final String[] HP_FAN = {".1.3.6.1.4.1.232.6.2.6.7.1.2" ,".1.3.6.1.4.1.232.6.2.6.7.1.3", ".1.3.6.1.4.1.232.6.2.6.7.1.12", ".1.3.6.1.4.1.232.6.2.6.7.1.9"};
  private static final String[] HP_POWERSUPPLY_ATTR = {"Name", "Index", "SecondIndex", "Value", "Status"} ;
  private static final String[] HP_POWERSUPPLY = {".1.3.6.1.4.1.232.6.2.9.3.1.10", ".1.3.6.1.4.1.232.6.2.9.3.1.11", ".1.3.6.1.4.1.232.6.2.9.3.1.16", ".1.3.6.1.4.1.232.6.2.9.3.1.7", ".1.3.6.1.4.1.232.6.2.9.3.1.4"};
  private static final String[] HP_DISK_ATTR = {"Name", "Index", "SecondIndex", "Size", "Status"} ;
  private static final String[] HP_DISK = {".1.3.6.1.4.1.232.3.2.5.1.1.3", ".1.3.6.1.4.1.232.3.2.5.1.1.5", ".1.3.6.1.4.1.232.3.2.5.1.1.2", ".1.3.6.1.4.1.232.3.2.5.1.1.45", ".1.3.6.1.4.1.232.3.2.5.1.1.37"};
  private static final String[] HP_ARRAY_ATTR = {"Name", "Index", "Size", "Status"} ;
  private static final String[] HP_ARRAY = {".1.3.6.1.4.1.232.3.2.3.1.1.14", ".1.3.6.1.4.1.232.3.2.3.1.1.2", ".1.3.6.1.4.1.232.3.2.3.1.1.9", ".1.3.6.1.4.1.232.3.2.3.1.1.11"};
  private static final String[] HP_CPU_ATTR = {"Name", "Index", "ProcessorBrandName", "ProcessorSpeed", "ProcessorCoreCount", "Status"} ;
  private static final String[] HP_CPU = {".1.3.6.1.4.1.232.1.2.2.1.1.3", ".1.3.6.1.4.1.232.1.2.2.1.1.1", ".1.3.6.1.4.1.232.1.2.2.1.1.8", ".1.3.6.1.4.1.232.1.2.2.1.1.4", ".1.3.6.1.4.1.232.1.2.2.1.1.15", ".1.3.6.1.4.1.232.1.2.2.1.1.6"};
  private static final String[] HP_CHASSIS_ATTR = {"Name", "Index", "ChassisModelName", "Status"} ;
  private static final String[] HP_CHASSIS = {".1.3.6.1.4.1.232.2.2.4.2", ".1.3.6.1.4.1.232.2.2.2.1", ".1.3.6.1.4.1.232.2.2.4.2", ".1.3.6.1.4.1.232.8.2.2.1.1.11"};
  private static final String[] HP_BATTERY_ATTR = {"Name", "Index", "SecondIndex", "Status"} ;
  private static final String[] HP_BATTERY = {".1.3.6.1.4.1.232.2.2.10.2.1.2", ".1.3.6.1.4.1.232.2.2.10.2.1.1", ".1.3.6.1.4.1.232.2.2.10.2.1.3", ".1.3.6.1.4.1.232.2.2.10.2.1.9"};
  private static final String[] HP_MEMORYDEVICE_ATTR = {"Name", "Index", "SecondIndex", "Size", "Status"} ;
  private static final String[] HP_MEMORYDEVICE = {".1.3.6.1.4.1.232.6.2.14.13.1.5", ".1.3.6.1.4.1.232.6.2.14.13.1.3", ".1.3.6.1.4.1.232.6.2.14.13.1.2", ".1.3.6.1.4.1.232.6.2.14.13.1.6", ".1.3.6.1.4.1.232.6.2.14.13.1.20"};

  /**
   * The DELL tables follow the same pairing rule as the HP ones, with lengths from 4 (Chassis,
   * Battery) up to 7 (Voltage, Cpu).
   */
  private static final String[] DELL_TEMPERATURE_ATTR = {"Name", "Index", "SecondIndex", "Value", "Status"} ;
  private static final String[] DELL_TEMPERATURE = {".1.3.6.1.4.1.674.10892.1.700.20.1.8", ".1.3.6.1.4.1.674.10892.1.700.20.1.2", ".1.3.6.1.4.1.674.10892.1.700.20.1.1", ".1.3.6.1.4.1.674.10892.1.700.20.1.6", ".1.3.6.1.4.1.674.10892.1.700.20.1.5"};
  private static final String[] DELL_FAN_ATTR = {"Name", "Index", "SecondIndex", "Value", "Status"} ;
  private static final String[] DELL_FAN = {".1.3.6.1.4.1.674.10892.1.700.12.1.8", ".1.3.6.1.4.1.674.10892.1.700.12.1.2", ".1.3.6.1.4.1.674.10892.1.700.12.1.1", ".1.3.6.1.4.1.674.10892.1.700.12.1.6", ".1.3.6.1.4.1.674.10892.1.700.12.1.5"};
  private static final String[] DELL_MEMORYDEVICE_ATTR = {"Name", "Index", "SecondIndex", "MemoryDeviceType", "Size", "Status"} ;
  private static final String[] DELL_MEMORYDEVICE = {".1.3.6.1.4.1.674.10892.1.1100.50.1.8", ".1.3.6.1.4.1.674.10892.1.1100.50.1.2", ".1.3.6.1.4.1.674.10892.1.1100.50.1.1", ".1.3.6.1.4.1.674.10892.1.1100.50.1.7", ".1.3.6.1.4.1.674.10892.1.1100.50.1.14", ".1.3.6.1.4.1.674.10892.1.1100.50.1.5"};
  private static final String[] DELL_POWERSUPPLY_ATTR = {"Name", "Index", "SecondIndex", "AmperageProbeType", "Value", "Status"} ;
  private static final String[] DELL_POWERSUPPLY = {".1.3.6.1.4.1.674.10892.1.600.30.1.8", ".1.3.6.1.4.1.674.10892.1.600.30.1.2", ".1.3.6.1.4.1.674.10892.1.600.30.1.1", ".1.3.6.1.4.1.674.10892.1.600.30.1.7", ".1.3.6.1.4.1.674.10892.1.600.30.1.6", ".1.3.6.1.4.1.674.10892.1.600.30.1.5"};
  private static final String[] DELL_VOLTAGE_ATTR = {"Name", "Index", "SecondIndex", "VoltageProbeType", "Value", "DiscreteValue", "Status"} ;
  private static final String[] DELL_VOLTAGE = {".1.3.6.1.4.1.674.10892.1.600.20.1.8", ".1.3.6.1.4.1.674.10892.1.600.20.1.2", ".1.3.6.1.4.1.674.10892.1.600.20.1.1", ".1.3.6.1.4.1.674.10892.1.600.20.1.7", ".1.3.6.1.4.1.674.10892.1.600.20.1.6", ".1.3.6.1.4.1.674.10892.1.600.20.1.16", ".1.3.6.1.4.1.674.10892.1.600.20.1.5"};
  private static final String[] DELL_DISK_ATTR = {"Name", "Index", "DeviceName", "Size", "Status"} ;
  private static final String[] DELL_DISK = {".1.3.6.1.4.1.674.10893.1.20.140.1.1.2", ".1.3.6.1.4.1.674.10893.1.20.140.1.1.1", ".1.3.6.1.4.1.674.10893.1.20.140.1.1.3", ".1.3.6.1.4.1.674.10893.1.20.140.1.1.6", ".1.3.6.1.4.1.674.10893.1.20.140.1.1.19"};
  private static final String[] DELL_ARRAY_ATTR = {"Name", "Index", "BusProtocol", "Size", "Status"} ;
  private static final String[] DELL_ARRAY = {".1.3.6.1.4.1.674.10893.1.20.130.4.1.2", ".1.3.6.1.4.1.674.10893.1.20.130.4.1.1", ".1.3.6.1.4.1.674.10893.1.20.130.4.1.21", ".1.3.6.1.4.1.674.10893.1.20.130.4.1.17", ".1.3.6.1.4.1.674.10893.1.20.130.4.1.23"};
  private static final String[] DELL_CPU_ATTR = {"Name", "Index", "SecondIndex", "ProcessorBrandName", "ProcessorSpeed", "ProcessorCoreCount", "Status"} ;
  private static final String[] DELL_CPU = {".1.3.6.1.4.1.674.10892.1.1100.32.1.7", ".1.3.6.1.4.1.674.10892.1.1100.30.1.2", ".1.3.6.1.4.1.674.10892.1.1100.30.1.1", ".1.3.6.1.4.1.674.10892.1.1100.30.1.23", ".1.3.6.1.4.1.674.10892.1.1100.30.1.12", ".1.3.6.1.4.1.674.10892.1.1100.30.1.17", ".1.3.6.1.4.1.674.10892.1.1100.30.1.5"};
  private static final String[] DELL_CHASSIS_ATTR = {"Name", "Index", "ChassisModelName", "Status"} ;
  private static final String[] DELL_CHASSIS = {".1.3.6.1.4.1.674.10892.1.300.10.1.7", ".1.3.6.1.4.1.674.10892.1.300.10.1.1", ".1.3.6.1.4.1.674.10892.1.300.10.1.9", ".1.3.6.1.4.1.674.10892.1.300.10.1.4"};
  private static final String[] DELL_BATTERY_ATTR = {"Name", "Index", "SecondIndex", "Status"} ;
  private static final String[] DELL_BATTERY = {".1.3.6.1.4.1.674.10892.1.600.50.1.7", ".1.3.6.1.4.1.674.10892.1.600.50.1.2", ".1.3.6.1.4.1.674.10892.1.600.50.1.1", ".1.3.6.1.4.1.674.10892.1.600.50.1.5"};
  /**
   * These ints are indexes into MANUFACTURER, so getManufacturer(DELL) reads MANUFACTURER[1] and
   * returns "DELL", and getManufacturer(HP) returns "HP".
   */
  public static final int DELL = 1;  // NO I18N
  public static final int HP = 2;  // NO I18N
  public static final int UNKNOWN = 0;  // NO I18N
  /**
   * The order must stay UNKNOWN, DELL, HP to keep matching the int constants above.
   */
  private static final String[] MANUFACTURER = {"UNKNOWN","DELL","HP"}; // NO I18N
  /**
   * The two single identifiers are exposed only through getDellHostMib and getHpHostMib.
   */
  private static final String DELL_HOST_MIB = ".1.3.6.1.4.1.674.10892.1.100.1.0";
  private static final String HP_HOST_MIB = ".1.3.6.1.4.1.232.11.2.2.1.0";
  /**
   * These maps are public and mutable; loadHardwareMap fills them once from the class static
   * block.
   */
  public static HashMap<String, String[]> dellHardwareMap = new HashMap<String, String[]>();
  public static HashMap<String, String[]> dellAttributeMap = new HashMap<String, String[]>();
  public static HashMap<String, String[]> hpHardwareMap = new HashMap<String, String[]>();
  public static HashMap<String, String[]> hpAttributeMap = new HashMap<String, String[]>();
  /**
   * Keys are matched exactly and case-sensitively, so "MSA1000" finds nothing while "msa1000"
   * finds an entry; "other" maps to "Unknown".
   */
  public static HashMap<String, String> hpChassiModelMap = new HashMap<String, String>();
  /**
   * The lists hold lowercased copies of the keyword arrays below; they are filled by init and
   * rebuilt by the setHw*StatusMessages methods.
   */
  private static ArrayList<String> criticalStatusList = new ArrayList<String>();
  private static ArrayList<String> warningStatusList = new ArrayList<String>();
  private static ArrayList<String> clearStatusList = new ArrayList<String>();
  /**
   * These are the defaults. init replaces any of them for which a non-blank configuration value
   * exists, and the setters can replace them later.
   */
  private static String[] criticalStatusStrings = new String[]{"failed", "error", "failure", "nonRecoverable", "criticalUpper", "criticalLower","nonRecoverableLower","critical"} ;  // NO I18N
  private static String[] warningStatusStrings = new String[]{"degraded", "warning","nonCritical","nonCriticalUpper","nonRecoverableUpper","nonCriticalLower"} ;  // NO I18N
  private static String[] clearStatusStrings = new String[]{"ok"} ;  // NO I18N

  static {
    init();
    loadHardwareMap();
  }
  public static void init()
  {
    // Each call starts with a new empty map, so anything stored in the previous map is no longer
    // reachable through getGlobalHardwareMap.
    globalHardwareMap = new ConcurrentHashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>>();
    try{
      // Reads a comma-separated override, for example "Failed, Critical ,fault", which the
      // tokenizer and trim turn into {"Failed","Critical","fault"}; the loops after the try block
      // lowercase them.
      String hwCriticalStatusMessages = DBUtil.getGlobalConfigValue("am.server.hardware.critical.status.messages"); //No I18N
      if ( hwCriticalStatusMessages != null && hwCriticalStatusMessages.trim().length() > 0  ){
        int i = 0;
        StringTokenizer tokens = new StringTokenizer(hwCriticalStatusMessages, ",");  // NO I18N
        // countTokens is taken before any token is consumed, so the array is sized exactly.
        // StringTokenizer skips empty tokens, so "a,,b" gives two entries and not three.
        String[] messages = new String[tokens.countTokens()];
        while(tokens.hasMoreTokens())
        {
          messages[i++] = tokens.nextToken().trim();
        }
        // A value made only of commas, such as ",,", passes the blank check but yields zero
        // tokens, so the default keywords are replaced by an empty array and the critical list
        // ends up empty.
        criticalStatusStrings = messages;
      }
      String hwWarningStatusMessages = DBUtil.getGlobalConfigValue("am.server.hardware.warning.status.messages"); //No I18N
      if ( hwWarningStatusMessages != null && hwWarningStatusMessages.trim().length() > 0  ){
        int i = 0;
        StringTokenizer tokens = new StringTokenizer(hwWarningStatusMessages, ",");  // NO I18N
        String[] messages = new String[tokens.countTokens()];
        while(tokens.hasMoreTokens())
        {
          messages[i++] = tokens.nextToken().trim();
        }
        warningStatusStrings = messages;
      }
      String hwClearStatusMessages = DBUtil.getGlobalConfigValue("am.server.hardware.clear.status.messages"); //No I18N
      if ( hwClearStatusMessages != null && hwClearStatusMessages.trim().length() > 0  ){
        int i = 0;
        StringTokenizer tokens = new StringTokenizer(hwClearStatusMessages, ",");  // NO I18N
        String[] messages = new String[tokens.countTokens()];
        while(tokens.hasMoreTokens())
        {
          messages[i++] = tokens.nextToken().trim();
        }
        clearStatusStrings = messages;
      }
    }catch(Exception ex)
    {
      // If a lookup fails, the keyword arrays replaced before the failure keep their new values
      // and the rest keep their current ones. Processing continues, so the lists below are still
      // built.
      ex.printStackTrace();
    }
    // Entries are appended to the existing lists rather than to new ones, so a second call to init
    // adds every keyword again; the reset methods below rebuild the lists instead.
    for(String critical : criticalStatusStrings)
    {
      getCriticalStatusList().add(critical.toLowerCase());
    }
    for(String warning : warningStatusStrings)
    {
      getWarningStatusList().add(warning.toLowerCase());
    }
    for(String clear : clearStatusStrings)
    {
      getClearStatusList().add(clear.toLowerCase());
    }
    // Gives each init a fresh node map, so earlier setNodeVsManufacturer entries are dropped.
    initNodeVsManufacturer(new HashMap<String, String>());
  }

  /**
   * Registers each vendor identifier array and its attribute-name array under the same kind name
   * from HARDWARE_ATTRIBUTES. HP gets nine kinds, all except Voltage, and DELL gets all ten.
   */
  private static void loadHardwareMap(){
  hpHardwareMap.put("Temperature", HP_TEMPERATURE);
  hpHardwareMap.put("Fan", HP_FAN);
  hpHardwareMap.put("Memorydevice", HP_MEMORYDEVICE);
  hpHardwareMap.put("PowerSupply", HP_POWERSUPPLY);
  hpHardwareMap.put("Disk", HP_DISK);
  hpHardwareMap.put("Array", HP_ARRAY);
  hpHardwareMap.put("Cpu", HP_CPU);
  hpHardwareMap.put("Chassis", HP_CHASSIS);
  hpHardwareMap.put("Battery", HP_BATTERY);

  hpAttributeMap.put("Temperature", HP_TEMPERATURE_ATTR);
  hpAttributeMap.put("Fan", HP_FAN_ATTR);
  hpAttributeMap.put("Memorydevice", HP_MEMORYDEVICE_ATTR);
  hpAttributeMap.put("PowerSupply", HP_POWERSUPPLY_ATTR);
  hpAttributeMap.put("Disk", HP_DISK_ATTR);
  hpAttributeMap.put("Array", HP_ARRAY_ATTR);
  hpAttributeMap.put("Cpu", HP_CPU_ATTR);
  hpAttributeMap.put("Chassis", HP_CHASSIS_ATTR);
  hpAttributeMap.put("Battery", HP_BATTERY_ATTR);
  // Keys are the short tokens looked up case-sensitively in hpChassiModelMap; the values are the
  // display texts returned for them.
  hpChassiModelMap.put("other","Unknown");
  hpChassiModelMap.put("ra4x00","Compaq StorageWorks RAID Array 4000/4100");
  hpChassiModelMap.put("msa1000","Compaq StorageWorks Modular Smart Array 1000");
  hpChassiModelMap.put("smartArrayClusterStorage","HP StorageWorks Modular Smart Array 500");
  hpChassiModelMap.put("enterpriseModularArray","Compaq StorageWorks Enterprise/Modular RAID Array");
  hpChassiModelMap.put("enterpriseVirtualArray","Compaq StorageWorks Enterprise Virtual Array");
  hpChassiModelMap.put("msa500G2","HP StorageWorks Modular Smart Array 500 G2");
  hpChassiModelMap.put("msa20","HP StorageWorks Modular Smart Array 20");
  hpChassiModelMap.put("msa1500cs","HP StorageWorks Modular Smart Array 1500 CS");
  
  dellHardwareMap.put("Temperature", DELL_TEMPERATURE);
  dellHardwareMap.put("Fan", DELL_FAN);
  dellHardwareMap.put("Memorydevice", DELL_MEMORYDEVICE);
  dellHardwareMap.put("PowerSupply", DELL_POWERSUPPLY);
  dellHardwareMap.put("Voltage", DELL_VOLTAGE);
  dellHardwareMap.put("Disk", DELL_DISK);
  dellHardwareMap.put("Array", DELL_ARRAY);
  dellHardwareMap.put("Cpu", DELL_CPU);
  dellHardwareMap.put("Chassis", DELL_CHASSIS);
  dellHardwareMap.put("Battery", DELL_BATTERY);
  
  dellAttributeMap.put("Temperature", DELL_TEMPERATURE_ATTR);
  dellAttributeMap.put("Fan", DELL_FAN_ATTR);
  dellAttributeMap.put("Memorydevice", DELL_MEMORYDEVICE_ATTR);
  dellAttributeMap.put("PowerSupply", DELL_POWERSUPPLY_ATTR);
  dellAttributeMap.put("Voltage", DELL_VOLTAGE_ATTR);
  dellAttributeMap.put("Disk", DELL_DISK_ATTR);
  dellAttributeMap.put("Array", DELL_ARRAY_ATTR);
  dellAttributeMap.put("Cpu", DELL_CPU_ATTR);
  dellAttributeMap.put("Chassis", DELL_CHASSIS_ATTR);
  dellAttributeMap.put("Battery", DELL_BATTERY_ATTR);
}

  /**
   * Returns the shared array stored for that kind, or null for an unknown kind or for "Voltage",
   * which has no HP entry; the three similar getters below behave the same way on their maps.
   */
  public static String[] getHpHardwareMap(String key)
  {
    return hpHardwareMap.get(key);
  }
  public static String[] getHpAttributeMap(String key)
  {
    return hpAttributeMap.get(key);
  }
  public static String[] getDellHardwareMap(String key)
  {
    return dellHardwareMap.get(key);
  }
	
  public static String[] getDellAttributeMap(String key)
  {
    return dellAttributeMap.get(key);
  }

  /**
   * Returns the fixed DELL identifier; getHpHostMib does the same for HP.
   */
  public static String getDellHostMib()
  {
    return DELL_HOST_MIB;
  }

  public static String getHpHostMib()
  {
    return HP_HOST_MIB;
  }

  /**
   * Returns the live list, not a copy. After setHwCriticalStatusMessages the field points to a new
   * list, so a reference taken earlier keeps the old keywords; the warning and clear getters work
   * the same way.
   */
  public static ArrayList<String> getCriticalStatusList()
  {
    return criticalStatusList;
  }

  public static ArrayList<String> getWarningStatusList()
  {
    return warningStatusList;
  }

  public static ArrayList<String> getClearStatusList()
  {
    return clearStatusList;
  }

  /**
   * Returns the shared DELL_ARRAY table itself, the same array stored under "Array" in
   * dellHardwareMap.
   */
  public static String[] getDellArray() {
    return DELL_ARRAY;
  }


  public static String[] getHpTemperature() {
    return HP_TEMPERATURE;
  }

  /**
   * Indexes directly, so a negative code or one of 25 or more throws
   * ArrayIndexOutOfBoundsException; the power and fan versions have their own upper limits of 29
   * and 32 entries.
   */
  public static String getTEMPERATURE_LOCATION(int pointer) {
    return TEMPERATURE_LOCATION[pointer];
  }

  public static String getPOWER_LOCATION(int pointer) {
    return POWER_LOCATION[pointer];
  }

  public static String getFAN_LOCATION(int pointer) {
    return FAN_LOCATION[pointer];
  }

  /**
   * Returns null for a key that was never set, because HashMap.get returns null for a missing key.
   */
  public static String getNodeVsManufacturer(String key) {
    return nodeVsManufacturer.get(key);
  }

  public static void setNodeVsManufacturer(String key, String value) {
    HardwareConstants.nodeVsManufacturer.put(key, value);
  }

  /**
   * Adopts the given map itself as the shared store. Passing null makes the get and set methods
   * above throw NullPointerException until a map is supplied again.
   */
  public static void initNodeVsManufacturer(HashMap<String,String> nodeVsManufacturer)
  {
    HardwareConstants.nodeVsManufacturer = nodeVsManufacturer;
  }

  /**
   * Returns the same shared array as getHardwareAttributes.
   */
  public static String[] getHARDWARE_ATTRIBUTES()
  {
    return HARDWARE_ATTRIBUTES;
  }

  /**
   * Only 0, 1 and 2 are valid; any other value throws ArrayIndexOutOfBoundsException.
   */
  public static String getManufacturer(int pointer) {
    return MANUFACTURER[pointer];
  }

  /**
   * Indexes into the matching state table with no range check; each table has its own length, from
   * 22 for temperature, fan and CPU up to 34 for power supply.
   */
  public static String getTEMPERATURE_STATE(int pointer) {
    return TEMPERATURE_STATE[pointer];
  }

  public static String getPOWERSUPPLY_STATE(int pointer) {
    return POWERSUPPLY_STATE[pointer];
  }

  public static String getFAN_STATE(int pointer) {
    return FAN_STATE[pointer];
  }

  public static String getDISK_STATE(int pointer) {
    return DISK_STATE[pointer];
  }

  public static String getCPU_STATE(int pointer) {
    return CPU_STATE[pointer];
  }

  public static String getARRAY_STATE(int pointer) {
    return ARRAY_STATE[pointer];
  }

  /**
   * Stores the array and rebuilds the list at once, so {"FAILED","Down"} becomes
   * ["failed","down"]. A null array, or a null element, throws NullPointerException during the
   * rebuild. Configuration is not written, so the next init call reads the stored values again.
   */
  public static void setHwCriticalStatusMessages(String[] message)
  {
    criticalStatusStrings = message;
    resetCriticalStatusList();
  }

  public static void setHwWarningStatusMessages(String[] message)
  {
    warningStatusStrings = message;
    resetWarningStatusList();
  }

  public static void setHwClearStatusMessages(String[] message)
  {
    clearStatusStrings = message;
    resetClearStatusList();
  }

  /**
   * Builds a new list object rather than clearing the old one, so earlier holders of the old list
   * keep its contents. The warning and clear versions below follow the same steps.
   */
  private static void resetCriticalStatusList()
  {
    criticalStatusList = new ArrayList<String>();
    for(String critical : criticalStatusStrings)
    {
      getCriticalStatusList().add(critical.toLowerCase());
    }
  }

  private static void resetWarningStatusList()
  {
    warningStatusList = new ArrayList<String>();
    for(String warning : warningStatusStrings)
    {
      getWarningStatusList().add(warning.toLowerCase());
    }
  }

  private static void resetClearStatusList()
  {
    clearStatusList = new ArrayList<String>();
    for(String clear : clearStatusStrings)
    {
      getClearStatusList().add(clear.toLowerCase());
    }
  }
}
