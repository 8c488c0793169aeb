/*
 * Polls a Hyper-V host by running the HyperVHostDC.vbs script through HyperVUtil. It turns the
 * JSON reply into the text the monitoring framework reads: key=value lines, plus tables and a
 * child-resource block, each between start and end marker lines. callMain is the poll entry point.
 * It rejects unmanaged or credential-less hosts, maps script errors to availability messages, then
 * passes the unwrapped JSON to one builder per section, appending each to a single buffer in a
 * fixed order. Raw counters survive between polls in the static lastCollectionData map: oldData is
 * read from it before the scalar section and previous_value is written back at the end. discover
 * and CheckAuthentication run the script once to check platform, Kerberos host naming, credentials
 * and the filter regex, whose pattern and DiscoveryFilters instance stay in fields that filterVMs
 * later uses.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.ExpressionEvaluator;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.google.gson.JsonObject;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements both the per-poll hook (callMain) and the discovery hook (discover,
 * CheckAuthentication). Its fields carry state from one call to the next, so calls on the same
 * instance share the filter, the VM map and the saved counters.
 */
public  class HyperVHostDataCollector implements CustomDCInf, DiscoveryInterface {
	/**
	 * Set from HostName, UserName and Password at the start of each callMain, before the unmanaged
	 * check, and reused for cluster discovery at the end of the poll.
	 */
	String hostname         = ""; 
	String username         = ""; 
	String password         = "";
	/**
	 * Set from DiscoveryFilterRegex by callMain and by CheckAuthentication. filterVMs returns at
	 * once while it is blank, and that check also keeps it from reading a null filter.
	 */
	String  discoveryRegPattern   ="";
	/**
	 * Updated from NoOfLogicalProcessors by getHostConfigurationDetails and from a
	 * LogicalProcessors attribute by getValuesForList; whichever runs last wins.
	 */
	String logicalProcessors = "0";
	/**
	 * Compared case-insensitively with false in returnVMDetails to pick the row layout. callMain
	 * sets it to True when AddVMS is 2, and that is its only assignment, so it then stays True for
	 * later polls of the same instance.
	 */
	String isVMMonitoringSupported= "False";
	/**
	 * Picks the service list in getHyperVServerServices. callMain sets it from Version with the
	 * same 2008 default, and any value other than 2012, 2016 or 2019 selects the three-service
	 * list.
	 */
	String version = "2008";
	
	/**
	 * Used only by getValuesForList, which runs a WMI query directly instead of reading the script
	 * output.
	 */
	WMIDataCollector wl = new WMIDataCollector();
    public ExpressionEvaluator ee = new ExpressionEvaluator();
    HyperVUtil util = new HyperVUtil();
    /**
     * Static, so shared by every instance. It maps the boxed Integer resource id to the
     * previous_value map of that resource's last successful poll, or to null after a failed poll.
     */
    public static HashMap lastCollectionData = new HashMap(); //stores previousvalue data based on resourceid
    /**
     * Filled with this poll's raw counters and saved into lastCollectionData when the poll ends.
     * It is replaced with an empty map when the script reports an error.
     */
    HashMap previous_value = new HashMap();
    /**
     * Loaded from lastCollectionData before the scalar section is built. It is null on a
     * resource's first poll or after an error, which makes getHyperVMemoryDetails skip the
     * PagesPersec rate. When this instance made the last poll, it is the very same map object as
     * previous_value.
     */
    HashMap oldData = new HashMap();
    
	/**
	 * First script argument. callMain passes GETALLDATA and CheckAuthentication passes GETVMDATA,
	 * each followed by the version and then the Kerberos flag.
	 */
	private static final String GETALLDATA = "0";
	private static final String GETVMDATA = "8";
    /**
     * Built from discoveryRegPattern only when the pattern is not blank; it stays null otherwise.
     */
    DiscoveryFilters filter = null;
    
