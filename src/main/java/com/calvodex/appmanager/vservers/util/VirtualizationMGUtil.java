/*
 * Reads and writes monitor-group records for virtualization managers (RHEV, OVM, Hyper-V clusters
 * and others) through the AMConnectionPool database layer, using AM_ManagedObject for resource
 * names and types and AM_PARENTCHILDMAPPER for the parent-to-child tree. The tree walkers
 * (getFirstLevelChild, the getChildIDs overloads, constructChildTreeList, getOVMChildResourceIds)
 * descend one level per query and return type-to-ID maps. For a cluster's children, getMODetails
 * lists the rows, and the metric and config readers fill one shared map keyed by resource ID.
 * getAvailHealthStatus and getAvailHealthStatusAndMsg then add health and availability status to
 * each entry. Nearly every method catches its own exceptions and returns what it has gathered so
 * far, an empty result, or -1/null.
 */
package com.calvodex.appmanager.vservers.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * This class contains all the utility methods used by Virtualization Managers
 *
 */
public class VirtualizationMGUtil {
	
	/**
	 * Builds a sub group under the group whose ID is under "parentID" and returns the new resource
	 * ID, or -1 when creation fails or yields no object. The map must hold "subgrouptype" as a
	 * numeric string, because it goes through Integer.parseInt. "owners", if present, holds
	 * numeric strings that are trimmed before parsing. Any exception is logged and swallowed.
	 * Steps already written to the database before the failure stay in place.
	 */
	public static long createSubGroup(HashMap hashmap) {
		String applicationName = (String)(hashmap.get("name"));
  	    String description    =  (String)(hashmap.get("description"));
  	    // String.valueOf accepts a Number or a String under "parentID"; the value is later passed
  	    // to Integer.parseInt, so it must fit in an int.
  	    String haid     =  String.valueOf(hashmap.get("parentID"));
		String[] owner  =  (String[])(hashmap.get("owners"));
		String mgtype   =  (String)(hashmap.get("subgrouptype"));
		long subhaid = -1L;
		String applicationResouceName = (String)(hashmap.get("resourcename"));
		
		try {
			// The description and the third empty-string argument are passed straight to MGUtil;
			// the last argument is the parsed group type, e.g. "1020" becomes 1020.
			AMManagedObject ammo = MGUtil.createManagedApplication(applicationName,applicationResouceName,description,"",null,null,true,Integer.parseInt(mgtype));
			if(ammo!=null){
				// Every later insert keys on this ID, so nothing else is written when ammo is
				// null.
				subhaid=ammo.getRESOURCEID(); 
				// Seeds one AM_MinMaxAvgData row for attribute 17 with zero min, max and total and
				// a count of 1, stamped with the current time.
				AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('"+System.currentTimeMillis()+"', '"+subhaid+"', '-1','17','0','0','0','1')");
				String query="insert into AM_GMapCountryResourceRel values("+subhaid+",-1)";
				AMConnectionPool.executeUpdateStmt(query);
				// Links the new group under its parent before dependent attributes are added,
				// since adder works on this parent-child pair.
				DBUtil.insertParentChildMapper(Integer.parseInt(haid),(int)subhaid);
				AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
				adder.addDependentAttributes(Integer.parseInt(haid),(int)subhaid);
				if(owner != null){
					PreparedStatement ownerPS = null;
					try {
						// One prepared statement is reused for all owners and closed in the
						// finally block even if an owner ID fails to parse.
						ownerPS = AMConnectionPool.getPreparedStatement("insert into AM_HOLISTICAPPLICATION_OWNERS values(?,?)");
						for(int i=0;i<owner.length;i++){
							ownerPS.setLong(1, subhaid);
							// Each owner becomes its own row pairing the sub group ID with the
							// owner ID, e.g. owners {" 5","7"} give rows (subhaid,5) and
							// (subhaid,7).
							ownerPS.setLong(2, Long.parseLong(owner[i].trim()));
							ownerPS.executeUpdate();
						}
					} finally {
						AMConnectionPool.closePreparedStatement(ownerPS);
					}
				}
		}
		} catch (Exception exception) {
			AMLog.debug("VirtualizationMGUtil : createSubGroup => Exception caught while creating a new sub group with name and type => "+applicationName+" and "+mgtype+" respectively. Error Message : "+exception.getMessage());
			exception.printStackTrace();
		} 
		return subhaid;
	}
	
	/**
	 * Looks up a resource by its UUID, stored as RESOURCENAME, and its TYPE, and returns its
	 * RESOURCEID or -1 when no row matches. As a side effect it renames a found resource whose
	 * DISPLAYNAME differs from elementName. Only the first matching row is used.
	 */
	public long isNewElement(String elementName,String elementUUID,String groupType){
		PreparedStatement checkExistPS = null, updateDisplayNamePS = null;
		ResultSet resourcesSet = null;
		boolean resourceExists = false;
		String displayName = null;
		long resourceID = -1L;
		try {
			checkExistPS = AMConnectionPool.getConnection().prepareStatement("SELECT * FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE=?");
			checkExistPS.setString(1, elementUUID);
			checkExistPS.setString(2, groupType);
			resourcesSet = checkExistPS.executeQuery();
			if (resourcesSet.next()) {
				resourceExists = true;
				displayName = resourcesSet.getString("DISPLAYNAME");
				// RESOURCEID is read as a string and parsed, so a non-numeric value raises an
				// exception; it is caught below and the method returns -1.
				resourceID = Long.parseLong(resourcesSet.getString("RESOURCEID"));
			}
			// The UPDATE runs only when the stored name differs, e.g. stored "vm-old" and passed
			// "vm-new" triggers it, while equal names skip it.
			if(resourceExists && !elementName.equals(displayName)){
				updateDisplayNamePS = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject SET DISPLAYNAME=? where RESOURCEID=?");
				updateDisplayNamePS.setString(1, elementName);
				updateDisplayNamePS.setLong(2, resourceID);
				updateDisplayNamePS.executeUpdate();
			}

		}catch(Exception e) {
			AMLog.debug("VirtualizationMGUtil : checkForExists => Exception occurred while executing select query in checkForExists API "+e.getMessage());
			e.printStackTrace();
		}finally {
			if(resourcesSet != null) {
				AMConnectionPool.closeResultSet(resourcesSet);
			}
			AMConnectionPool.closePreparedStatement(checkExistPS);
			AMConnectionPool.closePreparedStatement(updateDisplayNamePS);
		}
		return resourceID;
	}

