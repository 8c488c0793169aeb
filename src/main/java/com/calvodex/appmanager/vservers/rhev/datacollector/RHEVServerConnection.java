/*
 * Collects inventory and performance data for hosts and virtual machines from an oVirt engine
 * through the oVirt Java SDK 4 services handed in by the caller, and formats it as "key=value\n"
 * lines, pipe-separated rows behind a header row, or string maps. Most collectors follow one
 * pattern: list the statistics of one host, NIC, disk or VM, fold them into a map from statistic
 * name to the first value's datum, then read fixed keys from that map. Each collector catches any
 * exception, logs it and returns whatever it gathered before the failure, so a partial or empty
 * result is a normal outcome. The static authentication check opens its own connection from
 * properties, proves it with a system request, optionally validates a discovery filter regex, and
 * reports the outcome as properties.
 */
package com.calvodex.appmanager.vservers.rhev.datacollector;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.ovirt.engine.sdk4.Connection;
import org.ovirt.engine.sdk4.ConnectionBuilder;
import org.ovirt.engine.sdk4.services.DiskAttachmentsService;
import org.ovirt.engine.sdk4.services.DisksService;
import org.ovirt.engine.sdk4.services.HostNicsService;
import org.ovirt.engine.sdk4.services.HostsService;
import org.ovirt.engine.sdk4.services.StatisticsService;
import org.ovirt.engine.sdk4.services.SystemService;
import org.ovirt.engine.sdk4.services.VmNicsService;
import org.ovirt.engine.sdk4.services.VmsService;
import org.ovirt.engine.sdk4.types.DiskAttachment;
import org.ovirt.engine.sdk4.types.Host;
import org.ovirt.engine.sdk4.types.HostNic;
import org.ovirt.engine.sdk4.types.Nic;
import org.ovirt.engine.sdk4.types.Statistic;
import org.ovirt.engine.sdk4.types.Value;
import org.ovirt.engine.sdk4.types.Vm;

/**
 * Has no fields, so instances share no state; every service and entity a method needs comes in as
 * a parameter.
 */
public class RHEVServerConnection {
	

	
	/**
	 * Lines are added in a fixed order, and the osversion and LibVersion lines appear only when
	 * those versions are non-null. The other chained getters are not checked, so a null os,
	 * hardware information, KSM or power management part throws, the catch logs it, and the list
	 * ends at the key before it.
	 */
	public ArrayList<String> getHostConfigDetails(Host currentHost, VmsService vmService)
	{
		ArrayList<String> configList = new ArrayList<>();
		try
		{
			configList.add("HostName="+currentHost.name()+"\n");
			configList.add("os="+currentHost.os().type()+"\n");
			if(currentHost.os().version()!=null) {
			configList.add("osversion="+currentHost.os().version().fullVersion()+"\n");
			}
			configList.add("Ipaddress="+currentHost.address()+"\n");
			configList.add("VendorName="+currentHost.hardwareInformation().manufacturer()+"\n");
			configList.add("HardwareFamily="+currentHost.hardwareInformation().family()+"\n");
			configList.add("HardwareModel="+currentHost.hardwareInformation().productName()+"\n");
			if(currentHost.libvirtVersion()!=null) {
			configList.add("LibVersion="+currentHost.libvirtVersion().fullVersion()+"\n");
			}
			configList.add("KSMEnabled="+currentHost.ksm().enabled()+"\n");
			configList.add("PMEnabled="+currentHost.powerManagement().enabled()+"\n");
			configList.add("UUID="+currentHost.id()+"\n");
			// Costs a server round trip: the host name is sent as the VM search expression, and
			// the count is of whatever VMs that search matches.
			configList.add("NumofVMs="+vmService.list().search(currentHost.name()).send().vms().size()+"\n");
		}
		catch(Exception e)
		{
			AMLog.debug("RHEVHostDataCollector : getHostConfigDetails => Exception ocurred while getting Host Config details for Host"+currentHost.name()+ " and Error Message :"+e.getMessage());
			e.printStackTrace();
		}
		
		return configList;
		
	}
	
