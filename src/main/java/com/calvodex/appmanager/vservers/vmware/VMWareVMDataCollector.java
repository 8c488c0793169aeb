/*
 * Collects monitoring data for one VMware virtual machine and reports it as newline-separated
 * key=value lines followed by tab-and-pipe tables. callMain picks the connection: the VM's own
 * host details, or the linked vCenter's credentials when that vCenter's HOSTDCVIAVC flag is "0".
 * It then reads the VM's stored name and UUID, optionally gathers guest host process, service and
 * event-log data, and opens a vSphere session. Next it matches the VM by UUID among the retrieved
 * objects and queries five minutes of performance counters through getPerfCounters and
 * getPerfQuerySpec. Collection status is recorded as severities on attribute 7938, and discover
 * only checks that a session can be opened.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.util.MathUtil;
import com.calvodex.appmanager.vservers.util.VICounterInfo;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.me.apm.eventlog.util.EventLogUtil;
import com.vmware.vim25.ArrayOfGuestDiskInfo;
import com.vmware.vim25.ArrayOfGuestNicInfo;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.ArrayOfPerfCounterInfo;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.GuestDiskInfo;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NoPermission;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PerfCounterInfo;
import com.vmware.vim25.PerfEntityMetric;
import com.vmware.vim25.PerfEntityMetricBase;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfMetricIntSeries;
import com.vmware.vim25.PerfMetricSeries;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.PerfSampleInfo;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.PropertyCollector;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.util.MorUtil;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Serves both as the custom data collector called on each poll and as the discovery/authentication
 * check. The only state is the data-collection API handle and the shared HostResourceUtil; every
 * callMain builds its own buffers and maps, so nothing carries over between polls here.
 */
