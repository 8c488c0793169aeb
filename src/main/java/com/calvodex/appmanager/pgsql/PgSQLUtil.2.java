package com.calvodex.appmanager.pgsql;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Properties;

public class PgSQLUtil {

	/**
	 * Maps a key made of host, port and database name to its Properties. It is only read in this
	 * class, so entries must come from outside.
	 */
	HashMap<String,Properties> pgsqldataAsSB=new HashMap<String,Properties>();
	public DecimalFormat twoDecPer = new DecimalFormat("#.##");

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

}