	/**
	 * The first entry is always the header row, added before any request, so even a failed lookup
	 * returns at least the header. Each NIC then adds one row of nine "|"-separated fields
	 * matching the header's nine columns; a null speed is written as 0.
	 */
	public ArrayList<String> getHostNetworkDetails(HostsService hostService, Host currentHost)
	{
		ArrayList<String> networkDetails = new ArrayList<>();
		try
		{
			networkDetails.add("NetName | Status | speed | TotalBytesReceived | TotalBytesTransmitted | ReceiveRate | TransmitRate | ReceiveErrorRate | TransmitErrorRate\n");
			HostNicsService.ListRequest nicList = hostService.hostService(currentHost.id()).nicsService().list();
			Iterator<HostNic> nicListItr = nicList.send().nics().iterator();
			while(nicListItr.hasNext())
			{
				// A fresh map per NIC keeps one NIC's statistics from leaking into the next row.
				HashMap perfData = new HashMap<>();
				StringBuilder individualNetwork = new StringBuilder();
				HostNic currentNic = nicListItr.next();
				individualNetwork.append(currentNic.name()+"|");
				individualNetwork.append(currentNic.status()+"|");
				if(currentNic.speed() == null) {
					individualNetwork.append("0"+"|");
				}else {
				individualNetwork.append(currentNic.speed()+"|");
				}
				// A separate statistics request per NIC, so a host with N NICs costs 1 + N
				// requests.
				StatisticsService.ListRequest nicStatList = hostService.hostService(currentHost.id()).nicsService().nicService(currentNic.id()).statisticsService().list();
				Iterator<Statistic> nicStatListItr = nicStatList.send().statistics().iterator();
				
				while(nicStatListItr.hasNext())
				{
					Statistic nicStat = nicStatListItr.next();
					// Only the first value of each statistic is kept, and a repeated name
					// overwrites the earlier entry.
					perfData.put(nicStat.name(), nicStat.values().get(0).datum());
				}
				
				// toPlainString avoids exponent notation, so a value such as 1.5E+9 is written as
				// 1500000000. If any of these six keys is missing, get returns null and the call
				// throws; the catch then drops this row and every later NIC, while earlier rows
				// stay in the list.
				individualNetwork.append(((BigDecimal)perfData.get("data.total.rx")).toPlainString()+"|");
				individualNetwork.append(((BigDecimal)perfData.get("data.total.tx")).toPlainString()+"|");
				individualNetwork.append(((BigDecimal)perfData.get("data.current.rx")).toPlainString()+"|");
				individualNetwork.append(((BigDecimal)perfData.get("data.current.tx")).toPlainString()+"|");
				individualNetwork.append(((BigDecimal)perfData.get("errors.total.rx")).toPlainString()+"|");
				individualNetwork.append(((BigDecimal)perfData.get("errors.total.tx")).toPlainString()+"\n");
				networkDetails.add(individualNetwork.toString());
				
			}
			
		}
		catch(Exception e)
		{
			AMLog.debug("RHEVHostDataCollector : getHostNetworkDetails => Exception ocurred while getting Host Network details for Host"+currentHost.name()+ " and Error Message :"+e.getMessage());
			e.printStackTrace();
		}
		
		return networkDetails;
		
	}
	
