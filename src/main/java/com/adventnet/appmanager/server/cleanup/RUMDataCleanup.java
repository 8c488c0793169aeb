/*
 * Clears the rows of per-day RUM and mobile APM tables for the day that lies exactly the retention
 * period back, keeping the tables themselves. Both methods compute the same date suffix from
 * RUMUtil.noOfDaysToRetainData, check that one base table for that day exists, and then send all
 * the DELETE statements as one batch; each does nothing when its monitor type is absent.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.util.MobileAPMUtil;
import com.calvodex.appmanager.util.RUMUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RUMDataCleanup {

    public RUMDataCleanup() {
        AMLog.rumDebug("RUMDataCleanup :: Going to cleanup RUM conf data :: " + System.currentTimeMillis());
    }

    /**
     * Only the single day at the retention boundary is cleared, so a day missed because no call
     * ran is not picked up by a later call.
     */
    public void cleanConfTables() {
        if (RUMUtil.isRUMMonitorPresent()) {
            try {
                long time = (System.currentTimeMillis()) - ((RUMUtil.noOfDaysToRetainData * 24 * 60 * 60 * 1000));
                // The suffix is the cutoff date as two-digit day, three-letter English month and
                // two-digit year, uppercased; the fixed US English locale keeps the month names
                // the same whatever the server locale.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", new Locale("en", "US"));
                String tableSuffix = sdf.format(time).toUpperCase();
                String tableName = "AM_RUM_" + tableSuffix;
                // Only AM_RUM_<suffix> is checked before the batch; the detail tables are expected
                // to exist alongside it, and any batch failure is caught and printed.
                if (DBUtil.isTableExists(tableName)) {
                    ArrayList<String> todelete = new ArrayList<String>();
                    todelete.add("DELETE FROM AM_RUM_ISPSUMMARY_" + tableSuffix);
                    todelete.add("DELETE FROM AM_RUM_USERSESSION_" + tableSuffix);
                    todelete.add("DELETE FROM AM_RUM_USERSESSION_DETAILS_" + tableSuffix);
                    todelete.add("DELETE FROM AM_RUM_DEVICEVIEWPORT_" + tableSuffix);
                    todelete.add("DELETE FROM AM_RUM_DEVICECONNECTIONTYPE_" + tableSuffix);
                    todelete.add("DELETE FROM AM_RUM_DEVICEMEMORY_" + tableSuffix);
                    todelete.add("DELETE FROM AM_RUM_JSERRORS_" + tableSuffix);

                    AMLog.rumDebug("RUMDataCleanup :: cleanConfTable() :: Query :: " + todelete);

                    AMBatchStmtExecutor.executeBatch(todelete);
                } else {
                    AMLog.rumDebug("RUMDataCleanup :: cleanConfTables() :: Table does not exist :: " + tableName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void cleanMobileAPMConfTables() {
        if (MobileAPMUtil.isMobileAPMMonitorPresent()) {
            try {
                // Uses RUMUtil's retention days, the same cutoff and suffix format as the RUM
                // tables.
                long time = (System.currentTimeMillis()) - ((RUMUtil.noOfDaysToRetainData * 24 * 60 * 60 * 1000));
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", new Locale("en", "US"));
                String tableSuffix = sdf.format(time).toUpperCase();
                String tableName = "AM_MOBILEAPM_" + tableSuffix;
                if (DBUtil.isTableExists(tableName)) {
                    ArrayList<String> todelete = new ArrayList<String>();
                    todelete.add("DELETE FROM AM_MOBILEAPM_CARRIERSUMMARY_" + tableSuffix);
                    todelete.add("DELETE FROM AM_MOBILEAPM_USERSESSION_" + tableSuffix);
                    todelete.add("DELETE FROM AM_MOBILEAPM_APPERRORS_" + tableSuffix);

                    AMLog.rumDebug("RUMDataCleanup :: cleanMobileAPMConfTables() :: Query :: " + todelete);

                    AMBatchStmtExecutor.executeBatch(todelete);
                } else {
                    AMLog.rumDebug("RUMDataCleanup :: cleanMobileAPMConfTables() :: Table does not exist :: " + tableName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
