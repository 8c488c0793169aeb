/*
 * Maps each VMware ESX/ESXi host through its virtual machines, their datastores and the host disks
 * behind those datastores to external LUN and RAID records, then returns the result as either a
 * flat list of Properties rows or a JSON tree with a status type on every node. call() loads the
 * hosts, and getVMDetails, getDataStores and getDiskInfo each query one deeper level and return a
 * Hashtable keyed by parent so the level above can attach children to objects it already built.
 * Resource IDs from every level gather in resIDs for one status lookup at the end. getDiskInfo
 * also fills the lunraid fields that call() and the JSON builder read later. Nothing clears these
 * collections, so a second call() on the same instance adds to what the first left behind.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Callable is raw, so call() returns Object: a List of Properties, a JSONObject, or null when
 * the work fails.
 */
public class VMStorageMappingFinder implements Callable{

	/**
	 * When set, the host query is limited to this one host, and the operator filter is not
	 * applied.
	 */
	private Integer resourceId = null;
	private boolean json = false;
	private boolean isOperator = false;
	/**
	 * Appended verbatim after "in", so it must already be a parenthesised list of IDs; it is used
	 * only when isOperator is true and resourceId is null.
	 */
	private String residsForOwner = "-1";
	private static int psAllHost = 0;
	private static int psHost = 0;
	/**
	 * Host, VM and datastore status values from FaultUtil, looked up by keys of the form
	 * resourceId#attributeId.
	 */
	private Properties alert = new Properties();
	/**
	 * Status values for LUN and RAID objects, read with the keys stored in lunraidENTITY; it stays
	 * empty unless getDiskInfo found such objects.
	 */
	private Properties extDeviceAlert = new Properties();
	/**
	 * Gathers host, VM and datastore IDs from every query level, so the single status lookup in
	 * call() covers all of them.
	 */
	private ArrayList<String> resIDs = new ArrayList<String>();
	private static ArrayList<String> attribIDs = new ArrayList<String>();
	/**
	 * Filled in parallel with lunraidATTRIBIDs, where entry i of one pairs with entry i of the
	 * other, one pair per LUN or RAID attribute row.
	 */
	private ArrayList<String> lunraidRESIDs = new ArrayList<String>();
	private ArrayList<String> lunraidATTRIBIDs = new ArrayList<String>();
	/**
	 * Maps a LUN UID or RAID name to its "resourceId#attributeId" status key; when a name has
	 * several attribute rows, the last row's key is kept.
	 */
	private Hashtable<String, String> lunraidENTITY = new Hashtable<String, String>(); 
	
	/**
	 * attribIDs is static, so every instance asks FaultUtil for these same three attributes.
	 */
	static 
	{
		attribIDs.add("7501");  //hosts
		attribIDs.add("7601");  //Virtual Machines
		attribIDs.add("7831");  //Datastores
	}

	/**
	 * Joins a resource ID and an attribute ID in every status key, for example "10001#7501".
	 */
	public static final String STATUS_SEPARATOR = "#";
	public static final String MESSAGE_SEPARATOR = "MESSAGE";

	public VMStorageMappingFinder()
	{
	}
	
	public VMStorageMappingFinder(boolean json)
	{
		this.json = json;
	}
	
	/**
	 * The operator filter set here is used because this constructor leaves resourceId null.
	 */
	public VMStorageMappingFinder(boolean json, boolean isOperator, String residsForOwner)
	{
		this.json = json;
		this.isOperator = isOperator;
		this.residsForOwner = residsForOwner;
	}

	public VMStorageMappingFinder(Integer resourceId)
	{
		this.resourceId = resourceId;
	}
	
	public VMStorageMappingFinder(Integer resourceId,boolean json)
	{
		this.resourceId = resourceId;
		this.json = json;
	}
	
