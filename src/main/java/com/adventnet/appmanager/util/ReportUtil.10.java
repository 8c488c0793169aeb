package com.adventnet.appmanager.util;

import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

public class ReportUtil {

	/**
	 * Recursively resolves the resource type for parent attributes, walking up the attribute hierarchy for child types.
	 *
	 * @param selectedType the currently selected resource (attribute) type
	 * @param attributeid the attribute id used to look up the parent attribute
	 * @return the resolved parent attribute resource type
	 */
	public static String getParentAttribResType(String selectedType, String attributeid) throws Exception {
		try {
			// Only attribute types whose names end in "_ROW" are resolved upward, and only when
			// the attribute is a child type. Any other input is returned as it was given.
			if (selectedType != null && selectedType.endsWith("_ROW") && !"".equals(attributeid) && DBUtil.isChildType(attributeid)) {
				String parentAttId = ReportDataUtilities.getParentAttributeID(attributeid);
				// If there is no parent id, the attribute's own details are used. Index 5 of the
				// details array holds the resource type.
				String aid[] = (parentAttId != null) ? DBUtil.getAttributeDetails(parentAttId) : DBUtil.getAttributeDetails(attributeid);
				selectedType = aid[5];
				if (selectedType != null && selectedType.endsWith("_ROW")) {
					// The recursion continues while the parent's type still ends in "_ROW". If
					// parentAttId is null, the call goes on with a null id. Any exception is
					// printed, and the type reached so far is returned.
					selectedType = getParentAttribResType(selectedType, parentAttId);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return selectedType;
	}

	/**
	 * Fetches the list of custom report attributes for the given resource and monitor type.
	 *
	 * @param resid the resource id of the custom monitor
	 * @param type the monitor type whose custom attributes should be listed
	 * @return the list of custom attributes formatted as attribute id and display name
	 */
	public static List getCustomAttributeList(String resid, String type) {
		List attList = new ArrayList();
		ResultSet rs = null;
		String query = null;
		// A comma-separated type such as "A,B" gives two values, and each is bound to its own
		// placeholder in the IN list.
		String types[] = type.split(",");
		PreparedStatement ps = null;
		try {
			// Any type other than these four leaves query null. The getPreparedStatement or
			// contains call then throws, the error is printed, and an empty list is returned.
			if (type.equals("SAP-CCMS")) {
				// The UNION always adds attribute 4002 with a null group name, whatever mapping
				// the resource has.
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,AM_CAM_DC_GROUPS.GROUPNAME from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT,AM_CAM_DC_ATTRIBUTES,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and  AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES.ATTRIBUTEID IN (SELECT ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + Long.parseLong(resid) + ") OR AM_ATTRIBUTES.ATTRIBUTEID=4002) and AM_ATTRIBUTES.resourcetype " + DBQueryUtil.getInPreparedStmt(types.length) + " and AM_ATTRIBUTES.TYPE < 3 AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability') union select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,null from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where  AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID=4002";
			} else if (type.equals("SNMP")) {
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES.ATTRIBUTEID IN (SELECT ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + Long.parseLong(resid) + ") OR AM_ATTRIBUTES.ATTRIBUTEID=1752) and AM_ATTRIBUTES.resourcetype " + DBQueryUtil.getInPreparedStmt(types.length) + " and AM_ATTRIBUTES.TYPE < 3 AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability')";
			} else if (type.equals("Web Service")) {
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES.ATTRIBUTEID IN (SELECT ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + Long.parseLong(resid) + ") OR AM_ATTRIBUTES.ATTRIBUTEID=3506) and AM_ATTRIBUTES.resourcetype in ('Web_Service_Operation') and AM_ATTRIBUTES.TYPE < 3 AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability')";
			} else if (type.equals("RESTAPIMonitor")) {
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES.ATTRIBUTEID IN (SELECT ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + Long.parseLong(resid) + ") OR AM_ATTRIBUTES.ATTRIBUTEID in (select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='RESTAPIMonitor' and ATTRIBUTEID< 10000000)) and AM_ATTRIBUTES.resourcetype in ('RESTAPIMonitor') and AM_ATTRIBUTES.TYPE < 3 AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability')";
			}
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				// Only the SAP-CCMS and SNMP queries have placeholders. The Web Service and
				// RESTAPIMonitor queries name their resource type inline, so nothing is bound for
				// them.
				if (query.contains("?")) {
					for (int i = 0; i < types.length; i++) {
						ps.setString(i + 1, types[i]);
					}
				}
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					// Any attribute named "Health" is skipped, so it never appears as a report
					// column.
					if ("Health".equals(rs.getString("DISPLAYNAME"))) //to hide the Health column in Custom report
					{
						continue;
					}
					String aid = rs.getString("ATTRIBUTEID");
					// A null DISPLAYNAME throws here. The inner catch then stops reading, and the
					// entries gathered so far are returned.
					String aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
					String unit = FormatUtil.getString(rs.getString("UNITS"));
					String groupName = "";
					if (type.equals("SAP-CCMS")) {
						groupName = rs.getString("GROUPNAME");
					}
					// Entries take the form "id#name", and the unit is added when present, e.g.
					// "12#Response Time in ms". A unit of "-" or "" counts as none. The group name
					// is used only when there is no unit, so an SAP-CCMS row never shows both.
					if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
						attList.add(aid + "#" + aname + " " + FormatUtil.getString("in") + " " + unit);
					} else if (groupName != null && !"".equals(groupName)) {
						attList.add(aid + "#" + aname + " " + "(" + rs.getString("GROUPNAME") + ")");
					} else {
						attList.add(aid + "#" + aname);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return attList;
	}




	/**
	 * Returns a HashMap containing monitor-group names and their child monitors.
	 *
	 * @return {@link HashMap} - HashMap containing Group Name and ChildMonitors
	 */

	public static HashMap getMonitorGroups() {
		return getMonitorGroups(false, null);
	}

	/**
	 * Returns a HashMap containing application group names and their children based on the query condition.
	 *
	 * @param customfield flag indicating whether custom fields are involved
	 * @param queryCondition map containing the query condition parameters
	 * @return {@link HashMap} - containing the grouplist and the childlist of each group
	 */

	public static HashMap getMonitorGroups(boolean customfield, HashMap<String, String> queryCondition) {
		return getMonitorGroups(customfield, queryCondition, null);
	}

	/**
	 * Returns a HashMap containing application group names and their children based on the query condition.
	 *
	 * @param customfield flag indicating whether custom fields are involved
	 * @param queryCondition map containing the query condition parameters
	 * @param request the servlet request used to check user privileges
	 * @return {@link HashMap} - containing the grouplist and the childlist of each group
	 */

	public static HashMap getMonitorGroups(boolean customfield, HashMap<String, String> queryCondition,HttpServletRequest request) {
		ArrayList grouplist = new ArrayList();
		HashMap m = new HashMap();
		PreparedStatement ps = null;
		try {
			String customcondition = "";
			String datatable = "";
			// When customfield is true, queryCondition must hold "groupTable" and "qryCon". A null
			// map here throws, and the outer catch then returns an empty map.
			if (customfield) {
				datatable = (String) queryCondition.get("groupTable");
				String qrycon = (String) queryCondition.get("qryCon");
				// A leading comma is added so the custom field table joins the FROM list right
				// after A1.
				customcondition = "and " + datatable + ".RESOURCEID=AM_HOLISTICAPPLICATION.HAID " + qrycon;
				datatable = "," + datatable;
			}
			String privalagedcondition = "";
			if (queryCondition != null && queryCondition.get("privelagedCondition") != null) {
				privalagedcondition = (String) queryCondition.get("privelagedCondition");
			}
			String adminServerMGOnly = "";
			if (queryCondition != null && queryCondition.get("adminServer") != null) {
				adminServerMGOnly = (String) queryCondition.get("adminServer");
			}
			String removeVMMG = "";
			if (queryCondition != null && queryCondition.get("removeVMMG") != null) {
				removeVMMG = (String) queryCondition.get("removeVMMG");
			}
			ArrayList MonitorsinMGs = new ArrayList();
			ArrayList list = new ArrayList(5);
			String query = null;
			// The user sees only groups mapped to them, either through AM_USERRESOURCESTABLE or
			// through the resource ids that Constants returns, and only when the request marks
			// them as privileged. A null request, from the overloads with fewer parameters, lists
			// every group.
			if (request != null && Constants.isPrivilegedUser(request)) {
				if (Constants.isUserResourceEnabled()) {
					String loginUserid = AMSecurityUtil.parseLongtoStr(Constants.getLoginUserid(request));
					query = "select  A1.RESOURCENAME,A1.DISPLAYNAME,child.ACTIONSTATUS as childactionstatus,'-1','-1','-1',AM_HOLISTICAPPLICATION.HAID,AM_UnManagedNodes.resid,AM_PARENTCHILDMAPPER.CHILDID,child.DISPLAYNAME  as test,child.TYPE,A1.ACTIONSTATUS, AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME,secondunmanage.resid,AM_HOLISTICAPPLICATION.TYPE from AM_USERRESOURCESTABLE,AM_ManagedObject as A1 " + datatable + " ,AM_HOLISTICAPPLICATION left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_HOLISTICAPPLICATION.HAID  left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID left outer join AM_ManagedObject as child on child.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_UnManagedNodes as secondunmanage on secondunmanage.resid=child.RESOURCEID left outer join AM_ManagedResourceType  on AM_ManagedResourceType.RESOURCETYPE=child.TYPE where AM_HOLISTICAPPLICATION.HAID=A1.RESOURCEID and AM_USERRESOURCESTABLE.RESOURCEID=A1.RESOURCEID AND AM_USERRESOURCESTABLE.USERID=" + loginUserid + " " + privalagedcondition + customcondition + adminServerMGOnly + removeVMMG + " order by A1.DISPLAYNAME,child.DISPLAYNAME";
				} else {
					Vector resids = Constants.getResourceIdentity(request.getRemoteUser());
					query = "select  A1.RESOURCENAME,A1.DISPLAYNAME,child.ACTIONSTATUS as childactionstatus,'-1','-1','-1',AM_HOLISTICAPPLICATION.HAID,AM_UnManagedNodes.resid,AM_PARENTCHILDMAPPER.CHILDID,child.DISPLAYNAME  as test,child.TYPE,A1.ACTIONSTATUS, AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME,secondunmanage.resid,AM_HOLISTICAPPLICATION.TYPE from AM_ManagedObject as A1 " + datatable + " ,AM_HOLISTICAPPLICATION left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_HOLISTICAPPLICATION.HAID  left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID left outer join AM_ManagedObject as child on child.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_UnManagedNodes as secondunmanage on secondunmanage.resid=child.RESOURCEID left outer join AM_ManagedResourceType  on AM_ManagedResourceType.RESOURCETYPE=child.TYPE where AM_HOLISTICAPPLICATION.HAID=A1.RESOURCEID and " + DBUtil.getCondition("A1.RESOURCEID", resids) + " " + privalagedcondition + customcondition + adminServerMGOnly + removeVMMG + "  order by A1.DISPLAYNAME,child.DISPLAYNAME";
				}
			} else {
				query = "select  A1.RESOURCENAME,A1.DISPLAYNAME,child.ACTIONSTATUS as childactionstatus,'-1','-1','-1',AM_HOLISTICAPPLICATION.HAID,AM_UnManagedNodes.resid,AM_PARENTCHILDMAPPER.CHILDID,child.DISPLAYNAME  as test,child.TYPE,A1.ACTIONSTATUS, AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME,secondunmanage.resid,AM_HOLISTICAPPLICATION.TYPE from AM_ManagedObject as A1 " + datatable + " ,AM_HOLISTICAPPLICATION left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_HOLISTICAPPLICATION.HAID  left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID left outer join AM_ManagedObject as child on child.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_UnManagedNodes as secondunmanage on secondunmanage.resid=child.RESOURCEID left outer join AM_ManagedResourceType  on AM_ManagedResourceType.RESOURCETYPE=child.TYPE where AM_HOLISTICAPPLICATION.HAID=A1.RESOURCEID " + privalagedcondition + customcondition + adminServerMGOnly + removeVMMG + "  order by A1.DISPLAYNAME,child.DISPLAYNAME";
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			// The custom field value is bound to placeholder 1. This assumes the query has only
			// one "?", which would come from qryCon.
			if (queryCondition != null && queryCondition.containsKey("customFieldDataType")) {
				String customFieldValue = (String) queryCondition.get("customFieldValue");
				String customFieldDataType = (String) queryCondition.get("customFieldDataType");
				MyFields.preparedStatementDynamicColumnSetter(ps, 1, customFieldDataType, customFieldValue);
			}
			list = DBUtil.getRows(query, ps);
			Hashtable childMOs = new Hashtable();
			Hashtable childMOsforMG = new Hashtable();
			// Each row is one group-child pair, sorted by group display name and then child
			// display name, so every row for a group is adjacent. The first row seen for a HAID
			// creates that group's entry; later rows for it only append children.
			for (int j = 0; j < list.size(); j++) {
				ArrayList singlerow = (ArrayList) list.get(j);
				String resourcename = (String) singlerow.get(0);
				String displayname = (String) singlerow.get(1);
				String childactionstatus = (String) singlerow.get(2);

				String owner = (String) singlerow.get(3);
				String CREATIONDATE = (String) singlerow.get(4);
				String MODIFIEDDATE = (String) singlerow.get(5);

				String MGresourceid = (String) singlerow.get(6);
				String unmanagednodes = (String) singlerow.get(7);
				String childid = (String) singlerow.get(8);

				String childname = (String) singlerow.get(9);
				String childtype = (String) singlerow.get(10);
				String MGactionstatus = (String) singlerow.get(11);
				String imagepath = (String) singlerow.get(12);
				String shortname = (String) singlerow.get(13);
				String unmanageChildmos = (String) singlerow.get(14);
				String MGType = (String) singlerow.get(15);
				MonitorsinMGs.add(childid);
				// A group is new only when neither table holds its HAID. A group whose first child
				// was "HAI" sits only in childMOsforMG, so both tables must be checked or it would
				// be listed twice.
				if (!childMOs.containsKey(MGresourceid) && !childMOsforMG.containsKey(MGresourceid)) {

					ArrayList childmo1 = new ArrayList();
					ArrayList singrow = new ArrayList();
					// The left joins give a group with no children a single row whose child
					// columns are null. Such a group still gets an empty list in childMOs, so
					// later rows see it as already known and it still shows in grouplist.
					if (childid != null && !childid.equalsIgnoreCase("null") && childtype != null) {
						singrow.add(childid);
						singrow.add(childname);
						singrow.add(childtype);
						singrow.add(imagepath);
						singrow.add(shortname);
						singrow.add(unmanageChildmos);
						singrow.add(childactionstatus);
						childmo1.add(singrow);
						// Children of type "HAI" (nested groups) are kept apart from other
						// monitors so they can be listed first when the two are merged below.
						if (childtype.equals("HAI")) {
							childMOsforMG.put(MGresourceid, childmo1);
						} else {
							childMOs.put(MGresourceid, childmo1);
						}
					} else {
						ArrayList dummylist = new ArrayList();
						childMOs.put(MGresourceid, dummylist);
					}
					ArrayList singlemonitorgroup = new ArrayList();
					singlemonitorgroup.add(resourcename);
					singlemonitorgroup.add(displayname);
					singlemonitorgroup.add(MGType);
					singlemonitorgroup.add(owner);
					singlemonitorgroup.add(CREATIONDATE);
					singlemonitorgroup.add(MODIFIEDDATE);
					singlemonitorgroup.add(MGresourceid);
					// Index 6 is the group's HAID, which the merge loop reads back as the key.
					// Index 7 is always the literal "HAI" because every row here comes from
					// AM_HOLISTICAPPLICATION.
					singlemonitorgroup.add("HAI");
					singlemonitorgroup.add(unmanagednodes);
					singlemonitorgroup.add(MGactionstatus);
					grouplist.add(singlemonitorgroup);
				}

				else {

					ArrayList childmo = null;
					if (childtype != null) {
						if (childtype.equals("HAI")) {
							if (childMOsforMG.get(MGresourceid) != null) {
								childmo = (ArrayList) childMOsforMG.get(MGresourceid);
							} else {
								childmo = new ArrayList();
								childMOsforMG.put(MGresourceid, childmo);
							}
						} else {
							if (childMOs.get(MGresourceid) != null) {
								childmo = (ArrayList) childMOs.get(MGresourceid);
							} else {
								childmo = new ArrayList();
								childMOs.put(MGresourceid, childmo);
							}
						}
						ArrayList singrow = new ArrayList();
						if (childid != null && !childid.equalsIgnoreCase("null") && childmo != null) {
							singrow.add(childid);
							singrow.add(childname);
							singrow.add(childtype);
							singrow.add(imagepath);
							singrow.add(shortname);
							singrow.add(unmanageChildmos);
							singrow.add(childactionstatus);
							childmo.add(singrow);
						}

					}
				}

			}

			Hashtable childlist = new Hashtable();
			try {
				// The order of grouplist gives the group order, and for each group the sub-groups
				// come before plain monitors. A group that ends with no children at all gets no
				// childlist entry, so callers must allow for a missing key.
				for (int k = 0; k < grouplist.size(); k++) {
					ArrayList singlerow = (ArrayList) grouplist.get(k);
					String tempid = (String) singlerow.get(6);
					ArrayList mosinOrder = new ArrayList();
					if (childMOsforMG.get(tempid) != null) {
						// This reuses the list held in childMOsforMG, so adding monitors below
						// also grows that stored list. After this loop only childlist's view of it
						// is used.
						mosinOrder = (ArrayList) childMOsforMG.get(tempid);
					}
					if (childMOs.get(tempid) != null) {
						ArrayList monitors = (ArrayList) childMOs.get(tempid);
						for (int w = 0; w < monitors.size(); w++) {
							mosinOrder.add(monitors.get(w));
						}
					}
					if (mosinOrder != null && mosinOrder.size() > 0) {
						childlist.put(tempid, mosinOrder);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			m.put("grouplist", grouplist);
			m.put("childlist", childlist);
		} catch (Exception ex) {
			ex.printStackTrace();
			// If anything fails, the map returned may be empty or partly filled, with no
			// "grouplist" or "childlist" key.
			return m;
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return m;
	}


	
}