    /**
     * Copies ElementName to HostName and HostType to HostDescription, skipping each key that is
     * absent. Any exception is printed, and whatever was already appended stays in the buffer.
     */
    public void getHostDetails (StringBuffer hostDetails, HashMap<String, String> scalarAttrMap) {
		try {
			//Hostname
			if(scalarAttrMap.get("ElementName") != null){
				hostDetails.append("HostName="+scalarAttrMap.get("ElementName")+"\n");
			}
			//Host Description
			if(scalarAttrMap.get("HostType") != null){
				hostDetails.append("HostDescription="+scalarAttrMap.get("HostType")+"\n");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Derives memory and swap figures from the scalar map and returns them as one
     * newline-separated string under the single key toappend. The three try blocks are
     * independent, so a bad value in one group drops only that group's lines. Missing inputs
     * default to 0, and a 0 total gives NaN or Infinity from the double division rather than an
     * exception.
     */
    public HashMap getHyperVMemoryDetails(Properties props, HashMap<String, String> scalarAttrMap)
    {
    	
    	HashMap toAppendExpression = new HashMap();
    	StringBuffer toappend = new StringBuffer();
		try {
			// Example: TotalVisibleMemorySize 16777216 and FreePhysicalMemory 4194304 give
			// (16777216-4194304)/16777216*100 = 75.0 for MemoryUtilization and 12582912/1024 =
			// 12288.0 for MemoryUsed.
			double totVisibleMemSize = Double.parseDouble(scalarAttrMap.getOrDefault("TotalVisibleMemorySize", "0"));
    		double freePhyMem = Double.parseDouble(scalarAttrMap.getOrDefault("FreePhysicalMemory", "0"));
    		double ExpValue = (totVisibleMemSize-freePhyMem) / totVisibleMemSize * 100;
    		double UsedMemory = (totVisibleMemSize - freePhyMem) / 1024 ;	//convert to MB
			toappend.append("MemoryUtilization="+ExpValue + "\n");
			toappend.append("MemoryUsed="+UsedMemory + "\n");
			
		} catch (Exception e) {
			AMLog.debug("<--- this exception in datacollection of FreeSpace--->");
			e.printStackTrace();
		}
		/*Additional MemoryUtilization scenarios*/
		
		try {
			// TotalSwapMemoryHyperVHost is TotalVirtualMemorySize divided by 1024, so 33554432
			// becomes 32768.0.
			double totVirMemSize = Double.parseDouble(scalarAttrMap.getOrDefault("TotalVirtualMemorySize","0"));
			double TotalSwapMemory = totVirMemSize / 1024 ;	//convert to MB
			toappend.append("TotalSwapMemoryHyperVHost="+TotalSwapMemory + "\n");
		}catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		try {
			double totVirMemSize = Double.parseDouble(scalarAttrMap.getOrDefault("TotalVirtualMemorySize","0"));
			double FreeVirMem = Double.parseDouble(scalarAttrMap.getOrDefault("FreeVirtualMemory","0"));
			// AvailableMBytes is written out unchanged under the FreePhysicalMemory key.
			double FreePhysicalMemory = Double.parseDouble(scalarAttrMap.getOrDefault("AvailableMBytes","0"));
			// With TotalVirtualMemorySize 33554432 and FreeVirtualMemory 8388608,
			// SwapMemoryUtilization is 75.0 and SwapMemoryUsed is 25165824/1024 = 24576.0.
			double SwapMemoryUtilization = (totVirMemSize-FreeVirMem) / totVirMemSize * 100;
			double SwapMemory = (totVirMemSize - FreeVirMem) / 1024 ;	//convert to MB
			toappend.append("SwapMemoryUtilization="+SwapMemoryUtilization + "\n");
			toappend.append("SwapMemoryUsed="+SwapMemory + "\n");
			toappend.append("FreePhysicalMemory="+FreePhysicalMemory + "\n");
			// The rate needs the previous raw PagesPersec from oldData and the dcStartTime that
			// callMain stores in props before calling here. If dcStartTime is missing, parseLong
			// throws, and the rest of this block, including saving the new raw value, is skipped.
			if(oldData != null){
				Properties oldValueProps = util.getPreviousValueProps(oldData ,"PagesPersec_rw");
				long dcStartTime = Long.parseLong (props.getProperty("dcStartTime"));
				String pagesPerSec = ""+util.calculatePerformattedValues(oldValueProps,scalarAttrMap.getOrDefault("PagesPersec", "0.0") ,dcStartTime);
				toappend.append("PagesPersec="+pagesPerSec+"\n");
			}
			// This put must come after the rate is computed. oldData is often this same map
			// object, and reading it after the put would return the current value instead of the
			// previous one.
			if(scalarAttrMap.get("PagesPersec") != null){
				  previous_value.put("PagesPersec_rw",scalarAttrMap.get("PagesPersec"));
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		toAppendExpression.put("toappend", toappend.toString());
		return toAppendExpression;
    }
    /**
     * Filled by returnVMDetails with every VM before filtering, then passed to handleVMMigration.
     * returnVMDetails adds entries without clearing the map first.
     */
    HashMap<String,String> vmNameUUIDMap = new HashMap<String, String> (); //key=UUID, value = displayName
	public static Hashtable missingVMsHash=new Hashtable();
	
	/**
	 * Runs one poll and returns the whole result as text. Order matters: oldData and the
	 * dcStartTime property must be set before getScalarAttribute, because the memory section reads
	 * both, and previous_value is stored only after every section is built. Early returns for an
	 * unmanaged host, a script error or an invalid filter regex each emit only their own status
	 * lines.
	 */
	@Override
	public String callMain(Properties props) {
		// Taken before the script runs and reused as maxCollectionTime and for cluster discovery.
		// dcStartTime below is a separate, later timestamp.
		long collectionTime=System.currentTimeMillis();
		StringBuffer HyperVHostData = new StringBuffer();
		String fileName = "HyperVHostDC.vbs";
		String avaialability="0";
		boolean isHyperVClusterDiscoveryEnabled = AMAutomaticPortChanger.isHyperVClusterDiscoveryEnabled();
		// resourceid must parse as an int. It keys lastCollectionData through autoboxing to
		// Integer.
		int resID= Integer.parseInt(props.getProperty("resourceid"));
		
		hostname = props.getProperty("HostName");
		username = props.getProperty("UserName");
		password = props.getProperty("Password");
		version = props.getProperty("Version","2008");
		String isKerberos = props.getProperty("Kerberos", "false");
		// dcstarted defaults to 1, so a poll returns the unmanaged message unless the properties
		// carry another value. The same message is returned when both user name and password are
		// empty strings.
		int dcStarted = Integer.parseInt(props.getProperty("dcstarted", "1"));
		
		if(dcStarted == 1 || ("".equals(username) && "".equals(password)))
		{
			StringBuffer toReturn = new StringBuffer();
			toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.mg.hypervcluster.ui.hostunmanaged.message")+"\n");
			toReturn.append("script_availability=0\n");
			return toReturn.toString();
		}	 	
		Vector args = new Vector();
		args.add(GETALLDATA);
		args.add(version);
		args.add(isKerberos);
		// respTime covers only the script call and is reported as script_responsetime.
		long initTime = System.currentTimeMillis();
		JsonObject output =	util.getHyperVScirptOutput(hostname, username, password, args, fileName,""+resID);
		long respTime = System.currentTimeMillis() - initTime;
		// An ErrorMsg from the script ends the poll. Only the RPC server message sets
		// script_availability to 1; access denied and every other message leave it at 0, and
		// unrecognised messages are passed through as their own text.
		if(output.has("ErrorMsg"))
		{
			String errorMsg = output.getAsJsonPrimitive("ErrorMsg").getAsString();

			String availmess = "";
			String availability = "0";
			if(errorMsg.indexOf("The RPC server is unavailable") != -1)
			{
				availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text"); 
				availability = "1";
			}
			else if(errorMsg.indexOf("Access is denied") != -1)
			{
				availmess = FormatUtil.getString("am.webclient.hyperv.accessdenied.text"); 
			}
			else
			{
				availmess = errorMsg;
			}

			HyperVHostData.append("script_availability="+availability+"\n");
			HyperVHostData.append("script_message="+availmess+"\n");
			HyperVHostData.append("script_code=error\n");
			HyperVHostData.append("custom_dc_error_message="+availmess+"\n");
			HyperVHostData.append("custom_dc_error_code=error\n");
			// The health lines are skipped for a script timeout message, which can only arrive
			// here as raw script text through the final else branch.
			if(!availmess.contains("Script execution time was exceeded")) {
				HyperVHostData.append("script_health=1").append("\n");
				HyperVHostData.append("script_health_message=").append(availmess).append("\n");
			}
			// Clearing the saved counters means the next poll starts with no previous values, so
			// its PagesPersec rate has no oldData to use.
			previous_value = new HashMap();
			lastCollectionData.put(resID, null);
			return  HyperVHostData.toString();

		}
		
		// The regex is validated before any output is built. An invalid pattern returns only the
		// error lines and leaves lastCollectionData as it was.
		discoveryRegPattern = props.getProperty("DiscoveryFilterRegex",""); // Add discovery filter support for HyperV host monitor.
		if(!discoveryRegPattern.trim().isEmpty())
		{
			// Only the VM name and state attributes are registered with the filter.
			filter = new DiscoveryFilters(discoveryRegPattern, Arrays.asList(HYPERVVM_FILTER_ARGS));
			Properties prop = filter.isValidRegexPattern();
			String status = prop.getProperty("Status");
			if("failed".equalsIgnoreCase(status))
			{
				AMLog.debug("HyperVHostDataCollector :: callMain :: Discovery filter regex pattern validation result: "+prop);
				StringBuffer toReturn = new StringBuffer();
				toReturn.append("custom_dc_error_message="+prop.getProperty("ErrorMessage")+"\n");
				toReturn.append("custom_dc_error_code=error\n");

				toReturn.append("script_availability="+avaialability+"\n");

				return toReturn.toString();
			}
		}
		
		
		// Must be read before getScalarAttribute below. It is null when this resource has no saved
		// poll.
		oldData = (HashMap)lastCollectionData.get(resID); 
		
		String availmess = "HyperV Host is Running";
		
		// Stored in props rather than passed as an argument, because getHyperVMemoryDetails reads
		// it from the same Properties object.
		long dcStartTime = System.currentTimeMillis();
		props.setProperty("dcStartTime", ""+dcStartTime);
			
		// On the success path script_availability is 0 and script_message is the fixed running
		// text. Of all the returns here, only the RPC error path writes 1.
		HyperVHostData.append("script_availability="+avaialability+"\n");
		HyperVHostData.append("script_message="+availmess+"\n");
		// The sections sit under HyperVHostInventory when that key exists; otherwise the top-level
		// object is used as is.
		if(output.has("HyperVHostInventory"))
		{
			output = output.getAsJsonObject("HyperVHostInventory");
		}
		
		HyperVHostData.append("script_responsetime="+respTime+"\n");
		
		// AddVMS 2 switches VM rows to the three-column layout; returnVMDetails handles the other
		// values.
		if(props.getProperty("AddVMS")!= null)
		{
			String AddVMs  = props.getProperty("AddVMS");
			if(AddVMs.equalsIgnoreCase("2"))
			{
				isVMMonitoringSupported = "True";
			}
		}
		getScalarAttribute(props , HyperVHostData, output);
		// An exception while building the VM block is printed, and the block is left out entirely,
		// since nothing is appended until returnVMDetails returns.
		try {
		StringBuffer vmDetails =returnVMDetails(props, output);
				HyperVHostData.append(vmDetails);
		}catch(Exception exc)
		{
			exc.printStackTrace();
		}
		// These builders append straight into the shared buffer in this order. Each writes its
		// markers and header even when its section is absent from the reply.
		getNetworkDetails(HyperVHostData, output);
		getDiskDetails(HyperVHostData, output);
		getDiskSpaceDetails(HyperVHostData, output);
		getVirtualSwitchDetails(HyperVHostData, output);
		getVirtualStorageDetails(HyperVHostData, output);
		getLegacyNetworkAdapterDetails(HyperVHostData, output);
		GetNetWorkInterface(HyperVHostData, output);
		getVirtualIDEControllerDetails(HyperVHostData, output);
		// The service, CPU core and hardware blocks are built in their own buffers and appended
		// only on success, so a failure drops just that block.
		try
		{
			HyperVHostData.append(getHyperVServerServices(output));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			StringBuffer cpuCoreDetails = getHyperVCpuCoreDetails(output);
			HyperVHostData.append(cpuCoreDetails);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			StringBuffer hostHardwareDetails = getHostHardwareDetails(output);
			HyperVHostData.append(hostHardwareDetails);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		try {
			// Receives the id-to-name map of every VM seen, before filtering. Failures are printed
			// and do not stop the poll.
			HyperVUtil.handleVMMigration(vmNameUUIDMap, resID, "HyperVVirtualMachine", 4101, 4215);
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		// Cluster discovery runs only when the framework flag is on, using the same credentials
		// and the collectionTime taken at the start.
		if(isHyperVClusterDiscoveryEnabled) {
			util.discoverHyperVCluster(hostname, username, password, String.valueOf(resID), collectionTime);
		}

		// The same previous_value object is stored on each successful poll, now holding this
		// poll's PagesPersec_rw and collection time.
		previous_value.put("maxCollectionTime",collectionTime);
		lastCollectionData.put(resID, previous_value);
		
		return HyperVHostData.toString();
		
	}
	
	

  
    /**
     * Writes the scalar key=value lines from the ScalarData object: host, configuration, CPU, then
     * memory, with a blank line after the memory lines. Nothing is written when ScalarData is
     * missing or empty, and then PagesPersec_rw is not refreshed for that poll.
     */
    private void getScalarAttribute(Properties props, StringBuffer hyperVHostData, JsonObject scriptOut)
	{
		HashMap<String, String> scalarAttrMap = util.getJsonObject(scriptOut, "ScalarData");
		if(scalarAttrMap != null && !scalarAttrMap.isEmpty()) {
			getHostDetails(hyperVHostData, scalarAttrMap);
			getHostConfigurationDetails(hyperVHostData, scalarAttrMap);
			getCPUDetails(hyperVHostData,scalarAttrMap);
			HashMap MemProps = getHyperVMemoryDetails(props,scalarAttrMap);
			String MemValues=(String)MemProps.get("toappend");
			hyperVHostData.append(MemValues+"\n");
			
		}
	}
    
    /**
     * Builds the HyperVSystemServices table, one row per service returned by the script, with its
     * display name looked up by service name in a list chosen by version. A service absent from
     * that list is written with the text null as its name, because String.format renders a null
     * argument that way. If the array cannot be read, only the markers and header are written.
     */
    private StringBuffer getHyperVServerServices(JsonObject scriptOut) {
		StringBuffer serviceTable = new StringBuffer();
		HashMap<Integer,Properties> hypervServices = null;
		try{
			hypervServices = util.getJsonArray(scriptOut, "HyperVSystemServices");
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			serviceTable.append("<--table HyperVSystemServices starts-->\n");
			// Header and rows put a tab before each pipe. The four columns are display name, raw
			// state, row availability and row message.
			serviceTable.append("ServiceName\t|ServiceStatus\t|custom_row_availability\t|custom_row_message\n");
			Hashtable<String,String> serviceslist = new Hashtable<String,String>();
			
			// 2016 and 2019 share ten entries and 2019 adds HvHost; 2012 has seven; any other
			// version, including the 2008 default, gets three.
			if("2016".equals(version) || "2019".equals(version)) {
				serviceslist.put("vmicheartbeat",FormatUtil.getString("Hyper-V Heartbeat Service"));
				serviceslist.put("vmickvpexchange",FormatUtil.getString("Hyper-V Data Exchange Service"));
				serviceslist.put("vmicrdv",FormatUtil.getString("Hyper-V Remote Desktop Virtualization Service"));
				serviceslist.put("vmicshutdown",FormatUtil.getString("Hyper-V Guest Shutdown Service"));
				serviceslist.put("vmictimesync",FormatUtil.getString("Hyper-V Time Synchronization Service"));
				serviceslist.put("vmicvss",FormatUtil.getString("Hyper-V Volume Shadow Copy Requestor"));
				serviceslist.put("vmms",FormatUtil.getString("Hyper-V Virtual Machine Management"));
				serviceslist.put("vmcompute", FormatUtil.getString("Hyper-V Host Compute Service"));
				serviceslist.put("vmicguestinterface", FormatUtil.getString("Hyper-V Guest Service Interface"));
				serviceslist.put("vmicvmsession", FormatUtil.getString("Hyper-V PowerShell Direct Service"));
				if("2019".equals(version)) {
					serviceslist.put("HvHost", FormatUtil.getString("HV Host Service"));
				}
			}else if("2012".equals(version)) {
				serviceslist.put("vmicheartbeat",FormatUtil.getString("Hyper-V Heartbeat Service"));
				serviceslist.put("vmickvpexchange",FormatUtil.getString("Hyper-V Data Exchange Service"));
				serviceslist.put("vmicrdv",FormatUtil.getString("Hyper-V Remote Desktop Virtualization Service"));
				serviceslist.put("vmicshutdown",FormatUtil.getString("Hyper-V Guest Shutdown Service"));
				serviceslist.put("vmictimesync",FormatUtil.getString("Hyper-V Time Synchronization Service"));
				serviceslist.put("vmicvss",FormatUtil.getString("Hyper-V Volume Shadow Copy Requestor"));
				serviceslist.put("vmms",FormatUtil.getString("Hyper-V Virtual Machine Management"));
			}
			else {
				serviceslist.put("vhdsvc",FormatUtil.getString("Hyper-V Image Management Service"));
				serviceslist.put("nvspwmi",FormatUtil.getString("Hyper-V Networking Management Service"));
				serviceslist.put("vmms",FormatUtil.getString("Hyper-V Virtual Machine Management"));
			}

			if(hypervServices != null )
			{
				for (Object obj : hypervServices.values()){
					Properties dataProps = (Properties) obj;
					String serviceName = dataProps.getProperty("Name");
					String serviceStatus = dataProps.getProperty("State");
					String custom_row_availability ="";
					String custom_row_message ="";
					// State Running, in any letter case, gives availability 1. Every other state,
					// including a missing one, gives 0 with the stopped message.
					if("Running".equalsIgnoreCase(serviceStatus)){
						custom_row_availability ="1";
						custom_row_message ="Serivce "+dataProps.getProperty("Name")+" is available as it is in Started state.";
					}else{
						custom_row_availability ="0";
						custom_row_message = "Serivce "+dataProps.getProperty("Name")+" is not available as it is in Stopped state.";
					}
					serviceTable.append(String.format( "%s\t|%s\t|%s\t|%s\n", serviceslist.get(serviceName),serviceStatus,custom_row_availability,custom_row_message));
				}
			}
			serviceTable.append("<--table HyperVSystemServices ends-->\n");
	}catch(Exception ex){
		ex.printStackTrace();
	}
	return serviceTable;
}
    
    
   
    
    /**
     * Renames the four processor time percentages to their output keys, for example
     * %TotalProcessorTime to PercentTotalProcessorRunTime, and writes only those present.
     */
    private void getCPUDetails(StringBuffer hyperVHostData, HashMap<String, String> scalarAttrMap) {
		if(scalarAttrMap.get("%TotalProcessorTime") != null){
			hyperVHostData.append("PercentTotalProcessorRunTime="+ scalarAttrMap.get("%TotalProcessorTime")+"\n");
		}
		if(scalarAttrMap.get("%GuestProcessorTime") != null){
			hyperVHostData.append("GuestProcessorRunTime="+ scalarAttrMap.get("%GuestProcessorTime")+"\n");
		}
		if(scalarAttrMap.get("%IdleProcessorTime") != null){
			hyperVHostData.append("IdleRuntime="+ scalarAttrMap.get("%IdleProcessorTime")+"\n");
		}
		if(scalarAttrMap.get("%HyperVisorRunTime") != null){
			hyperVHostData.append("HyperVisorRuntime="+ scalarAttrMap.get("%HyperVisorRunTime")+"\n");
		}
	
}
    /**
     * Attribute names handed to DiscoveryFilters and used as keys in filterVMs. Index 0 must be
     * the VM name and index 1 the state, to match the puts there.
     */
    private static final String[] HYPERVVM_FILTER_ARGS = {"VIRTUALMACHINE_NAME", "VIRTUALMACHINE_STATE"};
    
    /**
     * Removes in place every child VM whose display name and state do not match the discovery
     * filter. Removal goes through the iterator, so the map can change while it is walked. It
     * relies on the filter field built by callMain in the same poll, and the blank-pattern check
     * comes first so a null filter is never used.
     */
    private void filterVMs(Properties props,HashMap<Integer,Properties> childMonitors)
    {
    	if(discoveryRegPattern.trim().isEmpty())
		{
			return;
		}
		
		// One map is reused for every VM. Both keys are overwritten on each pass, so no value
		// carries over from the previous VM.
		HashMap<String, String> attributeValues = new HashMap<String, String>();
		Iterator<Map.Entry<Integer , Properties>> iter = childMonitors.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<Integer , Properties> entry = iter.next();
			Properties vmProps = entry.getValue();
			String vmName = vmProps.getProperty("displayName");
			String vmState = vmProps.getProperty("VMState");
		
			attributeValues.put(HYPERVVM_FILTER_ARGS[0], vmName);//NO I18N
			attributeValues.put(HYPERVVM_FILTER_ARGS[1], vmState);//NO I18N
			
			// A VM is kept only when doesDiscoveryPatternMatches accepts its name and state for
			// the VIRTUALMACHINE type.
			if(!filter.doesDiscoveryPatternMatches("VIRTUALMACHINE", attributeValues))
			{
				iter.remove();
			}
		}
		
		AMLog.debug("HyperVHostDataCollector :: VMS List after filter:"+childMonitors);
    }
    
    /**
     * Turns the HyperVVirtualMachine array into the child-resource block. Each VM is recorded in
     * vmNameUUIDMap and stored under a new sequential key 0, 1, 2 and so on, before filterVMs
     * drops the ones that do not match. The rows written then depend on AddVMS and
     * isVMMonitoringSupported.
     */
    private StringBuffer returnVMDetails(Properties props, JsonObject scriptOut)
	{
		HashMap<Integer, Properties> VMNames = util.getJsonArray(scriptOut, "HyperVVirtualMachine");
		AMLog.debug("VMName=="+VMNames);
		// A null result from getJsonArray makes this line throw, and callMain then leaves the VM
		// block out.
		Iterator hyperIter=VMNames.keySet().iterator();
		int i = 0;
		HashMap childMonitors = new HashMap();
		
		while (hyperIter.hasNext())
		{
			
			int Key = (int) hyperIter.next();	
			Properties VMProps = VMNames.get(Key);
			String VMName = VMProps.getProperty("VMDisplayName");
			String VMID = VMProps.getProperty("VMID");
			String VMState = VMProps.getProperty("VMState");
			Properties vmProps = new Properties();
			// resourceName is the VM id, so the child resource is keyed by id while displayName
			// carries the readable name.
			vmProps.setProperty("resourceName", VMID);
			vmProps.setProperty("displayName", VMName);
			vmProps.setProperty("VMState", VMState);
			vmNameUUIDMap.put(VMID, VMName);
			childMonitors.put(i, vmProps);
			i++;
		}
		
		filterVMs(props, childMonitors);
		AMLog.debug("HyperVHostDataCollector :: VMS List after filter:"+childMonitors);
		StringBuffer HyperVVMDetails = new StringBuffer();
		Iterator innerVMs = childMonitors.keySet().iterator();
		
		HyperVVMDetails.append("<--childresource HyperVVirtualMachine starts-->\n");
		
		// With AddVMS missing or 0, only the two markers are written. Any other value writes a
		// header and rows: the six-column layout while isVMMonitoringSupported is false, and the
		// three-column one once it is True.
		if(!"0".equals(props.getProperty("AddVMS","0")))
		{
			if(isVMMonitoringSupported.equalsIgnoreCase("false"))
			{
				
				HyperVVMDetails.append("Resource Name|Display Name|Monitor VMS|Availability|@Attribute-4236|RCA Message\n");
				// Declared outside the loop, so a VM without a VMState reuses the previous row's
				// state, or Running for the first row.
				String vmState = "Running";
				
				while(innerVMs.hasNext())
				{
					Properties childProps = (Properties)childMonitors.get((Integer)innerVMs.next());
					if(childProps.getProperty("VMState") != null) {
						vmState = childProps.getProperty("VMState");
					}
				
					
					int availstaus = 0;
					String rcaMessage = "";
					
					// Suspended, Paused and Turned Off give availability 1 and an RCA message
					// naming the VM and its state; any other state gives 0 and an empty message.
					// Example: VM web01 Paused writes id|web01|False|1|Paused|web01 is in Paused
					// state.
					if(vmState.equalsIgnoreCase("Suspended") || vmState.equalsIgnoreCase("Paused") || vmState.equalsIgnoreCase("Turned Off"))
					{
						availstaus = 1;
						rcaMessage = childProps.getProperty("displayName")+" is in "+vmState+" state";
					}	
					HyperVVMDetails.append(childProps.getProperty("resourceName")+"|"+childProps.getProperty("displayName")+"|"+isVMMonitoringSupported+"|"+availstaus+"|"+vmState+"|"+rcaMessage+"\n");
				
				}
			
			}
			else
			{
				HyperVVMDetails.append("Resource Name|Display Name|Monitor VMS\n");
				while(innerVMs.hasNext())
				{
					Properties childProps = (Properties)childMonitors.get((Integer)innerVMs.next());			
					HyperVVMDetails.append(childProps.getProperty("resourceName")+"|"+childProps.getProperty("displayName")+"|"+isVMMonitoringSupported+"\n");
					// In this layout, each row is followed by an empty line.
					HyperVVMDetails.append("\n");
					   
				}
				
			}		
				   
			
		}
		
		HyperVVMDetails.append("<--childresource HyperVVirtualMachine ends-->\n");
		
		
		return HyperVVMDetails;
		
	}
      
	/**
	 * Writes the Network Details table, one row per adapter, with the raw counters in the _rw
	 * columns. The four unicast and non-unicast packet counters are parsed outside any try here,
	 * so a missing or non-numeric one throws out of this method before the end marker is written.
	 */
	private void getNetworkDetails(StringBuffer networkDetails, JsonObject scriptOut) {
		HashMap rawDetail = null;
		try{
			rawDetail = util.getJsonArray(scriptOut, "Network Details");
		}catch(Exception e){
			e.printStackTrace();
		}
		networkDetails.append("<--table Network Details starts-->\n");
		networkDetails.append("NetworkAdapterName|Speed|BytesReceivedPersec_rw|BytesReceivedPersec|InputTraffic|BytesSentPersec_rw|BytesSentPersec|OutputTraffic|OffloadedConnections|PacketsOutboundDiscarded|PacketsOutboundErrors|PacketsSentPersec_rw|PacketsReceivedperSec_rw|PacketsSentPersec|PacketsReceivedperSec\n");
		if(rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error") )
		{
			for (Object obj : rawDetail.values())
			{
				Properties VMProps   = (Properties) obj;

				String Name   = VMProps.getProperty("Name");
				// Bits per second are divided by 1000000 to give Mbit/s, so 1000000000 becomes
				// 1000. A missing or non-numeric value leaves the speed unset for that row.
				Long currentBandwidth = null;
				try {
					currentBandwidth = Long.parseLong(VMProps.getProperty("CurrentBandwidth"))/1000000;
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
				String offLoadedConnections = VMProps.getProperty("OffloadedConnections");
				String PacketsOutboundDiscarded = VMProps.getProperty("PacketsOutboundDiscarded");
				String packetsOutboundErrors = VMProps.getProperty("PacketsOutboundErrors");
				String bytesReceivedPersec_rw = VMProps.getProperty("BytesReceivedPersec");
				String bytesSentPerSec_rw = VMProps.getProperty("BytesSentPersec");
				double packetsReceived_rw = -1;
				double packetsSent_rw = -1;
				double packetsReceivedUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsReceivedUnicastPersec"));
				double packetsReceivedNonUnicastPersec = Double.parseDouble( VMProps.getProperty("PacketsReceivedNonUnicastPersec"));
				double packetsSentUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsSentUnicastPersec"));
				double packetsSentNonUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsSentNonUnicastPersec"));
				// Each packet total adds unicast and non-unicast counts: 120 unicast and 5
				// non-unicast received give 125.0.
				packetsReceived_rw = (packetsReceivedUnicastPersec + packetsReceivedNonUnicastPersec );
				packetsSent_rw = (packetsSentUnicastPersec + packetsSentNonUnicastPersec);
				

				// These computed columns are fixed values here. The rate columns are written as
				// 0.0 and the traffic columns as 0, so only the _rw columns and the copied
				// counters carry data.
				Double bytesReceivedPersec = 0.0;
				Double bytesSentPersec = 0.0;
				Double packetsSentPersec = 0.0;
				Double packetsReceivedPersec = 0.0;
				Long inputTraffic = 0l;
				Long outputTraffic = 0l;
				
				// Values follow the header order, sent before received for both packet pairs. A
				// null bandwidth or a missing string counter is written as the text null, because
				// string concatenation turns null into that text.
				networkDetails.append(Name+"|"+currentBandwidth+"|"+bytesReceivedPersec_rw+"|"+(bytesReceivedPersec != null ? bytesReceivedPersec.toString() : 0)+"|"+(inputTraffic != null ? inputTraffic.toString() : 0)+
						"|"+bytesSentPerSec_rw+"|"+(bytesSentPersec != null ? bytesSentPersec.toString() : 0)+"|"+(outputTraffic != null ? outputTraffic.toString() : 0)+
						"|"+offLoadedConnections+"|"+PacketsOutboundDiscarded+ "|"+packetsOutboundErrors+"|"+packetsSent_rw+"|"+packetsReceived_rw+ 
						"|"+(packetsSentPersec != null ? packetsSentPersec.toString() : 0)+"|"+(packetsReceivedPersec != null ? packetsReceivedPersec.toString() : 0)+"\n");

			}
		}
		networkDetails.append("<--table Network Details ends-->\n");
	}

	/**
	 * Discovery only runs the authentication check, so its result has the same authentication and
	 * error keys.
	 */
	@Override
	public Properties discover(Properties config) {
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	/**
	 * Checks connectivity and credentials by running the script once. It returns "authentication"
	 * set to "passed" or "failed" and an "error" message. Exceptions are logged and the check is
	 * reported as failed.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties authresult = new Properties();
		String availmess = "Authentication Passed";
		String authentication = "passed";
		try{
			if(!AppManagerUtil.isWindows()){
				authresult.put("authentication","failed");
				authresult.put("error",FormatUtil.getString("am.webclient.newresourcetypes.windowsmonitors.text",new String[]{"Hyper-V Server"}));
				return authresult;
			}
			
			// These locals shadow the username, password and version fields, so the check leaves
			// this instance's polling settings untouched. Only discoveryRegPattern and filter are
			// written to fields.
			String host = props.getProperty("HostName");
			String username = props.getProperty("UserName");
			String password = props.getProperty("Password");
			String version = props.getProperty("Version");
			String isKerberos= props.getProperty("Kerberos", "false");
			String fileName = "HyperVHostDC.vbs";
			
			// When Kerberos is on, a host that isValidAddressFormat accepts, or that
			// isHostnameFullyQualified rejects, fails the check before any script call.
			if("true".equalsIgnoreCase(isKerberos) && (IPV6Util.isValidAddressFormat(host) || !IPV6Util.isHostnameFullyQualified(host)))
			{
				authresult.setProperty("authentication","failed");
				authresult.setProperty("error",FormatUtil.getString("am.webclient.hyperv.kerberoserror.text"));
				return authresult;
			}
			
			
			Vector args = new Vector();
			args.add(GETVMDATA);
			args.add(version);
			args.add(isKerberos);
			Properties output =	util.validateHyperVProps(host, username, password, args, fileName);
			
			// An RPC server unavailable reply is retried once after a one-second pause, and the
			// retried output replaces the first in every later check. An interrupt during the
			// pause lands in the catch below and fails the check.
			if(output.get("ErrorMsg") != null && ((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1){
				Thread.sleep(1000);
				output =	util.validateHyperVProps(host, username, password, args, fileName);
				AMLog.debug("HyperVHostDataCollector::CheckAuthentication::host="+host+"::Retried once for RPC Server available error. Retried output="+output);						
			}

			// Each known error maps to a localized message and an availability property: 1 for the
			// RPC error, and 0 for invalid namespace, access denied and timeout. Any other error
			// keeps its raw text and sets no availability property.
			if(output.get("ErrorMsg") != null){
				authentication="failed";
				String errMsg = (String)output.get("ErrorMsg");
				if(errMsg.contains("The RPC server is unavailable"))
				{
					availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text"); 
					authresult.setProperty("availability","1");
				}
				else if(errMsg.contains("Invalid namespace"))
				{
					availmess = FormatUtil.getString("am.hyperv.error.invalid_namespace"); 
					authresult.setProperty("availability","0");
				}else if (errMsg.contains("Access is denied") || errMsg.contains("Access denied"))
				{
					availmess = FormatUtil.getString("am.webclient.hyperv.accessdenied.text"); 
					authresult.setProperty("availability","0");
				}
				else if(errMsg.contains("Script execution time was exceeded"))
				{
					availmess=  (String)output.get("ErrorMsg");
					authresult.setProperty("availability","0");
				}
				else
					availmess=  (String)output.get("ErrorMsg");

			}
						
			// The regex is checked even after a script error, and a failed check then replaces
			// that error message.
			discoveryRegPattern = props.getProperty("DiscoveryFilterRegex",""); // Add discovery filter support for HyperV host monitor.
			if(!discoveryRegPattern.trim().isEmpty())
			{
				filter = new DiscoveryFilters(discoveryRegPattern, Arrays.asList(HYPERVVM_FILTER_ARGS));
				Properties prop = filter.isValidRegexPattern();
				String status = prop.getProperty("Status");
				AMLog.debug("HyperVHostDataCollector :: CheckAuthentication :: Discovery filter regex pattern validation result: "+prop);
				if("failed".equalsIgnoreCase(status))
				{
					availmess = prop.getProperty("ErrorMessage");
					authentication="failed";
				}
			}

			
		}catch(Exception ex){
			ex.printStackTrace();
			authentication="failed";
			availmess=ex.toString();
		}
		authresult.setProperty("authentication",authentication);
		authresult.setProperty("error",availmess);
		return authresult;
	}

	/**
	 * Writes the Disk Details table. Each row is parsed in its own try, so a bad row, including
	 * one with no Name, is printed and skipped while the others are still written. A name
	 * containing Total is replaced by the localized total-usage label.
	 */
	public void getDiskDetails(StringBuffer diskDetails,JsonObject scriptOut) {
		HashMap rawDetail = null;
		try{
			rawDetail = util.getJsonArray(scriptOut, "Disk Details");
		}catch(Exception e){
			e.printStackTrace();
		}
		diskDetails.append("<--table Disk Details starts-->\n");
		diskDetails.append("DiskName|CurrentDiskQueueLength|DiskBytesPersec_rw|DiskTransfersPersec_rw|DiskBytesPersec|DiskTransfersPersec|AverageDiskQueueLength_rw|AverageDiskQueueLength\n");
		if (rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error") ){
			for (Object obj : rawDetail.values()){
				try {
				Properties dataProp = (Properties) obj;
				String name = dataProp.getProperty("Name");
				if(name.contains("Total")){
					name = FormatUtil.getString("am.webclient.hyperv.host.totaldiskusage");
				}
				String currentDiskQueueLength = dataProp.getProperty("CurrentDiskQueueLength");
				// These three counters must be numeric, or the failing row is skipped.
				// The computed columns are always "0".
				double diskBytesPersec_rw = Double.parseDouble(dataProp.getProperty("DiskBytesPersec"));
				double diskTransfersPersec_rw = Double.parseDouble(dataProp.getProperty("DiskTransfersPersec"));
				double avgDiskQueueLength_rw	= Double.parseDouble(dataProp.getProperty("AvgDiskQueueLength"));
				Double diskBytesPersec = null;
				Double avgDiskQueueLength = null;
				Double diskTransfersPersec = null;
				
				diskDetails.append(name+"|"+currentDiskQueueLength+"|"+ diskBytesPersec_rw+"|"+diskTransfersPersec_rw+"|"+
								  (diskBytesPersec!=null?diskBytesPersec.toString():"0")+"|"+(diskTransfersPersec!=null?diskTransfersPersec.toString():"0")
								  +"|"+avgDiskQueueLength_rw+"|"+(avgDiskQueueLength != null ? avgDiskQueueLength.toString() : "0")+"\n");
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}
		diskDetails.append("<--table Disk Details ends-->\n");
	}

	/**
	 * Writes the Disk Space Details table in whole megabytes and adds a summary row built from
	 * running sums. A missing Size or FreeSpace defaults to 0. A 0 size makes both percentages
	 * NaN, which Math.round turns into 0, so they are written as 0.0.
	 */
	public void getDiskSpaceDetails(StringBuffer diskDetails,JsonObject scriptOut) {
		HashMap rawDetail = null;
		try{
			rawDetail = util.getJsonArray(scriptOut, "Disk Space Details");
		}catch(Exception e){
			e.printStackTrace();
		}
		diskDetails.append("<--table Disk Space Details starts-->\n");
		diskDetails.append("DiskSpaceName|FreeSpace|UsedSpace|PercentFreeSpace|PercentUsedSpace\n");
		if (rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
			double totalFreeSpace = 0.0;
			double totalDiskSpace = 0.0;
			for (Object obj : rawDetail.values())
			{
				try {
				Properties dataProp = (Properties) obj;
				String name = dataProp.getProperty("Name");
				if(name.equalsIgnoreCase("total")){
					name = FormatUtil.getString("am.webclient.hyperv.host.totaldiskspace");
				}
				// Bytes are divided by 1048576 and rounded. Size 107374182400 gives 102400 MB and
				// FreeSpace 32212254720 gives 30720, so used is 71680 and the percentages are 30.0
				// free and 70.0 used.
				double diskSize = Math.round(Double.parseDouble(dataProp.getProperty("Size","0")) / (1024*1024));
				totalDiskSpace+=diskSize;
				double freeSize = Math.round(Double.parseDouble(dataProp.getProperty("FreeSpace","0")) / (1024*1024));
				totalFreeSpace+=freeSize;
				double usedSize = (diskSize - freeSize);
				Double percentFreeSpace = null;
				Double percentUsedSpace = null;
				if( freeSize != -1 & diskSize != -1 ){
					percentFreeSpace = (double)Math.round((freeSize * 100) / diskSize);
					percentUsedSpace = (double)Math.round(((diskSize - freeSize) *100) / diskSize);
				}
				// A null percentage would be written as an empty cell.
				diskDetails.append(name+"|"+freeSize+"|"+usedSize+"|"+(percentFreeSpace != null ? percentFreeSpace : "")+"|"+(percentUsedSpace != null ? percentUsedSpace : "")+"\n");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// The summary row is written only when both sums are non-zero, so completely full
			// disks, or no parsed rows, give no summary row.
			if(totalDiskSpace != 0.0 && totalFreeSpace != 0.0){
				double totalUsed = (totalDiskSpace-totalFreeSpace);
				double percentTotalUsed = (double)Math.round((totalUsed*100)/totalDiskSpace);
				double percentTotalFree = (double)Math.round((totalFreeSpace*100)/totalDiskSpace);
				// The summary reports the sums as free and used MB, with percentages rounded from
				// the sums: 204800 total and 51200 free give 25.0 free and 75.0 used.
				diskDetails.append(FormatUtil.getString("am.webclient.hyperv.host.totaldiskspace")+"|"+totalFreeSpace +"|"+totalUsed +"|"+percentTotalFree+"|"+percentTotalUsed+"\n");
			}
		}
		diskDetails.append("<--table Disk Space Details ends-->\n");
	}

	/**
	 * Copies each switch's raw BytesPersec and PacketsPersec into the _rw columns. The two
	 * computed columns stay null here and are written as 0.
	 */
	public void getVirtualSwitchDetails(StringBuffer virtualSwitchDetails,JsonObject scriptOut) {
		HashMap rawDetail = null;
		try{
			rawDetail = util.getJsonArray(scriptOut, "Virtual Switch Details");
		}catch(Exception e){
			e.printStackTrace();
		}
		virtualSwitchDetails.append("<--table Virtual Switch Details starts-->\n");
		virtualSwitchDetails.append("SwitchName|BytesPerSec_rw|PacketsPerSec_rw|BytesPerSec|PacketsPerSec\n");
		if (rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error") ){
			for (Object obj : rawDetail.values())
			{
				Properties dataProp = (Properties) obj;
				String name = dataProp.getProperty("Name");
				String bytesPersec_rw = dataProp.getProperty("BytesPersec");
				String packetsPersec_rw = dataProp.getProperty("PacketsPersec");
				Double bytesPersec = null;
				Double packetsPersec = null;
				
				virtualSwitchDetails.append(name+"|"+bytesPersec_rw +"|"+packetsPersec_rw +"|"+ (bytesPersec != null ? bytesPersec.toString(): 0)+"|"+(packetsPersec != null ? packetsPersec.toString():0)+"\n");
			}
		}
		virtualSwitchDetails.append("<--table Virtual Switch Details ends-->\n");
	}

	/**
	 * Writes one tab-separated row per virtual storage device, with the four counts and the raw
	 * byte rates copied as text. The two computed rate columns are written as 0.0.
	 */
	public void getVirtualStorageDetails(StringBuffer virtualStorageDetails,JsonObject scriptOut) {
		HashMap rawDetail = null;
		try{
			rawDetail = util.getJsonArray(scriptOut, "VirtualStorageDevice");
		}catch(Exception e){
			e.printStackTrace();
		}
		virtualStorageDetails.append("<--table VirtualStorageDevice starts-->\n");
		virtualStorageDetails.append("VirtualStorageDevice|ErrorCount|FlushCount|ReadCount|WriteCount|ReadBytesPersec_rws|WriteBytesPersec_rws|ReadBytesPersecs|WriteBytesPersecs\n");
		if (rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error") ){
			for (Object obj : rawDetail.values())
			{
				Properties dataProp = (Properties) obj;
				String name = dataProp.getProperty("Name");
				String errorCount = dataProp.getProperty("ErrorCount");
				String readCount = dataProp.getProperty("ReadCount");
				String flushCount = dataProp.getProperty("FlushCount");
				String writeCount = dataProp.getProperty("WriteCount");
				String readBytesPersecs_rw = dataProp.getProperty("ReadBytesPersec");
				String writeBytesPersecs_rw = dataProp.getProperty("WriteBytesPersec");
				Double readBytesPersecs = 0.0;
				Double writeBytesPersecs = 0.0;
				virtualStorageDetails.append(name+"\t|"+errorCount +"\t|"+ flushCount+"\t|"+readCount+"\t|"+writeCount+
						"\t|"+readBytesPersecs_rw+"\t|"+writeBytesPersecs_rw+"\t|"+(readBytesPersecs !=null ? readBytesPersecs.toString() : 0)+"\t|"+(writeBytesPersecs !=null ? writeBytesPersecs.toString() : 0)+"\n");
			}
		}
		virtualStorageDetails.append("<--table VirtualStorageDevice ends-->\n");
	}

	/**
	 * Copies the four raw IDE controller counters as text and writes 0.0 in each of the four
	 * computed columns, one append per column.
	 */
	public void getVirtualIDEControllerDetails(StringBuffer virtualIDEController,JsonObject scriptOut) {
		HashMap rawDetail = null;
		try{
			rawDetail = util.getJsonArray(scriptOut, "Virtual IDE Controller Details");
		}catch(Exception e){
			e.printStackTrace();
		}
		virtualIDEController.append("<--table Virtual IDE Controller Details starts-->\n");
		virtualIDEController.append("IDEControllerName|ReadBytesPersec_rw|ReadSectorsPersec_rw|WriteBytesPersec_rw|WrittenSectorsPersec_rw|ReadBytesPersec|ReadSectorsPersec|WriteBytesPersec|WrittenSectorsPersec\n");
		if (rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error") ){
			for (Object obj : rawDetail.values())
			{
				Properties dataProp = (Properties) obj;
				String ideControllerName = dataProp.getProperty("Name");
				String readBytesPersec_rw = dataProp.getProperty("ReadBytesPersec");
				String readSectorsPersec_rw = dataProp.getProperty("ReadSectorsPersec");
				String writeBytesPersec_rw = dataProp.getProperty("WriteBytesPersec");
				String writtenSectorsPersec_rw = dataProp.getProperty("WrittenSectorsPersec");
				Double writtenSectorsPersec = 0.0;
				Double readBytesPersec = 0.0;
				Double readSectorsPersec = 0.0;
				Double writeBytesPersec = 0.0;
				
				virtualIDEController.append(ideControllerName+"|"+ readBytesPersec_rw + "|" + readSectorsPersec_rw + "|" + writeBytesPersec_rw + "|" + writtenSectorsPersec_rw +
												"|");
				virtualIDEController.append(readBytesPersec+""+"|");
				virtualIDEController.append(readSectorsPersec+""+"|");
				virtualIDEController.append(writeBytesPersec+""+"|");
				virtualIDEController.append(writtenSectorsPersec+""+"\n");
			}

		}
		virtualIDEController.append("<--table  Virtual IDE Controller Details ends-->\n");
	}

	/**
	 * Writes one legacy adapter row per entry. The computed byte-rate columns stay null and are
	 * written as empty cells, and BytesDropped comes last.
	 */
	public void getLegacyNetworkAdapterDetails(StringBuffer legacyNetworkInterface,JsonObject scriptOut) {
		HashMap rawDetail = null;
		try{
			rawDetail = util.getJsonArray(scriptOut, "Legacy Virtual NetworkAdapter Details");
		}catch(Exception e){
			e.printStackTrace();
		}
		legacyNetworkInterface.append("<--table Legacy Virtual NetworkAdapter Details starts-->\n");
		legacyNetworkInterface.append("LegacyNetWorkInterFaceName\t|BytesReceivedPersec_rw\t|BytesSentPersec_rw\t|BytesReceivedPersec\t|BytesSentPersec\t|BytesDropped\n");
		if (rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error") ){
			for (Object obj : rawDetail.values())
			{
				Properties dataProp = (Properties) obj;
				String legacyNetworkInterfaceName = dataProp.getProperty("Name");
				String bytesReceivedPerSec_Raw = dataProp.getProperty("BytesReceivedPersec");
				String bytesSentPerSec_Raw = dataProp.getProperty("BytesSentPersec");
				String bytesDropped = dataProp.getProperty("BytesDropped");
				Double bytesReceivedPerSec = null;
				Double bytesSentPersec = null;
				
				legacyNetworkInterface.append(legacyNetworkInterfaceName+"\t|"+bytesReceivedPerSec_Raw+"\t|"+ bytesSentPerSec_Raw + "\t|" +
						(bytesReceivedPerSec != null ? bytesReceivedPerSec.toString() : "")+"\t|"+(bytesSentPersec != null ? bytesSentPersec.toString() : "")+ "\t|" + bytesDropped+"\n");
			}
		}
		legacyNetworkInterface.append("<--table Legacy Virtual NetworkAdapter Details ends-->\n");
	}
	/**
	 * Reads VirtualNetworkAdapterDetails with defaults, an empty name and the text 0d for a
	 * missing counter, so rows never contain null. The computed columns are written as 0.0.
	 */
	public void GetNetWorkInterface(StringBuffer hyperVMNetworkInterface,JsonObject scriptOut)
	{
		HashMap rawDetail = null;
		try{
			rawDetail = util.getJsonArray(scriptOut, "VirtualNetworkAdapterDetails");
		}catch(Exception e){
			e.printStackTrace();
		}
		hyperVMNetworkInterface.append("<--table VirtualNetworkAdapterDetails starts-->\n");
		hyperVMNetworkInterface.append("NetWorkInterFaceName|BytesPersec_rw|BytesPersec|PacketsPersec_rw|PacketsPersec\n");
		if (rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error") ){
			for (Object obj : rawDetail.values())
			{
				Properties dataProp = (Properties) obj;
				String networkInterfaceName = dataProp.getProperty("Name","");
				String bytesPerSec_Raw = dataProp.getProperty("BytesPersec","0d");
				String packetsPerSec_rw = dataProp.getProperty("PacketsPersec","0d");
				Double bytesPerSec =0.0;
				Double packetsPerSec = 0.0;
				
				hyperVMNetworkInterface.append(networkInterfaceName+"|"+bytesPerSec_Raw+"|"+bytesPerSec+"|"+packetsPerSec_rw+"|"+packetsPerSec+"\n");
			}
		}

		hyperVMNetworkInterface.append("<--table  VirtualNetworkAdapterDetails ends-->\n");

	}
	
	/**
	 * Passes each per-core property through as text. A missing property becomes an empty cell
	 * rather than null.
	 */
	private StringBuffer getHyperVCpuCoreDetails(JsonObject scriptOut) {
		StringBuffer cpuCoreDetails=new StringBuffer();
		HashMap rawDetail = null;
		try{
			rawDetail = util.getJsonArray(scriptOut, "CPU");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		cpuCoreDetails.append("<--table CPU starts-->\n");
		cpuCoreDetails.append("CoreName\t|CpuUtil\t|UserTime\t|SystemTime\t|IOWaitTime\t|IdleTime\t|InterruptsPerSec\n");
		if (rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error") ){
			for (Object obj : rawDetail.values()){
				Properties dataProp = (Properties) obj;
				cpuCoreDetails.append(String.format("%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\n",
					    dataProp.getProperty("CoreName",""),
					    dataProp.getProperty("CpuUtil",""),
					    dataProp.getProperty("UserTime",""),
					    dataProp.getProperty("SystemTime",""),
					    dataProp.getProperty("IOWaitTime",""),
					    dataProp.getProperty("IdleTime",""),
					    dataProp.getProperty("InterruptsPerSec","")));
			}
		}
		cpuCoreDetails.append("<--table CPU ends-->\n");
		return cpuCoreDetails;
	}
	
	/**
	 * Copies host configuration keys as text with an empty default, except the two numeric ones. A
	 * non-numeric NoOfVMS or TotalPhysicalMemoryHyperVHost throws into the catch, so the lines
	 * after it are not written.
	 */
	private void getHostConfigurationDetails (StringBuffer hostConfiguration, HashMap<String, String> scalarAttrMap) {
		try {
			hostConfiguration.append("Manufacturer="+scalarAttrMap.getOrDefault("Manufacturer", "")+"\n");
			hostConfiguration.append("CPUName="+scalarAttrMap.getOrDefault("CPUName","")+"\n");
			hostConfiguration.append("MaxClockSpeed="+scalarAttrMap.getOrDefault("MaxClockSpeed","")+"\n");
			hostConfiguration.append("CPUManufacturer="+scalarAttrMap.getOrDefault("CPUManufacturer","")+"\n");
			hostConfiguration.append("CPUCaption="+scalarAttrMap.getOrDefault("CPUCaption","")+"\n");
			hostConfiguration.append("UUID="+scalarAttrMap.getOrDefault("UUID" ,"")+"\n");
			hostConfiguration.append("CRITICALVMS="+scalarAttrMap.getOrDefault("CRITICALVMS","")+"\n");
			hostConfiguration.append("OKVMS="+scalarAttrMap.getOrDefault("OKVMS", "")+"\n");
			hostConfiguration.append("NoOfLogicalProcessors="+scalarAttrMap.getOrDefault("NoOfLogicalProcessors", "")+"\n");
			hostConfiguration.append("NoOfVirtualProcessors="+scalarAttrMap.getOrDefault("NoOfVirtualProcessors", "")+"\n");
			hostConfiguration.append("TotalPages="+scalarAttrMap.getOrDefault("TotalPages", "")+"\n");
			// NoOfVMS is written as read and NumberOfVMs as one less: 4 gives NumberOfVMs=3, and a
			// missing value defaults to 1, giving 0.
			int numberOfVMS = Integer.parseInt(scalarAttrMap.getOrDefault("NoOfVMS", "1"));
			hostConfiguration.append("NoOfVMS="+numberOfVMS+"\n");
			hostConfiguration.append("NumberOfVMs="+(numberOfVMS-1)+"\n");
			// The default here is 1, unlike the empty default used for the NoOfLogicalProcessors
			// line above.
			logicalProcessors = scalarAttrMap.getOrDefault("NoOfLogicalProcessors", "1");
			// The -1 default marks a missing value, which is written as an empty value instead of
			// being formatted.
			Long totalPhysicalMemoryInGB = Long.parseLong(scalarAttrMap.getOrDefault("TotalPhysicalMemoryHyperVHost","-1"));
			hostConfiguration.append("TotalPhysicalMemoryHyperVHost="+(totalPhysicalMemoryInGB !=-1 ? FormatUtil.formatBytesToGB(totalPhysicalMemoryInGB.toString()): "")+"\n");
			hostConfiguration.append("PhysicalProcessors="+scalarAttrMap.getOrDefault("PhysicalProcessors", "")+"\n");
			hostConfiguration.append("TotalRemotePhysicalPages="+scalarAttrMap.getOrDefault("TotalRemotePhysicalPages", "")+"\n");
			hostConfiguration.append("TotalPhysicalPagesAllocated="+scalarAttrMap.getOrDefault("TotalPhysicalPagesAllocated", "")+"\n");
			hostConfiguration.append("VirtualTLBPages="+scalarAttrMap.getOrDefault("VirtualTLBPages", "")+"\n");
			hostConfiguration.append("DepositedPages="+scalarAttrMap.getOrDefault("DepositedPages", "")+"\n");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
    }
	
	/**
	 * Builds six hardware tables in order: power, fan, temperature, processor, memory and disk.
	 * The status map translates codes 0, 2, 3 and 6, and only the first three tables use it. Each
	 * builder catches a failure to read its own array and then writes just its markers and header.
	 * An exception while writing rows leaves this method, and callMain then drops the whole
	 * hardware block.
	 */
	private StringBuffer getHostHardwareDetails(JsonObject scriptOut) {
		StringBuffer hostHardwareDetails = new StringBuffer();
		HashMap operationalStatus = new HashMap();
		operationalStatus.put("0", "Unknown");
		operationalStatus.put("2", "OK");
		operationalStatus.put("3", "Degraded");
		operationalStatus.put("6", "Error");
		StringBuffer powerDetails = getHostHardwarePowerDetails(operationalStatus, scriptOut);
		hostHardwareDetails.append(powerDetails);
		StringBuffer fanDetails = getHostHardwareFanDetails(operationalStatus, scriptOut);
		hostHardwareDetails.append(fanDetails);
		StringBuffer tempDetails = getHostHardwareTempDetails(operationalStatus, scriptOut);
		hostHardwareDetails.append(tempDetails);
		StringBuffer processorDetails = getHostHardwareProcessorDetails(scriptOut);
		hostHardwareDetails.append(processorDetails);
		StringBuffer memoryDetails = getHostHardwareMemoryDetails(scriptOut);
		hostHardwareDetails.append(memoryDetails);
		StringBuffer diskDetails = getHostHardwareDiskDetails(scriptOut);
		hostHardwareDetails.append(diskDetails);
		
		return hostHardwareDetails;
		
	}
	
	/**
	 * A status code not in the map, such as 5, is written unchanged, because getOrDefault falls
	 * back to the code itself.
	 */
	private StringBuffer getHostHardwarePowerDetails(HashMap operationalStatus, JsonObject scriptOut) {
		StringBuffer hostHardwarePowerDetails = new StringBuffer();
		HashMap powerDetails= null;
		try{
			powerDetails = util.getJsonArray(scriptOut, "Power");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		hostHardwarePowerDetails.append("<--table Power starts-->\n");
		hostHardwarePowerDetails.append("Name\t|DesignVoltage\t|Status\n");
		if(powerDetails != null) {
			Iterator it = powerDetails.keySet().iterator();
			while(it.hasNext()) {
				int key = (int)it.next();
				Properties hardProps = (Properties)(powerDetails.get(key));
				String name = hardProps.getProperty("Name", "");
				String designVoltage = hardProps.getProperty("DesignVoltage", "");
				String status = hardProps.getProperty("Status","");
				status = (String) operationalStatus.getOrDefault(status, status);
				hostHardwarePowerDetails.append(String.format( "%s\t|%s\t|%s\n", name, designVoltage, status));
			}
		}
		
		hostHardwarePowerDetails.append("<--table Power ends-->\n");
		return hostHardwarePowerDetails;
	}
	
	/**
	 * Writes one Name and Status row per fan, with the same status translation as the power table.
	 */
	private StringBuffer getHostHardwareFanDetails(HashMap operationalStatus, JsonObject scriptOut) {
		StringBuffer hostHardwareFanDetails = new StringBuffer();
		HashMap fanDetails= null;
		try{
			fanDetails = util.getJsonArray(scriptOut, "Fan");
			}catch(Exception e){
				e.printStackTrace();
			}
		hostHardwareFanDetails.append("<--table Fan starts-->\n");
		hostHardwareFanDetails.append("Name\t|Status\n");
		if(fanDetails != null) {
			Iterator it = fanDetails.keySet().iterator();
			while(it.hasNext()) {
				int key = (int)it.next();
				Properties hardProps = (Properties)(fanDetails.get(key));
				String name = hardProps.getProperty("Name", "");
				String status = hardProps.getProperty("Status", "");
				status = (String) operationalStatus.getOrDefault(status, status);
				hostHardwareFanDetails.append(String.format( "%s\t|%s\n", name, status));
			}
		}
		
		hostHardwareFanDetails.append("<--table Fan ends-->\n");
		return hostHardwareFanDetails;
	}
	
	/**
	 * Uses Description rather than Name as the row label. Status is translated as for power.
	 */
	private StringBuffer getHostHardwareTempDetails(HashMap operationalStatus, JsonObject scriptOut) {
		StringBuffer hostHardwareTempDetails = new StringBuffer();
		HashMap tempDetails= null;
		try{
			tempDetails = util.getJsonArray(scriptOut, "Temperature");
			}catch(Exception e){
				e.printStackTrace();
			}
		hostHardwareTempDetails.append("<--table Temperature starts-->\n");
		hostHardwareTempDetails.append("Description\t|Status\n");
		if(tempDetails != null) {
			Iterator it = tempDetails.keySet().iterator();
			while(it.hasNext()) {
				int key = (int)it.next();
				Properties hardProps = (Properties)(tempDetails.get(key));
				String description = hardProps.getProperty("Description", "");
				String status = hardProps.getProperty("Status", "");
				status = (String) operationalStatus.getOrDefault(status, status);
				hostHardwareTempDetails.append(String.format( "%s\t|%s\n", description, status));
			}
		}
		
		hostHardwareTempDetails.append("<--table Temperature ends-->\n");
		return hostHardwareTempDetails;
	}
	
	/**
	 * Copies seven processor properties as text with empty defaults. Unlike the power, fan and
	 * temperature tables, Status is not translated.
	 */
	private StringBuffer getHostHardwareProcessorDetails(JsonObject scriptOut) {
		StringBuffer hostHardwareProcessorDetails = new StringBuffer();
		HashMap processorDetails= null;
		try{
			processorDetails = util.getJsonArray(scriptOut, "Processor");
		}catch(Exception e){
			e.printStackTrace();
		}
		hostHardwareProcessorDetails.append("<--table Processor starts-->\n");
		hostHardwareProcessorDetails.append("Name\t|CurrentClockSpeed\t|CurrentVoltage\t|NumberOfCores\t|NumberOfLogicalProcessors\t|Status\t|SocketDesignation\n");
		if(processorDetails != null) {
			Iterator it = processorDetails.keySet().iterator();
			while(it.hasNext()) {
				int key = (int)it.next();
				Properties hardProps = (Properties)(processorDetails.get(key));
				String name = hardProps.getProperty("Name", "");
				String currentClockSpeed = hardProps.getProperty("CurrentClockSpeed", "");
				String currentVoltage = hardProps.getProperty("CurrentVoltage", "");
				String numberOfCores = hardProps.getProperty("NumberOfCores","");
				String numberOfLogicalProcessors = hardProps.getProperty("NumberOfLogicalProcessors","");
				String status = hardProps.getProperty("Status", "");
				String socketDesignation = hardProps.getProperty("SocketDesignation", "");
				hostHardwareProcessorDetails.append(String.format( "%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\n", name,currentClockSpeed, currentVoltage, numberOfCores, numberOfLogicalProcessors, status, socketDesignation));
			}
		}
		
		hostHardwareProcessorDetails.append("<--table Processor ends-->\n");
		return hostHardwareProcessorDetails;
	}
	
	/**
	 * Capacity in bytes is divided by 1073741824 to give GB, so 17179869184 becomes 16.0, written
	 * in full double form. The product 1024*1024*1024 fits in an int and so does not overflow
	 * before widening to double. A non-numeric Capacity throws out of the method.
	 */
	private StringBuffer getHostHardwareMemoryDetails(JsonObject scriptOut) {
		StringBuffer hostHardwareMemoryDetails = new StringBuffer();
		HashMap memoryDetails= null;
		try{
			memoryDetails = util.getJsonArray(scriptOut, "Memory");
		}catch(Exception e){
			e.printStackTrace();
		}
		hostHardwareMemoryDetails.append("<--table Memory starts-->\n");
		hostHardwareMemoryDetails.append("Tag\t|Capacity\t|Speed\n");
		if(memoryDetails != null) {
			Iterator it = memoryDetails.keySet().iterator();
			String tag;
			// speed sits outside the loop, so a module with a blank Speed repeats the previous
			// module's speed, or - for the first module.
			String speed = "-";
			double size = 0.0;
			double bytesTogb = 1024*1024*1024;
			
			while(it.hasNext()) {
				int key = (int)it.next();
				Properties hardProps = (Properties)(memoryDetails.get(key));
				tag = hardProps.getProperty("Tag", "");
				size = Double.parseDouble(hardProps.getProperty("Capacity","0.0")) / bytesTogb;
				if(!"".equals(hardProps.getProperty("Speed", "")))  {
					speed = hardProps.getProperty("Speed");
				}
				
				hostHardwareMemoryDetails.append(String.format( "%s\t|%s\t|%s\n", tag, size , speed));
			}
			
		}
		
		hostHardwareMemoryDetails.append("<--table Memory ends-->\n");
		return hostHardwareMemoryDetails;
	}
	
	/**
	 * Labels each disk as DeviceID, a backslash, then Model, and formats Size from bytes to GB
	 * with two decimals: 500107862016 gives 465.76. A size that cannot be parsed leaves N.D in the
	 * cell and logs the device.
	 */
	private StringBuffer getHostHardwareDiskDetails(JsonObject scriptOut) {
		StringBuffer hostHardwareDiskDetails = new StringBuffer();
		HashMap diskDetails= null;
		try{
			diskDetails = util.getJsonArray(scriptOut, "Disk");
		}catch(Exception e){
			e.printStackTrace();
		}
		hostHardwareDiskDetails.append("<--table Disk starts-->\n");
		hostHardwareDiskDetails.append("Model\t|Size\t|Status\n");
		if(diskDetails != null) {
			Iterator it = diskDetails.keySet().iterator();
			String model, status,deviceID;
			String formattedSize;
			double bytesTogb = 1024*1024*1024;
			
			while(it.hasNext()) {
				int key = (int)it.next();
				Properties hardProps = (Properties)(diskDetails.get(key));
				model = hardProps.getProperty("Model", "");
				deviceID = hardProps.getProperty("DeviceID","");
				model = deviceID+"\\"+model;
				formattedSize = "N.D";
				try {
					double size = Double.parseDouble(hardProps.getProperty("Size","0.0")) / bytesTogb;
					// String.format uses the default locale, so the decimal separator can be a
					// comma on some systems.
					formattedSize = String.format("%.2f", size);

				}catch(Exception e) {
					AMLog.debug("HyperVHostDataCollector :: getHostHardwareDiskDetails :: Error while parsing disk size for device "+deviceID+
							". Setting size to '-'. Exception: "+e.getMessage());
				}
				status = hardProps.getProperty("Status", "");
				hostHardwareDiskDetails.append(String.format( "%s\t|%s\t|%s\n", model, formattedSize, status));
			}
			
		}
		
		hostHardwareDiskDetails.append("<--table Disk ends-->\n");
		return hostHardwareDiskDetails;
	}
	
	/**
	 * Runs a WMI query through wl and returns either ErrorMsg alone or the output lines under
	 * toappend. Each key of attributes is a property name in the reply, and its value is the
	 * output key; a missing property becomes -. Hashtable enumeration order is unspecified, so the
	 * line order is not fixed.
	 */
	public HashMap getValuesForList(String wmiquery, Properties props, Hashtable attributes, String filename)
	{
		HashMap toreturn = new HashMap();
		StringBuffer toappend = new StringBuffer();
		String host = props.getProperty("HostName");
		String username = props.getProperty("UserName");
		String password = props.getProperty("Password");
		Properties output = wl.getData(host, username, password, wmiquery, new Vector(), filename, true);
		int VMS = 0;
		if(output.get("ErrorMsg") != null)
		{
			toreturn.put("ErrorMsg", output.get("ErrorMsg"));
			return toreturn;
		}
		Enumeration e = attributes.keys();
		while(e.hasMoreElements())
		{
			try {
				String key = (String)e.nextElement();
				String value = output.getProperty(key) != null ? output.getProperty(key) : "-";
				// Keys containing TotalPhysicalMemory are formatted by formatBytesToGB. Keys
				// containing LogicalProcessors also update the logicalProcessors field.
				if(key.indexOf("TotalPhysicalMemory") != -1){
					value = FormatUtil.formatBytesToGB(value);
				}
				if(key.indexOf("LogicalProcessors") != -1){
					logicalProcessors = value;
				}
				// A Partitions count also yields NumberOfVMs one lower, written before the
				// attribute's own line: 5 gives NumberOfVMs=4. A non-numeric count throws into the
				// per-key catch, which skips only that key.
				if(key.indexOf("Partitions") != -1 && !value.equals("-")){
					VMS = Integer.parseInt(value) - 1;
					toappend.append("NumberOfVMs="+VMS);
					toappend.append("\n");
				}
				toappend.append(attributes.get(key)+"="+value+"\n");
			}catch(Exception exc){
				exc.printStackTrace();
			}
		}
		toreturn.put("toappend", toappend.toString());
		return toreturn;
	}
	
}
