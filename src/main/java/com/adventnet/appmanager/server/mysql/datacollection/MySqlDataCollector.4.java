package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.util.StringUtil;

public class MySqlDataCollector implements ApplnDataCollectionInf
{
	private static final Map<String, Map<String, String>> MYSQLREPLSLAVECOLUMNNAMEBYVERSION = new HashMap<>();

	// Collects MySQL group replication status and member details for a resource, stores them in the
	// database and applies thresholds to the collected values.
	public void insertGroupReplDetails(String resid, Connection connection, long collectiontime, Properties mySqlperf) {
		AMThresholdApplier thresholdApplier = new AMThresholdApplier();
		PreparedStatement ps = null;
		Statement statement = null;
		ArrayList errors = new ArrayList();
		ResultSet results1 = null,results2 = null;
		int resourceid = Integer.parseInt(resid);

		String server_uuid = "-";
		String groupReplMode = "-";
		String replApplierState = "-";
		String connectionServiceState = "-";
		String lastErrorTimestamp = "NA";
		String groupName = "-";
		String lastError = null;
		String memberState = "OFFLINE";
		String memberHost = "";
		String memberRole = "";
		String clusterRole = null;
		String channelName = "";
		String primaryHost = "-";
		int primaryPort = 0;
		int memberPort = 0;
		int countConflictsDetected = 0;
		int countTransaactionsInQueue = 0;
		int countTransactionsLocalRollback = 0;
		boolean applyThresholdForLagFromOriginalSource = true;
		boolean applyThresholdForLagFromImmediateSource = true;
		int lagFromOriginalSource = -1;
		int lagFromImmediateSource = -1;
		ResultSet resultSet = null;
		boolean resultStatus = false;
		String memberVersion = "-";
        String relayLogFile="";
        String relaySourceLogFile="";
        Integer mysqlVersion = mySqlperf.getProperty("MYSQLVERSION") != null ? Integer.parseInt(mySqlperf.getProperty("MYSQLVERSION")) : 5;
        String versionMap = mysqlVersion>=8 ? "MySQL8AndAbove" : "MySQLBelow8";

		String query = "show variables where variable_name = 'server_uuid' OR variable_name = 'group_replication_single_primary_mode'";

		try{
			statement = connection.createStatement();
			results1 = statement.executeQuery(query);
			while(results1.next()){
				if(results1.getString("variable_name").equalsIgnoreCase("group_replication_single_primary_mode")){
					if(results1.getString("Value").equalsIgnoreCase("ON")){
						groupReplMode = "single-primary";
					}else{
						groupReplMode = "multi-primary";
					}
				}else{
					server_uuid = results1.getString("Value");	
				}
			}
			results1.close();

			try{
				// The member and its stats are matched on this server's own server_uuid, which is
				// read from the first query; if that query returned no server_uuid row, the "-"
				// default is bound and no row matches.
				query = "select t1.CHANNEL_NAME, t1.MEMBER_PORT, t1.MEMBER_HOST, t1.MEMBER_STATE, t1.MEMBER_ROLE, t1.MEMBER_VERSION, t2.COUNT_CONFLICTS_DETECTED, t2.COUNT_TRANSACTIONS_IN_QUEUE, t2.COUNT_TRANSACTIONS_LOCAL_ROLLBACK from  performance_schema.replication_group_members t1, performance_schema.replication_group_member_stats t2 where t1.MEMBER_ID = ? AND t2.MEMBER_ID = ?";
				ps = connection.prepareStatement(query);
				ps.setString(1, server_uuid);
				ps.setString(2, server_uuid);
				results1 = ps.executeQuery();
				if(results1.next()){
					resultStatus = true;
				}else {
					//Closing the Result Set and statement opened already
					if(results1 != null){
						try{
							results1.close();
						}catch(Exception ex){
							AMLog.debug("MySqlDataCollector: Error closing results1: "+ex.getMessage());
						}
						results1 = null;
					}
					if(ps != null){
						try{
							ps.close();
						}catch(Exception ex){
							AMLog.debug("MySqlDataCollector: Error closing ps: "+ex.getMessage());
						}
						ps = null;
					}	

					// Fallback without a member filter: the first row of the joined member and
					// stats tables is taken, and with several members that row need not describe
					// this server.
					query = "select t1.CHANNEL_NAME, t1.MEMBER_PORT, t1.MEMBER_HOST, t1.MEMBER_STATE, t1.MEMBER_ROLE, t1.MEMBER_VERSION, t2.COUNT_CONFLICTS_DETECTED, t2.COUNT_TRANSACTIONS_IN_QUEUE, t2.COUNT_TRANSACTIONS_LOCAL_ROLLBACK from  performance_schema.replication_group_members t1, performance_schema.replication_group_member_stats t2"; // No I18N
					results1 = statement.executeQuery(query);
					if(results1.next()){
						resultStatus = true;
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}

			// resultStatus is true only when one of the two member queries returned a row; every
			// other per-member query and all inserts and threshold calls below depend on it.
			if(resultStatus){
				try{
					memberState = results1.getString("MEMBER_STATE");
					memberPort = results1.getInt("MEMBER_PORT");
					memberRole = results1.getString("MEMBER_ROLE");
					memberHost = results1.getString("MEMBER_HOST");
					channelName = results1.getString("CHANNEL_NAME");
					String memberVersionRaw = results1.getString("MEMBER_VERSION");
					if (memberVersionRaw!=null) {
						memberVersion = memberVersionRaw;
					}
					countConflictsDetected = results1.getInt("COUNT_CONFLICTS_DETECTED");
					countTransaactionsInQueue = results1.getInt("COUNT_TRANSACTIONS_IN_QUEUE");
					countTransactionsLocalRollback = results1.getInt("COUNT_TRANSACTIONS_LOCAL_ROLLBACK");
				}catch(Exception e){
					e.printStackTrace();
				}
				finally {
					// results1 and ps are closed here but not nulled, so the outer finally may
					// close them a second time.
					if(results1 != null){
						try{
							results1.close();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					if(ps != null){
						try{
							ps.close();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}

				try{
					String replClusterQuery = "SELECT vcsmem.member_role as cluster_role, rgm.member_role as currentnode_role FROM performance_schema.replication_group_members rgm JOIN mysql_innodb_cluster_metadata.v2_instances vinst ON rgm.member_id = vinst.mysql_server_uuid LEFT JOIN mysql_innodb_cluster_metadata.v2_cs_members vcsmem ON vcsmem.cluster_id=vinst.cluster_id where vinst.mysql_server_uuid = (SELECT @@server_uuid)";
					ps = connection.prepareStatement(replClusterQuery);
					results1 = ps.executeQuery();
					if(results1.next()){
						clusterRole = results1.getString("cluster_role");
						// A primary node in the primary cluster has no source to lag behind, so
						// both lag thresholds are turned off and their alerts are cleared further
						// down.
						if("PRIMARY".equalsIgnoreCase(results1.getString("cluster_role")) && "PRIMARY".equalsIgnoreCase(results1.getString("currentnode_role"))){
							applyThresholdForLagFromOriginalSource = false;
							applyThresholdForLagFromImmediateSource = false;
						}else if("REPLICA".equalsIgnoreCase(results1.getString("cluster_role")) && "PRIMARY".equalsIgnoreCase(results1.getString("currentnode_role"))){
							applyThresholdForLagFromImmediateSource = false;
						}else if(StringUtils.isBlank(results1.getString("cluster_role")) && "PRIMARY".equalsIgnoreCase(results1.getString("currentnode_role"))){
							applyThresholdForLagFromOriginalSource = false;
							applyThresholdForLagFromImmediateSource = false;
						}
					}
				    ps.clearParameters();
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					if(results1 != null){
						results1.close();
					}
					if(ps != null){
						ps.close();
					}
				}

				// The primary's host and port are looked up only for secondaries; a primary keeps
				// "-" and 0.
				if("SECONDARY".equalsIgnoreCase(memberRole)){
					query  = "select MEMBER_HOST, MEMBER_PORT from performance_schema.replication_group_members where MEMBER_ROLE = 'PRIMARY'";
					results1 = statement.executeQuery(query);
					if(results1.next()){
						primaryHost = results1.getString("MEMBER_HOST");
						primaryPort = results1.getInt("MEMBER_PORT");
					}
					results1.close();
				}

				try {
					// Lag is queried unless this node is primary in both the cluster and the
					// group; the second half of the condition falls inside the first whenever
					// memberRole is SECONDARY.
					if (!("PRIMARY".equalsIgnoreCase(clusterRole) && "PRIMARY".equalsIgnoreCase(memberRole)) || (StringUtil.isBlank(clusterRole) && "SECONDARY".equalsIgnoreCase(memberRole))) {
						String replicationLagQuery = "SELECT IFNULL( MAX( TIME_TO_SEC( TIMEDIFF( w.LAST_APPLIED_TRANSACTION_END_APPLY_TIMESTAMP, w.LAST_APPLIED_TRANSACTION_ORIGINAL_COMMIT_TIMESTAMP ) ) ), 0 ) AS lag_from_original_source_seconds, IFNULL( MAX( TIME_TO_SEC( TIMEDIFF( w.LAST_APPLIED_TRANSACTION_END_APPLY_TIMESTAMP, w.LAST_APPLIED_TRANSACTION_IMMEDIATE_COMMIT_TIMESTAMP ) ) ), 0 ) AS lag_from_immediate_source_seconds FROM performance_schema.replication_applier_status_by_worker w JOIN performance_schema.threads t ON w.THREAD_ID = t.THREAD_ID";
						ps = connection.prepareStatement(replicationLagQuery);
						results1 = ps.executeQuery();
						if(results1.next()){
							// MAX over all applier workers, in seconds, with IFNULL turning "no
							// workers" into 0; for example applied at 10:00:05 and committed at
							// 10:00:02 gives 3.
							lagFromOriginalSource = results1.getInt("lag_from_original_source_seconds");
							// Immediate-source lag is kept only for secondaries; on other members
							// it stays at -1.
							if ("SECONDARY".equalsIgnoreCase(memberRole)) {
								lagFromImmediateSource = results1.getInt("lag_from_immediate_source_seconds");
							}
						}
						ps.clearParameters();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					if(results1 != null){
						results1.close();
					}
					if(ps != null){
						ps.close();
					}
				}
			}
				try {
					// The relay log query and its column names come from the version map keyed by
					// "MySQL8AndAbove" or "MySQLBelow8"; a missing entry throws here, is logged,
					// and leaves both relay fields empty.
					results1 = statement.executeQuery(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(versionMap).get("SLAVE_QUERY"));
					if (results1.next()) {
						relayLogFile=results1.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(versionMap).get("RELAY_LOG_FILE"));
						relaySourceLogFile=results1.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(versionMap).get("RELAY_SOURCE_LOG_FILE"));
					}
				}catch(Exception e) {
					AMLog.debug("MySQL : Could not fetch Relay Log details from SHOW SLAVE STATUS/SHOW REPLICA STATUS for resourceid "+resid+" : mysqlVersion : "+mysqlVersion+"  "+e.getMessage());
					}finally {
					if(results1 != null){
						try{
							results1.close();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}

				// Applier and connection status are matched on the channel name taken from the
				// member row; if no member row was found, the empty default channel name is used.
				query = "select t1.SERVICE_STATE as repl_applyer_state, t2.LAST_ERROR_NUMBER, t2.LAST_ERROR_MESSAGE, t2.LAST_ERROR_TIMESTAMP, t2.GROUP_NAME, t2.SERVICE_STATE from performance_schema.replication_applier_status t1, performance_schema.replication_connection_status t2 WHERE t1.CHANNEL_NAME = ? AND t2.CHANNEL_NAME = ?";
				ps = connection.prepareStatement(query);
				ps.setString(1, channelName);
				ps.setString(2, channelName);
				results2 = ps.executeQuery();
				if(results2.next()){
					replApplierState = results2.getString("repl_applyer_state");
					if(results2.getInt("LAST_ERROR_NUMBER") == 0){
						lastError = "No Errors";
					}else{
						lastError = results2.getString("LAST_ERROR_MESSAGE");
						// Single quotes in the error text are backslash-escaped before the text is
						// stored.
						lastError = lastError.replaceAll("'","\\\\'");
					}
					if(results2.getInt("LAST_ERROR_NUMBER") >= 1){
						lastErrorTimestamp = results2.getString("LAST_ERROR_TIMESTAMP");
						// The timestamp is cut at its first '.', dropping the fraction, e.g.
						// "2020-01-01 10:00:00.123456" becomes "2020-01-01 10:00:00"; a value with
						// no '.' makes indexOf return -1 and substring throw, which ends the whole
						// collection.
						lastErrorTimestamp = lastErrorTimestamp.substring(0, lastErrorTimestamp.indexOf("."));//No I18n
						// The all-zero timestamp is shown as "NA" instead.
						if(lastErrorTimestamp.equalsIgnoreCase("0000-00-00 00:00:00")){ //No I18n
							lastErrorTimestamp = "NA";
						}
						errors.add(results2.getString("LAST_ERROR_MESSAGE"));
					}
					groupName = results2.getString("GROUP_NAME");
					connectionServiceState = results2.getString("SERVICE_STATE");
				}
				ps.clearParameters();						
				ps.close();
				// The member info table holds one row per resource, updated in place, while the
				// stats table gains one row per collection.
				if(resultStatus){
					//Inserting Latest Data in the Table.
					if (DBUtil.checkIfRowExists("AM_MYSQL_GROUPREPL_MEMBER_INFO", "resourceid", (long) resourceid, false)){

						String groupReplUpdateQuery = "update AM_MYSQL_GROUPREPL_MEMBER_INFO set ID = ?, HOST = ?, PORT = ?, ROLE = ?, GROUP_NAME = ?, REPLICATION_MODE = ?, CHANNEL_NAME = ?, PRIMARY_HOST = ?, PRIMARY_PORT = ?, VERSION = ?,RELAY_LOG_FILE=?,RELAY_SOURCE_LOG_FILE=? where RESOURCEID = ?"; //No I18n
						ps = AMConnectionPool.getConnection().prepareStatement(groupReplUpdateQuery);
						ps.setString(1, server_uuid);
						ps.setString(2, memberHost);
						ps.setInt(3, memberPort);
						ps.setString(4, memberRole);
						ps.setString(5, groupName);
						ps.setString(6, groupReplMode);
						ps.setString(7, channelName);
						ps.setString(8, primaryHost);
						ps.setInt(9, primaryPort);
						ps.setString(10, memberVersion);
				        ps.setString(11, relayLogFile);
	                    ps.setString(12, relaySourceLogFile);
	                    ps.setLong(13, resourceid);
						ps.executeUpdate();
						// The same update is also recorded with EnterpriseUtil, with each value as
						// a string followed by its type; the order of both arrays must match the
						// placeholders.
						EnterpriseUtil.addUpdateQueryToFile(groupReplUpdateQuery,
								new String[] {
										server_uuid,memberHost,String.valueOf(memberPort),
										memberRole,groupName,groupReplMode,channelName,
										primaryHost,String.valueOf(primaryPort),memberVersion,
									relayLogFile,relaySourceLogFile,String.valueOf(resourceid)
								},
								new String[]{
										"string","string","int","string",
										"string","string","string","string",
										"int","string","string","string","long"
								});
						ps.clearParameters();
						AMLog.debug("update query for AM_MYSQL_GROUPREPL_MEMBER_INFO ---> executed successfully"); //No I18n
						ps.close();		
					}
					else{
						String groupReplInsertQuery = "insert into AM_MYSQL_GROUPREPL_MEMBER_INFO (RESOURCEID," +
								"ID,HOST,PORT,ROLE" +
								",GROUP_NAME,REPLICATION_MODE" +
								",CHANNEL_NAME,PRIMARY_HOST" +
								",PRIMARY_PORT,VERSION," +
								"RELAY_LOG_FILE,RELAY_SOURCE_LOG_FILE) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

						ps = AMConnectionPool.getConnection().prepareStatement(groupReplInsertQuery);
						ps.setLong(1, resourceid);
						ps.setString(2, server_uuid);
						ps.setString(3, memberHost);
						ps.setInt(4, memberPort);
						ps.setString(5, memberRole);
						ps.setString(6, groupName);
						ps.setString(7, groupReplMode);
						ps.setString(8, channelName);
						ps.setString(9, primaryHost);
						ps.setInt(10, primaryPort);
						ps.setString(11, memberVersion);
						ps.setString(12, relayLogFile);
						ps.setString(13, relaySourceLogFile);
						ps.executeUpdate();
						ps.clearParameters();
						ps.close();
					}

					// Lag columns hold -1 when lag was not measured for this node.
					ps = AMConnectionPool.getConnection().prepareStatement(
							"insert into AM_MYSQL_GROUPREPL_MEMBER_STATS (RESOURCEID,COLLECTIONTIME,STATE,CONNECTION_SERVICE_STATE,"
									+ "COUNT_CONFLICTS_DETECTED,COUNT_TRANSACTIONS_IN_QUEUE,COUNT_TRANSACTIONS_LOCAL_ROLLBACK,"
                                    +"LAST_ERROR_MESSAGE,LAST_ERROR_TIMESTAMP,REPLICATION_APPLIER_STATUS,REPLICATION_LAG_FROM_ORIGINAL_SOURCE ,REPLICATION_LAG_FROM_IMMEDIATE_SOURCE ) "+ //No I18n
									"values(?,?,?,?,?,?,?,?,?,?,?,?)"); //No I18n


					ps.setLong(1, resourceid);
					ps.setLong(2, collectiontime);
					ps.setString(3, memberState);
					ps.setString(4, connectionServiceState);
					ps.setInt(5, countConflictsDetected);
					ps.setInt(6, countTransaactionsInQueue);
					ps.setInt(7, countTransactionsLocalRollback);
					ps.setString(8, lastError);
					ps.setString(9, lastErrorTimestamp);
					ps.setString(10, replApplierState);
					// Lag values are stored even when their thresholds are skipped; only the
					// alerting differs.
					ps.setInt(11, lagFromOriginalSource);
					ps.setInt(12, lagFromImmediateSource);
					ps.executeUpdate();
					ps.clearParameters();

					// The numbers passed here are attribute ids for the thresholds; state values
					// go through pattern matchers and counts through numeric thresholds.
					thresholdApplier.applyPatternMatcher(resourceid, 3165, memberState, collectiontime, "");
					thresholdApplier.applyPatternMatcher(resourceid, 3166, connectionServiceState, collectiontime, "");
					thresholdApplier.applyThreshold(resourceid, 3167, countConflictsDetected, collectiontime);
					thresholdApplier.applyThreshold(resourceid, 3168, countTransaactionsInQueue, collectiontime);
					thresholdApplier.applyThreshold(resourceid, 3169, countTransactionsLocalRollback, collectiontime);
					thresholdApplier.applyPatternMatcher(resourceid, 3170, replApplierState, collectiontime, "");
					if(applyThresholdForLagFromImmediateSource){
						thresholdApplier.applyThreshold(resourceid, 5282, lagFromImmediateSource, collectiontime);
					}else {
						// When the lag does not apply to this node's role, any alert already
						// raised for it is cleared rather than left standing.
						FaultUtil.clearAlert(resourceid+"_5282");
					}
					if(applyThresholdForLagFromOriginalSource){
						thresholdApplier.applyThreshold(resourceid, 5283, lagFromOriginalSource, collectiontime);
					}else {
						FaultUtil.clearAlert(resourceid+"_5283");
					}
					thresholdApplier.applyPatternMatcher(resourceid, 5281, memberRole, collectiontime, "");
					HashMap configDataToBeInserted = new HashMap();
					// The last error is saved as configuration data, separately from the stats
					// row.
					configDataToBeInserted.put("5284", lastError);
					DBUtil.insertConfigurationDetails(configDataToBeInserted, resourceid, collectiontime, true);
				}
		}catch(Exception exception){
			exception.printStackTrace();
			AMLog.debug("MySQL : Problem in collecting group replication data for the MySQL resourceid "+resid+" due to "+exception.getMessage());
		}finally{
			AMConnectionPool.closeResultSet(resultSet); 
			try {
				if(results1 != null){
					try{
						results1.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if(results2 != null){
					try{
						results2.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if(statement != null){
					try{
						statement.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if(ps != null){
					ps.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
