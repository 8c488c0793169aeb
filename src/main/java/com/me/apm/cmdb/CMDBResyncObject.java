/*
 * Collects the resource ids that need a CI resync and pushes each one through
 * DBUtil.updateCIUsingScheduler. In select mode the ids come from getSelectedResourceIds.
 * Otherwise they come from a query, plus any ids queued for an args update, de-duplicated. In
 * smart-fields mode the query reads config tables for rows collected after modTime. In the other
 * modes it reads AM_ManagedObject left-joined to AM_CMDB_CI, narrowed by the resourceId, resGrp
 * and resType request filters. Those filter lists are shared by the SQL builder and the binding
 * methods, which must walk them in the same order. After a full sync it records a global flag that
 * all resource ids have had their fields synced.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.cmdb.cisync.CISyncHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public class CMDBResyncObject extends CISyncHandler{
	private static Logger logger = Logger.getLogger("CMDB");
	/**
	 * This and the next two lists stay null when the matching request parameter is absent, and the
	 * query then has no IN filter for them.
	 */
	private  List<String> resourceIds;
	private  List<String> resGrps;
	private  List<String> resTypes;

	/**
	 * Leaves all three filters null, so a query built from it is limited only by modTime and
	 * masId.
	 */
	private CMDBResyncObject(){		
	}

	public CMDBResyncObject(HttpServletRequest request){
		if(request != null){
			if(request.getParameter("resourceId") != null){
				// Only reached when the parameter has at least one value; Arrays.asList gives a
				// fixed-size list backed by the parameter array.
				resourceIds = Arrays.asList(request.getParameterValues("resourceId"));
			}
			if(request.getParameter("resGrp") != null){
				resGrps = Arrays.asList(request.getParameterValues("resGrp"));
			}
			if(request.getParameter("resType") != null){
				resTypes = Arrays.asList(request.getParameterValues("resType"));
			}
		}
	}	

	/**
	 * Goes through getCMDBResyncResIdsQuery(0, 1): modTime 0 adds no creation-time filter, and
	 * masId 1 limits ids to the open range 10000000 to 20000000.
	 */
	private List<String> getCMDBResyncResIDs(){
		List<String> toReturn = new ArrayList<>();
		ResultSet rs = null; 
		PreparedStatement ps = null;
		try{
			ps = getCMDBResyncResIdsQuery();
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				toReturn.add(rs.getString("RESOURCEID"));
			}
		}catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
			// Returns whatever rows were read before the failure; the finally block still closes
			// the result set and statement.
			return toReturn;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}
	private List<String> getCMDBResyncResIDs(long modTime, int masId){
		List<String> toReturn = new ArrayList<>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			if(isSmartFieldsSyncMode()){
				ps = getConfigDataResIdsQuery(modTime, masId);
			}else{
				ps = getCMDBResyncResIdsQuery(modTime, masId);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				toReturn.add(rs.getString("RESOURCEID"));
			}

			// Get resIds queued for args update
			List<String> resIdsToSyncForArgs = APMHDSettingsUtil.getResIdsToSyncForArgsUpdate(0L);
			AMLog.logCiSync("is Config data sync? " + isSmartFieldsSyncMode() + " - resIdsToSyncForArgs: " + resIdsToSyncForArgs);
			if(resIdsToSyncForArgs != null && !resIdsToSyncForArgs.isEmpty()) {
				toReturn.addAll(resIdsToSyncForArgs);
			}

		}catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);

		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// De - duplicate the list
		List<String> uniqueList = toReturn.stream().distinct().collect(Collectors.toList());
		AMLog.logCiSync("CMDBResyncObject - getCMDBResyncResIDs " + "uniqueList from ARGS table and Config/AMMO tables: " + uniqueList.toString());
		return uniqueList;
	}
	private PreparedStatement getCMDBResyncResIdsQuery() throws Exception{
		return getCMDBResyncResIdsQuery(0,1);
	}	
	private PreparedStatement getConfigDataResIdsQuery(long modTime, int masId) throws Exception{
		PreparedStatement ps = null;
		try {
			// For masId 2 this gives 20000000 and 30000000; both bounds are exclusive in the
			// generated SQL.
			int startRange = masId*10000000;
			int endRange = startRange + 10000000;
			// The table and column arrays are read in parallel by index and must stay the same
			// length.
			String[] tableNames = {"AM_CONFIGURATION_INFO", "AM_HOST_CONFIG_INFO"};
			String[] columnNames = {"RESOURCEID", "RESOURCEID"};
			String selectString = "select DISTINCT(";
			String fromClause = ") from ";
			String whereClause = " where COLLECTIONTIME > ";
			StringBuilder sb = new StringBuilder();

			// Builds "(select DISTINCT(RESOURCEID) from T where COLLECTIONTIME > m and RESOURCEID
			// > s and RESOURCEID < e)" for each table, joined by union. All values are inlined, so
			// there is nothing to bind, and the request filters do not apply here.
			for(int i = 0; i<tableNames.length; i++)
			{
				sb.append("(");
				sb.append(selectString)
				.append(columnNames[i])
				.append(fromClause)
				.append(tableNames[i]);
				sb.append(whereClause)
				.append(modTime).append(" and ")
				.append(columnNames[i])
				.append(" > ").append(startRange);
				sb.append(" and ")
				.append(columnNames[i])
				.append(" < ")
				.append(endRange)
				.append(")");
				if(i<tableNames.length-1)
					sb.append(" union ");
			}
			AMLog.logCiSync("CMDBResyncObject - getConfigDataResIdsQuery - " + sb.toString());
			ps = AMConnectionPool.getPreparedStatement(sb.toString());
		}catch (Exception e){
			e.printStackTrace();
		}
		// Returns null if building or preparing the statement failed.
		return ps;
	}
	/**
	 * Criteria are appended in the order resourceIds, resGrps, resTypes. setValuesInPrepStmt binds
	 * them in that same order, so reordering one side shifts every placeholder.
	 */
	private PreparedStatement getCMDBResyncResIdsQuery(long modTime, int masId) throws Exception{
		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder();
		StringBuilder criteria = new StringBuilder("");

		if(resourceIds != null && resourceIds.size() > 0){
			criteria.append(" and mo.RESOURCEID ").append(DBQueryUtil.getInPreparedStmt(resourceIds.size()));
		}
		if(resGrps != null && resGrps.size() > 0){
			criteria.append(" and RESOURCEGROUP ").append(DBQueryUtil.getInPreparedStmt(resGrps.size()));
		}
		if(resTypes != null && resTypes.size() > 0){
			criteria.append(" and TYPE ").append(DBQueryUtil.getInPreparedStmt(resTypes.size()));
		}
		// A positive modTime keeps resources created after it plus any resource with no CI row
		// yet; 0 disables this filter.
		if(modTime > 0){
			criteria.append(" and (mo.CREATIONTIME>").append(modTime).append(" or ci.CIID is NULL)");
		}
		if(masId > 0){
			int startRange = masId*10000000;
			int endRange = startRange + 10000000;
			criteria.append(" and mo.RESOURCEID>"+startRange+" and mo.RESOURCEID<"+endRange );
		}

		// When second-level monitor types are configured, the resource-type join becomes a left
		// join. This keeps managed objects whose TYPE has no row in AM_ManagedResourceType; the
		// CTE below then filters them.
		query = new StringBuilder("select mo.RESOURCEID from AM_ManagedObject mo").append(" left outer join AM_CMDB_CI ci on mo.RESOURCEID =  ci.RESOURCEID").
		append(APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes() != null && !APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes().isEmpty() ? " left" : "").
		append(" join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE "
				+ "where TYPE not like '%TEMPLATE%' and mo.RESOURCEID>10 and TYPE not like 'DUMMY' and mo.TYPE !='Node'"
				+ " and mo.DESCRIPTION not like 'Group of%'").
				append(" ").append(criteria);
		try {
			// The CTE's NOT IN placeholders come before the main query's. With two included types
			// they take 1 and 2, and criteria binding starts at 3.
			if (APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes() != null && !APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes().isEmpty()) {
				List<String> includedSecondaryMonitorTypes = APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes();
				StringBuilder cteQuery = new StringBuilder("WITH non_selected_secondary_types AS (SELECT DISTINCT aa.RESOURCETYPE FROM AM_ATTRIBUTES aa LEFT JOIN AM_ManagedResourceType mrt ON mrt.RESOURCETYPE = aa.RESOURCETYPE LEFT JOIN AM_ManagedResourceType rg ON rg.RESOURCEGROUP = aa.RESOURCETYPE WHERE rg.RESOURCEGROUP IS NULL AND mrt.RESOURCETYPE IS NULL AND aa.TYPE IN (2, 1, 3, 7, 0) AND aa.RESOURCETYPE ");
				cteQuery.append(DBQueryUtil.getNotInPreparedStmt(includedSecondaryMonitorTypes.size())).append(") ")
						.append(query)
						.append(" AND mo.TYPE NOT IN (SELECT RESOURCETYPE FROM non_selected_secondary_types)");
				ps = AMConnectionPool.getPreparedStatement(cteQuery.toString());
				int placeHolder = 1;
				for(String resType : includedSecondaryMonitorTypes){
					ps.setString(placeHolder, resType);
					placeHolder += 1;
				}
				setValuesInPrepStmt(ps, placeHolder);
			} else {
				ps = AMConnectionPool.getPreparedStatement(query.toString());
				setValuesInPrepStmt(ps, 1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		AMLog.logCiSync("RESID RETRIEVAL Query for CMDB Resync: " + ps.toString());
		return ps;
	}	
	/**
	 * placeHolder is the first free index; each non-empty list advances it by its size.
	 */
	private void setValuesInPrepStmt(PreparedStatement ps, int placeHolder) throws Exception{
		if(resourceIds != null && resourceIds.size() > 0){
			placeHolder = setValuesInPrepStmt(ps, true, placeHolder, resourceIds);
		}
		if(resGrps != null && resGrps.size() > 0){
			placeHolder = setValuesInPrepStmt(ps, false, placeHolder, resGrps);
		}
		if(resTypes != null && resTypes.size() > 0){
			placeHolder = setValuesInPrepStmt(ps, false, placeHolder, resTypes);
		}

	}	
	/**
	 * Resource ids are bound as longs, so a non-numeric id throws NumberFormatException to the
	 * caller. It returns the next free index: starting at 3 with two values sets 3 and 4 and
	 * returns 5.
	 */
	private int setValuesInPrepStmt(PreparedStatement ps, boolean isLongValue, int placeHolder, List<String> list) throws Exception{
		for(int i =0;i<list.size(); i++){
			if(isLongValue){
				long value = Long.parseLong(list.get(i));
				ps.setLong(placeHolder, value);
			}else{
				ps.setString(placeHolder, list.get(i));
			}
			placeHolder++;
		}
		return placeHolder;		
	}	

	@Override
	public void processData(long modTime, int masId){
		try{
			List<String> cmdbResyncResIds = null;
			// In select mode an empty selection returns before any audit logging or CI update.
			if(isSelectCISyncMode()) {
				List<Long> selectedResourceIds = getSelectedResourceIds();
				if (selectedResourceIds == null || selectedResourceIds.isEmpty()) {
					AMLog.logCiSync("CMDBResyncObject - No resourceIds selected for sync. Returning empty list");
					return;
				}
				cmdbResyncResIds = selectedResourceIds.stream().map(String::valueOf)
						.collect(java.util.stream.Collectors.toList());
			} else {
				cmdbResyncResIds = getCMDBResyncResIDs(modTime, masId);
			}
			long syncStarted = System.currentTimeMillis();
			AMLog.audit("Syncing for CMDB started at "+syncStarted);
			AMLog.audit("No. of cmdbResyncResIds : "+ cmdbResyncResIds.size());
			for(String s : cmdbResyncResIds){
				long startMillis = System.currentTimeMillis();
				AMLog.logCiSync("Start timer for resid - "+ s + " startMillis: "+startMillis);
				// A non-numeric id throws here, and the outer catch then skips the remaining ids
				// and the full-sync flag update.
				DBUtil.updateCIUsingScheduler(Integer.parseInt(s));
				long endmillis = System.currentTimeMillis();
				AMLog.logCiSync("End timer for resid - "+ s + " endmillis: "+endmillis);

				long diffTime = endmillis - startMillis;
				AMLog.audit("CMDBResyncObject - Time elapsed for addCI for resid "+ s +" in millis - "+diffTime);
				logger.log(Level.FINE, "FINISHED RESYNC FOR RESID  {0}", s);
			
			}
			long syncEnded = System.currentTimeMillis();
			                AMLog.audit("Syncing for CMDB ended at "+syncEnded);
			                AMLog.audit("Overall time elapsed = "+(syncEnded-syncStarted));
								// Only a full sync marks all resource ids as field-synced, and the
								// value is only written while it is not already true.
								if(isFullSyncMode()){

					if (!DBUtil.getGlobalConfigValueasBoolean("am.cmdb.ci.fieldsynced.allresids"))
					{
						DBUtil.insertOrUpdateGlobalConfigValue("am.cmdb.ci.fieldsynced.allresids","true");
					}
				}
			}catch(Exception e){
					e.printStackTrace();
			}

		}

	}
