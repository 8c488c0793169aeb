package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Map;

/**
 * The poll of one CAM monitor. Each run collects the data of the resource (SNMP, JMX / RMI, or the database for a
 * custom application), stores availability and health, and schedules the next run on the "main" scheduler one poll
 * interval later, until stopJob is called.
 */
public class CAMJob implements Runnable {

    private final int resourceID;
    /**
     * volatile, so a stopJob call from another thread is seen by the next run.
     */
    private volatile boolean stopped = false;

    public CAMJob(int resourceID) {
        this.resourceID = resourceID;
    }

    public int getResourceID() {
        return resourceID;
    }

    /** No further run collects or reschedules. */
    public void stopJob() {
        stopped = true;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        // 300 seconds is the interval left in place when the lookup, or parsing POLLINTERVAL,
        // fails first.
        int pollInterval = 300;
        long pollingTimeStamp = System.currentTimeMillis();
        try {
            Map moInfo = CAMDBUtil.getAMMOInfo(resourceID);
            if (moInfo.isEmpty()) {
                AMLog.debug("CAM : resource " + resourceID + " no longer exists; stopping its job"); //No I18N
                // stopped is set before returning so that the finally block does not schedule
                // another run.
                stopped = true;
                CAMServerUtil.removeCAMJob(resourceID);
                return;
            }
            String type = (String) moInfo.get("TYPE");
            if ("Custom-Application".equals(type)) { //No I18N
                pollInterval = CAMDBUtil.getPollIntervalForMO(resourceID);
                CAMServerUtil.collectDataForCustomApplication(resourceID, pollingTimeStamp, moInfo);
            } else {
                if (moInfo.get("POLLINTERVAL") != null) {
                    pollInterval = Integer.parseInt(moInfo.get("POLLINTERVAL").toString());
                }
                boolean available;
                long responseTime;
                if (type != null && type.indexOf("SNMP") != -1) { //No I18N
                    responseTime = CAMServerUtil.collectDataForSNMPResource(resourceID, pollingTimeStamp, moInfo);
                    // For SNMP a response time of -1 marks the resource unavailable.
                    available = responseTime != -1;
                } else {
                    long start = System.currentTimeMillis();
                    available = CAMServerUtil.collectDataForResource(resourceID, pollingTimeStamp, moInfo);
                    // The response time spans the whole collection call and is -1 when the
                    // resource is unavailable.
                    responseTime = available ? System.currentTimeMillis() - start : -1;
                }
                CAMServerUtil.collectDataFromDBForMO(resourceID, pollingTimeStamp, moInfo, available, responseTime);
            }
        } catch (Exception e) {
            AMLog.fatal("CAM : data collection failed for resource " + resourceID, e); //No I18N
        } finally {
            // Rescheduling happens even after an exception, so a failing poll is retried one
            // interval later. An interval of zero or less falls back to 300 seconds.
            if (!stopped) {
                if (pollInterval <= 0) {
                    pollInterval = 300;
                }
                // 1000L keeps the seconds-to-milliseconds product in long, so a large interval
                // cannot overflow int.
                Scheduler.getScheduler("main").scheduleTask(this, System.currentTimeMillis() + pollInterval * 1000L); //No I18N
            }
        }
    }
}
