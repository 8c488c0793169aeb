package com.me.apm.fault.threshold.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

/**
 * Threshold profile housekeeping.
 */
public class ThresholdUtil {

    /** Threshold associations whose profile (AM_THRESHOLDCONFIG row) no longer exists. */
    private static final String DELETED_PROFILE_MAPPING = "SELECT 1 FROM AM_ATTRIBUTETHRESHOLDMAPPER TM WHERE TM.ID = %s AND TM.ATTRIBUTE = %s"
            + " AND NOT EXISTS (SELECT 1 FROM AM_THRESHOLDCONFIG TC WHERE TC.ID = TM.THRESHOLDCONFIGURATIONID)";

    /**
     * Removes the actions (and their trigger status) associated with a monitor's attribute whose
     * threshold profile has been deleted: with the profile gone, no severity of that attribute can
     * trigger them any more.
     */
    public static void cleanupActionsOnThresholdProfileDelete() throws Exception {
        // Both deletes match through the threshold mapper rows, not through each other, so each
        // finds the same rows whichever runs first.
        String statusDelete = "DELETE FROM AM_ATTRIBUTEACTIONSTATUS WHERE EXISTS ("
                + String.format(DELETED_PROFILE_MAPPING, "AM_ATTRIBUTEACTIONSTATUS.RESOURCEID", "AM_ATTRIBUTEACTIONSTATUS.ATTRIBUTEID") + ")";
        String actionDelete = "DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE EXISTS ("
                + String.format(DELETED_PROFILE_MAPPING, "AM_ATTRIBUTEACTIONMAPPER.ID", "AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE") + ")";
        // Only the action mapping count decides the hand-off below. Status rows are removed on
        // this server alone.
        int statusRows = AMConnectionPool.executeUpdateStmt(statusDelete);
        int actionRows = AMConnectionPool.executeUpdateStmt(actionDelete);
        // A managed server hands the action mapping delete on to the admin server as well.
        if (actionRows > 0 && EnterpriseUtil.isManagedServer()) {
            EnterpriseUtil.addUpdateQueryToFile(actionDelete);
        }
        // Counts of 0 are still logged, so a run that found nothing shows up in the debug log.
        AMLog.debug("ThresholdUtil :: cleanupActionsOnThresholdProfileDelete() :: Removed " + actionRows
                + " action association(s) and " + statusRows + " action status row(s) of deleted threshold profiles");
    }
}
