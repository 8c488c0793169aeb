package com.calvodex.appmanager.pgsql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class PgSQLUtil{

	public boolean isKingbaseDBMonitor = false;
	
	/**
	 * "null" text is treated the same as a real null. Numbers fall back to "0" and text falls back
	 * to "N.D".
	 */
	private String nullCheckValidation(String data, Boolean isNumber) {
		if(data == null || "null".equalsIgnoreCase(data)) {
			return isNumber ? "0" : "N.D";
		}
		return data;
	}

	/**
	 * Writes a tab-and-pipe table between start and end markers. The end marker is written in
	 * finally, so the block is closed even when the query fails partway and only some rows were
	 * written.
	 */
	private void getUserData(StringBuilder postgresData,Statement stmt,long resourceid ){
		ResultSet rs=null;
		String query=null;
		try{
			postgresData.append("<--table User Details starts-->\n");
			postgresData.append("OID\t|Name\t|UserRole\t|AllowToCreateDB\t|SuperUser\t|RepUser\t|ValidPeriod\t|ExpiredDays\n");
			// The LEFT JOINs keep users with no role membership; their role column is then null
			// and prints as "null". days_until_expiry is whole days until valuntil, negative once
			// expired, and null when no expiry is set, which prints as 0.
			query="select usesysid, usename,STRING_AGG (r.rolname,', ') AS user_role, usecreatedb, usesuper, userepl, TO_CHAR(valuntil, 'DD-MON-YYYY HH24:MI:SS') as valuntil, "
					+ "ROUND(DATE_PART('day', AGE(valuntil, now())))::INTEGER AS days_until_expiry from pg_user u "
					+ "LEFT JOIN  pg_auth_members m ON u.usesysid = m.member "
					+ "LEFT JOIN pg_roles r ON m.roleid = r.oid "
					+ "group by usesysid, usename, usecreatedb, usesuper, userepl, valuntil";

			rs=stmt.executeQuery(query);

			while(rs.next()){
				postgresData.append(rs.getString("usesysid")+"\t|");
				postgresData.append(rs.getString("usename")+"\t|");

				//added for roles column for the users
				postgresData.append(rs.getString("user_role")+"\t|");

				// PostgreSQL booleans come back as "t"/"f" text, so anything other than "t" shows
				// as "No".
				postgresData.append("t".equalsIgnoreCase(rs.getString("usecreatedb"))?"Yes":"No").append("\t|");
				postgresData.append("t".equalsIgnoreCase(rs.getString("usesuper"))?"Yes":"No").append("\t|");
				postgresData.append("t".equalsIgnoreCase(rs.getString("userepl"))?"Yes":"No").append("\t|");

				//added for the password expiry for the user
				postgresData.append((rs.getString("valuntil") != null) ? rs.getString("valuntil") : "N.D").append("\t|");
				
				//added for the password expiry days for the user
				postgresData.append((rs.getString("days_until_expiry") != null) ? rs.getString("days_until_expiry") : "0").append("\n");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("[PgSQLUtil getUserData] : Some Problem in collecting user details for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());

		}finally{
			postgresData.append("<--table User Details ends-->\n");
			try{
				if(rs!=null){
					rs.close();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void getLockData(StringBuilder postgresData,Statement stmt,long resourceid ){
		ResultSet rs=null;
		String query=null;
		try{
			postgresData.append("<--table Lock Details starts-->\n");

			postgresData.append("LockPID\t|TableName\t|LockType\t|Page\t|Virtualtransation\t|Mode\t|GrantedAccess\n");

			// at most 50 locks are listed
			query="select t.relname,l.locktype,page,virtualtransaction,"
					+ "pid,mode,granted from pg_locks l,"
					+ " pg_stat_all_tables t where l.relation=t.relid order by relation asc limit 50";

			rs=stmt.executeQuery(query);

			while(rs.next()){
				postgresData.append(rs.getString("pid")+"\t|");
				postgresData.append(rs.getString("relname")+"\t|");
				postgresData.append(rs.getString("locktype")+"\t|");
				postgresData.append((rs.getString("page") != null) ? rs.getString("page") : "N.D").append("\t|");
				postgresData.append(rs.getString("virtualtransaction")+"\t|");
				postgresData.append(rs.getString("mode")+"\t|");
				postgresData.append("t".equalsIgnoreCase(rs.getString("granted"))?"Yes":"No").append("\n");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("[PgSQLUtil getLockData] : Some Problem in collecting lock details for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
		}finally{
			postgresData.append("<--table Lock Details ends-->\n");
			try{
				if(rs!=null){
					rs.close();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void getBlockedSessionDetails(StringBuilder postgresData,Statement stmt,long resourceid ){
		ResultSet rs=null;
		String query=null;
		try{
			postgresData.append("<--table Block Details starts-->\n");

			postgresData.append("BlockPID\t|UserName\t|BlockedByProcess\t|BlockedQuery\n");

			query="select pid as blocked_pid, usename, pg_blocking_pids(pid) as \"blocked_by(pid)\""
					+ ", query as blocked_query from pg_stat_activity "
					+ "where cardinality(pg_blocking_pids(pid)) > 0 order by pid desc limit 50";

			rs=stmt.executeQuery(query);

			while(rs.next()){
				postgresData.append(rs.getString("blocked_pid")+"\t|");
				postgresData.append(rs.getString("usename")+"\t|");
				String blockedByPIDs= rs.getString("blocked_by(pid)");
				// pg_blocking_pids returns an array whose text form is wrapped in braces, e.g.
				// "{123,456}"; stripping the first and last character leaves "123,456". A null
				// value here throws, and the catch ends the whole table early.
				blockedByPIDs=blockedByPIDs.substring(1,blockedByPIDs.length()-1);
				postgresData.append(blockedByPIDs+"\t|");
				postgresData.append(rs.getString("blocked_query")).append("\n");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("[PgSQLUtil getBlockedSessionDetails] : Some Problem in collecting blocked details for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());

		}finally{
			postgresData.append("<--table Block Details ends-->\n");
			try{
				if(rs!=null){
					rs.close();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends standbyStatus as a side effect and returns whether the server should be treated as a
	 * standby.
	 */
	public  boolean isStandByServer(StringBuilder postgresData,Statement stmt,long resourceid ){
		ResultSet rs=null;
		String standByStatus=null;
		try{
			rs=stmt.executeQuery("select pg_is_in_recovery()");
			if(rs.next()){
				standByStatus=rs.getString(1);
				if(standByStatus != null){
					standByStatus = standByStatus.trim();
					// The driver may return the boolean as "t"/"f" or as "true"/"false", so both
					// forms become "true" or "false". Any other text is passed through unchanged.
					standByStatus = standByStatus.matches("t|true") ? "true" : (standByStatus.matches("f|false") ? "false" : standByStatus);
				}
				postgresData.append("standbyStatus="+standByStatus+"\n");
			}	
		}catch(Exception e){
			AMLog.debug("[PgSQLUtil isStandByServer] : Some Problem in checking isStandByServer status for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally{

			try{
				if(rs!=null){
					rs.close();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// The method returns false only when the server clearly reported "not in recovery". A
		// failed query, no row or an unknown value all count as standby, so callers then take the
		// standby paths.
		if(standByStatus !=null && standByStatus.matches("f|false")){
			return false;
		}
		return true;
	
	}
	
	/**
	 * Fetches the PostgreSQL_Replication_ROW child monitors of the given PostgreSQL parent monitor.
	 *
	 * @param resourceid the PostgreSQL parent monitor's resource ID
	 * @return map of DISPLAYNAME -> long[]{ resourceid, dcstarted }
	 */
	private java.util.Map<String, long[]> fetchChildReplicationMos(long resourceid) {
		java.util.Map<String, long[]> replicationMos = new java.util.HashMap<String, long[]>();
		String replChildQuery = "SELECT RESOURCEID, DISPLAYNAME, DCSTARTED FROM AM_MANAGEDOBJECT " +
				"MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID AND PC.PARENTID = ? " +
				"AND MO.TYPE = 'PostgreSQL_Replication_ROW'";
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(replChildQuery);
			ps.setLong(1, resourceid);
			rs = com.adventnet.appmanager.db.AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				replicationMos.put(rs.getString("DISPLAYNAME"),
						new long[]{rs.getLong("RESOURCEID"), rs.getLong("DCSTARTED")});
			}
			AMLog.debug("PgSQLUtil : fetchChildReplicationMos :: Fetched "+replicationMos.size()+" replication child monitor(s) for resourceid="+resourceid);
		} catch(Exception e) {
			AMLog.debug("PgSQLUtil : fetchChildReplicationMos :: Error fetching replication child monitors for resourceid="+resourceid+": "+e.getMessage());
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return replicationMos;
	}

	/**
	 * version is unboxed, so a null version throws, is logged, and the method returns false
	 * without writing any replicationStatus line.
	 */
	public boolean isReplicationEnabled(StringBuilder postgresData,Statement stmt,long resourceid ,boolean standByStatus,Float version){
		boolean replicationEnabled=false;
		ResultSet rs=null;
		PreparedStatement ps = null;
		try{
			// A standby is always reported as replicating. On a primary, replication is on when at
			// least one streaming client has replayed something, not counting base backup
			// connections.
			if(!standByStatus){	// checking if replication is enabled on the master server
				// From version 10 the column is named replay_lsn; older servers name it
				// replay_location.
				if(version >= 10){
					// rows with a null replay_lsn and basebackup processes are left out
					rs=stmt.executeQuery("SELECT client_addr FROM pg_stat_replication WHERE state = 'streaming' AND replay_lsn IS NOT NULL AND application_name NOT ILIKE '%basebackup%'");
				}else{
					rs=stmt.executeQuery("SELECT client_addr FROM pg_stat_replication WHERE state = 'streaming' AND replay_location IS NOT NULL AND application_name NOT ILIKE '%basebackup%'");
				}

				if(rs.next()){
					replicationEnabled=true;
					postgresData.append("replicationStatus=On\n");
				}
				// This closes the first result set before rs is reused. The finally block closes
				// only the last one.
				rs.close();
				// If no streaming client is found, replication still counts as on when this
				// monitor has a child whose RESOURCENAME starts with "Replication_". In LIKE, '_'
				// matches any single character.
				if(!replicationEnabled) {	// otherwise replication counts as on when a child monitor named Replication_% exists
					ps=com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("SELECT AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject INNER JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID WHERE AM_PARENTCHILDMAPPER.PARENTID=? AND AM_ManagedObject.RESOURCENAME LIKE 'Replication_%'");
					ps.setLong(1, resourceid);

					rs=com.adventnet.appmanager.db.AMConnectionPool.executeQuery(ps);
					if(rs.next()){
						replicationEnabled=true;
						postgresData.append("replicationStatus=On\n");
					}else{
						replicationEnabled=false;
						postgresData.append("replicationStatus=Off\n");
					}
					rs.close();
				}

			}else{
				replicationEnabled=true;
				postgresData.append("replicationStatus=On\n");
			}
		}catch(Exception e){
			AMLog.debug("[PgSQLUtil isReplicationEnabled] : Some Problem in checking replication status for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally{

			try{
				if(rs!=null){
					rs.close();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
			com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
		}
		return replicationEnabled;
	}

	public void getReplicationProperties(StringBuilder postgresData,Statement stmt,long resourceid,Float version,boolean standByStatus){
		ResultSet rs=null;
		String walFileCountQuery=null;
		String walLocationQuery=null;
		String replicationDelayQuery=null;
		try{

			// Version 10 renamed the pg_xlog directory and the xlog/location functions to pg_wal
			// and wal/lsn. The query set is chosen to match, and the standby flag picks
			// replay-side or current-position functions.
			if(version >=10){
				walFileCountQuery="SELECT COUNT(*) FROM pg_ls_dir('pg_wal') WHERE pg_ls_dir ~ '^[0-9A-F]{24}'";

				if(standByStatus){
					walLocationQuery="select pg_last_wal_replay_lsn()";
					// On a standby the lag is 0 when everything received has been replayed;
					// otherwise it is the seconds since the last replayed transaction divided by
					// 1000. For example, 5000 seconds gives 5.0.
					replicationDelayQuery="SELECT CASE WHEN pg_last_wal_receive_lsn()=pg_last_wal_replay_lsn() THEN 0 ELSE EXTRACT(EPOCH FROM now() - pg_last_xact_replay_timestamp())/1000 END AS replication_lag";
				}else{
					walLocationQuery="select pg_current_wal_lsn()";
				}	
			}else{

				walFileCountQuery="SELECT COUNT(*) FROM pg_ls_dir('pg_xlog') WHERE pg_ls_dir ~ '^[0-9A-F]{24}'";

				if(standByStatus){
					walLocationQuery="select pg_last_xlog_replay_location()";
					replicationDelayQuery="SELECT CASE WHEN pg_last_xlog_receive_location()=pg_last_xlog_replay_location() THEN 0 ELSE EXTRACT(EPOCH FROM now() - pg_last_xact_replay_timestamp())/1000 END AS replication_lag";
				}else{
					walLocationQuery="select pg_current_xlog_location()";
				}
			}


			// The WAL file count has its own try so that a failure, such as no permission for
			// pg_ls_dir, does not stop the remaining metrics. The regex counts only 24-hex-digit
			// segment file names.
			try{
				// Kingbase monitors use sys_ names in place of pg_ names, so these overrides
				// replace the version-based choice.
				if(this.isKingbaseDBMonitor){
					walFileCountQuery = "SELECT COUNT(*) FROM pg_ls_dir('sys_wal') WHERE pg_ls_dir ~ '^[0-9A-F]{24}'";
				}
				rs=stmt.executeQuery(walFileCountQuery);
				if(rs.next()){
					postgresData.append("walfilesCount="+rs.getInt(1)+"\n");
				}else{
					postgresData.append("walfilesCount=\n");
				}
				rs.close();
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("[PgSQLUtil getReplicationProperties] : Some Problem in collecting WAL File Count for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			}
			if(this.isKingbaseDBMonitor){
				if(standByStatus){
					walLocationQuery = " SELECT sys_last_wal_replay_lsn()";
				}else{
					walLocationQuery = "SELECT sys_current_wal_lsn()";
				}
			}
			// This query has no inner try, so a failure here skips everything that follows.
			// Exactly one of lastReplayLocation and currentWalLocation gets a value; the other is
			// written empty, so both keys are always present whenever a row comes back.
			rs=stmt.executeQuery(walLocationQuery);
			if(rs.next()){
				if(standByStatus){
					postgresData.append("lastReplayLocation="+rs.getString(1)+"\n");
					postgresData.append("currentWalLocation=\n");
				}else{
					postgresData.append("lastReplayLocation=\n");
					postgresData.append("currentWalLocation="+rs.getString(1)+"\n");
				}

			}
			rs.close();

			// Updating pg_stat_bgwriter data points .
			if(version < 17){
					/**
					 * checkpoints_timed,checkpoints_req : Number of scheduled checkpoints due to timeout / Number of times requested
					 * buffers_checkpoint : Number of buffers written during checkpoints
					 * buffers_clean  : Number of buffers written by the background writer
					 * buffers_backend : Number of buffers written directly by backend processes
					 */

				rs=stmt.executeQuery("select checkpoints_timed, checkpoints_req, buffers_checkpoint, buffers_clean, buffers_backend from pg_stat_bgwriter");
				if(rs.next()){
					postgresData.append("scheduledCheckpoints="+rs.getInt(1)+"\n");
					postgresData.append("requestedCheckpoints="+rs.getInt(2)+"\n");
					postgresData.append("buffersCheckpoint="+rs.getInt(3)+"\n");
					postgresData.append("buffersClean="+rs.getInt(4)+"\n");
					postgresData.append("buffersBackend="+rs.getInt(5)+"\n");

				}else{
					postgresData.append("scheduledCheckpoints=\n");
					postgresData.append("requestedCheckpoints=\n");
					postgresData.append("buffersCheckpoint=\n");
					postgresData.append("buffersClean=\n");
					postgresData.append("buffersBackend=\n");
				}
				rs.close();
			}else{
					/**
					 * Updated the replication metrics value for PostgreSQL version 17 version & above:
					 * pg_stat_checkpointer: pg_stat_checkpointer is a new view that gives statistics related to checkpointer activity.
					 * num_timed, num_requested:num_timed & num_requested columns of pg_stat_checkpointer are renamed from checkpoints_timed & checkpoints_req columns of pg_stat_bgwriter
					 * buffers_checkpoint:buffers_checkpoint column is equivalent to buffers_written column of pg_stat_checkpointer
					 * buffers_clean : No direct column in place. We need to keep the existing approach.
		  			* buffers_backend : No direct column in place. pg_stat_io view needs to be used to get these stats.
					*/
				try {
					rs = stmt.executeQuery("SELECT num_timed, num_requested, buffers_written FROM pg_stat_checkpointer");
					if(rs.next()) {
						postgresData.append("scheduledCheckpoints=" + rs.getInt(1) + "\n");
						postgresData.append("requestedCheckpoints=" + rs.getInt(2) + "\n");
						postgresData.append("buffersCheckpoint=" + rs.getInt(3) + "\n");
					} else {
						postgresData.append("scheduledCheckpoints=\n");
						postgresData.append("requestedCheckpoints=\n");
						postgresData.append("buffersCheckpoint=\n");
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("[PgSQLUtil getReplicationProperties] : Some Problem in collecting Checkpoint related metrics for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
				} finally {
					if(rs!=null){
						rs.close();
					}
				}
				try {
					rs = stmt.executeQuery("SELECT buffers_clean FROM pg_stat_bgwriter");
					if(rs.next()) {
						postgresData.append("buffersClean=" + rs.getInt(1) + "\n");
					} else {
						postgresData.append("buffersClean=\n");
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("[PgSQLUtil getReplicationProperties] : Some Problem in collecting Buffer Clean related metrics for Postgres ResourceID :"+resourceid+" with error message " + e.getMessage());
				} finally {
					if(rs!=null){
						rs.close();
					}
				}
				try {
					// SUM returns NULL when no rows match, and getInt turns that into 0.
					rs = stmt.executeQuery("SELECT SUM(writes) AS buffers_backend FROM pg_stat_io WHERE backend_type = 'client backend' AND context IN ('normal', 'bulkwrite')   AND object IN ('relation', 'temp relation')");
					if(rs.next()) {
						postgresData.append("buffersBackend=" + rs.getInt(1) + "\n");
					} else {
						postgresData.append("buffersBackend=\n");
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("[PgSQLUtil getReplicationProperties] : Some Problem in collecting Buffer Backend related metrics for Postgres ResourceID :"+resourceid+" with error message " + e.getMessage());
				} finally {
					if(rs!=null){
						rs.close();
					}
				}
			}
			
			// replicationDelayQuery is set only when standByStatus is true, so it is never null
			// here.
			if(standByStatus){

				rs=stmt.executeQuery(replicationDelayQuery);
				if(rs.next()){
					postgresData.append("replicationDelay="+rs.getDouble(1)+"\n");
				}else{
					postgresData.append("replicationDelay=\n");
				}
				rs.close();

				// getting master host , port and user from standBy Server.
				if(version>=9.6){
					rs=stmt.executeQuery("select conninfo from  pg_stat_wal_receiver");
					if(rs.next()){
						String result = rs.getString(1);
						// conninfo is split on whitespace into key=value pairs. A pair without '='
						// makes temp[1] throw, and a value that itself holds '=' keeps only the
						// part before its second '='. Either way the outer catch skips every later
						// metric, wal_level included.
						String []conninfoMetrics=result.split("\\s+");
						Map<String, String> map = new HashMap<String, String>();
						for(String strTemp:conninfoMetrics){
							String []temp=strTemp.split("=", 0);
							map.put(temp[0] , temp[1]);
						}
						postgresData.append("masterHost="+map.get("host")+"\n");
						postgresData.append("masterPort="+map.get("port")+"\n");
						postgresData.append("masterUser="+map.get("user")+"\n");

					}else{
						postgresData.append("masterHost=\n");
						postgresData.append("masterPort=\n");
						postgresData.append("masterUser=\n");
					}

					rs.close();
				}
			}

			// getting wal level config from the server
			rs=stmt.executeQuery("show wal_level");
			if(rs.next()){
				postgresData.append("walLevel="+rs.getString(1)+"\n");
			}else{
				postgresData.append("walLevel=\n");
			}
			rs.close();

			// getting wal_sync_method config from the server.
			rs=stmt.executeQuery("show wal_sync_method");
			if(rs.next()){
				postgresData.append("walSyncMethod="+rs.getString(1)+"\n");
			}else{
				postgresData.append("walSyncMethod=\n");
			}

		}catch(Exception e){
			AMLog.debug("[PgSQLUtil getReplicationProperties] : Some Problem in collecting replication properties for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally{

			try{
				if(rs!=null){
					rs.close();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	
}
