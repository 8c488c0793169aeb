/*
 * Collects one KVM virtual machine's metrics for the monitoring framework by running virsh
 * commands through a shared KVMUtil and joining key=value lines into one result string. callMain
 * first checks the connection with `virsh version`, then gathers configuration data and the VM
 * state, and only for a running VM goes on to CPU, memory, disk, interface and guest
 * process/service/event data. Each getter builds a command table with VirshCommands, runs it
 * through kvmUtil and passes the output to a kvmUtil parser, so kvmUtil must already hold the VM
 * details and session, which callMain sets first. Availability "0" is written for an up VM and "1"
 * for a down one.
 */
package com.calvodex.appmanager.vservers.kvm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class KVMVMDataCollector implements CustomDCInf {
	
	/**
	 * Holds the session and the VM name, UUID and MAC that every getter reads; one instance is
	 * reused for every call on this collector.
	 */
	private KVMUtil kvmUtil = null;
	
	public KVMVMDataCollector()
	{
		kvmUtil = new KVMUtil();
	}
	
	@Override
	public String callMain(Properties props) {
		StringBuilder returnString= new StringBuilder();
		String availability = "0";
		String script_msg = null;
		String vmDisplayname=props.getProperty("displayname");
		String vmResourceName=props.getProperty("resourcename");
		// Throws if "resourceid" is absent or is not an integer, before any command runs.
		int vmResId = Integer.parseInt(props.get("resourceid").toString());
		String guestConfig = props.getProperty("GuestConfig");
		boolean collectData = true;
		Map vmDetails = new HashMap();
		vmDetails.put("VMNAME", vmDisplayname);
		vmDetails.put("UUID", vmResourceName);		
		long startTime = System.currentTimeMillis();
		AMLog.info("KVMVMDataCollector: DC Started for VirtualMachine: "+vmDisplayname);
		// The VM details go in before any command is built, because each getter appends
		// kvmUtil.getVMUuid() to its virsh commands.
		kvmUtil.setVMDetails(vmDetails);
		kvmUtil.initializeSession(props);

		try {
			
			// CheckAuthentication initializes the session again from the same properties and
			// reports problems through an "error" entry rather than by throwing.
			Properties authProps = CheckAuthentication(props);
			if(authProps.getProperty("error") != null) {
				String errMsg = authProps.getProperty("error");
				AMLog.debug("KVMVMDataCollector : Error occurred while checking host availability for kvm vm "+vmDisplayname + ". Error Message : "+errMsg);
				availability = "1";
				// Bad credentials, denied access or a stopped libvirtd put availability back to
				// "0" and stop all further commands. Any other error marks the VM down but still
				// tries to collect.
				if(errMsg.contains("Login Parameter incorrectException") || errMsg.contains("Access Denied") || errMsg.contains("verify libvirtd service is running")) { 
					availability = "0";
					collectData = false;
				}
				script_msg = FormatUtil.getString("am.kvm.connect.exception.msg", new String[] { errMsg });
				returnString.append("custom_dc_error_message").append("=").append(script_msg).append("\n");
				returnString.append("custom_dc_error_code").append("=").append("error").append("\n");
				returnString.append("script_health").append("=").append("1").append("\n");
				returnString.append("script_health_message").append("=").append(script_msg).append("\n");
			}			
		} catch (Exception e) {
			AMLog.debug("KVMVMDataCollector : Exception occurred while checking host availability for kvm vm "+vmDisplayname + ". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		
		if(collectData) {
			try {
				// Only the configuration step rethrows its failure. A timeout or a login error
				// marks the VM down, and any other failure only records the message.
				String configData = getVMConfigData();
				returnString.append(configData);
			} catch (Exception e) {
				if(e.getMessage() != null && (e.getMessage().contains("Connection timed out")  || 
						e.getMessage().contains("Login Parameter incorrect")))
				{
					availability = "1";
				}
				
				script_msg = FormatUtil.getString("am.kvm.connect.exception.msg", new String[] { e.getMessage() });
			}
		}
		// State and metric collection run only while availability is still "0" after the checks
		// above.
		if(collectData && "0".equals(availability)) { //check VM availability and start other data collection
			String vmState = kvmUtil.getVMState();
			// A null or empty state counts as running. For example, "shut off" sets availability
			// to "1" and builds a state message, unless an earlier error message is already set.
			if(vmState != null && vmState.length() > 0 && !"running".equalsIgnoreCase(vmState)) {
				availability = "1";
				if(script_msg == null)
				script_msg = FormatUtil.getString("am.vm.availability.msg", new String[] { vmState });
			}
			else {
				//other data collection
				String cpuData = getVMCPUData();
				returnString.append(cpuData);
				String memData = getVMMemData();
				returnString.append(memData);
				String diskData = getVMDiskData();
				returnString.append(diskData);
				String interfaceData = getVMInterfaceData();
				returnString.append(interfaceData);
				// Guest process, service and event data are fetched only when GuestConfig is
				// present. Failures there are printed and do not change availability.
				if("0".equals(availability) && guestConfig!=null){
    				try{
	    				KVMVMDataFetcher vmCollector = new KVMVMDataFetcher(String.valueOf(vmResId), vmResourceName);
	    				if(vmCollector!=null){
	    					vmCollector.fetchProcessData();
	    					vmCollector.fetchServiceData();
	    					vmCollector.fetchEventLogData();
	    					vmCollector.handlePerformancePollingConfig(vmResId, vmResourceName);
	    				}
	    			} catch(Exception e){
	    				e.printStackTrace();
	    			}
				}
			}
		}
		
		returnString.append("script_availability").append("=").append(availability).append("\n");
		// A message line is written only for a down VM that has one. In every other case,
		// including a down VM without a message, the response time is written as -1.
		if("1".equals(availability) && script_msg != null) {
			returnString.append("script_message").append("=").append(script_msg).append("\n");
		}
		else {
			returnString.append("script_responsetime").append("=").append("-1").append("\n");
		}
		long endTime = System.currentTimeMillis();
		AMLog.debug("KVMVMDataCollector: DC Completed for VirtualMachine "+vmDisplayname+" Time taken for DC:"+((endTime-startTime)/1000)+"sec");
		return returnString.toString();
	}
	
	public Properties discover(Properties config) {
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties resultProps = new Properties();
		Hashtable kvmCheckOutput = null;
		kvmUtil.initializeSession(props);
		List<String> cmds = new ArrayList();
		cmds.add(VirshCommands.HOST_VERSION);
		try {
			Hashtable dcCommands = VirshCommands.getCommandsForDC(cmds);
			kvmCheckOutput = kvmUtil.executeCommands(dcCommands);
			// Rebuilds the exact key that getCommandsForDC gives its first (index 0) command. Here
			// that is "echo KVM_0_CMD_OP_ST;virsh version;echo KVM_0_CMD_OP_END".
			String echoStart = "echo KVM_" + "0" + "_CMD_OP_ST;";
			String echoEnd = VirshCommandParser.ECHO_CMD_END + "0" + "_CMD_OP_END";
			
			// If no output is stored under that key, the cast yields null and toString throws,
			// which the catch below reports as a failed authentication.
			Vector outputVector = (Vector) kvmCheckOutput.get(echoStart + VirshCommands.HOST_VERSION + echoEnd);
			String commandOutputStr = outputVector.toString().trim();
			AMLog.debug("[KVM Auth] HostName: " + props.getProperty("HostName") + " UserName: " + props.getProperty("username") + " auth result: " + commandOutputStr);
			// Any "error" text anywhere in the joined output counts as failure. A "Permission
			// denied" text replaces the generic message with a more specific one.
			if (commandOutputStr.contains("error")) {
				resultProps.put("authentication", "failed");
				resultProps.put("error", FormatUtil.getString("am.kvm.package.auth.error.msg"));
				if(commandOutputStr.contains("Permission denied")) {
					resultProps.put("error", FormatUtil.getString("am.kvm.package.auth.error.permissiondenied.msg"));
				}
			} else {
				resultProps.put("authentication", "passed");
			}
		} catch(Exception e) {
			e.printStackTrace();
			resultProps.put("authentication", "failed");
			// Falls back to toString() because some exceptions carry no message.
			resultProps.put("error", (e.getMessage() != null) ? e.getMessage() : e.toString());
		}
		return resultProps;
	}
	
	public String getVMConfigData() throws Exception {
		String vmConfigData=""; Hashtable vmConfigCmdOutput=null; Hashtable dcCommands=null;
		try
		{
//			KVM cmds for VMConfigData
			List<String> VMConfigCommands = new ArrayList<String>();
			VMConfigCommands.add(VirshCommands.VM_INFO);
			VMConfigCommands.add(VirshCommands.VM_MAC_ADDRESS);
			// With the UUID passed, dominfo becomes "virsh dominfo <uuid>" and dumpxml is piped
			// through grep to keep only the "mac address" line.
			dcCommands = VirshCommands.getCommandsForDC(VMConfigCommands,kvmUtil.getVMUuid());
			vmConfigCmdOutput = kvmUtil.executeCommands(dcCommands);
			AMLog.info("KVMVMDataCollector : VMConfigData==>"+kvmUtil.getVMName()+":"+vmConfigCmdOutput);
			vmConfigData = kvmUtil.parseVMsConfigData(vmConfigCmdOutput);
			// Returns null when no output line gives an address and "" when the command itself
			// fails. With "", an empty IPAddress value is still appended.
			String ip = getIPAddressForVM();
			if(ip!=null){
				vmConfigData = vmConfigData+"IPAddress"+VirshCommandParser.EQUALTO_SEPARATOR+ip+"\n";
			}
		}
		catch(Exception e)
		{
			AMLog.debug("KVMVMDataCollector : Error occurred in getVMConfigData for VM: "+kvmUtil.getVMName() + ". Error Message : "+e.getMessage());
			e.printStackTrace();
			// Rethrown so that callMain can set availability from the message text.
			throw e;
		}
		return vmConfigData;
	}
	
	public String getVMCPUData() {
		String vmCPUData=""; Hashtable vmCPUCmdOutput=null; Hashtable dcCommands=null;
		try
		{
			// KVM cmds for VMCPUData
			List<String> VMCPUCommands = new ArrayList<String>();
			VMCPUCommands.add(VirshCommands.VM_CPU_STATS);
			dcCommands = VirshCommands.getCommandsForDC(VMCPUCommands,kvmUtil.getVMUuid());
			vmCPUCmdOutput = kvmUtil.executeCommands(dcCommands);
			// The first sample is stored as the previous data and a second one is taken one second
			// later and parsed. This fixes the comparison interval at about one second.
			kvmUtil.saveVMCpuDataAsPrevData(vmCPUCmdOutput);
			Thread.sleep(1000);
			vmCPUCmdOutput = kvmUtil.executeCommands(dcCommands);
			AMLog.info("KVMVMDataCollector : VMCPUData SAMPLE2 for "+kvmUtil.getVMName()+":"+vmCPUCmdOutput);
			vmCPUData = kvmUtil.parseVMsCPUData(vmCPUCmdOutput);
		}
		catch(Exception e)
		{
			AMLog.debug("KVMVMDataCollector : Error occurred in getVMCPUData for VM: "+kvmUtil.getVMName() + ". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		
		return vmCPUData;
	}

	public String getVMMemData() {
		String vmMemData=""; Hashtable vmMemCmdOutput=null; Hashtable dcCommands=null;
		try
		{
//			KVM cmds for VMMemData
			List<String> VMMemCommands = new ArrayList<String>();
			// Both memory commands go in one table, wrapped with indexes 0 and 1, and are run in
			// one call.
			VMMemCommands.add(VirshCommands.VM_MEMORY_SET_PERIOD);
			VMMemCommands.add(VirshCommands.VM_MEMORY_STATS);
			dcCommands = VirshCommands.getCommandsForDC(VMMemCommands,kvmUtil.getVMUuid());
			vmMemCmdOutput = kvmUtil.executeCommands(dcCommands);
			vmMemData = kvmUtil.parseVMsMemData(vmMemCmdOutput);
		}
		catch(Exception e)
		{
			AMLog.debug("KVMVMDataCollector : Error occurred in getVMMemData for VM: "+kvmUtil.getVMName() + ". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		
		return vmMemData;
	}

	public String getVMDiskData() {
		String vmDiskData=""; Hashtable vmDiskCmdOutput=null; Hashtable dcCommands=null;
		try
		{
//			kvm cmds for VMDiskData
			List<String> VMDiskCommands = new ArrayList<String>();
			VMDiskCommands.add(VirshCommands.VM_DISKS);
			dcCommands = VirshCommands.getCommandsForDC(VMDiskCommands,kvmUtil.getVMUuid());
			vmDiskCmdOutput = kvmUtil.executeCommands(dcCommands);
			Map<String, Map> diskList = kvmUtil.getListOfDisks(vmDiskCmdOutput);
			// With no disks nothing more is run and "" is returned.
			if(diskList.size()>0){
				List<String> diskInfoCommands = new ArrayList<String>();
				Map<String, String> sourceDiskMap = new HashMap<>();
				// For each disk, three commands are built: domblkinfo by VM UUID and source path,
				// virt-df on the source, and domblkstat by disk name in human-readable form. For
				// example, disk "vda" adds "virsh domblkstat <uuid> vda --human".
				for(String diskName : diskList.keySet()) {
					String source = (String) diskList.get(diskName).get("Source");
					// Maps each source path back to its disk name so that output keyed by source
					// can be matched to a disk. If two disks share a source, the later one
					// replaces the earlier.
					sourceDiskMap.put(source, diskName);
					diskInfoCommands.add(VirshCommands.VM_DISK_INFO_BLOCK+ " " + kvmUtil.getVMUuid() + " " + source);
					diskInfoCommands.add(VirshCommands.VM_DISK_INFO + " " + source);
					diskInfoCommands.add(VirshCommands.VM_DISK_IO_STATS + " " + kvmUtil.getVMUuid() + " " + diskName + " --human");
				}
				long startTimeForDiskData = System.currentTimeMillis();
				// No resource name is given here, because the UUID and targets are already in each
				// command string.
				Hashtable diskInfoOutput = kvmUtil.executeCommands(VirshCommands.getCommandsForDC(diskInfoCommands)) ;
				long endTimeForDiskData = System.currentTimeMillis();
				AMLog.info("KVMVMDataCollector: Time taken for getting disk data for VirtualMachine "+kvmUtil.getVMName()+ " is:"+((endTimeForDiskData-startTimeForDiskData)/1000)+"sec");
				// Fills the metrics into the diskList entries, and the next call formats those
				// same entries into the returned lines.
				kvmUtil.getVMDiskMetrics(diskList, diskInfoOutput, sourceDiskMap);
				vmDiskData = kvmUtil.getVMDiskDetilsForReturn(diskList);	
			}	
		}
		catch(Exception e)
		{
			AMLog.debug("KVMVMDataCollector : Error occurred in getVMDiskData for VM: "+kvmUtil.getVMName() + ". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		
		return vmDiskData;
	}

	public String getVMInterfaceData() {
		String vmInterfaceData=""; Hashtable vmInterfaceCmdOutput=null; Hashtable dcCommands=null;
		try
		{
//			kvm cmds for VMInterface list
			List<String> VMInterfaceCommands = new ArrayList<String>();
			VMInterfaceCommands.add(VirshCommands.VM_INTERFACE_LIST);
			dcCommands = VirshCommands.getCommandsForDC(VMInterfaceCommands,kvmUtil.getVMUuid());
			vmInterfaceCmdOutput = kvmUtil.executeCommands(dcCommands);
			Map<String, Map> interfaceList = kvmUtil.getListOfInterfaces(vmInterfaceCmdOutput);
			
			
//			kvm cmds for VMInterface metrics
			List<String> interfaceMetricsCmds = new ArrayList<String>();
			
			// One domifstat command per interface name. With no interfaces, an empty table is
			// still executed.
			for(String interfaceName : interfaceList.keySet()) {
				interfaceMetricsCmds.add(VirshCommands.VM_INTERFACE_STATS + " " + kvmUtil.getVMUuid() + " " + interfaceName);
			}
			Hashtable interfaceInfoOutput = kvmUtil.executeCommands(VirshCommands.getCommandsForDC(interfaceMetricsCmds)) ;
			
			kvmUtil.getVMInterfaceMetrics(interfaceList, interfaceInfoOutput);
			//		format list to return
			vmInterfaceData = kvmUtil.getVMInterfaceDetilsForReturn(interfaceList);
		}
		catch(Exception e)
		{
			AMLog.debug("KVMVMDataCollector : Error occurred in getVMInterfaceData for VM: "+kvmUtil.getVMName() + ". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		
		return vmInterfaceData;
	}
	
	public String getIPAddressForVM() {
		String ipaddress ="";Hashtable ipCmdOutput=null; Hashtable dcCommands=null;
		try
		{
			List<String> vmIPCmd = new ArrayList<String>();
			vmIPCmd.add(VirshCommands.VM_IPADDRESS);
			dcCommands = VirshCommands.getCommandsForDC(vmIPCmd, kvmUtil.getVMUuid());
			ipCmdOutput = kvmUtil.executeCommands(dcCommands);
			AMLog.info("KVMVMDataCollector : getIPAddressForVM:==>"+kvmUtil.getVMName()+":"+ipCmdOutput);
			ipaddress = getIPFromOutput(ipCmdOutput);
		}
		catch(Exception e)
		{
			AMLog.debug("KVMVMDataCollector : Error occurred in getIPAddressForVM for VM: "+kvmUtil.getVMName() + ". Error Message : "+e.getMessage());
			e.printStackTrace();
		}
		return ipaddress;
	}
	
	/**
	 * Scans domifaddr rows of the form "<iface> <mac> ipv4 <addr>/<prefix>", reading field 1 as
	 * the MAC and field 3 as the address. It stops at the first row whose MAC equals the VM's MAC
	 * or whose address is not loopback; otherwise the last parsed address is kept.
	 */
	public String getIPFromOutput(Hashtable cmdOutput) {
		String ipaddr = null;
		for (Enumeration e = cmdOutput.keys(); e.hasMoreElements();) {
			String cmd = (String) e.nextElement();
			try 
			{
				Vector cmdOutputVector = (Vector) cmdOutput.get(cmd);
				for (Iterator it = cmdOutputVector.iterator(); it.hasNext();) {
					String output = ((String) it.next()).trim();
					// Rows starting with "error:" are skipped rather than parsed.
					if (output.startsWith("error:")) {
						continue;
					}
					
					String[] ifDet = output.split("\\s+");
				
					if (ifDet.length > 0) {
						int ipEndInd = ifDet[3].indexOf("/");
						if(ipEndInd != -1)
							ipaddr = ifDet[3].substring(0, ipEndInd);
						else	
						ipaddr = ifDet[3];
						if(kvmUtil.getVMMacAddr().equalsIgnoreCase(ifDet[1]))
						{										
							break;
						}	
						else if(!(ifDet[3].contains("127.0.0.1")))
						{									
							break;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.debug("KVMVMDataCollector : Error occurred in getIPFromOutput for VM " + kvmUtil.getVMName() + " while parsing command: " + cmd + " in data: " + cmdOutput + ". Error Message : " + ex.getMessage());
			}
		}
		return ipaddr;
	}
}
