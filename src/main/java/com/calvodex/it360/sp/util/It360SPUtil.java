/*
 * Builds the maps behind the customer and BSG hierarchy views. getObjectsInHierarchy sends
 * "customerlist" requests to getCustomerList and every other type to getBSGsInHierarchy, which as
 * written returns null. getObjectsTable groups flat parent-child rows into an ordered parent list
 * and a per-parent child table, optionally suffixing parent names with a managed-server name.
 * getBVIdsForResouceIds also returns null as written.
 */
package com.calvodex.it360.sp.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class It360SPUtil implements It360SPConstants {
	
	public static HashMap getObjectsInHierarchy(String reqType, boolean selectedObj, String selectedCustId) {
		AMLog.debug("[SP-UM-It360SPUtil] REQUEST-TYPE : " + reqType + " SELECTED-OBJECT : " + selectedObj + " SELECTED-CUSTOMERID : " + selectedCustId);
		if("customerlist".equals(reqType)) {
			return getCustomerList();
		}
		return getBSGsInHierarchy(reqType, selectedObj, selectedCustId);
	}

	public static HashMap getBSGsInHierarchy(String reqType, boolean selectedObj, String selectedCustId) {
		HashMap objTable = null;
		return objTable;
	}

	/**
	 * Each row is an ArrayList with parent id, name and type at indexes 0, 1 and 3, and child id,
	 * name and type at 4, 5 and 6. Index 2 is not read. The result maps "parents" to a table
	 * holding "parentList" (one [id, name, type] per parent, in first-seen order). It maps
	 * "childs" to parent id → [childId, childName] pairs, listing children whose type equals cType
	 * first.
	 */
	public static HashMap getObjectsTable(ArrayList list, String reqType) {
		ArrayList objList = new ArrayList();
		ArrayList parentList = new ArrayList();
		Hashtable childMOsForMG = new Hashtable();
		Hashtable childMOs = new Hashtable();
		Hashtable childTable = null;
		Hashtable parentTable = null;
		HashMap objTable = null;
		String pType = "";
		String cType = "";

		// cType decides which children are listed first. For an unrecognised reqType it stays
		// empty, so every child with a non-empty type goes to childMOs.
		if ("allbsgs".equals(reqType)) {
			pType = "BSG0";
			cType = "BSG1";
		} else if ("selectedcustomer".equals(reqType) || "allbsgs".equals(reqType) || "selectedreseller".equals(reqType)) {
			pType = "CUSTOMER";
			cType = "SITE";
		} else if ("allresellers".equals(reqType)) {
			pType = "RESELLER";
			cType = "CUSTOMER";
		}

		for (int i = 0; i < list.size(); i++) {
			ArrayList row = (ArrayList) list.get(i);
			String parentId = (String) row.get(0);
			String parentName = (String) row.get(1);
			String parentType = (String) row.get(3);
			String childId = (String) row.get(4);
			String childName = (String) row.get(5);
			String childType = (String) row.get(6);
			// A parent counts as seen once either table holds it. The empty list stored for a
			// childless first row keeps later rows of that parent on this branch.
			if (childMOsForMG.containsKey(parentId) || childMOs.containsKey(parentId)) {
				ArrayList childMO = null;
				if (childType != null) {
					if (childType.equals(cType)) {
						if (childMOsForMG.get(parentId) != null) {
							childMO = (ArrayList) childMOsForMG.get(parentId);
						} else {
							childMO = new ArrayList();
							childMOsForMG.put(parentId, childMO);
						}
					} else {
						if (childMOs.get(parentId) != null) {
							childMO = (ArrayList) childMOs.get(parentId);
						} else {
							childMO = new ArrayList();
							childMOs.put(parentId, childMO);
						}
					}
					ArrayList singleRow = new ArrayList();
					// The literal string "null", in any case, is treated like a missing child id.
					if (childId != null && !childId.equalsIgnoreCase("null")) {
						if (childMO != null) {
							singleRow.add(childId);
							singleRow.add(childName);
							childMO.add(singleRow);
						}
					}
				}
			} else {
				ArrayList childMO1 = new ArrayList();
				ArrayList singleRow1 = new ArrayList();
				if (childId != null && !childId.equalsIgnoreCase("null") && childType != null) {
					singleRow1.add(childId);
					singleRow1.add(childName);
					childMO1.add(singleRow1);
					// On a parent's first row, as on later rows, children of type cType go to the
					// list that is placed first. cType is set only for the recognised request types.
					if(childType.equals(cType))
						childMOsForMG.put(parentId, childMO1);
					else
						childMOs.put(parentId, childMO1);
				}
				else {
					ArrayList dummylist = new ArrayList();
					//If no child MO present add an empty ArrayList
					childMOs.put(parentId, dummylist);
				}
				ArrayList singleMG = new ArrayList();
				singleMG.add(parentId);
				try {
					if("allbsgs".equals(reqType) && EnterpriseUtil.isAdminServer) {
						// Integer division rounds the parent id down to a multiple of RANGE. With
						// a RANGE of 1000, id 3045 gives "3000". A non-numeric id throws into the
						// outer catch, leaving the name unchanged.
						String tempRange = String.valueOf(
								EnterpriseUtil.RANGE * ( Integer.parseInt(parentId)/EnterpriseUtil.RANGE));
						try {
							String managedServerDispName =
									EnterpriseUtil.getMangagedServerDisplayName(tempRange);
							if (managedServerDispName != null && !managedServerDispName.equals("")) {
								parentName += ("_" + managedServerDispName);
							}
						}catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				singleMG.add(parentName);
				singleMG.add(parentType);
				parentList.add(singleMG);
			}
		}

		childTable = new Hashtable();
		for (int i = 0; i < parentList.size(); i++) {
			ArrayList row = (ArrayList) parentList.get(i);
			String pId = (String) row.get(0);

			ArrayList mosInOrder = new ArrayList();
			// mosInOrder is the same list object stored in childMOsForMG, so appending the other
			// children also extends that stored list.
			if (childMOsForMG.get(pId) != null) {
				mosInOrder = (ArrayList) childMOsForMG.get(pId);
			}
			if (childMOs.get(pId) != null) {
				ArrayList monitors = (ArrayList) childMOs.get(pId);
				for (int w = 0; w < monitors.size(); w++) {
					mosInOrder.add(monitors.get(w));
				}
			}

			// Parents with no children get no entry in childTable.
			if (mosInOrder != null && mosInOrder.size() > 0) {
				childTable.put(pId, mosInOrder);
			}
		}

		parentTable = new Hashtable();
		parentTable.put("parentList", parentList);

		objTable = new HashMap();
		objTable.put("parents", parentTable);
		objTable.put("childs", childTable);

		return objTable;
	}

	/**
	 * Returns every CUSTOMER-type application as the DBUtil.getRows list, nested under
	 * "customerTable" and then "customerList".
	 */
	public static HashMap getCustomerList() {
		String query = "select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT haext on haext.RESOURCEID=ammo.RESOURCEID and haext.APP_TYPE='CUSTOMER'";
		ArrayList list = DBUtil.getRows(query);
		HashMap custListMap = new HashMap();
		Hashtable custTable = new Hashtable();
		custTable.put("customerList", list);
		custListMap.put("customerTable", custTable);
		AMLog.debug("[SP-UM-It360SPUtil] CUSTOMER-LIST : " + custListMap);
		return custListMap;
	}

	public static ArrayList getBVIdsForResouceIds(String resIds, String listType) {
		ArrayList toReturn = null;
		return toReturn;
	}
}
