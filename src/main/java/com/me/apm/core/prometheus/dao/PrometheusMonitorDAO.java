/*
 * Reads, inserts, updates and deletes rows of AM_PROMETHEUS_DISCOVERED_MONITORS and maps each row
 * into a PrometheusMonitor. Most methods take a prepared statement from AMConnectionPool, bind
 * values by position, copy result columns into a fresh PrometheusMonitor per row, and close what
 * they opened in a finally block. Monitor status is stored as the int from PrometheusMOStatus and
 * read back as that enum's string form, so writers convert the string back with
 * PrometheusMOStatus.getValue. Failures are printed and rethrown as a PrometheusException carrying
 * an error code and context values, except in the scrape URL check, which logs and answers false.
 * On a managed server, the delete and update methods also pass a copy of their statement, narrowed
 * by MASID, to EnterpriseUtil.addUpdateQueryToFile.
 */
package com.me.apm.core.prometheus.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.core.prometheus.PrometheusErrorCode;
import com.me.apm.core.prometheus.PrometheusException;
import com.me.apm.core.prometheus.PrometheusMOStatus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so instances share no state; each call opens and closes its own statement and
 * result set.
 */
public class PrometheusMonitorDAO {
	
	/**
	 * Requires all three filters; status is dereferenced before the query runs, so a null status
	 * ends in the catch block as a fetch error. Returns an empty list, not null, when no rows
	 * match; SCRAPEURL and MASID are not copied into the results.
	 */
	public List<PrometheusMonitor> getMonitorsOfTypeAndStatus(long prometheusId, String motype, PrometheusMOStatus status) {
		List<PrometheusMonitor> list = null;
		PrometheusMonitor monitor = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String finalQuery = "SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE PROM_ID = ? AND MONITOR_TYPE = ? AND MONITOR_STATUS = ?";
			ps = AMConnectionPool.getPreparedStatement(finalQuery);
			ps.setLong(1, prometheusId);
			ps.setString(2, motype);
			ps.setInt(3, status.getValue());
			rs = AMConnectionPool.executeQuery(ps);
			
			list = new ArrayList<PrometheusMonitor>();
			
			while(rs.next()) {
				monitor = new PrometheusMonitor();
				monitor.setJob(rs.getString("JOB"));
				monitor.setInstance(rs.getString("INSTANCE"));
				monitor.setEndpoint(rs.getString("ENDPOINT"));
				monitor.setResourceid(rs.getLong("RESOURCEID"));
				monitor.setPrometheusId(rs.getLong("PROM_ID"));
				// The stored int is turned into its PrometheusMOStatus and then into that enum's
				// string, which is the form saveMonitor and updateMonitor convert back with
				// getValue.
				monitor.setStatus( PrometheusMOStatus.get( rs.getInt("MONITOR_STATUS") ).toString() );
				monitor.setType(rs.getString("MONITOR_TYPE"));
				monitor.setApmfilter(rs.getString("APM_FILTER"));
				list.add(monitor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_FETCH_ERROR
							.setInfo("methodName", "getMonitorsOfStatus")
							.setInfo("prometheusId", prometheusId)
							.setInfo("status", status)
							.setInfo("motype", motype)
							.setInfo("ExceptionMonitorObject", monitor), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return list;
	}

	/**
	 * Builds the WHERE clause from whichever filters are set: a null status drops the status test
	 * and a masId of zero or less drops the MASID test. The placeholders are appended in the same
	 * order the values are bound below, so the two if-chains must stay aligned; for example status
	 * ADDED with masId 0 gives "PROM_ID = ? AND MONITOR_STATUS = ?" with the status bound at
	 * position 2.
	 */
	public List<PrometheusMonitor> getMonitorsOfStatus(long prometheusId, int masId, PrometheusMOStatus status) 
	{
		List<PrometheusMonitor> list = null;
		PrometheusMonitor monitor = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int paramIndex = 1;
		
		try {
			StringBuilder query = new StringBuilder("SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE PROM_ID = ?");
			if(status != null) {
				query.append(" AND MONITOR_STATUS = ?");
			}
			if(masId > 0){
				query.append(" AND MASID = ?");
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			
			// paramIndex advances only when a value is bound, so each optional value lands on the
			// next free placeholder.
			ps.setLong(paramIndex++, prometheusId);
			
			if(status != null) {
				ps.setInt(paramIndex++, status.getValue());
			}
			if(masId > 0){
				ps.setInt(paramIndex++, masId);
			}
			rs = AMConnectionPool.executeQuery(ps);
			
			list = new ArrayList<PrometheusMonitor>();
			
			while(rs.next()) {
				monitor = new PrometheusMonitor();
				monitor.setJob(rs.getString("JOB"));
				monitor.setInstance(rs.getString("INSTANCE"));
				monitor.setEndpoint(rs.getString("ENDPOINT"));
				monitor.setPrometheusId(rs.getLong("PROM_ID"));
				monitor.setStatus( PrometheusMOStatus.get( rs.getInt("MONITOR_STATUS") ).toString() );
				monitor.setType(rs.getString("MONITOR_TYPE"));
				monitor.setMasid(rs.getInt("MASID"));
				monitor.setScrapeUrl(rs.getString("SCRAPEURL"));
				monitor.setApmfilter(rs.getString("APM_FILTER"));
				long resourceid  = rs.getLong("RESOURCEID");
				monitor.setResourceid(resourceid);
				// The test is on the requested status, not on the row's own status, so the display
				// name lookup, one extra call per row, happens only when the caller asked for
				// ADDED monitors.
				if(PrometheusMOStatus.ADDED.equals(status)) {// Get the display name 
					String displayname = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceid));
					monitor.setDisplayName(displayname);
				}
				list.add(monitor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_FETCH_ERROR
							.setInfo("methodName", "getMonitorsOfStatus")
							.setInfo("prometheusId", prometheusId)
							.setInfo("status", status)
							.setInfo("ExceptionMonitorObject", monitor), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return list;
	}

	/**
	 * Returns monitors of one type under one Prometheus entry, leaving out rows whose RESOURCEID
	 * is -1; status is not filtered and MASID is not read.
	 */
	public List<PrometheusMonitor> getMonitorsOfType(long prometheusId, String motype) 
	{
		List<PrometheusMonitor> list = null;
		PrometheusMonitor monitor = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String finalQuery = "SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE PROM_ID = ? AND MONITOR_TYPE = ? AND RESOURCEID != -1";
			ps = AMConnectionPool.getPreparedStatement(finalQuery);
			ps.setLong(1, prometheusId);
			ps.setString(2, motype);
			rs = AMConnectionPool.executeQuery(ps);
			
			list = new ArrayList<PrometheusMonitor>();
			
			while(rs.next()) {
				monitor = new PrometheusMonitor();
				monitor.setJob(rs.getString("JOB"));
				monitor.setInstance(rs.getString("INSTANCE"));
				monitor.setEndpoint(rs.getString("ENDPOINT"));
				monitor.setResourceid(rs.getLong("RESOURCEID"));
				monitor.setPrometheusId(rs.getLong("PROM_ID"));
				monitor.setStatus( PrometheusMOStatus.get( rs.getInt("MONITOR_STATUS") ).toString() );
				monitor.setType( rs.getString("MONITOR_TYPE") );
				monitor.setScrapeUrl(rs.getString("SCRAPEURL"));
				monitor.setApmfilter(rs.getString("APM_FILTER"));
				list.add(monitor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_FETCH_ERROR
							.setInfo("methodName", "getMonitorsOfStatus")
							.setInfo("PrometheusId", prometheusId)
							.setInfo("motype", motype)
							.setInfo("ExceptionMonitorObject", monitor), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return list;
	}
	
	/**
	 * Reads the whole table with no filter through a plain statement from executeQueryStmt rather
	 * than a prepared one, so the finally block closes only the result set.
	 */
	public List<PrometheusMonitor> getAllMonitors() {
		List<PrometheusMonitor> list = null;
		PrometheusMonitor monitor = null;
		ResultSet rs = null;
		
		try {
			String finalQuery = "SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS";
			rs = AMConnectionPool.executeQueryStmt(finalQuery);
			
			list = new ArrayList<PrometheusMonitor>();
			
			while(rs.next()) {
				monitor = new PrometheusMonitor();
				monitor.setJob(rs.getString("JOB"));
				monitor.setInstance(rs.getString("INSTANCE"));
				monitor.setEndpoint(rs.getString("ENDPOINT"));
				monitor.setResourceid(rs.getLong("RESOURCEID"));
				monitor.setPrometheusId(rs.getLong("PROM_ID"));
				monitor.setType( rs.getString("MONITOR_TYPE") );
				monitor.setStatus( PrometheusMOStatus.get( rs.getInt("MONITOR_STATUS") ).toString() );
				monitor.setScrapeUrl(rs.getString("SCRAPEURL"));
				monitor.setApmfilter(rs.getString("APM_FILTER"));
				list.add(monitor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_FETCH_ERROR
							.setInfo("methodName", "getAllMonitors")
							.setInfo("ExceptionMonitorObject", monitor), e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		return list;
	}
	
	/**
	 * Same mapping as the no-argument form, narrowed to one PROM_ID, with no status or type
	 * filter.
	 */
	public List<PrometheusMonitor> getAllMonitors(long prometheusId){
		List<PrometheusMonitor> list = null;
		PrometheusMonitor monitor = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String finalQuery = "SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE PROM_ID = ?";
			ps = AMConnectionPool.getPreparedStatement(finalQuery);
			ps.setLong(1, prometheusId);
			rs = AMConnectionPool.executeQuery(ps);
			
			list = new ArrayList<PrometheusMonitor>();

			while(rs.next()) {
				monitor = new PrometheusMonitor();
				monitor.setJob(rs.getString("JOB"));
				monitor.setInstance(rs.getString("INSTANCE"));
				monitor.setEndpoint(rs.getString("ENDPOINT"));
				monitor.setResourceid(rs.getLong("RESOURCEID"));
				monitor.setPrometheusId(rs.getLong("PROM_ID"));
				monitor.setType(rs.getString("MONITOR_TYPE"));
				monitor.setStatus( PrometheusMOStatus.get( rs.getInt("MONITOR_STATUS") ).toString() );
				monitor.setScrapeUrl(rs.getString("SCRAPEURL"));
				monitor.setApmfilter(rs.getString("APM_FILTER"));
				list.add(monitor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_FETCH_ERROR
							.setInfo("methodName", "getAllMonitors(id)")
							.setInfo("PrometheusId", prometheusId)
							.setInfo("ExceptionMonitorObject", monitor), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return list;
	}

	/**
	 * Fetches the rows for a set of resource ids given as strings. The IN list helper is given the
	 * list size so the number of placeholders matches the values bound in the loop; for ids "101"
	 * and "205" they are bound at positions 1 and 2. Each id is parsed with Long.parseLong, so a
	 * non-numeric id throws NumberFormatException, which the catch block wraps as a fetch error.
	 */
	public List<PrometheusMonitor> getMonitors(List<String> resourceIds) {
		List<PrometheusMonitor> list = null;
		PrometheusMonitor monitor = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int paramIndex = 1;
		
		try {
			String finalQuery = "SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE RESOURCEID IN ("
					+ DBQueryUtil.getQuestionMarkForIN(resourceIds.size()) + ")";
			ps = AMConnectionPool.getPreparedStatement(finalQuery);
			
			for(String resourceId : resourceIds) {
				ps.setLong(paramIndex++, Long.parseLong(resourceId));
			}
			
			rs = AMConnectionPool.executeQuery(ps);
			
			list = new ArrayList<PrometheusMonitor>();
			
			while(rs.next()) {
				monitor = new PrometheusMonitor();
				monitor.setJob(rs.getString("JOB"));
				monitor.setInstance(rs.getString("INSTANCE"));
				monitor.setEndpoint(rs.getString("ENDPOINT"));
				monitor.setResourceid(rs.getLong("RESOURCEID"));
				monitor.setPrometheusId(rs.getLong("PROM_ID"));
				monitor.setType(rs.getString("MONITOR_TYPE"));
				monitor.setStatus( PrometheusMOStatus.get( rs.getInt("MONITOR_STATUS") ).toString() );
				monitor.setScrapeUrl(rs.getString("SCRAPEURL"));
				monitor.setApmfilter(rs.getString("APM_FILTER"));
				list.add(monitor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_FETCH_ERROR
							.setInfo("methodName", "getMonitor")
							.setInfo("ResourceIDs", resourceIds)
							.setInfo("ExceptionMonitorObject", monitor), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return list;
	}

	/**
	 * Returns the first matching row and never null: either a monitor comes back or an exception
	 * is thrown. RESOURCEID is taken from the argument rather than the row, and MASID is not read.
	 */
	public PrometheusMonitor getMonitor(long resourceid) {
		PrometheusMonitor monitor = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String finalQuery = "SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE RESOURCEID = ?";
			ps = AMConnectionPool.getPreparedStatement(finalQuery);
			ps.setLong(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			
			if(rs.next()) {
				monitor = new PrometheusMonitor();
				monitor.setResourceid(resourceid);
				monitor.setPrometheusId(rs.getLong("PROM_ID"));
				monitor.setInstance(rs.getString("INSTANCE"));
				monitor.setJob( rs.getString("JOB") );
				monitor.setEndpoint(rs.getString("ENDPOINT"));
				monitor.setType( rs.getString("MONITOR_TYPE") );
				monitor.setStatus( PrometheusMOStatus.get( rs.getInt("MONITOR_STATUS") ).toString() );
				monitor.setScrapeUrl(rs.getString("SCRAPEURL"));
				monitor.setApmfilter(rs.getString("APM_FILTER"));
			} else {
				// This exception is thrown inside the try, so the catch below also receives it;
				// callers therefore see a fetch error whose cause is this not-found exception.
				throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_NOT_FOUND
						.setInfo("methodName", "getMonitor")
						.setInfo("ResourceID", resourceid));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_FETCH_ERROR
					.setInfo("methodName", "getMonitor")
					.setInfo("ResourceID", resourceid), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return monitor;
	}
	
	/**
	 * Exact match on SCRAPEURL within one PROM_ID; only the presence of a row matters, so
	 * duplicates still give true.
	 */
	public boolean isScrapeUrlAlreadyExists(long prometheusId, String scrapeUrl) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean toReturn = false;
		try {
			String query = "SELECT SCRAPEURL FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE PROM_ID = ? AND SCRAPEURL = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, prometheusId);
			ps.setString(2, scrapeUrl);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				toReturn = true;
			}
		}
		catch(Exception e){
			AMLog.debug("PrometheusMonitorDAO :: Exception in isScrapeUrlAlreadyExists :: Message : "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * Deletes every row with this resource id, whatever its PROM_ID or MASID.
	 */
	public void deleteMonitor(long resourceid) { 
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE RESOURCEID = ?");
			ps.setLong(1, resourceid);
			AMConnectionPool.executeUpdateStmt(ps);
			// On a managed server the statement is also recorded with MASID added; both values are
			// numbers, so they are concatenated into the SQL text instead of bound.
			if(EnterpriseUtil.isManagedServer()) {
				String deleteMOQuery = "DELETE FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE RESOURCEID = " + resourceid+ " AND MASID = " + EnterpriseUtil.getManagedServerIndex();
				EnterpriseUtil.addUpdateQueryToFile(deleteMOQuery);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_DELETE_ERROR
					.setInfo("methodName", "deleteMonitor(resid)")
					.setInfo("Resourceid", resourceid),e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Deletes rows by PROM_ID and JOB, narrowed by instance and endpoint only when
	 * SecurityUtil.isValid accepts them and by status only when it is non-null. Leaving a
	 * criterion out widens the delete to every row that matches the rest; for example a valid
	 * instance, invalid endpoint and null status give "PROM_ID = ? AND JOB = ? AND INSTANCE = ?"
	 * with three bound values.
	 */
	public void deleteMonitor(PrometheusMonitor monitor, PrometheusMOStatus status) {
		PreparedStatement ps = null;
		int paramIndex = 1;
		
		try {
			StringBuilder deleteQuery = new StringBuilder();
			
			Boolean isValidInstance = SecurityUtil.isValid(monitor.getInstance());
			Boolean isValidEndPoint = SecurityUtil.isValid(monitor.getEndpoint());
			
			deleteQuery.append("DELETE FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE PROM_ID = ? AND JOB = ?");
			
			if(isValidInstance) {
				deleteQuery.append(" AND INSTANCE = ?");
			}
			
			if(isValidEndPoint) {
				deleteQuery.append(" AND ENDPOINT = ?");
			}
			
			if(status != null) {
				deleteQuery.append(" AND MONITOR_STATUS = ?");
			}
			
			// The placeholders were appended in the order PROM_ID, JOB, INSTANCE, ENDPOINT,
			// MONITOR_STATUS, and the binding below follows the same order and the same flags.
			ps = AMConnectionPool.getPreparedStatement(deleteQuery.toString());
			
			ps.setLong(paramIndex++, monitor.getPrometheusId());
			ps.setString(paramIndex++, monitor.getJob());
			
			if(isValidInstance) {
				ps.setString(paramIndex++, monitor.getInstance());
			}
			
			if(isValidEndPoint) {
				ps.setString(paramIndex++, monitor.getEndpoint());
			}
			
			if(status != null) {
				ps.setInt(paramIndex++, status.getValue());
			}
			
			// The local delete runs before MASID is appended, so it matches rows of every MASID,
			// while the recorded copy is limited to this server's index.
			AMConnectionPool.executeUpdateStmt(ps);
			
			if(EnterpriseUtil.isManagedServer()) {
				// The builder is reused, so the recorded statement has the same WHERE clause as
				// the one just run plus the MASID test at its end.
				deleteQuery.append(" AND MASID = ?");
				// The value list and the type list are paired by index and must follow the
				// placeholder order exactly, using the tags "long", "string" and "int".
				ArrayList<String> queryValueList = new ArrayList<String>();
		        ArrayList<String> queryValueDTList = new ArrayList<String>();
		       
		        queryValueList.add(String.valueOf(monitor.getPrometheusId()));
		        queryValueDTList.add("long");
		        queryValueList.add( monitor.getJob());
		        queryValueDTList.add("string");
		        
		        if(isValidInstance) {
		        	queryValueList.add(monitor.getInstance());
					queryValueDTList.add("string");
				}
				
				if(isValidEndPoint) {
					queryValueList.add(monitor.getEndpoint());
					queryValueDTList.add("string");
				}
				
				if(status != null) {
					queryValueList.add(String.valueOf(status.getValue()));
					queryValueDTList.add("int");
				}
		        
		        // MASID is added last because its placeholder was appended last.
		        queryValueList.add(String.valueOf(EnterpriseUtil.getManagedServerIndex()));
		        queryValueDTList.add("int");
		        
		        EnterpriseUtil.addUpdateQueryToFile(deleteQuery.toString(), queryValueList.toArray(new String[0]), queryValueDTList.toArray(new String[0]));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_DELETE_ERROR
					.setInfo("methodName", "deleteMonitor(monitor)")
					.setInfo("monitorObject", monitor),e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Inserts one row with eleven columns; the binding order below must match the column list in
	 * the INSERT text. MASID is always written from EnterpriseUtil.getManagedServerIndex,
	 * CREATIONTIME is the current time in milliseconds, and unlike the delete and update methods
	 * nothing is recorded for a managed server.
	 */
	public void saveMonitor(PrometheusMonitor monitor) {
		PreparedStatement ps = null;
		int paramIndex = 1;
		
		try {
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PROMETHEUS_DISCOVERED_MONITORS (RESOURCEID, MASID, MONITOR_STATUS, PROM_ID, MONITOR_TYPE, JOB, INSTANCE, SCRAPEURL, ENDPOINT, CREATIONTIME, APM_FILTER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			
			ps.setLong(paramIndex++, monitor.getResourceid());
			long masId = EnterpriseUtil.getManagedServerIndex();
			ps.setLong(paramIndex++, masId);
			// The monitor holds status as a string, so it is converted back to the stored int
			// here.
			ps.setInt(paramIndex++, PrometheusMOStatus.getValue(monitor.getStatus()));
			ps.setLong(paramIndex++, monitor.getPrometheusId());
			ps.setString(paramIndex++, monitor.getType());
			ps.setString(paramIndex++, monitor.getJob());
			ps.setString(paramIndex++, monitor.getInstance());
			ps.setString(paramIndex++, monitor.getScrapeUrl());
			ps.setString(paramIndex++, monitor.getEndpoint());
			ps.setLong(paramIndex++, System.currentTimeMillis());
			ps.setString(paramIndex++, monitor.getApmfilter());
			
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_CREATE_ERROR
					.setInfo("methodName", "saveMonitor(monitor)")
					.setInfo("monitorObject", monitor),e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Sets RESOURCEID, MONITOR_STATUS and SCRAPEURL on rows matched by PROM_ID, MONITOR_TYPE and
	 * JOB, plus instance, endpoint and APM filter when SecurityUtil.isValid accepts them. The
	 * three SET values take positions 1 to 3, the required keys 4 to 6 and the optional keys
	 * follow; with all three optional keys valid there are nine values. The count of updated rows
	 * is not checked, so when no row matches nothing changes and no error is raised.
	 */
	public void updateMonitor(PrometheusMonitor monitor) {
		PreparedStatement ps = null;
		int paramIndex = 1;
		
		try {
			StringBuilder updateQuery = new StringBuilder();
			
			Boolean isValidInstance = SecurityUtil.isValid(monitor.getInstance());
			Boolean isValidEndPoint = SecurityUtil.isValid(monitor.getEndpoint());
			Boolean isValidApmFilter = SecurityUtil.isValid(monitor.getApmfilter());
			
			updateQuery.append("UPDATE AM_PROMETHEUS_DISCOVERED_MONITORS SET RESOURCEID = ?, MONITOR_STATUS = ?, SCRAPEURL = ? WHERE PROM_ID = ? AND MONITOR_TYPE = ? AND JOB = ?");
			
			if(isValidInstance) {
				updateQuery.append(" AND INSTANCE = ?");
			}
			
			if(isValidEndPoint) {
				updateQuery.append(" AND ENDPOINT = ?");
			}
			
			// An APM filter that is not accepted drops the test, so the update then applies
			// whatever that column holds.
			if(isValidApmFilter) {
				updateQuery.append(" AND APM_FILTER = ?");
			}
			
			ps = AMConnectionPool.getPreparedStatement(updateQuery.toString());
			
			ps.setLong(paramIndex++, monitor.getResourceid());
			ps.setInt(paramIndex++, PrometheusMOStatus.getValue(monitor.getStatus()));
			ps.setString(paramIndex++, monitor.getScrapeUrl());
			ps.setLong(paramIndex++, monitor.getPrometheusId());
			ps.setString(paramIndex++, monitor.getType());
			ps.setString(paramIndex++, monitor.getJob());
			
			if(isValidInstance) {
				ps.setString(paramIndex++, monitor.getInstance());
			}
			
			if(isValidEndPoint) {
				ps.setString(paramIndex++, monitor.getEndpoint());
			}
			
			if(isValidApmFilter) {
				ps.setString(paramIndex++, monitor.getApmfilter());
			}
			
			// The local update runs before MASID is appended, so it matches rows of every MASID.
			AMConnectionPool.executeUpdateStmt(ps);
			
			if(EnterpriseUtil.isManagedServer()) {
				// Appending to the same builder gives the recorded statement the local WHERE
				// clause plus the MASID test.
				updateQuery.append(" AND MASID = ?");
				// Values are listed SET columns first, then the required keys, then the optional
				// keys in the same order and under the same flags as the placeholders, and MASID
				// last; each value's type tag sits at the same index in the second list.
				ArrayList<String> queryValueList = new ArrayList<String>();
		        ArrayList<String> queryValueDTList = new ArrayList<String>();
		       
		        queryValueList.add(String.valueOf(monitor.getResourceid()));
		        queryValueDTList.add("long");
		        queryValueList.add(String.valueOf(PrometheusMOStatus.getValue(monitor.getStatus())));
		        queryValueDTList.add("int");
		        queryValueList.add(monitor.getScrapeUrl());
		        queryValueDTList.add("string");
		        queryValueList.add(String.valueOf(monitor.getPrometheusId()));
		        queryValueDTList.add("long");
		        queryValueList.add(monitor.getType());
				queryValueDTList.add("string");
				queryValueList.add(monitor.getJob());
				queryValueDTList.add("string");
				
				if(isValidInstance) {
					queryValueList.add(monitor.getInstance());
					queryValueDTList.add("string");
				}
				
				if(isValidEndPoint) {
					queryValueList.add(monitor.getEndpoint());
					queryValueDTList.add("string");
				}
				
				if(isValidApmFilter) {
					queryValueList.add(monitor.getApmfilter());
					queryValueDTList.add("string");
				}
				
		        queryValueList.add(String.valueOf(EnterpriseUtil.getManagedServerIndex()));
		        queryValueDTList.add("int");
		        
		        EnterpriseUtil.addUpdateQueryToFile(updateQuery.toString(), queryValueList.toArray(new String[0]), queryValueDTList.toArray(new String[0]));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Wraps any failure, from either the local update or the recorded copy, as an update
			// error carrying the monitor passed in.
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_MONITOR_UPDATE_ERROR
					.setInfo("methodName", "updateMonitor")
					.setInfo("monitorObject", monitor)
					.setInfo("monitorObject", monitor),e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
