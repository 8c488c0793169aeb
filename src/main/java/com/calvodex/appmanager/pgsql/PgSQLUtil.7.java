package com.calvodex.appmanager.pgsql;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.PingTestConstants;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

public class PgSQLUtil
{
	public boolean isKingbaseDBMonitor = false;
	public DecimalFormat twoDecPer = new DecimalFormat("#.##");

	private static HashMap<Long, String> tableSpaceMap = new HashMap<Long, String>();

	public void getSessionDetails(StringBuilder postgresData, Statement stmt, long resourceid,String version)
	{
		ResultSet rs = null;
		String query = null;
		float pgVer = Float.parseFloat(version);
		boolean isVer8o0TO8o4 = false;
		boolean isVer9o2TO9o5 = false;
		boolean isVer9o6ORabove = false;
		long startTime = 0, endTime = 0;
		int rowCount = 0;

		try
		{
			postgresData.append("<--table Session starts-->" + "\n");
			postgresData.append("procid" + "\t" + "|" + "state" + "\t" + "|" + "usrname" + "\t" + "|" + "clientAddress" + "\t" + "|" + "databaseName" + "\t" + "|" + "appName" + "\t" + "|" + "blocked" + "\t" + "|" + "wait_event" + "\t" + "|" + "cpuTime" + "\t" + "|" + "sessionQuery" + "\n");

			if(pgVer < 9.0f)
			{
				isVer8o0TO8o4 = true;
				query = "select procpid as pid, usename as username, client_addr as host, datname as db, waiting as blocked, EXTRACT(EPOCH FROM query_start-xact_start)::float*1000 as cpu_time, current_query as query from pg_stat_activity";
			}
			else if(pgVer >= 9.0f && pgVer < 9.2f)
				query = "select procpid as pid, usename as username, client_addr as host, datname as db, application_name as program, waiting as blocked, EXTRACT(EPOCH FROM query_start-xact_start)::float*1000 as cpu_time, current_query as query from pg_stat_activity";
			else if(pgVer >= 9.2f && pgVer < 9.6f)
			{
				isVer9o2TO9o5 = true;
				query = "select pid, state as status, usename as username, client_addr as host, datname as db, application_name as program, waiting as blocked, EXTRACT(EPOCH FROM query_start-xact_start)::float*1000 as cpu_time, query from pg_stat_activity";
			}
			else if( pgVer >= 9.6f )
			{
				isVer9o6ORabove = true;
				query = "select pid, state as status, usename as username, client_addr as host, datname as db, application_name as program, EXTRACT(EPOCH FROM query_start-xact_start)::float*1000 as cpu_time, regexp_replace(query, E'[\\n\\r\\f\\u000B\\u0085\\u2028\\u2029]+', ' ', 'g' ) as query, concat(wait_event_type, ' : ', wait_event) as blocked from pg_stat_activity";
			}

			if( isKingbaseDBMonitor )
			{
				query = "select pid, state as status, usename as username, client_addr as host, datname as db, application_name as program, EXTRACT(EPOCH FROM query_start-xact_start)::float*1000 as cpu_time, regexp_replace(query, E'[\\\\n\\\\r\\\\f\\\\u000B\\\\u0085\\\\u2028\\\\u2029]+', ' ', 'g' ) as query, concat(wait_event_type, ' : ', wait_event) as blocked from pg_stat_activity";
			}

			startTime = System.currentTimeMillis();

			rs = stmt.executeQuery(query);

			endTime = System.currentTimeMillis();

			AMLog.debug("[PgSQLUtil getSessionDetails] : Time taken to fetch the session details for resourceid = " + resourceid + " and time = " + String.valueOf(endTime - startTime));

			startTime = System.currentTimeMillis();
			while(rs.next())
			{
				rowCount++;

				postgresData.append(rs.getString("pid") + "\t" + "|");
				if(isVer9o2TO9o5 || isVer9o6ORabove)
				{
					postgresData.append(rs.getString("status") + "\t" + "|");
				}
				else
				{
					postgresData.append("-" + "\t" + "|");
				}
				postgresData.append(rs.getString("username") + "\t" + "|");
				postgresData.append(rs.getString("host") == null ? "-" + "\t" + "|" : rs.getString("host") + "\t" + "|");
				postgresData.append(rs.getString("db") + "\t" + "|");
				postgresData.append( !isVer8o0TO8o4 && !(rs.getString("program").isEmpty()) ? rs.getString("program") + "\t" + "|" : "-" + "\t" + "|");

				if(!isVer9o6ORabove)
				{
					if("t".equalsIgnoreCase(rs.getString("blocked")))
					{
						postgresData.append("YES"+"\t"+"|");
					}
					else
					{
						postgresData.append("NO"+"\t"+"|");
					}
					postgresData.append("-"+"\t"+"|");
				}
				else
				{
					if( rs.getString("blocked").trim().equalsIgnoreCase(":") )
					{
						postgresData.append("NO"+"\t"+"|");
						postgresData.append("-"+"\t"+"|");
					}
					else
					{
						postgresData.append("YES"+"\t"+"|");
						postgresData.append(rs.getString("blocked")+"\t"+"|");
					}
				}

				postgresData.append(rs.getFloat("cpu_time") + "\t" + "|");
				postgresData.append(( rs.getString("query") !=null  && !(rs.getString("query").isEmpty()) ? rs.getString("query") + "\n" : "-" + "\n" ));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.debug("[PgSQLUtil getSessionDetails] : Some Problem in collecting session details for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
		}
		finally
		{
			postgresData.append("<--table Session ends-->" + "\n");
			endTime = System.currentTimeMillis();
			AMLog.debug("[PgSQLUtil getSessionDetails] : Time taken to processes the session details for resourceid = " + resourceid + " in time = " + String.valueOf(endTime - startTime) +" with rows = "+ rowCount);
			try
			{
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void getTopQueryByCPUAndMemory(StringBuilder postgresData, Statement stmt, long resourceid, String version, String topQueriesByCPUOrMem)
	{
		Random randomQueryid=new Random();

		ResultSet rs = null;		
		String query = null;

		boolean isVerGT9o4 = false;
		boolean isVerLT9o4 = false;

		long startTime = 0, endTime = 0;
		int rowCount = 0;
		String columns = "";

		try
		{
			if("PGSQLTopQueriesByCPU".equals(topQueriesByCPUOrMem))
			{
				postgresData.append("<--table TopQueryByCPU starts-->" + "\n");
				postgresData.append("pkey" + "\t" + "|" + "databaseName" + "\t" + "|" + "totalcpuTime" + "\t" + "|" + "maxcpuTime" + "\t" + "|" + "avgcpuTime" + "\t" + "|" + "totalExecutionsByCPU" + "\t" + "|" + "totalRowsProcessedByCPU" + "\t" + "|" + "cacheReadsByCPU" + "\t" + "|" + "diskReadsByCPU" + "\t" + "|" + "topQuery" + "\n");
				if( isKingbaseDBMonitor )
				{
					query = "SELECT userid, dbid, queryid,pg_database.datname AS databaseName, total_parse_time AS totalCPUTime, max_parse_time AS maxCPUTime, mean_parse_time AS avgCPUTime , regexp_replace(query,E'[\\\\n\\\\r\\\\f\\\\u000B\\\\u0085\\\\u2028\\\\u2029]+',' ','g') AS query, calls AS totalExecutions, rows AS totalRowsProcessed, shared_blks_hit AS cacheReads, shared_blks_read AS diskReads FROM sys_stat_statements INNER JOIN pg_database ON pg_database.oid=sys_stat_statements.dbid ORDER BY avgCPUTime DESC LIMIT 10";
				}
				else if(Float.parseFloat(version) <= 9.3f)
				{
					isVerLT9o4 = true;
					columns = "query, total_time as totalCPUTime, total_time/calls as avgCPUTime";
				}
				else if(Float.parseFloat(version) == 9.4f)
				{
					columns = "queryid,regexp_replace(query, E'[\\n\\r\\f\\u000B\\u0085\\u2028\\u2029]+', ' ', 'g' ) as query,total_time as totalCPUTime, total_time/calls as avgCPUTime";
				}
				else if(Float.parseFloat(version) > 9.4f && Float.parseFloat(version) < 13.0f)
				{
					isVerGT9o4 = true;
					columns = "queryid, total_time as totalCPUTime, max_time as maxCPUtime, mean_time as avgCPUTime, regexp_replace(query, E'[\\n\\r\\f\\u000B\\u0085\\u2028\\u2029]+', ' ', 'g' ) as query";
				}
				else
				{
					isVerGT9o4 = true;
					columns = "queryid,total_exec_time as totalCPUTime, max_exec_time as maxCPUtime, mean_exec_time as avgCPUTime, regexp_replace(query, E'[\\n\\r\\f\\u000B\\u0085\\u2028\\u2029]+', ' ', 'g' ) as query";
				}
			}
			else if( "PGSQLTopQueriesByMemory".equals(topQueriesByCPUOrMem) )
			{
				postgresData.append("<--table TopQueryByMemory starts-->" + "\n");
				postgresData.append("pkeyByMem" + "\t" + "|" + "totalExecutionsByMem" + "\t" + "|" + "totalRowsProcessedByMem" + "\t" + "|" + "cacheReadsByMem" + "\t" + "|" + "diskReadsByMem" + "\t" + "|" + "diskUsageByMem" + "\t" + "|" + "memoryUsageByMem" + "\t" + "|" + "topQueryByMem" + "\n");
				if( isKingbaseDBMonitor )
				{
					query = "SELECT userid, dbid, queryid,(shared_blks_read+temp_blks_read+temp_blks_written+shared_blks_written)*(current_setting('block_size')::numeric/1024/1024) AS diskUsage, (shared_blks_hit+shared_blks_read)*(current_setting('block_size')::numeric/1024/1024) AS memoryUsage, calls AS totalExecutions, rows AS totalRowsProcessed, shared_blks_hit AS cacheReads, shared_blks_read AS diskReads, regexp_replace(query,E'[\\\\n\\\\r\\\\f\\\\u000B\\\\u0085\\\\u2028\\\\u2029]+',' ','g') AS query FROM sys_stat_statements INNER JOIN pg_database ON pg_database.oid=sys_stat_statements.dbid ORDER BY memoryUsage DESC, diskUsage DESC LIMIT 10";
				}
				else if(Float.parseFloat(version) <= 9.3f)
				{
					isVerLT9o4 = true;
					columns = "query";
				}
				else if(Float.parseFloat(version) >= 9.4f)
				{
					columns = "queryid, regexp_replace(query, E'[\\n\\r\\f\\u000B\\u0085\\u2028\\u2029]+', ' ', 'g' ) as query";
				}
			}

			if( !isKingbaseDBMonitor )
			{
				if("PGSQLTopQueriesByCPU".equals(topQueriesByCPUOrMem))
				{
					query = "select userid, dbid, " + columns + ", pg_database.datname as databaseName, shared_blks_hit as cacheReads, shared_blks_read as diskReads, calls as totalExecutions, rows as totalRowsProcessed from pg_stat_statements  inner join pg_database on pg_database.oid = pg_stat_statements.dbid order by avgCPUTime desc limit 10";
				}
				else if( "PGSQLTopQueriesByMemory".equals( topQueriesByCPUOrMem ) )
				{
					query = "select userid, dbid, "+columns+", shared_blks_hit as cacheReads, shared_blks_read as diskReads, calls as totalExecutions, rows as totalRowsProcessed, ( shared_blks_read + temp_blks_read + temp_blks_written + shared_blks_written) * ( current_setting('block_size') :: numeric / 1024 /1024) as diskUsage, ( shared_blks_hit + shared_blks_read ) * (current_setting('block_size') :: numeric / 1024 /1024) as memoryUsage from pg_stat_statements  inner join pg_database on pg_database.oid = pg_stat_statements.dbid order by memoryUsage DESC, diskUsage DESC LIMIT 10";
				}
			}

			startTime = System.currentTimeMillis();

			rs = stmt.executeQuery(query);

			endTime = System.currentTimeMillis();

			AMLog.info("[PgSQLUtil getTopQueryByCPUAndMemory] : Time taken to fetch the getTopQueryByCPU details for resourceid = " + resourceid + " and time = " + String.valueOf(endTime-startTime));

			startTime = System.currentTimeMillis();

			String queryText = null;

			while(rs.next())
			{
				rowCount++;

				// Versions up to 9.3 select no queryid, so a random number stands in for it in the key
				if(isVerLT9o4)
				{
					postgresData.append(rs.getString("userid") + "_" + rs.getString("dbid") + "_" + String.valueOf(randomQueryid.nextInt()) + "\t" + "|");
				}
				else
				{
					postgresData.append(rs.getString("userid") + "_" + rs.getString("dbid") + "_" + rs.getString("queryid") + "\t" + "|");
				}

				if( "PGSQLTopQueriesByCPU".equals(topQueriesByCPUOrMem) )
				{
					postgresData.append(rs.getString("databaseName")).append("\t" + "|").append(rs.getDouble("totalCPUTime")).append("\t" + "|");
					if(isVerGT9o4 || isKingbaseDBMonitor )
					{
						postgresData.append( rs.getDouble("maxCPUtime") + "\t" + "|" );
					}
					postgresData.append(rs.getDouble("avgCPUTime")).append("\t" + "|")
					 .append(rs.getDouble("totalExecutions")).append("\t" + "|")
					 .append(rs.getDouble("totalRowsProcessed")).append("\t" + "|")
					 .append(rs.getDouble("cacheReads")).append("\t" + "|")
					 .append(rs.getDouble("diskReads")).append("\t" + "|");
				}
				else if( "PGSQLTopQueriesByMemory".equals(topQueriesByCPUOrMem) )
				{
					postgresData.append( rs.getDouble("totalExecutions") ).append("\t" + "|")
					 .append( rs.getDouble("totalRowsProcessed") ).append("\t" + "|")
					 .append( rs.getDouble("cacheReads") ).append("\t" + "|")
					 .append( rs.getDouble("diskReads") ).append("\t" + "|")
					 .append( twoDecPer.format( rs.getDouble("diskUsage") ) ).append("\t" + "|")
					 .append( twoDecPer.format( rs.getDouble("memoryUsage") ) ).append("\t" + "|");
				}
				queryText = rs.getString("query").length()>512 ? rs.getString("query").substring(0, 512) : rs.getString("query");
				postgresData.append(queryText + "\n");
			}
		}
		catch (Exception e)
		{
			AMLog.debug("[PgSQLUtil getTopQueryByCPUAndMemory] : Some Problem in collecting list of top running Queries by CPU usage and Memory Usage from pg_stat_statements table for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			endTime = System.currentTimeMillis();
			AMLog.info("[PgSQLUtil getTopQueryByCPUAndMemory] : Time taken to processes the " + "getTopQueryByCPUAndMemory" + " details for resourceid = " + resourceid + " in time = " + String.valueOf(endTime - startTime) +" with rows = "+ rowCount );
			try
			{
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if( "PGSQLTopQueriesByCPU".equals( topQueriesByCPUOrMem ) )
		{
			postgresData.append("<--table TopQueryByCPU ends-->" + "\n");
		}
		else if( "PGSQLTopQueriesByMemory".equals( topQueriesByCPUOrMem ) )
		{
			postgresData.append("<--table TopQueryByMemory ends-->" + "\n");
		}
	}

	public void getTableSpaceDetails(StringBuilder postgresData, Statement stmt, long resourceid, String version)
	{
		ResultSet rs = null;
		String query = null;
		long startTime = 0, endTime = 0;

		String tablespacePrivilegeStatus = "true";

		try
		{
			postgresData.append("<--table TableSpaceDetails starts-->" + "\n");
			postgresData.append("TableSpaceName" + "\t" + "|" + "owner" + "\t" + "|" + "location" + "\t" + "|" + "size" + "\t" + "|" + "TablespaceSizePercentage" + "\n");

			if(Float.parseFloat(version) < 9.2f)
			{
				query = "select tbl.spcname, pg_get_userbyid(tbl.spcowner) as owner, tbl.spclocation, pg_tablespace_size(tbl.spcname) as sizebytes, pg_tablespace_size(tbl.spcname)/1024/1024 as size, totals.totalSize from pg_tablespace tbl cross join (select sum(pg_tablespace_size(spcname)) as totalSize from pg_tablespace) totals";

				if( isKingbaseDBMonitor )
				{
					query = "select tbl.oid, tbl.spcname, pg_get_userbyid(tbl.spcowner) as owner, pg_tablespace_location(tbl.oid) as spclocation, pg_tablespace_size(tbl.spcname) as sizebytes, pg_tablespace_size(tbl.spcname)/1024/1024 as size, totals.totalSize from pg_tablespace tbl cross join (select sum(pg_tablespace_size(spcname)) as totalSize from pg_tablespace) totals";
				}
			}
			else if(Float.parseFloat(version) == 9.2f)
			{
				query = "select tbl.spcname, pg_get_userbyid(tbl.spcowner) as owner, pg_tablespace_location(tbl.oid) as spclocation, pg_tablespace_size(tbl.spcname) as sizebytes, pg_tablespace_size(tbl.spcname)/1024/1024 as size, totals.totalSize from pg_tablespace tbl cross join (select sum(pg_tablespace_size(spcname)) as totalSize from pg_tablespace) totals";
			}
			else if(Float.parseFloat(version) > 9.2f)
			{
				query = "select tbl.oid, tbl.spcname, pg_get_userbyid(tbl.spcowner) as owner, pg_tablespace_location(tbl.oid) as spclocation, pg_tablespace_size(tbl.spcname) as sizebytes, pg_tablespace_size(tbl.spcname)/1024/1024 as size, totals.totalSize from pg_tablespace tbl cross join (select sum(pg_tablespace_size(spcname)) as totalSize from pg_tablespace) totals";
			}

			startTime = System.currentTimeMillis();

			rs = stmt.executeQuery(query);

			endTime = System.currentTimeMillis();

			AMLog.info("[PgSQLUtil getTableSpaceDetails] : Time taken to fetch the getTableSpaceDetails details for resourceid = " + resourceid + " and time = " + String.valueOf(endTime - startTime));

			startTime = System.currentTimeMillis();
			while(rs.next())
			{				
				if(Float.parseFloat(version) > 9.2f || isKingbaseDBMonitor)
				{
					tableSpaceMap.put(rs.getLong("oid"), rs.getString("spcname"));
				}
				
				String tableSpaceUsedPercent = "0";
                long totalTableSpaceBytes = rs.getLong("totalSize");
                tableSpaceUsedPercent = (totalTableSpaceBytes > 0 ) ? twoDecPer.format((rs.getLong("sizebytes")*100.0)/totalTableSpaceBytes) : "0";
				postgresData.append(rs.getString("spcname") + "\t" + "|" );
				postgresData.append(rs.getString("owner") + "\t" + "|" );
				postgresData.append(rs.getString("spclocation") + "\t"+ "|" );
				postgresData.append(rs.getString("size") + "\t" + "|" );
				postgresData.append(tableSpaceUsedPercent + "\n");
			}
		}
		catch (Exception e)
		{
			tablespacePrivilegeStatus = "false";
			AMLog.debug("[PgSQLUtil getTableSpaceDetails] : Some Problem in collecting TableSpaceDetails for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			endTime = System.currentTimeMillis();
			AMLog.info("[PgSQLUtil getTableSpaceDetails] : Time taken to processes the getTableSpaceDetails details for resourceid = " + resourceid + " in time = " + String.valueOf(endTime-startTime));
			try
			{
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		postgresData.append("<--table TableSpaceDetails ends-->" + "\n");

		if( isKingbaseDBMonitor )
		{
			postgresData.append( "tablespacePrivilegeStatus" ).append( "=" +tablespacePrivilegeStatus+"\n" );
		}
	}

	protected String pingResult(String hostname)
	{
		new AppManagerPing();
		Properties result = AppManagerPing.ping(hostname, PingTestConstants.PING_RETRIES);
		String setFlag = result.getProperty("result");
		return setFlag;
	}
}
