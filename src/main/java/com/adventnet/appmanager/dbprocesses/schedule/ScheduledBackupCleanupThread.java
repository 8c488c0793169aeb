package com.adventnet.appmanager.dbprocesses.schedule;

import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.List;

/**
* This thread cleans the backup files selected for cleanup. <br>
 * Deletes the old files and removes the entry in database. <br>
*/

public class ScheduledBackupCleanupThread implements Runnable
{
        
	@Override
	public void run()
	{
		List<String> filesToBeCleaned = new ArrayList<String>();
		List<String> deletedFiles = new ArrayList<String>();
		CustomDBUtil cd = new CustomDBUtil();
		
		// The cleanup list is obtained first; only files actually deleted from disk are then
		// removed from the database.
		filesToBeCleaned = CustomDBUtil.getBackupFilesTobeCleaned();  
		
		if(filesToBeCleaned.size() > 0)
		{
			deletedFiles = cd.deleteBackupFiles(filesToBeCleaned);
			StartUtil.printStr("Cleaned Files ::::: "+deletedFiles);
			cd.deleteBackupsInDB(deletedFiles);
		}
		else
		{
			StartUtil.printStr("No backup files exist to cleanup under specified condition");
		}   
		// Now assign the next cleanup execution
		long nextSchedule = CustomDBUtil.getBackupCleanupTime();
		StartUtil.printStr("ScheduledBackupCleanupThread : Backup file cleanup scheduled at : "+nextSchedule);
		Scheduler.getScheduler("DataBaseBackup").scheduleTask(this,nextSchedule);
	}
	
	
}
