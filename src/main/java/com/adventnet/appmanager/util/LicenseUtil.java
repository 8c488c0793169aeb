/*
 * Works out which licensed features the free-edition details disable, and how many license units
 * the new license model charges for monitors. Two methods fetch existing EUM agents and add-on
 * monitors whose features are disabled, using DBUtil.getRows. The counting method walks each
 * AM_LICENSE_MODEL row and picks a child-count query through getQuery. It then replaces raw child
 * counts with rounded-up license units from calculateLicenseCount and returns a per-license-type
 * map headed by the adjusted total. The methods are static and keep no fields; the license cache
 * is read only after LicenseModelUtil.loadLicenseConfiguration has been called.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LicenseUtil {

	/**
	 * Returns agent rows (name, id) only when the free edition disallows EUM, leaving out agents
	 * with STATUS 3 and those whose id is a multiple of EnterpriseUtil.RANGE; otherwise the list
	 * is empty.
	 */
	public static ArrayList<ArrayList> getUnsupportedEUMAgents() {
		ArrayList<ArrayList> unsupportedEUMAgents = new ArrayList<ArrayList>();
		try {
			if(!FreeEditionDetails.getFreeEditionDetails().isEUMAllowed()){
			unsupportedEUMAgents=DBUtil.getRows("SELECT AGENTNAME, AGENTID FROM AM_RBMAGENTDATA WHERE AGENTID %"+EnterpriseUtil.RANGE+">0 AND STATUS!=3");
			}
		} catch(Exception e) {
			e.printStackTrace();
			// A failed lookup still hands back an empty list rather than null.
			unsupportedEUMAgents = new ArrayList<ArrayList>();
		}
		return unsupportedEUMAgents;
	}

	/**
	 * Lists managed add-on monitors whose types belong to features the free edition disables,
	 * giving resource id, display name (falling back to resource name), type display name and
	 * image path, and skipping resources suppressed in AM_UnManagedNodes. It returns an empty list
	 * when nothing is disabled and null if building or running the query throws.
	 */
	public static ArrayList<ArrayList> getUnsupportedAddons(String userId, String remoteUser){
		ArrayList<ArrayList> unSupportedMonitors = null;
		StringBuilder addOnQuery = new StringBuilder();
		StringBuilder disabledAddOns = new StringBuilder();
		try{
			// Each disabled feature appends its types as quoted literals; some appends end with a
			// comma and some don't, so neighbouring blocks can meet as 'A''B'.
			if(!FreeEditionDetails.getFreeEditionDetails().isSAPAllowed()) {
				disabledAddOns.append("'"+Constants.ADDON_TYPES.SAP.getType()+"',");
				disabledAddOns.append("'"+Constants.ADDON_TYPES.MaxDB.getType()+"',");
				disabledAddOns.append("'"+Constants.ADDON_TYPES.SAPCCMS.getType()+"',");
				disabledAddOns.append("'"+Constants.ADDON_TYPES.SAPBusinessOne.getType()+"',");
				disabledAddOns.append("'"+Constants.ADDON_TYPES.SAPASJava.getType()+"',");
				disabledAddOns.append("'"+Constants.ADDON_TYPES.SAPS4HANA.getType()+"'");
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isAS400Allowed()) {
				disabledAddOns.append("'"+Constants.ADDON_TYPES.AS400.getType()+"',");
				disabledAddOns.append("'"+Constants.ADDON_TYPES.AS400DB2.getType()+"'");
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isMqSeries()) {
				disabledAddOns.append("'"+Constants.ADDON_TYPES.WebsphereMQ.getType()+"',");	
				disabledAddOns.append("'"+Constants.ADDON_TYPES.WebsphereMB.getType()+"'");
				disabledAddOns.append("'"+Constants.ADDON_TYPES.IBMAppConnectEnterprise.getType()+"',");
				disabledAddOns.append("'"+Constants.ADDON_TYPES.IBMAppConnectEnterpriseServers.getType()+"'");
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isSharePoint()) {
				disabledAddOns.append("'"+Constants.ADDON_TYPES.OfficeSharePointServer.getType()+"'");
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isOracleEBSAllowed()) {
				disabledAddOns.append("'"+Constants.ADDON_TYPES.OracleEBS.getType()+"'");	
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isSiebelAllowed()) {
				disabledAddOns.append("'"+Constants.ADDON_TYPES.SiebelEnterpriseServer.getType()+"'");	
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isRUMEnabled()) {
				disabledAddOns.append("'"+Constants.ADDON_TYPES.RUM.getType()+"'");	
			}

			if(disabledAddOns.length() != 0) {
			    // adjacent quoted types ('') are turned into separated list items (',')
			    Matcher matcher = Pattern.compile("''").matcher(disabledAddOns);
				addOnQuery.append("SELECT AM_ManagedObject.RESOURCEID,COALESCE ( AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH FROM AM_ManagedObject,AM_ManagedResourceType ");
				// With a positive numeric userId and per-user resources enabled, this outer join
				// and the USERID filter below restrict results to that user's resources; both
				// conditions must stay identical or the filter names a table that was never
				// joined.
				if(SecurityUtil.isValid(userId) && Long.parseLong(userId) > 0 && Constants.isUserResourceEnabled()){
					addOnQuery.append(" LEFT OUTER JOIN AM_USERRESOURCESTABLE ON AM_ManagedObject.RESOURCEID=AM_USERRESOURCESTABLE.RESOURCEID ");
				}
				addOnQuery.append(" WHERE AM_ManagedObject.TYPE IN (");
				// Example: SAP and RUM disabled leave ...'X''Y' where the two blocks meet;
				// replaceAll turns that into ...'X','Y', while separators already written as ','
				// are untouched.
				addOnQuery.append(matcher.replaceAll("','")+") AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID NOT IN (SELECT resid FROM AM_UnManagedNodes WHERE SUPPRESSTYPE=0)");
				if(SecurityUtil.isValid(userId) && Long.parseLong(userId) > 0 && Constants.isUserResourceEnabled() ){
					addOnQuery.append(" AND AM_USERRESOURCESTABLE.USERID="+userId);
				}
				// When the per-user join was not used, a valid remoteUser narrows results through
				// EnterpriseUtil's condition on that user's resource identity. If user resources
				// are enabled, userId is parsed here too, and a parse failure makes the method
				// return null.
				if(SecurityUtil.isValid(remoteUser) && ( !Constants.isUserResourceEnabled() || Long.parseLong(userId) <= 0)){
					String privilegeUserCondition = " AND "+EnterpriseUtil.getCondition("AM_ManagedObject.RESOURCEID", Constants.getResourceIdentity(remoteUser));
					addOnQuery.append(privilegeUserCondition);
				}
				addOnQuery.append(" ORDER BY AM_ManagedResourceType.RESOURCETYPE");
				unSupportedMonitors = DBUtil.getRows(addOnQuery.toString());
			}else{
				unSupportedMonitors = new ArrayList<ArrayList>();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return unSupportedMonitors;
	}
	
	/**
	 * Starts from monitorCount and, for each AM_LICENSE_MODEL row whose monitor type is available,
	 * swaps that type's child count for license units. Levels 2 and 3 are converted row by row,
	 * while level 1 is summed per license type and converted once at the end. Errors are logged
	 * and keep whatever was counted so far.
	 */
	public static HashMap<String, Integer> getNoofMonitorsForNewLicenseModel(int monitorCount) {
		int count = monitorCount;
		HashMap<String, Integer> returnCount = new LinkedHashMap<String, Integer>();
		HashMap<String, Integer> overAllCount = new LinkedHashMap<String, Integer>();
		// Put first so the LinkedHashMap iterates it before any license type; the value is
		// overwritten once counting ends.
		returnCount.put("TotalMonitorCount", count);
		LicenseModelUtil.loadLicenseConfiguration();
		List<String> availableMonitorTypes =  DBQueryUtil.getAvailableMonitorTypes();

	    ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_LICENSE_MODEL");
			ConcurrentHashMap<String, Map<String,Integer>> licenseModelJsonCache = (ConcurrentHashMap)LicenseModelUtil.getLicenseModelJsonCache();
			while(rs.next()) {
				String monitorName = rs.getString("MONITORNAME");
				String licenseType = rs.getString("LICENSETYPE");
				if(!availableMonitorTypes.contains(monitorName)) {
					continue;
				}
				String tabularMo = rs.getString("MONAME");
				int levelType = rs.getInt("LEVELTYPE");
				boolean isSecondaryMo = rs.getBoolean("ISSECONDARYMO");
				// A license type missing from the cache falls back to a unit and license unit of
				// 1, so each child counts as one license.
				int unit = (licenseModelJsonCache.get(licenseType)!=null)?licenseModelJsonCache.get(licenseType).get("unit"):1;
				int licenseUnit = licenseModelJsonCache.get(licenseType)!=null?licenseModelJsonCache.get(licenseType).get("licenseUnit"):1;
				String moType;
				// moType is bound to the query's child.TYPE parameter: the monitor itself when no
				// tabular MO is given, a composite row type for configuration monitors, otherwise
				// the tabular MO name.
				if(tabularMo == null || "-".equals(tabularMo)) {
					moType = monitorName;
				}else if(ConfMonitorConfiguration.getInstance().isConfMonitor(monitorName)){
					moType = monitorName + "_" + tabularMo + "_ROW";
				}else {
					moType = tabularMo;
				}
				String query = getQuery(isSecondaryMo, levelType);
				// getQuery only has queries for levels 1, 2 and 3, so rows with any other level
				// are skipped.
				if(query == null ) {
					AMLog.debug("LicenseUtil :: getNoofMonitorsForNewLicenseModel() :: No query found for monitor type: "+monitorName + " with level type: "+levelType + " and isSecondaryMo: "+isSecondaryMo);
					continue;
				}
				
				PreparedStatement ps = null;
				ResultSet childRs = null;
				// Only SQLException is caught per row, so one failing type does not stop the rest;
				// any other exception reaches the outer catch and ends the scan.
				try {
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, moType);
					childRs = AMConnectionPool.executeQuery(ps);
					
					while(childRs.next()) {
						int childCount = childRs.getInt("CHILD_COUNT");
						
						// If tabular monitor is not available then we are decreasing parent count in total count.
						if(tabularMo == null || tabularMo.equals("-")) {
							count -= childCount;
						}
						// Level 3 queries group by parent, so rounding happens per parent, whereas
						// level 2 returns one total row. With unit 5, license unit 1 and parents
						// holding 3 and 1 children, level 3 charges 1+1=2 and level 2 charges
						// ceil(4/5)=1.
						if( levelType == 2 || levelType == 3) {
							int licenseCount = calculateLicenseCount(childCount,unit,licenseUnit);
							count+= licenseCount;
							if(licenseModelJsonCache.containsKey(licenseType)) {
								returnCount.put(licenseType, returnCount.getOrDefault(licenseType, 0)+licenseCount);
							}
						}else {
							// Level 1 counts are pooled across every monitor type sharing a
							// license type and are only rounded in the loop below.
							if(licenseModelJsonCache.containsKey(licenseType)) {
								overAllCount.put(licenseType, overAllCount.getOrDefault(licenseType, 0)+childCount);
							}
						}
					}
				}catch(SQLException e) {
					AMLog.debug("LicenseUtil :: getNoofMonitorsForNewLicenseModel() :: SQL Exception while calculating monitor count for new license model for monitor type: "+moType,e);
				}finally {
					AMConnectionPool.closeResultSet(childRs);
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
			
			
			// calculate overall count
			
			for(String key: overAllCount.keySet()) {
				// Each pooled level-1 total is rounded up once and added to both its type entry
				// and the total; 7 children at unit 5 and license unit 2 become 4 units.
				try {
					int totalCount = overAllCount.get(key);
					int unit = (licenseModelJsonCache.get(key)!=null)?licenseModelJsonCache.get(key).get("unit"):1;
					int licenseUnit = (licenseModelJsonCache.get(key)!=null)?licenseModelJsonCache.get(key).get("licenseUnit"):1;
					totalCount = calculateLicenseCount(totalCount, unit,licenseUnit);
					returnCount.put(key,  returnCount.getOrDefault(key, 0)+totalCount);
					count+= totalCount;
				}catch(Exception e) {
					AMLog.debug("LicenseUtil :: getNoofMonitorsForNewLicenseModel() :: Exception while calculating overall monitor count for new license model for license type: "+key,e);
				}
			}
			
		} catch (Exception e) {
			AMLog.debug("LicenseUtil :: getNoofMonitorsForNewLicenseModel() :: Exception while calculating monitor count for new license model",e);
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		// Written after the finally block so the total reflects everything added before any
		// exception stopped the scan.
		returnCount.put("TotalMonitorCount", count);
		return returnCount;
	}

	/**
	 * Rounds count up to whole blocks of unit, then multiplies by licenseUnit: count 7, unit 5,
	 * licenseUnit 2 gives (1 + 1) * 2 = 4, and count 0 gives 0. unit must be non-zero, or the
	 * division throws ArithmeticException.
	 */
	private static int calculateLicenseCount(int count, int unit,int licenseUnit) {
		return ((count/unit) + (count%unit == 0 ? 0 : 1))*licenseUnit;
	}

	/**
	 * Reads children from AM_SECONDARY_MANAGEDOBJECT for secondary MOs and from AM_MANAGEDOBJECT
	 * otherwise. Each query binds the child type as its only parameter and skips children with
	 * DCSTARTED 5 and suppressed children or parents. Level 3 groups counts by parent, levels 1
	 * and 2 yield one total, and any other level returns null.
	 */
	private static String getQuery(boolean isSecondaryMo, int levelType) {
		String query = null;
		if(levelType == 3) {
			if(isSecondaryMo) {
				query = "SELECT pcm.PARENTID, COUNT(pcm.CHILDID) AS CHILD_COUNT FROM AM_PARENTCHILDMAPPER pcm JOIN AM_MANAGEDOBJECT parent ON pcm.PARENTID = parent.RESOURCEID JOIN AM_SECONDARY_MANAGEDOBJECT child ON pcm.CHILDID = child.RESOURCEID where child.TYPE = ? AND pcm.CHILDID not in (SELECT RESID from AM_UnManagedNodes WHERE SUPPRESSTYPE=0) AND pcm.CHILDID not in (SELECT RESOURCEID from AM_SECONDARY_MANAGEDOBJECT WHERE DCSTARTED=5) AND pcm.PARENTID not in (SELECT RESID from AM_UnManagedNodes WHERE SUPPRESSTYPE=0) GROUP BY pcm.PARENTID";
			}else {
				query = "SELECT pcm.PARENTID, COUNT(pcm.CHILDID) AS CHILD_COUNT FROM AM_PARENTCHILDMAPPER pcm JOIN AM_MANAGEDOBJECT parent ON pcm.PARENTID = parent.RESOURCEID JOIN AM_MANAGEDOBJECT child ON pcm.CHILDID = child.RESOURCEID where child.TYPE = ? AND pcm.CHILDID not in (SELECT RESID from AM_UnManagedNodes WHERE SUPPRESSTYPE=0) AND pcm.CHILDID not in (SELECT RESOURCEID from AM_MANAGEDOBJECT WHERE DCSTARTED=5) AND pcm.PARENTID not in (SELECT RESID from AM_UnManagedNodes WHERE SUPPRESSTYPE=0) GROUP BY pcm.PARENTID";
			}
		}else if(levelType == 2 || levelType == 1) {
			if(isSecondaryMo) {
				query = "SELECT COUNT(pcm.CHILDID) AS CHILD_COUNT FROM AM_PARENTCHILDMAPPER pcm JOIN AM_MANAGEDOBJECT parent ON pcm.PARENTID = parent.RESOURCEID JOIN AM_SECONDARY_MANAGEDOBJECT child ON pcm.CHILDID = child.RESOURCEID where child.TYPE = ? AND pcm.CHILDID not in (SELECT RESID from AM_UnManagedNodes WHERE SUPPRESSTYPE=0) AND pcm.CHILDID not in (SELECT RESOURCEID from AM_SECONDARY_MANAGEDOBJECT WHERE DCSTARTED=5) AND pcm.PARENTID not in (SELECT RESID from AM_UnManagedNodes WHERE SUPPRESSTYPE=0)";
			}else {
				query = "SELECT COUNT(pcm.CHILDID) AS CHILD_COUNT FROM AM_PARENTCHILDMAPPER pcm JOIN AM_MANAGEDOBJECT parent ON pcm.PARENTID = parent.RESOURCEID JOIN AM_MANAGEDOBJECT child ON pcm.CHILDID = child.RESOURCEID where child.TYPE = ? AND pcm.CHILDID not in (SELECT RESID from AM_UnManagedNodes WHERE SUPPRESSTYPE=0) AND pcm.CHILDID not in (SELECT RESOURCEID from AM_MANAGEDOBJECT WHERE DCSTARTED=5) AND pcm.PARENTID not in (SELECT RESID from AM_UnManagedNodes WHERE SUPPRESSTYPE=0) ";
			}
		}
		return query;
	}
}
