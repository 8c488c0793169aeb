/*
 * Runs a daily cleanup on the WPA_DataCleanUp scheduler: on servers other than the admin server it
 * first clears expired RUM and mobile APM rows, then prunes the date-named folders kept per
 * monitor under the WPA file path, and finally queues itself again one day later.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.WPAUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class WPADataCleanUp implements Runnable{
	private Scheduler scheduler = null;

    public WPADataCleanUp(){
        this.scheduler = Scheduler.getScheduler("WPA_DataCleanUp");
    }

    @Override
    public void run() {
        AMLog.debug("WPADataCleanup :: run() :: Starting scheduler for clean up process");
		if(!EnterpriseUtil.isAdminServer()){
			RUMDataCleanup rumDC=new RUMDataCleanup();
			rumDC.cleanConfTables();
			rumDC.cleanMobileAPMConfTables();
		}
        deleteResources();
        long scheduleTime = System.currentTimeMillis() + 24*60*60*1000l;
        scheduler.scheduleTask(this, scheduleTime);
    }

    /**
     * Keeps, for each monitor folder, only the newest am.wpa.noOfDaysToRetain subfolders whose
     * names parse as dd-MM-yyyy dates; a bad config value is caught by the outer handler and skips
     * the prune for every monitor.
     */
    private void deleteResources(){
        try{
            File[] monitorFolders = new File(WPAUtil.getWPAFilePath()).listFiles();
            if(monitorFolders!=null){
                int noOfDays = Integer.parseInt(DBUtil.getGlobalConfigValue("am.wpa.noOfDaysToRetain"));
                for(int i=0;i<monitorFolders.length;i++){

                    String[] directories = monitorFolders[i].list(new FilenameFilter() {
                        @Override
                        public boolean accept(File current, String name) {
                            return new File(current, name).isDirectory();
                        }
                    });
                    // The count check uses all subfolders, but only parsed dates are deleted; with
                    // 7 to retain and 8 subfolders of which one has another name, 7 dates are
                    // parsed and none are removed.
                    if(directories!=null && directories.length> noOfDays){
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                        ArrayList<Date> arr = new ArrayList<Date>();
                        for(int j=0; j<directories.length;j++){
                            try{
                                Date cd = formatter.parse(directories[j]);
                                arr.add(cd);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Newest first, so everything after the first noOfDays entries is deleted
                        Collections.sort(arr, Collections.reverseOrder());

                        // Example: with 7 to retain and 10 dated folders, indexes 7 to 9, the
                        // three oldest dates, are deleted.
                        for(int k=noOfDays;k<arr.size();k++){
                            try{
                                // The path is rebuilt by formatting the parsed date, so it matches
                                // folder names written in the same dd-MM-yyyy form.
                                String respath = monitorFolders[i].getCanonicalPath() + File.separator +  formatter.format(arr.get(k).getTime());
                                WPAUtil.deleteFolder(respath);
                            }catch(IOException e){
                               e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }catch(Exception e){
            AMLog.debug("WPADataCleanup :: deleteResources() :: Exception :: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
