package com.calvodex.appmanager.pgsql;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class PgSQLUtil 
{	
		StringBuilder postgresData = new StringBuilder();
		public Properties postProp = new Properties();
		public Connection connection = null;
		String url = new String();
		public boolean ispolling = false;
		long connectiontime = -1;
		String availability = "0";
		int pageSize=8;
		Connection      con         = null;         // No I18N
		
		Properties dcComponents = new Properties();
		public boolean isKingbaseDBMonitor = false;
		
		/**
		 * Shared across all instances and keyed by the resource id as a string, so per-resource
		 * values such as pageSize survive from one poll to the next.
		 */
		public static HashMap<String, HashMap<String,String>> lastCollectionData = new HashMap<String, HashMap<String,String>>();
		
	
	public String getPGSQLData(long resourceid, Properties dbprops)
	{
		Statement stmt = null;
		try {
			try {
				
				// The DCComponents property may be absent, which is why every later use checks
				// dcComponents for null first.
				this.dcComponents = (Properties)dbprops.get("DCComponents");
				
				ispolling = true;
				String msg = getPGSQLConnection(resourceid, dbprops);

				if("passed".equals(msg))
				{
					try
					{
						stmt = connection.createStatement();
					}
					catch(Exception e)
					{
						availability = "0";
						// The output is newline-separated key=value lines. On failure it carries
						// both the script_* and custom_dc_error_* keys with the same message.
						postgresData.append("script_availability=" + availability + "\n");
						postgresData.append("script_message=" + FormatUtil.getString("am.webclient.postgres.errmsg.createStatement") + "\n");
						postgresData.append("script_code=error"+" \n");										
						postgresData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.postgres.errmsg.createStatement") + "\n");
						postgresData.append("custom_dc_error_code=error"+" \n"); 
						AMLog.debug("[PgSQLUtil getPGSQLData] : DataCollection returned when caught in Exception for ID::"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
						e.printStackTrace();
						// The finally block still runs on this early return. It finds stmt null
						// and closes only the connections.
						return postgresData.toString();
					}
					postgresData.append("script_availability="+ availability + "\n");			
					if (postProp != null && postProp.getProperty("ConnectionTime") != null) 
					{
						// The connection time comes from postProp. If it is absent,
						// script_responsetime is reported as -1.
						connectiontime = Long.parseLong(postProp.getProperty("ConnectionTime").toString());
					}
					else 
					{
						AMLog.debug("[PgSQLUtil getPGSQLData] : Postgres connectiontime null for Postgres ResourceID "+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
					}
					
					postgresData.append("script_responsetime=" + connectiontime + "\n");
					getPgsqlStatistics(stmt,resourceid);
				 }
			}
			catch(Exception e)
			{
				AMLog.debug("[PgSQLUtil getPGSQLData] : Problem in collecting data for Postgres ResourceID :"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
			}
			finally
			{
				try
				{
					if(stmt != null)
					stmt.close();
				}catch(Exception e)
				{
					AMLog.debug("[PgSQLUtil getPGSQLData] : Problem in closing the Statement for Postgres ResourceID :"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
				}
				try
				{
					// con and connection are closed separately. An exception from
					// connection.close() is not caught locally and falls through to the outer
					// catch.
					if(con != null)
					con.close();
				}catch(Exception e)
				{
					AMLog.debug("[PgSQLUtil getPGSQLData] : Problem in closing the con for Postgres ResourceID :"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
				}

				if ( connection != null )
				{
					connection.close();
				}
		
			}
		}
		catch(Exception e)
		{
			AMLog.debug("[PgSQLUtil getPGSQLData] : Problem in closing the connection for Postgres ResourceID :"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
		}
		return postgresData.toString();
	}

	public void getPgsqlStatistics(Statement stmt,long resourceid)
	{
		HashMap<String,String> pageSizeMap = new HashMap<String,String>();
		ResultSet rs = null;
		try {
			
		if(!lastCollectionData.isEmpty() && lastCollectionData.containsKey(""+resourceid))
			pageSizeMap = lastCollectionData.get(""+resourceid);
		else
			AMLog.debug("[PgSQLUtil getPgsqlStatistics] : Last collected data is null for Postgres ResourceID :"+resourceid);
		
		// This branch runs only when a null map was stored for this resource. On the first poll
		// the map is a fresh empty one, so the else branch runs instead.
		if(pageSizeMap == null)
		{
			// These statements create a one-column table in the monitored database so that its
			// on-disk size can be read back below. If the table already exists, the create fails
			// and only the grant is retried.
			String create_query = "create table appmanager(psize integer not null)";
			String insert_query = "insert into appmanager values(1)";
			String grant_query = "Grant all privileges on appmanager to public";
			try
			{
				stmt.executeUpdate(create_query);
				stmt.executeUpdate(insert_query);
				stmt.execute(grant_query);
			}
			catch(Exception e)
			{
				AMLog.debug("[PgSQLUtil getPgsqlStatistics] : Table already exists for Postgres ResourceID :"+resourceid);
				try{
        			stmt.execute(grant_query);
				}catch(Exception e1){e1.printStackTrace();}
			}
			
			String query = "select pg_total_relation_size('appmanager')";
			String pageinBytes = "";
			try
			{
				rs=stmt.executeQuery(query);
				if(rs.next())
				{
					pageinBytes = rs.getString(1);
					AMLog.debug("[PgSQLUtil getPgsqlStatistics] : Page Size got from postgres monitor:"+resourceid+"="+pageinBytes);
				}
				rs.close();
			}
			catch(Exception e)
			{
				AMLog.debug("[PgSQLUtil getPgsqlStatistics] : Problem in getting the page size for Postgres ResourceID :"+resourceid);
			}
			try
			{
				// pg_total_relation_size returns bytes, and dividing by 1024 gives KB. For
				// example, 8192 becomes 8. If the query failed, pageinBytes stays empty, the parse
				// throws, and pageSize keeps its previous value, starting at 8.
				pageSize = Integer.parseInt(pageinBytes)/1024;
			}
			catch(Exception e)
			{
				AMLog.debug("[PgSQLUtil getPgsqlStatistics] : Could'nt parse page size:"+pageSize + " for Postgres ResourceID :"+resourceid);
			}
		}
		else
		{
			try
			{
				// With an empty map, get("pageSize") returns null and toString throws. The
				// exception is caught, so pageSize keeps its current value and is then stored at
				// line 181.
				pageSize = Integer.parseInt(pageSizeMap.get("pageSize").toString());
			}
			catch(Exception e)
			{
				AMLog.debug("[PgSQLUtil getPgsqlStatistics] : Could'nt parse page size:"+pageSize + "for Postgres ResourceID :"+resourceid);
			}
		}
		// The value is stored as a string and saved per resource at line 364, after the finally
		// block, so the next poll can reuse it without querying again.
		pageSizeMap.put("pageSize", ""+pageSize);
		
		getIndexUsageDetails(postgresData,stmt,resourceid,pageSize);
		getBufferStatAndTransactionDetails(postgresData,stmt, resourceid);
		getUserDetails(postgresData,stmt, resourceid);
		getLockDetails(postgresData,stmt,resourceid);
		getQueryStatsAndScanDetails(postgresData,stmt, resourceid);
		getIndexScanDetails(postgresData,stmt, resourceid);
		getDataBaseObjectStats(postgresData,stmt, resourceid);
		getConfigurationDetails(postgresData,stmt,resourceid);

		String version = getVersion(stmt,resourceid);
		postgresData.append("version="+version+"\n");
		boolean standByStatus = isStandByServer(postgresData,stmt,resourceid);
			
		try
		{
			Float version_val = 0.0f;
			int indIn = -1;
			   
			   // Reduce the version string to "major.minor" before parsing it
			   if(StringUtils.countMatches(version, "(") > 0) 
			   {
				   // This cuts the version just before the "(" and drops the one character before
				   // it. For example, "12.4 (Ubuntu)" becomes "12.4". It assumes at least one
				   // character comes before the "(".
				   indIn = StringUtils.ordinalIndexOf(version, "(", 1);
				   version = version.substring(0,indIn-1);
			   }
			   if(StringUtils.countMatches(version, ".") > 1) 
			   {
				   // Everything from the second dot onward is dropped so the value parses as a
				   // float. For example, "9.6.24" becomes "9.6".
				   indIn = StringUtils.ordinalIndexOf(version, ".", 2);
				   version = version.substring(0,indIn);
			   }
			   version_val = Float.parseFloat(version);
				
				boolean replicationStatus = false; 

				// Replication details are collected only for versions above 9.1. For other
				// versions the output reports replication as Off.
				if(version_val > 9.1f) 
				{
					replicationStatus = isReplicationEnabled(postgresData,stmt,resourceid,standByStatus,version_val);
				}else
				{
					postgresData.append("replicationStatus=Off\n");
				}

				String strCurrentSlaveStatus = String.valueOf(standByStatus);
				// Previous standby status from the configuration mapping collection
				String strPreviousSlaveStatus = DBUtil.getConfigurationDetails(String.valueOf(resourceid), "9387") ; //NO OUTPUTFORMAT
				Map<String, long[]> replicationData = new HashMap<>();
				boolean isRoleChanged = false;
				
				/**
				 * 
				 * !Note 
				 * 1. We are checking if any slave/master became replication master/slave. If so, then we have to communicate to respective monitors about it
				 * 2. To know the master/slave status of the current monitor, we use the standby status collected at this moment
				 * 
				 */
				
				if(replicationStatus && StringUtils.isNotEmpty(strCurrentSlaveStatus) && StringUtils.isNotEmpty(strPreviousSlaveStatus) && !strCurrentSlaveStatus.equals(strPreviousSlaveStatus)) 
				{ //Indicates a replication role change
					
					String strMessage = "";
					isRoleChanged = true;
					AMLog.debug("PgSQLUtil : getPgsqlStatistics :: Detected role transition for Postgres ResourceID: "+resourceid+", previous standby status: "+strPreviousSlaveStatus+", current standby status: "+strCurrentSlaveStatus);
					// standByStatus false means this server is now primary, so a changed role here
					// means a standby was promoted.
					if(!standByStatus)//Indicates its a failover
					{
						AMLog.debug("PgSQLUtil : getPgsqlStatistics :: Failover detected for resourceid="+resourceid+". Monitor promoted to PRIMARY (was standby).");
						strMessage = FormatUtil.getString("am.webclient.postgres.failover.promoted");
					}
					else
					{
						AMLog.debug("PgSQLUtil : getPgsqlStatistics :: Role change detected for resourceid="+resourceid+". Monitor demoted to STANDBY (was primary).");
						strMessage = FormatUtil.getString("am.webclient.postgres.failover.demoted");
					}
					// A role change sets script_health to 1 and adds a localized message, in
					// addition to the normal metrics.
					postgresData.append("script_health=1\n");
					postgresData.append("script_health_message=").append(strMessage).append("\n");
					replicationData = fetchChildReplicationMos(resourceid);
				}
				
				//standByStatus -> false means the monitor is a master(primary) 
				if(replicationStatus && standByStatus && !isRoleChanged) // When replication mode is enabled, for slave monitor, fetch the child replication monitors
				{
					replicationData = fetchChildReplicationMos(resourceid);	
				}
				else if(replicationStatus && !standByStatus)		// When replication mode is enabled, for master monitor, fetch the child replication monitors
				{
					replicationData = fetchChildReplicationMos(resourceid);
				}

				// && binds tighter than ||, so a Kingbase monitor always collects tablespace
				// details, whatever the component flags say.
				if(dcComponents!=null  &&  dcComponents.get("PGSQLTableSpace")!=null && (Boolean)dcComponents.get("PGSQLTableSpace") || isKingbaseDBMonitor)
					getTableSpaceDetails(postgresData,stmt, resourceid,version);
				
				// This reuses the trimmed version string, so the comparison is on "major.minor"
				// only.
				if(Float.parseFloat(version)>=8.4f){					
					if(dcComponents!=null && dcComponents.get("PGSQLTopQueriesByCPU")!=null && (Boolean)dcComponents.get("PGSQLTopQueriesByCPU")) 
					getTopQueryByCPUAndMemory(postgresData,stmt,resourceid,version,"PGSQLTopQueriesByCPU");
					if(dcComponents!=null && dcComponents.get("PGSQLTopQueriesByMemory")!=null && (Boolean)dcComponents.get("PGSQLTopQueriesByMemory"))
					getTopQueryByCPUAndMemory(postgresData,stmt,resourceid,version,"PGSQLTopQueriesByMemory");
				}

				if(replicationStatus){
					getReplicationProperties(postgresData,stmt,resourceid,version_val,standByStatus);
					getReplicationSlaveDetails(postgresData,stmt,resourceid,version_val,standByStatus,replicationData,isRoleChanged);
					getReplicationSlotDetails(postgresData,stmt,resourceid,version_val);
				}else				
				{
					// Without replication, the table markers and header rows are still written so
					// the parser sees an empty table rather than a missing one. The slots table is
					// written only from 9.6 on.
					postgresData.append("<--table Replication starts-->\n");
					postgresData.append("pid" + "\t|" + 
										"appName" + "\t|" +
										"clientAddress" + "\t|" +
										"clientport" + "\t|" +
										"state" + "\t|" +
										"sync_state" + "\t|" +
										"sending_lag" + "\t|" +
										"receiving_lag" + "\t|" +
										"replaying_lag" + "\t|" +
										"total_lag"  + "\t|" +
										"replication_byte_lag" + "\n");
					postgresData.append("<--table Replication ends-->\n");
					if(version_val >= 9.6){
						postgresData.append("<--table ReplicationSlots starts-->\n");
						postgresData.append("slotName" + "\t|" + 
										    "slot_type" + "\t|" +
										    "active"+ "\t|" +
										    "restart_lsn"+ "\t|" +
										    "confirmed_flush_lsn"+ "\n");
						postgresData.append("<--table ReplicationSlots ends-->\n");
					}
				}
			
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			// Each optional section has its own try, so a failure in one does not stop the
			// sections after it.
			try
			{
				if(dcComponents!=null && dcComponents.get("PGSQLLongRunningQueryDetails")!=null && (Boolean)dcComponents.get("PGSQLLongRunningQueryDetails"))
				getLongRunningQueryDetails(postgresData,stmt,resourceid);
			}catch(Exception e){e.printStackTrace();}
			
			
			try
			{
				if(dcComponents!=null && dcComponents.get("PGSQLTop50TableRowDetails")!=null  && (Boolean)dcComponents.get("PGSQLTop50TableRowDetails"))
				getTop50TableRowDetails(postgresData,resourceid);
			}catch(Exception e){e.printStackTrace();}
			
			try
			{
				if(dcComponents!=null  &&  dcComponents.get("DATABASEDETAILS")!= null && (Boolean)dcComponents.get("DATABASEDETAILS"))
				{
					getDataBaseTableDetails(postgresData,stmt, resourceid,version);
				}
			}catch(Exception e){e.printStackTrace();}
			
			try
			{
				 if(dcComponents!=null  &&  dcComponents.get("PGSQLSessionDetails")!=null && (Boolean)dcComponents.get("PGSQLSessionDetails"))
				 {
					 getSessionDetails(postgresData,stmt,resourceid,version);
				 }
			}catch(Exception e){e.printStackTrace();}
			
			getTop10TableByDeadTuplePercentage(postgresData,stmt,resourceid);
			getUserData(postgresData,stmt,resourceid);
			getLockData(postgresData,stmt,resourceid);
			getBlockedSessionDetails(postgresData, stmt, resourceid);
		}
	 catch (Exception ex) 
	 {
			ex.printStackTrace();
			AMLog.debug("[PgSQLUtil getPgsqlStatistics] : Problem in collecting data for Postgres ResourceID :"+resourceid+" with error message "+ex.getMessage());
	 }
	finally
	{
	 try
	{
		if(rs != null)
		rs.close();
	} catch (Exception exx) {
		exx.printStackTrace();
		AMLog.debug("[PgSQLUtil getPgsqlStatistics] : Problem in closing the resultset for Postgres ResourceID :"+resourceid+" with error message "+exx.getMessage());
	}
	   
	}
	// This runs after the finally block, so the map is saved even when collection failed partway.
	lastCollectionData.put(""+resourceid, pageSizeMap);
}

	
	private void getTop10TableByDeadTuplePercentage(StringBuilder postgresData, Statement stmt, long resourceid) {
		ResultSet rs = null;
		String query = null;
		try
		{
			postgresData.append("<--table Top10TableByDeadTuplesPer starts-->\n");
			postgresData.append("SchemaName"+"\t|"+
					"Tablename"+"\t|"+
					"DataLength"+"\t|"+
					"IndexLength"+"\t|"+
					"LiveTup"+"\t|"+
					"DeadTup"+"\t|"+
					"DeadTupPer"+"\t|"+
					"DaysSinceVacuum"+"\t|"+
					"LastVacuum"+"\t|"+
					"DaysSinceAutoVacuum"+"\t|"+
					"LastAutoVacuum"+"\t|"+
					"Schema_TableName"+"\n");
			
			 // The query covers only ordinary tables (relkind 'r') in the public schema that have
			 // dead tuples, ordered by dead-tuple percentage, top 10. For example, 25 dead and 75
			 // live tuples give 25.00. The n_dead_tup=0 case keeps the divisor non-zero.
			 query = "select schemaName, pg_class.relname as tableName, pg_relation_size(cast(pg_class.relname as varchar)) as dataLength,(pg_total_relation_size(cast(pg_class.relname as varchar)) - pg_relation_size(cast(pg_class.relname as varchar))) as indexLengh, n_live_tup as liveTupleCount, "
			 			+ "n_dead_tup as deadTupleCount, case when (n_dead_tup=0) then 0 else round((n_dead_tup/((n_dead_tup+n_live_tup)*1.0))*100,2) end as dead_tup_per, "
			 			+ "TO_CHAR(LAST_VACUUM, 'DD-MON-YYYY HH24:MI:SS') as LAST_VACUUM, TO_CHAR(LAST_AUTOVACUUM, 'DD-MON-YYYY HH24:MI:SS') as LAST_AUTOVACUUM, ROUND(DATE_PART('day', "
			 			+ "AGE(LAST_VACUUM, now())))::INTEGER AS days_since_lastvacuum, ROUND(DATE_PART('day', "
			 			+ "AGE(LAST_AUTOVACUUM, now())))::INTEGER AS days_since_lastautovacuum FROM pg_class JOIN pg_namespace ON "
			 			+ "relnamespace = pg_namespace.oid JOIN pg_stat_all_tables ON pg_stat_all_tables.relname= pg_class.relname WHERE n_dead_tup > 0 AND relkind = 'r' AND pg_namespace.nspname = 'public' order by dead_tup_per desc limit 10";
			rs = stmt.executeQuery(query);
			
			while (rs.next()) {
				postgresData.append(rs.getString("schemaName") + "\t|");
				postgresData.append(rs.getString("tableName") + "\t|");
				postgresData.append(MathUtil.memoryConvertion(2, rs.getString("dataLength")) + "\t|");
				postgresData.append(MathUtil.memoryConvertion(2, rs.getString("indexLengh")) + "\t|");
				postgresData.append(rs.getString("liveTupleCount") + "\t|");
				postgresData.append(rs.getString("deadTupleCount") + "\t|");
				postgresData.append(rs.getString("dead_tup_per") + "\t|");
				// The vacuum dates and day counts are null for tables that were never vacuumed, so
				// they pass through nullCheckValidation.
				postgresData.append(nullCheckValidation(rs.getString("days_since_lastvacuum"),true) + "\t|");
				postgresData.append(nullCheckValidation(rs.getString("LAST_VACUUM"),false) + "\t|");
				postgresData.append(nullCheckValidation(rs.getString("days_since_lastautovacuum"),true) + "\t|");
				postgresData.append(nullCheckValidation(rs.getString("LAST_AUTOVACUUM"),false) + "\t|");
				// The last column joins the schema and table name with "_" to form a per-row key.
				postgresData.append(rs.getString("schemaName")+"_"+rs.getString("tableName") +"\n");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("[PgSQLUtil getTop10TableByDeadTuplePercentage] : Some Problem in collecting getTop10TableByDeadTuplePercentage for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
		}
		finally
		{
			// The end marker is written in the finally block so the table stays well-formed even
			// when the query fails.
			postgresData.append("<--table Top10TableByDeadTuplesPer ends-->\n");
			try
			{
				if(rs != null)
				rs.close();
				} 
			catch (Exception  e) {	
				e.printStackTrace();
			}
		}				
}
}
