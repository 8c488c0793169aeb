/*
 * Collects KVM host metrics by running virsh and shell commands over one remote session held in a
 * KVMUtil instance, and returns newline-separated key=value text for the monitoring framework.
 * callMain calls CheckAuthentication first, which opens the session and validates an optional
 * discovery regex. The host config, CPU, memory, storage pool, network, interface, per-core and VM
 * collectors run only if that result carries no error property. Each collector builds commands
 * through VirshCommands, runs them through the shared KVMUtil and hands the output back to KVMUtil
 * for parsing. discover reuses the authentication check to report availability.
 */
package com.calvodex.appmanager.vservers.kvm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class KVMHostDataCollector implements CustomDCInf,DiscoveryInterface
{

	/**
	 * Holds the remote session that initializeSession opens in CheckAuthentication; every later
	 * executeCommands call on this instance reuses it, so CheckAuthentication has to run before
	 * any collector method.
	 */
	private KVMUtil kvmUtil = null;
	/**
	 * Set on each callMain call and read only in log messages.
	 */
	private String hostName = "";
	/**
	 * Set only when virsh version succeeds in CheckAuthentication; filterVMs calls trim on it, so
	 * that path must have run before getVMsList.
	 */
	String discoveryRegPattern = null;
	/**
	 * Built only for a non-blank pattern; filterVMs returns before touching it when the pattern is
	 * blank.
	 */
	private DiscoveryFilters filter = null;

	public KVMHostDataCollector(){
		this.kvmUtil = new KVMUtil();
	}
    
	@Override
	public String callMain(Properties props)
	{
		StringBuilder returnString = new StringBuilder();
		String availability = "0";
	        // AddVMS must be present and numeric; parseInt runs outside the try, so a bad value
	        // throws out of callMain.
	        int addVMs = Integer.parseInt(props.get("AddVMS").toString());
	        String resourceId = props.getProperty("resourceid");
	        hostName = props.getProperty("HostName");
		String script_msg = null;
		long startTime = System.currentTimeMillis();
		AMLog.info("KVMHostDataCollector: DC Started for KVM Host"+ hostName);
		boolean collectData = true;
		try{
			// CheckAuthentication catches its own exceptions and reports failures through an
			// "error" property, not by throwing.
			Properties authProps = CheckAuthentication(props);
			if(authProps.getProperty("error") != null){
				collectData = false;
				script_msg = authProps.getProperty("error");
				// Availability uses 0 for reachable and 1 for unreachable; it only turns to 1 when
				// getCLIErrorMessage matched a connection failure and set isServerAvailable to
				// false, while credential or virsh errors keep it at 0.
				boolean isHostAvailable = "true".equals(authProps.getProperty("isServerAvailable", "true"));
				availability = isHostAvailable ? "0" : "1";				
				returnString.append("custom_dc_error_message").append("=").append(script_msg).append("\n");
				returnString.append("custom_dc_error_code").append("=").append("error" ).append("\n");
				returnString.append("script_health").append("=").append("1" ).append("\n");
				returnString.append("script_health_message").append("=").append(script_msg).append("\n");
				AMLog.debug("KVMHostDataCollector : Error occurred while checking host availability for host "
						+ hostName+". Error Message : "+script_msg+", Availability : "+availability);						
			} 
		}
		catch(Exception e){
			AMLog.debug("KVMHostDataCollector : Exception occurred while checking host availability for host "
					+ hostName+". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		// Each collector catches its own exceptions and returns an empty string, so one failing
		// section leaves the remaining sections in the output.
		if(collectData){
			returnString.append(getHostConfigData());
			returnString.append(getHostCPUStats());
			returnString.append(getHostMemoryStats());
			returnString.append(getHostStoragePools());
			returnString.append(getHostNetworks());
			returnString.append(getHostNetworkInterfaces());
	                returnString.append(getHostPerCPUDetails(resourceId));
			returnString.append(getVMsList(addVMs, resourceId));
		}
		// Appended on every path; script_message follows when there was an error, otherwise
		// script_responsetime is reported as -1.
		returnString.append("script_availability").append("=").append(availability).append("\n");
		if(script_msg != null){
		    returnString.append("script_message").append("=").append(script_msg).append("\n");
		}else{
		    returnString.append("script_responsetime").append("=").append("-1").append("\n");
		}
		long endTime = System.currentTimeMillis();
		AMLog.debug("KVMHostDataCollector: DC Completed for KVM Host "+ hostName+" Time taken for DC:"+(endTime-startTime)/1000+"sec");
		return returnString.toString();
	}

	@Override
	public Properties discover(Properties config) {
		
		// The two keys use opposite encodings: a passed check gives availability 1 but
		// script_availability 0, and a failed one gives 1 and 0 the other way round.
		Properties toreturn = CheckAuthentication(config);
		if("passed".equalsIgnoreCase(toreturn.getProperty("authentication")))
        {
	        toreturn.put("availability", "1");
			toreturn.setProperty("script_availability", "0");
        }
        else
        {
            toreturn.put("availability", "0");
			toreturn.setProperty("script_availability", "1");
        }
		return toreturn;
	}
	
	@Override
	public Properties CheckAuthentication(Properties props) {

		Properties resultProps = new Properties();
		Hashtable kvmCheckOutput = null;
		try{
		    	// A missing HostName or username goes to the catch below, where getCLIErrorMessage
		    	// matches none of its patterns and returns "Parameter missing" as the error text
		    	// unchanged.
		    	if(props.getProperty("HostName") == null || props.getProperty("username") == null){
		    	    throw new Exception("Parameter missing");
		    	}
		    	
			kvmUtil.initializeSession(props);
			List<String> cmds = new ArrayList<>();
			cmds.add("virsh version");
			Hashtable dcCommands = VirshCommands.getCommandsForDC(cmds);
			kvmCheckOutput = kvmUtil.executeCommands(dcCommands);
						
			String echoStart="echo KVM_0_CMD_OP_ST;";
			String echoEnd=";echo KVM_0_CMD_OP_END";
			// The key rebuilds the command wrapped in the KVM_0_CMD_OP_ST and KVM_0_CMD_OP_END
			// echo markers; if it does not match a key in the output, get returns null and
			// toString throws, which ends in the catch below.
			Vector outputVector = (Vector) kvmCheckOutput.get(echoStart+"virsh version"+echoEnd);
			// Vector.toString joins every output line into one bracketed, comma-separated string,
			// so the checks below are substring tests across all lines at once.
			String commandOutputStr = outputVector.toString().trim();

			AMLog.debug("[KVM Auth] HostName: "+props.getProperty("HostName")+" UserName: "+props.getProperty("username")+" auth result: "+commandOutputStr);
			// Any "error" text in the output fails authentication; "Permission denied" only swaps
			// in a more specific message.
			if (commandOutputStr.contains("error")) {
				resultProps.put("authentication", "failed");
				resultProps.put("error",FormatUtil.getString("am.kvm.package.auth.error.msg"));
				if(commandOutputStr.contains("Permission denied")){
				    resultProps.put("error",FormatUtil.getString("am.kvm.package.auth.error.permissiondenied.msg"));
				}
			} 
			else if (commandOutputStr.contains("Command 'virsh' not found") || commandOutputStr.contains("virsh: command not found") || commandOutputStr.contains("virsh: not found")) {
				resultProps.put("authentication", "failed");
				resultProps.put("error",FormatUtil.getString("am.kvm.package.notinstalled.msg"));
			} 
			else {
			    
	                    // Authentication starts as passed here and is switched to failed only if a
	                    // supplied discovery regex does not validate.
	                    resultProps.put("authentication", "passed");
	                    // Defaults to empty, so hosts configured without a regex skip filter
	                    // creation and keep every VM later.
	                    discoveryRegPattern = props.getProperty("DiscoveryFilterRegex", "");
        		    if (!discoveryRegPattern.trim().isEmpty()) {
        				filter = new DiscoveryFilters(discoveryRegPattern,Arrays.asList(KVMUtil.KVM_VM_FILTER_ARGS));
        
        				Properties prop = filter.isValidRegexPattern();
        				String status  = prop.getProperty("Status");
        				AMLog.debug("KVMHostDataCollector :: CheckAuthentication :: Discovery filter regex pattern validation result: "+ prop);
        		    	// A regex failure carries DiscoveryFilters' own ErrorMessage, so callMain
        		    	// stops collecting data for it just as it does for a login error.
        		    	if ("failed".equalsIgnoreCase(status)) {
            				String errorMsg = prop.getProperty("ErrorMessage");
            				resultProps.put("authentication", "failed");
            				resultProps.put("error", errorMsg);
        				}
        		    }
			}
		}
		catch(Exception e){
		    e.printStackTrace();
		    // Falls back to toString when the message is null, so getCLIErrorMessage always gets
		    // non-null text from this call.
		    String exMsg = (e.getMessage() != null) ? e.getMessage() : e.toString();
		    // The properties returned by getCLIErrorMessage are added after authentication=failed,
		    // including isServerAvailable=false for connection failures.
		    Properties cliResult = getCLIErrorMessage(exMsg,kvmUtil.devProps);
		    AMLog.debug("KVMHostDataCollector :: CheckAuthentication :: Exception occurred : " + exMsg + " :: cliResult : "+cliResult);
		    resultProps.put("authentication", "failed");
		    resultProps.putAll(cliResult);
		}
		return resultProps;
	}
	
	
	/**
	 * Maps exception text to a localized message by testing substring groups in a fixed order, and
	 * the first match wins. Order matters: "Login Parameter incorrectRead timed out" also contains
	 * "Read timed out", so it must be tested before the credential branch. Matching is
	 * case-sensitive, so "Read timed out" does not hit the "Timed out" test of the connection
	 * group.
	 */
	private static Properties getCLIErrorMessage(String exMsg,Properties cliProps){
        if(exMsg == null) {
			return null ;
		}
	    // Missing keys become the literal text "null" in the formatted messages; cliProps itself
	    // must not be null.
	    String host     = (String)cliProps.getOrDefault("targetAddress","null");
		String port     = (String)cliProps.getOrDefault("port","null");
		String mode     = (String)cliProps.getOrDefault("MODE","null");
		String prompt   = (String)cliProps.getOrDefault("prompt","null");
		String snmp = (String)cliProps.getOrDefault("SNMPCOMMUNITY","null");
		// Key-based login is recognised only by the SNMPCOMMUNITY value "keyBasedAuth"; any other
		// value counts as password login.
		boolean isKeyBasedAuth = snmp.equals("keyBasedAuth");
		

		String i18NErrMessage = null;
		Properties cliResult = new Properties();
		
		if((exMsg.contains("Connection timed out") || exMsg.contains("Connection refused") || exMsg.contains("No route to host") || exMsg.contains("UnknownHostException") || exMsg.contains("Timed out")) || exMsg.contains("com.maverick.ssh.SshException") || exMsg.contains("java.net.SocketException") || exMsg.contains("Unable to connect")){
			i18NErrMessage = FormatUtil.getString("am.kvm.host.cli.error.connection_failed", new String[]{host,port,mode});
			// The only branch that marks the server unavailable, and callMain turns that into
			// availability 1.
			cliResult.setProperty("isServerAvailable", "false");
		}
		else if (exMsg.contains("Login Parameter incorrectRead timed out")) {
				//PROBLEM WITH TELNET PROMPT
				i18NErrMessage = FormatUtil.getString("am.kvm.host.cli.error.prompt_not_matched", new String[]{host,prompt});
			}
			else if(exMsg.contains("Read timed out") ||exMsg.contains("Login Parameter incorrect") ||exMsg.contains("Exception in login")) //No I18N
		{
			
			//PASSWORD FAILED
			if("SSH".equals(mode)){
				// In SSH mode the message depends on key versus password login; any other mode,
				// including the "null" default, gets the generic telnet credential message.
				if(isKeyBasedAuth){
					i18NErrMessage = FormatUtil.getString("am.kvm.host.cli.error.login_with_key_failed", new String[]{host});
				} else {
					i18NErrMessage = FormatUtil.getString("am.kvm.host.cli.error.login_with_password_failed", new String[]{host});
				}
			}else{
			    i18NErrMessage = FormatUtil.getString("am.kvm.host.cli.error.telnet.generic_credential_failure_message", new String[]{host});
			}
		}
		else if(exMsg.contains("EOF received from remote side")) {
			//PASSWORD EXPIRED FAILED
			i18NErrMessage = FormatUtil.getString("am.kvm.host.cli.error.password_expired_by_eof");
		} 
		else if(exMsg.contains("Password has expired")) {
			//PASSWORD EXPIRED FAILED
			i18NErrMessage = FormatUtil.getString("am.webclient.discovery.host.authentication.passwordExpiry.text");
		}
		else if(exMsg.contains("Invalid passphrase") || exMsg.contains("Assertion failed") || exMsg.contains("problem creating RSA private key")) {
			//Invalid passphrase
			i18NErrMessage = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
		}
		else if(exMsg.contains("The key format is not a supported format") || exMsg.contains("Could not read number of bytes requested") || exMsg.contains("A suitable key format could not be found") ) {
			//Invalid private key
			i18NErrMessage = FormatUtil.getString("am.kvm.host.cli.error.invalid_private_key");
		}
		else if(exMsg.contains("is not supported")){
			// An exception text containing "is not supported" maps to the message about key
			// exchange that the remote machine does not support.
			i18NErrMessage = FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
		}
		else
		{
			// Unrecognised text is returned as it is, so the raw exception message reaches the
			// user.
			i18NErrMessage = exMsg;
		}
		
		// The result always has an "error" property, so callers treat any exception passed in as a
		// failure.
		cliResult.setProperty("error",i18NErrMessage);
		return cliResult;
	}
	
	
	/**
	 * Runs kvm-ok and discards the output; only an exception from executeCommands tells the caller
	 * that the check failed.
	 */
	public void checkHostAvailability() throws Exception {
		List<String> kvmCheckCmds = new ArrayList<>();
		kvmCheckCmds.add("kvm-ok");
		Hashtable<String, Vector> dcCommands = VirshCommands.getCommandsForDC(kvmCheckCmds);
		kvmUtil.executeCommands(dcCommands);
	}
	
	public String getHostConfigData(){
		String hostConfigData = "";
		List<String> hostConfigCommands = new ArrayList<>();
		hostConfigCommands.add("cat /etc/os-release");
		hostConfigCommands.add("virsh hostname");
		hostConfigCommands.add("virsh version");
		hostConfigCommands.add("virsh nodeinfo");
		// --color=never keeps terminal colour codes out of the uuid line that parseHostConfigData
		// reads.
		hostConfigCommands.add("virsh sysinfo | grep 'uuid' --color=never");
		
		try{
			Hashtable<String, Vector> dcCommands = VirshCommands.getCommandsForDC(hostConfigCommands);
			Hashtable configCmdOutput = kvmUtil.executeCommands(dcCommands);
			hostConfigData = kvmUtil.parseHostConfigData(configCmdOutput);
		}
		catch(Exception e){
			AMLog.debug("KVMHostDataCollector : Error occurred in getHostConfigData for KVM Host: "+ hostName +". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		return hostConfigData;
	}
	
	public String getHostCPUStats()
	{
		String hostCPUStats = "";
		try{
			List<String> hostCPUCommands = new ArrayList<>();
			hostCPUCommands.add("virsh nodecpustats --percent");					
			Hashtable<String, Vector> dcCommands = VirshCommands.getCommandsForDC(hostCPUCommands);
			Hashtable cpuCmdOutput = kvmUtil.executeCommands(dcCommands);
			hostCPUStats = kvmUtil.parseHostCPUData(cpuCmdOutput);
		}
		catch(Exception e)
		{
			AMLog.debug("KVMHostDataCollector : Error occurred in getHostCPUStats for KVM Host: "+ hostName +". Error Message : "+e.getMessage());
			e.printStackTrace();
		}		
		return hostCPUStats;
	}
	
	public String getHostMemoryStats(){
		String hostMemStats = "";
		try{
			List<String> hostMemoryCommands = new ArrayList<>();
			hostMemoryCommands.add("virsh nodememstats");
			Hashtable<String, Vector> dcCommands = VirshCommands.getCommandsForDC(hostMemoryCommands);
			Hashtable memoryCmdOutput = kvmUtil.executeCommands(dcCommands);
			hostMemStats = kvmUtil.parseHostMemoryData(memoryCmdOutput);
		}
		catch(Exception e)
		{
			AMLog.debug("KVMHostDataCollector : Error occurred in getHostMemoryStats for KVM Host: "+ hostName +". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		return hostMemStats;
	}
	
	public String getHostStoragePools(){
		String storagePoolDetails = "";
		try{
			List<String> hostStorageCommands = new ArrayList<>();
			hostStorageCommands.add("virsh pool-list --all");
			Hashtable<String, Vector> dcCommands = VirshCommands.getCommandsForDC(hostStorageCommands);
			Hashtable storagePoolsCmdOutput = kvmUtil.executeCommands(dcCommands);
			Map<String,Map> storagePools = kvmUtil.parseStoragePools(storagePoolsCmdOutput);
			// pool-info and vol-list commands for every pool are sent in one executeCommands call;
			// parsePoolInfoAndVolumns fills the storagePools maps in place before they are
			// formatted.
			if(storagePools.size() > 0){
				List<String> volCommands = new ArrayList<>();
				for(String poolName : storagePools.keySet()){
					volCommands.add("virsh pool-info "+poolName);
					volCommands.add("virsh vol-list --pool "+poolName+" --details");
				}
				
				Hashtable volOutput = kvmUtil.executeCommands(VirshCommands.getCommandsForDC(volCommands));
				kvmUtil.parsePoolInfoAndVolumns(storagePools, volOutput);
			}
			// Also runs for an empty pool map, so its result for no pools is what this section
			// reports.
			storagePoolDetails = kvmUtil.getStroagePoolDetailsForReturn(storagePools);
		}
		catch(Exception e)
		{
			AMLog.debug("KVMHostDataCollector : Error occurred in getHostStoragePools for KVM Host: "+ hostName +". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		return storagePoolDetails;
	}
	
	public String getHostNetworkInterfaces(){
		String hostInterfaceDetails = "";
		try{
			List<String> hostInterfaceCommands = new ArrayList<>();
			hostInterfaceCommands.add("virsh iface-list --all");
			Hashtable<String, Vector> dcCommands = VirshCommands.getCommandsForDC(hostInterfaceCommands);
			Hashtable networkInterfacesCmdOutput = kvmUtil.executeCommands(dcCommands);			
			Map<String,Map> hostInterfaces = kvmUtil.parseInterfaceInfo(networkInterfacesCmdOutput);
			// Runs one "ip -s link show" per interface in a single batch; parseIfaceMetrics adds
			// the counters into hostInterfaces in place.
			if(hostInterfaces.size() > 0){
				List<String> interfaceMetricsCmds = new ArrayList<>();
				for (String interfaceName : hostInterfaces.keySet()){
					interfaceMetricsCmds.add("ip -s link show "+interfaceName);
				}
				Hashtable intfMetrics = kvmUtil.executeCommands(VirshCommands.getCommandsForDC(interfaceMetricsCmds));
				kvmUtil.parseIfaceMetrics(hostInterfaces, intfMetrics);
			}
			hostInterfaceDetails = kvmUtil.getInterfaceDetails(hostInterfaces);
		}
		catch(Exception e)
		{
			AMLog.debug("KVMHostDataCollector : Error occurred in getHostNetworkInterfaces for KVM Host: "+ hostName +". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		return hostInterfaceDetails;
	}
	
	public String getHostNetworks(){
		String hostNetworksDetails = "";
		try{
			List<String> hostNetworkCommands = new ArrayList<>();
			hostNetworkCommands.add("virsh net-list");
			Hashtable<String, Vector> dcCommands = VirshCommands.getCommandsForDC(hostNetworkCommands);
			Hashtable hostNetworksCmdOutput = kvmUtil.executeCommands(dcCommands);
			// The parsed network map is passed straight to getNetworkDetails; the network listing
			// needs no second command round.
			Map<String,Map> hostNetworks = kvmUtil.parseHostNetworkData(hostNetworksCmdOutput);
			hostNetworksDetails = kvmUtil.getNetworkDetails(hostNetworks);
		}
		catch(Exception e)
		{
			AMLog.debug("KVMHostDataCollector : Error occurred in getHostNetworks for KVM Host: "+ hostName +". Error Message : "+e.getMessage());
			e.printStackTrace();
		}		
		return hostNetworksDetails;
	}

	
	//Per core metrics are collected by running virsh nodecpustats in batches of cores rather than all cores at once
    public String getHostPerCPUDetails(String resourceId){
        String hostPerCPUDetails = "";
        int partitionSize = 16;
        try {
            // A count of zero or less skips per-core collection and returns an empty string.
            int hostCPUCount = kvmUtil.getHostCPUCount();
            if (hostCPUCount > 0) {
                Hashtable<String, Vector> overAllOutput = new Hashtable<>();
                long startTime=System.currentTimeMillis();
               
                int start = 0;
                for(int i = 1; i<= hostCPUCount;i++) {
                    // A batch is cut every 16 cores and at the last core. With 20 cores, i=16 runs
                    // cores 0 to 15 as CPU_CORE_0_15 and sets start to 16, then i=20 runs cores 16
                    // to 19 as CPU_CORE_16_19. With 1 core, i=1 runs core 0 alone.
                    if(i % partitionSize == 0 || i == hostCPUCount ) {
                        StringBuilder command = new StringBuilder();
                        for(int cpuCoreIndex = start; cpuCoreIndex <= (i-1); cpuCoreIndex++) {

                            // The coreIndex echo before each nodecpustats tells the parser which
                            // core each block of output belongs to.
                            command.append("echo coreIndex:"+cpuCoreIndex+";");
                            command.append("virsh nodecpustats "+cpuCoreIndex+";");
                        }
                        String commandName = "CPU_CORE_"+start+"_"+(i-1);
                        // Each batch is wrapped in start and end markers named after its core
                        // range, in the same form as the markers that VirshCommands commands
                        // carry.
                        String commandToExecute = "echo "+commandName+"_CMD_OP_ST;"+command.toString()+"echo "+commandName+"_CMD_OP_END";
                        Hashtable<String, Vector> commandsList = new Hashtable<>();
                        commandsList.put(commandToExecute, new Vector<>());
                        Hashtable hostPerCPUCmdOutput  = kvmUtil.executeCommands(commandsList);
                        // Batch keys hold distinct core ranges, so merging never overwrites an
                        // earlier batch.
                        overAllOutput.putAll(hostPerCPUCmdOutput);
                        start =i;
                     
                    }
                }
                long endTime= System.currentTimeMillis();
                // The output is parsed only if validation against the expected core count passes;
                // otherwise the section stays empty and the raw output is logged.
                if (kvmUtil.isValidCPUCoreDetails(overAllOutput, hostCPUCount)) {
                    hostPerCPUDetails = kvmUtil.parsePerCPUDetails(overAllOutput, resourceId);
                    AMLog.debug("KVMHostDataCollector : CPU Core DC time for "+hostCPUCount+" cores : "+(endTime-startTime)+"ms");
                } else {
                    AMLog.debug("KVMHostDataCollector : CPU Core DC validation failed coreCount: "+hostCPUCount+", overAllOutput=>"+overAllOutput);
                }
            }
        }
        catch (Exception e) {
            AMLog.debug("KVMHostDataCollector : Error occurred in getHostPerCPUDetails for KVM Host: " + hostName + ". Error Message : " + e.getMessage()); // No I18N
            e.printStackTrace();
        }
        return hostPerCPUDetails;
    }
    
	private void filterVMs(Map<String, Map> vmsList){
	    // A blank pattern keeps the whole list.
	    if (discoveryRegPattern.trim().isEmpty()) {
			return;
		}
	    
	    // One map is reused for every VM; both keys are overwritten on each pass, so no values
	    // carry over from the previous VM.
	    HashMap<String, String> attributeValues = new HashMap<String,String>();
		Iterator<Map.Entry<String, Map>> iter = vmsList.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry<String,Map> entry = iter.next();		
		Map detMap = entry.getValue();
		// String.valueOf turns a missing Name or State into the text "null", which is then matched
		// like any other value.
		String vmName = String.valueOf(detMap.get("Name"));
		String vmState = String.valueOf(detMap.get("State"));
		 
		attributeValues.put(KVMUtil.KVM_VM_FILTER_ARGS[0], vmName);
		attributeValues.put(KVMUtil.KVM_VM_FILTER_ARGS[1],vmState);
		
		if(!filter.doesDiscoveryPatternMatches("VIRTUALMACHINE", attributeValues)) {
		    // Removing through the iterator edits vmsList in place without a
		    // ConcurrentModificationException, so getVMDetailsForReturn sees only matching VMs.
		    iter.remove();
		}
	    }
	    
	}
	public String getVMsList( int addVMs,String parentResID){
		String vmsListDetails = "";
		try{
			Map<String, String> vmUUIDNameMap  = null;
			List<String> vmCmds = new ArrayList<>();
			vmCmds.add("virsh list --all");
			Hashtable vmCmdOutput = kvmUtil.executeCommands(VirshCommands.getCommandsForDC(vmCmds));
			AMLog.info("KVMHostDataCollector : getVMsList==>"+hostName+":"+vmCmdOutput);
			// The keys of the parsed map are the VM names that dominfo is run against below.
			Map<String,Map> vmsList = kvmUtil.parseVMsList(vmCmdOutput);
			if(vmsList.size() > 0){
				List<String> vmNames = new ArrayList();
				for (Map.Entry<String, Map> entry : vmsList.entrySet()) {
					vmNames.add(entry.getKey());
				}
				if(vmNames.size() > 0){
					List<String> uuidCmds = VirshCommands.getCommandForMutipleVMs(vmNames, "virsh dominfo");
					Hashtable uuidOutput = kvmUtil.executeCommands(VirshCommands.getCommandsForDC(uuidCmds));
					// The UUID map is built before filtering, so it covers VMs that the discovery
					// filter later drops.
					vmUUIDNameMap = kvmUtil.parseUUIDofVMs(vmsList, uuidOutput);
				}	
				filterVMs(vmsList);
				AMLog.info("KVMVHostDataCollector :: VMS List after filter:"+vmsList);
				// addVMs is passed through unchanged to getVMDetailsForReturn, which produces the
				// text for this section.
				vmsListDetails = kvmUtil.getVMDetailsForReturn(addVMs, vmsList);
			}
			// Migration handling has its own try, so a failure there still returns the VM details
			// built above.
			try {
			    AMLog.info("KVMVHostDataCollector :: Size of vmUUIDNameMap=> "+((vmUUIDNameMap == null ) ? -1 : vmUUIDNameMap.size()));
			    // The map stays null when virsh list found no VMs, and migration handling is then
			    // skipped.
			    if(vmUUIDNameMap != null) {
				VMMonitorDBUtil util = new VMMonitorDBUtil();
				HashMap<String, String> resourceDetails = new HashMap();
				resourceDetails.put("PARENTTYPE", "KVM");
				resourceDetails.put("CHILDTYPE", "KVMVirtualMachine");
				resourceDetails.put("PARENT_HEALTH_ID", "78002");
				resourceDetails.put("CHILD_HEALTH_ID", "78302");
				util.handleVMMigration(parentResID, vmUUIDNameMap, resourceDetails);
			    }
			} catch(Exception ex){
			    ex.printStackTrace();
			}
		}
		catch(Exception e)
		{
			AMLog.debug("KVMHostDataCollector : Error occurred in getVMsList for KVM Host: "+ hostName +". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		return vmsListDetails;
	}
	
}
