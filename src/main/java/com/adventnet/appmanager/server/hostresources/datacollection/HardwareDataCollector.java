/*
 * Collects hardware health data for a monitored host over SNMP or WMI and returns it as JSON keyed
 * "Hw_<attribute>", with a severity code added to each row. collectData resolves a manufacturer
 * code (1 for Dell, 2 for HP, 0 when unknown) from a node cache, then the database, then a live
 * SNMP or WMI probe. It stores the enabled attribute list in hostInfo and hands off to a
 * non-static inner subclass whose getData either runs a WMI script or queries SNMP tables. Each
 * inner collector re-runs the outer constructor, so it has its own SNMP target and status lists.
 * It reads enabledAttributes from the enclosing instance through HardwareDataCollector.this.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.cam.CAMSNMPUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HardwareDataCollector {
	/**
	 * Shared by reference with the inner collectors built from it. Read for MODE, resourceId,
	 * resourceType, HOST and credentials, and written with enabledAttributes, dataCollectorFile,
	 * Manufacturer and FromSelfHelpTool.
	 */
	Properties hostInfo;
	/**
	 * Created only when MODE is "snmp"; stays null in WMI mode, so the SNMP helpers must not be
	 * reached then.
	 */
	SnmpTarget target;	
	int manufacturer = 0;
	String dataCollectorFile;
	long resourceId;
	String resourceType;
	/**
	 * Pipe-separated attribute names, for example "Fan|Cpu"; set only by collectData, so it is
	 * null on a collector whose collectData has not run.
	 */
	String enabledAttributes;
	/**
	 * Lowercased status strings read from DC settings; getSeverity maps a match in these three
	 * lists to "1", "4" or "5".
	 */
	ArrayList<String> criticalStatusList = new ArrayList<>();
	ArrayList<String> warningStatusList = new ArrayList<>();
	ArrayList<String> clearStatusList = new ArrayList<>();
	/**
	 * MODE decides whether an SNMP target is built. Outside the self-help tool, resourceId must
	 * parse as a long or the constructor throws NumberFormatException.
	 */
	public HardwareDataCollector(Properties hostInfo) {
		this.hostInfo = hostInfo;
		if("snmp".equalsIgnoreCase(hostInfo.getProperty("MODE"))) {
			target = CAMSNMPUtil.initializeSnmpTargetAsPerSNMPVersion(hostInfo);
		}
		if(!"true".equalsIgnoreCase(hostInfo.getProperty("FromSelfHelpTool"))) {
			resourceId = Long.parseLong(hostInfo.getProperty("resourceId"));
			resourceType = hostInfo.getProperty("resourceType");
			initPerformancePollingValues(resourceId, resourceType);
		}		
	}
	
	public HardwareDataCollector() {
		//Dummy Constructor for Self-Help Tool
	}

	/**
	 * Re-reads resourceId and resourceType from hostInfo, because the dummy constructor never set
	 * them.
	 */
	public JSONObject collectData() throws FileNotFoundException, MibException, IOException, JSONException {		
		JSONObject toReturn=null;
		try{
			
			resourceId = Long.parseLong(hostInfo.getProperty("resourceId"));
			resourceType = hostInfo.getProperty("resourceType");
			manufacturer = getManufacturer(String.valueOf(resourceId));
			AMLog.serverOut("HardwareDataCollector :: collectData ::resourceId:" + resourceId + "::resourceType:"+resourceType+":: manufacturer:" + manufacturer);
			
			// A code of -1, left when the database has no match and MODE is neither snmp nor wmi,
			// passes this check and matches neither branch below, so null is still returned.
			if(manufacturer == 0) {
				AMLog.debug("Cannot collect hardware details for Host : "+hostInfo.getProperty("HOST"));
				return null;
			}
			String formattedResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resourceType);
			enabledAttributes = getDCEnabledAttributes(resourceId, formattedResourceType);
			// Must be set before the inner collector is built: it shares this hostInfo, and its
			// WMI path reads enabledAttributes when composing script arguments.
			hostInfo.setProperty("enabledAttributes", enabledAttributes);
			if(manufacturer==2) {
				HPHardwareDataCollector hpCollector = new HPHardwareDataCollector(hostInfo);
				try {
					toReturn = hpCollector.getData();
				} finally {
					// Each inner collector opened its own SNMP target in its constructor, so it is
					// released here, apart from this instance's target, which the outer finally
					// releases.
					releaseCollectorTarget(hpCollector);
				}
			} else if(manufacturer==1) {
				DellHardwareDataCollector dellCollector = new DellHardwareDataCollector(hostInfo);
				try {
					toReturn = dellCollector.getData(); 
				} finally {
					releaseCollectorTarget(dellCollector);
				}
			}
		} finally{
			if(target != null) {
				target.releaseResources();
			}
		}
		return toReturn;
	}
	
	private void releaseCollectorTarget(HardwareDataCollector collector) {
		if(collector.target != null) {
			collector.target.releaseResources();
		}
	}
	
	/**
	 * Any exception is logged and swallowed, leaving the lists as they were, empty by default, so
	 * getSeverity then returns "-1" for everything.
	 */
	private void initPerformancePollingValues(long resourceID, String resourceType) {
		try {
		String formattedResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resourceType);		
		criticalStatusList = getStatusStringAsList(resourceID,formattedResourceType,"Critical");
		warningStatusList = getStatusStringAsList(resourceID,formattedResourceType,"Warning");
		clearStatusList = getStatusStringAsList(resourceID,formattedResourceType,"Clear");
		}catch(Exception e) {
			AMLog.serverErr("HardwareDataCollector :: Exception in initPerformancePollingValues() :: resourceID:"+resourceID+" :: resourceType:"+resourceType+" :: ExMsg:"+e.getMessage());
			e.printStackTrace();
		}
		AMLog.serverOut("HardwareDataCollector :: initPerformancePollingValues :: enabledAttributes:'"+enabledAttributes+"' :: StatusLists:cr="+criticalStatusList+",wr="+warningStatusList+",clr="+clearStatusList);
	}
	
	
	/**
	 * Checks every known hardware attribute against the "Hardware_<attribute>" DC setting. A null
	 * or non-"true" setting counts as disabled, since Boolean.valueOf gives false. With only Fan
	 * and Cpu enabled the result is "Fan|Cpu"; with none it is the empty string.
	 */
	public String getDCEnabledAttributes(long resourceid, String resourceType)
	{
		StringJoiner enabledAttribues = new StringJoiner("|");
		String hwAttribute;
		String[] hardwareAttributes = HardwareConstants.getHardwareAttributes();
		for(String attribute : hardwareAttributes)
		{
			hwAttribute = attribute;
			String isHWAttributeEnabled = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(resourceid, resourceType, "Hardware_"+hwAttribute);
			if(Boolean.valueOf(isHWAttributeEnabled))
				enabledAttribues.add(hwAttribute);
		}
		return enabledAttribues.toString();
	}
	
	/**
	 * Reads "Hardware_<severity>_Severity" and splits it on commas. For "Critical,,Failed" it
	 * yields ["critical", "failed"]. Only blank entries are dropped; the rest are lowercased as
	 * they stand. A missing setting gives an empty list.
	 */
	private ArrayList<String> getStatusStringAsList(long resourceID,String formattedResourceType, String severity){
		ArrayList<String> listOfString = new ArrayList<String>();
		String commaSeperatedString = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(resourceID, formattedResourceType, "Hardware_"+severity+"_Severity"); 
		if(commaSeperatedString == null) {
			AMLog.serverErr("HardwareDataCollector :: getStatusStringAsList :: status list is null from DC Settings cache for '"+severity+"' severity");
			return listOfString;
		}
		String[] splittedArray = commaSeperatedString.split(",");
		for(String statusStr : splittedArray) {
			if(!statusStr.trim().isEmpty()) {
				listOfString.add(statusStr.toLowerCase());
			}
		}
		return listOfString;
	}
	//Main Entry Point for WMI Tool.
	public JSONObject collectDataForSelfHelpWMITool(Properties hostProp) {
		JSONObject toReturn = new JSONObject();
		String resourceID = hostProp.getOrDefault("resourceID", "-1").toString();
		String manufacturerSt = HardwareConstants.getNodeVsManufacturer(resourceID);
		int manufact = 0;
		//if the manufacturer is already cached for this node then need not check it again.
		if(manufacturerSt != null)
			manufact = Integer.parseInt(manufacturerSt);
		else {
			manufact = getManufacturerFromWMI(hostProp);
		}
		// Set before the inner collector is constructed so its constructor skips parsing
		// resourceId and loading status lists. Those lists stay empty and severities come out as
		// "-1".
		hostProp.setProperty("FromSelfHelpTool", "true");		
		// Any code other than 1 or 2 returns the empty object created above. The WMI path of
		// getData reads MODE and enabledAttributes from hostProp, so the caller has to supply
		// them.
		if(manufact==2) {
			hostProp.setProperty("Manufacturer", "HP");
			toReturn = new HPHardwareDataCollector(hostProp).getData();
		} else if(manufact==1) {
			hostProp.setProperty("Manufacturer", "DELL");
			toReturn = new DellHardwareDataCollector(hostProp).getData(); 
		}		
		return toReturn;
	}
	
	/**
	 * A plain substring test on the pipe-joined string, so a key also matches when it appears
	 * inside a longer enabled name. A null enabledAttributes throws inside the try and ends as
	 * false.
	 */
	private boolean isDatacollectionEnabledForAttribute(String key){
		try{
			if(!enabledAttributes.contains(key))
				return false;
			else
				return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Lookup order is node cache, then database, then a live probe chosen by MODE. A probe result
	 * is written to the database and cache by insertManufacturerInDB. The finally block caches any
	 * result other than 0 or -1, including one read from the database.
	 */
	public int getManufacturer(String resourceId) {
		//check if the manufacturer info is already cached
		String manufacturer = HardwareConstants.getNodeVsManufacturer(resourceId);
		if(manufacturer != null) {
			return Integer.parseInt(manufacturer);
		}
		int toReturn = 0;
		
		//if not cached check in DB
		try {
			toReturn = getManufacturerFromDB(resourceId);
			//if not in DB then check in Api and also insert in DB
			if(toReturn == -1 && "snmp".equalsIgnoreCase(hostInfo.getProperty("MODE")))
			{
				 toReturn = getManufacturerFromSNMPAPI(resourceId);
				 insertManufacturerInDB(toReturn);
			}
			else if(toReturn == -1 && "wmi".equalsIgnoreCase(hostInfo.getProperty("MODE"))) {
				toReturn = getManufacturerFromWMI(hostInfo);
				insertManufacturerInDB(toReturn);
			}
		}
		finally {
		if(toReturn != -1 && toReturn != 0) {
				//Set the node vs Manufacturer value in the map if its fetched
				HardwareConstants.setNodeVsManufacturer(resourceId,String.valueOf(toReturn));
		}
		}
		return toReturn;
	}
	
	/**
	 * Queries both vendor OIDs; the HP check runs second, so if both answer the result is 2.
	 * Requires the SNMP target built in the constructor.
	 */
	private int getManufacturerFromSNMPAPI(String resourceId) {
		int toReturn = 0;
		target.setObjectID(HardwareConstants.getDellHostMib());
		if(target.snmpGet()!=null) {
			toReturn=1;
		}
		target.setObjectID(HardwareConstants.getHpHostMib());
		if(target.snmpGet()!=null) {
			toReturn=2;
		}
		return toReturn;
	}
	
	/**
	 * Queries Win32_ComputerSystem for Manufacturer. The "toappend" entry is split on "=" and the
	 * second part lowercased, so "Manufacturer=Dell" gives "dell" and code 1. The "dell" test runs
	 * before the "hp" test; no match leaves 0.
	 */
	private int getManufacturerFromWMI(Properties hostDetails) {
		int toReturn = 0;
		WMIDataCollector wl = new WMIDataCollector();
		String manufact = "";
		String wmiquery = "Select Manufacturer from Win32_ComputerSystem";
		Hashtable attributes =new Hashtable();
		attributes.put("Manufacturer", "Manufacturer");
		Properties props = new Properties();
		props.put("HostName", hostDetails.get("HOST"));
		props.put("UserName", hostDetails.get("userName"));
		props.put("Password", hostDetails.get("password"));
		props.put("kerberos_status", hostDetails.getOrDefault("kerberos_status", "false"));
		HashMap tempMap = wl.getValuesForList(wmiquery, props, attributes);
		    if (tempMap.get("toappend") != null) {
		      manufact = ((String)tempMap.get("toappend")).split("=")[1].toLowerCase();
		    }
		if(manufact.indexOf("dell")!=-1) {
			toReturn=1;
		}else if(manufact.indexOf("hp")!=-1) {
			toReturn=2;
		}
		return toReturn;
		
	}
	
	/**
	 * Reads the latest manufacturer row, attribute 10002, for the resource. "hp" is tested before
	 * "dell". It returns -1 when there is no row, neither substring matches, or an SQLException
	 * occurs. A non-numeric resourceId throws NumberFormatException to the caller.
	 */
	public static int getManufacturerFromDB(String resourceId) {
		PreparedStatement ps1 = null;
		ResultSet manufacturerSet = null;
		int toReturn = -1;
		try{
			Connection con = AMConnectionPool.getConnection();
			ps1 = con.prepareStatement("select CONFVALUE from AM_HOST_CONFIG_INFO where resourceid=? and attributeid=? and latest=1");
			ps1.setInt(1, Integer.valueOf(resourceId));
			ps1.setInt(2, 10002);
			manufacturerSet = ps1.executeQuery();		
			if(manufacturerSet.next()) {
				String manufacturer = manufacturerSet.getString("CONFVALUE").toLowerCase();
				if(manufacturer.contains("hp") ) {
					toReturn=2;
				}
				else if(manufacturer.contains("dell")) {
					toReturn=1;
				}
			}
	}catch(SQLException e){
			e.printStackTrace();
		}
		finally {
			try{
			if(ps1!=null)
				ps1.close();
			}
			catch(SQLException e) {
				e.printStackTrace();
			}
			AMConnectionPool.closeStatement(manufacturerSet);
		}
		return toReturn;
	}
	
	/**
	 * Code 0 writes nothing. Otherwise a latest row is inserted with the manufacturer name and the
	 * collection time from "dcTime". That property must parse as a long, or NumberFormatException
	 * propagates. An SQLException is only printed, and the cache below is still updated.
	 */
	private void insertManufacturerInDB(int intManufacturer) {
		String manufacturer = HardwareConstants.getManufacturer(intManufacturer);
		if(intManufacturer==0) {
			return;
		}
		int attributeId = 10002;
		String resourceId = hostInfo.getProperty("resourceId");
		PreparedStatement ps=null;
		
		try {
			
			Connection con = AMConnectionPool.getConnection();
			ps = con.prepareStatement("insert into AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values (?,?,?,?,?)");
			ps.setInt(1, Integer.parseInt(resourceId));
			ps.setInt(2,attributeId);
			ps.setString(3,manufacturer);
			ps.setInt(4,1);
			ps.setLong(5, Long.parseLong(hostInfo.getProperty("dcTime")));
			ps.execute();
		}catch(SQLException e) {
			e.printStackTrace();
		}
		finally {
			if(ps!=null)
				try {
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		//Set the node vs Manufacturer value in the map
		HardwareConstants.setNodeVsManufacturer(resourceId,String.valueOf(intManufacturer));
	}
	
	/**
	 * Returns null when the script produced no output entry and an empty object when fewer than
	 * three lines came back. The JSON is taken from the third line, index 2.
	 */
	public JSONObject getWMIData(HardwareDataCollector hardwareDataCollector) throws JSONException {
		
		JSONObject toReturn=new JSONObject();
		Hashtable<String, Vector<String>> output=connectAndGetOutput(hostInfo);
		Vector<String> outputVector=output.get("wmiDataCollector.vbs");
		if(outputVector==null) {
			return null;
		}
		
		AMLog.info("HardwareDataCollector : WMIScript output : "+outputVector);
		if(outputVector.size()<3) {
			return toReturn;
		}
		try {
  		String tempJsonStr=outputVector.get(2);
  		if(hardwareDataCollector instanceof DellHardwareDataCollector){
  			//Merge a repeated voltage key into the first one so the output parses as JSON
  			int voltageIndex = tempJsonStr.indexOf("Hw_Voltage");
  			// When a second key exists, the text is kept up to three characters before it, a comma
  			// is appended, and the text resumes 15 characters after the second key's start.
  			int voltageSecondIndex = tempJsonStr.indexOf("Hw_Voltage",voltageIndex+1);
  			tempJsonStr = (voltageSecondIndex!=-1)? tempJsonStr.substring(0,voltageSecondIndex-3)+ "," + tempJsonStr.substring(voltageSecondIndex+15) : tempJsonStr;
  		}
  		JSONObject outputObject=null;
  		outputObject = new JSONObject(tempJsonStr);
  		if(outputObject != null ) {
  			// Only attributes present as "Hw_<attribute>" in the script output are copied. A
  			// JSONException on one attribute is logged and skipped so the others still come
  			// through.
  			for(String attribute : HardwareConstants.getHARDWARE_ATTRIBUTES()) {
  				if(outputObject.has("Hw_"+attribute)) {
  					try {
  						
  						if(hardwareDataCollector instanceof HPHardwareDataCollector){
  							int manufac = 2;
  							toReturn.put("Hw_"+attribute,insertHardwareDetailsforWMI(outputObject.getJSONArray("Hw_"+attribute),attribute,HardwareConstants.getHpAttributeMap(attribute),manufac));
  						} else if(hardwareDataCollector instanceof DellHardwareDataCollector){
  							int manufac =1;
  							toReturn.put("Hw_"+attribute, insertHardwareDetailsforWMI(outputObject.getJSONArray("Hw_"+attribute), attribute,HardwareConstants.getDellAttributeMap(attribute),manufac));
  						}
  						
  					}catch(JSONException e) {
  						AMLog.debug("Hardware Datacollector Exception : "+ e.getMessage()+ " for Host : "+hostInfo.getProperty("HOST"));
  					}
  				}	
  			}
  				
  		}
		} catch(Exception e) {
			AMLog.debug("HardwareDataCollector :: getWMIData() :: Exception occured while getting Hardware WMI Data"+e.getMessage());
			e.printStackTrace();
		}
		
		return toReturn;
	}

	/**
	 * Returns a new array holding the same row objects, changed in place. For HP (manufac 2)
	 * numeric codes become text through HardwareConstants tables. For example, a Fan row with Name
	 * "3" and Status "2" gets getFAN_LOCATION(3) and getFAN_STATE(2). Rows of other manufacturers
	 * keep their values. Any parse failure stops the loop and the rows done so far are returned.
	 */
	public JSONArray insertHardwareDetailsforWMI(JSONArray hwArray, String key,String[] attributeNamesList,int manufac) {
		JSONArray severityInsertedArray=new JSONArray();
		JSONObject tempJsonobj=new JSONObject();
		try {
			for(int i=0;i<hwArray.length();i++) {
			tempJsonobj=hwArray.getJSONObject(i);
			String status= tempJsonobj.has("Status")? tempJsonobj.getString("Status"):"";
			if(manufac == 2) {
				int nameIndex=0;
				String name = tempJsonobj.has("Name")? tempJsonobj.getString("Name") : "";
				if("Temperature".equals(key) || "PowerSupply".equals(key) || "Fan".equals(key)) {
					// Only Temperature, PowerSupply and Fan carry a numeric location index in
					// Name; an empty Name counts as index 0.
					nameIndex = !name.equals("") ? Integer.parseInt(name): 0;
				}
				
	
				// Array and PowerSupply statuses are comma-separated lists and are not parsed
				// here. Their first element is converted in their own branches below.
				int statusIndex = !status.equals("") && !"Array".equals(key) && !"PowerSupply".equals(key) ?Integer.parseInt(status) : 0;
				if("Temperature".equals(key)) {  //If Temperature ,put name and status values
					name =HardwareConstants.getTEMPERATURE_LOCATION(nameIndex);
					status =HardwareConstants.getTEMPERATURE_STATE(statusIndex);
				} else if("PowerSupply".equals(key)) {
					String[] statusArray=status.split(",");
					name =HardwareConstants.getPOWER_LOCATION(nameIndex);
					status =!"".equals(statusArray[0]) ? HardwareConstants.getPOWERSUPPLY_STATE(Integer.parseInt(statusArray[0])) : "";
				} else if("Fan".equals(key)) {
					name =HardwareConstants.getFAN_LOCATION(nameIndex);
					status =HardwareConstants.getFAN_STATE(statusIndex);
				} else if("Cpu".equals(key)) {
					status =HardwareConstants.getCPU_STATE(statusIndex);
				} else if("Array".equals(key)) {
					String[] statusArray=status.split(",");
					status =!"".equals(statusArray[0])? HardwareConstants.getARRAY_STATE(Integer.parseInt(statusArray[0])) : "";
				} else if("Disk".equals(key) || "Memorydevice".equals(key) || "Chassis".equals(key)) {
					status =HardwareConstants.getARRAY_STATE(statusIndex);
					
				}
				// Only applies to HP rows. An HP row with no Name is dropped before its Severity
				// and translated values are stored.
				if("".equals(name)) {
					continue;//Rows without a name are skipped.
				}
				tempJsonobj.put("Name", name);
				tempJsonobj.put("Status", status);
			}
				// Severity is added only when a status exists, for both manufacturers; the value
				// comes from this instance's status lists.
				if(!status.equals(""))
					tempJsonobj.put("Severity",getSeverity(status));	
			severityInsertedArray.put(tempJsonobj);
			}
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("Hardware Datacollector Exception :: insertSeverityforHardware() "+e.getMessage());
			}
		return severityInsertedArray;
		}
	
	/**
	 * Builds the script arguments: the data collector file, then the enabled attributes rewritten
	 * from "Fan|Cpu" to "Hw_Fan,Hw_Cpu", then the kerberos status if present. An empty
	 * enabledAttributes yields just "Hw_", and a null one throws.
	 */
	private Hashtable<String, Vector<String>> connectAndGetOutput(Properties hostInfo) {
		WindowsPerformDataCollectionIfcImpl pdcifc = new WindowsPerformDataCollectionIfcImpl();
		Vector<String> args = new Vector<String>();
		args.add(hostInfo.getProperty("dataCollectorFile"));		
		String commandArgs = hostInfo.getProperty("enabledAttributes");
		StringBuffer hwArgs = new StringBuffer();
		for (String cmdarg : commandArgs.split("\\|")) {
			hwArgs.append("Hw_" + cmdarg+",");
		}
		// Drops the trailing comma left by the loop.
		hwArgs = hwArgs.deleteCharAt(hwArgs.length()-1);
		args.add(hwArgs.toString()); // Enabled attributes.
		Hashtable<String,String> commands=new Hashtable<String,String>();
		commands.put(HardwareConstants.hardWareScript, "");
		// Reqd. properties for executing the commands
		String hostname = hostInfo.getProperty("HOST");
		String username = hostInfo.getProperty("userName");
		String password = hostInfo.getProperty("password");		
		// TIMEOUT must be stored as an Integer object, since getProperty would miss it and a
		// non-Integer value fails the cast. It defaults to 180 when absent.
		Integer timeout = (Integer) hostInfo.get("TIMEOUT");
		if(timeout == null)
		{
			timeout = 180;
		}
		if(hostInfo.getProperty("kerberos_status")!=null) {
			String kerberosStatus=hostInfo.getProperty("kerberos_status");
			args.add(kerberosStatus);//Added status of Kerberos At the end of the list.
		}
		// A local host is run without credentials, so both are blanked.
		if (pdcifc.isResourceLocalHost(hostname)) {
			username = "";
			password = "";
		}		
		String resourceId = hostInfo.getProperty("resourceId");
		String osType = hostInfo.getProperty("resourceType");
		// Any resource type containing "Windows" is collapsed to "Windows" before execution.
		if (osType.indexOf("Windows") != -1)
			osType = "Windows";
		return pdcifc.executeCommands(hostname, username, password, commands,args,timeout,osType,resourceId);
	}
	
	/**
	 * Non-static, so it reaches the enclosing instance's enabledAttributes. Its own constructor
	 * call builds a separate SNMP target and status lists from the same hostInfo.
	 */
	private class HPHardwareDataCollector extends HardwareDataCollector{
		
		public HPHardwareDataCollector(Properties hostInfo) {
			super(hostInfo);
		}

		
		public JSONObject getData() {
			
			// In WMI mode it records the HP script file in the shared hostInfo and passes itself
			// so getWMIData picks the HP attribute maps through instanceof.
			if("wmi".equalsIgnoreCase(hostInfo.getProperty("MODE"))) {
				try {
					hostInfo.setProperty("dataCollectorFile", HardwareConstants.hpDataCollectorFile);
					return getWMIData(this);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
			JSONObject  hwDataObj = new JSONObject();
			JSONArray hwDataArr = new JSONArray();
			int manufac = 2;
			try {
				// Each attribute enabled on the outer collector is queried with the HP OID and
				// column-name tables. An exception ends the loop and the partly filled object is
				// returned.
				for(String key : HardwareConstants.getHardwareAttributes() ) {
					if(HardwareDataCollector.this.isDatacollectionEnabledForAttribute(key)) {
						hwDataArr = getSNMPDataForCategory(key, HardwareConstants.getHpHardwareMap(key),HardwareConstants.getHpAttributeMap(key),manufac);
					}
					hwDataObj.put("Hw_"+key, hwDataArr);
				}
				
			} catch(Exception e) {
				AMLog.debug("HardwareDataCollector :: HP :: Exception occured during SNMP datacollection : "+e.getMessage());
			}
			
			AMLog.info("HardwareDataCollector :: HP :: SNMP MODE :: Hardware Data :: "+ hwDataObj);
			return hwDataObj;
		}
		
	}
	
	/**
	 * Same flow as the HP collector, but it uses the Dell script file and tables, and
	 * getSNMPDataForCategory keeps raw name values.
	 */
	private class DellHardwareDataCollector extends HardwareDataCollector{
		
		public DellHardwareDataCollector(Properties hostInfo) {
			super(hostInfo);
		}

		public JSONObject getData() {
			if("wmi".equalsIgnoreCase(hostInfo.getProperty("MODE"))) {
				try {
					hostInfo.setProperty("dataCollectorFile", HardwareConstants.dellDataCollectorFile);
					return getWMIData(this);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
			JSONObject  hwDataObj = new JSONObject();
			JSONArray hwDataArr = new JSONArray();
			int manufac = 1;
			try {
				for(String key : HardwareConstants.getHardwareAttributes() ) {
					if(HardwareDataCollector.this.isDatacollectionEnabledForAttribute(key)) {
						hwDataArr = getSNMPDataForCategory(key, HardwareConstants.getDellHardwareMap(key),HardwareConstants.getDellAttributeMap(key),manufac);
					}
					hwDataObj.put("Hw_"+key,hwDataArr);
				}
			} catch(Exception e) {
				AMLog.debug("HardwareDataCollector :: DELL :: Exception occured during SNMP datacollection : "+e.getMessage());
			}
			AMLog.info("HardwareDataCollector :: DELL :: SNMP MODE :: Hardware Data :: "+ hwDataObj);
			return hwDataObj;
		}
	}
	
	
	/**
	 * Uses this instance's SNMP target, so for an inner collector it is that collector's own
	 * target. With partial attempts allowed, snmpGetAllList returns one row per table entry, with
	 * column i labelled by attributes[i]. A null result returns null. Status columns also get a
	 * Severity.
	 */
	public JSONArray getSNMPDataForCategory(String key, String[] oids, String[] attributes,int manufac) {
		
		target.setObjectIDList(oids);
		target.setAttemptPartial(true);
		String[][] result = target.snmpGetAllList();
		if(result == null ) {
			return null;
		}
		JSONArray hwJsonArray = new JSONArray();
		try {
			for(String[] temparray: result) {
				JSONObject tempJsonobj= new JSONObject();
				for(int i=0;i<temparray.length;i++) {
					String attributename = attributes[i];
					String tempvalue = "";
					if(manufac == 2) {
						
						tempvalue = removeVarbinds(temparray[i]);
						
					} else {
						//For Dell, name attributes keep their varbind suffix; other values have it removed
						tempvalue = attributename.contains("Name") ? temparray[i] : removeVarbinds(temparray[i]);
					}
						
				
					if(attributes[i].equals("Status")) {
						tempJsonobj.put("Status",tempvalue);
						tempJsonobj.put("Severity", getSeverity(tempvalue));
					}
					else {
						tempJsonobj.put(attributename, tempvalue);
					}
				}
				hwJsonArray.put(tempJsonobj);		
			}
				
			}catch(Exception e) {
				AMLog.debug("HardwareDataCollector :: Exception occured :: "+e.getMessage());
			}
			return hwJsonArray;
	}
	
	/**
	 * Cuts from the last "(" onward, so "Ok(3)" becomes "Ok"; a value without "(" is returned
	 * unchanged.
	 */
	private String removeVarbinds(String toReturn) {
		if(toReturn.indexOf("(") != -1) {
			toReturn = toReturn.substring(0,toReturn.lastIndexOf("("));
		}
		return toReturn;
	}
	
	/**
	 * Matching is case-insensitive because the lists are lowercased. Lists are checked critical,
	 * then warning, then clear, so a value in several lists gets the first code. For example
	 * "Failed" found in the critical list gives "1", and an unlisted value gives "-1".
	 */
	private String getSeverity(String value) {
		if(criticalStatusList.contains(value.toLowerCase())) 
			return "1";
		if(warningStatusList.contains(value.toLowerCase())) 
			return "4";
		if(clearStatusList.contains(value.toLowerCase())) 
			return "5";
		return "-1";
	}
	
}
