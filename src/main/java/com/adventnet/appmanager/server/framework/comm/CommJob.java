package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 * One synch of the admin server with one managed server (its AM_MAS_SERVER row as jobInfo), run
 * on AMDistributionProcess's pool: the server is marked in progress ("true") in the status table
 * of its kind of synch while CommDBUtil.doSynchingJob runs, and free ("false") again afterwards,
 * whatever happened, so the next round takes it up.
 */
public class CommJob implements Runnable {

    private final int id;
    private final Map jobInfo;
    private final boolean quickSynch;

    public CommJob(int id, Map jobInfo, boolean quickSynch) {
        this.id = id;
        this.jobInfo = jobInfo;
        this.quickSynch = quickSynch;
    }

    public void run() {
        String serverName = (String) jobInfo.get("SERVERNAME");
        // The server is marked before the synch starts, so the next round skips it while this job
        // runs.
        setStatus(serverName, "true");
        try {
            CommDBUtil.doSynchingJob(jobInfo, System.currentTimeMillis(), false, false, "false", quickSynch);
        } catch (Exception e) {
            AMLog.logSyncErr("CommJob | " + (quickSynch ? "Quick" : "Normal") + " synch of managed server " + id + " (" + serverName + ") failed", e); //No I18N
        } finally {
            // In finally, so the server is freed even when the synch throws, Errors included.
            setStatus(serverName, "false");
        }
    }

    private void setStatus(String serverName, String inProgress) {
        // Without a SERVERNAME nothing is marked, but the synch still runs.
        if (serverName == null) {
            return;
        }
        // Quick and normal synchs keep separate tables, so a server can be in progress in one and
        // free in the other.
        Hashtable statusTable = quickSynch ? EnterpriseUtil.getMasQuickSynchStatusTable() : EnterpriseUtil.getMasDcProgressStatusTable();
        // A status table that does not exist is skipped without an error.
        if (statusTable != null) {
            statusTable.put(serverName, inProgress);
        }
    }
}
