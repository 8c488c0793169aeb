/*
 * Pushes one bulk action's live status to central on a repeating three-second schedule, with each
 * run rescheduling this same instance so its counters carry over from run to run. A run reads the
 * status from the shared BulkActionContext, stamps it with this server's index and hands it to
 * pushStatusToCentral, which sends it through BulkActionUtil only while the admin server is
 * running. Rescheduling ends when shouldStop is set: by stop(), by any of the three
 * consecutive-count limits, or once a SUCCESS or FAILED state has been delivered with a 200
 * response.
 */
package com.me.apm.bulkactions.core;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.me.apm.bulkactions.exception.BulkActionErrorCode;
import com.me.apm.bulkactions.exception.BulkActionException;
import com.me.apm.bulkactions.model.BulkActionState;
import com.me.apm.bulkactions.model.BulkActionStatus;

import javax.ws.rs.core.Response;

/**
 * Task responsible for periodically pushing bulk action status to central
 */
public class StatusPushTask implements Runnable {

    private final BulkActionContext context;
    private final Scheduler scheduler;
    /**
     * Volatile so that a stop() call is seen by the next run's finally block, which is the only
     * place the stop decision takes effect.
     */
    private volatile boolean shouldStop = false;
    /**
     * True only when the last push got a 200 from central.
     */
    private boolean lastPushDelivered = false;
    /**
     * Shared by the non-200 branch of pushStatusToCentral and the exception branch of run(), so a
     * mix of both kinds of failure also reaches the limit.
     */
    private int consecutiveFailures = 0;
    private int consecutiveNullStatusCount = 0;
    private int consecutiveAdminServerDownCount = 0;
    private static final int MAX_CONSECUTIVE_FAILURES = 3;
    private static final int MAX_CONSECUTIVE_NULL_STATUS = 5;
    private static final int MAX_CONSECUTIVE_ADMIN_SERVER_DOWN = 10;

    public StatusPushTask(final BulkActionContext context, final Scheduler scheduler) {
        this.context = context;
        this.scheduler = scheduler;
    }
    
    /**
     * Stop the task. A terminal state that central has not had yet is still pushed until it is
     * delivered or a limit is reached; run() then stops the task itself.
     */
    public void stop() {
        final BulkActionStatus liveStatus = context.getLiveStatus();
        // A null status counts as non-terminal, so stop() with no status stops the task at its
        // next run.
        if (liveStatus == null || !isTerminalState(liveStatus.getOverallState())) {
            this.shouldStop = true;
        }
    }

    @Override
    public void run() {
        // Read once so that the push and the terminal check in finally both use the same status
        // object.
        final BulkActionStatus liveStatus = context.getLiveStatus();
        try {
            if (liveStatus != null) {
                // Reset null status counter when we have a valid status
                if (consecutiveNullStatusCount > 0) {
                    AMLog.logBulkActionDebug("Live status available after " + consecutiveNullStatusCount + " consecutive null status retrievals for action " + context.getActionId());
                    consecutiveNullStatusCount = 0;
                }
                // The server index is set on every push, so central always receives it even if the
                // context's status object is replaced between runs.
                liveStatus.setServerId(String.valueOf(EnterpriseUtil.getManagedServerIndex()));
                pushStatusToCentral(liveStatus);
            } else {
                consecutiveNullStatusCount++;
                AMLog.logBulkActionDebug("Live status is null for action " + context.getActionId() + ". Consecutive null count: " + consecutiveNullStatusCount + "/" + MAX_CONSECUTIVE_NULL_STATUS);
                if (consecutiveNullStatusCount >= MAX_CONSECUTIVE_NULL_STATUS) {
                    AMLog.logBulkActionDebug("Maximum consecutive null status retrievals (" + MAX_CONSECUTIVE_NULL_STATUS + ") reached. Stopping status push task for action " + context.getActionId());
                    shouldStop = true;
                }
            }

        } catch (Exception ex) {
            // Failures are logged rather than rethrown so that finally still reschedules; a thrown
            // push counts toward the failure limit as a non-200 response does.
            if (++consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
                shouldStop = true;
            }
            final BulkActionException bex = new BulkActionException(
                BulkActionErrorCode.STATUS_UPDATE_FAILED
                    .setInfo("actionId", context.getActionId())
                    .setInfo("reason", ex.getMessage()),
                ex
            );
            bex.logException();
        } finally {            
            // Stop scheduling once a terminal state has been delivered to central
            if (liveStatus != null && isTerminalState(liveStatus.getOverallState()) && lastPushDelivered) {
                AMLog.logBulkActionDebug("Terminal state reached, stopping scheduler for action " + context.getActionId());
                shouldStop = true;
            }

            if (shouldStop) {
               AMLog.logBulkActionDebug("Stopping scheduler for action " + context.getActionId() + " as stop flag is set.");
            } else {
                // Reschedule
                final long nextRun = System.currentTimeMillis() + 3_000L;
                scheduler.scheduleTask(this, nextRun);
            }
        }
    }

