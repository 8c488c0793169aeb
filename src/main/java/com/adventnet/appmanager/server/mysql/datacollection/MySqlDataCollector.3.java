package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MySqlDataCollector implements ApplnDataCollectionInf {

	public long calculateQueryHitrate(long qcachehits_oldvalue, long qcachehits_newvalue, long qcacheinserts_oldvalue, long qcacheinserts_newvalue, long qcachenotcached_oldvalue, long qcachenotcached_newvalue) {
		float rate = (float) 0.0;
		// Math.abs means a counter that went down still counts as activity, by the size of the
		// drop.
		float diff_qcachehits = Math.abs(qcachehits_newvalue - qcachehits_oldvalue);
		float diff_qcacheinserts = Math.abs(qcacheinserts_newvalue - qcacheinserts_oldvalue);
		float diff_qcachenotcached = Math.abs(qcachenotcached_newvalue - qcachenotcached_oldvalue);

		float sum = diff_qcachehits + diff_qcacheinserts + diff_qcachenotcached;
		// A zero sum means no query-cache activity in the interval, so the rate stays 0 instead of
		// dividing by zero. For example, hits 100 to 150, inserts 10 to 30 and not-cached 0 to 30
		// give deltas of 50, 20 and 30, so the rate is 50 / 100 * 100 = 50.
		if (!(sum == 0))
			rate = ((diff_qcachehits / sum) * 100);
		// The cast drops the fraction, so 66.6 becomes 66.
		return (long) rate;
	}

	public long calculateDiff(long oldvalue, long newvalue) {
		long diff = 0;
		// A counter that stays the same or goes down gives 0 instead of a negative delta. For
		// example, old 500 and new 200 give 0, and old 200 and new 500 give 300.
		if (newvalue <= oldvalue) {
			diff = 0;
		}
		else {
			diff = newvalue - oldvalue;
		}
		return diff;
	}

	private static final Map<String, Map<String, String>> MYSQLREPLSLAVECOLUMNNAMEBYVERSION = new HashMap<>();

	/**
	 * Every occurrence of find is replaced, scanning left to right. A null argument returns null.
	 */
	protected String findReplace(String str, String find, String replace) {
		if (str == null || find == null || replace == null) {
			return null;
		}
		String des = new String();
		while (str.indexOf(find) != -1) {
			des = des + str.substring(0, str.indexOf(find));
			des = des + replace;
			str = str.substring(str.indexOf(find) + find.length());
		}
		des = des + str;
		return des;
	}

	/**
	 * Returns the new resource id, or -1 when creation fails. Failures are logged and not
	 * rethrown.
	 */
	public int CheckandinsertAMMO(String moname, String type, String displayname, int dependantid) {
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		int id = -1;
		try {
			AMConnectionPool.getInstance();
			AMManagedObjectDao amanagedobjectdao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammo = new AMManagedObject();
			// A replication resource gets the "_Replication" suffix, so its name differs from the
			// server's own moname.
			if (type.equals("MYSQL-Replication")) {
				ammo.setRESOURCENAME(moname + "_Replication");
			}
			else {
				ammo.setRESOURCENAME(moname);
			}
			ammo.setType(type);
			ammo.setDISPLAYNAME(displayname);
			if (type.equals("MYSQL-Replication")) {
				ammo.setDESCRIPTION("Replication for MYSQL Server is added");
			}
			else {
				ammo.setDESCRIPTION("Database for MYSQL Server is added");
			}
			amanagedobjectdao.create(ammo);

			id = ammo.getRESOURCEID();
			// Only the "DataBase" type passes the server type to the dependency adder.
			if (type.equals("DataBase")) {
				attributesAdder.addInterDependentAttributes(id,false,"MYSQL-DB-server");
			}			
			else {
				attributesAdder.addInterDependentAttributes(id);
			}
			// The new resource is linked as a child of dependantid only after it has an id.
			DBUtil.insertParentChildMapper(dependantid, id);
			attributesAdder.addDependentAttributes(dependantid, id);


		}
		catch (Exception ex) {
			AMLog.debug("MySQL: Error while creating MO type: " + type + " for moname : " + moname + " , Error : " + ex.getMessage());
			ex.printStackTrace();
		}

		return id;
	}

	/**
	 * Returns an empty map when no row matches resourceid at maxcollectiontime, or when the query
	 * fails. Values are stored as strings of longs.
	 */
	private HashMap getPreviousStats(int resourceid, long maxcollectiontime) {
		ResultSet results = null;
		HashMap queryStats = new HashMap();
		try {
			String statquery = "select ROWSDELETED, ROWSINSERTED, ROWSSELECTED, ROWSUPDATED from AM_MYSQLQUERYSTATS where RESOURCEID = " + resourceid + " and COLLECTIONTIME = " + maxcollectiontime;
			results = AMConnectionPool.executeQueryStmt(statquery);

			if (results.next()) {
				queryStats.put("ROWS_DELETED", String.valueOf(results.getLong("ROWSDELETED")));
				queryStats.put("ROWS_INSERTED", String.valueOf(results.getLong("ROWSINSERTED")));
				queryStats.put("ROWS_SELECTED", String.valueOf(results.getLong("ROWSSELECTED")));
				queryStats.put("ROWS_UPDATED", String.valueOf(results.getLong("ROWSUPDATED")));
			}


		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		finally {
			try {
				if (results != null) {
					AMConnectionPool.closeStatement(results);
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}

		}
		return queryStats;
	}

	private double queryStatsRate(long current, long previous, long maxcollectiontime, long collectiontime, int resourceid, int attributeid) {
		double ratePerMinute = -1;
		AMThresholdApplier apply = new AMThresholdApplier();
		try {
			long timeDifference = collectiontime - maxcollectiontime;
			long rowDifference = current - previous;
			long old = -1;
			// A negative delta, or a negative previous value, returns -1 and applies no threshold.
			if (rowDifference < 0 || previous < 0) {
				return ratePerMinute;
			}

			// timeDifference is in milliseconds. An interval under one minute gives 0 minutes, so
			// no threshold is applied and the method returns -1.
			long timeInMinutes = timeDifference / (60 * 1000);
			if (timeInMinutes != 0) {
				// This is long division, so the result is truncated before it widens to double.
				// For example, 5 rows over 2 minutes gives 2.0, and 600 rows over 2 minutes gives
				// 300.0.
				ratePerMinute = rowDifference / timeInMinutes;
				apply.applyThreshold(resourceid, attributeid, ratePerMinute, collectiontime);
			}
		}
		catch (NumberFormatException numberFormatException) {

			numberFormatException.printStackTrace();
		}
		catch (Exception exception) {

			exception.printStackTrace();
		}
		return ratePerMinute;
	}

	public void insertReplicationDetails(String resid, String slaveStatus, Connection connection, long collectiontime, Properties mySqlperf, String VersionMap) {
		AMThresholdApplier thresholdApplier = new AMThresholdApplier();
		Statement statement = null;
		ArrayList errors = new ArrayList();
		ResultSet results = null;
		int resourceid = Integer.parseInt(resid);
		ResultSet resultSet = null;
		PreparedStatement ps = null;
		// MYSQLVERSION defaults to 5 when the property is absent.
		Integer mysqlVertion = mySqlperf.getProperty("MYSQLVERSION") != null ? Integer.parseInt(mySqlperf.getProperty("MYSQLVERSION")) : 5;
		// VersionMap must be a key of MYSQLREPLSLAVECOLUMNNAMEBYVERSION. This lookup sits outside
		// the try, so a missing key throws out of the method instead of being logged.
		String query = MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SLAVE_QUERY");
		try {
			String Slave_IO_State = null;
			String SlaveIO = null;
			String SlaveSQL = null;
			String lastError = null;
			int timeBehindMaster = 0;
			statement = connection.createStatement();
			results = statement.executeQuery(query);
			
			if (results.next()) {
				// Error number 0 is stored as the text "No Errors". Any value of 1 or more also
				// collects the error text into errors below.
				if (results.getInt(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("LAST_ERRNO")) == 0) {
					lastError = "No Errors";
				}
				else {
					lastError = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("LAST_ERR"));
					// Each single quote in the error text is prefixed with a backslash.
					lastError = lastError.replaceAll("'", "\\\\'");

				}
				if (results.getInt(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("LAST_ERRNO")) >= 1) {
					errors.add(results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("LAST_ERR")));
				}
				Slave_IO_State = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SLAVE_IOSTATE"));
				SlaveIO = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SLAVE_IORUNNING"));
				SlaveSQL = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SLAVE_SQLRUNNING"));
				// A NULL seconds-behind-master is stored as -1. The threshold check further down
				// skips -1.
				timeBehindMaster = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SECBEHINDMASTER")) != null ? results.getInt(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SECBEHINDMASTER")) : -1;
				
				// Source log file and read position
				String sourceLogFile = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SOURCE_LOG_FILE"));
				long readSourceLogPos = results.getLong(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("READ_SOURCE_LOG_POSITION"));
				
				// Channel name is read only when the version maps a column for it
				String channelNameKey = MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("CHANNEL_NAME");
				// When the version maps no channel column, the channel is stored as an empty
				// string.
				String channelName = (channelNameKey != null && !channelNameKey.isEmpty()) ? results.getString(channelNameKey) : "";
				String sourceSslAllowed = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SOURCE_SSL_ALLOWED"));
				
				// Master connection fields
				String masterHost = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("MASTERHOST"));
				String masterUser = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("MASTERUSER"));
				int masterPort = results.getInt(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("MASTERPORT"));

				// Fetch the server version
				String memberVersion = null;
				try {
					// Every column of results is read above this line. A new query on the same
					// Statement closes the ResultSet it had open, so results cannot be read after
					// this point.
					ResultSet versionRs = statement.executeQuery("SELECT VERSION() as MEMBER_VERSION");
					try {
						if (versionRs.next()) {
							memberVersion = versionRs.getString("MEMBER_VERSION");
						}
					} finally {
						if (versionRs != null) {
							try { versionRs.close(); } catch (Exception ex) { AMLog.debug("MySqlDataCollector: Error closing versionRs: " + ex.getMessage()); }
						}
					}
				} catch (Exception versionEx) {
					AMLog.debug("MySQL : Could not fetch MEMBER_VERSION from performance_schema.replication_group_members for resourceid " + resid + " : " + versionEx.getMessage());
				}
				
				// Update or insert the AM_MYSQLREPLICATION row
				try {
					// One AM_MYSQLREPLICATION row is kept per resource. It is updated if it exists
					// and inserted otherwise, while the stats table below gets a new row on every
					// collection.
					if (DBUtil.checkIfRowExists("AM_MYSQLREPLICATION", "resourceid", Long.parseLong(resid), false)) {
						// Generic update query with holes for all fields
						query = "update AM_MYSQLREPLICATION set MASTER_HOST = ?, MASTER_USER = ?, MASTER_PORT = ?, SOURCE_LOG_FILE = ?, READ_SOURCE_LOG_POSITION = ?, CHANNEL_NAME = ?, SOURCE_SSL_ALLOWED = ?, VERSION = ? where RESOURCEID = ?";
						ps = AMConnectionPool.getPreparedStatement(query);
						int index = 1;
						ps.setString(index++, masterHost);
						ps.setString(index++, masterUser);
						ps.setInt(index++, masterPort);
						ps.setString(index++, sourceLogFile);
						ps.setLong(index++, readSourceLogPos);
						ps.setString(index++, channelName);
						ps.setString(index++, sourceSslAllowed);
						ps.setString(index++, memberVersion);
						ps.setInt(index++, resourceid);
						AMConnectionPool.executeUpdateStmt(ps);

						// The values and their type names follow the same order as the ?
						// placeholders in the update query, with RESOURCEID last.
						EnterpriseUtil.addUpdateQueryToFile(query, new String[]{masterHost, masterUser, String.valueOf(masterPort), sourceLogFile, String.valueOf(readSourceLogPos), channelName, sourceSslAllowed, memberVersion, String.valueOf(resourceid)}, new String[]{"string", "string", "int", "string", "long", "string", "string", "string", "int"});
						ps.clearParameters();
					}
					else {
						// Generic insert query with holes for all fields
						query = "insert into AM_MYSQLREPLICATION (RESOURCEID, MASTER_HOST, MASTER_USER, MASTER_PORT, SOURCE_LOG_FILE, READ_SOURCE_LOG_POSITION, CHANNEL_NAME, SOURCE_SSL_ALLOWED, VERSION) values(?,?,?,?,?,?,?,?,?)";
						ps = AMConnectionPool.getPreparedStatement(query);
						int index = 1;
						ps.setInt(index++, resourceid);
						ps.setString(index++, masterHost);
						ps.setString(index++, masterUser);
						ps.setInt(index++, masterPort);
						ps.setString(index++, sourceLogFile);
						ps.setLong(index++, readSourceLogPos);
						ps.setString(index++, channelName);
						ps.setString(index++, sourceSslAllowed);
						ps.setString(index++, memberVersion);
						AMConnectionPool.executeUpdateStmt(ps);
						ps.clearParameters();
					}
				}
				catch (Exception exception) {
					exception.printStackTrace();
					AMLog.debug("MySQL : Problem in collecting replication data for the AM_MYSQLREPLICATION resourceid " + resid + " due to " + exception.getMessage());
				}
				finally {
					// This block and the stats insert below each close their own
					// PreparedStatement, so a failure in one does not stop the other.
					AMConnectionPool.closePreparedStatement(ps);
				}
				
				// Insert into AM_MYSQLREPLICATION_STATS
				try {
					query = "insert into AM_MYSQLREPLICATION_STATS (RESOURCEID,SLAVE_IO_STATUS,SLAVE_IO_RUNNING,SLAVE_SQL_RUNNING,LAST_ERROR,SECONDS_BEHIND_MASTER,COLLECTIONTIME) values(?,?,?,?,?,?,?)";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setLong(1, resourceid);
					ps.setString(2, Slave_IO_State);
					ps.setString(3, SlaveIO);
					ps.setString(4, SlaveSQL);
					ps.setString(5, lastError);
					ps.setInt(6, timeBehindMaster);
					ps.setLong(7, collectiontime);
					AMConnectionPool.executeUpdateStmt(ps);
					ps.clearParameters();
				}
				catch (Exception exception) {
					exception.printStackTrace();
					AMLog.debug("MySQL : Problem in collecting replication data for the AM_MYSQLREPLICATION_STATS resourceid " + resid + " due to " + exception.getMessage());
				}
				finally {
					AMConnectionPool.closePreparedStatement(ps);
				}


				// -1 stands for an unknown lag, so only a real lag reaches the threshold.
				if (timeBehindMaster != -1) {
					thresholdApplier.applyThreshold(resourceid, 3157, timeBehindMaster, collectiontime); // Threshold
					// check
				}
				thresholdApplier.applyPatternMatcher(resourceid, 3172, SlaveIO, collectiontime, "");
				thresholdApplier.applyPatternMatcher(resourceid, 3173, SlaveSQL, collectiontime, "");
				thresholdApplier.applyPatternMatcher(resourceid, 3174, lastError, collectiontime, "");

				// This runs after the threshold and pattern checks on the same collection time.
				new AMRCAnalyser().applyRCA(resourceid, 3156, collectiontime);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
			AMLog.debug("MySQL : Problem in collecting replication data for the MySQL resourceid " + resid + " due to " + exception.getMessage());
		}
		finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			try {
				if (results != null) {
					AMConnectionPool.closeStatement(results);
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			try {
				if (statement != null) {
					statement.close();
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
}