public class VMWareVMDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * Used only on the guest-host path, to fetch the HostDetails registered under a name with type
	 * "HOST" before running process, service or event-log checks.
	 */
	private ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
	/**
	 * Static singleton shared by every instance; it supplies the per-OS initial command, maximum
	 * session count and protocol class used when commands are run on the guest host.
	 */
	private static HostResourceUtil hrUtil = HostResourceUtil.getInstance();
	
	/**
	 * Returns the full poll result as one string: key=value lines in toReturn, then the NIC, NIC
	 * utilization, disk I/O and guest partition tables, in that order. The early-return paths emit
	 * only a script_availability line, sometimes with a script_message; a VM whose stored UUID is
	 * null returns an empty string.
	 */
	@Override
	public String callMain(final Properties props) {
		final StringBuffer toReturn = new StringBuffer();

		int availability = 0;
		String esx_host_address = props.getProperty("HostName");
		String userName = props.getProperty("UserName");
		String port = props.getProperty("Port");
		String password = props.getProperty("Password");
		String vmresID = props.getProperty("resourceid");
		String sslVersion = props.getProperty("version");
		String script_msg = null;
		AMThresholdApplier applyThresholdObj = new AMThresholdApplier();
		// Index 0 holds the previous severity of attribute 7938 as a string. It is compared with
		// "1" before a permission failure is recorded and with "5" before success is recorded, so
		// the same severity is not applied twice in a row.
		String[] severityAndMessage = applyThresholdObj.getPreviousSeverityAndMessage(Integer.parseInt(vmresID), 7938);
			
		// The VM's ESX resource leads to its vCenter; a vCenter id of -1 means the ESX host is not
		// under a vCenter, and the Properties values are used unchanged.
		int esxRESID = VMWareAPIUtil.getAssociatedESX(Integer.parseInt(vmresID));
		long vcenterId = VMWareAPIUtil.getAssociatedVcenter(esxRESID);
		AMLog.debug("VMWareVMDataCollector : details " + esx_host_address + " " + userName + " " + port + " esxRESID:" + esxRESID + " vcenterId:" + vcenterId);
		
		if(vcenterId != -1){
			Map<String, String> vcenterDetails = VMWareAPIUtil.getVcenterDetails(vcenterId);
			// When the vCenter row says HOSTDCVIAVC is "0", every later vSphere call goes to the
			// vCenter with its own credentials. That also changes what isESXAPI returns further
			// down, and with it how the VM is located.
			if(!vcenterDetails.isEmpty()&&"0".equals(vcenterDetails.get("HOSTDCVIAVC"))){
				AMLog.debug("VMWareVMDataCollector : HOSTDCVIAVC==>"+vcenterDetails.get("HOSTDCVIAVC"));
				esx_host_address = vcenterDetails.get("HOSTNAME");
				port = vcenterDetails.get("PORT");
				userName = vcenterDetails.get("USERNAME");
				password = vcenterDetails.get("PASSWORD");
				AMLog.debug("VMWareVMDataCollector : After getting Vcenter details : esx_host_address==>"+esx_host_address+" port:"+port+" userName:"+userName);
			}
		}
		
		
		String vmName="";
		// Either value can be null here, from the Properties or from a missing key in the vCenter
		// map; the VM is then reported unavailable with the invalid-port message and no connection
		// is tried.
		if (esx_host_address == null || port == null)
		{
			availability = 1;
			toReturn.append("script_message="+FormatUtil.getString("am.vm.discovery.errormsg.inavalidport")+"\n");
			toReturn.append("script_availability="+availability+"\n");
			AMLog.fatal("VMWareVMDataCollector : Issue in getting ESX Connection details for the Virtual Machine with RESID="+vmresID);
		    return toReturn.toString();			
		}
		// RESOURCENAME holds the VM's identity as stored by the application; it is matched against
		// the UUIDs returned by vSphere further down.
		final String moQuery = "select DISPLAYNAME,RESOURCENAME from AM_ManagedObject where TYPE='VirtualMachine' and RESOURCEID=?";
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
		String uuidInAPM = null;
		try {
			prepStmt = AMConnectionPool.getPreparedStatement(moQuery);
			prepStmt.setLong(1, AMSecurityUtil.parseLong(vmresID));
			rs = AMConnectionPool.executeQuery(prepStmt);
			if(rs.next()){
				vmName = rs.getString("DISPLAYNAME");
				uuidInAPM = rs.getString("RESOURCENAME");
			}
			AMLog.debug("VMWareVMDataCollector :  vmName ====================> " +vmName);
			// Without a stored identity the VM cannot be matched, so collection stops with an
			// empty result and no availability line at all.
			if(uuidInAPM == null) {
				AMLog.debug("VMWareVMDataCollector : UUID for the VM '"+vmName+"' stored as null, hence quitting DC");
				return "";
			}
			
			// Guest host checks run only when GuestConfig is set. They run before any vSphere
			// call, so they still happen even if the session later fails. The stored resource name
			// is passed as the host name, and any exception is printed and ignored.
			if(props.getProperty("GuestConfig") != null) {
				getHostMetrics(vmresID,uuidInAPM);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally{
			 AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
		}
		// This map supplies the traversal spec and the VirtualMachine_Child and
		// VirtualMachine_ChildPerf property lists used below.
		Map vmwareEntityProps = VMMonitorDBUtil.getVMPropsForDiscovery();
		VimPortType vimService = null;

		// Each failure type while opening the session maps to its own message and ends the poll.
		// The generic Exception branch returns before anything has been appended, so that result
		// carries no script lines.
		try{
			final VMWareSessionHandler handler = VMWareSessionHandler.getInstance();
			vimService = handler.getVimService(esx_host_address, port, userName, password, sslVersion, false);
		}
		catch(InvalidLogin ee)
		{
			ee.printStackTrace();
			availability = 1;
			toReturn.append("script_message="+FormatUtil.getString("am.vm.discovery.errormsg.inavalidusername")+"\n");
			toReturn.append("script_availability="+availability+"\n");
			return toReturn.toString();
		}
		catch(NoPermission ee)
		{
			ee.printStackTrace();
			
			// A permission failure records severity 1 on 7938 but does not by itself mark the VM
			// down. Availability becomes 1 only when the stored power state (attribute 7613) is
			// anything other than poweredOn, in which case that state is shown in the message.
			if(!severityAndMessage[0].equals("1")) {
				final String esxCustomRC = FormatUtil.getString("am.vm.discovery.errormsg.nopermissionvm");
				applyThresholdObj.applyThreshold(Integer.parseInt(vmresID), 7938, 1L,System.currentTimeMillis(),esxCustomRC);
			}

			//Below code is for Suspended and Powered OFF VM
			String vmState = DBUtil.getConfigurationDetails(vmresID, "7613");
			if(!"poweredOn".equalsIgnoreCase(vmState)){
				final String script_message = FormatUtil.getString("am.vm.availability.msg",new String[]{vmState});
				availability = 1;
				toReturn.append("script_message="+script_message+"\n");
			}
			
			toReturn.append("script_availability="+availability+"\n");
			return toReturn.toString();
		}
		catch(RemoteException ee)
		{
			ee.printStackTrace();
			availability = 1;
			toReturn.append("script_message="+FormatUtil.getString("am.vm.discovery.errormsg.hostissue")+"\n");
			toReturn.append("script_availability="+availability+"\n");
			return toReturn.toString();
		}
		catch(MalformedURLException ee)
		{
			ee.printStackTrace();
			availability = 1;
			toReturn.append("script_message="+FormatUtil.getString("am.vm.discovery.errormsg.inavalidport")+"\n");
			toReturn.append("script_availability="+availability+"\n");
			return toReturn.toString();
		}
		catch(final Exception ee)
		{
			availability = 1;
			ee.printStackTrace();
			return toReturn.toString();
		}

		// The address check decides the lookup. A direct ESX connection traverses from the root
		// folder and later resolves entities with getMORByName over the name list. A vCenter
		// connection starts from a reference found by the VM's display name and later uses that
		// single managed entity's MOR.
		final boolean isESXAPI = VMWareAPIUtil.isESXAPI(esx_host_address);
		TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(vmwareEntityProps);
		if(isESXAPI){	// MOR values would be retrieved if its from ESX.
			tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address));
		}
		else{
			tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address,vmName, "VirtualMachine"));
		}
		final PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec();
		final ManagedObjectReference propCollectorRef = VMWareAPIUtil.getPropCollectorRef(esx_host_address);

		ObjectContent oc[] = null;
		// Unlike the session step, only NoPermission returns early here. InvalidLogin,
		// RemoteException and other failures set availability to 1, leave oc null and fall
		// through, so the trailing script_availability line is still written and no success
		// severity is recorded.
		try{
			oc = vimService.retrieveProperties(propCollectorRef,new PropertyFilterSpec[] { pfSpec });
		}
		catch(InvalidLogin ee)
		{
			ee.printStackTrace();
			availability = 1;
			toReturn.append("script_message="+FormatUtil.getString("am.vm.discovery.errormsg.inavalidusername")+"\n");
		}
		catch(NoPermission ee)
		{
			ee.printStackTrace();
			if(!severityAndMessage[0].equals("1")) {
				final String esxCustomRC = FormatUtil.getString("am.vm.discovery.errormsg.nopermissionvm");
				applyThresholdObj.applyThreshold(Integer.parseInt(vmresID), 7938, 1L,System.currentTimeMillis(),esxCustomRC);
			}

			//Below code is for Suspended and Powered OFF VM
			String vmState = DBUtil.getConfigurationDetails(vmresID, "7613");
			if(!"poweredOn".equalsIgnoreCase(vmState)){
				final String script_message = FormatUtil.getString("am.vm.availability.msg",new String[]{vmState});
				availability = 1;
				toReturn.append("script_message="+script_message+"\n");
			}
			
			toReturn.append("script_availability="+availability+"\n");
			return toReturn.toString();
		}
		catch(RemoteException ee)
		{
			ee.printStackTrace();
			availability = 1;
			toReturn.append("script_message="+FormatUtil.getString("am.vm.discovery.errormsg.hostissue")+"\n");
		}
		catch(final Exception e)
		{
			availability = 1;
			e.printStackTrace();
		}
		
		final StringBuffer nics = new StringBuffer();
		final StringBuffer nicsUtilization = new StringBuffer();
		final StringBuffer diskUtilization = new StringBuffer();
		final StringBuffer guestDrives = new StringBuffer();

		// Only the matching VM is added to entityNameList and entityNameVsType. The perf loop runs
		// once per entry, and when the list is empty no performance query is made.
		final List<String> entityNameList = new ArrayList<String>();		//list of morName corresponding to the Type in below map
		final Map<String,String> entityNameVsType = new HashMap<String,String>();						//map containing morName vs Type information
		Map<String,List> entityTypeVsProp = new HashMap<String,List>();			//map containing MOR type vs nonperf prop respectively
		Map<String,List> entityTypeVsPerfProp = new HashMap<String,List>();
		// These lists are the same objects held in vmwareEntityProps. updateMORNameProp adds
		// entries to them in place.
		entityTypeVsProp.put("VirtualMachine", (List)vmwareEntityProps.get("VirtualMachine_Child"));
		entityTypeVsPerfProp.put("VirtualMachine", (List)vmwareEntityProps.get("VirtualMachine_ChildPerf"));

		if(oc != null){
			/*VM Check*/
			for(int i=0;i < oc.length;i++){
				boolean isDCVM = false;
				Object properties[]=oc[i].getPropSet();
				int len=properties.length;
				final String objectType=oc[i].getObj().getType();
				final Map objectProps=new HashMap();
				final String entityName=objectType.toLowerCase()+".";
				
				// Only VirtualMachine objects are processed here
				if(! ("VirtualMachine".equals(objectType))) {
					continue;
				}
				
				for(int j=0;j < len;j++)
				{
					String propName = oc[i].propSet[j].name;
					final Object val = oc[i].propSet[j].val;
					propName = entityName+propName;
					objectProps.put(propName,val);
				}
		
				final String vmUuid = (String) objectProps.get("virtualmachine.config.uuid");
				final String vmInstanceUuid = (String) objectProps.get("virtualmachine.config.instanceUuid");

				// A VM is taken as the monitored one only if it reports both a BIOS UUID and an
				// instance UUID. A stored name containing "__" must equal the name VMWareAPIUtil
				// builds from both UUIDs; any other stored name is checked with the old-format
				// rule against the BIOS UUID alone.
				final boolean validUUID = vmUuid != null && vmInstanceUuid != null;
				final boolean isVMUUIDMigrated = uuidInAPM.contains("__");
				
				if(validUUID){
					if(isVMUUIDMigrated){
						isDCVM = uuidInAPM.equals(VMWareAPIUtil.getVMResourceName(vmUuid,vmInstanceUuid));
					}
					else if(VMWareAPIUtil.isVMResourceNameInOldFormat(uuidInAPM, vmUuid)){
						isDCVM = true;
					}
				}
				
				if(isDCVM){
					toReturn.append("UUID="+vmUuid+"\n");		
					// InstanceUUID is reported only for VMs whose stored name already uses the
					// "__" form.
					if(isVMUUIDMigrated){
						toReturn.append("InstanceUUID="+vmInstanceUuid+"\n");
					}
									
					if(objectProps.get("virtualmachine.config.guestFullName") != null)
					{
						toReturn.append("OSName="+objectProps.get("virtualmachine.config.guestFullName").toString()+"\n");
						VMMonitorDBUtil util = new VMMonitorDBUtil();
						// The guest OS name is written to the VM-to-OS mapping on every poll where
						// vSphere reports it.
						util.addinVMGuestOSMapper(vmresID,objectProps.get("virtualmachine.config.guestFullName").toString());
					}
					if(objectProps.get("virtualmachine.summary.runtime.powerState") != null)
					{
						toReturn.append("Power="+objectProps.get("virtualmachine.summary.runtime.powerState").toString()+"\n");
					}
					
					// A VM that is not powered on is reported as down
					if( objectProps.get("virtualmachine.summary.runtime.powerState") != null && !"poweredOn".equalsIgnoreCase(objectProps.get("virtualmachine.summary.runtime.powerState").toString())){
						availability = 1;
						final String powerState = objectProps.get("virtualmachine.summary.runtime.powerState").toString();
						// The power-state message is held back and written after
						// script_availability at the end, and only while availability is still 1.
						script_msg = FormatUtil.getString("am.vm.availability.msg",new String[]{powerState});
					}					
					toReturn.append("VMPathName="+objectProps.get("virtualmachine.summary.config.vmPathName").toString()+"\n");
		
					if(objectProps.get("virtualmachine.summary.guest.ipAddress") != null)
					{
						toReturn.append("IPAddress="+objectProps.get("virtualmachine.summary.guest.ipAddress").toString()+"\n");
					}
					if(objectProps.get("virtualmachine.summary.guest.hostName") != null)
					{
						toReturn.append("HostName="+objectProps.get("virtualmachine.summary.guest.hostName").toString()+"\n");
					}
					if(objectProps.get("virtualmachine.summary.runtime.bootTime") != null)
					{
						toReturn.append("BootTime="+((GregorianCalendar)objectProps.get("virtualmachine.summary.runtime.bootTime")).getTime().toString()+"\n");
					}
					if(objectProps.get("virtualmachine.guest.toolsVersion") != null)
					{
						toReturn.append("ToolsVersion="+objectProps.get("virtualmachine.guest.toolsVersion").toString()+"\n");
					}				
					if(objectProps.get("virtualmachine.summary.config.numCpu") != null)
					{
						toReturn.append("NumofCPUs="+objectProps.get("virtualmachine.summary.config.numCpu").toString()+"\n");
					}
					if(objectProps.get("virtualmachine.summary.config.memorySizeMB") != null)
					{
						toReturn.append("ConfMem="+objectProps.get("virtualmachine.summary.config.memorySizeMB").toString()+"\n");
					}
					if(objectProps.get("virtualmachine.summary.config.numVirtualDisks") != null)
					{
						toReturn.append("NumOfVD="+objectProps.get("virtualmachine.summary.config.numVirtualDisks").toString()+"\n");
					}
					// The VM name becomes the key that links the perf query, the result map and
					// the non-perf properties fetched by getMORByName.
					entityNameList.add(objectProps.get("virtualmachine.name").toString());
					entityNameVsType.put(objectProps.get("virtualmachine.name").toString(),objectType);

					if(objectProps.get("virtualmachine.guest.disk") != null)
					{
						final ArrayOfGuestDiskInfo aoGDInfo = (ArrayOfGuestDiskInfo)objectProps.get("virtualmachine.guest.disk");
						final GuestDiskInfo[] gdInfo = aoGDInfo.getGuestDiskInfo();
						if(gdInfo != null) {
							guestDrives.append("<--table Guest Disk Partitions starts-->\n");
							guestDrives.append("Partition\t|Capacity\t|Used\t|Free\t|Utilization\t|FreePercentage\n");
							int countGDInfo = gdInfo.length;
							for(int n=0;n<countGDInfo;n++)
							{
								try{
									// Bytes are converted to GiB with two decimals. For example, a
									// capacity of 107374182400 and a free space of 32212254720
									// give 100.0 and 30.0, so usage is 70.0, utilization is
									// round(0.7*10000)/100 = 70.0 and the free percentage is 30.0.
									// When capacity and free space are both 0, the divisions give
									// NaN, which Math.round turns into 0.0.
									final float capacity = Math.round((gdInfo[n].getCapacity().doubleValue()/(1024*1024*1024))*100)/100f;
									final float free  = Math.round((gdInfo[n].getFreeSpace().doubleValue()/(1024*1024*1024))*100)/100f;
									float usage = capacity-free;
									final float utilization = Math.round((usage/capacity)*10000)/100f;
									final float freepercentage = Math.round((free/capacity)*10000)/100f;
									usage = Math.round((usage)*100)/100f;
									guestDrives.append(gdInfo[n].getDiskPath()+"\t|"+capacity+"\t|"+usage+"\t|"+free+"\t|"+utilization+"\t|"+freepercentage+"\n");
								}
								catch (Exception ee)
								{
									ee.printStackTrace();								
								}
							}
							guestDrives.append("<--table Guest Disk Partitions ends-->\n");
						}
					}
					if(objectProps.get("virtualmachine.guest.net") != null)
					{
						final ArrayOfGuestNicInfo aoNICInfo = (ArrayOfGuestNicInfo)objectProps.get("virtualmachine.guest.net");
						final GuestNicInfo[] nicInfo = aoNICInfo .getGuestNicInfo();
						if(nicInfo != null) {
							int countNicInfo = nicInfo.length;
							nics.append("<--table Network Interface starts-->\n");
							nics.append("Name\t|IP Address\t|MAC Address\t|Network\t|Status\t|custom_row_availability\t|custom_row_message\n");
							String row_msg = "";
							// Rows are written only for NICs with a device config id above 0 and a
							// non-null IP list. For example, IPs ["a","b"] become " a b" with a
							// leading space. A connected NIC gets status "5" and row availability
							// "1"; otherwise it gets "1" and "0", each with its own tooltip
							// message.
							for(int n=0;n<countNicInfo;n++)
							{		
								int deviceID =  nicInfo[n].getDeviceConfigId();
								if(deviceID > 0){
									row_msg = nicInfo[n].getDeviceConfigId()+" "+ FormatUtil.getString("am.webclient.monitor.aval.tooltip1");
									String[] ipAddressArray = nicInfo[n].getIpAddress();
									String ipAddress = "";
									String interfaceAvailability = "0";
									if(ipAddressArray!= null){
										for(int p=0; p< ipAddressArray.length; p++ ){
											ipAddress = ipAddress +" "+ipAddressArray[p];
										}
										final boolean isConnected = nicInfo[n].connected;
										String status="1";

										if(isConnected){
											interfaceAvailability = "1";
											status="5";
											row_msg = nicInfo[n].getDeviceConfigId()+" "+ FormatUtil.getString("am.webclient.ava.tooltip2");
										}
										AMLog.debug("isConnected::"+isConnected+" Status::"+status+" interfaceAvailability "+interfaceAvailability+" Interface Name::"+nicInfo[n].getDeviceConfigId());		

										nics.append(nicInfo[n].getDeviceConfigId()+"\t|"+ipAddress+"\t|"+nicInfo[n].getMacAddress()+"\t|"+nicInfo[n].getNetwork()+"\t|"+status+"\t|"+interfaceAvailability+"\t|"+row_msg+"\n");
									}
								}
							}
							nics.append("<--table Network Interface ends-->\n");
						}
					}
					
					// Each datastore of the VM is linked as a child resource, but only if a
					// monitor for it already exists. Unknown datastores are only logged and are
					// never created here.
					if(objectProps.get("virtualmachine.datastore")!= null){
						ArrayOfManagedObjectReference dsRefArray = (ArrayOfManagedObjectReference) objectProps.get("virtualmachine.datastore");
						ManagedObjectReference dsMORArray[] = dsRefArray.getManagedObjectReference();
						ServerConnection sc = VMWareSessionHandler.getInstance().getServerConnection(esx_host_address);
						ManagedEntity dsMOS[] = MorUtil.createManagedEntities(sc, dsMORArray);
						
						boolean isDatastoreAvailable = false;
						for(ManagedEntity eachDSEntity : dsMOS){
							Datastore eachDS = (Datastore)eachDSEntity;
							String dsUrl = eachDS.getInfo().getUrl();
							// The datastore key is the last URL segment plus "__" plus the managed
							// object id. On vCenter, a URL containing "uuid:" uses the text after
							// it minus the final character, so "…uuid:ABC/" gives "ABC".
							String dsUUID = dsUrl.substring(dsUrl.lastIndexOf("/")+1, dsUrl.length());
							String dsMoidString = eachDS.getSummary().getDatastore().get_value();
							if(!isESXAPI && dsUrl.contains("uuid:")){
								dsUUID = dsUrl.substring(dsUrl.lastIndexOf("uuid:")+5, dsUrl.length()-1);
							}
							// A URL ending in "/" leaves an empty segment. The key then falls back
							// to the last segment of the first host mount path, or to the
							// datastore's summary name when it has no host mounts.
							if(dsUUID.length() <=1){
								DatastoreHostMount[] dsHM = eachDS.getHost();
								if(dsHM.length > 0){
									String nasPath = dsHM[0].getMountInfo().getPath();
									dsUUID = nasPath.substring(nasPath.lastIndexOf("/")+1, nasPath.length());
								}
								else{
									dsUUID = eachDS.getSummary().getName();
								}
							}
							
							String finaldsUUID = dsUUID + "__"+dsMoidString;
							
							isDatastoreAvailable = VMMonitorDBUtil.checkPresenceofDatastore(finaldsUUID);
							
							if(!isDatastoreAvailable){
								AMLog.debug("New datastore "+dsUrl+" found for VM "+vmName+" with resourceid "+vmresID);
							}
							
							if(isDatastoreAvailable){
								String datastore_resid = DBUtil.getResourceIdForResourceName(finaldsUUID);
								// The parent-child row is inserted only if it is missing, so
								// repeated polls do not duplicate the VM-to-datastore mapping.
								if(!DBUtil.isParentChildMapped(Long.valueOf(vmresID), Long.valueOf(datastore_resid))){
									DBUtil.insertParentChildMapper(Integer.parseInt(vmresID), Integer.parseInt(datastore_resid));
								}
							}
						}
					}
				}
			}
		}
		// Whenever the VM is down or property retrieval failed, its process and Windows service
		// monitors may be marked down, subject to the global settings checked in
		// handlePerformancePollingConfig.
		if(availability == 1){
			handlePerformancePollingConfig(Integer.parseInt(vmresID), vmName);
		}
		
		int noOfEntities = 0;
		if(entityNameList != null){
			noOfEntities = entityNameList.size();
		}
		if(noOfEntities > 0){
			ManagedObjectReference propCollector = VMWareAPIUtil.getPropCollectorRef(esx_host_address);
			ManagedObjectReference perfManager = VMWareAPIUtil.getPerfMgr(esx_host_address);
			
			// The counter catalogue is fetched again on every poll. It maps counter names to ids
			// for the query and ids back to names and rollup types for the results.
			final Map counterInfoMap = getPerfCounters(vimService, propCollector, perfManager);

			// Adds "name" (and "summary.config.uuid") to the property list so that getMORByName
			// can key its result by VM name.
			updateMORNameProp(entityTypeVsProp);
			
			Map<String, Map> entityMap = null;						// map contains morName vs properties
			ManagedEntity mEntity = null;
			
			if(isESXAPI){
				entityMap = VMWareAPIUtil.getMORByName(esx_host_address, entityNameList, entityTypeVsProp);
			}
			else{
				mEntity = VMWareAPIUtil.getMORByName(esx_host_address, vmName, "VirtualMachine");
			}
			Map perfRetData = new Hashtable();
			PerfEntityMetricBase[] retVal = null;
			try{
				final Calendar serverCurrenttime = vimService.currentTime(VMWareSessionHandler.SERVICE_INSTANCE_MOR);
				List  perfQuerySpecList = new ArrayList();
				for(int k=0; k<noOfEntities; k++) {
					try{
						String entityName = entityNameList.get(k);
						String entityType = entityNameVsType.get(entityName);
						
						// 300 selects the five-minute window in getPerfQuerySpec.
						final int interval = 300;//No I18N
						
						final List perfPropList = entityTypeVsPerfProp.get(entityType);
						
						perfQuerySpecList = new ArrayList();
						
						if(perfPropList != null){
							String[] entityPropPathArr = (String[]) perfPropList.toArray(new String[perfPropList.size()]);
							ManagedObjectReference entityRef = null;
							if(isESXAPI){
								// remove takes the MOR out of the property map so that the later
								// putAll merges only plain properties into the perf data.
								entityRef = (ManagedObjectReference)entityMap.get(entityName).remove("mor");
							}
							else{
								entityRef = mEntity.getMOR();
							}
							
							perfQuerySpecList.add(getPerfQuerySpec(entityRef, entityPropPathArr, serverCurrenttime, counterInfoMap, interval));
							
						}
						
						PerfQuerySpec[] perfQuerySpecArr = (PerfQuerySpec[]) perfQuerySpecList.toArray(new PerfQuerySpec[1]);
						retVal = vimService.queryPerf(perfManager, perfQuerySpecArr);
			
						// collectiontime is the local clock after the query returns, while
						// servertime is the vSphere server clock read before the loop; both are
						// stored with the entity's data.
						long collectiontime = System.currentTimeMillis();
						int resultSize = 0;
						if(retVal != null){
							resultSize = retVal.length;
						}
						for(int i=0;i< resultSize;i++) {
							
							// Results are stored under the name from the outer loop, not a name
							// read from the returned entity; each query covers just one entity.
							final String morName = entityName;
							
							final String objectType = retVal[i].getEntity().getType();

							final String objTypeLowerCase = objectType.toLowerCase()+".";						
							final PerfEntityMetricBase perfEntity = retVal[i];
							
							final PerfMetricSeries[] vals = ((PerfEntityMetric)perfEntity).value;
							final PerfSampleInfo	[] infos = ((PerfEntityMetric)perfEntity).sampleInfo;
			
							// An entity with no samples is skipped, so no map is stored for it and
							// the VM branch further down writes the placeholder "null" lines.
							if(infos == null || infos.length == 0) {
								System.out.println("Error [vmmonitor]: no samples found. val -> " +vals );
								continue;
							}
			
							final Map entityPerfPropMap = new HashMap(19);
							
							int metricSize = vals.length;
							for(int vi=0; vi < metricSize;vi++) {
								final String counterId = ""+vals[vi].getId().getCounterId();
				
								// getPerfCounters registers each counter under its numeric key as
								// a string too, which lets the series id be turned back into its
								// dotted name and rollup type.
								final VICounterInfo cinfo = (VICounterInfo)counterInfoMap.get(counterId);
								final String   counterName = cinfo.name;
								final String instanceLabel = counterName+".instances";//No I18N
								final String instanceName = vals[vi].id.instance;
								// Each series is reduced to one long: average, sum, maximum or
								// minimum according to the counter's rollup type, or else the last
								// sample when at least one exists. Series that are not integer
								// series keep -1.
								long val = -1;
								if (vals[vi] instanceof PerfMetricIntSeries) {
				                    final PerfMetricIntSeries metricInt = (PerfMetricIntSeries)vals[vi];
				                    final long[] longs = metricInt.value;
				                    final String metricRollupType = cinfo.rollupType;
				                    int valSize = longs.length;
									long devideWith = 1;
									// The two usage percentages are divided by 100 and other mem.*
									// counters by 1024, with integer truncation. For example, 4523
									// becomes 45, and 2097152 KB becomes 2048.
									if("cpu.usage.average".equals(counterName) || "mem.usage.average".equals(counterName))
									{
										devideWith = 100; 
									}
									else if(counterName.startsWith("mem.")) //No I18N
									{
										devideWith = 1024;//Getting the memory value in kb from vc.
									}
										
									if(metricRollupType.equals("average")) {
										val = MathUtil.average(longs);
									}
									else if(metricRollupType.equals("summation")) {
										val = MathUtil.sum(longs);
									}
									else if(metricRollupType.equals("maximum")) {
										val = MathUtil.max(longs);
									}
									else if(metricRollupType.equals("minimum")) {
										val = MathUtil.min(longs);
									}
									else if(valSize > 0) {
										val = longs[valSize-1];
									}
				
									val = val/devideWith;
				                }
			
								// Instance names and values go into two parallel lists, under
								// "<counter>.instances" and "<counter>", with matching indexes.
								// getMetricWithInstanceName and getAverageOfInstances rely on this
								// pairing.
								List counterInstanceList = (List)entityPerfPropMap.get(instanceLabel);
								if(counterInstanceList == null)
								{
									counterInstanceList = new ArrayList();
									entityPerfPropMap.put(instanceLabel,counterInstanceList);
								}
								counterInstanceList.add(instanceName);
			
								List counterValList = (List)entityPerfPropMap.get(counterName);
								if(counterValList == null)
								{
									counterValList = new ArrayList();
									entityPerfPropMap.put(counterName,counterValList);
								}
								counterValList.add(new Long(val));
							}
							// On a direct ESX connection the VM's non-perf properties from
							// getMORByName are merged into the same map.
							if(isESXAPI){
								Map objectProps = entityMap.get(morName);
								if(objectProps!=null){
									entityPerfPropMap.putAll(objectProps);
								}
							}
		
							entityPerfPropMap.put(objTypeLowerCase+"collectiontime",new Timestamp(collectiontime));//No I18N
							entityPerfPropMap.put(objTypeLowerCase+"servertime",new Timestamp(serverCurrenttime.getTimeInMillis()));//No I18N
							
							perfRetData.put(morName, entityPerfPropMap);
						}
						final HashMap dataHash = (HashMap)perfRetData.get(entityName);					
						if(perfRetData.get(entityName) != null && "VirtualMachine".equals(entityType)){
							// Each of these reads the first value stored for the counter. For CPU
							// counters the list is read without a null check.
							toReturn.append("AvgCPUUtil="+((List)dataHash.get("cpu.usage.average")).get(0).toString()+"\n");
							toReturn.append("AvgCPUUtilMHz="+((List)dataHash.get("cpu.usagemhz.average")).get(0).toString()+"\n");
							toReturn.append("AvgCPUReady="+((List)dataHash.get("cpu.ready.summation")).get(0).toString()+"\n");
							toReturn.append("AvgCPUWait="+((List)dataHash.get("cpu.wait.summation")).get(0).toString()+"\n");
							if(dataHash.get("mem.usage.average")!= null) {
								toReturn.append("MemUtil="+((List)dataHash.get("mem.usage.average")).get(0).toString()+"\n");
							}
							if(dataHash.get("disk.usage.average")!= null) {
								// Disk and network usage are averaged across every stored instance
								// value of the counter, not taken from a single series.
								toReturn.append("AvgDiskUtil="+getAverageOfInstances((List)dataHash.get("disk.usage.average"))+"\n");
							}
							if(dataHash.get("net.usage.average")!= null) {
								toReturn.append("AvgNetUtil="+getAverageOfInstances((List)dataHash.get("net.usage.average"))+"\n");
							}
							toReturn.append("MemActive="+getAverageOfInstances((List)dataHash.get("mem.active.average"))+"\n");
							toReturn.append("MemOvrHead="+getAverageOfInstances((List)dataHash.get("mem.overhead.average"))+"\n");
							toReturn.append("MemSwap="+getAverageOfInstances((List)dataHash.get("mem.swapped.average"))+"\n");
							toReturn.append("MemShared="+getAverageOfInstances((List)dataHash.get("mem.shared.average"))+"\n");
							toReturn.append("MemBaloon="+getAverageOfInstances((List)dataHash.get("mem.vmmemctl.average"))+"\n");
							toReturn.append("MemGranted="+getAverageOfInstances((List)dataHash.get("mem.granted.average"))+"\n");
							// The four instance lists and four value lists must stay in the same
							// order as the header columns; entry i of each forms column i of the
							// table.
							List instanceMetricList = new ArrayList();
							List metricList = new ArrayList();
							instanceMetricList.add((List)dataHash.get("net.received.average.instances"));//No I18N
							instanceMetricList.add((List)dataHash.get("net.transmitted.average.instances"));//No I18N
							instanceMetricList.add((List)dataHash.get("net.packetsRx.summation.instances"));//No I18N
							instanceMetricList.add((List)dataHash.get("net.packetsTx.summation.instances"));//No I18N
							metricList.add((List)dataHash.get("net.received.average"));
							metricList.add((List)dataHash.get("net.transmitted.average"));
							metricList.add((List)dataHash.get("net.packetsRx.summation"));
							metricList.add((List)dataHash.get("net.packetsTx.summation"));
							nicsUtilization.append("<--table Network Interface Utilization starts-->\n");
							nicsUtilization.append("Name\t|Network Data Receive Rate\t|Network Data Transmit Rate\t|Network Packets Received\t|Network Packets Transmitted\n");
							if(instanceMetricList != null && metricList != null){
								nicsUtilization.append(getMetricWithInstanceName(instanceMetricList,metricList,null));
							}
							nicsUtilization.append("<--table Network Interface Utilization ends-->\n");

							// As with the network table, the six list pairs give the six columns
							// after LUN, in header order.
							List diskinstanceMetricList = new ArrayList();
							List diskmetricList = new ArrayList();
							diskinstanceMetricList.add((List)dataHash.get("disk.read.average.instances"));//No I18N
							diskinstanceMetricList.add((List)dataHash.get("disk.write.average.instances"));//No I18N
							diskinstanceMetricList.add((List)dataHash.get("disk.numberRead.summation.instances"));//No I18N
							diskinstanceMetricList.add((List)dataHash.get("disk.numberWrite.summation.instances"));//No I18N
							diskinstanceMetricList.add((List)dataHash.get("disk.commandsAborted.summation.instances"));//No I18N
							diskinstanceMetricList.add((List)dataHash.get("disk.busResets.summation.instances"));//No I18N
							diskmetricList.add((List)dataHash.get("disk.read.average"));
							diskmetricList.add((List)dataHash.get("disk.write.average"));
							diskmetricList.add((List)dataHash.get("disk.numberRead.summation"));
							diskmetricList.add((List)dataHash.get("disk.numberWrite.summation"));
							diskmetricList.add((List)dataHash.get("disk.commandsAborted.summation"));
							diskmetricList.add((List)dataHash.get("disk.busResets.summation"));
							
							diskUtilization.append("<--table Disk I/O Utilization starts-->\n");
							diskUtilization.append("LUN\t|Disk Read Rate\t|Disk Write Rate\t|Disk Reads\t|Disk Writes\t|Disk Commands Aborted\t|Disk Bus Resets\n");
							if(diskinstanceMetricList != null && diskmetricList != null){
								diskUtilization.append(getMetricWithInstanceName(diskinstanceMetricList,diskmetricList,null));
							}
							diskUtilization.append("<--table Disk I/O Utilization ends-->\n");
						}
						else if("VirtualMachine".equals(entityType)){
							toReturn.append("AvgCPUUtil=null\n");
							toReturn.append("AvgCPUUtilMHz=null\n");
							toReturn.append("MemUtil=null\n");
							toReturn.append("MemUtil=null\n");
							toReturn.append("AvgDiskUtil=null\n");
							toReturn.append("AvgNetUtil=null\n");
							toReturn.append("MemActive=null\n");
							toReturn.append("MemOvrHead=null\n");
							toReturn.append("MemSwap=null\n");
							toReturn.append("MemShared=null\n");
							toReturn.append("MemBaloon=null\n");
						}
					}catch(final Exception ee) {
						ee.printStackTrace();							
					}
				}
			}catch(final Exception e){
				System.out.println("Error: [vmmonitor] while collect data for ==> "+entityNameList);
				System.out.println("Error: [vmmonitor] while collect data ==> "+entityTypeVsPerfProp);
				e.printStackTrace();
			}
		}

		// script_message is added here only for the power-state case. Other failures already
		// appended their message earlier and, like a normal poll, get script_responsetime=-1.
		toReturn.append("script_availability="+availability+"\n");
		if(availability==1 && script_msg != null)
		{
			toReturn.append("script_message="+script_msg+"\n");
		}
		else{
			toReturn.append("script_responsetime=-1\n");
		}
		
		// Severity 5 is recorded for 7938 when the properties were retrieved, unless 5 is already
		// the previous value.
		if(oc != null && !severityAndMessage[0].equals("5")) {
			final String dcSuccess = FormatUtil.getString("am.virtualization.datacollection.successfulmsg");
			applyThresholdObj.applyThreshold(Integer.parseInt(vmresID), 7938, 5L,System.currentTimeMillis(),dcSuccess);
		}
		// Tables are appended after all key=value lines, in a fixed order: NICs, NIC utilization,
		// disk I/O, guest partitions.
		String stringRet = toReturn.toString()+nics.toString()+nicsUtilization.toString()+diskUtilization.toString()+guestDrives.toString();
		return stringRet;
	}

	@Override
	public  Properties discover(Properties config){
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	@Override
	public  Properties CheckAuthentication(Properties config){
			
		Properties authresult = new Properties();
		String availmess = FormatUtil.getString("am.vm.discovery.errormsg.authfail");
		String authentication = "failed";
		final String esx_host_address = config.getProperty("HostName");
		final String port = config.getProperty("Port");
		final String userName = config.getProperty("UserName");
		final String password = config.getProperty("Password");
		final String sslVersion = config.getProperty("version");
		
		try 
		{
			final VMWareSessionHandler handler = VMWareSessionHandler.getInstance();
			VimPortType vimService = handler.getVimService(esx_host_address, port, userName, password, sslVersion, false);
			
			if(vimService != null)
			{
				availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
				authentication="passed";
			}
		}
		catch(InvalidLogin ee)
		{
			availmess = FormatUtil.getString("am.vm.discovery.errormsg.inavalidusername");
			ee.printStackTrace();
		}
		catch(NoPermission ee)
		{
			availmess = FormatUtil.getString("am.vm.discovery.errormsg.nopermissionvm");
			ee.printStackTrace();
		}
		catch(RemoteException ee)
		{
			availmess = FormatUtil.getString("am.vm.discovery.errormsg.hostissue");
			ee.printStackTrace();
		}
		catch(MalformedURLException ee)
		{
			availmess = FormatUtil.getString("am.vm.discovery.errormsg.inavalidport");
			ee.printStackTrace();
		}
		catch(Exception ee)
		{
			System.out.println("Exception ==========> "+ee.toString());
			ee.printStackTrace();
		}
		authresult.setProperty("authentication",authentication);
		authresult.setProperty("error",availmess);
		return authresult;
	}
	
	/**
	 * Reads the PerformanceManager's perfCounter property and keys each counter twice: by
	 * "group.name.rollup", such as "cpu.usage.average", and by its numeric key as a string. Any
	 * failure returns null instead of a partial map.
	 */
	public static Map getPerfCounters(final VimPortType vimService, final ManagedObjectReference propCollector, final ManagedObjectReference perfManager){
		Map countersMap = null;
		
		try {
			countersMap = new HashMap();
			PropertySpec propertySpec = new PropertySpec();
			propertySpec.all = false;
			propertySpec.pathSet = new String[] {"perfCounter"};
			propertySpec.type = "PerformanceManager";

			PropertySpec[] propertySpecs = { propertySpec };

			ObjectSpec objectSpec = new ObjectSpec();
			objectSpec.obj = perfManager;

			ObjectSpec[] objectSpecs = { objectSpec };

			PropertyFilterSpec propertyFilterSpec = new PropertyFilterSpec();
			propertyFilterSpec.propSet = propertySpecs;
			propertyFilterSpec.objectSet = objectSpecs;

			PropertyFilterSpec[] propertyFilterSpecs = { propertyFilterSpec };
			
			final ObjectContent[] oCont = vimService.retrieveProperties(propCollector, propertyFilterSpecs);
			if (oCont != null) {
				for (int i = 0; i < oCont.length; i++) {
					DynamicProperty[] dps = oCont[i].propSet;
					if (dps != null) {
						for (int j = 0; j < dps.length; j++) {
							final PerfCounterInfo[] pciArr = ((ArrayOfPerfCounterInfo)dps[j].val).getPerfCounterInfo();
							for(int k=0; k<pciArr.length; k++){
								final String rollupType = pciArr[k].rollupType.toString();
								// The dotted name built here is the form used in the ChildPerf
								// property lists and in the dataHash lookups in callMain.
								final String fullCounter = pciArr[k].groupInfo.key + "." +pciArr[k].nameInfo.key + "." +rollupType;
			
								final VICounterInfo cinfo = new VICounterInfo();
			
			
								cinfo.name = fullCounter;
								cinfo.id = pciArr[k].key;			
								cinfo.rollupType = rollupType;
			
								countersMap.put(fullCounter, cinfo);
								countersMap.put(""+pciArr[k].key, cinfo);			
							}
			
						}
			
					}
				}
			}
		}
		catch(Exception e)
		{
			countersMap = null;
			e.printStackTrace();
		}
		return countersMap;
	}

	/**
	 *  Builds a performance query spec for the given entity and counters, covering the last
	 *  five minutes (one minute when the interval is not 300).
	 */
	public static PerfQuerySpec getPerfQuerySpec(final ManagedObjectReference entityMor, final String[] perfCounterArr, final Calendar serverCurrtime, final Map counterIdMap, final int interval)
	{
		PerfQuerySpec retVal = null;
		try
		{
			int counterId = -1;

			final int numOfCounters = perfCounterArr.length;

			final ArrayList perfMetricIdArrList = new ArrayList();
			for(int j=0;j<numOfCounters;j++)
			{
				final String perfCounter = perfCounterArr[j];
				// Counters missing from the catalogue are logged and left out, so the query asks
				// only for known ids; if none match, the metric id array is empty.
				if(counterIdMap.containsKey(perfCounter))
				{
					final VICounterInfo cinfo = (VICounterInfo)counterIdMap.get(perfCounter);
					counterId = cinfo.id;
					final PerfMetricId pmid = new PerfMetricId();
					// Instance "*" requests every instance of the counter, which is why results
					// can have several series per counter id.
					pmid.setInstance("*");
					pmid.setCounterId(counterId);
					perfMetricIdArrList.add(pmid);
				}
				else
				{
					AMLog.debug("\nError[vmmonitor]: counter id is not present for "+perfCounter+"\n");
				}
			}

			Calendar sTime = null;
			Calendar eTime = null;
			// The start time is a clone so that moving it back does not move serverCurrtime. That
			// same object is used as the end time and later as the stored server time. For
			// example, 10:00 gives 09:55–10:00 with interval 300, and 09:59–10:00 otherwise.
			final Calendar five_min_early = (Calendar)serverCurrtime.clone();
			if(interval == 300)
				five_min_early.add(Calendar.MINUTE, -5);
			else
				five_min_early.add(Calendar.MINUTE, -1);
			eTime = serverCurrtime;
			sTime = five_min_early;

			final PerfMetricId[] perfMetricIdArr = new PerfMetricId[perfMetricIdArrList.size()];
			for(int n=0;n<perfMetricIdArrList.size();n++)
			{
				perfMetricIdArr[n] = (PerfMetricId)perfMetricIdArrList.get(n);
			}

			final PerfQuerySpec pqSpec = new PerfQuerySpec();
			pqSpec.setEntity(entityMor);
			pqSpec.setMetricId(perfMetricIdArr);
			pqSpec.setStartTime(sTime);
			pqSpec.setEndTime(eTime);
			// The interval id is fixed at 20 whatever interval is passed; the interval argument
			// affects only the window length.
			pqSpec.setIntervalId(new Integer(20));

			retVal =  pqSpec;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Null is returned if building the spec throws.
		return retVal;
	}

	/*
	 * Adds the "name" property (and "summary.config.uuid" for virtual machines) to each
	 * entity type's non performance property list.
	 */
	private static void updateMORNameProp(final Map entityTypeVsProp){
		final Iterator typeIterator = entityTypeVsProp.keySet().iterator();
		while(typeIterator.hasNext()){
			final String entityTypeStr = (String)typeIterator.next();
			
			final List propList = (List)entityTypeVsProp.get(entityTypeStr);
			
			// The contains checks keep repeated calls from adding duplicate entries to the same
			// list.
			if(!propList.contains("name")){
				propList.add("name");
			}
			if (entityTypeStr.equals("VirtualMachine")){
				if(!propList.contains("summary.config.uuid")){
					propList.add("summary.config.uuid");
				}
			}
		}
	}
	
	/**
	 * Builds one table row per non-empty instance name. Each index i of the two lists adds one
	 * column, from the values list paired with that index's instance list. For example, instances
	 * ["", "n0"] with values [100, 40] in the first list give a row starting "n0\t|40"; the empty
	 * aggregate name is skipped. Rows come out in Hashtable order, not sorted.
	 */
	private static StringBuffer getMetricWithInstanceName(List instanceMetricList, List metricList,String instanceNameAppend){
		final StringBuffer retBuffer = new StringBuffer();
		final Hashtable instancesValueMap = new Hashtable();
		
		try{
			for(int i=0;i<instanceMetricList.size();i++){
				List instanceNameList = (ArrayList)instanceMetricList.get(i);
				List metricValueList = (ArrayList)metricList.get(i);
				if(instanceNameList != null && metricValueList != null){
					for(int k=0;k<instanceNameList.size();k++){
						// Columns line up with the header only when an instance appears in every
						// list. Callers here pass a null prefix, so lookups and stored keys use
						// the same raw name.
						if(instanceNameList.get(k)!=null && ((String)instanceNameList.get(k)).length() > 0) {
							String instanceName = (String)instanceNameList.get(k);
							final long metricValue = ((Long)metricValueList.get(k));
							StringBuffer singleInstanceData = (StringBuffer)instancesValueMap.get(instanceName);
							if(instanceNameAppend != null){
								instanceName = instanceNameAppend+instanceName;
							}
							if(singleInstanceData == null){
								singleInstanceData = new StringBuffer();
								instancesValueMap.put(instanceName, singleInstanceData);
								singleInstanceData.append(instanceName+"\t|"+metricValue);
							}
							else{
								singleInstanceData.append("\t|"+metricValue);
							}
						}
					}
				}
			}
			final Iterator entityNameIterator = instancesValueMap.keySet().iterator();			
			while(entityNameIterator.hasNext()){
				final String entityName = (String)entityNameIterator.next();
				retBuffer.append((StringBuffer)instancesValueMap.get(entityName)+"\n");
			}
	
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		return retBuffer;
	}
	
	/**
	 * Returns the integer mean of the values, truncated. A null list gives 0, an empty list gives
	 * -1 and [3, 4] gives 3; an element that is not a Long ends in the catch and returns 0.
	 */
	private static long getAverageOfInstances(List instanceValueList){
		long retVal = 0;
		try{
			if(instanceValueList == null){
				return retVal;
			}
			final Long[] instanceValues = (Long[])instanceValueList.toArray(new Long[instanceValueList.size()]);
			long sum = 0, len;
			len = instanceValues.length;
			
			for(int i=0;i<len;i++){
				sum += instanceValues[i];
			}
			if(len != 0){
				retVal =  sum/len;
			}else{	
				retVal= -1;
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Fetches the given property paths for a batch of entities in one call, with one ObjectSpec
	 * and PropertySpec per entity. It returns one Hashtable per returned object, keyed
	 * "type."+path. A null array throws, an empty array or null first entry returns an empty list,
	 * and a failed retrieval gives an empty list.
	 */
	private List getPropertyForMORArray(final ManagedEntity[] mos, String morType, final String[] morPropPaths){
		final List retList = new ArrayList(30);
		final HashMap mhash = new HashMap(39);
	
		if(mos == null) {
			throw new IllegalArgumentException("Managed object array cannot be null.");
		}
	
		if(mos.length == 0 || mos[0] == null) {
			return new ArrayList(2);
		}
		
		final int numMOS = mos.length;
		// The property collector comes from the first entity's connection, so all entities must
		// share that connection.
		final PropertyCollector pc = mos[0].getServerConnection().getServiceInstance().getPropertyCollector();
		final ObjectSpec[] oss = new ObjectSpec[numMOS];
		final PropertySpec[] pSpec = new PropertySpec[numMOS];
	
		for (int i = 0; i < numMOS; i++) {
			oss[i] = new ObjectSpec();
			oss[i].setObj(mos[i].getMOR());
			pSpec[i] = new PropertySpec();
			pSpec[i].setType(morType);
			pSpec[i].setAll(false);
			pSpec[i].setPathSet(morPropPaths);
		}
	
		final PropertyFilterSpec pfs = new PropertyFilterSpec();
		pfs.setObjectSet(oss);
		pfs.setPropSet(pSpec);
	
		final Hashtable[] pTables;
		ObjectContent[] oc = null;
		try{
			oc = pc.retrieveProperties(new PropertyFilterSpec[] { pfs });
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		pTables = new Hashtable[mos.length];
		
		// The loop stops at the first null entry in the returned array.
		for(int i=0;oc != null && i< oc.length && oc[i] != null; i++)
		{
			Object properties[]=oc[i].getPropSet();
			final int len=properties.length;
			final String objectType=oc[i].getObj().getType();
			final Map objectProps=new HashMap(30);
			final String entityName=objectType.toLowerCase()+".";
			final Hashtable dataHash=new Hashtable();
			for(int j=0;j < len;j++)
			{
				String propName = oc[i].propSet[j].name;
				final Object val = oc[i].propSet[j].val;
				propName = entityName+propName;
				objectProps.put(propName,val);
				dataHash.put(propName,val);
			}
			retList.add(dataHash);
		}
		return retList;
	}
	
	/**
	* Collects process, Windows service and event log data for the VM's guest host.
	* @param vmResid
	* @param hostname
	*/
	private void getHostMetrics(final String vmResid, final String hostname) {		
		Vector processVector=new Vector();
		Vector listofservicesrunning=new Vector();
		final HostDetails host;
		ResultSet rs =null;
		PreparedStatement prepStmt =null;
		final long dcStartTime = System.currentTimeMillis();
		final Long longVmResid= AMSecurityUtil.parseLong(vmResid);
		try{
			try {
				// Host details are looked up under the name callMain passes, with type "HOST"; any
				// failure in this first step ends the method silently.
				host = (HostDetails)api.getCollectData(hostname, "HOST");
				if(host != null){	
					HostResourceMonitor hostresource = new HostResourceMonitor();
					processVector = hostresource.getRunningProcessInHost(host);
					Vector configuredprocesses = hostresource.getConfiguredProcessForHost(Integer.parseInt(vmResid));
					
					// The process check runs only when process monitors are configured for this VM
					// resource.
					if(configuredprocesses.size()>0){
						fetchProcessData(configuredprocesses,vmResid,hostname,host);
					}
				}
			}
			catch(final Exception ee) {
				return;
			}	
			String mode=null;
			try
			{
				final String modeQuery = "select MODE  from AM_HOSTINFO where RESOURCEID=?";
				// prepStmt and rs are reused for the event-log query; each finally closes them
				// before they are used again.
				prepStmt = AMConnectionPool.getPreparedStatement(modeQuery);
				prepStmt.setLong(1, longVmResid);
				rs = AMConnectionPool.executeQuery(prepStmt);
				if (rs.next()){
					mode = rs.getString("MODE");
				}
				// Service checks and event-log checks both need the host to be in WMI mode.
				if(mode !=null && "WMI".equalsIgnoreCase(mode)){
					fetchServiceRunningData(vmResid,hostname,host,dcStartTime);
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}finally
			{
				AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
			}

			if(mode !=null && "WMI".equalsIgnoreCase(mode)){
				try
				{
					final String eventsStatusQuery = "select STATUS  from AM_HOSTEVENTLOGSTATUS where RESOURCEID=?";
					prepStmt = AMConnectionPool.getPreparedStatement(eventsStatusQuery);
					prepStmt.setLong(1, longVmResid);
					rs = AMConnectionPool.executeQuery(prepStmt);
					// Event logs are fetched only when the status row exists and its STATUS is 1.
					if (rs.next() && rs.getInt(1)==1){
						fetchEventLogData(vmResid, hostname, host,dcStartTime);
					}
				}catch(Exception ee){
					ee.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	/**
	 * Builds the host's connection properties, runs only the "Process" category command through
	 * the OS protocol class, and passes a clone of its output to checkProcessIsRunning. The OS
	 * type comes from resourceType in the host's properties.
	 */
	private void fetchProcessData(final Vector configuredprocesses,final String vmResid,final String hostname,HostDetails host) {
		
		Properties hostProps = new Properties();
		final HostResourceMonitor hostresource = new HostResourceMonitor();
		try{
			if(host==null){
				host = (HostDetails)api.getCollectData(hostname, "HOST");
			}
			hostProps = host.getProperties();
			String osType=hostProps.getProperty("resourceType");
			// targetAddress is overwritten with resourceName before any command runs.
			hostProps.setProperty("targetAddress",hostProps.getProperty("resourceName"));//Always use resource name as target address
			String initCmd=hrUtil.getInitialCommand(osType);
			if(initCmd!=null){
				hostProps.setProperty("initialCommand", initCmd);
			}
			String maxSessions=hrUtil.getMaxSessions(osType);
			if(maxSessions!=null){
				hostProps.setProperty("maxSessions", maxSessions);
			}
			hostProps.setProperty("HOST", host.getResourceName());
			// AM_HOSTINFO values such as MODE, ports, SNMP settings and an SSH key are merged over
			// the host properties, replacing keys with the same name.
			final Properties amHostProps=getAMHostInfo(vmResid);
			if(amHostProps != null){
				hostProps.putAll(amHostProps);
			}
			final Vector categoryVector = new Vector();
			categoryVector.add("Process");
			final Map catIdVsCmd = hostresource.getCatIdVsCmdForThisHost(osType,categoryVector);
			final Properties cmdVsCatId = new Properties();
			if(catIdVsCmd!=null){
				for (Object en:catIdVsCmd.keySet()){
					final String catId = (String)en;
					cmdVsCatId.setProperty((String)catIdVsCmd.get(catId),catId);
				}
			}
			final Hashtable cmdVsOutputVec= new Hashtable();
			String processcmd="";
			if(catIdVsCmd!=null){
				for (Object en:catIdVsCmd.keySet()) {
					cmdVsOutputVec.put((String)catIdVsCmd.get((String)en),new Vector());
				}
				processcmd = (String)catIdVsCmd.get("Process");
			}
			AMLog.info("VMWareVMDataCollector : getHostMetrics : fetchProcessData() : cmdVsOutputVec ====>"+cmdVsOutputVec);
			final PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
			// Without a protocol class for the OS type nothing is run, and the configured
			// processes are not checked this poll.
			if(pdcifc == null){
				final String dcErrors = "Protocol Class For this Object "+osType+" is null. Cannot proceed datacollection.";
				AMLog.debug("VMWareVMDataCollector : getHostMetrics : fetchProcessData() =====>"+dcErrors);
			}
			else{
				hostProps.put("MONITORTYPE", PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
	            final Hashtable outputs = pdcifc.doAndGetResult(hostProps,cmdVsOutputVec);
	            AMLog.info("VMWareVMDataCollector : getHostMetrics : fetchProcessData() : The outout hastable is ===========for " +hostname+" is =====>"+outputs);
	            Vector processVector=new Vector();
	            Vector processVectorClone=null;
	            AMLog.info("VMWareVMDataCollector : getHostMetrics : fetchProcessData() : processcmd ====>"+processcmd);
	            if(processcmd!=null){
	                processVector = (Vector)outputs.get(processcmd);
	                processVectorClone = (Vector)processVector.clone();
	            }
				// The MODE passed here comes from the merged AM_HOSTINFO values.
				hostresource.checkProcessIsRunning(configuredprocesses,processVectorClone,System.currentTimeMillis(),Integer.parseInt(vmResid),host.getPollInterval(),-1,hostProps.getProperty("MODE"));
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	
	/**
	 * Event logs are read over a 300-second window, and only when rules match this resource.
	 * Matching events are checked against those rules together with the collection start time.
	 */
	private void fetchEventLogData(final String vmResid,final String hostname,HostDetails host,long dcStartTime) {
		
		Properties hostProps=new Properties();
		List eventlist = null;
		final long intervalinsec=300;
		try{
			if(host==null){
				host =(HostDetails) api.getCollectData(hostname,"HOST");
			}
			hostProps=host.getProperties();
			String osType=hostProps.getProperty("resourceType");
			hostProps.setProperty("targetAddress",hostProps.getProperty("resourceName"));
			String initCmd=hrUtil.getInitialCommand(osType);
			if(initCmd!=null){
				hostProps.setProperty("initialCommand", initCmd);
			}
			String maxSessions=hrUtil.getMaxSessions(osType);
			if(maxSessions!=null){
				hostProps.setProperty("maxSessions", maxSessions);
			}

			hostProps.setProperty("HOST", host.getResourceName());
			EventLogUtil eventLogUtil= new EventLogUtil();
			try{
				ArrayList matchedruleprops = AMAttributesCache.getMatchedRulesNew(Integer.parseInt(vmResid), osType);
				// Index 0 is the rule mapping passed to getEventsAsList and index 1 holds per-rule
				// counts; an empty count map skips the fetch entirely.
				HashMap<String,Integer> matchrulecounts =(HashMap) matchedruleprops.get(1);
				HashMap<String,ArrayList> mappedRules= (HashMap)matchedruleprops.get(0);
				// The host's last collection time and the current time are appended to the end of
				// the same list, which then goes to matchEventLogs.
				matchedruleprops.add(Long.valueOf(AMUptimeCorrectionUtil.getLastDCTimeForHost(Integer.parseInt(vmResid))));
				matchedruleprops.add(Long.valueOf(System.currentTimeMillis()));
				if(matchrulecounts.size()> 0){
					eventlist = eventLogUtil.getEventsAsList(hostProps, intervalinsec, mappedRules);
					if(eventlist != null && eventlist.size() > 0){
						eventLogUtil.matchEventLogs(eventlist, matchedruleprops, Integer.parseInt(vmResid), dcStartTime, osType);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
	            // A null list means the fetch was skipped or failed, and the timing log says so.
	            if(eventlist!=null){
	            	AMLog.debug("VMWareVMDataCollector : Events from Eventlog for the Host "+hostname+" took "+(System.currentTimeMillis()-dcStartTime) +" Milli Seconds and no. of events are "+eventlist.size());
	            }else{
					AMLog.debug("VMWareVMDataCollector : Events from Eventlog for the Host "+hostname+" took "+(System.currentTimeMillis()-dcStartTime) +" Milli Seconds and some problem in getting Events");	
	            }   					
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}	
	
	/**
	 * Checks configured Windows services against those running on the guest. The next poll time is
	 * the start time plus the poll interval in seconds times 1000; for example, 300 gives start +
	 * 300000 ms.
	 */
	private void fetchServiceRunningData(final String vmResid,final String hostname, HostDetails hostDls,final long dcStartTime) {
		
		HostResourceMonitor hostresource=new HostResourceMonitor();
		try{
			if(hostDls==null){
				hostDls = (HostDetails)api.getCollectData(hostname, "HOST");
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		Properties hostProps = new Properties();
		// If the lookup above failed, hostDls is still null here and the exception leaves the
		// method.
		hostProps = hostDls.getProperties();
		String osType=hostProps.getProperty("resourceType");
		long nextpoll=dcStartTime+(hostDls.getPollInterval()*1000);
		Vector configuredservices=hostresource.getConfiguredServicesForHost(vmResid,"WMI",hostProps);
		if(configuredservices.size()>0){
			// if no services are configured, skip fetching the running services
			AMLog.debug("VMWareVMDataCollector : fetchServiceRunningData : configuredservices="+configuredservices+", size === "+configuredservices.size());
			boolean isServicesRunning=true;
			Vector<Vector<String>> serviesrunning=hostresource.getAllServicesInHost(hostDls,Long.parseLong(vmResid),false);
			AMLog.info("VMWareVMDataCollector : fetchServiceRunningData : listofservicesrunning vector ====>for the resource id ====>"+vmResid+" ====>"+serviesrunning);					
			try{
				// A single-row result is a status row. A row starting "Error #" records severity 1
				// on attribute 721, runs RCA on the Health attribute and stores the error. Any
				// other single row that is not "Data Collection Successful" and whose size is not
				// 3 only stores the error. In both cases the service check is skipped.
				if(serviesrunning.size()==1){
					Vector<String> v=serviesrunning.get(0);
					String err=v.get(0);
					if(err.startsWith("Error #")){
						isServicesRunning=false;
						final AMThresholdApplier apply= new AMThresholdApplier();
						apply.applyThreshold(Integer.parseInt(vmResid), 721, 1, dcStartTime, err+"<br>");
						new AMRCAnalyser().applyRCA(Integer.parseInt(vmResid) , hostresource.getAttributeId("Health", osType), dcStartTime);
						Constants.updateErrors(Integer.parseInt(vmResid),"error", err,dcStartTime, nextpoll, -1,dcStartTime);
						
					}
					else if(!err.equalsIgnoreCase("Data Collection Successful") && v.size() != 3){
						Constants.updateErrors(Integer.parseInt(vmResid),"error",err,dcStartTime, nextpoll, -1,dcStartTime);
						isServicesRunning=false;
					}
				}
			}catch(final Exception ex){
				ex.printStackTrace();
			}
			if(isServicesRunning){
				final Vector<String> firstService= serviesrunning.firstElement();
				// A leading success row is removed so that only service rows reach
				// checkServicesIsRunning.
				if (firstService.firstElement().equals("Data Collection Successful")){
					serviesrunning.remove(0);
				}
				hostresource.checkServicesIsRunning(Integer.parseInt(vmResid),configuredservices, serviesrunning, dcStartTime);
			}
		}
	}
	
	/**
	 * Each global setting is checked separately. When its value is "true", case-insensitively, all
	 * process or all Windows service monitors of the resource are marked down at the current time.
	 */
	private void handlePerformancePollingConfig(final int resourceid, final String resourceName)
	{
		
		final long dcStartTime=System.currentTimeMillis();
		try
		{
			String s1 = DBUtil.getGlobalConfigValue("am.show.process.down.if.server.down");
			if(s1 != null && s1.equalsIgnoreCase("true")) {
				HostUtil.markAllProcessMonitorsAsDown(resourceid, resourceName, dcStartTime);
			}
			s1 = DBUtil.getGlobalConfigValue("am.show.windows.service.down.if.server.down");
			if(s1 != null && s1.equalsIgnoreCase("true")) {
				HostUtil.markAllWinServiceMonitorsAsDown(resourceid, resourceName, dcStartTime);
			}
		}
		catch (final Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	/**
	 * Reads the resource's AM_HOSTINFO row into Properties. SNMPv3 rows carry the user, context,
	 * security level, protocols and decoded passwords; any other row is labelled "v2" with the
	 * decoded community. No row or an error gives an empty or partly filled Properties, never
	 * null.
	 */
	private Properties getAMHostInfo(final String resourceid) {
		final Properties hostProps=new Properties();
		String mode=null;
		ResultSet rs =null;
		PreparedStatement prepStmt =null;
					
		int telnetSshPort = 23;
		String community="public";
		try
		{
			final String detailsquery = "select *,"+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+" AS SNMPCOMMUNITYSTRING,"+DBQueryUtil.decodeBytes("AUTHPASSWORD")+" AS AUTHPASSWORDSTRING,"+DBQueryUtil.decodeBytes("PRIVPASSWORD")+" AS PRIVPASSWORDSTRING from AM_HOSTINFO where RESOURCEID=?";
			prepStmt = AMConnectionPool.getPreparedStatement(detailsquery);
			prepStmt.setLong(1, AMSecurityUtil.parseLong(resourceid));
			rs = AMConnectionPool.executeQuery(prepStmt);
			if (rs.next())
			{
				mode = rs.getString("MODE");
				hostProps.setProperty("MODE", mode);
				hostProps.setProperty("SNMPPORT", String.valueOf(rs.getInt("SNMPPORT")));
				String snmpVersion=rs.getString("SNMPVERSION");
				if(snmpVersion!=null && snmpVersion.equalsIgnoreCase("v3")){
					hostProps.setProperty("SNMPVERSION", snmpVersion);
					hostProps.setProperty("SNMPUserName",rs.getString("USERNAME"));
					hostProps.setProperty("contextName",rs.getString("CONTEXTNAME"));
					hostProps.setProperty("securityLevel",rs.getString("SECURITYLEVEL"));
					hostProps.setProperty("authProtocol",rs.getString("AUTHPROTOCOL"));
					hostProps.setProperty("privProtocol",rs.getString("PRIVPROTOCOL"));
					// On PostgreSQL the decoded passwords come back as bytes and are turned into
					// Strings; on other databases they are read as strings directly.
					if(DBQueryUtil.isPgsql())
					{
						if(rs.getBytes("AUTHPASSWORDSTRING")!= null) 
						{
							hostProps.setProperty("authPassword",new String(rs.getBytes("AUTHPASSWORDSTRING")));
						}
						if(rs.getBytes("PRIVPASSWORDSTRING")!= null)
						{
							hostProps.setProperty("privPassword",new String(rs.getBytes("PRIVPASSWORDSTRING")));
						}	
					}
					else
					{
						hostProps.setProperty("authPassword",rs.getString("AUTHPASSWORDSTRING"));
						hostProps.setProperty("privPassword",rs.getString("PRIVPASSWORDSTRING"));
					}
				}
				else{
					hostProps.setProperty("SNMPVERSION", "v2");					
					community =  rs.getString("SNMPCOMMUNITY");
					hostProps.setProperty("SNMPCOMMUNITY", rs.getString("SNMPCOMMUNITYSTRING"));
				}
				// The TELNETPORT value is stored under both "TELNETPORT" and "port".
				hostProps.setProperty("TELNETPORT",String.valueOf(rs.getInt("TELNETPORT")));
				telnetSshPort = rs.getInt("TELNETPORT");
				hostProps.setProperty("port",String.valueOf(rs.getInt("TELNETPORT")));
				String timeout=rs.getString("TIMEOUT");
				// Properties rejects null values, so a null TIMEOUT throws. The exception is
				// printed and the properties set so far are returned.
				hostProps.setProperty("TIMEOUT",timeout);
				// The community column value "keyBasedAuth" means SSH key login, so the resource's
				// private key is loaded into "privateKey".
				if("keyBasedAuth".equals(hostProps.getProperty("SNMPCOMMUNITY")))
				{
					hostProps.setProperty("privateKey",SSHKeyHandlerUtil.getSSHkeyForResourceID(Long.parseLong(resourceid)));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
			}
			catch (Exception rsexc)
			{
				rsexc.printStackTrace();
			}
		}
		return hostProps;
	}
		

}
