/*
 * TimerTask that keeps the software versions of a high-availability server pair in step. Each run
 * first records in conf/FailOver.properties whether this server is currently standby. Then,
 * depending on role, it pushes software details, checks a pending upgrade on the active server
 * against the database and the website, restarts the server when it should give way or
 * re-register, and starts a download or upgrade on a standby using the active server's properties.
 * Finally, at most once per class load, it starts self-monitoring diagnostics through reflection.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.HAMgmtUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

class ActiveServerVersionMonitor extends TimerTask{
	/**
	 * Static, so one guard covers every instance and run. Once it is true, no later run starts
	 * diagnostics.
	 */
	private	static boolean	selfMonInvoked = false;
	
	/**
	 * Relative path, resolved against the process working directory.
	 */
	private static String failOverFilePath = ".."+File.separator+"conf"+File.separator+"FailOver.properties";//No I18N
	/**
	 * Standby flag last read from the file. It is compared with the live role to decide whether
	 * the file must be rewritten.
	 */
	private static boolean failOverCurrentStandby = false;
	
	@Override
	public void run() {
		long st = System.currentTimeMillis();
		// Seconds, used only for the next-check time in the final log line. For example, 300 puts
		// that time five minutes after the run ends.
		int pollInterval=300;
		try{
			File foFile = new File(failOverFilePath);
			FileOutputStream fos = null;
			Properties failOverProps = new Properties();
			boolean updateProps = false;
			try{
           		// A newly created file, or an existing one that loads as null or empty, forces a
           		// write. Otherwise the file is rewritten only when the stored flag differs from
           		// the live role; for example, stored false while the server is now standby gives
           		// updateProps true.
           		if(!foFile.exists()){
           			foFile.createNewFile();
           			updateProps = true;
           		}else{
           			failOverProps = AMAutomaticPortChanger.loadProperties(failOverFilePath);
           			if(failOverProps == null || failOverProps.isEmpty()){
           				updateProps = true;
           			}else{
	           			// The key is spelled as stored. A missing value parses to false.
	           			failOverCurrentStandby = Boolean.parseBoolean(failOverProps.getProperty("am.failover.currentstandy", "").trim()); //No I18N
	           			updateProps = HAMgmtUtil.isCurrentStandby() != failOverCurrentStandby;
           		    }
           		}
           		if(updateProps){
           			// Opening the stream truncates the file, so the whole property set is written
           			// back with this one key updated.
           			fos = new FileOutputStream(foFile);
           			failOverProps.setProperty("am.failover.currentstandy", ""+HAMgmtUtil.isCurrentStandby()); //No I18N
           			AMLog.debug("Updating CurrentStandby entry in the properties file as ::"+HAMgmtUtil.isCurrentStandby()); //No I18N
           			failOverProps.store(fos, ""); //No I18N
               	}
           	}catch(Exception ex){
           		// A file error is only printed, and the role checks below still run.
           		ex.printStackTrace();
           	}finally{
           		if(fos != null){
           			try{
           				fos.close();
           			}catch(Exception e){
           				e.printStackTrace();
           			}
           		}
           	}
           	
           	// A standby sends its software details through SWMgmtUtil on a managed server and
           	// through HAMgmtUtil otherwise.
           	if(HAMgmtUtil.isCurrentStandby() ){
           		if(EnterpriseUtil.isManagedServer()){
           			SWMgmtUtil.updateSWDetailsInMas();
           		}else{
           			HAMgmtUtil.updateSWDetailsInStandbyServer();
           		}
           	}
           	
           	// Only an active server that is not a managed server checks the database and website
           	// for an upgrade.
           	if(HAMgmtUtil.isCurrentActive() && !EnterpriseUtil.isManagedServer()){
				boolean failoverAlive = HAMgmtUtil.isFailoverServerAlive();
				// A positive count of UPGRADE_STARTED rows marks an uploaded package. That keeps
				// the version fields read below from being replaced with the website's values.
				String checkUploadedPackageQuery = "SELECT COUNT(STATUS) FROM AM_PPM_UPGRADE_HISTORY WHERE STATUS='UPGRADE_STARTED'";
		    	ResultSet rsUpgradeCheck = null;
		    	boolean uploadedPackageExists = false;
		    	try{
		    		rsUpgradeCheck = AMConnectionPool.executeQueryStmt(checkUploadedPackageQuery);
		    		AMLog.debug("upgradeStatusQuery select Query == "+checkUploadedPackageQuery);
		    		if(rsUpgradeCheck.next() && rsUpgradeCheck.getInt(1)>0){
		    			uploadedPackageExists = true;
		    		}
		    	}catch(SQLException e){
		    		e.printStackTrace();
		    	}finally{
		    		AMConnectionPool.closeStatement(rsUpgradeCheck);
		    	}
		    	
				String synchStatus="DISABLED";
		    	String serverID = ""+SWMgmtUtil.getServerID();
		   		// Reads this server's SWDetails row. With no row, upgradeStatus stays empty and no
		   		// upgrade check runs. A null UPGRADESTATUS is skipped in the same way.
		   		String upgradeStatusQuery = "select * from SWDetails  where SERVERID="+serverID; //No I18N
		   		ResultSet rs=null;
		   		String upgradeStatus="",newVersion="",chkSum="",newPkgname="";
		   		boolean backupRequired = false;
		   		try{
		   			AMLog.debug("upgradeStatusQuery select Query == "+upgradeStatusQuery);
		   			rs = AMConnectionPool.executeQueryStmt(upgradeStatusQuery);
		   			if(rs.next()){
			   			upgradeStatus=rs.getString("UPGRADESTATUS");
			   			backupRequired = Boolean.parseBoolean(rs.getString("BACKUPREQUIRED"));
			   			chkSum = rs.getString("CHECKSUM");
			   			newPkgname = rs.getString("PACKAGENAME");
			   			newVersion = rs.getString("NEWVERSION");
		   			}
		   		}
		   		catch(SQLException e){
		   			e.printStackTrace();
		   		}finally{
		   			AMConnectionPool.closeStatement(rs);
		   		}
		   		// With no uploaded package, a non-empty website version replaces the version,
		   		// checksum and package name taken from SWDetails. The status and backup flag still
		   		// come from the row.
		   		if(!uploadedPackageExists){
		   			String versionInWebSite	= SWMgmtUtil.getCompatibleLatestVersionFromWebSite();
	           		 if(versionInWebSite != null && !versionInWebSite.isEmpty()){
	           			 newVersion = versionInWebSite;
	           			 chkSum = SWMgmtUtil.getchkSumFromWebSite();
	           			 newPkgname = SWMgmtUtil.getLatestPkgNameFromWebSite();
	           		 }
		   		}
		   		if(upgradeStatus!=null && upgradeStatus.equalsIgnoreCase("STARTED")){
		   			// Both branches run the same upgrade check; a missing standby only adds a
		   			// debug line first.
		   			if(failoverAlive){
		   				SWMgmtUtil.doSWUpgradeCheck(upgradeStatus,newVersion,chkSum,newPkgname,synchStatus,serverID, backupRequired);
		   			}
		   			else{
		   				AMLog.logUpgradeDebug("ActiveServerVersionMonitor :: Standby is not alive. Checking if standby already upgraded before proceeding with primary upgrade.");
		   				SWMgmtUtil.doSWUpgradeCheck(upgradeStatus,newVersion,chkSum,newPkgname,synchStatus,serverID, backupRequired);
		   			}
		   		}
           	}
           	// An active server configured as preferred standby restarts while its peer is alive
           	// and not on a lower version, so the preferred active can serve.
           	if(HAMgmtUtil.isFailoverServerAlive() && HAMgmtUtil.isCurrentActive()
           			&& EnterpriseUtil.isPreferredStandby() && !HAMgmtUtil.isPeerServerInLowerVersion()){
           		AMLog.debug(Thread.currentThread().getStackTrace()[1].getMethodName());
           		AMLog.debug("This is not preferred active server. Trying to shut down this server so that preferred active will come up and serve.");
           		SWMgmtUtil.restartService();
           	}
           	// Short-circuiting means removeSBYEntries is called only on a standby. A true result
           	// triggers a restart so the server registers again.
           	if(HAMgmtUtil.isCurrentStandby() && HAMgmtUtil.removeSBYEntries()){
           		AMLog.debug(Thread.currentThread().getStackTrace()[1].getMethodName());
           		AMLog.debug("There was more than one standby entries found in BEFailover table."
           				+ " All stanby role entries were cleaned up now. "
           				+ " Trying to shut down this server so that it will re-register as standby.");
           		SWMgmtUtil.restartService();
           	}
           	if(HAMgmtUtil.isCurrentStandby() && HAMgmtUtil.isDownloadRequiredForStandby()){
           		// Version, checksum, package name and sync status come from the active server's
           		// software properties, looked up by the peer's server id.
           		Map<String, String> swProps = HAMgmtUtil.getActiveServerSWProps(SWMgmtUtil.getPeerServerID());
           		String downloadStatus = "STARTED";
           		String newVersion = swProps.get("new_version"),chkSum =swProps.get("chksum"),newPkgname =swProps.get("pkgname");
                String  synchStatus = swProps.get("synchStatus");
                //getSWServerId returnds 0 since there will be no entry
                int server_id = Integer.parseInt(swProps.get("server_id"));
                String webSiteLocation=null;
                int serverID= SWMgmtUtil.getServerID();
                // With no local id, one is derived from the active server's id. For example,
                // active id 5 gives 10005 on a managed server and 105 otherwise.
                if(serverID==0){
                	if(EnterpriseUtil.isManagedServer()){
                		server_id = server_id+10000;
                	}else{
                		server_id = server_id+100;
                	}
                	serverID=server_id;
                }
                AMLog.debug("Going to Download  "+newPkgname+" from active server");
           		SWMgmtUtil.doSWDownloadCheck(downloadStatus,newVersion,chkSum,newPkgname, webSiteLocation,synchStatus,""+serverID);
           	}
           	// Download and upgrade are checked independently, so both can start in the same run.
           	// The upgrade uses this server's own id as is.
           	if(HAMgmtUtil.isCurrentStandby() &&  HAMgmtUtil.isUpgradeRequiredForStandby()){
           		Map<String, String> swProps = HAMgmtUtil.getActiveServerSWProps(SWMgmtUtil.getPeerServerID());
           		String upgradeStatus = "STARTED";
           		String newVersion = swProps.get("new_version"),chkSum =swProps.get("chksum"),newPkgname =swProps.get("pkgname");
                String  synchStatus = swProps.get("synchStatus");
                boolean backupRequired = Boolean.parseBoolean(swProps.get("backupRequired"));
                String  serverID= ""+SWMgmtUtil.getServerID();
                AMLog.debug("Going to Upgrade  "+newPkgname+" in standby server server");
           		SWMgmtUtil.doSWUpgradeCheck(upgradeStatus,newVersion,chkSum,newPkgname,synchStatus,serverID, backupRequired);

           	}
              
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Always logs how long the run took and when the next check falls, even after an
			// exception.
			long endTime = System.currentTimeMillis();
			Date date = new Date();
			date = new Date(date.getTime()+pollInterval*1000);
			String dcMessage="Next Latest version check will happen at "+date;
			AMLog.debug("ActiveServerVersionMonitor Time taken "+TimeUnit.MILLISECONDS.toSeconds(endTime - st)+" seconds. Message : "+dcMessage);//No I18N
		}
		try {
			// selfMonInvoked is tested first, so once it is set later runs skip the config lookup
			// and the database count.
			boolean toStart = (!selfMonInvoked && DBUtil.isInsertQueriesInserted && DBUtil.getGlobalConfigValueasBoolean("selfMonitoring") 
																			&& isDiagnosticsEnabled());
			if(toStart){
				// Set before the start call, so a failure inside startAllDiagnostics still
				// prevents a second attempt.
				selfMonInvoked = true; // To avoid duplicate call
				startAllDiagnostics();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts diagnostic configs with ISMANAGED true. Any query error leaves the count at 0, and
	 * the method returns false.
	 */
	private boolean isDiagnosticsEnabled(){
		int enabled = 0;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) AS ENABLED FROM AM_DIAGNOSTIC_CONF WHERE ISMANAGED='true'");//No I18N
			if(rs.next()){
				enabled = rs.getInt("ENABLED");//No I18N
			}
			AMLog.debug("ActiveServerVersionMonitor :: Self Monitoring :: "+enabled+" diagnostics enabled for current server config");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return enabled>0;
	}
	
	/**
	 * Loads the diagnostics class by name and calls its no-argument startAllDiagonistics method
	 * through reflection, so this class needs no compile-time reference to it. Each reflective
	 * step prints its own exception.
	 */
	private void startAllDiagnostics() {
		AMLog.debug("APM SELF MONITORING STARTED");
		Class c = null;
		try {
			c = Class.forName("com.calvodex.appmanager.diagnostics.activitymanager.DiagnosticsActivityManager");
		} catch (ClassNotFoundException e3) {
			e3.printStackTrace();
		}
		Method meth = null;
		try {
			meth = c.getMethod("startAllDiagonistics");
		} catch (SecurityException e3) {
			e3.printStackTrace();
		} catch (NoSuchMethodException e3) {
			e3.printStackTrace();
		}
		try {
			meth.invoke(new Object[]{});
		} catch (IllegalArgumentException e3) {
			e3.printStackTrace();
		} catch (IllegalAccessException e3) {
			e3.printStackTrace();
		} catch (InvocationTargetException e3) {
			e3.printStackTrace();
		}
		AMLog.debug("APM SELF MONITORING STARTED");
	}

}
