/*
 * Periodic task that records hotfix zip packages from the hotfixes folder under the root directory
 * in AM_HOTFIXDETAILS and then starts the download and upgrade checks. It first reads the package
 * names for this server that are downloaded but not yet upgraded. It then inserts a row marked
 * COMPLETED/STARTED, with a checksum, for each zip whose name is not among them. Every exception
 * is printed and swallowed, and the finally block always logs the elapsed time.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.HotFixMgmtUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

class HotfixMgmtMonitor extends TimerTask {

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		int pollInterval = 300;
		try {
			int serverID = SWMgmtUtil.getServerID();
			String runningBuildNumber = SWMgmtUtil.getRunningBuildNumber();
			String homeDir = System.getProperty("webnms.rootdir");
			File srcFolder = new File(homeDir +File.separator +"hotfixes");
			String checksum = "";
			String currentFileName = "";

			// On the admin server the admin server id replaces the id from SWMgmtUtil, so the
			// select, the inserts and both checks use that id.
			if(EnterpriseUtil.isAdminServer()) {
				serverID = EnterpriseUtil.getAdminServerid();
			}
			// Names are matched against file.getName(), so PACKAGENAME must hold the full file
			// name including the .zip extension.
			String hotfixDetailsQuery = "select PACKAGENAME from AM_HOTFIXDETAILS where SERVERID="+serverID+" and DOWNLOADSTATUS='COMPLETED' and UPGRADESTATUS!='COMPLETED'";
			
			ArrayList<String> packageName = new ArrayList<String>();	
			ResultSet rs1 = null;
			try {
				AMLog.info("AM_HOTFIXDETAILS select Query == "+hotfixDetailsQuery);
				rs1 = AMConnectionPool.executeQueryStmt(hotfixDetailsQuery);
				while(rs1.next()){
					packageName.add(rs1.getString(1));
				}
				
			}catch(SQLException e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs1);
			}

			srcFolder.list();
	        String[] extension = {"zip"};
	        List<File> files = null;
	        if ((srcFolder != null) && srcFolder.isDirectory()) {
	            // Only the top folder is scanned, since the recursive flag is false, and only
	            // files ending in zip are listed; if the folder is missing it is created, files
	            // stays null and nothing is inserted this run.
	            files = (List<File>) FileUtils.listFiles(srcFolder, extension, false);
	        } else {
	            srcFolder.mkdirs();
	        }
	        if (files != null) {
	            for (File file: files) {
	            	currentFileName = file.getName();
	            	if(!packageName.contains(currentFileName)){
	            		// The file is looked up again by name through the hotfixes-folder helper,
	            		// and the checksum of that file is stored in the row.
	            		File currentFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.HOTFIXES_FOLDER, currentFileName);
	            		checksum = SWMgmtUtil.fileChecksum(currentFile);
	            		// quotes in the file name are doubled so they stay inside the SQL literal
	            		String hotfixDetailsQry2 = "insert into AM_HOTFIXDETAILS (SERVERID, PACKAGENAME, DOWNLOADSTATUS, UPGRADESTATUS, CHECKSUM, UPGRADE_TIMESTAMP) values ('"+serverID+"','"+currentFileName.replace("'", "''")+"','COMPLETED','STARTED','"+checksum+"',0)";
	            		try {
							AMLog.debug("AM_HOTFIXDETAILS insert Query == "+hotfixDetailsQry2);
							AMConnectionPool.executeUpdateStmt(hotfixDetailsQry2);
						}catch(SQLException e) {
							e.printStackTrace();
						}
	            	}
	            }
	        }

			// Download checks run only on managed servers, while upgrade checks run on every
			// server.
			if(EnterpriseUtil.isManagedServer()) {
				HotFixMgmtUtil.doHotfixDownloadCheck(runningBuildNumber, ""+serverID);
			}
			HotFixMgmtUtil.doHotfixUpgradeCheck(runningBuildNumber, ""+serverID);

		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			long endTime = System.currentTimeMillis();
			Date date = new java.util.Date();
			// pollInterval is a fixed 300 seconds used only in this message, so a run ending at
			// 10:00:00 logs 10:05:00 as the next event; it does not set the schedule.
			date = new java.util.Date(date.getTime() + (pollInterval*1000));
			String dcMessage = "Next HotfixMgmtMonitor event will happen at "+date;
			AMLog.info("HotfixMgmtMonitor Time taken "+ TimeUnit.MILLISECONDS.toSeconds(endTime-startTime) +" seconds. Message : "+ dcMessage);
		}

	}

}
