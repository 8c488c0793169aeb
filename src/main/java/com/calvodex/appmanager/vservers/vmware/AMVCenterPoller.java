package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.calvodex.appmanager.vservers.util.VirtualizationMGUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The poller of a vCenter monitor group (type "vcenter"), started by AM_KeyValueDataCollector
 * with the AM_VCENTER_ARGS values (HOSTNAME, PORT, USERNAME, PASSWORD, VERSION, pollinterval).
 * It reads the datacenters, clusters and resource pools of the vCenter through
 * VCenterDataCollector, keeps the names of the elements already under the vCenter group in step
 * (elements are matched on their vSphere managed object id, stored as RESOURCENAME) and records
 * the outcome of the poll for the group.
 */
public class AMVCenterPoller extends VirtualizationMGUtil implements MGMoPollerInf {

	/**
	 * Stays 0 until setResID is called, so setResID must run before initiateDC.
	 */
	public long resourceID = 0;

	@Override
	public void setResID(String resID) {
		// Long.valueOf throws on a null or non-numeric id.
		resourceID = Long.valueOf(resID);
	}

	@Override
	public void initiateDC(HashMap props) {
		// Taken before the poll, so the recorded time and the next poll count from the start of
		// the poll.
		long collectiontime = System.currentTimeMillis();
		String hostname = (String) props.get("HOSTNAME");
		AMLog.debug("AMVCenterPoller :: vCenter polling initiated for hostname ==> " + hostname);
		String sslVersion = props.get("VERSION") != null ? String.valueOf(props.get("VERSION")) : "SSL";
		// A missing PORT becomes the string "null" through String.valueOf.
		VCenterDataCollector collector = new VCenterDataCollector(hostname, String.valueOf(props.get("PORT")),
				(String) props.get("USERNAME"), (String) props.get("PASSWORD"), sslVersion);
		String message = "am.datacollection.success";
		String type = "information";
		try {
			Hashtable<String, ArrayList<Hashtable<String, Object>>> data = collector.getDataFromVCenter();
			Vector<String> childTreeList = new Vector<String>();
			// Fills the list with the ids of the group and everything below it, which the element
			// look-ups match against.
			ParentChildRelationalUtil.getAllChildMapper(childTreeList, String.valueOf(resourceID), true);
			int newElements = 0;
			// When the answer has no entry for a type, get gives null and that type adds 0.
			newElements += updateElements(data.get("datacenter"), "datacenter.name", childTreeList);
			newElements += updateElements(data.get("cluster"), "clustercomputeresource.name", childTreeList);
			newElements += updateElements(data.get("resourcepool"), "resourcepool.name", childTreeList);
			AMLog.debug("AMVCenterPoller :: vCenter polling completed for resourceID ==> " + resourceID
					+ " :: elements not yet discovered under the group ==> " + newElements);
		} catch (Exception e) {
			type = "error";
			// Some exceptions carry no message, so their toString is recorded instead.
			message = e.getMessage() != null ? e.getMessage() : e.toString();
			AMLog.debug("AMVCenterPoller : initiateDC => Exception while polling the vCenter " + hostname + " : " + message);
			e.printStackTrace();
		}
		// The interval is in seconds and defaults to 300, so the next poll comes 300000 ms after
		// the collection time.
		Object interval = props.get("pollinterval");
		long pollinterval = interval != null ? Long.parseLong(String.valueOf(interval)) : 300L;
		long nextPoll = collectiontime + pollinterval * 1000;
		// Runs on success and failure alike, so the group always gets the outcome of this poll.
		Constants.updateErrors((int) resourceID, type, message, collectiontime, nextPoll, -1, collectiontime);
	}

	/**
	 * For each polled element that stands under the group, renames it when its vSphere name
	 * changed; returns the number of elements that do not stand under the group yet.
	 */
	private int updateElements(List<Hashtable<String, Object>> elements, String nameKey, Vector<String> childTreeList) {
		int missing = 0;
		if (elements == null) {
			return missing;
		}
		for (Hashtable<String, Object> element : elements) {
			// The "name" key holds the managed object id, which is matched against RESOURCENAME.
			// nameKey gives the display name.
			String morId = (String) element.get("name");
			Object displayName = element.get(nameKey);
			int resId = getResourceIdFromChildList(morId, childTreeList);
			if (resId == -1) {
				missing++;
			} else if (displayName != null) {
				renameElement(resId, String.valueOf(displayName));
			}
		}
		return missing;
	}

	private void renameElement(int resId, String displayName) {
		PreparedStatement ps = null;
		try {
			// The DISPLAYNAME<>? test makes the update touch no row when the name is already the
			// same.
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=? AND DISPLAYNAME<>?");
			ps.setString(1, displayName);
			ps.setInt(2, resId);
			ps.setString(3, displayName);
			ps.executeUpdate();
		} catch (Exception e) {
			// A failed rename is only logged, and the other elements are still updated.
			AMLog.debug("AMVCenterPoller : renameElement => " + resId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * The resource id, among the given resource ids (the vCenter group and its children), whose
	 * RESOURCENAME is the given UUID / managed object id; -1 when none.
	 */
	public static int getResourceIdFromChildList(String uuid, Vector<String> childTreeList) {
		if (uuid == null || childTreeList == null || childTreeList.isEmpty()) {
			return -1;
		}
		// One placeholder for each id: three ids give "?,?,?".
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < childTreeList.size(); i++) {
			in.append(i == 0 ? "?" : ",?");
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND RESOURCEID IN (" + in + ")");
			ps.setString(1, uuid.trim());
			for (int i = 0; i < childTreeList.size(); i++) {
				// Parameter 1 is the name, so the ids start at index 2. An id that is not a number
				// throws, and the method returns -1.
				ps.setLong(i + 2, Long.parseLong(childTreeList.get(i).trim()));
			}
			rs = ps.executeQuery();
			// Only the first matching row is used.
			if (rs.next()) {
				return rs.getInt("RESOURCEID");
			}
		} catch (Exception e) {
			AMLog.debug("AMVCenterPoller : getResourceIdFromChildList => " + uuid + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1;
	}
}
