/*
 * Reads and replaces per-attribute retry counts (critical, warning, clear) in two tables:
 * AM_PREDEFINED_RETRIES_CONFIG, keyed by ID and attribute, and AM_RETRIES_CONFIG, keyed by
 * resource and attribute. Both readers hand their result set to loadTemplateRetriesDetails, which
 * turns the first row into Properties. Both updaters replace rather than edit. They call
 * deleteRetriesDetails for the key first, then insert a new row only when the critical or clear
 * count is positive, so a pair of zeros leaves the key with no row. Failures are logged and come
 * back as null or false instead of being thrown.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class RetriesConfigUtil {

	/**
	 * Returns null both when the query throws and when no row matches, because
	 * loadTemplateRetriesDetails yields null for an empty result. The return value is computed
	 * before the finally block closes the result set, so loading must finish inside the try.
	 */
	public static Properties getTemplateRetriesDetails(Long id, Long attributeId) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{	
			String query = "SELECT ID, RESOURCETYPE, ATTRIBUTEID, CRITICAL_RETRIES, WARNING_RETRIES, CLEAR_RETRIES FROM AM_PREDEFINED_RETRIES_CONFIG WHERE ID = ? AND ATTRIBUTEID = ?";   
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, id);
			ps.setLong(2, attributeId);
			rs = AMConnectionPool.executeQuery(ps);
			return loadTemplateRetriesDetails(rs);
		} catch(Exception ex) {
			AMLog.logAlarmTemplateInfo("RetriesConfigUtil :: getTemplateRetriesDetails() :: Error while getting the reties config details. Error message :: "+ ex.getMessage());
			ex.printStackTrace();
			return null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}	
	
	/**
	 * Filters by TEMPLATEID instead of ID and attribute. If several rows share the template, only
	 * the first row the database returns is used, since the loader reads a single row.
	 */
	public static Properties getTemplateRetriesDetails(long templateId) {
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT ID, RESOURCETYPE, ATTRIBUTEID, CRITICAL_RETRIES, WARNING_RETRIES, CLEAR_RETRIES FROM AM_PREDEFINED_RETRIES_CONFIG WHERE TEMPLATEID = ?");
			ps.setLong(1, templateId);
			rs = AMConnectionPool.executeQuery(ps);
			return loadTemplateRetriesDetails(rs);
		}catch(Exception e){
			AMLog.logAlarmTemplateInfo("RetriesConfigUtil :: getTemplateRetriesDetails() :: Error while getting the reties config details. Error message :: "+ e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * Reads at most one row and does not close the result set, which stays the caller's job.
	 * Numeric columns go through getLong, so a SQL NULL count becomes "0". If an exception happens
	 * after the Properties object is created, the partly filled object is returned instead of
	 * null.
	 */
	public static Properties loadTemplateRetriesDetails(ResultSet rs) {
		Properties props = null;
		try {
			if(rs.next())	{
				props = new Properties();	
				props.setProperty("ID", String.valueOf(rs.getLong("ID")));
				props.setProperty("RESOURCETYPE", rs.getString("RESOURCETYPE"));
				props.setProperty("ATTRIBUTEID", String.valueOf(rs.getLong("ATTRIBUTEID")));
				props.setProperty("CRITICAL_RETRIES", String.valueOf(rs.getLong("CRITICAL_RETRIES")));
				props.setProperty("WARNING_RETRIES", String.valueOf(rs.getLong("WARNING_RETRIES")));
				props.setProperty("CLEAR_RETRIES", String.valueOf(rs.getLong("CLEAR_RETRIES")));
			}
		} catch (Exception ex) {
			AMLog.logAlarmTemplateInfo("RetriesConfigUtil :: loadTemplateRetriesDetails() :: Error while loading the reties config details. Error message :: "+ ex.getMessage());
			ex.printStackTrace();
		}
		return props;
	}

	/**
	 * Returns true only when a new row was inserted. With both counts at zero or below, the old
	 * row is still deleted and false comes back. A failed delete returns false before any insert.
	 * A null Integer argument throws during unboxing, and that is caught and logged as false.
	 */
	public static Boolean updateTemplateRetriesDetails(Long id, String resourceType, Integer attribuetId, Integer criticalPollsCount, Integer clearPollsCount) {
		PreparedStatement ps = null;
		try{
			if(!deleteRetriesDetails(id, attribuetId,true)){
				AMLog.logAlarmTemplateInfo("RetriesConfigUtil :: updateTemplateRetriesDetails() :: Error while update the deleting the reties config details in AM_PREDEFINED_RETRIES_CONFIG table.");
				return false;
			}
			
			// For example, critical 3 and clear 0 inserts a row, while critical 0 and clear 0
			// inserts nothing. WARNING_RETRIES is always stored as -1.
			if(criticalPollsCount > 0 || clearPollsCount > 0){
				int warningPollsCount = -1;
				String insertQuery = "INSERT INTO AM_PREDEFINED_RETRIES_CONFIG (ID, RESOURCETYPE, ATTRIBUTEID, CRITICAL_RETRIES, WARNING_RETRIES, CLEAR_RETRIES, TEMPLATEID) VALUES (?,?,?,?,?,?,?)";
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				ps.setLong(1, id);
				ps.setString(2, resourceType);
				ps.setLong(3, attribuetId);
				ps.setLong(4, criticalPollsCount);
				ps.setLong(5, warningPollsCount);
				ps.setLong(6, clearPollsCount);
				ps.setLong(7, AttributesDependencyUtil.getExistOrNewTemplateId(id, resourceType, attribuetId));
				AMConnectionPool.executeUpdateStmt(ps);
				return true;
			}
		} catch (Exception ex) {
			AMLog.logAlarmTemplateInfo("RetriesConfigUtil :: updateTemplateRetriesDetails() :: Error while update the reties config details in AM_PREDEFINED_RETRIES_CONFIG table. Error message :: "+ ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}
	
	/**
	 * Handles the per-resource version of the template update. Before replacing the row, it
	 * compares the stored counts with the new ones and deletes AM_CONSECUTIVE_POLLSDATA rows for
	 * one severity, so that severity's consecutive-poll tally starts over under the new threshold.
	 */
	public static Boolean updateRetriesConfigDetails(Long resourceId, Integer attribuetId, Integer criticalPollsCount, Integer clearPollsCount) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			int sevToDelete = -1;
	    	rs = AMConnectionPool.executeQueryStmt("SELECT CRITICAL_RETRIES, CLEAR_RETRIES FROM AM_RETRIES_CONFIG WHERE RESOURCEID = "+resourceId+" and  ATTRIBUTEID ="+attribuetId);
	    	if(rs.next()){
	    		boolean toDelete = false;
	    		// severity 1 = critical, 5 = clear
	    		if(rs.getInt("CRITICAL_RETRIES") != criticalPollsCount){
	    			sevToDelete = 1;
	    			toDelete = true;
	    		} else if (rs.getInt("CLEAR_RETRIES") != clearPollsCount) {
	    			sevToDelete = 5;
	    			toDelete = true;
	    		}
	    		if(toDelete){
	    			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID = "+resourceId+" AND ATTRIBUTEID = "+attribuetId+" AND SEVERITY = " +sevToDelete);
	    		}
	    	}
	    	
			// The delete runs even when no row existed before, so a first-time configuration
			// reaches the insert below.
			if(!deleteRetriesDetails(resourceId, attribuetId,false)){
				AMLog.logAlarmTemplateInfo("RetriesConfigUtil :: updateTemplateRetriesDetails() :: Error while update the deleting the reties config details in AM_RETRIES_CONFIG table.");
				return false;
			}
			
			if(criticalPollsCount > 0 || clearPollsCount > 0){
				int warningPollsCount = -1;
				String insertQuery = "INSERT INTO AM_RETRIES_CONFIG (RESOURCEID, ATTRIBUTEID, CRITICAL_RETRIES, WARNING_RETRIES, CLEAR_RETRIES) VALUES (?,?,?,?,?)";
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				ps.setLong(1, resourceId);
				ps.setLong(2, (long)attribuetId);
				ps.setLong(3, (long)criticalPollsCount);
				ps.setLong(4, (long)warningPollsCount);
				ps.setLong(5, (long)clearPollsCount);
				AMConnectionPool.executeUpdateStmt(ps);
				// On a managed server the insert is also passed to addUpdateQueryToFile with its
				// values as strings and "long" types. Together with the same call in
				// deleteRetriesDetails, this records both the delete and the insert in that order.
				if(EnterpriseUtil.isManagedServer()){
					EnterpriseUtil.addUpdateQueryToFile(insertQuery, new String[] {String.valueOf(resourceId),String.valueOf(attribuetId),String.valueOf(criticalPollsCount),String.valueOf(warningPollsCount),String.valueOf(clearPollsCount)},new String[] {"long","long","long","long","long"});
				}
				return true;
			}
		} catch (Exception ex) {
			AMLog.logAlarmTemplateInfo("RetriesConfigUtil :: updateRetriesConfigDetails() :: Error while update the reties config details in AM_RETRIES_CONFIG table. Error message :: "+ ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}

	/**
	 * The flag chooses the table and its key column (ID or RESOURCEID). Returns true even when no
	 * row matched, because the affected count is not checked. Only non-template deletes are passed
	 * to addUpdateQueryToFile.
	 */
	public static Boolean deleteRetriesDetails(Long id, Integer attribuetId, Boolean isTemplateReries){
		PreparedStatement delete_PS = null;
		try{		
			String deletequery = isTemplateReries ? "DELETE FROM AM_PREDEFINED_RETRIES_CONFIG WHERE ID = ? AND ATTRIBUTEID = ?" : "DELETE FROM AM_RETRIES_CONFIG WHERE RESOURCEID = ? AND ATTRIBUTEID = ?";
			delete_PS = AMConnectionPool.getPreparedStatement(deletequery);
			delete_PS.setLong(1, id);
			delete_PS.setLong(2, attribuetId);
			AMConnectionPool.executeUpdateStmt(delete_PS);
			if(EnterpriseUtil.isManagedServer() && !isTemplateReries){
				EnterpriseUtil.addUpdateQueryToFile(deletequery, new String[] {String.valueOf(id),String.valueOf(attribuetId)},new String[] {"long","long"});
			}
			return true;
		} catch(Exception ex) {
			AMLog.logAlarmTemplateInfo("RetriesConfigUtil :: deleteTemplateRetriesDetails() :: Error while update the deleting the reties config details in AM_PREDEFINED_RETRIES_CONFIG table. Error message :: "+ ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(delete_PS);
		}
		return false;
	}
}
