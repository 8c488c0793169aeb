/*
 * Migrates DBConnection-type managed objects under SQL Server monitors onto the monitors
 * themselves, and batch-updates replication and subscription managed objects. A static list of
 * monitor IDs and the global config flag am.sql.loaddbconnectionmo.resource are shared state:
 * loadDBConnectionMOsParentResIDs fills the list and sets the flag, and deleteSQLDBConnectionMO
 * removes one monitor and sets the flag to false once the list is empty.
 * updateDBConnectionMOResource repoints connection rows, copies attribute 3841 thresholds, actions
 * and an RCA row to the monitor, and only then calls deleteSQLDBConnectionMO. Each method catches
 * exceptions from its work and logs them rather than throwing.
 */
package com.adventnet.appmanager.mssql.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MSSQLMigrationUtil {
	
	/**
	 * Holds the parent (SQL monitor) resource IDs as boxed Long values, so removal by a long value
	 * matches entries through Long.equals.
	 */
	public static List sqlMonitorHasDBConnectionMO=new ArrayList();

	public static void loadDBConnectionMOsParentResIDs(){
		ResultSet rs=null;
		// DISTINCT gives one row per monitor, however many DBConnection MOs it owns.
		String Query="select DISTINCT PARENTID from AM_ManagedObject mo JOIN AM_DATABASES on DATABASEID=mo.RESOURCEID and TYPE='DBConnection'";
		String isDBConnectionPresentInSQL="false";
		try{
			rs=AMConnectionPool.executeQueryStmt(Query);
			while(rs.next()){
				sqlMonitorHasDBConnectionMO.add(rs.getLong("PARENTID"));
				// The flag turns true on the first row and stays true, so it reads "false" only
				// when the query returns no rows.
				isDBConnectionPresentInSQL="true";
			}
			// Written only after the whole result set is read; if the query or iteration throws,
			// the config value is left as it was.
			DBUtil.insertOrUpdateGlobalConfigValue("am.sql.loaddbconnectionmo.resource", isDBConnectionPresentInSQL);
		}catch(Exception ex){
			AMLog.logMsSQLMonitorError("MSSQL::MSSQLMigrationUtil::loadDBConnectionMOsParentResIDs()::",ex);
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return;
	}


	/**
	 * this method deletes the DBConnection MOs of the given SQL monitor from the appmanager
	 * @param sqlResID
	 */
	public static void deleteSQLDBConnectionMO(long sqlResID){
		try{
			// Selects the resource IDs of this monitor's DBConnection MOs, which are then deleted
			// as managed objects and from AM_DATABASES.
			String getDBConnectionMOResIDs="select DISTINCT DATABASEID from AM_ManagedObject mo JOIN AM_DATABASES on DATABASEID=mo.RESOURCEID and TYPE='DBConnection' and PARENTID="+sqlResID;
			Vector dbConnectionResIDList=DBQueryUtil.getVectorResponseAsLongForQuery(getDBConnectionMOResIDs);

			// With no DBConnection MOs, the deletion is skipped, but the monitor is still dropped
			// from the shared list below.
			if(!dbConnectionResIDList.isEmpty()){
				long executiontime=System.currentTimeMillis();
				//deleting the DBConnection MO resources of this SQL monitor
				AMLog.logMsSQLMonitorDebug("MSSQLMigrationUtil["+sqlResID+"]::deleteSQLDBConnectionMO()::Going to remove DBConnection MOs : "+dbConnectionResIDList+" from the MS SQL monitor");
				DataCollectionControllerUtil.deleteMO("000", dbConnectionResIDList, true);
				// Deleting DBConnection resource id for the given respective SQL monitor from the AM_DATABASES table
				AMConnectionPool.executeUpdateStmt("delete from AM_DATABASES where PARENTID="+sqlResID+" and  "+DataCollectionControllerUtil.getCondition("DATABASEID", dbConnectionResIDList));
				executiontime=(System.currentTimeMillis())-executiontime;
				AMLog.logMsSQLMonitorDebug("MSSQLMigrationUtil["+sqlResID+"]::deleteSQLDBConnectionMO()::"+dbConnectionResIDList.size()+" DBConnection MO deleted from appmanager after "+executiontime+"ms.");
			}
			// The long argument is boxed to Long, so this selects List.remove(Object) and removes
			// the first entry equal to the ID rather than treating it as an index.
			sqlMonitorHasDBConnectionMO.remove(sqlResID);
			// Once no monitor remains in the list, the global flag is cleared.
			if(sqlMonitorHasDBConnectionMO.isEmpty()){
				DBUtil.updateGlobalConfigValue("am.sql.loaddbconnectionmo.resource", "false");
			}
		}catch(Exception e){
			AMLog.logMsSQLMonitorDebug("MSSQL["+sqlResID+"]::deleteSQLDBConnectionMO()::Error occurred while deleting DBConnection MO resource from appmanager, due to error --> "+e.getMessage(),e);
		}
	}


	/**
	 * This method is to update DBConnection Resource id in AM_MSSQL_DBCONNECTION and to apply attribute threshold and action + RCA details to the respective SQL monitor
	 * @param monitorResID : SQL monitor resourceid
	 */
	public static void updateDBConnectionMOResource(int monitorResID){
		ResultSet rs=null;
		Statement amupdate_stmt=null;
		String threshold_query=null;
		String thresholdaction_query=null;
		String rcamapper_query=null;
		String update_query="";
		long executiontime=0;
		Vector dbConnectionResIDList=new Vector();
		List<String> update_queries=new ArrayList<String>();	

		try{
			amupdate_stmt=AMConnectionPool.getConnection().createStatement();
			// Pairs each DBConnection MO with the DataBase MO of the same display name under the
			// same parent monitor; RESOURCEID here is that monitor's ID.
			rs=AMConnectionPool.executeQueryStmt("select db.PARENTID as RESOURCEID,DBID,dbcmo.RESOURCEID as DBCONNECTIONID, dbcmo.DISPLAYNAME as DBNAME from AM_ManagedObject dbcmo JOIN AM_DATABASES dbc on dbcmo.RESOURCEID=dbc.DATABASEID and dbcmo.TYPE='DBConnection'  JOIN (select RESOURCEID as DBID,dbmo.DISPLAYNAME,db.PARENTID from AM_ManagedObject dbmo JOIN AM_DATABASES db on dbmo.RESOURCEID=db.DATABASEID and dbmo.TYPE='DataBase' ) as db on db.DISPLAYNAME=dbcmo.DISPLAYNAME and db.PARENTID=dbc.PARENTID where db.PARENTID="+monitorResID);
			while(rs.next()){
				// Repoints the AM_MSSQL_DBCONNECTION row keyed by the DBConnection resource to the
				// matching database ID and to the monitor itself.
				update_query ="update AM_MSSQL_DBCONNECTION SET DBID="+rs.getLong("DBID")+" , RESOURCEID = "+rs.getLong("RESOURCEID")+" WHERE RESOURCEID = "+rs.getLong("DBCONNECTIONID")+"";
				update_queries.add(update_query);
				// The same statement also goes into the JDBC batch that runs with the inserts
				// below.
				amupdate_stmt.addBatch(update_query);
				// One DBConnection can match several DataBase MOs with the same name, so IDs are
				// kept unique for the condition and row count below.
				if(!dbConnectionResIDList.contains(rs.getLong("DBCONNECTIONID"))){
					dbConnectionResIDList.add(rs.getLong("DBCONNECTIONID"));
				}
			}
			try {
				executiontime=System.currentTimeMillis();
				AMBatchStmtExecutor.executeBatch(update_queries);
				executiontime=(System.currentTimeMillis())-executiontime;
				// The count logged is the number of distinct DBConnection IDs, not the number of
				// rows the batch changed.
				AMLog.logMsSQLMonitorInfo("MSSQLMigrationUtil["+monitorResID+"] :: updateDBConnectionMOResource() :: Time taken to update the DBID and RESOURCEID Column values in AM_MSSQL_DBCONNECTION Table :"+executiontime+"ms. Updated row count:" + dbConnectionResIDList.size());
			} catch (Exception exp) {
				AMLog.logMsSQLMonitorDebug("MSSQLMigrationUtil["+monitorResID+"] :: updateDBConnectionMOResource() :: Exception occurred while adding updating DBID column value in AM_MSSQL_DBCONNECTION table. Error message is : " + exp.getMessage(),exp);
			}

			// Copying the DBConnection attribute's threshold and action mappings to the SQL monitor
			threshold_query="insert into AM_ATTRIBUTETHRESHOLDMAPPER "+DBQueryUtil.getTopNValues("select DISTINCT "+monitorResID+", ATTRIBUTE,THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in (3841) and "+DBUtil.getCondition("ID", dbConnectionResIDList), 1);
			// Copies the action mappings for the same attribute in the same way, keeping severity
			// and action ID.
			thresholdaction_query="insert into AM_ATTRIBUTEACTIONMAPPER select DISTINCT "+monitorResID+"  , ATTRIBUTE,SEVERITY,ACTIONID from AM_ATTRIBUTEACTIONMAPPER where ATTRIBUTE in (3841) and "+DBUtil.getCondition("ID", dbConnectionResIDList);
			// Adds one RCA row with the monitor ID in both resource positions and attributes 3101
			// and 3841; for monitor 5 the values are (5,3101,5,3841).
			rcamapper_query="insert into AM_RCAMAPPER values( "+monitorResID+",3101,"+monitorResID+",3841 )";
			amupdate_stmt.addBatch(threshold_query);
			amupdate_stmt.addBatch(thresholdaction_query);
			amupdate_stmt.addBatch(rcamapper_query);
			executiontime=System.currentTimeMillis();
			// If this batch throws, control jumps to the outer catch, so the cache refresh and the
			// deletion below are skipped and the DBConnection MOs remain.
			amupdate_stmt.executeBatch();
			executiontime=(System.currentTimeMillis())-executiontime;
			AMLog.logMsSQLMonitorInfo("MSSQLMigrationUtil["+monitorResID+"] :: updateDBConnectionMOResource() :: Time taken to insert/update DBConnection resource's attribute and action details in respective tables :"+executiontime+"ms");
			// The cache key joins the monitor ID and attribute, e.g. monitor 5 gives "5_3841".
			AMCacheHandler.setThresholdconfiguration(monitorResID + "_3841");

			// deleting the DBConnection MOs of this SQL monitor
			deleteSQLDBConnectionMO(monitorResID);
		}catch(Exception e){
			AMLog.logMsSQLMonitorDebug("MSSQL["+monitorResID+"] :: updateDBConnectionMOResource() :: Exception occurred while inserting/updating DBConnection resource's attribute and action details into respective tables. Error message is : "+e.getMessage(),e);
		}finally{
			AMConnectionPool.closeResultSet(rs);
			// Only the statement is closed here; the result set is closed through the pool helper
			// just above.
			if(amupdate_stmt != null){
				try{
					amupdate_stmt.close();
				} catch(Exception e){
					AMLog.logMsSQLMonitorError("MSSQL::MSSQLMigrationUtil::updateDBConnectionMOResource()::" ,e);
				}
			}
		}
	}

	/**
	 * to update the display names of the given replication MOs
	 * @param dispNameToBeUpdatedResource
	 * @param monitorResID
	 */
	public static void updateReplicationMOsDisplayName(HashMap<Long, String> dispNameToBeUpdatedResource, int monitorResID){

		Long executiontime=new Long(0);
		PreparedStatement am_updatePrepStmt=null;
		String updateQuery ="";
		try{
			updateQuery ="UPDATE AM_ManagedObject SET DISPLAYNAME= ? WHERE RESOURCEID=?";
			am_updatePrepStmt = AMConnectionPool.getConnection().prepareStatement(updateQuery);
			// Each map entry becomes one batched update binding the new display name and the
			// resource ID; an empty map gives an empty batch.
			for(Long resID : dispNameToBeUpdatedResource.keySet()){
				String MOName = dispNameToBeUpdatedResource.get(resID);
				am_updatePrepStmt.setString(1, MOName);
				am_updatePrepStmt.setLong(2, resID);
				// Records the update with its values and their type tags; this happens while
				// batching, before the batch runs, so it is recorded even if the batch later
				// fails.
				EnterpriseUtil.addUpdateQueryToFile(updateQuery,new String[]{MOName,String.valueOf(resID)},new String[]{"S","long"});
				am_updatePrepStmt.addBatch();
			}
			executiontime=System.currentTimeMillis();
			// All display-name updates run in a single batch after the loop.
			AMConnectionPool.executeBatch(am_updatePrepStmt);
			executiontime=(System.currentTimeMillis())-executiontime;
			AMLog.logMsSQLMonitorInfo("MSSQLMigrationUtil["+monitorResID+"] :: updateReplicationMOsDisplayName() :: Time taken to update the DISPLAYNAME Column values in AM_ManagedObject Table :"+executiontime+"ms. Updated row count:" + dispNameToBeUpdatedResource.size());
		}catch (Exception exp) {
			AMLog.logMsSQLMonitorDebug("MSSQLMigrationUtil["+monitorResID+"] :: updateReplicationMOsDisplayName() :: Exception occurred while updating DISPLAYNAME column value in AM_ManagedObject table. Error message is : " + exp.getMessage(),exp);
		}finally{
			AMConnectionPool.closePreparedStatement(am_updatePrepStmt);
		}
	}


	/**
	 * Updating SQL subcription and RCA mapper table with new parent ID
	 * @param subscritionMOParentDetails - subscription Mo-> new parent mapping
	 * @param monitorResID - replication resorce ID
	 */
	public static void updateSQLSubscriptionMOParent(HashMap<Long, Long> subscritionMOParentDetails, int monitorResID) {
		Long executiontime=new Long(0);
		String pcmUpdateQuery = null;
		String rcaUpdateQuery = null;
		List<String> updateQueries=new ArrayList<String>();
		List<String> queriesToBeSynced = new ArrayList<String>();
		try{
			for(Long subsID : subscritionMOParentDetails.keySet()){
				Long parentID = subscritionMOParentDetails.get(subsID);
				// Moves the subscription MO under its new parent in the parent-child mapping.
				pcmUpdateQuery = "UPDATE AM_PARENTCHILDMAPPER SET PARENTID="+parentID+" WHERE CHILDID="+subsID;
				// Repoints only the RCA row for child attribute 8029 to the new parent, setting
				// parent attribute 3874.
				rcaUpdateQuery = "UPDATE AM_RCAMAPPER SET PARENTRESOURCEID="+parentID+", PARENT_RESOURCEATTRIBUTEMAPPERID = 3874 WHERE CHILDRESOURCEID="+subsID+" and CHILD_RESOURCEATTRIBUTEMAPPERID = 8029";
				updateQueries.add(pcmUpdateQuery);
				updateQueries.add(rcaUpdateQuery);
				// Only the parent-child update is queued for recording; the RCA update is executed
				// but not recorded.
				queriesToBeSynced.add(pcmUpdateQuery);
			}
			try{
				executiontime=System.currentTimeMillis();
				AMBatchStmtExecutor.executeBatch(updateQueries);
				executiontime=(System.currentTimeMillis())-executiontime;
				AMLog.logMsSQLMonitorInfo("MSSQLMigrationUtil["+monitorResID+"] :: updateSQLSubscriptionMOParent() :: Time taken to update the PARENTID column value in AM_PARENTCHILDMAPPER,AM_RCAMAPPER table :"+executiontime+"ms.");
				for(int i=0;i<queriesToBeSynced.size();i++){
					// Recording runs only after the batch succeeds, because a thrown batch skips
					// straight to the inner catch.
					EnterpriseUtil.addUpdateQueryToFile(queriesToBeSynced.get(i));
				}
			}catch (Exception exp) {
				AMLog.logMsSQLMonitorDebug("MSSQLMigrationUtil["+monitorResID+"] :: updateSQLSubscriptionMOParent() :: Exception occurred while adding updating PARENTID column value in AM_PARENTCHILDMAPPER,AM_RCAMAPPER  table. Error message is : " + exp.getMessage(),exp);
			}
		}catch (Exception exp) {
			// Reached only by failures in the query-building loop, since the inner try catches
			// failures of the batch and the recording.
			AMLog.logMsSQLMonitorDebug("MSSQLMigrationUtil["+monitorResID+"] :: updateReplicationMOsDisplayName() :: Exception occurred while updating DISPLAYNAME column value in AM_ManagedObject table. Error message is : " + exp.getMessage(),exp);
		}
	}
}
