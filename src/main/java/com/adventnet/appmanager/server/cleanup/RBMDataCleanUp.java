/*
 * Runs a daily cleanup of screenshot, test-script and metrics files and then queues itself again
 * on the RBM_DataCleanUp scheduler. Each run deletes zip files and older screenshot folders,
 * empties per-agent Perf_Metrics folders, removes old test scripts, may lower the global logging
 * level, and asks RealBrowserUtil to clear its recording cache. Screenshot folders on disk are
 * matched to rows in AM_SELENIUMIMAGEDATA, and a row is dropped only after its folder is deleted.
 * No state is kept between runs except the scheduler handle.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.logging.AMLogController;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;

public class RBMDataCleanUp implements Runnable {

	private Scheduler cleanUpScheduler = null;

	public RBMDataCleanUp() {
		this.cleanUpScheduler = Scheduler.getScheduler("RBM_DataCleanUp");
	}

	@Override
	public void run() {
		cleanRBMImages();
		cleanRBMPerfData();
		cleanRBMTestScripts();
                try {
                        resetLogLevel();
                } catch (Exception e) {
                        e.printStackTrace();
                }
		RealBrowserUtil.checkAndClearRBMRecordingCache();
		// The next run is set one day (86,400,000 ms) after this run ends, so start times drift
		// later by each run's duration.
		long currentTime = System.currentTimeMillis();
		long scheduleTime = currentTime + 24 * 60 * 60 * 1000L;
		// Rescheduling happens only after every step has run. The steps catch their own
		// exceptions, and an exception from the resetLogLevel config parse is caught here, so
		// the next run is still scheduled.
		this.cleanUpScheduler.scheduleTask(this, scheduleTime);
	}

	/**
	 * Zip files are removed first regardless of age; the image rows are then gathered into a
	 * Properties map keyed by location, so duplicate locations collapse to one entry before any
	 * folder is deleted.
	 */
	private void cleanRBMImages() {
		HashSet<String> resourceIds = null;
		Properties imageProps = null;
		long currentTime = 0l;
		long filesRetentionDaysTimeFrame = 0;
		ResultSet rs = null;

		try {
			deleteZipFiles(RealBrowserUtil.SCREENSHOTS_LOCATION);

			int filesRetentionDays = getFilesRetentionDays();
			// Long arithmetic avoids overflow: the default 30 days is 2,592,000,000 ms, more than
			// an int can hold.
			filesRetentionDaysTimeFrame = filesRetentionDays * 24 * 60 * 60 * 1000L;
			currentTime = System.currentTimeMillis();
			// Only rows at or before the cutoff are read, so newer images are never deleted here.
			String qry = "select RESOURCEID,IMAGELOCATION from AM_SELENIUMIMAGEDATA where COLLECTIONTIME <= " + (currentTime - filesRetentionDaysTimeFrame) + " order by COLLECTIONTIME desc";
			AMLog.debug("RBMDataCleanUp :: cleanRBMImages() :: Img Cleanup Query : " + qry);
			resourceIds = new HashSet<String>();
			imageProps = new Properties();
			try {
				// If the query fails the map stays empty and nothing is deleted this run.
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					imageProps.setProperty(rs.getString("IMAGELOCATION"), rs.getString("RESOURCEID"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}

			// The first image seen for each resource is kept, the others are deleted
			for (Iterator<Object> iterator = imageProps.keySet().iterator(); iterator.hasNext();) {
				try {
					String imgLocation = (String) iterator.next();
					String resourceId = imageProps.getProperty(imgLocation);
					if (resourceIds.contains(resourceId)) {
						deleteFolder(imgLocation);
					} else {
						resourceIds.add(resourceId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception in RBM Datacleanup cleanRBMImages. Exception= " + e.getMessage());
		}
	}

	/**
	 * Accepts the server config value only from 1 to 60; anything else, including a missing or
	 * non-numeric value, gives 30. For example 45 is used, while 0 or 90 gives 30.
	 */
	private int getFilesRetentionDays() {
		int filesRententionDays = 30;

		try {
			int filesRententionSerConfigValue = Integer.parseInt(DBUtil.getServerConfigValue("am.rbm.files.retention.period"));

			if (filesRententionSerConfigValue >= 1 && filesRententionSerConfigValue <= 60) {
				filesRententionDays = filesRententionSerConfigValue;
			}
		} catch (Exception e) {
			AMLog.debug("RBMDataCleanUp :: getFilesRetentionDays() :: Exception while getting files retention days :: Exception - " + e.getMessage());
			e.printStackTrace();
		}

		return filesRententionDays;
	}

	/**
	 * Empties the Perf_Metrics folder inside each subfolder of every folder under
	 * projects/webscripts except ScreenShots; the Perf_Metrics folders themselves stay. Any
	 * exception ends the whole sweep, leaving the rest for the next run.
	 */
	private void cleanRBMPerfData() {
		File dir = null;
		String folder = "." + File.separator + "projects" + File.separator + "webscripts";
		File parentDir = new File(folder);
		if (!parentDir.exists()) {
			return;
		}
		File[] subdirs = parentDir.listFiles((FileFilter) DirectoryFileFilter.DIRECTORY);
		try {
			for (File dir1 : subdirs) {
				if (dir1.getName().equalsIgnoreCase("ScreenShots")) {
					continue;
				}
				File[] agentDirs = dir1.listFiles((FileFilter) DirectoryFileFilter.DIRECTORY);
				for (File agentDir : agentDirs) {
					dir = new File(agentDir.getAbsolutePath() + File.separator + "Perf_Metrics");
					if (dir.exists()) {
						FileUtils.cleanDirectory(dir);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cleanRBMTestScripts() {
		File dir = new File("." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "test");
		try {
			if (dir.exists()) {
				// Delete test scripts older than five days
				long fiveDaysTimeFrame = 5 * 24 * 60 * 60 * 1000L;
				long purgeTime = System.currentTimeMillis() - fiveDaysTimeFrame;
				File[] listFiles = dir.listFiles();
				for (File listFile : listFiles) {
					// Five days is 432,000,000 ms; deleteQuietly also removes directories with
					// their contents and ignores failures.
					if (listFile.lastModified() < purgeTime) {
						FileUtils.deleteQuietly(listFile);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The path string built first only appears in log lines; the folder actually deleted is
	 * resolved by AMSecurityUtil.getSecureFile under RBM_SCREENSHOTS. When the folder is already
	 * gone its row stays, so the same location is read again on later runs.
	 */
	private void deleteFolder(String folderLocation) {
		String file = "." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "ScreenShots" + File.separator + folderLocation;
		AMLog.debug("RBMDataCleanUp :: deleteFolder() :: Folder to delete : " + file);
		try {
			File fileToDelete = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_SCREENSHOTS, folderLocation);
			if (fileToDelete.exists()) {
				FileUtils.deleteQuietly(fileToDelete);
				deleteFromTable(folderLocation);
			} else {
				AMLog.debug("RBMDataCleanUp :: deleteFolder() :: Folder not present : " + file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteFromTable(String folderLocation) {
		String qry = "delete from AM_SELENIUMIMAGEDATA where IMAGELOCATION=?";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, folderLocation);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private void deleteZipFiles(String folderPath) {
		try {
			File f = new File(folderPath);

			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File f, String name) {
					return name.endsWith(".zip");
				}
			};

			File[] files = f.listFiles(filter);
			// When listFiles returns null for a missing folder, the length -1 makes the loop run
			// zero times.
			int len = (files != null) ? files.length : -1;

			for (int i = 0; i < len; i++) {
				File fileToDelete = files[i];
				if (fileToDelete.exists()) {
					FileUtils.deleteQuietly(fileToDelete);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

   /**
    * Acts only while the live level is 4: it finds the newest audit entry with operation id 274
    * and, if its message contains the localized all-logs text and it is at least seven days old,
    * sets level 3 in global config and in AMLogController.
    */
   private void resetLogLevel(){
                    AMLog.debug("RBMDataCleanUp :: resetLogLevel() :: Checking current log level for reset : "+AMLogController.LOGGING_CONFIG_VALUE);
                    if(AMLogController.LOGGING_CONFIG_VALUE == 4) { //Check only if log level is actually fixed to 4
                        
                        // A missing or non-numeric audit.changes.tablecount throws here, before
                        // any table is read.
                        int tablecount = Integer.parseInt(DBUtil.getGlobalConfigValue("audit.changes.tablecount"));
                        boolean checkOtherTables = true;
                        String message = "";
                        long modifiedTime = 0l;
                        try{
                            
                            // Searches from AM_AUDIT_CHANGES_<tablecount> downward. Example: with
                            // tablecount 3 and no matching row in table 3, message stays empty, so
                            // table 2 is queried next; the search stops at the first table with a
                            // row, or after table 1.
                            main : while(checkOtherTables){
                                ResultSet resultSet = null;
                                try{
                                    String auditquery="select MESSAGE, MODIFIEDTIME from AM_AUDIT_CHANGES_"+tablecount+" where OPERATIONID = 274 order by MODIFIEDTIME desc";
                                    resultSet = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues(auditquery,1));
                                    if(resultSet.next()){
                                        message = resultSet.getString(1);
                                        modifiedTime = resultSet.getLong(2);
                                    }
                                }finally {
                                    AMConnectionPool.closeResultSet(resultSet);
                                }
                                if(tablecount == 1){
                                    checkOtherTables=false;
                                    break main;
                                }if(message.equals("")){
                                    tablecount--;
                                    continue main;
                                }else{
                                    checkOtherTables=false;
                                    break main;
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            AMLog.debug("RBMDataCleanUp :: Exception when checking log level");
                        }
                        
                         if(!message.equals("") && (message.contains(FormatUtil.getString("am.webclient.global.alllogs.text")))) {
                            long currentTime = System.currentTimeMillis();
                            // Seven days is 604,800,000 ms, which still fits in int arithmetic.
                            long scheduleTime = modifiedTime + 1000*60*60*24*7;
                            if(currentTime >= scheduleTime){
                                DBUtil.updateGlobalConfigValue("am.log.config", String.valueOf(3));
                                AMLogController.updateLogSetting(3);
                                // This audit entry uses the same operation id 274 that the search
                                // reads, so later runs see it as the newest entry.
                                new AuditUtil().addChangestoAudit(274, 0L, FormatUtil.getString("am.audit.loglevel.change") + " '"+FormatUtil.getString("am.webclient.global.debugerror.text")+"'", new String[0], System.currentTimeMillis());
                                System.setProperty("httpservDebug", "false");
                            }
                        }
                    }
                }
}
