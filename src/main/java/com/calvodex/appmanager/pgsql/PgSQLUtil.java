package com.calvodex.appmanager.pgsql;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import com.adventnet.appmanager.util.DBSocketConnection;
import java.sql.SQLException;
import org.postgresql.util.PSQLException;
import com.adventnet.appmanager.util.MathUtil;
import java.util.Map;
import com.adventnet.appmanager.db.AMConnectionPool;
import java.util.ArrayList;
import java.util.HashSet;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.PingTestConstants;
import java.util.Random;

public class PgSQLUtil
{
	/**
	 * A static, unsynchronized map shared by every instance.
	 */
	public static HashMap<String,HashMap<String,String>>lastCollectionData = new HashMap<String,HashMap<String,String>>();

	private static final String STANDBY_STATUS_ATTRIBUTE_ID = "9387";
	private static final String POSTGRES_MONITOR_TYPE = "PostgreSQL";
	private static final String POSTGRES_REPLICATION_TABLE = "Replication";
	private static final int CRITICAL = 1;

	StringBuilder postgresData = new StringBuilder();
	HashMap<String, Properties> pgsqldataAsSB = new HashMap<String,Properties>();
	public Properties postProp = new Properties();
	Properties dbprops = new Properties();
	public Connection connection=null;
	String url=new String();
	public boolean ispolling = false;
	long connectiontime = -1; 
	String availability = "0";
	int pageSize = 8;
	Connection con = null;
	String dbName="";

	public DecimalFormat twoDecPer = new DecimalFormat("#.##");

	Properties dcComponents = new Properties();
	
	private static HashMap<Long,String> tableSpaceMap = new HashMap<Long,String>();

		/**
		 * A concurrent set, so it can be changed from several threads at once.
		 */
		private static final Set<String> SSL_MODE_FALLBACK_SERVERS = ConcurrentHashMap.newKeySet();
	
	public boolean isKingbaseDBMonitor = false;

