package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.logging.AMLogConstants;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ExternalKeyCryptoUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.awolf.chart.util.ChartUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.me.apm.common.api.v3.dao.ApmLamaIntegrationDAO;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;
import com.me.apm.integrations.lama.LamaIntegration;
import com.me.apm.integrations.lama.LamaIntegrationSchedulerThread;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AMServerFramework implements RunProcessInterface {

    private static void checkAndUpdateTimeRolloverInternalKey() {
    	boolean isDiskCheckEnabled = false;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement("SELECT ISMANAGED FROM AM_DIAGNOSTIC_CONF WHERE DIAGONISTICNAME = ?");
    		ps.setString(1, "DISKUSAGE");
    		rs = AMConnectionPool.executeQuery(ps);
    		
    		// With no DISKUSAGE row the check counts as disabled, and time rollover is then
    		// enabled.
    		if (rs.next()) {
    			// A null ISMANAGED throws here, is caught, and is likewise treated as disabled.
    			isDiskCheckEnabled = rs.getString(1).equals("true");
    		}
    	} catch (Exception e) {
    		AMLogConstants.LOGGER.warning("AMServerFramework :: checkAndUpdateTimeRolloverInternalKey :: Failed to read value from database");
    		e.printStackTrace();
    	} finally {
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	
    	if (!isDiskCheckEnabled) {
    		AMLogConstants.LOGGER.info("AMServerFramework :: checkAndUpdateTimeRolloverInternalKey :: Disk usage check is disabled in self monitoring. Consider enabling it.");
    		AMLogConstants.checkAndEnableTimeRollover();
    	}
    }

    private static void insertExternalKeys() {

        PreparedStatement ps = null;
        ResultSet rs = null;
        File f = null;
        FileReader fr = null;
        boolean deleteFile = false;
        try {
            f = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "keys.properties");
            if (f.exists()) {
                AMLog.debug("External key file exist and inserting keys in database");
                Properties externalKeys = new Properties();
                fr = new FileReader(f.getAbsolutePath());
                externalKeys.load(fr);

                String value = DBQueryUtil.encode("?");

                if (DBQueryUtil.isMssql()) {
                    value = DBQueryUtil.encode("?", com.adventnet.appmanager.util.Constants.ENCODEKEY, "MSSQL", false, "TEXT");
                }

                // The decrypted value is bound through the encode wrapper, so stored key values
                // are encoded by the database; MSSQL needs its own encode form with the TEXT type.
                ps = AMConnectionPool.getPreparedStatement("insert into EXTERNALKEYS values(?," + value + ")");
                // Resync runs once per upgraded install: skipped on a fresh start, and skipped
                // once the synced flag exists in global config.
                boolean shouldUpdateExistingKeys = !NmsUtil.isFreshStart() && !DBUtil.hasGlobalConfigValue("am.externalkeys.ppmupgrade.keys.synced");
                if (shouldUpdateExistingKeys) {
                    AMLog.debug("AMServerFramework :: insertExternalKeys : Upgrade detected, deleting specific keys and re-inserting from keys.properties");
                    Map<String, String> resolvedValues = new HashMap<>();
                    // Every value is resolved before anything is deleted, so a null or empty
                    // decrypted value throws here and leaves the table untouched.
                    for (Object key : externalKeys.keySet()) {
                        String keyString = String.valueOf(key);
                        resolvedValues.put(keyString, resolveExternalKeyValueForInsert(keyString, externalKeys.getProperty(keyString)));
                    }
                    if (!resolvedValues.isEmpty()) {
                        // One placeholder per key, e.g. three keys give "?,?,?"; the empty check
                        // guards against an invalid "IN ()" clause.
                        String placeholders = String.join(",", Collections.nCopies(resolvedValues.size(), "?"));
                        PreparedStatement deletePs = AMConnectionPool.getPreparedStatement("DELETE FROM EXTERNALKEYS WHERE KEYSTRING IN (" + placeholders + ")");
                        try {
                            int idx = 1;
                            // Binding walks the same keySet the placeholders were counted from, so
                            // indexes run 1..size with no gaps.
                            for (String k : resolvedValues.keySet()) {
                                deletePs.setString(idx++, k);
                            }
                            AMConnectionPool.executeUpdateStmt(deletePs);
                        } finally {
                            AMConnectionPool.closePreparedStatement(deletePs);
                        }
                        for (Map.Entry<String, String> entry : resolvedValues.entrySet()) {
                            ps.setString(1, entry.getKey());
                            ps.setString(2, entry.getValue());
                            ps.addBatch();
                        }
                        AMConnectionPool.executeBatch(ps);
                    }
                    // The flag is written even when the file held no keys, so the delete and
                    // reinsert never repeats on a later start.
                    DBUtil.insertIntoGlobalConfig("am.externalkeys.ppmupgrade.keys.synced", "true");
                    AMLog.debug("AMServerFramework :: insertExternalKeys : Upgrade key sync completed and marked in global config");
                } else {
                    // Normal path only adds keys missing from the table; an existing key keeps its
                    // stored value even if the file gives a new one.
                    rs = AMConnectionPool.executeQueryStmt("Select KEYSTRING from EXTERNALKEYS");
                    ArrayList<String> existingKeys = new ArrayList<>();
                    while (rs.next()) {
                        existingKeys.add(rs.getString(1));
                    }
                    int count = 0;
                    for (Object key : externalKeys.keySet()) {
                        if ((existingKeys.size() > 0 && existingKeys.contains(key))) {
                            continue;
                        }
                        String keyString = String.valueOf(key);
                        String resolvedValue = resolveExternalKeyValueForInsert(keyString, externalKeys.getProperty(keyString));
                        ps.setString(1, keyString);
                        ps.setString(2, resolvedValue);
                        ps.addBatch();
                        count += 1;
                    }
                    // A batch is executed only when at least one key was added, avoiding an empty
                    // batch.
                    if (count > 0) {
                        AMConnectionPool.executeBatch(ps);
                    }
                }

                // The cache reloads from the database after the inserts, so it sees the keys just
                // written.
                Constants.loadExternalKeys();

                // The key file is deleted only after the whole import succeeds; on failure it
                // stays for the next start.
                deleteFile = true;
            } else {
                AMLog.debug("External key file not exist. Started loading keys from database into cache");
                Constants.loadExternalKeys();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServerFramework : insertExternalKeys() :: Exception when getting value from keys.properties :: error message : " + e.getMessage());
            // On any failure the key file is copied to keys_backup.properties; a later successful
            // import removes that backup.
            String srcFile = (System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "keys.properties");
            String desFile = (System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "keys_backup.properties");
            PureServerUtils.copyFile(new File(srcFile), new File(desFile));
        } finally {
            // Closes only the insert statement and the key-list result set; the delete statement
            // is closed in its own finally.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                AMLog.debug("AMServerFramework :: insertExternalKeys : File reader close failed with error " + e.getMessage());
            }
            if (deleteFile) {
                try {
                    if (f != null && f.exists()) {
                        boolean isDeleted = f.delete();
                        if (!isDeleted) {
                            AMLog.debug("AMServerFramework :: insertExternalKeys : Key file deletion failed for " + f.getAbsolutePath());
                        } else {
                            AMLog.debug("AMServerFramework :: insertExternalKeys : Key file is deleted");
                        }
                    }
                    File backupFile = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "keys_backup.properties");
                    if (backupFile.exists()) {
                        backupFile.delete();
                        AMLog.debug("AMServerFramework :: insertExternalKeys : Key backup file is deleted");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AMServerFramework :: insertExternalKeys : File is not getting deleted with error " + e.getMessage());
                }
            }
        }
    }

    /**
     * Rejects a missing raw value, or one that decrypts to null or blank, so no empty key is ever
     * stored; the exception aborts the whole import.
     */
    private static String resolveExternalKeyValueForInsert(String keyString, String rawValue) throws Exception {
        if (rawValue == null) {
            throw new IllegalArgumentException("External key value is null for key : " + keyString);
        }
        String decryptedValue = ExternalKeyCryptoUtil.decryptBootstrapValue(rawValue);
        if (decryptedValue == null || "".equals(decryptedValue.trim())) {
            throw new IllegalArgumentException("Decrypted external key value is empty for key : " + keyString);
        }
        return decryptedValue;
    }

    /**
     	 * checks if backup font is used and if present, notifies the users
     	*/
    public static void checkAndNotifyUserToInstallFont()
        {
        try
        {
        boolean backupFontUsed = ChartUtil.useBackupFont;
        // Acts only when the backup font state differs from the stored one, so the notice is sent
        // once per change rather than on every start.
        if(DBUtil.getGlobalConfigValueasBoolean("backupFontUsed") != backupFontUsed)
        {
        if(backupFontUsed)
        {
        AMLog.debug("AMServerFramework :: checkAndNotifyUserToInstallFont() :: Need backup font!");
        //notify the user
        InAppNotificationDetails fontNotification=new InAppNotificationDetails();
        fontNotification.setTitle(FormatUtil.getString("am.webclient.common.font.notfound.text"));
        fontNotification.setContent(FormatUtil.getString("am.webclient.common.font.notfound.desc"));
        fontNotification.setImagePath("/images/warning-round.svg");

        List<String> roles=new ArrayList<>();
        roles.add(UserCreationUtil.ROLES.ADMIN.name());
        roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
        roles.add(UserCreationUtil.ROLES.DELEGATEDADMIN.name());
        roles.add(UserCreationUtil.ROLES.OPERATOR.name());
        roles.add(UserCreationUtil.ROLES.MANAGER.name());

        InAppNotificationService.notifyAPM(InAppNotificationCode.FONT_MISSING_ALERT, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.GENERAL, fontNotification, roles);

        // Stored only after the notification call, so if notifying throws the state is not saved
        // and the notice is retried on the next start.
        DBUtil.insertOrUpdateGlobalConfigValue("backupFontUsed", "true");
        }
        else
        {
        // default font is back
        AMLog.debug("AMServerFramework :: checkAndNotifyUserToInstallFont() :: Default font present!");
        // Clearing the flag lets the notice fire again if the backup font is needed later.
        DBUtil.insertOrUpdateGlobalConfigValue("backupFontUsed", "false");
        }
        } 
        }
        catch (Exception ex)
        {
        ex.printStackTrace();
        }
        }
    private static void callLamaThreadAndInitializeXml()
    {
      try
    {
    		
        	AMLog.logLama("AMServerFramework :: callLamaThreadAndInitializeXml() :: Initiating Scheduler for LAMA");
    		// Read directly from the database rather than from cached config.
    		if(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.integrations.lama.enabled")) {
    			ApmLamaIntegrationDAO lamDao = new ApmLamaIntegrationDAO();
        		List<APMLamaIntegrationModel> lamaList =lamDao.findAll(true);
        		String fileName = "LamaConfiguration.xml";
        		File reloadFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, fileName);
        		// The configuration XML is parsed before any scheduler thread starts.
        		ApmLamaIntegrationDAO.parseXML(reloadFile); 
        		for(APMLamaIntegrationModel apmLam : lamaList) {
            	// Only integrations with status 1 get a scheduler thread.
            	if(apmLam.getStatus()==1) {
            		LamaIntegrationSchedulerThread lamaSche =new  LamaIntegrationSchedulerThread();
            		lamaSche.setProductId(apmLam.getId());
            		// The thread and its status are cached before start, so the thread can find
            		// its entries as soon as it runs.
            		AMCacheHandler.setLamaIntegrationCache(apmLam.getId(), lamaSche);
            		AMCacheHandler.setLamaIntegrationStatusCache(apmLam.getId(), LamaIntegration.getStatusfromDB(apmLam.getId()));
            		lamaSche.start();
            		AMLog.logLama("AMServerFramework :: LamaIntegrationSchedulerThread Started for Lama ID ::" + apmLam.getId() + " Name ::" + apmLam.getDisplayName());
            	    }
            	  }
    			
    		}
    		else {
    			AMLog.logLama("AMServerFramework :: callLamaThreadAndInitializeXml() :: LAMA disabled");
    		}
            } 
    catch (Exception e)
    {
            e.printStackTrace();
    }
    }
    
    private void downtimeScheduleCleanUpCall() {
		// Defaults are seeded only once: a 180 cleanup period and a period of 1. A value already
		// present is never overwritten.
		if(!DBUtil.hasGlobalConfigValue("downtimeCleanupIntervalEnabled")) {
			try {
				DBUtil.insertIntoGlobalConfig("downtimeCleanupIntervalEnabled", "true");
				DBUtil.insertIntoGlobalConfig("downtime.schedule.cleanup.period", "180");
				DBUtil.insertIntoGlobalConfig("am.downtimeschedule.period","1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleanup runs on every call, whether or not the defaults were just seeded.
		DowntimeScheduleCleanUp clearDowntimeList = new DowntimeScheduleCleanUp();
		clearDowntimeList.callMain(null);
	}
    
    private void entryForSapRFC() {
		// The old global config value is read before the check so it can be carried into the
		// server config row.
		Boolean enableRFC=DBUtil.getGlobalConfigValueasBoolean("am.sap.rfc.monitoring.enabled");
		// Migration runs only while the server config lacks the key; once the row exists this is a
		// no-op.
		if(!DBUtil.hasServerConfigValue("am.sap.rfc.monitoring.enabled")) {
			
			PreparedStatement ps=null;
			try 
			{
				// The new row is ordered after all existing rows by taking MAX(KEYORDERINUI)+1 in
				// the same statement; on an empty table MAX is null, so the order is null.
				String query="insert into AM_SERVERCONFIG (NAME,VALUE,TYPE,SHOWKEYINUI,KEYORDERINUI,KEYREQUIRERESTART,SERVERTYPE) select ?,?,?,?,MAX(KEYORDERINUI)+1,?,? from AM_SERVERCONFIG";
				ps=AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, "am.sap.rfc.monitoring.enabled");
				// A missing global value yields a null Boolean, and unboxing it throws here, which
				// the catch only logs.
				ps.setBoolean(2, enableRFC);
				ps.setInt(3, 5);
				ps.setBoolean(4, true);
				ps.setBoolean(5, false);
				ps.setString(6, "ALL");
				AMConnectionPool.executeUpdateStmt(ps);
				// The global entry is removed only after the insert succeeds, so a failed insert
				// leaves the old value in place for a retry.
				DBUtil.deleteGlobalConfigValue("am.sap.rfc.monitoring.enabled");
			}
			catch (Exception e)
			{
				AMLog.debug("AMServicePackFixes15 :: entryForSapRFC :: Exception occurred :: "+e.getMessage());
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

}
