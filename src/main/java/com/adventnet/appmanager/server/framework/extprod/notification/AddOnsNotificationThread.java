/*
 * Runnable that sends one add-on notification, records the result, and, when the notification
 * repeats, schedules itself again on the AddOnsNotification scheduler. The chain ends once the
 * stop flag on the notification is set, because each run checks it first.
 */
package com.adventnet.appmanager.server.framework.extprod.notification;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Date;
import java.util.Hashtable;

public class AddOnsNotificationThread implements Runnable {

    AddOnsNotification service = new AddOnsNotification();

    public AddOnsNotificationThread(AddOnsNotification addOnsNotificationObj) {
        this.service = addOnsNotificationObj;
    }

    @Override
    public void run() {
        AMLog.debug("AddOnsNotification - getStopMail:"+service.getStopMail());
        // A stopped notification neither sends nor reschedules, which ends the repeat chain.
        if (!service.getStopMail()) {
            AMLog.debug("AddOnsNotification - thread - before sending mail");
            Hashtable<String, String> response = service.sendMail();
            AMLog.debug("AddOnsNotification - thread - after sending mail");
            AMLog.debug("AddOnsNotification - response from mail:"+response);
            // Update mail and product status
             AddOnsNotificationUtil.updateMailAndProductStatus("true".equals(response.get("success")) ? AddOnsNotificationUtil.MailStatus.SUCCESS.toString() : AddOnsNotificationUtil.MailStatus.FAILED.toString()
                     ,service.getProductName(), service.getNotificationType(),
                     service.getProductStatus(),
                    System.currentTimeMillis());
            // Example: a repeatInterval of 5 gives 300 seconds, so this same Runnable runs again
            // 300000 ms from now.
            if (service.isRepeat()) {
                Scheduler schedule = Scheduler.getScheduler("AddOnsNotification");
                int repeatInterval = service.getRepeatInterval() * 60;
                AMLog.debug("AddOnsNotificationThread - Schedule next mail at :"+new Date(System.currentTimeMillis()+repeatInterval * 1000));
                
                schedule.scheduleTask(this, System.currentTimeMillis() + repeatInterval * 1000);
            }
        }
    }

    public AddOnsNotification getService() {
        return service;
    }

    public void setService(AddOnsNotification service) {
        this.service = service;
    }
    
    /**
     * Sets the flag on the given object, which need not be this thread's service; any thread
     * sharing that object stops at its next run.
     */
    public void stopNotificationThread( AddOnsNotification service ){
        service.setStopMail(true);
    }
}