	/**
	 * The uuid drives the statistics request, while currentHost is used only in the log message.
	 * No line is added until utilisation is computed, so a failure anywhere before that returns an
	 * empty list.
	 */
	public ArrayList<String> getHostMemoryDetails(HostsService hostService, String uuid,Host currentHost)
	{
		ArrayList<String> memDetails = new ArrayList<>();
		BigDecimal mem_total = null;
		BigDecimal mem_used = null;
		BigDecimal mem_util = null;
		
		
		HashMap perfData = new HashMap<>();
		try
		{
			Iterator<Statistic> hostStats = hostService.hostService(uuid).statisticsService().list().send().statistics().iterator();
			while(hostStats.hasNext())
			{
				Statistic hostStat = hostStats.next();
				perfData.put(hostStat.name(), hostStat.values().get(0).datum());
			}
			
			mem_total = (BigDecimal)perfData.get("memory.total");
			mem_used = (BigDecimal)perfData.get("memory.used");
			
			// Used divided by total to three decimals, rounded half up, then times 100: 3 used of
			// 8 total gives 0.375, then 37.500; 1 of 3 gives 0.333, then 33.300. A zero total
			// throws ArithmeticException, and a missing total or used throws NullPointerException,
			// both ending in an empty list.
			mem_util = (mem_used.divide(mem_total, 3,RoundingMode.HALF_UP)).multiply(new BigDecimal(100));
			
			// Plain concatenation is used here, so a missing statistic is written as the text null
			// instead of stopping the list.
			memDetails.add("MemTotal="+perfData.get("memory.total")+"\n");
			memDetails.add("MemUsed="+perfData.get("memory.used")+"\n");
			memDetails.add("MemFree="+perfData.get("memory.free")+"\n");
			memDetails.add("MemUtil="+mem_util+"\n");
			memDetails.add("MemShared="+perfData.get("memory.shared")+"\n");
			memDetails.add("MemBuffer="+perfData.get("memory.buffers")+"\n");
			memDetails.add("MemCached="+perfData.get("memory.cached")+"\n");
			memDetails.add("SwapTotal="+perfData.get("swap.total")+"\n");
			memDetails.add("SwapFree="+perfData.get("swap.free")+"\n");
			memDetails.add("SwapUsed="+perfData.get("swap.used")+"\n");
			memDetails.add("SwapCached="+perfData.get("swap.cached")+"\n");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("RHEVHostDataCollector : getMemoryDetails => Exception ocurred while getting Memory details for Host"+currentHost.name()+ " and Error Message :"+e.getMessage());
		}
		
		return memDetails;
		
	}
	
	/**
	 * Fetches the host statistics again with its own request, independent of the memory method.
	 */
	public ArrayList<String> getHostCPUDetails(HostsService hostService, String uuid,Host currentHost)
	{
		ArrayList<String> cpuDetails = new ArrayList<>();
		BigInteger corePerSocket = null;
		BigInteger socketCount = null;
		BigInteger logicalCPUCount = null;
		BigInteger threadCount = null;
		BigDecimal cpu_util_user = null;
		BigDecimal cpu_util_system = null;
		BigDecimal cpu_util_idle = null;
		BigDecimal cpu_utilper = null;
		HashMap perfData = new HashMap<>();
		try
		{
			Iterator<Statistic> hostStats = hostService.hostService(uuid).statisticsService().list().send().statistics().iterator();
			while(hostStats.hasNext())
			{
				Statistic hostStat = hostStats.next();
				perfData.put(hostStat.name(), hostStat.values().get(0).datum());
			}
			cpu_util_user = (BigDecimal)perfData.get("cpu.current.user");
			cpu_util_system = (BigDecimal)perfData.get("cpu.current.system");
			cpu_util_idle = (BigDecimal)perfData.get("cpu.current.idle");
			
			// A null CPU or topology on the host throws here, and the list comes back empty
			// because nothing has been added yet.
			corePerSocket = currentHost.cpu().topology().cores();
			socketCount = currentHost.cpu().topology().sockets();
			threadCount = currentHost.cpu().topology().threads();
			// Cores, sockets and threads are null-checked; if any is missing the logical count is
			// left null. The logical count is cores times sockets times threads, so 4 cores, 2 sockets
			// and 2 threads give 16.
			if((corePerSocket != null) && (socketCount!=null) && (threadCount!=null))
			{
				logicalCPUCount = ((corePerSocket.multiply(socketCount)).multiply(threadCount)); 
			}

			// Utilisation is user plus system, with idle not included: user 12 and system 3 give
			// 15. A missing user or system statistic throws here, again leaving the list empty.
			cpu_utilper = cpu_util_user.add(cpu_util_system);

			cpuDetails.add("CPUModel="+currentHost.cpu().name()+"\n");
			cpuDetails.add("CPUMhz="+currentHost.cpu().speed()+"\n");
			// Written as null when any topology count was missing, since the product is then never
			// computed.
			cpuDetails.add("NumofCPU="+logicalCPUCount+"\n");
			cpuDetails.add("CPUCores="+corePerSocket+"\n");
			cpuDetails.add("CPUSocket="+socketCount+"\n");
			cpuDetails.add("CPUUtil="+cpu_utilper+"\n");
			cpuDetails.add("CPUUtilUser="+cpu_util_user+"\n");
			cpuDetails.add("CPUUtilSys="+cpu_util_system+"\n");
			cpuDetails.add("CPUUtilIdle="+cpu_util_idle+"\n");
			cpuDetails.add("CPUThreads="+threadCount+"\n");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("RHEVHostDataCollector : getCPUDetails => Exception ocurred while getting CPU details for Host :"+currentHost.name()+ " and Error Message :"+e.getMessage());
		}
		
		return cpuDetails;
		
	}
	
