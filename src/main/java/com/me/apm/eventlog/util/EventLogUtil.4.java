package com.me.apm.eventlog.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EventLogUtil {

	
	public static HashMap getResourcetypeSelcted(String[] resourceids) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<Integer> resIds = new ArrayList<>();
		AMConnectionPool.getInstance();
		HashMap<String,ArrayList<Long>> residandtype = new HashMap<String, ArrayList<Long>>();
		try {
			// Entries that are not integers are skipped. With no valid ids the map comes back
			// empty, and on a query error it holds whatever was grouped so far.
			if(resourceids.length > 0){
				for (int i = 0; i < resourceids.length; i++) {
					try {
						resIds.add(Integer.parseInt(resourceids[i]));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(resIds.size() > 0){
					String query = "select RESOURCEID,TYPE from AM_ManagedObject where RESOURCEID"+DBQueryUtil.getInPreparedStmt(resIds.size());
					ps = AMConnectionPool.getPreparedStatement(query);
					for(int i=0;i<resIds.size();i++){
						ps.setInt((i+1), resIds.get(i));
					}
					rs = ps.executeQuery();
					ArrayList<Long> resid = null;
					String restype= "";
					while(rs.next()){
						restype = rs.getString(2);
						if(residandtype.containsKey(restype)){
							resid = residandtype.get(restype);
							resid.add(rs.getLong(1));
						}else{
							resid = new ArrayList<Long>();
							resid.add(rs.getLong(1));
							residandtype.put(restype,resid);
						}
					}
					if(rs != null){
						rs.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return residandtype;
		}finally{
			if (rs!=null) {
				AMConnectionPool.closeStatement(rs);
			}
			AMConnectionPool.closePreparedStatement(ps);
		}
		return residandtype;
	}
	
	public static void applyforAllMonitors(HashMap<String, String> logprops,boolean checkavailable) {
		ResultSet rs = null;
		String rulename = logprops.get("displayname");
		String ruleid = logprops.get("ruleid");
		String status = logprops.get("status");
		Long ruleIdLong = null;
		PreparedStatement psQuery = null;
		try {
			ruleIdLong = Long.parseLong(ruleid);
			
			String[][] WINHealth = null;
			String restypecondn ="";
			List<String> resType = new ArrayList<String>();

			if (checkavailable) {  // fetching the resourcetype to exclude	
				String qury = "select RESOURCETYPE from AM_ATTRIBUTES att inner join AM_EVENTLOGATTRIBUTEMAPPING ae on att.ATTRIBUTEID=ae.ATTRIBUTEID where ae.RULEID="+ruleIdLong;
				try {
					rs = AMConnectionPool.executeQueryStmt(qury);
					// The "-1" entry keeps the NOT IN list non-empty when the rule has no mapped
					// attributes yet.
					resType.add("-1");
					while(rs.next()){
						resType.add(rs.getString(1));
					}
					
				} finally {
					AMConnectionPool.closeResultSet(rs);
				}
				// Resource types that already have an attribute for this rule are left out, so a
				// type is not given a second attribute.
				restypecondn = " and am.RESOURCETYPE NOT "+ DBQueryUtil.getInPreparedStmt(resType.size());
			}
			String healthquery = "select am.RESOURCETYPE,aa.ATTRIBUTEID from AM_ManagedResourceType am "
					+ " inner join AM_ATTRIBUTES aa on am.RESOURCETYPE =aa.RESOURCETYPE "
					+ "where  am.SUBGROUP in ('Windows','VirtualMachine') and aa.TYPE=2"+restypecondn;
			try {
				psQuery=AMConnectionPool.getConnection().prepareStatement(healthquery, 1005,1007);
				if (checkavailable) {  // Set the string in prepared statement			
					for(int i=0;i<resType.size();i++){
						psQuery.setString((i+1), resType.get(i));
					}
				}
				rs = AMConnectionPool.executeQuery(psQuery);
				int rowcountis = 0;
				// The statement is opened scroll-insensitive and read-only (1005, 1007), which
				// lets last() count the rows to size WINHealth and beforeFirst() rewind for the
				// read.
				if (rs.last()) {
					rowcountis = rs.getRow();
					// Move to beginning 
					rs.beforeFirst();
				}
				int kk=0;
				WINHealth = new String[rowcountis][2];
				while (rs.next()) {
					WINHealth[kk][0] = rs.getString(1);
					WINHealth[kk][1] = rs.getString(2);
					kk++;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (rs != null) {
					AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
				}
			}
			HashMap winattrmapping = new HashMap<String,String>();
			// Each new attribute id is the current maximum plus one. The maximum is read again
			// after every row, so the next row starts from whatever is now highest.
			int tempattributeid = DBUtil.getMaxAttributeId();
			// This is the first id this call can create. The cache is refreshed from here on once
			// any attribute was made.
			int attrToUpdateinCache = tempattributeid+1;
			for(int i=0;i<WINHealth.length;i++){
				// When the maximum is not positive, no attribute is created for this row.
				if (tempattributeid > 0) {
					tempattributeid = tempattributeid+1;
					try {
						psQuery = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID"
								+ ",RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
						psQuery.setLong(1, tempattributeid);
						psQuery.setString(2, WINHealth[i][0]);
						psQuery.setString(3, "EventLog Rule :"+rulename);
						psQuery.executeUpdate();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						AMConnectionPool.closePreparedStatement(psQuery);
					}
					
					String query = "insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("+tempattributeid+","+ruleIdLong+")";
					AMConnectionPool.executeUpdateStmt(query);
					if("1".equals(status)){
						String WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("
								+ Long.parseLong(WINHealth[i][1])
								+ ","
								+ tempattributeid + ")";
						AMConnectionPool.executeUpdateStmt(WINquery);
					}
					// Maps the health attribute id to the new rule attribute id. Only rows whose
					// attribute was created get an entry, and only those rows get RCA mapper links
					// below.
					winattrmapping.put(WINHealth[i][1], tempattributeid);
				}
				tempattributeid = DBUtil.getMaxAttributeId();
			}
			if(winattrmapping.size()>0){
				AttributesGlobalCache.updateAttributesDetailsinCache(attrToUpdateinCache,true);
			}
			if("1".equals(status)){  // using the attributeid get Resourceid
				StringBuilder healthid= new StringBuilder();
				for(int i=0;i<WINHealth.length;i++){
					if(!"7601".equals(WINHealth[i][1])){
						healthid.append(Long.parseLong(WINHealth[i][1])+",");
					}
				}
				// The trailing -1 keeps the IN list valid when every health id was skipped.
				healthid.append("-1");
				// The second half of the union adds VM resources whose guest OS contains
				// "Windows", paired with their type's TYPE=2 attributes.
				String queryforrcamapper = 
				"(select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES "
				+ " inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where "
				+ " AM_ATTRIBUTES.ATTRIBUTEID in("+healthid+")) " 
				+ " union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from  AM_ManagedObject as mo,"
				+ "AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' "
				+ "and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
				try {
					rs = AMConnectionPool.executeQueryStmt(queryforrcamapper);
					String rcaquery="";
					int resourceid = -1;
					// RCA mapper rows are written only when this is not the admin server. The
					// resource is both parent and child, linking its health attribute to the rule
					// attribute.
					if (!EnterpriseUtil.isAdminServer()) {
						Statement s = AMConnectionPool.getConnection()
								.createStatement();
						while (rs.next()) {
							resourceid = rs.getInt("RESOURCEID");
							String healthID = rs.getString("ATTRIBUTEID");
							if(winattrmapping.get(healthID) != null){
								rcaquery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID"
										+ ",CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID)"
										+ " values("
										+ resourceid
										+ ","
										+ Long.parseLong(healthID)
										+ ","
										+ resourceid
										+ ","
										+ Long.parseLong(String.valueOf(winattrmapping
												.get(healthID))) + ")";
								s.addBatch(rcaquery);
							}
						}
						try {
							s.executeBatch();
							s.close();
						} catch (Exception e) {
							if (s != null) {
								s.close();
							}
						}
					}
				} finally {
					AMConnectionPool.closeResultSet(rs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resetPreviousState(HashMap<String, String> logprops,String prescope,String currentscope, String[] associatedmontypes) {
		Long ruleIdLong = null;
		try {
			String ruleid = logprops.get("ruleid");
			ruleIdLong = Long.parseLong(ruleid);
			// The new scope is stored first. Cleanup then depends on the move from prescope to
			// currentscope. If currentscope is not an integer, the update throws and nothing else
			// runs.
			AMConnectionPool.executeUpdateStmt("update AM_GLOBALEVENTLOGRULES set RULESCOPE="+Integer.parseInt(currentscope)+" where RULEID="+ruleIdLong);
			if("2".equals(currentscope) || "3".equals(currentscope)) {
				if("0".equals(prescope)){
					deleteAllMonitorsState(logprops, false, associatedmontypes);
				}else if("1".equals(prescope)){
					String[] residstoreset = getResourcetypetodeleteandinsert(true, logprops, associatedmontypes);
					deleteResourceGroups(logprops,residstoreset[0]); // delete the selected group id
				}
				// This check is separate from the one above, so a move between scopes 2 and 3 also
				// clears the old resource id mappings.
				if("2".equals(prescope) || "3".equals(prescope)){
					String[] residstoreset = getResourceidstodeleteandinsert(logprops,true);
					deleteResourceidfromRCAMapper(residstoreset[0],true,logprops);
				}
			}else {
				if("2".equals(prescope) || "3".equals(prescope)){
					String[] residstoreset = getResourceidstodeleteandinsert(logprops,true);
					deleteResourceidfromRCAMapper(residstoreset[0],true,logprops);
					if("3".equals(prescope)) {
						// Only a previous scope of 3 has rows in AM_EVENTLOGHAIDMAPPER to remove.
						AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGHAIDMAPPER where RULEID="+ruleIdLong);
					}
				}else if("0".equals(prescope) && "1".equals(currentscope)){
					deleteAllMonitorsState(logprops, true, associatedmontypes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteAllMonitorsState(HashMap<String, String> logprops,	boolean deleteothers,String[] assignedmontypes) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Long ruleIDLong = null;
		
		try {
			String ruleid = logprops.get("ruleid");			
			ruleIDLong = Long.parseLong(ruleid);
			// Both lists start with -1 so every IN clause below is non-empty, even when the rule
			// has no attributes.
			String rulesAttrList = "-1";
			String rulesAttrStrList = "'-1'";
			// With deleteothers, attributes whose resource type is listed in assignedmontypes are
			// kept. Each entry is split on '#', and only the part before it is the type.
			if(deleteothers){
				String[] echvalue = new String [2];
				ArrayList notrestypes = new ArrayList<String>();
				for(int jj =0;jj<assignedmontypes.length;jj++){
					echvalue = assignedmontypes[jj].split("#");
					notrestypes.add(echvalue[0]);
				}
				ps = AMConnectionPool.getPreparedStatement("select att.ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING ae inner join AM_ATTRIBUTES att on ae.ATTRIBUTEID =att.ATTRIBUTEID where RULEID=? and att.RESOURCETYPE not "+DBQueryUtil.getInPreparedStmt(notrestypes.size()));
				ps.setLong(1, ruleIDLong);
				// Parameter 1 is the rule id, so the type placeholders start at 2.
				int j=2;
				for(int i=0;i<notrestypes.size();i++){
					ps.setString(j, (String)notrestypes.get(i));
					j++;
				}
			}else{
				ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID=?");
				ps.setLong(1, ruleIDLong);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				rulesAttrList+=","+rs.getInt("ATTRIBUTEID");
				// ALERT and EVENT hold the attribute id in CATEGORY, compared as a quoted string.
				rulesAttrStrList+=",'"+rs.getInt("ATTRIBUTEID")+"'";
			}
			rs.close();
			String deletequery1 = "delete from ALERT where CATEGORY in" + " ("
					+ rulesAttrStrList + ")";
			String deletequery2 = "delete from EVENT where CATEGORY in" + " ("
					+ rulesAttrStrList + ")";
			String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in"
					+ " (" + rulesAttrList + ")";
			String deletequery4 = "delete from AM_RCAMAPPER where"
					+ " CHILD_RESOURCEATTRIBUTEMAPPERID in" + " (" + rulesAttrList
					+ ")";
			String deletequery5 = "delete from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="
					+ ruleIDLong + " and ATTRIBUTEID in" + " (" + rulesAttrList + ")";
			String deletequery7 = "delete from AM_ATTRIBUTES where ATTRIBUTEID in"
					+ " (" + rulesAttrList + ")";
			
			// Alerts, events, dependencies, RCA links and rule mappings are removed before the
			// AM_ATTRIBUTES rows they refer to. The cache is cleared last with the same id list.
			AMConnectionPool.executeUpdateStmt(deletequery1);
			AMConnectionPool.executeUpdateStmt(deletequery2);
			AMConnectionPool.executeUpdateStmt(deletequery3);
			AMConnectionPool.executeUpdateStmt(deletequery4);
			AMConnectionPool.executeUpdateStmt(deletequery5);
			AMConnectionPool.executeUpdateStmt(deletequery7);
			
			AttributesGlobalCache.removeAttributesFromCache(rulesAttrList);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	/**
	 * inserresids is a comma-separated list of resource ids. RCA rows are added only when status
	 * is "1" and this is not the admin server. Resource id mapper rows are always added. All
	 * inserts go out in one batch at the end.
	 */
	public static void insertselectedResidinRCAMapper(String inserresids,HashMap<String, String> logprops){
		String ruleid = logprops.get("ruleid");
		String status = logprops.get("status");
		String restypehealthid = "";
		try {
			inserresids.split(",");
			String eachattribute="-1";
			Object[] mappedrestpes = getAttributeIdForResourceidMapping(inserresids, logprops);
			HashMap<String,ArrayList<String>> restypematched = (HashMap) mappedrestpes[0];
			HashMap<String,String> attributeidsmapping = (HashMap)mappedrestpes[1];
			Set<String> keys = restypematched.keySet();
			Iterator<String> it = keys.iterator();
			ArrayList<String> matchedresids = null;
			String key ="";
			Statement s = AMConnectionPool.getConnection().createStatement();
			String rcaquery= "", rsmapperyqry="";

			
			while(it.hasNext()){
				key = it.next();
				matchedresids = restypematched.get(key);
				eachattribute = attributeidsmapping.get(key);
				// The parent side of each RCA link is the health attribute of the resource's type.
				// The child side is the rule attribute for that type.
				restypehealthid = String.valueOf(AMAttributesCache.getHealthId(key));
				Iterator<String> itres = matchedresids.iterator(); 
				while(itres.hasNext()){
					String resourcecidindvl = itres.next();
					
					if ("1".equals(status) && !EnterpriseUtil.isAdminServer()) {
						rcaquery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("
								+ Long.parseLong(resourcecidindvl)
								+ ","
								+ Long.parseLong(restypehealthid)
								+ ","
								+ Long.parseLong(resourcecidindvl)
								+ ","
								+ Long.parseLong(eachattribute)
								+ ")";
						s.addBatch(rcaquery);
					}
					rsmapperyqry = "insert into AM_EVENTLOGRESOURCEIDMAPPER (RULEID,RESOURCEID) values ("
							+ Long.parseLong(ruleid)
							+ ","
							+ Long.parseLong(resourcecidindvl) + ")";
					s.addBatch(rsmapperyqry);
				}
			}
			try {
				s.executeBatch();
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (s != null) {
					s.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns {resource type -> resource ids, resource type -> rule attribute id}. If an error
	 * happens, the array is returned as filled so far, and its slots may be null.
	 */
	public static Object[] getAttributeIdForResourceidMapping(String resourceids,HashMap<String, String> logprops) {
		ResultSet rs = null;
		PreparedStatement prepStmt = null;
		HashMap<String, ArrayList<String>> restypematched = new HashMap<String, ArrayList<String>>();
		HashMap<String, String> attributeidsmapping = new HashMap<String, String>();
		String ruleid = logprops.get("ruleid");
		String[] resourceidArray = null;
		Object[] ob = new Object[2];
		try {
			// An empty input becomes "-1", so the IN clause has one placeholder and matches no
			// resource.
			if(resourceids.isEmpty()){
				resourceids = "-1";
			}
			AMSecurityUtil.parseLongArray(resourceids);
			resourceidArray = resourceids.split(",");
			// The left join keeps resources whose type has no attribute for this rule. Their
			// attribute id comes back null.
			String query = "select mo.RESOURCEID,mo.TYPE,att.ATTRIBUTEID from AM_ManagedObject mo left join AM_ATTRIBUTES att"
					+ " on mo.TYPE=att.RESOURCETYPE and att.ATTRIBUTEID in (select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID ="
					+ Long.parseLong(ruleid) + " ) where RESOURCEID" + DBQueryUtil.getInPreparedStmt(resourceidArray.length);
			prepStmt = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < resourceidArray.length; i++) {
				prepStmt.setLong((i + 1), AMSecurityUtil.parseLong(resourceidArray[i]));
			}
			rs = AMConnectionPool.executeQuery(prepStmt);
			String resid = "";
			String restype = "";
			String attretype = "";
			while (rs.next()) {
				resid = String.valueOf(rs.getInt("RESOURCEID"));
				restype = rs.getString(2);
				attretype = rs.getString(3);
				if (restypematched.containsKey(restype)) {
					ArrayList<String> residlist = restypematched.get(restype);
					residlist.add(resid);
				} else {
					ArrayList<String> residlist = new ArrayList<String>();
					residlist.add(resid);
					restypematched.put(restype, residlist);
					String attributeid = rs.getString(3);
					// An attribute is generated only on the first row seen for a type, so each
					// type gets at most one new attribute.
					if (attributeid == null) {
						attributeid = generateAttribute(restype, logprops);
					}
					attributeidsmapping.put(restype, attributeid);
				}
			}
			ob[0] = restypematched;
			ob[1] = attributeidsmapping;
		} catch (Exception e) {
			e.printStackTrace();
			return ob;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
		}
		return ob;
	}
	/**
	 * Creates an attribute for resourcetype with id max+1 and maps it to the rule. Returns "-1" if
	 * the maximum is not positive or any step fails.
	 */
	public static String generateAttribute(String resourcetype,HashMap<String, String> logprops) {
		PreparedStatement psQuery = null;
		String attributeid = "-1";
		try {
			int tempattributeid = DBUtil.getMaxAttributeId();
			if (tempattributeid > 0) {
				tempattributeid = tempattributeid + 1;
				String rulename = logprops.get("displayname");
				String ruleid = logprops.get("ruleid");
				psQuery = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID"
						+ ",RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
				psQuery.setLong(1, tempattributeid);
				psQuery.setString(2, resourcetype);
				psQuery.setString(3, "EventLog Rule :" + rulename);
				psQuery.executeUpdate();
				String eventlogattributemapping = "insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("
						+ tempattributeid + "," + Long.parseLong(ruleid) + ")";
				AMConnectionPool.executeUpdateStmt (eventlogattributemapping);
				// The id is returned only after both inserts succeed. A failure after the first
				// insert still yields "-1".
				attributeid = String.valueOf(tempattributeid);
				AttributesGlobalCache.updateAttributesDetailsinCache(attributeid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return attributeid;
		} finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		return attributeid;
	}
	
}
