/*
 * Brings the monitoring database in line with the live layout of a Xen pool: which hosts belong to
 * a pool, and which VMs run on a host. Each method reads all monitors of one type with their
 * current parent and compares each uuid against the live map the caller supplies. It sorts the
 * monitors into attach and delete lists, then rewrites parent-child links and data collection
 * state. updateAndDeleteHostsInPool sets DCStarted to 7 and unmanages VMs whose host was detached.
 * handleVMMotion sets DCStarted back to 1 for unparented VMs it finds at 7 on a live host. The
 * static miss counter is shared by every call for every host.
 */
package com.calvodex.appmanager.xen.xenserver.operation;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMResourceDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class XenMotionHandler {
	// Number of consecutive polls a VM has been missing from its host, per VM resource id
	private static ConcurrentHashMap<String, Integer> deleteMonitorQueue = new ConcurrentHashMap<String, Integer>();
	/**
	 * Compares the hosts recorded under pools with the live uuid-to-name map of pool resourceID.
	 * Hosts gone from the map are detached and hosts now in it are attached, and the VMs left
	 * without a host are set to DCStarted 7 and unmanaged. Query errors are only printed, so
	 * processing goes on with whatever rows were read, while errors from the later steps are
	 * thrown.
	 */
	public static void updateAndDeleteHostsInPool(String resourceID, HashMap<String, Object> hostDetails, HashMap<String, String> liveUuidNameMapForPool) throws Exception{

		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+resourceID+"] inside updateAndDeleteHostsInPool....");
		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+resourceID+"] liveUuidNameMapForPool :" +liveUuidNameMapForPool);
		ResultSet resultSet = null;
		String query = null;
		Vector hostsToDeleteForPool = new Vector();
		Vector hostsToAssociateForPool = new Vector();
		Vector vmsToEnableDC = new Vector();
		HashMap oldParentIdMap = new HashMap();
		// Each XenServerHost row carries its pool parent, if any (only groups of type 1013 join),
		// and the configuration value of attribute 15019, which is used as the host uuid; the
		// WHERE on ATTRIBUTEID drops hosts that lack that row.
		query = "SELECT AM_ManagedObject.RESOURCEID, PARENTID,CONFVALUE FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON (AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID "+
		" AND AM_PARENTCHILDMAPPER.PARENTID IN (SELECT HAID FROM AM_HOLISTICAPPLICATION WHERE GROUPTYPE='1013')) "+
		" LEFT JOIN AM_CONFIGURATION_INFO ON AM_CONFIGURATION_INFO.RESOURCEID=AM_ManagedObject.RESOURCEID"+
		" WHERE AM_ManagedObject.TYPE='XenServerHost' AND AM_CONFIGURATION_INFO.ATTRIBUTEID='15019'";
		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+resourceID+"] Query used to determine the Host list :"+query);
		try {
			resultSet = AMConnectionPool.executeQueryStmt(query);
			while (resultSet.next()) {
				String hostResId = resultSet.getString(1);
				String parentId = resultSet.getString(2);
				String uuid =  resultSet.getString(3);
				AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+resourceID+"] Host ResID :"+hostResId+" uuid :"+uuid+" parentId:"+parentId);
				// An empty uuid skips the host, while a null uuid still reaches the checks below.
				if(uuid != null && uuid.equals("")){
					continue;
				}else if(!"".equals(parentId) && resourceID.equals(parentId) && !liveUuidNameMapForPool.containsKey(uuid)){
					hostsToDeleteForPool.add(hostResId);
				}else if((parentId != null) && (!parentId.equals("")) && !resourceID.equals(parentId) && liveUuidNameMapForPool.containsKey(uuid)){
					hostsToAssociateForPool.add(hostResId);
					oldParentIdMap.put(hostResId, parentId);
				}else if(parentId == null && liveUuidNameMapForPool.containsKey(uuid)){
					hostsToAssociateForPool.add(hostResId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(resultSet);
		}
		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+resourceID+"] The Host List which are to be associated for this Resource Pool :"+hostsToAssociateForPool);
		if(hostsToAssociateForPool != null && hostsToAssociateForPool.size()>0){
			for (String vmResId : (Vector<String>)hostsToAssociateForPool) {
				String oldParentId = (String)oldParentIdMap.get(vmResId);
				AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+resourceID+"] updating vmResID :"+vmResId+" with new and parent. And oldParent is :"+oldParentId);
				// Links the host to this pool, replacing the old pool link when oldParentId is
				// non-null.
				MGUtil.updateParentChildMapper(resourceID, vmResId, oldParentId, false, true);
				// When a host leaves another pool, its child monitors are unlinked from it and go into
				// the data collection list, and RCA is re-run on the old pool for attributes 17 and 18.
				if(oldParentId != null){
					Vector parentVector = new Vector();
					parentVector.add(AMSecurityUtil.parseLong(vmResId));
					List childList = DBUtil.getChildMonitors(parentVector);
					AMResourceDependencyAdder.deAssociateMonitor(Integer.parseInt(vmResId),new Vector(childList),true,-1,15001,true);
					
					vmsToEnableDC.addAll(childList);
					AMRCAnalyser amrcAnalyser = new AMRCAnalyser();
					amrcAnalyser.applyRCA(Integer.parseInt(oldParentId), 17, System.currentTimeMillis(), true, true, 1);
					amrcAnalyser.applyRCA(Integer.parseInt(oldParentId), 18, System.currentTimeMillis(), true, false, 2);
				}
			}
		}
		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+resourceID+"] The Host List which are to be deleted is :"+hostsToDeleteForPool);
		if(hostsToDeleteForPool.size()>0){
			// Detaches all vanished hosts from the pool in one call; each host's XenServerVM
			// children are then detached from that host and queued like the children of moved
			// hosts.
			MGUtil.deAssociateMonitor(Integer.parseInt(resourceID),hostsToDeleteForPool,false,true);
			for (String hostId : (Vector<String>)hostsToDeleteForPool) {
				Vector resIDList = DBUtil.getChildMonitorsMatchingType(hostId, "XenServerVM");
				AMResourceDependencyAdder.deAssociateMonitor(Integer.parseInt(hostId),resIDList,true,-1,15001,true);
				vmsToEnableDC.addAll(resIDList);
			}
		}

		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+resourceID+"] VM List which are to be enable the data collection :"+vmsToEnableDC);
		// Sets DCStarted 7 in one batch for every queued VM; the loop then unmanages each one and
		// sets the same value on its in-memory collector, if one is registered, so the running
		// collector matches the database.
		NewMonitorUtil.updateDCStarted(7,vmsToEnableDC);
		for (String vmResId : (Vector<String>)vmsToEnableDC) {
			AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+resourceID+"] VM ResID :"+vmResId+" moved to unmanaged state and deassociated from Host");
			DataCollectionControllerUtil.updateUnManageMonitors(new String[0], vmResId);
			AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(vmResId);
			if(collector != null){
				collector.setDCStarted(7);
			}
		}
	
	}

	/**
	 * Compares the XenServerVM monitors with the live uuid-to-name map of one host. VMs that
	 * appear here are attached to this host, and VMs recorded under the host but missing from the
	 * map are deleted after repeated misses. Query errors are printed and not thrown.
	 */
	public static void handleVMMotion(String hostResourceId, HashMap<String, String> liveUuidNameMapForHost) {
		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+hostResourceId+"] inside handle VM Motion");
		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+hostResourceId+"] liveUuidNameMapForHost:" +liveUuidNameMapForHost);
		ResultSet resultSet = null;
		String query = null;
		Vector vmsToDelete = new Vector();
		Vector vmsToAssociate = new Vector();
		Vector vmsToEnableDC = new Vector();
		HashMap oldParentIdMap = new HashMap();
		// The RESOURCENAME column serves as the VM uuid. The parent join excludes group
		// memberships, so parentId is the host link, or null when the VM has none.
		query = "SELECT RESOURCEID, RESOURCENAME, DISPLAYNAME, DCSTARTED, PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON (AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID "+
		" AND AM_PARENTCHILDMAPPER.PARENTID NOT IN (SELECT HAID FROM AM_HOLISTICAPPLICATION)) WHERE AM_ManagedObject.TYPE='XenServerVM'";
		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+hostResourceId+"] Query used to determine the vm list :"+query);
		try {
			resultSet = AMConnectionPool.executeQueryStmt(query);
			while (resultSet.next()) {
				String vmResId = resultSet.getString(1);
				String uuid =  resultSet.getString(2);
				int dcStarted = resultSet.getInt(4);
				String parentId = resultSet.getString(5);
				AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+hostResourceId+"] VM ResID :"+vmResId+" uuid :"+uuid+" dcStarted:"+dcStarted+" parentId:"+parentId);
				if(!"".equals(parentId) && hostResourceId.equals(parentId) && !liveUuidNameMapForHost.containsKey(uuid)){
					// Delete only after the VM has been missing from this host for more than three polls
					if(deleteMonitorQueue.get(vmResId) == null){
						// Counting trace: the first miss stores 1, the second 2 and the third 3;
						// on the fourth consecutive miss the count reaches 4, the VM is queued for
						// deletion and its entry is removed.
						deleteMonitorQueue.put(vmResId, 1);
					}else{
						int intValue = deleteMonitorQueue.get(vmResId);
						intValue ++;
						AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+hostResourceId+"] Delete Monitor Queue for vmResID :"+vmResId+" is :"+intValue);
						if(intValue > 3){
							vmsToDelete.add(vmResId);
							deleteMonitorQueue.remove(vmResId);
						}else{
							deleteMonitorQueue.put(vmResId, intValue);
						}
					}
				}else if((parentId != null) && (!parentId.equals("")) && !hostResourceId.equals(parentId) && liveUuidNameMapForHost.containsKey(uuid)){
					vmsToAssociate.add(vmResId);
					deleteMonitorQueue.remove(vmResId);
					oldParentIdMap.put(vmResId, parentId);
				}else if(parentId == null && liveUuidNameMapForHost.containsKey(uuid)){
					vmsToAssociate.add(vmResId);
					deleteMonitorQueue.remove(vmResId);
					if(dcStarted == 7){
						vmsToEnableDC.add(vmResId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(resultSet);
		}
		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+hostResourceId+"] The VM List which are to be associated for this host :"+vmsToAssociate);
		if(vmsToAssociate != null && vmsToAssociate.size()>0){
			for (String vmResId : (Vector<String>)vmsToAssociate) {
				String oldParentId = (String)oldParentIdMap.get(vmResId);
				AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+hostResourceId+"] updating vmResID :"+vmResId+" with new and parent. And oldParent is :"+oldParentId);
				// Replaces the old host link with this host, or only adds the link when
				// oldParentId is null; RCA then re-evaluates the old host for attribute 15001 now
				// that the VM has left it.
				AMResourceDependencyAdder.updateParentChildMapper(hostResourceId, vmResId, oldParentId, false, true,15000,15001,15000,15001);
				if(oldParentId != null){
					AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+hostResourceId+"] Calling apply rca for oldParent :"+oldParentId);
					new AMRCAnalyser().applyRCA(Integer.parseInt(oldParentId),  15001,System.currentTimeMillis());
				}
			}
		}

		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+hostResourceId+"] VM List which are to be enable the data collection :"+vmsToEnableDC);
		// The batch database update comes first, then any in-memory collector for each VM is set
		// to the same value.
		NewMonitorUtil.updateDCStarted(1,vmsToEnableDC);
		for (String vmResId : (Vector<String>)vmsToEnableDC) {
			AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(vmResId);
			if(collector != null){
				collector.setDCStarted(1);
			}
		}
		
		AMLog.debug("[XenMotionHandler]::[RESOURCEID : "+hostResourceId+"] The VM List which are to be deleted is :"+vmsToDelete);
		if(vmsToDelete != null && vmsToDelete.size()>0){
			// Deletes the VM monitors, then reports the ids through handleDeletionInAAM on a
			// managed server, and finally removes the VMs' unified monitor records.
			DataCollectionControllerUtil.deleteMO("000", vmsToDelete, true);
			if(EnterpriseUtil.isManagedServer()){
				String[] resId = new String[vmsToDelete.size()];
				vmsToDelete.toArray(resId);
				EnterpriseUtil.handleDeletionInAAM(resId);
			}
			VMMonitorDBUtil.deleteVMUnifiedMOs(vmsToDelete);
		}

	}
}