	/**
	 * Maps VM id to VM name for the VMs matched by using the host name as the search expression. A
	 * VM without an id is keyed by its name, so two such VMs with the same name collapse into one
	 * entry.
	 */
	public HashMap<String,String> getVMsList(VmsService vmService,String rhevHostName)
	{
		HashMap<String,String> vmDetails = new HashMap<>();
		
		try
		{
			Iterator<Vm> vmItr = vmService.list().search(rhevHostName).send().vms().iterator();
			while(vmItr.hasNext())
			{
				Vm currentVM = vmItr.next();
				if(currentVM.id() != null) {
				vmDetails.put(currentVM.id(), currentVM.name());
				}else {
					vmDetails.put(currentVM.name(), currentVM.name());
				}
					
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("RHEVHostDataCollector : getVMsList => Exception ocurred while fetching VMlist for RHEV Host :"+rhevHostName+ " and Error Message is "+e.getMessage());
		}
		
		return vmDetails;
		
	}
	
	/**
	 * Any null along the chains ends collection there; the keys put before that point are still
	 * returned. A VM that is not running has no start time, and BootTime is then left out.
	 */
	public HashMap<String,String> getVMConfigDetails(Vm currentVM)
	{
		HashMap<String,String> configDetails = new HashMap<>();
		
		try
		{
			configDetails.put("OSName", currentVM.os().type());
			if(currentVM.startTime() != null) {
			configDetails.put("BootTime",currentVM.startTime().toString());
			}
			configDetails.put("UUID", currentVM.id());
			configDetails.put("Status", currentVM.status().toString());
			// The fqdn is stored directly, so a null fqdn becomes a null map value without
			// stopping collection, unlike the topology entries below, which call toString.
			configDetails.put("HostName", currentVM.fqdn());
			configDetails.put("CPUCores", currentVM.cpu().topology().cores().toString());
			configDetails.put("CPUSockets", currentVM.cpu().topology().sockets().toString());
			configDetails.put("CPUThreads", currentVM.cpu().topology().threads().toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("RHEVVMDataCollector : getConfigDetails => Exception ocurred while collecting config details for VM :"+currentVM.name()+" and Error Message : "+e.getMessage());
		}
		
		return configDetails;
		
	}
	
	/**
	 * Produces a header row and then one row per disk attachment, six "|"-separated fields each.
	 * The header goes in before any request, so it is present even when listing fails.
	 */
	public ArrayList<String> getVMDiskDetails(DisksService diskService,VmsService vmServiceList,Vm currentVM)
	{
		ArrayList<String> diskDetails = new ArrayList<>();
		try
		{
			HashMap perfData;
			StringBuilder individualDisk;
			diskDetails.add("DiskId | DiskReadRate | DiskWriteRate | ReadLatency | WriteLatency | FlushLatency\n");
			DiskAttachmentsService.ListRequest diskList = vmServiceList.vmService(currentVM.id()).diskAttachmentsService().list();
			Iterator<DiskAttachment> diskAttachListItr = diskList.send().attachments().iterator();
			while(diskAttachListItr.hasNext())
			{
				perfData = new HashMap<>();
				individualDisk = new StringBuilder();
				DiskAttachment currentdisk = diskAttachListItr.next();
				// The statistics are looked up through the top-level disks service by the
				// attachment's id, one request per attachment.
				Iterator<Statistic> diskstatItr = diskService.diskService(currentdisk.id()).statisticsService().list().send().statistics().iterator();
				while(diskstatItr.hasNext())
				{
					Statistic diskStat = diskstatItr.next();
					perfData.put(diskStat.name(), diskStat.values().get(0).datum());
				}
				
				individualDisk.append(currentdisk.id()+"|");
				// Values are joined by concatenation, not cast to BigDecimal, so a missing
				// statistic prints as null and the row is still added, unlike the network rows.
				individualDisk.append(perfData.get("data.current.read")+"|");
				individualDisk.append(perfData.get("data.current.write")+"|");
				individualDisk.append(perfData.get("disk.read.latency")+"|");
				individualDisk.append(perfData.get("disk.write.latency")+"|");
				individualDisk.append(perfData.get("disk.flush.latency")+"\n");
				
				diskDetails.add(individualDisk.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("RHEVVMDataCollector : getDiskDetails => Exception ocurred while collecting Disk details for VM :"+currentVM.name()+" and Error Message : "+e.getMessage());
		}
		
		return diskDetails;
		
	}
	
	/**
	 * Builds one row per VM NIC with the name and six traffic and error figures, seven fields to
	 * match the header.
	 */
	public ArrayList<String> getVMNetworkDetails(VmsService vmServiceList, Vm currentVM)
	{
		ArrayList<String> networkDetails = new ArrayList<>();
		try
		{
			VmNicsService.ListRequest nicList = vmServiceList.vmService(currentVM.id()).nicsService().list();
			Iterator<Nic> nicListItr = nicList.send().nics().iterator();
			// The header is added only after the NIC list request has succeeded, so a failure in
			// that request yields an empty list with no header, unlike the host network method.
			networkDetails.add("NetName | TotalReceived | TotalWrite | ReceivedRate | TransmitRate | ReceivedError | TransmitError\n");
			while(nicListItr.hasNext())
			{
				HashMap perfData = new HashMap<>();
				StringBuilder individualNetwork = new StringBuilder();
				Nic currentNic = nicListItr.next();
				individualNetwork.append(currentNic.name()+"|");
				
				StatisticsService.ListRequest nicStatList = vmServiceList.vmService(currentVM.id()).nicsService().nicService(currentNic.id()).statisticsService().list();
				Iterator<Statistic> nicStatListItr = nicStatList.send().statistics().iterator();
				
				while(nicStatListItr.hasNext())
				{
					Statistic nicStat = nicStatListItr.next();
					perfData.put(nicStat.name(), nicStat.values().get(0).datum());
				}
				
				// Same conversion as the host NIC rows: a missing key throws, dropping this row
				// and every later NIC while keeping earlier ones.
				individualNetwork.append(((BigDecimal)perfData.get("data.total.rx")).toPlainString()+"|");
				individualNetwork.append(((BigDecimal)perfData.get("data.total.tx")).toPlainString()+"|");
				individualNetwork.append(((BigDecimal)perfData.get("data.current.rx")).toPlainString()+"|");
				individualNetwork.append(((BigDecimal)perfData.get("data.current.tx")).toPlainString()+"|");
				individualNetwork.append(((BigDecimal)perfData.get("errors.total.rx")).toPlainString()+"|");
				individualNetwork.append(((BigDecimal)perfData.get("errors.total.tx")).toPlainString()+"\n");
				networkDetails.add(individualNetwork.toString());
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("RHEVVMDataCollector : getNetworkDetails => Exception ocurred while collecting Network details for VM :"+currentVM.name()+" and Error Message : "+e.getMessage());
		}
		return networkDetails;
		
	}
	
	/**
	 * One statistics request per VM supplies both memory and CPU values. Nothing is added before
	 * utilisation is computed, so a failure before that returns an empty list.
	 */
	public ArrayList<String> getVMMemCPUDetails(VmsService vmServiceList, Vm currentVM)
	{
		ArrayList<String> memCpuDetails = new ArrayList<>();
		try
		{
			HashMap perfData = new HashMap<>();
			Iterator<Statistic> vmStatItr = vmServiceList.vmService(currentVM.id()).statisticsService().list().send().statistics().iterator();
			while(vmStatItr.hasNext())
			{
				Statistic currentStat = vmStatItr.next();
				perfData.put(currentStat.name(), currentStat.values().get(0).datum());
			}
			
			BigDecimal usedMem = (BigDecimal) perfData.get("memory.used");
		    BigDecimal freeMem = (BigDecimal)  perfData.get("memory.free");
		    BigDecimal totalMem = (BigDecimal)  perfData.get("memory.installed");
		    // Divides to two decimals, unlike the host's three: 3 used of 8 installed gives 0.375,
		    // rounded half up to 0.38, then 38.00. A zero installed value throws
		    // ArithmeticException and a missing used or installed value throws
		    // NullPointerException.
		    BigDecimal memUtil    = (usedMem.divide(totalMem, 2,RoundingMode.HALF_UP)).multiply(new BigDecimal(100)); 
		    
		    memCpuDetails.add("MemConf="+perfData.get("memory.installed")+"\n");
		    memCpuDetails.add("MemUsed="+perfData.get("memory.used")+"\n");
		    memCpuDetails.add("MemFree="+perfData.get("memory.free")+"\n");
		    memCpuDetails.add("MemBuffered="+perfData.get("memory.buffered")+"\n");
		    memCpuDetails.add("MemCached="+perfData.get("memory.cached")+"\n");
		    // Prints the same memory.installed value as MemConf, because totalMem was read from
		    // that key.
		    memCpuDetails.add("MemTotal="+totalMem+"\n");
		    memCpuDetails.add("MemUtil="+memUtil+"\n");
		    // Taken directly from cpu.current.total, not summed as on the host side.
		    memCpuDetails.add("CPUUtil="+perfData.get("cpu.current.total")+"\n");


		}	
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("RHEVVMDataCollector : getMemCPUDetails => Exception ocurred while collecting CPU and Memory details for VM :"+currentVM.name()+" and Error Message : "+e.getMessage());
		}
		
		return memCpuDetails;
		
	}
		
		/**
		 * Returns properties with "authentication" set to passed or failed and "error" holding a
		 * message, which stays "success" unless something fails. PORT and TIMEOUT are read with
		 * get and cast, so they must be stored as Integer objects with put; getProperty would
		 * return null for them.
		 */
		public static Properties checkRHEVAuthentication(Properties props) {
        String hostname= props.getProperty("HOSTNAME");
        Integer port= (Integer) props.get("PORT");
        String username= props.getProperty("USERNAME");
        String password= props.getProperty("PASSWORD");
        Integer timeout= (Integer) props.get("TIMEOUT");        
        SystemService.GetResponse connectionString = null;
        String authMessage="success";
        String authenticated = "failed";
        Properties authresultProp = new Properties();
        String status;
        // The TIMEOUT value is scaled by 1000 before it reaches the builder, so 30 becomes 30000.
        timeout=timeout*1000;
        // Built from the hostname and port with the fixed /ovirt-engine/api path.
        String url = "https://"+hostname+":"+port+"/ovirt-engine/api";
		
        long start = System.currentTimeMillis();
        
		ConnectionBuilder myBuilder = ConnectionBuilder.connection().url(url).user(username).password(password).timeout(timeout);
		// Try-with-resources closes the connection after the check, whether it succeeds or throws,
		// because the connection is used for nothing else.
		try(Connection conn = myBuilder.build())
		{
			SystemService services = conn.systemService();
			// The system get is the round trip that exercises the URL and credentials; if it
			// throws, authenticated is never set to passed and the catch supplies the failure
			// message.
			connectionString = services.get().send();
			if(connectionString!=null)
			{
				authenticated = "passed";
				// Validation runs only for a non-blank regex; the empty default skips it, leaving
				// a successful connection as passed.
				String discoveryRegPattern =props.getProperty("DISCOVERYFILTERREGEX","");
                if(!discoveryRegPattern.trim().isEmpty()) {
                	DiscoveryFilters filter = new DiscoveryFilters(discoveryRegPattern,Arrays.asList(RHEVHostDataCollector.RHEVVM_FILTER_ARGS));
                    Properties prop = filter.isValidRegexPattern();
                	status=prop.getProperty("Status");
                    AMLog.debug("RHEVServerConnection :: CheckAuthentication :: Discovery filter regex pattern validation result: "+prop);
                    // A failed regex check turns an otherwise good connection into a failure and
                    // replaces the message with the one the filter reports.
                    if("failed".equalsIgnoreCase(status)) {
                    	authMessage = FormatUtil.getString(prop.getProperty("ErrorMessage"));
                    	authenticated = "failed";
                    }  
                }
			}
		}
		catch(Exception e)
		{
			authMessage = FormatUtil.getString("am.webclient.rhev.authentication.failed");
			e.printStackTrace();
		}
		// The elapsed time logged covers building the connection, the request and any filter
		// validation, on both the success and the failure path.
		long endTime_time = System.currentTimeMillis();
        AMLog.debug("RHEV-CONNECTION : Connection time : "+ (endTime_time - start) +" ms");
		authresultProp.put("authentication" , authenticated);
		authresultProp.put("error" ,authMessage);
	    return authresultProp;
	}

}
