/*
 * Builds the SQL that picks APM managed resources to sync as CIs, returning each one's CI id (if
 * any), its APM type and its mapped helpdesk type. It also wraps the CI-building and
 * field-metadata helpers of SDPODCISyncUtil, adding a customer id to the CI when one is given.
 * getQuery binds its parameters in the same order that their placeholders are appended. partition
 * splits id collections into chunks, for example of CHUNK_SIZE, for IN clauses.
 */
package com.me.apm.cmdb.cisync.SDPMSP;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.cmdb.cisync.FieldsMetadata;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;
import com.me.helpdesk.object.ConfigurationItem;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class SDPMSPCloudCISyncUtil {
	private static final Logger LOGGER = Logger.getLogger(SDPMSPCloudCISyncUtil.class.getName());
	private SDPMSPCloudCISyncUtil() {
    }
	//Chunk size used when splitting id lists for IN clauses
	static final int CHUNK_SIZE = 900;
	
	/**
	 * Same as the three-argument form with the resource id filter left on.
	 */
	public static PreparedStatement getQuery(Set<Long> resourceIds, long modTime) {
		return getQuery(resourceIds, modTime, false);
	}
	
	/**
	 * Returns a statement ready to run, or null when building or binding fails; the error is
	 * logged. With modTime 0 and ids {11, 12}, the only placeholders are the two ids, at indices 1
	 * and 2. With a positive modTime, modTime takes index 1 and the ids start at 2.
	 */
	public static PreparedStatement getQuery(Set<Long> resourceIds, long modTime, boolean isResourceIdIdentifiesFail) {
		PreparedStatement ps = null;
		try {
			// For the VirtualMachine subgroup the monitor's own TYPE is used, so each VM kind maps
			// to its own CMDB type. The same expression feeds the join below and the APM_TYPE
			// column used in ORDER BY.
			String apmTypeCaseStatement = "(CASE WHEN AM_ManagedResourceType.SUBGROUP='VirtualMachine' THEN AM_ManagedObject.TYPE ELSE AM_ManagedResourceType.SUBGROUP END)";
			StringBuilder query = new StringBuilder("SELECT AM_ManagedObject.RESOURCEID, ci.CIID,");
			query.append("AM_ManagedObject.RESOURCENAME AS CINAME, AM_ManagedObject.TYPE AS MOTYPE, ").append(apmTypeCaseStatement).append(" APM_TYPE, CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME AS HD_TYPE");
			query.append(" FROM AM_ManagedObject");
			query.append(" LEFT JOIN AM_ManagedResourceType ON AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE");
			// The inner join drops any resource whose APM type has no CMDB_TYPE_DETAILS row.
			query.append(" INNER JOIN CMDB_TYPE_DETAILS ON CMDB_TYPE_DETAILS.APM_TYPE = ").append(apmTypeCaseStatement);
			query.append(" LEFT OUTER JOIN AM_CMDB_CI ci ON AM_ManagedObject.RESOURCEID = ci.RESOURCEID"); //No I18N
			query.append(" WHERE AM_ManagedObject.TYPE NOT LIKE '%TEMPLATE%'"); //No I18N
			query.append(" AND AM_ManagedObject.RESOURCEID > 10 AND AM_ManagedObject.TYPE NOT LIKE 'DUMMY'");//NO I18N //skipping managed objects with resource id up to 10
			query.append(" AND AM_ManagedObject.DESCRIPTION NOT LIKE 'Group of%'"); //No I18N For Monitor Group Removal
			if(modTime > 0) {
				// A positive modTime limits rows to resources created after it that have no CI
				// yet, plus any resource queued in AM_CMDB_TOSYNC_IDS with a positive
				// LASTUPDATEDTIME.
				query.append(" AND (").append("(AM_ManagedObject.CREATIONTIME > ? AND ci.CIID IS NULL)").append(" OR "); //No I18N
				query.append("AM_ManagedObject.RESOURCEID IN (SELECT DISTINCT(RESOURCEID) FROM AM_CMDB_TOSYNC_IDS WHERE LASTUPDATEDTIME > 0)"); //No I18N
				query.append(")");
			}
			// When isResourceIdIdentifiesFail is true, or the set is null or empty, no id filter
			// is added, so every matching resource is returned.
			if(!isResourceIdIdentifiesFail && resourceIds != null && !resourceIds.isEmpty()) {
				query.append(" AND AM_ManagedObject.RESOURCEID ").append(DBQueryUtil.getInPreparedStmt(resourceIds.size()));
			}
			// Grouping on every selected column's source collapses duplicate rows from the joins
			// to one per resource and CI.
			query.append(" GROUP BY AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE, ci.CIID, AM_ManagedResourceType.SUBGROUP, CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME"); //No I18N
			query.append(" ORDER BY APM_TYPE, CINAME"); //NO I18N
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			// The placeholder index must advance in the same order as the clauses were appended
			// above.
			int i = 1;
			if(modTime > 0) {
				ps.setLong(i++, modTime);
			}
			if(!isResourceIdIdentifiesFail && resourceIds != null && !resourceIds.isEmpty()) {
				for (Long resId : resourceIds) {
					ps.setLong(i++, resId);
				}
			}
		} 
		catch(Exception e) {
			AMLog.logCiSync("SDPMSPCloudCISyncUtil.getQuery() | Exception: "+e.getMessage());
			return null;
		}
		return ps;
	}
	
	/*
	* Partition java.util.Collection into list of lists each having specified chunk size
	*/
	public static <T> List<List<T>> partition(Collection<T> items, int chunkSize){	
	    // A List is split in place and any other collection is copied first. Each chunk is a
	    // subList view of that list. chunkSize must be positive. For example, 2000 ids with 900
	    // give chunks of 900, 900 and 200.
	    List<T> list = items instanceof List ? (List<T>) items : new ArrayList<>(items);
	    List<List<T>> chunks = new ArrayList<>();
	    for (int i = 0; i < list.size(); i += chunkSize) {
	        chunks.add(list.subList(i, Math.min((i + chunkSize), list.size())));// The last chunk may be smaller than chunk size
	    }	    
	    return chunks;
	}
	
	public static ConfigurationItem getCI(String ciName, String ciApmType, String ciHdType, long resId, long ciid, String customerId) {
		// The CI is built by SDPODCISyncUtil before CUSTOMER_ID is set; a null customerId leaves
		// that attribute unset.
		ConfigurationItem ci = SDPODCISyncUtil.getCI(ciName, ciApmType, ciHdType, resId, ciid);
		if(customerId != null) {
			ci.setAttribute("CUSTOMER_ID", customerId);
		}
		return ci;
	}
	
	public static Map<String, List<FieldsMetadata>> getFieldsMetaInfo(String ciApmType, String ciType) {
		return SDPODCISyncUtil.getFieldsMetaInfo(ciApmType, ciType);
	}
	
	public static void addFieldsData(Map<String, List<FieldsMetadata>> fieldsMetaData, Map<Long,ConfigurationItem> resIdCIMap)  {
		SDPODCISyncUtil.addFieldsData(fieldsMetaData, resIdCIMap);
	}
}