	public void getLongRunningQueryDetails(StringBuilder postgresData,Statement stmt,long resourceid)
	{
		ResultSet rs = null;
		// The table block opens before anything can fail and closes after the finally, so
		// consumers always get a matching start and end marker even when no rows are written.
		postgresData.append("<--table LongRunningQueryDetails starts-->\n");
		postgresData.append("runtime");postgresData.append("\t");postgresData.append("|");
		postgresData.append("procid");	postgresData.append("\t");postgresData.append("|");
		postgresData.append("databaseName");	postgresData.append("\t");postgresData.append("|");
		postgresData.append("username");postgresData.append("\t");postgresData.append("|");
		postgresData.append("query\n");
		try
		{
			StringBuilder ignoreQueryCondition = new StringBuilder();
			String lrqIgnorePatternsKey = isKingbaseDBMonitor ? "am.dbmonitor.kingbase.lrq.dc.ignore.querypatterns" : "am.dbmonitor.pgsql.lrq.dc.ignore.querypatterns";
			String lrqIgnorePatterns = DBUtil.getGlobalConfigValue(lrqIgnorePatternsKey);
			if(lrqIgnorePatterns != null && !lrqIgnorePatterns.trim().isEmpty())
	        {
	            // One pattern per line of the config value; blank lines are skipped.
	            String[] patterns = lrqIgnorePatterns.split("\\n");
	            for(String pattern : patterns)
	            {
	            	pattern = pattern.trim();
	            	// Only patterns accepted by AMSecurityUtil.matchPattern are used, and any
	            	// single quote is doubled, because the pattern is pasted straight into the SQL
	            	// text.
	            	if(!pattern.isEmpty() && AMSecurityUtil.matchPattern(pattern,"am.dbmonitor.pgsql.lrq.querypatterns", true))
	            	{
	            		ignoreQueryCondition.append(" AND query NOT ILIKE '").append(pattern.replace("'", "''")).append("'");
	            	}
	            }
	        }

			String lrqTimeKey = isKingbaseDBMonitor ? "am.kingbase.longrunningquery.time" : "am.postgres.longrunningquery.time";
			// Throws if the config value is missing or not a number; the outer catch then ends the
			// method with only the header row in the table block.
			long timeInterval =  Long.parseLong(DBUtil.getServerConfigValue(lrqTimeKey));
			String longRunningQuery = "SELECT now() - pg_stat_activity.query_start as runtime,"+
					"pid,"+
					"datname, "+
					"usename, "+
					"query  "+
					"FROM  pg_stat_activity "+
					"WHERE now() - pg_stat_activity.query_start > '"+timeInterval+" minutes'::interval " +
							"and query != '<IDLE>' AND state='active'" + ignoreQueryCondition + " ORDER BY runtime DESC";
			if(DBUtil.getGlobalConfigValueasBoolean("am.dba.runtime.customize.query"))//No i18n
			{
				longRunningQuery = "SELECT now() - pg_stat_activity.query_start as runtime,"+
						"pid,"+
						"datname, "+
						"usename, "+
						"query "+
						"FROM pg_stat_activity "+
						"WHERE now() - pg_stat_activity.query_start > '"+timeInterval+" minutes'::interval " +
								"and query != '<IDLE>' AND state='active' and datname is not null" + ignoreQueryCondition + " ORDER BY runtime DESC";//No i18n
			}
			else if(DBUtil.getGlobalConfigValueasBoolean("am.customize.longrunning.900s.query")) //No I18n
			{
				longRunningQuery = "SELECT EXTRACT(epoch FROM (now() - pg_stat_activity.query_start)) as runtime,"+
						"pid,"+
						"datname, "+
						"usename, "+
						"query "+
						"FROM pg_stat_activity "+
						"WHERE now() - pg_stat_activity.query_start > '900 seconds'::interval " +
								"and query != '<IDLE>' AND backend_type !='walsender' AND state='active'" + ignoreQueryCondition + " ORDER BY runtime DESC";
			}
			AMLog.debug("[PgSQLUtil getLongRunningQueryDetails] : getLongRunningQueryDetails method => longRunningQuery for resourceid "+resourceid+" :" +longRunningQuery);//No I18N
			if(!isKingbaseDBMonitor)
            {
                try {
                    String version = null;
                    version = getVersion(stmt, resourceid);
                    if(version != null){
                        int index = -1;
                        if(StringUtils.countMatches(version, "(") > 0){ //No I18N
                            index = StringUtils.ordinalIndexOf(version, "(", 1); //No I18N
                            // Cuts at the character before the first "(", dropping any suffix and
                            // the space before it, so only the dotted number is left for parsing.
                            version = version.substring(0, (index - 1));
                        }
                        if(StringUtils.countMatches(version, ".") > 1){ //No I18N
                            // Keeps at most major.minor, e.g. "9.1.24" becomes "9.1", so
                            // Float.parseFloat accepts it.
                            version = version.substring(0, StringUtils.ordinalIndexOf(version, ".", 2)); //No I18N
                        }
                        // Servers older than 9.2 name the columns procpid and current_query
                        if(Float.parseFloat(version) < 9.2f) {
                            longRunningQuery = "SELECT now() - pg_stat_activity.query_start as runtime,"+
                                    "procpid as pid,"+
                                    "datname, "+
                                    "usename, "+
                                    "current_query as query  "+
                                    "FROM  pg_stat_activity "+
                                    "WHERE now() - pg_stat_activity.query_start > '"+timeInterval+" minutes'::interval " +
                                    "and current_query != '<IDLE>' AND current_query NOT ILIKE '%pg_stat_activity%' ORDER BY runtime DESC";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("[PgSQLUtil getLongRunningQueryDetails] : getLongRunningQueryDetails method => Some Problem in fetching the version for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());//No I18N
                }finally{
                    if (rs != null) {
                        try {
                            rs.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
			// Runs whichever query survived the steps above: a pre-9.2 version replaces all the
			// config variants and the ignore patterns, and a failed version lookup keeps the
			// config-chosen query.
			rs = stmt.executeQuery(longRunningQuery);
			while(rs.next())
			{
				// This flag must match the one that picked the query: in that mode runtime holds
				// epoch seconds such as "1234.56", so the text before the '.' gives "1234"; a
				// value with no '.' (a whole float8 before PostgreSQL 14) is taken whole.
				if(DBUtil.getGlobalConfigValueasBoolean("am.customize.longrunning.900s.query")) //No I18n
				{
					postgresData.append(rs.getString("runtime").split("\\.")[0]); //No i18n
				}
				else
				{
					// In the other modes runtime is an interval string, converted here to whole
					// minutes.
					int runtimeInMins = FormatUtil.convertDurationIntoMinutes(rs.getString("runtime")); //No I18N
					postgresData.append(""+runtimeInMins);
				}
				postgresData.append("\t");postgresData.append("|");
				postgresData.append(""+rs.getInt("pid"));
				postgresData.append("\t");postgresData.append("|");
				postgresData.append(rs.getString("datname"));
				postgresData.append("\t");postgresData.append("|");
				postgresData.append(rs.getString("usename"));
				postgresData.append("\t");postgresData.append("|");
				String query = rs.getString("query"); //No I18N
				// Query text longer than 512 characters is cut to its first 512 characters to keep
				// rows bounded.
				if(query.length()>512)
				{
					postgresData.append(query.substring(0, 512));
				}
				else
				{
					postgresData.append(query);
				}
				postgresData.append("\n");	
			}
		}
		catch(Exception e)
		{
			AMLog.debug("[PgSQLUtil getLongRunningQueryDetails] : Some Problem in collecting list of long running Queries from pg_stat_activity table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());//No I18N
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		postgresData.append("<--table LongRunningQueryDetails ends-->\n");			
	}

	public void getTop50TableRowDetails(StringBuilder postgresData,long resourceid)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		postgresData.append("<--table Top50TableRowDetails starts-->\n");
		postgresData.append("tablename");postgresData.append("\t");postgresData.append("|");
		postgresData.append("rows");postgresData.append("\t");postgresData.append("|");
		postgresData.append("tablesize");postgresData.append("\t");postgresData.append("|");
		postgresData.append("UsedSize");postgresData.append("\t");postgresData.append("|");
		postgresData.append("FreeSize");postgresData.append("\t");postgresData.append("|");
		postgresData.append("UsedSizePercentage");postgresData.append("\t");postgresData.append("|");
		postgresData.append("FreeSizePercentage\n");
		String top50PrivilegeStatus = "true";
		try
		{
			String sqlQuery = "select *, (tableSize - usedSize) as freeSize from (select relname as tablename, " +
					"reltuples as rows, pg_total_relation_size(c.oid) as tableSize, pg_relation_size(c.oid) as usedSize from pg_class c "+
					"join pg_namespace on relnamespace = pg_namespace.oid where relkind = 'r' " +
					"and pg_namespace.nspname not in ('information_schema') " +
					"and pg_namespace.nspname not like 'pg_%' "+
					"order by reltuples desc limit 50) table_details";

			ps = connection.prepareStatement(sqlQuery);
			rs = ps.executeQuery();
			while(rs.next())
			{
				String tableSize = "N.D";
				String usedSize = "N.D";
				String freeSize = "N.D";
				String usedSizePer = "N.D";//No I18N
				String freeSizePer = "N.D";//No I18N
				try
				{
					// Bytes to MB with at most two decimals, e.g. 3145728 bytes gives "3".
					tableSize = twoDecPer.format((double)rs.getLong("tableSize")/(1024 * 1024d));
					usedSize = twoDecPer.format((double)rs.getLong("usedSize")/(1024 * 1024d));
					freeSize = twoDecPer.format((double)rs.getLong("freeSize")/(1024 * 1024d));
					
					// The percentages are built from the rounded MB strings, so small tables are
					// imprecise; a zero table size keeps "N.D" instead of dividing by zero.
					if(Double.parseDouble(tableSize)>0)
					{
						usedSizePer = ((Double.parseDouble(usedSize) / Double.parseDouble(tableSize))*100)+"";
						freeSizePer = ((Double.parseDouble(freeSize) / Double.parseDouble(tableSize))*100)+"";
					}
				}
				catch(Exception e)
				{
					AMLog.debug("PgSQLUtil :: getTop50TableRowDetails() - Error occurred while parsing the data. Error message is : "+e.getMessage());
					e.printStackTrace();
				}
				// A row is written even when size parsing failed, with "N.D" placeholders in the
				// size columns.
				postgresData.append(rs.getString("tablename"));postgresData.append("\t");postgresData.append("|");
				// reltuples is an estimate stored as a float, and getInt truncates it.
				postgresData.append(rs.getInt("rows")+"");postgresData.append("\t");postgresData.append("|");
				postgresData.append(tableSize);postgresData.append("\t");postgresData.append("|");
				postgresData.append(usedSize);postgresData.append("\t");postgresData.append("|");
				postgresData.append(freeSize);postgresData.append("\t");postgresData.append("|");
				postgresData.append(usedSizePer);postgresData.append("\t");postgresData.append("|");
				postgresData.append(freeSizePer);postgresData.append("\n");
			}
		}
		catch(Exception e)
		{
			// Any failure, such as missing privileges on the catalog, is reported as false, but
			// only Kingbase monitors emit this flag.
			top50PrivilegeStatus = "false";
			AMLog.debug("[PgSQLUtil getTop50TableRowDetails] : Some Problem in collecting top 50 table rows from pg_class and pg_namespace tables for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());//No I18N
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// If prepareStatement or the query fails, rs or ps is null, and the exception here
				// is caught and logged.
				rs.close();
				ps.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		postgresData.append("<--table Top50TableRowDetails ends-->\n");
		if(isKingbaseDBMonitor){
			postgresData.append("top50PrivilegeStatus").append("=" + top50PrivilegeStatus +"\n");
		}
	}

	public void getLockDetails(StringBuilder postgresData,Statement stmt,long resourceid)
	{
		ResultSet rs = null;
		try
		{
			String sqlQuery = "select granted as isHeld,count(locktype) as lockCount from pg_locks group by granted";//No I18N
			rs = stmt.executeQuery(sqlQuery);
			int totalLocks = 0;
			while(rs.next())
			{
				// pg_locks returns boolean granted as "t" or "f" in text form.
				if(rs.getString("isHeld").equals("t"))
				{
					postgresData.append("locksHeld="+rs.getInt("lockCount")+"\n");//No I18N
				}
				else
				{
					// Only locks that are not granted are summed into totLocks, and held locks are
					// not added to it.
					totalLocks = totalLocks + rs.getInt("lockCount");				
				}
				// Written once per group row, so totLocks can appear twice, and the later value is
				// what remains in the output.
				postgresData.append("totLocks="+totalLocks+"\n");//No I18N
			}
		}
		catch(Exception e)
		{
			AMLog.debug("[PgSQLUtil getLockDetails] : Some Problem in collecting data from pg_locks table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());//No I18N
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void getIndexUsageDetails(StringBuilder postgresData,Statement stmt,long resourceid,int pageSize)
	{
		ResultSet rs = null;
		try
		{
			// This sums the pages of every index, joined on indexrelid.
			String sqlQuery = "select sum(c.relpages) as indexSpace from pg_class c, pg_index i where c.oid = i.indexrelid";//No I18N
			rs = stmt.executeQuery(sqlQuery);
			
			if(rs.next())
			{
				// relpages times pageSize (in KB, 8 by default) divided by 1024 gives MB, e.g.
				// 1280 pages * 8 / 1024 = 10.
				postgresData.append("IndexSpace="+twoDecPer.format(((rs.getLong("indexSpace") * pageSize) / (double)(1024)))+"\n");// No i18N
			}
		}
		catch(Exception e)
		{
			AMLog.debug("[PgSQLUtil getIndexUsageDetails] : Some Problem in collecting index usage data from pg_class table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());//No I18N
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void getDataBaseTableDetails(StringBuilder postgresData,Statement stmt,long resourceid,String version)
	{
		ResultSet rs = null;
		postgresData.append("<--table Database Details starts-->\n");
		postgresData.append("Database Name");postgresData.append("\t");postgresData.append("|");
		postgresData.append("DB Size");postgresData.append("\t");postgresData.append("|");
		postgresData.append("DBSizePercentage");postgresData.append("\t");postgresData.append("|");
		postgresData.append("Connections");postgresData.append("\t");postgresData.append("|");
		postgresData.append("TableSpace\n");			
		try
		{
			String sqlQuery = "select db.dattablespace as tableSpace, "+
					"db.datname as DBName, "+
					"pg_database_size(db.oid) as size, "+
					"pg_stat_get_db_numbackends(db.oid) as connections, "+
					"totals.totalSize "+
					"from pg_database db "+
					"cross join (select sum(pg_database_size(oid)) as totalSize from pg_database) totals";
			rs = stmt.executeQuery(sqlQuery);
			while(rs.next())
			{
				try{
					String dbname=rs.getString("DBName");
					long dbSizeBytes = rs.getLong("size"); //in Bytes
					long totalDbSizeBytes = rs.getLong("totalSize"); //Total database size in Bytes. Needed for %
					String dbsize =twoDecPer.format(dbSizeBytes / (double)(1024 * 1024)); // in MB
					// A zero total gives "0" instead of dividing by zero, e.g. 50 MB out of 200 MB
					// gives "25".
					String dbSizePercent = (totalDbSizeBytes > 0) ? twoDecPer.format(((dbSizeBytes * 100.0) / totalDbSizeBytes)) : "0"; //% of total db size
					if(dbname != null && dbsize != null) {
						postgresData.append(dbname);postgresData.append("\t");postgresData.append("|");
						postgresData.append(dbsize);postgresData.append("\t");postgresData.append("|");
						postgresData.append(dbSizePercent);postgresData.append("\t");postgresData.append("|");
						postgresData.append(rs.getString("connections"));postgresData.append("\t");postgresData.append("|");
						// version must parse as a float; otherwise this row is skipped by the
						// inner catch and later rows are still tried.
						if(Float.parseFloat(version)>9.2f)
						{	
							// Reads the static tableSpaceMap shared by all instances; an OID
							// missing from it appends the text "null".
							postgresData.append(tableSpaceMap.get(rs.getLong("tableSpace")));
						}
						else
						{
							postgresData.append("-");
						}
						postgresData.append("\n");
					}
				}catch(Exception e){
					AMLog.debug("[PgSQLUtil getDataBaseTableDetails] : Could'nt get the size of the DB in database details for Resourceid:"+ resourceid+" with error message "+e.getMessage());//No I18N
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			AMLog.debug("[PgSQLUtil getDataBaseTableDetails] : Some Problem in collecting Database details from pg_database table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());//No I18N
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		postgresData.append("<--table Database Details ends-->\n");			
	}

	/**
	 * Appends key=value lines, one per line, to postgresData. Each count runs in its own try
	 * block, so one query that fails only drops its own keys and the later counts still run. The
	 * same Statement is reused for each query, which closes the previous ResultSet, so the result
	 * sets must be read in turn.
	 */
	public void getDataBaseObjectStats(StringBuilder postgresData,Statement stmt,long resourceid){
		ResultSet rs=null;
		//tables stats          
		try{
			rs=stmt.executeQuery("select count(*) as totTables from pg_tables");     
			if(rs.next()){
				postgresData.append("dbTables="+rs.getInt("totTables")+"\n");
			}
		}catch(Exception e){
			AMLog.debug("[PgSQLUtil getDataBaseObjectStats] : Some Problem in collecting total tables count from pg_tables table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally
		{
			try
			{
				if(rs!=null)
					rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		//triggers stats          
		rs=null;
		try{
			rs=stmt.executeQuery("select count(*) as totTriggers from pg_trigger");   
			if(rs.next()){
				postgresData.append("dbTriggers="+rs.getInt("totTriggers")+"\n");
			}
		}catch(Exception e){
			AMLog.debug("[PgSQLUtil getDataBaseObjectStats] : Some Problem in collecting total triggers from pg_trigger table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally
		{
			try
			{
				if(rs!=null)
					rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		//procedures stats
		rs=null;
		try{
			// Counts distinct names, so overloaded functions that share a name count once.
			rs=stmt.executeQuery("select count(distinct(proname)) as totProc from pg_proc");
			if(rs.next()){
				postgresData.append("dbProcedures="+rs.getInt("totProc")+"\n");
			}
		}catch(Exception e){
			AMLog.debug("[PgSQLUtil getDataBaseObjectStats] : Some Problem in collecting total Procedures from  pg_proc table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally
		{
			try
			{
				if(rs!=null)
					rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		//largest table stats    
		rs=null;
		try{
			rs=stmt.executeQuery("select relname as tableName,pg_total_relation_size(relid)as tableSize from pg_stat_all_tables order by pg_total_relation_size(relid) desc limit 1");
			new StringBuilder();
			if(rs.next()){            
				// The size is written before the name. Both keys are present only if
				// pg_stat_all_tables returned a row.
				postgresData.append("dbLtableSize="+twoDecPer.format(rs.getLong("tableSize")/(1024*1024.0D))+"\n");
				postgresData.append("dbLtable="+rs.getString("tableName")+"\n");
			}    
		}catch(Exception e){
			AMLog.debug("[PgSQLUtil getDataBaseObjectStats] : Some Problem in collecting size of largest table from pg_stat_all_tables table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally
		{
			try
			{
				if(rs!=null)
					rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends cluster-wide totals summed over every database in pg_stat_database. If the query
	 * fails, none of these keys are appended.
	 */
	public void getBufferStatAndTransactionDetails(StringBuilder postgresData,Statement stmt,long resourceid){
		ResultSet rs=null;
		//transactiondetails                       
		double commits=0,rollback=0,blkHits=0,blkReads=0;
		double hitratio=0;
		try{
			rs=stmt.executeQuery("select sum(numbackends) as backends,sum(xact_commit) as commits,sum(xact_rollback) as rollbacks,sum(blks_hit) as bufHits,sum(blks_read) as bufReads from pg_stat_database");    
			if(rs.next()){    
				commits=rs.getDouble("commits");
				rollback=rs.getDouble("rollbacks");
				blkHits=rs.getDouble("bufHits");
				blkReads=rs.getDouble("bufReads");  
				// getInt on a null sum returns 0, and getDouble on a null sum returns 0.0. An
				// empty pg_stat_database therefore still writes zeros rather than skipping the
				// keys.
				postgresData.append("availConnections="+rs.getInt("backends")+"\n");
				postgresData.append("commits="+commits+"\n");
				postgresData.append("rollback="+rollback+"\n");
				postgresData.append("blkHits="+blkHits+"\n");
				postgresData.append("blkReads="+blkReads+"\n");
				//calculating the hitratio
				try{
					// When blkHits and blkReads are both zero this is 0/0, which in double
					// arithmetic gives NaN and throws nothing. NaN fails the >=0 test, so hitratio
					// is left out rather than written as NaN. Example: 900 hits and 100 reads give
					// 90.0.
					hitratio=(blkHits/(blkHits+blkReads))*100.0;
					if(hitratio>=0){ 
						postgresData.append("hitratio="+hitratio+"\n");
					}     
				}catch(Exception e){
					AMLog.debug("[PgSQLUtil getBufferStatAndTransactionDetails] : Problem in calculating cache hit ratio for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
				}   
				// The per-minute keys are always written as 0 here, and only when the totals row
				// was read. Callers that look for these keys will find them even though no rate is
				// worked out.
				postgresData.append("commitsPerMin=0\n");
				postgresData.append("rollbacksPerMin=0\n");
				postgresData.append("blkHitPerMin=0\n");
				postgresData.append("blkReadsPerMin=0\n");
			}    
		}catch(Exception e){
			AMLog.debug("[PgSQLUtil getBufferStatAndTransactionDetails] : Some Problem in collecting Transaction details from pg_stat_database table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally{
			try
			{
				if(rs!=null)
					rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void getUserDetails(StringBuilder postgresData,Statement stmt,long resourceid){
		ResultSet rs=null;
		//user details     
		try{
			rs=stmt.executeQuery("select count(*) as users from pg_user");
			if(rs.next()){
				postgresData.append("userCount="+rs.getInt("users")+"\n");
			}    
		}catch(Exception e){
			AMLog.debug("[PgSQLUtil getUserDetails] : Some Problem in collecting data from pg_user table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally{
			try
			{
				if(rs!=null)
					rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends the table totals and the disk size. A failure in the disk size step drops only
	 * diskSpace; the other keys are still written.
	 */
	public void getQueryStatsAndScanDetails(StringBuilder postgresData,Statement stmt,long resourceid){
		ResultSet rs=null;
		//query stats 
		double rowsInserted=0,rowsUpdated=0,rowsDeleted=0,seqscans=0,tindexscans=0,seqscansRowsRead=0,indscanRowReads=0;
		try{
			// A sums over plain tables, toast tables and materialized views (relkind r, t, m). B
			// sums over every index. A and B each return exactly one row, so the cross join yields
			// one row. indscanrowreads adds tuples fetched for the relations to tuples fetched
			// through indexes.
			rs=stmt.executeQuery("select disk_space, rowsinserted, rowsupdated, rowsdeleted, seqscans, tindexscans, seqscansrowsread, (A.indscanrowreads + B.indscanrowreads) as indscanrowreads from (select sum(pg_total_relation_size(c.oid)) as disk_space, sum(pg_stat_get_tuples_inserted(c.oid)) as rowsinserted, sum(pg_stat_get_tuples_updated(c.oid)) as rowsupdated, sum(pg_stat_get_tuples_deleted(c.oid)) as rowsdeleted, sum(pg_stat_get_numscans(c.oid)) as seqscans, sum(pg_stat_get_tuples_returned(c.oid)) as seqscansrowsread, sum(pg_stat_get_tuples_fetched(c.oid)) as indscanrowreads from pg_class c left join pg_namespace n on n.oid = c.relnamespace where c.relkind = any (array['r'::\"char\", 't'::\"char\", 'm'::\"char\"])) A, (select sum(pg_stat_get_numscans(indexrelid)) :: bigint as tindexscans, sum(pg_stat_get_tuples_fetched(indexrelid)) :: bigint as indscanrowreads from pg_index) B");
			if(rs.next()){
				rowsInserted=rs.getDouble("rowsinserted");
				rowsUpdated=rs.getDouble("rowsupdated");
				rowsDeleted=rs.getDouble("rowsdeleted");
				seqscans=rs.getDouble("seqscans");
				tindexscans=rs.getDouble("tindexscans");
				seqscansRowsRead=rs.getDouble("seqscansrowsread");
				indscanRowReads=rs.getDouble("indscanrowreads");
				postgresData.append("rowsInserted="+rowsInserted+"\n");
				postgresData.append("rowsUpdated="+rowsUpdated+"\n");
				postgresData.append("rowsDeleted="+rowsDeleted+"\n");
				postgresData.append("seqscans="+seqscans+"\n");
				postgresData.append("tindexscans="+tindexscans+"\n");
				postgresData.append("seqscansRowsRead="+seqscansRowsRead+"\n");
				postgresData.append("indscanRowReads="+indscanRowReads+"\n");
				//disk usage of DB
				try{
					// Bytes to megabytes with at most two decimals, so 5242880 bytes becomes "5".
					// Because the division uses a double, small sizes keep their fraction; 1572864
					// bytes becomes "1.5".
					postgresData.append("diskSpace="+twoDecPer.format(rs.getLong("disk_space")/(1024*1024.0D))+"\n");
				}catch(Exception e){
					AMLog.debug("[PgSQLUtil getQueryStatsAndScanDetails] : Some Problem in collecting disk usage data from pg_stat_all_tables table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
				}   
				// As above, the per-minute counters are written as 0 whenever the totals row
				// exists.
				postgresData.append("rowsInsertedPerMin=0\n");
				postgresData.append("rowsUpdatedPerMin=0\n");
				postgresData.append("rowsDeletedPerMin=0\n");
				postgresData.append("seqscansPerMin=0\n");
				postgresData.append("tindexscansPerMin=0\n");
				postgresData.append("seqscansRowsReadPerMin=0\n");
				postgresData.append("indscanRowReadsPerMin=0\n");
			}    
		}catch(Exception e){
			AMLog.debug("[PgSQLUtil getQueryStatsAndScanDetails] : Some Problem in collecting data from pg_stat_all_tables table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally{
			try
			{
				if(rs!=null)
					rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void getIndexScanDetails(StringBuilder postgresData,Statement stmt,long resourceid){
		ResultSet rs=null;
		//indexdetails
		double indexScan=0,indexRead=0,indexFetches=0;
		try{
			rs=stmt.executeQuery("select sum(idx_scan) as indexScan,sum(idx_tup_read) as indexRead,sum(idx_tup_fetch) as indexFetches from pg_stat_all_indexes");    
			if(rs.next()){    
				indexScan=rs.getDouble("indexScan");
				indexRead=rs.getDouble("indexRead");
				indexFetches=rs.getDouble("indexFetches");    
				postgresData.append("indexScan="+indexScan+"\n");
				postgresData.append("indexRead="+indexRead+"\n");
				postgresData.append("indexFetches="+indexFetches+"\n");    
				// Same rule: the per-minute index counters are always 0 when written here.
				postgresData.append("indexScanPerMin=0\n");
				postgresData.append("indexReadPerMin=0\n");
				postgresData.append("indexFetchesPerMin=0\n");
			}    
		}catch(Exception e){
			AMLog.debug("[PgSQLUtil getIndexScanDetails] : Some Problem in collecting index details from pg_stat_all_indexes table for Postgres ResourceID :"+resourceid+" with error message "+e.getMessage());
			e.printStackTrace();
		}finally{
			try
			{
				if(rs!=null)
					rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public Properties getPGSQLDataAsStringBuilder(String host_port_dbname){
		// Returns null for a key that has no entry.
		return pgsqldataAsSB.get(host_port_dbname);
	}

	/**
	 * Opens a PostgreSQL connection for one monitor and records the outcome. Returns "passed" when
	 * a connection was obtained, otherwise "failed". The same data is written into postProp:
	 * "authentication", "postgresData", "ConnectionTime", "isKingbaseDB" and, on failure, "error".
	 * postProp is then stored in pgsqldataAsSB under host_port_dbname.
	 */
	public String getPGSQLConnection(long resourceid,Properties dbprops) {		
		DBSocketConnection dbCon = new DBSocketConnection();
		String hostStr =  dbprops.getProperty("DBHost");
	    // A host containing ':' is an IPv6 literal and must be bracketed to form a valid JDBC URL,
	    // e.g. "::1" becomes "[::1]".
	    String host = hostStr.indexOf(":")!=-1 ? "["+hostStr+"]" : hostStr;
		Connection con = null;
		String result = "passed";
		Properties dbConProp = new Properties();
		String driverName = "org.postgresql.Driver";
		String sslEnabled = dbprops.getProperty("SSLEnabled");

		dbName = dbprops.getProperty("DBname");
		// Key for both the SSL fallback set and pgsqldataAsSB, e.g. host "db1", port "5432",
		// database "sales" gives "db1_5432_sales".
		String host_port_dbname = host+"_"+dbprops.getProperty("Port")+"_"+dbName;
		// With SSL enabled the server certificate chain is verified (sslmode=verify-ca);
		// otherwise SSL is disabled, unless the endpoint needed the fallback before.
		boolean sslRequested = "yes".equalsIgnoreCase(sslEnabled) || "true".equalsIgnoreCase(sslEnabled);
		String plainUrl = "jdbc:postgresql://"+host+":"+dbprops.getProperty("Port")+"/";
		if (sslRequested) {
			url = plainUrl
					+"?ssl=true&sslmode=verify-ca&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory";
		} else if (SSL_MODE_FALLBACK_SERVERS.contains(host_port_dbname)) {
			// Server rejected an unencrypted connection before; let the driver negotiate.
			url = plainUrl;
		} else {
			url = plainUrl+"?sslmode=disable";
		}
		AMLog.debug("[PgSQLUtil getPGSQLConnection] : URL for Connecting Postgres Server is :"+url+" with Username : "+dbprops.getProperty("UserName") );
		dbConProp.setProperty("driverName",driverName);
		dbConProp.setProperty("url",url);
		if (dbName != null && !dbName.isEmpty()) {
			dbConProp.setProperty("databaseName", dbName);
		}
		dbConProp.setProperty("userName", dbprops.getProperty("UserName"));
		dbConProp.setProperty("passWord", dbprops.getProperty("Password"));
		try{
		      // This only validates the port. A non-numeric port records the validPort error and
		      // sets result to "failed", but the connect attempt below still runs.
		      Integer.parseInt(dbprops.getProperty("Port"));
		    }catch(NumberFormatException exc){
		    	AMLog.debug("[PgSQLUtil getPGSQLConnection] : Port number is a string :"+ dbprops.getProperty("Port") );
		        exc.printStackTrace();
		    	postgresData.append("script_availability=1"+" \n");
		    	postgresData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.postgres.errmsg.validPort")+"\n");
		    	postgresData.append("script_message="+FormatUtil.getString("am.webclient.postgres.errmsg.validPort")+"\n");
		    	postgresData.append("custom_dc_error_code=error"+" \n");
		    	result=  "failed";
		    	postProp.setProperty("error",FormatUtil.getString("am.webclient.postgres.errmsg.validPort"));
		    }
		   
		   try{
			    long starttime = System.currentTimeMillis();
				try{
					con = dbCon.connect(dbConProp);
				}catch(PSQLException sslPe){
					// The server rejected the connection made with "sslmode=disable"
					// (SQLSTATE 28000, "no encryption"). Retry without the sslmode option
					// and remember the endpoint once the retry succeeds.
					if (!sslRequested && url.endsWith("?sslmode=disable")
							&& "28000".equals(sslPe.getSQLState())
							&& sslPe.getMessage() != null
							&& sslPe.getMessage().contains("no encryption")) {
						AMLog.debug("[PgSQLUtil getPGSQLConnection] : Server rejected the connection without encryption for the url : "+url+" with Username : "+dbprops.getProperty("UserName")+". Retrying without sslmode option.");
						url = plainUrl;
						dbConProp.setProperty("url", url);
						con = new DBSocketConnection().connect(dbConProp);
						// The endpoint is recorded only after the retry returns. If the retry
						// throws, the exception reaches the outer handlers and the next call tries
						// "sslmode=disable" again.
						SSL_MODE_FALLBACK_SERVERS.add(host_port_dbname);
					} else {
						// Any other PSQLException, and every failure when SSL was requested, goes
						// unchanged to the error mapping below.
						throw sslPe;
					}
				}
				long endtime = System.currentTimeMillis();
				// Elapsed wall-clock milliseconds for connect, including the SSL retry when one
				// happens.
				long connectiontime = endtime - starttime;
				postProp.setProperty("ConnectionTime", Long.toString(connectiontime));
				// Opens a separate statement just for the Kingbase probe; the result is stored as
				// "true" or "false".
				postProp.setProperty("isKingbaseDB", String.valueOf(isKingBaseDB(con.createStatement(), 0L)));
			}catch(PSQLException pe){
				String error = pe.getMessage();
		        Throwable cause = pe.getCause();
		        String sqlState = pe.getSQLState();
		        AMLog.debug("[PgSQLUtil getPGSQLConnection] : PSQL Error while creating Connection for the url : "+url+" with Username : "+dbprops.getProperty("UserName")+" is ::"+error+" ,cause :: "+cause+" ,sqlState :: "+sqlState);
		        pe.printStackTrace();

				//	This flow is for connection failure
				if("08001".equals(sqlState)){
					if (cause != null && cause.toString().contains("java.net.UnknownHostException")) {
						error = FormatUtil.getString("am.webclient.postgres.errmsg.unknownHost");
					} else if (cause != null && cause.toString().contains("java.net.ConnectException")) {
						if(cause.toString().contains("Connection refused")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionRefused");
						}else if(cause.toString().contains("Connection timed out")){
								error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionTimedOut");
						}else{
							error = FormatUtil.getString("am.webclient.postgres.errmsg.couldNotConnect");
						}
					}else{
						// Query monitors ping the configured DBHost; other calls ping HostName.
						String setFlag = pingResult("QueryMonitor".equalsIgnoreCase(dbprops.getProperty("Call"))?dbprops.getProperty("DBHost"):dbprops.getProperty("HostName"));
						if(setFlag.equals("true")){
							if(error != null && error.contains("Connection attempt timed out")){
				    			error = FormatUtil.getString("am.webclient.postgres.errmsg.hostUnreachableTimeout");
				    		}else{
				    			if(error != null && error.contains("The connection attempt failed")){
				   		    		// The driver text is HTML-encoded before being embedded,
				   		    		// because these messages are rendered as HTML.
				   		    		error = AMSecurityUtil.encodeHTML(error) +FormatUtil.getString("am.webclient.error.postgres.import.certs");
				    		    } else {
				    		        error = FormatUtil.getString("am.webclient.error.postgres.machine.down");
				    		        if(isKingbaseDBMonitor){
									error = FormatUtil.getString("am.webclient.error.kingbase.machine.down");
				    		        }
				    		    }
				    		}
						}else{
							error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
		    		    }
					}
					postgresData.append("script_availability=1"+" \n");
				    postgresData.append("custom_dc_error_message="+error+"\n");
				    postgresData.append("script_message="+error+"\n");
				    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("42501".equals(sqlState)){
	    			if(error != null && error.contains("permission denied for database")){
	    				error = FormatUtil.getString("am.webclient.postgres.errmsg.nopermissiontodb");
	    			}				    			
				}else if("08004".equals(sqlState)){
					if(error != null && error.contains("The server does not support SSL")){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.sslNotSupported");										
					}else{
						String setFlag = pingResult("QueryMonitor".equalsIgnoreCase(dbprops.getProperty("Call"))?dbprops.getProperty("DBHost"):dbprops.getProperty("HostName"));
						if(setFlag.equals("true")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.notRunning",new String[]{dbprops.getProperty("HostName"),dbprops.getProperty("Port")});
							if(isKingbaseDBMonitor){
								error = FormatUtil.getString("am.webclient.kingbase.errmsg.notRunning",new String[]{dbprops.getProperty("HostName"),dbprops.getProperty("Port")});
							}
						}else{
		    		        error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
						}								
					}
	    		    postgresData.append("script_availability=1"+" \n");
		    	    postgresData.append("custom_dc_error_message="+error+"\n");
		    	    postgresData.append("script_message="+error+"\n");
		    	    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("08006".equals(sqlState)){
					if(cause!= null && cause.toString().contains("javax.net.ssl.SSLHandshakeException")){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.sslCertVerifyFailed");
					}else if(error != null && (error.toLowerCase().contains("ssl") || error.toLowerCase().contains("certificate"))){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.sslConnectionFailed");
					}else{
		    		    error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionLostUnexpectedly");
	    		    }	
	    		    postgresData.append("script_availability=1"+" \n");
		    	    postgresData.append("custom_dc_error_message="+error+"\n");
		    	    postgresData.append("script_message="+error+"\n");
		    	    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("3D000".equals(sqlState)){
					if(error != null && error.contains("pg_hba.conf")){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.Accessdenied"); 
						if(isKingbaseDBMonitor){
							error = FormatUtil.getString("am.webclient.kingbase.errmsg.Accessdenied");
						}
					}else{
						error = FormatUtil.getString("am.webclient.postgres.errmsg.noDatabase");
						if(isKingbaseDBMonitor){
							error = FormatUtil.getString("am.webclient.kingbase.errmsg.noDatabase");
						}
					}
	    		    // Database and authentication errors below report availability 0, while
	    		    // network-level errors above report 1.
	    		    postgresData.append("script_availability=0"+" \n");
	    		    postgresData.append("custom_dc_error_message="+error+"\n");
	    		    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("28000".equals(sqlState)){
					if(isKingbaseDBMonitor){
						error = FormatUtil.getString("am.webclient.kingbase.errmsg.HBAAuthentication");
					}else{
						if(error != null && error.contains("Ident authentication failed")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.identAuthFailed");
						}else if(error != null && error.contains("no pg_hba.conf entry")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.noHbaEntry");
						}else if(error != null && error.contains("pg_hba.conf rejects connection")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.hbaRejectsConnection");
						}else if(error != null && error.contains("not permitted to log in")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.nologinforuser");
						}else{
							error = FormatUtil.getString("am.webclient.postgres.errmsg.HBAAuthentication");
						}
					}
	    		    postgresData.append("script_availability=0"+" \n");
	    		    postgresData.append("custom_dc_error_message="+error+"\n");
	    		    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("99999".equals(sqlState)){
					// The driver reports an invalid port number as 99999 with an
					// IllegalArgumentException cause, e.g. port 70000.
					if(cause != null && cause.toString().contains("java.lang.IllegalArgumentException: port out of range:")){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.portoutofRange");
					}else{
						error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
					}
	    		    postgresData.append("script_availability=1"+" \n");
	    		    postgresData.append("custom_dc_error_message="+error+"\n");
	    		    postgresData.append("script_message="+error+"\n");
	    		    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("28P01".equals(sqlState)){
		    	    error = FormatUtil.getString("am.webclient.postgres.errmsg.authFailed");
		    		if(isKingbaseDBMonitor){
		    			error = FormatUtil.getString("am.webclient.kingbase.errmsg.wrong.password");
		    		}
		    	    postgresData.append("script_health=1"+"\n");
		    	    postgresData.append("script_health_message=").append(error).append("\n");
				}else if("22023".equals(sqlState)){
					// Only this exact TimeZone value gets the troubleshooting hint. Any other
					// invalid parameter shows the encoded driver message.
					if(error != null && error.contains("invalid value for parameter \"TimeZone\": \"Calcutta\"")){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionFailure")+ "<br>"+ AMSecurityUtil.encodeHTML(error)+"<br>"+ 
								FormatUtil.getString("am.webclient.postgres.errmsg.connectionfailure.troubleshooting");
					}else{
						error = FormatUtil.getString("am.webclient.postgres.errmsg.invalidParameterValue",new String[]{AMSecurityUtil.encodeHTML(error)});
					}
					postgresData.append("script_availability=0"+" \n");
					postgresData.append("custom_dc_error_message="+error+"\n");
					postgresData.append("custom_dc_error_code=error"+" \n");
				}else{
					error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionFailure");
					postgresData.append("script_availability=0"+" \n");
					postgresData.append("custom_dc_error_message="+error+"\n");
					postgresData.append("custom_dc_error_code=error"+" \n");
				}
				postProp.setProperty("error",error);
			    AMLog.debug("[PgSQLUtil getPGSQLConnection] : PSQL Error while creating Connection for the url : "+url+" with Username : "+dbprops.getProperty("UserName")+" is ::"+error);
			}catch(SQLException se){
				// The message is encoded before it is compared or stored, so the "No suitable
				// driver" check runs on the encoded text.
				String error = AMSecurityUtil.encodeHTML(se.getMessage());
			    AMLog.debug("[PgSQLUtil getPGSQLConnection] : SQL Error while creating Connection for the url : "+url+" with Username : "+dbprops.getProperty("UserName")+" is ::"+error);
			    se.printStackTrace();
				if(error!= null && error.contains("No suitable driver")){
                  error = FormatUtil.getString("am.webclient.postgres.errmsg.driverNotLoaded");
				}
				postgresData.append("script_availability=1"+" \n");
			    postgresData.append("custom_dc_error_message="+error+"\n");
		      	postgresData.append("script_message="+error+"\n");
		      	postgresData.append("custom_dc_error_code=error"+" \n");
				postProp.setProperty("error",error);
			}
			finally 
			{
					// A non-null connection resets result to "passed", overriding a "failed" set
					// by the port check above.
					if(con != null){
						result = "passed";
						// When polling or in QueryMonitor mode the connection is handed to the
						// caller through the public field and is not closed here. The caller then
						// owns it and must close it.
						if(ispolling || "QueryMonitor".equalsIgnoreCase(dbprops.getProperty("Call"))){
							connection = con;
						}
						else {
							Statement stmt = null;
							try
							{
			
								stmt = con.createStatement();
								boolean isKingbaseDB = isKingBaseDB(stmt,0L);
								// Rejects a mismatch in either direction: a Kingbase call against
								// a non-Kingbase server, or a non-Kingbase call against a Kingbase
								// server. The connection is still closed afterwards.
								if (("kingbaseMonitor").equalsIgnoreCase(dbprops.getProperty("Call")) && !isKingbaseDB) {
									result = "failed";
									postgresData.append("script_availability=1"+" \n");
									postgresData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.kingbase.notvaliddb.text")+"\n");
									postgresData.append("custom_dc_error_code=error"+" \n");
									postProp.setProperty("error",FormatUtil.getString("am.webclient.kingbase.notvaliddb.text"));
								}else if (!("kingbaseMonitor").equalsIgnoreCase(dbprops.getProperty("Call")) && isKingbaseDB) {
									result = "failed";
									postgresData.append("script_availability=1"+" \n");
									postgresData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.postgres.notvaliddb.text")+"\n");
									postgresData.append("custom_dc_error_code=error"+" \n");
									postProp.setProperty("error",FormatUtil.getString("am.webclient.postgres.notvaliddb.text"));
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							finally
							{
								try{
									stmt.close();
									con.close();
									AMLog.debug("[PgSQLUtil getPGSQLConnection] : Postgres Server connection closed successfully for the url : "+url+" with Username : "+dbprops.getProperty("UserName"));
								}catch(Exception e){
									AMLog.debug("[PgSQLUtil getPGSQLConnection] : Unexpected EOF of Postgres Server connection for the url : "+url+" with Username : "+dbprops.getProperty("UserName"));
									e.printStackTrace();
								}
							}
						}
					}
					else{
			    		AMLog.debug("[PgSQLUtil getPGSQLConnection] : Failed to make connection to the Postgres Server using the url : "+url+" with Username : "+dbprops.getProperty("UserName") );
			    		// Adds the generic connection failure only when none of the handlers above
			    		// already recorded a more specific error, so the first error is the one
			    		// reported.
			    		if(!postProp.containsKey("error")){
				     		 String error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionFailure");
				     		 if(isKingbaseDBMonitor){
				     			error = FormatUtil.getString("am.webclient.kingbase.errmsg.connectionFailure");
				     		 }
				     		 postgresData.append("script_availability=0"+" \n");
				     		 postgresData.append("custom_dc_error_message="+error+"\n");
				     		 postgresData.append("custom_dc_error_code=error"+" \n");
				     		 postProp.setProperty("error",error);
				     	}
						result = "failed";
					}
				}
		   
		   
		   // Always written, even after a failure, so callers can read "authentication" without
		   // checking "error" first.
		   postProp.setProperty("authentication",result);
		   postProp.setProperty("postgresData", postgresData.toString());
		   pgsqldataAsSB.put(host_port_dbname, postProp);
	  return result;
	}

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
			 			+ "now() - LAST_VACUUM))::INTEGER AS days_since_lastvacuum, ROUND(DATE_PART('day', "
			 			+ "now() - LAST_AUTOVACUUM))::INTEGER AS days_since_lastautovacuum FROM pg_class JOIN pg_namespace ON "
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
			// expired, and null when no expiry is set or it is infinity, which prints as 0.
			query="select usesysid, usename,STRING_AGG (r.rolname,', ') AS user_role, usecreatedb, usesuper, userepl, TO_CHAR(valuntil, 'DD-MON-YYYY HH24:MI:SS') as valuntil, "
					+ "CASE WHEN isfinite(valuntil) THEN ROUND(DATE_PART('day', valuntil - now()))::INTEGER END AS days_until_expiry from pg_user u "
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

    public void getReplicationSlaveDetails(StringBuilder postgresData, Statement stmt, long resourceid, Float version, boolean standByStatus, Map<String, long[]> childReplicationMoDisplayNames, boolean failOverDetected) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        String nodeRole = null;
        try {
            String ignoreSlaveSpecificApplication = DBUtil.getGlobalConfigValue("am.pgsql.slave.ignorespecific.application") ;
            // Before 9.2 nothing is appended, not even the table markers.
            if (version >= 9.2F) {
                postgresData.append("<--table Replication starts-->\n");
                postgresData.append("pid\t|appName\t|clientAddress\t|clientport\t|state\t|sync_state\t|sending_lag\t|receiving_lag\t|replaying_lag\t|total_lag\t|replication_byte_lag\n");
                try {
                    // The role tells a cascading standby, which is in recovery but has its own
                    // senders, apart from a leaf standby. It decides which view is queried below.
                    // A failure leaves nodeRole null, which is handled as a plain STANDBY.
                    rs1 = stmt.executeQuery("SELECT CASE WHEN NOT pg_is_in_recovery() THEN 'PRIMARY' WHEN pg_is_in_recovery() AND EXISTS (SELECT 1 FROM pg_stat_replication) THEN 'STANDBY_LEADER' ELSE 'STANDBY' END AS node_role;");
                    if (rs1.next()) {
                        nodeRole = rs1.getString(1);
                    }
                } catch (Exception e) {
                    AMLog.debug("[PgSQLUtil getReplicationSlaveDetails] : Some Problem in getting node role for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
                } finally {
                    try {
                        if (rs1 != null) {
                            rs1.close();
                        }
                    } catch (Exception e) {
                        AMLog.debug("[PgSQLUtil getReplicationSlaveDetails] : Unable to close ResultSet for :" + resourceid + " with error message " + e.getMessage());
                    }
                }
                AMLog.debug("[PgSQLUtil getReplicationSlaveDetails] : Debug Print: version value = " + version + ", nodeRole = " + nodeRole + " for resourceid =" + resourceid);
                // The 9.x servers expose the xlog_location function names. Kingbase uses the
                // wal_lsn names even in this version range, which is why the isKingbaseDBMonitor
                // check picks that query.
                if (version >= 9.2F && version <= 9.6F) {
                    if (!standByStatus) {
                            if(isKingbaseDBMonitor)
                        rs = stmt.executeQuery("SELECT pid, application_name, client_addr, client_port, state, sync_state, (pg_wal_lsn_diff(pg_current_wal_lsn(),sent_lsn) / 1024)::bigint as sending_lag, (pg_wal_lsn_diff(sent_lsn,flush_lsn) / 1024)::bigint as receiving_lag, (pg_wal_lsn_diff(flush_lsn,replay_lsn) / 1024)::bigint as replaying_lag, (pg_wal_lsn_diff(pg_current_wal_lsn(),replay_lsn) / 1024 )::bigint as total_lag, (pg_wal_lsn_diff(pg_stat_replication.sent_lsn, pg_stat_replication.replay_lsn) / 1024)::bigint as replication_byte_lag FROM pg_stat_replication");
                            else
                                rs = stmt.executeQuery("SELECT pid, application_name, client_addr, client_port, state, sync_state, (pg_xlog_location_diff(pg_current_xlog_location(),sent_location) / 1024)::bigint as sending_lag, (pg_xlog_location_diff(sent_location,flush_location) / 1024)::bigint as receiving_lag, (pg_xlog_location_diff(flush_location,replay_location) / 1024)::bigint as replaying_lag, (pg_xlog_location_diff(pg_current_xlog_location(),replay_location)/ 1024)::bigint as total_lag, (pg_xlog_location_diff(pg_stat_replication.sent_location, pg_stat_replication.replay_location) / 1024)::bigint as replication_byte_lag FROM pg_stat_replication");
                    } else {
                        // A cascading standby has no current write position, so lag is measured
                        // from the last replayed location instead.
                        if (nodeRole != null && "STANDBY_LEADER".equals(nodeRole)) {
                            rs = stmt.executeQuery("SELECT pid, application_name, client_addr, client_port, state, sync_state, (pg_xlog_location_diff(pg_last_xlog_replay_location(), sent_location) / 1024)::bigint as sending_lag, (pg_xlog_location_diff(sent_location, flush_location) / 1024)::bigint as receiving_lag, (pg_xlog_location_diff(flush_location, replay_location) / 1024)::bigint as replaying_lag, (pg_xlog_location_diff(pg_last_xlog_replay_location(), replay_location) / 1024)::bigint as total_lag, (pg_xlog_location_diff(pg_stat_replication.sent_location, pg_stat_replication.replay_location) / 1024)::bigint as replication_byte_lag FROM pg_stat_replication ORDER BY total_lag DESC NULLS LAST");
                        } else {
                            // This query uses the wal_lsn names and received_lsn on a 9.2–9.6
                            // server.
                            rs = stmt.executeQuery("SELECT pid, status, conninfo,(pg_wal_lsn_diff(pg_stat_wal_receiver.received_lsn, pg_stat_wal_receiver.latest_end_lsn) / 1024)::bigint as replication_byte_lag FROM pg_stat_wal_receiver;");
                        }
                    }
                }else if (!standByStatus) {
                    rs = stmt.executeQuery("SELECT pid, application_name, client_addr, client_port, state, sync_state, (pg_wal_lsn_diff(pg_current_wal_lsn(),sent_lsn) / 1024)::bigint as sending_lag, (pg_wal_lsn_diff(sent_lsn,flush_lsn) / 1024)::bigint as receiving_lag, (pg_wal_lsn_diff(flush_lsn,replay_lsn) / 1024)::bigint as replaying_lag, (pg_wal_lsn_diff(pg_current_wal_lsn(),replay_lsn) / 1024 )::bigint as total_lag, (pg_wal_lsn_diff(pg_stat_replication.sent_lsn, pg_stat_replication.replay_lsn) / 1024)::bigint as replication_byte_lag FROM pg_stat_replication");
                } else {
                    if (nodeRole != null && "STANDBY_LEADER".equals(nodeRole)) {
                        rs = stmt.executeQuery("SELECT sr.pid, sr.application_name, sr.client_addr, sr.client_port, sr.state, sr.sync_state, (pg_wal_lsn_diff(pg_last_wal_replay_lsn(), sr.sent_lsn) / 1024)::bigint AS sending_lag, (pg_wal_lsn_diff(sr.sent_lsn, sr.flush_lsn) / 1024)::bigint AS receiving_lag, (pg_wal_lsn_diff(sr.flush_lsn, sr.replay_lsn) / 1024)::bigint AS replaying_lag, (pg_wal_lsn_diff(pg_last_wal_replay_lsn(), sr.replay_lsn) / 1024)::bigint AS total_lag, (pg_wal_lsn_diff(sr.sent_lsn, sr.replay_lsn) / 1024)::bigint AS replication_byte_lag FROM pg_stat_replication sr ORDER BY total_lag DESC NULLS LAST");
                    } else if (version >= 13.0F) {
                        rs = stmt.executeQuery("SELECT pid, status, conninfo,(pg_wal_lsn_diff(pg_stat_wal_receiver.flushed_lsn, pg_stat_wal_receiver.latest_end_lsn) / 1024)::bigint as replication_byte_lag FROM pg_stat_wal_receiver;");
                    } else {
                        rs = stmt.executeQuery("SELECT pid, status, conninfo,(pg_wal_lsn_diff(pg_stat_wal_receiver.received_lsn, pg_stat_wal_receiver.latest_end_lsn) / 1024)::bigint as replication_byte_lag FROM pg_stat_wal_receiver;");
                    }
                }

                // Plain standbys (not cascading to further standbys) read pg_stat_wal_receiver, so
                // each row describes the upstream this node streams from, not a downstream client.
                // Column 3 is conninfo and column 4 is replication_byte_lag, which is why the row
                // layout below differs from the else branch.
                if (standByStatus && (nodeRole == null || !"STANDBY_LEADER".equals(nodeRole))) {
                    Set<String> liveDisplayNames = new HashSet<>();
                    ArrayList<Long> toEnableRows = new ArrayList<>();
                    boolean newMasterObserved = false;
                    Set<String> staleDisplayNames = new HashSet<>(childReplicationMoDisplayNames.keySet());
                    while (rs.next()) {
                        if (rs.getString(3) != null) {
                            HashMap<String, String> slaveDetails = new HashMap<String, String>();
                            String connInfo = rs.getString(3);
                            // conninfo is split on single spaces and then on '=', so a value that
                            // contains a space or '=' is cut short; a token without '=' leaves
                            // only keyValue[0] and matches none of the keys below.
                            String[] connectionInfo = connInfo.split(" ");
                            for (String details : connectionInfo) {
                                String[] keyValue = details.split("=");
                                if ("fallback_application_name".equals(keyValue[0])) { //NO I18N
                                    slaveDetails.put("appName", keyValue[1]); //NO I18N
                                } else if ("host".equals(keyValue[0])) { //NO I18N
                                    slaveDetails.put("hostName", keyValue[1]); //NO I18N
                                } else if ("port".equals(keyValue[0])) { //NO I18N
                                    slaveDetails.put("port", keyValue[1]); //NO I18N
                                }
                            }
                            String currentDisplayName = slaveDetails.get("hostName");
                            if (currentDisplayName != null) {
                                liveDisplayNames.add(currentDisplayName);
                                // A new master counts as observed only when the known map is
                                // non-empty and this host is missing from it. On the first poll,
                                // with an empty map, nothing can count as new.
                                if (!childReplicationMoDisplayNames.isEmpty() && !childReplicationMoDisplayNames.containsKey(currentDisplayName)) {
                                    newMasterObserved = true;
                                }
                            }
                            // The ignore filter runs after the host is added to liveDisplayNames,
                            // so an ignored application still counts as live for the disable
                            // decision below. It is never removed from staleDisplayNames and is
                            // not written out.
                            if (!isKingbaseDBMonitor && !ignoreSlaveSpecificApplication.equals("") && slaveDetails.get("appName") != null && slaveDetails.get("appName").toLowerCase().contains(ignoreSlaveSpecificApplication.toLowerCase())) { //NO I18N
                                continue;
                            }
                            long[] moInfo = childReplicationMoDisplayNames.get(currentDisplayName);
                            // moInfo[0] is the child resource id and moInfo[1] is a status; a
                            // value of 5 marks a row that is re-enabled once its host shows up
                            // again in live data.
                            if (moInfo != null && moInfo[1] == 5) {
                                toEnableRows.add(moInfo[0]);
                            }
                            staleDisplayNames.remove(currentDisplayName);
                            postgresData.append(rs.getInt(1) + "\t|");//Pid
                            postgresData.append(slaveDetails.get("appName") + "\t|"); //NO I18N
                            postgresData.append(slaveDetails.get("hostName") + "\t|"); //NO I18N
                            postgresData.append(slaveDetails.get("port") + "\t|"); //NO I18N
                            postgresData.append(rs.getString(2) + "\t|"); //status
                            // On a standby the sender-side columns do not exist, so fixed
                            // placeholders keep the row at the same 11 columns as the header.
                            postgresData.append("-\t|");
                            postgresData.append("0\t|");
                            postgresData.append("0\t|");
                            postgresData.append("0\t|");
                            postgresData.append("0\t|");
                            // Column 4 of the wal_receiver query is replication_byte_lag, in KB
                            // because of the "/ 1024" in the SQL.
                            postgresData.append(rs.getInt(4) + "\n"); //replication_byte_lag
                        }
                    }
                    if (!toEnableRows.isEmpty()) {
                        DBUtil.enableRows(resourceid, "PostgreSQL", "Replication", toEnableRows);
                    }
                    boolean enabledMasterMissingInLiveData = false;
                    for (Map.Entry<String, long[]> entry : childReplicationMoDisplayNames.entrySet()) {
                        // Only entries not in status 5 and absent from live data set the flag,
                        // which means a previously active upstream has disappeared.
                        if (entry.getValue()[1] == 5 || liveDisplayNames.contains(entry.getKey())) {
                            continue;
                        }
                        enabledMasterMissingInLiveData = true;
                    }
                    // Rows are disabled only when both the known and live sets are non-empty and a
                    // change is evidenced. An empty receiver result, for example while
                    // reconnecting, therefore never disables every child.
                    if (!childReplicationMoDisplayNames.isEmpty() && !liveDisplayNames.isEmpty()
                            && (failOverDetected || newMasterObserved || enabledMasterMissingInLiveData)) {
                        ArrayList<Long> staleResIds = new ArrayList<>();
                        for (String dn : staleDisplayNames) {
                            // staleDisplayNames was copied from this map's keys, so get(dn) cannot
                            // return null here.
                            staleResIds.add(childReplicationMoDisplayNames.get(dn)[0]);
                        }
                        if (!staleResIds.isEmpty()) {
                            DBUtil.disableRows(resourceid, "PostgreSQL", "Replication", staleResIds);
                        }
                    }
                } else {
                    Set<String> liveDisplayNames = new HashSet<>();
                    ArrayList<Long> toEnableRows = new ArrayList<>();
                    Set<String> staleDisplayNames = new HashSet<>(childReplicationMoDisplayNames.keySet());
                    while (rs.next()) {
                        // This branch covers primaries and STANDBY_LEADER nodes reading
                        // pg_stat_replication, where column 2 is application_name and column 3 is
                        // client_addr. A null client_addr skips the row. The ignore filter applies
                        // to the application name unless Kingbase is monitored or the setting is
                        // empty.
                        if (rs.getString(3) != null && (isKingbaseDBMonitor || ignoreSlaveSpecificApplication.equals("") || rs.getString(2) == null || !rs.getString(2).toLowerCase().contains(ignoreSlaveSpecificApplication.toLowerCase()))) { //NO I18N
                            String currentDisplayName = rs.getString(3);
                            // Live names are gathered only during failover, so outside failover
                            // this set stays empty.
                            if (failOverDetected && currentDisplayName != null) {
                                liveDisplayNames.add(currentDisplayName);
                            }
                            long[] moInfo = childReplicationMoDisplayNames.get(currentDisplayName);
                            if (moInfo != null && moInfo[1] == 5) {
                                toEnableRows.add(moInfo[0]);
                            }
                            staleDisplayNames.remove(currentDisplayName);
                            postgresData.append(rs.getInt(1) + "\t|");
                            postgresData.append(rs.getString(2) + "\t|");
                            postgresData.append(rs.getString(3) + "\t|");
                            postgresData.append(rs.getInt(4) + "\t|");

                            postgresData.append(rs.getString(5) + "\t|");
                            postgresData.append(rs.getString(6) + "\t|");

                            postgresData.append(rs.getInt(7) + "\t|");
                            postgresData.append(rs.getInt(8) + "\t|");
                            postgresData.append(rs.getInt(9) + "\t|");

                            postgresData.append(rs.getInt(10) + "\t|");
                            // Lag columns are KB cast to bigint but read with getInt, so a lag
                            // above Integer.MAX_VALUE KB would not fit.
                            postgresData.append(rs.getInt(11) + "\n");
                        }
                    }
                    if (!toEnableRows.isEmpty()) {
                        DBUtil.enableRows(resourceid, "PostgreSQL", "Replication", toEnableRows);
                    }
                    // On a primary, children missing from pg_stat_replication are disabled only
                    // when failOverDetected is true. Otherwise a temporarily disconnected standby
                    // keeps its row.
                    if (failOverDetected && !staleDisplayNames.isEmpty()) {
                        ArrayList<Long> staleResIds = new ArrayList<>();
                        for (String dn : staleDisplayNames) {
                            staleResIds.add(childReplicationMoDisplayNames.get(dn)[0]);
                        }
                        DBUtil.disableRows(resourceid, "PostgreSQL", "Replication", staleResIds);
                    }
                }
                postgresData.append("<--table Replication ends-->\n");
            }
        } catch (Exception e) {
            // The end marker is also written on failure, so the start marker appended earlier is
            // always closed. If the failure happens after line 178, the end marker appears twice.
            postgresData.append("<--table Replication ends-->\n");
            e.printStackTrace();
            AMLog.debug("[PgSQLUtil getReplicationDetails] : Some Problem in collecting replication details for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getReplicationSlotDetails(StringBuilder postgresData, Statement stmt, long resourceid, Float version) {
        ResultSet rs = null;
        try {
            // pg_replication_slots with confirmed_flush_lsn is queried only from 9.6; below that
            // no slot table is emitted.
            if (version >= 9.6) {
                postgresData.append("<--table ReplicationSlots starts-->\n");
                postgresData.append("slotName\t|slot_type\t|active\t|restart_lsn\t|confirmed_flush_lsn\n");
                rs = stmt.executeQuery("select slot_name, slot_type, active, restart_lsn, confirmed_flush_lsn from pg_replication_slots");
                while (rs.next()) {
                    postgresData.append(rs.getString(1) + "\t|");//slot_name
                    postgresData.append(rs.getString(2) + "\t|");//slot_type
                    // active is read as a string, and "t" is how a boolean true comes back as text
                    // here; anything else, including null, is shown as NO.
                    if ("t".equalsIgnoreCase(rs.getString(3))) {
                        postgresData.append("YES\t|");          //active
                    } else {
                        postgresData.append("NO\t|");
                    }
                    postgresData.append(rs.getString(4) + "\t|");//restart_lsn
                    postgresData.append(rs.getString(5) + "\n"); //confirmed_flush_lsn
                }
                postgresData.append("<--table ReplicationSlots ends-->\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[PgSQLUtil getReplicationSlotDetails] : Some Problem in collecting replication slot details for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the query fails or gives no row; callers comparing versions must handle
     * that case.
     */
    public String getVersion(Statement stmt, long resourceid) {
        String version = null;
        ResultSet rs = null;

        try {
            rs = stmt.executeQuery("SHOW server_version");
            if (rs.next()) {
                version = rs.getString(1).trim();
                // Percona builds append distribution text after the version number, so only the
                // first space-separated token is kept, for example "16.2".
                if (version.indexOf("Percona Distribution") != -1) {
                    String[] parts = version.split(" ", 2);
                    version = parts[0].trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[PgSQLUtil getVersion] : Some Problem in collecting version of Postgres ResourceID :" + resourceid);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Every setting is written as key=value, with an empty value when no row comes back. A failure
     * stops the sequence, so later keys are missing entirely rather than empty.
     */
    public void getConfigurationDetails(StringBuilder postgresData, Statement stmt, long resourceid) {
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery("show config_file");
            if (rs.next()) {
                postgresData.append("configFile=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("configFile=" + "\n");
            }
            // Each result set is closed before the Statement is reused, and the finally block
            // closes only the last one.
            rs.close();

            rs = stmt.executeQuery("show data_directory");
            if (rs.next()) {
                postgresData.append("dataDirectory=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("dataDirectory=" + "\n");
            }
            rs.close();

            rs = stmt.executeQuery("show external_pid_file");
            if (rs.next()) {
                postgresData.append("externalPIDFile=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("externalPIDFile=" + "\n");
            }
            rs.close();

            rs = stmt.executeQuery("show hba_file");
            if (rs.next()) {
                postgresData.append("hbaFile=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("hbaFile=" + "\n");
            }
            rs.close();

            rs = stmt.executeQuery("show ident_file");
            if (rs.next()) {
                postgresData.append("identFile=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("identFile=" + "\n");
            }
            rs.close();

            rs = stmt.executeQuery("SELECT setting FROM pg_settings WHERE name = 'max_connections';");
            if (rs.next()) {
                postgresData.append("maxConnection=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("maxConnection=" + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[PgSQLUtil getConfigurationDetails] : Some Problem in collecting configuration details for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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

    public boolean isKingBaseDB(Statement stmt, long resourceid)
      {
        ResultSet rs = null;
        String version = null;
        boolean isKingBaseDB = false;
        try
          {
            rs = stmt.executeQuery("select * from version()");
            if (rs.next())
              {
                version = rs.getString(1).trim();
                // The match is case-sensitive: only the exact substring "Kingbase" counts, so a
                // banner spelled differently reads as plain PostgreSQL.
                if (version.contains("Kingbase"))
                  {
                    isKingBaseDB = true;
                  }
              }
          }
        catch (Exception e)
          {
            e.printStackTrace();
            AMLog.debug("[PgSQLUtil isKingBaseDB] : Some Problem in collecting getBackendDB of Postgres / KingBase ResourceID :" + resourceid);
          }
        finally
          {
            try
              {
                // The result set is closed here; the statement stays open for the caller.
                AMConnectionPool.closeResultSet(rs);
              }
            catch (Exception e)
              {
                e.printStackTrace();
              }
          }
        return isKingBaseDB;
      }

}
