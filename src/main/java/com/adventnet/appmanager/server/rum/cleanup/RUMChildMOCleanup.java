/*
 * Runs a weekly job that deletes RUM transaction child managed objects that are older than the
 * retention period and have no rows in any existing daily data table for the retained days.
 * scheduleRUMChildMOCleanup creates the named scheduler and queues the first run. Each run()
 * optionally cleans up, purges orphan anchors and then requeues itself for the next Sunday at 3:00
 * AM. The cleanup path is getNoOfDaysToRetain, then getChildResourceIds, then getExistingTables,
 * then batched lookups that strike out IDs that still have data, then deleteChildMOs. Any lookup
 * failure skips deletion for that table.
 */
package com.adventnet.appmanager.server.rum.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.RUMUtil;
import com.me.apm.domaindiscovery.server.dao.DomainDiscoveryDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RUMChildMOCleanup implements Runnable {

	/**
	 * Maximum number of IDs bound into one IN clause when checking a daily table for remaining
	 * data.
	 */
	private static final int RESOURCE_LOOKUP_BATCH_SIZE = 1000;
	private static final int DELETE_BATCH_SIZE = 500;
	/**
	 * Caps deletions in one run; candidates beyond this stay in place and are found again by a
	 * later run.
	 */
	private static final int MAX_DELETES_PER_RUN = 10000;
	private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;
	/**
	 * Static guard that makes scheduleRUMChildMOCleanup create and start the scheduler only on its
	 * first successful call.
	 */
	private static boolean isRUMChildMOCleanupScheduled = false;
    /**
     * Looked up by name when the object is built; in scheduleRUMChildMOCleanup that happens after
     * createScheduler has registered this name, so run() requeues on that same scheduler.
     */
    private Scheduler scheduler = Scheduler.getScheduler("RUM_ChildMO_DataCleanUp");
	@Override
    public void run() {
		// Cleanup needs a non-admin server, the retention key present in global config and a RUM
		// monitor; the orphan-anchor purge and the rescheduling below run either way, so the
		// weekly chain continues even when cleanup is skipped.
		if(!EnterpriseUtil.isAdminServer() && DBUtil.hasGlobalConfigValue("am.rum.cleanup.childmos.daystoretain") && RUMUtil.isRUMMonitorPresent()) {
			AMLog.rumDebug("RUMChildMOCleanup :: Starting cleanup of old child MOs at " + new Date()); // No I18N
			cleanUpOldChildMOs();
			AMLog.rumDebug("RUMChildMOCleanup :: Completed cleanup of old child MOs at " + new Date()); // No I18N
		}
		DomainDiscoveryDAO.purgeOrphanAnchors();
		long nextScheduleTime = getNextWeeklyScheduleTime();
		AMLog.rumDebug("RUMChildMOCleanup :: Next schedule time: " + new Date(nextScheduleTime)); // No I18N
		scheduler.scheduleTask(this, nextScheduleTime);
    }

	public static long getNextWeeklyScheduleTime() {
        // Schedule this task to run every Sunday at 3:00 AM
		Calendar now = Calendar.getInstance();
        Calendar nextScheduleTime = (Calendar) now.clone();
        nextScheduleTime.set(Calendar.HOUR_OF_DAY, 3);
        nextScheduleTime.set(Calendar.MINUTE, 0);
        nextScheduleTime.set(Calendar.SECOND, 0);
        nextScheduleTime.set(Calendar.MILLISECOND, 0);
        int currentDayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        // Calculate days until the next Sunday (Calendar.SUNDAY == 1)
        int daysUntilSunday = Calendar.SUNDAY - currentDayOfWeek;
        // Examples: on a Wednesday (4), 1 - 4 = -3 becomes 4 days ahead; on Sunday at 2 AM the
        // result stays 0, so it runs today at 3:00; on Sunday at 5 AM it is not before 3:00, so 7
        // is added.
        if (daysUntilSunday <= 0 && (daysUntilSunday < 0 || !now.before(nextScheduleTime))) {
            // Not Sunday, or already past the scheduled time on Sunday today: schedule for the coming Sunday
            daysUntilSunday += 7;
        }
        nextScheduleTime.add(Calendar.DAY_OF_YEAR, daysUntilSunday);
        AMLog.rumDebug("RUMChildMOCleanup :: Calculated next schedule time: " + nextScheduleTime.getTime()); // No I18N
        return nextScheduleTime.getTimeInMillis();
	}

	/**
	 * A failure anywhere is caught by the outer handler and only logged; the next weekly run tries
	 * again.
	 */
	private void cleanUpOldChildMOs() {
		long noOfDaysToRetain = getNoOfDaysToRetain();
		try {
			ArrayList<String> tablesToCleanup = new ArrayList<>();
			tablesToCleanup.add("AM_RUM_TRANSACTION"); // No I18N
			HashMap<String, String> moTypesToCleanup = new HashMap<>();
			moTypesToCleanup.put("AM_RUM_TRANSACTION", "RUM_TRANSACTION_ROW"); // No I18N
			for(String table : tablesToCleanup) {
				// The map value is the managed object TYPE, passed as getChildResourceIds' table
				// parameter; transactions use RUM_TRANSACTION_ROW.
				Set<Long> rumChildResourceIds = getChildResourceIds(moTypesToCleanup.get(table), noOfDaysToRetain);
				if(rumChildResourceIds.isEmpty()) {
					AMLog.rumDebug("RUMChildMOCleanup :: No " + table + " resources older than retention period : " + noOfDaysToRetain + " days : found."); // No I18N
					continue;
				}
				AMLog.rumDebug("RUMChildMOCleanup :: Total " + table + " resource IDs older than retention period : " + noOfDaysToRetain + " days : " + rumChildResourceIds.size()); // No I18N
				// Working copy: each ID found in a retained daily table is removed, so what is
				// left at the end has no recent data.
				Set<Long> remainingResourceIds = new HashSet<>(rumChildResourceIds);
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", new Locale("en", "US")); // No I18N
				boolean retainedDataLookupFailed = false;
				List<String> retainedTableNames = new ArrayList<>();
				// Builds one name per retained day, counting back from today; for retention 3 it
				// is the table name plus the upper-cased ddMMMyy suffix for today, yesterday and
				// the day before.
				for (int i = 0; i < noOfDaysToRetain; i++) {
					Calendar checkDate = Calendar.getInstance();
					checkDate.setTime(cal.getTime());
					checkDate.add(Calendar.DATE, -i);
					String suffix = sdf.format(checkDate.getTime()).toUpperCase();
					retainedTableNames.add(table + "_" + suffix); // No I18N
				}
				Set<String> existingRetainedTables = getExistingTables(retainedTableNames);
				// With no daily tables present, every candidate would look orphaned, so deletion
				// is skipped instead.
				if (existingRetainedTables.isEmpty()) {
					AMLog.rumDebug("RUMChildMOCleanup :: No retained data tables found for " + table + ". Skipping orphan deletion to avoid accidental child MO cleanup."); // No I18N
					continue;
				}
				for (String tableName : retainedTableNames) {
					if (remainingResourceIds.isEmpty()) {
						break;
					}
					// getExistingTables returns lower-cased names, so the lookup lower-cases too.
					if (!existingRetainedTables.contains(tableName.toLowerCase(Locale.ENGLISH))) {
						continue;
					}
					PreparedStatement checkPs = null;
					ResultSet checkRs = null;
					try {
						List<Long> remainingList = new ArrayList<>(remainingResourceIds);
						// A name rejected by the pattern check marks the lookup as failed and
						// stops scanning further tables.
						String safeTableName = AMSecurityUtil.matchTableNamePattern(tableName);
						if (safeTableName == null) {
							retainedDataLookupFailed = true;
							AMLog.rumDebug("RUMChildMOCleanup :: Invalid retained data table name: " + tableName); // No I18N
							break;
						}
						// Example: 2,500 remaining IDs give three queries of 1,000, 1,000 and 500.
						// The list is a snapshot, so removals from the set do not shift the
						// batches.
						for (int batchStart = 0; batchStart < remainingList.size(); batchStart += RESOURCE_LOOKUP_BATCH_SIZE) {
							int batchEnd = Math.min(batchStart + RESOURCE_LOOKUP_BATCH_SIZE, remainingList.size());
							List<Long> batch = remainingList.subList(batchStart, batchEnd);
							String checkQuery = "SELECT DISTINCT RESOURCEID FROM " + safeTableName + " WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(batch.size()); // No I18N
							checkPs = AMConnectionPool.getPreparedStatement(checkQuery);
							for (int j = 0; j < batch.size(); j++) {
								checkPs.setLong(j + 1, batch.get(j));
							}
							checkRs = AMConnectionPool.executeQuery(checkPs);
							while (checkRs.next()) {
								remainingResourceIds.remove(checkRs.getLong("RESOURCEID")); // No I18N
							}
							// Closed per batch and then set to null, so the finally block does not
							// close them a second time.
							AMConnectionPool.closeResultSet(checkRs);
							AMConnectionPool.closePreparedStatement(checkPs);
							checkRs = null;
							checkPs = null;
						}
					} catch (Exception e) {
						// The failure flag is set, but the loop still goes on to the other tables;
						// deletion is skipped for this table afterwards.
						retainedDataLookupFailed = true;
						AMLog.rumDebug("RUMChildMOCleanup :: Error checking table " + tableName + ": " + e.getMessage()); // No I18N
					} finally {
						AMConnectionPool.closeResultSet(checkRs);
						AMConnectionPool.closePreparedStatement(checkPs);
					}
				}
				if (retainedDataLookupFailed) {
					AMLog.rumDebug("RUMChildMOCleanup :: Retained data lookup failed for " + table + ". Skipping orphan deletion to avoid accidental child MO cleanup."); // No I18N
					continue;
				}
				AMLog.rumDebug("RUMChildMOCleanup :: resource IDs to be deleted count: " + remainingResourceIds.size()); // No I18N
				if (!remainingResourceIds.isEmpty()) {
					deleteChildMOs(remainingResourceIds, table);
				}
			}
		}
		catch(Exception e) {
			AMLog.rumDebug("RUMChildMOCleanup :: Exception in cleanUpOldChildMOs: " + e.getMessage()); // No I18N
			e.printStackTrace();
		}
	}

	/**
	 * Converts IDs to strings and hands them to deleteChild in batches of 500, stopping at the
	 * first failed batch. Example: 12,000 candidates give 20 batches covering 10,000 entries.
	 * HashSet order is arbitrary, so which IDs fall within the cap is unspecified.
	 */
	private void deleteChildMOs(Set<Long> candidateResourceIds, String table) {
		if(candidateResourceIds == null || candidateResourceIds.isEmpty()) {
			AMLog.rumDebug("RUMChildMOCleanup :: No orphan " + table + " entries found for deletion."); // No I18N
			return;
		}
		List<Long> candidateResourceIdList = new ArrayList<>(candidateResourceIds);
		int deleteLimit = Math.min(candidateResourceIdList.size(), MAX_DELETES_PER_RUN);
		if(candidateResourceIdList.size() > MAX_DELETES_PER_RUN) {
			AMLog.rumDebug("RUMChildMOCleanup :: Orphan " + table + " entries exceed per-run delete limit. Deleting " + MAX_DELETES_PER_RUN + " of " + candidateResourceIdList.size() + " entries in this run."); // No I18N
		}
		int deletedCount = 0;
		for(int batchStart = 0; batchStart < deleteLimit; batchStart += DELETE_BATCH_SIZE) {
			int batchEnd = Math.min(batchStart + DELETE_BATCH_SIZE, deleteLimit);
			// subList bounds stay within deleteLimit, so the last batch may be shorter than
			// DELETE_BATCH_SIZE.
			String[] missingIds = candidateResourceIdList.subList(batchStart, batchEnd).stream().map(String::valueOf).toArray(String[]::new);
			boolean deleted = DataCollectionControllerUtil.deleteChild(missingIds);
			if(!deleted) {
				AMLog.rumDebug("RUMChildMOCleanup :: Failed to delete orphan " + table + " entries for batch starting at index " + batchStart + ". Stopping further deletion for this run."); // No I18N
				break;
			}
			// Counts only batches that deleteChild reported as deleted.
			deletedCount += missingIds.length;
		}
		AMLog.rumDebug("RUMChildMOCleanup :: Deleted " + deletedCount + " orphan " + table + " entries."); // No I18N
	}

	/**
	 * Returns a value from 1 to 30. A blank value, an out-of-range value, a non-numeric value or a
	 * lookup error all yield 30; for example "45" gives 30 and " 7 " gives 7.
	 */
	private long getNoOfDaysToRetain() {
		long defaultRetention = 30L;
		try {
			String value = DBUtil.getGlobalConfigValue("am.rum.cleanup.childmos.daystoretain");
			if(value == null || value.trim().isEmpty()) {
				return defaultRetention;
			}
			long parsed = Long.parseLong(value.trim());
			if(parsed <= 0 || parsed > 30) {
				AMLog.logCleanupInfo("RUMChildMOCleanup :: Invalid retention days configured: " + parsed + ". Using default: " + defaultRetention); // No I18N
				return defaultRetention;
			}
			return parsed;
		} catch (NumberFormatException e) {
			AMLog.logCleanupInfo("RUMChildMOCleanup :: Non-numeric retention days value. Using default: " + defaultRetention); // No I18N
		} catch (Exception e) {
			AMLog.logCleanupInfo("RUMChildMOCleanup :: Error fetching retention days: " + e.getMessage() + ". Using default: " + defaultRetention); // No I18N
		}
		return defaultRetention;
	}

	private Set<Long> getChildResourceIds(String table, long noOfDaysToRetain) {
		Set<Long> resourceIds = new HashSet<>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// Example: 30 days gives a cutoff of the current time minus 2,592,000,000 ms; only
			// objects created before it qualify.
			long retentionCutoffTime = System.currentTimeMillis() - (noOfDaysToRetain * MILLIS_PER_DAY);
			String query = "SELECT DISTINCT RESOURCEID FROM AM_ManagedObject WHERE TYPE = ? AND RESOURCEID IS NOT NULL AND CREATIONTIME < ?"; // No I18N
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, table);
			ps.setLong(2, retentionCutoffTime);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				resourceIds.add(rs.getLong("RESOURCEID")); // No I18N
			}
		} catch (Exception e) {
			// On error the IDs gathered so far are returned, possibly none, which makes the caller
			// skip that table.
			AMLog.logCleanupInfo("RUMChildMOCleanup :: Error fetching " + table + " resource IDs: " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceIds;
	}

	/**
	 * Returns the lower-cased names of those requested tables that exist in INFORMATION_SCHEMA;
	 * both sides are compared in lower case so differences in letter case between databases do not
	 * matter.
	 */
	private Set<String> getExistingTables(List<String> tableNames) {
		Set<String> existingTables = new HashSet<>();
		if (tableNames == null || tableNames.isEmpty()) {
			return existingTables;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String query = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE lower(TABLE_NAME)" // No I18N
					+ DBQueryUtil.getInPreparedStmt(tableNames.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < tableNames.size(); i++) {
				ps.setString(i + 1, tableNames.get(i).toLowerCase(Locale.ENGLISH));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				existingTables.add(rs.getString("TABLE_NAME").toLowerCase(Locale.ENGLISH)); // No I18N
			}
		} catch (Exception e) {
			AMLog.logCleanupInfo("RUMChildMOCleanup :: Error fetching retained raw tables from information_schema: " + e.getMessage()); // No I18N
			// Cleared on error so the caller sees no tables and skips deletion, instead of acting
			// on a partial list.
			existingTables.clear();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return existingTables;
	}

	public static void scheduleRUMChildMOCleanup() {
		// On an admin server the flag stays false and nothing is created, so a later call checks
		// again.
		if(!isRUMChildMOCleanupScheduled) {
			try {
				if(!EnterpriseUtil.isAdminServer()) {
					Scheduler rumScheduler = Scheduler.createScheduler("RUM_ChildMO_DataCleanUp", 1); // No I18N
					rumScheduler.start();
					rumScheduler.scheduleTask(new RUMChildMOCleanup(), getNextWeeklyScheduleTime());
					// Set only after the first task is queued, so an exception above leaves the
					// flag false and allows a retry.
					isRUMChildMOCleanupScheduled = true;
				}
			} catch (Exception ex) {
				AMLog.debug("RUMChildMOCleanup :: scheduleRUMChildMOCleanup() :: Failed to create schedular for RUM Child MO data cleanup | Message : " + ex.getMessage()); // No I18N
				ex.printStackTrace();
			}
		}
	}
}
