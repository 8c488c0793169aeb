/*
 * Supplies the VMware monitor with the property and counter paths to request for each entity type,
 * and with the database reads and writes that surround its polls. A static block fills fixed lists
 * once at class load. The getters hand out those same list objects, so a change made by any caller
 * is seen by every other caller. Poll results come in through methods that format datastore rows,
 * record guest OS names, move VMs to a new parent, count VMs missing across polls and delete them,
 * and keep the datastore mapping and RCA tables current. Two static tables carry state between
 * calls: per-resource missing-poll counts, and per-monitor running VM counts that are read back
 * when an availability message is built.
 */
package com.calvodex.appmanager.vservers.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOHandler;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.vmware.vim25.EventDescription;
import com.vmware.vim25.EventDescriptionEventDetail;
import com.vmware.vim25.mo.EventManager;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class VMMonitorDBUtil {
	
	/**
	 * Prepared-statement ids of the kind getPropsToPoll takes; each one starts at -1.
	 */
	static int prepStmtToGetDiscoveryProps = -1;

	static int prepStmtToGetHostPerfProps = -1;

	static int prepStmtToGetVMPerfProps = -1;
	
	static int prepStmtToGetCommonHostProps = -1;
	
	
	/**
	 * Maps an entity type key, such as "HostSystem" or "VirtualMachine_ChildPerf", to its list of
	 * property or counter paths. The static block fills it once, and the getters return it and its
	 * lists by reference.
	 */
	static Map<String,List> vmwareEntityProp = new HashMap<String,List>();
	/**
	 * Holds the same list objects as the Datacenter, Cluster and ResourcePool entries of
	 * vmwareEntityProp, so a change to one of those lists shows up in both maps.
	 */
	private static Map<String,List> vcenterPollingProps = new HashMap<String, List>();

	/**
	 * Holds four cluster counter paths returned by getVCenterPropsForDC, kept apart from the
	 * Cluster_Perf list.
	 */
	private static List<String> clusterDCProps = new ArrayList<String>();
	/**
	 * Maps a VM resource id to the number of consecutive polls in which handleMissingVM did not
	 * find it. It is static, so counts outlive any instance and are shared across all parents.
	 */
	private static Hashtable missingVMHash= new Hashtable();
	/**
	 * Maps a monitor id to the running VM count last stored by cacheRunningVMCount; an absent key
	 * reads back as -1.
	 */
	private static Hashtable<Integer, Integer> monitorVsRunningVMCount = new Hashtable<Integer, Integer>();
	
	/**
	 * Runs once when the class loads, before any static getter can run, so callers never see the
	 * maps half filled.
	 */
	static
	{
		// Properties read on a full host poll, in the order getEntityDiscoveryProps returns them
		// as an array.
		List hostSystemProps = new ArrayList();
	
		hostSystemProps.add("name");
		hostSystemProps.add("overallStatus");
	
		hostSystemProps.add("vm");
		hostSystemProps.add("datastore");
	
		hostSystemProps.add("summary.config.product.version");
		hostSystemProps.add("summary.config.product.build");
		hostSystemProps.add("summary.config.product.vendor"); 
	
		hostSystemProps.add("summary.hardware.vendor");
		hostSystemProps.add("summary.hardware.model");
		hostSystemProps.add("summary.hardware.uuid");
	
		hostSystemProps.add("runtime.connectionState");
		hostSystemProps.add("runtime.powerState");
		hostSystemProps.add("runtime.inMaintenanceMode");
		hostSystemProps.add("runtime.bootTime");
	
		hostSystemProps.add("summary.hardware.cpuMhz");
		hostSystemProps.add("summary.hardware.numCpuCores");
		hostSystemProps.add("summary.hardware.numCpuThreads");
		hostSystemProps.add("summary.hardware.cpuMhz");
		hostSystemProps.add("summary.hardware.cpuModel");
	
		hostSystemProps.add("summary.hardware.memorySize");
	
		hostSystemProps.add("summary.hardware.numHBAs");
	
		hostSystemProps.add("summary.hardware.numNics");
	
		hostSystemProps.add("config.network.vswitch");
		hostSystemProps.add("config.network.portgroup");
		hostSystemProps.add("config.network.pnic");
	
		hostSystemProps.add("config.storageDevice.hostBusAdapter");
		hostSystemProps.add("config.storageDevice.scsiLun");
		hostSystemProps.add("config.storageDevice.scsiTopology");
		hostSystemProps.add("config.storageDevice.multipathInfo");

		hostSystemProps.add("config.network.vnic");
		hostSystemProps.add("runtime.healthSystemRuntime.systemHealthInfo.numericSensorInfo");
		hostSystemProps.add("runtime.healthSystemRuntime.hardwareStatusInfo.storageStatusInfo");

		// Properties read when a virtual machine is polled on its own, covering guest, runtime,
		// allocation, disk and identity data.
		List vmachineProps = new ArrayList();
		vmachineProps.add("name");
		vmachineProps.add("resourcePool");
	
		vmachineProps.add("summary.guest.hostName");
		vmachineProps.add("summary.guest.ipAddress");
		vmachineProps.add("config.guestFullName");
	
		vmachineProps.add("summary.runtime.powerState");
		vmachineProps.add("summary.runtime.bootTime");
		
		vmachineProps.add("summary.config.vmPathName");
		vmachineProps.add("guest.toolsVersion");
		
		vmachineProps.add("summary.config.numCpu");
		vmachineProps.add("summary.config.memorySizeMB");
		vmachineProps.add("summary.config.numVirtualDisks");
	
		vmachineProps.add("guest.net");
		
		vmachineProps.add("config.cpuAllocation.limit");
		vmachineProps.add("config.cpuAllocation.reservation");
		vmachineProps.add("config.cpuAllocation.expandableReservation");
		vmachineProps.add("config.cpuAllocation.shares.level");
		vmachineProps.add("config.cpuAllocation.shares");
		
		vmachineProps.add("config.memoryAllocation.limit");
		vmachineProps.add("config.memoryAllocation.reservation");
		vmachineProps.add("config.memoryAllocation.expandableReservation");
		vmachineProps.add("config.memoryAllocation.shares.level");
		vmachineProps.add("config.memoryAllocation.shares");
		
		vmachineProps.add("guest.disk");
		vmachineProps.add("datastore");
		
		vmachineProps.add("config.uuid");
		vmachineProps.add("config.instanceUuid");
		
		// Reduced VM property set; its two paths are the same two that getVMDiscoveryProps
		// returns.
		List vmachineChildProps = new ArrayList();
		vmachineChildProps.add("name");
		vmachineChildProps.add("summary.config.uuid");
		
		// Performance counters for VMs polled as children, written as group.name.rollup, for
		// example cpu.usage.average.
		List vmachineChildPerfProps = new ArrayList();
		vmachineChildPerfProps.add("cpu.usage.average");
		vmachineChildPerfProps.add("mem.usage.average");
		vmachineChildPerfProps.add("disk.usage.average");
		vmachineChildPerfProps.add("net.usage.average");
		
		vmachineChildPerfProps.add("cpu.usagemhz.average");
		vmachineChildPerfProps.add("cpu.wait.summation");
		vmachineChildPerfProps.add("cpu.ready.summation");
		
		vmachineChildPerfProps.add("mem.active.average");
		vmachineChildPerfProps.add("mem.vmmemctl.average");
		vmachineChildPerfProps.add("mem.overhead.average");
		vmachineChildPerfProps.add("mem.shared.average");
		vmachineChildPerfProps.add("mem.swapped.average");
		vmachineChildPerfProps.add("mem.granted.average");
		
		vmachineChildPerfProps.add("disk.read.average");
		vmachineChildPerfProps.add("disk.write.average");
		vmachineChildPerfProps.add("disk.numberRead.summation");
		vmachineChildPerfProps.add("disk.numberWrite.summation");
		
		vmachineChildPerfProps.add("net.received.average");
		vmachineChildPerfProps.add("net.transmitted.average");
		vmachineChildPerfProps.add("net.packetsRx.summation");
		vmachineChildPerfProps.add("net.packetsTx.summation");
		
		vmachineChildPerfProps.add("disk.commandsAborted.summation");
		vmachineChildPerfProps.add("disk.busResets.summation");
		vmachineChildPerfProps.add("datastore.read.average");
		vmachineChildPerfProps.add("datastore.write.average");
		vmachineChildPerfProps.add("datastore.totalReadLatency.average");
		vmachineChildPerfProps.add("datastore.totalWriteLatency.average");
		
		// Reduced host property set; it includes the vm property, which lists each host's
		// machines.
		List hostSystemChildProps = new ArrayList();
		hostSystemChildProps.add("name");
		hostSystemChildProps.add("overallStatus");
		
		hostSystemChildProps.add("summary.hardware.memorySize");
		hostSystemChildProps.add("summary.hardware.numCpuThreads");
		hostSystemChildProps.add("summary.hardware.numCpuCores");
		hostSystemChildProps.add("summary.hardware.cpuMhz");
		
		hostSystemChildProps.add("vm");
		
		// Performance counters for hosts polled as children, in the same group.name.rollup form as
		// the VM list.
		List hostSystemChildPerfProps = new ArrayList();
		hostSystemChildPerfProps.add("cpu.usage.average");
		hostSystemChildPerfProps.add("cpu.usage.none");
		hostSystemChildPerfProps.add("mem.usage.average");
		hostSystemChildPerfProps.add("disk.usage.average");
		hostSystemChildPerfProps.add("net.usage.average");
		
		hostSystemChildPerfProps.add("cpu.usagemhz.average");
		hostSystemChildPerfProps.add("cpu.idle.summation");
		
		hostSystemChildPerfProps.add("mem.consumed.average");
		hostSystemChildPerfProps.add("mem.active.average");
		hostSystemChildPerfProps.add("mem.overhead.average");
		hostSystemChildPerfProps.add("mem.reservedCapacity.average");
		hostSystemChildPerfProps.add("mem.shared.average");
		hostSystemChildPerfProps.add("mem.granted.average");
		hostSystemChildPerfProps.add("mem.swapused.average");
		hostSystemChildPerfProps.add("mem.heap.average");
		hostSystemChildPerfProps.add("mem.sysUsage.average");
		hostSystemChildPerfProps.add("mem.vmmemctl.average");

		
		hostSystemChildPerfProps.add("disk.read.average");
		hostSystemChildPerfProps.add("disk.write.average");
		hostSystemChildPerfProps.add("disk.numberRead.summation");
		hostSystemChildPerfProps.add("disk.numberWrite.summation");
		
		hostSystemChildPerfProps.add("net.received.average");
		hostSystemChildPerfProps.add("net.transmitted.average");
		hostSystemChildPerfProps.add("net.packetsRx.summation");
		hostSystemChildPerfProps.add("net.packetsTx.summation");
		
		hostSystemChildPerfProps.add("datastore.read.average");
		hostSystemChildPerfProps.add("datastore.write.average");
		hostSystemChildPerfProps.add("datastore.totalReadLatency.average");
		hostSystemChildPerfProps.add("datastore.totalWriteLatency.average");
		
		hostSystemChildPerfProps.add("disk.totalReadLatency.average");
		hostSystemChildPerfProps.add("disk.totalWriteLatency.average");
		hostSystemChildPerfProps.add("disk.commandsAborted.summation");
		hostSystemChildPerfProps.add("disk.busResets.summation");
		
		hostSystemChildPerfProps.add("hbr.hbrNetRx.average");
		hostSystemChildPerfProps.add("hbr.hbrNetTx.average");
		hostSystemChildPerfProps.add("hbr.hbrNumVms.average");
		
		// Datastore properties; the 15 passed to the constructor only presizes the list and does
		// not limit it.
		List datastoreProps = new ArrayList(15);
		datastoreProps.add("capability");
		
		datastoreProps.add("host");
		datastoreProps.add("summary.name");
		datastoreProps.add("summary.accessible");
		datastoreProps.add("summary.capacity");
		datastoreProps.add("summary.freeSpace");
		datastoreProps.add("summary.type");
		datastoreProps.add("info.url");
		
		
		
		// Datacenter properties; the parent path links each datacenter to its place in the
		// inventory tree.
		List datacenterProps = new ArrayList(15);
		datacenterProps.add("name"); 
		datacenterProps.add("parent"); 
		
		datacenterProps.add("overallStatus");
		
		datacenterProps.add("network");
		datacenterProps.add("datastore");
		
		
		// Cluster properties, including the summary totals for hosts, CPU and memory.
		List clusterProps = new ArrayList(15);
		clusterProps.add("name"); 
		clusterProps.add("parent"); 
		
		clusterProps.add("overallStatus");
		
		clusterProps.add("summary.numHosts");
		clusterProps.add("summary.totalCpu");
		clusterProps.add("summary.totalMemory");
		clusterProps.add("summary.effectiveCpu");
		clusterProps.add("summary.effectiveMemory");
		clusterProps.add("summary.numCpuCores");
		clusterProps.add("summary.numCpuThreads");
		
		
		clusterProps.add("network");
		clusterProps.add("datastore");
		
		// Cluster performance counters, stored under the Cluster_Perf key.
		List clusterPerfProps = new ArrayList(15);
		clusterPerfProps.add("clusterServices.failover.latest");
		clusterPerfProps.add("cpu.usage.average");
		clusterPerfProps.add("cpu.usagemhz.average");
		clusterPerfProps.add("mem.usage.average");
		clusterPerfProps.add("mem.active.average");
		clusterPerfProps.add("mem.consumed.average");
		clusterPerfProps.add("mem.swapused.average");
		
		// Resource pool properties, including the configured allocation settings and the runtime
		// usage figures.
		List resourcepoolProps = new ArrayList(15);
		resourcepoolProps.add("name"); 
		resourcepoolProps.add("parent"); 
		
		resourcepoolProps.add("overallStatus"); 
		
		resourcepoolProps.add("vm");
		resourcepoolProps.add("childConfiguration");		
		resourcepoolProps.add("summary.name");
		
		resourcepoolProps.add("summary.config.cpuAllocation.expandableReservation");
		resourcepoolProps.add("summary.config.cpuAllocation.limit");
		resourcepoolProps.add("summary.config.cpuAllocation.reservation");
		resourcepoolProps.add("summary.config.memoryAllocation.expandableReservation");
		resourcepoolProps.add("summary.config.memoryAllocation.limit");
		resourcepoolProps.add("summary.config.memoryAllocation.reservation");
		
		
		resourcepoolProps.add("summary.runtime.cpu.maxUsage");
		resourcepoolProps.add("summary.runtime.memory.maxUsage");
		resourcepoolProps.add("summary.runtime.cpu.overallUsage");
		resourcepoolProps.add("summary.runtime.memory.overallUsage");
		
		
		
		// Resource pool counters, stored under ResourcePool_Perf.
		List resourcepoolPerfProps = new ArrayList(15);
		resourcepoolPerfProps.add("cpu.usagemhz.average");
		resourcepoolPerfProps.add("mem.active.average");
		resourcepoolPerfProps.add("mem.consumed.average");
		
		// A type name with the suffix _Child, _ChildPerf or _Perf selects the reduced or counter
		// variant of that type.
		vmwareEntityProp.put("HostSystem", hostSystemProps);
		vmwareEntityProp.put("Datacenter", datacenterProps);
		vmwareEntityProp.put("Cluster", clusterProps);
		vmwareEntityProp.put("Cluster_Perf", clusterPerfProps);
		vmwareEntityProp.put("Datastore", datastoreProps);
		vmwareEntityProp.put("VirtualMachine", vmachineProps);
		vmwareEntityProp.put("VirtualMachine_Child", vmachineChildProps);
		vmwareEntityProp.put("VirtualMachine_ChildPerf", vmachineChildPerfProps);
		vmwareEntityProp.put("HostSystem_Child", hostSystemChildProps);
		vmwareEntityProp.put("HostSystem_ChildPerf", hostSystemChildPerfProps);
		vmwareEntityProp.put("ResourcePool", resourcepoolProps);
		vmwareEntityProp.put("ResourcePool_Perf", resourcepoolPerfProps);

		
		// vCenter polling reuses only the datacenter, cluster and resource pool lists, not the
		// host, VM or datastore ones.
		vcenterPollingProps.put("Datacenter", datacenterProps);
		vcenterPollingProps.put("Cluster", clusterProps);
		vcenterPollingProps.put("Cluster_Perf", clusterPerfProps);
		vcenterPollingProps.put("ResourcePool", resourcepoolProps);
		vcenterPollingProps.put("ResourcePool_Perf", resourcepoolPerfProps);

		// Cluster counters handed out on their own by getVCenterPropsForDC.
		clusterDCProps.add("clusterServices.cpufairness.latest");
		clusterDCProps.add("clusterServices.memfairness.latest");
		clusterDCProps.add("clusterServices.effectivecpu.average");
		clusterDCProps.add("clusterServices.effectivemem.average");
	}
	
	/**
	 * Runs the prepared statement fetched by id and turns each row into a map with the keys
	 * ENTITY_TYPE, VAR_PATH, SRC_ENTITY and POLL_INTERVAL. It returns null when the query gives no
	 * result set. On an exception it returns the rows read so far. The finally block returns the
	 * statement to relapi on every path, so each fetch is paired with a return.
	 */
	private static List getPropsToPoll(int prepStmtId){
		PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepStmtId);
		
		ResultSet rs = null;
		List result = null;
		
		try{
			PreparedStatement preparedStmt = ps.getPreparedStatement();
			rs = NmsUtil.relapi.executeQuery(preparedStmt);
			if(rs != null){
				// The capacity of 29 only presizes the list; any number of rows fits.
				result = new ArrayList(29);
				while(rs.next()){
					Map pollProp = new HashMap(10);
					String entityName = rs.getString("ENTITY_TYPE");
					String varPath = rs.getString("VAR_PATH");
					String srcEntity = rs.getString("SRC_ENTITY");
					int interval = rs.getInt("POLL_INTERVAL");
					pollProp.put("ENTITY_TYPE", entityName);
					pollProp.put("VAR_PATH", varPath);
					pollProp.put("SRC_ENTITY", srcEntity);
					// The interval is stored as an Integer through autoboxing, so readers of the
					// map must cast it to Integer.
					pollProp.put("POLL_INTERVAL", interval);
					result.add(pollProp);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return result;
		}finally{
			if(rs != null){
				try{
					AMConnectionPool.closeResultSet(rs);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			NmsUtil.relapi.returnPreparedStatement(ps);
		}
		return result;
	}
	
	/**
	 * Returns the shared map itself, not a copy, whichever branch is taken.
	 */
	public static Map getEnityPropsForDiscovery () {
		if(!vmwareEntityProp.isEmpty()) {
			return vmwareEntityProp;
		}
		return vmwareEntityProp;
	}
	
	/**
	 * Builds a new map holding only the three VirtualMachine entries; the lists in it are still
	 * the shared ones. When the shared map is empty, the shared map itself is returned instead.
	 */
	public static Map getVMPropsForDiscovery () {
		Map<String,List> vmwareVMProp = new HashMap<String,List>();
		if(!vmwareEntityProp.isEmpty()) {
			vmwareVMProp.put("VirtualMachine",vmwareEntityProp.get("VirtualMachine"));
			vmwareVMProp.put("VirtualMachine_Child",vmwareEntityProp.get("VirtualMachine_Child"));
			vmwareVMProp.put("VirtualMachine_ChildPerf",vmwareEntityProp.get("VirtualMachine_ChildPerf"));
			return vmwareVMProp;
		}
		return vmwareEntityProp;
	}
	
	/**
	 * Same pattern as getVMPropsForDiscovery, but for the three HostSystem entries.
	 */
	public static Map getHostPropsForDiscovery ()  {
		Map<String,List> vmwareVMProp = new HashMap<String,List>();
		if(!vmwareEntityProp.isEmpty()) {
			vmwareVMProp.put("HostSystem",vmwareEntityProp.get("HostSystem"));
			vmwareVMProp.put("HostSystem_Child",vmwareEntityProp.get("HostSystem_Child"));
			vmwareVMProp.put("HostSystem_ChildPerf",vmwareEntityProp.get("HostSystem_ChildPerf"));
			return vmwareVMProp;
		}
		return vmwareEntityProp;
	}

	/**
	 * Returns the shared map, so callers see and share the same lists.
	 */
	public static Map getVCenterPropsForDiscovery ()  {
		return vcenterPollingProps;
	}

	public static List getVCenterPropsForDC ()  {
		return clusterDCProps;
	}

	/**
	 * Builds a fresh two-element array on each call, so a caller may change it without affecting
	 * others.
	 */
	public static String[] getVMDiscoveryProps(){
		String[] vmDiscoveryProps = new String[2];
		vmDiscoveryProps[0] = "name";
		vmDiscoveryProps[1] = "summary.config.uuid";
		return vmDiscoveryProps;
	}
	
	/**
	 * Copies the list for the given key into a new array. A type with no entry gives a null list,
	 * and the toArray call then throws a NullPointerException.
	 */
	public static String[] getEntityDiscoveryProps(String type){
		
		List propList  = vmwareEntityProp.get(type);
		String[] props = (String[])propList.toArray(new String[propList.size()]);
		return props;
	}
	
	/**
	 * Looks up an ESX host's resource id in two steps. It first matches uuid against the latest
	 * configuration value of attribute 7535. Only if that finds nothing does it look for an exact
	 * name among resources of type VMWare ESX/ESXi. Each query takes the lowest RESOURCEID because
	 * of its ORDER BY. It returns the id as a string, or "0" when neither query matches or both
	 * fail.
	 */
	public static String isESXpresent(String uuid, String esxName) {
		String retID = "0";
		boolean isUUIDPresent = false;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		String hostUUIDTable = "AM_CONFIGURATION_INFO";
		ResultSet rs = null, rs2 = null;
		try {
			// The uuid is bound as a LIKE pattern, so any % or _ inside it acts as a wildcard
			// rather than a literal character.
			ps = AMConnectionPool
					.getPreparedStatement("select mo.RESOURCEID from AM_ManagedObject as mo ,"+hostUUIDTable+" as dat where mo.RESOURCEID=dat.RESOURCEID and ATTRIBUTEID=7535 and LATEST=1 and CONFVALUE LIKE ? order by mo.RESOURCEID");
			ps.setString(1, uuid);
			rs = ps.executeQuery();
			// Only the first row is used; isUUIDPresent decides whether the name lookup runs.
			if (rs.next()) {
				retID=String.valueOf(rs.getLong(1));
				isUUIDPresent = true;
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			// Closes the first query's resources before the second statement is prepared.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		try {
			if (!isUUIDPresent) {
				ps2 = AMConnectionPool
						.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE='"+"VMWare ESX/ESXi"+"' order by RESOURCEID");
				ps2.setString(1, esxName);
				rs2 = ps2.executeQuery();
				if (rs2.next()) {
					retID=String.valueOf(rs2.getLong(1));
				}

			}

		}

		catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}
		return retID;
	}
	
	
	/**
	 * Builds one text row per datastore, with fields separated by "\t|" and each row ending in
	 * "\n". instanceMetricList and metricList are read in parallel: entry i of each holds the
	 * instance names and Long values of one metric. Only instances mapped to "Yes" in
	 * dataStoreNeedToDC get a row. For example, datastore ds1 found in metrics 0 and 1 with values
	 * 5 and 7 gives its nine info fields followed by "\t|5\t|7".
	 */
	public static StringBuffer getDatastoreMetric(List instanceMetricList, List metricList, Hashtable dsInfo, Hashtable dataStoreNeedToDC){
		
		StringBuffer retBuffer = new StringBuffer();
		Hashtable instancesValueMap = new Hashtable();
		
		try {
			// dsInfoSet is the live key view of the Hashtable, so removing a key from it also
			// removes that datastore from the caller's dsInfo table.
			Set dsInfoSet = null;
			if(dsInfo!=null)
			{
				dsInfoSet = dsInfo.keySet();
			}
			// Index i selects one metric; the same index must hold that metric's values in
			// metricList.
			for(int i=0;i<instanceMetricList.size();i++){// loop for different metrics
										
					// A metric whose name list is null is skipped, along with its values.
					if(((ArrayList)instanceMetricList.get(i))!=null)
					{
						List instanceNameList = (ArrayList)instanceMetricList.get(i);
						List metricValueList = (ArrayList)metricList.get(i);						
						for(int k=0;k<instanceNameList.size();k++){
							// Null or empty instance names are skipped. Each non-empty name needs
							// a Long at the same index k in metricValueList, or the cast fails.
							if (instanceNameList.get(k)!=null && ((String)instanceNameList.get(k)).length()>0)
							{
								String instanceName = (String)instanceNameList.get(k);
								long metricValue = (Long)metricValueList.get(k);
								 
								// The first value seen for a datastore starts its row with the
								// info fields, and later values are only appended. Column order
								// therefore follows the order of instanceMetricList.
								StringBuffer singleInstanceData = (StringBuffer)instancesValueMap.get(instanceName);
								try{
									if(dataStoreNeedToDC.get(instanceName)!=null && "Yes".equalsIgnoreCase((String)dataStoreNeedToDC.get(instanceName)))
									{
										if(singleInstanceData==null){
											singleInstanceData = new StringBuffer();
											instancesValueMap.put(instanceName,singleInstanceData);
											// Writes nine info fields, with the name appearing
											// first and ninth, then the metric value.
											if(dsInfo.get(instanceName)!=null){
												
												Hashtable datastoreinfo = (Hashtable)dsInfo.get(instanceName);
												singleInstanceData.append(datastoreinfo.get("name"));
												singleInstanceData.append("\t|");
												singleInstanceData.append(datastoreinfo.get("capacity"));
												singleInstanceData.append("\t|");
												singleInstanceData.append(datastoreinfo.get("usage"));
												singleInstanceData.append("\t|");
												singleInstanceData.append(datastoreinfo.get("free"));
												singleInstanceData.append("\t|");
												singleInstanceData.append(datastoreinfo.get("utilization"));
												singleInstanceData.append("\t|");
												singleInstanceData.append(datastoreinfo.get("freepercentage"));
												singleInstanceData.append("\t|");
												singleInstanceData.append(datastoreinfo.get("type"));
												singleInstanceData.append("\t|");
												singleInstanceData.append(datastoreinfo.get("dsuuid"));
												singleInstanceData.append("\t|");
												singleInstanceData.append(datastoreinfo.get("name"));
												singleInstanceData.append("\t|");
												singleInstanceData.append(""+metricValue);
												// Removes the datastore from the pending set, so the
												// trailing pass below does not write it a second
												// time.
												dsInfoSet.remove(instanceName);
											}
											else{
												// A datastore that has metric values but no dsInfo
												// entry gets its instance name and eight -1
												// placeholders before the value.
												singleInstanceData.append(instanceName);
												singleInstanceData.append("\t|");
												singleInstanceData.append("-1");
												singleInstanceData.append("\t|");
												singleInstanceData.append("-1");
												singleInstanceData.append("\t|");
												singleInstanceData.append("-1");
												singleInstanceData.append("\t|");
												singleInstanceData.append("-1");
												singleInstanceData.append("\t|");
												singleInstanceData.append("-1");
												singleInstanceData.append("\t|");
												singleInstanceData.append("-1");
												singleInstanceData.append("\t|");
												singleInstanceData.append("-1");
												singleInstanceData.append("\t|");
												singleInstanceData.append("-1");
												singleInstanceData.append("\t|");
												singleInstanceData.append(""+metricValue);
												
											}
										}
										else{
											// Each later metric for an existing row adds one more
											// separator and its value.
											singleInstanceData.append("\t|"+metricValue);
											
										}
									}
								}catch(Exception ee){
									ee.printStackTrace();									
									StartUtil.printErrStr("VMMonitorDBUtil : getDatastoreMetric : "+"ERROR Occured while Parsing DS "+instanceName+ " Error is"+ee.getMessage());
								}
							}
						}
					}
			}
			
			// Hashtable key order is not fixed, so rows come out in no set order.
			if(instancesValueMap.size()>0)
			{
				Iterator entityNameIterator = instancesValueMap.keySet().iterator();
				while(entityNameIterator.hasNext()){
					String entityName = (String)entityNameIterator.next();
					retBuffer.append(((StringBuffer)instancesValueMap.get(entityName))+"\n");
				}
			}
			else{
				// When no datastore has any metric value, each flagged dsInfo entry is written
				// with its info fields, followed by four -1 metric placeholders.
				StringBuffer singleInstanceData;
				Iterator entityNameIterator = dsInfo.keySet().iterator();
				while(entityNameIterator.hasNext()){
					singleInstanceData = new StringBuffer();
					String entityName = (String)entityNameIterator.next();
					
					if(dataStoreNeedToDC.get(entityName)!=null && "Yes".equalsIgnoreCase((String)dataStoreNeedToDC.get(entityName)))
					{
						if(dsInfo.get(entityName)!=null){
												
							Hashtable datastoreinfo = (Hashtable)dsInfo.get(entityName);
							singleInstanceData.append(datastoreinfo.get("name"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("capacity"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("usage"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("free"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("utilization"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("freepercentage"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("type"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("dsuuid"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("name"));
							singleInstanceData.append("\t|");
						}
						else{
							singleInstanceData.append(entityName);
							singleInstanceData.append("\t|");
							singleInstanceData.append("-1");
							singleInstanceData.append("\t|");
							singleInstanceData.append("-1");
							singleInstanceData.append("\t|");
							singleInstanceData.append("-1");
							singleInstanceData.append("\t|");
							singleInstanceData.append("-1");
							singleInstanceData.append("\t|");
							singleInstanceData.append("-1");
							singleInstanceData.append("\t|");
							singleInstanceData.append("-1");
							singleInstanceData.append("\t|");
							singleInstanceData.append("-1");
							singleInstanceData.append("\t|");
							singleInstanceData.append("-1");
							singleInstanceData.append("\t|");
						}
						// Four -1 placeholders stand in for the metric columns that have no
						// values.
						singleInstanceData.append("-1");
						singleInstanceData.append("\t|");
						singleInstanceData.append("-1");
						singleInstanceData.append("\t|");
						singleInstanceData.append("-1");
						singleInstanceData.append("\t|");
						singleInstanceData.append("-1");
						singleInstanceData.append("\n");
						retBuffer.append(singleInstanceData);
					}
				}
			}
			// Datastores left in dsInfoSet received no metric values, so each one is written with
			// four "-1" metric placeholders. This pass runs only when metrics were found, since
			// otherwise the branch above has already written every datastore.
			if(instancesValueMap.size()>0 && dsInfoSet!=null && dsInfoSet.size()>0){
				StringBuffer singleInstanceData;
				Iterator entityNameIterator = dsInfoSet.iterator();
				while(entityNameIterator.hasNext()){
					singleInstanceData = new StringBuffer();
					String entityName = (String)entityNameIterator.next();
					
					if(dataStoreNeedToDC.get(entityName)!=null && "Yes".equalsIgnoreCase((String)dataStoreNeedToDC.get(entityName)))
					{
						// Every key still in dsInfoSet has a dsInfo entry, so this pass needs no
						// branch with placeholder info fields.
						if(dsInfo.get(entityName)!=null){
							
							Hashtable datastoreinfo = (Hashtable)dsInfo.get(entityName);
							singleInstanceData.append(datastoreinfo.get("name"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("capacity"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("usage"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("free"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("utilization"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("freepercentage"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("type"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("dsuuid"));
							singleInstanceData.append("\t|");
							singleInstanceData.append(datastoreinfo.get("name"));
							singleInstanceData.append("\t|");
						}
						singleInstanceData.append("-1");
						singleInstanceData.append("\t|");
						singleInstanceData.append("-1");
						singleInstanceData.append("\t|");
						singleInstanceData.append("-1");
						singleInstanceData.append("\t|");
						singleInstanceData.append("-1");
						singleInstanceData.append("\n");
						retBuffer.append(singleInstanceData);
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} 
		
		return retBuffer;
	}	


	/**
	 * Reads the events configured for one resource into a map of event name to severity label: 1
	 * gives Critical, 4 gives Warning and 5 gives Clear. Any other severity keeps the label set
	 * for the previous row, or the empty string on the first row. Names and labels are trimmed, so
	 * names that differ only in surrounding spaces fall into one key, and the later row wins.
	 * Errors are logged and return a partial map.
	 */
	public static HashMap<String, String> getConfiguredEvents(long res_Id) throws SQLException
	{
		HashMap<String, String> eventVsSeverityMap = new HashMap<String, String>();
		
		String eventname = new String();
		int severity = -1;
		String sevStatus = new String();
		ResultSet rs = null;
		// The resource id is a long joined into the SQL text, so no quoting is involved.
		String query = "select * from AM_CONFIGURED_EVENTS where RESOURCEID=" + res_Id;	
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			
			while (rs.next()) {
				eventname = rs.getString("EVENT_NAME");
				severity = rs.getInt("SEVERITY");
				if (severity == 1)
				{
					sevStatus = "Critical";
				}
				else if (severity == 4)
				{
					sevStatus = "Warning";
				} 
				else if (severity == 5)
				{
					sevStatus = "Clear";
				}
				eventVsSeverityMap.put(eventname.trim(), sevStatus.trim());
			}
		} catch (Exception e) {
			AMLog.debug("VMMonitorDButil:getVMWareEventsList ==> Error occurred while fetching List of fetchable events from Resource : "
							+ res_Id + "===>:Error message" + e.getMessage());
			e.printStackTrace();
		}finally
			{
				AMConnectionPool.closeResultSet(rs);
			}
		return eventVsSeverityMap;
	}	

	/**
	 * Asks the server behind hostname, through the session handler's connection, for every event
	 * type it describes. It returns those that are neither abstract base types nor existing keys
	 * of map, each mapped to its category. Before the event list, the key "sc" is written: the
	 * connection's string form, or "null" when there is no connection. On an exception the map
	 * holds whatever was added before it.
	 */
	public static HashMap<String, String> getVMWareEventsList(String hostname, HashMap<String, String> map) 
	{
		HashMap<String, String> ConfiguredEvents = new HashMap<String, String>();
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		try
		{
			ServerConnection sc = sessionMgr.getServerConnection(hostname);
			if (sc != null)
			{
				ConfiguredEvents.put("sc", sc.toString());
				ServiceInstance sInst = new ServiceInstance(sc);
			
				EventManager eventMgr = sInst.getEventManager();
				EventDescription eventsDesc = eventMgr.getDescription();
				// eventInfo is read once for its length and again for the array; both refer to the
				// same array.
				int totalEvents = eventsDesc.eventInfo.length;
				EventDescriptionEventDetail[] allEvents = eventsDesc.eventInfo;
				// The abstract list is built once per call, not once per event.
				ArrayList<String> abstractList = getAbstractEventList();
				for (int k = 0; k < totalEvents; k++){
					EventDescriptionEventDetail detail = allEvents[k];
					// skip abstract event types and events that are already configured
					if ((!abstractList.contains(detail.key)) && (!(map.containsKey(detail.key))))
						ConfiguredEvents.put(detail.key.trim(), detail.category.trim());
				}
			}else{
				ConfiguredEvents.put("sc", "null");
			}
		}catch(Exception e)
		{
		AMLog.debug("VMMonitorDButil:getVMWareEventsList ==> Error occurred while fetching List of fetchable events from host : "
					+ hostname + "===>:Error message" + e.getMessage());
		e.printStackTrace();
		}
		return ConfiguredEvents;
	}

	/**
	 * Names of base event types left out of the event list; a new list is built on each call.
	 */
	static ArrayList<String> getAbstractEventList()
	{
		return new ArrayList<String>(Arrays.asList("VmEvent", "HostEvent", "EventEx", "DatastoreEvent",
					"ClusterEvent", "AuthorizationEvent", "AlarmEvent", "CustomFieldEvent",
					"DatacenterEvent", "DVPortgroupEvent", "DvsEvent", "GeneralEvent", "LicenseEvent",
					"ProfileEvent", "ResourcePoolEvent", "ScheduledTaskEvent", "SessionEvent", "TaskEvent",
					"TemplateUpgradeEvent", "UpgradeEvent"));
	}


	/**
	 * Keeps AM_VM_GUESTOSMAPPING and the DBUtil.vmOSMapping cache in step for one VM. If the cache
	 * has an entry, the row is updated only when the OS name differs; with no cache entry a row is
	 * inserted. The cache is written after the statement runs, so a failed write leaves it
	 * unchanged. resID must parse as an int.
	 */
	public void addinVMGuestOSMapper(String resID , String osname){
		AMLog.debug("[ VMMonitorDBUtil ]:addinVMGuestOSMapper ==> Going to update or insert entry in AM_VM_GUESTOSMAPPING for resourceid "+resID);
		AMConnectionPool.getInstance();
		PreparedStatement ps = null;
		try {
			// The cache alone decides between update and insert; the table is not read here.
			if (DBUtil.vmOSMapping.get(resID) != null) {
				String storedOS = DBUtil.vmOSMapping.get(resID).toString();
				if (!osname.equals(storedOS)) {
					ps = AMConnectionPool.getConnection().prepareStatement("update AM_VM_GUESTOSMAPPING set GUESTOS=? where RESID=?");
					ps.setString(1, osname);
					ps.setInt(2, Integer.parseInt(resID));
					ps.executeUpdate();
					DBUtil.vmOSMapping.put(resID, osname);
				}
			}else{
					ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_VM_GUESTOSMAPPING values (?,?)");
					ps.setInt(1, Integer.parseInt(resID));
					ps.setString(2, osname);
					ps.executeUpdate();
					DBUtil.vmOSMapping.put(resID, osname);
				}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Reconciles the VMs reported under one parent in this poll with those the database maps to
	 * it. vmUUIDNameMap is keyed by VM UUID, and its keys are matched against the RESOURCENAME of
	 * resources of type CHILDTYPE from resDetails. Known VMs now reported here are moved to this
	 * parent by updateParent. VMs still mapped here but absent from the poll go to
	 * handleMissingVM. A parentRESID that is not a long ends the call with nothing changed.
	 */
	public void handleVMMigration(String parentRESID , Map<String,String> vmUUIDNameMap ,HashMap<String,String> resDetails){
		
		long parentResIDLong = 0;
		
		try{
			parentResIDLong = Long.parseLong(parentRESID);
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("VMMonitorDBUtil: handleVMMigration: provided parentID is not valid long value -- parentResid: "+parentRESID+"  erroe message:"+e.getMessage());
				return;
			}
			
			AMLog.info("VMMonitorDBUtil: handleVMMigration: VMUUIDName map==>"+vmUUIDNameMap+" Parent Resourceid==>"+parentResIDLong);
			
			ResultSet rs = null;
			PreparedStatement ps = null,ps1 = null;
			Set uuidSet = vmUUIDNameMap.keySet();
			Hashtable<Long,String> residNameHash = new  Hashtable<Long,String> ();
			Hashtable<String,Long> uuidRESIDHash = new  Hashtable<String,Long> ();			
			Vector<Long> vmresidVect = new Vector<Long> ();
			Vector<Long> newVMList = new Vector<Long> ();
			
			try{
				// Collects the children currently mapped under the parent, with their ids and
				// names, sorted by name.
				ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID,mo.RESOURCENAME from AM_ManagedObject as mo,AM_PARENTCHILDMAPPER as pcm  where pcm.PARENTID=? and mo.RESOURCEID=pcm.CHILDID and mo.TYPE=? order by RESOURCENAME");
				ps.setLong(1, parentResIDLong);
				ps.setString(2, resDetails.get("CHILDTYPE"));
				try{
					rs = ps.executeQuery();
					while(rs.next()){
						vmresidVect.add(rs.getLong(1));
						residNameHash.put(rs.getLong(1), rs.getString(2));
					}
				}finally{
					AMConnectionPool.closeResultSet(rs);
				}
				// prepare map  with <UUID , VMresid> for provided data 
				if(vmresidVect != null){
					// Maps name to id over all resources of the child type, not just this
					// parent's, so a VM that moved from another parent is found. A name shared by
					// two resources keeps the last id read.
					ps1 = AMConnectionPool.getPreparedStatement("select RESOURCEID,RESOURCENAME from AM_ManagedObject where TYPE=?");
					ps1.setString(1, resDetails.get("CHILDTYPE"));
					rs = ps1.executeQuery();
					while(rs.next()){
						if(rs.getString(2) != null){
							uuidRESIDHash.put(rs.getString(2), rs.getLong(1));
						}
					}
				}
				// For example, UUID u1 maps to id 42; if 42 is not among this parent's current
				// children, 42 joins newVMList. A UUID with no matching resource is skipped here.
				if(uuidSet != null)
				{
					Iterator itr = uuidSet.iterator();
					while(itr.hasNext()){
						String uuid = (String)itr.next();
						Long vmResid = uuidRESIDHash.get(uuid);
						if(vmResid != null){
							if(!vmresidVect.contains(vmResid))
								newVMList.add(uuidRESIDHash.get(uuid));
						}
					}
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}finally{
				// rs now holds the second query's result set; it is closed along with ps, and ps1
				// is closed separately.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				AMConnectionPool.closePreparedStatement(ps1);
			}
			
			if(newVMList != null && newVMList.size() > 0){
				updateParent(newVMList, parentResIDLong,resDetails);
			}
			
			// Runs even after a query failure, using whatever vmresidVect holds; an empty vector
			// changes no counts.
			handleMissingVM(uuidSet,vmresidVect,residNameHash);
	}
	
	/**
	 * Moves the given VMs from their current parents of type PARENTTYPE to parentResIDLong in
	 * AM_PARENTCHILDMAPPER and AM_RCAMAPPER. It also updates the managed object cache, records
	 * each update statement through EnterpriseUtil, and reapplies RCA on every former parent. When
	 * none of the VMs has a parent of that type, nothing is written.
	 */
	private void updateParent(Vector<Long> vmRESIDList , long parentResIDLong , HashMap<String,String> resDetails){
		
		ResultSet rs = null;
		String curParentQuery = null;
		AMConnectionPool.getInstance();
		boolean isUpdate = false;
		Vector<Long> parentResourceIDVect =new Vector<Long>();
		
		// DBUtil.getCondition builds the CHILDID condition from the id list; the type join keeps
		// only parents of the requested type.
		curParentQuery = "select DISTINCT PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject where "+DBUtil.getCondition("CHILDID", vmRESIDList)+" and PARENTID=RESOURCEID and TYPE='"+resDetails.get("PARENTTYPE")+"'";
		try{
			rs = AMConnectionPool.executeQueryStmt(curParentQuery);
			while(rs.next()){
				isUpdate = true;
				parentResourceIDVect.add(rs.getLong(1));
			}
			
			if(isUpdate){
				
				// Limiting the update to the old parent ids leaves the VMs' mappings to parents of
				// other types in place.
				String pcmUpdateQuery = "update AM_PARENTCHILDMAPPER set PARENTID="+parentResIDLong+" where "+DBUtil.getCondition("CHILDID", vmRESIDList)+" and "+DBUtil.getCondition("PARENTID",parentResourceIDVect);
				AMConnectionPool.executeUpdateStmt(pcmUpdateQuery);
				// The cache is told of the move only after the table update has run without
				// throwing.
				MOCacheProvider.safeOnBulkParentsUpdated(vmRESIDList, parentResourceIDVect, parentResIDLong);
				EnterpriseUtil.addUpdateQueryToFile(pcmUpdateQuery);
				AMLog.debug("VMMonitorDBUtil:Updated PARENTID in AM_PARENTCHILDMAPPER for following VMs "+ vmRESIDList+ " with Parent resid "+ parentResIDLong);
				
				// Only RCA rows for the child and parent health attribute ids from resDetails are
				// re-pointed.
				String rcmUpdateQuery = "update AM_RCAMAPPER set PARENTRESOURCEID="+parentResIDLong+" where "+DBUtil.getCondition("CHILDRESOURCEID",vmRESIDList)+" and CHILD_RESOURCEATTRIBUTEMAPPERID = "+resDetails.get("CHILD_HEALTH_ID")+" and PARENT_RESOURCEATTRIBUTEMAPPERID = "+resDetails.get("PARENT_HEALTH_ID");
				AMConnectionPool.executeUpdateStmt(rcmUpdateQuery);
				EnterpriseUtil.addUpdateQueryToFile(rcmUpdateQuery);
				AMLog.debug("VMMonitorDBUtil: Updated PARENTRESOURCEID in AM_RCAMAPPER for following VMs "+ vmRESIDList+ " with Parent resid "+ parentResIDLong);
				
				// Reapply RCA on the previous parents
				AMRCAnalyser rcaAnalyser ;
				// A single timestamp is shared by all RCA runs in this call.
				long currentTime = System.currentTimeMillis();
				for(int i =0 ; i<parentResourceIDVect.size();i++){
					long updateESX = (long)parentResourceIDVect.get(i);
					rcaAnalyser = new AMRCAnalyser();
					// Each former parent id and the parent health id are narrowed to int for
					// applyRCA.
					rcaAnalyser.applyRCA((int)updateESX,Integer.parseInt(resDetails.get("PARENT_HEALTH_ID")),currentTime);
				}

			}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Counts, for each VM still mapped to the parent, the consecutive polls in which its name is
	 * missing from uuidSet, and deletes VMs missing more than three times. Trace: the first miss
	 * stores 1, the next misses store 2 and 3, and the fourth miss computes 4 > 3, drops the count
	 * and queues the VM for deletion. Seeing the VM again clears its count.
	 */
	private void handleMissingVM(Set uuidSet,Vector<Long> vmresidVect,Hashtable<Long,String> residNameHash){
		
		Vector vmtoDelete = new Vector();
		
		for(int n=0;n < vmresidVect.size();n++){
			Long resourceid = vmresidVect.get(n);
			String uuid = residNameHash.get(resourceid);
			
			if(!uuidSet.contains(uuid) && missingVMHash.get(resourceid) != null){
				int pollCount = 0;
				// The stored Integer is unboxed and added to 0, then incremented for this poll.
				pollCount +=(Integer)missingVMHash.get(resourceid);
				pollCount++;
				
				if(pollCount > 3){
					AMLog.debug("VMMonitorDBUtil : DELETING MISSING VM with RESOURCEID="+resourceid+" and its UUID="+uuid);
					missingVMHash.remove(resourceid);
					vmtoDelete.add(resourceid);
				}else{
					missingVMHash.put(resourceid, pollCount);
				}
			}else if(!uuidSet.contains(uuid)){
				// The first miss for this VM only starts the count; nothing is deleted yet.
				missingVMHash.put(resourceid, 1);
			}else if (uuidSet.contains(uuid) && missingVMHash.get(resourceid) != null){
				missingVMHash.remove(resourceid);
			}
		}
		try{
			if(vmtoDelete != null && vmtoDelete.size() > 0){
				// Deletes the queued VMs. On a managed server the ids are also passed on as
				// strings, and unified MOs are removed last.
				DataCollectionControllerUtil.deleteMO("000", vmtoDelete, true);
				if (EnterpriseUtil.isManagedServer()) {
					String[] vmDeleteArray = new String[vmtoDelete.size()];
					for (int d = 0; d < vmtoDelete.size(); d++) {
						vmDeleteArray[d] = String.valueOf(vmtoDelete.get(d));
					}
					EnterpriseUtil.handleDeletionInAAM(vmDeleteArray);
				}
				deleteVMUnifiedMOs(vmtoDelete);
			} 
		}catch(Exception ee){
			ee.printStackTrace();
			AMLog.debug("VMMonitorDBUtil :: Exception occurred while deleting missing vms. VM resids to be delted:"+vmtoDelete);
		}
	}
	
/**
 * Returns the latest COLLECTIONTIME for the resource in AM_ManagedObjectData. When there is none,
 * or the query fails, it returns six hours before now: 1000*60*60*6 = 21,600,000 ms back.
 */
public long getLastPolledValue(long resID) {
		
		AMConnectionPool.getInstance();
		
		long retVal = System.currentTimeMillis()-1000L*60*60*6;
		
		ResultSet rs = null;

		try {
			String lastPolled= "select MAX(COLLECTIONTIME) from AM_ManagedObjectData where RESID="+resID;
			
			rs = AMConnectionPool.executeQueryStmt(lastPolled);
			if (rs.next()) {
				// A MAX over no rows gives SQL NULL, which getLong reads as 0, so the default is
				// kept.
				if(rs.getLong(1) > 0)
					retVal = rs.getLong(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception rsexc){
				rsexc.printStackTrace();
				AMLog.debug("VMMonitorDBUtil :: Exception occurred in getLastPolledValue of resourceid:"+resID);
			}
		}
		return retVal;
	}

/**
 * Adds one mapping row. The statement names no columns, so the four values are bound in the
 * table's column order.
 */
public static void insertDatastoreResourceMapper(String urlpath,long resid,String type,long collect_time)
{

	PreparedStatement ps = null;

	try{
		ps=AMConnectionPool.getPreparedStatement("INSERT INTO AM_DATASTORE_RESOURCE_MAPPING VALUES (?,?,?,?)");

		ps.setString(1,urlpath);
		ps.setLong(2,resid);
		ps.setString(3, type);
		ps.setLong(4, collect_time);
		ps.executeUpdate();
	}

	catch(Exception e){
		e.printStackTrace();
	}
	finally
	{
		AMConnectionPool.closePreparedStatement(ps);
	}

}
/**
 * Returns the collection time of the first row for the datastore key, or 0 when no row exists or
 * the query fails.
 */
public static long getLatestDCtimeforDS(String urlpath) {
	PreparedStatement ps = null;
	long collectionTime = 0;
	ResultSet rs = null;

	try {
		ps = AMConnectionPool.getPreparedStatement("SELECT COLLECTIONTIME FROM AM_DATASTORE_RESOURCE_MAPPING WHERE DS_UUID=?");
		ps.setString(1, urlpath);

		rs = ps.executeQuery();

		if (rs.next())
			collectionTime = rs.getLong("COLLECTIONTIME");
		}

	catch (Exception e) {
		e.printStackTrace();
	} finally {
		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	}
	return collectionTime;
}

/**
 * Returns true when a mapping row exists for the key, and false when none does or the query fails.
 * The finally block closes the statement before either value reaches the caller.
 */
public static boolean checkPresenceofDatastore(String urlpath)
{

	PreparedStatement ps = null;

	ResultSet rs = null;
	

	try {

			ps=AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_DATASTORE_RESOURCE_MAPPING WHERE DS_UUID=?");

			ps.setString(1,urlpath);

			rs=ps.executeQuery();

			if(rs.next())
			{	
				return true;

			}
			else return false;

		}
	catch (Exception e) {
		e.printStackTrace();
	}
	finally
	{


		AMConnectionPool.closeResultSetandPrepStmt(rs,ps);

	}
		return false;

	}

/**
 * Lists the datastore child resources of resid, each as a map of name, URL path, type, id, latest
 * health and the latest metric row. Numbers use the "#.##" format, so 3.14159 becomes "3.14" and
 * 3.0 becomes "3". The HEALTH and metric keys are absent when no event or data row exists. An
 * exception stops the loop and returns the maps built so far.
 */
public static ArrayList<HashMap<String, String>> getDatastoresForResid(long resid) {
	PreparedStatement ps = null;
	ResultSet ds_rs = null;
	long dsResid = 0;	
	ArrayList<HashMap<String, String>> dsDetails = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> eachDSDetails = null;
	
	DecimalFormat df = new DecimalFormat("#.##");
	try{
		ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID IN "
				+ "(SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?) AND TYPE='VMWare ESX/ESXi_DataStore Details_ROW'");
		ps.setLong(1, resid);
		
		ds_rs = ps.executeQuery();
		while(ds_rs.next()) {
			eachDSDetails = new HashMap<String, String>();
			dsResid = ds_rs.getLong("RESOURCEID");	
			
			// Finds the data table for attribute 7733 and checks it against the table-name pattern
			// before it is joined into the SQL.
			String tablename = AttributesGlobalCache.getDataTable(Long.parseLong("7733"));
			String tableName = AMSecurityUtil.matchTableNamePattern(tablename);
			// The subquery picks the row with the highest COLLECTIONTIME; the numeric ids are
			// joined into the SQL directly.
			String datagettingQuery  =  "SELECT * FROM "+tableName+" WHERE RESOURCEID="+dsResid+" AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME)FROM "+tableName+" WHERE RESOURCEID="+dsResid+")";
			eachDSDetails.put("NAME", DBUtil.getDisplaynameforResourceID(String.valueOf(dsResid))); 	
			eachDSDetails.put("URL_PATH", DBUtil.getConfigurationDetails(String.valueOf(dsResid), "7505"));
			eachDSDetails.put("TYPE", DBUtil.getConfigurationDetails(String.valueOf(dsResid), "7736"));
			
			// The event key is the resource id and attribute 7731 joined by an underscore.
			HashMap<String, String> statusMap = FaultUtil.getLatestEvent(dsResid+"_7731");
			eachDSDetails.put("RESID", String.valueOf(dsResid));
			if(statusMap != null && statusMap.get("SEVERITY") != null) {
				eachDSDetails.put("HEALTH", statusMap.get("SEVERITY"));
				eachDSDetails.put("HEALTHMESSAGE", statusMap.get("MESSAGE"));
			}
				
			ResultSet rs = null;
			
			try {
				rs = AMConnectionPool.executeQueryStmt(datagettingQuery);
				
				if(rs.next()) {
					
					eachDSDetails.put("CAPACITY", df.format(rs.getDouble("CAPACITY")));
					eachDSDetails.put("USED", df.format(rs.getDouble("USED")));
					eachDSDetails.put("FREE", df.format(rs.getDouble("FREE")));
					eachDSDetails.put("UTILIZATION", df.format(rs.getDouble("UTILIZATION")));
					eachDSDetails.put("FREEPERCENTAGE", df.format(rs.getDouble("FREEPERCENTAGE")));
					eachDSDetails.put("DATASTORE_READ_RATE", df.format(rs.getDouble("DATASTORE READ RATE")));
					eachDSDetails.put("DATASTORE_WRITE_RATE", df.format(rs.getDouble("DATASTORE WRITE RATE")));
					eachDSDetails.put("DATASTORE_READ_LATENCY", df.format(rs.getDouble("DATASTORE READ LATENCY")));
					eachDSDetails.put("DATASTORE_WRITE_LATENCY", df.format(rs.getDouble("DATASTORE WRITE LATENCY")));
					
				}
				
			}
			
			finally {
				// The inner result set is closed on each pass, even when formatting throws.
				AMConnectionPool.closeResultSet(rs);
			}
			
			dsDetails.add(eachDSDetails);

		}		
		
	}
	catch(Exception e) {
		e.printStackTrace();
	}
	finally {
		AMConnectionPool.closeResultSetandPrepStmt(ds_rs, ps);
	}
	return dsDetails;
}

/**
 * Sets the collection time on every row with that key; a missing row is not created.
 */
public static void updateDCtimeforDS(long collect_time, String urlpath)
{
	PreparedStatement ps = null;

	try
	{
		ps = AMConnectionPool.getPreparedStatement("UPDATE AM_DATASTORE_RESOURCE_MAPPING SET COLLECTIONTIME=? WHERE DS_UUID=?");
		ps.setLong(1, collect_time);
		ps.setString(2, urlpath);
		ps.executeUpdate();
	}

	catch (Exception e)
	{
		e.printStackTrace();
	}
	
		finally
	{
		AMConnectionPool.closePreparedStatement(ps);
	}

}

/**
 * Renders an HTML table of the datastore's parents, showing display name and type sorted by type
 * descending, under a localized heading. It stores the table through the debug storage framework
 * when its database storage is on, and otherwise through GenURLForHTML. Returns the stored
 * location, or null if anything fails.
 */
public static String genUrlforDatastore(Long datastore_resid){

	StringBuffer toReturn = new StringBuffer();
	PreparedStatement ps = null;
	String url = null;
	ResultSet rs= null;
	
	try{
		// The display name is escaped before it goes into the HTML heading, as are the name and
		// type of each row.
		String ds_name = escapeHtml(DBUtil.getDisplaynameforResourceID(String.valueOf(datastore_resid)));
		ps = AMConnectionPool.getPreparedStatement("SELECT DISPLAYNAME,TYPE FROM AM_ManagedObject WHERE RESOURCEID IN (SELECT PARENTID FROM AM_PARENTCHILDMAPPER WHERE CHILDID=?) ORDER BY TYPE DESC");
		ps.setLong(1, datastore_resid);
		
		rs = ps.executeQuery();
		toReturn.append("<body>"+"<table border='0' align='center' class='lrtbdarkborder' cellpadding='0' width='100%' cellspacing='0'>");
		toReturn.append("<tr><td colspan='2' align='center' class='process-util'>" +  FormatUtil.getString("am.webclient.vmware.datastore.debuginfo.heading", new String[]{ds_name})  + "</td></tr>");
		toReturn.append("<tr><td align='center' class='process-util' width='40%'>"+FormatUtil.getString("webclient.topo.name")+"</td>");
		toReturn.append("<td align='center' class='process-util' width='40%'>"+FormatUtil.getString("webclient.topo.type")+"</td></tr>");
		
		while(rs.next()) {
			toReturn.append("<tr><td class='tableheadingbborder-process' height='27' width='40%'>"+escapeHtml(rs.getString("DISPLAYNAME"))+"</td>");
			toReturn.append("<td class='tableheadingbborder-process' height='27' width='40%'>"+escapeHtml(rs.getString("TYPE"))+"</td></tr>");
			
		}
		toReturn.append("</table></body>");
		
		if(DebugStorageFramework.isDbStorageEnabled()) {
			url = DebugStorageFramework.storeWithType(toReturn,String.valueOf(datastore_resid),"VMWare",FormatUtil.getString("am.webclient.vmware.datastore.debuginfo.esx.vm.list"));
		}
		else {
			url = GenURLForHTML.genURL(toReturn,"DataStore_Details","VMWare","Resources in APM_" + datastore_resid + "_", "Virtualization");
		}
	}
	
	catch(Exception e) {
		e.printStackTrace();
	}
	
	finally {
		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	}
	
	return url;
}

/**
 * Replaces the five HTML special characters with entities; for example, a<b"c becomes
 * a&lt;b&quot;c. A null input returns null.
 */
private static String escapeHtml(String value) {
	if (value == null) {
		return null;
	}
	StringBuilder sb = new StringBuilder(value.length());
	for (int i = 0; i < value.length(); i++) {
		char c = value.charAt(i);
		switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
		}
	}
	return sb.toString();
}

/**
 * Returns the datastore ids linked to the ESX host in AM_RCAMAPPER, using the same attribute pair
 * that insertDatastoreToEsxRCAMapping writes. Errors are logged and return the ids read so far.
 */
public static ArrayList<Long> getDependentDatastoresOfESX(int esxResourceID) {
	ArrayList<Long> resourceIDs = new ArrayList<>();
	
	ResultSet rs = null;
	
	try {
		rs = AMConnectionPool.executeQueryStmt("SELECT CHILDRESOURCEID FROM AM_RCAMAPPER WHERE PARENTRESOURCEID = "+esxResourceID
											+" AND PARENT_RESOURCEATTRIBUTEMAPPERID=7501 AND CHILD_RESOURCEATTRIBUTEMAPPERID=7731");
		
		while (rs.next()) {
			resourceIDs.add(rs.getLong(1));
		}
		
	} catch (Exception e) {
		AMLog.debug("VMMonitorDBUtil :: getDependentDatastoresOfESX :: Exception while fetching :: Msg : "+e.getMessage());
	}
	
	finally {
		AMConnectionPool.closeResultSet(rs);
	}
	
	return resourceIDs;
}

/**
 * Calls start on a UnifiedMOHandler built for a delete, but only when unified MO operations are
 * allowed. Errors are logged and not rethrown.
 */
public static void deleteVMUnifiedMOs(List<String> vmsToDelete) {
	try {
		if (UnifiedMOUtil.isUnifiedMoOpAllowed()) {
			UnifiedMOHandler deleteMo = new UnifiedMOHandler("delete", vmsToDelete);   
			deleteMo
				.start();
		}
	} catch (Exception e) {
		AMLog.debug("UnifiedMO :: VMMonitorDBUtil.deleteVMUnifiedMOs() | Exception occurred in deleteing VM MOs : Error: "+e.getMessage());
		e.printStackTrace();
	}

}

/**
 * Returns -1 when no count has been cached for the monitor.
 */
private static int getRunningVMCount(int monitorID) {
	return monitorVsRunningVMCount.getOrDefault(monitorID, -1);
}


/**
 * Writes only when the value changes, so the debug line marks real changes only.
 */
public static void cacheRunningVMCount (int monitorID, int value) {
	if(getRunningVMCount(monitorID) != value) {
		monitorVsRunningVMCount.put(monitorID, value);
		AMLog.debug("VMCache::VMMonitorDBUtil::Running VM count updated for monitor "+monitorID+" with value "+value);
	}
}

/**
 * Returns false when there is no event, when the SEVERITY key is missing (which falls back to -1),
 * or when parsing fails.
 */
private static boolean isDownInLastPoll(int monitorID, int availabilityID) {

	boolean toReturn = false;
	
	try {
		HashMap<String, String> event = FaultUtil.getLatestEvent(monitorID+"_"+availabilityID);
		
		// severity 1 marks the monitor as down
		if(event != null && 1 == Integer.parseInt(event.getOrDefault("SEVERITY", "-1"))) {
			toReturn = true;
		}
		
	} catch (Exception e) {
		
		AMLog.debug("VMMonitorDBUtil::isDownInLastPoll():: Exception while checking  "+monitorID+" and "+availabilityID+"::ExMsg:"+e.getMessage());
		e.printStackTrace();
	}
	
	return toReturn;
	
}

/**
 * Builds the VM count note for an availability message, wrapped in a span with id VMCountMsg. If
 * the last poll was down, the note comes from the last alert. Otherwise it comes from the cached
 * running count: 3 gives the running-VMs message with 3, 0 gives the no-running-VMs message, and
 * -1 (nothing cached) gives an empty string.
 */
public static String getAvailabilityRCAWithVMCount (int monitorId, int availabilityID) {
	
	String messageToReturn = "";
	String vmInfoInLastAlert = null;
	int runningVMCount = -1;
	String messageFormat = "<span id='VMCountMsg'>%s</span>";
	
	boolean isDownInLastPoll = isDownInLastPoll(monitorId, availabilityID);
	
	
	if(isDownInLastPoll) {
		vmInfoInLastAlert = FaultUtil.getVMCountMsgFromLastAlert(monitorId, availabilityID);
		
		if(!vmInfoInLastAlert.isEmpty()) {
			messageToReturn = String.format(messageFormat, vmInfoInLastAlert);
		}
	} else {
		runningVMCount = getRunningVMCount(monitorId);

		if(runningVMCount > 0) {
			messageToReturn = String.format(messageFormat, FormatUtil.getString("am.vir.availability.down.with.running.vms.message", new Integer[] {runningVMCount}));
		}
		
		else if (runningVMCount == 0) {
			messageToReturn = String.format(messageFormat, FormatUtil.getString("am.vir.availability.down.with.no.running.vms.message"));
		}
	}
	
	AMLog.debug("VMMonitorDBUtil::getAvailabilityRCAWithVMCount::monitorId:"+monitorId+"::isDownInLastPoll:"+isDownInLastPoll
			+ "::vmInfoInLastAlert:"+vmInfoInLastAlert+"::runningVMCount:"+runningVMCount+"::messageToReturn:"+messageToReturn);
	
	return messageToReturn;
}

public static void insertDatastoreToEsxRCAMapping(long esxID, long datastoreID) {

	try {

		// insert the ESX to datastore mapping only when it does not exist yet
		String query = "INSERT INTO AM_RCAMAPPER SELECT "+esxID+", 7501, "+datastoreID+", 7731 WHERE NOT EXISTS (SELECT 1 FROM AM_RCAMAPPER WHERE PARENTRESOURCEID = "+esxID+" AND PARENT_RESOURCEATTRIBUTEMAPPERID = 7501 AND CHILDRESOURCEID = "+datastoreID+" AND CHILD_RESOURCEATTRIBUTEMAPPERID = 7731);";
		 // rows is 1 when the link is first made and 0 on each repeat call.
		 int rows = AMConnectionPool.executeUpdateStmt(query);
		
		AMLog.debug("VMMonitorDBUtil :: insertDatastoreToEsxRCAMapping :: mapping created for "+esxID+", "+datastoreID+". RowsUpdated:"+rows);

	} catch (Exception e) {
		AMLog.debug("VMMonitorDBUtil :: insertDatastoreToEsxRCAMapping :: Exception while creating mapping for "+esxID+", "+datastoreID+". ExMsg:"+e.getMessage());
		e.printStackTrace();
	}

}

}
