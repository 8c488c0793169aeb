/*
 * Runs as a scheduled task that acts only while the server config flag am.adminserver.deletesql is
 * not yet true. In that case it sets the flag to true, switches EnterpriseUtil to delete SQL files
 * after execution, and removes mas_sql_* files older than two days under
 * <webnms.rootdir>/pgsql/mas_sql. Whether or not that work ran or failed, the finally block
 * reschedules the same instance one week ahead, so once the flag is set, later runs only
 * reschedule.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileDirUtil;

import java.io.File;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Deletes old mas_sql files once and reschedules itself to run again after a week.
 */
class MasSQLFilesDeletion implements Runnable { // No I18N
	
	public void run() {
		AMLog.logCleanupInfo("MasSQLFilesDeletion : mas_sql deletion called at"+new Date()); //No I18N		
		ResultSet rs  = null;
		String nmshome = System.getProperty("webnms.rootdir"); //No I18N
		String masSqlDir = nmshome + File.separator + "pgsql" + File.separator + "mas_sql"; //No I18N
		boolean isSynchedSqlFileDeletionEnabled = DBUtil.getServerConfigValueasBoolean("am.adminserver.deletesql"); //No I18N
		try{		
			if(!isSynchedSqlFileDeletionEnabled) {
				// The flag is written before the deletion, so even if the deletion throws, later
				// runs skip this whole block.
				DBUtil.insertOrUpdateServerConfigValue("am.adminserver.deletesql", "true", 2); //No I18N
				EnterpriseUtil.setDeleteSQLFileAfterExecution(true);
				// The cutoff is now minus 172,800,000 ms, which is two days; the product still
				// fits in an int.
				long fileAge = System.currentTimeMillis() - 2*24*60*60*1000;
				String masSqlRegex = "mas_sql_*";
				FileDirUtil.deleteFilesInDirectory(masSqlDir,fileAge,masSqlRegex);
			}
		}catch (Exception e) {				
			e.printStackTrace();
			AMLog.logCleanupInfo("MasSQLFilesDeletion : error :" + e.getMessage()); //No I18N
		}finally {			
			AMConnectionPool.closeResultSet(rs);			
			if(AMServerFramework.schedular!=null){
				DateFormat simple = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z"); //No I18N
				// 604,800,000 ms is one week; the task repeats only when
				// AMServerFramework.schedular is non-null.
				long nextMasSQLDeletionScheduledAt = System.currentTimeMillis()+ 7*24*60*60*1000;;
				AMLog.logCleanupInfo("MasSQLFilesDeletion : Next mas_sql files deletion scheduled at "+simple.format(new Date(nextMasSQLDeletionScheduledAt))); //No I18N
				AMServerFramework.schedular.scheduleTask(this,nextMasSQLDeletionScheduledAt);
			}
		}
	}
}