    private void pushStatusToCentral(BulkActionStatus status) throws Exception {
        // Cleared before any early return, so a skipped or failed push never leaves an earlier
        // success in place.
        lastPushDelivered = false;
        // Skip status push if admin server is not running
        if (!EnterpriseUtil.isAdminServerRunning()) {
            // Admin-down runs leave consecutiveFailures untouched, so ten such runs in a row stop
            // the task even with no failed HTTP call.
            consecutiveAdminServerDownCount++;
            AMLog.logBulkActionDebug("Admin server is not running, skipping status push for action " + context.getActionId() + ". Consecutive admin server down count: " + consecutiveAdminServerDownCount + "/" + MAX_CONSECUTIVE_ADMIN_SERVER_DOWN);
            
            if (consecutiveAdminServerDownCount >= MAX_CONSECUTIVE_ADMIN_SERVER_DOWN) {
                AMLog.logBulkActionDebug("Maximum consecutive admin server down occurrences (" + MAX_CONSECUTIVE_ADMIN_SERVER_DOWN + ") reached. Stopping status push task for action " + context.getActionId());
                shouldStop = true;
            }
            // No API call is made, and lastPushDelivered stays false, so a terminal state is
            // retried on the next run.
            return;
        }
        
        // Reset admin server down counter when server is running
        if (consecutiveAdminServerDownCount > 0) {
            AMLog.logBulkActionDebug("Admin server is running after " + consecutiveAdminServerDownCount + " consecutive down occurrences for action " + context.getActionId());
            consecutiveAdminServerDownCount = 0;
        }
        
        // An exception thrown here goes up to run()'s catch block, which counts it as a failure.
        HTTPResponse result = BulkActionUtil.performStatusPushApiCall(status, context);
        int responseCode = result.getResponseCode();
        
        // Any code other than 200, including other 2xx codes, counts as a failure.
        if(responseCode != Response.Status.OK.getStatusCode()) {
            consecutiveFailures++;
            String errorMessage = result.getResponse();
            AMLog.logBulkActionDebug("Error pushing status to central for action " + context.getActionId() + ": " + errorMessage);
            AMLog.logBulkActionDebug("Failed to push status to central. Response code: " + responseCode + ". Consecutive failures: " + consecutiveFailures + " for action " + context.getActionId());

            // With a limit of 3, the first and second failures still reschedule; the third sets
            // shouldStop.
            if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
                AMLog.logBulkActionDebug("Maximum consecutive failures (" + MAX_CONSECUTIVE_FAILURES + ") reached. Stopping status push for action " + context.getActionId());
                shouldStop = true;
                return;
            }
        } else {
            if (consecutiveFailures > 0) {
                AMLog.logBulkActionDebug("Status push successful after " + consecutiveFailures + " consecutive failures for action " + context.getActionId());
            }
            consecutiveFailures = 0;
            lastPushDelivered = true;
        }
        AMLog.logBulkActionDebug("Pushing status to central: " + status.getOverallState() + " for action " + context.getActionId());
    }
    
    private boolean isTerminalState(BulkActionState state) {
        // Every other state, including IN_PROGRESS, keeps the task running.
        return state == BulkActionState.SUCCESS || state == BulkActionState.FAILED;
    }
}
