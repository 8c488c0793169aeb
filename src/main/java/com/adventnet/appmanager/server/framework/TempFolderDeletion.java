package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FileDirUtil;

import java.io.File;
import java.util.Date;

/**
 * On the admin server, deletes the files the managed servers' synchs leave in the temp folder
 * once they are a day old, and reschedules itself a day ahead.
 */
class TempFolderDeletion implements Runnable { // No I18N

	/**
	 * 86,400,000 ms.
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	public void run() {
		AMLog.logCleanupInfo("TempFolderDeletion : temp folder deletion called at " + new Date()); //No I18N
		try {
			String tempDir = System.getProperty("webnms.rootdir") + File.separator + "temp"; //No I18N
			// The cutoff is now minus a day, so a run at noon passes noon of the day before.
			FileDirUtil.deleteFilesInDirectory(tempDir, System.currentTimeMillis() - ONE_DAY);
		} catch (Exception e) {
			AMLog.logCleanupInfo("TempFolderDeletion : error :" + e.getMessage()); //No I18N
		} finally {
			// Rescheduled in finally so that a failed run still repeats. Without a scheduler there
			// is no next run.
			if (AMServerFramework.schedular != null) {
				AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis() + ONE_DAY);
			}
		}
	}
}
