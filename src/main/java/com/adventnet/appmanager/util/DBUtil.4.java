package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Static helpers that run queries through AMConnectionPool; most print and swallow errors and
 * return an empty, default or null result.
 */
public final class DBUtil {

	/**
	 * Username to user id, stored as a string; filled by getUserIdForUserName.
	 */
	public static HashMap username_userid_mapping;

	public static ArrayList<ArrayList> getRows(String query, PreparedStatement ps) {
		ResultSet set = null;
		ArrayList<ArrayList> v = new ArrayList<ArrayList>();
		try {
			if (ps != null) {
				set = AMConnectionPool.executeQuery(ps);
			} else {
				set = AMConnectionPool.executeQueryStmt(query);
			}
			ResultSetMetaData metadata = set.getMetaData();
			int columncount = metadata.getColumnCount();
			while (set.next()) {
				ArrayList<String> row = new ArrayList<String>(columncount);
				for (int i = 1; i <= columncount; i++) {
					// Every column is read as a string, so SQL NULL becomes a null entry in the
					// row.
					String name = set.getString(i);
					row.add(name);
				}
				v.add(row);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
			// The caller's statement is closed here too, so it cannot be reused after this call.
			AMConnectionPool.closePreparedStatement(ps);
		}
		return v;
	}

	public static ArrayList<String> getRowsForSingleColumn(String query) {
		ResultSet set = null;
		ArrayList<String> valueList = new ArrayList<String>();
		try {
			set = AMConnectionPool.executeQueryStmt(query);
			while (set.next()) {
				String name = set.getString(1);
				valueList.add(name);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
		return valueList;
	}

	public static boolean isSharedProbe() {
		String query = "select SITENAME from SITEINFO";
		ArrayList firstrow = DBUtil.getRows(query);
		boolean toRet = false;
		// Shared only when SITEINFO holds more than one site row.
		if (firstrow.size() > 1) {
			toRet = true;
		}
		return toRet;
	}

	public static String getSiteID() {
		String query = "select SITEID from SITEINFO";
		ArrayList firstrow = DBUtil.getRows(query);
		String siteId = null;
		// Null when SITEINFO is empty; with several sites only the first row's id is returned.
		if (firstrow.size() > 0) {
			ArrayList row1 = (ArrayList) firstrow.get(0);
			siteId = (String) row1.get(0);
		}
		return siteId;
	}

	public static String getFirstParentId(String childId) {
		String parentQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID="
				+ (AMSecurityUtil.parseLong(childId, false));
		ArrayList firstrow = DBUtil.getRows(parentQuery);
		String parentId = null;
		// Only the first parent is returned; null means the child has no parent.
		if (firstrow.size() > 0) {
			ArrayList row1 = (ArrayList) firstrow.get(0);
			parentId = AMSecurityUtil.parseLongtoStr((String) row1.get(0), false);
		}
		return parentId;
	}

	public static boolean isChildAlreadyAdded(String childId) {
		boolean toRet = (getFirstParentId(childId) != null) ? true : false;
		return toRet;
	}

	public static String getSingleDataFromDB(String query) {
		String data = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				data = rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return data;
	}

	public static Object getSingleDataFromDB(PreparedStatement ps) {
		Object data = null;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				data = rs.getObject(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the caller's statement as well.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return data;
	}

	public static String getSeverityForAlert(String num) {
		if ("5".equals(num)) // NO I18N
		{
			// The value is "label#image path"; codes other than 1, 4, 5 and 6 give null.
			return "Clear#/images/icon_health_clear.gif"; // NO I18N
		} else if ("4".equals(num)) {
			return "Warning#/images/icon_health_warning.gif"; // NO I18N
		} else if ("1".equals(num)) {
			return "Critical#/images/icon_health_critical.gif"; // NO I18N
		} else if ("6".equals(num)) {
			return "Unknown#/images/icon_health_unknown.gif"; // NO I18N
		} else {
			return null;
		}
	}

	public static String getDisplayName(int resid) {
		ResultSet set = null;
		String displayname = "";//No I18N
		try {
			// Returns the display name of the resource's first parent, not of the resource itself;
			// an empty string when it has no parent.
			String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=" + resid;//No I18N
			set = AMConnectionPool.executeQueryStmt(query);
			if (set.next()) {
				displayname = set.getString("DISPLAYNAME");//No I18N
                                displayname = EnterpriseUtil.decodeString(displayname);
			}
			AMConnectionPool.closeStatement(set);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return displayname;
	}

	public static String getTypeName(int resid) {
		return DBUtil.getTypeName( (long) resid);
	}

	public static String getTypeName(long resid) {
		ResultSet set = null;
		String displayname = "";//No I18N
		try {
			// The UNION covers both primary and secondary managed objects; the first row wins, and
			// an empty string means the id is in neither.
			String query = "SELECT TYPE FROM AM_ManagedObject where  AM_ManagedObject.RESOURCEID=" + resid + " UNION SELECT TYPE FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=" + resid;//No I18N
			set = AMConnectionPool.executeQueryStmt(query);
			if (set.next()) {
				displayname = set.getString("TYPE");//No I18N
			}
			AMConnectionPool.closeStatement(set);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return displayname;
	}

	public static ArrayList<String> getArchiveingTableNamesForResource(String resourceId) {
		ArrayList<String> list = null;
		try {
			ResultSet set = null;
			String query = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ManagedObject,AM_ATTRIBUTES,AM_ATTRIBUTES_EXT WHERE AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE AND AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID " + " AND (AM_ATTRIBUTES_EXT.isarchiveing=1 or AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1) AND AM_ManagedObject.RESOURCEID=" + Long.parseLong(resourceId);
			set = AMConnectionPool.executeQueryStmt(query);
			// The list is null if the id does not parse or the query fails, since it is created
			// only after the query runs.
			list = new ArrayList<String>();
			while (set.next()) {
				list.add(set.getString("ARCHIVEDDATA_TABLENAME"));
			}
			// AM_MinMaxAvgData is always added last, after the tables found for the resource.
			list.add("AM_MinMaxAvgData");//No I18N
			set.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String getArchiveingTableName(String attributeids) {
		ResultSet set = null;
		// Default used when no row matches or any id fails to parse. Ids are split on commas
		// without trimming, so " 12" fails to parse.
		String tablename = "AM_MinMaxAvgData";//No I18N
		String[] attributeIds = attributeids.split(",");
		PreparedStatement ps = null;
		try {
			String query = "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where attributeid " + DBQueryUtil.getInPreparedStmt(attributeIds.length);
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < attributeIds.length; i++) {
				ps.setLong(i + 1, Long.parseLong(attributeIds[i]));
			}
			set = AMConnectionPool.executeQuery(ps);
			// Only the first distinct table is used, even when the ids map to several tables.
			if (set.next()) {
				tablename = AMSecurityUtil.matchTableNamePattern(set.getString("ARCHIVEDDATA_TABLENAME"));//No I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return tablename;
	}

	public static ArrayList getArchTableNameWithExpression(String attributeids) {
		ResultSet set = null;
		ArrayList retList = new ArrayList();
		if (attributeids == null || attributeids.trim().isEmpty()) {
			return retList;
		}
		String[] attids = attributeids.split(",");
		PreparedStatement ps = null;
		try {
			if (!attributeids.trim().equals("") && attids.length > 0) {//No I18N
				ps = AMConnectionPool.getPreparedStatement("select DISTINCT ARCHIVEDDATA_TABLENAME,EXPRESSION from AM_ATTRIBUTES_EXT where ATTRIBUTEID " + DBQueryUtil.getInPreparedStmt(attids.length));
				for (int i = 0; i < attids.length; i++) {
					ps.setLong(i + 1, Long.parseLong(attids[i]));
				}
				set = AMConnectionPool.executeQuery(ps);
				// The result is either empty or exactly [table name, expression]; a null
				// expression becomes "" before the pattern check.
				if (set.next()) {
					retList.add(set.getString("ARCHIVEDDATA_TABLENAME"));//No I18N
					String expression = set.getString("EXPRESSION");//No I18N
					if (expression == null) {
						expression = "";
					}
					expression = AMSecurityUtil.matchAttributesExpressionPattern(expression);
					retList.add(expression);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return retList;
	}

	public static void getChildIDs(Vector toreturn, String resourceid, boolean includeBSG1, boolean fromDTSchedule) {
		ParentChildRelationalUtil.getChildIDs(toreturn, resourceid, includeBSG1, fromDTSchedule);
	}

	public static void getAllChildInTree(Vector<Long> toReturn, long groupId, String resourceType) {
		try {
			// The left outer join gives a null TYPE for a child that has no AM_ManagedObject row.
			String query = "select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
					+ "where AM_PARENTCHILDMAPPER.PARENTID=" + groupId;

			ArrayList<ArrayList> tempList = getRows(query);
			for (ArrayList singleRow : tempList) {
				String chResId = (String) singleRow.get(0);
				long childResourceId = AMSecurityUtil.parseLong(chResId);
				String type = (String) singleRow.get(1);
				if (type.equals(resourceType)) {
					// Matches are added depth first; a child reachable through several groups is
					// added once per path.
					toReturn.add(childResourceId);
				}
				// descend only into groups and EUM monitors
				if (type.equals("HAI") || Constants.resourceTypesEUM.contains(type)) {
					getAllChildInTree(toReturn, childResourceId, resourceType);
				}
			}
		} catch (Exception ex) {
			AMLog.debug("DBUtil :: getAllChildInTree(): Exception occurred while fetching child monitors in the group tree for groupId: " + groupId + " and resourceType: " + resourceType);
			ex.printStackTrace();
		}
	}

	public static Vector assignedBsg(String owner, String cond) {
		Vector v = new Vector();
		ResultSet s = null;
		PreparedStatement ps = null;
		int i = 0;
		try {
			// cond is appended verbatim and must be a complete SQL condition on the joined tables.
			String q1 = "select hao.HAID from AM_HOLISTICAPPLICATION_OWNERS hao, AM_UserPasswordTable pt where hao.OWNERID=pt.USERID and pt.USERNAME=? and " + cond;//No I18N
			ps = AMConnectionPool.getPreparedStatement(q1);
			ps.setString(1, owner);
			s = AMConnectionPool.executeQuery(ps);
			while (s.next()) {
				v.add(s.getString(1));
			}
		} catch (Exception ex) {
			// On failure the request is sent to the error page, and any ids read before the
			// failure are still returned.
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");//No I18N
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(s);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return v;
	}

	public static String getRequiredCondn(String column, Vector vec) {
		return AMSecurityUtil.getINConditionForLongVector(column,vec);
	}

	public static Vector getChildMonitors(Vector parentVec) {
		return getChildMonitors(parentVec, false);
	}

	public static Vector getChildMonitors(Vector parentVec, boolean fetchOnlyMonitors) {
		Vector childVec = new Vector();
		String column = "PARENTID";//No I18N
		String condition = getRequiredCondn(column, parentVec);
		String childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.CHILDID where " + condition;//No I18N
		if (fetchOnlyMonitors) {
			// The extra join keeps only children whose type is listed in AM_ManagedResourceType.
			childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.CHILDID INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE where " + condition;//No I18N
		}
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(childResIdQuery);
			while (rs.next()) {
				long rid = rs.getLong(1);
				// Ids are returned as strings, not as Long values.
				childVec.add(String.valueOf(rid));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return childVec;
	}

	public static Vector getChildMonitorsMatchingType(String parentId, String resourceType) {
		Vector childVec = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;
		// The table joined depends on the resource type, so primary and secondary monitors are
		// both handled.
		String moTable = AMSecondaryManagedObjectUtil.getMOTableName(resourceType);
		String childResIdQuery = "SELECT PCM.CHILDID FROM AM_PARENTCHILDMAPPER PCM JOIN " + moTable + " MO ON MO.RESOURCEID = PCM.CHILDID WHERE MO.TYPE = ? AND PCM.PARENTID = ?";//No I18N
		AMLog.debug("Query to determine the child list :" + childResIdQuery);
		try {
			ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
			ps.setString(1, resourceType);
			// parentId must parse as a long; otherwise the empty vector is returned.
			ps.setLong(2, Long.parseLong(parentId));
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				long rid = rs.getLong(1);
				childVec.add(String.valueOf(rid));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return childVec;
	}

	public static String getImageStatus(String username, String userid) {
		// Resolves to the parent of the working directory: started in /opt/app/bin, home is
		// /opt/app and the photo is looked up at /opt/app/working/users/<username>/<userid>.jpg.
		String home = new File(".").getAbsoluteFile().getParentFile().getAbsoluteFile().getParentFile().getAbsolutePath();
		String Dirpath = home + File.separator + "working" + File.separator + "users" + File.separator + username + File.separator;
		String f1 = Dirpath + userid + ".jpg";
		if ((new File(Dirpath).exists())) {
			if ((new File(f1).exists())) {
				// Returned paths are URLs relative to the requesting page, not file paths.
				return "../users/" + username + "/" + userid + ".jpg";
			} else {
				return "../images/icon_user.gif";
			}
		} else {
			return "../images/icon_user.gif";
		}
	}

	public static void getUserIdForUserName() {
		HashMap toReturn = new HashMap();
		ResultSet set = null;
		String query = "select  username,userid from AM_UserPasswordTable ";//No I18N
		try {
			set = AMConnectionPool.executeQueryStmt(query);
			while (set.next()) {
				toReturn.put(set.getString("username"), String.valueOf(set.getLong("userid")));//No I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}
		// The map is built fully before the static field is replaced, so readers see either the
		// old map or the new one. If the query fails midway, the partly filled map is still
		// published.
		DBUtil.username_userid_mapping = toReturn;
	}

	public static void updateUserMapping(String username, String userid) {
		try {
			// Requires getUserIdForUserName to have run first. An existing entry is never
			// overwritten.
			if (!DBUtil.username_userid_mapping.containsKey(username)) {
				DBUtil.username_userid_mapping.put(username, userid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getDisplaynameForResourcetype(String resourceType) {
		String query = "select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE=?";//No I18N
		PreparedStatement ps = null;
		ResultSet set = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			set = ps.executeQuery();
			// The input type is returned unchanged when no row matches; with several rows the last
			// one wins.
			while (set.next()) {
				resourceType = set.getString("DISPLAYNAME");//No I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return resourceType;
	}

	public static String getDisplaynameforResourceID(String resid) {
		return getDisplaynameforResourceID(resid, false);
	}

	public static String getDisplaynameforResourceID(String resid, boolean ismultiple) {
		ResultSet set = null;
		PreparedStatement ps = null;
		String displayname = "";//No I18N
		try {
			String[] resids = resid.split(",");//No I18N
			int len = resids.length;
			String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID " + DBQueryUtil.getInPreparedStmt(len) + "UNION ALL SELECT AM_Secondary_ManagedObject.DISPLAYNAME FROM AM_Secondary_ManagedObject where AM_Secondary_ManagedObject.RESOURCEID " + DBQueryUtil.getInPreparedStmt(len);//No I18N
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 1; i <= len; i++) {
				ps.setLong(i, Long.parseLong((resids[i - 1]).trim()));
				// Each id is bound twice, once per IN list of the UNION ALL: for "5,7" parameters
				// 1 and 2 get 5 and 7, and parameters 3 and 4 get 5 and 7 again.
				ps.setLong(i + len, Long.parseLong((resids[i - 1]).trim()));
			}
			set = ps.executeQuery();
			// Multiple mode returns every matching name joined by commas, trailing comma removed,
			// without decoding; single mode returns only the first name, decoded.
			if (ismultiple) {
				StringBuilder dispnames = new StringBuilder();
				while (set.next()) {
					dispnames.append(set.getString(1) + ",");//No I18N
				}
				if(dispnames.length()>0)
					displayname = dispnames.substring(0, dispnames.length() - 1);
			} else if (set.next()) {
				displayname = set.getString("DISPLAYNAME");//No I18N
				displayname = EnterpriseUtil.decodeString(displayname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return displayname;
	}

	public static List<Long> getResourceIdsForDisplayNames(List<String> displayNames) {
		List<Long> resourceIds = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// A null or empty list returns an empty result without querying.
			if (displayNames != null && !displayNames.isEmpty()) {
				String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE DISPLAYNAME " + DBQueryUtil.getInPreparedStmt(displayNames.size());
				ps = AMConnectionPool.getPreparedStatement(query);
				for (int i = 0; i < displayNames.size(); i++) { //parameter indexes start at 1
					// setNString keeps display names with non-ASCII characters intact.
					DBQueryUtil.setNString(ps, i + 1, displayNames.get(i));
				}
				rs = ps.executeQuery();
				while(rs.next()) {
					resourceIds.add(rs.getLong("RESOURCEID"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		AMLog.info("DBUtil :: getResourceIdForDisplayNames() :: Given resourceids :: " + resourceIds);
		return resourceIds;
	}

	public static boolean checkandExclude(String[] events) {
		boolean excludeEvent = false;
		try {
			String checkEventId;
			String checkSource;
			String checkCategory;
			String checkUser;
			String checkEventType;
			String checkMessage;
			// The array must hold at least eight entries; a shorter array or a null entry ends in
			// the catch block, and the event is not excluded.
			String hostLogFile = events[0];
			hostLogFile = hostLogFile.toLowerCase().trim();
			String hostEventId = events[1].trim();
			String hostSource = events[2].trim();
			String hostCategory = events[3].trim();
			String hostUser = events[4].trim();
			String hostEventType = events[5].trim().toLowerCase();
			events[6].trim();
			String hostMessage = events[7].trim().toLowerCase();
			Vector ExcludeVector = DBUtil.getExcludeVector();
			for (int i = 0; i < ExcludeVector.size(); i++) {
				checkEventId = (String) ( ( (Vector) ExcludeVector.get(i)).get(0));
				checkSource = (String) ( ( (Vector) ExcludeVector.get(i)).get(1));
				checkCategory = (String) ( ( (Vector) ExcludeVector.get(i)).get(2));
				checkUser = (String) ( ( (Vector) ExcludeVector.get(i)).get(3));
				checkEventType = ( (String) ( ( (Vector) ExcludeVector.get(i)).get(4))).toLowerCase();
				checkMessage = ( (String) ( ( (Vector) ExcludeVector.get(i)).get(5))).toLowerCase();
				// A rule matches only when every field is "*" or matches: event id, source,
				// category and user by case-insensitive equality, event type and message by
				// case-insensitive substring. The first matching rule excludes the event.
				if ( (checkEventId.equals("*") || hostEventId.equalsIgnoreCase(checkEventId)) && (checkSource.equals("*") || hostSource.equalsIgnoreCase(checkSource)) && (checkCategory.equals("*") || hostCategory.equalsIgnoreCase(checkCategory)) && (checkUser.equals("*") || hostUser.equalsIgnoreCase(checkUser)) && (checkEventType.equals("*") || hostEventType.indexOf(checkEventType) != -1) && (checkMessage.equals("*") || hostMessage.indexOf(checkMessage) != -1))
				{
					excludeEvent = true;
					return excludeEvent;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return excludeEvent;
	}

	public static boolean checkandExclude(Vector eventVector) {
		Vector ExcludeVector = getExcludeVector();
		boolean excludeEvent = false;
		// With no exclusion rules, nothing is excluded and the event is not read.
		if ( (ExcludeVector == null) || (ExcludeVector.size() == 0)) {
			return excludeEvent;
		}
		// The vector must hold at least eight string entries; otherwise false is returned.
		String[] events = new String[8];
		try {
			events[0] = (String) eventVector.get(0);
			events[1] = (String) eventVector.get(1);
			events[2] = (String) eventVector.get(2);
			events[3] = (String) eventVector.get(3);
			events[4] = (String) eventVector.get(4);
			events[5] = (String) eventVector.get(5);
			events[6] = (String) eventVector.get(6);
			events[7] = (String) eventVector.get(7);
			return DBUtil.checkandExclude(events);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static int isWMIVersionChanged(int version, String montype) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		// -1 is returned when no row exists for montype; otherwise the stored version is returned.
		int preversion = -1;
		try {
			ps = AMConnectionPool.getPreparedStatement("select VERSION from WMICONFIGDETAILS where MONTYPE=?");//No I18N
			ps.setString(1, montype);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				preversion = rs.getInt(1);
			}
			if (preversion != version) {
				return preversion;
			}
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
			AMConnectionPool.closePreparedStatement(ps);
		}
		return preversion;
	}

}