	/**
	 * Inserts one row into AM_<managerType>_ARGS, e.g. managerType "OVM" targets AM_OVM_ARGS.
	 * Values are bound by position, so the table's column order must match the nine placeholders.
	 * PORT, DISCOVERANDMONITORVM and POLLINTERVAL must be stored as Integer objects, not strings,
	 * because they are read with get and unboxed outside the try block. A missing or wrongly typed
	 * value throws to the caller.
	 */
	public static void insertManagerArgsEntry(Properties credentialsMap, long haid, String managerType) {
		String tableName = "AM_"+ managerType + "_ARGS";
		String hostname = credentialsMap.getProperty("HOSTNAME");
		String username = credentialsMap.getProperty("USERNAME");
		String password = credentialsMap.getProperty("PASSWORD");
		int port = (Integer)credentialsMap.get("PORT");
		int discoverVM = (Integer)credentialsMap.get("DISCOVERANDMONITORVM");
		int pollInterval = (Integer)credentialsMap.get("POLLINTERVAL");
		// A missing TIMEOUT is stored as 0, so callers that never set it still produce a full row.
		Integer timeout = (credentialsMap.get("TIMEOUT") != null ? (Integer)credentialsMap.get("TIMEOUT") : 0);		// Timeout may not be available
		String discoveryFilterRegex = credentialsMap.getProperty("DISCOVERYFILTERREGEX");
		PreparedStatement insertManagerPS = null;
		try {
			// The fifth placeholder, the password column, is wrapped by DBQueryUtil.encodetoBytes,
			// and the matching value is bound with setBytes below.
			String query = "INSERT INTO "+tableName+" VALUES (?, ?, ?, ?, "+DBQueryUtil.encodetoBytes("?")+", ?, ?, ?, ?)";
			insertManagerPS = AMConnectionPool.getInstance().getPreparedStatement(query);
			insertManagerPS.setLong(1,haid);
			insertManagerPS.setString(2,hostname);
			insertManagerPS.setInt(3,port);
			insertManagerPS.setString(4,username);
			// String.getBytes uses the platform default charset to turn the password into bytes.
			insertManagerPS.setBytes(5,password.getBytes());
			insertManagerPS.setInt(6,pollInterval);
			insertManagerPS.setInt(7,discoverVM);
			insertManagerPS.setInt(8,timeout.intValue());
			insertManagerPS.setString(9,discoveryFilterRegex);
			insertManagerPS.executeUpdate();
		}catch(Exception e) {
			AMLog.debug("VirtualizationMGUtil : insertManagerArgsEntry => Exception ocurred while inserting entries in arguments table for HAID : =>"+haid+" and the Error Message : "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(insertManagerPS);
		}
	}

	/**
	 * Walks down the tree from resourceID one level per pass and stores each level's IDs under a
	 * level name. For "RHEV" the names run from RHEV-Datacenter down to RHEVVirtualMachineChild.
	 * Each pass asks getChildIDs only for children typed RHEVVirtualMachine, RHEV Host or HAI.
	 */
	public static HashMap<String,ArrayList<Long>> constructChildTreeList(long resourceID, String type){
		HashMap<String,ArrayList<Long>> childResourceDetailsMap = new HashMap<String,ArrayList<Long>>();
		String[] resourceNames = new String[10];
		if("RHEV".equals(type)){
			resourceNames[0] = "RHEV-Datacenter";
			resourceNames[1] = "RHEV-Cluster";
			resourceNames[2] = "RHEV Host";
			resourceNames[3] = "RHEVVirtualMachine";
			resourceNames[4] = "RHEVVirtualMachineChild";
		}
		int resources = 0;
		ArrayList<Long> parentIDs = new ArrayList<Long>();
		ArrayList<Long> childIDs = null;
		try {
			parentIDs.add(resourceID);
			for (int count = 0; count < resourceNames.length ; count++){
				// The type list already contains "RHEV", so getChildIDs uses it as given instead
				// of wrapping it in another pair of quotes.
				childIDs= getChildIDs(parentIDs,"'RHEVVirtualMachine','RHEV Host','HAI'");
				// The children found become the parents of the next pass; a clone is taken so the
				// list stored in the map is not the one reused for the next query.
				parentIDs = (ArrayList)childIDs.clone();
				childResourceDetailsMap.put(resourceNames[resources],childIDs);
				resources++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childResourceDetailsMap;
	}
	
	/**
	 * Returns, as strings, the IDs of resources of type resType whose parent is any of the IDs in
	 * childList. With three parents, placeholders 1 to 3 take the parent IDs and placeholder 4
	 * takes resType, so the type's index always follows the list size.
	 */
	public static Vector getChildMonitorIDs(ArrayList<Long> childList,String resType){
		Vector childMonitorList = new Vector();
		String query = "SELECT MO.RESOURCEID FROM AM_ManagedObject MO INNER JOIN AM_PARENTCHILDMAPPER PC ON PC.CHILDID=MO.RESOURCEID AND PC.PARENTID"+DBQueryUtil.getInPreparedStmt(childList.size())+" AND MO.TYPE=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			for(int i =0;i< childList.size();i++){
				ps.setLong(i+1, childList.get(i));
			}
			ps.setString(childList.size()+1, resType);
			rs = ps.executeQuery();
			while(rs.next()){
				childMonitorList.add(String.valueOf(rs.getLong("RESOURCEID")));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return childMonitorList;
	}
		
	/**
	 * Collects the IDs of all children of the given parents whose TYPE is in childTypes, running
	 * one query per parent. A single type such as "OracleVM Server" is wrapped in quotes to form a
	 * valid IN list. A string containing "RHEV" is assumed to be a list that is already quoted. A
	 * failure for one parent is printed and the loop moves on to the next parent.
	 */
	public static ArrayList<Long> getChildIDs(ArrayList<Long> parentIDs,String childTypes) {
		ArrayList<Long> childIDs = new ArrayList<Long>();
		if(!childTypes.contains("RHEV")){
			childTypes="'"+childTypes+"'";
		}
		for(int i = 0; i < parentIDs.size(); i++) {
			PreparedStatement childEntitiesPS = null;
			ResultSet entitiesSet = null;
			try {
				// The type list is spliced into the SQL text while the parent ID is bound, so
				// childTypes has to be well formed SQL literals.
				childEntitiesPS = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?) AND TYPE IN ("+childTypes+")");
				childEntitiesPS.setLong(1, parentIDs.get(i));
				entitiesSet = AMConnectionPool.executeQuery(childEntitiesPS);
				while(entitiesSet.next()) {
					childIDs.add(entitiesSet.getLong("RESOURCEID"));
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(entitiesSet, childEntitiesPS);
			}
		}
		return childIDs;
	}

	/**
	 * Returns "DisplayName" and "type" for one resource, or an empty map when the ID is unknown or
	 * the query fails.
	 */
	public static Map<String,String> getManagedObjectDetails(long resourceID) {
		Map<String,String> managedObjectDetails = new HashMap<String,String>();
		PreparedStatement resourceDetailsPS = null;
		ResultSet resourceDetailsSet = null;
		try {
			resourceDetailsPS = AMConnectionPool.getConnection().prepareStatement("SELECT DISPLAYNAME,TYPE FROM AM_ManagedObject WHERE RESOURCEID=?");
			resourceDetailsPS.setLong(1, resourceID);
			resourceDetailsSet = resourceDetailsPS.executeQuery();
			if (resourceDetailsSet.next()) {
				managedObjectDetails.put("DisplayName", resourceDetailsSet.getString("DISPLAYNAME"));
				managedObjectDetails.put("type", resourceDetailsSet.getString("TYPE"));
				
			}
		}
		catch(Exception e) {
				e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(resourceDetailsSet);
			AMConnectionPool.closePreparedStatement(resourceDetailsPS);
		}
		return managedObjectDetails;
	}
	
	/**
	 * Reads GROUPTYPE for a group from AM_HOLISTICAPPLICATION and returns null when no row exists
	 * or the query fails.
	 */
	public static String getGroupType(long resourceID) {
		String groupType=null;
		PreparedStatement getHAIPS = null;
		ResultSet HAISet = null;
		try {
			getHAIPS = AMConnectionPool.getConnection().prepareStatement("SELECT GROUPTYPE FROM AM_HOLISTICAPPLICATION WHERE HAID=?");
			getHAIPS.setLong(1, resourceID);
			HAISet = getHAIPS.executeQuery();
			if (HAISet.next()) {
				groupType = HAISet.getString("GROUPTYPE");
			}
		}
		catch(Exception e) {
				e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(HAISet);
			AMConnectionPool.closePreparedStatement(getHAIPS);
		}
		return groupType;
	}
	/**
	 * Maps the stored group type code to a name. For example "3" gives "VCENTER" and "1020" gives
	 * "HyperVCluster". Any code not listed, including null, gives null. Codes 1021 and 1022 are
	 * compared through String.valueOf, so they match the stored strings "1021" and "1022".
	 */
	public static String getGroupType(long resourceID, boolean getTypeName) {
		String groupType=getGroupType(resourceID);
		if("3".equals(groupType)) {
			return "VCENTER";
		}else if("4".equals(groupType)) {
			return "HORIZON";
		}else if("5".equals(groupType)) {
			return "OVM";
		}else if("1014".equals(groupType)) {
			return "RHV";
		}else if("1020".equals(groupType)) {
			return "HyperVCluster";
		}else if(String.valueOf(1021).equals(groupType)) {
			return "MySQL-InnoDB-ClusterSet";
		}else if(String.valueOf(1022).equals(groupType)) {
			return "MySQL-InnoDB-Cluster";
		}
		return null;
	}
	
	
	/**
	 * Returns the localized column headers for one table kind. Each header key is resolved through
	 * FormatUtil.getString. An unknown type gives an empty list. The cast on return works because
	 * the list was created as an ArrayList.
	 */
	public static ArrayList<String> getHeaderList(String type) {
		List<String> headerList = new ArrayList<String>();
		if("Datacenter".equals(type)) { 
			headerList.add(FormatUtil.getString("webclient.monitorgroupusdetails.Name"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.health"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"));
			headerList.add(FormatUtil.getString("am.webclient.rhev.cluster.count"));
			headerList.add(FormatUtil.getString("am.webclient.rhev.host.count"));
		}else if("Cluster".equals(type)){
			headerList.add(FormatUtil.getString("webclient.monitorgroupusdetails.Name"));
			headerList.add(FormatUtil.getString("am.webclient.mg.type.vmdatacenter"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.health"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"));
			headerList.add(FormatUtil.getString("am.webclient.rhev.host.count"));
		}else if("RHEV Host".equals(type)){
			headerList.add(FormatUtil.getString("webclient.monitorgroupusdetails.Name"));
			headerList.add(FormatUtil.getString("am.webclient.mg.type.vmdatacenter"));
			headerList.add(FormatUtil.getString("am.webclient.mg.type.vmcluster"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.health"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"));
			headerList.add(FormatUtil.getString("am.webclient.rhev.vms.count"));
		}else if("ServerPool".equals(type)) {
			headerList.add(FormatUtil.getString("webclient.monitorgroupusdetails.Name"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.health"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"));
			headerList.add(FormatUtil.getString("am.webclient.haproxy.serverCount.backend"));
			headerList.add(FormatUtil.getString("am.webclient.rhev.vms.count"));
		}else if("Repository".equals(type)) {
			headerList.add(FormatUtil.getString("am.webclient.ovm.manager.repo.name"));
			headerList.add(FormatUtil.getString("am.webclient.virtual.filesystem.id"));
			headerList.add(FormatUtil.getString("am.webclient.ovm.manager.repo.filesystem.path"));
		}else if("OracleVM Server".equals(type)) {
			headerList.add(FormatUtil.getString("am.webclient.admintab.servicedesk.servername"));
			headerList.add(FormatUtil.getString("am.webclient.ovm.manager.serverpool"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.health"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"));
			headerList.add(FormatUtil.getString("CPU Utilization (%)"));
			headerList.add(FormatUtil.getString("Memory Utilization (%)"));
		}else if("Storage".equals(type)) {
			headerList.add(FormatUtil.getString("am.webclient.ovm.manager.storagename"));
			headerList.add(FormatUtil.getString("am.webclient.common.type.text"));
			headerList.add(FormatUtil.getString("am.webclient.ovm.manager.storage.filesystem.count"));
			headerList.add(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"));
		}
		else if("OVMFileSystem".equals(type)) {
			headerList.add(FormatUtil.getString("am.webclient.ovm.manager.storage.filesystem.name"));
			headerList.add(FormatUtil.getString("it360.license.module.san.displayname"));
			headerList.add(FormatUtil.getString("Capacity (GB)"));
			headerList.add(FormatUtil.getString("Used (GB)"));
			headerList.add(FormatUtil.getString("Free (GB)"));
			headerList.add(FormatUtil.getString("Utilization (%)"));
			headerList.add(FormatUtil.getString("Health"));
			headerList.add(FormatUtil.getString("am.webclient.toolbar.configurealert.text"));
		}else if("ClusterDetails".equals(type)) {
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusterdetails.header.name"));
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusterdetails.header.value"));
		}else if("ClusterNodes".equals(type)) {
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusternodes.header.name"));
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusternodes.header.health"));
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusternodes.header.avail"));
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusternodes.header.cpuutil"));
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusternodes.header.memutil"));
		}else if("ClusterVM".equals(type)) {
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusternetmsg.header.name"));
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusternodes.header.health"));
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusternodes.header.avail"));
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusteredvm.header.currentnode"));
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusternodes.header.cpuutil"));
			headerList.add(FormatUtil.getString("am.webclient.mg.hypervcluster.ui.clusteredvm.header.memutil"));
		}
		return (ArrayList)headerList;
	}	

	/**
	 * Collects current status for one resource through FaultUtil.getStatus. The attribute IDs
	 * passed depend on type. The result is a Properties object that getAvailHealthStatusAndMsg
	 * reads with keys of the form "resourceID#attributeID". A type with no branch passes an empty
	 * attribute list, and an exception returns an empty Properties.
	 */
	public static Properties getAvailHealthStatus(long resourceID, String type) {
		Properties alert = new Properties();
		ArrayList<String> listOfResourceIDs = new ArrayList<String>();
		ArrayList<String> listOfAttributeIDs = new ArrayList<String>();
		try {
			listOfResourceIDs.add(String.valueOf(resourceID));
			if("HAI".equals(type)){
				listOfAttributeIDs.add("17");
				listOfAttributeIDs.add("18");
			}else if("RHEV Host".equals(type)){
				listOfAttributeIDs.add("77001"); 
				listOfAttributeIDs.add("77002");
				listOfAttributeIDs.add("77005");
				listOfAttributeIDs.add("77006");
			}else if("OVMFileSystem".equalsIgnoreCase(type))  {
				// The OVM branches take their attribute IDs from OVMManagerConstants instead of
				// literals, and the first two compare type without regard to case.
				listOfAttributeIDs.addAll(OVMManagerConstants.ovmFileSystemAttributes);
			}else if("OVMStorage".equalsIgnoreCase(type))  {
				listOfAttributeIDs.addAll(OVMManagerConstants.ovmStorageAttribues);
			}else if("OracleVM Server".equals(type)) {
				listOfAttributeIDs.addAll(OVMManagerConstants.oracleVMServer);
			}else if("Hyper-V-Server".equals(type)) {
				listOfAttributeIDs.add("4101");
				listOfAttributeIDs.add("4100");
			}else if("ClusterSharedVolume".equals(type)) {
				listOfAttributeIDs.add("81407");
				listOfAttributeIDs.add("81408");
				listOfAttributeIDs.add("81411");
				listOfAttributeIDs.add("81412");
				listOfAttributeIDs.add("81415");
				listOfAttributeIDs.add("81416");
				listOfAttributeIDs.add("81417");
				listOfAttributeIDs.add("81418");
				listOfAttributeIDs.add("81419");
			}else if("ClusterNetwork".equals(type)) {
				listOfAttributeIDs.add("81420");
				listOfAttributeIDs.add("81421");
				listOfAttributeIDs.add("81424");
			}else if("HyperVVirtualMachine".equals(type)) {
				listOfAttributeIDs.add("4215");
				listOfAttributeIDs.add("4214");
				listOfAttributeIDs.add("81431");
			}
			alert = FaultUtil.getStatus(listOfResourceIDs, listOfAttributeIDs);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return alert;
	}
	
	/**
	 * Convenience form that wraps a single parent ID in a list and delegates, so quoting and
	 * per-parent querying behave the same.
	 */
	public static ArrayList<Long> getChildIDs(long parentId,String childTypes){
		ArrayList<Long> parentIDs = new ArrayList<Long>();
		parentIDs.add(parentId);
		return getChildIDs(parentIDs,childTypes);
	}

	/**
	 * Picks health and availability values out of the status Properties built by
	 * getAvailHealthStatus. For example, resId 501 of type "HAI" reads "501#18" as health,
	 * "501#17" as availability, and "501#18#MESSAGE" for the health message. Cluster volumes and
	 * networks get only health keys. An unlisted type returns an empty map, and an absent property
	 * is stored as null.
	 */
	public static Map getAvailHealthStatusAndMsg(long resId, String resType,Properties alert) {
		Map availHealthDetails = new HashMap();
		if("HAI".equals(resType)) { 
			availHealthDetails.put("HealthStatus",alert.getProperty(String.valueOf(resId)+"#18"));
			availHealthDetails.put("AvailStatus",alert.getProperty(String.valueOf(resId)+"#17"));
			availHealthDetails.put("HealthMessage",alert.getProperty(String.valueOf(resId)+"#18#MESSAGE"));
			availHealthDetails.put("AvailMessage",alert.getProperty(String.valueOf(resId)+"#17#MESSAGE"));
		}else if("OVMRepository".equals(resType)) {
			availHealthDetails.put("HealthStatus",alert.getProperty(String.valueOf(resId)+"#5307"));
			availHealthDetails.put("AvailStatus",alert.getProperty(String.valueOf(resId)+"#5319"));
			availHealthDetails.put("HealthMessage",alert.getProperty(String.valueOf(resId)+"#5307#MESSAGE"));
			availHealthDetails.put("AvailMessage",alert.getProperty(String.valueOf(resId)+"#5319#MESSAGE"));

		}else if("OVMStorage".equals(resType)) {
			availHealthDetails.put("HealthStatus",alert.getProperty(String.valueOf(resId)+"#5312"));
			availHealthDetails.put("AvailStatus",alert.getProperty(String.valueOf(resId)+"#5320"));
			availHealthDetails.put("HealthMessage",alert.getProperty(String.valueOf(resId)+"#5312#MESSAGE"));
			availHealthDetails.put("AvailMessage",alert.getProperty(String.valueOf(resId)+"#5320#MESSAGE"));

		}else if("OVMFileSystem".equals(resType)) {
			availHealthDetails.put("HealthStatus",alert.getProperty(String.valueOf(resId)+"#5317"));
			availHealthDetails.put("AvailStatus",alert.getProperty(String.valueOf(resId)+"#5321"));
			availHealthDetails.put("HealthMessage",alert.getProperty(String.valueOf(resId)+"#5317#MESSAGE"));
			availHealthDetails.put("AvailMessage",alert.getProperty(String.valueOf(resId)+"#5321#MESSAGE"));
		}else if("Hyper-V-Server".equals(resType)) { 
			availHealthDetails.put("HealthStatus",alert.getProperty(String.valueOf(resId)+"#4101"));
			availHealthDetails.put("AvailStatus",alert.getProperty(String.valueOf(resId)+"#4100"));
			availHealthDetails.put("HealthMessage",alert.getProperty(String.valueOf(resId)+"#4101#MESSAGE"));
			availHealthDetails.put("AvailMessage",alert.getProperty(String.valueOf(resId)+"#4100#MESSAGE"));
		}else if("ClusterSharedVolume".equals(resType)) {
			availHealthDetails.put("HealthStatus",alert.getProperty(String.valueOf(resId)+"#81407"));
			availHealthDetails.put("HealthMessage",alert.getProperty(String.valueOf(resId)+"#81407#MESSAGE"));
		}else if("ClusterNetwork".equals(resType)) {
			availHealthDetails.put("HealthStatus",alert.getProperty(String.valueOf(resId)+"#81420"));
			availHealthDetails.put("HealthMessage",alert.getProperty(String.valueOf(resId)+"#81420#MESSAGE"));
		}else if("HyperVVirtualMachine".equals(resType)) {
			availHealthDetails.put("HealthStatus",alert.getProperty(String.valueOf(resId)+"#4215"));
			availHealthDetails.put("AvailStatus",alert.getProperty(String.valueOf(resId)+"#4214"));
			availHealthDetails.put("HealthMessage",alert.getProperty(String.valueOf(resId)+"#4215#MESSAGE"));
			availHealthDetails.put("AvailMessage",alert.getProperty(String.valueOf(resId)+"#4214#MESSAGE"));
		}
		return availHealthDetails;
	}
	/**
	 * Builds one "?" per list element separated by commas, e.g. three elements give "?,?,?" and an
	 * empty list gives an empty builder. deleteCharAt edits the builder in place, which removes
	 * the trailing comma from the returned value.
	 */
	public static StringBuilder getPSArgs(List listOfArgs) {
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < listOfArgs.size(); i++) {
			builder.append("?,");
		}
		if(builder.length() > 0)
		builder.deleteCharAt(builder.length()-1).toString();
		return builder;
	}
	/*
 	* To get Component Counts for OVM Manager
 	*@resId is OVM Manager Resource ID.
 	*
	*/
	public static HashMap<String,ArrayList<Long>> getOVMComponentCount(long resId) {
		// Chains three levels: the HAI children of the manager, the OracleVM Server children of
		// those groups, then the OVMVirtualMachine children of those servers. Each level is added
		// to the first-level map under its own key.
		ArrayList<Long> parentIDs = new ArrayList<Long>();
		HashMap<String,ArrayList<Long>> childDet = getFirstLevelChild(resId);
		parentIDs = childDet.get("HAI");
		parentIDs= getChildIDs(parentIDs,"OracleVM Server");
		childDet.put("OracleVMServer",parentIDs);
		parentIDs =  getChildIDs(parentIDs,"OVMVirtualMachine");
		childDet.put("OVMVirtualMachine",parentIDs);
		return childDet;
	}

	/*
	 * To get Component Counts for Hyper-V Cluster
	 *@ParentId is Hyper-V Cluster Resource ID.
	 *
	*/
	public static HashMap<String,Long> getHyperVClusterComponentCount(long resId) {
		// Counts the direct children of resId per TYPE in one GROUP BY query, e.g.
		// {"Hyper-V-Server"=3, "ClusterSharedVolume"=2}. Types with no children have no key.
		HashMap<String,Long> clusterComponentList = new HashMap<String,Long>();
		ResultSet rs = null;
		try{
			String clusterComponentCountQuery = "SELECT TYPE,COUNT(TYPE) FROM AM_ManagedObject MO INNER JOIN AM_ParentChildMapper PC ON PC.CHILDID=MO.RESOURCEID and PC.PARENTID=" + resId + " GROUP BY TYPE";
			rs = AMConnectionPool.executeQueryStmt(clusterComponentCountQuery);
			while(rs.next()) {
				clusterComponentList.put(rs.getString(1),rs.getLong(2));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return clusterComponentList;
	}
	/*
 	* To get configuration details for Cluster.
 	*@ResourceId is Cluster Resource Id.
 	*
	*/
	public static void getHyperVClusterConfigurationDetails(Long resourceID,List metricDetails){
		// Wraps the single cluster ID in the same list shape getMODetails produces, so the shared
		// config reader can be reused. Its "Scalar" entry must exist in HyperVConstants. The map
		// added to metricDetails is null when the cluster has no matching config rows.
		HashMap<Long,HashMap<String,String>> metricDetailsForMoResIDsMap = new HashMap<Long,HashMap<String,String>>();
		ArrayList<HashMap<String,Object>> moList = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> moDetails = new HashMap<String, Object>();
		moDetails.put("RESOURCEID",resourceID);
		moList.add(moDetails);
		getConfigDetailsForMoResIDs(moList,"Scalar",metricDetailsForMoResIDsMap);
		metricDetails.add(metricDetailsForMoResIDsMap.get(resourceID));
	}

	/**
	 * Lists the direct children of parentID that have the given TYPE, sorted by display name. Each
	 * child is a map with RESOURCEID as a Long, plus DISPLAYNAME and TYPE. This shape is what the
	 * metric and config readers expect.
	 */
	public static ArrayList<HashMap<String,Object>> getMODetails(long parentID, String resourceType) {
		ArrayList<HashMap<String,Object>> moList = new ArrayList<HashMap<String,Object>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String moDetailsQuery = "SELECT RESOURCEID,DISPLAYNAME,TYPE FROM AM_ManagedObject MO INNER JOIN AM_ParentChildMapper PC ON PC.CHILDID=MO.RESOURCEID AND PC.PARENTID=? AND MO.TYPE=? ORDER BY DISPLAYNAME";
			ps = AMConnectionPool.getPreparedStatement(moDetailsQuery);
			ps.setLong(1,parentID);
			ps.setString(2,resourceType);
			rs = ps.executeQuery();
			while (rs.next()) {
				HashMap<String,Object> moDetails = new HashMap<String, Object>();
				moDetails.put("RESOURCEID",rs.getLong("RESOURCEID"));
				moDetails.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
				moDetails.put("TYPE",rs.getString("TYPE"));
				moList.add(moDetails);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return moList;
	}

	/**
	 * Fills, for each resource in moDetailsList, the two columns named in columnNames from the
	 * newest row of the data table that holds attributeIDs[0]. Both arrays must have at least two
	 * entries, paired by index. Every listed resource gets a map entry, even when it has no data
	 * rows, which later callers rely on.
	 */
	public static void getChildDetailsForChildIDs(String[] attributeIDs,String[] columnNames,ArrayList<HashMap<String,Object>> moDetailsList,HashMap<Long,HashMap<String,String>> metricDetailsForMoResIDsMap){
		try{
			String dataTable = "";
			ResultSet dataTableRs = null;
			try {
				dataTableRs = AMConnectionPool.executeQueryStmt("select DATATABLE from AM_ATTRIBUTES_EXT where ATTRIBUTEID in ("+attributeIDs[0]+")");
				if(dataTableRs.next()) {
					dataTable = dataTableRs.getString("DATATABLE");
				}
			}finally {
				AMConnectionPool.closeResultSet(dataTableRs);
			}
			// The table name read from AM_ATTRIBUTES_EXT is spliced into SQL, so it is checked
			// against the table-name pattern and validity test first, and the method stops when it
			// fails.
			dataTable = AMSecurityUtil.matchTableNamePattern(dataTable);
			if(!SecurityUtil.isValid(dataTable)){
				AMLog.debug("VirtualizationMGUtil : getChildDetailsForChildIDs :: dataTable is null/empty, value="+dataTable);
				return;
			}
			String attributeDetailsQuery = "select "+DBQueryUtil.escapeColumn(columnNames[0],attributeIDs[0])+","+DBQueryUtil.escapeColumn(columnNames[1],attributeIDs[1])+" FROM "+dataTable+" WHERE RESOURCEID=? ORDER BY COLLECTIONTIME DESC";
			// Limits the descending query to one row, so each resource gets only its latest
			// collected values.
			attributeDetailsQuery = DBQueryUtil.getTopNValues(attributeDetailsQuery,1);
			for(HashMap<String,Object> moDetails : moDetailsList) {
				Long resourceID = (Long)moDetails.get("RESOURCEID");
				if(metricDetailsForMoResIDsMap.get(resourceID) == null) {
					metricDetailsForMoResIDsMap.put(resourceID,new HashMap<String, String>());
				}
				PreparedStatement ps = null;
				ResultSet rs = null;
				try {
					ps = AMConnectionPool.getPreparedStatement(attributeDetailsQuery);
					ps.setLong(1, resourceID);
					rs = ps.executeQuery();
					while (rs.next()) {
						HashMap<String, String> metricDetails = metricDetailsForMoResIDsMap.get(resourceID);
						String cpuUtil = rs.getString(columnNames[0]);
						String memUtil = rs.getString(columnNames[1]);
						// Memory values are cut to five characters, e.g. "45.678912" becomes
						// "45.67"; shorter values and null are kept as they are.
						if(memUtil != null && memUtil.length() > 5) {
							memUtil = memUtil.substring(0,5);
						}
						metricDetails.put(columnNames[0], cpuUtil);
						metricDetails.put(columnNames[1], memUtil);
					}
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//Returns the query for cluster shared volume and network child resources of cluster
	public static String getQueryForMoResType(String moResType){
		String selectQuery = "";
		switch(moResType){
			case "ClusterSharedVolume" : selectQuery = "SELECT * FROM AM_HYPERVCLUSTER_CSV_METRICS";
				break;
			case "ClusterNetwork" : selectQuery = "SELECT * FROM AM_HYPERVCLUSTER_NETWORKS_METRICS";
				break;
			default: selectQuery = "";
				break;
		}
		return selectQuery;
	}
	//getting metrics for hyper v cluster child resources
	public static void getMetricDetailsForMoResIDs(ArrayList<HashMap<String,Object>> moDetailsList,String moResType,HashMap<Long,HashMap<String,String>> metricDetailsForMoResIDsMap){
		// Reads metric rows for all listed resources in one IN query and stores, per resource, the
		// columns listed under "DataTableAttributes" for moResType. moResType must be a key of
		// clusterMoResTypesToAttributeTypeMap; that lookup happens outside the try block. A row
		// replaces any map already stored for its resource, so this must run before config values
		// are merged in.
		int index=1;
		int moIDsSize = moDetailsList.size();
		String dataTableQuery = getQueryForMoResType(moResType);
		List<List<String>> columnList = HyperVConstants.clusterMoResTypesToAttributeTypeMap.get(moResType).get("DataTableAttributes");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			dataTableQuery	 += " WHERE RESOURCEID " + DBQueryUtil.getInPreparedStmt(moIDsSize) + " ORDER BY COLLECTIONTIME DESC";
			// The row limit equals the number of resources, e.g. four resources allow at most four
			// of the newest rows across all of them.
			dataTableQuery   = DBQueryUtil.getTopNValues(dataTableQuery,moIDsSize);
			ps = AMConnectionPool.getPreparedStatement(dataTableQuery);
			for(HashMap<String,Object> moDetails : moDetailsList) {
				Long resID = (Long)moDetails.get("RESOURCEID");
				ps.setInt(index++,resID.intValue());
			}
			rs = ps.executeQuery();

			while(rs.next()){
				Integer moResID  = rs.getInt("RESOURCEID");
				HashMap<String,String> moData  = new HashMap<String, String>();
				for(List<String> columnDetails : columnList) {
					String columnName = columnDetails.get(0);
					// The first element of each column entry is the column name; it is read from
					// the result set in upper case.
					moData.put(columnName,rs.getString(columnName.toUpperCase()));
				}
				metricDetailsForMoResIDsMap.put(moResID.longValue(), moData);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	//getting config information for child resources of cluster and network msg
 	public static void getConfigDetailsForMoResIDs(ArrayList<HashMap<String,Object>> moDetailsList,String moResType,HashMap<Long,HashMap<String,String>> metricDetailsForMoResIDsMap) {
		// Adds the latest configuration values of the listed resources into their maps, creating a
		// map where none exists yet. Each config row is matched to a column entry by the attribute
		// ID at index 2 of that entry, and the value is stored under the name at index 0. Rows
		// whose attribute ID matches no entry are dropped. moResType must be a key of
		// clusterMoResTypesToAttributeTypeMap.
		String configTableQuery="SELECT RESOURCEID, ATTRIBUTEID, CONFVALUE FROM AM_CONFIGURATION_INFO";
		List<List<String>> columnList = HyperVConstants.clusterMoResTypesToAttributeTypeMap.get(moResType).get("ConfigAttributes");
		// Types with no config attributes skip the query entirely, leaving the map as the metric
		// step left it.
		if(columnList == null || columnList.size() == 0){
			return;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Integer index = 1;
			// LATEST=1 restricts the rows to the current value of each attribute rather than its
			// history.
			configTableQuery += " WHERE RESOURCEID " + DBQueryUtil.getInPreparedStmt(moDetailsList.size()) + "AND LATEST=1";
			ps = AMConnectionPool.getPreparedStatement(configTableQuery);
			for (HashMap<String, Object> moDetails : moDetailsList) {
				Long resID = (Long) moDetails.get("RESOURCEID");
				// IDs are bound as int, so resource IDs are expected to fit in 32 bits.
				ps.setInt(index++, resID.intValue());
			}
			rs = ps.executeQuery();

			while (rs.next()) {
				Long moResID = rs.getLong("RESOURCEID");
				int attributeID = rs.getInt("ATTRIBUTEID");
				String attributeValue = rs.getString("CONFVALUE");
				if (metricDetailsForMoResIDsMap.get(moResID) == null) {
					metricDetailsForMoResIDsMap.put(moResID, new HashMap<String, String>());
				}
				HashMap<String, String> moData = metricDetailsForMoResIDsMap.get(moResID);
				for (List<String> columnDetails : columnList) {
					int columnID = Integer.parseInt(columnDetails.get(2));
					if (attributeID == columnID) {
						String columnName = columnDetails.get(0);
						moData.put(columnName, attributeValue);
						break;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	//Returns resource details for particular resource type
	public static void getResourceDetailsForResType(Long resourceID,String moResType,List resourceDetailsList){
		
		// Builds one display row per child of resourceID with the given type: metrics, config
		// values, name, type and health and availability. Each row is appended to
		// resourceDetailsList. Nothing is added when the resource has no such children.
		HashMap<Long,HashMap<String,String>> metricDetailsForMoResIDsMap = new HashMap<Long,HashMap<String, String>>();
		ArrayList<HashMap<String,Object>> moDetailsForResTypeMap = getMODetails(resourceID,moResType);		
		if(moDetailsForResTypeMap.isEmpty()) {
			return;
		}
		// Hyper-V servers and VMs read CPU and memory from their own data tables by attribute ID.
		// Every other type uses the metrics table and config from HyperVConstants; for those,
		// metrics are read before config because the metric step replaces each resource's map.
		if(moResType.equals("Hyper-V-Server")) {
			String[] attributesIDs = new String[]{"4112", "4118"};
			String[] columnNames = new String[]{"PercentTotalProcessorRunTime","MemoryUtilization"};
			getChildDetailsForChildIDs(attributesIDs,columnNames,moDetailsForResTypeMap,metricDetailsForMoResIDsMap);
		}else if(moResType.equals("HyperVVirtualMachine")) {
			String[] attributesIDs = new String[]{"4218", "4220"};
			String[] columnNames = new String[]{"CPUUtilization","MemoryUsed"};
			getChildDetailsForChildIDs(attributesIDs,columnNames,moDetailsForResTypeMap,metricDetailsForMoResIDsMap);
			// VM config is read with the "ClusterVM" entry of HyperVConstants, not the VM's own
			// type.
			getConfigDetailsForMoResIDs(moDetailsForResTypeMap,"ClusterVM",metricDetailsForMoResIDsMap);
		}else {
			getMetricDetailsForMoResIDs(moDetailsForResTypeMap, moResType,metricDetailsForMoResIDsMap);
			getConfigDetailsForMoResIDs(moDetailsForResTypeMap,moResType,metricDetailsForMoResIDsMap);
		}

		for(HashMap<String,Object> moDetails : moDetailsForResTypeMap) {
			Long moResID = (Long)moDetails.get("RESOURCEID");
			String moDisplayName = (String)moDetails.get("DISPLAYNAME");
			String moType = (String)moDetails.get("TYPE");
			// Relies on the steps above having created a map for every listed resource.
			HashMap<String, String> moDetailsForMoResIDMap = metricDetailsForMoResIDsMap.get(moResID);
			moDetailsForMoResIDMap.put("RESOURCEID", moResID.toString());
			moDetailsForMoResIDMap.put("DISPLAYNAME", moDisplayName);
			moDetailsForMoResIDMap.put("TYPE", moType);
			Properties alert = getAvailHealthStatus(moResID, moType);
			Map availHealthDetails = getAvailHealthStatusAndMsg(moResID,moType,alert);
			moDetailsForMoResIDMap.putAll(availHealthDetails);
			resourceDetailsList.add(moDetailsForMoResIDMap);
		}
	}


		//Returns Hyper-V server/Vir-machine details of Cluster /cluster shared volume with availHealthstatus
	public static void getHyperVClusterChildDetails(long resourceID,String childType,ArrayList<Object> childDetails){
		// Lighter form of getResourceDetailsForResType. For each child of the given type it builds
		// a fresh map with ID, name, type and health and availability, and reads no metrics or
		// config.
		ArrayList<HashMap<String,Object>> moDetailsForResTypeMap = getMODetails(resourceID,childType);
		for(HashMap<String,Object> moDetails : moDetailsForResTypeMap){
			Long moResID = (Long)moDetails.get("RESOURCEID");
			String moDisplayName = (String)moDetails.get("DISPLAYNAME");
			String moType = (String)moDetails.get("TYPE");
			HashMap<String,String> childDetailsMap = new HashMap<String, String>();
			childDetailsMap.put("RESOURCEID", moResID.toString());
			childDetailsMap.put("DISPLAYNAME", moDisplayName);
			childDetailsMap.put("TYPE", moType);
			Properties alert = getAvailHealthStatus(moResID, moType);
			Map availHealthDetails = getAvailHealthStatusAndMsg(moResID,moType,alert);
			childDetailsMap.putAll(availHealthDetails);
			childDetails.add(childDetailsMap);
		}
	}

	//Delete the cluster configuration details
	public static void deleteClusterConfigAttributes(Long cluResID) {
		// Removes all stored configuration rows of the cluster and drops its cached config data,
		// so later reads do not return stale values. On a managed server, the ID is also handed to
		// EnterpriseUtil.handleDeletionInAAM as a one-element array.
		try {
			String query = "DELETE FROM AM_CONFIGURATION_INFO WHERE RESOURCEID="+cluResID;
			AMConnectionPool.executeUpdateStmt(query);
			DBUtil.removeConfigDataForResIdFromCache(cluResID.toString());
			if (EnterpriseUtil.isManagedServer()) {
				String[] resId = new String[1];
				resId[0]= String.valueOf(cluResID);
				EnterpriseUtil.handleDeletionInAAM(resId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*Returns the children of the cluster grouped by resource type: CSV, networks, network messages and Hyper-V servers
	*/
	public static HashMap<String,ArrayList<Long>> getHyperVClusterGrpChildResIDs(long clusterResID) {
		// Groups the cluster's direct children of the four listed types by type, e.g.
		// {"Hyper-V-Server"=[11,12], "ClusterNetwork"=[20]}. A type without children has no key,
		// so callers must handle a null lookup.
		HashMap<String,ArrayList<Long>> childResourceTypeToResourceIdMap = new HashMap<>();
		String hyperVClusterChildIdsQuery="SELECT MO.TYPE,MO.RESOURCEID FROM AM_ManagedObject MO INNER JOIN AM_ParentChildMapper PC ON PC.CHILDID=MO.RESOURCEID AND MO.Type IN ('ClusterSharedVolume','ClusterNetwork','ClusterNetMsg','Hyper-V-Server') AND PC.PARENTID="+clusterResID;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(hyperVClusterChildIdsQuery);
			while(rs.next()) {
				String type = rs.getString("TYPE");
				Long resourceID = rs.getLong("RESOURCEID");
				if(!childResourceTypeToResourceIdMap.containsKey(type)) {
					childResourceTypeToResourceIdMap.put(type,new ArrayList<Long>());
				}
				childResourceTypeToResourceIdMap.get(type).add(resourceID);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return childResourceTypeToResourceIdMap;
	}
	
	/* Returns children attached to OVM Manager
	 * @Returns childResourceDetailsMap which contains componentType vs list of Component resource IDs present for the given Manager ID
	 */
	public static HashMap<String, ArrayList<Long>> getOVMChildResourceIds(long resourceID) {
		// Starts from the manager's direct children grouped by type and adds one level beneath
		// three of those types. OVMStorage leads to OVMFileSystem, HAI to OracleVM Server, and
		// OracleVM Server to OVMVirtualMachine. Types absent from the first level are skipped.
		HashMap<String, ArrayList<Long>> childResourceDetailsMap = new HashMap<String, ArrayList<Long>>();
		List<String> ovmChildTypesAsParent =new ArrayList<String>();
		ovmChildTypesAsParent.add("OVMStorage");
		ovmChildTypesAsParent.add("HAI");
		// HAI comes before OracleVM Server in this list. Its pass replaces the "OracleVM Server"
		// entry with the servers found under the HAI groups, so the VM lookup then runs on those
		// servers.
		ovmChildTypesAsParent.add("OracleVM Server");
		ArrayList<Long> parentIDs=new ArrayList<Long>();	
		parentIDs.add(resourceID);
		childResourceDetailsMap = getFirstLevelChild(resourceID);
		try {
			for (int i=0;i<ovmChildTypesAsParent.size();i++) {
				ArrayList<Long> childList = new ArrayList<Long>();
				String childType=null;
				String parentType = ovmChildTypesAsParent.get(i);
				ArrayList<Long> parentIds = childResourceDetailsMap.get(parentType);
				if(parentIds!=null) {
					if("OVMStorage".equals(parentType)) {
						childType = "OVMFileSystem";
					}else if("HAI".equals(parentType)) {
						childType = "OracleVM Server";
					}else if("OracleVM Server".equals(parentType)) {
						childType = "OVMVirtualMachine";
					}
					childList = getChildIDs(parentIds,childType);
					childResourceDetailsMap.put(childType, childList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AMLog.debug("Child Resource Details Map==>"+childResourceDetailsMap);
		return childResourceDetailsMap;
	}
	
	/**
	 * Returns the direct children of resId grouped by TYPE, e.g. {"HAI"=[7,8], "OVMStorage"=[9]}.
	 * The result is empty when there are no children or the query fails.
	 */
	public static HashMap<String, ArrayList<Long>> getFirstLevelChild(long resId) {
		HashMap<String, ArrayList<Long>> toRet = new HashMap<String, ArrayList<Long>>();
		PreparedStatement ps = null;
		ResultSet rs =null;
		List<Long> childList = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("SELECT TYPE,RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?)");
			ps.setLong(1, resId);
			rs = ps.executeQuery();
			while(rs.next()) {
				String type = rs.getString(1);
				long childResId = rs.getLong(2);
				// The first child of each type creates its list; every child, including that first
				// one, is then appended to the list held in the map.
				if(toRet.get(type) == null) {
					childList = new ArrayList<Long>();
					toRet.put(type,new ArrayList<Long>());
				}
				childList = toRet.get(type);
				childList.add(childResId);
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		AMLog.debug("getFirstLevelChildis==> OVM==> "+toRet);
		return toRet;
	}
}