        /**
         * HOST ID MAPPING return {VM:Datastore:RAID:LUN}.
         */
	public Object call() throws Exception
	{
		AMConnectionPool.getInstance();
		// resourceId is an Integer and is appended without quotes; with neither filter the query
		// returns every ESX/ESXi host.
		StringBuffer hostQuery = new StringBuffer("select RESOURCEID,DISPLAYNAME from AM_ManagedObject where TYPE='VMWare ESX/ESXi'");
		if(resourceId != null)
		{
			hostQuery.append(" and RESOURCEID =");
			hostQuery.append(resourceId);
		}
		else if(isOperator && residsForOwner != null)
		{
			hostQuery.append(" and RESOURCEID in ");
			hostQuery.append(residsForOwner);
		}
		
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(hostQuery.toString());
			ArrayList<ESXHost> hostList = new ArrayList<ESXHost>();
			Vector<Long> esxIDs = new Vector<Long>();
			// Each host row feeds three places: hostList for output, esxIDs for the VM query, and
			// resIDs for the status lookup.
			while(rs.next())
			{
				Long hostId = rs.getLong("RESOURCEID");
				String host = rs.getString("DISPLAYNAME");
				ESXHost esxHost = new ESXHost(hostId.intValue(),host);
				hostList.add(esxHost);
				esxIDs.add(hostId);
				resIDs.add(hostId.toString());
			}

			// vmHash is keyed by the host ID as text, for example "10001", and matches PARENTID
			// strings from the VM query. A host with no VMs keeps its empty list.
			Hashtable<String, ArrayList> vmHash = getVMDetails(esxIDs);
			for(ESXHost esxHost:hostList)
			{
				ArrayList<VirtualMachine> vmList = esxHost.getVMList();
				if(vmHash.get(esxHost.getId().toString()) != null)
					vmList.addAll(vmHash.get(esxHost.getId().toString()));
			}

			// The lookup must come after getVMDetails, because the VM and datastore IDs are added
			// to resIDs during that call.
			alert = FaultUtil.getStatus(resIDs,attribIDs);
			
			// FaultUtil is asked about LUN and RAID objects only when getDiskInfo found at least
			// one resource/attribute pair.
			if(lunraidRESIDs.size()>0 && lunraidATTRIBIDs.size()>0)
			extDeviceAlert = FaultUtil.getStatus(lunraidRESIDs,lunraidATTRIBIDs);
			
			return json ? getStorageMappingJSON(hostList) : getStorageMapping(hostList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Returns a map from host ID text to that host's VirtualMachine list, with datastores already
	 * attached. An exception is only printed, so the map may be partly filled.
	 */
	private Hashtable getVMDetails(Vector<Long> esxIDs)
	{
		AMConnectionPool.getInstance();
		ResultSet rsVM = null;
		String vmQuery = "select RESOURCEID,DISPLAYNAME,apc.PARENTID as PARENTID from AM_ManagedObject amo inner join AM_PARENTCHILDMAPPER apc on amo.RESOURCEID=apc.CHILDID where amo.TYPE='VirtualMachine' and "+DBUtil.getCondition("apc.PARENTID",esxIDs);
		Hashtable<String, ArrayList> esxvmHash = new Hashtable<String, ArrayList>();
		// Maps VM ID text to host ID text; it is passed down so each VM datastore can be matched
		// to the disks of its own host.
		Hashtable<String, String> vmESXHash = new Hashtable<String, String>();
		Vector<Integer> vmIDs = new Vector<Integer>();
		try
		{
			rsVM = AMConnectionPool.executeQueryStmt(vmQuery);
			while(rsVM.next())
			{
				Integer vmId = rsVM.getInt("RESOURCEID");
				String vmName = rsVM.getString("DISPLAYNAME");
				VirtualMachine vm = new VirtualMachine(vmId,vmName);
				vmIDs.add(vmId);
				// A new list is stored only for the first VM of a parent; later rows for that
				// parent drop it and append to the stored list instead.
				ArrayList<VirtualMachine> vmList = new ArrayList<VirtualMachine>();
				if(esxvmHash.get(rsVM.getString("PARENTID")) == null)
					esxvmHash.put(rsVM.getString("PARENTID"), vmList);
				else
				vmList = esxvmHash.get(rsVM.getString("PARENTID"));
				vmESXHash.put(rsVM.getString("RESOURCEID"), rsVM.getString("PARENTID"));
				vmList.add(vm);
				resIDs.add(vmId.toString());
			}

			// Datastores are fetched for all VMs in one query, then attached by VM ID.
			Hashtable<String,ArrayList>dsHash = getDataStores(vmIDs,esxIDs,vmESXHash);
			Collection c = esxvmHash.keySet();
			Iterator itr = c.iterator();
			while(itr.hasNext())
			{
				String key = itr.next().toString();
				ArrayList<VirtualMachine> tempvmList = esxvmHash.get(key);
				for(VirtualMachine vm:tempvmList)
				{
					ArrayList<DataStore> dsList = vm.getDataStoreList();
					if(dsHash.get(vm.getId().toString()) != null)
						dsList.addAll(dsHash.get(vm.getId().toString()));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rsVM);
		}
		return esxvmHash;
	}

	/**
	 * Returns a map from VM ID text to that VM's DataStore list, with disks attached. Datastore
	 * names are gathered so getDiskInfo can find the host-level datastore rows that have the same
	 * names.
	 */
	private Hashtable getDataStores(Vector vmIDs,Vector<Long> esxIDs,Hashtable<String,String> vmESXHash)
	{
		ResultSet rsDS = null;
		AMConnectionPool.getInstance();
		String dataStoreQuery = "select RESOURCEID,DISPLAYNAME,apc.PARENTID as PARENTID  from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where "+DBUtil.getCondition("apc.PARENTID",vmIDs)+"and TYPE='VirtualMachine_DataStore Details_ROW'";
		Hashtable<String,ArrayList> vmdataStoreHash = new Hashtable<String,ArrayList>();
		Vector<String> dataStoreNames = new Vector<String>();
		try
		{
			rsDS = AMConnectionPool.executeQueryStmt(dataStoreQuery);
			while(rsDS.next())
			{
				Integer dataStoreId = rsDS.getInt("RESOURCEID");
				String dataStoreName = rsDS.getString("DISPLAYNAME");
				DataStore dataStore = new DataStore(dataStoreId,dataStoreName);
				dataStoreNames.add(dataStoreName);
				ArrayList<DataStore> dataStoreList = new ArrayList<DataStore>();
				if(vmdataStoreHash.get(rsDS.getString("PARENTID")) == null)
					vmdataStoreHash.put(rsDS.getString("PARENTID"), dataStoreList);
				else
					dataStoreList = vmdataStoreHash.get(rsDS.getString("PARENTID"));
					// Despite the indentation, both statements run for every row, whichever branch
					// ran above.
					dataStoreList.add(dataStore);
					resIDs.add(dataStoreId.toString());
			}
			Hashtable<String,ArrayList>diskHash = getDiskInfo(esxIDs,vmIDs,dataStoreNames);
			Collection c = vmdataStoreHash.keySet();
			Iterator itr = c.iterator();
			while(itr.hasNext())
			{
				String key = itr.next().toString();
				ArrayList<DataStore> tempDataStoreList = vmdataStoreHash.get(key);
				for(DataStore datastore:tempDataStoreList)
				{
					ArrayList<Disk> diskList = datastore.getDiskList();
					// The disk key joins host ID and datastore name, so host "10001" and datastore
					// "ds1" give "10001_ds1", the same form getDiskInfo builds from ESXID and
					// PARENTNAME.
					String esxID = vmESXHash.get(key);
					if(diskHash.get(esxID+"_"+datastore.getDispName()) != null)
						diskList.addAll(diskHash.get(esxID+"_"+datastore.getDispName()));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rsDS);
		}
		return vmdataStoreHash;
	}


	/**
	 * Works in four stages: it finds disk rows under matching host datastores, attaches LUN
	 * records by WWN, records LUN and RAID managed objects for status, then copies LUN data to
	 * duplicate disks. Each stage catches its own exception, so later stages still run with
	 * whatever earlier stages gathered.
	 */
	private Hashtable getDiskInfo(Vector<Long> esxIDs,Vector vmIDs,Vector dataStoreNames)
	{
		PreparedStatement ps1 = null;
		ResultSet rsDisk = null;
		ResultSet lunRs = null;
		ResultSet raidRs  = null;
		
		// The subquery picks host-level datastore rows whose parent is one of the hosts and whose
		// name is one of the VM datastore names, and the outer query takes the disk rows under
		// them. An empty list becomes IN (NULL), which matches nothing and needs no bound value.
		String dsVSDiskQuery = "select am.RESOURCEID,am.DISPLAYNAME,datastore.DISPLAYNAME as PARENTNAME,datastore.PARENTID as ESXID from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID inner join (select RESOURCEID,DISPLAYNAME,PARENTID from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID"+(esxIDs.size()==0?" IN (NULL) ":DBQueryUtil.getInPreparedStmt(esxIDs.size()))+"and DISPLAYNAME"+(dataStoreNames.size()==0?" IN (NULL) ":DBQueryUtil.getInPreparedStmt(dataStoreNames.size()))+"and TYPE='VMWare ESX/ESXi_DataStore Details_ROW') datastore on apc.PARENTID=datastore.RESOURCEID where am.TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'";
		Hashtable<String,ArrayList> dataStoreDiskHash = new Hashtable<String,ArrayList>();
		Vector<Integer> diskIDs = new Vector<Integer>();
		Vector<String> diskNames = new Vector<String>();
		Hashtable<String,Disk> diskHash = new Hashtable<String,Disk>();
		Vector<String> lunraidNames = new Vector<String>();
		

		try
		{
			ps1 = AMConnectionPool.getPreparedStatement(dsVSDiskQuery);
			// count runs across both loops, so the datastore names are bound after all host IDs,
			// the same order their placeholders have in the SQL.
			int count = 1;
			for(int i=0;i<esxIDs.size();i++)
				ps1.setLong(count++, esxIDs.get(i).longValue());
			for(int i=0;i<dataStoreNames.size();i++)
				ps1.setString(count++, (String)dataStoreNames.get(i));
			
			rsDisk = AMConnectionPool.executeQuery(ps1);
			while(rsDisk.next())
			{
				Integer diskId = rsDisk.getInt("RESOURCEID");
				String diskName = rsDisk.getString("DISPLAYNAME");
				Disk disk = new Disk(diskId,diskName);
				diskIDs.add(diskId);
				// The key is the disk name with its first four characters removed; a shorter name
				// throws, and the catch ends this stage early. Only the first disk with a given
				// key goes into diskHash.
				diskNames.add(diskName.substring(4));
				if(diskHash.get(diskName.substring(4)) == null)
				diskHash.put(diskName.substring(4),disk);
				
				ArrayList<Disk> diskList = new ArrayList<Disk>();
				// Disks are grouped by "hostId_datastoreName", the key getDataStores uses to look
				// them up.
				if(dataStoreDiskHash.get(rsDisk.getString("ESXID")+"_"+rsDisk.getString("PARENTNAME")) == null)
					dataStoreDiskHash.put(rsDisk.getString("ESXID")+"_"+rsDisk.getString("PARENTNAME"),diskList);
				else
					diskList = dataStoreDiskHash.get(rsDisk.getString("ESXID")+"_"+rsDisk.getString("PARENTNAME"));
					diskList.add(disk);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rsDisk,ps1);
		}

		
		//LUN
		String lunQuery = "select ExternalLUNDetails.UID, ExternalLUNDetails.NAME LUN,RAIDNAME,ExternalLUNDetails.LINK LUNLINK,REPORTLINK,ExternalDeviceDetails.LINK RAIDLINK,ExternalLUNDetails.WWN from ExternalLUNDetails inner join ExternalDeviceDetails on ExternalLUNDetails.RAIDNAME=ExternalDeviceDetails.NAME where lower(WWN)"+(diskNames.size()==0?"IN (NULL) ":DBQueryUtil.getInPreparedStmt(diskNames.size()))+"and ExternalDeviceDetails.CATEGORY='OpStor-RAID'";
		PreparedStatement ps2  = null;
		try
		{
			ps2 = AMConnectionPool.getPreparedStatement(lunQuery);
			
			for(int i=0;i<diskNames.size();i++)
				ps2.setString(i+1, diskNames.get(i));
			
			lunRs = AMConnectionPool.executeQuery(ps2);
			while(lunRs.next())
			{
				LUNInfo lunInfo = null;
				lunInfo = new LUNInfo();
				lunInfo.setName(lunRs.getString("LUN"));
				lunInfo.setRAIDName(lunRs.getString("RAIDNAME"));
				lunInfo.setRAIDLink(lunRs.getString("RAIDLINK"));
				lunInfo.setLink(lunRs.getString("LUNLINK"));
				lunInfo.setReportLink(lunRs.getString("REPORTLINK"));
				lunInfo.setUID(lunRs.getString("UID"));
				AMLog.info("VMStorageMappingFinder is populating LUNInfo: " + lunInfo);
				// The WWN is lowercased to find the shortened-name disk key; a LUN with no
				// matching disk is still recorded below for status.
				Disk disk = diskHash.get(lunRs.getString("WWN").toLowerCase());
				if(disk!= null)
					disk.setLUNInfo(lunInfo);
										
				// The UID is added on every row, while a RAID name is added only once, so several
				// LUNs on one RAID give that RAID name a single entry.
				lunraidNames.add(lunRs.getString("UID"));
				if(!lunraidNames.contains(lunRs.getString("RAIDNAME")))
				lunraidNames.add(lunRs.getString("RAIDNAME"));	
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(lunRs,ps2);
		}	
		
	
		// Finds LUN or RAID managed objects whose RESOURCENAME is one of the gathered UIDs or RAID
		// names, with their attributes of type 2; each row gives one resource/attribute pair for
		// the status lookup.
		String lunMOQuery = "select mo.RESOURCENAME,mo.RESOURCEID,att.ATTRIBUTEID from AM_ManagedObject as mo inner join AM_ATTRIBUTES as att on mo.TYPE=att.RESOURCETYPE where (mo.TYPE like 'OpStor-LUN%' or mo.TYPE like 'OpStor-RAID%')  and mo.RESOURCENAME"+(lunraidNames.size()==0?" IN (NULL) ":DBQueryUtil.getInPreparedStmt(lunraidNames.size()))+"and att.TYPE=2";
		PreparedStatement ps3 = null;
		try
		{
			ps3 = AMConnectionPool.getPreparedStatement(lunMOQuery);
		
			for(int i=0;i<lunraidNames.size();i++)
				ps3.setString(i+1, lunraidNames.get(i));
		
			
			raidRs = AMConnectionPool.executeQuery(ps3);
			while(raidRs.next())
			{
				String lunraidAlertKey = raidRs.getString("RESOURCEID") + STATUS_SEPARATOR + raidRs.getString("ATTRIBUTEID");
				lunraidRESIDs.add(raidRs.getString("RESOURCEID"));
				lunraidATTRIBIDs.add(raidRs.getString("ATTRIBUTEID"));
				lunraidENTITY.put(raidRs.getString("RESOURCENAME"), lunraidAlertKey);	
			}
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(raidRs,ps3);
		}		
		
		
		// Only the first disk for each shortened name was in diskHash and received LUNInfo
		// directly. This loop gives the same LUNInfo to every other disk with that name; for
		// example, "abcd1234" on a second host shortens to "1234" and takes the first disk's LUN.
		Collection c = dataStoreDiskHash.keySet();
		Iterator itr = c.iterator();
		while(itr.hasNext())
		{
			String key = itr.next().toString();
			ArrayList<Disk> tempDiskList = dataStoreDiskHash.get(key);
			for(Disk disk:tempDiskList)
			{
				if(diskHash.get(disk.getDispName().substring(4))!=null && diskHash.get(disk.getDispName().substring(4)).getLUNInfo() != null)
					disk.setLUNInfo(diskHash.get(disk.getDispName().substring(4)).getLUNInfo());
			}
		}
		return dataStoreDiskHash;
	}

	/**
	 * Builds a quoted IN clause; for example, column "ID" with ["1","2"] gives "ID in ('1','2')".
	 * A null or empty list, or any exception, gives "in ('')".
	 */
	private static String getConditionWithQuotes(String column,Vector<String> resIdList){
		 
	     StringBuffer condition  = new StringBuffer(column+" in ('");
	     
	    try{
	     if(resIdList == null || resIdList.isEmpty())
	     {
			 return column+" in ('') ";
	     }
	       
	     for(int i=0; i<resIdList.size();i++)
	      { 
			if(i+1==resIdList.size()){
		       	condition.append(resIdList.get(i)+"')");
		      }
		      else{
		       	condition.append(resIdList.get(i)+"','");
		      }
	      }
	    }catch(Exception e)
		{
			e.printStackTrace();
			return column+" in ('') ";
		}
	     return condition.toString();
	    }
	
	/**
	 * Emits one row per disk that has LUNInfo. Properties compares entries, so two disks that
	 * resolve to the same host, VM, datastore, RAID and LUN give one row. setProperty throws on a
	 * null value, which call() turns into a null result.
	 */
	private List<Properties> getStorageMapping(ArrayList<ESXHost> hostList)
	{
		List<Properties> vmStorageMappingList = new ArrayList<Properties>();
		for(ESXHost host:hostList)
		{
			for(VirtualMachine vm:host.getVMList())
			{
				for(DataStore dataStore:vm.getDataStoreList())
				{
					for(Disk disk:dataStore.getDiskList())
					{
						LUNInfo lunInfo = disk.getLUNInfo();
						if(lunInfo != null)
						{
							Properties mappingProps = new Properties();
							mappingProps.setProperty("HOST",host.getDispName());
							mappingProps.setProperty("VM",vm.getDispName());
							mappingProps.setProperty("DataStore",dataStore.getDispName());
							mappingProps.setProperty("RAID",lunInfo.getRAIDName());
							mappingProps.setProperty("RAIDLINK",lunInfo.getRAIDLink());
							mappingProps.setProperty("LUN",lunInfo.getName());
							mappingProps.setProperty("LUNLINK",lunInfo.getLink());
							mappingProps.setProperty("REPORTLINK",lunInfo.getReportLink());
							if(!vmStorageMappingList.contains(mappingProps))
								vmStorageMappingList.add(mappingProps);
						}
					}
				}
			}
		}
		AMLog.info("VMStorageMappingFinder-getStorageMapping final storage Mapping : "+ vmStorageMappingList);
		return vmStorageMappingList;
	}

	/**
	 * Builds a name/children tree of host, VM, datastore, RAID and LUN nodes. An empty host list
	 * gives an empty object, and an exception leaves the tree partly built but still returns it.
	 */
	private JSONObject getStorageMappingJSON(ArrayList<ESXHost> hostList)
	{
		JSONObject json = new JSONObject();
		if(hostList.isEmpty())
		return json;
		try
		{
			json.put("name",NmsUtil.GetString("am.storagemapping"));

			JSONObject hostObj;
			JSONArray hostArray = new JSONArray();
			json.put("children",hostArray);

			JSONArray vmArray,dataStoreArray,raidArray,lunArray;
			JSONObject vmObj,dataStoreObj,raidObj,lunObj;
			for(ESXHost host:hostList)
			{
				hostObj = new JSONObject();
				hostArray.put(hostObj);
				hostObj.put("name",StringEscapeUtils.escapeJson(host.getDispName()));
				hostObj.put("type","host");
				vmArray = new JSONArray();
				hostObj.put("children",vmArray);
				// For host 10001 the key is "10001#7501". A status of "1" gives critical, "4"
				// warning and "5" clear, while a missing or other value gives unknown; VMs and
				// datastores use the same mapping below.
				String hostAlertKey = host.getId()+STATUS_SEPARATOR+7501;
				if(String.valueOf(1).equals(alert.getProperty(hostAlertKey)))
				hostObj.put("type","host_critical");
				else if(String.valueOf(4).equals(alert.getProperty(hostAlertKey)))
				hostObj.put("type","host_warning");
				else if(String.valueOf(5).equals(alert.getProperty(hostAlertKey)))
				hostObj.put("type","host_clear");
				else 
				hostObj.put("type","host_unknown");
				
				for(VirtualMachine vm:host.getVMList())
				{
					vmObj = new JSONObject();
					vmArray.put(vmObj);
					vmObj.put("name",vm.getDispName());
					String vmAlertKey  = vm.getId()+STATUS_SEPARATOR+7601;
					if(String.valueOf(1).equals(alert.getProperty(vmAlertKey)))
					vmObj.put("type","vm_critical");
					else if(String.valueOf(4).equals(alert.getProperty(vmAlertKey)))
					vmObj.put("type","vm_warning");
					else if(String.valueOf(5).equals(alert.getProperty(vmAlertKey)))
					vmObj.put("type","vm_clear");
					else vmObj.put("type","vm_unknown");
					dataStoreArray = new JSONArray();
					vmObj.put("children",dataStoreArray);
					for(DataStore dataStore:vm.getDataStoreList())
					{
						dataStoreObj = new JSONObject();
						dataStoreArray.put(dataStoreObj);
						dataStoreObj.put("name",dataStore.getDispName());
						String dataStoreAlertKey = dataStore.getId() + STATUS_SEPARATOR + 7831;
						if(String.valueOf(1).equals(alert.getProperty(dataStoreAlertKey)))
						dataStoreObj.put("type","datastore_critical");
						else if(String.valueOf(4).equals(alert.getProperty(dataStoreAlertKey)))
						dataStoreObj.put("type","datastore_warning");
						else if(String.valueOf(5).equals(alert.getProperty(dataStoreAlertKey)))
						dataStoreObj.put("type","datastore_clear");
						else
						dataStoreObj.put("type","datastore_unknown");
						raidArray = new JSONArray();
						dataStoreObj.put("children",raidArray);
						// Each disk with LUNInfo adds its own RAID node holding exactly one LUN
						// node, so a RAID reached through several disks appears more than once.
						for(Disk disk:dataStore.getDiskList())
						{
							LUNInfo lunInfo = disk.getLUNInfo();
							if(lunInfo != null)
							{
								raidObj = new JSONObject();
								raidArray.put(raidObj);
								
								raidObj.put("name",lunInfo.getRAIDName());
								// Status-specific RAID and LUN types are used only when some LUN
								// or RAID object was found. Otherwise the plain "raid" and "lun"
								// types are written. A name without an entity falls back to the
								// key "-1".
								if(lunraidRESIDs != null && lunraidRESIDs.size()>0)
								{			
									String raidEntity = lunraidENTITY.get(lunInfo.getRAIDName())!= null ? lunraidENTITY.get(lunInfo.getRAIDName()) : "-1" ;											
										if(String.valueOf(1).equals(extDeviceAlert.getProperty(raidEntity)))
										raidObj.put("type","raid_critical");
										else if(String.valueOf(4).equals(extDeviceAlert.getProperty(raidEntity)))
										raidObj.put("type","raid_warning");
										else if(String.valueOf(5).equals(extDeviceAlert.getProperty(raidEntity)))
										raidObj.put("type","raid_clear");
										else
										raidObj.put("type","raid_unknown");
									
								}
								else
								raidObj.put("type","raid");
								
								lunArray = new JSONArray();
								raidObj.put("children",lunArray);
								lunObj = new JSONObject();
								lunArray.put(lunObj);
								lunObj.put("name",lunInfo.getName());
								
									if(lunraidRESIDs != null && lunraidRESIDs.size()>0)
									{
								
										String lunEntity = lunraidENTITY.get(lunInfo.getUID())!= null ? lunraidENTITY.get(lunInfo.getUID()) : "-1" ;
										if(String.valueOf(1).equals(extDeviceAlert.getProperty(lunEntity)))
										lunObj.put("type","lun_critical");
										else if(String.valueOf(4).equals(extDeviceAlert.getProperty(lunEntity)))
										lunObj.put("type","lun_warning");
										else if(String.valueOf(5).equals(extDeviceAlert.getProperty(lunEntity)))
										lunObj.put("type","lun_clear");
										else
										lunObj.put("type","lun_unknown");
									}
									else
									lunObj.put("type","lun");
							
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AMLog.debug("VMStorageMappingFinder : getStorageMappingJSON : json =================>"+ json);
		return json;
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing finder. getVMList returns
	 * the live list that call() fills.
	 */
	public class ESXHost
	{
		private Integer id;
		private String dispName;
		private ArrayList<VirtualMachine> vmList;

		public ESXHost(Integer id,String dispName)
		{
			this.id = id;
			this.dispName = dispName;
			vmList = new ArrayList<VirtualMachine>();
		}

		public Integer getId()
		{
			return id;
		}

		public String getDispName()
		{
			return dispName;
		}

		public ArrayList<VirtualMachine> getVMList()
		{
			return vmList;
		}

		public String toString()
		{
			return "ESXHostID: "+id +" DisplayName: "+dispName+" VMList: "+vmList;
		}
	}

	public class VirtualMachine
	{
		private ArrayList<DataStore> dataStoreList;
		private Integer id;
		private String dispName;

		public VirtualMachine(Integer id,String dispName)
		{
			this.id = id;
			this.dispName = dispName;
			dataStoreList = new ArrayList<DataStore>();
		}

		public Integer getId()
		{
			return id;
		}

		public String getDispName()
		{
			return dispName;
		}

		public ArrayList<DataStore> getDataStoreList()
		{
			return dataStoreList;
		}

		public String toString()
		{
			return "VMID: "+id +" DisplayName: "+ dispName+" DataStores: "+dataStoreList;
		}
	}

	public class DataStore
	{
		private Integer id;
		private String dispName;
		private ArrayList<Disk> diskList;

		public DataStore(Integer id,String dispName)
		{
			this.id = id;
			this.dispName = dispName;
			diskList = new ArrayList<Disk>();
		}

		public Integer getId()
		{
			return id;
		}

		public String getDispName()
		{
			return dispName;
		}

		public ArrayList<Disk> getDiskList()
		{
			return diskList;
		}

		/**
		 * Two DataStores are equal when their classes have the same name and their IDs are equal,
		 * which keeps equals consistent with hashCode, since both use only id.
		 */
		public boolean equals(Object other)
		{
			if(this == other)
				return true;
			if(other == null || !(other.getClass().getName().equals(getClass().getName())))
				return false;
			DataStore otherDS = (DataStore)other;
			return otherDS.getId().equals(this.getId());
		}

		public int hashCode()
		{
			int hash = 7;
			hash = 31 * hash + id.hashCode();
			return hash;
		}

		public String toString()
		{
			return "DataStoreID: "+id +" DisplayName: "+ dispName + " DiskList:"+diskList;
		}
	}

	public class Disk
	{
		private Integer id;
		private String dispName;
		private LUNInfo lunInfo;

		public Disk(Integer id,String dispName)
		{
			this.id = id;
			this.dispName = dispName;
		}

		public Integer getId()
		{
			return id;
		}

		public String getDispName()
		{
			return dispName;
		}

		public void setLUNInfo(LUNInfo lunInfo)
		{
			this.lunInfo = lunInfo;
		}

		public LUNInfo getLUNInfo()
		{
			return lunInfo;
		}

		/**
		 * Equality uses only the display name, so disks with different IDs but the same name are
		 * equal; hashCode likewise uses only the name.
		 */
		public boolean equals(Object other)
		{
			if (other == null || other.getClass() != this.getClass())
				return false;
			if (other == this)
				return true;

			Disk otherDisk = (Disk)other;
			return otherDisk.getDispName().equals(this.dispName);
		}

		public int hashCode()
		{
			int prime = 31;
			int result = 1;
			result = prime * result + ((dispName == null) ? 0 : dispName.hashCode());
			return result;
		}

		public String toString()
		{
			return "DiskID: "+id +" DisplayName: "+ dispName+" LUNInfo: "+lunInfo;
		}

	}
}
