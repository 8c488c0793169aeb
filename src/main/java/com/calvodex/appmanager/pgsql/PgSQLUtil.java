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
				// epoch seconds such as "1234.56", so the text before the '.' gives "1234". A
				// value with no '.' would make indexOf return -1 and throw, which ends the loop.
				if(DBUtil.getGlobalConfigValueasBoolean("am.customize.longrunning.900s.query")) //No I18n
				{
					postgresData.append(rs.getString("runtime").subSequence(0,rs.getString("runtime").indexOf('.'))); //No i18n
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
					tableSize = twoDecPer.format((double)rs.getLong("tableSize")/(double)(1024 * 1024d));
					usedSize = twoDecPer.format((double)rs.getLong("usedSize")/(double)(1024 * 1024d));
					freeSize = twoDecPer.format((double)rs.getLong("freeSize")/(double)(1024 * 1024d));
					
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
			// This sums the pages of the tables that have indexes, joined on indrelid.
			String sqlQuery = "select sum(c.relpages) as indexSpace from pg_class c, pg_index i where c.oid = i.indrelid";//No I18N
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
}
