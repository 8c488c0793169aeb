/*
 * Runs PowerShell collection scripts against a desktop connection server, turns their output into
 * the line-based conf text that the monitor parses, and registers child monitors found at
 * discovery. On the CSV path, getPSOutput splits script rows into "<table>_attributeName" and
 * "<table>_attributeValue" lists, sortAttribute regroups them into per-column lists, and the
 * collect methods render "<--table X starts-->" blocks with tab-pipe columns. On the JSON path,
 * getHVDataViaPowershell returns the output from the first '{', which getCheckAuthResultProps,
 * getHorizonView_v8_ConfData or the JSON handleViewInvetory then read. The static state shared by
 * all of these is the PowerShell path and the valid attribute names, which are loaded once at
 * class load.
 */
package com.calvodex.appmanager.vdesktops.vmware;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class VMwareHorizonViewUtil {

	/**
	 * Both script runners pass this relative path to ProcessBuilderUtil and call
	 * setAddWindowsPath(true) next to it, so the location is built per call rather than taken from
	 * an absolute path.
	 */
	private static String powershellPath = "WindowsPowerShell"+File.separator+"v1.0"+File.separator+"powershell.exe"; 
	
	private static final String POWERSHELL_EXE_PATH = System.getenv("SystemRoot")+File.separator+"System32"+File.separator+"WindowsPowerShell"+File.separator+"v1.0"+File.separator+"powershell.exe";
	
	/**
	 * The attribute names configured for the "ViewConnectionBroker" type are read once, when the
	 * class is initialised, and shared by every instance. A failure in ConfMonitorConfiguration at
	 * that point makes the class unusable, because an exception in a static initializer surfaces
	 * as ExceptionInInitializerError.
	 */
	private static Collection horizonAttributes = ConfMonitorConfiguration.getInstance().getAttributesName("ViewConnectionBroker").values();
	
	/**
	 * This method will maintain all the versions supported by Horizon View Support 
	 * @param versionStr
	 * @return version number, or -1 for an unknown version
	 */
	public static int getVersionNumber(String versionStr) {
        // A switch on a String throws NullPointerException for null input, so callers must pass a
        // non-null label. "7.x" gives 7. "7.13" has no body of its own and falls through to the
        // "8.x" case, so it also gives 8. Any other label, including a plain "8", gives -1.
        switch (versionStr){
			case "7.x":
				return 7;
			case "7.13" :
			case "8.x":
				return 8;
				
			default:
				return -1;
		}
    }
	
	
	/**
	 * "DISPLAY NAME" passes even when the configured attribute set lacks it. Every other name must
	 * appear in horizonAttributes. The JSON conf builders rely on this check to reject unknown
	 * scalar and column keys.
	 */
	public static boolean isValidHorizonMonitorAttr(String attrName) {
		if("DISPLAY NAME".equals(attrName)) {
			return true;
		}
		return horizonAttributes.contains(attrName);
	}

	
    /**
     * The returned map is what getPSOutput and getHVDataViaPowershell read: HOSTNAME, USERNAME and
     * PASSWORD as strings, and VERSION as an Integer.
     */
    public HashMap<String, Object> getHorizonDiscoveryArgMap(Properties props){
		
		HashMap<String, Object> argMap = new HashMap<>();
		argMap.put("HOSTNAME", props.getProperty("hostname"));
		argMap.put("USERNAME", props.getProperty("username"));
		argMap.put("PASSWORD", props.getProperty("password"));
		// Outside bulk import the version property must already hold digits. For example, "8.x"
		// without the bulk flag makes Integer.parseInt throw NumberFormatException.
		String version = props.getProperty("version");
		// For bulk import a label such as "7.x" is mapped to "7", and the props object itself is
		// rewritten, so the caller's Properties also hold the numeric form afterwards. An unknown
		// label is stored as "-1" and becomes VERSION -1.
		if("true".equals(props.getProperty("isFromBulkImport"))) {  //changes for Bulk Import
			version =String.valueOf(getVersionNumber(version));
			props.setProperty("version",version);
		}
		argMap.put("VERSION", Integer.parseInt(version));
		return argMap;
	}
    
	
    /**
     * Always runs the script named by HORIZON_DC_SCRIPT_V7, whatever the arguments hold. Only
     * attrtype 0 parses the rows. Any other value returns at most an "error" entry taken from
     * stderr. Errors come back under the "error" key of the returned table instead of being
     * thrown.
     */
    public Hashtable<String, ArrayList<String>> getPSOutput(HashMap<String, Object> args, String filename, int attrtype) {
		Hashtable<String, ArrayList<String>> returnHash = new Hashtable<String, ArrayList<String>>();
		ArrayList<String> powershellArgs = new ArrayList<String>();

		String host = (String) args.get("HOSTNAME");
		String username = (String) args.get("USERNAME");
		String password = (String) args.get("PASSWORD");
		// The positional arguments are host, user name and a fixed placeholder, in that order. The
		// real password never goes into this list.
		powershellArgs.add(WMIUtil.escapePSArgs(host));
		powershellArgs.add(WMIUtil.escapePSArgs(username));
		powershellArgs.add("*****");
		
		Map<String, String> env = new HashMap<>();
		// The password is carried in the environment map under the key host and user joined by
		// "##". For example, host "cs01" and user "admin" give the key "cs01##admin".
		env.put(String.join("##", host, username), password);
		
		String scriptToExecute = HorizonConstants.PSScript.HORIZON_DC_SCRIPT_V7;
		
		File psFile = new File(scriptToExecute);
		// A missing script file is reported as a one-item "error" list rather than an exception,
		// unlike getHorizonViewScriptOutput.
		if(!psFile.exists()) {
			ArrayList<String> error = new ArrayList<String>();
			error.add("PS file does not exist");
			returnHash.put("error", error);
			return returnHash;
		}
		// Despite the name, this holds the absolute path of the script file itself, which is what
		// the invocation below needs.
		String scriptDir = psFile.getAbsolutePath();
		
		
		
		List<String> scriptArgs = new ArrayList<String>();
		scriptArgs.add("-ExecutionPolicy");
		scriptArgs.add("Bypass");
		scriptArgs.add("-NoLogo");
		scriptArgs.add("-NonInteractive");
		scriptArgs.add("-NoProfile");
		scriptArgs.add("-WindowStyle");
		scriptArgs.add("Hidden");
		// The command text becomes "&{& <script> <host> <user> <placeholder> }" inside quotes, so
		// PowerShell calls the script with the positional arguments in exactly that order. The
		// opening and closing tokens must stay paired around the script path and arguments.
		scriptArgs.add("\"&{&");
		scriptArgs.add(WMIUtil.escapePSArgs(scriptDir));
		if (powershellArgs != null && powershellArgs.size() > 0) {
			scriptArgs.addAll(powershellArgs);
        }
		scriptArgs.add("}\"");
		ProcessBuilderUtil pbu = new ProcessBuilderUtil(powershellPath, scriptArgs, env, 500);
		pbu.setAddWindowsPath(true);
		pbu.setIsPowershell(true);
		// CSV mode is set before runProcess so that getOutputfromCSV can return each output line
		// as an array of cells.
		pbu.setCSVFormat(true);
		pbu.runProcess();
		
		List<String[]> Allrecords = pbu.getOutputfromCSV();

		StringBuilder logOut = new StringBuilder();
		for(int i=0;i<Allrecords.size();i++){
			logOut.append(Arrays.toString(Allrecords.get(i)));
		}
		AMLog.info("HorizonView7 : ScriptOutput => "+logOut.toString());
		
		//Converting output into HashMap>>..
		String tableName="";
		// The parse is a small state machine. tableName names the section being read, and rows
		// seen while it is empty (before the first start marker or after an end marker) are
		// dropped.
		if(attrtype==0){ //value is configuration monitor attributes
			for (String[] row : Allrecords){
				if(row.length<1){
					//Dont add data
				}else{
					// The end marker is tested before the start marker, so a row containing
					// "ends-->" always closes the current table.
					if(row[0].indexOf("ends-->")!=-1){
						tableName="";
					}else if(row[0].indexOf("<--table")!=-1){
						// "<--table" is eight characters, so the substring starts at the following
						// space, and trim removes it. For example, "<--table License Details
						// starts-->" gives " License Details " and then "License Details". A row
						// holding "<--table" but not "starts-->" makes indexOf return -1, and
						// substring throws.
						tableName=row[0].substring(8,row[0].indexOf("starts-->")).trim();
					}else{
						for (String cellvalue : row){
							// A row with one empty cell comes from a blank output line, not from a
							// data row with a missing value, so it is skipped instead of becoming
							// "-".
							if(cellvalue.length() == 0 && row.length == 1){ //condition to avoid single empty value from csv when length is 1 but it not empty row from ouput.
								continue;
							}
							// A cell holding a pipe is treated as the header of the current table.
							// It is split on "|" and each name is trimmed, so "pool_id |
							// displayName|enabled" adds three names. A later header cell in the
							// same table appends to the same name list.
							if(!tableName.equals("") && cellvalue.indexOf("|")!=-1){
								ArrayList<String> attributeName = returnHash.get(tableName+"_attributeName");
								if(attributeName==null){
									attributeName = new ArrayList<String>();
									returnHash.put(tableName+"_attributeName", attributeName);
								}
								if(cellvalue.length()>0){
									// The pipe is escaped because split takes a regular
									// expression, and a bare "|" would match the empty string
									// between every character.
									String[] attributeNameArray = cellvalue.split("\\|");
									for(String eachAttribute : attributeNameArray){
										attributeName.add(eachAttribute.trim());
									}
								}
							}else if(!tableName.equals("") && !cellvalue.equals("\n")){
								ArrayList<String> attributeValue = returnHash.get(tableName+"_attributeValue");
								if(attributeValue==null){
									attributeValue = new ArrayList<String>();
									returnHash.put(tableName+"_attributeValue", attributeValue);
								}
								if(cellvalue.length()>0){
									String value = cellvalue.trim();
									// After trimming, any remaining carriage return, newline, tab,
									// backspace or form feed inside the value is removed, so the
									// conf output stays one record per line.
									value=value.replaceAll("(\\r|\\n|\\t|\\b|\\f)","");
									attributeValue.add(value);
								}else{
									// An empty cell still takes its place as "-", so every
									// following value keeps its column position.
									attributeValue.add("-");	//Non Available case
								}
							}
							else if(!tableName.equals("") && (cellvalue.equals("\n") || cellvalue.equals("\0") || cellvalue.equals("\r") || cellvalue.equals("\r") || cellvalue.equals("\b") || cellvalue.equals("\f"))){ //  \0 null, \n new line, \r carriage return, \b backspace, \f form feed
								try{
									int columnLength=0;
									int cellCount=0;
									ArrayList<String> attributeName = returnHash.get(tableName+"_attributeName");
									if(attributeName!=null){
										columnLength = attributeName.size();
										ArrayList<String> attributeValues = returnHash.get(tableName+"_attributeValue");
										if(attributeValues!=null){
											cellCount = attributeValues.size();
										}
										// An empty name list makes columnLength 0, and the modulo
										// then throws ArithmeticException, which the catch below
										// only prints.
										int mod=cellCount%columnLength;
										if(mod != 0){
											attributeValues.add("-");
										}
									}
								}catch(Exception ee){
									ee.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		AMLog.info("HorizonView7 : ScriptOutput : ErrorBuff=> "+pbu.getErrorBuff().toString());	
		// Standard error is checked after parsing, so the table can hold both parsed tables and an
		// "error" entry. Callers have to test for "error" rather than assume that data means
		// success.
		if(pbu.getErrorBuff().toString()!=null && !pbu.getErrorBuff().toString().equals("")){
			ArrayList<String> errorList = new ArrayList<String>();
			errorList.add(pbu.getErrorBuff().toString());
			returnHash.put("error", errorList);	
		}
		AMLog.debug("HorizonView7 : getPSOutput() : returnHash=>"+ returnHash);
		return returnHash;
	}
	    
	    
	/**
	 * Works from the CSV table built by getPSOutput. The connection broker is added first, then
	 * one monitor per AD domain, per vCenter and per event database, and finally a query monitor
	 * per event database. The last two steps read the same "Event Database Monitor Details" lists.
	 * A table that is absent gives empty lists after sortAttribute, so that kind of monitor is
	 * simply not added.
	 */
	public void handleViewInvetory(int viewHAID,Hashtable<String, ArrayList<String>> inventoryHash,HashMap<String, Object> args){
		
		 ViewMonitorsAdder adder = new ViewMonitorsAdder(viewHAID, args);
		 //Adding connection broker
		 adder.addConnectionBroker();
		 
		//Adding View Composer Active Directory monitor
		 ArrayList<String> cdomainAttribs = inventoryHash.get("Composer Domain Configuration Details"+"_attributeName");
		 ArrayList<String> cdomainAttribValues = inventoryHash.get("Composer Domain Configuration Details"+"_attributeValue");
		 addViewADMonitor(adder,cdomainAttribs,cdomainAttribValues);
		//Adding vCenter monitor 
		 ArrayList<String> vCenterAttribs = inventoryHash.get("vCenter Configuration Details"+"_attributeName");
		 ArrayList<String> vCenterAttribValues = inventoryHash.get("vCenter Configuration Details"+"_attributeValue");
		 addvCenterMonitor(adder,vCenterAttribs,vCenterAttribValues);
		//Adding Events DB MOnitor 
		 ArrayList<String> eventDBAttribs = inventoryHash.get("Event Database Monitor Details"+"_attributeName");
		 ArrayList<String> eventDBAttribValues = inventoryHash.get("Event Database Monitor Details"+"_attributeValue");
		 addEventsDBMonitor(adder,eventDBAttribs,eventDBAttribValues);
		//Adding Events DB Query(SQL) MOnitor 
		 addEventsDBQueryMonitor(adder,eventDBAttribs,eventDBAttribValues);
	}

   
	/**
	 * Public Method to Collect Horizon View Data
	 * 
	 * @param viewHAID
	 * @param inventoryHash
	 * @return data As String (Horizon View) conf file to be parsed
	 */
	public String collectViewMetrics(String viewHAID, Hashtable<String, ArrayList<String>> inventoryHash) {
		StringBuffer toReturn = new StringBuffer();

		// Entering License Details..
		ArrayList<String> licenseAttribs = inventoryHash.get("License Details" + "_attributeName");
		ArrayList<String> licenseAttribValues = inventoryHash.get("License Details" + "_attributeValue");
		toReturn.append(collectLicenseDetails(viewHAID, licenseAttribs, licenseAttribValues));

		// Adding the Connection broker Details to the conf file...
		ArrayList<String> cbAttribs = inventoryHash.get("Connection Broker Configuration Details" + "_attributeName");
		ArrayList<String> cbAttribValues = inventoryHash
				.get("Connection Broker Configuration Details" + "_attributeValue");
		ArrayList<String> cbMonAttribs = inventoryHash.get("Connection Broker Monitor Details" + "_attributeName");
		ArrayList<String> cbMonAttribValues = inventoryHash
				.get("Connection Broker Monitor Details" + "_attributeValue");
		toReturn.append(collectConnectionBrokerData(viewHAID, cbAttribs, cbAttribValues, cbMonAttribs,
				cbMonAttribValues));

		// Adding View Pool Details to the conf file ..
		ArrayList<String> poolAttribs = inventoryHash.get("View Pool" + "_attributeName");
		ArrayList<String> poolAttribValues = inventoryHash.get("View Pool" + "_attributeValue");
		toReturn.append(collectViewPoolData(viewHAID, poolAttribs, poolAttribValues));

		// Including VM details to the conf file
		ArrayList<String> vmAttribs = inventoryHash.get("VM Details" + "_attributeName");
		ArrayList<String> vmAttribValues = inventoryHash.get("VM Details" + "_attributeValue");
		toReturn.append(collectViewVMData(viewHAID, vmAttribs, vmAttribValues));

		// Adding Local Session Details and Remote Sessions
		ArrayList<String> remoteSessionAttribs = inventoryHash.get("Remote Session Details" + "_attributeName");
		ArrayList<String> remoteSessionAttribValues = inventoryHash.get("Remote Session Details" + "_attributeValue");
		ArrayList<String> localSessionAttribs = inventoryHash.get("Local Session Details" + "_attributeName");
		ArrayList<String> localSessionAttribValues = inventoryHash.get("Local Session Details" + "_attributeValue");
		// Local sessions are written before remote sessions, although the remote lists are fetched
		// first. Only the append order affects the output.
		toReturn.append(collectLocalSessionData(viewHAID, localSessionAttribs, localSessionAttribValues));
		toReturn.append(collectRemoteSessionData(viewHAID, remoteSessionAttribs, remoteSessionAttribValues));

		// Entering Composer Domain Configuration Details
		ArrayList<String> cdomainAttribs = inventoryHash.get("Composer Domain Configuration Details" + "_attributeName");
		ArrayList<String> cdomainAttribValues = inventoryHash
				.get("Composer Domain Configuration Details" + "_attributeValue");
		ArrayList<String> cdomainHealthAttribs = inventoryHash
				.get("Composer Domain Health Details" + "_attributeName");
		ArrayList<String> cdomainHealthAttribValues = inventoryHash
				.get("Composer Domain Health Details" + "_attributeValue");
		toReturn.append(collectViewADMonitor(viewHAID, cdomainAttribs, cdomainAttribValues, cdomainHealthAttribs,
				cdomainHealthAttribValues));

		// Entering vCenter Monitor Details
		ArrayList<String> vCenterAttribs = inventoryHash.get("vCenter Configuration Details" + "_attributeName");
		ArrayList<String> vCenterAttribValues = inventoryHash.get("vCenter Configuration Details" + "_attributeValue");
		ArrayList<String> vCenterMonAttribs = inventoryHash.get("vCenter Monitor Details" + "_attributeName");
		ArrayList<String> vCenterMonAttribValues = inventoryHash.get("vCenter Monitor Details" + "_attributeValue");
		toReturn.append(collectvCenterMonitor(viewHAID, vCenterAttribs, vCenterAttribValues, vCenterMonAttribs,
				vCenterMonAttribValues));

		// Entering Events DB Monitor Details
		ArrayList<String> eventDBAttribs = inventoryHash.get("Event Database Monitor Details" + "_attributeName");
		ArrayList<String> eventDBAttribValues = inventoryHash
				.get("Event Database Monitor Details" + "_attributeValue");
		// The events database part is written last and as name=value lines, not as a marked table.
		toReturn.append(collectEventsDBMonitor(viewHAID, eventDBAttribs, eventDBAttribValues));

		return toReturn.toString();
	}
	
	
	/**
	 * Deals the flat value list out round-robin: value n goes to the column at position n modulo
	 * the number of names. For example, names [id, name] and values [1, a, 2, b, 3] give id=[1, 2,
	 * 3] and name=[a, b]. Lists can therefore differ in length by one when the count does not
	 * divide evenly. Null input returns an empty table, never null.
	 */
	public Hashtable<String, ArrayList<String>> sortAttribute(ArrayList<String> attributeNames,ArrayList<String> attributeValues) {
		Hashtable<String, ArrayList<String>> returnHash = new Hashtable<String, ArrayList<String>>();
		if(attributeNames!=null && attributeValues!=null) {
			try {
			int attributeCount = attributeNames.size();
				int i = 0; 
				for(int n=0; n<attributeValues.size(); n++){	
					//attributeCount takes care of the total number of attributes to be divided ..
					//to separate it for each set and n takes care of the total number of total values 
					ArrayList<String> attribValueList = returnHash.get(attributeNames.get(i));
					if(attribValueList==null){
						attribValueList = new ArrayList<String>();
						returnHash.put(attributeNames.get(i), attribValueList);
					}
					//For setting the attributeValue in order of the attributeName
					attribValueList.add(attributeValues.get(n));
					// The index wraps back to 0 after the last name, which starts the next record.
					if(i<attributeCount-1){ i++; }else{ i=0; }
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
		return returnHash;
	}
	
	/**
	 * The row count comes from the "ExpiryDate" column. The other two columns are read at the same
	 * index, so a missing or shorter column throws. The rows already written are kept, and the end
	 * marker is still appended because it sits after the try block.
	 */
	private String collectLicenseDetails(String viewHAID,ArrayList<String> licenseAttribs, ArrayList<String> licenseAttribValues) {
		StringBuffer licenseDetails = new StringBuffer();
		Hashtable<String, ArrayList<String>> licenseData = sortAttribute(licenseAttribs,licenseAttribValues);
		licenseDetails.append("<--table License starts-->\n");
		// Header columns are joined with a tab and a pipe. The CSV parser splits header cells on
		// "|" and trims them, so this text format matches what it reads back.
		licenseDetails.append("ExpiryDate"+"\t|"+"LocalModeEnabled"+"\t|"+"ViewComposerEnabled"+"\n");
		try{
			ArrayList<String> values = licenseData.get("ExpiryDate");
			if(values!=null){
				for(int n=0; n<values.size(); n++) {
					// A null cell is written as "-", the same marker used for empty CSV cells.
					licenseDetails.append((values.get(n)!=null?values.get(n):"-")+"\t|");
					licenseDetails.append((licenseData.get("LocalModeEnabled").get(n)!=null?licenseData.get("LocalModeEnabled").get(n):"-")+"\t|");
					licenseDetails.append((licenseData.get("ViewComposerEnabled").get(n)!=null?licenseData.get("ViewComposerEnabled").get(n):"-"));
					licenseDetails.append("\n");
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		licenseDetails.append("<--table License ends-->\n");
		AMLog.info("VMwareHorizonViewDiscovery : collectLicenseDetails : licenseData( "+viewHAID+" ) ======> "+licenseDetails.toString());
		return licenseDetails.toString();
	}


	/**
	 * Each output row joins two script tables by position. The configuration table supplies the
	 * first five columns and the monitor table the rest, so both tables must list the brokers in
	 * the same order. A broker count taken from "broker_id" that is larger than either table's
	 * lists throws partway through a row.
	 */
	private String collectConnectionBrokerData(String viewHAID,ArrayList<String> cbAttribs, ArrayList<String> cbAttribValues, 
			ArrayList<String> cbMonAttribs, ArrayList<String> cbMonAttribValues) {
		StringBuffer connectionBrokerData = new StringBuffer();
		Hashtable<String, ArrayList<String>> connectionBrokerConfigData = sortAttribute(cbAttribs,cbAttribValues);
		Hashtable<String, ArrayList<String>> connectionBrokerMonitorData = sortAttribute(cbMonAttribs,cbMonAttribValues);
		AMLog.info("VMwareHorizonViewDiscovery : collectConnectionBrokerData : connectionBrokerConfigData( "+viewHAID+" ) ======> "+connectionBrokerConfigData+"\n"+"connectionBrokerMonitorData:"+connectionBrokerMonitorData);
		connectionBrokerData.append("<--table Connectionbroker starts-->\n");
		
		connectionBrokerData.append("ViewBrokerId"+"\t|"+
								 "Activation"+"\t|"+
								 "LastBackup"+"\t|"+
								 "Type"+"\t|"+
								 "ExternalURL"+"\t|"+
								 "FullName"+"\t|"+
								 "IsAlive"+"\t|"+
								 "Version"+"\t|"+
								 "Build"+"\t|"+
								 "ClusterId"+"\t|"+
								 "dns"+"\t|"+
								 "Netbiosname"+"\t|"+
								 "ip"+"\t|"+
								 "TotalSessions"+"\t|"+
								 "TotalSessionsHigh"+"\t|"+
								 "TotalSVISessions"+"\t|"+
								 "TotalSVISessionsHigh"+"\t|"+
								 "TotalCheckedOutVms"+"\t|"+
								 "TotalCheckedOutVmsHigh"+
								 "\n");
		
		try{
			// "broker_id" decides how many rows are written. Without it, only the header and the
			// markers are output.
			ArrayList<String> values = connectionBrokerConfigData.get("broker_id");
			if(values!=null){
				for(int n=0; n<values.size(); n++) {
					connectionBrokerData.append((values.get(n)!=null?values.get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerConfigData.get("activation").get(n)!=null?connectionBrokerConfigData.get("activation").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerConfigData.get("lastBackup").get(n)!=null?connectionBrokerConfigData.get("lastBackup").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerConfigData.get("type").get(n)!=null?connectionBrokerConfigData.get("type").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerConfigData.get("externalURL").get(n)!=null?connectionBrokerConfigData.get("externalURL").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("fullName").get(n)!=null?connectionBrokerMonitorData.get("fullName").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("isAlive").get(n)!=null?connectionBrokerMonitorData.get("isAlive").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("version").get(n)!=null?connectionBrokerMonitorData.get("version").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("build").get(n)!=null?connectionBrokerMonitorData.get("build").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("clusterId").get(n)!=null?connectionBrokerMonitorData.get("clusterId").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("dns").get(n)!=null?connectionBrokerMonitorData.get("dns").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("netbiosName").get(n)!=null?connectionBrokerMonitorData.get("netbiosName").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("ip").get(n)!=null?connectionBrokerMonitorData.get("ip").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("totalSessions").get(n)!=null?connectionBrokerMonitorData.get("totalSessions").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("totalSessionsHigh").get(n)!=null?connectionBrokerMonitorData.get("totalSessionsHigh").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("totalSVISessions").get(n)!=null?connectionBrokerMonitorData.get("totalSVISessions").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("totalSVISessionsHigh").get(n)!=null?connectionBrokerMonitorData.get("totalSVISessionsHigh").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("totalCheckedOutVms").get(n)!=null?connectionBrokerMonitorData.get("totalCheckedOutVms").get(n):"-")+"\t|");
					connectionBrokerData.append((connectionBrokerMonitorData.get("totalCheckedOutVmsHigh").get(n)!=null?connectionBrokerMonitorData.get("totalCheckedOutVmsHigh").get(n):"-"));
					connectionBrokerData.append("\n");
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		connectionBrokerData.append("<--table Connectionbroker ends-->\n");
		return connectionBrokerData.toString();
	}
	
	/**
	 * Writes one row per "pool_id" value, with sixteen columns all taken from the "View Pool"
	 * table. Source keys use the script's spelling, for example "minprovisioneddesktops", while
	 * the header uses its own names.
	 */
	private String collectViewPoolData(String viewHAID, ArrayList<String> poolAttribs,ArrayList<String> poolAttribValues) {
		StringBuffer viewPoolDetails = new StringBuffer();
		Hashtable<String, ArrayList<String>> viewPoolData = sortAttribute(poolAttribs,poolAttribValues);
		AMLog.info("VMwareHorizonViewDiscovery : collectViewPoolData : viewPoolData( "+viewHAID+" ) ======> "+viewPoolData);
		viewPoolDetails.append("<--table Pool starts-->\n");
		viewPoolDetails.append("Poolid"+"\t|"+
								 "Displayname"+"\t|"+
								 "Enabled"+"\t|"+
								 "DatastoreDisplayPaths"+"\t|"+
								 "ResourcePoolDisplayPath"+"\t|"+
								 "VmFolderDisplayPath"+"\t|"+
								 "ParentVMPath"+"\t|"+
								 "ParentVMSnapshotPath"+"\t|"+
								 "ComposerDomain"+"\t|"+
								 "DeliveryModel"+"\t|"+
								 "ProvisionEnabled"+"\t|"+
								 "Minprovisioneddesktops"+"\t|"+
								 "HeadroomCount"+"\t|"+
								 "MaximumCount"+"\t|"+
								 "MinimumCount"+"\t|"+
								 "Protocol"+
								 "\n");
		try{
			// Every listed column key must be present with at least as many values as "pool_id".
			// Otherwise the exception stops the remaining rows, but the end marker is still
			// written.
			ArrayList<String> values = viewPoolData.get("pool_id");
			if(values!=null){
				for(int n=0; n<values.size(); n++) {
					viewPoolDetails.append((values.get(n)!=null?values.get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("displayName").get(n)!=null?viewPoolData.get("displayName").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("enabled").get(n)!=null?viewPoolData.get("enabled").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("datastoreDisplayPaths").get(n)!=null?viewPoolData.get("datastoreDisplayPaths").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("resourcePoolDisplayPath").get(n)!=null?viewPoolData.get("resourcePoolDisplayPath").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("vmFolderDisplayPath").get(n)!=null?viewPoolData.get("vmFolderDisplayPath").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("parentVMPath").get(n)!=null?viewPoolData.get("parentVMPath").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("parentVMSnapshotPath").get(n)!=null?viewPoolData.get("parentVMSnapshotPath").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("composerDomain").get(n)!=null?viewPoolData.get("composerDomain").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("deliveryModel").get(n)!=null?viewPoolData.get("deliveryModel").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("provisionEnabled").get(n)!=null?viewPoolData.get("provisionEnabled").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("minprovisioneddesktops").get(n)!=null?viewPoolData.get("minprovisioneddesktops").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("headroomCount").get(n)!=null?viewPoolData.get("headroomCount").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("maximumCount").get(n)!=null?viewPoolData.get("maximumCount").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("minimumCount").get(n)!=null?viewPoolData.get("minimumCount").get(n):"-")+"\t|");
					viewPoolDetails.append((viewPoolData.get("protocol").get(n)!=null?viewPoolData.get("protocol").get(n):"-"));
					viewPoolDetails.append("\n");
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		viewPoolDetails.append("<--table Pool ends-->\n");
		return viewPoolDetails.toString();
	}

	/**
	 * Writes one row per "vm" value. Source keys such as "machine_id", "vc_id" and "pool_id" are
	 * renamed in the header to "Machineid", "vcid" and "Poolid". The log line includes the raw
	 * name and value lists for tracing the column split.
	 */
	private String collectViewVMData(String viewHAID, ArrayList<String> vmAttribs, ArrayList<String> vmAttribValues) {
		//Setting VM Data for view 
		StringBuffer vmDetails = new StringBuffer();
		Hashtable<String, ArrayList<String>> vmData = sortAttribute(vmAttribs,vmAttribValues);
		AMLog.info("VMwareHorizonViewUtil : vmData( "+viewHAID+" ) ======> \n"+"vmAttribs="+vmAttribs+" \n vmAttribValues="+vmAttribValues+" \n"+"vmData="+vmData);
		vmDetails.append("<--table VMDetails starts-->\n");
		vmDetails.append("vm"+"\t|"+
							 "HostName"+"\t|"+
							 "IPAddress"+"\t|"+
							 "Machineid"+"\t|"+
							 "vcid"+"\t|"+
							 "Name"+"\t|"+
							 "UnescapedName"+"\t|"+
							 "Path"+"\t|"+
							 "IsInPool"+"\t|"+
							 "Poolid"+"\t|"+
							 "IsLinkedClone"+"\t|"+
							 "GuestFullName"+"\t|"+
							 "id"+
							 "\n");
		try{
			// The "vm" column sets the row count. The other twelve columns are read at the same
			// index.
			ArrayList<String> values = vmData.get("vm");
			if(values!=null){
				for(int n=0; n<values.size(); n++) {
					vmDetails.append((values.get(n)!=null?values.get(n):"-")+"\t|");
					vmDetails.append((vmData.get("HostName").get(n)!=null?vmData.get("HostName").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("IPAddress").get(n)!=null?vmData.get("IPAddress").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("machine_id").get(n)!=null?vmData.get("machine_id").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("vc_id").get(n)!=null?vmData.get("vc_id").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("Name").get(n)!=null?vmData.get("Name").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("UnescapedName").get(n)!=null?vmData.get("UnescapedName").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("Path").get(n)!=null?vmData.get("Path").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("isInPool").get(n)!=null?vmData.get("isInPool").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("pool_id").get(n)!=null?vmData.get("pool_id").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("isLinkedClone").get(n)!=null?vmData.get("isLinkedClone").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("GuestFullName").get(n)!=null?vmData.get("GuestFullName").get(n):"-")+"\t|");
					vmDetails.append((vmData.get("id").get(n)!=null?vmData.get("id").get(n):"-"));
					vmDetails.append("\n");
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		vmDetails.append("<--table VMDetails ends-->\n");
		return vmDetails.toString();
	}
	
	/**
	 * Local and remote sessions share one header and one set of source keys. Only the table name
	 * in the markers differs, so a change to one layout must be copied to the other.
	 */
	private String collectLocalSessionData(String viewHAID,ArrayList<String> localSessionAttribs, ArrayList<String> localSessionAttribValues) {
		//Setting LocalSession Data for view 
		StringBuffer localSessionDetails = new StringBuffer();
		Hashtable<String, ArrayList<String>> localSessionData = sortAttribute(localSessionAttribs,localSessionAttribValues);
		localSessionDetails.append("<--table Localsessions starts-->\n");
		localSessionDetails.append("session"+"\t|"+
								 "Poolid"+"\t|"+
								 "DNSName"+"\t|"+
								 "Username"+"\t|"+
								 "StartTime"+"\t|"+
								 "State"+"\t|"+
								 "Protocol"+"\t|"+
								 "Duration"+
								 "\n");
		try{
			// Rows are counted from the "session" column, and the seven other columns are read at
			// the same index.
			ArrayList<String> values = localSessionData.get("session");
			if(values!=null){
				for(int n=0; n<values.size(); n++) {
					localSessionDetails.append((values.get(n)!=null?values.get(n):"-")+"\t|");
					localSessionDetails.append((localSessionData.get("pool_id").get(n)!=null?localSessionData.get("pool_id").get(n):"-")+"\t|");
					localSessionDetails.append((localSessionData.get("DNSName").get(n)!=null?localSessionData.get("DNSName").get(n):"-")+"\t|");
					localSessionDetails.append((localSessionData.get("Username").get(n)!=null?localSessionData.get("Username").get(n):"-")+"\t|");
					localSessionDetails.append((localSessionData.get("startTime").get(n)!=null?localSessionData.get("startTime").get(n):"-")+"\t|");
					localSessionDetails.append((localSessionData.get("state").get(n)!=null?localSessionData.get("state").get(n):"-")+"\t|");
					localSessionDetails.append((localSessionData.get("protocol").get(n)!=null?localSessionData.get("protocol").get(n):"-")+"\t|");
					localSessionDetails.append((localSessionData.get("duration").get(n)!=null?localSessionData.get("duration").get(n):"-"));
					localSessionDetails.append("\n");
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		localSessionDetails.append("<--table Localsessions ends-->\n");
		return localSessionDetails.toString();
	}
	
	/**
	 * Same layout as local sessions under the "Remotesessions" markers. It is fed from the "Remote
	 * Session Details" table.
	 */
	private String collectRemoteSessionData(String viewHAID,ArrayList<String> remoteSessionAttribs, ArrayList<String> remoteSessionAttribValues) {
		//Setting RemoteSession Data for view 
		StringBuffer remoteSessionDetails = new StringBuffer();
		Hashtable<String, ArrayList<String>> remoteSessionData = sortAttribute(remoteSessionAttribs,remoteSessionAttribValues);
		remoteSessionDetails.append("<--table Remotesessions starts-->\n");
		remoteSessionDetails.append("session"+"\t|"+
								 "Poolid"+"\t|"+
								 "DNSName"+"\t|"+
								 "Username"+"\t|"+
								 "StartTime"+"\t|"+
								 "State"+"\t|"+
								 "Protocol"+"\t|"+
								 "Duration"+
								 "\n");
		try{
			// If "session" is absent, only the header and markers come out, which keeps the block
			// well-formed for the parser.
			ArrayList<String> values = remoteSessionData.get("session");
			if(values!=null){
				for(int n=0; n<values.size(); n++) {
					remoteSessionDetails.append((values.get(n)!=null?values.get(n):"-")+"\t|");
					remoteSessionDetails.append((remoteSessionData.get("pool_id").get(n)!=null?remoteSessionData.get("pool_id").get(n):"-")+"\t|");
					remoteSessionDetails.append((remoteSessionData.get("DNSName").get(n)!=null?remoteSessionData.get("DNSName").get(n):"-")+"\t|");
					remoteSessionDetails.append((remoteSessionData.get("Username").get(n)!=null?remoteSessionData.get("Username").get(n):"-")+"\t|");
					remoteSessionDetails.append((remoteSessionData.get("startTime").get(n)!=null?remoteSessionData.get("startTime").get(n):"-")+"\t|");
					remoteSessionDetails.append((remoteSessionData.get("state").get(n)!=null?remoteSessionData.get("state").get(n):"-")+"\t|");
					remoteSessionDetails.append((remoteSessionData.get("protocol").get(n)!=null?remoteSessionData.get("protocol").get(n):"-")+"\t|");
					remoteSessionDetails.append((remoteSessionData.get("duration").get(n)!=null?remoteSessionData.get("duration").get(n):"-"));
					remoteSessionDetails.append("\n");
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		remoteSessionDetails.append("<--table Remotesessions ends-->\n");
		return remoteSessionDetails.toString();
	}
	
	/**
	 * Joins the vCenter configuration and vCenter monitor tables by position. The first eight
	 * columns come from the configuration data and the remaining ten from the monitor data, so row
	 * n of each must describe the same vCenter. The row count follows "vc_id".
	 */
	private String collectvCenterMonitor(String viewHAID,ArrayList<String> vCenterAttribs, ArrayList<String> vCenterAttribValues, 
			ArrayList<String> vCenterMonAttribs, ArrayList<String> vCenterMonAttribValues) {
		StringBuffer vCenterData = new StringBuffer();
		Hashtable<String, ArrayList<String>> vCenterConfigData = sortAttribute(vCenterAttribs,vCenterAttribValues);
		Hashtable<String, ArrayList<String>> vCenterMonitorData = sortAttribute(vCenterMonAttribs,vCenterMonAttribValues);
		AMLog.info("VMwareHorizonViewDiscovery : collectvCenterMonitor : vCenterConfigData( "+viewHAID+" ) ======> "+vCenterConfigData+"\n"+"vCenterMonitorData:"+vCenterMonitorData);
		vCenterData.append("<--table vCenter starts-->\n");
		vCenterData.append("VcenterID"+"\t|"+
						 "HostName"+"\t|"+
						 "Port"+"\t|"+
						 "ServerURL"+"\t|"+
						 "ComposerURL"+"\t|"+
						 "ADConfig"+"\t|"+
						 "CreateRampFactor"+"\t|"+
						 "DeleteRampFactor"+"\t|"+
						 "Version"+"\t|"+
						 "ComposerEnabled"+"\t|"+
						 "BrokerEntry"+"\t|"+
						 "CertValid"+"\t|"+
						 "CertStarts"+"\t|"+
						 "CertExpires"+"\t|"+
						 "CertReasons"+"\t|"+
						 "CertAboutToExpire"+"\t|"+
						 "CertThumbprintMatched"+"\t|"+
						 "State"+
						 "\n");
		
		try{
			ArrayList<String> values = vCenterConfigData.get("vc_id");
			if(values!=null){
				for(int n=0; n<values.size(); n++) {
					vCenterData.append((values.get(n)!=null?values.get(n):"-")+"\t|");
					// The "serverName" key is written under the "HostName" header.
					// addvCenterMonitor reads the same key as the vCenter host.
					vCenterData.append((vCenterConfigData.get("serverName").get(n)!=null?vCenterConfigData.get("serverName").get(n):"-")+"\t|");
					vCenterData.append((vCenterConfigData.get("port").get(n)!=null?vCenterConfigData.get("port").get(n):"-")+"\t|");
					vCenterData.append((vCenterConfigData.get("serverUrl").get(n)!=null?vCenterConfigData.get("serverUrl").get(n):"-")+"\t|");
					vCenterData.append((vCenterConfigData.get("composerUrl").get(n)!=null?vCenterConfigData.get("composerUrl").get(n):"-")+"\t|");
					vCenterData.append((vCenterConfigData.get("adConfig").get(n)!=null?vCenterConfigData.get("adConfig").get(n):"-")+"\t|");
					vCenterData.append((vCenterConfigData.get("createRampFactor").get(n)!=null?vCenterConfigData.get("createRampFactor").get(n):"-")+"\t|");
					vCenterData.append((vCenterConfigData.get("deleteRampFactor").get(n)!=null?vCenterConfigData.get("deleteRampFactor").get(n):"-")+"\t|");
					vCenterData.append((vCenterMonitorData.get("version").get(n)!=null?vCenterMonitorData.get("version").get(n):"-")+"\t|");
					vCenterData.append((vCenterMonitorData.get("isComposerEnabled").get(n)!=null?vCenterMonitorData.get("isComposerEnabled").get(n):"-")+"\t|");
					vCenterData.append((vCenterMonitorData.get("brokerEntry").get(n)!=null?vCenterMonitorData.get("brokerEntry").get(n):"-")+"\t|");
					vCenterData.append((vCenterMonitorData.get("certValid").get(n)!=null?vCenterMonitorData.get("certValid").get(n):"-")+"\t|");
					vCenterData.append((vCenterMonitorData.get("certStarts").get(n)!=null?vCenterMonitorData.get("certStarts").get(n):"-")+"\t|");
					vCenterData.append((vCenterMonitorData.get("certExpires").get(n)!=null?vCenterMonitorData.get("certExpires").get(n):"-")+"\t|");
					vCenterData.append((vCenterMonitorData.get("certReasons").get(n)!=null?vCenterMonitorData.get("certReasons").get(n):"-")+"\t|");
					vCenterData.append((vCenterMonitorData.get("certAboutToExpire").get(n)!=null?vCenterMonitorData.get("certAboutToExpire").get(n):"-")+"\t|");
					vCenterData.append((vCenterMonitorData.get("certThumbprintMatched").get(n)!=null?vCenterMonitorData.get("certThumbprintMatched").get(n):"-")+"\t|");
					vCenterData.append((vCenterMonitorData.get("state").get(n)!=null?vCenterMonitorData.get("state").get(n):"-"));
					vCenterData.append("\n");
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		vCenterData.append("<--table vCenter ends-->\n");
		return vCenterData.toString();
	}
	
	/**
	 * Joins the composer domain configuration with its health table by position, with one row per
	 * "composer_ad_id". The configuration supplies the ID, domain, user and vCenter ID, and the
	 * health table supplies the domain list and problem flag.
	 */
	private String collectViewADMonitor(String viewHAID,ArrayList<String> cdomainAttribs, ArrayList<String> cdomainAttribValues, 
			ArrayList<String> cdomainHealthAttribs, ArrayList<String> cdomainHealthAttribValues) {
		StringBuffer viewdomainData = new StringBuffer();
		Hashtable<String, ArrayList<String>> viewADData = sortAttribute(cdomainAttribs,cdomainAttribValues);																				
		Hashtable<String, ArrayList<String>> viewADMonitorData = sortAttribute(cdomainHealthAttribs,cdomainHealthAttribValues);
		AMLog.info("VMwareHorizonViewDiscovery : collectViewADMonitor : viewADData( "+viewHAID+" ) ======> "+viewADData+"\n"+"viewADMonitorData:"+viewADMonitorData);
		viewdomainData.append("<--table ComposerDomain starts-->\n");
		viewdomainData.append("ComposerADID"+"\t|"+
								 "Domain"+"\t|"+
								 "Username"+"\t|"+
								 "VCenterID"+"\t|"+
								 "Domains"+"\t|"+
								 "IsProblem"+
								 "\n");
		try{
			ArrayList<String> values = viewADData.get("composer_ad_id");
			if(values!=null){
				for(int n=0; n<values.size(); n++) {
					viewdomainData.append((values.get(n)!=null?values.get(n):"-")+"\t|");
					viewdomainData.append((viewADData.get("domain").get(n)!=null?viewADData.get("domain").get(n):"-")+"\t|");
					viewdomainData.append((viewADData.get("username").get(n)!=null?viewADData.get("username").get(n):"-")+"\t|");
					// The key is looked up as "vc-id", with a hyphen, exactly as it must appear in
					// the script's header.
					viewdomainData.append((viewADData.get("vc-id").get(n)!=null?viewADData.get("vc-id").get(n):"-")+"\t|");
					viewdomainData.append((viewADMonitorData.get("domains").get(n)!=null?viewADMonitorData.get("domains").get(n):"-")+"\t|");
					viewdomainData.append((viewADMonitorData.get("isProblem").get(n)!=null?viewADMonitorData.get("isProblem").get(n):"-"));
					viewdomainData.append("\n");
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		viewdomainData.append("<--table ComposerDomain ends-->\n");
		return viewdomainData.toString();
	}
	
	/**
	 * Unlike the other collectors, this writes no table markers and no header, only name=value
	 * lines for the first event database. For example, a Server column holding [db1, db2] yields
	 * just "Server=db1".
	 */
	private String collectEventsDBMonitor(String viewHAID,ArrayList<String> eventDBAttribs, ArrayList<String> eventDBAttribValues) {
		StringBuffer eventsDBData = new StringBuffer();
		Hashtable<String, ArrayList<String>> eventsDBSortData = sortAttribute(eventDBAttribs,eventDBAttribValues);
		AMLog.info("VMwareHorizonViewDiscovery : collectViewADMonitor : eventsDBData( "+viewHAID+" ) ======> "+eventsDBSortData);
		
		// The column names are used both as lookup keys and as the names written to the output, so
		// renaming one changes both at once.
		String[] columns = { "Server", "Port", "ServerType", "DBName", "TablePrefix", "State", "Connected", "ConnectedNode", "Error" };
		
		try{
			
			// only the first value of each column is written, as name=value lines
			for (String column : columns) {
				// Columns the script did not return are left out entirely instead of being written
				// as "-". A present but null first value is written as "-".
				if (eventsDBSortData.get(column) != null) {
					String value = eventsDBSortData.get(column).get(0);
					value = ((value==null) ? "-" : value);
					eventsDBData.append(column).append("=").append(value).append("\n");
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}
		return eventsDBData.toString();
	}
	
	/**
	 * Adds one AD domain monitor per "domain" value, passing the "username" value at the same
	 * index. The "username" list must be at least as long as the "domain" list. Nothing here
	 * catches the exception otherwise, so it escapes to handleViewInvetory.
	 */
	public void addViewADMonitor(ViewMonitorsAdder adder,ArrayList<String> cdomainAttribs, ArrayList<String> cdomainAttribValues){
		Hashtable<String, ArrayList<String>> viewAdData = sortAttribute(cdomainAttribs,cdomainAttribValues);
		AMLog.info("VMwareHorizonViewUtil : addViewADMonitor : viewAdData( "+adder.getViewHAID()+" ) ======> "+viewAdData);
		if(viewAdData!=null){
			ArrayList<String> domainList = viewAdData.get("domain");
			// The null test sits in the loop condition, so a table without a "domain" column adds
			// no monitors instead of failing.
			for(int n=0; domainList!=null && n<domainList.size(); n++) {
				String domain = viewAdData.get("domain").get(n);
				String username = viewAdData.get("username").get(n);
				adder.addADDomainMonitor(domain,username);
			}
		}
	 }

	/**
	 * Adds one vCenter per "serverName" value, with port and user taken from the same index. The
	 * fourth argument is always an empty string. The "port" and "username" columns must be at
	 * least as long as "serverName".
	 */
	private void addvCenterMonitor(ViewMonitorsAdder adder,ArrayList<String> vCenterAttribs, ArrayList<String> vCenterAttribValues) {
		Hashtable<String, ArrayList<String>> vcenterMonitorData = sortAttribute(vCenterAttribs,vCenterAttribValues);
		AMLog.info("VMwareHorizonViewUtil : addvCenterMonitor : vcenterMonitorData( "+adder.getViewHAID()+" ) ======> "+vcenterMonitorData);
		if(vcenterMonitorData!=null){
			ArrayList<String> vcenterList = vcenterMonitorData.get("serverName");
			for(int n=0; vcenterList!=null && n<vcenterList.size(); n++) {
				String vcHost = vcenterMonitorData.get("serverName").get(n);
				String vcPort = vcenterMonitorData.get("port").get(n);
				String username = vcenterMonitorData.get("username").get(n);
				adder.addVCenterHAI(vcHost,vcPort,username,"");
			}
		}
		 
	}
	
	/**
	 * Adds one database monitor per "Server" value, with its port and server type. The user is
	 * always the fixed string "sa", and the next two arguments are always empty strings.
	 */
	private void addEventsDBMonitor(ViewMonitorsAdder adder,ArrayList<String> eventDBAttribs, ArrayList<String> eventDBAttribValues) {
		Hashtable<String, ArrayList<String>> eventsDBData = sortAttribute(eventDBAttribs,eventDBAttribValues);
		AMLog.info("VMwareHorizonViewUtil : addEventsDBMonitor : eventsDBData( "+adder.getViewHAID()+" ) ======> "+eventsDBData);
		if(eventsDBData!=null){
			ArrayList<String> dbHostList = eventsDBData.get("Server");
			for(int n=0; dbHostList!=null && n<dbHostList.size(); n++) {
				String dbHost = eventsDBData.get("Server").get(n);
				String dbPort = eventsDBData.get("Port").get(n);
				String serverType = eventsDBData.get("ServerType").get(n);
				String dbName = eventsDBData.get("DBName").get(n);
				String username = "sa";
				adder.addDBMonitor(dbHost,dbPort,username,"","",serverType);
			}
		}
		 
	}
	
	/**
	 * Reads the same event database table as addEventsDBMonitor, but adds a query monitor that
	 * also needs the database name and the "TablePrefix" value at the same index.
	 */
	private void addEventsDBQueryMonitor(ViewMonitorsAdder adder,ArrayList<String> eventDBAttribs, ArrayList<String> eventDBAttribValues) {
		Hashtable<String, ArrayList<String>> eventsDBData = sortAttribute(eventDBAttribs,eventDBAttribValues);
		AMLog.info("VMwareHorizonViewUtil : addEventsDBQueryMonitor : eventsDBData( "+adder.getViewHAID()+" ) ======> "+eventsDBData);
		if(eventsDBData!=null){
			ArrayList<String> dbHostList = eventsDBData.get("Server");
			for(int n=0; dbHostList!=null && n<dbHostList.size(); n++) {
				String dbHost = eventsDBData.get("Server").get(n);
				String dbPort = eventsDBData.get("Port").get(n);
				String serverType = eventsDBData.get("ServerType").get(n);
				String dbName = eventsDBData.get("DBName").get(n);
				String tableNamePrefix = eventsDBData.get("TablePrefix").get(n);
				adder.addQueryMonitor(dbHost,dbPort,dbName,serverType,tableNamePrefix);
			}
		}
	}
	

	/**
	 * Powershell call to execute ps file based on the scriptToExecute parameter
	 * 
	 * @param discoveryArguments
	 * @return script output starting at the first '{'
	 */
	public String getHVDataViaPowershell(HashMap<String, Object> discoveryArguments) {

		ArrayList<String> powershellArgs = new ArrayList<String>();

		String host = (String) discoveryArguments.get("HOSTNAME");
		String userName = (String) discoveryArguments.get("USERNAME");
		String password = (String) discoveryArguments.get("PASSWORD");

		powershellArgs.add(WMIUtil.escapePSArgs(host));
		powershellArgs.add(WMIUtil.escapePSArgs(userName));
		powershellArgs.add("*****");
		
		if(discoveryArguments.containsKey("SelectedMetric")) {
			powershellArgs.add((String) discoveryArguments.get("SelectedMetric"));
		}

		if (discoveryArguments.containsKey("CheckAuth")) {
			powershellArgs.add((String) discoveryArguments.get("CheckAuth"));
		}
		
		Map<String, String> env = new HashMap<>();
		// As in getPSOutput, the password travels only in the environment map, under the key host
		// + "##" + user.
		env.put(String.join("##", host, userName), password);

		String scriptToExecute = HorizonConstants.PSScript.HORIZON_DC_SCRIPT_V8;
		if(discoveryArguments.containsKey("ScriptToExecute")) {
			scriptToExecute = (String)discoveryArguments.get("ScriptToExecute");
		}
		
		String scriptOutput = getHorizonViewScriptOutput(powershellArgs, env, scriptToExecute);
		
		// Whatever the script prints before its JSON is discarded here, and a missing JSON body
		// becomes a RuntimeException instead of an empty string.
		return removeErrorsAndGetJson(scriptOutput);
	}
    
	/**
	 * Returns the text from the first '{' to the end. For example, "WARNING: x\n{\"a\":1}" becomes
	 * "{\"a\":1}". Text after the closing brace is kept, and null output throws
	 * NullPointerException at indexOf.
	 */
	private String removeErrorsAndGetJson(String scriptOutput) {
		int indexOfStartCurly = scriptOutput.indexOf("{");
		if (indexOfStartCurly == -1) {
			throw new RuntimeException("Unable to find json syntax in script output");
		}
		return scriptOutput.substring(indexOfStartCurly, scriptOutput.length());
	}

	/**
	 * Shared runner for the JSON scripts. A missing script file throws RuntimeException, unlike
	 * getPSOutput. CSV mode is not set, so the whole standard output is returned as one string.
	 * Standard error is only logged, never returned.
	 */
	private static String getHorizonViewScriptOutput(ArrayList<String> psArgs, Map<String, String> env, String scriptFilePath) {
		File psFile = new File(scriptFilePath);
		if (!psFile.exists()) {
			throw new RuntimeException("PowerShell script named '" + psFile.getName() + "' is not found.");
		}
		String scriptDir = psFile.getAbsolutePath();
		
		List<String> scriptArgs = new ArrayList<String>();
		scriptArgs.add("-ExecutionPolicy");
		scriptArgs.add("Bypass");
		scriptArgs.add("-NoLogo");
		scriptArgs.add("-NonInteractive");
		scriptArgs.add("-NoProfile");
		scriptArgs.add("-WindowStyle");
		scriptArgs.add("Hidden");
		// The quoted "&{& ... }" wrapper matches the one in getPSOutput. The script path comes
		// first, followed by the positional arguments in list order.
		scriptArgs.add("\"&{&");
		scriptArgs.add(WMIUtil.escapePSArgs(scriptDir));
		if (psArgs != null && psArgs.size() > 0) {
			scriptArgs.addAll(psArgs);
		}
		scriptArgs.add("}\"");
		ProcessBuilderUtil pbu = new ProcessBuilderUtil(powershellPath, scriptArgs, env, 500);
		pbu.setAddWindowsPath(true);
		pbu.setIsPowershell(true);
		pbu.runProcess();

		String scriptOut = pbu.getOutputBuff().toString();
		AMLog.info("HorizonView : ScriptOutput => "+scriptOut);
		AMLog.info("HorizonView : ScriptOutput : ErrorBuff=> "+pbu.getErrorBuff());
		
		return scriptOut;
	}

	/**
	 * Method to Parse Powershell response to get authentication result
	 * 
	 * @param jsonResponse
	 * @return authProps
	 */
	public Properties getCheckAuthResultProps(String jsonResponse) {
		// The checks run in order and later ones overwrite earlier ones. isConnected true sets
		// "passed", a false VersionCompatible then sets "failed" with its message, and an ErrorObj
		// sets "failed" again with its own message. If the result is not connected and carries
		// neither flag nor ErrorObj, no "authentication" key is set at all.
		Properties authProps = new Properties();

		try {
			JsonObject dataObj = new JsonParser().parse(jsonResponse).getAsJsonObject();
			JsonObject authData = dataObj.getAsJsonObject("Authentication");
			boolean isConnected = authData.get("isConnected").getAsBoolean();
			
			if (isConnected) {
				authProps.put("authentication", "passed");
			}
			
			if(authData.has("VersionCompatible")) {
				boolean isVersionNotValid = !authData.get("VersionCompatible").getAsBoolean();
				if(isVersionNotValid) {
					authProps.put("authentication", "failed");
					authProps.put("error", HorizonConstants.ErrorCode.INCOMPATIBLE_SCRIPT_FOR_VERSION_CHOSEN.geti18NErrorMsg());
				}
			}
			
			if (authData.has("ErrorObj")) {
				JsonObject errorObj = authData.getAsJsonObject("ErrorObj");
				String errorCode = errorObj.get("ErrorCode").getAsString();
				authProps.put("authentication", "failed");
				// DC_FAILED keeps the raw ErrorMessage from the script, while every other code is
				// shown through its localized message. An ErrorCode text that is not a constant
				// makes valueOf throw IllegalArgumentException, which ends in the generic
				// parsing-failed result below.
				if(HorizonConstants.ErrorCode.valueOf(errorCode) == HorizonConstants.ErrorCode.DC_FAILED) {
					authProps.put("error", errorObj.get("ErrorMessage").getAsString());
				}else {
					authProps.put("error", HorizonConstants.ErrorCode.valueOf(errorCode).geti18NErrorMsg());
				}
				AMLog.debug("VMwareHorizonViewUtil :: getCheckAuthResultProps :: error message :" + errorObj.get("ErrorMessage").getAsString());
			}
		
		} catch (Exception e) {
			authProps.put("authentication", "failed");
			authProps.put("error", HorizonConstants.ErrorCode.SCRIPT_OUTPUT_PARSING_FAILED.geti18NErrorMsg());
			AMLog.debug("HorizonView : getCheckAuthResultProps : SCRIPT_OUTPUT_PARSING_FAILED : parsedString => " + jsonResponse);
			e.printStackTrace();
		}

		return authProps;
	}

	/**
	 * Scalars are written first as name=value lines. When script_availability is "1" (not
	 * connected), only those lines are returned. Otherwise each successful table follows as a
	 * tab-pipe block. Parse errors and unknown keys are not caught here and reach the caller as
	 * exceptions.
	 */
	public String getHorizonView_v8_ConfData(String jsonResponse) {
		JsonObject jsonResp = new JsonParser().parse(jsonResponse).getAsJsonObject();
		
		StringBuilder sb = new StringBuilder();
		Map<String, String> scalarAttrs = getScalarValues(jsonResp);
		
		sb.append(convertMaptoConf(scalarAttrs, "="));
		
		if("1".equals(scalarAttrs.get("script_availability"))) {
			return sb.toString();
		}
		
		Map<HorizonConstants.ConfTable, JsonArray> tables = getTables(jsonResp);
		sb.append(convertJsonArrayToConf(tables, "\t|"));
		
		return sb.toString();
	}

	/**
	 * When connected, availability is "0", the response time comes from
	 * "connection_time_taken_ms", and every "Scalars" entry is copied as a string. When not
	 * connected, availability is "1" and the message comes from the ErrorObj code. An ErrorObj
	 * absent in that case throws NullPointerException.
	 */
	private static Map<String, String> getScalarValues(JsonObject dataObj) {
		Map<String, String> scalar = new HashMap<>();
		JsonObject authData = dataObj.getAsJsonObject("Authentication");
		boolean isConnected = authData.get("isConnected").getAsBoolean();
		
		if(isConnected) {
			scalar.put("script_availability", "0");
			scalar.put("script_message", "Horizon Server is Up.");
			scalar.put("script_responsetime", authData.get("connection_time_taken_ms").getAsString());
			
			JsonObject scalarMetrics = dataObj.getAsJsonObject("Scalars");
			
			for (Map.Entry<String, JsonElement> entry:scalarMetrics.entrySet()) {
				String scalarAttrName = entry.getKey();
				// One unknown scalar key aborts the whole conf build, so the script and the
				// configured attribute list must stay in step.
				if(isValidHorizonMonitorAttr(scalarAttrName)) {
					scalar.put(scalarAttrName, entry.getValue().getAsString());
				}else {
					throw new RuntimeException("VMwareHorizonViewUtil : convertJsonArrayToConf : invalid conf scalar key '"+scalarAttrName+"'");
				}
			}
		}else {
			JsonObject errorObj = authData.getAsJsonObject("ErrorObj");
			String errorCode = errorObj.get("ErrorCode").getAsString();
			
			scalar.put("script_availability", "1");
			scalar.put("script_message", HorizonConstants.ErrorCode.valueOf(errorCode).geti18NErrorMsg());
			scalar.put("script_code", "error");
		}
		
		return scalar;
	}

	/**
	 * Only tables listed by ConfTable.getTables() and present in the JSON are considered. A table
	 * whose "isDCSuccess" is false is logged and left out, so its block is missing from the conf
	 * rather than written empty. The HashMap does not keep the order of getTables().
	 */
	private static Map<HorizonConstants.ConfTable, JsonArray> getTables(JsonObject jsonObj) {
		Map<HorizonConstants.ConfTable, JsonArray> tables = new HashMap<>();
		for (HorizonConstants.ConfTable table : HorizonConstants.ConfTable.getTables()) {
			if (jsonObj.has(table.name())) {
				JsonObject tableObj = jsonObj.getAsJsonObject(table.name());
				
				boolean isDcSuccess = tableObj.get("isDCSuccess").getAsBoolean();
				if(isDcSuccess) {
					JsonArray tableArray = tableObj.getAsJsonArray("Data");
					tables.put(table, tableArray);
				}else {
					AMLog.debug("HorizonMetrics : "+ table.name()+" : "+ "Error:"+tableObj.get("Error"));
				}
				
			}
		}
		return tables;
	}

	/**
	 * Writes one key, delimiter, value line per entry. With "=" the entry script_availability/0
	 * becomes "script_availability=0". HashMap order is unspecified, so line order can vary
	 * between runs.
	 */
	private static String convertMaptoConf(Map<String, String> scalarAttrmap, String scalarDelimiter) {
		StringBuilder sb = new StringBuilder();
		
		for (Map.Entry<String, String> entry : scalarAttrmap.entrySet()) {
			sb.append(entry.getKey() + scalarDelimiter + entry.getValue() + "\n");
		}

		return sb.toString();
	}

	/**
	 * The header comes from the first row's keys, and every row is written in that column order.
	 * Keys that appear only in later rows are dropped, and keys a row lacks are written as "-". An
	 * empty Data array gives only the two markers.
	 */
	private static String convertJsonArrayToConf(Map<HorizonConstants.ConfTable, JsonArray> tables, String columnDelimiter) {
		StringBuilder sb = new StringBuilder();

		for (HorizonConstants.ConfTable table : tables.keySet()) {
			sb.append("<--table " + table.name() + " starts-->").append("\n");
			String[] columns = null;

			JsonArray array = tables.get(table);

			// adding columns or attributes from the first row of json data
			if (array.size() > 0) {
				JsonObject firstRow = array.get(0).getAsJsonObject();
				columns = getKeysAsArray(firstRow);

				// For example, a first row {"Name":"a","Size":""} produces the header
				// "Name\t|Size" and the row "a\t|-".
				sb.append(String.join(columnDelimiter,columns)).append("\n");
			}

			// addding rows.
			for (JsonElement jsonRow : array) {
				JsonObject row = jsonRow.getAsJsonObject();

				int columnIndex;
				// All columns except the last are followed by the delimiter, and the last one is
				// written after the loop with a newline, so no row ends with a trailing delimiter.
				for (columnIndex = 0; columnIndex < columns.length - 1; columnIndex++) {
					String columnName = columns[columnIndex];
					if(!isValidHorizonMonitorAttr(columnName)) {
						throw new RuntimeException("VMwareHorizonViewUtil : convertJsonArrayToConf : invalid conf table key '"+columnName+"' in table "+table.name());
					}
					JsonElement jsonValue = row.get(columns[columnIndex]);
					String confValue = getStringIfElementNotNullOrEmpty(jsonValue, "-");
					sb.append(confValue).append(columnDelimiter);
				}

				JsonElement jsonValue = row.get(columns[columnIndex]);
				String confValue = getStringIfElementNotNullOrEmpty(jsonValue, "-");
				sb.append(confValue).append("\n");
				
			}

			sb.append("<--table " + table.name() + " ends-->").append("\n");
			
		}

		return sb.toString();
	}

	/**
	 * The JSON counterpart of the CSV inventory handler. The connection broker is added first,
	 * then monitors for each component whose "isDCSuccess" is true. All three component keys must
	 * be present, because a missing one gives a null object and the "isDCSuccess" lookup throws.
	 */
	public void handleViewInvetory(int viewHAID, String jsonDiscoveryResponse, HashMap<String, Object> connectionBrokerArgs) {
		
		ViewMonitorsAdder adder = new ViewMonitorsAdder(viewHAID, connectionBrokerArgs);
		adder.addConnectionBroker();
		
		JsonObject jsonResp = new JsonParser().parse(jsonDiscoveryResponse).getAsJsonObject();
		
		String[] horizonComponents = {"vCenter","EventsDB","ADDomain"};
		
		for (String horizonComponent : horizonComponents) {
			JsonObject componentObject = jsonResp.getAsJsonObject(horizonComponent);
			boolean isDCSuccess = componentObject.get("isDCSuccess").getAsBoolean();
			if(!isDCSuccess) {
				AMLog.debug("VMwareHorizonViewUtil : handleViewInvetory : Discovery failed for component "+horizonComponent);
			}else {
				JsonArray dataArray = componentObject.getAsJsonArray("Data"); 
				switch (horizonComponent) {
					case "vCenter":
						for(JsonElement element: dataArray) {
							JsonObject vcenter = element.getAsJsonObject();
							// vCenters found this way get empty strings for the user and the
							// fourth argument, since the discovery JSON is read only for host name
							// and port.
							adder.addVCenterHAI(vcenter.get("HostName").getAsString(),vcenter.get("Port").getAsString(),"","");
						}
						break;
					case "EventsDB":
						for(JsonElement element: dataArray) {
							JsonObject eventdb = element.getAsJsonObject();
							String server = eventdb.get("Server").getAsString();
							String port = eventdb.get("Port").getAsString();
							String serverType = eventdb.get("ServerType").getAsString();
							String dbName = eventdb.get("DBName").getAsString();
							String tableNamePrefix = eventdb.get("TablePrefix").getAsString();
							// Each event database row adds both a database monitor and a query
							// monitor. The query monitor also needs the database name and table
							// prefix.
							adder.addDBMonitor(server,port,"","","",serverType);   
							adder.addQueryMonitor(server,port,dbName,serverType,tableNamePrefix);
						}
						break;
					case "ADDomain":
						for(JsonElement element: dataArray) {
							JsonObject addomain = element.getAsJsonObject();
							// The domain name comes from "DnsName", and the user is always the
							// fixed string "Administrator".
							adder.addADDomainMonitor(addomain.get("DnsName").getAsString(), "Administrator");
						}
						break;
					default:
						break;
				}
			}

		}
		
	}


	/**
	 * Fills the array in the order entrySet yields the keys. convertJsonArrayToConf uses that
	 * order as the column order.
	 */
	public static String[] getKeysAsArray(JsonObject jObj) {
		String[] array = new String[jObj.entrySet().size()];
		int index = 0;
		for(Map.Entry<String, JsonElement> entry: jObj.entrySet()) {
			array[index] = entry.getKey();
			index++;
		}
		return array;
	}

	/**
	 * Null, JSON null and empty strings all give the default, which the conf builders set to "-".
	 */
	public static String getStringIfElementNotNullOrEmpty(JsonElement element, String defaultString) {
		return isNullOrEmpty(element) ? defaultString : element.getAsString();
	}

	/**
	 * Checks run left to right, so getAsString is reached only for a non-null element. A nested
	 * object or array as value makes getAsString throw instead of returning a result.
	 */
	public static boolean isNullOrEmpty(JsonElement element) {
		return element == null || element.isJsonNull() || element.getAsString().isEmpty();
	}
	
}
