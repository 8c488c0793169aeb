/*
 * Computes a single load figure for this server as a float: an integer part from 0 to 9 plus a
 * tenth of a database load score from 0 to 9. On an admin server the integer part is the sum of
 * three scored readings, capped at 9: JVM heap use, average delay since each active PY server's
 * LASTDC time, and the latest host CPU sample. Other servers use the value last stored through
 * setLoadFactorByPollInt. The database score depends on the am.dbserver.type system property; the
 * MySQL branch needs setMysqlResourceID to have been called with an id other than -1 first.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * Calculate Load factor using Java memory utilization, Sync delay, CPU utilization and database load. 
 * The server part of the Load Factor ranges from 0 to 9 (9 indicates too much load); the database load is added as a tenth.
 *
 */
public class LoadFactorCalculator {
	
	/**
	 * Shared pool instance, used only for the MySQL request-rate query; the other queries use the
	 * static AMConnectionPool methods.
	 */
	static AMConnectionPool pool = AMConnectionPool.getInstance();
	
	/**
	 * -1 means no MySQL resource is known, so getLoadOnDB skips the MySQL branch and the database
	 * score stays 0.
	 */
	private static int mysqlResourceID = -1;
	
	// load factor reported by polling, used on non-admin servers
	private static int loadFactorByPollingInt = 0;
	
	private LoadFactorCalculator(){
		
	}
	
	/**
	 * Worked example on an admin server: heap 4 + sync 3 + CPU 4 = 11, capped to 9; a database
	 * score of 5 then gives 9.5.
	 */
	public static float getLoadFactor() {
		double loadFactor = 0.1;
		try {
			// The database score is read first, so any exception it throws skips the server part
			// as well, and the method returns the initial 0.1.
			int loadFactorByMySql = getLoadOnDB();
			if(EnterpriseUtil.isAdminServer()){
				int load = getHeapMemoryLoadFactor() + getSyncDelayLoadFactor() + getServerCPULoadFactor();
				if(load > 9){
					load = 9;
				}
				loadFactor = load + (loadFactorByMySql*0.1);
			}else{
				loadFactor = getLoadFactorByPollingInt() + (loadFactorByMySql*0.1);
			}
		} catch (Exception ee) {
			System.out.println(" Caught Exception when finding the Load Factor ..");
		}
		return (float)loadFactor;
	}
	
	/**
	 * Sets the integer part that non-admin servers report.
	 */
	public static void setLoadFactorByPollInt(int loadFactorArg){
		loadFactorByPollingInt = loadFactorArg;
	}
	
	public static int getLoadFactorByPollingInt(){
		return loadFactorByPollingInt ;
	}
	
	/**
	 * Scores heap use: over 50% gives 1, over 70% gives 2, over 80% gives 3, over 90% gives 4,
	 * over 95% gives 5, over 98% gives 6. For example, 900 MB used of 1000 MB rounds to 90, which
	 * is not over 90, so the score is 3.
	 */
	private static int getHeapMemoryLoadFactor(){
		int loadFactor = 0;
		int utilization = (int)Math.round(getHeapMemoryLoad()*100);
		if(utilization > 98){
			loadFactor = 6;
		}else if(utilization > 95){
			loadFactor = 5;
		}else if(utilization > 90){
			loadFactor = 4;
		}else if(utilization > 80){
			loadFactor = 3;
		}else if(utilization > 70){
			loadFactor = 2;
		}else if(utilization > 50){
			loadFactor = 1;
		}
		AMLog.debug("Load Factor : Java memory utilization % is "+ utilization +" and Load Factor is "+ loadFactor);
		return loadFactor;
	}

	/**
	 * Returns used memory as a fraction of the heap currently allocated by the JVM (totalMemory),
	 * not of its maximum size, so the result lies between 0 and 1.
	 */
	private static double getHeapMemoryLoad(){
		double loadForHeap = 0.0;
		try{
			Runtime currentRuntime = Runtime.getRuntime();
			double total = currentRuntime.totalMemory();
			total /= (1024 * 1024);
			double free = currentRuntime.freeMemory();
			free /= (1024 * 1024);
			double used = (total - free);
			loadForHeap = used / total;
			System.out.println(" Load for Heap "+loadForHeap);
		}catch(Exception e){
			e.printStackTrace();
		}
		return loadForHeap;
	}
	
	/**
	 * The average delay is in seconds, so the thresholds are 2, 4, 8 and 16 minutes. For example,
	 * an average of 300 s is over 240 but not over 480, which gives a score of 2.
	 */
	private static int getSyncDelayLoadFactor(){
		int loadFactor = 0;
		long delayMin = getAverageSyncDelaySec();
		if(delayMin > 16*60){
			loadFactor = 4;
		}else if(delayMin > 8*60){
			loadFactor = 3;
		}else if(delayMin > 4*60){
			loadFactor = 2;
		}else if(delayMin > 2*60){
			loadFactor = 1;
		}
		AMLog.debug("Load Factor : Average Sync delay (in seconds) is  "+ delayMin +" and Load Factor is "+ loadFactor);
		return loadFactor;
	}
	
