package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;

import org.json.JSONObject;

/**
 * The thread that sends the alerts of the AlarmsOne primary buffer one by one while the sync is
 * on: at most SINGLE_ALERT_API_THRESHOLD_LIMIT alerts in each SINGLE_ALERT_API_THRESHOLD_TIME_LIMIT_IN_MILLS
 * (the rest wait in the buffer); each new period also allows the bulk sends again.
 */
public class AlarmsOneAlertTransmitter extends Thread {

    public AlarmsOneAlertTransmitter() {
        super("AlarmsOneAlertTransmitter");
        setDaemon(true);
    }

    @Override
    public void run() {
        long periodStart = System.currentTimeMillis();
        int sentInPeriod = 0;
        // Both flags are checked on every pass, and the thread ends once either is off. A Thread
        // cannot be started again, so resuming the sync needs a new instance.
        while (AlarmsOneUtil.isAlarmsOneIntegrated() && AlarmsOneUtil.isAlarmsOneEnabled()) {
            try {
                long now = System.currentTimeMillis();
                // The period resets on the first pass after it has elapsed. If the limit were 10
                // per 60000 ms, an 11th alert would wait until 60000 ms after the period start.
                if (now - periodStart >= AlarmsOneConstant.SINGLE_ALERT_API_THRESHOLD_TIME_LIMIT_IN_MILLS) {
                    periodStart = now;
                    sentInPeriod = 0;
                    AlarmsOneBuffer.setCountForBulkAlertsToZero();
                }
                // At the limit the buffer is not read at all, so the remaining alerts stay
                // buffered rather than being dropped.
                JSONObject alert = sentInPeriod < AlarmsOneConstant.SINGLE_ALERT_API_THRESHOLD_LIMIT ? AlarmsOneBuffer.getAlertFromBuffer() : null;
                if (alert == null) {
                    // Polls once a second while the buffer is empty or the limit is reached.
                    Thread.sleep(1000);
                    continue;
                }
                // The alert is counted before posting, so a failed send still uses up the period's
                // allowance.
                sentInPeriod++;
                try {
                    AlarmsOneHandler.postToAlarmsOne(alert);
                } catch (AlarmsOneException e) {
                    AMLog.writeToAlarmsOne("AlarmsOneAlertTransmitter : run() | Alert not sent : " + e.getMessage());
                }
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, without the stop message.
                return;
            } catch (Exception e) {
                AMLog.writeToAlarmsOne("AlarmsOneAlertTransmitter : run() | " + e.getMessage());
            }
        }
        AMLog.writeToAlarmsOne("AlarmsOneAlertTransmitter : run() | AlarmsOne sync is off; transmitter stopped");
    }
}
