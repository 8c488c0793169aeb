/*
 * Stores one host's collected hardware readings and raises status alarms for them. update parses
 * the collection time and reads the enabled hardware types from the properties. It then hands the
 * JSON to updateHardwareMOIntoDB. For each array entry of each type, that method builds a device
 * name, resolves a managed object id through HostUtil, calls the matching static insertHw…Data
 * method by reflection to write reading or configuration rows, and gathers status and severity per
 * object id. After each type, the existing-object list goes to HostUtil.deleteMODetails; the
 * gathered severities then go to applyThreshold, which maps each type to a status attribute id
 * from the static table.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.datacollection.HardwareConstants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.joor.Reflect;
import org.json.JSONArray;
import org.json.JSONObject;

public class HostHardwareInfoUpdate {
    /**
     * Keys are the "Hw_"-prefixed type names that updateHardwareMOIntoDB puts at index 0 of each
     * severity list, and applyThreshold looks up the status attribute id here, so a type added to
     * the enabled attributes needs an entry here as well.
     */
    private static Map<String, Integer> hwTyepStatusAttrbId = new HashMap<String, Integer>();
    
    static {	
	hwTyepStatusAttrbId.put("Hw_Fan", 40501);
	hwTyepStatusAttrbId.put("Hw_PowerSupply", 40511);
	hwTyepStatusAttrbId.put("Hw_Temperature", 40521);
	hwTyepStatusAttrbId.put("Hw_Cpu", 40531);
	hwTyepStatusAttrbId.put("Hw_Disk", 40541);
	hwTyepStatusAttrbId.put("Hw_Array", 40551);
	hwTyepStatusAttrbId.put("Hw_Chassis", 40561);
	hwTyepStatusAttrbId.put("Hw_Memorydevice", 40506);
	hwTyepStatusAttrbId.put("Hw_Voltage", 40516);
	hwTyepStatusAttrbId.put("Hw_Battery", 40526);
    }
    
   /**
    * Expects hostProps to carry resourceName, resourceType, resourceId, dcTime, MODE and
    * enabledAttributes; manufacturer is a numeric code compared to 1 and 2 throughout and passed
    * unchanged to every insert method.
    */
   public void update(Properties hostProps, JSONObject hardwareInfos, int manufacturer ) {
	
		String resourceName = hostProps.getProperty("resourceName");
		String resourceType = hostProps.getProperty("resourceType");
		String resourceId = hostProps.getProperty("resourceId");
		String dcTime = hostProps.getProperty("dcTime");
		String mode = hostProps.getProperty("MODE");
		
		long colltime = 0;
		// The collection time stamps every inserted row and threshold call, so a dcTime that is
		// not a number ends the update before anything is written.
		try {
		    colltime = Long.parseLong(dcTime);
		} catch (Exception ex) {
		    ex.printStackTrace();
		    return;
		}
		AMLog.serverOut("HostHardwareInfoUpdate : update : " +
			"Hardware Information: " +
			"Resource Id: " + resourceId + 
			"    outputs: " + hardwareInfos);
		
		// Checked after the log line, so a null payload is still logged, as "null", before
		// returning.
		if (hardwareInfos == null) {
		    return;
		}
		
		// Type names come without the "Hw_" prefix, for example "Fan|Disk|PowerSupply" gives Fan,
		// Disk and PowerSupply; the prefix is added later when looking up the JSON keys.
		String[] hardwareTypes = hostProps.getProperty("enabledAttributes").split("\\|");
		
		if (hardwareTypes == null || hardwareTypes.length == 0) {
		    return;
		}
		
			HashMap<Integer, ArrayList<String>> hardwareSeverityDetails = updateHardwareMOIntoDB(
				resourceId, resourceName, resourceType, hardwareTypes, hardwareInfos, manufacturer, mode, colltime);
			
			AMLog.serverOut("HostHardwareInfoUpdate : update : " +
				"Hardware Information: " +
				"Resource Id: " + resourceId + 
				"    hardwareSeverityDetails: " + hardwareSeverityDetails);
			// Thresholds are applied only after all types are stored, so alarms use the object ids
			// resolved during the update; an empty map means every entry was skipped or had an
			// unknown status.
			if (hardwareSeverityDetails != null && hardwareSeverityDetails.size() != 0) {
				applyThreshold(resourceId, resourceName, colltime, hardwareSeverityDetails);
			}
   }
    
   /**
    * Copies the map's keys into an array in the map's iteration order; the array is sized from the
    * map first, and on any exception the log names the resource and whatever array exists is
    * returned, null if sizing failed.
    */
   private String[] getHardwareTypes(String resourceId, HashMap<String, HashMap<String, HashMap<String,
		   String>>> hardwareInfos) {
	String[] hardwareTypes = null;
	try {
		int i=0;
		int size = hardwareInfos.size();
		hardwareTypes = new String[size];
		
		Iterator<String> itr = hardwareInfos.keySet().iterator();
		while (itr.hasNext()) {
		    hardwareTypes[i++] = itr.next();
		}
		
	} catch (Exception ex) {
	    AMLog.serverErr("Hardware Information:" +
		    "ERROR while getting the list of hardware types Resource Id: " + resourceId);
	}
	return hardwareTypes;
    }
    
    /**
     * Returns a map from managed object id to a four-item list of type key, status, severity code
     * and alarm text, which applyThreshold reads by position; any exception escaping a step ends
     * the remaining types and returns what was gathered so far.
     */
    private HashMap<Integer, ArrayList<String>> updateHardwareMOIntoDB(String resourceId, String resourceName,
    		String hostResourceType, String[] hardwareTypes, JSONObject hardwareInfos, int manufacturer, String mode, long colltime) {

	HashMap<Integer, ArrayList<String>> hardwareSeverityDetails = null;
	try {
		hardwareSeverityDetails = new HashMap<Integer, ArrayList<String>>();
		for (int i=0; i < hardwareTypes.length; i++) {
		    
		    String hwTypename = hardwareTypes[i];
		    String hwType = "Hw_"+hwTypename;
		    JSONArray hwArray = null;
		    // A type enabled in the properties but absent from the JSON is logged and skipped, and
		    // its existing objects are not passed to the delete at the end of the loop body.
		    if(hardwareInfos.has(hwType)){
		    	hwArray = hardwareInfos.getJSONArray(hwType);
		    }
		    
		    if (hwArray == null) {
			AMLog.serverOut("Hardware Information:" +
				"ERROR: Resource Id: " + resourceId + "  Information for the hardware type " +
				hwType + "  is not available");
			continue;
		    }
		    
		    // List of objects already recorded for this host and type; it is passed into the
		    // rename check and id lookup below and afterwards to deleteMODetails.
		    ArrayList alreadyExistsMO = HostUtil.getMODetails(resourceName, hwType);
		    AMLog.serverOut("Hardware Information: Resource Id: " + resourceId + 
			"    alreadyExistsMO: " + alreadyExistsMO + "   for Type: " + hwType);
		    
		   int size=hwArray.length();
		   for(int j=0;j<size;j++)
		   {
				JSONObject hwobjectInArray= hwArray.getJSONObject(j);
				// Entries without a Name cannot be given an object name, so they are skipped
				// before any object id is resolved.
				String hwName = hwobjectInArray.has("Name") ? hwobjectInArray.getString("Name") : "";
				if(hwName.equals(""))
				    continue;
				
				/* Adding condition only for DELL snmp linux servers to update only power supply probes which have probe type 
				 * "amperageProbeTypeIsPowerSupplyWatts" (OR) "amperageProbeTypeIsSystemWatts"  */
				if(hwTypename.equals("PowerSupply") && manufacturer == 1 && mode.equalsIgnoreCase("SNMP"))
				{
					String powerSupplyType = hwobjectInArray.has("AmperageProbeType") ? hwobjectInArray.getString("AmperageProbeType") : "";
					if(!(powerSupplyType.equalsIgnoreCase("amperageProbeTypeIsPowerSupplyWatts") || powerSupplyType.equalsIgnoreCase("amperageProbeTypeIsSystemWatts")))
					{
						continue;
					}
				}
				// For manufacturer code 2 over SNMP the name is built as a readable label and zero
				// indexes are left out: Name "2", Index "1", SecondIndex "0" gives "Memory Module
				// 2 Processor 1".
				if(hwTypename.equals("Memorydevice") && manufacturer == 2 && mode.equalsIgnoreCase("SNMP")) {
				    hwName = hwobjectInArray.has("Name") ? "Memory Module "+hwobjectInArray.getString("Name") : "" ;
				    hwName = (hwobjectInArray.has("Index") && !hwobjectInArray.getString("Index").equals("0"))? hwName+" Processor "+hwobjectInArray.getString("Index") : hwName;
					hwName = (hwobjectInArray.has("SecondIndex") && !hwobjectInArray.getString("SecondIndex").equals("0")) ? hwName+" Slot "+hwobjectInArray.getString("SecondIndex") : hwName;   
				} else {
				String index = hwobjectInArray.has("Index") ? hwobjectInArray.getString("Index") : "";
				String elementName = hwName;
				String secondindex = hwobjectInArray.has("SecondIndex") ? hwobjectInArray.getString("SecondIndex") : "";
				// Indexes are appended with underscores, so Name "Fan", Index "1", SecondIndex "2"
				// gives "Fan_1_2".
				hwName = (!index.equals("")) ? hwName+"_"+index : hwName;
				hwName = (!secondindex.equals("")) ? hwName+"_"+secondindex : hwName ;
				
				// The lookup string has the form resourceName:Hw_Type-elementName, for example
				// host1:Hw_Fan-Fan; when such a bare-name entry exists and an index is now
				// present, updateMODetails receives the new indexed name, the bare name and the
				// existing list.
				if (!index.equals("") && (alreadyExistsMO != null) && (alreadyExistsMO.indexOf(resourceName+":"+hwType+"-"+elementName) != -1)) {
					HostUtil.updateMODetails(resourceName, hwType, hwName, elementName, alreadyExistsMO);
				}
				}
				// The object id is resolved from the final name, so changing the naming above
				// changes which object the readings and alarms attach to.
				int moId = HostUtil.getMOId(resourceId, resourceName, hwType, hwName, alreadyExistsMO, true);
				
				if(!hwTypename.equals("Battery")) {  // No info on Battery 
                    // The method is chosen by name, so each enabled type must match a static
                    // insertHw<Type>Data method with this parameter list, for example "Voltage"
                    // calls insertHwVoltageData; Battery is excluded and gets no reading rows.
                    Reflect.on(HostHardwareInfoUpdate.class).call("insertHw"+hwTypename+"Data", hwobjectInArray, manufacturer, mode, moId, colltime);
                }

				// Get the Severity Information
				String status = hwobjectInArray.has("Status") ? hwobjectInArray.getString("Status"): "";
				// A missing, empty or literal "null" status becomes "Unknown", and the same for
				// severity becomes "-1"; either value makes the entry skip alarming below.
				if ((status == null) || (status.length() == 0) || status.equalsIgnoreCase("null")) {
					status = "Unknown";
				}
				String severity = hwobjectInArray.has("Severity") ? hwobjectInArray.getString("Severity"): "";
				if ((severity == null) || (severity.length() == 0) || severity.equalsIgnoreCase("null")) {
					severity = "-1";
				}

				// Skipped entries still have their reading stored and object id resolved, but they
				// get no entry in the severity map and so no threshold call.
				if (status.equalsIgnoreCase("unknown") || severity.equals("-1")) {
					// Severity details can not be retrieved or evaluated.
					AMLog.info("Hardware Information:" + "ERROR: Resource Id: " + resourceId + "  status informations for the hardware type " + hwType + " and hw name:" + hwName + "  is NULL");
					continue;
				}
				String strSevertiry = "";
				String moName = hwType+"-"+hwName;
				StringBuffer textToAlarm = new StringBuffer();
				// Only the codes "1", "4" and "5" have a label; any other code, for example "3",
				// is labelled Unknown in the text while the raw code is still passed on as
				// severity.
				if("1".equals(severity)) {
					strSevertiry = "Critical";
				} else if("4".equals(severity)) {
					strSevertiry = "Warning";
				} else if("5".equals(severity)) {
					strSevertiry = "Clear";
				} else {
					strSevertiry = "Unknown";
				}
				
				// The message template receives the status label, severity label, object name such
				// as "Hw_Fan-Fan_1", the raw status between the event text splitters, and the
				// fixed words failed, degraded and Ok.
				textToAlarm.append(FormatUtil.getString("am.server.hardware.rca.message.txt", new String[]{FormatUtil.getString("am.webclient.common.status.text"), strSevertiry, moName, FormatUtil.getString("am.fault.eventtextsplitterbeginning"), status, FormatUtil.getString("am.fault.eventtextsplitterend"), "failed", "degraded", "Ok"}));
				ArrayList<String> al = new ArrayList<String>();
				al.add(hwType);
				al.add(status);
				al.add(severity);
				al.add(textToAlarm.toString());

				// Keyed by object id, so two entries resolving to the same id keep only the later
				// one.
				hardwareSeverityDetails.put(moId, al);
		    }
			
			AMLog.serverOut("Hardware Information: Resource Id: " + resourceId + 
			"    Missed devices: " + alreadyExistsMO + "   for Type: " + hwType);
			// Runs once per type after all its entries, passing the existing-object list, logged
			// above as missed devices, for deletion under the "Hardware" category.
			String formattedResourceType=PerformancePollingUtil.getPerforamceResourceTypeForOS(hostResourceType);
			HostUtil.deleteMODetails(Integer.parseInt(resourceId), alreadyExistsMO, true, "Hardware",formattedResourceType);
		}
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		return hardwareSeverityDetails;
    }
    
    /**
     * The list positions read here, 0 for type, 2 for severity and 3 for text, must match the
     * order updateHardwareMOIntoDB adds them; the status at position 1 is not read.
     */
    private void applyThreshold(String resourceId, String resourceName, long dataCollectTime,
	    			HashMap<Integer, ArrayList<String>> hardwareSeverityDetails) {
	try {
		AMThresholdApplier apply = new AMThresholdApplier();
		Iterator<Integer> itr = hardwareSeverityDetails.keySet().iterator();
		int deviceId;
		while (itr.hasNext()) {
		    deviceId = itr.next();
		    ArrayList<String> alarmDetails = hardwareSeverityDetails.get(deviceId);
		    if (alarmDetails == null || alarmDetails.size() == 0) {
			continue;
		    }
		    String moType = alarmDetails.get(0);
		    long severity = -1;
		    try {
		    	// A severity that does not parse is sent as -1 rather than skipping the device.
		    	severity = Long.parseLong(alarmDetails.get(2));
		    } catch (Exception e) {
		    	severity = -1;
		    }
		    String text = alarmDetails.get(3);
		    int attrbId = hwTyepStatusAttrbId.get(moType);
		    AMLog.serverOut("Hardware Information ::" +
			    " ResourceID :: " + resourceId + 
			    " ::  calling apply threshold for deviceId: " + deviceId +
			    "   attrbId: " + attrbId);
		    // The whole loop shares one try, so an exception for one device stops the threshold
		    // calls for the devices after it.
		    apply.applyThreshold(deviceId, attrbId, severity, dataCollectTime, text, "", moType);
		}
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
    
    /**
     * Reads Value as a number, with -1 when missing, and stores one row of object id, value and
     * collection time.
     */
    public static void insertHwTemperatureData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime)
    {
    	AMThresholdApplier apply = new AMThresholdApplier();
    	PreparedStatement insertHwqry = null;
    	try
    	{
	    	insertHwqry = AMConnectionPool.getPreparedStatement("Insert into AM_HARDWARE_TEMPERATURE values(?,?,?)");
			
			String valueStr = hwobject.has("Value") ? hwobject.getString("Value") : "";
			Double value = !valueStr.equals("") ? Double.parseDouble(valueStr) : -1;
	    	
	    	/* Adding condition to Divide DELL snmp linux servers Temperature data by 10 to convert Deci Degree Celsius to Degree Celsius . */
	    	if(value!=-1 && (manufacturer == 1))
	    	{
	    		// For manufacturer code 1 a reading of 355 becomes 35.5; the -1 placeholder is
	    		// left as it is rather than becoming -0.1.
	    		value=value/10;
	    	}
	    	    
			insertHwqry.setInt(1,resid);
			insertHwqry.setDouble(2, value);
			insertHwqry.setLong(3, coltime);
			// The threshold is evaluated before the row is written, so a failing threshold call
			// also skips the insert; the statement is closed in finally either way.
			apply.applyThreshold(resid, 40522, value.doubleValue(), coltime);
			insertHwqry.executeUpdate();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		AMLog.serverErr("HostHardwareInfoUpdate :: ResourceID :: " + resid + 
    		    " ::  insertHwTemperatureData() :: Exception occured while inserting data for Hw_Temperature"
    		    + e.getMessage());
    	}
    	finally
    	{
    		AMConnectionPool.closePreparedStatement(insertHwqry);
    	}
    }
    
    public static void insertHwFanData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime)
    {
    	if(manufacturer == 2 && mode.equalsIgnoreCase("WMI"))	//No Fan information for HP from WMI
    	{
    		return;
    	}
    	
    	AMThresholdApplier apply = new AMThresholdApplier();
    	PreparedStatement insertHwqry = null;
    	try
    	{
	    	insertHwqry = AMConnectionPool.getPreparedStatement("Insert into AM_HARDWARE_FAN values(?,?,?)");
			
			String valueStr = hwobject.has("Value") ? hwobject.getString("Value") : "";
			// Value must be a whole number; a decimal string such as "3000.5" throws, and no row
			// or threshold is written for that fan.
			int value = !valueStr.equals("") ? Integer.parseInt(valueStr) : -1;
	    	
			insertHwqry.setInt(1,resid);
			insertHwqry.setInt(2, value);
			insertHwqry.setLong(3, coltime);
			apply.applyThreshold(resid, 40502, value, coltime);
			insertHwqry.executeUpdate();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		AMLog.serverErr("HostHardwareInfoUpdate :: ResourceID :: " + resid + 
    		    " ::  insertHwFanData() :: Exception occured while inserting data for Hw_Fan"
    		    + e.getMessage());
    	}
    	finally
    	{
    		if (insertHwqry != null ) {
    			AMConnectionPool.closePreparedStatement(insertHwqry);
    		}
    	}
    }
    
    public static void insertHwPowerSupplyData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime)
    {
    	AMThresholdApplier apply = new AMThresholdApplier();
    	PreparedStatement insertHwqry = null;
    	try
    	{
	    	
	    	/* Adding condition only for DELL snmp linux servers to update only power supply probes which have probe type 
			 * "amperageProbeTypeIsPowerSupplyWatts" (OR) "amperageProbeTypeIsSystemWatts"  */
	    	String powerSupplyType = hwobject.has("AmperageProbeType") ? hwobject.getString("AmperageProbeType") : "";
	    	// Because && binds tighter than ||, rows are written when the probe type matches, or
	    	// for manufacturer code 1 over WMI, or for manufacturer code 2 in any mode; other
	    	// entries write nothing.
	    	if(powerSupplyType.equalsIgnoreCase("amperageProbeTypeIsPowerSupplyWatts") || powerSupplyType.equalsIgnoreCase("amperageProbeTypeIsSystemWatts") || manufacturer == 1 && mode.equalsIgnoreCase("wmi") || manufacturer  == 2)
	    	
	    	{
	    		insertHwqry = AMConnectionPool.getPreparedStatement("Insert into AM_HARDWARE_POWERSUPPLY values(?,?,?)");
	    		String valueStr = hwobject.has("Value") ? hwobject.getString("Value") : "";
	    		Double value =!valueStr.equals("") ? Double.parseDouble(valueStr) : -1;
	    		if(manufacturer  == 2 && mode.equalsIgnoreCase("WMI")){	//HP WMI returns value in milli watts
	        		// For example 250000 becomes 250.0.
	        		value = value/1000;
	        	}
				insertHwqry.setInt(1,resid);
				insertHwqry.setDouble(2, value);
				insertHwqry.setLong(3, coltime);
				apply.applyThreshold(resid, 40512, value.doubleValue(), coltime);
				insertHwqry.executeUpdate();
			}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		AMLog.serverErr("HostHardwareInfoUpdate :: ResourceID :: " + resid + 
    		    " ::  insertHwPowerSupplyData() :: Exception occured while inserting data for Hw_PowerSupply"
    		    + e.getMessage());
    	}
    	finally
    	{
    		//The statement is only prepared for matching probe types, so it may still be null here.
    		if(insertHwqry!=null){
   			AMConnectionPool.closePreparedStatement(insertHwqry);
    		  }
    	}
    }
    
    /**
     * Writes configuration rather than a reading table: DeviceName only when present, and Size as
     * given, with the string "-1" when absent.
     */
    public static void insertHwDiskData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime)
    {
    	if(manufacturer == 2 && mode.equalsIgnoreCase("WMI"))	//No Disk information for HP from WMI
    	{
    		return;
    	}
    	
    	Map configdetails = new HashMap();
    	HashMap configmap = new HashMap();
    	try
    	{
    		String resourceid = String.valueOf(resid);
    		
    		String devicename = hwobject.has("DeviceName") ? hwobject.getString("DeviceName") : "";
			String value = hwobject.has("Size") ? hwobject.getString("Size") : "-1";
	    	if(!devicename.equals(""))
	    		configmap.put("HW_CONFIG_DISKDEVICENAME", devicename);
	    	
	    	configmap.put("HW_CONFIG_DISKDEVICESIZE", value);
	    	
	    	configdetails.put(resourceid, configmap);
	    	// The config map is wrapped under the resource id string, the shape every
	    	// configuration method here passes to DBUtil.insertHostConfigurationDetails.
	    	DBUtil.insertHostConfigurationDetails(configdetails,coltime);
	    	
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		AMLog.serverErr("HostHardwareInfoUpdate :: ResourceID :: " + resid + 
    		    " ::  insertHwDiskData() :: Exception occured while inserting data for Hw_Disk"
    		    + e.getMessage());
    	}
    }
    
    public static void insertHwCpuData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime)
    {
    	Map configdetails = new HashMap();
    	HashMap configmap = new HashMap();
    	try
    	{
    		String resourceid = String.valueOf(resid);
    		
    		String processorbrand = hwobject.has("ProcessorBrandName") ? hwobject.getString("ProcessorBrandName") : "";
    		String processorSpeed = hwobject.has("ProcessorSpeed") ? hwobject.getString("ProcessorSpeed") : "";
    		String corecount = hwobject.has("ProcessorCoreCount") ? hwobject.getString("ProcessorCoreCount") : "";
    		
    		// All three keys are written even when empty, unlike the disk and memory methods,
    		// which omit empty values.
    		configmap.put("HW_CONFIG_PROCBRAND", processorbrand);	//No i18N
			configmap.put("HW_CONFIG_PROCSPEED", processorSpeed);	//No i18N
			configmap.put("HW_CONFIG_PROCCORECOUNT", corecount);	//No i18N
			
			configdetails.put(resourceid, configmap);
	    	DBUtil.insertHostConfigurationDetails(configdetails,coltime);
	    
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		AMLog.serverErr("HostHardwareInfoUpdate :: ResourceID :: " + resid + 
    			    " ::  insertHwCpuData() :: Exception occured while inserting data for Hw_Cpu"
    			    + e.getMessage());
    	}
    }

    public static void insertHwChassisData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime)
    {
    	Map configdetails = new HashMap();
    	HashMap configmap = new HashMap();
    	try
    	{
    		String resourceid = String.valueOf(resid);
    		
    		String chassismodel = hwobject.has("ChassisModelName") ? hwobject.getString("ChassisModelName") : "";
    		if(!(chassismodel.equals(""))&&manufacturer==2&&mode.equalsIgnoreCase("SNMP")){
    			// Only for manufacturer code 2 over SNMP is the raw model looked up in
    			// HardwareConstants.hpChassiModelMap; a model not in the map is stored as
    			// received.
    			chassismodel = HardwareConstants.hpChassiModelMap.containsKey(chassismodel) ? HardwareConstants.hpChassiModelMap.get(chassismodel) :chassismodel ;
    		}
    		
    		configmap.put("HW_CONFIG_CHASSISMODEL", chassismodel);	//No i18N
			
    
			configdetails.put(resourceid, configmap);
	    	DBUtil.insertHostConfigurationDetails(configdetails,coltime);
	    
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		AMLog.serverErr("HostHardwareInfoUpdate :: ResourceID :: " + resid + 
    			    " ::  insertHwChassisData() :: Exception occured while inserting data for Hw_Chassis"
    			    + e.getMessage());
    	}
    }
    
    public static void insertHwArrayData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime)
    {
    	if(manufacturer == 2 && mode.equalsIgnoreCase("WMI"))	//No Array information for HP from WMI
    	{
    		return;
    	}
    	
    	AMThresholdApplier apply = new AMThresholdApplier();
    	PreparedStatement insertHwqry = null;
    	Map configdetails = new HashMap();
    	HashMap configmap = new HashMap();
    	try
    	{
    		String resourceid = String.valueOf(resid);
	    	insertHwqry = AMConnectionPool.getPreparedStatement("Insert into AM_HARDWARE_ARRAY values(?,?,?)");
			
			String busprotocol = hwobject.has("BusProtocol") ? hwobject.getString("BusProtocol") : "";
			
			String valueStr = hwobject.has("Size") ? hwobject.getString("Size") : "";
			// Size must parse as an int; a missing size gives -1, which is still inserted and
			// passed to the threshold.
			int value = !valueStr.equals("") ? Integer.parseInt(valueStr) : -1;
	    	
			insertHwqry.setInt(1,resid);
			insertHwqry.setInt(2, value);
			insertHwqry.setLong(3, coltime);
			apply.applyThreshold(resid, 40552, value, coltime);
			insertHwqry.executeUpdate();
			
			// The bus protocol configuration is written only after the array row succeeds, so an
			// insert failure also drops it.
			if(!busprotocol.equals("")){
			    configmap.put("HW_CONFIG_ARRAYBUSPROTOCOL", busprotocol);	//No i18N
			    configdetails.put(resourceid, configmap);
			    DBUtil.insertHostConfigurationDetails(configdetails,coltime);
			}
			
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		AMLog.serverErr("HostHardwareInfoUpdate :: ResourceID :: " + resid + 
    		    " :: insertHwArrayData() :: Exception occured while inserting data for Hw_Array"
    		    + e.getMessage());
    	}
    	finally
    	{
    		if (insertHwqry != null ) {
    			AMConnectionPool.closePreparedStatement(insertHwqry);
    		}
    	}
    }
    
    public static void insertHwMemorydeviceData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime)
    {
    	Map configdetails = new HashMap();
    	HashMap configmap = new HashMap();
    	try
    	{
    		String resourceid = String.valueOf(resid);
    			
	    	String devicetype = hwobject.has("MemoryDeviceType") ? hwobject.getString("MemoryDeviceType") : "";
	    	
	    	if (!(devicetype.equals("")))  
	    	{			
				if(mode.equalsIgnoreCase("WMI") && (manufacturer == 1 || manufacturer == 2)){ /* Adding condition to support DELL and HP WMI linux servers. To get MemoryDeviceType of DELL/HP servers  */
		    		// Over WMI the type arrives as a number used as an index into
		    		// HardwareConstants.DELL_MEMORYTYPE; a non-numeric or out-of-range value
		    		// throws, and nothing is stored for this module.
		    		int deviceindex = Integer.parseInt(devicetype);
					devicetype = HardwareConstants.DELL_MEMORYTYPE[deviceindex];
		    	}
		    	else{					
					// In the other cases the prefix is stripped, so "deviceTypeIsDDR3" becomes
					// "DDR3".
					devicetype = devicetype.replace("deviceTypeIs", "");  /* Adding condition for SNMP DELL linux servers and non-DELL/HP servers */
		    	} 
	    	}
			String valueStr = hwobject.has("Size") ? hwobject.getString("Size") : "";
			Double value = !valueStr.equals("") ?  Double.parseDouble(valueStr) : -1;
			// SNMP sizes are divided by 1024 and others by 1024*1024, so 4194304 gives 4096.0 over
			// SNMP and 4.0 otherwise; the -1 placeholder is not divided and is then left out of
			// the map.
			if(value != -1) {
			    if(mode.equalsIgnoreCase("SNMP")) {
			    	value = value/1024;
			    }else {
			    	value = value/(1024*1024);
			    }
			}
	    	if(value!=-1) {
	    		// Stored as the Double's string form, so a size of 4 is written as "4.0".
	    		configmap.put("HW_CONFIG_MEMORYDEVICESIZE",String.valueOf(value));	//No i18N
	    	}
	    	if(!devicetype.equals(""))
	    		configmap.put("HW_CONFIG_MEMORYDEVICETYPE", devicetype);	//No i18N
	    	
			configdetails.put(resourceid, configmap);
			DBUtil.insertHostConfigurationDetails(configdetails,coltime);
			
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		AMLog.serverErr("HostHardwareInfoUpdate :: ResourceID :: " + resid + 
    		    " ::  insertHwMemoryData() :: Exception occured while inserting data for Hw_Memory"
    		    + e.getMessage());
    	}
    }
    
    public static void insertHwVoltageData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime)
    {
    	AMThresholdApplier apply = new AMThresholdApplier();
    	PreparedStatement insertHwqry = null;
    	
    	// Entries without a probe type write nothing, and discrete probes are skipped below as
    	// well.
    	if(hwobject.has("VoltageProbeType"))	
    	{
	    	try
	    	{
	    		String voltageType = hwobject.getString("VoltageProbeType");
		    	if(!voltageType.equalsIgnoreCase("voltageProbeTypeIsDiscrete"))	//Not considering discrete volt
		    	{
			    	insertHwqry = AMConnectionPool.getPreparedStatement("Insert into AM_HARDWARE_VOLTAGE values(?,?,?)");
					String valueStr = hwobject.has("Value") ? hwobject.getString("Value") : "";
					Double value = !valueStr.equals("") ? Double.parseDouble(valueStr) : -1;
					
			    	/* Adding condition to Divide DELL snmp linux servers voltage data by 1000 to convert millivolt to volt . */
			    	if(value!=-1 && (manufacturer == 1))
			    	{
			    		// For manufacturer code 1 a reading of 12000 becomes 12.0.
			    		value=value/1000;
			    	}
			    	
					insertHwqry.setInt(1,resid);
					insertHwqry.setDouble(2, value);
					insertHwqry.setLong(3, coltime);
					apply.applyThreshold(resid, 40517, value.doubleValue(), coltime);
					insertHwqry.executeUpdate();
		    	}
	    	}catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		AMLog.serverErr("HostHardwareInfoUpdate :: ResourceID :: " + resid + 
	    		    " :: insertHwVoltageSupplyData() :: Exception occured while inserting data for Hw_Voltage"
	    		    + e.getMessage());
	    	}
	    	finally
	    	{
	    		if (insertHwqry != null ) {
	    			AMConnectionPool.closePreparedStatement(insertHwqry);
	    		}
	    	}
    	}
    }
}