	private static long getAverageSyncDelaySec(){ 
		long syncDelay = 0;
		ResultSet rs = null;
		try{
			// The current time is put into the SQL as a literal, so each row's delay is now minus
			// LASTDC in milliseconds, averaged and then divided by 1000. Matching no rows, or an
			// error, leaves the delay at 0.
			rs = AMConnectionPool.executeQueryStmt("select (AVG("+System.currentTimeMillis()+"-LASTDC))/1000 as avgDelay from AM_MAS_SERVER where STATE=1000 and SERVERSTATUS=1 and SERVERTYPE='PY'");
			if(rs.next()){
				syncDelay = rs.getLong(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return syncDelay;
	}
	
	/**
	 * Reads the newest CPU sample for the resource id stored under am.diagnostics.localhost and
	 * scores it: over 70% gives 1, over 80% gives 2, over 90% gives 3, over 95% gives 4.
	 */
	private static int getServerCPULoadFactor(){
		int loadFactor = 0;
		int cpu = 0;
		ResultSet rs = null;
		try{
			long dcTime = 0;
			rs = AMConnectionPool.executeQueryStmt("select CPUUTIL, COLLECTIONTIME from HostCpuMemDataCollected where RESOURCEID = "+Long.parseLong(DBUtil.getGlobalConfigValue("am.diagnostics.localhost"))+" order by COLLECTIONTIME desc");
			if(rs.next()){
				cpu = rs.getInt("CPUUTIL");
				dcTime = rs.getLong("COLLECTIONTIME");
			}
			// A sample older than one hour counts as 0% CPU. A dcTime of 0 means no row was found,
			// so cpu is already 0 and the age check is skipped.
			if(( dcTime!= 0) && ((System.currentTimeMillis() - dcTime) > (60*60*1000))){
				AMLog.debug("Load Factor : CPU utilization % data seems to be stale as it "
						+ "was last collected more than an hour ago (last DC time : "+new Date(dcTime).toString()+"). Old CPU utilization % is "+ cpu);
				cpu=0;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		if(cpu > 95){
			loadFactor = 4;
		}else if(cpu > 90){
			loadFactor = 3;
		}else if(cpu > 80){
			loadFactor = 2;
		}else if(cpu > 70){
			loadFactor = 1;
		}
		AMLog.debug("Load Factor : CPU utilization % is "+ cpu +" and Load Factor is "+ loadFactor);
		return loadFactor;
	}
	
	/**
	 * If the type has no matching branch, or its resource id is -1, no query is built and the
	 * score is 0. A config value that is not a number makes parseInt throw, and the exception
	 * propagates to getLoadFactor.
	 */
	private static int getLoadOnDB() throws Exception{
		int load = 0;
		String loadFactorQuery = null;
		PreparedStatement psQuery = null;
		if("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && mysqlResourceID != -1){
			return getLoadOnMysql();
		}else if("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && Integer.parseInt(DBUtil.getGlobalConfigValue("am.diagnostics.mssql"))!=-1){
			int factor = 600;
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt("select VERSION from AM_MSSQLDETAILS where RESOURCEID="+Long.parseLong(DBUtil.getGlobalConfigValue("am.diagnostics.mssql")));
                boolean supportedVersion = false;
                // If no version row exists, this default matches none of the supported version
                // strings, so the memory query is skipped and the divisor stays 600.
                String version = "2005"; 
                if(rs.next()){
                    version = rs.getString(1);
                }
                AMConnectionPool.closeResultSet(rs);
                if(version != null && (version.indexOf("Server 2017")!=-1 || version.indexOf("Server 2016")!=-1 || version.indexOf("Server 2014")!=-1 || version.indexOf("Server 2012")!=-1 || version.indexOf("Server 2008")!=-1)){
                    supportedVersion = true;
                }
                if(supportedVersion){
                    rs = AMConnectionPool.executeQueryStmt("SELECT total_physical_memory_kb/(1024*1024) total_gb, (100*available_physical_memory_kb/total_physical_memory_kb) memory, (100*available_page_file_kb/total_page_file_kb) swap, system_memory_state_desc FROM sys.dm_os_sys_memory WITH (NOLOCK) OPTION (RECOMPILE)");
                    if(rs.next()){
                        int totalMemory = rs.getInt("total_gb");
                        int utilizedMemory = rs.getInt("memory");
                        int utilizedSwap = rs.getInt("swap");
                        String msg = rs.getString("system_memory_state_desc");
                        // More memory raises the divisor, so a higher transaction rate is needed
                        // for the same score. For example, 48 GB adds 800 to give 1400; a memory
                        // value over 90 then lowers it to 1300.
                        if(totalMemory > 128){
                            factor += 3200;
                        }else if(totalMemory > 64){
                            factor += 1600;
                        }else if(totalMemory > 32){
                            factor += 800;
                        }else if(totalMemory > 16){
                            factor += 400;
                        }else if(totalMemory > 8){
                            factor += 200;
                        }else if(totalMemory > 4){
                            factor += 100;
                        }
                        if(utilizedMemory > 90 || "available physical memory is low".equalsIgnoreCase(msg)){
                            factor = factor - 100;
                        }
                        if(utilizedSwap > 90){
                        	factor = factor - 100;
                        }

                        AMLog.debug("Load Factor : SQL total memory (GB) "+totalMemory+", memory utilization % is "+ utilizedMemory +", swap utilization % is "+ utilizedSwap +", system memory state desc is "+ msg +"  and Factor is "+ factor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally
            {
            	AMConnectionPool.closeStatement(rs);
            }
			// Takes the newest row for the configured database name under the MSSQL parent
			// resource, divides TRANSACTIONSPERMIN by the divisor, rounds up and caps at 9. For
			// example, 2600 transactions per minute with a divisor of 1300 gives 2.
			loadFactorQuery = "select Top 1 case when(CEILING(TRANSACTIONSPERMIN/"+factor+")>9) then 9 else CEILING(TRANSACTIONSPERMIN/"+factor+") end as LoadFactor from AM_MSSQL_DATABASEDETAILS where RESOURCEID in (select RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where DISPLAYNAME=? and PARENTID=?) order by COLLECTIONTIME desc";
			psQuery = AMConnectionPool.getPreparedStatement(loadFactorQuery);
			psQuery.setString(1, DBUtil.getDatabaseName());
			psQuery.setLong(2, Long.parseLong(DBUtil.getGlobalConfigValue("am.diagnostics.mssql")));
		}else if("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && Integer.parseInt(DBUtil.getGlobalConfigValue("am.diagnostics.pgsql"))!=-1){
			// Finds the current scalar table name for PostgreSQL through reflection, since the
			// table name is not fixed and is put into the SQL text.
			String tableName = (String) Class.forName("com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil").getMethod("getCurrentScalarTableName", String.class).invoke(Class.forName("com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil").getMethod("getInstance").invoke(null), "PostgreSQL");
			loadFactorQuery = "select case when ceiling((\"commitsPerMin\"+\"rollbacksPerMin\")/600)>9 then 9 else ceiling((\"commitsPerMin\"+\"rollbacksPerMin\")/600) -1 end as LoadFactor from "+tableName+" where RESOURCEID=? order by COLLECTIONTIME desc limit 1";
			psQuery = AMConnectionPool.getPreparedStatement(loadFactorQuery);
			psQuery.setLong(1, Long.parseLong(DBUtil.getGlobalConfigValue("am.diagnostics.pgsql")));
		}
		
		// Runs whichever prepared query was built above. An error here is only printed, so the
		// score stays 0, and the statement is closed in every case.
		if(loadFactorQuery != null){
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQuery(psQuery);
				if(rs.next()){
					load = rs.getInt(1);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(psQuery);
			}
		}
		AMLog.debug("Load Factor : Database Load Factor is "+ load);
		return load;
	}

	/**
	 * Maps the newest REQUESTRATE row for the stored resource id to a score. For example, 100
	 * requests per second falls in the range above 70 and up to 150, which gives 4; no range in
	 * this table gives 3.
	 */
	private static int getLoadOnMysql() throws Exception{
		int mysqlLoad =0;
		ResultSet rs = null;
		try{
			// To get the latest no. of request per/sec, we need to order by collection time desc limit 1 
			 if(mysqlResourceID != -1){
			 String query="select RESOURCEID,REQUESTRATE,COLLECTIONTIME from AM_MYSQLPERFORMANCE where RESOURCEID="+mysqlResourceID+" ORDER BY RESOURCEID,COLLECTIONTIME DESC limit 1";
			  rs = pool.executeQueryStmt(query);
				if(rs.next()){
					int mysqlReqPerSec = rs.getInt("REQUESTRATE");
					if(mysqlReqPerSec < 10){
						mysqlLoad = 0;
					}else if(mysqlReqPerSec >= 10 && mysqlReqPerSec <= 30){
						mysqlLoad = 1;
					}else if(mysqlReqPerSec > 30 && mysqlReqPerSec <= 70){
						mysqlLoad = 2;
					}else if(mysqlReqPerSec > 70 && mysqlReqPerSec <= 150){
						mysqlLoad = 4;
					}else if(mysqlReqPerSec > 150 && mysqlReqPerSec <= 200){
						mysqlLoad = 5;
					}else if(mysqlReqPerSec > 200 && mysqlReqPerSec <= 250){
						mysqlLoad = 6;
					}else if(mysqlReqPerSec > 250 && mysqlReqPerSec <= 300){
						mysqlLoad = 7;
					}else if(mysqlReqPerSec > 300 && mysqlReqPerSec <= 400){
						mysqlLoad = 8;
					}else if(mysqlReqPerSec > 400){
						mysqlLoad = 9;
					}
				}
			}
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}		
		return mysqlLoad;
	}

	/**
	 * Setting any value other than -1 makes getLoadOnDB use the MySQL request-rate path when
	 * am.dbserver.type is mysql.
	 */
	public static void setMysqlResourceID(int mysqlResourceIDArg )
	{
		mysqlResourceID = mysqlResourceIDArg; 
	}
}
